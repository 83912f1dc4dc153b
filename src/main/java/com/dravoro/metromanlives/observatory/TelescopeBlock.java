/*
 * Places the telescope as a block shaped like a pedestal and a column, leaves its drawing to the
 * block entity's animated renderer, gives each placed block a TelescopeBlockEntity, and hands
 * ticking to that entity's client or server tick method depending on which side the level runs on.
 */
package com.dravoro.metromanlives.observatory;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TelescopeBlock extends BaseEntityBlock {
    /** Pedestal drum + a central column. */
    private static final VoxelShape SHAPE = Shapes.m_83110_(
            m_49796_(0, 0, 0, 16, 6, 16),
            m_49796_(3, 6, 3, 13, 16, 13));

    public TelescopeBlock(BlockBehaviour.Properties props) { super(props); }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }

    @Nullable @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TelescopeBlockEntity(pos, state);
    }

    @Nullable @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The level's side flag f_46443_ picks which static tick method the lambda calls, and both
        // lambdas cast the entity to TelescopeBlockEntity.
        return m_152132_(type, ModObservatory.TELESCOPE_BE.get(),
                level.f_46443_
                        ? (l, p, s, be) -> TelescopeBlockEntity.clientTick(l, p, s, (TelescopeBlockEntity) be)
                        : (l, p, s, be) -> TelescopeBlockEntity.serverTick(l, p, s, (TelescopeBlockEntity) be));
    }
}
