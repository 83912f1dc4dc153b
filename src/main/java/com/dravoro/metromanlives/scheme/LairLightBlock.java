/*
 * Makes a light panel block whose only state is the LIT property, starting lit. A right-click on
 * the server flips LIT on that one block and plays a sound.
 */
package com.dravoro.metromanlives.scheme;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A lair light panel, switched on and off with a right-click. */
public class LairLightBlock extends Block {

    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    public LairLightBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT);
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_) {
            boolean lit = !state.m_61143_(LIT);
            // Only this block changes. Neighbouring panels are left alone, unlike LairDoorBlock's
            // connected toggle.
            level.m_7731_(pos, state.m_61124_(LIT, lit), 3);
            // The pitch tells the two apart: 1.6 when switching on and 1.2 when switching off,
            // both at volume 0.4.
            level.m_5594_(null, pos, SoundEvents.f_12490_.m_203334_(), SoundSource.BLOCKS, 0.4f, lit ? 1.6f : 1.2f);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
