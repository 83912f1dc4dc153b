// Stand-in for net.minecraft.world.level.block.Rotation (host): only the members this mod calls.
package net.minecraft.world.level.block;

public enum Rotation {
}
