/*
 * Creates a nanite cloud that eats a sphere of blocks around a point and drives it tick by tick.
 * start builds a swarm and adds it to the static ACTIVE list shared by all swarms; tickAll must
 * then be called each tick and drops any swarm whose tick returns false. The constructor
 * precomputes every position in the sphere, nearest first. Each tick eats up to perTick allowed
 * blocks, widens reach, and draws the cloud. About every 10 ticks it also stings nearby creatures.
 * Once every position is visited, the cloud lingers for LINGER ticks while fading.
 */
package com.dravoro.metromanlives.nano;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A nanite cloud that eats a sphere of blocks around a point, nearest first, stings
 * living things inside it, then lingers and fades once the sphere is done.
 */
final class NanoSwarm {
    /**
     * start appends to this list, tickAll removes finished swarms, and clear empties it.
     */
    private static final List<NanoSwarm> ACTIVE = new ArrayList<>();
    private static final int LINGER = 40;

    private final ServerLevel level;
    private final Vec3 center;
    private final int radius;
    private final float maxHardness;
    private final @Nullable Entity owner;
    private final Player actor;
    private final List<BlockPos> todo = new ArrayList<>();
    private final int perTick;
    private int next;
    private int age;
    private int linger;
    /**
     * Radius of the visible cloud and the sting zone; it starts at half a block and grows only as
     * blocks are eaten.
     */
    private double reach = 0.5;

    private NanoSwarm(ServerLevel level, Vec3 center, int radius, float maxHardness, @Nullable Entity owner) {
        this.level = level;
        this.center = center;
        this.radius = radius;
        this.maxHardness = maxHardness;
        this.owner = owner;
        this.actor = WorldSafety.actor(level, owner);

        BlockPos origin = BlockPos.m_274446_(center);
        int r2 = radius * radius;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -radius, -radius),
                origin.m_7918_(radius, radius, radius))) {
            // The squared-distance test against r2 trims the cube down to a sphere of integer
            // positions.
            if (pos.m_123331_(origin) <= r2) todo.add(pos.m_7949_());
        }
        // Nearest first, so the hole grows outward and reach never shrinks.
        todo.sort(Comparator.comparingDouble(p -> p.m_203193_(center)));
        // Spread the sphere over roughly radius seconds.
        this.perTick = Math.max(2, todo.size() / (radius * 20));
    }

    static void start(ServerLevel level, Vec3 center, int radius, float maxHardness, @Nullable Entity owner) {
        ACTIVE.add(new NanoSwarm(level, center, radius, maxHardness, owner));
        if (owner instanceof ServerPlayer player) Chronicle.award(player, "villain/grey_goo");
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215750_,
                SoundSource.BLOCKS, 0.6f, 1.8f);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11983_,
                SoundSource.BLOCKS, 0.8f, 1.3f);
    }

    static void tickAll() {
        ACTIVE.removeIf(swarm -> !swarm.tick());
    }

    static void clear() {
        ACTIVE.clear();
    }

    /** Returns false once the swarm has fully dispersed. */
    private boolean tick() {
        age++;
        // On the first tick, if nanobotGrief is off, the sweep is marked done at once; the cloud
        // still shows, stings and fades, but eats nothing.
        if (age == 1 && !WorldSafety.nanobotGrief(level)) next = todo.size();

        int eaten = 0;
        // Only eaten blocks count against perTick, so a tick may skip past many positions that are
        // not allowed.
        while (next < todo.size() && eaten < perTick) {
            BlockPos pos = todo.get(next++);
            BlockState state = level.m_8055_(pos);
            if (NanoWorks.edible(level, pos, state, maxHardness) && level.m_7702_(pos) == null
                    && WorldSafety.mayBreak(level, pos, actor)) {
                eat(pos, state, eaten);
                eaten++;
                // The distance of the farthest eaten block plus half a block; for example, a block
                // 3 away gives reach 3.5.
                reach = Math.max(reach, Math.sqrt(pos.m_203193_(center)) + 0.5);
            }
        }

        boolean swept = next >= todo.size();
        if (swept) linger++;
        // Fade runs from 1 down to 0 as linger climbs; at linger 20 it is 0.5.
        double fade = swept ? 1.0 - (double) linger / LINGER : 1.0;
        cloud(fade);
        // fade > 0.3 holds only while linger is below 28, so stings stop late in the fade.
        if (age % 10 == 0 && fade > 0.3) sting();
        if (age % 5 == 0 && !swept) {
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.NANITE_HISS.get(),
                    SoundSource.BLOCKS, 1.0f, 0.6f + level.f_46441_.m_188501_() * 0.5f);
        }
        // Returns false on the LINGER-th lingering tick, which makes tickAll drop the swarm.
        return linger < LINGER;
    }

    private void eat(BlockPos pos, BlockState state, int i) {
        level.m_7471_(pos, false);
        // i is the count eaten so far this tick; entries 0, 3, 6 and so on get a spinning display
        // copy of the old state, and the rest get a particle burst.
        if (i % 3 == 0) {
            Display.BlockDisplay shard = NanoWorks.spawnDisplay(level, pos, state, 1f, 0f);
            if (shard != null) {
                float spin = level.f_46441_.m_188499_() ? 220f : -220f;
                // The spin starts 2 ticks later and runs for 10 ticks, then the display is removed
                // at tick 13.
                NanoWorks.later(2, () -> NanoWorks.animate(shard, 0, spin, 10));
                NanoWorks.later(13, () -> NanoWorks.discard(shard));
            }
        } else {
            Vec3 centerPos = Vec3.m_82512_(pos);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    centerPos.f_82479_, centerPos.f_82480_, centerPos.f_82481_, 3, 0.3, 0.3, 0.3, 0.02);
        }
        NanoWorks.crawl(level, NanoParticles.goo(), pos, 3);
    }

    private void cloud(double fade) {
        RandomSource rnd = level.f_46441_;
        // At full fade, radius 2 gives 40 * 0.5 + 10 = 30 puffs, and radius 4 or more gives 50.
        int puffs = (int) (40 * fade * Math.min(1.0, radius / 4.0) + 10 * fade);
        for (int i = 0; i < puffs; i++) {
            double dx = rnd.m_188583_();
            double dy = rnd.m_188583_();
            double dz = rnd.m_188583_();
            double len = Math.max(0.01, Math.sqrt(dx * dx + dy * dy + dz * dz));
            // A random direction is scaled to between 0.55 and 1 times reach, so puffs form a
            // thick shell rather than filling the middle.
            double d = reach * (0.55 + 0.45 * Math.sqrt(rnd.m_188500_())) / len;
            double x = center.f_82479_ + dx * d;
            double y = center.f_82480_ + dy * d;
            double z = center.f_82481_ + dz * d;
            level.m_8767_(NanoParticles.goo(), x, y, z, 0,
                    (rnd.m_188500_() - 0.5) * 1.6, (rnd.m_188500_() - 0.5) * 1.6, (rnd.m_188500_() - 0.5) * 1.6, 1.0);
        }
    }

    private void sting() {
        AABB box = new AABB(center, center).m_82400_(reach);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            // The box only narrows the search; the squared-distance test keeps the zone a sphere,
            // and the owner is never hurt.
            if (entity == owner || entity.m_20238_(center) > reach * reach) continue;
            entity.m_6469_(level.m_269111_().m_269425_(), radius >= 6 ? 3.0f : 2.0f);
        }
    }
}
