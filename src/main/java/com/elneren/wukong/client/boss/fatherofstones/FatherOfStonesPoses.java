/*
 * Describes the Father of Stones' animations as plain data. Pose holds per-bone rotation and
 * offset triples, and Clip keeps a tick length, a loop flag and parallel lists of key ticks and
 * poses, with no conversion to seconds. build() maps an action id from FatherOfStonesActions to a
 * new Clip on each call, in two forms chosen by one flag. clip() lays the CRADLE arms over the
 * wrapped postures through hold(), while Berserk.clip() leaves the arms free. The walk and death
 * clips are built once, as constants.
 */
package com.elneren.wukong.client.boss.fatherofstones;

import static com.elneren.wukong.boss.fatherofstones.FatherOfStonesActions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Father of Stones' poses and clips, in the degrees and pixels of
 * {@link FatherOfStonesShapes}: one set while he cradles the skeleton ({@link #clip}), one once
 * its bones are broken ({@link Berserk#clip}).
 */
final class FatherOfStonesPoses {

    /** Read-only zero triple for bones a pose leaves out. */
    static final float[] ZERO = {0, 0, 0};

    /** Bone rotations (degrees) and offsets (pixels), added on top of the model's rest pose. */
    static final class Pose {
        /**
         * Rotation triples per bone; a repeated r() for the same bone replaces its triple.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Both sides at once; the left side mirrors yaw and roll. */
        Pose both(String bone, float x, float y, float z) {
            // CRADLE's both("arm", -42, 18, -6) stores right_arm as (-42, 18, -6) and left_arm as
            // (-42, -18, 6).
            return r("right_" + bone, x, y, z).r("left_" + bone, x, -y, -z);
        }

        /** A copy of this pose with the other's bones laid over it. */
        Pose with(Pose other) {
            // A bone present in both poses takes other's whole triple, so with(CRADLE) replaces
            // any arm, forearm and hand rotations of the base pose.
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /** A clip: its length in ticks and its keys as alternating (tick, pose) arguments. */
    static final class Clip {
        /**
         * Length in ticks, kept as given; key times also stay in ticks.
         */
        final float ticks;
        final boolean loop;
        final List<Float> times = new ArrayList<>();
        final List<Pose> poses = new ArrayList<>();

        /**
         * Reads frames in pairs; an odd count makes frames[i + 1] throw
         * ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
         */
        Clip(float ticks, boolean loop, Object... frames) {
            this.ticks = ticks;
            this.loop = loop;
            for (int i = 0; i < frames.length; i += 2) {
                times.add(((Number) frames[i]).floatValue());
                poses.add((Pose) frames[i + 1]);
            }
        }
    }

    // ---- postures ------------------------------------------------------

    static final Pose STAND = pose();
    /** Both arms folded in front of the chest, holding the skeleton. */
    static final Pose CRADLE = pose().both("arm", -42, 18, -6).both("forearm", -58, -24, 0).both("hand", 10, 0, 0);
    /**
     * Tilts the chest and head opposite ways and offsets whole by -0.3 on y; the idle clip eases
     * to it and back.
     */
    static final Pose BREATHE = pose().r("chest", -3, 0, 0).r("head", 3, 0, 0).p("whole", 0, -0.3f, 0);
    static final Pose CROUCH = pose().p("whole", 0, 3, 0).r("belly", 14, 0, 0).r("head", -12, 0, 0)
            .both("thigh", -40, 0, 0).both("shin", 60, 0, 0).both("foot", -20, 0, 0);
    static final Pose AIR = pose().p("whole", 0, -1, 0).r("belly", -8, 0, 0)
            .both("thigh", -50, 0, 8).both("shin", 70, 0, 0).both("arm", -20, 0, 40);
    /**
     * CROUCH with whole's offset raised from 3 to 4.5 and the belly from 14 to 24, because with()
     * replaces those triples.
     */
    static final Pose LANDED = CROUCH.with(pose().p("whole", 0, 4.5f, 0).r("belly", 24, 0, 0).both("arm", -10, 0, 30));
    static final Pose RAISE = pose().r("belly", -10, -14, 0).r("chest", -8, -10, 0).r("head", 10, 10, 0)
            .r("right_arm", -160, 0, 20).r("right_forearm", -30, 0, 0);
    static final Pose SWIPE = pose().p("whole", 0, 2, -1).r("belly", 22, 16, 0).r("chest", 10, 12, 0).r("head", -18, -12, 0)
            .r("right_arm", -40, 30, -10).r("right_forearm", -10, 0, 0)
            .both("thigh", -30, 0, 0).both("shin", 40, 0, 0);
    /**
     * SWIPE written out for the left arm: the yaws are negated, and SWIPE's right_arm (-40, 30,
     * -10) becomes left_arm (-40, -30, 10).
     */
    static final Pose SWIPE_L = pose().p("whole", 0, 2, -1).r("belly", 22, -16, 0).r("chest", 10, -12, 0).r("head", -18, 12, 0)
            .r("left_arm", -40, -30, 10).r("left_forearm", -10, 0, 0)
            .both("thigh", -30, 0, 0).both("shin", 40, 0, 0);
    static final Pose RAISE_L = pose().r("belly", -10, 14, 0).r("chest", -8, 10, 0).r("head", 10, -10, 0)
            .r("left_arm", -160, 0, -20).r("left_forearm", -30, 0, 0);
    static final Pose DIVE_SET = CROUCH.with(pose().r("belly", 30, 0, 0).both("arm", 30, 0, 20));
    /**
     * Pitches whole by 70 degrees, where the crouching poses only offset it.
     */
    static final Pose DIVING = pose().r("whole", 70, 0, 0).p("whole", 0, 2, -4).both("arm", -150, 0, 10)
            .both("thigh", 20, 0, 0);
    static final Pose PRONE = pose().r("whole", 84, 0, 0).p("whole", 0, 12, -6).r("head", -50, 0, 0)
            .both("arm", -160, 0, 20);
    static final Pose KNEEL = pose().p("whole", 0, 6, 0).r("belly", 30, 0, 0).r("chest", 12, 0, 0).r("head", -20, 0, 0)
            .both("thigh", -80, 0, 0).both("shin", 90, 0, 0).both("foot", -10, 0, 0).both("arm", -20, 0, 10);
    static final Pose ROAR = pose().r("belly", -18, 0, 0).r("chest", -16, 0, 0).r("head", 30, 0, 0).r("jaw", 34, 0, 0)
            .both("arm", -20, 0, 60).both("forearm", -30, 0, 0);
    static final Pose FALLEN = pose().r("whole", -80, 0, 0).p("whole", 0, 14, 6).r("head", 20, 0, 0)
            .both("arm", -60, 0, 50).both("thigh", -40, 0, 10).both("shin", 20, 0, 0);

    /** The cradling arms laid over a pose, for the form that still carries the skeleton. */
    private static Pose hold(Pose pose, boolean berserk) {
        // In the cradling form, the walk's right_arm swing of 14 at tick 0 is replaced by CRADLE's
        // (-42, 18, -6), so only the legs and body move while he carries the skeleton.
        return berserk ? pose : pose.with(CRADLE);
    }

    // ---- clips ---------------------------------------------------------

    static final Clip WALK_CRADLING = walk(false);
    /**
     * Both walk loops are built when the class loads; every other clip is rebuilt on each clip()
     * call.
     */
    static final Clip WALK_CLIP = walk(true);

    private static Clip walk(boolean berserk) {
        // The tick 24 key matches tick 0 so the loop joins; ticks 6 and 18 offset whole by -1 on y
        // and bend one shin.
        return new Clip(24, true,
                0, hold(pose().r("right_thigh", -24, 0, 0).r("left_thigh", 20, 0, 0).r("left_shin", 20, 0, 0)
                        .r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0), berserk),
                6, hold(pose().p("whole", 0, -1, 0).r("left_shin", 40, 0, 0), berserk),
                12, hold(pose().r("right_thigh", 20, 0, 0).r("left_thigh", -24, 0, 0).r("right_shin", 20, 0, 0)
                        .r("right_arm", -14, 0, 0).r("left_arm", 14, 0, 0), berserk),
                18, hold(pose().p("whole", 0, -1, 0).r("right_shin", 40, 0, 0), berserk),
                24, hold(pose().r("right_thigh", -24, 0, 0).r("left_thigh", 20, 0, 0).r("left_shin", 20, 0, 0)
                        .r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0), berserk));
    }

    /** Sinks to the knees and slumps forward; the model shrinks him away after tick 10. */
    static final Clip DEATH_CLIP = new Clip(20, false,
            0, STAND,
            6, KNEEL,
            12, KNEEL.with(pose().r("whole", 30, 0, 0).r("head", -30, 0, 0)),
            20, KNEEL.with(pose().r("whole", 40, 0, 0).r("head", -40, 0, 0)));

    /**
     * Cradling clip for an action id, or null for ids build() does not list.
     */
    static Clip clip(int action) {
        return build(action, false);
    }

    /** The clips once the skeleton is broken: the same moves with both arms free. */
    static final class Berserk {
        static Clip clip(int action) {
            return build(action, true);
        }

        private Berserk() {}
    }

    private static Clip build(int action, boolean b) {
        // Only keys wrapped in hold() differ between the forms. Bare poses such as RAISE, SWIPE,
        // DIVE_SET, DIVING, PRONE, KNEEL, ROAR and FALLEN look the same in both, so those keys
        // show no CRADLE arms even in the cradling form.
        return switch (action) {
            case IDLE -> new Clip(60, true, 0, hold(STAND, b), 30, hold(BREATHE, b), 60, hold(STAND, b));
            case INTRO_AIR -> new Clip(INTRO_AIR_TICKS, false, 0, hold(AIR, b), INTRO_AIR_TICKS, hold(AIR, b));
            case INTRO_LAND -> new Clip(INTRO_LAND_TICKS, false,
                    0, hold(LANDED, b), INTRO_RISE, hold(LANDED, b), 26, hold(ROAR, b), 34, hold(ROAR, b),
                    INTRO_LAND_TICKS, hold(STAND, b));
            case SWIPE_RAISE -> new Clip(SWIPE_RAISE_TICKS, false, 0, STAND, 12, RAISE, SWIPE_RAISE_TICKS, RAISE);
            case SWIPE_DOWN -> new Clip(SWIPE_DOWN_TICKS, false,
                    0, RAISE, SWIPE_HIT, SWIPE, 14, SWIPE, SWIPE_DOWN_TICKS, hold(STAND, b));
            // The second hit switches to the left arm only when berserk; the cradling form repeats
            // the right-arm RAISE and SWIPE.
            case DOUBLE -> new Clip(DOUBLE_TICKS, false,
                    0, STAND, DOUBLE_HIT_1 - 6, RAISE, DOUBLE_HIT_1, SWIPE,
                    DOUBLE_HIT_2 - 8, b ? RAISE_L : RAISE, DOUBLE_HIT_2, b ? SWIPE_L : SWIPE,
                    44, b ? SWIPE_L : SWIPE, DOUBLE_TICKS, hold(STAND, b));
            case LEAP_CROUCH -> new Clip(LEAP_CROUCH_TICKS, false, 0, hold(STAND, b), LEAP_CROUCH_TICKS, hold(CROUCH, b));
            case LEAP_AIR -> new Clip(LEAP_AIR_TICKS, false, 0, hold(AIR, b), LEAP_AIR_TICKS, hold(AIR, b));
            case LEAP_LAND -> new Clip(LEAP_LAND_TICKS, false,
                    0, hold(LANDED, b), 12, hold(LANDED, b), LEAP_LAND_TICKS, hold(STAND, b));
            case DIVE_READY -> new Clip(DIVE_READY_TICKS, false, 0, hold(STAND, b), DIVE_READY_TICKS, DIVE_SET);
            case DIVE -> new Clip(DIVE_TICKS, false, 0, DIVE_SET, 4, DIVING, DIVE_TICKS, DIVING);
            case DIVE_DOWN -> new Clip(DIVE_DOWN_TICKS, false,
                    0, PRONE, DIVE_GET_UP, PRONE, 34, KNEEL, DIVE_DOWN_TICKS, hold(STAND, b));
            // Starts from CRADLE itself in both forms and ends kneeling; none of its keys depend
            // on the flag.
            case SHATTER -> new Clip(SHATTER_TICKS, false,
                    0, CRADLE, SHATTER_BURST, CRADLE.with(pose().r("head", 20, 0, 0).p("whole", 0, -1, 1)),
                    SHATTER_KNEEL, KNEEL, 40, KNEEL.with(pose().r("head", -30, 0, 0)), SHATTER_TICKS, KNEEL);
            // The ROAR_1 + 8 key replaces the jaw's 34 with 10, and ROAR_2 opens it fully again.
            case RAGE -> new Clip(RAGE_TICKS, false,
                    0, KNEEL, ROAR_1 - 6, STAND, ROAR_1, ROAR, ROAR_1 + 8, ROAR.with(pose().r("jaw", 10, 0, 0)),
                    ROAR_2, ROAR, ROAR_2 + 10, ROAR, RAGE_TICKS, STAND);
            case KNOCKDOWN -> new Clip(KNOCKDOWN_TICKS, false,
                    0, hold(STAND, b), 8, FALLEN, 34, FALLEN, 42, KNEEL, KNOCKDOWN_TICKS, hold(STAND, b));
            // Any id not listed gives null, whichever form asked.
            default -> null;
        };
    }

    private FatherOfStonesPoses() {}
}
