// Stand-in for Minecraft 1.20.1's Mth (host): only the members this mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float f_13233_ = (float) Math.PI;
    public static final float f_144950_ = (float) (Math.PI * 2.0);
    public static final float f_144952_ = (float) Math.PI / 180.0F;
    public static final float f_144953_ = 180.0F / (float) Math.PI;
    private static final float[] SIN = new float[65536];

    static {
        for (int i = 0; i < SIN.length; i++) SIN[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
    }

    private Mth() {}

    public static float m_14031_(float v) { return SIN[(int) (v * 10430.378F) & 65535]; }

    public static float m_14089_(float v) { return SIN[(int) (v * 10430.378F + 16384.0F) & 65535]; }

    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    public static int m_14107_(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    public static int m_14167_(float v) {
        int i = (int) v;
        return v > i ? i + 1 : i;
    }

    public static int m_14165_(double v) {
        int i = (int) v;
        return v > i ? i + 1 : i;
    }

    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float m_14091_(float a, float b) { return (a % b + b) % b; }

    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float m_14121_(float current, float target, float step) {
        step = Math.abs(step);
        return current < target ? m_14036_(current + step, current, target) : m_14036_(current - step, target, current);
    }

    public static float m_14148_(float current, float target, float step) {
        float delta = m_14177_(target - current);
        return m_14121_(current, current + delta, step);
    }

    /**
     * This is exact Math.atan2, whereas Minecraft's is a table-based approximation, so results can
     * differ slightly.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static float m_14187_(float v) { return v - (float) m_14107_(v); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
}
