// Stand-in for Jade's IBlockComponentProvider (host): only the members this mod calls.
package snownee.jade.api;

public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor> {
}
