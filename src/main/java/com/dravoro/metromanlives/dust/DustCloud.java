package com.dravoro.metromanlives.dust;

import com.dravoro.metromanlives.impact.ImpactNet;
import com.dravoro.metromanlives.mech.CopperMechEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side dust clouds.
 *
 * <p>Puffs are sprayed or burst into a level; each puff then flies the way
 * it was thrown, bounces weakly off blocks, drifts slightly upward and
 * expires after {@link #LIFE} ticks. Living things inside the cloud are
 * exposed.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class DustCloud {

    private DustCloud() {
    }

    static final int LIFE = 216;                // 10.8 seconds at 20 TPS to drift and die
    private static final int GROW = 108;        // 5.4 s from tuft to full size
    private static final int MAX_PUFFS = 1800;  // the cap per level
    private static final double START_R = 0.7;  // radius of a fresh puff
    private static final double END_R = 5.1;    // radius of a fully grown puff
    private static final double SPEED = 0.58;   // initial speed of a sprayed puff along the look vector
    private static final double FRICTION = 0.96;// a slow settle, so the cloud holds its body as it eases down
    // Puffs added per spray.
    private static final int PUFFS_PER_TICK = 5;

    /** One little tuft of dust. */
    private static final class Puff {
        double x, y, z;
        double vx, vy, vz;
        int age;

        /** Grows from START_R to END_R over GROW ticks, scaled by 0.85,
         *  to mimic smoke expanding with time. */
        double radius() {
            // The puff reaches full size at GROW ticks, which is half of LIFE. At age 54 the
            // radius is lerp(0.5, 0.7, 5.1) * 0.85 = 2.9 * 0.85 ≈ 2.47.
            return Mth.m_14139_(Math.min(1.0, age / (double) GROW), START_R, END_R) * 0.85;
        }
    }

    private static final Map<ResourceKey<Level>, List<Puff>> CLOUDS = new HashMap<>();
    /** player uuid → game time until which their sprayer should keep firing. */
    private static final Map<UUID, Long> SPRAYING = new HashMap<>();

    /**
     * Fake players are held in a WeakHashMap keyed by the object, so a discarded fake player does
     * not stay in the map.
     */
    private static final Map<ServerPlayer, Long> MACHINES = new WeakHashMap<>();
    static final int MACHINE_BURST = 20;        // ticks a fake player keeps firing per call

    /**
     * Keeps {@code player}'s sprayer firing for a few more ticks. Fake players
     * are tracked separately as machines.
     */
    public static void keepSpraying(ServerPlayer player) {
        if (player instanceof FakePlayer) {
            // Machines keep firing for MACHINE_BURST ticks.
            MACHINES.put(player, player.m_9236_().m_46467_() + MACHINE_BURST);
            return;
        }
        // A real player keeps firing for 6 ticks after each call, so the spray stops soon after
        // calls stop.
        SPRAYING.put(player.m_20148_(), player.m_9236_().m_46467_() + 6);
    }

    /** One burst from the player's sprayer. */

    static void spray(ServerPlayer p) {
        Vec3 look = p.m_20154_();
        // Start just in front of the eyes, so the cloud is not born inside
        // the player's own head.
        sprayFrom(p.m_284548_(), p.m_146892_().m_82549_(look.m_82490_(0.8)).m_82520_(0, -0.2, 0), look);
    }

    /** Adds PUFFS_PER_TICK puffs at {@code origin} heading along {@code look}, and tells clients. */
    public static void sprayFrom(ServerLevel level, Vec3 origin, Vec3 look) {
        List<Puff> list = CLOUDS.computeIfAbsent(level.m_46472_(), k -> new ArrayList<>());
        RandomSource r = level.f_46441_;
        for (int i = 0; i < PUFFS_PER_TICK; i++) {
            Puff f = new Puff();
            f.x = origin.f_82479_;
            f.y = origin.f_82480_;
            f.z = origin.f_82481_;
            // Each velocity axis gets up to ±0.11 of jitter so the puffs spread out into a cloud.
            f.vx = look.f_82479_ * SPEED + (r.m_188500_() - 0.5) * 0.22;
            f.vy = look.f_82480_ * SPEED + (r.m_188500_() - 0.5) * 0.22;
            f.vz = look.f_82481_ * SPEED + (r.m_188500_() - 0.5) * 0.22;
            list.add(f);
        }

        // The oldest puffs sit at the front of the list and are dropped first to keep the level at
        // or under MAX_PUFFS.
        while (list.size() > MAX_PUFFS) {
            list.remove(0);
        }
        ImpactNet.sendSpray(level, origin, look);
    }

    /**
     * Throws {@code puffs} puffs from {@code pos} in a handful of tight clumps,
     * each clump in its own random direction, rather than as one ball.
     */
    public static void burst(ServerLevel level, Vec3 pos, int puffs, double speed) {
        List<Puff> list = CLOUDS.computeIfAbsent(level.m_46472_(), k -> new ArrayList<>());
        RandomSource r = level.f_46441_;
        // About three puffs to a clump, between 1 and 60 clumps.
        int clumps = Math.min(60, Math.max(1, (puffs + 2) / 3));
        for (int c = 0; c < clumps; c++) {
            // A random direction, biased upward.
            double y = r.m_188500_() * 1.6 - 0.6;
            double a = r.m_188500_() * Math.PI * 2.0;
            double h = Math.sqrt(1.0 - y * y);
            Vec3 dir = new Vec3(Math.cos(a) * h, y, Math.sin(a) * h);
            // Integer division plus the remainder handed out one each to the first clumps makes
            // the counts add up exactly to puffs.
            int n = puffs / clumps + (c < puffs % clumps ? 1 : 0);
            for (int i = 0; i < n; i++) {
                Puff f = new Puff();
                f.x = pos.f_82479_;
                f.y = pos.f_82480_;
                f.z = pos.f_82481_;
                f.vx = dir.f_82479_ * speed + (r.m_188500_() - 0.5) * 0.22;
                f.vy = dir.f_82480_ * speed + (r.m_188500_() - 0.5) * 0.22;
                f.vz = dir.f_82481_ * speed + (r.m_188500_() - 0.5) * 0.22;
                list.add(f);
            }
            // One spray packet per clump, scaled relative to the spray speed.
            ImpactNet.sendSpray(level, pos, dir.m_82490_(speed / SPEED));
        }
        while (list.size() > MAX_PUFFS) {
            list.remove(0);
        }
    }

    /**
     * Pushes the puffs inside a cone from {@code origin} along {@code dir}.
     * Returns how many puffs were pushed.
     */
    public static int gust(ServerLevel level, Vec3 origin, Vec3 dir, double range,
                           double cosHalf, double push) {
        List<Puff> list = CLOUDS.get(level.m_46472_());
        if (list == null || list.isEmpty()) {
            return 0;
        }
        // A puff counts as inside the cone if any part of it is, not just its centre.
        double tan = Math.tan(Math.acos(cosHalf));
        int n = 0;
        for (Puff f : list) {
            double rx = f.x - origin.f_82479_, ry = f.y - origin.f_82480_, rz = f.z - origin.f_82481_;
            double along = rx * dir.f_82479_ + ry * dir.f_82480_ + rz * dir.f_82481_;
            // Puffs behind the origin, or past the range plus the largest possible puff radius,
            // are skipped.
            if (along <= 0 || along > range + END_R) {
                continue;
            }
            double ox = rx - dir.f_82479_ * along, oy = ry - dir.f_82480_ * along, oz = rz - dir.f_82481_ * along;
            double off = Math.sqrt(ox * ox + oy * oy + oz * oz);
            if (off > along * tan + f.radius()) {
                continue;
            }
            // The push falls off to half at full range.
            double k = push * (1.0 - 0.5 * Math.min(1.0, along / range));
            f.vx += dir.f_82479_ * k;
            f.vy += dir.f_82480_ * k + 0.01; // plus a slight lift
            f.vz += dir.f_82481_ * k;
            // Ageing pushed puffs faster means repeated gusts clear the cloud sooner.
            f.age += 3; // pushed puffs age faster
            n++;
        }
        return n;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        CLOUDS.clear(); // keyed by dimension, so puffs would drift on in the next world
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The work runs once per tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();

        // players: keep firing while online, alive and not yet expired
        var sit = SPRAYING.entrySet().iterator();
        while (sit.hasNext()) {
            var e = sit.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            // An entry is kept only while the player is online, alive, within the deadline and
            // fire succeeds. Any failure removes it.
            if (p != null && p.m_6084_() && p.m_9236_().m_46467_() <= e.getValue()
                    && DustSprayerItem.fire(p)) {
                continue;
            }
            sit.remove();
        }

        // machines: the same for fake players
        var mit = MACHINES.entrySet().iterator();
        while (mit.hasNext()) {
            var e = mit.next();
            ServerPlayer p = e.getKey();
            if (p.m_9236_().m_46467_() <= e.getValue() && DustSprayerItem.fire(p)) {
                continue;
            }
            mit.remove(); // expired, or it could not fire
        }

        // clouds: move every puff and, every fourth tick, apply them to nearby
        // entities; empty clouds and clouds in unloaded levels are dropped.
        var cit = CLOUDS.entrySet().iterator();
        while (cit.hasNext()) {
            var entry = cit.next();
            ServerLevel lvl = server.m_129880_(entry.getKey());
            List<Puff> list = entry.getValue();
            // Clouds in levels that are not loaded are dropped whole rather than advanced.
            if (lvl == null || list.isEmpty()) {
                cit.remove();
                continue;
            }
            list.removeIf(f -> !advance(lvl, f));
            // Entity checks run only every fourth server tick, which limits the cost of the ray
            // casts.
            if (server.m_129921_() % 4 == 0 && !list.isEmpty()) {
                affect(lvl, list);
            }
        }
    }

    private static boolean solidAt(ServerLevel lvl, double x, double y, double z) {
        BlockPos bp = BlockPos.m_274561_(x, y, z);
        return !lvl.m_8055_(bp).m_60812_(lvl, bp).m_83281_();
    }

    /** @return false when the puff has run out and should go */
    private static boolean advance(ServerLevel lvl, Puff f) {
        // The age increases before the check, so a puff lives for exactly LIFE advances.
        if (++f.age > LIFE) {
            return false;
        }
        // A puff about to move into an unloaded chunk is dropped, so it never forces or reads
        // unloaded terrain.
        if (!lvl.m_46805_(BlockPos.m_274561_(f.x + f.vx, f.y + f.vy, f.z + f.vz))) {
            return false;
        }
        // Inside a block: stop it and let it age out faster.
        if (solidAt(lvl, f.x, f.y, f.z)) {
            f.vz = 0;
            f.vy = 0;
            f.vx = 0;
            f.age += 3;
            return true;
        }
        // Otherwise collision is checked per axis, so it can slide along walls.
        double m = 0.8;
        if (solidAt(lvl, f.x + f.vx + Math.signum(f.vx) * m, f.y, f.z)) {
            // A blocked axis reverses at a tenth of its speed, which is the weak bounce.
            f.vx *= -0.1;
        }
        if (solidAt(lvl, f.x, f.y + f.vy + Math.signum(f.vy) * m, f.z)) {
            f.vy *= -0.1;
        }
        if (solidAt(lvl, f.x, f.y, f.z + f.vz + Math.signum(f.vz) * m)) {
            f.vz *= -0.1;
        }
        f.x += f.vx;
        f.y += f.vy;
        f.z += f.vz;
        f.vx *= FRICTION;
        // Adding 0.002 every tick settles the rise at 0.002/(1-0.96) = 0.05 blocks per tick.
        f.vy = f.vy * FRICTION + 0.002; // slight upward drift
        f.vz *= FRICTION;
        return true;
    }

    /** Exposes whatever is actually inside the cloud. */
    private static void affect(ServerLevel lvl, List<Puff> list) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (Puff f : list) {
            minX = Math.min(minX, f.x);
            minY = Math.min(minY, f.y);
            minZ = Math.min(minZ, f.z);
            maxX = Math.max(maxX, f.x);
            maxY = Math.max(maxY, f.y);
            maxZ = Math.max(maxZ, f.z);
        }
        // Padded by more than the largest puff radius, so the box catches anything any puff reaches.
        AABB box = new AABB(minX, minY, minZ, maxX, maxY, maxZ).m_82400_(END_R + 1.0);

        for (LivingEntity e : lvl.m_45976_(LivingEntity.class, box)) {
            // The mech and anyone riding it are immune.
            if (e.m_5833_() || !e.m_6084_() || e instanceof CopperMechEntity
                    || e.m_20202_() instanceof CopperMechEntity || !reaches(lvl, e, list)) {
                continue;
            }
            // Tagged players get exposure in place of the mob effects.
            if (e instanceof ServerPlayer sp && sp.m_19880_().contains("mm")) {
                MetroDust.expose(sp);
                continue;
            }
            // Mob effects last 60 ticks, which outlasts the four-tick check interval, so entities
            // inside stay affected without gaps.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false));
        }
    }

    /**
     * True if a puff overlapping {@code e}'s hitbox has a clear line to its
     * centre; at most six overlapping puffs are checked.
     */
    private static boolean reaches(ServerLevel lvl, LivingEntity e, List<Puff> list) {
        AABB bb = e.m_20191_();
        Vec3 target = bb.m_82399_();
        int tries = 0;
        for (Puff f : list) {
            // Distance from the puff's centre to the closest point on the hitbox.
            double dx = f.x - Mth.m_14008_(f.x, bb.f_82288_, bb.f_82291_);
            double dy = f.y - Mth.m_14008_(f.y, bb.f_82289_, bb.f_82292_);
            double dz = f.z - Mth.m_14008_(f.z, bb.f_82290_, bb.f_82293_);
            double r = f.radius();
            if (dx * dx + dy * dy + dz * dz > r * r) {
                continue;
            }
            Vec3 from = new Vec3(f.x, f.y, f.z);
            if (lvl.m_45547_(new ClipContext(from, target, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, e)).m_6662_() == HitResult.Type.MISS) {
                return true;
            }
            // Only the first six overlapping puffs get a ray cast, which caps the number of casts
            // per entity.
            if (++tries >= 6) {
                return false;
            }
        }
        return false;
    }

}
