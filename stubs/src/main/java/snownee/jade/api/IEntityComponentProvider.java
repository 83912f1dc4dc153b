// Stand-in for Jade's IEntityComponentProvider (host): only the members this mod calls.
package snownee.jade.api;

public interface IEntityComponentProvider extends IComponentProvider<EntityAccessor> {
}
