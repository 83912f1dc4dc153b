/*
 * Overlays an X-ray filter settings panel on Palladium's powers screen whenever the selected tab
 * belongs to the metromanlives:eye_settings power. The render handler draws four toggle rows in
 * front of the screen. The click handler flips the matching XrayFilters flag, saves it, plays a
 * sound, and consumes every left click inside the panel. Both handlers use the same layout
 * constants, so the hit areas line up with the drawn rows. The reflective lookups are cached in
 * static fields, and a single failure turns the tab off for the rest of the session.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.MetroManLives;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class EyeSettingsTab {

    private EyeSettingsTab() {}

    private static final String POWERS_SCREEN = "net.threetag.palladium.client.screen.power.PowersScreen";
    private static final ResourceLocation TAB_POWER = new ResourceLocation("metromanlives", "eye_settings");

    /**
     * The panel is placed as if the 252×196 window were centred on the screen, inset by INSIDE_X
     * and INSIDE_Y.
     */
    private static final int WINDOW_W = 252;
    private static final int WINDOW_H = 196;
    private static final int INSIDE_X = 9;
    private static final int INSIDE_Y = 18;
    private static final int INSIDE_W = 234;
    private static final int INSIDE_H = 169;

    /**
     * Row i starts at y0 + 46 + 27i. Its hit band runs from 4 px above that to 21 px below it,
     * which leaves a 2 px gap between rows.
     */
    private static final int ROW_Y0 = 46;
    private static final int ROW_H = 27;
    private static final int SWITCH_W = 34;
    private static final int SWITCH_H = 14;

    /**
     * LABELS, HINTS and COLORS are indexed in parallel with the indices used by get and flip.
     */
    private static final String[] LABELS = {
            "Ores", "Players", "Hostile mobs", "Chests & containers"
    };
    private static final String[] HINTS = {
            "Ore veins in their real colours",
            "Other players, glowing blue",
            "Monsters, glowing red",
            "Chests, barrels, carts, boats..."
    };
    private static final int[] COLORS = {
            0xFF4FE3D6, 0xFF4FA8FF, 0xFFFF4F4F, 0xFFFFC94F
    };

    private static Field selectedTabField;
    private static Field overlayField;
    private static Field powerHolderField;
    private static boolean reflectionFailed;

    /**
     * Any index other than 0 to 2 maps to containers.
     */
    private static boolean get(int i) {
        switch (i) {
            case 0: return XrayFilters.ores;
            case 1: return XrayFilters.players;
            case 2: return XrayFilters.hostiles;
            default: return XrayFilters.containers;
        }
    }

    private static void flip(int i) {
        switch (i) {
            case 0: XrayFilters.ores = !XrayFilters.ores; break;
            case 1: XrayFilters.players = !XrayFilters.players; break;
            case 2: XrayFilters.hostiles = !XrayFilters.hostiles; break;
            default: XrayFilters.containers = !XrayFilters.containers; break;
        }
        // The change is saved after every single toggle.
        XrayFilters.save();
    }

    // Palladium's powers screen is inspected by reflection; any mismatch disables the tab for the session.
    private static boolean isOurTab(Screen screen) {
        if (screen == null || reflectionFailed) return false;
        // The screen is matched by class name, so no Palladium class is needed at compile time.
        if (!POWERS_SCREEN.equals(screen.getClass().getName())) return false;
        try {
            if (selectedTabField == null) {
                // The public fields are looked up once and reused; the class name check above
                // ensures they come from the same class.
                selectedTabField = screen.getClass().getField("selectedTab");
                overlayField = screen.getClass().getField("overlayScreen");
            }
            // The panel stays hidden while the powers screen shows an overlay.
            if (overlayField.get(screen) != null) return false;
            Object tab = selectedTabField.get(screen);
            if (tab == null) return false;
            if (powerHolderField == null) {
                Class<?> c = tab.getClass();
                // The private field may be declared on a superclass, so each class up the chain is
                // searched.
                while (c != null && powerHolderField == null) {
                    try {
                        powerHolderField = c.getDeclaredField("powerHolder");
                    } catch (NoSuchFieldException e) {
                        c = c.getSuperclass();
                    }
                }
                if (powerHolderField == null) throw new NoSuchFieldException("powerHolder");
                powerHolderField.setAccessible(true);
            }
            Object holder = powerHolderField.get(tab);
            // A null holder or power throws, which lands in the catch block and disables the tab.
            Object power = holder.getClass().getMethod("getPower").invoke(holder);
            Object id = power.getClass().getMethod("getId").invoke(power);
            return TAB_POWER.equals(id);
        } catch (Throwable t) {
            reflectionFailed = true;
            MetroManLives.LOGGER.warn("Eye Settings tab disabled: Palladium's powers screen changed", t);
            return false;
        }
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (!isOurTab(screen)) return;
        XrayFilters.ensureLoaded();

        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.m_91087_().f_91062_;
        // This origin must match the one computed in onClick.
        int x0 = (screen.f_96543_ - WINDOW_W) / 2 + INSIDE_X;
        int y0 = (screen.f_96544_ - WINDOW_H) / 2 + INSIDE_Y;
        int mx = event.getMouseX();
        int my = event.getMouseY();

        // The push is matched by the pop at the end, and the z shift puts the panel in front of
        // the screen's own contents.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);

        g.m_280509_(x0, y0, x0 + INSIDE_W, y0 + INSIDE_H, 0xF0101418);

        g.m_280137_(font, "X-Ray Highlights", x0 + INSIDE_W / 2, y0 + 10, 0xFFFFCC33);
        g.m_280137_(font, "What glows through walls when you use your eyes", x0 + INSIDE_W / 2, y0 + 24, 0xFF9AA3AD);

        for (int i = 0; i < LABELS.length; i++) {
            int ry = y0 + ROW_Y0 + i * ROW_H;

            // This is the same band onClick tests, so the highlighted row is the one a click will
            // flip.
            boolean hover = mx >= x0 + 6 && mx < x0 + INSIDE_W - 6 && my >= ry - 4 && my < ry + ROW_H - 6;
            if (hover) g.m_280509_(x0 + 6, ry - 4, x0 + INSIDE_W - 6, ry + ROW_H - 6, 0x30FFFFFF);

            g.m_280509_(x0 + 12, ry + 1, x0 + 16, ry + 15, COLORS[i]);

            g.m_280056_(font, LABELS[i], x0 + 22, ry, 0xFFFFFFFF, false);
            g.m_280056_(font, HINTS[i], x0 + 22, ry + 10, 0xFF7D8590, false);

            boolean on = get(i);
            // The switch sits 14 px in from the panel's right edge, at x0 + 186.
            int sx = x0 + INSIDE_W - 14 - SWITCH_W;
            int sy = ry + 1;
            g.m_280509_(sx, sy, sx + SWITCH_W, sy + SWITCH_H, on ? COLORS[i] : 0xFF3A3F46);
            // The knob is 12 px square: on, it spans sx+21 to sx+33; off, it spans sx+1 to sx+13.
            int knobX = on ? sx + SWITCH_W - SWITCH_H + 1 : sx + 1;
            g.m_280509_(knobX, sy + 1, knobX + (SWITCH_H - 2), sy + SWITCH_H - 1, 0xFFF2F2F2);
            // The text sits on the side opposite the knob, and "OFF" is right-aligned using its
            // font width.
            g.m_280056_(font, on ? "ON" : "OFF",
                    on ? sx + 4 : sx + SWITCH_W - 4 - font.m_92895_("OFF"), sy + 3,
                    on ? 0xFF102018 : 0xFFB0B6BD, false);
        }

        g.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        Screen screen = event.getScreen();
        if (event.getButton() != 0 || !isOurTab(screen)) return;
        XrayFilters.ensureLoaded();

        int x0 = (screen.f_96543_ - WINDOW_W) / 2 + INSIDE_X;
        int y0 = (screen.f_96544_ - WINDOW_H) / 2 + INSIDE_Y;
        double mx = event.getMouseX();
        double my = event.getMouseY();
        // Clicks outside the panel reach the powers screen as usual.
        if (mx < x0 || mx >= x0 + INSIDE_W || my < y0 || my >= y0 + INSIDE_H) return;

        for (int i = 0; i < LABELS.length; i++) {
            int ry = y0 + ROW_Y0 + i * ROW_H;
            if (mx >= x0 + 6 && mx < x0 + INSIDE_W - 6 && my >= ry - 4 && my < ry + ROW_H - 6) {
                flip(i);
                Minecraft.m_91087_().m_91106_()
                        .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                break;
            }
        }
        // Every left click inside the panel is cancelled, even those in the gaps between rows.
        event.setCanceled(true);
    }
}
