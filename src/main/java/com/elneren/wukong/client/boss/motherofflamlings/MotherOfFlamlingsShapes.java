package com.elneren.wukong.client.boss.motherofflamlings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Mother of Flamlings' and her flamlings' shapes, as data: bones made of
 * boxes, with the texture layout packed on first use.
 */
public final class MotherOfFlamlingsShapes
{
    /** Scale factor of the mother. */
    public static final float MOTHER_SCALE = 3.0F;
    /** Texture size of the mother: 256×256 px. */
    public static final int MOTHER_TEX_W = 256;
    public static final int MOTHER_TEX_H = 256;
    /** Texture size of a flamling: 128×64 px. */
    public static final int FLAMLING_TEX_W = 128;
    public static final int FLAMLING_TEX_H = 64;
    public static final int PAINT = 4;

    /** Which part a box belongs to. */
    public enum Kind
    {
        DRUM, COLLAR, RIM, CHEST, CORE, NECK, FACE, CHEEK, CAP, MANE, ARM, HAND, CLAW,
        F_BODY, F_SCALE, F_FACE, F_JAW, F_HORN, F_TUSK, F_ARM, F_CLAW
    }

    /** One box of a bone. Mirrored left-side boxes share the texture spot of their right-side twin. */
    public static final class Box
    {
        public final float x, y, z;
        public final int w, h, d;
        public final boolean mirror;
        public final Kind kind;
        public final String share;
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, boolean mirror, Kind kind, String share)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.mirror = mirror;
            this.kind = kind;
            this.share = share;
        }

        public int texWidth()
        {
            // Unwrapped cuboid: four sides across and top plus front down. For example, w = 2, h =
            // 9, d = 2 needs 8×11 px.
            return 2 * (this.w + this.d);
        }

        public int texHeight()
        {
            return this.d + this.h;
        }
    }

    /** One bone: its parent's name, pivot, rotation in degrees and boxes. */
    public static final class Bone
    {
        public final String name;
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz)
        {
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

    private static List<Bone> mother;
    private static List<Bone> flamling;

    /**
     * Built and packed on the first call only. The lock keeps concurrent first calls from building
     * two lists.
     */
    public static synchronized List<Bone> mother()
    {
        if (mother == null)
        {
            mother = buildMother();
            pack(mother, MOTHER_TEX_W, MOTHER_TEX_H, "Mother of Flamlings");
        }
        return mother;
    }

    public static synchronized List<Bone> flamling()
    {
        if (flamling == null)
        {
            flamling = buildFlamling();
            pack(flamling, FLAMLING_TEX_W, FLAMLING_TEX_H, "flamling");
        }
        return flamling;
    }
    // =====================================================================
    // Builder
    // =====================================================================
    private static final class Builder
    {
        /**
         * Insertion order is build order, which in the builders here puts every parent before its
         * children. The returned lists keep it.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0;
        String sideName = "";

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz)
        {
            String full = this.side == 0 ? name : this.sideName + name;
            // A sided bone gets the sided parent only when one was already built under that name;
            // otherwise it hangs on the shared bone, as the arms do on "chest" and the flamling
            // arms on "fseg2".
            String fullParent = parent == null ? null
                    : (this.side == 0 || !this.bones.containsKey(this.sideName + parent) ? parent
                            : this.sideName + parent);
            // Only the left side (side > 0) is mirrored: x pivot, y and z rotations flip sign. The
            // right side is taken as authored.
            float sx = this.side > 0 ? -1.0F : 1.0F;
            this.current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            this.bones.put(full, this.current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind)
        {
            // A left bone's boxes take the key of the right twin, so "left_arm#0" shares
            // "right_arm#0". This needs the right side built first with the same box calls in the
            // same order.
            String baseName = this.current.name.startsWith("left_") ? "right_" + this.current.name.substring(5)
                    : this.current.name;
            // The key counts this bone's boxes so far, so an rbox with a bevel uses three indices.
            String share = baseName + "#" + this.current.boxes.size();
            if (this.side > 0)
            {
                // Mirrors the box across x = 0. For example, x = 2, w = 3 spans 2..5 and becomes
                // -5..-2.
                this.current.boxes.add(new Box(-x - w, y, z, w, h, d, true, kind, share));
            }
            else
            {
                this.current.boxes.add(new Box(x, y, z, w, h, d, false, kind, share));
            }
            return this;
        }

        /** A beveled box: three overlapping boxes with the edges clipped by {@code bev}. */
        Builder rbox(float x, float y, float z, int w, int h, int d, int bev, Kind kind)
        {
            if (bev <= 0)
            {
                return this.box(x, y, z, w, h, d, kind);
            }
            // The three boxes together form a cuboid with its edges clipped. For example, 10×5×10
            // with bev 1 becomes 10×3×8, 8×5×8 and 8×3×10. Each size must exceed 2*bev, or a box
            // gets zero or negative size.
            this.box(x, y + bev, z + bev, w, h - 2 * bev, d - 2 * bev, kind);
            this.box(x + bev, y, z + bev, w - 2 * bev, h, d - 2 * bev, kind);
            this.box(x + bev, y + bev, z, w - 2 * bev, h - 2 * bev, d, kind);
            return this;
        }

        /**
         * -1 builds the right side under "right_", +1 the left under "left_" mirrored, and 0 ends
         * sided building.
         */
        void sides(int side)
        {
            this.side = side;
            this.sideName = side < 0 ? "right_" : (side > 0 ? "left_" : "");
        }
    }

    /**
     * {width, height} of each drum segment of the mother, bottom to top.
     */
    public static final int[][] SEGMENTS = {
            { 10, 5 }, { 10, 5 }, { 9, 4 }, { 9, 4 }, { 8, 4 }, { 8, 4 }
    };

    private static List<Bone> buildMother()
    {
        Builder b = new Builder();
        b.bone("whole", null, 0, 24, 0, 0, 0, 0);

        // DRUMS: bottom to top, each no wider than the one below,
        // turned alternately one way and the other.
        String parent = "whole";
        float py = 0;
        float twist = 0;
        for (int i = 0; i < SEGMENTS.length; i++)
        {
            int w = SEGMENTS[i][0];
            int h = SEGMENTS[i][1];
            String name = "seg" + i;
            // Turns go 0, +14, -14, +14, -14, +14, so the total twist is 14 and the chest's -14
            // undoes it.
            float turn = i == 0 ? 0 : (i % 2 == 1 ? 14 : -14);
            twist += turn;
            b.bone(name, parent, 0, py, 0, 0, turn, 0)
                    .rbox(-w / 2.0F, -h, -w / 2.0F, w, h, w, 1, Kind.DRUM)
                    .rbox(-(w - 2) / 2.0F, -0.5F, -(w - 2) / 2.0F, w - 2, 1, w - 2, 0, Kind.COLLAR);

            // RIMS: six plates around every drum but the first,
            // offset by 30 degrees on odd drums.
            if (i > 0)
            {
                for (int k = 0; k < 6; k++)
                {
                    double a = Math.toRadians(k * 60.0 + (i % 2) * 30.0);
                    // Rims sit one unit inside the drum's half width: 4 on a width-10 drum.
                    float r = w / 2.0F - 1;
                    Bone owner = b.current;
                    b.bone(name + "_rim" + k, name, (float) (Math.sin(a) * r), -1, (float) (-Math.cos(a) * r),
                            52, (float) Math.toDegrees(-a), 0)
                            .box(-2, -0.5F, -4, 4, 1, 4, Kind.RIM);
                    // Restores the drum as current, so a box added after the loop lands on the
                    // drum and not on the last rim.
                    b.current = owner;
                }
            }
            parent = name;
            // Boxes span -h..0, so the next drum pivots on top of this one.
            py = -h;
        }

        // CHEST: turned back by the drums' total twist, with the core in front.
        b.bone("chest", parent, 0, py, 0, 0, -twist, 0)
                .rbox(-5, -6, -4, 10, 6, 8, 2, Kind.CHEST)
                .box(-1, -4, -4.3F, 2, 2, 1, Kind.CORE);

        // NECK and HEAD.
        b.bone("neck", "chest", 0, -6, 0, 0, 0, 0)
                .rbox(-2, -2, -2, 4, 2, 4, 0, Kind.NECK);
        b.bone("head", "neck", 0, -2, -0.5F, 0, 0, 0)
                .rbox(-4, -8, -4, 8, 8, 8, 1, Kind.FACE)
                // CHEEKS, then the cap with its ridge.
                .rbox(-4.5F, -4.5F, -3.5F, 9, 4, 6, 1, Kind.CHEEK)
                .rbox(-4.5F, -9.5F, -4.5F, 9, 3, 9, 1, Kind.CAP)
                .box(-0.5F, -10.2F, -4.3F, 1, 1, 8, Kind.CAP);

        // MANE: nine locks around the crown, two hanging over the sides and
        // four chin strands; each strand is an upper and a lower piece.
        float[][] locks = {
                { 62, 7, 10, 7, -14, 6 }, { 92, 8, 11, 12, -12, -5 }, { 120, 8, 12, 6, -10, 4 },
                { 150, 8, 11, 13, -9, -3 }, { 180, 8, 12, 9, -8, 2 }, { 210, 8, 11, 12, -9, -4 },
                { 240, 8, 12, 7, -10, 5 }, { 268, 8, 11, 11, -12, -6 }, { 298, 7, 10, 8, -14, 5 }
        };
        // Indices 0–8 are crown locks, 9 and 10 the side locks and 11 the chin.
        for (int i = 0; i < 12; i++)
        {
            String name = "mane" + i;
            if (i < locks.length)
            {
                float[] l = locks[i];
                double a = Math.toRadians(l[0]);
                float r = 4.3F;
                int w = (int) l[1];
                b.bone(name, "head", (float) (Math.sin(a) * r), -8.5F, (float) (-Math.cos(a) * r),
                        l[4], (float) Math.toDegrees(-a), l[5])
                        .box(-w / 2.0F, 0, 0, w, (int) l[2], 0, Kind.MANE);
                // The lower piece pivots half a unit above the upper piece's end so the two
                // overlap. Its roll is half the upper piece's roll, in the other direction.
                b.bone(name + "b", name, 0, l[2] - 0.5F, 0, 5, 0, -l[5] * 0.5F)
                        .box(-w / 2.0F, 0, 0, w, (int) l[3], 0, Kind.MANE);
            }
            else if (i < 11)
            {
                // The two locks hanging over the sides.
                int s = (i == 9) ? -1 : 1;
                // Lock 9 hangs on the -x side and lock 10 on the +x side. The lower piece of lock
                // 9 is longer (9 against 6).
                b.bone(name, "head", s * 4.4F, -8.0F, -2.6F, -6, s * -70, 0)
                        .box(-2, 0, 0, 4, 10, 0, Kind.MANE);
                b.bone(name + "b", name, 0, 9.5F, 0, 6, 0, 0)
                        .box(-2, 0, 0, 4, (i == 9) ? 9 : 6, 0, Kind.MANE);
            }
            else
            {
                // CHIN: four strands under the jaw; the first keeps the mane name.
                float[][] chin = {
                        { -3.2F, 7, 6, -12, 4 }, { -1.3F, 8, 3, -9, -2 },
                        { 0.6F, 6, 7, -11, 3 }, { 2.4F, 8, 4, -8, -4 }
                };
                for (int k = 0; k < chin.length; k++)
                {
                    float[] c = chin[k];
                    // The first strand is named "mane11" so the mane numbering stays unbroken.
                    String strand = (k == 0) ? name : "chin" + k;
                    b.bone(strand, "head", c[0] + 0.5F, -0.5F, -3.6F, c[3], 0, c[4])
                            .box(-1, 0, 0, 2, (int) c[1], 0, Kind.MANE);
                    b.bone(strand + "b", strand, 0, c[1] - 0.5F, 0, 5, 0, -c[4] * 0.5F)
                            .box(-1, 0, 0, 2, (int) c[2], 0, Kind.MANE);
                }
            }
        }
        // INNER: strands close around the back half of the crown.
        for (int i = 0; i < 8; i++)
        {
            double a = Math.toRadians(i * 45.0);
            // Keeps only angles whose cosine is at most 0.01: 90°, 135°, 180°, 225° and 270°, so
            // inner2..inner6. The margin keeps 90° and 270°, whose cosines are tiny but not
            // exactly zero.
            if (Math.cos(a) > 0.01)
            {
                // no inner strands in front
                continue;
            }
            float r = 3.2F;
            String name = "inner" + i;
            b.bone(name, "head", (float) (Math.sin(a) * r), -8.5F, (float) (-Math.cos(a) * r),
                    -6, (float) Math.toDegrees(-a), 0)
                    .box(-3, 0, 0, 6, 12, 0, Kind.MANE);
            b.bone(name + "b", name, 0, 11.5F, 0, 3, 0, 0)
                    .box(-3, 0, 0, 6, 6 + (i % 3) * 3, 0, Kind.MANE);
        }
        // OUTER: eight wide strands fanned around the sides and back.
        int[] outerLower = { 7, 12, 8, 13, 6, 11, 9, 13 };
        for (int i = 0; i < 8; i++)
        {
            // Angles 77° to 283.5°, leaving the front open.
            double a = Math.toRadians(77.0 + i * 29.5);
            float r = 4.6F;
            String name = "outer" + i;
            float roll = i % 2 == 0 ? 6 : -5;
            b.bone(name, "head", (float) (Math.sin(a) * r), -8.0F, (float) (-Math.cos(a) * r),
                    -12, (float) Math.toDegrees(-a), roll)
                    .box(-4.5F, 0, 0, 9, 11, 0, Kind.MANE);
            b.bone(name + "b", name, 0, 10.5F, 0, 5, 0, -roll * 0.5F)
                    .box(-4.5F, 0, 0, 9, outerLower[i], 0, Kind.MANE);
        }

        // ARMS: an upper and a lower arm per side, each ending in a twig hand;
        // the left side mirrors the right.
        for (int side : new int[] { -1, 1 })
        {
            b.sides(side);
            b.bone("arm", "chest", -5, -6, 0, -10, 0, 128)
                    .box(-1, -1, -1, 2, 9, 2, Kind.ARM);
            b.bone("forearm", "arm", 0, 8.5F, 0, 0, 0, 30)
                    .box(-1, 0, -1, 2, 8, 2, Kind.ARM);
            twigHand(b, "hand", "forearm", 8, 1.0F);
            b.bone("low_arm", "chest", -4.5F, -1.5F, 0, -20, 0, 72)
                    .box(-1, -1, -1, 2, 7, 2, Kind.ARM);
            b.bone("low_forearm", "low_arm", 0, 6.5F, 0, -10, 0, -24)
                    .box(-1, 0, -1, 2, 6, 2, Kind.ARM);
            twigHand(b, "low_hand", "low_forearm", 6, 0.8F);
        }
        // Ends sided building, so any bone after this is neither prefixed nor mirrored.
        b.sides(0);

        return new ArrayList<>(b.bones.values());
    }

    /**
     * The twig hand: a knuckle box and five claws, each a main stick that
     * splits into two branches, each branch splitting again into a tip and a
     * fork. Every stick is its own one-box bone.
     *
     * @param size scales the stick lengths
     */
    private static void twigHand(Builder b, String name, String parent, float at, float size)
    {
        b.bone(name, parent, 0, at, 0, 0, 0, 0)
                .box(-1, 0, -1, 2, 2, 2, Kind.HAND);
        // {x rotation, z rotation} of each claw.
        float[][] twigs = {
                { -12, 40 }, { 10, 20 }, { -8, 0 }, { 12, -20 }, { -10, -40 }
        };
        // At size 1.0 the sticks are 5, 4 and 3 long; at 0.8 they are 4, 4 and 2. The lower limits
        // keep every stick, including branch - 1 and twig - 1, at least one unit.
        int len = Math.max(2, Math.round(5 * size));
        int branch = Math.max(2, Math.round(4 * size));
        int twig = Math.max(1, Math.round(3 * size));
        for (int i = 0; i < twigs.length; i++)
        {
            float[] t = twigs[i];
            // The middle claw (z rotation 0) branches like the claws that lean to +z.
            float out = t[1] > 0 ? 1 : (t[1] < 0 ? -1 : 1);
            String c = name + "_claw" + i;
            // main stick out of the knuckle
            b.bone(c, name, 0, 1.5F, 0, t[0], 0, t[1])
                    .box(-0.5F, 0, -0.5F, 1, len, 1, Kind.CLAW);
            // two branches at its tip
            b.bone(c + "_a", c, 0, len - 0.5F, 0, 10, 0, out * 24)
                    .box(-0.5F, 0, -0.5F, 1, branch, 1, Kind.CLAW);
            // Branch b is one unit shorter, so its children pivot at branch - 1.5.
            b.bone(c + "_b", c, 0, len - 0.5F, 0, -14, 0, -out * 26)
                    .box(-0.5F, 0, -0.5F, 1, branch - 1, 1, Kind.CLAW);
            // a tip and a fork on each branch
            b.bone(c + "_a_tip", c + "_a", 0, branch - 0.5F, 0, 12, 0, out * 26)
                    .box(-0.5F, 0, -0.5F, 1, twig, 1, Kind.CLAW);
            b.bone(c + "_a_fork", c + "_a", 0, branch - 0.5F, 0, -12, 0, -out * 22)
                    .box(-0.5F, 0, -0.5F, 1, twig, 1, Kind.CLAW);
            b.bone(c + "_b_tip", c + "_b", 0, branch - 1.5F, 0, 0, 0, -out * 28)
                    .box(-0.5F, 0, -0.5F, 1, twig, 1, Kind.CLAW);
            b.bone(c + "_b_fork", c + "_b", 0, branch - 1.5F, 0, 14, 0, out * 20)
                    .box(-0.5F, 0, -0.5F, 1, Math.max(1, twig - 1), 1, Kind.CLAW);
        }
    }

    /**
     * A flamling: three bent body segments ringed with scales, a neck, a head
     * with jaw, horns and tusks, and an upper and a lower clawed arm per side.
     */
    private static List<Bone> buildFlamling()
    {
        Builder b = new Builder();
        b.bone("whole", null, 0, 24, 0, 0, 0, 0);
        // {width, height} per body segment, bottom to top; bend is each segment's x rotation.
        int[][] segs = { { 6, 7 }, { 6, 7 }, { 5, 6 } };
        float[] bend = { -8, 16, -14 };
        String parent = "whole";
        float py = 0;
        for (int i = 0; i < segs.length; i++)
        {
            int w = segs[i][0];
            int h = segs[i][1];
            String name = "fseg" + i;
            b.bone(name, parent, 0, py, 0, bend[i], 0, 0)
                    .rbox(-w / 2.0F, -h, -w / 2.0F, w, h, w, 1, Kind.F_BODY);
            // four scales around the top of the segment, offset by 45 degrees on odd segments
            for (int k = 0; k < 4; k++)
            {
                double a = Math.toRadians(k * 90.0 + (i % 2) * 45.0);
                float r = w / 2.0F;
                Bone owner = b.current;
                // Scales sit one unit below the segment top, at its half width.
                b.bone(name + "_scale" + k, name, (float) (Math.sin(a) * r), -h + 1, (float) (-Math.cos(a) * r),
                        34, (float) Math.toDegrees(-a), 0)
                        .box(-2, -0.5F, -2, 4, 1, 3, Kind.F_SCALE);
                // Restores the segment as current, so a box added after the loop lands on the
                // segment and not on the last scale.
                b.current = owner;
            }
            parent = name;
            py = -h;
        }
        b.bone("neck", parent, 0, py, 0, 6, 0, 0)
                .rbox(-2, -3, -2, 4, 3, 4, 1, Kind.F_BODY);
        b.bone("head", "neck", 0, -3, -0.5F, 0, 0, 0)
                .rbox(-3, -5, -3, 6, 5, 6, 1, Kind.F_FACE);
        b.bone("jaw", "head", 0, -0.5F, -1, 0, 0, 0)
                .box(-2.5F, 0, -2.5F, 5, 2, 4, Kind.F_JAW);
        for (int side : new int[] { -1, 1 })
        {
            b.sides(side);
            b.bone("horn", "head", -2.5F, -4.5F, -0.5F, -20, 0, 22)
                    .box(-0.5F, -3, -0.5F, 1, 3, 1, Kind.F_HORN);
            b.bone("horn_tip", "horn", 0, -2.8F, 0, -28, 0, -18)
                    .box(-0.5F, -2, -0.5F, 1, 2, 1, Kind.F_HORN);
            b.bone("tusk", "jaw", -2.2F, 0.5F, -2, -20, 0, 28)
                    .box(-0.5F, 0, -0.5F, 1, 3, 1, Kind.F_TUSK);
            b.bone("arm", "fseg2", -2.5F, -5, 0, -20, 0, 140)
                    .box(-0.5F, 0, -0.5F, 1, 6, 1, Kind.F_ARM);
            b.bone("forearm", "arm", 0, 5.5F, 0, 0, 0, -30)
                    .box(-0.5F, 0, -0.5F, 1, 5, 1, Kind.F_ARM);
            flamlingClaws(b, "hand", "forearm", 5);
            b.bone("low_arm", "fseg2", -2.5F, -1, -0.5F, -50, 0, 40)
                    .box(-0.5F, 0, -0.5F, 1, 5, 1, Kind.F_ARM);
            b.bone("low_forearm", "low_arm", 0, 4.5F, 0, -40, 0, -20)
                    .box(-0.5F, 0, -0.5F, 1, 4, 1, Kind.F_ARM);
            flamlingClaws(b, "low_hand", "low_forearm", 4);
        }
        b.sides(0);
        return new ArrayList<>(b.bones.values());
    }

    /** A flamling paw: an empty hand bone with three claws, each with a fork. */
    private static void flamlingClaws(Builder b, String name, String parent, float at)
    {
        // The hand bone holds no box and only pivots the claws.
        b.bone(name, parent, 0, at, 0, 0, 0, 0);
        float[] spread = { -30, 0, 30 };
        for (int i = 0; i < 3; i++)
        {
            b.bone(name + "_claw" + i, name, 0, 0, 0, 10, 0, spread[i])
                    .box(-0.5F, 0, -0.5F, 1, 3, 1, Kind.F_CLAW);
            // The fork of claw 0 bends the other way from the forks of claws 1 and 2.
            b.bone(name + "_claw" + i + "_fork", name + "_claw" + i, 0, 1.5F, 0, -10, 0, i == 0 ? -34 : 34)
                    .box(-0.5F, 0, -0.5F, 1, 2, 1, Kind.F_CLAW);
        }
    }

    /**
     * Packs every box's 2*(w+d) x (d+h) texture rectangle into rows, tallest
     * first; boxes with the same {@code share} key reuse one rectangle.
     * Throws if the texture is too small.
     */
    private static void pack(List<Bone> bones, int texW, int texH, String what)
    {
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones)
        {
            for (Box box : bone.boxes)
            {
                // Insertion order keeps groups in build order. Only the first box of each group is
                // placed; the rest copy its spot.
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values())
        {
            order.add(group.get(0));
        }
        // Tallest first, so the first box of each row sets its height. Ties keep build order
        // because List.sort is stable.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order)
        {
            // One pixel of gap right of and below every rectangle. For example, a 10×3×8 box needs
            // 36×11 and takes 37×12.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // A rectangle that does not fit in the row starts a new row under the tallest one so
            // far.
            if (x + w > texW)
            {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (y + h > texH)
            {
                throw new IllegalStateException("The " + what + "'s texture is full");
            }
            places.put(box, new int[] { x, y });
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every box of a group, mirrored ones included, gets the same u, v.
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

    private MotherOfFlamlingsShapes()
    {
    }
}
