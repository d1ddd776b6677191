/*
 * Builds the bones and boxes for each of the two looks, then gives every box a spot in one shared
 * 128 by 128 texture. The only public entry is bones(): it builds a look once, packs its texture
 * and caches the list. The Builder starts joints and hangs boxes on the current one. For the
 * figure's left side it mirrors positions and turns, and it tags boxes with share keys. pack()
 * then places one spot per share key, so left and right copies and mirrored pairs all read the
 * same pixels.
 */
package com.elneren.wukong.client.boss.toptakesbottom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bone and box layout for the two yaksha looks, with every box given its spot in a shared
 * texture atlas.
 */
public final class TopTakesBottomShapes {
    /**
     * Size of the atlas pack() fills; when the spots run out of rows, packing throws instead of
     * overflowing.
     */
    public static final int TEX_W = 128;
    public static final int TEX_H = 128;

    public static final int PAINT = 2;

    /** How far the waist and the chest lean forward, in degrees. */
    public static final float WAIST_LEAN = 18.0F;
    public static final float CHEST_LEAN = 12.0F;

    public enum Look { HUSBAND, WIFE }

    /** What a box is painted as. */
    public enum Kind {
        SKIN, CHEST_SKIN, FACE, JAW, HORN, SPIKE, EAR, CROWN, STRAND, BEARD, MOUSTACHE, HAIR,
        BUN, BODICE, BAND, SASH, TROUSERS, FLAP, HAND, FOOT, GRIP, FITTING, ROD, KNOB
    }

    /** One box of geometry. */
    public static final class Box {
        /**
         * The box's low corner relative to its joint. For mirrored copies x is already flipped to
         * -x-w, so the box covers the mirrored span with no negative width.
         */
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;

        /**
         * Boxes with the same key, such as a mirrored pair or the left and right copy of a
         * part, share one spot in the texture.
         */
        public final String share;

        /** Where this box lands in the texture. Set when the atlas is packed. */
        public int u, v;

        /**
         * Only the Builder creates boxes; u and v stay zero until pack() runs.
         */
        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.grow = grow;
            this.mirror = mirror;
            this.kind = kind;
            this.share = share;
        }

        /** How wide this box's texture shape is; four faces run round the side and two cap it. */
        public int texWidth() { return 2 * (w + d); }

        /**
         * Height is d rows for the top and bottom caps plus h rows for the sides, so an 8 by 4 by
         * 5 box needs 26 by 9 pixels.
         */
        public int texHeight() { return d + h; }
    }

    /** A joint and the boxes hung on it. */
    public static final class Bone {
        public final String name, parent;

        /** Where the joint sits, measured from the parent joint. */
        public final float px, py, pz;

        /** The joint's bind pose, in degrees. */
        public final float rx, ry, rz;

        /**
         * Filled in build order by the Builder; a box's index here forms part of its share key.
         */
        public final java.util.List<Box> boxes = new java.util.ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    /**
     * A plain EnumMap, used only inside the synchronized bones(), so each look is built and packed
     * once and every caller gets the same Box objects.
     */
    private static final Map<Look, java.util.List<Bone>> CACHED = new EnumMap<>(Look.class);

    /**
     * The first call for a look builds and packs; later calls return the cached list. If pack()
     * throws, computeIfAbsent stores nothing, so the next call tries again.
     */
    public static synchronized java.util.List<Bone> bones(Look look) {
        return CACHED.computeIfAbsent(look, l -> {
            java.util.List<Bone> bones = build(l);
            pack(bones);
            return bones;
        });
    }

    // ---- building --------------------------------------------------------------------------

    private static final class Builder {
        /**
         * Keeps bones in the order they are started. In build() each parent is started before its
         * children, so the returned list lists parents first.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        /**
         * box() and pair() add to this joint, so bone() has to be called before them.
         */
        Bone current;

        /** +1 for the figure's left, -1 for its right, 0 for parts without a side. */
        int side = 0;
        String sideName = "";

        void side(int s) {
            side = s;
            // -1 gives the prefix "right_" and +1 gives "left_"; any other value clears it.
            sideName = s < 0 ? "right_" : s > 0 ? "left_" : "";
        }

        /**
         * Starts a joint. Coordinates are given for the figure's right; on the left side the
         * x position and the y and z turns are mirrored. A sided parent is used when one of
         * that name exists on the same side.
         */
        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = sideName + name;
            // For example, with side +1, "forearm" with parent "arm" finds "left_arm" and uses it,
            // while "arm" with parent "chest" finds no "left_chest" and keeps "chest".
            String fullParent = parent == null ? null
                    : side != 0 && bones.containsKey(sideName + parent) ? sideName + parent : parent;
            float sx = side > 0 ? -1 : 1;
            // On the left, sx is -1, so the left arm's px -5 becomes 5 and its z turn 10 becomes
            // -10; the x turn and the y and z offsets are unchanged.
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Left boxes take the right joint's name in their key, so the left arm's first box
            // gets "right_arm#0", the same key as the right arm's. This only lines up because both
            // sides add boxes in the same order.
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // Mirrors the span about x = 0 and marks the box as mirrored.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /** A mirrored pair, where the box and its mirror are one painting and never apart. */
        Builder pair(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Both boxes take one key built from the joint name as it stands. The ear pair at x
            // -3.6 with width 1 puts its copy at 2.6, and the box index moves on by two.
            String share = current.name + "#" + current.boxes.size();
            current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            return this;
        }
    }

    private static java.util.List<Bone> build(Look look) {
        // Chooses between the two looks. Every branch below keeps to the same Builder calls, so
        // joints named in both looks have the same parent.
        boolean husband = look == Look.HUSBAND;
        Builder b = new Builder();

        // ---- torso ----
        b.bone("hips", null, 0, 12, 0, 0, 0, 0)
                .box(-4, -1, -2.5f, 8, 4, 5, 0.2f, husband ? Kind.TROUSERS : Kind.FLAP);

        b.bone("waist", "hips", 0, -1, 0, WAIST_LEAN, 0, 0)
                .box(-3.5f, -6, -2, 7, 6, 4, Kind.CHEST_SKIN)
                .box(-3.8f, -2.6f, -2.3f, 8, 2, 5, 0.15f, Kind.SASH);

        b.bone("chest", "waist", 0, -6, 0, CHEST_LEAN, 0, 0)
                .box(-4.5f, -7, -2.5f, 9, 7, 5, Kind.CHEST_SKIN);

        // Hangs on the chest, because the chest is still the current joint.
        if (!husband) {
            b.box(-4.5f, -6, -2.5f, 9, 5, 5, 0.25f, Kind.BODICE);
        }

        // An empty joint behind the chest.
        b.bone("shell", "chest", 0, -3.5f, 3.0f, 0, 0, 0);

        b.bone("neck", "chest", 0, -7, -1, -18, 0, 0)
                .box(-1.5f, -2.5f, -1.5f, 3, 3, 3, Kind.SKIN);

        b.bone("head", "neck", 0, -2.5f, -0.5f, -12, 0, 0)
                .box(-3, -6.5f, -3.5f, 6, 6, 6, Kind.FACE);

        if (husband) {
            b.pair(-3.6f, -4.6f, -1, 1, 2, 2, 0, Kind.EAR);
            b.bone("jaw", "head", 0, -0.5f, 0, 0, 0, 0)
                    .box(-2.5f, 0, -3.5f, 5, 1, 5, Kind.JAW);
        } else {
            b.bone("jaw", "head", 0, -0.5f, 0, 0, 0, 0)
                    .box(-2.5f, 0, -3.5f, 5, 1, 5, Kind.JAW);
        }

        // These joints take their parents by plain name, since the side is 0 here.
        if (husband) {
            b.bone("crown", "head", 0, -6.5f, 0, 0, 0, 0)
                    .box(-3, -0.6f, -1, 6, 1, 5, 0.1f, Kind.CROWN)
                    .box(-3, 0.4f, 1.5f, 6, 4, 1, 0.12f, Kind.CROWN);

            b.bone("beard", "jaw", 0, 1, -3, 8, 0, 0)
                    .box(-1.5f, 0, -0.8f, 3, 4, 1, 0.1f, Kind.BEARD)
                    .box(-1, 3.5f, -0.7f, 2, 2, 1, Kind.BEARD);

            // The right side is built first, then the left. Because left copies take the right
            // joint's name in their keys, both sides must add the same boxes in the same order.
            for (int side : new int[]{-1, 1}) {
                b.side(side);
                b.bone("moustache", "head", -1, -2.2f, -3.6f, 0, 0, 25)
                        .box(-0.5f, 0, -0.5f, 1, 4, 1, -0.1f, Kind.MOUSTACHE);

                b.bone("strand", "head", -2.7f, -4.2f, 1, -20, 0, 9)
                        .box(-1, 0, -0.5f, 2, 9, 1, Kind.STRAND);

                b.bone("horn", "head", -1.6f, -6, -2.5f, 5, 0, -12)
                        .box(-1, -3, -1, 2, 3, 2, Kind.HORN);
                // The parent "horn" resolves to the horn on the same side.
                b.bone("horn_mid", "horn", 0, -2.8f, 0, -15, 0, 0)
                        .box(-0.5f, -3, -0.5f, 1, 3, 1, Kind.HORN);
                b.bone("horn_tip", "horn_mid", 0, -2.8f, 0, -25, 0, 0)
                        .box(-0.5f, -2, -0.5f, 1, 2, 1, -0.1f, Kind.HORN);

                b.bone("brow_spike", "head", -0.5f, -6.3f, -1.8f, -10, 0, -6)
                        .box(-0.5f, -2, -0.5f, 1, 2, 1, -0.05f, Kind.SPIKE);
            }
            // Resets the side, so the joints that follow get no prefix and no mirroring.
            b.side(0);
        } else {
            b.bone("hair", "head", 0, -6.4f, 0.6f, 0, 0, 0)
                    .box(-3.2f, -0.6f, -3, 6, 2, 6, 0.25f, Kind.HAIR)
                    .box(-3.2f, 0.5f, 1.8f, 6, 6, 1, 0.3f, Kind.HAIR)
                    .pair(-3.6f, 0.5f, -2, 1, 5, 4, 0.2f, Kind.HAIR);

            // Parented to the hair joint, so the bun moves with it.
            b.bone("bun", "hair", 0, -0.4f, 0.6f, -25, 0, 0)
                    .box(-1.5f, -2.5f, -1.5f, 3, 3, 3, 0.1f, Kind.BUN);

            b.bone("tail", "hair", 0, 6.2f, 2.6f, 18, 0, 0)
                    .box(-2.5f, 0, -0.6f, 5, 9, 1, 0.1f, Kind.HAIR);

            b.bone("tiara", "head", 0, -6.9f, -2.6f, -12, 0, 0)
                    .box(-1.9f, -1, -0.5f, 1, 1, 1, Kind.SPIKE)
                    .box(-0.5f, -1.5f, -0.5f, 1, 2, 1, -0.1f, Kind.SPIKE)
                    .box(0.9f, -1, -0.5f, 1, 1, 1, Kind.SPIKE);

            for (int side : new int[]{-1, 1}) {
                b.side(side);
                b.bone("ear", "head", -3, -3.9f, -0.3f, -30, 0, -42)
                        .box(-0.5f, -3, -0.5f, 1, 3, 1, Kind.EAR);
                b.bone("horn", "head", -1.5f, -6.8f, -1.6f, -40, 0, -8)
                        .box(-1, -2, -1, 2, 2, 2, -0.1f, Kind.HORN);
                b.bone("horn_mid", "horn", 0, -1.8f, 0, -25, 0, 0)
                        .box(-0.5f, -2, -0.5f, 1, 2, 1, Kind.HORN);
                b.bone("horn_tip", "horn_mid", 0, -1.8f, 0, -15, 0, 0)
                        .box(-0.5f, -2, -0.5f, 1, 2, 1, -0.15f, Kind.HORN);
            }
            b.side(0);
        }

        // ---- arms ----
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("arm", "chest", -5, -6, 0, 0, 0, 10)
                    .box(-1.5f, -1, -1.5f, 3, 7, 3, Kind.SKIN);

            // Only the husband look adds spikes; they hang on the arm on the same side.
            if (husband) {
                b.bone("shoulder_spike", "arm", -1.2f, -0.4f, 0.6f, -35, 0, -60)
                        .box(-0.5f, -3, -0.5f, 1, 3, 1, -0.05f, Kind.SPIKE);
                b.bone("shoulder_spike_b", "arm", -1.3f, 1.6f, 0.8f, -45, 0, -75)
                        .box(-0.5f, -2, -0.5f, 1, 2, 1, -0.1f, Kind.SPIKE);
            }

            // Starts six units below the arm joint, at the end of the arm box.
            b.bone("forearm", "arm", 0, 6, 0, -20, 0, 0)
                    .box(-1.5f, 0, -1.5f, 3, 6, 3, -0.05f, Kind.SKIN)
                    .box(-1.5f, 1, -1.5f, 3, 3, 3, 0.25f, Kind.BAND);

            if (husband) {
                b.bone("elbow_spike", "forearm", 0, 0.4f, 1.2f, -75, 0, 0)
                        .box(-0.5f, -2, -0.5f, 1, 2, 1, -0.1f, Kind.SPIKE);
            }
            b.bone("hand", "forearm", 0, 6, 0, 0, 0, 0)
                    .box(-1.5f, 0, -1.5f, 3, 3, 3, -0.1f, Kind.HAND);
        }
        // With the side back to 0, the sword keeps its plain name and its literal parent
        // "right_hand". That joint exists only because the loop above ran its right pass.
        b.side(0);

        // The sword, held in the right hand.
        b.bone("sword", "right_hand", 0, 1.6f, 0, 0, 0, 0)
                .box(-0.5f, -0.5f, -1.5f, 1, 1, 4, Kind.GRIP)
                .box(-0.5f, -0.5f, 2.5f, 1, 1, 1, 0.15f, Kind.FITTING)
                .box(-1, -1, -2.5f, 2, 2, 1, -0.2f, Kind.FITTING)
                .box(-0.5f, -0.5f, -12.5f, 1, 1, 10, -0.05f, Kind.ROD)
                .box(-1, -1, -5.5f, 2, 2, 1, -0.32f, Kind.ROD)
                .box(-1, -1, -8, 2, 2, 1, -0.32f, Kind.ROD)
                .box(-1, -1, -10.5f, 2, 2, 1, -0.32f, Kind.ROD)
                .box(-1, -1, -14.2f, 2, 2, 2, -0.12f, Kind.KNOB);

        // ---- legs ----
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("thigh", "hips", -2.2f, 2, 0, -20, 0, 4)
                    .box(-1.6f, 0, -1.6f, 3, 7, 3, husband ? 0.45f : 0, husband ? Kind.TROUSERS : Kind.SKIN);
            b.bone("shin", "thigh", 0, 6.5f, 0, 34, 0, 0)
                    .box(-1.4f, 0, -1.4f, 3, 6, 3, -0.1f, Kind.SKIN);
            if (husband) {
                // Added to the shin, because the shin is the current joint until the foot starts.
                b.box(-1.4f, 0, -1.4f, 3, 3, 3, 0.4f, Kind.TROUSERS);
            }
            b.bone("foot", "shin", 0, 5.6f, 0, -14, 0, -4)
                    .box(-1.5f, 0, -3.2f, 3, 1, 4, Kind.FOOT);
        }
        b.side(0);

        // The front flap hangs from the hips.
        b.bone("flap", "hips", 0, 2.6f, -2.6f, 4, 0, 0)
                .box(-2, 0, -0.4f, 4, husband ? 5 : 9, 1, husband ? Kind.SASH : Kind.FLAP);

        // Only the wife look gets the back, side and sash-end flaps.
        if (!husband) {
            b.bone("back_flap", "hips", 0, 2.6f, 2.6f, -4, 0, 0)
                    .box(-3, 0, -0.6f, 6, 8, 1, Kind.FLAP);
            for (int side : new int[]{-1, 1}) {
                b.side(side);
                b.bone("side_flap", "hips", -3.6f, 2.6f, 0, 0, 0, 6)
                        .box(-0.6f, 0, -2, 1, 7, 4, Kind.FLAP);
            }
            // Resets the side again, so "sash_end" is placed exactly as written, with no
            // mirroring.
            b.side(0);
            // The loose end of the sash, on the figure's left.
            b.bone("sash_end", "hips", 3, 2.2f, -1.4f, 4, 0, -8)
                    .box(-1, 0, -0.5f, 2, 8, 1, Kind.SASH);
        }

        // Copies the bones in start order; the Builder is dropped after this.
        return new ArrayList<>(b.bones.values());
    }

    // ---- atlas -----------------------------------------------------------------------------

    /**
     * Shelf-packs one texture spot per share key, tallest first, and gives every box with that
     * key the same spot.
     */
    private static void pack(java.util.List<Bone> bones) {
        // Groups boxes by share key, in the order the keys are first seen.
        Map<String, java.util.List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }

        // One box stands for each group; its size sets the spot that all members share.
        java.util.List<Box> order = new ArrayList<>();
        for (java.util.List<Box> group : byShare.values()) {
            order.add(group.get(0));
        }
        // Sorts tallest first, then widest; List.sort is stable, so full ties keep build order.
        // Tall-first keeps each shelf's height close to its boxes.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        // Keyed by Box identity, since Box does not override equals or hashCode.
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // Adds one pixel of gap on the right and below each spot.
            int w = box.texWidth() + 1, h = box.texHeight() + 1;
            // Starts a new shelf below the tallest spot of the current one. For example, at x 110
            // a 26-wide box needs 27 pixels, and 137 exceeds 128.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Checked after any wrap, so the spot's full height must fit above the bottom edge.
            if (y + h > TEX_H) {
                throw new IllegalStateException("the yaksha's texture is full");
            }
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }

        // Gives every box in a group the representative's spot.
        for (java.util.List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    /**
     * Never instantiated; only the static members are used.
     */
    private TopTakesBottomShapes() {
    }
}
