// Stand-in for snownee.jade.api.IEntityComponentProvider (host): only the members this mod calls.
package snownee.jade.api;

public interface IEntityComponentProvider {
}
