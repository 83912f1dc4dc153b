/*
 * Server-side handling of the Engineer powers for players carrying the "eng" tag. Each end-of-tick
 * pass runs the dampen and scramble countdowns, consumes key-press tags and sends each one to its
 * power, then advances the held cannon charge and smother hold, the armor on/off effects, the
 * thrusters and the idle effects. Per-player state lives in static maps keyed by UUID, and
 * cooldowns are stored as game-time deadlines that ready, locked and lock share. The event
 * handlers add saw damage and the Engineer's reactions to heat and electricity, block mounting of
 * hacked mechs, award on machine kills, and clear state on logout.
 */
package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.chronicle.Reputation;
import com.dravoro.metromanlives.darts.CopperDartEntity;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.metro.MmPower;
import com.dravoro.metromanlives.nano.ModNano;
import com.dravoro.metromanlives.satellite.SatelliteEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** Engineer powers: blade, arm cannon, cable grapple, sphere,
 *  healing pulse, puppeteering, copper dart, smother and resizing.
 *  Key presses arrive as player tags; the cannon charges while held. */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class EngineerPowers {
    private EngineerPowers() {}

    // Key-press tags, consumed each tick
    private static final String[] KEYS = {
            "eng_key_blade", "eng_key_cable", "eng_key_sphere", "eng_key_heal",
            "eng_key_puppet", "eng_key_dart", "eng_key_shrink", "eng_key_grow"};

    /**
     * Persistent-data key holding the remaining dampen ticks. The "eng_dampened" tag mirrors it
     * and is kept in step by countDown.
     */
    private static final String DAMPEN = "EngDampenTicks";
    private static final String SCRAMBLE = "EngScrambleTicks";

    static void dampen(ServerPlayer p, int ticks) {
        // Math.max means a shorter dampen can't cut a longer one short. For example, calling this
        // with 40 while 100 ticks remain leaves 100.
        p.getPersistentData().m_128405_(DAMPEN, Math.max(ticks, p.getPersistentData().m_128451_(DAMPEN)));
        p.m_20049_("eng_dampened");
    }

    static void scramble(ServerPlayer p, int ticks) {
        p.getPersistentData().m_128405_(SCRAMBLE, Math.max(ticks, p.getPersistentData().m_128451_(SCRAMBLE)));
        p.m_20049_("eng_scrambled");
        // The tick count is passed negated. Only the call is shown here.
        EngNet.sendReject(p, -ticks);
    }

    /**
     * Counts a persistent timer down by one per call and keeps its tag in step. Starting from 3,
     * the next calls store 2 and then 1, and the third call removes both key and tag.
     */
    private static void countDown(ServerPlayer p, String key, String tag) {
        int t = p.getPersistentData().m_128451_(key);
        if (t > 0) {
            if (--t == 0) {
                p.getPersistentData().m_128473_(key);
                p.m_20137_(tag);
            } else {
                p.getPersistentData().m_128405_(key, t);
                // The tag is added again if something else removed it while ticks remain.
                if (!p.m_19880_().contains(tag)) p.m_20049_(tag);
            }
        } else if (p.m_19880_().contains(tag)) {
            // A tag left with no count behind it is removed, so the tag can't outlive its timer.
            p.m_20137_(tag);
        }
    }


    /**
     * Ticks the cannon has been held, from 0 up to CANNON_MAX. It is cleared on release or when
     * the player stops being an Engineer.
     */
    private static final Map<UUID, Integer> CHARGE = new HashMap<>();
    /**
     * The value is the level's numeric entity id, looked up again each tick. The key is the
     * smothering player.
     */
    private static final Map<UUID, Integer> SMOTHER = new HashMap<>(); // victim id
    /**
     * Damage pulses dealt to the current smother target. They drive the damage ramp in smother.
     */
    private static final Map<UUID, Integer> SMOTHER_SECONDS = new HashMap<>();
    /**
     * Per player: ability name mapped to the game time at which it may be used again.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWN = new HashMap<>();
    /**
     * Game time until which blades may not be thrown. Only heat damage sets it.
     */
    private static final Map<UUID, Long> BLADES_OUT = new HashMap<>();
    /**
     * Armor state seen on the previous tick, so that only changes play effects.
     */
    private static final Map<UUID, Boolean> ARMOR_WAS = new HashMap<>();

    /**
     * A missing entry reads as false, so a player's first blade comes from the right hand.
     */
    private static final Map<UUID, Boolean> HAND = new HashMap<>(); // next blade hand: true = right
    /**
     * At most one tracked sphere per player. A second press bursts it rather than making another.
     */
    private static final Map<UUID, NaniteSphereEntity> SPHERES = new HashMap<>();

    /** Mechs whose ejected pilot may not remount until the given game time. */
    private static final Map<UUID, Long> HACK_LOCK = new HashMap<>();
    /**
     * Game time of the last message sent to each player, used to throttle say.
     */
    private static final Map<UUID, Long> MSG = new HashMap<>();

    /**
     * Full charge in ticks, which is two seconds at 20 ticks per second.
     */
    private static final int CANNON_MAX = 40;
    /**
     * Arrays like this are indexed by tier. Callers clamp tier to at least 1, so index 0 is not
     * read by the shown code.
     */
    private static final float[] CANNON_DAMAGE = {0, 8, 14, 22};

    /**
     * Strength passed to CannonWave.fire for a full-charge shot, by cannon tier.
     */
    private static final float[] CANNON_WAVE = {0, 12, 15, 18};
    /**
     * Flat damage added by Saw Arms, indexed by tier 1 or 2.
     */
    private static final float[] SAW_BONUS = {0, 5, 9};
    /**
     * Cable reach in blocks by tier: 16, 24 or 32.
     */
    private static final double[] CABLE_RANGE = {0, 16, 24, 32};

    // ---- ticking ----

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, after the player's own update, and only on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        if (!p.m_19880_().contains("eng")) {
            // Armor, cannon charge, thrusters and smother are dropped the instant
            // the player is no longer an Engineer.
            if ((CHARGE.remove(p.m_20148_()) != null | SMOTHER.remove(p.m_20148_()) != null))
                SMOTHER_SECONDS.remove(p.m_20148_());
            ARMOR_WAS.remove(p.m_20148_());
            Thrusters.clear(p);
            // discard pending key presses
            for (String k : KEYS) p.m_20137_(k);
            // A non-Engineer gets none of the countdowns or effects below.
            return;
        }
        // Countdowns run before works is read, so an expiring timer is already cleared by the time
        // works is evaluated.
        countDown(p, DAMPEN, "eng_dampened");
        countDown(p, SCRAMBLE, "eng_scrambled");
        ServerLevel level = p.m_284548_();
        // Computed once so every key, the cannon, smother and the thrusters agree within this
        // tick.
        boolean works = EngPower.works(p);

        for (String k : KEYS) {
            // The tag is removed whether or not powers work, so presses made while offline are not
            // queued up for later.
            if (p.m_19880_().contains(k)) {
                p.m_20137_(k);
                if (works) key(p, k);
                else say(p, "engineer.metromanlives.offline", ChatFormatting.GRAY);
            }
        }

        // Passing false, whether from a disabled or non-working power, counts as a release, which
        // can fire a stored charge.
        cannon(p, works && EngPower.enabled(p, EngPower.CANNON));
        // A heat hit sets smother_broken and so forces a release for 40 ticks.
        smother(p, works && EngPower.enabled(p, EngPower.SMOTHER) && !locked(p, "smother_broken"));

        // Armor Form: metal-on / metal-off transition with nanites bolting on
        // or blowing away.
        boolean armor = EngPower.enabled(p, EngPower.ARMOR);
        // put returns the previous state. It is null on the first tick, so logging in with armor
        // on plays no transition.
        Boolean was = ARMOR_WAS.put(p.m_20148_(), armor);
        if (was != null && was != armor) {
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    armor ? SoundEvents.f_11679_ : SoundEvents.f_11672_,
                    SoundSource.PLAYERS, 1.0F, armor ? 0.7F : 1.4F);
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.NANITE_HISS.get(),
                    SoundSource.PLAYERS, 0.5F, armor ? 0.8F : 1.3F);
            level.m_8767_(ModNano.NANITE.get(), p.m_20185_(),
                    p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(), 50,
                    p.m_20205_() * 0.5, p.m_20206_() * 0.45, p.m_20205_() * 0.5, 0.03);
            // The award is given on each switch to armor, not only the first.
            if (armor) Chronicle.award(p, "engineer/full_metal");
        }
        Thrusters.tick(p, level, works);

        // Scramble sparks
        if (p.m_19880_().contains("eng_scrambled") && p.f_19797_ % 4 == 0)
            level.m_8767_(ParticleTypes.f_175830_, p.m_20185_(),
                    p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(), 4,
                    p.m_20205_() * 0.5, p.m_20206_() * 0.4, p.m_20205_() * 0.5, 0.1);
        // Saw Arms hum – a quiet purr every half second while enabled
        if (EngPower.enabled(p, EngPower.SAWS) && works && p.f_19797_ % 10 == 0)
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11998_,
                    SoundSource.PLAYERS, 0.15F, 1.8F);
    }

    /**
     * Sends one consumed key to its power. Cooldown names here share the COOLDOWN map with lock
     * and locked.
     */
    private static void key(ServerPlayer p, String k) {
        switch (k) {
            case "eng_key_blade" -> blade(p);
            // A press during the 15-tick cooldown does nothing and shows no message.
            case "eng_key_cable" -> { if (ready(p, "cable", 15)) cable(p); }
            case "eng_key_sphere" -> sphere(p);
            case "eng_key_heal" -> {
                if (ready(p, "heal", 200)) heal(p);
                else say(p, "engineer.metromanlives.recharging", ChatFormatting.GRAY);
            }
            case "eng_key_puppet" -> {
                // Looked up before the mode check, so both puppet modes need a target within 12
                // blocks.
                LivingEntity t = lookTarget(p, 12);
                if (t == null) say(p, "engineer.metromanlives.no_target", ChatFormatting.GRAY);
                else if (EngPower.enabled(p, "Total Control Mode")) TotalControl.start(p, t);
                else if (ready(p, "puppet", 30)) {
                    stream(p, t, 24);
                    Puppets.take(p, t);
                }
            }
            case "eng_key_dart" -> {
                if (ready(p, "dart", 100)) dart(p);
                else say(p, "engineer.metromanlives.recharging", ChatFormatting.GRAY);
            }
            // Shrink and grow steps are passed straight to Resize with no cooldown here.
            case "eng_key_shrink" -> Resize.step(p, -1);
            case "eng_key_grow" -> Resize.step(p, +1);
            default -> {}
        }
    }

    // ---- cooldowns & messaging ----

    private static boolean ready(ServerPlayer p, String name, int ticks) {
        // The per-player map is created on first use.
        Map<String, Long> m = COOLDOWN.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
        // Deadlines use the level's game time, so they count in ticks.
        long now = p.m_9236_().m_46467_();
        Long until = m.get(name);
        if (until != null && now < until) return false;
        // A true result also spends the cooldown at once. For example, heal at game time 1000
        // blocks further heals until 1200.
        m.put(name, now + ticks);
        return true;
    }

    /**
     * Read-only check against a deadline set by lock. Unlike ready, it does not start anything.
     */
    private static boolean locked(ServerPlayer p, String name) {
        // Map.of() stands in for a player with no entries yet, so nothing is added on a read.
        Long until = COOLDOWN.getOrDefault(p.m_20148_(), Map.of()).get(name);
        return until != null && p.m_9236_().m_46467_() < until;
    }

    /**
     * Sets or overwrites the deadline whatever its current value.
     */
    private static void lock(ServerPlayer p, String name, int ticks) {
        COOLDOWN.computeIfAbsent(p.m_20148_(), k -> new HashMap<>())
                .put(name, p.m_9236_().m_46467_() + ticks);
    }

    /**
     * Throttles messages per player rather than per key. A second message within 20 ticks of the
     * last shown one is dropped, not delayed.
     */
    private static void say(ServerPlayer p, String key, ChatFormatting color, Object... args) {
        long now = p.m_9236_().m_46467_();
        Long last = MSG.get(p.m_20148_());
        // The strict > means at least 21 ticks must pass between messages.
        if (last == null || now - last > 20) {
            MSG.put(p.m_20148_(), now);
            p.m_5661_(Component.m_237110_(key, args).m_130940_(color), true);
        }
    }

    // ---- geometry helpers ----

    /** The engineer's hand position scaled to the wearer's size. */
    static Vec3 hand(Player p, boolean right) {
        // The divisions by 0.6 and 1.8, the default player width and height, make every offset
        // scale with the player's current size.
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking nearly straight up or down leaves almost no horizontal direction, so +Z is used
        // instead of normalizing a near-zero vector.
        flat = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        // (-z, 0, x) is the horizontal perpendicular of the look. At default width 0.6 the hand
        // sits 0.38 to that side.
        Vec3 side = new Vec3(-flat.f_82481_, 0, flat.f_82479_)
                .m_82490_((right ? 0.38 : -0.38) * p.m_20205_() / 0.6);
        // Starting at the eyes, the point moves half a width forward and 0.4 of the height down,
        // which is 0.4 blocks down at default height.
        return p.m_146892_().m_82549_(look.m_82490_(0.5 * p.m_20205_() / 0.6)).m_82549_(side)
                .m_82520_(0, -0.4 * p.m_20206_() / 1.8, 0);
    }

    /** The living entity the player looks at within range, stopped by blocks: the focus of every aimed power. */
    @Nullable
    static LivingEntity lookTarget(ServerPlayer p, double range) {
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
        BlockHitResult bh = p.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Cutting the ray at the first solid block stops targets from being found through walls.
        if (bh.m_6662_() != HitResult.Type.MISS) end = bh.m_82450_();
        // The search box spans the whole ray and is grown by 1 so entities near the line are
        // tested.
        AABB box = p.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0);
        EntityHitResult eh = ProjectileUtil.m_150175_(p.m_9236_(), p, eye, end, box,
                e -> e instanceof LivingEntity && e.m_6084_() && e.m_6087_() && !e.m_5833_(), 0.3F);
        return eh != null ? (LivingEntity) eh.m_82443_() : null;
    }

    // ---- particles ----

    /** Colored dust for the weapon beams / cables. */
    private static DustParticleOptions dust(float[] rgb, float size) {
        // Components are used as given, so callers pass values in the 0 to 1 range that dust
        // colour expects.
        return new DustParticleOptions(
                new Vector3f(rgb[0], rgb[1], rgb[2]), size);
    }

    /** Particles drifting hand -> point, purely cosmetic. */
    static void stream(ServerPlayer p, Entity to, int count) {
        // Aims at 60% of the target's height, around the chest.
        stream(p, to.m_20182_().m_82520_(0, to.m_20206_() * 0.6, 0), count);
    }

    static void stream(ServerPlayer p, Vec3 to, int count) {
        ServerLevel level = p.m_284548_();
        Vec3 from = hand(p, true);
        Vec3 d = to.m_82546_(from);
        for (int i = 0; i < count; i++) {
            // Each particle starts somewhere in the first 30% of the way from the right hand.
            double t = p.m_217043_().m_188500_() * 0.3;
            Vec3 s = from.m_82549_(d.m_82490_(t));
            Vec3 v = to.m_82546_(s);
            // With a count of 0 the three offsets act as the particle's velocity. Each particle
            // moves along the remaining vector to the target, scaled by 1.0.
            level.m_8767_(ModNano.NANITE.get(), s.f_82479_, s.f_82480_, s.f_82481_, 0,
                    v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
        }
    }

    /**
     * Spawns one particle every step blocks from a toward b. A 5-block line at step 0.3 gives 17
     * particles, and when a equals b the loop does not run, so t / len is never evaluated.
     */
    private static void line(ServerLevel level, Vec3 a, Vec3 b, ParticleOptions particle, double step) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        for (double t = 0; t < len; t += step) {
            Vec3 at = a.m_82549_(d.m_82490_(t / len));
            level.m_8767_(particle, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.02, 0.02, 0.02, 0);
        }
    }

    // ---- blade: throw a nanite blade, alternating hands ----

    private static void blade(ServerPlayer p) {
        // This heat lockout is checked before ready, so a blocked press does not spend the 10-tick
        // blade cooldown.
        Long out = BLADES_OUT.get(p.m_20148_());
        if (out != null && p.m_9236_().m_46467_() < out) {
            say(p, "engineer.metromanlives.blades_out", ChatFormatting.GOLD);
            return;
        }
        if (!ready(p, "blade", 10)) return;
        int tier = Math.max(1, EngPower.tier(p, "Blade Hands", 3));
        // Flips the stored hand so that throws alternate right, left, right.
        boolean right = !HAND.getOrDefault(p.m_20148_(), false);
        HAND.put(p.m_20148_(), right);
        NaniteBladeEntity blade = new NaniteBladeEntity(p.m_9236_(), p, tier,
                hand(p, right), p.m_20154_());
        p.m_9236_().m_7967_(blade);
        // Swings the arm on the side the blade left from.
        p.m_21011_(right ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12520_,
                SoundSource.PLAYERS, 1.0F, 1.7F);
    }

    // ---- arm cannon: hold to charge, release to fire the shot ----

    private static void cannon(ServerPlayer p, boolean held) {
        // Called every tick. While held the charge grows by one, and on the first tick without
        // hold a large enough charge fires.
        UUID id = p.m_20148_();
        int c = CHARGE.getOrDefault(id, 0);
        ServerLevel level = p.m_284548_();
        if (held) {
            // For 20 ticks after a shot, holding adds no charge.
            if (locked(p, "cannon")) return;
            c = Math.min(CANNON_MAX, c + 1);
            CHARGE.put(id, c);
            float f = c / (float) CANNON_MAX;
            // Charge build-up at the palm: concentrating dust in the wearer's crack color
            Vec3 at = muzzle(p).m_82549_(p.m_20154_().m_82490_(0.4));
            // The dust spread shrinks as charge builds, from 0.28 at no charge to 0.03 at full, so
            // the dust draws into the palm.
            if (c % 2 == 0)
                level.m_8767_(dust(Engineering.crackRgb(p), 0.6F + f), at.f_82479_, at.f_82480_, at.f_82481_, 2,
                        0.25 * (1 - f) + 0.03, 0.25 * (1 - f) + 0.03, 0.25 * (1 - f) + 0.03, 0);
            if (c % 8 == 0)
                level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        SoundEvents.f_11737_, SoundSource.PLAYERS, 0.8F, 0.7F + f * 1.2F);
            return;
        }
        // Runs on the release tick only. The next tick finds no stored charge and returns here.
        if (c <= 0) return;
        CHARGE.remove(id);
        // A release before 8 ticks (40 / 5) throws the charge away without firing or locking.
        if (c >= CANNON_MAX / 5) {
            fireCannon(p, c / (float) CANNON_MAX, Math.max(1, EngPower.tier(p, EngPower.CANNON, 3)));
            lock(p, "cannon", 20);
        }
    }

    /**
     * Hitscan shot along the look ray, up to 48 blocks and stopped by blocks. The beam is drawn
     * from the muzzle, but the hit test starts at the eyes.
     */
    private static void fireCannon(ServerPlayer p, float charge, int tier) {
        ServerLevel level = p.m_284548_();
        Vec3 from = muzzle(p).m_82549_(p.m_20154_().m_82490_(0.5));
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(48));
        BlockHitResult bh = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (bh.m_6662_() != HitResult.Type.MISS) end = bh.m_82450_();
        AABB box = p.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0);
        EntityHitResult eh = ProjectileUtil.m_150175_(level, p, eye, end, box,
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_(), 0.5F);
        // Hitting an entity shortens the beam so the effects end at the hit point.
        if (eh != null) end = eh.m_82450_();

        // The bolt: a colored dust core with a crackling end + impact puffs
        float[] rgb = Engineering.crackRgb(p);
        line(level, from, end, dust(rgb, 1.2F + charge), 0.3);
        line(level, from, end, ParticleTypes.f_123810_, 1.6);
        level.m_8767_(ParticleTypes.f_123813_, end.f_82479_, end.f_82480_, end.f_82481_,
                1 + (int) (charge * 2), 0.2, 0.2, 0.2, 0);
        level.m_8767_(ModNano.NANITE.get(), end.f_82479_, end.f_82480_, end.f_82481_,
                30, 0.4, 0.4, 0.4, 0.2);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_215771_,
                SoundSource.PLAYERS, 0.4F + 0.5F * charge, 1.7F);
        level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.3F + 0.4F * charge, 1.5F);

        if (eh != null && eh.m_82443_() instanceof LivingEntity t) {
            // Charge is floored at 0.3. At tier 2, a minimum 8-tick shot (charge 0.2) deals 14 ×
            // 0.3 = 4.2 and a 20-tick shot deals 7.
            float dmg = CANNON_DAMAGE[tier] * Math.max(0.3F, charge);
            t.m_6469_(p.m_269291_().m_269285_(p), dmg);
            // Knockback grows from 0.6 to 1.8 with charge. Passing the negated look pushes the
            // target along the shot's direction, away from the shooter.
            t.m_147240_(0.6 + 1.2 * charge, -look.f_82479_, -look.f_82481_);
            // The slow lasts from 30 ticks up to 70 at full charge, with amplifier 3.
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30 + (int) (40 * charge), 3));
            // Players tagged "mm" are slowed much harder for a moment
            if (t instanceof Player tp && tp.m_19880_().contains("mm"))
                t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 9));
        }
        // Full charge also fires a wave from the muzzle
        if (charge >= 1.0f) {
            // Only exactly full charge, 40 of 40 ticks, reaches this branch.
            CannonWave.fire(p, from, look, CANNON_WAVE[tier]);
            level.m_8767_(ParticleTypes.f_123747_, from.f_82479_, from.f_82480_, from.f_82481_,
                    1, 0, 0, 0, 0);
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_12090_, SoundSource.PLAYERS, 0.9F, 1.7F);
        }
    }





    /**
     * The midpoint between both hands, moved forward 0.35 blocks at default width.
     */
    static Vec3 muzzle(Player p) {
        return hand(p, true).m_82549_(hand(p, false)).m_82490_(0.5)
                .m_82549_(p.m_20154_().m_82490_(0.35 * p.m_20205_() / 0.6));
    }


    // ---- cable grapple: hook an entity or a block ----

    private static void cable(ServerPlayer p) {
        // A single pull of the cable. An entity hit takes precedence over the block behind it, and
        // a miss on both spends the 15-tick cooldown with only the sound.
        ServerLevel level = p.m_284548_();
        int tier = Math.max(1, EngPower.tier(p, "Nanite Cables", 3));
        double range = CABLE_RANGE[tier];
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
        BlockHitResult bh = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The block hit, if any, bounds the entity search so the cable can't pass through walls.
        Vec3 blockEnd = bh.m_6662_() != HitResult.Type.MISS ? bh.m_82450_() : end;
        AABB box = p.m_20191_().m_82369_(blockEnd.m_82546_(eye)).m_82400_(1.0);
        EntityHitResult eh = ProjectileUtil.m_150175_(level, p, eye, blockEnd, box,
                e -> e.m_6084_() && e.m_6087_() && !e.m_5833_() && e != p.m_20202_(), 0.4F);
        float[] metal = Engineering.metalRgb(p);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11745_,
                SoundSource.PLAYERS, 1.0F, 1.4F);

        if (eh != null) {
            Entity e = eh.m_82443_();
            line(level, hand(p, true), eh.m_82450_(), dust(metal, 0.7F), 0.25);
            stream(p, e, 16);
            // Tier III: take over satellites, mechs and this mod's tamed units
            // instead of just yanking them in.
            if (tier >= 3 && e instanceof SatelliteEntity sat) {
                sat.hijackBy(p, 600);
                return;
            }
            if (tier >= 3 && e instanceof CopperMechEntity mech) {
                hack(p, mech);
                return;
            }
            // Only tamed units registered by this mod and not already owned by this player are
            // converted. Their current target is cleared.
            if (tier >= 3 && e instanceof TamableAnimal t && isOurs(t)
                    && !p.m_20148_().equals(t.m_21805_())) {
                t.m_21828_(p);
                t.m_6710_(null);
                say(p, "engineer.metromanlives.cable.hacked_bot", ChatFormatting.AQUA, t.m_5446_());
                level.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11739_,
                        SoundSource.PLAYERS, 0.8F, 1.8F);
                return;
            }
            Vec3 pull = p.m_20182_().m_82546_(e.m_20182_());
            double len = pull.m_82553_();
            // Entities within 1.5 blocks are left alone. Speed is 0.5 + 0.12 per block, capped at
            // 2.2: at 10 blocks it is 1.7, and the cap is reached at about 14.2 blocks. A 0.35
            // lift is added.
            if (len > 1.5) {
                e.m_20256_(pull.m_82541_().m_82490_(Math.min(2.2, 0.5 + len * 0.12))
                        .m_82520_(0, 0.35, 0));
                // Marks the entity so its changed motion is sent out, which a server-side velocity
                // change on a player needs.
                e.f_19864_ = true;
            }
            return;
        }
        // Neither an entity nor a block within range: nothing further happens.
        if (bh.m_6662_() == HitResult.Type.MISS) return;

        line(level, hand(p, true), bh.m_82450_(), dust(metal, 0.7F), 0.25);
        stream(p, bh.m_82450_(), 16);
        BlockPos pos = bh.m_82425_();
        BlockEntity be = level.m_7702_(pos);
        // Tier II and up: take the first non-empty stack out of a container.
        if (tier >= 2 && be instanceof Container c && !c.m_7983_()) {
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack s = c.m_8020_(i);
                if (!s.m_41619_()) {
                    // Removes the whole stack in that slot, the first non-empty one by index.
                    ItemStack took = c.m_7407_(i, s.m_41613_());
                    c.m_6596_();
                    say(p, "engineer.metromanlives.cable.took", ChatFormatting.AQUA, took.m_41613_(), took.m_41786_());
                    // Whatever does not fit in the inventory is dropped at the player.
                    if (!p.m_150109_().m_36054_(took)) p.m_36176_(took, false);
                    level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8F, 1.2F);
                    return;
                }
            }
        }
        // Otherwise pull loose items near the block to the player and the player toward the block
        for (ItemEntity item : level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3))) {
            item.m_6021_(p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_());
        }
        Vec3 to = bh.m_82450_().m_82546_(p.m_20182_());
        // Launch speed is 0.8 + 0.1 per block, capped at 2.6: at 10 blocks it is 1.8, and the cap
        // is reached at 18 blocks. A 0.45 lift is added.
        p.m_20256_(to.m_82541_().m_82490_(Math.min(2.6, 0.8 + to.m_82553_() * 0.1)).m_82520_(0, 0.45, 0));
        p.f_19864_ = true;
        // Fall distance is reset so the launch itself does not count toward fall damage.
        p.f_19789_ = 0;
    }

    /**
     * True only when the entity type's registry namespace is this mod's id.
     */
    private static boolean isOurs(Entity e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return id != null && "metromanlives".equals(id.m_135827_());
    }

    /**
     * Ejects another pilot from the mech and locks it for a few seconds;
     * an empty mech is boarded by the player instead.
     */
    private static void hack(ServerPlayer p, CopperMechEntity mech) {
        ServerLevel level = p.m_284548_();
        Entity pilot = mech.m_6688_();
        level.m_8767_(ParticleTypes.f_175830_, mech.m_20185_(), mech.m_20186_() + mech.m_20206_() * 0.6, mech.m_20189_(), 40,
                mech.m_20205_() * 0.4, mech.m_20206_() * 0.3, mech.m_20205_() * 0.4, 0.3);
        level.m_6263_(null, mech.m_20185_(), mech.m_20186_(), mech.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 1.5F);
        // When the player is already the pilot, only the particles and sound play.
        if (pilot != null && pilot != p) {
            pilot.m_8127_();
            Vec3 away = pilot.m_20182_().m_82546_(mech.m_20182_()).m_82541_();
            pilot.m_20256_(away.m_82490_(0.8).m_82520_(0, 0.5, 0));
            pilot.f_19864_ = true;
            // Blocks any remount for 100 ticks (5 s), enforced in onMount.
            HACK_LOCK.put(mech.m_20148_(), level.m_46467_() + 100);
            if (pilot instanceof ServerPlayer sp)
                sp.m_5661_(Component.m_237115_("engineer.metromanlives.cable.ejected").m_130940_(ChatFormatting.RED), true);
            say(p, "engineer.metromanlives.cable.shutdown", ChatFormatting.AQUA);
        } else if (pilot == null && !p.m_20159_()) {
            // The lock is cleared first so that onMount does not cancel the player's own boarding.
            HACK_LOCK.remove(mech.m_20148_());
            // The true argument forces the mount.
            p.m_7998_(mech, true);
            say(p, "engineer.metromanlives.cable.hijacked", ChatFormatting.AQUA);
            Chronicle.award(p, "engineer/hostile_takeover");
        }
    }

    /** While a hack lock is active, nobody can mount the mech. */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        if (!event.isMounting() || !(event.getEntityBeingMounted() instanceof CopperMechEntity mech)) return;
        // Only the server keeps HACK_LOCK, so the client-side check is skipped.
        if (mech.m_9236_().f_46443_) return;
        Long until = HACK_LOCK.get(mech.m_20148_());
        if (until == null) return;
        if (mech.m_9236_().m_46467_() < until) {
            event.setCanceled(true);
            if (event.getEntityMounting() instanceof ServerPlayer sp)
                sp.m_5661_(Component.m_237115_("engineer.metromanlives.cable.locked")
                        .m_130940_(ChatFormatting.RED), true);
        } else HACK_LOCK.remove(mech.m_20148_());
    }

    // ---- nanite sphere: contain a target ----

    private static void sphere(ServerPlayer p) {
        // A second press bursts a living sphere, without touching the cooldown or needing a
        // target.
        NaniteSphereEntity old = SPHERES.get(p.m_20148_());
        if (old != null && old.m_6084_()) {
            old.burst();
            SPHERES.remove(p.m_20148_());
            return;
        }
        // The 40-tick cooldown is spent before targeting, so a press with no valid target still
        // uses it up.
        if (!ready(p, "sphere", 40)) {
            say(p, "engineer.metromanlives.recharging", ChatFormatting.GRAY);
            return;
        }
        LivingEntity t = lookTarget(p, 16);
        // Non-player targets must pass the same check as puppeting.
        if (t == null || !(t instanceof Player || Puppets.canTake(t))) {
            say(p, t == null ? "engineer.metromanlives.no_target" : "engineer.metromanlives.puppet.too_strong",
                    ChatFormatting.GRAY);
            return;
        }
        // A player whose powers work is held for 60 ticks (3 s). Any other target is held for 160
        // ticks (8 s).
        int life = t instanceof Player tp && MmPower.powersWork(tp) ? 60 : 160;
        NaniteSphereEntity s = new NaniteSphereEntity(p.m_9236_(), t, p.m_20148_(), life);
        p.m_9236_().m_7967_(s);
        SPHERES.put(p.m_20148_(), s);
        stream(p, t, 30);
        p.m_9236_().m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0F, 0.6F);
        p.m_9236_().m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                ModSounds.NANITE_HISS.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    // ---- smother: hold a target and starve it of air if it breathes ----

    private static void smother(ServerPlayer p, boolean held) {
        // Called every tick. While held it either keeps the stored target or, with none stored,
        // picks the entity being looked at.
        UUID id = p.m_20148_();
        if (!held) {
            if (SMOTHER.remove(id) != null) SMOTHER_SECONDS.remove(id);
            return;
        }
        ServerLevel level = p.m_284548_();
        Integer tid = SMOTHER.get(id);
        Entity e = tid == null ? null : level.m_6815_(tid);
        // The hold breaks when the target is missing, dead or more than 16 blocks away.
        if (e instanceof LivingEntity t && t.m_6084_() && t.m_20270_(p) <= 16) {
            // Hold still: stop motion, slow, block jumping, nanites at the face
            t.m_20334_(0, Math.min(0, t.m_20184_().f_82480_), 0);
            t.f_19864_ = true;
            // Both effects last 5 ticks and are applied again every tick, so they end shortly
            // after the hold is released.
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 6, false, false));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 5, 128, false, false));
            if (p.f_19797_ % 2 == 0) {
                stream(p, t.m_146892_(), 4);
                level.m_8767_(ModNano.NANITE.get(), t.m_20185_(), t.m_20188_(), t.m_20189_(), 3,
                        0.18, 0.15, 0.18, 0.01);
            }
            boolean breathes = !t.m_6040_() && t.m_6336_() != MobType.f_21641_ && !(t instanceof AbstractGolem)
                    && !Engineering.isMachine(t);
            // Non-breathing targets keep the hold above but lose no air and take no damage.
            if (!breathes) return; // undead/golems etc: just held

            int air = t.m_20146_();
            // Takes 10 air a tick with a floor of -20. The air reading before this tick drives the
            // damage check below.
            t.m_20301_(Math.max(-20, air - 10));
            // Once air is at 0 or below, a hit lands every 20 ticks of the smothering player's
            // tick count. The hits deal 1.5, 2, 2.5 and so on, reaching the 5 cap on the eighth.
            if (air <= 0 && p.f_19797_ % 20 == 0) {
                int sec = SMOTHER_SECONDS.merge(id, 1, Integer::sum);
                t.m_6469_(p.m_269291_().m_269063_(), Math.min(5, 1 + sec * 0.5F));
                level.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                        SoundEvents.f_12324_, SoundSource.PLAYERS, 0.8F, 1.0F);
            }
            if (p.f_19797_ % 10 == 0)
                level.m_8767_(ParticleTypes.f_123772_, t.m_20185_(), t.m_20188_(), t.m_20189_(),
                        4, 0.15, 0.1, 0.15, 0.02);
            return;
        }
        // The target is cleared on this tick, so a new one can be picked on the next tick if the
        // key is still held.
        if (tid != null) { // target gone, dead or out of range
            SMOTHER.remove(id);
            SMOTHER_SECONDS.remove(id);
            return;
        }
        LivingEntity pick = lookTarget(p, 12);
        if (pick == null) return;
        // Stores the target's numeric entity id and restarts the damage ramp at zero.
        SMOTHER.put(id, pick.m_19879_());
        SMOTHER_SECONDS.put(id, 0);
        level.m_6263_(null, pick.m_20185_(), pick.m_20186_(), pick.m_20189_(), ModSounds.NANITE_HISS.get(),
                SoundSource.PLAYERS, 0.8F, 0.8F);
    }

    // ---- heal: the target looked at, or self when sneaking ----

    private static void heal(ServerPlayer p) {
        // Sneaking heals self, and so does finding nothing within 12 blocks. The 200-tick cooldown
        // is spent either way.
        LivingEntity t = p.m_6144_() ? p : lookTarget(p, 12);
        if (t == null) t = p;
        ServerLevel level = p.m_284548_();
        if (t != p) stream(p, t, 30);
        t.m_5634_(8);
        t.m_20095_();
        // Iterates over a copy so that removing effects does not change the collection being
        // looped.
        for (MobEffectInstance fx : List.copyOf(t.m_21220_()))
            if (fx.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
                t.m_21195_(fx.m_19544_());
        t.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 0));
        level.m_8767_(ModNano.NANITE.get(), t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 40,
                t.m_20205_() * 0.5, t.m_20206_() * 0.4, t.m_20205_() * 0.5, 0.02);
        level.m_8767_(ParticleTypes.f_123750_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.3,
                t.m_20189_(), 3, 0.3, 0.1, 0.3, 0);
        level.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11739_,
                SoundSource.PLAYERS, 0.7F, 1.9F);
        // Reputation is gained only for healing another player or a villager, not for self or
        // other mobs.
        if (t != p && (t instanceof Player || t instanceof AbstractVillager))
            Reputation.add(p, 3, "healed someone");
    }

    // ---- copper dart: quick ranged shot ----

    private static void dart(ServerPlayer p) {
        // The 3 is passed to the dart constructor as given.
        CopperDartEntity d = new CopperDartEntity(p.m_9236_(), p, 3);
        // Fired from the left hand, the side blades do not alternate onto.
        Vec3 at = hand(p, false); // left hand
        d.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Launched along the player's view at speed 3.2 with spread 0.4, and no roll offset.
        d.m_37251_(p, p.m_146909_(), p.m_146908_(), 0, 3.2F, 0.4F);
        // Fired darts can only be picked up in creative mode.
        d.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        p.m_9236_().m_7967_(d);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.DART_GUN_SHOT.get(),
                SoundSource.PLAYERS, 0.8F, 1.5F);
    }

    // ---- heat hurts the engineer more and grounds the blades ----

    private static boolean heat(DamageSource source) {
        // Either the damage tag check passes, or the damage type's path contains "beam", "laser"
        // or "heat".
        if (source.m_269533_(DamageTypeTags.f_268745_)) return true;
        // A damage type without a registry key gives an empty path, which matches none of the
        // words.
        String path = source.m_269150_().m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("");
        return path.contains("beam") || path.contains("laser") || path.contains("heat");
    }

    /**
     * Saw Arms: the blades add raw damage to every direct hit, and machines
     * take double. Engineers who get hurt react to heat and electricity.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        if (victim.m_9236_().f_46443_) return;

        // Needs the attacker to also be the direct source, so projectiles and other indirect hits
        // get no saw bonus.
        if (source.m_7639_() instanceof ServerPlayer p
                && source.m_7640_() == p
                && p.m_19880_().contains("eng")
                && EngPower.works(p) && EngPower.enabled(p, EngPower.SAWS)) {
            int tier = Math.max(1, EngPower.tier(p, EngPower.SAWS, 2));
            // The bonus is added before doubling. At tier 2 a 6-damage hit becomes 15, or 30
            // against a machine.
            float amount = event.getAmount() + SAW_BONUS[tier];
            if (Engineering.isMachine(victim)) amount *= 2.0f;
            event.setAmount(amount);
            ServerLevel level = p.m_284548_();
            level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(),
                    14, 0.2, 0.2, 0.2, 0.3);
            level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    SoundEvents.f_11998_, SoundSource.PLAYERS, 0.9F, 1.4F);
        }

        // The rest handles a hurt Engineer. If an Engineer hits another, the saw bonus is applied
        // first and the heat multiplier then applies to the raised amount.
        if (!(victim instanceof ServerPlayer p) || !p.m_19880_().contains("eng")) return;
        ServerLevel level = p.m_284548_();
        if (heat(source)) {
            // Heat deals +50% and keeps the blades from being thrown for 3 seconds.
            event.setAmount(event.getAmount() * 1.5F);
            // A deadline 60 ticks away. blade checks it before any cooldown.
            BLADES_OUT.put(p.m_20148_(), level.m_46467_() + 60);
            // Smother is broken off and blocked for 2 seconds.
            lock(p, "smother_broken", 40);
            // Clearing the target here, together with the lock, makes smother drop the hold on the
            // next tick.
            SMOTHER.remove(p.m_20148_());
            say(p, "engineer.metromanlives.heat", ChatFormatting.GOLD);
        }
        // Electricity scrambles the nanites for 5 seconds.
        if (source.m_276093_(DamageTypes.f_268450_)
                || source.m_19385_().contains("lightning") || source.m_19385_().contains("tesla")) {
            scramble(p, 100);
            say(p, "engineer.metromanlives.scrambled", ChatFormatting.YELLOW);
        }
        // Nanites spray off on any damaging hit
        if (event.getAmount() > 0)
            level.m_8767_(ModNano.NANITE.get(), p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.55,
                    p.m_20189_(), 14, p.m_20205_() * 0.4, p.m_20206_() * 0.3, p.m_20205_() * 0.4, 0.01);
    }

    /**
     * Awards on a direct killing blow to a machine with Saw Arms enabled. Unlike onHurt, it does
     * not check that powers work.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getSource().m_7639_() instanceof ServerPlayer p
                && event.getSource().m_7640_() == p
                && p.m_19880_().contains("eng")
                && EngPower.enabled(p, EngPower.SAWS) && Engineering.isMachine(event.getEntity()))
            Chronicle.award(p, "engineer/buzzkill");
    }

    // ---- cleanup ----

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the per-player maps listed below.
        UUID id = event.getEntity().m_20148_();
        CHARGE.remove(id);
        SMOTHER.remove(id);
        SMOTHER_SECONDS.remove(id);
        COOLDOWN.remove(id);
        ARMOR_WAS.remove(id);

        NaniteSphereEntity s = SPHERES.remove(id);
        // A living sphere is burst so it does not stay in the world after its owner leaves.
        if (s != null && s.m_6084_()) s.burst();
    }
}
