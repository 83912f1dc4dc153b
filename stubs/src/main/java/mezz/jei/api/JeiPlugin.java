// Stand-in for mezz.jei.api.JeiPlugin (host): only the members this mod calls.
package mezz.jei.api;

public @interface JeiPlugin {
}
