/*
 * Builds the boss's client-side keyframe animations out of static poses. A Pose holds per-bone
 * rotation, position and scale triples set by chained calls and combined through copy, with
 * (overlay) and mirror; the constants below are shared silhouettes reused as keys. clip(float,
 * boolean, Object...) turns tick/pose pairs into an AnimationDefinition, giving every bone named
 * in any key its own channel and filling neutral values where a key omits it. The static
 * initializer fills an action-indexed table and a table of headswing clips per swing count, timed
 * from ElderAmourwormEntity.SWINGS and THRASH_SLAMS; clip(int) and clip(int, int) look them up.
 */
package com.elneren.wukong.client.boss.elderamourworm;

import com.elneren.wukong.boss.elderamourworm.ElderAmourwormEntity;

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
 * Holds only static members and a private constructor, so the poses and clips are built once when
 * the class initializes and are shared by every caller.
 */
public final class ElderAmourwormAnimations {

    /**
     * A mutable set of bone transforms: r, both, p and s change this instance and return it for
     * chaining, while copy, with and mirror return a new Pose. Calling a setter on a shared
     * constant would alter every clip built from it later, which is why overlays are built on a
     * fresh pose() and merged with with().
     */
    static final class Pose {
        /**
         * Maps a bone name to a three-float triple; the insertion order of these LinkedHashMaps
         * decides the order in which clip() adds channels. A put replaces the whole triple, so a
         * later call for the same bone overwrites the earlier one rather than adding to it.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();
        final Map<String, float[]> scale = new LinkedHashMap<>();

        Pose r(String bone, float rx, float ry, float rz) { rot.put(bone, new float[]{rx, ry, rz}); return this; }
        /**
         * Sets a mirrored pair: right_<bone> gets the values as given, and left_<bone> keeps x but
         * negates y and z. For example both("leg1", -14, 0, 6) stores right_leg1 (-14, 0, 6) and
         * left_leg1 (-14, 0, -6), the same convention mirror() uses.
         */
        Pose both(String bone, float rx, float ry, float rz) {
            rot.put("right_" + bone, new float[]{rx, ry, rz});
            rot.put("left_" + bone, new float[]{rx, -ry, -rz});
            return this;
        }
        /** rears / leans the long trunk by deg, eased over the segments */
        Pose column(float deg, float bend) {
            // Splits deg and bend over four bones with weights that each sum to 1.0
            // (0.34+0.28+0.20+0.18 and 0.34+0.28+0.22+0.16), so the trunk turns by deg in total.
            // column(-36, 0) gives body1 -12.24, body2 -10.08, body3 -7.2 and hood -6.48 about x.
            // Any r() for these bones chained after it overwrites its value, as SIDE_L does for
            // body1 and hood.
            return r("body1", deg * 0.34f, 0, bend * 0.34f).r("body2", deg * 0.28f, 0, bend * 0.28f)
                    .r("body3", deg * 0.20f, 0, bend * 0.22f).r("hood", deg * 0.18f, 0, bend * 0.16f);
        }
        /**
         * Stores a position triple; the first component is the one mirror() negates, so it is the
         * sideways axis.
         */
        Pose p(String bone, float z, float y, float depth) {
            pos.put(bone, new float[]{z, y, depth});
            return this;
        }
        Pose s(String bone, float x, float y, float z) {
            scale.put(bone, new float[]{x, y, z});
            return this;
        }
        /**
         * Clones each array as well as each map, so the copy shares no triple with this pose.
         */
        Pose copy() {
            Pose pose = new Pose();
            rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
            return pose;
        }
        /** this pose with the extra bones laid on top */
        Pose with(Pose add) {
            // Overlays bone by bone: every bone in add replaces this pose's triple whole, bones
            // found only in this pose are kept, and neither operand changes. REAR_DEEP therefore
            // keeps REAR's base position and legs while body1..body3 take column(-48) and hood
            // takes -14.
            Pose pose = this.copy();
            add.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            add.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            add.scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
            return pose;
        }
        /** the mirror image of a single-sided pose (right <-> left swap, flip sign) */
        Pose mirror() {
            Pose pose = new Pose();
            // Rotations keep x and flip y and z, positions flip only the first component, and
            // scales are copied unchanged, each under the swapped side name. Unprefixed bones keep
            // their names but are still flipped: SIDE_L's body1 (6, -22, 13) becomes (6, 22, -13)
            // in SIDE_R, and its base position (0.6, 0, 0) becomes (-0.6, 0, 0).
            rot.forEach((k, v) -> pose.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> pose.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            scale.forEach((k, v) -> pose.scale.put(swap(k), v.clone()));
            return pose;
        }
        private static String swap(String bone) {
            // The offsets 6 and 5 are the lengths of "right_" and "left_"; a name with neither
            // prefix comes back as it is.
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /**
     * Each call returns a new empty pose, so setters chained on it touch no shared constant.
     */
    static Pose pose() {
        return new Pose();
    }

    // ---------------- shared silhouettes ----------------
    static final Pose STAND = pose();

    /** the two alternating idle breathing poses */
    static final Pose BREATHE_A = pose()
            .r("body1", -1f, 0f, 0f).r("body2", 0f, 0f, 1.5f).r("body3", 1f, 0f, 1f)
            .r("hood", 2f, 4f, 0f).r("tail4", 0f, 5f, 0f).r("tip", 0f, 8f, 0f)
            .both("leg1", -4f, 0f, 0f).both("claw2", -6f, 0f, 0f);
    /**
     * Each breathing pose names one claw bone that the other lacks (claw2 in A, claw3 here);
     * clip() gives the missing one zeros, so the two claws move in turn.
     */
    static final Pose BREATHE_B = pose()
            .r("body1", 1f, 0f, 0f).r("body2", 0f, 0f, -1.5f).r("body3", -1f, 0f, -1f)
            .r("hood", -1f, -4f, 0f).r("tail4", 0f, -5f, 0f).r("tip", 0f, -8f, 0f)
            .both("leg1", 3f, 0f, 0f).both("claw3", -6f, 0f, 0f);

    /** trunk-erect rear */
    static final Pose REAR = pose()
            .column(-36f, 0f).p("base", 0f, 0f, 0.8f)
            .both("leg1", -14f, 0f, 6f).both("leg2", -10f, 0f, 6f)
            .r("tail1", -2f, 0f, 0f);
    static final Pose REAR_DEEP = REAR.with(pose()
            .column(-48f, 0f).r("hood", -14f, 0f, 0f));
    /** head-down spit: the hood drops while the body arches */
    static final Pose SPIT_OUT = pose()
            .column(30f, 0f).r("hood", 10f, 0f, 0f).p("base", 0f, 0f, -0.6f)
            .both("leg1", -30f, 0f, 10f).both("leg2", -24f, 0f, 8f);
    /** the reel: trunk-erect, head craned up */
    static final Pose REEL = pose()
            .r("base", -6f, 0f, 0f).column(-52f, 0f).p("base", 0f, -0.5f, 2f)
            .r("tail1", -4f, 0f, 0f).r("tail2", 3f, 0f, 0f)
            .both("leg1", -40f, 0f, 0f).both("leg2", -40f, 0f, 0f).both("leg3", -40f, 0f, 0f)
            .both("claw1", -30f, 0f, 0f).both("claw2", -30f, 0f, 0f);
    /**
     * Keeps all of REEL and replaces only hood and body3, so alternating REEL and REEL_SHAKE keys
     * moves just the head and upper trunk.
     */
    static final Pose REEL_SHAKE = REEL.with(pose().r("hood", -18f, 4f, 0f).r("body3", -12f, 0f, 2f));
    /** full-stretch lunge, snapping forward-down */
    static final Pose LUNGE = pose()
            .r("base", 18f, 0f, 0f).r("body1", 30f, 0f, 0f).r("body2", 16f, 0f, 0f)
            .r("body3", 10f, 0f, 0f).r("hood", 4f, 0f, 0f).p("base", 0f, 0.5f, -1f)
            .r("tail1", 8f, 0f, 0f).r("tail2", -4f, 0f, 0f).r("tail3", -4f, 0f, 0f)
            .both("leg1", -80f, 0f, 10f).both("leg2", -80f, 0f, 10f).both("leg3", -70f, 0f, 10f)
            .both("claw1", -20f, 0f, 0f);
    /** lying flat on the ground, legs splayed */
    static final Pose FLAT = pose()
            .r("base", 14f, 0f, 0f).r("body1", 62f, 0f, 0f).r("body2", 10f, 0f, 0f)
            .r("body3", 4f, 0f, 0f).r("hood", -6f, 0f, 0f).p("base", 0f, -0.5f, -1f)
            .both("leg1", -60f, 0f, 30f).both("leg2", -60f, 0f, 30f).both("leg3", -50f, 0f, 30f)
            .both("claw1", 20f, 0f, 0f).both("claw2", 20f, 0f, 0f).both("claw3", 20f, 0f, 0f);
    /**
     * Overlays body1, hood and the tail bones onto FLAT; CLIPS[3] also uses its mirror(), which
     * flips the y and z twists to the other side.
     */
    static final Pose FLAT_TWITCH = FLAT.with(pose()
            .r("body1", 60f, 0f, 2f).r("hood", -4f, 6f, 0f).r("tail3", 0f, 8f, 0f)
            .r("tail4", 0f, 10f, 0f).r("tip", 6f, 12f, 0f));
    /** rising back: legs push the flattened body off the floor */
    static final Pose PUSH = pose()
            .r("base", 10f, 0f, 0f).r("body1", 44f, 0f, 0f).r("body2", 8f, 0f, 0f)
            .r("body3", 0f, 0f, 0f).r("hood", -14f, 0f, 0f).p("base", 0f, -0.2f, -0.6f)
            .both("leg1", -10f, 0f, 20f).both("leg2", -14f, 0f, 20f).both("leg3", -10f, 0f, 20f)
            .both("claw1", 30f, 0f, 0f).both("claw2", 30f, 0f, 0f);
    /** half-risen transition between flat and standing */
    static final Pose HALF_UP = pose()
            .column(24f, 0f).r("hood", -8f, 0f, 0f).both("leg1", -20f, 0f, 10f);
    /** tall rear before a slam */
    static final Pose HIGH = pose()
            .column(-56f, 0f).r("hood", -20f, 0f, 0f).p("base", 0f, 0.5f, 1.2f)
            .both("leg1", -30f, 0f, 14f).both("leg2", -24f, 0f, 12f);
    /** the slam: front legs driving the body down */
    static final Pose SLAM = pose()
            .r("base", 10f, 0f, 0f).r("body1", 44f, 0f, 0f).r("body2", 22f, 0f, 0f)
            .r("body3", 12f, 0f, 0f).r("hood", 2f, 0f, 0f).p("base", 0f, -0.5f, -0.8f)
            .both("leg1", -70f, 0f, 20f).both("leg2", -70f, 0f, 20f).both("claw1", 10f, 0f, 0f);
    static final Pose SLAM_SAG = SLAM.with(pose().r("body1", 46f, 0f, 0f).r("hood", -2f, 0f, 0f));
    /** side / middle headswing silhouettes */
    static final Pose SIDE_L = pose()
            .column(18f, 38f).r("body1", 6f, -22f, 13f).r("hood", 4f, -12f, 6f)
            .p("base", 0.6f, 0f, 0f).both("leg1", -30f, 0f, 10f);
    static final Pose SIDE_R = SIDE_L.mirror();
    static final Pose MIDDLE = pose().column(34f, 0f).both("leg1", -50f, 0f, 14f).both("leg2", -44f, 0f, 14f);
    /** whole tail arcing up over the back */
    static final Pose TAIL_CURL = pose()
            .r("tail1", 18f, -32f, 0f).r("tail2", 32f, 0f, 0f).r("tail3", 38f, 0f, 0f)
            .r("tail4", 36f, 0f, 0f).r("tip", 30f, 0f, 0f).column(8f, 14f)
            .both("leg1", -20f, 0f, 6f);
    static final Pose TAIL_CURL_B = TAIL_CURL.with(pose()
            .r("tail1", 20f, -26f, 0f).r("tail4", 30f, 0f, 0f).r("tip", 38f, 0f, 0f));
    static final Pose TAIL_HALF = pose()
            .r("tail1", 8f, 0f, 0f).r("tail2", 14f, 0f, 0f).r("tail3", 16f, 0f, 0f)
            .r("tail4", 18f, 0f, 0f).r("tip", 16f, 0f, 0f);
    /** tail thrash: winding up to one side, then throwing the body to the other */
    static final Pose WIND_L = pose()
            .column(-20f, 34f).p("base", 0.5f, 0.5f, 0f)
            .both("leg1", -40f, 0f, 20f);
    static final Pose WIND_R = WIND_L.mirror();
    static final Pose THRASH_R = pose()
            .r("base", 4f, 0f, -8f).column(68f, -60f).r("hood", 6f, 0f, -10f)
            .p("base", -0.8f, -0.6f, -0.5f)
            .both("leg1", -60f, 0f, 20f).both("leg2", -60f, 0f, 20f);
    /**
     * The mirror flips the base rotation z from -8 to 8 and the base position from -0.8 to 0.8
     * along with the sideways bend, so the third thrash key lands opposite the first.
     */
    static final Pose THRASH_L = THRASH_R.mirror();
    /** slump after the thrash */
    static final Pose SLUMP = pose()
            .r("base", 6f, 0f, 0f).column(42f, 0f).r("hood", 12f, 0f, 0f)
            .p("base", 0f, -1f, -0.3f)
            .both("leg1", 20f, 0f, 0f).both("leg2", 20f, 0f, 0f).both("leg3", 16f, 0f, 0f)
            .both("claw1", 30f, 0f, 0f);
    static final Pose SLUMP_B = SLUMP.with(pose().column(46f, 0f).r("hood", 16f, 0f, 0f));
    /** coil: compress and squash, then spring open */
    static final Pose COIL = pose()
            .r("body1", -12f, 0f, 0f).r("body2", 16f, 0f, 0f).r("body3", -14f, 0f, 0f)
            .r("hood", 8f, 0f, 0f).p("base", 0f, -1.5f, 1f).s("base", 1.12f, 0.86f, 1.12f)
            .r("tail1", -3f, 0f, 0f).r("tail2", -3f, 0f, 0f)
            .both("leg1", -40f, 0f, 0f);
    static final Pose STRETCH = pose()
            .r("base", 20f, 0f, 0f).r("body1", 12f, 0f, 0f).r("body2", 6f, 0f, 0f)
            .r("body3", 4f, 0f, 0f).r("hood", 6f, 0f, 0f)
            .r("tail1", -12f, 0f, 0f).r("tail2", -8f, 0f, 0f).r("tail3", -6f, 0f, 0f)
            .both("leg1", -70f, 0f, 20f).both("leg2", -70f, 0f, 20f).both("leg3", -60f, 0f, 20f);
    /** staggers before falling flat */
    static final Pose TOTTER_A = pose().column(-6f, 22f).r("hood", 0f, 0f, 6f).p("base", 0.4f, 0f, 0f);
    static final Pose TOTTER_B = pose().column(12f, -24f).r("hood", 4f, 0f, -8f).p("base", -0.4f, 0f, 0f);
    static final Pose TOTTER_C = pose().column(24f, 10f);
    static final Pose FALLING = pose().r("base", 8f, 0f, 0f).column(76f, 0f)
            .both("leg1", -50f, 0f, 20f).both("leg2", -50f, 0f, 20f);

    // ---------------- sequencer ----------------

    /** [tick, pose, ...] pairs -> a clip; ticks are converted to seconds */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... tracks) {
        // lengthTicks is divided by 20 before it reaches the builder, so a 60-tick clip passes
        // 3.0.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) {
            builder.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // tracks must alternate a Number tick and a Pose; an odd count throws
        // ArrayIndexOutOfBoundsException on tracks[i + 1], and a wrong type throws
        // ClassCastException. Keys stay in the order given and nothing sorts them, so callers list
        // ticks in ascending order; the headswing and thrash clips rely on the entity's tick
        // tables to keep that order.
        for (int i = 0; i < tracks.length; i += 2) {
            times.add(((Number) tracks[i]).floatValue() / 20f);
            poses.add((Pose) tracks[i + 1]);
        }
        // Collects every bone that any key mentions, per kind, so each channel gets exactly one
        // keyframe per key even where most keys leave the bone out.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> scaleBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
            scaleBones.addAll(pose.scale.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A key that omits the bone contributes zeros, so a bone named in only some keys
                // returns to neutral in the others; STAND, being empty, sets every bone neutral.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        // scale keys use a different interpolation than rotation and position
        for (String bone : scaleBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Scale falls back to ONE rather than ZERO, so a key without a scale entry
                // restores normal size; COIL's squash of base (1.12, 0.86, 1.12) returns to 1 at
                // the STRETCH key.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * Static fields initialize in textual order, and IDLE_CLIP below already reads ZERO for bones
     * its keys omit. Moving these arrays after it would leave them null at that first clip() call.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};

    // ---------------- the idle: a quiet segmented breathe ----------------
    static final AnimationDefinition IDLE_CLIP = clip(60f, true,
            0, BREATHE_A,
            30, BREATHE_B,
            60, BREATHE_A);

    // ---------------- the crawl: a ripple along the tail ----------------
    public static final AnimationDefinition CRAWL = clip(24f, true,
            0, pose().r("tail1", 4f, 0, 0).r("tail2", -4f, 0, 0).r("tail3", 4f, 0, 0)
                    .r("tail4", -4f, 0, 0).r("body1", -2f, 0, 0),
            6, pose().r("tail1", 0, 0, 0).r("tail2", 4f, 0, 0).r("tail3", -4f, 0, 0)
                    .r("tail4", 4f, 0, 0).r("body1", 0, 0, 0).p("base", 0, 0.6f, -0.5f),
            12, pose().r("tail1", -4f, 0, 0).r("tail2", 0, 0, 0).r("tail3", 4f, 0, 0)
                    .r("tail4", -4f, 0, 0).r("body1", 2f, 0, 0),
            18, pose().r("tail1", 0, 0, 0).r("tail2", -4f, 0, 0).r("tail3", 0, 0, 0)
                    .r("tail4", 4f, 0, 0).r("body1", 0, 0, 0).p("base", 0, 0.6f, 0.5f),
            24, pose().r("tail1", 4f, 0, 0).r("tail2", -4f, 0, 0).r("tail3", 4f, 0, 0)
                    .r("tail4", -4f, 0, 0).r("body1", -2f, 0, 0));

    // ---------------- the action library ----------------
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[13];
    /**
     * Sized SWINGS.length + 1 so a swing count can index it directly; slots 0 and 1 are never
     * filled, which clip(int, int) guards against.
     */
    private static final AnimationDefinition[] HEADSWING_CLIPS = new AnimationDefinition[ElderAmourwormEntity.SWINGS.length + 1];

    static {
        // The index is the action number passed to clip(int); every slot from 0 to 12 is assigned
        // below, in any order, since the clips are independent. The idle and CRAWL are the only
        // clips built with loop set, and each ends on its starting pose (BREATHE_A at 0 and 60;
        // the tick-24 ripple equals tick 0), so the wrap shows no jump.
        CLIPS[0] = IDLE_CLIP;
        // spit: rise -> snap the head down -> hold -> recover
        CLIPS[1] = clip(34f, false,
                0, STAND,
                8, REAR,
                13, REAR_DEEP,
                15, SPIT_OUT.with(pose().r("hood", 16f, 0, 0)),
                22, SPIT_OUT,
                34, STAND);
        // reel: erect pose with shakes, then the lunge down to flat
        CLIPS[2] = clip(46f, false,
                0, STAND,
                10, REEL,
                15, REEL_SHAKE,
                19, REEL,
                21, REEL_SHAKE,
                25, LUNGE,
                29, LUNGE.with(pose().r("body1", 46f, 0, 0)),
                31, FLAT.with(pose().p("base", 0, -1f, -1f)),
                35, FLAT,
                46, FLAT);
        // lying flat, twitching to one side and then the other
        CLIPS[3] = clip(56f, false,
                0, FLAT,
                14, FLAT_TWITCH,
                28, FLAT,
                42, FLAT_TWITCH.mirror(),
                56, FLAT);
        // rise: push up from flat, half up, then standing
        CLIPS[4] = clip(26f, false,
                0, FLAT,
                8, PUSH,
                16, HALF_UP,
                26, STAND);
        // rear slam: raise up, slam down, recover
        CLIPS[5] = clip(40f, false,
                0, STAND,
                10, HIGH.with(pose().column(-40f, 0)),
                15, HIGH,
                18, SLAM,
                24, SLAM_SAG,
                30, SLAM,
                40, STAND);
        // headswing: a clip per swing count
        for (int swings = 2; swings <= ElderAmourwormEntity.SWINGS.length; swings++) {
            // Builds one clip per count from 2 up to SWINGS.length, each timed from the first
            // swings entries of SWINGS.
            HEADSWING_CLIPS[swings] = headswingClip(swings);
        }
        // The generic headswing is the clip with the most swings, which clip(int, int) also
        // returns for counts that have no exact clip.
        CLIPS[6] = HEADSWING_CLIPS[ElderAmourwormEntity.SWINGS.length];
        // tail sweep: curl the tail over, lash, settle
        CLIPS[12] = clip(40f, false,
                0, STAND,
                5, TAIL_CURL.with(pose().column(4f, 8f)),
                14, TAIL_CURL_B,
                22, TAIL_CURL,
                28, TAIL_CURL_B,
                34, TAIL_HALF,
                40, STAND);
        // three rear-and-spit cycles
        CLIPS[7] = clip(58f, false,
                0, STAND,
                11, REAR,
                15, REAR_DEEP,
                17, SPIT_OUT,
                22, STAND.with(pose().column(10f, 0)),
                26, STAND.with(pose().column(10f, 0)),
                29, REAR_DEEP,
                31, SPIT_OUT,
                36, STAND.with(pose().column(10f, 0)),
                40, STAND.with(pose().column(10f, 0)),
                43, REAR_DEEP,
                45, SPIT_OUT,
                50, STAND.with(pose().column(10f, 0)),
                58, STAND);
        // deep rest: tail over in long slow arcs, then back down
        CLIPS[8] = clip(84f, false,
                0, STAND,
                8, TAIL_HALF,
                16, TAIL_CURL,
                30, TAIL_CURL_B,
                44, TAIL_CURL,
                58, TAIL_CURL_B,
                64, TAIL_CURL,
                74, TAIL_HALF,
                84, STAND);
        // tail thrash: whip side to side, then slump
        CLIPS[9] = clip(96f, false,
                0, STAND,
                10, WIND_L.with(TAIL_HALF),
                ElderAmourwormEntity.THRASH_SLAMS[0], THRASH_R.with(TAIL_HALF),
                ElderAmourwormEntity.THRASH_SLAMS[0] + 7, WIND_R.with(TAIL_HALF),
                ElderAmourwormEntity.THRASH_SLAMS[1], THRASH_L.with(TAIL_HALF),
                ElderAmourwormEntity.THRASH_SLAMS[1] + 7, WIND_L.with(TAIL_HALF),
                ElderAmourwormEntity.THRASH_SLAMS[2], THRASH_R.with(TAIL_HALF),
                ElderAmourwormEntity.THRASH_SLAMS[2] + 5, THRASH_R,
                64, SLUMP,
                78, SLUMP_B,
                90, SLUMP,
                96, STAND);
        // coil into a ball, hold the tension, spring open and drop flat
        CLIPS[10] = clip(50f, false,
                0, STAND,
                8, COIL,
                15, COIL.with(pose().p("base", 0, -2f, 1f)),
                19, STRETCH,
                27, STRETCH.with(pose().r("body1", 30f, 0, 0).r("base", 26f, 0, 0)),
                30, FLAT.with(pose().p("base", 0, -1.2f, -1f)),
                34, FLAT,
                50, FLAT);
        // staggered steps, then falling flat
        CLIPS[11] = clip(30f, false,
                0, STAND,
                6, TOTTER_A,
                12, TOTTER_B,
                17, TOTTER_C,
                21, FALLING,
                25, FLAT.with(pose().p("base", 0, -1f, -1f)),
                30, FLAT);
    }

    /** n swings: side-middle-side alternating each swing, ending in a slam */
    private static AnimationDefinition headswingClip(int swings) {
        // Starts at STAND and reaches SIDE_L six ticks before the first swing as the wind-up;
        // List.of boxes the ticks as Integer, which clip() reads through Number.
        List<Object> tracks = new ArrayList<>(List.of(
                0, STAND, ElderAmourwormEntity.SWINGS[0] - 6, SIDE_L));
        // The keys stay ascending only if SWINGS[0] exceeds 6 and each entry is more than 5 ticks
        // above the previous one.
        for (int i = 0; i < swings; i++) {
            tracks.add(ElderAmourwormEntity.SWINGS[i]);
            tracks.add(MIDDLE);
            // Even swings go through to the right and odd ones to the left, each passing MIDDLE on
            // the swing tick and reaching the side five ticks later; two swings give SIDE_L,
            // MIDDLE, SIDE_R, MIDDLE, SIDE_L.
            boolean rightward = (i % 2 == 0);
            Pose through = rightward ? SIDE_R : SIDE_L;
            // the last swing follows through further
            if (i == swings - 1) {
                // column() replaces the side pose's body1..hood whole rather than adding to them;
                // for a left-going last swing column(4, 30) sets body1 (1.36, 0, 10.2), body2
                // (1.12, 0, 8.4), body3 (0.8, 0, 6.6) and hood (0.72, 0, 4.8), while base position
                // and leg1 stay from SIDE_L.
                through = through.with(pose().column(4f, rightward ? -30f : 30f));
            }
            tracks.add(ElderAmourwormEntity.SWINGS[i] + 5);
            tracks.add(through);
        }
        // The last side key at +5 always precedes the HIGH key at drop - 4 (that is +8); the clip
        // length drop + 14 equals the final STAND key's tick.
        int drop = ElderAmourwormEntity.SWINGS[swings - 1] + 12;   // slam lands 12 ticks after the last swing
        tracks.addAll(List.of(
                drop - 4, HIGH,
                drop, SLAM,
                drop + 6, SLAM_SAG,
                drop + 14, STAND));
        return clip(drop + 14, false, tracks.toArray());
    }

    // ---------------- looked-up entry points ----------------

    /** the one-shot for an action, or null when the action has none */
    public static AnimationDefinition clip(int action) {
        // Returns null for any action outside 0..12 instead of throwing, so callers must handle a
        // missing clip.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /** the swing-count-exact headswing clip, falling back to the generic clip */
    public static AnimationDefinition clip(int action, int swings) {
        // Only action 6 uses the swing count; counts below 2 or above SWINGS.length, and every
        // other action, fall through to the table lookup, which for action 6 is the longest
        // headswing.
        if (action == 6 && swings >= 2
                && swings < HEADSWING_CLIPS.length && HEADSWING_CLIPS[swings] != null) {
            return HEADSWING_CLIPS[swings];
        }
        return clip(action);
    }

    /**
     * Prevents instances; everything is reached statically.
     */
    private ElderAmourwormAnimations() {
    }
}
