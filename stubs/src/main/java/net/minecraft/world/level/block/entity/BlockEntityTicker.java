// Stand-in for net.minecraft.world.level.block.entity.BlockEntityTicker (host): only the members this mod calls.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker {
}
