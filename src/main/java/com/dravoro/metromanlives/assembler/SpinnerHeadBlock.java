/*
 * Defines the spinner head block: a fixed hub outline, no drawn model, a placement check against
 * the block above, self-removal when that support goes, and a block entity that ticks only in
 * client levels. The same placement check serves both placing and neighbour updates, and the
 * ticker passes each tick to SpinnerHeadBlockEntity.clientTick.
 */
package com.dravoro.metromanlives.assembler;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Ceiling-mounted spinner head. The block itself renders nothing; it only ticks on the client. */
public class SpinnerHeadBlock extends BaseEntityBlock {

    /** Hub outline, hanging from the top of the block. */
    private static final VoxelShape SHAPE = Block.m_49796_(2.0D, 4.0D, 2.0D, 14.0D, 16.0D, 14.0D);

    public SpinnerHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Returns SHAPE for every state and context: a box spanning 2 to 14 on x and z and 4 to 16 on
     * y in the block's 0 to 16 grid, so the hub touches the block's top face.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Needs a sturdy ceiling face directly above.
        return Block.m_49863_(level, pos.m_7494_(), Direction.DOWN);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbourState,
                                  LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change from above is checked. When m_7898_ fails there, the head becomes the
        // default state of Blocks.f_50016_, and every other direction falls through to the parent
        // behaviour.
        if (direction == Direction.UP && !m_7898_(state, level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighbourState, level, pos, neighbourPos);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SpinnerHeadBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> beType) {
        // Server levels get null and so no ticker. On the client, the lambda casts the entity to
        // SpinnerHeadBlockEntity and calls clientTick, and m_152132_ is also given the requested
        // type and SPINNER_HEAD_BE.
        return level.f_46443_
            ? m_152132_(beType, ModAssembler.SPINNER_HEAD_BE.get(),
                (l, pos, s, be) -> SpinnerHeadBlockEntity.clientTick(l, pos, s, (SpinnerHeadBlockEntity) be))
            : null;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip,
                                TooltipFlag flag) {
        // The 10 to 18 range matches the distances that clientTick searches below the head for a
        // formed basin.
        tooltip.add(Component.m_237113_("Place it on the underside of a ceiling block,")
            .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("10 to 18 blocks straight above an Assembly Basin. It hangs about 7 blocks down.")
            .m_130940_(ChatFormatting.GOLD));

    }
}
