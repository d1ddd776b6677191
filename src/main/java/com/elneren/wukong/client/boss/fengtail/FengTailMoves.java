/*
 * Builds the boss's keyframe clip for each action as a flat array of alternating integer ticks and
 * FengTailPose keys, composed from shared named poses. The pose methods r, p, side and both change
 * a pose in place, while copy and with return new ones, so clip entries that alter a shared pose
 * start from copy or with. clip picks the array by action number, and frames adds a whole-body
 * pitch, roll and heave channel to each key from FengTailMotion.raw sampled at that key's tick.
 * length and isLoop only forward to FengTailActions.
 */
package com.elneren.wukong.client.boss.fengtail;

import com.elneren.wukong.boss.fengtail.FengTailActions;
import com.elneren.wukong.boss.fengtail.FengTailMotion;

/**
 * FengTail's move clips: keyframes as {@code (tick, pose)} pairs per action, in degrees.
 * {@link #frames} adds the whole-body motion channels to each key.
 */
public final class FengTailMoves {

    private FengTailMoves() {}

    /**
     * Indexes FengTailActions.LENGTH directly, so an action number outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int length(int phase) {
        return FengTailActions.LENGTH[phase];
    }

    public static boolean isLoop(int phase) {
        return FengTailActions.loops(phase);
    }

    // --- shared bends (keyframe degrees) ------------------------------------

    /** Hind-wing rotation while airborne. */
    static final float[] HINDWING_UP = {80f, -6f, -6f};

    /**
     * both mirrors onto the left side by negating y and z, so plume1 becomes (-4, 0, 2) on the
     * right and (-4, 0, -2) on the left.
     */
    static final FengTailPose CLUTCHED = FengTailPose.pose()
            .both("plume1", -4f, 0f, 2f)
            .both("antenna1", -8f, 0f, 0f);

    /**
     * Laid over TIRED in actions 12 and 13; TIRED sets no plume bones, so these rotations add to
     * it rather than replace any.
     */
    static final FengTailPose UPRIGHT = FengTailPose.pose()
            .both("plume1", -3f, 0f, 3f)
            .both("plume2", 2f, 0f, 1f)
            .both("plume3", 2f, 0f, 0f);

    // --- the jump: crouch -> kick -> airborne -> impact ---------------------

    /** Crouch: hind legs folded, front and middle legs spread, forewings slightly out. */
    static final FengTailPose CROUCHED = FengTailPose.pose()
            .both("hind_femur", -8f, 0f, 0f)
            .both("hind_tibia", -26f, 0f, 0f)
            .both("hind_tarsus", 30f, 0f, 0f)
            .both("front_femur", 0f, 0f, 12f)
            .both("front_tibia", 0f, 0f, -8f)
            .both("mid_femur", 0f, 0f, 12f)
            .both("mid_tibia", 0f, 0f, -8f)
            .both("forewing", 0f, 0f, 4f);

    /** Kick: hind legs extended, wings opening. */
    static final FengTailPose KICK = FengTailPose.pose()
            .both("hind_femur", 22f, 0f, 0f)
            .both("hind_tibia", 54f, 0f, 0f)
            .both("hind_tarsus", 10f, 0f, 0f)
            .both("front_femur", -30f, 0f, -16f)
            .both("front_tibia", -20f, 0f, 10f)
            .both("mid_femur", 20f, 0f, -16f)
            .both("forewing", -6f, -12f, 30f)
            .both("hindwing", 40f, -6f, 10f);

    /** Airborne: legs tucked, wings raised, abdomen tilted back. */
    static final FengTailPose AIR = FengTailPose.pose()
            .both("hind_femur", 18f, 0f, 0f)
            .both("hind_tibia", 60f, 0f, 0f)
            .both("hind_tarsus", 10f, 0f, 0f)
            .both("front_femur", -10f, 0f, -26f)
            .both("front_tibia", 10f, 0f, 20f)
            .both("mid_femur", 20f, 0f, -26f)
            .both("mid_tibia", 0f, 0f, 20f)
            .both("forewing", -6f, -16f, 40f)
            .both("hindwing", HINDWING_UP[0], HINDWING_UP[1], HINDWING_UP[2])
            .both("antenna1", -6f, 0f, 0f)
            .r("abdomen", -4f, 0f, 0f);

    /** Impact: legs braced on landing. */
    static final FengTailPose IMPACT = FengTailPose.pose()
            .both("front_femur", 0f, 0f, 16f)
            .both("front_tibia", 0f, 0f, -10f)
            .both("mid_femur", 0f, 0f, 16f)
            .both("mid_tibia", 0f, 0f, -10f)
            .both("hind_tibia", -18f, 0f, 0f)
            .both("hind_tarsus", 18f, 0f, 0f)
            .both("forewing", 0f, -6f, 16f)
            .both("hindwing", 30f, 0f, 4f)
            .both("antenna1", 8f, 0f, 0f);

    // --- the tired stance; the blaze adds the rider turn ----------------------

    /** Tired: antennae drooping, legs spread, abdomen sagging. */
    static final FengTailPose TIRED = FengTailPose.pose()
            .both("antenna1", 8f, 0f, 2f)
            .both("antenna2", 8f, 0f, 0f)
            .both("antenna3", 8f, 0f, 0f)
            .both("antenna4", 8f, 0f, 0f)
            .both("front_femur", 0f, 0f, 8f)
            .both("front_tibia", 0f, 0f, -6f)
            .both("mid_femur", 0f, 0f, 8f)
            .both("mid_tibia", 0f, 0f, -6f)
            .both("forewing", 0f, 0f, 6f)
            .r("abdomen", 3f, 0f, 0f);

    /** Tired and upright, riders turned, forewings flared. */
    static final FengTailPose BLAZE = FengTailMoves.TIRED.with(FengTailMoves.UPRIGHT)
            .both("rider", 0f, -40f, 0f)
            .both("rider_head", -10f, -20f, 0f)
            .both("forewing", 0f, -6f, 14f);

    // --- the clip director ------------------------------------------------------------------

    /** The keyframe clip {@code [tick, pose, ...]} for an action, or null when it has none. */
    public static Object[] clip(int phase) {
        // Each call returns a new array whose ticks rise from 0 in every case.
        return switch (phase) {
            // The first and last keys are both empty poses, so the pose at tick 80 matches tick 0;
            // the abdomen tilts 1.5 degrees at the midpoint.
            case 0 -> new Object[]{
                    0, FengTailPose.pose(),
                    40, FengTailPose.pose().r("abdomen", 1.5f, 0f, 0f),   // breathing
                    80, FengTailPose.pose()};
            // Ends on CROUCHED, the same pose action 2 starts from.
            case 1 -> new Object[]{
                    0, FengTailPose.pose(),
                    12, CROUCHED};
            // Repeating AIR at ticks 9 and 40 holds the airborne pose for the rest of the clip.
            case 2 -> new Object[]{
                    0, CROUCHED,
                    3, KICK,
                    9, AIR,
                    40, AIR};
            // Starts on AIR, matching the end of action 2, and settles back to an empty pose by
            // tick 14.
            case 3 -> new Object[]{
                    0, AIR,
                    3, IMPACT,
                    14, FengTailPose.pose()};
            case 4 -> new Object[]{
                    0, FengTailPose.pose(),
                    10, FengTailPose.pose().both("antenna1", -4f, 0f, 3f),
                    20, FengTailPose.pose(),
                    30, FengTailPose.pose().both("antenna1", 3f, 0f, -2f),
                    40, FengTailPose.pose()};
            // Ends on CLUTCHED, which actions 6, 9 and 10 start from.
            case 5 -> new Object[]{
                    0, FengTailPose.pose(),
                    4, FengTailPose.pose().both("front_femur", -18f, 0f, 0f),
                    7, FengTailPose.pose().both("antenna1", -16f, 0f, 9f).both("front_femur", -18f, 0f, 0f),
                    16, CLUTCHED};
            // with lets CLUTCHED win on bones both poses set, so actions 6 to 8 keep CLUTCHED's
            // antenna1 of -8 over the -6 from AIR or the 8 from IMPACT.
            case 6 -> new Object[]{
                    0, CLUTCHED,
                    14, CROUCHED.with(CLUTCHED)};
            // Same crouch, kick and air keys as action 2, but the hold runs to tick 44 instead of
            // 40.
            case 7 -> new Object[]{
                    0, CROUCHED.with(CLUTCHED),
                    3, KICK.with(CLUTCHED),
                    9, AIR.with(CLUTCHED),
                    44, AIR.with(CLUTCHED)};
            case 8 -> new Object[]{
                    0, AIR.with(CLUTCHED),
                    3, IMPACT.with(CLUTCHED),
                    16, CLUTCHED};
            // copy is needed before side and both because they write into the pose itself; without
            // it the shared CLUTCHED would keep the raised femur in every later use.
            case 9 -> new Object[]{
                    0, CLUTCHED,
                    3, CLUTCHED.copy().side(true, "front_femur", -26f, 0f, 0f)
                            .both("forewing", 0f, 0f, 16f),
                    10, CLUTCHED.copy().side(false, "front_femur", -26f, 0f, 0f),
                    15, CLUTCHED.copy().both("forewing", 0f, 0f, 16f),
                    17, CLUTCHED.copy().side(true, "front_femur", -26f, 0f, 0f),
                    20, CLUTCHED};
            // Ends on an empty pose, not CLUTCHED.
            case 10 -> new Object[]{
                    0, CLUTCHED,
                    5, FengTailPose.pose().both("front_femur", -48f, 0f, 8f)
                            .both("forewing", 0f, -14f, 48f).both("antenna1", -26f, 0f, 12f),
                    9, FengTailPose.pose().both("front_femur", -30f, 0f, 4f).both("forewing", 0f, -8f, 24f)
                            .both("antenna1", 6f, 0f, 0f),
                    14, FengTailPose.pose()};
            // The abdomen sag moves from 3 to 5 degrees at tick 30 and back, because r replaces
            // TIRED's abdomen entry in the copy.
            case 11 -> new Object[]{
                    0, TIRED,
                    30, TIRED.copy().r("abdomen", 5f, 0f, 0f),
                    60, TIRED};
            // with already returns a copy, so side can be chained on directly; the left key
            // mirrors to (-14, 0, -8).
            case 12 -> new Object[]{
                    0, TIRED.with(UPRIGHT),
                    5, TIRED.with(UPRIGHT).side(true, "front_femur", -14f, 0f, 8f),
                    10, TIRED.with(UPRIGHT),
                    15, TIRED.with(UPRIGHT).side(false, "front_femur", -14f, 0f, 8f),
                    20, TIRED.with(UPRIGHT)};
            // Forewing z widens from BLAZE's 14 to 22 at tick 30 and returns by 50.
            case 13 -> new Object[]{
                    0, TIRED.with(UPRIGHT),
                    10, BLAZE,
                    30, BLAZE.copy().both("forewing", 0f, -6f, 22f),
                    50, BLAZE};
            // Any action without a clip gives null, which frames passes on unchanged.
            default -> null;
        };
    }

    /**
     * The clip of an action with the whole-body motion (pitch, roll and heave from {@link FengTailMotion#raw})
     * added to every key, or null when the action has no clip.
     */
    public static Object[] frames(int phase) {
        Object[] clip = clip(phase);
        if (clip == null) return null;
        // clone copies only the array, but each pose slot is replaced below with a copy, so the
        // shared pose constants are never changed.
        Object[] out = clip.clone();
        // Steps over tick/pose pairs, which needs an even-length array with the tick first in each
        // pair.
        for (int i = 0; i < out.length; i += 2) {
            // Ticks are stored as boxed integers, so they are read through Number to get a float
            // time.
            float f = ((Number) out[i]).floatValue();
            // The third argument is always the length of action 2, whatever the phase.
            float[] m = FengTailMotion.raw(phase, f, FengTailActions.LENGTH[2]);
            // Pitch is negated into the x rotation, roll goes to z, and heave times 4 becomes the
            // y position; r and p replace any "whole" entry the key already had.
            out[i + 1] = ((FengTailPose) out[i + 1]).copy()
                    .r("whole", -m[1], 0f, m[2])
                    .p("whole", 0f, m[0] * 4f, 0f);
        }
        return out;
    }

}
