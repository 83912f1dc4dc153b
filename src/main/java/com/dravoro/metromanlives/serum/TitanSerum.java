/*
 * Runs the Titan Serum over a player's lifetime, with persistent counters kept in a player NBT
 * compound read and written through Data. dose() adds serum time, raises dependence, grants the
 * superpower by command, or starts an overdose when too much time is stacked. Each server tick,
 * tick() drives the serum for every player: wear-off detection, overdose countdown, halving the
 * tracked power modifiers, score bonuses, withdrawal, cure detection, body scale and client sync.
 * Per-player maps hold transient server-side state keyed by UUID. Login, respawn, logout, death
 * and elixir events reset or adjust that state.
 */
package com.dravoro.metromanlives.serum;

import com.dravoro.metromanlives.hero.Identity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Titan Serum: a borrowed, halved share of Metro Man's power, paid for with dependence,
 * withdrawal and the risk of an overdose. A Heartland Elixir eases or ends it.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class TitanSerum {

    // ============================================================ CONSTANTS

    static final String POWER = "metromanlives:the_savoir_of_metrosity";

    /** Remaining serum ticks, 20 ticks/s. */
    static final String TICKS = "MegaTitanTicks";
    /**
     * Entity tag added on each successful non-overdose dose; onHurt halves damage only for players
     * carrying it, and checkCure refuses to cure while it is present.
     */
    static final String TAG = "mm_titan";
    /**
     * Name of the sub-compound under the persisted player tag that Data reads and writes.
     */
    private static final String KEY = "mml_serum";

    /** The first dose lasts 300s; each prior dose takes 3s off, down to 10s. */
    static final int BASE_SECONDS = 300;
    /**
     * With these values, doseTicks bottoms out at the 10 s floor once 97 prior doses have been
     * taken, since 300 - 3*97 = 9.
     */
    static final int STEP_SECONDS = 3;
    static final int MIN_SECONDS = 10;
    /** Stacking a dose past three doses' worth of remaining time is an overdose. */
    static final int MAX_STACK = 3;

    /** Highest dependence level. */
    public static final int MAX_DEP = 20;

    /**
     * Withdrawal adds 20 to the clean counter once per second, so reaching this takes 1200 calls,
     * i.e. 20 minutes of off-serum time while alive.
     */
    private static final int DAY = 24000;
    private static final int OVERDOSE_TICKS = 160;        // 8s
    private static final int CURE_CONFIRM = 40;           // 2s of real power before the cure takes

    /**
     * Key of a data-driven damage type; overdoseTick looks it up in the registry at kill time and
     * falls back to another source if the lookup throws.
     */
    private static final ResourceKey<DamageType> OVERDOSE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("metromanlives", "serum_overdose"));

    /**
     * Attribute modifier ids of the Metro Man powers. Only these are counted when the serum
     * halves a player's power; every other modifier is left alone.
     */
    private static final Set<UUID> MM_MODIFIERS = Set.of(
            UUID.fromString("498be4fb-af04-42f2-8948-e6ccdc0d99e1"),
            UUID.fromString("bf607d34-517a-4d3a-9a6b-5f2e3d4c6a71"),
            UUID.fromString("498be4fb-af04-42f0-8948-e6ccdc0d99e1"),
            UUID.fromString("498be4fb-af04-42f3-8948-e6ccdc0d99e1"),
            UUID.fromString("5b2c1a90-1e34-4d3a-9a6b-1f2e3d4c5b61"),
            UUID.fromString("5b2c1a90-1e34-4d3a-9a6b-1f2e3d4c5b62"),
            UUID.fromString("5b2c1a90-1e34-4d3a-9a6b-1f2e3d4c5b63"),
            UUID.fromString("5b2c1a90-1e34-4d3a-9a6b-1f2e3d4c5b64"),
            UUID.fromString("5b2c1a90-1e34-4d3a-9a6b-1f2e3d4c5b65"),
            UUID.fromString("5b2c1a90-1e34-4d3a-9a6b-1f2e3d4c5b66"),
            UUID.fromString("7c3d2a91-2e45-4d3a-9a6b-2f2e3d4c5d61"),
            UUID.fromString("7c3d2a91-2e45-4d3a-9a6b-2f2e3d4c5d62"),
            UUID.fromString("7c3d2a91-2e45-4d3a-9a6b-2f2e3d4c5d63"),
            UUID.fromString("7c3d2a91-2e45-4d3a-9a6b-2f2e3d4c5d64"),
            UUID.fromString("7c3d2a91-2e45-4d3a-9a6b-2f2e3d4c5d65"),
            UUID.fromString("9d4e3b12-3f56-4d3a-9a6b-3f2e3d4c5e61"),
            UUID.fromString("9d4e3b12-3f56-4d3a-9a6b-3f2e3d4c5e62"),
            UUID.fromString("9d4e3b12-3f56-4d3a-9a6b-3f2e3d4c5e63"),
            UUID.fromString("9d4e3b12-3f56-4d3a-9a6b-3f2e3d4c5e64"),
            UUID.fromString("9d4e3b12-3f56-4d3a-9a6b-3f2e3d4c5e65"),
            UUID.fromString("ae5f4c23-4067-4d3a-9a6b-4f2e3d4c5f61"),
            UUID.fromString("ae5f4c23-4067-4d3a-9a6b-4f2e3d4c5f62"),
            UUID.fromString("ae5f4c23-4067-4d3a-9a6b-4f2e3d4c5f63"),
            UUID.fromString("ae5f4c23-4067-4d3a-9a6b-4f2e3d4c5f64"),
            UUID.fromString("ae5f4c23-4067-4d3a-9a6b-4f2e3d4c5f65"),
            UUID.fromString("c0f5e7a2-3b1d-4e9a-8f6c-2d7b9a1e4c53"),
            UUID.fromString("7d2e9b41-6a8c-4f3e-b5d1-0c9a2e8f7b64")
    );

    /**
     * Attributes that get the half-power counter: -50% of the live sum of the Metro Man
     * modifiers on each operation.
     */
    private static final List<String> HALVED = List.of(
            "palladium:punch_damage", "palladium:leaping", "palladium:jump_power",
            "palladium:flight_speed", "palladium:destroy_speed",
            "minecraft:generic.movement_speed", "minecraft:generic.knockback_resistance",
            "minecraft:generic.attack_knockback", "minecraft:generic.armor",
            "minecraft:generic.armor_toughness", "minecraft:generic.max_health",
            "minecraft:generic.luck",
            "forge:swim_speed", "forge:entity_reach", "forge:block_reach"
    );

    /**
     * withdrawal picks one of these at random when its nag roll hits.
     */
    private static final String[] NAGS = {
            "Your hands won't stop shaking.",
            "Just one more dose... No. You don't need it.",
            "You remember how strong you felt. You feel the opposite now.",
            "Everything aches without the serum.",
            "Your heart is racing and you haven't even moved.",
            "You catch yourself reaching for a syringe that isn't there."
    };

    // ============================================================ STATE

    private static final Map<UUID, Integer> UNLOCK_AT = new HashMap<>();
    /**
     * Serum state seen on the previous tick; tick() compares it to the current state to find the
     * tick the serum ran out. UNLOCK_AT above counts ticks since the superpower was granted.
     */
    private static final Map<UUID, Boolean> WAS_ACTIVE = new HashMap<>();
    /** Last-seen {mmp, mmr} scores for the copper bite. server-only. */
    private static final Map<UUID, int[]> COPPER = new HashMap<>();
    /** Ticks spent in the cure condition; server-only. */
    private static final Map<UUID, Integer> CURE = new HashMap<>();
    /** Last scale sent per player; server-only. */
    private static final Map<UUID, String> SCALE = new HashMap<>();
    /** No scale commands before this tick after a login or respawn. server-only. */
    private static final Map<UUID, Integer> SCALE_AT = new HashMap<>();
    /** Last-broadcast (dependence, hide, active) byte, to dedupe sync(). */
    private static final Map<UUID, Byte> SENT = new HashMap<>();

    private TitanSerum() {}

    // ============================================================ DATA

    /** Server-side source of truth, persisted on the player. */
    static final class Data {
        /**
         * uses counts every dose, overdoses included; dep is dependence capped at MAX_DEP; clean
         * counts off-serum ticks toward the next dependence drop; overdose is the remaining
         * overdose countdown in ticks.
         */
        int uses, dep, clean, overdose;
        boolean hide;

        /**
         * Missing keys read as 0 or false, so a player who never dosed yields all-zero Data.
         */
        static Data of(Player p) {
            CompoundTag t = p.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_(KEY);
            Data d = new Data();
            d.uses = t.m_128451_("Uses");
            d.dep = t.m_128451_("Dep");
            d.clean = t.m_128451_("Clean");
            d.overdose = t.m_128451_("Overdose");
            d.hide = t.m_128471_("Hide");
            return d;
        }

        /**
         * Writes a fresh compound with all five fields, replacing any older one under KEY.
         */
        void save(Player p) {
            CompoundTag root = p.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
            CompoundTag t = new CompoundTag();
            t.m_128405_("Uses", uses);
            t.m_128405_("Dep", dep);
            t.m_128405_("Clean", clean);
            t.m_128405_("Overdose", overdose);
            t.m_128379_("Hide", hide);
            root.m_128365_(KEY, t);
            // The outer compound is put back as well, because when it was absent the getter
            // returned a new compound that is not attached to the player's data.
            p.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, root);
        }
    }

    /**
     * Example: uses 0 gives 300 s = 6000 ticks; uses 10 gives 270 s = 5400 ticks; uses 100 gives
     * the 10 s floor = 200 ticks.
     */
    static int doseTicks(int uses) {
        return Math.max(MIN_SECONDS, BASE_SECONDS - STEP_SECONDS * uses) * 20;
    }

    /**
     * Remaining time is an int stored directly in the player's persistent data, outside the serum
     * compound.
     */
    static boolean active(Player p) {
        return p.getPersistentData().m_128451_(TICKS) > 0;
    }

    // ============================================================ DOSING

    /** True when the dose took. Metro Man, Megamind and the Engineer can't take it. */
    public static boolean dose(ServerPlayer p, @Nullable ServerPlayer injector) {
        // Identity decides whether the player is excluded; excluded and overdosing players get
        // false and nothing is changed.
        Identity.Who who = Identity.of(p);
        if (who == Identity.Who.METRO_MAN || who == Identity.Who.MEGAMIND
                || who == Identity.Who.ENGINEER) return false;

        Data d = Data.of(p);
        if (d.overdose > 0) return false; // already overdosing

        // Dose length is computed from the uses before this dose, so the first dose gets the full
        // 300 s.
        int dose = doseTicks(d.uses);
        int left = p.getPersistentData().m_128451_(TICKS);
        // uses rises even when this dose turns into an overdose.
        d.uses++;
        d.clean = 0; // another dose resets the clean time

        // Stacking past three doses' worth of remaining time overdoses.
        if (left > 0 && left + dose > MAX_STACK * dose) {
            // Overdose: left + dose > 3*dose means left > 2*dose. Example: dose 6000 with 12001
            // ticks left overdoses, with 12000 left it stacks. No serum time is added and
            // dependence jumps by 2, still capped at 20.
            d.dep = Math.min(MAX_DEP, d.dep + 2);
            d.overdose = OVERDOSE_TICKS;
            d.save(p);
            overdoseStart(p);
            return true;
        }

        int before = d.dep;
        d.dep = Math.min(MAX_DEP, d.dep + 1);
        d.save(p);
        // New time is added to what is left, so stacking extends rather than resets the run.
        p.getPersistentData().m_128405_(TICKS, left + dose);
        // The tag marks the player as on the serum for onHurt and checkCure.
        p.m_20049_(TAG);

        // Grant the superpower on a fresh run; its abilities are unlocked a few ticks later.
        if (left <= 0) {
            // Only when no time was left is the power granted; a stacked dose keeps the existing
            // grant. tick() then counts UNLOCK_AT up to fire the unlock command.
            run(p.f_8924_, "superpower add " + POWER + " " + p.m_20149_());
            UNLOCK_AT.put(p.m_20148_(), 2);
        }

        swellFx(p);
        sync(p, SerumNet.ANIM_SWELL);

        // Total remaining seconds for the action-bar message; 6000 ticks show as "5m 0s".
        int secs = (left + dose) / 20;
        p.m_5661_(
                Component.m_237113_("You feel... SUPER. (" + time(secs) + ")")
                        .m_130940_(ChatFormatting.GOLD), true);

        // The lessons, in the order they're earned.
        if (d.uses == 1) {
            lesson(p, "The power rushes in. It's only half of what Metro Man has, and it's only borrowed.");
        } else if (dose == MIN_SECONDS * 20 && before < d.dep) {
            lesson(p, "Ten seconds. That's all it gives you now.");
        } else if (d.uses % 10 == 0) {
            lesson(p, "Each dose lasts less than the last. Your body is getting used to it.");
        }
        if (before < 5 && d.dep >= 5) {
            lesson(p, "It doesn't feel as good as it used to. You need it more, and it gives you less.");
        } else if (before < 10 && d.dep >= 10) {
            lesson(p, "Between doses your body is wasting away.");
        } else if (before < 15 && d.dep >= 15) {
            lesson(p, "Your heart pounds every time the needle goes in. This stuff could kill you.");
        }
        // left > 0 here means a stack that did not overdose; left + dose > 2*dose, i.e. left >
        // dose, picks the stronger warning.
        if (left > 0) {
            lesson(p, "Stacking doses... "
                    + (left + dose > 2 * dose ? "your heart can't take much more of this." : "careful."));
        }
        return true;
    }

    /**
     * Example: 125 gives "2m 5s", 45 gives "45s".
     */
    private static String time(int secs) {
        return secs >= 60 ? (secs / 60) + "m " + (secs % 60) + "s" : secs + "s";
    }

    private static void lesson(ServerPlayer p, String line) {
        p.m_213846_(Component.m_237113_(line).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    /**
     * Runs the command through the server's command handler from the server's own command source,
     * passing level 4.
     */
    private static void run(MinecraftServer server, String command) {
        server.m_129892_().m_230957_(
                server.m_129893_().m_81324_().m_81325_(4), command);
    }

    /**
     * Plays two sounds at the player's position and spawns gold-coloured dust plus a second
     * particle burst around mid-body.
     */
    private static void swellFx(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS,
                1.2f, 1.4f);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_215762_, SoundSource.PLAYERS,
                1.5f, 1.2f);
        level.m_8767_(
                new DustParticleOptions(new Vector3f(1.0f, 0.8f, 0.25f), 1.5f),
                p.m_20185_(), p.m_20227_(0.5), p.m_20189_(), 60, 0.5, 0.9, 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123810_,
                p.m_20185_(), p.m_20227_(0.5), p.m_20189_(), 20, 0.4, 0.8, 0.4, 0.08);
    }

    // ============================================================ OVERDOSE

    private static void overdoseStart(ServerPlayer p) {
        p.m_5661_(Component.m_237113_("Your heart seizes!")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        lesson(p, "Too much. Way too much. Somebody get a Heartland Elixir...");
        // The countdown itself is in Data.overdose, set by dose(); this only notifies the client
        // and nearby players.
        SerumNet.sendOverdose(p, OVERDOSE_TICKS);
        // Warn players nearby.
        for (ServerPlayer other : p.m_284548_().m_6907_()) {
            // Only players in the same level and within 48 blocks are told.
            if (other != p && other.m_20270_(p) < 48.0f) {
                other.m_213846_(Component.m_237113_(p.m_36316_().getName()
                        + " is overdosing on Titan Serum! A Heartland Elixir could save them.")
                        .m_130940_(ChatFormatting.RED));
            }
        }
    }

    /**
     * Called once per tick while the overdose countdown is positive and the player is alive; each
     * call takes one tick off and saves.
     */
    private static void overdoseTick(ServerPlayer p, Data d) {
        d.overdose--;
        // Elapsed ticks: the first call brings 160 down to 159, giving t = 1; the last gives t =
        // 160.
        int t = OVERDOSE_TICKS - d.overdose; // elapsed

        // Effects last 30 to 60 ticks but are reapplied every tick, so they hold for the whole
        // overdose.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 5, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 3, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, false));
        if (t > 60) {
            // Worse after the first three seconds.
            p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false));
        }

        // The sound repeats faster as the overdose goes on.
        int every = Math.max(4, 16 - t / 12);
        // every shrinks from 16 toward 4 ticks: t = 1 gives 16, t = 60 gives 11, t >= 144 gives 4;
        // pitch rises from 1.0 to about 1.53.
        if (t % every == 0) {
            p.m_6330_(SoundEvents.f_215762_, SoundSource.PLAYERS, 1.5f, 1.0f + t / 300.0f);
        }

        // The countdown ran out with no elixir drunk, so the player is killed.
        if (d.overdose <= 0) {
            d.overdose = 0;
            d.save(p);
            DamageSource src;
            // Builds a damage source from the registered overdose type; if that lookup throws, the
            // catch below picks a fallback source.
            try {
                Holder<DamageType> holder = p.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(OVERDOSE);
                src = new DamageSource(holder);
            } catch (Exception e) {
                src = p.m_269291_().m_269425_();
            }
            // Float.MAX_VALUE as the amount makes the hit lethal. onDeath then clears any overdose
            // state and cuts the serum time.
            p.m_6469_(src, Float.MAX_VALUE);
            return;
        }
        d.save(p);
    }

    // ============================================================ TICK

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Each player is handled once per tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) return;
        // A copy of the player list is iterated, so changes to the live list during tick() cannot
        // disturb the loop.
        for (ServerPlayer p : List.copyOf(event.getServer().m_6846_().m_11314_())) tick(p);
    }

    private static void tick(ServerPlayer p) {
        UUID id = p.m_20148_();

        Integer unlock = UNLOCK_AT.get(id);
        // dose() stores 2 here, and the counter rises by one each tick. The unlock command fires
        // when it reaches 15, on the fourteenth tick after the dose, and the entry is then
        // dropped.
        if (unlock != null) {
            // Unlock the granted abilities some ticks after the superpower was added.
            if (unlock == 0 || unlock == 15) {
                run(p.f_8924_, "ability unlock " + p.m_20149_() + " " + POWER + " all");
            }
            if (unlock >= 15) UNLOCK_AT.remove(id);
            else UNLOCK_AT.put(id, unlock + 1);
        }

        Data d = Data.of(p);
        boolean active = active(p);

        // The serum just ran out.
        Boolean was = WAS_ACTIVE.put(id, active);
        // Fires only on a true-to-false change; a first tick after login has no previous value, so
        // wearing off across a logout is not announced.
        if (was != null && was && !active && d.uses > 0) {
            wornOff(p, d);
        }

        // Players who never touched the serum only get the stray counters cleared and their
        // scale settled, and nothing else runs for them.
        if (d.uses == 0 && d.dep == 0) {
            clearHalf(p);
            applyScale(p, d, active);
            return;
        }

        // The countdown pauses while the player is dead.
        if (d.overdose > 0 && p.m_6084_()) overdoseTick(p, d);

        if (active) {
            // Counters are refreshed every 10 ticks, which also tracks Metro Man modifiers that
            // appear or change mid-run.
            if (p.f_19797_ % 10 == 0) halve(p);
            copperBite(p);
            // Being on the serum keeps clean time at zero; saved only when it actually changes.
            if (d.clean != 0) { d.clean = 0; d.save(p); }
        } else {
            clearHalf(p);
            COPPER.remove(id);
            // The cure only counts while the serum is off.
            checkCure(p, d);

            // Withdrawal and clean time, once a second.
            if (d.dep > 0 && p.m_6084_() && p.f_19797_ % 20 == 0) withdrawal(p, d);
        }

        // Scale and sync run on every tick for users. The client is sent a new look only when the
        // packed byte differs from the last one sent, or when none has been sent since login or
        // respawn.
        applyScale(p, d, active);
        byte look = lookByte(d, active);
        Byte sent = SENT.get(id);
        if (sent == null || sent != look) sync(p, SerumNet.ANIM_NONE);
    }

    // ============================================================ EXPIRY

    private static void wornOff(ServerPlayer p, Data d) {
        ServerLevel level = p.m_284548_();
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS,
                1.2f, 0.8f);
        level.m_8767_(ParticleTypes.f_123762_,
                p.m_20185_(), p.m_20227_(0.6), p.m_20189_(), 30, 0.4, 0.7, 0.4, 0.02);
        // The drain message starts at dependence 3.
        if (d.dep >= 3) {
            lesson(p, "The power drains out of you, and takes a little more of you with it.");
        }
        // Sync also refreshes SENT, so the next tick will not resend the same look.
        sync(p, SerumNet.ANIM_WITHER); // wearing-off animation
    }

    // ============================================================ WITHDRAWAL

    /* Effects withdrawal can apply; a cure or the elixir clears them. */
    private static final MobEffect[] SYMPTOMS = {
            MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19612_,
            MobEffects.f_19599_, MobEffects.f_19604_ };

    /** Called once a second (20 ticks). Effects last longer than that so they don't flicker. */
    private static void withdrawal(ServerPlayer p, Data d) {
        // Thresholds: dependence 4 adds the second effect, 7 the third, 10 the fourth, 12 and 14
        // raise amplifiers; from 12 a 1-in-120 roll adds a 160-tick effect.
        int dep = d.dep;

        // More and stronger symptoms as dependence grows.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 50, dep >= 12 ? 1 : 0, true, false, true));
        // Effects last 50 ticks and are renewed every 20, so they never lapse between calls.
        if (dep >= 4)  p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, dep >= 14 ? 1 : 0, true, false, true));
        if (dep >= 7)  p.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 50, 0, true, false, true));
        if (dep >= 10) p.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 50, 0, true, false, true));
        if (dep >= 12 && p.m_217043_().m_188503_(120) == 0) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 160, 0, true, false, true));
        }

        // Nag chance per second is 1 in max(30, 240 - 10*dep): dep 5 gives 1 in 190, dep 20 gives
        // 1 in 40.
        if (p.m_217043_().m_188503_(Math.max(30, 240 - dep * 10)) == 0) {
            p.m_5661_(
                    Component.m_237113_(NAGS[p.m_217043_().m_188503_(NAGS.length)])
                            .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }

        // Clean time accrues only here, so it only grows while off the serum and alive; dose() and
        // active ticks reset it to zero.
        d.clean += 20;
        // Each full DAY of clean time takes one level off. dep is at least 1 here because
        // withdrawal runs only when dep > 0, so it never goes negative.
        if (d.clean >= DAY) {
            d.clean = 0;
            d.dep--;
            if (d.dep == 0) lesson(p, "You're clean. Your body is your own again.");
            else lesson(p, "A whole day without the serum. The shaking eases, just a little.");
        }
        d.save(p);
    }

    // ============================================================ THE CURE

    /** Holding Metro Man's own power (tagged mm, not on the serum) for two seconds clears all
     *  serum data for good. */
    private static void checkCure(ServerPlayer p, Data d) {
        // Requires the mm tag and no serum tag on the same tick; any tick that fails the test
        // resets the count.
        if (!(p.m_19880_().contains("mm") && !p.m_19880_().contains(TAG))) {
            CURE.remove(p.m_20148_());
            return;
        }
        // Counts consecutive qualifying ticks; the cure takes on the 40th.
        int n = CURE.merge(p.m_20148_(), 1, Integer::sum);
        if (n < CURE_CONFIRM) return;
        CURE.remove(p.m_20148_());

        // Saving a new Data writes every counter as zero or false, hide included, so tick() then
        // treats the player as one who never used the serum.
        Data clean = new Data();
        clean.save(p);
        for (MobEffect e : SYMPTOMS) p.m_21195_(e);
        p.m_213846_(Component.m_237113_(
                "Metro Man's real power floods through you. The craving is gone, for good.")
                .m_130940_(ChatFormatting.GOLD));
        sync(p, SerumNet.ANIM_SWELL);
    }

    // ============================================================ HALF POWER

    // Deterministic ids, so a counter can always be found and removed again.
    private static UUID counterId(String attr, int op) {
        // Name-based UUIDs are version 3, while every id in MM_MODIFIERS is version 4, so a
        // counter is never summed as a Metro Man modifier.
        return UUID.nameUUIDFromBytes(("mml_serum_half:" + attr + ":" + op).getBytes(StandardCharsets.UTF_8));
    }

    /** Cached attribute lookups. */
    private static final Map<String, Attribute> ATTRS = new HashMap<>();

    @Nullable
    private static Attribute attribute(String id) {
        // A null lookup is not stored by computeIfAbsent, so a missing attribute is looked up
        // again on each call; callers skip it when null.
        return ATTRS.computeIfAbsent(id, k -> ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(k)));
    }

    /**
     * Counters -50% of the Metro Man modifiers on every halved attribute, per operation. A
     * counter is only replaced when its wanted amount changes.
     */
    private static void halve(ServerPlayer p) {
        // Attributes the player does not have are skipped.
        for (String name : HALVED) {
            Attribute attr = attribute(name);
            AttributeInstance inst = attr == null ? null : p.m_21051_(attr);
            if (inst == null) continue;

            // Sum the Metro Man modifiers per operation.
            double[] sum = new double[3];
            for (AttributeModifier m : inst.m_22122_()) {
                // The operation index 0, 1 or 2 selects the slot, so additive and multiplicative
                // modifiers are countered separately.
                if (MM_MODIFIERS.contains(m.m_22209_())) sum[m.m_22217_().m_22235_()] += m.m_22218_();
            }
            for (int op = 0; op < 3; op++) {
                UUID cid = counterId(name, op);
                // Example: Metro Man additive modifiers of 8 and 4 on one attribute sum to 12, so
                // the counter is -6.
                double want = -0.5 * sum[op];
                AttributeModifier cur = inst.m_22111_(cid);
                // A counter already within 1e-6 of the wanted amount is left as it is, so a steady
                // state does no work every 10 ticks.
                if (cur != null && Math.abs(cur.m_22218_() - want) < 1.0E-6) continue;
                // Modifier amounts are fixed once created, so a changed amount means removing the
                // old counter and adding a new one under the same id.
                if (cur != null) inst.m_22120_(cid);
                // No counter is kept when there is nothing to counter.
                if (want != 0.0) {
                    inst.m_22118_(new AttributeModifier(
                            cid, "Titan Serum: half power", want, AttributeModifier.Operation.m_22236_(op)));
                }
            }
        }
        // Health is clamped, since a halved max health can leave current health above the new
        // maximum.
        if (p.m_21223_() > p.m_21233_()) p.m_21153_(p.m_21233_());
    }

    /** Removes all half-power counters, once a second. */
    private static void clearHalf(ServerPlayer p) {
        // Runs only on ticks divisible by 20, so counters may persist for up to a second after the
        // serum ends.
        if (p.f_19797_ % 20 != 0) return;
        for (String name : HALVED) {
            Attribute attr = attribute(name);
            AttributeInstance inst = attr == null ? null : p.m_21051_(attr);
            if (inst == null) continue;
            for (int op = 0; op < 3; op++) {
                UUID cid = counterId(name, op);
                if (inst.m_22111_(cid) != null) inst.m_22120_(cid);
            }
        }
    }

    // ============================================================ OUTGOING

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        var src = event.getSource();
        // Only damage caused by a player and delivered directly by that player counts, so
        // projectiles and other indirect hits are excluded; one damage type is also skipped.
        if (!(src.m_7639_() instanceof ServerPlayer p)) return;
        // The serum tag gates this; a player with the tag has damage halved whether or not serum
        // time remains.
        if (!p.m_19880_().contains(TAG) || src.m_7640_() != p || src.m_276093_(DamageTypes.f_268464_)) return;

        ResourceLocation type = src.m_269150_().m_203543_()
                .map(ResourceKey::m_135782_).orElse(null);
        // This mod's own damage types are left alone; everything else a serum user deals directly is halved.
        if (type != null && type.m_135827_().equals("metromanlives")) return;
        // Example: a 10-point hit lands as 5.
        event.setAmount(event.getAmount() * 0.5f);
    }

    // While the serum is active, gains in the mmp and mmr scores get a 10% bonus (at least 1);
    // mmr is capped at 10000.

    private static void copperBite(ServerPlayer p) {
        Scoreboard sb = p.m_36329_();
        // Integer.MIN_VALUE marks a score not seen yet, so the first reading only sets a baseline
        // and earns no bonus.
        int[] prev = COPPER.computeIfAbsent(p.m_20148_(),
                k -> new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE});
        String[] names = {"mmp", "mmr"};
        for (int i = 0; i < 2; i++) {
            Objective o = sb.m_83477_(names[i]);
            if (o == null) continue;
            Score s = sb.m_83471_(p.m_6302_(), o);
            int v = s.m_83400_();
            // Only increases get a bonus; drops just move the baseline.
            if (prev[i] != Integer.MIN_VALUE && v > prev[i]) {
                // Example: 100 to 150 is a gain of 50, bonus 5, giving 155; a gain of 3 rounds to
                // 0 and is raised to 1.
                int extra = Math.max(1, Math.round((v - prev[i]) * 0.10f)); // 10% bonus
                // Index 1 is mmr, capped at 10000; mmp is uncapped.
                v = (i == 1) ? Math.min(10000, v + extra) : v + extra;
                s.m_83402_(v);
            }
            // The boosted value becomes the baseline, so the bonus is not counted as a further
            // gain next tick.
            prev[i] = v;
        }
    }

    // ============================================================ THE BY-PRODUCT

    private static void applyScale(ServerPlayer p, Data d, boolean active) {
        UUID id = p.m_20148_();
        Integer at = SCALE_AT.get(id);
        if (at != null) {
            // Scale commands wait until 40 ticks after login or respawn; reset() sets that tick.
            if (p.f_19797_ < at) return; // too soon after login or respawn
            SCALE_AT.remove(id);
            // Clearing the cached value forces the current scale to be sent once the wait is over.
            SCALE.remove(id); // re-send the real value
        }

        // Off the serum, the body shrinks with dependence unless the look is hidden.
        float k = (active || d.hide) ? 0.0f : (float) d.dep / MAX_DEP;
        // k runs from 0 to 1 with dependence: dep 10 gives k 0.5, width 0.825 and height 0.940;
        // dep 20 gives 0.650 and 0.880. The fixed format makes the string comparison a reliable
        // dedupe.
        String want = String.format(Locale.ROOT, "%.3f %.3f", 1.0f - 0.35f * k, 1.0f - 0.12f * k);
        // Same value as last sent means no commands.
        if (want.equals(SCALE.get(id))) return;

        // A player with no cached scale is assumed full size, so a first value of 1.000 1.000 is
        // only cached.
        boolean first = !SCALE.containsKey(id);
        SCALE.put(id, want);
        // A player not yet scaled is already full size.
        if (first && k == 0.0f) return;

        String uuid = p.m_20149_();
        String[] wh = want.split(" ");
        // Pehkui: a 40-tick transition, then width and height.
        run(p.f_8924_, "scale delay set pehkui:width 40 " + uuid);
        run(p.f_8924_, "scale delay set pehkui:height 40 " + uuid);
        // The delay commands come first so the new width and height ease in over 40 ticks.
        run(p.f_8924_, "scale set pehkui:width " + wh[0] + " " + uuid);
        run(p.f_8924_, "scale set pehkui:height " + wh[1] + " " + uuid);
    }

    // ============================================================ SYNC

    private static byte lookByte(Data d, boolean active) {
        // dep fits 5 bits since it is capped at 20; example: dep 7, hidden and active packs to 7 |
        // 32 | 64 = 103.
        return (byte) ((d.dep & 31) | (d.hide ? 32 : 0) | (active ? 64 : 0));
    }

    static void sync(ServerPlayer p, byte anim) {
        Data d = Data.of(p);
        boolean active = active(p);
        // Recording the byte here keeps tick() from resending the same look; dose, wear-off, cure
        // and toggle call sync directly to send an animation.
        SENT.put(p.m_20148_(), lookByte(d, active));
        SerumNet.sendLook(p, d.dep, d.hide, active, d.uses > 0, anim);
    }

    /** Toggles hiding the withered look. */
    static void toggleLook(ServerPlayer p) {
        Data d = Data.of(p);
        // Players who never dosed cannot toggle, so hide stays false for them.
        if (d.uses == 0) {
            p.m_5661_(Component.m_237113_("You've never taken Titan Serum.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        d.hide = !d.hide;
        d.save(p);
        p.m_5661_(Component.m_237113_(d.hide ? "Withered look hidden" : "Withered look shown")
                .m_130940_(ChatFormatting.GRAY), true);
        sync(p, SerumNet.ANIM_NONE);
    }

    // ============================================================ LIFECYCLE

    /** Heartland Elixir (a potion tagged mm_cure): ends an overdose, or else takes two levels of
     *  dependence off. */
    @SubscribeEvent
    public static void onDrink(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ItemStack s = event.getItem();
        // Needs the specific item checked here with an mm_cure boolean in its tag; any other item
        // is ignored.
        if (!s.m_150930_(Items.f_42589_) || s.m_41783_() == null || !s.m_41783_().m_128471_("mm_cure")) return;

        Data d = Data.of(p);
        // An overdose is ended first and the method returns, so the same drink does not also lower
        // dependence.
        if (d.overdose > 0) {
            d.overdose = 0;
            d.save(p);
            p.m_21195_(MobEffects.f_216964_);
            p.m_21195_(MobEffects.f_19604_);
            SerumNet.sendOverdose(p, 0);
            p.m_213846_(Component.m_237113_("The elixir steadies your heart. That was too close.")
                    .m_130940_(ChatFormatting.GREEN));
            return;
        }
        // Nothing happens when there is neither an overdose nor dependence.
        if (d.dep > 0) {
            // Example: dep 3 becomes 1, dep 1 becomes 0, never below zero.
            d.dep = Math.max(0, d.dep - 2);
            d.save(p);
            for (MobEffect e : SYMPTOMS) p.m_21195_(e);
            p.m_213846_(Component.m_237113_(d.dep == 0
                    ? "The elixir washes the last of the craving away. You're clean."
                    : "The elixir eases the shakes. You feel a little more like yourself.")
                    .m_130940_(ChatFormatting.GREEN));
            sync(p, SerumNet.ANIM_NONE);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Drops cached scale, sync and score state, and starts the 40-tick scale wait.
        reset(p);
        // Sends the joining player what SerumNet has recorded for players already online.
        SerumNet.sendAllTo(p);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) reset(p);
    }

    private static void reset(ServerPlayer p) {
        UUID id = p.m_20148_();
        SCALE.remove(id);
        // Matches the 40-tick scale transition; applyScale holds off until this tick.
        SCALE_AT.put(id, p.f_19797_ + 40);
        // Removing the last-sent byte makes the next tick resend the look.
        SENT.remove(id);
        // Dropping the baseline means score changes made while away or dead earn no bonus.
        COPPER.remove(id);
    }

    /** Death ends an overdose; the serum is cut down to its last tick. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;

        Data d = Data.of(p);
        // Only an overdose death changes data; dependence and uses survive death.
        if (d.overdose > 0) {
            d.overdose = 0;
            d.save(p);
            // Remaining serum time over one tick is cut to exactly 1; zero stays zero.
            if (p.getPersistentData().m_128451_(TICKS) > 1) p.getPersistentData().m_128405_(TICKS, 1);
        }
        // The overdose-end message goes out on every player death, overdosing or not.
        SerumNet.sendOverdose(p, 0);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Every per-player map is emptied here except the shared attribute cache, which holds no
        // player state.
        UUID id = event.getEntity().m_20148_();
        UNLOCK_AT.remove(id);
        WAS_ACTIVE.remove(id);
        COPPER.remove(id);
        CURE.remove(id);
        SCALE.remove(id);
        SCALE_AT.remove(id);
        SENT.remove(id);
        SerumNet.forget(id);
    }
}
