/*
 * Registers a client-only chat command that builds coloured text lines about the mod's battle
 * songs and sends them to the player. With no argument it reports how many declared songs were
 * found, which ones can't be played, any setting that silences the music, the nearest boss within
 * 48 blocks and the file it would play, and what is playing now. With a song name it shows only
 * that song's state or, for a boss song, its ordered chain of candidate files. Presence and
 * problems come from MusicFiles, which remembers each lookup until its forget() runs.
 */
package com.elneren.wukong.client.music;

import com.elneren.wukong.music.BattleMusic;
import com.elneren.wukong.music.BattleMusicSource;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /wukongmusic} - tells the player which battle songs were found, which can't be played,
 * and what a boss (or the nearest one) plays.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class MusicCommand {

    public static final String NAME = "wukongmusic";

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // The bare command reports everything. The optional one-word "name" argument is completed
        // from declared() and narrows the report to that song.
        event.getDispatcher().register(Commands.m_82127_(NAME)
                .executes(ctx -> tell(ctx.getSource(), report(null)))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(declared(), builder))
                        .executes(ctx -> tell(ctx.getSource(), report(StringArgumentType.getString(ctx, "name"))))));
    }

    /**
     * Each line is sent as its own message. The false flag keeps it from being broadcast to
     * operators. The command's result is the number of lines sent.
     */
    private static int tell(CommandSourceStack source, List<Component> lines) {
        for (Component line : lines) {
            source.m_288197_(() -> line, false);
        }
        return lines.size();
    }

    /**
     * The mod's declared songs: its sound events under {@code music.}, without that prefix, sorted.
     */
    static List<String> declared() {
        List<String> names = new ArrayList<>();
        // Walks every sound event id the sound manager knows. Only ids in the "wukong" namespace
        // whose path starts with "music." are kept, so wukong:music.black_bear_guai becomes
        // black_bear_guai.
        for (ResourceLocation id : Minecraft.m_91087_().m_91106_().m_120354_()) {
            if (id.m_135827_().equals("wukong") && id.m_135815_().startsWith("music.")) {
                names.add(id.m_135815_().substring("music.".length()));
            }
        }
        // Sorting keeps the tab suggestions and the "Found:" list alphabetical.
        Collections.sort(names);
        return names;
    }

    /**
     * @return what to say to the player: about one song when {@code name} is given, otherwise an
     *         overview of all songs, the settings that silence them and the nearest boss.
     */
    public static List<Component> report(@Nullable String name) {
        List<Component> lines = new ArrayList<>();
        List<String> songs = declared();

        if (name != null) {
            // Input is lower-cased and every ".ogg" is removed, so "Black_Bear_Guai.ogg" becomes
            // "black_bear_guai".
            String song = name.toLowerCase(Locale.ROOT).replace(".ogg", "");
            // Only declared names are reported; anything else gets the red not-found line, which
            // uses the normalised name.
            if (!songs.contains(song)) {
                lines.add(Component.m_237113_("There is no song called " + song
                        + ".ogg. Names are like black_bear_guai - see readme_files.txt in the music pack.")
                        .m_130940_(ChatFormatting.RED));
            } else if (BattleMusic.chapterOf(song) > 0 || BattleMusic.PHASE_TWO.contains(song)) {
                // a boss song: show the whole chain of files it tries, and phase two's as well
                chain(lines, song, song, 1);
                // Songs listed in PHASE_TWO get a second chain for fight phase 2.
                if (BattleMusic.PHASE_TWO.contains(song)) {
                    chain(lines, song + " (phase 2)", song, 2);
                }
            } else {
                // A song with no chapter and no phase two gets a single status line.
                lines.add(Component.m_237113_(song + ".ogg: ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(state(song)));
            }
            // The single-song report ends here, before the general sections below.
            return lines;
        }

        List<String> found = new ArrayList<>();
        List<String> broken = new ArrayList<>();
        // A song that has neither a file nor a recorded problem goes into neither list; it only
        // lowers the found count.
        for (String song : songs) {
            if (MusicFiles.has(song)) {
                found.add(song);
            } else if (MusicFiles.problem(song) != null) {
                broken.add(song);
            }
        }

        lines.add(Component.m_237113_("Boss battle music: found " + found.size() + " of " + songs.size()
                + " songs (built into the mod, or in your resource packs).").m_130940_(ChatFormatting.GOLD));
        // With no songs found, setup instructions replace the "Found:" line.
        if (found.isEmpty()) {
            lines.add(Component.m_237113_("No songs yet (this build of the mod has none inside): make "
                            + "the music pack with HOW_TO.txt in \"Wukong Battle Music.zip\" (it comes with "
                            + "the mod), switch it on in Options > Resource Packs, then press F3 + T.")
                    .m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237113_("Files must be named like black_bear_guai.ogg (Ogg Vorbis)"
                            + " - other names, like \"13 ... .mp3\", are ignored. Put them in the pack copy"
                            + " INSIDE the game's resourcepacks folder, not the one in Downloads.")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            lines.add(Component.m_237113_("Found: " + String.join(", ", found))
                    .m_130940_(ChatFormatting.GREEN));
        }
        // problem() reads the cached answer here, so no file is opened again.
        for (String song : broken) {
            lines.add(Component.m_237113_("Can't play " + song + ".ogg: " + MusicFiles.problem(song)
                            + ". Export it again from Audacity as \"Ogg Vorbis Files\".")
                    .m_130940_(ChatFormatting.RED));
        }

        Minecraft mc = Minecraft.m_91087_();
        // enabled() is also false when the volume is 0.
        if (!MusicConfig.enabled()) {
            lines.add(Component.m_237113_("Battle music is switched off: config\\wukong-client.toml,"
                    + " [music] enabled / volume.").m_130940_(ChatFormatting.RED));
        }
        // Either slider at zero silences battle music, so this is reported even when the config
        // has it on.
        if (mc.f_91066_.m_92147_(SoundSource.MASTER) <= 0
                || mc.f_91066_.m_92147_(SoundSource.MUSIC) <= 0) {
            lines.add(Component.m_237113_("Your Music (or Master) slider is OFF: battle music uses it."
                    + " Options > Music & Sounds...").m_130940_(ChatFormatting.RED));
        }

        // the nearest boss and what it plays in its current phase
        Mob nearest = nearestBoss(mc);
        if (nearest != null) {
            // The cast relies on nearestBoss returning only BattleMusicSource mobs. A state of 2
            // means phase two; any other value counts as phase 1.
            String id = BattleMusic.musicId(nearest.m_6095_());
            int fightPhase = ((BattleMusicSource) nearest).battleMusicState() == 2 ? 2 : 1;
            // This is the first playable candidate, or null when none can be played.
            String file = MusicFiles.first(BattleMusic.candidates(id, fightPhase));
            lines.add(Component.m_237113_("Nearest boss: ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(nearest.m_7755_())
                    .m_7220_(Component.m_237113_(" (" + id + ") plays "
                                    + (file == null ? "nothing (no file found)" : file + ".ogg")
                                    + " - it tries " + files(BattleMusic.candidates(id, fightPhase)) + ".")
                            .m_130940_(ChatFormatting.WHITE)));
        }

        // A null from nowPlaying is shown as "nothing".
        String playing = BattleMusicDirector.nowPlaying();
        lines.add(Component.m_237113_("Playing now: " + (playing == null ? "nothing" : playing)
                        + ". /wukongmusic <boss id> shows what one boss plays.")
                .m_130940_(ChatFormatting.GRAY));
        return lines;
    }

    /**
     * Adds a title line naming the first playable candidate, then one line per candidate, in the
     * order they are tried, with its state.
     */
    private static void chain(List<Component> lines, String title, String id, int fightPhase) {
        List<String> candidates = BattleMusic.candidates(id, fightPhase);
        String file = MusicFiles.first(candidates);
        lines.add(Component.m_237113_(title + " plays "
                        + (file == null ? "nothing (Minecraft's music carries on)" : file + ".ogg")
                        + ". It tries, in order:")
                .m_130940_(ChatFormatting.GOLD));
        for (String candidate : candidates) {
            lines.add(Component.m_237113_("  " + candidate + ".ogg: ").m_7220_(state(candidate)));
        }
    }

    /**
     * There are three outcomes: a playable file is green "found"; a file with a recorded problem
     * is red with the reason; otherwise it is grey "not there".
     */
    private static Component state(String song) {
        if (MusicFiles.has(song)) {
            return Component.m_237113_("found").m_130940_(ChatFormatting.GREEN);
        }
        String problem = MusicFiles.problem(song);
        return problem != null
                ? Component.m_237113_("can't play - " + problem).m_130940_(ChatFormatting.RED)
                : Component.m_237113_("not there").m_130940_(ChatFormatting.GRAY);
    }

    /**
     * For example, [a, b] becomes "a.ogg, b.ogg".
     */
    private static String files(List<String> names) {
        List<String> files = new ArrayList<>();
        for (String name : names) {
            files.add(name + ".ogg");
        }
        return String.join(", ", files);
    }

    @Nullable
    private static Mob nearestBoss(Minecraft mc) {
        // Without a player or a level, there is no boss to report.
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return null;
        }
        Mob nearest = null;
        // Searches the player's bounding box grown by 48 blocks on each side, keeping only living
        // BattleMusicSource mobs whose type has a music id.
        for (Mob mob : mc.f_91073_.m_6443_(Mob.class, player.m_20191_().m_82400_(48.0),
                candidate -> candidate instanceof BattleMusicSource && candidate.m_6084_()
                        && BattleMusic.musicId(candidate.m_6095_()) != null)) {
            // Squared distances are compared; on a tie the earlier mob is kept.
            if (nearest == null || mob.m_20280_(player) < nearest.m_20280_(player)) {
                nearest = mob;
            }
        }
        return nearest;
    }

    private MusicCommand() {
    }
}
