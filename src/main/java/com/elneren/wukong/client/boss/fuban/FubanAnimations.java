/*
 * Builds every Fuban animation clip once, during class initialization, and serves them by action
 * index through clip(int). Each clip is a list of (tick, pose) pairs passed to clip(float,
 * boolean, Object...). That method turns the poses into one rotation track and one position track
 * per bone, and all tracks share the same keyframe times. Static fields initialize in textual
 * order, so ZERO and the named clips exist before the static block fills CLIPS. WALK and DEATH
 * live only in their package fields, while IDLE_CLIP also fills slot 0.
 */
package com.elneren.wukong.client.boss.fuban;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * All Fuban clips, built from the {@link FubanPoses} poses once at class load.
 *
 * Poses are combined with {@code plus}/{@code with} on top of a base pose.
 * Keyframe times are given in ticks and converted to seconds (ticks / 20).
 */
public final class FubanAnimations
{
    /**
     * Returns the clip for an action index, or null for any index outside 0..23. The static block
     * fills every slot in that range, and slots 3 and 18 return the same instance.
     */
    public static AnimationDefinition clip(int action)
    {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /** Adds a body/head yaw and roll shake on top of the base pose. */
    private static FubanPoses.Pose shook(FubanPoses.Pose base, float yaw, float roll)
    {
        // The head turns 1.4 times as far as the body in yaw but takes no roll. With yaw 6 and
        // roll 4 the body gets (0, 6, 4) and the head gets (0, 8.4, 0).
        return base.plus(FubanPoses.pose().r("body", 0, yaw, roll).r("head", 0, yaw * 1.4f, 0));
    }

    /**
     * Default rotation and offset for any bone a frame does not name. It must be declared above
     * the first clip field, because static initializers run in order and clip() would otherwise
     * read it as null.
     */
    private static final float[] ZERO = { 0, 0, 0 };

    /**
     * Looping 70-tick (3.5 s) idle that goes from STAND to BREATHE at tick 35 and back. The first
     * and last frames match, so the loop wraps without a jump.
     */
    static final AnimationDefinition IDLE_CLIP = clip(70, true,
            0, FubanPoses.STAND,
            35, FubanPoses.BREATHE,
            70, FubanPoses.STAND);

    /**
     * Looping 24-tick (1.2 s) gait in which tick 12 swaps the sides of tick 0 and tick 24 repeats
     * tick 0. Bones named only in some frames fall back to zero elsewhere. For example, the body
     * offset is 0.6 up at ticks 6 and 18 and zero at 0, 12 and 24, which gives a bob twice per
     * cycle.
     */
    static final AnimationDefinition WALK = clip(24, true,
            0, FubanPoses.pose()
                    .r("right_mid_leg", -22, 0, 14).r("left_hind_leg", -18, 0, -14)
                    .r("left_mid_leg", 14, 0, 0).r("right_hind_leg", 14, 0, 0)
                    .r("left_arm", -10, -8, 0).r("right_arm", 6, 4, 0) // arms swing opposite to the legs
                    .r("body", 0, 0, 2),       // lean into the step
            6, FubanPoses.pose().p("body", 0, 0.6f, 0).r("right_mid_leg", 0, 0, 0)
                    .r("left_hind_leg", 0, 0, 0),                 // passing pose
            12, FubanPoses.pose().r("left_mid_leg", -22, 0, -14).r("right_hind_leg", -18, 0, 14)
                    .r("right_mid_leg", 14, 0, 0).r("left_hind_leg", 14, 0, 0)
                    .r("right_arm", -10, 8, 0).r("left_arm", 6, -4, 0)
                    .r("body", 0, 0, -2),
            18, FubanPoses.pose().p("body", 0, 0.6f, 0).r("left_mid_leg", 0, 0, 0)
                    .r("right_hind_leg", 0, 0, 0),                // passing pose
            24, FubanPoses.pose().r("right_mid_leg", -22, 0, 14).r("left_hind_leg", -18, 0, -14)
                    .r("left_mid_leg", 14, 0, 0).r("right_hind_leg", 14, 0, 0)
                    .r("left_arm", -10, -8, 0).r("right_arm", 6, 4, 0)
                    .r("body", 0, 0, 2));

    /**
     * Two identical SENSELESS frames hold the pose still for 20 ticks.
     */
    static final AnimationDefinition DEATH = clip(20, false,
            0, FubanPoses.SENSELESS,
            20, FubanPoses.SENSELESS);

    /**
     * Indexed by action number and filled only in the static block, after the named clips above
     * already exist.
     */
    private static final AnimationDefinition[] CLIPS;

    static
    {
        CLIPS = new AnimationDefinition[24];

        // Slot 0 reuses the idle instance instead of building a second copy.
        CLIPS[0] = IDLE_CLIP;
        // Roar lasting 80 ticks (4 s). The four shook frames reverse direction every 4 ticks with
        // shrinking yaw (6, -6, 5, -5) before the clip settles back to STAND.
        CLIPS[1] = clip(80, false,
                0, FubanPoses.AIR_RISE,
                12, FubanPoses.AIR_RISE,
                20, FubanPoses.REAR,
                28, FubanPoses.ROAR,
                32, shook(FubanPoses.ROAR, 6, 4),
                36, shook(FubanPoses.ROAR, -6, -4),
                40, shook(FubanPoses.ROAR, 5, 3),
                44, shook(FubanPoses.ROAR, -5, -3),
                50, FubanPoses.ROAR,
                56, FubanPoses.REAR,
                64, FubanPoses.STAND.with(FubanPoses.pose().p("body", 0, -2, 0)),
                72, FubanPoses.BREATHE,
                80, FubanPoses.STAND);
        // lunge: dip, drive forward, recover
        FubanPoses.Pose dip = FubanPoses.pose().r("body", -14, 0, 0)
                .both("arm", -10, 0, 0);
        // Lunge that ends on PLUNGE pitched 10 more degrees. The dip pose built above is shared
        // with slot 6.
        CLIPS[2] = clip(20, false,
                0, FubanPoses.STAND,
                6, dip,
                10, FubanPoses.PLUNGE,
                20, FubanPoses.PLUNGE.plus(FubanPoses.pose().r("body", 10, 0, 0)));
        // Looping hold of PLUNGE, where identical end frames keep the pose still. Slot 18 points
        // at this same object.
        CLIPS[3] = clip(20, true, 0, FubanPoses.PLUNGE,
                20, FubanPoses.PLUNGE);
        CLIPS[18] = CLIPS[3];
        // Jump arc over 26 ticks through rise, top and fall, with the last three ticks holding
        // AIR_FALL.
        CLIPS[4] = clip(26, false,
                0, FubanPoses.AIR_RISE, 9, FubanPoses.AIR_RISE.with(FubanPoses.pose().r("body", -20, 0, 0)),
                13, FubanPoses.AIR_TOP,
                19, FubanPoses.AIR_TOP.with(FubanPoses.pose().r("body", 2, 0, 0)),
                23, FubanPoses.AIR_FALL, 26, FubanPoses.AIR_FALL);
        // getting up from FLAT: settle, lift the head, rise, stand
        CLIPS[5] = clip(40, false,
                0, FubanPoses.FLAT.plus(FubanPoses.pose().p("body", 0, -1.5f, 0)),
                4, FubanPoses.FLAT,
                26, FubanPoses.FLAT.plus(FubanPoses.pose().r("head", 8, 0, 0)),  // lift the muzzle
                34, FubanPoses.RAISED.with(FubanPoses.pose().p("body", 0, 1, 0)),
                40, FubanPoses.STAND);
        // Follows the same path as slot 2 but starts from FLAT, with the shared dip raised 2
        // units. It runs 22 ticks instead of 20.
        CLIPS[6] = clip(22, false,
                0, FubanPoses.FLAT,
                6, dip.with(FubanPoses.pose().p("body", 0, 2, 0)),
                10, FubanPoses.PLUNGE.plus(FubanPoses.pose().r("body", -8, 0, 0)),
                16, FubanPoses.PLUNGE,
                22, FubanPoses.PLUNGE.plus(FubanPoses.pose().r("body", 10, 0, 0)));
        // claw swipe: coil, hold the wind-up, snap through and hold. Right-handed; the left swipe mirrors.
        FubanPoses.Pose clawHold = FubanPoses.CLAW_R_BACK.plus(FubanPoses.pose().r("right_arm", -4, 6, 0));
        // Right claw: winds back by tick 14 and holds clawHold until 21. It then snaps through in
        // 4 ticks to 25, holds until 32, and takes 12 ticks back to STAND.
        CLIPS[7] = clip(44, false,
                0, FubanPoses.STAND, 14, FubanPoses.CLAW_R_BACK,
                21, clawHold,
                25, FubanPoses.CLAW_R_THROUGH,
                32, FubanPoses.CLAW_R_THROUGH,
                44, FubanPoses.STAND);
        // Same timing as slot 7 with every claw pose mirrored. The STAND frames are used as they
        // are.
        CLIPS[8] = clip(44, false,
                0, FubanPoses.STAND, 14, FubanPoses.CLAW_R_BACK.mirror(),
                21, clawHold.mirror(),
                25, FubanPoses.CLAW_R_THROUGH.mirror(),
                32, FubanPoses.CLAW_R_THROUGH.mirror(),
                44, FubanPoses.STAND);
        // Adds 3 degrees of roll to LEAN_R for the pause before impact.
        FubanPoses.Pose leanHold = FubanPoses.LEAN_R.plus(FubanPoses.pose().r("body", 0, 0, 3));
        // Slam that reaches SLAMMED_R 3 ticks after leanHold and holds it from tick 31 to 40. Slot
        // 10 repeats this with mirrored poses.
        CLIPS[9] = clip(52, false,
                0, FubanPoses.STAND,
                12, FubanPoses.RAISED,
                22, FubanPoses.LEAN_R,
                28, leanHold,
                31, FubanPoses.SLAMMED_R,               // impact, held
                40, FubanPoses.SLAMMED_R,
                52, FubanPoses.STAND);
        CLIPS[10] = clip(52, false,
                0, FubanPoses.STAND,
                12, FubanPoses.RAISED,
                22, FubanPoses.LEAN_R.mirror(),
                28, leanHold.mirror(),
                31, FubanPoses.SLAMMED_R.mirror(),
                40, FubanPoses.SLAMMED_R.mirror(),
                52, FubanPoses.STAND);
        // the sweep: swipe through, carry the arm across, raise it and slam it down
        FubanPoses.Pose backhand = FubanPoses.CLAW_R_THROUGH.plus(FubanPoses.pose().r("right_arm", 0, -8, 0));
        // Swings the body 10 degrees in yaw and the right arm 48 degrees across, starting from the
        // wind-back pose.
        FubanPoses.Pose sweptOut = FubanPoses.CLAW_R_BACK.with(
                FubanPoses.pose().r("body", 2, 10, 2).r("right_arm", -6, 48, 0));
        // The longest swipe, 70 ticks (3.5 s): swipe, backhand, carry across, raise to
        // CLAW_R_HIGH, then slam at tick 55 and hold until 62.
        CLIPS[11] = clip(70, false,
                0, FubanPoses.STAND,
                13, FubanPoses.CLAW_R_BACK,
                19, FubanPoses.CLAW_R_THROUGH,
                27, backhand,
                33, sweptOut,
                40, FubanPoses.CLAW_R_HIGH,
                50, FubanPoses.CLAW_R_HIGH.plus(FubanPoses.pose().r("right_arm", -8, 0, 0).r("body", -4, 0, 0)),
                55, FubanPoses.CLAW_R_SLAMMED,
                62, FubanPoses.CLAW_R_SLAMMED,
                70, FubanPoses.STAND);
        // Three alternating swipes (right, left, right), each taking 7 ticks from wind-back to
        // follow-through. The last 10 ticks hold STAND.
        CLIPS[12] = clip(66, false,
                0, FubanPoses.STAND,
                10, FubanPoses.CLAW_R_BACK,
                17, FubanPoses.CLAW_R_THROUGH,
                24, FubanPoses.CLAW_R_BACK.mirror(),
                31, FubanPoses.CLAW_R_THROUGH.mirror(),
                38, FubanPoses.CLAW_R_BACK,             // second right-hand pass
                45, FubanPoses.CLAW_R_THROUGH,
                56, FubanPoses.STAND,
                66, FubanPoses.STAND);
        // stiff, head shaking side to side
        CLIPS[13] = clip(36, false,
                0, FubanPoses.STAND, 6, FubanPoses.RAISED.with(FubanPoses.pose().r("head", -10, 0, 0)),
                10, FubanPoses.SHAKE_R,
                14, FubanPoses.SHAKE_L,
                18, FubanPoses.SHAKE_R,
                22, FubanPoses.SHAKE_L,
                26, FubanPoses.SHAKE_R.plus(FubanPoses.pose().r("body", 0, -8, -4)),
                36, FubanPoses.STAND);
        // swimming base pose
        FubanPoses.Pose swim = FubanPoses.pose().r("body", 10, 0, 0).r("horn1", 12, 0, 0)
                .both("arm", -30, -10, 0);
        // Looping 20-tick (1 s) swim whose end frames are both the swim pose, so it wraps
        // seamlessly.
        CLIPS[14] = clip(20, true, 0, swim,
                10, swim.plus(FubanPoses.pose().r("body", 0, 4, 2)), // body rolls with the stroke
                20, swim);
        // Moves from swimming into the horn pose over 42 ticks and ends on PLUNGE instead of
        // returning to swim.
        CLIPS[15] = clip(42, false,
                0, swim,
                17, FubanPoses.PLUNGE, 20, FubanPoses.HORN_UP,
                24, FubanPoses.HORN_UP.plus(FubanPoses.pose().r("body", -4, 0, 0)),
                30, FubanPoses.HORN_UP,
                42, FubanPoses.PLUNGE);
        // horn slam: cock the horn, dip, slam and hold, settle into PLUNGE
        CLIPS[16] = clip(52, false,
                0, FubanPoses.HORN_UP,
                14, FubanPoses.STAND,
                23, FubanPoses.HORN_COCKED,
                28, FubanPoses.HORN_COCKED.plus(FubanPoses.pose().r("body", -4, 0, 0).r("horn1", -4, 0, 0)),
                31, FubanPoses.HORN_SLAMMED,
                38, FubanPoses.HORN_SLAMMED,
                52, FubanPoses.PLUNGE);
        // rear up, drive the horn down, shake it, then come back up
        FubanPoses.Pose rearTop = FubanPoses.REAR.plus(FubanPoses.pose().r("body", -6, 0, 0)
                .both("arm", -10, 0, 0));
        // Rears up, drives the horn down by tick 31, then rolls the body 5, -5 and 4 degrees at
        // ticks 43 to 53 before rising back to STAND.
        CLIPS[17] = clip(72, false,
                0, FubanPoses.STAND,
                16, FubanPoses.REAR,
                26, rearTop,
                31, FubanPoses.HORN_DRIVEN,
                38, FubanPoses.HORN_DRIVEN,
                43, FubanPoses.HORN_DRIVEN.plus(FubanPoses.pose().r("body", -3, 0, 5)),
                48, FubanPoses.HORN_DRIVEN.plus(FubanPoses.pose().r("body", -3, 0, -5)),
                53, FubanPoses.HORN_DRIVEN.plus(FubanPoses.pose().r("body", -4, 0, 4)),
                60, FubanPoses.RAISED.with(FubanPoses.pose().r("body", -14, 0, 0)),
                72, FubanPoses.STAND);
        // thrashing collapse into SENSELESS
        CLIPS[19] = clip(40, false,
                0, FubanPoses.AIR_RISE,
                6, FubanPoses.REAR,
                10, shook(FubanPoses.ROAR, 12, 8),
                14, shook(FubanPoses.ROAR, -12, -8),
                18, shook(FubanPoses.ROAR, 10, 6),
                22, shook(FubanPoses.REAR, -8, -4),
                29, FubanPoses.FLAT.plus(FubanPoses.pose().p("body", 0, -1.5f, 0)),
                34, FubanPoses.FLAT,
                40, FubanPoses.SENSELESS);
        // lying senseless, with leg twitches and a head turn
        CLIPS[20] = clip(60, true,
                0, FubanPoses.SENSELESS,
                20, FubanPoses.SENSELESS.plus(FubanPoses.pose().r("right_mid_shin", 0, 0, -12)
                        .r("left_hind_shin", 0, 0, 10)),
                30, FubanPoses.SENSELESS,
                45, FubanPoses.SENSELESS.plus(FubanPoses.pose().r("head", -4, 6, 0)),
                60, FubanPoses.SENSELESS);
        // getting up from SENSELESS with a roar
        CLIPS[21] = clip(44, false,
                0, FubanPoses.SENSELESS,
                10, FubanPoses.FLAT,
                18, FubanPoses.RAISED,
                23, FubanPoses.REAR,
                27, FubanPoses.ROAR,
                35, FubanPoses.ROAR,
                41, FubanPoses.STAND,
                44, FubanPoses.STAND);
        // toppled over, kicking the legs, then back up
        FubanPoses.Pose kick1 = FubanPoses.TOPPLED.plus(FubanPoses.pose().both("mid_shin", 0, 0, -30).both("hind_leg", 0, 0, 20));
        // Moves the opposite segments from kick1 (thighs where kick1 moves shins, and the
        // reverse), so alternating the two every 5 ticks reads as kicking.
        FubanPoses.Pose kick2 = FubanPoses.TOPPLED.plus(FubanPoses.pose().both("mid_leg", 0, 0, 20).both("hind_shin", 0, 0, -30));
        CLIPS[22] = clip(44, false,
                0, FubanPoses.STAND,
                5, FubanPoses.TOPPLED,
                10, kick1,
                15, kick2,
                20, kick1, 25, kick2,
                31, FubanPoses.TOPPLED,
                38, FubanPoses.FLAT, 44, FubanPoses.STAND);
        // Goes from HORN_UP through one raised right/left head shake and back to STAND in 26
        // ticks.
        CLIPS[23] = clip(26, false,
                0, FubanPoses.HORN_UP,
                10, FubanPoses.RAISED,
                15, FubanPoses.SHAKE_R.plus(FubanPoses.pose().p("body", 0, 2, 0)),
                19, FubanPoses.SHAKE_L,
                26, FubanPoses.STAND);
    }

    /**
     * Builds a clip from alternating (tick, pose) pairs. Keyframe times are in
     * game ticks; rotations in degrees. Every bone named by any pose gets a
     * linear track over all frames, using zero where a frame does not name it.
     */
    static AnimationDefinition clip(float ticks, boolean loop, Object... keys)
    {
        // Clip length in seconds, so 44 ticks give 2.2 s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        // Only looping clips mark the builder as looping.
        if (loop)
        {
            builder.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<FubanPoses.Pose> frames = new ArrayList<>();
        // Keys are read in pairs. An odd count throws ArrayIndexOutOfBoundsException at keys[i +
        // 1], and a non-Number time or non-Pose frame throws ClassCastException. Times become
        // seconds, so tick 6 becomes 0.3.
        for (int i = 0; i < keys.length; i += 2)
        {
            times.add(((Number) keys[i]).floatValue() / 20f);
            frames.add((FubanPoses.Pose) keys[i + 1]);
        }
        // collect every bone touched by any frame so all tracks share the same timeline
        Set<String> rotBones = new LinkedHashSet<>();
        // LinkedHashSet drops bones repeated across frames and keeps first-seen order, so channels
        // are added in a stable order.
        Set<String> posBones = new LinkedHashSet<>();
        for (FubanPoses.Pose frame : frames)
        {
            rotBones.addAll(frame.rot.keySet());
            posBones.addAll(frame.pos.keySet());
        }
        for (String bone : rotBones)
        {
            // Each track gets one keyframe per frame at that frame's time, so all tracks have the
            // same count and times whichever frames name the bone.
            Keyframe[] track = new Keyframe[frames.size()];
            for (int i = 0; i < frames.size(); i++)
            {
                // A frame that does not name this bone contributes (0, 0, 0), so the bone eases
                // back to zero between the frames that do name it.
                float[] r = frames.get(i).rot.getOrDefault(bone, ZERO);
                track[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(r[0], r[1], r[2]), AnimationChannel.Interpolations.f_232230_);
            }
            // Rotation channel for the bone, with values taken in degrees.
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, track));
        }
        for (String bone : posBones)
        {
            Keyframe[] track = new Keyframe[frames.size()];
            for (int i = 0; i < frames.size(); i++)
            {
                float[] p = frames.get(i).pos.getOrDefault(bone, ZERO);
                track[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(p[0], p[1], p[2]), AnimationChannel.Interpolations.f_232230_);
            }
            // Position channel for the bone, built from the same frame times as the rotation
            // tracks.
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, track));
        }
        return builder.m_232282_();
    }

    private FubanAnimations()
    {
    }
}
