/*
 * Builds and animates a spider-shaped robot mob model for rendering. createBodyLayer describes a
 * fixed part tree: a body carrying a head and abdomen, eight three-segment legs hung from the
 * root, and one set of extra parts ("kits") for each variant. The constructor fetches those parts
 * back by the same names, so the names in both places must match. On each frame, the setup method
 * resets the pose, shows only the current variant's kit, and then layers several motions onto the
 * parts. These come from the entity's tick age, walk cycle, interpolated bite/spit/ping values and
 * an armed level.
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
 * Nearly every animated value below is added to the pose left by the reset, rather than assigned
 * outright. That lets several motions stack on one part, but it only works because every frame
 * starts from the reset pose.
 */
public class SpiderBotModel extends HierarchicalModel<SpiderBotEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("metromanlives", "spider_bot"), "main");

    /**
     * Phase offset per leg index 0..3: 0, π, π/2 and 3π/2. Mirrored legs share an index, so each
     * left/right pair moves together, and the four pairs are spread across the cycle.
     */
    private static final float[] PHASE = { 0f, (float) Math.PI, (float) Math.PI / 2f, (float) Math.PI * 1.5f };

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart abdomen;
    private final ModelPart mandR;
    private final ModelPart mandL;
    /**
     * Index i of each leg array holds the leg_*i, knee_*i and foot_*i chain. Leg pivots run from z
     * 0 at index 0 to z -4.2 at index 3, so index 3 is the pair nearest the head.
     */
    private final ModelPart[] legR = new ModelPart[4];
    private final ModelPart[] legL = new ModelPart[4];
    private final ModelPart[] kneeR = new ModelPart[4];
    private final ModelPart[] kneeL = new ModelPart[4];
    private final ModelPart[] footR = new ModelPart[4];
    private final ModelPart[] footL = new ModelPart[4];

    /**
     * Kit parts: setup turns on each group only for its matching variant and turns off every other
     * kit group on each frame.
     */
    private final ModelPart kit_scout;
    private final ModelPart kit_scout_head;
    private final ModelPart razor_arm_r;
    private final ModelPart razor_arm_l;
    private final ModelPart kit_razor;
    private final ModelPart kit_razor_t;
    private final ModelPart kit_web;
    private final ModelPart kit_web_rear;
    private final ModelPart web_cannon;
    private final ModelPart kit_copper;
    private final ModelPart copper_stinger;
    private final ModelPart kit_copper_head;
    private final ModelPart kit_boom;
    private final ModelPart kit_duster;
    private final ModelPart kit_duster_hose;
    private final ModelPart duster_nozzle;
    /**
     * Kit sub-parts animated on their own inside the variant switch. They sit under kit parts, so
     * they are hidden whenever their parent kit is.
     */
    private final ModelPart scoutRadar;
    private final ModelPart razorBladeR;
    private final ModelPart razorBladeL;
    private final ModelPart copperStinger2;
    private final ModelPart copperNeedle;
    private final ModelPart boomFuse;
    private final ModelPart boomSpark;

    /**
     * Expects a root built from createBodyLayer. Every lookup uses a hard-coded part name, so
     * renaming or re-parenting a part there means changing the matching path here.
     */
    public SpiderBotModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.abdomen = body.m_171324_("abdomen");
        this.mandR = head.m_171324_("mand_r");
        this.mandL = head.m_171324_("mand_l");
        // Legs are fetched from the root, not from body. Because of that, the body's bob, shake
        // and fold offsets move the body and head but never drag the legs along.
        for (int i = 0; i < 4; i++) {
            legR[i] = root.m_171324_("leg_r" + i);
            legL[i] = root.m_171324_("leg_l" + i);
            kneeR[i] = legR[i].m_171324_("knee_r" + i);
            kneeL[i] = legL[i].m_171324_("knee_l" + i);
            footR[i] = kneeR[i].m_171324_("foot_r" + i);
            footL[i] = kneeL[i].m_171324_("foot_l" + i);
        }
        // These re-walk from the root through body, abdomen and head by name. The parts reached
        // are the same children as those reachable through the fields already set above.
        this.kit_scout = root.m_171324_("body").m_171324_("abdomen").m_171324_("kit_scout");
        this.kit_scout_head = root.m_171324_("body").m_171324_("head").m_171324_("kit_scout_head");
        this.razor_arm_r = root.m_171324_("body").m_171324_("razor_arm_r");
        this.razor_arm_l = root.m_171324_("body").m_171324_("razor_arm_l");
        this.kit_razor = root.m_171324_("body").m_171324_("abdomen").m_171324_("kit_razor");
        this.kit_razor_t = root.m_171324_("body").m_171324_("kit_razor_t");
        this.kit_web = root.m_171324_("body").m_171324_("abdomen").m_171324_("kit_web");
        this.kit_web_rear = root.m_171324_("body").m_171324_("abdomen").m_171324_("kit_web_rear");
        this.web_cannon = root.m_171324_("body").m_171324_("head").m_171324_("web_cannon");
        this.kit_copper = root.m_171324_("body").m_171324_("abdomen").m_171324_("kit_copper");
        this.copper_stinger = root.m_171324_("body").m_171324_("abdomen").m_171324_("copper_stinger");
        this.kit_copper_head = root.m_171324_("body").m_171324_("head").m_171324_("kit_copper_head");
        this.kit_boom = root.m_171324_("body").m_171324_("abdomen").m_171324_("kit_boom");
        this.kit_duster = root.m_171324_("body").m_171324_("abdomen").m_171324_("kit_duster");
        this.kit_duster_hose = root.m_171324_("body").m_171324_("kit_duster_hose");
        this.duster_nozzle = root.m_171324_("body").m_171324_("head").m_171324_("duster_nozzle");
        // Nested kit pieces are fetched from their kit parent, which must already be assigned, so
        // this block has to stay after the kit lookups.
        this.scoutRadar = kit_scout.m_171324_("scout_radar");
        this.razorBladeR = razor_arm_r.m_171324_("razor_blade_r");
        this.razorBladeL = razor_arm_l.m_171324_("razor_blade_l");
        this.copperStinger2 = copper_stinger.m_171324_("copper_stinger2");
        this.copperNeedle = copperStinger2.m_171324_("copper_needle");
        this.boomFuse = kit_boom.m_171324_("boom_fuse");
        this.boomSpark = boomFuse.m_171324_("boom_spark");
    }

    /**
     * Defines the whole mesh in model units. Each cube is a texture offset plus an origin and size
     * relative to its part's pivot, and each part pose is a pivot offset, plus three rotations in
     * radians where given. Children inherit their parent's pivot, so offsets are local to the
     * parent.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The body pivot sits at y 16, the same height as every leg pivot, so body and legs start
        // level with each other.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.5f, -1.5f, -4.5f, 7.0f, 3.0f, 5.0f)
                .m_171514_(24, 0).m_171481_(-3.0f, -2.3f, -4.2f, 6.0f, 0.8f, 4.4f)
                .m_171514_(46, 0).m_171481_(-3.0f, 1.5f, -4.0f, 6.0f, 0.8f, 4.0f)
                .m_171514_(66, 0).m_171481_(-4.1f, -1.2f, -4.3f, 0.6f, 2.2f, 4.6f)
                .m_171514_(78, 0).m_171481_(3.5f, -1.2f, -4.3f, 0.6f, 2.2f, 4.6f)
                .m_171514_(90, 0).m_171481_(-2.8f, -1.2f, -5.2f, 5.6f, 2.4f, 0.8f)
                .m_171514_(104, 0).m_171481_(-1.5f, -1.0f, 0.5f, 3.0f, 2.0f, 1.5f)
                .m_171514_(114, 0).m_171481_(-4.6f, -0.6f, -4.4f, 0.6f, 1.2f, 4.8f)
                .m_171514_(90, 4).m_171481_(4.0f, -0.6f, -4.4f, 0.6f, 1.2f, 4.8f)
                .m_171514_(102, 4).m_171481_(-1.2f, -2.6f, -3.6f, 2.4f, 0.3f, 1.6f),
                PartPose.m_171419_(0.0f, 16.0f, 0.0f));
        // The abdomen is offset 2 back from the body pivot. Its main cube runs z 0..7 and its rear
        // plate 7..7.8, which is why kit_web_rear and the copper stinger are placed near z
        // 7.6–7.8.
        PartDefinition abdomen = body.m_171599_("abdomen", CubeListBuilder.m_171558_()
                .m_171514_(24, 6).m_171481_(-3.5f, -2.2f, 0.0f, 7.0f, 4.0f, 7.0f)
                .m_171514_(102, 7).m_171481_(-2.6f, -3.2f, 0.6f, 5.2f, 1.0f, 5.8f)
                .m_171514_(52, 5).m_171481_(-2.6f, -1.4f, 7.0f, 5.2f, 2.8f, 0.8f)
                .m_171514_(0, 8).m_171481_(-2.6f, 1.8f, 0.6f, 5.2f, 0.8f, 5.6f)
                .m_171514_(66, 8).m_171481_(-4.1f, -1.4f, 0.8f, 0.6f, 2.8f, 5.4f)
                .m_171514_(52, 9).m_171481_(3.5f, -1.4f, 0.8f, 0.6f, 2.8f, 5.4f)
                .m_171514_(80, 11).m_171481_(-0.8f, -3.5f, 1.0f, 1.6f, 0.3f, 5.0f)
                .m_171514_(80, 8).m_171481_(-0.6f, -1.0f, 7.8f, 1.2f, 0.6f, 0.3f),
                PartPose.m_171419_(0.0f, -0.3f, 2.0f));
        // The head hangs 5.2 in front of the body pivot, just past the body's front plate at z
        // -5.2. Setup yaws and pitches it around this point.
        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(94, 14).m_171481_(-2.6f, -1.6f, -3.0f, 5.2f, 3.0f, 3.0f)
                .m_171514_(0, 15).m_171481_(-2.8f, -2.2f, -3.3f, 5.6f, 0.8f, 2.6f)
                .m_171514_(94, 11).m_171481_(-1.1f, -1.0f, -3.4f, 2.2f, 1.6f, 0.5f)
                .m_171514_(86, 8).m_171481_(-2.4f, -1.3f, -3.3f, 0.9f, 0.9f, 0.4f)
                .m_171514_(112, 14).m_171481_(1.5f, -1.3f, -3.3f, 0.9f, 0.9f, 0.4f)
                .m_171514_(116, 14).m_171481_(-2.0f, 0.3f, -3.2f, 0.6f, 0.6f, 0.3f)
                .m_171514_(120, 14).m_171481_(1.4f, 0.3f, -3.2f, 0.6f, 0.6f, 0.3f)
                .m_171514_(112, 16).m_171481_(-2.0f, 1.4f, -2.8f, 4.0f, 0.6f, 2.4f),
                PartPose.m_171419_(0.0f, 0.0f, -5.2f));
        // Mandibles pivot at x ±1.1 under the head front. Setup rolls them by opposite amounts so
        // they open and close symmetrically.
        head.m_171599_("mand_r", CubeListBuilder.m_171558_()
                .m_171514_(18, 15).m_171481_(-0.5f, 0.0f, -0.6f, 0.9f, 1.2f, 0.9f)
                .m_171514_(124, 14).m_171481_(-0.3f, 1.0f, -0.9f, 0.6f, 1.0f, 0.6f),
                PartPose.m_171419_(-1.1f, 1.4f, -2.6f));
        head.m_171599_("mand_l", CubeListBuilder.m_171558_()
                .m_171514_(22, 17).m_171481_(-0.5f, 0.0f, -0.6f, 0.9f, 1.2f, 0.9f)
                .m_171514_(26, 17).m_171481_(-0.3f, 1.0f, -0.9f, 0.6f, 1.0f, 0.6f),
                PartPose.m_171419_(1.1f, 1.4f, -2.6f));
        // Right legs extend toward -x from a pivot at x -4.4. Each has an upper segment ending
        // near x -6, where knee_r* is pivoted with a -1.6 roll that bends it sharply. The foot is
        // placed at the knee's far end, -8, with an extra -0.3 roll.
        PartDefinition leg_r0 = root.m_171599_("leg_r0", CubeListBuilder.m_171558_()
                .m_171514_(30, 17).m_171481_(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f)
                .m_171514_(66, 17).m_171481_(-6.0f, -0.6f, -0.6f, 5.2f, 1.1f, 1.1f)
                .m_171514_(38, 17).m_171481_(-5.0f, -0.8f, -0.7f, 3.4f, 0.6f, 1.4f)
                .m_171514_(82, 17).m_171481_(-5.2f, 0.5f, -0.2f, 3.6f, 0.4f, 0.5f)
                .m_171514_(50, 18).m_171481_(-6.7f, -0.8f, -0.8f, 1.5f, 1.5f, 1.5f),
                PartPose.m_171423_(-4.4f, 16.0f, 0.0f, 0.0f, 0.8f, 0.3f));
        PartDefinition knee_r0 = leg_r0.m_171599_("knee_r0", CubeListBuilder.m_171558_()
                .m_171514_(0, 19).m_171481_(-8.0f, -0.5f, -0.5f, 7.4f, 0.9f, 0.9f)
                .m_171514_(82, 19).m_171481_(-3.8f, -0.7f, -0.6f, 3.0f, 1.3f, 1.2f)
                .m_171514_(58, 18).m_171481_(-5.2f, -0.6f, -0.6f, 0.6f, 1.1f, 1.1f),
                PartPose.m_171423_(-6.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.6f));
        // Foot pivot at -8 matches the end of the knee's long cube, which starts at -8, so the
        // foot sits at the knee tip.
        knee_r0.m_171599_("foot_r0", CubeListBuilder.m_171558_()
                .m_171514_(18, 20).m_171481_(-1.4f, -0.3f, -0.3f, 1.4f, 0.7f, 0.7f)
                .m_171514_(18, 18).m_171481_(-2.0f, -0.2f, -0.2f, 0.6f, 0.4f, 0.4f),
                PartPose.m_171423_(-8.0f, 0.0f, 0.0f, 0.0f, 0.0f, -0.3f));
        // Left legs mirror the right ones across x: cubes run toward +x and the yaw and roll signs
        // are flipped. That is why setup adds an offset to a right part and subtracts the same
        // offset from its left partner.
        PartDefinition leg_l0 = root.m_171599_("leg_l0", CubeListBuilder.m_171558_()
                .m_171514_(38, 20).m_171481_(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f)
                .m_171514_(92, 20).m_171481_(0.8f, -0.6f, -0.6f, 5.2f, 1.1f, 1.1f)
                .m_171514_(108, 20).m_171481_(1.6f, -0.8f, -0.7f, 3.4f, 0.6f, 1.4f)
                .m_171514_(0, 21).m_171481_(1.6f, 0.5f, -0.2f, 3.6f, 0.4f, 0.5f)
                .m_171514_(120, 20).m_171481_(5.2f, -0.8f, -0.8f, 1.5f, 1.5f, 1.5f),
                PartPose.m_171423_(4.4f, 16.0f, 0.0f, 0.0f, -0.8f, -0.3f));
        PartDefinition knee_l0 = leg_l0.m_171599_("knee_l0", CubeListBuilder.m_171558_()
                .m_171514_(64, 21).m_171481_(0.6f, -0.5f, -0.5f, 7.4f, 0.9f, 0.9f)
                .m_171514_(24, 21).m_171481_(0.8f, -0.7f, -0.6f, 3.0f, 1.3f, 1.2f)
                .m_171514_(10, 21).m_171481_(4.6f, -0.6f, -0.6f, 0.6f, 1.1f, 1.1f),
                PartPose.m_171423_(6.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.6f));
        knee_l0.m_171599_("foot_l0", CubeListBuilder.m_171558_()
                .m_171514_(16, 22).m_171481_(-0.0f, -0.3f, -0.3f, 1.4f, 0.7f, 0.7f)
                .m_171514_(26, 19).m_171481_(1.4f, -0.2f, -0.2f, 0.6f, 0.4f, 0.4f),
                PartPose.m_171423_(8.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.3f));
        // Leg pairs differ only in pivot z (0, -1.4, -2.8, -4.2) and yaw (0.8, 0.3, -0.3, -0.8 on
        // the right side), fanning the legs from back to front.
        PartDefinition leg_r1 = root.m_171599_("leg_r1", CubeListBuilder.m_171558_()
                .m_171514_(46, 22).m_171481_(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f)
                .m_171514_(54, 23).m_171481_(-6.0f, -0.6f, -0.6f, 5.2f, 1.1f, 1.1f)
                .m_171514_(70, 23).m_171481_(-5.0f, -0.8f, -0.7f, 3.4f, 0.6f, 1.4f)
                .m_171514_(0, 23).m_171481_(-5.2f, 0.5f, -0.2f, 3.6f, 0.4f, 0.5f)
                .m_171514_(82, 23).m_171481_(-6.7f, -0.8f, -0.8f, 1.5f, 1.5f, 1.5f),
                PartPose.m_171423_(-4.4f, 16.0f, -1.4f, 0.0f, 0.3f, 0.3f));
        PartDefinition knee_r1 = leg_r1.m_171599_("knee_r1", CubeListBuilder.m_171558_()
                .m_171514_(90, 24).m_171481_(-8.0f, -0.5f, -0.5f, 7.4f, 0.9f, 0.9f)
                .m_171514_(108, 23).m_171481_(-3.8f, -0.7f, -0.6f, 3.0f, 1.3f, 1.2f)
                .m_171514_(16, 24).m_171481_(-5.2f, -0.6f, -0.6f, 0.6f, 1.1f, 1.1f),
                PartPose.m_171423_(-6.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.6f));
        knee_r1.m_171599_("foot_r1", CubeListBuilder.m_171558_()
                .m_171514_(34, 24).m_171481_(-1.4f, -0.3f, -0.3f, 1.4f, 0.7f, 0.7f)
                .m_171514_(46, 20).m_171481_(-2.0f, -0.2f, -0.2f, 0.6f, 0.4f, 0.4f),
                PartPose.m_171423_(-8.0f, 0.0f, 0.0f, 0.0f, 0.0f, -0.3f));
        PartDefinition leg_l1 = root.m_171599_("leg_l1", CubeListBuilder.m_171558_()
                .m_171514_(118, 24).m_171481_(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f)
                .m_171514_(0, 25).m_171481_(0.8f, -0.6f, -0.6f, 5.2f, 1.1f, 1.1f)
                .m_171514_(22, 25).m_171481_(1.6f, -0.8f, -0.7f, 3.4f, 0.6f, 1.4f)
                .m_171514_(34, 26).m_171481_(1.6f, 0.5f, -0.2f, 3.6f, 0.4f, 0.5f)
                .m_171514_(44, 26).m_171481_(5.2f, -0.8f, -0.8f, 1.5f, 1.5f, 1.5f),
                PartPose.m_171423_(4.4f, 16.0f, -1.4f, 0.0f, -0.3f, -0.3f));
        PartDefinition knee_l1 = leg_l1.m_171599_("knee_l1", CubeListBuilder.m_171558_()
                .m_171514_(90, 26).m_171481_(0.6f, -0.5f, -0.5f, 7.4f, 0.9f, 0.9f)
                .m_171514_(70, 26).m_171481_(0.8f, -0.7f, -0.6f, 3.0f, 1.3f, 1.2f)
                .m_171514_(52, 27).m_171481_(4.6f, -0.6f, -0.6f, 0.6f, 1.1f, 1.1f),
                PartPose.m_171423_(6.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.6f));
        knee_l1.m_171599_("foot_l1", CubeListBuilder.m_171558_()
                .m_171514_(40, 24).m_171481_(-0.0f, -0.3f, -0.3f, 1.4f, 0.7f, 0.7f)
                .m_171514_(34, 21).m_171481_(1.4f, -0.2f, -0.2f, 0.6f, 0.4f, 0.4f),
                PartPose.m_171423_(8.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.3f));
        PartDefinition leg_r2 = root.m_171599_("leg_r2", CubeListBuilder.m_171558_()
                .m_171514_(58, 27).m_171481_(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f)
                .m_171514_(16, 28).m_171481_(-6.0f, -0.6f, -0.6f, 5.2f, 1.1f, 1.1f)
                .m_171514_(32, 28).m_171481_(-5.0f, -0.8f, -0.7f, 3.4f, 0.6f, 1.4f)
                .m_171514_(80, 27).m_171481_(-5.2f, 0.5f, -0.2f, 3.6f, 0.4f, 0.5f)
                .m_171514_(108, 27).m_171481_(-6.7f, -0.8f, -0.8f, 1.5f, 1.5f, 1.5f),
                PartPose.m_171423_(-4.4f, 16.0f, -2.8f, 0.0f, -0.3f, 0.3f));
        PartDefinition knee_r2 = leg_r2.m_171599_("knee_r2", CubeListBuilder.m_171558_()
                .m_171514_(90, 28).m_171481_(-8.0f, -0.5f, -0.5f, 7.4f, 0.9f, 0.9f)
                .m_171514_(116, 28).m_171481_(-3.8f, -0.7f, -0.6f, 3.0f, 1.3f, 1.2f)
                .m_171514_(0, 29).m_171481_(-5.2f, -0.6f, -0.6f, 0.6f, 1.1f, 1.1f),
                PartPose.m_171423_(-6.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.6f));
        knee_r2.m_171599_("foot_r2", CubeListBuilder.m_171558_()
                .m_171514_(6, 29).m_171481_(-1.4f, -0.3f, -0.3f, 1.4f, 0.7f, 0.7f)
                .m_171514_(66, 27).m_171481_(-2.0f, -0.2f, -0.2f, 0.6f, 0.4f, 0.4f),
                PartPose.m_171423_(-8.0f, 0.0f, 0.0f, 0.0f, 0.0f, -0.3f));
        PartDefinition leg_l2 = root.m_171599_("leg_l2", CubeListBuilder.m_171558_()
                .m_171514_(80, 29).m_171481_(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f)
                .m_171514_(88, 30).m_171481_(0.8f, -0.6f, -0.6f, 5.2f, 1.1f, 1.1f)
                .m_171514_(66, 30).m_171481_(1.6f, -0.8f, -0.7f, 3.4f, 0.6f, 1.4f)
                .m_171514_(6, 31).m_171481_(1.6f, 0.5f, -0.2f, 3.6f, 0.4f, 0.5f)
                .m_171514_(44, 30).m_171481_(5.2f, -0.8f, -0.8f, 1.5f, 1.5f, 1.5f),
                PartPose.m_171423_(4.4f, 16.0f, -2.8f, 0.0f, 0.3f, -0.3f));
        PartDefinition knee_l2 = leg_l2.m_171599_("knee_l2", CubeListBuilder.m_171558_()
                .m_171514_(16, 32).m_171481_(0.6f, -0.5f, -0.5f, 7.4f, 0.9f, 0.9f)
                .m_171514_(34, 31).m_171481_(0.8f, -0.7f, -0.6f, 3.0f, 1.3f, 1.2f)
                .m_171514_(52, 31).m_171481_(4.6f, -0.6f, -0.6f, 0.6f, 1.1f, 1.1f),
                PartPose.m_171423_(6.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.6f));
        knee_l2.m_171599_("foot_l2", CubeListBuilder.m_171558_()
                .m_171514_(58, 31).m_171481_(-0.0f, -0.3f, -0.3f, 1.4f, 0.7f, 0.7f)
                .m_171514_(12, 29).m_171481_(1.4f, -0.2f, -0.2f, 0.6f, 0.4f, 0.4f),
                PartPose.m_171423_(8.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.3f));
        // The front right leg, yawed -0.8 to splay forward. Index 3 is the one setup lifts when
        // biting.
        PartDefinition leg_r3 = root.m_171599_("leg_r3", CubeListBuilder.m_171558_()
                .m_171514_(104, 31).m_171481_(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f)
                .m_171514_(112, 32).m_171481_(-6.0f, -0.6f, -0.6f, 5.2f, 1.1f, 1.1f)
                .m_171514_(0, 33).m_171481_(-5.0f, -0.8f, -0.7f, 3.4f, 0.6f, 1.4f)
                .m_171514_(58, 33).m_171481_(-5.2f, 0.5f, -0.2f, 3.6f, 0.4f, 0.5f)
                .m_171514_(68, 33).m_171481_(-6.7f, -0.8f, -0.8f, 1.5f, 1.5f, 1.5f),
                PartPose.m_171423_(-4.4f, 16.0f, -4.2f, 0.0f, -0.8f, 0.3f));
        PartDefinition knee_r3 = leg_r3.m_171599_("knee_r3", CubeListBuilder.m_171558_()
                .m_171514_(12, 34).m_171481_(-8.0f, -0.5f, -0.5f, 7.4f, 0.9f, 0.9f)
                .m_171514_(76, 33).m_171481_(-3.8f, -0.7f, -0.6f, 3.0f, 1.3f, 1.2f)
                .m_171514_(44, 34).m_171481_(-5.2f, -0.6f, -0.6f, 0.6f, 1.1f, 1.1f),
                PartPose.m_171423_(-6.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.6f));
        knee_r3.m_171599_("foot_r3", CubeListBuilder.m_171558_()
                .m_171514_(86, 34).m_171481_(-1.4f, -0.3f, -0.3f, 1.4f, 0.7f, 0.7f)
                .m_171514_(30, 34).m_171481_(-2.0f, -0.2f, -0.2f, 0.6f, 0.4f, 0.4f),
                PartPose.m_171423_(-8.0f, 0.0f, 0.0f, 0.0f, 0.0f, -0.3f));
        PartDefinition leg_l3 = root.m_171599_("leg_l3", CubeListBuilder.m_171558_()
                .m_171514_(92, 34).m_171481_(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f)
                .m_171514_(50, 35).m_171481_(0.8f, -0.6f, -0.6f, 5.2f, 1.1f, 1.1f)
                .m_171514_(100, 35).m_171481_(1.6f, -0.8f, -0.7f, 3.4f, 0.6f, 1.4f)
                .m_171514_(34, 35).m_171481_(1.6f, 0.5f, -0.2f, 3.6f, 0.4f, 0.5f)
                .m_171514_(0, 36).m_171481_(5.2f, -0.8f, -0.8f, 1.5f, 1.5f, 1.5f),
                PartPose.m_171423_(4.4f, 16.0f, -4.2f, 0.0f, 0.8f, -0.3f));
        PartDefinition knee_l3 = leg_l3.m_171599_("knee_l3", CubeListBuilder.m_171558_()
                .m_171514_(8, 36).m_171481_(0.6f, -0.5f, -0.5f, 7.4f, 0.9f, 0.9f)
                .m_171514_(112, 36).m_171481_(0.8f, -0.7f, -0.6f, 3.0f, 1.3f, 1.2f)
                .m_171514_(26, 36).m_171481_(4.6f, -0.6f, -0.6f, 0.6f, 1.1f, 1.1f),
                PartPose.m_171423_(6.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.6f));
        knee_l3.m_171599_("foot_l3", CubeListBuilder.m_171558_()
                .m_171514_(86, 36).m_171481_(-0.0f, -0.3f, -0.3f, 1.4f, 0.7f, 0.7f)
                .m_171514_(122, 36).m_171481_(1.4f, -0.2f, -0.2f, 0.6f, 0.4f, 0.4f),
                PartPose.m_171423_(8.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.3f));
        // The scout kit stands on the abdomen top, y -3.2, with a mast reaching to -4.0.
        // scout_radar is pivoted at -4.2 so it spins about the mast tip.
        PartDefinition kit_scout = abdomen.m_171599_("kit_scout", CubeListBuilder.m_171558_()
                .m_171514_(32, 37).m_171481_(-0.3f, -4.0f, -0.3f, 0.7f, 4.0f, 0.7f)
                .m_171514_(36, 37).m_171481_(-0.8f, -0.6f, -0.8f, 1.6f, 0.6f, 1.6f)
                .m_171514_(66, 37).m_171481_(-2.2f, -3.5f, 3.6f, 0.3f, 4.0f, 0.3f)
                .m_171514_(70, 37).m_171481_(1.9f, -3.5f, 3.6f, 0.3f, 4.0f, 0.3f)
                .m_171514_(74, 37).m_171481_(-2.3f, -3.9f, 3.5f, 0.5f, 0.5f, 0.5f)
                .m_171514_(78, 37).m_171481_(1.8f, -3.9f, 3.5f, 0.5f, 0.5f, 0.5f),
                PartPose.m_171419_(0.0f, -3.2f, 3.0f));
        // The radar dish, a 4.8×3.6 plate, is a separate child so setup can spin and tilt it
        // without moving the mast.
        kit_scout.m_171599_("scout_radar", CubeListBuilder.m_171558_()
                .m_171514_(8, 38).m_171481_(-0.6f, -0.6f, -0.6f, 1.2f, 1.2f, 1.2f)
                .m_171514_(82, 38).m_171481_(-2.4f, -1.8f, -0.9f, 4.8f, 3.6f, 0.4f)
                .m_171514_(16, 38).m_171481_(-0.1f, -0.1f, -2.2f, 0.3f, 0.3f, 1.3f)
                .m_171514_(22, 38).m_171481_(-0.3f, -0.3f, -2.6f, 0.6f, 0.6f, 0.4f),
                PartPose.m_171419_(0.0f, -4.2f, 0.0f));
        head.m_171599_("kit_scout_head", CubeListBuilder.m_171558_()
                .m_171514_(94, 38).m_171481_(-0.9f, -1.4f, -1.6f, 1.8f, 1.4f, 2.4f)
                .m_171514_(44, 38).m_171481_(-0.7f, -1.2f, -1.9f, 1.4f, 1.0f, 0.3f),
                PartPose.m_171419_(0.0f, -2.2f, -1.5f));
        // Razor arms are pivoted on the body at the front corners, x ±2.6 and z -5. The left arm
        // mirrors the right arm's yaw.
        PartDefinition razor_arm_r = body.m_171599_("razor_arm_r", CubeListBuilder.m_171558_()
                .m_171514_(104, 38).m_171481_(-0.5f, -0.5f, -2.8f, 1.0f, 1.0f, 3.0f)
                .m_171514_(122, 38).m_171481_(-0.7f, -0.7f, -3.4f, 1.3f, 1.3f, 0.9f),
                PartPose.m_171423_(-2.6f, 0.6f, -5.0f, 0.2f, 0.3f, 0.0f));
        // Each blade is pivoted 3 in front of its arm, at the arm cube's far end, and pitched
        // -0.3. Setup adds to that pitch so the blade can swing on its own.
        razor_arm_r.m_171599_("razor_blade_r", CubeListBuilder.m_171558_()
                .m_171514_(50, 39).m_171481_(-0.4f, -5.4f, -0.5f, 0.8f, 5.6f, 0.8f)
                .m_171514_(54, 39).m_171481_(-0.2f, -6.2f, -2.0f, 0.5f, 6.0f, 1.6f)
                .m_171514_(60, 39).m_171481_(-0.2f, -6.8f, -1.2f, 0.5f, 0.8f, 1.0f),
                PartPose.m_171423_(0.0f, 0.0f, -3.0f, -0.3f, 0.0f, 0.0f));
        PartDefinition razor_arm_l = body.m_171599_("razor_arm_l", CubeListBuilder.m_171558_()
                .m_171514_(74, 39).m_171481_(-0.5f, -0.5f, -2.8f, 1.0f, 1.0f, 3.0f)
                .m_171514_(0, 40).m_171481_(-0.7f, -0.7f, -3.4f, 1.3f, 1.3f, 0.9f),
                PartPose.m_171423_(2.6f, 0.6f, -5.0f, 0.2f, -0.3f, 0.0f));
        razor_arm_l.m_171599_("razor_blade_l", CubeListBuilder.m_171558_()
                .m_171514_(22, 40).m_171481_(-0.4f, -5.4f, -0.5f, 0.8f, 5.6f, 0.8f)
                .m_171514_(26, 40).m_171481_(-0.2f, -6.2f, -2.0f, 0.5f, 6.0f, 1.6f)
                .m_171514_(36, 40).m_171481_(-0.2f, -6.8f, -1.2f, 0.5f, 0.8f, 1.0f),
                PartPose.m_171423_(0.0f, 0.0f, -3.0f, -0.3f, 0.0f, 0.0f));
        abdomen.m_171599_("kit_razor", CubeListBuilder.m_171558_()
                .m_171514_(40, 40).m_171481_(-0.4f, -1.8f, 1.2f, 0.8f, 1.8f, 0.8f)
                .m_171514_(44, 40).m_171481_(-0.4f, -1.5f, 2.6f, 0.8f, 1.5f, 0.8f)
                .m_171514_(112, 40).m_171481_(-0.4f, -1.2f, 4.0f, 0.8f, 1.2f, 0.8f)
                .m_171514_(116, 40).m_171481_(-0.4f, -0.9f, 5.4f, 0.8f, 0.9f, 0.8f),
                PartPose.m_171419_(0.0f, -3.2f, 0.0f));
        // A zero pose on the body means these cubes use body coordinates directly.
        body.m_171599_("kit_razor_t", CubeListBuilder.m_171558_()
                .m_171514_(6, 42).m_171481_(-2.0f, -2.7f, -3.9f, 4.0f, 0.4f, 0.6f)
                .m_171514_(16, 41).m_171481_(-3.8f, -3.6f, -2.6f, 0.6f, 1.4f, 0.6f)
                .m_171514_(60, 41).m_171481_(3.2f, -3.6f, -2.6f, 0.6f, 1.4f, 0.6f),
                PartPose.m_171419_(0.0f, 0.0f, 0.0f));
        abdomen.m_171599_("kit_web", CubeListBuilder.m_171558_()
                .m_171514_(32, 43).m_171481_(-2.4f, -2.8f, -2.0f, 4.8f, 2.8f, 4.0f)
                .m_171514_(64, 42).m_171481_(-2.9f, -3.2f, -1.6f, 0.5f, 3.4f, 3.2f)
                .m_171514_(116, 42).m_171481_(2.4f, -3.2f, -1.6f, 0.5f, 3.4f, 3.2f)
                .m_171514_(74, 43).m_171481_(-2.9f, -0.4f, -2.3f, 5.8f, 0.4f, 0.4f)
                .m_171514_(88, 43).m_171481_(-2.9f, -0.4f, 1.9f, 5.8f, 0.4f, 0.4f),
                PartPose.m_171419_(0.0f, -3.2f, 3.5f));
        // Placed at z 7.8, flush with the abdomen's rear plate.
        abdomen.m_171599_("kit_web_rear", CubeListBuilder.m_171558_()
                .m_171514_(104, 42).m_171481_(-1.6f, -0.5f, 0.0f, 0.9f, 0.9f, 1.2f)
                .m_171514_(0, 43).m_171481_(-1.5f, -0.3f, 1.2f, 0.6f, 0.6f, 0.2f)
                .m_171514_(110, 43).m_171481_(0.7f, -0.5f, 0.0f, 0.9f, 0.9f, 1.2f)
                .m_171514_(4, 44).m_171481_(0.8f, -0.3f, 1.2f, 0.6f, 0.6f, 0.2f)
                .m_171514_(8, 44).m_171481_(-0.5f, 0.4f, 0.0f, 0.9f, 0.9f, 1.4f)
                .m_171514_(14, 44).m_171481_(-0.3f, 0.6f, 1.4f, 0.6f, 0.6f, 0.2f),
                PartPose.m_171419_(0.0f, 0.0f, 7.8f));
        // The web cannon is a head child, so it follows head yaw and pitch before setup adds its
        // own recoil.
        head.m_171599_("web_cannon", CubeListBuilder.m_171558_()
                .m_171514_(74, 45).m_171481_(-0.6f, -0.6f, -2.6f, 1.2f, 1.2f, 2.6f)
                .m_171514_(84, 45).m_171481_(-0.8f, -0.8f, -3.1f, 1.6f, 1.6f, 0.5f),
                PartPose.m_171419_(0.0f, 1.9f, -2.0f));
        abdomen.m_171599_("kit_copper", CubeListBuilder.m_171558_()
                .m_171514_(90, 45).m_171481_(-1.8f, -0.8f, -1.8f, 3.6f, 0.8f, 3.6f)
                .m_171514_(0, 47).m_171481_(-1.5f, -1.6f, -1.5f, 3.0f, 0.6f, 3.0f)
                .m_171514_(12, 47).m_171481_(-1.2f, -2.5f, -1.2f, 2.5f, 0.6f, 2.5f)
                .m_171514_(106, 46).m_171481_(-1.0f, -3.4f, -1.0f, 2.0f, 0.6f, 2.0f)
                .m_171514_(60, 44).m_171481_(-0.5f, -4.4f, -0.5f, 1.0f, 3.6f, 1.0f)
                .m_171514_(50, 47).m_171481_(-1.0f, -4.9f, -1.0f, 2.0f, 0.5f, 2.0f)
                .m_171514_(24, 48).m_171481_(-3.5f, -2.2f, -1.0f, 1.0f, 2.2f, 1.0f)
                .m_171514_(28, 48).m_171481_(2.5f, -2.2f, -1.0f, 1.0f, 2.2f, 1.0f),
                PartPose.m_171419_(0.0f, -3.2f, 3.5f));
        // The stinger is a chain of three pitched segments (0.7, 0.7, 0.6 radians, about 2.0 in
        // total), so it curls up over the abdomen. A pitch added to each link in setup compounds
        // along the chain.
        PartDefinition copper_stinger = abdomen.m_171599_("copper_stinger", CubeListBuilder.m_171558_()
                .m_171514_(106, 49).m_171481_(-0.6f, -0.6f, 0.0f, 1.2f, 1.2f, 2.2f),
                PartPose.m_171423_(0.0f, -0.8f, 7.6f, 0.7f, 0.0f, 0.0f));
        PartDefinition copper_stinger2 = copper_stinger.m_171599_("copper_stinger2", CubeListBuilder.m_171558_()
                .m_171514_(84, 48).m_171481_(-0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 2.0f)
                .m_171514_(58, 49).m_171481_(-0.3f, -0.9f, 0.4f, 0.7f, 0.4f, 1.2f),
                PartPose.m_171423_(0.0f, 0.0f, 2.0f, 0.7f, 0.0f, 0.0f));
        copper_stinger2.m_171599_("copper_needle", CubeListBuilder.m_171558_()
                .m_171514_(18, 44).m_171481_(-0.4f, -0.4f, 0.0f, 0.8f, 0.8f, 0.6f)
                .m_171514_(32, 50).m_171481_(-0.1f, -0.1f, 0.6f, 0.3f, 0.3f, 2.0f),
                PartPose.m_171423_(0.0f, 0.0f, 2.0f, 0.6f, 0.0f, 0.0f));
        head.m_171599_("kit_copper_head", CubeListBuilder.m_171558_()
                .m_171514_(38, 50).m_171481_(-1.7f, 1.6f, -3.4f, 0.4f, 1.8f, 0.4f)
                .m_171514_(42, 50).m_171481_(1.3f, 1.6f, -3.4f, 0.4f, 1.8f, 0.4f)
                .m_171514_(0, 45).m_171481_(-1.8f, 3.3f, -3.5f, 0.5f, 0.4f, 0.5f)
                .m_171514_(46, 50).m_171481_(1.2f, 3.3f, -3.5f, 0.5f, 0.4f, 0.5f),
                PartPose.m_171419_(0.0f, 0.0f, 0.0f));
        // The boom kit is built around a 5.6 box on the abdomen top, with a cap reaching up to y
        // -6.4.
        PartDefinition kit_boom = abdomen.m_171599_("kit_boom", CubeListBuilder.m_171558_()
                .m_171514_(0, 51).m_171481_(-2.8f, -5.0f, -2.8f, 5.6f, 5.0f, 5.6f)
                .m_171514_(64, 51).m_171481_(-3.2f, -4.2f, -2.2f, 6.4f, 3.4f, 4.4f)
                .m_171514_(24, 53).m_171481_(-2.2f, -4.2f, -3.2f, 4.4f, 3.4f, 6.4f)
                .m_171514_(90, 50).m_171481_(-1.8f, -5.6f, -1.8f, 3.6f, 0.6f, 3.6f)
                .m_171514_(50, 50).m_171481_(-0.5f, -6.4f, -0.5f, 1.0f, 0.8f, 1.0f)
                .m_171514_(116, 50).m_171481_(-1.4f, -3.4f, -3.4f, 2.8f, 1.4f, 0.2f),
                PartPose.m_171419_(0.0f, -3.2f, 3.5f));
        // The fuse pivot at -6.4 sits on top of the cap. The spark sits 1.6 above the fuse pivot,
        // just past the fuse's 1.4-tall cube.
        PartDefinition boom_fuse = kit_boom.m_171599_("boom_fuse", CubeListBuilder.m_171558_()
                .m_171514_(54, 50).m_171481_(-0.1f, -1.4f, -0.1f, 0.3f, 1.4f, 0.3f),
                PartPose.m_171419_(0.0f, -6.4f, 0.0f));
        boom_fuse.m_171599_("boom_spark", CubeListBuilder.m_171558_()
                .m_171514_(124, 50).m_171481_(-0.3f, -0.3f, -0.3f, 0.7f, 0.6f, 0.7f),
                PartPose.m_171419_(0.0f, -1.6f, 0.0f));
        // Two side tanks at x -3.4..-1.0 and 1.0..3.4, joined by a crossbar. setup shifts the
        // whole group sideways when armed is 2.
        abdomen.m_171599_("kit_duster", CubeListBuilder.m_171558_()
                .m_171514_(48, 53).m_171481_(-3.4f, -4.6f, -1.6f, 2.4f, 4.6f, 3.2f)
                .m_171514_(116, 53).m_171481_(-3.1f, -5.2f, -1.2f, 1.8f, 0.6f, 2.4f)
                .m_171514_(106, 54).m_171481_(-2.5f, -5.9f, -0.3f, 0.6f, 0.7f, 0.6f)
                .m_171514_(88, 55).m_171481_(1.0f, -4.6f, -1.6f, 2.4f, 4.6f, 3.2f)
                .m_171514_(102, 56).m_171481_(1.3f, -5.2f, -1.2f, 1.8f, 0.6f, 2.4f)
                .m_171514_(110, 54).m_171481_(1.9f, -5.9f, -0.3f, 0.6f, 0.7f, 0.6f)
                .m_171514_(112, 57).m_171481_(-1.0f, -2.4f, -0.3f, 2.0f, 0.6f, 0.6f)
                .m_171514_(118, 57).m_171481_(-0.8f, -3.6f, -1.9f, 1.6f, 1.6f, 0.3f),
                PartPose.m_171419_(0.0f, -3.2f, 3.5f));
        // The hose runs along the body's right-top edge from z -5.1 to 2.2. It sits on the body
        // with a zero pose, so it does not follow the head.
        body.m_171599_("kit_duster_hose", CubeListBuilder.m_171558_()
                .m_171514_(62, 60).m_171481_(2.0f, -2.9f, -4.4f, 0.7f, 0.7f, 6.6f)
                .m_171514_(124, 57).m_171481_(2.0f, -2.9f, -5.1f, 0.7f, 3.6f, 0.7f),
                PartPose.m_171419_(0.0f, 0.0f, 0.0f));
        // The nozzle is on the head, so it turns with the head. setup adds its own sweep and nod.
        head.m_171599_("duster_nozzle", CubeListBuilder.m_171558_()
                .m_171514_(78, 60).m_171481_(-0.8f, -0.6f, -2.0f, 1.6f, 1.2f, 2.0f)
                .m_171514_(102, 60).m_171481_(-1.1f, -0.9f, -2.6f, 2.2f, 1.8f, 0.6f)
                .m_171514_(112, 59).m_171481_(0.8f, -0.3f, -1.2f, 1.6f, 0.6f, 0.6f),
                PartPose.m_171419_(0.0f, 1.8f, -2.2f));
        // Texture space is 128×128. Every texture offset above must leave room for its cube's
        // unwrapped faces inside that area.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Returns the root passed to the constructor, the top of the part tree.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Runs once per rendered frame. Angles are radians, and ageInTicks includes the fraction of
     * the current tick. Steps that add to a part must come after the reset on the next line.
     */
    @Override
    public void m_6973_(SpiderBotEntity bot, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Puts each part under the root back to its baseline pose. Without this, every += and -=
        // below would pile up frame after frame.
        root.m_171331_().forEach(p -> p.m_233569_());

        // Each kit's flag is true only when the variant equals its own constant, so exactly one
        // kit group is turned on for any of the six named variants.
        SpiderBotEntity.Variant v = bot.variant();
        kit_scout.f_104207_ = v == SpiderBotEntity.Variant.SCOUT;
        kit_scout_head.f_104207_ = v == SpiderBotEntity.Variant.SCOUT;
        razor_arm_r.f_104207_ = v == SpiderBotEntity.Variant.RAZOR;
        razor_arm_l.f_104207_ = v == SpiderBotEntity.Variant.RAZOR;
        kit_razor.f_104207_ = v == SpiderBotEntity.Variant.RAZOR;
        kit_razor_t.f_104207_ = v == SpiderBotEntity.Variant.RAZOR;
        kit_web.f_104207_ = v == SpiderBotEntity.Variant.WEB;
        kit_web_rear.f_104207_ = v == SpiderBotEntity.Variant.WEB;
        web_cannon.f_104207_ = v == SpiderBotEntity.Variant.WEB;
        kit_copper.f_104207_ = v == SpiderBotEntity.Variant.COPPER;
        copper_stinger.f_104207_ = v == SpiderBotEntity.Variant.COPPER;
        kit_copper_head.f_104207_ = v == SpiderBotEntity.Variant.COPPER;
        kit_boom.f_104207_ = v == SpiderBotEntity.Variant.BOOM;
        kit_duster.f_104207_ = v == SpiderBotEntity.Variant.DUSTER;
        kit_duster_hose.f_104207_ = v == SpiderBotEntity.Variant.DUSTER;
        duster_nozzle.f_104207_ = v == SpiderBotEntity.Variant.DUSTER;

        // The fraction of a tick elapsed since the entity's tick counter. Each O/new pair is
        // blended by it: with biteO 0, bite 1 and partial 0.25, bite becomes 0.25. This keeps
        // motion smooth between ticks.
        float partial = ageInTicks - bot.f_19797_;
        float bite = Mth.m_14179_(partial, bot.biteO, bot.bite);
        float spit = Mth.m_14179_(partial, bot.spitO, bot.spit);
        float ping = Mth.m_14179_(partial, bot.pingO, bot.ping);
        // A half sine over bite: 0 at bite 0, 1 at bite 0.5, back to 0 at 1. A bite therefore
        // rises and falls instead of snapping.
        float bitePulse = Mth.m_14031_(bite * (float) Math.PI);

        // Read as 0, 1 or 2 below: greater than 0 enables jitter and shake, 2 gives the stronger
        // amplitudes, and 1 picks the boom's fast spark and swell.
        int armed = bot.armed();

        // (ageInTicks - 2) / 12, held to 0..1. It is 0 up to tick 2 and reaches 1 at tick 14, so a
        // new bot unfolds over about 12 ticks.
        float startup = Mth.m_14036_((ageInTicks - 2f) / 12f, 0f, 1f);
        // ease overshoots, peaking near 1.1 around startup 0.58. folded therefore dips to about
        // -0.1 before settling at 0, briefly over-extending the legs.
        float unfold = ease(startup);
        float folded = 1f - unfold;
        float breathe = Mth.m_14031_(ageInTicks * 0.12f);

        // Three offsets are summed here. Idle breathing contributes ±0.12. The walk bounce is
        // |sin| of the stride, up to 0.6 at full limbSwingAmount. The fold term is 4 at spawn and
        // fades to 0.
        body.f_104201_ += breathe * 0.12f + Math.abs(Mth.m_14031_(limbSwing * 0.6662f)) * limbSwingAmount * 0.6f + folded * 4f;
        // A bite tips the body by up to 0.15, and a spit peak tips it back by 0.3. This is
        // assigned, not added, because the body pose has no base rotation.
        body.f_104203_ = bitePulse * 0.15f - Mth.m_14031_(spit * (float) Math.PI) * 0.3f;
        // Converts degrees to radians and damps by 0.35. A 90° look becomes about 0.55 radians.
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180f) * 0.35f;
        head.f_104203_ = headPitch * ((float) Math.PI / 180f) * 0.3f + bitePulse * 0.35f;
        // A full bite pulls the head 1.5 units forward along -z, toward the front.
        head.f_104202_ -= bitePulse * 1.5f;
        abdomen.f_104203_ = breathe * 0.04f - Mth.m_14031_(spit * (float) Math.PI) * 0.25f;
        // A slow idle yaw of ±0.06, plus a stride-linked yaw of up to 0.1 times limbSwingAmount.
        abdomen.f_104204_ = Mth.m_14031_(ageInTicks * 0.05f) * 0.06f - Mth.m_14089_(limbSwing * 0.6662f) * limbSwingAmount * 0.1f;

        // Baseline opening is 0.08. The idle twitch adds something only when the sine goes above
        // 0.85, giving at most 0.15 × 1.5 = 0.225. A full bite adds 0.7, for a maximum near 1.0.
        float mand = 0.08f + Math.max(0f, Mth.m_14031_(ageInTicks * 0.21f) - 0.85f) * 1.5f + bitePulse * 0.7f;
        mandR.f_104205_ = -mand;
        mandL.f_104205_ = mand;
        // Both mandibles pitch by the same amount, so the bite closes them downward together while
        // the roll above spreads them apart.
        mandR.f_104203_ = mandL.f_104203_ = -bitePulse * 0.4f;

        for (int i = 0; i < 4; i++) {
            // Yaw swing runs at twice the stride frequency with amplitude 0.4, scaled by
            // limbSwingAmount, so legs stay still when the bot is not moving.
            float swing = -(Mth.m_14089_(limbSwing * 0.6662f * 2f + PHASE[i]) * 0.4f) * limbSwingAmount;
            // Lift runs at the base stride frequency with half the phase offsets (0, π/2, π/4,
            // 3π/4). Taking the absolute value keeps the lift always upward, at most 0.45 ×
            // limbSwingAmount.
            float lift = Math.abs(Mth.m_14031_(limbSwing * 0.6662f + PHASE[i] * 0.5f) * 0.45f) * limbSwingAmount;
            // Only the front pair (index 3) rears during a bite, raising up to 0.7.
            float rear = i == 3 ? bitePulse * 0.7f : 0f;
            // At spawn, folded is 1, so each leg is rolled an extra 1.25 toward the body and each
            // knee bent 0.9 more. Both terms fade as the bot unfolds.
            float fold = folded * 1.25f;
            // The i × 1.3 offset de-syncs the small idle wobble between pairs.
            float idle = Mth.m_14031_(ageInTicks * 0.09f + i * 1.3f) * 0.03f;
            // The left leg gets the opposite sign because its geometry is mirrored. The same swing
            // value therefore moves both legs the same way in world space.
            legR[i].f_104204_ += swing;
            legL[i].f_104204_ -= swing;
            legR[i].f_104205_ += lift + rear + fold + idle;
            legL[i].f_104205_ -= lift + rear + fold + idle;
            // Knees bend against the leg's roll (0.9 of the lift, 0.6 of the rear) so the feet
            // stay nearer the ground while the upper leg rises.
            kneeR[i].f_104205_ -= lift * 0.9f + rear * 0.6f + folded * 0.9f;
            kneeL[i].f_104205_ += lift * 0.9f + rear * 0.6f + folded * 0.9f;
            footR[i].f_104205_ -= lift * 0.4f;
            footL[i].f_104205_ += lift * 0.4f;
            // The tremble is faster than the gait (2.5 per tick) with a per-leg offset of i. It is
            // 0.1 when armed is 2 and 0.06 otherwise.
            if (armed > 0) {
                float jitter = Mth.m_14031_(ageInTicks * 2.5f + i) * (armed == 2 ? 0.1f : 0.06f);
                legR[i].f_104205_ += jitter;
                legL[i].f_104205_ -= jitter;
            }
        }

        // Shakes the body in x and z at unequal rates (3.1 and 2.7), tracing a wobbling loop. The
        // amplitude is 0.5 when armed is 2 and 0.22 when armed is 1.
        if (armed > 0) {
            float k = armed == 2 ? 0.5f : 0.22f;
            body.f_104200_ += Mth.m_14031_(ageInTicks * 3.1f) * k;
            body.f_104202_ += Mth.m_14089_(ageInTicks * 2.7f) * k;
        }

        // Per-variant animation for parts that only that variant shows. Hidden parts of other
        // variants are left at their reset pose.
        switch (v) {
            case SCOUT -> {
                // A constant spin of 0.12 per tick. A ping from 0 to 1 adds 4π on top of that, two
                // extra full turns.
                scoutRadar.f_104204_ = ageInTicks * 0.12f + ping * ((float) Math.PI * 2f) * 2f;
                // The dish rises by up to 1.5 at mid-ping and drops back down by its end.
                scoutRadar.f_104201_ -= Mth.m_14031_(ping * (float) Math.PI) * 1.5f;
                scoutRadar.f_104203_ = 0.15f + Mth.m_14031_(ageInTicks * 0.05f) * 0.1f;
                kit_scout_head.f_104203_ = Mth.m_14031_(ageInTicks * 0.07f) * 0.08f;
            }
            case RAZOR -> {
                // ±0.08 idle sway, applied with opposite signs to the two arms. A bite drops both
                // arms by 0.9 while flicking the blades up 1.2, so the blades end up pointing
                // forward.
                float ready = Mth.m_14031_(ageInTicks * 0.1f) * 0.08f;
                razor_arm_r.f_104203_ += ready - bitePulse * 0.9f;
                razor_arm_l.f_104203_ += -ready - bitePulse * 0.9f;
                razorBladeR.f_104203_ += bitePulse * 1.2f;
                razorBladeL.f_104203_ += bitePulse * 1.2f;
                // The arms swing in opposite directions with the stride, up to 0.2 ×
                // limbSwingAmount.
                razor_arm_r.f_104204_ += Mth.m_14089_(limbSwing * 0.6662f) * limbSwingAmount * 0.2f;
                razor_arm_l.f_104204_ -= Mth.m_14089_(limbSwing * 0.6662f) * limbSwingAmount * 0.2f;
            }
            case WEB -> {
                // The cannon kicks back along +z by up to 1.2 at mid-spit. Its pitch is set from
                // the raw spit value, so it stays raised until spit falls back.
                web_cannon.f_104202_ += Mth.m_14031_(spit * (float) Math.PI) * 1.2f;
                web_cannon.f_104203_ = -spit * 0.3f;
                kit_web.f_104203_ = spit * 0.2f;
            }
            case COPPER -> {
                // The base link yaws ±0.12 and nods ±0.06. The bite adds 0.35, 0.4 and 0.6 along
                // the three links, which compounds into a strike of about 1.35 radians at the
                // needle.
                float sway = Mth.m_14031_(ageInTicks * 0.09f) * 0.12f;
                copper_stinger.f_104204_ = sway;
                copper_stinger.f_104203_ += Mth.m_14031_(ageInTicks * 0.13f) * 0.06f + bitePulse * 0.35f;
                copperStinger2.f_104203_ += bitePulse * 0.4f;
                copperNeedle.f_104203_ += bitePulse * 0.6f;
            }
            case BOOM -> {
                // When armed is 1, the on/off value flips every 2/3 tick, a rapid blink. Otherwise
                // it is off for one step in four, each step about 3.3 ticks. For example, ticks
                // 0–3.3 are off and 3.3–13.3 are on.
                boomSpark.f_104207_ = armed == 1 ? (int) (ageInTicks * 1.5f) % 2 == 0 : (int) (ageInTicks * 0.3f) % 4 != 0;
                // The fuse rolls ±0.1 on a slow sine.
                boomFuse.f_104205_ = Mth.m_14031_(ageInTicks * 0.4f) * 0.1f;
                // When armed is 1, the factor pulses between 1 and 1.12. Otherwise it is 1. The
                // same value is written into all three of kit_boom's fields.
                float swell = armed == 1 ? 1f + Math.abs(Mth.m_14031_(ageInTicks * 0.9f)) * 0.12f : 1f;
                this.kit_boom.f_233555_ = this.kit_boom.f_233554_ = this.kit_boom.f_233553_ = swell;
            }
            case DUSTER -> {
                // Only when armed is 2 do the tanks shake sideways by ±0.25 and the nozzle sweep
                // ±0.5 in yaw. The nod on the next line runs at every armed level.
                if (armed == 2) {
                    kit_duster.f_104200_ += Mth.m_14031_(ageInTicks * 4f) * 0.25f;
                    duster_nozzle.f_104204_ = Mth.m_14031_(ageInTicks * 0.8f) * 0.5f;
                }
                duster_nozzle.f_104203_ = Mth.m_14031_(ageInTicks * 0.08f) * 0.1f;
            }
        }
    }

    /**
     * An overshooting ease curve over t in 0..1. With u = t - 1, ease(0) = 1 - 2.7 + 1.7 = 0 and
     * ease(1) = 1. Midway, ease(0.5) = 1 - 0.3375 + 0.425 ≈ 1.09, which is above 1.
     */
    private static float ease(float t) {
        float c = 1.7f;
        float u = t - 1f;
        return 1f + (c + 1f) * u * u * u + c * u * u;
    }
}
