// Stand-in for JEI's IRecipeSlotsView (host): only the members this mod calls.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
