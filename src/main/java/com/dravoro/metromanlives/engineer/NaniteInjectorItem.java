/*
 * Runs a three-load syringe that the player draws like a bow and that acts only when the draw
 * completes. Starting the draw is refused on the server for an EMPTY syringe held by a player
 * without the "eng" tag, and for anyone with a running Rejection. While drawing, the server adds
 * particles and a rising-pitch sound. On completion the load decides the outcome: EMPTY extracts
 * nanites and yields an Engineer injector. The other two loads first pass Identity's refusal
 * check, then either start a Rejection or grant the identity, yielding a plain injector through
 * swap.
 */
package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.hero.Identity;
import com.dravoro.metromanlives.nano.ModNano;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A syringe drawn for 1.2 s that shoots its nanite load out as particles. EMPTY
 *  extracts the nanites of a player tagged "eng" into an Engineer injector.
 *  UNSTABLE starts a {@link Rejection}. ENGINEER grants the identity. Both loaded
 *  injectors are swapped for {@link ModEngineer#INJECTOR} once used. */
public final class NaniteInjectorItem extends Item {

    /**
     * Each item instance carries one fixed load, chosen when it is constructed.
     */
    public enum Load {
        EMPTY,
        UNSTABLE,
        ENGINEER
    }

    final Load load;
    private static final int USE_TICKS = 24; // 1.2s

    NaniteInjectorItem(Properties props, Load load) {
        super(props);
        this.load = load;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return USE_TICKS;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Both refusals run only when f_46443_ is false; on the other side the method falls
        // through and starts the draw.
        if (!level.f_46443_ && load == Load.EMPTY && !player.m_19880_().contains("eng")) {
            player.m_5661_(Component.m_237115_(
                    "engineer.metromanlives.injector.empty").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.f_46443_ && Rejection.active(player)) {
            // While a rejection is running the injector does not draw.
            return InteractionResultHolder.m_19100_(stack);
        }
        // Passing null as the player sends the sound to everyone nearby, the user included.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11672_, SoundSource.PLAYERS, 0.8f, 1.6f);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int left) {
        // Small particle stream near the arm while drawing.
        if (level instanceof ServerLevel server && left % 6 == 0) {
            // The particle point is 0.4 ahead along the user's look vector and 0.35 below the
            // value from m_146892_.
            Vec3 at = user.m_146892_().m_82549_(user.m_20154_().m_82490_(0.4)).m_82520_(0, -0.35, 0);
            // Runs when the remaining ticks are divisible by 6; pitch rises as left falls, so left
            // = 18 gives 1.6 + 6 × 0.02 = 1.72.
            server.m_8767_(load == Load.UNSTABLE ? ModNano.UNSTABLE.get() : ModNano.NANITE.get(),
                    at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.05, 0.05, 0.05, 0.02);
            server.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                    SoundEvents.f_11772_, SoundSource.PLAYERS, 0.4f, 1.6f + (USE_TICKS - left) * 0.02f);
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        // Any user that is not a server player finishes the draw with nothing happening and the
        // stack unchanged.
        if (!(user instanceof ServerPlayer player)) {
            return stack;
        }
        ServerLevel server = player.m_284548_();
        // Can be null; the reject call below falls back to the main hand.
        InteractionHand hand = player.m_7655_();
        if (load == Load.EMPTY) {
            // Checked again because the tag may have been removed during the draw.
            if (!player.m_19880_().contains("eng")) {
                return stack;
            }
            Engineering.extract(player);
            shot(server, player, false);
            player.m_5661_(Component.m_237115_(
                    "engineer.metromanlives.injector.extracted")
                    .m_130940_(ChatFormatting.GRAY), true);
            return swap(player, stack, ModEngineer.ENGINEER_INJECTOR.get());
        }
        // UNSTABLE / ENGINEER: a host refused the Engineer identity is rejected
        // without a shot and the injector goes on a short cooldown.
        String refusal = Identity.refusal(player, Identity.Who.ENGINEER);
        // A non-null refusal means the host is refused; the stack is kept and the item gets a
        // 20-tick cooldown.
        if (refusal != null) {
            Identity.reject(player, stack, hand == null ? InteractionHand.MAIN_HAND : hand, false, refusal);
            player.m_36335_().m_41524_(this, 20);
            return stack;
        }
        // The shot plays before the effect, with unstable particles and a lower hiss for the
        // UNSTABLE load.
        shot(server, player, load == Load.UNSTABLE);
        if (load == Load.UNSTABLE) {
            Rejection.start(player);
        } else {
            Engineering.grant(player);
            player.m_5661_(Component.m_237115_(
                    "engineer.metromanlives.injector.restored")
                    .m_130940_(ChatFormatting.WHITE), true);
        }
        // Both loaded syringes come back as the plain INJECTOR item.
        return swap(player, stack, ModEngineer.INJECTOR.get());
    }

    /**
     * In creative mode the used stack stays and the new item goes to the inventory, or is dropped
     * if it does not fit. Otherwise a fresh single stack of the new item is returned in place of
     * the used one, keeping any custom name.
     */
    private static ItemStack swap(ServerPlayer p, ItemStack stack, Item into) {
        if (p.m_150110_().f_35937_) {
            // Creative keeps its syringe; the new one goes into the inventory or is dropped.
            if (!p.m_150109_().m_36054_(new ItemStack(into))) {
                p.m_36176_(new ItemStack(into), false);
            }
            return stack;
        }
        ItemStack out = new ItemStack(into);
        if (stack.m_41788_()) {
            out.m_41714_(stack.m_41786_());
        }
        return out;
    }

    /** The injection: nanite particles from the neck and a hiss. */
    private static void shot(ServerLevel server, ServerPlayer player, boolean unstable) {
        // Particles start at 0.82 of the player's height, so 1.476 above the feet for a 1.8-tall
        // player.
        Vec3 neck = player.m_20182_().m_82520_(0, player.m_20206_() * 0.82, 0);
        server.m_8767_(unstable ? ModNano.UNSTABLE.get() : ModNano.NANITE.get(),
                neck.f_82479_, neck.f_82480_, neck.f_82481_, 40, 0.2, 0.15, 0.2, 0.08);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.NANITE_HISS.get(), SoundSource.PLAYERS, 1.0f, unstable ? 0.7f : 1.2f);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12312_, SoundSource.PLAYERS, 0.6f, 1.8f);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
            List<Component> tip, TooltipFlag flag) {
        // The switch covers every Load, so each syringe gets its own tip line above the shared use
        // line.
        String key = switch (load) {
            case EMPTY -> "empty";
            case UNSTABLE -> "unstable";
            case ENGINEER -> "engineer";
        };
        tip.add(Component.m_237115_("engineer.metromanlives.injector.tip." + key)
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_(
                "engineer.metromanlives.injector.tip.use").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
