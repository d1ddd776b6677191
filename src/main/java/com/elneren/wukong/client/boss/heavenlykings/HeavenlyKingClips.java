/*
 * Builds, once at class load, a table of keyframed client animations for the heavenly king bosses
 * and hands them out by stance kind and action number. Shared poses are static fields, each a
 * chain of part rotations (r, both) and offsets (p), often merged with another pose through with.
 * The static block then builds eighteen clips for each of the four STANCES. Each clip is built by
 * passing HeavenlyKingsPoses.clip a start pose followed by alternating time and pose arguments.
 * WALK is built apart from the table with null in place of a stance. Callers read the table only
 * through clip, which range-checks both indices.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframed animation clips for the heavenly kings, built from sparse poses of per-part rotations and offsets. Each of the four stance kinds gets its own set of
 * action clips, built on that stance's pose.
 */
public final class HeavenlyKingClips {

    // four resting stances, one per kind
    static final HeavenlyKingsPoses.Pose[] STANCES = {
            // 0
            HeavenlyKingsPoses.pose().r("left_arm", -58, 0, -14).r("left_forearm", -70, 0, 0)
                    .r("right_arm", -22, 0, -6).r("right_forearm", -48, 0, 0),
            // 1
            HeavenlyKingsPoses.pose().r("right_arm", -18, 0, 10).r("right_forearm", -34, 0, 0)
                    .r("left_arm", -10, 0, -22).r("left_forearm", -60, 0, 0),
            // 2
            HeavenlyKingsPoses.pose().r("left_arm", -40, 0, -18).r("left_forearm", -96, 0, 0)
                    .r("right_arm", -14, 0, 16).r("right_forearm", -30, 0, 0),
            // 3
            HeavenlyKingsPoses.pose().r("right_arm", -12, 0, 14).r("right_forearm", -78, 0, 0)
                    .r("left_arm", -8, 0, -10).r("left_forearm", -24, 0, 0),
    };

    // ---------------- static poses ---------------- //

    static final HeavenlyKingsPoses.Pose CROUCH = HeavenlyKingsPoses.pose().p("whole", 0, -2, 0.4f).r("body", 10, 0, 0).r("chest", 4, 0, 0).r("head", -12, 0, 0).both("thigh", -30, 0, 6)
            .both("shin", 44, 0, 0).both("foot", -14, 0, 0);
    /**
     * Leg spread that most strike, throw and gesture poses pull in through with. It must stay
     * above them, because Java rejects a static initializer that reads a later static field by its
     * simple name.
     */
    static final HeavenlyKingsPoses.Pose WIDE = HeavenlyKingsPoses.pose().p("whole", 0, -1, 0).both("thigh", -10, 0, 14).both("shin", 14, 0, -4).both("foot", -4, 0, -10);
    /** Arms flung wide. */
    static final HeavenlyKingsPoses.Pose SPREAD = HeavenlyKingsPoses.pose().both("arm", -20, 0, 60).both("forearm", -20, 0, 0).r("head", -10, 0, 0);

    // one-knee kneel
    static final HeavenlyKingsPoses.Pose KNEEL = HeavenlyKingsPoses.pose()
            .p("whole", 0, -5.4f, 0.6f)
            .r("body", 16, 0, 0).r("chest", 12, 0, 0).r("head", 20, 0, 0)
            .r("right_thigh", -12, 0, 6).r("right_shin", 100, 0, 0).r("right_foot", -60, 0, 0)
            .r("left_thigh", -84, 0, -6).r("left_shin", 86, 0, 0).r("left_foot", -2, 0, 0)
            .both("arm", -6, 0, 6).both("forearm", -10, 0, 0);
    /**
     * Backward flinch: the whole offset moves back by 1.4 while body and chest pitch the other way
     * from CROUCH. It opens action 15 and the non-kind-3 action 17, and each time it leads into
     * CROUCH.
     */
    static final HeavenlyKingsPoses.Pose LEAN_BACK = HeavenlyKingsPoses.pose().p("whole", 0, -0.4f, 1.4f).r("body", -16, 0, 0).r("chest", -8, 0, 0).r("head", 18, 0, 0).both("arm", 20, 0, 30);

    // sword strike set: forehand wind and slash, backhand wind and slash
    static final HeavenlyKingsPoses.Pose SLASH_WIND = HeavenlyKingsPoses.pose().r("body", 0, 26, 0).r("chest", 0, 14, 0).r("head", 0, -24, 0)
            .r("right_arm", -60, 40, 70).r("right_forearm", -30, 0, 0).with(WIDE);
    /**
     * Forehand follow-through: the body yaw swings from +26 in SLASH_WIND to -28 here. That gives
     * a 54-unit twist across the four time units between their keyframes in action 5.
     */
    static final HeavenlyKingsPoses.Pose SLASH = HeavenlyKingsPoses.pose().p("whole", 0, -1, -1.4f).r("body", 10, -28, 0).r("chest", 6, -16, 0).r("head", -8, 24, 0)
            .r("right_arm", -86, -50, -20).r("right_forearm", -10, 0, 0).with(WIDE);
    /**
     * Starts from SLASH and gives right_arm a new rotation, so the backhand wind-up reuses the end
     * of the forehand swing. Because it reads SLASH, it must stay below that field.
     */
    static final HeavenlyKingsPoses.Pose BACK_WIND = SLASH.with(HeavenlyKingsPoses.pose().r("right_arm", -90, -60, -40));
    /**
     * Mirror of SLASH for the return stroke: body yaw +26 against SLASH's -28, and right_arm yaw
     * +50 against -50.
     */
    static final HeavenlyKingsPoses.Pose BACKHAND = HeavenlyKingsPoses.pose().p("whole", 0, -1, -1.2f).r("body", 8, 26, 0).r("chest", 4, 14, 0).r("head", -6, -20, 0)
            .r("right_arm", -84, 50, 60).r("right_forearm", -10, 0, 0).with(WIDE);

    // two-handed slam set
    static final HeavenlyKingsPoses.Pose OVERHEAD = HeavenlyKingsPoses.pose().p("whole", 0, 0.6f, 0.6f).r("body", -10, 0, 0).r("chest", -14, 0, 0).r("head", 10, 0, 0)
            .r("right_arm", -170, 0, -10).r("right_forearm", -30, 0, 0).r("left_arm", -160, 0, 10).r("left_forearm", -40, 0, 0);
    /**
     * Landing pose after OVERHEAD in actions 5, 6 and 14. The right arm pitch drops from -170 to
     * -70 and the whole offset sinks by 3.0 (0.6 down to -2.4), which gives the chop its downward
     * travel.
     */
    static final HeavenlyKingsPoses.Pose CHOP = HeavenlyKingsPoses.pose().p("whole", 0, -2.4f, -1.6f).r("body", 26, 0, 0).r("chest", 14, 0, 0).r("head", -22, 0, 0)
            .r("right_arm", -70, 0, -4).r("right_forearm", 0, 0, 0).r("left_arm", -60, 0, 8).r("left_forearm", -10, 0, 0).with(WIDE);

    // combo jab
    static final HeavenlyKingsPoses.Pose JAB_WIND = HeavenlyKingsPoses.pose().r("body", 0, 20, 0).r("chest", 0, 10, 0).r("head", 0, -18, 0).r("right_arm", 30, 0, 10)
            .r("right_forearm", -14, 0, 0).with(WIDE);
    /**
     * Punch pose paired with JAB_WIND in action 9. Right_arm pitch goes from +30 in the wind-up to
     * -40, and the left arm swings back to +30 to balance it.
     */
    static final HeavenlyKingsPoses.Pose JAB = HeavenlyKingsPoses.pose().p("whole", 0, -1.4f, -2.2f).r("body", 16, -14, 0).r("chest", 4, -8, 0).r("head", -14, 12, 0)
            .r("right_arm", -40, 0, 4).r("right_forearm", 0, 0, 0).r("left_arm", 30, 0, -20).with(WIDE);

    // horizontal sweep: wind to one side, arc across to the other
    static final HeavenlyKingsPoses.Pose SWEEP_WIND = HeavenlyKingsPoses.pose().r("body", 0, 40, 0).r("chest", 0, 20, 0).r("head", 0, -30, 0).r("right_arm", -30, 0, 80)
            .r("right_forearm", 0, 0, 0).with(WIDE);
    /**
     * Far end of the sweep in action 10. Body yaw runs from +40 in SWEEP_WIND to -40, an 80-unit
     * turn over six time units (12 to 18). It is then held at this pose until time 24.
     */
    static final HeavenlyKingsPoses.Pose SWEEP = HeavenlyKingsPoses.pose().p("whole", 0, -1.4f, -0.8f).r("body", 6, -40, 0).r("chest", 4, -20, 0).r("head", -6, 30, 0)
            .r("right_arm", -60, -60, 20).r("right_forearm", 0, 0, 0).with(WIDE);

    // grand smash: high overhead raise, then a deep two-handed smash
    static final HeavenlyKingsPoses.Pose SMASH_UP = HeavenlyKingsPoses.pose().p("whole", 0, 0.8f, 0.8f).r("body", -12, 0, 0).r("chest", -16, 0, 0).r("head", 10, 0, 0)
            .r("right_arm", -175, 0, -6).r("right_forearm", -20, 0, 0).r("left_arm", -165, 0, 6).r("left_forearm", -30, 0, 0);
    /**
     * Bottom of the grand smash in action 11. Compared with SMASH_UP, the whole offset falls from
     * 0.8 to -2.8, and both arm pitches go from about -170 to -50. It is held from time 30 to 40
     * before returning to rest at 50.
     */
    static final HeavenlyKingsPoses.Pose SMASH = HeavenlyKingsPoses.pose().p("whole", 0, -2.8f, -1.8f).r("body", 28, 0, 0).r("chest", 16, 0, 0).r("head", -26, 0, 0)
            .r("right_arm", -50, 0, 0).r("right_forearm", 0, 0, 0).r("left_arm", -50, 0, 0).r("left_forearm", -6, 0, 0).with(WIDE);

    // strings
    static final HeavenlyKingsPoses.Pose PLUCK_A = HeavenlyKingsPoses.pose().r("right_forearm", -66, 0, 0).r("right_arm", -26, 0, -10).r("head", -6, 0, 0);
    /**
     * Alternated with PLUCK_A in action 2. The right_forearm pitch moves between -40 and -66, a
     * 26-unit flick per pluck, and the head yaw of 6 appears only on this half.
     */
    static final HeavenlyKingsPoses.Pose PLUCK_B = HeavenlyKingsPoses.pose().r("right_forearm", -40, 0, 0).r("right_arm", -18, 0, -2).r("head", -4, 6, 0);
    // whole frame sweeps with the arm
    static final HeavenlyKingsPoses.Pose STRUM_UP = HeavenlyKingsPoses.pose().r("body", -6, 10, 0).r("chest", -10, 0, 0).r("head", 8, -10, 0).r("right_arm", -150, 0, 30)
            .r("right_forearm", -30, 0, 0).with(WIDE);
    /**
     * Lower end of the strum in action 3. It is reached from the raised STRUM_UP variant at time
     * 18 in four time units, then held until 30.
     */
    static final HeavenlyKingsPoses.Pose STRUM_DOWN = HeavenlyKingsPoses.pose().p("whole", 0, -1.6f, -0.6f).r("body", 14, -10, 0).r("chest", 8, 0, 0).r("head", -16, 6, 0)
            .r("right_arm", -10, 0, -30).r("right_forearm", -50, 0, 0).with(WIDE);

    // point, call and reach
    static final HeavenlyKingsPoses.Pose POINT = HeavenlyKingsPoses.pose().p("whole", 0, -0.8f, -0.8f).r("body", 6, -10, 0).r("head", -6, 8, 0).r("left_arm", -96, -10, -6)
            .r("left_forearm", -6, 0, 0).r("right_arm", 20, 0, 30).with(WIDE);
    /**
     * Both arms raised high (-150 and -120 pitch) with the head tipped back. It opens actions 7
     * and 8 before they settle into POINT.
     */
    static final HeavenlyKingsPoses.Pose CALL = HeavenlyKingsPoses.pose().p("whole", 0, 0.4f, 0.4f).r("chest", -10, 0, 0).r("head", -16, 0, 0).r("left_arm", -150, 0, -30)
            .r("left_forearm", -20, 0, 0).r("right_arm", -120, 0, 40).r("right_forearm", -20, 0, 0).with(WIDE);
    /**
     * Forward two-arm reach that action 12 ends on without returning to rest. Action 13 starts at
     * time 0 from this same pose, so playing 13 after 12 continues with no jump.
     */
    static final HeavenlyKingsPoses.Pose REACH = HeavenlyKingsPoses.pose().p("whole", 0, -1.6f, -2f).r("body", 20, 0, 0).r("chest", 8, 0, 0).r("head", -20, 0, 0)
            .both("arm", -86, 14, 0).both("forearm", -14, 0, 0).with(WIDE);

    // throw
    static final HeavenlyKingsPoses.Pose HOLD_UP = HeavenlyKingsPoses.pose().p("whole", 0, 0, 0.6f).r("body", -8, 0, 0).r("chest", -6, 0, 0).r("head", 8, 0, 0)
            .both("arm", -112, 14, 0).both("forearm", -26, 0, 0).with(WIDE);
    /**
     * Release pose of action 13. The arms come from the raised HOLD_UP variant at -150 pitch down
     * to -40, over six time units (44 to 50).
     */
    static final HeavenlyKingsPoses.Pose THROW = HeavenlyKingsPoses.pose().p("whole", 0, -2, -1.6f).r("body", 26, 0, 0).r("chest", 12, 0, 0).r("head", -18, 0, 0)
            .both("arm", -40, 10, 0).both("forearm", -4, 0, 0).with(WIDE);

    // ---------------- clips ---------------- //

    /** Looping walk cycle: alternating legs with a small body bob and twist. */
    public static final AnimationDefinition WALK = HeavenlyKingsPoses.clip(null, 28, true, 0,
                    HeavenlyKingsPoses.pose().r("right_thigh", -22, 0, 0).r("right_shin", 8, 0, 0).r("left_thigh", 18, 0, 0).r("left_shin", 22, 0, 0).r("body", 0, 5, 0),
                    7, HeavenlyKingsPoses.pose().p("whole", 0, 0.5f, 0).r("left_thigh", -4, 0, 0).r("left_shin", 36, 0, 0),
                    14, HeavenlyKingsPoses.pose().r("left_thigh", -22, 0, 0).r("left_shin", 8, 0, 0).r("right_thigh", 18, 0, 0).r("right_shin", 22, 0, 0).r("body", 0, -5, 0),
                    21, HeavenlyKingsPoses.pose().p("whole", 0, 0.5f, 0).r("right_thigh", -4, 0, 0).r("right_shin", 36, 0, 0),
                    28, HeavenlyKingsPoses.pose().r("right_thigh", -22, 0, 0).r("right_shin", 8, 0, 0).r("left_thigh", 18, 0, 0).r("left_shin", 22, 0, 0).r("body", 0, 5, 0));

    /** All clips, indexed [stance kind][action]. */
    private static final AnimationDefinition[][] CLIPS = new AnimationDefinition[4][18];

    static {
        // The bound 4 must match the length of STANCES and the first size of CLIPS. Every slot
        // from 0 to 17 in each row is assigned below, with action 17 set in both branches of the
        // kind check.
        for (int kind = 0; kind < 4; kind++) {
            // Every clip of this kind gets this stance as its first argument, while WALK passes
            // null. So the same action poses give four different clips, one per stance. Example:
            // action 0 in kind 2 uses STANCES[2], whose left_forearm is at -96.
            HeavenlyKingsPoses.Pose s = STANCES[kind];
            // c is the same array object as the row of CLIPS, so each c[n] assignment fills the
            // table directly. In action 0, the keyframes at time 0 and time 60 are both the empty
            // pose and the clip length is 60, so the loop wraps without a jump.
            AnimationDefinition[] c = CLIPS[kind];

            // 0: looping breathing sway with a slow head turn
            c[0] = HeavenlyKingsPoses.clip(s, 60, true, 0, HeavenlyKingsPoses.pose(),
                            20,
                            HeavenlyKingsPoses.pose().p("whole", 0, -0.3f, 0).r("chest", 2, 0, 0).r("head", 2, -6, 0),
                            40,
                            HeavenlyKingsPoses.pose().r("chest", -2, 0, 0).r("head", -3, 6, 0),
                            60,
                            HeavenlyKingsPoses.pose());

            // 1: arms spread with bent legs, then settle into a crouch
            c[1] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[1], false, 0,
                            SPREAD.with(HeavenlyKingsPoses.pose().both("thigh", -20, 0, 6).both("shin", 30, 0, 0)), 26,
                            SPREAD.with(HeavenlyKingsPoses.pose().both("thigh", -10, 0, 6).both("shin", 20, 0, 0)), 30,
                            CROUCH,
                            34, CROUCH,
                            40, HeavenlyKingsPoses.pose());

            // 2: a run of alternating plucks, then relax
            c[2] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[2], false, 0,
                            HeavenlyKingsPoses.pose(), 8,
                            PLUCK_B, 12,
                            PLUCK_A, 14,
                            PLUCK_B, 18,
                            PLUCK_A, 20,
                            PLUCK_B, 24,
                            PLUCK_A, 26,
                            PLUCK_B, 30,
                            PLUCK_A, 32,
                            PLUCK_B, 36,
                            PLUCK_A, 38,
                            PLUCK_B, 44,
                            HeavenlyKingsPoses.pose(), 50,
                            HeavenlyKingsPoses.pose());

            // 3: strum up, raise higher, then strum down
            c[3] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[3], false, 0,
                            HeavenlyKingsPoses.pose(), 14,
                            STRUM_UP, 18,
                            STRUM_UP.with(HeavenlyKingsPoses.pose().r("right_arm", -160, 0, 34)),
                            22, STRUM_DOWN,
                            30, STRUM_DOWN,
                            44, HeavenlyKingsPoses.pose());

            // 4: held crouch
            c[4] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[4], false, 0,
                            HeavenlyKingsPoses.pose(), 4,
                            CROUCH, 10,
                            CROUCH, 14,
                            CROUCH, 20,
                            HeavenlyKingsPoses.pose());

            // 5: forehand slash, backhand slash, overhead chop
            c[5] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[5], false, 0,
                            HeavenlyKingsPoses.pose(), 8,
                            SLASH_WIND, 12,
                            SLASH, 15,
                            SLASH, 20,
                            BACK_WIND, 24,
                            BACKHAND, 27,
                            BACKHAND, 32,
                            OVERHEAD, 36,
                            CHOP, 42,
                            CHOP, 48,
                            HeavenlyKingsPoses.pose());

            // 6: raise overhead, rise further, then chop and hold
            c[6] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[6], false, 0,
                            HeavenlyKingsPoses.pose(), 10,
                            OVERHEAD, 24,
                            OVERHEAD.with(HeavenlyKingsPoses.pose().p("whole", 0, 1, 1)), 30,
                            CHOP, 40,
                            CHOP, 50,
                            HeavenlyKingsPoses.pose());

            // 7: call, then point and hold
            c[7] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[7], false, 0,
                            HeavenlyKingsPoses.pose(), 6,
                            CALL, 12,
                            POINT, 40,
                            POINT, 60,
                            HeavenlyKingsPoses.pose());

            // 8: call with the head thrown back, then point and hold
            c[8] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[8], false, 0,
                            HeavenlyKingsPoses.pose(), 6,
                            CALL, 10,
                            CALL.with(HeavenlyKingsPoses.pose().r("head", -24, 0, 0)), 30,
                            POINT, 60,
                            POINT, 80,
                            HeavenlyKingsPoses.pose());

            // 9: two jabs (wind, punch, hold)
            c[9] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[9], false, 0,
                            HeavenlyKingsPoses.pose(), 8,
                            JAB_WIND, 12,
                            JAB, 16,
                            JAB, 20,
                            JAB_WIND, 24,
                            JAB, 30,
                            JAB, 40,
                            HeavenlyKingsPoses.pose());

            // 10: wind and sweep
            c[10] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[10], false, 0,
                            HeavenlyKingsPoses.pose(), 12,
                            SWEEP_WIND, 18,
                            SWEEP, 24,
                            SWEEP, 40,
                            HeavenlyKingsPoses.pose());

            // 11: the great smash (raise, rise further, smash, settle)
            c[11] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[11], false, 0,
                            HeavenlyKingsPoses.pose(), 14,
                            SMASH_UP, 26,
                            SMASH_UP.with(HeavenlyKingsPoses.pose().p("whole", 0, 1.4f, 1)), 30,
                            SMASH, 40,
                            SMASH, 50,
                            HeavenlyKingsPoses.pose());

            // 12: crouch, then reach forward and hold (no return to rest)
            c[12] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[12], false, 0,
                            HeavenlyKingsPoses.pose(), 6,
                            CROUCH.with(HeavenlyKingsPoses.pose().both("arm", -40, 30, 30)), 12,
                            REACH, 24,
                            REACH);

            // 13: from the reach, lift overhead, raise higher, then throw
            c[13] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[13], false, 0,
                            REACH, 10,
                            HOLD_UP,
                            44, HOLD_UP.with(HeavenlyKingsPoses.pose().p("whole", 0, 0.6f, 1).both("arm", -150, 14, 0)),
                            50, THROW,
                            56, THROW,
                            60, HeavenlyKingsPoses.pose());

            // 14: quick overhead chop
            c[14] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[14], false, 0,
                            HeavenlyKingsPoses.pose(), 12,
                            OVERHEAD, 18,
                            OVERHEAD.with(HeavenlyKingsPoses.pose().p("whole", 0, 1, 1)), 20,
                            CHOP, 28,
                            CHOP, 36,
                            HeavenlyKingsPoses.pose());

            // 15: lean back, then drop into a crouch
            c[15] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[15], false, 0,
                            HeavenlyKingsPoses.pose(), 3,
                            LEAN_BACK, 10,
                            LEAN_BACK.with(HeavenlyKingsPoses.pose().p("whole", 0, -0.8f, 1.8f)), 18,
                            CROUCH, 24,
                            HeavenlyKingsPoses.pose());
            // 16: crouch into a held kneel
            c[16] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[16], false, 0,
                            HeavenlyKingsPoses.pose(), 8,
                            CROUCH, 14,
                            KNEEL, 50,
                            KNEEL.with(HeavenlyKingsPoses.pose().r("head", 28, 0, 0)));
            // Only kind 3 gets its own action 17: it sinks with the arms drawn in and holds there.
            // The other kinds reuse the flinch, crouch and kneel sequence. Both versions put their
            // last keyframe at time 200.
            if (kind == 3) {
                // 17 for kind 3: sink with arms held in, then hold
                c[17] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[17], false, 0,
                                HeavenlyKingsPoses.pose(), 8,
                                HeavenlyKingsPoses.pose().r("right_arm", -40, 0, 10).r("right_forearm", -60, 0, 0).r("head", -20, 0, 0).r("left_arm", -20, 0, -50).both("thigh", -20, 0, 6).both("shin", 30, 0, 0),
                                60,
                                HeavenlyKingsPoses.pose().r("right_arm", -44, 0, 10).r("right_forearm", -58, 0, 0).r("head", -24, 0, 0).r("left_arm", -30, 0, -60).both("thigh", -24, 0, 6).both("shin", 36, 0, 0),
                                200,
                                HeavenlyKingsPoses.pose().r("right_arm", -44, 0, 10).r("right_forearm", -58, 0, 0).r("head", -24, 0, 0));
            } else {
                // 17 for the other kinds: flinch back, crouch, then kneel and hold
                c[17] = HeavenlyKingsPoses.clip(s, HeavenlyKingEntity.LENGTH[17], false, 0,
                                HeavenlyKingsPoses.pose(), 3,
                                LEAN_BACK, 10,
                                CROUCH, 16,
                                KNEEL, 200,
                                KNEEL.with(HeavenlyKingsPoses.pose().r("head", 20, 0, 0)));
            }

        }
    }

    /** The clip for a stance kind and action, or null when either is out of range. */
    public static AnimationDefinition clip(int kind, int action) {
        // The bounds 4 and 18 repeat the sizes of CLIPS and must change along with them. Example:
        // clip(3, 17) returns kind 3's own sink clip, while clip(4, 0) or clip(0, -1) return null,
        // so no index exception is thrown.
        return kind >= 0 && kind < 4 && action >= 0 && action < 18 ? CLIPS[kind][action] : null;
    }

    /**
     * The private constructor keeps the class from being instantiated, since it holds only static
     * poses and clips.
     */
    private HeavenlyKingClips() {
    }
}
