/*
 * Writes geometry straight into a VertexConsumer for the scheme renderers. quad emits each face
 * twice, in opposite windings with opposite normals, so one copy faces the viewer from either
 * side. box and lathe are built from quad using five-float arrays made by v, while glowCone and
 * ribbon emit their own two-sided quads. ribbon writes only position and colour, so the consumer
 * given to beam must take that vertex layout. easeOutBack and smooth are scalar timing curves.
 */
package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Shared mesh helpers for the scheme renderers.
 */
final class SchemeGeo {

    /**
     * Angular segments for lathe and glowCone: each spans 360/20 = 18 degrees, and the quad count
     * of both grows linearly with it.
     */
    static final int SEGS = 20;

    private SchemeGeo() {
    }

    /** Emit a double-sided quad (front {@code a->b->c->d} with {@code nx,ny,nz}, back {@code d->c->b->a} with the flipped normal). */
    static void quad(VertexConsumer vc, PoseStack.Pose p, float[] a, float[] b, float[] c, float[] d,
                     float nx, float ny, float nz, float r, float g, float bl, float alpha, int light) {
        var m = p.m_252922_();
        var n = p.m_252943_();
        float[][] pts = {a, b, c, d};

        // Eight vertices per call: the front winding with the given normal, then the reversed
        // winding with the negated normal.
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(m, pts[i][0], pts[i][1], pts[i][2]).m_85950_(r, g, bl, alpha).m_7421_(pts[i][3], pts[i][4])
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        }
        for (int i = 3; i >= 0; i--) {
            vc.m_252986_(m, pts[i][0], pts[i][1], pts[i][2]).m_85950_(r, g, bl, alpha).m_7421_(pts[i][3], pts[i][4])
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, -nx, -ny, -nz).m_5752_();
        }
    }

    /** Pack position + uv so call sites stay one-liners. */
    static float[] v(float x, float y, float z, float u, float vv) {
        // Order matters: quad reads indices 0-2 as position and 3-4 as texture coordinates.
        return new float[]{x, y, z, u, vv};
    }

    /** Axis-aligned box with per-face normals and per-face shading. */
    static void box(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0,
                    float x1, float y1, float z1, float r, float g, float b, float a, int light) {
        // Faces get fixed shade factors: top 1, bottom 0.6, z faces 0.78 and x faces 0.88, so with
        // r = 1 a z face is coloured 0.78.
        float d = 0.78f;
        // top
        quad(vc, p, v(x0, y1, z0, 0, 0), v(x1, y1, z0, 1, 0), v(x1, y1, z1, 1, 1), v(x0, y1, z1, 0, 1),
                0, 1, 0, r, g, b, a, light);
        // bottom
        quad(vc, p, v(x0, y0, z1, 0, 0), v(x1, y0, z1, 1, 0), v(x1, y0, z0, 1, 1), v(x0, y0, z0, 0, 1),
                0, -1, 0, r * 0.6f, g * 0.6f, b * 0.6f, a, light);
        // -z side
        quad(vc, p, v(x0, y1, z0, 0, 0), v(x0, y0, z0, 0, 1), v(x1, y0, z0, 1, 1), v(x1, y1, z0, 1, 0),
                0, 0, -1, r * d, g * d, b * d, a, light);
        // +z
        quad(vc, p, v(x1, y1, z1, 0, 0), v(x1, y0, z1, 0, 1), v(x0, y0, z1, 1, 1), v(x0, y1, z1, 1, 0),
                0, 0, 1, r * d, g * d, b * d, a, light);
        // -x
        quad(vc, p, v(x0, y1, z1, 0, 0), v(x0, y0, z1, 0, 1), v(x0, y0, z0, 1, 1), v(x0, y1, z0, 1, 0),
                -1, 0, 0, r * 0.88f, g * 0.88f, b * 0.88f, a, light);
        // +x
        quad(vc, p, v(x1, y1, z0, 0, 0), v(x1, y0, z0, 0, 1), v(x1, y0, z1, 1, 1), v(x1, y1, z1, 1, 0),
                1, 0, 0, r * 0.88f, g * 0.88f, b * 0.88f, a, light);
    }

    /**
     * Revolve a (y, radius) profile around the y axis in {@link #SEGS} segments, with normals following the profile's
     * slope and a shade that varies around the axis.
     */
    static void lathe(VertexConsumer vc, PoseStack.Pose p, float[][] prof,
                      float r, float g, float b, float a, int light) {
        // Each adjacent pair of (y, radius) rows forms one band of SEGS quads; a profile with
        // fewer than two rows draws nothing.
        for (int j = 0; j < prof.length - 1; j++) {
            float y0 = prof[j][0], r0 = prof[j][1];
            float y1 = prof[j + 1][0], r1 = prof[j + 1][1];
            float dr = r1 - r0, dy = y1 - y0;
            // The 1e-5 keeps the division finite when two rows coincide, which then yields a zero
            // normal.
            float len = Mth.m_14116_(dr * dr + dy * dy) + 1e-5f;
            // The normal is the profile direction turned a quarter turn. A straight wall (dr 0, dy
            // 1) gives nr 1, ny 0, pointing outward, and a ring widening at fixed y (dr 1, dy 0)
            // gives nr 0, ny -1, pointing down.
            float nr = dy / len, ny = -dr / len;

            for (int i = 0; i < SEGS; i++) {
                double t0 = i * Math.PI * 2 / SEGS, t1 = (i + 1) * Math.PI * 2 / SEGS;
                double tm = (i + 0.5) * Math.PI * 2 / SEGS;
                float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
                float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
                // Texture coordinates tile in quarters, repeating every 4 segments around and
                // every 4 rows up; the lower row y0 takes v1.
                float u0 = (i % 4) / 4f, u1 = u0 + 0.25f;
                float v0 = (j % 4) / 4f, v1 = v0 + 0.25f;

                // brightness varies around the axis between 0.64 and 1
                float k = 0.82f + 0.18f * (float) Math.cos(tm - 0.8);
                quad(vc, p,
                        v(c0 * r0, y0, s0 * r0, u0, v1), v(c1 * r0, y0, s1 * r0, u1, v1),
                        v(c1 * r1, y1, s1 * r1, u1, v0), v(c0 * r1, y1, s0 * r1, u0, v0),
                        (float) Math.cos(tm) * nr, ny, (float) Math.sin(tm) * nr,
                        r * k, g * k, b * k, a, light);
            }
        }
    }

    /** Full-bright double-sided cone band; alpha fades from {@code a} at {@code y0} to 0 at {@code y1}. */
    static void glowCone(VertexConsumer vc, PoseStack.Pose p, float y0, float y1, float rad0, float rad1,
                         float r, float g, float b, float a) {
        var m = p.m_252922_();
        var n = p.m_252943_();
        for (int i = 0; i < SEGS; i++) {
            double t0 = i * Math.PI * 2 / SEGS, t1 = (i + 1) * Math.PI * 2 / SEGS;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            // packed {x, y, z, alpha}
            float[][] pts = {
                    {c0 * rad0, y0, s0 * rad0, a},
                    {c1 * rad0, y0, s1 * rad0, a},
                    {c1 * rad1, y1, s1 * rad1, 0f},
                    {c0 * rad1, y1, s0 * rad1, 0f}};

            // Vertices are full-bright with a fixed up normal and sample the texture centre, and
            // the back copy keeps that same normal.
            for (int k = 0; k < 4; k++) {
                vc.m_252986_(m, pts[k][0], pts[k][1], pts[k][2]).m_85950_(r, g, b, pts[k][3])
                        .m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_252939_(n, 0, 1, 0).m_5752_();
            }
            for (int k = 3; k >= 0; k--) {
                vc.m_252986_(m, pts[k][0], pts[k][1], pts[k][2]).m_85950_(r, g, b, pts[k][3])
                        .m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_252939_(n, 0, 1, 0).m_5752_();
            }
        }
    }

    /** Three crossed double-sided ribbons from {@code a} to {@code b}, {@code width} wide, rotated by {@code twist}. */
    static void beam(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, float width,
                     float r, float g, float bl, float alpha, float twist) {
        Vec3 d = b.m_82546_(a);
        // Beams shorter than 0.001 (squared length under 1e-6) draw nothing.
        if (d.m_82556_() < 1e-6) return;
        Vec3 dir = d.m_82541_();
        // The helper axis switches to x when the beam is within about 18 degrees of vertical (|y|
        // > 0.95), where a cross product with y would shrink towards zero.
        Vec3 up = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u0 = dir.m_82537_(up).m_82541_();
        // u0 and v0 are unit vectors perpendicular to the beam and to each other, spanning its
        // cross-section.
        Vec3 v0 = dir.m_82537_(u0).m_82541_();

        for (int k = 0; k < 3; k++) {
            // Ribbons sit at twist, twist + 60 and twist + 120 degrees; each spans both directions
            // of its side vector, so the three spread evenly over the full circle.
            double ang = twist + k * Math.PI / 3;
            Vec3 side = u0.m_82490_(Math.cos(ang)).m_82549_(v0.m_82490_(Math.sin(ang))).m_82490_(width * 0.5);
            ribbon(vc, m, a, b, side, r, g, bl, alpha);
        }
    }

    private static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 side,
                               float r, float g, float bl, float al) {
        // Corners run a+side, b+side, b-side, a-side, so the strip is width wide and centred on
        // the a-b line.
        Vec3[] q = {a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), a.m_82546_(side)};
        // double-sided so the strip reads from every angle
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(m, (float) q[i].f_82479_, (float) q[i].f_82480_, (float) q[i].f_82481_)
                    .m_85950_(r, g, bl, al).m_5752_();
        }
        for (int i = 3; i >= 0; i--) {
            vc.m_252986_(m, (float) q[i].f_82479_, (float) q[i].f_82480_, (float) q[i].f_82481_)
                    .m_85950_(r, g, bl, al).m_5752_();
        }
    }

    /** Ease-out with a small overshoot. */
    static float easeOutBack(float t) {
        // With these constants, t = 0 gives 0 and t = 1 gives 1, while t = 0.8 gives about 1.046,
        // the overshoot before settling.
        float c1 = 1.70158f, c3 = c1 + 1;
        float u = t - 1;

        return 1 + c3 * u * u * u + c1 * u * u;
    }

    /** Smoothstep 0->1 over t. */
    static float smooth(float t) {
        // Input is clamped first, so values outside 0..1 give 0 or 1; t = 0.25 gives 0.15625 and t
        // = 0.5 gives 0.5.
        t = Mth.m_14036_(t, 0, 1);

        return t * t * (3 - 2 * t);
    }
}
