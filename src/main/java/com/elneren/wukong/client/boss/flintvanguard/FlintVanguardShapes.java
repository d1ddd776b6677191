/*
 * Describes the Flint Vanguard model as bones with a pivot, a rest rotation and boxes, and gives
 * every box a place in one shared texture. bones() runs build and then pack once and caches the
 * result. build adds bones parent-first and makes left/right pairs through pair. pack then writes
 * u and v into the boxes in place. Left boxes share a key with their right twins, so both sides
 * sample the same region, and every call returns the same mutable list.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flint Vanguard's bones and boxes, with their texture places packed into one texture.
 */
public final class FlintVanguardShapes {

    /** Must match the texture size the layer is created with. */
    public static final int TEX_W = 256;
    /**
     * pack throws once its shelves would pass this height.
     */
    public static final int TEX_H = 256;

    /** Filled once by bones(); pack writes u and v into these same boxes. */
    private static List<Bone> cached;

    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final boolean mirror;
        /** Key shared by a box and its mirrored twin, which get the same texture place. */
        public final String share;
        /**
         * Texture corner of the box, zero until pack writes it; twins always end up with equal
         * values.
         */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, boolean mirror, String share) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.mirror = mirror;
            this.share = share;
        }

        /** The usual box texture layout: 2 * (w + d) wide and d + h tall. */
        public int texWidth() {
            // The body box of 18 by 10 by 12 needs 60 by 22 texels; chest's 24 by 14 by 16 needs
            // 80 by 30.
            return 2 * (this.w + this.d);
        }

        public int texHeight() {
            return this.d + this.h;
        }
    }

    /** Pivot in pixels, rotation in degrees; the parent is a bone name, or null for a root bone. */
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

        Bone box(float x, float y, float z, int w, int h, int d) {
            // A left_ bone keys its boxes to the matching right_ bone by box index, so both sides
            // add boxes in the same order; its boxes are flipped across x.
            boolean mirror = this.name.startsWith("left_");
            String base = mirror ? "right_" + this.name.substring(5) : this.name;
            // Mirroring keeps the span: a right box at x -5 with width 8 covers -5 to 3, and the
            // left one starts at 5 - 8 = -3 and covers -3 to 5. Both get the share key
            // "right_arm#0".
            this.boxes.add(new Box(mirror ? -x - w : x, y, z, w, h, d, mirror, base + "#" + this.boxes.size()));
            return this;
        }
    }

    /** The bones, parents before children. Built and packed once, then shared: don't modify. */
    public static synchronized List<Bone> bones() {
        // The method is synchronized so two threads calling it first cannot both build, or read a
        // list whose u and v are still being written.
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /** Adds a bone; a right_/left_ pair is made with {@link #pair}. */
    private static Bone add(Map<String, Bone> bones, Bone bone) {
        // A repeated name replaces the map entry but keeps the first one's position, because
        // LinkedHashMap does not reorder on re-put.
        bones.put(bone.name, bone);
        return bone;
    }

    /**
     * The right bone as given and its left mirror (x pivot, yaw and roll negated). The parent is
     * the same-side bone when one exists, else the plain name.
     */
    private static Bone[] pair(Map<String, Bone> bones, String name, String parent, float px, float py, float pz,
                               float rx, float ry, float rz) {
        // Forearm's parent "arm" resolves to right_arm and left_arm since those were added first.
        // Arm's parent "chest" has no sided form and stays chest for both sides.
        String rp = parent != null && bones.containsKey("right_" + parent) ? "right_" + parent : parent;
        String lp = parent != null && bones.containsKey("left_" + parent) ? "left_" + parent : parent;
        // Right is added before left, so every right bone precedes its left twin in the list and
        // in the share groups.
        return new Bone[] {
                add(bones, new Bone("right_" + name, rp, px, py, pz, rx, ry, rz)),
                add(bones, new Bone("left_" + name, lp, -px, py, pz, rx, -ry, -rz))};
    }

    private static List<Bone> build() {
        Map<String, Bone> bones = new LinkedHashMap<>();
        // A hunched giant of cooled lava: heavy arms ending in fists, short thick legs.
        add(bones, new Bone("whole", null, 0.0F, 8.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        add(bones, new Bone("body", "whole", 0.0F, 0.0F, 0.0F, 12.0F, 0.0F, 0.0F))
                .box(-9.0F, -10.0F, -6.0F, 18, 10, 12);
        add(bones, new Bone("chest", "body", 0.0F, -10.0F, 0.0F, 10.0F, 0.0F, 0.0F))
                .box(-12.0F, -14.0F, -8.0F, 24, 14, 16)
                .box(-8.0F, -17.0F, -2.0F, 16, 4, 10);
        add(bones, new Bone("head", "chest", 0.0F, -13.0F, -7.0F, -20.0F, 0.0F, 0.0F))
                .box(-5.0F, -8.0F, -7.0F, 10, 9, 9);
        add(bones, new Bone("jaw", "head", 0.0F, 0.0F, -2.0F, 0.0F, 0.0F, 0.0F))
                .box(-4.0F, 0.0F, -5.0F, 8, 3, 6);
        // The same box call is made on each side; box itself flips the left copy.
        for (Bone b : pair(bones, "arm", "chest", -14.0F, -11.0F, 0.0F, -10.0F, 0.0F, 10.0F)) {
            b.box(-5.0F, -3.0F, -5.0F, 8, 16, 10);
        }
        for (Bone b : pair(bones, "forearm", "arm", -1.0F, 13.0F, 0.0F, -20.0F, 0.0F, 0.0F)) {
            b.box(-4.0F, 0.0F, -4.0F, 8, 14, 8);
        }
        for (Bone b : pair(bones, "fist", "forearm", 0.0F, 14.0F, 0.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-5.0F, 0.0F, -5.0F, 10, 9, 10);
        }
        for (Bone b : pair(bones, "thigh", "whole", -6.0F, -1.0F, 0.0F, -8.0F, 0.0F, 4.0F)) {
            b.box(-4.0F, 0.0F, -4.0F, 8, 9, 8);
        }
        for (Bone b : pair(bones, "shin", "thigh", 0.0F, 8.0F, 0.0F, 12.0F, 0.0F, 0.0F)) {
            b.box(-3.5F, 0.0F, -3.5F, 7, 8, 7);
        }
        for (Bone b : pair(bones, "foot", "shin", 0.0F, 7.0F, 0.0F, -4.0F, 0.0F, -4.0F)) {
            b.box(-4.0F, 0.0F, -6.0F, 8, 2, 9);
        }
        // LinkedHashMap keeps insertion order, so each parent stays ahead of its children.
        return new ArrayList<>(bones.values());
    }

    /** Shelf-packs one texture place per share group, tallest boxes first. */
    private static void pack(List<Bone> bones) {
        // Each group holds a right box and its left twin, or a single unsided box, in bone order.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            // Only the first box of each group is placed, the right or unsided one, and its twin
            // reuses that spot later.
            order.add(group.get(0));
        }
        // Tallest first, then widest, which keeps rows even. Chest at 30 texels tall goes first,
        // then the arms at 26, then the body at 22.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One extra pixel keeps neighbouring places apart.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // When the next place would overflow the width, a new shelf starts below the tallest
            // place in the finished row.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (y + h > TEX_H) {
                throw new IllegalStateException("FlintVanguardShapes: the texture is full");
            }
            // Box does not override equals or hashCode, so this map is keyed by object identity.
            places.put(box, new int[] {x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        for (List<Box> group : byShare.values()) {
            // Every box in a group, mirrored twin included, gets the leader's corner.
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private FlintVanguardShapes() {
    }
}
