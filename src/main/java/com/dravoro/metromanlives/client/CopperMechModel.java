/*
 * Builds and animates a copper mech model. A static layer definition lists every box, pivot and
 * texture offset of a part tree, and the constructor looks up the named parts that the per-frame
 * pose code drives. Each frame the pose method first resets every part and lays down a walk or run
 * gait from the entity's interpolated values. It then applies, in a fixed order, punch, special
 * moves, weapons, battle damage, folding, garage service and repair, and each later step blends
 * from or overrides the pose the earlier ones left. Most of these steps use a smoothstep helper
 * over slices of a 0 to 1 progress value. The canopy is not a box part: rendering hides the empty
 * dome marker and a separate call draws a latitude and longitude mesh at its transform, with a
 * first-person mode that drops the body and pins the canopy to rest offsets.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.mech.BattleDamage;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.MechMoves;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.station.GarageAnim;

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

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Part tree: the root holds the hips, and the hips hold the body and both legs. The body holds the
 * neck (collar and dome marker), both arms and the pod arm. Each arm holds its pauldron and
 * forearm, and each forearm holds a hand plus one housing and tip per weapon type. Children
 * inherit their parent's transform, so an offset on the hips moves everything above it.
 */
public class CopperMechModel extends HierarchicalModel<CopperMechEntity> {

    /**
     * Layer key for this model's mesh. The part tree given to the constructor must be built from
     * createBodyLayer, because every child name looked up there is defined only in that method.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("metromanlives", "copper_mech"), "main");

    private final ModelPart root;
    /**
     * Fields without the private modifier can be reached from other classes in this package. The
     * dome has no boxes; its transform only places the separately drawn canopy.
     */
    final ModelPart hips;
    final ModelPart body;
    final ModelPart neck;
    final ModelPart collar;
    final ModelPart dome;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightPauldron;
    private final ModelPart leftPauldron;
    private final ModelPart rightForearm;
    private final ModelPart leftForearm;
    private final ModelPart rightHand;
    private final ModelPart leftHand;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart rightShin;
    private final ModelPart leftShin;
    private final ModelPart rightFoot;
    private final ModelPart leftFoot;

    // Weapon parts, one per type (index 0 = empty), one housing (+tip) per forearm.
    private static final String[] ARM_PARTS = {
            null, "duster", "lazer", "cannon", "grapple", "tesla", "drill", "shield"
    };
    /**
     * arms[side][type] holds each weapon housing, with side 0 the right forearm and 1 the left.
     * Column 0 stays null because ARM_PARTS[0] is null and the lookup loop starts at 1, so every
     * loop over these arrays must also start at 1.
     */
    private final ModelPart[][] arms = new ModelPart[2][ARM_PARTS.length];
    /**
     * Same layout as arms: each cell is the tip child of the housing in the matching cell, and it
     * is the tip that recoils, spins or tilts.
     */
    private final ModelPart[][] armTips = new ModelPart[2][ARM_PARTS.length];
    /**
     * Spine arm that carries the utility pods. The pods are its children, so hiding it hides
     * whichever pod is selected.
     */
    private final ModelPart podArm;
    /**
     * Slot 0 is never filled, so pod type 0 means no pod; types 1, 2 and 3 map to pod, pod_mortar
     * and pod_smoke.
     */
    private final ModelPart[] pods = new ModelPart[4];   // index = type

    public static final float FOLD_SX = 0.661F;
    public static final float FOLD_SY = 0.911F;
    public static final float FOLD_SZ = 0.793F;

    public CopperMechModel(ModelPart root) {
        this.root = root;
        // Each lookup names a child defined under the same parent in createBodyLayer. Renaming a
        // part there without renaming it here makes the lookup fail during construction.
        this.hips = root.m_171324_("hips");
        this.body = hips.m_171324_("body");
        this.neck = body.m_171324_("neck");
        this.collar = neck.m_171324_("collar");
        this.dome = neck.m_171324_("dome");
        this.rightArm = body.m_171324_("right_arm");
        this.leftArm = body.m_171324_("left_arm");
        this.rightPauldron = rightArm.m_171324_("right_pauldron");
        this.leftPauldron = leftArm.m_171324_("left_pauldron");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.rightLeg = hips.m_171324_("right_leg");
        this.leftLeg = hips.m_171324_("left_leg");
        this.rightShin = rightLeg.m_171324_("right_shin");
        this.leftShin = leftLeg.m_171324_("left_shin");
        this.rightFoot = rightShin.m_171324_("right_foot");
        this.leftFoot = leftShin.m_171324_("left_foot");

        // Names are built from ARM_PARTS with an rw_ or lw_ prefix and a _tip suffix; for example
        // t = 3 gives rw_cannon and rw_cannon_tip on the right forearm. The layer must therefore
        // define seven housings and seven tips per side for this loop to finish.
        for (int t = 1; t < ARM_PARTS.length; t++) {
            arms[0][t] = rightForearm.m_171324_("rw_" + ARM_PARTS[t]);
            armTips[0][t] = arms[0][t].m_171324_("rw_" + ARM_PARTS[t] + "_tip");
            arms[1][t] = leftForearm.m_171324_("lw_" + ARM_PARTS[t]);
            armTips[1][t] = arms[1][t].m_171324_("lw_" + ARM_PARTS[t] + "_tip");
        }
        // Pods are filled by fixed index rather than from a name table, so a new pod type needs a
        // larger pods array and its own line here.
        this.podArm = body.m_171324_("pod_arm");
        pods[1] = podArm.m_171324_("pod");
        pods[2] = podArm.m_171324_("pod_mortar");
        pods[3] = podArm.m_171324_("pod_smoke");
    }

    /**
     * Describes the whole mesh against a 512 by 256 texture. Each box is preceded by its texture
     * offset, and sizes are in model units, sixteen to a block, with negative y pointing up. Most
     * rounded blocks are three overlapping boxes (one wide and short, one narrow and tall, one
     * deep) that together read as a chamfered block, for example the hips' 19 by 4.48 by 9.48 slab
     * crossed with a 16.48 by 7 by 9.48 core.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The mesh root gets no boxes; every visible piece hangs below it, so the whole tree moves
        // from one pivot.
        PartDefinition root = mesh.m_171576_();

        // The hips pivot sits 5 units above the root. Legs hang from it and the body stacks on it,
        // so a y offset on the hips raises or lowers the whole mech, which the gait bob, punch,
        // slam and fold all use.
        PartDefinition pHips = root.m_171599_("hips", CubeListBuilder.m_171558_()
                .m_171514_(0, 59).m_171481_(-9.5F, -1.74F, -4.74F, 19.0F, 4.48F, 9.48F)
                .m_171514_(439, 0).m_171481_(-8.24F, -3.0F, -4.74F, 16.48F, 7.0F, 9.48F)
                .m_171514_(0, 23).m_171481_(-8.24F, -1.74F, -6.0F, 16.48F, 4.48F, 12.0F)
                .m_171514_(289, 75).m_171481_(-10.0F, -3.75F, -5.75F, 20.0F, 0.5F, 11.5F)
                .m_171514_(108, 59).m_171481_(-9.25F, -4.5F, -5.75F, 18.5F, 2.0F, 11.5F) // upper plate
                .m_171514_(171, 59).m_171481_(-9.25F, -3.75F, -6.5F, 18.5F, 0.5F, 13.0F) // gasket collar
                .m_171514_(43, 166).m_171481_(-3.5F, 3.75F, -6.05F, 7.0F, 3.0F, 1.5F)    // hip skirt
                .m_171514_(91, 150).m_171481_(-2.75F, 3.0F, -6.05F, 5.5F, 4.5F, 1.5F)
                .m_171514_(488, 150).m_171481_(-2.75F, 3.75F, -6.8F, 5.5F, 3.0F, 3.0F)
                .m_171514_(294, 166).m_171481_(-2.5F, -4.2F, -7.2F, 5.0F, 2.5F, 1.0F)    // tail clasp
                .m_171514_(129, 90).m_171481_(-11.5F, -2.25F, -3.25F, 2.5F, 5.0F, 6.5F)
                .m_171514_(236, 59).m_171481_(-10.75F, -3.0F, -3.25F, 1.0F, 6.5F, 6.5F)
                .m_171514_(354, 75).m_171481_(-10.75F, -2.25F, -4.0F, 1.0F, 5.0F, 8.0F)
                .m_171514_(150, 90).m_171481_(9.0F, -2.25F, -3.25F, 2.5F, 5.0F, 6.5F)
                .m_171514_(253, 59).m_171481_(9.75F, -3.0F, -3.25F, 1.0F, 6.5F, 6.5F)
                .m_171514_(373, 75).m_171481_(9.75F, -2.25F, -4.0F, 1.0F, 5.0F, 8.0F)
                .m_171514_(0, 159).m_171481_(-7.5F, -2.4F, 6.4F, 15.0F, 4.3F, 0.6F)      // lumbar brace
                .m_171514_(108, 150).m_171481_(-6.9F, -3.0F, 6.4F, 13.8F, 5.5F, 0.6F)
                .m_171514_(139, 150).m_171481_(-6.9F, -2.4F, 5.8F, 13.8F, 4.3F, 1.8F),
                PartPose.m_171419_(0.0F, -5.0F, 0.0F));

        // The body pivot is 4 units above the hips. Its boxes run up to y -25 at the collar yoke,
        // around the neck pivot at -24, so the neck turns inside the yoke.
        PartDefinition pBody = pHips.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(59, 59).m_171481_(-7.5F, -5.56F, -4.06F, 15.0F, 5.12F, 8.12F)       // gut wedge
                .m_171514_(59, 23).m_171481_(-6.06F, -7.0F, -4.06F, 12.12F, 8.0F, 8.12F)
                .m_171514_(104, 23).m_171481_(-6.06F, -5.56F, -5.5F, 12.12F, 5.12F, 11.0F)
                .m_171514_(45, 173).m_171481_(-5.5F, -6.5F, -6.3F, 5.0F, 2.0F, 1.0F)            // belly vents
                .m_171514_(58, 173).m_171481_(-5.5F, -4.0F, -6.3F, 5.0F, 2.0F, 1.0F)
                .m_171514_(71, 173).m_171481_(-5.5F, -1.5F, -6.3F, 5.0F, 2.0F, 1.0F)
                .m_171514_(84, 173).m_171481_(0.5F, -6.5F, -6.3F, 5.0F, 2.0F, 1.0F)
                .m_171514_(97, 173).m_171481_(0.5F, -4.0F, -6.3F, 5.0F, 2.0F, 1.0F)
                .m_171514_(110, 173).m_171481_(0.5F, -1.5F, -6.3F, 5.0F, 2.0F, 1.0F)
                .m_171514_(307, 104).m_171481_(-1.5F, -8.0F, 5.0F, 3.0F, 9.0F, 2.0F)          // back spine
                .m_171514_(153, 23).m_171481_(-11.5F, -11.74F, -6.24F, 23.0F, 4.48F, 11.48F)
                .m_171514_(250, 0).m_171481_(-10.24F, -13.0F, -6.24F, 20.48F, 7.0F, 11.48F)
                .m_171514_(317, 0).m_171481_(-10.24F, -11.74F, -7.5F, 20.48F, 4.48F, 14.0F)
                .m_171514_(224, 23).m_171481_(-14.5F, -20.5F, -6.0F, 29.0F, 6.0F, 11.0F)        // shoulder girder
                .m_171514_(0, 0).m_171481_(-12.0F, -23.0F, -6.0F, 24.0F, 11.0F, 11.0F)          // ribcage
                .m_171514_(71, 0).m_171481_(-12.0F, -20.5F, -8.5F, 24.0F, 6.0F, 16.0F)
                .m_171514_(172, 150).m_171481_(-12.0F, -21.0F, -9.3F, 11.0F, 6.0F, 0.5F)         // ribs
                .m_171514_(48, 129).m_171481_(-11.0F, -22.0F, -9.3F, 9.0F, 8.0F, 0.5F)
                .m_171514_(69, 129).m_171481_(-11.0F, -21.0F, -10.3F, 9.0F, 6.0F, 2.5F)
                .m_171514_(197, 150).m_171481_(1.0F, -21.0F, -9.3F, 11.0F, 6.0F, 0.5F)
                .m_171514_(94, 129).m_171481_(2.0F, -22.0F, -9.3F, 9.0F, 8.0F, 0.5F)
                .m_171514_(115, 129).m_171481_(2.0F, -21.0F, -10.3F, 9.0F, 6.0F, 2.5F)
                .m_171514_(140, 129).m_171481_(-5.0F, -20.75F, -10.25F, 10.0F, 7.5F, 1.0F)     // pectoral plate
                .m_171514_(306, 117).m_171481_(-4.25F, -21.5F, -10.25F, 8.5F, 9.0F, 1.0F)
                .m_171514_(318, 104).m_171481_(-4.25F, -20.75F, -11.0F, 8.5F, 7.5F, 2.5F)
                .m_171514_(123, 173).m_171481_(-13.0F, -22.8F, -9.4F, 2.5F, 2.0F, 1.0F)         // pec vents
                .m_171514_(132, 173).m_171481_(10.5F, -22.8F, -9.4F, 2.5F, 2.0F, 1.0F)
                .m_171514_(270, 59).m_171481_(-15.2F, -19.0F, -5.0F, 1.0F, 6.0F, 8.0F)          // armpit gussets
                .m_171514_(289, 59).m_171481_(14.2F, -19.0F, -5.0F, 1.0F, 6.0F, 8.0F)
                .m_171514_(163, 129).m_171481_(-10.5F, -24.0F, -3.0F, 21.0F, 1.0F, 8.0F)       // collar yoke
                .m_171514_(343, 104).m_171481_(-9.5F, -25.0F, -3.0F, 19.0F, 3.0F, 8.0F)
                .m_171514_(398, 104).m_171481_(-9.5F, -24.0F, -4.0F, 19.0F, 1.0F, 10.0F)
                .m_171514_(388, 0).m_171481_(-10.0F, -20.83F, 8.67F, 20.0F, 12.66F, 4.16F)     // back shell
                .m_171514_(152, 0).m_171481_(-8.83F, -22.0F, 8.67F, 17.66F, 15.0F, 4.16F)
                .m_171514_(199, 0).m_171481_(-8.83F, -20.83F, 7.5F, 17.66F, 12.66F, 6.5F)
                .m_171514_(222, 150).m_171481_(-8.0F, -11.2F, 13.8F, 5.0F, 4.4F, 1.9F)        // back panels
                .m_171514_(308, 140).m_171481_(-7.2F, -12.0F, 13.8F, 3.4F, 6.0F, 1.9F)
                .m_171514_(222, 129).m_171481_(-7.2F, -11.2F, 13.0F, 3.4F, 4.4F, 3.5F)
                .m_171514_(237, 150).m_171481_(3.0F, -11.2F, 13.8F, 5.0F, 4.4F, 1.9F)
                .m_171514_(321, 140).m_171481_(3.8F, -12.0F, 13.8F, 3.4F, 6.0F, 1.9F)
                .m_171514_(239, 129).m_171481_(3.8F, -11.2F, 13.0F, 3.4F, 4.4F, 3.5F)
                .m_171514_(334, 140).m_171481_(-2.5F, -19.3F, 14.2F, 5.0F, 6.6F, 0.8F)        // spine plate
                .m_171514_(256, 129).m_171481_(-1.8F, -20.0F, 14.2F, 3.6F, 8.0F, 0.8F)
                .m_171514_(327, 117).m_171481_(-1.8F, -19.3F, 13.5F, 3.6F, 6.6F, 2.2F),
                PartPose.m_171419_(0.0F, -4.0F, 0.0F));

        // The neck has no boxes of its own. It gives the collar and dome one shared pivot, 24
        // units above the body pivot, that can be tilted or shifted as a unit.
        PartDefinition pNeck = pBody.m_171599_("neck", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, -24.0F, 0.0F));
        // The collar sits at and just below the neck pivot. It is the part the first-person offset
        // hides.
        pNeck.m_171599_("collar", CubeListBuilder.m_171558_()
                .m_171514_(308, 59).m_171481_(-8.0F, 0.0F, -7.0F, 16.0F, 1.0F, 13.0F)
                .m_171514_(129, 41).m_171481_(-7.0F, -1.0F, -7.0F, 14.0F, 3.0F, 13.0F)
                .m_171514_(184, 41).m_171481_(-7.0F, 0.0F, -8.0F, 14.0F, 1.0F, 15.0F)
                .m_171514_(141, 173).m_171481_(-6.0F, -1.6F, -8.5F, 2.0F, 1.5F, 1.0F)          // collar diode
                .m_171514_(148, 173).m_171481_(4.0F, -1.6F, -8.5F, 2.0F, 1.5F, 1.0F)
                .m_171514_(33, 159).m_171481_(-1.0F, -4.5F, 7.5F, 2.0F, 4.0F, 2.0F)            // rear cable conduit
                .m_171514_(252, 150).m_171481_(-0.5F, -5.0F, 7.5F, 1.0F, 5.0F, 2.0F)
                .m_171514_(259, 150).m_171481_(-0.5F, -4.5F, 7.0F, 1.0F, 4.0F, 3.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // Empty marker part: the canopy is drawn separately (renderDome) at this part's transform.
        pNeck.m_171599_("dome", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The right arm pivot is 17 units toward negative x and 19 up the body. The upper-arm
        // boxes reach down to about y 15, where the forearm pivot at 14 takes over.
        PartDefinition pRightArm = pBody.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(367, 59).m_171481_(-4.0F, -1.56F, -3.56F, 8.0F, 5.12F, 7.12F)
                .m_171514_(243, 41).m_171481_(-2.56F, -3.0F, -3.56F, 5.12F, 8.0F, 7.12F)
                .m_171514_(272, 41).m_171481_(-2.56F, -1.56F, -5.0F, 5.12F, 5.12F, 10.0F)      // deltoid block
                .m_171514_(342, 117).m_171481_(-3.0F, 5.08F, -2.67F, 6.0F, 3.84F, 5.34F)       // upper bicep
                .m_171514_(171, 90).m_171481_(-1.92F, 4.0F, -2.67F, 3.84F, 6.0F, 5.34F)
                .m_171514_(192, 90).m_171481_(-1.92F, 5.08F, -3.75F, 3.84F, 3.84F, 7.5F)
                .m_171514_(367, 117).m_171481_(-2.75F, 10.9F, -2.6F, 5.5F, 3.2F, 5.2F)         // tricep block
                .m_171514_(457, 104).m_171481_(-1.85F, 10.0F, -2.6F, 3.7F, 5.0F, 5.2F)
                .m_171514_(478, 104).m_171481_(-1.85F, 10.9F, -3.5F, 3.7F, 3.2F, 7.0F)
                .m_171514_(268, 150).m_171481_(-2.5F, 5.0F, -4.3F, 5.0F, 6.0F, 1.0F),          // bicep bracket
                PartPose.m_171419_(-17.0F, -19.0F, 0.0F));
        // The pauldron has no offset from the arm pivot, so it rotates about the shoulder. The
        // gait and punch code turn it against the arm's angle so the cap does not follow the full
        // swing.
        pRightArm.m_171599_("right_pauldron", CubeListBuilder.m_171558_()             // flared armoured cap
                .m_171514_(392, 75).m_171481_(-7.5F, -1.3F, -5.3F, 12.5F, 1.6F, 10.6F)
                .m_171514_(305, 23).m_171481_(-5.3F, -3.5F, -5.3F, 8.1F, 6.0F, 10.6F)
                .m_171514_(346, 23).m_171481_(-5.3F, -1.3F, -7.5F, 8.1F, 1.6F, 15.0F)
                .m_171514_(217, 90).m_171481_(-6.5F, -4.8F, -5.3F, 10.5F, 0.4F, 10.6F)
                .m_171514_(400, 59).m_171481_(-5.3F, -6.0F, -5.3F, 8.1F, 2.8F, 10.6F)
                .m_171514_(441, 59).m_171481_(-5.3F, -4.8F, -6.5F, 8.1F, 0.4F, 13.0F)
                .m_171514_(347, 140).m_171481_(-5.0F, -6.9F, -3.4F, 7.0F, 0.6F, 6.8F)         // cap necklace diodes
                .m_171514_(267, 129).m_171481_(-4.4F, -7.5F, -3.4F, 5.8F, 1.8F, 6.8F)
                .m_171514_(294, 129).m_171481_(-4.4F, -6.9F, -4.0F, 5.8F, 0.6F, 8.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The forearm pivot is 14 units below the shoulder. Its wrist bands end between y 11.8 and
        // 13.5, around the hand pivot at 13.
        PartDefinition pRightForearm = pRightArm.m_171599_("right_forearm", CubeListBuilder.m_171558_()
                .m_171514_(376, 140).m_171481_(-3.0F, -0.75F, -2.75F, 6.0F, 2.0F, 5.5F)        // elbow burst
                .m_171514_(392, 117).m_171481_(-2.25F, -1.5F, -2.75F, 4.5F, 3.5F, 5.5F)
                .m_171514_(323, 129).m_171481_(-2.25F, -0.75F, -3.5F, 4.5F, 2.0F, 7.0F)
                .m_171514_(307, 166).m_171481_(-2.5F, -1.9F, 3.6F, 5.0F, 2.8F, 1.0F)           // elbow guard castings
                .m_171514_(62, 166).m_171481_(-1.9F, -2.5F, 3.6F, 3.8F, 4.0F, 1.0F)
                .m_171514_(42, 159).m_171481_(-1.9F, -1.9F, 3.0F, 3.8F, 2.8F, 2.2F)
                .m_171514_(0, 117).m_171481_(-3.75F, 1.9F, -3.35F, 7.5F, 3.2F, 6.7F)           // underarm block
                .m_171514_(262, 90).m_171481_(-2.85F, 1.0F, -3.35F, 5.7F, 5.0F, 6.7F)
                .m_171514_(441, 75).m_171481_(-2.85F, 1.9F, -4.25F, 5.7F, 3.2F, 8.5F)
                .m_171514_(289, 90).m_171481_(-4.5F, 7.08F, -3.92F, 9.0F, 3.84F, 7.84F)        // thick forearm
                .m_171514_(0, 75).m_171481_(-3.42F, 6.0F, -3.92F, 6.84F, 6.0F, 7.84F)
                .m_171514_(31, 75).m_171481_(-3.42F, 7.08F, -5.0F, 6.84F, 3.84F, 10.0F)
                .m_171514_(324, 90).m_171481_(-6.0F, 3.5F, -2.0F, 1.6F, 7.0F, 4.5F)            // side panels
                .m_171514_(472, 75).m_171481_(-5.5F, 3.0F, -2.0F, 0.6F, 8.0F, 4.5F)
                .m_171514_(485, 75).m_171481_(-5.5F, 3.5F, -2.5F, 0.6F, 7.0F, 5.5F)
                .m_171514_(401, 140).m_171481_(-3.5F, 12.3F, -3.5F, 7.0F, 0.7F, 7.0F)          // wrist bands
                .m_171514_(348, 129).m_171481_(-3.0F, 11.8F, -3.5F, 6.0F, 1.7F, 7.0F)
                .m_171514_(375, 129).m_171481_(-3.0F, 12.3F, -4.0F, 6.0F, 0.7F, 8.0F),
                PartPose.m_171419_(0.0F, 14.0F, 0.0F));

        // The hand pivot is 13 units down the forearm. The four finger boxes sit side by side from
        // x -3.25 to 3.5, and a fifth, taller box stands further out at x 3.1.
        pRightForearm.m_171599_("right_hand", CubeListBuilder.m_171558_()
                .m_171514_(415, 117).m_171481_(-3.5F, 0.9F, -2.6F, 7.0F, 3.2F, 5.2F)           // knuckle block
                .m_171514_(31, 117).m_171481_(-2.6F, 0.0F, -2.6F, 5.2F, 5.0F, 5.2F)
                .m_171514_(56, 117).m_171481_(-2.6F, 0.9F, -3.5F, 5.2F, 3.2F, 7.0F)
                .m_171514_(155, 173).m_171481_(-3.3F, 2.0F, -3.9F, 6.6F, 2.0F, 1.0F)           // knuckle vents
                .m_171514_(57, 159).m_171481_(-3.25F, 5.0F, -3.5F, 1.5F, 3.0F, 2.5F)           // finger groups
                .m_171514_(68, 159).m_171481_(-1.5F, 5.0F, -3.5F, 1.5F, 3.0F, 2.5F)
                .m_171514_(79, 159).m_171481_(0.25F, 5.0F, -3.5F, 1.5F, 3.0F, 2.5F)
                .m_171514_(90, 159).m_171481_(2.0F, 5.0F, -3.5F, 1.5F, 3.0F, 2.5F)
                .m_171514_(101, 159).m_171481_(3.1F, 1.0F, -3.0F, 1.5F, 4.0F, 2.0F),
                PartPose.m_171419_(0.0F, 13.0F, 0.0F));

        // Mirrored left arm: the mirror flag puts the faces on the correct sides.
        PartDefinition pLeftArm = pBody.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(367, 59).m_171480_().m_171481_(-4.0F, -1.56F, -3.56F, 8.0F, 5.12F, 7.12F)
                .m_171514_(243, 41).m_171480_().m_171481_(-2.56F, -3.0F, -3.56F, 5.12F, 8.0F, 7.12F)
                .m_171514_(272, 41).m_171480_().m_171481_(-2.56F, -1.56F, -5.0F, 5.12F, 5.12F, 10.0F)
                .m_171514_(342, 117).m_171480_().m_171481_(-3.0F, 5.08F, -2.67F, 6.0F, 3.84F, 5.34F)
                .m_171514_(171, 90).m_171480_().m_171481_(-1.92F, 4.0F, -2.67F, 3.84F, 6.0F, 5.34F)
                .m_171514_(192, 90).m_171480_().m_171481_(-1.92F, 5.08F, -3.75F, 3.84F, 3.84F, 7.5F)
                .m_171514_(367, 117).m_171480_().m_171481_(-2.75F, 10.9F, -2.6F, 5.5F, 3.2F, 5.2F)
                .m_171514_(457, 104).m_171480_().m_171481_(-1.85F, 10.0F, -2.6F, 3.7F, 5.0F, 5.2F)
                .m_171514_(478, 104).m_171480_().m_171481_(-1.85F, 10.9F, -3.5F, 3.7F, 3.2F, 7.0F)
                .m_171514_(268, 150).m_171480_().m_171481_(-2.5F, 5.0F, -4.3F, 5.0F, 6.0F, 1.0F),
                PartPose.m_171419_(17.0F, -19.0F, 0.0F));
        // The left pauldron boxes are shifted as well as mirrored: each x start moves by 2.5 so
        // the flare points away from the body. For example, the right brim spans x -7.5 to 5.0 and
        // the left one -5.0 to 7.5.
        pLeftArm.m_171599_("left_pauldron", CubeListBuilder.m_171558_()
                .m_171514_(392, 75).m_171480_().m_171481_(-5.0F, -1.3F, -5.3F, 12.5F, 1.6F, 10.6F)
                .m_171514_(305, 23).m_171480_().m_171481_(-2.8F, -3.5F, -5.3F, 8.1F, 6.0F, 10.6F)
                .m_171514_(346, 23).m_171480_().m_171481_(-2.8F, -1.3F, -7.5F, 8.1F, 1.6F, 15.0F)
                .m_171514_(217, 90).m_171480_().m_171481_(-4.0F, -4.8F, -5.3F, 10.5F, 0.4F, 10.6F)
                .m_171514_(400, 59).m_171480_().m_171481_(-2.8F, -6.0F, -5.3F, 8.1F, 2.8F, 10.6F)
                .m_171514_(441, 59).m_171480_().m_171481_(-2.8F, -4.8F, -6.5F, 8.1F, 0.4F, 13.0F)
                .m_171514_(347, 140).m_171480_().m_171481_(-2.0F, -6.9F, -3.4F, 7.0F, 0.6F, 6.8F)
                .m_171514_(267, 129).m_171480_().m_171481_(-1.4F, -7.5F, -3.4F, 5.8F, 1.8F, 6.8F)
                .m_171514_(294, 129).m_171480_().m_171481_(-1.4F, -6.9F, -4.0F, 5.8F, 0.6F, 8.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // These are the right forearm's boxes, except that the side panels move from x -6.0 to
        // -4.4 over to 4.4 to 6.0, so they stay on the outer face.
        PartDefinition pLeftForearm = pLeftArm.m_171599_("left_forearm", CubeListBuilder.m_171558_()
                .m_171514_(376, 140).m_171480_().m_171481_(-3.0F, -0.75F, -2.75F, 6.0F, 2.0F, 5.5F)
                .m_171514_(392, 117).m_171480_().m_171481_(-2.25F, -1.5F, -2.75F, 4.5F, 3.5F, 5.5F)
                .m_171514_(323, 129).m_171480_().m_171481_(-2.25F, -0.75F, -3.5F, 4.5F, 2.0F, 7.0F)
                .m_171514_(307, 166).m_171480_().m_171481_(-2.5F, -1.9F, 3.6F, 5.0F, 2.8F, 1.0F)
                .m_171514_(62, 166).m_171480_().m_171481_(-1.9F, -2.5F, 3.6F, 3.8F, 4.0F, 1.0F)
                .m_171514_(42, 159).m_171480_().m_171481_(-1.9F, -1.9F, 3.0F, 3.8F, 2.8F, 2.2F)
                .m_171514_(0, 117).m_171480_().m_171481_(-3.75F, 1.9F, -3.35F, 7.5F, 3.2F, 6.7F)
                .m_171514_(262, 90).m_171480_().m_171481_(-2.85F, 1.0F, -3.35F, 5.7F, 5.0F, 6.7F)
                .m_171514_(441, 75).m_171480_().m_171481_(-2.85F, 1.9F, -4.25F, 5.7F, 3.2F, 8.5F)
                .m_171514_(289, 90).m_171480_().m_171481_(-4.5F, 7.08F, -3.92F, 9.0F, 3.84F, 7.84F)
                .m_171514_(0, 75).m_171480_().m_171481_(-3.42F, 6.0F, -3.92F, 6.84F, 6.0F, 7.84F)
                .m_171514_(31, 75).m_171480_().m_171481_(-3.42F, 7.08F, -5.0F, 6.84F, 3.84F, 10.0F)
                .m_171514_(324, 90).m_171480_().m_171481_(4.4F, 3.5F, -2.0F, 1.6F, 7.0F, 4.5F)
                .m_171514_(472, 75).m_171480_().m_171481_(4.9F, 3.0F, -2.0F, 0.6F, 8.0F, 4.5F)
                .m_171514_(485, 75).m_171480_().m_171481_(4.9F, 3.5F, -2.5F, 0.6F, 7.0F, 5.5F)
                .m_171514_(401, 140).m_171480_().m_171481_(-3.5F, 12.3F, -3.5F, 7.0F, 0.7F, 7.0F)
                .m_171514_(348, 129).m_171480_().m_171481_(-3.0F, 11.8F, -3.5F, 6.0F, 1.7F, 7.0F)
                .m_171514_(375, 129).m_171480_().m_171481_(-3.0F, 12.3F, -4.0F, 6.0F, 0.7F, 8.0F),
                PartPose.m_171419_(0.0F, 14.0F, 0.0F));
        // The finger boxes run in reverse x order and the last box moves from x 3.1 to 4.6 over to
        // -4.6 to -3.1, so this hand mirrors the right one across x = 0.
        pLeftForearm.m_171599_("left_hand", CubeListBuilder.m_171558_()
                .m_171514_(415, 117).m_171480_().m_171481_(-3.5F, 0.9F, -2.6F, 7.0F, 3.2F, 5.2F)
                .m_171514_(31, 117).m_171480_().m_171481_(-2.6F, 0.0F, -2.6F, 5.2F, 5.0F, 5.2F)
                .m_171514_(56, 117).m_171480_().m_171481_(-2.6F, 0.9F, -3.5F, 5.2F, 3.2F, 7.0F)
                .m_171514_(155, 173).m_171480_().m_171481_(-3.3F, 2.0F, -3.9F, 6.6F, 2.0F, 1.0F)
                .m_171514_(57, 159).m_171480_().m_171481_(1.75F, 5.0F, -3.5F, 1.5F, 3.0F, 2.5F)
                .m_171514_(68, 159).m_171480_().m_171481_(0.0F, 5.0F, -3.5F, 1.5F, 3.0F, 2.5F)
                .m_171514_(79, 159).m_171480_().m_171481_(-1.75F, 5.0F, -3.5F, 1.5F, 3.0F, 2.5F)
                .m_171514_(90, 159).m_171480_().m_171481_(-3.5F, 5.0F, -3.5F, 1.5F, 3.0F, 2.5F)
                .m_171514_(101, 159).m_171480_().m_171481_(-4.6F, 1.0F, -3.0F, 1.5F, 4.0F, 2.0F),
                PartPose.m_171419_(0.0F, 13.0F, 0.0F));

        // Legs hang 6 units to either side of the hips. The shin pivot is 13 below the leg pivot
        // and the foot pivot 12 below the shin, and applyFold uses these two lengths to work out
        // how far bent legs shorten.
        PartDefinition pRightLeg = pHips.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(442, 117).m_171481_(-3.0F, -0.25F, -3.25F, 6.0F, 2.5F, 6.5F)        // thigh cuff
                .m_171514_(83, 117).m_171481_(-2.25F, -1.0F, -3.25F, 4.5F, 4.0F, 6.5F)
                .m_171514_(108, 117).m_171481_(-2.25F, -0.25F, -4.0F, 4.5F, 2.5F, 8.0F)
                .m_171514_(339, 90).m_171481_(-4.5F, 3.08F, -3.92F, 9.0F, 3.84F, 7.84F)        // thigh plates
                .m_171514_(66, 75).m_171481_(-3.42F, 2.0F, -3.92F, 6.84F, 6.0F, 7.84F)
                .m_171514_(97, 75).m_171481_(-3.42F, 3.08F, -5.0F, 6.84F, 3.84F, 10.0F)
                .m_171514_(374, 90).m_171481_(-4.0F, 8.9F, -3.6F, 8.0F, 3.2F, 7.2F)            // knee cuff
                .m_171514_(0, 90).m_171481_(-3.1F, 8.0F, -3.6F, 6.2F, 5.0F, 7.2F)
                .m_171514_(31, 90).m_171481_(-3.1F, 8.9F, -4.5F, 6.2F, 3.2F, 9.0F)
                .m_171514_(281, 150).m_171481_(-3.5F, 3.5F, -5.3F, 7.0F, 6.0F, 0.2F)           // thigh display
                .m_171514_(430, 140).m_171481_(-3.0F, 3.0F, -5.3F, 6.0F, 7.0F, 0.2F)
                .m_171514_(445, 140).m_171481_(-3.0F, 3.5F, -5.8F, 6.0F, 6.0F, 1.2F)
                .m_171514_(407, 90).m_171481_(-5.2F, 4.4F, -2.6F, 1.2F, 5.2F, 5.2F)            // side fairing
                .m_171514_(424, 90).m_171481_(-4.8F, 4.0F, -2.6F, 0.4F, 6.0F, 5.2F)
                .m_171514_(439, 90).m_171481_(-4.8F, 4.4F, -3.0F, 0.4F, 5.2F, 6.0F),
                PartPose.m_171419_(-6.0F, 0.0F, 0.0F));
        PartDefinition pRightShin = pRightLeg.m_171599_("right_shin", CubeListBuilder.m_171558_()
                .m_171514_(462, 140).m_171481_(-3.0F, -0.75F, -3.25F, 6.0F, 1.5F, 5.5F)
                .m_171514_(404, 129).m_171481_(-2.25F, -1.5F, -3.25F, 4.5F, 3.0F, 5.5F)
                .m_171514_(427, 129).m_171481_(-2.25F, -0.75F, -4.0F, 4.5F, 1.5F, 7.0F)
                .m_171514_(320, 166).m_171481_(-3.0F, -1.5F, -5.5F, 6.0F, 3.0F, 1.0F)          // shin casting
                .m_171514_(110, 159).m_171481_(-2.0F, -2.5F, -5.5F, 4.0F, 5.0F, 1.0F)
                .m_171514_(121, 159).m_171481_(-2.0F, -1.5F, -6.5F, 4.0F, 3.0F, 3.0F)
                .m_171514_(454, 90).m_171481_(-5.0F, 2.08F, -3.92F, 10.0F, 3.84F, 7.84F)       // calf plates
                .m_171514_(132, 75).m_171481_(-3.92F, 1.0F, -3.92F, 7.84F, 6.0F, 7.84F)
                .m_171514_(165, 75).m_171481_(-3.92F, 2.08F, -5.0F, 7.84F, 3.84F, 10.0F)
                .m_171514_(135, 117).m_171481_(-4.5F, 7.75F, -3.75F, 9.0F, 2.5F, 7.5F)         // ankle
                .m_171514_(0, 104).m_171481_(-3.75F, 7.0F, -3.75F, 7.5F, 4.0F, 7.5F)
                .m_171514_(33, 104).m_171481_(-3.75F, 7.75F, -4.5F, 7.5F, 2.5F, 9.0F)
                .m_171514_(487, 140).m_171481_(-2.0F, 2.6F, 5.2F, 4.0F, 6.8F, 0.8F)            // heel braces
                .m_171514_(452, 129).m_171481_(-1.4F, 2.0F, 5.2F, 2.8F, 8.0F, 0.8F)
                .m_171514_(461, 129).m_171481_(-1.4F, 2.6F, 4.6F, 2.8F, 6.8F, 2.0F)
                .m_171514_(472, 129).m_171481_(-2.0F, 2.0F, -5.5F, 4.0F, 8.0F, 1.0F),
                PartPose.m_171419_(0.0F, 13.0F, 0.0F));
        // The foot block sits just below the foot pivot and reaches from z -9 to 7.5, with cleat
        // boxes at both ends.
        pRightShin.m_171599_("right_foot", CubeListBuilder.m_171558_()
                .m_171514_(136, 159).m_171481_(-2.5F, -0.9F, -2.4F, 5.0F, 0.8F, 4.8F)          // bearing coil
                .m_171514_(298, 150).m_171481_(-1.9F, -1.5F, -2.4F, 3.8F, 2.0F, 4.8F)
                .m_171514_(317, 150).m_171481_(-1.9F, -0.9F, -3.0F, 3.8F, 0.8F, 6.0F)
                .m_171514_(202, 75).m_171481_(-5.5F, 1.2F, -6.8F, 11.0F, 1.6F, 11.6F)          // foot block
                .m_171514_(305, 41).m_171481_(-4.3F, 0.0F, -6.8F, 8.6F, 4.0F, 11.6F)
                .m_171514_(348, 41).m_171481_(-4.3F, 1.2F, -8.0F, 8.6F, 1.6F, 14.0F)
                .m_171514_(172, 173).m_171481_(-5.0F, 1.5F, -8.5F, 10.0F, 2.0F, 0.5F)           // drive cleats
                .m_171514_(335, 166).m_171481_(-4.5F, 1.0F, -8.5F, 9.0F, 3.0F, 0.5F)
                .m_171514_(356, 166).m_171481_(-4.5F, 1.5F, -9.0F, 9.0F, 2.0F, 1.5F)
                .m_171514_(195, 173).m_171481_(-4.0F, 1.5F, 6.5F, 8.0F, 2.0F, 0.5F)
                .m_171514_(379, 166).m_171481_(-3.5F, 1.0F, 6.5F, 7.0F, 3.0F, 0.5F)
                .m_171514_(396, 166).m_171481_(-3.5F, 1.5F, 6.0F, 7.0F, 2.0F, 1.5F),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // The left leg repeats the right leg's boxes with mirrored texturing; only the side
        // fairing moves, from x -5.2 to -4.0 over to 4.0 to 5.2.
        PartDefinition pLeftLeg = pHips.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(442, 117).m_171480_().m_171481_(-3.0F, -0.25F, -3.25F, 6.0F, 2.5F, 6.5F)
                .m_171514_(83, 117).m_171480_().m_171481_(-2.25F, -1.0F, -3.25F, 4.5F, 4.0F, 6.5F)
                .m_171514_(108, 117).m_171480_().m_171481_(-2.25F, -0.25F, -4.0F, 4.5F, 2.5F, 8.0F)
                .m_171514_(339, 90).m_171480_().m_171481_(-4.5F, 3.08F, -3.92F, 9.0F, 3.84F, 7.84F)
                .m_171514_(66, 75).m_171480_().m_171481_(-3.42F, 2.0F, -3.92F, 6.84F, 6.0F, 7.84F)
                .m_171514_(97, 75).m_171480_().m_171481_(-3.42F, 3.08F, -5.0F, 6.84F, 3.84F, 10.0F)
                .m_171514_(374, 90).m_171480_().m_171481_(-4.0F, 8.9F, -3.6F, 8.0F, 3.2F, 7.2F)
                .m_171514_(0, 90).m_171480_().m_171481_(-3.1F, 8.0F, -3.6F, 6.2F, 5.0F, 7.2F)
                .m_171514_(31, 90).m_171480_().m_171481_(-3.1F, 8.9F, -4.5F, 6.2F, 3.2F, 9.0F)
                .m_171514_(281, 150).m_171480_().m_171481_(-3.5F, 3.5F, -5.3F, 7.0F, 6.0F, 0.2F)
                .m_171514_(430, 140).m_171480_().m_171481_(-3.0F, 3.0F, -5.3F, 6.0F, 7.0F, 0.2F)
                .m_171514_(445, 140).m_171480_().m_171481_(-3.0F, 3.5F, -5.8F, 6.0F, 6.0F, 1.2F)
                .m_171514_(407, 90).m_171480_().m_171481_(4.0F, 4.4F, -2.6F, 1.2F, 5.2F, 5.2F)
                .m_171514_(424, 90).m_171480_().m_171481_(4.4F, 4.0F, -2.6F, 0.4F, 6.0F, 5.2F)
                .m_171514_(439, 90).m_171480_().m_171481_(4.4F, 4.4F, -3.0F, 0.4F, 5.2F, 6.0F),
                PartPose.m_171419_(6.0F, 0.0F, 0.0F));
        PartDefinition pLeftShin = pLeftLeg.m_171599_("left_shin", CubeListBuilder.m_171558_()
                .m_171514_(462, 140).m_171480_().m_171481_(-3.0F, -0.75F, -3.25F, 6.0F, 1.5F, 5.5F)
                .m_171514_(404, 129).m_171480_().m_171481_(-2.25F, -1.5F, -3.25F, 4.5F, 3.0F, 5.5F)
                .m_171514_(427, 129).m_171480_().m_171481_(-2.25F, -0.75F, -4.0F, 4.5F, 1.5F, 7.0F)
                .m_171514_(320, 166).m_171480_().m_171481_(-3.0F, -1.5F, -5.5F, 6.0F, 3.0F, 1.0F)
                .m_171514_(110, 159).m_171480_().m_171481_(-2.0F, -2.5F, -5.5F, 4.0F, 5.0F, 1.0F)
                .m_171514_(121, 159).m_171480_().m_171481_(-2.0F, -1.5F, -6.5F, 4.0F, 3.0F, 3.0F)
                .m_171514_(454, 90).m_171480_().m_171481_(-5.0F, 2.08F, -3.92F, 10.0F, 3.84F, 7.84F)
                .m_171514_(132, 75).m_171480_().m_171481_(-3.92F, 1.0F, -3.92F, 7.84F, 6.0F, 7.84F)
                .m_171514_(165, 75).m_171480_().m_171481_(-3.92F, 2.08F, -5.0F, 7.84F, 3.84F, 10.0F)
                .m_171514_(135, 117).m_171480_().m_171481_(-4.5F, 7.75F, -3.75F, 9.0F, 2.5F, 7.5F)
                .m_171514_(0, 104).m_171480_().m_171481_(-3.75F, 7.0F, -3.75F, 7.5F, 4.0F, 7.5F)
                .m_171514_(33, 104).m_171480_().m_171481_(-3.75F, 7.75F, -4.5F, 7.5F, 2.5F, 9.0F)
                .m_171514_(487, 140).m_171480_().m_171481_(-2.0F, 2.6F, 5.2F, 4.0F, 6.8F, 0.8F)
                .m_171514_(452, 129).m_171480_().m_171481_(-1.4F, 2.0F, 5.2F, 2.8F, 8.0F, 0.8F)
                .m_171514_(461, 129).m_171480_().m_171481_(-1.4F, 2.6F, 4.6F, 2.8F, 6.8F, 2.0F)
                .m_171514_(472, 129).m_171480_().m_171481_(-2.0F, 2.0F, -5.5F, 4.0F, 8.0F, 1.0F),
                PartPose.m_171419_(0.0F, 13.0F, 0.0F));
        // The left foot copies the right foot box for box. Every foot box is centred on x = 0, so
        // mirrored texturing is the only change.
        pLeftShin.m_171599_("left_foot", CubeListBuilder.m_171558_()
                .m_171514_(136, 159).m_171480_().m_171481_(-2.5F, -0.9F, -2.4F, 5.0F, 0.8F, 4.8F)
                .m_171514_(298, 150).m_171480_().m_171481_(-1.9F, -1.5F, -2.4F, 3.8F, 2.0F, 4.8F)
                .m_171514_(317, 150).m_171480_().m_171481_(-1.9F, -0.9F, -3.0F, 3.8F, 0.8F, 6.0F)
                .m_171514_(202, 75).m_171480_().m_171481_(-5.5F, 1.2F, -6.8F, 11.0F, 1.6F, 11.6F)
                .m_171514_(305, 41).m_171480_().m_171481_(-4.3F, 0.0F, -6.8F, 8.6F, 4.0F, 11.6F)
                .m_171514_(348, 41).m_171480_().m_171481_(-4.3F, 1.2F, -8.0F, 8.6F, 1.6F, 14.0F)
                .m_171514_(172, 173).m_171480_().m_171481_(-5.0F, 1.5F, -8.5F, 10.0F, 2.0F, 0.5F)
                .m_171514_(335, 166).m_171480_().m_171481_(-4.5F, 1.0F, -8.5F, 9.0F, 3.0F, 0.5F)
                .m_171514_(356, 166).m_171480_().m_171481_(-4.5F, 1.5F, -9.0F, 9.0F, 2.0F, 1.5F)
                .m_171514_(195, 173).m_171480_().m_171481_(-4.0F, 1.5F, 6.5F, 8.0F, 2.0F, 0.5F)
                .m_171514_(379, 166).m_171480_().m_171481_(-3.5F, 1.0F, 6.5F, 7.0F, 3.0F, 0.5F)
                .m_171514_(396, 166).m_171480_().m_171481_(-3.5F, 1.5F, 6.0F, 7.0F, 2.0F, 1.5F),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // Spine-mounted utility arm; one pod per type, chosen by visibility.
        PartDefinition pPodArm = pBody.m_171599_("pod_arm", CubeListBuilder.m_171558_()
                .m_171514_(253, 117).m_171481_(-1.5F, -9.2F, -0.7F, 3.0F, 8.9F, 1.4F)
                .m_171514_(64, 90).m_171481_(-0.7F, -10.0F, -0.7F, 1.4F, 10.5F, 1.4F)
                .m_171514_(192, 104).m_171481_(-0.7F, -9.2F, -1.5F, 1.4F, 8.9F, 3.0F),
                PartPose.m_171419_(-11.0F, -22.0F, 10.0F));
        // All three pods share the same pivot 12 units up the pod arm, so they would overlap if
        // shown together. applyWeapons shows only the one whose index matches the pod type.
        pPodArm.m_171599_("pod", CubeListBuilder.m_171558_()
                .m_171514_(17, 129).m_171481_(-4.0F, -2.0F, -3.5F, 8.0F, 3.0F, 6.5F)
                .m_171514_(73, 90).m_171481_(-2.5F, -3.5F, -3.5F, 5.0F, 6.0F, 6.5F)
                .m_171514_(98, 90).m_171481_(-2.5F, -2.0F, -5.0F, 5.0F, 3.0F, 9.5F)
                .m_171514_(484, 159).m_171481_(-3.25F, -2.75F, -6.9F, 2.5F, 2.5F, 2.2F)         // face crystals
                .m_171514_(497, 159).m_171481_(-3.25F, 0.25F, -6.9F, 2.5F, 2.5F, 2.2F)
                .m_171514_(0, 166).m_171481_(0.25F, -2.75F, -6.9F, 2.5F, 2.5F, 2.2F)
                .m_171514_(13, 166).m_171481_(0.25F, 0.25F, -6.9F, 2.5F, 2.5F, 2.2F)
                .m_171514_(137, 140).m_171481_(-4.4F, -2.0F, -3.0F, 0.6F, 3.0F, 6.0F)            // plumbing sides
                .m_171514_(152, 140).m_171481_(4.0F, -2.0F, -3.0F, 0.6F, 3.0F, 6.0F)
                .m_171514_(26, 166).m_171481_(-1.5F, -4.2F, -3.5F, 3.0F, 0.8F, 5.0F),           // feed port
                PartPose.m_171419_(0.0F, -12.0F, -0.5F));
        pPodArm.m_171599_("pod_mortar", CubeListBuilder.m_171558_()
                .m_171514_(167, 140).m_171481_(-4.0F, -2.0F, -3.0F, 8.0F, 3.0F, 5.5F)
                .m_171514_(203, 104).m_171481_(-2.5F, -3.5F, -3.0F, 5.0F, 6.0F, 5.5F)
                .m_171514_(226, 104).m_171481_(-2.5F, -2.0F, -4.5F, 5.0F, 3.0F, 8.5F)
                .m_171514_(196, 140).m_171481_(-2.75F, -3.5F, -8.0F, 5.5F, 3.5F, 5.0F)          // launcher barrel
                .m_171514_(264, 117).m_171481_(-1.75F, -4.5F, -8.0F, 3.5F, 5.5F, 5.0F)
                .m_171514_(283, 117).m_171481_(-1.75F, -3.5F, -9.0F, 3.5F, 3.5F, 7.0F)
                .m_171514_(74, 150).m_171481_(-3.25F, -5.0F, -9.4F, 6.5F, 6.5F, 1.0F)           // aperture bezel
                .m_171514_(219, 140).m_171481_(-4.4F, -2.0F, -3.0F, 0.6F, 3.0F, 6.0F)
                .m_171514_(234, 140).m_171481_(4.0F, -2.0F, -3.0F, 0.6F, 3.0F, 6.0F),
                PartPose.m_171419_(0.0F, -12.0F, -0.5F));
        pPodArm.m_171599_("pod_smoke", CubeListBuilder.m_171558_()                    // screen generator
                .m_171514_(249, 140).m_171481_(-4.0F, -2.0F, -3.5F, 8.0F, 3.0F, 6.0F)
                .m_171514_(255, 104).m_171481_(-2.5F, -3.5F, -3.5F, 5.0F, 6.0F, 6.0F)
                .m_171514_(278, 104).m_171481_(-2.5F, -2.0F, -5.0F, 5.0F, 3.0F, 9.0F)
                .m_171514_(497, 166).m_171481_(-3.5F, -3.0F, -6.7F, 2.0F, 2.0F, 2.0F)           // six vents
                .m_171514_(0, 173).m_171481_(-3.5F, -0.4F, -6.7F, 2.0F, 2.0F, 2.0F)
                .m_171514_(9, 173).m_171481_(-1.0F, -3.0F, -6.7F, 2.0F, 2.0F, 2.0F)
                .m_171514_(18, 173).m_171481_(-1.0F, -0.4F, -6.7F, 2.0F, 2.0F, 2.0F)
                .m_171514_(27, 173).m_171481_(1.5F, -3.0F, -6.7F, 2.0F, 2.0F, 2.0F)
                .m_171514_(36, 173).m_171481_(1.5F, -0.4F, -6.7F, 2.0F, 2.0F, 2.0F)
                .m_171514_(278, 140).m_171481_(-4.4F, -2.0F, -3.0F, 0.6F, 3.0F, 6.0F)
                .m_171514_(293, 140).m_171481_(4.0F, -2.0F, -3.0F, 0.6F, 3.0F, 6.0F),
                PartPose.m_171419_(0.0F, -12.0F, -0.5F));

        // Forearm arm-cannons: one housing (+ tip) per weapon type, per side.
        PartDefinition pRwDuster = pRightForearm.m_171599_("rw_duster", CubeListBuilder.m_171558_()
                .m_171514_(483, 129).m_171481_(-3.0F, -3.8F, -2.4F, 6.0F, 6.6F, 1.4F)          // shell cannon
                .m_171514_(170, 117).m_171481_(-1.8F, -5.0F, -2.4F, 3.6F, 9.0F, 1.4F)
                .m_171514_(183, 117).m_171481_(-1.8F, -3.8F, -3.6F, 3.6F, 6.6F, 3.8F)
                .m_171514_(157, 159).m_171481_(-3.3F, -3.5F, -3.9F, 6.6F, 1.0F, 4.3F)
                .m_171514_(182, 159).m_171481_(-3.3F, 1.0F, -3.9F, 6.6F, 1.0F, 4.3F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        // Every housing sits at (0, 6, -5) on its forearm, with its tip about 4 units further
        // down. applyWeapons pushes the housing back along z and the tip up along y from these
        // rest offsets while deploying.
        pRwDuster.m_171599_("rw_duster_tip", CubeListBuilder.m_171558_()
                .m_171514_(338, 150).m_171481_(-1.5F, -0.4F, -0.6F, 3.0F, 4.8F, 1.4F)
                .m_171514_(498, 140).m_171481_(-0.9F, -1.0F, -0.6F, 1.8F, 6.0F, 1.4F)
                .m_171514_(0, 150).m_171481_(-0.9F, -0.4F, -1.2F, 1.8F, 4.8F, 2.6F)
                .m_171514_(415, 166).m_171481_(-2.25F, 5.8F, -1.1F, 4.5F, 0.4F, 2.4F)
                .m_171514_(73, 166).m_171481_(-1.45F, 5.0F, -1.1F, 2.9F, 2.0F, 2.4F)
                .m_171514_(86, 166).m_171481_(-1.45F, 5.8F, -1.9F, 2.9F, 0.4F, 4.0F),
                PartPose.m_171419_(0.0F, 4.0F, -1.7F));
        PartDefinition pLwDuster = pLeftForearm.m_171599_("lw_duster", CubeListBuilder.m_171558_()
                .m_171514_(483, 129).m_171480_().m_171481_(-3.0F, -3.8F, -2.4F, 6.0F, 6.6F, 1.4F)
                .m_171514_(170, 117).m_171480_().m_171481_(-1.8F, -5.0F, -2.4F, 3.6F, 9.0F, 1.4F)
                .m_171514_(183, 117).m_171480_().m_171481_(-1.8F, -3.8F, -3.6F, 3.6F, 6.6F, 3.8F)
                .m_171514_(157, 159).m_171480_().m_171481_(-3.3F, -3.5F, -3.9F, 6.6F, 1.0F, 4.3F)
                .m_171514_(182, 159).m_171480_().m_171481_(-3.3F, 1.0F, -3.9F, 6.6F, 1.0F, 4.3F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        pLwDuster.m_171599_("lw_duster_tip", CubeListBuilder.m_171558_()
                .m_171514_(338, 150).m_171480_().m_171481_(-1.5F, -0.4F, -0.6F, 3.0F, 4.8F, 1.4F)
                .m_171514_(498, 140).m_171480_().m_171481_(-0.9F, -1.0F, -0.6F, 1.8F, 6.0F, 1.4F)
                .m_171514_(0, 150).m_171480_().m_171481_(-0.9F, -0.4F, -1.2F, 1.8F, 4.8F, 2.6F)
                .m_171514_(415, 166).m_171480_().m_171481_(-2.25F, 5.8F, -1.1F, 4.5F, 0.4F, 2.4F)
                .m_171514_(73, 166).m_171480_().m_171481_(-1.45F, 5.0F, -1.1F, 2.9F, 2.0F, 2.4F)
                .m_171514_(86, 166).m_171480_().m_171481_(-1.45F, 5.8F, -1.9F, 2.9F, 0.4F, 4.0F),
                PartPose.m_171419_(0.0F, 4.0F, -1.7F));

        // The lazer tip is the end of the chain intoLazerLens walks. The lens point is 0.425
        // blocks, 6.8 units, further along the tip's y axis, which is the far face of its last box
        // at 6.0 + 0.8.
        PartDefinition pRwLazer = pRightForearm.m_171599_("rw_lazer", CubeListBuilder.m_171558_()
                .m_171514_(469, 117).m_171481_(-2.5F, -4.3F, -2.2F, 5.0F, 7.1F, 1.2F)          // emitter spine
                .m_171514_(68, 104).m_171481_(-1.3F, -5.5F, -2.2F, 2.6F, 9.5F, 1.2F)
                .m_171514_(79, 104).m_171481_(-1.3F, -4.3F, -3.4F, 2.6F, 7.1F, 3.6F)
                .m_171514_(500, 129).m_171481_(2.4F, -4.5F, -2.6F, 0.8F, 7.0F, 2.0F)            // side tines
                .m_171514_(0, 140).m_171481_(-3.2F, -4.5F, -2.6F, 0.8F, 7.0F, 2.0F)
                .m_171514_(207, 159).m_171481_(-2.8F, 2.0F, -3.8F, 5.6F, 1.0F, 4.4F)            // sync ring
                .m_171514_(101, 166).m_171481_(-1.5F, -4.0F, -3.9F, 3.0F, 4.0F, 0.6F),          // power slot
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        pRwLazer.m_171599_("rw_lazer_tip", CubeListBuilder.m_171558_()
                .m_171514_(349, 150).m_171481_(-1.25F, -0.4F, -0.65F, 2.5F, 4.8F, 1.3F)
                .m_171514_(11, 150).m_171481_(-0.65F, -1.0F, -0.65F, 1.3F, 6.0F, 1.3F)
                .m_171514_(20, 150).m_171481_(-0.65F, -0.4F, -1.25F, 1.3F, 4.8F, 2.5F)
                .m_171514_(432, 166).m_171481_(-1.9F, 5.1F, -1.3F, 3.8F, 0.3F, 2.6F)
                .m_171514_(110, 166).m_171481_(-1.3F, 4.5F, -1.3F, 2.6F, 1.5F, 2.6F)
                .m_171514_(123, 166).m_171481_(-1.3F, 5.1F, -1.9F, 2.6F, 0.3F, 3.8F)
                .m_171514_(447, 166).m_171481_(-1.4F, 6.0F, -1.4F, 2.8F, 0.8F, 2.8F),
                PartPose.m_171419_(0.0F, 4.0F, -1.6F));
        PartDefinition pLwLazer = pLeftForearm.m_171599_("lw_lazer", CubeListBuilder.m_171558_()
                .m_171514_(469, 117).m_171480_().m_171481_(-2.5F, -4.3F, -2.2F, 5.0F, 7.1F, 1.2F)
                .m_171514_(68, 104).m_171480_().m_171481_(-1.3F, -5.5F, -2.2F, 2.6F, 9.5F, 1.2F)
                .m_171514_(79, 104).m_171480_().m_171481_(-1.3F, -4.3F, -3.4F, 2.6F, 7.1F, 3.6F)
                .m_171514_(500, 129).m_171480_().m_171481_(-3.2F, -4.5F, -2.6F, 0.8F, 7.0F, 2.0F)
                .m_171514_(0, 140).m_171480_().m_171481_(2.4F, -4.5F, -2.6F, 0.8F, 7.0F, 2.0F)
                .m_171514_(207, 159).m_171480_().m_171481_(-2.8F, 2.0F, -3.8F, 5.6F, 1.0F, 4.4F)
                .m_171514_(101, 166).m_171480_().m_171481_(-1.5F, -4.0F, -3.9F, 3.0F, 4.0F, 0.6F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        pLwLazer.m_171599_("lw_lazer_tip", CubeListBuilder.m_171558_()
                .m_171514_(349, 150).m_171480_().m_171481_(-1.25F, -0.4F, -0.65F, 2.5F, 4.8F, 1.3F)
                .m_171514_(11, 150).m_171480_().m_171481_(-0.65F, -1.0F, -0.65F, 1.3F, 6.0F, 1.3F)
                .m_171514_(20, 150).m_171480_().m_171481_(-0.65F, -0.4F, -1.25F, 1.3F, 4.8F, 2.5F)
                .m_171514_(432, 166).m_171480_().m_171481_(-1.9F, 5.1F, -1.3F, 3.8F, 0.3F, 2.6F)
                .m_171514_(110, 166).m_171480_().m_171481_(-1.3F, 4.5F, -1.3F, 2.6F, 1.5F, 2.6F)
                .m_171514_(123, 166).m_171480_().m_171481_(-1.3F, 5.1F, -1.9F, 2.6F, 0.3F, 3.8F)
                .m_171514_(447, 166).m_171480_().m_171481_(-1.4F, 6.0F, -1.4F, 2.8F, 0.8F, 2.8F),
                PartPose.m_171419_(0.0F, 4.0F, -1.6F));

        // Cannon housing and tip follow the same mount offsets as the other weapons; the tip pivot
        // is 2.5 units deeper than the others' because its cooling shaft is wider.
        PartDefinition pRwCannon = pRightForearm.m_171599_("rw_cannon", CubeListBuilder.m_171558_()
                .m_171514_(200, 117).m_171481_(-4.0F, -4.9F, -3.9F, 8.0F, 7.3F, 2.8F)          // siege-cannon shroud
                .m_171514_(249, 75).m_171481_(-2.4F, -6.5F, -3.9F, 4.8F, 10.5F, 2.8F)
                .m_171514_(266, 75).m_171481_(-2.4F, -4.9F, -5.5F, 4.8F, 7.3F, 6.0F)
                .m_171514_(7, 140).m_171481_(-4.3F, -4.5F, -5.8F, 8.6F, 1.2F, 6.6F)             // armor collars
                .m_171514_(40, 140).m_171481_(-4.3F, 0.0F, -5.8F, 8.6F, 1.2F, 6.6F)
                .m_171514_(138, 166).m_171481_(-1.5F, -7.2F, -4.0F, 3.0F, 1.2F, 3.0F),          // lens crown
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        pRwCannon.m_171599_("rw_cannon_tip", CubeListBuilder.m_171558_()   // venting cooling shaft
                .m_171514_(484, 117).m_171481_(-2.5F, 0.2F, -0.8F, 5.0F, 7.6F, 1.6F)
                .m_171514_(94, 104).m_171481_(-1.3F, -1.0F, -0.8F, 2.6F, 10.0F, 1.6F)
                .m_171514_(105, 104).m_171481_(-1.3F, 0.2F, -2.0F, 2.6F, 7.6F, 4.0F)
                .m_171514_(151, 166).m_171481_(-3.25F, 9.0F, -1.75F, 6.5F, 0.5F, 3.5F)          // rib fins
                .m_171514_(360, 150).m_171481_(-2.25F, 8.0F, -1.75F, 4.5F, 2.5F, 3.5F)
                .m_171514_(379, 150).m_171481_(-2.25F, 9.0F, -2.75F, 4.5F, 0.5F, 5.5F)
                .m_171514_(214, 173).m_171481_(-1.5F, 10.4F, -1.0F, 3.0F, 0.4F, 2.0F),
                PartPose.m_171419_(0.0F, 4.0F, -2.5F));
        PartDefinition pLwCannon = pLeftForearm.m_171599_("lw_cannon", CubeListBuilder.m_171558_()
                .m_171514_(200, 117).m_171480_().m_171481_(-4.0F, -4.9F, -3.9F, 8.0F, 7.3F, 2.8F)
                .m_171514_(249, 75).m_171480_().m_171481_(-2.4F, -6.5F, -3.9F, 4.8F, 10.5F, 2.8F)
                .m_171514_(266, 75).m_171480_().m_171481_(-2.4F, -4.9F, -5.5F, 4.8F, 7.3F, 6.0F)
                .m_171514_(7, 140).m_171480_().m_171481_(-4.3F, -4.5F, -5.8F, 8.6F, 1.2F, 6.6F)
                .m_171514_(40, 140).m_171480_().m_171481_(-4.3F, 0.0F, -5.8F, 8.6F, 1.2F, 6.6F)
                .m_171514_(138, 166).m_171480_().m_171481_(-1.5F, -7.2F, -4.0F, 3.0F, 1.2F, 3.0F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        pLwCannon.m_171599_("lw_cannon_tip", CubeListBuilder.m_171558_()
                .m_171514_(484, 117).m_171480_().m_171481_(-2.5F, 0.2F, -0.8F, 5.0F, 7.6F, 1.6F)
                .m_171514_(94, 104).m_171480_().m_171481_(-1.3F, -1.0F, -0.8F, 2.6F, 10.0F, 1.6F)
                .m_171514_(105, 104).m_171480_().m_171481_(-1.3F, 0.2F, -2.0F, 2.6F, 7.6F, 4.0F)
                .m_171514_(151, 166).m_171480_().m_171481_(-3.25F, 9.0F, -1.75F, 6.5F, 0.5F, 3.5F)
                .m_171514_(360, 150).m_171480_().m_171481_(-2.25F, 8.0F, -1.75F, 4.5F, 2.5F, 3.5F)
                .m_171514_(379, 150).m_171480_().m_171481_(-2.25F, 9.0F, -2.75F, 4.5F, 0.5F, 5.5F)
                .m_171514_(214, 173).m_171480_().m_171481_(-1.5F, 10.4F, -1.0F, 3.0F, 0.4F, 2.0F),
                PartPose.m_171419_(0.0F, 4.0F, -2.5F));

        // The grapple tip carries the hook head, and applyWeapons hides it whenever the hook state
        // is not 0.
        PartDefinition pRwGrapple = pRightForearm.m_171599_("rw_grapple", CubeListBuilder.m_171558_()
                .m_171514_(73, 140).m_171481_(-3.5F, -3.8F, -2.8F, 7.0F, 6.1F, 1.8F)           // cable housing
                .m_171514_(223, 117).m_171481_(-2.3F, -5.0F, -2.8F, 4.6F, 8.5F, 1.8F)
                .m_171514_(120, 104).m_171481_(-2.3F, -3.8F, -4.0F, 4.6F, 6.1F, 4.2F)
                .m_171514_(174, 166).m_171481_(-4.0F, -2.0F, -3.4F, 8.0F, 1.5F, 3.0F)           // jaw halves
                .m_171514_(402, 150).m_171481_(-3.0F, -3.0F, -3.4F, 6.0F, 3.5F, 3.0F)
                .m_171514_(421, 150).m_171481_(-3.0F, -2.0F, -4.4F, 6.0F, 1.5F, 5.0F)
                .m_171514_(460, 166).m_171481_(-0.6F, 3.0F, -3.1F, 1.2F, 2.0F, 1.2F),           // cable nock
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        pRwGrapple.m_171599_("rw_grapple_tip", CubeListBuilder.m_171558_()
                .m_171514_(230, 159).m_171481_(-1.0F, -0.5F, -0.5F, 2.0F, 5.0F, 1.0F)           // hook head
                .m_171514_(444, 150).m_171481_(-0.5F, -1.0F, -0.5F, 1.0F, 6.0F, 1.0F)
                .m_171514_(449, 150).m_171481_(-0.5F, -0.5F, -1.0F, 1.0F, 5.0F, 2.0F)
                .m_171514_(469, 166).m_171481_(-2.0F, 5.1F, -1.4F, 4.0F, 0.8F, 2.8F)
                .m_171514_(197, 166).m_171481_(-1.4F, 4.5F, -1.4F, 2.8F, 2.0F, 2.8F)
                .m_171514_(210, 166).m_171481_(-1.4F, 5.1F, -2.0F, 2.8F, 0.8F, 4.0F)
                .m_171514_(225, 166).m_171481_(-2.3F, 6.5F, -2.3F, 1.0F, 3.5F, 1.0F)
                .m_171514_(230, 166).m_171481_(1.3F, 6.5F, -2.3F, 1.0F, 3.5F, 1.0F)
                .m_171514_(235, 166).m_171481_(-2.3F, 6.5F, 1.3F, 1.0F, 3.5F, 1.0F)
                .m_171514_(240, 166).m_171481_(1.3F, 6.5F, 1.3F, 1.0F, 3.5F, 1.0F),
                PartPose.m_171419_(0.0F, 4.0F, -1.9F));
        PartDefinition pLwGrapple = pLeftForearm.m_171599_("lw_grapple", CubeListBuilder.m_171558_()
                .m_171514_(73, 140).m_171480_().m_171481_(-3.5F, -3.8F, -2.8F, 7.0F, 6.1F, 1.8F)
                .m_171514_(223, 117).m_171480_().m_171481_(-2.3F, -5.0F, -2.8F, 4.6F, 8.5F, 1.8F)
                .m_171514_(120, 104).m_171480_().m_171481_(-2.3F, -3.8F, -4.0F, 4.6F, 6.1F, 4.2F)
                .m_171514_(174, 166).m_171480_().m_171481_(-4.0F, -2.0F, -3.4F, 8.0F, 1.5F, 3.0F)
                .m_171514_(402, 150).m_171480_().m_171481_(-3.0F, -3.0F, -3.4F, 6.0F, 3.5F, 3.0F)
                .m_171514_(421, 150).m_171480_().m_171481_(-3.0F, -2.0F, -4.4F, 6.0F, 1.5F, 5.0F)
                .m_171514_(460, 166).m_171480_().m_171481_(-0.6F, 3.0F, -3.1F, 1.2F, 2.0F, 1.2F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        // Only the four prong boxes swap x positions from the right tip; the rest of the hook is
        // centred on x = 0.
        pLwGrapple.m_171599_("lw_grapple_tip", CubeListBuilder.m_171558_()
                .m_171514_(230, 159).m_171480_().m_171481_(-1.0F, -0.5F, -0.5F, 2.0F, 5.0F, 1.0F)
                .m_171514_(444, 150).m_171480_().m_171481_(-0.5F, -1.0F, -0.5F, 1.0F, 6.0F, 1.0F)
                .m_171514_(449, 150).m_171480_().m_171481_(-0.5F, -0.5F, -1.0F, 1.0F, 5.0F, 2.0F)
                .m_171514_(469, 166).m_171480_().m_171481_(-2.0F, 5.1F, -1.4F, 4.0F, 0.8F, 2.8F)
                .m_171514_(197, 166).m_171480_().m_171481_(-1.4F, 4.5F, -1.4F, 2.8F, 2.0F, 2.8F)
                .m_171514_(210, 166).m_171480_().m_171481_(-1.4F, 5.1F, -2.0F, 2.8F, 0.8F, 4.0F)
                .m_171514_(225, 166).m_171480_().m_171481_(1.3F, 6.5F, -2.3F, 1.0F, 3.5F, 1.0F)
                .m_171514_(230, 166).m_171480_().m_171481_(-2.3F, 6.5F, -2.3F, 1.0F, 3.5F, 1.0F)
                .m_171514_(235, 166).m_171480_().m_171481_(1.3F, 6.5F, 1.3F, 1.0F, 3.5F, 1.0F)
                .m_171514_(240, 166).m_171480_().m_171481_(-2.3F, 6.5F, 1.3F, 1.0F, 3.5F, 1.0F),
                PartPose.m_171419_(0.0F, 4.0F, -1.9F));

        PartDefinition pRwTesla = pRightForearm.m_171599_("rw_tesla", CubeListBuilder.m_171558_()
                .m_171514_(0, 129).m_171481_(-3.0F, -4.3F, -2.4F, 6.0F, 7.1F, 1.4F)            // flux frame
                .m_171514_(141, 104).m_171481_(-1.8F, -5.5F, -2.4F, 3.6F, 9.5F, 1.4F)
                .m_171514_(154, 104).m_171481_(-1.8F, -4.3F, -3.6F, 3.6F, 7.1F, 3.8F)
                .m_171514_(237, 159).m_171481_(-3.5F, -4.5F, -4.1F, 7.0F, 1.0F, 4.8F)           // insulator rings
                .m_171514_(262, 159).m_171481_(-3.5F, -2.5F, -4.1F, 7.0F, 1.0F, 4.8F)
                .m_171514_(287, 159).m_171481_(-3.5F, -0.5F, -4.1F, 7.0F, 1.0F, 4.8F)
                .m_171514_(312, 159).m_171481_(-3.5F, 1.5F, -4.1F, 7.0F, 1.0F, 4.8F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        pRwTesla.m_171599_("rw_tesla_tip", CubeListBuilder.m_171558_()
                .m_171514_(31, 150).m_171481_(-0.75F, -1.0F, -0.75F, 1.5F, 6.0F, 1.5F)
                .m_171514_(245, 166).m_171481_(-1.75F, 3.5F, -1.75F, 3.5F, 0.8F, 3.5F)
                .m_171514_(484, 166).m_171481_(-2.0F, 6.0F, -1.0F, 4.0F, 2.0F, 2.0F)
                .m_171514_(337, 159).m_171481_(-1.0F, 5.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                .m_171514_(346, 159).m_171481_(-1.0F, 6.0F, -2.0F, 2.0F, 2.0F, 4.0F),
                PartPose.m_171419_(0.0F, 4.0F, -1.7F));
        PartDefinition pLwTesla = pLeftForearm.m_171599_("lw_tesla", CubeListBuilder.m_171558_()
                .m_171514_(0, 129).m_171480_().m_171481_(-3.0F, -4.3F, -2.4F, 6.0F, 7.1F, 1.4F)
                .m_171514_(141, 104).m_171480_().m_171481_(-1.8F, -5.5F, -2.4F, 3.6F, 9.5F, 1.4F)
                .m_171514_(154, 104).m_171480_().m_171481_(-1.8F, -4.3F, -3.6F, 3.6F, 7.1F, 3.8F)
                .m_171514_(237, 159).m_171480_().m_171481_(-3.5F, -4.5F, -4.1F, 7.0F, 1.0F, 4.8F)
                .m_171514_(262, 159).m_171480_().m_171481_(-3.5F, -2.5F, -4.1F, 7.0F, 1.0F, 4.8F)
                .m_171514_(287, 159).m_171480_().m_171481_(-3.5F, -0.5F, -4.1F, 7.0F, 1.0F, 4.8F)
                .m_171514_(312, 159).m_171480_().m_171481_(-3.5F, 1.5F, -4.1F, 7.0F, 1.0F, 4.8F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        pLwTesla.m_171599_("lw_tesla_tip", CubeListBuilder.m_171558_()
                .m_171514_(31, 150).m_171480_().m_171481_(-0.75F, -1.0F, -0.75F, 1.5F, 6.0F, 1.5F)
                .m_171514_(245, 166).m_171480_().m_171481_(-1.75F, 3.5F, -1.75F, 3.5F, 0.8F, 3.5F)
                .m_171514_(484, 166).m_171480_().m_171481_(-2.0F, 6.0F, -1.0F, 4.0F, 2.0F, 2.0F)
                .m_171514_(337, 159).m_171480_().m_171481_(-1.0F, 5.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                .m_171514_(346, 159).m_171480_().m_171481_(-1.0F, 6.0F, -2.0F, 2.0F, 2.0F, 4.0F),
                PartPose.m_171419_(0.0F, 4.0F, -1.7F));

        PartDefinition pRwDrill = pRightForearm.m_171599_("rw_drill", CubeListBuilder.m_171558_()
                .m_171514_(92, 140).m_171481_(-3.5F, -3.8F, -2.8F, 7.0F, 6.6F, 2.0F)           // spiral casing
                .m_171514_(238, 117).m_171481_(-2.3F, -5.0F, -2.8F, 4.6F, 9.0F, 2.0F)
                .m_171514_(171, 104).m_171481_(-2.3F, -3.8F, -4.0F, 4.6F, 6.6F, 4.4F)
                .m_171514_(359, 159).m_171481_(-3.8F, -3.5F, -4.3F, 7.6F, 1.0F, 5.0F)           // coil bands
                .m_171514_(386, 159).m_171481_(-3.8F, -1.5F, -4.3F, 7.6F, 1.0F, 5.0F)
                .m_171514_(413, 159).m_171481_(-3.8F, 0.5F, -4.3F, 7.6F, 1.0F, 5.0F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        // The drill tip is the part spun while firing. Its stacked boxes narrow from 5 units to 1
        // unit wide down its y axis, so the spin turns it about its own length.
        pRwDrill.m_171599_("rw_drill_tip", CubeListBuilder.m_171558_()
                .m_171514_(40, 150).m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 2.5F, 5.0F)             // spiral bit
                .m_171514_(456, 150).m_171481_(-2.0F, 2.5F, -2.0F, 4.0F, 2.5F, 4.0F)
                .m_171514_(440, 159).m_171481_(-1.5F, 5.0F, -1.5F, 3.0F, 2.5F, 3.0F)
                .m_171514_(262, 166).m_171481_(-1.0F, 7.5F, -1.0F, 2.0F, 2.5F, 2.0F)
                .m_171514_(225, 173).m_171481_(-0.5F, 10.0F, -0.5F, 1.0F, 2.0F, 1.0F)
                .m_171514_(453, 159).m_171481_(-2.8F, 0.5F, -0.3F, 0.6F, 5.0F, 0.6F)             // grit slots
                .m_171514_(458, 159).m_171481_(2.2F, 3.0F, -0.3F, 0.6F, 4.5F, 0.6F),
                PartPose.m_171419_(0.0F, 4.0F, -1.8F));
        PartDefinition pLwDrill = pLeftForearm.m_171599_("lw_drill", CubeListBuilder.m_171558_()
                .m_171514_(92, 140).m_171480_().m_171481_(-3.5F, -3.8F, -2.8F, 7.0F, 6.6F, 2.0F)
                .m_171514_(238, 117).m_171480_().m_171481_(-2.3F, -5.0F, -2.8F, 4.6F, 9.0F, 2.0F)
                .m_171514_(171, 104).m_171480_().m_171481_(-2.3F, -3.8F, -4.0F, 4.6F, 6.6F, 4.4F)
                .m_171514_(359, 159).m_171480_().m_171481_(-3.8F, -3.5F, -4.3F, 7.6F, 1.0F, 5.0F)
                .m_171514_(386, 159).m_171480_().m_171481_(-3.8F, -1.5F, -4.3F, 7.6F, 1.0F, 5.0F)
                .m_171514_(413, 159).m_171480_().m_171481_(-3.8F, 0.5F, -4.3F, 7.6F, 1.0F, 5.0F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        pLwDrill.m_171599_("lw_drill_tip", CubeListBuilder.m_171558_()
                .m_171514_(40, 150).m_171480_().m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 2.5F, 5.0F)
                .m_171514_(456, 150).m_171480_().m_171481_(-2.0F, 2.5F, -2.0F, 4.0F, 2.5F, 4.0F)
                .m_171514_(440, 159).m_171480_().m_171481_(-1.5F, 5.0F, -1.5F, 3.0F, 2.5F, 3.0F)
                .m_171514_(262, 166).m_171480_().m_171481_(-1.0F, 7.5F, -1.0F, 2.0F, 2.5F, 2.0F)
                .m_171514_(225, 173).m_171480_().m_171481_(-0.5F, 10.0F, -0.5F, 1.0F, 2.0F, 1.0F)
                .m_171514_(453, 159).m_171480_().m_171481_(2.2F, 0.5F, -0.3F, 0.6F, 5.0F, 0.6F)
                .m_171514_(458, 159).m_171480_().m_171481_(-2.8F, 3.0F, -0.3F, 0.6F, 4.5F, 0.6F),
                PartPose.m_171419_(0.0F, 4.0F, -1.8F));

        PartDefinition pRwShield = pRightForearm.m_171599_("rw_shield", CubeListBuilder.m_171558_()
                .m_171514_(473, 150).m_171481_(-3.0F, -4.0F, -2.2F, 6.0F, 6.0F, 1.0F)           // tower plate
                .m_171514_(111, 140).m_171481_(-2.0F, -5.0F, -2.2F, 4.0F, 8.0F, 1.0F)
                .m_171514_(122, 140).m_171481_(-2.0F, -4.0F, -3.2F, 4.0F, 6.0F, 3.0F)
                .m_171514_(271, 166).m_171481_(-3.3F, -4.0F, -3.5F, 6.6F, 1.0F, 3.6F),          // rim
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        // The shield face is a 16 by 14.3 plate hanging 7.1 units below a tip pivot at (0, 9, 2).
        // Tilting the tip during deploy swings the whole face around that pivot.
        pRwShield.m_171599_("rw_shield_tip", CubeListBuilder.m_171558_()
                .m_171514_(395, 41).m_171481_(-8.0F, 7.1F, -6.9F, 16.0F, 0.4F, 14.3F)           // face plate
                .m_171514_(395, 23).m_171481_(-7.4F, 6.5F, -6.9F, 14.8F, 1.6F, 14.3F)
                .m_171514_(0, 41).m_171481_(-7.4F, 7.1F, -7.5F, 14.8F, 0.4F, 15.5F)
                .m_171514_(230, 173).m_171481_(-8.4F, 6.3F, -7.9F, 16.8F, 2.0F, 1.0F)           // horn rails
                .m_171514_(267, 173).m_171481_(-8.4F, 6.3F, 7.4F, 16.8F, 2.0F, 1.0F)
                .m_171514_(63, 41).m_171481_(-8.4F, 6.3F, -6.9F, 1.0F, 2.0F, 14.3F)
                .m_171514_(96, 41).m_171481_(7.4F, 6.3F, -6.9F, 1.0F, 2.0F, 14.3F)
                .m_171514_(304, 173).m_171481_(-5.0F, 8.0F, -5.5F, 10.0F, 0.6F, 2.0F)           // arc grooves
                .m_171514_(463, 159).m_171481_(-2.5F, 8.0F, -0.5F, 5.0F, 0.8F, 5.0F)
                .m_171514_(61, 150).m_171481_(-1.5F, 2.0F, -1.5F, 3.0F, 5.0F, 3.0F),            // face emitter
                PartPose.m_171419_(0.0F, 9.0F, 2.0F));
        PartDefinition pLwShield = pLeftForearm.m_171599_("lw_shield", CubeListBuilder.m_171558_()
                .m_171514_(473, 150).m_171480_().m_171481_(-3.0F, -4.0F, -2.2F, 6.0F, 6.0F, 1.0F)
                .m_171514_(111, 140).m_171480_().m_171481_(-2.0F, -5.0F, -2.2F, 4.0F, 8.0F, 1.0F)
                .m_171514_(122, 140).m_171480_().m_171481_(-2.0F, -4.0F, -3.2F, 4.0F, 6.0F, 3.0F)
                .m_171514_(271, 166).m_171480_().m_171481_(-3.3F, -4.0F, -3.5F, 6.6F, 1.0F, 3.6F),
                PartPose.m_171419_(0.0F, 6.0F, -5.0F));
        // Only the two side horn rails swap x positions from the right face; every other face box
        // is centred on x = 0.
        pLwShield.m_171599_("lw_shield_tip", CubeListBuilder.m_171558_()
                .m_171514_(395, 41).m_171480_().m_171481_(-8.0F, 7.1F, -6.9F, 16.0F, 0.4F, 14.3F)
                .m_171514_(395, 23).m_171480_().m_171481_(-7.4F, 6.5F, -6.9F, 14.8F, 1.6F, 14.3F)
                .m_171514_(0, 41).m_171480_().m_171481_(-7.4F, 7.1F, -7.5F, 14.8F, 0.4F, 15.5F)
                .m_171514_(230, 173).m_171480_().m_171481_(-8.4F, 6.3F, -7.9F, 16.8F, 2.0F, 1.0F)
                .m_171514_(267, 173).m_171480_().m_171481_(-8.4F, 6.3F, 7.4F, 16.8F, 2.0F, 1.0F)
                .m_171514_(63, 41).m_171480_().m_171481_(7.4F, 6.3F, -6.9F, 1.0F, 2.0F, 14.3F)
                .m_171514_(96, 41).m_171480_().m_171481_(-8.4F, 6.3F, -6.9F, 1.0F, 2.0F, 14.3F)
                .m_171514_(304, 173).m_171480_().m_171481_(-5.0F, 8.0F, -5.5F, 10.0F, 0.6F, 2.0F)
                .m_171514_(463, 159).m_171480_().m_171481_(-2.5F, 8.0F, -0.5F, 5.0F, 0.8F, 5.0F)
                .m_171514_(61, 150).m_171480_().m_171481_(-1.5F, 2.0F, -1.5F, 3.0F, 5.0F, 3.0F),
                PartPose.m_171419_(0.0F, 9.0F, 2.0F));

        // Texture offsets above reach u 498 and v 173, so a smaller texture size here would push
        // boxes off the image.
        return LayerDefinition.m_171565_(mesh, 512, 256);
    }

    /**
     * Returning the stored mesh root lets the hierarchical base class reach every part through it.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(CopperMechEntity mech, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part returns to its rest pose first, so later steps can add to offsets with +=
        // without anything building up from the previous frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // ageInTicks minus the whole tick count leaves the partial tick, which blends each
        // previous and current pair the entity keeps, such as runAnimO and runAnim.
        float t = ageInTicks - mech.f_19797_;
        float run = Mth.m_14179_(t, mech.runAnimO, mech.runAnim);
        float fly = mech.isFlying() ? 1.0F : 0.0F;   // hovering: no stride, legs dangle
        // Multiplying by 1 - fly makes stride 0 while flying. Every gait term below is scaled by
        // stride, so the walk cycle adds nothing in the air.
        float stride = Mth.m_14179_(t, mech.strideAmountO, mech.strideAmount) * (1.0F - fly);
        float phase = Mth.m_14179_(t, mech.stridePosO, mech.stridePos);
        float swingCos = Mth.m_14089_(phase);
        float swingSin = Mth.m_14031_(phase);
        float calm = Mth.m_14179_(t, mech.calmAnimO, mech.calmAnim) * (1.0F - run); // calm gait fades out as the run takes over
        // arms lag slightly behind the legs in the calm gait
        float armCos = Mth.m_14089_(phase - 0.35F * calm);

        // Gait blend between walk and run; the calm gait changes swing size and knee bend.
        float swing = legSwing(run, calm);
        // Worked case, walking with run 0, calm 0, stride 1 and phase 0: swing is 0.6 and bend
        // 0.06. The right leg gets 0.6 - 0.03 = 0.57, the left -0.63, and both shins only the bend
        // 0.06 because sin(0) is 0. Lift, 0.75 here, shows on a shin only during its half of the
        // sine.
        float lift = Mth.m_14179_(run, 0.75F, 1.85F) * (1.0F - 0.25F * calm);
        float bend = 0.06F + 0.22F * run;
        // The half-bend term is subtracted from both legs equally, shifting their rest angle while
        // the swing term alternates sign between them.
        rightLeg.f_104203_ = swingCos * swing * stride - bend * 0.5F * stride;
        leftLeg.f_104203_ = -swingCos * swing * stride - bend * 0.5F * stride;
        // max(0, ...) lets each shin lift only during its half of the cycle, the right on positive
        // sine and the left on negative, so the knees fold in turn.
        rightShin.f_104203_ = (Math.max(0, swingSin) * lift + bend) * stride;
        leftShin.f_104203_ = (Math.max(0, -swingSin) * lift + bend) * stride;
        // Feet counter the leg bend so they stay roughly flat; the calm gait rolls them a bit more.
        float plant = 0.3F + 0.2F * calm;
        // Continuing the walking case, the right foot gets -(0.57 + 0.06) * 0.8 + 0.3 * 1 =
        // -0.204. Most of the leg angle is cancelled, and the plant term rolls the foot only while
        // swingCos is positive.
        rightFoot.f_104203_ = -(rightLeg.f_104203_ + rightShin.f_104203_) * 0.8F + plant * Math.max(0, swingCos) * stride;
        leftFoot.f_104203_ = -(leftLeg.f_104203_ + leftShin.f_104203_) * 0.8F + plant * Math.max(0, -swingCos) * stride;
        // Arm swing amplitude goes from 0.4 at a walk to 1.1 at a run, plus 0.25 in the calm gait.
        // The right arm takes -armCos where the right leg takes +swingCos, so each arm swings
        // against the leg on its side.
        float arms = Mth.m_14179_(run, 0.4F, 1.1F) + 0.25F * calm;
        float held = 0.2F + 1.15F * run - 0.08F * calm; // resting forearm bend
        float forearmSwing = 0.25F + 0.3F * run + 0.15F * calm;
        // The -0.2 * run term is not scaled by stride, so a running value holds both arms forward
        // by the same amount even with no stride.
        rightArm.f_104203_ = -armCos * arms * stride - 0.2F * run;
        leftArm.f_104203_ = armCos * arms * stride - 0.2F * run;
        // Each forearm bends further only on its own half of the arm cycle, on top of the resting
        // bend held.
        rightForearm.f_104203_ = -held - forearmSwing * Math.max(0, armCos) * stride;
        leftForearm.f_104203_ = -held - forearmSwing * Math.max(0, -armCos) * stride;
        rightHand.f_104203_ = -0.1F - 0.15F * run + 0.05F * calm;
        leftHand.f_104203_ = -0.1F - 0.15F * run + 0.05F * calm;
        // Pauldrons turn back by 45 percent of their arm's angle; an arm at -0.5 leaves its
        // pauldron at 0.225.
        rightPauldron.f_104203_ = -rightArm.f_104203_ * 0.45F;
        leftPauldron.f_104203_ = -leftArm.f_104203_ * 0.45F;
        // Hips bob with each step, more when running.
        hips.f_104201_ += Math.abs(swingCos) * Mth.m_14179_(run, 0.9F, 2.0F) * (1.0F - 0.35F * calm) * stride + bend * 3.0F * stride;
        // The bob above, walking with stride 1 at phase 0, adds 1 * 0.9 * 1 + 0.06 * 3 = 1.08
        // units to the hips' y. Hip yaw follows the phase sine with amplitude 0.05 at a walk and
        // 0.08 at a run, and up to 60 percent more in the calm gait. The hip roll on the next line
        // is non-zero only in the calm gait.
        hips.f_104204_ = swingSin * (0.05F + 0.03F * run) * (1.0F + 0.6F * calm) * stride;
        hips.f_104205_ = -swingSin * 0.025F * calm * stride;
        // Torso: counter-twist against the hips, roll with the step, lean forward when running.
        body.f_104204_ = -swingSin * (0.08F + 0.12F * run) * (1.0F + 0.5F * calm) * stride;
        // Torso roll follows the same sine as the hips' yaw, with up to two and a half times the
        // amplitude in the calm gait.
        body.f_104205_ = swingSin * (0.02F + 0.015F * run) * (1.0F + 1.5F * calm) * stride;
        // Body pitch is 0.4 * run plus a base 0.03 that the calm gait turns into -0.02, all scaled
        // by stride, so a mech standing still has no lean from this line.
        body.f_104203_ = 0.4F * run * stride + (0.03F - 0.05F * calm) * stride;
        // Neck counters the torso lean.
        neck.f_104203_ = -body.f_104203_ * 0.6F;

        // Idle breathing: slight torso bob and arm sway.
        float breathe = Mth.m_14031_(ageInTicks * 0.06F);
        // sin(ageInTicks * 0.06) repeats about every 105 ticks. It moves the body's y by up to 0.3
        // units either way and rolls each arm by up to 0.02 around a 0.07 outward rest. The rolls
        // are set with =, so they replace any earlier arm roll.
        body.f_104201_ += breathe * 0.3F;
        rightArm.f_104205_ = 0.07F + breathe * 0.02F;
        leftArm.f_104205_ = -0.07F - breathe * 0.02F;

        // Flying pose: arms held out, legs dangle with a small flutter.
        if (fly > 0.0F) {
            // The flutter repeats about every 18 ticks (2 pi / 0.35) and moves the legs in
            // opposite directions by at most 0.05. Every value below is set with =, so the flying
            // pose is fixed apart from this flutter.
            float flutter = Mth.m_14031_(ageInTicks * 0.35F) * 0.05F;
            rightArm.f_104203_ = 0.5F;
            leftArm.f_104203_ = 0.5F;
            rightArm.f_104205_ = 0.28F;
            leftArm.f_104205_ = -0.28F;
            rightForearm.f_104203_ = -0.35F;
            leftForearm.f_104203_ = -0.35F;
            rightLeg.f_104203_ = 0.15F + flutter;
            leftLeg.f_104203_ = 0.05F - flutter;
            rightShin.f_104203_ = 0.35F;
            leftShin.f_104203_ = 0.55F;
            rightFoot.f_104203_ = 0.45F;
            leftFoot.f_104203_ = 0.5F;
        }

        // Punch motion runs while its progress is below 1.
        float progress = mech.punchProgress(t);
        // At progress 1 or more the punch is skipped entirely, leaving the gait pose alone rather
        // than blending toward a finished strike.
        if (progress < 1.0F) {
            applyPunch(progress, mech.punchLeft());
        }
        // Order matters here. Moves and weapons blend from the punched pose, battle damage adds on
        // top, and the fold blends everything toward its crouch. Service and repair come last, so
        // no earlier step overwrites their garage offsets, and repair reads the dome scale that
        // service has just written.
        applyMoves(mech, t);
        applyWeapons(mech, t);
        applyBattle(mech, ageInTicks);
        // The renderer's unfold value goes straight to applyFold, where a value of 1 or more
        // leaves the pose unchanged.
        applyFold(CopperMechRenderer.unfold(mech, t));
        applyService(mech.service(t), ageInTicks);
        applyRepair(mech, t, ageInTicks);
    }

    /** Garage service pose: canopy opens, torso lifts, arms and legs spread. */
    private void applyService(float t, float time) {
        // Dome scale is reset to 1 before the early return. Only this method and the dome repair
        // write it, so the reset stops an earlier frame's shrink from lasting after service ends.
        dome.f_233553_ = 1.0F;
        dome.f_233554_ = 1.0F;
        dome.f_233555_ = 1.0F;
        // A service value at or below 0.001 counts as no service, so a GarageAnim is built only
        // while the garage pose is in use.
        if (t <= 0.001F) return;
        GarageAnim ga = new GarageAnim(t);
        dome.f_104202_ += ga.domeBack();
        dome.f_104201_ += ga.domeDown();
        dome.f_104203_ -= 0.35F * ga.dome;
        float domeScale = ga.domeScale();
        dome.f_233553_ = domeScale; dome.f_233554_ = domeScale; dome.f_233555_ = domeScale;
        float up = ga.torsoUp();
        hips.f_104201_ -= up;
        rightLeg.f_104201_ += up;   // legs stay on the ground while the hips rise
        leftLeg.f_104201_ += up;
        // The chest rise is applied to the body, below the hips lift, so the neck, arms and pod
        // arm rise with it while the legs do not.
        body.f_104201_ -= ga.chestUp();
        collar.f_104201_ -= 3.0F * ga.chest;
        // A slow torso roll, with a period of about 126 ticks (2 pi / 0.05), scaled by the lift
        // weight.
        body.f_104205_ += Mth.m_14031_(time * 0.05F) * 0.012F * ga.lift;
        float out = ga.armOut();
        float sway = Mth.m_14031_(time * 0.07F) * 0.03F * ga.arms;
        // The arms move apart in opposite x directions because the right arm sits at negative x.
        // The left arm's sway uses its own sine shifted by 1.3 radians, so the two arms do not
        // sway in step.
        rightArm.f_104200_ -= out;
        leftArm.f_104200_ += out;
        rightArm.f_104201_ -= ga.armUp();
        leftArm.f_104201_ -= ga.armUp();
        rightArm.f_104205_ += 0.2F * ga.arms + sway;
        leftArm.f_104205_ -= 0.2F * ga.arms - Mth.m_14031_(time * 0.07F + 1.3F) * 0.03F * ga.arms;
        // Scaling the arm pitch by 1 - ga.arms fades out the gait and punch swing, reaching 0 when
        // ga.arms is 1.
        rightArm.f_104203_ *= 1.0F - ga.arms;
        leftArm.f_104203_ *= 1.0F - ga.arms;
        rightForearm.f_104201_ += 4.0F * ga.arms;
        leftForearm.f_104201_ += 4.0F * ga.arms;
        rightHand.f_104201_ += 2.5F * ga.arms;
        leftHand.f_104201_ += 2.5F * ga.arms;
        // The pauldrons rise 7 units and spread 3 units outward per unit of ga.arms, clearing the
        // shoulders as the arms spread.
        rightPauldron.f_104201_ -= 7.0F * ga.arms;
        leftPauldron.f_104201_ -= 7.0F * ga.arms;
        rightPauldron.f_104200_ -= 3.0F * ga.arms;
        leftPauldron.f_104200_ += 3.0F * ga.arms;
        // Legs spread with a mirrored x offset. Shin and foot move 3 and 2 units down per unit of
        // ga.legs, lengthening each leg below the knee and ankle.
        float legOut = ga.legOut();
        rightLeg.f_104200_ -= legOut;
        leftLeg.f_104200_ += legOut;
        rightShin.f_104201_ += 3.0F * ga.legs;
        leftShin.f_104201_ += 3.0F * ga.legs;
        rightFoot.f_104201_ += 2.0F * ga.legs;
        leftFoot.f_104201_ += 2.0F * ga.legs;
    }

    /** Battle damage: missing pauldrons, twitching arms, limping legs, a bent collar. */
    private void applyBattle(CopperMechEntity mech, float time) {
        // Read the damage record once. applyRepair treats a negative repair job as no repair
        // running.
        BattleDamage damage = mech.battle;
        int job = damage.repairJob();
        // a lost pauldron reappears while it is being refitted
        rightPauldron.f_104207_ = !damage.has(BattleDamage.PAULDRON_R) || job == BattleDamage.PAULDRON_R;
        leftPauldron.f_104207_ = !damage.has(BattleDamage.PAULDRON_L) || job == BattleDamage.PAULDRON_L;
        // Pauldron visibility is written before this return, so it stays correct with no damage
        // and in the garage. Outside the garage the twitches and limps below apply; in the garage
        // they are skipped, and applyRepair animates the same joints instead.
        if (damage.bits() == 0 || mech.inGarage()) return;
        for (int side = 0; side < 2; side++) {
            boolean right = side == 0;
            if (damage.has(right ? BattleDamage.SERVO_R : BattleDamage.SERVO_L)) {
                // Each servo twitch repeats every 5 / 0.09, about 56 ticks, and lasts 0.4 / 0.09,
                // about 4.4 ticks, as one sine hump from 0 to 1 and back. The 2.3 offset puts the
                // left arm's twitch when the base cycle reaches 2.7, about 30 ticks after the
                // right arm's.
                float cycle = (time * 0.09F + side * 2.3F) % 5.0F;
                float jerk = cycle < 0.4F ? Mth.m_14031_(cycle / 0.4F * 3.1415927F) : 0.0F;
                // A fast shiver of up to 0.02 radians runs the whole time the servo is damaged,
                // apart from the twitch.
                float shiver = Mth.m_14031_(time * 2.7F + side) * 0.02F;
                ModelPart arm = right ? rightArm : leftArm;
                ModelPart fore = right ? rightForearm : leftForearm;
                // Besides the shiver, the damaged arm keeps a fixed 0.05 roll, opposite for each
                // side, and a fixed 0.06 pitch, with the twitch adding up to 0.35 more pitch and
                // bending the forearm by up to 0.3.
                arm.f_104205_ += (right ? -0.05F : 0.05F) + shiver;
                arm.f_104203_ += 0.35F * jerk + 0.06F;
                fore.f_104203_ -= 0.3F * jerk;
            }
            if (damage.has(right ? BattleDamage.KNEE_R : BattleDamage.KNEE_L)) {
                ModelPart leg = right ? rightLeg : leftLeg;
                ModelPart shin = right ? rightShin : leftShin;
                ModelPart foot = right ? rightFoot : leftFoot;
                // These products scale the gait rather than replace it: a mech standing still
                // keeps its rest angles, and in motion the damaged shin bends only 35 percent as
                // much.
                shin.f_104203_ *= 0.35F;
                leg.f_104203_ *= 0.8F;
                foot.f_104203_ *= 0.5F;
                // Leg and hips roll toward the damaged side by 0.06 and 0.03. With both knees
                // damaged, the two hip rolls cancel to 0.
                leg.f_104205_ += right ? 0.06F : -0.06F;
                hips.f_104205_ += right ? 0.03F : -0.03F;
            }
        }
        // Chest damage only bends the collar. The collar is a child of the neck, so these offsets
        // ride on top of any neck tilt.
        if (damage.has(BattleDamage.CHEST)) {
            collar.f_104205_ += 0.09F;
            collar.f_104203_ += 0.05F;
        }
    }

    /** Garage repair animations, one per repair job, driven by the job's progress. */
    private void applyRepair(CopperMechEntity mech, float partial, float time) {
        int job = mech.battle.repairJob();
        // Repair poses run only in the garage with a job set. repairAnim gives the job's progress
        // p for this partial tick, and each case maps slices of p to motions.
        if (job < 0 || !mech.inGarage()) return;
        float p = mech.battle.repairAnim(partial);
        switch (job) {
            case BattleDamage.DOME -> { // canopy lifted clear and spun
                // jam rises over p 0 to 0.15 and falls over 0.85 to 1, while the spin progress
                // fills the stretch between them.
                float jam = stage(p, 0.0F, 0.15F) * (1.0F - stage(p, 0.85F, 1.0F));
                // The offsets a GarageAnim at 1 reports, scaled by jam, are taken off the dome,
                // plus 3 more units of lift, pulling the canopy away from where applyService
                // placed it.
                GarageAnim ga = new GarageAnim(1.0F);
                dome.f_104202_ -= ga.domeBack() * jam;
                dome.f_104201_ -= (ga.domeDown() + 3.0F) * jam;
                dome.f_104203_ += 0.35F * jam;
                // The scale eases from the value applyService just set toward 0.9 as jam grows,
                // which is why applyService must run before this method.
                float close = Mth.m_14179_(jam, dome.f_233553_, 0.9F);
                dome.f_233553_ = close; dome.f_233554_ = close; dome.f_233555_ = close;
                dome.f_104204_ += 18.849556F * stage(p, 0.15F, 0.85F); // three full turns
            }
            case BattleDamage.PAULDRON_R, BattleDamage.PAULDRON_L -> { // pauldron lowered back onto the shoulder
                ModelPart shoulder = job == BattleDamage.PAULDRON_R ? rightPauldron : leftPauldron;
                // Over the first 55 percent of p the cap drops from 34 units, about 2.1 blocks,
                // above its seat. It unwinds 3 pi radians (one and a half turns) and wobbles, all
                // reaching rest when seat hits 1. The seating bump then lifts it down and back by
                // up to 1.5 units between p 0.55 and 0.62.
                float seat = stage(p, 0.0F, 0.55F);
                shoulder.f_104201_ -= 34.0F * (1.0F - seat);
                shoulder.f_104204_ += 9.424778F * (1.0F - seat);
                shoulder.f_104203_ += Mth.m_14031_(time * 0.15F) * 0.12F * (1.0F - seat);
                // the seating bump
                shoulder.f_104201_ += Mth.m_14031_(stage(p, 0.55F, 0.62F) * 3.1415927F) * 1.5F;
                // jitter while being fastened
                if (p > 0.62F && p < 0.95F) {
                    // Between p 0.62 and 0.95 the cap shifts sideways by up to 0.15 units and
                    // rolls by up to 0.015 radians.
                    shoulder.f_104200_ += Mth.m_14031_(time * 3.1F) * 0.15F;
                    shoulder.f_104205_ += Mth.m_14031_(time * 2.3F) * 0.015F;
                }
            }
            case BattleDamage.SERVO_R, BattleDamage.SERVO_L -> { // arm repair: tremble, then test swings
                boolean right = job == BattleDamage.SERVO_R;
                ModelPart arm = right ? rightArm : leftArm;
                ModelPart fore = right ? rightForearm : leftForearm;
                ModelPart hand = right ? rightHand : leftHand;
                // Before p 0.3 there is only a small roll tremble. shake then rises over 0.3 to
                // 0.4 and falls over 0.8 to 0.88. While it is up, the arm pitch swings slowly
                // between 0 and -1.1 and the forearm between 0 and -1.2, and the hand rolls by up
                // to 0.7.
                if (p < 0.3F) {
                    arm.f_104205_ += Mth.m_14031_(time * 2.9F) * 0.025F;
                }
                float shake = stage(p, 0.3F, 0.4F) * (1.0F - stage(p, 0.8F, 0.88F));
                arm.f_104203_ += shake * (-1.1F) * (0.5F + 0.5F * Mth.m_14031_(time * 0.22F));
                arm.f_104205_ += shake * (right ? 0.45F : -0.45F) * Mth.m_14031_(time * 0.13F);
                fore.f_104203_ += shake * (-1.2F) * (0.5F + 0.5F * Mth.m_14031_(time * 0.22F + 1.2F));
                hand.f_104205_ += shake * 0.7F * Mth.m_14031_(time * 0.4F);
            }
            case BattleDamage.KNEE_R, BattleDamage.KNEE_L -> { // leg repair: shin dropped off, then test bends
                boolean right = job == BattleDamage.KNEE_R;
                ModelPart leg = right ? rightLeg : leftLeg;
                ModelPart shin = right ? rightShin : leftShin;
                ModelPart foot = right ? rightFoot : leftFoot;
                // ready holds the shin 7 units lower and rolled by 0.5 between p 0.25 and 0.6,
                // easing in from 0.05 and out by 0.75.
                float ready = stage(p, 0.05F, 0.25F) * (1.0F - stage(p, 0.6F, 0.75F));
                shin.f_104201_ += 7.0F * ready;
                shin.f_104205_ += (right ? 0.5F : -0.5F) * ready;
                // three test bends
                if (p > 0.75F && p < 0.98F) {
                    // The sine argument sweeps 0 to 3 pi over p 0.75 to 0.98. Squaring it gives
                    // three humps from 0 to 1, each bending the shin by 1.3 while the thigh and
                    // foot turn the other way by 0.5 and 0.6.
                    float k = Mth.m_14031_(((p - 0.75F) / 0.23F) * 3.1415927F * 3.0F);
                    float kneel = k * k;
                    shin.f_104203_ += 1.3F * kneel;
                    leg.f_104203_ -= 0.5F * kneel;
                    foot.f_104203_ -= 0.6F * kneel;
                }
            }
            case BattleDamage.CHEST -> { // chest access: torso tilted back, collar lowered
                // ready is full from p 0.25 to 0.82. The closing bump is half a sine over p 0.88
                // to 0.95, moving the body's y by at most 0.8 units.
                float ready = stage(p, 0.15F, 0.25F) * (1.0F - stage(p, 0.82F, 0.92F));
                body.f_104203_ -= 0.35F * ready;
                collar.f_104201_ -= 2.0F * ready;
                body.f_104201_ += Mth.m_14031_(stage(p, 0.88F, 0.95F) * 3.1415927F) * 0.8F; // one bump as it closes
            }
            case BattleDamage.THRUSTERS -> { // feet tipped up, brief wiggle test
                // hoist is full from p 0.12 to 0.9. The wiggle runs only between p 0.15 and 0.45
                // and rolls the two feet in opposite directions by up to 0.05.
                float hoist = stage(p, 0.0F, 0.12F) * (1.0F - stage(p, 0.9F, 1.0F));
                rightFoot.f_104203_ += 1.3F * hoist;
                leftFoot.f_104203_ += 1.3F * hoist;
                rightShin.f_104203_ += 0.4F * hoist;
                leftShin.f_104203_ += 0.4F * hoist;
                if (p > 0.15F && p < 0.45F) {
                    float pump = Mth.m_14031_(time * 3.3F) * 0.05F;
                    rightFoot.f_104205_ += pump;
                    leftFoot.f_104205_ -= pump;
                }
            }
            case BattleDamage.PACK -> { // body shudder, then a slow rise and fall
                // Three phases: a shudder before p 0.3; then, up to 0.85, a rise and fall lifting
                // the body by 0 to 0.6 units with a period near 21 ticks (2 pi / 0.3); then no
                // motion.
                if (p < 0.3F) {
                    body.f_104205_ += Mth.m_14031_(time * 2.5F) * 0.015F;
                    body.f_104200_ += Mth.m_14031_(time * 3.7F) * 0.1F;
                } else if (p < 0.85F) {
                    float engaged = 0.5F + 0.5F * Mth.m_14031_(time * 0.3F);
                    body.f_104201_ -= engaged * 0.6F;
                }
            }
            // Other job numbers leave the pose as the earlier steps built it.
            default -> {
            }
        }
    }

    /** Mounted weapons: arms aim at the crosshair, housings unfold on deploy, tips animate while firing. */
    private void applyWeapons(CopperMechEntity mech, float t) {
        // Sum of torso and hip yaw after the gait, punch and moves. Aim yaw subtracts it so
        // weapons point along the aim yaw rather than along the turned body.
        float twist = body.f_104204_ + hips.f_104204_;
        // life rebuilds the fractional age, tick count plus partial tick, for the firing
        // oscillations.
        float life = mech.f_19797_ + t;
        // Side 0 is the right arm and side 1 the left, matching the first index of arms and
        // armTips.
        for (int arm = 0; arm < 2; arm++) {
            int slot = arm == 0 ? CopperMechEntity.RIGHT_ARM : CopperMechEntity.LEFT_ARM;
            int type = mech.armIn(slot);
            float dep = mech.deploy(slot, t);
            for (int k = 1; k < ARM_PARTS.length; k++) {
                // Every housing's visibility is written each frame, so switching type or
                // retracting hides the old housing, and nothing shows while dep is 0.
                arms[arm][k].f_104207_ = dep > 0.0F && k == type;
            }
            // Aiming and tip motion are skipped when retracted, or when the type is 0 or past the
            // last ARM_PARTS entry and so has no housing.
            if (dep <= 0.0F || type <= 0 || type >= ARM_PARTS.length) continue;
            ModelPart housing = arms[arm][type];
            ModelPart tip = armTips[arm][type];
            // Aim the arm at the crosshair, eased in by the start of the deploy.
            if (arm == 0) {
                // stage(dep, 0, 0.4) is the blend weight, so the arm is fully aimed once deploy
                // reaches 0.4, before the housing finishes unfurling at 0.75.
                aimArm(rightArm, rightForearm, rightHand, rightPauldron, mech.aimAngles(slot, t), stage(dep, 0.0F, 0.4F), twist);
            } else {
                aimArm(leftArm, leftForearm, leftHand, leftPauldron, mech.aimAngles(slot, t), stage(dep, 0.0F, 0.4F), twist);
            }
            // At dep 0.5 the unfurl stage is stage(0.5, 0.3, 0.75) ≈ 0.417, so the housing still
            // sits 5 * 0.583 ≈ 2.9 units back. The tip's stage(0.5, 0.7, 1) is 0, so it is still
            // raised a full 6 units.
            housing.f_104202_ += 5.0F * (1.0F - stage(dep, 0.3F, 0.75F)); // unfurl out of the forearm
            tip.f_104201_ -= 6.0F * (1.0F - stage(dep, 0.7F, 1.0F));      // muzzle clears just after
            tip.f_104201_ -= 3.0F * mech.recoil(slot, t);                 // kick back on the shot
            // Firing motion applies only to the arm whose slot is the selected weapon, so the
            // other arm's tip stays still.
            boolean firing = mech.isFiring() && mech.getWeapon() == slot;
            // the grapple's hook head is hidden while the hook is out
            tip.f_104207_ = type != MechUpgrades.ARM_GRAPPLE || mech.getHookState() == 0;

            // Only one branch runs per arm. The shield branch does not depend on firing, so its
            // face tilt is applied on every deployed frame.
            if (firing && type == MechUpgrades.ARM_DUSTER) {
                tip.f_104201_ += 0.25F * Mth.m_14031_(life * 2.1F);
            } else if (firing && type == MechUpgrades.ARM_DRILL) {
                // The drill tip's yaw is set from life, turning 1.6 radians per tick, about one
                // full turn every 4 ticks.
                tip.f_104204_ = life * 1.6F; // drill bit spins
                tip.f_104201_ += 0.15F * Mth.m_14031_(life * 3.3F);
            } else if (firing && type == MechUpgrades.ARM_TESLA) {
                tip.f_104201_ += 0.2F * Mth.m_14031_(life * 4.7F);
            } else if (type == MechUpgrades.ARM_SHIELD) {
                // shield face tilts into place as the deploy finishes
                tip.f_104203_ = -0.9F * (1.0F - stage(dep, 0.7F, 1.0F));
            }

        }

        // Utility pod: the arm rises on deploy, then the pod levels and follows the aim.
        float pdep = mech.deploy(CopperMechEntity.POD, t);
        // Pod visibility follows the same rule as the housings. Each pods[k] flag is set for every
        // k from 1, but it matters only while podArm, their parent, is shown.
        int pt = mech.armIn(CopperMechEntity.POD);
        podArm.f_104207_ = pdep > 0.0F && pt > 0 && pt < pods.length;
        for (int k = 1; k < pods.length; k++) {
            pods[k].f_104207_ = k == pt;
        }
        // Returning here before indexing pods also covers types 0 and 4 or more, which have no
        // pod.
        if (!podArm.f_104207_) return;
        ModelPart pod = pods[pt];
        // aimIn and traverseIn overlap between 0.45 and 0.55, so the pod starts turning while the
        // arm is still rising.
        float aimIn = stage(pdep, 0.0F, 0.55F);
        float traverseIn = stage(pdep, 0.45F, 1.0F);
        float[] pa = mech.aimAngles(CopperMechEntity.POD, t);
        // At aimIn 1 the arm's pitch is minus the body's, so it stands upright whatever the torso
        // lean; at aimIn 0 it lies folded at -1.6.
        podArm.f_104203_ = -1.6F * (1.0F - aimIn) - body.f_104203_ * aimIn; // folded down, then upright
        // Pod pitch takes off both parent pitches. With the arm upright, pa[0] - body - (-body) =
        // pa[0], so at traverseIn 1 the pod's elevation is exactly the aim pitch.
        pod.f_104203_ = Mth.m_14179_(traverseIn, -1.1F, pa[0] - body.f_104203_ - podArm.f_104203_); // elevation
        pod.f_104204_ = Mth.m_14179_(traverseIn, 0.0F, pa[1] - twist);              // traverse
        // Recoil pushes the pod along z by 2 units per unit of recoil.
        pod.f_104202_ += 2.0F * mech.recoil(CopperMechEntity.POD, t); // kick
    }

    /** Blend an arm toward the aim pitch/yaw (radians) by weight amt. */
    private void aimArm(ModelPart arm, ModelPart forearm, ModelPart hand, ModelPart pauldron, float[] aim, float amt, float twist) {
        // -pi/2 swings the hanging arm up a quarter turn, and the body's pitch is removed because
        // the arm inherits it. Aim pitch 0 with body pitch 0.1 gives a target of -1.671 radians.
        arm.f_104203_ = Mth.m_14179_(amt, arm.f_104203_, -1.5707964F + aim[0] - body.f_104203_);
        // twist cancels the torso and hip yaw, since the arm hangs below both
        arm.f_104204_ = Mth.m_14179_(amt, arm.f_104204_, aim[1] - twist);
        // Roll and the forearm and hand bends blend to 0, so at full weight the whole arm lies
        // straight along the aim.
        arm.f_104205_ = Mth.m_14179_(amt, arm.f_104205_, 0.0F);
        forearm.f_104203_ = Mth.m_14179_(amt, forearm.f_104203_, 0.0F);
        hand.f_104203_ = Mth.m_14179_(amt, hand.f_104203_, 0.0F);
        // The pauldron is set outright from the already blended arm pitch, so it keeps turning
        // against the arm even at small weights.
        pauldron.f_104203_ = -arm.f_104203_ * 0.6F;
    }

    /**
     * Moves the pose stack to the lens of the lazer on the given arm.
     */
    void intoLazerLens(PoseStack ps, boolean left) {
        // The offset is applied before walking the chain so the lens matches the model as drawn in
        // first person, then removed so the pose stays as setupAnim left it. The pose stack is not
        // pushed here, so the caller must save and restore it.
        firstPersonOffset(true);
        intoBody(ps);
        (left ? leftArm : rightArm).m_104299_(ps);
        (left ? leftForearm : rightForearm).m_104299_(ps);
        // Index 2 on each side is the lazer housing, the position of "lazer" in ARM_PARTS.
        arms[left ? 1 : 0][2].m_104299_(ps);
        armTips[left ? 1 : 0][2].m_104299_(ps);
        ps.m_252880_(0.0F, 0.425F, 0.0F);
        firstPersonOffset(false);
    }

    /** Leg swing amplitude for a given run amount. */
    public static float legSwing(float run) {
        // Amplitude runs from 0.6 at a walk to 1.1 at a full run; run 0.5 gives 0.85.
        return Mth.m_14179_(run, 0.6F, 1.1F);
    }

    public static float legSwing(float run, float calm) {
        // The calm weight pulls the run-based amplitude toward a fixed 0.72. Run 1 with calm 0.5
        // gives 1.1 + 0.5 * (0.72 - 1.1) = 0.91.
        return Mth.m_14179_(calm, legSwing(run), 0.72F);
    }

    /** Windup → strike → retract for a punch with the given arm. */
    private void applyPunch(float p, boolean left) {
        // windup peaks at p 0.3 and is gone by 0.45. punch rises over 0.3 to 0.5, holds to 0.7,
        // then falls to 0 at 1. At p 0.4, windup is 1 - stage(0.4, 0.3, 0.45) = 1 - 0.741 = 0.259
        // and punch is 0.5.
        float windup = stage(p, 0.0F, 0.30F) * (1.0F - stage(p, 0.30F, 0.45F));
        float punch = stage(p, 0.30F, 0.50F) * (1.0F - stage(p, 0.70F, 1.00F));
        // dir flips the sign of every yaw and roll target, so a left punch mirrors a right one.
        float dir = left ? -1.0F : 1.0F;

        ModelPart strike = left ? leftArm : rightArm;
        ModelPart strikeFore = left ? leftForearm : rightForearm;
        ModelPart strikeHand = left ? leftHand : rightHand;
        ModelPart strikePauldron = left ? leftPauldron : rightPauldron;
        ModelPart guard = left ? rightArm : leftArm;
        ModelPart guardFore = left ? rightForearm : leftForearm;
        // The front leg is on the side opposite the striking arm, and the back leg on the same
        // side.
        ModelPart frontLeg = left ? rightLeg : leftLeg;
        ModelPart backLeg = left ? leftLeg : rightLeg;
        ModelPart frontShin = left ? rightShin : leftShin;

        // strike arm: coiled raise -> horizontal thrust -> recover (overriding the gait swing)
        strike.f_104203_ = Mth.m_14179_(punch, Mth.m_14179_(windup, strike.f_104203_, 0.55F), -1.62F);
        // Each target is a nested blend. The inner one moves the gait angle toward the coiled pose
        // by windup, and the outer one moves that result toward the thrust pose by punch. At p 0.4
        // the strike pitch lies halfway between the partly coiled angle and -1.62.
        strike.f_104204_ = Mth.m_14179_(punch, Mth.m_14179_(windup, strike.f_104204_, -0.15F * dir), 0.22F * dir);
        strike.f_104205_ = Mth.m_14179_(punch, Mth.m_14179_(windup, strike.f_104205_, 0.25F * dir), 0.0F);
        strikeFore.f_104203_ = Mth.m_14179_(punch, Mth.m_14179_(windup, strikeFore.f_104203_, -1.95F), -0.05F);
        strikeHand.f_104203_ = Mth.m_14179_(punch, Mth.m_14179_(windup, strikeHand.f_104203_, -0.3F), 0.1F);
        // The striking arm slides 2.5 units along z at full punch and 1.5 units the other way at
        // full windup.
        strike.f_104202_ += 2.5F * punch - 1.5F * windup;
        strikePauldron.f_104203_ = Mth.m_14179_(punch, strikePauldron.f_104203_, 0.6F);

        // guard arm tucks up for defence
        guard.f_104203_ = Mth.m_14179_(Math.max(windup, punch), guard.f_104203_, -0.7F);
        // The guard arm uses the larger of windup and punch, so it stays tucked from the start of
        // the windup to the end of the recovery without dropping where one weight fades and the
        // other rises.
        guardFore.f_104203_ = Mth.m_14179_(Math.max(windup, punch), guardFore.f_104203_, -1.85F);

        // full-body torque: coil back to the off side, uncoil through the blow
        body.f_104204_ = Mth.m_14179_(punch, Mth.m_14179_(windup, body.f_104204_, 0.4F * dir), -0.45F * dir);
        // Torso and hips coil toward one side on the windup and swing past centre to the other on
        // the punch, with the hips turning about 40 percent as far as the torso.
        hips.f_104204_ = Mth.m_14179_(punch, Mth.m_14179_(windup, hips.f_104204_, 0.15F * dir), -0.18F * dir);
        // chest drives forward into the blow
        body.f_104203_ = Mth.m_14179_(punch, body.f_104203_, 0.14F);
        // The neck turns back by half the torso yaw, so the head turns less than the chest.
        neck.f_104204_ = -body.f_104204_ * 0.5F;

        // drop into the strike: front knee bends and braces, back leg kicks
        frontLeg.f_104203_ = Mth.m_14179_(punch, frontLeg.f_104203_, -0.32F);
        frontShin.f_104203_ = Mth.m_14179_(punch, frontShin.f_104203_, 0.3F);
        backLeg.f_104203_ = Mth.m_14179_(punch, backLeg.f_104203_, 0.22F);
        // The hips drop 0.8 units at full punch, lowering the whole body into the strike.
        hips.f_104201_ += 0.8F * punch;
    }

    /** Special moves: two-armed ground slam and the right-hand grab, squeeze and throw. */
    private void applyMoves(CopperMechEntity mech, float partial) {
        MechMoves moves = mech.moves;
        float now = mech.f_19797_ + partial;
        // The right hand's x and z scale return to 1 each frame because only the holding branch
        // below changes them; its y scale is never touched here.
        rightHand.f_233553_ = 1.0F;
        rightHand.f_233555_ = 1.0F;
        float up = 0.0F;
        if (moves.slamming()) {
            // up ramps from 0 to 1 over the first 5 ticks after the slam starts and stays at 1
            // while slamming. When not slamming it is 0.
            up = stage(now - moves.slamStartC, 0.0F, 5.0F);
        }
        float landT = now - moves.slamLandC;
        // land is 1 for the first 5 ticks after landing, fades out by tick 16, and is 0 before the
        // landing time and after that window. For example, 10.5 ticks after landing it is 1 -
        // stage(10.5, 5, 16) = 0.5.
        float land = landT >= 0.0F && landT < 16.0F ? 1.0F - stage(landT, 5.0F, 16.0F) : 0.0F;
        // The raised pose wins over the landing: the landing pose applies only once up is 0.
        if (up > 0.0F) {
            // both arms raised overhead, crouched
            rightArm.f_104203_ = Mth.m_14179_(up, rightArm.f_104203_, -2.95F);
            leftArm.f_104203_ = Mth.m_14179_(up, leftArm.f_104203_, -2.95F);
            rightArm.f_104205_ = Mth.m_14179_(up, rightArm.f_104205_, -0.32F);
            leftArm.f_104205_ = Mth.m_14179_(up, leftArm.f_104205_, 0.32F);
            rightForearm.f_104203_ = Mth.m_14179_(up, rightForearm.f_104203_, -0.55F);
            leftForearm.f_104203_ = Mth.m_14179_(up, leftForearm.f_104203_, -0.55F);
            rightPauldron.f_104203_ = Mth.m_14179_(up, rightPauldron.f_104203_, 0.9F);
            leftPauldron.f_104203_ = Mth.m_14179_(up, leftPauldron.f_104203_, 0.9F);
            body.f_104203_ = Mth.m_14179_(up, body.f_104203_, -0.12F);
            rightLeg.f_104203_ = Mth.m_14179_(up, rightLeg.f_104203_, -0.35F);
            leftLeg.f_104203_ = Mth.m_14179_(up, leftLeg.f_104203_, -0.25F);
            rightShin.f_104203_ = Mth.m_14179_(up, rightShin.f_104203_, 0.8F);
            leftShin.f_104203_ = Mth.m_14179_(up, leftShin.f_104203_, 0.7F);
        } else if (land > 0.0F) {
            // arms come down on impact, deep crouch, then recover
            float hit = stage(landT, 0.0F, 2.0F);
            // hit ramps over the first 2 ticks after landing. It swings the arm target from -2.95
            // overhead to -0.55 and deepens the body bow and hip drop; at full land and hit the
            // hips drop 5.5 units.
            float armX = Mth.m_14179_(hit, -2.95F, -0.55F);
            rightArm.f_104203_ = Mth.m_14179_(land, rightArm.f_104203_, armX);
            leftArm.f_104203_ = Mth.m_14179_(land, leftArm.f_104203_, armX);
            rightArm.f_104205_ = Mth.m_14179_(land, rightArm.f_104205_, -0.2F);
            leftArm.f_104205_ = Mth.m_14179_(land, leftArm.f_104205_, 0.2F);
            rightForearm.f_104203_ = Mth.m_14179_(land, rightForearm.f_104203_, -0.15F);
            leftForearm.f_104203_ = Mth.m_14179_(land, leftForearm.f_104203_, -0.15F);
            rightHand.f_104203_ = Mth.m_14179_(land, rightHand.f_104203_, 0.2F);
            leftHand.f_104203_ = Mth.m_14179_(land, leftHand.f_104203_, 0.2F);
            body.f_104203_ = Mth.m_14179_(land, body.f_104203_, 0.55F * hit);
            neck.f_104203_ = Mth.m_14179_(land, neck.f_104203_, -0.35F * hit);
            rightLeg.f_104203_ = Mth.m_14179_(land, rightLeg.f_104203_, -0.75F);
            leftLeg.f_104203_ = Mth.m_14179_(land, leftLeg.f_104203_, -0.6F);
            rightShin.f_104203_ = Mth.m_14179_(land, rightShin.f_104203_, 1.25F);
            leftShin.f_104203_ = Mth.m_14179_(land, leftShin.f_104203_, 1.1F);
            rightFoot.f_104203_ = Mth.m_14179_(land, rightFoot.f_104203_, -0.5F);
            leftFoot.f_104203_ = Mth.m_14179_(land, leftFoot.f_104203_, -0.5F);
            hips.f_104201_ += 5.5F * land * hit;
        }
        // Everything below applies only while the moves state reports holding.
        if (!moves.holding()) return;
        // grip eases in over 5 ticks from the grip time. squeeze is one sine pulse over 8 ticks
        // that peaks at 1 four ticks in. wind ramps over the 8 ticks after the throw time and is 0
        // outside that window, so after 8 ticks the arm targets return to the held pose.
        float grip = stage(now - moves.gripC, 0.0F, 5.0F);
        float sq = now - moves.squeezeC;
        float squeeze = sq >= 0.0F && sq < 8.0F ? Mth.m_14031_(sq / 8.0F * 3.1415927F) : 0.0F;
        float th = now - moves.throwC;
        float wind = th >= 0.0F && th < 8.0F ? stage(th, 0.0F, 8.0F) : 0.0F;
        // The inner blend picks between the held pose and the throw pose by wind, and the outer
        // one brings the current arm angle to that target by grip.
        rightArm.f_104203_ = Mth.m_14179_(grip, rightArm.f_104203_, Mth.m_14179_(wind, -1.35F, -2.75F));
        rightArm.f_104204_ = Mth.m_14179_(grip, rightArm.f_104204_, Mth.m_14179_(wind, 0.18F, -0.2F));
        rightArm.f_104205_ = Mth.m_14179_(grip, rightArm.f_104205_, 0.0F);
        // During a squeeze the forearm also trembles by up to 0.05 radians on top of the grip
        // blend.
        rightForearm.f_104203_ = Mth.m_14179_(grip, rightForearm.f_104203_, Mth.m_14179_(wind, -0.35F, -1.1F))
                + 0.05F * squeeze * Mth.m_14031_(now * 3.1F);
        rightHand.f_104203_ = Mth.m_14179_(grip, rightHand.f_104203_, 0.35F + 0.25F * squeeze);
        // hand shrinks slightly as it clenches
        float clench = 1.0F - 0.08F * grip - 0.14F * squeeze;
        // At full grip and the squeeze peak the hand scale is 1 - 0.08 - 0.14 = 0.78 on x and z.
        rightHand.f_233553_ = clench;
        rightHand.f_233555_ = clench;
        rightPauldron.f_104203_ = Mth.m_14179_(grip, rightPauldron.f_104203_, 0.7F + 0.5F * wind);
        // Torso and hips turn and the torso tips back by the throw weight alone, so they move only
        // during the 8-tick throw wind-up.
        body.f_104204_ = Mth.m_14179_(wind, body.f_104204_, 0.45F);
        hips.f_104204_ = Mth.m_14179_(wind, hips.f_104204_, 0.15F);
        body.f_104203_ = Mth.m_14179_(wind, body.f_104203_, -0.15F);
    }

    /** Folded pose blend: u = 1 is fully unfolded, u = 0 fully folded. */
    void applyFold(float u) {
        // At u of 1 or more the method returns at once, so an unfolded mech keeps its pose
        // untouched.
        if (u >= 1.0F) return;
        // The four weights overlap as u falls from 1: the neck starts below 1, the legs below 0.8,
        // the arms below 0.6 and the shoulders below 0.45. Unfolding replays the same staging in
        // reverse.
        float shoulders = 1.0F - stage(u, 0.0F, 0.45F);
        float arms = 1.0F - stage(u, 0.12F, 0.6F);
        float legs = 1.0F - stage(u, 0.3F, 0.8F);
        float neckIn = 1.0F - stage(u, 0.62F, 1.0F);
        // thigh and shin are the fold's leg and knee angles, and the hip drop uses lengths 13 and
        // 12, the shin and foot pivot spacings. Fully folded, cos(-0.6) ≈ 0.825 and cos(0.65) ≈
        // 0.796, so the hips move 25 - (10.73 + 9.55) ≈ 4.7 units down. Unfolded, both angles are
        // 0 and the drop is 0.
        float thigh = Mth.m_14179_(legs, 0.0F, -0.6F);
        float shin = Mth.m_14179_(legs, 0.0F, 1.25F);
        // lower the hips by the height the bent legs lose
        hips.f_104201_ += 25.0F - (13.0F * Mth.m_14089_(thigh) + 12.0F * Mth.m_14089_(thigh + shin));
        rightLeg.f_104203_ = Mth.m_14179_(legs, rightLeg.f_104203_, -0.6F);
        leftLeg.f_104203_ = Mth.m_14179_(legs, leftLeg.f_104203_, -0.6F);
        rightShin.f_104203_ = Mth.m_14179_(legs, rightShin.f_104203_, 1.25F);
        leftShin.f_104203_ = Mth.m_14179_(legs, leftShin.f_104203_, 1.25F);
        rightFoot.f_104203_ = Mth.m_14179_(legs, rightFoot.f_104203_, -0.65F);
        leftFoot.f_104203_ = Mth.m_14179_(legs, leftFoot.f_104203_, -0.65F);
        // Hip yaw fades with the leg weight, while body yaw and roll below fade with the arm
        // weight, so the torso straightens a little later than the hips.
        hips.f_104204_ = Mth.m_14179_(legs, hips.f_104204_, 0.0F);
        body.f_104203_ = Mth.m_14179_(legs, body.f_104203_, 0.22F);
        body.f_104204_ = Mth.m_14179_(arms, body.f_104204_, 0.0F);
        body.f_104205_ = Mth.m_14179_(arms, body.f_104205_, 0.0F);
        rightArm.f_104203_ = Mth.m_14179_(arms, rightArm.f_104203_, -0.15F);
        leftArm.f_104203_ = Mth.m_14179_(arms, leftArm.f_104203_, -0.15F);
        rightArm.f_104204_ = Mth.m_14179_(arms, rightArm.f_104204_, -0.35F);
        leftArm.f_104204_ = Mth.m_14179_(arms, leftArm.f_104204_, 0.35F);
        rightArm.f_104205_ = Mth.m_14179_(arms, rightArm.f_104205_, -0.1F);
        leftArm.f_104205_ = Mth.m_14179_(arms, leftArm.f_104205_, 0.1F);
        rightForearm.f_104203_ = Mth.m_14179_(arms, rightForearm.f_104203_, -2.5F);
        leftForearm.f_104203_ = Mth.m_14179_(arms, leftForearm.f_104203_, -2.5F);
        rightHand.f_104203_ = Mth.m_14179_(arms, rightHand.f_104203_, -0.7F);
        leftHand.f_104203_ = Mth.m_14179_(arms, leftHand.f_104203_, -0.7F);
        rightPauldron.f_104203_ = Mth.m_14179_(arms, rightPauldron.f_104203_, 0.3F);
        leftPauldron.f_104203_ = Mth.m_14179_(arms, leftPauldron.f_104203_, 0.3F);
        // The arms move 5 units toward the body and 2 down, in opposite x directions for each side
        // because they sit on opposite sides of x = 0.
        rightArm.f_104200_ += 5.0F * shoulders;
        leftArm.f_104200_ -= 5.0F * shoulders;
        rightArm.f_104201_ += 2.0F * shoulders;
        leftArm.f_104201_ += 2.0F * shoulders;
        rightPauldron.f_104200_ += 3.0F * shoulders;
        leftPauldron.f_104200_ -= 3.0F * shoulders;
        rightPauldron.f_104201_ += 1.5F * shoulders;
        leftPauldron.f_104201_ += 1.5F * shoulders;
        // The neck sinks 8 units into the body when fully folded.
        neck.f_104201_ += 8.0F * neckIn;
        neck.f_104203_ = Mth.m_14179_(neckIn, neck.f_104203_, -0.22F);
    }

    /** Smoothstep remap: 0 at lo → 1 at hi, eased. */
    private static float stage(float v, float lo, float hi) {
        // Clamp to 0 to 1, then compute 3v² - 2v³. For example, stage(0.4, 0.3, 0.5) = 0.5 and
        // stage(0.375, 0.3, 0.6) = 0.25² * 2.5 ≈ 0.156. Every call in this class passes lo below
        // hi.
        v = Mth.m_14036_((v - lo) / (hi - lo), 0.0F, 1.0F);
        return v * v * (3.0F - 2.0F * v);
    }

    /** Rest pose fully folded, with all weapons and the pod hidden. */
    void foldedPose() {
        // Reset first so no gait or weapon angles leak into the folded pose. The pods need no
        // change, since hiding podArm hides them.
        root.m_171331_().forEach(ModelPart::m_233569_);
        for (int k = 1; k < ARM_PARTS.length; k++) {
            arms[0][k].f_104207_ = false;
            arms[1][k].f_104207_ = false;
        }
        podArm.f_104207_ = false;
        // u = 0 makes every fold weight 1, so each blended angle lands exactly on its folded
        // target.
        applyFold(0.0F);
    }

    @Override
    public void m_7695_(PoseStack ps, VertexConsumer vc, int light, int overlay,
                               float r, float g, float b, float a) {
        // The dome part is hidden here; the canopy is drawn separately by renderDome.
        dome.f_104207_ = false;
        // The first-person shift is applied, the tree drawn and the shift undone, so the pose
        // stays as setupAnim left it for renderDome and the transform helpers.
        firstPersonOffset(true);
        root.m_104306_(ps, vc, light, overlay, r, g, b, a);
        firstPersonOffset(false);
        // The dome is made visible again after drawing, so its flag is set for any other code that
        // walks the tree.
        dome.f_104207_ = true;
    }

    private void firstPersonOffset(boolean in) {
        // Nothing happens unless the pilot view is on. Calls come in pairs, true then false, so
        // the two shifts cancel.
        if (!firstPersonPilot) return;
        float s = in ? FIRST_PERSON_DROP : -FIRST_PERSON_DROP;
        // The body moves down 7 units while the neck, its child, moves up 7. The neck and
        // everything on it stay where they were, and the torso, arms and pod arm sit lower.
        body.f_104201_ += s;
        neck.f_104201_ -= s;
        // the collar is hidden while the first-person offset is applied
        collar.f_104207_ = !in;
    }

    /** Root->body transform. */
    void intoBody(PoseStack ps) {
        // Applies each transform in parent-to-child order. The stack is changed in place, so
        // callers push and pop around it as renderDome does.
        root.m_104299_(ps);
        hips.m_104299_(ps);
        body.m_104299_(ps);
    }

    /** Root->neck transform. */
    void intoNeck(PoseStack ps) {
        // Same chain as intoBody plus the neck, so the result is the frame the collar and dome
        // marker live in.
        intoBody(ps);
        neck.m_104299_(ps);
    }

    // The canopy bubble: radius 9 model units (9/16 block), height 10 model units.
    private static final int DOME_SEGMENTS = 32;
    /**
     * 12 rings by 32 segments gives 384 quads per canopy draw.
     */
    private static final int DOME_RINGS = 12;
    /**
     * DOME_Y and DOME_Z move the canopy centre 1 unit up and half a unit toward negative z from
     * the dome part's pivot.
     */
    static final float DOME_Y = -1.0F;
    static final float DOME_Z = -0.5F;
    static final float DOME_R = 9.0F;
    /** Canopy rise in model units. */
    static final float DOME_H = 10.0F;
    /** Lowest latitude of the canopy when seen from outside. */
    static final float DOME_LAT_MIN = -0.2F;
    /** Lowest latitude of the canopy in first person. */
    static final float DOME_LAT_MIN_FIRST_PERSON = -0.5F;
    /**
     * While true, drawing and the transform helpers apply the body drop, hide the collar, pin the
     * canopy to rest offsets and extend it lower.
     */
    boolean firstPersonPilot;
    /** Model units the body is shifted while rendering for the first-person pilot. */
    static final float FIRST_PERSON_DROP = 7.0F;

    /** Draws the canopy dome as a latitude/longitude quad mesh. */
    void renderDome(PoseStack ps, VertexConsumer vc, int light, int overlay) {
        // Push and pop keep the dome transform from leaking into the caller's stack.
        ps.m_85836_();
        intoDome(ps);
        // Normals follow the sphere direction so the dome shades as a curved surface.
        Matrix4f mat = ps.m_85850_().m_252922_();
        Matrix3f nor = ps.m_85850_().m_252943_();
        // First person extends the canopy further below its equator, to -0.5 instead of -0.2
        // radians.
        float minLat = firstPersonPilot ? DOME_LAT_MIN_FIRST_PERSON : DOME_LAT_MIN;
        for (int r = 0; r < DOME_RINGS; r++) {
            // Ring r is an even slice from minLat up to the pole at pi/2. With minLat -0.2 each
            // ring covers (pi/2 + 0.2) / 12 ≈ 0.148 radians, so the first ring runs from -0.2 to
            // about -0.052.
            float lo = Mth.m_14179_(r / (float) DOME_RINGS, minLat, 1.5707964F);
            float hi = Mth.m_14179_((r + 1) / (float) DOME_RINGS, minLat, 1.5707964F);
            for (int s = 0; s < DOME_SEGMENTS; s++) {
                // Segment s covers 2 pi / 32 of longitude. The last segment ends at exactly 2 pi,
                // where the first begins at 0.
                float a0 = s / (float) DOME_SEGMENTS * 6.2831855F;
                float a1 = (s + 1) / (float) DOME_SEGMENTS * 6.2831855F;
                // Vertices go lo-a0, lo-a1, hi-a1, hi-a0, one quad per cell. Using the same
                // winding for every cell makes every face point the same way.
                domeVertex(vc, mat, nor, minLat, lo, a0, light, overlay);
                domeVertex(vc, mat, nor, minLat, lo, a1, light, overlay);
                domeVertex(vc, mat, nor, minLat, hi, a1, light, overlay);
                domeVertex(vc, mat, nor, minLat, hi, a0, light, overlay);
            }
        }
        ps.m_85849_();
    }

    void intoDome(PoseStack ps) {
        // In first person the canopy ignores the animated pose and all rotations. Summing only the
        // rest offsets (hips -5, body -4, neck -24, dome 0) places it 33 units, about 2.06 blocks,
        // above the root's own offset, however the body moves.
        if (firstPersonPilot) {
            // First person: sum only the rest offsets along the chain, ignoring the animation.
            float x = 0.0F;
            float y = 0.0F;
            float z = 0.0F;
            for (ModelPart part : new ModelPart[]{root, hips, body, neck, dome}) {
                PartPose pose = part.m_233566_();
                x += pose.f_171405_;
                y += pose.f_171406_;
                z += pose.f_171407_;
            }
            // Dividing by 16 turns model units into the blocks the pose stack works in.
            ps.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        } else {
            // Outside first person the canopy follows the full animated chain, rotations included,
            // and lands on the dome marker's transform.
            firstPersonOffset(true);
            intoNeck(ps);
            dome.m_104299_(ps);
            firstPersonOffset(false);
        }
        // The fixed canopy offset applies in both modes, after the chain or the summed rest
        // offsets.
        ps.m_252880_(0.0F, DOME_Y / 16.0F, DOME_Z / 16.0F);
    }

    void intoBodyDrawn(PoseStack ps) {
        // Gives the body transform as it is drawn, including the first-person drop, whereas
        // intoBody alone uses the pose without it.
        firstPersonOffset(true);
        intoBody(ps);
        firstPersonOffset(false);
    }

    /**
     * One dome vertex.
     *
     * Coordinates are in blocks, the normal is unit-length, and UVs wrap once around the dome.
     *
     * lat = 0 is the equator, lat = pi/2 is the -Y pole (the top).
     */
    private static void domeVertex(VertexConsumer vc, Matrix4f mat, Matrix3f nor, float minLat, float lat, float lon, int packedLight, int packedOverlay) {
        // A direction on the unit sphere from latitude and longitude. The sine is negated so
        // positive latitude points up, since model y grows downward.
        float cosLat = Mth.m_14089_(lat);
        float nx = cosLat * Mth.m_14089_(lon);
        float ny = -Mth.m_14031_(lat);
        float nz = cosLat * Mth.m_14031_(lon);
        // Radius 9 horizontally and 10 vertically make the canopy slightly taller than wide. Lat 0
        // with lon 0 gives (0.5625, 0, 0) blocks, and lat pi/2 gives (0, -0.625, 0).
        float x = DOME_R * nx / 16.0F;
        float y = DOME_H * ny / 16.0F;
        float z = DOME_R * nz / 16.0F;
        // u runs 0 to 1 once around. v is 1 at minLat and 0 at the pole; lat 0 with minLat -0.2
        // gives 1 - 0.2 / 1.771 ≈ 0.887.
        float u = lon / 6.2831855F;
        float v = 1.0F - (lat - minLat) / (1.5707964F - minLat);

        // A white, fully opaque vertex colour leaves the texture unchanged. The position goes
        // through the pose matrix and the normal through the normal matrix, then the vertex is
        // ended.
        vc.m_252986_(mat, x, y, z)
                .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                .m_7421_(u, v)
                .m_86008_(packedOverlay)
                .m_85969_(packedLight)
                .m_252939_(nor, nx, ny, nz)
                .m_5752_();
    }
}
