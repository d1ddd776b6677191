/*
 * Defines every animation of the flaming keeper as poses built with FKPose and clips assembled
 * from them, and maps a numeric action id to its clip. Each pose lists bones by name with r and p
 * entries, and with combines two poses, so leg stances such as FLOAT are written once and layered
 * under arm stances such as HAND_LOW. Each FKPose.clip call takes a length first, a flag second
 * that is true only for IDLE_CLIP, WALK and HOVER_CLIP, then alternating times and poses. Most
 * action clips read their length from LENGTH at the same index as their forAction case, while
 * INTRO_CLIP and the clips shared by several ids use literal lengths. Static finals initialize top
 * to bottom, so a pose must be declared above the first clip that uses it, or that clip would see
 * null.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import static com.elneren.wukong.boss.flamingkeeper.FlamingKeeperEntity.LENGTH;

import net.minecraft.client.animation.AnimationDefinition;

/** All of the keeper's choreography as declarative poses. One timeline per action; LENGTH comes
 *  from the entity. */
final class FlamingKeeperAnimations {

    /**
     * Holder of constants and static lookups only, so it is never instantiated.
     */
    private FlamingKeeperAnimations() {}

    // ---------- poses ----------
    static final FKPose STAND = FKPose.pose().r("head", -2, 0, 0)
            .r("left_arm", 0, 0, 0).r("left_forearm", 0, 0, 0);
    /**
     * Peak of the idle cycle: IDLE_CLIP reaches it at 40 and returns to STAND at 80, so the 0.15 p
     * offset on whole rises and falls once per loop.
     */
    static final FKPose BREATHE = FKPose.pose().r("chest", 2, 0, 0).r("head", -4, 0, 0)
            .r("left_forearm", -8, 0, 0).r("right_arm", -2, 0, 0)
            .p("whole", 0, 0.15f, 0);
    /**
     * Legs, body and head for the airborne clips; it sets no arm entries, so clips pair it with an
     * arm pose through with.
     */
    static final FKPose FLOAT = FKPose.pose().r("right_thigh", -8, 0, 2).r("left_thigh", -4, 0, -2)
            .r("right_shin", 14, 0, 0).r("left_shin", 10, 0, 0).r("right_foot", 34, 0, 0)
            .r("left_foot", 30, 0, 0).r("body", 3, 0, 0).r("head", -6, 0, 0);
    /**
     * Second hover key, FLOAT plus extra whole and left_forearm entries; HOVER_CLIP swings between
     * FLOAT and a FLOAT_B variant to make the drift.
     */
    static final FKPose FLOAT_B = FLOAT.with(FKPose.pose().r("whole", 0, 0, 2)
            .p("whole", 0, 0.5f, 0).r("left_forearm", -6, 0, 0));

    /**
     * Clasped pose that SUMMON_CAST_CLIP ends on and that HOVER_CLIP, DESCEND_CLIP and
     * FISH_CALL_CLIP start from under FLOAT, so those clips join without a jump.
     */
    static final FKPose MUDRA = FKPose.pose().r("left_arm", -38, 34, 0).r("left_forearm", -82, 0, 0);
    /**
     * Lowered hand used as the lead-in or recovery key between STAND and the larger gestures in
     * most ground and landing clips.
     */
    static final FKPose HAND_LOW = FKPose.pose().r("left_arm", -20, 0, -10).r("left_forearm", -10, 0, 0);
    /**
     * GRAB_CAST_CLIP ends on this pose, and GRAB_LIFT_CLIP and GRAB_MISS_CLIP start from it, so
     * the grab chain has no jump between clips.
     */
    static final FKPose HAND_OUT = FKPose.pose().r("left_arm", -88, 6, 0).r("left_forearm", -6, 0, 0)
            .r("chest", 0, -10, 0).r("head", -4, 6, 0);
    /**
     * GRAB_LIFT_CLIP and LIGHT_CAST_CLIP rise into this pose, and GRAB_SLAM_CLIP and
     * LIGHT_FALL_CLIP start from it.
     */
    static final FKPose HAND_UP = FKPose.pose().r("left_arm", -165, -6, -8).r("left_forearm", -12, 0, 0)
            .r("head", -16, 0, 0).r("chest", -5, 0, 0);
    /**
     * Slam target: GRAB_SLAM_CLIP moves here from HAND_UP in only 3, then pushes body a further 6
     * by 10.
     */
    static final FKPose HAND_DOWN = FKPose.pose().r("left_arm", -30, 4, 0).r("left_forearm", -8, 0, 0)
            .r("body", 10, 0, 0).r("head", 8, 0, 0).r("chest", 6, 0, 0);
    /**
     * Adds a -0.4 p offset on whole; ORBS_GATHER_CLIP ends on a variant of it and ORBS_WAVE_CLIP
     * starts from it.
     */
    static final FKPose HAND_CHEST = FKPose.pose().r("left_arm", -42, 40, 0).r("left_forearm", -96, 0, 0)
            .r("head", 8, 0, 0).r("chest", 4, 0, 0).p("whole", 0, -0.4f, 0);
    static final FKPose HAND_WAVE = FKPose.pose().r("left_arm", -70, -62, 0)
            .r("left_forearm", -6, 0, 0).r("chest", -2, -14, 0).r("head", -2, -10, 0);
    /**
     * ACROSS and SWEPT mirror each other sideways (second left_arm value 58 against -66, chest 16
     * against -18); SPREAD_FIRE_CLIP swings from the first to the second between 3 and 6.
     */
    static final FKPose ACROSS = FKPose.pose().r("left_arm", -76, 58, 0).r("left_forearm", -34, 0, 0)
            .r("chest", 0, 16, 0).r("head", -4, -6, 0);
    static final FKPose SWEPT = FKPose.pose().r("left_arm", -82, -66, 0).r("left_forearm", -4, 0, 0)
            .r("chest", 0, -18, 0).r("head", -4, 8, 0);
    /**
     * One of the few poses that also sets right_arm; RISE_CLIP ends on it under FLOAT_B, and
     * MA_CALL_CLIP and SUMMON_CAST_CLIP start from that same combination.
     */
    static final FKPose ARMS_WIDE = FKPose.pose().r("left_arm", -30, 0, -78).r("left_forearm", -6, 0, 0)
            .r("right_arm", -30, 0, 50).r("chest", -6, 0, 0).r("head", -10, 0, 0);
    /**
     * Larger spread of ARMS_WIDE with both arms and the head pushed further.
     */
    static final FKPose ARMS_FLUNG = FKPose.pose().r("left_arm", -50, 0, -100).r("left_forearm", -2, 0, 0)
            .r("right_arm", -45, 0, 70).r("chest", -10, 0, 0).r("head", -14, 0, 0);
    static final FKPose POINT_DOWN = FKPose.pose().r("left_arm", -48, 0, -10)
            .r("left_forearm", -6, 0, 0).r("head", 14, 0, 0).r("body", 8, 0, 0);
    static final FKPose TRICKLE = FKPose.pose().r("left_arm", -76, -14, 0)
            .r("left_forearm", -14, 0, 0).r("head", 10, 6, 0).r("body", 4, 0, 0);

    // ---------- on-foot cycles ----------
    static final AnimationDefinition IDLE_CLIP = FKPose.clip(80, true, 0, STAND,
            40, BREATHE, 80, STAND);

    /**
     * Five keys at 0, 6, 12, 18 and 24, with the first and last identical so the loop wraps
     * cleanly; right_thigh runs -16, 0, 14, 0, -16 while left_thigh mirrors it as 14, 0, -16, 0,
     * 14, and whole gets 0.25 at 6 and 18, so it bobs twice per cycle.
     */
    static final AnimationDefinition WALK = FKPose.clip(24, true, 0,
            FKPose.pose().r("right_thigh", -16, 0, 0).r("left_thigh", 14, 0, 0)
                    .r("right_shin", 8, 0, 0).r("left_shin", 14, 0, 0)
                    .r("left_arm", 8, 0, 0).p("whole", 0, 0, 0), 6,
            FKPose.pose().r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 4, 0, 0).r("left_shin", 18, 0, 0).p("whole", 0, 0.25f, 0), 12,
            FKPose.pose().r("right_thigh", 14, 0, 0).r("left_thigh", -16, 0, 0)
                    .r("right_shin", 14, 0, 0).r("left_shin", 8, 0, 0)
                    .r("left_arm", -8, 0, 0).p("whole", 0, 0, 0), 18,
            FKPose.pose().r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 18, 0, 0).r("left_shin", 4, 0, 0).p("whole", 0, 0.25f, 0), 24,
            FKPose.pose().r("right_thigh", -16, 0, 0).r("left_thigh", 14, 0, 0)
                    .r("right_shin", 8, 0, 0).r("left_shin", 14, 0, 0)
                    .r("left_arm", 8, 0, 0).p("whole", 0, 0, 0));

    // ---------- ground actions ----------
    static final AnimationDefinition INTRO_CLIP = FKPose.clip(60, false, 0, STAND,
            6, HAND_LOW, 16, FKPose.pose().r("left_arm", -60, 0, -70).r("left_forearm", -4, 0, 0)
                    .r("chest", -4, -10, 0).r("head", -8, 0, 0),
            30, FKPose.pose().r("left_arm", -64, -40, -60).r("left_forearm", -4, 0, 0)
                    .r("chest", -4, -18, 0).r("head", -8, -10, 0),
            46, HAND_LOW, 60, STAND);

    /**
     * Lifts whole by 1.0 at 4 and ends on ARMS_WIDE at 8.
     */
    static final AnimationDefinition GRAB_VANISH_CLIP = FKPose.clip(LENGTH[2], false, 0, STAND,
            4, FKPose.pose().r("left_arm", -30, 0, -26).r("right_arm", -4, 0, 18)
                    .r("chest", -6, 0, 0).p("whole", 0, 1.0f, 0),
            8, ARMS_WIDE);

    /**
     * Overshoots to a -98 left_arm at 9, settles back to HAND_OUT at 16 and holds it to 22.
     */
    static final AnimationDefinition GRAB_CAST_CLIP = FKPose.clip(LENGTH[3], false, 0, HAND_LOW,
            5, FKPose.pose().r("left_arm", -40, 30, 0).r("left_forearm", -40, 0, 0).r("chest", 0, 10, 0),
            9, HAND_OUT.with(FKPose.pose().r("left_arm", -98, 0, 0)),
            16, HAND_OUT, 22, HAND_OUT);

    static final AnimationDefinition GRAB_LIFT_CLIP = FKPose.clip(LENGTH[4], false, 0, HAND_OUT,
            10, HAND_UP, 30, HAND_UP.with(FKPose.pose().r("chest", -8, 0, 0).r("head", -20, 0, 0)));

    /**
     * Starts on HAND_UP, the pose GRAB_LIFT_CLIP builds on, and ends back on HAND_LOW at 16.
     */
    static final AnimationDefinition GRAB_SLAM_CLIP = FKPose.clip(LENGTH[5], false, 0, HAND_UP,
            3, HAND_DOWN, 10, HAND_DOWN.with(FKPose.pose().r("body", 6, 0, 0)),
            16, HAND_LOW);

    static final AnimationDefinition GRAB_MISS_CLIP = FKPose.clip(LENGTH[6], false, 0, HAND_OUT,
            8, HAND_OUT.with(FKPose.pose().r("left_arm", -70, 0, 0)),
            20, HAND_LOW, 26, STAND);

    /**
     * Flings the arms by 3, then raises whole by 2.0 at 10.
     */
    static final AnimationDefinition BURST_SCATTER_CLIP = FKPose.clip(LENGTH[7], false, 0, STAND,
            3, ARMS_FLUNG, 10, ARMS_FLUNG.with(FKPose.pose().p("whole", 0, 2.0f, 0)));

    static final AnimationDefinition BURST_REFORM_CLIP = FKPose.clip(LENGTH[8], false, 0, ARMS_WIDE,
            8, HAND_LOW, 18, STAND);

    // ---------- spread, orbs and light actions ----------
    static final AnimationDefinition SPREAD_RISE_CLIP = FKPose.clip(LENGTH[9], false, 0, STAND,
            10, FLOAT.with(HAND_LOW), 24, FLOAT_B.with(ACROSS));

    /**
     * Holds FLOAT_B with ACROSS from 0 to 3, the pose SPREAD_RISE_CLIP ends on, before the sweep.
     */
    static final AnimationDefinition SPREAD_FIRE_CLIP = FKPose.clip(LENGTH[10], false, 0, FLOAT_B.with(ACROSS),
            3, FLOAT_B.with(ACROSS), 6, FLOAT_B.with(SWEPT), 16,
            FLOAT_B.with(SWEPT.with(FKPose.pose().r("left_arm", -60, -50, 0))));

    /**
     * Begins from FLOAT_B with SWEPT and lands through FLOAT with HAND_LOW at 10 to STAND at 16.
     */
    static final AnimationDefinition SPREAD_LAND_CLIP = FKPose.clip(LENGTH[11], false, 0, FLOAT_B.with(SWEPT),
            10, FLOAT.with(HAND_LOW), 16, STAND);

    static final AnimationDefinition ORBS_GATHER_CLIP = FKPose.clip(LENGTH[12], false, 0, STAND,
            10, HAND_CHEST, 22, HAND_CHEST.with(FKPose.pose().r("head", 12, 0, 0)));

    static final AnimationDefinition ORBS_WAVE_CLIP = FKPose.clip(LENGTH[13], false, 0, HAND_CHEST,
            3, HAND_WAVE, 14, HAND_WAVE, 24, HAND_LOW);

    static final AnimationDefinition LIGHT_CAST_CLIP = FKPose.clip(LENGTH[14], false, 0, STAND,
            8, HAND_UP, 20, HAND_UP.with(FKPose.pose().r("head", -20, 0, 0)));

    static final AnimationDefinition LIGHT_FALL_CLIP = FKPose.clip(LENGTH[15], false, 0, HAND_UP,
            6, HAND_UP, 10, HAND_DOWN, 20, HAND_DOWN, 26, STAND);

    // ---------- flying phases ----------
    static final AnimationDefinition RISE_CLIP = FKPose.clip(30, false, 0, STAND,
            12, FLOAT.with(ARMS_WIDE), 30, FLOAT_B.with(ARMS_WIDE));

    static final AnimationDefinition SUMMON_CAST_CLIP = FKPose.clip(LENGTH[17], false, 0, FLOAT_B.with(ARMS_WIDE),
            3, FLOAT_B.with(ARMS_FLUNG), 14, FLOAT_B.with(ARMS_FLUNG), 30, FLOAT_B.with(MUDRA));

    /**
     * Loops with FLOAT plus MUDRA at both 0 and 80 so the cycle wraps; the 40 key adds a -2 r
     * entry and a 0.6 p offset on whole on top of FLOAT_B.
     */
    static final AnimationDefinition HOVER_CLIP = FKPose.clip(80, true, 0, FLOAT.with(MUDRA),
            40, FLOAT_B.with(MUDRA).with(FKPose.pose().r("whole", 0, 0, -2).p("whole", 0, 0.6f, 0)),
            80, FLOAT.with(MUDRA));

    static final AnimationDefinition DESCEND_CLIP = FKPose.clip(LENGTH[19], false, 0, FLOAT.with(MUDRA),
            20, FLOAT.with(HAND_LOW), 30, STAND);

    static final AnimationDefinition MA_CALL_CLIP = FKPose.clip(LENGTH[21], false, 0, FLOAT_B.with(ARMS_WIDE),
            8, FLOAT_B.with(POINT_DOWN), 30, FLOAT_B.with(POINT_DOWN));

    /**
     * Moves into TRICKLE by 10, holds it with a turned head through 44, then eases to HAND_LOW
     * from 56 to 70, staying on FLOAT throughout.
     */
    static final AnimationDefinition FISH_CALL_CLIP = FKPose.clip(LENGTH[23], false, 0, FLOAT.with(MUDRA),
            10, FLOAT.with(TRICKLE), 44, FLOAT.with(TRICKLE).with(FKPose.pose().r("head", 14, 10, 0)),
            56, FLOAT.with(HAND_LOW), 70, FLOAT.with(HAND_LOW));

    /**
     * Stays on STAND at both ends and only turns the head in between.
     */
    static final AnimationDefinition EXIT_CLIP = FKPose.clip(LENGTH[25], false, 0, STAND,
            12, STAND.with(FKPose.pose().r("head", 8, 0, 0)),
            30, STAND.with(FKPose.pose().r("head", 2, -10, 0)), 60, STAND);

    // ---------- spin windup: legs tucked, arms clasped ----------
    static final FKPose GATHERED = FKPose.pose().r("left_arm", -30, 30, 20).r("left_forearm", -60, 0, 0)
            .r("right_arm", -10, 0, 10).r("chest", 14, 0, 0).r("body", 8, 0, 0).r("head", 18, 0, 0)
            .r("right_thigh", -14, 0, 4).r("left_thigh", -10, 0, -4)
            .r("right_shin", 22, 0, 0).r("left_shin", 18, 0, 0).p("whole", 0, 1.2f, 0);

    // ---------- spin phases ----------
    static final AnimationDefinition SPIN_TURN_CLIP = FKPose.clip(LENGTH[26], false, 0, STAND,
            6, GATHERED.with(FKPose.pose().r("chest", 0, 20, 0)), 14, GATHERED);

    /**
     * Depends on GATHERED being declared above it; SPIN_TURN_CLIP ends on GATHERED, so this clip
     * starts there without a jump.
     */
    static final AnimationDefinition SPIN_BLAST_CLIP = FKPose.clip(LENGTH[27], false, 0, GATHERED,
            2, ARMS_FLUNG.with(FKPose.pose().r("chest", -14, 0, 0).p("whole", 0, -0.5f, 0)),
            8, ARMS_FLUNG, 22, STAND);

    /** clip for a phase id. */
    static AnimationDefinition forAction(int action) {
        // Each id from 0 to 27 gets a clip; any other value, negatives included, falls through to
        // IDLE_CLIP.
        switch (action) {
            case 0: return IDLE_CLIP;
            case 1: return INTRO_CLIP;
            case 2: return GRAB_VANISH_CLIP;
            case 3: return GRAB_CAST_CLIP;
            case 4: return GRAB_LIFT_CLIP;
            case 5: return GRAB_SLAM_CLIP;
            case 6: return GRAB_MISS_CLIP;
            case 7: return BURST_SCATTER_CLIP;
            case 8: return BURST_REFORM_CLIP;
            case 9: return SPREAD_RISE_CLIP;
            case 10: return SPREAD_FIRE_CLIP;
            case 11: return SPREAD_LAND_CLIP;
            case 12: return ORBS_GATHER_CLIP;
            case 13: return ORBS_WAVE_CLIP;
            case 14: return LIGHT_CAST_CLIP;
            case 15: return LIGHT_FALL_CLIP;
            case 16: return RISE_CLIP;
            case 17: return SUMMON_CAST_CLIP;
            case 18: return HOVER_CLIP;
            case 19: return DESCEND_CLIP;
            // Ids 16 and 20 share RISE_CLIP, and 18, 22 and 24 share HOVER_CLIP; those shared
            // clips use literal lengths, not a LENGTH entry.
            case 20: return RISE_CLIP;
            case 21: return MA_CALL_CLIP;
            case 22: return HOVER_CLIP;
            case 23: return FISH_CALL_CLIP;
            case 24: return HOVER_CLIP;
            case 25: return EXIT_CLIP;
            case 26: return SPIN_TURN_CLIP;
            case 27: return SPIN_BLAST_CLIP;
            // Unknown ids play the idle loop rather than returning null.
            default: return IDLE_CLIP;
        }
    }

    /** True for the phases the keeper plays in the air. */
    static boolean flying(int action) {
        // True only for 9, 10 and 16 through 23; every other id, including unknown ones, is
        // treated as on the ground.
        switch (action) {
            case 9: case 10: case 16: case 17: case 18:
            case 19: case 20: case 21: case 22: case 23:
                return true;
            default:
                return false;
        }
    }
}
