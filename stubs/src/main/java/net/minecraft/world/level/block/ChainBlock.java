// Stand-in for net.minecraft.world.level.block.ChainBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

public class ChainBlock {
}
