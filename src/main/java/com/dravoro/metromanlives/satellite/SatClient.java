/*
 * Runs the client side of the satellite camera. The last view state from the server, set by
 * onView, drives a full-screen overlay drawn each frame. It also drives a scroll-wheel zoom that
 * eases toward its target each client tick and divides the FOV modifier, and key handling that
 * turns presses into numbered SatNet.viewInput requests. The flash and red-sky counters are shared
 * timers: client ticks count them down, and both the overlay and the fog hook read them. onMap
 * opens or refreshes the map screen, logging out resets all of this state, and Setup registers
 * renderers, key mappings and overlays on the mod bus.
 */
package com.dravoro.metromanlives.satellite;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/** Client-side view mode: full-screen overlay, FOV zoom, key input. */
public final class SatClient {
    private SatClient() {}

    /**
     * Sends input code 0 to leave the view. All five keys only act in game, and each is registered
     * in Setup.keys.
     */
    public static final KeyMapping EXIT_KEY = new KeyMapping(
            "key.metromanlives.sat_exit", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_BACKSPACE, "key.categories.metromanlives");
    /**
     * Sends input code 1, at most once a second per onClientTick, or opens the broadcast screen
     * when a mega satellite is in broadcast mode.
     */
    public static final KeyMapping FIRE_KEY = new KeyMapping(
            "key.metromanlives.sat_fire", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.metromanlives");
    /**
     * Sends input code 2; together with NEXT_KEY it forms the switch hint in the top bar.
     */
    public static final KeyMapping PREV_KEY = new KeyMapping(
            "key.metromanlives.sat_prev", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT, "key.categories.metromanlives");
    public static final KeyMapping NEXT_KEY = new KeyMapping(
            "key.metromanlives.sat_next", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT, "key.categories.metromanlives");
    /**
     * Sends input code 4; the mega-mode line names it as the key that changes mode.
     */
    public static final KeyMapping MODE_KEY = new KeyMapping(
            "key.metromanlives.sat_mode", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UP, "key.categories.metromanlives");

    /**
     * Last view state from the server. onView replaces it wholesale and logout resets it; nothing
     * here edits its fields.
     */
    static SatNet.ViewState view = SatNet.ViewState.off();
    /**
     * Target zoom set by the scroll wheel and kept within 1..MAX_ZOOM. zoomShown closes 35% of the
     * gap each tick: going from 1 to 2 it shows 1.35, then about 1.58.
     */
    static float zoom = 1f;
    static float zoomShown = 1f;
    static final float MAX_ZOOM = 12f;

    /**
     * Ticks left of the screen flash; flash() raises it to at least 12 and client ticks count it
     * down.
     */
    private static int flash;

    /** Ticks left of the red sky wash. */
    private static int redSky;
    /**
     * Wall-clock time of the last fire press that was acted on, used for the one-per-second
     * throttle.
     */
    private static long fireSentMs;

    /**
     * Overlay callback registered above all layers. The flash and red-sky washes draw even with no
     * view open; the camera HUD draws only while a view is active.
     */
    private static void render(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        if (redSky > 0) {
            // k pulses over wall-clock time, and the modulo keeps the float argument small enough
            // to stay precise.
            float k = 0.5f + 0.5f * Mth.m_14031_((System.currentTimeMillis() % 100000) / 150f);
            // Alpha fades out over the last four ticks: with redSky at 2 and k at 1, it is 0.5
            // times 80, which is 40.
            int alpha = (int) (Math.min(1f, redSky / 4f) * (40 + 40 * k));
            g.m_280509_(0, 0, w, h, (alpha << 24) | 0xC01008);
        }
        if (flash > 0) {
            // Uses the partial tick for a smooth fade over 12 ticks, and squaring makes the fade
            // ease out. For example, flash 6 with partial 0 gives 0.5, which squares to 0.25 and
            // an alpha of 55.
            float a = Math.min(1f, (flash - partial) / 12f);
            int alpha = (int) (a * a * 220);
            g.m_280509_(0, 0, w, h, (alpha << 24) | 0xFFF2C0);
        }
        if (!view.active) return;
        Minecraft mc = Minecraft.m_91087_();
        Font f = mc.f_91062_;
        // World game time drives the scanline, scan band and REC blink; it is 0 when no level is
        // loaded.
        long t = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();

        // A faint blue-green tint so the camera feed reads as a camera, not the scene.
        g.m_280509_(0, 0, w, h, 0x18203040);
        // Letterbox bars take a fourteenth of the screen height, but never less than 12 pixels.
        int bar = Math.max(12, h / 14);
        g.m_280509_(0, 0, w, bar, 0xB0000000);
        g.m_280509_(0, h - bar, w, h, 0xB0000000);
        // Scanlines: subtle, alive.
        for (int y = (int) (t % 4); y < h; y += 4) g.m_280509_(0, y, w, y + 1, 0x10000000);
        // A slow bright band rolling down.
        int scan = (int) ((t * 3) % (h + 40)) - 20;
        // scan runs from -20 to h+19 at 3 pixels per tick, so the band enters and leaves
        // off-screen.
        g.m_280509_(0, scan, w, scan + 2, 0x2080C0FF);

        int cx = w / 2, cy = h / 2;
        // A strike is ready over a relay regardless of cooldown; otherwise it needs no cooldown
        // and some battery. && binds tighter than ||.
        boolean ready = view.relay || view.cooldown <= 0 && view.battery > 0;
        int col = ready ? 0xFFFF3020 : 0xFF808080;
        // Targeting brackets — the view always has a reticle.
        int r = 14;
        // Eight thin rectangles form four L-shaped corners of a 28-pixel box, and the last one is
        // a 2x2 centre dot.
        g.m_280509_(cx - r, cy - r, cx - r + 6, cy - r + 1, col);
        g.m_280509_(cx - r, cy - r, cx - r + 1, cy - r + 6, col);
        g.m_280509_(cx + r - 6, cy - r, cx + r, cy - r + 1, col);
        g.m_280509_(cx + r - 1, cy - r, cx + r, cy - r + 6, col);
        g.m_280509_(cx - r, cy + r - 1, cx - r + 6, cy + r, col);
        g.m_280509_(cx - r, cy + r - 6, cx - r + 1, cy + r, col);
        g.m_280509_(cx + r - 6, cy + r - 1, cx + r, cy + r, col);
        g.m_280509_(cx + r - 1, cy + r - 6, cx + r, cy + r, col);
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, col);

        // Cursor readout: block coordinates of the looked-at block,
        // marked with ✕ when it lies outside the satellite's reach.
        String at = "";
        if (mc.f_91073_ != null && mc.m_91288_() != null) {
            // Casts a ray 700 blocks along the camera entity's view, against block outlines and
            // any fluid, far beyond normal reach.
            Vec3 eye = mc.m_91288_().m_20299_(partial);
            Vec3 to = eye.m_82549_(mc.m_91288_().m_20252_(partial).m_82490_(700));
            BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(eye, to,
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, mc.m_91288_()));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // Reach is tested horizontally only, from the satellite centre cx/cz, by comparing
                // squared distances so no square root is needed.
                double dx = hit.m_82450_().f_82479_ - view.cx, dz = hit.m_82450_().f_82481_ - view.cz;
                boolean inside = dx * dx + dz * dz <= (double) view.reach() * view.reach();
                at = hit.m_82425_().m_123341_() + ", " + hit.m_82425_().m_123342_() + ", "
                        + hit.m_82425_().m_123343_() + (inside ? "" : "  \u2715");
            }
        }
        if (!at.isEmpty()) {
            g.m_280056_(f, at, cx - f.m_92895_(at) / 2, cy + r + 5, 0xFFFF6050, false);
        }

        // Centres 8-pixel text vertically in the top bar.
        int ty = (bar - 8) / 2;
        String head = Component.m_237110_("satellite.metromanlives.hud.title", view.number).getString();
        g.m_280056_(f, head, 8, ty, 0xFF7FD0FF, false);
        // REC blinks every 10 game ticks. The spaces keep the label's width, and its x comes from
        // the dotted width so the label never shifts.
        String rec = (t / 10) % 2 == 0 ? "\u25cf REC" : "  REC";
        g.m_280056_(f, rec, w - 8 - f.m_92895_("\u25cf REC"), ty, 0xFFFF4040, false);
        // Shows the eased zoom, so the readout counts smoothly toward the target.
        String cap = String.format("%.1fx", zoomShown);
        g.m_280056_(f, cap, cx - f.m_92895_(cap) / 2, ty, 0xFFFFFFFF, false);

        // Battery gauge + strike status: the two things you act on.
        int bw = 80, bx = 8, by = h - bar + (bar - 6) / 2;
        // Draws a 1-pixel frame around a 6-pixel gauge, centred vertically in the bottom bar.
        g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + 7, 0xFF7FD0FF);
        g.m_280509_(bx, by, bx + bw, by + 6, 0xFF101820);
        // Battery is treated as a 0..1 fraction and clamped before scaling; below a quarter the
        // fill changes colour.
        int fillW = (int) (bw * Mth.m_14036_(view.battery, 0f, 1f));
        g.m_280509_(bx, by, bx + fillW, by + 6, view.battery < 0.25f ? 0xFFFF5040 : 0xFFFFD040);
        // Relay text wins over cooldown. Cooldown ticks round up to whole seconds: 21 ticks gives
        // (21+19)/20, which is 2.
        String strike = view.relay
                ? Component.m_237115_("satellite.metromanlives.hud.relay").getString()
                : view.cooldown > 0
                        ? Component.m_237110_("satellite.metromanlives.hud.cooling",
                                (view.cooldown + 19) / 20).getString()
                        : Component.m_237115_("satellite.metromanlives.hud.ready").getString();
        g.m_280056_(f, strike, bx + bw + 8, by - 1, view.cooldown > 0 ? 0xFF909090 : 0xFFFF6040, false);

        String keys = Component.m_237110_("satellite.metromanlives.hud.keys",
                FIRE_KEY.m_90863_(), EXIT_KEY.m_90863_()).getString();
        g.m_280056_(f, keys, w - 8 - f.m_92895_(keys), by - 1, 0xFFB0C8D8, false);
        String sw = Component.m_237110_("satellite.metromanlives.hud.switch",
                PREV_KEY.m_90863_(), NEXT_KEY.m_90863_()).getString();
        // The switch hint sits in the top bar left of the REC label; the 20-pixel offset covers
        // the 8-pixel edge gap plus spacing.
        g.m_280056_(f, sw, w - 20 - f.m_92895_("\u25cf REC") - f.m_92895_(sw), ty, 0xFFB0C8D8, false);

        // Mega satellites also get the mode strip above the bottom bar.
        if (view.mega) megaHud(g, f, w, h, bar, t);
    }

    /** Row of the unlocked mega modes with the current one highlighted, plus its cost and cooldown. */
    private static void megaHud(GuiGraphics g, Font f, int w, int h, int bar, long t) {
        // view.modes is a bitmask indexed by enum ordinal; only set bits are listed, in enum
        // order.
        MegaModes.Mode cur = MegaModes.Mode.of(view.mode);
        List<MegaModes.Mode> list = new ArrayList<>();
        for (MegaModes.Mode m : MegaModes.Mode.values())
            if ((view.modes & (1 << m.ordinal())) != 0) list.add(m);
        // With no unlocked mode nothing is drawn, which also keeps the next line from dividing by
        // zero.
        if (list.isEmpty()) return;
        // Cells are at most 52 pixels wide and shrink to fit the width minus 40. For example, w
        // 200 with 5 modes gives min(52, 32), which is 32.
        int cell = Math.min(52, (w - 40) / list.size());
        int x0 = w / 2 - (cell * list.size()) / 2, y = h - bar - 30;
        g.m_280509_(x0 - 4, y - 4, x0 + cell * list.size() + 4, y + 26, 0x90000000);
        for (int i = 0; i < list.size(); i++) {
            MegaModes.Mode m = list.get(i);
            boolean on = m == cur;
            int x = x0 + i * cell;
            if (on) {
                // Highlight alpha swings between 20 and 140 with game time.
                int pulse = (int) (80 + 60 * Math.sin(t * 0.3));
                g.m_280509_(x, y - 2, x + cell - 2, y + 11, (pulse << 24) | 0x40A0FF);
            }
            String name = Component.m_237115_("satellite.metromanlives.mode." + m.key() + ".short").getString();
            // Names wider than the cell are cut to fit its width minus 4 pixels.
            if (f.m_92895_(name) > cell - 4) name = f.m_92834_(name, cell - 4);
            g.m_280056_(f, name, x + (cell - 2 - f.m_92895_(name)) / 2, y, on ? 0xFFFFFFFF : 0xFF7090A8, false);
        }
        // The strike mode takes its cost from Sat.MEGA_STRIKE_COST rather than from the enum's
        // cost field.
        String line = Component.m_237110_("satellite.metromanlives.hud.mode",
                Component.m_237115_("satellite.metromanlives.mode." + cur.key()),
                cur == MegaModes.Mode.STRIKE ? Sat.MEGA_STRIKE_COST : cur.cost,
                MODE_KEY.m_90863_()).getString();
        if (view.cooldown > 0)
            line += "  " + Component.m_237110_("satellite.metromanlives.hud.cooling", (view.cooldown + 19) / 20).getString();
        g.m_280056_(f, line, w / 2 - f.m_92895_(line) / 2, y + 14, view.cooldown > 0 ? 0xFF909090 : 0xFFFFD060, false);
        // The docked count shows at the top left, under the bar, only when it is positive.
        if (view.docked > 0) {
            String dock = Component.m_237110_("satellite.metromanlives.hud.docked", view.docked).getString();
            g.m_280056_(f, dock, 8, bar + 6, 0xFF9FE0FF, false);
        }
    }

    /**
     * Refreshes an open map screen in place. Otherwise a new one opens only when the data asks for
     * it and no camera view is active.
     */
    static void onMap(SatNet.MapData data) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof SatMapScreen s) {
            s.update(data);
        } else if (data.open && !view.active) {
            mc.m_91152_(new SatMapScreen(data));
        }
    }

    static void onView(SatNet.ViewState v) {
        Minecraft mc = Minecraft.m_91087_();
        // Entering a view, or moving to a different satellite number, resets the zoom and closes
        // the map screen; updates to the same view keep the zoom.
        if (v.active && (!view.active || view.number != v.number)) {
            zoom = 1f; // a fresh camera starts wide
            if (mc.f_91080_ instanceof SatMapScreen) mc.m_91152_(null);
        }
        view = v;
    }

    /**
     * Keeps the longer of the current flash and a 12-tick one, so repeated calls never cut a flash
     * short.
     */
    static void flash() { flash = Math.max(flash, 12); }

    /** Washes the sky red for at least the given number of ticks. */
    public static void redSky(int ticks) { redSky = Math.max(redSky, ticks); }

    /** Only colours the sky when the local player is within range of the point. */
    static void redSkyIfNear(double x, double y, double z, double range, int ticks) {
        Player me = Minecraft.m_91087_().f_91074_;
        // Compares squared distance against the squared range; with no local player nothing
        // happens.
        if (me != null && me.m_20275_(x, y, z) < range * range) redSky(ticks);
    }

    public static boolean viewing() { return view.active; }

    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        private Setup() {}

        /**
         * Binds each satellite entity type and block entity type to its renderer.
         */
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModSatellite.SATELLITE.get(), SatelliteRenderer::new);
            event.registerEntityRenderer(ModSatellite.LAUNCH.get(), SatLaunchRenderer::new);
            event.registerEntityRenderer(ModSatellite.STRIKE.get(), OrbitalStrikeRenderer::new);
            event.registerEntityRenderer(ModSatellite.DECOY.get(), SatDecoyRenderer::new);
            event.registerEntityRenderer(ModSatellite.DEBRIS.get(), SatDebrisRenderer::new);
            event.registerEntityRenderer(ModSatellite.BEAM.get(), SatBeamRenderer::new);
            event.registerEntityRenderer(ModSatellite.SHIELD.get(), ShieldDomeRenderer::new);
            event.registerEntityRenderer(ModSatellite.HOLOGRAM.get(), SkyHologramRenderer::new);
            event.registerBlockEntityRenderer(ModSatellite.LAUNCH_PAD_BE.get(), LaunchPadRenderer::new);
            event.registerBlockEntityRenderer(ModSatellite.UPLINK_BE.get(), UplinkRenderer::new);
        }

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(EXIT_KEY);
            event.register(FIRE_KEY);
            event.register(PREV_KEY);
            event.register(NEXT_KEY);
            event.register(MODE_KEY);
        }

        @SubscribeEvent
        public static void overlays(RegisterGuiOverlaysEvent event) {
            // Both overlays draw above every other layer; render is the camera HUD.
            event.registerAboveAll("satellite_camera", SatClient::render);
            event.registerAboveAll("satellite_glasses", SatGlasses::hud);
        }
    }

    @Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
    public static final class Events {
        private Events() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Runs once per tick in the END phase. The timers and zoom easing advance even when no
            // view is open.
            if (event.phase != TickEvent.Phase.END) return;
            if (flash > 0) flash--;
            if (redSky > 0) redSky--;
            zoomShown += (zoom - zoomShown) * 0.35f;
            Minecraft mc = Minecraft.m_91087_();
            if (!view.active || mc.f_91074_ == null) {
                // Drain queued presses so none fire once the view opens.
                while (EXIT_KEY.m_90859_()) {}
                while (FIRE_KEY.m_90859_()) {}
                // Each m_90859_ call takes one queued press. The non-short-circuit | takes one
                // from each of the three keys per pass until all are empty.
                while (PREV_KEY.m_90859_() | NEXT_KEY.m_90859_() | MODE_KEY.m_90859_()) {}
                return;
            }
            while (EXIT_KEY.m_90859_()) SatNet.viewInput(0);
            // Every queued press is taken. Presses inside the one-second window are dropped, not
            // delayed.
            while (FIRE_KEY.m_90859_()) {
                // At most one fire request per second.
                long ms = System.currentTimeMillis();
                // Opening the broadcast screen also resets the window, because the timestamp is
                // stored before the mode check.
                if (ms - fireSentMs <= 1000) continue;
                fireSentMs = ms;
                // Broadcast mode opens a text screen instead of firing.
                if (view.mega && view.mode == MegaModes.Mode.BROADCAST.ordinal()) {
                    mc.m_91152_(new BroadcastScreen());
                    continue;
                }
                // Code 1 asks the server to fire in the current mode.
                SatNet.viewInput(1);
            }
            while (PREV_KEY.m_90859_()) SatNet.viewInput(2);
            while (NEXT_KEY.m_90859_()) SatNet.viewInput(3);
            while (MODE_KEY.m_90859_()) SatNet.viewInput(4);
        }

        /** High priority so the wheel zooms the view before other handlers see it. */
        @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
        public static void onScroll(InputEvent.MouseScrollingEvent event) {
            // receiveCanceled lets this handler see cancelled events, but only so it can skip
            // them.
            if (event.isCanceled() || !view.active) return;
            if (Minecraft.m_91087_().f_91080_ != null) return; // only zoom with no screen open
            if (event.getScrollDelta() == 0) return;
            // Each wheel notch multiplies the zoom by 1.2, so three notches up from 1 give about
            // 1.73. Negative deltas divide, and the clamp holds the result within 1..12.
            // Cancelling the event stops later handlers from also acting on the scroll.
            zoom = Mth.m_14036_(zoom * (float) Math.pow(1.2, event.getScrollDelta()), 1f, MAX_ZOOM);
            event.setCanceled(true);
        }

        @SubscribeEvent
        public static void onFov(ComputeFovModifierEvent event) {
            // Dividing the FOV modifier by the eased zoom narrows the view; zoom 2 halves it.
            if (view.active) event.setNewFovModifier(event.getNewFovModifier() / zoomShown);
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears all shared state so nothing carries over into the next world or server.
            view = SatNet.ViewState.off();
            zoom = zoomShown = 1f;
            flash = 0;
            redSky = 0;
        }

        /** Tints the fog red while the red sky lasts. */
        @SubscribeEvent
        public static void onFogColour(ViewportEvent.ComputeFogColor event) {
            if (redSky <= 0) return;
            // k pulses around 0.65 by up to 0.15, and each channel moves k of the way toward a
            // fixed reddish target. At k 0.65, about 35% of the original colour remains.
            float k = 0.65f + 0.15f * Mth.m_14031_((System.currentTimeMillis() % 100000) / 150f);
            event.setRed(Mth.m_14179_(k, event.getRed(), 0.85f));
            event.setGreen(Mth.m_14179_(k, event.getGreen(), 0.08f));
            event.setBlue(Mth.m_14179_(k, event.getBlue(), 0.05f));
        }
    }
}
