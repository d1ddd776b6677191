package com.elneren.wukong.client.boss.goldarmoredrhino;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The shape of the Gold Armored Rhino: one table of bones and their boxes, in pixels (16 per block).
 *
 * <p>Boxes that are mirror copies of another share one place on the texture, so each cut is laid
 * out once.
 */
public final class GoldArmoredRhinoShapes {

    /** What kind of surface a box has. */
    public enum Kind
    {
        HIDE,
        HIDE_GOLD,
        GOLD,
        FOLD,
        FACE,
        BROW,
        JAW,
        HORN,
        HORN_SPIKE,
        HORN_SMALL,
        STUMP,
        EAR,
        MANE,
        TUFT_DARK,
        LOCK_UP,
        TUFT_PALE,
        NAIL
    }

    /** Size of the texture, in pixels. */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int PAINT = 4;

    /** One box: an origin (relative to its bone), a size, a stretch, a texture place, and what it is. */
    public static final class Box
    {
        public final float x;
        public final float y;
        public final float z;
        public final int   w;
        public final int   h;
        public final int   d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        /** Boxes that share a share-group use the same texture place (mirror copies). */
        public final String share;
        public int u;
        public int v;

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
         * Box-UV layout: the side and end faces sit in one strip, with the top and bottom above
         * it. Example: the thigh box 8×9×9 takes 2*(8+9)=34 pixels across and 9+9=18 down. A flat
         * tuft with w 0 and d 3 still takes 6 across.
         */
        public int texWidth()  { return 2 * (w + d); }

        public int texHeight() { return d + h; }
    }

    /** One bone: a pivot (relative to its parent, in pixels), a rest rotation, and its boxes. */
    public static final class Bone
    {
        public final String name;
        public final String parent; // null for the root
        public final float px;
        public final float py;
        public final float pz;
        public final float rx;
        public final float ry;
        public final float rz;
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

    /** The five horn bones, nearest the head first, and the stump bone at the first horn's pivot. */
    public static final String[] HORN = {"horn1", "horn2", "horn3", "horn4", "horn5"};
    public static final String STUMP_BONE = "stump";

    /**
     * Built on the first call under the class lock. Every later call returns this same list, with
     * the same Box objects and their u, v.
     */
    private static List<Bone> cached;

    /** Every bone of the rhino, built once, its textures packed. */
    public static synchronized List<Bone> bones()
    {
        if (cached == null)
        {
            cached = build();
            // Packing waits for the whole table because share groups span both sides.
            pack(cached);
        }
        return cached;
    }

    /**
     * The table being built: bones of the left side are flipped across x, and their boxes share
     * the texture places of the right side's boxes.
     */
    private static final class Builder
    {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        /**
         * Set only by sides(), which puts it back to 0 afterwards.
         */
        int side = 0;            // 0 for the center, -1 for the right, 1 for the left
        String sideName = "";    // "left_" or "right_" prefix of the side's bones

        Builder bone(String name, String parent, float px, float py, float pz,
                     float rx, float ry, float rz)
        {
            String full = side == 0 ? name : sideName + name;
            // A child on the side follows the bone of the same side when one stands.
            String fullParent = parent == null ? null
                    : side != 0 && bones.containsKey(sideName + parent) ? sideName + parent : parent;
            // Flipping across x negates px and the y and z rotations. The x rotation keeps its
            // sign. Example: the ear's pivot x -3.8 with rz -16 on the right becomes 3.8 with rz
            // 16 on the left.
            float sx = side > 0 ? -1f : 1f;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind)
        {
            // Mirror copies of one cut share a texture place: the left side's share-key is
            // mapped to the right's name, so the left's boxes use the right's places.
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            // The key is the bone name plus the box's index on that bone. Both sides must
            // therefore add the same boxes in the same order, which sides() ensures by running one
            // consumer twice. Example: the first nail on each hind foot is "right_hfoot#1".
            String share = baseName + "#" + current.boxes.size();
            if (side > 0)
            {
                // Using -x - w puts the mirrored box on the same span reflected across the pivot.
                // Example: the nail at x -3.3 with w 2 becomes 1.3, so it covers 1.3..3.3.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            }
            else
            {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /** Builds one part twice, once per side (the right first), its bones named by side. */
        void sides(Consumer<Builder> part)
        {
            // The right side runs first, so each shared group's first box belongs to the right
            // side, and pack() places that box.
            for (int s : new int[]{-1, 1})
            {
                this.side = s;
                this.sideName = s < 0 ? "right_" : "left_";
                part.accept(this);
            }
            // Bones added after this are center bones, with no prefix and no flip.
            this.side = 0;
            this.sideName = "";
        }
    }

    private static List<Bone> build()
    {
        Builder b = new Builder();

        // The root bone.
        b.bone("whole", null, 0, 9, 9, 0, 0, 0);

        // -- the pelvis, the tail and the hind legs --
        b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0)
                .box(-7.5f, -4.5f, -5.5f, 15, 12, 11, Kind.HIDE_GOLD)
                .box(-6.5f, -3.5f, 5.5f, 13, 10, 2, Kind.HIDE_GOLD)
                .box(-5.0f, -2.0f, 7.5f, 10, 7, 1, Kind.HIDE_GOLD)
                .box(-6.5f, -5.6f, -5.0f, 13, 1, 10, Kind.GOLD)
                .box(-5.0f, -6.4f, -3.5f, 10, 1, 7, Kind.GOLD);
        b.bone("tail1", "pelvis", 0, -2.0f, 7.0f, 14, 0, 0)
                .box(-1.0f, 0, -1.0f, 2, 6, 2, Kind.HIDE);
        b.bone("tail2", "tail1", 0, 5.5f, 0, 6, 0, 0)
                .box(-1.0f, 0, -1.0f, 2, 5, 2, -0.3f, Kind.HIDE);
        b.bone("tail_tuft", "tail2", 0, 4.5f, 0, 4, 0, 0)
                .box(-1.0f, 0, -1.0f, 2, 3, 2, Kind.MANE)
                .box(0, 1.0f, -1.5f, 0, 4, 3, Kind.TUFT_DARK);
        b.sides(s -> {
            s.bone("thigh", "pelvis", -5.0f, 2.5f, 0.5f, 0, 0, 0)
                    .box(-4.0f, -3.5f, -4.5f, 8, 9, 9, Kind.HIDE_GOLD);
            s.bone("shin", "thigh", 0, 5.5f, 0.5f, 0, 0, 0)
                    .box(-3.0f, -0.5f, -3.0f, 6, 6, 6, Kind.HIDE);
            s.bone("hfoot", "shin", 0, 5.0f, 0, 0, 0, 0)
                    .box(-3.5f, 0, -3.5f, 7, 2, 7, Kind.HIDE)
                    .box(-3.3f, 1.0f, -4.4f, 2, 1, 1, Kind.NAIL)
                    .box(-1.0f, 1.0f, -4.6f, 2, 1, 1, Kind.NAIL)
                    .box(1.3f, 1.0f, -4.4f, 2, 1, 1, Kind.NAIL);
        });

        // -- the belly and the chest, each with a fold at its seam --
        b.bone("belly", "whole", 0, 0, -5.5f, 0, 0, 0)
                .box(-8.0f, -4.0f, -12.0f, 16, 12, 12, Kind.HIDE_GOLD)
                .box(-7.0f, -5.0f, -11.5f, 14, 1, 11, Kind.GOLD)
                .box(-8.0f, -3.8f, -1.2f, 16, 11, 1, 0.35f, Kind.FOLD);
        b.bone("chest", "belly", 0, 0, -12.0f, 0, 0, 0)
                .box(-8.5f, -5.5f, -8.5f, 17, 13, 9, Kind.HIDE_GOLD)
                .box(-6.5f, -8.3f, -7.5f, 13, 3, 8, Kind.GOLD)
                .box(-4.5f, -9.2f, -6.0f, 9, 1, 5, Kind.GOLD)
                .box(-8.5f, -5.2f, 0, 17, 12, 1, 0.35f, Kind.FOLD);

        // -- the front legs --
        b.sides(s -> {
            s.bone("fleg", "chest", -5.5f, 4.0f, -4.5f, 0, 0, 0)
                    .box(-3.5f, -2.5f, -3.5f, 7, 8, 7, Kind.HIDE);
            s.bone("fshin", "fleg", 0, 5.0f, 0, 0, 0, 0)
                    .box(-3.0f, 0, -3.0f, 6, 4, 6, Kind.HIDE);
            s.bone("ffoot", "fshin", 0, 4.0f, 0, 0, 0, 0)
                    .box(-3.5f, 0, -3.5f, 7, 2, 7, Kind.HIDE)
                    .box(-3.3f, 1.0f, -4.4f, 2, 1, 1, Kind.NAIL)
                    .box(-1.0f, 1.0f, -4.6f, 2, 1, 1, Kind.NAIL)
                    .box(1.3f, 1.0f, -4.4f, 2, 1, 1, Kind.NAIL);
        });

        // -- the neck, its mane and the throat tuft --
        b.bone("neck", "chest", 0, -2.0f, -6.5f, 14, 0, 0)
                .box(-6.0f, -5.0f, -5.0f, 12, 11, 6, Kind.HIDE_GOLD);
        // The mane: a crest running along the neck, a side tuft on each side and a row of
        // crossed locks staggered along it, leaning alternately left and right.
        b.bone("mane", "neck", 0, -5.0f, -1.5f, -6.0f, 0, 0)
                .box(-2.5f, -3.5f, -7.5f, 5, 4, 14, Kind.MANE);
        // "mane" has no side copy, so both side tufts hang from the center mane.
        b.sides(s -> s.bone("mane_side", "mane", -2.2f, -1.5f, 0, 0, 0, -32)
                .box(0, 0, -7.0f, 0, 10, 14, Kind.TUFT_DARK));
        // Each lock: z of its pivot, its x rotation, its length.
        float[][] locks = {{-6.0f, -24.0f, 5.0f}, {-2.5f, -34.0f, 6.0f}, {1.0f, -40.0f, 6.0f}, {4.5f, -48.0f, 5.0f}};
        for (int i = 0; i < locks.length; i++)
        {
            float[] l = locks[i];
            // Even locks sit at x -0.6 and roll by -8, odd ones at 0.6 and roll by 8. Example:
            // lock 1 has its pivot at (0.6, -3, -2.5) with rx -34 and rz 8.
            b.bone("mane_lock" + i, "mane", (i % 2 == 0) ? -0.6f : 0.6f, -3.0f, l[0], l[1], 0, (i % 2 == 0) ? -8 : 8)
                    .box(0, -(int) l[2], -2.0f, 0, (int) l[2], 4, Kind.LOCK_UP)
                    .box(-2.0f, -(int) l[2], 0, 4, (int) l[2], 0, Kind.LOCK_UP);
        }
        b.bone("throat", "neck", 0, 5.5f, -2.0f, -8, 0, 0)
                .box(0, 0, -3.5f, 0, 6, 7, Kind.TUFT_PALE);

        // -- the head, the jaw and the beard --
        b.bone("head", "neck", 0, 0.5f, -3.5f, 8, 0, 0)
                .box(-5.5f, -5.5f, -7.0f, 11, 9, 8, Kind.FACE)
                .box(-6.0f, -6.1f, -8.5f, 12, 2, 4, Kind.BROW)
                .box(-4.5f, -2.0f, -15.5f, 9, 8, 10, Kind.FACE)
                .box(-4.0f, 0.5f, -18.0f, 8, 5, 3, Kind.FACE)
                .box(-5.0f, 3.0f, -7.5f, 10, 3, 7, Kind.FACE)
                .box(-2.5f, -3.0f, -17.0f, 5, 2, 6, Kind.HORN);
        b.bone("jaw", "head", 0, 4.5f, -6.0f, 0, 0, 0)
                .box(-4.0f, 0, -11.5f, 8, 2, 11, Kind.JAW);
        b.sides(s -> s.bone("beard", "jaw", -3.9f, 1.0f, -4.0f, -16, 0, -14)
                .box(0, 0, -6.5f, 0, 5, 11, Kind.TUFT_PALE));

        // -- the five horns: a chain of bones, each with its spikes --
        b.bone("horn1", "head", 0, -2.6f, -14.5f, 30, 0, 0)
                .box(-2.0f, -5.5f, -2.0f, 4, 6, 4, Kind.HORN)
                .box(-0.5f, -4.6f, 1.6f, 1, 2, 1, Kind.HORN_SPIKE)
                .box(-0.5f, -2.4f, 1.6f, 1, 2, 1, Kind.HORN_SPIKE);
        b.bone("horn2", "horn1", 0, -5.0f, 0, -6, 0, 0)
                .box(-2.0f, -5.5f, -2.0f, 4, 6, 4, -0.3f, Kind.HORN)
                .box(-0.5f, -4.6f, 1.3f, 1, 2, 1, Kind.HORN_SPIKE)
                .box(-0.5f, -2.4f, 1.3f, 1, 2, 1, Kind.HORN_SPIKE);
        b.bone("horn3", "horn2", 0, -5.0f, 0, -6, 0, 0)
                .box(-1.5f, -5.5f, -1.5f, 3, 6, 3, Kind.HORN)
                .box(-0.5f, -4.2f, 1.0f, 1, 2, 1, Kind.HORN_SPIKE);
        b.bone("horn4", "horn3", 0, -5.0f, 0, -6, 0, 0)
                .box(-1.5f, -5.5f, -1.5f, 3, 6, 3, -0.3f, Kind.HORN);
        b.bone("horn5", "horn4", 0, -5.0f, 0, -6, 0, 0)
                .box(-1.0f, -4.5f, -1.0f, 2, 5, 2, Kind.HORN)
                .box(-1.0f, -5.6f, -1.0f, 2, 2, 2, -0.35f, Kind.HORN);

        // The stump bone sits at the first horn's pivot; then the small horn on top of the head.
        b.bone("stump", "head", 0, -2.6f, -14.5f, 30, 0, 0)
                .box(-2.5f, -2.0f, -2.5f, 5, 2, 5, Kind.STUMP)
                .box(-2.2f, -3.2f, -1.8f, 2, 2, 2, Kind.STUMP)
                .box(0.4f, -3.6f, -0.6f, 2, 2, 2, Kind.STUMP);
        b.bone("horn_small", "head", 0, -5.6f, -7.5f, -24, 0, 0)
                .box(-1.5f, -3.0f, -1.5f, 3, 3, 3, Kind.HORN_SMALL)
                .box(-1.0f, -4.6f, -1.0f, 2, 2, 2, -0.3f, Kind.HORN_SMALL);

        // -- the forelock --
        b.bone("forelock", "head", 0, -5.5f, -1.5f, -20, 0, 0)
                .box(-2.5f, -2.5f, -2.5f, 5, 3, 6, Kind.MANE)
                .box(0, -6.0f, -2.0f, 0, 4, 5, Kind.LOCK_UP);

        // -- the ears --
        b.sides(s -> s.bone("ear", "head", -3.8f, -5.0f, -1.0f, -38, 0, -16)
                .box(-1.5f, -6.0f, -1.0f, 3, 6, 2, Kind.EAR));

        // Insertion order holds here: every parent is added before its children, so the list runs
        // parents ahead of children.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Places every share-group of boxes in the texture, tallest first, shelf by shelf, leaving a
     * pixel of padding between them.
     */
    private static void pack(List<Bone> bones)
    {
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones)
        {
            for (Box box : bone.boxes)
            {
                // Groups keep first-seen order, so each group's first box is the earliest built,
                // the right side's for mirrored parts.
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> firsts = new ArrayList<>();
        for (List<Box> group : byShare.values())
        {
            firsts.add(group.get(0));
        }
        List<Box> order = new ArrayList<>(firsts);
        // A shelf is as tall as its tallest box, and boxes go in tallest first. Shorter boxes
        // later on a shelf leave less unused height.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (Box box : order)
        {
            // The extra pixel is the padding to the right of and below each place.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // The box does not fit on this shelf, so a new shelf starts below the tallest box so
            // far.
            if (x + w > TEX_W)
            {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Running past the bottom of the texture throws instead of overlapping boxes.
            if (y + h > TEX_H)
            {
                throw new IllegalStateException("The Gold Armored Rhino's texture is full");
            }
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        for (List<Box> group : byShare.values())
        {
            // Every box in a group takes the first box's place. Mirror copies have the same w, h
            // and d, so the cut fits them all.
            int[] place = places.get(group.get(0));
            for (Box box : group)
            {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private GoldArmoredRhinoShapes() {}
}
