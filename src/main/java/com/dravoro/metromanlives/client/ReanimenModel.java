package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.reanimen.ReanimenEntity;
import com.dravoro.metromanlives.reanimen.Tier;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * The player model posed for a reanimen: a twitching wake-up, then per-tier idle,
 * flight and laser poses.
 */
public class ReanimenModel extends PlayerModel<ReanimenEntity> {

    public ReanimenModel(ModelPart root) {
        super(root, false);
    }

    /** Wake-up progress, from 0 just revived to 1 fully awake. */
    static float wakeProgress(ReanimenEntity e, float partial) {
        // wake() counts down, and 0 or less means fully awake. Only the last 80 ticks animate, so
        // higher counts hold at 0. For example, 40 left at partial 0 gives 0.5.
        int w = e.wake();
        if (w <= 0) return 1.0F;
        float left = Math.min((float) w - partial, 80.0F);
        return Mth.m_14036_(1.0F - left / 80.0F, 0.0F, 1.0F);
    }

    /** Lean in degrees: 90 while held, easing to 0 as it rises. */
    static float lean(float w) {
        // The phase bounds 0.4 and 0.7 are shared with down() and the leg and arm poses in
        // m_6973_; change them together.
        if (w < 0.4F) return 90.0F;                    // held motionless, shaking
        if (w < 0.7F) return 90.0F * (1.0F - smooth((w - 0.4F) / 0.3F)); // rising
        return 0.0F;                                   // upright
    }

    /** Descent amount, 1 (peak height) to 0 (ground). */
    static float down(float w) {
        if (w < 0.7F) return 1.0F;                     // suspended during the shake
        return 1.0F - smooth((w - 0.7F) / 0.3F);       // falls with the rise
    }

    static float smooth(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        // This is smoothstep: flat at both ends. 0.5 gives 0.5 and 0.25 gives 0.15625.
        return t * t * (3.0F - 2.0F * t);
    }

    /** Per-frame, per-part jitter that jumps abruptly. */
    private static float jerk(ReanimenEntity e, float age, int part, float strength) {
        // The part index and entity id shift the phase so parts, and separate reanimen, do not
        // snap in sync.
        float t = age * 0.9F + part * 17.3F + e.m_19879_() * 3.1F;
        // The jitter is nonzero only while this slow sine is above 0.82.
        float burst = Mth.m_14031_(t * 0.13F) > 0.82F ? 1.0F : 0.0F; // occasional hard snap
        return burst * strength * Mth.m_14031_(t * 2.7F);
    }

    @Override
    public void m_6973_(ReanimenEntity e, float limbSwing, float limbSwingAmount,
                          float age, float headYaw, float headPitch) {
        super.m_6973_(e, limbSwing, limbSwingAmount, age, headYaw, headPitch);
        // age includes the partial tick, so subtracting the whole tick count recovers the partial.
        float partial = age - e.f_19797_;

        // The Mastermind gets a bigger head; the hat follows.
        Tier tier = e.tier();
        float big = tier == Tier.MASTERMIND ? 1.0F : 0.0F;
        // These are set on every call, not only for MASTERMIND, so other tiers return to scale 1.
        f_102808_.f_233553_ = f_102808_.f_233555_ = 1.0F + 0.30F * big;
        f_102808_.f_233554_ = 1.0F + 0.45F * big;
        f_102809_.f_233553_ = f_102808_.f_233553_;
        f_102809_.f_233554_ = f_102808_.f_233554_;
        f_102809_.f_233555_ = f_102808_.f_233555_;

        float w = wakeProgress(e, partial);
        if (w < 1.0F) {
            // Legs swing from lying flat to standing as it rises, slightly splayed.
            float lean = lean(w);
            // Legs go from 0 to -90 degrees as the lean drops from 90 to 0 by 0.7, then ease back
            // to 0 by full wake.
            float legs = w < 0.7F
                    ? -(90.0F - lean)
                    : -90.0F * (1.0F - smooth((w - 0.7F) / 0.3F));
            // Degrees are converted to radians.
            f_102813_.f_104203_ = f_102814_.f_104203_ = legs * 0.017453292F;
            f_102814_.f_104204_ = 0.0F;
            f_102813_.f_104204_ = 0.0F;
            f_102813_.f_104205_ = 0.06F;
            f_102814_.f_104205_ = -0.06F;
            // Arms: jitter while held, then reaching forward during the rise before
            // dropping back to the sides.
            float strength = w < 0.4F ? 0.35F : 0.15F;
            if (w < 0.4F) {
                f_102811_.f_104203_ = f_102812_.f_104203_ = jerk(e, age, 1, strength);
                f_102811_.f_104205_ = 0.12F + jerk(e, age, 2, strength);
                f_102812_.f_104205_ = -0.12F - jerk(e, age, 3, strength);
                f_102808_.f_104203_ = jerk(e, age, 4, strength * 0.8F);
                f_102808_.f_104204_ = jerk(e, age, 5, strength);
            } else {
                // reach rises over 0.4–0.6, holds at 1 until 0.85, then falls to 0 by 1.0.
                float reach = w < 0.85F ? smooth((w - 0.4F) / 0.2F)
                        : 1.0F - smooth((w - 0.85F) / 0.15F); // reach out, then lower
                f_102811_.f_104203_ = f_102812_.f_104203_ = -1.35F * reach
                        + jerk(e, age, 1, strength);
                f_102811_.f_104205_ = f_102812_.f_104205_ = 0.0F;
                f_102808_.f_104203_ = 0.3F * (1.0F - reach) + jerk(e, age, 4, strength * 0.6F);
                f_102808_.f_104204_ = jerk(e, age, 5, strength * 0.6F);
            }
            copyOverlays();
            // During wake-up the twitch, flight, laser and engineer poses are all skipped.
            return;
        }

        // Residual twitching on the standard tier.
        if (tier == Tier.STANDARD) {
            f_102808_.f_104204_ += jerk(e, age, 6, 0.25F);
            f_102808_.f_104205_ = jerk(e, age, 7, 0.18F);
            f_102811_.f_104205_ += jerk(e, age, 8, 0.12F);
        }

        // In flight one arm is thrown overhead; the tilt (0..80) sets how far the pose
        // blends in.
        if (e.flying()) {
            // flyTilt runs from 0 to 80, so this gives a 0–1 blend weight.
            float tilt = Mth.m_14179_(partial, e.flyTiltO, e.flyTilt) / 80.0F;
            f_102811_.f_104203_ = Mth.m_14179_(tilt, f_102811_.f_104203_, -3.0F);
            f_102811_.f_104205_ = Mth.m_14179_(tilt, f_102811_.f_104205_, 0.1F);
            f_102812_.f_104203_ = Mth.m_14179_(tilt, f_102812_.f_104203_, 0.15F);
            f_102812_.f_104205_ = Mth.m_14179_(tilt, f_102812_.f_104205_, -0.12F);
            f_102813_.f_104203_ = Mth.m_14179_(tilt, f_102813_.f_104203_, 0.05F);
            f_102814_.f_104203_ = Mth.m_14179_(tilt, f_102814_.f_104203_, 0.12F);
            f_102808_.f_104203_ = Mth.m_14179_(tilt, f_102808_.f_104203_, -1.0F);
        }

        // While firing the laser, both arms come partly forward and spread.
        if (e.laser() > 0) {
            // This blends halfway towards -0.4 radians.
            f_102811_.f_104203_ = Mth.m_14179_(0.5F, f_102811_.f_104203_, -2.0F * 0.2F);
            f_102812_.f_104203_ = Mth.m_14179_(0.5F, f_102812_.f_104203_, -2.0F * 0.2F);
            f_102811_.f_104205_ += 0.25F;
            f_102812_.f_104205_ -= 0.25F;
        }

        // Engineer: hands busy up close. Scales with how still the body is, so the
        // reaching fades as it walks.
        if (tier == Tier.ENGINEER) {
            // idle reaches 0 at limbSwingAmount 2/3; 0.3 gives 0.55.
            float idle = 1.0F - Math.min(1.0F, limbSwingAmount * 1.5F);
            f_102811_.f_104203_ -= 0.35F * idle;
            f_102812_.f_104203_ -= 0.35F * idle;
        }

        copyOverlays();
    }

    /**
     * This runs on both exits of m_6973_, after every pose change, so the outer layers match the
     * final pose.
     */
    private void copyOverlays() {
        // Keep the outer skin layers on their base parts.
        f_102809_.m_104315_(f_102808_);
        f_103378_.m_104315_(f_102810_);
        f_103375_.m_104315_(f_102811_);
        f_103374_.m_104315_(f_102812_);
        f_103377_.m_104315_(f_102813_);
        f_103376_.m_104315_(f_102814_);
        // Match the hat's scale to the head's.
        f_102809_.f_233553_ = f_102808_.f_233553_;
        f_102809_.f_233554_ = f_102808_.f_233554_;
        f_102809_.f_233555_ = f_102808_.f_233555_;
    }
}
