/*
 * Describes the boss mesh as a tree of named pivots holding cuboids, built once by a small builder
 * and then given texture coordinates. bones() runs build() and pack() on first call under a lock
 * and returns the same list afterwards. build() declares each pivot before its children and uses
 * Builder.sides to emit a right copy and a mirrored left copy of paired parts. pack() then lays
 * out one texture rectangle per share key, so each left box reuses the place of its right twin.
 */
package com.elneren.wukong.client.boss.shigandang;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mesh of the boss as bones and boxes.
 *
 * Every cube is a {@link Box} carrying its position and size, and the texture coordinates are
 * solved by a shelf packer. The pose is built into the bone rotations.
 */
public final class ShigandangShapes {

    /** Texture size in pixels. */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int PAINT = 4;

    /**
     * Each box carries a kind, but pack ignores it: boxes of the same kind still get separate
     * places unless their share keys match.
     */
    public enum Kind {
        STONE, STONE_DARK,
        HEAP, BOULDER, MONK, MONK_B, MONK_C,
        EAR, FACE, BROW, NOSE, JAW, MOUTH,
        TOOTH, FOREARM, SPIKE, FIST, FOOT,
        PILLAR, PILLAR_TOP
    }

    /** One cuboid. */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        /** True for the left-side boxes: mirrored copies of the right side. */
        public final boolean mirror;
        public final Kind kind;
        /** Symmetric boxes of the left and right side paint from one shape. */
        public final String share;
        /**
         * Texture origin written by pack; it is the same for every box with the same share key.
         */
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

        /** Texture footprint of the box's unfolded faces. */
        public int texWidth() {
            // Size of the unfolded cube net with grow left out; the pelvis box of 18 by 11 by 11
            // needs 2*(18+11) = 58 by 11+11 = 22 pixels.
            return 2 * (w + d);
        }

        public int texHeight() {
            return d + h;
        }
    }

    /** One pivot: offset and rotation in degrees, with its boxes. */
    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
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

    private static List<Bone> cached;

    public static synchronized List<Bone> bones() {
        // Packing happens inside the same lock as building, so no caller receives boxes whose u
        // and v are not yet set.
        if (cached == null) {
            cached = build();
            pack(cached, TEX_W, TEX_H);
        }
        return cached;
    }

    /** Bones built inside sides() get a right_ or left_ prefix; the left side is mirrored. */
    static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        /**
         * The bone that box calls append to; box fails if no bone has been started yet.
         */
        Bone current;
        /**
         * 0 outside sides, -1 during the right pass and 1 during the left, mirrored pass.
         */
        int side = 0;
        String sideName = "";

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = side == 0 ? name : sideName + name;
            // Inside sides a parent resolves to the same side's prefixed bone when it already
            // exists, else to the plain name: shin under thigh becomes right_thigh, while thigh
            // under pelvis stays pelvis because right_pelvis is never built.
            String fullParent = parent == null ? null
                    : (side == 0 || !bones.containsKey(sideName + parent) ? parent : sideName + parent);
            // Only the left pass mirrors, negating px, ry and rz while py, pz and rx stay; the
            // thigh's px -8 and rz 6 become 8 and -6 on the left.
            float sx = side > 0 ? -1.0f : 1.0f;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Left bones key their boxes under the right bone's name, so left_thigh's first box
            // gets right_thigh#0 like its twin; the index counts boxes in declaration order, so
            // both passes must add boxes in the same sequence.
            String baseName = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5) : current.name;
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // The mirrored min corner is -x - w: a forearm spike at x -8 with width 3 starts
                // at 5 and spans 5 to 8, the reflection of -8 to -5.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        void sides(Runnable each) {
            // Right runs first, so right_ bones exist before the left ones are built; the fields
            // are reset afterwards so later bones are unprefixed.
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

        // The whole body hangs from one pivot.
        b.bone("whole", null, 0, 12, 6, 0, 0, 0);

        // ---- pelvis, heap and legs ----
        b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0)
                .box(-9, -6, -4, 18, 11, 11, Kind.STONE);
        b.bone("rump_heap", "pelvis", 0, -5, 2, 10, 0, 0)
                .box(-10, -5, -6, 20, 6, 13, Kind.HEAP)
                .box(-7, -8, -4, 14, 4, 9, Kind.BOULDER);

        b.sides(() -> {
            b.bone("thigh", "pelvis", -8, 1, 1, -40, 0, 6)
                    .box(-4.5f, -3, -4.5f, 9, 10, 9, Kind.STONE);
            b.bone("shin", "thigh", 0, 6, 0, 58, 0, -6)
                    .box(-4, -1, -4, 8, 7, 8, Kind.STONE);
            b.bone("foot", "shin", 0, 3.5f, 0, -18, 0, 0)
                    .box(-4.5f, -1, -8, 9, 4, 11, Kind.FOOT);
        });

        // ---- torso, chest and shoulders ----
        b.bone("torso", "whole", 0, -3, -3, -12, 0, 0)
                .box(-11, -8, -16, 22, 15, 18, Kind.STONE)
                .box(-9.5f, 5, -15, 19, 4, 15, Kind.STONE_DARK)
                .box(-12, -6, -14, 24, 10, 14, Kind.STONE);

        b.bone("chest", "torso", 0, -2, -14, 4, 0, 0)
                .box(-12, -8, -8, 24, 16, 12, Kind.STONE)
                .box(-13.5f, -6, -7, 27, 10, 10, Kind.STONE)
                .box(-13, -7, -9.5f, 6, 9, 3, Kind.STONE)
                .box(7, -7, -9.5f, 6, 9, 3, Kind.STONE)
                .box(-8, 6, -7.5f, 16, 4, 9, Kind.STONE_DARK);

        b.sides(() -> b.bone("shoulder", "chest", -11, -7, -2, 0, 0, 8)
                .box(-5, -4, -6, 10, 8, 11, Kind.STONE)
                .box(-6, -2.5f, -5, 12, 6, 9, Kind.STONE)
                .box(-4, -5.5f, -4.5f, 8, 2, 8, Kind.STONE));

        // The heap of rocks on the back.
        b.bone("heap", "torso", 0, -8, -6, 8, 0, 0)
                .box(-13, -5, -11, 26, 6, 20, Kind.HEAP)
                .box(-11, -9, -9, 22, 5, 16, Kind.BOULDER)
                .box(-7, -12, -6, 14, 4, 11, Kind.BOULDER);
        b.sides(() -> b.bone("heap_side", "heap", -12, -2, -1, 0, 0, 18)
                .box(-3, -4, -8, 6, 7, 14, Kind.BOULDER));
        // Loose rocks on the heap.
        b.bone("rock1", "heap", -8.5f, -7, 4, 20, 30, 15).box(-4, -3, -4, 8, 6, 8, Kind.BOULDER);
        b.bone("rock2", "heap", 9, -6, -3, -15, -20, -20).box(-3.5f, -3, -4, 7, 6, 8, Kind.BOULDER);
        b.bone("rock3", "heap", -2.5f, -11, 3.5f, 10, 45, 10).box(-3.5f, -2.5f, -3.5f, 7, 5, 7, Kind.BOULDER);
        b.bone("rock4", "heap", 4, -4, 9, 30, 10, 0).box(-4, -3, -3, 8, 6, 6, Kind.BOULDER);

        // Eight monks set into the heap.
        monk(b, "monk1", -6, -9, -8, -15, 25, 0, Kind.MONK);
        monk(b, "monk2", 6.5f, -9.5f, -6, -20, -30, 5, Kind.MONK_B);
        monk(b, "monk3", 0, -12, -1, -35, 0, 0, Kind.MONK_C);
        monk(b, "monk4", -12, -4, -2, -5, 78, 10, Kind.MONK_B);
        monk(b, "monk5", 12, -4.5f, 2, -5, -82, -10, Kind.MONK);
        monk(b, "monk6", -6, -7, 7, -10, 150, 0, Kind.MONK_C);
        monk(b, "monk7", 6, -8, 6, -15, -145, 0, Kind.MONK);
        monk(b, "monk8", 0, -2, 10, 5, 180, 0, Kind.MONK_B);

        // ---- head: broad, low, no neck ----
        b.bone("head", "chest", 0, 1, -5, 8, 0, 0)
                .box(-7.5f, -7, -6.5f, 15, 10, 8, Kind.FACE)
                .box(-8, -7.5f, -8, 16, 3, 3, Kind.BROW)
                .box(-2, -5, -8.4f, 4, 5, 2, Kind.NOSE)
                .box(-6.5f, 1, -6, 13, 3, 6, Kind.MOUTH);
        // Fangs are built inside sides but head has no side copy, so both parent to head, with px
        // -4.4 on the right and 4.4 on the left.
        b.sides(() -> b.bone("fang", "head", -4.4f, 2.5f, -6, 0, 0, 0)
                .box(-1, 0, -0.5f, 2, 3, 1, Kind.TOOTH));

        b.bone("jaw", "head", 0, 2.5f, 0, 6, 0, 0)
                .box(-7, -0.5f, -7, 14, 5, 8, Kind.JAW);
        b.sides(() -> b.bone("tusk", "jaw", -5.2f, -0.5f, -6.2f, 0, 0, 0)
                .box(-1, -3, -0.5f, 2, 3, 1, Kind.TOOTH));

        // ---- arms, forearms and fists ----
        b.sides(() -> {
            b.bone("arm", "chest", -12.5f, -4, -2, -10, 0, 14)
                    .box(-5, -3, -5, 10, 14, 10, Kind.STONE)
                    .box(-4, 0, -6.5f, 8, 8, 2, Kind.STONE)
                    .box(-6, 1, -4, 2, 8, 8, Kind.STONE);
            b.bone("forearm", "arm", 0, 9, 0, -2, 0, -11)
                    .box(-6, -1, -6, 12, 12, 12, Kind.FOREARM)
                    // Spikes on the edges of the forearm.
                    .box(-8, 2, -2.5f, 3, 3, 3, Kind.SPIKE)
                    .box(-8, 6, 1, 3, 3, 3, Kind.SPIKE)
                    .box(-7.5f, 8.5f, -4, 3, 3, 3, Kind.SPIKE)
                    .box(-3, 4, 5, 3, 3, 3, Kind.SPIKE)
                    .box(1.5f, 7, 5, 3, 3, 3, Kind.SPIKE)
                    .box(-2.5f, 9, 5, 3, 3, 3, Kind.SPIKE)
                    .box(-4, 6.5f, -7, 3, 3, 2, Kind.SPIKE)
                    .box(1.5f, 9, -7, 3, 3, 2, Kind.SPIKE);
            b.bone("fist", "forearm", 0, 10, 0, 12, 0, 0)
                    .box(-6, -1, -6, 12, 7, 11, Kind.FIST)
                    .box(-5.5f, 3, -7.5f, 11, 4, 4, Kind.FIST);
        });

        // The LinkedHashMap keeps declaration order, so every parent in this list comes before its
        // children.
        return new ArrayList<>(b.bones.values());
    }

    /** A monk's head with ears and crown, set into the heap. */
    private static void monk(Builder b, String name, float x, float y, float z,
                             float rx, float ry, float rz, Kind kind) {
        // Monks are built outside sides, so each keeps its plain name, hangs from heap and gets
        // four share keys of its own.
        b.bone(name, "heap", x, y, z, rx, ry, rz)
                .box(-4, -8, -4, 8, 9, 8, kind)
                .box(-5, -5.5f, -1.5f, 1, 5, 3, Kind.EAR)
                .box(4, -5.5f, -1.5f, 1, 5, 3, Kind.EAR)
                .box(-2, -9.5f, -2, 4, 2, 4, kind);
    }

    /**
     * Shelf packer: one rectangle per shared shape, sorted by height then width and placed left to
     * right in rows; boxes sharing a shape share the place. Throws if the texture is full.
     */
    static void pack(List<Bone> bones, int texW, int texH) {
        // Grouping keeps first-seen order, and the first box of each group is the one measured and
        // placed.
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
        // Tallest first, then widest; List.sort is stable, so equal footprints keep declaration
        // order.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (Box box : order) {
            // The extra pixel leaves a one-pixel gutter right of and below each net: a 58 by 22
            // net takes a 59 by 23 cell.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // When the next cell would cross the right edge, the row closes and the next one
            // starts below the tallest cell of the old row.
            if (x + w > texW) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Running past the bottom aborts before any u or v is written, since origins are
            // copied to the boxes only after this loop.
            if (y + h > texH) {
                throw new IllegalStateException("The texture is full");
            }
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private ShigandangShapes() {}
}
