/*
 * Builds the keyframe animations for a LingxuziEntity model out of poses, which map body-part
 * names to rotation and position triples. Poses are combined by copying, overriding, adding and
 * mirroring, then turned into AnimationDefinition clips by clip(float, boolean, Object...). All
 * clips are built once during class initialization, in field declaration order, so every pose and
 * the ZERO array must be declared above the first clip that reads them. Lookup goes by an integer
 * action index through clip(int), or through clipFor, which swaps in two airborne clips for
 * indices 22 and 23 when the entity reports hangsInTheAir. Frame times and clip lengths are
 * written in ticks and divided by 20 to get seconds.
 */
package com.elneren.wukong.client.boss.lingxuzi;

import com.elneren.wukong.boss.lingxuzi.LingxuziEntity;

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

/** 灵虚子的关键帧姿态与动画片段。 */
public final class LingxuziAnimations {

    /* ---------- 姿态 ---------- */
    static final class Pose {
        /**
         * Rotation triples keyed by part name. LinkedHashMap keeps insertion order, and clip()
         * creates one channel per part in first-seen order, so channel order follows the order in
         * which parts were first set.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Position offsets with the same shape as rot. Only keys present in these two maps get
         * channels in a clip.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Sets or replaces one part's whole rotation in place and returns this so calls chain. r,
         * both and p all change the receiver, so every pose here that is derived from a shared
         * constant goes through copy, with, plus or mirror, which leave the constant untouched.
         */
        Pose r(String part, float x, float y, float z) { rot.put(part, new float[] {x, y, z}); return this; }
        /** 左右肢同时设：左肢的 Y/Z 取反。 */
        Pose both(String right, float x, float y, float z) {
            // Example: both("arm", -1, 0, 0.6f) stores right_arm = (-1, 0, 0.6) and left_arm =
            // (-1, -0, -0.6).
            rot.put("right_" + right, new float[] {x, y, z});
            rot.put("left_" + right, new float[] {x, -y, -z});
            return this;
        }
        /**
         * Like r but for the position map; an existing entry for the part is replaced, not added
         * to.
         */
        Pose p(String part, float x, float y, float z) { pos.put(part, new float[] {x, y, z}); return this; }

        /**
         * Deep copy: each triple is cloned, so the new pose can be edited or added to without
         * writing through into this pose's arrays.
         */
        Pose copy() {
            Pose n = new Pose();
            rot.forEach((k, v) -> n.rot.put(k, v.clone()));
            pos.forEach((k, v) -> n.pos.put(k, v.clone()));
            return n;
        }

        /**
         * Returns a new pose in which every part present in o replaces the whole triple of that
         * part here; parts found only in this pose survive. Example: REAR has chest (4,0,0), and
         * REAR.with(chest (-6,0,0)) gives (-6,0,0), not (-2,0,0). Neither input is changed.
         */
        Pose with(Pose o) {
            Pose n = copy();
            o.rot.forEach((k, v) -> n.rot.put(k, v.clone()));
            o.pos.forEach((k, v) -> n.pos.put(k, v.clone()));
            return n;
        }

        /**
         * Example: CROUCH is base.plus(hindsDown(2.5f)).plus(frontsDown(3f)). The base has no limb
         * entries, so its limbs come out as the hindsDown and frontsDown values alone; a part
         * present in both poses would be summed.
         */
        Pose plus(Pose o) { // 旋转与位移逐分量叠加
            Pose n = copy();
            o.rot.forEach((k, v) -> {
                // A part absent from this pose starts from a fresh zero triple, so plus on an
                // empty pose just copies o's values.
                float[] e = n.rot.getOrDefault(k, new float[3]);
                n.rot.put(k, new float[] {e[0] + v[0], e[1] + v[1], e[2] + v[2]});
            });
            o.pos.forEach((k, v) -> {
                float[] e = n.pos.getOrDefault(k, new float[3]);
                n.pos.put(k, new float[] {e[0] + v[0], e[1] + v[1], e[2] + v[2]});
            });
            return n;
        }

        /** 左右互换：旋转 Y/Z 取反，位移 X 取反。 */
        Pose mirror() {
            Pose n = new Pose();
            // Names without a right_ or left_ prefix keep their name but still flip. Example:
            // R_DRAWN's chest rotation (0,14,4) becomes (0,-14,-4) in L_DRAWN, and its whole
            // position (0,1,0) becomes (-0,1,0).
            rot.forEach((k, v) -> n.rot.put(swap(k), new float[] {v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> n.pos.put(swap(k), new float[] {-v[0], v[1], v[2]}));
            return n;
        }

        /**
         * The substring offsets are the prefix lengths, 6 for "right_" and 5 for "left_", so
         * "right_arm" becomes "left_arm"; any other name comes back unchanged.
         */
        private static String swap(String part) {
            if (part.startsWith("right_")) return "left_" + part.substring(6);
            if (part.startsWith("left_")) return "right_" + part.substring(5);
            return part;
        }
    }

    /**
     * A fresh empty pose. An empty pose used as a frame makes every channel of that clip take ZERO
     * at that time, which is exactly what STAND does.
     */
    static Pose pose() { return new Pose(); }

    /** 后腿集体弯曲，幅度按 k / 3 缩放。 */
    static Pose hindsDown(float k) {
        // Example: hindsDown(3f) gives thigh -14, shin 26 and hock -12 on both sides, while
        // hindsDown(1.5f) gives -7, 13 and -6. Only X is non-zero, so the left and right sides
        // come out identical.
        k /= 3f;
        return pose()
                .both("thigh", -14f * k, 0, 0)
                .both("shin", 26f * k, 0, 0)
                .both("hock", -12f * k, 0, 0);
    }

    /** 前肢集体弯曲，幅度按 k / 3 缩放。 */
    static Pose frontsDown(float k) {
        // Example: frontsDown(3f) gives right_arm (4,0,8), left_arm (4,0,-8), right_forearm
        // (10,0,-6), left_forearm (10,0,6) and both hands (-14,0,0).
        k /= 3f;
        return pose()
                .both("arm", 4f * k, 0, 8f * k)
                .both("forearm", 10f * k, 0, -6f * k)
                .both("hand", -14f * k, 0, 0);
    }

    /* ---------- 基础姿势 ---------- */
    static final Pose STAND = pose();
    /**
     * Raises whole by 0.35 and slightly tips the chest, neck, head, jaw and arms; IDLE_CLIP eases
     * from STAND to this pose and back.
     */
    static final Pose BREATHE = pose()
            .p("whole", 0, 0.35f, 0)
            .r("chest", -1.5f, 0, 0).r("neck", -1.5f, 0, 0).r("head", 2.5f, 0, 0)
            .r("jaw", 4f, 0, 0).both("arm", -1f, 0, 0.6f);

    /**
     * Ends up with hindsDown at k = 2.5 (thigh about -11.67, shin about 21.67, hock -10) plus
     * frontsDown at k = 3. Many clips pass through this pose on their way back to STAND.
     */
    static final Pose CROUCH = pose()
            .p("whole", 0, -2.5f, 0).r("whole", 5f, 0, 0).r("neck", 6f, 0, 0).r("head", -4f, 0, 0)
            .plus(hindsDown(2.5f)).plus(frontsDown(3f));

    static final Pose LOW = pose()
            .p("whole", 0, -4f, 0).r("whole", 7f, 0, 0).r("chest", 4f, 0, 0)
            .r("neck", 10f, 0, 0).r("head", 4f, 0, 0).r("jaw", 14f, 0, 0)
            .r("tail1", 12f, 0, 0).r("tail2", 10f, 0, 0)
            .both("ear", -18f, 0, -10f).plus(hindsDown(4f)).plus(frontsDown(5f));

    static final Pose SNARL = pose().r("jaw", 30f, 0, 0).r("head", -12f, 0, 0).r("neck", -6f, 0, 0)
            .both("ear", -25f, 0, -14f);

    static final Pose SPRING = pose()
            .p("whole", 0, 1f, 0).r("whole", -14f, 0, 0).r("chest", -4f, 0, 0)
            .r("neck", -8f, 0, 0).r("head", -6f, 0, 0)
            .both("arm", -55f, 0, -4f).both("forearm", -15f, 0, 6f).both("hand", 20f, 0, 0)
            .both("thigh", 45f, 0, 0).both("shin", -35f, 0, 0).both("hock", 25f, 0, 0)
            .both("foot", 20f, 0, 0).r("tail1", -25f, 0, 0).r("tail2", -15f, 0, 0);

    static final Pose GATHER = pose()
            .p("whole", 0, -0.5f, 0).r("whole", 6f, 0, 0).r("chest", 3f, 0, 0)
            .both("arm", 30f, 0, 2f).both("forearm", 30f, 0, 0).both("hand", -20f, 0, 0)
            .both("thigh", -40f, 0, 0).both("shin", 20f, 0, 0).both("hock", -10f, 0, 0);

    static final Pose STRETCH = pose()
            .p("whole", 0, 1f, 0).r("whole", -6f, 0, 0).r("neck", -6f, 0, 0)
            .both("arm", -45f, 0, -4f).both("forearm", -10f, 0, 0).both("hand", 15f, 0, 0)
            .both("thigh", 40f, 0, 0).both("shin", -25f, 0, 0).both("hock", 15f, 0, 0)
            .r("tail1", -20f, 0, 0);

    static final Pose SPREAD = pose()
            .p("whole", 0, 2f, 0).r("whole", -24f, 0, 0).r("chest", -6f, 0, 0)
            .r("neck", -12f, 0, 0).r("head", 4f, 0, 0).r("jaw", 28f, 0, 0)
            .both("arm", -128f, 0, 42f).both("forearm", -20f, 0, -10f)
            .both("hand", -10f, 0, 0).both("fingers", -35f, 0, 0).both("claws", -20f, 0, 0)
            .both("thigh", 55f, 0, 0).both("shin", -45f, 0, 0).both("hock", 25f, 0, 0)
            .both("foot", 30f, 0, 0).r("tail1", -40f, 0, 0).r("tail2", -25f, 0, 0)
            .r("tail3", -10f, 0, 0).both("ear", -25f, 0, -10f);

    static final Pose RAKE_DOWN = pose()
            .p("whole", 0, -3.5f, -1f).r("whole", 10f, 0, 0).r("chest", 6f, 0, 0)
            .r("neck", 8f, 0, 0).r("head", 8f, 0, 0).r("jaw", 26f, 0, 0)
            .both("arm", -38f, 0, 22f).both("forearm", 22f, 0, -6f)
            .both("hand", 10f, 0, 0).both("fingers", 30f, 0, 0).both("claws", 15f, 0, 0)
            .plus(hindsDown(3.5f));

    static final Pose TAP_UP = pose()
            .p("whole", 0, -1f, 0).r("whole", 0, 0, 4f)
            .r("chest", 0, -6f, 0).r("head", 6f, 8f, 0)
            .r("left_arm", -42f, 0, -10f).r("left_forearm", -30f, 0, 0).r("left_hand", 25f, 0, 0)
            .r("right_arm", 6f, 0, 4f).plus(hindsDown(1f));

    static final Pose TAP_DOWN = pose()
            .p("whole", 0, -1.5f, 0).r("chest", 0, -4f, 0).r("head", 8f, 6f, 0)
            .r("left_arm", -8f, 0, 4f).r("left_forearm", 12f, 0, 0).r("left_hand", -6f, 0, 0)
            .plus(hindsDown(1.5f));

    /**
     * The R_ poses are written for the right side only, and their L_ versions are derived with
     * mirror, so editing an R_ pose also changes its L_ twin.
     */
    static final Pose R_DRAWN = pose()
            .p("whole", 0, 1f, 0).r("whole", -16f, 0, 0).r("chest", 0, 14f, 4f)
            .r("neck", 0, -6f, 0).r("head", 0, -8f, 0).r("jaw", 18f, 0, 0)
            .r("right_arm", -60f, 62f, 30f).r("right_forearm", -35f, 0, 0).r("right_fingers", -25f, 0, 0)
            .r("left_arm", -50f, 0, 6f).r("left_forearm", -20f, 0, 0)
            .both("thigh", -25f, 0, 0).both("shin", 30f, 0, 0).both("hock", -10f, 0, 0).r("tail1", -20f, 0, 0);
    static final Pose L_DRAWN = R_DRAWN.mirror();

    static final Pose R_SWEEP = pose()
            .p("whole", 0, -1f, -1f).r("whole", 0, -8f, 0).r("chest", 4f, -16f, -4f)
            .r("neck", 0, 8f, 0).r("head", 0, 10f, 0).r("jaw", 22f, 0, 0)
            .r("right_arm", -78f, -48f, 6f).r("right_forearm", -12f, 0, 0)
            .r("right_fingers", 10f, 0, 0).r("right_claws", 10f, 0, 0)
            .r("left_arm", -6f, 0, -6f).plus(hindsDown(1f));
    static final Pose L_SWEEP = R_SWEEP.mirror();

    static final Pose R_THROUGH = pose()
            .p("whole", 0, -1.2f, -0.8f).r("whole", 0, -12f, 0).r("chest", 6f, -22f, -6f)
            .r("neck", 0, 10f, 0).r("head", 0, 12f, 0).r("jaw", 10f, 0, 0)
            .r("right_arm", -48f, -72f, -16f).r("right_forearm", -20f, 0, 0)
            .r("left_arm", 0, 0, -8f)
            .plus(hindsDown(1.2f));
    static final Pose L_THROUGH = R_THROUGH.mirror();

    static final Pose R_RAISED = pose()
            .p("whole", 0, 1f, 0.5f).r("whole", -10f, 6f, 0).r("chest", -4f, 12f, 6f)
            .r("neck", 0, -8f, 0).r("head", 4f, -10f, 0).r("jaw", 16f, 0, 0)
            .r("right_arm", -138f, 38f, -12f).r("right_forearm", -42f, 0, 0).r("right_hand", -12f, 0, 0)
            .r("right_fingers", -30f, 0, 0).r("right_claws", -15f, 0, 0)
            .r("left_arm", 8f, 0, -2f).r("left_forearm", 6f, 0, 0)
            .both("thigh", 4f, 0, 0).r("tail1", 8f, 0, 0).both("ear", -10f, 0, -6f);
    static final Pose L_RAISED = R_RAISED.mirror();

    static final Pose HEAD_SIDE = pose()
            .p("whole", 0, -2f, 0.5f).r("whole", 4f, 0, 0)
            .r("neck", 12f, 8f, 0).r("head", 6f, 6f, 42f).r("jaw", 30f, 0, 0)
            .both("ear", -20f, 0, -10f).plus(hindsDown(2f)).plus(frontsDown(2f));

    static final Pose BITE_OPEN = pose()
            .p("whole", 0, -1f, -2.5f).r("whole", 6f, 0, 0).r("chest", 4f, 0, 0)
            .r("neck", 2f, 4f, 0).r("head", 4f, 4f, 36f).r("jaw", 46f, 0, 0)
            .both("arm", -20f, 0, 6f).both("ear", -25f, 0, -12f).plus(hindsDown(1f));

    static final Pose BITE_SNAP = pose()
            .p("whole", 0, -1.5f, -3f).r("whole", 7f, 0, 0).r("chest", 5f, 0, 0)
            .r("neck", 4f, 0, 0).r("head", 10f, 0, 18f).r("jaw", 0, 0, 0)
            .both("arm", -24f, 0, 8f).plus(hindsDown(1.5f));

    static final Pose DRAG = pose()
            .p("whole", 0, -2.5f, 0).r("whole", 6f, 10f, 0).r("chest", 4f, 14f, 4f)
            .r("neck", 4f, -14f, 0).r("head", 4f, -10f, 0).r("jaw", 16f, 0, 0)
            .r("right_arm", 18f, 10f, 30f).r("right_forearm", 22f, 0, -4f).r("right_hand", -24f, 0, 0)
            .r("right_fingers", 30f, 0, 0).r("right_claws", 20f, 0, 0)
            .r("left_arm", -14f, 0, 0).plus(hindsDown(2.5f));
    static final Pose UPSWING = pose()
            .p("whole", 0, 2f, 0).r("whole", -34f, -8f, 0).r("chest", -8f, -14f, -6f)
            .r("neck", -10f, 8f, 0).r("head", -6f, 10f, 0).r("jaw", 30f, 0, 0)
            .r("right_arm", -168f, -16f, 10f).r("right_forearm", -18f, 0, 0).r("right_fingers", -20f, 0, 0)
            .r("left_arm", 30f, 0, -10f).r("left_forearm", 10f, 0, 0)
            .both("thigh", 34f, 0, 0).both("shin", -12f, 0, 0).both("hock", 4f, 0, 0)
            .r("tail1", -15f, 0, 0);

    static final Pose SIDEWAYS = pose()
            .p("whole", 0, -2f, 0).r("whole", 4f, 38f, 0)
            .r("chest", 2f, 10f, 0).r("neck", 6f, -22f, 0).r("head", 2f, -24f, 0).r("jaw", 20f, 0, 0)
            .r("tail1", 15f, 0, 0).both("ear", -20f, 0, -10f).plus(hindsDown(2f)).plus(frontsDown(2f));

    static final Pose RUSH = pose()
            .p("whole", 0, -1.5f, -1f).r("whole", 6f, 4f, 0).r("chest", 4f, 8f, 0)
            .r("neck", 2f, -6f, 0).r("head", 2f, -6f, 0).r("jaw", 34f, 0, 0)
            .r("right_arm", 4f, 12f, 24f).r("right_forearm", 18f, 0, 0).r("right_hand", -15f, 0, 0)
            .r("left_arm", -36f, 0, 0)
            .plus(hindsDown(1.5f));

    static final Pose QUICK_UP = pose()
            .p("whole", 0, 1.5f, 0).r("whole", -22f, -6f, 0).r("chest", -6f, -10f, -4f)
            .r("neck", -6f, 6f, 0).r("head", -4f, 6f, 0).r("jaw", 26f, 0, 0)
            .r("right_arm", -150f, -12f, 8f).r("right_forearm", -14f, 0, 0)
            .r("left_arm", 18f, 0, -6f)
            .both("thigh", 22f, 0, 0).both("shin", -8f, 0, 0);

    static final Pose LEAP_UP = pose()
            .p("whole", 0, 3f, 0).r("whole", -52f, 0, 0).r("chest", -6f, 8f, 4f)
            .r("neck", 8f, -6f, 0).r("head", 18f, -6f, 0).r("jaw", 30f, 0, 0)
            .r("left_arm", -172f, -10f, -14f).r("left_forearm", -48f, 0, 0).r("left_fingers", 40f, 0, 0)
            .r("right_arm", 30f, 0, 18f).r("right_forearm", 20f, 0, 0)
            .both("thigh", 70f, 0, 0).both("shin", -50f, 0, 0).both("hock", 30f, 0, 0)
            .both("foot", 20f, 0, 0).r("tail1", -30f, 0, 0);

    static final Pose PUNCH = pose()
            .p("whole", 0, 1f, -1f).r("whole", -8f, 0, 0).r("chest", 14f, -8f, -6f)
            .r("neck", 6f, 6f, 0).r("head", 10f, 6f, 0).r("jaw", 34f, 0, 0)
            .r("left_arm", -62f, -8f, -6f).r("left_forearm", 0, 0, 0).r("left_fingers", 40f, 0, 0)
            .r("right_arm", 18f, 0, 20f)
            .both("thigh", 30f, 0, 0).both("shin", -20f, 0, 0).r("tail1", -15f, 0, 0);

    static final Pose PUNCHED = pose()
            .p("whole", 0, -4f, -1f).r("whole", 8f, 0, 0).r("chest", 10f, -10f, -6f)
            .r("neck", 8f, 6f, 0).r("head", 8f, 8f, 0).r("jaw", 18f, 0, 0)
            .r("left_arm", -46f, -6f, -8f).r("left_forearm", 14f, 0, 0).r("left_fingers", 40f, 0, 0)
            .r("right_arm", 6f, 0, 14f).r("right_forearm", 10f, 0, 0)
            .plus(hindsDown(4f));

    static final Pose CURL = pose()
            .p("whole", 0, -2f, 1f).r("whole", 4f, 0, 0).r("chest", 10f, 0, 0)
            .r("neck", 18f, 0, 0).r("head", 14f, 0, 0).r("jaw", 6f, 0, 0)
            .r("tail1", -25f, 0, 0).r("tail2", -10f, 0, 0)
            .both("ear", -30f, 0, -14f).plus(hindsDown(2f)).plus(frontsDown(3f));

    static final Pose REAR = pose()
            .p("whole", 0, 2.2f, 0).r("whole", -54f, 0, 0).r("chest", 4f, 0, 0)
            .r("neck", 6f, 0, 0).both("arm", 52f, 0, -2f).both("forearm", 16f, 0, -4f)
            .both("hand", 20f, 0, 0).both("fingers", 20f, 0, 0)
            .both("thigh", 69f, 0, 0).both("shin", -28f, 0, 0).both("hock", 22f, 0, 0)
            .both("foot", -8f, 0, 0).r("tail1", -40f, 0, 0).r("tail2", -20f, 0, 0);
    /**
     * with replaces whole triples, so HOWLING's arms become (40,0,12) and (40,0,-12) and REAR's
     * arm values are dropped, while REAR's thighs, tail and whole position carry over.
     */
    static final Pose HOWLING = REAR.with(pose()
            .r("neck", -32f, 0, 0).r("head", -38f, 0, 0).r("jaw", 42f, 0, 0)
            .both("ear", -30f, 0, -8f).both("arm", 40f, 0, 12f)
            .both("forearm", 24f, 0, -8f)
            .r("chest", -6f, 0, 0));

    static final Pose LAND = pose()
            .p("whole", 0, -3f, 0).r("whole", 6f, 0, 0).r("neck", 6f, 0, 0).r("head", 4f, 0, 0).r("jaw", 10f, 0, 0)
            .plus(hindsDown(3f)).plus(frontsDown(3.5f));

    static final Pose SIT_LICK = pose()
            .p("whole", 0, -2.5f, 1f).r("whole", -30f, 0, 0).r("chest", 2f, 0, 0)
            .r("neck", 18f, 12f, 0).r("head", 26f, 22f, 8f).r("jaw", 16f, 0, 0)
            .r("right_arm", -18f, 0, -30f).r("right_forearm", -95f, 0, 0).r("right_hand", -40f, 0, 0).r("right_fingers", 20f, 0, 0)
            .r("left_arm", 30f, 0, 0).r("left_forearm", 6f, 0, 0)
            .both("thigh", -10f, 0, 0).both("shin", 42f, 0, 0).both("hock", -20f, 0, 0)
            .r("tail1", -30f, 0, 0).r("tail2", -20f, 0, 0);
    /**
     * LICK_A and LICK_B differ from SIT_LICK only in head, jaw and right_forearm, and CLIPS[20]
     * alternates between them.
     */
    static final Pose LICK_A = SIT_LICK.with(pose().r("head", 32f, 26f, 10f).r("jaw", 22f, 0, 0).r("right_forearm", -100f, 0, 0));
    static final Pose LICK_B = SIT_LICK.with(pose().r("head", 20f, 18f, 4f).r("jaw", 8f, 0, 0).r("right_forearm", -90f, 0, 0));

    static final Pose HOP = pose()
            .p("whole", 0, 1f, 0).r("whole", -12f, 0, 0).r("neck", -4f, 0, 0)
            .both("arm", -30f, 0, 4f).both("forearm", -10f, 0, 0)
            .both("thigh", -18f, 0, 0).both("shin", 20f, 0, 0).r("tail1", -10f, 0, 0);

    /**
     * LOW with its neck, head and jaw replaced. CLIPS[22] ends on this pose, and CLIPS[23],
     * CLIPS[24] and CLIPS[26] start on it.
     */
    static final Pose PERCH = LOW.with(pose().r("neck", 16f, 0, 0).r("head", 12f, 0, 0).r("jaw", 18f, 0, 0));

    /* ---------- 空中动作 ---------- */
    static final Pose DIVE = pose()
            .p("whole", 0, 1f, 0).r("whole", 22f, 0, 0).r("chest", -6f, 0, 0)
            .r("neck", -18f, 0, 0).r("head", -18f, 0, 0).r("jaw", 36f, 0, 0)
            .both("arm", -88f, 0, 26f).both("forearm", -14f, 0, 0)
            .both("fingers", -30f, 0, 0)
            .both("thigh", 50f, 0, 0).both("shin", -30f, 0, 0).both("hock", 20f, 0, 0)
            .r("tail1", -45f, 0, 0).r("tail2", -20f, 0, 0).both("ear", -30f, 0, -6f);

    static final Pose LAND_HEAVY = pose()
            .p("whole", 0, -4.5f, -1f).r("whole", 10f, 0, 0).r("chest", 6f, 0, 0)
            .r("neck", 10f, 0, 0).r("head", 6f, 0, 0).r("jaw", 24f, 0, 0)
            .both("arm", -24f, 0, 26f).both("forearm", 24f, 0, -8f).both("hand", 8f, 0, 0).both("fingers", 25f, 0, 0)
            .plus(hindsDown(4.5f));
    static final Pose HANG = pose()
            .p("whole", 0, 1f, 0).r("whole", 16f, 0, 0).r("chest", -4f, 0, 0)
            .r("neck", -6f, 0, 0).r("head", 12f, 0, 0).r("jaw", 30f, 0, 0)
            .both("arm", -72f, 0, 22f).both("forearm", -18f, 0, 0)
            .both("fingers", -30f, 0, 0).both("claws", -15f, 0, 0)
            .both("thigh", -32f, 0, 0).both("shin", 42f, 0, 0).both("hock", -12f, 0, 0)
            .r("tail1", 20f, 0, 0).r("tail2", 12f, 0, 0).both("ear", -25f, 0, -8f);

    static final Pose HALF_REAR = pose()
            .p("whole", 0, 1.5f, 0).r("whole", -30f, 0, 0)
            .both("arm", 22f, 0, 0).both("forearm", 8f, 0, 0)
            .both("thigh", 36f, 0, 0).both("shin", -14f, 0, 0).both("hock", 10f, 0, 0).r("tail1", -20f, 0, 0);

    /**
     * HALF_REAR with the whole position and rotation, chest, neck, head, jaw, both arms and both
     * forearms replaced; HALF_REAR's thighs, shins, hocks and tail1 carry through unchanged.
     */
    static final Pose CLAW_R = HALF_REAR.with(pose()
            .p("whole", 0, 1f, -1f).r("whole", -18f, 0, 0).r("chest", 6f, -10f, -4f).r("neck", 4f, 6f, 0).r("head", 6f, 6f, 0)
            .r("jaw", 28f, 0, 0)
            .r("right_arm", -70f, -20f, 14f).r("right_forearm", 0, 0, 0).r("right_fingers", 25f, 0, 0)
            .r("left_arm", -120f, 20f, -10f).r("left_forearm", -40f, 0, 0).r("left_fingers", -25f, 0, 0));
    /**
     * Mirroring swaps the sides, so CLAW_L has right_arm (-120,-20,10) and chest (6,10,4).
     */
    static final Pose CLAW_L = CLAW_R.mirror();

    /**
     * Equal to L_RAISED except for left_arm. mirror runs before with, so the override lands on the
     * left-side key that the mirror produced.
     */
    static final Pose L_HIGH = R_RAISED.mirror().with(pose().r("left_arm", -150f, -20f, 10f));
    static final Pose L_SLAM = pose()
            .p("whole", 0, -2.5f, -1.5f).r("whole", 8f, 0, 0).r("chest", 8f, 8f, 4f)
            .r("neck", 6f, -6f, 0).r("head", 8f, -8f, 0).r("jaw", 30f, 0, 0)
            .r("left_arm", -40f, 6f, -10f).r("left_forearm", 10f, 0, 0).r("left_fingers", 30f, 0, 0)
            .r("right_arm", 4f, 0, 10f).plus(hindsDown(2.5f));

    static final Pose STAGGERED = pose()
            .p("whole", 0, 0.5f, 2f).r("whole", -8f, 0, 4f)
            .r("chest", -6f, 0, 0).r("neck", -16f, 10f, 0).r("head", -18f, 12f, 0).r("jaw", 26f, 0, 0)
            .both("arm", 14f, 0, 10f).both("forearm", 10f, 0, 0)
            .both("ear", -30f, 0, -14f);
    static final Pose STAGGER_B = pose()
            .p("whole", 0, -1f, 1f).r("whole", 4f, 0, -2f)
            .r("neck", 8f, -6f, 0).r("head", 6f, -8f, 0).r("jaw", 12f, 0, 0)
            .plus(hindsDown(1f));

    /** 甩头：头按 deg 扭转，颈反向扭转一半。 */
    static Pose shake(Pose base, float deg) {
        // A missing head or neck entry reads as a zero triple, so shake works on any base pose.
        float[] h = base.rot.getOrDefault("head", new float[3]);
        float[] n = base.rot.getOrDefault("neck", new float[3]);
        // Example: shake(HOWLING, 4) turns head (-38,0,0) into (-38,4,1.6) and neck (-32,0,0) into
        // (-32,-2,0). shake(base, 0) matches base but always writes explicit head and neck
        // entries.
        return base.with(pose()
                .r("head", h[0], h[1] + deg, h[2] + deg * 0.4f)
                .r("neck", n[0], n[1] - deg * 0.5f, n[2]));
    }

    /* ---------- clip builder：(ticks, [frame, pose]...) ---------- */
    static AnimationDefinition clip(float tickLen, boolean loop, Object... frames) {
        // tickLen is converted to seconds before it reaches the builder, so IDLE_CLIP's 60 ticks
        // become 3 seconds.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(tickLen / 20f);
        // The builder gets this extra call only when loop is true; among the clips here, only
        // IDLE_CLIP and WALK pass true.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // frames must alternate a Number time in ticks and a Pose. An odd count throws
        // ArrayIndexOutOfBoundsException at frames[i + 1], and a value of the wrong type throws
        // ClassCastException. Times are kept in the given order with no sorting.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((Pose) frames[i + 1]);
        }
        // The union of every part named in any frame, so each part gets exactly one channel even
        // when only a single frame sets it.
        Set<String> rotParts = new LinkedHashSet<>();
        Set<String> posParts = new LinkedHashSet<>();
        for (Pose p : poses) {
            rotParts.addAll(p.rot.keySet());
            posParts.addAll(p.pos.keySet());
        }
        // Every channel gets one keyframe per frame at the same shared times, so all channels have
        // poses.size() keyframes.
        for (String part : rotParts) {
            Keyframe[] kfs = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A frame that lacks this part contributes ZERO, so a part set in only some frames
                // eases back to zero in the others. Example: in IDLE_CLIP the chest is (0,0,0) at
                // 0 s, (-1.5,0,0) at 1.5 s and (0,0,0) at 3 s.
                float[] v = poses.get(i).rot.getOrDefault(part, ZERO);
                kfs[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Rotation channels use target f_232251_ with values from
            // KeyframeAnimations.m_253186_, while position channels below use f_232250_ and
            // m_253126_. Every keyframe in both loops uses interpolation f_232230_.
            b.m_232279_(part, new AnimationChannel(AnimationChannel.Targets.f_232251_, kfs));
        }
        for (String part : posParts) {
            Keyframe[] kfs = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(part, ZERO);
                kfs[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Position channels are added under the same part names as rotation channels, so a
            // part such as whole carries both.
            b.m_232279_(part, new AnimationChannel(AnimationChannel.Targets.f_232250_, kfs));
        }
        return b.m_232282_();
    }

    /**
     * A fallback triple that is only read. It is declared above IDLE_CLIP because static fields
     * initialize in textual order; below the first clip call it would still be null while clips
     * are built.
     */
    private static final float[] ZERO = {0, 0, 0};

    /* ---------- 动作表 ---------- */
    static final AnimationDefinition IDLE_CLIP = clip(60, true, 0, STAND, 30, BREATHE, 60, STAND);

    /** 循环行走。 */
    public static final AnimationDefinition WALK = clip(20, true,
            0, pose().r("right_arm", -24f, 0, 0).r("right_forearm", -6f, 0, 0).r("left_arm", 20f, 0, 0).r("left_forearm", 22f, 0, 0).r("left_hand", -20f, 0, 0).r("left_thigh", -24f, 0, 0).r("right_thigh", 20f, 0, 0).r("right_shin", -10f, 0, 0).r("chest", 0, 0, 2f).r("head", 0, 0, -2f),
            5, pose().p("whole", 0, 0.8f, 0).r("left_arm", -2f, 0, 0).r("left_forearm", 34f, 0, 0).r("left_hand", -30f, 0, 0).r("right_thigh", -2f, 0, 0).r("right_shin", 24f, 0, 0).r("right_hock", -14f, 0, 0),
            10, pose().r("left_arm", -24f, 0, 0).r("left_forearm", -6f, 0, 0).r("right_arm", 20f, 0, 0).r("right_forearm", 22f, 0, 0).r("right_hand", -20f, 0, 0).r("right_thigh", -24f, 0, 0).r("left_thigh", 20f, 0, 0).r("left_shin", -10f, 0, 0).r("chest", 0, 0, -2f).r("head", 0, 0, 2f),
            15, pose().p("whole", 0, 0.8f, 0).r("right_arm", -2f, 0, 0).r("right_forearm", 34f, 0, 0).r("right_hand", -30f, 0, 0).r("left_thigh", -2f, 0, 0).r("left_shin", 24f, 0, 0).r("left_hock", -14f, 0, 0),
            20, pose().r("right_arm", -24f, 0, 0).r("right_forearm", -6f, 0, 0).r("left_arm", 20f, 0, 0).r("left_forearm", 22f, 0, 0).r("left_hand", -20f, 0, 0).r("left_thigh", -24f, 0, 0).r("right_thigh", 20f, 0, 0).r("right_shin", -10f, 0, 0).r("chest", 0, 0, 2f).r("head", 0, 0, -2f));

    /**
     * Indexed by action number 0 to 27, and the static block below fills every slot. In each clip
     * in this class, the last frame time equals the clip length.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[28];
    static {
        // Slot 0 holds the same idle loop object rather than a second copy.
        CLIPS[0] = IDLE_CLIP;
        // Frames 30 to 36 shake the CROUCH.with(SNARL) head by 0, 6 and -6, then the clip settles
        // on the unshaken pose at 39 and on CROUCH at 44.
        CLIPS[1] = clip(44, false, 0, LOW,
                8, LOW.with(pose().r("head", 6, 14, 0).r("tail1", 18, 20, 0)),
                16, LOW.with(pose().r("head", 6, -14, 0).r("tail1", 18, -20, 0).r("jaw", 22, 0, 0)),
                24, LOW.with(pose().r("tail1", 18, 10, 0)),
                30, shake(CROUCH.with(SNARL), 0), 33, shake(CROUCH.with(SNARL), 6),
                36, shake(CROUCH.with(SNARL), -6), 39, CROUCH.with(SNARL), 44, CROUCH);
        // Ends on SPRING, which is the first frame of CLIPS[3]. CLIPS[21] is the same sequence in
        // 8 ticks without the crouch frame.
        CLIPS[2] = clip(10, false, 0, STAND, 3, GATHER, 6, STRETCH, 8, CROUCH.with(pose().r("whole", -4, 0, 0)), 10, SPRING);
        // Ends on RAKE_DOWN with its arms overridden to (-80,0,±40), while CLIPS[4] starts on
        // plain RAKE_DOWN with arms at (-38,0,±22).
        CLIPS[3] = clip(14, false, 0, SPRING, 4, SPREAD,
                10, SPREAD.with(pose().both("arm", -142f, 0, 50f).r("whole", -18f, 0, 0)), 14, RAKE_DOWN.with(pose().both("arm", -80f, 0, 40f)));
        // The tick 4 frame only lowers the whole position from y -3.5 to -4.5; with keeps every
        // other RAKE_DOWN value.
        CLIPS[4] = clip(26, false, 0, RAKE_DOWN,
                4, RAKE_DOWN.with(pose().p("whole", 0, -4.5f, -1f)),
                14, CROUCH, 26, STAND);
        // Ends on SPRING, the first frame of CLIPS[6].
        CLIPS[5] = clip(12, false, 0, STAND, 4, TAP_UP, 6, TAP_DOWN, 9, CROUCH, 12, SPRING);
        // The tick 11 frame replaces only right_arm, so R_DRAWN's other parts hold steady from
        // tick 5 to 11. The clip ends on R_SWEEP, which CLIPS[7] opens with.
        CLIPS[6] = clip(14, false, 0, SPRING, 5, R_DRAWN, 11, R_DRAWN.with(pose().r("right_arm", -55f, 72f, 34f)), 14, R_SWEEP);
        // Sweeps to the right, recovers through CROUCH, then uses the mirrored L_ poses for the
        // left-side sweep.
        CLIPS[7] = clip(34, false, 0, R_SWEEP, 4, R_THROUGH,
                11, CROUCH, 17, L_RAISED.with(pose().r("left_arm", -90f, -62f, -30f)), 20, L_SWEEP, 24, L_THROUGH, 34, STAND);
        CLIPS[8] = clip(16, false, 0, CROUCH, 3, HOP, 10, HOP, 12, LAND, 16, STAND);
        // 76 ticks, or 3.8 seconds. The four shake frames around HOWLING between ticks 35 and 47
        // use deg 4, -4, 4 and -3.
        CLIPS[9] = clip(76, false, 0, STAND, 6, STAND.with(pose().p("whole", 0, 0.5f, 1f)),
                12, CURL, 18, CURL.with(pose().r("head", 16, 3, 0)), 24, CURL.with(pose().r("head", 14, -3, 0)), 28, HALF_REAR.with(pose().r("head", -10, 0, 0).r("jaw", 20, 0, 0)), 31, HOWLING,
                35, shake(HOWLING, 4), 39, shake(HOWLING, -4), 43, shake(HOWLING, 4), 47, shake(HOWLING, -3),
                52, HOWLING, 60, HALF_REAR.with(pose().r("jaw", 10, 0, 0)), 66, LAND, 76, STAND);
        // STAND frames at 34 and 36 hold the final pose for the last 2 ticks.
        CLIPS[10] = clip(36, false, 0, STAND, 8, R_RAISED, 15, R_RAISED.with(pose().r("right_arm", -142f, 40f, -12f)),
                22, R_RAISED.with(pose().r("right_arm", -146f, 44f, -14f).r("chest", -4f, 14f, 7f)), 24, R_SWEEP, 28, R_THROUGH, 34, STAND, 36, STAND);
        // 10 号的镜像
        CLIPS[11] = clip(36, false, 0, STAND, 8, L_RAISED, 15, L_RAISED.with(pose().r("left_arm", -142f, -40f, 12f)),
                22, L_RAISED.with(pose().r("left_arm", -146f, -44f, 14f).r("chest", -4f, -14f, -7f)), 24, L_SWEEP, 28, L_THROUGH, 34, STAND, 36, STAND);
        // The tick 24 frame replaces the head with (6,0,8); BITE_SNAP's own head is (10,0,18).
        CLIPS[12] = clip(32, false, 0, STAND, 8, HEAD_SIDE, 12, HEAD_SIDE.with(pose().p("whole", 0, -2.5f, 1f)),
                16, BITE_OPEN, 18, BITE_SNAP, 24, BITE_SNAP.with(pose().r("head", 6, 0, 8f)), 32, STAND);
        // The DRAG variants override right_arm, and at tick 21 also the whole position. UPSWING at
        // tick 24 then sets the right arm to (-168,-16,10).
        CLIPS[13] = clip(50, false, 0, STAND, 5, DRAG, 13, DRAG.with(pose().r("right_arm", 22f, 6f, 30f)),
                21, DRAG.with(pose().r("right_arm", 16f, 12f, 32f).p("whole", 0, -3f, 0)), 24, UPSWING, 31,
                UPSWING.with(pose().r("right_arm", -175f, -24f, 8f)), 40, LAND, 50, STAND);
        // Ends on SIDEWAYS with its head overridden to (4,-26,0), while CLIPS[15] opens on plain
        // SIDEWAYS with head (2,-24,0).
        CLIPS[14] = clip(20, false, 0, STAND, 8, SIDEWAYS.with(pose().p("whole", 0, -1f, 1f)), 14, SIDEWAYS, 20, SIDEWAYS.with(pose().r("head", 4, -26, 0)));
        // QUICK_UP at 9 and again at 10 holds the last tick; CLIPS[16] opens on QUICK_UP.
        CLIPS[15] = clip(10, false, 0, SIDEWAYS, 4, RUSH, 7, RUSH.with(pose().r("right_arm", 0, 10f, 26f)), 9, QUICK_UP, 10, QUICK_UP);
        // The tick 10 frame zeroes only the whole rotation (PUNCH has (-8,0,0)) and keeps the
        // whole position. The clip ends on PUNCHED, where CLIPS[17] begins.
        CLIPS[16] = clip(14, false, 0, QUICK_UP, 4, LEAP_UP, 6, PUNCH, 10, PUNCH.with(pose().r("whole", 0, 0, 0)), 14, PUNCHED);
        CLIPS[17] = clip(30, false, 0, PUNCHED, 12, PUNCHED.with(pose().r("head", 10, 10, 0)), 22, CROUCH, 30, STAND);
        // The L_SWEEP and R_SWEEP frames override the whole position to (0,-2.5,-1.5), replacing
        // the value those poses carry.
        CLIPS[18] = clip(46, false, 0, STAND, 5,
                CROUCH.with(pose().p("whole", 0, -3f, -1.5f).r("whole", 8f, 0, 0)), 8, L_SWEEP.with(pose().p("whole", 0, -2.5f, -1.5f)), 11, L_THROUGH, 15, R_SWEEP.with(pose().p("whole", 0, -2.5f, -1.5f)), 18, R_THROUGH, 21, HOP, 31, HOP, 34, LAND, 46, STAND);
        // The longest clip, at 84 ticks (4.2 seconds). Each full claw frame is followed 2 ticks
        // later by the other claw with its active arm pulled to -95 on X, and then 3 ticks later
        // by that other claw in full.
        CLIPS[19] = clip(84, false, 0, STAND, 10, L_HIGH, 14, L_SLAM, 20, L_SLAM, 23, R_SWEEP, 27, R_THROUGH, 32, HALF_REAR,
                // 左右爪交替连抓
                36, CLAW_R, 38, CLAW_L.with(pose().r("left_arm", -95f, 0, -12f)),
                41, CLAW_L, 43, CLAW_R.with(pose().r("right_arm", -95f, 0, 12f)),
                46, CLAW_R, 48, CLAW_L.with(pose().r("left_arm", -95f, 0, -12f)),
                51, CLAW_L, 53, CLAW_R.with(pose().r("right_arm", -95f, 0, 12f)),
                56, CLAW_R, 58, CLAW_L.with(pose().r("left_arm", -95f, 0, -12f)), 61, CLAW_L,
                66, HALF_REAR, 72, LAND, 84, STAND);
        // Two rounds of four LICK_A and LICK_B frames 4 ticks apart, each round bracketed by
        // SIT_LICK.
        CLIPS[20] = clip(70, false, 0, STAND, 10, SIT_LICK,
                14, LICK_A, 18, LICK_B, 22, LICK_A, 26, LICK_B, 30, SIT_LICK,
                38, LICK_A, 42, LICK_B, 46, LICK_A, 50, LICK_B, 56, SIT_LICK,
                64, CROUCH, 70, STAND);
        // The same as CLIPS[2] but 8 ticks long, with the crouch frame dropped.
        CLIPS[21] = clip(8, false, 0, STAND, 3, GATHER, 6, STRETCH, 8, SPRING);
        // Ends on PERCH. LEAP_AIR_CLIP repeats this clip frame for frame except that it ends on
        // HANG.
        CLIPS[22] = clip(16, false, 0, SPRING, 6, SPRING.with(pose().r("whole", -32f, 0, 0).both("arm", -120f, 0, 6f)), 12, HOP, 16, PERCH);
        // PERCH.with(SNARL).with(...) applies SNARL's jaw, head, neck and ears, then replaces the
        // head again with (4,0,0).
        CLIPS[23] = clip(50, false, 0, PERCH, 10, PERCH.with(pose().r("head", 14f, 12f, 0).r("tail1", 18, 18f, 0)),
                20, PERCH.with(pose().r("head", 12f, -10f, 0).r("jaw", 26, 0, 0).r("tail1", 18, -18f, 0)),
                30, PERCH.with(SNARL).with(pose().r("head", 4f, 0, 0)), 40, PERCH.with(pose().r("tail1", 18f, 12f, 0)), 50, PERCH.with(pose().p("whole", 0, -4.5f, 0)));
        // Ends on LAND_HEAVY, which CLIPS[25] opens with.
        CLIPS[24] = clip(22, false, 0, PERCH,
                2, SPRING, 5, DIVE, 18, DIVE.with(pose().both("arm", -78f, 0, 30f)),
                22, LAND_HEAVY);
        // CROUCH at 16 and at 22 holds the pose for the last 6 ticks.
        CLIPS[25] = clip(22, false, 0, LAND_HEAVY,
                6, LAND_HEAVY.with(pose().p("whole", 0, -5f, -1f)),
                16, CROUCH, 22, CROUCH);
        CLIPS[26] = clip(30, false, 0, PERCH, 8, HOP, 22, HOP, 26, LAND, 30, STAND);
        CLIPS[27] = clip(22, false, 0, STAND, 4, STAGGERED, 11, STAGGER_B, 22, STAND);
    }

    /** 悬空时代替 22、23 号动作的片段。 */
    public static final AnimationDefinition LEAP_AIR_CLIP;
    /**
     * Both airborne clips are assigned in a static block that runs after the CLIPS block, by which
     * point HANG and the other poses already exist.
     */
    public static final AnimationDefinition HANG_CLIP;
    static {
        LEAP_AIR_CLIP = clip(16, false, 0, SPRING, 6, SPRING.with(pose().r("whole", -32f, 0, 0).both("arm", -120f, 0, 6f)), 12, HOP, 16, HANG);
        // Each frame builds on HANG. The last frame tilts whole to (20,0,0) from HANG's (16,0,0)
        // and sets the arms to (-88,0,±30).
        HANG_CLIP = clip(10, false, 0, HANG, 5, HANG.with(pose().r("head", 16f, 6, 0).both("arm", -80f, 0, 26f)), 10, HANG.with(pose().r("whole", 20, 0, 0).both("arm", -88f, 0, 30f)));
    }

    /**
     * 按动作序号取动画；悬空时 22、23 号改用空中片段。
     */
    public static AnimationDefinition clipFor(LingxuziEntity wolf, int action) {
        // Only actions 22 and 23 are swapped while hanging. Every other index, and 22 or 23 when
        // not hanging, falls through to the table.
        if (wolf.hangsInTheAir()) {
            if (action == 22) return LEAP_AIR_CLIP;
            if (action == 23) return HANG_CLIP;
        }
        return clip(action);
    }

    public static AnimationDefinition clip(int action) {
        // Indices below 0 or at 28 and above return null instead of throwing, so callers of this
        // method and of clipFor must handle null.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * The class holds only static poses and clips and is never instantiated.
     */
    private LingxuziAnimations() {}
}
