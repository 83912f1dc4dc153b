package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.nano.UnstableNanobot;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the unstable nanobot as a small tumbling cluster of cubes: a lumpy core,
 * satellites orbiting it, and a full-bright glow shell. The satellites orbit faster
 * and closer while the nanobot is eating.
 */
public final class UnstableNanobotRenderer extends EntityRenderer<UnstableNanobot> {
    private static final ResourceLocation SKIN =
            new ResourceLocation("metromanlives", "textures/entity/unstable_nanobot.png");
    private static final ResourceLocation GLOW =
            new ResourceLocation("metromanlives", "textures/entity/unstable_nanobot_glow.png");

    /** How many satellites orbit the core. */
    private static final int ORBITERS = 9;

    public UnstableNanobotRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Shadow radius of 0.05 blocks keeps the ground shadow as small as the model.
        this.f_114477_ = 0.05F;
    }

    @Override
    public void m_7392_(UnstableNanobot bot, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Interpolated tick time: the bot's own tick counter advancing smoothly between ticks.
        float t = bot.f_19797_ + partial;
        boolean eating = bot.isEating();

        // Frantic while feeding, lazily orbiting otherwise.
        float spin = eating ? 14.0f : 5.0f;
        // Derived from the entity id only, so each bot keeps the same satellite phases from frame
        // to frame.
        long seed = bot.m_19879_() * 341873128712L; // per-bot variety, but stable

        pose.m_85836_();
        // Drift a touch above the ground and bob gently.
        pose.m_85837_(0.0, 0.10 + Mth.m_14031_(t * 0.25f + bot.m_19879_()) * 0.015, 0.0);
        // Halves all cube sizes and orbit radii below; a core half-extent of 0.110 draws 0.055
        // blocks.
        pose.m_85841_(0.5f, 0.5f, 0.5f);

        // Whole-cloud tumble.
        pose.m_252781_(Axis.f_252436_.m_252977_(t * spin));
        pose.m_252781_(Axis.f_252529_.m_252977_(t * spin * 0.6f));

        VertexConsumer body = buffers.m_6299_(RenderType.m_110458_(SKIN));

        // The core cube.
        cube(pose, body, 0f, 0f, 0f, 0.110f, light);
        // Offset cubes give the cluster a lumpy silhouette.
        cube(pose, body, 0.05f, 0.03f, -0.02f, 0.080f, light);
        cube(pose, body, -0.04f, -0.04f, 0.04f, 0.080f, light);
        cube(pose, body, 0.01f, 0.06f, 0.05f, 0.060f, light);

        // The orbiting satellites.
        float baseRadius = eating ? 0.17f : 0.24f;
        for (int i = 0; i < ORBITERS; i++) {
            // Takes six bits of the seed per satellite, stepping by three so neighbouring
            // satellites share bits; 0 to 63 gives a phase of 0 to 6.3 plus i times 0.7.
            float ph = (seed >> (i * 3) & 63L) / 10.0f + i * 0.7f;
            // Three speed bands by i % 3: 0.18, 0.21 and 0.24 radians per tick, multiplied by 2.2
            // while eating.
            float angle = t * (0.18f + 0.03f * (i % 3)) * (eating ? 2.2f : 1.0f) + ph;
            float tilt = ph * 1.3f; // second axis so orbits tilt off the equator
            // Odd satellites sit farther out: 0.8 or 1.05 times the base radius, for example 0.192
            // or 0.252 when idle.
            float r = baseRadius * (0.8f + 0.25f * (i % 2));
            float x = Mth.m_14089_(angle) * r;
            float y = Mth.m_14031_(angle) * r * Mth.m_14031_(tilt);
            float z = Mth.m_14031_(angle) * r * Mth.m_14089_(tilt);
            float size = 0.035f + 0.012f * (i % 3);
            cube(pose, body, x, y, z, size, light);
        }

        // Full-bright glow shell around the core; it pulses while eating.
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110488_(GLOW));
        float coreWidth = eating ? (0.075f + 0.020f * Mth.m_14031_(t * 0.9f)) : 0.070f;
        // Light value 15728880 is full block and sky light, so the shell ignores world lighting;
        // idle it has a half-extent of 0.115.
        cube(pose, glow, 0f, 0f, 0f, coreWidth + 0.045f, 15728880);

        pose.m_85849_();
        // Called after the pop so the name tag is drawn in the unscaled, untumbled pose.
        super.m_7392_(bot, yaw, partial, pose, buffers, light);
    }

    /**
     * Emits an axis-aligned cube of half-extent {@code h} centred at (cx,cy,cz).
     * Each face maps the whole texture (u and v from 0 to 1).
     */
    static void cube(PoseStack pose, VertexConsumer vc, float cx, float cy, float cz,
                     float h, int light) {
        // Matrices are read once per cube, so every face uses the pose active at the call.
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        float x0 = cx - h, x1 = cx + h;
        float y0 = cy - h, y1 = cy + h;
        float z0 = cz - h, z1 = cz + h;

        // nX,nY,nZ then four corner triples.
        // North (-Z)
        quad(vc, m, n, light, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        // South (+Z)
        quad(vc, m, n, light, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        // West (-X)
        quad(vc, m, n, light, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        // East (+X)
        quad(vc, m, n, light, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        // Up (+Y)
        quad(vc, m, n, light, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        // Down (-Y)
        quad(vc, m, n, light, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, int light,
                             float nx, float ny, float nz,
                             float ax, float ay, float az,
                             float bx, float by, float bz,
                             float cx, float cy, float cz,
                             float dx, float dy, float dz) {
        // Corners go in the order a, b, c, d with UV (0,1), (1,1), (1,0), (0,0); the corner order
        // per face decides which way it faces.
        vertex(vc, m, n, light, nx, ny, nz, ax, ay, az, 0f, 1f);
        vertex(vc, m, n, light, nx, ny, nz, bx, by, bz, 1f, 1f);
        vertex(vc, m, n, light, nx, ny, nz, cx, cy, cz, 1f, 0f);
        vertex(vc, m, n, light, nx, ny, nz, dx, dy, dz, 0f, 0f);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, int light,
                               float nx, float ny, float nz, float x, float y, float z,
                               float u, float v) {
        // Always opaque white, so the texture alone gives the colour, with no overlay tint.
        vc.m_252986_(m, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(n, nx, ny, nz)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(UnstableNanobot bot) {
        return SKIN;
    }
}
