// Stand-in for net.minecraft.world.level.block.EntityBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
