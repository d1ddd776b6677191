/*
 * Builds the Feng-Tail rig as a list of named bones that carry boxes, then gives every box a place
 * in a 256x128 texture. build() drives a Builder that names each bone, resolves its parent name,
 * and produces the left-hand bones and boxes by running the same right-hand definition a second
 * time through sides(). pack() shelf-packs every right-hand and center box, then copies each UV
 * onto its mirrored twin through the shared key. bones() does both steps once under a lock and
 * caches the result, so every caller gets the same list with u and v already set.
 */
package com.elneren.wukong.client.boss.fengtail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bone graph of the Feng-Tail General model. Coordinates are in model pixels.
 * The bones are built once and their boxes packed into a shared texture layout.
 */
public final class FengTailShapes {
    /**
     * bones() passes the atlas size to pack(); a layout that is taller than TEX_H throws instead
     * of being clipped.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 128;
    public static final int PAINT = 4;

    /** Number of antenna segments per side. */
    public static final int ANTENNA_SEGMENTS = 4;
    /** Length of each antenna segment in model px. */
    public static final int ANTENNA_LENGTH = 12;

    /** Vertical offset of the body bone below the root bone. */
    public static final float BODY_Y = -12f;

    /**
     * Each Kind only tags a box; nothing here branches on it. Packing and mirroring treat every
     * kind alike.
     */
    public enum Kind {
        HEAD,
        FACE,
        EYE,
        EYE_IRIS,    // central pupil of an eye
        MANDIBLE,
        PALP,
        SOCKET,      // antenna root on the crown
        ANTENNA,
        PLUME,
        PLUME_TIP,
        ROPE,
        PRONOTUM,
        BELLY,
        FOREWING,
        HINDWING,
        ABDOMEN,
        LEG,
        FEMUR,       // hind-leg thigh
        CLAW,
        RIDER,
        RIDER_ROBE,
        RIDER_HOOD,
        CREST,
        PLANK,
    }

    /**
     * Bounds are a corner (x, y, z) plus integer sizes; only w, h and d decide how much texture a
     * box takes.
     */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        /**
         * grow never enters texWidth or texHeight, so a negative grow, as on the plume tips, does
         * not change the UV region.
         */
        public final float grow;
        /** Left-hand twin, mirrored about the x==0 plane in rest space. */
        public final boolean mirror;
        public final Kind kind;
        /** Right/left boxes sharing {@code share} occupy the same UV region. */
        public final String share;
        /**
         * Left at zero until pack() runs; mirrored boxes get the same values as the right-hand box
         * with the same share key.
         */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow,
                boolean mirror, Kind kind, String share) {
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

        /**
         * For an antenna box of 2x12x2 this gives 2*(2+2) = 8 texels across.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        /**
         * For the same 2x12x2 antenna box this is 2+12 = 14 rows, so it takes an 8x14 cell.
         */
        public int texHeight() {
            return d + h;
        }
    }

    /**
     * px..pz and rx..rz are stored exactly as the Builder computed them, already sign-flipped for
     * left-hand bones.
     */
    public static final class Bone {
        public final String name;
        /**
         * Holds the parent's full name, prefix included, or null for the root; it is resolved by
         * name and is not a reference.
         */
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
        /**
         * Box order matters: a box's share key ends in its index in this list.
         */
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name;
            this.parent = parent;
            this.px = px;
            this.py = py;
            this.pz = pz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
        }
    }

    /**
     * Null until the first bones() call; after that the same packed list is returned every time.
     */
    private static List<Bone> cricket;

    /**
     * The lock keeps two first callers from building and packing twice; the list it returns is
     * mutable and shared.
     */
    public static synchronized List<Bone> bones() {
        if (cricket == null) {
            cricket = build();
            pack(cricket, TEX_W, TEX_H);
        }
        return cricket;
    }

    /**
     * Zero-based i yields the one-based names build() uses, e.g. antenna(true, 0) gives
     * right_antenna1 and antenna(false, 3) gives left_antenna4.
     */
    public static String antenna(boolean right, int i) {
        return (right ? "right_" : "left_") + "antenna" + (i + 1);
    }

    /**
     * Builds one side once and mirrors it. Inside {@link #sides} bones get a
     * {@code right_} or {@code left_} prefix; left-hand boxes mirror about x==0
     * in rest space and share their UVs with the right-hand ones. Bones built
     * outside {@link #sides} take no prefix.
     */
    static final class Builder {
        /**
         * Insertion order is kept so that build() returns bones in creation order; a bone whose
         * full name repeats would replace the earlier entry.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        /**
         * Target for box(); bone() must be called first, or box() dereferences null.
         */
        Bone current;
        int side;             // 0 center, -1 right, +1 left
        String sideName = ""; // "right_" / "left_" / ""

        /**
         * Inside sides() both the name and the parent are prefixed, so one definition serves both
         * sides.
         */
        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = side == 0 ? name : sideName + name;
            // A parent gets the side prefix only if a bone of that prefixed name already exists.
            // So palp2 -> palp becomes right_palp, but mandible -> head stays head, because there
            // is no right_head.
            String fullParent = parent == null ? null
                    : side == 0 || !bones.containsKey(sideName + parent)
                            ? parent
                            : sideName + parent;
            // Left bones negate the pivot x and the y and z rotations, which mirrors them across
            // x==0. For example, side_lobe's px of -7.5 and rz of -10 become 7.5 and 10.
            float sx = side > 0 ? -1f : 1f;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        /**
         * Center and right-hand boxes keep the given corner. Left-hand boxes get the mirrored
         * corner and the mirror flag.
         */
        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Left-hand bones map back to the right_ name, so left_hindwing's second box gets the
            // key right_hindwing#1, the same as its right-hand twin. Center bones keep their own
            // name.
            String baseName = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5) : current.name;
            String share = baseName + "#" + current.boxes.size();
            // Mirroring the span [x, x+w] gives [-x-w, -x]. For example, the hindwing strip at
            // x=-13, w=13 becomes x=0 on the left.
            if (side > 0) {
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /**
         * Right runs first and left second, so left bones find their left_ parents, which were
         * created earlier in the same pass.
         */
        void sides(Runnable each) {
            for (int s : new int[] {-1, 1}) {
                side = s;
                sideName = s < 0 ? "right_" : "left_";
                each.run();
            }
            // Resetting here makes later bone() calls unprefixed and unmirrored again.
            side = 0;
            sideName = "";
        }
    }

    /**
     * Every parent is declared before its children, so the returned list also lists parents ahead
     * of children.
     */
    private static List<Bone> build() {
        Builder b = new Builder();
        // The root has no parent; every other bone hangs under it directly or through body.
        b.bone("whole", null, 0, 24, 0, 0, 0, 0);

        // Body & torso: pronotum, belly plate, lashing ropes and planks.
        b.bone("body", "whole", 0, -12, 0, 0, 0, 0)
                .box(-7.5f, -6.0f, -10.0f, 15, 10, 11, Kind.PRONOTUM)
                .box(-6.5f, -7.0f, -9.0f, 13, 1, 9, Kind.PRONOTUM)
                .box(-5.5f, 4.0f, -9.0f, 11, 3, 11, Kind.BELLY)
                .box(-8.0f, -6.6f, -10.5f, 16, 1, 1, Kind.ROPE)         // lashing ropes
                .box(-8.0f, -5.2f, -10.9f, 16, 1, 1, Kind.ROPE)
                .box(-8.0f, -7.5f, -4.5f, 16, 1, 1, Kind.ROPE)
                .box(-8.4f, -7.0f, -4.5f, 1, 9, 1, Kind.ROPE)
                .box(7.4f, -7.0f, -4.5f, 1, 9, 1, Kind.ROPE)
                .box(-4.5f, -7.6f, -8.5f, 2, 1, 9, Kind.PLANK)          // two planks
                .box(2.5f, -7.6f, -8.5f, 2, 1, 9, Kind.PLANK);
        // One box per side: the right box spans x -1..0 and the mirrored left one spans 0..1.
        b.sides(() -> b.bone("side_lobe", "body", -7.5f, -5f, -9.5f, 0, 0, -10)
                .box(-1f, 0, 0, 1, 9, 10, Kind.PRONOTUM));

        // Head with eyes, mouthparts, antennae and crest plumes.
        b.bone("head", "body", 0, -2f, -10.0f, 0, 0, 0)
                .box(-9.0f, -6.0f, -15.0f, 18, 13, 15, Kind.HEAD)
                .box(-10.0f, -4.0f, -13.0f, 20, 9, 11, Kind.HEAD)
                .box(-8.0f, -8.0f, -14.0f, 16, 2, 13, Kind.HEAD)
                .box(-6.0f, -10.0f, -12.0f, 12, 2, 9, Kind.HEAD)
                .box(-7.0f, -5.0f, -16.0f, 14, 10, 1, Kind.HEAD)
                .box(-5.0f, -3.0f, -17.0f, 10, 7, 1, Kind.HEAD)
                .box(-7.0f, -5.0f, 0.0f, 14, 10, 1, Kind.HEAD)
                .box(-7.0f, 7.0f, -15.0f, 14, 3, 6, Kind.FACE)
                .box(-9.5f, -5.6f, 0.6f, 19, 1, 1, Kind.ROPE)
                .box(-9.5f, -3.8f, 0.8f, 19, 1, 1, Kind.ROPE)
                .box(-10.6f, -5.6f, -4.0f, 1, 1, 5, Kind.ROPE)
                .box(9.6f, -5.6f, -4.0f, 1, 1, 5, Kind.ROPE);
        // Each eye() call adds one bone per side with three boxes, i.e. six eye bones a side.
        b.sides(() -> {
            // Eye patches around the head.
            eye(b, "eye_low", -5.0f, 2.5f, -16.0f, 0f, -15f, 5);
            eye(b, "eye_brow", -3.6f, -4.6f, -16.4f, 22f, -10f, 4);
            eye(b, "eye_corner", -8.0f, -5.2f, -14.4f, 20f, -45f, 4);
            eye(b, "eye_side", -10.2f, 0.5f, -8.0f, 0f, -88f, 5);
            eye(b, "eye_top", -7.2f, -8.1f, -9.0f, 90f, 0f, 3);
            eye(b, "eye_back", -7.6f, -6.4f, -1.6f, 55f, -50f, 4);
        });
        b.sides(() -> {
            // Parent head has no side prefix, so both mandibles attach to the shared head bone.
            b.bone("mandible", "head", -3.5f, 5.5f, -12.5f, -12, 0, 5)
                    .box(-3.0f, 0f, -2.5f, 6, 6, 5, Kind.MANDIBLE)
                    .box(-2.0f, 6.0f, -1.5f, 4, 3, 3, Kind.MANDIBLE);
            b.bone("palp", "head", -6.5f, 8.0f, -15.0f, -30, 0, 14)
                    .box(-0.5f, 0f, -0.5f, 1, 4, 1, Kind.PALP);
            // Chained under this side's own palp, since the prefixed palp exists by now.
            b.bone("palp2", "palp", 0f, 4.0f, 0f, 70, 0, 0)
                    .box(-0.5f, 0f, -0.5f, 1, 3, 1, Kind.PALP);
        });
        b.sides(() -> {
            b.bone("antenna_socket", "head", -4.5f, -7.0f, -15.0f, 0, 0, 0)
                    .box(-1.5f, -1.0f, -1.5f, 3, 2, 3, Kind.SOCKET);
            // Each segment is offset by -ANTENNA_LENGTH from its parent, which is the height of
            // the parent's box, so the segments stack end to end. Four segments match
            // ANTENNA_SEGMENTS.
            b.bone("antenna1", "antenna_socket", 0f, -0.5f, 0f, 16f, 0f, -22f)
                    .box(-1.0f, -ANTENNA_LENGTH, -1.0f, 2, ANTENNA_LENGTH, 2, Kind.ANTENNA);
            b.bone("antenna2", "antenna1", 0f, -ANTENNA_LENGTH, 0f, -9f, 0f, -5f)
                    .box(-1.0f, -ANTENNA_LENGTH, -1.0f, 2, ANTENNA_LENGTH, 2, Kind.ANTENNA);
            b.bone("antenna3", "antenna2", 0f, -ANTENNA_LENGTH, 0f, -10f, 0f, -5f)
                    .box(-0.5f, -ANTENNA_LENGTH, -0.5f, 1, ANTENNA_LENGTH, 1, Kind.ANTENNA);
            b.bone("antenna4", "antenna3", 0f, -ANTENNA_LENGTH, 0f, -12f, 0f, -5f)
                    .box(-0.5f, -ANTENNA_LENGTH, -0.5f, 1, ANTENNA_LENGTH, 1, Kind.ANTENNA);
        });
        b.sides(() -> {
            // Crest plume: a stem of thicker segments, then thin curling tip segments.
            b.bone("plume1", "head", -3.6f, -10f, -6f, 1f, 0f, -3f)
                    .box(-1.5f, -1f, -1.5f, 3, 1, 3, Kind.PLUME)               // quill hub
                    .box(-1f, -8f, -1f, 2, 8, 2, Kind.PLUME);                  // stem
            b.bone("plume2", "plume1", 0f, -8f, 0f, -2f, 0f, -1f)
                    .box(-1f, -8f, -1f, 2, 8, 2, Kind.PLUME);
            b.bone("plume3", "plume2", 0f, -8f, 0f, -2f, 0f, 0f)
                    .box(-0.5f, -6f, -0.5f, 1, 6, 1, Kind.PLUME_TIP);
            // Distal tips: each segment shrinks a little more than the last.
            b.bone("plume4", "plume3", 0f, -6f, 0f, 0f, 0f, -45f)
                    .box(-0.5f, -3f, -0.5f, 1, 3, 1, -0.1f, Kind.PLUME_TIP);
            // The negative grow steps from -0.1 to -0.25 across plume4..plume7; it leaves the UV
            // size of these 1x3x1 and 1x2x1 boxes unchanged.
            b.bone("plume5", "plume4", 0f, -3f, 0f, 0f, 0f, -50f)
                    .box(-0.5f, -3f, -0.5f, 1, 3, 1, -0.15f, Kind.PLUME_TIP);
            b.bone("plume6", "plume5", 0f, -3f, 0f, 0f, 0f, -55f)
                    .box(-0.5f, -2f, -0.5f, 1, 2, 1, -0.2f, Kind.PLUME_TIP);
            b.bone("plume7", "plume6", 0f, -2f, 0f, 0f, 0f, -50f)
                    .box(-0.5f, -2f, -0.5f, 1, 2, 1, -0.25f, Kind.PLUME_TIP);
            // Fan fronds: two short strands branching off plume3.
            b.bone("frond1", "plume3", 0f, -6f, 0f, -25f, 0f, -18f)
                    .box(-0.5f, -5f, -0.5f, 1, 5, 1, -0.25f, Kind.PLUME_TIP);
            b.bone("frond2", "plume3", 0f, -6f, 0f, 22f, 0f, -30f)
                    .box(-0.5f, -4f, -0.5f, 1, 4, 1, -0.25f, Kind.PLUME_TIP);
        });

        // Small riders on either side of the head.
        b.sides(() -> {
            // rider_head, rider_crest and rider_arm chain to this side's rider through the prefix
            // rule in bone().
            b.bone("rider", "head", -8.3f, -6f, -1f, 0, 0, 0)
                    .box(-2.5f, -1.5f, -2.0f, 5, 2, 4, Kind.RIDER_ROBE)
                    .box(-2.5f, -5.0f, -1.5f, 5, 4, 4, Kind.RIDER);
            b.bone("rider_head", "rider", 0, -5f, -0.5f, 18, 0, 0)
                    .box(-2.0f, -3.0f, -2.0f, 4, 3, 4, Kind.RIDER_HOOD)
                    .box(-0.5f, -4f, -0.5f, 1, 1, 1, Kind.CREST);
            b.bone("rider_crest", "rider_head", 0, -4f, 0, -55, 0, 0)
                    .box(-0.5f, -2f, -0.5f, 1, 2, 1, Kind.CREST);
            b.bone("rider_crest2", "rider_crest", 0, -2f, 0, -70, 0, 0)
                    .box(-0.5f, -2f, -0.5f, 1, 2, 1, Kind.CREST);
            b.bone("rider_arm", "rider", -2.5f, -4.5f, -0.5f, -60, 0, 12)
                    .box(-0.5f, 0f, -0.5f, 1, 3, 1, Kind.RIDER);
        });

        // Abdomen segments and terminal cerci.
        b.bone("abdomen", "body", 0, -0.5f, 1.0f, 4, 0, 0)
                .box(-6.5f, -5.0f, 0.0f, 13, 10, 9, Kind.ABDOMEN);
        b.bone("abdomen2", "abdomen", 0, 0.5f, 9.0f, 4, 0, 0)
                .box(-5.5f, -4.5f, 0.0f, 11, 9, 8, Kind.ABDOMEN);
        b.bone("abdomen3", "abdomen2", 0, 0.5f, 8.0f, 6, 0, 0)
                .box(-4.0f, -3.5f, 0.0f, 8, 7, 7, Kind.ABDOMEN);
        // The parent abdomen3 is a center bone, so both cerci attach to it unprefixed.
        b.sides(() -> b.bone("cercus", "abdomen3", -2.0f, -1.0f, 6.5f, -12, -14, 0)
                .box(-0.5f, -0.5f, 0.0f, 1, 1, 7, Kind.LEG));

        // Wings: a hindwing built from five strips and a single-box forewing.
        b.sides(() -> {
            // Five boxes here give share keys right_hindwing#0..#4, which the left wing reuses.
            b.bone("hindwing", "body", -0.5f, -6.2f, -4.0f, 3, 0, -26)
                    .box(-13.0f, 0f, 0f, 13, 1, 2, Kind.HINDWING)
                    .box(-16.0f, 0f, 2.0f, 16, 1, 10, Kind.HINDWING)
                    .box(-14.0f, 0f, 12.0f, 14, 1, 6, Kind.HINDWING)
                    .box(-11.0f, 0f, 18.0f, 11, 1, 4, Kind.HINDWING)
                    .box(-6.0f, 0f, 22.0f, 6, 1, 2, Kind.HINDWING);
            b.bone("forewing", "body", -0.5f, -7.0f, -4.0f, 3, 0, -32)
                    .box(-10.0f, 0f, 0f, 10, 1, 28, Kind.FOREWING);
        });

        // Legs: front, middle and hind pairs.
        b.sides(() -> {
            // The three leg pairs use the same femur -> tibia -> tarsus chain; each child's py
            // equals its parent's box height (9, then 11).
            b.bone("front_femur", "body", -5.0f, 4.0f, -8.0f, -25, 0, 118)
                    .box(-1.0f, 0f, -1.0f, 2, 9, 2, Kind.LEG);
            b.bone("front_tibia", "front_femur", 0f, 9.0f, 0f, 0, 0, -100)
                    .box(-1.0f, 0f, -1.0f, 2, 11, 2, Kind.LEG);
            b.bone("front_tarsus", "front_tibia", 0f, 11.0f, 0f, -30, 0, 40)
                    .box(-0.5f, 0f, -0.5f, 1, 3, 1, Kind.LEG)
                    .box(-0.5f, 2.5f, -2.5f, 1, 1, 3, Kind.CLAW);
            b.bone("mid_femur", "body", -5.5f, 4.0f, -2.0f, 15, 0, 115)
                    .box(-1.0f, 0f, -1.0f, 2, 9, 2, Kind.LEG);
            b.bone("mid_tibia", "mid_femur", 0f, 9.0f, 0f, 0, 0, -100)
                    .box(-1.0f, 0f, -1.0f, 2, 11, 2, Kind.LEG);
            b.bone("mid_tarsus", "mid_tibia", 0f, 11.0f, 0f, -30, 0, 40)
                    .box(-0.5f, 0f, -0.5f, 1, 3, 1, Kind.LEG)
                    .box(-0.5f, 2.5f, -2.5f, 1, 1, 3, Kind.CLAW);
            // Hind leg: chunky thigh, long shin with a spur, and foot.
            b.bone("hind_femur", "body", -6.5f, 1.0f, 1.0f, -40, 0, -8)
                    .box(-2.5f, -10f, -2.5f, 5, 10, 5, Kind.FEMUR)
                    .box(-2.0f, -19f, -2.0f, 4, 9, 4, Kind.FEMUR)
                    .box(-1.5f, -21f, -1.5f, 3, 2, 3, Kind.LEG);
            // Offset -20 sits at the femur's lower end: its boxes reach from y=-21 up to 0.
            b.bone("hind_tibia", "hind_femur", 0f, -20.0f, 0f, 52, 0, 6)
                    .box(-1.0f, 0f, -1.0f, 2, 26, 2, Kind.LEG)
                    .box(-1.5f, 4.0f, 0.6f, 1, 18, 1, Kind.CLAW);
            b.bone("hind_tarsus", "hind_tibia", 0f, 26.0f, 0f, 66, 0, 0)
                    .box(-1.0f, 0f, -1.0f, 2, 4, 2, Kind.LEG)
                    .box(-0.5f, 3.5f, -0.5f, 1, 3, 1, Kind.CLAW);
        });
        // Copying the values gives callers a plain list in creation order, independent of the
        // builder's map.
        return new ArrayList<>(b.bones.values());
    }

    /** One eye patch: a backing plate, the lens, then a smaller iris in front. */
    private static void eye(Builder b, String name, float x, float y, float z, float rx, float ry, int size) {
        // For size 5: half is 2.5, the plate is 6x6 from -3, and the lens is 5x5 from -2.5.
        float half = size / 2f;
        // The iris is two smaller than the lens, but never under 2: size 3 gives 2, size 5 gives
        // 3.
        int iris = Math.max(2, size - 2);
        // The z rotation is always 0 here, so mirroring only flips x and ry. The plate, lens and
        // iris step forward in -z to 0.5, 0 and -2.
        b.bone(name, "head", x, y, z, rx, ry, 0f)
                .box(-half - 0.5f, -half - 0.5f, -0.5f, size + 1, size + 1, 1, Kind.HEAD)
                .box(-half, -half, -2f, size, size, 2, Kind.EYE)
                .box(-iris / 2f, -iris / 2f, -3f, iris, iris, 1, Kind.EYE_IRIS);
    }

    /** Assigns UVs in height-then-width descending shelves. First model order beats ties. */
    static void pack(List<Bone> bones, int texW, int texH) {
        // Only boxes that own UV space are collected: center and right-hand boxes. Mirrored ones
        // are filled in after.
        List<Box> all = new ArrayList<>();
        // Keyed by share, so the second pass can find each mirrored box's twin.
        Map<String, Box> placed = new HashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                if (!box.mirror) all.add(box);
            }
        }
        // List.sort is stable, so boxes with equal height and width keep model order. The forewing
        // (76x29) comes first, then the head's 18x13x15 box (66x28).
        all.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Box::texWidth, Comparator.reverseOrder()));
        // x is the next free column on the current shelf, y is the shelf's top, and shelf is the
        // tallest box placed on it so far.
        int x = 0, y = 0, shelf = 0;
        for (Box box : all) {
            int w = box.texWidth(), h = box.texHeight();
            // Start a new shelf below the tallest box of the current one. With the first two boxes
            // above, x goes 0, then 76, then 142.
            if (x + w > texW) {
                x = 0;
                y += shelf;
                shelf = 0;
            }
            // Checked after any shelf wrap, so a box that spills past TEX_H stops the layout
            // instead of overlapping.
            if (y + h > texH) throw new IllegalStateException("Feng-Tail General texture layout overflow at " + box.share);
            box.u = x;
            box.v = y;
            placed.put(box.share, box);
            x += w;
            shelf = Math.max(shelf, h);
        }
        // Runs after all owners are placed, so every twin already has its final u and v.
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                if (box.mirror) {
                    Box twin = placed.get(box.share);
                    // Every mirrored box comes from sides(), which also builds its right-hand twin
                    // with the same key.
                    if (twin == null) throw new IllegalStateException("no right-hand twin for " + box.share);
                    box.u = twin.u;
                    box.v = twin.v;
                }
            }
        }
    }

    /**
     * Only static members are used; the constructor is private so no instances are made.
     */
    private FengTailShapes() {
    }
}
