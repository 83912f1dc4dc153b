/*
 * Item that, when used on a statue block, draws a blue particle trail on the server from just in
 * front of the player's eyes to the hit point and plays a spray sound. If the clicked block is
 * unpainted and not inside a running job, it also starts a painting PaintJob and damages the stack
 * by one. On the client it only reports success.
 */
package com.dravoro.metromanlives.museum;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Right-click a statue to spray it blue. Loses one durability per paint job started. */
public class SprayCanItem extends Item {

    private static final Vector3f BLUE = new Vector3f(0.2f, 0.45f, 1f);

    public SprayCanItem() {
        super(new Item.Properties().m_41503_(12).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState s = level.m_8055_(pos);
        // Anything other than a statue, or a use without a player, is passed on so other handlers
        // can act.
        if (!(s.m_60734_() instanceof StatueBlock) || ctx.m_43723_() == null) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;

        ServerPlayer p = (ServerPlayer) ctx.m_43723_();
        ServerLevel sl = (ServerLevel) level;
        // The trail starts 0.6 blocks along the look direction from the eye position and 0.3
        // lower.
        Vec3 from = p.m_146892_().m_82549_(p.m_20154_().m_82490_(0.6)).m_82520_(0, -0.3, 0);
        Vec3 to = ctx.m_43720_();
        // Fifteen puffs at fractions i/14 between start and hit point; size grows from 0.9 to 0.9
        // + 14 × 0.06 = 1.74 and spread from 0 to 0.04 × 14 × 0.2 = 0.112 toward the statue.
        for (int i = 0; i <= 14; i++) {
            Vec3 at = from.m_165921_(to, i / 14.0);
            sl.m_8767_(new DustParticleOptions(BLUE, 0.9f + i * 0.06f),
                at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.04 * i * 0.2, 0.04 * i * 0.2, 0.04 * i * 0.2, 0.0);
        }
        sl.m_5594_(null, p.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.7f, 1.9f);

        // Only the clicked block is tested, so spraying a painted block or one already inside a
        // job still shows the trail and sound but costs no durability.
        if (!s.m_61143_(StatueBlock.PAINTED) && !PaintJob.busy(level, pos)) {
            PaintJob.start(sl, pos, true, p, 60);
            // If this damage breaks the item, the callback runs with the hand taken from the use
            // context.
            ctx.m_43722_().m_41622_(1, p, e -> e.m_21190_(ctx.m_43724_()));
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.metromanlives.spray_can.description").m_130940_(ChatFormatting.AQUA));
    }
}
