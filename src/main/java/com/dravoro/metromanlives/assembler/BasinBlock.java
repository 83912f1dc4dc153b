/*
 * Core block of the Assembly Basin multiblock. It can be placed only when every other BasinShape
 * cell is replaceable and inside the world; the server then fills those cells with BasinPartBlock
 * states that carry their cell index. Cell 4 is the core's own cell, and every loop here skips it
 * or uses it for the core. The BasinBlockEntity holds the contents and does the work, and this
 * block routes clicks, redstone and ticking to it. Removing the core drops the contents and clears
 * only the part blocks whose stored index matches their cell.
 */
package com.dravoro.metromanlives.assembler;

import com.dravoro.metromanlives.client.BuildHologram;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/**
 * The Assembly Basin's core block. Placing it claims the surrounding cells of
 * {@link BasinShape} with {@link BasinPartBlock}s; right-clicks and redstone are handed to
 * the {@link BasinBlockEntity}, and right-clicking an unformed basin with an empty hand
 * projects its build hologram on the client.
 */
public class BasinBlock extends BaseEntityBlock {
    public BasinBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The core sits in cell 4 of the shape, so it takes that cell's collision shape.
        return BasinShape.shape(4);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    // --- placement: claim the whole footprint ---

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        // Every cell besides the core must be replaceable and inside the world.
        for (int i = 0; i < BasinShape.cells(); i++) {
            if (i == 4) continue;
            BlockPos p = pos.m_121955_(BasinShape.offset(i));
            // A cell fails if its current block can't be replaced by this placement or if it lies
            // outside the world's bounds. One failing cell cancels the whole placement.
            if (!level.m_8055_(p).m_60629_(ctx) || !level.m_46739_(p)) {
                // The warning is sent only from the server's run of the check, and only when the
                // context has a player.
                if (ctx.m_43723_() != null && !level.f_46443_) {
                    ctx.m_43723_().m_5661_(Component.m_237113_("The Assembly Basin needs a clear round area about 7 blocks across (3x3, 2 tall in the middle).")
                            .m_130940_(ChatFormatting.GOLD), true);
                }
                // Returning null stops the core from being placed at all, so no partial basin is
                // left behind.
                return null;
            }
        }
        return m_49966_();
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Parts are set only on the server. Each part stores its cell index i in PART, which
        // corePos later uses to find this core again.
        if (level.f_46443_) return;
        for (int i = 0; i < BasinShape.cells(); i++) {
            if (i == 4) continue; // the core itself
            level.m_7731_(pos.m_121955_(BasinShape.offset(i)),
                    ModAssembler.BASIN_PART.get().m_49966_().m_61124_(BasinPartBlock.PART, i), 3);
        }
    }

    // --- the block entity and its work ---

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BasinBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper returns a ticker only for the basin's own block entity type. The side is
        // checked once, when the ticker is made, to pick the client or server tick.
        return m_152132_(type, ModAssembler.BASIN_BE.get(),
                level.f_46443_ ? (l, p, s, be) -> BasinBlockEntity.clientTick(l, p, s, (BasinBlockEntity) be)
                               : (l, p, s, be) -> BasinBlockEntity.serverTick(l, p, s, (BasinBlockEntity) be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client always reports success. The real handling happens in the server branch below.
        if (level.f_46443_) {
            // An empty hand on a basin that is not yet formed projects the build hologram.
            if (player.m_21120_(hand).m_41619_()
                    && level.m_7702_(pos) instanceof BasinBlockEntity b && !b.formed()) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        BuildHologram.projectBasin(pos));
            }
            return InteractionResult.SUCCESS;
        }
        // The server hands the click to the block entity and returns CONSUME whether or not a
        // block entity was found.
        if (level.m_7702_(pos) instanceof BasinBlockEntity basin) basin.use(player, hand);
        return InteractionResult.CONSUME;
    }

    /** True if any cell of the basin receives redstone power. */
    public static boolean anyPowered(Level level, BlockPos core) {
        // Checks every cell, including the core at cell 4; one powered cell is enough to return
        // true.
        for (int i = 0; i < BasinShape.cells(); i++) {
            if (level.m_276867_(core.m_121955_(BasinShape.offset(i)))) return true;
        }
        return false;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        // Only the server updates the redstone state. Part blocks call anyPowered with the core
        // position in the same way, so both paths agree.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof BasinBlockEntity basin) {
            // OR over every cell, so powering any of them counts.
            basin.redstone(anyPowered(level, pos));
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Runs only when the core is replaced by a different block, not on a state change of the
        // same block, so state updates never drop the contents.
        if (!state.m_60713_(newState.m_60734_())) {
            // Contents are dropped before the parts are cleared.
            if (level.m_7702_(pos) instanceof BasinBlockEntity basin) basin.dropAll();
            // Clear only the part blocks whose part id matches this core's cell.
            for (int i = 0; i < BasinShape.cells(); i++) {
                BlockPos p = pos.m_121955_(BasinShape.offset(i));
                BlockState s = level.m_8055_(p);
                // A cell holding some other block, or a part with a different index, is left
                // alone. For example, the block at core + offset(7) is cleared only if it is a
                // basin part with PART 7.
                if (i != 4 && s.m_60713_(ModAssembler.BASIN_PART.get())
                        && s.m_61143_(BasinPartBlock.PART) == i) {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 35);
                }
            }
        }
        // The superclass step runs last, so the block entity is still present when dropAll reads
        // it above.
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_("A 3x3 table on a glass ramp 7 blocks across. Hang a Spinner Head")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("10 to 18 blocks straight above its centre.")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("Right-click with an empty hand to open it, or with items to drop them on.")
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("Start it from the screen or with a redstone signal.")
                .m_130940_(ChatFormatting.GRAY));
    }
}
