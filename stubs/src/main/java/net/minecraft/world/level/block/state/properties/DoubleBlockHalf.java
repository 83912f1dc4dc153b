// Stand-in for net.minecraft.world.level.block.state.properties.DoubleBlockHalf (host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
}
