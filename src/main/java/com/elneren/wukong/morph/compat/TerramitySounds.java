/*
 * Maps move names to timed lists of sound cues and plays them from the server around a player. The
 * entry point cue(player, move) looks the move up in the CUES table and plays each cue set for
 * frame 0 at once. It hands the remaining cues to a per-move task in TerramityMoves, which calls
 * back with the current frame. Both paths end in play, which resolves the cue's sound name through
 * the Forge sound registry, picks a pitch from the cue's range and plays the sound at the given
 * position. The table is built once when the class loads and is not changed afterwards.
 */
package com.elneren.wukong.morph.compat;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The sound play-lists. A move's sounds are played from the server by registry name, each at its
 * frame of the move. A move with no entry simply makes no sound.
 */
final class TerramitySounds {
    // The sources a cue plays from, short names for the table.
    private static final SoundSource HOSTILE = SoundSource.HOSTILE;
    /**
     * Changing what this alias points to moves every cue that names NEUTRAL to the new source at
     * once, across all moves.
     */
    private static final SoundSource NEUTRAL = SoundSource.NEUTRAL;
    /**
     * BLOCKS is named by one cue only, the explosion in tm_gundalf_slam.
     */
    private static final SoundSource BLOCKS = SoundSource.BLOCKS;

    /**
     * Shared sound name used by every tm_tg_ move except tm_tg_phase, and by tm_effigy_slam. It is
     * a plain registry name string, so a typo here only shows up at play time, as silence.
     */
    private static final String STONE = "terramity:stone_slide";

    /** A sound played at a frame of a move: its source, volume and the pitch range it is played at.
     *  A cue at frame 0 plays at the start of the move. */
    record Cue(int at, String sound, SoundSource source, float volume, float low, float high) {}

    /**
     * Fixed-pitch form: low and high get the same value, which play takes to mean that pitch is
     * used as is. For example, cue(25, ..., 2f, 1f) always plays at pitch 1.
     */
    private static Cue cue(int at, String sound, SoundSource source, float volume, float pitch) {
        return new Cue(at, sound, source, volume, pitch, pitch);
    }

    /**
     * Ranged form: play draws a new pitch between low and high each time the cue fires, so cue(31,
     * ..., 4f, 0.9f, 1.1f) sounds slightly different on each play. The exact pair 0f, 1f takes a
     * separate branch in play.
     */
    private static Cue cue(int at, String sound, SoundSource source, float volume, float low, float high) {
        return new Cue(at, sound, source, volume, low, high);
    }

    /**
     * Keyed by the exact move name passed to cue(player, move). Map.ofEntries throws on a
     * duplicate key or a null when the class initialises, so re-adding an existing move name
     * breaks the whole class rather than overriding the entry. Lists need not be sorted by frame,
     * because cue scans each list in full. Cues that share a frame play in list order.
     */
    private static final Map<String, List<Cue>> CUES = Map.ofEntries(
        Map.entry("tm_gob_spin", List.of(cue(25, "terramity:sword_sharpen", HOSTILE, 2f, 1f))),
        Map.entry("tm_gob_soulshot", List.of(cue(17, "item.firecharge.use", HOSTILE, 2f, 0.8f))),
        Map.entry("tm_gob_punch", List.of(cue(0, "entity.illusioner.prepare_mirror", HOSTILE, 2f, 1f))),
        Map.entry("tm_gob_jump", List.of(cue(16, "terramity:poof", NEUTRAL, 2f, 1f))),
        Map.entry("tm_gob_summon", List.of(
            cue(20, "entity.evoker.celebrate", NEUTRAL, 2f, 1f),
            cue(20, "entity.illusioner.ambient", NEUTRAL, 2f, 1f),
            cue(20, "entity.villager.trade", NEUTRAL, 2f, 1f),
            cue(20, "entity.illusioner.cast_spell", NEUTRAL, 2f, 1f))),
        Map.entry("tm_gob_slam", List.of(cue(29, "terramity:massive_thud", HOSTILE, 2f, 1f))),
        Map.entry("tm_tg_explode", List.of(
            cue(0, STONE, NEUTRAL, 1f, 0.9f),
            cue(15, "terramity:trial_guardian_alarm", NEUTRAL, 2f, 0.9f))),
        Map.entry("tm_tg_laser", List.of(
            cue(0, STONE, NEUTRAL, 1f, 0.9f),
            cue(21, "terramity:trail_guardian_laser", NEUTRAL, 2f, 0.9f),
            cue(154, STONE, NEUTRAL, 1f, 0.9f))),
        Map.entry("tm_tg_teleport", List.of(
            cue(0, STONE, NEUTRAL, 1f, 0.9f),
            cue(42, "block.anvil.land", HOSTILE, 2f, 1f))),
        Map.entry("tm_tg_summon", List.of(
            cue(14, STONE, NEUTRAL, 1f, 0.9f),
            cue(28, "terramity:ascendedbottom", NEUTRAL, 1f, 0.9f))),
        Map.entry("tm_tg_breath", List.of(
            cue(0, STONE, NEUTRAL, 1f, 0.9f),
            cue(20, "terramity:trial_guardian_scream", NEUTRAL, 2f, 0.9f),
            cue(50, STONE, NEUTRAL, 1f, 0.9f))),
        Map.entry("tm_tg_clap", List.of(
            cue(10, STONE, NEUTRAL, 1f, 0.9f),
            cue(30, "terramity:clap", NEUTRAL, 2f, 0.9f))),
        Map.entry("tm_tg_phase", List.of(
            cue(14, "terramity:trial_guardian_knuckles", NEUTRAL, 2f, 1f),
            cue(34, "terramity:trial_guardian_knuckles", NEUTRAL, 2f, 0.95f),
            cue(52, "terramity:trial_guardian_scream", NEUTRAL, 2f, 1f),
            cue(54, "block.glass.break", NEUTRAL, 2f, 1f))),
        Map.entry("tm_virtue_beam", List.of(cue(0, "terramity:virtue_attack", NEUTRAL, 7f, 0f, 1f))),
        Map.entry("tm_virtue_round", List.of(cue(0, "terramity:virtue_hurt", NEUTRAL, 6f, 1.3f, 1.5f))),
        Map.entry("tm_duskrok_swing", List.of(cue(18, "item.firecharge.use", HOSTILE, 2f, 0.8f))),
        Map.entry("tm_hellrok_slam", List.of(cue(31, "block.anvil.land", NEUTRAL, 2f, 1f))),
        Map.entry("tm_super_kamehameha", List.of(
            cue(0, "terramity:super_sniffer_extreme_sniff", NEUTRAL, 6f, 1f),
            cue(30, "terramity:super_sniffer_beam_charge", NEUTRAL, 6f, 1f),
            cue(70, "terramity:super_sniffer_beam_fire", NEUTRAL, 6f, 1f))),
        Map.entry("tm_super_uppercut", List.of(
            cue(0, "entity.sniffer.happy", NEUTRAL, 6f, 1f),
            cue(12, "entity.generic.explode", NEUTRAL, 6f, 1f),
            cue(12, "terramity:super_sniffer_kill", NEUTRAL, 6f, 1f))),
        Map.entry("tm_super_dash", List.of(
            cue(0, "entity.sniffer.happy", NEUTRAL, 6f, 1f),
            cue(30, "terramity:poof", NEUTRAL, 2f, 1.2f),
            cue(30, "entity.sniffer.searching", NEUTRAL, 4f, 1f))),
        Map.entry("tm_super_stomp", List.of(cue(13, "terramity:super_sniffer_extreme_sniff", HOSTILE, 2f, 1.3f))),
        Map.entry("tm_super_slam", List.of(
            cue(5, "entity.sniffer.happy", HOSTILE, 2f, 0.8f),
            cue(53, "entity.generic.explode", NEUTRAL, 3f, 0.9f))),
        Map.entry("tm_super_teleport", List.of(
            cue(0, "entity.sniffer.searching", HOSTILE, 2f, 1.2f),
            cue(24, "terramity:super_sniffer_warp", HOSTILE, 2f, 1f))),
        Map.entry("tm_super_teleport_slam", List.of(
            cue(0, "entity.sniffer.searching", HOSTILE, 2f, 1.2f),
            cue(24, "terramity:super_sniffer_warp", HOSTILE, 2f, 1f),
            cue(87, "terramity:super_sniffer_warp", HOSTILE, 2f, 1f))),
        Map.entry("tm_super_spirit_bomb", List.of(
            cue(0, "terramity:super_sniffer_random", NEUTRAL, 6f, 1f),
            cue(25, "terramity:super_sniffer_warp", HOSTILE, 2f, 1f),
            cue(228, "terramity:super_sniffer_warp", HOSTILE, 2f, 1f))),
        Map.entry("tm_super_transformation", List.of(
            cue(76, "terramity:super_sniffer_random", NEUTRAL, 4f, 1f),
            cue(162, "terramity:super_sniffer_phase_transition", NEUTRAL, 4f, 1f),
            cue(192, "terramity:super_sniffer_warp", HOSTILE, 2f, 1f))),
        Map.entry("tm_ultra_galick", List.of(
            cue(0, "terramity:super_sniffer_extreme_sniff", NEUTRAL, 6f, 1f),
            cue(35, "terramity:super_sniffer_beam_charge", NEUTRAL, 6f, 1f),
            cue(80, "terramity:super_sniffer_beam_fire", NEUTRAL, 6f, 1f))),
        Map.entry("tm_ultra_uppercut", List.of(
            cue(0, "entity.sniffer.happy", NEUTRAL, 6f, 0.8f),
            cue(12, "entity.generic.explode", NEUTRAL, 6f, 1f),
            cue(12, "terramity:super_sniffer_kill", NEUTRAL, 6f, 1f))),
        Map.entry("tm_ultra_dash", List.of(
            cue(0, "entity.sniffer.happy", NEUTRAL, 6f, 1f),
            cue(31, "terramity:ultra_sniffer_teleport", HOSTILE, 4f, 0.9f, 1.1f),
            cue(31, "terramity:bassy_thud", HOSTILE, 2f, 1.2f),
            cue(31, "entity.sniffer.searching", HOSTILE, 4f, 1f),
            cue(68, "terramity:ultra_sniffer_teleport", HOSTILE, 4f, 0.9f, 1.1f))),
        Map.entry("tm_ultra_slam", List.of(
            cue(3, "entity.sniffer.happy", HOSTILE, 2f, 0.6f),
            cue(33, "entity.generic.explode", NEUTRAL, 3f, 0.9f))),
        Map.entry("tm_ultra_teleport_slam", List.of(
            cue(0, "terramity:super_sniffer_random", HOSTILE, 2f, 1.2f),
            cue(10, "terramity:super_sniffer_warp", HOSTILE, 2f, 1f))),
        Map.entry("tm_ultra_flip", List.of(
            cue(0, "entity.sniffer.happy", HOSTILE, 4f, 1.4f),
            cue(33, "terramity:ultra_sniffer_teleport", HOSTILE, 4f, 0.9f, 1.1f),
            cue(48, "terramity:ultra_sniffer_teleport", HOSTILE, 4f, 1.2f, 1.5f),
            cue(123, "terramity:ultra_sniffer_teleport", HOSTILE, 4f, 0.9f, 1.1f))),
        Map.entry("tm_ultra_counter", List.of(
            cue(0, "entity.sniffer.searching", HOSTILE, 2f, 0.7f),
            cue(9, "terramity:super_sniffer_warp", HOSTILE, 2f, 1f))),
        Map.entry("tm_ultra_final_kamehameha", List.of(
            cue(0, "terramity:ultra_sniffer_extreme_sniff", HOSTILE, 6f, 1f),
            cue(16, "terramity:summon_ultra_sniffer", HOSTILE, 6f, 0.7f),
            cue(145, "terramity:ultra_sniffer_beam_charge", HOSTILE, 6f, 1f),
            cue(220, "terramity:super_sniffer_beam_fire", HOSTILE, 6f, 1f))),
        Map.entry("tm_ultra_stomp", List.of(cue(13, "terramity:super_sniffer_extreme_sniff", HOSTILE, 2f, 1.4f))),
        Map.entry("tm_ultra_teleport", List.of(
            cue(0, "entity.sniffer.searching", HOSTILE, 2f, 1f),
            cue(9, "terramity:super_sniffer_warp", HOSTILE, 2f, 1f))),
        Map.entry("tm_ultra_transformation", List.of(
            cue(95, "terramity:ultra_sniffer_teleport", NEUTRAL, 4f, 1f),
            cue(105, "terramity:massive_thud", NEUTRAL, 4f, 1f))),
        Map.entry("tm_ultra_spawn", List.of(
            cue(0, "terramity:summon_ultra_sniffer", HOSTILE, 5f, 1f),
            cue(163, "terramity:massive_thud", HOSTILE, 2f, 1f))),
        Map.entry("tm_merlin_cast", List.of(
            cue(0, "entity.illusioner.prepare_mirror", NEUTRAL, 1f, 0.9f),
            cue(15, "entity.illusioner.cast_spell", NEUTRAL, 0.8f, 0.8f))),
        Map.entry("tm_merlin_teleport", List.of(
            cue(0, "entity.illusioner.prepare_mirror", NEUTRAL, 1f, 0.9f),
            cue(13, "item.chorus_fruit.teleport", NEUTRAL, 0.8f, 0.8f),
            cue(13, "terramity:ascendedtop", HOSTILE, 2f, 1f))),
        Map.entry("tm_merlin_buff", List.of(
            cue(0, "entity.illusioner.prepare_mirror", NEUTRAL, 1f, 0.9f),
            cue(20, "entity.illusioner.cast_spell", NEUTRAL, 0.8f, 0.8f))),
        Map.entry("tm_circe_souls", List.of(
            cue(0, "entity.witch.celebrate", HOSTILE, 5f, 1.2f),
            cue(14, "entity.vex.death", NEUTRAL, 4f, 1f),
            cue(14, "terramity:generic_magic", NEUTRAL, 4f, 0.8f))),
        Map.entry("tm_circe_pull", List.of(
            cue(16, "entity.witch.celebrate", HOSTILE, 5f, 1f),
            cue(44, "block.wood.place", HOSTILE, 5f, 1f),
            cue(48, "item.chorus_fruit.teleport", NEUTRAL, 0.8f, 0.8f),
            cue(48, "terramity:ascendedbottom", HOSTILE, 2f, 1f))),
        Map.entry("tm_circe_summon", List.of(
            cue(0, "entity.witch.ambient", HOSTILE, 5f, 0.8f),
            cue(18, "entity.generic.extinguish_fire", NEUTRAL, 3f, 0.8f))),
        Map.entry("tm_gundalf_shotgun", List.of(
            cue(0, "entity.parrot.imitate.pillager", HOSTILE, 4f, 0.35f),
            cue(30, "terramity:shotgunfire", NEUTRAL, 2f, 0.9f, 1.1f))),
        Map.entry("tm_gundalf_teleport", List.of(
            cue(10, "terramity:sword_sharpen", HOSTILE, 5f, 1.4f),
            cue(37, "item.chorus_fruit.teleport", NEUTRAL, 0.8f, 0.8f),
            cue(37, "terramity:ascendedtop", HOSTILE, 2f, 1f))),
        Map.entry("tm_gundalf_spin", List.of(
            cue(0, "entity.ravager.celebrate", HOSTILE, 4f, 1.2f),
            cue(36, "terramity:generic_magic", NEUTRAL, 3f, 1f))),
        Map.entry("tm_gundalf_slam", List.of(
            cue(0, "entity.ravager.celebrate", HOSTILE, 4f, 1f),
            cue(23, "terramity:poof", HOSTILE, 2f, 1f),
            cue(67, "terramity:massive_thud", HOSTILE, 5f, 0.8f),
            cue(67, "entity.generic.explode", BLOCKS, 5f, 0.8f))),
        Map.entry("tm_gundalf_gale", List.of(
            cue(0, "entity.ravager.stunned", HOSTILE, 4f, 1f),
            cue(56, "entity.player.attack.sweep", NEUTRAL, 3f, 0.7f),
            cue(96, "terramity:sword_pull", NEUTRAL, 3f, 1f),
            cue(153, "item.chorus_fruit.teleport", NEUTRAL, 0.8f, 0.8f),
            cue(153, "terramity:ascendedtop", HOSTILE, 2f, 1f))),
        Map.entry("tm_gundalf_sniper", List.of(
            cue(0, "entity.parrot.imitate.pillager", HOSTILE, 4f, 0.35f),
            cue(30, "terramity:shotgunfire", NEUTRAL, 2f, 0.9f, 1.1f))),
        Map.entry("tm_gundalf_transmute", List.of(
            cue(0, "entity.ravager.stunned", HOSTILE, 4f, 1.2f),
            cue(22, "entity.goat.long_jump", HOSTILE, 3f, 0.7f),
            cue(44, "entity.ravager.roar", HOSTILE, 5f, 1.4f),
            cue(56, "terramity:hexed_super", HOSTILE, 7f, 1f),
            cue(75, "terramity:clap", HOSTILE, 7f, 0.8f),
            cue(108, "entity.ender_pearl.throw", HOSTILE, 5f, 0.9f, 1.1f),
            cue(115, "entity.ender_pearl.throw", HOSTILE, 5f, 0.9f, 1.1f),
            cue(140, "entity.ender_pearl.throw", HOSTILE, 5f, 0.9f, 1.1f),
            cue(147, "entity.ender_pearl.throw", HOSTILE, 5f, 0.9f, 1.1f),
            cue(165, "terramity:thud", HOSTILE, 7f, 0.8f),
            cue(165, "entity.ravager.attack", HOSTILE, 7f, 1.2f))),
        Map.entry("tm_gundalf_summon", List.of(
            cue(0, "entity.ravager.roar", HOSTILE, 5f, 1.4f),
            cue(30, "block.anvil.break", HOSTILE, 5f, 1.4f))),
        Map.entry("tm_gundalf_fire", List.of(
            cue(0, "entity.parrot.imitate.pillager", HOSTILE, 4f, 0.35f),
            cue(17, "terramity:large_pistol_fire", NEUTRAL, 2f, 0.9f, 1.1f))),
        Map.entry("tm_gundalf_buff", List.of(
            cue(10, "terramity:sword_sharpen", HOSTILE, 5f, 1.4f),
            cue(37, "entity.illusioner.cast_spell", NEUTRAL, 0.8f, 0.8f))),
        Map.entry("tm_gundalf_bomb", List.of(
            cue(0, "entity.illusioner.ambient", HOSTILE, 4f, 0.45f),
            cue(20, "entity.ender_pearl.throw", HOSTILE, 5f, 0.9f, 1.1f))),
        Map.entry("tm_gundalf_spawn", List.of(cue(0, "terramity:massive_thud", NEUTRAL, 1f, 1f))),
        Map.entry("tm_uvogre_slam", List.of(
            cue(0, "terramity:uvogre_death", HOSTILE, 2f, 0.7f),
            cue(36, "terramity:massive_thud", HOSTILE, 2f, 1f))),
        Map.entry("tm_uvogre_swing", List.of(cue(0, "terramity:uvogre_ambient", HOSTILE, 2f, 0.7f))),
        Map.entry("tm_gatmancer_holyround", List.of(
            cue(0, "entity.illusioner.cast_spell", NEUTRAL, 1f, 0.5f),
            cue(10, "terramity:large_pistol_fire", NEUTRAL, 2f, 0.9f, 1.1f))),
        Map.entry("tm_conjurling_shock", List.of(
            cue(0, "entity.illusioner.cast_spell", NEUTRAL, 1f, 0.9f),
            cue(20, "terramity:zap", NEUTRAL, 0.5f, 1.1f))),
        Map.entry("tm_conjurling_fireball", List.of(
            cue(0, "entity.illusioner.cast_spell", NEUTRAL, 1f, 0.9f),
            cue(20, "item.firecharge.use", NEUTRAL, 0.5f, 1.1f))),
        Map.entry("tm_conjurling_antigrav", List.of(
            cue(0, "entity.illusioner.cast_spell", NEUTRAL, 1f, 0.9f),
            cue(20, "terramity:futuristic_sfx", NEUTRAL, 0.5f, 0.5f))),
        Map.entry("tm_conjurling_onyx", List.of(
            cue(0, "entity.illusioner.cast_spell", NEUTRAL, 1f, 0.9f),
            cue(20, "terramity:crescent_moonblade_wave", NEUTRAL, 0.5f, 1.3f))),
        Map.entry("tm_eliteskel_shot", List.of(cue(0, "terramity:large_rifle_fire", NEUTRAL, 2f, 1f))),
        Map.entry("tm_sentry_laser", List.of(cue(0, "terramity:laser", NEUTRAL, 1f, 1f))),
        Map.entry("tm_effigy_slam", List.of(
            cue(0, STONE, NEUTRAL, 1f, 0.9f),
            cue(8, "block.anvil.land", NEUTRAL, 0.8f, 0.8f)))
    );

    /**
     * No instances are made; every member is static and is reached from within the package.
     */
    private TerramitySounds() {}

    /**
     * Plays a move's sounds. A cue at frame 0 plays at once where the player stands; the rest are
     * scheduled with TerramityMoves.goOn and play at their frame while the player is alive. A move
     * with no entry makes no sound.
     */
    static void cue(ServerPlayer player, String move) {
        // A move name absent from CUES yields null here, and the early return means callers may
        // pass any move without first checking whether it has sounds.
        List<Cue> cues = CUES.get(move);
        if (cues == null) return;
        // Holds the latest frame among the move's cues. It starts at 0, so a list made only of
        // frame-0 cues leaves it at 0.
        int last = 0;
        // One pass does two jobs: it fires frame-0 cues now and finds the latest frame, which sets
        // how long the scheduled task runs.
        for (Cue one : cues) {
            // Frame-0 cues are played here rather than in the task, which is why the task's filter
            // skips age 0.
            if (one.at() == 0) play(player, player.m_20182_(), one);
            last = Math.max(last, one.at());
        }
        // When every cue sits at frame 0, as in tm_gob_punch or tm_virtue_beam, nothing remains to
        // schedule, so no task is started.
        if (last <= 0) return;
        // The task name is the move name plus "_sounds", for example "tm_gob_spin_sounds". Its
        // length is one past the latest frame: for tm_tg_laser, cues at 0, 21 and 154 give last =
        // 154 and a length of 155.
        TerramityMoves.goOn(player, TerramityKit.named(move + "_sounds"), last + 1, age -> {
            // Each callback scans the whole list for cues whose frame equals the age it receives.
            // The age > 0 test keeps frame-0 cues from playing a second time. player.m_6084_() is
            // checked per cue, so a false result silences that cue without ending the task; later
            // frames are still checked.
            for (Cue one : cues) if (one.at() == age && age > 0 && player.m_6084_()) {
                // m_20182_() is called again at each firing instead of being captured when the
                // move started, so each later sound plays where the player is at that frame.
                play(player, player.m_20182_(), one);
            }
            // Returns true whether or not any cue matched this frame, so the result never depends
            // on a sound having played.
            return true;
        }, null);
    }

    /**
     * Resolves a cue to a registered sound and plays it at the given point. The cue's frame is
     * ignored here, because timing is handled by the caller.
     */
    static void play(ServerPlayer player, Vec3 at, Cue cue) {
        // The name is parsed as a resource location, so a name with no namespace, such as
        // "item.firecharge.use", falls under the default namespace, while "terramity:..." names
        // point to that namespace. A name with characters a resource location does not allow
        // throws here instead of reaching the null check.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(cue.sound()));
        // When the registry lookup gives null, the cue is dropped without error and the rest of
        // the move's cues still play.
        if (sound == null) return;
        // There are three cases. Equal bounds give that pitch directly, so a cue built with 0.9f
        // plays at 0.9. The exact pair 0 and 1, used in the table only by tm_virtue_beam, goes
        // through Mth.m_216271_ with the int bounds 0 and 1, and the result is cast to float. Any
        // other pair, such as 1.3 to 1.5 for tm_virtue_round, goes through Mth.m_216263_ with the
        // float bounds. Both draws use player.m_217043_().
        float pitch = cue.low() == cue.high() ? cue.low()
            : cue.low() == 0f && cue.high() == 1f ? (float) Mth.m_216271_(player.m_217043_(), 0, 1)
            : (float) Mth.m_216263_(player.m_217043_(), cue.low(), cue.high());
        // The Vec3 is converted with BlockPos.m_274446_ before the call, so what is handed on is a
        // BlockPos rather than the exact point. The cue's source and volume pass through
        // unchanged.
        player.m_9236_().m_5594_(null, BlockPos.m_274446_(at), sound, cue.source(), cue.volume(), pitch);
    }

    /** Plays one sound at a position, with a pitch picked from the given range. */
    static void play(ServerPlayer player, Vec3 at, String sound, SoundSource source, float volume,
                     float low, float high) {
        // Wraps the arguments in a throwaway Cue at frame 0 so this path shares the same registry
        // lookup and pitch rules. Equal low and high give a fixed pitch, and the pair 0 and 1
        // takes the special branch in the other play.
        play(player, at, cue(0, sound, source, volume, low, high));
    }
}
