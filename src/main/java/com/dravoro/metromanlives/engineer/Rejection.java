package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.nano.ModNano;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The engineer's rejection. Over ten seconds the nanites tear through the player, dealing
 *  damage every second. If the player is still alive when it ends, engineering is granted;
 *  dying or logging out mid-rejection aborts it. */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Rejection {

    private Rejection() {}

    /** Length of rejection, in ticks. */
    public static final int TICKS = 200; // 10 seconds
    /** Damage dealt each second as the nanites tear through you. */
    private static final float HIT = 1.5F;

    /** Ticks remaining per player mid-rejection. Presence in the map = in progress. */
    private static final Map<UUID, Integer> LEFT = new HashMap<>();

    static boolean active(Player p) { return LEFT.containsKey(p.m_20148_()); }

    /** Begin the overload. */
    static void start(ServerPlayer p) {
        // Entering the map is what marks the rejection as active; the client is told the same tick
        // count.
        LEFT.put(p.m_20148_(), TICKS);
        EngNet.sendReject(p, TICKS);
        // The first effect outlasts the timer by 40 ticks and the second matches it; finish()
        // removes both anyway.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, TICKS + 40, 0, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, TICKS, 1, false, false));
        p.m_5661_(Component.m_237115_("engineer.metromanlives.reject.start")
                .m_130940_(ChatFormatting.RED), true);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || LEFT.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // Iterates a copy of the keys because entries are removed inside the loop.
        for (UUID id : List.copyOf(LEFT.keySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // An offline or dead player drops out without being granted anything.
            if (p == null || !p.m_6084_()) { LEFT.remove(id); continue; }
            int left = LEFT.get(id) - 1;
            ServerLevel level = p.m_284548_();
            // the nanites burn their way out: a steady bleed off the whole body, more
            // furious as the timer runs down
            int n = 3 + (TICKS - left) / 20;
            level.m_8767_(ModNano.UNSTABLE.get(),
                    p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(),
                    n, p.m_20205_() * 0.4, p.m_20206_() * 0.4, p.m_20205_() * 0.4, 0.02);
            // Hits land at 180, 160, … 20 ticks left: nine hits of HIT, 13.5 damage in all. None
            // lands on the finishing tick.
            if (left % 20 == 0 && left > 0) {
                p.m_6469_(p.m_269291_().m_269425_(), HIT);
                level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        SoundEvents.f_215762_, SoundSource.PLAYERS, 1.0F, 1.2F);
                level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        ModSounds.NANITE_HISS.get(), SoundSource.PLAYERS, 0.7F, 0.6F);
            }
            if (left <= 0) {
                // Removed before finish(), so active() already reads false while engineering is
                // granted.
                LEFT.remove(id);
                finish(p);
            } else {
                LEFT.replace(id, left);
            }
        }
    }

    /** The rejection is complete: grant engineering and clear the effects. */
    private static void finish(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Engineering.grant(p);
        p.m_21195_(MobEffects.f_19604_);
        p.m_21195_(MobEffects.f_19597_);
        level.m_8767_(ModNano.NANITE.get(), p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(),
                160, 0.5, 0.9, 0.5, 0.25); // the nanites return
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                30, 0.4, 0.8, 0.4, 0.05);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11679_, SoundSource.PLAYERS, 1.0F, 0.8F);
        p.m_5661_(Component.m_237115_("engineer.metromanlives.reject.done")
                .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), true);
    }

    /** Dying mid-rejection cancels it. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // remove() returns non-null only if a rejection was running, so the message goes only to
        // players who were mid-rejection.
        if (event.getEntity() instanceof ServerPlayer p && LEFT.remove(p.m_20148_()) != null) {
            p.m_213846_(Component.m_237115_("engineer.metromanlives.reject.died")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    @SubscribeEvent
    public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        LEFT.remove(event.getEntity().m_20148_()); // the timer is meaningless without a player
    }
}
