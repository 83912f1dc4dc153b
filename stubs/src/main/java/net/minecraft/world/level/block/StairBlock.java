// Stand-in for net.minecraft.world.level.block.StairBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

public class StairBlock {
}
