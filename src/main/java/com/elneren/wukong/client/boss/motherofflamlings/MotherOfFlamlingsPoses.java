/*
 * Holds the keyframe data for the Mother and her flamlings as plain values. A Pose maps bone names
 * to rotation and offset triples, and a Clip pairs a tick length and a loop flag with a list of
 * (tick, pose) keys. clip(action) and Flamling.clip(action) build a fresh Clip on each call from
 * the action constants and tick counts imported from MotherOfFlamlingsActions, and give null for
 * an unknown action. with() copies, so a pose derived from a shared one leaves the shared one
 * unchanged.
 */
package com.elneren.wukong.client.boss.motherofflamlings;

import static com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsActions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The poses and clips of the Mother of Flamlings and of her flamlings ({@link Flamling}), in the
 * degrees and pixels of {@link MotherOfFlamlingsShapes}. Sinking under the ground is a drop of
 * the whole body by {@code SUNK_DEPTH} (her) or {@code F_SUNK_DEPTH} (a flamling) pixels.
 */
final class MotherOfFlamlingsPoses {

    /** Read-only zero triple for bones a pose leaves out. */
    static final float[] ZERO = {0, 0, 0};

    /** Bone rotations (degrees) and offsets (pixels), added on top of the model's rest pose. */
    static final class Pose {
        /**
         * Insertion-ordered; setting a bone again keeps its first position and takes the latest
         * values.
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
            // Example: both("arm", -30, 0, -40) sets right_arm to (-30, 0, -40) and left_arm to
            // (-30, 0, 40); pitch is never mirrored.
            return r("right_" + bone, x, y, z).r("left_" + bone, x, -y, -z);
        }

        /** A copy of this pose with the other's bones laid over it. */
        Pose with(Pose other) {
            // Every array is cloned, so the copy shares none with either pose; where both set a
            // bone, the other pose's values win.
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
        final float ticks;
        final boolean loop;
        final List<Float> times = new ArrayList<>();
        final List<Pose> poses = new ArrayList<>();

        /**
         * frames must alternate a Number and a Pose: an odd count throws at frames[i + 1] and a
         * wrong type throws a ClassCastException. Nothing is sorted, so the argument order is the
         * key order.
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

    // ---- the Mother ----------------------------------------------------

    static final Pose STAND = pose();
    static final Pose SWAY = pose().r("seg2", 0, 0, 3).r("seg4", 0, 0, -3).r("head", 4, 0, 0)
            .both("arm", 0, 0, -8).both("low_arm", 0, 0, 6);
    /**
     * Besides dropping by SUNK_DEPTH, SUNK rolls both arm and low_arm bones; the emerge and dig
     * clips start or end on it.
     */
    static final Pose SUNK = pose().p("whole", 0, SUNK_DEPTH, 0).both("arm", 0, 0, -60).both("low_arm", 0, 0, -40);
    static final Pose SPREAD = pose().r("seg3", -6, 0, 0).r("seg5", -6, 0, 0).r("head", -14, 0, 0)
            .both("arm", 0, 0, -30).both("forearm", 0, 0, -20).both("low_arm", 0, 0, -20);
    static final Pose REARED = pose().r("seg2", -8, 0, 0).r("seg4", -10, 0, 0).r("chest", -10, 0, 0).r("head", -24, 0, 0)
            .both("arm", -30, 0, -40).both("forearm", 0, 0, -30).both("low_arm", -20, 0, -30);
    static final Pose BURST = pose().r("seg3", 10, 0, 0).r("seg5", 10, 0, 0).r("chest", 8, 0, 0).r("head", 16, 0, 0)
            .both("arm", 0, 0, -70).both("forearm", 0, 0, 10).both("low_arm", 0, 0, -50);
    static final Pose SPAT = pose().r("seg3", 12, 0, 0).r("seg5", 14, 0, 0).r("chest", 10, 0, 0).r("head", 20, 0, 0)
            .both("arm", 20, 0, 10).both("low_arm", 10, 0, 10);
    static final Pose BOW = pose().r("seg2", 14, 0, 0).r("seg4", 16, 0, 0).r("chest", 12, 0, 0).r("head", 16, 0, 0)
            .both("arm", 30, 0, 20).both("low_arm", 20, 0, 20);

    /**
     * Death has no action case; it is a separate non-looping 30-tick clip that rears, bows, then
     * holds the bow while the body drops by SUNK_DEPTH.
     */
    static final Clip DEATH_CLIP = new Clip(30, false,
            0, STAND, 8, REARED, 16, BOW, 30, BOW.with(pose().p("whole", 0, SUNK_DEPTH, 0)));

    /**
     * Actions with no case give null, so a caller has to handle a missing clip.
     */
    static Clip clip(int action) {
        return switch (action) {
            case IDLE -> new Clip(60, true, 0, STAND, 30, SWAY, 60, STAND);
            // Emerging starts sunk, reaches the spread pose with a 6-pixel y offset at
            // EMERGE_FIRE_FROM, settles to plain SPREAD at tick 18 and stands at the end.
            case EMERGE -> new Clip(EMERGE_TICKS, false,
                    0, SUNK, EMERGE_FIRE_FROM, SPREAD.with(pose().p("whole", 0, 6, 0)), 18, SPREAD, EMERGE_TICKS, STAND);
            case ERUPT -> new Clip(ERUPT_TICKS, false, 0, STAND, 10, REARED, 16, BURST, 26, BURST, ERUPT_TICKS, STAND);
            case SPIT_READY -> new Clip(SPIT_READY_TICKS, false, 0, STAND, 16, REARED, SPIT_READY_TICKS, REARED);
            case SPIT -> new Clip(SPIT_TICKS, false, 0, REARED, SPIT_RELEASE, SPAT, 12, SPAT, SPIT_TICKS, STAND);
            // Digging drops half of SUNK_DEPTH by DIG_CALL and reaches the full SUNK pose at
            // DIG_TICKS.
            case DIG -> new Clip(DIG_TICKS, false,
                    0, STAND, 8, BOW, DIG_CALL, BOW.with(pose().p("whole", 0, SUNK_DEPTH * 0.5F, 0)), DIG_TICKS, SUNK);
            // Two identical keys make a looping hold with no motion.
            case UNDER_GROUND -> new Clip(20, true, 0, SUNK, 20, SUNK);
            default -> null;
        };
    }

    // ---- a flamling ----------------------------------------------------

    static final class Flamling {
        static final Pose STAND = pose();
        static final Pose SWAY = pose().r("fseg1", 0, 0, 4).r("fseg2", 0, 0, -4).r("head", 5, 0, 0)
                .both("arm", 0, 0, -10);
        static final Pose SUNK = pose().p("whole", 0, F_SUNK_DEPTH, 0).both("arm", 0, 0, -40);
        static final Pose REARED = pose().r("fseg1", -10, 0, 0).r("fseg2", -12, 0, 0).r("head", -20, 0, 0)
                .r("jaw", 10, 0, 0).both("arm", -20, 0, -30).both("low_arm", -20, 0, -20);
        static final Pose SPAT = pose().r("fseg1", 10, 0, 0).r("fseg2", 14, 0, 0).r("head", 18, 0, 0)
                .r("jaw", 34, 0, 0).both("arm", 20, 0, 10);
        static final Pose BREATHING = pose().r("fseg1", 8, 0, 0).r("fseg2", 10, 0, 0).r("head", 12, 0, 0)
                .r("jaw", 40, 0, 0).both("arm", 10, 0, -20).both("low_arm", 10, 0, -10);
        static final Pose SLUMP = pose().r("fseg0", 20, 0, 10).r("fseg1", 24, 0, 0).r("fseg2", 20, 0, 0)
                .r("head", 30, 0, 0).r("jaw", 20, 0, 0).both("arm", 30, 0, 30);

        static Clip clip(int action) {
            return switch (action) {
                case F_IDLE -> new Clip(40, true, 0, STAND, 20, SWAY, 40, STAND);
                case F_RISE -> new Clip(F_RISE_TICKS, false, 0, SUNK, 10, REARED, F_RISE_TICKS, STAND);
                case F_SPIT -> new Clip(F_SPIT_TICKS, false,
                        0, STAND, F_SPIT_RELEASE - 4, REARED, F_SPIT_RELEASE, SPAT, 18, SPAT, F_SPIT_TICKS, STAND);
                // During the breath the head yaws from +10 at tick 25 to -10 at F_BREATH_TO, while
                // keeping BREATHING's 12 degrees of pitch.
                case F_BREATH -> new Clip(F_BREATH_TICKS, false,
                        0, STAND, F_BREATH_FROM - 4, REARED, F_BREATH_FROM, BREATHING,
                        25, BREATHING.with(pose().r("head", 12, 10, 0)), F_BREATH_TO, BREATHING.with(pose().r("head", 12, -10, 0)),
                        F_BREATH_TICKS, STAND);
                case F_BURROW -> new Clip(F_BURROW_TICKS, false, 0, STAND, 4, REARED, F_BURROW_TICKS, SUNK);
                case F_DIE -> new Clip(F_DIE_TICKS, false,
                        0, STAND, 8, SLUMP, F_DIE_TICKS, SLUMP.with(pose().p("whole", 0, F_SUNK_DEPTH * 0.5F, 0)));
                default -> null;
            };
        }

        private Flamling() {}
    }

    private MotherOfFlamlingsPoses() {}
}
