package com.dravoro.metromanlives.museum;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Mesh helpers for the museum renderers (entity vertex format). */
final class Geo {
    private Geo() {}

    /**
     * Axis-aligned box, each face shaded as if lit from above. {@code k} (0..1) is the part of the
     * texture each face spans, so thin parts are not squeezed across the whole texture.
     */
    static void box(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0,
                    float x1, float y1, float z1, float r, float g, float b, float a, int light, float k) {
        quad(vc, p, v(x0, y1, z0, 0, 0), v(x1, y1, z0, k, 0), v(x1, y1, z1, k, k), v(x0, y1, z1, 0, k),
                0, 1, 0, r, g, b, a, a, light);
        quad(vc, p, v(x0, y0, z1, 0, 0), v(x1, y0, z1, k, 0), v(x1, y0, z0, k, k), v(x0, y0, z0, 0, k),
                0, -1, 0, r * 0.6f, g * 0.6f, b * 0.6f, a, a, light);
        quad(vc, p, v(x0, y1, z0, 0, 0), v(x0, y0, z0, 0, k), v(x1, y0, z0, k, k), v(x1, y1, z0, k, 0),
                0, 0, -1, r * 0.78f, g * 0.78f, b * 0.78f, a, a, light);
        quad(vc, p, v(x1, y1, z1, 0, 0), v(x1, y0, z1, 0, k), v(x0, y0, z1, k, k), v(x0, y1, z1, k, 0),
                0, 0, 1, r * 0.78f, g * 0.78f, b * 0.78f, a, a, light);
        quad(vc, p, v(x0, y1, z1, 0, 0), v(x0, y0, z1, 0, k), v(x0, y0, z0, k, k), v(x0, y1, z0, k, 0),
                -1, 0, 0, r * 0.88f, g * 0.88f, b * 0.88f, a, a, light);
        quad(vc, p, v(x1, y1, z0, 0, 0), v(x1, y0, z0, 0, k), v(x1, y0, z1, k, k), v(x1, y1, z1, k, 0),
                1, 0, 0, r * 0.88f, g * 0.88f, b * 0.88f, a, a, light);
    }

    /**
     * Open cone about Y hanging down from {@code yTop}: radius rTop there, rBot at yTop - h, alpha
     * fading from aTop to aBot, like a beam of light widening toward the floor.
     */
    static void cone(VertexConsumer vc, PoseStack.Pose p, float yTop, float rTop, float h, float rBot, int segs,
                     float r, float g, float b, float aTop, float aBot, int light) {
        float yBot = yTop - h;
        for (int i = 0; i < segs; i++) {
            float t0 = Mth.f_13233_ * 2 * i / segs, t1 = Mth.f_13233_ * 2 * (i + 1) / segs;
            float c0 = Mth.m_14089_(t0), s0 = Mth.m_14031_(t0), c1 = Mth.m_14089_(t1), s1 = Mth.m_14031_(t1);
            float cm = Mth.m_14089_((t0 + t1) / 2), sm = Mth.m_14031_((t0 + t1) / 2);
            float u0 = (float) i / segs, u1 = (float) (i + 1) / segs;
            quad(vc, p, v(c0 * rTop, yTop, s0 * rTop, u0, 0), v(c1 * rTop, yTop, s1 * rTop, u1, 0),
                    v(c1 * rBot, yBot, s1 * rBot, u1, 1), v(c0 * rBot, yBot, s0 * rBot, u0, 1),
                    cm, 0, sm, r, g, b, aTop, aBot, light);
        }
    }

    /** Capped cylinder along +Z from z0 to z1, centred on (cx, cy). */
    static void cylinderZ(VertexConsumer vc, PoseStack.Pose p, float cx, float cy, float radius,
                          float z0, float z1, int segs, float r, float g, float b, int light) {
        for (int i = 0; i < segs; i++) {
            float t0 = Mth.f_13233_ * 2 * i / segs, t1 = Mth.f_13233_ * 2 * (i + 1) / segs;
            float c0 = Mth.m_14089_(t0), s0 = Mth.m_14031_(t0), c1 = Mth.m_14089_(t1), s1 = Mth.m_14031_(t1);
            float cm = Mth.m_14089_((t0 + t1) / 2), sm = Mth.m_14031_((t0 + t1) / 2);
            float x0 = cx + c0 * radius, y0 = cy + s0 * radius, x1 = cx + c1 * radius, y1 = cy + s1 * radius;
            float u0 = (float) i / segs, u1 = (float) (i + 1) / segs;
            // side, shaded a little darker than the faces
            quad(vc, p, v(x0, y0, z0, u0, 0), v(x1, y1, z0, u1, 0), v(x1, y1, z1, u1, 1), v(x0, y0, z1, u0, 1),
                    cm, sm, 0, r * 0.8f, g * 0.8f, b * 0.8f, 1, 1, light);
            // caps: fan triangles (first two points shared at the centre)
            float cu0 = 0.5f + c0 * 0.5f, cv0 = 0.5f + s0 * 0.5f, cu1 = 0.5f + c1 * 0.5f, cv1 = 0.5f + s1 * 0.5f;
            quad(vc, p, v(cx, cy, z1, 0.5f, 0.5f), v(cx, cy, z1, 0.5f, 0.5f), v(x0, y0, z1, cu0, cv0),
                    v(x1, y1, z1, cu1, cv1), 0, 0, 1, r, g, b, 1, 1, light);
            quad(vc, p, v(cx, cy, z0, 0.5f, 0.5f), v(cx, cy, z0, 0.5f, 0.5f), v(x1, y1, z0, cu1, cv1),
                    v(x0, y0, z0, cu0, cv0), 0, 0, -1, r * 0.7f, g * 0.7f, b * 0.7f, 1, 1, light);
        }
    }

    private static float[] v(float x, float y, float z, float u, float v) {
        return new float[]{x, y, z, u, v};
    }

    /**
     * Double-sided quad: a-b-c-d with the normal, then d-c-b-a with it flipped. Alpha aA applies to
     * a and b, aB to c and d.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, float[] a, float[] b, float[] c, float[] d,
                             float nx, float ny, float nz, float r, float g, float bl, float aA, float aB, int light) {
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        float[][] pts = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            vertex(vc, m, n, pts[i], r, g, bl, i < 2 ? aA : aB, light, nx, ny, nz);
        }
        for (int i = 3; i >= 0; i--) {
            vertex(vc, m, n, pts[i], r, g, bl, i < 2 ? aA : aB, light, -nx, -ny, -nz);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, float[] pt, float r, float g, float b,
                               float a, int light, float nx, float ny, float nz) {
        vc.m_252986_(m, pt[0], pt[1], pt[2])
                .m_85950_(r, g, b, a)
                .m_7421_(pt[3], pt[4])
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(n, nx, ny, nz)
                .m_5752_();
    }
}
