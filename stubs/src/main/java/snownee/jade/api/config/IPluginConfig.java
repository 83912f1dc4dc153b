// Stand-in for Jade's IPluginConfig (host): only the members this mod calls.
package snownee.jade.api.config;

public interface IPluginConfig {
}
