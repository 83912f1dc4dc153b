// Stand-in for net.minecraft.core.BlockPos (host): only the members this mod calls.
package net.minecraft.core;

public class BlockPos {
}
