// Stand-in for Minecraft 1.20.1's LevelChunk (host): only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public class LevelChunk implements BlockGetter {
    private final Level level;
    private final ChunkPos chunkPos;
    /**
     * Keyed by m_121878_; states where m_60795_ holds are removed, and a missing key reads as the
     * default state of Blocks.f_50016_. The game stores chunk sections instead.
     */
    private final Map<Long, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /**
     * For each column (index x plus 16 times z), this is the largest y ever given a non-m_60795_
     * state. It never drops, so m_5885_ scans down from it rather than reading stored heightmaps.
     */
    private final int[] topY = new int[256];
    private final java.util.Set<Long> randomTicking = new java.util.HashSet<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
        Arrays.fill(topY, Integer.MIN_VALUE);
    }

    public Level m_62953_() { return level; }

    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        synchronized (states) {
            BlockState s = states.get(pos.m_121878_());
            return s == null ? Blocks.f_50016_.m_49966_() : s;
        }
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.m_58901_() ? null : be;
    }

    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moving) {
        BlockState old = m_8055_(pos);
        if (old == state) return null;
        synchronized (states) {
            if (state.m_60795_()) states.remove(pos.m_121878_());
            else states.put(pos.m_121878_(), state);
            if (state.m_60823_()) randomTicking.add(pos.m_121878_());
            else randomTicking.remove(pos.m_121878_());
        }
        int column = (pos.m_123341_() & 15) | (pos.m_123343_() & 15) << 4;
        if (!state.m_60795_() && pos.m_123342_() > topY[column]) topY[column] = pos.m_123342_();
        boolean hadBlockEntity = old.m_155947_();
        if (!level.f_46443_) {
            old.m_60753_(level, pos, state, moving);
        } else if (!old.m_60713_(state.m_60734_()) && hadBlockEntity) {
            level.m_46747_(pos);
        }
        if (!m_8055_(pos).m_60713_(state.m_60734_())) return null;
        if (!level.f_46443_) state.m_60696_(level, pos, old, moving);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || be.m_58901_() || be.m_58903_() != null && !be.m_58903_().m_155262_(state)) {
                if (be != null) be.m_7651_();
                BlockEntity created = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (created != null) level.m_151523_(created);
                else blockEntities.remove(pos);
            } else {
                be.m_155250_(state);
                level.updateBlockEntityTicker(be);
            }
        }
        return old;
    }

    /**
     * Not a game method: it returns a copied list of positions whose state had m_60823_ true when
     * it was last set.
     */
    public java.util.List<BlockPos> randomTickingPositions() {
        synchronized (states) {
            java.util.List<BlockPos> out = new java.util.ArrayList<>(randomTicking.size());
            for (long p : randomTicking) out.add(BlockPos.m_122022_(p));
            return out;
        }
    }

    public int m_5885_(Heightmap.Types type, int x, int z) {
        int column = (x & 15) | (z & 15) << 4;
        int min = level.m_141937_();
        int top = Math.min(topY[column], level.m_151558_() - 1);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = top; y >= min; y--) {
            p.m_122178_(chunkPos.m_45604_() + (x & 15), y, chunkPos.m_45605_() + (z & 15));
            if (type.m_64299_().test(m_8055_(p))) return y;
        }
        return min - 1;
    }

    @Override
    public int m_141928_() { return level.m_141928_(); }

    @Override
    public int m_141937_() { return level.m_141937_(); }
}
