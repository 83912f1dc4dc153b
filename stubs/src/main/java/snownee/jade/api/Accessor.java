// Stand-in for snownee.jade.api.Accessor (host): only the members this mod calls.
package snownee.jade.api;

public interface Accessor {
}
