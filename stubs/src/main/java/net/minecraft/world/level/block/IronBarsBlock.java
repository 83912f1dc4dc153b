// Stand-in for net.minecraft.world.level.block.IronBarsBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

public class IronBarsBlock {
}
