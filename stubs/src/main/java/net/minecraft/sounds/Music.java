// Stand-in of Minecraft 1.20.1 (net.minecraft.sounds.Music), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class Music {
    private final Holder<SoundEvent> event;
    private final int minDelay;
    private final int maxDelay;
    /**
     * The flag is stored, but unlike the game's Music, no getter here reads it back.
     */
    private final boolean replaceCurrentMusic;

    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event; this.minDelay = minDelay; this.maxDelay = maxDelay; this.replaceCurrentMusic = replaceCurrentMusic;
    }

    public Holder<SoundEvent> m_263193_() { return event; }
    public int m_11636_() { return minDelay; }
    public int m_11639_() { return maxDelay; }
}
