// Stand-in for snownee.jade.api.WailaPlugin (host): only the members this mod calls.
package snownee.jade.api;

public @interface WailaPlugin {
}
