/*
 * Item that spawns a BrainbotEntity for players who pass ModMegamind.isMegamind and have a nonzero
 * "mega_brainbot" tier. A use first checks that permission. On a ServerLevel it then counts the
 * player's own bots nearby against a per-tier cap, spawns one in front of the player's eyes,
 * configures it with setup and consumes the item.
 */
package com.dravoro.metromanlives.megamind;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Brainbot — Megamind's mini-drone. A right-click with the item switches one on,
 * spawning a tamed helper entity in front of the owner; sneak + right-click the
 * entity to pack it back up.
 */
public final class BrainbotItem extends Item {

    /** Brainbots skill tier -> max simultaneously-active Brainbots near its owner. */
    static final int[] MAX_ACTIVE = {4, 8, 12};

    BrainbotItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        int tier = ModMegamind.tier(player, "mega_brainbot");
        // Denied players get a red message, sent only where f_46443_ is false so it shows once;
        // the text depends on whether isMegamind passed.
        if (!ModMegamind.isMegamind(player) || tier == 0) {
            if (!level.f_46443_) {
                player.m_5661_(
                        Component.m_237113_(ModMegamind.isMegamind(player)
                                ? "Unlock Brainbots I in your skill tree first."
                                : "The Brainbot won't listen to you.").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        if (level instanceof ServerLevel server) {
            // Counts only bots within the player's box grown by 96 that are owned by this player;
            // other players' bots never use up the cap.
            int active = server.m_6443_(BrainbotEntity.class, player.m_20191_().m_82400_(96.0),
                    b -> b.m_21830_(player)).size();
            // tier is nonzero here; for example, tier 2 caps at MAX_ACTIVE[1] = 8, so a use with
            // eight owned bots nearby is refused.
            if (active >= MAX_ACTIVE[tier - 1]) {
                player.m_5661_(
                        Component.m_237113_("You can only run " + MAX_ACTIVE[tier - 1] + " Brainbots at once.")
                                .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            BrainbotEntity bot = ModMegamind.BRAINBOT_ENTITY.get().m_20615_(server);
            if (bot == null) return InteractionResultHolder.m_19100_(stack);
            // The spawn point is the eye position plus the look vector times 1.2, lowered by 0.5
            // when placed, facing the player's yaw.
            Vec3 at = player.m_146892_().m_82549_(player.m_20252_(1.0f).m_82490_(1.2));
            bot.m_7678_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_, player.m_146908_(), 0.0f);
            // Finalization runs before setup so the tier stats are the last values applied, and
            // both happen before m_7967_ adds the bot.
            bot.m_6518_(server, server.m_6436_(bot.m_20183_()),
                    MobSpawnType.MOB_SUMMONED, null, null);
            bot.setup(player, tier);
            server.m_7967_(bot);
            server.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ - 0.3, at.f_82481_, 12, 0.3, 0.3, 0.3, 0.1);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11736_, SoundSource.NEUTRAL, 0.7f, 1.8f);
            // The stack shrinks only when the abilities flag f_35937_ is unset.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        // Off the ServerLevel branch nothing spawns, but the same holder type is returned with
        // f_46443_ passed along.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Fixed lines, the same for every stack and level, including a null level.
        tooltip.add(Component.m_237113_("Right-click: switch it on").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Sneak + right-click a Brainbot: put it away").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Megamind only").m_130940_(ChatFormatting.BLUE));
    }
}
