/*
 * Draws one piece of mech debris. The constructor builds the piece list once: two shoulder parts
 * taken from the mech model layer and a plate cube built on its own. Each frame, the render method
 * picks a piece by the entity's kind, then places, spins and scales it by the entity's size. It
 * draws the piece with the mech's texture and restores the shared part's pose afterwards.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.mech.MechDebrisEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** One chunk of a downed mech, tumbling and shrinking. Pieces come from the
 *  mech model layer plus a loose armor plate. */
public class MechDebrisRenderer extends EntityRenderer<MechDebrisEntity> {
    /**
     * The entity's kind indexes this array: 0 and 1 are the right and left pauldrons, and 2 is the
     * loose plate, which the kind == 2 check in the render method relies on.
     */
    private final ModelPart[] pieces;

    public MechDebrisRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.25F;
        ModelPart mech = ctx.m_174023_(CopperMechModel.LAYER);
        // Construction depends on the mech layer having this hips, body, arm and pauldron child
        // chain; any missing name makes the lookup fail.
        ModelPart root = mech.m_171324_("hips").m_171324_("body");
        // A plate piece: breaking armor looks like armor.
        MeshDefinition plateMesh = new MeshDefinition();
        plateMesh.m_171576_().m_171599_("plate", CubeListBuilder.m_171558_()
                .m_171514_(104, 23).m_171481_(-4.5F, -1.0F, -3.5F, 9.0F, 2.0F, 7.0F), PartPose.f_171404_);
        // The plate is baked at 512 by 256, so its UV origin of 104,23 is read from whatever sheet
        // is bound at render, here the mech texture.
        ModelPart plates = LayerDefinition.m_171565_(plateMesh, 512, 256).m_171564_();
        this.pieces = new ModelPart[] {
                root.m_171324_("right_arm").m_171324_("right_pauldron"),
                root.m_171324_("left_arm").m_171324_("left_pauldron"),
                plates.m_171324_("plate")
        };
    }

    @Override
    public void m_7392_(MechDebrisEntity e, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float s = e.size(partial);
        // A size of zero or less means the piece has shrunk away, so nothing is drawn.
        if (s <= 0.0F) return;
        // Out-of-range kinds are clamped rather than rejected: kind 7 draws the plate, and -1
        // draws the right pauldron.
        ModelPart part = pieces[Mth.m_14045_(e.kind(), 0, pieces.length - 1)];
        pose.m_85836_();
        pose.m_85837_(0.0D, 0.2D * s, 0.0D); // sit on the ground, not in it
        // Spin is interpolated between the previous and current tick values by the partial tick,
        // then added to the entity's yaw.
        pose.m_252781_(Axis.f_252436_.m_252977_(e.m_146908_() + Mth.m_14179_(partial, e.spinYO, e.spinY)));
        pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partial, e.spinXO, e.spinX)));
        float model = 0.665F;
        float k = model * s;
        // Negating x and y flips the model-space part upright. The factor scales with size: at s =
        // 0.5, k is 0.3325.
        pose.m_85841_(-k, -k, k);
        // Plates on even entity ids get a stretched shape.
        if (e.kind() == 2 && (e.m_19879_() & 1) == 0) pose.m_85841_(0.7F, 1.2F, 0.8F);
        part.m_171322_(PartPose.f_171404_); // render the piece at its own origin
        part.m_104301_(pose, buffers.m_6299_(RenderType.m_110452_(CopperMechRenderer.TEX)), light,
                OverlayTexture.f_118083_);
        // The pose was overwritten two lines up, so it is reset here; the parts are shared with
        // the mech model.
        part.m_233569_(); // keep the shared model pristine
        pose.m_85849_();
        super.m_7392_(e, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(MechDebrisEntity entity) {
        return CopperMechRenderer.TEX;
    }
}
