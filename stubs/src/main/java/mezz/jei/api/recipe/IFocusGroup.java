// Stand-in for JEI's IFocusGroup (host): only the members this mod calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
