/*
 * A launch pad block whose work lives in LaunchPadBlockEntity. This class supplies the low shape,
 * creates the block entity, passes each server-side right-click to its interact method along with
 * the hand's stack, and gives the client and the server separate ticker methods. When the pad is
 * really removed, it asks the block entity to drop its load before the base removal runs.
 */
package com.dravoro.metromanlives.satellite;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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

/** The satellite launch pad: load a satellite with a right-click, launch it with an empty hand. */
public class LaunchPadBlock extends BaseEntityBlock {

    /** The pad is 6 pixels tall; gantry and rocket are drawn from its top. */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 6, 16);

    public LaunchPadBlock(BlockBehaviour.Properties props) {
        super(props);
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
        return new LaunchPadBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick, each with its own method; the helper returns a ticker only when the
        // requested type is the pad's registered type, and null otherwise.
        return level.f_46443_
                ? m_152132_(type, ModSatellite.LAUNCH_PAD_BE.get(), LaunchPadBlockEntity::clientTick)
                : m_152132_(type, ModSatellite.LAUNCH_PAD_BE.get(), LaunchPadBlockEntity::serverTick);
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the server acts on a click, passing the held stack so the block entity can tell a
        // load from a launch; the client does nothing here.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof LaunchPadBlockEntity be) {
            be.interact(player, player.m_21120_(hand));
        }
        // Counts as success on the client, which swings the arm, and as consume on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only a real removal drops the loaded satellite, not a state change.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof LaunchPadBlockEntity be) {
            // This runs before the super call, while the block entity is still in place to be
            // asked.
            be.dropLoad();
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
