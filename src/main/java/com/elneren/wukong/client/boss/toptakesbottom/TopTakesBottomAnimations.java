/*
 * Builds the fight's animation clips once, when the class loads, from named poses, and hands them
 * out by action number. The varargs clip turns a tick/pose timeline into channels. It collects
 * every bone that any pose names for rotation, position and scale. It then writes one keyframe per
 * pose for each of those bones, filling gaps with zero, or unit scale for scale. The static fields
 * hold the idle loops and the walk, and the static block fills a 19-slot table. Several of that
 * table's key times are offsets from the yaksha's hit-tick tables, so the swing poses line up with
 * the hits. The int lookup picks a clip, and swaps idle for the curled loop when knocked down.
 */
package com.elneren.wukong.client.boss.toptakesbottom;

import com.elneren.wukong.boss.toptakesbottom.TopTakesBottomYaksha;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/** The fight's keyframed clips. Times are in ticks, rotations in degrees; rotation and
 *  position keys are linearly interpolated, scale keys use Catmull-Rom. */
public final class TopTakesBottomAnimations {

    /**
     * Defaults for a bone that a pose leaves out. They are shared by every track and never
     * written. They must stay declared above the clip fields: static fields initialise in text
     * order, and a null default would fail at v[0] in clip.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};

    /** A clip from sparse poses: every bone any pose touches becomes a track keyed at each
     *  pose; a pose that leaves a bone out keys it at zero (or unit scale). The timeline
     *  alternates tick times and poses. */
    static AnimationDefinition clip(float frames, boolean loop, Object... timeline) {
        // The length is the tick count divided by 20, so a 40-tick clip runs 2 seconds. Every
        // keyframe time below gets the same division.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(frames / 20f);
        if (loop) b.m_232274_();

        List<Float> times = new ArrayList<>();
        List<TopTakesBottomPoses.Pose> poses = new ArrayList<>();
        // The timeline must alternate tick and pose and have even length. An odd count throws at
        // timeline[i + 1], and a wrong type fails its cast. Ticks may be int or float, which is
        // why they are cast to Number.
        for (int i = 0; i < timeline.length; i += 2) {
            // For example, tick 5 becomes 0.25 seconds.
            times.add(((Number) timeline[i]).floatValue() / 20f);
            poses.add((TopTakesBottomPoses.Pose) timeline[i + 1]);
        }

        // Insertion-ordered sets merge bones across poses. A bone named by three poses still gets
        // only one track per channel, and tracks are added in first-seen order.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> sclBones = new LinkedHashSet<>();
        for (TopTakesBottomPoses.Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
            sclBones.addAll(p.scale.keySet());
        }
        for (String bone : rotBones) {
            // There is one key per pose, so every track of a clip shares the same key times. In
            // WALK, left_arm is named at ticks 0, 10 and 20 but not at 5 or 15. Its x rotation
            // therefore runs -18, 0, 14, 0, -18 degrees.
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < ks.length; i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, ks));
        }
        for (String bone : posBones) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < ks.length; i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, ks));
        }
        for (String bone : sclBones) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < ks.length; i++) {
                // A missing scale defaults to ONE rather than ZERO, so an unlisted bone keeps its
                // size instead of shrinking to nothing.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                ks[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, ks));
        }
        return b.m_232282_();
    }

    /** Idle stance: a looping bob with a flick of the guard arm. */
    static final AnimationDefinition STANCE = clip(40f, true,
            0, TopTakesBottomPoses.READY,
            20, TopTakesBottomPoses.READY.with(TopTakesBottomPoses.pose()
                    .p("hips", 0f, -0.4f, 0f).r("waist", 2f, 0f, 0f).r("head", -2f, 0f, 0f)
                    .r("right_forearm", -28f, 0f, 0f)),   // guard comes up, then home
            40, TopTakesBottomPoses.READY);
    /** Curled idle: the hips sink a little and come back up. */
    static final AnimationDefinition CURLED_LOOP = clip(60f, true,
            0, TopTakesBottomPoses.CURLED,
            30, TopTakesBottomPoses.CURLED.with(TopTakesBottomPoses.pose()
                    .p("hips", 0f, -5.3f, 0f)),
            60, TopTakesBottomPoses.CURLED);

    /** Forward walk (legs + swung arm). */
    public static final AnimationDefinition WALK = clip(20f, true,
            0, TopTakesBottomPoses.pose()
                    .r("right_thigh", -40f, 0f, 0f).r("right_shin", 20f, 0f, 0f)
                    .r("left_thigh", 6f, 0f, 0f).r("left_shin", 46f, 0f, 0f)
                    .r("left_arm", -18f, 0f, 0f).r("waist", 0f, -6f, 2f),
            5, TopTakesBottomPoses.pose().p("hips", 0f, 0.8f, 0f)
                    .r("right_thigh", -18f, 0f, 0f).r("left_thigh", -12f, 0f, 0f)
                    .r("left_shin", 70f, 0f, 0f),
            10, TopTakesBottomPoses.pose()
                    .r("left_thigh", -40f, 0f, 0f).r("left_shin", 20f, 0f, 0f)
                    .r("right_thigh", 6f, 0f, 0f).r("right_shin", 46f, 0f, 0f)
                    .r("left_arm", 14f, 0f, 0f).r("waist", 0f, 6f, -2f),
            15, TopTakesBottomPoses.pose().p("hips", 0f, 0.8f, 0f)
                    .r("left_thigh", -18f, 0f, 0f).r("right_thigh", -12f, 0f, 0f)
                    .r("right_shin", 70f, 0f, 0f),
            20, TopTakesBottomPoses.pose()
                    .r("right_thigh", -40f, 0f, 0f).r("right_shin", 20f, 0f, 0f)
                    .r("left_thigh", 6f, 0f, 0f).r("left_shin", 46f, 0f, 0f)
                    .r("left_arm", -18f, 0f, 0f).r("waist", 0f, -6f, 2f));

    /** Clips indexed by action; hit beats come from the yaksha's timing tables. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[19];
    static {
        // This reuses STANCE, which is already set because static initialisers run top to bottom.
        // Moving this block above the STANCE field would store null here.
        CLIPS[0] = STANCE;

        // The hips dip 3.4 below CROUCH at tick 10 before the jump. The arm reaches -180 at 21,
        // three ticks before CHOP lands at 24, and the hips sink again at 28.
        CLIPS[1] = clip(40, false,
                0, TopTakesBottomPoses.READY,
                7, TopTakesBottomPoses.CROUCH,
                10, TopTakesBottomPoses.CROUCH.with(
                        TopTakesBottomPoses.pose().p("hips", 0f, -3.4f, 0.5f)),
                13, TopTakesBottomPoses.AIR_HIGH,
                21, TopTakesBottomPoses.AIR_HIGH.with(
                        TopTakesBottomPoses.pose().r("right_arm", -180f, 0f, 6f).r("waist", -16f, 0f, 0f)),
                24, TopTakesBottomPoses.CHOP,
                28, TopTakesBottomPoses.CHOP.with(TopTakesBottomPoses.pose().p("hips", 0f, -4f, -1f)),
                35, TopTakesBottomPoses.LOW,
                40, TopTakesBottomPoses.READY);

        // Leaps into the curl and holds CURLED from tick 20 to 28. The key at 16 sits 1 unit
        // higher, so the hips settle down onto CURLED over four ticks.
        CLIPS[2] = clip(38, false,
                0, TopTakesBottomPoses.READY,
                8, TopTakesBottomPoses.CROUCH,
                11, TopTakesBottomPoses.AIR_HIGH.with(TopTakesBottomPoses.pose()
                        .r("right_arm", -40f, 0f, 30f)),
                16, TopTakesBottomPoses.CURLED.with(
                        TopTakesBottomPoses.pose().p("hips", 0f, 1f, 0f)),
                20, TopTakesBottomPoses.CURLED,
                28, TopTakesBottomPoses.CURLED,
                34, TopTakesBottomPoses.LOW,
                38, TopTakesBottomPoses.READY);

        // Opens like CLIPS[1] with a deeper crouch, then keys on BIG_SLASHES. Each cut lands
        // exactly on its hit tick, with its wind-up 3 ticks before. LOW follows 6 ticks after the
        // second cut.
        CLIPS[3] = clip(62, false,
                0, TopTakesBottomPoses.READY,
                9, TopTakesBottomPoses.CROUCH.with(
                        TopTakesBottomPoses.pose().p("hips", 0f, -3.8f, 0.5f)),
                12, TopTakesBottomPoses.CROUCH.with(
                        TopTakesBottomPoses.pose().p("hips", 0f, -4f, 0.5f)),
                15, TopTakesBottomPoses.AIR_HIGH,
                26, TopTakesBottomPoses.AIR_HIGH.with(
                        TopTakesBottomPoses.pose().r("right_arm", -185f, 0f, 6f).r("waist", -18f, 0f, 0f)),
                30, TopTakesBottomPoses.CHOP.with(TopTakesBottomPoses.pose().p("hips", 0f, -4.5f, -1f)),
                34, TopTakesBottomPoses.CHOP,
                TopTakesBottomYaksha.BIG_SLASHES[0] - 3, TopTakesBottomPoses.WIND_R,
                TopTakesBottomYaksha.BIG_SLASHES[0], TopTakesBottomPoses.CUT_R,
                TopTakesBottomYaksha.BIG_SLASHES[1] - 3, TopTakesBottomPoses.WIND_L,
                TopTakesBottomYaksha.BIG_SLASHES[1], TopTakesBottomPoses.CUT_L,
                TopTakesBottomYaksha.BIG_SLASHES[1] + 6, TopTakesBottomPoses.LOW,
                62, TopTakesBottomPoses.READY);

        // The key times are offsets from TWO_HITS, so changing those hit ticks moves the swings
        // with them. Each wind-up comes 4 ticks before its hit and each cut lands on it, with the
        // follow-through 3 ticks after the first. The chest twist 4 ticks after the second hit is
        // added on top of CUT_L.
        CLIPS[4] = clip(42, false,
                0, TopTakesBottomPoses.READY,
                TopTakesBottomYaksha.TWO_HITS[0] - 4, TopTakesBottomPoses.WIND_R,
                TopTakesBottomYaksha.TWO_HITS[0], TopTakesBottomPoses.CUT_R,
                TopTakesBottomYaksha.TWO_HITS[0] + 3, TopTakesBottomPoses.FOLLOW_R,
                TopTakesBottomYaksha.TWO_HITS[1] - 4, TopTakesBottomPoses.WIND_L,
                TopTakesBottomYaksha.TWO_HITS[1], TopTakesBottomPoses.CUT_L,
                TopTakesBottomYaksha.TWO_HITS[1] + 4, TopTakesBottomPoses.CUT_L.with(
                        TopTakesBottomPoses.pose().r("chest", 6f, 34f, 0f)),
                36, TopTakesBottomPoses.LOW,
                42, TopTakesBottomPoses.READY);

        // Keys three hits from FIRE_HITS. The two side cuts use 3-tick wind-ups, and CUT_L is
        // repeated at +4 so the pose holds still for those ticks. The overhead is raised 5 ticks
        // early and pushed to -185 one tick before CHOP lands on the third hit.
        CLIPS[5] = clip(56, false,
                0, TopTakesBottomPoses.READY,
                8, TopTakesBottomPoses.READY.with(
                        TopTakesBottomPoses.pose().r("right_arm", -60f, 0f, 30f)
                                .r("right_forearm", -60f, 0f, 0f).r("head", -8f, 0f, 0f)),
                TopTakesBottomYaksha.FIRE_HITS[0] - 3, TopTakesBottomPoses.WIND_R,
                TopTakesBottomYaksha.FIRE_HITS[0], TopTakesBottomPoses.CUT_R,
                TopTakesBottomYaksha.FIRE_HITS[0] + 3, TopTakesBottomPoses.FOLLOW_R,
                TopTakesBottomYaksha.FIRE_HITS[1] - 3, TopTakesBottomPoses.WIND_L,
                TopTakesBottomYaksha.FIRE_HITS[1], TopTakesBottomPoses.CUT_L,
                TopTakesBottomYaksha.FIRE_HITS[1] + 4, TopTakesBottomPoses.CUT_L,
                TopTakesBottomYaksha.FIRE_HITS[2] - 5, TopTakesBottomPoses.OVERHEAD,
                TopTakesBottomYaksha.FIRE_HITS[2] - 1, TopTakesBottomPoses.OVERHEAD.with(
                        TopTakesBottomPoses.pose().r("right_arm", -185f, 0f, 4f)),
                TopTakesBottomYaksha.FIRE_HITS[2], TopTakesBottomPoses.CHOP,
                TopTakesBottomYaksha.FIRE_HITS[2] + 6, TopTakesBottomPoses.CHOP.with(
                        TopTakesBottomPoses.pose().p("hips", 0f, -4f, -1f)),
                TopTakesBottomYaksha.FIRE_HITS[2] + 14, TopTakesBottomPoses.LOW,
                56, TopTakesBottomPoses.READY);

        // Settles into BOWL and rocks left, right, left in 8-tick steps, then climbs back out
        // through CROUCH.
        CLIPS[6] = clip(58, false,
                0, TopTakesBottomPoses.READY,
                5, TopTakesBottomPoses.CROUCH,
                10, TopTakesBottomPoses.BOWL,
                18, TopTakesBottomPoses.BOWL_LEAN_L,
                26, TopTakesBottomPoses.BOWL_LEAN_R,
                34, TopTakesBottomPoses.BOWL_LEAN_L,
                42, TopTakesBottomPoses.BOWL,
                48, TopTakesBottomPoses.CROUCH,
                58, TopTakesBottomPoses.READY);

        // Ticks 15 and 16 are one apart, so the cocked arm snaps to FLING in a single tick. FLING
        // is then held until 22.
        CLIPS[7] = clip(58, false,
                0, TopTakesBottomPoses.READY,
                10, TopTakesBottomPoses.DRAW_BACK,
                15, TopTakesBottomPoses.DRAW_BACK.with(
                        TopTakesBottomPoses.pose().r("right_arm", -50f, 80f, 90f)),  // cocked back
                16, TopTakesBottomPoses.FLING,
                22, TopTakesBottomPoses.FLING,
                34, TopTakesBottomPoses.LOW.with(
                        TopTakesBottomPoses.pose().r("right_arm", -50f, 0f, 20f)),
                46, TopTakesBottomPoses.CATCH,
                58, TopTakesBottomPoses.READY);

        // Treats SPINS as a pair per spin: the first value keys BOWL and the second keys the lean.
        // The lean is left for the first spin and right for the second. CROUCH follows 6 ticks
        // after the last lean.
        CLIPS[8] = clip(52, false,
                0, TopTakesBottomPoses.READY,
                5, TopTakesBottomPoses.CROUCH,
                TopTakesBottomYaksha.SPINS[0][0], TopTakesBottomPoses.BOWL,
                TopTakesBottomYaksha.SPINS[0][1], TopTakesBottomPoses.BOWL_LEAN_L,
                TopTakesBottomYaksha.SPINS[1][0], TopTakesBottomPoses.BOWL,
                TopTakesBottomYaksha.SPINS[1][1], TopTakesBottomPoses.BOWL_LEAN_R,
                TopTakesBottomYaksha.SPINS[1][1] + 6, TopTakesBottomPoses.CROUCH,
                52, TopTakesBottomPoses.READY);

        // The waist tips -20 over BOWL at tick 24, and two ticks later the hips drop 7 units. Both
        // are undone when plain BOWL returns at 38.
        CLIPS[9] = clip(64, false,
                0, TopTakesBottomPoses.READY,
                6, TopTakesBottomPoses.CROUCH,
                10, TopTakesBottomPoses.BOWL,
                24, TopTakesBottomPoses.BOWL.with(TopTakesBottomPoses.pose().r("waist", -20f, 0f, 0f)),
                26, TopTakesBottomPoses.BOWL.with(TopTakesBottomPoses.pose().p("hips", 0f, -7f, 0f)),
                38, TopTakesBottomPoses.BOWL,
                50, TopTakesBottomPoses.CROUCH,
                64, TopTakesBottomPoses.READY);

        // Curling up, and back out of the curl.
        CLIPS[10] = clip(16, false,
                0, TopTakesBottomPoses.READY,
                6, TopTakesBottomPoses.CROUCH,
                16, TopTakesBottomPoses.CURLED);
        // The reverse of CLIPS[10], done in 10 ticks instead of 16.
        CLIPS[11] = clip(10, false,
                0, TopTakesBottomPoses.CURLED,
                5, TopTakesBottomPoses.CROUCH,
                10, TopTakesBottomPoses.READY);

        // Starts from CROUCH instead of READY, reaches CURLED at 14 and holds it until 30.
        CLIPS[12] = clip(30, false,
                0, TopTakesBottomPoses.CROUCH,
                4, TopTakesBottomPoses.AIR_HIGH.with(TopTakesBottomPoses.pose()
                        .r("right_arm", -40f, 0f, 30f)),
                14, TopTakesBottomPoses.CURLED,
                30, TopTakesBottomPoses.CURLED);

        // Two identical keys keep the model curled for all 20 ticks. CLIPS[13] and CLIPS[14] do
        // the same for 38 and 30 ticks. Slots are written once each, so the out-of-order filling
        // has no effect.
        CLIPS[15] = clip(20, false,
                0, TopTakesBottomPoses.CURLED,
                20, TopTakesBottomPoses.CURLED);
        // Holds the curl for 24 ticks, then unfolds through CROUCH to READY in the last 6.
        CLIPS[16] = clip(30, false,
                0, TopTakesBottomPoses.CURLED,
                24, TopTakesBottomPoses.CURLED,
                27, TopTakesBottomPoses.CROUCH,
                30, TopTakesBottomPoses.READY);

        CLIPS[13] = clip(38, false,
                0, TopTakesBottomPoses.CURLED,
                38, TopTakesBottomPoses.CURLED);
        CLIPS[14] = clip(30, false,
                0, TopTakesBottomPoses.CURLED,
                30, TopTakesBottomPoses.CURLED);

        // Flinch.
        CLIPS[17] = clip(20, false,
                0, TopTakesBottomPoses.READY,
                3, TopTakesBottomPoses.FLINCH,
                9, TopTakesBottomPoses.FLINCH_B,
                15, TopTakesBottomPoses.LOW,
                20, TopTakesBottomPoses.READY);
        // Shield: swing up, brace, swing back down.
        CLIPS[18] = clip(24, false,
                0, TopTakesBottomPoses.READY,
                2, TopTakesBottomPoses.SHIELD_SWING,
                4, TopTakesBottomPoses.SHIELD,
                7, TopTakesBottomPoses.SHIELD_BRACE,
                11, TopTakesBottomPoses.SHIELD,
                19, TopTakesBottomPoses.SHIELD,
                22, TopTakesBottomPoses.SHIELD_SWING,
                24, TopTakesBottomPoses.READY);
    }

    /** The clip for an action, or null if there is none. Idle becomes the curled loop while curled. */
    public static AnimationDefinition clip(int action, boolean knockedDown) {
        // This check runs before the bounds test and applies only to action 0. So clip(0, true)
        // gives CURLED_LOOP, clip(0, false) gives STANCE, and clip(4, true) still gives CLIPS[4].
        // A two-argument call resolves to this overload, not the varargs one.
        if (action == 0 && knockedDown) return CURLED_LOOP;
        // Out-of-range actions such as -1 or 19 return null instead of throwing.
        if (action < 0 || action >= CLIPS.length) return null;
        // Every slot from 0 to 18 is filled in the static block, so an in-range action never
        // returns null.
        return CLIPS[action];
    }

    private TopTakesBottomAnimations() {
    }
}
