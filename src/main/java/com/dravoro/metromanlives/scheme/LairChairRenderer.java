package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Megamind's chair: a round pedestal, a wide seat with arms and a tall back, trimmed in blue light. */
public class LairChairRenderer implements BlockEntityRenderer<LairChairBlockEntity> {

    private static final ResourceLocation METAL = new ResourceLocation("metromanlives", "textures/entity/pod_hull.png");
    private static final ResourceLocation GLOW = new ResourceLocation("metromanlives", "textures/entity/pod_glow.png");

    public LairChairRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(LairChairBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                        int light, int overlay) {
        pose.m_85836_();
        pose.m_85837_(0.5, 0, 0.5);
        // Local +Z is the way the seat faces.
        pose.m_252781_(Axis.f_252436_.m_252977_(-be.yaw()));
        PoseStack.Pose p = pose.m_85850_();
        VertexConsumer metal = buffers.m_6299_(RenderType.m_110446_(METAL));
        // pedestal; the seat sits low, where a rider's hips rest
        SchemeGeo.lathe(metal, p, new float[][]{{0f, 0.34f}, {0.06f, 0.30f}, {0.08f, 0.12f}, {0.22f, 0.10f}},
                0.30f, 0.30f, 0.36f, 1f, light);
        // seat, arms and back
        SchemeGeo.box(metal, p, -0.42f, 0.22f, -0.40f, 0.42f, 0.36f, 0.42f, 0.22f, 0.22f, 0.28f, 1f, light);
        SchemeGeo.box(metal, p, -0.48f, 0.36f, -0.36f, -0.38f, 0.62f, 0.36f, 0.26f, 0.26f, 0.32f, 1f, light);
        SchemeGeo.box(metal, p, 0.38f, 0.36f, -0.36f, 0.48f, 0.62f, 0.36f, 0.26f, 0.26f, 0.32f, 1f, light);
        SchemeGeo.box(metal, p, -0.44f, 0.36f, -0.50f, 0.44f, 1.75f, -0.36f, 0.20f, 0.20f, 0.26f, 1f, light);
        // the back's crest and the seat's front trim, full bright
        VertexConsumer glow = buffers.m_6299_(RenderType.m_234338_(GLOW));
        SchemeGeo.box(glow, p, -0.30f, 1.75f, -0.48f, 0.30f, 1.81f, -0.38f, 0.30f, 0.65f, 1f, 1f, 0xF000F0);
        SchemeGeo.box(glow, p, -0.43f, 0.34f, 0.42f, 0.43f, 0.37f, 0.44f, 0.30f, 0.65f, 1f, 1f, 0xF000F0);
        pose.m_85849_();
    }
}
