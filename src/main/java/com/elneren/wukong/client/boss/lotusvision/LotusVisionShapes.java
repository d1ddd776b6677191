package com.elneren.wukong.client.boss.lotusvision;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Captain Lotus-Vision model as plain data: bones (name, parent, pivot,
 * rest rotation) and their boxes. It uses no client classes.
 *
 * Loose ends are chains of small boxes, one bone per segment, and
 * {@link #swaying()} names the bones that sway.
 *
 * The texture layout is made here as well: one region per share key,
 * shelf-packed onto a shared 128x128 sheet.
 */
public final class LotusVisionShapes {

    /** Size of the texture sheet. */
    public static final int TEX_W = 128, TEX_H = 128;

    public static final int PAINT = 8;

    /** What a box is painted as. */
    public enum Kind { ROBE, ROBE_UPPER, LAPEL, RED, BELT, BRONZE, CORD, STONE, PETAL, PALE, MASK, KNOB, HALO, SLEEVE, STAFF, POD, ROOTS, CLOTH, RIBBON }

    /** One box: offset, size, grow, and where it sits on the sheet. */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        public final String share;
        /**
         * u and v are set by pack. Boxes in one share group get the same values.
         */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow,
            boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share;
        }

        /**
         * A box unwraps onto the sheet as two faces plus two sides across and depth plus height
         * down. The 11x9x7 upper skirt takes 2*(11+7) = 36 by 7+9 = 16 texels.
         */
        public int texWidth() { return 2 * (w + d); }

        public int texHeight() { return d + h; }
    }

    /** A bone: its joint, and the boxes that hang off it. */
    public static final class Bone {
        public final String name, parent;
        public final float px, py, pz, rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz,
             float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz; this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    private static List<Bone> cached;
    /** Swaying bones with their depth along the chain. Filled by {@link #build()}. */
    private static final Map<String, Integer> SWAY = new LinkedHashMap<>();

    /** Build (and pack) once. */
    public static synchronized List<Bone> bones() {
        // The bones are built and packed once, then every caller shares the same mutable list.
        if (cached == null) { cached = build(); pack(cached); }
        return cached;
    }

    /** Swaying bones with their depth along the chain. */
    public static synchronized Map<String, Integer> swaying() { bones(); return SWAY; }

    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            current = new Bone(name, parent, px, py, pz, rx, ry, rz);
            // A repeated name replaces the earlier bone but keeps that bone's place in the map's
            // order.
            bones.put(name, current);
            return this;
        }

        /** A part's own box — unique texture. */
        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            // The default key is the bone name plus the box index, for example skirt#0. It stays
            // unique only while bone names are unique.
            return box(x, y, z, w, h, d, false, kind, current.name + "#" + current.boxes.size());
        }

        /**
         * A box whose texture region is keyed by {@code share}; boxes with the
         * same key use one region.
         */
        Builder box(float x, float y, float z, int w, int h, int d, boolean mirror,
                    Kind kind, String share) {
            current.boxes.add(new Box(x, y, z, w, h, d, 0.0F, mirror, kind, share));
            return this;
        }

        /**
         * A chain: one bone per segment, each {@code length} long and {@code t}
         * wide. Later segments hang from the end of the one above, bent 4 degrees;
         * each bone sways at {@code depth} plus its index.
         */
        void chain(String name, String parent, float x, float y, float z,
                   float rx, float rz, int segments, int length, int t, int depth,
                   Kind kind, String share) {
            String prev = parent;
            for (int i = 0; i < segments; i++) {
                String bone = name + "_" + i;
                if (i == 0) bone(bone, prev, x, y, z, rx, 0.0F, rz);
                else bone(bone, prev, 0.0F, length - 0.3F, 0.0F, 4.0F, 0.0F, 0.0F);
                // The segment index is appended to the share key. Segment i of every chain with
                // the same key shares one region: both ribbons share ribbon_0 to ribbon_4, and
                // fringe strands of equal length share fringe3_i or fringe4_i.
                box(-t / 2.0F, 0.0F, -0.5F, t, length, 1, false, kind, share + "_" + i);
                // Sway depth counts down the chain. A chain with depth 0 and two segments gives 0
                // and 1.
                SWAY.put(bone, depth + i);
                prev = bone;
            }
        }
    }

    private static List<Bone> build() {
        // Clearing first means running build again cannot leave stale sway entries.
        SWAY.clear();
        Builder b = new Builder();

        b.bone("whole", null, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F);

        // The robe: an upper skirt, a wider lower bell and a red front panel,
        // with a fringe of short chains along the hem.
        b.bone("skirt", "whole", 0.0F, -4.0F, 0.0F, 0.0F, 0.0F, 0.0F)
                .box(-5.5F, 0.0F, -3.5F, 11, 9, 7, Kind.ROBE)
                .box(-7.0F, 8.0F, -4.5F, 14, 10, 9, Kind.ROBE)
                .box(-3.0F, 0.0F, -5.0F, 6, 18, 1, Kind.RED);
        // Fringe strands: {x, z, length}. Front and back strands tilt outwards.
        float[][] strands = {
                {-6.0F, -4.0F, 3.0F}, {-4.0F, -4.3F, 4.0F}, {-1.5F, -4.6F, 3.0F}, {1.5F, -4.6F, 4.0F},
                {4.0F, -4.3F, 3.0F}, {6.0F, -4.0F, 4.0F}, {6.6F, -1.5F, 3.0F}, {6.6F, 1.5F, 4.0F},
                {5.0F, 4.0F, 3.0F}, {2.0F, 4.0F, 4.0F}, {-2.0F, 4.0F, 3.0F}, {-5.0F, 4.0F, 4.0F},
                {-6.6F, 1.5F, 3.0F}, {-6.6F, -1.5F, 4.0F}};
        for (int i = 0; i < strands.length; i++) {
            float[] s = strands[i];
            // Strands start at 17.6, just above the bell's hem at 18. Front strands (z < -2) tilt
            // -8, back strands (z > 2) tilt +8, and side strands stay at 0. The roll is -x, so the
            // strand at x = -6 rolls 6 degrees.
            b.chain("fringe_" + i, "skirt", s[0], 17.6F, s[1],
                    s[1] < -2.0F ? -8.0F : s[1] > 2.0F ? 8.0F : 0.0F, s[0] * -1.0F,
                    2, (int) s[2], 1, 0, Kind.ROOTS, "fringe" + (int) s[2]);
        }

        // The torso: chest, shoulders, lapel and belt.
        b.bone("torso", "whole", 0.0F, -4.0F, 0.0F, 0.0F, 0.0F, 0.0F)
                .box(-5.0F, -9.0F, -3.0F, 10, 9, 6, Kind.ROBE_UPPER)
                .box(-6.5F, -9.5F, -3.2F, 13, 3, 6, Kind.ROBE_UPPER)
                .box(-3.5F, -9.0F, -3.5F, 7, 7, 1, Kind.LAPEL)
                .box(-5.5F, -1.0F, -3.5F, 11, 2, 7, Kind.BELT);

        // The bronze disc and cord at the belly.
        b.bone("ornament", "torso", 0.0F, 1.0F, -4.0F, 0.0F, 0.0F, 0.0F)
                .box(-1.5F, 0.0F, -0.5F, 3, 3, 1, Kind.BRONZE)
                .box(-1.0F, 3.0F, -0.5F, 2, 5, 1, Kind.CORD);
        SWAY.put("ornament", 0);

        // The stone mandorla behind the shoulders, with mirrored scroll pairs,
        // and two petal leaves tilted outwards (+-16 deg).
        b.bone("mandorla", "torso", 0.0F, -9.0F, 2.5F, 0.0F, 0.0F, 0.0F)
                .box(-13.0F, -8.0F, 0.0F, 9, 9, 2, false, Kind.STONE, "scroll")
                .box(4.0F, -8.0F, 0.0F, 9, 9, 2, true, Kind.STONE, "scroll")
                .box(-6.0F, -11.0F, 0.5F, 12, 6, 2, Kind.STONE)
                .box(-9.0F, 0.0F, 0.5F, 5, 5, 2, false, Kind.STONE, "scroll2")
                .box(4.0F, 0.0F, 0.5F, 5, 5, 2, true, Kind.STONE, "scroll2");
        // Both leaves share the "leaf" region, and the left leaf uses it mirrored.
        b.bone("right_leaf", "mandorla", -6.5F, -1.0F, 1.5F, 8.0F, 0.0F, 16.0F)
                .box(-4.0F, 0.0F, 0.0F, 7, 22, 2, false, Kind.PETAL, "leaf");
        b.bone("left_leaf", "mandorla", 6.5F, -1.0F, 1.5F, 8.0F, 0.0F, -16.0F)
                .box(-3.0F, 0.0F, 0.0F, 7, 22, 2, true, Kind.PETAL, "leaf");

        // Neck and head: mask, jaw, knob and halo.
        b.bone("neck", "torso", 0.0F, -9.0F, 0.0F, 0.0F, 0.0F, 0.0F)
                .box(-1.5F, -2.0F, -1.5F, 3, 2, 3, Kind.PALE);
        b.bone("head", "neck", 0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F)
                .box(-2.5F, -8.0F, -3.0F, 5, 8, 5, Kind.MASK)
                .box(-2.0F, -1.5F, -3.6F, 4, 3, 3, Kind.MASK)
                .box(-1.0F, -7.5F, -3.7F, 2, 2, 1, Kind.KNOB)
                .box(-7.0F, -13.0F, 2.2F, 14, 14, 0, Kind.HALO);

        // Right arm: robed upper arm, a wide sleeve, and a forearm raised
        // forward that holds the staff.
        b.bone("right_arm", "torso", -6.0F, -8.0F, 0.0F, 0.0F, 0.0F, 6.0F)
                .box(-2.5F, -1.0F, -2.0F, 4, 7, 4, false, Kind.ROBE_UPPER, "upperarm");
        b.bone("right_sleeve", "right_arm", -0.5F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F)
                .box(-4.0F, 0.0F, -3.5F, 7, 11, 7, false, Kind.SLEEVE, "sleeve");
        SWAY.put("right_sleeve", 0);
        b.bone("right_forearm", "right_arm", -0.5F, 6.0F, 0.0F, -70.0F, 0.0F, -6.0F)
                .box(-1.5F, 0.0F, -1.5F, 3, 7, 3, Kind.PALE)
                .box(-1.5F, 7.0F, -1.5F, 3, 3, 3, Kind.PALE);
        // The staff turns back by the forearm's 70 deg so it stands upright.
        b.bone("staff", "right_forearm", 0.0F, 8.5F, 0.0F, 70.0F, 0.0F, 0.0F)
                .box(-0.5F, -26.0F, -0.5F, 1, 40, 1, Kind.STAFF)
                .box(-1.0F, -18.0F, -0.5F, 1, 1, 1, Kind.STAFF)
                .box(0.0F, -10.0F, -1.0F, 1, 1, 1, Kind.STAFF)
                .box(-1.0F, -4.0F, 0.0F, 1, 1, 1, Kind.STAFF);
        b.bone("staff_top", "staff", 0.0F, -26.0F, 0.0F, 0.0F, 0.0F, 0.0F)
                .box(-2.0F, -3.0F, -2.0F, 4, 3, 4, Kind.POD)
                .box(-2.5F, -4.0F, -2.5F, 5, 1, 5, Kind.POD)
                .box(-0.5F, -6.0F, -0.5F, 1, 2, 1, Kind.POD);
        // Four petals spread about the staff's axis in 90 deg steps.
        for (int i = 0; i < 4; i++) {
            // The yaws are 45, 135, 225 and 315, so the petals sit between the axes. At 45 degrees
            // each offset is about 1.13.
            float yaw = i * 90.0F + 45.0F;
            float px = (float) Math.sin(Math.toRadians(yaw)) * 1.6F;
            float pz = (float) Math.cos(Math.toRadians(yaw)) * 1.6F;
            b.bone("pod_petal" + i, "staff_top", px, -0.5F, pz, -28.0F, yaw, 0.0F)
                    .box(-1.5F, -4.0F, -0.5F, 3, 4, 1, false, Kind.POD, "pod_petal");
        }

        // Left arm: robed upper arm, a wide sleeve, and a bent forearm with a
        // hanging cloth.
        b.bone("left_arm", "torso", 6.0F, -8.0F, 0.0F, 0.0F, 0.0F, -6.0F)
                .box(-1.5F, -1.0F, -2.0F, 4, 7, 4, true, Kind.ROBE_UPPER, "upperarm");
        b.bone("left_sleeve", "left_arm", 0.5F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F)
                .box(-3.0F, 0.0F, -3.5F, 7, 11, 7, true, Kind.SLEEVE, "sleeve");
        SWAY.put("left_sleeve", 0);
        b.bone("left_forearm", "left_arm", 0.5F, 6.0F, 0.0F, -100.0F, 35.0F, 0.0F)
                .box(-1.5F, 0.0F, -1.5F, 3, 7, 3, Kind.PALE)
                .box(-1.0F, 7.0F, -1.0F, 2, 4, 2, Kind.PALE);
        // These are the forearm's rotations reversed, -100 to 100 and 35 to -35.
        b.bone("cloth", "left_forearm", 0.0F, 2.0F, 1.6F, 100.0F, -35.0F, 0.0F)
                .box(-2.0F, 0.0F, -0.5F, 4, 10, 1, Kind.CLOTH);
        SWAY.put("cloth", 1);

        // The ribbon tails: two five-segment chains from the back of the torso.
        b.chain("right_ribbon", "torso", -4.5F, -6.0F, 3.2F, 6.0F, 6.0F, 5, 7, 1, 0, Kind.RIBBON, "ribbon");
        b.chain("left_ribbon", "torso", 4.5F, -6.0F, 3.2F, 6.0F, -6.0F, 5, 7, 1, 0, Kind.RIBBON, "ribbon");

        // Every bone is added after its parent, so parents always come before their children in
        // this list.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Lays out the sheet in shelves: one region per share key, placed row by
     * row, tallest first and then widest, with one texel of spacing. A row ends
     * when the next region would run past the sheet's width.
     */
    private static void pack(List<Bone> bones) {
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) for (Box box : bone.boxes)
            byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);

        // Only the first box of each share group is placed, so that box alone sets the size of the
        // group's region.
        List<Box> firsts = new ArrayList<>();
        for (List<Box> group : byShare.values()) firsts.add(group.get(0));

        List<Box> order = new ArrayList<>(firsts);
        // List.sort is stable, so regions of equal size keep the order their share keys were first
        // met. This keeps the layout the same on every run.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One texel of spacing goes right and below each region, so the 36x16 skirt region
            // takes 37x17 on the sheet.
            int w = box.texWidth() + 1, h = box.texHeight() + 1;
            // When the region does not fit, a new row starts below the tallest region of the
            // current row.
            if (x + w > TEX_W) { x = 0; y += rowHeight; rowHeight = 0; }
            // This throws only when the rows run past the sheet's height.
            if (y + h > TEX_H) throw new IllegalStateException("Captain Lotus-Vision's texture is full");
            places.put(box, new int[] {x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }

        // Every box of a share group uses the place of the group's first box.
        for (List<Box> group : byShare.values()) {
            // Box does not override equals or hashCode, so this lookup finds the exact first-box
            // object placed above.
            int[] place = places.get(group.get(0));
            for (Box box : group) { box.u = place[0]; box.v = place[1]; }
        }
    }

    private LotusVisionShapes() {
    }

}
