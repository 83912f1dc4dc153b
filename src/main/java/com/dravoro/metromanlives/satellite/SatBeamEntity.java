/*
 * A short-lived, server-driven beam effect that runs one of six behaviours picked by its synced
 * kind: a burning sweep steered by the owner's crosshair, a lift on a locked-on target,
 * destruction of a prey satellite, a client-only expanding ring, or a falling impact. spawn fills
 * the synced kind, life, size, colour and sky origin, records the owner and satellite number, and
 * plays a launch sound. lockOn or hunt must then be called on the returned beam for the tractor
 * and hunter kinds. Each server tick advances age, dispatches by kind and discards the beam once
 * age reaches life. Clients only draw particles and pull their age forward from the synced AGE
 * value.
 */
package com.dravoro.metromanlives.satellite;

import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Short-lived satellite beam effect, tied to its owning player and satellite number. */
public class SatBeamEntity extends Entity {
    /**
     * Codes stored in the synced KIND field. PULSE has no server case in the tick switch, so it
     * only expires there and draws its ring on clients.
     */
    public static final int SWEEP = 0;    // follows the owner's crosshair, burning everything below
    public static final int TRACTOR = 1;  // lifts the locked-on target
    public static final int HUNTER = 2;   // destroys a specific satellite
    public static final int PULSE = 3;    // expanding ring burst
    public static final int METEOR = 4;   // falling impact
    public static final int DEORBIT = 5;  // larger falling impact

    /**
     * Tick counts for spawn's life argument. PULSE has no constant here, and its synced default
     * life is 40.
     */
    public static final int SWEEP_LIFE = 200;
    public static final int TRACTOR_LIFE = 120;
    public static final int HUNTER_LIFE = 50;
    public static final int METEOR_LIFE = 70;
    public static final int DEORBIT_LIFE = 140;
    /**
     * Caps the length of each tick's move vector in blocks. An aim point 10 blocks away is reached
     * at 1.4 blocks per tick.
     */
    static final float SWEEP_SPEED = 1.4f;
    /**
     * Horizontal half-width: the damage box is inflated by this on each side, and scorched columns
     * are picked within plus or minus this of the beam.
     */
    static final float SWEEP_WIDTH = 2.5f;
    /** Damage dealt to each entity in the sweep every 5 ticks. */
    static final float SWEEP_DAMAGE = 9f;
    private static final ResourceKey<DamageType> STRIKE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("metromanlives", "orbital_strike"));

    /**
     * Values set on the server and read by clients for rendering. TARGET holds an entity id, with
     * -1 meaning none.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(SatBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(SatBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(SatBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(SatBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> FX = SynchedEntityData.m_135353_(SatBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> FY = SynchedEntityData.m_135353_(SatBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> FZ = SynchedEntityData.m_135353_(SatBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(SatBeamEntity.class, EntityDataSerializers.f_135028_);
    // Server age, synced every 10 ticks so clients that fall behind can catch up.
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(SatBeamEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Counted separately on each side; the client copy may jump forward to the synced AGE.
     */
    private int age;
    @Nullable private UUID owner;
    private int satNumber;
    @Nullable private String preyKey;
    /**
     * Fixed point 28 blocks above the target at lock-on. It is not updated when the target later
     * moves, and it stays zero if lockOn is never called.
     */
    private Vec3 lift = Vec3.f_82478_;

    public SatBeamEntity(EntityType<? extends SatBeamEntity> type, Level level) {
        super(type, level);
        // Disables physics and gravity, so the beam moves only through the explicit position sets
        // in sweep and tractor.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * The satellite supplies the sky origin and number, and the at argument is the ground end.
     * Pitch is 0.6 for SWEEP, 1.4 for TRACTOR, 0.9 for HUNTER and 1.6 for every other kind.
     */
    static SatBeamEntity spawn(ServerLevel level, int kind, Sat s, ServerPlayer owner, Vec3 at,
                               int life, float size, int color) {
        SatBeamEntity b = new SatBeamEntity(ModSatellite.BEAM.get(), level);
        b.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        b.f_19804_.m_135381_(KIND, kind);
        b.f_19804_.m_135381_(LIFE, life);
        b.f_19804_.m_135381_(SIZE, size);
        b.f_19804_.m_135381_(COLOR, color);
        b.from(new Vec3(s.x, s.y, s.z));
        b.owner = owner.m_20148_();
        b.satNumber = s.number;
        // Done before the entity is added, and repeated every 40 ticks from the tick loop at the
        // beam's current block.
        Satellites.keepLoaded(level, BlockPos.m_274446_(at));
        level.m_7967_(b);
        float pitch = kind == SWEEP ? 0.6f : kind == TRACTOR ? 1.4f : kind == HUNTER ? 0.9f : 1.6f;
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11736_, SoundSource.HOSTILE, 5f, pitch);
        return b;
    }

    /**
     * Stored as floats, so the origin loses double precision when read back through origin().
     */
    void from(Vec3 o) {
        this.f_19804_.m_135381_(FX, (float) o.f_82479_);
        this.f_19804_.m_135381_(FY, (float) o.f_82480_);
        this.f_19804_.m_135381_(FZ, (float) o.f_82481_);
    }

    /**
     * The entity id is synced so clients can resolve the same target through target().
     */
    void lockOn(LivingEntity e) {
        this.f_19804_.m_135381_(TARGET, e.m_19879_());
        lift = e.m_20182_().m_82520_(0, 28, 0);
    }

    /**
     * Only the key is kept. It is matched against the live satellite list at fire time, and
     * nothing happens if no satellite matches by then.
     */
    void hunt(Sat prey) {
        this.preyKey = prey.key();
    }

    @Override
    protected void m_8097_() {
        // Defaults apply until spawn overwrites them. A SIZE of 0 suppresses the pulse ring on
        // clients.
        this.f_19804_.m_135372_(KIND, PULSE);
        this.f_19804_.m_135372_(LIFE, 40);
        this.f_19804_.m_135372_(COLOR, 0xFFFFFF);
        this.f_19804_.m_135372_(SIZE, 0f);
        this.f_19804_.m_135372_(FX, 0f);
        this.f_19804_.m_135372_(FY, 0f);
        this.f_19804_.m_135372_(FZ, 0f);
        this.f_19804_.m_135372_(TARGET, -1);
        this.f_19804_.m_135372_(AGE, 0);
    }

    public int kind() { return this.f_19804_.m_135370_(KIND); }
    public int life() { return this.f_19804_.m_135370_(LIFE); }
    public int color() { return this.f_19804_.m_135370_(COLOR); }
    public float size() { return this.f_19804_.m_135370_(SIZE); }
    /** Ticks since spawn. */
    public int age() { return age; }

    public Vec3 origin() {
        return new Vec3(this.f_19804_.m_135370_(FX), this.f_19804_.m_135370_(FY), this.f_19804_.m_135370_(FZ));
    }

    @Nullable
    public Entity target() {
        int id = this.f_19804_.m_135370_(TARGET);
        // Negative ids mean no lock. A positive id can still return null if that entity is not
        // present in this level.
        return id < 0 ? null : this.m_9236_().m_6815_(id);
    }

    /** Eased fall progress from 0 to 1 over the beam's life. */
    public float fall(float partial) {
        // k is the clamped share of life elapsed, eased as k²·(0.6+0.4k). At k=0.5 this gives
        // 0.25·0.8=0.2, and at k=1 it gives 1, so the fall starts slowly and ends fast.
        float k = Mth.m_14036_((age + partial) / life(), 0f, 1f);
        return k * k * (0.6f + 0.4f * k);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        if (m_9236_().f_46443_) {
            int s = this.f_19804_.m_135370_(AGE);
            // The client jumps only when more than 2 ticks behind, and never moves backward. For
            // example, a client at 26 that receives 30 jumps to 30, but one at 28 keeps counting.
            if (s > age + 2) {
                age = s;
            }
            clientParticles();
            return;
        }
        if (age % 10 == 0) {
            this.f_19804_.m_135381_(AGE, age); // clients jump ahead to this if they lag behind
        }
        ServerLevel sl = (ServerLevel) m_9236_();
        // Renewed at the beam's current block, since a sweep can drift away from its spawn
        // position.
        if (age % 40 == 0) {
            Satellites.keepLoaded(sl, m_20183_());
        }
        switch (kind()) {
            case SWEEP -> sweep(sl);
            case TRACTOR -> tractor(sl);
            case HUNTER -> {
                if (age % 5 == 0) {
                    sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_(), m_20189_(), 15, 2, 1, 2, 0.3);
                }
                // Fires 5 ticks before expiry, which is age 45 with HUNTER_LIFE. The owner is
                // looked up in this level and passed as null when absent.
                if (age == life() - 5 && preyKey != null) {
                    for (Sat o : SatelliteData.get(sl).sats) {
                        if (o.key().equals(preyKey)) {
                            Satellites.destroy(sl, o, owner == null ? null : sl.m_46003_(owner));
                            break;
                        }
                    }
                }
            }
            case METEOR, DEORBIT -> {
                // Position is interpolated from the sky origin to the ground by whole-tick fall
                // progress. At age 35 of METEOR_LIFE 70 it is only 20% of the way down.
                Vec3 at = origin().m_165921_(m_20182_(), fall(0));
                if (age % 2 == 0) {
                    float big = kind() == DEORBIT ? 4f : 1.5f;
                    sl.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 12, big, big, big, 0.05);
                    sl.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 2, at.f_82481_, 6, big, big, big, 0.02);
                }
                if (age % 20 == 0) {
                    sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11874_, SoundSource.HOSTILE, 12f, 0.4f);
                }
                // Runs on the last tick before the removal check below, at the block under the
                // beam.
                if (age == life() - 1) {
                    MegaModes.impact(sl, m_20183_().m_7495_(), kind() == DEORBIT, owner);
                }
            }
        }
        // Checked after the kind logic so the final tick's impact and hunter kill still run.
        if (age >= life()) {
            m_146870_();
        }
    }

    private void sweep(ServerLevel sl) {
        // Steering needs the owner online and watching the satellite with this beam's number and
        // owner. Otherwise the beam stays put but keeps burning and damaging.
        ServerPlayer p = owner == null ? null : sl.m_7654_().m_6846_().m_11259_(owner);
        Sat on = p == null ? null : SatView.watching(p);
        if (on != null && on.number == satNumber && on.owner.equals(owner)) {
            Vec3 aim = SatView.crosshair(p);
            if (aim != null && on.covers(aim.f_82479_, aim.f_82481_)) {
                // Track the crosshair at capped speed, locked to the heightmap so it stays grounded.
                Vec3 d = aim.m_82546_(m_20182_());
                // Longer steps are rescaled to exactly SWEEP_SPEED. Shorter ones are taken whole,
                // so the beam settles on the aim point.
                if (d.m_82553_() > SWEEP_SPEED) {
                    d = d.m_82541_().m_82490_(SWEEP_SPEED);
                }
                Vec3 to = m_20182_().m_82549_(d);
                int top = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(to.f_82479_), Mth.m_14107_(to.f_82481_));
                // From y 80 over ground at 64, the next y is 78. Over a wall topping out at 90, it
                // jumps up to 90 at once.
                m_6034_(to.f_82479_, Math.max(top, to.f_82480_ - 2.0), to.f_82481_); // descends at most 2 blocks a tick, never below the surface
            }
        }
        if (age % 4 == 0) {
            sl.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.3, m_20189_(), 12, 1.2, 0.3, 1.2, 0.05);
            sl.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.3, m_20189_(), 2, 1, 0.2, 1, 0);
        }
        if (age % 20 == 0) {
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11936_, SoundSource.HOSTILE, 4f, 0.5f);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11737_, SoundSource.HOSTILE, 4f, 1.6f);
        }
        if (age % 5 == 0) {
            // There is no direct entity, and the owner player is the cause (null when offline). A
            // full SWEEP_LIFE gives 40 pulses of SWEEP_DAMAGE each.
            DamageSource dmg = new DamageSource(sl.m_9598_().m_175515_(Registries.f_268580_).m_246971_(STRIKE), null, p);
            // The box grows 4 blocks vertically so targets above or below the grounded beam are
            // still caught. Dead entities and spectators are filtered out.
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, m_20191_().m_82377_(SWEEP_WIDTH, 4, SWEEP_WIDTH),
                    v -> v.m_6084_() && !v.m_5833_())) {
                e.m_6469_(dmg, SWEEP_DAMAGE);
                // Each hit also sets the entity on fire for 5 seconds.
                e.m_20254_(5);
            }
        }
        // All block changes are gated twice: by the level-wide check here, and by the owner's
        // guard for each column.
        if (age % 3 == 0 && WorldSafety.explosiveGrief(sl)) {
            WorldSafety.Guard guard = WorldSafety.guard(sl, p);
            // Three random surface columns every third tick.
            for (int i = 0; i < 3; i++) {
                // (rand−0.5)·2·SWEEP_WIDTH spans −2.5 to +2.5 around the beam.
                int x = Mth.m_14107_(m_20185_() + (f_19796_.m_188501_() - 0.5f) * SWEEP_WIDTH * 2);
                int z = Mth.m_14107_(m_20189_() + (f_19796_.m_188501_() - 0.5f) * SWEEP_WIDTH * 2);
                int y = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // The heightmap gives the first free y, so y−1 is the surface block itself.
                BlockPos top = new BlockPos(x, y - 1, z);
                if (!guard.column(x, y, z)) {
                    continue;
                }
                // The sweep scorches the ground it crosses, not just bodies.
                BlockState s = sl.m_8055_(top);
                // Skips air, blocks with negative hardness and blocks at 50 or above, then
                // replaces on a 50% roll. The replacement is the first block on a 20% roll and the
                // second otherwise.
                if (!s.m_60795_() && s.m_60800_(sl, top) >= 0 && s.m_60800_(sl, top) < 50f
                        && f_19796_.m_188501_() < 0.5f) {
                    sl.m_7731_(top, f_19796_.m_188501_() < 0.2f ? Blocks.f_50450_.m_49966_()
                                    : Blocks.f_50730_.m_49966_(), 3);
                }
                BlockPos up = top.m_7494_();
                BlockState fire = BaseFireBlock.m_49245_(sl, up);
                // Fire goes only into air above, and only where the fire state chosen for that
                // spot can survive.
                if (sl.m_8055_(up).m_60795_() && fire.m_60710_(sl, up)) {
                    sl.m_7731_(up, fire, 3);
                }
            }
        }
    }

    private void tractor(ServerLevel sl) {
        Entity t = target();
        // The first 5 ticks are tolerated so a lock set just after spawn is not lost. After that,
        // a missing or dead target ends the beam early.
        if (t == null || !t.m_6084_()) {
            if (age > 5) {
                m_146870_();
            }
            return;
        }
        m_6034_(t.m_20185_(), t.m_20186_(), t.m_20189_());
        if (age < life() - 10) {
            Vec3 d = lift.m_82546_(t.m_20182_());
            // Far targets move at a fixed 0.45 per tick, and near ones at 30% of the remaining
            // gap. Ten blocks away gives 0.45, and 0.5 away gives 0.15, easing into the lift
            // point.
            Vec3 v = d.m_82553_() > 0.6 ? d.m_82541_().m_82490_(0.45) : d.m_82490_(0.3);
            t.m_20256_(v.m_82520_((f_19796_.m_188500_() - 0.5) * 0.04, 0, (f_19796_.m_188500_() - 0.5) * 0.04));
            // Marks the motion for sync to clients, and clears fall distance while lifting.
            t.f_19864_ = true;
            t.f_19789_ = 0;
            if (age % 6 == 0) {
                sl.m_8767_(ParticleTypes.f_123810_, t.m_20185_(), t.m_20227_(0.5), t.m_20189_(), 4, 0.6, 0.8, 0.6, 0.02);
            }
            if (age % 25 == 0) {
                sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11737_, SoundSource.HOSTILE, 3f, 1.8f);
            }
        } else if (age == life() - 10) {
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 3f, 1.4f);
            t.m_20334_(0, -0.2, 0);
            t.f_19864_ = true;
        }
    }

    private void clientParticles() {
        Level l = m_9236_();
        int k = kind();
        // Sweep draws about one particle every other tick, spread 1.5 blocks around the beam.
        if (k == SWEEP && f_19796_.m_188503_(2) == 0) {
            l.m_7106_(ParticleTypes.f_123744_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 3, m_20186_() + 0.2,
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * 3, 0, 0.15, 0);
        } else if (k == PULSE && age < 12 && size() > 0) {
            for (int i = 0; i < 6; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                // Radius grows linearly over the first 12 ticks. A size of 6 at age 6 gives a ring
                // of radius 3.
                double r = size() * age / 12.0;
                l.m_7106_(ParticleTypes.f_123810_, m_20185_() + Math.cos(a) * r, m_20186_() + 0.3, m_20189_() + Math.sin(a) * r, 0, 0.05, 0);
            }
        } else if (k == METEOR || k == DEORBIT) {
            Vec3 at = origin().m_165921_(m_20182_(), fall(0));
            float big = k == DEORBIT ? 5f : 2f;
            for (int i = 0; i < 4; i++) {
                l.m_7106_(ParticleTypes.f_123744_, at.f_82479_ + (f_19796_.m_188500_() - 0.5) * big,
                        at.f_82480_ + (f_19796_.m_188500_() - 0.5) * big, at.f_82481_ + (f_19796_.m_188500_() - 0.5) * big, 0, 0.1, 0);
            }
        }
    }

    @Override
    public boolean m_6783_(double d) {
        // Visible out to 1600 blocks.
        return d < 1600.0 * 1600.0;
    }

    @Override
    public AABB m_6921_() {
        // Include the sky origin so the beam isn't culled when its ground end is off screen.
        Vec3 o = origin();
        // Pads the hit box by at least 8, or by size plus 4 when that is larger.
        AABB box = m_20191_().m_82400_(Math.max(8, size() + 4));
        return box.m_82367_(new AABB(o, o).m_82400_(10));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
