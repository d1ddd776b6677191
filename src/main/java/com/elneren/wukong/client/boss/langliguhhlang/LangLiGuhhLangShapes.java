package com.elneren.wukong.client.boss.langliguhhlang;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The boss's rig: every bone's pivot, rest rotation, and the cubes it wears.
 * {@link #pack} lays the cubes' texture regions out in the
 * {@value #TEX_W}×{@value #TEX_H} sheet.
 *
 * Symmetric bones are authored once, for the right side; the left side is
 * written out as the mirror of it, with its pivot x and its y/z rotations
 * negated and its boxes mirrored across x.
 */
public final class LangLiGuhhLangShapes {

    /**
     * pack wraps rows at TEX_W and throws once a row would pass TEX_H, so a bigger rig may need a
     * taller sheet.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 128;

    public static final int PAINT = 2;

    /** Rest pitch of the body, in degrees. */
    public static final float BODY_LEAN = 31.5f;
    /** Rest pitch of the chest relative to the body, in degrees. */
    public static final float CHEST_TILT = -3f;
    /** Rest pitch of the head relative to the chest, in degrees. */
    public static final float HEAD_TILT = -27.5f;

    /** What a box is of. */
    public enum Kind {
        BELLY, HEM, ROPE, SASH, CHEST, SKULL, BROW, SNOUT, CHEEK, EYE, HORN, JAW, CHIN, SAC, LIMB, WRAP, PALM, DIGIT, FOOT
    }

    /** One cube. A {@code mirror} box is placed at -x - w and has its texture mirrored. */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        /** Boxes with the same share are given the same texture region. */
        public final String share;
        /**
         * Texture offset. It stays zero until pack fills it in, and every box of one share ends up
         * with the same values.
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

        /** Width of the box's texture region. */
        public int texWidth() {
            // Both sides plus front and back are laid side by side; the 18×11×15 belly needs 2 ×
            // (18 + 15) = 66 pixels.
            return 2 * (w + d);
        }

        /** Height of the box's texture region. */
        public int texHeight() {
            // A d-tall strip for top and bottom sits above the h-tall sides; the belly needs 15 +
            // 11 = 26.
            return d + h;
        }
    }

    public static final class Bone {
        public final String name;
        public final String parent;
        /** Pivot, model units. */
        public final float px, py, pz;
        /** Rest rotation in degrees. */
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

    /** The finished rig. Built and packed once, the first time anything asks. */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            // Packing inside the same guarded block means no caller of bones() ever sees boxes
            // without texture offsets.
            pack(cached);
        }
        return cached;
    }

    /** Writes the rig out. Side -1 makes "right_" bones as authored, side +1
     *  makes mirrored "left_" bones, side 0 makes unsided bones. */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0;
        String sideName = "";

        void side(int s) {
            side = s;
            sideName = s < 0 ? "right_" : s > 0 ? "left_" : "";
        }

        /** A sided bone's parent is the same-sided bone if one exists, else the named one. */
        Builder bone(String name, String parent, float px, float py, float pz,
                     float rx, float ry, float rz) {
            String full = sideName + name;
            // The same-sided parent is found only if it was written earlier, so a sided child must
            // follow its parent. "horn_tip" finds "right_horn", while "horn" falls back to the
            // unsided "head".
            String parentFull = parent == null ? null
                    : bones.containsKey(sideName + parent) && side != 0
                    ? sideName + parent : parent;
            // Mirroring across x flips pivot x and the y and z rotations and keeps the pitch. The
            // arm's pivot -10 and roll 14 become 10 and -14 on the left.
            float sx = side > 0 ? -1f : 1f;
            current = new Bone(full, parentFull, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        /** A left box is the mirror of the authored one and shares the right box's texture. */
        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Strips "left_" so a left box's share names the right bone. Left box i then shares
            // with right box i, which needs the right side written first, with its boxes in the
            // same order.
            String baseName = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5) : current.name;
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // Reflects the span x..x+w to -x-w..-x; a finger at -3.6, one wide, moves to 2.6.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /** A box and its mirror across x, on one bone, sharing one texture region. */
        Builder pair(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            String share = current.name + "#" + current.boxes.size();
            current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            return this;
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        // The model root.
        b.bone("whole", null, 0, 16, 3, 0, 0, 0);

        // ---- body ----
        b.bone("body", "whole", 0, 0, 0, BODY_LEAN, 0, 0)
         .box(-9, -11, -7.5f, 18, 11, 15, Kind.BELLY)
         .box(-9.5f, -4.6f, -8, 19, 5, 16, 0.25f, Kind.HEM)
         .box(-9.4f, -7.6f, -7.9f, 19, 2, 16, 0.35f, Kind.ROPE)
         .box(-9.4f, -5.6f, -7.9f, 19, 1, 16, 0.55f, Kind.ROPE);
        b.bone("sash", "body", 0, -0.6f, -8.4f, -25.5f, 0, 0)
         .box(-3.6f, 0f, -0.5f, 3, 8, 1, Kind.SASH)
         .box(0.8f, 0f, -0.4f, 3, 7, 1, Kind.SASH);
        b.bone("chest", "body", 0, -10.5f, 0.5f, CHEST_TILT, 0, 0)
         .box(-10, -10, -6.5f, 20, 10, 13, Kind.CHEST);

        // ---- head ----
        b.bone("head", "chest", 0, -6, -6, HEAD_TILT, 0, 0)
         .box(-9.5f, -5.5f, -12.5f, 19, 6, 14, Kind.SKULL)
         .box(-8, -6.6f, -11, 16, 2, 10, Kind.BROW)
         .box(-7.5f, -4.6f, -13.5f, 15, 4, 1, Kind.SNOUT)
         .pair(-10.3f, -4.5f, -9.5f, 1, 5, 9, 0f, Kind.CHEEK)
         .pair(-9.2f, -8.4f, -10.8f, 3, 3, 3, 0.2f, Kind.EYE);
        // ---- horns, one per side, each with a tip ----
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("horn", "head", -7.6f, -8.8f, -8.2f, -22f, 0, -14f)
             .box(-1.5f, -1.6f, -1.5f, 3, 2, 3, -0.35f, Kind.HORN)
             .box(-1.0f, -4.0f, -1.0f, 2, 3, 2, -0.25f, Kind.HORN);
            b.bone("horn_tip", "horn", 0f, -3.7f, 0f, -14f, 0f, -4f)
             .box(-0.5f, -3.2f, -0.5f, 1, 4, 1, -0.12f, Kind.HORN);
        }
        // Reset so the jaw and throat are neither prefixed nor mirrored.
        b.side(0);
        // ---- jaw and throat ----
        b.bone("jaw", "head", 0, 0, 0.5f, 0, 0, 0)
         .box(-9.5f, 0, -13, 19, 3, 14, -0.02f, Kind.JAW)
         .box(-7.5f, 0f, -13.9f, 15, 2, 1, Kind.CHIN)
         .bone("throat", "jaw", 0, 2.6f, -6.5f, 0, 0, 0)
         .box(-6, 0f, -4, 12, 2, 8, Kind.SAC)
         .box(-4.5f, 1.2f, -3, 9, 1, 6, 0.15f, Kind.SAC);

        // ---- arms ----
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("arm", "chest", -10, -8, -3, -41, 0, 14)
             .box(-3, -1.5f, -3, 6, 12, 6, Kind.LIMB);
            b.bone("forearm", "arm", 0, 10, 0, -4.5f, 0, -7)
             .box(-3.5f, 0f, -3.5f, 7, 10, 7, Kind.LIMB)
             .box(-3.5f, 5.4f, -3.5f, 7, 4, 7, 0.45f, Kind.WRAP);
            b.bone("hand", "forearm", 0, 9.6f, 0, 17, 0, -6)
             .box(-4, 0f, -5.5f, 8, 2, 8, Kind.PALM)
             .bone("fingers", "hand", 0, 1.2f, -5.2f, 11, 0, 0)
             .box(-3.6f, -0.5f, -4, 1, 1, 4, 0.1f, Kind.DIGIT)
             .box(-1.6f, -0.5f, -4.5f, 1, 1, 5, 0.1f, Kind.DIGIT)
             .box(0.4f, -0.5f, -4.5f, 1, 1, 5, 0.1f, Kind.DIGIT)
             .box(2.4f, -0.5f, -4, 1, 1, 4, 0.1f, Kind.DIGIT);
        }

        // ---- legs ----
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("thigh", "whole", -7, -1, 1.5f, -69, 0, 20.5f)
             .box(-3, 0f, -3.5f, 6, 11, 7, Kind.LIMB);
            // Along the leg the pitches sum to -69 + 137.5 - 68.8 = -0.3, and the thigh's and
            // foot's rolls are equal and opposite.
            b.bone("shin", "thigh", 0, 10.5f, 0, 137.5f, 0, 0)
             .box(-2.5f, 0f, -2.5f, 5, 11, 5, Kind.LIMB);
            b.bone("foot", "shin", 0, 10.5f, 0, -68.8f, 0, -20.5f)
             .box(-3, -1f, -9, 6, 2, 9, Kind.FOOT);
            b.bone("toes", "foot", 0, 0.3f, -8.6f, 0, 0, 0)
             .box(-3.3f, -0.5f, -5, 1, 1, 5, Kind.DIGIT)
             .box(-1.5f, -0.5f, -5.5f, 1, 1, 5, Kind.DIGIT)
             .box(0.3f, -0.5f, -5.5f, 1, 1, 5, Kind.DIGIT)
             .box(1.9f, -0.5f, -5, 1, 1, 5, Kind.DIGIT);
        }
        b.side(0);

        // Insertion order is kept, so each bone comes after its parent, as written.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Gives every box its texture offset: one region per share, placed in rows,
     * tallest first and then widest, with a one-pixel gap between regions.
     */
    private static void pack(List<Bone> all) {
        // Shares keep first-seen order. The sort below is stable, so ties keep that order and the
        // layout comes out the same on every build.
        Map<String, List<Box>> bySize = new LinkedHashMap<>();
        for (Bone bone : all) {
            for (Box box : bone.boxes) {
                bySize.computeIfAbsent(box.share, s -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        // One box stands for its share; all boxes in a share have the same w, h and d, so they
        // need one region size.
        for (List<Box> boxes : bySize.values()) order.add(boxes.get(0));
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> placed = new HashMap<>();
        int x = 0, y = 0, rowH = 0;
        for (Box box : order) {
            // One pixel is added for the gap, so the belly takes 67 × 27.
            int w = box.texWidth() + 1, h = box.texHeight() + 1;
            if (x + w > TEX_W) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            // Fails rather than overlapping regions; the error surfaces from the first bones()
            // call.
            if (y + h > TEX_H) throw new IllegalStateException("Lang-Li-Guhh-Lang's texture is full");
            placed.put(box, new int[]{x, y});
            x += w;
            rowH = Math.max(rowH, h);
        }
        // Every box in a share gets the offset placed for its first box.
        for (List<Box> boxes : bySize.values()) {
            int[] place = placed.get(boxes.get(0));
            for (Box box : boxes) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private LangLiGuhhLangShapes() {
    }
}
