// Stand-in for mezz.jei.api.gui.builder.IRecipeLayoutBuilder (host): only the members this mod calls.
package mezz.jei.api.gui.builder;

public interface IRecipeLayoutBuilder {
}
