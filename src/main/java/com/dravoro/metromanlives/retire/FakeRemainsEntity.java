/*
 * Gives the remains a lifetime: the entity counts its age in a synchronised data slot, removes
 * itself once that age reaches LIFE ticks, settles downward until it is on the ground, and on the
 * client emits particles that thin out as it ages. The server advances the age each tick, and the
 * synced value lets the client use the same age for opacity() and smoke(). The renderer reads
 * opacity() to fade the remains over the last FADE ticks. The age is written to and read from the
 * "Age" key, so a reload resumes the countdown.
 */
package com.dravoro.metromanlives.retire;

import com.dravoro.metromanlives.metro.ModMetro;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FakeRemainsEntity extends Entity {
    /** Total in-world life, in ticks. */
    public static final int LIFE = 6000;
    /** How long the remains fade out before they vanish, in ticks. */
    public static final int FADE = 1200;

    /**
     * Synced age in ticks, given 0 in the data-definition hook below and written during ticking
     * only on the side that does not spawn smoke.
     */
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.m_135353_(FakeRemainsEntity.class, EntityDataSerializers.f_135028_);

    public FakeRemainsEntity(EntityType<? extends FakeRemainsEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawning constructor: uses the registered remains type and places the entity at the given
     * point with the given yaw and zero pitch.
     */
    public FakeRemainsEntity(Level level, Vec3 at, float yaw) {
        this(ModMetro.FAKE_REMAINS.get(), level);
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0f);
    }

    public int age() { return this.f_19804_.m_135370_(AGE); }

    /** 1 → 0 over the final FADE ticks; 1 for most of its life. */
    public float opacity(float partialTick) {
        // Example: at age 5400 with partialTick 0.5, remaining is 599.5 ticks, giving about 0.5;
        // before age 4800 the ratio is above 1 and clamps to 1, and past LIFE it clamps to 0.
        float remaining = LIFE - (age() + partialTick);
        return Math.max(0f, Math.min(1f, remaining / FADE));
    }

    @Override
    protected void m_8097_() { this.f_19804_.m_135372_(AGE, 0); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs when the level flag is false, the opposite of the branch that calls smoke(); the
        // early return on the removal tick skips movement and particles.
        if (!m_9236_().f_46443_) {
            int a = age() + 1;
            this.f_19804_.m_135381_(AGE, a);
            if (a >= LIFE) {
                m_146870_();
                return;
            }
        }
        // Adds 0.04 of downward speed, moves, then damps by 0.9 each tick, on both sides, while
        // not on the ground.
        if (!m_20096_()) { // settle gently onto whatever it fell on
            m_20256_(m_20184_().m_82520_(0, -0.04, 0));
            m_6478_(MoverType.SELF, m_20184_());
            m_20256_(m_20184_().m_82490_(0.9));
        }
        if (m_9236_().f_46443_) smoke();
    }

    /**
     * Client-side particles around the remains: heavy at first, thinning out
     * as the remains age.
     */
    private void smoke() {
        RandomSource r = f_19796_;
        int age = age();
        // Unit vector along the entity's yaw; spawn points lie up to 1.6 blocks along it, plus up
        // to ±0.2 jitter on each horizontal axis.
        Vec3 facing = Vec3.m_82498_(0, m_146908_());
        double wander = r.m_188500_() * 1.6; // somewhere along its own length
        double sx = m_20185_() + facing.f_82479_ * wander + (r.m_188500_() - 0.5) * 0.4;
        double sz = m_20189_() + facing.f_82481_ * wander + (r.m_188500_() - 0.5) * 0.4;

        // forced particles every other tick at first
        if (age < 200 && age % 2 == 0) {
            m_9236_().m_6485_(ParticleTypes.f_123777_, true, sx, m_20186_() + 0.2, sz, 0, 0.06, 0);
        } else if (age < 4800) {
            // then random puffs, rarer after the first minute
            int fade = age < 1200 ? 6 : 14;
            // One chance in 6 per tick before age 1200, then one in 14 up to 4800; odd ages under
            // 200 also land here, because the first branch only takes even ages.
            if (r.m_188503_(fade) == 0)
                m_9236_().m_7106_(ParticleTypes.f_123762_, sx, m_20186_() + 0.25, sz, 0, 0.02, 0);
        }

        // Independent of the branches above: one in 5 before age 1200, then one in 20 for the rest
        // of its life.
        if (r.m_188503_(age < 1200 ? 5 : 20) == 0)
            m_9236_().m_7106_(ParticleTypes.f_123790_, sx, m_20186_() + 0.3, sz, 0, 0, 0);

        // This fourth particle appears only in the first 400 ticks, at one chance in 8 per tick.
        if (age < 400 && r.m_188503_(8) == 0)
            m_9236_().m_7106_(ParticleTypes.f_175834_, sx, m_20186_() + 0.15, sz, 0, 0.01, 0);
    }

    @Override
    public boolean m_6087_() { return false; }

    /**
     * A tag without "Age" reads as 0, so such remains start their countdown over.
     */
    @Override
    protected void m_7378_(CompoundTag tag) { this.f_19804_.m_135381_(AGE, tag.m_128451_("Age")); }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128405_("Age", age()); }
}
