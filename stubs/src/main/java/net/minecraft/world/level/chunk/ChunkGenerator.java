// Stand-in for net.minecraft.world.level.chunk.ChunkGenerator (host): only the members this mod calls.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
