// Stand-in for mezz.jei.api.recipe.category.IRecipeCategory (host): only the members this mod calls.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory {
}
