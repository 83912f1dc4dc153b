// Stand-in for net.minecraft.world.level.block.state.properties.SlabType (host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
}
