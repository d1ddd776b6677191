package com.elneren.wukong.client.boss.bishuibeast;

import com.elneren.wukong.boss.bishuibeast.BishuiBeastEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe animation clips for the Bishui beast, built from the poses in
 * BishuiBeastPoses and looked up by action id.
 */
public final class BishuiBeastAnimations {
    private BishuiBeastAnimations() {}

    /** Builds a clip of {@code len} ticks from alternating (tick, pose) pairs. */
    static AnimationDefinition clip(float len, boolean loop, Object... rest) {
        // len is in ticks, and the builder takes seconds, so a 60-tick clip lasts 3 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(len / 20f);
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<BishuiBeastPoses.Pose> frames = new ArrayList<>();
        // Arguments must come in (tick, pose) pairs. An odd count throws ArrayIndexOutOfBounds at
        // rest[i + 1], and a wrong type throws ClassCastException. Empty input gives a clip with a
        // length and no channels.
        for (int i = 0; i < rest.length; i += 2) {
            // Ticks become seconds at 20 per second, so tick 5 is 0.25 s. Ticks are neither sorted
            // nor checked against len; every clip here lists them in increasing order, ending no
            // later than len.
            times.add(((Number) rest[i]).floatValue() / 20f);
            frames.add((BishuiBeastPoses.Pose) rest[i + 1]);
        }
        // Rotations (degrees)
        Set<String> rb = new LinkedHashSet<>();
        Set<String> pb = new LinkedHashSet<>();
        // Each set gathers every bone named by any frame, once each, in first-seen order. Every
        // such bone gets a keyframe at every frame time.
        for (BishuiBeastPoses.Pose p : frames) { rb.addAll(p.rot.keySet()); pb.addAll(p.pos.keySet()); }
        for (String bone : rb) {
            // One keyframe per frame, so every channel in a clip shares the same time points.
            Keyframe[] kf = new Keyframe[frames.size()];
            for (int i = 0; i < frames.size(); i++) {
                // A frame that does not name a bone drives it to zero rather than holding the
                // previous angle. For example, WALK's tick-5 pose omits right_arm, so that arm
                // swings from -22 back to 0.
                float[] v = frames.get(i).rot.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                    AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        // Positions (model pixels)
        for (String bone : pb) {
            Keyframe[] kf = new Keyframe[frames.size()];
            for (int i = 0; i < frames.size(); i++) {
                float[] v = frames.get(i).pos.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                    AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        return b.m_232282_();
    }

    /**
     * This must stay declared above WALK and the static block. Static fields initialize in source
     * order, so if it moved below WALK, clip() would read null here: getOrDefault would return
     * null for any bone a frame omits, and v[0] would throw during class initialization.
     */
    private static final float[] ZERO = {0f, 0f, 0f};

    /** Looping 20-tick walk cycle: strides at ticks 0 and 10, raised passing poses at 5 and 15. */
    public static final AnimationDefinition WALK = clip(20, true,
        0,
            BishuiBeastPoses.pose()
            .r("right_arm", -22,0,0).r("right_forearm",-8,0,0).r("right_hand",16,0,0)     // right arm forward
            .r("left_arm",18,0,0).r("left_forearm",20,0,0).r("left_hand",-24,0,0)         // left arm back
            .r("left_thigh",-22,0,0).r("right_thigh",18,0,0).r("right_shin",-8,0,0)
            .r("chest",0,4,3).r("head",0,-3,-2).p("whole",0,0,0)
            , 5, BishuiBeastPoses.pose().p("whole",0,0.8f,0)                               // body raised while passing
            .r("left_arm",-4,0,0).r("left_forearm",30,0,0).r("left_hand",-30,0,0)
            .r("right_thigh",-2,0,0).r("right_shin",22,0,0).r("right_hock",-14,0,0)        // shin and hock fold to lift the foot
            .r("chest",0,0,0)
            , 10,
            BishuiBeastPoses.pose()
            .r("left_arm",-22,0,0).r("left_forearm",-8,0,0).r("left_hand",16,0,0)
            .r("right_arm",18,0,0).r("right_forearm",20,0,0).r("right_hand",-24,0,0)
            .r("right_thigh",-22,0,0).r("left_thigh",18,0,0).r("left_shin",-8,0,0)
            .r("chest",0,-4,-3).r("head",0,3,2).p("whole",0,0,0)
            , 15, BishuiBeastPoses.pose().p("whole",0,0.8f,0)
            .r("right_arm",-4,0,0).r("right_forearm",30,0,0).r("right_hand",-30,0,0)
            .r("left_thigh",-2,0,0).r("left_shin",22,0,0).r("left_hock",-14,0,0)
            .r("chest",0,0,0)
            , 20,
            BishuiBeastPoses.pose()
            .r("right_arm",-22,0,0).r("right_forearm",-8,0,0).r("right_hand",16,0,0)
            .r("left_arm",18,0,0).r("left_forearm",20,0,0).r("left_hand",-24,0,0)
            .r("left_thigh",-22,0,0).r("right_thigh",18,0,0).r("right_shin",-8,0,0)
            .r("chest",0,4,3).r("head",0,-3,-2).p("whole",0,0,0));

    // Clips indexed by action id.
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[36];

    /**
     * Kept out of CLIPS, so clip(int) never returns it; only clipFor() does, for ice-form bosses.
     * Both fields are assigned once, in the static block.
     */
    private static final AnimationDefinition BREATH_ICE;
    private static final AnimationDefinition THROW_ICE;

    static {
        // Idle loop for action 0. As with WALK, the last frame repeats the first so the loop joins
        // cleanly.
        CLIPS[0] = clip(60, true, 0,BishuiBeastPoses.STAND,30,BishuiBeastPoses.BREATHE,60,BishuiBeastPoses.STAND);
        // Prowl low left and right, snarl, rear up, roar with head shakes, settle.
        CLIPS[1] = clip(50, false,
            0, BishuiBeastPoses.LOW,
            8, BishuiBeastPoses.LOW.with(BishuiBeastPoses.pose().r("head",0,14,0).r("tail1",30,20,0)),       // prowl left
            16,BishuiBeastPoses.LOW.with(BishuiBeastPoses.pose().r("head",0,-14,0).r("tail1",30,-20,0).r("jaw",16,0,0)),  // prowl right, jaw open
            24,BishuiBeastPoses.LOW.with(BishuiBeastPoses.SNARL),                             // hold snarl
            28,BishuiBeastPoses.REAR, 31,BishuiBeastPoses.ROARING,                          // rear
            34, shake(BishuiBeastPoses.ROARING, 7), 37, shake(BishuiBeastPoses.ROARING, -7),  // roar + shake
            40, shake(BishuiBeastPoses.ROARING, 5), 43, BishuiBeastPoses.ROARING,
            47,BishuiBeastPoses.REAR, 50,BishuiBeastPoses.STAND);
        // Left then right paw swipe.
        CLIPS[2] = clip(48, false,
            0,BishuiBeastPoses.STAND,8,BishuiBeastPoses.L_DRAWN,12, BishuiBeastPoses.L_DRAWN.with(
                BishuiBeastPoses.pose().r("left_arm",-76,66,12).r("chest",0,24,-7)), 14,BishuiBeastPoses.L_SWING,17,BishuiBeastPoses.L_THROUGH,
            21,BishuiBeastPoses.STAND.with(BishuiBeastPoses.pose().p("whole",0,2,-1).r("whole",-10,0,0)),25,BishuiBeastPoses.R_DRAWN,
            28, BishuiBeastPoses.R_DRAWN.with(BishuiBeastPoses.pose().r("right_arm",-76,-66,-12).r("chest",0,-24,7)), 30,BishuiBeastPoses.R_SWING,33,BishuiBeastPoses.R_THROUGH,
            41,BishuiBeastPoses.CROUCH, 48,BishuiBeastPoses.STAND);
        // Left and right fist blows, then rear up and slam down with both arms.
        CLIPS[3] = clip(70, false,
            0,BishuiBeastPoses.STAND,6,BishuiBeastPoses.L_FIST_UP,10,BishuiBeastPoses.L_FIST,14,BishuiBeastPoses.L_FIST,
            18,BishuiBeastPoses.R_FIST_UP,22,BishuiBeastPoses.R_FIST,26,BishuiBeastPoses.R_FIST,32,BishuiBeastPoses.REAR,
            38,BishuiBeastPoses.REAR_HIGH,43, BishuiBeastPoses.REAR_HIGH.with(BishuiBeastPoses.pose().r("whole",-64,0,0).both("arm",-90,0,24)),46,BishuiBeastPoses.BOTH_DOWN,
            52,BishuiBeastPoses.BOTH_DOWN,62,BishuiBeastPoses.CROUCH,70,BishuiBeastPoses.STAND);
        // Rear up and roar, then crouch into a spring.
        CLIPS[4] = clip(22, false,
            0,BishuiBeastPoses.STAND,4,BishuiBeastPoses.REAR,7,BishuiBeastPoses.ROARING,
            10, shake(BishuiBeastPoses.ROARING, 6), 13, shake(BishuiBeastPoses.ROARING, -6),
            16,BishuiBeastPoses.ROARING,20,BishuiBeastPoses.CROUCH,22,BishuiBeastPoses.SPRING);
        // Leap, hang in the air, land.
        CLIPS[5] = clip(16, false,
            0,BishuiBeastPoses.SPRING,5,BishuiBeastPoses.AIR,12,BishuiBeastPoses.AIR,16,BishuiBeastPoses.LAND);
        // Low breath, then rear back with the jaw open into the upward breath pose.
        CLIPS[6] = clip(36, false,
            0,BishuiBeastPoses.LAND,3,BishuiBeastPoses.BREATH_LOW,12, shake(BishuiBeastPoses.BREATH_LOW, 3),
            20,BishuiBeastPoses.BREATH_LOW,24,BishuiBeastPoses.BREATH_LOW.with(BishuiBeastPoses.pose().r("whole",-12,0,0).r("neck",6,0,0).r("head",-10,0,0)),
            28,BishuiBeastPoses.REAR.with(BishuiBeastPoses.pose().r("head",-12,0,0).r("jaw",34,0,0)),32,BishuiBeastPoses.BREATH_UP,36,BishuiBeastPoses.BREATH_UP);
        // From the upward breath: crouch, rear high, slam both arms down.
        CLIPS[7] = clip(28, false,
            0,BishuiBeastPoses.BREATH_UP,4,BishuiBeastPoses.CROUCH,7,BishuiBeastPoses.REAR_HIGH.with(BishuiBeastPoses.pose().p("whole",0,5,-1)),
            10,BishuiBeastPoses.BOTH_DOWN,16,BishuiBeastPoses.BOTH_DOWN,24,BishuiBeastPoses.CROUCH,28,BishuiBeastPoses.STAND);
        // Snarling crouch, sink lower, spring.
        CLIPS[8] = clip(14, false,
            0,BishuiBeastPoses.STAND,6,BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.SNARL),
            11,BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.SNARL).with(BishuiBeastPoses.pose().p("whole",0,-3,0)),
            14,BishuiBeastPoses.SPRING);
        // Short leap and land.
        CLIPS[9] = clip(12, false,
            0,BishuiBeastPoses.SPRING,4,BishuiBeastPoses.AIR,10,BishuiBeastPoses.AIR,12,BishuiBeastPoses.LAND);
        // Touch down, absorb the landing, crouch.
        CLIPS[10] = clip(10, false,
            0,BishuiBeastPoses.LAND,5,BishuiBeastPoses.LAND.with(BishuiBeastPoses.pose().p("whole",0,-4,-0.5f)),0 + 10,BishuiBeastPoses.CROUCH);
        CLIPS[11] = clip(20, false, 0,BishuiBeastPoses.LAND,10,BishuiBeastPoses.CROUCH,20,BishuiBeastPoses.STAND);
        // Wind-up into the breath sweep: crouch with the jaw parting, head tucks in, turn to the sweep start.
        CLIPS[12] = clip(22, false,
            0,BishuiBeastPoses.STAND,8,BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.pose().r("neck",0,0,0).r("head",-10,0,0).r("jaw",4,0,0)),
            16, BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.pose().r("chest",-6,0,0).r("neck",-6,0,0).r("head",-14,0,0).r("jaw",10,0,0)),
            22, look(BishuiBeastPoses.BREATH_LOW,55));
        // 64 ticks long. It starts at the +55° pose that CLIPS[12] ends on, with the pacing paw
        // added.
        CLIPS[13] = breathClip(55);                                                           // breath sweep
        // Same 64-tick timing and paw pacing as CLIPS[13]; only the pan width differs.
        BREATH_ICE = breathClip(35);                                                          // narrower sweep for the ice form
        // The first frame equals the final frame of breathClip(55), so moving from action 13 to 14
        // starts without a jump.
        CLIPS[14] = clip(18, false,
            0, look(BishuiBeastPoses.BREATH_LOW,-55).with(BishuiBeastPoses.pose().r("jaw",10,0,0)),               // sweep end pose
            8,BishuiBeastPoses.CROUCH,18,BishuiBeastPoses.STAND);
        // Right paw, left paw, head down.
        CLIPS[15] = clip(18, false,
            0,BishuiBeastPoses.STAND,4,BishuiBeastPoses.PAW_R,7,BishuiBeastPoses.CROUCH,10,BishuiBeastPoses.PAW_L,13,BishuiBeastPoses.HEAD_DOWN,18,BishuiBeastPoses.HEAD_DOWN.with(BishuiBeastPoses.pose().p("whole",0,-3,0.5f)));
        {   // Gallop: alternates the two gallop poses every 3 ticks.
            List<Object> gallop = new ArrayList<>();
            // Ticks run 0, 3, …, 27, ten keyframes in all. GALLOP_A falls at 0, 6, 12, 18 and 24,
            // and GALLOP_B at 3, 9, 15, 21 and 27. The last keyframe is at 27, one tick short of
            // the clip length.
            for (int t = 0; t <= 28; t += 3) { gallop.add(t); gallop.add((t / 3) % 2 == 0 ? BishuiBeastPoses.GALLOP_A : BishuiBeastPoses.GALLOP_B); }
            // toArray() yields an Object[], which is passed as the varargs array itself rather
            // than wrapped as a single argument. The same holds in breathClip.
            CLIPS[16] = clip(28, false, gallop.toArray());
        }
        CLIPS[17] = clip(14, false,
            0, BishuiBeastPoses.GALLOP_A, 4, BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.pose().r("whole",6,20,-8).r("chest",0,14,0).both("arm",-20,0,14)),
            10,BishuiBeastPoses.CROUCH, 14,BishuiBeastPoses.HEAD_DOWN);
        CLIPS[18] = clip(16, false, 0,BishuiBeastPoses.CROUCH,16,BishuiBeastPoses.STAND);
        // Arms spread wide for a grab.
        CLIPS[19] = clip(14, false,
            0,BishuiBeastPoses.STAND,8,BishuiBeastPoses.GRAB_WIDE,14,BishuiBeastPoses.GRAB_WIDE.with(BishuiBeastPoses.pose().both("arm",-76,-24,50)));
        // Grab closes.
        CLIPS[20] = clip(10, false, 0,BishuiBeastPoses.GRAB_WIDE,4,BishuiBeastPoses.GRAB_CLOSE,10,BishuiBeastPoses.GRAB_CLOSE);
        // Lift and slam twice.
        CLIPS[21] = clip(40, false,
            0,BishuiBeastPoses.GRAB_CLOSE,6,BishuiBeastPoses.GRAB_LIFT,11, BishuiBeastPoses.GRAB_LIFT,
            14,BishuiBeastPoses.GRAB_SLAM, 18,BishuiBeastPoses.GRAB_SLAM,23,BishuiBeastPoses.GRAB_LIFT,
            26, BishuiBeastPoses.GRAB_LIFT, 28,BishuiBeastPoses.GRAB_SLAM,32,BishuiBeastPoses.GRAB_SLAM,
            40,BishuiBeastPoses.GRAB_LIFT);
        // Lift then throw.
        CLIPS[22] = clip(16, false,
            0,BishuiBeastPoses.GRAB_LIFT,4,BishuiBeastPoses.THROW_BACK,6,BishuiBeastPoses.THROW_OUT,10,BishuiBeastPoses.THROW_OUT,
            16,BishuiBeastPoses.STAND);
        // Release from the grab and settle.
        CLIPS[23] = clip(22, false, 0,BishuiBeastPoses.GRAB_CLOSE,6,BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.pose().r("neck",20,10,0).r("head",10,10,0).p("whole",0,-3,-1)),
            14, BishuiBeastPoses.CROUCH, 22, BishuiBeastPoses.STAND);
        CLIPS[24] = clip(22, false,
            0,BishuiBeastPoses.STAND,8,BishuiBeastPoses.REAR,16,BishuiBeastPoses.REAR_HIGH, 22, BishuiBeastPoses.REAR_HIGH.with(BishuiBeastPoses.pose().r("whole",-66,0,0).both("arm",-96,0,22).r("jaw",34,0,0)));  // jaw wide open
        CLIPS[25] = clip(30, false,
            0, BishuiBeastPoses.REAR_HIGH.with(BishuiBeastPoses.pose().r("whole",-66,0,0).both("arm",-96,0,22)),                                                  // same rear as above, jaw closed
            2,BishuiBeastPoses.BOTH_DOWN, 8, BishuiBeastPoses.BOTH_DOWN.with(BishuiBeastPoses.pose().p("whole",0,-3,-2)),
            20, BishuiBeastPoses.CROUCH,30,BishuiBeastPoses.STAND);
        // Rear up, roar with head shakes, hold high.
        CLIPS[26] = clip(26, false,
            0,BishuiBeastPoses.STAND,7,BishuiBeastPoses.REAR,10,BishuiBeastPoses.ROARING,13, shake(BishuiBeastPoses.ROARING, 7),
            16, shake(BishuiBeastPoses.ROARING, -7), 19,shake(BishuiBeastPoses.ROARING, 5), 22,BishuiBeastPoses.ROARING,26,BishuiBeastPoses.REAR_HIGH);
        // Left and right fist blows, then snarling crouch with head shakes.
        CLIPS[27] = clip(64, false,
            0,BishuiBeastPoses.REAR_HIGH,3,BishuiBeastPoses.L_FIST_UP,6,BishuiBeastPoses.L_FIST,10,BishuiBeastPoses.L_FIST,
            14,BishuiBeastPoses.R_FIST_UP,18,BishuiBeastPoses.R_FIST,24, BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.SNARL),
            33, BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.SNARL),35,shake(BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.SNARL),5),
            40,BishuiBeastPoses.CROUCH,49,BishuiBeastPoses.CROUCH,51,shake(BishuiBeastPoses.CROUCH.with(BishuiBeastPoses.SNARL),-5),
            58,BishuiBeastPoses.CROUCH,64,BishuiBeastPoses.STAND);
        // Leap, hurl right then left in the air, land.
        CLIPS[28] = clip(46, false,
            0,BishuiBeastPoses.CROUCH,3,BishuiBeastPoses.AIR,
            6,BishuiBeastPoses.HURL_R,8,BishuiBeastPoses.HURLED_R, 12, BishuiBeastPoses.HURL_L, 16,BishuiBeastPoses.HURLED_L,
            22,BishuiBeastPoses.AIR,24,BishuiBeastPoses.LAND,34,BishuiBeastPoses.CROUCH,46,BishuiBeastPoses.STAND);
        // Ice form: a third hurl in the air.
        THROW_ICE = clip(46, false,
            0,BishuiBeastPoses.CROUCH,2,BishuiBeastPoses.AIR,4,BishuiBeastPoses.HURL_R,6,BishuiBeastPoses.HURLED_R,10,BishuiBeastPoses.HURL_L,12,BishuiBeastPoses.HURLED_L,
            16,BishuiBeastPoses.HURL_R,18,BishuiBeastPoses.HURLED_R,22,BishuiBeastPoses.AIR,24,BishuiBeastPoses.LAND,34,BishuiBeastPoses.CROUCH,
            46,BishuiBeastPoses.STAND);
        CLIPS[29] = clip(26, false,
            0,BishuiBeastPoses.STAND,10,BishuiBeastPoses.REAR,16, BishuiBeastPoses.REAR_HIGH, 20, BishuiBeastPoses.ROARING,
            23, shake(BishuiBeastPoses.ROARING, 6), 26, BishuiBeastPoses.BREATH_UP);             // roar upward
        // Head shakes while breathing upward.
        CLIPS[30] = clip(26, false,
            0,BishuiBeastPoses.BREATH_UP,6,shake(BishuiBeastPoses.BREATH_UP,4),12,shake(BishuiBeastPoses.BREATH_UP,-4),
            18,shake(BishuiBeastPoses.BREATH_UP,4),26,BishuiBeastPoses.BREATH_UP);
        // Two rear-and-slam bouts, back to standing.
        CLIPS[31] = clip(54, false,
            0,BishuiBeastPoses.BREATH_UP,8,BishuiBeastPoses.REAR_HIGH,13,BishuiBeastPoses.BOTH_DOWN,20,BishuiBeastPoses.BOTH_DOWN,
            28,BishuiBeastPoses.REAR,34,BishuiBeastPoses.REAR_HIGH,40,BishuiBeastPoses.BOTH_DOWN,46,BishuiBeastPoses.BOTH_DOWN,
            54,BishuiBeastPoses.STAND);
        // Roll onto the back, head jerks, lies still.
        CLIPS[32] = clip(40, false,
            0,BishuiBeastPoses.STAND,5,BishuiBeastPoses.ROLLING,10,BishuiBeastPoses.ON_BACK,30,BishuiBeastPoses.ON_BACK,
            34, BishuiBeastPoses.ON_BACK.with(BishuiBeastPoses.pose().r("head",26,16,0)),
            40,BishuiBeastPoses.ON_BACK);
        // From the back: roll over, thrust, stand.
        CLIPS[33] = clip(26, false,
            0,BishuiBeastPoses.ON_BACK,4,BishuiBeastPoses.ROLLING,8,BishuiBeastPoses.HEART_COCK,12,BishuiBeastPoses.HEART_THRUST,
            18,BishuiBeastPoses.HEART_THRUST, 26,BishuiBeastPoses.STAND);
        CLIPS[34] = clip(50, false,                                            // on the back, kicking three times
            0,BishuiBeastPoses.STAND,4,BishuiBeastPoses.ROLLING,8,BishuiBeastPoses.ON_BACK,14,BishuiBeastPoses.ON_BACK_KICK,
            20,BishuiBeastPoses.ON_BACK,27,BishuiBeastPoses.ON_BACK_KICK,34,BishuiBeastPoses.ON_BACK,42,BishuiBeastPoses.ON_BACK_KICK,
            50,BishuiBeastPoses.ON_BACK);
        CLIPS[35] = clip(18, false,                                            // roll back up to standing
            0,BishuiBeastPoses.ON_BACK,6,BishuiBeastPoses.ROLLING,12,BishuiBeastPoses.CROUCH,18,BishuiBeastPoses.STAND);
    }

    private static AnimationDefinition breathClip(float sweepDeg) {
        // Pans from +sweepDeg to -sweepDeg over 54 ticks while the front paws alternate,
        // then holds the end pose with the jaw closing.
        List<Object> frames = new ArrayList<>();
        // Nine 6-tick segments make ten keyframes at ticks 0 to 54. The two hold frames follow at
        // 58 and 64, so the clip is 64 ticks long whatever the sweep width.
        int n = 9, total = n * 6;
        for (int i = 0; i <= n; i++) {
            // Smoothstep 3s²−2s³ eases in and out. For i=3, s=1/3 becomes 7/27≈0.259.
            float s = (float) i / n; s = s * s * (3f - 2f * s);              // smoothstep: slow start, slow settle
            // Linear pan from +sweepDeg at i=0 to −sweepDeg at i=n. With 55 and i=3, that gives
            // 55−110·0.259≈26.5°.
            float yaw = sweepDeg + (-sweepDeg - sweepDeg) * s;
            // Even keyframes step the right paw in and odd ones the left, so the paws alternate
            // every 6 ticks.
            boolean rightIn = (i % 2 == 0);
            BishuiBeastPoses.Pose pace = BishuiBeastPoses.pose()
                .r(rightIn ? "right_arm" : "left_arm", -10, 0, 0).r(rightIn ? "right_forearm" : "left_forearm", 10, 0, 0);
            frames.add(i * 6); frames.add(look(BishuiBeastPoses.BREATH_LOW, yaw).plus(pace));
        }
        // After the sweep, the end pose is held while the jaw goes from 20 to 10. The last frame,
        // at 64, is where CLIPS[14] starts for the 55° sweep.
        frames.add(total + 4); frames.add(look(BishuiBeastPoses.BREATH_LOW, -sweepDeg).with(BishuiBeastPoses.pose().r("jaw",20,0,0)));
        frames.add(total + 10); frames.add(look(BishuiBeastPoses.BREATH_LOW, -sweepDeg).with(BishuiBeastPoses.pose().r("jaw",10,0,0)));
        return clip((float) (total + 10), false, frames.toArray());
    }

    /** Turns neck, head and chest toward {@code yaw} degrees. */
    static BishuiBeastPoses.Pose look(BishuiBeastPoses.Pose base, float yaw) {
        float[] h = base.rot.getOrDefault("head", new float[3]);
        float[] n = base.rot.getOrDefault("neck", new float[3]);
        float[] c = base.rot.getOrDefault("chest", new float[3]);
        // The turn is added to base's own angles, and the three yaw shares sum to 1. For yaw 55:
        // neck +24.75, head +22, chest +8.25, plus a head roll of −4.4. A bone missing from base
        // is treated as zero.
        return base.with(BishuiBeastPoses.pose()
            .r("neck", n[0], n[1] + yaw * 0.45f, n[2])
            .r("head", h[0], h[1] + yaw * 0.40f, h[2] - yaw * 0.08f)
            .r("chest", c[0], c[1] + yaw * 0.15f, c[2]));
    }

    static BishuiBeastPoses.Pose shake(BishuiBeastPoses.Pose base, float yawOffset) {
        float[] h = base.rot.getOrDefault("head", new float[3]);
        float[] n = base.rot.getOrDefault("neck", new float[3]);
        // The head yaws and rolls by the offset while the neck turns the other way. For offset 7:
        // head yaw +7, head roll +3.5, neck yaw −2.8. Paired ±offsets in the clips swing the head
        // back and forth.
        return base.with(BishuiBeastPoses.pose()
            .r("head", h[0], h[1] + yawOffset, h[2] + yawOffset * 0.5f)
            .r("neck", n[0], n[1] - yawOffset * 0.4f, n[2]));
    }

    /** Unknown / unset action → no clip. */
    public static AnimationDefinition clip(int action) {
        // All 36 slots, ids 0 to 35, are filled in the static block, so any in-range id gets a
        // clip. A negative id or one of 36 or more gets null, and callers must handle that. Adding
        // action 36 means growing the array first, or the assignment throws during class
        // initialization.
        return (action < 0 || action >= CLIPS.length) ? null : CLIPS[action];
    }

    /** Like {@link #clip(int)}, but the ice form uses its own clips for actions 13 and 28. */
    public static AnimationDefinition clipFor(BishuiBeastEntity boss, int action) {
        // Only actions 13 and 28 differ for the ice form; every other id falls through to the
        // shared table. A null boss throws here.
        if (boss.isIce()) {
            if (action == 13) return BREATH_ICE;
            if (action == 28) return THROW_ICE;
        }
        return clip(action);
    }
}
