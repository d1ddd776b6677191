/*
 * Builds a fixed skeleton of named bones, each holding boxes, and lays out one shared texture
 * atlas for those boxes. bones() runs build once through Builder, whose sides pass makes right_
 * and left_ copies of paired bones. pack then gives every box a texture offset and the result is
 * cached. Boxes with equal share keys (left/right twins, or small boxes of the same kind and size)
 * get one texture area, and packing throws IllegalStateException when the areas don't fit.
 */
package com.elneren.wukong.client.boss.kalpawave;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class KalpaWaveShapes {
    /**
     * Atlas size in texels that pack fills; areas running past TEX_H make pack throw.
     */
    public static final int TEX_W = 256, TEX_H = 128, PAINT = 4;

    /**
     * Rest angles for every thigh and shin bone made in build's sides pass.
     */
    public static final float THIGH_PITCH = -10f, THIGH_ROLL = 22f;
    public static final float SHIN_PITCH = 20f, SHIN_ROLL = -30f;

    /**
     * For small boxes the kind is part of the share key, so two small boxes of equal size but
     * different kind keep separate texture areas.
     */
    public enum Kind {
        SKIN, KNEE, FOOT, CLAW,
        BRONZE,
        SCROLL,
        GOLD,
        FACE,
        JAW, PEARL, BEADS, HALO,
        WING, WING_TIP, WHISKER,
        RIBBON, APRON
    }

    /**
     * Box in its bone's space with origin x,y,z, integer size w,h,d and inflation grow; boxes with
     * equal share read the same atlas area at u,v.
     */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        public final String share;
        /**
         * The only mutable fields, written by pack, so the list from bones() already carries them.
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
         * Width of the unfolded box layout; the 16x6x9 pelvis box needs 2*(16+9)=50 texels.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        /**
         * Height of that layout, a depth-tall strip above a height-tall strip: the pelvis needs
         * 9+6=15.
         */
        public int texHeight() {
            return d + h;
        }
    }

    /**
     * Joint with pivot px,py,pz and rotations rx,ry,rz; it refers to its parent by name (null for
     * the root "whole"), not by reference.
     */
    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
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
     * Builds and packs on the first call only, under the class lock, then returns the same list
     * each time, so all callers share the same Box objects and their u,v.
     */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /**
     * Collects bones in insertion order; current is the bone that box calls add to, and
     * side/sideName hold the state of a running sides pass (0 and empty outside it).
     */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0;
        String sideName = "";

        Builder bone(String name, String parent, float px, float py, float pz,
                     float rx, float ry, float rz) {
            String full = (side == 0) ? name : sideName + name;
            // Inside sides a parent gets the prefix only if that prefixed bone already exists:
            // shin's parent thigh becomes right_thigh, but thigh's parent pelvis stays pelvis. A
            // sided parent must therefore be declared before its child.
            String fullParent = (parent == null) ? null
                    : (side != 0 && bones.containsKey(sideName + parent)) ? sideName + parent : parent;
            // The left side mirrors the right one across the X axis
            float sx = (side > 0) ? -1f : 1f;
            // Example: right_thigh gets pivot x -6 and roll 22, left_thigh gets 6 and -22.
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            // A second bone with the same full name replaces the first.
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Left boxes reuse the texture of their right twin; small boxes share by kind and size
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            // Zero height or depth counts as 1; a volume of at most 24 is small: a 1x13x1 whisker
            // (13) is small, the 5x4x2 knee (40) is not.
            boolean small = w * Math.max(h, 1) * Math.max(d, 1) <= 24;
            // A small key reads like WHISKER:1x13x1 and is shared by every whisker of that size;
            // otherwise the key is the bone name plus this box's index in the bone, taken before
            // the add.
            String share = small ? kind + ":" + w + "x" + h + "x" + d : baseName + "#" + current.boxes.size();
            if (side > 0) {
                // The mirrored box spans -x-w to -x, the reflection of x to x+w: the scroll box at
                // x=-5, w=5 lands at 0 to 5 on the left.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /**
         * Runs the callback twice, right (-1) then left (1), so right bones exist before left
         * ones, then returns the builder to unsided mode.
         */
        void sides(Consumer<Builder> build) {
            for (int s : new int[]{-1, 1}) {
                side = s;
                sideName = s < 0 ? "right_" : "left_";
                build.accept(this);
            }
            side = 0;
            sideName = "";
        }
    }

    /**
     * Declares bones parent-first, because sided parent lookup and later name links depend on that
     * order.
     */
    private static List<Bone> build() {
        Builder b = new Builder();

        b.bone("whole", null, 0, -8.7f, 0, 0, 0, 0);
        b.bone("pelvis", "whole", 0, 0f, 0, 0, 0, 0)
                .box(-8, -3, -4.5f, 16, 6, 9, Kind.SKIN);

        b.sides(s -> {
            s.bone("thigh", "pelvis", -6f, 1f, 0f, THIGH_PITCH, 0f, THIGH_ROLL)
                    .box(-4f, -2f, -4f, 8, 18, 8, Kind.SKIN)
                    .box(-4.5f, 1f, -4.2f, 9, 8, 8, Kind.SKIN);
            s.bone("shin", "thigh", 0f, 16f, 0f, SHIN_PITCH, 0f, SHIN_ROLL)
                    .box(-3f, -1f, -3f, 6, 17, 6, Kind.SKIN)
                    .box(-3.5f, 1f, -1.5f, 7, 8, 5, Kind.SKIN)
                    .box(-2.5f, -2.5f, -3.8f, 5, 4, 2, Kind.KNEE);
            s.bone("foot", "shin", 0f, 16f, 0f, -10f, 0f, 8f)
                    .box(-3.5f, -0.5f, -6.5f, 7, 3, 10, Kind.FOOT);
            float[][] toes = {{-3.3f, 2f}, {-1.2f, 1f}, {0.2f, 1f}, {1.6f, 1f}};
            for (int t = 0; t < toes.length; t++) {
                // Toe widths are 2,1,1,1; the pivot moves to the toe's center to match the box
                // starting at -w/2, so toe0's pivot x is -3.3+1=-2.3. Yaw fans the right toes from
                // 9 (t=0) to -9 (t=3), and the left side negates it.
                int w = (int) toes[t][1];
                s.bone("toe" + t, "foot", toes[t][0] + w / 2f, 1.0f, -6.5f,
                                0f, (t - 1.5f) * -6f, 0f)
                        .box(-w / 2f, -1f, -3.0f, w, 2, 3, Kind.FOOT)
                        .box(-w / 2f, -0.6f, -4.2f, w, 1, 2, Kind.CLAW);
            }
        });

        b.bone("apron", "pelvis", 0f, 1.5f, -4.8f, 0, 0, 0)
                .box(-4.5f, 0f, -0.5f, 9, 19, 1, Kind.APRON);

        b.bone("apron_low", "apron", 0f, 18.5f, 0f, 0, 0, 0)
                .box(-3.5f, 0f, -0.5f, 7, 3, 1, Kind.APRON)
                .box(-5, 2f, -1f, 10, 4, 2, Kind.SCROLL);
        b.bone("apron_back", "pelvis", 0f, 1.5f, 4.8f, 0, 0, 0)
                .box(-5, 0f, -0.5f, 10, 13, 1, Kind.APRON);

        b.bone("ornament", "whole", 0f, -3f, 0f, 0, 0, 0)
                .box(-11, -3, -6, 22, 3, 12, Kind.BEADS)
                .box(-9, -13, -5, 18, 10, 10, Kind.BRONZE)
                .box(-6.5f, -12.5f, -7f, 13, 7, 2, Kind.FACE)
                .box(-8, -14.5f, -7.5f, 16, 2, 3, Kind.GOLD)
                .box(-1.5f, -2.5f, -7.8f, 3, 3, 3, Kind.PEARL)
                .box(-6, -16, -4, 12, 3, 8, Kind.BRONZE)
                .box(-2.5f, -19, -2.5f, 5, 3, 5, Kind.GOLD)
                .box(-1, -20.5f, -1, 2, 2, 2, Kind.GOLD);
        b.bone("jaw", "ornament", 0f, -5.5f, -6f, 0, 0, 0)
                .box(-4.5f, 0f, -1.5f, 9, 2, 2, Kind.JAW);
        b.sides(s -> {
            s.bone("scroll", "ornament", -8f, -9f, 0f, 0, 0, 0)
                    .box(-5, -5, -4, 5, 8, 8, Kind.SCROLL)
                    .box(-7.5f, -8.5f, -3f, 4, 5, 6, Kind.SCROLL)
                    .box(-8, -2f, -2.5f, 3, 4, 5, Kind.SCROLL)
                    .box(-4, 3f, -3f, 4, 3, 6, Kind.SCROLL);
            s.bone("brow_horn", "ornament", -7f, -14f, -6f, -20f, 0f, 35f)
                    .box(-1f, -5f, -1f, 2, 5, 2, Kind.GOLD);
        });

        b.bone("halo", "ornament", 0f, -9f, 5.5f, 0, 0, 0)
                .box(-11, -11, 0, 22, 22, 1, Kind.HALO);
        b.sides(s -> {
            s.bone("wing_up", "ornament", -5f, -13f, 5f, -12f, 18f, -14f)
                    .box(-11, -23, 0, 15, 24, 1, Kind.WING);
            s.bone("wing_up_tip", "wing_up", -4f, -21f, 0f, -10f, 0f, -12f)
                    .box(-6, -13, 0, 11, 13, 1, Kind.WING_TIP);
            s.bone("wing_low", "ornament", -8f, -7f, 5f, 0f, 22f, 8f)
                    .box(-23, -13, 0, 23, 20, 1, Kind.WING);
            s.bone("wing_low_tip", "wing_low", -22f, -3f, 0f, 0f, 14f, 6f)
                    .box(-11, -10, 0, 12, 17, 1, Kind.WING_TIP);
            s.bone("whisker_0", "wing_up_tip", -1.5f, -12f, 0.5f, 0f, 0f, -20f)
                    .box(-0.5f, -13, -0.5f, 1, 13, 1, Kind.WHISKER);
            s.bone("whisker_1", "wing_low_tip", -9f, -6f, 0.5f, 0f, 0f, -55f)
                    .box(-0.5f, -14, -0.5f, 1, 14, 1, Kind.WHISKER);
            s.bone("whisker_2", "wing_low_tip", -8f, 4f, 0.5f, 0f, 0f, -105f)
                    .box(-0.5f, -12, -0.5f, 1, 12, 1, Kind.WHISKER);
            s.bone("whisker_3", "wing_low", -11f, 5f, 0.5f, 0f, 0f, -150f)
                    .box(-0.5f, -11, -0.5f, 1, 11, 1, Kind.WHISKER);
        });

        // Each ribbon: x, z, yaw
        float[][] ribbons = {
                {-10f, -5.5f, 20f}, {-6.5f, -6.3f, 8f}, {6.5f, -6.3f, -8f}, {10f, -5.5f, -20f},
                {-11f, 1f, 80f}, {11f, 1f, -80f},
                {-7f, 5.8f, 160f}, {7f, 5.8f, -160f}
        };
        // Ribbons aren't built through sides, so each mirrored pair lists its x and yaw
        // explicitly; sway alternates +1,-1 by index to flip the roll on each segment.
        for (int i = 0; i < ribbons.length; i++) {
            float[] r = ribbons[i];
            float sway = (i % 2 == 0) ? 1f : -1f;
            String name = "ribbon_" + i;
            b.bone(name, "ornament", r[0], -0.5f, r[1], -6f, r[2], 6f * sway)
                    .box(-1f, 0, -0.5f, 2, 9, 1, Kind.RIBBON);
            // Each segment's pivot sits 0.5 short of the previous box's end (8.5 of 9, 7.5 of 8),
            // chaining ribbon, _b and _c. Every ribbon box is small, so all eight ribbons read the
            // same texture areas.
            b.bone(name + "_b", name, 0f, 8.5f, 0f, 10f, 0f, -16f * sway)
                    .box(-1f, 0, -0.5f, 2, 8, 1, Kind.RIBBON);
            b.bone(name + "_c", name + "_b", 0f, 7.5f, 0f, -12f, 0f, 22f * sway)
                    .box(-1f, 0, -0.5f, 2, 7, 1, Kind.RIBBON)
                    .box(-1.5f, 6f, -1f, 3, 2, 2, Kind.SCROLL);
        }
        // The copy keeps insertion order, so parents come before their children.
        return new ArrayList<>(b.bones.values());
    }

    // Shelf-packs one texture area per share group, tallest first
    private static void pack(List<Bone> bones) {
        // Groups keep first-seen order, which makes tie order in the sort below fixed.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }

        // Only the first box of each group is placed; members match in size because the key either
        // encodes the size or pairs mirrored twins.
        List<Box> firsts = new ArrayList<>();
        for (List<Box> group : byShare.values()) firsts.add(group.get(0));
        List<Box> order = new ArrayList<>(firsts);
        // Tallest first, then widest; List.sort is stable, so equal sizes keep group order.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // The +1 leaves a one-texel gap right of and below each area; the pelvis takes 51x16.
            int w = box.texWidth() + 1, h = box.texHeight() + 1;
            // Starts a new shelf when the width would pass 256, moving down by the tallest area of
            // the finished row.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Throwing here happens before any u,v is written, since assignment follows the loop.
            if (y + h > TEX_H) {
                throw new IllegalStateException("Captain Kalpa-Wave's texture is full");
            }
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every group member, mirrored left boxes included, gets the first box's place.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private KalpaWaveShapes() {
    }
}
