/*
 * Holds one living target at a fixed point for a set number of server ticks, then bursts and
 * removes itself. The throwing constructor records the target's id, an owner UUID, a radius from
 * the target's size, and the hold point. Each server tick pins the target there with zero motion
 * and renews two short effects; for mobs it also stops navigation and clears the target. It bursts
 * once the target is gone or dead, the countdown ends, or there is no hold point, as with a sphere
 * built by the type constructor alone. Target, radius, owner and age are synced for clients; life
 * and hold stay server-side, and the CompoundTag hooks are empty.
 */
package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.nano.ModNano;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The Nanite Sphere: holds its target in place, slowed and with its mob goals
 *  cleared, until the hold runs out or the target dies, then bursts. */
public final class NaniteSphereEntity extends Entity {

    /**
     * Defaults to -1, which matches no entity, so an unset sphere bursts on its first server tick.
     */
    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.m_135353_(NaniteSphereEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.m_135353_(NaniteSphereEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(NaniteSphereEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Copies the sphere's own tick counter f_19797_ each server tick so clients can read it.
     */
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.m_135353_(NaniteSphereEntity.class, EntityDataSerializers.f_135028_);

    /** 8 s hold. */
    static final int LIFE = 160;
    /**
     * The throwing constructor replaces this with its life argument, for example LIFE or
     * METRO_LIFE.
     */
    private int life = LIFE;
    private Vec3 hold;

    static final int METRO_LIFE = 60; // 3 s hold

    public NaniteSphereEntity(EntityType<? extends NaniteSphereEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    NaniteSphereEntity(Level level, LivingEntity target, UUID owner, int life) {
        this(ModEngineer.SPHERE.get(), level);
        f_19804_.m_135381_(TARGET, target.m_19879_());
        f_19804_.m_135381_(OWNER, Optional.of(owner));
        // Radius example: a 0.6 wide, 1.8 tall target gives 1.8 × 0.62 + 0.25 = 1.366. A 0.4-tall
        // one gives 0.498, raised to the 0.8 floor.
        f_19804_.m_135381_(RADIUS, (float) Math.max(0.8, Math.max(target.m_20205_(),
                target.m_20206_()) * 0.62 + 0.25));
        this.hold = target.m_20182_();
        // The sphere starts at the target's mid-height, while the target itself is held at its
        // feet position.
        m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
        this.life = life;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(TARGET, -1);
        f_19804_.m_135372_(RADIUS, 1.0f);
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(AGE, 0);
    }

    public float radius() {
        return f_19804_.m_135370_(RADIUS);
    }

    public Optional<UUID> owner() {
        return f_19804_.m_135370_(OWNER);
    }

    public int age() {
        return f_19804_.m_135370_(AGE);
    }

    public int targetId() {
        return f_19804_.m_135370_(TARGET);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        f_19804_.m_135381_(AGE, f_19797_);
        // Keep the target pinned at the hold position, motionless and slowed.
        Entity target = m_9236_().m_6815_(targetId());
        // --life is reached only once the target checks pass, so a life of 160 gives 159 pinned
        // ticks and a burst on the 160th.
        if (!(target instanceof LivingEntity living) || !living.m_6084_() || --life <= 0 || hold == null) {
            burst();
            return;
        }
        living.m_6021_(hold.f_82479_, hold.f_82480_, hold.f_82481_);
        living.m_20256_(Vec3.f_82478_);
        living.f_19864_ = true;
        living.f_19789_ = 0;
        // Both effects last 5 ticks at amplifier 9 and are renewed every tick, so they end within
        // 5 ticks of release.
        living.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                5, 9, false, false));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19613_,
                5, 9, false, false));
        // Cleared on every tick, so a mob cannot keep a path or a target while held.
        if (living instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
        }
        // Follows the target's current height, so the sphere stays centred if the target resizes.
        m_6034_(hold.f_82479_, hold.f_82480_ + living.m_20206_() * 0.5, hold.f_82481_);
        if (f_19797_ % 10 == 0) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11737_,
                    SoundSource.PLAYERS, 0.4f, 1.8f);
        }
    }

    /** Burst: a nanite spray and a crack, then the sphere is removed. */
    void burst() {
        // The spray spreads 0.6 × radius on each axis, about 0.82 for a 1.366 sphere; removal
        // happens on either side.
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ModNano.NANITE.get(), m_20185_(), m_20186_(), m_20189_(), 90,
                    radius() * 0.6, radius() * 0.6, radius() * 0.6, 0.15);
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144050_,
                    SoundSource.PLAYERS, 1.0f, 0.7f);
        }
        m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Clients need this packet to create the sphere before its synced data can reach them.
        return new ClientboundAddEntityPacket(this);
    }
}
