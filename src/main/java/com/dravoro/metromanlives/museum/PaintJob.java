/*
 * Runs flood-fill recolour jobs over connected statue blocks. Each job sets the PAINTED property
 * of every statue block it reaches to the job's target, working through a limited number of
 * positions per server tick. start creates a job seeded with the used position, plays a sound and
 * may adjust reputation. onTick then calls step on every active job at the end of each server tick
 * and drops a job once step returns false, which happens right after finish runs. Jobs share the
 * static JOBS list, and busy lets callers refuse a second job on any position that a running job
 * has already recorded in its seen set.
 */
package com.dravoro.metromanlives.museum;

import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.chronicle.Reputation;
import com.dravoro.metromanlives.hero.Identity;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Gradual, tick-budgeted recolouring of the statue blocks connected to the
 * one that was hit. It changes the real blockstates, a few at a time,
 * spread over several ticks.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class PaintJob {

    /**
     * Cap on blocks a single job actually changes; once done reaches it, the next polled position
     * ends the job even if the frontier still holds entries.
     */
    private static final int LIMIT = 60_000;
    private static final Vector3f BLUE = new Vector3f(0.18f, 0.42f, 0.95f);
    private static final Vector3f DARK = new Vector3f(0.05f, 0.06f, 0.12f);

    /**
     * Active jobs for every level, with removal done only through the iterator in onTick.
     */
    private static final List<PaintJob> JOBS = new ArrayList<>();

    private final ServerLevel level;
    private final boolean paint;
    private final UUID player;
    private final int perTick;

    /**
     * Positions waiting to be visited, taken first-in first-out so the fill spreads outward from
     * the start; seen holds the long key of every position ever queued or examined, so none is
     * queued twice.
     */
    private final ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
    private final LongOpenHashSet seen = new LongOpenHashSet();
    /**
     * Count of blocks this job has changed, compared against LIMIT and used by finish to decide
     * whether to notify the player.
     */
    private int done;

    private PaintJob(ServerLevel level, BlockPos start, boolean paint, UUID player, int perTick) {
        this.level = level;
        this.paint = paint;
        this.player = player;
        this.perTick = perTick;
        frontier.add(start);
        seen.add(start.m_121878_());
    }

    /**
     * Also true for non-statue neighbours, because step records every neighbour it examines in
     * seen before it checks the block type.
     */
    public static boolean busy(Level level, BlockPos pos) {
        for (PaintJob j : JOBS)
            if (j.level == level && j.seen.contains(pos.m_121878_()))
                return true;
        return false;
    }

    public static void start(ServerLevel level, BlockPos pos, boolean paint, ServerPlayer by, int perTick) {
        JOBS.add(new PaintJob(level, pos, paint, by.m_20148_(), perTick));
        Identity.Who who = Identity.of(by);
        if (paint) {
            level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.PLAYERS, 0.9f, 1.7f);
            if (who == Identity.Who.MEGAMIND) {
                Reputation.add(by, -40, "defaced Metro Man's statue");
                Chronicle.award(by, "villain/art_critic");
            }
        } else {
            level.m_5594_(null, pos, SoundEvents.f_276624_, SoundSource.PLAYERS, 1f, 1.2f);
            if (who == Identity.Who.METRO_MAN) {
                Reputation.add(by, 25, "scrubbed the statue clean");
                Chronicle.award(by, "hero/spotless");
            }
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        // Jobs advance once per tick, in the END phase only, and no iterator is created while
        // idle.
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
        Iterator<PaintJob> it = JOBS.iterator();
        while (it.hasNext()) {
            if (!it.next().step())
                it.remove();
        }
    }

    /** @return false once finished. */
    private boolean step() {
        // Budget for this tick: perTick, plus a random draw bounded by perTick + 1, minus half of
        // perTick; with perTick 60 and a draw of 10 this gives 60 + 10 - 30 = 40 positions.
        int n = perTick + level.f_46441_.m_188503_(perTick + 1) - perTick / 2;
        for (int i = 0; i < n; i++) {
            BlockPos pos = frontier.poll();
            // An empty frontier or reaching LIMIT ends the job partway through the tick's budget,
            // and returning false makes onTick remove it.
            if (pos == null || done >= LIMIT) {
                finish();
                return false;
            }
            // The type is checked again at poll time because the block may have changed since it
            // was queued.
            BlockState s = level.m_8055_(pos);
            if (!(s.m_60734_() instanceof StatueBlock)) continue;

            // A block already in the target state is not counted but still has its neighbours
            // expanded, so the fill passes through parts of the statue that are already done.
            if (s.m_61143_(StatueBlock.PAINTED) != paint) {
                level.m_7731_(pos, s.m_61124_(StatueBlock.PAINTED, paint), 3);
                // Effects run only on every third loop index, and the index also counts skipped
                // positions; the sound plays only when the first position polled this tick was
                // changed.
                if ((i % 3) == 0) effect(pos, s, i == 0);
                done++;
            }
            // All 26 neighbours are examined, including diagonals, so statue blocks touching only
            // at an edge or corner join the same fill.
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos q = pos.m_7918_(dx, dy, dz);
                        if ((dx | dy | dz) == 0) continue;
                        // seen.add runs first and returns false for known positions, so each
                        // position is read from the world at most once per job.
                        if (seen.add(q.m_121878_()) && level.m_8055_(q).m_60734_() instanceof StatueBlock)
                            frontier.add(q);
                    }
        }
        return true;
    }

    /**
     * Painting gives gold statue blocks the dark dust and other statue blocks the blue dust, while
     * scrubbing shows particles of the block's former state. Some extra particles appear only when
     * a random draw with bound 4 or 3 returns 0.
     */
    private void effect(BlockPos pos, BlockState was, boolean sound) {
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 0.5, z = pos.m_123343_() + 0.5;
        if (paint) {
            boolean gold = was.m_60713_(ModMuseum.STATUE_GOLD.get());
            level.m_8767_(new DustParticleOptions(gold ? DARK : BLUE, 2.2f),
                x, y, z, 8, 0.45, 0.45, 0.45, 0.0);
            level.m_8767_(new ItemParticleOption(
                    ParticleTypes.f_123752_,
                    new ItemStack(gold ? Items.f_42498_ : Items.f_42494_)),
                x, y, z, 3, 0.4, 0.4, 0.4, 0.08);
            if (level.f_46441_.m_188503_(4) == 0)
                level.m_8767_(ParticleTypes.f_123803_, x, y - 0.55, z, 1, 0.3, 0.0, 0.3, 0.0);
            if (sound)
                level.m_5594_(null, pos, level.f_46441_.m_188499_()
                    ? SoundEvents.f_12392_ : SoundEvents.f_11967_,
                    SoundSource.BLOCKS, 0.5f, 0.8f + level.f_46441_.m_188501_() * 0.5f);
        } else {
            level.m_8767_(ParticleTypes.f_123772_, x, y, z, 6, 0.5, 0.5, 0.5, 0.05);
            level.m_8767_(ParticleTypes.f_123796_, x, y, z, 2, 0.4, 0.4, 0.4, 0.02);
            level.m_8767_(new BlockParticleOption(
                    ParticleTypes.f_123794_, was), x, y, z, 4, 0.4, 0.4, 0.4, 0.1);
            if (level.f_46441_.m_188503_(3) == 0)
                level.m_8767_(ParticleTypes.f_175829_, x, y, z, 2, 0.5, 0.5, 0.5, 0.5);
            if (sound)
                level.m_5594_(null, pos, level.f_46441_.m_188499_()
                    ? SoundEvents.f_276624_ : SoundEvents.f_11778_,
                    SoundSource.BLOCKS, 0.5f, 1.2f + level.f_46441_.m_188501_() * 0.4f);
        }
    }

    private void finish() {
        // A job that changed nothing, such as one started on a statue already in the target state,
        // ends silently.
        if (done == 0) return;
        // The player is looked up by the UUID stored at start; a null result means no message or
        // sound is sent.
        var p = level.m_7654_().m_6846_().m_11259_(player);
        if (p != null) {
            p.m_5661_(Component.m_237113_(paint
                ? "Metro Man's statue is now a Megamind masterpiece."
                : "The statue shines like the day it was unveiled.")
                .m_130940_(paint ? ChatFormatting.AQUA : ChatFormatting.GOLD), true);
            level.m_5594_(null, p.m_20183_(), paint
                    ? SoundEvents.f_11869_ : SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.8f, paint ? 1.2f : 1.4f);
        }
    }
}
