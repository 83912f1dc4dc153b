// Stand-in for Minecraft 1.20.1's ChunkGenerator (host): only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * These give fixed results (sea level 63, base height at the level minimum, an all-air column),
 * while the game's methods are abstract.
 */
public abstract class ChunkGenerator {
    public int m_6337_() { return 63; }

    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return level.m_141937_();
    }

    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] column = new BlockState[level.m_141928_()];
        java.util.Arrays.fill(column, Blocks.f_50016_.m_49966_());
        return new NoiseColumn(level.m_141937_(), column);
    }
}
