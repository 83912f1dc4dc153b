// Stand-in for mezz.jei.api.recipe.RecipeIngredientRole (host): only the members this mod calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
}
