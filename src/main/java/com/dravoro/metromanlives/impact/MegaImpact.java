/*
 * Runs the aftermath of a large impact as resumable jobs handed to MeteorImpact, plus a
 * tick-driven list of poisoning zones. start queues the tree ring at once and wraps the lava and
 * fallout jobs in AfterCrater, so they stay idle until the given crater job reports done; it then
 * registers a zone. Each job's step walks a precomputed list of columns or a count of pools,
 * checks a nanoTime deadline, and returns false to be resumed later or true when finished. Zones
 * sit in one static list shared by all levels; the server tick ages them, sends particles to
 * nearby players and adds scoreboard doses, and server stop empties the list.
 */
package com.dravoro.metromanlives.impact;

import com.dravoro.metromanlives.bomb.ModBomb;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Aftermath of a very large impact: a ring of felled trees, lava pools in the
 * crater, a copper-dust fallout layer and a lingering copper-dust cloud that
 * raises poisoning scores of players inside it.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class MegaImpact {

    /** Fall distance at which the aftermath starts fading in. */
    static final double START = 7500.0;

    /** Base fallout cloud lifetime (5 min) and per-dose scoreboard amounts. */
    static final int FALLOUT_TICKS = 6000;
    /**
     * Full-strength amounts; dose scales them by a factor between 0.125 and 1 before adding.
     */
    static final int FALLOUT_POISON = 600;
    static final int FALLOUT_RADIATION = 40;

    /** setBlock flags: notify clients, skip neighbour shape updates. */
    private static final int FLAGS = 18;

    /**
     * floorAt refuses to turn blocks with this tag into lava.
     */
    private static final TagKey<Block> COPPER = BlockTags.create(new ResourceLocation("metromanlives", "copper_any"));
    /** Never turned into lava: blocks tagged metromanlives:flight_proof. */
    private static final TagKey<Block> PROTECTED = BlockTags.create(new ResourceLocation("metromanlives", "flight_proof"));

    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.42f, 0.80f, 0.55f), 2.2f);
    private static final DustParticleOptions COPPER_DUST = new DustParticleOptions(new Vector3f(0.72f, 0.45f, 0.20f), 1.6f);

    /**
     * startZone adds to this list, onServerTick ages entries and removes expired ones, and
     * onServerStopping clears it.
     */
    private static final List<Zone> zones = new ArrayList<>();

    /**
     * Scales the fallout radius in start and the horizontal particle spread in drift, where 20 ×
     * 0.5 gives up to 10 blocks either side of the player.
     */
    static final float FALLOUT_WIDTH = 0.5F;
    /**
     * Scales drift's vertical offset, so (-2 to 12) × 0.25 puts particles from 0.5 below to 3
     * blocks above the player's y.
     */
    static final float FALLOUT_HEIGHT = 0.25F;

    private MegaImpact() {}

    /**
     * Ramps from 0 at START to 1 at START + 2500 and caps at 1 but has no floor; e.g. fell 8750
     * gives 0.5, and fell below START gives a negative value, which LavaPools clamps to 0 but
     * startZone does not.
     */
    static float top(double fell) {
        return (float) Math.min(1.0, (fell - START) / 2500.0);
    }

    /**
     * Crater-relative aftermath: tree ring, lava, fallout. Lava and fallout wait
     * for the crater job to finish before they start.
     */
    static void start(ServerLevel level, BlockPos center, float radius, float treeShock, float shock,
                      float top, CraterJob crater, long seed, WorldSafety.Guard guard) {
        // The ring runs from 1.4 × radius out to the larger of 1.6 × radius and 0.85 × treeShock;
        // e.g. radius 20 and treeShock 60 give 28 to 51.
        MeteorImpact.addJob(new TreeRing(level, center, radius * 1.4f,
                Math.max(radius * 1.6f, treeShock * 0.85f), seed, guard));
        // Each job XORs the seed with its own constant, so lava and fallout draw different random
        // sequences from one impact seed.
        MeteorImpact.addJob(new AfterCrater(crater,
                new LavaPools(level, center, radius, top, seed ^ 0x5deece66dL, guard)));
        // Fallout radius is radius × 1.6 × FALLOUT_WIDTH, rounded; e.g. radius 20 gives 16, and
        // Fallout raises anything below 4 to 4.
        MeteorImpact.addJob(new AfterCrater(crater,
                new Fallout(level, center, Math.round(radius * 1.6f * FALLOUT_WIDTH), seed ^ 0x2545f491L, guard)));
        startZone(level, center, shock, top);
    }

    /** Standalone copper-dust cloud and poisoning zone. */
    static void startZone(ServerLevel level, BlockPos center, float shock, float top) {
        // The cloud radius is half the shock; the lifetime adds top × FALLOUT_TICKS to the base,
        // so top 0.5 gives 9000 ticks and top 1 gives 12000.
        zones.add(new Zone(level, Vec3.m_82512_(center), shock * 0.5f,
                FALLOUT_TICKS + Math.round(FALLOUT_TICKS * top)));
    }

    /** Solid, non-replaceable, dry ground that is neither log nor leaves. */
    private static boolean solidGround(BlockState s) {
        return !s.m_60795_() && !s.m_247087_() && s.m_60819_().m_76178_()
                && !s.m_204336_(BlockTags.f_13106_) && !s.m_204336_(BlockTags.f_13035_);
    }

    /** The inner job only wakes once the crater job it builds on has finished. */
    private record AfterCrater(CraterJob crater, MeteorImpact.Job inner) implements MeteorImpact.Job {
        @Override
        public boolean step(long deadline) {
            // The && short-circuits, so the inner job is never stepped while the crater is
            // unfinished, and the wrapper reports unfinished until then.
            return crater.isDone() && inner.step(deadline);
        }
    }

    /**
     * Precomputes the ring columns in distance order, then fells one column per iteration,
     * resuming from next. fallen holds the packed positions of laid logs, so later columns neither
     * scan through nor clear trunks already laid.
     */
    private static final class TreeRing implements MeteorImpact.Job {
        final ServerLevel level;
        final int cx, cy, cz;
        /** Ring columns, closest to the crater first. */
        final int[] colX, colZ;
        final Set<Long> fallen = new HashSet<>();
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final WorldSafety.Guard guard;
        int next;

        /**
         * @param inner ring inner radius
         * @param outer ring outer radius
         */
        TreeRing(ServerLevel level, BlockPos center, float inner, float outer, long seed, WorldSafety.Guard guard) {
            this.level = level;
            this.guard = guard;
            this.cx = center.m_123341_();
            this.cy = center.m_123342_();
            this.cz = center.m_123343_();
            int reach = (int) Math.ceil(outer);
            float innerSq = inner * inner;
            float outerSq = outer * outer;
            // Columns keyed (radius^2, dx, dz), so sorting orders them by distance from the center.
            long[] keyed = new long[(int) (Math.PI * (outerSq - innerSq)) + 8 * reach + 16];
            int count = 0;
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    int distSq = dx * dx + dz * dz;
                    // The int distSq is compared against float squares; e.g. inner 28 gives
                    // innerSq 784, so the column at dx 28, dz 0 is included.
                    if (distSq < innerSq || distSq > outerSq || count >= keyed.length) continue;
                    keyed[count++] = ((long) distSq << 32) | ((dx + 32768L) << 16) | (dz + 32768L);
                }
            }
            keyed = Arrays.copyOf(keyed, count);
            Arrays.sort(keyed);
            this.colX = new int[count];
            this.colZ = new int[count];
            for (int i = 0; i < count; i++) {
                // Reverses the 32768 offsets applied when packing.
                colX[i] = (int) ((keyed[i] >>> 16) & 0xFFFF) - 32768;
                colZ[i] = (int) (keyed[i] & 0xFFFF) - 32768;
            }
        }

        @Override
        public boolean step(long deadline) {
            while (next < colX.length) {
                column(colX[next], colZ[next]);
                next++;
                // The deadline is read only every 16 columns to limit nanoTime calls; next is
                // already advanced, so a resumed step starts at the first unprocessed column.
                if ((next & 15) == 0 && System.nanoTime() >= deadline) return false;
            }
            return true;
        }

        private void column(int dx, int dz) {
            int x = cx + dx;
            int z = cz + dz;
            if (!level.m_46805_(pos.m_122178_(x, cy, z)) || !guard.column(x, cy, z)) return;
            // The highest motion-blocking block in the column, where the downward scan starts.
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            // Scan down through logs, leaves and replaceable blocks, counting logs.
            int logs = 0;
            BlockState log = null;
            int y = top;
            // The scan stops at the first block that is not a log, leaf, air or dry replaceable,
            // or at a laid log; if 64 blocks pass without a stop, y ends 64 below top.
            for (int i = 0; i < 64; i++) {
                pos.m_122178_(x, y, z);
                if (fallen.contains(pos.m_121878_())) break; // already laid by another column
                BlockState s = level.m_8055_(pos);
                if (s.m_204336_(BlockTags.f_13106_)) {
                    logs++;
                    if (log == null) log = s;
                } else if (!s.m_204336_(BlockTags.f_13035_) && !s.m_60795_()
                        && !(s.m_247087_() && s.m_60819_().m_76178_())) {
                    break;
                }
                y--;
            }
            // Skip columns with neither logs nor leaves on top.
            if (logs == 0 && !level.m_8055_(pos.m_122178_(x, top, z)).m_204336_(BlockTags.f_13035_)) return;
            // Everything above this y is treated as standing tree; the trunk is laid on the
            // surface near it.
            int ground = y;
            // Clear standing logs and leaves above the ground.
            for (int yi = top; yi > ground; yi--) {
                pos.m_122178_(x, yi, z);
                if (fallen.contains(pos.m_121878_())) continue;
                BlockState s = level.m_8055_(pos);
                if (s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), FLAGS);
                }
            }
            // A single log or none only clears the column; at least two logs are needed to lay a
            // trunk.
            if (logs < 2 || log == null) return;
            // Lay the trunk outward along the dominant axis, up to 10 blocks long.
            boolean alongX = Math.abs(dx) >= Math.abs(dz);
            int sx = alongX ? Integer.signum(dx) : 0;
            int sz = alongX ? 0 : Integer.signum(dz);
            // Logs with an axis property are turned to lie along the chosen axis; other states are
            // laid unchanged.
            BlockState lying = log.m_61138_(BlockStateProperties.f_61365_)
                    ? log.m_61124_(BlockStateProperties.f_61365_,
                            alongX ? Direction.Axis.X : Direction.Axis.Z)
                    : log;
            // The trunk starts at the column itself (k = 0); e.g. 6 logs counted give a 6-block
            // trunk, and 14 give 10.
            int length = Math.min(logs, 10);
            for (int k = 0; k < length; k++) {
                int px = x + sx * k;
                int pz = z + sz * k;
                if (!level.m_46805_(pos.m_122178_(px, ground, pz)) || !guard.column(px, ground, pz)) break;
                // Stop where the terrain steps more than 3 blocks from the ground level.
                int py = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
                // py is the first position above the surface without leaves, so the trunk follows
                // gentle slopes within 3 blocks of ground + 1.
                if (Math.abs(py - (ground + 1)) > 3) break;
                pos.m_122178_(px, py, pz);
                BlockState here = level.m_8055_(pos);
                // The trunk stops at the first spot that is not dry replaceable, instead of
                // overwriting it.
                if (!(here.m_247087_() && here.m_60819_().m_76178_())) break;
                level.m_7731_(pos, lying, FLAGS);
                fallen.add(pos.m_121878_());
            }
        }
    }

    /**
     * Digs a set number of lava pools at random spots inside the crater, drawing from its own
     * seeded random source so the same seed gives the same pools.
     */
    private static final class LavaPools implements MeteorImpact.Job {
        final ServerLevel level;
        final int cx, cy, cz;
        final float radius;
        final float top;
        final int pools;
        final RandomSource random;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final WorldSafety.Guard guard;
        int done;

        LavaPools(ServerLevel level, BlockPos center, float radius, float top, long seed, WorldSafety.Guard guard) {
            this.level = level;
            this.guard = guard;
            this.cx = center.m_123341_();
            this.cy = center.m_123342_();
            this.cz = center.m_123343_();
            this.radius = radius;
            this.top = Math.max(0.0f, top);
            // Between 4 and 12 pools; e.g. top 0.5 gives 4 + 4 = 8.
            this.pools = 4 + Math.round(8 * this.top);
            this.random = RandomSource.m_216335_(seed);
        }

        @Override
        public boolean step(long deadline) {
            while (done < pools) {
                pool();
                done++;
                // The deadline is checked after every pool; comparing done with pools means the
                // step that finishes the last pool reports done.
                if (System.nanoTime() >= deadline) return done >= pools;
            }
            return true;
        }

        private void pool() {
            double a = random.m_188500_() * Math.PI * 2.0;
            // The square root spreads pool centres evenly over the disk of radius 0.7 × radius,
            // instead of crowding them toward the centre.
            double d = radius * 0.7 * Math.sqrt(random.m_188500_());
            int px = cx + (int) Math.round(Math.cos(a) * d);
            int pz = cz + (int) Math.round(Math.sin(a) * d);
            // r is at least 2; the random bound widens with top, from 2 at top 0 to 5 at top 1.
            int r = 2 + random.m_188503_(2 + Math.round(3 * top));
            Set<Long> target = new HashSet<>();
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The +1 rounds the disk out slightly; for r 2 it admits dx 2, dz 1, since 5 ≤
                    // 5.
                    if (dx * dx + dz * dz > r * r + 1) continue;
                    BlockPos floor = floorAt(px + dx, pz + dz);
                    // The set holds packed floor positions, so repeated positions collapse and
                    // neighbours can be looked up by key.
                    if (floor != null) target.add(floor.m_121878_());
                }
            }
            BlockState lava = Blocks.f_49991_.m_49966_();
            for (long key : target) {
                BlockPos p = BlockPos.m_122022_(key);
                // Lava goes only where every side is another pool cell or solid ground and solid
                // ground lies below, so the pool is walled in.
                if (!contained(p, target)) continue;
                level.m_7731_(p, lava, 3);
            }
        }

        /** Every horizontal neighbour inside the pool or solid ground, and solid ground below. */
        private boolean contained(BlockPos p, Set<Long> target) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.m_121945_(dir);
                if (!target.contains(n.m_121878_()) && !solidGround(level.m_8055_(n))) return false;
            }
            return solidGround(level.m_8055_(p.m_7495_()));
        }

        /** Top ground block of a column near the crater, or null if missing or unfit for lava. */
        private BlockPos floorAt(int x, int z) {
            if (!level.m_46805_(pos.m_122178_(x, cy, z)) || !guard.column(x, cy, z)) return null;
            // The search window sits around the crater centre and is clamped inside the level's
            // height limits; e.g. cy 64 and radius 20 scan from 82 down to 49.
            int from = Math.min(level.m_151558_() - 1, cy + (int) Math.ceil(radius * 0.8f) + 2);
            int to = Math.max(level.m_141937_() + 1, cy - (int) Math.ceil(radius * 0.42f) - 6);
            for (int y = from; y >= to; y--) {
                BlockState s = level.m_8055_(pos.m_122178_(x, y, z));
                if (s.m_60795_() || (s.m_247087_() && s.m_60819_().m_76178_())) continue; // air or dry replaceable
                // The first other block from the top decides; unfit ground gives no lava.
                if (!solidGround(s) || s.m_204336_(COPPER) || s.m_204336_(PROTECTED)
                        || s.m_155947_() || s.m_60800_(level, pos) < 0.0f) return null;
                return pos.m_7949_();
            }
            return null;
        }
    }

    /**
     * Scatters dust layers over a square of side 2r + 1 around the centre, walking it row by row
     * from the resume index next.
     */
    private static final class Fallout implements MeteorImpact.Job {
        final ServerLevel level;
        final int cx, cz, r, side;
        final RandomSource random;
        final BlockState dust = ModBomb.COPPER_DUST_LAYER.get().m_49966_();
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final WorldSafety.Guard guard;
        int next;

        Fallout(ServerLevel level, BlockPos center, int r, long seed, WorldSafety.Guard guard) {
            this.level = level;
            this.guard = guard;
            this.cx = center.m_123341_();
            this.cz = center.m_123343_();
            this.r = Math.max(4, r);
            this.side = 2 * this.r + 1;
            this.random = RandomSource.m_216335_(seed);
        }

        @Override
        public boolean step(long deadline) {
            for (int total = side * side; next < total; ) {
                int dx = next % side - r;
                // Index to offset; e.g. r 4 gives side 9, and next 10 maps to dx -3, dz -3.
                int dz = next / side - r;
                next++;
                column(dx, dz);
                // The deadline is read every 32 columns; next is advanced before each column, so a
                // resumed step does not repeat one.
                if ((next & 31) == 0 && System.nanoTime() >= deadline) return false;
            }
            return true;
        }

        private void column(int dx, int dz) {
            double d = Math.sqrt(dx * dx + dz * dz) / (r + 0.5);
            // Denser toward the center, with per-block randomness.
            if (d > 1.0 || random.m_188501_() > 0.60f * (1.0 - 0.7 * d)) return;
            int x = cx + dx;
            int z = cz + dz;
            if (!level.m_46805_(pos.m_122178_(x, 64, z)) || !guard.column(x, 64, z)) return;
            // Dust is placed at the first position above the surface, ignoring leaves.
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            pos.m_122178_(x, top, z);
            BlockState here = level.m_8055_(pos);
            // Only into air or dry replaceable blocks where the dust layer can survive.
            if (!(here.m_60795_() || here.m_247087_() && here.m_60819_().m_76178_())
                    || here.m_60713_(dust.m_60734_()) || !dust.m_60710_(level, pos)) return;
            level.m_7731_(pos, dust, FLAGS);
        }
    }

    /**
     * One lingering cloud: centre c, radius in blocks, and life in ticks, with age counting the
     * server ticks seen.
     */
    private static final class Zone {
        final ServerLevel level;
        final Vec3 c;
        final float radius;
        final int life;
        int age;

        Zone(ServerLevel level, Vec3 c, float radius, int life) {
            this.level = level;
            this.c = c;
            this.radius = radius;
            this.life = life;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each zone ages once per server tick.
        if (event.phase != TickEvent.Phase.END || zones.isEmpty()) return;
        Iterator<Zone> it = zones.iterator();
        while (it.hasNext()) {
            Zone zone = it.next();
            // Age is raised before the check, so a zone takes effect for ages 1 through life and
            // is removed on the next tick.
            if (++zone.age > zone.life) {
                it.remove();
                continue;
            }
            // Falls from about 1 to 0 over the zone's life; e.g. life 9000 at age 4500 gives 0.5.
            float fade = 1.0f - (float) zone.age / zone.life;
            for (ServerPlayer p : zone.level.m_6907_()) {
                double hx = p.m_20185_() - zone.c.f_82479_;
                double hz = p.m_20189_() - zone.c.f_82481_;
                double dist = Math.sqrt(hx * hx + hz * hz);
                // Distance is horizontal only; a player's height does not matter.
                if (dist > zone.radius + 48.0f) continue;
                // Particles for players within 48 blocks of the edge; doses only inside the cloud.
                if (zone.age % 2 == 0) drift(zone, p, fade);
                // Doses land every 20 ticks; near is 1 at the centre and 0 at the edge.
                if (zone.age % 20 != 0 || dist > zone.radius) continue;
                dose(p, (float) (1.0 - dist / zone.radius), fade, zone.age);
            }
        }
    }

    private static void drift(Zone zone, ServerPlayer p, float fade) {
        RandomSource rnd = p.m_217043_();
        // From 8 particle spots at full strength down to 2 as the cloud fades.
        int n = Math.round(2 + 6 * fade);
        for (int i = 0; i < n; i++) {
            double x = p.m_20185_() + (rnd.m_188500_() * 2.0 - 1.0) * 20.0 * FALLOUT_WIDTH;
            double z = p.m_20189_() + (rnd.m_188500_() * 2.0 - 1.0) * 20.0 * FALLOUT_WIDTH;
            double hx = x - zone.c.f_82479_;
            double hz = z - zone.c.f_82481_;
            // Spots are chosen around the player but kept inside the cloud, so players near the
            // edge see fewer particles.
            if (hx * hx + hz * hz > zone.radius * zone.radius) continue; // only inside the cloud
            double y = p.m_20186_() + (-2.0 + rnd.m_188500_() * 14.0) * FALLOUT_HEIGHT;
            zone.level.m_8624_(p, i % 3 == 0 ? COPPER_DUST : GREEN, false,
                    x, y, z, 1, 0.4, 0.2, 0.4, 0.01);
            if (i % 2 == 0) {
                zone.level.m_8624_(p, ParticleTypes.f_123790_, false,
                        x, y + 0.5, z, 2, 0.6, 0.1, 0.6, 0.0);
            }
        }
    }

    private static void dose(ServerPlayer p, float near, float fade, int age) {
        if (!p.m_19880_().contains("mm") || p.m_7500_() || p.m_5833_() || !p.m_6084_()) return;
        // A positive "mmi" score makes the player immune.
        Scoreboard sb = p.m_36329_();
        Objective imm = sb.m_83477_("mmi");
        if (imm != null && sb.m_83461_(p.m_6302_(), imm)
                && sb.m_83471_(p.m_6302_(), imm).m_83400_() > 0) return;
        // The dose factor runs from 0.125 to 1; e.g. near 1 and fade 1 give 600 poison and 40
        // radiation, while near 0 and fade 0 give 75 and 5.
        float k = (0.25f + 0.75f * near) * (0.5f + 0.5f * fade);
        add(sb, p, "mmp", Math.round(FALLOUT_POISON * k), 50000);
        add(sb, p, "mmr", Math.round(FALLOUT_RADIATION * k), 10000);
        // Age here is always a multiple of 20, so the warning shows on every fifth dose.
        if (age % 100 == 0) {
            p.m_5661_(Component.m_237113_("Copper fallout! Get out of the dust!")
                    .m_130938_(s -> s.m_178520_(0x6FCF97)), true);
        }
    }

    /**
     * Looks the objective up and creates it when absent, so add never works on a missing
     * objective.
     */
    private static Objective objective(Scoreboard sb, String name) {
        Objective o = sb.m_83477_(name);
        if (o == null) o = sb.m_83436_(name, ObjectiveCriteria.f_83588_,
                Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
        return o;
    }

    private static void add(Scoreboard sb, ServerPlayer p, String name, int amount, int cap) {
        Score s = sb.m_83471_(p.m_6302_(), objective(sb, name));
        // The sum is done in long before capping, so a large score cannot overflow; e.g. 49800
        // plus 600 is stored as 50000.
        s.m_83402_((int) Math.min(cap, (long) s.m_83400_() + amount));
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        zones.clear(); // a lingering cloud ends with the server
    }
}
