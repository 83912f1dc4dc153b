// Stand-in for net.minecraft.world.level.chunk.LevelChunk (host): only the members this mod calls.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
