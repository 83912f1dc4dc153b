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
        this.body = root.getChild("body");
        // These lookups must use the same child names as createBodyLayer, or construction fails.
        this.eye = body.getChild("eye");
        this.rotor = body.getChild("rotor");
        this.rightArm = body.getChild("right_arm");
        this.leftArm = body.getChild("left_arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        // main body
                        .texOffs(0, 0).addBox(-3, -2.5f, -3, 6, 5, 6)
                        // skirt + top hub
                        .texOffs(0, 11).addBox(-3.5f, -0.5f, -3.5f, 7, 1, 7)
                        .texOffs(28, 11).addBox(-2, -3.5f, -2, 4, 1, 4)
                        // rotor mast
                        .texOffs(44, 0).addBox(-0.5f, -4.5f, -0.5f, 1, 1, 1)
                        // foot pads
                        .texOffs(44, 4).addBox(-2.5f, 2.5f, -1, 2, 1, 2)
                        .texOffs(52, 4).addBox(0.5f, 2.5f, -1, 2, 1, 2),
                PartPose.ZERO);
        // single eye on the front (-z)
        body.addOrReplaceChild("eye", CubeListBuilder.create()
                        .texOffs(24, 0).addBox(-1.5f, -1.8f, -3.4f, 3, 2, 1),
                PartPose.ZERO);
        // flat propeller: two crossed thin blades pivoting on top
        body.addOrReplaceChild("rotor", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-4.5f, -0.25f, -0.5f, 9, 0.5f, 1)
                        .texOffs(0, 23).addBox(-0.5f, -0.25f, -4.5f, 1, 0.5f, 9),
                PartPose.offset(0, -4.6f, 0));
        // worker arms - short stubs with claw tips
        body.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(48, 0).addBox(-0.5f, 0, -0.5f, 1, 3, 1)
                        .texOffs(40, 24).addBox(-0.5f, 2.5f, -2, 1, 1, 2),
                PartPose.offset(-3.4f, 0.5f, -1));
        body.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(56, 0).addBox(-0.5f, 0, -0.5f, 1, 3, 1)
                        .texOffs(48, 24).addBox(-1, 3, -1, 2, 1, 1),
                PartPose.offset(3.4f, 0.5f, -1));
        // Every texOffs above must fit within this 64×64 texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(RepairDroneEntity drone, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // start every frame from the default pose of all parts
        this.root().getAllParts().forEach(ModelPart::resetPose);

        // ageInTicks minus the whole tick count leaves the partial tick used for interpolation.
        float partial = ageInTicks - drone.tickCount;
        float arm = Mth.lerp(partial, drone.armO, drone.arm); // 0 idle → 1 working
        rotor.yRot = Mth.lerp(partial, drone.rotorO, drone.rotor);
        // A 0.4-pixel bob with a period of about 31 ticks.
        body.y += Mth.sin(ageInTicks * 0.2f) * 0.4f; // gentle hover bob

        // working: raise both arms forward, the right one jittering
        rightArm.xRot = -0.3f - arm * 1.1f + arm * Mth.sin(ageInTicks * 1.7f) * 0.12f;
        // When fully working the arms reach -1.4 and -1.0 rad. The right arm also jitters by ±0.12
        // rad.
        leftArm.xRot = -0.2f - arm * 0.8f;
        rightArm.zRot = 0.2f;
        leftArm.zRot = -0.2f;
        body.xRot = 0.15f * (1 - arm); // tilted when idle, level while working
    }

    /** Shows only the eye: hides rotor and arms and skips drawing the body's own cubes. */
    public void eyeOnly(boolean only) {
        for (ModelPart part : new ModelPart[]{rotor, rightArm, leftArm}) {
            part.visible = !only;
        }
        // The eye is set visible every time, so nothing here can hide it.
        eye.visible = true;
        body.skipDraw = only;     // children still render, the body's cubes don't
    }
}
