/*
 * Declares Commander Beetle's tunable numbers as a section of the shared Forge config spec and
 * hands them out through static getters. define must run on the builder before the spec is built.
 * Until that has happened and the spec is loaded, each getter returns the matching DEFAULT_
 * constant instead of the live value. The same constants are the defaults passed to define, so a
 * newly generated config and an unloaded one give the same numbers.
 */
package com.elneren.wukong.boss.commanderbeetle;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Commander Beetle's own balance settings, defined under [commander_beetle] in the spec built by
 * {@link WukongConfig}. Read by {@link CommanderBeetleEntity} and the Sword Daoists per use.
 */
public final class CommanderBeetleConfig {
    /**
     * Each default serves twice: as the value written into a new config file and as the fallback a
     * getter returns before loading.
     */
    public static final double DEFAULT_HEALTH = 440;
    public static final double DEFAULT_DAMAGE = 18;
    public static final double DEFAULT_STUDENT_HEALTH = 30;
    public static final double DEFAULT_STUDENT_DAMAGE = 6;
    public static final int DEFAULT_STUDENTS = 6;
    public static final double DEFAULT_GUARD_BREAK = 30;

    /**
     * These handles stay null until define runs, so code must read them through the getters, which
     * check loaded() before calling get().
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STUDENT_HEALTH;
    public static ForgeConfigSpec.DoubleValue STUDENT_DAMAGE;
    public static ForgeConfigSpec.IntValue STUDENTS;
    public static ForgeConfigSpec.DoubleValue GUARD_BREAK;

    private CommanderBeetleConfig() {}

    public static void define(ForgeConfigSpec.Builder b) {
        // Every key defined between this push and the pop below lands inside the commander_beetle
        // section.
        b.comment("Commander Beetle: the cursed beetle swordmaster of the Temple of the Yellow Flower (Chapter 4), with his Daoist students, called from the Keeper's Shrine.")
         .push("commander_beetle");
        HEALTH = b.comment("His health. Takes effect for a Commander Beetle called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of his blows (his combo's slashes and his darts do less, the whirlwind and his counter more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        STUDENT_HEALTH = b.comment("Health of each of his Sword Daoist students.")
                .defineInRange("studentHealth", DEFAULT_STUDENT_HEALTH, 1.0, 1000.0);
        STUDENT_DAMAGE = b.comment("Damage of a Sword Daoist's blows.")
                .defineInRange("studentDamage", DEFAULT_STUDENT_DAMAGE, 0.0, 1000.0);
        // An integer range, so a config can ask for no students at all or for at most twelve.
        STUDENTS = b.comment("How many Sword Daoists come with him, drilling on his training ground (0: none).")
                .defineInRange("students", DEFAULT_STUDENTS, 0, 12);
        GUARD_BREAK = b.comment("How hard a single blow must be to break his block stance and knock him down.")
                .defineInRange("guardBreakDamage", DEFAULT_GUARD_BREAK, 1.0, 10000.0);
        // Closing the section here keeps any later definitions on the same builder out of it.
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    public static double studentHealth() { return loaded() ? STUDENT_HEALTH.get() : DEFAULT_STUDENT_HEALTH; }
    public static double studentDamage() { return loaded() ? STUDENT_DAMAGE.get() : DEFAULT_STUDENT_DAMAGE; }
    public static int students() { return loaded() ? STUDENTS.get() : DEFAULT_STUDENTS; }
    public static double guardBreak() { return loaded() ? GUARD_BREAK.get() : DEFAULT_GUARD_BREAK; }

    // Values may be read before the config is defined or loaded — fall back to the default then.
    private static boolean loaded() {
        // Checking HEALTH alone stands for all six handles, since define assigns them together;
        // the null checks come first so isLoaded is never called on a missing spec.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
