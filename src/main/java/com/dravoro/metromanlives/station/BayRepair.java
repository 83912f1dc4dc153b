package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.mech.BattleDamage;
import com.dravoro.metromanlives.mech.CopperMechEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * In-bay repair timer + FE drain. Per tick it locks the next broken
 * job in {@link BattleDamage#JOB_ORDER}, drains {@link #FE_PER_TICK}, and completes after the job's
 * {@link BattleDamage#JOB_TICKS}; the next job starts {@link #PAUSE} ticks later.
 */
final class BayRepair {
    static final int FE_PER_TICK = 50;
    static final int PAUSE = 25;

    private int job = -1;   // BattleDamage.JOB_* locked in, -1 = picking / paused
    private int ticks;      // work done on the current job
    private int pause;      // ticks until the next job may start

    /** @param mech the mech in the bay. */
    void tick(MechStationBlockEntity be, ServerLevel level, CopperMechEntity mech) {
        BattleDamage d = mech.battle;
        // A job fixed elsewhere while locked is dropped here, so the loop below picks again on
        // this same tick.
        if (job >= 0 && !d.has(job)) job = -1;   // no longer broken

        if (job < 0) {
            // The cooldown after a finished job counts down only while no job is locked, and
            // clears the mech's progress display meanwhile.
            if (pause > 0) {
                pause--;
                d.setRepairJob(-1, 0f);
                return;
            }
            // First broken entry in JOB_ORDER wins, so that order is the repair priority.
            for (int p : BattleDamage.JOB_ORDER) {
                if (d.has(p)) {
                    job = p;
                    ticks = 0;
                    level.m_5594_(null, be.m_58899_(), SoundEvents.f_12216_.m_203334_(),
                            SoundSource.BLOCKS, 0.6f, 1.2f);
                    break;
                }
            }
            if (job < 0) {   // nothing broken to fix
                d.setRepairJob(-1, 0f);
                return;
            }
        }
        // The job only progresses while the bay has power; it waits (frozen) when short,
        // but the locked job and its progress stay set on the mech's BattleDamage.
        if (be.energy.use(FE_PER_TICK)) ticks++;
        int total = BattleDamage.JOB_TICKS[job];
        // Progress runs 0..1 of the job's total, e.g. 30 of 120 ticks shows 0.25.
        d.setRepairJob(job, (float) ticks / total);
        if (ticks >= total) {
            d.fix(job);
            job = -1;
            // The pause starts only after a completed job, not after stop(), so a restarted bay
            // can pick at once.
            pause = PAUSE;
            d.setRepairJob(-1, 0f);
        }
    }

    /** Drop the current job. */
    void stop(CopperMechEntity mech) {
        // A null mech still clears the local job, leaving whatever the mech showed untouched.
        if (job >= 0 && mech != null) mech.battle.setRepairJob(-1, 0f);
        job = -1;
    }
}
