// Stand-in for snownee.jade.api.IWailaPlugin (host): only the members this mod calls.
package snownee.jade.api;

public interface IWailaPlugin {
}
