// Stand-in for Minecraft 1.20.1's LevelHeightAccessor (host): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int m_141928_();

    int m_141937_();

    default int m_151558_() { return this.m_141937_() + this.m_141928_(); }

    default boolean m_151562_(BlockPos pos) { return this.m_151570_(pos.m_123342_()); }

    default boolean m_151570_(int y) { return y < this.m_141937_() || y >= this.m_151558_(); }
}
