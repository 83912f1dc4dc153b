/*
 * An item with three paths. Using it in the air doses the user through TitanSerum.dose. Using it
 * on a player works only for Megamind and doses that player. Using it on any other living entity
 * needs Megamind plus the "mega_titan" tag, and grants five 2400-tick effects and a full heal. A
 * refused dose picks its message by the target's Identity. Each success shrinks the stack unless
 * the user has creative instant-build.
 */
package com.dravoro.metromanlives.megamind;

import com.dravoro.metromanlives.hero.Identity;
import com.dravoro.metromanlives.serum.TitanSerum;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Titan Serum.
 *
 * Used in the air: a dose of Metro Man's powers at half strength, for a while.
 * Megamind can also inject other players, or turn a mob into a super-brute
 * for two minutes once the serum is unlocked.
 */
public final class TitanSerumItem extends Item {
    /**
     * Also the duration given to each of the five mob effects.
     */
    private static final int MOB_TICKS = 2400; // 2 minutes as a super-brute

    TitanSerumItem(Item.Properties properties) {
        super(properties);
    }

    /** Injects yourself. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer p) {
            // A refused dose returns a fail result and leaves the stack untouched.
            if (!inject(p, null, hand, stack))
                return InteractionResultHolder.m_19100_(stack);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    /** Doses the target; on refusal, tells the target (and the injector) why. */
    private static boolean inject(ServerPlayer target, @Nullable ServerPlayer injector, InteractionHand hand,
            ItemStack stack) {
        if (!TitanSerum.dose(target, injector)) {
            Identity.Who who = Identity.of(target);
            // The text is picked by identity. For example, a Metro Man injecting himself gets "You
            // already have the real thing." Any identity other than the three powered ones gets
            // the heart warning.
            String why = who == Identity.Who.METRO_MAN
                    ? (injector == null ? "You already have the real thing." : "He already has the real thing.")
                    : who == Identity.Who.MEGAMIND
                    ? "My brain is far too large for this."
                    : who == Identity.Who.ENGINEER
                    ? "Your nanites eat the serum before it lands."
                    : "Your heart is already giving out. Not another drop.";
            // The used stack is passed only for self-injection; when another player injects, the
            // empty stack is passed instead.
            if (who == Identity.Who.METRO_MAN
                    || who == Identity.Who.MEGAMIND
                    || who == Identity.Who.ENGINEER) {
                // Powered identities reject the serum outright.
                Identity.reject(target,
                        injector == null ? stack : ItemStack.f_41583_, hand,
                        who == Identity.Who.METRO_MAN, why);
            } else {
                target.m_5661_(Component.m_237113_(why).m_130940_(ChatFormatting.DARK_RED), true);
            }
            // A powered target gives the injector "It won't take."; NONE or TITAN targets give
            // "Not now. It would kill them."
            if (injector != null && injector != target)
                injector.m_5661_(Component.m_237113_(who != Identity.Who.NONE
                        && who != Identity.Who.TITAN
                        ? "It won't take." : "Not now. It would kill them.")
                        .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        ServerLevel server = target.m_284548_();
        server.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20227_(0.6D),
                target.m_20189_(), 30, 0.4D, 0.6D, 0.4D, 0.3D);
        server.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11970_, SoundSource.PLAYERS, 0.8F, 1.6F);
        if (injector != null && injector != target)
            target.m_213846_(Component.m_237113_(
                    injector.m_36316_().getName() + " jabbed you with Titan Serum!").m_130940_(ChatFormatting.RED));
        // The injector, when present, takes the 20-tick cooldown and the used item rather than the
        // target.
        Player user = injector != null ? injector : target;
        // Short cooldown on whoever used the serum.
        user.m_36335_().m_41524_(stack.m_41720_(), 20);
        if (!user.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return true;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (target instanceof Player) {
            // Only Megamind can inject another player.
            if (!ModMegamind.isMegamind(player)) {
                // The message is sent only from the server side, so the player sees it once.
                if (!player.m_9236_().f_46443_)
                    player.m_5661_(Component
                            .m_237113_("You can only inject yourself. Use it in the air.")
                            .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            // The client reports success without acting; the dose happens only on the server.
            if (player.m_9236_().f_46443_)
                return InteractionResult.SUCCESS;
            // Success only when the entity is a server player and the dose took; otherwise
            // CONSUME.
            return target instanceof ServerPlayer p && inject(p, (ServerPlayer) player, hand, stack)
                    ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        // A mob needs both the Megamind check and the "mega_titan" tag; the refusal text depends
        // on which of the two failed.
        if (!ModMegamind.isMegamind(player) || !player.m_19880_().contains("mega_titan")) {
            if (!player.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237113_(ModMegamind.isMegamind(player)
                        ? "Unlock the Titan Serum in your skill tree first."
                        : "You have no idea what this would do to it.")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.CONSUME;
        }
        // On the client nothing is applied, but SUCCESS is still returned below.
        if (player.m_9236_() instanceof ServerLevel server) {
            // Two minutes of buffs, then a full heal.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19600_, MOB_TICKS, 2));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, MOB_TICKS, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19616_, MOB_TICKS, 4));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19596_, MOB_TICKS, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, MOB_TICKS, 0));
            // Sets health to the target's max health after the effects are added.
            target.m_21153_(target.m_21233_());
            server.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20227_(0.6D),
                    target.m_20189_(), 40, 0.4D, 0.6D, 0.4D, 0.3D);
            server.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20227_(0.6D),
                    target.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            server.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 0.7F);
            if (!player.m_150110_().f_35937_)
                stack.m_41774_(1);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Fixed lines only; nothing in the tooltip depends on the stack or the player.
        tooltip.add(Component.m_237113_("Use: all of Metro Man's powers at half strength, for a while")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Every dose lasts less. Every dose leaves you needing it more.")
                .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("More than three doses' worth at once stops your heart.")
                .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("Megamind: inject other players, or a mob for a 2-minute super-brute")
                .m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237113_("A villager in a thunderstorm becomes... something else")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
