/*
 * Defines a fixed skeleton of named bones, each with a pivot, rotations and boxes, and lays out
 * every box's texture block on one 256 by 256 sheet. bones() builds the list lazily: build()
 * describes the bones through a Builder, then pack() gives each share key a spot and copies it
 * into the boxes' u and v. Paired limbs and ears are written once inside Builder.sides, which runs
 * the same description for the right side and then again, mirrored, for the left. The result is
 * cached in a static field, so after the first call every caller gets the same list and the same
 * Box objects.
 */
package com.elneren.wukong.client.boss.waterwoodbeast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The Water-Wood Beast's bones and boxes, with paired parts built once and
 * mirrored to the other side.
 */
public final class WaterWoodBeastShapes {

    /**
     * Size of the sheet that pack() fills: a row wraps when the next block would pass TEX_W, and
     * packing throws once a block would pass TEX_H.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int PAINT = 4;

    /**
     * Tag carried by each box; nothing in this class branches on it.
     */
    public enum Kind {
        BODY, BELLY, LEG, FOOT, NECK, HEAD, SNOUT, EYE, JAW, MOUTH, TUSK, EAR, TAIL, BRANCH, TRUNK,
        LEAF, GRASS, VINE, MOSS
    }

    /** One box of a bone, with its texture block. */
    public static final class Box {

        /**
         * Corner of the box relative to its bone's pivot, followed by its whole-unit size; a zero
         * size, as in the leaf, grass and vine planes, makes a flat box.
         */
        public final float x;
        public final float y;
        public final float z;
        public final int w;
        public final int h;
        public final int d;
        /**
         * Extra size stored per box; the short box() overloads pass 0, and the jaw fangs and
         * branch forks use small negative values.
         */
        public final float grow;
        /**
         * Set only for boxes added on the left pass of sides(), whose x has already been
         * reflected.
         */
        public final boolean mirror;
        public final Kind kind;
        /**
         * Texture group key; pack() gives every box with an equal share the same u and v.
         */
        public final String share;

        /** Where the box's texture block sits on the texture. */
        public int u;
        /**
         * Both u and v stay 0 until pack() runs inside bones().
         */
        public int v;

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
         * Width of the unwrapped box: four side faces in a row, w + d + w + d. The thigh box (9,
         * 13, 10) gives 38.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        /**
         * Height of the unwrapped box: a row of depth d for the top and bottom faces, above the
         * side faces of height h. The thigh box gives 10 + 13 = 23.
         */
        public int texHeight() {
            return d + h;
        }
    }

    /** One bone: its pivot, rotation and boxes. */
    public static final class Bone {

        public final String name;
        /**
         * Full name of the parent bone, or null for a root such as the hind thighs and whole.
         */
        public final String parent;
        public final float px;
        public final float py;
        public final float pz;
        /**
         * Rotations about each axis; for left-side bones Builder.bone has already negated ry and
         * rz, but not rx.
         */
        public final float rx;
        public final float ry;
        public final float rz;
        /**
         * Filled by Builder.box in call order; that index is part of the default share key.
         */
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

    /**
     * Guarded by the class lock through the synchronized bones().
     */
    private static List<Bone> cached;

    /** The whole skeleton, packed onto one texture. In model units. Built once. */
    public static synchronized List<Bone> bones() {
        // Build and pack run together under the lock, so no caller gets the list before pack() has
        // set u and v.
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /**
     * Collects bones in order. Inside {@link #sides}, names get a "right_" or
     * "left_" prefix and the left side is mirrored across X.
     */
    private static final class Builder {

        /**
         * Insertion order becomes the order of the returned list; a repeated name would replace
         * the earlier bone while keeping its place.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        /**
         * The bone that box() adds to; calling box() before any bone() fails with a
         * NullPointerException.
         */
        Bone current;
        /**
         * 0 outside sides(), -1 on the right pass and 1 on the left pass; only 1 mirrors.
         */
        int side = 0;
        String sideName = "";

        Builder bone(String name, String parent, float px, float py, float pz,
                     float rx, float ry, float rz) {
            // A parent gets the prefix only when a bone with the prefixed name already exists. A
            // side part's own parent must therefore be declared earlier in the same pass, while
            // shared parents such as head or body stay unprefixed. For the right ear, right_head
            // is absent, so its parent stays head.
            String full = side == 0 ? name : sideName + name;
            String fullParent = parent == null ? null
                : (side == 0 || !bones.containsKey(sideName + parent)) ? parent : sideName + parent;
            // On the left pass, pivot x, ry and rz flip sign: the right ear at px -4.5, rz 22
            // becomes the left ear at px 4.5, rz -22.
            float sx = side > 0 ? -1.0f : 1.0f;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0.0f, kind, null);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            return box(x, y, z, w, h, d, grow, kind, null);
        }

        /**
         * Boxes with the same share key use the same texture block. Without a
         * key, a left box shares with its right counterpart.
         */
        Builder box(float x, float y, float z, int w, int h, int d, float grow,
                    Kind kind, String share) {
            // Left bones key their boxes under the right bone's name, so a left box with no share
            // key joins the texture group of the right box at the same index; for example,
            // left_thigh's first box uses right_thigh#0.
            String baseName = current.name.startsWith("left_")
                ? "right_" + current.name.substring("left_".length()) : current.name;
            // The index is read before the box is added, so the first box of a bone is #0.
            String key = share != null ? share : baseName + "#" + current.boxes.size();
            // The reflected corner is -x - w, so the box keeps its width on the other side: the
            // toe at x -3.5, w 2 moves to x 1.5, while the centred thigh box at -4.5, w 9 stays at
            // -4.5.
            if (side > 0) {
                // Reflect the box across the bone's X axis and flag its texture as mirrored.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, key));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, key));
            }
            return this;
        }

        void sides(Consumer<Builder> part) {
            // Right runs before left, so every group that holds a left box already holds the right
            // one first, and pack() places the group's block from the right box.
            for (int s : new int[]{-1, 1}) {
                side = s;
                sideName = s < 0 ? "right_" : "left_";
                part.accept(this);
            }
            // Reset so that bones declared after sides() are unprefixed and not mirrored.
            side = 0;
            sideName = "";
        }
    }

    /**
     * Declares every bone before its children: the hind legs come first as roots, whole is the
     * parent of body, and every other bone descends from body.
     */
    private static List<Bone> build() {
        Builder b = new Builder();

        b.sides(s -> {
            // The foot and toe share keys are also used by the front feet, so all four feet and
            // all twelve toes draw from two texture blocks.
            s.bone("thigh", null, -6.5f, 5.0f, 10.0f, 0.0f, 0.0f, 0.0f)
                .box(-4.5f, -3.0f, -5.0f, 9, 13, 10, Kind.LEG)
                .bone("shin", "thigh", 0.0f, 9.5f, -0.5f, 0.0f, 0.0f, 0.0f)
                .box(-3.5f, -0.5f, -3.5f, 7, 8, 7, Kind.LEG)
                .bone("hind_foot", "shin", 0.0f, 7.5f, 0.0f, 0.0f, 0.0f, 0.0f)
                .box(-4.0f, 0.0f, -4.5f, 8, 2, 8, 0.0f, Kind.FOOT, "foot")
                .box(-3.5f, 0.6f, -5.6f, 2, 1, 2, 0.0f, Kind.FOOT, "toe")
                .box(-1.0f, 0.6f, -5.9f, 2, 1, 2, 0.0f, Kind.FOOT, "toe")
                .box(1.5f, 0.6f, -5.6f, 2, 1, 2, 0.0f, Kind.FOOT, "toe");
        });

        // whole has no boxes; it only parents body.
        b.bone("whole", null, 0.0f, 5.0f, 10.0f, 0.0f, 0.0f, 0.0f);

        b.bone("body", "whole", 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)
            .box(-11.0f, -8.0f, -19.0f, 22, 16, 28, Kind.BODY) // barrel
            .box(-9.5f, -10.5f, -18.0f, 19, 3, 26, Kind.BODY) // spine ridge
            .box(-9.5f, -6.0f, 9.0f, 19, 13, 3, Kind.BODY)  // rump
            .box(-10.0f, -6.5f, -22.0f, 20, 13, 3, Kind.BODY) // chest
            .box(-9.0f, 7.0f, -17.0f, 18, 3, 24, Kind.BELLY) // underside
            // shoulders and haunches
            .box(-10.5f, -10.0f, -20.0f, 21, 4, 9, Kind.BODY)
            .box(-12.5f, -6.0f, -18.0f, 2, 10, 8, Kind.BODY)
            .box(10.5f, -6.0f, -18.0f, 2, 10, 8, Kind.BODY)
            .box(-12.5f, -6.5f, -1.0f, 2, 11, 10, Kind.BODY)
            .box(10.5f, -6.5f, -1.0f, 2, 11, 10, Kind.BODY);

        b.bone("neck", "body", 0.0f, 0.0f, -20.0f, -6.0f, 0.0f, 0.0f)
            .box(-7.5f, -6.5f, -6.0f, 15, 13, 7, Kind.NECK);

        b.bone("head", "neck", 0.0f, 0.5f, -5.0f, 22.0f, 0.0f, 0.0f)
            .box(-6.5f, -6.0f, -7.0f, 13, 10, 8, Kind.HEAD)
            .box(-5.5f, -8.5f, -6.5f, 11, 3, 6, Kind.NECK)
            .box(-7.5f, -8.0f, -7.0f, 3, 3, 3, Kind.HEAD)
            .box(4.5f, -8.0f, -7.0f, 3, 3, 3, Kind.HEAD)
            .box(-7.0f, -7.5f, -7.6f, 2, 2, 1, Kind.EYE)
            .box(5.0f, -7.5f, -7.6f, 2, 2, 1, Kind.EYE)
            .box(-8.0f, -2.0f, -7.5f, 2, 6, 6, Kind.HEAD)
            .box(6.0f, -2.0f, -7.5f, 2, 6, 6, Kind.HEAD)
            .box(-5.5f, -3.5f, -13.0f, 11, 7, 6, Kind.HEAD)
            .box(-7.5f, -5.5f, -17.0f, 15, 10, 4, Kind.SNOUT)
            .box(-6.5f, -4.5f, -18.0f, 13, 8, 1, Kind.SNOUT)
            .box(-6.5f, -7.5f, -16.5f, 3, 2, 3, Kind.SNOUT)
            .box(3.5f, -7.5f, -16.5f, 3, 2, 3, Kind.SNOUT);
        // Ears are declared after head, so their parent resolves to the unprefixed head.
        b.sides(s -> s.bone("ear", "head", -4.5f, -8.5f, -1.5f, -10.0f, 0.0f, 22.0f)
            .box(-1.0f, -3.0f, -1.0f, 2, 3, 2, Kind.EAR));
        b.bone("jaw", "head", 0.0f, 3.0f, -5.0f, 0.0f, 0.0f, 0.0f)
            .box(-5.5f, 0.0f, -11.5f, 11, 4, 12, Kind.JAW)
            .box(-6.5f, -0.5f, -12.5f, 13, 5, 3, Kind.JAW)
            .box(-5.5f, -4.0f, -11.5f, 2, 5, 2, Kind.TUSK)
            .box(3.5f, -4.0f, -11.5f, 2, 5, 2, Kind.TUSK)
            .box(-2.5f, -1.5f, -11.2f, 2, 2, 1, -0.1f, Kind.TUSK) // fangs set in the jaw
            .box(0.5f, -1.5f, -11.2f, 2, 2, 1, -0.1f, Kind.TUSK);

        // front_leg hangs from body, unlike the hind thighs, which are roots.
        b.sides(s -> s.bone("front_leg", "body", -7.0f, 4.0f, -15.0f, 0.0f, 0.0f, 0.0f)
                .box(-4.0f, -3.0f, -4.0f, 8, 12, 8, Kind.LEG)
                .bone("front_shin", "front_leg", 0.0f, 8.5f, 0.0f, 0.0f, 0.0f, 0.0f)
                .box(-3.5f, 0.0f, -3.5f, 7, 5, 7, Kind.LEG)
                .bone("front_foot", "front_shin", 0.0f, 4.5f, 0.0f, 0.0f, 0.0f, 0.0f)
                .box(-4.0f, 0.0f, -4.5f, 8, 2, 8, 0.0f, Kind.FOOT, "foot")
                .box(-3.5f, 0.6f, -5.6f, 2, 1, 2, 0.0f, Kind.FOOT, "toe")
                .box(-1.0f, 0.6f, -5.9f, 2, 1, 2, 0.0f, Kind.FOOT, "toe")
                .box(1.5f, 0.6f, -5.6f, 2, 1, 2, 0.0f, Kind.FOOT, "toe"));

        b.bone("tail", "body", 0.0f, -3.0f, 11.5f, 50.0f, 0.0f, 0.0f)
            .box(-1.5f, -1.0f, 0.0f, 3, 3, 5, Kind.TAIL);

        b.bone("shrub", "body", 1.5f, -10.0f, -6.0f, 0.0f, 0.0f, 0.0f)
            .box(-1.0f, -6.0f, -1.0f, 2, 6, 2, Kind.TRUNK);

        // Flat leaf planes fanned out around the shrub, all on one texture block.
        float[][] fronds = { // px py pz ry rx
            {0.0f, -5.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, -5.0f, 0.0f, 60.0f, 12.0f},
            {0.0f, -5.0f, 0.0f, -60.0f, -12.0f},
            {0.0f, -2.0f, 1.0f, 20.0f, 40.0f},
            {0.0f, -2.0f, -1.0f, -25.0f, -40.0f},
            {0.0f, -1.0f, 0.0f, 80.0f, 52.0f},
            {0.0f, -1.0f, 0.0f, -100.0f, 52.0f},
            {0.0f, -1.0f, 0.0f, 120.0f, -50.0f}};
        // Each frond is a zero-depth plane of 17 by 13, so the single frond block is 34 by 13. The
        // rows list ry before rx, which is why f[4] is passed as rx and f[3] as ry.
        for (int i = 0; i < fronds.length; i++) {
            float[] f = fronds[i];
            b.bone("frond" + (i + 1), "shrub", f[0], f[1], f[2], f[4], f[3], 0.0f)
                .box(-8.5f, -13.0f, 0.0f, 17, 13, 0, 0.0f, Kind.LEAF, "frond");
        }

        // Columns 5 and 8 are truncated to int to serve as box heights.
        float[][] branches = { // px py pz rx rz length, fork rx, fork rz, fork length
            {1.5f, -10.0f, -15.0f, -55.0f, -8.0f, 16, 34.0f, 36.0f, 8},
            {-2.5f, -10.0f, -13.0f, -48.0f, 22.0f, 14, -30.0f, -34.0f, 7},
            {4.0f, -10.0f, -11.0f, -32.0f, -30.0f, 13, 28.0f, 30.0f, 6},
            {-2.0f, -9.5f, 4.0f, 54.0f, 10.0f, 15, -30.0f, -36.0f, 7},
            {3.0f, -9.5f, 2.0f, 44.0f, -24.0f, 13, 30.0f, 34.0f, 6},
            {-6.5f, -9.5f, -6.0f, -12.0f, 40.0f, 12, -28.0f, -30.0f, 6},
            {6.5f, -9.5f, -2.0f, 18.0f, -42.0f, 12, 30.0f, 32.0f, 6},
            {0.0f, -10.0f, -4.0f, 8.0f, 6.0f, 14, -32.0f, 30.0f, 6}};
        for (int i = 0; i < branches.length; i++) {
            float[] br = branches[i];
            String name = "branch" + (i + 1);
            // Branch boxes extend upward from the pivot, spanning y from -length to 0, and have no
            // share key, so each gets its own block.
            int length = (int) br[5], fork = (int) br[8];
            // For branch1 (length 16), the first fork pivots at y -8.8 with rx 34 and rz 36, and
            // the second at y -12.8 with rx -27.2 and rz -36.
            b.bone(name, "body", br[0], br[1], br[2], br[3], 0.0f, br[4])
                .box(-0.5f, -length, -0.5f, 1, length, 1, 0.05f, Kind.BRANCH)
                // Two forks grow off each branch, at 55% and 80% of its length.
                .bone(name + "_fork", name, 0.0f, -length * 0.55f, 0.0f, br[6], 0.0f, br[7])
                .box(-0.5f, -fork, -0.5f, 1, fork, 1, -0.1f, Kind.BRANCH)
                .bone(name + "_fork2", name, 0.0f, -length * 0.8f, 0.0f, -br[6] * 0.8f, 0.0f, -br[7])
                .box(-0.5f, -5.0f, -0.5f, 1, 5, 1, -0.15f, Kind.BRANCH);
        }

        // Each pair gives a pivot z and an rx; each blade is a zero-width plane standing along the
        // spine, and all blades share mane_s.
        float[][] mane = {{-16.0f, -50.0f}, {-11.0f, -55.0f}, {-4.0f, -58.0f}, {2.0f, -60.0f}, {7.0f, -64.0f}};
        for (int i = 0; i < mane.length; i++) {
            float[] m = mane[i];
            b.bone("mane" + (i + 1), "body", 0.0f, -10.0f, m[0], m[1], 0.0f, 0.0f)
                .box(0.0f, -7.0f, -4.0f, 0, 7, 8, 0.0f, Kind.GRASS, "mane_s");
        }

        // Grass drooping off both sides of the back.
        float[] droop = {-21.0f, -16.0f, -11.0f, -6.0f};
        // Left and right are written out by hand, with x ±6.5 and rz ±118, rather than through
        // sides(). Their boxes are therefore not flagged mirrored, and every blade, including the
        // two on the neck, shares the mane block.
        for (int i = 0; i < droop.length; i++) {
            b.bone("mane_dl" + (i + 1), "body", 6.5f, -10.0f, droop[i], 0.0f, 0.0f, 118.0f)
                .box(0.0f, -9.0f, -4.0f, 0, 9, 8, 0.0f, Kind.GRASS, "mane");
            b.bone("mane_dr" + (i + 1), "body", -6.5f, -10.0f, droop[i], 0.0f, 0.0f, -118.0f)
                .box(0.0f, -9.0f, -4.0f, 0, 9, 8, 0.0f, Kind.GRASS, "mane");
        }

        // Grass drooping off both sides of the neck.
        b.bone("mane_neck_l", "neck", 5.5f, -6.5f, -2.5f, 0.0f, 0.0f, 120.0f)
            .box(0.0f, -9.0f, -4.0f, 0, 9, 8, 0.0f, Kind.GRASS, "mane");
        b.bone("mane_neck_r", "neck", -5.5f, -6.5f, -2.5f, 0.0f, 0.0f, -120.0f)
            .box(0.0f, -9.0f, -4.0f, 0, 9, 8, 0.0f, Kind.GRASS, "mane");

        // Thin moss patches on the back.
        b.bone("moss", "body", 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)
            .box(-8.0f, -11.5f, -17.0f, 6, 2, 5, Kind.MOSS)
            .box(2.5f, -11.0f, -10.0f, 5, 1, 6, Kind.MOSS)
            .box(-6.0f, -11.0f, 1.0f, 5, 1, 5, Kind.MOSS);

        float[][] vines = { // px py pz rz
            {-11.5f, 5.0f, -14.0f, 8.0f}, {-11.5f, 5.0f, -2.0f, 6.0f},
            {11.5f, 5.0f, -9.0f, -8.0f}, {11.5f, 5.0f, 3.0f, -6.0f},
            {-6.0f, 9.5f, -7.0f, 0.0f}, {6.0f, 9.5f, -12.0f, 0.0f}};
        // Zero-width 5 by 6 planes on the flanks and underside, all on the vine block; flank vines
        // on opposite sides tilt with opposite rz.
        for (int i = 0; i < vines.length; i++) {
            float[] v = vines[i];
            b.bone("vine" + (i + 1), "body", v[0], v[1], v[2], 0.0f, 0.0f, v[3])
                .box(0.0f, 0.0f, -3.0f, 0, 5, 6, 0.0f, Kind.VINE, "vine");
        }

        // Copies the bones into a new list in declaration order.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Places one texture block per share key, in rows, tallest first; every box
     * with that key gets the same block.
     */
    private static void pack(List<Bone> bones) {
        // LinkedHashMap keeps the groups in the order their first box was declared, and
        // group.get(0) is that first box.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }

        List<Box> firsts = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            firsts.add(group.get(0));
        }

        // Sorting tallest first keeps each row's height close to that of its first block; ties go
        // to the wider block.
        List<Box> order = new ArrayList<>(firsts);
        order.sort(Comparator.<Box>comparingInt(Box::texHeight).reversed()
            .thenComparing(Comparator.<Box>comparingInt(Box::texWidth).reversed()));

        // Keyed by Box identity, since Box does not override equals or hashCode.
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One extra pixel on each side of the block leaves a gap between neighbours.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // A block that doesn't fit in the rest of the row starts a new row below the tallest
            // block of the current one. The barrel (100 by 44) goes at 0,0 and the spine ridge (90
            // by 29) at 101,0; the underside needs 85, and 192 + 85 > 256, so it goes to 0,45.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // The exception propagates out of bones() to its caller.
            if (y + h > TEX_H) {
                throw new IllegalStateException("The Water-Wood Beast's texture is full");
            }
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }

        // Copies each group's placement to every member, so mirrored left boxes and the repeated
        // foot, toe, frond, mane and vine boxes all read the same block.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    /**
     * Only static members are used; the private constructor blocks instances.
     */
    private WaterWoodBeastShapes() {
    }
}
