/*
 * Fluent helper that writes textured, coloured, lit vertices into a VertexConsumer for boxes,
 * sphere patches, rings, cone sides, discs, wedges and single quads. begin() has to come first to
 * supply the consumer, pose matrices and light. pose(), light(), overlay() and tint() change state
 * that every later vertex() reuses until it is changed again. Texture coordinates are scaled so
 * perSprite world units span the whole sprite, with longer edges clamped to the sprite's far edge.
 * Every shape emits vertices in groups of four, one group per face.
 */
package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class BoxDraw {

    /**
     * vc, mat and nrm stay null until begin(), so drawing before it fails.
     */
    private VertexConsumer vc;
    private Matrix4f mat;
    private Matrix3f nrm;
    private int light;
    /**
     * Colour defaults to opaque white until tint() is called.
     */
    private int overlay = OverlayTexture.f_118083_;
    private float r = 1.0f;
    private float g = 1.0f;
    private float b = 1.0f;
    private float a = 1.0f;

    /**
     * World units covered by one full sprite; with perSprite 2, a 1-unit edge uses half the
     * sprite.
     */
    private final float perSprite;

    public BoxDraw(float perSprite) {
        this.perSprite = perSprite;
    }

    public static TextureAtlasSprite sprite(String id) {
        // Looks the sprite up by id in the atlas TextureAtlas.f_118259_.
        return Minecraft.m_91087_()
                .m_91258_(TextureAtlas.f_118259_)
                .apply(new ResourceLocation(id));
    }

    public BoxDraw begin(VertexConsumer vc, PoseStack ps, int light) {
        this.vc = vc;
        // Captures the matrices of the pose on top of ps now; pose() refreshes them when the stack
        // top changes.
        this.mat = ps.m_85850_().m_252922_();
        this.nrm = ps.m_85850_().m_252943_();
        this.light = light;
        return this;
    }

    public BoxDraw pose(PoseStack ps) {
        this.mat = ps.m_85850_().m_252922_();
        this.nrm = ps.m_85850_().m_252943_();
        return this;
    }

    public BoxDraw light(int light) {
        this.light = light;
        return this;
    }

    public BoxDraw overlay(int overlay) {
        this.overlay = overlay;
        return this;
    }

    public BoxDraw tint(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    public BoxDraw tint(int rgb, float a) {
        // Unpacks 0xRRGGBB and ignores any higher bits, so 0xFF8000 gives 1.0, about 0.502 and
        // 0.0.
        return tint(
                ((rgb >> 16) & 0xFF) / 255.0f,
                ((rgb >> 8) & 0xFF) / 255.0f,
                (rgb & 0xFF) / 255.0f,
                a
        );
    }

    private float u(TextureAtlasSprite sp, float units) {
        // units / perSprite is clamped to [0, 1] and scaled to the 0–16 range the sprite lookup
        // takes; perSprite 4 and 1 unit give 4.
        return sp.m_118367_(Mth.m_14036_(units / perSprite, 0.0f, 1.0f) * 16.0f);
    }

    private float v(TextureAtlasSprite sp, float units) {
        return sp.m_118393_(Mth.m_14036_(units / perSprite, 0.0f, 1.0f) * 16.0f);
    }

    private void vertex(float x, float y, float z, float u, float v,
                        float nx, float ny, float nz) {
        // Position goes through mat and the normal through nrm, so each vertex follows the pose
        // captured last.
        vc.m_252986_(mat, x, y, z)
                .m_85950_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(nrm, nx, ny, nz)
                .m_5752_();
    }

    public void box(float x0, float y0, float z0,
                    float x1, float y1, float z1,
                    TextureAtlasSprite sp) {
        // Extents are used as given, so x1 < x0 gives a negative width whose texture span clamps
        // to the sprite's start.
        float w = x1 - x0;
        float h = y1 - y0;
        float d = z1 - z0;

        float uw = u(sp, w);
        u(sp, h);
        float ud = u(sp, d);
        float vh = v(sp, h);
        float vd = v(sp, d);
        float vw = v(sp, w);

        // Every face starts at the sprite's corner, so textures are anchored there rather than
        // tiled across faces.
        float u0 = sp.m_118409_();
        float v0 = sp.m_118411_();

        // Faces in order −Z, +Z, −X, +X, −Y, +Y; Z faces span w by h, X faces d by h, and the
        // bottom and top w by d, so a 1 × 2 × 0.5 box at perSprite 2 uses half, all and a quarter
        // of the sprite.
        vertex(x0, y0, z0, u0, v0, 0, 0, -1);
        vertex(x1, y0, z0, uw, v0, 0, 0, -1);
        vertex(x1, y1, z0, uw, vh, 0, 0, -1);
        vertex(x0, y1, z0, u0, vh, 0, 0, -1);

        vertex(x1, y0, z1, u0, v0, 0, 0, 1);
        vertex(x0, y0, z1, uw, v0, 0, 0, 1);
        vertex(x0, y1, z1, uw, vh, 0, 0, 1);
        vertex(x1, y1, z1, u0, vh, 0, 0, 1);

        vertex(x0, y0, z1, u0, v0, -1, 0, 0);
        vertex(x0, y0, z0, ud, v0, -1, 0, 0);
        vertex(x0, y1, z0, ud, vh, -1, 0, 0);
        vertex(x0, y1, z1, u0, vh, -1, 0, 0);

        vertex(x1, y0, z0, u0, v0, 1, 0, 0);
        vertex(x1, y0, z1, ud, v0, 1, 0, 0);
        vertex(x1, y1, z1, ud, vh, 1, 0, 0);
        vertex(x1, y1, z0, u0, vh, 1, 0, 0);

        vertex(x0, y0, z1, u0, v0, 0, -1, 0);
        vertex(x1, y0, z1, uw, v0, 0, -1, 0);
        vertex(x1, y0, z0, uw, vd, 0, -1, 0);
        vertex(x0, y0, z0, u0, vd, 0, -1, 0);

        vertex(x0, y1, z0, u0, v0, 0, 1, 0);
        vertex(x1, y1, z0, uw, v0, 0, 1, 0);
        vertex(x1, y1, z1, uw, vd, 0, 1, 0);
        vertex(x0, y1, z1, u0, vd, 0, 1, 0);
    }

    public void sphere(float cx, float cy, float cz, float rad,
                       float latMin, float latMax, float lonMin, float lonMax,
                       int segLat, int segLon, TextureAtlasSprite sp, float inset) {
        // inset trims each sprite edge; inset 0.1 keeps the span from 1.6 to 14.4 of 16.
        float uA = sp.m_118367_(16.0f * inset);
        float uB = sp.m_118367_(16.0f * (1.0f - inset));
        float vA = sp.m_118393_(16.0f * inset);
        float vB = sp.m_118393_(16.0f * (1.0f - inset));
        // latMin to latMax and lonMin to lonMax are in degrees, converted with π/180; each of the
        // segLat × segLon cells becomes one quad, with v running from vB at latMin to vA at
        // latMax.
        for (int i = 0; i < segLat; i++) {
            float la0 = Mth.m_14179_((float) i / segLat, latMin, latMax) * 0.017453292f;
            float la1 = Mth.m_14179_((float) (i + 1) / segLat, latMin, latMax) * 0.017453292f;
            for (int j = 0; j < segLon; j++) {
                float lo0 = Mth.m_14179_((float) j / segLon, lonMin, lonMax) * 0.017453292f;
                float lo1 = Mth.m_14179_((float) (j + 1) / segLon, lonMin, lonMax) * 0.017453292f;
                float ua = Mth.m_14179_((float) j / segLon, uA, uB);
                float ub = Mth.m_14179_((float) (j + 1) / segLon, uA, uB);
                float va = Mth.m_14179_((float) i / segLat, vB, vA);
                float vb = Mth.m_14179_((float) (i + 1) / segLat, vB, vA);
                spherePoint(cx, cy, cz, rad, la0, lo0, ua, va);
                spherePoint(cx, cy, cz, rad, la0, lo1, ub, va);
                spherePoint(cx, cy, cz, rad, la1, lo1, ub, vb);
                spherePoint(cx, cy, cz, rad, la1, lo0, ua, vb);
            }
        }
    }

    private void spherePoint(float cx, float cy, float cz, float rad,
                             float lat, float lon, float u, float v) {
        // Unit direction from the angles: lat 0, lon 0 points to −Z, lon 90 to +X and lat 90
        // straight down, so it doubles as the normal.
        float nx = Mth.m_14089_(lat) * Mth.m_14031_(lon);
        float ny = -Mth.m_14031_(lat);
        float nz = -Mth.m_14089_(lat) * Mth.m_14089_(lon);
        vertex(cx + nx * rad, cy + ny * rad, cz + nz * rad, u, v, nx, ny, nz);
    }

    public void ring(float cx, float cz, float rIn, float rOut,
                     float y0, float y1, int seg, TextureAtlasSprite sp) {
        // Per segment the ring emits its outer wall, its bottom and its top; each segment spans
        // the full sprite width in u.
        float u0 = sp.m_118409_();
        float v0 = sp.m_118411_();
        float u1 = sp.m_118410_();
        float vh = v(sp, y1 - y0);
        float vr = v(sp, rOut - rIn);
        for (int j = 0; j < seg; j++) {
            // Angle 0 points to −Z and increases toward +X, matching spherePoint's longitude.
            float a0 = (j * 6.2831855f) / seg;
            float a1 = ((j + 1) * 6.2831855f) / seg;
            float s0 = Mth.m_14031_(a0), c0 = Mth.m_14089_(a0);
            float s1 = Mth.m_14031_(a1), c1 = Mth.m_14089_(a1);
            float sm = Mth.m_14031_((a0 + a1) / 2f), cm = Mth.m_14089_((a0 + a1) / 2f);
            // The wall normal uses the segment's mid-angle, so each segment is lit flat.
            vertex(cx + s0 * rOut, y0, cz - c0 * rOut, u0, v0, sm, 0, -cm);
            vertex(cx + s1 * rOut, y0, cz - c1 * rOut, u1, v0, sm, 0, -cm);
            vertex(cx + s1 * rOut, y1, cz - c1 * rOut, u1, vh, sm, 0, -cm);
            vertex(cx + s0 * rOut, y1, cz - c0 * rOut, u0, vh, sm, 0, -cm);
            // The flat faces take v from the radial width rOut - rIn.
            vertex(cx + s0 * rIn, y0, cz - c0 * rIn, u0, v0, 0, -1, 0);
            vertex(cx + s1 * rIn, y0, cz - c1 * rIn, u1, v0, 0, -1, 0);
            vertex(cx + s1 * rOut, y0, cz - c1 * rOut, u1, vr, 0, -1, 0);
            vertex(cx + s0 * rOut, y0, cz - c0 * rOut, u0, vr, 0, -1, 0);
            vertex(cx + s0 * rOut, y1, cz - c0 * rOut, u0, v0, 0, 1, 0);
            vertex(cx + s1 * rOut, y1, cz - c1 * rOut, u1, v0, 0, 1, 0);
            vertex(cx + s1 * rIn, y1, cz - c1 * rIn, u1, vr, 0, 1, 0);
            vertex(cx + s0 * rIn, y1, cz - c0 * rIn, u0, vr, 0, 1, 0);
        }
    }

    /**
     * Frustum side around the Y axis: radius r0 at y0, r1 at y1 (y1 may be below y0). Angles
     * follow ring(), shifted by angleOffset radians; both windings are emitted.
     */
    public void cone(float cx, float cz, float r0, float r1,
                     float y0, float y1, int seg, float angleOffset, TextureAtlasSprite sp) {
        float u0 = sp.m_118409_();
        float v0 = sp.m_118411_();
        float u1 = sp.m_118410_();
        float dy = y1 - y0, dr = r1 - r0;
        float slant = Mth.m_14116_(dy * dy + dr * dr);
        float vh = v(sp, slant);
        // Outward normal of the slanted side: radial by |dy|, vertical against the taper.
        float nr = Math.abs(dy) / (slant + 1e-6f);
        // With r0 1, r1 0, y0 0 and y1 2: slant is about 2.236, nr about 0.894 and ny about 0.447,
        // tilting out and up; the 1e-6 avoids dividing by zero when both dy and dr are 0.
        float ny = (dy >= 0 ? -dr : dr) / (slant + 1e-6f);
        for (int j = 0; j < seg; j++) {
            float a0 = angleOffset + (j * 6.2831855f) / seg;
            float a1 = angleOffset + ((j + 1) * 6.2831855f) / seg;
            float s0 = Mth.m_14031_(a0), c0 = Mth.m_14089_(a0);
            float s1 = Mth.m_14031_(a1), c1 = Mth.m_14089_(a1);
            float sm = Mth.m_14031_((a0 + a1) / 2f), cm = Mth.m_14089_((a0 + a1) / 2f);
            float nx = sm * nr, nz = -cm * nr;
            vertex(cx + s0 * r0, y0, cz - c0 * r0, u0, v0, nx, ny, nz);
            vertex(cx + s1 * r0, y0, cz - c1 * r0, u1, v0, nx, ny, nz);
            vertex(cx + s1 * r1, y1, cz - c1 * r1, u1, vh, nx, ny, nz);
            vertex(cx + s0 * r1, y1, cz - c0 * r1, u0, vh, nx, ny, nz);
            // Same quad in reverse order with the normal negated, so the inside is drawn and lit
            // from its own side.
            vertex(cx + s0 * r1, y1, cz - c0 * r1, u0, vh, -nx, -ny, -nz);
            vertex(cx + s1 * r1, y1, cz - c1 * r1, u1, vh, -nx, -ny, -nz);
            vertex(cx + s1 * r0, y0, cz - c1 * r0, u1, v0, -nx, -ny, -nz);
            vertex(cx + s0 * r0, y0, cz - c0 * r0, u0, v0, -nx, -ny, -nz);
        }
    }

    /** Flat annulus at height y, a full disc when rIn is 0; both faces. */
    public void disc(float cx, float cz, float rIn, float rOut,
                     float y, int seg, float angleOffset, TextureAtlasSprite sp) {
        // Splits the full turn into seg wedges starting at angleOffset; seg 0 or below draws
        // nothing.
        for (int j = 0; j < seg; j++) {
            wedge(cx, cz, rIn, rOut, y,
                    angleOffset + (j * 6.2831855f) / seg, angleOffset + ((j + 1) * 6.2831855f) / seg, sp);
        }
    }

    /** One flat annular sector from angle a0 to a1 (radians, as in ring()) at height y; both faces. */
    public void wedge(float cx, float cz, float rIn, float rOut,
                      float y, float a0, float a1, TextureAtlasSprite sp) {
        float u0 = sp.m_118409_();
        float v0 = sp.m_118411_();
        float u1 = sp.m_118410_();
        float vr = v(sp, rOut - rIn);
        float s0 = Mth.m_14031_(a0), c0 = Mth.m_14089_(a0);
        float s1 = Mth.m_14031_(a1), c1 = Mth.m_14089_(a1);
        // Upward face from outer to inner edge, then the same corners reversed with a downward
        // normal.
        vertex(cx + s0 * rOut, y, cz - c0 * rOut, u0, v0, 0, 1, 0);
        vertex(cx + s1 * rOut, y, cz - c1 * rOut, u1, v0, 0, 1, 0);
        vertex(cx + s1 * rIn, y, cz - c1 * rIn, u1, vr, 0, 1, 0);
        vertex(cx + s0 * rIn, y, cz - c0 * rIn, u0, vr, 0, 1, 0);
        vertex(cx + s0 * rIn, y, cz - c0 * rIn, u0, vr, 0, -1, 0);
        vertex(cx + s1 * rIn, y, cz - c1 * rIn, u1, vr, 0, -1, 0);
        vertex(cx + s1 * rOut, y, cz - c1 * rOut, u1, v0, 0, -1, 0);
        vertex(cx + s0 * rOut, y, cz - c0 * rOut, u0, v0, 0, -1, 0);
    }

    public void quad(float[] corner0, float[] corner1,
                     float[] corner2, float[] corner3,
                     TextureAtlasSprite sp) {
        // The normal is (0, −1, 0) whatever the corners are, and the full sprite maps onto corner0
        // to corner3 in order; each corner array supplies x, y and z.
        float nx = 0, ny = -1, nz = 0;
        vertex(corner0[0], corner0[1], corner0[2], sp.m_118409_(), sp.m_118411_(), nx, ny, nz);
        vertex(corner1[0], corner1[1], corner1[2], sp.m_118410_(), sp.m_118411_(), nx, ny, nz);
        vertex(corner2[0], corner2[1], corner2[2], sp.m_118410_(), sp.m_118412_(), nx, ny, nz);
        vertex(corner3[0], corner3[1], corner3[2], sp.m_118409_(), sp.m_118412_(), nx, ny, nz);
    }
}
