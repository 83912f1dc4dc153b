// Stand-in for net.minecraft.world.level.levelgen.WorldgenRandom (host): only the members this mod calls.
package net.minecraft.world.level.levelgen;

public class WorldgenRandom {
}
