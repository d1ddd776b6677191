/*
 * Declares the staff section of the mod's Forge config and reads it back. define registers each
 * option under a "weapons" section and stores its handle in a static field. Each getter returns
 * the configured value only after define has run and WukongConfig.SPEC reports loaded. Until then
 * it returns a hard-coded fallback that equals the default declared in define, so changing a
 * default means editing both places.
 */
package com.elneren.wukong.weapon;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The staffs' tuning: every staff but the Ruyi Jingu Bang, which keeps its
 * own section. Each staff's hit damage comes from the game's Attack
 * (135 Attack = 20 damage); damageMultiplier scales it.
 */
public final class WeaponConfig {
    /**
     * Every handle stays null until define runs; loaded() checks only this one because define
     * assigns all of them in the same pass.
     */
    private static ForgeConfigSpec.DoubleValue damageMultiplier;
    private static ForgeConfigSpec.DoubleValue heavyDamageMultiplier;
    private static ForgeConfigSpec.IntValue focusPoints;
    private static ForgeConfigSpec.DoubleValue focusGain;
    private static ForgeConfigSpec.DoubleValue fourthPointDrain;
    private static ForgeConfigSpec.DoubleValue spinDamage;
    private static ForgeConfigSpec.DoubleValue spinRadius;
    private static ForgeConfigSpec.BooleanValue spinDeflects;
    private static ForgeConfigSpec.DoubleValue critDamage;
    private static ForgeConfigSpec.IntValue pillarPerchTicks;
    private static ForgeConfigSpec.BooleanValue willowOnJoin;
    private static ForgeConfigSpec.BooleanValue willowFromShrine;
    private static ForgeConfigSpec.BooleanValue hud;

    /**
     * Must be called on the builder before the spec is built. The push("weapons") … pop() pair
     * scopes these keys to the weapons section; without the pop, any section defined afterwards
     * would nest inside it.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The staves of Black Myth: Wukong (the Willow Wood Staff and every staff after it; the Ruyi Jingu Bang keeps its own section).",
            "Left-click: light attacks, which build Focus (up to 4 points). Hold right-click: charge a Heavy Attack that spends all",
            "your Focus (more Focus, a mightier blow). The stance key switches Smash / Pillar / Thrust, the Staff Spin key whirls",
            "the staff (knocks arrows away), sneak + right-click calls the Somersault Cloud.")
            .push("weapons");
        damageMultiplier = b.comment("Times every staff's hit damage (each staff's own damage comes from the game's Attack: 135 Attack = 20).")
            .defineInRange("damageMultiplier", 1.0, 0.1, 10.0);
        heavyDamageMultiplier = b.comment("Times the charged Heavy Attack's damage (the game's: Smash 2.5x the staff's attack with no Focus ... 14.5x with 4).")
            .defineInRange("heavyDamageMultiplier", 1.0, 0.1, 10.0);
        // The 1..4 range means that once the config is loaded, callers always get between 1 and 4
        // points; the fallback is also 4.
        focusPoints = b.comment("How many Focus Points you can build (the game: 1 at first, up to 4 with skills; here all 4 from the start).")
            .defineInRange("focusPoints", 4, 1, 4);
        focusGain = b.comment("Times the Focus every hit gives.")
            .defineInRange("focusGain", 1.0, 0.0, 10.0);
        fourthPointDrain = b.comment("Focus the 4th Focus Point loses each second (the game: 10, of its 150; the Jingubang keeps it).")
            .defineInRange("fourthPointDrain", 10.0, 0.0, 1000.0);
        spinDamage = b.comment("The Staff Spin's damage per hit, in times the staff's hit damage (it hits every 4 ticks).")
            .defineInRange("spinDamage", 0.5, 0.0, 10.0);
        spinRadius = b.comment("How far around you the Staff Spin reaches, in blocks.")
            .defineInRange("spinRadius", 2.5, 0.5, 8.0);
        spinDeflects = b.comment("The Staff Spin knocks arrows and other projectiles away.")
            .define("spinDeflects", true);
        critDamage = b.comment("A critical hit's damage, in times a normal one.")
            .defineInRange("critDamage", 1.5, 1.0, 10.0);
        // The default of 70 ticks sits under the 80-tick floating kick described in the comment
        // text, and the accepted range is 20 to 400 ticks.
        pillarPerchTicks = b.comment(
                "Pillar Stance: how long (ticks) you can perch on the planted staff before it comes down by itself.",
                "A server WITHOUT allow-flight kicks a player who floats in the air for more than 80 ticks, so the default stays under that",
                "(the perch builds 1 Focus Point). With allow-flight=true (or in singleplayer) 200 lets the perch build the full 3 points.")
            .defineInRange("pillarPerchTicks", 70, 20, 400);
        willowOnJoin = b.comment("Every player starts with a Willow Wood Staff (given at their first login; the game's starting staff).")
            .define("willowOnJoin", true);
        willowFromShrine = b.comment("The Keeper also gives a Willow Wood Staff the first time a player uses a Keeper's Shrine, if they never got one.")
            .define("willowFromShrine", true);
        hud = b.comment("Show the stance and the Focus Points beside the hotbar while you hold a staff.")
            .define("hud", true);
        b.pop();
    }

    /**
     * Lets the getters run safely both before define has assigned the handles and before the spec
     * has loaded a file; in either case they return the fallbacks.
     */
    private static boolean loaded() {
        return damageMultiplier != null && WukongConfig.SPEC.isLoaded();
    }

    /**
     * The spec stores numbers as Double, so the value is narrowed to float; a config value of 2.5
     * comes back as 2.5F.
     */
    public static float damageMultiplier() { return loaded() ? ((Double) damageMultiplier.get()).floatValue() : 1.0F; }

    public static float heavyDamageMultiplier() { return loaded() ? ((Double) heavyDamageMultiplier.get()).floatValue() : 1.0F; }

    public static int focusPoints() { return loaded() ? ((Integer) focusPoints.get()).intValue() : 4; }

    public static float focusGain() { return loaded() ? ((Double) focusGain.get()).floatValue() : 1.0F; }

    public static float fourthPointDrain() { return loaded() ? ((Double) fourthPointDrain.get()).floatValue() : 10.0F; }

    public static float spinDamage() { return loaded() ? ((Double) spinDamage.get()).floatValue() : 0.5F; }

    /**
     * Unlike the other numeric getters, this one stays a double, so radius arithmetic keeps full
     * precision.
     */
    public static double spinRadius() { return loaded() ? ((Double) spinRadius.get()).doubleValue() : 2.5; }

    /**
     * Boolean getters use !loaded() || value, so an unloaded config reads as true, which matches
     * the declared default of true.
     */
    public static boolean spinDeflects() { return !loaded() || ((Boolean) spinDeflects.get()).booleanValue(); }

    public static float critDamage() { return loaded() ? ((Double) critDamage.get()).floatValue() : 1.5F; }

    public static int pillarPerchTicks() { return loaded() ? ((Integer) pillarPerchTicks.get()).intValue() : 70; }

    /**
     * Because of the !loaded() fallback, the staff is still handed out at join when the config has
     * not loaded yet.
     */
    public static boolean willowOnJoin() { return !loaded() || ((Boolean) willowOnJoin.get()).booleanValue(); }

    public static boolean willowFromShrine() { return !loaded() || ((Boolean) willowFromShrine.get()).booleanValue(); }

    /**
     * When unloaded this returns true, so the stance and Focus display stays shown by default.
     */
    public static boolean hud() { return !loaded() || ((Boolean) hud.get()).booleanValue(); }

    /**
     * Private constructor with no body: the class is only a holder for static state and accessors.
     */
    private WeaponConfig() {
    }
}
