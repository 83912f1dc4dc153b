// Stand-in for net.minecraftforge.common.crafting.CraftingHelper (host): only the members this mod calls.
package net.minecraftforge.common.crafting;

public class CraftingHelper {
}
