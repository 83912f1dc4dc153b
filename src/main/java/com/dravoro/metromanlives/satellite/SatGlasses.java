package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * What the satellite glasses show their wearer, built from the sightings in SatSky and only
 * while those are at most 10 s old:
 *
 *   - In the world, each of the wearer's own satellites gets a pulsing ring on the terrain at
 *     its coverage radius (red, blue for a relay, gold for a mega satellite) with a bright spot
 *     sweeping round it, and a thin column with rising circles at its centre.
 *   - On the HUD, a list of up to 8 satellites covering the wearer's position, nearest first,
 *     with distance and status; a foreign satellite that is armed flashes.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class SatGlasses {

    /**
     * Horizontal radius in blocks within which ring points and centre columns are drawn.
     */
    private static final double SHOW = 160;
    // RGB colours for the world overlays.
    private static final float[] RED = {1f, 0.12f, 0.08f}, ORANGE = {1f, 0.55f, 0.1f},
            BLUE = {0.35f, 0.8f, 1f}, GOLD = {1f, 0.75f, 0.2f};

    private SatGlasses() {}

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || SatSky.SEEN.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Sightings older than 10 s are treated as stale and nothing is drawn.
        if (System.currentTimeMillis() - SatSky.seenAt > 10_000) return;
        if (!GlassesItem.wearing(mc.f_91074_)) return;

        Vec3 eye = event.getCamera().m_90583_();
        PoseStack ps = event.getPoseStack();
        Matrix4f matrix = ps.m_85850_().m_252922_();
        // The shared buffer source is flushed for this render type at the end, so everything
        // appears in this stage.
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        float t = (mc.f_91073_.m_46467_() % 24000L) + event.getPartialTick();
        // The pulse runs from 0.5 to 1.0, with one cycle about every 52 ticks (2π / 0.12).
        float pulse = 0.75f + 0.25f * (float) Math.sin(t * 0.12f);

        for (SatSky.Entry s : SatSky.SEEN) {
            if (!s.mine) continue; // only the wearer's own satellites are drawn in the world
            float[] c = s.relay ? BLUE : s.mega ? GOLD : RED;
            int radius = s.mega ? Sat.MEGA_RADIUS : Sat.RADIUS;
            int reach = s.mega ? Sat.MEGA_RADIUS : Sat.RADIUS;
            // The sweep turns 0.02 rad per tick, a full turn in about 314 ticks. Adding the
            // satellite number puts each satellite's sweep at a different angle.
            ring(vc, matrix, mc, eye, s.x, s.z, radius, s.mega ? 1.6f : 0.9f, s.mega ? 2.4f : 1.4f, c, 0.55f * pulse, t * 0.02f + s.number);
            if (reach != radius && !s.relay) ring(vc, matrix, mc, eye, s.x, s.z, reach, 0.5f, 0.7f, ORANGE, 0.25f * pulse, Float.NaN);
            centre(vc, matrix, mc, eye, s.x, s.z, c, t);
        }
        buf.m_109912_(RenderType.m_110502_());
    }

    /** Watch list on the left edge: every seen satellite covering the wearer, nearest first,
     *  flashing while a foreign one is armed. */
    static void hud(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is shown while the satellite view is active.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || SatClient.viewing()) return;
        if (!GlassesItem.wearing(mc.f_91074_) || System.currentTimeMillis() - SatSky.seenAt > 10_000) return;
        double px = mc.f_91074_.m_20185_(), pz = mc.f_91074_.m_20189_();
        List<SatSky.Entry> in = new ArrayList<>();
        for (SatSky.Entry s : SatSky.SEEN) if (s.covers(px, pz)) in.add(s);
        // Squared distance gives the same order as true distance without a square root.
        in.sort(Comparator.comparingDouble(s -> (s.x - px) * (s.x - px) + (s.z - pz) * (s.z - pz)));
        Font font = mc.f_91062_;
        // The list is centred on the screen height, 22 px per entry. For example, 3 entries with h
        // = 480 start at y = 240 - 20 - 33 = 187.
        int x = 6, y = h / 2 - 20 - Math.min(in.size(), 8) * 11;
        long t = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
        // Grey when nothing is overhead, red if any foreign satellite is, amber otherwise.
        int head = in.isEmpty() ? 0xFF8090A0 : in.stream().anyMatch(e -> !e.mine) ? 0xFFFF5040 : 0xFFFFC840;
        Component title = Component.m_237110_(in.isEmpty()
                ? "satellite.metromanlives.glasses.clear" : "satellite.metromanlives.glasses.overhead", in.size());
        int tw = font.m_92852_(title);
        g.m_280509_(x - 3, y - 3, x + Math.max(tw, 150) + 3, y + 10 + Math.min(in.size(), 8) * 22, 0x70000000);
        g.m_280614_(font, title, x, y, head, true);
        y += 12;
        for (int i = 0; i < in.size() && i < 8; i++) {
            SatSky.Entry s = in.get(i);
            int col = s.mine ? (s.mega && s.relay ? 0xFFB0F0FF
                    : s.mega ? 0xFFFFC840
                    : s.relay ? 0xFF9FE0FF
                    : 0xFFFFE080) : 0xFFFF5040;
            Component name = Component.m_237110_(s.mega
                    ? (s.relay ? "screen.metromanlives.sat.mega_relay_name" : "screen.metromanlives.sat.mega_name")
                    : (s.relay ? "screen.metromanlives.sat.relay_name" : "screen.metromanlives.sat.name"), s.number);
            if (!s.mine) name = name.m_6881_().m_130946_(" (" + s.owner + ")");
            // A foreign satellite that is armed is a danger: its dot flashes white and its
            // status line turns red.
            boolean danger = !s.mine && s.ready;
            // World time / 6 toggles every 6 ticks, so the dot is white for 6 ticks, then coloured
            // for 6.
            boolean flash = danger && (t / 6) % 2 == 0;
            int dot = flash ? 0xFFFFFFFF : col;
            g.m_280509_(x, y + 2, x + 5, y + 7, dot);
            g.m_280509_(x + 1, y + 3, x + 4, y + 6, 0xFF101418);
            g.m_280614_(font, name, x + 8, y, col, true);
            double d = Math.sqrt((s.x - px) * (s.x - px) + (s.z - pz) * (s.z - pz));
            // Jammed wins over relay, and relay over armed or charging.
            String status = Component.m_237115_(s.jammed
                    ? "satellite.metromanlives.glasses.jammed" : s.relay
                    ? "satellite.metromanlives.glasses.relay" : s.ready
                    ? "satellite.metromanlives.glasses.armed" : "satellite.metromanlives.glasses.charging").getString();
            int sub = danger ? 0xFFFF8070 : 0xFFA0A8B0;
            g.m_280056_(font, (int) d + "m  " + status, x + 8, y + 10, sub, true);
            y += 22;
        }
        // Entries past the first 8 are only counted.
        if (in.size() > 8) g.m_280056_(font, "+" + (in.size() - 8), x + 8, y, 0xFFA0A8B0, true);
    }

    /** A ribbon lying on the terrain at radius {@code r} around (cx, cz), with a wall fading
     *  upward from it; when {@code bright} isn't NaN a highlight travels round at that angle. */
    private static void ring(VertexConsumer vc, Matrix4f m, Minecraft mc, Vec3 eye,
                             double cx, double cz, double r, float width, float height, float[] col, float a,
                             float bright) {
        double edge = SHOW;
        double dx = eye.f_82479_ - cx, dz = eye.f_82481_ - cz;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Skip rings whose edge is nowhere near the wearer.
        if (Math.abs(dist - r) > edge) return;
        // One segment per ~1.5 blocks of circumference, each following the terrain height.
        int segs = (int) Math.ceil(2 * Math.PI * r / 1.5);
        double step = 2 * Math.PI / segs;
        double px = 0, py = 0, pz = 0;
        boolean have = false;
        for (int i = 0; i <= segs; i++) {
            double a0 = i * step;
            double x = cx + Math.cos(a0) * r, z = cz + Math.sin(a0) * r;
            // Only points close to the wearer and in loaded chunks are drawn; a gap breaks the ribbon.
            double reach = (x - eye.f_82479_) * (x - eye.f_82479_) + (z - eye.f_82481_) * (z - eye.f_82481_);
            // Clearing have stops the next point joining across the gap.
            if (reach > edge * edge || !mc.f_91073_.m_46805_(BlockPos.m_274561_(x, 0, z))) { have = false; continue; }
            // Raised 0.06 above the terrain so the ribbon doesn't flicker against the ground.
            double y = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z)) + 0.06;
            if (have) {
                float aa = a;
                if (!Float.isNaN(bright)) {
                    // Brighten segments within 0.35 rad of the sweep angle, wrap-corrected.
                    double seg = Math.abs(wrap(a0 - bright));
                    aa += seg < 0.35 ? (float) (0.45 * (1 - seg / 0.35)) : 0;
                }
                // The radial direction at this point sets the ribbon's width, so the ribbon lies
                // across the circle. Both ends of the segment use it.
                double nx = Math.cos(a0), nz = Math.sin(a0);
                double hw = width / 2.0f;
                // The flat ribbon between the previous point and this one, then the wall above it.
                quad(vc, m, eye, px - nx * hw, py, pz - nz * hw, px + nx * hw, py, pz + nz * hw,
                        x + nx * hw, y, z + nz * hw, x - nx * hw, y, z - nz * hw, col, aa);
                wall(vc, m, eye, px, py, pz, x, y, z, height, col, aa);
            }
            px = x;
            py = y;
            pz = z;
            have = true;
        }
    }

    /** A thin 40-block column at the centre, with circles rising from its foot and fading out. */
    private static void centre(VertexConsumer vc, Matrix4f m, Minecraft mc, Vec3 eye,
                               double x, double z, float[] col, float t) {
        double reach = (x - eye.f_82479_) * (x - eye.f_82479_) + (z - eye.f_82481_) * (z - eye.f_82481_);
        if (reach > SHOW * SHOW || !mc.f_91073_.m_46805_(BlockPos.m_274561_(x, 0, z))) return;
        double base = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        double w = 0.15;
        // Two crossed quads, so the column has width from every viewing angle.
        for (int side = 0; side < 2; side++) {
            double dx = side == 0 ? w : 0, dz = side == 0 ? 0 : w;
            quad(vc, m, eye, x - dx, base, z - dz, x + dx, base, z + dz,
                    x + dx, base + 40, z + dz, x - dx, base + 40, z - dz, col, 0.35f);
        }
        // Every 40 ticks a circle grows from radius 1.5 to 4.5, rises from 0.1 to 6.1 above the
        // ground, and fades from 0.5 alpha to 0.
        float u = (t % 40f) / 40f;
        double ry = 1.5 + u * 3, by = base + 0.1 + u * 6;
        int n = 24;
        for (int i = 0; i < n; i++) {
            double a0 = i * Math.PI * 2 / n, a1 = (i + 1) * Math.PI * 2 / n;
            wall(vc, m, eye, x + Math.cos(a0) * ry, by, z + Math.sin(a0) * ry,
                    x + Math.cos(a1) * ry, by, z + Math.sin(a1) * ry, 0.3f, col, 0.5f * (1 - u));
        }
    }

    /** A vertical strip {@code h} blocks tall over the segment a–b: full alpha at the base,
     *  transparent at the top. */
    private static void wall(VertexConsumer vc, Matrix4f m, Vec3 eye,
                             double ax, double ay, double az, double bx, double by, double bz, float h,
                             float[] c, float a) {
        // Coordinates are made relative to the camera before narrowing to float, which keeps
        // far-off positions precise.
        float ex0 = (float) (ax - eye.f_82479_), ey0 = (float) (ay - eye.f_82480_), ez0 = (float) (az - eye.f_82481_);
        float ex1 = (float) (bx - eye.f_82479_), ey1 = (float) (by - eye.f_82480_), ez1 = (float) (bz - eye.f_82481_);
        // Both windings, so it shows from either side.
        for (int wind = 0; wind < 2; wind++) {
            vc.m_252986_(m, ex0, ey0, ez0).m_85950_(c[0], c[1], c[2], a).m_5752_();
            if (wind == 0) {
                vc.m_252986_(m, ex1, ey1, ez1).m_85950_(c[0], c[1], c[2], a).m_5752_();
                vc.m_252986_(m, ex1, ey1 + h, ez1).m_85950_(c[0], c[1], c[2], 0f).m_5752_();
                vc.m_252986_(m, ex0, ey0 + h, ez0).m_85950_(c[0], c[1], c[2], 0f).m_5752_();
            } else {
                vc.m_252986_(m, ex0, ey0 + h, ez0).m_85950_(c[0], c[1], c[2], 0f).m_5752_();
                vc.m_252986_(m, ex1, ey1 + h, ez1).m_85950_(c[0], c[1], c[2], 0f).m_5752_();
                vc.m_252986_(m, ex1, ey1, ez1).m_85950_(c[0], c[1], c[2], a).m_5752_();
            }
        }
    }

    /** A flat quad, emitted in both windings. */
    private static void quad(VertexConsumer vc, Matrix4f m, Vec3 eye,
                             double x0, double y0, double z0, double x1, double y1, double z1,
                             double x2, double y2, double z2, double x3, double y3, double z3,
                             float[] c, float a) {
        float[][] p = {
                {(float) (x0 - eye.f_82479_), (float) (y0 - eye.f_82480_), (float) (z0 - eye.f_82481_)},
                {(float) (x1 - eye.f_82479_), (float) (y1 - eye.f_82480_), (float) (z1 - eye.f_82481_)},
                {(float) (x2 - eye.f_82479_), (float) (y2 - eye.f_82480_), (float) (z2 - eye.f_82481_)},
                {(float) (x3 - eye.f_82479_), (float) (y3 - eye.f_82480_), (float) (z3 - eye.f_82481_)}
        };
        // The second order is the first reversed, giving the back face.
        int[][] order = {{0, 1, 2, 3}, {3, 2, 1, 0}};
        for (int[] o : order) for (int i : o)
            vc.m_252986_(m, p[i][0], p[i][1], p[i][2]).m_85950_(c[0], c[1], c[2], a).m_5752_();
    }

    /** Wraps an angle into [-π, π]. */
    private static double wrap(double a) {
        // Java's % keeps the sign of the dividend, so the result lies in (-2π, 2π) and then needs
        // one fold.
        a %= 2 * Math.PI;
        if (a > Math.PI) a -= 2 * Math.PI;
        else if (a < -Math.PI) a += 2 * Math.PI;
        return a;
    }
}
