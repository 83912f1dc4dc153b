package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.mech.BattleDamage;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.megamind.MechMegamindLook;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class CopperMechRenderer extends MobRenderer<CopperMechEntity, CopperMechModel> {

    static final ResourceLocation TEX = new ResourceLocation("metromanlives", "textures/entity/copper_mech.png");
    static final ResourceLocation GLOW = new ResourceLocation("metromanlives", "textures/entity/copper_mech_glow.png");
    static final ResourceLocation CHAIN = new ResourceLocation("minecraft", "textures/block/chain.png");
    static final ResourceLocation DOME =
            new ResourceLocation("metromanlives", "textures/entity/mech_dome.png");
    static final ResourceLocation DOME_CRACKED =
            new ResourceLocation("metromanlives", "textures/entity/mech_dome_cracked.png");

    /** Pilot head lift above the neck (model px) and the body render scale. */
    static final float NECK_Y = 3.1f;
    static final float SCALE = 0.665f;
    /** Pilot head size; divided by {@link #SCALE} so the head ignores the body scale. */
    static final float HEAD_SIZE = 0.72f;

    public CopperMechRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CopperMechModel(ctx.m_174023_(CopperMechModel.LAYER)), 0.99750006f);
        m_115326_(new CrackLayer(this));
        m_115326_(new GlowLayer(this));
        m_115326_(new PilotHeadLayer(this, ctx.m_174023_(PILOT_HEAD)));
        m_115326_(new FlameJetLayer(this));
        m_115326_(new LazerBeamLayer(this));
        m_115326_(new HeadlightLayer(this));
        m_115326_(new DomeLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(CopperMechEntity mech) {
        return TEX;
    }

    @Override
    protected @Nullable RenderType m_7225_(CopperMechEntity mech, boolean vis,
                                           boolean translucent, boolean outline) {
        // Always the body texture — cracks are an overlay, not a texture swap.
        if (vis) return RenderType.m_110452_(TEX);
        return super.m_7225_(mech, vis, translucent, outline);
    }

    /** Flags the pilot's first-person view for the model and layers, draws the
     *  body (or the Megamind look) and then the winch cable. */
    @Override
    public void m_7392_(CopperMechEntity mech, float yaw, float partialTick,
                        PoseStack ps, MultiBufferSource buf, int light) {
        var mc = Minecraft.m_91087_();
        // This must be set before the body renders, because the setup rotations, headlight layer
        // and dome layer all read this flag during that render.
        f_115290_.firstPersonPilot = mech.m_146895_() != null
            && mech.m_146895_() == mc.m_91288_()
            && mc.f_91066_.m_92176_().m_90612_();
        // MechMegamindLook may draw the body itself; otherwise the stock render.
        if (!MechMegamindLook.render(
                mech, partialTick, ps, buf, light, f_115290_.firstPersonPilot,
                () -> super.m_7392_(mech, yaw, partialTick, ps, buf, light))) {
            super.m_7392_(mech, yaw, partialTick, ps, buf, light);
        }
        // Reset right after the body is drawn. The model is shared by every mech this renderer
        // draws, so a flag left set would hide parts on the next mech rendered.
        f_115290_.firstPersonPilot = false;
        // Winch line while the hook is out.
        if (mech.getHookState() != 0
                && mech.m_6688_() instanceof Player pilot) {
            renderCable(mech, pilot, partialTick, ps, buf, light);
        }
    }

    /** Chain from the selected arm's muzzle to the hook, as two crossed
     *  billboards so it never vanishes edge-on. */
    private static void renderCable(CopperMechEntity mech, Player pilot,
            float pt, PoseStack ps, MultiBufferSource buf, int light) {
        // Line from the selected arm's muzzle, not the body.
        int slot = mech.getWeapon();
        Vec3 hookPt = mech.hookPos(pt);
        Vec3 base = mech.m_20318_(pt);
        Vec3 from = mech.muzzle(slot, hookPt, pt).m_82546_(base);
        Vec3 to = hookPt.m_82546_(base);
        Vec3 delta = to.m_82546_(from);
        double len = delta.m_82553_();
        // Shorter cables are skipped, so the division below never uses a length near zero.
        if (len < 0.05) return;
        Vec3 fwd = delta.m_82490_(1.0 / len);
        Vec3 side = fwd.m_82537_(new Vec3(0, 1, 0));
        // A vertical cable crosses to zero with world up, so the X axis stands in for the side
        // vector.
        side = side.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : side.m_82541_();
        // This is perpendicular to both fwd and side, so the second billboard sits at 90 degrees
        // to the first.
        Vec3 up = side.m_82537_(fwd).m_82541_();

        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(CHAIN));
        PoseStack.Pose pose = ps.m_85850_();
        // v repeats the chain texture along the cable's length.
        float w = 0.09f;
        // One texture repeat covers the length at which a 3 px wide strip keeps its aspect on a
        // quad 2*w wide: 2*0.09*16/3 = 0.96 blocks. A 4.8 block cable therefore gets v = 5.
        float v = (float) (len / (2 * w * 16f / 3f));
        // u 0 to 0.1875 and 0.1875 to 0.375 take two neighbouring 3 px columns of the chain
        // texture, one per crossed quad.
        chainQuad(vc, pose, from, to, side.m_82490_(w), 0f, 0.1875f, v, light);
        chainQuad(vc, pose, from, to, up.m_82490_(w), 0.1875f, 0.375f, v, light);
        // Hook end — a wider chain link at the contact point.
        float c = 0.22f;
        // The link runs from c behind the hook point to c/2 past it, 1.5*c = 0.33 blocks in all,
        // with a fixed half repeat of texture.
        chainQuad(vc, pose, to.m_82546_(fwd.m_82490_(c)), to.m_82549_(fwd.m_82490_(c * 0.5)),
            side.m_82490_(c), 0f, 0.1875f, 0.5f, light);
        chainQuad(vc, pose, to.m_82546_(fwd.m_82490_(c)), to.m_82549_(fwd.m_82490_(c * 0.5)),
            up.m_82490_(c), 0.1875f, 0.375f, 0.5f, light);
    }

    private static void chainQuad(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b,
            Vec3 half, float u0, float u1, float v, int light) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Corners go around the quad in order, a-side then b-side, so the two triangles don't
        // cross.
        Vec3[] p = {a.m_82546_(half), a.m_82549_(half), b.m_82549_(half), b.m_82546_(half)};
        float[][] uv = {{u0, 0}, {u1, 0}, {u1, v}, {u0, v}};
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(m, (float) p[i].f_82479_, (float) p[i].f_82480_, (float) p[i].f_82481_)
                .m_6122_(255, 200, 160, 255).m_7421_(uv[i][0], uv[i][1])
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(n, 0, 1, 0).m_5752_();
        }
    }

    /** Squashed per axis while unfolding, easing up to full size; plain
     *  {@link #SCALE} once done. */
    @Override
    protected void m_7546_(CopperMechEntity mech, PoseStack ps, float partialTick) {
        float u = unfold(mech, partialTick);
        if (u < 1f) {
            // Smoothstep from the folded proportions to full size.
            float s = u * u * (3f - 2f * u);
            // Each axis eases from its own folded ratio to 1. At u = 0.5, s = 0.5, so the x scale
            // is 0.665 * 0.8305.
            ps.m_85841_(SCALE * Mth.m_14179_(s, CopperMechModel.FOLD_SX, 1.0f),
                     SCALE * Mth.m_14179_(s, CopperMechModel.FOLD_SY, 1.0f),
                     SCALE * Mth.m_14179_(s, CopperMechModel.FOLD_SZ, 1.0f));
        } else {
            ps.m_85841_(SCALE, SCALE, SCALE);
        }
    }

    /** Unfold progress, 0 = folded … 1 = standing. */
    static float unfold(CopperMechEntity mech, float partialTick) {
        // The clamp keeps unfold progress within 0 to 1 whatever the two animation fields hold.
        return Mth.m_14036_(Mth.m_14179_(partialTick, mech.unfoldAnimO, mech.unfoldAnim), 0, 1);
    }

    /** Adds the mech's step offset and its flight lean and roll, except in the
     *  pilot's own first-person view. */
    @Override
    protected void m_7523_(CopperMechEntity mech, PoseStack ps, float ageInTicks,
                           float bodyYaw, float partialTick) {
        super.m_7523_(mech, ps, ageInTicks, bodyYaw, partialTick);
        // In the pilot's own view the step and lean are left out, so the camera frame isn't
        // shifted or tilted.
        if (f_115290_.firstPersonPilot) return;
        float step = Mth.m_14179_(partialTick, mech.stepOffsetO, mech.stepOffset);
        if (step != 0) ps.m_252880_(0, step, 0);

        float lean = Mth.m_14179_(partialTick, mech.flyLeanO, mech.flyLean);
        float roll = Mth.m_14179_(partialTick, mech.flyRollO, mech.flyRoll);
        // Tilts under 0.05 on both axes are skipped and draw upright.
        if (Math.abs(lean) > 0.05f || Math.abs(roll) > 0.05f) {
            // Lean and roll about the middle of the body.
            float waist = mech.m_20206_() * 0.5f;
            // Moving up to the waist, rotating, then moving back makes the body pivot about half
            // its height instead of its feet.
            ps.m_252880_(0, waist, 0);
            ps.m_252781_(Axis.f_252403_.m_252977_(roll));
            ps.m_252781_(Axis.f_252529_.m_252977_(-lean));
            ps.m_252880_(0, -waist, 0);
        }
    }

    /** No death flip — the mech doesn't tip over. */
    @Override
    protected float m_6441_(CopperMechEntity mech) {
        // Returning 0 gives a death rotation of zero degrees at every death tick.
        return 0f;
    }

    /** Model layer for the pilot's head drawn on the mech's neck. */
    public static final ModelLayerLocation PILOT_HEAD = new ModelLayerLocation(
            new ResourceLocation("metromanlives", "copper_mech"), "pilot_head");

    /** Pilot head: a base cube plus an inflated hat cube, in the 64x64 skin layout. */
    public static LayerDefinition createPilotHeadLayer() {
        var mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("head",
            CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4f, -4f, -4f, 8f, 8f, 8f)
                .m_171514_(32, 0).m_171488_(-4f, -4f, -4f, 8f, 8f, 8f,
                    new CubeDeformation(0.5f)),
            PartPose.f_171404_);
        // A 64x64 texture size matches the player skin layout, so a pilot's skin maps onto the
        // head and hat cubes unchanged.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    // ------------------------------------------------------------------ layers

    /** Full-bright glow texture over the body. */
    static final class GlowLayer extends EyesLayer<CopperMechEntity, CopperMechModel> {

        private static final RenderType TYPE = RenderType.m_110488_(GLOW);

        GlowLayer(RenderLayerParent<CopperMechEntity, CopperMechModel> parent) {
            super(parent);
        }

        public RenderType m_5708_() {
            return TYPE;
        }
    }

    /** The pilot's head on the mech's neck, turned with the pilot's look
     *  relative to the mech's body. */
    static final class PilotHeadLayer extends RenderLayer<CopperMechEntity, CopperMechModel> {
        private final ModelPart head;

        PilotHeadLayer(RenderLayerParent<CopperMechEntity, CopperMechModel> parent,
                       ModelPart root) {
            super(parent);
            head = root.m_171324_("head");
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                           CopperMechEntity mech, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw,
                           float headPitch) {
            if (!(mech.m_146895_() instanceof AbstractClientPlayer pilot)) return;
            if (pilot.m_20145_()) return;
            var mc = Minecraft.m_91087_();
            // Hidden in the pilot's own first-person view.
            if (pilot == mc.m_91288_() && mc.f_91066_.m_92176_().m_90612_()) return;

            float bodyYaw = Mth.m_14189_(partialTick, mech.f_20884_, mech.f_20883_);
            float yaw = Mth.m_14189_(partialTick, pilot.f_20886_, pilot.f_20885_) - bodyYaw;
            // The angle is wrapped to -180..180 before the clamp, so 350 degrees becomes -10 and
            // is not pinned to +45.
            yaw = Mth.m_14036_(Mth.m_14177_(yaw), -45, 45);
            // Pitch follows the pilot's own look.
            float pitch = Mth.m_14036_(Mth.m_14179_(partialTick, pilot.f_19860_, pilot.m_146909_()),
                -50, 50);

            ps.m_85836_();
            m_117386_().intoNeck(ps);
            ps.m_252880_(0, NECK_Y / 16f, 0);
            // 0.72 / 0.665 ≈ 1.083 in the scaled body frame comes out as 0.72 in the world, so the
            // body scale cancels.
            float s = HEAD_SIZE / SCALE;
            ps.m_85841_(s, s, s);
            // The second argument of 0 fixes the overlay's white-flash amount; only the mech's
            // hurt state varies it.
            int overlay = LivingEntityRenderer.m_115338_(mech, 0);
            if (MechMegamindLook.bigBlue(pilot)) {
                // Big Blue pilots get their own head model.
                MechMegamindLook
                    .renderBigBlueHead(ps, buf, light, overlay,
                        yaw * 0.017453292f, pitch * 0.017453292f);
                // The pose is popped before this early return so the stack stays balanced for the
                // later layers.
                ps.m_85849_();
                return;
            }
            // The pilot's head skin straight onto the head cubes.
            head.m_104227_(0, -4f, 0);
            head.f_104204_ = yaw * 0.017453292f;
            head.f_104203_ = pitch * 0.017453292f;
            head.m_104301_(ps, buf.m_6299_(
                RenderType.m_110473_(MechMegamindLook.headSkin(pilot))),
                light, overlay);
            ps.m_85849_();
        }
    }

    /** Crack overlay from {@link CopperMechEntity#crackiness}, drawn with the
     *  body model so it follows the animated mech; only damaged mechs get it. */
    static final class CrackLayer extends RenderLayer<CopperMechEntity, CopperMechModel> {

        private static final ResourceLocation[] CRACKS = {
            new ResourceLocation("metromanlives", "textures/entity/copper_mech_crackiness_low.png"),
            new ResourceLocation("metromanlives", "textures/entity/copper_mech_crackiness_medium.png"),
            new ResourceLocation("metromanlives", "textures/entity/copper_mech_crackiness_high.png"),
            new ResourceLocation("metromanlives", "textures/entity/copper_mech_crackiness_severe.png"),
            new ResourceLocation("metromanlives", "textures/entity/copper_mech_crackiness_critical.png"),
            new ResourceLocation("metromanlives", "textures/entity/copper_mech_crackiness_wrecked.png"),
        };

        CrackLayer(RenderLayerParent<CopperMechEntity, CopperMechModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                           CopperMechEntity mech, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw,
                           float headPitch) {
            int level = mech.crackiness();
            // Level 0 or below means undamaged and draws nothing. An invisible mech also gets no
            // cracks.
            if (level <= 0 || mech.m_20145_()) return;
            VertexConsumer vc = buf.m_6299_(RenderType.m_110452_(
                CRACKS[Math.min(level, CRACKS.length) - 1]));
            m_117386_().m_7695_(ps, vc, light,
                LivingEntityRenderer.m_115338_(mech, 0), 1f, 1f, 1f, 1f);
        }
    }

    /** Flame jets while flying: a main one and two smaller side ones on the
     *  body, each a coloured flare with a smaller white core. */
    static final class FlameJetLayer extends RenderLayer<CopperMechEntity, CopperMechModel> {

        private static final ResourceLocation FLAME =
                new ResourceLocation("metromanlives", "textures/entity/mech_flame.png");
        private static final RenderType TYPE = RenderType.m_110488_(FLAME);

        FlameJetLayer(RenderLayerParent<CopperMechEntity, CopperMechModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                           CopperMechEntity mech, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw,
                           float headPitch) {
            if (!mech.isFlying()) return;
            VertexConsumer vc = buf.m_6299_(TYPE);
            jet(ps, vc, 0, -16f, 15.7f, 1.0f, ageInTicks);
            // Phase offsets of 5 and 9 ticks keep the three jets from flickering in step.
            jet(ps, vc, -5.5f, -9f, 16.5f, 0.7f, ageInTicks + 5f);
            jet(ps, vc, 5.5f, -9f, 16.5f, 0.7f, ageInTicks + 9f);
        }

        private void jet(PoseStack ps, VertexConsumer vc, float x, float y, float z,
                         float size, float age) {
            ps.m_85836_();
            m_117386_().intoBody(ps); // body frame
            ps.m_252880_(x / 16f, y / 16f, z / 16f);
            ps.m_252781_(Axis.f_252529_.m_252977_(-20f));
            // The flicker stays within 0.85 ± 0.18, about 0.67 to 1.03, and scales only the flame
            // length.
            float flicker = 0.85f + 0.10f * Mth.m_14031_(age * 1.9f) + 0.08f * Mth.m_14031_(age * 4.3f + 1.0f);
            // Geometry scales with the jet.
            sheets(ps, vc, 0.4375f * size, 0.10625f * size, 1.875f * flicker * size, 1f, 0.75f, 0.45f, age);
            // The white core starts 3 ticks later in spin, so it turns out of line with the
            // coloured flare.
            sheets(ps, vc, 0.21875f * size, 0.05f * size, 0.875f * flicker * size, 1f, 1f, 1f, age + 3f);
            ps.m_85849_();
        }

        /** Two crossed quads along +Z, tapering from {@code w0} to {@code w1},
         *  turned about the axis by {@code spin}; full-bright, both faces drawn. */
        private static void sheets(PoseStack ps, VertexConsumer vc, float w0, float w1,
                                   float len, float r, float g, float b, float spin) {
            PoseStack.Pose pose = ps.m_85850_();
            Matrix4f m = pose.m_252922_();
            Matrix3f n = pose.m_252943_();
            for (int k = 0; k < 2; k++) {
                // Each sheet turns 6 degrees per tick about the jet axis; the second sits 90
                // degrees from the first.
                float a = k * 90f + spin * 6f;
                float c = Mth.m_14089_(a * 0.017453292f), s = Mth.m_14031_(a * 0.017453292f);
                float[][] q = {
                    // {x, y, z, u, v}
                    {-c * w0, -s * w0, 0, 0, 0},
                    {c * w0, s * w0, 0, 1, 0},
                    {c * w1, s * w1, len, 1, 1},
                    {-c * w1, -s * w1, len, 0, 1},
                };
                for (int side = 0; side < 2; side++) {
                    // side 1 = reversed winding, so the sheet shows from behind.
                    for (int i = 0; i < 4; i++) {
                        // Indices 3 to 0 reverse the winding, so back-face culling keeps this copy
                        // when seen from behind.
                        float[] v = q[side == 0 ? i : 3 - i];
                        vc.m_252986_(m, v[0], v[1], v[2])
                            .m_85950_(r, g, b, 1f).m_7421_(v[3], v[4])
                            .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                            .m_252939_(n, 0, 1, 0).m_5752_();
                    }
                }
            }
        }
    }

    /** Lazer beam from the arm's lens to the hit point, as three nested
     *  glowing layers. */
    static final class LazerBeamLayer extends RenderLayer<CopperMechEntity, CopperMechModel> {
        LazerBeamLayer(RenderLayerParent<CopperMechEntity, CopperMechModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                           CopperMechEntity mech, float limbSwing, float limbSwingAmount,
                           float partial, float age, float headYaw, float headPitch) {
            if (!mech.isFiring() || !mech.armOut(MechUpgrades.ARM_LAZER)
                    || !(mech.m_6688_() instanceof Player pilot)) return;
            // Beam length in model units.
            var hit = mech.lazerLine(pilot, partial);
            // The beam is drawn inside the body's scaled pose, so the world distance is divided by
            // SCALE to reach the hit point after scaling.
            float len = (float) (hit.from().m_82554_(hit.to()) / SCALE);
            float flick = 0.85f + 0.15f * Mth.m_14031_(age * 2.7f);
            ps.m_85836_();
            m_117386_().intoLazerLens(ps, mech.getWeapon() == CopperMechEntity.LEFT_ARM);
            VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
            var m = ps.m_85850_().m_252922_();
            beam(vc, m, len, 0.200f, 1.0f, 0.12f, 0.08f, 0.22f * flick); // wide red
            beam(vc, m, len, 0.090f, 1.0f, 0.20f, 0.12f, 0.55f * flick); // orange-red
            // The core alpha skips flick so the centre stays steady while the outer layers pulse.
            beam(vc, m, len, 0.035f, 1.0f, 0.85f, 0.70f, 0.95f); // bright core
            ps.m_85849_();
        }

        /** Two crossed planes along the emitter's +Y, each drawn from both sides. */
        private static void beam(VertexConsumer vc, Matrix4f m, float len, float w,
                                 float r, float g, float b, float a) {
            for (int plane = 0; plane < 2; plane++) {
                // The first plane spans X and the second spans Z, crossing at the beam axis.
                float x = plane == 0 ? w : 0, z = plane == 0 ? 0 : w;
                quad(vc, m, -x, -z, x, z, len, r, g, b, a);
                // The same quad is drawn with its ends swapped, which reverses the winding so the
                // plane shows from both sides.
                quad(vc, m, x, z, -x, -z, len, r, g, b, a);
            }
        }

        private static void quad(VertexConsumer vc, Matrix4f m, float x0, float z0,
                                 float x1, float z1, float len, float r, float g, float b, float a) {
            vc.m_252986_(m, x0, 0, z0).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(m, x1, 0, z1).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(m, x1, len, z1).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(m, x0, len, z0).m_85950_(r, g, b, a).m_5752_();
        }
    }

    /** Subclass only to reach RenderType's protected builders for the dome glass. */
    static final class GlassType extends RenderType {
        private GlassType(String n, VertexFormat f,
                VertexFormat.Mode m, int s, boolean cr, boolean so,
                Runnable setup, Runnable clear) {
            super(n, f, m, s, cr, so, setup, clear);
        }

        /** Dome glass render type, built once per texture. */
        private static final Function<ResourceLocation, RenderType> GLASS = Util.m_143827_(tex ->
            m_173215_("metromanlives_mech_glass", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                256, true, true,
                RenderType.CompositeState.m_110628_()
                    .m_173292_(GlassType.f_173066_)
                    .m_173290_(new RenderStateShard.TextureStateShard(
                        tex, false, false))
                    .m_110685_(GlassType.f_110139_)
                    .m_110661_(GlassType.f_110110_)
                    .m_110671_(GlassType.f_110152_)
                    .m_110677_(GlassType.f_110154_)
                    .m_110687_(GlassType.f_110115_)
                    .m_110691_(true)));

        static RenderType glass(ResourceLocation tex) {
            return GLASS.apply(tex);
        }
    }

    /** Headlight cones from the lamps on the body; in first person only the
     *  two outer lamps, and fainter. */
    static final class HeadlightLayer extends RenderLayer<CopperMechEntity, CopperMechModel> {
        static final float HEADLIGHT_INNER_DIP = 8f;
        static final float HEADLIGHT_OUTER_DIP = 16f;
        static final float HEADLIGHT_SPLAY = 14f;
        // Lamp positions in body px: two outer, then two inner.
        private static final float[][] LAMPS = {
            {-11.75f, -21.8f, -9.9f}, {11.75f, -21.8f, -9.9f},
            {-5.0f, -24.9f, -9.0f}, {5.0f, -24.9f, -9.0f},
        };

        HeadlightLayer(RenderLayerParent<CopperMechEntity, CopperMechModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                           CopperMechEntity mech, float limbSwing, float limbSwingAmount,
                           float partial, float age, float headYaw, float headPitch) {
            if (!mech.headlightsOn()) return;
            boolean fp = m_117386_().firstPersonPilot;
            VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
            for (int i = 0; i < LAMPS.length; i++) {
                // In first person only indices 0 and 1, the outer lamps, are drawn.
                if (!fp || i < 2) {
                    float[] l = LAMPS[i];
                    ps.m_85836_();
                    m_117386_().intoBodyDrawn(ps);
                    ps.m_252880_(l[0] / 16f, l[1] / 16f, l[2] / 16f);
                    // Outer lamps splay outward and dip more than the inner ones.
                    float out = i == 0 ? HEADLIGHT_SPLAY : i == 1 ? -HEADLIGHT_SPLAY : 0f;
                    ps.m_252781_(Axis.f_252436_.m_252977_(out));
                    ps.m_252781_(Axis.f_252529_.m_252977_(i < 2 ? HEADLIGHT_OUTER_DIP : HEADLIGHT_INNER_DIP));
                    // Dividing by SCALE makes the cone 16.8 or 24 units long after the body scale
                    // applies.
                    float len = (i < 2 ? 16.8f : 24f) / SCALE;
                    // First-person alphas are roughly halved (0.045 against 0.08), so the cones
                    // don't wash out the pilot's view.
                    cone(vc, ps.m_85850_().m_252922_(), len, i < 2 ? 0.9f : 0.75f, fp ? 0.045f : 0.08f);
                    cone(vc, ps.m_85850_().m_252922_(), len * 0.8f, 0.3f, fp ? 0.07f : 0.14f);
                    ps.m_85849_();
                }
            }
        }

        /** Four crossed quads along -Z, widening and fading to nothing at the far end. */
        private static void cone(VertexConsumer vc, Matrix4f m, float len, float spread, float alpha) {
            float r0 = 0.06f;
            // The far radius grows with length. An outer lamp has len = 16.8 / 0.665 ≈ 25.3, so r1
            // ≈ 0.1 * 0.9 * 25.3 ≈ 2.27.
            float r1 = 0.1f * spread * len;
            for (int k = 0; k < 4; k++) {
                // Four quads 45 degrees apart give a cone that looks round from any side.
                float a = k * 3.1415927f / 4f;
                float cx = Mth.m_14089_(a);
                float cy = Mth.m_14031_(a);
                for (int side = 0; side < 2; side++) {
                    // The negated sign swaps the corners, reversing the winding so each quad shows
                    // from both sides.
                    float sgn = side == 0 ? 1f : -1f;
                    vc.m_252986_(m, -cx * r0 * sgn, -cy * r0 * sgn, 0f).m_85950_(1f, 0.95f, 0.8f, alpha).m_5752_();
                    vc.m_252986_(m, cx * r0 * sgn, cy * r0 * sgn, 0f).m_85950_(1f, 0.95f, 0.8f, alpha).m_5752_();
                    // Alpha 0 at the far end lets each cone fade out instead of ending in a hard
                    // edge.
                    vc.m_252986_(m, cx * r1 * sgn, cy * r1 * sgn, -len).m_85950_(1f, 0.9f, 0.7f, 0f).m_5752_();
                    vc.m_252986_(m, -cx * r1 * sgn, -cy * r1 * sgn, -len).m_85950_(1f, 0.9f, 0.7f, 0f).m_5752_();
                }
            }
        }
    }

    /** The glass dome, with a cracked overlay while it's damaged, and the dome
     *  HUD in the pilot's first-person view. */
    static final class DomeLayer extends RenderLayer<CopperMechEntity, CopperMechModel> {
        DomeLayer(RenderLayerParent<CopperMechEntity, CopperMechModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                           CopperMechEntity mech, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw,
                           float headPitch) {
            m_117386_().renderDome(ps,
                buf.m_6299_(GlassType.glass(DOME)),
                light, OverlayTexture.f_118083_);
            // New glass once no repair job is open and the repair animation is
            // past halfway.
            BattleDamage bt = mech.battle;
            // Both conditions must hold for the glass to count as new.
            boolean fresh = bt.repairJob() == BattleDamage.DOME && bt.repairAnim(partialTick) > 0.5f;
            // The cracked texture is drawn over the plain glass drawn above, never in its place.
            if (bt.has(BattleDamage.DOME) && !fresh) {
                m_117386_().renderDome(ps,
                    buf.m_6299_(GlassType.glass(DOME_CRACKED)),
                    light, OverlayTexture.f_118083_);
            }
            // The HUD draws only while the firstPersonPilot flag is set, that is, while the viewer
            // is this mech's pilot in first person.
            if (m_117386_().firstPersonPilot)
                DomeHud.render(ps, buf, mech, m_117386_());
        }
    }
}
