/*
 * Draws a crashed pod block entity each frame from generated geometry rather than a model: render
 * sets up a pose at the block centre, turned by the entity's yaw and tilt, then builds the hull,
 * underbody, lights and hinged dome, and once the dome is open far enough it adds a beam and the
 * contained item. All pod geometry except the item goes through the lathe, band, disc, box or beam
 * helpers, which end in quad or in direct vertex writes on consumers taken from the buffer source.
 * Animation is driven by game time modulo 24000 plus partial tick and by the entity's open
 * progress. The block position, packed into a long, acts as a per-pod seed for soot, ember phase
 * and beacon blink, and the gold flag swaps every palette.
 */
package com.dravoro.metromanlives.pod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Procedurally renders the crashed pod: sooty egg hull, decals, running
 * lights, core ember, breakaway dome that swings up on its back hinge, the
 * globe glass, a light beam, and the contents item bobbing inside.
 */
public class CrashedPodRenderer implements BlockEntityRenderer<CrashedPodBlockEntity> {

    /**
     * HULL textures the hull, struts, handle and core, GLOW the full-bright lights, beacon and
     * beam, and GLASS the see-through dome.
     */
    private static final ResourceLocation HULL =
            new ResourceLocation("metromanlives", "textures/entity/pod_hull.png");
    private static final ResourceLocation GLASS =
            new ResourceLocation("metromanlives", "textures/entity/pod_glass.png");
    private static final ResourceLocation GLOW =
            new ResourceLocation("metromanlives", "textures/entity/pod_glow.png");

    /**
     * Angular slices for every revolved surface, disc and beam; 24 gives 15 degrees each, so the
     * hull's 6 profile segments make 144 quads.
     */
    private static final int SEGS = 24;
    /**
     * Uniform scale applied after the crash attitude, so a profile radius of 1.00 ends up 0.8 of a
     * block from the pod axis.
     */
    private static final float SCALE = 0.8f;

    /**
     * RIM_Y and HINGE_Z fix the dome's hinge line: the X axis at height 0.86, where the hull
     * profile ends and the dome profile starts, at z = -0.9, just inside the rim radius 0.92.
     */
    private static final float RIM_Y = 0.86f;
    private static final float HINGE_Z = -0.9f;

    /** Egg hull cross-section from the skid plate to the rim, (y, radius). */
    private static final float[][] HULL_PROFILE = {
            {-0.62f, 0.34f}, {-0.50f, 0.60f}, {-0.30f, 0.82f}, {-0.05f, 0.95f},
            {0.25f, 1.00f},  {0.55f, 0.98f},  {0.86f, 0.92f},
    };

    /** Globe dome cross-section from the hinge dip up to the beacon mount. */
    private static final float[][] DOME_PROFILE = {
            {0.86f, 0.90f}, {1.08f, 0.86f}, {1.30f, 0.72f},
            {1.48f, 0.50f}, {1.60f, 0.26f}, {1.64f, 0.00f},
    };

    public CrashedPodRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(CrashedPodBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int overlay) {
        // Nothing is drawn without a level, since the game time and the item render both read it.
        if (be.m_58904_() == null) return;
        boolean gold = be.gold();
        // Game time is wrapped to 0..23999 before partialTick is added, so time stays below 24000
        // and the sine inputs stay small.
        float time = (be.m_58904_().m_46467_() % 24000L) + partialTick;
        // Open progress drives everything that moves: 0 keeps the dome sealed and the lights
        // pulsing, up to 0.28 rattles the handle, above that swings the dome, and above 0.35 shows
        // the beam and item.
        float open = be.openProgress(partialTick);
        // The packed block position is the per-pod seed; only its low 10 bits (seed & 1023) feed
        // the soot and ember phases, while the beacon blink uses the full value.
        long seed = be.m_58899_().m_121878_();

        // Palettes: (hull, decal, glass, suit)
        float[] hull = gold ? new float[]{1.0f, 0.78f, 0.30f} : new float[]{0.74f, 0.78f, 0.86f};
        float[] decal = gold ? new float[]{1.0f, 0.97f, 0.82f} : new float[]{0.25f, 0.60f, 1.0f};
        float[] glass = gold ? new float[]{1.0f, 0.92f, 0.60f} : new float[]{0.60f, 0.85f, 1.0f};
        float[] suit = gold ? new float[]{0.60f, 0.08f, 0.10f} : new float[]{0.08f, 0.12f, 0.35f};

        // Outer push, popped at the end of render; the pose moves to the block centre, yaws about
        // Y, rises 0.38, tilts about X and scales, so the tilt pivots 0.38 above the block floor
        // and not on it.
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(-be.yaw()));
        // Nose-down crash attitude.
        pose.m_85837_(0.0, 0.38, 0.0);
        pose.m_252781_(Axis.f_252529_.m_252977_(be.tilt()));
        pose.m_85841_(SCALE, SCALE, SCALE);

        VertexConsumer solid = buffers.m_6299_(RenderType.m_110446_(HULL));
        // last keeps holding the pod-space pose after the strut loop, because the loop pushes its
        // own copy before rotating and pops it afterwards.
        PoseStack.Pose last = pose.m_85850_();

        // ---------------- Egg hull ----------------
        lathe(solid, last, HULL_PROFILE, hull, 1.0f, packedLight, seed, true);

        // Trim decal band.
        band(solid, last, 0.22f, 0.32f, 1.012f, 1.012f,
                decal[0] * 0.8f, decal[1] * 0.8f, decal[2] * 0.8f, packedLight);

        // Rim coaming where the dome seats.
        band(solid, last, 0.80f, 0.86f, 0.95f, 0.94f,
                hull[0] * 0.6f, hull[1] * 0.6f, hull[2] * 0.6f, packedLight);

        // ---------------- Underbody ----------------
        band(solid, last, -0.82f, -0.6f, 0.46f, 0.34f, 0.18f, 0.17f, 0.16f, packedLight);
        // Three struts at 30, 150 and 270 degrees around Y; each box is built on the +Z side, 0.80
        // out from the axis, and the rotation carries it into place.
        for (int i = 0; i < 3; i++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 120.0f + 30.0f));
            float strut = i == 2 ? 0.22f : 0.42f; // crushed strut
            // The box spans y -0.55 to 0.15 and runs outward from z 0.80 by the strut length, so
            // struts 0 and 1 end at 1.22 and strut 2 at 1.02, in pod units before the 0.8 scale.
            box(solid, pose.m_85850_(), -0.04f, -0.55f, 0.80f,
                    0.04f, 0.15f, 0.80f + strut,
                    hull[0] * 0.7f, hull[1] * 0.7f, hull[2] * 0.7f, packedLight);
            pose.m_85849_();
        }

        // ---------------- Core + running lights ----------------
        disc(solid, last, 0.78000003f, 0.88f, suit[0], suit[1], suit[2], packedLight);

        // Glow parts use light 0xF000F0, the maximum packed block and sky light, so they stay
        // bright whatever the world light is at the pod.
        VertexConsumer glow = buffers.m_6299_(RenderType.m_234338_(GLOW));
        // pulse swings between 0.30 and 1.00 with a period of about 52 ticks (2π / 0.12).
        float pulse = 0.65f + 0.35f * Mth.m_14031_(time * 0.12f);
        float lamp = open > 0f ? 1.0f : pulse; // steady once opening
        // Running-light ring at radius 0.96, just outside the hull surface, which is about 0.94 at
        // that height.
        band(glow, pose.m_85850_(), 0.76f, 0.80f, 0.96f, 0.96f,
                decal[0] * lamp, decal[1] * lamp, decal[2] * lamp, 0xF000F0);

        // ember is 0.5 plus two sines, ranging 0.0 to 1.0; the seed bits shift the first sine's
        // phase so nearby pods flicker out of step.
        float ember = 0.5f + 0.3f * Mth.m_14031_(time * 0.31f + (seed & 1023)) + 0.2f * Mth.m_14031_(time * 0.77f);
        // Orange ember disc at y -0.78, inside the underbody band, scaled by ember.
        disc(glow, pose.m_85850_(), -0.78f, 0.36f, 1.0f * ember, 0.42f * ember, 0.10f * ember, 0xF000F0);

        // ---------------- Breakaway dome ----------------
        pose.m_85836_();
        // handleAt splits opening in two: below 0.28 the dome only rattles on its handle, and from
        // 0.28 to 1.0 it swings up.
        float handleAt = 0.28f;
        float lift;
        float rattle = 0f;
        // For open = 0.14, e = 0.5, so rattle stays within ±0.5, the dome hops up to 0.02 and
        // rocks up to ±2 degrees; the (1 - e) factor fades the rattle to nothing as open nears
        // 0.28.
        if (open > 0f && open < handleAt) {
            float e = open / handleAt;
            rattle = Mth.m_14031_(time * 2.7f) * (1f - e);
            pose.m_252880_(0.0f, Math.abs(rattle) * 0.04f, 0.0f);
            lift = -rattle * 4.0f; // handle rocking
        } else if (open >= handleAt) {
            // open from 0.28 to 1.0 maps to e from 0 to 1; easeOutBack gives 0 at e = 0, peaks
            // near 1.10 at e ≈ 0.58 and lands on 1, so the dome overshoots to about 130 degrees
            // before settling at 118.
            float e = Mth.m_14036_((open - handleAt) / (1.0f - handleAt), 0f, 1f);
            lift = 118.0f * easeOutBack(e);
        } else {
            // At open = 0 the dome stays seated.
            lift = 0f;
        }

        // Translate, rotate, translate back turns the dome about the hinge line at y = RIM_Y, z =
        // HINGE_Z rather than about the pod origin; the negative angle raises the +Z edge over the
        // back hinge.
        pose.m_252880_(0.0f, RIM_Y, HINGE_Z);
        pose.m_252781_(Axis.f_252529_.m_252977_(-lift));
        pose.m_252880_(0.0f, -RIM_Y, -HINGE_Z);
        // dp holds the rotated pose, so every dome part below moves as one.
        PoseStack.Pose dp = pose.m_85850_();

        // Requested again after the glow buffer, so hull vertices go to the consumer the source
        // now hands out for this type.
        solid = buffers.m_6299_(RenderType.m_110446_(HULL));
        // Dome base ring from y 0.86 to 0.93, seated on the rim coaming.
        band(solid, dp, 0.86f, 0.93f, 0.94f, 0.93f,
                hull[0] * 0.85f, hull[1] * 0.85f, hull[2] * 0.85f, packedLight);
        // Handle nub on the dome lip.
        box(solid, dp, -0.20f, 0.82f, -1.00f, 0.20f, 0.96000004f, -0.84999996f,
                0.30f, 0.30f, 0.32f, packedLight);
        // Beacon on top of the dome that blinks while sealed.
        boolean beaconOn = open > 0f || (Math.floorMod((long) (time / 10.0f) + seed, 3L) == 0L);
        // While sealed, (long)(time / 10) steps once every 10 ticks and floorMod by 3 lights the
        // beacon on one step in three, with the seed shifting which one; e.g. time 25 and seed 1
        // give 2 + 1 = 3, remainder 0, so it is lit. Unlit steps keep 0.15 brightness.
        float lampLvl = beaconOn ? 1.0f : 0.15f;
        VertexConsumer glowD = buffers.m_6299_(RenderType.m_234338_(GLOW));
        // Beacon box 0.14 wide from y 1.62 to 1.74, over the dome tip at 1.64.
        box(glowD, dp, -0.07f, 1.62f, -0.07f, 0.07f, 1.74f, 0.07f,
                decal[0] * lampLvl, decal[1] * lampLvl, decal[2] * lampLvl, 0xF000F0);

        // The glass dome uses alpha 0.55 and no soot.
        VertexConsumer glassVc = buffers.m_6299_(RenderType.m_110473_(GLASS));
        latheGlass(glassVc, dp, DOME_PROFILE, glass, packedLight);
        // Popping returns to the pod-space pose, so the beam and item ignore the dome's swing.
        pose.m_85849_();

        // ---------------- Contents: beam + item ----------------
        if (open > 0.35f && !be.looted()) {
            // e is smoothstepped from 0 at open 0.35 to 1 at open 1; e.g. open 0.675 gives t 0.5
            // and e 0.5.
            float e = smooth(Mth.m_14036_((open - 0.35f) / 0.65f, 0f, 1f));
            // bob adds up to ±0.05, scaled by e, so the item starts still and bobs more as it
            // rises.
            float bob = Mth.m_14031_(time * 0.10f) * 0.05f * e;

            VertexConsumer beamVc = buffers.m_6299_(RenderType.m_234338_(GLOW));
            // The beam rises from 0.81 to 0.86 + 1.60e (2.46 when fully open), with alpha 0.55e at
            // its base.
            beam(beamVc, pose.m_85850_(), 0.81f, 0.86f + 1.60f * e, 0.34f, decal, 0.55f * e);

            ItemStack itemStack = be.contents();
            // An empty contents stack skips the item but keeps the beam.
            if (!itemStack.m_41619_()) {
                pose.m_85836_();
                // The item climbs from 0.91 to 1.66 as e goes from 0 to 1, spins 3 degrees per
                // tick and scales by 1.1 on top of the pod's 0.8.
                pose.m_252880_(0.0f, 0.91f + 0.75f * e + bob, 0.0f);
                pose.m_252781_(Axis.f_252436_.m_252977_(time * 3.0f));
                pose.m_85841_(1.1f, 1.1f, 1.1f);
                // Drawn full-bright with no overlay; the seed cast to int is passed as the item
                // render seed.
                Minecraft.m_91087_().m_91291_().m_269128_(
                        itemStack, ItemDisplayContext.GROUND, 0xF000F0,
                        OverlayTexture.f_118083_, pose, buffers, be.m_58904_(), (int) seed);
                pose.m_85849_();
            }
        }

        // Matches the outer push; each inner push above is popped within its own branch.
        pose.m_85849_();
    }

    @Override
    public boolean m_5932_(CrashedPodBlockEntity be) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    // ---------------------------------------------------------------------
    // Geometry helpers
    // ---------------------------------------------------------------------

    private static float easeOutBack(float t) {
        // With u = t - 1, t = 0 gives 1 - 2.70158 + 1.70158 = 0 and t = 1 gives 1; in between, the
        // u² term lifts the curve above 1.
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        float u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    private static float smooth(float t) {
        // Smoothstep: 0 and 1 at the ends, with zero slope there; t = 0.25 gives 0.15625.
        return t * t * (3f - 2f * t);
    }

    /** Deterministic soot mask: washes the belly dark, varies the plating. */
    private static float soot(int i, int j, long seed, float y) {
        // A sine hash: the large multiplier followed by the fractional part scatters h over [0, 1)
        // for each (i, j, seed), and it stays the same every frame.
        float h = Mth.m_14031_(i * 12.9898f + j * 78.233f + ((seed & 1023) * 0.37f)) * 43758.5453f;
        h = Mth.m_14187_(h);
        // belly is 1 at or below y = -0.60 and 0 at y = 0.30 or above; e.g. the skid ring at y
        // -0.62 loses 0.45, so its shade lies between 0.25 and 0.55.
        float belly = Mth.m_14036_((0.30f - y) / 0.90f, 0f, 1f);
        // The clamp keeps every vertex at least a quarter bright.
        return Mth.m_14036_(1.0f - 0.40f * h * h - 0.45f * belly, 0.25f, 1.0f);
    }

    /**
     * Lathe a (y, radius) profile around the Y axis. UVs tile the texture
     * every four segments; when dent is set, vertices get soot shading.
     */
    private static void lathe(VertexConsumer vc, PoseStack.Pose pose, float[][] prof,
                              float[] col, float alpha, int light, long seed, boolean dent) {
        // Each pair of neighbouring profile points becomes one ring of SEGS quads, so n points
        // give n - 1 rings; fewer than two points draw nothing.
        for (int j = 0; j < prof.length - 1; j++) {
            float y0 = prof[j][0], r0 = prof[j][1];
            float y1 = prof[j + 1][0], r1 = prof[j + 1][1];
            float dr = r1 - r0, dy = y1 - y0;
            // The 1e-5 keeps the division finite when two profile points coincide.
            float len = Mth.m_14116_(dr * dr + dy * dy) + 1e-5f;
            // The normal is the segment direction (dr, dy) turned outward as (dy, -dr),
            // normalised; the first hull segment has dr 0.26 and dy 0.12, giving nr ≈ 0.42 and ny
            // ≈ -0.91, mostly facing down.
            float nr = dy / len, ny = -dr / len;
            for (int i = 0; i < SEGS; i++) {
                double a0 = i * Math.PI * 2.0 / SEGS;
                double a1 = (i + 1) * Math.PI * 2.0 / SEGS;
                double am = (i + 0.5) * Math.PI * 2.0 / SEGS;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                // u and v step a quarter per slice and per ring and wrap every four, so the
                // texture repeats six times around and once every four rings.
                float u0 = (i % 4) / 4f, u1 = u0 + 0.25f;
                float v0 = (j % 4) / 4f, v1 = v0 + 0.25f;
                float d00 = dent ? soot(i, j, seed, y0) : 1f;
                // The last slice wraps i + 1 to 0, so seam vertices get the same soot value as
                // slice 0 and the shading stays continuous.
                float d10 = dent ? soot(i + 1 == SEGS ? 0 : i + 1, j, seed, y0) : 1f;
                float d01 = dent ? soot(i, j + 1, seed, y1) : 1f;
                float d11 = dent ? soot(i + 1 == SEGS ? 0 : i + 1, j + 1, seed, y1) : 1f;
                // The normal uses the slice's mid angle, so each quad is shaded flat.
                float nx = (float) Math.cos(am) * nr, nz = (float) Math.sin(am) * nr;
                // Vertex arrays are {x, y, z, u, v, shade}; quad multiplies the colour by shade.
                quad(vc, pose,
                        new float[]{c0 * r0, y0, s0 * r0, u0, v1, d00},
                        new float[]{c1 * r0, y0, s1 * r0, u1, v1, d10},
                        new float[]{c1 * r1, y1, s1 * r1, u1, v0, d11},
                        new float[]{c0 * r1, y1, s0 * r1, u0, v0, d01},
                        nx, ny, nz, col, alpha, light);
            }
        }
    }

    private static void latheGlass(VertexConsumer vc, PoseStack.Pose pose, float[][] prof,
                                   float[] col, int light) {
        // Glass uses a fixed alpha of 0.55, seed 0 and no soot.
        lathe(vc, pose, prof, col, 0.55f, light, 0L, false);
    }

    private static void band(VertexConsumer vc, PoseStack.Pose pose, float y0, float y1,
                             float r0, float r1, float cr, float cg, float cb, int light) {
        // A band is a one-ring lathe from (y0, r0) to (y1, r1), opaque and unshaded; e.g. the
        // decal band at radius 1.012 sits just outside the hull's widest radius of 1.00.
        lathe(vc, pose, new float[][]{{y0, r0}, {y1, r1}}, new float[]{cr, cg, cb}, 1.0f, light, 0L, false);
    }

    private static void disc(VertexConsumer vc, PoseStack.Pose pose, float y, float rad,
                             float r, float g, float b, int light) {
        // Each slice is a quad whose first two vertices both sit at the centre, which collapses it
        // to a triangle, so the slices fan into a flat disc facing +Y.
        for (int i = 0; i < SEGS; i++) {
            double a0 = i * Math.PI * 2.0 / SEGS;
            double a1 = (i + 1) * Math.PI * 2.0 / SEGS;
            quad(vc, pose,
                    new float[]{0, y, 0, 0.5f, 0.5f, 1f},
                    new float[]{0, y, 0, 0.5f, 0.5f, 1f},
                    new float[]{(float) Math.cos(a1) * rad, y, (float) Math.sin(a1) * rad, 1f, 1f, 1f},
                    new float[]{(float) Math.cos(a0) * rad, y, (float) Math.sin(a0) * rad, 0f, 1f, 1f},
                    0f, 1f, 0f, new float[]{r, g, b}, 1.0f, light);
        }
    }

    /** Axis-aligned box (the struts, dome handle and beacon); top and x-facing sides bright, the rest darker. */
    private static void box(VertexConsumer vc, PoseStack.Pose pose,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            float r, float g, float b, int light) {
        float[] top = {r, g, b};
        // Bottom and z-facing sides get 75 percent of the colour; e.g. 0.30 becomes 0.225.
        float[] side = {r * 0.75f, g * 0.75f, b * 0.75f};
        quad(vc, pose, v(x0, y1, z0, 0, 0), v(x1, y1, z0, 1, 0), v(x1, y1, z1, 1, 1), v(x0, y1, z1, 0, 1),
                0, 1, 0, top, 1, light);
        quad(vc, pose, v(x0, y0, z1, 0, 0), v(x1, y0, z1, 1, 0), v(x1, y0, z0, 1, 1), v(x0, y0, z0, 0, 1),
                0, -1, 0, side, 1, light);
        quad(vc, pose, v(x0, y1, z0, 0, 0), v(x0, y0, z0, 0, 1), v(x1, y0, z0, 1, 1), v(x1, y1, z0, 1, 0),
                0, 0, -1, side, 1, light);
        quad(vc, pose, v(x1, y1, z1, 0, 0), v(x1, y0, z1, 0, 1), v(x0, y0, z1, 1, 1), v(x0, y1, z1, 1, 0),
                0, 0, 1, side, 1, light);
        quad(vc, pose, v(x0, y1, z1, 0, 0), v(x0, y0, z1, 0, 1), v(x0, y0, z0, 1, 1), v(x0, y1, z0, 1, 0),
                -1, 0, 0, top, 1, light);
        quad(vc, pose, v(x1, y1, z0, 0, 0), v(x1, y0, z0, 0, 1), v(x1, y0, z1, 1, 1), v(x1, y1, z1, 1, 0),
                1, 0, 0, top, 1, light);
    }

    /**
     * Box vertices carry shade 1, so only the per-face colour arrays change brightness.
     */
    private static float[] v(float x, float y, float z, float u, float vv) {
        return new float[]{x, y, z, u, vv, 1f};
    }

    /** Tapered beam tube in the decal colour, fading out towards the top. */
    private static void beam(VertexConsumer vc, PoseStack.Pose pose, float y0, float y1,
                             float rad, float[] col, float alpha) {
        // Vertices are written directly instead of through quad, so the beam is one-sided and its
        // alpha runs from the given value at the bottom ring to 0 at the top.
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        for (int i = 0; i < SEGS; i++) {
            double a0 = i * Math.PI * 2.0 / SEGS, a1 = (i + 1) * Math.PI * 2.0 / SEGS;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // The top ring narrows to 60 percent of the radius; e.g. 0.34 becomes 0.204.
            float[][] p = {
                    {c0 * rad, y0, s0 * rad, alpha},
                    {c1 * rad, y0, s1 * rad, alpha},
                    {c1 * rad * 0.6f, y1, s1 * rad * 0.6f, 0f},
                    {c0 * rad * 0.6f, y1, s0 * rad * 0.6f, 0f},
            };
            for (int k = 0; k < 4; k++) {
                // A fixed UV of 0.5, 0.5 samples one point of the glow texture for every beam
                // vertex.
                vc.m_252986_(m, p[k][0], p[k][1], p[k][2])
                        .m_85950_(col[0], col[1], col[2], p[k][3])
                        .m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(0xF000F0).m_252939_(n, 0, 1, 0).m_5752_();
            }
        }
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose,
                             float[] a, float[] b, float[] c, float[] d,
                             float nx, float ny, float nz, float[] col, float alpha, int light) {
        // The pose matrix transforms positions and the normal matrix transforms normals, so
        // callers pass pod-space coordinates.
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        float[][] pts = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            // Index 5 is the per-vertex shade multiplied into the colour; alpha stays the same
            // across the whole quad.
            float k = pts[i][5];
            vc.m_252986_(m, pts[i][0], pts[i][1], pts[i][2])
                    .m_85950_(col[0] * k, col[1] * k, col[2] * k, alpha)
                    .m_7421_(pts[i][3], pts[i][4]).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        }
        // Back face with reversed winding so the surface is visible from both sides.
        for (int i = 3; i >= 0; i--) {
            float k = pts[i][5];
            vc.m_252986_(m, pts[i][0], pts[i][1], pts[i][2])
                    .m_85950_(col[0] * k, col[1] * k, col[2] * k, alpha)
                    .m_7421_(pts[i][3], pts[i][4]).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_252939_(n, -nx, -ny, -nz).m_5752_();
        }
    }
}
