// Stand-in for Minecraft 1.20.1's NoiseColumn (host): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    public BlockState m_183556_(int y) {
        int i = y - this.minY;
        return i >= 0 && i < this.column.length ? this.column[i] : Blocks.f_50016_.m_49966_();
    }
}
