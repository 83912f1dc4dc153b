// Stand-in for Minecraft 1.20.1's ChunkSource (host): only the members this mod calls.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;

public abstract class ChunkSource implements AutoCloseable {
    public abstract BlockGetter m_7653_();

    @Nullable
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return m_7653_() instanceof Level level ? level.m_6325_(chunkX, chunkZ) : null;
    }

    @Override
    public void close() {}
}
