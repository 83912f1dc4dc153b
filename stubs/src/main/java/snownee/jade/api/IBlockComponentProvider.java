// Stand-in for snownee.jade.api.IBlockComponentProvider (host): only the members this mod calls.
package snownee.jade.api;

public interface IBlockComponentProvider {
}
