/*
 * Poses a player-shaped model of TitanEntity for each frame from the entity's state and animation
 * time, and also builds a separate one-part cape mesh. m_6973_ first runs the PlayerModel setup.
 * It then either applies a dying pose or picks a per-state pose from e.state(), timed by
 * e.anim(partial). The helpers ramp and ease turn time into 0..1 weights, while raiseBoth,
 * legsTogether, legsApart and poseFlying overwrite rotation fields on the shared part fields in
 * place. The paired parts are copied last, so they see the final pose.
 */
package com.dravoro.metromanlives.titan;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class TitanModel extends PlayerModel<TitanEntity> {

    /**
     * LAYER and CAPE share one resource location and differ only in the layer name, "main" versus
     * "cape".
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("metromanlives", "titan"), "main");
    public static final ModelLayerLocation CAPE =
            new ModelLayerLocation(new ResourceLocation("metromanlives", "titan"), "cape");

    private static final float PI = (float) Math.PI;

    public TitanModel(ModelPart root) {
        super(root, false);
    }

    public static LayerDefinition createBodyLayer() {
        // The body mesh comes from PlayerModel.m_170825_ and is sized 64 by 64, while the cape
        // layer below is 64 by 32.
        return LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64);
    }

    public static LayerDefinition createCapeLayer() {
        MeshDefinition m = new MeshDefinition();
        // The cape is a single part named "cape" with a 10 by 16 by 1 box starting at (-5, 0, -1)
        // and UV origin 0,0.
        m.m_171576_().m_171599_("cape",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-5f, 0f, -1f, 10f, 16f, 1f),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(m, 64, 32);
    }

    // progress of t from a to b, clamped to 0..1
    private static float ramp(float t, float a, float b) {
        // b must differ from a. For example, ramp(3, 0, 8) gives 0.375, any t below a gives 0, and
        // any t past b gives 1.
        return Mth.m_14036_((t - a) / (b - a), 0f, 1f);
    }

    // smoothstep easing
    private static float ease(float x) {
        // Maps 0 to 0 and 1 to 1 while slowing both ends. For example, ease(0.375) = 0.140625 *
        // 2.25 ≈ 0.316, and ease(0.5) = 0.5.
        return x * x * (3f - 2f * x);
    }

    @Override
    public void m_6973_(TitanEntity e, float walk, float walkSpeed, float age, float headYaw, float headPitch) {
        // The state branches below overwrite only the fields they name, so every other field keeps
        // the value left by this call.
        super.m_6973_(e, walk, walkSpeed, age, headYaw, headPitch);

        // age minus e.f_19797_ is passed on as the partial value to e.anim, poseFlying and
        // poseDying.
        float partial = age - e.f_19797_;
        float t = e.anim(partial);
        // bob is computed once from age * 0.12 and is only used by poseFlying.
        float bob = Mth.m_14031_(age * 0.12f);

        // A positive f_20919_ overrides every state, and poseDying gets f_20919_ + partial as its
        // time.
        if (e.f_20919_ > 0) {
            poseDying(e.f_20919_ + partial);
        } else {
            switch (e.state()) {
                case TitanEntity.INTRO_RISE -> {
                    raiseBoth(-(PI - 0.15f));
                    legsTogether(0.1f);
                }
                // INTRO_DIVE and DIVE_DOWN share the same pose.
                case TitanEntity.INTRO_DIVE, TitanEntity.DIVE_DOWN -> {
                    raiseBoth(-(PI - 0.05f)); // both arms straight up
                    legsTogether(0f);
                }
                case TitanEntity.ROAR -> {
                    // rise reaches 1 at t = 8. At t = 4, ramp gives 0.5 and ease gives 0.5, so
                    // f_102808_.f_104203_ is -0.35.
                    float rise = ease(ramp(t, 0, 8));
                    f_102808_.f_104203_ = -0.7f * rise;
                    f_102810_.f_104203_ = -0.15f * rise;
                    f_102811_.f_104203_ = -0.5f * rise;
                    f_102812_.f_104203_ = -0.5f * rise;
                    // The two sides use opposite signs plus a small age-driven wobble term.
                    f_102811_.f_104205_ = 1.3f * rise + 0.05f * Mth.m_14031_(age * 2.5f);
                    f_102812_.f_104205_ = -1.3f * rise - 0.05f * Mth.m_14031_(age * 2.5f);
                    legsApart(0.25f * rise);
                }
                case TitanEntity.HOVER, TitanEntity.DASH -> poseFlying(e, partial, bob);
                case TitanEntity.PUNCH -> {
                    float wind = ease(ramp(t, 0, 7));
                    float hit = ease(ramp(t, 7, 9));
                    // gather is linear, not eased. k fades the whole swing back out from t = 10 to
                    // 14; at t = 12, k = 0.5 halves every value.
                    float gather = ramp(t, 10, 14);
                    float k = 1f - gather;
                    // hammer fist arcs back then forward
                    float arc = Mth.m_14179_(hit, 0.7f * wind, -1.65f) * k;
                    f_102811_.f_104203_ = arc;
                    f_102811_.f_104204_ = (0.4f * wind - 0.4f * hit) * k;
                    f_102810_.f_104204_ = (0.55f * wind - 0.75f * hit) * k;
                    f_102812_.f_104203_ = -0.6f * wind * k;
                    legsTogether(0.15f);
                }
                case TitanEntity.LIFT -> {
                    // Below LIFT_RIP, k grows toward 1. The second phase restarts k at 0, so
                    // f_102810_.f_104203_ stays 0.6 across the switch.
                    if (t < TitanEntity.LIFT_RIP) {
                        float k = ease(ramp(t, 0, TitanEntity.LIFT_RIP));
                        f_102810_.f_104203_ = 0.6f * k;
                        f_102808_.f_104203_ = 0.3f * k;
                        f_102811_.f_104203_ = -1.2f * k;
                        f_102812_.f_104203_ = -1.2f * k;
                        f_102813_.f_104203_ = -0.5f * k;
                        f_102814_.f_104203_ = -0.5f * k;
                    } else {
                        // k reaches 1 at t = 22, when f_102810_.f_104203_ has returned to 0.
                        float k = ease(ramp(t, TitanEntity.LIFT_RIP, 22));
                        // straighten up and raise both arms
                        f_102810_.f_104203_ = 0.6f * (1f - k);
                        raiseBoth(Mth.m_14179_(k, -1.2f, -(PI - 0.2f)));
                        f_102811_.f_104205_ = -0.25f * k;
                        f_102812_.f_104205_ = 0.25f * k;
                        legsTogether(0.1f);
                    }
                }
                case TitanEntity.THROW -> {
                    float wind = ease(ramp(t, 0, 8));
                    float drop = ease(ramp(t, 8, 11));
                    // Starts from -(PI - 0.2) - 0.6 * wind and moves toward -0.9 as drop goes from
                    // 0 to 1 over t = 8 to 11.
                    float raise = Mth.m_14179_(drop, -(PI - 0.2f) - 0.6f * wind, -0.9f);
                    raiseBoth(raise);
                    // At t = 8, wind = 1 and drop = 0, giving -0.35. From t = 11 on, drop = 1,
                    // giving 0.35.
                    f_102810_.f_104203_ = -0.35f * wind * (1f - drop) + 0.35f * drop;
                    // Caps f_102808_.f_104203_ at 0.2 and keeps any lower value already set.
                    f_102808_.f_104203_ = Math.min(f_102808_.f_104203_, 0.2f);
                }
                case TitanEntity.HEAT_CHARGE -> {
                    // k is full by t = 10. The two sides mirror each other in f_104204_ and
                    // f_104205_ and match in f_104203_.
                    float k = ease(ramp(t, 0, 10));
                    f_102811_.f_104203_ = -2.5f * k;
                    f_102812_.f_104203_ = -2.5f * k;
                    f_102811_.f_104205_ = 0.55f * k;
                    f_102812_.f_104205_ = -0.55f * k;
                    f_102811_.f_104204_ = -0.4f * k;
                    f_102812_.f_104204_ = 0.4f * k;
                    legsApart(0.1f);
                }
                case TitanEntity.HEAT_FIRE -> {
                    f_102811_.f_104203_ = 0.2f;
                    f_102812_.f_104203_ = 0.2f;
                    f_102811_.f_104205_ = 0.45f + 0.03f * Mth.m_14031_(age * 3f);
                    f_102812_.f_104205_ = -0.45f - 0.03f * Mth.m_14031_(age * 3f);
                    f_102810_.f_104203_ = 0.15f;
                    legsApart(0.15f);
                }
                case TitanEntity.SHOVE -> {
                    float spin = ease(ramp(t, 0, 14));
                    float clap = ease(ramp(t, 14, 16));
                    // fall is linear. From t = 18 to 26 it unwinds the f_104203_ values through k,
                    // for example halving them at t = 22; arms is not scaled by k.
                    float fall = ramp(t, 18, 26);
                    float k = 1f - fall;
                    // arms is 1.5 at t = 14, when spin is 1 and clap is 0, and drops to 0 by t =
                    // 16 as clap completes.
                    float arms = 1.5f * spin * (1f - clap);
                    f_102811_.f_104203_ = (-1.55f * clap - 0.2f * spin) * k;
                    f_102812_.f_104203_ = (-1.55f * clap - 0.2f * spin) * k;
                    f_102811_.f_104205_ = arms;
                    f_102812_.f_104205_ = -arms;
                    f_102810_.f_104203_ = (-0.25f * spin + 0.3f * clap) * k;
                    f_102808_.f_104203_ = -0.3f * spin * (1f - clap);
                    legsApart(0.2f);
                }
                case TitanEntity.DIVE_UP -> {
                    // Before DIVE_LOCK, only f_102811_ goes up while f_102812_ stays at 0.1; after
                    // DIVE_LOCK, both are raised.
                    if (t < TitanEntity.DIVE_LOCK) {
                        f_102811_.f_104203_ = -(PI - 0.1f);
                        f_102812_.f_104203_ = 0.1f;
                        legsTogether(0.05f);
                    } else {
                        raiseBoth(-(PI - 0.3f)); // both arms up
                        f_102808_.f_104203_ = 0.8f;
                        legsTogether(0.3f);
                    }
                }
                case TitanEntity.KO -> {
                    f_102811_.f_104205_ = 1.2f;
                    f_102812_.f_104205_ = -1.0f;
                    f_102811_.f_104203_ = 0f;
                    f_102812_.f_104203_ = 0.2f;
                    f_102808_.f_104204_ = 0.4f * Mth.m_14031_(age * 0.05f);
                    f_102808_.f_104203_ = 0f;
                    legsApart(0.3f);
                }
                case TitanEntity.DUSTED -> {
                    // jolt repeating every 12 ticks, fading over 4
                    float cough = Mth.m_14036_(1f - t % 12f / 4f, 0f, 1f);
                    f_102810_.f_104203_ = 0.45f + 0.25f * cough;
                    f_102808_.f_104203_ = 0.35f + 0.3f * cough;
                    f_102811_.f_104203_ = -2.1f;
                    f_102811_.f_104204_ = -0.55f;
                    f_102812_.f_104203_ = -0.6f - 0.3f * cough;
                    f_102812_.f_104205_ = -0.3f;
                    f_102813_.f_104203_ = -0.3f;
                    f_102814_.f_104203_ = 0.2f;
                }
                case TitanEntity.TANTRUM -> {
                    if (t < TitanEntity.TANTRUM_WINDUP) {
                        // Before TANTRUM_WINDUP, the same s drives the two sides with opposite
                        // signs. After it, the flying pose is used, with f_102812_ overridden.
                        float s = age * 1.2f;
                        f_102808_.f_104203_ = -0.6f;
                        f_102811_.f_104203_ = -1.5f + 1.2f * Mth.m_14031_(s);
                        f_102812_.f_104203_ = -1.5f - 1.2f * Mth.m_14031_(s);
                        f_102811_.f_104205_ = 0.4f;
                        f_102812_.f_104205_ = -0.4f;
                        f_102813_.f_104203_ = 0.5f * Mth.m_14031_(s);
                        f_102814_.f_104203_ = -0.5f * Mth.m_14031_(s);
                    } else {
                        poseFlying(e, partial, bob);
                        f_102812_.f_104203_ = -(PI - 0.15f);
                    }
                }
                case TitanEntity.NETTED -> {
                    // The 2.1 phase offset and the differing 1.3 and 1.1 multipliers keep the two
                    // sides out of step.
                    float s = age * 0.9f;
                    f_102811_.f_104203_ = -1.2f + 0.8f * Mth.m_14031_(s);
                    f_102812_.f_104203_ = -1.2f + 0.8f * Mth.m_14031_(s + 2.1f);
                    f_102811_.f_104205_ = 0.5f + 0.4f * Mth.m_14089_(s * 1.3f);
                    f_102812_.f_104205_ = -0.5f - 0.4f * Mth.m_14089_(s * 1.1f);
                    f_102810_.f_104204_ = 0.25f * Mth.m_14031_(s * 0.7f);
                    f_102813_.f_104203_ = 0.4f * Mth.m_14031_(s);
                    f_102814_.f_104203_ = -0.4f * Mth.m_14031_(s);
                }
                case TitanEntity.RECOVER -> {
                    // The pose holds fully until t = 20, then k falls linearly to 0 by t = 30; at
                    // t = 25, k = 0.5.
                    float up = ramp(t, 20, 30);
                    float k = 1f - up;
                    f_102810_.f_104203_ = 0.5f * k;
                    f_102808_.f_104203_ = -0.3f * k;
                    f_102811_.f_104203_ = -0.25f * k;
                    f_102811_.f_104205_ = 0.2f * k;
                    f_102812_.f_104203_ = -0.9f * k;
                    f_102813_.f_104203_ = -1.5f * k;
                    f_102814_.f_104203_ = 0.9f * k;
                }
                // Any state not listed keeps the values left by the super call.
                default -> {}
            }
        }

        // These copies run after every branch, including the dying pose. Moving them earlier would
        // copy stale values onto the paired parts.
        f_102809_.m_104315_(f_102808_);
        f_103378_.m_104315_(f_102810_);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
    }

    private void poseFlying(TitanEntity e, float partial, float bob) {
        // The blended flyPitchO/flyPitch value is divided by 75, so 75 gives a weight of 1 and 0
        // gives 0.
        float pitch = Mth.m_14179_(partial, e.flyPitchO, e.flyPitch) / 75f;
        f_102811_.f_104203_ = Mth.m_14179_(pitch, -0.25f + 0.05f * bob, -(PI - 0.1f));
        f_102811_.f_104205_ = Mth.m_14179_(pitch, 0.25f, 0f);
        f_102812_.f_104203_ = Mth.m_14179_(pitch, -0.2f - 0.05f * bob, 0.15f);
        f_102812_.f_104205_ = Mth.m_14179_(pitch, -0.25f, -0.1f);
        f_102813_.f_104203_ = Mth.m_14179_(pitch, 0.15f + 0.08f * bob, 0.05f);
        f_102814_.f_104203_ = Mth.m_14179_(pitch, -0.05f - 0.08f * bob, 0.15f);
        f_102813_.f_104205_ = 0.05f;
        f_102814_.f_104205_ = -0.05f;
        // The start value is whatever f_102808_.f_104203_ holds when this is called, so a weight
        // of 0 leaves it unchanged.
        f_102808_.f_104203_ = Mth.m_14179_(pitch, f_102808_.f_104203_, -1f);
    }

    private void poseDying(float t) {
        // k is full at t = 25. At t = 12.5, ramp and ease both give 0.5, so the f_102813_ and
        // f_102814_ values are -0.725.
        float k = ease(ramp(t, 0, 25));
        f_102813_.f_104203_ = -1.45f * k;
        f_102814_.f_104203_ = -1.45f * k;
        f_102810_.f_104203_ = 0.35f * k;
        f_102808_.f_104203_ = 0.6f * k;
        f_102811_.f_104203_ = -0.3f * k + 0.05f * Mth.m_14031_(t * 2f);
        f_102812_.f_104203_ = -0.3f * k - 0.05f * Mth.m_14031_(t * 2f);
        f_102811_.f_104205_ = 0.1f;
        f_102812_.f_104205_ = -0.1f;
    }

    private void raiseBoth(float x) {
        // Zeroing f_104204_ and f_104205_ clears tilts left by the super call or by earlier steps.
        f_102811_.f_104203_ = x;
        f_102812_.f_104203_ = x;
        f_102811_.f_104204_ = 0f;
        f_102812_.f_104204_ = 0f;
        f_102811_.f_104205_ = 0f;
        f_102812_.f_104205_ = 0f;
    }

    private void legsTogether(float bend) {
        f_102813_.f_104203_ = bend;
        // The second part bends 0.6 as much; for example, a bend of 0.1 gives 0.06.
        f_102814_.f_104203_ = bend * 0.6f;
        f_102813_.f_104205_ = 0f;
        f_102814_.f_104205_ = 0f;
    }

    private void legsApart(float z) {
        // f_104203_ is zeroed and f_104205_ is mirrored, so a z of 0.2 gives 0.2 and -0.2.
        f_102813_.f_104203_ = 0f;
        f_102814_.f_104203_ = 0f;
        f_102813_.f_104205_ = z;
        f_102814_.f_104205_ = -z;
    }
}
