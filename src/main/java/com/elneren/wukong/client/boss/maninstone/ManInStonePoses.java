package com.elneren.wukong.client.boss.maninstone;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A pose library for the Man in Stone.
 *
 * <p>A {@code Pose} holds rotations (degrees) and offsets (pixels) for any
 * bone. Poses are plain constants that compose with {@link Pose#with},
 * add up with {@link Pose#plus} and flip sides with {@link Pose#mirror}.
 */
public final class ManInStonePoses {

    private ManInStonePoses() {}

    /** A complete figure pose: per-bone rotations (deg) and offsets (px). */
    public static final class Pose {
        /**
         * Insertion order is kept, so copies and mirrors list bones in the order they were set.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        public final Map<String, float[]> pos = new LinkedHashMap<>();

        /** set the rotation of the {@code bone} (deg). */
        public Pose r(String bone, float x, float y, float z) {
            // This changes the pose in place and returns it. Calling it on a shared constant such
            // as STAND changes every user, so build derived poses with with, plus or mirror.
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * set the joint rotation of both limbs at once: a bone rotation maps to
         * (+x, +y, +z) on the right limb and (+x, −y, −z) on the left.
         */
        public Pose both(String bone, float x, float y, float z) {
            // Setting the same values and then mirroring gives the same pose back, since mirror
            // also negates y and z.
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /** set the absolute offset of the {@code bone} (px). */
        public Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        public Pose copy() {
            Pose q = new Pose();
            // Arrays are cloned so a derived pose never shares value arrays with its source.
            rot.forEach((k, v) -> q.rot.put(k, v.clone()));
            pos.forEach((k, v) -> q.pos.put(k, v.clone()));
            return q;
        }

        /** this pose with {@code other}'s bones laid on top (set wins). */
        public Pose with(Pose other) {
            // A bone set in other replaces this pose's entry whole. In WIND_R, crouch(1) puts
            // right_thigh at -8, and other's -10 overrides it rather than adding to it.
            Pose q = copy();
            other.rot.forEach((k, v) -> q.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> q.pos.put(k, v.clone()));
            return q;
        }

        /** this pose summed with {@code other}'s rotations and offsets. */
        public Pose plus(Pose other) {
            Pose q = copy();
            other.rot.forEach((k, v) -> {
                // A bone missing here counts as zero. For PAW, RAM's right_thigh is -20 (crouch
                // 2.5), and adding 24 gives 4.
                float[] b = q.rot.getOrDefault(k, new float[]{0, 0, 0});
                q.rot.put(k, new float[]{b[0] + v[0], b[1] + v[1], b[2] + v[2]});
            });
            other.pos.forEach((k, v) -> {
                float[] b = q.pos.getOrDefault(k, new float[]{0, 0, 0});
                q.pos.put(k, new float[]{b[0] + v[0], b[1] + v[1], b[2] + v[2]});
            });
            return q;
        }

        /** The mirror pose: left/right side bones swapped and mirrored. */
        public Pose mirror() {
            Pose q = new Pose();
            // Rotations keep x and negate y and z, and offsets negate x. Centre bones flip too, so
            // a rock at (-18, 32, 14) becomes (-18, -32, -14).
            rot.forEach((k, v) -> q.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> q.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return q;
        }

        private static String swap(String bone) {
            // 6 and 5 are the lengths of "right_" and "left_".
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone; // center/symmetric bones keep their name
        }
    }

    public static Pose pose() {
        return new Pose();
    }

    /** a knee-bend of depth {@code depth}: both legs fold together below a dropping core. */
    public static Pose crouch(float depth) {
        // Joint angles scale with half the depth. For example, depth 3 drops the hips 3 and gives
        // thigh -24, shin 45 and foot -21.
        float f = depth / 2f;
        return pose()
                .p("hips", 0, -depth, 0)
                .both("thigh", -16f * f, 0, 0)
                .both("shin", 30f * f, 0, 0)
                .both("foot", -14f * f, 0, 0);
    }

    // ==================================================================
    // stance & idle
    // ==================================================================

    /** the base stance */
    public static final Pose STAND = pose();

    /** breathing — hips sink a little, rock and stalk tip slightly */
    public static final Pose BREATHE = pose()
            .p("hips", 0, -0.4f, 0)
            .r("rock", 2f, 0, 0)
            .both("lobe", -2f, 0, 0)
            .r("stalk", 4f, 0, 0);

    // ==================================================================
    // side swings
    // ==================================================================

    /** wind-up: drop low, rock and hips turned to one side */
    public static final Pose WIND_R = crouch(1.0f)
            .with(pose()
                    .r("rock", -18, 32, 14).r("hips", 0, 14, 4)
                    .both("lobe", -6, 0, 0).r("right_thigh", -10, 0, 0).r("left_thigh", 6, 0, 0));
    /** swung through: rock and hips turned the other way */
    public static final Pose SWUNG_L = crouch(0.5f)
            .with(pose()
                    .r("rock", 22, -38, -16).r("hips", 0, -14, -4)
                    .r("left_thigh", -18, 0, 0).r("right_thigh", 8, 0, 0));

    /**
     * Static constants initialise top to bottom, so a mirrored pose must stay below the pose it
     * copies.
     */
    public static final Pose WIND_L = WIND_R.mirror();
    public static final Pose SWUNG_R = SWUNG_L.mirror();

    // ==================================================================
    // rear and slam
    // ==================================================================

    /** reared back: the rock pitches back, haunches take the weight */
    public static final Pose REAR_BACK = pose()
            .p("hips", 0, 1.5f, 1.5f)
            .r("rock", -40, 0, 0)
            .r("hips", -8, 0, 0).both("lobe", -10, 0, 0).both("thigh", 12, 0, 0)
            .both("shin", -16, 0, 0).r("stalk", -20, 0, 0);
    /** the slam: the rock tips face-first over a deep crouch */
    public static final Pose SLAMMED = crouch(3f)
            .with(pose()
                    .r("rock", 62, 0, 0).r("hips", 14, 0, 0).p("hips", 0, -3, -2)
                    .both("lobe", 14, 0, 0).r("stalk", 30, 0, 0)
                    .both("thigh", -32, 0, 0).both("shin", 44, 0, 0));

    // ==================================================================
    // ram
    // ==================================================================

    /** the brace before the rush: low, rock pitched forward */
    public static final Pose RAM = crouch(2.5f)
            .with(pose()
                    .r("rock", 34, 0, 0).r("hips", 10, 0, 0)
                    .both("lobe", 8, 0, 0).r("stalk", 18, 0, 0));

    /** the ram brace with the right leg raised */
    public static final Pose PAW = RAM
            .plus(pose().r("right_thigh", 24, 0, 0).r("right_shin", -10, 0, 0));

    // ==================================================================
    // run
    // ==================================================================

    /** running stride A: one leg reaching, the other pushing off */
    public static final Pose RUN_A = pose()
            .p("hips", 0, 0.5f, 0)
            .r("rock", 30, 0, 0).r("hips", 10, 0, 0).both("lobe", 6, 0, 0)
            .r("right_thigh", -42, 0, 0).r("right_shin", 30, 0, 0)
            .r("left_thigh", 28, 0, 0).r("left_shin", 12, 0, 0)
            .r("stalk", 30, 0, 0);
    public static final Pose RUN_B = RUN_A.mirror();

    /** skid: low, legs braced */
    public static final Pose SKIDDING = crouch(1.5f)
            .with(pose()
                    .r("rock", -12, 0, 0).r("hips", -6, 0, 0)
                    .both("thigh", -30, 0, 0).both("shin", 14, 0, 0));

    // ==================================================================
    // jump, land, shake, taunt, sag
    // ==================================================================

    /** spring: hips raised, legs pushing off */
    public static final Pose SPRING = pose()
            .p("hips", 0, 1f, 0)
            .r("rock", -10, 0, 0)
            .both("thigh", 22, 0, 0).both("shin", -6, 0, 0).both("foot", 20, 0, 0);
    /** tucked: legs drawn up tight */
    public static final Pose TUCKED = pose()
            .r("rock", -14, 0, 0)
            .both("thigh", -50, 0, 6).both("shin", 70, 0, 0).both("foot", 10, 0, 0)
            .r("stalk", -30, 0, 0);
    /** falling: rock pitched forward, stalk swept back */
    public static final Pose DROP = pose()
            .r("rock", 30, 0, 0)
            .both("thigh", -20, 0, 0).both("shin", 30, 0, 0)
            .r("stalk", -40, 0, 0);
    /** landed: a deep crouch */
    public static final Pose LANDED = crouch(3.5f)
            .with(pose().r("rock", 26, 0, 0).r("hips", 8, 0, 0).both("lobe", 10, 0, 0));

    /**
     * The lobes set through both() come out unchanged after mirroring, so SHAKE_L differs from
     * SHAKE_R only in rock and hips.
     */
    public static final Pose SHAKE_R = pose().r("rock", 0, 10, 12).r("hips", 0, 6, 0).both("lobe", 0, 0, 8);
    public static final Pose SHAKE_L = SHAKE_R.mirror();

    /** taunt: rock tipped back, hips raised a little */
    public static final Pose TAUNT = pose()
            .r("rock", -16, 0, 0).p("hips", 0, 0.5f, 0).both("thigh", 6, 0, 0);

    /** sag: knees give, rock tilts */
    public static final Pose SAG = crouch(5f)
            .with(pose().r("rock", 34, 0, 10).r("hips", 10, 0, 0).both("lobe", 12, 0, 0));
}
