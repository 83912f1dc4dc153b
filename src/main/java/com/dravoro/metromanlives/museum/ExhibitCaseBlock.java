/*
 * Makes the museum display-case block, a horizontally facing block whose state holds FACING and
 * whose contents live in an ExhibitCaseBlockEntity created for each placed case. Clicks are passed
 * to that entity. The client only predicts whether a click will be taken, and the server does the
 * actual swap. Replacing the block spills any held exhibit before the entity is removed. Random
 * display ticks read the entity's item to decide whether to show particles.
 */
package com.dravoro.metromanlives.museum;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A museum display case. Right-click with an item places one of it inside; right-click with
 * an empty hand takes the exhibit out. Taking an installed exhibit trips the museum alarm.
 */
public class ExhibitCaseBlock extends BaseEntityBlock {

    /**
     * Shared with the vanilla horizontal blocks; the renderer reads it to turn the label plaque.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Measured in pixels: 1..15 on X and Z and 0..26 on Y, so the outline reaches 26/16 = 1.625
     * blocks to cover the raised glass case.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 26, 15);

    public ExhibitCaseBlock(BlockBehaviour.Properties props) {
        super(props);
        // Defaults to north, so any state built without a placement context still has a valid
        // facing.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal look direction, so the labelled front points back
        // at them.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Keeps the facing correct when the block is rotated, for example inside a rotated
        // structure.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ExhibitCaseBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Without the matching block entity, the click falls through to normal item use.
        if (!(level.m_7702_(pos) instanceof ExhibitCaseBlockEntity be)) return InteractionResult.PASS;
        if (level.f_46443_) {
            // The client changes nothing. wouldAccept mirrors interact's rules so the hand swing
            // appears only when the server will act.
            return be.wouldAccept(player, hand) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        // The server does the take or place. It returns CONSUME when something changed and PASS
        // otherwise, such as a full hand on a full case.
        return be.interact(player, hand) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Drops the exhibit only when the block itself is replaced, not on a state change such as
        // rotation. It must run before super removes the block entity.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ExhibitCaseBlockEntity be) {
            be.spill(); // don't eat the exhibit
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    /** Ambient particles drifting down over an occupied case. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // On average one display tick in five. The particle starts 1.1 to 1.5 blocks up, with
        // gaussian jitter of 0.15 around the centre on X and Z, and drifts down at 0.01 per tick.
        if (random.m_188503_(5) == 0 && level.m_7702_(pos) instanceof ExhibitCaseBlockEntity be
                && !be.item().m_41619_()) {
            level.m_7106_(ParticleTypes.f_123790_,
                    pos.m_123341_() + 0.5 + random.m_188583_() * 0.15,
                    pos.m_123342_() + 1.1 + random.m_188500_() * 0.4,
                    pos.m_123343_() + 0.5 + random.m_188583_() * 0.15,
                    0, -0.01, 0);
        }
    }
}
