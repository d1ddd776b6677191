/*
 * Builds the boss's client-side animations in two stages. First, named TigerPose keyframes are
 * chained from pose(), and some are derived from others through with() or shake(). Then each
 * clip(...) call takes a length, a looping flag, and number/pose pairs whose numbers climb from 0,
 * and yields an AnimationDefinition. The static block stores 30 such clips in an array indexed by
 * action number. forAction is the only reader of that array. Static fields initialise in source
 * order, so any pose built from another, and the array filling, must stay below what they
 * reference.
 */
package com.elneren.wukong.client.boss.tigervanguard;

import static com.elneren.wukong.client.boss.tigervanguard.TigerPose.clip;
import static com.elneren.wukong.client.boss.tigervanguard.TigerPose.pose;

import com.elneren.wukong.boss.tigervanguard.TigerVanguardEntity;

import net.minecraft.client.animation.AnimationDefinition;

/** 虎将的全部 AnimationDefinition。 */
final class TigerVanguardAnimations {
    /**
     * Private and empty, so the class is used only through its static fields and forAction.
     */
    private TigerVanguardAnimations() {
    }

    // ---------- 姿势原位 ----------

    static final TigerPose STAND = pose();

    /**
     * Midpoint of IDLE_CLIP, which runs STAND at 0, BREATHE at 25 and STAND at 50. The small lift
     * of 0.4 and the chest, head, jaw and arm angles therefore swing out and back once per 50-unit
     * loop.
     */
    static final TigerPose BREATHE = pose()
            .at(0, 0.4f, 0)
            .r("chest", -2.5f, 0, 0)
            .r("head", 3f, 0, 0)
            .r("jaw", 5f, 0, 0)
            .both("arm", -2f, 0, 1f);

    /**
     * Shared stance fragment. HOOK_R_WIND, HOOK_L_WIND, RAISE_BOTH, ELBOW_WIND, READY, F_WIND,
     * B_WIND, OVERHEAD, LEVEL_HIGH, SPIN_OUT and several inline poses in CLIPS[6] and CLIPS[7] end
     * with .with(WIDE). CLIPS[10] also uses it alone as the keyframe at 22 and 27, between the two
     * punches.
     */
    static final TigerPose WIDE = pose()
            .crouch(-10f, 14f, -4f)
            .spread(8f);

    /**
     * Sets only head and jaw, and is always applied through with() rather than used alone. It
     * appears as CROUCH.with(ROAR) in CLIPS[1], READY.with(ROAR) in CLIPS[14], and
     * F_WIND.with(ROAR) in CLIPS[21].
     */
    static final TigerPose ROAR = pose()
            .r("head", -22f, 0, 0)
            .r("jaw", 38f, 0, 0);

    /**
     * Opening pose of CLIPS[3] and CLIPS[15]. With a y offset of -6 passed through with(), it is
     * also the closing pose of CLIPS[2] and CLIPS[10]. The local tuck pose in the static block is
     * built from it too.
     */
    static final TigerPose CROUCH = pose()
            .at(0, -4f, 1f)
            .r("body", 12f, 0, 0)
            .r("chest", 8f, 0, 0)
            .r("head", -22f, 0, 0)
            .rarm(32f, 0, 8f, -15f, 0)
            .larm(32f, 0, 8f, -15f, 0)
            .crouch(-34f, 52f, -18f);

    /**
     * Second key of CLIPS[3], at 3, between CROUCH at 0 and AIR_TOP at 8. Both arms carry a first
     * angle of -160, against 32 in CROUCH.
     */
    static final TigerPose AIR_UP = pose()
            .at(0, 2f, 0)
            .r("body", -18f, 0, 0)
            .r("chest", -16f, 0, 0)
            .r("head", 26f, 0, 0)
            .rarm(-160f, 0, 14f, -20f, 0)
            .larm(-160f, 0, 14f, -20f, 0)
            .legs(18f, 8f, 14f, 12f, 14f, 14f);

    /**
     * Base of the last four keys of CLIPS[3]. The keys at 16 and 18 pass identical values, so the
     * pose holds still from 16 to the end.
     */
    static final TigerPose AIR_TOP = pose()
            .at(0, 3f, 0)
            .r("body", -14f, 0, 0)
            .r("chest", -14f, 0, 0)
            .r("head", 18f, 0, 0)
            .r("jaw", 28f, 0, 0)
            .rarm(-168f, 0, 8f, -38f, 0)
            .larm(-168f, 0, 8f, -38f, 0)
            .legs(-55f, 78f, -16f, -46f, 66f, -16f);

    /**
     * Opening pose of CLIPS[4] and the keyframe at 44 in CLIPS[9]. In both it is followed by
     * SLAM_LOW.
     */
    static final TigerPose SLAM = pose()
            .at(0, -6f, -3f)
            .r("body", 22f, 0, 0)
            .r("chest", 20f, 0, 0)
            .r("head", -40f, 0, 0)
            .r("jaw", 22f, 0, 0)
            .rarm(-52f, 0, -6f, -6f, 10f)
            .larm(-52f, 0, -6f, -6f, 10f)
            .legs(-50f, 74f, -22f, -40f, 62f, -20f);

    /**
     * Must stay below SLAM. Referring to SLAM by its simple name before its declaration is a
     * compile-time forward-reference error. It passes y -7 and body pitch 24, where SLAM has -6
     * and 22.
     */
    static final TigerPose SLAM_LOW = SLAM.with(
            pose().at(0, -7f, -3f).r("body", 24f, 0, 0));

    /**
     * Common recovery pose placed just before STAND. It is used this way in CLIPS[4], [6], [13],
     * [24], [25], [28] and [29], usually 6 to 10 units before the final key.
     */
    static final TigerPose RISE = pose()
            .at(0, -2f, -1f)
            .r("body", 8f, 0, 0)
            .r("chest", 6f, 0, 0)
            .r("head", -10f, 0, 0)
            .both("arm", -18f, 0, 0)
            .crouch(-14f, 22f, -8f);

    /**
     * Paired with RUN_B as two halves of a stride. The rarm and larm argument lists are exchanged
     * between them, and the first three legs() values trade places with the last three. CLIPS[1]
     * alternates the pair every 4 units from 6 to 38.
     */
    static final TigerPose RUN_A = pose()
            .at(0, 1f, 0)
            .r("body", 18f, 0, 0)
            .r("chest", 10f, 0, 0)
            .r("head", -26f, 0, 0)
            .rarm(30f, 0, 8f, -20f, 0)
            .larm(-45f, 0, 4f, -25f, 0)
            .legs(-58f, 30f, 12f, 36f, 42f, -20f);

    /**
     * Differs from RUN_A in the y offset, -0.5 against 1, as well as in the swapped limbs. This
     * gives the bounce between the two stride keys.
     */
    static final TigerPose RUN_B = pose()
            .at(0, -0.5f, 0)
            .r("body", 18f, 0, 0)
            .r("chest", 10f, 0, 0)
            .r("head", -26f, 0, 0)
            .rarm(-45f, 0, 4f, -25f, 0)
            .larm(30f, 0, 8f, -20f, 0)
            .legs(36f, 42f, -20f, -58f, 30f, 12f);

    /**
     * Used in CLIPS[5], [6] and [8], always followed within 3 to 5 units by HOP_LAND.
     */
    static final TigerPose HOP = pose()
            .at(0, 3f, 2f)
            .r("body", -8f, 0, 0)
            .r("head", 8f, 0, 0)
            .both("arm", -28f, 0, 10f)
            .legs(14f, 12f, 10f, 8f, 18f, 10f);

    /**
     * Reaction pose after HOP. In CLIPS[5] it is also pushed to y -4 at 12 before the second HOP
     * at 14.
     */
    static final TigerPose HOP_LAND = pose()
            .at(0, -3f, 0)
            .r("body", 10f, 0, 0)
            .r("head", -10f, 0, 0)
            .both("arm", -12f, 0, 8f)
            .crouch(-30f, 46f, -16f);

    // ---------- 招式关键帧 ----------

    static final TigerPose HOOK_R_WIND = pose()
            .at(0, -1f, 1f)
            .r("body", 4f, 28f, 0)
            .r("chest", 0f, 18f, 0)
            .r("head", 0f, -30f, 0)
            .rarm(22f, 32f, 38f, -40f, 0)
            .larm(-42f, 0, -8f, -40f, 0)
            .with(WIDE);

    /**
     * Strike key that CLIPS[8], [9], [13] and [25] reach 2 to 4 units after a HOOK_R_WIND key.
     */
    static final TigerPose HOOK_R = pose()
            .at(0, -1f, -2f)
            .r("body", 10f, -26f, 0)
            .r("chest", 6f, -22f, 0)
            .r("head", -6f, 30f, 0)
            .rarm(-88f, -52f, 12f, -42f, -10f)
            .larm(-10f, 0, 12f, -20f, 0)
            .legs(-30f, 28f, -2f, 6f, 10f, -4f);

    /**
     * Must stay below HOOK_R, for the same forward-reference reason as SLAM_LOW. It passes body
     * yaw -34 and chest yaw -28, against -26 and -22 in HOOK_R.
     */
    static final TigerPose HOOK_R_FOLLOW = HOOK_R.with(
            pose()
                    .r("body", 10f, -34f, 0)
                    .r("chest", 6f, -28f, 0)
                    .rarm(-80f, -72f, 6f, -46f, -10f));

    /**
     * Mirror of HOOK_R_WIND. The yaw signs of body, chest and head are flipped (28 becomes -28,
     * -30 becomes 30). The two arm argument lists are exchanged without any sign change.
     */
    static final TigerPose HOOK_L_WIND = pose()
            .at(0, -1f, 1f)
            .r("body", 4f, -28f, 0)
            .r("chest", 0f, -18f, 0)
            .r("head", 0f, 30f, 0)
            .larm(22f, 32f, 38f, -40f, 0)
            .rarm(-42f, 0, -8f, -40f, 0)
            .with(WIDE);

    /**
     * Mirror of HOOK_R built the same way. Yaws flip sign, the arm lists swap, and the legs()
     * values trade halves: (-30, 28, -2, 6, 10, -4) becomes (6, 10, -4, -30, 28, -2).
     */
    static final TigerPose HOOK_L = pose()
            .at(0, -1f, -2f)
            .r("body", 10f, 26f, 0)
            .r("chest", 6f, 22f, 0)
            .r("head", -6f, -30f, 0)
            .larm(-88f, -52f, 12f, -42f, -10f)
            .rarm(-10f, 0, 12f, -20f, 0)
            .legs(6f, 10f, -4f, -30f, 28f, -2f);

    /**
     * Must stay below HOOK_L. It mirrors HOOK_R_FOLLOW with positive body and chest yaw, 34 and
     * 28.
     */
    static final TigerPose HOOK_L_FOLLOW = HOOK_L.with(
            pose()
                    .r("body", 10f, 34f, 0)
                    .r("chest", 6f, 28f, 0)
                    .larm(-80f, -72f, 6f, -46f, -10f));

    /**
     * Used in CLIPS[10] at 24, and as the base of the strike keys at 11 and 16 in CLIPS[28].
     */
    static final TigerPose PUNCH_R = pose()
            .at(0, -1f, -3f)
            .r("body", 14f, -18f, 0)
            .r("chest", 4f, -10f, 0)
            .r("head", -10f, 18f, 0)
            .rarm(-92f, -8f, 4f, -6f, -20f)
            .larm(18f, 0, 10f, -45f, 0)
            .legs(-36f, 32f, -2f, 10f, 12f, -4f);

    /**
     * Mirror of PUNCH_R. Yaws flip sign, arm lists swap, and the leg halves exchange.
     */
    static final TigerPose PUNCH_L = pose()
            .at(0, -1f, -3f)
            .r("body", 14f, 18f, 0)
            .r("chest", 4f, 10f, 0)
            .r("head", -10f, -18f, 0)
            .larm(-92f, -8f, 4f, -6f, -20f)
            .rarm(18f, 0, 10f, -45f, 0)
            .legs(10f, 12f, -4f, -36f, 32f, -2f);

    /**
     * In CLIPS[8] this comes at 31, is lowered to y -6 through with() at 34, and is followed by
     * SWEEP at 36.
     */
    static final TigerPose SWEEP_WIND = pose()
            .at(0, -5f, 0)
            .r("body", 18f, 38f, 0)
            .r("chest", 6f, 16f, 0)
            .r("head", -14f, -40f, 0)
            .rarm(-30f, 0, 40f, -20f, 0)
            .larm(-30f, 0, 40f, -20f, 0)
            .legs(-44f, 64f, -20f, 10f, 30f, -10f);

    /**
     * Sets the six leg bones one at a time through r(), by name, rather than through legs().
     * CLIPS[8] holds it from 36 to 40.
     */
    static final TigerPose SWEEP = pose()
            .at(0, -7f, 0)
            .r("body", 22f, 0, 0)
            .r("chest", 6f, 0, 0)
            .r("head", -20f, 0, 0)
            .rarm(-40f, 0, 55f, -10f, 0)
            .larm(-20f, 0, 30f, -10f, 0)
            .r("right_thigh", -30f, 0, 70f)
            .r("right_shin", 10f, 0, 0)
            .r("right_foot", -10f, 0, 0)
            .r("left_thigh", -50f, 0, 0)
            .r("left_shin", 76f, 0, 0)
            .r("left_foot", -24f, 0, 0);

    /**
     * CLIPS[9] puts this at 19, then shake(2) at 22 and shake(-2) at 24. The alternating sign on
     * two close keys gives a brief back-and-forth before STONE_PUNCH at 27.
     */
    static final TigerPose FIST_GATHER = pose()
            .at(0, -3f, 2f)
            .r("body", 10f, -30f, 0)
            .r("chest", 4f, -16f, 0)
            .r("head", -6f, 34f, 0)
            .larm(36f, 10f, 20f, -36f, 0)
            .rarm(-50f, 0, -6f, -40f, 0)
            .legs(-26f, 40f, -14f, -8f, 26f, -10f);

    /**
     * Held in CLIPS[9] from 27 to 32 by two keys with the same pose.
     */
    static final TigerPose STONE_PUNCH = pose()
            .at(0, -2f, -5f)
            .r("body", 18f, 30f, 0)
            .r("chest", 6f, 18f, 0)
            .r("head", -18f, -32f, 0)
            .larm(-96f, -10f, 6f, -4f, -24f)
            .rarm(26f, 0, 14f, -40f, 0)
            .legs(10f, 14f, -4f, -52f, 52f, -8f);

    /**
     * In CLIPS[9] this comes at 38, then shake(2) at 41, then SLAM at 44.
     */
    static final TigerPose RAISE_BOTH = pose()
            .at(0, 2f, 0)
            .r("body", -14f, 0, 0)
            .r("chest", -14f, 0, 0)
            .r("head", 20f, 0, 0)
            .r("jaw", 20f, 0, 0)
            .rarm(-170f, 0, 6f, -34f, 0)
            .larm(-170f, 0, 6f, -34f, 0)
            .with(WIDE);

    /**
     * CLIPS[10] places it at 7, moves it to z 1 at 10, then passes through RUN_A and RUN_B before
     * KICK at 16.
     */
    static final TigerPose MARTIAL = pose()
            .at(0, -4f, 0)
            .r("body", 4f, 22f, 0)
            .r("chest", -6f, 10f, 0)
            .r("head", -4f, -30f, 0)
            .rarm(-108f, 14f, 0, -62f, -20f)
            .larm(34f, 0, 22f, -30f, 0)
            .legs(-48f, 58f, -14f, 26f, 36f, -18f);

    /**
     * Like SWEEP, sets leg bones one at a time with r(). CLIPS[10] raises its body yaw from -48 to
     * -60 at 19 through with().
     */
    static final TigerPose KICK = pose()
            .at(0, 1f, 0)
            .r("body", -6f, -48f, -14f)
            .r("chest", -6f, -20f, 0)
            .r("head", 4f, 50f, 0)
            .rarm(-30f, 0, 50f, -20f, 0)
            .larm(-30f, 0, 50f, -20f, 0)
            .r("right_thigh", -86f, 0, 52f)
            .r("right_shin", 12f, 0, 0)
            .r("right_foot", -6f, 0, 0)
            .r("left_thigh", -6f, 0, 0)
            .r("left_shin", 10f, 0, 0)
            .r("left_foot", -4f, 0, 0);

    /**
     * Base of ALL_FOURS_LOW, ALL_FOURS_ROAR, GALLOP_A and GALLOP_B, so it must be declared above
     * all four. It is the only base pose here that sets "tail".
     */
    static final TigerPose ALL_FOURS = pose()
            .at(0, -3f, -1f)
            .r("body", 38f, 0, 0)
            .r("chest", 24f, 0, 0)
            .r("head", -58f, 0, 0)
            .rarm(-60f, 0, -2f, -10f, 40f)
            .larm(-60f, 0, -2f, -10f, 40f)
            .crouch(-42f, 60f, -18f)
            .r("tail", 25f, 0, 0);

    /**
     * End pose of CLIPS[11] and opening pose of CLIPS[12] and CLIPS[28]. With the tail values
     * added, it also forms STATUE and the last keys of CLIPS[26].
     */
    static final TigerPose ALL_FOURS_LOW = ALL_FOURS.with(
            pose().at(0, -5f, -1f)
                    .r("head", -54f, 0, 0)
                    .crouch(-50f, 74f, -24f));

    /**
     * CLIPS[11] shakes this with 3, -3 and 2 on keys 3 units apart, ending on ALL_FOURS_LOW at 22.
     */
    static final TigerPose ALL_FOURS_ROAR = ALL_FOURS.with(
            pose().r("chest", 14f, 0, 0)
                    .r("head", -82f, 0, 0)
                    .r("jaw", 42f, 0, 0));

    /**
     * Alternates with GALLOP_B every 3 units in CLIPS[12] and every 4 units in CLIPS[27]. It
     * passes arm first angles of -92 against -30, and crouch values of -10 against -66.
     */
    static final TigerPose GALLOP_A = ALL_FOURS.with(
            pose().at(0, 1f, 0)
                    .rarm(-92f, 0, -2f, -6f, 30f)
                    .larm(-92f, 0, -2f, -6f, 30f)
                    .crouch(-10f, 30f, -6f));

    static final TigerPose GALLOP_B = ALL_FOURS.with(
            pose().at(0, -2f, 0)
                    .rarm(-30f, 0, -2f, -20f, 50f)
                    .larm(-30f, 0, -2f, -20f, 50f)
                    .crouch(-66f, 84f, -20f));

    /**
     * Held in CLIPS[23] from 4 to 40 by two identical keys. It is the opening pose of CLIPS[24]
     * and CLIPS[25].
     */
    static final TigerPose HUNKER = pose()
            .at(0, -5f, 0)
            .r("body", 18f, 0, 0)
            .r("chest", 14f, 0, 0)
            .r("head", -24f, 0, 0)
            .rarm(-46f, -32f, -22f, -64f, 0)
            .larm(-46f, -32f, -22f, -64f, 0)
            .crouch(-40f, 62f, -20f);

    /**
     * Wind-up for ELBOW in CLIPS[24]. The right arm's fourth value is -120, against -122 in ELBOW.
     */
    static final TigerPose ELBOW_WIND = pose()
            .at(0, -3f, 1f)
            .r("body", 10f, 40f, 0)
            .r("chest", 6f, 20f, 0)
            .r("head", -10f, -40f, 0)
            .rarm(20f, 30f, 50f, -120f, 0)
            .larm(-50f, 0, -10f, -40f, 0)
            .with(WIDE);

    /**
     * CLIPS[24] reaches this at 6 and adds 8 more degrees of body yaw (-46) at 10 before RISE.
     */
    static final TigerPose ELBOW = pose()
            .at(0, -2f, -3f)
            .r("body", 16f, -38f, 0)
            .r("chest", 6f, -26f, 0)
            .r("head", -10f, 36f, 0)
            .rarm(-76f, -62f, 4f, -122f, 0)
            .larm(-10f, 0, 16f, -20f, 0)
            .legs(-34f, 30f, -2f, 6f, 12f, -4f);

    /**
     * Sets no sword() value. It is the step before DRAWN in the draw sequences, and is held by two
     * identical keys before STAND at the end of CLIPS[14], [15], [16], [19], [20] and [22].
     */
    static final TigerPose REACH_HILT = pose()
            .r("body", 0f, -10f, 0)
            .r("chest", -4f, -8f, 0)
            .r("head", 0f, 12f, 0)
            .rarm(-168f, 0, 28f, -96f, 0)
            .larm(-30f, 0, -6f, -30f, 0);

    /**
     * First pose in the draw order to call sword(). Each sword clip goes REACH_HILT, then DRAWN,
     * then a stance or wind-up.
     */
    static final TigerPose DRAWN = pose()
            .r("body", 0f, 10f, 0)
            .r("chest", -4f, 8f, 0)
            .r("head", 0f, -10f, 0)
            .rarm(-150f, 20f, 30f, -40f, 0)
            .larm(-36f, 0, -6f, -30f, 0)
            .sword(-10f, 0, 0);

    /**
     * Closes the sword combos before the sheathing REACH_HILT keys. In CLIPS[14] it also carries a
     * leg-raise step at 15 and a roar at 21 through with().
     */
    static final TigerPose READY = pose()
            .at(0, -1f, 0)
            .r("body", 4f, 14f, 0)
            .r("head", -4f, -14f, 0)
            .rarm(-40f, 6f, 14f, -36f, 0)
            .larm(-32f, 0, -6f, -34f, 0)
            .sword(22f, 0, 0)
            .with(WIDE);

    /**
     * Paired with F_HIT. Across CLIPS[14], [16], [20], [21] and [22] the hit follows the wind-up 2
     * to 3 units later.
     */
    static final TigerPose F_WIND = pose()
            .at(0, 0, 1f)
            .r("body", 0f, 34f, 0)
            .r("chest", -6f, 20f, 0)
            .r("head", 4f, -36f, 0)
            .rarm(-152f, 30f, 46f, -52f, 0)
            .larm(-52f, 0, -10f, -40f, 0)
            .sword(0, 0, 0)
            .with(WIDE);

    /**
     * CLIPS[16] raises its body yaw to -40 at 24 through with(). CLIPS[21] lowers it to y -4 at
     * 34.
     */
    static final TigerPose F_HIT = pose()
            .at(0, -2f, -3f)
            .r("body", 14f, -34f, 0)
            .r("chest", 8f, -24f, 0)
            .r("head", -10f, 34f, 0)
            .rarm(-62f, -56f, -16f, -10f, 0)
            .larm(-14f, 0, 18f, -24f, 0)
            .sword(12f, 0, 0)
            .legs(-38f, 34f, -2f, 8f, 12f, -4f);

    /**
     * Paired with B_HIT. The body yaw is -40 here and becomes 36 in the hit, giving the reverse of
     * the F_WIND to F_HIT swing.
     */
    static final TigerPose B_WIND = pose()
            .at(0, 0, 1f)
            .r("body", 2f, -40f, 0)
            .r("chest", -2f, -20f, 0)
            .r("head", 0, 40f, 0)
            .rarm(-82f, -76f, -10f, -72f, 0)
            .larm(-40f, 0, -6f, -40f, 0)
            .sword(0, 0, 0)
            .with(WIDE);

    /**
     * End pose of CLIPS[21] and opening pose of CLIPS[22]. Variants with body yaw 42 to 44 follow
     * it in CLIPS[14], [15] and [16].
     */
    static final TigerPose B_HIT = pose()
            .at(0, -2f, -3f)
            .r("body", 12f, 36f, 0)
            .r("chest", 6f, 26f, 0)
            .r("head", -8f, -36f, 0)
            .rarm(-76f, 66f, 36f, -10f, 0)
            .larm(-30f, 0, -10f, -30f, 0)
            .sword(4f, 0, 0)
            .legs(8f, 12f, -4f, -38f, 34f, -2f);

    /**
     * Followed by DOWN_CUT 2 units later in CLIPS[16], [20] and [22]. In CLIPS[16] and [20] a key
     * with stronger chest pitch (-18 or -20) is inserted between them.
     */
    static final TigerPose OVERHEAD = pose()
            .at(0, 1f, 1f)
            .r("body", -12f, 0, 0)
            .r("chest", -14f, 0, 0)
            .r("head", 16f, 0, 0)
            .r("jaw", 16f, 0, 0)
            .rarm(-170f, 0, 8f, -40f, 0)
            .larm(-164f, 0, -6f, -46f, 0)
            .sword(-10f, 0, 0)
            .with(WIDE);

    /**
     * Held in CLIPS[16] from 33 to 42 by two identical keys.
     */
    static final TigerPose DOWN_CUT = pose()
            .at(0, -3f, -3f)
            .r("body", 20f, 0, 0)
            .r("chest", 14f, 0, 0)
            .r("head", -26f, 0, 0)
            .rarm(-74f, 0, -4f, -6f, 0)
            .larm(-66f, 0, 6f, -10f, 0)
            .sword(26f, 0, 0)
            .legs(-42f, 40f, -4f, 6f, 14f, -4f);

    /**
     * Used only in CLIPS[20], at 9 and with shake(1) at 15, before F_WIND at 17.
     */
    static final TigerPose LEVEL_HIGH = pose()
            .at(0, 1f, 0)
            .r("body", -10f, 0, 0)
            .r("chest", -12f, 0, 0)
            .r("head", 12f, 0, 0)
            .rarm(-176f, 0, 30f, -88f, 0)
            .larm(-150f, 0, -30f, -60f, 0)
            .sword(0, -70f, 0)
            .with(WIDE);

    /**
     * In CLIPS[14], variants with body yaw 70 and 76 at 46 and 51 are followed by plain SPIN_OUT
     * at 53 and 55.
     */
    static final TigerPose SPIN_OUT = pose()
            .at(0, -2f, 0)
            .r("body", 10f, 0, 0)
            .r("head", -8f, 0, 0)
            .rarm(-80f, 0, 70f, -6f, 0)
            .larm(-30f, 0, 40f, -20f, 0)
            .sword(0, 40f, 0)
            .with(WIDE);

    /**
     * End pose of CLIPS[17], lowered to y -7, and opening pose of CLIPS[18]. Like REACH_HILT, it
     * calls no sword().
     */
    static final TigerPose IAIDO = pose()
            .at(0, -6f, 1f)
            .r("body", 16f, -18f, 0)
            .r("chest", 4f, -8f, 0)
            .r("head", -20f, 22f, 0)
            .rarm(-168f, 0, 30f, -100f, 0)
            .larm(-46f, 0, -10f, -10f, 30f)
            .legs(-54f, 72f, -20f, 12f, 42f, -22f);

    /**
     * End pose of CLIPS[18], held from 2 to 6, and opening pose of CLIPS[19].
     */
    static final TigerPose IAIDO_CUT = pose()
            .at(0, -4f, -3f)
            .r("body", 14f, -40f, 0)
            .r("chest", 0f, -20f, 0)
            .r("head", -12f, 40f, 0)
            .rarm(-74f, -64f, -12f, -6f, 0)
            .larm(20f, 0, 30f, -20f, 0)
            .sword(34f, 0, 0)
            .legs(-60f, 60f, -10f, 30f, 36f, -16f);

    /**
     * Base of FLINCH_B. Used in CLIPS[29] at 4, followed by FLINCH_B at 12.
     */
    static final TigerPose FLINCH = pose()
            .at(0, 0, 2f)
            .r("body", -16f, 0, 0)
            .r("chest", -14f, 0, 0)
            .r("head", -20f, 0, 0)
            .r("jaw", 26f, 0, 0)
            .rarm(-30f, 0, 30f, -20f, 0)
            .larm(-30f, 0, 30f, -20f, 0)
            .legs(10f, 10f, 0, -20f, 15f, 0);

    /**
     * Must stay below FLINCH. It passes smaller pitches and adds body, chest and head yaw of 8 to
     * 12.
     */
    static final TigerPose FLINCH_B = FLINCH.with(
            pose().at(0, 0, 1f)
                    .r("body", -8f, 8f, 0)
                    .r("chest", -6f, 10f, 0)
                    .r("head", -8f, 12f, 0)
                    .r("jaw", 10f, 0, 0));

    // ---------- 动作定义 ----------

    static final AnimationDefinition IDLE_CLIP = clip(50f, true, 0,
            STAND, 25, BREATHE, 50, STAND);

    /**
     * Looping 24-unit cycle. The key at 12 mirrors the key at 0: leg halves swap, arm lists swap,
     * and the body roll and the chest and head yaws change sign. Keys 6 and 18 add the 0.8 lift
     * with mirrored legs. Key 24 repeats key 0 value for value, so the loop wraps without a jump.
     */
    static final AnimationDefinition WALK = clip(24f, true, 0,
            pose().legs(-30f, 12f, 6f, 18f, 22f, -10f)
                    .rarm(14f, 0, 0, 0, 0)
                    .larm(-18f, 0, 0, -8f, 0)
                    .r("body", 0, 0, 3f)
                    .r("chest", 0, 6f, 0)
                    .r("head", 0, -5f, 0),
            6, pose().at(0, 0.8f, 0)
                    .legs(-8f, 32f, -14f, 4f, 8f, 0),
            12, pose().legs(18f, 22f, -10f, -30f, 12f, 6f)
                    .rarm(-18f, 0, 0, -8f, 0)
                    .larm(14f, 0, 0, 0, 0)
                    .r("body", 0, 0, -3f)
                    .r("chest", 0, -6f, 0)
                    .r("head", 0, 5f, 0),
            18, pose().at(0, 0.8f, 0)
                    .legs(4f, 8f, 0, -8f, 32f, -14f),
            24, pose().legs(-30f, 12f, 6f, 18f, 22f, -10f)
                    .rarm(14f, 0, 0, 0, 0)
                    .larm(-18f, 0, 0, -8f, 0)
                    .r("body", 0, 0, 3f)
                    .r("chest", 0, 6f, 0)
                    .r("head", 0, -5f, 0));

    /**
     * Length 1, not looping, with a single key at 0. The pose is ALL_FOURS_LOW plus the same tail
     * values (95, 30, 35) used at the end of CLIPS[26], with jaw 10 added.
     */
    static final AnimationDefinition STATUE = clip(1f, false, 0,
            ALL_FOURS_LOW.with(pose().r("tail", 95f, 0, 0)
                    .r("tail2", 30f, 0, 0)
                    .r("tail3", 35f, 0, 0)
                    .r("jaw", 10f, 0, 0)));

    // ---------- 分发表 ----------

    /** 按动作编号索引的动作片段 */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[30];

    static {
        // Slot 0 takes IDLE_CLIP, whose length is the literal 50. Slots 1 to 29 each take
        // TigerVanguardEntity.LENGTH at their own index. Every slot from 0 to 29 is assigned in
        // this block.
        CLIPS[0] = IDLE_CLIP;

        // The crouched roar at 3 is followed by RUN_A and RUN_B every 4 units from 6 to 38. The
        // final step, 38 to 40, is only 2 units.
        CLIPS[1] = clip(TigerVanguardEntity.LENGTH[1], false, 0,
                STAND, 3, CROUCH.with(ROAR), 6, RUN_A, 10, RUN_B, 14, RUN_A, 18, RUN_B, 22, RUN_A, 26, RUN_B,
                30, RUN_A, 34, RUN_B, 38, RUN_A, 40, RUN_B);

        // Crouches by 5, shakes at 9 while lowered to y -5, and ends at 12 at y -6. That last pose
        // is a CROUCH variant, and CLIPS[3] opens on plain CROUCH.
        CLIPS[2] = clip(TigerVanguardEntity.LENGTH[2], false, 0,
                STAND, 5, CROUCH, 9, CROUCH.shake(2f).with(pose().at(0, -5f, 1f)), 12,
                CROUCH.with(pose().at(0, -6f, 1f)));

        // Launches from CROUCH through AIR_UP at 3 and AIR_TOP at 8. It then deepens chest pitch
        // from -14 to -18 and -20 and levels the legs at 16, holding that to 18.
        CLIPS[3] = clip(TigerVanguardEntity.LENGTH[3], false, 0,
                CROUCH, 3, AIR_UP, 8, AIR_TOP, 13,
                AIR_TOP.with(pose().r("chest", -18f, 0, 0)), 16,
                AIR_TOP.with(pose().r("chest", -20f, 0, 0)
                        .legs(-30f, 30f, 0, -24f, 24f, 0)), 18,
                AIR_TOP.with(pose().r("chest", -20f, 0, 0)
                        .legs(-30f, 30f, 0, -24f, 24f, 0)));

        // SLAM_LOW is held from 3 to 14 by two identical keys before RISE at 20 and STAND at 26.
        CLIPS[4] = clip(TigerVanguardEntity.LENGTH[4], false, 0,
                SLAM, 3, SLAM_LOW, 14, SLAM_LOW, 20, RISE, 26, STAND);

        // Two hops: HOP at 5 and 14, with HOP_LAND at 2, 9 and 18. The key at 12 lowers the
        // landing to y -4 between them.
        CLIPS[5] = clip(TigerVanguardEntity.LENGTH[5], false, 0,
                STAND, 2, HOP_LAND, 5, HOP, 9, HOP_LAND, 12, HOP_LAND.with(pose().at(0, -4f, 0)),
                14, HOP, 18, HOP_LAND, 22, STAND);

        // The inline keys at 6 and 9 swing both arms to 46 of roll, then down to -24. The clip
        // then recovers through RISE, two HOP keys and a landing, and ends crouched at y -6.
        CLIPS[6] = clip(TigerVanguardEntity.LENGTH[6], false, 0,
                STAND, 6, pose().at(0, -2f, 1f)
                        .r("body", 6f, 0, 0)
                        .r("head", -10f, 0, 0)
                        .rarm(-70f, 0, 46f, -30f, 0)
                        .larm(-70f, 0, 46f, -30f, 0)
                        .with(WIDE), 9, pose().at(0, -4f, -2f)
                        .r("body", 24f, 0, 0)
                        .r("chest", 10f, 0, 0)
                        .r("head", -30f, 0, 0)
                        .rarm(-46f, 0, -24f, -10f, 20f)
                        .larm(-46f, 0, -24f, -10f, 20f)
                        .crouch(-30f, 44f, -14f), 13,
                RISE, 16, HOP, 20, HOP, 23, HOP_LAND, 27, CROUCH, 30, CROUCH.with(pose().at(0, -6f, 1f)));

        // The keys at 8 and 12 pass identical values, so the tucked, lifted pose (y 9) holds for 4
        // units. The swings at 16 and 18 use the right arm and the ones at 22 and 25 use the left.
        // They mirror each other by swapping the arm lists and flipping the body, chest and head
        // yaw signs.
        CLIPS[7] = clip(TigerVanguardEntity.LENGTH[7], false, 0,
                STAND, 5, CROUCH.with(pose().rarm(-60f, 0, -24f, -80f, 0).larm(-60f, 0, -24f, -80f, 0)),
                8, CROUCH.with(pose().at(0, 9f, 0).rarm(-60f, 0, -24f, -100f, 0).larm(-60f, 0, -24f, -100f, 0)
                        .crouch(-80f, 110f, -20f)),
                12, CROUCH.with(pose().at(0, 9f, 0).rarm(-60f, 0, -24f, -100f, 0).larm(-60f, 0, -24f, -100f, 0)
                        .crouch(-80f, 110f, -20f)),
                14, HOP_LAND, 16, pose().at(0, -1f, -1f)
                        .r("body", 8f, 30f, 0)
                        .r("chest", 4f, 16f, 0)
                        .r("head", -6f, -30f, 0)
                        .rarm(-150f, 24f, 44f, -30f, 0)
                        .larm(-40f, 0, -6f, -30f, 0)
                        .with(WIDE),
                18, pose().at(0, -2f, -3f)
                        .r("body", 18f, -26f, 0)
                        .r("chest", 8f, -18f, 0)
                        .r("head", -14f, 30f, 0)
                        .rarm(-58f, -36f, -26f, -12f, 20f)
                        .larm(-30f, 0, 10f, -30f, 0)
                        .with(WIDE),
                22, pose().at(0, -1f, -1f)
                        .r("body", 8f, -30f, 0)
                        .r("chest", 4f, -16f, 0)
                        .r("head", -6f, 30f, 0)
                        .larm(-150f, 24f, 44f, -30f, 0)
                        .rarm(-40f, 0, -6f, -30f, 0)
                        .with(WIDE),
                25, pose().at(0, -2f, -3f)
                        .r("body", 18f, 26f, 0)
                        .r("chest", 8f, 18f, 0)
                        .r("head", -14f, -30f, 0)
                        .larm(-58f, -36f, -26f, -12f, 20f)
                        .rarm(-30f, 0, 10f, -30f, 0)
                        .with(WIDE),
                30, pose().at(0, 2f, 0)
                        .r("body", -14f, 0, 0)
                        .r("chest", -10f, 0, 0)
                        .r("head", 8f, 0, 0)
                        .r("jaw", 20f, 0, 0)
                        .rarm(-50f, 0, 40f, -30f, 0)
                        .larm(-50f, 0, 40f, -30f, 0)
                        .legs(-70f, 90f, -20f, -6f, 8f, -2f),
                36, pose().at(0, 4f, 0)
                        .r("body", -16f, 0, 0)
                        .r("chest", -12f, 0, 0)
                        .r("head", 10f, 0, 0)
                        .r("jaw", 26f, 0, 0)
                        .rarm(-60f, 0, 46f, -30f, 0)
                        .larm(-60f, 0, 46f, -30f, 0)
                        .legs(-86f, 96f, -10f, -4f, 6f, -2f),
                38, pose().at(0, -3f, -1f)
                        .r("body", 16f, 0, 0)
                        .r("chest", 10f, 0, 0)
                        .r("head", -24f, 0, 0)
                        .r("jaw", 20f, 0, 0)
                        .rarm(-30f, 0, 30f, -20f, 0)
                        .larm(-30f, 0, 30f, -20f, 0)
                        .legs(-24f, 24f, -4f, -20f, 34f, -12f),
                44, pose().at(0, -3f, -1f)
                        .r("body", 14f, 0, 0)
                        .r("chest", 8f, 0, 0)
                        .r("head", -18f, 0, 0)
                        .rarm(-20f, 0, 20f, -20f, 0)
                        .larm(-20f, 0, 20f, -20f, 0)
                        .legs(-24f, 24f, -4f, -20f, 34f, -12f), 50, STAND);

        // Chains right hook (7 to 14), left hook (19 to 26), sweep (31 to 40) and a hop, then
        // returns to STAND at 56.
        CLIPS[8] = clip(TigerVanguardEntity.LENGTH[8], false, 0,
                STAND, 7, HOOK_R_WIND, 10, HOOK_R, 14, HOOK_R_FOLLOW, 19, HOOK_L_WIND, 22, HOOK_L,
                26, HOOK_L_FOLLOW, 31, SWEEP_WIND, 34, SWEEP_WIND.with(pose().at(0, -6f, 0)), 36, SWEEP,
                40, SWEEP, 43, HOP, 48, HOP_LAND, 56, STAND);

        // Opens like CLIPS[8] with the right hook. It then goes through the fist gather and
        // STONE_PUNCH, then RAISE_BOTH into SLAM at 44, and reaches STAND at 62.
        CLIPS[9] = clip(TigerVanguardEntity.LENGTH[9], false, 0,
                STAND, 7, HOOK_R_WIND, 10, HOOK_R, 14, HOOK_R_FOLLOW, 19,
                FIST_GATHER, 22, FIST_GATHER.shake(2f), 24, FIST_GATHER.shake(-2f),
                27, STONE_PUNCH, 32, STONE_PUNCH, 38, RAISE_BOTH, 41, RAISE_BOTH.shake(2f),
                44, SLAM, 52, SLAM_LOW, 62, STAND);

        // RUN_A and RUN_B at 12 and 14 bridge MARTIAL and KICK. WIDE at 22 and 27 separates
        // PUNCH_R at 24 from PUNCH_L at 30.
        CLIPS[10] = clip(TigerVanguardEntity.LENGTH[10], false, 0,
                STAND, 7, MARTIAL, 10, MARTIAL.with(pose().at(0, -4f, 1f)), 12, RUN_A, 14, RUN_B,
                16, KICK, 19, KICK.with(pose().r("body", -6, -60f, -10f)), 22, WIDE,
                24, PUNCH_R, 27, WIDE, 30, PUNCH_L, 34, CROUCH, 40, CROUCH.with(pose().at(0, -6f, 1f)));

        // Shake values 3, -3 and 2 on keys 3 units apart alternate sign, so the roar wobbles
        // before settling into ALL_FOURS_LOW at 22.
        CLIPS[11] = clip(TigerVanguardEntity.LENGTH[11], false, 0,
                STAND, 6, ALL_FOURS, 9, ALL_FOURS_ROAR, 12, ALL_FOURS_ROAR.shake(3f),
                15, ALL_FOURS_ROAR.shake(-3f), 18, ALL_FOURS_ROAR.shake(2f), 22, ALL_FOURS_LOW);

        // Starts on ALL_FOURS_LOW and alternates GALLOP_A and GALLOP_B every 3 units. The final 24
        // to 26 step is 2 units.
        CLIPS[12] = clip(TigerVanguardEntity.LENGTH[12], false, 0,
                ALL_FOURS_LOW, 3, GALLOP_A, 6, GALLOP_B, 9, GALLOP_A, 12, GALLOP_B, 15, GALLOP_A,
                18, GALLOP_B, 21, GALLOP_A, 24, GALLOP_B, 26, GALLOP_A);

        // Goes from ALL_FOURS into a right-hook wind-up whose body pitch is raised from 4 to 20,
        // then HOOK_R at 6. HOOK_R_FOLLOW at 10 lasts until RISE at 20.
        CLIPS[13] = clip(TigerVanguardEntity.LENGTH[13], false, 0,
                ALL_FOURS, 4, HOOK_R_WIND.with(pose().r("body", 20f, 28f, 0)), 6, HOOK_R,
                10, HOOK_R_FOLLOW, 20, RISE, 30, STAND);

        // Draws the sword (0 to 12) and stamps with the right thigh at 15. It roars at 21, shaken
        // at 25. It then slashes forward and back (28 to 40), spins out (46 to 55), and
        // re-sheathes through READY and REACH_HILT to STAND at 74.
        CLIPS[14] = clip(TigerVanguardEntity.LENGTH[14], false, 0,
                STAND, 5, REACH_HILT, 9, DRAWN, 12, READY, 15,
                READY.with(pose().r("right_thigh", -70f, 0, 0).r("right_shin", 10f, 0, 0)
                        .r("body", -4f, 10f, 0)),
                18, READY, 21, READY.with(ROAR).with(pose().r("body", -18f, 0, 0).r("chest", -10f, 0, 0)),
                25, READY.with(ROAR).with(pose().r("body", -18f, 0, 0).r("chest", -10f, 0, 0))
                        .shake(3f),
                28, F_WIND, 30, F_HIT, 33, B_WIND, 36, B_HIT,
                40, B_HIT.with(pose().r("body", 10f, 44f, 0)), 46,
                SPIN_OUT.with(pose().r("body", 10f, 70f, 0).at(0, -3f, 1f)), 51,
                SPIN_OUT.with(pose().r("body", 10f, 76f, 0).at(0, -4f, 1f)), 53,
                SPIN_OUT, 55, SPIN_OUT, 60, READY, 66, REACH_HILT, 71, REACH_HILT, 74, STAND);

        // Local to the static block, not a field. It passes the same arm and crouch values as the
        // tucked keys at 8 and 12 of CLIPS[7], and CLIPS[15] lifts it by 9 at 3 and 7.
        TigerPose tuck = CROUCH.with(pose().rarm(-60f, 0, -24f, -100f, 0).larm(-60f, 0, -24f, -100f, 0)
                .crouch(-80f, 110f, -20f));
        // After the tuck and HOP_LAND, the back-slash wind-up is held and twisted further, body
        // yaw -40 to -46 to -48, from 12 to 21. B_HIT follows at 23.
        CLIPS[15] = clip(TigerVanguardEntity.LENGTH[15], false, 0,
                CROUCH, 3, tuck.with(pose().at(0, 9f, 0)),
                7, tuck.with(pose().at(0, 9f, 0)),
                10, HOP_LAND,
                12, B_WIND, 18, B_WIND.with(pose().r("body", 4f, -46f, 0)), 21,
                B_WIND.with(pose().r("body", 4f, -48f, 0)), 23, B_HIT,
                28, B_HIT.with(pose().r("body", 12f, 44f, 0)), 36, READY, 40,
                REACH_HILT, 43, REACH_HILT, 48, STAND);

        // Draw, then back slash, forward slash and overhead DOWN_CUT, the last held 33 to 42, then
        // sheathe to STAND at 60.
        CLIPS[16] = clip(TigerVanguardEntity.LENGTH[16], false, 0,
                STAND, 4, REACH_HILT, 7, DRAWN, 10, B_WIND, 12, B_HIT, 16, B_HIT.with(pose().r("body", 12f, 42f, 0)),
                18, F_WIND, 20, F_HIT,
                24, F_HIT.with(pose().r("body", 14f, -40f, 0)), 29, OVERHEAD, 31,
                OVERHEAD.with(pose().r("chest", -18f, 0, 0)), 33, DOWN_CUT, 42, DOWN_CUT, 48, READY, 52,
                REACH_HILT, 55, REACH_HILT, 60, STAND);

        // Ends on the lowered, shaken IAIDO variant. The next clip, CLIPS[18], opens on plain
        // IAIDO.
        CLIPS[17] = clip(TigerVanguardEntity.LENGTH[17], false, 0,
                STAND, 6, REACH_HILT, 12, IAIDO, 18, IAIDO.with(pose().at(0, -7f, 2f)), 26,
                IAIDO.with(pose().at(0, -7f, 2f)).shake(1f));

        // Short clip: IAIDO_CUT at 2, held to 6.
        CLIPS[18] = clip(TigerVanguardEntity.LENGTH[18], false, 0,
                IAIDO, 2, IAIDO_CUT, 6, IAIDO_CUT);

        // Holds the cut pose to 18, where it passes the same at(0, -4, -3) IAIDO_CUT already has.
        // It then sheathes through READY and REACH_HILT to STAND at 40.
        CLIPS[19] = clip(TigerVanguardEntity.LENGTH[19], false, 0,
                IAIDO_CUT, 18, IAIDO_CUT.with(pose().at(0, -4f, -3f)), 26, READY, 31, REACH_HILT, 34, REACH_HILT, 40, STAND);

        // Draw, raised LEVEL_HIGH stance with a shake at 15, then forward, back and overhead cuts,
        // and sheathe to STAND at 64.
        CLIPS[20] = clip(TigerVanguardEntity.LENGTH[20], false, 0,
                STAND, 3, REACH_HILT, 6, DRAWN, 9, LEVEL_HIGH, 15, LEVEL_HIGH.shake(1f),
                17, F_WIND, 19, F_HIT, 26, B_WIND, 29, B_WIND.with(pose().r("body", 2f, -46f, 0)), 31,
                B_HIT, 37, OVERHEAD, 41, OVERHEAD.with(pose().r("chest", -20f, 0, 0)), 43, DOWN_CUT,
                52, READY, 57, REACH_HILT, 60, REACH_HILT, 64, STAND);

        // Six alternating slashes. The wind-up at 30 roars, and the hits at 34 and 44 are lowered
        // to y -4. It ends on plain B_HIT at 52, the opening pose of CLIPS[22].
        CLIPS[21] = clip(TigerVanguardEntity.LENGTH[21], false, 0,
                STAND, 4, REACH_HILT, 7, DRAWN, 11, F_WIND, 14, F_HIT, 17, B_WIND, 20, B_HIT,
                23, F_WIND, 26, F_HIT, 30, F_WIND.with(ROAR), 34, F_HIT.with(pose().at(0, -4f, -3f)),
                38, F_HIT, 41, B_WIND, 44, B_HIT.with(pose().at(0, -4f, -3f)), 52, B_HIT);

        // Continues from B_HIT through one more forward and back pair and an overhead cut, then
        // sheathes to STAND at 44.
        CLIPS[22] = clip(TigerVanguardEntity.LENGTH[22], false, 0,
                B_HIT, 4, F_WIND, 6, F_HIT, 13, B_WIND, 16, B_HIT, 22, OVERHEAD, 26, DOWN_CUT,
                33, READY, 38, REACH_HILT, 41, REACH_HILT, 44, STAND);

        // Sinks into HUNKER by 4 and holds it to 40.
        CLIPS[23] = clip(TigerVanguardEntity.LENGTH[23], false, 0,
                STAND, 4, HUNKER, 40, HUNKER);

        // From HUNKER, elbow wind-up at 3, strike at 6, twist to body yaw -46 at 10, then RISE at
        // 20 and STAND at 28.
        CLIPS[24] = clip(TigerVanguardEntity.LENGTH[24], false, 0,
                HUNKER, 3, ELBOW_WIND, 6, ELBOW, 10,
                ELBOW.with(pose().r("body", 16f, -46f, 0)), 20, RISE, 28, STAND);

        // From HUNKER, rises at 5, throws the right hook from 8 to 14, and recovers by 30.
        CLIPS[25] = clip(TigerVanguardEntity.LENGTH[25], false, 0,
                HUNKER, 5, RISE, 8, HOOK_R_WIND, 10, HOOK_R, 14, HOOK_R_FOLLOW, 22, RISE, 30, STAND);

        // The shake at 14 sits between plain ALL_FOURS_LOW keys. The keys at 20 and 26 raise the
        // tail and hold it there.
        CLIPS[26] = clip(TigerVanguardEntity.LENGTH[26], false, 0,
                STAND, 8, ALL_FOURS_LOW, 14, ALL_FOURS_LOW.shake(1.5f), 20,
                ALL_FOURS_LOW.with(pose().r("tail", 95f, 0, 0).r("tail2", 30f, 0, 0).r("tail3", 35f, 0, 0)),
                26, ALL_FOURS_LOW.with(pose().r("tail", 95f, 0, 0).r("tail2", 30f, 0, 0).r("tail3", 35f, 0, 0)));

        // GALLOP_A and GALLOP_B alternate every 4 units to 24. ALL_FOURS_LOW is then held from 28
        // to 36.
        CLIPS[27] = clip(TigerVanguardEntity.LENGTH[27], false, 0,
                GALLOP_A, 4, GALLOP_B, 8, GALLOP_A, 12, GALLOP_B, 16, GALLOP_A, 20, GALLOP_B, 24,
                GALLOP_A, 28, ALL_FOURS_LOW, 36, ALL_FOURS_LOW);

        // A low right-arm reach at 5 is followed by a lowered hook wind-up at 8 and a punch at 11.
        // Its body yaw grows from -24 to -28 by 16, before RISE at 24 and STAND at 34.
        CLIPS[28] = clip(TigerVanguardEntity.LENGTH[28], false, 0,
                ALL_FOURS_LOW, 5, ALL_FOURS_LOW.with(pose().rarm(-20f, 20f, 30f, -40f, 0)), 8,
                HOOK_R_WIND.with(pose().r("body", 26f, 28f, 0).at(0, -4f, 2f).crouch(-44f, 62f, -18f)),
                11, PUNCH_R.with(pose().r("body", 28f, -24f, 0).at(0, -3f, -4f)),
                16, PUNCH_R.with(pose().r("body", 28f, -28f, 0).at(0, -3f, -4f)), 24,
                RISE, 34, STAND);

        // Flinch sequence: FLINCH at 4, FLINCH_B at 12, RISE at 19, STAND at 26.
        CLIPS[29] = clip(TigerVanguardEntity.LENGTH[29], false, 0,
                STAND, 4, FLINCH, 12, FLINCH_B, 19, RISE, 26, STAND);
    }

    /**
     * Looks up a clip by action number. Any number from 0 to 29 returns the clip stored in the
     * static block. Anything else, such as -1 or 30, returns null, so callers must be prepared for
     * null.
     */
    static AnimationDefinition forAction(int action) {
        // The bound follows CLIPS.length, so enlarging the array and filling new slots extends the
        // valid range without editing this check.
        if (action < 0 || action >= CLIPS.length) {
            return null;
        }
        return CLIPS[action];
    }
}
