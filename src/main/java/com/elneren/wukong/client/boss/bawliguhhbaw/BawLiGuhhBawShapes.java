/*
 * Describes the boss model and its tongue as plain data: trees of named bones, each with a pivot,
 * a rotation in degrees and a list of cuboid boxes. A private builder adds bones in order,
 * prefixes side names, mirrors left-side bones and boxes across x, and gives every box a share
 * key. bones() and tongueBones() each build their list once under the class lock, then pack one
 * texture region per share key and write its u and v into every box with that key. Later calls
 * return the same cached, already-packed list.
 */
package com.elneren.wukong.client.boss.bawliguhhbaw;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class BawLiGuhhBawShapes {

    /**
     * Atlas size for the body packing; pack throws once the shelves run past TEX_H.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 128;

    public static final int PAINT = 4;

    public static final float BODY_LEAN = 30.0F;
    /**
     * Tilts in degrees, used as the x rotation of the chest, head and apron bones.
     */
    public static final float CHEST_TILT = -3.0F;
    public static final float HEAD_TILT = -25.0F;
    public static final float APRON_TILT = 36.0F;

    public static final float[] MOUTH = {0.0F, 1.0F, -12.5F};

    /**
     * Atlas size for the tongue packing, which createLayer in the tongue class must match.
     */
    public static final int TONGUE_TEX_W = 64;
    public static final int TONGUE_TEX_H = 64;

    /**
     * Region tag kept on each box; neither the builder nor pack looks at it.
     */
    public enum Kind {
        BELLY,
        HEM,
        SASH,
        APRON,
        STRIP,

        CHEST,
        HUMP,
        SKULL,
        BROW,
        SNOUT,
        CHEEK,
        EYE,

        HORN,

        JAW,

        CHIN,
        SAC,

        LIMB,
        SLEEVE,
        WRAP,

        PALM,
        DIGIT,
        FOOT,

        TPLATE,
        TRIM,
        TPALM,
        TFINGER,
        TCLAW
    }

    /**
     * One cuboid offset from its bone's pivot, with whole-unit size and a grow inflation. Boxes
     * with equal share keys reuse one texture region. u and v start at zero and are set by pack.
     */
    public static final class Box {
        public final float x;
        public final float y;
        public final float z;
        public final int w;
        public final int h;
        public final int d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;

        public final String share;
        public int u;
        public int v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind,
                String share) {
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
         * Footprint of a standard cuboid unwrap: two widths and two depths across, depth plus
         * height down. For example, BELLY (17, 11, 14) needs 62 by 25.
         */
        public int texWidth() { return 2 * (w + d); }
        public int texHeight() { return d + h; }
    }

    /**
     * A pivot and rotation in degrees, relative to the parent named by parent. It is null for a
     * root bone.
     */
    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px;
        public final float py;
        public final float pz;
        public final float rx;
        public final float ry;
        public final float rz;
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
     * Written and read only inside the synchronized accessors.
     */
    private static List<Bone> cached;
    private static List<Bone> cachedTongue;

    /**
     * Build and pack both run inside the lock, so no caller gets the list before its boxes have u
     * and v.
     */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached, TEX_W, TEX_H);
        }
        return cached;
    }

    public static synchronized List<Bone> tongueBones() {
        if (cachedTongue == null) {
            cachedTongue = buildTongue();
            pack(cachedTongue, TONGUE_TEX_W, TONGUE_TEX_H);
        }
        return cachedTongue;
    }

    /**
     * Builds a single plate segment and a hand with four three-joint fingers and a three-joint
     * thumb. It never calls side, so nothing is prefixed or mirrored.
     */
    private static List<Bone> buildTongue() {
        Builder b = new Builder();
        b.bone("plate", null, 0, 0, 0, 0, 0, 0).box(-4, -4, 0, 8, 8, 5, Kind.TPLATE)
                .box(-4.5F, -4.5F, 3, 9, 9, 2, Kind.TRIM);

        b.bone("hand", null, 0, 0, 0, 0, 0, 0).box(-4, -1.5F, 0, 8, 3, 9, Kind.TPALM)
                .box(-3, -1.2F, -2, 6, 3, 2, Kind.TPALM);

        // Per finger: x offset on the hand, then lengths of the first and second segments. Each
        // next joint is pivoted just short of the previous segment's end. For finger0, mid 4 puts
        // _b at z 3.7 and nail 3 puts _c at z 2.6.
        float[] fx = {-3, -1, 1, 3};
        int[] mid = {4, 5, 5, 4};
        int[] nail = {3, 4, 4, 3};
        for (int f = 0; f < 4; f++) {
            String pre = "finger" + f;
            b.bone(pre, "hand", fx[f], 0, 8.6F, 0, 0, 0)
                    .box(-0.85F, -0.9F, 0, 2, 2, mid[f], -0.15F, Kind.TFINGER);
            b.bone(pre + "_b", pre, 0, 0, mid[f] - 0.3F, 0, 0, 0)
                    .box(-0.8F, -0.85F, 0, 2, 2, nail[f], -0.25F, Kind.TFINGER);
            b.bone(pre + "_c", pre + "_b", 0, -0.1F, nail[f] - 0.4F, 0, 0, 0)
                    .box(-0.5F, -0.55F, 0, 1, 1, 3, -0.05F, Kind.TCLAW);
        }
        // The thumb sits on the hand's -x edge, turned -42 degrees about y.
        b.bone("thumb", "hand", -4, -0.4F, 2.5F, 0, -42, 0).box(-0.9F, -0.9F, 0, 2, 2, 4,
                -0.1F, Kind.TFINGER);
        b.bone("thumb_b", "thumb", 0, 0, 3.7F, 0, 0, 0)
                .box(-0.8F, -0.85F, 0, 2, 2, 3, -0.25F, Kind.TFINGER);
        b.bone("thumb_c", "thumb_b", 0, -0.1F, 2.6F, 0, 0, 0)
                .box(-0.5F, -0.55F, 0, 1, 1, 3, -0.05F, Kind.TCLAW);

        // The map keeps insertion order, so each parent comes before its children in the list.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * current takes every following box call. The side set by side() lasts until it is changed,
     * which is why build resets it to zero after each sided loop.
     */
    private static final class Builder {
        final java.util.Map<String, Bone> bones = new java.util.LinkedHashMap<>();
        Bone current;
        int side = 0;
        String sideName = "";

        // Negative builds the right side, positive the mirrored left side, zero the centre.
        void side(int s) {
            side = s;
            sideName = s < 0 ? "right_" : (s > 0 ? "left_" : "");
        }

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry,
                float rz) {
            String full = sideName + name;
            // While building a side, a sided parent is used if one of that name already exists.
            // left_forearm's parent "arm" becomes left_arm, but left_arm's parent "chest" stays
            // chest because no left_chest exists.
            String fullParent = parent == null ? null
                    : (bones.containsKey(sideName + parent) && side != 0 ? sideName + parent : parent);
            // Mirroring negates the x pivot and the y and z rotations. For example, the right arm
            // at px -9.5, rz 26 becomes the left arm at px 9.5, rz -26.
            float sx = side > 0 ? -1f : 1f;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0, kind);
        }

        // Left-side boxes share the texture region of their right-side twin.
        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Keys use the right twin's bone name and the box index. With matching box order,
            // left_arm#0 and right_arm#0 therefore both become right_arm#0 and pack into one
            // group.
            String boneCore = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5) : current.name;
            String share = boneCore + "#" + current.boxes.size();
            if (side > 0) {
                // The x span [x, x+w] is reflected to [-x-w, -x]. A DIGIT at x -3.8 with w 1 moves
                // to 2.8, and a symmetric LIMB at -2.5 with w 5 stays at -2.5.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /**
         * Adds a box and its mirror to the current bone under one key, for centred bones. An EYE
         * at x -9 with w 3 gets a twin spanning 6 to 9.
         */
        Builder pair(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            String share = current.name + "#" + current.boxes.size();
            current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            return this;
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        // Box-less root at y 16, z 3. The thighs hang from it directly rather than from body.
        b.bone("whole", null, 0, 16, 3, 0, 0, 0);

        b.bone("body", "whole", 0, 0, 0, 30.0F, 0, 0)
                .box(-8.5F, -11, -7, 17, 11, 14, Kind.BELLY)
                .box(-9, -4.6F, -7.5F, 18, 5, 8, 0.25F, Kind.HEM)
                .box(-8.9F, -8.2F, -7.4F, 18, 3, 15, 0.3F, Kind.SASH);

        b.bone("apron", "body", 0, -2.4F, -7.9F, APRON_TILT, 0, 0)
                .box(-6, 0, -0.8F, 12, 5, 1, Kind.APRON)
                .box(-4.6F, 3.6F, -1.1F, 2, 8, 1, Kind.STRIP)
                .box(2.6F, 3.6F, -1.1F, 2, 8, 1, Kind.STRIP);

        b.bone("chest", "body", 0, -10.5F, 0.5F, CHEST_TILT, 0, 0)
                .box(-9.5F, -10, -6.5F, 19, 10, 13, Kind.CHEST)
                .box(-7.5F, -11.6F, -4.5F, 15, 2, 10, Kind.HUMP);

        b.bone("head", "chest", 0, -6, -6, HEAD_TILT, 0, 0)
                .box(-8.5F, -5.5F, -12, 17, 6, 13, Kind.SKULL)
                .box(-6, -7, -10, 12, 2, 9, Kind.BROW)
                .box(-4.5F, -4.8F, -14, 9, 4, 2, Kind.SNOUT)
                .pair(-9.3F, -4.6F, -9, 1, 5, 8, 0, Kind.CHEEK)
                .pair(-9, -7.2F, -6.5F, 3, 3, 3, 0, Kind.EYE);

        // Horns are built right side first, then left.
        for (int h : new int[]{-1, 1}) {
            b.side(h);
            b.bone("horn", "head", -6.8F, -6, -2.6F, -58, 0, -12).box(-1, -1.6F, -1, 2, 2, 2, -0.2F, Kind.HORN);
            b.bone("horn_tip", "horn", 0, -1.5F, 0, -16, 0, -4).box(-0.5F, -3.8F, -0.5F, 1, 4, 1, -0.1F, Kind.HORN);
        }
        // Without this reset the jaw and throat would take the left_ prefix.
        b.side(0);

        b.bone("jaw", "head", 0, 0, 0.5F, 0, 0, 0)
                .box(-8.5F, 0, -12.5F, 17, 3, 13, -0.02F, Kind.JAW)
                .box(-4.5F, 0, -14.4F, 9, 2, 2, Kind.CHIN);

        b.bone("throat", "jaw", 0, 2.6F, -6.5F, 0, 0, 0)
                .box(-5.5F, 0, -4, 11, 2, 8, Kind.SAC)
                .box(-4, 1.2F, -3, 8, 1, 6, 0.15F, Kind.SAC);

        for (int s : new int[]{-1, 1}) {
            b.side(s);
            b.bone("arm", "chest", -9.5F, -8, -3, -38, 0, 26)
                    .box(-2.5F, -1.5F, -2.5F, 5, 13, 5, Kind.LIMB)
                    .box(-3, -2.4F, -3, 6, 8, 6, 0.25F, Kind.SLEEVE);

            b.bone("forearm", "arm", 0, 11, 0, -8, 0, -18)
                    .box(-2.5F, 0, -2.5F, 5, 12, 5, Kind.LIMB)
                    .box(-2.5F, 6.2F, -2.5F, 5, 5, 5, 0.45F, Kind.WRAP);

            b.bone("hand", "forearm", 0, 11.6F, 0, 16, 0, -8).box(-4, 0, -6, 8, 2, 8, Kind.PALM);

            b.bone("fingers", "hand", 0, 1, -5.6F, 0, 0, 0).box(-3.8F, -0.5F, -5, 1, 1, 5, 0.1F, Kind.DIGIT)
                    .box(-1.6F, -0.5F, -6, 1, 1, 6, 0.1F, Kind.DIGIT).box(0.6F, -0.5F, -6, 1, 1, 6, 0.1F, Kind.DIGIT)
                    .box(2.8F, -0.5F, -5, 1, 1, 5, 0.1F, Kind.DIGIT);
        }

        for (int s : new int[]{-1, 1}) {
            b.side(s);
            // The leg's x angles, -69, 137.5 and -68.8, add up to -0.3 degrees. The foot's -20.5
            // about z offsets the thigh's 20.5.
            b.bone("thigh", "whole", -6.5F, -1, 1.5F, -69, 0, 20.5F)
                    .box(-3, 0, -3.5F, 6, 11, 7, Kind.LIMB);

            b.bone("shin", "thigh", 0, 10.5F, 0, 137.5F, 0, 0)
                    .box(-2.5F, 0, -2.5F, 5, 11, 5, Kind.LIMB);

            b.bone("foot", "shin", 0, 10.5F, 0, -68.8F, 0, -20.5F)
                    .box(-3, -1, -9, 6, 2, 9, Kind.FOOT);

            b.bone("toes", "foot", 0, 0.3F, -8.6F, 0, 0, 0)
                    .box(-3.3F, -0.5F, -5, 1, 1, 5, Kind.DIGIT)
                    .box(-1.5F, -0.5F, -5.5F, 1, 1, 5, Kind.DIGIT)
                    .box(0.3F, -0.5F, -5.5F, 1, 1, 5, Kind.DIGIT)
                    .box(1.9F, -0.5F, -5, 1, 1, 5, Kind.DIGIT);
        }
        b.side(0);

        return new ArrayList<>(b.bones.values());
    }

    // Shelf-packs one texture region per share key, tallest first, and gives it to every box with that key.
    private static void pack(List<Bone> bones, int texW, int texH) {
        // Boxes are grouped by share key in first-seen order.
        java.util.Map<String, List<Box>> byShare = new java.util.LinkedHashMap<>();
        for (Bone bone : bones)
            for (Box box : bone.boxes)
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
        // Only the first box of each group is placed; the rest copy its spot afterwards.
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values())
            order.add(group.get(0));
        // Sorted tallest first, then widest. List.sort is stable, so ties keep group order.
        order.sort(Comparator.<Box, Integer>comparing(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));
        java.util.Map<Box, int[]> places = new java.util.HashMap<>();
        int x = 0;
        int y = 0;
        int rowH = 0;
        for (Box box : order) {
            // One spare pixel is added to the right of and below each region.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // When the row is full, a new shelf starts below the tallest region of the row just
            // closed. In the body, BELLY (25 tall) is tallest and lands at (0, 0), so the next
            // region starts at x 63.
            if (x + w > texW) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            if (y + h > texH)
                throw new IllegalStateException("Baw-Li-Guhh-Baw's texture is full");
            // Box keeps Object's equals and hashCode, so this map is keyed by instance.
            places.put(box, new int[] {x, y});
            x += w;
            rowH = Math.max(rowH, h);
        }
        for (List<Box> group : byShare.values()) {
            int[] at = places.get(group.get(0));
            for (Box box : group) {
                box.u = at[0];
                box.v = at[1];
            }
        }
    }

    private BawLiGuhhBawShapes() {}
}
