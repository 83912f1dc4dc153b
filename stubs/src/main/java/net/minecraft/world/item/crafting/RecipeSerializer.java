// Stand-in for net.minecraft.world.item.crafting.RecipeSerializer (host): only the members this mod calls.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer {
}
