package com.dravoro.metromanlives.museum;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A gilded lore plaque hung on a wall. FACING is the side it faces; it hangs on the block behind.
 * LORE picks its text: 0-7 the hall walls, 8 the statue, 9 the museum entrance.
 */
public class LorePlaqueBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final IntegerProperty LORE = IntegerProperty.m_61631_("lore", 0, 9);

    /** A 14 x 10 pixel plate, one pixel thick, against the wall; by FACING's 2D index (S, W, N, E). */
    private static final VoxelShape[] SHAPES = {
            Block.m_49796_(1, 3, 0, 15, 13, 1),
            Block.m_49796_(15, 3, 1, 16, 13, 15),
            Block.m_49796_(1, 3, 15, 15, 13, 16),
            Block.m_49796_(0, 3, 1, 1, 13, 15)};

    public LorePlaqueBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(LORE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LORE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Hung on the clicked wall, facing out of it; placed on a floor or ceiling it faces the
        // player.
        Direction face = context.m_43719_();
        return m_49966_().m_61124_(FACING,
                face.m_122434_().m_122479_() ? face : context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES[state.m_61143_(FACING).m_122416_()];
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LorePlaqueBlockEntity(pos, state);
    }
}
