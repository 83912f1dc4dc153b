package com.dravoro.metromanlives.satellite;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A shield dome: for its lifetime it destroys projectiles from outside that reach its edge
 * and pushes hostile mobs back out of it.
 */
public class ShieldDomeEntity extends Entity {

    public static final int RADIUS = 16;
    /**
     * 3600 ticks, three minutes at 20 ticks per second.
     */
    public static final int LIFE = 3600;
    /** Ticks it takes the field to grow to full strength. */
    public static final int GROW = 30;
    /** Ticks it takes the field to dissolve at the end. */
    public static final int FADE = 60;

    /**
     * The server copies its age here every 20 ticks to correct the client's count.
     */
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.m_135353_(ShieldDomeEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Only ever increases. The client treats any change as a hit, so several hits between checks
     * show as one.
     */
    private static final EntityDataAccessor<Integer> HITS =
            SynchedEntityData.m_135353_(ShieldDomeEntity.class, EntityDataSerializers.f_135028_);

    private int age;
    @Nullable
    private UUID owner;
    /** Client-side age at which the last hit was seen. */
    public int lastHit = -100;
    private int seenHits;

    public ShieldDomeEntity(EntityType<? extends ShieldDomeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Server setup: where the dome stands and whose it is. */
    void setup(double x, double y, double z, UUID owner) {
        this.m_6034_(x, y, z);
        this.owner = owner;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(AGE, 0);
        this.f_19804_.m_135372_(HITS, 0);
    }

    public int age() {
        return age;
    }

    /** Field strength 0..1 for rendering: ramps up at the start, dissolves at the end. */
    public float strength(float partial) {
        float t = age + partial;
        // E.g. age 15 gives 0.5 while growing. At 3570, (3600 - 3570) / 60 also gives 0.5, so
        // fading starts at tick 3540.
        return Math.min(Math.min(1f, t / GROW), Math.max(0f, (LIFE - t) / FADE));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;

        if (m_9236_().f_46443_) {
            int s = f_19804_.m_135370_(AGE);
            // Jumps only forward and only when the server is more than 2 ticks ahead, so small lag
            // does not make the client age jitter.
            if (s > age + 2) age = s;
            int h = f_19804_.m_135370_(HITS);
            if (h != seenHits) {
                seenHits = h;
                lastHit = age;
            }
            return;
        }

        if (age % 20 == 0) f_19804_.m_135381_(AGE, age);
        ServerLevel sl = (ServerLevel) m_9236_();

        if (age == 1) {
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11736_,
                    SoundSource.BLOCKS, 4f, 0.7f);
        }
        // Keep the dome's chunk loaded.
        if (age % 40 == 0) Satellites.keepLoaded(sl, m_20183_());
        // Ambient hum.
        if (age % 80 == 0) {
            sl.m_6263_(null, m_20185_(), m_20186_() + 4, m_20189_(), SoundEvents.f_11737_,
                    SoundSource.BLOCKS, 2f, 1.3f);
        }

        Vec3 c = m_20182_();
        // RADIUS + 2 reaches past the outer edge of the projectile band at RADIUS + 1.5.
        AABB box = m_20191_().m_82400_(RADIUS + 2);
        for (Entity e : sl.m_6249_(this, box, Entity::m_6084_)) {
            double d = e.m_20182_().m_82554_(c);
            if (e instanceof Projectile p) {
                Entity shooter = p.m_19749_();
                // Shots from a shooter inside the dome pass through.
                boolean fromOutside = shooter == null
                        || shooter.m_20182_().m_82554_(c) > RADIUS;
                // Only in the shell between 13 and 17.5 blocks from the centre; projectiles deeper
                // inside are left alone.
                if (fromOutside && d < RADIUS + 1.5 && d > RADIUS - 3) {
                    sl.m_8767_(ParticleTypes.f_175830_, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                            12, 0.2, 0.2, 0.2, 0.2);
                    sl.m_8767_(ParticleTypes.f_123762_, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                            4, 0.1, 0.1, 0.1, 0.02);
                    sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                            SoundEvents.f_12346_, SoundSource.BLOCKS, 1.5f, 1.4f);
                    p.m_146870_();
                    f_19804_.m_135381_(HITS, f_19804_.m_135370_(HITS) + 1);
                }
                // Projectiles never reach the mob push below.
                continue;
            }
            // Hostile mobs inside the dome are pushed back out horizontally; players never are.
            if (e instanceof Mob mob && e instanceof Enemy
                    && d < RADIUS && !(e instanceof Player)) {
                Vec3 out = e.m_20182_().m_82546_(c);
                out = new Vec3(out.f_82479_, 0, out.f_82481_);
                // A mob exactly at the centre is pushed along +X instead of normalizing a zero
                // vector.
                out = out.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : out.m_82541_();
                mob.m_20334_(out.f_82479_ * 0.9, 0.35, out.f_82481_ * 0.9);
                mob.f_19864_ = true;
                // Show the push and count it as a hit.
                if (age % 5 == 0) {
                    sl.m_8767_(ParticleTypes.f_175830_, mob.m_20185_(), mob.m_20227_(0.5), mob.m_20189_(),
                            6, 0.3, 0.3, 0.3, 0.1);
                    f_19804_.m_135381_(HITS, f_19804_.m_135370_(HITS) + 1);
                }
            }
        }

        if (age >= LIFE) {
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11738_,
                    SoundSource.BLOCKS, 4f, 0.8f);
            m_146870_();
        }
    }

    @Override
    public boolean m_6783_(double d) {
        // Accepts d below 160000, which is 400 squared.
        return d < 400 * 400;
    }

    @Override
    public AABB m_6921_() {
        // Extends the entity box by RADIUS + 1 on every side.
        return m_20191_().m_82400_(RADIUS + 1);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
