// Stand-in for net.minecraft.world.level.ItemLike (host): only the members this mod calls.
package net.minecraft.world.level;

public interface ItemLike {
}
