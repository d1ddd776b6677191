/*
 * Defines a fixed skeleton of named bones, each carrying cuboids, and gives every cuboid a texel
 * origin on one 256 by 256 sheet. The first call to bones() runs Builder through build(), then
 * pack(), and caches the result for all later calls. Builder writes each paired part once per
 * side. The left copy mirrors its position, yaw, roll and box extents, and it gets the same share
 * key as the right copy. pack() lays out one cell per share key and copies that cell's origin into
 * every box with the key, so u and v are zero until it runs.
 */
package com.elneren.wukong.client.boss.lingxuzi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Lingxuzi skeleton and its cuboids, with a texture layout packed onto
 * one shared sheet.
 */
public final class LingxuziShapes {

    /** Size of the texture sheet. */
    public static final int TEX_W = 256;
    /**
     * pack() throws once a row would pass this height, while a row that would pass TEX_W wraps to
     * a new row instead.
     */
    public static final int TEX_H = 256;

    public static final int PAINT = 4;

    /** What a cuboid's texture cell is painted as. */
    public enum Kind {
        FUR,
        FUR_LIGHT,
        FUR_DARK,
        SHELL,
        TAIL,
        TUFT_DOWN,
        TUFT_UP,
        TUFT_MID,
        TUFT_TAIL,
        HEAD,
        SNOUT_BASE,
        SNOUT,
        NOSE,
        JAW,
        EAR,
        SKIN,
        CLAW,
        TOOTH,
        FOOT
    }

    /**
     * A cuboid. Every box carrying the same {@code share} gets the same
     * texture cell, so mirrored left and right parts paint alike.
     */
    public static final class Box {
        /**
         * x, y, z is the cuboid's low corner and w, h, d its whole-texel extents; the left-side
         * mirroring in Builder relies on x being the low end of [x, x + w].
         */
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        /**
         * True only for boxes added while Builder.side is positive, which are the left copies.
         */
        public final boolean mirror;
        public final Kind kind;
        /**
         * Built as bone name, "#", box index, with a left_ prefix rewritten to right_; for example
         * both thighs' second box carry "right_thigh#1".
         */
        public final String share;
        /** Texel origin of this box's cell on the sheet. */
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

        /**
         * Width of the unfolded cell, which is the four faces around the box in one strip; a 6 by
         * 10 by 8 thigh box needs 28 texels across and 18 down.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        public int texHeight() {
            return d + h;
        }
    }

    /**
     * A joint: its rest position and rotation (Euler angles in degrees)
     * relative to its parent.
     */
    public static final class Bone {
        public final String name;
        /** null for the root bone. */
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
        /**
         * Filled in the order Builder's box() calls arrive, and each box's index here becomes part
         * of its share key.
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

    /** The skeleton, parents before children. */
    public static synchronized List<Bone> bones() {
        // Built once under the class lock; later callers get the same cached list.
        if (BONES == null) {
            BONES = build();
            // Runs before the list is published, so no caller sees boxes whose u and v are still
            // unset.
            pack(BONES);
        }
        return BONES;
    }

    private static List<Bone> BONES;

    /**
     * Builds the skeleton. Paired bones are written once for the right side
     * and mirrored for the left: the x position, yaw and roll negate, the
     * pitch does not.
     */
    private static final class Builder {
        /**
         * Insertion order is the order bones() returns, so a bone must be declared after its
         * parent for the list to stay parents before children.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        /**
         * The bone that box() appends to, set by each bone() call, so box() calls must follow a
         * bone() call.
         */
        Bone current;
        /**
         * 0 means centre, negative is the right side written as given, and positive is the left
         * side, which is mirrored.
         */
        int side;
        String sideName = "";

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = side == 0 ? name : sideName + name;
            // The prefixed parent is used only if it was already declared: left_shin resolves to
            // left_thigh, but left_thigh keeps pelvis because no left_pelvis exists.
            String fullParent = parent == null ? null
                    : bones.containsKey(sideName + parent) && side != 0 ? sideName + parent : parent;
            float sx = side > 0 ? -1 : 1;
            // Pitch rx is kept, so for example the right ear's roll of -12 becomes 12 on the left
            // ear.
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            // A repeated name would replace the earlier bone but keep its original place in the
            // order.
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Left boxes share the texture cell of their right counterpart.
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            // The index is the box count before this add, so it counts from 0 within the bone.
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // Reflects [x, x + w] across zero. For example, a claw at x -2.3 with width 1
                // lands at 1.3, the same spot as the right foot's opposite claw.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        // Root bone with no parent; every other bone hangs below it.
        b.bone("whole", null, 0, 3, 14, 0, 0, 0);

        // Pelvis and tail.
        b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0)
                .box(-7.5f, -5, -3, 15, 10, 12, Kind.FUR)
                .box(-8.5f, -6, -3.5f, 17, 14, 13, Kind.SHELL);
        b.bone("tail1", "pelvis", 0, -3.5f, 8.5f, 50, 0, 0)
                .box(-3, -3, -1, 6, 6, 9, Kind.TAIL);
        // Each tail segment gets two zero-width cards, rolled +45 and -45 degrees, forming an X
        // around it.
        b.bone("tail1_fa", "tail1", 0, 0, 0, 0, 0, 45)
                .box(0, -6, 0, 0, 12, 8, Kind.TUFT_TAIL);
        b.bone("tail1_fb", "tail1", 0, 0, 0, 0, 0, -45)
                .box(0, -6, 0, 0, 12, 8, Kind.TUFT_TAIL);
        b.bone("tail2", "tail1", 0, 0, 7.5f, 28, 0, 0)
                .box(-3.5f, -3.5f, -0.5f, 7, 7, 9, Kind.TAIL);
        b.bone("tail2_fa", "tail2", 0, 0, 0, 0, 0, 45)
                .box(0, -8, 0, 0, 16, 9, Kind.TUFT_TAIL);
        b.bone("tail2_fb", "tail2", 0, 0, 0, 0, 0, -45)
                .box(0, -8, 0, 0, 16, 9, Kind.TUFT_TAIL);
        b.bone("tail3", "tail2", 0, 0, 8, 38, 0, 0)
                .box(-3, -3, -0.5f, 6, 6, 8, Kind.TAIL)
                .box(-2, -2, 7, 4, 4, 3, Kind.TAIL);
        b.bone("tail3_fa", "tail3", 0, 0, 0, 0, 0, 45)
                .box(0, -7, 0, 0, 14, 11, Kind.TUFT_TAIL);
        b.bone("tail3_fb", "tail3", 0, 0, 0, 0, 0, -45)
                .box(0, -7, 0, 0, 14, 11, Kind.TUFT_TAIL);

        // Hind legs.
        for (int side : new int[] { -1, 1 }) {
            // Right (-1) runs before left (1), and within each pass the chain goes thigh, shin,
            // hock, foot, so every prefixed parent already exists when its child is declared.
            b.side = side;
            b.sideName = side < 0 ? "right_" : "left_";
            // With side 1, px -6 becomes 6, giving the left thigh the mirrored hip position.
            b.bone("thigh", "pelvis", -6, 1, 3, -35, 0, 0)
                    .box(-3, -2, -4, 6, 10, 8, Kind.FUR)
                    .box(-3.5f, -3, -4.5f, 7, 13, 9, Kind.SHELL);
            b.bone("thigh_fringe", "thigh", -0.5f, 3, 4, 80, 0, 0)
                    .box(0, 0, -5, 0, 7, 10, Kind.TUFT_DOWN);
            b.bone("shin", "thigh", 0, 8, 0, 75, 0, 0)
                    .box(-2.5f, -0.5f, -2.5f, 5, 9, 5, Kind.FUR);
            b.bone("hock", "shin", 0, 8, 0, -65, 0, 0)
                    .box(-2, -0.5f, -2, 4, 7, 4, Kind.FUR_DARK);
            b.bone("foot", "hock", 0, 6, 0, 25, 0, 0)
                    .box(-2.5f, 0, -5, 5, 2, 6, Kind.FOOT)
                    .box(-2.3f, 1, -6.6f, 1, 1, 2, Kind.CLAW)
                    .box(-0.5f, 1, -6.9f, 1, 1, 2, Kind.CLAW)
                    .box(1.3f, 1, -6.6f, 1, 1, 2, Kind.CLAW);
            b.bone("rump_mane", "pelvis", -0.5f, -6, 3, 0, 0, 58)
                    .box(0, 0, -6.5f, 0, 7, 13, Kind.TUFT_DOWN);
        }

        // Belly and chest with their fringes and manes.
        b.side = 0;
        // The side was set back to 0 just above. Otherwise these centre bones would be prefixed
        // and mirrored as left bones.
        b.sideName = "";
        b.bone("belly", "whole", 0, -1, -3, -5, 0, 0)
                .box(-8, -6, -13, 16, 11, 14, Kind.FUR)
                .box(-9, -7, -13.5f, 18, 15, 15, Kind.SHELL);
        b.bone("chest", "belly", 0, -1, -12, -7, 0, 0)
                .box(-9.5f, -8, -11, 19, 15, 13, Kind.FUR)
                .box(-8.5f, -11, -9, 17, 5, 10, Kind.FUR)
                .box(-10.5f, -11.5f, -11.5f, 21, 22, 14, Kind.SHELL);
        // Zero depth makes this a flat card facing forward.
        b.bone("chest_bib", "chest", 0, 3, -11.6f, 10, 0, 0)
                .box(-8.5f, 0, 0, 17, 12, 0, Kind.TUFT_DOWN);
        for (int side : new int[] { -1, 1 }) {
            b.side = side;
            b.sideName = side < 0 ? "right_" : "left_";
            b.bone("shoulder_fringe", "chest", -10.7f, -3, -6, 0, 0, 14)
                    .box(0, 0, -6, 0, 13, 12, Kind.TUFT_DOWN);
            b.bone("flank_fringe", "belly", -9.2f, 2, -6, 0, 0, 10)
                    .box(0, 0, -7, 0, 9, 14, Kind.TUFT_DOWN);
            b.bone("back_mane", "belly", -0.5f, -7, -6, 0, 0, 58)
                    .box(0, 0, -7.5f, 0, 8, 15, Kind.TUFT_DOWN);
            b.bone("hump_mane", "chest", -0.5f, -11.5f, -4.5f, -8, 0, 52)
                    .box(0, 0, -7, 0, 10, 15, Kind.TUFT_DOWN);
        }

        // Neck.
        b.side = 0;
        b.sideName = "";
        b.bone("neck", "chest", 0, 0, -9, 42, 0, 0)
                .box(-5.5f, -5.5f, -11, 11, 10, 12, Kind.FUR)
                .box(-6.5f, -6.5f, -11.5f, 13, 16, 13, Kind.SHELL);
        b.bone("throat_ruff", "neck", 0, 4.5f, -9, 12, 0, 0)
                .box(-6, 0, 0, 12, 11, 0, Kind.TUFT_DOWN);
        for (int side : new int[] { -1, 1 }) {
            b.side = side;
            b.sideName = side < 0 ? "right_" : "left_";
            b.bone("neck_ruff", "neck", -6.6f, -4, -5.5f, 0, 0, 14)
                    .box(0, 0, -6.5f, 0, 13, 13, Kind.TUFT_DOWN);
            b.bone("neck_mane", "neck", -0.5f, -6.5f, -5, 0, 0, 50)
                    .box(0, 0, -6.5f, 0, 9, 13, Kind.TUFT_DOWN);
        }

        // Head, jaw, ears and cheeks.
        b.side = 0;
        b.sideName = "";
        b.bone("head", "neck", 0, 0, -10, -27, 0, 0)
                .box(-6.5f, -6.5f, -10, 13, 10, 11, Kind.HEAD)
                .box(-6, -7.1f, -10.6f, 12, 2, 2, Kind.FUR_DARK)
                .box(-4, -2, -14.5f, 8, 5, 5, Kind.SNOUT_BASE)
                .box(-3, -1.5f, -19.5f, 6, 4, 5, Kind.SNOUT)
                .box(-2, -2.3f, -20.2f, 4, 2, 2, Kind.NOSE)
                .box(-2.7f, 2.5f, -19, 1, 2, 1, Kind.TOOTH)
                .box(1.7f, 2.5f, -19, 1, 2, 1, Kind.TOOTH);
        b.bone("jaw", "head", 0, 3, -10, 10, 0, 0)
                .box(-3.5f, 0, -9, 7, 2, 9, -0.15f, Kind.JAW)
                .box(-2.9f, -1.6f, -8.5f, 1, 2, 1, Kind.TOOTH)
                .box(1.9f, -1.6f, -8.5f, 1, 2, 1, Kind.TOOTH);
        for (int side : new int[] { -1, 1 }) {
            b.side = side;
            b.sideName = side < 0 ? "right_" : "left_";
            // Yaw and roll flip on the left copy, so the two ears tilt away from the head
            // symmetrically.
            b.bone("ear", "head", -4.3f, -6.3f, -3.5f, -14, 0, -12)
                    .box(-2, -5, -1, 4, 5, 2, Kind.EAR)
                    .box(-1, -8, -0.5f, 2, 3, 1, Kind.EAR);
            b.bone("cheek", "head", -6.6f, -2.5f, -6.5f, 38, 0, 16)
                    .box(0, 0, -5, 0, 9, 11, Kind.TUFT_DOWN);
        }

        // Arms down to the claws.
        for (int side : new int[] { -1, 1 }) {
            b.side = side;
            b.sideName = side < 0 ? "right_" : "left_";
            b.bone("arm", "chest", -9, -2, -6, 27, 0, 15)
                    .box(-3.5f, -3, -4, 7, 16, 8, Kind.FUR)
                    .box(-4.5f, -4, -4.5f, 9, 17, 9, Kind.SHELL);
            b.bone("arm_fringe", "arm", 0, 6, 4, 72, 0, 0)
                    .box(0, 0, -7, 0, 8, 14, Kind.TUFT_DOWN);
            b.bone("forearm", "arm", 0, 13, 0, -37, 0, -12)
                    .box(-3, -0.5f, -3, 6, 13, 6, Kind.FUR)
                    .box(-4, -1, -3.5f, 8, 11, 7, Kind.SHELL);
            b.bone("forearm_fringe", "forearm", 0, 3.5f, 3, 60, 0, 0)
                    .box(0, 0, -6, 0, 10, 12, Kind.TUFT_DOWN);
            b.bone("hand", "forearm", 0, 13, 0, 22, 0, 0)
                    .box(-3.5f, -0.5f, -5, 7, 3, 7, Kind.SKIN)
                    .box(2.8f, 0, -3, 2, 2, 3, Kind.SKIN);
            b.bone("fingers", "hand", 0, 1, -5, 10, 0, 0)
                    .box(-3.3f, -1, -4, 1, 2, 4, Kind.SKIN)
                    .box(-1.6f, -1, -4.6f, 1, 2, 5, Kind.SKIN)
                    .box(0.1f, -1, -4.6f, 1, 2, 5, Kind.SKIN)
                    .box(1.8f, -1, -4, 1, 2, 4, Kind.SKIN);
            b.bone("claws", "fingers", 0, 0, -4.2f, 25, 0, 0)
                    .box(-3.3f, -0.6f, -3, 1, 1, 3, Kind.CLAW)
                    .box(-1.6f, -0.6f, -3.6f, 1, 1, 4, Kind.CLAW)
                    .box(0.1f, -0.6f, -3.6f, 1, 1, 4, Kind.CLAW)
                    .box(1.8f, -0.6f, -3, 1, 1, 3, Kind.CLAW);
        }

        // Leaves the builder in centre mode; the list copies the map's values in declaration
        // order.
        b.side = 0;
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Gives every share group one texture cell. Cells are laid out in rows,
     * tallest first and then widest, with one texel of spacing; every box in
     * a group gets the group's origin.
     */
    private static void pack(List<Bone> bones) {
        // Insertion order makes the grouping deterministic, and the right-side box, being declared
        // first, heads each mirrored group.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        // One representative per group, since all members of a group have the same extents and
        // need only one cell.
        List<Box> firsts = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            firsts.add(group.get(0));
        }
        List<Box> order = new ArrayList<>(firsts);
        // Tallest first, then widest on ties. The first four cells are the chest shell, belly
        // shell, neck shell and chest fur.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));
        // Keyed by box identity, because Box does not override equals or hashCode.
        Map<Box, int[]> places = new HashMap<>();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (Box box : order) {
            // One extra texel on the right and bottom keeps neighbouring cells from touching.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // With the order above, the first row gets cells 71, 67, 53 and 65 wide, ending
            // exactly at 256. The pelvis shell (61 wide) then wraps to y = 37, the first row's
            // tallest padded height.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Fails loudly rather than overlapping cells when the shapes no longer fit on the
            // sheet.
            if (y + h > TEX_H) {
                throw new IllegalStateException("Lingxuzi's texture is full");
            }
            places.put(box, new int[] { x, y });
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every box in a group, mirrored or not, gets its representative's origin.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private LingxuziShapes() {
    }
}
