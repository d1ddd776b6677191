/*
 * Holds the boss's tunable stats. define adds them to a shared Forge spec under their own section.
 * The getters return the configured value only after the spec has loaded and return the built-in
 * defaults before that, so callers can read them at any time.
 */
package com.elneren.wukong.boss.bishuibeast;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The tunable stats of the Bishui Golden-Eyed Beast (Yaoguai King, Chapter 5 boss). The
 * defaults are used until the config is loaded.
 */
public final class BishuiBeastConfig {
    public static final double DEFAULT_HEALTH = 820.0;
    public static final double DEFAULT_DAMAGE = 23.0;
    /** In its ice forms: how long a creature whose chill fills up stays frozen stiff. */
    public static final double DEFAULT_CHILL_STIFF_SECONDS = 1.5;
    public static final boolean DEFAULT_ARENA = true;

    /**
     * These stay null until define runs; loaded checks HEALTH to detect that.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue CHILL_STIFF_SECONDS;
    public static ForgeConfigSpec.BooleanValue ARENA;

    public static void define(ForgeConfigSpec.Builder b) {
        // Every value must be defined between this push and the pop below, or it lands outside the
        // section.
        b.comment("The Bishui Golden-Eyed Beast: the Bull King's old mount, Yaoguai King of the secret Bishui Cave (Chapter 5).")
                .push("bishui_golden_eyed_beast");
        HEALTH = b.comment("Its health (one health bar through all three of its rooms). Takes effect for beasts called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its arm swings (its slams, charges and the Black Tiger Strikes the Heart do more, its breath less a touch).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        CHILL_STIFF_SECONDS = b.comment(
                "In its ice form: how long a creature whose Chill fills up is frozen stiff (0 = never).")
                .defineInRange("chillStiffSeconds", DEFAULT_CHILL_STIFF_SECONDS, 0.0, 10.0);
        ARENA = b.comment("Whether it brings its rooms when it arrives: the cracked ice wall behind it, then the ice room and the wall of fire,",
                        "then the lava room (its fire breaks the ice wall, its ice puts out the fire; following you in, it turns to ice, then to fire again).")
                .define("bringsItsRooms", DEFAULT_ARENA);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /**
     * Converts seconds to ticks, rounding: the default 1.5 gives 30 ticks and 0 gives 0, which the
     * freeze step treats as disabled.
     */
    public static int chillStiffTicks() {
        return (int) Math.round((loaded() ? CHILL_STIFF_SECONDS.get() : DEFAULT_CHILL_STIFF_SECONDS) * 20.0);
    }

    public static boolean bringsItsRooms() {
        return loaded() ? ARENA.get() : DEFAULT_ARENA;
    }

    private static boolean loaded() {
        // Needs both define to have run and the shared spec to be loaded; reading a value earlier
        // would not give the configured setting.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private BishuiBeastConfig() {
    }
}
