/*
 * Draws a shield dome entity as a hemisphere of 10 latitude bands by 32 longitude cells, each cell
 * filled with a flickering blue and drawn with both windings so it shows from inside and out. The
 * radius eases in from 3.2 to 16 over 30 ticks, and every opacity is scaled by the entity's
 * strength, so nothing is drawn once that reaches zero. For 10 ticks after the last hit, the cells
 * brighten. A second buffer carries the lattice, three rising ripples and two ground rings, built
 * from the local ring helper and OrbitalStrikeRenderer's quad and ground-ring helpers.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.client.BoxDraw;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Translucent dome of flickering blue cells with a lattice of rings and
 * meridians over it. The dome grows in over its first ticks, white ripples
 * climb the surface, and a recent hit brightens the whole hemisphere.
 */
public final class ShieldDomeRenderer extends EntityRenderer<ShieldDomeEntity> {

    /**
     * Lattice colours as RGB in 0..1, passed to ring and the OrbitalStrikeRenderer helpers.
     */
    private static final float[] BLUE = new float[]{0.35f, 0.7f, 1.0f};
    private static final float[] WHITE = new float[]{0.85f, 0.95f, 1.0f};
    /**
     * Shared by every dome; each render calls begin with this frame's buffer and pose before any
     * tint or quad.
     */
    private static final BoxDraw DRAW = new BoxDraw(1f);

    public ShieldDomeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0F;
    }

    @Override
    public void m_7392_(ShieldDomeEntity e, float yaw, float partial, PoseStack ps,
                        MultiBufferSource buf, int light) {
        // Fractional age, so growth, flicker and ripples move smoothly between ticks.
        float t = e.age() + partial;
        float k = e.strength(partial);
        if (k <= 0f) return;
        // Ease-out with p = min(1, t/30): radius = 16 * (0.2 + 0.8 * (1 - (1-p)^2)). For example
        // t=0 gives 3.2, t=15 gives 0.2 + 0.8*0.75 = 0.8, so 12.8, and from t=30 on it stays 16.
        float r = 16f * (0.2f + 0.8f * (1f - (1f - Math.min(1f, t / 30f)) * (1f - Math.min(1f, t / 30f))));
        // Falls linearly from 1 on the hit tick to 0 ten ticks later, for example 0.6 four ticks
        // after a hit, and is clamped to 0 long after.
        float hit = Mth.m_14036_(1f - (e.age() - e.lastHit + partial) / 10f, 0f, 1f);

        // Latitude runs only from 0 to PI/2, so the bands form a hemisphere above the entity
        // origin.
        int lat = 10;
        int lon = 32;

        TextureAtlasSprite white = BoxDraw.sprite("minecraft:block/white_concrete");
        DRAW.begin(buf.m_6299_(RenderType.m_234338_(InventoryMenu.f_39692_)), ps, 0xF000F0);

        // Surface: cells with flickering blues
        for (int i = 0; i < lat; i++) {
            double a0 = (Math.PI / 2) * i / lat;
            double a1 = (Math.PI / 2) * (i + 1) / lat;
            for (int j = 0; j < lon; j++) {
                double b0 = 2 * Math.PI * j / lon;
                double b1 = 2 * Math.PI * (j + 1) / lon;
                // Flicker in 0..1; the 1.7 and 2.3 phase offsets per row and column keep
                // neighbouring cells out of step.
                float s = 0.5f + 0.5f * Mth.m_14031_(t * 0.09f + i * 1.7f + j * 2.3f);
                // A base of 0.3, up to 0.18 from the cubed flicker and up to 0.35 from a hit, all
                // times strength. At s=1, hit=1 and k=1 this is 0.83, so the 0.85 cap only binds
                // when strength is above about 1.02.
                float a = Math.min(0.85f, (0.3f + 0.18f * s * s * s + 0.35f * hit) * k);
                // While hit is above 0.3, roughly the first 7 ticks after a hit, every cell takes
                // the same pale colour and the flicker shows only in alpha.
                if (hit > 0.3f) DRAW.tint(0.75f, 0.9f, 1f, a);
                else DRAW.tint(0.12f + 0.12f * s, 0.42f + 0.15f * s, 1f, a);
                float[] p00 = toFloats(pt(r, a0, b0));
                float[] p01 = toFloats(pt(r, a0, b1));
                float[] p11 = toFloats(pt(r, a1, b1));
                float[] p10 = toFloats(pt(r, a1, b0));
                DRAW.quad(p00, p01, p11, p10, white);
                // The same four corners in reverse order give the opposite winding, so the cell is
                // seen from both inside and outside the dome.
                DRAW.quad(p10, p11, p01, p00, white);
            }
        }

        // Lattice: meridians and parallels
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        // Taken once, so all lattice geometry below is built in the entity's current pose space.
        Matrix4f m = ps.m_85850_().m_252922_();
        for (int i = 1; i < lat; i++) {      // latitude rings
            double a = (Math.PI / 2) * i / lat;
            // Rings 1 through 9 leave out the base, which the ground belt covers, and the pole,
            // where the radius is zero. The 0.02 outward offset lifts each ring just off the cell
            // surface.
            ring(vc, m, (float) (Math.cos(a) * r) + 0.02f, (float) (Math.sin(a) * r), 0.06f, BLUE, 0.45f * k);
        }
        // Every other longitude, giving 16 meridians.
        for (int j = 0; j < lon; j += 2) {   // meridians
            double b = 2 * Math.PI * j / lon;
            for (int i = 0; i < lat; i++) {
                Vec3 p0 = pt(r + 0.02f, (Math.PI / 2) * i / lat, b);
                Vec3 p1 = pt(r + 0.02f, (Math.PI / 2) * (i + 1) / lat, b);
                // thin strips along the meridian
                Vec3 dx = new Vec3(-Math.sin(b), 0, Math.cos(b)).m_82490_(0.06);
                OrbitalStrikeRenderer.quad(vc, m, p0.m_82546_(dx), p0.m_82549_(dx), p1.m_82549_(dx), p1.m_82546_(dx), BLUE, 0.45f * k);
                OrbitalStrikeRenderer.quad(vc, m, p1.m_82546_(dx), p1.m_82549_(dx), p0.m_82549_(dx), p0.m_82546_(dx), BLUE, 0.45f * k);
            }
        }

        // Ripples climbing the dome
        for (int b = 0; b < 3; b++) {
            // Progress climbs 0.006 per tick, so a ripple takes about 167 ticks from base to top.
            // The three ripples are a third apart, and alpha falls by (1 - h) so each fades out
            // before wrapping back to the base.
            float h = ((t * 0.006f) + b / 3f) % 1f;
            double a = h * Math.PI / 2;
            ring(vc, m, (float) (Math.cos(a) * r) + 0.05f, (float) (Math.sin(a) * r), 0.35f, WHITE, 0.7f * k * (1f - h));
        }

        // Belt at the base and a thin inner ring
        OrbitalStrikeRenderer.ringOnGround(vc, m, r, 1.2f, BLUE, 0.9f * k);
        OrbitalStrikeRenderer.ringOnGround(vc, m, r - 1.2f, 0.25f, WHITE, 0.3f * k);

        super.m_7392_(e, yaw, partial, ps, buf, light);
    }

    // ---------- helpers ----------

    private static float[] toFloats(Vec3 v) {
        return new float[]{(float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_};
    }

    /**
     * lat is the elevation above the ground plane and lon the angle around Y: lat=0 lies on the
     * base circle of radius r, and lat=PI/2 gives the top point (0, r, 0).
     */
    private static Vec3 pt(float r, double lat, double lon) {
        return new Vec3(Math.cos(lat) * Math.cos(lon) * r, Math.sin(lat) * r, Math.cos(lat) * Math.sin(lon) * r);
    }

    /**
     * A horizontal band at height y, spanning y-w to y+w, made of 48 quads. Each quad is drawn
     * with one winding only, unlike the cells and meridian strips.
     */
    private static void ring(VertexConsumer vc, Matrix4f m, float r, float y, float w,
                             float[] c, float alpha) {
        int seg = 48;
        for (int i = 0; i < seg; i++) {
            double a0 = i * Math.PI * 2 / seg;
            double a1 = (i + 1) * Math.PI * 2 / seg;
            OrbitalStrikeRenderer.quad(vc, m,
                    new Vec3(Math.cos(a0) * r, y - w, Math.sin(a0) * r),
                    new Vec3(Math.cos(a1) * r, y - w, Math.sin(a1) * r),
                    new Vec3(Math.cos(a1) * r, y + w, Math.sin(a1) * r),
                    new Vec3(Math.cos(a0) * r, y + w, Math.sin(a0) * r), c, alpha);
        }
    }

    @Override
    public ResourceLocation m_5478_(ShieldDomeEntity e) {
        // The block atlas, the same texture the cell render type is built from.
        return InventoryMenu.f_39692_;
    }
}
