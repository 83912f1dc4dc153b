/*
 * Implements two Copper Mech moves for one mech instance: the airborne ground slam and the grab,
 * squeeze and throw grip. Pilot input enters through onPunch, grab and startThrow. tickServer then
 * runs the slam state machine and calls tickHold and tickThrown each tick, using private counters
 * and the list of thrown entities. Slam phase, grabbed entity id and a grip animation counter live
 * in the mech's entity data (DATA_SLAM, DATA_GRAB, DATA_GRIP_ANIM), which onDataChanged,
 * tickClientPilot and tickClientHeld read. holdSpot is called by both server and client code, so
 * the held entity is placed by the same formula on each side.
 */
package com.dravoro.metromanlives.mech;

import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.metro.MmPower;
import com.dravoro.metromanlives.safety.WorldSafety;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Special moves of the Copper Mech.
 *
 * <ul>
 *   <li><b>Ground Slam</b> — punching while airborne dives the mech down; the
 *       landing damages and knocks back everything around it and cracks the
 *       terrain (only on worlds where mechs may break blocks).</li>
 *   <li><b>The Grip</b> — grab a living entity in front of the mech and hold
 *       it in the fist. Punches then squeeze instead of punching, right-click
 *       throws it in the look direction.</li>
 * </ul>
 *
 * Power costs route through {@link CopperMechEntity#useCharge}.
 */
public final class MechMoves {
    /** Ground-slam AoE radius (blocks). */
    public static final double SLAM_RADIUS = 6.0;
    /**
     * SLAM_DAMAGE applies at the epicenter and SLAM_MIN_DAMAGE at the edge of SLAM_RADIUS,
     * interpolated in land; at 3 blocks out the falloff is 0.5, giving 4 + 0.5 × 22 = 15.
     */
    static final float SLAM_DAMAGE = 26f;
    static final float SLAM_MIN_DAMAGE = 4f;
    /**
     * Charged through useCharge only after every other slam condition passes; if the charge fails,
     * the punch is still consumed and only a message is shown.
     */
    public static final int SLAM_COST = 300;
    public static final int SLAM_HANG = 5;     // ticks of hang before the dive
    public static final double SLAM_DIVE = 2.4; // fall speed blocks/tick
    /**
     * After landing, DATA_SLAM stays at 2 until landedAgo exceeds this many ticks, then tickServer
     * sets it back to 0.
     */
    public static final int SLAM_LAND_TICKS = 16;
    /**
     * Compared against the horizontal block offset in land; SLAM_FLATTEN_RADIUS is the inner part
     * of that disc where crack may flatten blocks.
     */
    static final double SLAM_BREAK_RADIUS = 4.0;
    static final double SLAM_FLATTEN_RADIUS = 2.5;

    /**
     * Used both to widen the entity search box horizontally and as the largest allowed distance
     * from the fist origin to the target's near side.
     */
    static final double GRAB_REACH = 4.0;
    /**
     * Example: width 0.6 and height 1.8 give 0.648 and can be grabbed; width 1.4 and height 1.4
     * give 2.744 and are rejected.
     */
    static final double GRAB_MAX_SIZE = 2.5;   // width² × height cap
    static final float SQUEEZE_DAMAGE = 8f;
    /**
     * Ticks between startThrow and the actual release in throwHeld; holdSpot also scales the
     * pull-back animation over this span.
     */
    public static final int THROW_WINDUP = 8;
    static final double THROW_SPEED = 2.4;
    /**
     * Escape points a held ServerPlayer needs. Without the "mm" tag they gain 1 per tick, so 140
     * ticks, and each squeeze takes 25 back.
     */
    static final int ESCAPE = 140;
    /**
     * 1200 ticks; once tickHold counts past this, the hold ends.
     */
    static final int HOLD_MAX = 20 * 60;

    /**
     * Persistent-data key holding a mob's value from before the grab. It is written only when
     * absent, so grabbing the same mob again doesn't overwrite the original with the forced value.
     */
    private static final String NOAI_KEY = "MmMechGripNoAi";

    private final CopperMechEntity mech;

    // server
    private int slamTicks;
    /**
     * Starts and is capped at 1000, so a mech that never slammed counts as long since landing in
     * blockDismount and tickServer.
     */
    private int landedAgo = 1000;
    /**
     * holdTicks counts toward HOLD_MAX, escape is break-free progress, and throwIn counts down the
     * wind-up (0 means no throw pending); grab resets all three.
     */
    private int holdTicks, escape, throwIn;
    /**
     * Entities released by throwHeld, checked by tickThrown each tick until they hit something,
     * land or fly for 100 ticks.
     */
    private final List<Thrown> thrown = new ArrayList<>();

    // client (animation timestamps)
    public int slamStartC = -1000, slamLandC = -1000, squeezeC = -1000, throwC = -1000, gripC = -1000;

    /**
     * ticks is a one-element array so tickThrown can advance the count in place while the record
     * itself stays immutable.
     */
    private record Thrown(Entity entity, @Nullable Player by, int[] ticks) {}

    MechMoves(CopperMechEntity mech) {
        this.mech = mech;
    }

    // ============================ queries ============================

    public boolean slamming() {
        // DATA_SLAM uses 0 for idle, 1 for a slam in flight and 2 for just landed.
        return mech.m_20088_().m_135370_(CopperMechEntity.DATA_SLAM) == 1;
    }

    @Nullable
    public Entity held() {
        int id = mech.m_20088_().m_135370_(CopperMechEntity.DATA_GRAB);
        // A negative id means nothing is held; the lookup can still yield null if this side's
        // level doesn't resolve the id.
        return id < 0 ? null : mech.m_9236_().m_6815_(id);
    }

    public boolean holding() {
        // Checks only the id, so this can be true while held() returns null.
        return mech.m_20088_().m_135370_(CopperMechEntity.DATA_GRAB) >= 0;
    }

    /** Don't let the pilot bail mid-slam or the frames right after landing. */
    public boolean blockDismount() {
        // Blocks dismount during a slam, for 12 ticks after landing, and whenever the slam module
        // is fitted and the mech fails both of the two ground checks that onPunch also rejects.
        return slamming() || landedAgo < 12
                || (!mech.m_20096_() && !mech.m_20069_() && mech.getUpgrades().has(MechUpgrades.SLAM));
    }

    void onDataChanged(EntityDataAccessor<?> key) {
        // Returns unless the level's f_46443_ flag is set; everything written here is a client
        // animation timestamp.
        if (!mech.m_9236_().f_46443_) return;
        if (key.equals(CopperMechEntity.DATA_SLAM)) {
            int v = mech.m_20088_().m_135370_(CopperMechEntity.DATA_SLAM);
            if (v == 1) slamStartC = mech.f_19797_;
            else if (v == 2) slamLandC = mech.f_19797_;
        } else if (key.equals(CopperMechEntity.DATA_GRIP_ANIM)) {
            int v = mech.m_20088_().m_135370_(CopperMechEntity.DATA_GRIP_ANIM);
            // DATA_GRIP_ANIM grows by 2 on every event, so each event changes the value and
            // re-fires; an odd value means throw and an even positive value means squeeze. For
            // example, 0 becomes 2 for a squeeze, a throw then gives (2|1)+2 = 5, and a later
            // squeeze gives (5&~1)+2 = 6.
            if ((v & 1) != 0) throwC = mech.f_19797_;
            else if (v > 0) squeezeC = mech.f_19797_;
        } else if (key.equals(CopperMechEntity.DATA_GRAB)) {
            // Stamped only when a new id arrives, not when the value drops back to -1 on release.
            if (holding()) gripC = mech.f_19797_;
        }
    }

    // ============================ punch routing ============================

    /** @return true if the punch was consumed by a move. */
    boolean onPunch(Player pilot) {
        // While holding, every punch becomes a squeeze whatever the weapon, and returning true
        // stops the normal punch.
        if (holding()) {
            squeeze(pilot);
            return true;
        }
        // A slam needs fists, the slam module, no slam already running, none of the mech's ground,
        // flying or fold states, and is otherwise left as a normal punch.
        if (mech.getWeapon() != CopperMechEntity.FISTS || !mech.hasModule(pilot, MechUpgrades.SLAM)
                || slamming() || mech.m_20096_() || mech.isFlying() || mech.m_20069_() || mech.isFolding())
            return false;
        if (!pilot.m_6144_() && pilot.m_146909_() < 35) return false; // only when crouching or looking down
        // Power is taken only after every other check has passed, so a rejected punch costs
        // nothing.
        if (!mech.useCharge(pilot, SLAM_COST)) {
            pilot.m_5661_(Component.m_237113_("Power too low to slam (" + SLAM_COST + " needed)")
                    .m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
            return true;
        }
        // slamTicks restarts here and tickServer counts it up while DATA_SLAM is 1; setting the
        // value also lets clients stamp slamStartC.
        slamTicks = 0;
        mech.m_20088_().m_135381_(CopperMechEntity.DATA_SLAM, 1);
        mech.m_5496_(ModSounds.MECH_HYDRAULIC.get(), 1.2f, 0.6f);
        mech.m_5496_(SoundEvents.f_12312_, 1.0f, 0.5f);
        return true;
    }

    // ============================ grip ============================

    /** Grabs the closest living entity in front of the mech within reach. */
    public void grab(Player pilot) {
        // Silently does nothing when already holding, not on fists, without the grip module,
        // folding, powered down, slamming, or off a ServerLevel.
        if (holding() || mech.getWeapon() != CopperMechEntity.FISTS || !mech.hasModule(pilot, MechUpgrades.GRIP)
                || mech.isFolding() || mech.isPoweredDown() || slamming()
                || !(mech.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = pilot.m_20154_();
        // Distances and directions are measured from a point 1.8 blocks above the mech's position.
        Vec3 from = mech.m_20182_().m_82520_(0, 1.8, 0);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // The box is widened by GRAB_REACH horizontally and 2 vertically, and excludes the mech
        // and its pilot.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                mech.m_20191_().m_82377_(GRAB_REACH, 2.0, GRAB_REACH),
                a -> a != mech && a != pilot && a.m_6084_() && !a.m_5833_())) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(from);
            // Half the target's width is subtracted, so wide bodies count as closer: a center 4.3
            // blocks away with width 0.8 gives 3.9 and stays within reach.
            double d = to.m_82553_() - e.m_20205_() * 0.5;
            if (d > GRAB_REACH) continue;
            // A dot product of at least 0.6 keeps targets within about 53 degrees of the pilot's
            // look direction.
            if (to.m_82541_().m_82526_(look) < 0.6) continue; // only what's in front
            if (d < bestD) { bestD = d; best = e; }
        }
        if (best == null) {
            pilot.m_5661_(Component.m_237113_("Nothing in reach to grab")
                    .m_130938_(s -> s.m_178520_(0xA0A0A0)), true);
            return;
        }
        // The size and type check runs only on the nearest candidate, so a too-big nearest target
        // blocks the grab even when something smaller is also in reach.
        if (best instanceof CopperMechEntity || best instanceof EnderDragon || best instanceof WitherBoss
                || best.m_20205_() * best.m_20205_() * best.m_20206_() > GRAB_MAX_SIZE) {
            pilot.m_5661_(Component.m_237113_("Too big to get a grip on")
                    .m_130938_(s -> s.m_178520_(0xFFC23D)), true);
            level.m_6263_(null, mech.m_20185_(), mech.m_20186_() + 2, mech.m_20189_(),
                    ModSounds.MECH_SERVO.get(), SoundSource.PLAYERS, 0.8f, 0.6f);
            return;
        }
        // tickHold releases any held entity for which this same m_20159_ check is true, so m_8127_
        // is called on it before the grab is stored.
        if (best.m_20159_()) best.m_8127_();
        // The mob's m_21525_ value is stored once under NOAI_KEY, then m_21557_(true) is applied
        // and its target cleared; restoreAi writes the stored value back on release or throw.
        if (best instanceof Mob mob) {
            if (!mob.getPersistentData().m_128441_(NOAI_KEY)) {
                mob.getPersistentData().m_128379_(NOAI_KEY, mob.m_21525_());
            }
            mob.m_21557_(true);
            mob.m_6710_(null);
        }
        // Counters are reset and the grip animation value zeroed before the new id is published,
        // so the next squeeze or throw encodes from 0.
        holdTicks = 0;
        escape = 0;
        throwIn = 0;
        // Publishing the id starts the hold; clients stamp gripC when they see it.
        mech.m_20088_().m_135381_(CopperMechEntity.DATA_GRAB, best.m_19879_());
        mech.m_20088_().m_135381_(CopperMechEntity.DATA_GRIP_ANIM, 0);
        level.m_6263_(null, best.m_20185_(), best.m_20186_() + 1, best.m_20189_(),
                SoundEvents.f_12058_, SoundSource.PLAYERS, 0.8f, 1.3f);
        level.m_6263_(null, mech.m_20185_(), mech.m_20186_() + 2, mech.m_20189_(),
                ModSounds.MECH_SERVO.get(), SoundSource.PLAYERS, 1.0f, 0.8f);
        pilot.m_5661_(Component.m_237113_("Got it! Punch to squeeze, right-click to throw, climb out to drop")
                .m_130938_(s -> s.m_178520_(0xFFC23D)), true);
        // A grabbed player gets their own action-bar message as well as the pilot.
        if (best instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237113_("The Copper Mech has you in its fist!")
                    .m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
        }
    }

    /** Right-click while holding: hurl it along the pilot's look direction. */
    public void startThrow(Player pilot) {
        // Ignored while a wind-up is already counting down, so repeated right-clicks don't restart
        // it.
        if (!holding() || throwIn != 0) return;
        throwIn = THROW_WINDUP;
        int v = mech.m_20088_().m_135370_(CopperMechEntity.DATA_GRIP_ANIM);
        // For example, a value of 2 becomes 5: odd for a throw and different from any earlier
        // value.
        mech.m_20088_().m_135381_(CopperMechEntity.DATA_GRIP_ANIM, (v | 1) + 2); // new throw tag
        mech.m_5496_(ModSounds.MECH_HYDRAULIC.get(), 0.9f, 1.1f);
    }

    private void squeeze(Player pilot) {
        Entity e = held();
        // Non-living held entities can't be squeezed and the punch is simply consumed.
        if (!(e instanceof LivingEntity le) || throwIn > 0) return; // not while a throw is winding up
        if (!(mech.m_9236_() instanceof ServerLevel level)) return;
        int v = mech.m_20088_().m_135370_(CopperMechEntity.DATA_GRIP_ANIM);
        mech.m_20088_().m_135381_(CopperMechEntity.DATA_GRIP_ANIM, (v & ~1) + 2); // squeeze tag
        // The damage source is attributed to the pilot through the mech's damage sources.
        le.m_6469_(mech.m_269291_().m_269075_(pilot), SQUEEZE_DAMAGE);
        // squeezing sets back the victim's escape progress
        escape = Math.max(0, escape - 25);
        // metro-tagged players register the hit
        if (le instanceof ServerPlayer sp && sp.m_19880_().contains("mm")) MechAura.punchDose(sp);
        // Particles and both sounds are placed at the center of the victim's bounding box.
        Vec3 c = le.m_20191_().m_82399_();
        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.25, 0.25, 0.25, 0.3);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12057_, SoundSource.PLAYERS, 1.0f, 0.8f);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11669_, SoundSource.PLAYERS, 0.3f, 1.6f);
    }

    // ============================ hold geometry (shared) ============================

    /** Where the held entity hangs, at a partial-tick moment (server pins feet here, client renders here). */
    public Vec3 holdSpot(Entity e, float partial) {
        // Interpolates between the mech's two body-yaw fields by the partial tick and converts
        // degrees to radians.
        float yaw = Mth.m_14189_(partial, mech.f_20884_, mech.f_20883_) * 0.017453292F;
        Vec3 fwd = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        // Rotating fwd by 90 degrees in the horizontal plane, (x, z) to (-z, x), gives a
        // perpendicular side axis.
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        float t = mech.f_19797_ + partial;
        double back = 0;
        int sinceThrow = mech.f_19797_ - throwC;
        // The server measures wind-up from its throwIn countdown; the client has no throwIn, so it
        // uses ticks since the throwC stamp while still holding. On the server, throwIn 8 gives w
        // = 0 and throwIn 2 gives w = 0.75, so back = 1.2.
        if (throwIn > 0 || (mech.m_9236_().f_46443_ && sinceThrow >= 0 && sinceThrow < THROW_WINDUP && holding())) {
            float w = mech.m_9236_().f_46443_
                    ? Mth.m_14036_((sinceThrow + partial) / THROW_WINDUP, 0, 1)
                    : (1 - throwIn / (float) THROW_WINDUP);
            back = 1.6 * w; // pulled back to throw, then out
        }
        // The fist sits 2.15 up, 1.35 forward and 0.5 to the negative side. At full wind-up (back
        // 1.6) it moves 0.96 higher and 0.25 behind the mech's position.
        Vec3 fist = mech.m_20318_(partial).m_82520_(0, 2.15 + back * 0.6, 0)
                .m_82549_(fwd.m_82490_(1.35 - back)).m_82549_(right.m_82490_(-0.5));
        double sway = Math.sin(t * 0.21) * 0.05; // idle sway
        fist = fist.m_82549_(right.m_82490_(sway));
        // Subtracting 72% of the entity's height places the fist at that height on the body and
        // returns the entity's base position.
        return fist.m_82492_(0, e.m_20206_() * 0.72, 0);
    }

    // ============================ server tick ============================

    void tickServer() {
        // Counts up only to the 1000 cap, which keeps the value bounded.
        if (landedAgo < 1000) landedAgo++;
        if (slamming()) {
            slamTicks++;
            // Any of these conditions, including a 160-tick timeout, cancels the slam straight
            // back to 0 without the landing effects.
            if (!mech.m_20160_() || !mech.m_6084_() || mech.isFlying() || slamTicks > 160) {
                mech.m_20088_().m_135381_(CopperMechEntity.DATA_SLAM, 0);
            } else if (slamTicks > 1 && (mech.m_20096_() || mech.m_20069_())) {
                land();
            } else if (mech.m_9236_() instanceof ServerLevel level && slamTicks > 5) {
                Vec3 p = mech.m_20182_();
                level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_ + 1.9, p.f_82481_, 3, 0.25, 0.1, 0.25, 0.02);
            }
        } else if (mech.m_20088_().m_135370_(CopperMechEntity.DATA_SLAM) == 2 && landedAgo > SLAM_LAND_TICKS) {
            mech.m_20088_().m_135381_(CopperMechEntity.DATA_SLAM, 0);
        }
        // Hold and thrown-entity handling run every server tick, whether or not a slam is active.
        tickHold();
        tickThrown();
    }

    private void tickHold() {
        int id = mech.m_20088_().m_135370_(CopperMechEntity.DATA_GRAB);
        if (id < 0) return;
        Entity e = mech.m_9236_().m_6815_(id);
        // Only a Player in the m_146895_ slot counts as pilot; anything else ends the hold below.
        Player pilot = mech.m_146895_() instanceof Player p ? p : null;
        // Because of short-circuiting, holdTicks is incremented only when every earlier check
        // passed. release copes with e being null by only clearing the id.
        if (e == null || !e.m_6084_() || e.m_213877_() || pilot == null || !mech.m_6084_()
                || mech.isFolding() || mech.inGarage() || ++holdTicks > HOLD_MAX || e.m_20159_()) {
            release(e, false);
            return;
        }
        // throwIn is decremented only while positive, and on the tick it reaches 0 the entity is
        // thrown instead of pinned.
        if (throwIn > 0 && --throwIn == 0) {
            throwHeld(pilot, e);
            return;
        }
        // pin it: client mirrors with partialTick 1
        e.f_19789_ = 0;
        // Velocity is zeroed and the mob flag re-forced on every tick, so nothing built up between
        // ticks carries over.
        e.m_20256_(Vec3.f_82478_);
        if (e instanceof Mob mob) mob.m_21557_(true);
        Vec3 at = holdSpot(e, 1f);
        // Players are repositioned each tick and given a 5-tick effect that is renewed while held;
        // release and throwHeld remove it.
        if (e instanceof ServerPlayer sp) {
            sp.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 5, 0, false, false, false));
            boolean metro = sp.m_19880_().contains("mm");
            // A "mm"-tagged player with a Strength tier of 5 gains 1 + round(4.0) = 5 per tick and
            // breaks free in 28 ticks, against 140 ticks for an untagged player.
            escape += metro
                    ? 1 + Math.round(MmPower.tier(sp, "Strength", 6) * 0.8f)
                    : 1;
            if (escape >= ESCAPE) breakFree(sp, metro);
        } else {
            e.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
    }

    private void breakFree(ServerPlayer sp, boolean metro) {
        release(sp, false);
        // Horizontal direction from the mech to the player; if they share a position it becomes
        // zero and only the upward part remains.
        Vec3 away = sp.m_20182_().m_82546_(mech.m_20182_()).m_82542_(1, 0, 1);
        away = away.m_82556_() > 1e-4 ? away.m_82541_() : Vec3.f_82478_;
        // Tagged players are pushed 1.2 outward and 0.7 up, others 0.4 and 0.3.
        sp.m_20256_(away.m_82490_(metro ? 1.2 : 0.4).m_82520_(0, metro ? 0.7 : 0.3, 0));
        sp.f_19864_ = true;
        ServerLevel level = sp.m_284548_();
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_12058_, SoundSource.PLAYERS, 1f, 0.6f);
        level.m_8767_(ParticleTypes.f_123797_, sp.m_20185_(), sp.m_20186_() + 1, sp.m_20189_(), 14, 0.4, 0.4, 0.4, 0.4);
        sp.m_5661_(Component.m_237113_(metro ? "You pry the copper fingers open!" : "You wriggled free!")
                .m_130938_(s -> s.m_178520_(0x7CFF7C)), true);
        if (mech.m_146895_() instanceof Player pilot) {
            // The pilot is told by name who escaped.
            pilot.m_5661_(Component.m_237113_(sp.m_36316_().getName() + " broke free!")
                    .m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
        }
    }

    /** Drops the held entity; a gentle release lowers it to the mech's feet level when there's room. */
    public void release(@Nullable Entity e, boolean gentle) {
        // The id is cleared and any pending throw cancelled first, so the hold ends even when the
        // entity is null or gone.
        mech.m_20088_().m_135381_(CopperMechEntity.DATA_GRAB, -1);
        throwIn = 0;
        if (e == null) return;
        restoreAi(e);
        e.m_20256_(Vec3.f_82478_);
        e.f_19789_ = 0;
        // A gentle release keeps the hang spot's x and z but uses the mech's y, and moves the
        // entity only if the m_45756_ check on its box shifted there passes; otherwise it stays
        // where it hung.
        if (gentle && e.m_6084_()) {
            // lower it straight down from the hang spot
            Vec3 spot = holdSpot(e, 1f);
            Vec3 down = new Vec3(spot.f_82479_, mech.m_20186_(), spot.f_82481_);
            if (mech.m_9236_().m_45756_(e, e.m_20191_().m_82383_(down.m_82546_(e.m_20182_())))) {
                e.m_6021_(down.f_82479_, down.f_82480_, down.f_82481_);
            }
        }
        // Removes the effect tickHold kept renewing.
        if (e instanceof ServerPlayer sp) sp.m_21195_(MobEffects.f_19620_);
    }

    private static void restoreAi(Entity e) {
        // Only mobs carrying NOAI_KEY are changed, and the key is removed so the next grab records
        // a fresh value.
        if (e instanceof Mob mob && mob.getPersistentData().m_128441_(NOAI_KEY)) {
            mob.m_21557_(mob.getPersistentData().m_128471_(NOAI_KEY));
            mob.getPersistentData().m_128473_(NOAI_KEY);
        }
    }

    private void throwHeld(Player pilot, Entity e) {
        // The hold ends before the throw; throwIn is already 0 because tickHold counted it down to
        // trigger this call.
        mech.m_20088_().m_135381_(CopperMechEntity.DATA_GRAB, -1);
        Vec3 look = pilot.m_20154_();
        Vec3 start = holdSpot(e, 1f);
        if (e instanceof ServerPlayer sp) {
            sp.m_21195_(MobEffects.f_19620_);
            // Players are moved through their connection with their own rotation kept; other
            // entities are positioned directly at the fist.
            sp.f_8906_.m_9774_(start.f_82479_, start.f_82480_, start.f_82481_, sp.m_146908_(), sp.m_146909_());
        } else {
            e.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        }
        // Launch velocity is the pilot's look direction times 2.4 plus 0.35 upward.
        Vec3 v = look.m_82490_(THROW_SPEED).m_82520_(0, 0.35, 0);
        e.m_20256_(v);
        e.f_19864_ = true;
        // The pilot is recorded as thrower for damage attribution and is excluded from the
        // in-flight hits.
        thrown.add(new Thrown(e, pilot, new int[]{0}));
        restoreAi(e);
        if (mech.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, mech.m_20185_(), mech.m_20186_() + 2, mech.m_20189_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, 0.5f);
            level.m_6263_(null, mech.m_20185_(), mech.m_20186_() + 2, mech.m_20189_(),
                    ModSounds.MECH_HYDRAULIC.get(), SoundSource.PLAYERS, 1.0f, 1.4f);
            level.m_6263_(null, mech.m_20185_(), mech.m_20186_() + 2, mech.m_20189_(),
                    SoundEvents.f_11893_, SoundSource.PLAYERS, 0.8f, 1.2f);
        }
    }

    private void tickThrown() {
        var it = thrown.iterator();
        while (it.hasNext()) {
            Thrown t = it.next();
            Entity e = t.entity();
            // Entries whose entity is removed, dead or no longer on a ServerLevel are dropped
            // without any impact.
            if (e.m_213877_() || !e.m_6084_() || !(e.m_9236_() instanceof ServerLevel level)) {
                it.remove();
                continue;
            }
            int ticks = ++t.ticks()[0];
            double speed = e.m_20184_().m_82553_();
            // body harm first (bonked mid-air)
            boolean hit = false;
            // Bodies are hit only above speed 0.5 and from the second tick on; every living entity
            // overlapping that tick is struck, except the mech and the thrower.
            if (speed > 0.5 && ticks > 1) {
                for (Entity o : level.m_6249_(e, e.m_20191_().m_82400_(0.25),
                        a -> a instanceof LivingEntity && a != mech && a != t.by() && a.m_6084_())) {
                    // Damage comes from impact(speed) and knockback strength is 0.7 × speed capped
                    // at 2, using the negated horizontal motion as direction.
                    o.m_6469_(t.by() != null ? level.m_269111_().m_269075_(t.by())
                            : level.m_269111_().m_269264_(), impact(speed));
                    ((LivingEntity) o).m_147240_(Math.min(2.0, speed * 0.7),
                            -e.m_20184_().f_82479_, -e.m_20184_().f_82481_);
                    hit = true;
                }
            }
            // Collision and ground flags are considered only after tick 2.
            boolean landed = ticks > 2 && (e.f_19862_ || e.f_19863_
                    || e.m_20096_() || e.m_20069_());
            // A body hit, a landing or 100 ticks ends the flight. The thrown entity itself takes
            // at least impact(0.8) = 5.6, and takes nothing only when it times out below speed
            // 0.4.
            if (hit || landed || ticks > 100) {
                if (speed > 0.4 || ticks <= 100) {
                    e.m_6469_(t.by() != null ? level.m_269111_().m_269075_(t.by())
                            : level.m_269111_().m_269515_(), impact(Math.max(speed, 0.8)));
                    BlockState ground = level.m_8055_(e.m_20183_().m_7495_());
                    if (!ground.m_60795_()) {
                        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                                e.m_20185_(), e.m_20186_() + 0.1, e.m_20189_(), 24,
                                e.m_20205_() * 0.6, 0.1, e.m_20205_() * 0.6, 0.15);
                    }
                    level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                            SoundEvents.f_11908_, SoundSource.PLAYERS, 1.3f, 0.7f);
                }
                it.remove();
            } else if (ticks % 2 == 0) {
                // While still flying, a single trail particle is emitted every other tick.
                level.m_8767_(ParticleTypes.f_123796_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                        e.m_20189_(), 1, 0.1, 0.1, 0.1, 0.0);
            }
        }
    }

    /**
     * Seven damage per block-per-tick of speed, capped at 28 (reached at speed 4); a throw at 2.4
     * deals about 16.8.
     */
    private static float impact(double speed) {
        return (float) Math.min(28, speed * 7);
    }

    private void land() {
        // landedAgo and DATA_SLAM are set before the ServerLevel check so the landing state
        // applies on either side.
        landedAgo = 0;
        mech.m_20088_().m_135381_(CopperMechEntity.DATA_SLAM, 2);
        if (!(mech.m_9236_() instanceof ServerLevel level)) return;
        Player pilot = mech.m_146895_() instanceof Player p ? p : null;
        Vec3 c = mech.m_20182_();
        // The held entity is excluded from the shockwave along with the mech and pilot.
        Entity held = held();
        // --- 1. shockwave: bodies take a damage/boost gradient ---
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82377_(SLAM_RADIUS, 3, SLAM_RADIUS),
                a -> a != mech && a != pilot && a != held && a.m_6084_() && !a.m_5833_())) {
            // Distance is horizontal only because the entity's own y is used; the vertical band is
            // checked separately, and the square box's corners are dropped by the radius test.
            double d = Math.sqrt(e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_));
            if (d > SLAM_RADIUS || Math.abs(e.m_20186_() - c.f_82480_) > 3) continue;
            // Falloff is 1 at the center and 0 at SLAM_RADIUS; at 3 blocks the push is 0.8 outward
            // and 0.725 up.
            float falloff = (float) (1 - d / SLAM_RADIUS);
            float dmg = Mth.m_14179_(falloff, SLAM_MIN_DAMAGE, SLAM_DAMAGE);
            e.m_6469_(pilot != null ? level.m_269111_().m_269075_(pilot) : level.m_269111_().m_269264_(), dmg);
            // blast out and up, stronger near the epicenter
            Vec3 out = new Vec3(e.m_20185_() - c.f_82479_, 0, e.m_20189_() - c.f_82481_);
            out = out.m_82556_() > 1e-4 ? out.m_82541_() : Vec3.f_82478_;
            // The blast is added to the entity's current velocity rather than replacing it.
            e.m_20256_(e.m_20184_().m_82549_(out.m_82490_(0.4 + 0.8 * falloff))
                    .m_82520_(0, 0.45 + 0.55 * falloff, 0));
            e.f_19864_ = true;
        }
        // --- 2. terrain: break soft blocks, flatten ground in the inner ring ---
        if (pilot != null && WorldSafety.mechBreaksBlocks(level) && pilot.m_36326_()) {
            BlockPos base = mech.m_20183_();
            // r is 4; the square loop skips offsets outside the circle and tries three layers, one
            // below to one above the mech's block.
            int r = (int) Math.ceil(SLAM_BREAK_RADIUS);
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > SLAM_BREAK_RADIUS) continue;
                    for (int dy = -1; dy <= 1; dy++) {
                        BlockPos pos = base.m_7918_(dx, dy, dz);
                        crack(level, pilot, pos, d);
                    }
                }
        }
        // --- 3. sound + particles ---
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4f, 0.55f);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.HEAVY_LANDING.get(), SoundSource.PLAYERS, 1.5f, 0.8f);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6f, 0.5f);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12058_, SoundSource.PLAYERS, 1.0f, 0.5f);
        level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 2, 0.4, 0.1, 0.4, 0.0);
        // Debris particles use the block at m_20097_, and none are spawned when it passes
        // m_60795_.
        BlockState ground = level.m_8055_(mech.m_20097_());
        if (!ground.m_60795_())
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    c.f_82479_, c.f_82480_ + 0.1, c.f_82481_, 120, 1.6, 0.1, 1.6, 0.35);
        // 48 evenly spaced spokes; with a count of 0 the offset arguments act as a direction, so
        // each particle flies outward along its spoke.
        for (int i = 0; i < 48; i++) {
            double angle = i * Math.PI * 2 / 48;
            double ca = Math.cos(angle), sa = Math.sin(angle);
            level.m_8767_(ParticleTypes.f_123759_, c.f_82479_ + ca * 1.2, c.f_82480_ + 0.15, c.f_82481_ + sa * 1.2,
                    0, ca, 0.05, sa, 0.55);
            level.m_8767_(ParticleTypes.f_123777_, c.f_82479_ + ca * 1.6, c.f_82480_ + 0.2, c.f_82481_ + sa * 1.6,
                    0, ca, 0.02, sa, 0.12);
        }
        MechNet.sendSlamWave(mech, c, (float) SLAM_RADIUS);
    }

    /** Soft blocks break; certain ground blocks in the inner ring are flattened. */
    private static void crack(ServerLevel level, Player pilot, BlockPos pos, double d) {
        // Each position is checked against WorldSafety.mayBreak for this pilot before anything is
        // changed.
        BlockState s = level.m_8055_(pos);
        if (s.m_60795_() || !WorldSafety.mayBreak(level, pos, pilot)) return;
        float hardness = s.m_60800_(level, pos);
        // Soft means hardness from 0 to 0.6 (negative hardness excluded), not in either tag, not
        // the one excluded block, not m_278721_, and without a block entity.
        boolean soft = hardness >= 0 && hardness <= 0.6f
                && !s.m_204336_(BlockTags.f_144274_) && !s.m_204336_(BlockTags.f_13029_) && !s.m_60713_(Blocks.f_49994_)
                && !s.m_278721_() && level.m_7702_(pos) == null;
        if (soft) {
            level.m_46953_(pos, true, pilot);
        } else if (d <= SLAM_FLATTEN_RADIUS && (s.m_60713_(Blocks.f_50440_) || s.m_60713_(Blocks.f_50195_)
                || s.m_60713_(Blocks.f_50599_) || s.m_60713_(Blocks.f_152481_))
                && level.m_8055_(pos.m_7494_()).m_60795_()) {
            level.m_46597_(pos, Blocks.f_50546_.m_49966_());
        }
    }

    // ============================ client ============================

    /** Hang, then dive, while a slam is in flight. */
    void tickClientPilot() {
        if (!slamming()) return;
        // Counts from slamStartC, which onDataChanged stamps when DATA_SLAM becomes 1.
        int t = mech.f_19797_ - slamStartC;
        Vec3 v = mech.m_20184_();
        // During the first SLAM_HANG ticks horizontal motion is damped by 0.6 and vertical speed
        // held at 0.12 or more; afterwards vertical speed is forced to -2.4 or lower and
        // horizontal motion damped by 0.85.
        if (t < SLAM_HANG) {
            mech.m_20334_(v.f_82479_ * 0.6, Math.max(v.f_82480_ * 0.5, 0.12), v.f_82481_ * 0.6); // hang
        } else {
            mech.m_20334_(v.f_82479_ * 0.85, Math.min(v.f_82480_, -SLAM_DIVE), v.f_82481_ * 0.85);
        }
        mech.f_19812_ = true;
    }

    /** Keep the held entity visually pinned to the fist on every client frame. */
    public void tickClientHeld() {
        Entity e = held();
        if (e == null || e == mech) return;
        // Uses a partial tick of 1, as tickHold does, so the client places the entity where the
        // server does; the mech itself is skipped.
        Vec3 at = holdSpot(e, 1f);
        e.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        e.m_20256_(Vec3.f_82478_);
        e.f_19789_ = 0;
    }
}
