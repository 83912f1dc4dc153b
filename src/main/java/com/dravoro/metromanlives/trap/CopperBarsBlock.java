package com.dravoro.metromanlives.trap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Copper bars used by the cages. Bars placed by a cage carry the "trap"
 * state; only those receive random ticks.
 */
public class CopperBarsBlock extends IronBarsBlock {

    public static final BooleanProperty TRAP = BooleanProperty.m_61465_("trap");

    /** 0 = copper, 1 = compressed copper, 2 = super compressed copper. */
    public final int tier;

    public CopperBarsBlock(BlockBehaviour.Properties props, int tier) {
        super(props);
        this.tier = tier;
        // Bars default to non-trap, so hand-placed bars are permanent.
        m_49959_(m_49966_().m_61124_(TRAP, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(TRAP);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // Random ticks go only to trap bars, so ordinary bars cost nothing.
        return state.m_61143_(TRAP);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Trap bars left behind without a live cage break on about one in
        // three random ticks, without drops. Blocks owned by a live cage are
        // left for that cage's own collapse.
        if (state.m_61143_(TRAP)
                && !com.dravoro.metromanlives.trap.CageBuilder.isActive(level, pos)
                && random.m_188503_(3) == 0) {
            // Passing false means no drops, so cages can't be farmed for copper.
            level.m_46961_(pos, false);
        }
    }
}
