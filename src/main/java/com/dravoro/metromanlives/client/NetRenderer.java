package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.trap.NetEntity;
import com.dravoro.metromanlives.trap.NetType;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Procedural capture-net mesh: a tapered sheath wrapped around the target, full at the middle and
 * narrowing toward both ends, built from textured quads with radial normals. It ripples slowly
 * and flashes bright for the shock net.
 */
public class NetRenderer extends EntityRenderer<NetEntity> {
    private static final ResourceLocation TEX =
            new ResourceLocation("metromanlives", "textures/entity/net_mesh.png");

    private static final int AROUND = 16; // circumference quads
    private static final int UP = 8;      // vertical quads

    public NetRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The net draws no shadow of its own.
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(NetEntity netEntity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        LivingEntity target = netEntity.target();
        // There is nothing to wrap while no target is set.
        if (target == null) return;

        // target position relative to the net entity
        double ox = Mth.m_14139_(partial, target.f_19790_, target.m_20185_()) - Mth.m_14139_(partial, netEntity.f_19790_, netEntity.m_20185_());
        double oy = Mth.m_14139_(partial, target.f_19791_, target.m_20186_()) - Mth.m_14139_(partial, netEntity.f_19791_, netEntity.m_20186_());
        double oz = Mth.m_14139_(partial, target.f_19792_, target.m_20189_()) - Mth.m_14139_(partial, netEntity.f_19792_, netEntity.m_20189_());

        NetType type = netEntity.netType();
        float time = netEntity.f_19797_ + partial;
        int l = light;
        float bright = 1.0f;
        if (type == NetType.SHOCK) {
            // The shock flash is on for about one interval in five, each lasting roughly 1.4
            // ticks. While on it uses full brightness and a 1.3× colour boost.
            boolean flash = (int) (time * 0.7f) % 5 == 0;
            // 0xF000F0 is the packed full block and sky light value.
            l = flash ? 0xF000F0 : light;
            bright = flash ? 1.3f : 1.0f;
        }

        int c = type.color;
        // The boost is capped at 1 so each channel stays in range.
        float r = Math.min(1f, (((c >> 16) & 0xFF) / 255f) * bright);
        float g = Math.min(1f, (((c >> 8) & 0xFF) / 255f) * bright);
        float b = Math.min(1f, ((c & 0xFF) / 255f) * bright);

        // The radius is a little wider than the target's hitbox, so the mesh stays clear of the
        // model.
        float rad = target.m_20205_() * 0.62f + 0.12f;
        float h = target.m_20206_() + 0.10f;

        pose.m_85836_();
        pose.m_85837_(ox, oy, oz);
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // The no-cull type makes the inside of the sheath visible through the cutout gaps.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TEX));
        for (int i = 0; i < AROUND; i++) {
            for (int j = 0; j < UP; j++) {
                quad(vc, m, n, i, j, rad, h, time, r, g, b, l);
            }
        }
        pose.m_85849_();
        super.m_7392_(netEntity, yaw, partial, pose, buffers, light);
    }

    /** Sheath radius at vertical fraction v (0 bottom .. 1 top): full at the middle,
     *  tapering toward both ends. */
    private static float radiusAt(float v, float rad) {
        // At the ends |2v-1| is 1, so the radius shrinks to 45%. At the middle it is 0, so the
        // full radius is kept, and the cube keeps the sides near full width for a long span.
        float pinch = 1f - 0.55f * (float) Math.pow(Math.abs(v * 2f - 1f), 3);
        return rad * pinch;
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, int i, int j,
                             float rad, float h, float time,
                             float r, float g, float b, int light) {
        float a0 = 2f * (float) Math.PI * i / AROUND;
        float a1 = 2f * (float) Math.PI * (i + 1) / AROUND;
        // v runs from 0 to 1 over the UP rows and is later scaled by height, so the sheath starts
        // at the target's feet.
        float v0 = j / (float) UP;
        float v1 = (j + 1) / (float) UP;

        // the four corners (bottom → top), each warped by a gentle ripple
        float[][] p = {point(a0, v0, rad, h, time), point(a1, v0, rad, h, time),
                point(a1, v1, rad, h, time), point(a0, v1, rad, h, time)};

        // each quad takes one quarter of the texture, so the pattern repeats every two quads
        float u0 = (i % 2) * 0.5f, u1 = u0 + 0.5f;
        float tv0 = (j % 2) * 0.5f, tv1 = tv0 + 0.5f;
        float[][] uv = {{u0, tv0}, {u1, tv0}, {u1, tv1}, {u0, tv1}};

        // vertex normal = outward radial at the quad's angular midpoint (smooth rounded shading)
        float am = (a0 + a1) / 2f;
        // The normal ignores the taper and the ripple, so shading is purely horizontal.
        float nx = Mth.m_14089_(am), nz = Mth.m_14031_(am);

        for (int k = 0; k < 4; k++) {
            vc.m_252986_(m, p[k][0], p[k][1], p[k][2])
                    .m_85950_(r, g, b, 1f)
                    .m_7421_(uv[k][0], uv[k][1])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(n, nx, 0f, nz)
                    .m_5752_();
        }
    }

    /** Corner position at angle a, height fraction v, with a small slow ripple to the radius. */
    private static float[] point(float a, float v, float rad, float h, float time) {
        // Ripple amplitude is 0.025 blocks. Because the phase depends on the angle and height,
        // shared corners of neighbouring quads get the same offset and the mesh stays closed.
        float ripple = 0.025f * Mth.m_14031_(time * 0.35f + v * 9f + a * 3f);
        float rr = radiusAt(v, rad) + ripple;
        return new float[]{Mth.m_14089_(a) * rr, v * h, Mth.m_14031_(a) * rr};
    }

    @Override
    public ResourceLocation m_5478_(NetEntity net) {
        return TEX;
    }
}
