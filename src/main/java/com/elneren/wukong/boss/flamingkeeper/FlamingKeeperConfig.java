/*
 * Declares the encounter's tunable numbers as one Forge config section and reads them back through
 * static getters. define must run on the mod's builder to create the DoubleValue handles inside
 * the "keeper_of_flaming_mountains" section. Until that has happened and the mod's spec reports
 * loaded, every getter returns its DEFAULT_ constant instead. Callers can therefore ask for a
 * value at any time, even before config loading, without null checks.
 */
package com.elneren.wukong.boss.flamingkeeper;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config for the Keeper of Flaming Mountains encounter.
 */
public final class FlamingKeeperConfig
{
    /**
     * Each DEFAULT_ constant does two jobs: it is the default handed to defineInRange, and it is
     * what the getter returns before the config is loaded. Changing one changes both.
     */
    public static final double DEFAULT_HEALTH = 336.0;
    public static final double DEFAULT_DAMAGE = 21.0;
    /** Ma Tianba's phantom. */
    public static final double DEFAULT_MA_HEALTH = 283.0;
    public static final double DEFAULT_MA_DAMAGE = 18.0;
    /** The Yin-Yang Fish, released when Ma Tianba's phantom falls. */
    public static final double DEFAULT_FISH_HEALTH = 940.0;
    public static final double DEFAULT_FISH_DAMAGE = 23.0;
    /** The yin soldiers: the white strongmen and the black archers. */
    public static final double DEFAULT_SOLDIER_HEALTH = 28.0;
    public static final double DEFAULT_ARCHER_HEALTH = 28.0;
    public static final double DEFAULT_SOLDIER_DAMAGE = 8.0;
    /**
     * The spec bounds this multiplier to 1.0..10.0, so a configured value can never make
     * opposite-state hits weaker than normal ones.
     */
    public static final double DEFAULT_OPPOSITE_MULTIPLIER = 2.5;
    public static final double DEFAULT_MA_STAGGER_BLOW = 14.0;

    /**
     * These handles stay null until define runs. loaded() tests only HEALTH for this, which relies
     * on define assigning every handle in the same call.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue MA_HEALTH;
    public static ForgeConfigSpec.DoubleValue MA_DAMAGE;
    public static ForgeConfigSpec.DoubleValue FISH_HEALTH;
    public static ForgeConfigSpec.DoubleValue FISH_DAMAGE;
    public static ForgeConfigSpec.DoubleValue SOLDIER_HEALTH;
    public static ForgeConfigSpec.DoubleValue ARCHER_HEALTH;
    public static ForgeConfigSpec.DoubleValue SOLDIER_DAMAGE;
    public static ForgeConfigSpec.DoubleValue OPPOSITE_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue MA_STAGGER_BLOW;

    /**
     * push opens the section and pop closes it, so every value defined in between is stored under
     * that section key. Without the pop, anything the caller defines on the same builder
     * afterwards would nest inside this section.
     */
    public static void define(ForgeConfigSpec.Builder builder)
    {
        builder.comment("The Keeper of Flaming Mountains (Furnace Valley, the Emerald Hall, Chapter 5):"
                + " his ink-wash realm, his yin soldiers, the phantom of Ma Tianba and the Yin-Yang Fish"
                + " - one encounter.").push("keeper_of_flaming_mountains");
        // Each defineInRange bounds its stored value. For maxHealth the range is 20 to 10000, and
        // the default of 336 falls inside it.
        HEALTH = builder.comment("The Keeper's health. Takes effect for Keepers called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10000);
        DAMAGE = builder.comment("Damage of the Keeper's heaviest blow"
                + " (his yin-yang slam; his bolts, orbs and beams do parts of it).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);
        MA_HEALTH = builder.comment("Health of Ma Tianba's phantom (his own bar), called up when the"
                + " Keeper is nearly beaten.")
                .defineInRange("maTianbaHealth", DEFAULT_MA_HEALTH, 10, 10000);
        MA_DAMAGE = builder.comment("Damage of the heaviest lash of Ma Tianba's whip.")
                .defineInRange("maTianbaDamage", DEFAULT_MA_DAMAGE, 1, 1000);
        FISH_HEALTH = builder.comment("Health of the Yin-Yang Fish (its own bar), released when"
                + " Ma Tianba's phantom falls.")
                .defineInRange("fishHealth", DEFAULT_FISH_HEALTH, 20, 10000);
        FISH_DAMAGE = builder.comment("Damage of the Yin-Yang Fish's heaviest blow.")
                .defineInRange("fishDamage", DEFAULT_FISH_DAMAGE, 1, 1000);
        SOLDIER_HEALTH = builder.comment("Health of a white yin soldier (the strongmen with"
                + " saw-toothed blades).")
                .defineInRange("soldierHealth", DEFAULT_SOLDIER_HEALTH, 1, 1000);
        ARCHER_HEALTH = builder.comment("Health of a black yin soldier (the archers).")
                .defineInRange("archerHealth", DEFAULT_ARCHER_HEALTH, 1, 1000);
        SOLDIER_DAMAGE = builder.comment("Damage of a white yin soldier's blade (an archer's"
                + " arrow does a little less).")
                .defineInRange("soldierDamage", DEFAULT_SOLDIER_DAMAGE, 0.5, 1000);
        OPPOSITE_MULTIPLIER = builder.comment("How much harder a player hits the Yin-Yang Fish"
                + " while in the state (yin or yang) opposite to its colour.")
                .defineInRange("oppositeStateMultiplier", DEFAULT_OPPOSITE_MULTIPLIER, 1.0, 10.0);
        MA_STAGGER_BLOW = builder.comment("A single blow this strong (a heavy attack) knocks"
                + " Ma Tianba's phantom off balance.")
                .defineInRange("maTianbaStaggerBlow", DEFAULT_MA_STAGGER_BLOW, 1, 1000);
        builder.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    public static double maHealth() { return loaded() ? MA_HEALTH.get() : DEFAULT_MA_HEALTH; }
    public static double maDamage() { return loaded() ? MA_DAMAGE.get() : DEFAULT_MA_DAMAGE; }
    public static double fishHealth() { return loaded() ? FISH_HEALTH.get() : DEFAULT_FISH_HEALTH; }
    public static double fishDamage() { return loaded() ? FISH_DAMAGE.get() : DEFAULT_FISH_DAMAGE; }
    public static double soldierHealth() { return loaded() ? SOLDIER_HEALTH.get() : DEFAULT_SOLDIER_HEALTH; }
    public static double archerHealth() { return loaded() ? ARCHER_HEALTH.get() : DEFAULT_ARCHER_HEALTH; }
    public static double soldierDamage() { return loaded() ? SOLDIER_DAMAGE.get() : DEFAULT_SOLDIER_DAMAGE; }
    /**
     * The float getters choose the value first and then narrow it. For example, the default 2.5
     * comes back as 2.5F.
     */
    public static float oppositeMultiplier() { return (float) (loaded() ? OPPOSITE_MULTIPLIER.get() : DEFAULT_OPPOSITE_MULTIPLIER); }
    public static float maStaggerBlow() { return (float) (loaded() ? MA_STAGGER_BLOW.get() : DEFAULT_MA_STAGGER_BLOW); }

    /**
     * Three checks must all pass: define has run (HEALTH is non-null), WukongConfig.SPEC exists,
     * and that spec reports itself loaded. This keeps every getter from calling get() before the
     * config file is in place.
     */
    private static boolean loaded() { return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded(); }

    /**
     * Keeps the class from being instantiated, since it is used only through its static members.
     */
    private FlamingKeeperConfig()
    {
    }
}
