package com.elneren.wukong.client.boss.sonofstones;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Son of Stones model as pure data: a list of bones, each with its boxes. The texture
 * layout is derived from the same data by {@link #pack}.
 *
 * <p>Left/right limbs are built twice through {@link Builder#sides}; the left-hand boxes are
 * mirrored about x = 0 and reuse the texture rect of their right-hand twin.
 */
public final class SonOfStonesShapes {

    /** Texture sheet dimensions (used both for packing and UVs). */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;

    public static final int PAINT = 4;

    public enum Kind { LIMB, BODY, FISSURE, STONE_MOSS, STONE_DARK, KNUCKLE, CRYSTAL, BARK, LEAF, ROOT }

    /**
     * One cuboid of a bone. {@code x/y/z} is the min corner in the bone's coordinates,
     * {@code w/h/d} the size, and {@code grow} inflates the box outward.
     */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;        // left-hand copy that reuses its right-hand twin's texture
        public final Kind kind;
        /** Texture-sharing key; a mirrored box reuses the rect of the box with the same key. */
        public final String share;
        public int u, v; // top-left of its unfolded-net rect, filled by pack

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror; this.kind = kind;
            this.share = share;
        }

        /** Unfolded net width. */
        public int texWidth() { return 2 * (w + d); }
        /**
         * Example: the 15×7×11 hips box unfolds to 2·(15+11) = 52 wide and 11+7 = 18 high.
         */
        public int texHeight() { return d + h; }
    }

    /** One skeleton bone: pivot, rotation and boxes. */
    public static final class Bone {
        public final String name;
        /** Name of the parent bone, or null for the root ("whole"). */
        public final String parent;
        public final float px, py, pz, rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    /** Pivot height of the hips bone relative to the root bone. */
    public static final float HIPS_Y = -12.8F;

    private static List<Bone> SON;

    /** The bone list, built once with the texture layout already packed. */
    public static synchronized List<Bone> bones() {
        // Build and pack run together under the lock, so every caller gets the same shared list,
        // and its u/v values are already filled in.
        if (SON == null) {
            SON = build();
            pack(SON, TEX_W, TEX_H);
        }
        return SON;
    }

    /** Fluent builder so the piece stream below stays readable. */
    static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        /**
         * Only sides() changes this, and it sets it back to 0 afterwards, so any bone added
         * outside sides() is a center bone with an unprefixed name.
         */
        int side = 0;            // 0: center, -1: right hand (x<0), +1: left hand
        String sideName = "";

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = side == 0 ? name : sideName + name;
            // Sided copies chain to the sided copy of their parent, if there is one.
            String fullParent = parent == null ? null
                    : (side != 0 && bones.containsKey(sideName + parent) ? sideName + parent : parent);
            // Mirroring about x = 0 negates the pivot x and the rotations about y and z. Pitch
            // (rx) is left unchanged. Example: right thigh rz 6 becomes -6 on the left.
            float sx = side > 0 ? -1f : 1f;     // left pieces are mirrored about x = 0
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // A left bone's boxes take the key of the matching right bone, so left box i finds
            // right box i. This needs both passes of a sides() body to add the same boxes in the
            // same order.
            String baseName = current.name.startsWith("left_")
                    ? "right_" + current.name.substring("left_".length())
                    : current.name;
            // The key is the bone name plus the box index within that bone, e.g. "right_shin#1"
            // for the knee knot. A center bone keeps its own name.
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // Mirror the corner about x = 0.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /** Run the body twice, emitting right-hand (side = -1) and left-hand (side = +1) copies. */
        void sides(Runnable each) {
            // The right-hand copy is always emitted first, so in the bone list each right bone
            // comes before its left counterpart.
            for (int s : new int[]{-1, 1}) {
                side = s;
                sideName = s < 0 ? "right_" : "left_";
                each.run();
            }
            side = 0;
            sideName = "";
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        b.bone("whole", null, 0f, 24f, 0f, 0f, 0f, 0f);

        // ── hips and legs ────────────────────────────────────────────────────────────────────
        b.bone("hips", "whole", 0f, HIPS_Y, 0f, 0f, 0f, 0f)
                .box(-7.5f, -3f, -5.5f, 15, 7, 11, Kind.BODY)
                .box(-6.5f, -2f, 2.5f, 13, 6, 6, 0.4f, Kind.STONE_DARK);

        b.sides(() -> {
            b.bone("thigh", "hips", -4.5f, 1.5f, 0f, -16f, 0f, 6f)
                    .box(-4f, -1f, -4f, 8, 6, 8, 0.3f, Kind.LIMB);
            b.bone("shin", "thigh", 0f, 4.5f, 0f, 24f, 0f, -3f)                    // knee: pitch + a twist
                    .box(-3.5f, -0.5f, -3.5f, 7, 5, 7, 0.2f, Kind.LIMB)
                    .box(-2.5f, -1.5f, -4.6f, 5, 3, 2, Kind.KNUCKLE);              // knee knot
            b.bone("foot", "shin", 0f, 4f, 0f, -8f, 0f, -3f)
                    .box(-4.5f, 0f, -6f, 9, 3, 10, Kind.STONE_DARK)
                    .box(-4.5f, 0.8f, -7.6f, 9, 2, 2, Kind.KNUCKLE);               // toe knot
        });

        // ── belly ────────────────────────────────────────────────────────────────────────────
        b.bone("belly", "hips", 0f, -2f, 0f, 7f, 0f, 0f)
                .box(-8f, -8f, -6f, 16, 9, 12, Kind.FISSURE)
                .box(-7.5f, -7f, -6.8f, 5, 6, 1, Kind.BODY)                        // rib plates
                .box(2.5f, -7f, -6.8f, 5, 6, 1, Kind.BODY);

        // ── the dangling roots; some of them split into a tip bone ───────────────────────────
        b.bone("roots", "belly", 0f, 0.5f, -5f, 0f, 0f, 0f);
        // x, length, z, rz angle, tip rz angle (0 = no tip)
        float[][] roots = {
                {-6.0f,  9f,  -0.6f,  8f,   0f},
                {-4.6f, 12f,   0.4f,  4f,  22f},
                {-3.2f, 10f,  -0.2f, -3f,   0f},
                {-1.6f, 13f,   0.5f,  5f, -18f},
                { 0.0f, 11f,  -0.4f, -2f,   0f},
                { 1.6f, 14f,   0.3f, -6f,  20f},
                { 3.2f, 10f,  -0.5f,  4f,   0f},
                { 4.6f, 12f,   0.2f, -5f, -24f},
                { 6.0f,  9f,  -0.3f, -9f,   0f},
                {-2.4f,  8f,   1.2f, 10f,   0f},
                { 2.4f,  9f,   1f,  -10f,  16f}
        };
        // A tip value of exactly 0 means no tip. The exact float compare works because the table
        // holds literals.
        for (int i = 0; i < roots.length; i++) {
            float[] r = roots[i];
            int len = (int) r[1];
            // Example: len 13 gives ceil(7.8) = 8 for the upper box. The tip box is then 13 - 8 +
            // 1 = 6 long, one unit extra to cover the overlap made by its pivot sitting at top -
            // 0.5.
            int top = r[4] == 0f ? len : (int) Math.ceil(len * 0.6f);   // tipped roots split mid-way
            // The root pitch cycles through 6, 10 and 14 by index, e.g. root4 gets 10.
            b.bone("root" + i, "roots", r[0], -1f, r[2], 6f + (i % 3) * 4f, 0f, r[3])
                    .box(-1f, 0f, -1f, 2, top, 2, Kind.ROOT);
            if (r[4] != 0f) {
                b.bone("root" + i + "_tip", "root" + i, 0f, top - 0.5f, 0f, 8f, 0f, r[4])
                        .box(-0.5f, 0f, -0.5f, 1, len - top + 1, 1, Kind.ROOT);
            }
        }

        // ── chest ────────────────────────────────────────────────────────────────────────────
        b.bone("chest", "belly", 0f, -7f, 0.5f, 11f, 0f, 0f)
                .box(-9f, -8f, -7.5f, 18, 8, 15, Kind.FISSURE)
                .box(-7f, -12f, -6.5f, 14, 4, 13, Kind.FISSURE)               // clavicle ridge
                .box(-8f, -10f, -8.8f, 6, 7, 2, 0.2f, Kind.BODY)              // pectoral plates
                .box(2f, -10f, -8.8f, 6, 7, 2, 0.2f, Kind.BODY)
                .box(-8f, -9f, 0f, 7, 8, 8, 0.5f, Kind.STONE_MOSS)            // mossy stone lumps
                .box(1f, -9f, 0f, 7, 8, 8, 0.5f, Kind.STONE_MOSS)
                .box(-5f, -8f, 6.5f, 10, 7, 2, Kind.STONE_DARK);

        b.sides(() -> {
            b.bone("shoulder", "chest", -8f, -6.5f, -1f, 0f, 0f, 18f)
                    .box(-4f, -4f, -4f, 7, 7, 8, 0.5f, Kind.STONE_MOSS);
            b.bone("upper_arm", "shoulder", -0.5f, 2f, 0f, -24f, 0f, -12f)
                    .box(-3.5f, -1f, -3.5f, 7, 12, 7, 0.3f, Kind.LIMB);
            b.bone("forearm", "upper_arm", 0f, 10.5f, 0f, -18f, 0f, -3f)
                    .box(-4f, -0.5f, -4f, 8, 10, 8, 0.3f, Kind.LIMB)
                    .box(-2.5f, -2f, 1.5f, 5, 5, 4, Kind.STONE_DARK);
            b.bone("hand", "forearm", 0f, 9.5f, 0f, 12f, 0f, 0f)
                    .box(-4.5f, -0.5f, -4f, 9, 5, 8, 0.2f, Kind.LIMB);
            // four fingers, each bent a little more than the last
            for (int i = 0; i < 4; i++) {
                // Finger pivots on the right hand sit at x -3.4, -1.1, 1.2 and 3.5, and their
                // pitch rises 14, 16, 18, 20. The left hand gets these x values negated.
                float fx = -3.4f + i * 2.3f;
                b.bone("finger" + i, "hand", fx, 3.5f, -3.5f, 14f + i * 2f, 0f, 0f)
                        .box(-1.25f, 0f, -1.25f, 3, 3, 3, Kind.KNUCKLE);
            }
            b.bone("thumb", "hand", 4f, 2.5f, -2f, 0f, 0f, -18f)
                    .box(-1.5f, 0f, -1.5f, 3, 3, 3, Kind.KNUCKLE);
        });

        // ── neck and head ────────────────────────────────────────────────────────────────────
        b.bone("neck", "chest", 0f, -11f, -2f, -4f, 0f, 0f)
                .box(-6f, -6f, -5.5f, 12, 7, 11, Kind.FISSURE)
                .box(-6.5f, -4.5f, 1f, 13, 5, 5, 0.3f, Kind.STONE_MOSS);

        b.bone("head", "neck", 0f, -5.5f, -1f, 5f, 0f, 0f)
                .box(-4.5f, -6f, -4.5f, 9, 6, 9, Kind.FISSURE)
                .box(-5.3f, -5f, -2f, 2, 4, 5, 0.2f, Kind.STONE_MOSS)
                .box(3.3f, -4f, -1.5f, 2, 3, 4, 0.2f, Kind.BODY);

        // ── peak and crystal crown on top of the head ────────────────────────────────────────
        b.bone("peak", "head", 0f, -5.5f, -0.5f, 5f, 0f, 0f)
                .box(-3f, -5f, -3f, 6, 5, 6, Kind.FISSURE);
        b.bone("crown", "peak", 0f, -4.5f, -0.2f, 0f, 0f, 0f)
                .box(-3.5f, -1.5f, -3.5f, 7, 2, 7, Kind.CRYSTAL);            // collar of crystals at the base

        // length, thickness, x, z, rx angle, rz angle
        float[][] crystals = {
                {6f, 4f, 0f,  0.3f,  -6f,    2f},
                {5f, 3f, -2.2f, 0.4f, 6f, 34f},
                {5f, 3f, 2.2f, 0f,   -6f,  -36f},
                {5f, 3f, 0.4f, 2.2f, 38f,  -6f},
                {4f, 3f, -1.2f, -2.2f, -36f, 18f},
                {4f, 2f, 2.2f, 2f,   32f, -44f},
                {4f, 2f, -2.4f, 2f,  28f,  46f},
                {3f, 2f, 1.6f, -2.4f, -42f, -26f}
        };
        for (int i = 0; i < crystals.length; i++) {
            float[] c = crystals[i];
            // The casts truncate. The cap box below is one unit thinner, e.g. thick 3 gives a
            // 2-wide cap. Math.max keeps the cap at least 1 wide.
            int len = (int) c[0], thick = (int) c[1];
            // The yaw steps 23 degrees per crystal (0 up to 161) so the spikes fan around the
            // crown.
            b.bone("crystal" + i, "crown", c[2], -1f, c[3], c[4], i * 23f, c[5])
                    .box(-thick / 2f, -len, -thick / 2f, thick, len, thick, Kind.CRYSTAL)
                    .box(-(thick - 1) / 2f, -len - 2f, -(thick - 1) / 2f, Math.max(1, thick - 1), 2, Math.max(1, thick - 1), Kind.CRYSTAL);
        }

        b.bone("face_crystals", "head", -1f, -3.5f, -4.6f, 0f, 0f, 0f)
                .box(-1f, -2f, -1.2f, 2, 3, 2, Kind.CRYSTAL)
                .box(1.2f, -0.5f, -1f, 2, 2, 2, Kind.CRYSTAL);

        // ── small trees growing on the chest ─────────────────────────────────────────────────
        b.bone("tree_left", "chest", 7.5f, -11f, 4f, -24f, 0f, -24f)
                .box(-1f, -5f, -1f, 2, 6, 2, Kind.BARK)                       // trunk
                .box(-4f, -9f, -3.5f, 8, 5, 7, Kind.LEAF)                     // canopy
                .box(-2.5f, -11f, -2.5f, 5, 2, 5, Kind.LEAF);
        b.bone("tree_right", "chest", -7.5f, -10.5f, 6f, -30f, 0f, 26f)
                .box(-0.5f, -4f, -0.5f, 1, 5, 1, Kind.BARK)
                .box(-3f, -8f, -2.5f, 6, 4, 5, Kind.LEAF)
                .box(-1.5f, -9.5f, -1.5f, 3, 2, 3, Kind.LEAF);
        b.bone("tree_back", "chest", 1.5f, -6f, 8f, -62f, 0f, 6f)
                .box(-0.5f, -4f, -0.5f, 1, 5, 1, Kind.BARK)
                .box(-3f, -8f, -2.5f, 6, 4, 5, Kind.LEAF);

        // ── a branch arcing off the chest ────────────────────────────────────────────────────
        b.bone("branch", "chest", 7f, -10.5f, -2f, -6f, 0f, 66f)
                .box(-1f, -10f, -1f, 2, 10, 2, Kind.BARK);
        b.bone("branch2", "branch", 0f, -9.5f, 0f, 10f, 14f, -22f)
                .box(-1f, -8f, -1f, 2, 8, 2, Kind.BARK);
        b.bone("branch3", "branch2", 0f, -7.5f, 0f, -16f, 0f, 30f)
                .box(-0.5f, -6f, -0.5f, 1, 6, 1, Kind.BARK);
        b.bone("twig", "branch2", 0f, -3.5f, 0f, -30f, 0f, -50f)
                .box(-0.5f, -5f, -0.5f, 1, 5, 1, Kind.BARK);
        b.bone("twig2", "branch", 0f, -6f, 0f, 24f, 0f, 46f)
                .box(-0.5f, -4f, -0.5f, 1, 4, 1, Kind.BARK);
        b.bone("twig3", "branch3", 0f, -4f, 0f, 0f, 0f, -40f)
                .box(-0.5f, -3f, -0.5f, 1, 3, 1, Kind.BARK);

        // ── a second branch on the other side of the back ────────────────────────────────────
        b.bone("branch_back", "chest", -6f, -8f, 5f, -30f, -20f, -60f)
                .box(-1f, -8f, -1f, 2, 8, 2, Kind.BARK);
        b.bone("branch_back2", "branch_back", 0f, -7.5f, 0f, 12f, 0f, 30f)
                .box(-0.5f, -6f, -0.5f, 1, 6, 1, Kind.BARK);
        b.bone("branch_back3", "branch_back", 0f, -4f, 0f, -20f, 0f, -44f)
                .box(-0.5f, -4f, -0.5f, 1, 4, 1, Kind.BARK);

        // LinkedHashMap keeps declaration order, so each parent precedes its children. A repeated
        // name would replace the earlier bone but keep its original position.
        return new ArrayList<>(b.bones.values());
    }

    /** Packs every (non-mirrored) box's unfolded net into the sheet as shelf rectangles. */
    static void pack(List<Bone> bones, int texW, int texH) {
        List<Box> all = new ArrayList<>();
        Map<String, Box> placed = new HashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                // Mirrored boxes take no sheet space; they get their rect in the second pass.
                if (!box.mirror) all.add(box);
            }
        }
        // Tallest-then-widest shelf packing.
        all.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Box::texWidth, Comparator.reverseOrder()));
        // shelf is the height of the current row. Because of the sort, the first box on each row
        // is its tallest.
        int x = 0, y = 0, shelf = 0;
        for (Box box : all) {
            int w = box.texWidth(), h = box.texHeight();
            // Start a new row below the current one when the box no longer fits across.
            if (x + w > texW) { x = 0; y += shelf; shelf = 0; }
            // Running out of height fails loudly instead of letting nets overlap.
            if (y + h > texH) throw new IllegalStateException("Son of Stones texture layout overflow at " + box.share);
            box.u = x;
            box.v = y;
            // Each non-mirrored key is unique, because center bone names are unique and the index
            // makes each key within a bone distinct.
            placed.put(box.share, box);
            x += w;
            shelf = Math.max(shelf, h);
        }
        // Mirrored boxes reuse the exact rect of their right-hand twin.
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                if (box.mirror) {
                    Box twin = placed.get(box.share);
                    // A mirrored box with no placed twin means the two sides were built
                    // differently.
                    if (twin == null) throw new IllegalStateException("no right-hand twin for " + box.share);
                    box.u = twin.u;
                    box.v = twin.v;
                }
            }
        }
    }

    private SonOfStonesShapes() {}
}
