package com.dravoro.metromanlives.station;

import com.dravoro.metromanlives.mech.CopperMechEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The garage's teardown sequence, decoded from a single 0..1 progress value. The mech comes
 * apart module by module: dome first, then the torso lift, arms, legs and chest.
 */
public final class GarageAnim {
    /** Ticks for a full teardown, start to rest. */
    public static final int TEARDOWN_TICKS = 120;

    /** Local model units → blocks. */
    static final float PX = 0.0415625f;

    /** Staggered per-module 0..1 windows of the master progress (eased within). */
    public final float dome, lift, arms, legs, chest;
    /** Current repair job (BattleDamage.JOB_*), -1 = none. */
    public int job = -1;

    public GarageAnim(float t) {
        // Windows overlap, e.g. the lift starts at 0.14 while the dome still runs to 0.22, so
        // modules move together rather than strictly in turn.
        dome  = stage(t, 0.00f, 0.22f);
        lift  = stage(t, 0.14f, 0.38f);
        arms  = stage(t, 0.30f, 0.60f);
        legs  = stage(t, 0.46f, 0.76f);
        chest = stage(t, 0.64f, 0.92f);
    }

    /** Takes the repair job from the mech in this bay. */
    public GarageAnim withJob(@Nullable com.dravoro.metromanlives.mech.CopperMechEntity mech) {
        // The job is read from the mech rather than passed in, so a missing mech always shows no
        // job.
        this.job = mech != null ? mech.battle.repairJob() : -1;
        return this;
    }

    /**
     * The dome window starts at 0, so any progress above zero means the teardown has begun.
     */
    public boolean apart() { return dome > 0f; }

    // ---- component offsets (local model units) ----
    public float domeBack() { return 13.5f * dome; }
    public float domeDown() { return 4.5f * dome; }
    public float domeScale() { return 1f - 0.78f * dome; }
    public float torsoUp() { return 12f * lift; }
    public float chestUp() { return 8f * chest; }
    public float armOut() { return 14f * arms; }
    public float armUp() { return 4f * arms; }
    public float legOut() { return 9f * legs; }

    /** Shoulder socket for side +1 / -1, in local model units. */
    public org.joml.Vector3f shoulder(int side) {
        // Model y grows downward, so every lift offset is subtracted to raise the shoulder.
        return new org.joml.Vector3f(side * (17f + armOut()), -28f - torsoUp() - chestUp() - armUp() - 4f, 0f);
    }

    /** Collar point above the lifted torso and chest, in local model units. */
    public org.joml.Vector3f collar() {
        return new org.joml.Vector3f(0f, -36f - torsoUp() - chestUp(), 0f);
    }

    // ---- legs ----
    /** Knee pivot for side +1 / -1, spreading sideways with {@link #legOut()}. */
    public org.joml.Vector3f knee(int side) {
        return new org.joml.Vector3f(side * (6f + legOut()), 9f, -2f);
    }
    public org.joml.Vector3f hips() { return new org.joml.Vector3f(0f, -10f - torsoUp(), 0f); }

    // ---- world mapping ----
    /** Local model units → world position around {@code pos}, turned by {@code bodyYaw}. */
    public static Vec3 toWorld(Vec3 pos, float bodyYaw, org.joml.Vector3f p) {
        // Model x is mirrored and y flipped about 24.016 units before scaling to blocks by PX.
        org.joml.Vector3f v = new org.joml.Vector3f(-p.x() * PX, (24.016f - p.y()) * PX, p.z() * PX);
        // 0.017453292 converts degrees to radians; the 180 offset turns the model's forward to
        // face the body yaw.
        new org.joml.Quaternionf().rotationY((180f - bodyYaw) * 0.017453292f).transform(v);
        return pos.m_82520_(v.x(), v.y(), v.z());
    }

    public static float stage(float u, float from, float to) {
        // A window with from equal to to divides by zero; every window used above is non-empty.
        float t = Mth.m_14036_((u - from) / (to - from), 0f, 1f);
        // Smoothstep: e.g. t = 0.5 gives 0.5, t = 0.25 gives 0.15625, easing in and out.
        return t * t * (3f - 2f * t);          // smoothstep
    }
}
