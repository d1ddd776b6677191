package com.elneren.wukong.client.boss.fatherofstones;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Father of Stones' shape tree: a hierarchy of bones, each carrying boxes.
 *
 * Boxes are authored for the right side and mirrored to the left by {@link Builder#sides}. Every box carries a
 * {@link Box#share} key: mirrored left and right copies share one texture patch, while every other box gets its own.
 * The 256x256 texture packs itself: boxes sort tallest-first into rows, and a full texture throws when the bones are
 * first built.
 */
public final class FatherOfStonesShapes {

    /** Which part of the body a box is made of. */
    public enum Kind { STONE, STONE_DARK, BULGE, BELLY, BACK, DOME, FACE, BROW, NOSE, LIP, SNOUT, JAW, SPINE, HORN,
                       BARBEL, HAND, FINGER, CLAW, FOOT }

    public static final int TEX_W = 256, TEX_H = 256;

    public static final int PAINT = 4;

    /** The bone and offset at which the Father is gripped. */
    public static final String GRIP_BONE = "right_hand";
    public static final float[] GRIP = { 0f, 4f, -4.6f };

    /**
     * One box of a bone. Boxes with the same share key must have the same w, h and d, because pack
     * places every member of a group at its first member's patch and sizes that patch from the
     * first member alone.
     */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final boolean mirror;
        public final Kind kind;
        public final String share;
        public final float grow;
        // Texture patch position, written by pack.
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, boolean mirror, Kind kind, String share) {
            this(x, y, z, w, h, d, mirror, kind, share, 0f);
        }

        Box(float x, float y, float z, int w, int h, int d, boolean mirror, Kind kind, String share, float grow) {
            this.grow = grow;
            this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
            this.mirror = mirror; this.kind = kind; this.share = share;
        }

        /** Size of the box's patch in the texture. */
        public int texWidth() { return 2 * (w + d); }
        /**
         * Example: a 20x9x14 box needs a patch 2*(20+14) = 68 wide and 14+9 = 23 tall.
         */
        public int texHeight() { return d + h; }
    }

    public static final class Bone {
        public final String name, parent;
        public final float px, py, pz, rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();
        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent; this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    private static List<Bone> cached;

    /**
     * Built and packed once under the class lock, so every caller gets the same Box objects with u
     * and v already written. Boxes added afterwards would never be packed.
     */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached, TEX_W, TEX_H);
        }
        return cached;
    }

    /**
     * Fluent authoring state: boxes are added to the current bone. Shapes are authored for the RIGHT side;
     * {@link #sides} switches the side, and the left side mirrors each box across x.
     */
    static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0;      // 0 = centre, -1 right, +1 left
        String sideName = "";
        final Map<String, Integer> bulges = new HashMap<>();

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            // Off centre, names get the side prefix, so "thigh" becomes "right_thigh" or
            // "left_thigh".
            String full = side == 0 ? name : sideName + name;
            // A side parents to its own side wherever such a bone exists, otherwise to the named one.
            String fullParent = parent == null ? null
                    : side != 0 && bones.containsKey(sideName + parent) ? sideName + parent : parent;
            // The left side mirrors across x: the pivot's x and the y and z rotations change sign,
            // but x rotation does not. The right thigh's pivot x of -5 becomes 5 on the left, and
            // its z rotation of 6 becomes -6.
            float sx = side > 0 ? -1f : 1f;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            // A repeated name replaces the earlier bone in the map and keeps that bone's place in
            // the order.
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, kind, 0f);
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind, float grow) {
            // A left box shares its patch with the matching right box, so both sides are skinned alike.
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            // The key is the right-side bone name plus the box's index on that bone, so left and
            // right match only when both sides add the same boxes in the same order.
            String share = baseName + "#" + current.boxes.size();
            // Only the left side (+1) is mirrored; centre and right boxes stay as authored. A toe
            // at x 2.3 with width 2 spans 2.3..4.3 and lands at -4.3..-2.3.
            if (side > 0) {
                // Mirror across x: x -> -x - w.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, true, kind, share, grow));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, false, kind, share, grow));
            }
            return this;
        }

        /** A box with its edges chamfered by {@code b}, built from three overlapping boxes. */
        Builder rbox(float x, float y, float z, int w, int h, int d, int b, Kind kind) {
            // Each of the three boxes runs full length along one axis and is inset by b on the
            // other two, so their union is the box with every edge cut back by b. b must stay
            // below half the smallest side, or the insets reach zero or go negative. A 20x9x14 box
            // with b 3 gives 20x3x8, 14x9x8 and 14x3x14.
            if (b <= 0) return box(x, y, z, w, h, d, kind);
            box(x, y + b, z + b, w, h - 2 * b, d - 2 * b, kind);
            box(x + b, y, z + b, w - 2 * b, h, d - 2 * b, kind);
            box(x + b, y + b, z, w - 2 * b, h - 2 * b, d, kind);
            return this;
        }

        private static int bevelFor(int w, int h, int d) {
            // A smallest side of 7 or more gives a bevel of 2, 4 to 6 gives 1, and anything
            // smaller gives a plain box. Either way the rbox insets stay positive; a 5x7x7 lump
            // gets 1.
            int m = Math.min(w, Math.min(h, d));
            return m >= 7 ? 2 : m >= 4 ? 1 : 0;
        }

        /**
         * A lump on its own child bone of the current bone, chamfered according to its size.
         */
        Builder bulge(float px, float py, float pz, float rx, float ry, float rz,
                      float x, float y, float z, int w, int h, int d, Kind kind) {
            Bone owner = current;
            // Lumps are counted per owner from 0 and named owner_b0, owner_b1 and so on. The owner
            // name already carries its side prefix, so box() pairs a left lump's patches with the
            // right one.
            int n = bulges.merge(owner.name, 1, Integer::sum) - 1;
            // Pivot and rotations mirror exactly as in bone().
            float sx = side > 0 ? -1f : 1f;
            Bone bulge = new Bone(owner.name + "_b" + n, owner.name, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(bulge.name, bulge);
            // Boxes go to the lump bone only while rbox runs. current is then restored so chained
            // calls keep adding to the owner.
            current = bulge;
            rbox(x, y, z, w, h, d, bevelFor(w, h, d), kind);
            current = owner;
            return this;
        }

        /**
         * A mirrored pair of lumps on the current bone, one on each side, authored once for the right. Both copies
         * share one texture patch.
         */
        Builder bulges(float px, float py, float pz, float rx, float ry, float rz,
                       float x, float y, float z, int w, int h, int d, Kind kind) {
            int was = side;
            String wasName = sideName;
            Bone owner = current;
            for (int s : new int[] { -1, 1 }) {
                // Each side has its own counter, keyed by owner name plus -1 or 1, so both copies
                // get the same n and their names differ only in the _right or _left ending.
                int n = bulges.merge(owner.name + s, 1, Integer::sum) - 1;
                float sx = s > 0 ? -1f : 1f;
                Bone bulge = new Bone(owner.name + "_b" + n + (s < 0 ? "_right" : "_left"),
                        owner.name, px * sx, py, pz, rx, ry * sx, rz * sx);
                bones.put(bulge.name, bulge);
                current = bulge;
                // With side set to s, box() mirrors the +1 copy.
                side = s;
                sideName = "";
                // The _left name does not start with left_, so box()'s own share key would not
                // pair the copies. Every box is rewritten to one key taken from the right copy's
                // name.
                String share = owner.name + "_b" + n + "_right";
                int before = bulge.boxes.size();
                rbox(x, y, z, w, h, d, bevelFor(w, h, d), kind);
                for (int i = before; i < bulge.boxes.size(); i++) {
                    Box b = bulge.boxes.get(i);
                    // This constructor has no grow argument, so the rewritten boxes carry grow 0.
                    bulge.boxes.set(i, new Box(b.x, b.y, b.z, b.w, b.h, b.d, b.mirror,
                            b.kind, share + "#" + i));
                }
            }
            // Restoring the caller's side, prefix and bone lets the chain continue where it was.
            side = was;
            sideName = wasName;
            current = owner;
            return this;
        }

        /** Sets the side for the following bones: -1 right, +1 left, 0 centre. */
        void sides(int side) {
            this.side = side;
            sideName = side < 0 ? "right_" : side > 0 ? "left_" : "";
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();
        b.bone("whole", null, 0, 10, 4, 0, 0, 0);
        b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0)
                .rbox(-10, -4, -7, 20, 9, 14, 3, Kind.STONE)
                .bulges(-4.8f, 1, 5.5f, 0, 0, 0, -4.5f, -4, -2.5f, 9, 8, 6, Kind.BULGE);
        // The right side (-1) is built before the left, so the first member of each share group,
        // which pack measures, is the right-side box.
        for (int side : new int[] { -1, 1 }) {
            b.sides(side);
            // "pelvis" has no side copy, so both thighs hang off the centre pelvis. Shin and foot
            // find the thigh and shin of their own side.
            b.bone("thigh", "pelvis", -5, 2.5f, -0.5f, -24, 0, 6)
                    .rbox(-5, -2.5f, -5, 10, 10, 10, 3, Kind.STONE)
                    .bulge(-3.6f, 2, -0.5f, 0, 0, 3, -2.5f, -3.5f, -3.5f, 5, 7, 7, Kind.BULGE);
            b.bone("shin", "thigh", 0, 6, 0, 30, 0, -6)
                    .rbox(-4, -0.5f, -4, 8, 6, 8, 2, Kind.STONE)
                    .bulge(0, 1.5f, 2.5f, 4, 0, 0, -3, -2.5f, -1.5f, 6, 5, 3, Kind.BULGE);
            b.bone("foot", "shin", 0, 4.5f, 0, -6, -6, 0)
                    .rbox(-4.5f, -0.5f, -6.5f, 9, 2, 10, 0, Kind.FOOT)
                    .box(-4.3f, 0.3f, -8.6f, 2, 1, 3, Kind.FOOT)
                    .box(-1, 0.3f, -9.2f, 2, 1, 3, Kind.FOOT)
                    .box(2.3f, 0.3f, -8.6f, 2, 1, 3, Kind.FOOT);
        }
        // Back to centre; otherwise every following bone would take the last side's left_ prefix
        // and be mirrored.
        b.sides(0);
        b.bone("belly", "whole", 0, -1.5f, 0, 24, 0, 0)
                .rbox(-10, -10, -8, 20, 11, 17, 3, Kind.STONE)
                .rbox(-8, -9, -10, 16, 9, 4, 1, Kind.BELLY)
                .bulges(-4.5f, -5.5f, 7.5f, 0, 3, 0, -4.5f, -4.5f, -2.5f, 9, 9, 4, Kind.BULGE);
        b.bone("chest", "belly", 0, -8.5f, 0.5f, 16, 0, 0)
                .rbox(-8, -7, -6.5f, 16, 7, 13, 3, Kind.STONE)
                .bulges(-4, -4, -6.5f, -3, 3, 0, -4, -3, -1.5f, 8, 6, 3, Kind.BULGE)
                .bulges(-4, -4, 5.5f, 3, 4, 0, -4, -4, -2.5f, 8, 8, 4, Kind.BULGE);
        b.bone("hump", "chest", 0, -6, 2, -10, 0, 0)
                .rbox(-6, -3, -4.5f, 12, 4, 9, 1, Kind.BACK);
        b.bone("head", "chest", 0, -6.5f, -4.5f, -30, 0, 0)
                .rbox(-5.5f, -6, -5, 11, 7, 10, 2, Kind.DOME)
                .rbox(-5, -9, -4.5f, 10, 6, 9, 1, Kind.DOME)
                .rbox(-4.5f, -11.5f, -4, 9, 4, 8, 1, Kind.DOME)
                .rbox(-3.5f, -13, -3, 7, 3, 6, 1, Kind.DOME)
                .box(-2, -13.8f, -1.5f, 4, 1, 3, Kind.DOME)
                .rbox(-5, -5.5f, -6, 10, 2, 2, 0, Kind.BROW)
                .box(-4, -4, -5.5f, 8, 2, 1, Kind.FACE)
                .box(-1, -4, -6.5f, 2, 2, 2, Kind.NOSE)
                .rbox(-3, -3, -8.5f, 6, 4, 4, 1, Kind.NOSE)
                .rbox(-5, -1.2f, -7, 10, 2, 3, 0, Kind.LIP)
                .bulges(-4.9f, -1, -3.5f, 0, 5, 0, -1.5f, -2, -2.5f, 3, 4, 5, Kind.BULGE);
        b.bone("jaw", "head", 0, 0.8f, -3, 0, 0, 0)
                .rbox(-5, 0, -4, 10, 3, 6, 1, Kind.JAW);
        // The crown quills: x, y, z, x rotation and length of each.
        float[][] crown = { { -2, -13.4f, -0.6f, -14, 7 }, { 0.3f, -14, -1, -22, 8 }, { 2.2f, -13.3f, 0.2f, -30, 6 } };
        for (int i = 0; i < crown.length; i++) {
            float[] c = crown[i];
            // Box sizes are whole numbers, so the length is cast to int.
            int h = (int) c[4];
            // z rotation is 9 degrees per unit of x, fanning the quills to -18, 2.7 and 19.8
            // degrees.
            b.bone("quill" + i, "head", c[0], c[1], c[2], c[3], 0, c[0] * 9)
                    .box(-0.5f, -h, -0.5f, 1, h, 1, Kind.SPINE, -0.25f);
        }
        for (int side : new int[] { -1, 1 }) {
            b.sides(side);
            for (int i = 0; i < 3; i++) {
                // For i = 0, 1, 2: pivot y is -9, -7.4 and -5.8; x rotation is -28, -42 and -56; z
                // rotation is -50, -67 and -84; length is 7, 6 and 5.
                b.bone("side_quill" + i, "head", -5.2f, -9 + i * 1.6f, -1.5f + i * 1.2f, -28 - i * 14, 0, -(50 + i * 17))
                        .box(-0.5f, -(7 - i), -0.5f, 1, 7 - i, 1, Kind.SPINE, -0.25f);
            }
            // Each barbel is a chain of three bones.
            b.bone("barbel", "head", -4.9f, -0.2f, -6.5f, -12, 0, 6)
                    .box(-0.5f, 0, -0.5f, 1, 6, 1, Kind.BARBEL, -0.2f);
            // Each link sits 5.6 along its 6-long parent, so consecutive boxes overlap by 0.4.
            b.bone("barbel2", "barbel", 0, 5.6f, 0, 8, 0, -4)
                    .box(-0.5f, 0, -0.5f, 1, 6, 1, Kind.BARBEL, -0.2f);
            b.bone("barbel3", "barbel2", 0, 5.6f, 0, 8, 0, -3)
                    .box(-0.5f, 0, -0.5f, 1, 5, 1, Kind.BARBEL, -0.2f);
        }
        b.sides(0);
        // A single whisker chain of three bones off the head.
        b.bone("whisker", "head", -3.4f, -1.6f, -7.3f, -20, 30, -55)
                .box(-0.5f, -6, -0.5f, 1, 6, 1, Kind.BARBEL, -0.2f);
        // These links run toward negative y, the opposite way from the barbels, again 5.6 apart on
        // boxes 6 long.
        b.bone("whisker2", "whisker", 0, -5.6f, 0, -35, 0, 18)
                .box(-0.5f, -6, -0.5f, 1, 6, 1, Kind.BARBEL, -0.2f);
        b.bone("whisker3", "whisker2", 0, -5.6f, 0, -40, 0, 18)
                .box(-0.5f, -5, -0.5f, 1, 5, 1, Kind.BARBEL, -0.2f);

        for (int side : new int[] { -1, 1 }) {
            b.sides(side);
            b.bone("arm", "chest", -7.5f, -5, -0.5f, -36, 0, 12)
                    .rbox(-3.5f, -2, -3.5f, 7, 10, 7, 2, Kind.STONE)
                    .bulge(-0.5f, -0.5f, 0, 0, 0, 4, -3.5f, -3, -3.5f, 7, 6, 7, Kind.BULGE);
            b.bone("forearm", "arm", 0, 8.5f, 0, -26, 0, -8)
                    .rbox(-4, -1, -4, 8, 9, 8, 2, Kind.STONE)
                    .bulge(-3.5f, 2.5f, 0, 0, 0, 3, -1.5f, -3, -3, 3, 7, 6, Kind.BULGE);
            b.bone("hand", "forearm", 0, 7.5f, 0, 10, 0, 0)
                    .rbox(-4, 0, -3.5f, 8, 4, 7, 1, Kind.HAND);
            // Four clawed fingers and a clawed thumb on each hand.
            float[] fx = { -2.9f, -1.0f, 1.0f, 2.9f };
            for (int i = 0; i < fx.length; i++) {
                // A z rotation of (i - 1.5) * -4 spreads the fingers to 6, 2, -2 and -6 degrees.
                b.bone("finger" + i, "hand", fx[i], 3.6f, -2.4f, 12, 0, (i - 1.5f) * -4)
                        .box(-0.9f, 0, -0.9f, 2, 4, 2, Kind.FINGER);
                // The claw starts 3.8 along the 4-long finger, overlapping it by 0.2.
                b.bone("finger" + i + "_claw", "finger" + i, 0, 3.8f, 0, 22, 0, 0)
                        .box(-0.5f, 0, -0.6f, 1, 3, 1, Kind.CLAW);
            }
            b.bone("thumb", "hand", -3.4f, 2, -1.8f, 20, 0, 40).box(-1, 0, -1, 2, 3, 2, Kind.FINGER);
            b.bone("thumb_claw", "thumb", 0, 2.8f, 0, 20, 0, 0).box(-0.5f, 0, -0.5f, 1, 2, 1, Kind.CLAW);
        }
        b.sides(0);
        // Insertion order puts each parent before its children. The model builders rely on this
        // when they look parents up by name.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Row-pack every share group into the texture, tallest first, writing each box's patch position. Grouping is what
     * lets the left and right copies of a mirrored box land on identical texels.
     */
    static void pack(List<Bone> bones, int texW, int texH) {
        // Boxes are grouped by share key in first-seen order.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        // One representative per group: its members share one patch, hence one size.
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) order.add(group.get(0));
        // Sorting tallest first, then widest, means the first box in each row sets that row's
        // height.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        // Box does not override equals, so this map is keyed by object identity.
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One spare texel to the right of and below each patch keeps neighbours apart. The
            // 68x23 patch of a 20x9x14 box takes a 69x24 slot.
            int w = box.texWidth() + 1, h = box.texHeight() + 1;
            // Once the next slot would pass the right edge, a new row starts below the tallest
            // patch of the current row.
            if (x + w > texW) { x = 0; y += rowHeight; rowHeight = 0; }
            // Running past the bottom throws rather than letting patches overlap.
            if (y + h > texH) {
                throw new IllegalStateException("The Father of Stones' texture is full");
            }
            places.put(box, new int[] { x, y });
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every member of a group, left and right alike, gets the representative's u and v.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private FatherOfStonesShapes() {}
}
