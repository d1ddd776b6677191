// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.audio.Channel), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.audio;

/**
 * Only flips flags and keeps the volume, where Minecraft's Channel drives an OpenAL source.
 */
public class Channel {
    private boolean playing;
    private boolean stopped;
    private float volume = 1.0F;

    public void m_83672_() {
        playing = true;
    }

    public void m_83677_() {
        playing = false;
    }

    public void m_83678_() {
        if (!stopped) playing = true;
    }

    public void m_83669_() {
        playing = false;
        stopped = true;
    }

    public boolean m_166126_() {
        return playing;
    }

    public boolean m_83680_() {
        return stopped;
    }

    public void m_83666_(float volume) {
        this.volume = volume;
    }

    public float hostVolume() { // host
        return volume;
    }
}
