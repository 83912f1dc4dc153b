// Stand-in for Minecraft 1.20.1's LevelAccessor (host): only the members this mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Declares, as an interface, the block writes, block breaking, tick scheduling, sound, particle
 * and event calls the mod makes on a level; its default methods forward to the longer forms as
 * Minecraft's do.
 */
public interface LevelAccessor extends LevelReader, EntityGetter {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft);

    boolean m_7471_(BlockPos pos, boolean moving);

    boolean m_7967_(Entity entity);

    default boolean m_46961_(BlockPos pos, boolean drop) { return this.m_7740_(pos, drop, null, 512); }

    default boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) { return this.m_7740_(pos, drop, breaker, 512); }

    void m_186460_(BlockPos pos, Block block, int delay);

    @Nullable
    MinecraftServer m_7654_();

    Difficulty m_46791_();

    DifficultyInstance m_6436_(BlockPos pos);

    RandomSource m_213780_();

    ChunkSource m_7726_();

    void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);

    void m_5898_(@Nullable Player player, int type, BlockPos pos, int data);

    default void m_46796_(int type, BlockPos pos, int data) { this.m_5898_(null, type, pos, data); }

    void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos);
}
