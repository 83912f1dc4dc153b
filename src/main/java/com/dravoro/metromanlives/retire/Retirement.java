package com.dravoro.metromanlives.retire;

import com.dravoro.metromanlives.carry.Carry;
import com.dravoro.metromanlives.metro.MetroNet;
import com.dravoro.metromanlives.metro.MmPower;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Metro Man's Retirement Plan: he fakes his own death, leaving a
 * FakeRemainsEntity behind, and later comes back as himself.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Retirement {
    public static final String ABILITY = "Retirement Plan";
    private static final String KEY_TAG = "mm_retire_key";
    private static final String VANISH_KEY = "MmVanish";
    /**
     * Game time at which the ability can be fired again; a value at or below the current time
     * means it is ready.
     */
    private static final String COOLDOWN_KEY = "MmRetireReady"; // gametime when usable again
    private static final String SINCE_KEY = "MmRetiredAt";
    /**
     * Cooldown in ticks: 24000 ticks is 20 minutes at 20 ticks per second.
     */
    private static final int COOLDOWN = 24000;
    /**
     * Vanish period in ticks (10 seconds), used both as the countdown and as the invisibility
     * duration.
     */
    private static final int VANISH = 200;
    private static final ResourceLocation I_WON =
            new ResourceLocation("metromanlives", "chronicle/villain/i_won");

    private Retirement() {}

    /**
     * On the client the answer comes from CLIENT_RETIRED, which only changes when a sync arrives,
     * so it can lag the server tag.
     */
    public static boolean retired(Player p) {
        return p.m_9236_().f_46443_ ? CLIENT_RETIRED.contains(p.m_20148_())
                : p.m_19880_().contains("mm_retired");
    }

    /** Client-side record of which players are retired, filled from server syncs. */
    public static final Set<UUID> CLIENT_RETIRED = ConcurrentHashMap.newKeySet();

    private static boolean vanished(Player p) {
        return p.getPersistentData().m_128451_(VANISH_KEY) > 0;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Run once per tick, after the world has ticked, so a key press and a vanish countdown
        // each advance exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Iterates a copy so a handler that adds or removes players does not disturb the loop.
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) {
            if (p.m_19880_().contains(KEY_TAG)) {
                // The tag is consumed before handling, so one press acts at most once even if
                // handling returns early.
                p.m_20137_(KEY_TAG);
                pressed(p);
            }
            int v = p.getPersistentData().m_128451_(VANISH_KEY);
            if (v > 0) {
                p.getPersistentData().m_128405_(VANISH_KEY, v - 1);
                // Sync only on the tick the counter reaches zero, so clients hear once that the
                // vanish ended rather than every tick.
                if (v == 1) sync(p); // vanish over: tell the clients
            }
        }
        tickRiffs(server);
    }

    private static void pressed(ServerPlayer p) {
        if (!p.m_19880_().contains("mm") || !p.m_6084_()) return;
        if (p.m_19880_().contains("mm_retired")) {
            // Ignore presses within 5s of a fake death.
            long since = p.getPersistentData().m_128454_(SINCE_KEY);
            // 100 ticks is the 5 seconds; a press this soon after fakeDeath would undo it straight
            // away.
            if (p.m_9236_().m_46467_() - since < 100) return;
            comeBack(p);
            return;
        }
        long left = p.getPersistentData().m_128454_(COOLDOWN_KEY) - p.m_9236_().m_46467_();
        if (left > 0) {
            // Ticks to seconds, shown as m:ss; for example 1250 ticks left gives 62 s, printed as
            // 1:02.
            long s = left / 20;
            p.m_5661_(Component.m_237113_(String.format("Retirement Plan isn't ready (%d:%02d)",
                    s / 60, s % 60)).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        fakeDeath(p);
    }

    /**
     * A hit that would drop Metro Man below 20% health triggers a fake death
     * when the ability is unlocked and off cooldown. Runs at LOWEST priority
     * so other handlers adjust the damage first; already retired players are
     * skipped.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (event.getAmount() <= 0 || !p.m_19880_().contains("mm")
                || p.m_19880_().contains("mm_retired")) return;
        float after = p.m_21223_() - event.getAmount();
        // Only hits that leave less than 20% health trigger; with 20 max health, a 10 HP player
        // taking 7 damage lands at 3, under the threshold of 4.
        if (after >= p.m_21233_() * 0.2f) return;
        // Cooldown check comes before the unlock check, so a player on cooldown never reaches the
        // unlock lookup.
        if (p.getPersistentData().m_128454_(COOLDOWN_KEY) > p.m_9236_().m_46467_()) return;
        if (!MmPower.unlocked(p, ABILITY)) return;
        // A hit that would kill is reduced so the player keeps 1 HP.
        if (after < 1f) event.setAmount(Math.max(0f, p.m_21223_() - 1f));
        // Run the fake death after the damage pass, on the server thread.
        p.f_8924_.execute(() -> {
            // Rechecked because the player may have died or retired between the damage event and
            // this deferred task.
            if (p.m_6084_() && !p.m_19880_().contains("mm_retired")) fakeDeath(p);
        });
    }

    /**
     * Fakes Metro Man's death: starts the cooldown and vanish timer, makes him
     * invisible, blasts nearby entities, spawns fake remains and announces the
     * death.
     */
    static void fakeDeath(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 at = p.m_20182_();
        long now = level.m_46467_();

        // Faking your own death means letting go of everything you're holding.
        Carry.drop(p);
        // The cooldown starts at the fake death itself, so coming back early does not shorten it.
        p.getPersistentData().m_128356_(COOLDOWN_KEY, now + COOLDOWN);
        // Records when the fake death happened so pressed can ignore presses in the next 100
        // ticks.
        p.getPersistentData().m_128356_(SINCE_KEY, now);
        p.getPersistentData().m_128405_(VANISH_KEY, VANISH);
        p.m_20049_("mm_retired");
        // Invisible for the vanish period.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, VANISH, 0, false, false, true));
        p.m_20095_(); // put out any fire

        // Particles and explosion sound.
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                3, 0.2, 0.2, 0.2, 0.0);
        level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123778_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                30, 0.6, 0.2, 0.6, 0.03);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 5f, 0.6f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12090_, SoundSource.PLAYERS, 3f, 0.8f);
        // Shockwave: nearby living things are hurt and knocked back.
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                new AABB(at, at).m_82400_(7))) {
            if (e == p || !e.m_6084_()) continue;
            Vec3 away = e.m_20182_().m_82546_(at);
            // Distance is floored at 0.5 so an entity on the exact centre still gets a finite,
            // maximal scale.
            double d = Math.max(0.5, away.m_82553_());
            // Scale the blast down with distance.
            double k = 1 - (d / 7.5);
            if (k <= 0) continue;
            e.m_6469_(level.m_269111_().m_269036_(p, p), (float) (8.0 * k));
            Vec3 push = away.m_82541_().m_82490_(1.6 * k).m_82520_(0, 0.4 * k, 0);
            e.m_20256_(e.m_20184_().m_82549_(push));
            // Marks the velocity as changed so the new motion is sent to clients.
            e.f_19864_ = true;
        }
        // Mobs within 32 blocks that were targeting Metro Man lose their target.
        for (var m : level.m_45976_(Mob.class,
                new AABB(at, at).m_82400_(32))) {
            if (m.m_5448_() == p) m.m_6710_(null);
        }
        MetroNet.toNear(p, at.f_82479_, at.f_82480_, at.f_82481_, 128,
                new MetroNet.RetireFx((byte) 0, at.f_82479_, at.f_82480_ + 1, at.f_82481_));

        // Leave fake remains behind.
        FakeRemainsEntity remains = new FakeRemainsEntity(level, at, p.m_146908_());
        level.m_7967_(remains);

        // Announce the death to everyone.
        Component fallen = Component.m_237113_("☠ Metro Man has fallen...")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC);
        p.f_8924_.m_6846_().m_240416_(fallen, false);
        // Megas within 64 blocks are credited with the kill.
        Advancement won = p.f_8924_.m_129889_().m_136041_(I_WON);
        for (ServerPlayer o : level.m_6907_()) {
            // Squared distance is compared with 64 squared, which avoids a square root.
            if (o != p && o.m_19880_().contains("mega") && o.m_20280_(p) < 64 * 64
                    && won != null) {
                o.m_8960_().m_135988_(won, "kill");
            }
        }
        title(p, Component.m_237113_("Retirement Plan").m_130940_(ChatFormatting.GOLD),
                Component.m_237113_("Metro Man is dead. Long live Music Man.")
                        .m_130940_(ChatFormatting.GRAY));
        // Sent after the tag and vanish counter are set, so clients receive the retired and
        // vanished state together.
        sync(p);
        // Refreshes the name after the tag change so onNameFormat can switch it to Music Man.
        p.refreshDisplayName();
    }

    static void comeBack(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 at = p.m_20182_();
        // Clearing the vanish counter ends the vanish early; the tick loop then has no zero
        // crossing to sync, so sync is called here instead.
        p.m_20137_("mm_retired");
        p.getPersistentData().m_128473_(VANISH_KEY);
        p.m_21195_(MobEffects.f_19609_);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_215771_, SoundSource.PLAYERS, 3f, 1.1f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12496_, SoundSource.PLAYERS, 1f, 1f);
        // A ring of particles around him plus a burst at his position.
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI * 2 / 16;
            level.m_8767_(ParticleTypes.f_235902_,
                    at.f_82479_ + Math.cos(a) * 2.5, at.f_82480_ + 1,
                    at.f_82481_ + Math.sin(a) * 2.5, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 1,
                at.f_82481_, 60, 0.6, 1.0, 0.6, 0.25);
        // The comeback knocks everything within ~8 blocks back.
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                new AABB(at, at).m_82400_(8))) {
            if (e == p || !e.m_6084_()) continue;
            Vec3 away = e.m_20182_().m_82546_(at);
            // Same falloff as the blast but reaching 8.5 blocks, with no damage, only knockback.
            double k = 1 - (Math.max(0.5, away.m_82553_()) / 8.5);
            if (k <= 0) continue;
            e.m_20256_(e.m_20184_().m_82549_(away.m_82541_().m_82490_(2.0 * k)
                    .m_82520_(0, 0.5 * k, 0)));
            e.f_19864_ = true;
        }
        MetroNet.toNear(p, at.f_82479_, at.f_82480_, at.f_82481_, 96,
                new MetroNet.RetireFx((byte) 1, at.f_82479_, at.f_82480_ + 1, at.f_82481_));
        p.f_8924_.m_6846_().m_240416_(
                Component.m_237113_("Metro Man is back!").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                false);
        title(p, Component.m_237113_("I'M BACK!").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                Component.m_237119_());
        sync(p);
        p.refreshDisplayName();
    }

    // ─── Music Man's note riffs ─────────────────
    // pick() returns a random riff from Riffs.
    // Each step is {wait, note...}: wait N ticks, then play the notes one tick apart.

    /** A scheduled note: played at game time {@code at} by the given player. */
    private record Note(long at, int note, UUID player) {}

    /**
     * Pending notes for all players, shared and kept in memory only; entries stay until played or
     * their player leaves.
     */
    private static final List<Note> NOTES = new ArrayList<>();

    static int strum(ServerPlayer p) {
        int[][] riff = Riffs.pick(p.m_217043_());
        long now = p.m_9236_().m_46467_();
        // Build the full note timeline upfront based on each step's wait time.
        int t = 0;
        for (int[] step : riff) {
            t += step[0];
            for (int i = 1; i < step.length; i++) {
                // Notes within one step are spaced one tick apart after the step's offset.
                NOTES.add(new Note(now + t + (i - 1), step[i], p.m_20148_()));
            }
        }
        // Length counts the step waits plus 6 ticks; the extra ticks that a chord's later notes
        // add are not counted.
        int length = t + 6;                  // the riff plus a short tail
        MetroNet.toTracking(p, new MetroNet.Strum(p.m_19879_(), length));
        return length;
    }

    private static void tickRiffs(MinecraftServer server) {
        if (NOTES.isEmpty()) return;
        Iterator<Note> it = NOTES.iterator();
        while (it.hasNext()) {
            Note n = it.next();
            ServerPlayer p = server.m_6846_().m_11259_(n.player);
            // Notes whose player is offline are dropped.
            if (p == null) { it.remove(); continue; }
            // Notes not yet due stay queued, and the rest of the list is still checked.
            if (p.m_9236_().m_46467_() < n.at) continue;
            it.remove();
            ServerLevel level = p.m_284548_();
            // Note 12 plays at normal pitch; each step up or down is a semitone.
            float pitch = (float) Math.pow(2.0, (n.note - 12) / 12.0);
            Vec3 at = p.m_20182_().m_82549_(
                    Vec3.m_82498_(0, p.m_146908_()).m_82490_(0.4)).m_82520_(0, 1.0, 0);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_12213_.m_203334_(), SoundSource.PLAYERS, 1.2f, pitch);
            // A particle near the player for each note.
            level.m_8767_(ParticleTypes.f_123758_,
                    at.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 0.6,
                    at.f_82480_ + 0.4 + level.f_46441_.m_188500_() * 0.5,
                    at.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 0.6,
                    0, 1.0 / 12.0, 0, 0.0, 1.0);
        }
    }

    // ─── bookkeeping ─────────────────────────────────────────────────
    private static void title(ServerPlayer p, Component title, Component sub) {
        // Timing is sent before the text so the title uses these fade-in, stay and fade-out ticks.
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 50, 20));
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(sub));
        // The subtitle goes out first; the client shows it once the title packet arrives.
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    private static void sync(ServerPlayer p) {
        MetroNet.toAll(new MetroNet.Retired(p.m_20148_(), p.m_19880_().contains("mm_retired"), vanished(p)));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joined)) return;
        // Tell the newcomer who is already retired.
        for (ServerPlayer o : joined.f_8924_.m_6846_().m_11314_()) {
            if (o.m_19880_().contains("mm_retired")) {
                MetroNet.toPlayer(joined, new MetroNet.Retired(o.m_20148_(), true, vanished(o)));
            }
        }
        // Broadcast the joiner's own state so everyone else, including the joiner, learns it.
        if (joined.m_19880_().contains("mm_retired")) sync(joined);
    }

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        if (retired(event.getEntity())) {
            event.setDisplayname(Component.m_237113_("Music Man"));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the leaver's queued notes so the list does not keep them.
        NOTES.removeIf(n -> n.player.equals(event.getEntity().m_20148_()));
    }
}
