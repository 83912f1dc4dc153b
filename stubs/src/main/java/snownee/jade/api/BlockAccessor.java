// Stand-in for snownee.jade.api.BlockAccessor (host): only the members this mod calls.
package snownee.jade.api;

public interface BlockAccessor {
}
