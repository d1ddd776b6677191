/*
 * Builds an 18-bone skeleton and a table of animation clips once, in static initialisers, then
 * answers pose and point queries from them with no per-call state kept. Named poses are sparse
 * per-bone offset maps, and a Builder turns a list of timed poses into one key track per bone. The
 * right-side slam and swipe clips are mirrored into left-side ones. Sampling sums each clip's
 * track values into per-bone offsets, optionally adding a weighted near variant. It then chains
 * local bone matrices from root to leaf and converts chosen points to blocks from the feet.
 */
package com.elneren.wukong.boss.giantshigandang;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Giant Shigandang's skeleton and motion, shared by both sides: the server places his fists,
 * arms and crystals with it, and the client bakes the same clips into its animations.
 * <p>
 * Bones are in model units (y down, front towards -z) with rest rotations in degrees; a clip
 * adds rotations (degrees) and position offsets (model units) to the rest pose. A pose is one
 * 3×4 matrix per bone, {@code [r00 r01 r02 tx; r10 r11 r12 ty; r20 r21 r22 tz]}, taking a point
 * in the bone's own units to model units.
 */
public final class GiantShigandangRig {

    /** Model units per block: vanilla's 16 shrunk by the renderer's 4× scale. */
    private static final double UNITS_PER_BLOCK = 4.0D;
    /** The model's feet line, 1.501 blocks of vanilla model units under its origin. */
    private static final double FEET = 1.501D * 16.0D;
    /** No rotation or offset; declared before the clips are built from it. */
    private static final float[] ZERO = {0.0F, 0.0F, 0.0F};

    /** One bone of the skeleton. */
    public static final class Bone {
        public final String name;
        /** The parent bone's name; null for the root. */
        public final String parent;
        /**
         * Pivot relative to the parent, in model units; a clip's position offsets are added to
         * these.
         */
        public final float px, py, pz;
        /**
         * Rest rotation in degrees about x, y and z; clip rotations are added to these before the
         * conversion to radians.
         */
        public final float rx, ry, rz;
        private final int index;
        /**
         * Slot of the parent in a pose, or -1 for the root, which pose() uses to pick the matrix
         * to multiply onto.
         */
        private final int parentIndex;

        Bone(String name, String parent, int index, int parentIndex,
             float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent; this.index = index; this.parentIndex = parentIndex;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }

        /** The bone's slot in a pose. */
        public int index() {
            return index;
        }
    }

    /** One key of a track: time in ticks and the value, eased by Catmull-Rom when smooth. */
    public static final class Key {
        /**
         * t is in ticks; x, y and z are degrees for a rotation track and model units for a
         * position track.
         */
        public final float t, x, y, z;
        /**
         * Read from the key being approached, so it decides whether the segment ending at this key
         * is eased or straight.
         */
        public final boolean smooth;

        Key(float t, float x, float y, float z, boolean smooth) {
            this.t = t; this.x = x; this.y = y; this.z = z; this.smooth = smooth;
        }
    }

    /** The keys of one bone's rotation or position. */
    public static final class Track {
        public final String bone;
        public final boolean position;
        /**
         * One key per at() or hard() call of the Builder that made the track, in ascending time,
         * which sample() relies on.
         */
        public final Key[] keys;

        Track(String bone, boolean position, Key[] keys) {
            this.bone = bone; this.position = position; this.keys = keys;
        }
    }

    /** An action's motion: its length in ticks, whether it loops, and its tracks. */
    public static final class Clip {
        public final int ticks;
        public final boolean loop;
        public final List<Track> tracks;

        Clip(int ticks, boolean loop, List<Track> tracks) {
            this.ticks = ticks; this.loop = loop; this.tracks = tracks;
        }
    }

    // ----- skeleton -----

    private static final Map<String, Bone> BONES = new LinkedHashMap<>();

    static {
        // Each call needs its parent already present, because bone() reads the parent's index from
        // BONES. The root is body, with a null parent and a pivot 24 units down.
        bone("body", null, 0, 24, 0, 0, 0, 0);
        bone("waist", "body", 0, 0, 0, 0, 0, 0);
        bone("chest", "waist", 0, -36, 0, 0, 0, 0);
        bone("head", "chest", 0, -32, -6, 0, 0, 0);
        bone("jaw", "head", 0, 3, -3, 0, 0, 0);
        bone("buddha", "head", 0, -16, 2, 0, 0, 0);
        // The arms are given for the right side (towards -x) and mirrored for the left.
        for (int s = -1; s <= 1; s += 2) {
            String n = s < 0 ? "_r" : "_l";
            // For s = -1 the right upper arm sits at x -33 with ry -33 and rz 50. For s = +1 the
            // left one sits at x 33 with ry 33 and rz -50: the same x-position and y/z-rotation
            // flips that mirror() uses.
            bone("upper_arm" + n, "chest", s * 33, -26, -2, -15, s * 33, -s * 50);
            bone("forearm" + n, "upper_arm" + n, 0, 46, 0, -65, 0, s * 35);
            bone("fist" + n, "forearm" + n, 0, 32, 0, -14, 0, 0);
            bone("crystal_forearm" + n, "forearm" + n, 0, 18, -10, 0, 0, 0);
            bone("crystal_hand" + n, "fist" + n, 0, 4, -10, 0, 0, 0);
            bone("crystal_knuckle" + n, "fist" + n, 0, 14, -10, 0, 0, 0);
        }
    }

    private static void bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
        // The index is the map's size before insertion, so indices run 0 to 17 in declaration
        // order. An unknown parent fails here with a NullPointerException.
        int parentIndex = parent == null ? -1 : BONES.get(parent).index;
        BONES.put(name, new Bone(name, parent, BONES.size(), parentIndex, px, py, pz, rx, ry, rz));
    }

    /** Every bone, each parent before its children. */
    public static Iterable<Bone> bones() {
        // Iterates the LinkedHashMap in insertion order, which puts parents first because bone()
        // requires each parent to exist already.
        return BONES.values();
    }

    /**
     * point() goes through this lookup, so a misspelt bone name fails at once instead of indexing
     * with a null bone.
     */
    public static Bone bone(String name) {
        Bone bone = BONES.get(name);
        if (bone == null) {
            throw new IllegalArgumentException("no bone " + name);
        }
        return bone;
    }

    // ----- poses: rotations in degrees and offsets in model units, added to the rest pose -----

    private static final class P {
        /**
         * Sparse: a bone left out of a pose counts as zero offset, that is its rest pose, when a
         * clip is built from it.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * A later call for the same bone replaces the earlier vector rather than adding to it.
         */
        P r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        P p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * One arm ({@code side} -1 right, +1 left, mirrored): the upper arm's three turns, the
         * forearm's bend and twist, and the fist's bend.
         */
        P arm(int side, float urx, float ury, float urz, float frx, float frz, float krx) {
            String n = side < 0 ? "_r" : "_l";
            // The right side (side -1) keeps ury and urz as given, while the left negates them and
            // the forearm's z bend. For example, arms(17, 18, -33, ...) gives upper_arm_r (17, 18,
            // -33) and upper_arm_l (17, -18, 33).
            return r("upper_arm" + n, urx, -side * ury, -side * urz).r("forearm" + n, frx, 0, -side * frz).r("fist" + n, krx, 0, 0);
        }

        P arms(float urx, float ury, float urz, float frx, float frz, float krx) {
            return arm(-1, urx, ury, urz, frx, frz, krx).arm(1, urx, ury, urz, frx, frz, krx);
        }

        /** A copy with o's bones laid over this one's. */
        P with(P o) {
            // Whole per-bone vectors from o replace this pose's rather than being summed. So
            // EXHAUST_IN's chest becomes 33, not 30 + 33, while its arms stay as in EXHAUST.
            P p = new P();
            p.rot.putAll(rot);
            p.pos.putAll(pos);
            p.rot.putAll(o.rot);
            p.pos.putAll(o.pos);
            return p;
        }
    }

    private static P pose() {
        return new P();
    }

    /**
     * Empty: every bone keeps its rest rotation and pivot.
     */
    private static final P REST = pose();
    /** Asleep: sunk into the ground, bowed over the fists. */
    private static final P SLUMPED = pose().p("body", 0, 14, 0).r("waist", 8, 0, 0).r("chest", 26, 0, 0)
            .r("head", 30, 0, 0).arms(17, 18, -33, -54, 7, -29);
    private static final P ROAR = pose().r("chest", -14, 0, 0).r("head", -28, 0, 0).r("jaw", 30, 0, 0)
            .arms(27, 47, 40, 23, -99, -2);
    private static final P LIFT_R = pose().r("chest", 4, 6, 0).arm(-1, -7, -10, 18, -29, 9, -6);
    /** The right fist high over his right shoulder, the body leaning back. */
    private static final P SLAM_UP = pose().r("waist", -4, 8, 0).r("chest", -12, 14, 0).r("head", -10, -6, 0)
            .arm(-1, -28, 67, 41, -55, 3, -13);
    private static final P SLAM_WOUND = pose().r("waist", -4, 8, 0).r("chest", -18, 18, 0).r("head", -12, -6, 0)
            .arm(-1, -36, 67, 32, -60, 0, -12);
    /** The right arm flung out at full length, the fist on the ground 20 blocks ahead. */
    private static final P SLAM_DOWN = pose().r("waist", 12, -6, 0).r("chest", 28, -10, 0).r("head", -18, 6, 0)
            .arm(-1, -28, 35, 10, -11, 1, -1).arm(1, -2, 0, -5, -37, 5, -15);
    /** Laid over SLAM_DOWN at full closeness: the fist lands 12 blocks ahead instead. */
    private static final P SLAM_DOWN_NEAR = pose().r("chest", -8, 0, 0).arm(-1, 6, -44, 24, -28, 17, 2);
    private static final P POUND_UP = pose().r("chest", -14, 0, 0).r("head", -16, 0, 0).arms(-59, 70, 19, -62, -6, -4);
    private static final P POUND_HALF = pose().r("chest", -4, 0, 0).r("head", -6, 0, 0).arms(-21, 26, 37, -60, 17, -11);
    /** Both fists on the ground 12 blocks ahead. */
    private static final P POUND_DOWN = pose().r("waist", 10, 0, 0).r("chest", 24, 0, 0).r("head", -16, 0, 0)
            .arms(-30, 0, 24, -30, 8, -3);
    private static final P EXHAUST = pose().r("waist", 10, 0, 0).r("chest", 30, 0, 0).r("head", 18, 0, 0)
            .arms(-23, 3, 5, -33, 7, -8);
    private static final P EXHAUST_IN = EXHAUST.with(pose().r("chest", 33, 0, 0).r("head", 20, 0, 0));
    /** The right arm reaching low ahead, the waist turned to his right: the swipe sweeps by turning the waist. */
    private static final P SWIPE_OUT = pose().r("waist", 0, 55, 0).r("chest", 10, 0, 0).r("head", 0, -25, 0)
            .arm(-1, -42, 9, -10, 29, 11, 9).r("upper_arm_l", -20, 0, 0);
    /** The same arm swept across to his left. */
    private static final P SWIPE_ACROSS = pose().r("waist", 0, -55, 0).r("chest", 10, 0, 0).r("head", 0, 25, 0)
            .arm(-1, -42, 9, -10, 29, 11, 9).r("upper_arm_l", -20, 0, 0);
    private static final P REAR = pose().r("waist", -4, 0, 0).r("chest", -18, 0, 0).r("head", -24, 0, 0)
            .arms(15, 25, 12, 12, -72, -6);
    private static final P INHALE = REAR.with(pose().r("head", -20, 0, 0).r("jaw", 36, 0, 0));
    private static final P FINAL_UP = POUND_UP.with(pose().r("head", -30, 0, 0).r("jaw", 26, 0, 0));
    private static final P COLLAPSED = pose().p("body", 0, 12, 0).r("waist", 8, 0, 0).r("chest", 40, 0, 0)
            .r("head", 36, 0, 0).arms(-18, 25, -5, -49, 3, -11);

    // ----- clips -----

    /** One slot per action, 0 to 27. */
    private static final Clip[] CLIPS = new Clip[28];
    /**
     * Only the slam actions get entries here. pose() adds these clips on top of CLIPS, scaled by
     * slamNear, so they hold differences rather than whole poses.
     */
    private static final Clip[] NEAR = new Clip[28];

    static {
        // Slot 0 loops over 80 ticks with a slight chest and head sway that returns to REST, so
        // the loop joins without a jump.
        CLIPS[0] = clip(80, true).at(0, REST).at(40, pose().r("chest", -2, 0, 0).r("head", 2, 0, 0)).at(80, REST).build();
        CLIPS[GiantShigandangEntity.AWAKEN] = clip(90, false).at(0, SLUMPED)
                .at(24, SLUMPED.with(pose().p("body", 0, 10, 0).r("chest", 22, 4, 0)))
                .at(44, SLUMPED.with(pose().p("body", 0, 5, 0).r("chest", 16, -4, 0)))
                .at(58, REST.with(pose().r("chest", -6, 0, 0))).at(64, ROAR).at(80, ROAR).at(90, REST).build();
        // Lifts right at 10, then the mirrored lift at 20, then returns to rest at 26 and holds it
        // until 30.
        CLIPS[GiantShigandangEntity.TURN] = clip(30, false).at(0, REST).at(10, LIFT_R).at(20, mirrorPose(LIFT_R))
                .at(26, REST).at(30, REST).build();
        CLIPS[GiantShigandangEntity.SLAM_RAISE_R] = clip(96, false).at(0, REST).at(10, LIFT_R)
                .at(30, SLAM_UP).at(50, SLAM_UP.with(pose().r("chest", -13, 15, 0))).at(70, SLAM_UP)
                .at(96, SLAM_WOUND).build();
        // Starts at SLAM_WOUND, the last key of SLAM_RAISE_R, and reaches SLAM_DOWN in a straight
        // line over 8 ticks because the end key is hard.
        CLIPS[GiantShigandangEntity.SLAM_DOWN_R] = clip(8, false).at(0, SLAM_WOUND).hard(8, SLAM_DOWN).build();
        CLIPS[GiantShigandangEntity.SLAM_LIE_R] = clip(130, false).at(0, SLAM_DOWN)
                .at(65, SLAM_DOWN.with(pose().r("chest", 30, -10, 0))).at(130, SLAM_DOWN).build();
        CLIPS[GiantShigandangEntity.SLAM_RECOVER_R] = clip(24, false).at(0, SLAM_DOWN).at(24, REST).build();
        // Starts from REST, that is zero added, and grows to SLAM_DOWN_NEAR. So at slamNear 1 and
        // tick 8 the right upper arm is (-28, 35, 10) + (6, -44, 24) = (-22, -9, 34) degrees, and
        // the chest is 28 - 8 = 20.
        NEAR[GiantShigandangEntity.SLAM_DOWN_R] = clip(8, false).at(0, REST).hard(8, SLAM_DOWN_NEAR).build();
        NEAR[GiantShigandangEntity.SLAM_LIE_R] = clip(130, false).at(0, SLAM_DOWN_NEAR).at(130, SLAM_DOWN_NEAR).build();
        NEAR[GiantShigandangEntity.SLAM_RECOVER_R] = clip(24, false).at(0, SLAM_DOWN_NEAR).at(24, REST).build();
        // Must follow the right-side assignments. mirror(null) returns null, so NEAR[SLAM_RAISE_L]
        // stays null like NEAR[SLAM_RAISE_R].
        for (int[] pair : new int[][]{{GiantShigandangEntity.SLAM_RAISE_R, GiantShigandangEntity.SLAM_RAISE_L},
                {GiantShigandangEntity.SLAM_DOWN_R, GiantShigandangEntity.SLAM_DOWN_L},
                {GiantShigandangEntity.SLAM_LIE_R, GiantShigandangEntity.SLAM_LIE_L},
                {GiantShigandangEntity.SLAM_RECOVER_R, GiantShigandangEntity.SLAM_RECOVER_L}}) {
            CLIPS[pair[1]] = mirror(CLIPS[pair[0]]);
            NEAR[pair[1]] = mirror(NEAR[pair[0]]);
        }
        CLIPS[GiantShigandangEntity.POUND_RAISE] = clip(28, false).at(0, REST).at(20, POUND_UP).at(28, POUND_UP).build();
        // POUND_1 and POUND_2 both end hard on POUND_DOWN. POUND_LIFT bridges them and ends on
        // POUND_HALF, which is where POUND_2 starts.
        CLIPS[GiantShigandangEntity.POUND_1] = clip(8, false).at(0, POUND_UP).hard(8, POUND_DOWN).build();
        CLIPS[GiantShigandangEntity.POUND_LIFT] = clip(14, false).at(0, POUND_DOWN).at(10, POUND_HALF).at(14, POUND_HALF).build();
        CLIPS[GiantShigandangEntity.POUND_2] = clip(8, false).at(0, POUND_HALF).hard(8, POUND_DOWN).build();
        // The first and last keys match, so ages 0 and 60 give the same pose and the loop joins
        // smoothly.
        CLIPS[GiantShigandangEntity.EXHAUSTED] = clip(60, true).at(0, EXHAUST).at(30, EXHAUST_IN).at(60, EXHAUST).build();
        CLIPS[GiantShigandangEntity.EXHAUSTED_RECOVER] = clip(30, false).at(0, EXHAUST).at(30, REST).build();
        CLIPS[GiantShigandangEntity.SWIPE_WIND_R] = clip(18, false).at(0, REST).at(14, SWIPE_OUT).at(18, SWIPE_OUT).build();
        // The hard key at 2 repeats SWIPE_OUT, so ticks 0 to 2 hold still on a straight segment
        // before the eased sweep to SWIPE_ACROSS at 12.
        CLIPS[GiantShigandangEntity.SWIPE_R] = clip(14, false).at(0, SWIPE_OUT).hard(2, SWIPE_OUT)
                .at(12, SWIPE_ACROSS).at(14, SWIPE_ACROSS).build();
        // SWIPE_WIND_L starts from the end of SWIPE_R: the right arm still across, the left winding out.
        CLIPS[GiantShigandangEntity.SWIPE_WIND_L] = clip(14, false).at(0, SWIPE_ACROSS)
                .at(12, mirrorPose(SWIPE_OUT)).at(14, mirrorPose(SWIPE_OUT)).build();
        // mirror() flips the waist's y turn as well, so SWIPE_L's waist goes from -55 to 55.
        CLIPS[GiantShigandangEntity.SWIPE_L] = mirror(CLIPS[GiantShigandangEntity.SWIPE_R]);
        // Starts from the mirrored SWIPE_ACROSS, the pose SWIPE_L ends on.
        CLIPS[GiantShigandangEntity.SWIPE_TO_POUND] = clip(20, false).at(0, mirrorPose(SWIPE_ACROSS))
                .at(16, POUND_UP).at(20, POUND_UP).build();
        CLIPS[GiantShigandangEntity.INHALE_REAR] = clip(26, false).at(0, REST).at(20, REAR).at(26, INHALE).build();
        CLIPS[GiantShigandangEntity.INHALE_SUCK] = clip(80, false).at(0, INHALE)
                .at(40, INHALE.with(pose().r("chest", -20, 0, 0))).at(80, INHALE).build();
        CLIPS[GiantShigandangEntity.INHALE_CLOSE] = clip(20, false).at(0, INHALE).at(6, REAR).at(20, REST).build();
        CLIPS[GiantShigandangEntity.FINAL_RAISE] = clip(24, false).at(0, REST).at(18, FINAL_UP).at(24, FINAL_UP).build();
        // Four blows, the fists on the ground at 21, 51, 81 and 111.
        CLIPS[GiantShigandangEntity.FINAL_SLAM] = clip(30, true).at(0, FINAL_UP).at(15, FINAL_UP)
                .hard(21, POUND_DOWN).at(30, FINAL_UP).build();
        // Ends on COLLAPSED, with the body sunk 12 units; clamped sampling holds that pose after
        // tick 40.
        CLIPS[GiantShigandangEntity.FINAL_COLLAPSE] = clip(40, false).at(0, FINAL_UP).hard(7, POUND_DOWN)
                .at(40, COLLAPSED).build();
    }

    /** The clip of an action, or null when it has none. */
    public static Clip clip(int action) {
        // An out-of-range action gives null, which add() skips, so pose() then returns the rest
        // pose.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /** The near variant of an action, laid over its clip by the slam's closeness; null when it has none. */
    public static Clip nearClip(int action) {
        return action >= 0 && action < NEAR.length ? NEAR[action] : null;
    }

    /** The pose of an action at an age (ticks). */
    public static double[][] pose(int action, float age) {
        return pose(action, age, 0.0F);
    }

    /** The pose of an action at an age, with its near variant laid over by {@code slamNear} (0..1). */
    public static double[][] pose(int action, float age, float slamNear) {
        // Per-bone sums of every track's weighted value; bones that no track touches fall back to
        // ZERO below.
        Map<String, float[]> rot = new LinkedHashMap<>();
        Map<String, float[]> pos = new LinkedHashMap<>();
        add(clip(action), age, 1.0F, rot, pos);
        if (slamNear > 0.0F) {
            // The near clip is added, not blended: its values are scaled by slamNear and summed
            // onto the base clip's. For example, the chest at tick 8 is 28 + (-8 × 0.5) = 24 at
            // slamNear 0.5.
            add(nearClip(action), age, slamNear, rot, pos);
        }
        // A fresh array on every call, holding one 12-value matrix per bone and indexed by
        // Bone.index.
        double[][] pose = new double[BONES.size()][];
        for (Bone b : BONES.values()) {
            float[] r = rot.getOrDefault(b.name, ZERO);
            float[] o = pos.getOrDefault(b.name, ZERO);
            double[] local = local(b.px + o[0], b.py + o[1], b.pz + o[2],
                    Math.toRadians(b.rx + r[0]), Math.toRadians(b.ry + r[1]), Math.toRadians(b.rz + r[2]));
            // Parents come earlier in BONES, so pose[parentIndex] is already filled. The child's
            // local matrix is multiplied on the right, so its points pass through the child first
            // and then every ancestor.
            pose[b.index] = b.parentIndex < 0 ? local : times(pose[b.parentIndex], local);
        }
        return pose;
    }

    /** A point given in a bone's own units, in model units. */
    public static double[] apply(double[] bone, double x, double y, double z) {
        // Row-major 3×4 with an implied bottom row 0 0 0 1, so the last value of each row is a
        // translation added after the rotation.
        return new double[]{
                bone[0] * x + bone[1] * y + bone[2] * z + bone[3],
                bone[4] * x + bone[5] * y + bone[6] * z + bone[7],
                bone[8] * x + bone[9] * y + bone[10] * z + bone[11]};
    }

    /** A model point as blocks from his feet: {left, up, forward}. */
    public static double[] toBlocks(double[] model) {
        // Example: model point (8, 0, -20) gives {2, 6.004, 5}. y is flipped and measured from
        // FEET, which is 24.016 units, because model y points down. z is negated because the front
        // is -z.
        return new double[]{model[0] / UNITS_PER_BLOCK, (FEET - model[1]) / UNITS_PER_BLOCK, -model[2] / UNITS_PER_BLOCK};
    }

    /** A point on a bone at an action's age, as blocks from his feet: {left, up, forward}. */
    public static double[] point(int action, float age, String bone, double x, double y, double z) {
        // Builds the whole pose to read one bone. Callers needing several points at the same age
        // can call pose() once and apply() for each point.
        return toBlocks(apply(pose(action, age)[bone(bone).index], x, y, z));
    }

    public static double[] point(int action, float age, float slamNear, String bone, double x, double y, double z) {
        return toBlocks(apply(pose(action, age, slamNear)[bone(bone).index], x, y, z));
    }

    // ----- sampling -----

    private static void add(Clip clip, float age, float weight, Map<String, float[]> rot, Map<String, float[]> pos) {
        if (clip == null) {
            return;
        }
        // Looping clips wrap with %, so FINAL_SLAM at age 51 samples tick 21, its hard POUND_DOWN
        // key. A negative age gives a negative remainder, which sample() clamps to the first key.
        // One-shot clips clamp to 0..ticks and hold the last key after the end.
        float t = clip.loop ? age % clip.ticks : Math.min(Math.max(age, 0.0F), clip.ticks);
        for (Track track : clip.tracks) {
            float[] v = sample(track.keys, t);
            // Rotation and position sums live in separate maps so a bone's turn and shift never
            // mix. Each sum array is created on first use, starting at zero.
            float[] sum = (track.position ? pos : rot).computeIfAbsent(track.bone, k -> new float[3]);
            for (int i = 0; i < 3; i++) {
                sum[i] += v[i] * weight;
            }
        }
    }

    private static float[] sample(Key[] keys, float t) {
        int i = 0;
        // Finds i, the last key at or before t, or 0 when t comes before every key; this scan
        // needs keys in ascending time.
        while (i + 1 < keys.length && keys[i + 1].t <= t) {
            i++;
        }
        // j is the next key, or i itself at the last key, where a is 0 and the value is exactly
        // key i's.
        int j = Math.min(keys.length - 1, i + 1);
        float a = j == i ? 0.0F : Math.min(1.0F, Math.max(0.0F, (t - keys[i].t) / (keys[j].t - keys[i].t)));
        // Neighbours beyond the track's ends repeat the end keys, which flattens the curve's slope
        // there.
        Key k0 = keys[Math.max(0, i - 1)], k1 = keys[i], k2 = keys[j], k3 = keys[Math.min(keys.length - 1, j + 1)];
        // The flag of the key being approached chooses the easing, so a hard key makes the segment
        // that ends on it straight.
        if (!k2.smooth) {
            return new float[]{lerp(a, k1.x, k2.x), lerp(a, k1.y, k2.y), lerp(a, k1.z, k2.z)};
        }
        // Example: POUND_RAISE's chest keys are 0, -14 and -14 at ticks 0, 20 and 28. At tick 10,
        // a is 0.5 with p0 = p1 = 0 and p2 = p3 = -14, and the curve gives -7.
        return new float[]{catmull(a, k0.x, k1.x, k2.x, k3.x), catmull(a, k0.y, k1.y, k2.y, k3.y),
                catmull(a, k0.z, k1.z, k2.z, k3.z)};
    }

    private static float lerp(float a, float from, float to) {
        return from + (to - from) * a;
    }

    private static float catmull(float a, float p0, float p1, float p2, float p3) {
        // Uniform Catmull-Rom: a = 0 gives p1 and a = 1 gives p2, so the curve passes through both
        // keys exactly.
        return 0.5F * (2.0F * p1 + (p2 - p0) * a + (2.0F * p0 - 5.0F * p1 + 4.0F * p2 - p3) * a * a
                + (3.0F * p1 - p0 - 3.0F * p2 + p3) * a * a * a);
    }

    /** Translation to the pivot, then the rotations about z, y and x. */
    private static double[] local(double x, double y, double z, double rx, double ry, double rz) {
        // The first three columns are Rz·Ry·Rx, so a point is turned about x first, then y, then
        // z; the pivot goes in the fourth column.
        double cx = Math.cos(rx), sx = Math.sin(rx), cy = Math.cos(ry), sy = Math.sin(ry);
        double cz = Math.cos(rz), sz = Math.sin(rz);
        return new double[]{
                cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx, x,
                sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx, y,
                -sy, cy * sx, cy * cx, z};
    }

    private static double[] times(double[] a, double[] b) {
        double[] m = new double[12];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                // Composes two affine 3×4 matrices as if each had the row 0 0 0 1. b's translation
                // is rotated by a, and a's translation is added only in column 3.
                m[r * 4 + c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c] + a[r * 4 + 2] * b[8 + c]
                        + (c == 3 ? a[r * 4 + 3] : 0.0D);
            }
        }
        return m;
    }

    // ----- clip building -----

    private static Builder clip(int ticks, boolean loop) {
        return new Builder(ticks, loop);
    }

    private static final class Builder {
        final int ticks;
        final boolean loop;
        /**
         * The three lists run in parallel, one entry per at() or hard() call, and times must be
         * added in ascending order.
         */
        final List<Float> times = new ArrayList<>();
        final List<P> poses = new ArrayList<>();
        final List<Boolean> smooth = new ArrayList<>();

        Builder(int ticks, boolean loop) {
            this.ticks = ticks;
            this.loop = loop;
        }

        /** A key eased in from the one before. */
        Builder at(float t, P pose) {
            times.add(t);
            poses.add(pose);
            smooth.add(true);
            return this;
        }

        /** A key reached at an even pace, for blows that land hard. */
        Builder hard(float t, P pose) {
            at(t, pose);
            // Clears the smooth flag that at() just set, so a hard key differs from an eased one
            // only in that flag.
            smooth.set(smooth.size() - 1, false);
            return this;
        }

        Clip build() {
            Map<String, Track> tracks = new LinkedHashMap<>();
            for (P p : poses) {
                // The r and p prefixes keep a bone's rotation and position tracks apart. Each
                // track gets a key at every time, so a bone missing from some pose returns to rest
                // at that key.
                for (String bone : p.rot.keySet()) tracks.computeIfAbsent("r" + bone, k -> track(bone, false));
                for (String bone : p.pos.keySet()) tracks.computeIfAbsent("p" + bone, k -> track(bone, true));
            }
            return new Clip(ticks, loop, new ArrayList<>(tracks.values()));
        }

        private Track track(String bone, boolean position) {
            Key[] keys = new Key[times.size()];
            for (int i = 0; i < keys.length; i++) {
                // The values are copied into the Key, so ZERO and the pose arrays are only read.
                float[] v = (position ? poses.get(i).pos : poses.get(i).rot).getOrDefault(bone, ZERO);
                keys[i] = new Key(times.get(i), v[0], v[1], v[2], smooth.get(i));
            }
            return new Track(bone, position, keys);
        }
    }

    /** The other arm's version: sides swapped, mirrored across the body's middle. */
    private static Clip mirror(Clip clip) {
        if (clip == null) {
            return null;
        }
        List<Track> tracks = new ArrayList<>();
        for (Track track : clip.tracks) {
            Key[] keys = new Key[track.keys.length];
            for (int i = 0; i < keys.length; i++) {
                Key k = track.keys[i];
                // Mirroring across x negates a position's x and a rotation's y and z, the same
                // rule as mirrorPose and the side flip in arm().
                keys[i] = track.position ? new Key(k.t, -k.x, k.y, k.z, k.smooth) : new Key(k.t, k.x, -k.y, -k.z, k.smooth);
            }
            // Bones without a side suffix keep their name but still get the flipped values, such
            // as the waist's turn.
            tracks.add(new Track(otherSide(track.bone), track.position, keys));
        }
        return new Clip(clip.ticks, clip.loop, tracks);
    }

    private static P mirrorPose(P pose) {
        P p = new P();
        pose.rot.forEach((bone, v) -> p.rot.put(otherSide(bone), new float[]{v[0], -v[1], -v[2]}));
        pose.pos.forEach((bone, v) -> p.pos.put(otherSide(bone), new float[]{-v[0], v[1], v[2]}));
        return p;
    }

    private static String otherSide(String bone) {
        // Only a trailing _r or _l is swapped; body, waist, chest, head, jaw and buddha come back
        // unchanged.
        if (bone.endsWith("_r")) return bone.substring(0, bone.length() - 2) + "_l";
        if (bone.endsWith("_l")) return bone.substring(0, bone.length() - 2) + "_r";
        return bone;
    }

    /**
     * Static-only, so it is never instantiated.
     */
    private GiantShigandangRig() {
    }
}
