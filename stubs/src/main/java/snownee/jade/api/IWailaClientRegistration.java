// Stand-in for snownee.jade.api.IWailaClientRegistration (host): only the members this mod calls.
package snownee.jade.api;

public interface IWailaClientRegistration {
}
