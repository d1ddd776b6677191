/*
 * Builds the Erlang model's animation clips out of named keyframe poses, and creates all of them
 * once when the class initializes. Each pose is made with the HeavenlyKingsPoses builder and can
 * be joined to another pose with with, so shared stances such as WIDE and CROUCH feed many derived
 * poses. A package-private clip helper wraps HeavenlyKingsPoses.clip with STAND as the base. The
 * static block uses that helper to fill a sixteen-slot array keyed by action id, and takes each
 * non-looping length from HeavenlyKingsEntity.LENGTH at the same index. Callers fetch a clip
 * through clip(int), while WALK is exposed on its own as a looping cycle built with a null base.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframe poses and animation clips for the Erlang model, indexed by action id.
 */
public final class HeavenlyKingsErlangClips {
    /**
     * The class only holds static poses and clips, so it is never instantiated.
     */
    private HeavenlyKingsErlangClips() {}

    /**
     * STAND is the base pose that the local clip helper passes for every indexed clip, so each
     * entry in CLIPS is built on it. WALK is the exception, because it calls
     * HeavenlyKingsPoses.clip directly with null.
     */
    static final HeavenlyKingsPoses.Pose STAND = HeavenlyKingsPoses.pose()
            .r("right_arm", -10F, 0F, 8F)
            .r("right_forearm", -30F, 0F, 0F)
            .r("left_arm", 0F, 0F, -4F);

    /**
     * WIDE is never keyed on its own. It is joined through with into many poses below, so changing
     * it shifts the stance of every attack that includes it.
     */
    static final HeavenlyKingsPoses.Pose WIDE = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.2F, 0F)
            .both("thigh", -10F, 0F, 14F)
            .both("shin", 14F, 0F, -4F)
            .both("foot", -4F, 0F, -10F);
    /**
     * CROUCH is the starting point for THRUST_WIND, SWEEP_WIND and SWEEP, and clips 3 and 14 also
     * key it directly.
     */
    static final HeavenlyKingsPoses.Pose CROUCH = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -2.4F, 0.4F)
            .r("body", 10F, 0F, 0F)
            .r("chest", 4F, 0F, 0F)
            .r("head", -12F, 0F, 0F)
            .both("thigh", -30F, 0F, 8F)
            .both("shin", 44F, 0F, 0F)
            .both("foot", -14F, 0F, 0F);
    /**
     * ROAR is keyed in clips 3 and 12, and WIDE is joined in at the end of the chain.
     */
    static final HeavenlyKingsPoses.Pose ROAR = HeavenlyKingsPoses.pose()
            .p("whole", 0F, 0.6F, 0.8F)
            .r("body", -10F, 0F, 0F)
            .r("chest", -16F, 0F, 0F)
            .r("head", -24F, 0F, 0F)
            .r("jaw", 34F, 0F, 0F)
            .r("right_arm", -40F, 0F, 60F)
            .r("left_arm", -40F, 0F, -60F)
            .both("forearm", -30F, 0F, 0F)
            .with(WIDE);
    /**
     * In clip 3, DESCEND is keyed at both 12 and 24, so the pose holds for 12 units between the
     * two deeper crouch frames.
     */
    static final HeavenlyKingsPoses.Pose DESCEND = HeavenlyKingsPoses.pose()
            .r("chest", -10F, 0F, 0F)
            .r("head", 10F, 0F, 0F)
            .r("right_arm", -30F, 0F, 50F)
            .r("left_arm", -30F, 0F, -50F)
            .both("thigh", -30F, 0F, 8F)
            .both("shin", 40F, 0F, 0F);

    /**
     * Clips 4, 6 and 10 all use the sequence SLASH_WIND, SLASH, BACK_WIND, BACKHAND, and clip 13
     * uses only its first two poses. Editing any of these poses changes all of those clips.
     */
    static final HeavenlyKingsPoses.Pose SLASH_WIND = HeavenlyKingsPoses.pose()
            .r("body", 0F, 30F, 0F)
            .r("chest", 0F, 16F, 0F)
            .r("head", 0F, -24F, 0F)
            .r("right_arm", -150F, 30F, 50F)
            .r("right_forearm", -20F, 0F, 0F)
            .r("right_hand", 60F, 0F, 0F)
            .with(WIDE);
    static final HeavenlyKingsPoses.Pose SLASH = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.2F, -1.6F)
            .r("body", 12F, -30F, 0F)
            .r("chest", 6F, -16F, 0F)
            .r("head", -10F, 26F, 0F)
            .r("right_arm", -70F, -40F, -20F)
            .r("right_forearm", 0F, 0F, 0F)
            .r("right_hand", 50F, 0F, 0F)
            .with(WIDE);
    /**
     * BACK_WIND is derived from SLASH, so it must stay declared below SLASH. Java runs static
     * initializers in textual order, and SLASH would not yet hold its value if this line came
     * first.
     */
    static final HeavenlyKingsPoses.Pose BACK_WIND = SLASH.with(HeavenlyKingsPoses.pose()
            .r("right_arm", -100F, -60F, -60F)
            .r("right_hand", 40F, 0F, 0F));
    static final HeavenlyKingsPoses.Pose BACKHAND = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.2F, -1.4F)
            .r("body", 10F, 30F, 0F)
            .r("chest", 4F, 16F, 0F)
            .r("head", -8F, -24F, 0F)
            .r("right_arm", -80F, 50F, 60F)
            .r("right_forearm", 0F, 0F, 0F)
            .r("right_hand", 60F, 0F, 0F)
            .with(WIDE);
    /**
     * THRUST_WIND layers extra parts onto CROUCH, so clip 4's thrust wind-up starts from that
     * lowered stance. THRUST itself is built separately with WIDE.
     */
    static final HeavenlyKingsPoses.Pose THRUST_WIND = CROUCH.with(HeavenlyKingsPoses.pose()
            .r("body", 10F, 20F, 0F)
            .r("right_arm", 20F, 0F, 20F)
            .r("right_forearm", -60F, 0F, 0F)
            .r("right_hand", 60F, 0F, 0F));
    static final HeavenlyKingsPoses.Pose THRUST = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.6F, -3.0F)
            .r("body", 18F, -10F, 0F)
            .r("chest", 4F, 0F, 0F)
            .r("head", -16F, 0F, 0F)
            .r("right_arm", -85F, 0F, 0F)
            .r("right_forearm", 0F, 0F, 0F)
            .r("right_hand", 85F, 0F, 0F)
            .r("left_arm", 30F, 0F, -20F)
            .with(WIDE);
    static final HeavenlyKingsPoses.Pose SWEEP_WIND = CROUCH.with(HeavenlyKingsPoses.pose()
            .r("body", 10F, 40F, 0F)
            .r("right_arm", -30F, 60F, 70F)
            .r("right_hand", 70F, 0F, 0F));
    static final HeavenlyKingsPoses.Pose SWEEP = CROUCH.with(HeavenlyKingsPoses.pose()
            .p("whole", 0F, -2.6F, -1.0F)
            .r("body", 14F, -40F, 0F)
            .r("right_arm", -50F, -60F, -30F)
            .r("right_hand", 70F, 0F, 0F));
    /**
     * CHOP_UP and CHOP form an overhead strike pair used in clips 5 and 10. CHOP_UP also serves as
     * the base for BOTH_UP, and CHOP as the base for BOTH_DOWN.
     */
    static final HeavenlyKingsPoses.Pose CHOP_UP = HeavenlyKingsPoses.pose()
            .p("whole", 0F, 0.8F, 0.8F)
            .r("body", -12F, 0F, 0F)
            .r("chest", -14F, 0F, 0F)
            .r("head", 12F, 0F, 0F)
            .r("right_arm", -170F, 0F, -8F)
            .r("right_forearm", -20F, 0F, 0F)
            .r("left_arm", -160F, 0F, 10F)
            .r("left_forearm", -30F, 0F, 0F);
    static final HeavenlyKingsPoses.Pose CHOP = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -2.8F, -2.0F)
            .r("body", 28F, 0F, 0F)
            .r("chest", 12F, 0F, 0F)
            .r("head", -24F, 0F, 0F)
            .r("right_arm", -60F, 0F, 0F)
            .r("right_forearm", 0F, 0F, 0F)
            .r("right_hand", 40F, 0F, 0F)
            .r("left_arm", -50F, 0F, 6F)
            .with(WIDE);
    static final HeavenlyKingsPoses.Pose LICK = HeavenlyKingsPoses.pose()
            .r("chest", -6F, 10F, 0F)
            .r("head", -10F, 20F, 18F)
            .r("jaw", 22F, 0F, 0F)
            .r("right_arm", -120F, -30F, -10F)
            .r("right_forearm", -60F, 0F, 0F)
            .r("right_hand", 30F, 0F, 0F);
    static final HeavenlyKingsPoses.Pose BEAM = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.0F, -0.6F)
            .r("body", 6F, 0F, 0F)
            .r("chest", 4F, 0F, 0F)
            .r("head", 12F, 0F, 0F)
            .r("jaw", 42F, 0F, 0F)
            .r("right_arm", 10F, 0F, 30F)
            .r("left_arm", 10F, 0F, -30F)
            .with(WIDE);

    /**
     * GRAB is the final frame of clip 7 and the first frame of clip 8. This lets the grab clip
     * hand off to the hold sequence without a jump, as long as the two stay identical.
     */
    static final HeavenlyKingsPoses.Pose GRAB = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.6F, -2.6F)
            .r("body", 22F, -10F, 0F)
            .r("chest", 8F, 0F, 0F)
            .r("head", -20F, 0F, 0F)
            .r("left_arm", -90F, 10F, 0F)
            .r("left_forearm", -6F, 0F, 0F)
            .r("right_arm", 10F, 0F, 20F)
            .with(WIDE);
    /**
     * HOLD is the base for HOLD_CHOP_UP and HOLD_CHOP, and clip 8 returns to it between its slam,
     * chop and fling beats.
     */
    static final HeavenlyKingsPoses.Pose HOLD = HeavenlyKingsPoses.pose()
            .p("whole", 0F, 0F, 0.4F)
            .r("body", -4F, 0F, 0F)
            .r("head", 6F, 0F, 0F)
            .r("left_arm", -105F, 10F, 0F)
            .r("left_forearm", -26F, 0F, 0F)
            .r("right_arm", 0F, 0F, 20F)
            .with(WIDE);
    static final HeavenlyKingsPoses.Pose HOLD_SLAM = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -2.8F, -1.6F)
            .r("body", 30F, 0F, 0F)
            .r("chest", 10F, 0F, 0F)
            .r("head", -26F, 0F, 0F)
            .r("left_arm", -50F, 10F, 0F)
            .r("left_forearm", 0F, 0F, 0F)
            .r("right_arm", 10F, 0F, 20F)
            .with(WIDE);
    /**
     * HOLD_CHOP_UP and HOLD_CHOP are built from HOLD, so any left-side values HOLD sets come along
     * into the chop keyframes.
     */
    static final HeavenlyKingsPoses.Pose HOLD_CHOP_UP = HOLD.with(HeavenlyKingsPoses.pose()
            .r("right_arm", -170F, 0F, -10F)
            .r("right_forearm", -20F, 0F, 0F)
            .r("head", 10F, 0F, 0F));
    static final HeavenlyKingsPoses.Pose HOLD_CHOP = HOLD.with(HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.6F, -1.0F)
            .r("body", 18F, 0F, 0F)
            .r("right_arm", -60F, -20F, -10F)
            .r("right_forearm", 0F, 0F, 0F)
            .r("right_hand", 40F, 0F, 0F));
    /**
     * FLING is keyed at 58 and 64 in clip 8, which holds the throw before the clip settles back to
     * the empty pose at 70.
     */
    static final HeavenlyKingsPoses.Pose FLING = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -2.0F, -2.0F)
            .r("body", 26F, -20F, 0F)
            .r("chest", 10F, -10F, 0F)
            .r("head", -20F, 10F, 0F)
            .r("left_arm", -60F, -30F, 20F)
            .r("left_forearm", 0F, 0F, 0F)
            .with(WIDE);
    static final HeavenlyKingsPoses.Pose CAST_AWAY = HeavenlyKingsPoses.pose()
            .r("body", -6F, 20F, 0F)
            .r("chest", -10F, 10F, 0F)
            .r("right_arm", -170F, 20F, 40F)
            .r("right_forearm", 0F, 0F, 0F)
            .r("right_hand", -40F, 0F, 0F)
            .with(WIDE);

    /**
     * DRAW and BLADE_OUT drive the second half of clip 9. DRAW is held from 24 to 30 and then
     * moves into BLADE_OUT at 36.
     */
    static final HeavenlyKingsPoses.Pose DRAW = HeavenlyKingsPoses.pose()
            .r("body", 6F, -20F, 0F)
            .r("chest", 4F, -10F, 0F)
            .r("head", -6F, 16F, 0F)
            .r("right_arm", -40F, -50F, -50F)
            .r("right_forearm", -40F, 0F, 0F)
            .r("right_hand", 40F, 0F, 0F)
            .with(WIDE);
    static final HeavenlyKingsPoses.Pose BLADE_OUT = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.4F, 0F)
            .r("body", 4F, 10F, 0F)
            .r("head", -4F, -10F, 0F)
            .r("right_arm", -80F, -30F, 0F)
            .r("right_forearm", 0F, 0F, 0F)
            .r("right_hand", 80F, 0F, 0F)
            .r("left_arm", -20F, 0F, -40F)
            .with(WIDE);
    /**
     * WHIP_UP and LASH alternate twice in clip 11. Each LASH is held for 6 or 8 units (18 to 24,
     * then 38 to 46) before the next wind-up or the finish.
     */
    static final HeavenlyKingsPoses.Pose WHIP_UP = HeavenlyKingsPoses.pose()
            .r("body", -8F, 20F, 0F)
            .r("chest", -12F, 10F, 0F)
            .r("head", 6F, -10F, 0F)
            .r("right_arm", -175F, 10F, 20F)
            .r("right_forearm", -30F, 0F, 0F)
            .r("right_hand", 20F, 0F, 0F)
            .with(WIDE);
    static final HeavenlyKingsPoses.Pose LASH = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.6F, -1.4F)
            .r("body", 20F, -20F, 0F)
            .r("chest", 10F, -8F, 0F)
            .r("head", -14F, 10F, 0F)
            .r("right_arm", -60F, -10F, 0F)
            .r("right_forearm", 0F, 0F, 0F)
            .r("right_hand", 60F, 0F, 0F)
            .with(WIDE);
    /**
     * BURN_POSE anchors clip 12's long middle section. It is keyed at 10 and 110, with a variant
     * at 60, so the stance drifts and returns over 100 units.
     */
    static final HeavenlyKingsPoses.Pose BURN_POSE = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.0F, -0.4F)
            .r("body", 6F, -8F, 0F)
            .r("head", -6F, 6F, 0F)
            .r("jaw", 14F, 0F, 0F)
            .r("right_arm", -86F, 0F, -4F)
            .r("right_forearm", 0F, 0F, 0F)
            .r("right_hand", -10F, 0F, 0F)
            .r("left_arm", -20F, 0F, -30F)
            .with(WIDE);

    /**
     * AXE_WIND mirrors SLASH_WIND onto the left side, with the second and third values negated.
     * For example, SLASH_WIND's right_arm -150, 30, 50 becomes left_arm -150, -30, -50, and body
     * 0, 30, 0 becomes 0, -30, 0.
     */
    static final HeavenlyKingsPoses.Pose AXE_WIND = HeavenlyKingsPoses.pose()
            .r("body", 0F, -30F, 0F)
            .r("chest", 0F, -16F, 0F)
            .r("head", 0F, 24F, 0F)
            .r("left_arm", -150F, -30F, -50F)
            .r("left_forearm", -20F, 0F, 0F)
            .r("left_hand", 60F, 0F, 0F)
            .with(WIDE);
    /**
     * AXE_SWING mirrors SLASH in the same way. For example, right_arm -70, -40, -20 becomes
     * left_arm -70, 40, 20, and body 12, -30, 0 becomes 12, 30, 0.
     */
    static final HeavenlyKingsPoses.Pose AXE_SWING = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -1.2F, -1.6F)
            .r("body", 12F, 30F, 0F)
            .r("chest", 6F, 16F, 0F)
            .r("head", -10F, -26F, 0F)
            .r("left_arm", -70F, 40F, 20F)
            .r("left_forearm", 0F, 0F, 0F)
            .r("left_hand", 50F, 0F, 0F)
            .with(WIDE);
    /**
     * BOTH_UP and BOTH_DOWN are CHOP_UP and CHOP with left_hand values added. Clip 13 uses them
     * for its two-handed finish after the right and left swings.
     */
    static final HeavenlyKingsPoses.Pose BOTH_UP = CHOP_UP.with(HeavenlyKingsPoses.pose().r("left_hand", 0F, 0F, 0F));
    static final HeavenlyKingsPoses.Pose BOTH_DOWN = CHOP.with(HeavenlyKingsPoses.pose()
            .r("left_arm", -60F, 0F, 0F)
            .r("left_forearm", 0F, 0F, 0F)
            .r("left_hand", 40F, 0F, 0F));
    /**
     * REEL is the first reaction frame in clips 14 and 15.
     */
    static final HeavenlyKingsPoses.Pose REEL = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -0.4F, 1.6F)
            .r("body", -16F, 0F, 0F)
            .r("chest", -8F, 0F, 0F)
            .r("head", 18F, 0F, 0F)
            .both("arm", 16F, 0F, 26F);
    /**
     * Unlike the poses that use both, KNEEL_POSE sets the right and left leg parts with separate
     * values, so the two legs take different shapes.
     */
    static final HeavenlyKingsPoses.Pose KNEEL_POSE = HeavenlyKingsPoses.pose()
            .p("whole", 0F, -5.0F, 0.6F)
            .r("body", 16F, 0F, 0F)
            .r("chest", 12F, 0F, 0F)
            .r("head", 22F, 0F, 0F)
            .r("right_thigh", -12F, 0F, 6F)
            .r("right_shin", 96F, 0F, 0F)
            .r("right_foot", -60F, 0F, 0F)
            .r("left_thigh", -82F, 0F, -6F)
            .r("left_shin", 82F, 0F, 0F)
            .r("left_foot", 0F, 0F, 0F)
            .both("arm", -10F, 0F, 8F)
            .both("forearm", -10F, 0F, 0F);

    /** Looping walk cycle. */
    public static final AnimationDefinition WALK = HeavenlyKingsPoses.clip(null, 32F, true,
            0, HeavenlyKingsPoses.pose()
                    .r("right_thigh", -20F, 0F, 0F)
                    .r("right_shin", 8F, 0F, 0F)
                    .r("left_thigh", 16F, 0F, 0F)
                    .r("left_shin", 20F, 0F, 0F)
                    .r("body", 0F, 6F, -3F),
            8, HeavenlyKingsPoses.pose().p("whole", 0F, 0.6F, 0F).r("left_thigh", -4F, 0F, 0F).r("left_shin", 34F, 0F, 0F),
            16, HeavenlyKingsPoses.pose()
                    .r("left_thigh", -20F, 0F, 0F)
                    .r("left_shin", 8F, 0F, 0F)
                    .r("right_thigh", 16F, 0F, 0F)
                    .r("right_shin", 20F, 0F, 0F)
                    .r("body", 0F, -6F, 3F),
            24, HeavenlyKingsPoses.pose().p("whole", 0F, 0.6F, 0F).r("right_thigh", -4F, 0F, 0F).r("right_shin", 34F, 0F, 0F),
            32, HeavenlyKingsPoses.pose()
                    .r("right_thigh", -20F, 0F, 0F)
                    .r("right_shin", 8F, 0F, 0F)
                    .r("left_thigh", 16F, 0F, 0F)
                    .r("left_shin", 20F, 0F, 0F)
                    .r("body", 0F, 6F, -3F));

    /**
     * Every indexed clip is built through this helper so that all of them share STAND as their
     * base. Like HeavenlyKingsPoses.clip, it takes frames as alternating time and pose pairs.
     */
    static AnimationDefinition clip(float length, boolean loop, Object... frames) {
        return HeavenlyKingsPoses.clip(STAND, length, loop, frames);
    }

    /**
     * CLIPS has sixteen slots, but the static block fills only 0 and 3 through 15, so slots 1 and
     * 2 stay null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[16];

    static {
        // The idle loop runs for 70 units. Frames 0 and 70 are both the empty pose, so the loop
        // ends where it starts, and the small chest, head and jaw shifts at 24 and 48 play in
        // between.
        CLIPS[0] = clip(70F, true,
                0, HeavenlyKingsPoses.pose(),
                24, HeavenlyKingsPoses.pose().p("whole", 0F, -0.4F, 0F).r("chest", 3F, 0F, 0F).r("head", 2F, -8F, 0F).r("jaw", 6F, 0F, 0F),
                48, HeavenlyKingsPoses.pose().r("chest", -2F, 0F, 0F).r("head", -3F, 8F, 0F),
                70, HeavenlyKingsPoses.pose());
        // From this clip on, each length comes from HeavenlyKingsEntity.LENGTH at the same index
        // as the slot. Keyframe times inside a clip should therefore stay consistent with that
        // entry.
        CLIPS[3] = clip(HeavenlyKingsEntity.LENGTH[3], false,
                0, HeavenlyKingsPoses.pose().r("head", -10F, 10F, 0F).r("jaw", 14F, 0F, 0F),
                5, CROUCH,
                8, CROUCH.with(HeavenlyKingsPoses.pose().p("whole", 0F, -3.4F, 0.4F)),
                12, DESCEND, 24, DESCEND, 27, CROUCH.with(HeavenlyKingsPoses.pose().p("whole", 0F, -3.4F, 0.4F)),
                31, CROUCH, 35, ROAR, 50, ROAR.with(HeavenlyKingsPoses.pose().r("head", -30F, 8F, 0F)), 60, HeavenlyKingsPoses.pose());
        // Pairs of identical keyframes hold a pose in place. For example, SLASH at 14 and 18 holds
        // for 4 units, and THRUST at 40 and 48 holds for 8 units before the return at 60.
        CLIPS[4] = clip(HeavenlyKingsEntity.LENGTH[4], false,
                0, HeavenlyKingsPoses.pose(),
                10, SLASH_WIND, 14, SLASH, 18, SLASH, 22, BACK_WIND,
                26, BACKHAND, 29, BACKHAND, 36, THRUST_WIND, 40, THRUST, 48, THRUST, 60, HeavenlyKingsPoses.pose());
        // The CHOP_UP variant at 33 joins a raised whole offset onto CHOP_UP just before CHOP
        // lands at 36. CHOP is then held until 46.
        CLIPS[5] = clip(HeavenlyKingsEntity.LENGTH[5], false,
                0, HeavenlyKingsPoses.pose(),
                10, SWEEP_WIND, 16, SWEEP, 20, SWEEP, 28, CHOP_UP,
                33, CHOP_UP.with(HeavenlyKingsPoses.pose().p("whole", 0F, 1.4F, 1.0F)), 36, CHOP, 46, CHOP, 56, HeavenlyKingsPoses.pose());
        // The beam keys body at 6, 28, 0 for frames 48 to 52 and at 6, -28, 0 for frames 72 to 78.
        // Between 52 and 72 the second value therefore moves from 28 to -28 over 20 units.
        CLIPS[6] = clip(HeavenlyKingsEntity.LENGTH[6], false,
                0, HeavenlyKingsPoses.pose(),
                6, LICK, 12, LICK.with(HeavenlyKingsPoses.pose().r("head", -14F, 26F, 22F)),
                18, LICK, 22, SLASH_WIND, 28, SLASH, 32, SLASH, 36, BACK_WIND, 40, BACKHAND, 44, BACKHAND,
                48, BEAM.with(HeavenlyKingsPoses.pose().r("body", 6F, 28F, 0F)),
                52, BEAM.with(HeavenlyKingsPoses.pose().r("body", 6F, 28F, 0F)),
                72, BEAM.with(HeavenlyKingsPoses.pose().r("body", 6F, -28F, 0F)),
                78, BEAM.with(HeavenlyKingsPoses.pose().r("body", 6F, -28F, 0F)),
                84, HeavenlyKingsPoses.pose());
        // Unlike most clips, this one ends on GRAB at 24 instead of the empty pose, which matches
        // the first frame of clip 8.
        CLIPS[7] = clip(HeavenlyKingsEntity.LENGTH[7], false,
                0, HeavenlyKingsPoses.pose(),
                8, CROUCH.with(HeavenlyKingsPoses.pose().r("left_arm", 20F, 0F, -40F)),
                13, GRAB, 24, GRAB);
        // The hold sequence opens on GRAB to continue from clip 7, then goes through slam, chop
        // and fling. It returns to the empty pose at 70.
        CLIPS[8] = clip(HeavenlyKingsEntity.LENGTH[8], false,
                0, GRAB,
                6, HOLD,
                15, HOLD.with(HeavenlyKingsPoses.pose().r("left_arm", -130F, 10F, 0F)),
                20, HOLD_SLAM, 30, HOLD_SLAM,
                36, HOLD, 42, HOLD_CHOP_UP, 46, HOLD_CHOP, 52, HOLD,
                56, HOLD.with(HeavenlyKingsPoses.pose().r("left_arm", -130F, 10F, 0F)),
                58, FLING, 64, FLING, 70, HeavenlyKingsPoses.pose());
        // At 18 the clip passes back through the empty pose, between the CAST_AWAY section that
        // ends at 10 and the draw that starts at 24.
        CLIPS[9] = clip(HeavenlyKingsEntity.LENGTH[9], false,
                0, HeavenlyKingsPoses.pose(),
                6, CAST_AWAY.with(HeavenlyKingsPoses.pose().r("right_arm", -120F, 20F, 30F)),
                10, CAST_AWAY, 18, HeavenlyKingsPoses.pose(),
                24, DRAW, 30, DRAW, 36, BLADE_OUT,
                50, BLADE_OUT.with(HeavenlyKingsPoses.pose().r("head", -16F, -10F, 0F).r("jaw", 26F, 0F, 0F)),
                60, HeavenlyKingsPoses.pose());
        // The slash sequence plays twice around one backhand. The second SLASH_WIND at 38 begins a
        // repeat of the pair, and CHOP_UP at 50 leads into a CHOP that is held from 54 to 60.
        CLIPS[10] = clip(HeavenlyKingsEntity.LENGTH[10], false,
                0, HeavenlyKingsPoses.pose(),
                10, SLASH_WIND, 14, SLASH, 18, SLASH,
                24, BACK_WIND, 28, BACKHAND, 32, BACKHAND,
                38, SLASH_WIND, 42, SLASH, 46, SLASH,
                50, CHOP_UP, 54, CHOP, 60, CHOP, 64, HeavenlyKingsPoses.pose());
        // The LASH holds differ in length: the first lasts 6 units and the second lasts 8.
        CLIPS[11] = clip(HeavenlyKingsEntity.LENGTH[11], false,
                0, HeavenlyKingsPoses.pose(),
                12, WHIP_UP, 18, LASH, 24, LASH, 32, WHIP_UP, 38, LASH, 46, LASH, 56, HeavenlyKingsPoses.pose());
        // At 140 units this is the longest keyframe span among the indexed clips. The roar is held
        // from 120 to 130 before the return.
        CLIPS[12] = clip(HeavenlyKingsEntity.LENGTH[12], false,
                0, HeavenlyKingsPoses.pose(),
                6, CHOP_UP, 10, BURN_POSE, 60, BURN_POSE.with(HeavenlyKingsPoses.pose().p("whole", 0F, -1.4F, -0.6F)),
                110, BURN_POSE, 120, ROAR, 130, ROAR, 140, HeavenlyKingsPoses.pose());
        // The right swing at 12 to 20 and the mirrored left swing at 28 to 36 come before the
        // two-handed BOTH_UP and BOTH_DOWN strike from 46 to 62.
        CLIPS[13] = clip(HeavenlyKingsEntity.LENGTH[13], false,
                0, HeavenlyKingsPoses.pose(),
                12, SLASH_WIND, 16, SLASH, 20, SLASH,
                28, AXE_WIND, 32, AXE_SWING, 36, AXE_SWING,
                46, BOTH_UP, 49, BOTH_UP.with(HeavenlyKingsPoses.pose().p("whole", 0F, 1.4F, 1.0F)), 52, BOTH_DOWN,
                62, BOTH_DOWN, 70, HeavenlyKingsPoses.pose());
        // The short reaction reels at 3, deepens the offset at 12, crouches at 18, and is back at
        // the empty pose by 24.
        CLIPS[14] = clip(HeavenlyKingsEntity.LENGTH[14], false,
                0, HeavenlyKingsPoses.pose(),
                3, REEL, 12, REEL.with(HeavenlyKingsPoses.pose().p("whole", 0F, -0.8F, 2.0F)),
                18, CROUCH, 24, HeavenlyKingsPoses.pose());
        // This clip ends holding KNEEL_POSE with the head lowered further, rather than returning
        // to the empty pose, so the kneel stays in place at its last frame.
        CLIPS[15] = clip(HeavenlyKingsEntity.LENGTH[15], false,
                0, HeavenlyKingsPoses.pose(),
                8, REEL, 16, KNEEL_POSE, 40, KNEEL_POSE.with(HeavenlyKingsPoses.pose().r("head", 30F, 0F, 0F)),
                70, KNEEL_POSE.with(HeavenlyKingsPoses.pose().r("head", 34F, 0F, 0F)));
    }

    /**
     * An action id maps directly to a slot in CLIPS.
     */
    public static AnimationDefinition clip(int action) {
        // The bounds check stops out-of-range ids from throwing. It returns null for them, and the
        // unfilled slots also give null: clip(-1), clip(16), clip(1) and clip(2) all return null,
        // so callers must handle a null result.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
