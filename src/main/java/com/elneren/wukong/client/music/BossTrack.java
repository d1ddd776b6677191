package com.elneren.wukong.client.music;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * One mod music file played as a tickable sound, whose volume moves toward a
 * target level each tick so it can be faded in and out.
 */
final class BossTrack extends AbstractTickableSoundInstance {
    final String file;

    private float level;
    private float target = 1;
    /** Level change per tick, for {@code target} — set where it is aimed. */
    private float perTick = 1;
    /** Set from the audio thread once the channel reports playing. */
    private volatile boolean began;
    /** Unpaused ticks spent waiting for the track to begin. */
    int waited;

    BossTrack(String file, boolean loop) {
        super(SoundEvent.m_262824_(eventOf(file)), SoundSource.MUSIC, SoundInstance.m_235150_());
        this.file = file;
        // Loop as requested, with no start delay.
        this.f_119578_ = loop;
        this.f_119579_ = 0;
        this.f_119582_ = true;
        // No attenuation and a position of 0, so the volume does not depend on where the player
        // stands.
        this.f_119580_ = Attenuation.NONE;
        this.f_119575_ = this.f_119576_ = this.f_119577_ = 0;
        // Silent until the first tick sets the volume.
        this.f_119573_ = 0;
    }

    static ResourceLocation eventOf(String file) {
        return new ResourceLocation("wukong", "music." + file);
    }

    /**
     * @param to        target level, 0 = silent, 1 = full
     * @param fade      ticks until reached; 0 snaps immediately
     */
    void fadeTo(float to, int fade) {
        target = to;
        // Example: 0 to 1 over 30 ticks is about 0.033 a tick. The 0.001 floor keeps a
        // near-finished fade moving, and fade 0 steps by 1, covering any 0 to 1 change in one
        // tick.
        perTick = fade <= 0 ? 1 : Math.max(0.001f, Math.abs(to - level) / fade);
    }

    boolean fadingOut() {
        return target <= 0;
    }

    float level() {
        return level;
    }

    /** The volume actually heard: fade level times the configured volume. */
    float heard() {
        return f_119573_;
    }

    boolean began() {
        return began;
    }

    /** Runs on the audio thread. */
    void markBegan() {
        began = true;
    }

    @Override
    public boolean m_7784_() {
        // Tracks start at volume 0 and fade in.
        return true;
    }

    @Override
    public void m_7788_() {
        // Moves toward target without overshooting it.
        level = level < target ? Math.min(target, level + perTick) : Math.max(target, level - perTick);
        f_119573_ = level * MusicConfig.volume();
        // Stops itself only when silent and aimed at silence; that is what removes it from the
        // director's fading list.
        if (level <= 0 && target <= 0) {
            m_119609_();
        }
    }
}
