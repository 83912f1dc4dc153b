/*
 * Keeps each player's selected mega-satellite mode and carries out the modes. A fire request
 * reaches use(), which resolves the mode with current(), validates it in check() for target,
 * range, cooldown and battery, then lets run() apply the effect and call spend() to take battery
 * and start the cooldown; broadcast() follows the same check-then-spend path for text. Shared
 * static state ties the calls together: selections and deorbit arming keyed by player UUID, tool
 * cooldowns keyed by satellite and mode, stunned mobs with their wake tick, and the list of active
 * rains. The server tick handler advances rains and wakes mobs, the join handler restores stuns
 * saved on mobs, and logout drops a player's entries.
 */
package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.dust.CopperDustLayer;
import com.dravoro.metromanlives.dust.DustCloud;
import com.dravoro.metromanlives.impact.SkyImpacts;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.scheme.DropPodEntity;
import com.dravoro.metromanlives.scheme.Raiders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** Mega-sat mode library. Players cycle through the modes; one key fires the
 *  current mode at the crosshair. Big modes share the satellite's own cooldown,
 *  the others keep a cooldown per mode. Relay satellites drop the weapon modes.
 *
 *  Mode list:
 *    STRIKE     Orbital strike.
 *    SWEEP      Strobe beam sweep.
 *    TRACTOR    Locks a beam onto the nearest living thing at the target.
 *    SCAN       Reports players and mobs around the target and makes them glow.
 *    EMP        Stuns bots, drains copper mechs, shocks engineers and hijacks
 *               enemy satellites in range.
 *    RAIN       Copper dust rain over an area, followed by fallout.
 *    DROP       Drop pod with allied bots.
 *    METEOR     Meteor strike on the target.
 *    SHIELD     Shield dome on the target.
 *    BROADCAST  Floats your text as a hologram and sends it to every player
 *               under the satellite.
 *    WEATHER    Clears a storm, or starts one with a lightning bolt.
 *    HUNTER     Beam at the nearest enemy satellite in range.
 *    DEORBIT    Crashes the satellite itself into the ground at the target;
 *               needs a second press within DEORBIT_CONFIRM ticks. */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class MegaModes {
    /**
     * EMP hits entities inside this spherical radius around the target, compared as squared
     * distance (40 * 40 = 1600).
     */
    static final int EMP_RADIUS = 40;
    /**
     * Enemy satellites count as in range of the EMP when their horizontal distance from the target
     * is below this, so the satellite reach is wider than the entity reach.
     */
    static final int EMP_SAT_RADIUS = 150;
    /**
     * Stun length in ticks, added to the current game time to get the wake tick.
     */
    static final int EMP_TICKS = 300;
    /**
     * Half-width of the scan box and the horizontal radius of the final distance filter; it is
     * also passed as the size of the scan pulse.
     */
    static final int SCAN_RADIUS = 96;
    static final int SCAN_TICKS = 600;
    /**
     * Rain particles, ground bursts and the dust layer all spread within this many blocks of the
     * rain centre.
     */
    static final int RAIN_RADIUS = 20;
    static final int RAIN_TICKS = 120;
    /**
     * Passed to SkyImpacts.meteor as the drop value for a meteor impact; a deorbit impact passes
     * DEORBIT_DROP instead.
     */
    static final double METEOR_DROP = 2500.0;
    static final double DEORBIT_DROP = 6000.0;

    private MegaModes() {}

    /**
     * Declaration order matters: ordinal() sets the mask bit, the cycling order and the fallback
     * mode, which is the first entry allowed for the satellite.
     */
    public enum Mode {
        STRIKE   (0,     0,     true,  true),
        SWEEP    (3600,  0,     true,  true),
        TRACTOR  (1200,  200,   true,  false),
        SCAN     (600,   200,   false, false),
        EMP      (1800,  1200,  true,  false),
        RAIN     (1800,  1200,  true,  false),
        DROP     (1200,  1200,  true,  false),
        METEOR   (3600,  0,     true,  true),
        SHIELD   (2400,  1200,  true,  false),
        BROADCAST(200,   100,   false, false),
        WEATHER  (1200,  1200,  false, false),
        HUNTER   (1800,  1200,  true,  false),
        DEORBIT  (0,     0,     true,  true);

        public final int cost;       // battery cost
        public final int cooldown;   // ticks (tool modes; big ones use the global one)
        public final boolean weapon; // relay satellites sit these out
        public final boolean big;    // uses the satellite's shared cooldown

        /**
         * Each constant passes its cost, tool cooldown, weapon flag and big flag; run() and
         * check() read these as they stand.
         */
        Mode(int cost, int cooldown, boolean weapon, boolean big) {
            this.cost = cost;
            this.cooldown = cooldown;
            this.weapon = weapon;
            this.big = big;
        }

        /**
         * Lower-case name used both in translation keys and in the COOLDOWNS map key.
         */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Wraps any index into range, so of(-1) gives DEORBIT, the last of the 13 modes, and
         * of(14) gives SWEEP.
         */
        public static Mode of(int i) {
            Mode[] all = values();
            return all[Math.floorMod(i, all.length)];
        }
    }

    /** Selected mode per player. */
    private static final Map<UUID, Mode> SELECTED = new HashMap<>();
    /** Tool-mode cooldowns by sat key — the big ones use Sat.cooldownUntil. */
    private static final Map<String, Long> COOLDOWNS = new HashMap<>();
    /** Deorbit two-step: arm, then a second press within DEORBIT_CONFIRM fires. */
    private static final Map<UUID, Long> DEORBIT_ARMED = new HashMap<>();
    /**
     * Arming window in ticks; with arming at tick 1000, a press at 1060 fires and a press at 1061
     * arms again.
     */
    static final int DEORBIT_CONFIRM = 60;
    /** Bot stasis: until-tick per stunned mob, plus an NBT bookmark so a mob
     *  that is unloaded and loaded again still wakes up. */
    private static final Map<net.minecraft.world.entity.Mob, Long> STUNNED = new WeakHashMap<>();
    /**
     * Tag name under which the wake tick is saved in a stunned mob's persistent data; stun, wake
     * and onJoin all use it.
     */
    private static final String STUN_KEY = "MmlEmpUntil";
    /** Active rains. */
    private static final List<Rain> RAINS = new ArrayList<>();
    /** Longest text a sat broadcast may carry. */
    static final int BROADCAST_MAX = 80;

    /**
     * Builds the list fresh on each call: empty for a non-mega satellite, otherwise all modes in
     * declaration order, minus the weapon modes when the satellite is a relay.
     */
    static List<Mode> modes(Sat s) {
        List<Mode> out = new ArrayList<>();
        if (!s.mega) return out;
        for (Mode m : Mode.values()) {
            if (s.relay && m.weapon) continue; // relay sats carry no weapons
            out.add(m);
        }
        return out;
    }

    /**
     * One bit per allowed mode at its ordinal. A relay mega satellite keeps only SCAN (3),
     * BROADCAST (9) and WEATHER (10), giving 8 + 512 + 1024 = 1544; a non-mega satellite gives 0.
     */
    static int mask(Sat s) {
        int bits = 0;
        for (Mode m : modes(s)) bits |= 1 << m.ordinal();
        return bits;
    }

    /**
     * Falls back to the first allowed mode when nothing is selected or the selection is not
     * allowed on this satellite, so a relay with no choice made yields SCAN. With no allowed modes
     * it returns STRIKE.
     */
    static Mode current(ServerPlayer p, Sat s) {
        List<Mode> list = modes(s);
        Mode m = SELECTED.get(p.m_20148_());
        if (list.isEmpty()) return Mode.STRIKE;
        return m != null && list.contains(m) ? m : list.get(0);
    }

    /**
     * Steps dir places through the allowed list with wrap-around. On a relay list [SCAN,
     * BROADCAST, WEATHER] with SCAN current, dir -1 gives floorMod(-1, 3) = 2, which is WEATHER.
     */
    static void cycle(ServerPlayer p, Sat s, int dir) {
        List<Mode> list = modes(s);
        if (list.isEmpty()) {
            p.m_5661_(Component.m_237115_("satellite.metromanlives.mode.none")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        Mode cur = current(p, s);
        Mode next = list.get(Math.floorMod(list.indexOf(cur) + dir, list.size()));
        SELECTED.put(p.m_20148_(), next);
        // Changing mode cancels a pending deorbit, so a player cannot arm it, switch away, and
        // come back to fire it on a single press.
        DEORBIT_ARMED.remove(p.m_20148_());
        p.m_6330_(SoundEvents.f_12490_.get(), net.minecraft.sounds.SoundSource.PLAYERS, 0.4F, 1.6F);
        p.m_5661_(Component.m_237110_(
                "satellite.metromanlives.mode.picked",
                Component.m_237115_("satellite.metromanlives.mode." + next.key()),
                Component.m_237115_("satellite.metromanlives.mode." + next.key() + ".tip"))
                .m_130940_(ChatFormatting.AQUA), true);
    }

    /**
     * Big modes read the satellite's shared cooldownUntil; other modes look up "satKey/modeKey" in
     * COOLDOWNS, and a missing entry means ready. A time already past clamps to 0.
     */
    static int cooldownLeft(Sat s, Mode m, long now) {
        if (m.big) return (int) Math.max(0, s.cooldownUntil - now);
        Long until = COOLDOWNS.get(s.key() + "/" + m.key());
        return until == null ? 0 : (int) Math.max(0, until - now);
    }

    /**
     * Big modes set the shared cooldown to 3000 ticks from now whatever their own cooldown value
     * is; tool modes with a zero cooldown write nothing.
     */
    private static void cool(Sat s, Mode m, long now) {
        if (m.big) s.cooldownUntil = now + 3000;
        else if (m.cooldown > 0) COOLDOWNS.put(s.key() + "/" + m.key(), now + m.cooldown);
    }

    /**
     * Builds a translated component under the mode key prefix; used for failures and for several
     * success reports.
     */
    private static Component err(String key, Object... args) {
        return Component.m_237110_("satellite.metromanlives.mode." + key, args);
    }

    /** Fires the player's current mode at the crosshair hit. */
    static void use(ServerPlayer p, Sat s, @Nullable Vec3 hit) {
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        Mode m = current(p, s);
        Component fail;
        // STRIKE bypasses check() and spend(); OrbitalStrike.start returns the failure component,
        // or null on success.
        if (m == Mode.STRIKE) {
            fail = hit == null
                    ? Component.m_237115_("satellite.metromanlives.no_target")
                    : OrbitalStrike.start(level, p, hit.f_82479_, hit.f_82481_, s.number);
        } else if (m == Mode.BROADCAST) {
            return; // broadcast takes text — it goes through broadcast()
        } else {
            // run() is reached only when check() passed, and run() can still return its own
            // failure, such as no target or no prey.
            fail = check(level, s, m, hit, now);
            if (fail == null) fail = run(level, p, s, m, hit, now);
        }
        // A null fail means success, and each success path sends its own message.
        if (fail != null) p.m_5661_(fail.m_6881_().m_130940_(ChatFormatting.RED), true);
    }

    /**
     * Runs the guards in a fixed order: target, range, cooldown, battery. The first one that fails
     * returns its message, so a mode that is both cooling down and low on battery reports only the
     * cooldown.
     */
    @Nullable
    private static Component check(ServerLevel level, Sat s, Mode m, @Nullable Vec3 hit, long now) {
        // WEATHER and HUNTER work without a crosshair hit: weather falls back to the ground under
        // the satellite, and the hunter searches around the satellite itself.
        if (hit == null && m != Mode.WEATHER && m != Mode.HUNTER)
            return Component.m_237115_("satellite.metromanlives.no_target");
        // HUNTER is exempt because its prey is found relative to the satellite, not the aimed
        // point.
        if (hit != null && !s.covers(hit.f_82479_, hit.f_82481_) && m != Mode.HUNTER)
            return Component.m_237115_("satellite.metromanlives.out_of_range");
        int cd = cooldownLeft(s, m, now);
        // Converts ticks to whole seconds, rounding up: 21 ticks shows 2 and 20 ticks shows 1.
        if (cd > 0) return Component.m_237110_("satellite.metromanlives.cooling", (cd + 19) / 20);
        if (!OrbitalStrike.canPay(SatelliteData.get(level), s, m.cost, now))
            return Component.m_237110_("satellite.metromanlives.low_battery", s.number);
        return null;
    }

    /**
     * Payment comes first, then the cooldown; callers reach this only after check() accepted the
     * same cost.
     */
    private static void spend(ServerLevel level, Sat s, Mode m, long now) {
        OrbitalStrike.pay(SatelliteData.get(level), s, m.cost, now);
        cool(s, m, now);
    }

    private static Vec3 origin(Sat s) {
        return new Vec3(s.x, s.y, s.z);
    }

    /**
     * Column top at the hit's floored x and z, taken from the motion-blocking-no-leaves heightmap,
     * so the y of the hit itself is ignored.
     */
    private static BlockPos ground(ServerLevel level, Vec3 at) {
        int x = Mth.m_14107_(at.f_82479_), z = Mth.m_14107_(at.f_82481_);
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /**
     * Each mode either returns a failure early, which skips spend() so nothing is charged or
     * cooled, or breaks out of the switch to the single spend() at the end. DEORBIT and default
     * return before spend() even on success.
     */
    @Nullable
    private static Component run(ServerLevel level, ServerPlayer p, Sat s,
                                 Mode m, @Nullable Vec3 hit, long now) {
        switch (m) {
            case SWEEP -> {
                SatBeamEntity.spawn(level, SatBeamEntity.SWEEP, s, p, hit, SatBeamEntity.SWEEP_LIFE, 0.0F, 0xFF5020);
                say(p, "sweep", s.number);
            }
            case TRACTOR -> {
                // Looks for the closest living entity within 8 blocks of the hit, leaving out the
                // user.
                LivingEntity target = nearest(level, hit, 8, p);
                if (target == null) return err("no_one_there");
                SatBeamEntity b = SatBeamEntity.spawn(level, SatBeamEntity.TRACTOR, s, p,
                        target.m_20182_(), SatBeamEntity.TRACTOR_LIFE, 0.0F, 0x60FF90);
                b.lockOn(target);
                say(p, "tractor", target.m_5446_());
            }
            case SCAN -> scan(level, p, s, hit);
            case EMP -> emp(level, p, s, hit);
            case RAIN -> {
                // The rain is only queued here; its particles, bursts, dust layer and fallout all
                // happen later in onServerTick.
                RAINS.add(new Rain(level, ground(level, hit), p.m_20148_()));
                SatBeamEntity.spawn(level, SatBeamEntity.PULSE, s, p, hit, 40, 20F, 0xD07838);
                say(p, "rain", s.number);
            }
            case DROP -> {
                // The pod lands on the ground block under the hit and starts 160 blocks above it,
                // 40 blocks out horizontally in a random direction.
                Vec3 to = Vec3.m_82539_(ground(level, hit));
                double a = level.f_46441_.m_188500_() * Math.PI * 2;
                Vec3 from = to.m_82520_(Math.cos(a) * 40, 160, Math.sin(a) * 40);
                DropPodEntity.launchAlly(level, from, to,
                        List.of("brainbot", "brainbot", "minion"), p, 3);
                SatBeamEntity.spawn(level, SatBeamEntity.PULSE, s, p, to, 40, 6F, 0x60FF60);
                say(p, "drop", (int) to.f_82479_, (int) to.f_82481_);
            }
            case METEOR -> {
                // The meteor beam starts 160 blocks out horizontally in a random direction and 320
                // blocks above the landing point.
                double a = level.f_46441_.m_188500_() * Math.PI * 2;
                BlockPos g = ground(level, hit);
                Vec3 to = Vec3.m_82539_(g);
                SatBeamEntity b = SatBeamEntity.spawn(level, SatBeamEntity.METEOR, s, p, to, SatBeamEntity.METEOR_LIFE, 0.0F, 0xFF8030);
                b.from(to.m_82520_(Math.cos(a) * 160, 320, Math.sin(a) * 160));
                // Players within 160 blocks of the landing point get the warning, whoever they
                // are, including the shooter.
                warnNear(level, to, 160, "meteor_incoming");
                say(p, "meteor", g.m_123341_(), g.m_123343_());
            }
            case SHIELD -> {
                ShieldDomeEntity d = new ShieldDomeEntity(
                        ModSatellite.SHIELD.get(), level);
                BlockPos g = ground(level, hit);
                d.setup(g.m_123341_() + 0.5, g.m_123342_(), g.m_123343_() + 0.5, p.m_20148_());
                level.m_7967_(d);
                SatBeamEntity.spawn(level, SatBeamEntity.PULSE, s, p, Vec3.m_82539_(g), 40, 16F, 0x70C8FF);
                say(p, "shield", 3);
            }
            case WEATHER -> {
                // The state is read before the weather changes, so the pulse colour, the lightning
                // bolt and the message below all reflect the weather as it was.
                boolean stormy = level.m_46471_() || level.m_46470_();
                if (stormy) level.m_8606_(12000, 0, false, false);
                else level.m_8606_(0, 6000, true, true);
                // Without a hit, the effect is centred on the ground straight under the satellite.
                Vec3 at = hit != null ? hit
                        : Vec3.m_82539_(ground(level, new Vec3(s.x, 0, s.z)));
                SatBeamEntity.spawn(level, SatBeamEntity.PULSE, s, p, at, 40, 30F,
                        stormy ? 0xFFF0A0 : 0x9090B0);
                // The bolt is only spawned when a storm is being started, at ground level under
                // the effect point.
                if (!stormy) {
                    net.minecraft.world.entity.LightningBolt bolt = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(level);
                    if (bolt != null) {
                        bolt.m_20219_(Vec3.m_82539_(ground(level, at)));
                        bolt.m_20874_(true);
                        level.m_7967_(bolt);
                    }
                }
                say(p, stormy ? "weather_clear" : "weather_storm");
            }
            case HUNTER -> {
                // Nearest enemy satellite in orbit, measured from this satellite's own position;
                // the error reports the search radius.
                Sat prey = prey(level, s, now);
                if (prey == null) return err("no_prey", s.radius());
                // Keep the prey's area loaded until the beam arrives.
                Satellites.keepLoaded(level, BlockPos.m_274561_(prey.x, 64, prey.z));
                // The beam targets the prey's current orbit position, and hunt() hands the prey
                // satellite to the beam.
                SatBeamEntity b = SatBeamEntity.spawn(level, SatBeamEntity.HUNTER, s, p,
                        new Vec3(prey.x, prey.y, prey.z), SatBeamEntity.HUNTER_LIFE, 0.0F, 0xFFC040);
                b.hunt(prey);
                say(p, "hunter", prey.ownerName, prey.number);
                // The prey's owner is told only when online; the lookup is by UUID, so an offline
                // owner gets nothing.
                ServerPlayer victim = level.m_7654_().m_6846_().m_11259_(prey.owner);
                if (victim != null) victim.m_213846_(
                        err("hunted", prey.number, p.m_36316_().getName())
                                .m_6881_().m_130940_(ChatFormatting.RED));
            }
            case DEORBIT -> {
                Long armed = DEORBIT_ARMED.get(p.m_20148_());
                // First press, or a press after the window ran out, only arms and records the
                // time; neither arming nor firing passes through spend().
                if (armed == null || now - armed > DEORBIT_CONFIRM) {
                    DEORBIT_ARMED.put(p.m_20148_(), now);
                    p.m_6330_(SoundEvents.f_11738_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.6F);
                    return err("deorbit_confirm", s.number);
                }
                // Arming is cleared before firing so that a third press starts a fresh two-step.
                DEORBIT_ARMED.remove(p.m_20148_());
                deorbit(level, p, s, hit);
                return null; // deorbit() sends its own message
            }
            // Covers STRIKE and BROADCAST, which use() handles elsewhere; returning here skips
            // spend().
            default -> {
                return null;
            }
        }
        // Reached by the successful SWEEP, TRACTOR, SCAN, EMP, RAIN, DROP, METEOR, SHIELD, WEATHER
        // and HUNTER paths.
        spend(level, s, m, now);
        return null;
    }

    /**
     * Success messages use the mode key plus ".done", shown on the action bar in gold.
     */
    private static void say(ServerPlayer p, String key, Object... args) {
        p.m_5661_(Component.m_237110_("satellite.metromanlives.mode." + key + ".done", args)
                .m_130940_(ChatFormatting.GOLD), true);
    }

    /** Warns every player within range of the given spot. */
    private static void warnNear(ServerLevel level, Vec3 at, double range, String key) {
        // Checks squared distance against range squared, so range is a sphere radius; players
        // exactly on the edge are left out.
        for (ServerPlayer o : level.m_6907_()) {
            if (o.m_20238_(at) < range * range)
                o.m_5661_(err(key).m_6881_().m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
    }

    @Nullable
    private static LivingEntity nearest(ServerLevel level, Vec3 at, double r, ServerPlayer user) {
        LivingEntity best = null;
        // The best distance starts at r squared, so only entities strictly inside the sphere can
        // win, even though the search box is a cube.
        double bd = r * r;
        // The filter keeps entities passing the two shown checks and drops the user, so a player
        // can never tractor themselves.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new net.minecraft.world.phys.AABB(at, at).m_82400_(r),
                e -> e.m_6084_() && !e.m_5833_() && e != user)) {
            double d = e.m_20238_(at);
            if (d < bd) { bd = d; best = e; }
        }
        return best;
    }

    @Nullable
    private static Sat prey(ServerLevel level, Sat s, long now) {
        Sat best = null;
        // The search radius is the satellite's own radius, squared as a double so the product
        // cannot overflow int.
        double bd = (double) s.radius() * s.radius();
        for (Sat o : SatelliteData.get(level).sats) {
            // Own satellites and satellites for which inOrbit(now) is false are never prey.
            if (o.owner.equals(s.owner) || !o.inOrbit(now)) continue;
            double dx = o.x - s.x, dz = o.z - s.z;
            double d = dx * dx + dz * dz;
            // Uses <=, so on equal distance the satellite later in the list wins, and one exactly
            // at the radius still counts.
            if (d <= bd) { bd = d; best = o; }
        }
        return best;
    }

    // ---- modes ----

    private static void scan(ServerLevel level, ServerPlayer p, Sat s, Vec3 hit) {
        // Caller guarantees hit is non-null, since check() rejects a missing hit for SCAN.
        List<String> players = new ArrayList<>();
        int mobs = 0;
        // Box spans 96 blocks each way horizontally and 64 vertically; the distance check below
        // trims it to a cylinder.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(hit, hit).m_82377_(SCAN_RADIUS, 64, SCAN_RADIUS);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && !e.m_5833_())) {
            // Distance is measured with the entity's own y, so only horizontal distance counts.
            // The user is skipped and gets neither the effect nor a report line.
            if (e == p || e.m_20275_(hit.f_82479_, e.m_20186_(), hit.f_82481_) > SCAN_RADIUS * SCAN_RADIUS) continue;
            e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19619_, SCAN_TICKS, 0, false, false));
            // Players tagged "mm" are listed with a marker; every non-player living entity only
            // adds to the mob count.
            if (e instanceof Player o) players.add(o.m_36316_().getName()
                    + (o.m_19880_().contains("mm") ? " (Metro Man)" : ""));
            else mobs++;
        }
        // The pulse size equals the scan radius so that the visual matches the area scanned.
        SatBeamEntity.spawn(level, SatBeamEntity.PULSE, s, p, hit, 50, SCAN_RADIUS, 0x40E0FF);
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_, SoundEvents.f_11739_,
                net.minecraft.sounds.SoundSource.PLAYERS, 3.0F, 1.8F);
        p.m_213846_(err("scan.report", players.size(), mobs,
                players.isEmpty() ? "-" : String.join(", ", players)).m_6881_().m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Entity effects are chosen by an else-if chain, so a copper mech is only drained even if it
     * would also count as a bot, and each entity lands in at most one counter.
     */
    private static void emp(ServerLevel level, ServerPlayer p, Sat s, Vec3 hit) {
        long now = level.m_46467_();
        int bots = 0, mechs = 0, sats = 0, people = 0;
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(hit, hit).m_82400_(EMP_RADIUS);
        // The box is a cube around the hit and the predicate cuts it down to the 40-block sphere.
        for (Entity e : level.m_6249_((Entity) null, box, e -> e.m_6084_() && e.m_20238_(hit) < EMP_RADIUS * EMP_RADIUS)) {
            // A mech's charge is set to zero once per blast.
            if (e instanceof CopperMechEntity mech) {
                mech.setCharge(0); // every joule out of the coils, right now
                mechs++;
                level.m_8767_(ParticleTypes.f_175830_, e.m_20185_(), e.m_20227_(0.6), e.m_20189_(), 40, 1.0, 1.5, 1.0, 0.3);
            } else if (Raiders.isBot(e) && e instanceof net.minecraft.world.entity.Mob mob) {
                stun(mob, now + EMP_TICKS);
                bots++;
            } else if (e instanceof Player o && o != p && o.m_19880_().contains("eng")) {
                // Other players tagged as engineers get shocked.
                o.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19597_, 300, 2));
                o.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19613_, 300, 1));
                o.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19599_, 300, 2));
                o.m_5661_(err("emp_hit").m_6881_().m_130940_(ChatFormatting.AQUA), true);
                level.m_8767_(ParticleTypes.f_175830_, o.m_20185_(), o.m_20227_(0.5), o.m_20189_(), 30, 0.4, 0.8, 0.4, 0.2);
                people++;
            }
        }
        // The sat-on-sat half: every enemy satellite in reach gets hijacked.
        for (Sat o : new ArrayList<>(SatelliteData.get(level).sats)) {
            // Uses horizontal distance from the hit, not from the satellite, with a strict <
            // EMP_SAT_RADIUS; the loop walks a copy of the satellite list while hijack runs.
            double dx = o.x - hit.f_82479_, dz = o.z - hit.f_82481_;
            if (!o.owner.equals(s.owner) && o.inOrbit(now) && dx * dx + dz * dz < EMP_SAT_RADIUS * EMP_SAT_RADIUS) {
                Satellites.hijack(level, o, 600);
                sats++;
            }
        }
        // The pulse is sized to EMP_RADIUS so it outlines the entity blast.
        SatBeamEntity.spawn(level, SatBeamEntity.PULSE, s, p, hit, 40, EMP_RADIUS, 0xA0D8FF);
        // Angle steps of pi/24 over 48 points make one full circle, at half the EMP radius (20
        // blocks).
        for (int i = 0; i < 48; i++) { // ring of sparks around the blast
            double a = i * Math.PI / 24;
            level.m_8767_(ParticleTypes.f_175830_, hit.f_82479_ + Math.cos(a) * EMP_RADIUS * 0.5,
                    hit.f_82480_ + 1, hit.f_82481_ + Math.sin(a) * EMP_RADIUS * 0.5, 4, 1.0, 0.5, 1.0, 0.3);
        }
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_, SoundEvents.f_11738_, SoundSource.HOSTILE, 6.0F, 0.5F);
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 6.0F, 1.6F);
        p.m_5661_(err("emp.done", bots, mechs, sats, people)
                .m_6881_().m_130940_(ChatFormatting.GOLD), true);
    }

    /**
     * Sets the mob's flag, stores the wake tick in persistent data so it survives unloading, and
     * records it in STUNNED for the tick loop. A second stun overwrites the wake tick instead of
     * adding to it.
     */
    private static void stun(net.minecraft.world.entity.Mob mob, long until) {
        mob.m_21557_(true);
        mob.getPersistentData().m_128356_(STUN_KEY, until);
        STUNNED.put(mob, until);
        if (mob.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_175830_, mob.m_20185_(), mob.m_20227_(0.5), mob.m_20189_(), 20, 0.4, 0.4, 0.4, 0.15);
            sl.m_8767_(ParticleTypes.f_123762_, mob.m_20185_(), mob.m_20227_(0.7), mob.m_20189_(), 6, 0.2, 0.2, 0.2, 0.02);
        }
    }

    /**
     * Undoes stun: clears the flag and removes the saved tag so a later reload does not stun the
     * mob again.
     */
    private static void wake(net.minecraft.world.entity.Mob mob) {
        mob.m_21557_(false);
        mob.getPersistentData().m_128473_(STUN_KEY);
        mob.m_5496_(SoundEvents.f_11736_, 0.6F, 1.8F);
    }

    /**
     * Levels with f_46443_ set are ignored, as are non-mobs and mobs without the tag, so only mobs
     * loaded back with a stun get here.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // A mob loaded back in with a stun bookmark: wake it or keep timing it.
        if (event.getLevel().f_46443_
                || !(event.getEntity() instanceof net.minecraft.world.entity.Mob mob)
                || !mob.getPersistentData().m_128441_(STUN_KEY)) return;
        // The wake tick is compared with the joining level's game time, the same clock that stun()
        // used to store it.
        long until = mob.getPersistentData().m_128454_(STUN_KEY);
        // A stun that expired while the mob was unloaded wakes it at once; otherwise the mob goes
        // back into STUNNED.
        if (event.getLevel().m_46467_() >= until) wake(mob);
        else STUNNED.put(mob, until);
    }

    /** Forced re-entry: the satellite is pulled out of orbit and flung at the ground. */
    private static void deorbit(ServerLevel level, ServerPlayer p, Sat s, @Nullable Vec3 hit) {
        // Without a hit, it aims at the ground under the satellite.
        Vec3 at = hit != null ? hit : new Vec3(s.x, 0, s.z);
        BlockPos g = ground(level, at);
        Vec3 to = Vec3.m_82539_(g);
        // The satellite is removed before the beam spawns; the beam still takes s to know which
        // satellite it was, and origin(s) reads the position kept on s.
        Satellites.remove(level, s); // the satellite is gone
        SatView.end(p, true); // and so is the player's view through it
        Satellites.keepLoaded(level, g); // keep the landing site loaded
        SatBeamEntity b = SatBeamEntity.spawn(level, SatBeamEntity.DEORBIT, s, p, to, SatBeamEntity.DEORBIT_LIFE, 0.0F, 0xFF6020);
        b.from(origin(s));
        // The warning radius is 400 blocks, wider than the meteor's 160.
        warnNear(level, to, 400, "deorbit_incoming");
        p.m_213846_(err("deorbit.done", s.number, g.m_123341_(), g.m_123343_())
                .m_6881_().m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Finishes a falling impact at a block, choosing DEORBIT_DROP or METEOR_DROP. The owner is
     * resolved to an online player, or null when owner is null.
     */
    static void impact(ServerLevel level, BlockPos at, boolean deorbit, @Nullable UUID owner) {
        net.minecraft.world.entity.Entity who = owner == null ? null
                : level.m_7654_().m_6846_().m_11259_(owner);
        // Passes the world's explosive-grief setting through so SkyImpacts can take it into
        // account.
        SkyImpacts.meteor(level, at, deorbit ? DEORBIT_DROP : METEOR_DROP, who,
                com.dravoro.metromanlives.safety.WorldSafety.explosiveGrief(level));
    }

    /** The radio: floats the player's words over the world for a while. */
    static void broadcast(ServerPlayer p, String text) {
        // Surrounding whitespace is stripped first, so text that is only spaces is dropped
        // silently without a charge.
        text = text.strip();
        if (text.isEmpty()) return;
        // Text longer than BROADCAST_MAX is cut to its first 80 characters with no notice.
        if (text.length() > BROADCAST_MAX) text = text.substring(0, BROADCAST_MAX);
        Sat s = SatView.watching(p);
        // Only works while the player is viewing through a satellite with BROADCAST selected;
        // otherwise it returns silently.
        if (s == null || current(p, s) != Mode.BROADCAST) return;
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();
        Vec3 hit = SatView.crosshair(p);
        // Falls back to the ground under the satellite, so the target check in check() always has
        // a point to test.
        if (hit == null) hit = Vec3.m_82539_(ground(level, new Vec3(s.x, 0, s.z)));
        // The same guards apply as for other modes, including range: a crosshair outside the
        // satellite's coverage is refused.
        Component fail = check(level, s, Mode.BROADCAST, hit, now);
        if (fail != null) {
            p.m_5661_(fail.m_6881_().m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Battery is paid and the cooldown started before anything spawns; nothing after this can
        // fail back to the player.
        spend(level, s, Mode.BROADCAST, now);
        BlockPos g = ground(level, hit);
        SkyHologramEntity h = new SkyHologramEntity(
                ModSatellite.HOLOGRAM.get(), level);
        // The hologram is centred on the ground block and raised by SkyHologramEntity.ABOVE; the
        // pulse below aims at the same point.
        h.setup(g.m_123341_() + 0.5, g.m_123342_() + SkyHologramEntity.ABOVE, g.m_123343_() + 0.5, p.m_36316_().getName(), text);
        level.m_7967_(h);
        SatBeamEntity.spawn(level, SatBeamEntity.PULSE, s, p,
                new Vec3(g.m_123341_() + 0.5, g.m_123342_() + SkyHologramEntity.ABOVE, g.m_123343_() + 0.5), 40, 0.0F, 0xB060FF);
        // Everyone within the footprint takes it as a chat line too — a radio, not a billboard.
        Component line = err("broadcast.chat", p.m_36316_().getName(), text)
                .m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE);
        // The sender always gets the line, even when standing outside the satellite's coverage.
        for (ServerPlayer o : level.m_6907_()) {
            if (s.covers(o.m_20185_(), o.m_20189_()) || o == p) {
                o.m_213846_(line);
                o.m_6330_(SoundEvents.f_11739_, SoundSource.PLAYERS, 0.8F, 0.6F);
            }
        }
    }

    // ---- the rains ----

    /** Copper dust pours down over a patch of ground; partway through it settles
     *  as a dust layer and spreads fallout. */
    private static final class Rain {
        /**
         * Two dust colours: copper for most rain particles and green for every fifth one.
         */
        static final DustParticleOptions COPPER =
                new DustParticleOptions(new org.joml.Vector3f(0.78F, 0.47F, 0.22F), 2.2F);
        static final DustParticleOptions GREEN =
                new DustParticleOptions(new org.joml.Vector3f(0.42F, 0.80F, 0.55F), 1.8F);
        /**
         * A rain keeps its own level, centre and owner, and only its age changes from tick to
         * tick.
         */
        final ServerLevel level;
        final BlockPos at;
        final UUID owner;
        /**
         * Ticks elapsed; incremented first in tick(), so the first call sees 1.
         */
        int age;

        Rain(ServerLevel level, BlockPos at, UUID owner) {
            this.level = level;
            this.at = at;
            this.owner = owner;
        }

        /**
         * Called once per server tick by onServerTick; returning true removes this rain from
         * RAINS.
         */
        boolean tick() {
            age++;
            // Runs every 40 ticks, at ages 40, 80 and 120.
            if (age % 40 == 0) Satellites.keepLoaded(level, at); // keep the area loaded
            // Falling dust across the whole column, every tick.
            for (int i = 0; i < 30; i++) {
                double a = level.f_46441_.m_188500_() * Math.PI * 2;
                // Taking the square root of a uniform random number spreads points evenly over the
                // disc instead of bunching them at the centre.
                double r = Math.sqrt(level.f_46441_.m_188500_()) * RAIN_RADIUS;
                double x = at.m_123341_() + 0.5 + Math.cos(a) * r;
                double z = at.m_123343_() + 0.5 + Math.sin(a) * r;
                // i % 5 == 0 makes 6 of the 30 particles green. Particles start 10 to 40 blocks
                // above the centre with a downward direction.
                level.m_8767_(i % 5 == 0 ? GREEN : COPPER,
                        x, at.m_123342_() + 10 + level.f_46441_.m_188500_() * 30, z, 0, 0, -1, 0, 0.8);
            }
            // A dust burst somewhere on the ground under the column.
            if (age % 10 == 0) {
                double a = level.f_46441_.m_188500_() * Math.PI * 2;
                // Here the radius is not square-rooted, so the ground bursts fall more often near
                // the centre.
                double r = level.f_46441_.m_188500_() * RAIN_RADIUS;
                DustCloud.burst(level, new Vec3(at.m_123341_() + 0.5 + Math.cos(a) * r, at.m_123342_() + 0.5,
                        at.m_123343_() + 0.5 + Math.sin(a) * r), 6, 0.2);
                level.m_5594_(null, at, SoundEvents.f_12332_, SoundSource.HOSTILE, 2.0F, 0.6F);
            }
            // Runs once, when age reaches 30, so the layer and fallout arrive a quarter of the way
            // through the 120-tick rain.
            if (age == 30) {
                // The dust settles on the ground and the fallout spreads.
                CopperDustLayer.scatter(level, at, RAIN_RADIUS, 0.6F);
                com.dravoro.metromanlives.impact.SkyImpacts.fallout(level, at, 40F);
            }
            // With RAIN_TICKS at 120 the rain runs 120 ticks and is removed on that tick.
            return age >= RAIN_TICKS;
        }
    }

    /**
     * Runs only in the END phase, advancing every rain and checking every stunned mob once per
     * server tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // removeIf calls tick() on each rain and drops the ones that report finished.
        RAINS.removeIf(Rain::tick);
        if (!STUNNED.isEmpty()) {
            Iterator<Map.Entry<net.minecraft.world.entity.Mob, Long>> it = STUNNED.entrySet().iterator();
            while (it.hasNext()) {
                var en = it.next();
                net.minecraft.world.entity.Mob mob = en.getKey();
                // Entries for mobs for which m_213877_() is true are dropped without wake(), so
                // their saved tag is not cleared here.
                if (mob.m_213877_()) { it.remove(); continue; }
                // Each mob is compared against its own level's game time.
                if (mob.m_9236_().m_46467_() >= en.getValue()) {
                    wake(mob);
                    it.remove();
                    continue;
                }
                // Uses the mob's own tick counter, so the sparks appear every 10 ticks, staggered
                // between mobs.
                if (mob.f_19797_ % 10 == 0 && mob.m_9236_() instanceof ServerLevel sl)
                    sl.m_8767_(ParticleTypes.f_175830_, mob.m_20185_(), mob.m_20227_(0.8), mob.m_20189_(),
                            2, 0.2, 0.2, 0.2, 0.05);
            }
        }
    }

    /**
     * Clears only the selection and the deorbit arming; tool cooldowns are keyed by satellite and
     * stay in place.
     */
    @SubscribeEvent
    public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        SELECTED.remove(event.getEntity().m_20148_());
        DEORBIT_ARMED.remove(event.getEntity().m_20148_());
    }
}
