// Stand-in for net.minecraft.world.item.BlockItem (host): only the members this mod calls.
package net.minecraft.world.item;

public class BlockItem {
}
