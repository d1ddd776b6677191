/*
 * Builds a four-legged model's keyframe animations once, at class load, from poses stored as
 * per-bone rotation and position triples. Pose values are combined into new poses by per-bone
 * override (with) or by per-axis addition (plus), and helpers such as rear, duck and crouch scale
 * a posture from one number. clip turns a tick-keyed list of poses into a definition through
 * build, which gives every bone named anywhere in the clip a keyframe at every key time. walk
 * samples a sine-driven gait through the same build path, and the static block fills the table
 * that clip(int) reads by action index. Declaration order matters: ZERO and the pose constants
 * must be initialized before the clip fields and the static block that read them.
 */
package com.elneren.wukong.client.boss.wisevoice;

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
 * Holds only static members; the private constructor at the bottom keeps it from being
 * instantiated.
 */
public final class WiseVoiceAnimations {

    // --- Pose: per-bone XYZ rotation (degrees) and position offsets ------------
    // 'both' writes the right_ bone as given and mirrors the left_ bone by negating y and z.
    static final class Pose {
        /**
         * Insertion-ordered, so build emits channels in the order bones were first set; setting
         * the same bone again with r or both replaces its triple rather than adding to it.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Kept apart from rot, so one bone such as "whole" can carry both a rotation and an
         * offset; build turns each map into its own kind of channel.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Mutates this pose and returns it, so postures are written as call chains on a fresh
         * pose().
         */
        Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Example: both("arm", -6, 0, 4) stores right_arm as (-6, 0, 4) and left_arm as (-6, 0,
         * -4); a pure pitch with y and z both 0 lands the same on both sides.
         */
        Pose both(String base, float x, float y, float z) {
            rot.put("right_" + base, new float[]{x, y, z});
            rot.put("left_" + base, new float[]{x, -y, -z});
            return this;
        }
        Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Deep copy: every triple is cloned, so edits to the copy never reach shared constants
         * such as BRACE or DOMAIN, which many clips reuse.
         */
        Pose copy() {
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }
        /** Layer other's bones on top — full override per bone. */
        Pose with(Pose other) {
            // Returns a new pose and leaves both inputs unchanged; positions are overridden the
            // same way as rotations. STOMP_UP keeps rear(24)'s whole, thigh and neck but takes its
            // arm, forearm and paw triples from the layered pose.
            Pose c = copy();
            other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }
        /** Additively compose small per-axis deltas onto a posture (bones absent start at 0). */
        Pose plus(Pose other) {
            // Returns a new pose; unlike with, a shared bone ends up with the sum. Example:
            // BRACE's neck is crouch(1.5)'s missing neck (0) plus -8, giving -8, while its thighs
            // keep crouch's -5.
            Pose c = copy();
            other.rot.forEach((k, v) -> {
                float[] a = c.rot.getOrDefault(k, new float[3]);
                c.rot.put(k, new float[]{a[0] + v[0], a[1] + v[1], a[2] + v[2]});
            });
            other.pos.forEach((k, v) -> {
                float[] a = c.pos.getOrDefault(k, new float[3]);
                c.pos.put(k, new float[]{a[0] + v[0], a[1] + v[1], a[2] + v[2]});
            });
            return c;
        }
    }

    static Pose pose() { return new Pose(); }

    // --- Postures ---------------------------------------------------------------
    static Pose rear(float a) { // reared up on the hind legs, arms forward
        // Example a = 24: whole pitches -24, both thighs +24, arms -0.3*24-12 = -19.2 with roll 4
        // (left -4), forearms 40, paws 18, neck 8.4.
        return pose()
                .r("whole", -a, 0, 0)
                .both("thigh", a, 0, 0)
                .both("arm", -a * 0.3f - 12f, 0, 4f)
                .both("forearm", 40f, 0, 0)
                .both("paw", 18f, 0, 0)
                .r("neck", a * 0.35f, 0, 0);
    }

    static Pose duck(float d) { // head ducked toward the chest
        // All values scale linearly with d; duck(0.5) gives chest 6*0.5 = 3, neck 9, head -5 and
        // arms -3.
        return pose()
                .r("chest", 6f * d, 0, 0)
                .r("neck", 18f * d, 0, 0)
                .r("head", -10f * d, 0, 0)
                .both("arm", -6f * d, 0, 0);
    }

    // Additive legs-only deltas that bend the hind and front legs for a crouch:
    static Pose hindsDown(float drop) {
        // k normalizes the drop to units of 3, so drop 3 gives thigh -10, shin 19, hock -9, and
        // crouch(6) doubles that to -20, 38, -18.
        float k = drop / 3f;
        return pose()
                .both("thigh", -10f * k, 0, 0)
                .both("shin", 19f * k, 0, 0)
                .both("hock", -9f * k, 0, 0);
    }
    static Pose frontsDown(float drop) {
        // Example drop 1.5, so k = 0.5: arms (-5, 0, 2) and (-5, 0, -2), forearms (10, 0, -1.5)
        // mirrored to 1.5, paws -5.
        float k = drop / 3f;
        return pose()
                .both("arm", -10f * k, 0, 4f * k)
                .both("forearm", 20f * k, 0, -3f * k)
                .both("paw", -10f * k, 0, 0);
    }
    // Body lowered by 'drop' with both leg pairs bent to match. Used as the compose base
    // for actions that keep the crouch while adding upper-body motion.
    static Pose crouch(float drop) {
        // The only translation is "whole" moving down by drop; the leg bends are summed onto an
        // otherwise empty pose, and callers then use plus so their upper-body deltas add to these
        // bends instead of replacing them.
        return pose().p("whole", 0, -drop, 0).plus(hindsDown(drop)).plus(frontsDown(drop));
    }

    // --- Posture set (referenced by CLIPS below) ---------------------------------
    static final Pose STAND = pose();
    static final Pose BREATHE = pose().p("whole", 0, 0.4f, 0).r("chest", -1.5f, 0, 0).r("neck", 2.5f, 0, 0).r("head", -1.5f, 0, 0);
    static final Pose BRACE = crouch(1.5f).plus(pose().r("chest", -3, 0, 0).r("neck", -8, 0, 0).r("head", 4, 0, 0));
    static final Pose LOW = crouch(6.0f).plus(pose().r("whole", 12f, 0, 0).r("neck", 18, 0, 0).r("head", -10, 0, 0));
    /**
     * rear's arm values are replaced here, not added to, because with overrides per bone.
     */
    static final Pose STOMP_UP = rear(24.0f).with(pose().both("arm", -58, 0, 6).both("forearm", 55, 0, 0).both("paw", 15, 0, 0));
    static final Pose STOMP_SLAM = crouch(1.5f).plus(duck(0.5f)).plus(pose().r("whole", 4, 0, 0).both("arm", -6, 0, 0));
    static final Pose RAISE = pose().p("whole", 0, 0.5f, 0).r("chest", -3, 0, 5).r("right_arm", -72, 0, 10).r("right_forearm", 38, 0, 0).r("right_paw", -22, 0, 0).r("left_arm", 5, 0, -3).r("neck", -4, 6, 0);
    static final Pose SHOCK_DOWN = crouch(1.5f).plus(pose().r("chest", 7, 0, -3).r("right_arm", -14, 0, 0).r("right_forearm", 4, 0, 0).r("neck", 6, 0, 0));
    static final Pose UP = pose().r("chest", -6, 0, 0).r("neck", -24, 0, 0).r("head", -20, 0, 0).both("arm", 6, 0, 0);
    /**
     * The thigh roll of 10 becomes -10 on left_thigh through both, splaying the hind legs outward
     * on each side.
     */
    static final Pose LOW_SLIDE = crouch(4.0f).plus(duck(0.7f)).plus(pose().both("arm", 0, 0, 14).both("thigh", 0, 0, 10));
    static final Pose BELL_UP = rear(10.0f).with(pose().r("right_arm", -152, 0, 18).r("right_forearm", 92, 0, 0).r("right_paw", -30, 0, 0).r("neck", -4, 0, 0));
    static final Pose BELL_HIT = rear(6.0f).with(pose().r("right_arm", -138, 0, 15).r("right_forearm", 100, 0, 0).r("right_paw", -10, 0, 0).r("neck", 8, 0, 0).r("head", 6, 0, 0));
    static final Pose BELL_ROAR = pose().r("chest", -8, 0, 0).r("neck", -16, 0, 0).r("head", -12, 0, 0);
    static final Pose GRAB_UP = rear(38.0f).with(pose().both("arm", -72, 0, 18).both("forearm", -14, 0, 0).both("paw", -30, 0, 0).r("neck", 10, 0, 0));
    static final Pose LEAP = pose().r("whole", -8, 0, 0).both("arm", -82, 0, 10).both("forearm", -8, 0, 0).both("thigh", 45, 0, 0).both("shin", -22, 0, 0).both("hock", 12, 0, 0);
    static final Pose LAND_PREP = pose().r("whole", 3, 0, 0).both("arm", -30, 0, 8).both("forearm", 10, 0, 0).both("thigh", 10, 0, 0);
    static final Pose CRUSH = crouch(4.5f).plus(pose().r("whole", 4, 0, 0));
    static final Pose PIN = crouch(3.0f).plus(pose().r("whole", 6, 0, 0).r("chest", 8, 0, 0).r("neck", 18, 0, 0).r("head", -6, 0, 0).both("arm", -24, 0, 12).both("forearm", 28, 0, 0));
    static final Pose AIM_UP = rear(12.0f).with(pose().r("neck", -30, 0, 0).r("head", -12, 0, 0));
    /**
     * Built directly rather than from crouch, with its own fixed leg bends and "whole" lowered 7
     * units; clips 22 to 24 start or end here.
     */
    static final Pose DOWN = pose().p("whole", 0, -7f, 0).r("whole", 12, 0, -8).r("chest", 4, 0, 0).r("neck", 12, 0, 0).r("head", -14, 0, 0).both("arm", -78, 0, 12).both("forearm", 14, 0, 0).both("paw", 62, 0, 0).both("thigh", -52, 0, 6).both("shin", 84, 0, 0).both("hock", -32, 0, 0);
    static final Pose STAGGER = pose().p("whole", 0, 1.0f, 0).r("whole", -6, 0, 3).r("neck", -16, 0, 0).r("head", -6, 0, 0);
    /**
     * The layered neck (-28) replaces rear(30)'s 10.5, while whole -30 and the thighs at 30
     * remain.
     */
    static final Pose DOMAIN = rear(30.0f).with(pose().r("neck", -28, 0, 0).r("chest", -6, 0, 0));

    // Head twitch: base's neck/head yaw offset by 'amount', plus a little neck roll.
    static Pose shake(Pose base, float amount) {
        // Missing bones read as zero, so the twitch works on any base; reading before layering
        // keeps the base pitch. Example shake(BELL_ROAR, 6): neck (-16, 6, 1.8), head (-12, 3.6,
        // 0).
        float[] n = base.rot.getOrDefault("neck", new float[3]);
        float[] h = base.rot.getOrDefault("head", new float[3]);
        return base.with(pose()
                .r("neck", n[0], n[1] + amount, n[2] + amount * 0.3f)
                .r("head", h[0], h[1] + amount * 0.6f, h[2]));
    }

    // --- Clip builders (keyed as tick, pose, tick, pose, ...) ------------------
    static AnimationDefinition clip(float ticks, boolean loop, Object... keyed) {
        // Tick counts are divided by 20 to get the seconds that the builder and the keyframes
        // take, so 80 ticks gives 4 seconds and tick 40 sits at 2.0.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        // Among clips built through this method, only IDLE_CLIP passes true.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // keyed must alternate a Number tick and a Pose; an odd length throws an index exception
        // and a wrong type throws ClassCastException. Keys are kept in the given order, not
        // sorted.
        for (int i = 0; i < keyed.length; i += 2) {
            times.add(((Number) keyed[i]).floatValue() / 20f);
            poses.add((Pose) keyed[i + 1]);
        }
        return build(b, times, poses);
    }

    private static AnimationDefinition build(AnimationDefinition.Builder b, List<Float> times, List<Pose> poses) {
        // The union of bones across all poses, so a bone set in any key gets a channel spanning
        // the whole clip.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] kfs = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A pose that omits this bone contributes a zero triple here, pulling the bone
                // back to rest at that time rather than holding its previous value.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                kfs[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Every channel has exactly one keyframe per pose, with times shared across all bones.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kfs));
        }
        for (String bone : posBones) {
            Keyframe[] kfs = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                kfs[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Same as the rotation loop, but reads pos and builds channels with the position
            // target.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kfs));
        }
        return b.m_232282_();
    }

    /**
     * Declared above IDLE_CLIP and WALK because static fields initialize in text order; below
     * them, build would read null while those clips are created.
     */
    private static final float[] ZERO = {0, 0, 0};

    // --- Animation bank, indexed by action id ------------------------------------
    static final AnimationDefinition IDLE_CLIP = clip(80f, true, 0, STAND, 40, BREATHE, 80, STAND);
    /**
     * Initialized after ZERO and the pose constants, which walk depends on through build.
     */
    public static final AnimationDefinition WALK = walk();

    /**
     * Procedural four-legged walk, sampled every 4 ticks over one looping cycle.
     *
     * Each leg is offset a quarter cycle from the previous one. Every leg swings fore/aft
     * and bends its lower joints while its sine phase is positive, with a small body bob,
     * roll and neck nod.
     */
    private static AnimationDefinition walk() {
        // Must equal n samples times the 4-tick step (8 * 4 / 20 = 1.6), or the key times would
        // not span the loop.
        float dur = 1.6f;                  // one gait cycle, seconds
        int n = 8;                         // samples per cycle
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(dur).m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();

        // Leg i runs i quarter-cycles behind the first.
        String[] legs = {
                "right_thigh", "right_arm", "left_thigh", "left_arm"};

        final float SWING = 16f;   // max fore/aft pitch (deg)

        // Inclusive bound gives 9 samples; the last (f = 1) repeats the first because cos and sin
        // have period 2π, closing the loop.
        for (int k = 0; k <= n; k++) {
            float f = k / (float) n;                     // 0..1 across the cycle
            Pose pose = pose();

            for (int i = 0; i < legs.length; i++) {
                // Example f = 0: right_thigh has a = 0, so swing 16 and pitch -16 with no lift;
                // left_arm has a = -1.5π, so swing 0 and lift 1, bending its forearm 30 and paw
                // -16.
                double a = (f - i * 0.25f) * Math.PI * 2.0;
                float swing = (float) Math.cos(a) * SWING;
                float lift = (float) Math.max(0.0, Math.sin(a));          // 0 for half the cycle

                String leg = legs[i];
                // Hind legs are recognized by the "thigh" suffix and get shin and hock bends;
                // front legs get forearm and paw bends.
                boolean hind = leg.endsWith("thigh");
                String s = leg.startsWith("right") ? "right_" : "left_";

                pose.r(leg, -swing, 0f, 0f);   // swing the hip/shoulder fore-aft
                if (hind) {
                    pose.r(s + "shin", 22f * lift, 0f, 0f)            // knee flexes to lift the paw
                            .r(s + "hock", -10f * lift, 0f, 0f);      // hock follows
                } else {
                    pose.r(s + "forearm", 30f * lift, 0f, 0f)
                            .r(s + "paw", -16f * lift, 0f, 0f);
                }
            }

            // Body: bob at twice the gait rate, slight roll once per cycle and a small neck nod.
            float bob = (float) Math.cos(f * Math.PI * 4.0) * 0.6f;
            // Bob runs cos(4πf)*0.6, so the body sits 0.6 up at f = 0, 0.6 down at f = 0.25 and up
            // again at f = 0.5.
            pose.p("whole", 0f, bob, 0f)
                    .r("whole", 0f, 0f, (float) Math.sin(f * Math.PI * 2.0) * 2f)
                    .r("neck", (float) Math.cos(f * Math.PI * 4.0) * 2f, 0f, 0f);

            // The int product k*4 is divided as a float: 0, 0.2, and so on up to 1.6 seconds.
            times.add(k * 4 / 20f);
            poses.add(pose);
        }
        return build(b, times, poses);
    }

    /**
     * The static block fills all 29 slots, out of numeric order; a new action id needs a larger
     * array and its own assignment.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[29];
    static {
        // Slot 0 reuses the looping idle clip.
        CLIPS[0] = IDLE_CLIP;
        // Crouch low, rear up roaring with a head shake, then settle.
        CLIPS[1] = clip(60f, false, 0, LOW, 14, LOW.plus(pose().r("neck", 4, 0, 0)),
                28, rear(28f).with(BELL_ROAR),
                31, shake(rear(28f).with(BELL_ROAR), 7f), 34, shake(rear(28f).with(BELL_ROAR), -7f),
                37, shake(rear(28f).with(BELL_ROAR), 5f),
                46, rear(8f),
                60, STAND);
        // Ends holding BRACE with a small head yaw rather than returning to STAND.
        CLIPS[2] = clip(20f, false, 0, STAND, 8, BRACE, 20, BRACE.plus(pose().r("head", 0, 3, 0)));
        CLIPS[3] = rampage();
        CLIPS[4] = clip(30f, false, 0, STAND, 10, duck(1.0f), 20, duck(1.0f).plus(pose().r("head", 2, 0, 0)),
                24, duck(1.0f).plus(pose().r("head", -2, 0, 1)), 28, duck(1.0f).plus(pose().r("head", 2, 0, -1)),
                30, duck(1.0f));
        CLIPS[5] = clip(24f, false, 0, duck(0.8f).plus(pose().r("neck", -5, 0, 0).r("chest", -2, 0, 0)),
                3, duck(0.8f).plus(pose().r("head", 1, 0, 1)), 12, duck(0.8f).plus(pose().r("head", -1, 0, -1)),
                24, duck(0.8f));
        CLIPS[6] = clip(16f, false, 0, duck(0.8f), 12, STAND, 16, STAND);
        // Rear up, slam down into a crouch, then recover.
        CLIPS[7] = clip(34f, false, 0, STAND, 11, STOMP_UP, 14, STOMP_UP.plus(pose().r("whole", -2, 0, 0)),
                16, STOMP_SLAM, 18, STOMP_SLAM.plus(pose().p("whole", 0, -0.8f, 0)),
                24, crouch(1.0f).plus(duck(0.6f)), 30, duck(0.3f), 34, STAND);
        CLIPS[8] = clip(30f, false, 0, STAND, 12, RAISE, 20, RAISE.plus(pose().r("right_arm", -5, 0, 0)),
                26, RAISE.plus(pose().r("right_arm", -8, 0, 2)), 30, RAISE.plus(pose().r("right_arm", -6, 0, 0)));
        CLIPS[9] = clip(26f, false, 0, RAISE, 3, SHOCK_DOWN, 9, SHOCK_DOWN.plus(pose().r("neck", 3, 0, 0)), 26, STAND);
        CLIPS[10] = clip(26f, false, 0, STAND, 10, UP, 12, UP.plus(pose().r("neck", -5, 0, 0)),
                16, UP, 26, UP);
        CLIPS[11] = clip(46f, false, 0, UP, 14, UP.plus(pose().r("neck", 12, 0, 0).r("head", 8, 0, 0)),
                46, STAND);
        CLIPS[12] = clip(22f, false, 0, STAND, 8, duck(0.5f), 10, duck(0.5f).plus(pose().r("neck", -8, 0, 0)),
                16, duck(0.3f), 22, STAND);
        // Clips 13, 14 and 15 meet on LOW_SLIDE: 13 ends on it, 14 starts and ends on it, and 15
        // starts on it.
        CLIPS[13] = clip(14f, false, 0, STAND, 10, LOW_SLIDE, 14, LOW_SLIDE);
        CLIPS[14] = clip(14f, false, 0, LOW_SLIDE, 4, LOW_SLIDE.plus(pose().both("arm", 0, 0, 6).both("thigh", 0, 0, -6)),
                9, LOW_SLIDE.plus(pose().both("arm", 0, 0, -4).both("thigh", 0, 0, 6)), 14, LOW_SLIDE);
        CLIPS[21] = clip(30f, false, 0, PIN, 2, crouch(5.0f), 5, AIM_UP, 9, AIM_UP.plus(pose().r("neck", -6, 0, 0).r("chest", -3, 0, 0)),
                18, AIM_UP, 30, STAND);
        CLIPS[26] = clip(90f, false, 0, DOMAIN, 30, DOMAIN.plus(pose().r("neck", 0, 5, 0)),
                60, DOMAIN.plus(pose().r("neck", 0, -5, 0)), 90, DOMAIN);
        CLIPS[27] = clip(44f, false, 0, DOMAIN, 24, DOMAIN.plus(pose().r("chest", -2, 0, 0)),
                 30, shake(DOMAIN, 3f), 34, shake(DOMAIN, -3f),
                38, DOMAIN.plus(pose().r("whole", -3, 0, 0)), 44, DOMAIN);
        CLIPS[28] = clip(24f, false, 0, DOMAIN, 18, STAND, 24, STAND);
        CLIPS[15] = clip(14f, false, 0, LOW_SLIDE, 14, STAND);
        CLIPS[16] = clip(60f, false, 0, STAND, 10, BELL_UP, 20, BELL_UP.plus(pose().r("right_arm", -8, 0, 0)),
                24, BELL_HIT, 27, BELL_ROAR, 30, shake(BELL_ROAR, 6f), 33, shake(BELL_ROAR, -6f),
                36, shake(BELL_ROAR, 4f), 44, rear(5f), 60, STAND);
        CLIPS[17] = clip(26f, false, 0, STAND, 14, GRAB_UP, 22, GRAB_UP.plus(pose().both("arm", -4, 0, 4)),
                26, GRAB_UP.plus(pose().r("whole", 2, 0, 0)));
        // Starts on GRAB_UP, the pose that clip 17 builds toward.
        CLIPS[18] = clip(20f, false, 0, GRAB_UP, 6, LEAP, 14, LAND_PREP, 20, LAND_PREP);
        CLIPS[19] = clip(14f, false, 0, CRUSH, 4, CRUSH.plus(pose().p("whole", 0, 0.8f, 0)), 14, STAND);
        CLIPS[20] = clip(28f, false, 0, CRUSH, 5, PIN, 10, PIN.plus(pose().r("chest", 2, 0, 1)),
                15, PIN.plus(pose().r("chest", -1, 0, -1)), 20, PIN.plus(pose().r("chest", 2, 0, 1)), 28, PIN);
        // DOWN's "whole" offset of -7 plus 0.5 gives -6.5 at tick 11, and plus 0.9 gives -6.1 at
        // tick 13.
        CLIPS[22] = clip(16f, false, 0, STAND, 5, STAGGER, 11, DOWN.plus(pose().p("whole", 0, 0.5f, 0)),
                13, DOWN.plus(pose().p("whole", 0, 0.9f, 0).r("neck", -3, 0, 0)), 16, DOWN);
        CLIPS[23] = clip(100f, false, 0, DOWN, 20, DOWN.plus(pose().p("whole", 0, 0.5f, 0).r("neck", -2, 0, 0)),
                40, DOWN, 60, DOWN.plus(pose().p("whole", 0, 0.5f, 0).r("neck", -2, 0, 0)), 80, DOWN, 100, DOWN.plus(pose().p("whole", 0, 0.4f, 0)));
        CLIPS[24] = clip(24f, false, 0, DOWN, 10, crouch(4.0f).plus(pose().r("neck", 5, 0, 0).r("whole", 3, 0, -3)), 19, rear(6f), 24, STAND);
        CLIPS[25] = clip(30f, false, 0, STAND, 16, DOMAIN, 30, DOMAIN.plus(pose().r("neck", -3, 0, 0)));
    }

    // Braced head thrashing, alternating yaw/pitch every 3 ticks, then a final toss and settle.
    private static AnimationDefinition rampage() {
        List<Object> keyed = new ArrayList<>();
        // Both arrays need at least yaw.length entries, since the loop indexes pitch with the same
        // i.
        float[] yaw = {0, 22, -18, 26, -24, 14, -26, 20, -12, 24, -20, 16, -22, 18, -16, 10};
        float[] pitch = {0, -6, 8, -10, 4, -8, 10, -4, 8, -10, 6, -6, 8, -8, 4, 0};
        for (int i = 0; i < yaw.length; i++) {
            // Sixteen keys land at ticks 0, 3, ..., 45, just before the fixed keys that start at
            // 46.
            int t = i * 3;
            keyed.add(t);
            // with replaces BRACE's neck, head and chest entirely; the base values -8, 4 and -3
            // are restated, so the first key (yaw and pitch 0) equals BRACE. Example i = 1: neck
            // (-14, 22, 4.4), head (1, 11, 0), chest (-3, 3.3, 0).
            keyed.add(BRACE.with(pose().r("neck", -8 + pitch[i], yaw[i], yaw[i] * 0.2f)
                    .r("head", 4 + pitch[i] * 0.5f, yaw[i] * 0.5f, 0)
                    .r("chest", -3f, yaw[i] * 0.15f, 0)));
        }
        // Autoboxed Integer ticks satisfy the Number cast inside clip.
        keyed.add(46); keyed.add(BRACE.with(pose().r("neck", -4, 0, 0).r("head", 6, 0, 0)));
        keyed.add(48); keyed.add(BRACE.with(pose().r("neck", -14, 0, 0).r("head", -4, 0, 0).r("chest", -6, 0, 0)));
        keyed.add(52); keyed.add(BRACE);
        keyed.add(56); keyed.add(STAND);
        // The length matches the last key at 56.
        return clip(56f, false, keyed.toArray());
    }

    /** Keyframed animation for the given action index, or null if out of range. */
    public static AnimationDefinition clip(int action) {
        // Each call returns the same shared instance built at class load; every index from 0 to 28
        // is filled, so null comes back only for out-of-range ids.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    private WiseVoiceAnimations() {}
}
