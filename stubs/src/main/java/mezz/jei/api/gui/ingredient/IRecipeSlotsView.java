// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotsView (host): only the members this mod calls.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
