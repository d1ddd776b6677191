/*
 * Builds the LangLiGuhhBaw boss's client-side keyframe animations out of small bone poses that can
 * be combined. A Pose records, for each bone, a rotation in degrees, an offset in model pixels and
 * scale factors. The named postures are chained from r, p, s and both, then layered with with or
 * flipped with mirror. Those two build new Poses, so the constants they start from stay as they
 * were. clip turns an alternating list of (tick, Pose) frames into an AnimationDefinition in which
 * every bone named by any frame has a key at every frame, falling back to rest. The static block
 * fills a 38-entry table that clip(int) looks up by action number, and the looping CRAWL is kept
 * outside it.
 */
package com.elneren.wukong.client.boss.langliguhhbaw;

import com.elneren.wukong.boss.langliguhhbaw.LangLiGuhhBawEntity;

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
 * Static holder only: every pose and clip is built once during class initialization, in the order
 * the fields appear in the text.
 */
public final class LangLiGuhhBawAnimations {

    /**
     * A relative pose: only the bones it mentions move (degrees / model pixels).
     * Poses compose — {@link #with} lets a specialized pose cover only the bones
     * that differ from its parent.
     */
    static final class Pose {
        /**
         * Rotation per bone as {x, y, z} degrees; insertion order is kept so clip emits channels
         * in a stable first-use order.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Offset per bone in model pixels; clip treats a bone missing here as zero offset for that
         * frame.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Scale factors per bone; a bone missing here becomes {1, 1, 1} in clip rather than zero,
         * so only the listed bones are resized.
         */
        final Map<String, float[]> scale = new LinkedHashMap<>();

        /**
         * Replaces the bone's whole rotation triple, not single axes, and returns this so calls
         * chain; calling it on a shared constant would alter that constant for every later user,
         * which is why the constants below are only extended through with.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Sets a rotation on the right bone and its mirrored rotation on the left bone. */
        Pose both(String bone, float x, float y, float z) {
            // Pitch is kept and yaw and roll are negated for the left side: both("arm", -14, 0,
            // 10) stores right_arm (-14, 0, 10) and left_arm (-14, 0, -10). The bone name is given
            // without its side prefix.
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /**
         * Replaces the bone's offset triple; "whole" is the bone the poses use to move and tilt
         * the entire body.
         */
        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Factors multiply the bone's size, so 1 means unchanged; s("throat", 1.5f, 2.6f, 1.5f)
         * swells the throat most along y.
         */
        Pose s(String bone, float x, float y, float z) {
            scale.put(bone, new float[]{x, y, z});
            return this;
        }

        Pose copy() {
            // Each array is cloned, so editing the copy cannot reach back into this pose.
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            scale.forEach((k, v) -> c.scale.put(k, v.clone()));
            return c;
        }

        /** {@code other}'s values on top of a copy of this pose. */
        Pose with(Pose other) {
            // The overlay replaces entire triples per bone. LANDING takes CROUCH_DEEP's arm (-14,
            // 0, 10) and ends with (-28, 0, 26), while thigh, shin and foot keep CROUCH_DEEP's
            // values because the overlay does not name them.
            Pose c = copy();
            other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            other.scale.forEach((k, v) -> c.scale.put(k, v.clone()));
            return c;
        }

        /** Left-right mirror: swaps sides, flips yaw/roll and the x offset. */
        Pose mirror() {
            // Bones without a side prefix keep their name but still have yaw, roll and x offset
            // flipped, so a "whole" turned right ends up turned left. A pose built only from
            // both() calls maps to itself. Pitch and scale are never changed.
            Pose m = new Pose();
            rot.forEach((k, v) -> m.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> m.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            scale.forEach((k, v) -> m.scale.put(swap(k), v.clone()));
            return m;
        }

        private static String swap(String bone) {
            // "right_" is six characters and "left_" five, hence the substring offsets;
            // right_forearm becomes left_forearm.
            if (bone.startsWith("right_")) {
                return "left_" + bone.substring(6);
            }
            if (bone.startsWith("left_")) {
                return "right_" + bone.substring(5);
            }
            // Centre bones such as body, chest, head, jaw and whole keep their names.
            return bone;
        }
    }

    /**
     * An empty pose used as a clip frame puts every keyed bone back to rest at that tick; STAND is
     * exactly such an empty pose.
     */
    static Pose pose() {
        return new Pose();
    }

    // === Base postures ===

    /** Planted, neutral stance (also the rest pose). */
    static final Pose STAND = pose();

    /** Deep crouch: hips folded, chest pitched down, knees out. */
    static final Pose CROUCH_DEEP = pose()
            .p("whole", 0, -2.5f, 0.5f)
            .r("body", 10, 0, 0).r("chest", 4, 0, 0).r("head", -16, 0, 0)
            .both("arm", -14, 0, 10)
            .both("forearm", 22, 0, 0)
            .both("hand", -6, 0, 0)
            .both("thigh", -8, 0, 0)
            .both("shin", 12, 0, 0)
            .both("foot", -4, 0, 0);

    /** Shallow crouch — the settle pose after small landings. */
    static final Pose CROUCH_LOW = pose()
            .p("whole", 0, -1.5f, 0)
            .r("body", 6, 0, 0).r("head", -6, 0, 0)
            .both("arm", -8, 0, 14)
            .both("forearm", 12, 0, 0)
            .both("thigh", -5, 0, 0)
            .both("shin", 8, 0, 0);

    /** Deepest press — landing impact. */
    static final Pose LANDING = CROUCH_DEEP.with(pose()
            .p("whole", 0, -3.0f, -0.5f)
            .r("body", 16, 0, 0)
            .both("arm", -28, 0, 26)
            .both("forearm", 8, 0, 0))
            .with(pose()
                    .r("jaw", 10, 0, 0));

    /** Flat hunkered crouch with an inflated throat. */
    static final Pose CROUCH_FLAT = pose()
            .p("whole", 0, -3.5f, 0.5f)
            .r("body", 16, 0, 0).r("chest", 6, 0, 0).r("head", -10, 0, 0)
            .both("arm", -24, 0, 24)
            .both("forearm", 22, 0, 0)
            .both("hand", -10, 0, 0)
            .both("thigh", -10, 0, 0)
            .both("shin", 14, 0, 0)
            .both("foot", -4, 0, 0)
            .s("throat", 1.5f, 2.6f, 1.5f);

    /** Airborne tuck: curled up, arms forward. */
    static final Pose LEAP_UP = pose()
            .p("whole", 0, 3.0f, 0)
            .r("whole", -12, 0, 0)
            .r("body", -6, 0, 0).r("head", 8, 0, 0)
            .both("arm", -70, 0, 6)
            .both("forearm", -10, 0, 0)
            .both("thigh", 70, 0, 10)
            .both("shin", -120, 0, 0)
            .both("foot", 40, 0, 0);

    /** Airborne stretch: arms reaching forward, legs extended back. */
    static final Pose LEAP_STRETCH = pose()
            .r("whole", 8, 0, 0)
            .r("body", -8, 0, 0).r("head", -10, 0, 0)
            .both("arm", -105, 0, 14)
            .both("forearm", -8, 0, 0)
            .both("thigh", 105, 0, 6)
            .both("shin", -140, 0, 0)
            .both("foot", 55, 0, 0)
            .r("jaw", 6, 0, 0);

    /**
     * Forward tuck late in a leap, between LEAP_STRETCH and LANDING in CLIPS[2] and CLIPS[12]. The
     * whole body is pitched forward 10 degrees and raised 1 pixel.
     */
    static final Pose TUCK_FWD = pose()
            .p("whole", 0, 1.0f, 0)
            .r("whole", 10, 0, 0)
            .r("head", -12, 0, 0)
            .both("arm", -45, 0, 16)
            .both("forearm", -5, 0, 0)
            .both("thigh", 25, 0, 0)
            .both("shin", -40, 0, 0)
            .both("foot", 15, 0, 0);

    /** Backwards-leap airborne tuck. */
    static final Pose HOP_BACK = pose()
            .p("whole", 0, 2.5f, 1.5f)
            .r("whole", -10, 0, 0)
            .r("body", -8, 0, 0).r("head", 10, 0, 0)
            .both("arm", -30, 0, 22)
            .both("forearm", 10, 0, 0)
            .both("thigh", 40, 0, 8)
            .both("shin", -60, 0, 0)
            .both("foot", 20, 0, 0);

    // === Reared postures ===

    /** Reared up: chest arched, arms spread. */
    static final Pose REAR = pose()
            .p("whole", 0, 7.0f, 1.0f)
            .r("body", -38, 0, 0)
            .r("chest", -8, 0, 0)
            .r("head", 24, 0, 0)
            .both("arm", -40, 0, 30)        // elbows out
            .both("forearm", -25, 0, 0)
            .both("hand", -20, 0, 0)
            .both("thigh", 40, 0, 0)
            .both("shin", -48, 0, 0)
            .both("foot", 8, 0, 0);

    /** Mouth-open bellow, layered over REAR. */
    static final Pose ROAR = REAR.with(pose()
            .r("head", 6, 0, 0).r("jaw", 42, 0, 0)
            .s("throat", 1.7f, 2.8f, 1.7f)
            .both("arm", -5, 0, 78)
            .both("forearm", -30, 0, 0)
            .both("hand", -25, 0, 0));

    /** The pre-bellow inhale: jaw cracks, throat swells. */
    static final Pose ROAR_PRE = REAR.with(pose()
            .r("head", 18, 0, 0).r("jaw", 14, 0, 0).s("throat", 1.4f, 2.0f, 1.4f));

    /** Arms raised before a drum strike. */
    static final Pose DRUM_UP = REAR.with(pose()
            .r("head", 14, 0, 0)
            .both("arm", -20, 0, 60)
            .both("forearm", -70, 0, 0).both("hand", -30, 0, 0)
            .s("throat", 1.4f, 2.0f, 1.4f));

    /** Hands strike the chest. */
    static final Pose DRUM_HIT = REAR.with(pose()
            .r("head", 8, 0, 0)
            .r("body", -34, 0, 0)
            .both("arm", -55, 0, 20)
            .both("forearm", -95, 0, 0)
            .both("hand", -10, 0, 0)
            .s("throat", 1.5f, 2.2f, 1.5f));

    /** Puffed-up body: chest out, body scaled wider. */
    static final Pose PUFF = REAR.with(pose()
            .p("whole", 0, 6.0f, 2.0f)
            .r("body", -46, 0, 0).r("chest", -12, 0, 0)
            .r("head", 30, 0, 0)
            .both("arm", 30, 0, 30)
            .both("forearm", -20, 0, 0)
            .s("body", 1.08f, 1.0f, 1.12f)
            .s("throat", 1.3f, 1.6f, 1.3f));

    /** The ram: drives the whole weight forward. */
    static final Pose RAM = pose()
            .p("whole", 0, 4.0f, -2.0f)
            .r("whole", 8, 0, 0)
            .r("body", -30, 0, 0).r("chest", -6, 0, 0)
            .r("head", 16, 0, 0)
            .both("arm", 40, 0, 26)
            .both("forearm", -10, 0, 0)
            .both("thigh", 30, 0, 0)
            .both("shin", -36, 0, 0)
            .both("foot", 12, 0, 0)
            .s("body", 1.08f, 1.0f, 1.12f);

    // === Right-arm sweep: side strike, then back strike ===

    /** Wind-up: torso coiled, right arm cocked back. */
    static final Pose R_SWEEP_WIND = pose()
            .p("whole", 0, 1.5f, 0.5f)
            .r("body", -10, 18, 0)
            .r("chest", -4, 22, 0)
            .r("head", 6, -26, 0)
            .r("right_arm", -45, 25, 70)
            .r("right_forearm", -25, 0, 0)
            .r("right_hand", -30, 0, 0)
            .r("left_arm", -6, 0, -6)
            .r("right_thigh", 8, 0, 0)
            .r("left_thigh", -10, 0, 0);

    /**
     * The strike reverses the wind-up's torso yaw (body 18 to -16, chest 22 to -24) while the head
     * counter-turns to 26. The right arm swings to pitch -88 with yaw -40.
     */
    static final Pose R_SWEEP_STRIKE = pose()
            .p("whole", 0, 0.5f, -1.0f)
            .r("body", 4, -16, 0)
            .r("chest", 4, -24, 0)
            .r("head", 2, 26, 0)
            .r("right_arm", -88, -40, 18)
            .r("right_forearm", -10, 0, 0)
            .r("right_hand", -40, 0, 0)
            .r("left_arm", -4, 0, -12)
            .r("right_thigh", -10, 0, 0)
            .r("left_thigh", 8, 0, 0);

    /**
     * Follow-through turned further than the strike (chest yaw -30). With a -0.5/-0.5 offset added
     * it is both the last frame of CLIPS[5] and the first of CLIPS[6].
     */
    static final Pose R_SWEEP_FOLLOW = pose()
            .p("whole", 0, 0.2f, -1.0f)
            .r("body", 6, -22, 0)
            .r("chest", 6, -30, 0)
            .r("head", 0, 30, 0)
            .r("right_arm", -72, -70, -24)
            .r("right_forearm", -20, 0, 0)
            .r("right_hand", -30, 0, 0)
            .r("left_arm", -4, 0, -14);

    /** The follow-through turned further, arm cocking for the back strike. */
    static final Pose R_BACK_WIND = R_SWEEP_FOLLOW.with(pose()
            .r("right_arm", -60, -80, -40)
            .r("chest", 4, -34, 0)
            .r("body", 4, -26, 0));

    /**
     * The torso yaw swings back to positive (chest 26). The right arm goes to yaw 50 and roll 60,
     * the opposite direction from R_BACK_WIND's yaw -80 and roll -40.
     */
    static final Pose R_BACK_STRIKE = pose()
            .p("whole", 0, 0.8f, -0.5f)
            .r("body", 0, 20, 0)
            .r("chest", 0, 26, 0)
            .r("head", 0, -24, 0)
            .r("right_arm", -80, 50, 60)
            .r("right_forearm", -6, 0, 0)
            .r("right_hand", -20, 0, 0)
            .r("left_arm", -6, 0, -8)
            .r("right_thigh", 6, 0, 0)
            .r("left_thigh", -8, 0, 0);

    // === Slaps ===

    /** Right arm raised high for an overhead slap. */
    static final Pose SLAP_UP = pose()
            .p("whole", 0, 3.5f, 0.5f)
            .r("whole", 0, 24, 0).r("body", -20, 0, 6).r("chest", -6, -10, 0)
            .r("head", 14, -20, 0)
            .r("right_arm", -160, 0, 20)
            .r("right_forearm", -30, 0, 0)
            .r("right_hand", -25, 0, 0)
            .r("left_arm", -20, 0, -10)
            .both("thigh", 16, 0, 0)
            .both("shin", -20, 0, 0)
            .r("jaw", 10, 0, 0);

    /** The slap brought down to the ground. */
    static final Pose SLAP_DOWN = pose()
            .p("whole", 0, -2.5f, -1.5f)
            .r("whole", 0, 20, 0).r("body", 20, 0, 4).r("chest", 8, -12, 0)
            .r("head", -16, -10, 0)
            .r("right_arm", -66, 0, 4)
            .r("right_forearm", -10, 0, 0)
            .r("right_hand", 16, 0, 0)
            .r("left_arm", -14, 0, -14).r("left_forearm", 10, 0, 0)
            .both("thigh", -8, 0, 0)
            .both("shin", 12, 0, 0)
            .r("jaw", 16, 0, 0);

    /** Sideways jump. */
    static final Pose SIDE_HOP = pose()
            .p("whole", 0, 2.5f, 0)
            .r("whole", 0, 10, -14)
            .r("body", -6, 0, 0)
            .both("arm", -30, 0, 26)
            .both("thigh", 40, 0, 10).both("shin", -60, 0, 0).both("foot", 20, 0, 0);

    /** Airborne with both arms raised overhead. */
    static final Pose PRESS_HIGH = pose()
            .p("whole", 0, 3.0f, 0.5f)
            .r("body", -24, 0, 0)
            .r("chest", -10, 0, 0)
            .r("head", 18, 0, 0)
            .both("arm", -150, 0, -30)
            .both("forearm", -20, 0, 0).both("hand", -30, 0, 0)
            .both("thigh", 50, 0, 0).both("shin", -70, 0, 0).both("foot", 20, 0, 0)
            .r("jaw", 14, 0, 0);

    /** Falling forward, arms first. */
    static final Pose DIVE = pose()
            .p("whole", 0, 0, -4.0f)
            .r("whole", 42, 0, 0)
            .r("body", -14, 0, 0).r("head", -26, 0, 0)
            .both("arm", -150, 0, -18)
            .both("forearm", -10, 0, 0)
            .both("thigh", 80, 0, 6).both("shin", -100, 0, 0).both("foot", 40, 0, 0)
            .r("jaw", 10, 0, 0);

    /** Lying flat on the belly. */
    static final Pose BELLY_FLAT = pose()
            .p("whole", 0, -8.0f, -5.0f)
            .r("whole", 68, 0, 0)
            .r("body", -26, 0, 0).r("chest", -8, 0, 0).r("head", -40, 0, 0)
            .both("arm", -78, 0, 52)
            .both("forearm", 10, 0, 0)
            .both("hand", 20, 0, 0)
            .both("thigh", 112, 0, 10).both("shin", -150, 0, 0).both("foot", 60, 0, 0);

    /** Belly impact: arms splayed wide. */
    static final Pose BELLY_SPLAT = BELLY_FLAT.with(pose()
            .p("whole", 0, -8.5f, -4.5f)
            .both("arm", -88, 0, 70)
            .r("head", -46, 0, 0).r("jaw", 14, 0, 0));

    /** Pushing up off the ground. */
    static final Pose PUSH_UP = pose()
            .p("whole", 0, -4.0f, -2.5f)
            .r("whole", 30, 0, 0)
            .r("body", -14, 0, 0).r("head", -24, 0, 0)
            .both("arm", -38, 0, 22)
            .both("forearm", 20, 0, 0)
            .both("thigh", 30, 0, 0).both("shin", -30, 0, 0).both("foot", 10, 0, 0);

    // === Kicks ===

    static final Pose KICK_CROUCH = pose()
            .p("whole", 0, -2.0f, -0.5f)
            .r("body", 18, 0, 0).r("chest", 4, 12, 0).r("head", -10, 34, 0)
            .both("arm", -30, 0, 14)
            .both("forearm", 16, 0, 0)
            .both("thigh", -12, 0, 0).both("shin", 16, 0, 0).both("foot", -6, 0, 0);

    /**
     * Kick take-off: the head keeps the 30-degree yaw turn of KICK_CROUCH while the whole body
     * rises 2.5 pixels and pitches back 6 degrees.
     */
    static final Pose KICK_JUMP = pose()
            .p("whole", 0, 2.5f, 0)
            .r("whole", -6, 0, 0)
            .r("chest", 4, 12, 0).r("head", 0, 30, 0)
            .both("arm", -40, 0, 18)
            .both("thigh", 30, 0, 0).both("shin", -40, 0, 0).both("foot", 14, 0, 0);

    /** Legs kicked out behind while falling forward. */
    static final Pose KICK_OUT = pose()
            .p("whole", 0, -3.0f, -5.0f)
            .r("whole", 42, 0, 0)
            .r("body", -22, 0, 0).r("chest", -8, 0, 0).r("head", -30, 0, 0)
            .both("arm", -62, 0, 34)
            .both("forearm", 6, 0, 0)
            .both("thigh", 122, 0, 6).both("shin", -146, 0, 0).both("foot", 70, 0, 0);

    /** Prone with the legs drawn in for another kick. */
    static final Pose KICK_REARM = BELLY_FLAT.with(pose()
            .p("whole", 0, -6.5f, -4.0f)
            .r("whole", 55, 0, 0)
            .both("thigh", 30, 0, 0).both("shin", -40, 0, 0).both("foot", 20, 0, 0));

    /** Head lowered before a leap. */
    static final Pose HEAD_LOW = pose()
            .p("whole", 0, -2.0f, 0.5f)
            .r("body", 14, 0, 0).r("chest", 6, 0, 0).r("head", -20, 0, 0)
            .both("arm", -20, 0, 14)
            .both("forearm", 20, 0, 0)
            .both("thigh", -8, 0, 0).both("shin", 12, 0, 0);

    /** Airborne with the right hand raised. */
    static final Pose AIR_HAND_UP = pose()
            .p("whole", 0, 2.0f, 0)
            .r("whole", -14, 0, 0)
            .r("body", -10, 0, 0).r("head", 10, 0, 0)
            .r("right_arm", -172, 0, -12)
            .r("right_forearm", -20, 0, 0)
            .r("right_hand", -30, 0, 0)
            .r("left_arm", -110, 0, 30).r("left_forearm", -20, 0, 0)
            .both("thigh", 60, 0, 10).both("shin", -70, 0, 0).both("foot", 25, 0, 0)
            .r("jaw", 10, 0, 0);

    /** Airborne swipe of the raised right hand. */
    static final Pose AIR_SWIPE = AIR_HAND_UP.with(pose()
            .r("whole", 12, 0, 0)
            .r("right_arm", -70, -20, -10)
            .r("right_hand", 10, 0, 0)
            .r("chest", 4, -16, 0)
            .r("head", -10, 10, 0));

    // === Backsteps ===

    static final Pose STEP_BACK_R = pose()
            .p("whole", 0, 0.6f, 1.2f)
            .r("body", -6, 6, 0)
            .r("head", 4, -4, 0)
            .r("right_arm", 16, 0, 10)
            .r("left_arm", -10, 0, 0)
            .r("right_thigh", 20, 0, 0)
            .r("left_thigh", -6, 0, 0);

    /**
     * mirror moves the lifted thigh to left_thigh and the arm swing to the other side, and flips
     * body yaw 6 to -6 and head yaw -4 to 4. The mirrored whole offset (0, 0.6, 1.2) is then
     * replaced by (0, 0.6, 1.6), so the second step ends further back than the first.
     */
    static final Pose STEP_BACK_L = STEP_BACK_R.mirror()
            .with(pose().p("whole", 0, 0.6f, 1.6f));

    // === Tongue attacks ===

    /** Tongue wind-up: jaw cracked, throat swelled. */
    static final Pose TONGUE_WIND = pose()
            .p("whole", 0, 2.5f, 0)
            .r("body", -14, 0, 0)
            .r("chest", -4, 0, 0)
            .r("head", 4, 0, 0)
            .r("jaw", 22, 0, 0)
            .s("throat", 1.4f, 2.2f, 1.4f)
            .both("arm", -10, 0, 16)
            .both("thigh", 16, 0, 0).both("shin", -18, 0, 0);

    /**
     * Mouth fully open (jaw 46) with the throat nearly back to rest at 1.1/1.2/1.1; it is the held
     * open-mouth pose of the tongue clips, and STAB_THRUST layers a forward push over it.
     */
    static final Pose TONGUE_OPEN = pose()
            .p("whole", 0, 2.0f, 0)
            .r("body", -8, 0, 0)
            .r("head", 6, 0, 0)
            .r("jaw", 46, 0, 0)
            .s("throat", 1.1f, 1.2f, 1.1f)
            .both("arm", -10, 0, 18)
            .both("thigh", 12, 0, 0).both("shin", -14, 0, 0);

    /** Open mouth pushed forward for a stab. */
    static final Pose STAB_THRUST = TONGUE_OPEN.with(pose()
            .p("whole", 0, 1.0f, -2.0f)
            .r("body", 6, 0, 0).r("chest", 4, 0, 0)
            .r("head", -4, 0, 0)
            .both("arm", -30, 0, 14));

    /** Forward lunge, mouth open. */
    static final Pose LUNGE = pose()
            .p("whole", 0, 0.5f, -3.0f)
            .r("whole", 10, 0, 0)
            .r("body", 4, 0, 0).r("head", -6, 0, 0)
            .r("jaw", 30, 0, 0)
            .both("arm", -60, 0, 20)
            .both("forearm", -6, 0, 0)
            .both("thigh", 50, 0, 0).both("shin", -70, 0, 0).both("foot", 24, 0, 0);

    // === Head poses and chewing ===

    /** Looking down. */
    static final Pose HEAD_DOWN = pose()
            .p("whole", 0, -1.0f, 0)
            .r("body", 8, 0, 0).r("chest", 4, 0, 0).r("head", -24, 0, 0)
            .r("jaw", 8, 0, 0);

    /** Looking up, mouth open, throat swelled. */
    static final Pose HEAD_UP = pose()
            .p("whole", 0, 2.0f, 0)
            .r("body", -10, 0, 0).r("head", 20, 0, 0)
            .r("jaw", 30, 0, 0)
            .s("throat", 1.3f, 1.6f, 1.3f);

    /** Chewing, jaw shut: throat and head swelled. */
    static final Pose CHEW_SHUT = pose()
            .p("whole", 0, 0.5f, 0)
            .r("body", -4, 0, 0).r("head", 6, 0, 0)
            .r("jaw", 0, 0, 0)
            .s("throat", 1.6f, 2.6f, 1.6f)
            .s("head", 1.06f, 1.04f, 1.04f)
            .both("arm", -10, 0, 18);

    /** Chewing, jaw open. */
    static final Pose CHEW_OPEN = CHEW_SHUT.with(pose()
            .r("jaw", 10, 0, 0)
            .r("head", 12, 0, 0)
            .s("throat", 1.8f, 2.9f, 1.8f));

    /** Head shaken to one side while chewing. */
    static final Pose CHEW_SHAKE_R = CHEW_SHUT.with(pose()
            .r("head", 4, 14, 8).r("chest", 0, 6, 0));

    /**
     * Hand-written mirror of CHEW_SHAKE_R's head and chest rotations; CLIPS[24] alternates between
     * the two.
     */
    static final Pose CHEW_SHAKE_L = CHEW_SHUT.with(pose()
            .r("head", 4, -14, -8).r("chest", 0, -6, 0));

    /** Spitting out: mouth wide, throat deflated. */
    static final Pose SPIT_OUT = pose()
            .p("whole", 0, 1.0f, -2.0f)
            .r("body", 6, 0, 0).r("head", -10, 0, 0)
            .r("jaw", 48, 0, 0).s("throat", 0.8f, 0.6f, 0.8f)
            .both("arm", -30, 0, 18);

    // === Croaks ===

    /** Croak wind-up: head up, throat fully inflated. */
    static final Pose CROAK_UP = pose()
            .p("whole", 0, 2.5f, 0)
            .r("body", -16, 0, 0).r("chest", -6, 0, 0)
            .r("head", 26, 0, 0)
            .r("jaw", 30, 0, 0).s("throat", 1.8f, 3.0f, 1.8f)
            .both("arm", -14, 0, 20)
            .both("thigh", 16, 0, 0).both("shin", -20, 0, 0);

    /** Spitting downward. */
    static final Pose SPIT_DOWN = pose()
            .p("whole", 0, 0.5f, -1.0f)
            .r("body", 4, 0, 0).r("head", -18, 0, 0)
            .r("jaw", 36, 0, 0).s("throat", 1.2f, 1.4f, 1.2f)
            .both("arm", -14, 0, 20);

    // === Fling, shake and spray ===

    static final Pose PRESS_LOW = CROUCH_FLAT.with(pose()
            .p("whole", 0, -4.0f, -0.5f)
            .r("head", -20, 0, 0).r("jaw", 6, 0, 0));

    /**
     * Head thrown back to 40 with the jaw at 44 and the throat below rest (0.9, 0.8, 0.9); in
     * CLIPS[34] it follows PRESS_LOW's swell two ticks later.
     */
    static final Pose FLING = pose()
            .p("whole", 0, 3.0f, -1.0f)
            .r("body", -20, 0, 0).r("chest", -10, 0, 0)
            .r("head", 40, 0, 0)
            .r("jaw", 44, 0, 0).s("throat", 0.9f, 0.8f, 0.9f)
            .both("arm", -20, 0, 26)
            .both("thigh", 20, 0, 0).both("shin", -26, 0, 0);

    /** Head shaken to one side from the flat crouch. */
    static final Pose SHAKE_R = CROUCH_FLAT.with(pose()
            .r("head", 0, 22, 12).r("chest", 4, 8, 0)
            .r("jaw", 10, 0, 0));

    /**
     * Mirror of SHAKE_R over the same flat crouch; CLIPS[35] alternates the two every 2 ticks.
     */
    static final Pose SHAKE_L = CROUCH_FLAT.with(pose()
            .r("head", 0, -22, -12).r("chest", 4, -8, 0)
            .r("jaw", 10, 0, 0));

    /** Mouth wide open, spraying. */
    static final Pose SPRAY = pose()
            .p("whole", 0, 2.5f, 0)
            .r("body", -12, 0, 0).r("chest", -4, 0, 0)
            .r("head", 14, 0, 0)
            .r("jaw", 44, 0, 0).s("throat", 1.5f, 2.4f, 1.5f)
            .both("arm", -10, 0, 22)
            .both("thigh", 14, 0, 0).both("shin", -16, 0, 0);

    /** Backwards hop with a yaw twist. */
    static final Pose TWIST_HOP = HOP_BACK.with(pose()
            .r("whole", -10, 40, 0)
            .r("head", 10, -30, 0));

    // === Flinches ===

    static final Pose FLINCH = pose()
            .p("whole", 0, 0.5f, 1.5f)
            .r("body", -16, 0, 0).r("chest", -6, 0, 0)
            .r("head", -22, 0, 0).r("jaw", 24, 0, 0)
            .both("arm", -24, 0, 30)
            .both("forearm", -10, 0, 0);

    /**
     * Second flinch frame, with less recoil than FLINCH and turned: head yaw 14 and chest yaw 10,
     * where FLINCH has no yaw.
     */
    static final Pose FLINCH_B = pose()
            .p("whole", 0, 0.0f, 0.8f)
            .r("body", -8, 0, 0)
            .r("head", -10, 14, 0)
            .r("chest", -3, 10, 0)
            .both("arm", -12, 0, 20);

    // ======================================================================
    // COMPOSITION — each clip is a list of alternating (tick, Pose) pairs.
    // Ticks are converted to seconds at 20 ticks per second.
    // ======================================================================

    /**
     * Builds a clip: every bone touched by any pose gets a key at every frame,
     * with bones a pose doesn't mention falling back to rest (zero rotation and
     * offset, unit scale).
     */
    static AnimationDefinition clip(float endTicks, boolean loop, Object... frames) {
        // Length is in seconds at 20 ticks per second, so endTicks 44 gives 2.2 seconds.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(endTicks / 20.0F);
        // The looping call is made only when loop is true, which holds for IDLE_CLIP and CRAWL.
        if (loop) {
            builder.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Frames are read in pairs. An odd-length list fails on frames[i + 1], and a wrong element
        // type throws ClassCastException. Times keep the listed order and are not sorted; tick 12
        // becomes 0.6 seconds.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20.0F);
            poses.add((Pose) frames[i + 1]);
        }
        // These sets are the union of the bones named across all frames, one set per channel type,
        // in first-seen order. A bone named in only one frame still gets a key in every frame.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> scaleBones = new LinkedHashSet<>();
        for (Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
            scaleBones.addAll(p.scale.keySet());
        }
        // One rotation channel per bone, with one key per frame. In IDLE_CLIP the head is named
        // only at tick 20, so its pitch goes 0, 0, 1.5, 0, 0 across the five frames.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                // Rotation and position keys use the same interpolation constant; scale keys below
                // use a different one.
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        // Position channels follow the same scheme. In CRAWL the "whole" offset is named only at
        // ticks 5 and 15, so it rises to 0.9 there and is 0 at ticks 0, 10 and 20.
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        // Scale channels default to ONE instead of ZERO; a zero default would shrink an unnamed
        // bone to nothing in that frame.
        for (String bone : scaleBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, keys));
        }
        // Every call of clip starts a fresh builder, so each returns its own definition.
        return builder.m_232282_();
    }

    /**
     * Shared rest values, read through getOrDefault and never written. Static fields initialize in
     * text order, so any clip or shake call placed above these lines would read null and fail on
     * v[0]. That is why every clip is built below this point.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};

    /** A posture with chest and head twisted sideways by {@code magnitude}. */
    static Pose shake(Pose base, float magnitude) {
        // Reads the base's chest and head rotations (zero if absent) so the twist adds to them.
        // For shake(ROAR, 7), ROAR has chest (-8, 0, 0) from REAR and head (6, 0, 0); the result
        // has chest (-8, 7, 0) and head (6, -9.8, 4.2).
        float[] c = base.rot.getOrDefault("chest", ZERO);
        float[] h = base.rot.getOrDefault("head", ZERO);
        // The head turns against the chest, 1.4 times as far, and rolls by 0.6 times the
        // magnitude; a negative magnitude twists the other way.
        return base.with(pose()
                .r("chest", c[0], c[1] + magnitude, c[2])
                .r("head", h[0], h[1] - magnitude * 1.4f, h[2] + magnitude * 0.6f));
    }

    /**
     * Looping 2-second idle that starts and ends on STAND, so the loop has no jump. Ticks 12 and
     * 32 name only the throat, so the breath rise and the body/head tilt are at rest on those
     * frames. The throat returns to 1 at tick 20.
     */
    static final AnimationDefinition IDLE_CLIP = clip(40, true,
            0, STAND,
            12, pose().s("throat", 1.15f, 1.45f, 1.15f),     // throat pulse
            20, pose().p("whole", 0, 0.35f, 0).r("body", -1.5f, 0, 0).r("head", 1.5f, 0, 0)   // breath
                    .s("throat", 1.0f, 1.0f, 1.0f),
            32, pose().s("throat", 1.12f, 1.35f, 1.12f),
            40, STAND);

    /**
     * Looping one-second crawl, public and kept outside CLIPS. Ticks 0 and 20 are identical, and
     * tick 10 swaps every limb's side and flips body and head yaw and roll. Ticks 5 and 15 name no
     * arm or thigh, so those limbs pass through zero between swings while the body lifts 0.9
     * pixels and the trailing forearm and shin fold.
     */
    public static final AnimationDefinition CRAWL = clip(20, true,
            0, pose()
                    .r("right_arm", -20, 0, 0).r("left_arm", 14, 0, 0)
                    .r("right_thigh", 14, 0, 0).r("left_thigh", -12, 0, 0)
                    .r("body", 0, 5, 2).r("head", 0, -5, -2),
            5, pose().p("whole", 0, 0.9f, 0).r("left_forearm", -14, 0, 0).r("right_shin", -10, 0, 0),
            10, pose()                       // mirrored
                    .r("left_arm", -20, 0, 0).r("right_arm", 14, 0, 0)
                    .r("left_thigh", 14, 0, 0).r("right_thigh", -12, 0, 0)
                    .r("body", 0, -5, -2).r("head", 0, 5, 2),
            15, pose().p("whole", 0, 0.9f, 0).r("right_forearm", -14, 0, 0).r("left_shin", -10, 0, 0),
            20, pose()
                    .r("right_arm", -20, 0, 0).r("left_arm", 14, 0, 0)
                    .r("right_thigh", 14, 0, 0).r("left_thigh", -12, 0, 0)
                    .r("body", 0, 5, 2).r("head", 0, -5, -2));

    /**
     * Indexed by action number 0 to 37. Every slot is filled in the static block below.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[38];

    static {
        // Action 0 reuses the looping idle clip.
        CLIPS[0] = IDLE_CLIP;
        // Crouch charge-up over 0.8 s, pressing from -2.5 to -2.8 to -3.0. The throat swells to
        // 1.3 and then 1.4, and is back at 1 on the last frame because that frame names no throat
        // scale.
        CLIPS[1] = clip(16, false,
                0, STAND,
                8, CROUCH_DEEP.with(pose().s("throat", 1.3f, 1.8f, 1.3f)),
                12, CROUCH_DEEP.with(pose().p("whole", 0, -2.8f, 0.5f).s("throat", 1.4f, 2.0f, 1.4f)),
                16, CROUCH_DEEP.with(pose().p("whole", 0, -3.0f, 0.5f)));
        // Leap arc ending on LANDING, the same pose CLIPS[3] starts from.
        CLIPS[2] = clip(16, false,
                0, LEAP_UP,
                5, LEAP_STRETCH,
                12, TUCK_FWD,
                16, LANDING);
        // Landing into a roar over 2.2 s. The shake magnitudes alternate sign and shrink (7, -7,
        // 6, -4), so the head swings side to side and settles before backing out through ROAR_PRE
        // and CROUCH_LOW to STAND.
        CLIPS[3] = clip(44, false,
                0, LANDING,
                5, CROUCH_LOW,
                11, ROAR_PRE,
                14, ROAR,
                17, shake(ROAR, 7),
                21, shake(ROAR, -7),
                25, shake(ROAR, 6),
                29, shake(ROAR, -4),
                33, ROAR_PRE,
                39, CROUCH_LOW,
                44, STAND);
        // Overhead slap. The tick-6 frame names only whole yaw and head, so every other bone is at
        // rest while the body turns. The slap is raised at tick 13 and brought down at 16, presses
        // 0.3 pixels lower at 19, and then hops sideways.
        CLIPS[4] = clip(34, false,
                0, STAND,
                6, pose().r("whole", 0, 18, 0).r("head", 0, -16, 0),
                13, SLAP_UP,
                16, SLAP_DOWN,
                19, SLAP_DOWN.with(pose().p("whole", 0, -2.8f, -1.5f)),
                22, SIDE_HOP,
                26, CROUCH_LOW,
                34, STAND);
        // Right-arm side sweep. At tick 14 the follow-through is layered with a mirrored SIDE_HOP,
        // whose whole rotation becomes (0, -10, 14) and is then replaced by (0, -10, 10). The clip
        // ends on the pose CLIPS[6] starts from.
        CLIPS[5] = clip(22, false,
                0, STAND,
                6, R_SWEEP_WIND,
                10, R_SWEEP_STRIKE,
                14, R_SWEEP_FOLLOW.with(SIDE_HOP.mirror().with(pose().r("whole", 0, -10, 10))),
                18, CROUCH_LOW.with(pose().r("chest", 4, -20, 0)),
                22, R_SWEEP_FOLLOW.with(pose().p("whole", 0, -0.5f, -0.5f)));
        // Back strike starting from CLIPS[5]'s last pose. At tick 12 the right arm carries on to
        // yaw 70 and roll 70 before settling into CROUCH_DEEP at 1 s.
        CLIPS[6] = clip(20, false,
                0, R_SWEEP_FOLLOW.with(pose().p("whole", 0, -0.5f, -0.5f)),
                5, R_BACK_WIND,
                8, R_BACK_STRIKE,
                12, R_BACK_STRIKE.with(pose().r("right_arm", -60, 70, 70)),
                20, CROUCH_DEEP);
        // Half-second crouch with the arms spread; ticks 6 and 10 differ only in the whole height,
        // -3.2 and then -3.4.
        CLIPS[7] = clip(10, false,
                0, STAND,
                6, CROUCH_DEEP.with(pose().both("arm", 6, 0, 20).p("whole", 0, -3.2f, 0.8f)),
                10, CROUCH_DEEP.with(pose().both("arm", 6, 0, 20).p("whole", 0, -3.4f, 0.8f)));
        // Leap into a belly dive: the raised press tips forward 10 degrees at tick 9, dives at 12
        // and hits at 14 on BELLY_SPLAT, which CLIPS[9] begins with.
        CLIPS[8] = clip(14, false,
                0, LEAP_UP,
                4, PRESS_HIGH,
                9, PRESS_HIGH.with(pose().r("whole", 10, 0, 0)),
                12, DIVE,
                14, BELLY_SPLAT);
        // Recovery from the belly splat: flat, push up, crouch and stand over 1.3 s.
        CLIPS[9] = clip(26, false,
                0, BELLY_SPLAT,
                8, BELLY_FLAT,
                15, PUSH_UP,
                21, CROUCH_LOW,
                26, STAND);
        // Leaping hand swipe. The landing at tick 18 overrides LANDING's right arm with pitch -60,
        // so that arm stays forward through the impact.
        CLIPS[10] = clip(32, false,
                0, STAND,
                7, HEAD_LOW,
                9, LEAP_UP,
                13, AIR_HAND_UP,
                16, AIR_SWIPE,
                18, LANDING.with(pose().r("right_arm", -60, 0, 10)),
                26, CROUCH_LOW,
                32, STAND);
        // Shorter crouch than CLIPS[1], with no throat swell, ending at height -2.8.
        CLIPS[11] = clip(10, false,
                0, STAND,
                7, CROUCH_DEEP,
                10, CROUCH_DEEP.with(pose().p("whole", 0, -2.8f, 0.5f)));
        // The same leap as CLIPS[2] compressed to 14 ticks, also ending on LANDING.
        CLIPS[12] = clip(14, false,
                0, LEAP_UP,
                5, LEAP_STRETCH,
                10, TUCK_FWD,
                14, LANDING);
        // LANDING settles into the deep crouch at -3.0 within 8 ticks.
        CLIPS[13] = clip(8, false,
                0, LANDING,
                8, CROUCH_DEEP.with(pose().p("whole", 0, -3.0f, 0.5f)));
        // LANDING recovers to STAND over 1.2 seconds.
        CLIPS[14] = clip(24, false,
                0, LANDING,
                8, CROUCH_LOW,
                24, STAND);
        // Hop into the kick crouch: the tick-6 overlay replaces LEAP_UP's height of 3.0 with 1.0,
        // giving a smaller hop. The clip ends on KICK_CROUCH.
        CLIPS[15] = clip(12, false,
                0, STAND,
                3, CROUCH_DEEP,
                6, LEAP_UP.with(pose().p("whole", 0, 1.0f, 0)),
                9, CROUCH_LOW,
                12, KICK_CROUCH);
        // Kick: crouch, jump at tick 9, a one-tick dip at 11, kick out at 12 and drop to
        // BELLY_FLAT. It ends with the head at -46, the pose CLIPS[17] and CLIPS[18] start from.
        CLIPS[16] = clip(26, false,
                0, STAND,
                5, KICK_CROUCH,
                9, KICK_JUMP,
                11, KICK_CROUCH.with(pose().p("whole", 0, -1.0f, -0.5f)),
                12, KICK_OUT,
                16, BELLY_FLAT,
                26, BELLY_FLAT.with(pose().r("head", -46, 0, 0)));
        // Repeated kick from the ground; it starts and ends on the same prone pose, so it can
        // follow CLIPS[16] or itself.
        CLIPS[17] = clip(24, false,
                0, BELLY_FLAT.with(pose().r("head", -46, 0, 0)),
                5, KICK_REARM,
                8, KICK_OUT,
                12, BELLY_FLAT,
                24, BELLY_FLAT.with(pose().r("head", -46, 0, 0)));
        // Getting up from the prone kick pose to STAND in 1.2 seconds.
        CLIPS[18] = clip(24, false,
                0, BELLY_FLAT.with(pose().r("head", -46, 0, 0)),
                8, PUSH_UP,
                16, CROUCH_LOW,
                24, STAND);
        // Two back steps on alternating sides, then the body rears and puffs up. The final body
        // pitch of -50 goes past PUFF's -46, while CLIPS[20] starts from plain PUFF.
        CLIPS[19] = clip(22, false,
                0, STAND,
                3, STEP_BACK_R,
                6, STAND.with(pose().p("whole", 0, 0, 1.0f)),
                9, STEP_BACK_L,
                12, REAR,
                18, PUFF,
                22, PUFF.with(pose().r("body", -50, 0, 0)));
        // Ram: PUFF to RAM in 3 ticks, then held while the whole offset moves from (0, 4, -2) to
        // (0, 3, -2.5).
        CLIPS[20] = clip(14, false,
                0, PUFF,
                3, RAM,
                14, RAM.with(pose().p("whole", 0, 3.0f, -2.5f)));
        // Recovery from the ram through a shallow deep-crouch to STAND.
        CLIPS[21] = clip(26, false,
                0, RAM,
                6, CROUCH_DEEP.with(pose().p("whole", 0, -1.5f, -1.0f)),
                16, CROUCH_LOW,
                26, STAND);
        // Back steps, then a tongue stab. STAB_THRUST at ticks 20 and 26 gives every bone
        // identical keys at both ticks, which holds the thrust still for 6 ticks.
        CLIPS[22] = clip(34, false,
                0, STAND,
                3, STEP_BACK_R,
                6, STAND.with(pose().p("whole", 0, 0, 1.0f)),
                9, STEP_BACK_L,
                16, TONGUE_WIND.with(pose().s("throat", 1.6f, 2.6f, 1.6f)),
                20, STAB_THRUST,
                26, STAB_THRUST,
                31, TONGUE_WIND.with(pose().r("jaw", 12, 0, 0)),
                34, STAND);
        // Back hop, then a lunge. Tick 16 raises the jaw from LUNGE's 30 to 46, and the open mouth
        // is kept until TONGUE_OPEN at 26.
        CLIPS[23] = clip(34, false,
                0, STAND,
                2, CROUCH_DEEP,
                5, HOP_BACK,
                9, CROUCH_LOW,
                13, LUNGE,
                16, LUNGE.with(pose().r("jaw", 46, 0, 0)),
                26, TONGUE_OPEN,
                31, TONGUE_WIND.with(pose().r("jaw", 12, 0, 0)),
                34, STAND);
        // Chew clip of 2.5 s with keys placed around the entity's CHEWS ticks. clip does not sort,
        // so those values set where each key falls. Each chew gets a shake 3 ticks before it, the
        // open jaw on the chew tick and a shut jaw 3 ticks after (4 after the third).
        CLIPS[24] = clip(50, false,
                0, TONGUE_OPEN,
                3, CHEW_SHUT,
                // one shake-and-chew per chew tick of the entity
                LangLiGuhhBawEntity.CHEWS[0] - 3, CHEW_SHAKE_R,
                LangLiGuhhBawEntity.CHEWS[0], CHEW_OPEN,
                LangLiGuhhBawEntity.CHEWS[0] + 3, CHEW_SHUT,
                LangLiGuhhBawEntity.CHEWS[1] - 3, CHEW_SHAKE_L,
                LangLiGuhhBawEntity.CHEWS[1], CHEW_OPEN,
                LangLiGuhhBawEntity.CHEWS[1] + 3, CHEW_SHUT,
                LangLiGuhhBawEntity.CHEWS[2] - 3, CHEW_SHAKE_R,
                LangLiGuhhBawEntity.CHEWS[2], CHEW_OPEN,
                LangLiGuhhBawEntity.CHEWS[2] + 4, CHEW_SHUT,
                50, CHEW_SHUT.with(pose().r("head", 14, 0, 0).r("body", -10, 0, 0)));
        // Spit starting from CLIPS[24]'s end pose; tick 10 replaces SPIT_OUT's jaw of 48 with 20,
        // closing the mouth partway.
        CLIPS[25] = clip(20, false,
                0, CHEW_SHUT.with(pose().r("head", 14, 0, 0).r("body", -10, 0, 0)),
                4, SPIT_OUT,
                10, SPIT_OUT.with(pose().r("jaw", 20, 0, 0)),
                20, STAND);
        // Tongue grab: look down, look up, then TONGUE_OPEN held from tick 12 to 20.
        CLIPS[26] = clip(30, false,
                0, STAND,
                5, HEAD_DOWN,
                10, HEAD_UP,
                12, TONGUE_OPEN,
                20, TONGUE_OPEN,
                26, TONGUE_WIND.with(pose().r("jaw", 10, 0, 0)),
                30, STAND);
        // Longer variant with back steps first; the mouth stays open from tick 18 to 52, 1.7
        // seconds.
        CLIPS[27] = clip(64, false,
                0, STAND,
                3, STEP_BACK_R,
                6, STAND.with(pose().p("whole", 0, 0, 1.0f)),
                9, STEP_BACK_L,
                12, HEAD_DOWN,
                16, HEAD_UP,
                18, TONGUE_OPEN,
                52, TONGUE_OPEN,
                58, TONGUE_WIND.with(pose().r("jaw", 12, 0, 0)),
                64, STAND);
        // Back hop into the flat crouch, with the throat inflating to 1.8/3.0 and then 1.9/3.2
        // while the head nods from -4 to 4.
        CLIPS[28] = clip(30, false,
                0, STAND,
                1, CROUCH_DEEP,
                5, HOP_BACK,
                10, LANDING,
                16, CROUCH_FLAT,
                23, CROUCH_FLAT.with(pose().s("throat", 1.8f, 3.0f, 1.8f).r("head", -4, 0, 0)),
                30, CROUCH_FLAT.with(pose().s("throat", 1.9f, 3.2f, 1.9f).r("head", 4, 0, 0)));
        // Five-second drum and roar: hit, raise and hit again within 7 ticks, then a roar with
        // shakes of 8, -8 and 6. Several further swells follow before it settles to STAND.
        CLIPS[29] = clip(100, false,
                0, CROUCH_FLAT.with(pose().s("throat", 1.9f, 3.2f, 1.9f)),
                2, DRUM_HIT,
                5, DRUM_UP,
                7, DRUM_HIT,
                10, ROAR_PRE,
                12, ROAR,
                16, shake(ROAR, 8),
                20, shake(ROAR, -8),
                24, shake(ROAR, 6),
                30, ROAR.with(pose().r("jaw", 30, 0, 0)),
                40, REAR.with(pose().r("jaw", 12, 0, 0).s("throat", 1.3f, 1.8f, 1.3f)),
                52, ROAR_PRE.with(pose().both("arm", -30, 0, 50)),
                64, REAR.with(pose().r("jaw", 18, 0, 0).s("throat", 1.4f, 2.0f, 1.4f)),
                76, ROAR_PRE,
                86, REAR,
                94, CROUCH_LOW,
                100, STAND);
        // Twisting back hop into the flat crouch with the throat at 1.8/3.0, the pose CLIPS[31]
        // starts from.
        CLIPS[30] = clip(22, false,
                0, STAND,
                1, CROUCH_DEEP,
                5, TWIST_HOP,
                9, LANDING,
                15, CROUCH_FLAT,
                22, CROUCH_FLAT.with(pose().s("throat", 1.8f, 3.0f, 1.8f)));
        // Double downward spit: CROAK_UP and SPIT_DOWN alternate at ticks 4, 7, 9, 11 and 13. On
        // the repeats the head pitch is replaced by 10 instead of CROAK_UP's 26.
        CLIPS[31] = clip(32, false,
                0, CROUCH_FLAT.with(pose().s("throat", 1.8f, 3.0f, 1.8f)),
                4, CROAK_UP,
                7, SPIT_DOWN,
                9, CROAK_UP.with(pose().r("head", 10, 0, 0)),
                11, SPIT_DOWN,
                13, CROAK_UP.with(pose().r("head", 10, 0, 0)),
                20, CROUCH_LOW,
                32, STAND);
        // Back hop into the inflated flat crouch that CLIPS[33] starts from.
        CLIPS[32] = clip(26, false,
                0, STAND,
                1, CROUCH_DEEP,
                5, HOP_BACK,
                9, LANDING,
                16, CROUCH_FLAT,
                26, CROUCH_FLAT.with(pose().s("throat", 1.9f, 3.2f, 1.9f)));
        // Three-second spray: it rises into a roar at tick 4, then sweeps the head yaw to 20, -20
        // and 20 at ticks 8, 27 and 48, spans of 19 and 21 ticks.
        CLIPS[33] = clip(60, false,
                0, CROUCH_FLAT.with(pose().s("throat", 1.9f, 3.2f, 1.9f)),
                4, ROAR.with(pose().p("whole", 0, 4.0f, 0.5f)),
                8, SPRAY.with(pose().r("head", 4, 20, 0)),    // head turned right
                27, SPRAY.with(pose().r("head", 4, -20, 0)),  // head turned left
                48, SPRAY.with(pose().r("head", 4, 20, 0)),
                54, TONGUE_WIND.with(pose().r("jaw", 10, 0, 0)),
                60, STAND);
        // Fling: PRESS_LOW deepens at tick 12 with the head at -24 and the throat at 1.9/3.0, then
        // is released into FLING 2 ticks later.
        CLIPS[34] = clip(40, false,
                0, STAND,
                6, PRESS_LOW,
                12, PRESS_LOW.with(pose().s("throat", 1.9f, 3.0f, 1.9f).r("head", -24, 0, 0)),
                14, FLING,
                20, FLING.with(pose().r("jaw", 20, 0, 0).r("head", 24, 0, 0)),
                28, CROUCH_LOW,
                40, STAND);
        // Twist hop, then head shakes every 2 ticks from tick 12 to 20, ending on the inflated
        // crouch CLIPS[36] starts from.
        CLIPS[35] = clip(22, false,
                0, STAND,
                1, CROUCH_DEEP,
                5, TWIST_HOP,
                9, LANDING,
                12, SHAKE_R,
                14, SHAKE_L,
                16, SHAKE_R,
                18, SHAKE_L,
                20, SHAKE_R,
                22, CROUCH_FLAT.with(pose().s("throat", 1.9f, 3.2f, 1.9f)));
        // 3.6-second spray followed by a long tongue wind-down with the jaw at 14, 24 and then 10.
        CLIPS[36] = clip(72, false,
                0, CROUCH_FLAT.with(pose().s("throat", 1.9f, 3.2f, 1.9f)),
                3, SPRAY,
                10, SPRAY.with(pose().r("head", 20, 0, 0)),
                16, TONGUE_WIND.with(pose().r("jaw", 14, 0, 0)),
                30, TONGUE_WIND.with(pose().r("jaw", 24, 0, 0).r("head", 10, 0, 0)),
                50, TONGUE_WIND.with(pose().r("jaw", 10, 0, 0)),
                62, CROUCH_LOW, 72, STAND);
        // Recoil, turned recoil and a small forward settle, back to STAND in 1.1 s.
        CLIPS[37] = clip(22, false,           // flinch
                0, STAND,
                3, FLINCH,
                9, FLINCH_B,
                15, pose().r("body", 6, 0, 0).r("head", -4, 0, 0),
                22, STAND);
    }

    /**
     * Maps an action number to its prebuilt clip. A negative number or one of 38 or more returns
     * null rather than throwing.
     */
    public static AnimationDefinition clip(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Private so the class cannot be instantiated; everything is reached statically.
     */
    private LangLiGuhhBawAnimations() {
    }
}
