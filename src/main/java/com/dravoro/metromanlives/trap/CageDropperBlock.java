/*
 * Ceiling trap driven only by scheduled block ticks. Being added to the world schedules a first
 * tick after ARM_DELAY. That tick sets READY and starts polling every POLL ticks; each poll looks
 * for a player in a 3x3 column up to REACH blocks down. When one is found with a clear fall path,
 * CageBuilder gets a DROPPER cage at their feet, READY is cleared and the next tick is scheduled
 * after RELOAD. READY in the block state is the only thing kept between ticks.
 */
package com.dravoro.metromanlives.trap;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;

/**
 * Cage Dropper: mount it in a ceiling. After a short arming delay it checks
 * below for players; when one steps under, it drops a compressed copper bars
 * cage onto them, then reloads.
 */
public class CageDropperBlock extends Block {

    /**
     * False while arming or reloading, true while polling for a target.
     */
    public static final BooleanProperty READY = BooleanProperty.m_61465_("ready");
    private static final int REACH = 12;
    /**
     * Poll interval in ticks: four checks per second once armed.
     */
    private static final int POLL = 5;
    private static final int RELOAD = 600; // 30 s between cages
    private static final int ARM_DELAY = 100; // 5 s for the placer to get out from under

    public CageDropperBlock(BlockBehaviour.Properties props) {
        super(props);
        // A new dropper starts unarmed so the arming delay always comes first.
        m_49959_(f_49792_.m_61090_().m_61124_(READY, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(READY);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // The old-state check skips READY flips made by setBlock in the tick handler, so each
        // dropper keeps a single chain of scheduled ticks instead of adding one per state change.
        if (!level.f_46443_ && !old.m_60713_(this)) level.m_186460_(pos, this, ARM_DELAY);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (!level.f_46443_ && placer instanceof Player p) {
            p.m_5661_(Component.m_237113_("Cage Dropper arms in 5 seconds. Get out from under it!")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick with READY false ends an arming or reload wait. Placed at tick t, it arms at
        // t+100 and polls at t+105, t+110 and so on.
        if (!state.m_61143_(READY)) {
            level.m_7731_(pos, state.m_61124_(READY, true), 3);
            level.m_5594_(null, pos, SoundEvents.f_11841_, SoundSource.BLOCKS, 0.8F, 0.6F);
            level.m_186460_(pos, this, POLL);
            return;
        }

        Player target = findTarget(level, pos);
        if (target == null) {
            level.m_186460_(pos, this, POLL);
            return;
        }

        // The cage is centred on the target's block position, not under the dropper itself.
        CageBuilder.build(level, target.m_20183_(), CageBuilder.Kind.DROPPER);
        level.m_5594_(null, pos, SoundEvents.f_11798_, SoundSource.BLOCKS, 1.0F, 0.5F);
        level.m_7731_(pos, state.m_61124_(READY, false), 3);
        level.m_186460_(pos, this, RELOAD);
    }

    /** Nearest non-spectator player with a clear drop, within {@link #REACH} blocks below. */
    @Nullable
    private static Player findTarget(ServerLevel level, BlockPos pos) {
        // Block columns x-1..x+1 and z-1..z+1, from REACH below down to the dropper's own y; a
        // dropper at y=64 scans y 52 to 64.
        AABB below = new AABB(pos.m_123341_() - 1, pos.m_123342_() - REACH, pos.m_123343_() - 1,
                pos.m_123341_() + 2, pos.m_123342_(), pos.m_123343_() + 2);
        // Spectators and players with a blocked column are dropped; the rest are ranked by squared
        // distance to the dropper's centre.
        return level.m_6443_(Player.class, below, p -> !p.m_5833_() && clearDrop(level, pos, p.m_20183_()))
                .stream()
                .min(Comparator.comparingDouble(p -> p.m_20238_(pos.m_252807_())))
                .orElse(null);
    }

    /** The column between the dropper and the player's head must have no collision. */
    private static boolean clearDrop(ServerLevel level, BlockPos dropper, BlockPos feet) {
        // Checks from the block under the dropper down to two above the feet, skipping the head
        // block; dropper y=70 with feet y=60 checks y 69 to 62. Any block with a collision shape
        // fails the drop.
        for (int y = dropper.m_123342_() - 1; y > feet.m_123342_() + 1; y--) {
            BlockPos p = new BlockPos(feet.m_123341_(), y, feet.m_123343_());
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) return false;
        }
        return true;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Put it in a ceiling. Drops a compressed copper cage")
                .m_130938_(s -> s.m_178520_(0xAB5D38)));
        tooltip.add(Component.m_237113_("on any player who walks underneath (12 blocks down).")
                .m_130938_(s -> s.m_178520_(0xAB5D38)));
        tooltip.add(Component.m_237113_("Reloads after 30 s.").m_130940_(ChatFormatting.GRAY));
    }
}
