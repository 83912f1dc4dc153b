package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.MetroManLives;
import com.dravoro.metromanlives.engineer.EngNet;
import com.dravoro.metromanlives.engineer.EngPower;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The "Nanite Colors" tab in Palladium's powers screen.
 *
 * <p>When the selected tab belongs to {@link EngPower#COLORS_POWER}, this draws a colour editor
 * over the tab's inside area and handles its clicks and drags. The tab is recognised by
 * reflection on Palladium's {@code PowersScreen} ({@code selectedTab}, {@code overlayScreen})
 * and on the tab's {@code powerHolder}; if that fails once, the tab is disabled with a log
 * warning. Colour changes are sent through {@link EngNet}.
 */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class EngColorsTab {

    private static final String POWERS_SCREEN =
            "net.threetag.palladium.client.screen.power.PowersScreen";

    /** Size of the powers-screen window, and the offset and size of its inside area. */
    private static final int WINDOW_W = 252, WINDOW_H = 196;
    private static final int INSIDE_X = 9, INSIDE_Y = 18, INSIDE_W = 234, INSIDE_H = 169;

    /**
     * The first entry of each preset list equals the default in metal and crack and the reset
     * values in onClick.
     */
    private static final int[] METAL_PRESETS = {
            0xC9CED6, 0xE8ECF2, 0x9AA1AB, 0x5C636E, 0x2B2F36, 0xD4AF37, 0xB87333, 0x7FA7C9,
            0x8E6FB5, 0xB04A4A, 0x4F8A62, 0xF2C6D6};
    private static final int[] CRACK_PRESETS = {0xF2F6FF, 0x9FD8FF, 0x3FA9FF, 0x3FFFD2,
            0x7CFF4F, 0xFFE14F, 0xFF9A2E, 0xFF3A2A, 0xFF4FD8, 0xA85CFF, 0xFFFFFF,
            0x6A7BFF};

    private static final int SWATCH = 13, SWATCH_GAP = 4, SWATCH_X = 12;
    private static final int SLIDER_X = 26, SLIDER_W = 150, SLIDER_H = 5;   // R,G,B rows
    /** Top of the two sections (metal, cracks): name row, preset row, three slider rows. */
    private static final int[] ROW_Y = {22, 92};
    /**
     * Below the cracks section, whose last slider ends at 92 + 30 + 18 + 5 = 145; the button ends
     * at 163, inside the 169 px area.
     */
    private static final int RESET_Y = 136 + 14;
    private static final int RESET_W = 110, RESET_H = 13;

    private static int metal = 0xC9CED6;
    private static int crack = 0xF2F6FF;
    private static boolean open;
    private static int dragRow = -1, dragChannel = -1;   // which slider is being dragged

    /** Reflection handles, resolved on first use. */
    private static Field selectedTabField, overlayField;
    private static Field powerHolderField;   // looked up along the tab's class hierarchy
    private static boolean reflectionFailed;

    private EngColorsTab() {
    }

    // ---------------------------------------------------------------- tab gating

    private static boolean isOurTab(Screen screen) {
        // The class is matched by name, so this compiles and runs without Palladium. Once
        // reflectionFailed is set, every later call returns false at once.
        if (screen == null || reflectionFailed
                || !POWERS_SCREEN.equals(screen.getClass().getName())) {
            return false;
        }
        try {
            // Both fields are resolved together by getField, so they must be public on
            // PowersScreen or a supertype.
            if (selectedTabField == null) {
                selectedTabField = screen.getClass().getField("selectedTab");
                overlayField = screen.getClass().getField("overlayScreen");
            }
            if (overlayField.get(screen) != null) {
                return false;   // an overlay screen is open on top of the tab
            }
            Object tab = selectedTabField.get(screen);
            if (tab == null) {
                return false;
            }
            if (powerHolderField == null) {
                // getDeclaredField only sees fields declared on that exact class, hence the walk
                // up to the first superclass that declares powerHolder.
                for (Class<?> c = tab.getClass(); c != null && powerHolderField == null;
                     c = c.getSuperclass()) {
                    try {
                        powerHolderField = c.getDeclaredField("powerHolder");
                    } catch (NoSuchFieldException next) {
                        /* walk up until powerHolder is declared */
                    }
                }
                if (powerHolderField == null) {
                    throw new NoSuchFieldException("powerHolder");
                }
                powerHolderField.setAccessible(true);
            }
            Object holder = powerHolderField.get(tab);
            Object power = holder.getClass().getMethod("getPower").invoke(holder);
            Object id = power.getClass().getMethod("getId").invoke(power);
            return EngPower.COLORS_POWER.equals(id);
        } catch (Throwable t) {   // Throwable: any reflective or linkage failure
            reflectionFailed = true;   // disables the tab for good
            MetroManLives.LOGGER.warn(
                    "Nanite Colors tab disabled: Palladium's powers screen changed", t);
            return false;
        }
    }

    // ---------------------------------------------------------------- state

    private static void sync() {   // load the current colours once when the tab opens
        // Only loads while the tab is closed, so once open, local edits are not overwritten by
        // values read back from EngNet. onRender clears open whenever another screen or tab is
        // shown, so the next visit reloads.
        if (!open && Minecraft.m_91087_().f_91074_ != null) {
            int[] c = EngNet.colors(Minecraft.m_91087_().f_91074_.m_20148_());
            metal = c[0];
            crack = c[1];
            open = true;
        }
    }

    private static int get(int row) {
        return row == 0 ? metal : crack;
    }

    private static void set(int row, int rgb) {
        // Masking to 24 bits keeps alpha out of the stored colour; every draw ORs in 0xFF000000
        // itself.
        if (row == 0) metal = rgb & 0xFFFFFF;
        else crack = rgb & 0xFFFFFF;
        if (Minecraft.m_91087_().f_91074_ != null) {   // update the client-side colour cache
            EngNet.COLORS.put(Minecraft.m_91087_().f_91074_.m_20148_(),
                    new int[]{metal, crack});
        }
    }

    private static void send() {
        // Both colours always go out together, so each send carries the full state.
        EngNet.sendSetColors(metal, crack);
    }

    private static void click() {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }

    private static int x0(Screen s) {
        // Matches the centred window: a width of 427 gives (427 - 252) / 2 = 87, plus 9 = 96.
        return (s.f_96543_ - WINDOW_W) / 2 + INSIDE_X;   // left edge of the inside area
    }

    private static int y0(Screen s) {
        return (s.f_96544_ - WINDOW_H) / 2 + INSIDE_Y;   // top edge of the inside area
    }

    // ---------------------------------------------------------------- events

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (!isOurTab(screen)) {
            // Clearing dragRow here means a later release sends nothing for a drag that was under
            // way.
            open = false;
            dragRow = -1;
            return;
        }
        sync();
        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.m_91087_().f_91062_;
        int x0 = x0(screen), y0 = y0(screen);
        int mx = event.getMouseX(), my = event.getMouseY();

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);   // above the tab's own content + buttons
        // Backdrop over the tab's inside area.
        g.m_280509_(x0, y0, x0 + INSIDE_W, y0 + INSIDE_H, 0xF00E1013);

        g.m_280137_(font, "Nanite Colors", x0 + INSIDE_W / 2, y0 + 7, 0xFFE8ECF2);

        String[] names = {"Metal", "Cracks"};
        String[] hints = {"Your liquid-metal body", "The glow in your armour's seams"};
        int[][] presets = {METAL_PRESETS, CRACK_PRESETS};
        for (int row = 0; row < 2; row++) {
            int ry = y0 + ROW_Y[row];
            int c = get(row);
            // section header and hint
            g.m_280056_(font, names[row], x0 + SWATCH_X, ry, 0xFFFFFFFF, false);
            g.m_280056_(font, hints[row],
                    x0 + SWATCH_X + font.m_92895_(names[row]) + 6, ry, 0xFF7D8590, false);
            // preset row
            for (int i = 0; i < presets[row].length; i++) {
                // Swatches sit 17 px apart: the twelfth ends at 12 + 11 * 17 + 13 = 212, inside
                // the 234 px area.
                int sx = x0 + SWATCH_X + i * (SWATCH + SWATCH_GAP);
                int sy = ry + 12;
                // Exact 24-bit match, so a colour changed by a slider highlights no preset.
                boolean sel = presets[row][i] == c;
                boolean hover = mx >= sx && mx < sx + SWATCH && my >= sy && my < sy + SWATCH;
                g.m_280509_(sx - 1, sy - 1, sx + SWATCH + 1, sy + SWATCH + 1,
                        sel ? 0xFFFFFFFF : hover ? 0xFF9AA3AD : 0xFF30353C);
                g.m_280509_(sx, sy, sx + SWATCH, sy + SWATCH, 0xFF000000 | presets[row][i]);
            }
            // R/G/B sliders
            String[] ch = {"R", "G", "B"};
            int[] tints = {0xFFFF5050, 0xFF50FF70, 0xFF5090FF};
            for (int k = 0; k < 3; k++) {
                // Slider rows are 9 px apart, starting 30 below the section top; sliderAt must use
                // the same offsets.
                int sy = ry + 30 + k * 9;
                // k selects red, green or blue by shift 16, 8 or 0; for 0xC9CED6 and k = 1 this
                // gives 0xCE = 206.
                int v = (c >> (16 - 8 * k)) & 0xFF;
                int bx = x0 + SLIDER_X;
                g.m_280056_(font, ch[k], x0 + SWATCH_X, sy - 2, tints[k], false);
                g.m_280509_(bx, sy, bx + SLIDER_W, sy + SLIDER_H, 0xFF262A30);
                // Fill width scales v to the bar: 206 gives round(150 * 206 / 255) = 121 px.
                g.m_280509_(bx, sy, bx + Math.round(SLIDER_W * v / 255f), sy + SLIDER_H,
                        tints[k] & 0xC0FFFFFF);
                int kx = bx + Math.round(SLIDER_W * v / 255f);
                g.m_280509_(kx - 1, sy - 2, kx + 2, sy + SLIDER_H + 2, 0xFFF2F2F2);
                g.m_280056_(font, String.valueOf(v), bx + SLIDER_W + 6, sy - 2, 0xFF9AA3AD, false);
            }
            // big preview swatch at the right
            int px = x0 + INSIDE_W - SWATCH_X - 22;
            int py = ry + 30;
            g.m_280509_(px - 1, py - 1, px + 23, py + 23, 0xFF30353C);
            // The metal preview is filled with the metal colour; the cracks preview uses a fixed
            // dark plate.
            g.m_280509_(px, py, px + 22, py + 22, 0xFF000000 | (row == 0 ? metal : 0x16181C));
            if (row == 1) {   // cracks preview: a plus in the crack colour on a dark plate
                g.m_280509_(px + 3, py + 10, px + 19, py + 12, 0xFF000000 | crack);
                g.m_280509_(px + 10, py + 3, px + 12, py + 19, 0xFF000000 | crack);
            }
        }
        // reset
        int rx = x0 + (INSIDE_W - RESET_W) / 2, ry = y0 + RESET_Y;
        boolean hover = mx >= rx && mx < rx + RESET_W && my >= ry && my < ry + RESET_H;
        g.m_280509_(rx, ry, rx + RESET_W, ry + RESET_H, hover ? 0xFF4A515B : 0xFF30353C);
        g.m_280137_(font, "Reset to the movie look", rx + RESET_W / 2, ry + 3, 0xFFE8ECF2);
        g.m_280168_().m_85849_();
    }

    /** @return {row, channel} of the slider under the cursor, or null. */
    private static int[] sliderAt(int x0, int y0, double mx, double my) {
        for (int row = 0; row < 2; row++) {
            for (int k = 0; k < 3; k++) {
                int sy = y0 + ROW_Y[row] + 30 + k * 9;
                // Hit boxes reach 3 px past the bar on each side, so neighbouring rows (9 apart,
                // 11 tall) overlap by 2 px and the lower channel index wins.
                if (mx >= x0 + SLIDER_X - 3 && mx <= x0 + SLIDER_X + SLIDER_W + 3
                        && my >= sy - 3 && my < sy + SLIDER_H + 3) {
                    return new int[]{row, k};
                }
            }
        }
        return null;
    }

    private static void slide(int row, int k, int x0, double mx) {
        // Maps the cursor across the bar to 0..255 and clamps, which covers the 3 px margin and
        // drags past either end; 75 px in gives round(127.5) = 128.
        int v = Mth.m_14045_((int) Math.round((mx - (x0 + SLIDER_X)) / SLIDER_W * 255), 0, 255);
        int shift = 16 - 8 * k;
        set(row, (get(row) & ~(0xFF << shift)) | (v << shift));
    }

    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        Screen screen = event.getScreen();
        if (event.getButton() != 0 || !isOurTab(screen)) {
            return;
        }
        sync();
        int x0 = x0(screen), y0 = y0(screen);
        double mx = event.getMouseX(), my = event.getMouseY();
        if (mx < x0 || mx >= x0 + INSIDE_W || my < y0 || my >= y0 + INSIDE_H) {
            return;   // outside the tab body: leave the click to Palladium
        }
        // Canceled before any hit test, so every left click inside the body is consumed, even on
        // empty space.
        event.setCanceled(true);
        int[][] presets = {METAL_PRESETS, CRACK_PRESETS};
        for (int row = 0; row < 2; row++) {
            int sy = y0 + ROW_Y[row] + 12;
            for (int i = 0; i < presets[row].length; i++) {
                int sx = x0 + SWATCH_X + i * (SWATCH + SWATCH_GAP);
                if (mx >= sx && mx < sx + SWATCH && my >= sy && my < sy + SWATCH) {
                    set(row, presets[row][i]);
                    send();
                    click();
                    return;
                }
            }
        }
        int[] s = sliderAt(x0, y0, mx, my);
        if (s != null) {
            dragRow = s[0];
            dragChannel = s[1];
            // Only updates the local colour; the network send waits for the release.
            slide(dragRow, dragChannel, x0, mx);   // also serves as a click-to-set
            return;
        }
        int rx = x0 + (INSIDE_W - RESET_W) / 2, ry = y0 + RESET_Y;
        // Restores the same values as the field defaults and the first presets.
        if (mx >= rx && mx < rx + RESET_W && my >= ry && my < ry + RESET_H) {
            set(0, 0xC9CED6);
            set(1, 0xF2F6FF);
            send();
            click();
        }
    }

    @SubscribeEvent
    public static void onDrag(ScreenEvent.MouseDragged.Pre event) {
        // Drags only act after a press landed on a slider; dragChannel is read only while dragRow
        // is not negative.
        if (dragRow < 0 || !isOurTab(event.getScreen())) {
            return;
        }
        slide(dragRow, dragChannel, x0(event.getScreen()), event.getMouseX());
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRelease(ScreenEvent.MouseButtonReleased.Pre event) {
        // A release of any mouse button ends the drag.
        if (dragRow < 0) {
            return;
        }
        dragRow = -1;
        send();   // one send per drag, not one per pixel
        click();
        if (isOurTab(event.getScreen())) {
            event.setCanceled(true);   // the matching press was canceled above, so its pair is too
        }
    }
}
