/*
 * Declares the gourd settings on a Forge config builder and exposes them through static getters.
 * Until the config is loaded, each getter returns the same default that define gives its value, so
 * code that asks early gets a sensible answer instead of an error. define must have run, and
 * WukongConfig.SPEC must be loaded, before any getter reads the file's values.
 */
package com.elneren.wukong.gourd;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The settings of the healing gourd, in the "gourds" section of the config.
 */
public final class GourdConfig {

    /**
     * These handles stay null until define runs. define assigns all of them in one pass, so
     * loaded() checks only refillAtShrine to know whether define has run.
     */
    private static ForgeConfigSpec.BooleanValue refillAtShrine;
    private static ForgeConfigSpec.BooleanValue refillOnRespawn;
    private static ForgeConfigSpec.BooleanValue refillOnSleep;
    private static ForgeConfigSpec.BooleanValue refillOnBossDefeat;

    private static ForgeConfigSpec.BooleanValue hitsInterrupt;
    private static ForgeConfigSpec.IntValue sipTicks;
    private static ForgeConfigSpec.IntValue willPerEmerald;
    private static ForgeConfigSpec.BooleanValue freeOldGourd;
    private static ForgeConfigSpec.BooleanValue keepOnDeath;
    private static ForgeConfigSpec.BooleanValue hud;
    private static ForgeConfigSpec.BooleanValue hudNumber;

    // Offsets of the gourd HUD, in pixels.
    private static ForgeConfigSpec.IntValue hudX;
    private static ForgeConfigSpec.IntValue hudY;

    /**
     * Opens a "gourds" section on the builder, defines every value inside it, then pops it. This
     * leaves the caller's builder at the level it was at before the call.
     */
    public static void define(ForgeConfigSpec.Builder spec) {
        spec.comment(
                "The healing gourd, as in Black Myth: Wukong: each sip heals a part of your max health (Coconut Wine: 33%).",
                "Right-click a gourd in either hand to drink, or press the Drink from Gourd key (P by default) to drink from the gourd",
                "in your off hand or anywhere in your bag. Hold to keep sipping. Rest at a Keeper's Shrine to fill it again.")
                .push("gourds");

        refillAtShrine = spec.comment("The Keeper refills your gourd when you right-click a Keeper's Shrine.")
                .define("refillAtShrine", true);
        refillOnRespawn = spec.comment("Your gourd is full again when you respawn.")
                .define("refillOnRespawn", true);
        refillOnSleep = spec.comment("Your gourd is full again when you wake after sleeping through the night.")
                .define("refillOnSleep", true);
        refillOnBossDefeat = spec.comment("Your gourd is full again when a boss of the journey falls near you (the game's great spirit flame).")
                .define("refillOnBossDefeat", true);

        hitsInterrupt = spec.comment("A hit that takes health knocks you out of a sip (no healing, no sip used), as in the game.")
                .define("hitsInterrupt", true);

        // The default of 26 ticks is 1.3 seconds per sip. The range keeps a sip between 4 and 200
        // ticks.
        sipTicks = spec.comment("How long one sip takes, in ticks (20 = 1 second). The Stained Jade Gourd drinks twice as fast.")
                .defineInRange("sipTicks", 26, 4, 200);
        // A price is expressed in Will and this value converts it to emeralds. At the default of
        // 400, a price of 1200 Will is three emeralds.
        willPerEmerald = spec.comment("Shen Monkey's store (a tab of the Keeper's Shrine) asks the game's prices in Will; this much Will is one emerald.")
                .defineInRange("willPerEmerald", 400, 1, 100_000);
        freeOldGourd = spec.comment("The Keeper gives you an Old Gourd (filled with Coconut Wine) the first time you use a Keeper's Shrine.")
                .define("freeOldGourd", true);
        keepOnDeath = spec.comment("Your gourds stay with you when you die (as in the game, a gourd is never lost).")
                .define("keepOnDeath", true);
        hud = spec.comment("Show the gourd at the bottom left of the screen, its wine draining as you drink.")
                .define("hud", true);
        hudNumber = spec.comment("Show the number of sips left beside it (the game shows none).")
                .define("hudNumber", true);

        hudX = spec.comment("Moves the gourd on the screen: pixels to the right.")
                .defineInRange("hudX", 0, -1000, 1000);
        hudY = spec.comment("Moves the gourd on the screen: pixels up.")
                .defineInRange("hudY", 0, -1000, 1000);

        spec.pop();
    }

    // Before the config is loaded, every getter answers with its default value.
    private static boolean loaded() {
        // Forge refuses to read a config value before its spec is loaded. Both conditions must
        // therefore hold before any getter calls get().
        return refillAtShrine != null && WukongConfig.SPEC.isLoaded();
    }

    /**
     * The form !loaded() || value.get() makes a boolean getter answer true before loading, which
     * matches the true default of every boolean defined above.
     */
    public static boolean refillAtShrine() { return !loaded() || refillAtShrine.get(); }

    public static boolean refillOnRespawn() { return !loaded() || refillOnRespawn.get(); }

    public static boolean refillOnSleep() { return !loaded() || refillOnSleep.get(); }

    public static boolean refillOnBossDefeat() { return !loaded() || refillOnBossDefeat.get(); }

    public static boolean hitsInterrupt() { return !loaded() || hitsInterrupt.get(); }

    /**
     * Before loading, this returns the literal 26. It must stay equal to the defineInRange
     * default, or the sip length would jump once the config loads.
     */
    public static int sipTicks() { return loaded() ? sipTicks.get() : 26; }

    public static int willPerEmerald() { return loaded() ? willPerEmerald.get() : 400; }

    public static boolean freeOldGourd() { return !loaded() || freeOldGourd.get(); }

    public static boolean keepOnDeath() { return !loaded() || keepOnDeath.get(); }

    public static boolean hud() { return !loaded() || hud.get(); }

    public static boolean hudNumber() { return !loaded() || hudNumber.get(); }

    /**
     * Both HUD offsets fall back to 0 before loading, so the gourd draws at its unshifted position
     * until the saved offsets can be read.
     */
    public static int hudX() { return loaded() ? hudX.get() : 0; }

    public static int hudY() { return loaded() ? hudY.get() : 0; }

    private GourdConfig() {}
}
