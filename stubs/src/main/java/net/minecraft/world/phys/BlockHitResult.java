// Stand-in for net.minecraft.world.phys.BlockHitResult (host): only the members this mod calls.
package net.minecraft.world.phys;

public class BlockHitResult {
}
