package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Low-level immediate-mode helpers for the assembler's procedural block-entity models — quads with
 * per-face normals, extruded gear rings and frusta. All geometry is emitted through a {@link PoseStack.Pose}
 * so it composes with the caller's {@code push/translate/scale} transforms.
 */
final class AssemblerGeo {
    private AssemblerGeo() {}

    /** A single quad (v0→v1→v2→v3) drawn front + back-facing with a uniform tint and normal. */
    static void quad(VertexConsumer vc, PoseStack.Pose pose, float[] v0, float[] v1, float[] v2, float[] v3,
                     float nx, float ny, float nz, float r, float g, float b, int light) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        float[][] verts = {v0, v1, v2, v3};
        float[][] uvs = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(m, verts[i][0], verts[i][1], verts[i][2]).m_85950_(r, g, b, 1f)
                    .m_7421_(uvs[i][0], uvs[i][1]).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(n, nx, ny, nz).m_5752_();
        }
        // The second pass reuses the same four vertices in reverse order with a flipped normal, so
        // the quad stays visible when back faces are culled and is lit correctly from either side.
        for (int i = 3; i >= 0; i--) {
            vc.m_252986_(m, verts[i][0], verts[i][1], verts[i][2]).m_85950_(r, g, b, 1f)
                    .m_7421_(uvs[i][0], uvs[i][1]).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(n, -nx, -ny, -nz).m_5752_();
        }
    }

    /** Extrudes a horizontal outline (XZ pairs) between {@code y0..y1} into a solid slab with side faces
     *  plus top/bottom caps — the primitive behind {@link #gear}. */
    private static void extrude(VertexConsumer vc, PoseStack.Pose pose, List<float[]> outline, float y0, float y1,
                                float r, float g, float b, int light) {
        int n = outline.size();
        for (int i = 0; i < n; i++) {
            float[] a = outline.get(i), c = outline.get((i + 1) % n);
            float mx = (a[0] + c[0]) * 0.5f, mz = (a[1] + c[1]) * 0.5f;
            // The small epsilon keeps the division finite when an edge midpoint sits on the axis;
            // the normal then points outward from the centre through the edge midpoint.
            float len = (float) Math.sqrt(mx * mx + mz * mz) + 1e-5f;
            float nx = mx / len, nz = mz / len;
            quad(vc, pose, new float[]{a[0], y1, a[1]}, new float[]{c[0], y1, c[1]},
                    new float[]{c[0], y0, c[1]}, new float[]{a[0], y0, a[1]}, nx, 0, nz, r, g, b, light);
            // top cap (slightly brighter) / bottom cap (darker)
            quad(vc, pose, new float[]{0, y1, 0}, new float[]{0, y1, 0}, new float[]{c[0], y1, c[1]},
                    new float[]{a[0], y1, a[1]}, 0, 1, 0, r * 1.1f, g * 1.1f, b * 1.1f, light);
            quad(vc, pose, new float[]{0, y0, 0}, new float[]{0, y0, 0}, new float[]{a[0], y0, a[1]},
                    new float[]{c[0], y0, c[1]}, 0, -1, 0, r * 0.7f, g * 0.7f, b * 0.7f, light);
        }
    }

    /** A thick toothed gear (spur profile) centred on Y, spanning {@code y0..y1}. */
    static void gear(VertexConsumer vc, PoseStack.Pose pose, float y0, float y1, float root, float tip,
                     int teeth, float r, float g, float b, int light) {
        // Each tooth adds four outline points, so the list holds teeth*4 entries. For example, 12
        // teeth give 48 points and a step of 30 degrees; the tip runs from 3.6 to 13.5 degrees
        // within each step and the root returns at 17.1 degrees. The gap from 17.1 back to 30 is
        // the straight root edge to the next tooth. A teeth value of zero gives an empty outline
        // and nothing is drawn.
        List<float[]> out = new ArrayList<>(teeth * 4);
        double step = 2 * Math.PI / teeth;
        for (int i = 0; i < teeth; i++) {
            double a = i * step;
            out.add(polar(root, a));                        // root left
            out.add(polar(tip, a + step * 0.12));           // tip leading
            out.add(polar(tip, a + step * 0.45));           // tip trailing
            out.add(polar(root, a + step * 0.57));          // root back
        }
        extrude(vc, pose, out, y0, y1, r, g, b, light);
    }

    /** A solid annular frame ring between {@code inner}/{@code outer} radius, spanning {@code y0..y1}. */
    static void ring(VertexConsumer vc, PoseStack.Pose pose, float y0, float y1, float inner, float outer,
                     int segs, float r, float g, float b, int light) {
        double step = 2 * Math.PI / segs;
        for (int i = 0; i < segs; i++) {
            float[] o0 = polar(outer, i * step), o1 = polar(outer, (i + 1) * step);
            float[] i0 = polar(inner, i * step), i1 = polar(inner, (i + 1) * step);
            // One normal is taken at the segment's mid-angle and negated for the inner wall, so
            // each wall is flat-shaded. Inner wall vertices run i1 then i0 so that wall faces the
            // axis.
            float[] no = polar(1.0, (i + 0.5) * step);            // outer-wall outward normal
            quad(vc, pose, xyz(o0, y1), xyz(o1, y1), xyz(o1, y0), xyz(o0, y0), no[0], 0, no[1], r, g, b, light); // outer wall
            quad(vc, pose, xyz(i1, y1), xyz(i0, y1), xyz(i0, y0), xyz(i1, y0), -no[0], 0, -no[1], r * 0.8f, g * 0.8f, b * 0.8f, light); // inner wall
            quad(vc, pose, xyz(i0, y1), xyz(i1, y1), xyz(o1, y1), xyz(o0, y1), 0, 1, 0, r * 1.1f, g * 1.1f, b * 1.1f, light); // top
            quad(vc, pose, xyz(o0, y0), xyz(o1, y0), xyz(i1, y0), xyz(i0, y0), 0, -1, 0, r * 0.7f, g * 0.7f, b * 0.7f, light); // bottom
        }
    }

    /** A tapered frustum (cone) centred on Y, {@code rTop→rBot}, {@code yTop→yBot}. */
    static void frustum(VertexConsumer vc, PoseStack.Pose pose, float yTop, float yBot, float rTop, float rBot,
                        int sides, float r, float g, float b, int light) {
        double step = 2 * Math.PI / sides;
        for (int i = 0; i < sides; i++) {
            float[] t0 = polar(rTop, i * step), t1 = polar(rTop, (i + 1) * step);
            float[] b0 = polar(rBot, i * step), b1 = polar(rBot, (i + 1) * step);
            float[] n = polar(1.0, (i + 0.5) * step);
            quad(vc, pose, xyz(t0, yTop), xyz(t1, yTop), xyz(b1, yBot), xyz(b0, yBot), n[0], 0, n[1], r, g, b, light); // side
            quad(vc, pose, new float[]{0, yTop, 0}, new float[]{0, yTop, 0}, xyz(t1, yTop), xyz(t0, yTop), 0, 1, 0, r, g, b, light); // top cap
            // A zero bottom radius is a point cone, so the bottom cap would have no area and is
            // skipped. The top cap is always emitted, even when the top radius is zero, and then
            // it is degenerate.
            if (rBot > 0.0f) {
                quad(vc, pose, new float[]{0, yBot, 0}, new float[]{0, yBot, 0}, xyz(b0, yBot), xyz(b1, yBot), 0, -1, 0, r, g, b, light); // bottom cap
            }
        }
    }

    /** An axis-aligned box (6 quads). {@code x1>x0, y1>y0, z1>z0}. */
    static void box(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1,
                    float r, float g, float b, int light) {
        quad(vc, pose, new float[]{x0,y1,z0}, new float[]{x1,y1,z0}, new float[]{x1,y1,z1}, new float[]{x0,y1,z1}, 0,1,0,   r,     g,     b,     light); // top
        quad(vc, pose, new float[]{x0,y0,z1}, new float[]{x1,y0,z1}, new float[]{x1,y0,z0}, new float[]{x0,y0,z0}, 0,-1,0,  r*0.6f,g*0.6f,b*0.6f,light); // bottom
        quad(vc, pose, new float[]{x0,y1,z0}, new float[]{x0,y0,z0}, new float[]{x1,y0,z0}, new float[]{x1,y1,z0}, 0,0,-1,  r*0.8f,g*0.8f,b*0.8f,light); // -z
        quad(vc, pose, new float[]{x1,y1,z1}, new float[]{x1,y0,z1}, new float[]{x0,y0,z1}, new float[]{x0,y1,z1}, 0,0,1,   r*0.8f,g*0.8f,b*0.8f,light); // +z
        quad(vc, pose, new float[]{x0,y1,z1}, new float[]{x0,y0,z1}, new float[]{x0,y0,z0}, new float[]{x0,y1,z0}, -1,0,0, r*0.7f,g*0.7f,b*0.7f,light); // -x
        quad(vc, pose, new float[]{x1,y1,z0}, new float[]{x1,y0,z0}, new float[]{x1,y0,z1}, new float[]{x1,y1,z1}, 1,0,0,  r*0.7f,g*0.7f,b*0.7f,light); // +x
    }

    /** A tapered cone surface between two rims, centred on the Y axis, split into radial bands.
     *  Drawn single-sided as translucent-capable quads with the slope's normal. */
    static void cone(VertexConsumer vc, PoseStack.Pose pose, float rIn, float yIn, float rOut, float yOut, int sides,
                     float r, float g, float b, float a, int light) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // The band count is the radial span rounded, in whatever units the pose scales. For
        // example, rIn 2 and rOut 6.4 give 4 bands, and a span under 0.5 gives 1 band.
        int bands = Math.max(1, Math.round(rOut - rIn));   // a few radial bands across the surface
        double step = 2 * Math.PI / sides;
        // The span is clamped to 0.001 so a flat-radius cone does not divide by zero; the slope
        // then becomes very large and the normal ends up nearly horizontal.
        float slope = (yIn - yOut) / Math.max(1e-3f, (rOut - rIn));           // drop in y per unit of radius
        float nl = (float) Math.sqrt(1f + slope * slope);
        for (int k = 0; k < bands; k++) {
            float r0 = rIn + (rOut - rIn) * k / bands, r1 = rIn + (rOut - rIn) * (k + 1) / bands;
            float y0 = yIn + (yOut - yIn) * k / bands, y1 = yIn + (yOut - yIn) * (k + 1) / bands;
            for (int i = 0; i < sides; i++) {
                double t0 = i * step, t1 = (i + 1) * step;
                double tm = (i + 0.5) * step;
                // analytic outward normal of the tapered surface, constant across the quad
                float nx = (float) Math.cos(tm) * slope / nl;
                float ny = 1f / nl;
                float nz = (float) Math.sin(tm) * slope / nl;
                float[][] v = {
                        {(float) Math.cos(t0) * r0, y0, (float) Math.sin(t0) * r0},   // inner-0
                        {(float) Math.cos(t0) * r1, y1, (float) Math.sin(t0) * r1},   // outer-0
                        {(float) Math.cos(t1) * r1, y1, (float) Math.sin(t1) * r1},   // outer-1
                        {(float) Math.cos(t1) * r0, y0, (float) Math.sin(t1) * r0},   // inner-1
                };
                float[][] uvs = {{0,0},{0,1},{1,1},{1,0}};
                for (int vi = 0; vi < 4; vi++) {
                    vc.m_252986_(m, v[vi][0], v[vi][1], v[vi][2]).m_85950_(r, g, b, a)
                            .m_7421_(uvs[vi][0], uvs[vi][1]).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                            .m_252939_(n, nx, ny, nz).m_5752_();
                }
            }
        }
    }

    /** A UV sphere at {@code (cx,cy,cz)} with {@code radius}, emitting position + colour only and drawn
     *  in both windings so it is also visible from inside. Nothing is drawn for a non-positive radius
     *  or alpha. */
    static void glowSphere(VertexConsumer vc, PoseStack.Pose pose, float cx, float cy, float cz, float radius,
                           float r, float g, float b, float a) {
        if (radius <= 0.0f || a <= 0.0f) {
            return;
        }
        Matrix4f m = pose.m_252922_();
        // A fixed 6 by 10 grid gives 60 quads, each emitted twice, and does not scale with radius.
        // Only position and colour are written, so the buffer's vertex format must accept exactly
        // those.
        int lat = 6;
        int lon = 10;
        for (int i = 0; i < lat; i++) {
            // Latitude runs from -pi/2 to +pi/2, pole to pole. The first and last rows therefore
            // collapse two corners onto the pole.
            double phi0 = Math.PI * i / lat - Math.PI / 2;
            double phi1 = Math.PI * (i + 1) / lat - Math.PI / 2;
            for (int j = 0; j < lon; j++) {
                double th0 = 2 * Math.PI * j / lon;
                double th1 = 2 * Math.PI * (j + 1) / lon;
                float[][] v = {sph(phi0, th0), sph(phi0, th1), sph(phi1, th1), sph(phi1, th0)};
                for (int k = 0; k < 4; k++) {
                    vc.m_252986_(m, cx + v[k][0] * radius, cy + v[k][1] * radius, cz + v[k][2] * radius)
                            .m_85950_(r, g, b, a).m_5752_();
                }
                // reverse winding so the inside face is also filled
                for (int k = 3; k >= 0; k--) {
                    vc.m_252986_(m, cx + v[k][0] * radius, cy + v[k][1] * radius, cz + v[k][2] * radius)
                            .m_85950_(r, g, b, a).m_5752_();
                }
            }
        }
    }

    /** A jagged lightning-bolt streak between two points in the caller's local space: a polyline of
     *  {@code segs} runs whose inner points are randomly offset by up to {@code jag}, each run drawn as
     *  a ribbon crossed in the XY and YZ planes so it reads as a thin tube from any view angle. */
    static void bolt(VertexConsumer vc, PoseStack.Pose pose, net.minecraft.world.phys.Vec3 start,
                     net.minecraft.world.phys.Vec3 end, int segs, double jag, float width,
                     net.minecraft.util.RandomSource rand, float r, float g, float b, float a) {
        List<net.minecraft.world.phys.Vec3> pts = new ArrayList<>(segs + 1);
        pts.add(start);
        // Only the interior points are jittered, so the endpoints stay exact and consecutive bolts
        // meet. Each axis moves by at most jag/2 either way. A segs value of 1 or less gives a
        // straight start-to-end run. This uses the caller's RandomSource, so the same seed
        // reproduces the shape.
        for (int i = 1; i < segs; i++) {
            net.minecraft.world.phys.Vec3 base = start.m_165921_(end, (double) i / segs);
            pts.add(base.m_82520_((rand.m_188500_() - 0.5) * jag, (rand.m_188500_() - 0.5) * jag,
                    (rand.m_188500_() - 0.5) * jag));
        }
        pts.add(end);
        Matrix4f m = pose.m_252922_();
        for (int i = 0; i < segs; i++) {
            net.minecraft.world.phys.Vec3 u = pts.get(i), v = pts.get(i + 1);
            ribbon(vc, m, u, v, width, 0f, r, g, b, a);   // XY plane
            ribbon(vc, m, u, v, 0f, width, r, g, b, a);   // YZ plane
        }
    }

    /** One double-sided quad ribbon segment with per-vertex offset {@code (wx, 0, wz)} so calling it
     *  with (w,0,0) and (0,0,w) builds a small cross-section tube along u→v. */
    private static void ribbon(VertexConsumer vc, Matrix4f m, net.minecraft.world.phys.Vec3 u,
                               net.minecraft.world.phys.Vec3 v, float wx, float wz,
                               float r, float g, float b, float a) {
        // The offset is applied along local x or z only, ignoring the run's direction. A run
        // parallel to that offset therefore collapses to a line, which is why bolt draws two
        // crossed ribbons.
        float[][] q = {
                {(float) u.f_82479_ - wx, (float) u.f_82480_, (float) u.f_82481_ - wz},
                {(float) u.f_82479_ + wx, (float) u.f_82480_, (float) u.f_82481_ + wz},
                {(float) v.f_82479_ + wx, (float) v.f_82480_, (float) v.f_82481_ + wz},
                {(float) v.f_82479_ - wx, (float) v.f_82480_, (float) v.f_82481_ - wz},
        };
        for (int k = 0; k < 4; k++) {
            vc.m_252986_(m, q[k][0], q[k][1], q[k][2]).m_85950_(r, g, b, a).m_5752_();
        }
        for (int k = 3; k >= 0; k--) {   // reverse winding so the ribbon shows from both sides
            vc.m_252986_(m, q[k][0], q[k][1], q[k][2]).m_85950_(r, g, b, a).m_5752_();
        }
    }

    // ---- helpers ----
    static float[] polar(double radius, double angle) {
        return new float[]{(float) (Math.cos(angle) * radius), (float) (Math.sin(angle) * radius)};
    }
    private static float[] xyz(float[] xz, float y) {
        return new float[]{xz[0], y, xz[1]};
    }
    private static float[] sph(double phi, double theta) {
        return new float[]{(float) (Math.cos(phi) * Math.cos(theta)), (float) Math.sin(phi),
                (float) (Math.cos(phi) * Math.sin(theta))};
    }
}
