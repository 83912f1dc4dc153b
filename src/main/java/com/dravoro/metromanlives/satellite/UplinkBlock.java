/*
 * An uplink block that hands its work to UplinkBlockEntity. It supplies a collision shape, creates
 * the block entity, installs a server-only ticker and passes each server-side right-click to the
 * block entity's interact with the clicking player. Unlike the launch pad, the held item plays no
 * part.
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

/** The satellite uplink: binds to a nearby lair core and opens the satellite map for its owner. */
public class UplinkBlock extends BaseEntityBlock {

    /** The body is 14 pixels tall; the dish is drawn on top. */
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 14, 14);

    public UplinkBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The box is 12 pixels wide, set in two pixels from each side, so it is narrower than a
        // full block.
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new UplinkBlockEntity(pos, state);
    }

    /**
     * The helper gives a ticker only when the requested type matches the uplink's registered type,
     * so any other type gets null.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Binding is server state, synced to clients; nothing ticks on the client.
        return level.f_46443_ ? null : m_152132_(type, ModSatellite.UPLINK_BE.get(), UplinkBlockEntity::serverTick);
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The click is handled only on the server, and the block entity is given the player rather
        // than the held stack.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof UplinkBlockEntity be) {
            be.interact(player);
        }
        // SUCCESS on the client and CONSUME on the server, whatever interact did.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
