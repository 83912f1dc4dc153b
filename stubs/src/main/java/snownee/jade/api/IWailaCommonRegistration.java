// Stand-in for snownee.jade.api.IWailaCommonRegistration (host): only the members this mod calls.
package snownee.jade.api;

public interface IWailaCommonRegistration {
}
