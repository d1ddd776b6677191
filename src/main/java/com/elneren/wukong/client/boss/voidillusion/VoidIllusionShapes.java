package com.elneren.wukong.client.boss.voidillusion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bones and cuboids of the Captain Void-Illusion model. The boxes' UVs are packed
 * onto a single 256x256 texture the first time {@link #bones()} is called.
 */
public final class VoidIllusionShapes {
    private VoidIllusionShapes() {}

    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int PAINT = 4;

    /** What a box is made of; small boxes of the same kind and size share one UV slot. */
    public enum Kind {
        SKIN,
        SKIN_RIB,
        SKIN_DARK,
        HAND,
        CLAW,
        TAIL,
        HORN,
        CROWN,
        LATTICE,
        HAIR,
        HAIR_TIP,
        LEAF,
        BANGLE,
        BEADS,
        SASH,
        ROBE,
        ROBE_FOLD,
    }

    /** A single cuboid on a bone. u/v are assigned by the packer. */
    public static final class Box {
        public final float x, y, z;          // one corner of the cube, relative to its bone
        public final int w, h, d;
        public final float grow;              // inflation on every axis
        public final boolean mirror;
        public final Kind kind;
        public final String share;            // boxes with the same key share one UV position
        public int u, v;                      // texture position, set by pack

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror,
            Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror;
            this.kind = kind; this.share = share;
        }

        /** Box-UV footprint on the texture. */
        public int texWidth() { return 2 * (w + d); }
        public int texHeight() { return d + h; }
    }

    public static final class Bone {
        public final String name;
        public final String parent;           // null for the root
        public final float px, py, pz;        // pivot
        public final float rx, ry, rz;        // rotation, degrees
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    private static List<Bone> cached;

    /**
     * Builds and packs once under the class lock. Every call returns the same mutable list, whose
     * u and v values are already set.
     */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            // Packing must follow build() so every box exists; until then u and v are 0.
            pack(cached);
        }
        return cached;
    }

    // -------------------------------------------------------------------------
    // hierarchy helpers
    // -------------------------------------------------------------------------

    private static final class Builder {
        /**
         * In build() every parent is added before its children, and this order carries into the
         * returned list and into pack()'s grouping.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;

        /** Start a bone; following boxes are added to it. */
        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            current = new Bone(name, parent, px, py, pz, rx, ry, rz);
            // A repeated name replaces the earlier bone in the map but keeps its old position, so
            // every bone name must be unique.
            bones.put(name, current);
            return this;
        }

        /** A cuboid on the current bone. Small boxes get a share key built from kind and size,
         *  so equal ones use one UV slot; every other box gets a key of its own. */
        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // A box counts as small when its volume, with a flat box's zero height taken as 1, is
            // at most 40: a 1x1x6 finger (6) or a 2x2x9 hair link (36) is small, a 2x2x16 robe
            // fold (64) is not. HAIR_TIP boxes at most 1 wide and high are always small, whatever
            // their length.
            boolean small = w * Math.max(h, 1) * d <= 40 || (kind == Kind.HAIR_TIP && Math.max(w, h) <= 1);
            // Small boxes of one kind and size get the same key and so the same texels; other
            // boxes are keyed by bone name and box index, which stays unique only while bone names
            // are unique.
            String key = small ? kind + ":" + w + "x" + h + "x" + d : current.name + "#" + current.boxes.size();
            current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, key));
            return this;
        }

        /** Like box(), but with the share key given. */
        Builder same(float x, float y, float z, int w, int h, int d, float grow, Kind kind, String key) {
            current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, key));
            return this;
        }

        /**
         * A bone at {@code (px,py,pz)} with cuboid {@code (-t/2, -t/2, -len..0)}, so it runs along
         * local -Z. It is turned by {@code headingDeg - 90} about Y and {@code pitchDeg} about X.
         */
        Builder segment(String name, String parent, float px, float py, float pz,
                        float headingDeg, float pitchDeg, int len, int t, Kind kind) {
            // Pitch goes to rx and heading minus 90 to ry: a heading of 90 leaves the box along
            // -Z, and a heading of 0 gives ry = -90.
            bone(name, parent, px, py, pz, pitchDeg, headingDeg - 90, 0);
            float half = t / 2f;
            return box(-half, -half, -len, t, t, len, kind);
        }

        /** Next link in a chain, pivoted half a pixel inside the tip of the current bone,
         *  which is {@code parentLen} long. */
        Builder next(String name, int parentLen, float turnDeg, float pitchDeg, int len, int t, Kind kind) {
            return nextFlat(name, parentLen, turnDeg, pitchDeg, len, t, t, kind);
        }

        /** Like next(), with a width x height cross-section. */
        Builder nextFlat(String name, int parentLen, float turnDeg, float pitchDeg, int len, int width, int height, Kind kind) {
            String p = current.name;
            // The pivot sits at -parentLen + 0.5 on the previous link's Z axis, so the joint
            // overlaps that link's tip by half a pixel. parentLen must equal that link's len, and
            // the previous bone() call must have made that link.
            bone(name, p, 0, 0, -parentLen + 0.5f, pitchDeg, turnDeg, 0);
            return box(-width / 2f, -height / 2f, -len, width, height, len, kind);
        }
    }

    // -------------------------------------------------------------------------
    // the model
    // -------------------------------------------------------------------------

    /** Pitch in degrees whose sine is {@code drop / len}, clamped to [-1, 1]. */
    private static float pitchFor(float drop, float len) {
        // Clamping keeps asin from returning NaN when |drop| exceeds len; pitchFor(2, 15) is
        // asin(0.133), about 7.7 degrees.
        return (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, drop / len))));
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        b.bone("whole", null, -8, 24, 0, 0, 0, 0);

        // ---- robe ----
        b.bone("robe_under", "whole", 0, -0.3f, 0, 0, 0, 0)
         .box(-46, 0, -15, 40, 0, 31, Kind.ROBE)
         .box(-8, 0, -21, 36, 0, 15, Kind.ROBE)
         .box(-4, 0, 6, 32, 0, 17, Kind.ROBE);
        b.bone("robe_flap_a", "whole", -30, -0.4f, -15, 0, 28, 0)
         .box(-14, 0, -12, 18, 0, 12, Kind.ROBE);
        b.bone("robe_flap_b", "whole", -22, -0.5f, 15, 0, -20, 0)
         .box(-12, 0, 0, 20, 0, 11, Kind.ROBE);
        b.bone("robe_fold_a", "whole", -20, -1.5f, -7, 0, 12, 70)
         .box(-1, -1, -8, 2, 2, 16, Kind.ROBE_FOLD);
        b.bone("robe_fold_b", "whole", -32, -1.2f, 6, 0, -35, 75)
         .box(-1, -1, -9, 2, 2, 18, Kind.ROBE_FOLD);
        b.bone("robe_fold_c", "whole", -8, -1.2f, -13, 0, 70, 80)
         .box(-1, -1, -7, 2, 2, 14, Kind.ROBE_FOLD);
        b.bone("robe_fold_d", "whole", 6, -1.0f, 12, 0, 95, 70)
         .box(-1, -1, -8, 2, 2, 16, Kind.ROBE_FOLD);

        // ---- pelvis ----
        b.bone("pelvis", "whole", -10, -5, 1, 0, 0, 0)
         .box(-8, -4, -5, 13, 8, 10, Kind.SKIN)
         .box(-4, -4.5f, -5.5f, 9, 9, 11, 0.25f, Kind.SASH);

        b.bone("sash_tail", "pelvis", -2, 3.5f, -5.4f, 18, -15, 0)
         .box(-3, 0, -0.5f, 6, 1, 9, Kind.SASH);

        b.bone("torso", "whole", -5, -6, 1, 0, 0, 0)
         .box(0, -4, -5, 10, 8, 10, Kind.SKIN_RIB)
         .box(9, -5.5f, -6.5f, 12, 11, 13, Kind.SKIN_RIB)
         .box(19, -5.5f, -8.5f, 8, 10, 17, Kind.SKIN);

        b.bone("neck", "torso", 26, -0.5f, -0.5f, 0, 10, 0)
         .box(0, -2, -2.5f, 6, 4, 5, Kind.SKIN);

        // ---- head ----
        b.bone("head", "neck", 5.5f, 0, 0, 0, 6, -6)
         .box(0, -4.5f, -4.5f, 9, 9, 9, Kind.SKIN_DARK)
         .box(-0.5f, -5.5f, -5.5f, 10, 11, 11, 0.2f, Kind.LATTICE)
         .box(5, -6, -6, 3, 12, 12, 0.1f, Kind.CROWN)
         .box(8, -3, -3, 2, 6, 6, Kind.CROWN);

        // crown prongs, fanned by their X rotation
        float[] prongRoll  = {-82, -60, -38, -14, 10, 33, 56, 80};
        for (int i = 0; i < prongRoll.length; i++) {
            // Even prongs add 4 degrees of roll and 10 of Z rotation, odd ones -3 and -6, so the
            // fan alternates.
            b.bone("prong_" + i, "head", 6.5f, 0, 0, prongRoll[i] + (i % 2 == 0 ? 4 : -3), 0, (i % 2 == 0) ? 10 : -6);
            b.box(-0.5f, -13 + (i % 3) * 0.8f, -0.5f, 1, 7, 1, Kind.CROWN);
            b.box(-1f, -14 + (i % 3) * 0.8f, -1f, 2, 2, 2, Kind.CROWN);
        }
        b.bone("crown_crest", "head", 6.5f, -6, 0, 0, 0, -10).box(-1, -5, -2, 2, 5, 4, Kind.CROWN);

        // ---- hair ----
        // (heading, root length, turn, tip length, style); style 1 adds a twig, style 2 keeps fixed pitches
        float[][] hair = {
            {-82, 16, 14, 12, 0}, {-64, 20, -10, 14, 1}, {-49, 22, 12, 16, 0}, {-34, 18, -8, 15, 1},
            {-21, 24, 10, 14, 0}, {-8, 20, -12, 16, 0}, { 5, 25, 8, 15, 1}, { 17, 21, -10, 13, 0},
            { 29, 23, 12, 16, 0}, { 41, 19, -9, 14, 1}, { 54, 22, 11, 15, 0}, { 68, 17, -12, 13, 0},
            { 82, 15, 9, 12, 1},  {-15, 12, 6, 10, 2},  { 23, 11, -8, 9, 2},  { 47, 10, 10, 8, 2},
        };
        float scalpY = -7f;
        for (int q = 0; q < hair.length; q++) {
            float[] s = hair[q];
            String base = "hair_" + q, tip = "hair_" + q + "_tip";
            int lenA = (int) s[1], lenB = (int) s[3];
            // Roots rise 0.6 per step in a cycle of three: y is -7, -6.4 or -5.8.
            float yA = scalpY + (q % 3) * 0.6f;
            // For q = 0 the drop is -(-7) - 1 = 6 over a length of 16, about 22 degrees.
            float pitchA = s[4] == 2 ? -26 : pitchFor(-yA - 1, lenA);
            float pitchB = s[4] == 2 ? 14   :  -pitchA + 1;
            // the root length is split into a base and a middle link
            int lenBase = Math.max(5, Math.round(lenA * 0.55f));
            // With lenA = 16 the base is round(8.8) = 9 and the middle 7. The minimums of 5 and 4
            // make the two sum to more than lenA when lenA is below 9.
            int lenMid = Math.max(4, lenA - lenBase);
            float pitchBase = s[4] == 2 ? pitchA : pitchFor(-yA - 1, lenBase);
            // The Z offset cycles through -3.4, -2.2, -1.0 and 0.2 with q % 4, spreading
            // neighbouring roots.
            b.segment(base, "whole", 35, yA, -1.6f + ((q % 4) - 1.5f) * 1.2f, s[0], pitchBase, lenBase, 2, Kind.HAIR);
            // Outside style 2 the middle link's pitch undoes the base's, plus half a degree, and
            // the link turns back by 0.9 of the tip's turn.
            b.next(base + "_mid", lenBase, -s[2] * 0.9f, s[4] == 2 ? 4 : -pitchBase + 0.5f, lenMid, 2, Kind.HAIR);
            b.next(tip, lenMid, s[2], s[4] == 2 ? pitchB : 0.5f, lenB, 1, Kind.HAIR_TIP);
            if (s[4] == 1) {
                // The twig starts 0.8 of the way along the base link and turns opposite to the
                // sign of the hair's turn.
                b.bone(base + "_twig", base, 0, 0, -lenBase * 0.8f, -48, s[2] > 0 ? -25 : 25, 0)
                 .box(-0.5f, -0.5f, -8, 1, 1, 8, Kind.HAIR_TIP);
            }
            // Only q = 2, 7 and 12 get a leaf.
            if ((q % 5) == 2) {
                b.bone(base + "_leaf", base, 0.6f, -0.8f, -(lenBase * .6f), 10, 30, 15)
                 .box(-1.5f, 0, -1, 3, 0, 2, Kind.LEAF);
            }
        }

        // ---- arms ----
        // {px, side, heading, upper length, fore turn, fore length, hand turn, claw pose}
        float[][] arms = {
            {23, -1,   58, 16, -22, 15,  12, 0},
            {19, -1,   96, 17,  18, 15, -15, 0},
            {15, -1,  136, 15, -25, 14,  18, 0},
            {23,  1,  -48, 15,  24, 14, -12, 0},
            {19,  1,  -95, 14, -12, 15,  10, 1},
            {15,  1, -140, 16,  20, 14, -16, 0},
        };
        float shoulderY = -7;
        for (int i = 0; i < arms.length; i++) {
            float[] a = arms[i];
            String n = "arm" + i;
            float side = a[1];
            int up = (int) a[3], fore = (int) a[5];
            float p1, p2;
            if (a[7] == 1) {
                // raised upper arm; the forearm is pitched from the elbow's height
                p1 = -34;
                // This is the elbow height after a 34-degree raise. For arm 4 (upper 14, fore 15)
                // it is about -14.8, so the forearm's own pitch is near 60 and p2 near 94.
                float tipY = shoulderY - up * (float) Math.sin(Math.toRadians(34));
                p2 = pitchFor(-1.8f - tipY, fore) - p1;
            } else {
                // Child pitches are relative, so each link gets its target pitch minus the pitch
                // already applied above it.
                p1 = pitchFor(-3.5f - shoulderY, up);
                p2 = pitchFor(1.7f, fore) - p1;
            }
            // This makes p1 + p2 + p3 always 4.
            float p3 = 4 - (p1 + p2);
            // Shoulders sit at Z -8 for side -1 and at 8 for side 1.
            b.segment(n + "_upper", "whole", a[0], shoulderY, 8 * side, a[2], p1, up, 4, Kind.SKIN);
            b.next(n + "_fore", up, a[4], p2, fore, 3, Kind.BEADS);
            // a bangle at each end of the forearm
            b.box(-2, -2, -4, 4, 4, 2, 0.05f, Kind.BANGLE).box(-2, -2, -fore + 1, 4, 4, 2, 0.05f, Kind.BANGLE);
            // The forearm's bangles above are 4x4x2 (volume 32), so all twelve share one slot.
            b.nextFlat(n + "_hand", fore, a[6], p3, 5, 4, 2, Kind.HAND);
            String hand = n + "_hand";
            float[] spreads = {-24, -8, 8, 24};
            for (int f = 0; f < 4; f++) {
                // Finger pivots step from -1.5 to 1.5 across the hand, with spreads scaled to ±4.8
                // and ±14.4 degrees. Each claw pivots at -5.5, half a pixel inside its 6-long
                // finger.
                b.bone(hand + "_f" + f, hand, -1.5f + f, 0.2f, -4.5f, 6 + (f % 2) * 5f, spreads[f] * 0.6f, 0).box(-0.5f, -0.5f, -6, 1, 1, 6, Kind.HAND);
                b.bone(hand + "_c" + f, hand + "_f" + f, 0, 0, -5.5f, 28, 0, 0).box(-0.5f, -0.5f, -3, 1, 1, 3, Kind.CLAW);
            }
            // The thumb's offset and heading flip with side, so the two sides mirror.
            b.bone(hand + "_thumb", hand, 2 * (side < 0 ? 1 : -1), 0, -2, 6, (side < 0 ? -50 : 50), 0).box(-0.5f, -0.5f, -4, 1, 1, 4, Kind.HAND);
        }

        // ---- legs ----
        // {pz, heading, thigh length, shin turn, shin length, foot turn}
        float[][] legs = {
        {-4,   168, 15, -128, 15,  40},
        {4.5f,  -158, 16,  118, 14,  -38},
        };
        for (int i = 0; i < legs.length; i++) {
            float[] l = legs[i];
            String n = "leg"+i;
            int lu = (int) l[2], lf = (int) l[4];
            // For a 15-long thigh, p1 is about 7.7 and p2 about 3.8 - 7.7 = -3.8.
            float p1 = pitchFor(2, lu);
            float p2 = pitchFor(1, lf) - p1;
            b.segment(n + "_thigh", "whole", -14, -4.5f, l[0], l[1], p1, lu, 5, Kind.SKIN);
            b.next(n + "_shin", lu, l[3], p2, lf, 3, Kind.SKIN);
            // the foot cancels the leg's pitch
            b.nextFlat(n + "_foot", lf, l[5], -(p1 + p2), 4, 3, 2, Kind.HAND);
            String foot = n+"_foot";
            float[] toes = {-22, 0, 22};
            for (int t = 0; t < 3; t++) {
                b.bone(foot+"_t"+t, foot, -1+t, 0.2f, -3.5f, 6, toes[t], 0).box(-0.5f, -0.5f, -6, 1, 1, 6, Kind.HAND);
                b.bone(foot+"_c"+t, foot+"_t"+t, 0, 0, -5.5f, 30, 0, 0).box(-0.5f, -0.5f, -3, 1, 1, 3, Kind.CLAW);
            }
        }

        // ---- tail ----
        b.segment("tail0", "pelvis", -7.5f, 1, 0, 180, 4, 10, 5, Kind.TAIL);
        // Each parentLen repeats the previous link's len (10, 9, 9, 8, 7, 6); changing a length
        // means changing both.
        b.next("tail1", 10, 12, 0, 9, 4, Kind.TAIL);
        b.next("tail2", 9, 16, -2, 9, 3, Kind.TAIL);
        b.next("tail3", 9, 20, -2, 8, 3, Kind.TAIL);
        b.next("tail4", 8, 24, -18, 7, 2, Kind.TAIL);
        b.next("tail5", 7, 20, -35, 6, 2, Kind.HORN);
        b.next("tail6", 6, 15, -40, 5, 1, Kind.HORN);

        return new ArrayList<>(b.bones.values());
    }

    // -------------------------------------------------------------------------
    // the slot packer: a shelf packer, tallest slots first
    // -------------------------------------------------------------------------

    private static void pack(List<Bone> bones) {
        // group boxes by share key -- each group takes one slot
        Map<String, List<Box>> groups = new LinkedHashMap<>();
        for (Bone b : bones) for (Box box : b.boxes)
            groups.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);

        List<Box> ones = new ArrayList<>();
        // The first box of each group stands for it; that box's footprint alone decides the slot
        // size for the whole group.
        for (List<Box> g : groups.values()) ones.add(g.get(0));
        List<Box> slots = new ArrayList<>(ones);

        // tallest first, then widest
        slots.sort(Comparator.comparingInt(Box::texHeight).reversed()
            .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        // shelf-pack that fails loudly instead of overwriting when the texture is full
        Map<Box, int[]> placed = new HashMap<>();
        // A shelf's height is set by its tallest slot; because slots come tallest first, the slots
        // on one shelf stay close in height.
        int sx = 0, sy = 0, shelfH = 0;
        for (Box s : slots) {
            // Slot footprint plus a one-pixel gap: a 13x8x10 box takes 2*(13+10)+1 = 47 by 10+8+1
            // = 19 pixels.
            int w = s.texWidth() + 1, h = s.texHeight() + 1;   // +1: one pixel gap between slots
            // A slot that does not fit on the current shelf starts a new shelf below the tallest
            // slot placed on this one.
            if (sx + w > TEX_W) { sx = 0; sy += shelfH; shelfH = 0; }
            // Once the shelves pass the bottom edge this throws, so adding boxes can make bones()
            // fail rather than give overlapping UVs.
            if (sy + h > TEX_H) throw new IllegalStateException(
                "Captain Void-Illusion's texture is full");
            placed.put(s, new int[]{sx, sy});
            sx += w; shelfH = Math.max(shelfH, h);
        }
        // give every box of a group its slot's position
        for (List<Box> g : groups.values()) {
            // Never null, since every group's first box went into slots and was placed.
            int[] p = placed.get(g.get(0));
            for (Box b : g) { b.u = p[0]; b.v = p[1]; }
        }
    }
}
