package com.elneren.wukong.client.boss.quickasfire;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hand-built blueprints for the two bosses, a few boxes per body part.
 *
 *  <p>Editing this only ever reshapes Quick as Fire or Fast as Wind.</p>
 */
public final class QuickAsFireShapes {

    public static final int TEX_W = 256;
    public static final int TEX_H = 256;

    public static final int PAINT = 4;

    public static final float FIRE_CENTER_Y = 11.0F;
    public static final float WIND_CENTER_Y = 8.0F;

    public static final class Box {

        public final float x;
        public final float y;
        public final float z;
        public final int w;
        public final int h;
        public final int d;

        /** Inflation added on every axis. */
        public final float grow;
        public final Kind kind;

        /** Texture offset, filled in by {@code pack}. */
        public int u;
        public int v;

        Box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.grow = grow;
            this.kind = kind;
        }

        /** UV width layout is {@code 2 * (w + d)} for the four side strips front/right/back/left. */
        public int texWidth() {

            return 2 * (w + d);
        }

        /** Depth for the top and bottom strips plus height for the side strips. */
        public int texHeight() {

            return d + h;
        }
    }

    public static final class Bone {

        public final String name;
        /**
         * Null only for the root bone, whole.
         */
        public final String parent;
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

    public enum Kind {
        SKIN,
        BROW,
        NOSE,
        CHEEK,
        LIP,
        MOUTH,
        CHIN,
        EAR,
        EYE3,
        FACE,
        HAIR,
        CARD,
        BEARD,
        HORN,
        TUSK,
        CORD
    }

    private static List<Bone> fire;
    private static List<Bone> wind;

    /**
     * Built and packed once under the class lock; later calls return the same list, whose boxes
     * and offsets every caller shares.
     */
    public static synchronized List<Bone> fire() {
        if (fire == null) {
            fire = buildFire();
            pack(fire, "Quick as Fire");
        }
        return fire;
    }

    public static synchronized List<Bone> wind() {
        if (wind == null) {
            wind = buildWind();
            pack(wind, "Fast as Wind");
        }
        return wind;
    }

    private static final class Builder {

        final Map<String, Bone> bones = new LinkedHashMap<>();

        Bone current;

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            current = new Bone(name, parent, px, py, pz, rx, ry, rz);
            // A repeated name replaces the earlier bone, dropping it and its boxes while keeping
            // its first position, so names must be unique. Insertion order makes the returned list
            // put each parent ahead of its children, as long as parents are declared first.
            bones.put(name, current);

            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {

            return box(x, y, z, w, h, d, 0.0F, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Adds to the most recently declared bone; calling this before any bone() throws a
            // NullPointerException.
            current.boxes.add(new Box(x, y, z, w, h, d, grow, kind));

            return this;
        }

        /** One row of a stepped silhouette: k > 0 cuts each corner back by k, k <= 0 is a
         *  plain slab with square corners. */
        Builder slab(float y, int h, int w, int d, float zc, int k, Kind kind) {

            if (k <= 0) {

                return box(-w / 2.0F, y, zc - d / 2.0F, w, h, d, kind);
            }
            // Example w 17, d 11, k 2: a 17 wide by 7 deep box crosses a 13 wide by 11 deep box,
            // leaving a 2 by 2 notch at each corner.
            box(-w / 2.0F, y, zc - d / 2.0F + k, w, h, d - 2 * k, kind);

            return box(-w / 2.0F + k, y, zc - d / 2.0F, w - 2 * k, h, d, kind);
        }

        /** A row of a rounded dome: rows narrower than 10 get one corner step, wider ones two. */
        Builder roundSlab(float y, int h, int w, int d, float zc, Kind kind) {
            float x0 = -w / 2.0F;
            float z0 = zc - d / 2.0F;

            if (w < 10) {
                // Example w 7: k is 2, giving a 3 wide full-depth middle and two 2 wide sides of
                // depth d minus 4.
                int k = Math.max(1, Math.round(w * 0.22F));
                box(x0 + k, y, z0, w - 2 * k, h, d, kind);
                box(x0, y, z0 + k, k, h, d - 2 * k, kind);

                return box(-x0 - k, y, z0 + k, k, h, d - 2 * k, kind);
            }
            int k1 = Math.max(1, Math.round(w * 0.13F));
            // k2 stays at least k1 + 1 so the step boxes between them have width. Example w 12: k1
            // 2, k2 4, a 4 wide middle, with the steps cutting depth by 4 and then 8.
            int k2 = Math.max(k1 + 1, Math.round(w * 0.30F));
            box(x0 + k2, y, z0, w - 2 * k2, h, d, kind);
            box(x0 + k1, y, z0 + k1, k2 - k1, h, d - 2 * k1, kind);
            box(-x0 - k2, y, z0 + k1, k2 - k1, h, d - 2 * k1, kind);
            box(x0, y, z0 + k2, k1, h, d - 2 * k2, kind);

            return box(-x0 - k1, y, z0 + k2, k1, h, d - 2 * k2, kind);
        }

        /** A row of the face: a full-depth middle, shallower strips beside it up to the flat
         *  front width, and shallower still at the outer sides. */
        Builder faceSlab(float y, int h, int w, int d, float zc, int flat, Kind kind) {
            int kb1 = Math.max(1, Math.round(w * 0.13F));
            int kb2 = Math.max(kb1 + 1, Math.round(w * 0.30F));
            float x0 = -w / 2.0F;
            float z0 = zc - d / 2.0F;
            float z1 = zc + d / 2.0F;
            // Example w 23, d 25, flat 17: kb1 3, kb2 7, kf 3, middle 9, inner 4, outer 3. The
            // inner strips start at z0 and stop 3 short of the back; the outer strips start 4
            // behind z0 and are 14 deep.
            int kf = Math.max(1, (w - flat) / 2);
            int middle = w - 2 * kb2;
            box(-middle / 2.0F, y, z0, middle, h, d, kind);

            // inner meets the middle box exactly only when flat minus middle is even, as in every
            // row built here.
            int inner = (flat - middle) / 2;
            box(-flat / 2.0F, y, z0, inner, h, (int) (z1 - kb1 - z0), kind);
            box(middle / 2.0F, y, z0, inner, h, (int) (z1 - kb1 - z0), kind);

            int outer = (w - flat) / 2;
            box(x0, y, z0 + kf + 1.0F, outer, h, (int) (z1 - kb2 - (z0 + kf + 1.0F)), kind);

            return box(flat / 2.0F, y, z0 + kf + 1.0F, outer, h, (int) (z1 - kb2 - (z0 + kf + 1.0F)), kind);
        }

        /** A flat card on its own bone: one box of no depth. */
        Builder card(String name, String parent, float x, float y, float z,
                     float rx, float ry, float rz, int w, int l, Kind kind) {
            bone(name, parent, x, y, z, rx, ry, rz);

            // Zero depth gives a flat card in the x-y plane, its top edge at the bone's pivot and
            // l long in +y.
            return box(-w / 2.0F, 0.0F, 0.0F, w, l, 0, kind);
        }

        /** A card under an extra unrotated {@code _hang} bone at its anchor point. */
        Builder lock(String name, String parent, float x, float y, float z,
                     float rx, float ry, float rz, int w, int l, Kind kind) {
            // The anchor offset sits on the unrotated _hang bone, so the card bone has zero offset
            // and carries only the rotation; each lock adds two bones, name and name_hang.
            bone(name + "_hang", parent, x, y, z, 0.0F, 0.0F, 0.0F);

            return card(name, name + "_hang", 0.0F, 0.0F, 0.0F, rx, ry, rz, w, l, kind);
        }

        /** A flat card facing sideways: no width, depth w. */
        Builder sideCard(String name, String parent, float x, float y, float z,
                         float rx, float ry, float rz, int w, int l, Kind kind) {
            bone(name, parent, x, y, z, rx, ry, rz);

            return box(0.0F, 0.0F, -w / 2.0F, 0, l, w, kind);
        }
    }

    private static List<Bone> buildFire() {
        Builder b = new Builder();
        b.bone("whole", null, 0.0F, FIRE_CENTER_Y, 0.0F, 0.0F, 0.0F, 0.0F);
        b.bone("roller", "whole", 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        b.bone("tipper", "roller", 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        b.bone("skull", "tipper", 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)

            // Top of the head, rows widening downward.
            .roundSlab(-13.0F, 1, 7, 7, 0.0F, Kind.SKIN)
            .roundSlab(-12.0F, 1, 12, 12, 0.0F, Kind.SKIN)
            .roundSlab(-11.0F, 1, 15, 15, 0.0F, Kind.SKIN)
            .roundSlab(-10.0F, 1, 17, 18, 0.0F, Kind.SKIN)
            .roundSlab(-9.0F, 1, 19, 20, 0.0F, Kind.SKIN)
            .roundSlab(-8.0F, 1, 20, 21, 0.0F, Kind.SKIN)
            .roundSlab(-7.0F, 1, 21, 22, 0.0F, Kind.SKIN)

            // The face rows, with a flat front of the given width.
            .faceSlab(-6.0F, 1, 22, 23, 0.0F, 16, Kind.SKIN)
            .faceSlab(-5.0F, 3, 23, 25, 0.0F, 17, Kind.SKIN)
            .faceSlab(-2.0F, 4, 23, 25, 0.0F, 17, Kind.SKIN)
            .faceSlab(2.0F, 3, 23, 25, 0.0F, 17, Kind.SKIN)
            .faceSlab(5.0F, 3, 22, 24, 0.0F, 16, Kind.SKIN)

            // The lower head, then the brow ridge.
            .roundSlab(8.0F, 3, 22, 22, 1.0F, Kind.SKIN)
            .roundSlab(11.0F, 2, 21, 20, 1.5F, Kind.SKIN)
            .box(-8.5F, -5.0F, -13.5F, 17, 3, 3, Kind.BROW)

            // The nose: bridge and bulb.
            .box(-1.5F, -2.0F, -14.0F, 3, 4, 2, Kind.NOSE)
            .box(-3.5F, 1.0F, -15.0F, 7, 4, 3, Kind.NOSE)

            // The upper lip.
            .box(-5.0F, 5.0F, -13.5F, 10, 2, 3, Kind.LIP);

        // The third eye, tilted back.
        b.bone("eye3", "skull", 0.0F, -7.0F, -11.25F, -20.0F, 0.0F, 0.0F)
            .box(-1.0F, -2.0F, -0.5F, 2, 4, 1, Kind.EYE3);

        // The ears, one per side, mirrored and turned slightly outward.
        for (int side = -1; side <= 1; side += 2) {
            String name = side > 0 ? "ear_l" : "ear_r";
            // x0 puts each ear box on the outer side of its pivot: 0 to 2 on the left, -2 to 0 on
            // the right.
            float x0 = side > 0 ? 0.0F : -2.0F;
            b.bone(name, "skull", 11.0F * side, 0.0F, -1.5F, 0.0F, 10.0F * side, 0.0F)
                .box(x0, -3.5F, -2.0F, 2, 6, 5, Kind.EAR)
                .box(x0, -4.5F, -1.0F, 2, 1, 3, Kind.EAR)
                .box(x0, 2.5F, -1.5F, 2, 2, 3, Kind.EAR);
        }

        // The jaw: lower lip and chin.
        b.bone("jaw", "skull", 0.0F, 5.5F, -2.0F, 0.0F, 0.0F, 0.0F)
            .box(-4.5F, 1.5F, -11.0F, 9, 2, 3, Kind.LIP)
            .box(-6.0F, 3.5F, -10.0F, 12, 3, 5, Kind.CHIN)
            .box(-8.0F, 6.5F, -9.5F, 16, 1, 3, Kind.CHIN)
            .box(-7.5F, 6.5F, -6.5F, 3, 1, 3, Kind.CHIN)
            .box(4.5F, 6.5F, -6.5F, 3, 1, 3, Kind.CHIN);

        // Bones come out in declaration order, and every parent here is declared before its
        // children.
        return new ArrayList<>(b.bones.values());
    }

    private static List<Bone> buildWind() {
        Builder b = new Builder();
        b.bone("whole", null, 0.0F, WIND_CENTER_Y, 0.0F, 0.0F, 0.0F, 0.0F);
        b.bone("head", "whole", 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)

            // The face, in stepped rows.
            .slab(-9.0F, 2, 11, 8, 1.0F, 1, Kind.FACE)
            .slab(-7.0F, 3, 15, 10, 0.5F, 2, Kind.FACE)
            .slab(-4.0F, 4, 17, 11, 0.0F, 2, Kind.FACE)
            .slab(0.0F, 3, 17, 11, 0.0F, 2, Kind.FACE)
            .slab(3.0F, 2, 14, 10, 0.5F, 2, Kind.FACE)

            // The two eyes and the nose bridge.
            .box(2.3F, -9.0F, -3.6F, 2, 2, 2, Kind.EYE3)
            .box(-4.3F, -9.0F, -3.6F, 2, 2, 2, Kind.EYE3)
            .box(-1.0F, -2.5F, -6.5F, 2, 3, 1, Kind.NOSE)

            // The broad nose, its nostrils and the lip.
            .box(-3.0F, 0.0F, -7.5F, 6, 3, 2, Kind.NOSE)
            .box(2.5F, 1.0F, -7.0F, 2, 2, 2, Kind.NOSE)
            .box(-4.5F, 1.0F, -7.0F, 2, 2, 2, Kind.NOSE)
            .box(-4.5F, 3.0F, -6.5F, 9, 2, 2, Kind.LIP)

            // The mouth.
            .box(-4.0F, 4.0F, -5.5F, 8, 2, 1, Kind.MOUTH)

            // Hair bands behind the face.
            .slab(-13.0F, 2, 13, 10, 5.0F, 3, Kind.HAIR)
            .slab(-11.0F, 4, 18, 14, 5.0F, 3, Kind.HAIR)
            .slab(-7.0F, 9, 19, 15, 5.0F, 3, Kind.HAIR)
            .slab(2.0F, 5, 17, 13, 5.0F, 3, Kind.HAIR);

        // The brows, slanted down toward the centre.
        for (int side = -1; side <= 1; side += 2) {
            b.bone(side > 0 ? "brow_l" : "brow_r", "head", 3.6F * side, -3.4F, -5.5F, 0.0F, 0.0F, -14.0F * side)
                .box(-3.5F, -1.0F, -1.0F, 7, 2, 2, Kind.BROW);
        }
        // The third eye, tilted back.
        b.bone("eye3_mid", "head", 0.0F, -6.6F, -4.2F, -25.0F, 0.0F, 0.0F)
            .box(-1.5F, -2.0F, -1.0F, 3, 4, 2, Kind.EYE3);

        // The jaw: lower lip and chin.
        b.bone("jaw", "head", 0.0F, 4.5F, -1.5F, 0.0F, 0.0F, 0.0F)
            .box(-4.5F, 0.5F, -5.0F, 9, 2, 4, Kind.LIP)
            .box(-4.0F, 2.5F, -4.5F, 8, 2, 4, Kind.CHIN);

        // The horns, one bone per segment, each a child of the one before.
        // { size, length, rz (mirrored by side), rx, grow }
        float[][] horn = {
            {4.0F, 4.0F, 55.0F, -10.0F, 0.0F}, {4.0F, 3.0F, -12.0F, 0.0F, -0.35F},
            {3.0F, 3.0F, -18.0F, 6.0F, 0.0F}, {2.0F, 3.0F, -25.0F, 10.0F, 0.0F},
            {1.0F, 3.0F, -30.0F, 12.0F, 0.0F}
        };

        for (int side = -1; side <= 1; side += 2) {
            String s = side > 0 ? "l" : "r";
            String parent = "head";
            float px = 5.5F * side;
            float py = -9.0F;
            float pz = 1.0F;

            for (int i = 0; i < horn.length; i++) {
                float[] h = horn[i];
                int size = (int) h[0];
                String name = "horn_" + s + i;

                // rx is shared by both sides while rz flips sign with side, so the two horns
                // mirror each other.
                b.bone(name, parent, px, py, pz, h[3], 0.0F, h[2] * side)
                    .box(-size / 2.0F, -h[1], -size / 2.0F, size, (int) h[1], size, h[4], Kind.HORN);

                parent = name;
                //  A child rides its parent's top, minus a small overlap.
                px = 0.0F;
                // Example: the first segment is 4 long and its box spans y -4 to 0, so the second
                // sits at y -3.6, 0.4 inside that top.
                py = -h[1] + 0.4F;
                pz = 0.0F;
            }
        }

        // The tusks: an outer and an inner curve per side, as points along the right side.
        float[][] outer = {
            {4.3F, 4.6F, -6.0F}, {4.7F, 8.2F, -6.5F}, {5.3F, 11.8F, -7.3F}, {6.3F, 15.0F, -8.7F},
            {7.8F, 17.3F, -10.6F}, {9.6F, 18.0F, -12.5F}, {11.3F, 16.9F, -13.9F}, {12.4F, 14.2F, -14.5F},
            {12.9F, 10.8F, -14.2F}, {12.8F, 7.4F, -13.3F}, {12.2F, 4.4F, -11.9F}
        };
        int[] outerSize = {2, 2, 2, 2, 1, 1, 1, 1, 1, 1};
        float[] outerGrow = {0.0F, 0.0F, -0.1F, -0.2F, 0.35F, 0.3F, 0.2F, 0.1F, 0.0F, -0.15F};
        float[][] inner = {
            {2.0F, 5.6F, -6.3F}, {1.6F, 8.0F, -6.9F}, {0.6F, 10.2F, -7.5F}, {-0.8F, 11.8F, -8.0F},
            {-2.4F, 12.6F, -8.3F}
        };
        int[] innerSize = {1, 1, 1, 1};
        float[] innerGrow = {0.3F, 0.2F, 0.1F, -0.05F};

        for (int side = -1; side <= 1; side += 2) {
            String s = side > 0 ? "l" : "r";
            polyline(b, "tusk_" + s + "o", outer, outerSize, outerGrow, side);
            polyline(b, "tusk_" + s + "i", inner, innerSize, innerGrow, side);
        }

        // The ears, swept back and out, mirrored per side.
        for (int side = -1; side <= 1; side += 2) {
            String name = side > 0 ? "ear_l" : "ear_r";
            float sign = side;
            // The x offsets mirror so each ear runs outward from its pivot in three shrinking
            // pieces, 0 to 8 on the left and -8 to 0 on the right.
            b.bone(name, "head", 8.3F * sign, -3.5F, 0.5F, 0.0F, -25.0F * sign, -35.0F * sign)
                .box(side > 0 ? 0.0F : -4.0F, -1.5F, -0.5F, 4, 3, 1, Kind.EAR)
                .box(side > 0 ? 3.5F : -6.5F, -1.0F, -0.5F, 3, 2, 1, Kind.EAR)
                .box(side > 0 ? 6.0F : -8.0F, -0.5F, -0.5F, 2, 1, 1, Kind.EAR);
        }

        // A halo of cards in a ring around the head, longer toward the bottom.
        for (int i = 0; i < 12; i++) {
            float phi = i * 30.0F;
            double p = Math.toRadians(phi);
            // low runs from 0 at the top card, phi 0, to 1 at the bottom, phi 180, so card lengths
            // go from 10 to 14.
            float low = (float) ((1.0 - Math.cos(p)) * 0.5);

            b.card("mane_halo" + i, "head",
                    (float) (8.0 * Math.sin(p)),
                    (float) (-9.0 * Math.cos(p)) + 0.5F,
                    1.5F,
                    70.0F, 0.0F, phi + 180.0F,
                    9, (int) (10.0F + 4.0F * low), Kind.CARD);
        }
        // Two outer rings of hanging locks, shorter toward the sides.
        for (int i = 0; i < 11; i++) {
            // theta spans -125 to 125 in steps of 25; share is 0 at theta 0 and 1 at the ends, so
            // lengths run from 30 to 23 and y from -8 to -6.
            float theta = -125.0F + i * 25.0F;
            double t = Math.toRadians(theta);
            float share = Math.abs(theta) / 125.0F;

            b.lock("mane_out" + i, "head",
                    (float) (9.5 * Math.sin(t)),
                    -8.0F + 2.0F * share,
                    (float) (4.5 + 9.5 * Math.cos(t)),
                    16.0F, theta, 0.0F,
                    9, (int) (30.0F - 7.0F * share), Kind.CARD);
        }
        for (int i = 0; i < 10; i++) {
            // Offset by half a step from the outer ring, so these ten sit between its eleven; at
            // the ends share is 0.9 and the length 22.6 truncates to 22.
            float theta = -112.5F + i * 25.0F;
            double t = Math.toRadians(theta);
            float share = Math.abs(theta) / 125.0F;

            b.lock("mane_far" + i, "head",
                    (float) (10.8 * Math.sin(t)),
                    -7.0F + 2.0F * share,
                    (float) (4.5 + 10.8 * Math.cos(t)),
                    20.0F, theta, 0.0F,
                    10, (int) (28.0F - 6.0F * share), Kind.CARD);
        }
        // An inner ring of locks closer to the head.
        for (int i = 0; i < 8; i++) {
            float theta = -105.0F + i * 30.0F;
            double t = Math.toRadians(theta);

            b.lock("mane_in" + i, "head",
                    (float) (7.0 * Math.sin(t)),
                    -10.0F,
                    (float) (4.5 + 7.0 * Math.cos(t)),
                    10.0F, theta, 0.0F,
                    8, 24, Kind.CARD);
        }

        // Cards lying back across the crown, fanned by their x position.
        float[] toplock = {-5.25F, -1.75F, 1.75F, 5.25F};

        for (int i = 0; i < toplock.length; i++) {
            // rz is 1.5 times x, so the outer cards fan out to about 7.9 degrees either way.
            b.card("mane_top" + i, "head", toplock[i], -14.6F, 0.5F, 78.0F, 0.0F, toplock[i] * 1.5F, 7, 15, Kind.CARD);
        }

        // A curtain of locks hanging below the head.
        float[] side = {-8.0F, -4.0F, 0.0F, 4.0F, 8.0F};

        for (int i = 0; i < side.length; i++) {
            // Locks further from the centre sit further back by a quarter of |x| and turn by -1.5x
            // degrees, 12 degrees either way at x of 8.
            b.lock("mane_low" + i, "head", side[i], 6.5F, 1.5F + Math.abs(side[i]) * 0.25F, 5.0F, 0.0F, -side[i] * 1.5F, 8, 22, Kind.CARD);
        }

        // Beard strands hung from the jaw, fanned out by their x position.
        float[] beardx = {-2.5F, 0.0F, 2.5F};

        for (int i = 0; i < beardx.length; i++) {

            // rz of -3x turns the side strands 7.5 degrees either way.
            b.lock("beard" + i, "jaw", beardx[i], 4.0F, -3.0F, -6.0F, 0.0F, -beardx[i] * 3.0F, 4, 15, Kind.BEARD);
        }

        // A cord tied around the middle beard strand.
        b.bone("cord", "beard1", 0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 0.0F)
            .box(-1.5F, 0.0F, -0.5F, 3, 2, 1, 0.2F, Kind.CORD);

        return new ArrayList<>(b.bones.values());
    }

    /** Lays a chain of bones along the points, each box aimed at the next point; x is
     *  mirrored by {@code side}. */
    private static void polyline(Builder b, String prefix, float[][] points,
                                 int[] sizes, float[] grows, int side) {

        // points needs one more entry than sizes and grows; outer has 11 points for 10 segments.
        // Consecutive points must differ, since a zero len makes rx NaN.
        for (int i = 0; i + 1 < points.length; i++) {
            float x0 = points[i][0] * side;
            float y0 = points[i][1];
            float z0 = points[i][2];
            float x1 = points[i + 1][0] * side;
            float y1 = points[i + 1][1];
            float z1 = points[i + 1][2];
            double dx = x1 - x0;
            double dy = y1 - y0;
            double dz = z1 - z0;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);

            //  A bone aimed at +y is identity; rx tips the long axis toward z, rz toward x.
            float rx = (float) Math.toDegrees(Math.asin(dz / len));
            float rz = (float) Math.toDegrees(Math.atan2(-dx, dy));
            int size = sizes[i];

            // Every segment hangs from head at its own point rather than from the previous
            // segment, so the chain's shape comes only from the point table.
            b.bone(prefix + i, "head", x0, y0, z0, rx, 0.0F, rz)

                //  Each segment starts 0.2 before its point and runs 0.4 longer, so joints overlap.
                .box(-size / 2.0F, -0.2F, -size / 2.0F, size, Math.max(1, Math.round((float) len + 0.4F)), size, grows[i], Kind.TUSK);
        }
    }

    /** Place every box in its own texture area, in rows, tallest first. */
    private static void pack(List<Bone> bones, String who) {
        List<Box> order = new ArrayList<>();

        for (Bone bone : bones) {
            order.addAll(bone.boxes);
        }
        // Tallest first lets each row's first box set its height, so later boxes in the row waste
        // less; ties go widest first, and the sort is stable, so fully equal boxes keep build
        // order.
        order.sort(Comparator
            .comparingInt(Box::texHeight).reversed()
            .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        // Box does not override equals or hashCode, so this map is keyed by identity and two boxes
        // of equal size still get separate places.
        Map<Box, int[]> places = new HashMap<>();
        int x = 0;
        int y = 0;
        int rowHeight = 0;

        for (Box box : order) {
            // One spare texel on each axis keeps neighbouring areas apart; the brow box 17x3x3
            // needs 40 by 6 and takes 41 by 7.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;

            // A box that does not fit the rest of the row starts a new row, placed below the
            // tallest box of the row just closed.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (y + h > TEX_H) {
                throw new IllegalStateException(who + "'s texture is full");
            }

            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }

        // u and v are written only after every box has a place, so when the texture overflows and
        // the exception is thrown, no box has been given an offset.
        for (Box box : order) {
            int[] place = places.get(box);
            box.u = place[0];
            box.v = place[1];
        }
    }

    private QuickAsFireShapes() {}
}
