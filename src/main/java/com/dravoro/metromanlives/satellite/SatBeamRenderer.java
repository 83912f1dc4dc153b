/*
 * Draws a short-lived beam entity in one of several styles picked by its kind. Each frame it
 * derives a fade and a flicker from the entity's age. It turns the camera, the beam origin and any
 * falling-body position into offsets from the entity's interpolated position. It then feeds those
 * offsets, with one shared lightning vertex consumer and one matrix, to OrbitalStrikeRenderer's
 * beam, disc, ring and sphere helpers. The deorbit kind first draws the satellite model in its own
 * pushed pose. The private ringAt helper builds a flat ring from OrbitalStrikeRenderer quads.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the satellite beam effects by kind: charge beams, aim beams, orbital columns,
 * marker strikes with their shockwave, and falling bodies. All beams and rings are
 * camera-facing quads in the lightning render type.
 */
public final class SatBeamRenderer extends EntityRenderer<SatBeamEntity> {

    /**
     * RGB triples in the 0..1 range, the form every draw helper here takes for colour.
     */
    private static final float[] FIRE = {1f, 0.45f, 0.1f};
    private static final float[] FIRE_CORE = {1f, 0.85f, 0.4f};

    public SatBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    /**
     * Unpacks a 0xRRGGBB int and ignores any bits above 24; for example, 0xFF8000 gives {1, about
     * 0.502, 0}.
     */
    private static float[] rgb(int c) {
        return new float[]{((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f};
    }

    @Override
    public void m_7392_(SatBeamEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        // Fractional age in ticks; pt is the partial tick, so motion stays smooth between ticks.
        float a = e.age() + pt;
        int life = e.life();
        Vec3 ePos = e.m_20318_(pt);
        // Camera and origin become offsets from ePos because the pose is already at the entity, so
        // all geometry below is entity-local.
        Vec3 cam = this.f_114476_.f_114358_.m_90583_().m_82546_(ePos);
        Vec3 orig = e.origin().m_82546_(ePos);
        float[] col = rgb(e.color());
        // Rises from 0 to 1 over the first 4 ticks and falls to 0 over the last 6; with life 40,
        // a=2 gives 0.5 and a=37 gives 0.5.
        float in = Mth.m_14036_(a / 4f, 0f, 1f) * Mth.m_14036_((life - a) / 6f, 0f, 1f); // fade in/out
        // Swings between 0.7 and 1.0 at a sine rate of 2.7 radians per tick.
        float flick = 0.85f + 0.15f * Mth.m_14031_(a * 2.7f);

        // kind 5: draw the satellite model at its falling position, tumbling as it drops.
        if (e.kind() == SatBeamEntity.DEORBIT) {
            Vec3 megaPos = e.origin().m_165921_(e.m_20182_(), e.fall(pt)).m_82546_(ePos);
            // The push/pop pair keeps the tumble rotations out of the matrix taken further down
            // for the beams.
            pose.m_85836_();
            pose.m_85837_(megaPos.f_82479_, megaPos.f_82480_, megaPos.f_82481_);
            pose.m_252781_(Axis.f_252529_.m_252977_(a * 3.1f));
            pose.m_252781_(Axis.f_252403_.m_252977_(a * 1.7f));
            // Applied after both rotations, so the model spins about a point 3 units from its own
            // origin.
            pose.m_252880_(0, -3, 0);
            // The packed light puts 15 in both light fields, so the model draws full-bright.
            SatModel.mega(pose, buffers, 15 << 20 | 15 << 4, 1f, true, 0.2f, false, a, 0, false);
            pose.m_85849_();
        }

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        // Taken after the deorbit pop, so this matrix holds only the entity's translation.
        Matrix4f mat = pose.m_85850_().m_252922_();
        // The ground point sits 0.05 above the entity's position.
        Vec3 ground = new Vec3(0, 0.05, 0);
        switch (e.kind()) {
            case SatBeamEntity.SWEEP -> {
                // The width wobbles between 1.35 and 1.85; the three beams are a 0.35x core, this
                // width, and a 2.2x halo.
                float w = 1.6f + 0.25f * Mth.m_14031_(a * 1.9f);
                OrbitalStrikeRenderer.beam(vc, mat, cam, orig, ground, w * 0.35f, FIRE_CORE, 1f * in);
                OrbitalStrikeRenderer.beam(vc, mat, cam, orig, ground, w, FIRE, 0.7f * in * flick);
                OrbitalStrikeRenderer.beam(vc, mat, cam, orig, ground, w * 2.2f, col, 0.25f * in);
                OrbitalStrikeRenderer.disc(vc, mat, ground, 3f, FIRE, 0.55f * in * flick);
                OrbitalStrikeRenderer.ringOnGround(vc, mat, 4f + Mth.m_14031_(a * 0.7f) * 0.5f, 0.6f, col, 0.4f * in);
            }
            case SatBeamEntity.TRACTOR -> {
                Entity tgt = e.target();
                // Aims at the target's mid-height as an entity-local offset; without a target it
                // falls back to the ground point.
                Vec3 to = tgt != null
                        ? tgt.m_20318_(pt).m_82520_(0, tgt.m_20206_() / 2f, 0).m_82546_(ePos) : ground;
                // Scales with target width but never drops below 1.2 (a 0.6-wide target gives
                // 0.96, so 1.2); with no target it uses 1.5.
                float r = tgt != null ? Math.max(1.2f, tgt.m_20205_() * 1.6f) : 1.5f;
                for (int k = 0; k < 10; k++) { // circle of thin beams around the target
                    // Ten beams 36 degrees apart, the whole circle turning 6 degrees per tick.
                    double ang = Math.toRadians(k * 36 + a * 6f);
                    Vec3 off = to.m_82520_(Math.cos(ang) * r, -0.4, Math.sin(ang) * r);
                    OrbitalStrikeRenderer.beam(vc, mat, cam, orig, off, 0.15f, col, 0.6f * in * flick);
                }
                OrbitalStrikeRenderer.beam(vc, mat, cam, orig, to, r * 1.8f, col, 0.12f * in);
                for (int k = 0; k < 4; k++) { // rings climbing from the target toward the origin
                    // Phases staggered by a quarter wrap in [0,1); each ring moves at most 8% of
                    // the way to the origin, shrinks to half radius and fades to zero as f nears
                    // 1.
                    float f = (a * 0.05f + k / 4f) % 1f;
                    Vec3 ringPos = to.m_165921_(orig, f * 0.08);
                    ringAt(vc, mat, ringPos, r * (1f - f * 0.5f), 0.15f, col, 0.5f * in * (1f - f));
                }
            }
            case SatBeamEntity.HUNTER -> {
                // The tip reaches the entity position (the zero offset) after 10 ticks; f*f makes
                // it start slow and speed up.
                float f = Mth.m_14036_(a / 10f, 0f, 1f);
                Vec3 tip = orig.m_165921_(Vec3.f_82478_, f * f);
                OrbitalStrikeRenderer.beam(vc, mat, cam, orig, tip, 0.5f, new float[]{1f, 0.95f, 0.7f}, in);
                OrbitalStrikeRenderer.beam(vc, mat, cam, orig, tip, 1.4f, col, 0.6f * in * flick);
                OrbitalStrikeRenderer.beam(vc, mat, cam, orig, tip, 3.0f, col, 0.2f * in);
                // The impact sphere appears only once the tip has fully arrived.
                if (f >= 1f) {
                    OrbitalStrikeRenderer.sphere(vc, mat, Vec3.f_82478_, 3f + Mth.m_14031_(a * 1.3f), col, 0.35f * in);
                }
            }
            case SatBeamEntity.PULSE -> {
                // Same easing as the hunter kind, but it reaches the ground in 5 ticks.
                float f = Mth.m_14036_(a / 5f, 0f, 1f);
                Vec3 tip = orig.m_165921_(ground, f * f);
                OrbitalStrikeRenderer.beam(vc, mat, cam, orig, tip, 0.4f, new float[]{1f, 1f, 1f}, 0.8f * in);
                OrbitalStrikeRenderer.beam(vc, mat, cam, orig, tip, 1.5f, col, 0.45f * in * flick);
                if (f >= 1f) {
                    OrbitalStrikeRenderer.disc(vc, mat, ground, 2.5f, col, 0.6f * in);
                    float sr = e.size(); // expanding shockwave ring
                    if (sr > 0) {
                        // The ring starts growing at tick 5, when the beam lands, and finishes at
                        // tick 30.
                        float t = Mth.m_14036_((a - 5f) / 25f, 0f, 1f);
                        // With t=0.5 the radius is already sr*0.75, so the ring slows as it nears
                        // full size.
                        float R = sr * (1f - (1f - t) * (1f - t)); // ease-out expansion
                        // The ring is at least 0.8 wide, or 4% of sr once sr exceeds 20.
                        OrbitalStrikeRenderer.ringOnGround(vc, mat, R, Math.max(0.8f, sr * 0.04f), col,
                                0.6f * (1f - t * 0.7f) * in);
                        OrbitalStrikeRenderer.ringOnGround(vc, mat, R * 0.7f, 0.4f, col, 0.3f * (1f - t) * in);
                    }
                }
            }
            case SatBeamEntity.METEOR, SatBeamEntity.DEORBIT -> {
                boolean mega = e.kind() == SatBeamEntity.DEORBIT;
                // falling body at its interpolated position between origin and current position
                float fall = e.fall(pt);
                Vec3 bodyPos = e.origin().m_165921_(e.m_20182_(), fall).m_82546_(ePos);
                // A unit vector from the current position back toward the origin, stretched to 40
                // (or 60 for the deorbit kind), so the trails point back along the fall path.
                Vec3 up = e.origin().m_82546_(e.m_20182_()).m_82541_().m_82490_(mega ? 60 : 40);
                float s = mega ? 9f : 4f;
                float swell = 1f + 0.08f * Mth.m_14031_(a * 2.3f); // pulsing size
                // The outer glow is 1.5 times the core radius, and both pulse by plus or minus 8%.
                OrbitalStrikeRenderer.sphere(vc, mat, bodyPos, s * 1.5f * swell, FIRE, 0.35f);
                OrbitalStrikeRenderer.sphere(vc, mat, bodyPos, s * swell,
                        FIRE_CORE, mega ? 0.35f : 0.7f);
                OrbitalStrikeRenderer.beam(vc, mat, cam, bodyPos, bodyPos.m_82549_(up), s * 1.6f, FIRE, 0.35f);
                OrbitalStrikeRenderer.beam(vc, mat, cam, bodyPos, bodyPos.m_82549_(up.m_82490_(0.5)), s * 0.8f, FIRE_CORE, 0.5f);
                // ground ring tightening and brightening as it falls
                OrbitalStrikeRenderer.ringOnGround(vc, mat, (mega ? 40 : 20) * (1f - fall * 0.5f),
                        mega ? 2f : 1f, new float[]{1f, 0.1f, 0.05f}, 0.25f + 0.35f * fall);
            }
            default -> { }
        }
        super.m_7392_(e, yaw, pt, pose, buffers, light);
    }

    /** A camera-agnostic ring lying in the ground plane at {@code center}. */
    private static void ringAt(VertexConsumer vc, Matrix4f mat, Vec3 center, float radius,
                               float width, float[] rgb, float a) {
        // 24 segments of 15 degrees each; every quad spans from radius-width/2 to radius+width/2,
        // so radius 2 with width 0.15 covers 1.925 to 2.075.
        final int steps = 24;
        for (int i = 0; i < steps; i++) {
            double a0 = i * Math.PI * 2 / steps, a1 = (i + 1) * Math.PI * 2 / steps;
            float r0 = radius - width / 2, r1 = radius + width / 2;
            // Y stays at center.y for every vertex, so the ring lies flat whatever the camera
            // angle.
            Vec3 p0 = center.m_82520_(Math.cos(a0) * r0, 0, Math.sin(a0) * r0);
            Vec3 p1 = center.m_82520_(Math.cos(a0) * r1, 0, Math.sin(a0) * r1);
            Vec3 p2 = center.m_82520_(Math.cos(a1) * r1, 0, Math.sin(a1) * r1);
            Vec3 p3 = center.m_82520_(Math.cos(a1) * r0, 0, Math.sin(a1) * r0);
            OrbitalStrikeRenderer.quad(vc, mat, p0, p1, p2, p3, rgb, a);
        }
    }

    @Override
    public ResourceLocation m_5478_(SatBeamEntity e) {
        // A fixed location from InventoryMenu; the drawing above goes through the lightning render
        // type rather than a textured one.
        return InventoryMenu.f_39692_;
    }
}
