/*
 * Builds and animates a client-side model for MinionEntity: a squat armoured body on two legs, a
 * helmet dome holding a small fish with fins, jaw and tail, three rising bubbles, and two arms
 * ending in curled gloved fingers. createBodyLayer defines the part tree with cubes, texture
 * offsets and pivots on a 256 by 256 texture, and the constructor fetches the animated parts from
 * the baked tree by the same names. Each frame m_6973_ first resets every part to its defined
 * pose, then sets rotations, offsets and scales from walking speed, age in ticks, head angles and
 * attack progress. The legs hang from the root while the head and arms hang from the body, so body
 * lean and sway carry the head and arms but never the legs.
 */
package com.dravoro.metromanlives.megamind;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * One field is kept per animated joint; parts that m_6973_ never touches, like the thumbs, stay in
 * the tree without fields and keep their defined pose.
 */
public class MinionModel extends HierarchicalModel<MinionEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("metromanlives", "minion"), "main");

    private final ModelPart root, body, head, fish, tail, jaw, finR, finL,
            rightArm, rightForearm, rightHand, rightFingers, rightTips,
            leftArm, leftForearm, leftHand, leftFingers, leftTips,
            rightLeg, rightShin, leftLeg, leftShin;
    // bubbles rising inside the helmet
    private final ModelPart[] bubbles = new ModelPart[3];

    /**
     * Expects the tree baked from createBodyLayer: each lookup starts from its parent, so the
     * nesting here must mirror the nesting there (jaw under fish, fish under head, head under
     * body), and a name changed in only one place breaks the lookup.
     */
    public MinionModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.fish = head.m_171324_("fish");
        this.tail = fish.m_171324_("tail");
        this.jaw = fish.m_171324_("jaw");
        this.finR = fish.m_171324_("fin_r");
        this.finL = fish.m_171324_("fin_l");
        // Builds the names bubble0 to bubble2 from the index, so the array length of three must
        // match the three bubble parts defined in createBodyLayer.
        for (int i = 0; i < bubbles.length; i++) {
            this.bubbles[i] = head.m_171324_("bubble" + i);
        }
        this.rightArm = body.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.rightFingers = rightHand.m_171324_("right_fingers");
        this.rightTips = rightFingers.m_171324_("right_tips");
        this.leftArm = body.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.leftFingers = leftHand.m_171324_("left_fingers");
        this.leftTips = leftFingers.m_171324_("left_tips");
        this.rightLeg = root.m_171324_("right_leg");
        this.rightShin = rightLeg.m_171324_("right_shin");
        this.leftLeg = root.m_171324_("left_leg");
        this.leftShin = leftLeg.m_171324_("left_shin");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // ------------------ legs ------------------

        PartDefinition rightLeg = root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.5F, -1.0F, -3.5F, 7.0F, 5.0F, 7.0F), PartPose.m_171419_(-4.5F, 13.0F, 0.0F));
        // The shin is its own child, pivoted 4 below the leg, so it can bend at the knee
        // separately; the strap coincides with the top of the shin column and is inflated by 0.2
        // so it shows just outside it.
        rightLeg.m_171599_("right_shin", CubeListBuilder.m_171558_()
                .m_171514_(28, 0).m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 2.0F, 5.0F)     // collar
                .m_171514_(48, 0).m_171481_(-3.0F, 2.0F, -3.0F, 6.0F, 4.0F, 6.0F)     // shin column
                .m_171514_(72, 0).m_171488_(-3.0F, 2.0F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.2F))  // strap
                .m_171514_(96, 0).m_171481_(-4.0F, 5.0F, -5.0F, 8.0F, 2.0F, 8.0F)     // shoe
                .m_171514_(128, 0).m_171481_(-3.9F, 6.0F, -6.0F, 2.0F, 1.0F, 1.0F)    // toes
                .m_171514_(134, 0).m_171481_(-1.2F, 6.0F, -6.0F, 2.0F, 1.0F, 1.0F)
                .m_171514_(140, 0).m_171481_(1.5F, 6.0F, -6.0F, 2.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, 4.0F, 0.0F));

        // Mirrors the right leg at x 4.5 with the same geometry and its own texture offsets, so
        // any shape change has to be made in both legs.
        PartDefinition leftLeg = root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(146, 0).m_171481_(-3.5F, -1.0F, -3.5F, 7.0F, 5.0F, 7.0F), PartPose.m_171419_(4.5F, 13.0F, 0.0F));
        leftLeg.m_171599_("left_shin", CubeListBuilder.m_171558_()
                .m_171514_(174, 0).m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 2.0F, 5.0F)
                .m_171514_(194, 0).m_171481_(-3.0F, 2.0F, -3.0F, 6.0F, 4.0F, 6.0F)
                .m_171514_(218, 0).m_171488_(-3.0F, 2.0F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.2F))
                .m_171514_(218, 7).m_171481_(-4.0F, 5.0F, -5.0F, 8.0F, 2.0F, 8.0F)
                .m_171514_(242, 0).m_171481_(-3.9F, 6.0F, -6.0F, 2.0F, 1.0F, 1.0F)
                .m_171514_(248, 0).m_171481_(-1.2F, 6.0F, -6.0F, 2.0F, 1.0F, 1.0F)
                .m_171514_(128, 2).m_171481_(1.5F, 6.0F, -6.0F, 2.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, 4.0F, 0.0F));

        // ------------------ body / torso ------------------

        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(28, 10).m_171481_(-9.0F, -24.0F, -6.0F, 18.0F, 22.0F, 12.0F)   // barrel belly
                .m_171514_(88, 10).m_171481_(-7.5F, -3.0F, -4.5F, 15.0F, 3.0F, 9.0F)      // belt
                .m_171514_(174, 10).m_171481_(-6.5F, -9.0F, -6.8F, 13.0F, 7.0F, 1.0F)
                .m_171514_(72, 7).m_171481_(-5.0F, -2.5F, -6.3F, 10.0F, 2.0F, 1.0F)       // belt buckle
                .m_171514_(136, 18).m_171481_(-9.5F, -11.5F, -6.5F, 19.0F, 3.0F, 13.0F)
                .m_171514_(0, 12).m_171481_(-8.5F, -20.5F, -7.6F, 8.0F, 8.0F, 2.0F)
                .m_171514_(202, 17).m_171481_(0.5F, -20.5F, -7.6F, 8.0F, 8.0F, 2.0F)
                .m_171514_(136, 12).m_171481_(-6.0F, -23.5F, -7.0F, 12.0F, 3.0F, 1.0F)    // chest logo
                .m_171514_(200, 27).m_171481_(-8.0F, -26.0F, -6.5F, 16.0F, 2.0F, 12.0F)
                .m_171514_(250, 2).m_171481_(-9.6F, -26.0F, -6.6F, 2.0F, 15.0F, 1.0F)
                .m_171514_(20, 12).m_171481_(7.6F, -26.0F, -6.6F, 2.0F, 15.0F, 1.0F)
                .m_171514_(0, 22).m_171481_(-2.0F, -23.0F, 5.6F, 4.0F, 14.0F, 1.0F),
                PartPose.m_171419_(0.0F, 13.0F, 0.0F));

        // ------------------ helmet dome ------------------

        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(88, 22).m_171481_(-5.5F, -2.0F, -5.5F, 11.0F, 2.0F, 11.0F)     // neck ring
                .m_171514_(134, 2).m_171481_(-6.5F, -7.0F, -1.5F, 1.0F, 3.0F, 3.0F)       // ear pads
                .m_171514_(202, 10).m_171481_(5.5F, -7.0F, -1.5F, 1.0F, 3.0F, 3.0F)
                .m_171514_(156, 34).m_171488_(-5.0F, -11.0F, -5.0F, 10.0F, 9.0F, 10.0F, new CubeDeformation(-0.3F)) // dome shell
                .m_171514_(88, 35).m_171488_(-4.0F, -12.0F, -4.0F, 8.0F, 1.0F, 8.0F, new CubeDeformation(-0.3F))    // dome top
                .m_171514_(196, 41).m_171481_(-5.0F, -11.0F, -5.0F, 10.0F, 9.0F, 10.0F)
                .m_171514_(0, 44).m_171481_(-4.0F, -12.0F, -4.0F, 8.0F, 1.0F, 8.0F)
                .m_171514_(32, 44).m_171488_(-5.0F, -3.0F, -5.0F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.15F)),
                PartPose.m_171419_(0.0F, -26.0F, -0.5F));

        // creature (fish) inside dome
        PartDefinition fish = head.m_171599_("fish", CubeListBuilder.m_171558_()
                .m_171514_(132, 34).m_171481_(-3.5F, -3.0F, -3.0F, 7.0F, 6.0F, 5.0F)      // head mass
                .m_171514_(242, 2).m_171481_(-3.0F, -2.2F, -3.6F, 2.0F, 2.0F, 1.0F)       // eye L
                .m_171514_(128, 4).m_171481_(1.0F, -2.2F, -3.6F, 2.0F, 2.0F, 1.0F)        // eye R
                .m_171514_(222, 17).m_171481_(-2.5F, -3.8F, -1.5F, 5.0F, 1.0F, 4.0F)      // brow
                .m_171514_(142, 2).m_171488_(-2.0F, -5.5F, -1.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.3F))  // finlet L
                .m_171514_(142, 5).m_171488_(1.0F, -5.5F, -1.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.3F)), // finlet R
                PartPose.m_171419_(0.0F, -6.8F, -0.3F));
        // Fins, jaw and tail are separate children of the fish so each turns about its own pivot;
        // this fin's box extends toward negative x from a pivot at the fish's right edge, x -3.5,
        // so it hinges at the body edge.
        fish.m_171599_("fin_r", CubeListBuilder.m_171558_()
                .m_171514_(136, 8).m_171488_(-2.0F, -1.5F, 0.0F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(-3.5F, -1.0F, -0.5F));
        fish.m_171599_("fin_l", CubeListBuilder.m_171558_()
                .m_171514_(210, 10).m_171488_(0.0F, -1.5F, 0.0F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(3.5F, -1.0F, -0.5F));
        // Pivot is 3 below and 2 ahead of the fish centre, so an X rotation swings the lip and
        // teeth about that hinge.
        fish.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(28, 7).m_171481_(-3.0F, -0.5F, -1.2F, 6.0F, 1.0F, 2.0F)        // lip
                .m_171514_(44, 7).m_171488_(-1.6F, 0.5F, -1.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.3F)) // teeth
                .m_171514_(142, 8).m_171488_(-0.5F, 0.5F, -1.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.3F))
                .m_171514_(128, 7).m_171488_(0.6F, 0.5F, -1.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.3F)),
                PartPose.m_171419_(0.0F, 3.0F, -2.0F));
        // Pivoted at z 2, where the fish's head mass ends, so a Y rotation wags it side to side
        // behind the fish.
        fish.m_171599_("tail", CubeListBuilder.m_171558_()
                .m_171514_(162, 12).m_171481_(-0.5F, -2.0F, 0.0F, 1.0F, 4.0F, 2.0F),
                PartPose.m_171419_(0.0F, 0.0F, 2.0F));

        // bubbles: three 1px cubes at the same pivot, positioned and scaled in m_6973_
        head.m_171599_("bubble0", CubeListBuilder.m_171558_()
                        .m_171514_(242, 5).m_171481_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, -3.0F, 0.0F));
        head.m_171599_("bubble1", CubeListBuilder.m_171558_()
                        .m_171514_(246, 5).m_171481_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, -3.0F, 0.0F));
        head.m_171599_("bubble2", CubeListBuilder.m_171558_()
                        .m_171514_(174, 7).m_171481_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, -3.0F, 0.0F));

        // ------------------ arms + gloves ------------------

        PartDefinition rightArm = body.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(72, 44).m_171481_(-4.5F, -4.5F, -4.5F, 9.0F, 9.0F, 9.0F)       // shoulder
                .m_171514_(108, 45).m_171488_(-4.5F, 0.0F, -4.5F, 9.0F, 1.0F, 9.0F, new CubeDeformation(0.25F)) // band
                .m_171514_(0, 53).m_171481_(-3.0F, 4.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.m_171419_(-12.5F, -21.0F, 0.0F));
        // Pivoted 10 below the shoulder, at the bottom of the upper arm cube that spans y 4 to 10,
        // making this the elbow; the hand below uses the same 10 offset to sit under the cuff.
        PartDefinition rightForearm = rightArm.m_171599_("right_forearm", CubeListBuilder.m_171558_()
                .m_171514_(0, 37).m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 2.0F, 5.0F)
                .m_171514_(144, 53).m_171481_(-3.5F, 2.0F, -3.5F, 7.0F, 7.0F, 7.0F)       // sleeve
                .m_171514_(172, 53).m_171488_(-3.0F, 8.0F, -3.0F, 6.0F, 2.0F, 6.0F, new CubeDeformation(0.3F)), // cuff
                PartPose.m_171419_(0.0F, 10.0F, 0.0F));
        PartDefinition rightHand = rightForearm.m_171599_("right_hand", CubeListBuilder.m_171558_()
                .m_171514_(240, 18).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 1.0F, 3.0F)       // wrist
                .m_171514_(236, 41).m_171481_(-3.0F, 1.0F, -2.0F, 6.0F, 3.0F, 4.0F),      // palm
                PartPose.m_171419_(0.0F, 10.0F, 0.0F));
        // The thumb's angle is baked into its PartPose rather than set in m_6973_, so the reset
        // restores it every frame; the left thumb mirrors it with opposite x and z.
        rightHand.m_171599_("right_thumb", CubeListBuilder.m_171558_()
                        .m_171514_(168, 12).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(2.4F, 2.0F, -1.6F, -0.6F, 0.0F, 0.5F));
        // All four fingers share one part and bend together; the tips are a child pivoted 2 lower,
        // at the end of the 2-high finger boxes, so their rotation adds to the fingers' curl.
        PartDefinition rightFingers = rightHand.m_171599_("right_fingers", CubeListBuilder.m_171558_()
                .m_171514_(10, 22).m_171488_(-2.8F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.15F))
                .m_171514_(222, 22).m_171488_(-1.2F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.15F))
                .m_171514_(228, 22).m_171488_(0.2F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.15F))
                .m_171514_(234, 22).m_171488_(1.8F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.15F)),
                PartPose.m_171419_(0.0F, 4.0F, -0.6F));
        rightFingers.m_171599_("right_tips", CubeListBuilder.m_171558_()
                        .m_171514_(240, 22).m_171488_(-2.8F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.1F))
                        .m_171514_(246, 22).m_171488_(-1.2F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.1F))
                        .m_171514_(10, 26).m_171488_(0.2F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.1F))
                        .m_171514_(16, 28).m_171488_(1.8F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(0.0F, 2.0F, 0.0F));

        // Mirrors the right arm at x 12.5; the forearm, hand, thumb, fingers and tips below repeat
        // the right side's pivots with their own texture offsets.
        PartDefinition leftArm = body.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(24, 55).m_171481_(-4.5F, -4.5F, -4.5F, 9.0F, 9.0F, 9.0F)
                .m_171514_(108, 55).m_171488_(-4.5F, 0.0F, -4.5F, 9.0F, 1.0F, 9.0F, new CubeDeformation(0.25F))
                .m_171514_(196, 60).m_171481_(-3.0F, 4.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.m_171419_(12.5F, -21.0F, 0.0F));
        PartDefinition leftForearm = leftArm.m_171599_("left_forearm", CubeListBuilder.m_171558_()
                .m_171514_(236, 48).m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 2.0F, 5.0F)
                .m_171514_(220, 60).m_171481_(-3.5F, 2.0F, -3.5F, 7.0F, 7.0F, 7.0F)
                .m_171514_(172, 61).m_171488_(-3.0F, 8.0F, -3.0F, 6.0F, 2.0F, 6.0F, new CubeDeformation(0.3F)),
                PartPose.m_171419_(0.0F, 10.0F, 0.0F));
        PartDefinition leftHand = leftForearm.m_171599_("left_hand", CubeListBuilder.m_171558_()
                .m_171514_(10, 32).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 1.0F, 3.0F)
                .m_171514_(60, 62).m_171481_(-3.0F, 1.0F, -2.0F, 6.0F, 3.0F, 4.0F),
                PartPose.m_171419_(0.0F, 10.0F, 0.0F));
        leftHand.m_171599_("left_thumb", CubeListBuilder.m_171558_()
                        .m_171514_(252, 18).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(-2.4F, 2.0F, -1.6F, -0.6F, 0.0F, -0.5F));
        PartDefinition leftFingers = leftHand.m_171599_("left_fingers", CubeListBuilder.m_171558_()
                .m_171514_(22, 28).m_171488_(-2.8F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.15F))
                .m_171514_(22, 32).m_171488_(-1.2F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.15F))
                .m_171514_(120, 35).m_171488_(0.2F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.15F))
                .m_171514_(126, 35).m_171488_(1.8F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.15F)),
                PartPose.m_171419_(0.0F, 4.0F, -0.6F));
        leftFingers.m_171599_("left_tips", CubeListBuilder.m_171558_()
                        .m_171514_(20, 36).m_171488_(-2.8F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.1F))
                        .m_171514_(120, 39).m_171488_(-1.2F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.1F))
                        .m_171514_(126, 39).m_171488_(0.2F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.1F))
                        .m_171514_(20, 40).m_171488_(1.8F, 0.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(0.0F, 2.0F, 0.0F));

        // The texture offsets above must fit this sheet; the box at u 250, 2 wide and 1 deep, ends
        // exactly at u 256.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Returns the root of the baked tree, which the reset at the start of m_6973_ walks to reach
     * every part.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(MinionEntity e, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Restores every part, thumbs and bubbles included, to its defined pose; the += and -=
        // below on positions and rotations rely on this, since without it they would pile up from
        // frame to frame.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Halving limbSwing halves the stride rate, so one full leg cycle takes about 12.6 of
        // limbSwing (4π).
        float swing = limbSwing * 0.5F;
        // Boosted by 1.4 and capped at 1: a limbSwingAmount of 0.5 gives 0.7, and anything above
        // about 0.714 gives full motion.
        float amount = Math.min(1.0F, limbSwingAmount * 1.4F);
        // Slow sine with a period of about 90 ticks (2π/0.07), used as a breathing sway.
        float bob = Mth.m_14031_(ageInTicks * 0.07F);

        // body: slight forward lean that deepens while walking, plus a side sway
        body.f_104203_ = 0.06F + bob * 0.015F + 0.12F * amount;
        // Side roll follows the cosine of the stride and scales with amount, so it is zero when
        // standing still.
        body.f_104205_ = Mth.m_14089_(swing) * 0.07F * amount;
        // Model y grows downward, so subtracting raises the body; the absolute cosine peaks twice
        // per stride, giving a hop at each step of up to 0.8 at full speed.
        body.f_104201_ -= Math.abs(Mth.m_14089_(swing)) * 0.8F * amount;

        // Converts degrees to radians and halves it: a 60 degree head yaw turns the helmet about
        // 0.52 rad, or 30 degrees.
        head.f_104204_ = netHeadYaw * 0.017453292F * 0.5F;
        // The head is a child of the body, so subtracting the body's lean cancels it and keeps the
        // dome upright apart from 30 percent of the look pitch.
        head.f_104203_ = headPitch * 0.017453292F * 0.3F - body.f_104203_;

        // Legs swing opposite each other by up to 0.8 rad at full speed.
        rightLeg.f_104203_ = Mth.m_14089_(swing) * 0.8F * amount;
        leftLeg.f_104203_ = -Mth.m_14089_(swing) * 0.8F * amount;
        // Clamping the sine at zero bends each knee only during its half of the cycle: the right
        // shin while the sine is positive, the left while it is negative.
        rightShin.f_104203_ = Math.max(0.0F, Mth.m_14031_(swing)) * 0.9F * amount;
        leftShin.f_104203_ = Math.max(0.0F, -Mth.m_14031_(swing)) * 0.9F * amount;
        // Fixed outward splay; it must be set every frame because the reset clears it.
        rightLeg.f_104205_ = 0.05F;
        leftLeg.f_104205_ = -0.05F;

        // arms: rest pose angled outward, slow breathing, opposed swing while walking
        rightArm.f_104203_ = -0.1F - Mth.m_14089_(swing) * 0.6F * amount;
        leftArm.f_104203_ = -0.1F + Mth.m_14089_(swing) * 0.6F * amount;
        rightArm.f_104205_ = 0.22F + bob * 0.02F;
        leftArm.f_104205_ = -0.22F - bob * 0.02F;
        // Forearms stay bent 0.5 rad at rest and bend up to 0.35 more using the same clamped sine
        // as the same-side shin, so elbow and knee flex together.
        rightForearm.f_104203_ = -0.5F - Math.max(0.0F, Mth.m_14031_(swing)) * 0.35F * amount;
        leftForearm.f_104203_ = -0.5F - Math.max(0.0F, -Mth.m_14031_(swing)) * 0.35F * amount;
        rightForearm.f_104205_ = -0.12F;
        leftForearm.f_104205_ = 0.12F;

        // constant little wiggles independent of movement
        rightArm.f_104205_ += Mth.m_14089_(ageInTicks * 0.09F) * 0.06F + 0.04F;
        // These add to the values set above rather than replacing them, with opposite signs so the
        // arms sway mirror-wise; the extra 0.04 widens the outward splay to about 0.26 rad on
        // average.
        leftArm.f_104205_ -= Mth.m_14089_(ageInTicks * 0.09F) * 0.06F + 0.04F;
        rightArm.f_104203_ += Mth.m_14031_(ageInTicks * 0.067F) * 0.06F;
        leftArm.f_104203_ -= Mth.m_14031_(ageInTicks * 0.067F) * 0.06F;
        rightHand.f_104205_ = Mth.m_14031_(ageInTicks * 0.05F) * 0.08F;
        // The left hand's sine is shifted by 1.0 so the two hands do not rock in step.
        leftHand.f_104205_ = -Mth.m_14031_(ageInTicks * 0.05F + 1.0F) * 0.08F;

        // fingers curled, tips curled further, with a slow flex
        float flex = -0.65F - 0.25F * amount + Mth.m_14031_(ageInTicks * 0.04F) * 0.05F;
        // Flex is about -0.65 rad standing and -0.9 at full speed, each ±0.05; tips take 1.3 times
        // that, so -0.9 gives -1.17 and they curl further than the fingers they hang from.
        rightFingers.f_104203_ = leftFingers.f_104203_ = flex;
        rightTips.f_104203_ = leftTips.f_104203_ = flex * 1.3F;

        // attack: arms swing up (negative X points forward) and fingers snap shut
        float attack = e.m_21324_(ageInTicks - e.f_19797_);
        // Stays 0 outside an attack so the jaw formula below works in both cases.
        float slam = 0.0F;
        // attack is sampled at the tick fraction left after subtracting the tick count from
        // ageInTicks; sin(attack·π) rises from 0 to 1 at the halfway point and back, so at attack
        // 0.5 both arms lift 2.4 rad.
        if (attack > 0.0F) {
            slam = Mth.m_14031_(attack * 3.1415927F);
            rightArm.f_104203_ -= slam * 2.4F;
            leftArm.f_104203_ -= slam * 2.4F;
            rightForearm.f_104203_ += slam * 0.3F;
            leftForearm.f_104203_ += slam * 0.3F;
            // Fingers and tips are set outright, not added, so the walking flex is replaced by a
            // fixed tight curl for the whole attack.
            rightFingers.f_104203_ = leftFingers.f_104203_ = -1.45F;
            rightTips.f_104203_ = leftTips.f_104203_ = -1.6F;
            // The body leans back while the head tips forward by the same 0.15 factor, so the dome
            // stays close to its pre-attack angle.
            body.f_104203_ -= slam * 0.15F;
            head.f_104203_ += slam * 0.15F;
        }

        // fish drifting inside the helmet: hovering bob plus a swim cycle
        fish.f_104201_ += Mth.m_14031_(ageInTicks * 0.1F) * 0.35F;
        // The fish's y bob above adds to its reset pivot for ±0.35 of travel; its yaw drifts on a
        // slower cycle of about 140 ticks.
        fish.f_104204_ = Mth.m_14031_(ageInTicks * 0.045F) * 0.25F;
        fish.f_104205_ = Mth.m_14031_(ageInTicks * 0.1F) * 0.05F;
        // Adding swing to the phase ties the wag to walking, and the amplitude grows from 0.45 rad
        // standing to 0.7 rad at full speed.
        tail.f_104204_ = Mth.m_14031_(ageInTicks * 0.5F + swing) * (0.45F + 0.25F * amount);
        finR.f_104204_ = 0.25F + Mth.m_14031_(ageInTicks * 0.45F) * 0.35F;          // pectoral fins paddling
        // Opposite sign to the right fin, so the two paddle mirror-wise around a 0.25 rad splay.
        finL.f_104204_ = -0.25F - Mth.m_14031_(ageInTicks * 0.45F) * 0.35F;
        // Only the part of the sine above 0.8 opens the mouth, so the jaw stays shut for most of
        // the roughly 105-tick cycle and opens at most 0.2 × 1.2 = 0.24 rad; an attack adds up to
        // 0.5 more.
        float gap = Math.max(0.0F, Mth.m_14031_(ageInTicks * 0.06F) - 0.8F);   // periodic open-mouth snap
        jaw.f_104203_ = gap * 1.2F + slam * 0.5F;

        // helmet bubbles: rise through the dome, growing as they go,
        // each a third of a cycle apart
        for (int i = 0; i < bubbles.length; i++) {
            // Phase runs 0 to 1 over 40 ticks; adding i/3 staggers the bubbles, so at ageInTicks
            // 20 the phases are 0.5, about 0.83 and about 0.17.
            float phase = (ageInTicks * 0.025F + i / 3.0F) % 1.0F;
            ModelPart b = bubbles[i];
            // (i - 1) spreads the bubbles to x -3.2, 0 and 3.2, each wobbling ±0.4 with its own
            // sine offset.
            b.f_104200_ = (i - 1) * 3.2F + Mth.m_14031_(ageInTicks * 0.2F + i * 2.0F) * 0.4F;
            // Rises from y -3.5 to -11, the underside of the dome top, as phase goes from 0 to 1,
            // then wraps back to the bottom.
            b.f_104201_ = -3.5F - phase * 7.5F;
            // Places the bubbles at z 2.5, 1.7 and 0.9 so they do not overlap.
            b.f_104202_ = 2.5F - i * 0.8F;
            // Scale grows from 0.4 to 0.9 of the 1-unit cube; at phase 0.83 it is about 0.82. The
            // reset restores scale too, so it must be set on every call.
            float size = 0.4F + phase * 0.5F;
            b.f_233553_ = b.f_233554_ = b.f_233555_ = size;
        }
    }
}
