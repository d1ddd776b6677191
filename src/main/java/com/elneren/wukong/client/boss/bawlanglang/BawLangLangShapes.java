package com.elneren.wukong.client.boss.bawlanglang;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Baw-Lang-Lang's model as bones and boxes, plus the texture layout for those boxes.
 *
 * Mirrored boxes share one spot in the texture.
 */
public final class BawLangLangShapes {

    /**
     * Every box's u and v must fit this sheet, or packing throws.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 128;
    public static final int PAINT = 2;

    /** The whole body leans forward by this much (degrees). */
    public static final float BODY_LEAN = 30f;

    // Forward tilts of the chest and the head relative to their parents (degrees).
    public static final float CHEST_TILT = -22f;
    public static final float HEAD_TILT = -10f;

    /** Height of the robe box. */
    static final int BODY_H = 9;

    /** Height of the chest box. */
    static final int CHEST_H = 9;

    /** Height of the head pivot on the chest. */
    static final float HEAD_Y = -7.5f;

    /** How far the skirt hangs. */
    static final int SKIRT_LENGTH = 9;

    /** What each box depicts. */
    public enum Kind { ROBE, HEM, ROPE, KNOT, TASSEL, SKIRT, CHEST, SKULL, CROWN, BROW, LIP, CHEEK,
            EYE, HORN, JAW, CHIN, SAC, LIMB, WRAP, PALM, DIGIT, FOOT }

    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        /** Boxes sharing a key are one shape twice over and share one place in the texture. A key is
         *  (bone name, index on the bone), with left_ bones using their right_ twin's name. */
        public final String share;

        /** Filled in by the packer; identical for every box sharing `share`. */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind,
                String share) {
            this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share;
        }

        /**
         * Box unwrap with widths doubled by PAINT; grow is ignored. The robe (19, 9, 16) takes 70
         * by 25.
         */
        public int texWidth() { return PAINT * (w + d); }

        public int texHeight() { return d + h; }
    }

    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    /**
     * Built and packed once, then shared; u and v are written only during that first call.
     */
    private static List<Bone> cached;

    /** The model, in build order (parents before children). */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0; // -1 → the model's right (-x); +1 → left (+x)
        String sideName = "";

        void side(int s) { side = s; sideName = s < 0 ? "right_" : s > 0 ? "left_" : ""; }

        Builder bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            // Names get the side prefix. A parent keeps the plain name unless a same-side bone
            // exists: right_horn hangs on head, right_horn_mid on right_horn.
            String full = sideName + name;
            // Paired bones nest with their own side: right_foot under right_shin, not left_'s.
            String fullParent = parent == null ? null
                    : side != 0 && bones.containsKey(sideName + parent) ? sideName + parent : parent;
            // Left-side bones mirror the given numbers through x = 0.
            float sx = side > 0 ? -1f : 1f;
            // Mirroring through x = 0 negates px and the y and z rotations; x rotations are
            // unchanged.
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Using the right twin's name makes left_arm#0 and right_arm#0 share one key. Both
            // sides must therefore add their boxes in the same order.
            String baseName = current.name.startsWith("left_")
                    ? "right_" + current.name.substring("left_".length())
                    : current.name;
            String share = baseName + "#" + current.boxes.size();
            // Left-side boxes are mirrored and keep their right-side twin's `share`.
            if (side > 0) {
                // Flips the x span [x, x+w] to [-x-w, -x]: the horn's -1.5..1.5 maps to itself.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /** A pair on one bone: the given box and its mirror through x = 0. */
        Builder pair(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Both halves of a pair take one key, so they share one texture place.
            String share = current.name + "#" + current.boxes.size();
            current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            return this;
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();
        // whole — model origin in entity space.
        b.bone("whole", null, 0f, 16.5f, 3f, 0f, 0f, 0f);

        // The robe, with its hem and rope bands, tilted by the body's lean.
        b.bone("body", "whole", 0f, 0f, 0f, BODY_LEAN, 0f, 0f)
                .box(-9.5f, -9f, -8f, 19, 9, 16, Kind.ROBE)
                .box(-10f, -2.6f, -8.5f, 20, 3, 17, 0.25f, Kind.HEM)
                .box(-9.9f, -6.4f, -8.4f, 20, 2, 17, 0.3f, Kind.ROPE)
                .box(-9.9f, -4.2f, -8.4f, 20, 1, 17, 0.5f, Kind.ROPE);
        // Belt knot with its tassel.
        b.bone("knot", "body", 5.6f, -5.4f, -8.9f, -24f, 0f, 0f)
                .box(-1.6f, -1.2f, -1.2f, 3, 2, 2, 0.2f, Kind.KNOT);
        b.bone("tassel", "knot", 0f, 0.8f, -0.4f, 0f, 0f, 0f)
                .box(-1.0f, 0f, -0.5f, 1, 3, 1, Kind.TASSEL)
                .box(0.3f, 0f, -0.5f, 1, 3, 1, Kind.TASSEL)
                .box(-1.1f, 2.6f, -0.7f, 2, 2, 1, Kind.TASSEL);
        // The skirt: one sheet hanging from the back of the robe.
        b.bone("skirt", "body", 0f, -1f, 8.2f, CHEST_TILT, 0f, 0f)
                .box(-9f, 0f, -0.8f, 18, 9, 1, Kind.SKIRT);
        b.bone("chest", "body", 0f, -8.5f, 0.5f, CHEST_TILT, 0f, 0f)
                .box(-10.5f, -9f, -6.5f, 21, 9, 13, Kind.CHEST);
        b.bone("head", "chest", 0f, HEAD_Y, -6f, HEAD_TILT, 0f, 0f)
                .box(-6.5f, -6.5f, -12.5f, 13, 7, 13, Kind.SKULL)
                .box(-5.5f, -7.6f, -12f, 11, 2, 9, Kind.BROW)
                .box(-4.5f, -8.6f, -8.5f, 9, 2, 9, Kind.CROWN)
                .box(-4.5f, -2.5f, -13.5f, 9, 3, 1, Kind.LIP)
                .pair(-7.3f, -3f, -6f, 1, 5, 6, 0f, Kind.CHEEK)
                .pair(-7.9f, -6.4f, -9.5f, 3, 3, 3, 0.05f, Kind.EYE);
        // The right side (-1) is built first.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            // Horns: three stepped segments, each bending further back.
            b.bone("horn", "head", -5f, -6.3f, -2.5f, -25f, 0f, -15f)
                    .box(-1.5f, -2f, -1.5f, 3, 2, 3, Kind.HORN);
            b.bone("horn_mid", "horn", 0f, -1.8f, 0f, -6f, 0f, 0f)
                    .box(-1f, -3f, -1f, 2, 3, 2, Kind.HORN);
            b.bone("horn_tip", "horn_mid", 0f, -2.8f, 0f, -10f, 0f, 0f)
                    .box(-0.5f, -2f, -0.5f, 1, 2, 1, Kind.HORN);
        }
        // Clears the side, or the jaw would become left_jaw.
        b.side(0);
        // Lower jaw and chin.
        b.bone("jaw", "head", 0f, 0f, 0.5f, 0f, 0f, 0f)
                .box(-6.5f, 0f, -13f, 13, 3, 13, -0.02f, Kind.JAW)
                .box(-4.5f, 0f, -13.9f, 9, 1, 1, Kind.CHIN);
        // Throat sac under the jaw.
        b.bone("throat", "jaw", 0f, 2.6f, -6.5f, 0f, 0f, 0f)
                .box(-4.5f, 0f, -4.5f, 9, 2, 9, Kind.SAC)
                .box(-3.5f, 1.2f, -3.5f, 7, 1, 7, 0.15f, Kind.SAC);
        // Arms.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            // These arrays are declared further down. They are still set here because build runs
            // only from bones(), after class initialisation.
            b.bone("arm", "chest", -10.5f, -7f, -3f, ARM[0], 0f, ARM[1])
                    .box(-3f, -1.5f, -3f, 6, 13, 6, 0.2f, Kind.LIMB);
            b.bone("forearm", "arm", 0f, 11f, 0f, FOREARM[0], 0f, FOREARM[1])
                    .box(-2.5f, 0f, -2.5f, 5, 11, 5, Kind.LIMB)
                    .box(-2.5f, 7.2f, -2.5f, 5, 3, 5, 0.3f, Kind.WRAP);
            b.bone("hand", "forearm", 0f, 10.6f, 0f, HAND[0], HAND[1], HAND[2])
                    .box(-4f, 0f, -5f, 8, 2, 7, Kind.PALM);
            // The fingers splay apart: {x, yaw, length}.
            float[][] fingers = {{-3.1f, -20f, 6f}, {-1.1f, -7f, 7f}, {1.1f, 7f, 7f}, {3.1f, 20f, 6f}};
            for (int i = 0; i < fingers.length; i++) {
                b.bone("finger_" + i, "hand", fingers[i][0], 1.2f, -4.7f, 4f, fingers[i][1], 0f)
                        .box(-0.5f, -0.5f, -fingers[i][2] + 0.3f, 1, 1, (int) fingers[i][2], 0.1f, Kind.DIGIT);
            }
        }
        // Legs.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("thigh", "whole", -9.5f, -1f, 1.5f, THIGH[0], THIGH[1], THIGH[2])
                    .box(-3f, 0f, -3.5f, 6, 11, 7, 0.2f, Kind.LIMB);
            b.bone("shin", "thigh", 0f, 10.5f, 0f, SHIN, 0f, 0f)
                    .box(-2f, 0f, -2f, 4, 11, 4, Kind.LIMB);
            b.bone("foot", "shin", 0f, 10.5f, 0f, FOOT[0], FOOT[1], FOOT[2])
                    .box(-3f, 0.5f, -10f, 6, 2, 11, Kind.FOOT);
            b.bone("toes", "foot", 0f, 1.5f, -9.6f, 0f, 0f, 0f)
                    .box(-3.4f, -0.5f, -4f, 1, 1, 4, Kind.DIGIT)
                    .box(-1.6f, -0.5f, -4.6f, 1, 1, 5, Kind.DIGIT)
                    .box(0.4f, -0.5f, -4.6f, 1, 1, 5, Kind.DIGIT)
                    .box(2.3f, -0.5f, -4f, 1, 1, 4, Kind.DIGIT);
        }
        // Clears the side so a later single bone gets no prefix.
        b.side(0);
        return new ArrayList<>(b.bones.values());
    }

    // Rest pose angles of the limbs (degrees).
    private static final float[] ARM = {-22.9f, 30.8f};
    private static final float[] FOREARM = {-6.9f, -34f};
    private static final float[] HAND = {19.9f, 20.2f, 10f};
    private static final float[] THIGH = {-41.9f, 22.1f, 45.8f};
    private static final float SHIN = 134.9f;
    private static final float[] FOOT = {-68.1f, 40.1f, -128.7f};

    /**
     * Shelf packing, tallest box first. Boxes sharing a key ({@code #} keys) land on their one
     * shared place.
     */
    private static void pack(List<Bone> bones) {
        // Insertion order keeps grouping, and hence packing, the same on every build.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        // Only one box per key takes space; its twins copy the place afterwards.
        for (List<Box> group : byShare.values()) order.add(group.get(0));
        // Tallest first, then widest, so each shelf's first box sets the shelf height.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // A 1px gutter right and below keeps neighbouring boxes from bleeding into each other.
            int w = box.texWidth() + 1; // 1px gutter
            int h = box.texHeight() + 1;
            if (x + w > TEX_W) { x = 0; y += rowHeight; rowHeight = 0; }
            if (y + h > TEX_H) throw new IllegalStateException("Baw-Lang-Lang's texture is full");
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Gives every box sharing a key the place of its group's first box.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) { box.u = place[0]; box.v = place[1]; }
        }
    }

    private BawLangLangShapes() {}
}
