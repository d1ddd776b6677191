package com.elneren.wukong.client.boss.maninstone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Man-in-Stone's model as data.
 *
 * Every part of his body is one named bone plus the boxes attached
 * to it. Paired parts are written once and built for the right and
 * the mirrored left side.
 *
 * The texture is packed when the figure is first built. Boxes with
 * the same share key, such as the two halves of a pair, take the
 * same UV.
 */
public final class ManInStoneShapes
{
    /** Size of the texture the boxes are packed into. */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;

    public static final int PAINT = 4;

    /** The material a box stands for. */
    public enum Kind { LATTICE, LATTICE_TIP, CORE, STALK, ROOTS, ROOT_HANG, BARK, KNOT, TOE,
                       PINE_TRUNK, PINE }

    /** A box as geometry plus its place on a 256x256 texture. */
    public static final class Box
    {
        /** Post-mirror origin. */
        public final float   x;
        public final float   y;
        public final float   z;
        public final int     w;
        public final int     h;
        public final int     d;
        public final float   grow;

        /** Set for boxes built on the mirrored left side. */
        public final boolean mirror;
        public final Kind    kind;

        /** Boxes with the same key get the same UV. */
        public final String share;
        /**
         * Zero until pack() sets them.
         */
        public int          u;
        public int          v;

        public Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share)
        {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share;
        }

        /**
         * The unfolded faces of the box; the core, 12x15x11, takes 2*(12+11) = 46 by 11+15 = 26
         * pixels. grow does not change this.
         */
        public int texWidth()  { return 2 * (this.w + this.d); }
        public int texHeight() { return this.d + this.h; }
    }

    /** A bone: its pivot, its rotation and its boxes. Parents come before their children in the list. */
    public static final class Bone
    {
        public final String      name;
        public final String      parent;
        public final float       px;
        public final float       py;
        public final float       pz;
        public final float       rx;
        public final float       ry;
        public final float       rz;
        public final List<Box>   boxes = new ArrayList<> ();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz)
        {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    private static List<Bone> cached;

    /** The creature, packed — the same bones every call, in the same order. */
    public static synchronized List<Bone> bones()
    {
        // Built and packed once under the class lock; every later call returns the same list and
        // the same Bone and Box objects.
        if (cached == null)
        {
            cached = build();
            pack(cached);
        }

        return cached;
    }

    private static final class Builder
    {
        final Map<String, Bone> bones = new LinkedHashMap<> ();
        Bone current;

        /** 0 center, -1 right, 1 left (mirrored) */
        int side = 0;

        private String full(String name)
        {
            return this.side == 0 ? name : (this.side < 0 ? "right_" : "left_") + name;
        }

        /** Prefers the parent on the same side if one exists, otherwise the
         *  parent as named */
        private String fullParent(String parent)
        {
            if (parent == null)
            {
                return null;
            }

            String sided = this.side == 0 ? parent : (this.side < 0 ? "right_" : "left_") + parent;

            // A missing sided parent falls back to the plain name: the right lobe's parent
            // "right_rock" does not exist, so it hangs from "rock", while the right shin finds
            // "right_thigh". A sided parent must therefore be built before its child on the same
            // side.
            return this.bones.containsKey(sided) ? sided : parent;
        }

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz)
        {
            /* The left side mirrors across x: the x offset and the
               y and z rotations change sign */
            float sx = this.side > 0 ? -1.0F : 1.0F;

            // Example: the right lobe has px -5.5 and rz -12; the left one gets px 5.5 and rz 12,
            // with rx unchanged.
            this.current = new Bone(this.full(name), this.fullParent(parent), px * sx, py, pz, rx, ry * sx, rz * sx);
            // Reusing a name replaces the earlier bone but keeps its place in the order.
            this.bones.put(this.current.name, this.current);

            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind)
        {
            return this.box(x, y, z, w, h, d, 0F, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind)
        {
            /* Left boxes take the key of their right twin, so a pair
               shares one place on the texture */
            String base = this.current.name.startsWith("left_") ? "right_" + this.current.name.substring(5) : this.current.name;
            // The key is the bone's right-side name plus the box's index in it, so a left bone
            // must add its boxes in the same order as its right twin or pairs take the wrong UV.
            String share = base + "#" + this.current.boxes.size();

            if (this.side > 0)
            {
                /* Mirrored across x: the box spans -x - w to -x */
                this.current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            }
            else
            {
                this.current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }

            return this;
        }
    }

    private static final int[] SIDES = new int[] {-1, 1};

    private static List<Bone> build()
    {
        Builder b = new Builder();

        /* The root carries the whole model and has no boxes */
        b.bone("base", null, 0, 24F, 0, 0, 0, 0);

        b.bone("hips", "base", 0, -13, 0, 0, 0, 0).box(-4.5F, -3F, -4F, 9, 5, 8, Kind.ROOTS);
        b.bone("rock", "hips", 0, -2, 0, 0, 0, 0)
            .box(-6F, -17F, -7F, 12, 15, 11, Kind.CORE)

            /* stacked tiers around the core, narrowing to the tip */
            .box(-5F, -2F, -6F, 10, 2, 10, Kind.LATTICE)
            .box(-7F, -5F, -8F, 14, 3, 14, Kind.LATTICE)
            .box(-8.5F, -10F, -9.5F, 17, 5, 16, Kind.LATTICE)
            .box(-8F, -14F, -9F, 16, 4, 15, Kind.LATTICE)
            .box(-6.5F, -17F, -7.5F, 13, 3, 12, Kind.LATTICE)
            .box(-4.5F, -20F, -5.5F, 9, 3, 8, Kind.LATTICE)
            .box(-2.5F, -22F, -3.5F, 5, 2, 4, Kind.LATTICE_TIP)
            .box(-1F, -24F, -2F, 2, 2, 2, Kind.LATTICE_TIP);

        /* The two side rocks, one per side */
        for (int side : SIDES)
        {
            // Right (-1) comes before left (1), so the right box of each pair is the one that gets
            // packed.
            b.side = side;

            b.bone("lobe", "rock", -5.5F, -3F, 7F, -12F, 0, -12F)
                .box(-4F, -10F, -4F, 8, 9, 8, Kind.CORE)
                .box(-5F, -3F, -5F, 10, 3, 10, Kind.LATTICE)
                .box(-6F, -7F, -6F, 12, 4, 12, Kind.LATTICE)
                .box(-5F, -10F, -5F, 10, 3, 10, Kind.LATTICE)
                .box(-3.5F, -12F, -3.5F, 7, 2, 7, Kind.LATTICE)
                .box(-2F, -14F, -2F, 4, 2, 4, Kind.LATTICE_TIP)
                .box(-1F, -16F, -1F, 2, 2, 2, Kind.LATTICE_TIP);
        }
        // Back to center so that later bones are not prefixed "left_".
        b.side = 0;

        /* A pine on the rock with two branches, and one on the left side rock */
        b.bone("pine_a", "rock", 4F, -16F, -2F, -8F, 0, -18F)
            .box(-0.5F, -6F, -0.5F, 1, 6, 1, Kind.PINE_TRUNK);
        b.bone("pine_a2", "pine_a", 0, -5.5F, 0, 0, 0, 34F)
            .box(-0.5F, -4F, -0.5F, 1, 4, 1, Kind.PINE_TRUNK)
            .box(-3.5F, -3F, -2.5F, 7, 2, 5, Kind.PINE)
            .box(-1.5F, -5.5F, -2F, 5, 2, 4, Kind.PINE);
        b.bone("pine_a3", "pine_a", 0, -2.5F, 0, 0, 40F, -50F)
            .box(-0.5F, -3F, -0.5F, 1, 3, 1, Kind.PINE_TRUNK)
            .box(-3F, -4F, -2.5F, 6, 2, 5, Kind.PINE);
        // Set by its full name at center, so only the left lobe carries this pine.
        b.bone("pine_b", "left_lobe", -1F, -11F, 1F, 6F, 30F, 14F)
            .box(-0.5F, -5F, -0.5F, 1, 5, 1, Kind.PINE_TRUNK)
            .box(-3F, -6F, -2.5F, 6, 2, 5, Kind.PINE)
            .box(-2F, -3.5F, -2F, 4, 1, 4, Kind.PINE);

        /* Hanging roots as flat planes: x, y, z offset and y rotation each */
        float[][] roots = new float[][] {
            { -6F, 0F, -5F, 10F }, { 6F, 0F, -4F, -12F }, { -7F, -1F, 3F, 80F },
            { 7F, -1F, 2F, -80F }, { 0F, 0F, -7F, 0F }, { -3F, 0F, 5F, 30F }, { 4F, 0F, 6F, -30F } };

        for (int i = 0; i < roots.length; i++)
        {
            float[] r = roots[i];

            // Zero width makes a flat plane; heights cycle 6, 8, 10 as i runs 0, 1, 2, then
            // repeat.
            b.bone("roots" + i, "rock", r[0], r[1], r[2], 0, r[3], 0).box(0, 0, -4F, 0, 6 + i % 3 * 2, 8, Kind.ROOT_HANG);
        }

        /* A stalk of three segments, each hung from the one before */
        b.bone("stalk", "rock", 1, -3, 6, 38, 0, -6).box(-1, 0, -1, 2, 9, 2, Kind.STALK);
        b.bone("stalk2", "stalk", 0, 8.5F, 0, -22, 0, 4).box(-1, 0, -1, 2, 9, 2, Kind.STALK);
        b.bone("stalk3", "stalk2", 0, 8.5F, 0, -14, 0, 0).box(-0.5F, 0, -0.5F, 1, 5, 1, Kind.STALK);

        /* The legs: thigh, shin, foot, three toes and a heel per side */
        for (int side : SIDES)
        {
            b.side = side;
            b.bone("thigh", "hips", -3F, -1F, 0, -28F, 0, 6F)
                .box(-2F, -0.5F, -2F, 4, 9, 4, Kind.BARK)
                .box(-2.5F, 7F, -2.5F, 5, 3, 5, Kind.KNOT);
            b.bone("shin", "thigh", 0, 8.5F, 0, 42F, 0, -4F).box(-1.5F, 0, -1.5F, 3, 6, 3, Kind.BARK);
            b.bone("foot", "shin", 0, 5.5F, 0, -14F, 0, -2F).box(-2F, 0, -2F, 4, 2, 4, Kind.KNOT);
            // The toes sit at x -1.2, 0 and 1.2 on the foot.
            for (int t = 0; t < 3; t++)
            {
                /* Toes fan out: the outer two turn 28 degrees away from the middle one */
                b.bone("toe" + t, "foot", -1.2F + t * 1.2F, 1F, -1.5F, 8F, (t - 1) * -28F, 0)
                    .box(-0.5F, -0.5F, -5F, 1, 1, 5, Kind.TOE);
            }
            b.bone("heel", "foot", 0, 1F, 1.5F, -8F, 0, 0).box(-0.5F, -0.5F, 0, 1, 1, 3, Kind.TOE);
        }
        // Back to center so that later bones are not prefixed "left_".
        b.side = 0;

        // A copy in build order, which puts parents before children as long as each bone is built
        // after its parent.
        return new ArrayList<> (b.bones.values());
    }

    /**
     * Shelf-packs one box per share key into the texture: tallest
     * first, then widest, left to right in rows, with a pixel of
     * gap around each.
     */
    private static void pack(List<Bone> bones)
    {
        /* Groups boxes by share key; each group gets one place */
        Map<String, List<Box>> byShare = new LinkedHashMap<> ();

        for (Bone bone : bones)
        {
            for (Box box : bone.boxes)
            {
                // Insertion order follows the build, and List.sort is stable, so boxes of equal
                // size keep that order and the layout is the same every run.
                byShare.computeIfAbsent(box.share, k -> new ArrayList<> ()).add(box);
            }
        }

        List<Box> order = new ArrayList<> ();

        for (List<Box> group : byShare.values())
        {
            // The first box of a group is the right or center one, since the right side is always
            // built first.
            order.add(group.get(0));
        }

        order.sort(Comparator.<Box>comparingInt(Box::texHeight).reversed()
            .thenComparing(Comparator.<Box>comparingInt(Box::texWidth).reversed()));

        // Box does not override equals, so boxes are matched by identity.
        Map<Box, int[]> places = new HashMap<> ();
        int x = 0;
        int y = 0;
        int rowHeight = 0;

        for (Box box : order)
        {
            // One pixel of gap: the core takes 47 by 27 on the texture.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;

            if (x + w > TEX_W)
            {
                x = 0;
                // The rows go tallest first, so each row's height is set by its first box.
                y += rowHeight;
                rowHeight = 0;
            }

            // Only the height is checked here; a row that runs out of width has already wrapped.
            if (y + h > TEX_H)
            {
                throw new IllegalStateException("The Man-in-Stone's texture is full");
            }

            places.put(box, new int[] { x, y });
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }

        for (List<Box> group : byShare.values())
        {
            int[] place = places.get(group.get(0));

            for (Box box : group)
            {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private ManInStoneShapes()
    {}
}
