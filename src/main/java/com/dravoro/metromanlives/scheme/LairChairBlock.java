/*
 * Makes a chair that a player can sit on. At placement the chair stores a facing in its
 * LairChairBlockEntity. A right-click on the server spawns a LairSeatEntity at the block's centre,
 * turned to that facing, and puts the player on it. The stored yaw links placement, seating and
 * LairChairRenderer, which turns the drawn model by the same value.
 */
package com.dravoro.metromanlives.scheme;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Megamind's chair: right-click to sit, on a {@link LairSeatEntity} in the chair's cell. */
public class LairChairBlock extends BaseEntityBlock {

    /**
     * A box inset by 1 on each horizontal side and 6 tall. It is returned for every state, however
     * tall the drawn back is.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 6, 15);

    public LairChairBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // There is no baked model: LairChairRenderer draws the chair from its block entity.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LairChairBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The seat turns to face whoever placed it.
        if (!level.f_46443_ && placer != null && level.m_7702_(pos) instanceof LairChairBlockEntity be) {
            be.setYaw(placer.m_146908_() + 180f);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client reports success at once. Only the server spawns the seat and mounts the
        // player, so exactly one seat entity is made per click.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // One sitter at a time, and not while riding something else.
        if (player.m_20159_() || !level.m_45976_(LairSeatEntity.class, new AABB(pos)).isEmpty()) {
            return InteractionResult.PASS;
        }
        LairSeatEntity seat = ModScheme.LAIR_SEAT.get().m_20615_(level);
        // Creating the entity from its type can give null. The click then passes and nobody is
        // seated.
        if (seat == null) return InteractionResult.PASS;
        // The yaw stored at placement is preferred. If the block entity is missing or of another
        // type, the player's current yaw is used instead.
        float yaw = level.m_7702_(pos) instanceof LairChairBlockEntity be ? be.yaw() : player.m_146908_();
        // The seat is centred horizontally at the block's bottom Y. For example, a chair at (10,
        // 64, -3) puts the seat at (10.5, 64, -2.5).
        seat.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, 0f);
        level.m_7967_(seat);
        player.m_7998_(seat, true);
        return InteractionResult.CONSUME;
    }
}
