package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * A drop pod: a hull capsule with a glowing band. It falls nose first along its 60° path trailing
 * fire, stands upright once landed, throws its lid open at {@link DropPodEntity#HATCH_AT}
 * and dims as it powers down toward {@link DropPodEntity#GONE_AT}. Big pods are half as large again.
 */
public class DropPodRenderer extends EntityRenderer<DropPodEntity> {

    private static final ResourceLocation HULL = new ResourceLocation("metromanlives", "textures/entity/pod_hull.png");
    private static final ResourceLocation GLOW = new ResourceLocation("metromanlives", "textures/entity/pod_glow.png");

    /** Capsule profile (y, radius) from nose to rim; the lid sits on the rim. */
    private static final float[][] BODY = {
            {0f, 0.10f}, {0.20f, 0.42f}, {0.50f, 0.58f}, {1.25f, 0.58f}, {1.45f, 0.46f}};
    private static final float[][] LID = {{1.45f, 0.46f}, {1.62f, 0.34f}, {1.75f, 0f}};

    public DropPodRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.6f;
    }

    @Override
    public void m_7392_(DropPodEntity pod, float yaw, float partial, PoseStack ps, MultiBufferSource buffers, int light) {
        int landed = pod.landedAge();
        float age = landed < 0 ? -1f : landed + partial;
        float s = pod.big() ? 1.5f : 1f;
        // Full power until the cargo is out, then fading to dark at GONE_AT.
        float power = age < DropPodEntity.UNLOAD_AT ? 1f
                : 1f - Mth.m_14036_((age - DropPodEntity.UNLOAD_AT) / (DropPodEntity.GONE_AT - DropPodEntity.UNLOAD_AT), 0f, 1f);

        ps.m_85836_();
        ps.m_85841_(s, s, s);
        ps.m_252781_(Axis.f_252436_.m_252977_(-pod.m_146908_()));
        if (age < 0) {
            // In flight the nose leads: tipped 30° forward of straight down.
            ps.m_252880_(0, 0.9f, 0);
            ps.m_252781_(Axis.f_252529_.m_252977_(-30f));
            ps.m_252880_(0, -0.9f, 0);
        }
        VertexConsumer hull = buffers.m_6299_(RenderType.m_110446_(HULL));
        SchemeGeo.lathe(hull, ps.m_85850_(), BODY, 0.55f, 0.55f, 0.60f, 1f, light);

        // The lid swings back on its hinge, overshooting a little before it settles.
        float open = age < DropPodEntity.HATCH_AT ? 0f
                : SchemeGeo.easeOutBack(Mth.m_14036_((age - DropPodEntity.HATCH_AT) / 10f, 0f, 1f));
        ps.m_85836_();
        ps.m_252880_(0, 1.45f, -0.46f);
        ps.m_252781_(Axis.f_252529_.m_252977_(-110f * open));
        ps.m_252880_(0, -1.45f, 0.46f);
        SchemeGeo.lathe(hull, ps.m_85850_(), LID, 0.50f, 0.50f, 0.55f, 1f, light);
        ps.m_85849_();

        VertexConsumer glow = buffers.m_6299_(RenderType.m_234338_(GLOW));
        if (power > 0f) {
            SchemeGeo.lathe(glow, ps.m_85850_(), new float[][]{{0.85f, 0.595f}, {0.95f, 0.595f}},
                    power, 0.30f * power, 0.25f * power, 1f, 0xF000F0);
        }
        if (age < 0) {
            // the fiery trail streaming back from the lid end, as the trail particles do
            SchemeGeo.glowCone(glow, ps.m_85850_(), 1.7f, 3.2f, 0.35f, 0.05f, 1f, 0.6f, 0.2f, 0.8f);
        }
        ps.m_85849_();
        super.m_7392_(pod, yaw, partial, ps, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(DropPodEntity pod) {
        return HULL;
    }
}
