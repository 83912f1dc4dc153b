/*
 * Draws a telescope block entity every frame from its state: a pedestal, a turret turned by the
 * interpolated yaw, and a cradle tilted by the pitch that carries the barrel, the dish and the
 * glowing lens. It then draws a dome shell in two halves that slide and tilt apart as the shutter
 * value rises, and in GATHER and FIRE it draws the sunlight shaft, the aiming line and the beam.
 * Phase, progress, charge, shutters, aim and beam end are all read from TelescopeBlockEntity, and
 * every shape is built through Geo calls on the pose stack. Each m_85836_ is matched by an
 * m_85849_, so each section starts from the frame of the section that encloses it.
 */
package com.dravoro.metromanlives.observatory;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class TelescopeRenderer implements BlockEntityRenderer<TelescopeBlockEntity> {
    private static final ResourceLocation METAL = new ResourceLocation("metromanlives", "textures/entity/death_ray_metal.png");
    private static final ResourceLocation SHELL = new ResourceLocation("metromanlives", "textures/entity/death_ray_shell.png");
    private static final ResourceLocation GLOW = new ResourceLocation("metromanlives", "textures/entity/death_ray_glow.png");

    private static final float[] COPPER = {0.86f, 0.50f, 0.32f};
    private static final float[] DARK = {0.45f, 0.26f, 0.18f};
    private static final float[] GOLD = {1.00f, 0.80f, 0.32f};
    private static final float[] STEEL = {0.42f, 0.44f, 0.48f};

    /** Dome shell radius and base height. */
    private static final float DOME_R = 2.05f;
    private static final float DOME_Y = 0.42f; // dome base height
    /**
     * Lathe profile as (position along the barrel axis, radius) pairs: negative positions lie
     * behind the pivot and the last point is 1.55 ahead of it.
     */
    private static final float[][] TUBE = {
            {-1.02f, 0.24f}, {-0.95f, 0.33f}, {-0.88f, 0.34f}, // breech stub
            {1.15f, 0.34f}, {1.27f, 0.39f}, {1.50f, 0.45f}, {1.55f, 0.42f}}; // barrel out the dome
    private static final float[][] DISH = {
            {-1.02f, 0.20f}, {-1.12f, 0.42f}, {-1.24f, 0.56f}, {-1.36f, 0.64f}};

    public TelescopeRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public int m_142163_() { return 160; }

    @Override
    public boolean m_5932_(TelescopeBlockEntity be) { return true; }

    @Override
    public void m_6922_(TelescopeBlockEntity be, float partial, PoseStack ps, MultiBufferSource buffers,
                       int light, int overlay) {
        // Time and the sun angle both come from the level, so nothing is drawn without one.
        if (be.m_58904_() == null) return;
        // The tick count is reduced modulo 24000 to keep the sine arguments small. For example,
        // tick 48005 with partial 0.5 gives 5.5.
        float time = (be.m_58904_().m_46467_() % 24000L) + partial;
        int phase = be.phase();
        float prog = be.progress(partial);
        float open = Geo.smooth(be.shutters(partial)); // 0 closed -> 1 retracted

        float yaw = Mth.m_14189_(partial, be.prevYaw, be.yaw);
        float pitch = Mth.m_14179_(partial, be.prevPitch, be.pitch);
        // Half of MAX_CHARGE gives 0.5, which makes the idle lens heat 0.15 + 0.125 = 0.275.
        float chargeFrac = be.charge() / (float) TelescopeBlockEntity.MAX_CHARGE;
        // Lens heat rises during GATHER, holds at 1 in FIRE, cools in COOL, and otherwise
        // idles at 0.15 to 0.40 by charge.
        float lensHeat = phase == TelescopeBlockEntity.GATHER ? 0.4f + 0.6f * prog
                : phase == TelescopeBlockEntity.FIRE ? 1f
                : phase == TelescopeBlockEntity.COOL ? 1f - prog
                : 0.15f + 0.25f * chargeFrac;

        VertexConsumer metal = buffers.m_6299_(RenderType.m_110446_(METAL));

        // --- Pedestal base. ------------------------------------------------------
        ps.m_85836_();
        // Moves to the block centre in X and Z, so the rotations below turn about the block's
        // vertical axis.
        ps.m_85837_(0.5, 0, 0.5);
        Geo.band(metal, ps.m_85850_(), 0f, 0.36f, 0.62f, 0.55f, DARK, light);
        Geo.disc(metal, ps.m_85850_(), 0.36f, 0.55f, DARK, 1f, light);
        Geo.band(metal, ps.m_85850_(), 0.36f, 0.44f, 0.58f, 0.58f, GOLD, light);
        // Eight lugs spaced 45 degrees apart and offset by 22.5, so they sit at 22.5, 67.5 and so
        // on up to 337.5.
        for (int i = 0; i < 8; i++) { // lugs
            ps.m_85836_();
            ps.m_252781_(Axis.f_252436_.m_252977_(i * 45f + 22.5f));
            Geo.box(metal, ps.m_85850_(), -0.04f, 0.14f, 0.58f, 0.04f, 0.22f, 0.64f, GOLD, light);
            ps.m_85849_();
        }

        // --- Yaw turret. ---------------------------------------------------------
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        Geo.band(metal, ps.m_85850_(), 0.44f, 0.56f, 0.5f, 0.46f, COPPER, light);
        Geo.disc(metal, ps.m_85850_(), 0.56f, 0.46f, COPPER, 1f, light);
        Geo.box(metal, ps.m_85850_(), -0.47f, 0.5f, -0.13f, -0.37f, 1.4399999f, 0.13f, COPPER, light);
        Geo.box(metal, ps.m_85850_(), 0.37f, 0.5f, -0.13f, 0.47f, 1.4399999f, 0.13f, COPPER, light);
        Geo.box(metal, ps.m_85850_(), -0.5f, 1.2199999f, -0.08f, 0.5f, 1.38f, 0.08f, GOLD, light);

        // --- Pitch cradle. -------------------------------------------------------
        ps.m_85836_();
        // Lifts to PIVOT_Y before tilting, so the barrel pitches about the cradle pivot rather
        // than the block floor.
        ps.m_252880_(0f, TelescopeBlockEntity.PIVOT_Y, 0f);
        ps.m_252781_(Axis.f_252529_.m_252977_(-pitch));
        // Slight shake while firing.
        if (phase == TelescopeBlockEntity.FIRE) {
            // The offset is bounded by 0.012 either way.
            ps.m_252880_(0f, Mth.m_14031_(time * 3.1f) * 0.012f, 0f);
        }

        ps.m_85836_();
        ps.m_252781_(Axis.f_252529_.m_252977_(90f)); // lathe axis along the barrel
        PoseStack.Pose tp = ps.m_85850_();
        Geo.lathe(metal, tp, TUBE, COPPER, 1f, light);
        Geo.band(metal, tp, -0.62f, -0.50f, 0.37f, 0.37f, GOLD, light);
        Geo.band(metal, tp, 0.18f, 0.30f, 0.37f, 0.37f, GOLD, light);
        Geo.band(metal, tp, 0.95f, 1.07f, 0.37f, 0.37f, GOLD, light);
        // Uses the same (axial position, radius) profile as TUBE, and its negative positions put
        // it behind the breech stub.
        Geo.lathe(metal, tp, DISH, STEEL, 1f, light); // dish behind the breech
        for (int i = 0; i < 4; i++) { // ribs
            ps.m_85836_();
            ps.m_252781_(Axis.f_252436_.m_252977_(i * 90f + 45f));
            Geo.box(metal, ps.m_85850_(), -0.025f, -1.3f, 0.2f, 0.025f, -0.95f, 0.62f, DARK, light);
            ps.m_85849_();
        }

        VertexConsumer glow = buffers.m_6299_(RenderType.m_234338_(GLOW));
        // Lens glow at the muzzle and a flash on the dish.
        float[] lensCol = heatColour(lensHeat);
        Geo.disc(glow, ps.m_85850_(), 1.52f, 0.40f, lensCol, 0.95f, 15728880);
        Geo.disc(glow, ps.m_85850_(), 1.38f, 0.34f, lensCol, 0.6f, 15728880);
        // The dish flash grows with progress in GATHER and stays at full size while firing.
        if (phase == TelescopeBlockEntity.GATHER || phase == TelescopeBlockEntity.FIRE) {
            // FIRE pins d at 1. In GATHER, progress 0.5 gives a radius of 0.33, heat 0.75 and
            // alpha 0.65.
            float d = phase == TelescopeBlockEntity.FIRE ? 1f : prog;
            Geo.disc(glow, ps.m_85850_(), -1.10f, 0.18f + 0.30f * d, heatColour(0.5f + 0.5f * d),
                    0.4f + 0.5f * d, 15728880);
        }
        ps.m_85849_(); // bore frame

        // Asks for the metal consumer again after the glow consumer was requested, because
        // requesting another render type can close the earlier one's buffer.
        metal = buffers.m_6299_(RenderType.m_110446_(METAL));
        Geo.box(metal, ps.m_85850_(), -0.06f, 0.34f, -0.30f,
                0.06f, 0.46f, 0.55f, DARK, light);
        Geo.box(metal, ps.m_85850_(), -0.04f, 0.30f, -0.10f,
                0.04f, 0.36f, 0.20f, GOLD, light);

        ps.m_85849_(); // pitch cradle
        ps.m_85849_(); // yaw turret

        // --- Dome shell: two halves that slide and tilt apart as the shutters open.
        VertexConsumer shell = buffers.m_6299_(RenderType.m_110458_(SHELL));
        // Quarter-circle profile of nine points: i = 0 gives the rim (DOME_Y, 2.05), and i = 8
        // gives the apex (2.47, 0).
        float[][] hemi = new float[9][];
        for (int i = 0; i <= 8; i++) {
            double phi = Math.PI / 2 * i / 8.0;
            hemi[i] = new float[]{DOME_Y + (float) Math.sin(phi) * DOME_R,
                    (float) Math.cos(phi) * DOME_R};
        }
        // The band's heat runs from 0.2 when empty to 0.8 at full charge.
        float[] glowBand = heatColour(0.2f + 0.6f * chargeFrac);
        for (int side = 0; side < 2; side++) {
            float sgn = side == 0 ? 1f : -1f;
            ps.m_85836_();
            // Each half slides out by 1.55 times open and sinks by 1.10 times open squared. At
            // open 0.5 that is 0.775 out and 0.275 down, and fully open it is 1.55 and 1.10.
            ps.m_252880_(sgn * 1.55f * open, -1.10f * open * open, 0f);
            // Moving to the half's outer rim, rotating and moving back makes the 35 degree tilt
            // pivot about that rim edge.
            ps.m_252880_(sgn * DOME_R, DOME_Y, 0f);
            ps.m_252781_(Axis.f_252403_.m_252977_(-sgn * 35f * open)); // shutters roll out
            ps.m_252880_(-sgn * DOME_R, -DOME_Y, 0f);
            // Side 0 sweeps from -pi/2 to pi/2 and side 1 from pi/2 to 3pi/2, so closed halves
            // close the full circle.
            double a0 = side == 0 ? -Math.PI / 2 : Math.PI / 2;
            shell = buffers.m_6299_(RenderType.m_110458_(SHELL));
            Geo.lathe(shell, ps.m_85850_(), hemi, COPPER, 1f, light, a0, a0 + Math.PI);
            // Gold seam strip + a glowing band (brighter as it charges).
            metal = buffers.m_6299_(RenderType.m_110446_(METAL));
            // The seam strip lies on each half's own side of x = 0, so the two strips meet without
            // overlapping when closed.
            Geo.box(metal, ps.m_85850_(), sgn > 0 ? 0f : -0.07f, DOME_Y, -0.06f,
                    sgn > 0 ? 0.07f : 0f, 2.49f, 0.06f, GOLD, light);
            VertexConsumer g2 = buffers.m_6299_(RenderType.m_234338_(GLOW));
            float y0 = 1.691f, y1 = 1.8139999f;
            float r0 = 1.6195f;
            float r1 = 1.517f;
            // Radii pushed out by 0.01 keep the band clear of the shell surface, and trimming 0.08
            // radians at each end stops it short of the seam.
            Geo.lathe(g2, ps.m_85850_(), new float[][]{{y0, r0 + 0.01f}, {y1, r1 + 0.01f}},
                    glowBand, 0.85f, 15728880,
                    a0 + 0.08, a0 + Math.PI - 0.08);
            ps.m_85849_();
        }

        ps.m_85849_(); // to origin

        // --- Sunlight and beam, drawn only in GATHER and FIRE.
        if (phase == TelescopeBlockEntity.GATHER
                || phase == TelescopeBlockEntity.FIRE) {
            // The light is drawn after the pose stack is back at the block origin, so renderLight
            // works in block-relative coordinates.
            renderLight(be, partial, ps, buffers, phase, prog, yaw, pitch, time);
        }
    }

    private void renderLight(TelescopeBlockEntity be, float partial, PoseStack ps,
                             MultiBufferSource buffers, int phase, float prog,
                             float yaw, float pitch, float time) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(GLOW));
        // World positions from the entity have this block origin subtracted so they match the
        // current frame.
        Vec3 origin = Vec3.m_82528_(be.m_58899_());
        Vec3 d = TelescopeBlockEntity.dir(yaw, pitch);
        Vec3 pivot = be.pivot().m_82546_(origin);
        // The dish sits 1.25 behind the pivot along the aim direction, and the lens sits MUZZLE
        // ahead of it.
        Vec3 breech = pivot.m_82549_(d.m_82490_(-1.25)); // dish
        Vec3 muzzle = pivot.m_82549_(d.m_82490_(TelescopeBlockEntity.MUZZLE)); // lens
        // Sunlight poured into the dish from the sun's direction.
        float sunAngle = be.m_58904_().m_46490_(partial);
        Vec3 sun = new Vec3(-Mth.m_14031_(sunAngle), Mth.m_14089_(sunAngle), 0);
        // A sun vector whose height is below 0.15 is replaced by straight up, so the shaft never
        // comes in from below the horizon.
        if (sun.f_82480_ < 0.15) sun = new Vec3(0, 1, 0); // sun low or set: straight up
        // In GATHER the shaft widens with smoothed progress, and in FIRE it holds at 0.7.
        float pour = phase == TelescopeBlockEntity.FIRE ? 0.7f : Geo.smooth(prog);
        Vec3 high = breech.m_82549_(sun.m_82490_(36));
        Geo.tube(vc, ps.m_85850_(), high, breech, 7.5f * pour, 0.45f,
                new float[]{1f, 0.93f, 0.6f}, 0f, 0.32f * pour);
        Geo.tube(vc, ps.m_85850_(), high, breech, 2.6f * pour, 0.25f,
                new float[]{1f, 0.98f, 0.85f}, 0.05f * pour, 0.55f * pour);
        // Before firing: a blinking aiming line once past halfway.
        if (phase != TelescopeBlockEntity.FIRE) {
            // Blinks only past progress 0.5, and the rate rises with progress: 3.0 at 0.5 and 4.5
            // at 1.
            if (prog > 0.5f && Mth.m_14031_(time * (1.5f + 3.0f * prog)) > 0f) {
                Vec3 aim = be.aim().m_82546_(origin);
                Geo.tube(vc, ps.m_85850_(), muzzle, aim, 0.03f, 0.03f,
                        new float[]{1f, 0.6f, 0.2f}, 0.5f, 0.15f);
            }
            // GATHER stops here, so the beam is drawn only in FIRE.
            return;
        }
        Vec3 end = be.prevBeamEnd.m_165921_(be.beamEnd(), partial).m_82546_(origin);
        // Reaches 1 at progress 1/12 (about 0.083), so the beam tip runs from the muzzle to the
        // target early in the phase.
        float start = Mth.m_14036_(prog * 12f, 0f, 1f);
        // Fades over the last 15 percent of progress. For example, progress 0.925 gives 0.5.
        float fade = prog > 0.85f ? 1f - (prog - 0.85f) / 0.15f : 1f;
        // Stays between 0.6 and 1.0, because the product of the two sines lies between -1 and 1.
        float flick = 0.8f + 0.2f * Mth.m_14031_(time * 2.3f) * Mth.m_14031_(time * 0.7f + 1f);
        Vec3 tip = muzzle.m_165921_(end, start);
        float k = fade * flick;
        Geo.tube(vc, ps.m_85850_(), muzzle, tip, 0.12f * fade, 0.14f * fade,
                new float[]{1f, 1f, 0.96f}, 1f, 1f); // beam core
        // Flickering gold-orange halo layers around the core.
        Geo.tube(vc, ps.m_85850_(), muzzle, tip, 0.30f * k, 0.36f * k,
                new float[]{1f, 0.86f, 0.42f}, 0.60f, 0.55f);
        Geo.tube(vc, ps.m_85850_(), muzzle, tip, 0.70f * k, 0.85f * k,
                new float[]{1f, 0.62f, 0.20f}, 0.20f, 0.16f);
        // The impact glow appears only once the tip has reached the interpolated beam end.
        if (start >= 1f) { // impact: glow discs + rising column
            ps.m_85836_();
            ps.m_85837_(end.f_82479_, end.f_82480_ + 0.05, end.f_82481_);
            float r = (1.1f + 0.25f * Mth.m_14031_(time * 1.7f)) * fade;
            Geo.disc(vc, ps.m_85850_(), 0f, r, new float[]{1f, 0.75f, 0.3f}, 0.7f * fade,
                    15728880);
            Geo.disc(vc, ps.m_85850_(), 0.02f, r * 0.5f, new float[]{1f, 1f, 0.9f},
                    0.9f * fade, 15728880);
            ps.m_85849_();
            Geo.tube(vc, ps.m_85850_(), end, end.m_82520_(0, 2.2 * fade, 0), 0.9f * fade, 0.05f,
                    new float[]{1f, 0.7f, 0.25f}, 0.35f * fade, 0f);
        }
    }

    /** Maps heat 0..1 (clamped) from dim copper to white-hot. */
    private static float[] heatColour(float h) {
        // Red saturates from heat 0.625 up, while green and blue climb as the square and cube of
        // the heat. At 0.5 the colour is about (0.87, 0.385, 0.17), and at 1 it is (1, 1, 0.96).
        h = Mth.m_14036_(h, 0f, 1f);
        return new float[]{0.35f + 0.65f * Math.min(1f, h * 1.6f),
                0.18f + 0.82f * h * h, 0.06f + 0.90f * h * h * h};
    }
}
