/*
 * Drives a one-shot launch animation entity that either climbs from the pad and vanishes, or sinks
 * to the pad and leaves a satellite item. setup must run first: it stores the pad position, mode
 * and size, then places the entity at its starting height. Each tick the server advances age,
 * repositions via height(), plays sounds at fixed ages and finishes at CLIMB. Clients advance
 * their own age, snap to the synced AGE when it drifts, and spawn exhaust particles. Pad height,
 * mode, size and age travel as synced data, while pad X/Z and the relay flag stay local and are
 * saved with the entity.
 */
package com.dravoro.metromanlives.satellite;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Satellite launch animation. In ascent mode a rocket ignites on the pad, climbs
 * and is removed at the top. In descent mode a satellite sinks back to the pad
 * and is dropped there as an item ({@link ModSatellite} stack). One entity
 * animates both Ascent and Descent.
 */
public class SatLaunchEntity extends Entity {
    /**
     * Ticks the rocket sits on the pad before climbing; CLIMB is the age at which either mode
     * ends, so the ascent itself rises over 176 ticks.
     */
    static final int IGNITION = 24;
    public static final int CLIMB  = 200;

    private static final EntityDataAccessor<Float>   BASE_Y  = SynchedEntityData.m_135353_(SatLaunchEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DESCEND = SynchedEntityData.m_135353_(SatLaunchEntity.class, EntityDataSerializers.f_135035_);
    /** Server-driven age, synced to clients periodically so their animation stays in step. */
    private static final EntityDataAccessor<Integer> AGE     = SynchedEntityData.m_135353_(SatLaunchEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> MEGA    = SynchedEntityData.m_135353_(SatLaunchEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Local tick counter: the server's value is authoritative, while clients count on their own
     * and are corrected from AGE.
     */
    private int age;
    /**
     * Pad X/Z are not synced, so a client instance starts with both at zero and adopts its current
     * position instead.
     */
    private double baseX, baseZ;
    private boolean relay;

    public SatLaunchEntity(EntityType<? extends SatLaunchEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override protected void m_8097_() { this.f_19804_.m_135372_(BASE_Y, 0F); this.f_19804_.m_135372_(DESCEND, false); this.f_19804_.m_135372_(AGE, 0); this.f_19804_.m_135372_(MEGA, false);}

    /**
     * Mode and size are stored before place() because place() computes height from age, DESCEND
     * and MEGA; with age 0 an ascent starts on the pad and a descent at full height.
     */
    void setup(double x, double y, double z, boolean descend, boolean relay, boolean mega) {
        this.relay = relay;
        this.f_19804_.m_135381_(MEGA, mega);
        this.baseX = x;
        this.baseZ = z;
        this.f_19804_.m_135381_(BASE_Y, (float) y);
        this.f_19804_.m_135381_(DESCEND, descend);
        this.age = 0;
        place();
    }

    public boolean mega()      {return this.f_19804_.m_135370_(MEGA);}
    public boolean descending() { return this.f_19804_.m_135370_(DESCEND); }
    public int age()            { return age; }

    /** Rocket altitude above the pad: 0 during the short ignition window, then a
     *  smooth ease-in climb, or the reverse for the descent (settles back to 0). */
    public double height(float t) {
        if (descending()) {
            float p = Mth.m_14036_(t / (float) CLIMB, 0.0F, 1.0F), q = 1.0F - p;
            return Sat.height(mega()) * q * q;
        }
        if (t < IGNITION) return 0.0;
        float p = Mth.m_14036_((t - IGNITION) / (float) (CLIMB - IGNITION), 0.0F, 1.0F);
        return Sat.height(mega()) * p * p;
    }

    /** Fairing separation progress: ramps from 0 to 1 over the last 20 ticks of the climb, always 0 during descent. */
    public float fairing(float t) {
        // For example, t=190 gives (190-180)/20=0.5; the ramp ends exactly at CLIMB.
        return descending() ? 0.0F : Mth.m_14036_((t - 180.0F) / 20.0F, 0.0F, 1.0F);
    }

    private void place() {
        if (baseX == 0 && baseZ == 0 && this.m_9236_().f_46443_) { baseX = m_20185_(); baseZ = m_20189_(); }
        this.m_6034_(baseX, this.f_19804_.m_135370_(BASE_Y) + height(age), baseZ);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.age++;
        if (this.m_9236_().f_46443_) {
            int server = this.f_19804_.m_135370_(AGE);
            // Up to 3 ticks of drift are tolerated; a client at 50 and a server at 55 differ by 5,
            // so the client jumps to 55.
            if (Math.abs(server - age) > 3) this.age = server;
            if (baseX == 0 && baseZ == 0) {baseX = m_20185_(); baseZ = m_20189_(); };
            place();
            particles();
            return;
        }
        // Age reaches clients only every tenth tick, which is why clients keep their own counter
        // between updates.
        if (age % 10 == 0) {this.f_19804_.m_135381_(AGE, age); }
        place();

        ServerLevel sl = (ServerLevel) this.m_9236_();
        if (!descending()) {
            if (age == 1) sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11932_, SoundSource.BLOCKS, 4.0F, 0.4F);
            if (age == IGNITION) {
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 3.0F, 0.5F);
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11705_, SoundSource.BLOCKS, 4.0F, 0.3F);
                if (mega()) { sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_215771_, SoundSource.BLOCKS, 6.0F, 0.4F); sl.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_(), m_20189_(), 2, 1.5, 0.2, 1.5, 0.0); }
            };
            // The ascent removes itself without dropping anything.
            if (age >= CLIMB) this.m_146870_();
        } else {
            if (age == 150) sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11705_, SoundSource.BLOCKS, 4.0F, 0.5F);
            // Height is zero at CLIMB, so the item spawns 0.3 above the pad; relay and mega choose
            // which stack is dropped.
            if (age >= CLIMB) {
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11668_, SoundSource.BLOCKS, 1.5F, 0.6F);
                sl.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 30, 1.0, 0.1, 1.0, 0.05);
                sl.m_7967_(new ItemEntity(sl, m_20185_(), m_20186_() + 0.3, m_20189_(), new ItemStack(ModSatellite.itemFor(relay, mega()))));
                this.m_146870_();
            }
        }
    }

    private void particles() {
        Level l = this.m_9236_();
        if (!descending()) {
            if (age >= CLIMB) return;
            boolean onPad = age < IGNITION;
            float big = mega() ? 2.2F : 1.0F;
            // Counts are truncated after scaling: mega gives 13 particles per tick on the pad and
            // 6 in flight, while normal gives 6 and 3.
            int n = (int) ((onPad ? 6 : 3) * big);
            for (int i = 0; i < n; i++) {
                double sx = (f_19796_.m_188500_() - 0.5) * (onPad ? 2.5 : 0.5) * big;
                double sz = (f_19796_.m_188500_() - 0.5) * (onPad ? 2.5 : 0.5) * big;
                l.m_7106_(onPad ? ParticleTypes.f_123777_ : ParticleTypes.f_123755_,
                        m_20185_() + sx, m_20186_() - 0.2, m_20189_() + sz, sx * 0.1, onPad ? 0.02 : -0.2, sz * 0.1);
                l.m_7106_(ParticleTypes.f_123744_, m_20185_() + sx * 0.3, m_20186_() - 0.3, m_20189_() + sz * 0.3, 0, -0.35, 0);
            }
            if (!onPad) l.m_7106_(ParticleTypes.f_123815_, m_20185_(), m_20186_() - 0.6, m_20189_(), 0, -0.4, 0);
        } else if (age > 140) {
            for (int i = 0; i < 4; i++) {
                double a = i * Math.PI / 2;
                l.m_7106_(ParticleTypes.f_123744_, m_20185_() + Math.cos(a) * 0.9, m_20186_() - 0.2, m_20189_() + Math.sin(a) * 0.9, 0, -0.3, 0);
            }
            l.m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_() - 0.5, m_20189_(), 0, -0.1, 0);
        }
    }

    @Override public boolean m_6783_(double d) { return d < 640000.0; }

    @Override public AABB m_6921_() { return m_20191_().m_82400_(mega() ? 9.0 : 4.0); }
    /**
     * Reads the same keys that the save method writes; restoring Age lets a reloaded animation
     * resume mid-flight instead of restarting.
     */
    @Override protected void m_7378_(CompoundTag t) { baseX = t.m_128459_("BaseX"); baseZ = t.m_128459_("BaseZ"); this.f_19804_.m_135381_(BASE_Y, t.m_128457_("BaseY")); this.f_19804_.m_135381_(DESCEND, t.m_128471_("Descend")); age = t.m_128451_("Age"); relay = t.m_128471_("Relay"); this.f_19804_.m_135381_(MEGA, t.m_128471_("Mega")); }
    @Override protected void m_7380_(CompoundTag t) { t.m_128347_("BaseX", baseX); t.m_128347_("BaseZ", baseZ); t.m_128350_("BaseY", this.f_19804_.m_135370_(BASE_Y)); t.m_128379_("Descend", descending()); t.m_128405_("Age", age); t.m_128379_("Relay", relay); t.m_128379_("Mega", mega()); }
}
