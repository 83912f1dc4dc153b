// Stand-in for Minecraft 1.20.1's DimensionType (host): only the members this mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_223549_, boolean f_63856_, int f_156647_, int f_156648_) {
}
