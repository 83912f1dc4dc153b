// Stand-in for net.minecraft.world.item.crafting.RecipeManager (host): only the members this mod calls.
package net.minecraft.world.item.crafting;

public class RecipeManager {
}
