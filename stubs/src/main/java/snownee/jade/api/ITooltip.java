// Stand-in for snownee.jade.api.ITooltip (host): only the members this mod calls.
package snownee.jade.api;

public interface ITooltip {
}
