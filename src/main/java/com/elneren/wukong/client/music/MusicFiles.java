package com.elneren.wukong.client.music;

import com.elneren.wukong.music.OggVorbisCheck;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

/**
 * Which song files exist and can be played, remembered until {@link #forget()}.
 */
final class MusicFiles {

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Both maps are filled lazily per song and cleared together by forget(). PROBLEMS only holds
     * songs that have a file that fails the check.
     */
    private static final Map<String, Boolean> PRESENT = new HashMap<>();
    private static final Map<String, String> PROBLEMS = new HashMap<>();

    static boolean has(String name) {
        Boolean known = PRESENT.get(name);
        // A false answer is cached too, so a missing song is not looked up again until forget().
        if (known == null) {
            known = look(name);
            PRESENT.put(name, known);
        }
        return known;
    }

    /** The first of these that exists and can be played. */
    @Nullable
    static String first(List<String> names) {
        for (String name : names) {
            if (has(name)) {
                return name;
            }
        }
        return null;
    }

    /** Why {@code name} cannot be played, if that is why; {@code null} when there is no file either. */
    @Nullable
    static String problem(String name) {
        // Called for its side effect: the first lookup is what fills PROBLEMS.
        has(name);
        return PROBLEMS.get(name);
    }

    /** Drops everything known, so each song is looked up again. */
    static void forget() {
        PRESENT.clear();
        PROBLEMS.clear();
    }

    private static boolean look(String name) {
        Minecraft mc = Minecraft.m_91087_();
        WeighedSoundEvents event = mc.m_91106_().m_120384_(BossTrack.eventOf(name));
        // no sound event, or one with nothing in it: there is no file
        if (event == null || event.m_7789_() <= 0) {
            return false;
        }
        // Even with a non-empty sound event, the .ogg itself must exist under
        // wukong:sounds/music/.
        Optional<Resource> resource = mc.m_91098_()
                .m_213713_(new ResourceLocation("wukong", "sounds/music/" + name + ".ogg"));
        if (resource.isEmpty()) {
            return false;
        }
        String problem;
        try (InputStream in = resource.get().m_215507_()) {
            // At most 64 bytes are read. A shorter file gives a shorter head, and its real length
            // is passed on.
            byte[] head = in.readNBytes(64);
            problem = OggVorbisCheck.problem(head, head.length);
        } catch (IOException | RuntimeException e) {
            problem = "it can't be read (" + e.getMessage() + ")";
        }
        if (problem != null) {
            unplayable(name, problem);
            return false;
        }
        return true;
    }

    /** Marks a song as unplayable, so {@link #first} skips it; warns once per song. */
    static void unplayable(String name, String why) {
        // The song is always marked unplayable, but putIfAbsent keeps the first reason and warns
        // only once. After forget() it can warn again.
        PRESENT.put(name, false);
        if (PROBLEMS.putIfAbsent(name, why) == null) {
            LOG.warn("Battle music: {}:sounds/music/{}.ogg can't be played: {}. Export it"
                    + " again from Audacity as \"Ogg Vorbis Files\" (not MP3, Opus or FLAC); until then the"
                    + " next file in line plays instead.", "wukong", name, why);
        }
    }

    private MusicFiles() {
    }
}
