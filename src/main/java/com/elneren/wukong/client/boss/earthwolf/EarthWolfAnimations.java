/*
 * Builds the earth wolf's keyframed animation clips from sparse per-bone poses. A Pose holds
 * rotation, position and scale triples keyed by bone name. Poses are chained with r, both, p and
 * s, and derived from other poses with with and mirror. They are then passed to clip as (tick,
 * pose) pairs, which turns them into one channel per bone with every tick divided by 20. All poses
 * and clips are static constants built in textual order during class initialization, so each pose
 * must be declared above anything that reads it. CLIPS maps action ids 0 to 22 to finished clips,
 * and clip(int) returns null for any other id.
 */
package com.elneren.wukong.client.boss.earthwolf;

import com.elneren.wukong.boss.earthwolf.EarthWolfEntity;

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
 * Keyframed clips for the earth wolf, built from named poses. Clips are looked up
 * by action id through {@link #clip(int)}; idle and walk loop, the rest play once.
 */
public final class EarthWolfAnimations {

    /**
     * Holds only static members; the private constructor keeps the class from being instantiated.
     */
    private EarthWolfAnimations() {}

    // ------------------------------------------------------------- pose DSL

    static final class Pose {
        /**
         * Rotation triple per bone. A bone absent from a pose is read by clip as zero rotation at
         * that keyframe, not as whatever the previous keyframe held.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Position triple per bone; as with rotation, clip reads an absent bone as a zero offset
         * at that keyframe.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Scale triple per bone; clip reads an absent bone as scale one on each axis. No pose in
         * this class calls s, so no clip built here gets a scale channel.
         */
        final Map<String, float[]> scale = new LinkedHashMap<>();

        /**
         * The setters mutate this pose and return it for chaining, and a later call for the same
         * bone replaces the earlier triple. Chaining one onto a shared constant would therefore
         * change that constant for every clip that uses it, which is why derived poses start from
         * with.
         */
        Pose r(String b, float x, float y, float z) { rot.put(b, new float[]{x, y, z}); return this; }
        /** The same rotation on both sides, Y and Z negated on the left (mirror). */
        Pose both(String b, float x, float y, float z) {
            // For example, both("arm", -30, 0, 8) in CROUCH_FLAT stores right_arm as (-30, 0, 8)
            // and left_arm as (-30, 0, -8).
            rot.put("right_" + b, new float[]{x, y, z});
            rot.put("left_" + b, new float[]{x, -y, -z});
            return this;
        }
        Pose p(String b, float x, float y, float z) { pos.put(b, new float[]{x, y, z}); return this; }
        Pose s(String b, float x, float y, float z) { scale.put(b, new float[]{x, y, z}); return this; }
        /**
         * This is a deep copy: every triple is cloned, so writing to the copy's arrays never
         * reaches this pose.
         */
        Pose copy() {
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            scale.forEach((k, v) -> c.scale.put(k, v.clone()));
            return c;
        }
        /** this ∪ other, other winning (blend helper). */
        Pose with(Pose other) {
            // Starting from a copy leaves both inputs untouched, so a base such as CROUCH can feed
            // many derived poses.
            Pose c = copy();
            // The merge works per bone, not per axis: a bone present in other replaces all three
            // values. GATHER gives right_arm (-10, 0, 18), which drops CROUCH's (-12, 0, 0)
            // entirely, while CROUCH's forearm and paw values carry over.
            other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            other.scale.forEach((k, v) -> c.scale.put(k, v.clone()));
            return c;
        }
        /** Mirror left-right: swap the right_/left_ roles, negate the lateral axes. */
        Pose mirror() {
            Pose c = new Pose();
            // Pitch is kept and the other two axes are negated, matching both. Bones without a
            // side prefix, such as whole or chest, keep their name but are negated as well.
            // L_SWIPE_WIND's chest (0, -14, 0) becomes (0, 14, 0), and its whole rotation (-8, 0,
            // -10) becomes (-8, 0, 10).
            rot.forEach((k, v) -> c.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Only x is negated, so a sideways shift flips while height and depth stay the same.
            // L_SWIPE_WIND's whole offset (0, 1.5, 1) keeps its y and z.
            pos.forEach((k, v) -> c.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            // Scale carries no side sign, so it is only cloned under the swapped bone name.
            scale.forEach((k, v) -> c.scale.put(swap(k), v.clone()));
            return c;
        }
        /**
         * The substring offsets are the prefix lengths, 6 for right_ and 5 for left_, so right_arm
         * becomes left_arm and the reverse. Any other name passes through unchanged.
         */
        private static String swap(String b) {
            if (b.startsWith("right_")) return "left_" + b.substring(6);
            if (b.startsWith("left_")) return "right_" + b.substring(5);
            return b;
        }
    }

    /**
     * Each call returns a new empty pose, so setters chained after it never touch another pose. An
     * empty pose such as STAND puts every bone a clip animates back to zero.
     */
    static Pose pose() { return new Pose(); }

    // ---------------------------------------------------------------- poses

    static final Pose STAND = pose();
    /** All four legs compressed under the belly. */
    static final Pose CROUCH = pose().p("whole", 0, -2.5f, 0).r("whole", 4, 0, 0)
            .r("neck", 8, 0, 0).r("head", 4, 0, 0)
            .both("arm", -12, 0, 0).both("forearm", 22, 0, 0).both("paw", -10, 0, 0)
            .both("thigh", -16, 0, 0).both("shin", 14, 0, 0).both("hock", 4, 0, 0);
    /** Even flatter crouch, nose low. */
    static final Pose CROUCH_FLAT = pose().p("whole", 0, -5f, 1).r("whole", 6, 0, 0)
            .r("neck", 14, 0, 0).r("head", -6, 0, 0).r("jaw", 10, 0, 0)
            .both("arm", -30, 0, 8).both("forearm", 48, 0, 0).both("paw", -18, 0, 0)
            .both("thigh", -32, 0, 4).both("shin", 30, 0, 0).both("hock", 8, 0, 0);
    /** Full leap — front paws reaching forward, hind legs trailing. */
    static final Pose STRETCH = pose().p("whole", 0, 2, 0).r("whole", -8, 0, 0)
            .r("neck", -14, 0, 0).r("head", 6, 0, 0).r("jaw", 20, 0, 0)
            .both("arm", -70, 0, 6).both("forearm", -10, 0, 0).both("paw", 20, 0, 0)
            .both("thigh", 55, 0, 0).both("shin", 20, 0, 0).both("hock", 20, 0, 0);
    /** Airborne hop — body up, all legs half-folded. */
    static final Pose HOP = pose().p("whole", 0, 2, 0).r("whole", -6, 0, 0)
            .both("arm", -30, 0, 0).both("forearm", 40, 0, 0)
            .both("thigh", -30, 0, 0).both("shin", 30, 0, 0);

    // -- swipe building blocks --
    static final Pose L_SWIPE_WIND;   // left paw wound up
    static final Pose L_SWIPE_STRIKE; // lunging forward, paw sweeping
    static final Pose L_SWIPE_FOLLOW; // follow-through
    static {
        L_SWIPE_WIND = pose().p("whole", 0, 1.5f, 1).r("whole", -8, 0, -10)
                .r("chest", 0, -14, 0).r("neck", 0, -10, 0).r("head", 0, 18, 0)
                .r("left_arm", 32, 0, -38).r("left_forearm", -30, 0, 0)
                .r("left_paw", -20, 0, 0).r("right_arm", 6, 0, 0)
                .r("jaw", 10, 0, 0);
        // From wind to strike, the left arm pitch swings from 32 to -88, a 120 degree sweep. Chest
        // yaw crosses from -14 to 20, and the body moves from z 1 to z -2.
        L_SWIPE_STRIKE = pose().p("whole", 0, 0.5f, -2).r("whole", -4, 0, 4)
                .r("chest", 0, 20, 0).r("neck", 6, 12, 0).r("head", 6, -10, 0)
                .r("left_arm", -88, 0, 28).r("left_forearm", -8, 0, 0)
                .r("left_paw", 20, 0, 0).r("right_arm", -6, 0, 0)
                .r("jaw", 26, 0, 0);
        // This reads L_SWIPE_STRIKE, so it must be assigned after it; before that assignment the
        // field is still null and with would throw. The follow-through keeps the strike's neck,
        // head and jaw but swings the left arm out to z 45. Whole position becomes (0, 0, -2.5),
        // which replaces the strike's (0, 0.5, -2).
        L_SWIPE_FOLLOW = L_SWIPE_STRIKE.with(pose().r("left_arm", -50, 0, 45)
                .r("chest", 0, 26, 0).p("whole", 0, 0, -2.5f));
    }
    /**
     * These mirror the left-side poses, so they must stay below the static block that assigns
     * them; above it they would mirror a null field.
     */
    static final Pose R_SWIPE_WIND = L_SWIPE_WIND.mirror();
    static final Pose R_SWIPE_STRIKE = L_SWIPE_STRIKE.mirror();

    // -- back swipe --
    static final Pose BACK_WIND, BACK_STRIKE, LANDED;
    static {
        // Between BACK_WIND and BACK_STRIKE, whole yaw goes from -20 to 24, a 44 degree turn. Over
        // the same step the right arm's z moves from -32 to 62.
        BACK_WIND = pose().p("whole", 0, 0.5f, 0).r("whole", 0, -20, 4)
                .r("chest", 0, -16, 0).r("neck", 0, -10, 0).r("head", 0, -8, 0)
                .r("right_arm", -50, 0, -32).r("right_forearm", -20, 0, 0)
                .r("left_arm", 10, 0, 0);
        BACK_STRIKE = pose().p("whole", 0, 0.5f, 0).r("whole", 0, 24, -6)
                .r("chest", 0, 20, 0).r("neck", 0, 14, 0).r("head", 4, 18, 0)
                .r("right_arm", -70, 0, 62).r("right_forearm", -12, 0, 0)
                .r("right_paw", 10, 0, 0).r("left_arm", -10, 0, 0)
                .r("jaw", 14, 0, 0);
        // LANDED replaces CROUCH's whole position and rotation outright, lowering y from -2.5 to
        // -3 and pitch from 4 to 8. It keeps CROUCH's neck, head and legs.
        LANDED = CROUCH.with(pose().p("whole", 0, -3, 0).r("whole", 8, 0, 0));
    }

    // -- rearing double swipe --
    static final Pose REAR, REAR_R_UP, REAR_R_DOWN, TOPPLE, ON_BACK, THRASH_A, THRASH_B;
    static {
        // This pitches the whole body back 58 degrees and lifts it by 8, with both thighs at pitch
        // 58. The four variants below are built on this base.
        REAR = pose().p("whole", 0, 8, 3).r("whole", -58, 0, 0)
                .r("neck", -18, 0, 0).r("head", 34, 0, 0).r("jaw", 14, 0, 0)
                .both("arm", -45, 0, 22).both("forearm", -30, 0, 0).both("paw", -10, 0, 0)
                .both("thigh", 58, 0, 4).both("shin", -8, 0, 0).both("hock", 2, 0, 0)
                .both("foot", 0, 0, 0).r("tail1", 40, 0, 0);
        // REAR_R_UP and REAR_R_DOWN override only the right arm, chest, head and, for the down
        // pose, jaw. The rest of REAR stays, so all four swipe phases share one rear stance. The
        // left versions come from mirror further down.
        REAR_R_UP = REAR.with(pose().r("right_arm", -150, 0, 30)
                .r("right_forearm", -30, 0, 0).r("chest", 0, -14, 0)
                .r("head", 34, -14, 0));
        REAR_R_DOWN = REAR.with(pose().r("right_arm", -40, 0, -24)
                .r("right_forearm", -6, 0, 0).r("chest", 0, 18, 0)
                .r("head", 40, 14, 0).r("jaw", 30, 0, 0));
        // ---- topple onto the back and thrash ----
        TOPPLE = pose().p("whole", 0, 4, 4).r("whole", -80, 0, 50)
                .r("neck", -20, 0, 0).r("head", 30, 0, 0).r("jaw", 26, 0, 0)
                .both("arm", -60, 0, 40).both("forearm", -30, 0, 0)
                .both("thigh", 50, 0, 20).both("shin", -20, 0, 0);
        // ON_BACK rolls the whole body 180 degrees on z and drops it to y -5.5, with the legs
        // folded through both.
        ON_BACK = pose().p("whole", 0, -5.5f, 0).r("whole", 0, 0, 180)
                .r("neck", 10, 0, 0).r("head", -10, 0, 0).r("jaw", 24, 0, 0)
                .both("arm", -20, 0, 20).both("forearm", 50, 0, 0).both("paw", 10, 0, 0)
                .both("thigh", -10, 0, 10).both("shin", 30, 0, 0).both("hock", -10, 0, 0);
        // THRASH_A and THRASH_B roll 20 degrees either side of ON_BACK's 180, to 160 and 200. They
        // also swap which arm and thigh kick, so alternating them rocks the body back and forth.
        THRASH_A = ON_BACK.with(pose().r("whole", 0, 0, 160)
                .r("right_arm", -60, 0, 50).r("left_arm", 10, 0, -10)
                .r("right_thigh", -40, 0, 20).r("left_thigh", 20, 0, -10)
                .r("head", -10, 20, 0));
        THRASH_B = ON_BACK.with(pose().r("whole", 0, 0, 200)
                .r("left_arm", -60, 0, -50).r("right_arm", 10, 0, 10)
                .r("left_thigh", -40, 0, -20).r("right_thigh", 20, 0, 10)
                .r("head", -10, -20, 0));
    }
    /**
     * These must stay below the static block above, since REAR_R_UP and REAR_R_DOWN are assigned
     * there.
     */
    static final Pose REAR_L_UP = REAR_R_UP.mirror();
    static final Pose REAR_L_DOWN = REAR_R_DOWN.mirror();
    /** Lying on its side. */
    static final Pose ON_SIDE = pose().p("whole", 0, -3, 0).r("whole", 0, 0, 90)
            .r("neck", -10, 0, 0).both("arm", -30, 0, 0).both("forearm", 40, 0, 0)
            .both("thigh", -20, 0, 0).both("shin", 30, 0, 0);

    // -- gather / burst --
    static final Pose GATHER = CROUCH.with(pose().p("whole", 0, -3.5f, 0)
            .r("neck", 16, 0, 0).r("head", 8, 0, 0)
            .both("arm", -10, 0, 18).both("thigh", -10, 0, 12));
    /**
     * BURST opens the jaw to 40 and spreads the arms and thighs outward on z. GATHER before it is
     * a lowered CROUCH, so a clip running from one to the other goes from squat to splay.
     */
    static final Pose BURST = pose().p("whole", 0, 1.5f, 0).r("whole", -10, 0, 0)
            .r("neck", -30, 0, 0).r("head", -10, 0, 0).r("jaw", 40, 0, 0)
            .both("arm", -10, 0, 26).both("forearm", -10, 0, 0).both("thigh", 0, 0, 16)
            .r("tail1", -20, 0, 0);

    // -- bites --
    static final Pose R_BITE_WIND, R_BITE;
    static {
        // The wind-up tilts the head to z -26 with the jaw open at 34 and the body at z 1.5.
        // R_BITE then moves the body to z -4, a 5.5 shift, and nearly closes the jaw to 2.
        R_BITE_WIND = pose().p("whole", 0, 1.5f, 1.5f).r("whole", -8, 0, 10)
                .r("neck", -12, 8, 0).r("head", 6, 6, -26).r("jaw", 34, 0, 0)
                .r("right_arm", -40, 0, 10).r("right_forearm", 30, 0, 0)
                .r("left_arm", 6, 0, 0).both("thigh", -10, 0, 0);
        R_BITE = pose().p("whole", 0, 0, -4).r("whole", 4, 0, 6)
                .r("neck", 14, 0, 0).r("head", -4, 0, -22).r("jaw", 2, 0, 0)
                .r("right_arm", -60, 0, 4).r("left_arm", 20, 0, 0)
                .both("thigh", 20, 0, 0);
    }
    /**
     * Left bites come from mirroring, so any change to the right-hand poses carries over to the
     * left automatically.
     */
    static final Pose L_BITE_WIND = R_BITE_WIND.mirror();
    static final Pose L_BITE = R_BITE.mirror();

    // -- set, charge and toss --
    static final Pose HB_SET, CHARGE_A, CHARGE_B, TOSS_UP;
    static {
        // Crouched, body turned, head low.
        HB_SET = CROUCH.with(pose().r("whole", 4, 26, 0)
                .r("neck", 26, 0, 0).r("head", 12, 0, 0)
                .r("right_arm", -30, 0, 8).r("left_arm", 10, 0, 0)
                .r("chest", 0, -10, 0));
        // Two alternating steps of a head-down charge.
        CHARGE_A = pose().p("whole", 0, 0.5f, -1).r("whole", 6, 0, 0)
                .r("neck", 28, 0, 0).r("head", 14, 0, 0)
                .r("right_arm", -40, 0, 0).r("left_arm", 25, 0, 0)
                .r("right_thigh", 30, 0, 0).r("left_thigh", -30, 0, 0);
        // CHARGE_B swaps CHARGE_A's arm and thigh values and raises whole from y 0.5 to 1.5.
        // Alternating the two gives a stepping stride with a 1 unit bob.
        CHARGE_B = pose().p("whole", 0, 1.5f, -1).r("whole", 2, 0, 0)
                .r("neck", 28, 0, 0).r("head", 14, 0, 0)
                .r("right_arm", 25, 0, 0).r("left_arm", -40, 0, 0)
                .r("right_thigh", -30, 0, 0).r("left_thigh", 30, 0, 0);
        // Head thrown up skyward, jaw open.
        TOSS_UP = pose().p("whole", 0, 3, 0).r("whole", -18, 0, 0)
                .r("neck", -45, 0, 0).r("head", -25, 0, 0).r("jaw", 30, 0, 0)
                .both("arm", -30, 0, 8).both("thigh", 10, 0, 0);
    }

    // -- gallop --
    static final Pose GALLOP_A = pose().p("whole", 0, 1.5f, 0).r("whole", -6, 0, 0)
            .r("neck", -6, 0, 0).both("arm", -45, 0, 0).both("forearm", -10, 0, 0)
            .both("thigh", 40, 0, 0).both("shin", 10, 0, 0);
    /**
     * GALLOP_B flips GALLOP_A's leg reach (arms -45 to 35, thighs 40 to -40) and drops whole
     * height from 1.5 to -0.5, a 2 unit bounce per alternation.
     */
    static final Pose GALLOP_B = pose().p("whole", 0, -0.5f, 0).r("whole", 6, 0, 0)
            .r("neck", 6, 0, 0).both("arm", 35, 0, 0).both("forearm", 30, 0, 0)
            .both("thigh", -40, 0, 0).both("shin", 30, 0, 0);

    // -- leaps --
    static final Pose LEAP_L_UP, LEAP_L_SWIPE;
    static {
        // Both leap poses keep STRETCH's legs and body and override only the left arm, chest and,
        // for the swipe, jaw and whole pitch. For the swipe, whole pitch goes from STRETCH's -8 to
        // 10.
        LEAP_L_UP = STRETCH.with(pose().r("left_arm", -150, 0, -20)
                .r("left_forearm", -20, 0, 0).r("chest", 0, -10, 0));
        LEAP_L_SWIPE = STRETCH.with(pose().r("whole", 10, 0, 0)
                .r("left_arm", -50, 0, 30).r("chest", 0, 16, 0).r("jaw", 30, 0, 0));
    }
    /**
     * These must stay below the leap block, whose left poses they mirror.
     */
    static final Pose LEAP_R_UP = LEAP_L_UP.mirror();
    static final Pose LEAP_R_SWIPE = LEAP_L_SWIPE.mirror();

    // -- howl --
    static final Pose HEAD_UP, HOWL;
    static {
        // HEAD_UP raises the body to y 2.5 with the neck at -36. HOWL below overrides the neck,
        // head, jaw, whole and arms, pushing the neck to -44 and the jaw to 44.
        HEAD_UP = pose().p("whole", 0, 2.5f, 0).r("whole", -14, 0, 0)
                .r("neck", -36, 0, 0).r("head", -14, 0, 0).r("jaw", 14, 0, 0)
                .both("arm", -14, 0, 6).both("thigh", 12, 0, 0);
        HOWL = HEAD_UP.with(pose().r("neck", -44, 0, 0).r("head", -22, 0, 0)
                .r("jaw", 44, 0, 0).r("whole", -18, 0, 0).p("whole", 0, 3.5f, 0)
                .both("arm", -20, 0, 14).r("tail1", -25, 0, 0));
    }

    // -- pounce: full forward reach --
    static final Pose POUNCE_REACH = STRETCH.with(pose().both("arm", -100, 0, 28)
            .both("forearm", -20, 0, 0).r("jaw", 44, 0, 0).r("neck", -6, 0, 0));

    // -- hold, fling, maul, look, flinch --
    static final Pose HOLD, FLING, MAUL_OPEN, MAUL_SHUT_R, MAUL_SHUT_L,
            LOOK_L, LOOK_R, FLINCH, FLINCH_B;
    static {
        // Crouched with the head drawn low, jaw slightly open.
        HOLD = CROUCH.with(pose().r("neck", 20, 0, 0)
                .r("head", 4, 0, 0).r("jaw", 12, 0, 0).both("arm", -20, 0, 14));
        // Skyward toss.
        FLING = TOSS_UP.with(pose().r("neck", -60, 0, 0)
                .r("head", -30, 0, 0).r("jaw", 36, 0, 0).p("whole", 0, 4, 0));
        // Jaw wide open before a bite.
        MAUL_OPEN = HOLD.with(pose().r("jaw", 38, 0, 0)
                .r("head", -10, 0, 0).r("neck", 10, 0, 0));
        // Jaw shut with the head twisted to the right, and mirrored to the left.
        MAUL_SHUT_R = HOLD.with(pose().r("jaw", 0, 0, 0)
                .r("head", 10, 22, 10).r("neck", 24, 10, 0));
        // This is MAUL_SHUT_R with head yaw and roll and neck yaw negated. HOLD's body pose is
        // kept as is, so the two shut poses differ only in head and neck.
        MAUL_SHUT_L = HOLD.with(pose().r("jaw", 0, 0, 0)
                .r("head", 10, -22, -10).r("neck", 24, -10, 0));
        // Crouched, only the head turns.
        LOOK_L = CROUCH.with(pose().r("neck", 0, -30, 0).r("head", 0, -20, 0));
        // The look poses replace only the neck and head on CROUCH; neck yaw ±30 plus head yaw ±20
        // adds up to a 50 degree turn each way.
        LOOK_R = CROUCH.with(pose().r("neck", 0, 30, 0).r("head", 0, 20, 0));
        // Hit reaction — body jerks back, head snaps up.
        FLINCH = pose().p("whole", 0, 1, 1.5f).r("whole", -10, 0, 0)
                .r("neck", -20, 0, 0).r("head", -10, 0, 0).r("jaw", 26, 0, 0)
                .both("arm", -20, 0, 12);
        // FLINCH_B sets no arms, so in a clip both arms return to zero at this key after FLINCH's
        // (-20, 0, ±12).
        FLINCH_B = pose().p("whole", 0, 0, 0.8f).r("whole", -4, 0, 4)
                .r("neck", -6, 14, 0).r("head", 0, 10, 0); // ease out the other way
    }

    /** Copy of {@code base} with the neck and head turned sideways by {@code amt}. */
    static Pose shake(Pose base, float amt) {
        // A missing neck or head reads as zero. The arrays are only read, and with clones into a
        // new pose, so base stays unchanged.
        float[] n = base.rot.getOrDefault("neck", ZERO), h = base.rot.getOrDefault("head", ZERO);
        // Neck yaw and head yaw move in opposite directions, and head roll follows at 0.6 of amt.
        // For shake(HOWL, 8), the neck goes from (-44, 0, 0) to (-44, 8, 0) and the head from
        // (-22, 0, 0) to (-22, -9.6, 4.8).
        return base.with(pose().r("neck", n[0], n[1] + amt, n[2])
                .r("head", h[0], h[1] - amt * 1.2f, h[2] + amt * 0.6f));
    }

    // ----------------------------------------------------- clip registry

    /** Builds a clip of {@code len} ticks from alternating (tick, pose) pairs. */
    static AnimationDefinition clip(float len, boolean loop, Object... kv) {
        // The length and every key time are divided by 20. CLIPS[1]'s 26 ticks therefore become
        // 1.3, and its tick-9 key becomes 0.45.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(len / 20f);
        // This is reached only when loop is true. IDLE_CLIP and WALK pass true, and every clip
        // built in the CLIPS block passes false.
        if (loop) b.m_232274_();
        List<Float> kt = new ArrayList<>();
        List<Pose> kp = new ArrayList<>();
        // kv must alternate a Number tick and a Pose. An odd count throws
        // ArrayIndexOutOfBoundsException at kv[i + 1], and a wrong type throws ClassCastException.
        // Boxed ticks of any numeric type pass through Number.
        for (int i = 0; i < kv.length; i += 2) {
            // Times keep the order they are given in and nothing sorts them, so each clip's ticks
            // are listed in ascending order.
            kt.add(((Number) kv[i]).floatValue() / 20f);
            kp.add((Pose) kv[i + 1]);
        }
        // Insertion-ordered sets collect every bone named by any keyframe, so a bone set in only
        // one pose still gets a key at every time. With no pairs at all the sets stay empty, and
        // the clip has a length but no channels.
        Set<String> rb = new LinkedHashSet<>(), pb = new LinkedHashSet<>(), sb = new LinkedHashSet<>();
        for (Pose f : kp) {
            rb.addAll(f.rot.keySet());
            pb.addAll(f.pos.keySet());
            sb.addAll(f.scale.keySet());
        }
        for (String bone : rb) {
            // There is one keyframe per pose, so every channel in a clip shares the same key
            // times.
            Keyframe[] k = new Keyframe[kp.size()];
            for (int i = 0; i < kp.size(); i++) {
                // A pose without this bone contributes ZERO. In CLIPS[1], left_arm runs (0, 0, 0)
                // at tick 0, (32, 0, -38) at 9, (-88, 0, 28) at 13, (-50, 0, 45) at 17, and
                // returns to zero at 26.
                float[] a = kp.get(i).rot.getOrDefault(bone, ZERO);
                k[i] = new Keyframe(kt.get(i), KeyframeAnimations.m_253186_(a[0], a[1], a[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // This channel takes the rotation triples. The position and scale loops below use
            // their own targets and value helpers, but fill in keys by the same per-pose rule.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, k));
        }
        for (String bone : pb) {
            Keyframe[] k = new Keyframe[kp.size()];
            for (int i = 0; i < kp.size(); i++) {
                // A missing position also falls back to ZERO. In WALK, whole is set only at ticks
                // 5 and 15, so it bobs 0, 0.8, 0, 0.8, 0 within one cycle.
                float[] a = kp.get(i).pos.getOrDefault(bone, ZERO);
                k[i] = new Keyframe(kt.get(i), KeyframeAnimations.m_253126_(a[0], a[1], a[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, k));
        }
        for (String bone : sb) {
            Keyframe[] k = new Keyframe[kp.size()];
            for (int i = 0; i < kp.size(); i++) {
                // Scale falls back to ONE rather than ZERO, so a pose without the bone leaves it
                // at full size instead of collapsing it. Scale keys also use a different
                // interpolation from rotation and position.
                float[] a = kp.get(i).scale.getOrDefault(bone, ONE);
                k[i] = new Keyframe(kt.get(i), KeyframeAnimations.m_253004_(a[0], a[1], a[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, k));
        }
        return b.m_232282_();
    }

    /**
     * These are declared above IDLE_CLIP, the first static field that calls clip. Static fields
     * initialize top to bottom, so if these sat below it they would still be null there, and
     * getOrDefault would hand clip a null array. They are shared by every pose that lacks a bone,
     * so they are only ever read.
     */
    private static final float[] ZERO = {0, 0, 0}, ONE = {1, 1, 1};

    /** Standing idle — breathing loop. */
    static final AnimationDefinition IDLE_CLIP = clip(48, true,
            0, STAND,
            24, pose().p("whole", 0, 0.4f, 0).r("whole", -1.5f, 0, 0)
                    .r("neck", -3, 0, 0).r("head", 2, 0, 0).r("jaw", 6, 0, 0),
            48, STAND);

    /** Walk cycle loop. */
    public static final AnimationDefinition WALK = clip(20, true,
            0, pose().r("right_arm", -24, 0, 0).r("left_arm", 18, 0, 0)
                    .r("left_thigh", -22, 0, 0).r("right_thigh", 18, 0, 0)
                    .r("chest", 0, 4, 0).r("neck", 0, -4, 0),
            5, pose().p("whole", 0, 0.8f, 0).r("left_forearm", 20, 0, 0)
                    .r("right_shin", 16, 0, 0),
            10, pose().r("left_arm", -24, 0, 0).r("right_arm", 18, 0, 0)
                    .r("right_thigh", -22, 0, 0).r("left_thigh", 18, 0, 0)
                    .r("chest", 0, -4, 0).r("neck", 0, 4, 0),
            15, pose().p("whole", 0, 0.8f, 0).r("right_forearm", 20, 0, 0)
                    .r("left_shin", 16, 0, 0),
            20, pose().r("right_arm", -24, 0, 0).r("left_arm", 18, 0, 0)
                    .r("left_thigh", -22, 0, 0).r("right_thigh", 18, 0, 0)
                    .r("chest", 0, 4, 0).r("neck", 0, -4, 0));

    /**
     * The array is indexed by action id, and all 23 slots, 0 to 22, are filled in the static block
     * below. Some clips start where another ends: CLIPS[3] ends on THRASH_A, which CLIPS[4] starts
     * from, and CLIPS[10] ends on CHARGE_A, which CLIPS[11] starts from.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[23];
    static {
        // CLIPS[4] and CLIPS[19] take key ticks from EarthWolfEntity.FLAILS and MAULS. Since clip
        // keeps argument order, CLIPS[4]'s keys stay in time order only if FLAILS rises and stays
        // below 36. CLIPS[19]'s keys stay in order only if MAULS[0] is above 9, MAULS[1] is more
        // than 7 past it, and MAULS[1] is below 28.
        CLIPS[0] = IDLE_CLIP;
        // left swipe
        CLIPS[1] = clip(26, false, 0, STAND, 9, L_SWIPE_WIND, 13, L_SWIPE_STRIKE,
                17, L_SWIPE_FOLLOW, 26, STAND);
        // back swipe, hop and land
        CLIPS[2] = clip(26, false, 0, STAND, 7, BACK_WIND, 10, BACK_STRIKE,
                14, HOP, 19, LANDED, 26, STAND);
        // rear up, right then left swipe, topple onto the back
        CLIPS[3] = clip(40, false, 0, STAND, 5, CROUCH, 10, REAR,
                11, REAR_R_UP, 14, REAR_R_DOWN, 19, REAR_L_UP,
                22, REAR_L_DOWN, 26, REAR, 29, TOPPLE,
                32, ON_BACK, 40, THRASH_A);
        // thrash on the back at EarthWolfEntity.FLAILS, roll to the side, get up
        CLIPS[4] = clip(46, false, 0, THRASH_A, EarthWolfEntity.FLAILS[0],
                THRASH_B, EarthWolfEntity.FLAILS[1], THRASH_A,
                EarthWolfEntity.FLAILS[2], THRASH_B, EarthWolfEntity.FLAILS[3],
                THRASH_A, EarthWolfEntity.FLAILS[4], THRASH_B, 36, ON_BACK,
                41, ON_SIDE, 46, STAND);
        // rear up, left then right swipe, land
        CLIPS[5] = clip(34, false, 0, STAND, 5, CROUCH, 10, REAR,
                11, REAR_L_UP, 14, REAR_L_DOWN, 19, REAR_R_UP,
                22, REAR_R_DOWN, 26, REAR, 30, LANDED,
                34, STAND);
        // gather and burst
        CLIPS[6] = clip(28, false, 0, STAND, 6, GATHER, 11, GATHER.with(pose().p("whole", 0, -4, 0)),
                13, BURST, 20, BURST.with(pose().r("jaw", 20, 0, 0)), 28, STAND);
        // right bite, ending wound up for the left
        CLIPS[7] = clip(20, false, 0, STAND, 7, R_BITE_WIND, 10, R_BITE,
                14, R_BITE.with(pose().r("jaw", 12, 0, 0)),
                20, L_BITE_WIND.with(pose().p("whole", 0, 1, 0)));
        // left bite, hop and land
        CLIPS[8] = clip(28, false, 0, R_BITE.with(pose().r("jaw", 12, 0, 0)),
                7, L_BITE_WIND, 10, L_BITE, 14, L_BITE.with(pose().r("jaw", 10, 0, 0)),
                17, HOP, 22, LANDED, 28, STAND);
        // settle into the set pose
        CLIPS[9] = clip(22, false,
                0, STAND, 10, HB_SET, 16, HB_SET.with(pose().p("whole", 0, -3, 0.5f)),
                22, HB_SET.with(pose().p("whole", 0, -3.2f, 1).r("whole", 4, 10, 0)));
        // charge
        CLIPS[10] = clip(18, false, 0, CHARGE_A, 3, CHARGE_B, 6, CHARGE_A,
                9, CHARGE_B, 12, CHARGE_A, 15, CHARGE_B, 18, CHARGE_A);
        // toss up, recover
        CLIPS[11] = clip(22, false, 0, CHARGE_A, 3, TOSS_UP,
                8, TOSS_UP.with(pose().r("jaw", 14, 0, 0)), 16, CROUCH, 22, STAND);
        // hop aside, leap with a right swipe, hop back
        CLIPS[12] = clip(34, false, 0, STAND, 2, CROUCH, 5, HOP.with(pose().r("whole", 0, -20, 0)), 8, CROUCH,
                12, LEAP_R_UP, 17, LEAP_R_SWIPE, 19, LANDED, 24, HOP.with(pose().r("whole", 0, 20, 0)),
                30, LANDED, 34, STAND);
        // gallop
        CLIPS[13] = clip(24, false, 0, GALLOP_A, 4, GALLOP_B, 8, GALLOP_A,
                12, GALLOP_B, 16, GALLOP_A, 20, GALLOP_B, 24, GALLOP_A);
        // leap with a left swipe, land
        CLIPS[14] = clip(44, false, 0, STRETCH, 5, LEAP_L_UP, 9, LEAP_L_SWIPE,
                12, CROUCH.with(pose().both("arm", -30, 0, 20).both("thigh", -30, 0, 0)),
                24, CROUCH.with(pose().both("arm", -20, 0, 14)), 32, LANDED, 44, STAND);
        // gallop in, then a long howl
        CLIPS[15] = clip(64, false, 0, GALLOP_A, 3, GALLOP_B, 6, GALLOP_A,
                9, GALLOP_B, 12, LANDED, 18, CROUCH,
                22, HEAD_UP, 28, HOWL, 32, shake(HOWL, 8),
                36, shake(HOWL, -8), 40, shake(HOWL, 7),
                44, shake(HOWL, -6), 50, HEAD_UP,
                58, CROUCH, 64, STAND);
        // flat crouch
        CLIPS[16] = clip(26, false, 0, STAND, 8, CROUCH_FLAT, 14, CROUCH_FLAT.with(
                pose().p("whole", 0, -5.5f, 1.5f).r("jaw", 16, 0, 0)), 20,
                CROUCH_FLAT.with(pose().p("whole", 0, -5, 1)), 26, CROUCH_FLAT.with(
                pose().p("whole", 0, -5.8f, 2).r("jaw", 22, 0, 0)));
        // short pounce
        CLIPS[17] = clip(14, false, 0, STRETCH, 4, POUNCE_REACH, 10,
                POUNCE_REACH.with(pose().r("whole", 8, 0, 0)), 14, LANDED);
        // hold, then fling
        CLIPS[18] = clip(22, false, 0, HOLD, 6, HOLD.with(pose().r("neck", 26, 0, 0)
                .p("whole", 0, -3.5f, 0)), 10, FLING, 14, FLING.with(pose().r("neck", -40, 0, 0)), 16,
                CROUCH.with(pose().r("whole", 6, 0, 0)), 22, CROUCH);
        // maul: two pairs of bites timed to EarthWolfEntity.MAULS, then a toss
        CLIPS[19] = clip(38, false, 0, CROUCH, 6, HOLD,
                EarthWolfEntity.MAULS[0] - 3, MAUL_OPEN, EarthWolfEntity.MAULS[0], MAUL_SHUT_R,
                EarthWolfEntity.MAULS[0] + 4, MAUL_SHUT_L,
                EarthWolfEntity.MAULS[1] - 3, MAUL_OPEN, EarthWolfEntity.MAULS[1], MAUL_SHUT_L,
                EarthWolfEntity.MAULS[1] + 4, MAUL_SHUT_R,
                32, TOSS_UP.with(pose().r("whole", 0, 20, 0)),
                38, STAND);
        // look left and right
        CLIPS[20] = clip(26, false, 0, LANDED, 6, CROUCH, 11, LOOK_L, 17, LOOK_R, 26, STAND);
        // short howl
        CLIPS[21] = clip(30, false, 0, STAND, 6, HEAD_UP, 10, HOWL, 14, shake(HOWL, 7),
                18, shake(HOWL, -7), 23, HEAD_UP, 30, STAND);
        // hit flinch
        CLIPS[22] = clip(22, false, 0, STAND, 3, FLINCH, 9, FLINCH_B,
                15, pose().r("whole", 4, 0, 0), 22, STAND);
    }

    /**
     * Any id below 0, or at or above 23, gives null instead of an exception. Ids 0 to 22 return
     * the shared clip built at class load, not a copy.
     */
    public static AnimationDefinition clip(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
