/*
 * Turns a held Spider Bot into a live SpiderBotEntity. Both use handlers pick a spawn point and
 * pass it to deploy. deploy checks the Megamind gate and the tier, counts the player's nearby bots
 * against MAX_ACTIVE, then builds, places and configures the entity on the server and takes one
 * item from the stack. A client-side level stops after the gate check and reports success without
 * spawning anything. The tooltip takes its first line from BLURB by the variant's ordinal.
 */
package com.dravoro.metromanlives.megamind;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A Spider Bot of one variant. Megamind deploys it once he has unlocked the variant's Spider Bots tier; the tier also caps how many
 * of his bots may run at once.
 */
public final class SpiderBotItem extends Item {
    /**
     * Cap on bots running at once, indexed by tier minus one: tier 1 allows 3, tier 2 allows 6 and
     * tier 3 allows 9.
     */
    static final int[] MAX_ACTIVE = {3, 6, 9};

    /**
     * Fixed per item; it sets the unlock tier, the tooltip blurb and the variant handed to each
     * spawned bot.
     */
    final SpiderBotEntity.Variant variant;

    SpiderBotItem(SpiderBotEntity.Variant variant, Item.Properties properties) {
        super(properties);
        this.variant = variant;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The spawn point lies 1.2 units along the m_20252_ vector from m_146892_, then 0.6 lower.
        Vec3 at = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(1.2)).m_82492_(0.0, 0.6, 0.0);
        return deploy(level, player, stack, at)
            ? InteractionResultHolder.m_19092_(stack, level.f_46443_)
            : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // Without a player there is nobody to check tiers for, so the click is passed on.
        if (ctx.m_43723_() == null) {
            return InteractionResult.PASS;
        }
        // The bot spawns in the block one step from the clicked position along the context's
        // direction, not inside the clicked block.
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        Vec3 at = Vec3.m_82539_(pos);
        return deploy(ctx.m_43725_(), ctx.m_43723_(), ctx.m_43722_(), at)
            ? InteractionResult.m_19078_(ctx.m_43725_().f_46443_) : InteractionResult.FAIL;
    }

    private boolean deploy(Level level, Player player, ItemStack stack, Vec3 at) {
        int tier = ModMegamind.tier(player, "mega_spider");
        // Both checks run on both sides, but the red message is skipped when level.f_46443_ is
        // set.
        if (!ModMegamind.isMegamind(player) || tier < variant.unlockTier) {
            if (!level.f_46443_) {
                String why = ModMegamind.isMegamind(player)
                    ? "Unlock Spider Bots " + "I".repeat(variant.unlockTier) + " in your skill tree first."
                    : "The Spider Bot won't listen to you.";
                player.m_5661_(Component.m_237113_(why).m_130940_(ChatFormatting.RED), true);
            }
            return false;
        }
        // Any level that is not a ServerLevel returns true here, with no spawn and no item used;
        // only the ServerLevel path does the work.
        if (!(level instanceof ServerLevel server)) {
            return true;
        }

        // Only bots inside the player's box grown by 96 that satisfy m_21830_(player) are counted,
        // so bots farther away don't use up the cap.
        int active = server.m_6443_(SpiderBotEntity.class, player.m_20191_().m_82400_(96.0),
            bot -> bot.m_21830_(player)).size();
        // The tier is at least variant.unlockTier here. With tier 2 this reads MAX_ACTIVE[1] = 6,
        // so six counted bots block a seventh.
        if (active >= MAX_ACTIVE[tier - 1]) {
            player.m_5661_(Component.m_237113_("You can only run " + MAX_ACTIVE[tier - 1] + " Spider Bots at once.")
                .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        SpiderBotEntity bot = ModMegamind.SPIDER_BOT_ENTITY.get().m_20615_(server);
        // A null entity from the type's factory stops the deploy before any item is used.
        if (bot == null) {
            return false;
        }
        bot.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0.0F);
        bot.m_6518_(server, server.m_6436_(bot.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        // setup runs before m_7967_, so the bot already carries the player, variant and tier when
        // it is handed to the level.
        bot.setup(player, variant, tier);
        server.m_7967_(bot);
        server.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 10, 0.3, 0.2, 0.3, 0.1);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11736_, SoundSource.NEUTRAL,
            0.6F, 2.0F);
        // The stack shrinks by one unless the player's abilities flag f_35937_ is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return true;
    }

    /**
     * One line per Variant, looked up by ordinal, so the entries must follow the enum's
     * declaration order.
     */
    private static final String[] BLURB = {
        "Fast. Makes enemies and Metro Man glow so you can track them.",
        "The fighter. Sharp bites that make mobs bleed.",
        "Spits webbing that slows its target down.",
        "Hunts Metro Man. Its copper bite poisons him and cuts his flight.",
        "Runs up to its target and blows up. Never breaks blocks.",
        "Hunts Metro Man, latches on and vents a copper dust cloud."};

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_(BLURB[variant.ordinal()]).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Right-click: switch it on").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Sneak + right-click a Spider Bot: fold it up").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Megamind only, Spider Bots " + "I".repeat(variant.unlockTier))
            .m_130940_(ChatFormatting.BLUE));
    }
}
