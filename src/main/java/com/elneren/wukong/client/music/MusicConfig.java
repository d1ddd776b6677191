/*
 * Builds the client config spec with a [music] section of four settings and gives each a typed
 * getter. Every getter falls back to that setting's default while SPEC is not loaded, so callers
 * may ask before the file is read.
 */
package com.elneren.wukong.client.music;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-side battle music settings, in the {@code [music]} section.
 */
public final class MusicConfig {

    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue ENABLED;
    private static final ForgeConfigSpec.DoubleValue VOLUME;
    private static final ForgeConfigSpec.BooleanValue PAUSE_VANILLA_MUSIC;
    private static final ForgeConfigSpec.IntValue NEARBY_FIGHT_RANGE;

    static {
        // The long comment is written above the [music] section in the config file.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment(
                "Boss battle music, like Black Myth: Wukong's. A plain build of the mod has no music in it (the game's songs are",
                "copyrighted). A jar built with its owner's own songs has them built in (that jar is for its owner alone), and a resource pack",
                "can add or replace songs (a pack's song plays instead of a built-in one with the same name). How to add or swap songs:",
                "\"BOSS BATTLE MUSIC\" in the mod's README and HOW_TO.txt in \"Wukong Battle Music.zip\". In the game, /wukongmusic says",
                "which songs it found."
        ).push("music");
        ENABLED = builder
                .comment("Play a boss's battle music while you fight it.")
                .define("enabled", true);
        // The volume is a double limited to 0.0 to 1.0 and scales the battle music on top of the
        // Music slider.
        VOLUME = builder
                .comment("How loud the battle music is, on top of the game's Music slider "
                        + "(0 = silent, 1 = as loud as the slider).")
                .defineInRange("volume", 1.0, 0.0, 1.0);
        PAUSE_VANILLA_MUSIC = builder
                .comment("Pause Minecraft's own music while a battle song plays (it carries on afterwards).")
                .define("pauseVanillaMusic", true);
        // The range is a whole number of blocks from 0 to 48, default 16; 0 means only your own
        // fights are heard.
        NEARBY_FIGHT_RANGE = builder
                .comment("Multiplayer: you always hear the fights you are in. Also hear a fight someone"
                        + " else is in when you are within",
                        "this many blocks of the boss (0 = only your own fights). Spectators hear no fights.")
                .defineInRange("nearbyFightRange", 16, 0, 48);
        // pop() closes the [music] section before the spec is built.
        builder.pop();
        SPEC = builder.build();
    }

    public static boolean enabled() {
        // Before loading, music counts as on. Once loaded, a volume of 0 turns it off just as
        // enabled = false does.
        return !SPEC.isLoaded() || (ENABLED.get() && VOLUME.get() > 0);
    }

    public static float volume() {
        // Before loading, the volume is full (1.0).
        return SPEC.isLoaded() ? VOLUME.get().floatValue() : 1.0F;
    }

    public static boolean pauseVanillaMusic() {
        // Before loading, vanilla music is paused, matching the default.
        return !SPEC.isLoaded() || PAUSE_VANILLA_MUSIC.get();
    }

    public static double nearbyFightRange() {
        // The int setting is widened to double; the fallback 16 matches the spec's default.
        return SPEC.isLoaded() ? NEARBY_FIGHT_RANGE.get() : 16;
    }

    private MusicConfig() {
    }
}
