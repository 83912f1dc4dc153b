// Stand-in for net.minecraft.world.level.block.LightBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

public class LightBlock {
}
