/*
 * Sends fading particle effects over a finished crater to nearby players for a fixed lifetime,
 * changing no blocks. Each step call advances the age, emits only on even ages, and scales
 * particle counts and chances by a fade factor that falls linearly to 0 as age nears LIFE. For
 * each player in reach, step picks ring and floor counts, and send turns a random angle and
 * distance into a surface position and emits there. Step ignores the deadline and returns true
 * once age reaches LIFE.
 */
package com.dravoro.metromanlives.impact;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Vector3f;

/**
 * Lingering effects over a finished crater.
 *
 * <p>Blocks are never touched. Only particles are sent, per nearby player,
 * whose density and vigour decay with the crater's age, so it visibly moves
 * from raw impact to cooling.
 */
final class GhostCrater implements MeteorImpact.Job {

    /**
     * With only even ages emitting, this gives 300 emission rounds.
     */
    private static final int LIFE = 20 * 30; // lifetime in steps
    private static final DustParticleOptions SCORCH =
        new DustParticleOptions(new Vector3f(0.08f, 0.07f, 0.06f), 2.4f);
    private static final DustParticleOptions EMBER =
        new DustParticleOptions(new Vector3f(1f, 0.45f, 0.12f), 1.2f);

    private final ServerLevel level;
    private final int cx, cy, cz;
    private final float radius;
    private final BlockParticleOption crack;
    private final RandomSource random;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private int age;

    GhostCrater(ServerLevel level, BlockPos center, float radius, BlockState ground, long seed) {
        this.level = level;
        this.cx = center.m_123341_();
        this.cy = center.m_123342_();
        this.cz = center.m_123343_();
        // The floor of 2 keeps the ring and floor spreads from collapsing for a tiny crater.
        this.radius = Math.max(2f, radius);
        // An air ground state is swapped for a fixed block so the flakes always show a solid
        // block.
        this.crack = new BlockParticleOption(ParticleTypes.f_123794_,
            ground.m_60795_() ? Blocks.f_50493_.m_49966_() : ground);
        this.random = RandomSource.m_216335_(seed);
    }

    @Override
    public boolean step(long deadline) {
        age++;
        // Odd ages emit nothing but still count toward the lifetime check.
        if (age % 2 != 0) return age >= LIFE;
        // Worked: age 300 gives fade 0.5; age 600 gives 0.
        float fade = 1f - age / (float) LIFE;
        double reach = radius * 2.0f + 64.0f;
        for (ServerPlayer p : level.m_6907_()) {
            double hx = p.m_20185_() - cx, hz = p.m_20189_() - cz;
            // Squared horizontal distances are compared, avoiding a square root per player.
            if (hx * hx + hz * hz > reach * reach) continue;
            // Worked: radius 10 gives base min(40, 14) = 14, so at fade 0.5 ring = round(14 *
            // 0.65) = 9. Ring keeps at least 30% of its base, while floor reaches 0.
            int ring = Math.round(Math.min(40f, 6f + radius * 0.8f) * (0.3f + 0.7f * fade));
            int floor = Math.round(Math.min(30f, 4f + radius * 0.5f) * fade);
            for (int i = 0; i < ring; i++) {
                double a = random.m_188500_() * Math.PI * 2.0;
                // Distances of 0.92 to 1.12 radii cluster the ring around the lip.
                double d = radius * (0.92 + random.m_188500_() * 0.2);
                send(p, a, d, true, fade);
            }
            for (int i = 0; i < floor; i++) {
                double a = random.m_188500_() * Math.PI * 2.0;
                // The square root spreads points evenly by area over the disc instead of bunching
                // them at the centre.
                double d = radius * Math.sqrt(random.m_188500_()) * 0.9;
                send(p, a, d, false, fade);
            }
        }
        return age >= LIFE;
    }

    private void send(ServerPlayer p, double a, double d, boolean rim, float fade) {
        int x = cx + (int) Math.round(Math.cos(a) * d);
        int z = cz + (int) Math.round(Math.sin(a) * d);
        // Skip positions in unloaded chunks.
        if (!level.m_46805_(pos.m_122178_(x, cy, z))) return;
        double y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 0.05;
        double px = x + random.m_188500_(), pz = z + random.m_188500_();
        if (rim) {
            // Rim flakes of what was struck, with a few rising particles while hot.
            level.m_8624_(p, crack, true, px, y + 0.1, pz, 3, 0.3, 0.05, 0.3, 0.15);
            if (random.m_188501_() < 0.35f * fade + 0.1f) {
                // With a count of 0 the offsets act as a direction, giving an upward drift that
                // slows as fade drops.
                level.m_8624_(p, ParticleTypes.f_123777_, true, px, y, pz, 0, 0.0, 0.04 + 0.04 * fade, 0.0, 1.0);
            }
        } else {
            // The floor: soot, the occasional ember and a few rising particles, thinning as it cools.
            level.m_8624_(p, SCORCH, true, px, y, pz, 2, 0.4, 0.0, 0.4, 0.0);
            if (random.m_188501_() < 0.5f * fade) {
                level.m_8624_(p, EMBER, true, px, y + 0.1, pz, 1, 0.3, 0.05, 0.3, 0.0);
            }
            if (random.m_188501_() < 0.15f * fade) {
                level.m_8624_(p, ParticleTypes.f_123755_, true, px, y + 0.2, pz, 0, 0.0, 0.06, 0.0, 1.0);
            }
        }
    }
}
