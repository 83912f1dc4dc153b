package com.dravoro.metromanlives.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;

/**
 * A timed full-screen static overlay: a red rejection effect, or a blue-white scramble variant
 * that fades out over its length.
 */
public final class EngFx {

    private static int total, left;
    private static boolean scramble;
    private static final RandomSource RNG = RandomSource.m_216327_();

    private EngFx() {}

    /**
     * Starts the overlay.
     *
     * @param ticks the effect length; a negative value plays the scramble variant for
     *     {@code -ticks}
     */
    public static void reject(int ticks) {
        // The sign picks the variant; zero gives total 0, which render treats as no effect.
        scramble = ticks < 0;
        total = Math.abs(ticks);
        left = total;
    }

    static void tick(TickEvent.ClientTickEvent event) {
        // Counting only in the END phase decrements once per tick.
        if (event.phase == TickEvent.Phase.END
                && left > 0 && !Minecraft.m_91087_().m_91104_()) {   // a paused game freezes it
            left--;
        }
    }

    /**
     * Leaves total and the variant as they are; left = 0 alone stops drawing.
     */
    static void clear() {
        left = 0;
    }

    /**
     * Draws a colour wash, random specks and a few horizontal bars, all scaled by the effect's
     * current strength.
     */
    public static void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        if (left <= 0 || total <= 0) {
            return;
        }
        float t = 1f - (float) left / total;   // 0→1
        // Red rises from 0.35 at t = 0 to about 0.99 at t = 0.85, then falls linearly to 0; at t =
        // 0.5 it is 0.725. Scramble fades linearly from 1.
        float strength = scramble
                ? (1f - t)
                : Mth.m_14036_(t < 0.85f ? 0.35f + t * 0.75f : (1f - t) / 0.15f, 0f, 1f);

        int wash = scramble ? 0x8FB8FF : 0xB01010;
        // Peak wash alpha is 95 for red and 50 for scramble, shifted into the top byte.
        g.m_280509_(0, 0, width, height, ((int) (strength * (scramble ? 50 : 95)) << 24) | wash);

        int specks = (int) (strength * (scramble ? 520 : 380));
        for (int i = 0; i < specks; i++) {
            int x = RNG.m_188503_(width);
            int y = RNG.m_188503_(height);
            int s = 1 + RNG.m_188503_(scramble ? 2 : 3);
            // At most 229, and strength never exceeds 1, so the scaled alpha fits one byte.
            int a = 90 + RNG.m_188503_(140);
            int c = scramble
                    ? (RNG.m_188499_() ? 0xFFFFFF : 0x9FD8FF)
                    : (RNG.m_188503_(4) == 0 ? 0x1A0000 : 0xFF3A2A);
            g.m_280509_(x, y, x + s, y + s, ((int) (a * strength) << 24) | c);
        }
        int bars = scramble ? 5 : 2;
        for (int i = 0; i < bars; i++) {
            // Each bar appears with chance strength * 0.6 per frame.
            if (RNG.m_188501_() < strength * 0.6f) {
                int y = RNG.m_188503_(height);
                int h = 1 + RNG.m_188503_(scramble ? 6 : 3);
                g.m_280509_(0, y, width, y + h,
                        ((int) (strength * 120) << 24) | (scramble ? 0xDDEEFF : 0x400000));
            }
        }
    }
}
