// Stand-in for net.minecraft.world.level.levelgen.Heightmap (host): only the members this mod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
}
