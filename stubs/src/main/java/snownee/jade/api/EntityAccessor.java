// Stand-in for snownee.jade.api.EntityAccessor (host): only the members this mod calls.
package snownee.jade.api;

public interface EntityAccessor {
}
