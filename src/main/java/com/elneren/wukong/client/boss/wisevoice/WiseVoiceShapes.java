/*
 * Builds, once and lazily, a tree of named bones with cuboid boxes for one creature model, then
 * packs each box's unfolded texture into a 256 by 256 sheet. The private Builder records bones in
 * insertion order and turns absolute placements into offsets from the parent. Its chain and both
 * methods lay out segmented limbs and record each segment's index in the shared SWAY map. bones()
 * runs build and then pack under the class lock and caches the list, so the u and v fields are set
 * before any caller sees the boxes; swaying() calls bones() first so that SWAY is filled. Boxes
 * with the same share key, such as mirrored left and right parts, are given one texture rectangle.
 */
package com.elneren.wukong.client.boss.wisevoice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The boss's bone geometry, from which both the model and the layout of its
 * texture are generated.
 */
public final class WiseVoiceShapes {

    /** The skin is a {@code 256×256} texture. */
    public static final int TEX_W = 256;
    /**
     * Together with TEX_W, this bounds the shelf packing in pack: a row wraps when it would pass
     * TEX_W, and packing throws once a box would pass this height.
     */
    public static final int TEX_H = 256;
    public static final int PAINT = 4;

    /** What a box is painted as. */
    public enum Kind {
        TORSO,
        ROOT,
        ROOT_DARK,
        FLESH,
        GOLD,
        GOLD_FACE,
        SKIN,
        SKIN_PALE,
        PAW,
        PAW_PALE,
        TOE,
        FACE,
        EYE,
        ORNAMENT,
        WIRE,
        STUD
    }

    /** A cuboid, relative to its own bone's pivot. */
    public static final class Box {
        /**
         * Offset of the box's minimum corner from the bone pivot, which may be fractional, while
         * the sizes w, h and d are integers because they also size the texture rectangle.
         */
        public final float x, y, z;
        public final int w, h, d;
        /**
         * Neither grow nor mirror changes the packed rectangle, which depends only on w, h and d.
         */
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        /** Boxes with the same key share one texture rectangle. */
        public final String share;
        /** Assigned when the texture is packed. */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.grow = grow;
            this.mirror = mirror;
            this.kind = kind;
            this.share = share;
        }

        /** Width of the box's unfolded texture. */
        public int texWidth() {
            // Side faces of depth and front and back faces of width lie in one strip, so the
            // 20×16×36 torso box needs 2 × (20 + 36) = 112 texels.
            return 2 * (w + d);
        }

        public int texHeight() {
            // A strip of depth d sits above the side strip of height h; the same torso box gives
            // 36 + 16 = 52.
            return d + h;
        }
    }

    /**
     * A joint. Offsets are relative to the parent, rotations in degrees about each
     * axis.
     */
    public static final class Bone {
        public final String name;
        /**
         * Null only for the root bone "whole"; build adds every parent before its children, so
         * walking the list in order meets each parent first.
         */
        public final String parent;
        /**
         * For bones placed with at, this is the difference of the two absolute positions; for rel
         * bones it is given directly.
         */
        public final float px, py, pz;
        public final float rx, ry, rz;
        /** Absolute position, or NaN for bones placed relative to their parent. */
        final float ax, ay, az;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz,
                float ax, float ay, float az) {
            this.name = name;
            this.parent = parent;
            this.px = px;
            this.py = py;
            this.pz = pz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.ax = ax;
            this.ay = ay;
            this.az = az;
        }
    }

    /**
     * Written only inside the synchronized bones(), so build and pack run once and every later
     * call returns the same list with u and v already filled.
     */
    private static List<Bone> cached;

    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /** Bones built by chains, each with its index within its chain. */
    public static synchronized Map<String, Integer> swaying() {
        // Called for its side effect: build fills SWAY, so without this a first call would return
        // an empty map.
        bones();
        return SWAY;
    }

    /** Each chain bone's index within its chain. */
    private static final Map<String, Integer> SWAY = new LinkedHashMap<>();

    /**
     * Keeps bones in a LinkedHashMap so the final list preserves insertion order; current is the
     * bone that box calls append to.
     */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int shares;

        /**
         * Stores the difference from the parent's absolute position as the offset, e.g. torso at
         * (0, -7, 4) under whole at (0, -11, 20) gets (0, 4, -16). The parent must itself come
         * from at, since a rel parent's NaN absolutes would make every offset NaN; a null or not
         * yet added parent leaves the absolute values as the offset.
         */
        Builder at(String name, String parent, float ax, float ay, float az, float rx, float ry, float rz) {
            Bone parentBone = parent == null ? null : bones.get(parent);
            float px = parentBone == null ? ax : ax - parentBone.ax;
            float py = parentBone == null ? ay : ay - parentBone.ay;
            float pz = parentBone == null ? az : az - parentBone.az;
            current = new Bone(name, parent, px, py, pz, rx, ry, rz, ax, ay, az);
            // A repeated name would replace the earlier bone but keep its original position in the
            // map's order.
            bones.put(name, current);
            return this;
        }

        /** A bone placed by its offset from the parent rather than by absolute position. */
        Builder rel(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            // No absolute position is tracked for bones given by offset, so they carry NaN and
            // cannot parent an at call.
            current = new Bone(name, parent, px, py, pz, rx, ry, rz,
                    Float.NaN, Float.NaN, Float.NaN);
            bones.put(name, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            // The default share key, such as "torso#0", is unique to this bone and box index, so
            // the box gets its own texture rectangle.
            return box(x, y, z, w, h, d, 0.0f, false, kind, current.name + "#" + current.boxes.size());
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
            // Appends to current, so a bone must have been started first; build also sets current
            // directly to add boxes to bones made earlier.
            current.boxes.add(new Box(x, y, z, w, h, d, grow, mirror, kind, share));
            return this;
        }

        /**
         * A segmented limb: one bone per length, each hung from the previous one
         * with the given bend. {@code up} makes the chain grow upwards; {@code left}
         * mirrors it to the other side.
         */
        void chain(String name, String parent, float ax, float ay, float az, float rx, float ry, float rz,
                boolean up, float[] lengths, int[] thick, float[] bend, Kind kind, boolean left) {
            // Mirrors across the x axis: the x position and the y and z rotations flip sign while
            // x rotations stay, so a right chain with rz -32 becomes a left one with rz 32.
            float sx = left ? -1.0f : 1.0f;
            // A left chain reuses the texture rectangles of its right counterpart.
            String base = left ? name.replace("left_", "right_") : name;
            String prev = parent;
            for (int i = 0; i < lengths.length; i++) {
                String bone = name + "_" + i;
                float len = lengths[i];
                int thickness = thick[i];
                if (i == 0) {
                    // Only the first piece is placed absolutely, so the chain's parent must be a
                    // bone placed with at; later pieces use rel.
                    at(bone, prev, ax * sx, ay, az, rx, ry * sx, rz * sx);
                } else {
                    // Each later piece starts just before the end of the previous one.
                    float back = lengths[i - 1] - 0.5f;
                    // The offset runs along local y and is negative for upward chains; for crown1
                    // with lengths 13, 10, 7 the second piece sits at y -12.5 and the third at
                    // -9.5 from its parent.
                    rel(bone, prev, 0.0f, up ? -back : back, 0.0f, bend[0], bend[1] * sx, bend[2] * sx);
                }
                // Height is the length rounded to whole texels, at least 1; an upward box spans y
                // from -rounded to 0, a downward one from 0 to rounded.
                int rounded = Math.max(1, Math.round(len));
                float boxY = up ? -rounded : 0.0f;
                // Left pieces are flagged mirror and take the right side's key, e.g. left_crown1_2
                // uses "right_crown1_2", so both sides draw from one rectangle.
                box(-thickness / 2.0f, boxY, -thickness / 2.0f, thickness, rounded, thickness, 0.0f, left, kind,
                        base + "_" + i);
                // Index 0 is the piece nearest the parent; different chains reuse the same
                // indices, and only chain pieces enter this map.
                WiseVoiceShapes.SWAY.put(bone, i);
                prev = bone;
            }
        }

        /** A mirrored pair of chains, right and left. */
        void both(String name, String parent, float ax, float ay, float az, float rx, float ry, float rz,
                boolean up, float[] lengths, int[] thick, float[] bend, Kind kind) {
            // Right is built before left, and the left call swaps the prefix back to reuse the
            // right chain's share keys.
            chain("right_" + name, parent, ax, ay, az, rx, ry, rz, up, lengths, thick, bend, kind, false);
            chain("left_" + name, parent, ax, ay, az, rx, ry, rz, up, lengths, thick, bend, kind, true);
        }
    }

    /**
     * Returns the varargs array itself so build can pass inline lists; chain indexes thick by the
     * lengths' indices and reads bend[0] to bend[2], so thick must be at least as long as lengths.
     */
    private static float[] floats(float... values) {
        return values;
    }

    private static int[] ints(int... values) {
        return values;
    }

    private static List<Bone> build() {
        // Clears stale chain indices so SWAY holds only the bones of this build.
        SWAY.clear();
        Builder b = new Builder();

        // Root bone with no parent, so its absolute position is also its offset; the thighs hang
        // from it directly and the rest of the body through torso.
        b.at("whole", null, 0, -11, 20, 0, 0, 0);

        // Torso
        b.at("torso", "whole", 0, -7, 4, 0, 0, 0)
                .box(-10, -8, -16, 20, 16, 36, Kind.TORSO)
                .box(-9, -7, 10, 18, 14, 13, Kind.ROOT)
                .box(-7, 7, -10, 14, 2, 22, Kind.FLESH)
                .box(-11, -6, -12, 3, 6, 26, Kind.ROOT)
                .box(8, -5, -10, 3, 6, 22, Kind.ROOT)
                .box(-6, -9, -8, 5, 3, 22, Kind.ROOT)
                .box(2, -9, -4, 5, 3, 20, Kind.ROOT);

        b.at("ornament", "torso", 0, -16, 18, 0, 0, 0)
                .box(-3, -5, -3, 6, 5, 6, Kind.ORNAMENT)
                .box(-2, -8, -2, 4, 3, 4, Kind.ORNAMENT);

        // Chest
        b.at("chest", "torso", 0, -7, -5, 0, 0, 0)
                .box(-12, -11, -7, 24, 17, 14, Kind.ROOT)
                .box(-9, -6, -9, 18, 14, 3, Kind.FLESH)
                .box(-13, -6, -5, 3, 9, 9, Kind.FLESH)
                .box(10, -7, -4, 3, 8, 8, Kind.ROOT_DARK);

        b.at("eyes", "chest", 0, -12, -14, 0, 0, 0)
                .box(-5.5f, 0, -0.6f, 2, 1, 1, Kind.EYE)
                .box(3.5f, 0, -0.6f, 2, 1, 1, Kind.EYE);

        b.at("neck", "chest", 0, -8, -12, 0, 0, 0)
                .box(-6, -6, -4, 12, 12, 6, Kind.ROOT_DARK);

        // Head
        b.at("head", "neck", 0, -1, -22, 0, 0, 0)
                .box(-8, -3, -6, 16, 6, 12, Kind.GOLD)
                .box(-6, -3, -8, 12, 6, 16, Kind.GOLD_FACE)
                .box(-7, -5, -5, 14, 2, 10, Kind.GOLD)
                .box(-5, -5, -7, 10, 2, 14, Kind.GOLD)
                .box(-7, 3, -5, 14, 2, 10, Kind.GOLD)
                .box(-5, 3, -7, 10, 2, 14, Kind.GOLD)
                .box(-5, -7, -3, 10, 2, 6, Kind.GOLD)
                .box(-3, -7, -5, 6, 2, 10, Kind.GOLD)
                .box(-5, 5, -3, 10, 2, 6, Kind.GOLD)
                .box(-3, 5, -5, 6, 2, 10, Kind.GOLD)
                .box(-2, -8, -2, 4, 1, 4, Kind.GOLD)
                .box(-2, 7, -2, 4, 1, 4, Kind.GOLD)
                .box(-3, 0, -9.5f, 6, 3, 2, Kind.GOLD_FACE)
                .box(-5, -4.5f, -8.6f, 10, 2, 1, Kind.GOLD);

        // Horns
        b.rel("right_horn", "head", -3, -6.5f, -4, -35, 0, -25)
                .box(-1, -6, -1, 2, 6, 2, 0, false, Kind.GOLD, "horn");
        // Both horns use the key "horn", so one rectangle serves both and the left copy is flagged
        // mirror.
        b.rel("left_horn", "head", 3, -6.5f, -4, -35, 0, 25)
                .box(-1, -6, -1, 2, 6, 2, 0, true, Kind.GOLD, "horn");

        // Spikes on the head
        b.rel("spike_top", "head", 0, -7.5f, 2, -25, 0, 0)
                .box(-1, -6, -1, 2, 6, 2, 0, false, Kind.ROOT_DARK, "spike_0");
        // Hangs from spike_top, a rel bone, so it also has to be placed with rel.
        b.rel("spike_top_tip", "spike_top", 0, -5.5f, 0, -25, 0, 0)
                .box(-0.5f, -5, -0.5f, 1, 5, 1, Kind.ROOT_DARK);
        // The top spike and both side spikes share "spike_0", matching their identical 2×6×2
        // boxes.
        b.rel("right_spike", "head", -7.5f, -1, 2, 10, 0, 70)
                .box(-1, -6, -1, 2, 6, 2, 0, false, Kind.ROOT_DARK, "spike_0");
        b.rel("left_spike", "head", 7.5f, -1, 2, 10, 0, -70)
                .box(-1, -6, -1, 2, 6, 2, 0, true, Kind.ROOT_DARK, "spike_0");
        b.rel("right_spike2", "head", -5.5f, 5.5f, 2, 20, 0, 130)
                .box(-1, -5, -1, 2, 5, 2, 0, false, Kind.ROOT_DARK, "spike_1");
        b.rel("left_spike2", "head", 5.5f, 5.5f, 2, 20, 0, -130)
                .box(-1, -5, -1, 2, 5, 2, 0, true, Kind.ROOT_DARK, "spike_1");

        // Arms
        b.at("right_arm", "chest", -10, -6, -7, 0, 0, 3)
                .box(-3, -2, -3, 6, 18, 6, Kind.SKIN_PALE)
                .box(-4.1f, 1, -3, 1, 8, 6, Kind.FACE)
                .box(-4, -4, -4, 8, 6, 8, Kind.FLESH);
        // Forearm and paw are offsets down the parent's local y, 16 and then 12 units.
        b.rel("right_forearm", "right_arm", 0, 16, 0, 0, 0, -3)
                .box(-2.5f, 0, -2.5f, 5, 13, 5, Kind.SKIN_PALE);
        // All toes on both paws share one "toe" rectangle, and none is flagged mirror.
        b.rel("right_paw", "right_forearm", 0, 12, 0, 0, 0, 0)
                .box(-3.5f, 0, -6, 7, 2, 8, Kind.PAW_PALE)
                .box(-3.5f, 0, -10, 2, 2, 4, 0, false, Kind.TOE, "toe")
                .box(-1, 0, -10.5f, 2, 2, 4, 0, false, Kind.TOE, "toe")
                .box(1.5f, 0, -10, 2, 2, 4, 0, false, Kind.TOE, "toe");

        // Mirrors the right arm in position and tilt, but uses SKIN instead of SKIN_PALE and has
        // no FACE box; its boxes keep default keys and take their own rectangles.
        b.at("left_arm", "chest", 10, -6, -7, 0, 0, -3)
                .box(-3, -2, -3, 6, 18, 6, Kind.SKIN)
                .box(-4, -4, -4, 8, 6, 8, Kind.ROOT);
        b.rel("left_forearm", "left_arm", 0, 16, 0, 0, 0, 3)
                .box(-2.5f, 0, -2.5f, 5, 13, 5, Kind.SKIN);
        b.rel("left_paw", "left_forearm", 0, 12, 0, 0, 0, 0)
                .box(-3.5f, 0, -6, 7, 2, 8, Kind.PAW)
                .box(-3.5f, 0, -10, 2, 2, 4, 0, false, Kind.TOE, "toe")
                .box(-1, 0, -10.5f, 2, 2, 4, 0, false, Kind.TOE, "toe")
                .box(1.5f, 0, -10, 2, 2, 4, 0, false, Kind.TOE, "toe");

        // Legs, right then left, sharing texture rectangles.
        for (int side = 0; side < 2; side++) {
            boolean left = side == 1;
            float sx = left ? -1.0f : 1.0f;
            String prefix = left ? "left_" : "right_";

        // Thigh x flips with sx, and its y and z equal those of whole, so its offset is (-8.5, 0,
        // 0) on the right and (8.5, 0, 0) on the left. The stud x is picked per side so the
        // one-wide box sits on the outer face: -4.9 to -3.9 on the right, 3.9 to 4.9 on the left.
        b.at(prefix + "thigh", "whole", -8.5f * sx, -11, 20, -20, 0, 0)
            .box(-4, -3, -4.5f, 8, 17, 9, 0, left, Kind.SKIN, "thigh")
                .box(left ? 3.9f : -4.9f, 3, -2, 1, 2, 2, 0, left, Kind.STUD, "stud")
                .box(left ? 3.9f : -4.9f, 7, 0, 1, 2, 2, 0, left, Kind.STUD, "stud")
            .box(-3, -4, -4, 6, 3, 8, 0, left, Kind.ROOT, "hiproot");
            b.rel(prefix + "shin", prefix + "thigh", 0, 14, 0, 45, 0, 0)
                .box(-2.5f, 0, -3, 5, 13, 6, 0, left, Kind.SKIN, "shin")
                .box(-3, 4, -3.5f, 6, 2, 7, 0, left, Kind.STUD, "band");
            b.rel(prefix + "hock", prefix + "shin", 0, 12, 0, -25, 0, 0)
                .box(-2, 0, -2, 4, 10, 4, 0, left, Kind.SKIN, "hock");
            // The foot shares "foot" with a mirrored left copy, but the hind toes share "htoe"
            // unmirrored on both sides.
            b.rel(prefix + "foot", prefix + "hock", 0, 9, 0, 0, 0, 0)
                .box(-3, 0, -6, 6, 2, 8, 0, left, Kind.PAW, "foot")
                    .box(-3, 0, -9, 2, 2, 3, 0, false, Kind.TOE, "htoe")
                    .box(-1, 0, -9.5f, 2, 2, 3, 0, false, Kind.TOE, "htoe")
                    .box(1, 0, -9, 2, 2, 3, 0, false, Kind.TOE, "htoe");
        }

        // Crown chains
        b.both("crown1", "chest", -8, -17, -8, -12, 0, -32, true, floats(13, 10, 7), ints(4, 3, 2), floats(-8, 0, -22), Kind.ROOT);
        // Each both call makes six bones here, right_crown2_0 to _2 and left_crown2_0 to _2,
        // rooted at x -4 and 4.
        b.both("crown2", "chest", -4, -18, -3, -28, 0, -10, true, floats(14, 11, 7), ints(4, 3, 2), floats(-18, 0, -12), Kind.ROOT);
        b.both("crown3", "torso", -6, -15, 8, 14, 0, -36, true, floats(12, 9, 6), ints(3, 2, 2), floats(10, 0, -24), Kind.ROOT);
        // The lengths list sets the piece count, here 2; bend always needs three entries.
        b.both("crown4", "torso", -3, -15, 17, 32, 0, -20, true, floats(10, 8), ints(3, 2), floats(20, 0, -18), Kind.ROOT);
        b.both("crown6", "torso", -7, -14, 1, 0, 0, -55, true, floats(11, 8), ints(3, 2), floats(0, 0, -25), Kind.ROOT);

        // A single unmirrored crown chain in the middle.
        b.chain("crown5", "chest", 0, -18, -6, -8, 0, 6, true, floats(15, 11, 7), ints(4, 3, 2), floats(-10, 0, 18), Kind.ROOT, false);

        // Side bands and knots, right then left.
        for (int side = 0; side < 2; side++) {
            boolean left = side == 1;
            float sx = left ? -1.0f : 1.0f;
            String p = left ? "left_" : "right_";
            // x positions and the band3 and knot z rotations flip with sx, while x-axis tilts stay
            // the same on both sides.
            b.at(p + "band1", "torso", -10.6f * sx, -9, -4, 28, 0, 0)
                    .box(-1.5f, -1.5f, -11, 3, 3, 22, 0, left, Kind.ROOT, "band1");
            b.at(p + "band2", "torso", -10.6f * sx, -6, 13, -24, 0, 0)
                    .box(-1.5f, -1.5f, -9, 3, 3, 18, 0, left, Kind.ROOT, "band2");
            b.at(p + "band3", "torso", -10.2f * sx, -15, 4, 0, 0, -10 * sx)
                    .box(-1.5f, 0, -1.5f, 3, 13, 3, 0, left, Kind.ROOT, "band3");
            b.at(p + "knot", "chest", -6 * sx, -18, -6, 0, 0, 20 * sx)
                    .box(-3, -2, -3, 6, 4, 6, 0, left, Kind.ROOT, "knot");
        }

        // Bands across the back
        b.at("back_band1", "torso", 0, -15.5f, 6, 0, 35, 0)
                .box(-1.5f, -1.5f, -12, 3, 3, 24, Kind.ROOT);
        b.at("back_band2", "torso", 0, -15.5f, 15, 0, -30, 0)
                .box(-1.5f, -1.5f, -10, 3, 3, 20, Kind.ROOT);

        // Bands across the chest
        b.at("chest_band1", "chest", -5, -6, -14.6f, 0, 0, 25)
                .box(-1.5f, -8, -1.5f, 3, 16, 3, Kind.ROOT);
        b.at("chest_band2", "chest", 2.5f, -5, -14.8f, 0, 0, -14)
                .box(-1.5f, -8, -1.5f, 3, 15, 3, Kind.ROOT_DARK);
        b.at("chest_band3", "chest", 6.5f, -9, -14.5f, 0, 0, 38)
                .box(-1, -5, -1, 2, 10, 2, Kind.ROOT);
        b.at("chest_knot", "chest", -1, -12.5f, -14.4f, 0, 0, 0)
                .box(-3, -2, -1.5f, 6, 4, 3, Kind.ROOT);

        // Shoulder wraps and rump bands on each side.
        for (int side = 0; side < 2; side++) {
            boolean left = side == 1;
            float sx = left ? -1.0f : 1.0f;
            String p = left ? "left_" : "right_";
            b.at(p + "shoulder_wrap", "chest", -11.5f * sx, -14, -5, 0, 0, 22 * sx)
                    .box(-1.5f, -1.5f, -7, 3, 3, 14, 0, left, Kind.ROOT, "shoulder_wrap");
            // 26 - 0.4 gives an absolute z of 25.6.
            b.at(p + "rump_band", "torso", -5.5f * sx, -13, 26 - 0.4f, 6, 0, 8 * sx)
                    .box(-1.5f, 0, -1.5f, 3, 13, 3, 0, left, Kind.ROOT, "rump_band");
        }

        // Arm and thigh bindings, added to the already built limb bones.
        b.current = b.bones.get("right_arm");
        // Adds to limb bones built earlier by setting current directly; the arm copies share
        // "arm_wrap" and the thigh copies "thigh_wrap", each with the left one mirrored.
        b.box(-3.6f, 5, -3.6f, 7, 2, 7, 0, false, Kind.ROOT, "arm_wrap");
        b.current = b.bones.get("left_arm");
        b.box(-3.6f, 5, -3.6f, 7, 2, 7, 0, true, Kind.ROOT, "arm_wrap");
        b.current = b.bones.get("right_thigh");
        b.box(-4.6f, 8, -5.1f, 9, 2, 10, 0, false, Kind.ROOT, "thigh_wrap");
        b.current = b.bones.get("left_thigh");
        b.box(-4.6f, 8, -5.1f, 9, 2, 10, 0, true, Kind.ROOT, "thigh_wrap");

        // Tail
        b.chain("tail", "torso", 0, -11, 27, 35, 0, 0, false, floats(8, 8, 6), ints(3, 3, 2),
                floats(-15, 0, 6), Kind.ROOT, false);

        // Drapes hanging from the torso
        b.both("drape1", "torso", -10.5f, -14, -6, 0, 0, 12, false, floats(9, 7), ints(4, 3),
                floats(0, 0, -10), Kind.ROOT);
        // Downward chains hang each piece at +y from its parent, e.g. drape2's second piece at y
        // 9.5, with boxes spanning y 0 to the rounded length.
        b.both("drape2", "torso", -10.5f, -14, 6, 4, 0, 14, false, floats(10, 6), ints(4, 3),
                floats(-6, 0, -12), Kind.ROOT);
        b.both("drape3", "torso", -10, -13, 16, -4, 0, 10, false, floats(9, 6), ints(3, 2),
                floats(6, 0, -8), Kind.ROOT);

        // Beard
        b.both("beard_top", "neck", -5, -12, -15, -75, 0, -18, true, floats(9, 9, 7), ints(3, 2, 1),
                floats(35, 0, 10), Kind.ROOT);
        b.both("beard_side", "neck", -6.5f, -5, -15, 15, 0, 40, false, floats(9, 8, 7), ints(2, 2, 1),
                floats(-20, 0, -18), Kind.ROOT);
        // A single centred chain with no mirrored partner, so its share keys start with
        // "beard_low".
        b.chain("beard_low", "neck", 0, -2, -15, 18, 0, 0, false, floats(10, 9, 8), ints(2, 2, 1),
                floats(-16, 0, 6), Kind.ROOT, false);

        // Whips and wires
        b.both("whip", "torso", -5, 1, -6, 6, 0, 8, false, floats(8, 8, 7), ints(2, 2, 1),
                floats(-6, 0, -6), Kind.ROOT_DARK);
        // One-texel-thick two-piece chains on each side.
        b.both("wire", "torso", -7.5f, -15, 20, 18, 0, 34, false, floats(14, 13), ints(1, 1),
                floats(-12, 0, -8), Kind.WIRE);

        // Copies the values in insertion order, so parents precede children and chain pieces stay
        // in sequence; the Bone objects are the same ones the builder made.
        return new ArrayList<>(b.bones.values());
    }

    // ------------------------------------------------------------------------
    // Packing.
    // ------------------------------------------------------------------------

    /**
     * Assigns texture coordinates by shelf packing, tallest boxes first, then
     * widest. Boxes with the same share key get the same rectangle.
     */
    private static void pack(List<Bone> bones) {
        // Groups by share key in first-seen order; boxes with default keys form groups of one.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        // Only the first box of each share group takes room in the texture.
        List<Box> firsts = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            firsts.add(group.get(0));
        }

        List<Box> order = new ArrayList<>(firsts);
        // Height first means the first box of each shelf is its tallest; ties go to the wider box.
        // The torso box, 112 by 52, is the tallest and lands at (0, 0).
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (Box box : order) {
            // One texel of padding right of and below each rectangle keeps neighbours apart, so
            // the torso box takes 113 by 53.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // Starts a new shelf below the tallest box of the current row when the next rectangle
            // would cross the right edge.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Throws instead of placing texture outside the sheet; adding or enlarging boxes can
            // trigger this.
            if (y + h > TEX_H) {
                throw new IllegalStateException("Captain Wise-Voice's texture is full");
            }
            // Keyed by object identity, since Box does not override equals or hashCode.
            places.put(box, new int[] { x, y });
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }

        // Copies each group leader's spot to every member, so repeated or mirrored parts point at
        // the same texels.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private WiseVoiceShapes() {
    }
}
