/*
 * Holds the stone man's geometry as data and lays out its texture. bones() builds the list once,
 * has pack() give every box a u,v place in the 128 by 128 texture, and caches the result. The
 * model's createLayer and constructor both read this same list. Boxes on left_ bones are stored
 * mirrored and share a key with the matching right box, so each pair draws from one texture place.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stone man's bones and boxes, with their texture places packed into one texture.
 */
public final class FlintVanguardStoneManShapes {

    public static final int TEX_W = 128;
    public static final int TEX_H = 128;

    public static final int PAINT = 4;

    /**
     * Built lazily by bones() under its lock and then shared; pack() has written every u,v before
     * the list is returned.
     */
    private static List<Bone> cached;

    public enum Kind {
        ROCK,
        CRUST,
        CORE,
        LEG
    }

    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final boolean mirror;
        public final Kind kind;
        /** Key shared by a box and its mirrored twin, which get the same texture place */
        public final String share;
        public final int seed;
        /**
         * Texture place, written by pack(); zero until then.
         */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, boolean mirror, Kind kind, String share) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.mirror = mirror;
            this.kind = kind;
            this.share = share;
            this.seed = share.hashCode();
        }

        /**
         * Width of the unfolded faces on the texture, 2 × (w + d); the first boulder box, 18 by 16
         * by 14, needs 64.
         */
        public int texWidth() {
            return 2 * (this.w + this.d);
        }

        /**
         * A top strip of depth over a side strip of height, d + h; the first boulder box needs 30.
         */
        public int texHeight() {
            return this.d + this.h;
        }
    }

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

        Bone box(float x, float y, float z, int w, int h, int d, Kind kind) {
            // Left bones use the right bone's name in the key, so left_leg's first box gets
            // right_leg#0, the same key as right_leg's first box.
            String base = this.name.startsWith("left_") ? "right_" + this.name.substring(5) : this.name;
            boolean mirror = this.name.startsWith("left_");
            // Mirroring moves the box to -x - w on X; the centred leg box at x -1.5 with width 3
            // lands at -1.5 again.
            this.boxes.add(new Box(mirror ? -x - w : x, y, z, w, h, d, mirror, kind, base + "#" + this.boxes.size()));
            return this;
        }
    }

    /**
     * Synchronized, so two callers cannot both build and pack; later calls return the cached list
     * without rebuilding it.
     */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    private static List<Bone> build() {
        // Insertion order is kept: body first, then each side's leg, shin and foot, then boulder,
        // so every parent is ahead of its children.
        Map<String, Bone> bones = new LinkedHashMap<>();

        Bone body = new Bone("body", null, 0.0F, 11.0F, 1.5F, 0.0F, 0.0F, 0.0F)
                .box(-4.0F, -2.0F, -2.0F, 8, 3, 4, Kind.LEG);
        bones.put(body.name, body);

        for (String side : new String[] {"right", "left"}) {
            // The right side pivots at X -3.5 and the left at +3.5.
            float sx = side.equals("right") ? -1.0F : 1.0F;

            // The legs rest with bent knees.
            Bone leg = new Bone(side + "_leg", "body", 3.5F * sx, 0.5F, 0.0F, -20.0F, 0.0F, 0.0F)
                    .box(-1.5F, 0.0F, -1.5F, 3, 7, 3, Kind.LEG);
            bones.put(leg.name, leg);
            // The resting angles -20, 36 and -16 degrees along leg, shin and foot sum to 0, so the
            // foot lies level.
            Bone shin = new Bone(side + "_shin", side + "_leg", 0.0F, 6.5F, 0.0F, 36.0F, 0.0F, 0.0F)
                    .box(-1.5F, -0.5F, -1.5F, 3, 7, 3, Kind.LEG);
            bones.put(shin.name, shin);
            Bone foot = new Bone(side + "_foot", side + "_shin", 0.0F, 5.1F, 0.0F, -16.0F, 0.0F, 0.0F)
                    .box(-1.5F, -0.5F, -3.5F, 3, 2, 5, Kind.LEG);
            bones.put(foot.name, foot);
        }

        // The boulder is a child of the body, so it follows every lean of it.
        Bone boulder = new Bone("boulder", "body", 0.0F, -1.0F, -0.5F, 26.0F, 0.0F, 0.0F)
                .box(-9.0F, -16.0F, -7.0F, 18, 16, 14, Kind.ROCK)
                .box(-7.0F, -19.0F, -5.0F, 14, 4, 11, Kind.ROCK)
                .box(-12.0F, -13.0F, -5.0F, 4, 10, 10, Kind.ROCK)
                .box(8.0F, -14.0F, -4.0F, 4, 10, 9, Kind.ROCK)
                .box(-7.0F, -15.0F, 6.0F, 14, 12, 3, Kind.ROCK)
                .box(-6.0F, 0.0F, -5.0F, 12, 2, 10, Kind.ROCK)
                // The core plate on the front face
                .box(-7.0F, -14.0F, -7.6F, 14, 11, 1, Kind.CORE)
                // Crust pieces standing proud of the core
                .box(-9.0F, -16.0F, -8.4F, 7, 3, 2, Kind.CRUST)
                .box(3.0F, -6.0F, -8.4F, 6, 4, 2, Kind.CRUST)
                .box(-8.5F, -5.0F, -8.2F, 5, 3, 2, Kind.CRUST)
                .box(4.0F, -16.5F, -8.0F, 5, 3, 2, Kind.CRUST);
        bones.put(boulder.name, boulder);

        return new ArrayList<>(bones.values());
    }

    /** Shelf-packs one texture place per share group, tallest boxes first. */
    private static void pack(List<Bone> bones) {
        // Boxes are grouped by share key in bone and box order; only the first box of each group
        // is measured and placed, so twins must have the same size.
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
        // Tallest first, with ties broken by widest first, so boxes of similar height share a row.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One spare pixel on the right and bottom keeps neighbouring places apart.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // A box that does not fit on the current row starts a new row below that row's tallest
            // box; the first box, 64 by 30, takes 65 by 31 at 0,0 and moves x to 65.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Fails on the first call to bones() instead of placing a box outside the texture.
            if (y + h > TEX_H) {
                throw new IllegalStateException("The stone-man's texture is full");
            }
            places.put(box, new int[] {x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every box in a group, twins included, copies the group's single place.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private FlintVanguardStoneManShapes() {
    }
}
