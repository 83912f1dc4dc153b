/*
 * Keeps a ten-bit mask of broken mech parts in the mech's DATA_BATTLE value and turns it into
 * penalties: a higher hurt multiplier, weaker and sputtering flight, speed and punch attribute
 * modifiers, and a charge drain away from the garage. Server code calls afterHurt after damage,
 * and each newly crossed health stage breaks one random eligible part, with effects and a pilot
 * message. The stage field records the deepest stage already handled; it is saved with the mask
 * and lowered only as health recovers or a repair completes. A repair job and its progress are
 * packed into DATA_REPAIR, which client ticks smooth into repairAnim and use to choose between
 * repair effects and damage effects.
 */
package com.dravoro.metromanlives.mech;

import com.dravoro.metromanlives.station.GarageAnim;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Battle damage + garage repair for the Copper Mech.
 *
 * <p>10 damageable parts. As health drops through the stages, parts break with
 * sounds, particles and flung debris. Inside the garage each broken part is
 * repaired as a separate job with its own effects.
 *
 * <ul>
 *   <li>Dome cracks.</li>
 *   <li>R/L pauldrons tear off and fly; R/L shoulder servos overheat, weakening the punch.</li>
 *   <li>R/L knees damage, making it slower.</li>
 *   <li>Chest breaches.</li>
 *   <li>Boot thrusters damaged, flying is weaker and sputters.</li>
 *   <li>Power pack ruptures, constant charge drain outside the garage.</li>
 * </ul>
 */
public final class BattleDamage {
    /**
     * Each part index is also its bit position in the mask, and HUD, NEWS, MIN_STAGE and JOB_TICKS
     * are indexed by it; COUNT limits the mask to bits 0..9.
     */
    public static final int DOME = 0, PAULDRON_R = 1, PAULDRON_L = 2,
            SERVO_R = 3, SERVO_L = 4, KNEE_R = 5, KNEE_L = 6,
            CHEST = 7, THRUSTERS = 8, PACK = 9, COUNT = 10;

    /** HUD wording per part. */
    public static final String[] HUD = {
            "DOME CRACKED", "R PAULDRON LOST", "L PAULDRON LOST",
            "R SERVO OVERHEAT", "L SERVO OVERHEAT", "R KNEE DAMAGED", "L KNEE DAMAGED",
            "CHEST BREACH", "THRUSTERS DAMAGED", "POWER PACK LEAK",
    };

    /** Action bar message for the pilot when a part breaks. */
    public static final String[] NEWS = {
            "Dome glass cracked!", "Right pauldron torn off!", "Left pauldron torn off!",
            "Right shoulder servo overheating!", "Left shoulder servo overheating!",
            "Right knee actuator damaged!", "Left knee actuator damaged!",
            "Chest plates blown open!", "Boot thrusters damaged!", "Power pack ruptured!",
    };

    /** Health fractions below which the next stage of breakage occurs. */
    static final float[] STAGES = {0.90f, 0.75f, 0.60f, 0.45f, 0.30f, 0.15f};

    /** Earliest stage each part may break at, shallow before deep. */
    static final int[] MIN_STAGE = {3, 1, 1, 1, 1, 2, 2, 2, 3, 4};

    /** Repair job ticks per part. */
    public static final int[] JOB_TICKS = {170, 150, 150, 150, 150, 160, 160, 160, 170, 140};

    /** Order in which broken parts are repaired. */
    public static final int[] JOB_ORDER = {CHEST, PAULDRON_R, PAULDRON_L, KNEE_R, KNEE_L, SERVO_R, SERVO_L, THRUSTERS, PACK, DOME};

    /**
     * Fixed IDs let the modifier helper find and replace the same modifier on every pass instead
     * of adding another one.
     */
    private static final UUID SPEED_ID = UUID.fromString("6c1f0f5e-6a0e-4a3c-9a43-0d5e4b7b1a10");
    private static final UUID PUNCH_ID = UUID.fromString("6c1f0f5e-6a0e-4a3c-9a43-0d5e4b7b1a11");
    /**
     * NBT keys for the mask and the handled stage, written by save and read by load.
     */
    static final String TAG = "MechDamage", TAG_STAGE = "MechDamageStage";

    /**
     * The deepest breakage stage already processed; afterHurt breaks parts only for stages above
     * it.
     */
    private final CopperMechEntity mech;
    private int stage;

    /**
     * Server ticks left before the published repair job is cleared; each setRepairJob with a part
     * resets it to 10.
     */
    private int repairHold;
    /**
     * Client-side eased repair progress and its value from the previous tick, blended by
     * repairAnim(partial).
     */
    public float repairAnim, repairAnimO;
    /**
     * Job seen on the last client tick, -1 for none; when it changes, the animation jumps to the
     * new progress instead of easing toward it.
     */
    private int repairAnimJob = -1;

    BattleDamage(CopperMechEntity mech) {
        this.mech = mech;
    }

    /** Health fraction in 0..1 turned into a breakage stage. */
    public static int stage(float frac) {
        // Counts the thresholds the fraction is strictly below, giving 0..6: 1.0 gives 0, 0.5
        // gives 3 (below 0.90, 0.75 and 0.60), and exactly 0.15 gives 5.
        int s = 0;
        for (float t : STAGES)
            if (frac < t) s++;
        return s;
    }

    // --- State ---

    public int bits() {
        // Bit p of this synced int is set while part p is broken.
        return mech.m_20088_().m_135370_(CopperMechEntity.DATA_BATTLE);
    }

    public boolean has(int part) {
        return (bits() & (1 << part)) != 0;
    }

    public int count() {
        // Number of broken parts, e.g. a mask of 0b1000000110 gives 3.
        return Integer.bitCount(bits());
    }

    /** Directly set damage bits. */
    public void setBits(int bits) {
        // Masking with (1 << 10) - 1, which is 0x3FF, drops any bits above the ten parts.
        mech.m_20088_().m_135381_(CopperMechEntity.DATA_BATTLE, bits & ((1 << COUNT) - 1));
        // Raises the handled stage to the current one and never lowers it, so parts set here are
        // not followed by extra breakage in afterHurt for stages already passed.
        stage = Math.max(stage, stage(mech.m_21223_() / mech.m_21233_()));
        applyModifiers();
    }

    void save(CompoundTag tag) {
        // Both the mask and the handled stage are stored, so a reload does not re-break parts for
        // stages already crossed.
        tag.m_128405_(TAG, bits());
        tag.m_128405_(TAG_STAGE, stage);
    }

    void load(CompoundTag tag) {
        // Stage is read before setBits, because setBits only raises it to the current health
        // stage.
        stage = tag.m_128451_(TAG_STAGE);
        setBits(tag.m_128451_(TAG));
    }

    /** Part currently under repair, or -1. */
    public int repairJob() {
        int d = mech.m_20088_().m_135370_(CopperMechEntity.DATA_REPAIR);
        // Packed as part << 12 plus progress in thousandths in the low 12 bits; any negative value
        // means no job. Example: part 7 at 0.5 is 28672 + 500 = 29172, and shifting right by 12
        // gives 7.
        return d < 0 ? -1 : d >> 12;
    }

    /** 0..1 progress of the ongoing job. */
    public float repairProgress() {
        int d = mech.m_20088_().m_135370_(CopperMechEntity.DATA_REPAIR);
        // The low 12 bits hold 0..1000, which fits under 0xFFF (4095); dividing by 1000 returns
        // 0..1.
        return d < 0 ? 0 : (d & 0xFFF) / 1000f;
    }

    /** Renderer-side interpolation of repair progress so plate rise/snap is smooth. */
    public float repairAnim(float partial) {
        // Blends the previous and current tick values by the partial tick.
        return Mth.m_14179_(partial, repairAnimO, repairAnim);
    }

    /** Publishes the current repair job; it is cleared 10 ticks after the last update. */
    public void setRepairJob(int part, float progress) {
        // Progress is clamped to 0..1 before packing; a negative part stores -1.
        int v = part < 0 ? -1 : (part << 12) | Math.round(Math.max(0, Math.min(1, progress)) * 1000f);
        // Writes only when the packed value differs from the stored one.
        if (mech.m_20088_().m_135370_(CopperMechEntity.DATA_REPAIR) != v)
            mech.m_20088_().m_135381_(CopperMechEntity.DATA_REPAIR, v);
        // Any call with a part keeps the job alive for another 10 server ticks; clearing it stops
        // the countdown.
        repairHold = part < 0 ? 0 : 10;
    }

    /** A repair finished. Clear the part and play its completion effect. */
    public void fix(int part) {
        // Clearing the bit also re-applies the attribute modifiers through setBits.
        setBits(bits() & ~(1 << part));
        // Sets stage to the current health stage, which may be lower than before, so the repaired
        // part can break again if health falls through a stage later.
        stage = stage(mech.m_21223_() / mech.m_21233_());
        // The completion effects run only on a ServerLevel.
        if (!(mech.m_9236_() instanceof ServerLevel level)) return;
        // The effect point uses the garage pose at service(1), so it matches where the repair
        // animation puts the part.
        Vec3 p = world(site(new GarageAnim(mech.service(1)), part));
        level.m_8767_(ParticleTypes.f_123748_, p.f_82479_, p.f_82480_, p.f_82481_, 12, 0.3, 0.3, 0.3, 0.05);
        level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 8, 0.2, 0.2, 0.2, 0.06);
        sound(SoundEvents.f_12471_, 0.9f, 1.1f);
        sound(SoundEvents.f_144243_, 1.2f, 1.4f);
        sound(SoundEvents.f_12211_.m_203334_(), 0.8f, 1.8f);
    }

    // --- Effects on the mech itself ---

    /** Hurt multiplier: each missing pauldron and an open chest let 10% more through. */
    public float hurtFactor() {
        // The mask 0b10000110 keeps bits 1, 2 and 7 (both pauldrons and the chest). Example: both
        // pauldrons lost gives 1 + 0.1 × 2 = 1.2.
        int b = bits() & 0b10000110;
        return 1f + 0.1f * Integer.bitCount(b);
    }

    public double flyFactor() {
        // Undamaged thrusters give full flight, damaged ones 0.7, and 0.25 during a sputter.
        if (!has(THRUSTERS)) return 1.0;
        return sputtering() ? 0.25 : 0.7;
    }

    /** Dying thrusters cut in and out. */
    public boolean sputtering() {
        // Adding m_19879_() × 7 shifts the phase between mechs. Sputtering covers 5 of every 53
        // ticks, when t % 53 is 0..4.
        int t = mech.f_19797_ + mech.m_19879_() * 7;
        return has(THRUSTERS) && t % 53 < 5;
    }

    void applyModifiers() {
        // Returns early when the level's f_46443_ flag is set; setBits and tickServer both call
        // this.
        if (mech.m_9236_().f_46443_) return;
        // Each damaged knee costs 0.12 and each overheated servo 0.15 as MULTIPLY_TOTAL amounts.
        // Example: both knees give -0.24, scaling the speed total by 0.76.
        int knees = (has(KNEE_R) ? 1 : 0) + (has(KNEE_L) ? 1 : 0);
        int servos = (has(SERVO_R) ? 1 : 0) + (has(SERVO_L) ? 1 : 0);
        modifier(mech.m_21051_(Attributes.f_22279_), SPEED_ID, "Mech knee damage", -0.12 * knees);
        modifier(mech.m_21051_(Attributes.f_22281_), PUNCH_ID, "Mech servo damage", -0.15 * servos);
    }

    private static void modifier(AttributeInstance attr, UUID id, String name, double amount) {
        // A missing attribute is skipped.
        if (attr == null) return;
        AttributeModifier now = attr.m_22111_(id);
        // An existing modifier with the same amount is left alone, so the 20-tick refresh usually
        // does nothing.
        if (now != null && now.m_22218_() == amount) return;
        // Removes the old modifier by ID and adds a new one only for a nonzero amount, so a
        // repaired mech keeps no zero modifier.
        attr.m_22120_(id);
        if (amount != 0)
            attr.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    // --- Breakage ---

    void afterHurt() {
        // Breaks one part for each stage between the handled stage and the current one. Example:
        // handled 1 and current 4 calls breakSomething for 2, 3 and 4.
        int now = stage(mech.m_21223_() / mech.m_21233_());
        for (int s = stage + 1; s <= now; s++)
            breakSomething(s);
        // Max keeps the stage from dropping here; lowering happens only in tickServer and on
        // repair completion.
        stage = Math.max(stage, now);
    }

    private void breakSomething(int atStage) {
        // Candidates are unbroken parts whose MIN_STAGE is at or below this stage. At stage 1 only
        // the pauldrons and servos qualify; the power pack needs stage 4.
        List<Integer> can = new ArrayList<>();
        for (int p = 0; p < COUNT; p++)
            if (!has(p) && MIN_STAGE[p] <= atStage) can.add(p);
        // When every eligible part is already broken, this stage breaks nothing.
        if (can.isEmpty()) return;
        // Each candidate has an equal chance, drawn from the mech's own random source.
        int part = can.get(mech.m_217043_().m_188503_(can.size()));
        setBits(bits() | (1 << part));
        breakFx(part);
        // The controlling player, if any, gets the NEWS line with a warning sign in 0xFF5A3D; the
        // true flag shows it on the action bar.
        if (mech.m_6688_() instanceof Player pilot)
            pilot.m_5661_(Component.m_237113_("\u26A0 " + NEWS[part])
                    .m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
    }

    /** Torn-off parts fly outward, away from the mech's body. */
    private void breakFx(int part) {
        // The break effects and debris spawn only on a ServerLevel.
        if (!(mech.m_9236_() instanceof ServerLevel level)) return;
        RandomSource r = mech.m_217043_();
        // Uses the rest pose, GarageAnim(0), because breakage happens in the field, not in the
        // garage.
        Vec3 at = world(site(new GarageAnim(0), part));
        // Subtracts the mech position lifted to the site's height, so the outward vector is
        // horizontal and points from the body axis to the part.
        Vec3 out = at.m_82546_(mech.m_20182_().m_82520_(0, at.f_82480_ - mech.m_20186_(), 0));
        // A site almost on the axis, squared length at or below 1e-4, gets a random horizontal
        // direction instead, so normalizing never divides by near zero.
        out = out.m_82556_() > 1e-4 ? out.m_82541_() : new Vec3(r.m_188500_() - 0.5, 0, r.m_188500_() - 0.5).m_82541_();
        sound(SoundEvents.f_12058_, 1.2f, 0.55f);
        sound(SoundEvents.f_12018_, 1.0f, 0.5f);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2, 0.2, 0.2, 0.1);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.25, 0.25, 0.25, 0.4);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_151052_)),
                at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.3, 0.3, 0.3, 0.15);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.25, 0.25, 0.25, 0.04);
        // Beyond the shared sound and particles, each part adds its own. The pauldrons fling
        // debris kinds 0 and 1, and every other flung piece is kind 2.
        switch (part) {
            case DOME -> {
                sound(SoundEvents.f_11983_, 1.2f, 0.7f);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50204_.m_49966_()),
                        at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.4, 0.3, 0.4, 0.2);
            }
            // The right pauldron flings debris kind 0 and the left kind 1.
            case PAULDRON_R, PAULDRON_L -> {
                sound(SoundEvents.f_11668_, 0.6f, 0.6f);
                MechDebrisEntity.fling(level, at, out, part == PAULDRON_R ? 0 : 1);
            }
            case SERVO_R, SERVO_L -> {
                sound(SoundEvents.f_11937_, 1.0f, 0.7f);
                level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 25, 0.15, 0.15, 0.15, 0.12);
                MechDebrisEntity.fling(level, at, out, 2);
            }
            case KNEE_R, KNEE_L -> {
                sound(SoundEvents.f_11664_, 0.6f, 0.6f);
                MechDebrisEntity.fling(level, at, out, 2);
            }
            case CHEST -> {
                sound(SoundEvents.f_11913_, 0.7f, 1.4f);
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 15, 0.2, 0.2, 0.2, 0.08);
                // The chest flings three pieces along the body-facing direction, shifted by -0.5,
                // 0 and +0.5 times the outward vector so they fan out.
                Vec3 front = Vec3.m_82498_(0, mech.f_20883_);
                for (int i = 0; i < 3; i++) MechDebrisEntity.fling(
                        level, at, front.m_82549_(out.m_82490_(0.5 * (i - 1))), 2);
            }
            case THRUSTERS -> {
                sound(SoundEvents.f_11874_, 1.0f, 0.5f);
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.3, 0.1, 0.3, 0.1);
                MechDebrisEntity.fling(level, at, out, 2);
            }
            case PACK -> {
                sound(SoundEvents.f_11738_, 1.0f, 0.6f);
                sound(SoundEvents.f_12089_, 0.4f, 1.6f);
                level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 40, 0.4, 0.4, 0.4, 0.6);
                // Two pack pieces are flung with the outward vector scaled by -1.
                for (int i = 0; i < 2; i++) MechDebrisEntity.fling(level, at, out.m_82490_(-1), 2);
            }
        }
    }

    // --- Ticking ---

    void tickServer() {
        // When the hold runs out, the job is cleared 10 ticks after the last setRepairJob, so a
        // job that stops updating does not linger.
        if (repairHold > 0 && --repairHold == 0) setRepairJob(-1, 0);
        // Every 20 ticks the stage and attribute modifiers are refreshed.
        if (mech.f_19797_ % 20 == 0) {
            // Healing brings the stage back down with it.
            stage = Math.min(stage, Math.max(stage(mech.m_21223_() / mech.m_21233_()), 0));
            applyModifiers();
        }
        // The leaking power pack bleeds charge while away from the garage.
        if (has(PACK) && !mech.inGarage() && mech.getCharge() > 3) mech.useCharge(null, 1.5);
    }

    void tickClient() {
        // Kept before updating so repairAnim(partial) can blend between ticks.
        repairAnimO = repairAnim;
        int job = repairJob();
        // A new or ended job snaps both values to the current progress, so the animation does not
        // ease from another part's progress.
        if (job != repairAnimJob) {
            repairAnimJob = job;
            repairAnim = repairAnimO = repairProgress();
        } else {
            // Moves halfway toward the target each tick. Example: from 0.2 toward 0.6 it goes 0.4,
            // then 0.5, then 0.55.
            repairAnim += (repairProgress() - repairAnim) * 0.5f;
        }

        // No effects while m_20145_() is true or while folding.
        if (mech.m_20145_() || mech.isFolding()) return;
        // Parked in the garage with service(1) above 0.5, only repair effects play, and only while
        // a job is published.
        if (mech.inGarage() && mech.service(1) > 0.5f) {
            if (job >= 0) repairFx(job, repairProgress());
            return;
        }
        damageFx();
    }

    /** Client-side smoke, sparks and sounds for the current damage. */
    private void damageFx() {
        RandomSource r = mech.m_217043_();
        GarageAnim g = new GarageAnim(0); // rest pose
        // A local stage computed fresh from health; it hides the field, which may differ after
        // repairs or healing.
        int stage = stage(mech.m_21223_() / mech.m_21233_());
        int t = mech.f_19797_;

        // Smoke from the body at deeper stages.
        if (stage >= 3 && r.m_188503_(stage >= 5 ? 2 : 5) == 0) {
            // Random model-space point spanning 22 across, 12 deep and from -8 to -36 on y. The
            // chance is 1 in 5 from stage 3 and 1 in 2 from stage 5, which also switches the smoke
            // type.
            Vec3 p = world(new Vector3f(
                    (r.m_188501_() - 0.5f) * 22, -8 - r.m_188501_() * 28, (r.m_188501_() - 0.5f) * 12));
            add(stage >= 5 ? ParticleTypes.f_123755_ : ParticleTypes.f_123762_, p, 0, 0.03, 0);
        }
        // From stage 5, a 1-in-25 effect rises from just off the collar.
        if (stage >= 5 && r.m_188503_(25) == 0) {
            Vec3 p = world(g.collar().add(0, 6, 4));
            add(ParticleTypes.f_123777_, p, 0, 0.06, 0);
        }
        // Stage 6, the deepest, adds a rarer random-body particle at 1 in 8 per tick.
        if (stage >= 6 && r.m_188503_(8) == 0) {
            Vec3 p = world(new Vector3f(
                    (r.m_188501_() - 0.5f) * 20, -10 - r.m_188501_() * 24, (r.m_188501_() - 0.5f) * 10));
            add(ParticleTypes.f_175834_, p, 0, 0.02, 0);
        }

        // Side 0 is the right arm and knee, side 1 the left; dir is -1 on the right.
        for (int side = 0; side < 2; side++) {
            int dir = side == 0 ? -1 : 1;
            if (has(side == 0 ? SERVO_R : SERVO_L)) {
                Vec3 p = world(site(g, side == 0 ? SERVO_R : SERVO_L));
                // Steady sparks every third tick from an overheated servo.
                if (t % 3 == 0) add(ParticleTypes.f_123796_, p, dir * 0.02 * -1, 0.04, 0);
                // A punch with the damaged arm sets off a burst.
                boolean punched = mech.punchProgress(0) < 0.3f && mech.punchLeft() == (side == 1);
                // A burst comes every 70 ticks, offset by 37 on the left so the sides alternate,
                // or during a punch. lastPunch stores t / 10, so a punch causes at most one burst
                // per 10-tick window.
                if ((t + side * 37) % 70 == 0 || (punched && lastPunch != t / 10)) {
                    lastPunch = t / 10;
                    for (int i = 0; i < 12; i++)
                        add(ParticleTypes.f_123796_, p, (r.m_188500_() - 0.5) * 0.15,
                                0.08 + r.m_188500_() * 0.1, (r.m_188500_() - 0.5) * 0.15);
                    play(p, SoundEvents.f_11937_, 0.3f, 1.5f + r.m_188501_() * 0.3f);
                }
            }
            if (has(side == 0 ? KNEE_R : KNEE_L)) {
                Vec3 p = world(site(g, side == 0 ? KNEE_R : KNEE_L));
                // Counts as walking when strideAmount is above 0.2. Walking gives 1-in-3 particles
                // per tick, and a 1-in-40 chance applies even standing still.
                boolean walking = mech.strideAmount > 0.2f;
                if ((walking && r.m_188503_(3) == 0) || r.m_188503_(40) == 0)
                    add(ParticleTypes.f_175830_, p, (r.m_188500_() - 0.5) * 0.2,
                            r.m_188500_() * 0.15, (r.m_188500_() - 0.5) * 0.2);
                // The creak sound every 18 ticks while walking is offset by 9 on the left so the
                // two knees alternate.
                if (walking && (t + side * 9) % 18 == 0)
                    play(p, SoundEvents.f_11998_, 0.15f, 1.6f);
            }
        }
        if (has(CHEST)) {
            Vec3 p = world(site(g, CHEST));
            // The open chest vents every other tick and gives occasional sparks and a rarer drip.
            if (t % 2 == 0) add(ParticleTypes.f_123762_, p, 0, 0.05, 0);
            if (r.m_188503_(12) == 0)
                add(ParticleTypes.f_175830_, p, (r.m_188500_() - 0.5) * 0.3, 0.1, (r.m_188500_() - 0.5) * 0.3);
            if (r.m_188503_(30) == 0) add(ParticleTypes.f_175834_, p, 0, 0.01, 0);
        }
        if (has(PACK)) {
            Vec3 p = world(site(g, PACK));
            if (r.m_188503_(4) == 0)
                add(ParticleTypes.f_175830_, p, (r.m_188500_() - 0.5) * 0.4, r.m_188500_() * 0.2, (r.m_188500_() - 0.5) * 0.4);
            // Pack sound every 47 ticks.
            if (t % 47 == 0) play(p, SoundEvents.f_12374_, 0.25f, 1.8f);
        }
        if (has(THRUSTERS)) {
            // s is -1 and 1 for the two legs; the emitter sits 14 units along y from each knee.
            for (int s = -1; s <= 1; s += 2) {
                Vec3 foot = world(g.knee(s).add(0, 14, 0));
                // While flying and sputtering, a smoke trail streams downward with a sound every 5
                // ticks. Otherwise wisps appear 1 in 2 per tick in flight and 1 in 12 on the
                // ground.
                if (mech.isFlying() && sputtering()) {
                    add(ParticleTypes.f_123755_, foot, 0, -0.1, 0);
                    if (t % 5 == 0) play(foot, SoundEvents.f_11874_, 0.25f, 1.6f);
                } else if (r.m_188503_(mech.isFlying() ? 2 : 12) == 0) {
                    add(ParticleTypes.f_123762_, foot, 0, mech.isFlying() ? -0.15 : 0.02, 0);
                }
            }
        }
    }

    /**
     * Tick window (t / 10) of the last punch-triggered servo burst. It is shared by both arms and
     * lives only on the client.
     */
    private int lastPunch;

    /** Garage repair effects at one job site. */
    private void repairFx(int job, float p) {
        RandomSource r = mech.m_217043_();
        // The repair site follows the garage pose at service(1), so effects track the parts as the
        // garage animation moves them.
        GarageAnim g = new GarageAnim(mech.service(1));
        Vec3 at = world(site(g, job));
        int t = mech.f_19797_;
        switch (job) {
            case DOME -> {
                // Each job splits its progress into phases with their own particles and sounds.
                if (p > 0.15f && p < 0.8f && r.m_188503_(2) == 0)
                    add(ParticleTypes.f_175828_, at.m_82520_(r.m_188500_() * 0.5 - 0.25, r.m_188500_() * 0.4 - 0.1,
                            r.m_188500_() * 0.5 - 0.25), 0, 0.02, 0);
                if (p > 0.15f && p < 0.8f && t % 12 == 0)
                    play(at, SoundEvents.f_144049_, 0.4f, 1.6f);
                // One-off moments fire on ticks whose published progress is within 0.004 of a
                // mark, here 0.5 (0.496 to 0.504).
                if (Math.abs(p - 0.5f) < 0.004f) {
                    for (int i = 0; i < 20; i++)
                        add(ParticleTypes.f_123810_, at, (r.m_188500_() - 0.5) * 0.2, (r.m_188500_() - 0.5) * 0.2, (r.m_188500_() - 0.5) * 0.2);
                    play(at, SoundEvents.f_11986_, 1, 1.2f);
                }
            }
            // Before 0.55 there is a periodic sound; near 0.6 a clank plays once; from 0.62 to
            // 0.95 sparks fly every tick with a sound every 4 ticks.
            case PAULDRON_R, PAULDRON_L -> {
                if (p < 0.55f && t % 10 == 0) play(at, SoundEvents.f_11746_, 0.5f, 0.8f);
                if (Math.abs(p - 0.6f) < 0.004f)
                    play(at, SoundEvents.f_11669_, 0.4f, 1.3f);
                if (p > 0.62f && p < 0.95f) {
                    add(ParticleTypes.f_175830_, at, (r.m_188500_() - 0.5) * 0.2, r.m_188500_() * 0.15, (r.m_188500_() - 0.5) * 0.2);
                    if (t % 4 == 0) play(at, SoundEvents.f_11842_, 0.5f, 1.8f);
                }
            }
            case SERVO_R, SERVO_L -> {
                // Under 0.3 the servo emits particles each tick; from 0.3 to 0.85 it plays a sound
                // every 9 ticks, alternating between two by the parity of t / 9.
                if (p < 0.3f) {
                    add(ParticleTypes.f_175821_, at, (r.m_188500_() - 0.5) * 0.2, r.m_188500_() * 0.1, (r.m_188500_() - 0.5) * 0.2);
                    add(ParticleTypes.f_123796_, at, (r.m_188500_() - 0.5) * 0.1, 0.05, (r.m_188500_() - 0.5) * 0.1);
                    if (t % 15 == 0) play(at, SoundEvents.f_11937_, 0.4f, 1.2f);
                } else if (p < 0.85f) {
                    if (t % 9 == 0)
                        play(at, t / 9 % 2 == 0 ? SoundEvents.f_12312_ : SoundEvents.f_12311_, 0.25f, 1.7f);
                }
            }
            case KNEE_R, KNEE_L -> {
                if (p > 0.1f && p < 0.62f) {
                    add(ParticleTypes.f_175830_, at, (r.m_188500_() - 0.5) * 0.3, r.m_188500_() * 0.2, (r.m_188500_() - 0.5) * 0.3);
                    if (r.m_188503_(6) == 0) add(ParticleTypes.f_123756_, at, 0, 0, 0);
                }
                // Past 0.75 the knee repair adds a sound and a puff every 12 ticks.
                if (p > 0.75f && t % 12 == 0) {
                    play(at, SoundEvents.f_12312_, 0.3f, 0.7f);
                    add(ParticleTypes.f_123796_, at, 0, 0.03, 0);
                }
            }
            case CHEST -> {
                // The chest job has three phases: bursts below 0.2, scattered sparks up to 0.85,
                // then faint smoke 1 in 3.
                if (p < 0.2f) {
                    for (int i = 0; i < 3; i++)
                        add(ParticleTypes.f_123796_, at, (r.m_188500_() - 0.5) * 0.3, (r.m_188500_() - 0.2) * 0.2, (r.m_188500_() - 0.5) * 0.3);
                    if (t % 8 == 0) play(at, SoundEvents.f_11937_, 0.6f, 0.9f);
                } else if (p < 0.85f) {
                    for (int i = 0; i < 2; i++)
                        add(ParticleTypes.f_175830_, at.m_82520_((r.m_188500_() - 0.5) * 0.4, (r.m_188500_() - 0.5) * 0.4, 0),
                                (r.m_188500_() - 0.5) * 0.2, r.m_188500_() * 0.15, (r.m_188500_() - 0.5) * 0.2);
                } else if (r.m_188503_(3) == 0) add(ParticleTypes.f_123762_, at, 0, 0.02, 0);
            }
            case THRUSTERS -> {
                // Opposite of the body-facing direction, scaled to 0.35, so the thruster particles
                // blow backward.
                Vec3 back = Vec3.m_82498_(0, mech.f_20883_).m_82490_(-0.35);
                for (int s = -1; s <= 1; s += 2) {
                    Vec3 sole = world(g.knee(s).add(0, 12, 6));
                    if (p > 0.15f && p < 0.45f) {
                        // t / 6 % 3 == 0 holds for 6 of every 18 ticks, giving short puffs.
                        if (t / 6 % 3 == 0) {
                            add(ParticleTypes.f_123755_, sole, back.f_82479_ * 0.5, 0.02, back.f_82481_ * 0.5);
                            add(ParticleTypes.f_123744_, sole, back.f_82479_ * 0.6, 0, back.f_82481_ * 0.6);
                        }
                    } else if (p > 0.55f && p < 0.9f) {
                        for (int i = 0; i < 3; i++)
                            add(ParticleTypes.f_123745_, sole, back.f_82479_ + (r.m_188500_() - 0.5) * 0.05,
                                    (r.m_188500_() - 0.5) * 0.05, back.f_82481_ + (r.m_188500_() - 0.5) * 0.05);
                    }
                }
                if (p > 0.15f && p < 0.45f && t % 18 == 0) play(at, SoundEvents.f_11874_, 0.5f, 0.7f);
                if (p > 0.55f && p < 0.9f && t % 10 == 0) play(at, SoundEvents.f_11702_, 0.7f, 0.8f);
            }
            case PACK -> {
                // Seven points, i = 0..6, run from the pack to a random floor spot within 0.8 of
                // it horizontally, 0.1 above the mech's y, with slight jitter.
                if (p < 0.3f && r.m_188503_(2) == 0) { // particle trail from the pack down to the floor
                    Vec3 floor = new Vec3(at.f_82479_ + (r.m_188500_() - 0.5) * 1.6, mech.m_20186_() + 0.1,
                            at.f_82481_ + (r.m_188500_() - 0.5) * 1.6);
                    Vec3 d = floor.m_82546_(at);
                    for (int i = 0; i <= 6; i++) {
                        Vec3 q = at.m_82549_(d.m_82490_(i / 6.0)).m_82520_((r.m_188500_() - 0.5) * 0.12, 0, (r.m_188500_() - 0.5) * 0.12);
                        add(ParticleTypes.f_175830_, q, 0, 0, 0);
                    }
                    if (t % 6 == 0) play(at, SoundEvents.f_12374_, 0.4f, 1.4f);
                } else if (p >= 0.3f && p < 0.85f) {
                    if (r.m_188503_(2) == 0)
                        add(ParticleTypes.f_175829_, at.m_82520_((r.m_188500_() - 0.5) * 0.4, (r.m_188500_() - 0.5) * 0.4, (r.m_188500_() - 0.5) * 0.4), 0, 0.02, 0);
                    // Pitch rises with progress, from 0.8 + 0.3 up to 0.8 + 0.85.
                    if (t % 20 == 0) play(at, SoundEvents.f_11737_, 0.6f, 0.8f + p);
                } else if (Math.abs(p - 0.9f) < 0.004f) {
                    play(at, SoundEvents.f_11736_, 0.8f, 1.3f);
                }
            }
        }
    }

    /** Model-space location of break/repair effects for each damage part. */
    public static Vector3f site(GarageAnim g, int part) {
        // Right-side parts use -1 and left-side parts +1. THRUSTERS uses only the right knee, and
        // the default covers PACK.
        return switch (part) {
            case DOME -> g.collar().add(0, -5 + g.domeDown(), g.domeBack());
            case PAULDRON_R -> g.shoulder(-1).add(-1, 3, 0);
            case PAULDRON_L -> g.shoulder(1).add(1, 3, 0);
            case SERVO_R -> g.shoulder(-1).add(1, 7, 0);
            case SERVO_L -> g.shoulder(1).add(-1, 7, 0);
            case KNEE_R -> g.knee(-1).add(-1, 0, -2);
            case KNEE_L -> g.knee(1).add(1, 0, -2);
            case CHEST -> g.collar().add(0, 8, -8);
            case THRUSTERS -> g.knee(-1).add(0, 13, 0);
            default -> g.collar().add(0, 6, 9);
        };
    }

    /** Model-space point rotated into world space at the mech's body yaw. */
    private Vec3 world(Vector3f p) {
        // Places the point through GarageAnim.toWorld using the mech position and f_20883_ as the
        // yaw.
        return GarageAnim.toWorld(mech.m_20182_(), mech.f_20883_, p);
    }

    private void add(ParticleOptions type, Vec3 p, double vx, double vy, double vz) {
        // Spawns the particle straight into the mech's level; damageFx and repairFx reach this
        // only from the client tick.
        mech.m_9236_().m_7106_(type, p.f_82479_, p.f_82480_, p.f_82481_, vx, vy, vz);
    }

    private void play(Vec3 p, SoundEvent sound, float volume, float pitch) {
        // A zero or negative volume plays nothing.
        if (volume > 0)
            mech.m_9236_().m_7785_(p.f_82479_, p.f_82480_, p.f_82481_, sound, SoundSource.NEUTRAL, volume, pitch, false);
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        // Played at the mech position raised by 1.5, with a null first argument; breakFx and the
        // repair-completion effects use this on the server.
        mech.m_9236_().m_6263_(null, mech.m_20185_(), mech.m_20186_() + 1.5, mech.m_20189_(), sound, SoundSource.NEUTRAL, volume, pitch);
    }

    /** HUD lines for the broken parts, in reverse repair order. */
    public List<String> hudLines() {
        // Walks JOB_ORDER backwards, so the part repaired last is listed first. Example: CHEST and
        // PACK broken gives POWER PACK LEAK, then CHEST BREACH.
        List<String> out = new ArrayList<>();
        for (int i = JOB_ORDER.length - 1; i >= 0; i--)
            if (has(JOB_ORDER[i])) out.add(HUD[JOB_ORDER[i]]);
        return out;
    }
}
