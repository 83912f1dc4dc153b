/*
 * Builds the Brainbot as cubes: a body part with jaw, right_arm and left_arm children on a 64 by
 * 64 texture. BrainbotRenderer bakes LAYER from createBodyLayer and hands the resulting root to
 * the constructor. m_6973_ resets every part's pose each frame, then applies a hover bob, a
 * half-strength look, the jaw bite driven by the entity's chomp values and arm sway.
 */
package com.dravoro.metromanlives.megamind;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Procedural Brainbot model — a body with a jaw and two arms, built from cubes;
 * the jaw snaps on each bite and the arms sway.
 */
public class BrainbotModel extends HierarchicalModel<BrainbotEntity> {

    /**
     * The renderer passes this id to ctx.m_174023_ to get the baked root.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("metromanlives", "brainbot"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart jaw;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    /**
     * The child names must match those in createBodyLayer; jaw and arms are children of body, so
     * they follow its bob and turn.
     */
    public BrainbotModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.jaw = body.m_171324_("jaw");
        this.rightArm = body.m_171324_("right_arm");
        this.leftArm = body.m_171324_("left_arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The body pivot sits at y 16, and its cube coordinates are relative to that point.
        PartDefinition body = mesh.m_171576_().m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4, -4, -4, 8, 6, 8)
                        .m_171514_(32, 0).m_171481_(-3, -5, -3, 6, 1, 6)
                        .m_171514_(32, 7).m_171481_(-5, -3, -3, 1, 4, 6)
                        .m_171514_(46, 7).m_171481_(4, -3, -3, 1, 4, 6)
                        .m_171514_(0, 14).m_171481_(-3, -3, 4, 6, 4, 1)
                        .m_171514_(14, 14).m_171481_(-2, -7, -2, 4, 2, 4)
                        .m_171514_(30, 17).m_171481_(-3, -8, -3, 6, 3, 6)
                        .m_171514_(56, 0).m_171481_(0, -10, 0, 1, 2, 1)
                        .m_171514_(60, 0).m_171481_(0, -11, 0, 1, 1, 1)
                        .m_171514_(30, 26).m_171481_(-3, 2, -4, 6, 1, 1),
                PartPose.m_171419_(0, 16, 0));

        // The jaw pivots at z 3.5 with its cube reaching to z -8, so rotating it swings the far
        // end away from the body.
        body.m_171599_("jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 20).m_171481_(-3.5f, 0, -8, 7, 2, 8),
                PartPose.m_171419_(0, 2, 3.5f));

        // The arms hang from pivots at x -5 and x 5, just outside the body's side cubes.
        body.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(60, 2).m_171481_(-1, 0, -0.5f, 1, 5, 1)
                        .m_171514_(54, 17).m_171481_(-1.5f, 5, -1, 2, 1, 2)
                        .m_171514_(56, 3).m_171481_(-1.5f, 6, -1, 1, 2, 1)
                        .m_171514_(60, 8).m_171481_(-0.5f, 6, 0, 1, 2, 1),
                PartPose.m_171419_(-5, 1, 0));
        body.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(60, 11).m_171481_(0, 0, -0.5f, 1, 5, 1)
                        .m_171514_(54, 20).m_171481_(-0.5f, 5, -1, 2, 1, 2)
                        .m_171514_(54, 23).m_171481_(-0.5f, 6, -1, 1, 2, 1)
                        .m_171514_(58, 23).m_171481_(0.5f, 6, 0, 1, 2, 1),
                PartPose.m_171419_(5, 1, 0));

        // The 64 by 64 size must match the UV offsets used above and the texture's layout.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(BrainbotEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // The reset must come first, or the += bob below would add up frame after frame.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // ageInTicks minus the whole tick count f_19797_ gives the fraction through the current
        // tick.
        float partial = ageInTicks - entity.f_19797_;
        // Blends chompO into chomp by that fraction so the bite moves smoothly between ticks.
        float chomp = Mth.m_14179_(partial, entity.chompO, entity.chomp);

        // hover bob
        body.f_104201_ += Mth.m_14031_(ageInTicks * 0.15f) * 1.2f;
        // 0.017453292 is π/180, converting degrees to radians, and the body turns half the look
        // yaw and pitch.
        body.f_104204_ = netHeadYaw * 0.017453292f * 0.5f;
        body.f_104203_ = headPitch * 0.017453292f * 0.5f + limbSwingAmount * 0.25f;

        // jaw mostly shut; snaps open on an attack
        jaw.f_104203_ = 0.12f + Mth.m_14031_(ageInTicks * 0.1f) * 0.05f + Mth.m_14031_(chomp * 3.1415927f) * 0.9f;

        // arms sway; pulled back during the bite
        float flutter = Mth.m_14031_(ageInTicks * 0.2f) * 0.15f;
        // At chomp 1 each arm is pulled back by 1.2 and at 0.5 by 0.6, while flutter is mirrored
        // between the two arms.
        rightArm.f_104203_ = flutter - chomp * 1.2f;
        leftArm.f_104203_ = -flutter - chomp * 1.2f;
        // A fixed splay, with opposite signs per side.
        rightArm.f_104205_ = 0.15f;
        leftArm.f_104205_ = -0.15f;
    }
}
