/*
 * Draws the remains entity as a flat textured cape under a dimmed, sprawled humanoid skeleton,
 * both using the entity's opacity as alpha, so they fade with it. Drawing is skipped entirely once
 * opacity is at or below 0.01. The pose stack is pushed, rotated to the entity's yaw, shared by
 * cape and bones, and popped before the base renderer runs. The single model instance is re-posed
 * on every draw, so each setting it needs is written here every frame.
 */
package com.dravoro.metromanlives.retire;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Renders the remains: a skeleton lying on a cape, fading out with the entity. */
public class RemainsRenderer extends EntityRenderer<FakeRemainsEntity> {

    private static final ResourceLocation SKELETON =
            new ResourceLocation("textures/entity/skeleton/skeleton.png");
    private static final ResourceLocation CAPE =
            new ResourceLocation("metromanlives", "textures/entity/remains_cape.png");

    private final HumanoidModel<LivingEntity> model;

    public RemainsRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // One humanoid model shared by all remains this renderer draws; its parts are posed afresh
        // each frame below.
        this.model = new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171236_));
        this.f_114477_ = 0.6f;
    }

    @Override
    public void m_7392_(FakeRemainsEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        float opacity = entity.opacity(partialTick);
        if (opacity <= 0.01f) return;

        pose.m_85836_();
        // Rotates by the negated entity yaw, so the cape and bones line up with the facing the
        // entity was spawned with.
        pose.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));

        // the cape, a flat quad just above the ground
        VertexConsumer cv = buffers.m_6299_(RenderType.m_110473_(CAPE));
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f pm = p.m_252922_();
        Matrix3f nm = p.m_252943_();
        // Cape corners in the rotated frame: 1.2 wide (±0.6), running from -0.25 to 1.95 along its
        // length, 0.02 above the entity's base.
        float top = -0.25f, bot = 1.95f, back = 0.02f, half = 0.6f;
        // The four vertices go around the quad in order with UVs (0,0), (0,1), (1,1) and (1,0),
        // each with an upward normal and the opacity as alpha.
        cv.m_252986_(pm, -half, back, top).m_85950_(1f, 1f, 1f, opacity).m_7421_(0, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nm, 0, 1, 0).m_5752_();
        cv.m_252986_(pm, -half, back, bot).m_85950_(1f, 1f, 1f, opacity).m_7421_(0, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nm, 0, 1, 0).m_5752_();
        cv.m_252986_(pm,  half, back, bot).m_85950_(1f, 1f, 1f, opacity).m_7421_(1, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nm, 0, 1, 0).m_5752_();
        cv.m_252986_(pm,  half, back, top).m_85950_(1f, 1f, 1f, opacity).m_7421_(1, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nm, 0, 1, 0).m_5752_();

        // the bones
        pose.m_85837_(0.0, 0.14, -0.1);
        // The 90-degree tilt lays the upright model down; the following scale by -1 on two axes
        // and the -1.501 shift act in that tilted frame.
        pose.m_252781_(Axis.f_252529_.m_252977_(90));
        pose.m_85841_(-1.0f, -1.0f, 1.0f);
        pose.m_85837_(0.0, -1.501, 0.0);

        // These three flags are set to false on every draw, because the one model instance keeps
        // whatever was last assigned to it.
        model.f_102610_ = false;
        model.f_102817_ = false;
        model.f_102609_ = false;
        // head turned aside, limbs splayed, hat layer hidden
        model.f_102808_.m_171327_(0.1f, 0.5f, 0.2f);
        model.f_102809_.m_104315_(model.f_102808_);
        model.f_102810_.m_171327_(0f, 0f, 0f);
        model.f_102811_.m_171327_(0.05f, 0f, 0.35f);
        model.f_102812_.m_171327_(-0.1f, 0f, -0.25f);
        model.f_102813_.m_171327_(0f, 0f, 0.08f);
        model.f_102814_.m_171327_(0f, 0f, -0.12f);
        model.f_102809_.f_104207_ = false;

        VertexConsumer bones = buffers.m_6299_(RenderType.m_110473_(SKELETON));
        // Red, green and blue come out at 0.42, about 0.40 and about 0.38, a slightly warm grey;
        // alpha carries the fade.
        float tint = 0.42f; // dim, old bone
        model.m_7695_(pose, bones, light, OverlayTexture.f_118083_,
                tint, tint * 0.95f, tint * 0.9f, opacity);

        // Popped before the base call, so that call gets the stack as it was passed in.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Reports the skeleton texture, while the drawing above binds both of its textures directly.
     */
    @Override
    public ResourceLocation m_5478_(FakeRemainsEntity entity) { return SKELETON; }
}
