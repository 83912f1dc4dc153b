// Stand-in for mezz.jei.api.IModPlugin (host): only the members this mod calls.
package mezz.jei.api;

public interface IModPlugin {
}
