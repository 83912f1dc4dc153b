package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.station.RepairDroneEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the drone with a fullbright eye, plus (while it is welding) a
 * flickering beam from its eye to the point it is working on.
 */
public class RepairDroneRenderer extends EntityRenderer<RepairDroneEntity> {

    /**
     * Same texture serves both the solid body pass and the fullbright eye pass, and is what the
     * renderer reports as the entity texture.
     */
    static final ResourceLocation TEX =
            new ResourceLocation("metromanlives", "textures/entity/repair_drone.png");
    private final RepairDroneModel model;

    public RepairDroneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new RepairDroneModel(ctx.m_174023_(RepairDroneModel.LAYER));
        // The body is short; a small shadow under it is plenty.
        this.f_114477_ = 0.2f;
    }

    @Override
    public void m_7392_(RepairDroneEntity d, float yRot, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // ----- the little drone itself -------------------------------------
        pose.m_85836_();
        // Lift the model just clear of the floor.
        pose.m_85837_(0, 0.22, 0);
        // Interpolates body yaw between last and current tick so the turn is smooth between ticks;
        // 180 minus yaw makes the model face its direction of travel.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(partial, d.f_19859_, d.m_146908_())));
        // Flips X and Y, so the model hangs right way up around the lift applied above.
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        model.m_6973_(d, 0, 0, d.f_19797_ + partial, 0, 0);
        model.eyeOnly(false);
        // Solid body.
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(TEX)),
                light, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        // Its eye is drawn again on top, fullbright.
        model.eyeOnly(true);
        // 15728880 is full block and sky light, so the eye glows regardless of the light passed
        // in.
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110488_(TEX)),
                15728880, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        // Reset so the next drone drawn with this shared model starts with its whole body visible.
        model.eyeOnly(false);
        pose.m_85849_();

        // ----- the work it is doing ----------------------------------------
        if (d.isWelding()) {
            // Interpolated position plus 0.12 up; the beam is drawn relative to this point, so it
            // must match the translate below.
            Vec3 eye = new Vec3(
                    Mth.m_14139_(partial, d.f_19854_, d.m_20185_()),
                    Mth.m_14139_(partial, d.f_19855_, d.m_20186_()) + 0.12,
                    Mth.m_14139_(partial, d.f_19856_, d.m_20189_()));
            Vec3 work = d.weldPoint();
            // Beam vector from the eye to the weld point, in world units relative to the drone.
            Vec3 rel = work.m_82546_(eye);
            pose.m_85836_();
            // Same 0.12 lift as the eye point, so the beam starts at the eye in the entity's local
            // space.
            pose.m_85837_(0, 0.12, 0);
            // Two nested beams: a bright hot core, a wider warm aura around it.
            // Their width flickers over time so it reads as a welder, not a laser.
            float flicker = 0.7f + 0.3f * Mth.m_14031_((d.f_19797_ + partial) * 2.3f);
            // Flicker stays in 0.7..1.0, so the core is 0.0245 to 0.035 wide each side and the
            // aura 0.056 to 0.08.
            beam(pose, buffers.m_6299_(RenderType.m_110502_()), rel, 0.035f * flicker,
                    1.0f, 0.95f, 0.75f, 0.9f);
            beam(pose, buffers.m_6299_(RenderType.m_110502_()), rel, 0.08f * flicker,
                    1.0f, 0.6f, 0.15f, 0.35f);
            pose.m_85849_();
        }

        // Runs last so the default name tag and shadow still draw.
        super.m_7392_(d, yRot, partial, pose, buffers, light);
    }

    /** Two crossed double-sided quads from the origin to {@code to}, each {@code r} wide on either side. */
    static void beam(PoseStack pose, VertexConsumer vc, Vec3 to, float r,
                     float red, float g, float b, float a) {
        var last = pose.m_85850_();
        var m = last.m_252922_();
        // A zero-length beam normalizes to a zero vector; both sides then collapse and the quads
        // have no area.
        Vec3 dir = to.m_82541_();
        // Two perpendicular offsets to give the ribbon volume.
        Vec3 side = dir.m_82537_(Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0))
                .m_82541_().m_82490_(r);
        // Second offset is perpendicular to both the beam and the first, so the two ribbons cross
        // at right angles.
        Vec3 side2 = dir.m_82537_(side).m_82541_().m_82490_(r);
        for (Vec3 s : new Vec3[]{side, side2}) {
            Vec3 a1 = s.m_82548_(), a2 = s, b1 = to.m_82549_(s), b2 = to.m_82546_(s);
            quad(vc, m, a1, a2, b1, b2, red, g, b, a);
        }
    }

    /** Emits the quad in both windings so it is visible from either side. */
    static void quad(VertexConsumer vc, org.joml.Matrix4f m, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4,
                     float r, float g, float b, float a) {
        // Second winding repeats the vertices in reverse, so face culling drops neither side.
        for (Vec3 p : new Vec3[]{p1, p2, p3, p4, p4, p3, p2, p1}) {
            vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                    .m_85950_(r, g, b, a).m_5752_();
        }
    }

    @Override
    public ResourceLocation m_5478_(RepairDroneEntity d) { return TEX; }
}
