package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A repair drone.
 *
 * <p>It flies out of its station, hovers by the mech it is assigned and welds
 * it, with sparks and sound. It is a simple state machine rather than a
 * pathfinder: it holds over its cradle, works on a mech, or circles the
 * station when there is no mech, and flies straight at its goal.
 */
public class RepairDroneEntity extends Entity {

    /**
     * Synced so the client renderer and particles can follow the server's welding state.
     */
    private static final EntityDataAccessor<Boolean> DATA_WELDING =
            SynchedEntityData.m_135353_(RepairDroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Vector3f> DATA_WELD =
            SynchedEntityData.m_135353_(RepairDroneEntity.class, EntityDataSerializers.f_268676_);

    static final int MODE_HOME = 0;
    static final int MODE_MECH = 1;
    static final int MODE_BUILD = 2;

    /**
     * Until launch() sets it, this points at the origin, and the first server tick would find no
     * station there and remove the drone.
     */
    private BlockPos home = BlockPos.f_121853_;
    private int mode = MODE_HOME;

    @Nullable
    private MechLink target;

    private int weldSeed;
    private int weldTicks;
    private int life;

    // Rotor and arm-extension angles for renderer.
    public float rotor, rotorO;
    public float arm, armO;

    // Top flying speed, in blocks per tick.
    static final double MAX_SPEED = 0.42D;

    public RepairDroneEntity(EntityType<? extends RepairDroneEntity> type, Level level) {
        super(type, level);
        // With collisions off, the drone can fly in a straight line to its goal through walls and
        // the mech.
        this.f_19794_ = true; // no physics: it flies through blocks
    }

    /** Where a station parks its drone. */
    static net.minecraft.world.phys.Vec3 cradle(MechStationBlockEntity station) {
        return station.cradle();
    }

    /** Spawn a drone at the station's cradle. */
    static RepairDroneEntity launch(ServerLevel level, MechStationBlockEntity station) {
        RepairDroneEntity drone = new RepairDroneEntity(ModStation.DRONE.get(), level);
        drone.home = station.m_58899_();
        var p = cradle(station);
        // The drone's yaw is set to match the way the station faces, so it leaves the cradle
        // pointing outward.
        drone.m_7678_(p.f_82479_, p.f_82480_, p.f_82481_,
                station.m_58900_().m_61143_(MechStationBlock.FACING).m_122435_(), 0.0F);
        level.m_7967_(drone);
        level.m_5594_(null, drone.home, SoundEvents.f_11736_,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.4F, 2.0F);
        // Its motors spinning up.
        level.m_5594_(null, drone.home, SoundEvents.f_12312_,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.4F, 1.6F);
        return drone;
    }

    // -- assignment -----------------------------------------------------------

    /** Work on the given mech, or circle the station if there is none. */
    void assign(@Nullable MechLink link) {
        // The weld timer restarts on a new target or when leaving home, so the first move to
        // another weld point comes a full 45 ticks later.
        if (link != this.target || this.mode == MODE_HOME) {
            this.weldTicks = 0;
        }
        this.target = link;
        // A null link means there is no mech, so the drone switches to the orbit mode instead of
        // going home.
        this.mode = link != null ? MODE_MECH : MODE_BUILD;
    }

    /** Done with the job, go home. */
    void sendHome() {
        this.target = null;
        this.mode = MODE_HOME;
    }

    @Nullable
    MechLink target() {
        return this.target;
    }

    // -- what the renderer needs ---------------------------------------------

    public boolean isWelding() {
        return this.f_19804_.m_135370_(DATA_WELDING);
    }

    public net.minecraft.world.phys.Vec3 weldPoint() {
        var v = this.f_19804_.m_135370_(DATA_WELD);
        return new net.minecraft.world.phys.Vec3(v.x(), v.y(), v.z());
    }

    // -- entity plumbing ------------------------------------------------------

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_WELDING, false);
        this.f_19804_.m_135372_(DATA_WELD, new Vector3f());
    }

    @Override
    public void m_8119_() {
        // Saving the previous position and rotation before moving lets the renderer interpolate
        // between ticks.
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19859_ = m_146908_();
        this.f_19860_ = m_146909_();
        super.m_8119_();

        // Everything below mutates world state, so it runs on the server only.
        if (m_9236_().f_46443_) {
            clientTick();
            return;
        }

        this.life++;
        // The drone keeps no data of its own, so if its station's block entity is gone it simply
        // removes itself.
        var be = m_9236_().m_7702_(this.home);
        if (!(be instanceof MechStationBlockEntity station)) {
            m_146870_();
            return;
        }

        // Lose the mech mid-job and the drone has nothing to do but head home.
        if (this.target != null && !this.target.stillHere(m_9236_())) {
            sendHome();
        }

        net.minecraft.world.phys.Vec3 goal;
        net.minecraft.world.phys.Vec3 weld = null;
        if (this.mode == MODE_MECH && this.target != null) {
            // Move on to another weld point every 45 ticks.
            if (++this.weldTicks % 45 == 0) {
                // The seed moves forward by 1 to 3 each time, so the weld point skips around
                // instead of running in a fixed order.
                this.weldSeed += 1 + this.f_19796_.m_188503_(3);
            }
            weld = this.target.weldPoint(this.weldSeed);
            // Stand off from the part on the outward side, so the drone is not
            // sat inside the mech you are repairing.
            net.minecraft.world.phys.Vec3 out = weld.m_82546_(this.target.center())
                    .m_82542_(1, 0, 1);
            // If the weld point sits right on the mech's centre line there is no outward
            // direction, so +X is used to avoid normalising a zero vector.
            out = out.m_82556_() < 1.0e-4D ? new net.minecraft.world.phys.Vec3(1, 0, 0) : out.m_82541_();
            goal = weld.m_82549_(out.m_82490_(0.75D))
                    .m_82520_(0, 0.2D + Math.sin(this.life * 0.15D) * 0.05D, 0);
        } else if (this.mode == MODE_BUILD) {
            // No mech: a small orbit over the cradle, busy rather than idle.
            double t = this.life * 0.06D;
            var c = cradle(station);
            // The orbit has a radius of 0.7 and bobs 0.9 ± 0.08 above the cradle.
            goal = c.m_82520_(Math.cos(t) * 0.7D, 0.9D + Math.sin(this.life * 0.11D) * 0.08D, Math.sin(t) * 0.7D);
            // Welds just above the cradle.
            weld = c.m_82520_(0, 0.15D, 0);
        } else {
            goal = cradle(station);
        }

        // Fly at it. Speed scales with distance so it slows down as it arrives.
        var to = goal.m_82546_(m_20182_());
        double dist = to.m_82553_();
        // Docking happens only in home mode; within 0.06 of the goal the drone snaps into place,
        // tells the station, and despawns.
        if (this.mode == MODE_HOME && dist < 0.06D) {
            m_6034_(goal.f_82479_, goal.f_82480_, goal.f_82481_);
            station.droneHome();
            this.m_9236_().m_5594_(null, this.home, SoundEvents.f_12011_,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.4F, 1.8F);
            m_146870_();
            return;
        }
        // Speed is 0.22 × distance + 0.02, capped at 0.42; for example, at 1 block away it moves
        // 0.24 per tick.
        double speed = Math.min(MAX_SPEED, dist * 0.22D + 0.02D);
        var want = dist < 1.0e-4D ? net.minecraft.world.phys.Vec3.f_82478_
                : to.m_82490_(speed / dist);
        // Easing 30% of the way toward the wanted velocity each tick smooths out turns.
        var vel = m_20184_().m_165921_(want, 0.3D);
        m_20256_(vel);
        m_6034_(m_20185_() + vel.f_82479_, m_20186_() + vel.f_82480_, m_20189_() + vel.f_82481_);

        // Within 1.2 blocks the drone faces the weld point, otherwise the way it is flying; it
        // turns at most 20° per tick.
        var toWork = weld != null && dist < 1.2D ? weld.m_82546_(m_20182_()) : vel;
        if (toWork.m_165925_() > 1.0e-5D) {
            float yaw = (float) (Mth.m_14136_(toWork.f_82481_, toWork.f_82479_) * (180F / (float) Math.PI)) - 90F;
            m_146922_(Mth.m_14148_(m_146908_(), yaw, 20F));
        }

        // Close enough to the weld point counts as welding.
        boolean weldingNow = weld != null && dist < 0.45D;
        // Welding counts only when the drone is within 0.45 of its goal, which hovers 0.75 out
        // from the weld point, not of the weld point itself.
        this.f_19804_.m_135381_(DATA_WELDING, weldingNow);
        if (weld != null) {
            this.f_19804_.m_135381_(DATA_WELD, new Vector3f((float) weld.f_82479_, (float) weld.f_82480_, (float) weld.f_82481_));
        }
        if (weldingNow && this.life % 7 == 0) {
            // The weld sound, and every so often a second one on top.
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    ModSounds.MICROBOT_WELD.get(),
                    net.minecraft.sounds.SoundSource.NEUTRAL,
                    0.6F, 0.9F + this.f_19796_.m_188501_() * 0.3F);
        }
        if (weldingNow && this.life % 23 == 0) {
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_144120_, net.minecraft.sounds.SoundSource.NEUTRAL,
                    0.7F, 1.4F);
        }
        // The whine of the rotors, very quiet, continuous-ish.
        if (this.life % 16 == 0) {
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11691_, net.minecraft.sounds.SoundSource.NEUTRAL,
                    0.15F, 1.9F);
        }
    }

    /** Client-side animation and particles. */
    private void clientTick() {
        this.rotorO = this.rotor;
        this.armO = this.arm;
        this.rotor += 0.9F;
        // The arm eases 20% per tick toward 1 while welding and toward 0 otherwise.
        this.arm += ((isWelding() ? 1F : 0F) - this.arm) * 0.2F;

        if (isWelding()) {
            var at = weldPoint();
            // Sparks flying off the weld point.
            for (int i = 0; i < 2; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                        at.f_82479_, at.f_82480_, at.f_82481_,
                        (this.f_19796_.m_188500_() - 0.5D) * 0.3D,
                        this.f_19796_.m_188500_() * 0.2D,
                        (this.f_19796_.m_188500_() - 0.5D) * 0.3D);
            }
            if (this.f_19796_.m_188503_(3) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_175834_,
                        at.f_82479_, at.f_82480_, at.f_82481_, 0, 0.02D, 0);
            }
            // Now and then a hot orange fleck.
            if (this.f_19796_.m_188503_(5) == 0) {
                this.m_9236_().m_7106_(new DustParticleOptions(
                        new Vector3f(1.0F, 0.85F, 0.3F), 0.6F),
                        at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
            }
        }
        // A puff below the rotors now and then.
        if (this.f_19796_.m_188503_(3) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                    m_20185_(), m_20186_() - 0.05D, m_20189_(), 0, -0.05D, 0);
        }
    }

    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6097_() { return false; }
    /**
     * Renders up to 64 blocks away; the argument is a squared distance, so the limit is squared
     * too.
     */
    @Override public boolean m_6783_(double dist) { return dist < 64.0D * 64.0D; }

    /**
     * Nothing is saved; a reloaded drone has its home at the origin and removes itself on its
     * first tick.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this);
    }
}
