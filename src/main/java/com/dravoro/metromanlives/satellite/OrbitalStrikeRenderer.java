/*
 * Draws an orbital strike entity each frame as a timed sequence of flat translucent shapes, using
 * continuous time t from the entity's phase plus the partial tick. While t is negative it draws a
 * pulsing red target and a guide ray, then returns. From t 0 to 57 it draws red beams sweeping out
 * from every origin, from 50 to 75 gold beams from up to power origins, and from 53 to 88 an
 * expanding fireball. Every shape ends in quad, which writes four vertices with one colour and
 * alpha into the single consumer taken from buf.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class OrbitalStrikeRenderer extends EntityRenderer<OrbitalStrikeEntity> {

    /**
     * Colours are RGB components in 0..1, read by quad as c[0], c[1], c[2].
     */
    private static final float[] RED = {1f, 0.12f, 0.06f};
    private static final float[] GOLD = {1f, 0.78f, 0.22f};
    private static final float[] GOLD_CORE = {1f, 0.95f, 0.7f};

    public OrbitalStrikeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(OrbitalStrikeEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        // Negative t is the countdown before impact; adding partial keeps motion smooth between
        // whole ticks.
        float t = e.phase() + partial;
        Vec3 me = e.m_20318_(partial);
        Vec3 cam = f_114476_.f_114358_.m_90583_().m_82546_(me);
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        Matrix4f m = ps.m_85850_().m_252922_();
        List<Vec3> from = e.origins();
        Vec3 ground = new Vec3(0, 0.05, 0);
        // A width multiplier for red spokes, gold beams, the impact disc and the fireball; 1 for a
        // normal strike.
        float mega = e.mega() ? OrbitalStrikeEntity.MEGA_SIZE : 1f;

        if (t < 0) {
            // k rises from 0 at t = -100 to 1 at t = 0, so the pulse speeds up from 0.2 to 0.8 and
            // the inner rings and spokes brighten as impact nears.
            float k = 1f + t / 100f;
            float blast = e.blastRadius();
            float pulse = 0.5f + 0.5f * Mth.m_14031_(t * (0.2f + 0.6f * k));
            ringOnGround(vc, m, blast, 2.5f, RED, 0.25f + 0.45f * pulse);
            ringOnGround(vc, m, blast * 0.66f, 1.2f, RED, 0.15f + 0.3f * pulse * k);
            ringOnGround(vc, m, blast * 0.33f, 0.8f, RED, 0.1f + 0.3f * pulse * k);
            // Six thin spokes, 60 degrees apart and turning 2 degrees per tick, each running from
            // radius 3 out to the blast radius and only 0.01 radians wide.
            for (int i = 0; i < 6; i++) {
                double a = Math.toRadians(i * 60 + t * 2f);
                quad(vc, m, new Vec3(Math.cos(a) * 3, 0.07, Math.sin(a) * 3),
                        new Vec3(Math.cos(a) * blast, 0.07, Math.sin(a) * blast),
                        new Vec3(Math.cos(a + 0.01) * blast, 0.07, Math.sin(a + 0.01) * blast),
                        new Vec3(Math.cos(a + 0.01) * 3, 0.07, Math.sin(a + 0.01) * 3), RED, 0.3f * k);
            }
            if (!from.isEmpty()) {
                Vec3 o = from.get(0).m_82546_(me);
                // The spot's distance from centre is blast * (1 - k), so it spirals inward and
                // reaches the centre at t = 0; for example blast 20 and k 0.75 give 5.
                double a = t * (0.05 + 0.25 * k); // the dancing tip of the guide ray
                Vec3 spot = new Vec3(Math.cos(a) * blast * (1 - k), 0.05, Math.sin(a) * blast * (1 - k));
                beam(vc, m, cam, o, spot, 0.6f, RED, 0.8f);
                beam(vc, m, cam, o, spot, 2f, RED, 0.25f);
                disc(vc, m, spot, 2.5f, RED, 0.6f);
            }
            // The early return keeps every strike stage below from drawing during the countdown.
            super.m_7392_(e, yaw, partial, ps, buf, light);
            return;
        }

        // Full strength until t 53, then a linear fade to zero at 57; t = 55 gives 0.5.
        float redFade = t < 53f ? 1f
                : Mth.m_14036_(1f - (t - 53f) / 4f, 0f, 1f);

        if (redFade > 0) {
            float r = e.ring(t);
            // Turns 1.5 degrees per tick up to t 20, which gives 30, then 4 per tick from there,
            // so the angle has no jump at t 20.
            float spin = t < 20f ? t * 1.5f : 30f + (t - 20f) * 4f;
            int per = e.mega() ? OrbitalStrikeEntity.MEGA_BEAMS : OrbitalStrikeEntity.BEAMS_PER_SAT;

            for (int si = 0; si < from.size(); si++) {
                Vec3 o = from.get(si).m_82546_(me);
                for (int i = 0; i < per; i++) {
                    int n = si * per + i;
                    // Beams appear one after another, spaced by 40 ticks (16 for mega) split over
                    // all beams but never more than 2.5 apart; with 16 beams in all, 40 / 16 =
                    // 2.5, so beam n starts at 2.5n.
                    float born = n * Math.min(2.5f, (e.mega() ? 16f : 40f) / (from.size() * per));
                    if (t < born) continue;
                    // Over three ticks after birth, in carries the tip from the origin to its
                    // ground end; the end disc is drawn only once in reaches 1.
                    float in = Mth.m_14036_((t - born) / 3f, 0f, 1f);
                    // The si * 17 offset turns each origin's fan so fans from different origins do
                    // not line up.
                    double a = Math.toRadians(i * (360.0 / per) + si * 17 + spin);
                    Vec3 end = new Vec3(Math.cos(a) * r, 0.05, Math.sin(a) * r);
                    Vec3 tip = o.m_82549_(end.m_82546_(o).m_82490_(in));
                    // Brightness flickers between 0.7 and 1.0, and adding n gives each beam its
                    // own phase.
                    float flick = 0.85f + 0.15f * Mth.m_14031_(t * 3f + n);
                    beam(vc, m, cam, o, tip, 0.18f * mega, RED, 0.9f * redFade * flick);
                    beam(vc, m, cam, o, tip, 0.55f * mega, RED, 0.25f * redFade);
                    if (in >= 1f) disc(vc, m, end, 0.7f * mega, RED, 0.5f * redFade);
                }
            }
            if (e.mega() && !from.isEmpty() && t < 53f) { // the red sheet between the spokes
                Vec3 o = from.get(0).m_82546_(me);
                // The sheet ramps from zero at t 16 to 0.12 at t 22; before t 16 it is zero and
                // the loop condition skips every quad.
                float sheet = 0.12f * redFade * Mth.m_14036_((t - 16f) / 6f, 0f, 1f);
                for (int i = 0; i < per && sheet > 0; i++) {
                    double a0 = Math.toRadians(i * (360.0 / per) + spin);
                    double a1 = Math.toRadians((i + 1) * (360.0 / per) + spin);
                    // Two corners at the origin make each quad a triangle, filling the wedge
                    // between neighbouring spokes of origin 0, whose fan has no si offset.
                    quad(vc, m, o, o, new Vec3(Math.cos(a1) * r, 0.05, Math.sin(a1) * r),
                            new Vec3(Math.cos(a0) * r, 0.05, Math.sin(a0) * r), RED, sheet);
                }
            }
            if (t < 53f) { // rings at the current zone radius
                ringOnGround(vc, m, r, 0.25f * mega, RED, 0.35f + 0.25f * Mth.m_14031_(t * 0.8f));
                ringOnGround(vc, m, r * 0.5f, 0.1f, RED, 0.2f);
            }
        }

        // gold beams from the first `power` origins; the first one is the widest
        int power = Math.min(e.power(), from.size());
        // Each power level past the first widens the first beam by 0.3; power 3 gives 1.6, times
        // mega.
        float big = (1f + 0.3f * (power - 1)) * mega;
        if (t >= 50f && t < 75f) {
            // down runs from 0 to 1 over t 50 to 53, and the tip moves by down squared, so the
            // beam speeds up: at t 51.5 it has covered a quarter of the way.
            float down = Mth.m_14036_((t - 50f) / 3f, 0f, 1f);
            // Full strength until t 69, then linear to zero at 75.
            float fade = t > 69f ? (75f - t) / 6f : 1f;
            float pulse = 1f + 0.12f * Mth.m_14031_(t * 2.2f);

            for (int si = 0; si < power; si++) {
                Vec3 o = from.get(si).m_82546_(me);
                Vec3 tip = o.m_82549_(ground.m_82546_(o).m_82490_(down * down));
                // Thin at 0.6 while falling, then 1.5 with a pulse after impact; the three calls
                // draw a bright core, a main body and a faint halo at 0.45, 1 and 1.9 times this
                // width.
                float w = (t < 53f ? 0.6f : 1.5f * pulse)
                        * (si == 0 ? big : 1f);
                beam(vc, m, cam, o, tip, w * 0.45f, GOLD_CORE, 1f * fade);
                beam(vc, m, cam, o, tip, w, GOLD, 0.75f * fade);
                beam(vc, m, cam, o, tip, w * 1.9f, GOLD, 0.25f * fade);
            }
            if (t >= 53f) {
                disc(vc, m, ground, 3.5f * pulse * big, GOLD, 0.6f * fade);
            }
        }

        boolean booming = t >= 53f && t < 88f;
        if (booming) {
            // k goes from 0 to 1 over t 53 to 88; grow eases out, with k = 0.5 giving 0.75, so the
            // fireball swells fast and then slows while alpha fades linearly.
            float k = (t - 53f) / 35f;
            float grow = 1 - (1 - k) * (1 - k);
            float alpha = 1f - k;
            sphere(vc, m, new Vec3(0, (1.5 + grow * 2) * big, 0), (1.5f + grow * 6f) * big,
                    new float[]{1f, 0.45f, 0.1f}, 0.55f * alpha);
            sphere(vc, m, new Vec3(0, (1.5 + grow * 2) * big, 0), (0.8f + grow * 3.5f) * big,
                    new float[]{1f, 0.85f, 0.4f}, 0.8f * alpha);
            // The shockwave ring lasts only the first half of the boom, widening from 2 to 17
            // times big while its alpha falls to zero at k = 0.5.
            if (k < 0.5f) {
                ringOnGround(vc, m, (2f + k * 30f) * big, 1.2f * big,
                        new float[]{1f, 0.7f, 0.3f}, 0.5f * (1 - k * 2));
            }
            // The threshold is 96 scaled by mega, squared, and the flash is limited to the first
            // two ticks of the boom.
            if (cam.m_82556_() < 96f * 96f * mega * mega && t < 55f) {
                SatClient.flash();
            }
        }

        super.m_7392_(e, yaw, partial, ps, buf, light);
    }

    /**
     * A flat camera-facing strip between two points; `w` is its width.
     */
    static void beam(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 a, Vec3 b, float w, float[] c, float alpha) {
        Vec3 d = b.m_82546_(a);
        // Near-zero beams are skipped, which covers a tip still at its origin when in is 0.
        if (d.m_82556_() < 1.0E-4) return;
        Vec3 mid = a.m_82549_(b).m_82490_(0.5);
        Vec3 side = d.m_82537_(cam.m_82546_(mid));
        // A second axis is used when the first result is near zero, so the strip still gets a
        // width.
        if (side.m_82556_() < 1.0E-6) side = d.m_82537_(new Vec3(1, 0, 0));
        side = side.m_82541_().m_82490_(w / 2);
        quad(vc, m, a.m_82546_(side), a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), c, alpha);
    }

    /**
     * Corners must come in order around the edge; all four share one colour and alpha.
     */
    static void quad(VertexConsumer vc, Matrix4f m, Vec3 v0, Vec3 v1, Vec3 v2, Vec3 v3, float[] c, float alpha) {
        vc.m_252986_(m, (float) v0.f_82479_, (float) v0.f_82480_, (float) v0.f_82481_).m_85950_(c[0], c[1], c[2], alpha).m_5752_();
        vc.m_252986_(m, (float) v1.f_82479_, (float) v1.f_82480_, (float) v1.f_82481_).m_85950_(c[0], c[1], c[2], alpha).m_5752_();
        vc.m_252986_(m, (float) v2.f_82479_, (float) v2.f_82480_, (float) v2.f_82481_).m_85950_(c[0], c[1], c[2], alpha).m_5752_();
        vc.m_252986_(m, (float) v3.f_82479_, (float) v3.f_82480_, (float) v3.f_82481_).m_85950_(c[0], c[1], c[2], alpha).m_5752_();
    }

    static void disc(VertexConsumer vc, Matrix4f m, Vec3 at, float r, float[] c, float alpha) {
        // Each of the 16 slices repeats the centre as its first and last corner, so it draws as a
        // triangle.
        int seg = 16;
        for (int i = 0; i < seg; i++) {
            double a0 = i * Math.PI * 2 / seg, a1 = (i + 1) * Math.PI * 2 / seg;
            Vec3 p1 = at.m_82520_(Math.cos(a0) * r, 0, Math.sin(a0) * r);
            Vec3 p2 = at.m_82520_(Math.cos(a1) * r, 0, Math.sin(a1) * r);
            quad(vc, m, at, p1, p2, at, c, alpha);
        }
    }

    static void ringOnGround(VertexConsumer vc, Matrix4f m, float r, float w, float[] c, float alpha) {
        int seg = 48;
        for (int i = 0; i < seg; i++) {
            double a0 = i * Math.PI * 2 / seg, a1 = (i + 1) * Math.PI * 2 / seg;
            // r0 is clamped at zero, so a ring narrower than its width becomes a filled disc; r 1
            // and w 2.5 give 0 to 2.25. Height 0.06 sits between discs at 0.05 and spokes at 0.07.
            float r0 = Math.max(0, r - w / 2), r1 = r + w / 2;
            quad(vc, m, new Vec3(Math.cos(a0) * r0, 0.06, Math.sin(a0) * r0),
                    new Vec3(Math.cos(a0) * r1, 0.06, Math.sin(a0) * r1),
                    new Vec3(Math.cos(a1) * r1, 0.06, Math.sin(a1) * r1),
                    new Vec3(Math.cos(a1) * r0, 0.06, Math.sin(a1) * r0), c, alpha);
        }
    }

    static void sphere(VertexConsumer vc, Matrix4f m, Vec3 center, float r, float[] c, float alpha) {
        int lat = 8, lon = 16;
        for (int i = 0; i < lat; i++) {
            // Eight latitude bands from -π/2 to π/2 and 16 longitude slices make 128 quads per
            // sphere.
            double t0 = Math.PI * i / lat - Math.PI / 2, t1 = Math.PI * (i + 1) / lat - Math.PI / 2;
            for (int j = 0; j < lon; j++) {
                double p0 = Math.PI * 2 * j / lon, p1 = Math.PI * 2 * (j + 1) / lon;
                quad(vc, m, pt(center, r, t0, p0), pt(center, r, t0, p1), pt(center, r, t1, p1), pt(center, r, t1, p0), c, alpha);
            }
        }
    }

    /**
     * A latitude of ±π/2 gives the poles, where the cos terms vanish.
     */
    private static Vec3 pt(Vec3 c, float r, double lat, double lon) {
        return c.m_82520_(Math.cos(lat) * Math.cos(lon) * r, Math.sin(lat) * r, Math.cos(lat) * Math.sin(lon) * r);
    }

    @Override
    public ResourceLocation m_5478_(OrbitalStrikeEntity e) {
        return InventoryMenu.f_39692_;
    }
}
