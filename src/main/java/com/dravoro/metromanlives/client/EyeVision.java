/*
 * Holds the client-side state of the eye power, which outside callers push in through set,
 * setHeld, setHud and addScroll. The mode is reported only while set has been called within the
 * last 500 ms, and the held state lapses after the same delay, so stale state turns itself off
 * when updates stop. Fields are volatile for reads from other threads, and the scroll counter is
 * synchronized. XrayDebug.force overrides both the mode and the intensity.
 */
package com.dravoro.metromanlives.client;

public final class EyeVision {

    private EyeVision() {}

    public static final int OFF = 0;
    public static final int XRAY = 1;
    public static final int LASER = 2;
    public static final int LAZER = 3;

    private static final long TIMEOUT_MS = 500;

    private static volatile int mode = OFF;
    private static volatile float intensity = 0f;
    private static volatile float fog = 0f;
    private static volatile long lastSetMs = 0L;

    private static volatile long heldUntilMs = 0L;

    private static int pendingScroll;

    static volatile int hudLevel;
    static volatile int hudOutput;
    static volatile int hudAvailable;
    static volatile int hudSolarPercent;

    public static void set(double newMode, double newIntensity, double newFog) {
        // The mode is rounded and clamped to 0 to 3; for example, 2.6 becomes 3 and −1 becomes 0.
        mode = Math.max(OFF, Math.min(LAZER, (int) Math.round(newMode)));
        intensity = clamp01((float) newIntensity);
        fog = clamp01((float) newFog);
        lastSetMs = System.currentTimeMillis();
    }

    public static void setHeld(boolean held) {
        // Each call with true extends the held state by 500 ms. Calling with false also clears
        // lastSetMs, so mode() returns OFF at once unless forced.
        heldUntilMs = held ? System.currentTimeMillis() + TIMEOUT_MS : 0L;
        if (!held) lastSetMs = 0L;
    }

    public static boolean isHeld() {
        return System.currentTimeMillis() < heldUntilMs;
    }

    /**
     * Notches add up until takeScroll reads them and resets the count in one synchronized step, so
     * none are lost in between.
     */
    static synchronized void addScroll(int notches) {
        pendingScroll += notches;
    }

    public static synchronized int takeScroll() {
        int n = pendingScroll;
        pendingScroll = 0;
        return n;
    }

    public static void setHud(double level, double output, double availableMask, double solarPercent) {
        hudLevel = (int) Math.round(level);
        hudOutput = (int) Math.round(output);
        // Bit i of the rounded mask marks level i as unlocked for EyeGauge.
        hudAvailable = (int) Math.round(availableMask);
        hudSolarPercent = (int) Math.round(solarPercent);
    }

    public static void off() {
        // Only the mode is cleared, so the next call to set turns it back on.
        mode = OFF;
    }

    public static int mode() {
        if (XrayDebug.force) return XRAY;
        long age = System.currentTimeMillis() - lastSetMs;
        // For example, if set was last called 600 ms ago, the result is OFF.
        if (age > TIMEOUT_MS) return OFF;
        return mode;
    }

    public static float intensity() {
        return XrayDebug.force ? 1f : intensity;
    }

    /**
     * Fog is neither forced nor timed out.
     */
    public static float fog() {
        return fog;
    }

    private static float clamp01(float v) {
        // NaN fails both comparisons, so it is returned unchanged.
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }
}
