/*
 * Builds the keyframe animations for the yellow loong boss model from small, composable poses. A
 * Pose is an ordered map from bone name to three rotation values, plus at most two position
 * entries ("whole" and "ik"). Its fluent helpers add fixed rest offsets and mirror left and right
 * bones. Static poses are layered with with(), which copies and overlays, and clip(float, boolean,
 * Object...) turns an alternating list of tick times and poses into an AnimationDefinition with
 * one channel per bone. Static initialization runs top to bottom: the pose constants, then ZERO,
 * then the clips. The static block fills CLIPS, which clip(int) reads by action id.
 */
package com.elneren.wukong.client.boss.yellowloong;

import com.elneren.wukong.boss.yellowloong.YellowLoongEntity;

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
 * Only static state and static methods; the private constructor means no instance is ever created.
 */
public final class YellowLoongAnimations {

    /**
     * Every setter changes this pose in place and returns it. Calling a setter on a shared static
     * constant such as STAND or SLAM_DOWN would therefore change it for every clip built
     * afterwards. Derived poses start from pose(), legs(), lungeR(), lungeL() or with(), each of
     * which returns a fresh object.
     */
    static final class Pose {
        /**
         * Keyed by bone name, with values {x, y, z}. LinkedHashMap keeps first-insertion order,
         * and clip() uses that order to decide which channels it adds first.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Only p() and grip() write here, so the keys are at most "whole" and "ik".
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * A later call for the same bone replaces the earlier triple rather than adding to it. A
         * new array is stored each time, so arrays shared through copies are never written.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[] { x, y, z });
            return this;
        }

        /**
         * Sets pitch only, with yaw and roll at zero.
         */
        Pose r(String bone, float x) {
            return r(bone, x, 0f, 0f);
        }

        // Mirrored pair: the left bone gets negated yaw and roll.
        Pose both(String bone, float x, float y, float z) {
            rot.put("right_" + bone, new float[] { x, y, z });
            rot.put("left_" + bone, new float[] { x, -y, -z });
            return this;
        }

        /**
         * Pitch-only form; negating zero yaw and roll gives both sides the same value, e.g.
         * both("shin", 40f) puts {40, 0, 0} on right_shin and left_shin.
         */
        Pose both(String bone, float x) {
            return both(bone, x, 0f, 0f);
        }

        /**
         * Puts the root offset on the "whole" position channel, replacing any earlier one.
         */
        Pose p(float x, float y, float z) {
            pos.put("whole", new float[] { x, y, z });
            return this;
        }

        // The angle helpers below are relative to the model's rest offsets.
        Pose rArm(float har, float swing, float twist) {
            // Offsets are added to pitch and twist before storing. For example, rArm(-168f, 0f,
            // 14f) stores right_arm {-148, 0, 6}.
            return r("right_arm", har + 20f, swing, twist - 8f);
        }

        /**
         * The twist offset is +8, the mirror of the right arm's -8. lArm(-34f, 0f, -6f) stores
         * left_arm {-14, 0, 2}.
         */
        Pose lArm(float har, float swing, float twist) {
            return r("left_arm", har + 20f, swing, twist + 8f);
        }

        /**
         * Pitch only, plus 45. rFore(-28f) stores right_forearm {17, 0, 0}.
         */
        Pose rFore(float har) { return r("right_forearm", har + 45f); }
        Pose lFore(float har) { return r("left_forearm", har + 45f); }

        /**
         * Both subtract 6 from pitch, so bodyA(6f, 0f, 0f) stores a raw zero pitch.
         */
        Pose bodyA(float p, float y, float roll) { return r("body", p - 6f, y, roll); }
        Pose chestA(float p, float y, float roll) { return r("chest", p - 6f, y, roll); }
        /**
         * Neck adds 8 and head adds 6 to pitch. headA(-14f, 0f, 0f) stores head {-8, 0, 0}.
         */
        Pose neckA(float p, float y, float roll) { return r("neck", p + 8f, y, roll); }
        Pose headA(float p, float y, float roll) { return r("head", p + 6f, y, roll); }

        /**
         * All three axes are shifted. aim(-150f, 6f, 180f) stores {-168, -6, 0}. A roll of 270
         * becomes 90, and 90 becomes -90, which is how the left and right swing poses flip the
         * weapon.
         */
        Pose aim(float p, float y, float roll) {
            return r("aim", p - 18f, y - 12f, roll - 180f);
        }

        // Hand IK target, stored as a position channel on the "ik" bone.
        Pose grip(float depth, float reach) {
            // Offsets apply on the x and z axes, and y is always 0. grip(1f, -6f) stores {0, 0,
            // -1}, and grip(0f, -5f) stores {-1, 0, 0}.
            pos.put("ik",
                new float[] { depth - 1.0f, 0f, reach + 5.0f });
            return this;
        }

        /**
         * Clones each array and inserts in the same key order, so the copy shares no arrays with
         * this pose.
         */
        Pose copy() {
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }

        /**
         * Starts from a copy of this pose and then writes every entry of o. A bone set in both
         * takes o's whole triple; bones only in this pose stay. Neither input changes. For
         * example, HIT_L.with(pose().rArm(-70f, 0f, -44f)) keeps HIT_L's right forearm but
         * replaces right_arm with {-50, 0, -52}.
         */
        Pose with(Pose o) {
            Pose c = copy();
            o.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            o.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }
    }

    /**
     * Fresh empty pose, the usual start of a fluent chain.
     */
    static Pose pose() {
        return new Pose();
    }

    /**
     * Holds no entries. Used as a clip frame, every bone that other frames name gets ZERO there:
     * raw zero, not the rest offsets the helpers add.
     */
    static final Pose STAND = pose();

    /**
     * Thigh, shin and foot pitches always sum to zero. legs(26f, 40f) gives thigh -26, shin 40 and
     * foot -14 on both sides.
     */
    static Pose legs(float upperThigh, float bend) {
        return pose().both("thigh", -upperThigh).both("shin", bend).both("foot", upperThigh - bend);
    }

    /**
     * Right leg forward and left leg back, all scaled by a. For a = 0.5, right_thigh is -20,
     * right_shin 23 and left_foot -19.
     */
    static Pose lungeR(float a) {
        return pose().r("right_thigh", -40f * a).r("right_shin", 46f * a).r("right_foot", -6f * a)
            .r("left_thigh", 24f * a).r("left_shin", 14f * a).r("left_foot", -38f * a);
    }

    /**
     * Exact mirror of lungeR, with the left and right bone names swapped and the same numbers.
     */
    static Pose lungeL(float a) {
        return pose().r("left_thigh", -40f * a).r("left_shin", 46f * a).r("left_foot", -6f * a)
            .r("right_thigh", 24f * a).r("right_shin", 14f * a).r("right_foot", -38f * a);
    }

    /**
     * Stores thigh -26, shin 40, foot -14, whole {0, -2, 0.2}, body pitch 8, chest pitch 2 and
     * head pitch -8.
     */
    static final Pose CROUCH = legs(26f, 40f).p(0f, -2f, 0.2f).bodyA(14f, 0f, 0f).chestA(8f, 0f, 0f).headA(-14f, 0f, 0f);
    static final Pose DEEP_CROUCH = legs(48f, 76f).p(0f, -4.2f, 0f).bodyA(26f, 0f, 0f).chestA(12f, 0f, 0f).headA(-22f, 0f, 0f);

    /**
     * Holds only the six leg bones. Layering it with with() over an upper-body pose such as
     * OVERHEAD adds legs without touching anything else, because the bone sets don't overlap.
     */
    static final Pose TUCK = pose().both("thigh", -60f).both("shin", 96f).both("foot", -20f);

    /**
     * Sets only the right arm side, so in a clip the left arm, legs, neck and jaw take ZERO unless
     * another layer adds them. Stored values: right_arm {-148, 0, 6}, aim {-168, -6, 0}, ik {0, 0,
     * -1}.
     */
    static final Pose OVERHEAD = pose().p(0f, 0.4f, 0.4f)
        .bodyA(0f, 0f, 0f).chestA(-10f, 0f, 0f).headA(-12f, 0f, 0f)
        .rArm(-168f, 0f, 14f).rFore(-28f)
        .aim(-150f, 6f, 180f)
        .grip(1f, -6f);

    /**
     * legs() writes all six thigh, shin and foot entries, so after with() the legs hold legs(30f,
     * 44f) values: thigh -30, shin 44, foot -14.
     */
    static final Pose SLAM_DOWN = lungeR(1f).with(legs(30f, 44f)).p(0f, -3.2f, -0.8f)
        .bodyA(22f, 0f, 0f).chestA(14f, 0f, 0f).neckA(6f, 0f, 0f).headA(2f, 0f, 0f).r("jaw", 14f)
        .rArm(-74f, 0f, 6f).rFore(-10f)
        .aim(52f, 4f, 180f)
        .grip(1f, -5f);

    /**
     * The second overlay replaces whole, body, chest and aim. It keeps SLAM_DOWN's neck, head,
     * jaw, right arm, forearm and grip. For example, whole moves from {0, -3.2, -0.8} to {0, -4.6,
     * -0.6}.
     */
    static final Pose CRASH_IMPACT = SLAM_DOWN.with(legs(54f, 86f))
        .with(pose().p(0f, -4.6f, -0.6f).bodyA(30f, 0f, 0f).chestA(16f, 0f, 0f).aim(60f, 4f, 180f));

    /**
     * With lungeL(0.9f) the left thigh is -36 and the right thigh 21.6. A body yaw of 18 and a
     * head yaw of -26 turn the torso one way and the head back the other.
     */
    static final Pose COIL = lungeL(0.9f).p(0f, -2.2f, 0.8f)
        .bodyA(14f, 18f, 0f).chestA(4f, 16f, 0f).headA(-10f, -26f, 0f)
        .rArm(8f, 0f, 16f).rFore(-84f)
        .aim(4f, -2f, 180f)
        .grip(1f, 5f);

    /**
     * Stores aim {-15, -15, 0} and ik {0, 0, 2}. lungeL(1.2f) pushes left_thigh to -48.
     */
    static final Pose EXTEND = lungeL(1.2f).p(0f, -2.6f, -1.2f)
        .bodyA(32f, -6f, 0f).chestA(10f, -8f, 0f).neckA(-8f, 0f, 0f).headA(-24f, 10f, 0f)
        .rArm(-84f, 0f, 6f).rFore(-8f)
        .aim(3f, -3f, 180f)
        .grip(1f, -3f);

    /**
     * The aim becomes {4, 100, 90}. WIND_L mirrors this pose, with a stored aim of {4, -124, -90}.
     */
    static final Pose WIND_R = lungeL(0.5f).p(0f, -1.6f, 0.4f)
        .bodyA(10f, 14f, 0f).chestA(2f, 34f, 0f).headA(-8f, -32f, 0f)
        .rArm(-40f, 0f, 62f).rFore(-30f)
        .aim(22f, 112f, 270f)
        .grip(1f, -4f);

    /**
     * Mirror partner of HIT_R: the lunge side, yaw signs and aim roll are swapped.
     */
    static final Pose HIT_L = lungeR(0.8f).p(0f, -2f, -0.8f)
        .bodyA(16f, -14f, 0f).chestA(8f, -40f, 0f).headA(-10f, 30f, 0f).r("jaw", 10f)
        .rArm(-84f, 0f, -28f).rFore(-8f)
        .aim(14f, -78f, 270f)
        .grip(1f, -4f);

    /**
     * Overrides the chest yaw and the aim, and replaces right_arm with {-50, 0, -52}. Every other
     * bone comes from HIT_L.
     */
    static final Pose FOLLOW_L = HIT_L.with(pose().chestA(8f, -56f, 0f)
        .aim(18f, -112f, 270f).rArm(-70f, 0f, -44f));

    /**
     * Negates the body, chest, head and aim yaw of WIND_R and uses lungeR. The right-arm twist and
     * aim roll differ, so it is not an exact sign flip.
     */
    static final Pose WIND_L = lungeR(0.5f).p(0f, -1.6f, 0.4f)
        .bodyA(10f, -14f, 0f).chestA(2f, -34f, 0f).headA(-8f, 32f, 0f)
        .rArm(-70f, 0f, -40f).rFore(-30f)
        .aim(22f, -112f, 90f)
        .grip(1f, -4f);

    /**
     * Stored aim {-4, 66, -90}; HIT_L's is {-4, -90, 90}.
     */
    static final Pose HIT_R = lungeL(0.8f).p(0f, -2f, -0.8f)
        .bodyA(16f, 14f, 0f).chestA(8f, 40f, 0f).headA(-10f, -30f, 0f).r("jaw", 10f)
        .rArm(-70f, 0f, 60f).rFore(-8f)
        .aim(14f, 78f, 90f)
        .grip(1f, -4f);

    /**
     * Same layering as FOLLOW_L, with the chest yaw and aim yaw positive.
     */
    static final Pose FOLLOW_R = HIT_R.with(pose().chestA(8f, 56f, 0f)
        .aim(18f, 112f, 90f).rArm(-50f, 0f, 70f));

    /**
     * A lighter lunge (0.4) and a raised right arm. The aim roll of 230 stores 50.
     */
    static final Pose HIGH_R = lungeL(0.4f).p(0f, -1f, 0.4f)
        .bodyA(4f, 16f, 0f).chestA(-6f, 30f, 0f).headA(-10f, -26f, 0f).rArm(-150f, 0f, 40f).rFore(-24f)
        .aim(-46f, 76f, 230f).grip(1f, -5f);

    /**
     * The deepest of the horizontal-combo poses, with whole y at -2.4.
     */
    static final Pose LOW_L = lungeR(0.9f).p(0f, -2.4f, -1f)
        .bodyA(22f, -12f, 0f).chestA(12f, -34f, 0f).headA(0f, 24f, 0f).r("jaw", 12f)
        .rArm(-58f, 0f, -30f).rFore(-12f)
        .aim(42f, -64f, 230f)
        .grip(1f, -4f);

    /**
     * No leg entries, so legs go to ZERO in a clip unless layered. grip(0f, -6f) stores ik {-1, 0,
     * -1}.
     */
    static final Pose VERTICAL = pose().p(0f, -0.6f, 0f)
        .bodyA(8f, 0f, 0f).chestA(2f, 0f, 0f).headA(-8f, 0f, 0f).rArm(-72f, 0f, 4f).rFore(-48f)
        .aim(-82f, 0f, 180f)
        .grip(0f, -6f);

    /**
     * Aim yaw 176 stores 164. This is the first constant with a left-arm entry: left_arm {38, 0,
     * -14} and left_forearm {-25, 0, 0}.
     */
    static final Pose REVERSED = legs(22f, 32f).p(0f, -1.6f, 0.2f)
        .bodyA(16f, 0f, 0f).chestA(6f, 0f, 0f).headA(-14f, 0f, 0f)
        .rArm(6f, 0f, 14f).rFore(-56f)
        .aim(16f, 176f, 180f)
        .grip(0f, -5f)
        .lArm(18f, 0f, -22f).lFore(-70f);

    /**
     * both() gives right_thigh roll 8 and left_thigh roll -8, while the feet take the opposite
     * sign.
     */
    static final Pose UPRIGHT = pose().both("thigh", 0f, 0f, 8f).both("foot", 0f, 0f, -8f).p(0f, -0.6f, 0f)
        .bodyA(-2f, 0f, 0f).chestA(-8f, -10f, 0f).neckA(-8f, 0f, 0f).headA(-18f, 8f, 0f)
        .rArm(-22f, 0f, 24f).rFore(-58f)
        .aim(-90f, 0f, 180f)
        .grip(0f, -5f)
        .lArm(-152f, 0f, -24f).lFore(-26f).r("left_hand", -34f);

    /**
     * The aim yaw of 168 stores 156. The chest yaw (20) and head yaw (-20) cancel each other.
     */
    static final Pose SHEATH = pose().both("thigh", 14f).both("shin", 30f).both("foot", 30f)
        .bodyA(12f, 0f, 0f).chestA(4f, 20f, 0f)
        .headA(-16f, -20f, 0f)
        .rArm(-26f, 0f, 22f).rFore(-72f)
        .aim(6f, 168f, 180f)
        .grip(1f, -4f);

    /**
     * Body pitch 46 stores 40. This is the base pose for the airborne clips.
     */
    static final Pose AIR_THRUST = pose().p(0f, 0f, 0f)
        .both("thigh", 50f).both("shin", 20f).both("foot", 30f)
        .bodyA(46f, 0f, 0f).chestA(10f, 0f, 0f).neckA(-20f, 0f, 0f).headA(-34f, 0f, 0f)
        .rArm(-100f, 0f, 2f).rFore(-8f)
        .aim(10f, -2f, 180f)
        .grip(1f, -4f);

    /**
     * Jaw and left hand are set here. The left arm stores {-76, 0, 4}.
     */
    static final Pose GRAB_REACH = lungeL(1f).p(0f, -1.8f, -1.6f)
        .bodyA(26f, -10f, 0f).chestA(8f, -10f, 0f).headA(-18f, 10f, 0f).r("jaw", 18f)
        .rArm(10f, 0f, 14f).rFore(-56f)
        .aim(16f, 176f, 180f)
        .grip(0f, -5f)
        .lArm(-96f, 0f, -4f).lFore(-6f).r("left_hand", -20f);

    /**
     * whole y is raised to 0.2. The left arm stores {-112, 0, 0}.
     */
    static final Pose HOLD_UP = pose().p(0f, 0.2f, 0f)
        .bodyA(2f, -10f, 0f).chestA(-6f, -14f, 0f).headA(-16f, 12f, 0f).r("jaw", 22f)
        .rArm(4f, 0f, 18f).rFore(-50f)
        .aim(30f, 170f, 180f)
        .grip(0f, -5f)
        .lArm(-132f, 0f, -8f).lFore(-10f).r("left_hand", -12f);

    /**
     * legs(36f, 52f) gives foot -16. The left arm drops to {-38, 0, 2} from HOLD_UP's -112 pitch.
     */
    static final Pose HOLD_SLAM = legs(36f, 52f).p(0f, -3f, -1f)
        .bodyA(32f, -10f, 0f).chestA(14f, -10f, 0f).headA(-4f, 8f, 0f).r("jaw", 26f)
        .rArm(4f, 0f, 22f).rFore(-46f)
        .aim(36f, 170f, 180f)
        .grip(0f, -5f)
        .lArm(-58f, 0f, -10f).lFore(-10f).r("left_hand", 10f);

    /**
     * No aim entry, so a clip frame using PERCHED sets aim to ZERO wherever other frames name it.
     * Both arms use the same inputs, mirrored by the lArm and rArm offsets.
     */
    static final Pose PERCHED = pose().both("thigh", -84f, 0f, 6f).both("shin", 118f).both("foot", -30f)
        .p(0f, -3.2f, 0f)
        .bodyA(34f, 0f, 0f).chestA(10f, 0f, 0f).neckA(-14f, 0f, 0f).headA(-26f, 0f, 0f)
        .rArm(-34f, 0f, 6f).rFore(-50f)
        .lArm(-34f, 0f, -6f).lFore(-50f)
        .grip(0f, -5f);

    /**
     * whole z is 1.6 with no y drop. The shin pitch is slightly negative while the thigh is 6.
     */
    static final Pose STAGGERED = pose().p(0f, 0f, 1.6f)
        .bodyA(-12f, 0f, 0f).chestA(-12f, 0f, 0f).neckA(-12f, 0f, 0f).headA(-22f, 0f, 0f).r("jaw", 26f)
        .rArm(-10f, 0f, 40f).rFore(-30f)
        .aim(40f, 30f, 180f)
        .grip(0f, -5f)
        .lArm(-10f, 0f, -40f).lFore(-30f)
        .both("thigh", 6f).both("shin", -4f);

    // Frames alternate tick (Number) and Pose; bones missing from a frame fall back to zero.
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // The length in ticks is divided by 20 before being given to the builder, so 80 ticks
        // becomes 4.0.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        // The extra builder call is made only when loop is true.
        if (loop) {
            builder.m_232274_();
        }
        // Parallel lists: index i in times belongs to index i in poses.
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // The frames must alternate time and pose. An odd count fails on frames[i + 1], and a
        // non-Number or non-Pose value fails at the cast.
        for (int i = 0; i < frames.length; i += 2) {
            // Number lets callers pass int or float ticks; tick 40 becomes 2.0.
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((Pose) frames[i + 1]);
        }
        // The union of the bone names over all frames, in first-seen order. A bone named in any
        // frame gets a key in every frame.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        // Each channel gets exactly one key per frame, at the same times in the order given; the
        // frames are not sorted.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A frame without this bone reads ZERO. So if one frame sets chest and the next is
                // STAND, the chest moves back to raw zero between them.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                    AnimationChannel.Interpolations.f_232230_);
            }
            // One rotation channel per bone, built from the rot maps only.
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        // Position channels use the same scheme, only for "whole" and "ik".
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                    AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * Static fields are set in textual order, and clip() reads ZERO through getOrDefault. This
     * line must stay above the first field built with clip(); otherwise ZERO is still null there,
     * and v[0] throws for any bone missing from a frame.
     */
    private static final float[] ZERO = { 0f, 0f, 0f };

    /**
     * Loops over 4 seconds, with the first and last frames both STAND. At tick 40 the chest stores
     * -2 and the right arm {-2, 0, 0}; this bone list is the only one the clip animates.
     */
    static final AnimationDefinition IDLE_CLIP = clip(80f, true, 0, STAND,
        40, pose().p(0f, 0.2f, 0f).chestA(4f, 0f, 0f).headA(-4f, 0f, 0f).aim(22f, 14f, 180f)
            .rArm(-22f, 0f, 8f).r("left_thigh", 2f).r("right_thigh", -2f),
        80, STAND);

    /**
     * The first and last frames are identical, so the loop wraps without a jump. Ticks 10 and 30
     * have no chest entry, so the chest returns to ZERO there. Tick 20 swaps the legs of tick 0.
     */
    public static final AnimationDefinition WALK = clip(40f, true,
        0, pose().r("right_thigh", -26f).r("right_shin", 10f).r("right_foot", 16f)
            .r("left_thigh", 20f).r("left_shin", 22f).r("left_foot", -42f)
            .bodyA(8f, 6f, 0f).chestA(6f, -4f, 0f).p(0f, -0.3f, 0f),
        10, pose().r("right_thigh", -6f).r("right_shin", 4f).r("right_foot", 2f)
            .r("left_thigh", -2f).r("left_shin", 40f).r("left_foot", -38f)
            .bodyA(7f, 0f, 0f).p(0f, 0.2f, 0f),
        20, pose().r("left_thigh", -26f).r("left_shin", 10f).r("left_foot", 16f)
            .r("right_thigh", 20f).r("right_shin", 22f).r("right_foot", -42f)
            .bodyA(8f, -6f, 0f).chestA(6f, 4f, 0f).p(0f, -0.3f, 0f),
        30, pose().r("left_thigh", -6f).r("left_shin", 4f).r("left_foot", 2f)
            .r("right_thigh", -2f).r("right_shin", 40f).r("right_foot", -38f)
            .bodyA(7f, 0f, 0f).p(0f, 0.2f, 0f),
        40, pose().r("right_thigh", -26f).r("right_shin", 10f).r("right_foot", 16f)
            .r("left_thigh", 20f).r("left_shin", 22f).r("left_foot", -42f)
            .bodyA(8f, 6f, 0f).chestA(6f, -4f, 0f).p(0f, -0.3f, 0f));

    /**
     * Not looped, and runs for one second. Frame 0 adds grip(0f, -5f) to STAND so that ik holds
     * {-1, 0, 0} in every frame instead of starting from ZERO.
     */
    public static final AnimationDefinition DEATH = clip(20f, false,
        0, STAND.with(pose().grip(0f, -5f)),
        4, STAGGERED,
        11, pose().p(0f, -5f, 0.2f).r("right_thigh", -64f).r("right_shin", 66f).r("right_foot", -2f)
            .r("left_thigh", 12f).r("left_shin", 102f).r("left_foot", -52f)
            .bodyA(16f, 0f, 0f).chestA(8f, 0f, 0f).headA(8f, 0f, 0f)
            .rArm(-62f, 0f, 14f).rFore(-36f).lArm(-30f, 0f, -14f).lFore(-40f).grip(0f, -5f),
        20, pose().p(0f, -5.6f, 0.4f).r("right_thigh", -66f).r("right_shin", 70f).r("right_foot", -4f)
            .r("left_thigh", 14f).r("left_shin", 106f).r("left_foot", -52f)
            .bodyA(30f, 0f, 0f).chestA(16f, 0f, 0f).neckA(10f, 0f, 0f).headA(22f, 0f, 0f).r("jaw", 12f)
            .rArm(-58f, 0f, 14f).rFore(-40f).lArm(-10f, 0f, -10f).lFore(-50f).grip(0f, -5f));

    // Indexed by action id; see clip(int).
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[49];

    static {
        // Index 0 is the idle loop. Every index from 0 to 48 is set in this block, though not in
        // numeric order.
        CLIPS[0] = IDLE_CLIP;

        // Local base pose reused for the first four frames of clip 1, each layer changing only the
        // neck, head and jaw.
        Pose figure = pose().bodyA(4f, 0f, 0f).chestA(4f, 0f, 0f).neckA(10f, 0f, 0f).headA(16f, 0f, 0f)
            .rArm(-12f, 0f, 18f).rFore(-60f)
            .aim(-90f, 0f, 180f)
            .grip(0f, -5f)
            .lArm(26f, 0f, -6f).lFore(-70f);
        // The frames at ticks 40 and 44 are identical, so the raised pose is held for 4 ticks
        // before the slam at 48.
        CLIPS[1] = clip(70f, false,
            0, figure,
            12, figure.with(pose().neckA(12f, 0f, 0f).headA(18f, 0f, 0f)),
            18, figure.with(pose().neckA(-4f, 0f, 0f).headA(-6f, 0f, 0f)),
            26, figure.with(pose().neckA(-8f, 0f, 0f).headA(-12f, 6f, 0f).r("jaw", 8f)),
            30, pose().chestA(-6f, 10f, 0f).headA(-10f, 0f, 0f).rArm(-130f, 0f, 24f).rFore(-24f)
                .aim(-140f, 20f, 180f).grip(0.4f, -6f).lArm(-20f, 0f, -14f).lFore(-50f),
            40, OVERHEAD.with(pose().rArm(-176f, 0f, 10f).aim(-112f, 8f, 180f).headA(-20f, 0f, 0f)
                .grip(0.6f, -6f)),
            44, OVERHEAD.with(pose().rArm(-176f, 0f, 10f).aim(-112f, 8f, 180f).headA(-20f, 0f, 0f)
                .grip(0.6f, -6f)),
            48, SLAM_DOWN.with(pose().aim(40f, 6f, 180f)),
            56, CROUCH.with(pose().aim(24f, 12f, 180f)),
            62, STAND.with(pose().p(0f, -0.4f, 0f)),
            70, STAND);

        // The last two frames differ only slightly, giving a small creeping hold from tick 20 to
        // 24.
        CLIPS[2] = clip(24f, false,
            0, STAND,
            7, COIL,
            20, COIL.with(pose().p(0f, -2.5f, 1f).rArm(12f, 0f, 16f)),
            24, COIL.with(pose().p(0f, -2.6f, 1.1f).rArm(14f, 0f, 16f)));

        // Snaps from a bent arm to EXTEND in 2 ticks, then holds until tick 14.
        CLIPS[3] = clip(14f, false,
            0, EXTEND.with(pose().rArm(-40f, 0f, 10f).rFore(-50f)),
            2, EXTEND,
            14, EXTEND);

        // Right-side wind-up, left hit and follow-through, then back to STAND through a crouch.
        CLIPS[4] = clip(30f, false,
            0, EXTEND,
            5, WIND_R.with(legs(26f, 36f)).with(pose().p(0f, -2f, 0f)),
            10, HIT_L,
            14, FOLLOW_L,
            22, CROUCH.with(pose().aim(24f, 12f, 180f)),
            30, STAND);

        // Matching start and end frames make clip 5 a still pose held for 12 ticks.
        Pose spinOut = CROUCH.with(pose().rArm(-84f, 0f, 72f).rFore(-6f).aim(4f, 96f, 270f)
            .grip(0f, -5f).lArm(-60f, 0f, -50f).lFore(-20f));
        CLIPS[5] = clip(12f, false, 0, spinOut, 12, spinOut);

        // The middle frame times come from YellowLoongEntity.CHOP_HITS, so changing those values
        // moves these keys. clip() does not reorder them, so they must stay between 0 and 30 in
        // ascending order.
        CLIPS[6] = clip(30f, false,
            0, SLAM_DOWN.with(pose().aim(30f, 6f, 180f)),
            YellowLoongEntity.CHOP_HITS[0] - 4, OVERHEAD.with(lungeL(0.5f)),
            YellowLoongEntity.CHOP_HITS[0], SLAM_DOWN,
            YellowLoongEntity.CHOP_HITS[0] + 3, SLAM_DOWN,
            YellowLoongEntity.CHOP_HITS[1] - 4, OVERHEAD.with(lungeR(0.5f)).with(pose().rArm(-176f, 0f, 12f)),
            YellowLoongEntity.CHOP_HITS[1], SLAM_DOWN.with(legs(40f, 62f)).with(pose().p(0f, -3.6f, -1f)),
            YellowLoongEntity.CHOP_HITS[1] + 4, SLAM_DOWN.with(legs(40f, 62f)).with(pose().p(0f, -3.6f, -1f)),
            30, STAND);

        // The same three poses as clip 3, but with the hold shortened from 14 to 10 ticks.
        CLIPS[47] = clip(10f, false,
            0, EXTEND.with(pose().rArm(-40f, 0f, 10f).rFore(-50f)),
            2, EXTEND,
            10, EXTEND);

        // Crouch into the raised pose, ending with deeper legs at tick 12.
        CLIPS[7] = clip(12f, false,
            0, STAND,
            5, CROUCH.with(pose().rArm(-120f, 0f, 20f).aim(-100f, 10f, 180f).grip(1f, -6f)),
            9, OVERHEAD.with(legs(30f, 46f)).with(pose().p(0f, -2.2f, 0.4f)),
            12, OVERHEAD.with(legs(34f, 52f)).with(pose().p(0f, -2.6f, 0.4f)));

        // The legs go from slightly bent to TUCK while the arm stays overhead, landing on
        // SLAM_DOWN with whole reset to zero.
        CLIPS[8] = clip(14f, false,
            0, OVERHEAD.with(pose().both("thigh", 10f).both("shin", 20f).both("foot", 20f)),
            5, OVERHEAD.with(TUCK).with(pose().chestA(-14f, 0f, 0f)),
            10, OVERHEAD.with(TUCK).with(pose().rArm(-176f, 0f, 12f).aim(-160f, 6f, 180f)),
            14, SLAM_DOWN.with(pose().p(0f, 0f, 0f)));

        // Assigned before index 9; only the index matters, not the order of assignment.
        CLIPS[10] = clip(12f, false,
            0, OVERHEAD.with(TUCK),
            6, OVERHEAD.with(TUCK).with(pose().both("thigh", -80f).both("shin", 120f)),
            12, OVERHEAD.with(pose().both("thigh", -20f).both("shin", 30f)));

        // SLAM_DOWN held for 4 ticks, then eased up with a smaller whole drop.
        CLIPS[9] = clip(10f, false,
            0, SLAM_DOWN,
            4, SLAM_DOWN,
            10, SLAM_DOWN.with(pose().p(0f, -2.4f, -0.6f).aim(24f, 6f, 180f).rArm(-96f, 0f, 8f)));

        // Holds the slam for 8 ticks, then returns to STAND by tick 22.
        CLIPS[11] = clip(22f, false, 0, SLAM_DOWN, 8, SLAM_DOWN, 22, STAND);

        CLIPS[12] = clip(16f, false,
            0, STAND,
            5, DEEP_CROUCH.with(pose().rArm(-40f, 0f, 12f).aim(30f, 12f, 180f)),
            9, OVERHEAD.with(pose().both("thigh", 6f).both("shin", 16f).both("foot", 30f)),
            16, OVERHEAD.with(TUCK));

        CLIPS[13] = clip(14f, false,
            0, OVERHEAD.with(TUCK),
            10, OVERHEAD.with(TUCK)
                .with(pose().chestA(-16f, 0f, 0f).rArm(-178f, 0f, 12f).aim(-160f, 6f, 180f)),
            14, OVERHEAD.with(TUCK)
                .with(pose().chestA(-18f, 0f, 0f).rArm(-180f, 0f, 12f).aim(-164f, 6f, 180f)));

        CLIPS[14] = clip(10f, false,
            0, OVERHEAD.with(TUCK).with(pose().chestA(-18f, 0f, 0f)),
            5, OVERHEAD.with(pose().both("thigh", -30f).both("shin", 40f).chestA(2f, 0f, 0f)
                .rArm(-140f, 0f, 10f).aim(-60f, 6f, 180f)),
            10, CRASH_IMPACT);

        CLIPS[15] = clip(26f, false,
            0, CRASH_IMPACT,
            8, CRASH_IMPACT,
            18, CROUCH.with(pose().rArm(-40f, 0f, 14f).aim(30f, 12f, 180f)),
            26, STAND);

        // Local idle guard pose used for the end holds of clips 16 and 46.
        Pose watch = pose().p(0f, -0.2f, 0f).bodyA(2f, 0f, 0f).chestA(-4f, 0f, 0f).headA(-10f, 0f, 0f)
            .rArm(-22f, 0f, 22f).rFore(-30f)
            .aim(86f, 24f, 180f)
            .grip(0f, -5f)
            .lArm(-10f, 0f, -16f).lFore(-40f);
        // ringOut and ringOutL are mirrors: the arm twists, aim yaw and aim roll swap sign or
        // side.
        Pose ringOut = CROUCH.with(pose().rArm(-84f, 0f, 72f).rFore(-6f).aim(6f, 96f, 270f)
            .grip(0f, -5f).lArm(-60f, 0f, -50f).lFore(-20f));
        Pose ringOutL = CROUCH.with(pose().rArm(-80f, 0f, -50f).rFore(-6f).aim(6f, -96f, 90f)
            .grip(0f, -5f).lArm(-60f, 0f, 50f).lFore(-20f));

        // The right-to-left sweep chain. Clip 46 has the same timing with the mirrored poses.
        CLIPS[16] = clip(60f, false,
            0, STAND,
            8, WIND_R,
            11, WIND_R.with(pose().chestA(2f, 46f, 0f).aim(22f, 128f, 270f).rArm(-36f, 0f, 70f)),
            12, HIT_L,
            15, FOLLOW_L,
            18, OVERHEAD.with(lungeL(0.5f)),
            22, SLAM_DOWN,
            24, SLAM_DOWN,
            26, ringOut,
            36, ringOut,
            41, watch,
            54, watch,
            60, STAND);

        CLIPS[46] = clip(60f, false,
            0, STAND,
            8, WIND_L,
            11, WIND_L.with(pose().chestA(2f, -46f, 0f).aim(22f, -128f, 90f).rArm(-66f, 0f, -50f)),
            12, HIT_R,
            15, FOLLOW_R,
            18, OVERHEAD.with(lungeR(0.5f)),
            22, SLAM_DOWN,
            24, SLAM_DOWN,
            26, ringOutL,
            36, ringOutL,
            41, watch,
            54, watch,
            60, STAND);

        // lowBack and rise are local poses used only in clip 48.
        Pose lowBack = CROUCH.with(pose().rArm(-30f, 0f, 30f).rFore(-40f).aim(40f, 40f, 230f)
            .grip(1f, -4f));
        Pose rise = lungeL(0.6f).p(0f, -1f, -0.4f)
            .bodyA(-4f, 8f, 0f).chestA(-16f, 20f, 0f).headA(-20f, -10f, 0f).r("jaw", 10f)
            .rArm(-170f, 0f, 30f).rFore(-14f)
            .aim(-70f, 30f, 230f)
            .grip(1f, -5f);
        // The leap frames key off YellowLoongEntity.ROLL_LEAPS, mixed with the fixed ticks 12, 15
        // and 30. clip() keeps the given order, so those constants decide where the leap keys fall
        // among the fixed ones.
        CLIPS[48] = clip(46f, false,
            0, STAND,
            YellowLoongEntity.ROLL_LEAPS[0],
                CROUCH.with(pose().rArm(-120f, 0f, 20f).aim(-100f, 10f, 180f).grip(1f, -6f)),
            YellowLoongEntity.ROLL_LEAPS[0] + 3, OVERHEAD.with(TUCK),
            YellowLoongEntity.ROLL_LEAPS[0] + 8 - 1,
                OVERHEAD.with(pose().both("thigh", -30f).both("shin", 40f).rArm(-176f, 0f, 12f)
                    .aim(-150f, 6f, 180f)),
            12, SLAM_DOWN,
            15, SLAM_DOWN,
            YellowLoongEntity.ROLL_LEAPS[1] - 2, lowBack,
            YellowLoongEntity.ROLL_LEAPS[1] + 3, lowBack.with(TUCK),
            YellowLoongEntity.ROLL_LEAPS[1] + 8, lowBack.with(legs(30f, 46f)).with(pose().p(0f, -2.4f, 0f)),
            30, LOW_L.with(pose().aim(40f, -20f, 230f)),
            31, rise,
            35, rise.with(pose().aim(-90f, 34f, 230f)),
            42, STAND,
            46, STAND);

        // roundWind and roundHit are reused by clips 17 and 21 at the same ticks 34, 42 and 47.
        Pose roundWind = WIND_R.with(pose().chestA(2f, 48f, 0f).aim(6f, 104f, 270f)
            .rArm(-70f, 0f, 66f));
        Pose roundHit = HIT_L.with(pose().aim(6f, -70f, 270f).p(0f, -1.8f, -0.4f));
        // The high and low strikes are timed by YellowLoongEntity.HCOMBO_HITS, and the round sweep
        // follows at fixed ticks.
        CLIPS[17] = clip(60f, false,
            0, STAND,
            8, HIGH_R,
            YellowLoongEntity.HCOMBO_HITS[0], LOW_L,
            YellowLoongEntity.HCOMBO_HITS[0] + 4, LOW_L.with(pose().aim(46f, -84f, 230f)),
            YellowLoongEntity.HCOMBO_HITS[1] - 4, LOW_L.with(pose().aim(36f, -96f, 120f).rArm(-50f, 0f, -40f)),
            YellowLoongEntity.HCOMBO_HITS[1], HIGH_R.with(pose().aim(-20f, 64f, 120f)).with(lungeL(0.7f)),
            YellowLoongEntity.HCOMBO_HITS[1] + 4, HIGH_R.with(pose().aim(-34f, 88f, 120f)),
            34, roundWind,
            42, roundHit,
            47, roundHit.with(pose().aim(10f, -96f, 270f)),
            54, STAND,
            60, STAND);

        // Local plant pose for clip 18. It is layered with TUCK at tick 10 with whole y raised to
        // 1.5.
        Pose plant = lungeR(0.8f).p(0f, -1.6f, -0.6f)
            .bodyA(26f, 0f, 0f).chestA(8f, 0f, 0f).headA(-16f, 0f, 0f)
            .rArm(-96f, 0f, 8f).rFore(-16f)
            .aim(52f, 0f, 180f)
            .grip(1f, -6f);
        CLIPS[18] = clip(32f, false,
            0, plant.with(pose().aim(30f, 0f, 180f)),
            6, plant,
            10, plant.with(TUCK)
                .with(pose().p(0f, 1.5f, -0.6f).bodyA(16f, 0f, 0f).rArm(-60f, 0f, 4f).aim(74f, 0f, 180f)),
            14, OVERHEAD.with(pose().both("thigh", -86f).both("shin", 40f).both("foot", 20f)
                .bodyA(-8f, 0f, 0f)),
            18, CRASH_IMPACT,
            24, CRASH_IMPACT,
            32, STAND);

        // The two whirl steps are timed by YellowLoongEntity.VCOMBO_WHIRLS, and each step
        // alternates the lunge side.
        CLIPS[19] = clip(60f, false,
            0, STAND,
            4, VERTICAL,
            YellowLoongEntity.VCOMBO_WHIRLS[0] - 3,
                VERTICAL.with(lungeR(0.4f)).with(pose().bodyA(14f, 0f, 0f)),
            YellowLoongEntity.VCOMBO_WHIRLS[0],
                VERTICAL.with(lungeR(0.7f)).with(pose().bodyA(18f, 0f, 0f).rArm(-80f, 0f, 4f)),
            YellowLoongEntity.VCOMBO_WHIRLS[1] - 3,
                VERTICAL.with(lungeL(0.4f)).with(pose().bodyA(14f, 0f, 0f)),
            YellowLoongEntity.VCOMBO_WHIRLS[1],
                VERTICAL.with(lungeL(0.7f)).with(pose().bodyA(18f, 0f, 0f).rArm(-80f, 0f, 4f)),
            30, VERTICAL,
            34, OVERHEAD.with(lungeL(0.4f)),
            40, OVERHEAD.with(lungeR(0.8f)).with(pose().chestA(-16f, 0f, 0f).rArm(-178f, 0f, 14f)),
            42, SLAM_DOWN.with(pose().p(0f, -3f, -1.8f).aim(40f, 4f, 180f)),
            50, SLAM_DOWN.with(pose().p(0f, -3f, -1.8f).aim(44f, 4f, 180f)),
            56, STAND,
            60, STAND);

        CLIPS[20] = clip(28f, false,
            0, CROUCH.with(pose().rArm(-120f, 0f, 20f).aim(-100f, 10f, 180f)),
            4, OVERHEAD.with(legs(30f, 46f)).with(pose().p(0f, -2.2f, 0.4f)),
            8, OVERHEAD.with(TUCK),
            12, OVERHEAD.with(TUCK).with(pose().rArm(-178f, 0f, 12f).aim(-162f, 6f, 180f)),
            14, SLAM_DOWN.with(legs(40f, 60f)),
            20, SLAM_DOWN.with(legs(40f, 60f)),
            28, STAND);

        CLIPS[22] = clip(16f, false,
            0, STAND,
            6, CROUCH.with(pose().headA(-4f, 0f, 0f).aim(30f, 16f, 180f).lArm(-10f, 0f, -30f)
                .lFore(-60f).grip(0.3f, -5f)),
            16, CROUCH.with(pose().headA(-6f, 0f, 0f).aim(30f, 16f, 180f).lArm(-14f, 0f, -34f)
                .lFore(-60f).grip(0.3f, -5f)));

        // The quick thrust pose, held from tick 8 to 11 before the slashes timed by SHORT_SLASHES.
        Pose jab = lungeL(0.8f).p(0f, -1.4f, -1.2f)
            .bodyA(22f, -4f, 0f).chestA(6f, -6f, 0f).headA(-16f, 6f, 0f)
            .rArm(-86f, 0f, 6f).rFore(-6f)
            .aim(2f, 0f, 180f)
            .grip(1f, -3f);
        CLIPS[21] = clip(52f, false,
            0, STAND,
            4, COIL.with(pose().p(0f, -1.4f, 0.6f)),
            8, jab,
            11, jab,
            YellowLoongEntity.SHORT_SLASHES[0] - 4, WIND_R.with(legs(16f, 24f)),
            YellowLoongEntity.SHORT_SLASHES[0], HIT_L.with(pose().aim(18f, -62f, 270f)),
            YellowLoongEntity.SHORT_SLASHES[1] - 4, WIND_L.with(legs(16f, 24f)),
            YellowLoongEntity.SHORT_SLASHES[1], HIT_R.with(pose().aim(18f, 62f, 90f)),
            34, roundWind,
            42, roundHit,
            47, roundHit.with(pose().aim(10f, -96f, 270f)),
            52, STAND);

        CLIPS[23] = clip(16f, false,
            0, STAND,
            6, REVERSED,
            12, REVERSED.with(pose().lArm(30f, 0f, -26f).headA(-18f, 0f, 0f)),
            16, REVERSED.with(pose().lArm(32f, 0f, -26f).headA(-18f, 0f, 0f)));

        CLIPS[24] = clip(8f, false, 0, REVERSED, 3, GRAB_REACH, 8, GRAB_REACH);

        // The left arm twitches at each YellowLoongEntity.GRAB_SHOCKS tick and settles 3 ticks
        // later, before the slam at 28.
        CLIPS[25] = clip(36f, false,
            0, GRAB_REACH,
            6, HOLD_UP,
            YellowLoongEntity.GRAB_SHOCKS[0], HOLD_UP.with(pose().lArm(-138f, 0f, -8f).headA(-20f, 14f, 0f)),
            YellowLoongEntity.GRAB_SHOCKS[0] + 3, HOLD_UP,
            YellowLoongEntity.GRAB_SHOCKS[1], HOLD_UP.with(pose().lArm(-140f, 0f, -8f).headA(-20f, 14f, 0f)),
            YellowLoongEntity.GRAB_SHOCKS[1] + 3, HOLD_UP,
            24, HOLD_UP.with(pose().lArm(-160f, 0f, -6f).lFore(-4f).chestA(-12f, -14f, 0f)),
            28, HOLD_SLAM,
            36, HOLD_SLAM.with(pose().p(0f, -2.4f, -0.8f)));

        CLIPS[26] = clip(18f, false,
            0, GRAB_REACH,
            6, GRAB_REACH.with(pose().bodyA(32f, -10f, 0f).lArm(-76f, 0f, -4f)),
            18, STAND);

        Pose fade = DEEP_CROUCH.with(pose().rArm(-30f, 0f, 20f).rFore(-40f).aim(40f, 30f, 180f)
            .grip(0f, -5f).lArm(10f, 0f, -20f).lFore(-40f));
        CLIPS[27] = clip(22f, false,
            0, STAND,
            6, fade,
            14, fade.with(pose().bodyA(32f, 0f, 0f)),
            22, COIL.with(pose().rArm(-60f, 0f, 20f).aim(-30f, 10f, 180f)));

        CLIPS[28] = clip(36f, false,
            0, COIL.with(pose().rArm(-60f, 0f, 20f).aim(-30f, 10f, 180f)),
            4, OVERHEAD.with(lungeL(0.6f)),
            YellowLoongEntity.FADE_HITS[0], SLAM_DOWN,
            YellowLoongEntity.FADE_HITS[0] + 4, SLAM_DOWN,
            YellowLoongEntity.FADE_HITS[1] - 4, OVERHEAD.with(lungeR(0.5f)).with(pose().rArm(-176f, 0f, 12f)),
            YellowLoongEntity.FADE_HITS[1], SLAM_DOWN.with(legs(40f, 62f)).with(pose().p(0f, -3.6f, -1f)),
            YellowLoongEntity.FADE_HITS[1] + 6, SLAM_DOWN.with(legs(40f, 62f)).with(pose().p(0f, -3.6f, -1f)),
            36, STAND);

        // Aim yaw 180 stores 168, which turns the weapon the other way for the butt strike.
        Pose jabButt = lungeL(0.7f).p(0f, -1.4f, -1f)
            .bodyA(20f, -6f, 0f).chestA(6f, -10f, 0f).headA(-16f, 8f, 0f).r("jaw", 14f)
            .rArm(-88f, 0f, 0f).rFore(-4f)
            .aim(-4f, 180f, 180f)
            .grip(0f, -5f)
            .lArm(10f, 0f, -24f).lFore(-60f);
        CLIPS[29] = clip(30f, false,
            0, STAND,
            3, REVERSED,
            5, jabButt,
            9, jabButt,
            13, WIND_R.with(legs(16f, 24f)),
            18, HIT_L,
            22, FOLLOW_L,
            30, STAND);

        // Both arms are flung to about -150 stored pitch in mid-jump, then held in PERCHED.
        CLIPS[30] = clip(14f, false,
            0, DEEP_CROUCH.with(pose().grip(0f, -5f)),
            3, pose().both("thigh", 10f).both("shin", 10f).both("foot", 30f).bodyA(10f, 0f, 0f)
                .headA(-20f, 0f, 0f).rArm(-170f, 0f, 10f).lArm(-170f, 0f, -10f).grip(0f, -5f),
            8, PERCHED,
            14, PERCHED);

        CLIPS[31] = clip(12f, false,
            0, PERCHED,
            6, PERCHED.with(pose().headA(-30f, 0f, 0f)),
            12, PERCHED.with(pose().bodyA(38f, 0f, 0f)));

        CLIPS[32] = clip(12f, false,
            0, OVERHEAD.with(pose().both("thigh", -40f).both("shin", 60f)),
            6, OVERHEAD.with(pose().both("thigh", -10f).both("shin", 20f).rArm(-178f, 0f, 12f)
                .aim(-160f, 6f, 180f)),
            12, SLAM_DOWN);

        CLIPS[33] = clip(22f, false, 0, SLAM_DOWN, 8, SLAM_DOWN, 22, STAND);

        CLIPS[34] = clip(40f, false,
            0, STAND,
            6, UPRIGHT,
            16, UPRIGHT.with(pose().lArm(-160f, 0f, -22f).headA(-24f, 8f, 0f).r("jaw", 10f)),
            26, UPRIGHT.with(pose().lArm(-156f, 0f, -26f).r("left_hand", -50f).headA(-22f, 8f, 0f)),
            34, UPRIGHT.with(pose().lArm(-166f, 0f, -20f).headA(-26f, 8f, 0f).r("jaw", 16f)),
            38, UPRIGHT.with(pose().lArm(-172f, 0f, -48f).lFore(-6f).chestA(-14f, -10f, 0f)
                .headA(-30f, 8f, 0f).r("jaw", 30f).p(0f, -1.2f, 0f)),
            40, UPRIGHT.with(pose().lArm(-150f, 0f, -40f).p(0f, -1f, 0f)));

        CLIPS[35] = clip(12f, false,
            0, UPRIGHT,
            6, SHEATH.with(pose().both("thigh", 4f).both("shin", 20f)),
            12, SHEATH);

        // Both the clip length and the last key use the same SPRINGS_AIM_TICKS entry, so the final
        // pose lands exactly at the end of the clip.
        CLIPS[36] = clip(YellowLoongEntity.SPRINGS_AIM_TICKS[0], false,
            0, AIR_THRUST,
            4, SHEATH,
            YellowLoongEntity.SPRINGS_AIM_TICKS[0], SHEATH.with(pose().chestA(4f, 26f, 0f)));

        Pose spinAir = SHEATH.with(pose().rArm(-84f, 0f, 72f).rFore(-6f).aim(4f, 96f, 270f)
            .grip(0f, -5f).lArm(-70f, 0f, -60f).lFore(-20f));
        CLIPS[37] = clip(YellowLoongEntity.SPRINGS_AIM_TICKS[1], false,
            0, AIR_THRUST,
            4, spinAir,
            10, spinAir,
            YellowLoongEntity.SPRINGS_AIM_TICKS[1], SHEATH);

        CLIPS[38] = clip(YellowLoongEntity.SPRINGS_AIM_TICKS[2], false,
            0, AIR_THRUST,
            4, OVERHEAD.with(TUCK),
            YellowLoongEntity.SPRINGS_AIM_TICKS[2], OVERHEAD.with(TUCK).with(pose().rArm(-178f, 0f, 12f)));

        CLIPS[39] = clip(10f, false,
            0, AIR_THRUST.with(pose().rArm(-60f, 0f, 10f).rFore(-40f)),
            2, AIR_THRUST,
            10, AIR_THRUST);

        CLIPS[40] = clip(12f, false,
            0, AIR_THRUST,
            5, OVERHEAD.with(TUCK),
            12, OVERHEAD.with(TUCK)
                .with(pose().chestA(-18f, 0f, 0f).rArm(-180f, 0f, 12f).aim(-164f, 6f, 180f)));

        CLIPS[41] = clip(10f, false,
            0, OVERHEAD.with(TUCK).with(pose().chestA(-18f, 0f, 0f)),
            5, OVERHEAD.with(pose().both("thigh", -30f).both("shin", 40f).chestA(2f, 0f, 0f)
                .rArm(-140f, 0f, 10f).aim(-60f, 6f, 180f)),
            10, CRASH_IMPACT);

        CLIPS[42] = clip(14f, false,
            0, CRASH_IMPACT,
            6, CRASH_IMPACT,
            14, OVERHEAD.with(legs(30f, 46f)));

        CLIPS[43] = clip(28f, false,
            0, CRASH_IMPACT,
            10, CRASH_IMPACT,
            20, CROUCH.with(pose().rArm(-40f, 0f, 14f).aim(30f, 12f, 180f)),
            28, STAND);

        CLIPS[44] = clip(12f, false,
            0, CROUCH,
            3, pose().p(0f, 0.4f, 0.6f).both("thigh", -30f).both("shin", 24f).both("foot", 10f)
                .bodyA(-6f, 0f, 0f).chestA(-4f, 0f, 0f),
            8, CROUCH.with(pose().p(0f, -1.6f, 0.4f)),
            12, STAND);

        CLIPS[45] = clip(30f, false,
            0, STAND,
            5, STAGGERED,
            14, CROUCH.with(pose().bodyA(24f, 0f, 0f).headA(10f, 0f, 0f).grip(0f, -5f)
                .aim(50f, 20f, 180f)),
            24, CROUCH.with(pose().grip(0.6f, -5f)),
            30, STAND);
    }

    // Returns null for ids without a clip.
    public static AnimationDefinition clip(int action) {
        // Only an out-of-range id gives null, because the static block sets every slot from 0 to
        // 48.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Blocks instantiation.
     */
    private YellowLoongAnimations() {}
}
