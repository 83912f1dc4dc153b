// Stand-in for net.minecraft.world.level.block.RotatedPillarBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

public class RotatedPillarBlock {
}
