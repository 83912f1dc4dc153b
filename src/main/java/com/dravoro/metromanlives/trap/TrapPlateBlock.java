/*
 * Provides the shared life cycle of a flat trap block with an ARMED state that starts false.
 * Placement schedules a tick ARM_DELAY later, from m_6402_ when an entity places it and from
 * m_6807_ on any new placement, and that tick sets ARMED true. Once armed, fire runs when a
 * non-spectator Player touches the plate, or on a neighbor update while m_276867_ is true. fire
 * calls m_7471_ on the position and then the subclass's spring, passing the player or null.
 */
package com.dravoro.metromanlives.trap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Common behaviour for the plate-style traps. The trap <em>arms</em> a fixed delay after being placed; then a player
 * stepping on it, or a redstone signal, springs it and removes the plate. Spring behaviour is
 * {@link #spring(ServerLevel, BlockPos, LivingEntity)}.
 */
public abstract class TrapPlateBlock extends Block {
    /**
     * Kept in the block state: false at construction and placement, true after the scheduled tick,
     * and checked by both triggers.
     */
    public static final BooleanProperty ARMED = BooleanProperty.m_61465_("armed");
    /**
     * Block.m_49796_ takes sixteenths, so the shape spans 1 to 15 across and 0 to 1 high, a
     * one-pixel plate inset one pixel from each edge.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 1, 15);
    /**
     * At 20 ticks per second, 60 ticks is the 3 seconds quoted in the placement message and in
     * NetSnareBlock's tooltip.
     */
    private static final int ARM_DELAY = 60; // 3 seconds

    protected TrapPlateBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default is unarmed, so a new plate must wait for its scheduled tick before either
        // trigger works.
        m_49959_(f_49792_.m_61090_().m_61124_(ARMED, false));
    }

    /** Called when the plate springs. {@code victim} is the stepping player, or null for a redstone-only trigger. */
    protected abstract void spring(ServerLevel level, BlockPos pos, @Nullable LivingEntity victim);

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ARMED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // The plate may stand here if either check passes on the block below.
        return Block.m_49863_(level, below, Direction.UP) || level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Only changes from the DOWN side re-check survival; when that fails, the plate becomes
        // Blocks.f_50016_'s default state. All other directions defer to super.
        return dir == Direction.DOWN && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : super.m_7417_(state, dir, other, level, pos, otherPos);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (!level.f_46443_) {
            // m_6807_ may schedule the same tick. m_213897_ does nothing once ARMED is true, so a
            // second tick changes nothing.
            level.m_186460_(pos, this, ARM_DELAY);
            if (placer instanceof Player p) {
                p.m_5661_(Component.m_237113_("Trap arms in 3 seconds. Step off!").m_130940_(ChatFormatting.GOLD), true);
            }
        }
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // a newly placed unarmed plate arms after the same delay, even when no entity placed it
        if (!level.f_46443_ && !state.m_61143_(ARMED) && !old.m_60713_(this)) {
            // Because old must be a different block, updates where the plate replaces itself, as
            // arming does, never schedule another tick.
            level.m_186460_(pos, this, ARM_DELAY);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(ARMED)) {
            // Arming happens once; a tick on an already armed plate falls through.
            level.m_7731_(pos, state.m_61124_(ARMED, true), 3);
            level.m_5594_(null, pos, SoundEvents.f_12524_, SoundSource.BLOCKS, 0.6F, 1.6F);
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only an armed plate in a ServerLevel reacts, and only to a Player that m_5833_ does not
        // flag. Mobs walking over it never trigger it, though NetSnareBlock's redstone path can
        // still catch them.
        if (!(level instanceof ServerLevel sl) || !state.m_61143_(ARMED)) return;
        if (entity instanceof Player p && !p.m_5833_()) {
            fire(sl, pos, p);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        super.m_6861_(state, level, pos, block, from, moving);
        if (level instanceof ServerLevel sl && state.m_61143_(ARMED) && level.m_276867_(pos)) {
            // Passing null lets the subclass choose its own target, as NetSnareBlock does with its
            // nearest-entity search.
            fire(sl, pos, null);
        }
    }

    private void fire(ServerLevel level, BlockPos pos, @Nullable LivingEntity victim) {
        // The position is cleared before spring runs, so spring works on a position that no longer
        // holds the plate.
        level.m_7471_(pos, false);
        level.m_5594_(null, pos, SoundEvents.f_12523_, SoundSource.BLOCKS, 1.0F, 0.6F);
        spring(level, pos, victim);
    }
}
