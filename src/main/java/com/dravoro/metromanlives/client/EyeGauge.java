/*
 * Draws a ten-segment level bar near the bottom-left of the HUD while EyeVision reports the eyes
 * as held, using the hud fields stored by EyeVision.setHud. Unlocked segments up to the output
 * level are opaque, and unlocked segments above it are dimmed. Locked segments are a faint white,
 * and the current level gets a white one-pixel frame.
 */
package com.dravoro.metromanlives.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class EyeGauge {

    private EyeGauge() {}

    private static final int SEGMENTS = 10;
    private static final int SEG_W = 10;
    private static final int SEG_H = 6;
    private static final int GAP = 1;

    /**
     * Levels 1 to 8 blend linearly with t = (level − 1) / 7: level 1 gives 0x4CAF50 and level 8
     * gives 0xCDDC39. Levels 9 and 10 have fixed colours.
     */
    private static int segmentColor(int level) {
        if (level == 10) return 0xFF2A1E;
        if (level == 9) return 0xFFD600;
        float t = (level - 1) / 7f;
        int r = (int) (0x4C + (0xCD - 0x4C) * t);
        int g = (int) (0xAF + (0xDC - 0xAF) * t);
        int b = (int) (0x50 + (0x39 - 0x50) * t);
        return (r << 16) | (g << 8) | b;
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        if (!EyeVision.isHeld()) return;
        Minecraft mc = Minecraft.m_91087_();
        // The gauge is skipped while the f_92062_ option flag is set.
        if (mc.f_91066_.f_92062_) return;

        int level = EyeVision.hudLevel;
        int output = EyeVision.hudOutput;
        int available = EyeVision.hudAvailable;

        int x0 = 6;
        int y0 = height - 32 - 26;

        int pad = 2;
        // The right edge is 6 + 10×11 − 1 + 0 + 2 = 117, which leaves two pixels past the last
        // segment, whose right edge is 115.
        graphics.m_280509_(x0 - pad, y0 - pad,
                x0 + SEGMENTS * (SEG_W + GAP) - GAP + (GAP - 1) + pad,
                y0 + SEG_H + pad, 0x90000000);

        for (int i = 1; i <= SEGMENTS; i++) {
            int x = x0 + (i - 1) * (SEG_W + GAP);
            int rgb = segmentColor(i);
            // Bit i of the mask unlocks level i and bit 0 is unused; for example, a mask of 6
            // unlocks levels 1 and 2.
            boolean unlocked = (available & (1 << i)) != 0;
            int color;
            if (i <= output && unlocked) {
                color = 0xFF000000 | rgb;
            } else if (unlocked) {
                color = 0x50000000 | rgb;
            } else {
                color = 0x30FFFFFF;
            }
            graphics.m_280509_(x, y0, x + SEG_W, y0 + SEG_H, color);
            // The frame is four one-pixel rectangles just outside the segment.
            if (i == level) {
                int c = 0xFFFFFFFF;
                graphics.m_280509_(x - 1, y0 - 1, x + SEG_W + 1, y0, c);
                graphics.m_280509_(x - 1, y0 + SEG_H, x + SEG_W + 1, y0 + SEG_H + 1, c);
                graphics.m_280509_(x - 1, y0, x, y0 + SEG_H, c);
                graphics.m_280509_(x + SEG_W, y0, x + SEG_W + 1, y0 + SEG_H, c);
            }
        }

    }
}
