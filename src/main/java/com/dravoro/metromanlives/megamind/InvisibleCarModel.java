/*
 * Defines the car's mesh and poses its wheels for each frame. createBodyLayer builds one chassis
 * part and four wheel parts as children of the root on a 256x256 texture. The constructor looks
 * those wheels up by name, so the names in both places must match. m_6973_ reads the wheelSpin,
 * wheelSpinO and steer values that InvisibleCarEntity updates on client ticks. From them it sets a
 * roll angle on all four wheels and a steering angle on the front pair.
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

/**
 * Model of the Invisible Car: one chassis part and four wheels. The wheels spin with
 * the car's driving speed and the front wheels turn with its steering.
 */
public class InvisibleCarModel extends HierarchicalModel<InvisibleCarEntity> {
    /**
     * The renderer bakes this model from this layer key: id metromanlives:invisible_car with layer
     * name "main".
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("metromanlives", "invisible_car"), "main");

    // Child part order: 0 chassis, 1 wheel_fl, 2 wheel_fr, 3 wheel_rl, 4 wheel_rr.
    private final ModelPart root;
    private final ModelPart[] wheels; // [FL, FR, RL, RR]
    private final ModelPart[] frontWheels;

    public InvisibleCarModel(ModelPart root) {
        this.root = root;
        this.wheels = new ModelPart[]{
                root.m_171324_("wheel_fl"), root.m_171324_("wheel_fr"),
                root.m_171324_("wheel_rl"), root.m_171324_("wheel_rr")};
        // These are the same ModelPart objects as wheels[0] and wheels[1]. Spin writes xRot and
        // steering writes yRot, so the front wheels carry both without one overwriting the other.
        this.frontWheels = new ModelPart[]{wheels[0], wheels[1]};
    }

    public static LayerDefinition createBodyLayer() {
        // The root starts with no pose of its own, so each child's PartPose offset places it
        // directly in model space.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Chassis boxes are relative to its pivot at ground level (y = 24). 256x256 texture.
        root.m_171599_("chassis",
                CubeListBuilder.m_171558_()
                        // Long body shell, 28 wide and 60 long
                        .m_171514_(0, 0).m_171481_(-14f, -10f, -30f, 28f, 6f, 60f)
                        .m_171514_(0, 66).m_171481_(-13f, -13f, -30f, 26f, 3f, 19f)
                        .m_171514_(90, 66).m_171481_(-13f, -13f, 13f, 26f, 3f, 17f)
                        .m_171514_(176, 0).m_171481_(-14f, -13f, -11f, 2f, 3f, 24f)
                        .m_171514_(176, 27).m_171481_(12f, -13f, -11f, 2f, 3f, 24f)
                        .m_171514_(228, 0).m_171481_(-14f, -15f, 18f, 2f, 2f, 12f)
                        .m_171514_(228, 14).m_171481_(12f, -15f, 18f, 2f, 2f, 12f)
                        .m_171514_(176, 54).m_171481_(-15f, -7f, -32f, 30f, 2f, 2f)
                        .m_171514_(176, 58).m_171481_(-15f, -7f, 30f, 30f, 2f, 2f)
                        .m_171514_(228, 28).m_171481_(-6f, -11f, -31f, 12f, 3f, 1f)
                        .m_171514_(228, 32).m_171481_(-12f, -12f, -31f, 4f, 2f, 1f)
                        .m_171514_(238, 32).m_171481_(8f, -12f, -31f, 4f, 2f, 1f)
                        .m_171514_(248, 32).m_171481_(-13f, -14f, 30f, 3f, 2f, 1f)
                        .m_171514_(228, 35).m_171481_(10f, -14f, 30f, 3f, 2f, 1f)
                        .m_171514_(176, 62).m_171481_(-11f, -13f, -1f, 22f, 3f, 9f)
                        .m_171514_(176, 74).m_171481_(-11f, -19f, 7f, 22f, 6f, 3f)
                        .m_171514_(236, 35).m_171481_(-6f, -16f, -9f, 1f, 4f, 1f)
                        .m_171514_(240, 35).m_171481_(-8.5f, -18f, -9.5f, 6f, 3f, 1f)
                        .m_171514_(176, 83).m_171481_(-12f, -20f, -12f, 24f, 7f, 1f)
                        .m_171514_(90, 86).m_171481_(-12.5f, -21f, -12.5f, 25f, 1f, 2f),
                PartPose.m_171419_(0f, 24f, 0f));

        // Wheels are separate children of root so they can spin and steer.
        root.m_171599_("wheel_fl",
                CubeListBuilder.m_171558_().m_171514_(226, 74).m_171481_(-2f, -4f, -4f, 4f, 8f, 8f),
                PartPose.m_171419_(-12f, 20f, -19f));
        // Every wheel box is 4 wide and 8 high and long, centred on its pivot, so it spins about
        // its own centre. A pivot at y 20 plus the half-height of 4 puts the wheel's bottom at y
        // 24, level with the chassis pivot.
        root.m_171599_("wheel_fr",
                CubeListBuilder.m_171558_().m_171514_(144, 86).m_171481_(-2f, -4f, -4f, 4f, 8f, 8f),
                PartPose.m_171419_(12f, 20f, -19f));
        // The rear wheels sit at z 20 and the front wheels at z -19, so the front axle is on the
        // negative-z side of the model.
        root.m_171599_("wheel_rl",
                CubeListBuilder.m_171558_().m_171514_(0, 88).m_171481_(-2f, -4f, -4f, 4f, 8f, 8f),
                PartPose.m_171419_(-12f, 20f, 20f));
        root.m_171599_("wheel_rr",
                CubeListBuilder.m_171558_().m_171514_(24, 88).m_171481_(-2f, -4f, -4f, 4f, 8f, 8f),
                PartPose.m_171419_(12f, 20f, 20f));

        // The texture size must cover the largest UV offsets used above, such as 248 on the x
        // axis, or those boxes sample outside the image.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() { return this.root; }

    /**
     * The method expects ageInTicks to be tickCount plus the partial tick, which the renderer
     * supplies. For example, tickCount + 0.25 gives partial 0.25, placing the spin a quarter of
     * the way from wheelSpinO to wheelSpin.
     */
    @Override
    public void m_6973_(InvisibleCarEntity car, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // ageInTicks is tickCount + partialTick; recover the partial tick to interpolate the spin.
        float partial = ageInTicks - car.f_19797_;
        float spin = car.wheelSpinO + (car.wheelSpin - car.wheelSpinO) * partial;
        // wheelSpin gains horizontal speed × 4 radians each tick, with the sign flipped in
        // reverse. At 0.25 blocks per tick, the wheels turn 1 radian per tick.
        for (ModelPart wheel : wheels) wheel.f_104203_ = spin;          // roll with distance driven
        // steer eases toward -strafe on the client, so full input of 1 settles at a yRot of 0.45
        // radians. When the car has no player rider, steer decays by 0.8 each tick, which
        // straightens the wheels.
        for (ModelPart wheel : frontWheels) wheel.f_104204_ = car.steer * 0.45f; // steering (~26 deg)
    }
}
