/*
 * Draws the reanimen mob as a humanoid model whose skin, glow texture and size depend on its Tier,
 * and adds extra geometry on top. The constructor attaches two layers. Glow redraws the model with
 * the tier's _glow texture at full brightness. Gear adds block-textured boxes for each tier
 * through a shared BoxDraw. The pose overrides scale the model by tier, play the rise from the
 * ground while wakeProgress is below 1, and pitch the body in flight. When laser() is 2, the
 * render override also draws two beam prisms from the eyes to beamEnd and keeps the entity drawn
 * even when it is outside the view frustum.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.reanimen.ReanimenEntity;
import com.dravoro.metromanlives.reanimen.Tier;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class ReanimenRenderer
        extends HumanoidMobRenderer<ReanimenEntity, ReanimenModel> {

    /**
     * One skin per tier, indexed by Tier ordinal and sized from Tier.values(), so the static loop
     * below fills every slot.
     */
    private static final ResourceLocation[] SKIN =
            new ResourceLocation[Tier.values().length];
    /**
     * Parallel array of emissive textures with the same indexing as SKIN; only the Glow layer
     * reads it.
     */
    private static final ResourceLocation[] GLOW =
            new ResourceLocation[Tier.values().length];

    static {
        for (Tier t : Tier.values()) {
            // A tier key k maps to textures/entity/reanimen/k.png and k_glow.png under the
            // metromanlives namespace.
            SKIN[t.ordinal()] = tex("textures/entity/reanimen/" + t.key() + ".png");
            GLOW[t.ordinal()] = tex("textures/entity/reanimen/" + t.key() + "_glow.png");
        }
    }

    private static ResourceLocation tex(String path) {
        return new ResourceLocation("metromanlives", path);
    }

    /**
     * Builds the model from the baked ModelLayers.f_171162_ layer with a 0.5 shadow radius, then
     * adds Glow before Gear, so gear is drawn after the glow pass.
     */
    public ReanimenRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ReanimenModel(ctx.m_174023_(ModelLayers.f_171162_)),
                0.5f);
        m_115326_(new Glow(this));
        m_115326_(new Gear(this));
    }

    @Override
    public ResourceLocation m_5478_(ReanimenEntity e) {
        // Skin chosen by the entity's tier ordinal from the table filled in the static block.
        return SKIN[e.tier().ordinal()];
    }

    @Override
    protected void m_7546_(ReanimenEntity e, PoseStack ps,
                                       float partial) {
        // scale the model to the tier's size
        float s = e.tier().scale * 0.9375f;
        // Uniform scale of tier.scale times 0.9375, e.g. a tier scale of 1.2 gives 1.125 on every
        // axis.
        ps.m_85841_(s, s, s);
    }

    @Override
    protected void m_7523_(ReanimenEntity e, PoseStack ps,
                                         float age, float yaw, float partial) {
        // The vanilla rotations come first; the wake-up and flight transforms are stacked on top
        // of them.
        super.m_7523_(e, ps, age, yaw, partial);
        float s = e.tier().scale;
        // Below 1 the entity is still emerging, so only the rise and lean apply.
        float w = ReanimenModel.wakeProgress(e, partial);
        if (w < 1f) {
            // emerge: lie on the back and stand up, rising out of the ground
            float hip = 0.7f * s;
            float down = ReanimenModel.down(w);
            // Sinks the body by down(w) times 0.57·s, e.g. s = 1 and down(w) = 1 lowers it 0.57
            // blocks. The next three steps lift to hip height, rotate by lean(w) and drop back, so
            // the lean pivots about the hips rather than the feet.
            ps.m_252880_(0, -down * (hip - 0.13f * s), 0);
            ps.m_252880_(0, hip, 0);
            ps.m_252781_(Axis.f_252529_
                    .m_252977_(ReanimenModel.lean(w)));
            ps.m_252880_(0, -hip, 0);
            return; // no flight tilt while standing up
        }
        // Flight tilt interpolated between last tick and this one; tilts of 0.5 degrees or less
        // are ignored, larger ones rotate by -tilt about a pivot 0.95·s above the feet.
        float tilt = Mth.m_14179_(partial, e.flyTiltO, e.flyTilt);
        if (tilt > 0.5f) {
            float mid = 0.95f * s;
            ps.m_252880_(0, mid, 0);
            ps.m_252781_(Axis.f_252529_.m_252977_(-tilt));
            ps.m_252880_(0, -mid, 0);
        }
    }

    // keep rendering while beaming so the beams show even when the body is off-screen
    @Override
    public boolean m_5523_(ReanimenEntity e, Frustum frustum, double x, double y, double z) {
        return e.laser() == 2 || super.m_5523_(e, frustum, x, y, z);
    }

    // base model plus the two beam prisms while beaming
    @Override
    public void m_7392_(ReanimenEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        super.m_7392_(e, yaw, partial, ps, buf, light);
        // Beams come after the body and its layers, in the same pose stack, so their coordinates
        // are relative to the entity's interpolated position.
        if (e.laser() == 2) beams(e, partial, ps, buf);
    }

    /**
     * All beam points are made relative to the entity's interpolated position, because the pose
     * stack is already at that spot. Both beams end at the same beamEnd point.
     */
    private static void beams(ReanimenEntity e, float partial, PoseStack ps, MultiBufferSource buf) {
        net.minecraft.world.phys.Vec3 origin = e.m_20318_(partial); // entity-relative space
        net.minecraft.world.phys.Vec3 end = e.beamEnd().m_82546_(origin);
        // Interpolated head yaw in radians. side is the sideways axis scaled to 0.13 and fwd the
        // facing axis scaled to 0.28, e.g. yaw 0 gives side (0.13, 0, 0) and fwd (0, 0, 0.28).
        float yaw = Mth.m_14189_(partial, e.f_20886_, e.f_20885_) * (float) (Math.PI / 180);
        net.minecraft.world.phys.Vec3 eyeMid = e.m_20299_(partial).m_82546_(origin); // eye mid-line
        net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(Math.cos(yaw), 0, Math.sin(yaw)).m_82490_(0.13);
        net.minecraft.world.phys.Vec3 fwd = new net.minecraft.world.phys.Vec3(-Math.sin(yaw), 0, Math.cos(yaw)).m_82490_(0.28);
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_()); // lightning render type
        Matrix4f pose = ps.m_85850_().m_252922_();
        // flicker swings between 0.70 and 1.00 with the tick count and only widens or narrows the
        // outer halo; the core width stays 0.05.
        float flicker = 0.85f + 0.15f * Mth.m_14031_((e.f_19797_ + partial) * 1.7f); // subtle flicker
        // i takes only -1 and 1, placing one beam start 0.13 to each side of the eye mid-line and
        // 0.28 ahead of it.
        for (int i = -1; i <= 1; i += 2) {
            net.minecraft.world.phys.Vec3 from = eyeMid.m_82549_(side.m_82490_(i)).m_82549_(fwd);
            prism(vc, pose, from, end, 0.13f * flicker, 1.0f, 0.12f, 0.05f, 0.35f); // outer red halo
            prism(vc, pose, from, end, 0.05f, 1.0f, 0.85f, 0.7f, 0.9f);             // bright warm core
        }
    }

    // the four side faces of a square prism between two points
    private static void prism(VertexConsumer vc, Matrix4f m, net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 b,
                              float w, float r, float g, float blue, float alpha) {
        net.minecraft.world.phys.Vec3 dir = b.m_82546_(a).m_82541_();
        // The helper axis must not be near-parallel to dir. It is world Y normally and X when the
        // beam is within about 26 degrees of vertical, so the cross products below stay non-zero.
        net.minecraft.world.phys.Vec3 up = Math.abs(dir.f_82480_) > 0.9 ? new net.minecraft.world.phys.Vec3(1, 0, 0) : new net.minecraft.world.phys.Vec3(0, 1, 0);
        // u and v are perpendicular to dir and to each other, each of length w, so the corners of
        // the square sit w·√2 from the beam axis.
        net.minecraft.world.phys.Vec3 u = dir.m_82537_(up).m_82541_().m_82490_(w); // two radius axes
        net.minecraft.world.phys.Vec3 v = dir.m_82537_(u).m_82541_().m_82490_(w);
        // a square cross-section (+u+v, +u-v, -u-v, -u+v)
        net.minecraft.world.phys.Vec3[] ring = {
                u.m_82549_(v),
                u.m_82546_(v),
                u.m_82490_(-1).m_82546_(v),
                u.m_82490_(-1).m_82549_(v)
        };
        // Each k joins corner k to corner k+1 (3 wraps to 0) at both ends, giving one quad per
        // side; the two end faces are never drawn.
        for (int k = 0; k < 4; k++) {
            net.minecraft.world.phys.Vec3 pa = a.m_82549_(ring[k]), pb = a.m_82549_(ring[(k + 1) % 4]);
            net.minecraft.world.phys.Vec3 pc = b.m_82549_(ring[(k + 1) % 4]), pd = b.m_82549_(ring[k]);
            for (net.minecraft.world.phys.Vec3 p : new net.minecraft.world.phys.Vec3[]{pa, pb, pc, pd}) {
                // Only position and colour are written per vertex, with no texture, light or
                // normal, matching the lightning render type picked in beams.
                vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(r, g, blue, alpha).m_5752_();
            }
        }
    }

    /** Emissive pass: same model re-drawn with the _glow textures at full bright. */
    static final class Glow extends RenderLayer<ReanimenEntity, ReanimenModel> {
        Glow(RenderLayerParent<ReanimenEntity, ReanimenModel> p) { super(p); }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                                   ReanimenEntity e, float ls, float lsa,
                                   float partial, float age, float yaw,
                                   float pitch) {
            // No glow at all while m_20145_() is true; Gear returns early on the same check.
            if (e.m_20145_()) return;
            // flicker dimly early in the wake-up, then hold a steady dim glow
            float k = 1.0f;
            // k scales all three colour channels. It is 1 by default; during a wake it pulses
            // between 0 and 0.5 until progress reaches 0.4, then holds at 0.8.
            if (e.wake() > 0) {
                float w = ReanimenModel.wakeProgress(e, partial);
                k = w < 0.4f ? (0.25f + 0.25f * Mth.m_14031_(age * 0.9f)) : 0.8f;
            }
            // Replaces any wake value for this tier, so a Mastermind glows at 0.35 when laser() is
            // 0 and at full strength otherwise, even mid wake-up.
            if (e.tier() == Tier.MASTERMIND) {
                // dim unless the beams are active
                k = e.laser() == 0 ? 0.35f : 1.0f;
            }
            // Packed light 15728880 is passed instead of the incoming light value, so the glow's
            // brightness does not follow world lighting.
            m_117386_().m_7695_(ps,
                    buf.m_6299_(RenderType
                            .m_110488_(GLOW[e.tier().ordinal()])),
                    15728880, OverlayTexture.f_118083_, k, k, k, 1.0f);
        }
    }

    /** 3D gear from the vanilla block atlas: head bolts, arm guards, saw blades, Mastermind cape. */
    static final class Gear extends RenderLayer<ReanimenEntity, ReanimenModel> {
        /**
         * One drawer shared by every Gear call; each group of pieces starts with begin(vc, ps,
         * light), and tint is changed between parts.
         */
        private static final BoxDraw DRAW = new BoxDraw(16.0f);

        Gear(RenderLayerParent<ReanimenEntity, ReanimenModel> p) { super(p); }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light,
                                   ReanimenEntity e, float ls, float lsa,
                                   float partial, float age, float yaw, float pitch) {
            if (e.m_20145_()) return;
            ReanimenModel m = m_117386_();
            // Every gear piece goes into one buffer bound to the block atlas, so each sprite used
            // must come from that atlas.
            VertexConsumer vc = buf.m_6299_(RenderType
                    .m_110458_(InventoryMenu.f_39692_));
            // Overlay computed from the entity with a white amount of 0 and passed to every gear
            // piece, matching the body's overlay state.
            int overlay = LivingEntityRenderer
                    .m_115338_(e, 0.0f);
            TextureAtlasSprite iron = BoxDraw.sprite("minecraft:block/iron_block");
            TextureAtlasSprite dark = BoxDraw.sprite("minecraft:block/netherite_block");

            Tier tier = e.tier();
            // Standard and Tighten both get the head bolts; Tighten then also gets arm guards and
            // a chest plate below.
            if (tier == Tier.STANDARD || tier == Tier.TIGHTEN) {
                // iron bolts on both sides of the head
                ps.m_85836_();
                // Follows the head part's transform and then scales by 1/16, so box coordinates
                // are in model pixels.
                m.f_102808_.m_104299_(ps);
                ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
                DRAW.begin(vc, ps, light).overlay(overlay).tint(0xB8BCC4, 1.0f);
                // Bolts span x 4.0 to 5.6 on each side, followed by wider 0.6-pixel caps further
                // out at 5.6 to 6.2.
                DRAW.box(-5.6f, -1.6f, -0.8f, -4.0f, -0.4f, 0.8f, iron);
                DRAW.box(4.0f, -1.6f, -0.8f, 5.6f, -0.4f, 0.8f, iron);
                DRAW.box(-6.2f, -1.9f, -1.1f, -5.6f, -0.1f, 1.1f, iron);
                DRAW.box(5.6f, -1.9f, -1.1f, 6.2f, -0.1f, 1.1f, iron);
                ps.m_85849_();
            }
            if (tier == Tier.TIGHTEN) {
                // dark guards on both arms with a trim strip on top
                for (int side = 0; side < 2; side++) {
                    // Side 0 uses one arm with s = -1 and side 1 the other with s = 1; s mirrors
                    // the guard outward, e.g. x -3.8 to 0.4 on side 0 and -0.4 to 3.8 on side 1.
                    ModelPart arm = side == 0 ? m.f_102811_ : m.f_102812_;
                    float s = side == 0 ? -1f : 1f;
                    ps.m_85836_();
                    arm.m_104299_(ps);
                    ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
                    DRAW.begin(vc, ps, light).overlay(overlay).tint(0x3A3F48, 1.0f);
                    float x0 = s < 0f ? -3.8f : -0.4f, x1 = s < 0f ? 0.4f : 3.8f;
                    DRAW.box(x0, -2.8f, -2.9f, x1, 1.4f, 2.9f, dark);
                    DRAW.tint(0xC9302A, 1.0f);
                    // Trim spans x -3.9 to 0.2 on side 0 and -0.2 to 3.9 on side 1. It sits just
                    // above the guard at y -3.1 to -2.7, tinted red over the iron sprite.
                    DRAW.box(x0 + (s < 0f ? -0.1f : 0.2f), -3.1f, -1.0f,
                            x1 - (s < 0f ? 0.2f : -0.1f), -2.7f, 1.0f, iron);
                    ps.m_85849_();
                }
                ps.m_85836_(); // chest plate
                m.f_102810_.m_104299_(ps);
                ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
                DRAW.begin(vc, ps, light).overlay(overlay).tint(0x3A3F48, 1.0f);
                // A plate 0.5 pixels thick on the body's negative-z face, from y 0.5 to 6.5.
                DRAW.box(-4.4f, 0.5f, -2.6f, 4.4f, 6.5f, -2.1f, dark);
                ps.m_85849_();
            }
            if (tier == Tier.ENGINEER) {
                // saw blades on both hands, always spinning
                TextureAtlasSprite saw = BoxDraw.sprite("minecraft:block/stonecutter_saw");
                // The spin angle grows by 0.7 per unit of age, and the sign flip below turns the
                // two blades in opposite directions.
                float spin = age * 0.7f;
                for (int side = 0; side < 2; side++) {
                    ModelPart arm = side == 0 ? m.f_102811_ : m.f_102812_;
                    float s = side == 0 ? -1f : 1f;
                    ps.m_85836_(); // into the arm's local frame, in pixel units
                    arm.m_104299_(ps);
                    ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
                    // Offsets are in pixels: 3.2 outward along s and 7 along the arm, then a
                    // 90-degree turn about Axis.f_252403_ orients the disc.
                    ps.m_252880_(s * 3.2f, 7f, 0f);                 // out to the hand
                    ps.m_252781_(Axis.f_252403_.m_252977_(90f));
                    DRAW.begin(vc, ps, light).overlay(overlay).tint(0xE6E9EF, 1.0f);
                    DRAW.disc(0, 0, 0, 5.2f, 0, 20, spin * (side == 0 ? 1 : -1), saw);
                    DRAW.tint(0x202228, 1.0f); // the axle
                    DRAW.ring(0, 0, 0, 1.6f, -0.6f, 0.6f, 10, dark);
                    ps.m_85849_();
                }
            }
            // The cape appears only once wake progress reaches 0.4, so it stays hidden during the
            // early part of the wake-up.
            if (tier == Tier.MASTERMIND && ReanimenModel.wakeProgress(e, partial) >= 0.4f) {
                cape(ps, vc, light, overlay, e, partial, age);
            }
        }

        // a cape hanging off the back of the body
        private void cape(PoseStack ps, VertexConsumer vc,
                                 int light, int overlay, ReanimenEntity e, float partial, float age) {
            // speed from the last tick's position delta
            double dx = e.m_20185_() - e.f_19854_;
            double dy = e.m_20186_() - e.f_19855_;
            double dz = e.m_20189_() - e.f_19856_;
            // Speed is the distance moved since the last tick, e.g. a move of 0.2 blocks gives
            // 0.2.
            float speed = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            float tilt = Mth.m_14179_(partial, e.flyTiltO, e.flyTilt);
            // faster movement lifts the cape further and flaps it harder; flight tilt lowers it
            float flap = 6f + Math.min(70f, speed * 120f)
                    + Mth.m_14031_(age * (0.25f + speed)) * (3f + speed * 14f);
            // Base of 6 degrees plus up to 70 from speed, plus a sine flap whose rate and size
            // grow with speed; each degree of tilt removes 0.3, with a floor of 4. Example: speed
            // 0.2, sine 0 and tilt 0 give 6 + 24 = 30 degrees.
            flap = Math.max(4f, flap - tilt * 0.3f);
            TextureAtlasSprite cloth = BoxDraw.sprite("minecraft:block/red_wool");
            TextureAtlasSprite gold = BoxDraw.sprite("minecraft:block/gold_block");
            ps.m_85836_();
            m_117386_().f_102810_.m_104299_(ps);
            ps.m_85841_(0.0625f, 0.0625f, 0.0625f);
            ps.m_252880_(0, 0.2f, 2.3f); // to the back of the body
            // The pivot is the cape's top edge; cloth hangs from y 0 to 13, rotated by flap about
            // Axis.f_252529_ and swayed up to 4 degrees about Axis.f_252403_.
            ps.m_252781_(Axis.f_252529_.m_252977_(flap));
            ps.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(age * 0.17f) * 4f));
            DRAW.begin(vc, ps, light).overlay(overlay).tint(0xC21A1A, 1.0f);
            DRAW.box(-4.5f, 0f, 0f, 4.5f, 13f, 0.6f, cloth);
            DRAW.tint(0xF2C14E, 1.0f);
            DRAW.box(-4.7f, 12.4f, -0.1f, 4.7f, 13.4f, 0.7f, gold); // bottom trim
            DRAW.box(-4.7f, 0f, -0.1f, -4.2f, 13f, 0.7f, gold);     // side trims
            DRAW.box(4.2f, 0f, -0.1f, 4.7f, 13f, 0.7f, gold);
            ps.m_85849_();
        }
    }
}
