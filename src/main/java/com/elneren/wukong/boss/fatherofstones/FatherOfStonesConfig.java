/*
 * Declares the Father of Stones' three tunable values in a section of a shared Forge config spec
 * and reads them back with fallbacks. define fills the static value handles while the spec is
 * built. Until that has run and the spec is loaded, each getter returns the matching default
 * constant instead, so the boss can be created before any config file is read.
 */
package com.elneren.wukong.boss.fatherofstones;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tuning of the Father of Stones, part of {@code WukongConfig}'s spec.
 */
public final class FatherOfStonesConfig
{
    /**
     * Null until define runs; loaded() checks HEALTH to tell whether define has set all three
     * handles.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue SKELETON_TOUGHNESS;

    /**
     * These defaults serve twice: as the spec's default values, and as what the getters return
     * before loading.
     */
    public static final double DEFAULT_HEALTH = 460.0;
    public static final double DEFAULT_DAMAGE = 19.0;
    public static final double DEFAULT_SKELETON_TOUGHNESS = 280.0;

    /**
     * Must run while the shared spec is built, since it assigns every handle the getters read.
     */
    public static void define(ForgeConfigSpec.Builder b)
    {
        b.comment("The Father of Stones: a Yaoguai Chief of Chapter 5 (Woods of Ember, Height of Ember), a great slow stone spirit",
            "carrying the skeleton of the girl he lost. Smash the skeleton and he goes berserk.").push("father_of_stones");
        HEALTH = b.comment("His health. Takes effect for Fathers of Stones summoned after a change.")
            .defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10000);
        DAMAGE = b.comment("Damage of his swipes (his leap and his diving body slam hit harder, his roars less).")
            .defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);
        SKELETON_TOUGHNESS = b.comment(
                "How much damage blows from straight in front of him (within 45 degrees, where he holds her) must do",
                "before they smash the skeleton he carries. Blows from his sides and back never touch it. The default is well over",
                "half his health, so most fights end with her still in his arm; the berserk is for those who go for it.")
            .defineInRange("skeletonToughness", DEFAULT_SKELETON_TOUGHNESS, 1, 10000);
        // Closes the father_of_stones section so values the shared spec defines after this are not
        // nested inside it.
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    public static double skeletonToughness() { return loaded() ? SKELETON_TOUGHNESS.get() : DEFAULT_SKELETON_TOUGHNESS; }

    private static boolean loaded()
    {
        // HEALTH stands for all three handles because define sets them together, so no get() runs
        // on an unset handle.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private FatherOfStonesConfig() {}
}
