package com.elneren.wukong.client.boss.langbawbaw;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bones and boxes Lang-Baw-Baw's model is built from, with the texture slot of every box
 * packed into one sheet.
 */
public final class LangBawBawShapes {

    /** Material of a box. */
    public enum Kind {
        SKIN, BELLY, SHIRT, SLEEVE, STRAP, SASH, SKULL, CROWN, SNOUT, JAW, SAC,
        EYE, HORN, LIP, LIMB, LEG, WRAP, PALM, FOOT, DIGIT
    }

    /**
     * Sheet size that pack() fills; pack() throws once slots would run past the bottom edge.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int PAINT = 2;
    /**
     * Degrees, the same values as the literal body, chest and head rotations in build().
     */
    public static final float BODY_LEAN = 62.0F;
    public static final float CHEST_TILT = -16.0F;
    public static final float HEAD_TILT = -28.0F;

    private LangBawBawShapes() {
    }

    /** A cuboid in bone space. */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        /**
         * Boxes with equal share keys get one texture slot; a left box's key names the matching
         * right bone.
         */
        public final String share;
        /**
         * Unset until pack() assigns them; every box with the same share gets the same u and v.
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
         * Sheet footprint of the unfolded faces: the 17x10x14 belly box is 2*(17+14) = 62 wide and
         * 14+10 = 24 tall.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        public int texHeight() {
            return d + h;
        }
    }

    /** A bone relative to its parent, x negated for the left side. */
    public static final class Bone {
        public final String name, parent;
        public final float px, py, pz, rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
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

    private static List<Bone> cached;

    /**
     * Built and packed once. pack() must run before the list is handed out, since u and v are only
     * set there.
     */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /**
     * Bones are authored once per side: a `side` of +1 builds the mirrored left bones, and each
     * left box shares its texture slot with the matching right box.
     */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        /**
         * Negative means right, positive left, zero unsided; names get the matching prefix.
         */
        int side = 0;
        String sideName = "";

        void side(int s) {
            side = s;
            sideName = s < 0 ? "right_" : (s > 0 ? "left_" : "");
        }

        Builder bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            String full = sideName + name;
            // A sided child hangs off its same-side parent when there is one.
            String fullParent = parent == null ? null
                    : (side != 0 && bones.containsKey(sideName + parent) ? sideName + parent : parent);
            // Left bones negate px, ry and rz; x is the mirrored axis, so rx stays as authored.
            float sx = side > 0 ? -1 : 1;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Left box i shares the slot of right box i, so both sides must add their boxes in the
            // same order.
            String baseName = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5)
                    : current.name;
            String share = baseName + "#" + current.boxes.size();
            // Reflected across x = 0, with x becoming -x - w: a toe at x -3.4, w 1 spans 2.4 to
            // 3.4.
            if (side > 0) {
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /** A box and its mirror image across x = 0 on the current bone, sharing one texture slot. */
        Builder pair(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // The index is read before both adds and the next box sees a size two higher, so keys
            // stay unique.
            String share = current.name + "#" + current.boxes.size();
            current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            return this;
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();
        // Parents are added before children; a sided child finds its same-side parent only if that
        // parent already exists.
        b.bone("whole", null, 0, 12.5F, 11, 0, 0, 0);

        // Leaning body, tilted chest and head.
        b.bone("body", "whole", 0, 0, 0, 62, 0, 0).box(-8.5F, -10, -7, 17, 10, 14, Kind.BELLY)
         .box(-9, -4.5F, -7.5F, 18, 3, 15, 0.2F, Kind.SASH) // sash round the middle
         .box(-6, -9, -8.2F, 12, 7, 2, Kind.BELLY); // belly panel in front
        b.bone("chest", "body", 0, -9.5F, 0.5F, -16, 0, 0).box(-10, -9, -6.5F, 20, 9, 13, Kind.SHIRT)
         .box(-10.3F, -6, -6.8F, 21, 2, 14, 0.15F, Kind.STRAP); // strap across the shirt
        b.bone("head", "chest", 0, -7, -6, -28, 0, 0)
         .box(-8, -7, -14, 16, 7, 14, Kind.SKULL)
         .box(-6.5F, -9, -12.5F, 13, 2, 11, Kind.CROWN)
         .box(-4.5F, -10, -10.5F, 9, 1, 7, Kind.CROWN)
         .box(-6.5F, -6, -15, 13, 6, 1, Kind.SNOUT)
         .pair(-9, -5, -12, 1, 5, 10, 0, Kind.SKULL) // sides of the head
         .pair(-9, -10.5F, -10, 4, 4, 4, 0, Kind.EYE); // eyes
        // A horn on each side of the head, with a thinner tip bent further.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("horn", "head", -6.5F, -9, -4.5F, -16, 0, -16)
              .box(-1, -3.5F, -1, 2, 4, 2, Kind.HORN);
            b.bone("horn_tip", "horn", 0, -3.3F, 0, -14, 0, 0)
              .box(-0.5F, -4.5F, -0.5F, 1, 5, 1, Kind.HORN);
        }
        // Back to unsided, or jaw and throat would be prefixed and look for sided parents.
        b.side(0);
        // Lower jaw with a lip along its front edge, and the throat sac under it.
        b.bone("jaw", "head", 0, 0, 0.5F, 0, 0, 0).box(-8.5F, 0, -15, 17, 3, 14, -0.02F, Kind.JAW)
         .box(-7.5F, -0.3F, -15.8F, 15, 1, 1, Kind.LIP);
        b.bone("throat", "jaw", 0, 2.6F, -6.5F, 0, 0, 0).box(-6.5F, 0, -6, 13, 3, 11, Kind.SAC);
        // Arms hang off the chest; base rotations are the rest pose.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("arm", "chest", -10, -6.5F, -2.5F, ARM[0], ARM[1], ARM[2])
             .box(-3, -1.5F, -3, 6, 13, 6, Kind.LIMB)
             // sleeve over the shoulder
             .box(-3.5F, -2.5F, -3.5F, 7, 5, 7, 0.1F, Kind.SLEEVE);
            b.bone("forearm", "arm", 0, 11.5F, 0, FOREARM, 0, 0)
             .box(-2.5F, 0, -2.5F, 5, 12, 5, Kind.LIMB)
             // wrap round the lower forearm
             .box(-2.5F, 5.5F, -2.5F, 5, 6, 5, 0.3F, Kind.WRAP);
            b.bone("hand", "forearm", 0, 11.8F, 0, HAND[0], HAND[1], HAND[2])
             .box(-4, -0.5F, -5, 8, 2, 7, Kind.PALM);
            // Four fingers: x offset, fan angle and length each.
            float[][] fingers = {{-3, -22, 6}, {-1, -7, 7}, {1, 7, 7}, {3, 22, 6}};
            // Depth is the length cast to int, and z starts at -length + 0.3, so a length-6 finger
            // runs from z -5.7 to 0.3.
            for (int i = 0; i < fingers.length; i++) {
                b.bone("finger_" + i, "hand", fingers[i][0], 0.7F, -4.6F,
                        4, fingers[i][1], 0)
                 .box(-0.5F, -0.5F, -fingers[i][2] + 0.3F, 1, 1, (int) fingers[i][2], 0.12F, Kind.DIGIT);
            }
        }

        // Legs off the whole: thigh, shin, foot and toes.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("leg", "whole", -8, -1, 1.5F, LEG[0], LEG[1], LEG[2])
             .box(-3.5F, -1, -3.5F, 7, 13, 8, 0.1F, Kind.LEG);
            b.bone("shin", "leg", 0, 11.5F, 0, SHIN, 0, 0)
             .box(-2, 0, -2, 4, 12, 4, Kind.LEG);
            b.bone("foot", "shin", 0, 11.5F, 0, FOOT[0], FOOT[1], FOOT[2])
             .box(-3, -0.5F, -10, 6, 2, 11, Kind.FOOT);
            b.bone("toes", "foot", 0, 0.5F, -9.6F, 0, 0, 0)
             .box(-3.4F, -0.5F, -4, 1, 1, 4, Kind.DIGIT)
             .box(-1.6F, -0.5F, -4.6F, 1, 1, 5, Kind.DIGIT)
             .box(0.4F, -0.5F, -4.6F, 1, 1, 5, Kind.DIGIT)
             .box(2.3F, -0.5F, -4, 1, 1, 4, Kind.DIGIT);
        }
        b.side(0);
        // Insertion order, so every parent comes before its children.
        return new ArrayList<>(b.bones.values());
    }

    /** Rest rotations in degrees, authored for the right side; y and z are mirrored for the left. */
    static final float[] ARM = {-130.2F, 8.5F, -96.3F};
    static final float FOREARM = 47.7F;
    static final float[] HAND = {-42, -74.2F, 76.8F};
    static final float[] LEG = {0.4F, 52.2F, 80.4F};
    static final float SHIN = 99;
    static final float[] FOOT = {-51.4F, -68.2F, 10.1F};

    /**
     * One shared slot per share key: mirrored boxes carry the same texture region. Slots are
     * laid out in rows, tallest first.
     */
    private static void pack(List<Bone> bones) {
        // Groups in first-seen order; only the first box of each group is placed.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            order.add(group.get(0));
        }
        // Tallest first, then widest; the sort is stable, so ties keep build order.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One pixel of padding right of and below each slot: the 62x24 belly slot takes 63x25.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // Row packing: a slot that would pass the right edge starts a new row below the
            // tallest slot so far in this row.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (y + h > TEX_H) {
                throw new IllegalStateException("Lang-Baw-Baw's texture is full");
            }
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Copies the placed position to every box of the group, mirrored ones included.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }
}
