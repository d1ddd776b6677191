// Stand-in of Minecraft 1.20.1 (net.minecraft.sounds.SoundSource), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Unlike the game's enum, these constants carry no name strings and no getter.
     */
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;

}
