/*
 * Carries out a copper bomb's blast and what follows it. detonate makes the explosion and shrapnel
 * at once and queues a Job. onServerTick ages every queued job by one each server tick, releasing
 * gas and finally scattering copper dust at fixed ages. Compressed bombs use the larger figures
 * and also repeat the gas burst. All jobs sit in one static list shared by every dimension, each
 * job holds its own level key and point, and the list is emptied when the server stops.
 */
package com.dravoro.metromanlives.bomb;

import com.dravoro.metromanlives.dust.CopperDustLayer;
import com.dravoro.metromanlives.dust.DustCloud;
import com.dravoro.metromanlives.grenade.Shrapnel;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "metromanlives")
public final class BombJob {
    private BombJob() {}

    private static final float BLAST = 6.0f;
    private static final float BIG_BLAST = 10.0f;
    private static final int SHARDS = 64;
    private static final int BIG_SHARDS = 96;
    private static final double SHARD_RANGE = 16.0;
    private static final double BIG_SHARD_RANGE = 24.0;

    private static final int GAS_AT = 20;
    private static final int GAS_PUFFS = 150;
    private static final double GAS_SPEED = 0.18;

    private static final int BIG_GAS_PUFFS = 180;
    private static final int BIG_GAS_MORE = 150;
    private static final double BIG_GAS_SPEED = 0.38;
    /**
     * For compressed bombs, extra gas bursts fall every GAS_EVERY ticks after GAS_AT up to
     * GAS_END: ages 28, 36 and so on through 100, which makes ten bursts.
     */
    private static final int GAS_EVERY = 8;
    private static final int GAS_END = 100;

    /**
     * Dust is the last step of a job. It comes at age 70 for a plain bomb and at 120 for a
     * compressed one, after all of its gas bursts.
     */
    private static final int DUST_AT = 70;
    private static final int BIG_DUST_AT = 120;
    private static final int DUST_RADIUS = 7;
    private static final int BIG_DUST_RADIUS = 12;
    private static final float DUST_DENSITY = 0.35f;
    private static final float BIG_DUST_DENSITY = 0.45f;

    // Delayed gas and dust effects that follow a detonation, counted in server ticks
    private static final class Job {
        final ResourceKey<Level> dim;
        final Vec3 pos;
        final boolean compressed;
        /**
         * Counts processed ticks. It is raised before any check, so the first tick a job is seen
         * it reads 1.
         */
        int age;
        Job(ResourceKey<Level> dim, Vec3 pos, boolean compressed) {
            this.dim = dim; this.pos = pos; this.compressed = compressed;
        }
    }

    private static final List<Job> JOBS = new ArrayList<>();

    static void detonate(ServerLevel level, PrimedCopperBomb bomb, @Nullable LivingEntity owner, boolean compressed) {
        // The point is lifted 1/16 block above the bomb; the shrapnel and the queued job use a
        // further 0.5 above that.
        Vec3 pos = bomb.m_20182_().m_82520_(0, 1 / 16d, 0);
        // Power is 6 or 10. Interaction TNT is used only when WorldSafety.explosiveGrief allows
        // it, otherwise NONE.
        level.m_254849_(bomb, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                compressed ? BIG_BLAST : BLAST,
                WorldSafety.explosiveGrief(level) ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);

        // Shrapnel is attributed to the owner when one is given, otherwise to the bomb entity
        // itself.
        Entity source = owner != null ? owner : bomb;
        Shrapnel.blast(level, pos.m_82520_(0, 0.5, 0),
                compressed ? BIG_SHARDS : SHARDS,
                compressed ? BIG_SHARD_RANGE : SHARD_RANGE,
                source, compressed ? 1 : 0);

        // Only the dimension key is kept, and the level is looked up again from the server on each
        // tick.
        JOBS.add(new Job(level.m_46472_(), pos.m_82520_(0, 0.5, 0), compressed));
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        JOBS.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs in the END phase only, so each job ages once per tick.
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job j = it.next();
            ServerLevel level = server.m_129880_(j.dim);
            // A job whose dimension lookup returns null, or whose point fails the m_46805_ check,
            // is dropped for good, skipping any gas or dust still due.
            if (level == null || !level.m_46805_(BlockPos.m_274446_(j.pos))) { it.remove(); continue; }
            int t = ++j.age;

            if (t == GAS_AT) {
                level.m_6263_(null, j.pos.f_82479_, j.pos.f_82480_, j.pos.f_82481_,
                        SoundEvents.f_11937_, SoundSource.BLOCKS,
                        j.compressed ? 2.0f : 1.2f, 0.6f);
                DustCloud.burst(level, j.pos,
                        j.compressed ? BIG_GAS_PUFFS : GAS_PUFFS,
                        j.compressed ? BIG_GAS_SPEED : GAS_SPEED);
            } else if (j.compressed && t > GAS_AT && t <= GAS_END && (t - GAS_AT) % GAS_EVERY == 0) {
                level.m_6263_(null, j.pos.f_82479_, j.pos.f_82480_, j.pos.f_82481_,
                        SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0f, 0.5f);
                DustCloud.burst(level, j.pos, BIG_GAS_MORE, BIG_GAS_SPEED);
            }

            if (t == (j.compressed ? BIG_DUST_AT : DUST_AT)) {
                CopperDustLayer.scatter(level, BlockPos.m_274446_(j.pos),
                        j.compressed ? BIG_DUST_RADIUS : DUST_RADIUS,
                        j.compressed ? BIG_DUST_DENSITY : DUST_DENSITY);
                // Removing through the iterator is what ends the job; apart from clearing all jobs
                // when the server stops, no other path removes a job while its area stays loaded.
                it.remove();
            }
        }
    }
}
