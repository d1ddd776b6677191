/*
 * Builds a fixed creature skeleton once: named bones, each holding cuboid boxes tagged with a
 * material kind, then gives every box a texel origin in a 256 by 256 atlas. bones() runs build()
 * and then pack() under the class lock and caches the result. build() uses Builder so paired parts
 * are written once and replayed for a right and a left side, with the left mirrored across x.
 * pack() groups boxes by share key so a mirrored pair reuses one rectangle, then places the
 * rectangles on shelves. A box's u and v are only meaningful once pack() has run, so boxes should
 * be reached through bones().
 */
package com.elneren.wukong.client.boss.cloudtreadingdeer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The Cloudtreading Deer's full skeleton and surface: every cuboid with its material {@link Kind},
 * plus a texture atlas packed from those boxes.
 */
public final class CloudtreadingDeerShapes {

    /**
     * Atlas width in texels; pack() starts a new shelf when a rectangle would cross it.
     */
    public static final int TEX_W = 256;
    /**
     * Atlas height in texels; pack() throws if a shelf would cross it.
     */
    public static final int TEX_H = 256;
    public static final int PAINT = 4;

    private CloudtreadingDeerShapes() {
    }

    /** Which part of the body a box belongs to. */
    public enum Kind {FUR, LEG, HEAD, BEAK, ANTLER, HOOF, FEATHER, TUFT, EAR, SPIKE, STRAND}

    /** A skeleton bone: a pivot plus rest angles. */
    public static final class Bone {
        public final String name;
        /**
         * Null only for the root "whole"; paired bones refer to prefixed names such as
         * "right_thigh" when the parent exists on their own side.
         */
        public final String parent;
        /**
         * Pivot; for left-side bones px is stored negated.
         */
        public final float px, py, pz;
        /**
         * Rest rotation; left-side bones store ry and rz negated and rx unchanged, which mirrors
         * the pose across the x plane.
         */
        public final float rx, ry, rz;
        /**
         * Filled by Builder.box in call order, and that order is the index in each box's share
         * key.
         */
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

    /** A cuboid with its place in the texture atlas. */
    public static final class Box {
        /**
         * Origin relative to the bone pivot; a mirrored box stores -x - w so it covers the
         * reflected span.
         */
        public final float x, y, z;
        /**
         * Whole-texel sizes; a zero in one dimension makes a flat card, as the feathers, tufts and
         * strands use.
         */
        public final int w, h, d;
        /**
         * Inflation of the cuboid, negative on several antler and spike tips.
         */
        public final float grow;
        /**
         * True only for boxes added during the left pass of Builder.sides.
         */
        public final boolean mirror;
        public final Kind kind;
        /** Boxes sharing a key are the same shape seen from either side, so they share texels. */
        public final String share;
        /** The texel this box's mapping starts at — set by the packer. */
        public int u, v;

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

        /** The mapping's footprint in texels. */
        public int texWidth() {
            // For the pelvis box 8×9×10 this is 2*(8+10) = 36 texels wide.
            return 2 * (w + d);
        }

        public int texHeight() {
            // For the same box 10 + 9 = 19 texels tall.
            return d + h;
        }
    }

    /** The crest and the hanging hair strand bones. */
    public static final String[] BLOOD_ONLY = {
            "crest",
            "right_strand_belly", "left_strand_belly",
            "right_strand_chest", "left_strand_chest",
            "right_strand_pelvis", "left_strand_pelvis",
            "right_strand_neck", "left_strand_neck",
            "right_strand_antler1", "left_strand_antler1",
            "right_strand_antler2", "left_strand_antler2",
            "right_strand_brow", "left_strand_brow",
            "strand_throat", "strand_chin", "strand_breast",
    };

    /**
     * Null until the first bones() call; read and written only inside that synchronized method.
     */
    private static List<Bone> cached;

    /** The skeleton. Built once; callers must not mutate it. */
    public static synchronized List<Bone> bones() {
        // Building and packing both happen under the lock, and every caller goes through this
        // method, so no caller gets the list before its boxes have u and v.
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /** Authoring helper: paired parts are written once for the right side and mirrored across x for the left. */
    private static final class Builder {
        /**
         * Insertion-ordered, so the final list keeps declaration order: parents come before
         * children, and pack() groups shares in this order. Reusing a name would replace the
         * earlier bone in its old slot.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        /**
         * The bone that box() adds to; bone() must be called before any box().
         */
        Bone current;
        /**
         * 0 for unpaired parts, -1 for the right pass, 1 for the left pass.
         */
        int side = 0;
        String sideName = "";

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = side == 0 ? name : sideName + name;
            // Inside sides, "gaskin" with parent "thigh" becomes "right_gaskin" under
            // "right_thigh", because that name already exists. "thigh" with parent "pelvis" finds
            // no "right_pelvis" and keeps "pelvis". The side parent has to be declared earlier in
            // the same pass.
            String fullParent = parent == null ? null
                    // A paired bone hangs off its own side's parent when one exists.
                    : side != 0 && bones.containsKey(sideName + parent) ? sideName + parent : parent;
            // Only the left pass flips; the right pass keeps the coordinates as written.
            float sx = side > 0 ? -1f : 1f;
            // Left thigh example: px -2.8 becomes 2.8, and py, pz and rx stay the same.
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // A left box shares its texture key with the matching right box.
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // Thigh box x = -1.75, w = 4 gives -(-1.75) - 4 = -2.25, so it spans -2.25..1.75,
                // the reflection of -1.75..2.25.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        void sides(Consumer<Builder> part) {
            // The right side runs first, so the first box in each mirrored share group is the
            // right box, and that box is the one pack() places.
            for (int s : new int[]{-1, 1}) {
                side = s;
                sideName = s < 0 ? "right_" : "left_";
                part.accept(this);
            }
            // Reset so bones declared after this call are neither prefixed nor mirrored.
            side = 0;
            sideName = "";
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        // The root; every other chain leads back to it.
        b.bone("whole", null, 0, 5f, 8f, 0, 0, 0);

        // Pelvis, tail and rear belly fringe.
        b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0)
                .box(-4f, -4.5f, -5f, 8, 9, 10, Kind.FUR)
                .box(-3f, -3.5f, 5f, 6, 7, 1, Kind.FUR);
        b.bone("tail", "pelvis", 0, -3f, 5.5f, 30f, 0, 0)
                .box(-1.5f, 0f, -1f, 3, 4, 2, Kind.FUR)
                .box(0f, 0f, -1f, 0, 6, 3, Kind.TUFT);
        b.bone("belly_fringe_back", "pelvis", 0, 4.1f, -1f, 0, 0, 0)
                .box(-3.5f, 0f, -3f, 7, 3, 0, Kind.TUFT);

        // hip_tuft has no boxes and only serves as the shared pivot for the two hip feathers.
        b.sides(s -> {
            s.bone("hip_tuft", "pelvis", -3.9f, -2f, -1f, 0, 0, 0);
            s.bone("hip_f1", "hip_tuft", 0f, 0f, 0f, 34f, -16f, 0f).box(0f, -3f, 0f, 0, 4, 8, Kind.FEATHER);
            s.bone("hip_f2", "hip_tuft", 0f, 1.5f, 0.5f, 14f, -20f, 0f).box(0f, -2.5f, 0f, 0, 3, 7, Kind.FEATHER);

            s.bone("thigh", "pelvis", -2.8f, 1f, 1f, -14f, 0, 0).box(-1.75f, -2.5f, -2.5f, 4, 9, 5, Kind.FUR);
            // With only x rotations in this chain, gaskin's 38 and hcannon's -38 cancel, so the
            // cannon ends at the thigh's -14 relative to the pelvis.
            s.bone("gaskin", "thigh", 0, 6.5f, 0, 38f, 0, 0).box(-1.5f, -0.5f, -1.5f, 3, 7, 3, Kind.LEG);
            s.bone("hcannon", "gaskin", 0, 6f, 0, -38f, 0, 0).box(-1f, 0f, -1f, 2, 6, 2, Kind.LEG);
            s.bone("hhoof", "hcannon", 0, 4.4f, 0, 14f, 0, 0).box(-1.5f, 0f, -2f, 3, 2, 3, Kind.HOOF);
        });

        // Belly and chest.
        b.bone("belly", "whole", 0, 0, -5f, 0, 0, 0).box(-4.5f, -4.5f, -10f, 9, 9, 10, Kind.FUR);
        b.bone("belly_fringe", "belly", 0, 4.1f, -5f, 0, 0, 0)
                .box(-4f, 0f, -5f, 8, 3, 0, Kind.TUFT)
                .box(-4f, 0f, 3.5f, 8, 3, 0, Kind.TUFT);

        b.bone("chest", "belly", 0, 0, -10f, 0, 0, 0)
                .box(-4.5f, -6.5f, -8f, 9, 12, 8, Kind.FUR)
                .box(-3f, -8f, -7.5f, 6, 2, 6, Kind.FUR);

        // Wings, each with three feathers.
        b.sides(s -> {
            s.bone("wing", "chest", -4f, -6f, -5f, 14f, -26f, -8f).box(-1f, -1.5f, -1.5f, 2, 3, 6, Kind.FEATHER);
            s.bone("wing_f1", "wing", -0.6f, -1f, 3.5f, 44f, 0, 0).box(0f, -2.5f, 0f, 0, 5, 11, Kind.FEATHER);
            s.bone("wing_f2", "wing", -0.3f, 0f, 3.5f, 26f, -6f, 0f).box(0f, -2.5f, 0f, 0, 5, 10, Kind.FEATHER);
            s.bone("wing_f3", "wing", 0f, 1f, 3f, 8f, -12f, 0f).box(0f, -2f, 0f, 0, 4, 8, Kind.FEATHER);
        });

        b.sides(s -> {
            // Uses the overload with grow, inflating the forearm by 0.25.
            s.bone("forearm", "chest", -2.7f, 3.5f, -4f, 0, 0, 0).box(-1.75f, -2f, -1.75f, 3, 9, 3, 0.25f, Kind.FUR);
            s.bone("fcannon", "forearm", 0, 7f, 0, 0, 0, 0).box(-1f, 0f, -1f, 2, 7, 2, Kind.LEG);
            s.bone("fhoof", "fcannon", 0, 6.5f, 0, 0, 0, 0).box(-1.5f, 0f, -2f, 3, 2, 3, Kind.HOOF);
        });

        // Neck, ruff and head.
        b.bone("neck", "chest", 0, -3.5f, -6.5f, -56f, 0, 0).box(-2.5f, -2.5f, -10f, 5, 6, 11, Kind.FUR);
        b.bone("ruff", "neck", 0, 3f, -3.5f, 26f, 0, 0)
                .box(0f, 0f, -5.5f, 0, 7, 10, Kind.TUFT)
                .box(-2f, -0.5f, -5.5f, 4, 2, 10, Kind.FUR);

        b.bone("head", "neck", 0, 0, -9.5f, 70f, 0, 0)
                .box(-2.5f, -3.5f, -5f, 5, 6, 6, Kind.HEAD)
                .box(-2f, -4.2f, -3.5f, 4, 1, 4, Kind.HEAD);
        b.bone("beak", "head", 0, -1.2f, -5f, 8f, 0, 0)
                .box(-1.5f, -1.5f, -4f, 3, 3, 4, Kind.BEAK)
                .box(-1f, -1.2f, -5.5f, 2, 3, 2, Kind.BEAK)
                .box(-0.5f, 1f, -5.6f, 1, 2, 1, Kind.BEAK);
        b.bone("jaw", "head", 0, 1.8f, -4.5f, 6f, 0, 0).box(-1f, 0f, -3.5f, 2, 1, 4, Kind.BEAK);
        b.sides(s -> {
            s.bone("ear", "head", -2.4f, -2.6f, -0.5f, -6f, 0, -78f).box(-1f, -3.5f, -0.5f, 2, 4, 1, Kind.EAR);
            // The beam's grow goes from 0.1 here down to -0.2 on antler2, and tines do the same
            // from root to tip.
            s.bone("antler1", "head", -1.4f, -3.9f, -1f, -48f, 0, -32f).box(-1f, -7f, -1f, 2, 7, 2, 0.1f, Kind.ANTLER);

            // The brow tine off antler1, two boxes around its own pivot.
            s.bone("antler_brow", "antler1", 0, -1.5f, 0, 112f, 10f, 16f)
                    .box(-0.5f, -6f, -0.5f, 1, 6, 1, 0.2f, Kind.ANTLER)
                    .box(-0.5f, -11f, -0.5f, 1, 5, 1, -0.15f, Kind.ANTLER);

            s.bone("antler2", "antler1", 0, -6.6f, 0, -6f, 0, 8f).box(-1f, -7f, -1f, 2, 7, 2, -0.2f, Kind.ANTLER);

            // The bez tine off antler2.
            s.bone("antler_bez", "antler2", 0, -1f, 0, 96f, 8f, 14f)
                    .box(-0.5f, -5f, -0.5f, 1, 5, 1, 0.15f, Kind.ANTLER)
                    .box(-0.5f, -9f, -0.5f, 1, 4, 1, -0.15f, Kind.ANTLER);

            // A back tine off antler2.
            s.bone("antler_back", "antler2", 0, -5f, 0, -30f, 0, 6f)
                    .box(-0.5f, -4f, -0.5f, 1, 4, 1, 0.1f, Kind.ANTLER)
                    .box(-0.5f, -7f, -0.5f, 1, 3, 1, -0.2f, Kind.ANTLER);

            // A tine off antler2 swept out to the side.
            s.bone("antler_out", "antler2", 0, -3f, 0, 10f, 0, -40f)
                    .box(-0.5f, -4f, -0.5f, 1, 4, 1, 0.1f, Kind.ANTLER)
                    .box(-0.5f, -7f, -0.5f, 1, 3, 1, -0.2f, Kind.ANTLER);

            // The upper beam.
            s.bone("antler3", "antler2", 0, -6.6f, 0, 52f, 0, 14f).box(-0.5f, -6f, -0.5f, 1, 6, 1, 0.3f, Kind.ANTLER);
            // The trez tine off antler3.
            s.bone("antler_trez", "antler3", 0, -2.5f, 0, 42f, 0, -16f)
                    .box(-0.5f, -4f, -0.5f, 1, 4, 1, 0.1f, Kind.ANTLER)
                    .box(-0.5f, -7f, -0.5f, 1, 3, 1, -0.2f, Kind.ANTLER);

            // The top prong.
            s.bone("antler4", "antler3", 0, -5.6f, 0, 22f, 0, 8f)
                    .box(-0.5f, -4f, -0.5f, 1, 4, 1, 0.05f, Kind.ANTLER)
                    .box(-0.5f, -7f, -0.5f, 1, 3, 1, -0.2f, Kind.ANTLER);
            // A side tine from the same point as the top prong.
            s.bone("antler4_tine", "antler3", 0, -5.6f, 0, -28f, 0, -30f)
                    .box(-0.5f, -3.5f, -0.5f, 1, 4, 1, 0.05f, Kind.ANTLER)
                    .box(-0.5f, -6f, -0.5f, 1, 3, 1, -0.2f, Kind.ANTLER);
        });

        // The crest of spikes along the spine.
        b.bone("crest", "belly", 0, -4.5f, -4f, 0, 0, 0);
        // Columns map to bone() as pz = sp[0], rx = sp[1], px = sp[3], rz = sp[4]; sp[2] is the
        // spike's full height.
        float[][] spikes = { // z, x angle, total height, x, z angle
                {-11f, -34f, 9f, -1.4f, -16f}, {-10f, -44f, 10f, 1.4f, 16f},
                {-8.5f, -38f, 8f, 0, 0}, {-7f, -48f, 9f, -2.2f, -26f}, {-6f, -46f, 8f, 2.2f, 26f},
                {-4f, -40f, 6f, 0, 0}, {-1f, -44f, 4f, -1f, -10f}, {2f, -46f, 4f, 1f, 10f},
                {6f, -36f, 6f, -1.2f, -14f}, {7.5f, -44f, 7f, 1.2f, 14f},
                {9f, -50f, 6f, 0, 0}, {10.5f, -56f, 5f, -1.6f, -22f}, {10.5f, -56f, 5f, 1.6f, 22f},
        };
        // Names are crest_0 to crest_12 by row index, so reordering rows renames bones and their
        // share keys.
        for (int i = 0; i < spikes.length; i++) {
            float[] sp = spikes[i];
            int h = (int) sp[2];
            // A thicker root and a thinner tip.
            int root = Math.max(2, h * 3 / 5);
            // The tip box starts at -h with height h - root, so it spans -h..-root and sits right
            // on top of the root box.
            b.bone("crest_" + i, "crest", sp[3], 0.5f, sp[0], sp[1], 0, sp[4])
                    .box(-0.5f, -root, -0.5f, 1, root, 1, 0.3f, Kind.SPIKE)
                    .box(-0.5f, -h, -0.5f, 1, h - root, 1, -0.2f, Kind.SPIKE);
        }

        // Hanging hair strands, each on its own bone.
        b.sides(s -> {
            s.bone("strand_belly", "belly", -4.4f, 2f, -5f, 0, 0, 4f).box(0f, 0f, -5f, 0, 13, 10, Kind.STRAND);
            s.bone("strand_chest", "chest", -4.4f, 1f, -4f, 0, 0, 4f).box(0f, 0f, -4f, 0, 12, 8, Kind.STRAND);
            s.bone("strand_pelvis", "pelvis", -4.2f, 1.5f, 0f, 0, 0, 4f).box(0f, 0f, -4f, 0, 11, 8, Kind.STRAND);
            s.bone("strand_neck", "neck", -2.6f, 1f, -5f, 30f, 0, 6f).box(0f, 0f, -5f, 0, 12, 9, Kind.STRAND);
            // Strands hanging from the antlers.
            s.bone("strand_antler1", "antler1", 0, -5f, 0, 0, 0, 0).box(0f, 0f, -2f, 0, 12, 4, Kind.STRAND);
            // This strand is flat in z instead of x, so it faces forward rather than sideways.
            s.bone("strand_antler2", "antler2", 0, -4f, 0, 0, 0, 0).box(-2f, 0f, 0f, 4, 14, 0, Kind.STRAND);
            s.bone("strand_brow", "antler_brow", 0, -6f, 0, 0, 0, 0).box(0f, 0f, -2f, 0, 10, 4, Kind.STRAND);
        });

        // Single centre-line strands, declared after the paired ones so their parents already
        // exist.
        b.bone("strand_throat", "neck", 0, 3f, -6f, 40f, 0, 0).box(0f, 0f, -2f, 0, 12, 6, Kind.STRAND);
        b.bone("strand_chin", "jaw", 0, 1f, -2f, 0, 0, 0).box(-1.5f, 0f, 0f, 3, 10, 0, Kind.STRAND);
        b.bone("strand_breast", "chest", 0, 3f, -8.2f, 0, 0, 0).box(-3.5f, 0f, 0f, 7, 11, 0, Kind.STRAND);

        // A new list over the ordered values, so the Builder's map is not handed out.
        return new ArrayList<>(b.bones.values());
    }

    /** Shelf-packs one rectangle per shape; mirrored pairs share theirs. */
    private static void pack(List<Bone> bones) {
        // Keeps groups in first-appearance order, which matters for ties in the sort.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
        }
        // Tallest first, then widest.
        List<Box> firsts = new ArrayList<>();
        // One representative per share key; only that box is placed.
        for (List<Box> group : byShare.values()) firsts.add(group.get(0));
        List<Box> order = new ArrayList<>(firsts);
        // List.sort is stable, so boxes tied on both height and width keep their share order.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        // Box does not override equals or hashCode, so keys match by identity.
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One spare texel on the right and bottom of each rectangle keeps neighbours from
            // touching; the pelvis box takes 37×20.
            int w = box.texWidth() + 1, h = box.texHeight() + 1;
            // Moves to a fresh shelf below the tallest box of the current one.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // The exception is thrown before the copy loop, so no box has its u and v set.
            if (y + h > TEX_H) {
                throw new IllegalStateException("The Cloudtreading Deer's texture is full");
            }
            places.put(box, new int[]{x, y});
            x += w;
            // Because of the sort, the first box on each shelf is already its tallest.
            rowHeight = Math.max(rowHeight, h);
        }
        // Every box sharing a key, including the mirrored left twin, gets the representative's
        // origin.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }
}
