/*
 * Filler block for the non-core cells of the basin. Each state stores its cell index in PART, and
 * corePos subtracts that cell's offset from the part's position to find the core. Collision comes
 * from that cell's shape, while clicks, redstone changes and breaking are all forwarded to the
 * core position. Breaking or replacing a part removes the core, and the core's own removal then
 * clears the other parts.
 */
package com.dravoro.metromanlives.assembler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One cell of the basin multiblock, bearing its {@link BasinShape} index in {@link #PART}.
 *
 * <p>Its collision shape comes from {@link BasinShape}; right-clicks, redstone and breaking
 * are all passed on to the core block.
 */
public class BasinPartBlock extends Block {
    /**
     * The range 0 to 53 must include every index BasinShape hands out, since each part stores its
     * cell index here.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 53);

    public BasinPartBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state uses index 0; the core's placement sets the real index for each cell.
        m_49959_(this.f_49792_.m_61090_().m_61124_(PART, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(PART);
    }

    /** Position of the core block this part belongs to. */
    public static BlockPos corePos(BlockPos pos, BlockState state) {
        // Example: a part placed at core + offset(7) with PART 7 gives back core + offset(7) −
        // offset(7) = core.
        return pos.m_121996_(BasinShape.offset(state.m_61143_(PART)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Each cell has its own collision piece, chosen by the stored index.
        return BasinShape.shape(state.m_61143_(PART));
    }

    // Parts draw nothing of their own.
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    // --- everything below resolves to the core ---

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos core = corePos(pos, state);
        BlockState coreState = level.m_8055_(core);
        // If the computed position no longer holds a basin core, the click passes to default
        // handling.
        if (coreState.m_60734_() instanceof BasinBlock basin) {
            return basin.m_6227_(coreState, level, core, player, hand, hit);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        BlockPos core = corePos(pos, state);
        // Redstone is evaluated over the whole basin from the core, so the result matches a change
        // at the core itself.
        if (!level.f_46443_ && level.m_7702_(core) instanceof BasinBlockEntity basin) {
            basin.redstone(BasinBlock.anyPowered(level, core));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos core = corePos(pos, state);
        // Acts only if a basin core is still at the computed position.
        if (level.m_8055_(core).m_60713_(ModAssembler.BASIN.get())) {
            if (player.m_7500_()) {
                // Creative: drop the contents, then remove the core without its own drop.
                level.m_141902_(core, ModAssembler.BASIN_BE.get()).ifPresent(BasinBlockEntity::dropAll);
                level.m_7731_(core, Blocks.f_50016_.m_49966_(), 35);
            } else {
                level.m_46953_(core, true, player); // break the core with its drops
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Reacts only when this block is replaced by a different block, so changes to the PART
        // state alone don't trigger it.
        if (!newState.m_60713_(this)) {
            BlockPos core = corePos(pos, state);
            if (level.m_8055_(core).m_60713_(ModAssembler.BASIN.get())) {
                // Breaking the core with drops also covers removals that don't go through the
                // player-break path above.
                level.m_46961_(core, true);
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        return new ItemStack(ModAssembler.BASIN_ITEM.get()); // pick-block = the whole basin
    }
}
