/*
 * Statue block with a boolean PAINTED property that is false in every newly placed block. Using a
 * painted statue with either of two water items, or with an empty hand as an active Metro Man,
 * starts a scrubbing PaintJob from that block. The whole connected statue is then cleaned over the
 * following ticks, while unpainted statues pass the interaction on.
 */
package com.dravoro.metromanlives.museum;

import com.dravoro.metromanlives.hero.Identity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A statue block that can be painted and scrubbed clean again. */
public class StatueBlock extends Block {
    public static final BooleanProperty PAINTED = BooleanProperty.m_61465_("painted");

    public StatueBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(PAINTED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(PAINTED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Placed statues always start unpainted, whatever the placement context.
        return m_49966_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        if (!state.m_61143_(PAINTED)) return InteractionResult.PASS;

        ItemStack held = player.m_21120_(hand);
        // A player counts as a hero only with the METRO_MAN identity and without the mm_retired
        // tag.
        boolean hero = Identity.of(player) == Identity.Who.METRO_MAN
            && !player.m_19880_().contains("mm_retired");
        boolean water = held.m_150930_(Items.f_41902_) || held.m_150930_(Items.f_41903_);

        // Neither water nor a hero's empty hand, so the interaction is passed on.
        if (!water && !(hero && held.m_41619_())) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A block already inside a running job consumes the click without starting a second job.
        if (PaintJob.busy(level, pos)) return InteractionResult.CONSUME;

        ServerPlayer sp = (ServerPlayer) player;
        // An empty-handed hero scrubs with a per-tick budget of 90 and everyone else with 20; a
        // hero holding water counts as water.
        PaintJob.start((ServerLevel) level, pos, false, sp, hero && held.m_41619_() ? 90 : 20);
        if (hero && held.m_41619_())
            sp.m_5661_(Component.m_237113_("Super-speed scrub!")
                .m_130940_(ChatFormatting.GOLD), true);
        return InteractionResult.CONSUME;
    }
}
