package com.elneren.wukong.boss.duskveil;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Duskveil's tunables.
 *
 * <p>He has two health bars, one per phase, and arrives <em>already wounded</em>
 * ({@code PHASE_ONE_START}): his first bar starts only partly full.
 *
 * @see com.elneren.wukong.WukongConfig
 */
public final class DuskveilConfig {

    /** Default health of his second phase. */
    public static final double DEFAULT_HEALTH = 447.0;

    /** Default health of his first phase. */
    public static final double DEFAULT_PHASE_ONE_HEALTH = 313.0;

    /** Default damage of his heaviest ordinary blow; most of his moves do parts or more of it. */
    public static final double DEFAULT_DAMAGE = 23.0;

    /** Default fraction of his first bar that is full when he is called. */
    public static final double DEFAULT_PHASE_ONE_START = 0.7;

    /** Default length, in seconds, of the poison from his red mist. */
    public static final double DEFAULT_POISON_SECONDS = 4.0;

    /**
     * Null until define() runs; loaded() checks HEALTH, so the getters fall back to the DEFAULT_*
     * values before then.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue PHASE_ONE_HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue PHASE_ONE_START;
    public static ForgeConfigSpec.DoubleValue POISON_SECONDS;
    public static ForgeConfigSpec.BooleanValue BLOOD_MOON;

    /**
     * Must run on the builder before the spec is built. The keys sit under "the_duskveil", e.g.
     * the_duskveil.maxHealth.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Duskveil: the undead Rooster Star, final boss of the secret Purple Cloud"
                        + " Mountain at Cloudnest Peak (Chapter 4), a Yaoguai King. Two health bars.")
                .push("the_duskveil");
        HEALTH = builder.comment("His health in his second phase (his second, longer bar, after the blood"
                        + " moon rises). Takes effect for Duskveils called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10_000.0);
        PHASE_ONE_HEALTH = builder.comment("His health in his first phase (his first bar; emptied, he"
                        + " crows, the blood moon rises and his second bar is full).")
                .defineInRange("phaseOneHealth", DEFAULT_PHASE_ONE_HEALTH, 10.0, 10_000.0);
        DAMAGE = builder.comment("Damage of his heaviest ordinary blow (most of his moves do parts or"
                        + " more of it; his first phase hits lighter).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        // The minimum of 0.05 keeps the first bar from starting empty.
        PHASE_ONE_START = builder.comment("He arrives already wounded, as in the game: how full his first"
                        + " bar is when he is called (1 = whole).")
                .defineInRange("phaseOneStartFraction", DEFAULT_PHASE_ONE_START, 0.05, 1.0);
        POISON_SECONDS = builder.comment("How long his red mist poisons whoever stands in it (0 = it only"
                        + " hurts).")
                .defineInRange("poisonSeconds", DEFAULT_POISON_SECONDS, 0.0, 60.0);
        BLOOD_MOON = builder.comment("Whether the sky turns blood red (a red veil, red fog and a blood"
                        + " moon) near him in his second phase.")
                .define("bloodMoon", true);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double phaseOneHealth() {
        return loaded() ? PHASE_ONE_HEALTH.get() : DEFAULT_PHASE_ONE_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double phaseOneStart() {
        return loaded() ? PHASE_ONE_START.get() : DEFAULT_PHASE_ONE_START;
    }

    /**
     * Seconds to ticks at 20 per second, rounded: 4.0 gives 80, 0.03 gives 1, and 0 gives 0 (no
     * poison).
     */
    public static int poisonTicks() {
        return (int) Math.round(20.0 * (loaded() ? POISON_SECONDS.get() : DEFAULT_POISON_SECONDS));
    }

    public static boolean bloodMoon() {
        // Defaults to true until the config is loaded.
        return !loaded() || BLOOD_MOON.get();
    }

    private static boolean loaded() {
        // Requires define() to have run and WukongConfig.SPEC to exist and be loaded; until then
        // every getter returns its default.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private DuskveilConfig() {}
}
