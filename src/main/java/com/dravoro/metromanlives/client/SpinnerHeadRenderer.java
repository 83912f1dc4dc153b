package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.assembler.BasinBlockEntity;
import com.dravoro.metromanlives.assembler.SpinnerHeadBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Animated spinner head hanging under the basin: a dark stone core with a
 * steel top plate, spinning steel gears and tilted rings, a gold collar with
 * gold gears, and a glowing gold throat ending in a pointed tip.
 *
 * <p>While the basin runs, glow spheres and lightning bolts grow with the
 * basin's charge, strong charge can send a bolt from the tip to the floor, and
 * near the end of each cycle the finished drop swells at the tip and falls.
 */
public class SpinnerHeadRenderer implements BlockEntityRenderer<SpinnerHeadBlockEntity> {

    /**
     * Netherite, gold and polished-blackstone block textures are borrowed for the head's three
     * materials.
     */
    private static final ResourceLocation STEEL =
            new ResourceLocation("minecraft", "textures/block/netherite_block.png");
    private static final ResourceLocation GOLD =
            new ResourceLocation("minecraft", "textures/block/gold_block.png");
    private static final ResourceLocation DARK =
            new ResourceLocation("minecraft", "textures/block/polished_blackstone.png");

    /**
     * The head is drawn at three times block size. The 3.0 in floorLocal must stay equal to this.
     */
    private static final float S = 3.0F;       // head-local scale
    /**
     * This is where the last throat frustum ends, the ground strike starts and the drop hangs.
     * Keep it in step with the -1.45 passed to frustum.
     */
    private static final float TIP_Y = -1.45F; // head-local Y of the gold tip

    public SpinnerHeadRenderer(BlockEntityRendererProvider.Context ctx) { }

    @Override
    public void m_6922_(SpinnerHeadBlockEntity be, float partialTick, PoseStack ps,
                       MultiBufferSource buffers, int light, int overlay) {
        // A head with no basin still draws: charge is 0, running is false, and the throat glow
        // falls back to a dim 0.35.
        BasinBlockEntity basin = be.basin();
        boolean running = basin != null && basin.running();
        float charge = basin != null ? basin.charge(partialTick) : 0f;
        // Interpolated spin angle, so the gears turn smoothly between ticks.
        float a = Mth.m_14179_(partialTick, be.prevAngle, be.angle);

        // Full-bright light for the glowing gold parts.
        int glowLight = 0x00F000F0;

        // After these three steps, head-local Y 1.0 is the block's top face. Head-local Y 0 is
        // three blocks lower.
        ps.m_85836_();
        ps.m_85837_(0.5, 1.0, 0.5);             // pivot at the top centre of the block
        ps.m_85841_(S, S, S);                    // scale the whole head up
        ps.m_85837_(0, -1.0, 0);

        // ---- Dark stone core, not rotating. ----
        VertexConsumer dark = buffers.m_6299_(RenderType.m_110446_(DARK));
        AssemblerGeo.box(dark, ps.m_85850_(), -0.375f, 0.25f, -0.375f, 0.375f, 1.0f, 0.375f,
                1f, 1f, 1f, light);

        VertexConsumer steel = buffers.m_6299_(RenderType.m_110446_(STEEL));
        // Steel top plate.
        AssemblerGeo.box(steel, ps.m_85850_(), -0.4375f, 0.875f, -0.4375f, 0.4375f, 1.0f, 0.4375f,
                1f, 1f, 1f, light);

        // ---- Gear cluster: the idler turns with the head, the satellite
        //      counter-rotates faster. ----
        spin(ps, a, () -> AssemblerGeo.gear(steel, ps.m_85850_(),
                0.05f, 0.25f, 0.47f, 0.56f, 22, 0.9f, 0.9f, 0.9f, light)); // idler
        spin(ps, -a * 1.5f, () -> AssemblerGeo.gear(steel, ps.m_85850_(),
                -0.25f, -0.06f, 0.35f, 0.43f, 16, 0.85f, 0.85f, 0.85f, light)); // satellite

        // ---- Four tilted rings spinning down the head, each lower one smaller
        //      and offset by 45 degrees. ----
        for (int k = 0; k < 4; k++) {
            float y = -0.50f - k * 0.12f;
            // For example, the lowest ring (k = 3) sits at Y -0.86 with radius 0.165.
            float rad = 0.27f - k * 0.035f;
            ps.m_85836_();
            // The 9 degree tilt reaches the ring before the spin does, so each tilted ring wobbles
            // as it turns.
            ps.m_252781_(Axis.f_252436_.m_252977_(a * 3.0f + k * 45.0f));
            ps.m_252781_(Axis.f_252529_.m_252977_(9f));
            AssemblerGeo.ring(steel, ps.m_85850_(), y - 0.012f, y + 0.012f,
                    rad - 0.022f, rad, 20, 0.8f, 0.8f, 0.8f, light);
            ps.m_85849_();
        }

        // ---- Gold collar, gold gears and the glowing throat. ----
        float headSpin = -a * 1.3f;
        VertexConsumer gold = buffers.m_6299_(RenderType.m_110446_(GOLD));
        AssemblerGeo.box(gold, ps.m_85850_(), -0.40625f, 0.5625f, -0.40625f, 0.40625f,
                0.6875f, 0.40625f, 1f, 1f, 1f, light);

        spin(ps, headSpin, () -> AssemblerGeo.gear(gold, ps.m_85850_(),
                -0.05f, 0.05f, 0.44f, 0.50f, 30, 1f, 1f, 1f, light)); // the bigger gold gear
        spin(ps, a * 2.0f, () -> AssemblerGeo.gear(gold, ps.m_85850_(),
                -0.39f, -0.27f, 0.23f, 0.29f, 12, 1f, 1f, 1f, light)); // small fast gold gear
        // The throat steps in, flares to a wide rim, then narrows to a short
        // conical tip; it glows brighter with charge.
        float glow = basin != null ? 0.55f + 0.45f * charge : 0.35f;
        // Each frustum starts at the Y and radius where the previous one ends, so the throat has
        // no gaps down to TIP_Y.
        AssemblerGeo.frustum(gold, ps.m_85850_(), -0.28f, -0.95f, 0.07f, 0.06f, 8, glow, glow, glow * 0.85f, glowLight);  // lower throat
        AssemblerGeo.frustum(gold, ps.m_85850_(), -0.95f, -1.05f, 0.06f, 0.13f, 10, glow, glow, glow * 0.85f, glowLight); // the flare (wide exit)
        AssemblerGeo.frustum(gold, ps.m_85850_(), -1.05f, -1.17f, 0.13f, 0.06f, 10, glow, glow, glow * 0.85f, glowLight); // back in from the rim
        AssemblerGeo.frustum(gold, ps.m_85850_(), -1.17f, -1.45f, 0.06f, 0.0f, 8, glow, glow, glow * 0.85f, glowLight); // short conical TIP

        // ---- Glow and lightning effects share one render type. ----
        VertexConsumer fx = buffers.m_6299_(RenderType.m_110502_());
        if (basin != null) {
            // Pulsing amber glow around the flare, growing with charge.
            float pulse = 0.5f + 0.5f * Mth.m_14031_((be.angle + partialTick) * 0.05f);
            AssemblerGeo.glowSphere(fx, ps.m_85850_(), 0f, -1.1f, 0f,
                    0.17f + 0.20f * charge, 1.0f, 0.75f, 0.30f, 0.08f + 0.05f * pulse + 0.30f * charge);
            if (running) {
                // A column of small glow spheres down the throat.
                for (int i = 0; i < 4; i++) {
                    AssemblerGeo.glowSphere(fx, ps.m_85850_(), 0f, -0.4f - i * 0.15f, 0f,
                            0.09f + 0.06f * charge, 1.0f, 0.80f, 0.35f, 0.10f + 0.25f * charge);
                }
            }
        }
        if (running && be.m_58904_() != null) {
            long t = be.m_58904_().m_46467_();
            // Seed changes every two ticks, so the bolts flicker but stay stable in between.
            RandomSource rand = RandomSource.m_216335_(t / 2L * 341873128712L + be.m_58899_().m_121878_());

            // Bolts from random points on the big gear's rim down into the
            // throat; more of them with higher charge.
            int bolts = 1 + (int) (charge * 4);
            for (int i = 0; i < bolts; i++) {
                double th = rand.m_188500_() * Math.PI * 2.0;
                double th2 = th + 0.6 + rand.m_188500_();
                // The radius 0.56 matches the idler gear's outer rim.
                Vec3 from = new Vec3(Math.cos(th) * 0.56, 0.15 - rand.m_188500_() * 0.35,
                        Math.sin(th) * 0.56);
                Vec3 to = new Vec3(Math.cos(th2) * 0.26, -0.35 - rand.m_188500_() * 0.5,
                        Math.sin(th2) * 0.26);
                // A wide jagged outer bolt, then a thin bright core.
                AssemblerGeo.bolt(fx, ps.m_85850_(), from, to, 7, 0.14, 0.050f, rand,
                        1.0f, 0.70f, 0.25f, 0.25f);
                AssemblerGeo.bolt(fx, ps.m_85850_(), from, to, 7, 0.0, 0.012f, rand,
                        1.0f, 0.92f, 0.60f, 0.90f);
            }

            // GROUND STRIKE: at high charge, a bolt sometimes leaps from the tip
            // to a random point on the floor below.
            if (charge > 0.6f && rand.m_188501_() < charge * 0.5f) {
                double floor = floorLocal(basin);
                Vec3 from = new Vec3(0, TIP_Y, 0);
                Vec3 to = new Vec3((rand.m_188500_() - 0.5) * 0.9, floor,
                        (rand.m_188500_() - 0.5) * 0.9);
                // A thick jagged outer bolt, then a thin hot core.
                AssemblerGeo.bolt(fx, ps.m_85850_(), from, to, 10, 0.30, 0.050f, rand,
                        1.0f, 0.70f, 0.25f, 0.25f);
                AssemblerGeo.bolt(fx, ps.m_85850_(), from, to, 10, 0.0, 0.014f, rand,
                        1.0f, 0.95f, 0.70f, 0.90f);
            }

            // Only reached when running, which guarantees basin is not null.
            drop(basin, partialTick, ps, buffers);
        }

        // Matches the push at the top, so nothing leaks into later renderers.
        ps.m_85849_();
    }

    /**
     * The finished drop: over the last 40 ticks of the cycle it swells at the
     * tip, then for the last 14 ticks it falls, accelerating, to the floor.
     */
    private static void drop(BasinBlockEntity basin, float partialTick, PoseStack ps,
                             MultiBufferSource buffers) {
        // Interpolated cycle time in ticks.
        float p = basin.progress() + partialTick;
        int total = basin.total();
        float swellStart = total - 40; // the last 40 ticks: swell and drop
        float fallStart = total - 14;  // detaches here, falls through the rest
        // If total is under 40, swellStart is negative and swelling starts with the cycle. The two
        // phases are always 26 ticks apart, so the division below never divides by zero.
        if (p < swellStart) {
            return;
        }
        float rad;
        float y;
        if (p < fallStart) {
            // Held at the tip, swelling.
            float s = (p - swellStart) / (fallStart - swellStart);
            // At s = 1 the radius reaches 0.11, the same as the falling radius, so the drop does
            // not jump in size when it detaches.
            rad = 0.020f + 0.090f * s;
            // Offsetting by 0.8 of the radius keeps the drop's top hanging at the tip as it grows.
            y = TIP_Y - rad * 0.8f;
        } else {
            // Falling, accelerating toward the floor.
            float f = Mth.m_14036_((p - fallStart) / 14f, 0.0f, 1.0f);
            rad = 0.11f;
            float start = TIP_Y - rad * 0.8f;
            float end = (float) floorLocal(basin);
            // Squaring f makes the fall accelerate and start exactly where the swell left off.
            y = start + (end - start) * f * f;
        }
        // The drop itself: a pointed-top + pointed-bottom double frustum.
        VertexConsumer gold = buffers.m_6299_(RenderType.m_110446_(GOLD));
        AssemblerGeo.frustum(gold, ps.m_85850_(), y + rad, y, 0.02f, rad, 10, 1.0f, 0.95f, 0.75f, 0x00F000F0);
        AssemblerGeo.frustum(gold, ps.m_85850_(), y, y - rad * 0.9f, rad, 0.02f, 10, 1.0f, 0.95f, 0.75f, 0x00F000F0);
        // Glow around the drop.
        VertexConsumer fx = buffers.m_6299_(RenderType.m_110502_());
        // A wide faint halo under a smaller, brighter one.
        AssemblerGeo.glowSphere(fx, ps.m_85850_(), 0f, y, 0f, rad * 2.2f, 1.0f, 0.80f, 0.35f, 0.35f);
        AssemblerGeo.glowSphere(fx, ps.m_85850_(), 0f, y, 0f, rad * 1.3f, 1.0f, 0.95f, 0.70f, 0.60f);
    }

    /** Head-local Y of the floor (the falling drop's destination). */
    private static double floorLocal(BasinBlockEntity basin) {
        // Inverts the render transforms: block Y = 1 + 3 * (local - 1), with the floor at block Y
        // 1.875 - headDy. For example, headDy 4 gives local Y of about -0.04.
        return 1.0 + (-basin.headDy() + 1.875f - 1.0) / 3.0;
    }

    /**
     * Push and pop around each part, so one gear's rotation never carries over to the next.
     */
    private static void spin(PoseStack ps, float degrees, Runnable draw) {
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(degrees));
        draw.run();
        ps.m_85849_();
    }

    @Override
    public boolean m_5932_(SpinnerHeadBlockEntity be) {
        return true; // the head extends well beyond the block's bounds
    }
}
