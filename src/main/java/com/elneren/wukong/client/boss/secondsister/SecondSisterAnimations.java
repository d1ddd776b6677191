/*
 * Builds a fixed table of keyframed animations for a many-legged boss model, indexed by action id
 * and handed out through clip(int). Poses are sparse maps from bone name to a rotation or position
 * triple; small factories (leg and arm postures, crouch, rear, shake) make poses that are layered
 * with with(), where a later layer replaces an earlier entry for the same bone. Leg helpers turn
 * target angles into offsets from rest values read from SecondSisterShapes, and left-side postures
 * come from mirroring the right side. The static initializer turns each list of (tick, pose) pairs
 * into an AnimationDefinition through clip(float, boolean, Object...), filling every slot of the
 * table once at class initialization.
 */
package com.elneren.wukong.client.boss.secondsister;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * The boss's animations: 23 clips, one per action id, each built from sparse
 * poses keyed on the model's bones.
 */
public final class SecondSisterAnimations {

    /** Sparse pose: bone -> rotation (degrees) and position offsets; bones left unset key as zero. */
    static final class Pose {
        /**
         * Rotation triples per bone. Insertion order is kept, which fixes the order in which
         * clip() adds channels for the bones a pose first mentions.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Replaces any earlier rotation for this bone and returns this pose for chaining; it
         * changes the receiver, so the clips only chain r and p onto fresh poses or results of
         * with(), never onto a shared static pose such as STAND.
         */
        Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
        /**
         * The right side gets the triple as given and the left side gets y and z negated, the same
         * convention mirror() uses; both("fang", -28, 0, 22) stores right_fang {-28, 0, 22} and
         * left_fang {-28, 0, -22}.
         */
        Pose both(String bone, float x, float y, float z) {
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }
        /**
         * Same replace-and-chain rule as r(), but for the position map.
         */
        Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }

        /**
         * Each array is cloned, so later writes into the copy's arrays cannot reach the source
         * pose.
         */
        Pose copy() {
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }

        /**
         * Returns a new pose holding this pose's entries overlaid by o's, with neither input
         * changed; on a shared bone the argument wins, so a.with(b) and b.with(a) differ whenever
         * both key the same bone.
         */
        Pose with(Pose o) {
            Pose c = copy();
            o.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            o.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }

        /** Left-right mirror of a pose. Offsets of the ctl bones are kept as they are. */
        Pose mirror() {
            // Rotations keep x and negate y and z; positions negate x except for bones whose name
            // starts with ctl. Bones without a side prefix, such as whole, keep their name but are
            // still flipped by these sign rules.
            Pose m = new Pose();
            rot.forEach((k, v) -> m.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> m.pos.put(swap(k),
                    k.startsWith("ctl") ? v.clone() : new float[]{-v[0], v[1], v[2]}));
            return m;
        }

        /**
         * The substring offsets are the lengths of the two prefixes, so right_hip1 becomes
         * left_hip1 and back.
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /**
     * A new empty pose on each call; used alone as a frame it keys every channel of the clip to
     * zero.
     */
    static Pose pose() { return new Pose(); }

    /** X position offset applied to the ctl bones with the given numbers. */
    static Pose ctl(float deg, int... vns) {
        // Only the x component of each ctl position is set; ctl(1f, 1, 2, 3, 4) yields ctl1 to
        // ctl4 each at {1, 0, 0}, and passing no numbers gives an empty pose.
        Pose p = pose();
        for (int vn : vns) p.p("ctl" + vn, deg, 0, 0);
        return p;
    }

    /** The rest data of right leg n. */
    private static SecondSisterShapes.Leg rest(int n) {
        // Linear scan of the shape's leg list on every call, matching only right-side entries; an
        // unknown number throws, which during the static initializer would fail class loading.
        for (SecondSisterShapes.Leg leg : SecondSisterShapes.legs()) {
            if (leg.right && leg.n == n) return leg;
        }
        throw new IllegalArgumentException("leg " + n);
    }

    // ---------------------------------------------------------------------
    // Leg postures: the angles are given as they should end up, and stored
    // as offsets from the leg's rest angles.
    // ---------------------------------------------------------------------

    /** Right leg n at the given yaw, raise, knee and tarsus angles. */
    static Pose legR(int n, float yaw, float raise, float knee, float tarsus) {
        // Each joint stores the target minus its rest value: hip as y rotation, femur, tibia and
        // tarsus as z rotation, with the tibia and tarsus signs negated. A knee of 100 against a
        // rest knee of 90 gives a tibia z of -10; the tarsus is measured from tarsusBoneBend
        // rather than from a rest tarsus.
        SecondSisterShapes.Leg l = rest(n);
        return pose()
                .r("right_hip" + n, 0, yaw - l.restYaw, 0)
                .r("right_femur" + n, 0, 0, raise - l.restRaise)
                .r("right_tibia" + n, 0, 0, -(knee - l.restKnee))
                .r("right_tarsus" + n, 0, 0, -(tarsus - l.tarsusBoneBend));
    }

    /** Left leg n: the mirror of the right leg's posture. */
    static Pose legL(int n, float yaw, float raise, float knee, float tarsus) {
        // mirror() renames right_ bones to left_ and negates y and z, so the left hip yaw and the
        // left femur, tibia and tarsus z offsets come out with the opposite sign.
        return legR(n, yaw, raise, knee, tarsus).mirror();
    }

    /** Both sides of leg N in matching postures. */
    static Pose legs(int n, float yaw, float raise, float knee, float tarsus) {
        // The two sides share no bone names, so the overlay order here does not change the result.
        return legR(n, yaw, raise, knee, tarsus).with(legL(n, yaw, raise, knee, tarsus));
    }

    /** Both sides of leg n, kept at their rest yaw. */
    static Pose legsAt(int n, float raise, float knee, float tarsus) {
        // Passing the rest yaw makes the hip offset exactly zero, so the hips are still keyed, but
        // at rest.
        return legs(n, rest(n).restYaw, raise, knee, tarsus);
    }

    /**
     * Arm postures, posed as leg 1. Each array holds {@code {yaw, raise, knee, tarsus}}.
     */
    static Pose armR(float[] a) { return legR(1, a[0], a[1], a[2], a[3]); }
    /**
     * Left arm is leg 1 mirrored, so the same array gives a symmetric posture.
     */
    static Pose armL(float[] a) { return legL(1, a[0], a[1], a[2], a[3]); }
    /**
     * Unlike the two-array overload, this adds no ctl1 entry; callers such as airborne supply ctl
     * separately.
     */
    static Pose arms(float[] a) { return legs(1, a[0], a[1], a[2], a[3]); }
    /** Arm pair with independent right/left postures, with ctl1 set. */
    static Pose arms(float[] right, float[] left) {
        // ctl1 is laid first and both arm sides after; since they touch different bones, each side
        // keeps its own posture.
        return ctl(1f, 1).with(armR(right)).with(armL(left));
    }

    /**
     * Each arm array is an absolute target {yaw, raise, knee, tarsus} read in that order by armR,
     * armL and arms; the arrays are shared across all clips and only read.
     */
    static final float[] ARM_READY = {-72f, 66f, 100f, 10f};   // guard stance
    static final float[] ARM_HIGH  = {-80f, 86f, 80f, 6f};     // raised to strike
    static final float[] ARM_DOWN  = {-78f, 30f, 100f, 6f};    // driven down
    static final float[] ARM_OUT   = {-16f, 60f, 82f, 8f};     // sweep outward
    static final float[] ARM_IN    = {-120f, 40f, 82f, 8f};    // sweep inward
    /** Arms thrust forward. */
    static final float[] ARM_THRUST = {-90f, 16f, 22f, 2f};
    /** Arms drawn back before a thrust. */
    static final float[] ARM_COCKED = {-82f, 60f, 122f, 20f};
    static final float[] ARM_CROSS = {-112f, 80f, 70f, 10f};   // crossed in front
    /** Arms thrown up. */
    static final float[] ARM_UP    = {-62f, 92f, 62f, 6f};
    /** Arms folded against the body. */
    static final float[] ARM_TUCK  = {-55f, 75f, 135f, 30f};

    // ---------------------------------------------------------------------
    // Body postures.
    // ---------------------------------------------------------------------

    /** Neutral pose: every bone at rest. */
    static final Pose STAND = pose();
    /** Breathing pose (slight drop, abdomen and palp twitch). */
    static final Pose BREATHE = pose()
            .p("whole", 0, -0.4f, 0)
            .r("abdomen", 2.5f, 0, 0)
            .r("thorax", 1f, 0, 0)
            .both("palp", -6f, 0, 0)
            .both("fang", 4f, 0, 4);

    /** Body dropped and pitched — a crouch or a pounce wind-up. */
    static Pose crouch(float depth) {
        // Depth drives three channels: crouch(2) gives whole y -2, whole x rotation 1.6 and
        // abdomen x rotation -1.2.
        return pose().p("whole", 0, -depth, 0).r("whole", depth * 0.8f, 0, 0)
                .r("abdomen", -depth * 0.6f, 0, 0);
    }

    /** Rearing: body pitched back and lifted, abdomen and head tilted against it. */
    static Pose rear(float lift, float rise) {
        // rear(30, 3) gives whole y +3, whole x rotation -30, abdomen x 21 and head x 9.
        return pose().p("whole", 0, rise, 0).r("whole", -lift, 0, 0)
                .r("abdomen", lift * 0.7f, 0, 0).r("head", lift * 0.3f, 0, 0);
    }

    /** Airborne: arms in the given posture, the other legs drawn up. */
    static Pose airborne(float[] armPose) {
        // All four ctl bones are set to 1 by the first layer, the arms take the given posture on
        // both sides, and legs 2 to 4 stay at rest yaw with raise, knee and tarsus drawn up.
        return ctl(1f, 1, 2, 3, 4).with(arms(armPose))
                .with(legsAt(2, 48f, 82f, 28f)).with(legsAt(3, 46f, 84f, 28f))
                .with(legsAt(4, 44f, 80f, 28f));
    }

    /** Curled up — legs folded underneath, body dropped. */
    static final Pose FOLDED = ctl(1f, 1, 2, 3, 4).with(arms(ARM_TUCK))
            .with(legsAt(2, 80f, 140f, 40f)).with(legsAt(3, 80f, 140f, 40f))
            .with(legsAt(4, 80f, 140f, 40f))
            .p("whole", 0, -6f, 0).r("whole", 6f, 0, 0)
            .r("abdomen", 6f, 0, 0).both("palp", 30f, 0, 0);
    /** Legs splayed wide. */
    static final Pose SPLAYED = ctl(1f, 1, 2, 3, 4).with(legs(1, -46f, 22f, 40f, 10f))
            .with(legsAt(2, 24f, 44f, 12f)).with(legsAt(3, 24f, 44f, 12f))
            .with(legsAt(4, 22f, 44f, 12f));

    /** Fangs and palps spread open. */
    static final Pose FANGS_OPEN = pose().both("fang", -28f, 0, 22f).both("palp", -24f, 0, 10f);
    /**
     * Closed counterpart of FANGS_OPEN; the left fang gets z +6 through both().
     */
    static final Pose FANGS_SHUT = pose().both("fang", 18f, 0, -6f).both("palp", 10f, 0, 0);

    /** Shiver: the base pose with whole body and abdomen twisted by the given amount. */
    static Pose shake(Pose base, float amp) {
        // These are the base pose's own arrays or a fresh zero triple; they are only read here,
        // and the result is built through with(), which clones.
        float[] whole = base.rot.getOrDefault("whole", new float[]{0, 0, 0});
        float[] abdomen = base.rot.getOrDefault("abdomen", new float[]{0, 0, 0});
        // Keeps the base's whole x, y and abdomen x while adding the twist; shake(FOLDED, 3) turns
        // whole {6, 0, 0} into {6, 0, 1.2} and abdomen {6, 0, 0} into {6, 3, -1.5}. Alternating
        // the sign of amp over frames produces the shiver.
        return base.with(pose()
                .r("whole", whole[0], whole[1], whole[2] + amp * 0.4f)
                .r("abdomen", abdomen[0], abdomen[1] + amp, abdomen[2] - amp * 0.5f));
    }

    /**
     * Builds an {@link AnimationDefinition} from (tick, pose) pairs at 20 ticks
     * per second. A bone missing from a pose is keyed at zero in that frame.
     */
    static AnimationDefinition clip(float length, boolean loop, Object... frames) {
        // Length is given in ticks; dividing by 20 gives seconds, so a length of 60 is 3 seconds.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(length / 20f);
        // This builder call is made only when loop is true.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Frames must alternate a Number tick and a Pose; an odd count overruns the array and a
        // wrong type fails the cast. Times are not sorted, so callers list ticks in ascending
        // order.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((Pose) frames[i + 1]);
        }
        // Union of every bone any frame mentions, so each channel gets exactly one key per frame.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        // A bone missing from a frame is keyed at ZERO there, so the bone returns to rest in that
        // frame; this is why a closing STAND frame resets every moved bone, and in clip 8 the
        // abdomen goes from 0 at tick 0 to -12 at tick 10.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Every rotation-map channel uses the f_232251_ target, while position-map channels
            // below use f_232250_.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return b.m_232282_();
    }

    /**
     * Shared fallback triple, only ever read.
     */
    private static final float[] ZERO = {0, 0, 0};

    /**
     * Indexed by action id; the static block assigns each index from 0 to 22, in an order that
     * does not follow the ids.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[23];

    static {
        // ---- 0 idle -----------------------------------------------------------
        CLIPS[0] = clip(60, true,
                0, STAND,
                30, BREATHE,
                60, STAND);

        // ---- 1 wake (from curled) ---------------------------------------------
        Pose screech = rear(30f, 3f).with(arms(ARM_UP)).with(ctl(1f, 1))
                .with(FANGS_OPEN).r("head", -14f, 0, 0);
        // Overlay replaces FOLDED's whole y of -6 with -5, lifting the body one unit while the
        // folded legs stay.
        Pose warm = FOLDED.with(pose().p("whole", 0, -5f, 0));
        // SPLAYED has no whole position, so this only adds the drop of 2.
        Pose unfurling = SPLAYED.with(pose()
                .p("whole", 0, -2f, 0));
        // ctl2 to ctl4 drop from SPLAYED's 1 to 0.6 while ctl1 stays at 1.
        Pose growing = unfurling.with(ctl(0.6f, 2, 3, 4))
                .with(pose().p("whole", 0, -1f, 0));
        // Only ctl1 and the arms are set; every other bone keyed elsewhere in the clip is zero in
        // this frame.
        Pose risen = ctl(1f, 1).with(arms(ARM_READY));
        // Stirring alternates shake amplitudes of +3 and -3 around FOLDED; the final STAND frame
        // zeroes all channels.
        CLIPS[1] = clip(50, false,
                0, FOLDED,
                8, shake(FOLDED, 3f),       // stirring
                12, shake(FOLDED, -3f),
                15, warm,
                18, unfurling,
                25, growing,
                32, risen,
                38, screech,
                42, shake(screech, 4f),
                45, shake(screech, -4f),
                50, STAND);

        // ---- 2 footwork (in place) ---------------------------------------------
        Pose poseA = crouch(1.5f).with(pose().r("whole", 4f, 0, 0)); // begin tensed
        // poseA alternates thorax yaw of -6 and +6 with the striking arm; the last frame leaves
        // ctl1 at 0.3 instead of zero.
        CLIPS[2] = clip(30, false,
                0, STAND,
                3, poseA.with(arms(ARM_READY, ARM_READY)),
                6, poseA.with(arms(ARM_HIGH, ARM_READY)).r("thorax", 0, -6f, 0),
                8, poseA.with(arms(ARM_DOWN, ARM_READY)).r("thorax", 0, 6f, 0),
                12, poseA.with(arms(ARM_READY, ARM_HIGH)).r("thorax", 0, 6f, 0),
                15, poseA.with(arms(ARM_READY, ARM_DOWN)).r("thorax", 0, -6f, 0),
                19, poseA.with(arms(ARM_HIGH, ARM_READY)).r("thorax", 0, -6f, 0),
                22, poseA.with(arms(ARM_DOWN, ARM_READY)).r("thorax", 0, 6f, 0),
                26, poseA.with(arms(ARM_READY, ARM_READY)),
                30, STAND.with(ctl(0.3f, 1)));

        // ---- 3 leap -----------------------------------------------------------
        Pose coil = crouch(2f).with(arms(ARM_READY, ARM_READY));
        Pose lift = crouch(3.5f).with(arms(ARM_HIGH, ARM_HIGH));
        // The whole pitch set after airborne() goes from -14 to -6 to +10; the clip ends on the
        // airborne pose rather than STAND.
        CLIPS[3] = clip(16, false,
                0, coil,
                4, lift,
                6, airborne(ARM_HIGH).r("whole", -14f, 0, 0),
                12, airborne(ARM_HIGH).r("whole", -6f, 0, 0),
                16, airborne(ARM_DOWN).r("whole", 10f, 0, 0));

        // ---- 4 landing (from a leap) --------------------------------------------
        Pose slam = crouch(3f).with(arms(ARM_DOWN, ARM_DOWN)).with(FANGS_OPEN);
        // slam is keyed at ticks 0 and 8, so it holds unchanged for 8 ticks before easing out.
        CLIPS[4] = clip(22, false,
                0, slam,
                8, slam,
                16, crouch(1f).with(arms(ARM_READY, ARM_READY)),
                22, STAND);

        // ---- 5 combo_a --------------------------------------------------------
        // A right strike, a left strike, then rear up and crash down with both arms.
        Pose cocked = arms(ARM_HIGH, ARM_READY)
                .r("thorax", 0, -8f, 0).r("whole", -4f, 0, 0);
        Pose strikeR = arms(ARM_HIGH, ARM_READY)
                .r("thorax", 0, -10f, 0).r("whole", -6f, 0, 0);
        Pose chop = arms(ARM_DOWN, ARM_READY)
                .r("thorax", 0, 8f, 0).r("whole", 6f, 0, 0).p("whole", 0, -1f, 0);
        Pose cocked2 = arms(ARM_READY, ARM_HIGH)
                .r("thorax", 0, 8f, 0);
        Pose strikeL = arms(ARM_READY, ARM_HIGH)
                .r("thorax", 0, 10f, 0).r("whole", -6f, 0, 0);
        Pose chop2 = arms(ARM_READY, ARM_DOWN)
                .r("thorax", 0, -8f, 0).r("whole", 6f, 0, 0).p("whole", 0, -1f, 0);
        Pose rearHi = rear(16f, 1.5f).with(arms(ARM_HIGH, ARM_HIGH));
        Pose rearPeak = rear(22f, 2f).with(arms(ARM_HIGH, ARM_HIGH)).with(FANGS_OPEN);
        Pose rearCrash = rear(24f, 2.2f).with(arms(ARM_HIGH, ARM_HIGH)).with(FANGS_OPEN);
        // Each strike runs cock, strike, chop over a few ticks, thorax yaw reversing between
        // sides, before the rear-up frames.
        CLIPS[5] = clip(52, false,
                0, STAND,
                6, cocked,                   // coil over the right
                9, strikeR,
                11, chop,
                14, cocked2,                 // draw the left back
                17, strikeL,
                19, chop2,
                24, rearHi,                  // rise up
                30, rearPeak,
                33, rearCrash,
                35, crouch(2.5f).with(arms(ARM_DOWN, ARM_DOWN)).with(FANGS_SHUT),
                42, crouch(2f).with(arms(ARM_DOWN, ARM_DOWN)),
                52, STAND);

        // ---- 6 combo_b (crossed arms, then a two-armed thrust) ------------------
        Pose crossed = rear(10f, 1f).with(arms(ARM_CROSS, ARM_CROSS)).with(FANGS_OPEN);
        // Lighter rear than crossed, used as the lead-in frame.
        Pose tuck = rear(6f, 0.5f).with(arms(ARM_READY, ARM_READY));
        Pose rearSpear = rear(8f, 0.5f).with(arms(ARM_COCKED, ARM_COCKED))
                .p("whole", 0, 0.5f, 2f);
        Pose stabDown = crouch(1.5f).with(arms(ARM_THRUST, ARM_THRUST))
                .p("whole", 0, -1.5f, -3f).with(FANGS_SHUT);
        Pose stabHold = crouch(1.5f).with(arms(ARM_THRUST, ARM_THRUST))
                .p("whole", 0, -1.5f, -2.5f);
        // The frames at ticks 20 and 24 replace the whole rotation of crossed, setting pitch -12
        // and -10 with a roll of +1 then -1.
        CLIPS[6] = clip(46, false,
                0, STAND,
                8, tuck,
                14, crossed,
                20, crossed.with(pose().r("whole", -12f, 0, 1f)),
                24, crossed.with(pose().r("whole", -10f, 0, -1f)),
                26, rearSpear,                                     // both arms drawn back
                28, stabDown,
                34, stabHold,
                46, STAND);

        // ---- 7 combo_c ------------------------------------------------------------
        Pose spellUp = rear(14f, 1.5f).with(arms(ARM_UP, ARM_UP)).with(FANGS_OPEN);
        Pose spellMax = rear(18f, 2f).with(arms(ARM_HIGH, ARM_UP));
        Pose recoil = crouch(1.5f).with(arms(ARM_IN, ARM_READY)).r("thorax", 0, 10f, 0);
        Pose squat = crouch(1f).with(arms(ARM_IN, ARM_READY)).r("thorax", 0, 8f, 0);
        CLIPS[7] = clip(26, false,
                0, STAND,
                4, spellUp,
                7, spellMax,
                9, recoil,
                14, squat,
                26, STAND);

        // ---- 8 (abdomen raised) -----------------------------------------------------
        CLIPS[8] = clip(10, false,
                0, STAND,
                10, pose().r("abdomen", -12f, 0, 0).r("whole", 4f, 0, 0));

        // ---- 9 (abdomen swung, then a hop) --------------------------------------------
        Pose cock = pose().r("abdomen", -38f, 0, 0).r("whole", 8f, 0, 0)
                .p("whole", 0, -1f, 0);
        // Frames 10 to 18 replace the abdomen triple of cock, swinging its yaw between about +10
        // and -11.
        CLIPS[9] = clip(40, false,
                0, pose().r("abdomen", -12f, 0, 0).r("whole", 4f, 0, 0),
                8, cock,
                10, cock.with(pose().r("abdomen", -40f, 10f, 4f)),
                12, cock.with(pose().r("abdomen", -38f, -10f, -4f)),
                14, cock.with(pose().r("abdomen", -42f, 11f, 4f)),
                16, cock.with(pose().r("abdomen", -38f, -11f, -4f)),
                18, cock.with(pose().r("abdomen", -42f, 10f, 4f)),
                20, cock,
                22, crouch(2.5f).with(pose().r("abdomen", -46f, 0, 0)),
                25, airborne(ARM_READY).with(pose().r("abdomen", -50f, 0, 0).r("whole", -6f, 0, 0))
                        .p("whole", 0, 1.5f, 0),
                28, crouch(3.5f).with(pose().r("abdomen", 22f, 0, 0).r("whole", -8f, 0, 0)),
                34, crouch(2.5f).with(pose().r("abdomen", 16f, 0, 0).r("whole", -6f, 0, 0)),
                40, STAND);

        // ---- 10 (standing hold) -------------------------------------------------------
        CLIPS[10] = clip(16, false,
                0, STAND,
                16, STAND);

        // ---- 11 (rear high, crash down) -----------------------------------------------
        Pose reared = rear(46f, 4f).with(arms(ARM_HIGH, ARM_HIGH)).with(ctl(0.7f, 2))
                .with(legsAt(2, 70f, 104f, 24f)).with(FANGS_OPEN);
        // The frame at tick 20 replaces the reared whole pitch of -46 with -50; it does not add to
        // it.
        CLIPS[11] = clip(42, false,
                0, STAND,
                8, rear(24f, 2f).with(arms(ARM_UP, ARM_UP)),
                16, reared,
                20, reared.with(pose().r("whole", -50f, 0, 0)),
                22, crouch(2.5f).with(arms(ARM_DOWN, ARM_DOWN)).with(FANGS_SHUT).r("whole", 10f, 0, 0),
                30, crouch(2f).with(arms(ARM_DOWN, ARM_DOWN)).r("whole", 6f, 0, 0),
                42, STAND);

        // ---- 12 (crouch to jump) ------------------------------------------------------
        Pose plant = crouch(4f).with(arms(ARM_READY, ARM_READY));
        Pose tense = crouch(4.5f).with(arms(ARM_HIGH, ARM_HIGH));
        // Ends on tense rather than STAND, so nothing returns to rest at its end.
        CLIPS[12] = clip(12, false,
                0, STAND,
                8, plant,
                12, tense);

        // ---- 13 (in the air) ----------------------------------------------------------
        CLIPS[13] = clip(14, false,
                0, airborne(ARM_HIGH).r("whole", -16f, 0, 0),
                6, airborne(ARM_HIGH).r("whole", -8f, 0, 0).with(FANGS_OPEN),
                11, airborne(ARM_UP).r("whole", 2f, 0, 0),
                14, airborne(ARM_DOWN).r("whole", 10f, 0, 0));

        // ---- 14 (landing, longer recovery) --------------------------------------------
        CLIPS[14] = clip(24, false,
                0, slam,
                8, slam,
                16, crouch(1f).with(arms(ARM_READY, ARM_READY)),
                24, STAND);

        // ---- 15 (stand tall, sway, drop) ----------------------------------------------
        Pose tallStrk = pose().p("whole", 0, 6.5f, 0).r("abdomen", -6f, 0, 0);
        // strkR and strkL only add a whole roll of +2 or -2 to tallStrk.
        Pose strkR = tallStrk.with(pose().r("whole", 0, 0, 2f));
        Pose strkL = tallStrk.with(pose().r("whole", 0, 0, -2f));
        // whole y goes from 6.5 to 7, then at the next tick crashEnd sets -7, a drop of 14 units
        // in one tick.
        Pose rearEnd = tallStrk.with(pose().p("whole", 0, 7f, 0));
        Pose crashEnd = pose().p("whole", 0, -7f, 0).r("abdomen", 10f, 0, 0)
                .with(FANGS_OPEN);
        Pose settleEnd = pose().p("whole", 0, -6f, 0).r("abdomen", 8f, 0, 0);
        CLIPS[15] = clip(44, false,
                0, STAND,
                12, tallStrk,
                16, strkR, 20, strkL,
                23, rearEnd,
                24, crashEnd,
                32, settleEnd,
                44, STAND);

        // ---- 16 (head thrown back, then forward) --------------------------------------
        Pose screechBase = rear(14f, 1.5f).with(FANGS_OPEN).r("head", -26f, 0, 0);
        Pose thrown = rear(10f, 1f).with(FANGS_OPEN).r("head", -30f, 0, 0)
                .p("whole", 0, 1f, -1.5f);
        Pose yowl = crouch(2f).with(FANGS_SHUT).r("head", 22f, 0, 0)
                .p("whole", 0, -2f, -2.5f);
        Pose settle = crouch(1.5f).with(FANGS_SHUT).r("head", 14f, 0, 0)
                .p("whole", 0, -1.5f, -2f);
        // ctl1 is 1 for the first three poses and 0.5 in the settle frame.
        CLIPS[16] = clip(26, false,
                0, STAND,
                8, screechBase.with(ctl(1f, 1)).with(arms(ARM_READY)),
                11, thrown.with(ctl(1f, 1)).with(arms(ARM_READY)),
                13, yowl.with(ctl(1f, 1)).with(arms(ARM_READY)),
                18, settle.with(ctl(0.5f, 1)).with(arms(ARM_READY)),
                26, STAND);

        // ---- 21 (right arm sweep) -----------------------------------------------------
        CLIPS[21] = clip(22, false,
                0, STAND,
                5, arms(ARM_OUT, ARM_READY).r("thorax", 0, -14f, 0),
                8, arms(ARM_IN, ARM_READY).r("thorax", 0, 12f, 0).r("whole", 4f, 0, 0),
                13, arms(ARM_IN, ARM_READY).r("thorax", 0, 10f, 0),
                22, STAND);

        // ---- 17 (legs spread low) -----------------------------------------------------
        Pose spread = crouch(3f).with(SPLAYED).with(legs(1, -40f, 26f, 46f, 12f));
        // Later layers win, so legs(1, ...) replaces SPLAYED's leg 1, and the sway frames replace
        // the whole rotation of crouch(3) ({2.4, 0, 0}) rather than adding to it.
        CLIPS[17] = clip(40, false,
                0, STAND,
                6, spread,
                9, spread.with(pose().r("whole", 4f, 0, -4f)),
                16, spread.with(pose().r("whole", 4f, 0, -6f)),
                23, spread.with(pose().r("whole", 2f, 0, -3f)),
                28, crouch(1.5f).with(SPLAYED.with(ctl(0.5f, 1, 2, 3, 4))),
                40, STAND);

        // ---- 18 (reared, fangs open, head sweeping) -----------------------------------
        Pose spraying = rear(16f, 1.5f).with(FANGS_OPEN).with(arms(ARM_READY, ARM_READY))
                .r("head", 10f, 0, 0);
        // Head triples replace spraying's head x of 10, giving pitch -10 and then yaw of +6 and
        // -6.
        CLIPS[18] = clip(48, false,
                0, STAND,
                8, rear(10f, 1f).with(arms(ARM_READY, ARM_READY)),
                12, spraying.with(pose().r("head", -10f, 0, 0)),
                14, spraying,
                20, spraying.with(pose().r("head", 12f, 6f, 0)),
                26, spraying.with(pose().r("head", 12f, -6f, 0)),
                32, spraying,
                38, rear(6f, 0.5f).with(FANGS_SHUT).with(arms(ARM_READY, ARM_READY)),
                48, STAND);

        // ---- 19 (shivering, then arms up) ---------------------------------------------
        Pose bristle = crouch(1f).with(arms(ARM_READY, ARM_READY)).with(FANGS_OPEN);
        // crouch(1) gives a whole rotation of {0.8, 0, 0}, so shake(bristle, 3) yields whole {0.8,
        // 0, 1.2} and abdomen {-0.6, 3, -1.5}.
        CLIPS[19] = clip(40, false,
                0, STAND,
                4, shake(bristle, 3f),
                6, shake(bristle, -3f),
                8, shake(bristle, 4f),
                10, shake(bristle, -4f),
                12, shake(bristle, 4f),
                14, shake(bristle, -4f),
                16, shake(bristle, 3f),
                18, rear(12f, 1.5f).with(arms(ARM_UP, ARM_UP)).p("whole", 0, 1.5f, 1.5f),
                24, rear(8f, 1f).with(arms(ARM_READY, ARM_READY)),
                40, STAND);

        // ---- 20 (flattened to the ground) ---------------------------------------------
        Pose flat = SPLAYED.with(pose().p("whole", 0, -7f, 0).r("whole", 6f, 0, 3f)
                .r("abdomen", 6f, 0, -4f).r("head", 12f, 0, 0));
        // flat overlays SPLAYED with whole y -7; the frame at tick 20 changes only the whole roll,
        // from 3 to -2.
        CLIPS[20] = clip(44, false,
                0, STAND,
                4, flat,
                20, flat.with(pose().r("whole", 6f, 0, -2f)),
                32, flat,
                38, crouch(3f).with(ctl(0.4f, 1, 2, 3, 4)),
                44, STAND);

        // ---- 22 (jump with arms tucked, ends crouched) ---------------------------------
        CLIPS[22] = clip(44, false,
                0, STAND,
                6, crouch(4f).with(arms(ARM_READY, ARM_READY)),
                8, airborne(ARM_TUCK).r("whole", -18f, 0, 0),
                17, airborne(ARM_TUCK).r("whole", -6f, 0, 0),
                26, crouch(2.5f),
                44, crouch(1.5f).with(pose().r("head", -10f, 0, 0)));
    }

    /** The clip for an action id, or null if the id is out of range. */
    public static AnimationDefinition clip(int action) {
        // Ids below 0 or at 23 and above give null; each call for the same id returns the same
        // shared definition.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    private SecondSisterAnimations() {}
}
