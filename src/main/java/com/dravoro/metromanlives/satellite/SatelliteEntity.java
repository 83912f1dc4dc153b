/*
 * Keeps a world entity in step with one satellite record in SatelliteData, looked up by owner UUID
 * plus number. bind copies a Sat into the entity and its synced values. After that, the server
 * tick fetches the record again every 20 ticks, moves the entity to it and refreshes health,
 * hijack state and battery, or removes the entity once the record is gone. Damage and hijacks from
 * anyone but the owner go to Satellites, which changes the record, and the entity re-reads it
 * afterwards. Clients only read the synced values to draw particles, size the hitbox and run the
 * deploy animation.
 */
package com.dravoro.metromanlives.satellite;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Satellite shell entity. Its state comes from a {@link SatelliteData} record via {@link #bind} and is
 * refreshed from that record every second, then synced to clients for the model and health display.
 */
public class SatelliteEntity extends Entity {
    /**
     * These values are mirrored to clients; on the server they are set only in bind and refresh,
     * and the getters further down read them.
     */
    private static final EntityDataAccessor<Integer> NUMBER = SynchedEntityData.m_135353_(SatelliteEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(SatelliteEntity.class, EntityDataSerializers.f_135029_);
    /**
     * SINCE holds the ticks elapsed since deploy began, taken at bind time and clamped to 0..9999.
     * Its default of 9999 makes a shell that was never bound show fully open at once, since (9999
     * - 10) / 60 is far above 1.
     */
    private static final EntityDataAccessor<Integer> SINCE = SynchedEntityData.m_135353_(SatelliteEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> HIJACKED = SynchedEntityData.m_135353_(SatelliteEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> BATTERY = SynchedEntityData.m_135353_(SatelliteEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> RELAY = SynchedEntityData.m_135353_(SatelliteEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> MEGA = SynchedEntityData.m_135353_(SatelliteEntity.class, EntityDataSerializers.f_135035_);
    /** Size multiplier for mega satellites. */
    public static final float MEGA_SCALE = 3.0f;

    /** Registry binding, filled by {@link #bind}. */
    @Nullable
    private UUID owner;
    /**
     * Together with owner, this is the key sat() passes to SatelliteData.find; the NUMBER value
     * carries the same number to clients.
     */
    private int number;

    public SatelliteEntity(EntityType<? extends SatelliteEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(NUMBER, 0);
        f_19804_.m_135372_(HEALTH, 200.0f);
        f_19804_.m_135372_(SINCE, 9999);
        f_19804_.m_135372_(HIJACKED, false);
        f_19804_.m_135372_(BATTERY, 0.0f);
        f_19804_.m_135372_(RELAY, false);
        f_19804_.m_135372_(MEGA, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // size depends on mega(), so recompute the dimensions when it changes
        if (MEGA.equals(key)) this.m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions d = super.m_6972_(pose);
        // Scales the base dimensions by MEGA_SCALE when the synced mega flag is set, which is why
        // a change to that flag has to trigger a size update.
        return mega() ? d.m_20388_(MEGA_SCALE) : d;
    }

    /** Apply a registry record: pose, binding and schedule progress. */
    void bind(Sat s) {
        this.owner = s.owner;
        this.number = s.number;
        this.m_6034_(s.x, s.y, s.z);
        // Measures time against launchedAt with a 200-tick offset: launchedAt 1000 and game time
        // 1250 give 50, while any time before launchedAt + 200 comes out negative and is clamped
        // to 0 below.
        long since = m_9236_().m_46467_() - s.launchedAt - 200L;
        f_19804_.m_135381_(NUMBER, s.number);
        f_19804_.m_135381_(RELAY, s.relay);
        f_19804_.m_135381_(MEGA, s.mega);
        this.m_6210_(); // pick up the mega flag
        f_19804_.m_135381_(SINCE, (int) Mth.m_14036_(since, 0.0f, 9999.0f));
        // Health, hijack state and battery go through the shared helper, so bind and the periodic
        // tick set them the same way.
        refresh(s);
    }

    private void refresh(Sat s) {
        f_19804_.m_135381_(HEALTH, s.health);
        // The hijack state is worked out from the current game time at each refresh rather than
        // stored on the entity.
        f_19804_.m_135381_(HIJACKED, s.hijacked(m_9236_().m_46467_()));
        f_19804_.m_135381_(BATTERY, s.batteryFraction());
    }

    @Nullable
    private Sat sat() {
        // Returns null on clients, before bind has set owner, and when the registry has no record
        // for this owner and number; every caller treats null as no satellite.
        if (owner == null || !(m_9236_() instanceof ServerLevel sl)) return null;
        return SatelliteData.get(sl).find(owner, number);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client branch only draws effects from synced values and returns before the server
        // logic.
        if (m_9236_().f_46443_) {
            // hijack sign: particles around the body
            if (f_19804_.m_135370_(HIJACKED) && f_19796_.m_188503_(4) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_175830_,
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * 6.0,
                        m_20186_() + 0.5,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 2.0,
                        0, 0, 0);
            }
            // low health: rising particles
            if (healthFraction() < 0.4f && f_19796_.m_188503_(3) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123755_,
                        m_20185_(), m_20186_() + 0.5, m_20189_(), 0.0, 0.05, 0.0);
            }
            return;
        }
        // server: keep the entity in sync with the registry, despawn once the record is gone
        if (f_19797_ % 20 != 0) return;
        Sat s = sat();
        // A missing record means the satellite is gone from the registry, so the shell removes
        // itself.
        if (s == null) {
            m_146870_();
            return;
        }
        m_6034_(s.x, s.y, s.z);
        refresh(s);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Refuses damage on clients, and from the owner when the source's entity has the owner's
        // UUID; a null source entity is not treated as the owner.
        if (m_6673_(source) || !(m_9236_() instanceof ServerLevel sl)) return false;
        Entity by = source.m_7639_();
        if (by != null && by.m_20148_().equals(owner)) return false;
        Sat s = sat();
        // A shell with no record takes no damage.
        if (s == null) return false;
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11668_, SoundSource.NEUTRAL, 2.0f, 1.6f);
        sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.5, m_20189_(), 12, 1.5, 0.3, 0.5, 0.2);
        // the damage is applied to the registry record
        Satellites.damage(sl, s, amount, by);
        // The damage may have broken the satellite apart and removed this entity, so refresh runs
        // only while the entity is still present.
        if (!m_213877_()) refresh(s);
        return true;
    }

    /** Hijacks the satellite for the given ticks, unless {@code by} is its owner. */
    public void hijackBy(ServerPlayer by, int ticks) {
        Sat s = sat();
        // The owner can't hijack their own satellite; this check uses the owner stored on the
        // record.
        if (s == null || by.m_20148_().equals(s.owner)) return;
        ServerLevel sl = by.m_284548_();
        Satellites.hijack(sl, s, ticks);
        refresh(s);
        // The message below turns ticks into seconds with integer division, so 600 ticks reads 30
        // and 19 ticks reads 0.
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11738_, SoundSource.NEUTRAL, 2.0f, 1.4f);
        sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.5, m_20189_(), 40, 3.0, 0.4, 1.0, 0.3);
        by.m_5661_(Component.m_237110_("satellite.metromanlives.you_hijacked", s.ownerName, ticks / 20)
                .m_130940_(ChatFormatting.AQUA), true);
    }

    /** Destruction path: the satellite breaks into flying debris and is removed. */
    void breakApart() {
        // Effects and debris only spawn on the server, but the removal at the end runs on either
        // side.
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_(), m_20189_(), 2, 1.0, 0.5, 1.0, 0.0);
            sl.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_(), m_20189_(), 60, 3.0, 0.5, 1.0, 0.15);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 8.0f, 0.6f);
            // Spawns seven pieces, each tagged with its index 0 to 6 through setPiece and
            // scattered with random offsets and velocities around the body.
            for (int i = 0; i < 7; i++) {
                SatDebrisEntity d = new SatDebrisEntity(ModSatellite.DEBRIS.get(), sl);
                d.m_6034_(m_20185_() + (f_19796_.m_188500_() - 0.5) * 5.0, m_20186_(), m_20189_() + (f_19796_.m_188500_() - 0.5) * 2.0);
                d.m_20334_((f_19796_.m_188500_() - 0.5) * 0.9,
                        f_19796_.m_188500_() * 0.4,
                        (f_19796_.m_188500_() - 0.5) * 0.9);
                d.setPiece(i);
                sl.m_7967_(d);
            }
        }
        m_146870_();
    }

    public int number() {
        return f_19804_.m_135370_(NUMBER);
    }

    public float health() {
        return f_19804_.m_135370_(HEALTH);
    }

    public boolean hijacked() {
        return f_19804_.m_135370_(HIJACKED);
    }

    public boolean relay() {
        return f_19804_.m_135370_(RELAY);
    }

    public boolean mega() {
        return f_19804_.m_135370_(MEGA);
    }

    /** Fraction of the satellite's own hit points it has left (0-1) — drives the low-health particles. */
    public float healthFraction() {
        // Divides by the maximum for the type: 100 health on a satellite whose maximum is 200
        // gives 0.5.
        return health() / (mega() ? Sat.MEGA_HEALTH : Sat.MAX_HEALTH);
    }

    /** Battery charge, 0 (drained) to 1 (full). */
    public float battery() {
        return f_19804_.m_135370_(BATTERY);
    }

    /** Post-launch deploy animation progress, 0 (folded) to 1 (open) — shared with {@link SatModel}. */
    public float deploy(float partial) {
        // The offset of 10 keeps the parts folded for 10 ticks, then they open over 60. With SINCE
        // at 0, tick 40 and partial 0 this gives (40 - 10) / 60 = 0.5, and tick 70 reaches 1.
        return Mth.m_14036_((f_19804_.m_135370_(SINCE) + f_19797_ + partial - 10.0f) / 60.0f,
                0.0f, 1.0f);
    }

    // --- plumbing ---

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    @Override
    public boolean m_6094_() { return false; }

    /**
     * The argument is compared with 3000 squared, so the range works out to 3000 blocks.
     */
    @Override
    public boolean m_6783_(double distance) { return distance < 3000.0 * 3000.0; }

    /**
     * Mega satellites widen the box by 30 horizontally and 8 vertically on each side, against 9
     * and 2 for the others.
     */
    @Override
    public AABB m_6921_() {
        // extends past the hitbox to cover the whole model
        return m_20191_().m_82377_(mega() ? 30.0 : 9.0, mega() ? 8.0 : 2.0, mega() ? 30.0 : 9.0);
    }

    /**
     * Nothing is read or written here, so a reloaded shell has no owner, sat() returns null and
     * the first server refresh removes it.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
