/*
 * Makes the crashed-pod block, which keeps its state in a CrashedPodBlockEntity. Placing the block
 * stores the placer's facing as the crash yaw, using it opens and then loots the pod through the
 * entity on the server, and removing it spills any unclaimed contents. Only the client gets a
 * ticker, so the opening animation runs there, while every state change comes from a player
 * action. The entity reads the gold flag back to choose which item and tint it uses. The idle hull
 * particles stop once the entity reports that it is open.
 */
package com.dravoro.metromanlives.pod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** A crashed escape pod, rotated and planted in the ground by its block entity.
 *  The golden variant is Metro Man's pod. */
public class CrashedPodBlock extends BaseEntityBlock {

    /**
     * Measured in sixteenths of a block, the box reaches 3/16 past each side (-3 to 19) and 22/16
     * high, so it encloses the tilted hull rather than a single cube.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(-3, 0, -3, 19, 22, 19);
    /**
     * Fixed for each block instance, and CrashedPodBlockEntity.gold() reads it back through the
     * block state.
     */
    final boolean gold;

    public CrashedPodBlock(BlockBehaviour.Properties props, boolean gold) {
        super(props);
        this.gold = gold;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // A block entity renderer draws the pod instead of a baked model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CrashedPodBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the client ticks, since the server side returns null, so the open and looted state
        // changes only through use.
        return level.f_46443_
                ? m_152132_(type, ModPods.POD_BE.get(),
                        (lvl, p, s, be) -> CrashedPodBlockEntity.clientTick(lvl, p, s, be))
                : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // When there is no placer, the yaw and tilt that the constructor derived from the position
        // stay. Otherwise the placer's facing and a fixed tilt of 28 replace them and are synced.
        if (placer != null && level.m_7702_(pos) instanceof CrashedPodBlockEntity be) {
            be.setCrash(placer.m_146908_(), 28f);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (level.m_7702_(pos) instanceof CrashedPodBlockEntity be) {
            // The client reports success without touching any state. The server decides: CONSUME
            // when interact opened or looted the pod, PASS while it is still opening, after it has
            // been looted, or when there is no item.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            return be.interact(player) ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Spills only when the block itself is replaced, not when the same block merely changes
        // state. Spill also marks the pod looted, so a second removal cannot drop the item again.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof CrashedPodBlockEntity be) {
            be.spill(); // breaking the pod before it is looted still yields its contents
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    /** Idle hull effects. Shuts off once opened. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!(level.m_7702_(pos) instanceof CrashedPodBlockEntity be) || be.isOpen()) return;

        // All three effects are centred on the middle of the block, 1.2 above its base.
        double cx = pos.m_123341_() + 0.5, cy = pos.m_123342_() + 1.2, cz = pos.m_123343_() + 0.5;
        // The three rolls are independent, so each effect appears on roughly one call in 3, 4 and
        // 6 respectively.
        if (random.m_188503_(3) == 0) {
            level.m_6485_(ParticleTypes.f_123778_, true,
                    cx + random.m_188583_() * 0.3, cy + 0.3, cz + random.m_188583_() * 0.3,
                    0.0, 0.07, 0.0);
        }
        if (random.m_188503_(4) == 0) {
            level.m_7106_(ParticleTypes.f_175830_,
                    cx + random.m_188583_() * 0.6, cy - 0.4 + random.m_188500_(), cz + random.m_188583_() * 0.6,
                    random.m_188583_() * 0.2, 0.15, random.m_188583_() * 0.2);
        }
        if (random.m_188503_(6) == 0) {
            level.m_7106_(ParticleTypes.f_123756_,
                    cx + random.m_188583_() * 0.5, cy - 0.8, cz + random.m_188583_() * 0.5, 0.0, 0.0, 0.0);
        }
    }
}
