/*
 * Draws the Titan as a humanoid mob scaled by SCALE. The whole-body pose is chosen from the
 * entity's state. After the base pass it adds a held block above the head and, only in HEAT_FIRE,
 * two laser beams. The base pass also draws two added layers: a cape that swings with speed and
 * pitch, and an eye overlay at full brightness. The rotation hook pushes its offsets onto the
 * stack the model uses. The held block and beams are drawn after the base pass returns, so they
 * apply body yaw and head yaw themselves. The beams are built from raw coloured quads rather than
 * model parts.
 */
package com.dravoro.metromanlives.titan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/** Renders the Titan with its state-driven poses, cape, glowing eyes, held block and laser beams. */
public class TitanRenderer extends HumanoidMobRenderer<TitanEntity, TitanModel> {

    /**
     * Main body texture, returned for every Titan whatever its state.
     */
    static final ResourceLocation SKIN =
            new ResourceLocation("metromanlives", "textures/entity/titan/titan.png");
    /**
     * Overlay used only by EyeLayer, drawn with full-bright light.
     */
    static final ResourceLocation EYES =
            new ResourceLocation("metromanlives", "textures/entity/titan/titan_eyes.png");
    /**
     * Bound only for the separate cape part in CapeLayer.
     */
    static final ResourceLocation CAPE =
            new ResourceLocation("metromanlives", "textures/entity/titan/titan_cape.png");

    /** The model is drawn 25% larger than its authored size. */
    static final float SCALE = 1.25f;

    public TitanRenderer(EntityRendererProvider.Context ctx) {
        // The body model comes from the LAYER baked layer, with a shadow radius of 0.6. The cape
        // layer is added before the eye layer, so they draw in that order. The cape uses the child
        // part named "cape" from the CAPE layer.
        super(ctx, new TitanModel(ctx.m_174023_(TitanModel.LAYER)), 0.6f);
        this.m_115326_(new CapeLayer(this, ctx.m_174023_(TitanModel.CAPE).m_171324_("cape")));
        this.m_115326_(new EyeLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(TitanEntity titan) {
        return SKIN;
    }

    @Override
    protected void m_7546_(TitanEntity titan, PoseStack poseStack, float partialTick) {
        // Scales the stack uniformly before the model is drawn, so an authored height of 2 blocks
        // shows as 2.5 blocks.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public boolean m_5523_(TitanEntity titan, Frustum frustum, double camX, double camY, double camZ) {
        // In HEAT_FIRE the Titan is drawn even when outside the view frustum, so the beams still
        // render when only they are on screen.
        return titan.state() == TitanEntity.HEAT_FIRE || super.m_5523_(titan, frustum, camX, camY, camZ);
    }

    @Override
    protected void m_7523_(TitanEntity titan, PoseStack pose, float bob, float yBodyRot, float partialTick) {
        // Turns the model to the body yaw first; every state pose below is added on top of this
        // turn.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - yBodyRot));
        // Half the hitbox height is the pivot for flips and tilts: translate up, rotate, translate
        // back down, so the body turns about its middle rather than its feet.
        float midHeight = titan.m_20206_() * 0.5f;

        // While the f_20919_ counter is above zero the model only sinks, and every state pose is
        // skipped.
        if (titan.f_20919_ > 0) {
            // sink reaches 1 after 25 counter ticks and then stays clamped. At 12.5 ticks it is
            // 0.5, lowering the model by 0.275 blocks, and the drop never exceeds 0.55.
            float sink = Mth.m_14036_((titan.f_20919_ + partialTick) / 25.0f, 0.0f, 1.0f);
            pose.m_252880_(0.0f, -0.55f * sink, 0.0f);
            return;
        }

        float anim = titan.anim(partialTick);
        switch (titan.state()) {
            case TitanEntity.INTRO_RISE, TitanEntity.NETTED -> {
                float time = bob;
                // bob serves as a time value. The sine and cosine use different rates per axis, so
                // the model sways by at most 0.04 blocks in an uneven loop on x and z.
                pose.m_252880_(Mth.m_14031_(time * 2.3f) * 0.04f, 0.0f, Mth.m_14089_(time * 2.9f) * 0.04f);
            }
            case TitanEntity.INTRO_DIVE, TitanEntity.DIVE_DOWN -> {
                pose.m_252880_(0.0f, midHeight, 0.0f);
                // A 180 degree flip about x around the middle, so the body is drawn upside down
                // for both dive states.
                pose.m_252781_(Axis.f_252529_.m_252977_(180.0f));
                pose.m_252880_(0.0f, -midHeight, 0.0f);
            }
            case TitanEntity.HOVER, TitanEntity.DASH, TitanEntity.TANTRUM -> {
                // TANTRUM shares the pitched pose with HOVER and DASH only once anim reaches
                // TANTRUM_WINDUP.
                if (titan.state() == TitanEntity.TANTRUM && anim < TitanEntity.TANTRUM_WINDUP) {
                    // Early in this state: drift in place and stay upright instead of pitching.
                    float drift = bob;
                    pose.m_252880_(Mth.m_14031_(drift * 2.7f) * 0.05f, 0.0f, Mth.m_14089_(drift * 3.1f) * 0.05f);
                    // Leaves the switch so the pitch below is not applied.
                    break;
                }
                // Interpolating between flyPitchO and flyPitch by partialTick keeps the tilt
                // smooth between ticks; the cape uses the same value.
                float pitch = Mth.m_14179_(partialTick, titan.flyPitchO, titan.flyPitch);
                pose.m_252880_(0.0f, midHeight, 0.0f);
                pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
                pose.m_252880_(0.0f, -midHeight, 0.0f);
            }
            case TitanEntity.DIVE_UP -> {
                // Before DIVE_LOCK the model stays upright. After it, the tilt eases in by the
                // square of crash and reaches 160 degrees 10 animation ticks later. For example, 5
                // ticks past gives crash 0.5 and a tilt of 40 degrees.
                if (anim >= TitanEntity.DIVE_LOCK) {
                    float crash = Mth.m_14036_((anim - TitanEntity.DIVE_LOCK) / 10.0f, 0.0f, 1.0f);
                    pose.m_252880_(0.0f, midHeight, 0.0f);
                    pose.m_252781_(Axis.f_252529_.m_252977_(160.0f * crash * crash));
                    pose.m_252880_(0.0f, -midHeight, 0.0f);
                }
            }
            case TitanEntity.KO -> {
                // Over the first 10 animation ticks the lift, the tip of up to 90 degrees and the
                // shift by the body's half height all scale with the same pull. At anim 5 the tip
                // is 45 degrees.
                float pull = Mth.m_14036_(anim / 10.0f, 0.0f, 1.0f);
                pose.m_252880_(0.0f, 0.25f * pull, 0.0f);
                pose.m_252781_(Axis.f_252529_.m_252977_(-90.0f * pull));
                pose.m_252880_(0.0f, -midHeight * pull, 0.0f);
            }
            case TitanEntity.RECOVER -> {
                // Starts sunk below its position and rises back up between animation ticks 20 and 30.
                float rise = Mth.m_14036_((anim - 20.0f) / 10.0f, 0.0f, 1.0f);
                // At anim 20 or earlier the drop is the full 0.55, matching the deepest point of
                // the sink above. At anim 25 it is 0.275, and from anim 30 it is 0.
                pose.m_252880_(0.0f, -0.55f * (1.0f - rise), 0.0f);
            }
        }
    }

    @Override
    public void m_7392_(TitanEntity titan, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        // The base pass draws the scaled, posed model and its layers. The held block and beams are
        // drawn afterwards, from the untransformed stack.
        super.m_7392_(titan, yaw, partialTick, pose, buffers, packedLight);
        renderHeld(titan, partialTick, pose, buffers, packedLight);
        if (titan.state() == TitanEntity.HEAT_FIRE) {
            renderBeams(titan, partialTick, pose, buffers);
        }
    }

    // ------------------------------------------------------------------
    //  Held block
    // ------------------------------------------------------------------

    private void renderHeld(TitanEntity titan, float partialTick, PoseStack pose,
                            MultiBufferSource buffers, int packedLight) {
        BlockState held = titan.held();
        // Nothing is drawn without a held block, or when the block's render shape is not MODEL,
        // because the call below renders a block model.
        if (held == null || held.m_60799_() != RenderShape.MODEL) return;

        float spawn = Mth.m_14036_(titan.heldAge(partialTick) / 8.0f, 0.0f, 1.0f);
        // Smoothstep easing of the linear 0-to-1 ramp over 8 ticks. After 4 ticks the value stays
        // 0.5, while after 2 ticks the linear 0.25 becomes 0.15625.
        spawn = spawn * spawn * (3.0f - 2.0f * spawn);
        // In THROW the block is pulled back toward the body.
        float grabbed = titan.state() == TitanEntity.THROW
                ? Mth.m_14036_(titan.anim(partialTick) / 8.0f, 0.0f, 1.0f) * 0.7f : 0.0f;
        float sink = spawn;                      /* rises from below up over the head */
        // Goes from 0.2 below the feet up to 0.75 above the hitbox top. For a hitbox 3 blocks
        // tall, y ends at 3.75 once fully spawned.
        float y = Mth.m_14179_(sink, -0.2f, titan.m_20206_() + 0.75f);
        // Outside THROW z is 0. In THROW it reaches -0.7 after 8 animation ticks.
        float z = -grabbed;                      /* pulled in toward the torso */

        // Body yaw interpolated by partialTick between its previous and current values.
        float bodyYaw = Mth.m_14189_(partialTick, titan.f_20884_, titan.f_20883_);

        // Pushed so the block's transforms do not reach the beams; popped at the end.
        pose.m_85836_();
        // Follow only the body's yaw, not its pitch.
        pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        // The translation comes after the yaw turn, so z is measured along the body's turned axes.
        pose.m_252880_(0.0f, y, z);
        pose.m_252781_(Axis.f_252436_.m_252977_(15.0f));
        pose.m_85841_(2.0f, 2.0f, 2.0f);
        // After doubling, the -0.5 shift is 1 block in world units. This centres the block model
        // on the pivot as a two-block cube.
        pose.m_85837_(-0.5, -0.5, -0.5);
        // Uses the shared block renderer with the entity's packed light and no damage overlay.
        Minecraft.m_91087_().m_91289_().renderSingleBlock(
                held, pose, buffers, packedLight, OverlayTexture.f_118083_, ModelData.EMPTY, null);
        pose.m_85849_();
    }

    // ------------------------------------------------------------------
    //  Lasers - twin prism beams from beside the eyes out to the beam end,
    //  drawn as coloured quads.
    // ------------------------------------------------------------------

    private void renderBeams(TitanEntity titan, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        // Points are taken relative to the interpolated entity position, which is the origin of
        // the stack passed into this call.
        Vec3 body = titan.m_20318_(partialTick);
        Vec3 end = titan.beamEnd().m_82546_(body);
        // Multiplying by 0.017453292 (pi over 180) turns the interpolated head yaw into radians
        // for the trig below.
        float headYaw = Mth.m_14189_(partialTick, titan.f_20886_, titan.f_20885_) * 0.017453292f;
        // The beams start to each side of the head and a little in front of it, then converge on the beam end.
        Vec3 eye = titan.m_20299_(partialTick).m_82546_(body);
        // side and forward are horizontal and perpendicular to each other. With a head yaw of 0,
        // side is (0.16, 0, 0) and forward is (0, 0, 0.3).
        Vec3 side = new Vec3(Math.cos(headYaw), 0.0, Math.sin(headYaw)).m_82490_(0.16);
        Vec3 forward = new Vec3(-Math.sin(headYaw), 0.0, Math.cos(headYaw)).m_82490_(0.3);

        // Both beams share one vertex consumer and the current pose matrix.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = pose.m_85850_().m_252922_();
        // flicker moves between 0.7 and 1.0 with the tick count. It scales only the outer shell's
        // radius, from 0.112 to 0.16, while the core stays 0.06.
        float flicker = 0.85f + 0.15f * Mth.m_14031_((titan.f_19797_ + partialTick) * 1.7f);

        // eyeSide takes -1 then 1, placing one beam on each side of the eye point.
        for (int eyeSide = -1; eyeSide <= 1; eyeSide += 2) {
            Vec3 from = eye.m_82549_(side.m_82490_(eyeSide)).m_82549_(forward);
            prism(vc, m, from, end, 0.16f * flicker, 1.0f, 0.12f, 0.05f, 0.35f); // red outer shell
            prism(vc, m, from, end, 0.06f, 1.0f, 0.85f, 0.7f, 0.9f);             // bright core
        }
    }

    /** Emits a faceted prism (simple quad tube) between two body-local points. */
    private static void prism(VertexConsumer vc, Matrix4f m, Vec3 from, Vec3 to, float radius,
                              float r, float g, float b, float a) {
        Vec3 axis = to.m_82546_(from).m_82541_();
        // The helper vector must not be nearly parallel to the beam, or the cross products below
        // shrink toward zero. So x is used for near-vertical beams and y otherwise.
        Vec3 u = Math.abs(axis.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // ox and oy are perpendicular to the beam and to each other, each radius long.
        Vec3 ox = axis.m_82537_(u).m_82541_().m_82490_(radius);
        Vec3 oy = axis.m_82537_(ox).m_82541_().m_82490_(radius);
        // The four corners at plus or minus ox plus or minus oy run in order around a square. Each
        // corner lies radius times root 2 from the beam line.
        Vec3[] ring = { ox.m_82549_(oy), ox.m_82546_(oy), ox.m_82490_(-1).m_82546_(oy), ox.m_82490_(-1).m_82549_(oy) };
        // Each pass joins two neighbouring corners into one side face, giving four faces with the
        // ends left open.
        for (int i = 0; i < 4; i++) {
            Vec3 a0 = ring[i], a1 = ring[(i + 1) % 4];
            quad(vc, m, from.m_82549_(a0), from.m_82549_(a1), to.m_82549_(a1), to.m_82549_(a0), r, g, b, a);
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                             float r, float g, float b, float a) {
        // Each vertex is transformed by the pose matrix, given only a position and colour, then
        // ended; four of them make one quad.
        vc.m_252986_(m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_).m_85950_(r, g, b, a).m_5752_();
    }

    // ------------------------------------------------------------------
    //  Cape
    // ------------------------------------------------------------------

    /** Swings out behind the body; the swing grows with movement speed. */
    static final class CapeLayer extends RenderLayer<TitanEntity, TitanModel> {

        /**
         * Part from the CAPE layer, drawn separately with its own texture instead of as part of
         * the body model.
         */
        private final ModelPart cape;

        CapeLayer(RenderLayerParent<TitanEntity, TitanModel> parent, ModelPart cape) {
            super(parent);
            this.cape = cape;
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, TitanEntity titan,
                            float limbSwing, float limbSwingAmount, float partialTick, float bob,
                            float yHeadRot, float xHeadRot) {
            // The cape is hidden entirely in KO.
            if (titan.state() == TitanEntity.KO) return;
            // Movement since the previous tick, current minus previous position, so speed is in
            // blocks per tick.
            double mx = titan.m_20185_() - titan.f_19854_;
            double my = titan.m_20186_() - titan.f_19855_;
            double mz = titan.m_20189_() - titan.f_19856_;
            float speed = (float) Math.sqrt(mx * mx + my * my + mz * mz);

            float pitch = Mth.m_14179_(partialTick, titan.flyPitchO, titan.flyPitch);
            // The sway is 8 degrees, plus up to 70 for speed (capped at about 0.78 blocks per
            // tick), plus a wobble whose rate and size grow with speed. At 0.5 blocks per tick,
            // the part before the wobble is 53 degrees.
            float sway = 8.0f + Math.min(70.0f, speed * 90.0f) + Mth.m_14031_(bob * (0.25f + speed)) * (3.0f + speed * 12.0f);
            // Dive states replace this with a near-flip around 170 degrees. INTRO_RISE replaces it
            // with 25 plus or minus 10.
            if (titan.state() == TitanEntity.DIVE_DOWN || titan.state() == TitanEntity.INTRO_DIVE) {
                sway = 170.0f + Mth.m_14031_(bob * 1.4f) * 6.0f;
            } else if (titan.state() == TitanEntity.INTRO_RISE) {
                sway = 25.0f + Mth.m_14031_(bob * 1.2f) * 10.0f;
            }
            // Pitch reduces the sway, and the result never drops below 4 degrees. For example, 53
            // with a pitch of 20 gives 45.
            sway = Math.max(sway - pitch * 0.4f, 4.0f);

            pose.m_85836_();
            // Follows the transform of the parent model's f_102810_ part, so the cape moves with
            // it.
            this.m_117386_().f_102810_.m_104299_(pose);
            // Shifted 0.125 along z from that part before the swing rotations.
            pose.m_252880_(0.0f, 0.0f, 0.125f);
            pose.m_252781_(Axis.f_252529_.m_252977_(sway));
            pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(bob * 0.17f) * 4.0f));
            // A 180 degree yaw turn applied just before drawing.
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
            this.cape.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(CAPE)), packedLight, OverlayTexture.f_118083_);
            pose.m_85849_();
        }
    }

    // ------------------------------------------------------------------
    //  Eyes & glow
    // ------------------------------------------------------------------

    /** Draws the eye texture at full brightness, tinted by {@link TitanEntity#eyeGlow}. */
    static final class EyeLayer extends RenderLayer<TitanEntity, TitanModel> {

        EyeLayer(RenderLayerParent<TitanEntity, TitanModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, TitanEntity titan,
                            float limbSwing, float limbSwingAmount, float partialTick, float bob,
                            float yHeadRot, float xHeadRot) {
            float glow = titan.eyeGlow(partialTick);
            // Nothing is drawn when the glow is near zero or while the f_20919_ counter is above
            // zero.
            if (glow <= 0.01f || titan.f_20919_ > 0) return;
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110488_(EYES));
            // 15728880 is the packed full-brightness light value, so the eyes ignore world light.
            // The glow scales the red, green and blue channels, and alpha stays 1.
            this.m_117386_().m_7695_(pose, vc, 15728880,
                    OverlayTexture.f_118083_, glow, glow, glow, 1.0f);
        }
    }
}
