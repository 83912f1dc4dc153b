package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.station.RepairDroneEntity;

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
 * Hover repair drone: body with two arms (swung forward when working), a small
 * eye slot and a flat propeller on top.
 */
public class RepairDroneModel extends HierarchicalModel<RepairDroneEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("metromanlives", "repair_drone"), "main");

    private final ModelPart root;
    /**
     * These two parts are package-visible, unlike the others.
     */
    final ModelPart body;
    final ModelPart eye;
    private final ModelPart rotor;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    public RepairDroneModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        // These lookups must use the same child names as createBodyLayer, or construction fails.
        this.eye = body.m_171324_("eye");
        this.rotor = body.m_171324_("rotor");
        this.rightArm = body.m_171324_("right_arm");
        this.leftArm = body.m_171324_("left_arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                        // main body
                        .m_171514_(0, 0).m_171481_(-3, -2.5f, -3, 6, 5, 6)
                        // skirt + top hub
                        .m_171514_(0, 11).m_171481_(-3.5f, -0.5f, -3.5f, 7, 1, 7)
                        .m_171514_(28, 11).m_171481_(-2, -3.5f, -2, 4, 1, 4)
                        // rotor mast
                        .m_171514_(44, 0).m_171481_(-0.5f, -4.5f, -0.5f, 1, 1, 1)
                        // foot pads
                        .m_171514_(44, 4).m_171481_(-2.5f, 2.5f, -1, 2, 1, 2)
                        .m_171514_(52, 4).m_171481_(0.5f, 2.5f, -1, 2, 1, 2),
                PartPose.f_171404_);
        // single eye on the front (-z)
        body.m_171599_("eye", CubeListBuilder.m_171558_()
                        .m_171514_(24, 0).m_171481_(-1.5f, -1.8f, -3.4f, 3, 2, 1),
                PartPose.f_171404_);
        // flat propeller: two crossed thin blades pivoting on top
        body.m_171599_("rotor", CubeListBuilder.m_171558_()
                        .m_171514_(0, 20).m_171481_(-4.5f, -0.25f, -0.5f, 9, 0.5f, 1)
                        .m_171514_(0, 23).m_171481_(-0.5f, -0.25f, -4.5f, 1, 0.5f, 9),
                PartPose.m_171419_(0, -4.6f, 0));
        // worker arms - short stubs with claw tips
        body.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(48, 0).m_171481_(-0.5f, 0, -0.5f, 1, 3, 1)
                        .m_171514_(40, 24).m_171481_(-0.5f, 2.5f, -2, 1, 1, 2),
                PartPose.m_171419_(-3.4f, 0.5f, -1));
        body.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(56, 0).m_171481_(-0.5f, 0, -0.5f, 1, 3, 1)
                        .m_171514_(48, 24).m_171481_(-1, 3, -1, 2, 1, 1),
                PartPose.m_171419_(3.4f, 0.5f, -1));
        // Every texOffs above must fit within this 64×64 texture.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(RepairDroneEntity drone, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // start every frame from the default pose of all parts
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // ageInTicks minus the whole tick count leaves the partial tick used for interpolation.
        float partial = ageInTicks - drone.f_19797_;
        float arm = Mth.m_14179_(partial, drone.armO, drone.arm); // 0 idle → 1 working
        rotor.f_104204_ = Mth.m_14179_(partial, drone.rotorO, drone.rotor);
        // A 0.4-pixel bob with a period of about 31 ticks.
        body.f_104201_ += Mth.m_14031_(ageInTicks * 0.2f) * 0.4f; // gentle hover bob

        // working: raise both arms forward, the right one jittering
        rightArm.f_104203_ = -0.3f - arm * 1.1f + arm * Mth.m_14031_(ageInTicks * 1.7f) * 0.12f;
        // When fully working the arms reach -1.4 and -1.0 rad. The right arm also jitters by ±0.12
        // rad.
        leftArm.f_104203_ = -0.2f - arm * 0.8f;
        rightArm.f_104205_ = 0.2f;
        leftArm.f_104205_ = -0.2f;
        body.f_104203_ = 0.15f * (1 - arm); // tilted when idle, level while working
    }

    /** Shows only the eye: hides rotor and arms and skips drawing the body's own cubes. */
    public void eyeOnly(boolean only) {
        for (ModelPart part : new ModelPart[]{rotor, rightArm, leftArm}) {
            part.f_104207_ = !only;
        }
        // The eye is set visible every time, so nothing here can hide it.
        eye.f_104207_ = true;
        body.f_233556_ = only;     // children still render, the body's cubes don't
    }
}
