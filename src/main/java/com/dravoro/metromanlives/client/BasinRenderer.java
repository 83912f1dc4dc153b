/*
 * Draws the basin block entity each frame out of primitive shapes, without a baked model. The main
 * draw method centres the transform on the block and draws the table and glass ramp. It adds the
 * arms when the basin is formed and raised, then the ramp lights. Last come the input items, the
 * result and glow effects. One `time` value drives every animation: world time wrapped to 24000
 * plus the partial tick. `charge` scales speeds, sizes and brightness while running. The arm
 * geometry is a 29-point sample of one Bézier curve per arm, reused for the tubes, joints, blade
 * ring and moving motes.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.assembler.BasinBlockEntity;
import com.dravoro.metromanlives.assembler.BasinShape;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renders the basin from primitives: a dark and gold table, a tinted glass ramp
 * with a ring of lights, the input items on top (orbiting while running), the
 * result, and, once formed, three steel arms with gold joints around a spinning
 * ring of gold blades.
 */
public class BasinRenderer implements BlockEntityRenderer<BasinBlockEntity> {

    /**
     * Height in blocks of the tabletop above the block's base, where the input items are drawn.
     */
    private static final float TOP = 1.875F;
    private static final ResourceLocation GOLD = new ResourceLocation("minecraft", "textures/block/gold_block.png");
    private static final ResourceLocation DARK = new ResourceLocation("minecraft", "textures/block/polished_blackstone.png");
    private static final ResourceLocation BRICK = new ResourceLocation("minecraft", "textures/block/polished_blackstone_bricks.png");
    private static final ResourceLocation STEEL = new ResourceLocation("minecraft", "textures/block/netherite_block.png");
    private static final ResourceLocation TINTED = new ResourceLocation("minecraft", "textures/block/tinted_glass.png");
    /**
     * Arms are spread evenly around the vertical axis, so three gives angles of 90, 210 and 330
     * degrees.
     */
    private static final int ARMS = 3;
    /** Segments along each arm (shared by drawing and the moving motes). */
    private static final int ARM_SEGS = 28;
    /**
     * Blades on the spinning ring, spaced 360/BLADES = 30 degrees apart.
     */
    private static final int BLADES = 12;

    private final ItemRenderer items;

    public BasinRenderer(BlockEntityRendererProvider.Context ctx) {
        this.items = ctx.m_234447_();
    }

    @Override
    public void m_6922_(BasinBlockEntity be, float partial, PoseStack ps, MultiBufferSource buffers, int light, int overlay) {
        // With no world there is no time to animate by, so nothing is drawn and the transform
        // stack is left untouched.
        if (be.m_58904_() == null) return;
        // Wrapping at 24000 keeps the float small, so the partial tick still adds precisely.
        // Animations jump once each time the wrap is crossed.
        float time = (be.m_58904_().m_46467_() % 24000L) + partial;
        float charge = be.charge(partial);
        // The packed block position is cut to int and later offset by the slot index, so each item
        // in each basin gets its own seed.
        int seed = (int) be.m_58899_().m_121878_();

        ps.m_85836_();
        // Moves the origin to the horizontal centre of the block, so all later geometry is laid
        // out around the vertical axis at x = z = 0.
        ps.m_85837_(0.5, 0.0, 0.5);

        drawTable(ps, buffers, light);
        drawRamp(ps, buffers, light);
        // headDy is used as the arms' head height; with zero or less there is nothing to hang the
        // arms from.
        if (be.formed() && be.headDy() > 0) drawArms(be, ps, buffers, light, time, charge);
        drawRampLights(be, ps, buffers, time, charge);

        // Input items: orbiting fully lit while running, laid flat in a 3x3 grid otherwise
        ps.m_252880_(0.0F, TOP, 0.0F);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = be.items().get(i);
            if (stack.m_41619_()) continue;
            ps.m_85836_();
            if (be.running()) {
                // At charge 0 items circle at radius 0.8 and height 0.3. At charge 1 they tighten
                // to 0.32 and rise to 1.4, and the spin rate grows from 2 to 16 degrees per time
                // unit.
                float orbit = 0.8f * (1.0f - 0.6f * charge);
                // Slots start 40 degrees apart, so nine items fill 320 degrees of the circle.
                float ang = i * 40.0f + time * (2.0f + 14.0f * charge);
                ps.m_252781_(Axis.f_252436_.m_252977_(ang));
                ps.m_85837_(orbit, 0.3 + 1.1 * charge + 0.06 * Mth.m_14031_(time * 0.3f + i), 0.0);
                ps.m_252781_(Axis.f_252436_.m_252977_(time * 6.0f));
                ps.m_85841_(0.8f, 0.8f, 0.8f);
                items.m_269128_(stack, ItemDisplayContext.FIXED, 15728880, overlay, ps, buffers, be.m_58904_(), seed + i);
            } else {
                // The slot index maps to a 3x3 grid 0.6 apart: slot 0 sits at (-0.6, -0.6), slot 4
                // at the centre and slot 8 at (0.6, 0.6).
                float x = (i % 3 - 1) * 0.6f;
                float z = (i / 3 - 1) * 0.6f;
                // The tiny i * 0.002 lift keeps flat items at slightly different heights so
                // overlapping quads do not fight.
                ps.m_85837_(x, 0.04 + i * 0.002, z);
                ps.m_252781_(Axis.f_252529_.m_252977_(90.0f));
                ps.m_252781_(Axis.f_252403_.m_252977_(i * 37.0f));
                ps.m_85841_(0.75f, 0.75f, 0.75f);
                items.m_269128_(stack, ItemDisplayContext.FIXED, light, overlay, ps, buffers, be.m_58904_(), seed + i);
            }
            ps.m_85849_();
        }

        VertexConsumer fx = buffers.m_6299_(RenderType.m_110502_());
        ItemStack result = be.result();
        if (!result.m_41619_()) {
            float bob = 0.1f * Mth.m_14031_(time * 0.1f);
            ps.m_85836_();
            ps.m_85837_(0, 0.8 + bob, 0);
            ps.m_252781_(Axis.f_252436_.m_252977_(time * 3.0f));
            ps.m_85841_(1.6f, 1.6f, 1.6f);
            items.m_269128_(result, ItemDisplayContext.GROUND, 15728880, overlay, ps, buffers, be.m_58904_(), seed);
            ps.m_85849_();
            // Requested again after the result item is drawn through the same buffer source, so
            // the glow below writes to the consumer the source hands out now.
            fx = buffers.m_6299_(RenderType.m_110502_());
            float pulse = 0.5f + 0.5f * Mth.m_14031_(time * 0.15f);
            // The result's halo follows the same bob as the item, and its alpha pulses between 0.1
            // and 0.18.
            AssemblerGeo.glowSphere(fx, ps.m_85850_(), 0, 0.8f + bob, 0, 0.8f, 1f, 0.8f, 0.35f, 0.1f + 0.08f * pulse);
        }

        // Glow over the table, growing with charge
        if (be.running()) {
            AssemblerGeo.glowSphere(fx, ps.m_85850_(), 0, 0.4f, 0, 0.9f + 0.4f * charge, 1f, 0.75f, 0.3f, 0.05f + 0.2f * charge);
        }
        // Transmutation flashes
        if (be.flashTicks > 0) {
            // Age counts up as flashTicks counts down. At flashTicks 14, age is just the partial
            // tick and fade k is 1. At 7, the outer sphere has radius 0.8 + 7 * 0.45 = 3.95 and
            // alpha 0.35.
            float age = 14 - be.flashTicks + partial;
            float k = Mth.m_14036_(be.flashTicks / 14.0f, 0f, 1f);
            AssemblerGeo.glowSphere(fx, ps.m_85850_(), 0, 0.6f, 0, 0.8f + age * 0.45f, 1f, 0.95f, 0.75f, 0.7f * k);
            AssemblerGeo.glowSphere(fx, ps.m_85850_(), 0, 0.6f, 0, 0.4f + age * 0.2f, 1f, 1f, 1f, 0.9f * k);
        }
        ps.m_85849_();
    }

    // ---------------------------------------------------------------------
    // Static: table, ramp and ramp lights
    // ---------------------------------------------------------------------
    private static void drawTable(PoseStack ps, MultiBufferSource buffers, int light) {
        PoseStack.Pose p = ps.m_85850_();
        // Table heights are given in sixteenths of a block. The brick drum of radius 1.5 runs from
        // 20u to 30u and is capped by the gold ring from 30u to 31u.
        float u = 1f / 16f;
        VertexConsumer dark = buffers.m_6299_(RenderType.m_110446_(DARK));
        AssemblerGeo.frustum(dark, p, 4 * u, 0, 0.80f, 0.875f, 16, 1f, 1f, 1f, light);
        AssemblerGeo.frustum(dark, p, 20 * u, 5 * u, 0.42f, 0.50f, 12, 1f, 1f, 1f, light);
        VertexConsumer brick = buffers.m_6299_(RenderType.m_110446_(BRICK));
        AssemblerGeo.frustum(brick, p, 30 * u, 20 * u, 1.50f, 1.50f, 32, 1f, 1f, 1f, light);
        VertexConsumer gold = buffers.m_6299_(RenderType.m_110446_(GOLD));
        AssemblerGeo.frustum(gold, p, 5 * u, 4 * u, 0.55f, 0.75f, 16, 0.9f, 0.9f, 0.9f, light);
        AssemblerGeo.frustum(gold, p, 13 * u, 11 * u, 0.47f, 0.47f, 12, 1f, 1f, 1f, light);
        AssemblerGeo.frustum(gold, p, 20 * u, 17 * u, 1.35f, 0.45f, 24, 0.85f, 0.85f, 0.85f, light);
        AssemblerGeo.ring(gold, p, 30 * u, 31 * u, 1.38f, 1.50f, 32, 1f, 1f, 1f, light);
        AssemblerGeo.frustum(gold, p, 30.15f * u, 29 * u, 1.40f, 1.40f, 32, 1f, 0.95f, 0.85f, light);
    }

    /** The ramp: two gold rings and two tinted glass cones. */
    private static void drawRamp(PoseStack ps, MultiBufferSource buffers, int light) {
        PoseStack.Pose p = ps.m_85850_();
        // The ramp runs from inner radius 1.5, matching the brick drum, at height 1 down to outer
        // radius 3.7 just above the ground. A flat glass disc from radius 0.5 fills the centre.
        float in = 1.5f, out = 3.7f, h = 1.0f;
        VertexConsumer gold = buffers.m_6299_(RenderType.m_110446_(GOLD));
        AssemblerGeo.ring(gold, p, 0, 0.07f, out - 0.12f, out + 0.06f, 48, 0.95f, 0.9f, 0.8f, light);
        AssemblerGeo.ring(gold, p, h - 0.01f, h + 0.05f, in - 0.04f, in + 0.08f, 32, 0.95f, 0.9f, 0.8f, light);
        VertexConsumer glass = buffers.m_6299_(RenderType.m_110473_(TINTED));
        AssemblerGeo.cone(glass, p, 0.5f, h + 0.003f, in, h + 0.003f, 32, 0.55f, 0.5f, 0.65f, 0.9f, light);
        AssemblerGeo.cone(glass, p, in, h + 0.003f, out, 0.012f, 48, 0.55f, 0.5f, 0.65f, 0.9f, light);
    }

    /** Lights around the ramp; they chase around it while running, faster with charge. */
    private static void drawRampLights(BasinBlockEntity be, PoseStack ps, MultiBufferSource buffers, float time, float charge) {
        VertexConsumer fx = buffers.m_6299_(RenderType.m_110502_());
        // Radius 3.48 keeps the lights just inside the outer rim at 3.7. Their height comes from
        // BasinShape, so they sit 0.05 above the ramp surface.
        float r = 3.48f;
        float y = (float) BasinShape.rampHeight(r) + 0.05f;
        int count = 16;
        for (int i = 0; i < count; i++) {
            double a = Math.PI * 2.0 * i / count;
            float k = 0.15f;
            if (be.running()) {
                // Subtracting i / count lags each light's phase by 1/16 behind its neighbour,
                // which makes the brightness travel around the ring. Brightness 0.2 + 0.6 * chase²
                // ranges from 0.2 to 0.8. Idle lights stay at 0.15.
                float chase = Mth.m_14187_(time * (0.02f + 0.06f * charge) - i / (float) count);
                k = 0.2f + 0.6f * chase * chase;
            }
            AssemblerGeo.glowSphere(fx, ps.m_85850_(), (float) Math.cos(a) * r, y, (float) Math.sin(a) * r,
                    0.07f, 1f, 0.75f, 0.3f, k);
        }
    }

    // ---------------------------------------------------------------------
    // Arms: segmented steel tubes with gold joints, blade ring at their midpoint
    // ---------------------------------------------------------------------
    private static void drawArms(BasinBlockEntity be, PoseStack ps, MultiBufferSource buffers, int light,
                                 float time, float charge) {
        float headY = be.headDy() + 0.1f;
        boolean running = be.running();

        // Each arm holds ARM_SEGS + 1 points, from the head at t = 0 to the foot at t = 1. Tubes,
        // joints and motes all index into these arrays.
        Vec3[][] arms = new Vec3[ARMS][ARM_SEGS + 1];
        for (int k = 0; k < ARMS; k++) {
            double ang = Math.toRadians(90 + k * 360.0 / ARMS);
            for (int i = 0; i <= ARM_SEGS; i++) arms[k][i] = armPoint(i / (double) ARM_SEGS, headY, ang);
        }

        RenderType steel = RenderType.m_110446_(STEEL);
        for (Vec3[] pts : arms) for (int i = 0; i < ARM_SEGS; i++) tube(ps, buffers, steel, pts[i], pts[i + 1], 0.20f, 8, 0.9f, light);

        // Steel ring through the arms' midpoints, edged in gold above and below
        float[] mid = bez(0.5, headY);
        float ringR = mid[0], ringY = mid[1];
        PoseStack.Pose p = ps.m_85850_();
        AssemblerGeo.ring(buffers.m_6299_(steel), p, ringY - 0.18f, ringY + 0.18f, ringR - 0.32f, ringR + 0.32f, 48, 0.85f, 0.85f, 0.85f, light);
        RenderType gold = RenderType.m_110446_(GOLD);
        VertexConsumer g = buffers.m_6299_(gold);
        AssemblerGeo.ring(g, p, ringY + 0.18f, ringY + 0.26f, ringR - 0.36f, ringR - 0.20f, 48, 1f, 1f, 1f, light);
        AssemblerGeo.ring(g, p, ringY - 0.26f, ringY - 0.18f, ringR - 0.36f, ringR - 0.20f, 48, 1f, 1f, 1f, light);
        AssemblerGeo.ring(g, p, ringY + 0.18f, ringY + 0.26f, ringR + 0.20f, ringR + 0.36f, 48, 1f, 1f, 1f, light);
        AssemblerGeo.ring(g, p, ringY - 0.26f, ringY - 0.18f, ringR + 0.20f, ringR + 0.36f, 48, 1f, 1f, 1f, light);
        // Gold blades on the ring, raked against the sweep
        float turn = time * (running ? 0.6f + 6.0f * charge : 0.25f);
        for (int b = 0; b < BLADES; b++) {
            ps.m_85836_();
            ps.m_252880_(0.0f, ringY, 0.0f);
            ps.m_252781_(Axis.f_252436_.m_252977_(turn + b * 360.0f / BLADES));
            ps.m_252880_(ringR - 0.30f, 0.0f, 0.0f);
            // Each blade is moved out to the ring, then yawed 35 degrees, so the box extending
            // toward negative x rakes across the ring.
            ps.m_252781_(Axis.f_252436_.m_252977_(35.0f));
            AssemblerGeo.box(g, ps.m_85850_(), -0.85f, -0.05f, -0.12f, 0.0f, 0.05f, 0.12f, 1f, 0.92f, 0.7f, light);
            ps.m_85849_();
        }

        // Gold joints at a quarter and three quarters along each arm, a collar at the top and a foot at the bottom
        for (Vec3[] pts : arms) {
            for (int c = 1; c <= 3; c++) {
                // With 28 segments this gives points 7, 14 and 21. Point 14 is skipped because the
                // blade ring already covers the midpoint.
                int i = c * ARM_SEGS / 4;
                if (i == ARM_SEGS / 2) continue;
                // The joint is aligned with the local arm direction from the neighbouring points.
                // Scaling by 0.08 makes a short collar 0.16 long centred on the point, before tube
                // padding.
                Vec3 d = pts[i + 1].m_82546_(pts[i - 1]).m_82541_().m_82490_(0.08);
                tube(ps, buffers, gold, pts[i].m_82546_(d), pts[i].m_82549_(d), 0.27f, 8, 1f, light);
            }
            Vec3 top = pts[0], foot = pts[ARM_SEGS];
            // The top point lies at radius 1.15, so offsetting by ±0.12 of its x and z extends the
            // collar about 0.14 each way along the radial direction.
            tube(ps, buffers, gold, top.m_82520_(-top.f_82479_ * 0.12, 0, -top.f_82481_ * 0.12),
                    top.m_82520_(top.f_82479_ * 0.12, 0, top.f_82481_ * 0.12), 0.30f, 10, 1f, light);
            ps.m_85836_();
            ps.m_85837_(foot.f_82479_, 0.0, foot.f_82481_);
            // The foot is drawn at ground level under the arm's last point, not at the curve's end
            // height of 0.3.
            AssemblerGeo.frustum(buffers.m_6299_(gold), ps.m_85850_(), 0.30f, 0.0f, 0.32f, 0.55f, 12, 0.95f, 0.95f, 0.95f, light);
            ps.m_85849_();
        }

        // Drifting motes along every arm, brighter with charge
        if (running) {
            VertexConsumer fx = buffers.m_6299_(RenderType.m_110502_());
            for (Vec3[] pts : arms) {
                for (int n = 0; n < 2; n++) {
                    // Two motes per arm run half a cycle apart. Their travel speed rises from 0.01
                    // to 0.04 cycles per time unit with charge.
                    float t = Mth.m_14187_(time * (0.01f + 0.03f * charge) + n * 0.5f);
                    float f = t * ARM_SEGS;
                    // The clamp keeps i + 1 within the array when t * ARM_SEGS reaches 28. For
                    // example, t = 0.5 gives f = 14, so the mote sits exactly on point 14.
                    int i = Math.min(ARM_SEGS - 1, (int) f);
                    Vec3 at = pts[i].m_165921_(pts[i + 1], f - i);
                    AssemblerGeo.glowSphere(fx, ps.m_85850_(), (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_,
                            0.32f + 0.20f * charge, 1f, 0.75f, 0.3f, 0.2f + 0.35f * charge);
                }
            }
            // The ring's central glow has zero radius and alpha at charge 0, so it only appears as
            // charge builds.
            AssemblerGeo.glowSphere(fx, ps.m_85850_(), 0, ringY, 0, ringR * 0.3f * charge, 1f, 0.8f, 0.35f, 0.08f * charge);
        }
    }

    /** Cubic Bézier of an arm's centreline; returns {radius, height} at t. */
    private static float[] bez(double t, float headY) {
        float out = 5.2f;
        // The control points run from the head at radius 1.15 and height headY, bulge out past
        // radius 5.5, and end at radius 4.3, height 0.3.
        float[][] c = {{1.15f, headY}, {out + 0.3f, headY + 0.4f}, {out + 0.3f, headY * 0.3f}, {4.3f, 0.3f}};
        // These are the Bernstein weights for a cubic, with s = 1 - t; at t = 0 only the first
        // control point counts, and at t = 1 only the last.
        double s = 1 - t, w0 = s * s * s, w1 = 3 * s * s * t, w2 = 3 * s * t * t, w3 = t * t * t;
        return new float[]{(float) (w0 * c[0][0] + w1 * c[1][0] + w2 * c[2][0] + w3 * c[3][0]),
                (float) (w0 * c[0][1] + w1 * c[1][1] + w2 * c[2][1] + w3 * c[3][1])};
    }

    private static Vec3 armPoint(double t, float headY, double ang) {
        float[] ry = bez(t, headY);
        // The curve gives radius and height, which are turned about the vertical axis by ang to
        // place the arm in world space.
        return new Vec3(Math.cos(ang) * ry[0], ry[1], Math.sin(ang) * ry[0]);
    }

    /** Cylinder between two points, slightly overlapped so segments read joined. */
    private static void tube(PoseStack ps, MultiBufferSource buffers, RenderType type, Vec3 a, Vec3 b, float rad, int sides, float shade, int light) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        // A near-zero length would divide by zero when normalising, so such segments are dropped.
        if (len < 1.0e-4) return;
        Vec3 dir = d.m_82490_(1.0 / len);
        // Padding is 40% of the radius on each end. At radius 0.20 the cylinder starts 0.08 early
        // and is 0.16 longer than the segment, so neighbouring tubes overlap.
        float pad = rad * 0.4f;
        ps.m_85836_();
        ps.m_85837_(a.f_82479_ - dir.f_82479_ * pad, a.f_82480_ - dir.f_82480_ * pad, a.f_82481_ - dir.f_82481_ * pad);
        // The frustum is built along +Y, so the pose is rotated to turn +Y onto the segment
        // direction.
        ps.m_252781_(new Quaternionf().rotationTo(0, 1, 0, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
        AssemblerGeo.frustum(buffers.m_6299_(type), ps.m_85850_(), (float) len + 2 * pad, 0f, rad, rad, sides, shade, shade, shade, light);
        ps.m_85849_();
    }

    @Override
    public boolean m_5932_(BasinBlockEntity be) {
        // Answers true for every basin, with no check of its state.
        return true;
    }
}
