// Stand-in for snownee.jade.api.IServerDataProvider (host): only the members this mod calls.
package snownee.jade.api;

public interface IServerDataProvider {
}
