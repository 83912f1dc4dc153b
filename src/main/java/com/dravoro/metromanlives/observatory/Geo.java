/*
 * Writes untextured-looking geometry into a VertexConsumer under a PoseStack pose: lathe sweeps a
 * (y, radius) profile around the Y axis, disc fans a flat circle, box builds six flat-shaded faces
 * and tube joins two arbitrary points. Every face goes through quad or vert, which write it twice,
 * once per winding with opposite normals, so the shapes show from both sides. SEGS sets how finely
 * full circles are cut, and smooth is a standalone clamped easing curve.
 */
package com.dravoro.metromanlives.observatory;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Shared geometry + shading helpers for the telescope mesh and the death-ray beam. */
final class Geo {
    /**
     * Segments per full turn; lathe scales this by the swept angle, while disc and tube always use
     * it whole.
     */
    static final int SEGS = 20;

    private Geo() {}

    /** Surface of revolution about Y. profile = (y, radius) vertex rings from bottom to top. */
    static void lathe(VertexConsumer vc, PoseStack.Pose p, float[][] prof, float[] col,
                      float alpha, int light, double t0, double t1) {
        // Segment count follows the arc length, with a floor of three: a half turn (t1 - t0 = π)
        // gives ceil(20 * π / 2π) = 10, while a 0.1 rad sliver gives ceil(0.32) = 1 and is raised
        // to 3.
        int segs = Math.max(3, (int) Math.ceil(SEGS * (t1 - t0) / (Math.PI * 2)));
        for (int j = 0; j < prof.length - 1; j++) {
            float y0 = prof[j][0], r0 = prof[j][1];
            float y1 = prof[j + 1][0], r1 = prof[j + 1][1];
            float dr = r1 - r0, dy = y1 - y0;
            // Slant length of this ring-to-ring step; the 1e-5 keeps the division on the next line
            // finite when two consecutive rings coincide.
            float len = Mth.m_14116_(dr * dr + dy * dy) + 1e-5f;
            // (dy, -dr) is perpendicular to the profile segment, so a straight wall (dr = 0) gets
            // a purely outward normal (nr = 1, ny = 0), and a ring that widens with no height
            // change (dy = 0, dr > 0) gets ny = -1.
            float nr = dy / len, ny = -dr / len;
            for (int i = 0; i < segs; i++) {
                double a0 = t0 + (t1 - t0) * i / segs, a1 = t0 + (t1 - t0) * (i + 1) / segs;
                // The normal is taken at the segment's middle angle, so each quad is flat-shaded
                // rather than smoothed across segments.
                double am = (a0 + a1) / 2;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                // UVs step by a quarter per segment and per ring, repeating every four in each
                // direction.
                float u0 = (i % 4) / 4f, u1 = u0 + 0.25f, v0 = (j % 4) / 4f, v1 = v0 + 0.25f;
                // Corners go bottom-left, bottom-right, top-right, top-left; the winding hardly
                // matters because quad also emits the reverse face.
                quad(vc, p,
                        new float[]{c0 * r0, y0, s0 * r0, u0, v1}, new float[]{c1 * r0, y0, s1 * r0, u1, v1},
                        new float[]{c1 * r1, y1, s1 * r1, u1, v0}, new float[]{c0 * r1, y1, s0 * r1, u0, v0},
                        (float) Math.cos(am) * nr, ny, (float) Math.sin(am) * nr, col, alpha, light);
            }
        }
    }

    /**
     * Full revolution from 0 to 2π.
     */
    static void lathe(VertexConsumer vc, PoseStack.Pose p, float[][] prof, float[] col, float alpha, int light) {
        lathe(vc, p, prof, col, alpha, light, 0, Math.PI * 2);
    }

    static void band(VertexConsumer vc, PoseStack.Pose p, float y0, float y1, float r0, float r1, float[] col, int light) {
        // A single opaque frustum between two rings, e.g. a cylinder band when r0 equals r1.
        lathe(vc, p, new float[][]{{y0, r0}, {y1, r1}}, col, 1f, light);
    }

    /** Flat disc at height y (normal +Y). */
    static void disc(VertexConsumer vc, PoseStack.Pose p, float y, float rad, float[] col, float alpha, int light) {
        for (int i = 0; i < SEGS; i++) {
            double t0 = Math.PI * 2 * i / SEGS, t1 = Math.PI * 2 * (i + 1) / SEGS;
            // The first two corners both sit at the centre, so each degenerate quad draws as a
            // pie-slice triangle.
            quad(vc, p,
                    new float[]{0, y, 0, 0.5f, 0.5f}, new float[]{0, y, 0, 0.5f, 0.5f},
                    new float[]{(float) Math.cos(t1) * rad, y, (float) Math.sin(t1) * rad, 1, 1},
                    new float[]{(float) Math.cos(t0) * rad, y, (float) Math.sin(t0) * rad, 0, 1},
                    0, 1, 0, col, alpha, light);
        }
    }

    /** Axis-aligned box with hard faces. */
    static void box(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0,
                    float x1, float y1, float z1, float[] c, int light) {
        // Bottom and the two Z-facing sides use 75% brightness, while the top and both X-facing
        // sides keep the full colour, which gives the box baked-in shading.
        float[] dim = {c[0] * 0.75f, c[1] * 0.75f, c[2] * 0.75f};
        quad(vc, p, v(x0,y1,z0,0,0), v(x1,y1,z0,1,0), v(x1,y1,z1,1,1), v(x0,y1,z1,0,1), 0,1,0, c, 1, light);
        quad(vc, p, v(x0,y0,z1,0,0), v(x1,y0,z1,1,0), v(x1,y0,z0,1,1), v(x0,y0,z0,0,1), 0,-1,0, dim, 1, light);
        quad(vc, p, v(x0,y1,z0,0,0), v(x0,y0,z0,0,1), v(x1,y0,z0,1,1), v(x1,y1,z0,1,0), 0,0,-1, dim, 1, light);
        quad(vc, p, v(x1,y1,z1,0,0), v(x1,y0,z1,0,1), v(x0,y0,z1,1,1), v(x0,y1,z1,1,0), 0,0,1, dim, 1, light);
        quad(vc, p, v(x0,y1,z1,0,0), v(x0,y0,z1,0,1), v(x0,y0,z0,1,1), v(x0,y1,z0,1,0), -1,0,0, c, 1, light);
        quad(vc, p, v(x1,y1,z0,0,0), v(x1,y0,z0,0,1), v(x1,y0,z1,1,1), v(x1,y1,z1,1,0), 1,0,0, c, 1, light);
    }

    /** Cylinder / tapered tube between two points (radius ra at `from`, rb at `to`). */
    static void tube(VertexConsumer vc, PoseStack.Pose p, Vec3 from, Vec3 to, float ra, float rb,
                     float[] col, float alphaA, float alphaB) {
        Vec3 axis = to.m_82546_(from);
        double len = axis.m_82553_();
        // A near-zero length would make the normalisation below divide by almost nothing, so such
        // a tube is not drawn.
        if (len < 1e-4) return;
        axis = axis.m_82490_(1.0 / len);
        // The helper vector for the cross product must not be parallel to the axis: world up is
        // used unless the axis is mostly vertical (|y| ≥ 0.9), in which case world X is used.
        Vec3 u = Math.abs(axis.f_82480_) < 0.9
                ? axis.m_82537_(new Vec3(0, 1, 0)).m_82541_()
                : axis.m_82537_(new Vec3(1, 0, 0)).m_82541_();
        // The axis is unit length and u is unit and perpendicular to it, so w is the third unit
        // vector of the ring frame.
        Vec3 w = axis.m_82537_(u);
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        for (int i = 0; i < SEGS; i++) {
            double t0 = Math.PI * 2 * i / SEGS, t1 = Math.PI * 2 * (i + 1) / SEGS;
            Vec3 d0 = u.m_82490_(Math.cos(t0)).m_82549_(w.m_82490_(Math.sin(t0)));
            Vec3 d1 = u.m_82490_(Math.cos(t1)).m_82549_(w.m_82490_(Math.sin(t1)));
            Vec3[] pts = {from.m_82549_(d0.m_82490_(ra)), from.m_82549_(d1.m_82490_(ra)),
                    to.m_82549_(d1.m_82490_(rb)), to.m_82549_(d0.m_82490_(rb))};
            // Alpha is set per end, so the renderer blends it along the tube from alphaA to
            // alphaB.
            float[] al = {alphaA, alphaA, alphaB, alphaB};
            Vec3[] nn = {d0, d1, d1, d0};
            for (int k = 0; k < 4; k++) vert(vc, m, n, pts[k], col, al[k], nn[k]);
            // The second pass reverses the corners and flips the normals, producing the
            // back-facing twin.
            for (int k = 3; k >= 0; k--) vert(vc, m, n, pts[k], col, al[k], nn[k].m_82490_(-1));
        }
    }

    /**
     * Unlike quad, every vertex here gets a fixed UV of (0.5, 0.5) and a fixed packed light value
     * rather than a caller-supplied one.
     */
    private static void vert(VertexConsumer vc, Matrix4f m, Matrix3f n, Vec3 pt, float[] col, float a, Vec3 nn) {
        vc.m_252986_(m, (float) pt.f_82479_, (float) pt.f_82480_, (float) pt.f_82481_)
                .m_85950_(col[0], col[1], col[2], a)
                .m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(n, (float) nn.f_82479_, (float) nn.f_82480_, (float) nn.f_82481_)
                .m_5752_();
    }

    /**
     * Packs one corner as {x, y, z, u, v}, the layout quad reads.
     */
    static float[] v(float x, float y, float z, float u, float v) { return new float[]{x, y, z, u, v}; }

    /** Four verts + back-face twin so culling never matters. */
    static void quad(VertexConsumer vc, PoseStack.Pose p, float[] v0, float[] v1, float[] v2, float[] v3,
                     float nx, float ny, float nz, float[] col, float alpha, int light) {
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        float[][] pts = {v0, v1, v2, v3};
        for (float[] pt : pts) {
            vc.m_252986_(m, pt[0], pt[1], pt[2])
                    .m_85950_(col[0], col[1], col[2], alpha)
                    .m_7421_(pt[3], pt[4])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(n, nx, ny, nz)
                    .m_5752_();
        }
        // Replays the same corners in reverse order with a negated normal, so the opposite winding
        // is also present whichever way faces are culled.
        for (int i = 3; i >= 0; i--) {
            float[] pt = pts[i];
            vc.m_252986_(m, pt[0], pt[1], pt[2])
                    .m_85950_(col[0], col[1], col[2], alpha)
                    .m_7421_(pt[3], pt[4])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(n, -nx, -ny, -nz)
                    .m_5752_();
        }
    }

    /**
     * Clamped smoothstep 3t² − 2t³: t = 0.25 gives 0.0625 * 2.5 = 0.15625, t = 0.5 gives 0.5, and
     * values outside 0..1 act as the ends.
     */
    static float smooth(float t) {
        t = Mth.m_14036_(t, 0, 1);
        return t * t * (3 - 2 * t);
    }
}
