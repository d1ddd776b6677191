package com.elneren.wukong.client.music;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.Music;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * Makes Minecraft's own music sit still while a battle song plays, and carry on when the song
 * ends. The music manager's and sound engine's fields are reached by reflection; when they can't
 * be, the vanilla song is stopped instead of paused.
 */
final class VanillaMusicPause {

    private static final Logger LOG = LogUtils.getLogger();
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    @Nullable
    private static Field currentMusic;
    @Nullable
    private static Field nextSongDelay;
    @Nullable
    private static Field soundEngine;
    @Nullable
    private static Field instanceToChannel;
    /**
     * The lookup runs once. A field that can't be found stays null and is never tried again.
     */
    private static boolean looked;

    /** What was there when the hold began, kept until it is released. */
    private static boolean holding;
    /**
     * Captured only by the first hold(); later calls while holding keep these values.
     */
    private static int savedDelay;
    private static boolean songWhenHeld;
    @Nullable
    private static SoundInstance paused;

    /**
     * Pauses (or, failing that, stops) the vanilla song and keeps a new one from starting.
     */
    static void hold(Minecraft mc) {
        lookUp();
        MusicManager music = mc.m_91397_();
        // This is null when the field can't be reached, which also counts as no song playing.
        SoundInstance playing = (SoundInstance) get(currentMusic, music);

        if (!holding) {
            holding = true;
            // 100 is used when the delay can't be read.
            savedDelay = getInt(nextSongDelay, music, 100);
            songWhenHeld = playing != null;
            paused = null;
        }
        // Without both fields, the vanilla song is stopped rather than paused.
        if (currentMusic == null || nextSongDelay == null) {
            music.m_120186_();
        } else if (playing != null) {
            // pause it so it can carry on after the fight; stop it when its channel can't be reached
            if (pause(mc.m_91106_(), playing, true)) {
                paused = playing;
            } else {
                music.m_120186_();
            }
        }
        // keep a new vanilla song from starting while held
        setInt(nextSongDelay, music, Math.max(savedDelay, 20));
    }

    static void release(Minecraft mc) {
        if (!holding) {
            return;
        }
        // Cleared first. A release without a hold does nothing.
        holding = false;

        SoundManager sounds = mc.m_91106_();
        MusicManager music = mc.m_91397_();

        // The paused song is resumed only if it is still active, and then the saved delay is
        // restored.
        if (paused != null && sounds.m_120403_(paused)) {
            pause(sounds, paused, false);
            setInt(nextSongDelay, music, savedDelay);
        } else if (songWhenHeld) {
            // the held song is gone: wait a usual vanilla delay before the next one
            Music situational = mc.m_91107_();
            // The upper bound is raised to the lower one when it is below it, so the range is
            // never inverted.
            setInt(nextSongDelay, music, Mth.m_216271_(RANDOM,
                    situational.m_11636_(), Math.max(situational.m_11636_(), situational.m_11639_())));
        } else {
            // No song was playing at the hold, so only the saved delay comes back.
            setInt(nextSongDelay, music, savedDelay);
        }
        paused = null;
    }

    static boolean holding() {
        return holding;
    }

    static String describe(Minecraft mc) {
        lookUp();
        SoundInstance playing = (SoundInstance) get(currentMusic, mc.m_91397_());
        if (playing == null) {
            // -1 here means the delay couldn't be read.
            return "none (next in " + getInt(nextSongDelay, mc.m_91397_(), -1) + " ticks)";
        }
        ChannelAccess.ChannelHandle handle = channel(mc.m_91106_(), playing);
        if (handle != null) {
            // The state is written from the handle's callback, so it goes through an
            // AtomicReference. With no handle, the last value stays and may be stale.
            handle.m_120154_(channel -> channelState
                    .set(channel.m_166126_() ? "playing" : channel.m_83680_() ? "stopped" : "paused"));
        }
        return playing.m_7904_() + " active=" + mc.m_91106_().m_120403_(playing)
                + " channel=" + channelState.get() + (holding ? " (held)" : "");
    }

    private static boolean pause(SoundManager sounds, SoundInstance sound, boolean pause) {
        ChannelAccess.ChannelHandle handle = channel(sounds, sound);
        if (handle == null) {
            return false;
        }
        // The flag picks which Channel operation runs. true means the request was handed to the
        // handle, not that it took effect.
        handle.m_120154_(pause ? Channel::m_83677_ : Channel::m_83678_);
        return true;
    }

    /** The sound engine's channel for a playing sound, or {@code null}. */
    @Nullable
    static ChannelAccess.ChannelHandle channel(SoundManager sounds, SoundInstance sound) {
        lookUp();
        Object engine = get(soundEngine, sounds);
        Object channels = engine instanceof SoundEngine ? get(instanceToChannel, engine) : null;
        // null when the engine, its map or this sound's entry can't be reached.
        return channels instanceof Map<?, ?> map && map.get(sound) instanceof ChannelAccess.ChannelHandle handle
                ? handle : null;
    }

    private static final AtomicReference<String> channelState = new AtomicReference<>("-");

    private static void lookUp() {
        if (looked) {
            return;
        }
        looked = true;
        // Any field not found stays null. Pausing then falls back to stopping, and the delay is
        // left alone.
        currentMusic = field(MusicManager.class, "f_120179_");
        nextSongDelay = field(MusicManager.class, "f_120180_");
        soundEngine = field(SoundManager.class, "f_120349_");
        instanceToChannel = field(SoundEngine.class, "f_120226_");
    }

    @Nullable
    private static Field field(Class<?> owner, String srg) {
        try {
            return ObfuscationReflectionHelper.findField(owner, srg);
        } catch (RuntimeException e) {
            LOG.warn("Battle music: can't reach {}.{}; Minecraft's music will be stopped instead of paused",
                    owner.getSimpleName(), srg, e);
            return null;
        }
    }

    @Nullable
    private static Object get(@Nullable Field field, Object owner) {
        try {
            // Returns null for a missing field or denied access, so callers treat the value as
            // absent.
            return field == null ? null : field.get(owner);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static int getInt(@Nullable Field field, Object owner, int fallback) {
        try {
            return field == null ? fallback : field.getInt(owner);
        } catch (IllegalAccessException e) {
            return fallback;
        }
    }

    private static void setInt(@Nullable Field field, Object owner, int value) {
        try {
            if (field != null) {
                field.setInt(owner, value);
            }
        } catch (IllegalAccessException ignored) {
            // the field is left as it was
        }
    }

    private VanillaMusicPause() {
    }
}
