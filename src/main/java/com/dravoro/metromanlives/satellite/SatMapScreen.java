/*
 * Draws a client-side satellite map from server-sent snapshots of satellites, players, the uplink
 * and a tracked target, and turns clicks into numbered commands sent through SatNet. A snapshot
 * enters through the constructor or update; satellite tiles become per-number textures, and
 * rendering, hit tests and input all share one view (centre cx/cz and scale) through the sx/sy and
 * wx/wz conversions. Each tick counts down the two-click confirmations, asks for a fresh snapshot
 * and refreshes the button states. Selection, picked player and strike target are screen-local
 * state that the buttons read when clicked.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

/** Satellite map: footprints, players and the uplink, with a control panel on the right. */
public class SatMapScreen extends Screen {

    /**
     * PANEL is the width of the right-hand column and ROW the height of one satellite row in its
     * list, both in GUI pixels.
     */
    private static final int PANEL = 160;
    private static final int ROW = 24;

    private static final int GOLD = 0xFFFFC840;
    private static final int BLUE = 0xFF5AB4FF;
    private static final int RED = 0xFFFF4030;
    private static final int DIM = 0xFF6A7A88;

    /**
     * Latest snapshot; replaced whole on each update, so nothing may hold on to an older one.
     */
    private SatNet.MapData data;
    /**
     * Textures and their registered ids are keyed by satellite number, created once per number and
     * reused on later tile syncs until the screen is removed.
     */
    private final Map<Integer, DynamicTexture> textures = new HashMap<>();
    private final Map<Integer, ResourceLocation> textureIds = new HashMap<>();

    /**
     * Number of the selected satellite, or -1 when there is none.
     */
    private int selected = -1;
    private @Nullable UUID pickedPlayer;
    @Nullable
    private double[] target; // strike point, world x/z
    /**
     * World coordinates shown at the centre of the map area.
     */
    private double cx, cz;
    private float scale = 1F; // pixels per block
    private boolean dragging;

    private int ticks;
    /**
     * Both confirm counters are in ticks; a positive value means the first click happened and the
     * next click sends the command.
     */
    private int confirmStrike;
    private int confirmLand;
    /**
     * Index of the first satellite row shown in the panel list.
     */
    private int listScroll;

    private Button watch;
    private Button land;
    private Button track;
    private Button strike;

    public SatMapScreen(SatNet.MapData data) {
        super(Component.m_237115_("screen.metromanlives.satellite_map"));
        this.data = data;
        this.cx = data.uplink.m_123341_() + 0.5;
        this.cz = data.uplink.m_123343_() + 0.5;
        // The first satellite in the snapshot becomes the default selection.
        if (!data.sats.isEmpty()) selected = data.sats.get(0).number;
        uploadTiles(data);
    }

    /** Syncs keep arriving; tiles only on tile syncs, kept in between. */
    void update(SatNet.MapData d) {
        // Syncs without tiles carry null tile arrays, so each new entry takes the array of the old
        // entry with the same number; a number that is new in this sync keeps null.
        if (!d.tiles) {
            for (SatNet.MapData.SatEntry s : d.sats) {
                for (SatNet.MapData.SatEntry old : data.sats) {
                    if (old.number == s.number) s.tile = old.tile;
                }
            }
        } else {
            uploadTiles(d);
        }
        this.data = d;
        // If the selected number left the snapshot, selection falls back to the first satellite,
        // or -1 when the list is empty.
        if (find(selected) == null) selected = d.sats.isEmpty() ? -1 : d.sats.get(0).number;
    }

    // ---- textures ----
    private void uploadTiles(SatNet.MapData d) {
        // Each tile is a 64 by 64 byte array read row by row: index i maps to pixel (i % 64, i /
        // 64), so index 130 lands at x 2, y 2.
        for (SatNet.MapData.SatEntry s : d.sats) {
            // Entries without a tile are skipped, which leaves any texture already made for that
            // number unchanged.
            if (s.tile == null) continue;
            DynamicTexture tex = textures.get(s.number);
            if (tex == null) {
                tex = new DynamicTexture(64, 64, true);
                textures.put(s.number, tex);
                textureIds.put(s.number, Minecraft.m_91087_().m_91097_()
                    .m_118490_("metromanlives_sat_" + s.number, tex));
            }
            NativeImage img = tex.m_117991_();
            if (img == null) continue;
            for (int i = 0; i < s.tile.length; i++) {
                // The byte is masked to 0..255; 0 is written as a fully transparent pixel, any
                // other value goes through MapColor's packed-id lookup.
                int packed = s.tile[i] & 0xFF;
                img.m_84988_(i % 64, i / 64,
                    packed == 0 ? 0 : MapColor.m_284315_(packed));
            }
            // Pushes the edited pixels to the texture after all 4096 have been written.
            tex.m_117985_();
        }
    }

    private @Nullable SatNet.MapData.SatEntry find(int number) {
        for (SatNet.MapData.SatEntry s : data.sats) if (s.number == number) return s;
        return null;
    }

    // ---- layout ----
    private int mapX0() { return 8; }
    private int mapY0() { return 24; }
    /**
     * The map area runs from 8 px on the left to 8 px short of the panel, and from 24 px down to 8
     * px above the bottom edge.
     */
    private int mapX1() { return this.f_96543_ - PANEL - 8; }
    private int mapY1() { return this.f_96544_ - 8; }

    /**
     * World to screen: map centre plus the offset from cx/cz times scale. With a 480 px wide
     * screen the map spans 8..312, centre 160; cx 100, scale 2 puts world x 110 at 180. wx/wz
     * below invert these exactly.
     */
    private float sx(double wx) { return (float) ((mapX0() + mapX1()) / 2.0 + (wx - cx) * scale); }
    private float sy(double wz) { return (float) ((mapY0() + mapY1()) / 2.0 + (wz - cz) * scale); }
    private double wx(double sx) { return cx + (sx - (mapX0() + mapX1()) / 2.0) / scale; }
    private double wz(double sy) { return cz + (sy - (mapY0() + mapY1()) / 2.0) / scale; }

    private boolean onMap(double x, double y) {
        return x >= mapX0() && x < mapX1() && y >= mapY0() && y < mapY1();
    }

    // ---- buttons ----
    @Override
    protected void m_7856_() {
        // Re-fits the view each time the buttons are built, replacing the centre the constructor
        // set.
        fit();
        int px = this.f_96543_ - PANEL;
        // Four 20 px buttons on a 22 px pitch fill the 88 px above the bottom margin.
        int by = this.f_96544_ - 8 - 88;

        watch = m_142416_(Button.m_253074_(Component.m_237115_("screen.metromanlives.sat.watch"),
            b -> { if (selected >= 0) SatNet.command(0, selected, 0.0, 0.0, null); })
            .m_252987_(px, by, PANEL - 8, 20).m_253136_());
        track = m_142416_(Button.m_253074_(Component.m_237115_("screen.metromanlives.sat.track"),
            b -> {
                // One button both tracks and untracks: a picked player other than the tracked one
                // is sent with command 1, otherwise an existing track is dropped with command 2.
                if (pickedPlayer != null && !pickedPlayer.equals(data.tracked)) {
                    SatNet.command(1, 0, 0.0, 0.0, pickedPlayer);
                } else if (data.tracked != null) {
                    SatNet.command(2, 0, 0.0, 0.0, null);
                }
            }).m_252987_(px, by + 22, PANEL - 8, 20).m_253136_());
        strike = m_142416_(Button.m_253074_(Component.m_237115_("screen.metromanlives.sat.strike"),
            b -> {
                if (target == null) return;
                // Strike and land need a second click within 60 ticks, three seconds at 20 ticks
                // per second; the first click only arms the counter.
                if (confirmStrike > 0) {
                    SatNet.command(3, selected, target[0], target[1], null);
                    confirmStrike = 0;
                } else confirmStrike = 60; // two clicks, three seconds
            }).m_252987_(px, by + 44, PANEL - 8, 20).m_253136_());
        land = m_142416_(Button.m_253074_(Component.m_237115_("screen.metromanlives.sat.land"),
            b -> {
                if (selected < 0) return;
                if (confirmLand > 0) {
                    SatNet.command(4, selected, 0.0, 0.0, null);
                    confirmLand = 0;
                } else confirmLand = 60;
            }).m_252987_(px, by + 66, PANEL - 8, 20).m_253136_());
        refreshButtons();
    }

    private void fit() {
        // The box starts 64 blocks around the uplink and grows to hold every satellite footprint.
        double minX = data.uplink.m_123341_() - 64, maxX = data.uplink.m_123341_() + 64;
        double minZ = data.uplink.m_123343_() - 64, maxZ = data.uplink.m_123343_() + 64;
        for (SatNet.MapData.SatEntry s : data.sats) {
            minX = Math.min(minX, s.x - s.radius());
            maxX = Math.max(maxX, s.x + s.radius());
            minZ = Math.min(minZ, s.z - s.radius());
            maxZ = Math.max(maxZ, s.z + s.radius());
        }
        cx = (minX + maxX) / 2;
        cz = (minZ + maxZ) / 2;
        int mw = Math.max(40, mapX1() - mapX0());
        int mh = Math.max(40, mapY1() - mapY0());
        // Fits the box with 5% margin along its tighter axis. A 128 by 128 box in a 304 by 200 px
        // area gives min(2.375, 1.5625) * 0.95, about 1.48 px per block, clamped to 0.05..8.
        scale = (float) Mth.m_14008_(Math.min(mw / (maxX - minX), mh / (maxZ - minZ)) * 0.95,
                0.05, 8.0);
    }

    private void refreshButtons() {
        SatNet.MapData.SatEntry s = find(selected);
        // Watch and land stay off unless the selected satellite exists, is online and is not
        // hijacked.
        watch.f_93623_ = s != null && s.online && s.hijacked == 0;
        land.f_93623_ = s != null && s.online && s.hijacked == 0;
        land.m_93666_(Component.m_237115_(confirmLand > 0
            ? "screen.metromanlives.sat.land_sure" : "screen.metromanlives.sat.land"));
        // Untrack mode holds when something is tracked and either no player is picked or the pick
        // is the tracked player.
        boolean untrack = data.tracked != null && (pickedPlayer == null || pickedPlayer.equals(data.tracked));
        track.f_93623_ = untrack || pickedPlayer != null;
        track.m_93666_(untrack
            ? Component.m_237110_("screen.metromanlives.sat.untrack", data.trackedName)
            : Component.m_237115_("screen.metromanlives.sat.track"));
        strike.f_93623_ = target != null;
        strike.m_93666_(Component.m_237115_(confirmStrike > 0
            ? "screen.metromanlives.sat.strike_sure" : "screen.metromanlives.sat.strike"));
    }

    @Override
    public void m_86600_() {
        ticks++;
        if (confirmStrike > 0) confirmStrike--;
        if (confirmLand > 0) confirmLand--;
        // Request every second, with tiles every five.
        if (ticks % 20 == 0) SatNet.requestMap(ticks % 100 == 0);
        // A tracked pick keeps the target on the player.
        if (pickedPlayer != null && pickedPlayer.equals(data.tracked) && target != null) {
            for (SatNet.MapData.PlayerEntry p : data.players) {
                // The target is rebuilt from the tracked player's position in the latest snapshot,
                // so it follows that player while both the pick and the target stay set.
                if (p.id.equals(pickedPlayer)) target = new double[]{ p.x, p.z };
            }
        }
        refreshButtons();
    }

    // ---- rendering ----
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);

        // map frame
        g.m_280509_(mapX0() - 1, mapY0() - 1, mapX1() + 1, mapY1() + 1, BLUE);
        // The blue rectangle one pixel larger than the dark fill leaves a one-pixel border.
        g.m_280509_(mapX0(), mapY0(), mapX1(), mapY1(), 0xFF07101A);
        g.m_280614_(f_96547_, f_96539_, mapX0(), 8, BLUE, false);
        // Shows the world x/z under the cursor while it is over the map.
        String coords = onMap(mx, my) ? (int) wx(mx) + ", " + (int) wz(my) : "";
        g.m_280056_(f_96547_, coords, mapX1() - f_96547_.m_92895_(coords), 8, DIM, false);

        // Drawing from here to the matching call after the strike marker is limited to the map
        // rectangle, so tiles, grid lines and markers off the view are cut off.
        g.m_280588_(mapX0(), mapY0(), mapX1(), mapY1());
        grid(g);
        // terrain tiles
        for (SatNet.MapData.SatEntry s : data.sats) {
            ResourceLocation id = textureIds.get(s.number);
            if (id == null) continue;
            // A tile spans 64 cells of s.cell() blocks centred on the satellite; with cell 2 and
            // scale 1.5 it covers 128 blocks and is drawn 192 px wide, at least 1 px.
            int x0 = Math.round(sx(s.x - 64 * s.cell() / 2.0));
            int y0 = Math.round(sy(s.z - 64 * s.cell() / 2.0));
            int size = Math.max(1, Math.round(64 * s.cell() * scale));
            g.m_280411_(id, x0, y0, size, size, 0.0F, 0.0F, 64, 64, 64, 64);
        }
        // mesh links
        for (int i = 0; i < data.sats.size(); i++) for (int j = i + 1; j < data.sats.size(); j++) {
            SatNet.MapData.SatEntry a = data.sats.get(i), b = data.sats.get(j);
            double dx = a.x - b.x, dz = a.z - b.z;
            // Two satellites are linked when their distance is within the larger of their link
            // ranges and both are online; squared values avoid a square root.
            double lr = Math.max(a.link(), b.link());
            if (dx * dx + dz * dz <= lr * lr && a.online && b.online) {
                line(g, sx(a.x), sy(a.z), sx(b.x), sy(b.z), 0xA05AB4FF, 3);
            }
        }
        // satellites
        for (SatNet.MapData.SatEntry s : data.sats) {
            // The first matching case wins: offline, then hijacked, then selected, then mega
            // relay, mega, relay, and plain blue.
            int c = !s.online ? DIM
                : s.hijacked > 0 ? 0xFF80E0FF
                : s.number == selected ? GOLD : s.mega && s.relay ? 0xFFB0F0FF
                : s.mega ? 0xFFFF70C0 : s.relay ? 0xFF9FE0FF : BLUE;
            // The red reach ring is drawn only when it differs from the footprint and only for
            // online satellites that are not relays.
            if (s.reach() != s.radius() && s.online && !s.relay) {
                circle(g, sx(s.x), sy(s.z), s.reach() * scale, 0x50FF4030); // reach
            }
            // The footprint uses the satellite colour with its alpha replaced by 0xC0.
            circle(g, sx(s.x), sy(s.z), s.radius() * scale, (c & 0xFFFFFF) | 0xC0000000); // footprint
            satIcon(g, Math.round(sx(s.x)), Math.round(sy(s.z)), c, s.number == selected);
            g.m_280056_(f_96547_, String.valueOf(s.number),
                Math.round(sx(s.x)) + 7, Math.round(sy(s.z)) - 4, c, true);
        }
        // uplink tower
        int lx = Math.round(sx(data.uplink.m_123341_() + 0.5));
        int ly = Math.round(sy(data.uplink.m_123343_() + 0.5));
        g.m_280509_(lx - 3, ly - 3, lx + 3, ly + 3, 0xFF3060FF);
        g.m_280509_(lx - 1, ly - 5, lx + 1, ly + 5, 0xFF9FC8FF);
        g.m_280509_(lx - 5, ly - 1, lx + 5, ly + 1, 0xFF9FC8FF);
        // tracked last-seen marker
        if (data.tracked != null && data.hasLast) {
            int tx = Math.round(sx(data.lastX)), tz = Math.round(sy(data.lastZ));
            circle(g, tx, tz, 7, 0xFFFF9030);
        }
        // players
        for (SatNet.MapData.PlayerEntry p : data.players) {
            int px = Math.round(sx(p.x)), pz = Math.round(sy(p.z));
            int c = p.metro ? GOLD : 0xFFE8E8E8;
            g.m_280509_(px - 2, pz - 2, px + 2, pz + 2, 0xFF000000);
            g.m_280509_(px - 1, pz - 1, px + 1, pz + 1, c);
            if (p.id.equals(pickedPlayer) || p.id.equals(data.tracked)) {
                circle(g, px, pz, 5, p.id.equals(data.tracked) ? 0xFFFF9030 : 0xFFFFFFFF);
            }
            // Metro players get a "!" that is shown for 10 ticks and hidden for 10.
            if (p.metro && (ticks / 10) % 2 == 0) {
                g.m_280056_(f_96547_, "!", px + 4, pz - 9, GOLD, true);
            }
        }
        // strike target
        if (target != null) {
            int tx = Math.round(sx(target[0])), tz = Math.round(sy(target[1]));
            // While a strike is armed the marker swaps between white and red every 4 ticks.
            int c = confirmStrike > 0 && (ticks / 4) % 2 == 0 ? 0xFFFFFFFF : RED;
            // The ring is 8 blocks across in world terms but never under 4 px; the four bars form
            // a crosshair with a gap around the centre.
            circle(g, tx, tz, Math.max(4, 8 * scale), c);
            g.m_280509_(tx - 8, tz, tx - 3, tz + 1, c);
            g.m_280509_(tx + 3, tz, tx + 8, tz + 1, c);
            g.m_280509_(tx, tz - 8, tx + 1, tz - 3, c);
            g.m_280509_(tx, tz + 3, tx + 1, tz + 8, c);
        }
        g.m_280618_();

        panel(g, mx, my);
        // The buttons are drawn after the panel, and the tooltip last so it sits on top.
        super.m_88315_(g, mx, my, partial);
        tooltip(g, mx, my);
    }

    private void grid(GuiGraphics g) {
        // Grid spacing in blocks is chosen by zoom: 32 above 1 px per block, 128 above 0.3, else
        // 512.
        int step = scale > 1 ? 32 : scale > 0.3f ? 128 : 512;
        // The first line is snapped down to a multiple of step; a left edge at world -70 with step
        // 32 starts at -96, off the view and clipped.
        double x0 = Math.floor(wx(mapX0()) / step) * step;
        double z0 = Math.floor(wz(mapY0()) / step) * step;
        for (double x = x0; x < wx(mapX1()); x += step) {
            int s = Math.round(sx(x));
            g.m_280509_(s, mapY0(), s + 1, mapY1(), 0x14FFFFFF);
        }
        for (double z = z0; z < wz(mapY1()); z += step) {
            int s = Math.round(sy(z));
            g.m_280509_(mapX0(), s, mapX1(), s + 1, 0x14FFFFFF);
        }
    }

    /** Small satellite icon with two side panels; outlined when selected. */
    private static void satIcon(GuiGraphics g, int x, int y, int c, boolean sel) {
        g.m_280509_(x - 2, y - 2, x + 2, y + 2, 0xFF000000);
        g.m_280509_(x - 1, y - 1, x + 1, y + 1, c);
        g.m_280509_(x - 7, y - 1, x - 3, y + 1, 0xFF3A70C0);
        g.m_280509_(x + 3, y - 1, x + 7, y + 1, 0xFF3A70C0);
        if (sel) g.m_280637_(x - 9, y - 4, 18, 8, GOLD);
    }

    private static void circle(GuiGraphics g, float x, float y, float r, int c) {
        // The ring is drawn as separate pixels, clamp(r * 1.5, 16, 240) of them, so large rings
        // look dotted.
        int n = Mth.m_14045_((int) (r * 1.5f), 16, 240);
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n;
            int px = Math.round(x + (float) Math.cos(a) * r);
            int py = Math.round(y + (float) Math.sin(a) * r);
            g.m_280509_(px, py, px + 1, py + 1, c);
        }
    }

    private static void line(GuiGraphics g, float x0, float y0, float x1, float y1, int c, int dash) {
        float len = (float) Math.hypot(x1 - x0, y1 - y0);
        // One sample per pixel of length, at least one, with both ends included.
        int n = Math.max(1, (int) len);
        for (int i = 0; i <= n; i++) {
            // With dash 3, samples 3-5, 9-11 and so on are skipped, giving three on and three off.
            if (dash > 0 && ((i / dash) % 2) == 1) continue;
            int px = Math.round(Mth.m_14179_((float) i / n, x0, x1));
            int py = Math.round(Mth.m_14179_((float) i / n, y0, y1));
            g.m_280509_(px, py, px + 1, py + 1, c);
        }
    }

    // ---- panel ----
    private void panel(GuiGraphics g, int mx, int my) {
        int px = this.f_96543_ - PANEL, top = 24;
        g.m_280614_(f_96547_, Component.m_237110_("screen.metromanlives.sat.list", data.sats.size()),
            px, 8, GOLD, false);

        // The list ends above the 88 px button block and a 34 px area for the tracking or target
        // text.
        int bottom = this.f_96544_ - 8 - 88 - 34;
        int rows = Math.max(1, (bottom - top) / ROW);
        // The scroll offset is clamped here on every frame, so the wheel handler may push it out
        // of range and this corrects it before use.
        listScroll = Mth.m_14045_(listScroll, 0, Math.max(0, data.sats.size() - rows));
        if (data.sats.isEmpty()) {
            g.m_280554_(f_96547_, Component.m_237115_("screen.metromanlives.sat.none"),
                px, top, PANEL - 10, DIM);
        }
        for (int i = 0; i < rows && i + listScroll < data.sats.size(); i++) {
            SatNet.MapData.SatEntry s = data.sats.get(i + listScroll);
            int y = top + i * ROW;
            boolean hover = mx >= px && mx < this.f_96543_ - 8 && my >= y && my < y + ROW - 2;
            g.m_280509_(px, y, this.f_96543_ - 8, y + ROW - 2,
                s.number == selected ? 0x60FFC840 : hover ? 0x30FFFFFF : 0x20000000);
            String status = !s.online ? "screen.metromanlives.sat.climbing"
                : s.hijacked > 0 ? "screen.metromanlives.sat.jammed"
                : s.cooldown > 0 ? "screen.metromanlives.sat.cooling"
                : "screen.metromanlives.sat.ready";
            g.m_280614_(f_96547_, Component.m_237110_(s.mega
                ? s.relay ? "screen.metromanlives.sat.mega_relay_name"
                : "screen.metromanlives.sat.mega_name"
                : s.relay ? "screen.metromanlives.sat.relay_name"
                : "screen.metromanlives.sat.name", s.number),
                px + 3, y + 2, s.mega && s.relay ? 0xFFB0F0FF : s.mega ? 0xFFFF70C0
                : s.relay ? 0xFF9FE0FF : 0xFFFFFFFF, false);
            Component st = s.cooldown > 0 && s.online && s.hijacked == 0
                ? Component.m_237110_(status, (s.cooldown + 19) / 20)
                : Component.m_237115_(status);
            g.m_280614_(f_96547_, st, this.f_96543_ - 11 - f_96547_.m_92852_(st), y + 2,
                s.hijacked > 0 ? 0xFF80E0FF : DIM, false);
            // Battery and health are drawn as fractions; battery turns orange below half.
            bar(g, px + 3, y + 13, PANEL - 17, s.battery, s.battery < 0.5f ? 0xFFFF7040 : 0xFFFFD040);
            bar(g, px + 3, y + 18, PANEL - 17, s.health, 0xFF60D060);
        }

        // operations area
        int iy = bottom + 2;
        // Tracking info takes the text area over a manual target, and the hint appears only when
        // neither exists.
        if (data.tracked != null) {
            g.m_280614_(f_96547_, Component.m_237110_("screen.metromanlives.sat.tracking",
                data.trackedName), px, iy, 0xFFFF9030, false);
            String where = data.hasLast ? (int) data.lastX + ", " + (int) data.lastZ : "?";
            g.m_280614_(f_96547_, Component.m_237110_("screen.metromanlives.sat.last_seen", where),
                px, iy + 11, DIM, false);
        } else if (target != null) {
            g.m_280614_(f_96547_, Component.m_237110_("screen.metromanlives.sat.target",
                (int) target[0], (int) target[1]), px, iy, RED, false);
        } else {
            g.m_280614_(f_96547_, Component.m_237115_("screen.metromanlives.sat.hint"),
                px, iy, DIM, false);
        }
    }

    private static void bar(GuiGraphics g, int x, int y, int w, float v, int c) {
        g.m_280509_(x, y, x + w, y + 3, 0xFF101820);
        // The filled part is w times the value clamped to 0..1, so a value of 0.5 on a 143 px bar
        // fills 72 px.
        g.m_280509_(x, y, x + Math.round(w * Mth.m_14036_(v, 0.0F, 1.0F)), y + 3, c);
    }

    private void tooltip(GuiGraphics g, int mx, int my) {
        if (!onMap(mx, my)) return;
        // Players are tested first, so a player over a satellite icon gets the tooltip.
        SatNet.MapData.PlayerEntry p = playerAt(mx, my);
        if (p != null) {
            g.m_280557_(f_96547_, Component.m_237113_(p.name + "  (" + (int) p.x + ", " + (int) p.z + ")"), mx, my);
            return;
        }
        SatNet.MapData.SatEntry s = satAt(mx, my);
        if (s != null) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237110_("screen.metromanlives.sat.name", s.number));
            lines.add(Component.m_237110_("screen.metromanlives.sat.tip",
                (int) s.x, s.y, (int) s.z));
            lines.add(Component.m_237110_("screen.metromanlives.sat.tip_power",
                Math.round(s.battery * 100), Math.round(s.health * 100)));
            g.m_280666_(f_96547_, lines, mx, my);
        }
    }

    @Nullable private SatNet.MapData.SatEntry satAt(double mx, double my) {
        for (SatNet.MapData.SatEntry s : data.sats) {
            // The hit box is 7 px sideways and 4 px up or down, matching the icon with its side
            // panels.
            if (Math.abs(sx(s.x) - mx) <= 7 && Math.abs(sy(s.z) - my) <= 4) return s;
        }
        return null;
    }

    @Nullable private SatNet.MapData.PlayerEntry playerAt(double mx, double my) {
        for (SatNet.MapData.PlayerEntry p : data.players) {
            if (Math.abs(sx(p.x) - mx) <= 4 && Math.abs(sy(p.z) - my) <= 4) return p;
        }
        return null;
    }

    // ---- input ----
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The buttons get the click first; only unclaimed clicks reach the list and the map.
        if (super.m_6375_(mx, my, button)) return true;
        int px = this.f_96543_ - PANEL;
        if (mx >= px && mx < this.f_96543_ - 8 && my >= 24) {
            int i = (int) ((my - 24) / (double) ROW) + listScroll;
            if (my >= this.f_96544_ - 8 - 88 - 34) return false;
            // These bounds repeat the panel's list geometry, so a click below the last shown row
            // or in the operations area selects nothing.
            if ((int) ((my - 24) / (double) ROW) >= Math.max(1, (this.f_96544_ - 8 - 88 - 34 - 24) / ROW)) return false;
            if (i >= 0 && i < data.sats.size()) {
                SatNet.MapData.SatEntry s = data.sats.get(i);
                selected = s.number;
                // Picking from the list also centres the view on that satellite and cancels an
                // armed landing.
                cx = s.x;
                cz = s.z;
                confirmLand = 0;
                return true;
            }
            return false;
        }
        if (!onMap(mx, my)) return false;
        if (button == 1) { // right click sets the strike target
            // Right-click aims at the exact world point and drops any picked player, so tracking
            // no longer moves the target; an armed strike is cancelled.
            target = new double[]{ wx(mx), wz(my) };
            pickedPlayer = null;
            confirmStrike = 0;
            return true;
        }
        if (button == 0) {
            SatNet.MapData.PlayerEntry p = playerAt(mx, my);
            if (p != null) {
                pickedPlayer = p.id;
                target = new double[]{ p.x, p.z };
                confirmStrike = 0;
                return true;
            }
            SatNet.MapData.SatEntry s = satAt(mx, my);
            if (s != null) {
                selected = s.number;
                confirmLand = 0;
                return true;
            }
            // A left click on empty map clears the pick but keeps the target, and starts panning.
            pickedPlayer = null;
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        dragging = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (dragging) {
            // Subtracting the scaled mouse movement makes the map follow the cursor; dragging is
            // set only by a map click but keeps panning if the cursor leaves the map.
            cx -= dx / scale;
            cz -= dy / scale;
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (onMap(mx, my)) {
            // pivot around the cursor
            double wx = wx(mx), wz = wz(my);
            // Each wheel notch multiplies the zoom by 1.2 within 0.05..8, and the centre is then
            // solved again so the world point under the cursor stays put. Cursor 60 px right of
            // centre over world x 160, zooming 1 to 1.2, gives cx = 160 - 60 / 1.2 = 110.
            scale = Mth.m_14036_(scale * (float) Math.pow(1.2, delta), 0.05f, 8f);
            cx = wx - (mx - (mapX0() + mapX1()) / 2.0) / scale;
            cz = wz - (my - (mapY0() + mapY1()) / 2.0) / scale;
            return true;
        }
        if (mx >= this.f_96543_ - PANEL) {
            // Over the panel each notch moves the list one row, opposite to the wheel sign.
            listScroll -= (int) Math.signum(delta);
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_7861_() {
        // Releases every texture this screen registered and empties both maps, so a new screen
        // registers its own.
        for (ResourceLocation id : textureIds.values()) {
            Minecraft.m_91087_().m_91097_().m_118513_(id);
        }
        textures.clear();
        textureIds.clear();
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
