// Stand-in of Minecraft 1.20.1 (net.minecraft.world.DifficultyInstance), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world;

import net.minecraft.util.Mth;

/**
 * Lacks Minecraft's threshold checks on the effective value; only the raw value and the special
 * multiplier are offered.
 */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, dayTime, chunkInhabitedTime, moonBrightness);
    }

    public Difficulty m_19048_() { return base; }
    public float m_19056_() { return effectiveDifficulty; }
    public float m_19057_() {
        if (effectiveDifficulty < 2.0F) return 0.0F;
        return effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F;
    }

    private static float calculate(Difficulty d, long dayTime, long inhabited, float moon) {
        if (d == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = d == Difficulty.HARD;
        float f = 0.75F;
        float day = Mth.m_14036_(((float) dayTime + -72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        f += day;
        float local = Mth.m_14036_((float) inhabited / 3600000.0F, 0.0F, 1.0F) * (hard ? 1.0F : 0.75F);
        local += Mth.m_14036_(moon * 0.25F, 0.0F, day);
        if (d == Difficulty.EASY) local *= 0.5F;
        f += local;
        return (float) d.m_19028_() * f;
    }
}
