// Stand-in of Minecraft 1.20.1 (net.minecraft.util.Mth), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.util;

public class Mth {
    public static final float f_14143_ = (float) Math.PI;
    public static final float f_144832_ = (float) Math.PI * 2.0F;
    public static final float f_144834_ = 180.0F / (float) Math.PI;
    public static final float f_14135_ = (float) Math.PI / 180F;
    public static final float f_14174_ = (float) Math.PI / 180F;
    public static final float f_14177_ = (float) Math.PI / 180F;
    public static final float f_14183_ = (float) Math.PI / 180F;
    public static final float f_14332_ = (float) Math.PI / 180F;
    public static final float f_14362_ = (float) Math.PI / 180F;

    /**
     * This uses exact Math.sin, while the game reads a 65536-entry table, so results differ
     * slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    /**
     * This uses exact Math.cos, unlike the game's table lookup.
     */
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    public static int m_14143_(float v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static long m_14134_(double v) { long i = (long) v; return v < i ? i - 1L : i; }
    public static int m_14167_(float v) { int i = (int) v; return v > i ? i + 1 : i; }
    public static int m_14165_(double v) { int i = (int) v; return v > i ? i + 1 : i; }
    public static float m_14154_(float v) { return Math.abs(v); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static int m_14100_(int a, int b) { return Math.floorMod(a, b); }
    public static double m_14109_(double a, double b) { return (a % b + b) % b; }
    public static float m_14177_(float a) { float f = a % 360.0F; if (f >= 180.0F) f -= 360.0F; if (f < -180.0F) f += 360.0F; return f; }
    public static double m_14175_(double a) { double d = a % 360.0; if (d >= 180.0) d -= 360.0; if (d < -180.0) d += 360.0; return d; }
    public static float m_14118_(float a, float b) { return m_14177_(b - a); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    public static double m_14085_(double a, double b, double t) { return t < 0.0 ? a : t > 1.0 ? b : m_14139_(t, a, b); }
    public static float m_144920_(float a, float b, float t) { return t < 0.0F ? a : t > 1.0F ? b : m_14179_(t, a, b); }
    public static float m_14121_(float cur, float target, float step) { step = Math.abs(step); return cur < target ? m_14036_(cur + step, cur, target) : m_14036_(cur - step, target, cur); }
    public static float m_14148_(float cur, float target, float step) { return m_14121_(cur, cur + m_14118_(cur, target), step); }
    /**
     * This uses exact Math.atan2, while the game's version is a table-based approximation.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static double m_144952_(double v) { return v * v; }
    public static long m_14130_(int x, int y, int z) {
        long l = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }
    public static int m_216271_(RandomSource r, int min, int max) { return min >= max ? min : r.m_188503_(max - min + 1) + min; }
    public static int m_216287_(RandomSource r, int min, int max) { return r.m_188503_(max - min + 1) + min; }
    public static float m_216267_(RandomSource r, float min, float max) { return r.m_188501_() * (max - min) + min; }
    public static double m_216263_(RandomSource r, double min, double max) { return min >= max ? min : r.m_188500_() * (max - min) + min; }
}
