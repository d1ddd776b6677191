package com.elneren.wukong.client.music;

import com.elneren.wukong.music.BattleMusic;
import com.elneren.wukong.music.BattleMusicSource;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Plays one mod track per boss fight and swaps tracks for phases.
 *
 * <p>A fight starts playing within {@link #START_RANGE} and keeps playing out
 * to {@link #KEEP_RANGE}. When more than one fight is in range, the nearest
 * one plays, but a closer fight only takes over after staying clearly closer
 * for a while. Changing tracks crossfades. When a boss dies or flees, the
 * track fades out and a chapter-end song may follow. Files the sound engine
 * never manages to start are marked unplayable and dropped.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class BattleMusicDirector {
    /**
     * Debug lines here feed describe() and the "Battle music:" log, nothing else.
     */
    private static final Logger LOG = LogUtils.getLogger();

    /** A fight starts playing within this distance; one already playing keeps
     *  going out to {@link #KEEP_RANGE}. */
    public static final double START_RANGE = 48.0;
    /**
     * The 16-block gap over START_RANGE keeps a fight at the edge from starting and stopping each
     * step. Fights beyond this are never even searched for.
     */
    public static final double KEEP_RANGE = 64.0;
    /** A challenger must be at least this many blocks closer than the playing
     *  fight, so two fights equally close do not trade the track back and forth. */
    private static final double SWITCH_MARGIN = 6.0;
    /** Ticks a challenger must stay ahead before the track moves to it. */
    private static final int SWITCH_TICKS = 60;
    /** Ticks the track is kept while a dying boss still reports a fight state. */
    private static final int FALL_STATE_WAIT = 3;
    /** Active ticks after which a track that never began is treated as broken. */
    private static final int NEVER_STARTED_TICKS = 100;

    /**
     * Fade lengths in client ticks, at 20 per second: VICTORY_FADE is 2 seconds, RESET_FADE 3.
     */
    private static final int FADE_IN = 10;
    private static final int CROSSFADE = 30;
    private static final int VICTORY_FADE = 40;
    private static final int DEATH_FADE = 20;
    private static final int RESET_FADE = 60;
    private static final int DIMENSION_FADE = 20;

    /**
     * Counted from the start of the victory fade: the 40-tick fade ends, then 20 silent ticks pass
     * before the end song.
     */
    private static final int END_SONG_DELAY = 60;

    private static @Nullable BossTrack current;
    /** Tracks fading out, kept playing until the engine reports them stopped. */
    private static final List<BossTrack> fading = new ArrayList<>();
    /** Chapter-finishing song, kept separate from the phase music. */
    private static @Nullable BossTrack endSong;
    /** A chapter-finishing song waiting its turn after the boss falls. */
    private static @Nullable String pendingEndSong;
    private static int pendingEndSongAt;

    /**
     * Weak so this static field does not keep a removed boss entity in memory.
     */
    private static WeakReference<Mob> boss = new WeakReference<>(null);
    private static @Nullable String musicId;
    private static int phase;

    /** The fight that wants to take over, and for how many ticks. */
    private static @Nullable String challenger;
    private static int challengeTicks;
    /** Tick at which a carried boss was found removed; -1 while not counting. */
    private static int carriedSince = -1;
    /** Tick at which the wait for a dying boss began; -1 while not waiting. */
    private static int fallSeenAt = -1;

    /**
     * Compared by identity: a new level object means a dimension change or rejoin.
     */
    private static @Nullable Level lastLevel;

    /** Client ticks counted, for the timers. */
    private static int ticks;
    /** The current track is not restarted before this tick. */
    private static int retryAt;
    /** The last thing done, for {@link #describe()}. */
    private static String lastEvent = "-";

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            // The event fires for both phases; without this check everything would run twice per
            // tick.
            tick(Minecraft.m_91087_());
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        stopAll(Minecraft.m_91087_());
    }

    private static void tick(Minecraft mc) {
        // Counted before any early return, so timers keep running while an overlay is shown.
        ticks++;
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stopAll(mc);
            return;
        }
        // While an overlay is shown, the cached file list is cleared and
        // nothing else happens.
        if (mc.m_91265_() != null) {
            MusicFiles.forget();
            return;
        }
        SoundManager sounds = mc.m_91106_();
        // Fades from the old level's fight so the track does not carry into the new dimension.
        if (mc.f_91073_ != lastLevel) {
            if (lastLevel != null) {
                endFight(DIMENSION_FADE, "dimension change");
                stopEndSong(DIMENSION_FADE);
            }
            lastLevel = mc.f_91073_;
        }
        // Runs before choosing, so a dropped current is null and play starts a fresh track this
        // tick.
        dropUnplayable(mc, sounds);

        LocalPlayer player = mc.f_91074_;
        // Null also when music is off or the player is dead, which sends us to the ending branches
        // below.
        Choice choice = !MusicConfig.enabled() || !player.m_6084_() ? null : choose(mc, player);
        if (choice != null) {
            stopEndSong(CROSSFADE);
            play(sounds, choice);
        } else if (current == null || carriesOnThroughFall(player)) {
            // Nothing playing, or the carried boss still keeps its track.
            if (current == null && musicId != null) {
                // The track was dropped as unplayable this tick; this clears the leftover fight
                // with no fade.
                endFight(0, "no playable file");
            }
        } else {
            Mob fought = boss.get();
            int state = stateOf(fought);
            if (!MusicConfig.enabled()) {
                endFight(RESET_FADE, "switched off");
            } else if (!player.m_6084_()) {
                endFight(DEATH_FADE, "player died");
            } else if (fought == null || !fought.m_21224_() || !BattleMusicSource.fighting(state)
                    || fought.m_213877_() || !waitForFallState()) {
                if (fought == null || !(fought.m_21224_() || state == 3 || state == 4)) {
                    // Reset or discarded: a fresh fight should not inherit the track.
                    endFight(RESET_FADE, fought == null || fought.m_213877_()
                            ? "boss gone" : player.m_20270_(fought) > KEEP_RANGE
                            ? "out of range" : "fight over");
                } else {
                    // Died or fled: fade out and queue the chapter-end song, if any.
                    String song = musicId == null ? null : BattleMusic.chapterEndSong(musicId);
                    endFight(VICTORY_FADE, fought.m_21224_() ? "victory" : "victory (fled)");
                    if (song != null && MusicFiles.has(song)) {
                        pendingEndSong = song;
                        // Both the existing song and the queued one are checked again when the
                        // delay is up.
                        pendingEndSongAt = ticks + END_SONG_DELAY;
                    }
                }
            }
        }

        // After choose and play, so a restart uses this tick's current track.
        keepPlaying(mc, sounds);

        // Held back for as long as anything of ours is audible, so vanilla music
        // fades in behind it once the final track has fully faded out.
        boolean ours = current != null || !fading.isEmpty()
                || endSong != null || pendingEndSong != null;
        // The pending song counts as ours, so vanilla music cannot slip in during the
        // END_SONG_DELAY gap.
        if (ours && MusicConfig.pauseVanillaMusic()) {
            VanillaMusicPause.hold(mc);
        } else {
            VanillaMusicPause.release(mc);
        }
    }

    /** What to play and why, for the log. */
    private record Choice(Mob boss, String id, int phase, String file, double distance) {
    }

    private static int stateOf(@Nullable Mob mob) {
        // Null and mobs that are not sources report state 0.
        return mob instanceof BattleMusicSource source ? source.battleMusicState() : 0;
    }

    /**
     * The fight to play. The fight already playing is judged by the keep range,
     * others by the start range. The nearest playable fight wins, but it only
     * replaces the playing one after staying clearly closer for a while.
     */
    private static @Nullable Choice choose(Minecraft mc, LocalPlayer player) {
        String playingFile = current == null ? null : current.file;
        int me = player.m_19879_();
        // At 0, only fights listing the player as a foe count, plus those whose box the player
        // stands in (distance 0).
        double hearOthers = player.m_5833_() ? 0 : MusicConfig.nearbyFightRange();

        List<Mob> fighting = new ArrayList<>();
        Map<String, Integer> phases = new HashMap<>();
        // Search box is the player's box grown by KEEP_RANGE in every direction.
        for (Mob mob : mc.f_91073_.m_6443_(Mob.class, player.m_20191_().m_82400_(KEEP_RANGE),
                mob -> mob instanceof BattleMusicSource)) {
            BattleMusicSource source = (BattleMusicSource) mob;
            int state = source.battleMusicState();
            String id = BattleMusic.musicId(mob.m_6095_());
            if (!BattleMusicSource.fighting(state) || id == null || mob.m_213877_() || mob.m_21224_()) {
                continue;
            }
            // Fights that list the player as a foe always count; others only
            // within hearOthers.
            if (!contains(source.battleMusicFoes(), me) && distance(player, mob) > hearOthers) {
                continue;
            }
            fighting.add(mob);
            // Bosses sharing a music id play the highest phase among them.
            phases.merge(id, state, Math::max);
        }

        Choice nearest = null;
        Choice kept = null;
        for (Mob mob : fighting) {
            String id = BattleMusic.musicId(mob.m_6095_());
            // Never null: every mob in fighting merged its id into phases above.
            int fightPhase = phases.get(id);
            // A fight with no existing file for its phase is skipped entirely.
            String file = MusicFiles.first(BattleMusic.candidates(id, fightPhase));
            if (file == null) {
                continue;
            }
            double distance = distance(player, mob);
            // Matching by file too keeps another fight that shares the playing file under the
            // wider keep range.
            boolean playingFight = id.equals(musicId) || file.equals(playingFile);
            if (distance > (playingFight ? KEEP_RANGE : START_RANGE)) {
                continue;
            }
            Choice choice = new Choice(mob, id, fightPhase, file, distance);
            // Strict comparison: on equal distance the first fight found wins.
            if (nearest == null || distance < nearest.distance()) {
                nearest = choice;
            }
            if (playingFight && (kept == null || distance < kept.distance())) {
                kept = choice;
            }
        }

        // A contest only when the two would play different files; with the same file, the kept
        // fight stays.
        if (kept != null && nearest != null && nearest != kept
                && !nearest.file().equals(kept.file())) {
            // Example: kept at 30 blocks, the challenger must be under 24 to count; at 25 the
            // count resets.
            if (nearest.distance() > kept.distance() - SWITCH_MARGIN) {
                challenger = null;
                challengeTicks = 0;
                return kept;
            }
            // A different challenger starts counting from zero.
            if (!nearest.id().equals(challenger)) {
                challenger = nearest.id();
                challengeTicks = 0;
            }
            // Pre-increment: kept plays for 59 ticks, and the challenger takes over on the 60th
            // tick in a row, 3 seconds.
            if (++challengeTicks < SWITCH_TICKS) {
                return kept;
            }
            challenger = null;
            challengeTicks = 0;
            return nearest;
        }
        challenger = null;
        challengeTicks = 0;
        return kept != null ? kept : nearest;
    }

    private static boolean contains(int[] ids, int id) {
        for (int each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }

    private static double distance(LocalPlayer player, Mob mob) {
        AABB box = mob.m_20191_();
        // Distance from the player's position to the nearest point of the boss's box; 0 inside it.
        // Example: box x 10..12, player at x 15, dx = 3.
        double dx = Math.max(0, Math.max(box.f_82288_ - player.m_20185_(), player.m_20185_() - box.f_82291_));
        double dy = Math.max(0, Math.max(box.f_82289_ - player.m_20186_(), player.m_20186_() - box.f_82292_));
        double dz = Math.max(0, Math.max(box.f_82290_ - player.m_20189_(), player.m_20189_() - box.f_82293_));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static void play(SoundManager sounds, Choice choice) {
        // Fight details are refreshed every tick, even when the track stays the same.
        boss = new WeakReference<>(choice.boss());
        musicId = choice.id();
        phase = choice.phase();
        carriedSince = -1;
        fallSeenAt = -1;

        if (current != null && current.file.equals(choice.file()) && !current.fadingOut()) {
            return; // same track, possibly under a crossfade already
        }
        BossTrack track = new BossTrack(choice.file(), true);
        if (current != null) {
            // The old track goes to fading so it keeps ticking down to silence and stops itself.
            current.fadeTo(0, CROSSFADE);
            fading.add(current);
            track.fadeTo(1, CROSSFADE);
            lastEvent = "crossfade " + current.file + " -> " + choice.file();
        } else {
            track.fadeTo(1, FADE_IN);
            lastEvent = "start " + choice.file();
        }
        current = track;
        LOG.debug("Battle music: {} for {} (phase {}, {} blocks away)", lastEvent,
                choice.id(), choice.phase(), Math.round(choice.distance()));
        start(sounds, track);
    }

    /**
     * Works with nothing playing and always clears the fight. With fadeTicks 0 the track drops to
     * silence on its next tick.
     */
    private static void endFight(int fadeTicks, String why) {
        challenger = null;
        challengeTicks = 0;
        carriedSince = -1;
        fallSeenAt = -1;
        if (current != null) {
            current.fadeTo(0, fadeTicks);
            fading.add(current);
            lastEvent = "fade out " + current.file + " (" + why + ", " + fadeTicks + " ticks)";
            LOG.debug("Battle music: {}", lastEvent);
            current = null;
        }
        musicId = null;
        boss = new WeakReference<>(null);
    }

    /**
     * Ticks the track is still kept after a carried boss has been removed.
     */
    private static final int CARRY_GRACE = 40;

    /**
     * True while the fought boss is in state 4 and the player is alive with
     * music enabled; once the boss is removed, only for {@link #CARRY_GRACE}
     * more ticks.
     */
    private static boolean carriesOnThroughFall(LocalPlayer player) {
        Mob fought = boss.get();
        // Only reached when choose found nothing; any failing condition also clears the removal
        // count.
        if (!(fought != null && stateOf(fought) == 4 && player.m_6084_() && MusicConfig.enabled())) {
            carriedSince = -1;
            return false;
        }
        if (!fought.m_213877_()) {
            carriedSince = -1;
            return true;
        }
        if (carriedSince < 0) {
            carriedSince = ticks;
        }
        // True for ticks 0 to 39 after removal was first seen.
        return ticks - carriedSince < CARRY_GRACE;
    }

    /**
     * Gives a dying boss that still reports a fight state
     * {@link #FALL_STATE_WAIT} ticks before the fight is ended.
     */
    private static boolean waitForFallState() {
        // Reset by play and endFight; otherwise the count carries over from the first dying tick.
        if (fallSeenAt < 0) {
            fallSeenAt = ticks;
        }
        return ticks - fallSeenAt < FALL_STATE_WAIT;
    }

    /**
     * Also cancels a queued song that has not started yet.
     */
    private static void stopEndSong(int fadeTicks) {
        pendingEndSong = null;
        if (endSong != null) {
            endSong.fadeTo(0, fadeTicks);
            fading.add(endSong);
            endSong = null;
        }
    }

    /** A track that is active but has not begun playing after
     *  {@link #NEVER_STARTED_TICKS} unpaused ticks is marked unplayable and
     *  stopped. */
    private static void dropUnplayable(Minecraft mc, SoundManager sounds) {
        if (current != null && neverStarted(mc, sounds, current)) {
            MusicFiles.unplayable(current.file, "Minecraft couldn't play it (the file is broken or cut short)");
            // Stopped at once, with no fade; lastEvent keeps no record of a dropped end song.
            sounds.m_120399_(current);
            lastEvent = "unplayable " + current.file;
            current = null;
        }
        if (endSong != null && neverStarted(mc, sounds, endSong)) {
            MusicFiles.unplayable(endSong.file, "Minecraft couldn't play it (the file is broken or cut short)");
            sounds.m_120399_(endSong);
            endSong = null;
        }
    }

    private static boolean neverStarted(Minecraft mc, SoundManager sounds, BossTrack track) {
        // Only tracks the engine holds as active and that have not yet begun are timed.
        if (track.began() || !sounds.m_120403_(track)) {
            return false;
        }
        // The started-event test runs on the audio thread, so this keeps to a
        // flag that it sets.
        ChannelAccess.ChannelHandle channel = VanillaMusicPause.channel(sounds, track);
        // Without a channel, no waiting is counted.
        if (channel == null) {
            return false;
        }
        // The callback runs later on the audio thread, so began may show up only on a following
        // tick.
        channel.m_120154_(sound -> {
            if (sound.m_166126_()) {
                track.markBegan();
            }
        });
        // Paused ticks do not count, so pausing cannot mark a file broken.
        if (!mc.m_91104_()) {
            track.waited++;
        }
        // Strictly greater: the 101st unpaused waiting tick drops it.
        return track.waited > NEVER_STARTED_TICKS;
    }

    /** Restarts the current track if the engine stopped it, and starts a
     *  queued chapter-end song once its delay is up. */
    private static void keepPlaying(Minecraft mc, SoundManager sounds) {
        // retryAt limits this to one restart per 40 ticks, and muted music is never restarted. The
        // new instance fades in from silence.
        if (current != null && !sounds.m_120403_(current) && audible(mc) && ticks >= retryAt) {
            BossTrack again = new BossTrack(current.file, true);
            again.fadeTo(1, FADE_IN);
            current = again;
            lastEvent = "restart " + again.file;
            LOG.debug("Battle music: {}", lastEvent);
            start(sounds, again);
        }
        // Tracks leave the list once stopped or no longer active in the engine.
        fading.removeIf(track -> track.m_7801_() || !sounds.m_120403_(track));
        if (pendingEndSong != null && ticks >= pendingEndSongAt) {
            String song = pendingEndSong;
            pendingEndSong = null;
            // Skipped when another fight has started meanwhile.
            if (current == null && MusicFiles.has(song)) {
                endSong = new BossTrack(song, false);
                endSong.fadeTo(1, FADE_IN);
                lastEvent = "chapter-end song " + song;
                LOG.debug("Battle music: {}", lastEvent);
                start(sounds, endSong);
            }
        }
        // The end song does not loop, so it is cleared once it ends.
        if (endSong != null && (endSong.m_7801_() || !sounds.m_120403_(endSong))) {
            endSong = null;
        }
    }

    private static void start(SoundManager sounds, BossTrack track) {
        // Set even when muted, so keepPlaying waits 40 ticks before trying again.
        retryAt = ticks + 40;
        if (audible(Minecraft.m_91087_())) {
            // Muted music is not started; keepPlaying tries again once audible.
            sounds.m_120367_(track);
        }
    }

    /** True when both master and music volume are above zero. */
    static boolean audible(Minecraft mc) {
        return mc.f_91066_.m_92147_(SoundSource.MASTER) > 0
                && mc.f_91066_.m_92147_(SoundSource.MUSIC) > 0;
    }

    /** Everything stops playing (no world, logging out). */
    private static void stopAll(Minecraft mc) {
        SoundManager sounds = mc.m_91106_();
        for (BossTrack track : allTracks()) {
            sounds.m_120399_(track);
        }
        current = null;
        endSong = null;
        pendingEndSong = null;
        fading.clear();
        musicId = null;
        boss = new WeakReference<>(null);
        challenger = null;
        challengeTicks = 0;
        carriedSince = -1;
        fallSeenAt = -1;
        // Cleared so the next level is not treated as a dimension change.
        lastLevel = null;
        VanillaMusicPause.release(mc);
    }

    private static List<BossTrack> allTracks() {
        List<BossTrack> all = new ArrayList<>(fading);
        if (current != null) {
            all.add(current);
        }
        if (endSong != null) {
            all.add(endSong);
        }
        return all;
    }

    /** The file heard at this moment, null when no fight track is playing. */
    static @Nullable String nowPlaying() {
        return current == null ? null : current.file + (musicId == null ? "" : " (" + musicId + ")");
    }

    /**
     * The director's state as one line: the current song, the fight, the boss,
     * any challenger, tracks still fading out, the end song and vanilla music.
     */
    public static String describe() {
        Minecraft mc = Minecraft.m_91087_();
        SoundManager sounds = mc.m_91106_();
        StringBuilder line = new StringBuilder();
        line.append("song=").append(current == null ? "none"
                : current.file + "@" + level(current) + (sounds.m_120403_(current) ? "" : "(not playing)"));
        line.append(" for=").append(musicId == null ? "-" : musicId + "/phase" + phase);
        Mob fought = boss.get();
        if (fought != null) {
            line.append(" boss=").append(fought.m_19879_()).append(":state").append(stateOf(fought))
                    .append(fought.m_213877_() ? "(gone)" : "");
        }
        if (challenger != null) {
            line.append(" challenger=").append(challenger).append('@').append(challengeTicks);
        }
        if (!fading.isEmpty()) {
            line.append(" fading=");
            for (BossTrack track : fading) {
                line.append(track.file).append('@').append(level(track)).append(' ');
            }
        }
        if (endSong != null) {
            line.append(" endSong=").append(endSong.file).append('@').append(level(endSong))
                    .append(sounds.m_120403_(endSong) ? "" : "(not playing)");
        }
        if (pendingEndSong != null) {
            line.append(" endSongIn=").append(pendingEndSongAt - ticks);
        }
        line.append(" | last: ").append(lastEvent);
        line.append(" | minecraft music: ").append(VanillaMusicPause.describe(mc));
        return line.toString();
    }

    /** The fade level of a track as a readable number, 0 to 1. */
    private static String level(BossTrack track) {
        // Clamped to 0..1. Locale.ROOT always gives a '.' decimal point: 0.5 shows as "0.50".
        return String.format(Locale.ROOT, "%.2f", Mth.m_14036_(track.level(), 0.0F, 1.0F));
    }

    private BattleMusicDirector() {
    }
}
