/*
 * Builds the keyframed animation clips for two rigs: a hand rig (forearm, hand, finger and thumb
 * bones) and a many-legged rig (body, head, jaw, abdomen, thighs, shins, wings). Pose objects map
 * bone names to rotation, position and scale triples and are combined with with() and mirror().
 * clip() turns a tick-stamped list of poses into one channel per bone. The static initializer
 * fills two 29-slot arrays indexed by action id, which handClip and insectClip return, and
 * wingBeat gives a per-action flap strength. Static fields initialize top to bottom, so each pose
 * must be declared after the poses it is built from.
 */
package com.elneren.wukong.client.boss.buddhasrighthand;

import com.elneren.wukong.boss.buddhasrighthand.BuddhasRightHandEntity;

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
 * Holds only static members, and the private constructor at the end prevents instances.
 */
public final class BuddhasRightHandAnimations {

    /* ======================================================================
     * Pose DSL — a keyed snapshot of part transforms. Rotations are degrees.
     * Composite poses are built with with() and mirror().
     * ====================================================================== */

    static final class Pose {
        /**
         * Maps a bone name to its {x, y, z} rotation in degrees. LinkedHashMap keeps insertion
         * order, which sets the order in which clip() registers channels. The builder methods
         * store fresh arrays, so two poses never share one through these methods.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Positional offsets; a bone absent here reads as a zero offset when clip() builds
         * keyframes.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Scale factors; a bone absent here reads as 1 in clip(), so a pose lists only the bones
         * it scales.
         */
        final Map<String, float[]> scale = new LinkedHashMap<>();

        /**
         * Sets or replaces one bone's rotation and returns this so calls chain; a second r() on
         * the same bone overwrites the first rather than adding to it.
         */
        Pose r(String b, float x, float y, float z) {
            rot.put(b, new float[]{x, y, z});
            return this;
        }

        /**
         * Writes a mirrored pair: "right_" + b gets (x, y, z) and "left_" + b gets (x, -y, -z).
         * For example, both("front_thigh", 0, 0, -14) gives right_front_thigh (0,0,-14) and
         * left_front_thigh (0,0,14). This is the same flip mirror() applies, so mirroring a pose
         * built only with both() gives back the same values.
         */
        Pose both(String b, float x, float y, float z) {
            rot.put("right_" + b, new float[]{x, y, z});
            rot.put("left_" + b, new float[]{x, -y, -z});
            return this;
        }

        Pose p(String b, float x, float y, float z) {
            pos.put(b, new float[]{x, y, z});
            return this;
        }

        Pose s(String b, float x, float y, float z) {
            scale.put(b, new float[]{x, y, z});
            return this;
        }

        /**
         * Deep copy: each triple is cloned, so editing the copy's arrays cannot change the source.
         * This matters because the named poses are shared static constants used by many clips.
         */
        Pose copy() {
            Pose q = new Pose();
            rot.forEach((k, v) -> q.rot.put(k, v.clone()));
            pos.forEach((k, v) -> q.pos.put(k, v.clone()));
            scale.forEach((k, v) -> q.scale.put(k, v.clone()));
            return q;
        }

        /**
         * Overlay, not addition: a bone present in o replaces this pose's whole triple for that
         * channel, and bones only in this pose keep their values. In HOLDING, curl(-14) sets
         * index_1 to (-14,0,0) and the later overlay replaces it with (-8,0,0), not -22. Neither
         * input pose is modified.
         */
        Pose with(Pose o) {
            Pose q = copy();
            o.rot.forEach((k, v) -> q.rot.put(k, v.clone()));
            o.pos.forEach((k, v) -> q.pos.put(k, v.clone()));
            o.scale.forEach((k, v) -> q.scale.put(k, v.clone()));
            return q;
        }

        /**
         * Swaps right_/left_ bones, flipping the Y/Z rotation axes (X kept)
         * and mirroring X offsets.
         */
        Pose mirror() {
            // Example: RIGHT_UP's body rotation (0,0,-9) becomes LEFT_UP's (0,0,9), and
            // right_front_thigh (-20,0,32) becomes left_front_thigh (-20,0,-32). Unprefixed bones
            // such as finger joints also get Y and Z negated, so mirroring a spread() pose
            // reverses its finger splay.
            Pose q = new Pose();
            rot.forEach((k, v) -> q.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> q.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            scale.forEach((k, v) -> q.scale.put(swap(k), v.clone()));
            return q;
        }

        private static String swap(String b) {
            // 6 and 5 are the lengths of "right_" and "left_", so "right_front_thigh" becomes
            // "left_front_thigh". Names with neither prefix come back unchanged.
            if (b.startsWith("right_")) return "left_" + b.substring(6);
            if (b.startsWith("left_")) return "right_" + b.substring(5);
            return b;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /* ---------------- finger primitives ----------------------------------
     * curl bends every finger joint by the given angle; spread fans the
     * fingers and thumb open, scaled by amount.
     */

    private static final String[] FINGERS = {"index", "middle", "ring", "little"};

    /**
     * Sets only X rotation, on three joints of each of the four fingers; joint 3 gets 80%. For
     * example, curl(-72) gives -72 on _1 and _2 and -57.6 on _3. The thumb is untouched, so the
     * fist poses set it separately. Negative amounts close the hand throughout this class.
     */
    static Pose curl(float amount) {
        Pose p = pose();
        for (String f : FINGERS) {
            p.r(f + "_1", amount, 0, 0).r(f + "_2", amount, 0, 0)
                    .r(f + "_3", amount * 0.8f, 0, 0);
        }
        return p;
    }

    /**
     * splay[i] pairs with FINGERS[i]: index and middle fan toward positive Z, ring and little
     * toward negative Z. For example, spread(0.3f) gives index_1 (4.5,0,2.7), little_1
     * (4.5,0,-3.3) and thumb (4.2,0,6.6). spread(0) still writes zero triples for all these bones.
     */
    static Pose spread(float amount) {
        Pose p = pose();
        float[] splay = {9f, 2.5f, -4f, -11f};
        for (int i = 0; i < 4; i++) {
            p.r(FINGERS[i] + "_1", 15 * amount, 0, splay[i] * amount)
                    .r(FINGERS[i] + "_2", 18 * amount, 0, 0)
                    .r(FINGERS[i] + "_3", 15 * amount, 0, 0);
        }
        return p.r("thumb", 14 * amount, 0, 22 * amount);
    }

    /**
     * Static form of a.with(b), used where a named base pose is overlaid, as in FLAT.
     */
    static Pose with(Pose a, Pose b) {
        return a.with(b);
    }

    /* ---------------- named hand poses ---------------------------------- */

    /** zero pose: the arm hanging at rest */
    static final Pose HANG = pose();
    /**
     * Most raised-hand poses build on UPRIGHT, LIE_UP or LIE_DOWN and then override the forearm;
     * HANG is empty, so any bone a clip drives returns to zero on a HANG keyframe.
     */
    static final Pose UPRIGHT = pose().r("forearm", 0, 0, 180).p("forearm", 0, -36, 0);
    static final Pose UPRIGHT_LEAN = pose().r("forearm", -28, 0, 180).p("forearm", 0, -33, 4);
    static final Pose LIE_UP = pose().r("forearm", -90, 0, 0).p("forearm", 0, -36, 14.5f);
    static final Pose LIE_DOWN = pose().r("forearm", -90, 0, 0)
            .r("hand", 0, 180, 0).p("forearm", 0, -36, 14.5f);
    static final Pose HIGH_DOWN = pose().r("forearm", -100, 0, 0)
            .r("hand", 0, 180, 0).p("forearm", 0, -20, 14.5f);
    /**
     * Overlay order matters: curl comes first and the index_1, little_1 and thumb values are laid
     * on top. In the reverse order, curl would replace index_1 and little_1 with plain -14.
     */
    static final Pose HOLDING = LIE_UP.with(curl(-14))
            .with(pose().r("index_1", -8, 0, 0).r("little_1", -10, 0, 0)
                            .r("thumb", -12, 0, 4));
    static final Pose CLOSED = LIE_UP.with(curl(-72))
            .with(pose().r("thumb", -60, 0, -16).r("thumb_tip", -30, 0, 0));
    /**
     * Same finger and thumb overlay as CLOSED, on the UPRIGHT base instead of LIE_UP.
     */
    static final Pose FIST = UPRIGHT.with(curl(-72))
            .with(pose().r("thumb", -60, 0, -16).r("thumb_tip", -30, 0, 0));
    /** held up, fingers splayed */
    static final Pose REARED = UPRIGHT.with(spread(1f))
            .with(pose().r("hand", -10, 0, 0));
    /** middle finger held back by the thumb before the flick */
    static final Pose FLICK_LOAD = pose().r("forearm", 12, 180, 0).with(spread(0.3f))
            .with(pose().r("middle_1", -78, 0, 0).r("middle_2", -96, 0, 0)
                    .r("middle_3", -64, 0, 0).r("thumb", -55, 0, -20)
                    .r("thumb_tip", -30, 0, 0).r("hand", -8, 0, 0));
    /** the snap: middle finger released forward */
    static final Pose FLICK_SNAP = pose().r("forearm", 20, 180, 0).with(spread(0.3f))
            .with(pose().r("middle_1", 34, 0, 0).r("middle_2", 12, 0, 0)
                    .r("middle_3", 8, 0, 0).r("thumb", -18, 0, 6)
                    .r("hand", 10, 0, 0));
    /** open flat palm */
    static final Pose FLAT = with(UPRIGHT,
            pose().r("thumb", 12, 0, -14)
                    .r("index_1", 16, 0, 0).r("index_2", 20, 0, 0).r("index_3", 18, 0, 0)
                    .r("middle_1", 16, 0, 0).r("middle_2", 20, 0, 0).r("middle_3", 18, 0, 0)
                    .r("ring_1", 16, 0, 0).r("ring_2", 20, 0, 0).r("ring_3", 18, 0, 0)
                    .r("little_1", 16, 0, 0).r("little_2", 20, 0, 0).r("little_3", 18, 0, 0));
    /**
     * The overlay replaces UPRIGHT's forearm rotation and offset but keeps FLAT's thumb and finger
     * values; PALM_OUT does the same with different forearm values and adds a hand tilt.
     */
    static final Pose PALM_BACK = FLAT.with(pose().r("forearm", 14, 0, 180)
            .p("forearm", 0, -35, 7));
    static final Pose PALM_OUT = FLAT.with(pose().r("forearm", -16, 0, 180)
            .p("forearm", 0, -34, -10).r("hand", -16, 0, 0));
    static final Pose COCKED = pose().r("forearm", -10, -20, 62).with(spread(0.7f));
    /**
     * curl(-10) is laid over spread(0.4f) and writes whole (amount, 0, 0) triples. The finger
     * joints therefore end at -10, -10 and -8 on X, and the splay Z from spread is dropped. The
     * thumb keeps its spread value.
     */
    static final Pose ACROSS = pose().r("forearm", -14, 24, -68).with(spread(0.4f))
            .with(curl(-10));
    /**
     * LOW_RIGHT and LOW_LEFT differ only in the sign of the forearm Z rotation.
     */
    static final Pose LOW_RIGHT = pose().r("forearm", -46, 0, 42).p("forearm", 0, -6, 0)
            .with(spread(0.8f));
    static final Pose LOW_LEFT = pose().r("forearm", -46, 0, -42).p("forearm", 0, -6, 0)
            .with(spread(0.8f));
    /**
     * Keeps LIE_DOWN's rotations with fingers fully spread and sets the forearm Y offset to -37,
     * one below LIE_DOWN's -36.
     */
    static final Pose SLAMMED = LIE_DOWN.with(spread(1f))
            .with(pose().p("forearm", 0, -37, 14.5f));
    static final Pose CLAWING = LIE_DOWN.with(curl(-38))
            .with(pose().r("thumb", -30, 0, 0));
    /** hand raised before each drag slam */
    static final Pose RAISED = LIE_DOWN.with(spread(0.6f))
            .with(pose().r("forearm", -116, 0, 0)
                    .p("forearm", 0, -26, 12));
    static final Pose SIDE_SMASH = pose().r("forearm", -70, 0, 70)
            .p("forearm", 0, -22, 4).with(spread(1f));
    static final Pose LIMP = LIE_UP.with(curl(-14))
            .with(pose().r("thumb", 10, 0, 10).p("forearm", 0, -37, 14.5f));

    /* ---------------- named poses (body) -------------------------------- */

    /** rest pose; the other body poses are deltas from it */
    static final Pose STAND = pose();
    /**
     * Lowers the body by 4 and bends all six thighs by -14 and shins by 10 on Z through both(), so
     * left and right get opposite Z signs.
     */
    static final Pose CROUCH = pose().p("body", 0, -4, 0)
            .both("front_thigh", 0, 0, -14).both("mid_thigh", 0, 0, -14)
            .both("hind_thigh", 0, 0, -14).both("front_shin", 0, 0, 10)
            .both("mid_shin", 0, 0, 10).both("hind_shin", 0, 0, 10);
    /**
     * Body and head pitched back with the front legs lifted; SCREECH_POSE overlays it, so REAR's
     * bones not named in the overlay, such as the shins and mid thighs, carry over.
     */
    static final Pose REAR = pose().p("body", 0, 3, 1).r("body", -26, 0, 0)
            .r("head", -22, 0, 0).r("abdomen", 14, 0, 0)
            .both("front_thigh", -40, 0, 18)
            .both("front_shin", 0, 0, -20)
            .both("mid_thigh", 0, 0, 4)
            .both("wing_front", -10, 0, 24)
            .both("wing_hind", -6, 0, 18);
    /** the screech: jaw wide, wings flared */
    static final Pose SCREECH_POSE = REAR.with(pose().r("jaw", 52, 0, 0).r("head", -30, 0, 0)
            .both("wing_front", -16, 10, 44).both("wing_hind", -10, 10, 36)
            .both("front_thigh", -55, 0, 28).r("abdomen", 20, 0, 0));
    /** head drawn back before slamming forward */
    static final Pose HEAD_BACK = pose().r("body", -16, 0, 0).r("head", -44, 0, 0)
            .r("jaw", 34, 0, 0).p("body", 0, 2, 1.5f).both("front_thigh", -12, 0, 8);
    static final Pose HEAD_SLAM = pose().r("body", 18, 0, 0).r("head", 42, 0, 0)
            .r("jaw", 6, 0, 0).p("body", 0, -4, -3).both("front_thigh", 14, 0, -10)
            .both("front_shin", 0, 0, 12);
    /** jaw open with the body scaled up slightly */
    static final Pose VOMIT_POSE = pose().r("body", 10, 0, 0).r("head", 34, 0, 0)
            .r("jaw", 50, 0, 0).p("body", 0, -1.5f, -1.5f)
            .s("body", 1.04f, 1.06f, 1.0f);
    /**
     * Sets only the right-side front and mid legs plus a body roll; the left-side versions are
     * derived with mirror().
     */
    static final Pose RIGHT_UP = pose().p("body", 0, 1.5f, 0).r("body", 0, 0, -9)
            .r("right_front_thigh", -20, 0, 32).r("right_front_shin", 0, 0, -30)
            .r("right_mid_thigh", 0, 0, 24).r("right_mid_shin", 0, 0, -22);
    static final Pose RIGHT_DOWN = pose().p("body", 0, -2.5f, -0.5f).r("body", 6, 0, 6)
            .r("right_front_thigh", 10, 0, -12).r("right_front_shin", 0, 0, 14)
            .r("right_mid_thigh", 0, 0, -12).r("right_mid_shin", 0, 0, 12);
    /**
     * Must stay below RIGHT_UP and RIGHT_DOWN: static fields initialize in text order, and an
     * earlier declaration would call mirror() on a null reference.
     */
    static final Pose LEFT_UP = RIGHT_UP.mirror();
    static final Pose LEFT_DOWN = RIGHT_DOWN.mirror();
    static final Pose TUCKED = pose().p("body", 0, 3, 1).r("body", -6, 0, 0)
            .r("abdomen", 58, 0, 0).r("abdomen_tip", 40, 0, 0)
            .both("front_thigh", -10, 0, 10).both("mid_thigh", 0, 0, 8)
            .r("head", 10, 0, 0);
    /**
     * The overlay replaces TUCKED's body position, body rotation and head, while the abdomen,
     * abdomen tip and thigh values from TUCKED remain.
     */
    static final Pose PUNCHING = TUCKED.with(pose()
            .p("body", 0, 2, -1.5f).r("body", 4, 0, 0).r("head", -8, 0, 0)
            .r("jaw", 20, 0, 0));
    /** spewing: mouth agape, body scaled up */
    static final Pose SPEW = pose().r("body", 6, 0, 0).r("head", 24, 0, 0)
            .r("jaw", 42, 0, 0).s("body", 1.06f, 1.08f, 1.0f);
    /**
     * The (1,1,1) scale overrides SPEW's body scale, so clips that alternate SPEW and SPEW_B pulse
     * the body between 1.06/1.08 and normal size.
     */
    static final Pose SPEW_B = SPEW.with(pose().r("head", 30, 0, 0).r("jaw", 54, 0, 0)
            .s("body", 1f, 1f, 1f));
    /** body pressed flat to the ground */
    static final Pose FLAT_DOWN = pose().p("body", 0, -9, 0).r("body", 8, 0, 0)
            .r("head", 18, 0, 0).r("jaw", 14, 0, 0)
            .both("front_thigh", 0, 0, -36).both("mid_thigh", 0, 0, -38)
            .both("hind_thigh", 0, 0, -36)
            .both("front_shin", 0, 0, 52).both("mid_shin", 0, 0, 56)
            .both("hind_shin", 0, 0, 52)
            .both("wing_front", -24, 0, -16).both("wing_hind", -20, 0, -14);
    static final Pose CHARGE = pose().p("body", 0, -3, -1).r("body", 8, 0, 0)
            .r("head", 16, 0, 0).r("jaw", 20, 0, 0)
            .both("wing_front", -26, 0, -18).both("wing_hind", -22, 0, -16);
    static final Pose SKID = pose().p("body", 0, -1, 1).r("body", -12, 0, 0)
            .r("head", -10, 0, 0)
            .both("front_thigh", -24, 0, -6).both("front_shin", 0, 0, -8);
    /** rake: the front legs swing alternately */
    static final Pose RAKE_A = CROUCH.with(pose().r("head", 14, 0, 0).r("jaw", 16, 0, 0)
            .r("right_front_thigh", -42, 0, 10).r("left_front_thigh", 16, 0, -4));
    /**
     * Mirrors RAKE_A's front-leg roles: the thigh raised to -42 switches sides, the Z signs
     * follow, and the jaw is less open.
     */
    static final Pose RAKE_B = CROUCH.with(pose().r("head", 14, 0, 0).r("jaw", 8, 0, 0)
            .r("right_front_thigh", 16, 0, 4).r("left_front_thigh", -42, 0, -10));
    /**
     * The thighs are set one by one with different values per side, while the shins are paired
     * through both().
     */
    static final Pose HANG_A = pose().r("head", 20, 14, 0).r("jaw", 30, 0, 0)
            .r("right_front_thigh", -30, 0, 20).r("left_front_thigh", 20, 0, -30)
            .r("right_mid_thigh", 26, 0, -10).r("left_mid_thigh", -26, 0, 20)
            .r("right_hind_thigh", -20, 0, 18).r("left_hind_thigh", 24, 0, -12)
            .both("front_shin", 0, 0, -30)
            .both("mid_shin", 0, 0, -20)
            .both("hind_shin", 0, 0, -26);
    /**
     * mirror() swaps the left and right thigh values and turns the head (20,14,0) into (20,-14,0).
     * The overlay then sets the head to (14,-14,0) and the jaw to 12.
     */
    static final Pose HANG_B = HANG_A.mirror().with(pose().r("head", 14, -14, 0).r("jaw", 12, 0, 0));
    static final Pose BRACE = pose().both("front_thigh", -20, 0, -20)
            .both("mid_thigh", 0, 0, -24).both("hind_thigh", 20, 0, -20)
            .both("front_shin", 0, 0, 30)
            .both("mid_shin", 0, 0, 34)
            .both("hind_shin", 0, 0, 30)
            .both("wing_front", -8, 0, 30).both("wing_hind", -6, 0, 26);

    /* ======================================================================
     * Clip construction
     * ====================================================================== */

    /** kf alternates a tick time and the Pose at that time; 20 ticks per second. */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... kf) {
        // Converts the clip length from ticks to seconds at 20 per second, so 48 ticks becomes
        // 2.4.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        // Called only for clips built with loop set to true.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Reads kf in pairs: even slots hold the time and odd slots the Pose. An odd-length kf
        // throws ArrayIndexOutOfBoundsException at kf[i + 1], and a wrong type in either slot
        // throws ClassCastException. Any Number is accepted, so int ticks and expressions such as
        // DRAG_SLAMS[0] - 6 both work.
        for (int i = 0; i < kf.length; i += 2) {
            times.add(((Number) kf[i]).floatValue() / 20f);
            poses.add((Pose) kf[i + 1]);
        }
        // Collects every bone named in any keyframe, in first-seen order. Such a bone gets a
        // keyframe at every time in the clip, not only where it was named.
        Set<String> rs = new LinkedHashSet<>(), ps = new LinkedHashSet<>(), ss = new LinkedHashSet<>();
        for (Pose p : poses) {
            rs.addAll(p.rot.keySet());
            ps.addAll(p.pos.keySet());
            ss.addAll(p.scale.keySet());
        }
        for (String bone : rs) {
            Keyframe[] arr = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone missing from a pose is keyed at zero rotation, so each keyframe is an
                // absolute pose from rest, not a change from the previous one. In HAND_CLIPS[0],
                // the forearm is (-5,4,6) at tick 12 and (0,0,0) at ticks 0 and 48 because HANG is
                // empty. Keyframes follow kf order and are not sorted here.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                arr[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, arr));
        }
        for (String bone : ps) {
            Keyframe[] arr = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                arr[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, arr));
        }
        for (String bone : ss) {
            Keyframe[] arr = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Scale falls back to ONE, so a keyframe without a scale entry keys the bone at
                // normal size. For example, INSECT_CLIPS[18] keys body scale at 1 on STAND and at
                // 1.04/1.06 on VOMIT_POSE.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                // Scale keyframes use a different interpolation constant from the rotation and
                // position keyframes.
                arr[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, arr));
        }
        return b.m_232282_();
    }

    /**
     * ZERO and ONE must stay above SCUTTLE and the static block, because those call clip() during
     * class initialization; if they were still null there, getOrDefault would return null. The
     * shown code only reads these arrays, and shake() builds a new array instead of writing into
     * them.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};

    /**
     * Returns the base pose with one bone's rotation offset by amp on Y and
     * by half of amp on Z.
     */
    static Pose shake(Pose base, String bone, float amp) {
        // Starts from the base rotation, or zero if the bone is absent, and adds amp to Y and
        // amp/2 to Z. For example, REARED's forearm (0,0,180) with amp 6 becomes (0,6,183), and
        // SCREECH_POSE's head (-30,0,0) with amp 8 becomes (-30,8,4). Clips pair +amp and -amp
        // keyframes so the bone rocks.
        float[] r = base.rot.getOrDefault(bone, ZERO);
        return base.with(pose().r(bone, r[0], r[1] + amp, r[2] + amp * 0.5f));
    }

    /* ======================================================================
     * The clips, indexed by action id.
     * ====================================================================== */

    private static final AnimationDefinition[] HAND_CLIPS = new AnimationDefinition[29];
    /**
     * Both arrays have 29 slots. The static block fills hand slots 0–14 and insect slots 0 and
     * 14–28, and the rest stay null. Because each slot is set by index, the order of assignments
     * in the static block does not matter.
     */
    private static final AnimationDefinition[] INSECT_CLIPS = new AnimationDefinition[29];

    /**
     * A standalone looping clip kept outside both arrays. Its first and last keyframes are
     * identical, so the loop joins without a jump, and the tick-6 keyframe swings the opposite
     * thigh group.
     */
    public static final AnimationDefinition SCUTTLE = clip(12, true,
            0, pose().r("right_front_thigh", -14, 0, 10).r("left_mid_thigh", 12, 0, -10)
                    .r("right_hind_thigh", -12, 0, 10).r("left_front_thigh", -14, 0, 0)
                    .r("right_mid_thigh", 12, 0, 0).r("left_hind_thigh", -12, 0, 0)
                    .p("body", 0, 0.5f, 0),
            6, pose().r("left_front_thigh", 14, 0, -10).r("right_mid_thigh", -12, 0, 10)
                    .r("left_hind_thigh", 12, 0, -10).r("right_front_thigh", 14, 0, 0)
                    .r("left_mid_thigh", -12, 0, 0).r("right_hind_thigh", 12, 0, 0)
                    .p("body", 0, 0.5f, 0),
            12, pose().r("right_front_thigh", -14, 0, 10).r("left_mid_thigh", 12, 0, -10)
                    .r("right_hind_thigh", -12, 0, 10).r("left_front_thigh", -14, 0, 0)
                    .r("right_mid_thigh", 12, 0, 0).r("left_hind_thigh", -12, 0, 0)
                    .p("body", 0, 0.5f, 0));

    static {
        // Idle loop: small forearm and finger drift between two HANG keyframes.
        HAND_CLIPS[0] = clip(48, true,
                0, HANG,
                12, pose().r("forearm", -5, 4, 6).with(curl(-6)),
                24, pose().r("forearm", 3, 0, 0).with(curl(3)),
                36, pose().r("forearm", -4, -4, -6).with(curl(-5)),
                48, HANG);

        // The middle keyframe's curl(-36) replaces HOLDING's whole finger set, including the
        // index_1 and little_1 overrides, while the thumb keeps its HOLDING value. The forearm Y
        // offset moves from -36 to -35.6.
        HAND_CLIPS[1] = clip(60, true,
                0, HOLDING,
                30, HOLDING.with(curl(-36)).with(pose().p("forearm", 0, -35.6f, 14.5f)),
                60, HOLDING);

        // Closes from HOLDING to CLOSED, lifts the forearm to -60, opens to REARED, rocks twice
        // with shake(), then settles to HANG.
        HAND_CLIPS[2] = clip(44, false,
                0, HOLDING,
                8, CLOSED,
                13, CLOSED.with(pose().r("forearm", -60, 0, 0)
                        .p("forearm", 0, -30, 10)),
                20, REARED,
                26, shake(REARED, "forearm", 6f),
                30, shake(REARED, "forearm", -6f),
                36, HANG.with(spread(0.8f)),
                44, HANG);

        // Ticks 25 to 26 are a single tick, so the release happens in 0.05 s: middle_1 jumps from
        // -82 to 34 while the thumb lets go.
        HAND_CLIPS[3] = clip(44, false,
                0, HANG,
                8, pose().r("forearm", -8, 90, 0).with(curl(-8)),
                14, FLICK_LOAD,
                20, FLICK_LOAD.with(pose().r("hand", -12, 0, 0)),
                25, FLICK_LOAD.with(pose().r("hand", -14, 0, 0)
                        .r("middle_1", -82, 0, 0)),
                26, FLICK_SNAP,
                32, FLICK_SNAP,
                38, pose().r("forearm", 6, 180, 0).with(spread(0.2f)),
                44, HANG);

        // A fist turning through PALM_BACK to PALM_OUT, held from ticks 20 to 25, then opening to
        // FLAT before HANG.
        HAND_CLIPS[4] = clip(40, false,
                0, HANG,
                6, FIST,
                11, FIST.with(pose().r("forearm", 8, 0, 180).p("forearm", 0, -35.5f, 4)),
                15, PALM_BACK,
                17, PALM_BACK.with(pose().p("forearm", 0, -35.0f, 9)),
                20, PALM_OUT,
                25, PALM_OUT,
                32, FLAT,
                40, HANG);

        HAND_CLIPS[5] = clip(30, false,
                0, HANG,
                8, COCKED,
                11, COCKED.with(pose().r("forearm", -12, -24, 70)),
                13, ACROSS,
                17, ACROSS.with(pose().r("forearm", -10, 28, -76)),
                30, HANG);

        HAND_CLIPS[6] = clip(62, false,
                0, HANG,
                10, LOW_RIGHT,
                16, LOW_RIGHT.with(pose().r("forearm", -50, 0, 50)),
                20, LOW_LEFT,
                24, LOW_LEFT.with(pose().r("forearm", -50, 0, -54)),
                32, LOW_LEFT,
                36, LOW_RIGHT,
                42, LOW_RIGHT.with(pose().r("forearm", -50, 0, 54)),
                50, HANG.with(spread(0.3f)),
                62, HANG);

        // Ends on exactly the pose HAND_CLIPS[8] starts from (HIGH_DOWN, spread(1f), forearm
        // -112), so playing 8 straight after 7 continues without a jump.
        HAND_CLIPS[7] = clip(24, false,
                0, HANG,
                10, HIGH_DOWN.with(spread(0.8f)),
                24, HIGH_DOWN.with(spread(1f))
                        .with(pose().r("forearm", -112, 0, 0)));

        // Reaches SLAMMED 3 ticks in and dips the forearm Y offset from -37 to -37.4 at tick 8
        // before recovering.
        HAND_CLIPS[8] = clip(32, false,
                0, HIGH_DOWN.with(spread(1f)).with(pose().r("forearm", -112, 0, 0)),
                3, SLAMMED,
                8, SLAMMED.with(pose().p("forearm", 0, -37.4f, 14.5f)),
                18, SLAMMED,
                26, HANG.with(spread(0.3f)),
                32, HANG);

        // Between ticks 18 and 37 the hand's Y rotation swings 156, 204, 156, 200 around
        // LIE_DOWN's 180, alternating curl and spread.
        HAND_CLIPS[9] = clip(58, false,
                0, HANG,
                7, COCKED,
                10, ACROSS,
                15, CLAWING,
                18, LIE_DOWN.with(spread(0.4f)),
                22, LIE_DOWN.with(pose().r("hand", 0, 156, 0))
                        .with(curl(-24)),
                27, LIE_DOWN.with(pose().r("hand", 0, 204, 0))
                        .with(spread(0.5f)),
                32, LIE_DOWN.with(pose().r("hand", 0, 156, 0))
                        .with(curl(-24)),
                37, LIE_DOWN.with(pose().r("hand", 0, 200, 0))
                        .with(spread(0.5f)),
                46, CLAWING,
                58, HANG);

        // raised and slammed down again at each of the entity's drag slam ticks
        HAND_CLIPS[10] = clip(62, false,
                0, HANG,
                8, CLAWING,
                16, CLAWING.with(curl(-10)),
                24, CLAWING,
                BuddhasRightHandEntity.DRAG_SLAMS[0] - 6, RAISED,
                BuddhasRightHandEntity.DRAG_SLAMS[0], SLAMMED,
                BuddhasRightHandEntity.DRAG_SLAMS[1] - 6, RAISED,
                BuddhasRightHandEntity.DRAG_SLAMS[1], SLAMMED,
                BuddhasRightHandEntity.DRAG_SLAMS[2] - 6, RAISED,
                BuddhasRightHandEntity.DRAG_SLAMS[2], SLAMMED,
                62, SLAMMED);

        // Opens to a full spread at tick 4, then closes steadily to curl(-50) by the end and stays
        // there, since the clip does not return to HANG.
        HAND_CLIPS[14] = clip(22, false,
                0, HANG,
                4, pose().r("forearm", 18, 0, 8).with(spread(1f)),
                10, pose().r("forearm", 10, 0, -10).with(curl(-30)),
                22, pose().r("forearm", 0, 0, 0).with(curl(-50)));

        // The tick-34 pose is mirrored, so its finger splay Z is reversed, while tick 40 uses an
        // unmirrored spread(1f). The fingers therefore swap splay direction between those
        // keyframes.
        HAND_CLIPS[11] = clip(60, false,
                0, HANG,
                9, pose().r("forearm", -30, 0, -40).with(spread(0.5f)),
                14, SIDE_SMASH,
                20, SIDE_SMASH,
                29, pose().r("forearm", -30, 0, 40).with(spread(0.5f)),
                34, SIDE_SMASH.mirror().with(pose().r("forearm", -70, 0, -70)),
                40, pose().r("forearm", -70, 0, -70)
                        .p("forearm", 0, -22, 4).with(spread(1f)),
                60, HANG.with(spread(0.3f)));

        // LIMP with brief single-finger twitches at ticks 18 and 34, each returning to plain LIMP.
        HAND_CLIPS[12] = clip(54, false,
                0, HANG,
                8, LIMP,
                18, LIMP.with(pose().r("index_1", -26, 0, 0).r("little_2", -20, 0, 0)),
                24, LIMP,
                34, LIMP.with(pose().r("middle_1", -18, 0, 0).r("thumb", -10, 0, 0)),
                44, LIMP,
                54, HANG);

        HAND_CLIPS[13] = clip(20, false,
                0, HANG,
                3, pose().r("forearm", 28, 0, 6).with(spread(1f)),
                9, pose().r("forearm", 14, 0, -4).with(spread(0.6f)),
                20, HANG);

        // Looping idle for the second rig: small body bob and jaw and abdomen motion between STAND
        // keyframes.
        INSECT_CLIPS[0] = clip(40, true,
                0, STAND,
                10, pose().p("body", 0, 0.4f, 0).r("abdomen", -3, 0, 0).r("jaw", 6, 0, 0),
                20, pose().r("abdomen", 3, 0, 0),
                30, pose().p("body", 0, 0.3f, 0).r("head", 4, 0, 0).r("jaw", 10, 0, 0),
                40, STAND);

        // Two identical keyframes, so this clip holds HANG_A for its 22 ticks; INSECT_CLIPS[16]
        // does the same with BRACE.
        INSECT_CLIPS[14] = clip(22, false, 0, HANG_A, 22, HANG_A);

        // Alternates HANG_A and its mirrored form every 5 ticks, opens the jaw at ticks 20 and 25,
        // and ends in BRACE, the pose INSECT_CLIPS[16] holds.
        INSECT_CLIPS[15] = clip(34, false,
                0, HANG_A,
                5, HANG_B,
                10, HANG_A,
                15, HANG_B,
                20, HANG_A.with(pose().r("jaw", 50, 0, 0)),
                25, HANG_B.with(pose().r("jaw", 46, 0, 0)),
                30, HANG_A,
                34, BRACE);

        INSECT_CLIPS[16] = clip(20, false, 0, BRACE, 20, BRACE);

        // Rises from FLAT_DOWN through CROUCH into the screech, rocks the head with shake() at ±8,
        // then returns through REAR to STAND.
        INSECT_CLIPS[17] = clip(40, false,
                0, FLAT_DOWN,
                4, CROUCH.with(pose().p("body", 0, -7, 0)),
                10, CROUCH,
                14, SCREECH_POSE,
                18, shake(SCREECH_POSE, "head", 8f),
                22, shake(SCREECH_POSE, "head", -8f),
                26, SCREECH_POSE,
                32, REAR,
                40, STAND);

        // Body scale goes 1.04/1.06 at tick 16, back to 1 at 26, and up again at 36, so the body
        // swells twice while the jaw stays open.
        INSECT_CLIPS[18] = clip(70, false,
                0, STAND,
                8,  REAR.with(pose().r("jaw", 40, 0, 0)),
                11, shake(REAR.with(pose().r("jaw", 48, 0, 0)), "head", 6f),
                14, shake(REAR.with(pose().r("jaw", 48, 0, 0)), "head", -6f),
                16, VOMIT_POSE,
                26, VOMIT_POSE.with(pose().s("body", 1f, 1f, 1f)),
                36, VOMIT_POSE,
                46, VOMIT_POSE.with(pose().r("jaw", 36, 0, 0)),
                56, STAND.with(pose().r("jaw", 12, 0, 0)),
                70, STAND);

        // Four head shakes with shrinking amplitude (9, -9, 8, -7) inside the screech.
        INSECT_CLIPS[19] = clip(56, false,
                0, STAND,
                8, REAR,
                12, REAR.with(pose().r("jaw", 20, 0, 0)),
                14, SCREECH_POSE,
                18, shake(SCREECH_POSE, "head", 9f),
                22, shake(SCREECH_POSE, "head", -9f),
                26, shake(SCREECH_POSE, "head", 8f),
                30, shake(SCREECH_POSE, "head", -7f),
                34, SCREECH_POSE,
                42, REAR,
                56, STAND);

        // head slams land on the entity's bite slam ticks
        INSECT_CLIPS[20] = clip(62, false,
                0, STAND,
                BuddhasRightHandEntity.BITE_SLAMS[0] - 7, HEAD_BACK,
                BuddhasRightHandEntity.BITE_SLAMS[0] - 2, HEAD_BACK.with(pose().r("head", -50, 0, 0)),
                BuddhasRightHandEntity.BITE_SLAMS[0], HEAD_SLAM,
                BuddhasRightHandEntity.BITE_SLAMS[0] + 3, HEAD_SLAM,
                BuddhasRightHandEntity.BITE_SLAMS[1] - 5, HEAD_BACK,
                BuddhasRightHandEntity.BITE_SLAMS[1], HEAD_SLAM,
                BuddhasRightHandEntity.BITE_SLAMS[1] + 3, HEAD_SLAM,
                BuddhasRightHandEntity.BITE_SLAMS[2] - 5, HEAD_BACK.with(pose().r("head", -54, 0, 0)
                        .r("body", -20, 0, 0)),
                BuddhasRightHandEntity.BITE_SLAMS[2], HEAD_SLAM.with(pose().p("body", 0, -5, -4)),
                BuddhasRightHandEntity.BITE_SLAMS[2] + 6, HEAD_SLAM,
                62, STAND);

        // The left half repeats the right half with mirrored poses; the tick-26 override
        // (-24,0,-40) is the mirror of tick 12's (-24,0,40).
        INSECT_CLIPS[25] = clip(50, false,
                0, STAND,
                8, RIGHT_UP,
                12, RIGHT_UP.with(pose().r("right_front_thigh", -24, 0, 40)),
                14, RIGHT_DOWN,
                19, RIGHT_DOWN,
                22, LEFT_UP,
                26, LEFT_UP.with(pose().r("left_front_thigh", -24, 0, -40)),
                28, LEFT_DOWN,
                34, LEFT_DOWN,
                50, STAND);

        // Tucks, compresses further at tick 17, strikes with PUNCHING from ticks 20 to 28, then
        // unwinds through TUCKED.
        INSECT_CLIPS[26] = clip(48, false,
                0, STAND,
                10, TUCKED,
                17, TUCKED.with(pose().p("body", 0, 3.5f, 1.5f)),
                20, PUNCHING,
                28, PUNCHING,
                40, TUCKED,
                48, STAND);

        // Alternates SPEW and SPEW_B every 3 ticks from 14 to 23, which also pulses the body
        // scale.
        INSECT_CLIPS[27] = clip(44, false,
                0, STAND,
                6,  SPEW.with(pose().r("jaw", 10, 0, 0)),
                10, SPEW_B.with(pose().r("jaw", 14, 0, 0)),
                14, SPEW,
                17, SPEW_B,
                20, SPEW,
                23, SPEW_B,
                30, SPEW.with(pose().r("jaw", 20, 0, 0)),
                44, STAND);

        // Pressed flat with single legs twitching at ticks 14 and 24, then recovering through
        // CROUCH.
        INSECT_CLIPS[28] = clip(46, false,
                0, STAND,
                4, FLAT_DOWN,
                14, FLAT_DOWN.with(pose().r("right_mid_thigh", 0, 0, -30).r("left_hind_shin", 0, 0, -48)),
                24, FLAT_DOWN.with(pose().r("left_mid_thigh", 0, 0, 30).r("right_front_shin", 0, 0, 48)),
                34, FLAT_DOWN,
                40, CROUCH,
                46, STAND);

        // CHARGE sets no thigh bones, so the scuttle thighs add to it without replacing anything.
        // The final plain CHARGE keys all those thighs at zero, and INSECT_CLIPS[24] then starts
        // from CHARGE.
        INSECT_CLIPS[23] = clip(18, false,
                0, CHARGE.with(SCUTTLE_POSE_A()),
                3, CHARGE.with(SCUTTLE_POSE_B()),
                6, CHARGE.with(SCUTTLE_POSE_A()),
                9, CHARGE.with(SCUTTLE_POSE_B()),
                12, CHARGE.with(SCUTTLE_POSE_A()),
                15, CHARGE.with(SCUTTLE_POSE_B()),
                18, CHARGE);

        // Alternates RAKE_A and RAKE_B every 4 ticks on a crouched base.
        INSECT_CLIPS[22] = clip(18, false,
                0, CROUCH,
                3, RAKE_A, 7, RAKE_B, 11, RAKE_A, 15, RAKE_B,
                18, CROUCH.with(pose().r("head", 18, 0, 0)));

        // The tick-12 overlay keys the head at (0,0,0), replacing SKID's -10 pitch.
        INSECT_CLIPS[24] = clip(22, false,
                0, CHARGE,
                4, SKID,
                12, SKID.with(pose().r("head", 0, 0, 0)),
                22, STAND);

        // Same alternating thigh overlays as INSECT_CLIPS[23] but on CROUCH, ending crouched
        // instead of standing.
        INSECT_CLIPS[21] = clip(14, false,
                0, STAND,
                3, CROUCH.with(SCUTTLE_POSE_A()),
                6, CROUCH.with(SCUTTLE_POSE_B()),
                9, CROUCH.with(SCUTTLE_POSE_A()),
                12, CROUCH.with(SCUTTLE_POSE_B()),
                14, CROUCH);
    }

    /**
     * Swings the right front, left mid and right hind thighs back (negative X for the front and
     * hind, positive for the mid) with Z, and the opposite three on X only. SCUTTLE_POSE_B
     * reverses both groups. Each call returns a new Pose.
     */
    private static Pose SCUTTLE_POSE_A() {
        return pose().r("right_front_thigh", -16, 0, 12).r("left_mid_thigh", 14, 0, -12)
                .r("right_hind_thigh", -14, 0, 12).r("left_front_thigh", -16, 0, 0)
                .r("right_mid_thigh", 14, 0, 0).r("left_hind_thigh", -14, 0, 0);
    }

    private static Pose SCUTTLE_POSE_B() {
        return pose().r("left_front_thigh", 16, 0, -12).r("right_mid_thigh", -14, 0, 12)
                .r("left_hind_thigh", 14, 0, -12).r("right_front_thigh", 16, 0, 0)
                .r("left_mid_thigh", -14, 0, 0).r("right_hind_thigh", 14, 0, 0);
    }

    /**
     * Wing flap strength for the given action at the given clip age in ticks.
     */
    public static float wingBeat(int action, float age) {
        // Age is compared as a float: for action 19, age 9.5 gives 0.1, age 10 gives 0.7 and age
        // 36 gives 0.1 again. Actions not listed, including ids outside the clip arrays, get 0.05.
        return switch (action) {
            case 15, 16 -> 1f;
            case 17 ->
                    age < 30 ? 0.6f : 0.1f;
            case 18 ->
                    age < 16 ? 0.4f : 0.05f;
            case 19 ->
                    age >= 10 && age < 36 ? 0.7f : 0.1f;
            case 23 -> 0.5f;
            default -> 0.05f;
        };
    }

    public static AnimationDefinition handClip(int action) {
        // Returns null for any id outside 0–28 and for slots the static block never fills, so
        // callers must handle null; insectClip follows the same rule.
        return action >= 0 && action < HAND_CLIPS.length ? HAND_CLIPS[action] : null;
    }

    public static AnimationDefinition insectClip(int action) {
        return action >= 0 && action < INSECT_CLIPS.length ? INSECT_CLIPS[action] : null;
    }

    private BuddhasRightHandAnimations() {
    }
}
