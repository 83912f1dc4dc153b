// Stand-in for net.minecraft.world.item.crafting.Recipe (host): only the members this mod calls.
package net.minecraft.world.item.crafting;

public interface Recipe {
}
