/*
 * Tests battle music by writing a small set of .ogg files into the test class location under
 * assets/wukong/sounds/music before any test runs, then reloading resources and clearing
 * MusicFiles so the mod sees them. The played helpers read the sound engine's hostPlayed list
 * through reflection, and vanillaSong reads VanillaMusicPause's description of Minecraft's own
 * song. The tests spawn bosses, give them the player, tick, and compare what BattleMusicDirector
 * reports, how the volume setting acts, what the music client command prints, and the song chains
 * BattleMusic computes.
 */
package com.elneren.wukong.client.music;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.boss.blackbear.BlackBearGuaiEntity;
import com.elneren.wukong.boss.blackbear.BlackBearRegistry;
import com.elneren.wukong.boss.redboy.RedBoyEntity;
import com.elneren.wukong.boss.redboy.RedBoyRegistry;
import com.elneren.wukong.music.BattleMusic;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 20: each boss plays its own battle song, swaps for phase 2, the chapter-end song follows, vanilla music waits. */
class BattleMusicTest {

    /** The songs of a small music pack, as a resource pack on the class path would bring them; the mod declares them. */
    private static final List<String> SONGS = List.of("black_bear_guai", "chapter1_end", "red_boy", "red_boy_phase2");
    /** A song exported as MP3 and renamed. */
    private static final String BROKEN = "chief_ch1";

    @BeforeAll
    static void musicPack() throws Exception {
        // root is the code source location of the test class, so the files land where class path
        // resources are read from.
        Path root = Path.of(BattleMusicTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path music = Files.createDirectories(root.resolve("assets/wukong/sounds/music"));
        // Every song gets the Vorbis header except BROKEN, whose bytes begin with "ID3"; the
        // command test expects that file to be reported as a renamed MP3.
        for (String song : concat(SONGS, BROKEN)) {
            Files.write(music.resolve(song + ".ogg"), song.equals(BROKEN) ? "ID3 not vorbis".getBytes(StandardCharsets.US_ASCII) : vorbisHead());
        }
        // As F3 + T does: the game reads its resources and sound list again.
        TestHost.host().minecraft().hostReload();
        // MusicFiles.forget runs after the reload, so any lookups it held are dropped and the new
        // files are found afresh.
        MusicFiles.forget();
    }

    private static List<String> concat(List<String> list, String one) {
        return java.util.stream.Stream.concat(list.stream(), java.util.stream.Stream.of(one)).toList();
    }

    /** The first page of an Ogg Vorbis file: its header, one segment, the identification packet. */
    private static byte[] vorbisHead() {
        // The buffer is 64 bytes and stays zero except for the bytes set here, with "OggS" copied
        // at offset 0 and "vorbis" at offset 29.
        byte[] head = new byte[64];
        System.arraycopy("OggS".getBytes(StandardCharsets.US_ASCII), 0, head, 0, 4);
        head[5] = 2;
        head[26] = 1;
        head[27] = 30;
        head[28] = 1;
        System.arraycopy("vorbis".getBytes(StandardCharsets.US_ASCII), 0, head, 29, 6);
        return head;
    }

    private static List<ResourceLocation> played(Host host) throws ReflectiveOperationException {
        // The private field f_120349_ of SoundManager holds the SoundEngine; it is opened by
        // reflection only to read hostPlayed.
        Field engine = SoundManager.class.getDeclaredField("f_120349_");
        engine.setAccessible(true);
        return ((SoundEngine) engine.get(host.minecraft().m_91106_())).hostPlayed();
    }

    private static boolean played(Host host, String song) throws ReflectiveOperationException {
        // hostPlayed holds ResourceLocations, so the song name is first turned into its sound
        // event id by BossTrack.eventOf.
        return played(host).contains(BossTrack.eventOf(song));
    }

    /** Minecraft's own song as the mod sees it: the song, whether the engine still holds it, its channel. */
    private static String vanillaSong(Host host) {
        return VanillaMusicPause.describe(host.minecraft());
    }

    @Test
    void bossPlaysItsSongThenTheChapterEnds() throws ReflectiveOperationException {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        BlackBearGuaiEntity bear = TestHost.spawn(BlackBearRegistry.BOSS.get(), player, 0, 10);
        bear.m_6710_(player);
        host.ticks(3);
        // describe() is the failure message, so a failed check shows the director's state.
        assertTrue(played(host, "black_bear_guai"), BattleMusicDirector.describe());
        assertEquals("black_bear_guai (black_bear_guai)", BattleMusicDirector.nowPlaying());
        assertTrue(VanillaMusicPause.holding(), "Minecraft's own music waits");

        // The bear is set to 1 and then hit for 10 by the player to end the fight; the 80 ticks
        // leave room for the battle song to give way to chapter1_end.
        bear.m_21153_(1.0F);
        bear.m_6469_(player.m_269291_().m_269075_(player), 10.0F);
        host.ticks(80);
        assertTrue(played(host, "chapter1_end"), BattleMusicDirector.describe());
        assertEquals(null, BattleMusicDirector.nowPlaying());
    }

    @Test
    void phaseTwoSwapsTheSongAndTheConfigSilencesIt() throws ReflectiveOperationException {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        String playing = "minecraft:music.game active=true channel=playing";
        // Minecraft's music manager starts a song of its own within its longest delay.
        for (int i = 0; i < 24100 && !vanillaSong(host).equals(playing); i++) host.tick();
        assertEquals(playing, vanillaSong(host));
        RedBoyEntity boy = TestHost.spawn(RedBoyRegistry.BOSS.get(), player, 0, 10);
        boy.m_6710_(player);
        host.ticks(3);
        assertTrue(played(host, "red_boy"), BattleMusicDirector.describe());
        assertEquals("minecraft:music.game active=true channel=paused (held)", vanillaSong(host), "Minecraft's song waits");

        // In phase 2 the director moves to red_boy_phase2, the first candidate for ("red_boy", 2),
        // while nowPlaying still shows red_boy as the music id.
        boy.becomeYakshaNow();
        host.ticks(3);
        assertTrue(played(host, "red_boy_phase2"), BattleMusicDirector.describe());
        assertEquals("red_boy_phase2 (red_boy)", BattleMusicDirector.nowPlaying());

        // The volume is looked up by its path "music.volume", and the unchecked cast expects a
        // Double value.
        @SuppressWarnings("unchecked")
        ForgeConfigSpec.ConfigValue<Double> volume = (ForgeConfigSpec.ConfigValue<Double>) MusicConfig.SPEC.getValues().get("music.volume");
        // Volume 0 must stop battle music within two ticks; finally sets it back to 1.0 so later
        // tests play music again.
        volume.set(0.0);
        try {
            host.ticks(2);
            assertEquals(null, BattleMusicDirector.nowPlaying(), "volume 0 switches battle music off");
        } finally {
            volume.set(1.0);
        }
        boy.m_146870_();
        // 80 ticks after the boss is removed, Minecraft's own song must be active and playing
        // again.
        host.ticks(80);
        assertEquals(playing, vanillaSong(host), "and carries on after the fight");
    }

    @Test
    void musicCommandReportsSongsAndTheNearestBoss() throws Exception {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        TestHost.spawn(BlackBearRegistry.BOSS.get(), player, 0, 10);
        host.ticks(2);

        // Messages are counted before each command so only the lines that command sent are read.
        int sent = player.hostMessages.size();
        assertTrue(host.clientCommand(MusicCommand.NAME) > 0);
        List<String> lines = player.hostMessages.subList(sent, player.hostMessages.size()).stream().map(Component::getString).toList();
        String all = String.join("\n", lines);
        // Only the four SONGS are counted as found; chief_ch1.ogg exists but is reported as
        // unplayable instead.
        assertTrue(all.contains("found 4 of 111 songs"), all);
        assertTrue(all.contains("Found: black_bear_guai, chapter1_end, red_boy, red_boy_phase2"), all);
        assertTrue(all.contains("Can't play chief_ch1.ogg: it is an MP3 (or AAC) file renamed to .ogg"), all);
        // The nearest-boss line lists black_bear_guai's fallback chain and names the first file in
        // it that was found.
        assertTrue(all.contains("(black_bear_guai) plays black_bear_guai.ogg - it tries black_bear_guai.ogg, chief_ch1.ogg, chief.ogg."), all);

        sent = player.hostMessages.size();
        host.clientCommand(MusicCommand.NAME + " black_bear_guai");
        assertEquals("black_bear_guai plays black_bear_guai.ogg. It tries, in order:", player.hostMessages.get(sent).getString());

        sent = player.hostMessages.size();
        host.clientCommand(MusicCommand.NAME + " nobody");
        // An unknown name gets the error line, and MusicFiles still doesn't have it afterwards.
        assertTrue(player.hostMessages.get(sent).getString().startsWith("There is no song called nobody.ogg"));
        assertFalse(MusicFiles.has("nobody"));
    }

    @Test
    void eachBossHasItsTrackChain() {
        assertEquals("black_bear_guai", BattleMusic.musicId(BlackBearRegistry.BOSS.get()));
        // In phase 2 the phase song comes first, then the boss's own song, then chief_ch5 and
        // finally chief.
        assertEquals(List.of("red_boy_phase2", "red_boy", "chief_ch5", "chief"), BattleMusic.candidates("red_boy", 2));
        assertEquals("flowing_sands", BattleMusic.candidates("king_of_flowing_sands", 1).get(1), "then the shared song");
        // Clones have no music id, and their id has no chapter-end song either.
        assertEquals(null, BattleMusic.musicId(RedBoyRegistry.CLONE.get()), "clones play nothing");
        assertEquals("chapter1_end", BattleMusic.chapterEndSong("black_bear_guai"));
        assertEquals(null, BattleMusic.chapterEndSong("red_boy_clone"));
    }
}
