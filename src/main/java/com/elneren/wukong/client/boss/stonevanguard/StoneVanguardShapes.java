package com.elneren.wukong.client.boss.stonevanguard;

import static com.elneren.wukong.client.boss.stonevanguard.StoneVanguardShapes.Kind.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Stone Vanguard's silhouette: cuboid boxes parented into a bone
 * hierarchy. Sided parts are built once for the right half, and the left
 * half is their mirror image.
 *
 * <p>The boxes pack as vanilla cuboids into the model texture, with one
 * shared placement per share key, so both boxes of a mirror-pair use the
 * same texels.</p>
 */
public final class StoneVanguardShapes {

    /**
     * These are the bounds the packer fills; a build whose slots overflow them fails.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 128;

    public static final int PAINT = 4;

    /** The surface material a box is dressed in. */
    public enum Kind {
        ROCK,
        ROCK_DARK,
        ROCK_LIGHT,
        SLAB,
        FACE,
        BROW,
        JAW,
        FOREARM,
        FIST,
        KNUCKLE,
        FOOT;

        /** Kinds whose surface glows. */
        public boolean glows() {
            return this == FOREARM || this == FIST || this == KNUCKLE;
        }
    }

    /** One cuboid of a bone. */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final boolean mirror;
        /** Packing key — both boxes of a mirror-pair share it. */
        public final String share;
        public final Kind kind;
        /** Placement in the texture, in texels — filled by the packer. */
        public int u, v;
        /** Derived from the share key. */
        public final int seed;

        Box(float x, float y, float z, int w, int h, int d, boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.mirror = mirror;
            this.kind = kind; this.share = share;
            // Both boxes of a mirror-pair share a key, so they also get the same seed.
            this.seed = share.hashCode();
        }

        /** Texels a vanilla cuboid of this size needs across. */
        public int texWidth() {
            // This is the vanilla cuboid unwrap: two sides and two ends across, then depth plus
            // height down. A 10×13×10 box needs 40×23.
            return 2 * (w + d);
        }

        /** Texels a vanilla cuboid of this size needs down. */
        public int texHeight() {
            return d + h;
        }
    }

    public static final class Bone {
        public final String name;
        public final String parent;
        /** Pivot, pixels. */
        public final float px, py, pz;
        /** Bind rotation, degrees. */
        public final float rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    private static List<Bone> cached;

    /**
     * The list is built and packed only once. Because it is synchronized, no caller sees the list
     * before its boxes have texture places.
     */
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
        int side = 0; // 0 centre, +1 left half, -1 right half
        String sideName = "";
        final Map<String, Integer> rocks = new HashMap<>();

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            // Sided bones get the side prefix, for example right_thigh. The parent's twin is only
            // found if it was built earlier, so a sided parent must come before its child.
            String full = side == 0 ? name : sideName + name;
            // A sided bone parents to its parent's twin on the same side, if there is one.
            String fullParent = parent == null ? null
                    : (side == 0 || !bones.containsKey(sideName + parent)) ? parent : sideName + parent;
            // The left half mirrors x; only y/z rotations flip.
            float sx = side > 0 ? -1 : 1;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        /** A cuboid in the current bone's frame, given as on the right half; the left half mirrors it. */
        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            // A left bone's boxes take the right bone's name in their key, so both halves share
            // one slot. The box index makes the key unique, so both sides must add their boxes in
            // the same order.
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // Mirroring the span x..x+w about x = 0 gives -x-w..-x; for x = -2 and w = 3 the
                // right box covers -2..1 and the left box covers -1..2.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, false, kind, share));
            }
            return this;
        }

        /** A rock on its own child bone of the current bone, so it carries its
         *  own rotation; on the left half it is mirrored in x, y and z rotation. */
        Builder rock(float px, float py, float pz, float rx, float ry, float rz,
                     float x, float y, float z, int w, int h, int d, Kind kind) {
            // The rock does not become current, so later box() and rock() calls still add to the
            // owner.
            Bone owner = current;
            // Rocks are counted per owner bone, starting at 0. Left and right owners count
            // separately, so the same sequence of calls gives matching indexes on both sides.
            int n = rocks.merge(owner.name, 1, Integer::sum) - 1;
            String ownerBase = owner.name.startsWith("left_") ? owner.name.substring(5)
                    : owner.name.startsWith("right_") ? owner.name.substring(6) : owner.name;
            float sx = side > 0 ? -1 : 1;
            Bone rock = new Bone(owner.name + "_r" + n, owner.name, px * sx, py, pz, rx, ry * sx, rz * sx);
            // A sided rock's key always names the right half, which pairs it with its twin; centre
            // rocks keep the bare owner name.
            String share = (side != 0 ? "right_" : "") + ownerBase + "_r" + n + "#0";
            if (side > 0) {
                rock.boxes.add(new Box(-x - w, y, z, w, h, d, true, kind, share));
            } else {
                rock.boxes.add(new Box(x, y, z, w, h, d, false, kind, share));
            }
            bones.put(rock.name, rock);
            return this;
        }

        /** A mirrored pair of rocks, each on its own child bone of the current bone. */
        Builder rocks(float px, float py, float pz, float rx, float ry, float rz,
                      float x, float y, float z, int w, int h, int d, Kind kind) {
            Bone owner = current;
            int n = rocks.merge(owner.name, 1, Integer::sum) - 1;
            // Both rocks of the pair share one key on the centre owner.
            String share = owner.name + "_r" + n + "#0";
            Bone right = new Bone(owner.name + "_r" + n + "_right", owner.name, px, py, pz, rx, ry, rz);
            right.boxes.add(new Box(x, y, z, w, h, d, false, kind, share));
            // The left twin negates the pivot x and the y and z rotations, as bone() does for the
            // left half.
            Bone left = new Bone(owner.name + "_r" + n + "_left", owner.name, -px, py, pz, rx, -ry, -rz);
            left.boxes.add(new Box(-x - w, y, z, w, h, d, true, kind, share));
            bones.put(right.name, right);
            bones.put(left.name, left);
            return this;
        }

        void sides(int side) {
            this.side = side;
            this.sideName = side < 0 ? "right_" : side > 0 ? "left_" : "";
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        b.bone("whole",  null,      0, 9, 2,   0, 0, 0);
        b.bone("pelvis", "whole",   0, 0, 0,   0, 0, 0)
                .box(-7, -3, -5, 14, 7, 10, ROCK_DARK)
                .rock(0, 1, 4.5f, 25, 0, 0,  -5, -2, -2, 10, 5, 5, ROCK);
        for (int s : new int[]{-1, 1}) {
            b.sides(s);
            b.bone("thigh", "pelvis", -6, 2, 0, -20, 0, 6)
                    .box(-4, -2, -4, 8, 9, 8, ROCK)
                    .rock(-3, 2, 0,   0, 0,  14,   -2, -3, -3,  3, 6, 6, ROCK_DARK);
            b.bone("shin", "thigh", 0, 6.5f, 0, 28, 0, -6)
                    .box(-3.5f, -1, -3.5f, 7, 7, 7, ROCK)
                    .rock(0, 0, -3,   -25, 0, 0,    -2.5f, -2.5f, -2, 5, 4, 3, ROCK_LIGHT);
            b.bone("foot", "shin", 0, 5, 0, -8, 0, 0)
                    .box(-4, 0, -6,   8, 2, 9, FOOT)
                    .box(-4, 0.5f, -7.8f,  3, 2, 2, FOOT)          // toe plates
                    .box(-0.5f, 0.5f, -8, 3, 2, 2, FOOT);
        }
        // Bones after this are centre bones again; without it they would keep the last side's
        // prefix and mirroring.
        b.sides(0);
        b.bone("belly", "whole", 0, -1, -1, 25, 0, 0)
                .box(-8.5f, -11, -7, 17, 12, 15, ROCK)
                .box(-6,    -9, -8,  12, 7, 1, SLAB)       // the belly plate, faced
                .rock(0, -6, 7,    -18, 0, 0,  -7, -5, -3,  14, 10, 6, ROCK_DARK)
                .rocks(-8, -6, 0.5f,  0, 0, -12,   -2, -4, -4,  4, 8, 8, ROCK_DARK);
        b.bone("chest", "belly", 0, -10, -1, 22, 0, 0)
                .box(-11, -12, -8, 22, 13, 17, ROCK)
                .rock(0, -8, 8,      -30, 0, 0,   -8, -5, -3,  16, 10, 7, ROCK)
                .rock(0, -5, -7.5f,   10, 0, 0,   -7, -4, -2.5f, 14, 7, 3, SLAB)
                .rocks(-11, -9, -1,    0, 10, 18,  -5, -5, -6,  10, 9, 11, ROCK_LIGHT)
                .rocks(-9, -2, 3,      0, 0, -10,  -3, -4, -4,  5, 8, 8, ROCK_DARK);
        b.bone("hump", "chest", 0, -10, 4, -8, 6, 0)
                .box(-9, -6, -6, 18, 7, 12, SLAB)
                .rocks(-7, -2, 1,       0,  0, 26,   -3, -6, -5,  5, 8, 10, ROCK_DARK)
                .rock(4.5f, -5, -3.5f,  18, 30, -14, -4, -4, -4, 8, 6, 8, ROCK);
        b.bone("hump2", "hump", -1.5f, -4.5f, 1, -12, -22, 10)
                .box(-6.5f, -5, -5, 12, 6, 10, SLAB)
                .rock(-3, -3, 4,    -25, 0, 10, -3, -5, -3,  6, 6, 6, ROCK);
        b.bone("hump3", "hump2", 3.5f, -3.5f, 2, 24, 35, -24)
                .box(-3.5f, -4, -3.5f, 7, 5, 7, ROCK_LIGHT);
        b.bone("head", "chest", 0, -3, -9.5f, -52, 0, 0)
                .box(-5,   -6, -6.5f, 10, 7, 9, FACE)
                .box(-5.5f, -7.5f, -7.5f, 11, 3, 5, BROW)    // the brow ledge
                .rock(0, -6, -1,    -15, 0, 0,    -4.5f, -3, -3,  9, 4, 7, ROCK)
                .rocks(-5, -2, -4,   0, 0, 10,    -2, -2, -2,  3, 4, 4, ROCK_DARK);
        b.bone("jaw", "head", 0, 0.5f, -2.5f, 0, 0, 0)
                .box(-4.5f, 0, -4.5f, 9, 3, 6, JAW);
        for (int s : new int[]{-1, 1}) {
            b.sides(s);
            b.bone("arm", "chest", -12, -7, -2, -62, 0, 12)
                    .box(-5, -3, -5, 10, 13, 10, ROCK)
                    .rock(-4, 3, 0,  0, 0, 12,    -2, -3, -4,  3, 7, 7, ROCK_DARK);
            b.bone("forearm", "arm", 0, 9.5f, 0, 12, 0, -8)
                    .box(-5, -1, -5, 10, 14, 10, FOREARM)
                    .rock(-5, 4, 0,   0, 0, 8,     -1.5f, -3, -3.5f, 2, 8, 7, FOREARM)
                    .rock(0, 8, -5,  -10, 6, 0,    -3.5f, -3, -1.5f, 7, 7, 2, FOREARM)
                    .rock(4.5f, 2, 1, 0, 15, -6,   -1, -3, -3,  2, 6, 6, FOREARM);
            b.bone("fist", "forearm", 0, 13, -0.5f, -6, 0, 0)
                    .box(-6, 0, -6.5f, 12, 5, 12, FIST)
                    .rock(-3.5f, 2.5f, -6.5f,  0, 8, 6,   -2, -1.5f, -2, 4, 4, 3, KNUCKLE) // index
                    .rock(0.5f, 2.5f, -7,      0, -4, -3, -2, -1.5f, -2, 4, 4, 3, KNUCKLE) // middle
                    .rock(4, 2.5f, -6,         0, -12, 4, -1.5f, -1.5f, -2, 3, 4, 3, KNUCKLE) // ring
                    .rock(6, 1.5f, -2,         0, 0, -10, -1, -1.5f, -2, 2, 3, 4, KNUCKLE);   // little
        }
        b.sides(0);

        // Insertion order puts every parent before its children, since each bone is added only
        // after its parent.
        return new ArrayList<>(b.bones.values());
    }

    // ---- packing ------------------------------------------------------

    private static void pack(List<Bone> bones) {
        // One shared slot per share key, sized to the group's first box.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                // Groups keep first-seen order, and since List.sort is stable, slots of equal size
                // keep that order too.
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            order.add(group.get(0));
        }
        // Tallest first, so each shelf's height is set by its first slot and shorter slots fill in
        // beside it; ties go widest first.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One spare texel to the right and below keeps slots apart; a 14×7×10 box needs 48×17
            // texels and takes a 49×18 slot.
            int w = box.texWidth() + 1, h = box.texHeight() + 1;
            // A slot that does not fit in the rest of the row starts a new shelf below the tallest
            // slot of the row before.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // The first slot past the bottom edge aborts the whole build; nothing is placed
            // partially.
            if (y + h > TEX_H) {
                throw new IllegalStateException("The Stone Vanguard's texture is full");
            }
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every box of a group takes its first box's place, so mirror-pair boxes read the same
        // texels; box(), rock() and rocks() always give both boxes of a pair the same size.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private StoneVanguardShapes() {}
}
