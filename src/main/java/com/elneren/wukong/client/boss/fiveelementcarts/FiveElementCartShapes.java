/*
 * Builds the Five Element Cart's skeleton as a flat list of named bones, each with a pivot, a
 * rotation and zero or more boxes, and gives every box a texture place inside one 256 by 128
 * texture. bones() runs build and then pack once under the class lock and hands the same list to
 * every caller. build adds bones through add and pair into an insertion-ordered map, so parents
 * come before children. pair makes left bones that mirror right ones, and each mirrored box shares
 * a key with its right twin. pack uses those keys to give both twins a single texture place and
 * writes it into the boxes' u and v fields.
 */
package com.elneren.wukong.client.boss.fiveelementcarts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Five Element Cart's bones and boxes, with their texture places packed into one texture.
 */
public final class FiveElementCartShapes {

    /** Must match the texture size the layer is created with. */
    public static final int TEX_W = 256;
    /**
     * pack throws when the boxes cannot all fit in TEX_W by TEX_H, so adding or enlarging boxes
     * can require a larger texture here and in the layer.
     */
    public static final int TEX_H = 128;

    /** Filled once by bones(); pack writes u and v into these same boxes. */
    private static List<Bone> cached;

    /**
     * Sizes w, h and d are whole pixels and feed the texture layout; x, y and z may be fractional.
     * Every field except u and v is fixed at construction.
     */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        /** Key shared by a box and its mirrored twin, which get the same texture place. */
        public final String share;
        /**
         * Zero until pack runs; pack then writes the same pair into every box that shares this
         * box's share key.
         */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, String share) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.grow = grow;
            this.mirror = mirror;
            this.share = share;
        }

        /** The usual box texture layout: 2 * (w + d) wide and d + h tall. */
        public int texWidth() {
            // Example: the cart's 24 by 4 by 26 box is 2 * (24 + 26) = 100 wide and 26 + 4 = 30
            // tall.
            return 2 * (this.w + this.d);
        }

        public int texHeight() {
            return this.d + this.h;
        }
    }

    /** Pivot in pixels, rotation in degrees; the parent is a bone name, or null for a root bone. */
    public static final class Bone {
        public final String name;
        /**
         * A parent is named, not referenced, so build must add it before the child for the list to
         * stay parents-first.
         */
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
        /**
         * The order of this list sets each box's index, which is part of its share key.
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

        /**
         * The same as the full overload with grow 0.
         */
        Bone box(float x, float y, float z, int w, int h, int d) {
            return box(x, y, z, w, h, d, 0.0F);
        }

        Bone box(float x, float y, float z, int w, int h, int d, float grow) {
            // A left_ bone keys its boxes to the matching right_ bone by box index, so both sides
            // add boxes in the same order; its boxes are flipped across x.
            boolean mirror = this.name.startsWith("left_");
            // substring(5) drops the five characters of "left_"; for example, box 0 of left_wheel
            // gets the share key "right_wheel#0".
            String base = mirror ? "right_" + this.name.substring(5) : this.name;
            // -x - w flips the box's span across the pivot. The flag box spans x 0 to 6 on the
            // right and -0 - 6 = -6 to 0 on the left, and the symmetric wheel box (x -1, w 2)
            // stays at -1 to 1.
            this.boxes.add(new Box(mirror ? -x - w : x, y, z, w, h, d, grow, mirror, base + "#" + this.boxes.size()));
            return this;
        }
    }

    /** The bones, parents before children. Built and packed once, then shared: don't modify. */
    public static synchronized List<Bone> bones() {
        // build must run before pack, because pack writes u and v into the Box objects that the
        // cached list holds.
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /** Adds a bone; a right_/left_ pair is made with {@link #pair}. */
    private static Bone add(Map<String, Bone> bones, Bone bone) {
        // A second bone with the same name replaces the first in the map.
        bones.put(bone.name, bone);
        return bone;
    }

    /**
     * The right bone as given and its left mirror (x pivot, yaw and roll negated). The parent is
     * the same-side bone when one exists, else the plain name.
     */
    private static Bone[] pair(Map<String, Bone> bones, String name, String parent, float px, float py, float pz,
                               float rx, float ry, float rz) {
        // The parent is resolved when the pair is made, so the same-side parent must already be in
        // the map. Pairing "forearm" under "shoulder" finds right_shoulder and left_shoulder, and
        // pairing "wheel" under "cart" finds no right_cart, so both wheels hang from "cart".
        String rp = parent != null && bones.containsKey("right_" + parent) ? "right_" + parent : parent;
        String lp = parent != null && bones.containsKey("left_" + parent) ? "left_" + parent : parent;
        // The right bone comes first in the array. Callers loop over the array and add the same
        // boxes to each side, which keeps box indices, and so share keys, matching between twins.
        return new Bone[] {
                add(bones, new Bone("right_" + name, rp, px, py, pz, rx, ry, rz)),
                add(bones, new Bone("left_" + name, lp, -px, py, pz, rx, -ry, -rz))};
    }

    /** The loose parts that sway, with their depth in the chain (deeper parts sway more). */
    private static final Map<String, Integer> SWAYING = new LinkedHashMap<>();

    static {
        // Iteration follows this insertion order. The keys must match bone names made in build,
        // where the pennant and flag names come from pair's prefixes.
        SWAYING.put("mane", 0);
        SWAYING.put("right_pennant", 1);
        SWAYING.put("left_pennant", 1);
        SWAYING.put("right_flag", 2);
        SWAYING.put("left_flag", 2);
    }

    /**
     * Returns the static map itself, not a copy, so any change made through it reaches every
     * caller.
     */
    public static Map<String, Integer> swaying() {
        return SWAYING;
    }

    /** The texture height; the width is 256. */
    public static int texHeight() {
        return TEX_H;
    }

    /**
     * Every bone is made here in a fixed order; the box calls chained to each bone set its share
     * indices.
     */
    private static List<Bone> build() {
        Map<String, Bone> bones = new LinkedHashMap<>();
        // A beast-headed war cart: a platform on two wheels with a chest on it, the beast's neck
        // and head in front, two clawed arms below the head and two small arms at the back.
        add(bones, new Bone("cart", null, 0.0F, 14.0F, 0.0F, 0.0F, 0.0F, 0.0F))
                .box(-12.0F, -2.0F, -12.0F, 24, 4, 26);
        // The chest hangs from the cart, so it moves with the cart's pivot.
        add(bones, new Bone("box", "cart", 0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F))
                .box(-11.5F, -9.0F, -8.0F, 23, 9, 21);
        // The right wheel's pivot sits at x -13 and the left's at 13.
        for (Bone b : pair(bones, "wheel", "cart", -13.0F, 3.0F, 2.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-1.0F, -7.0F, -7.0F, 2, 14, 14);
        }
        // Eight rim studs per wheel, 45 degrees apart, each 7 pixels out along its -y.
        for (int i = 0; i < 8; i++) {
            // The studs pitch by i * 45 degrees, from 0 to 315. pair negates only yaw and roll, so
            // both sides' studs keep the same pitch, and each stud's parent resolves to the wheel
            // on its own side.
            for (Bone b : pair(bones, "rim_" + i, "wheel", 0.0F, 0.0F, 0.0F, i * 45.0F, 0.0F, 0.0F)) {
                b.box(-1.5F, -8.0F, -1.0F, 3, 2, 2);
            }
        }
        // The head's pitch of 20 below undoes this -20 about the same x axis, so the head sits
        // level with the cart.
        add(bones, new Bone("neck", "cart", 0.0F, -3.0F, -12.0F, -20.0F, 0.0F, 0.0F))
                .box(-3.0F, -8.0F, -3.0F, 6, 8, 6);
        add(bones, new Bone("head", "neck", 0.0F, -8.0F, -1.0F, 20.0F, 0.0F, 0.0F))
                .box(-5.0F, -8.0F, -8.0F, 10, 8, 10);
        add(bones, new Bone("jaw", "head", 0.0F, 0.0F, -2.0F, 0.0F, 0.0F, 0.0F))
                .box(-4.0F, 0.0F, -6.0F, 8, 2, 7);
        // mane is a key in SWAYING, so renaming it here also needs the map changed.
        add(bones, new Bone("mane", "head", 0.0F, -8.0F, 2.0F, 0.0F, 0.0F, 0.0F))
                .box(-6.0F, -3.0F, 0.0F, 12, 6, 4);
        for (Bone b : pair(bones, "shoulder", "cart", -8.0F, -4.0F, -12.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-2.0F, -2.0F, -2.0F, 4, 10, 4);
        }
        for (Bone b : pair(bones, "forearm", "shoulder", 0.0F, 8.0F, 0.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-1.5F, 0.0F, -1.5F, 3, 8, 3);
        }
        for (Bone b : pair(bones, "hand", "forearm", 0.0F, 8.0F, 0.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-2.0F, 0.0F, -2.5F, 4, 2, 5);
        }
        for (int i = 0; i < 4; i++) {
            // The fingers' x pivots are -1.5, -0.5, 0.5 and 1.5, spread across the hand's 4-pixel
            // width; the left hand gets them negated.
            for (Bone b : pair(bones, "finger_" + i, "hand", -1.5F + i, 2.0F, -2.0F, 0.0F, 0.0F, 0.0F)) {
                b.box(-0.5F, 0.0F, -0.5F, 1, 3, 1);
            }
        }
        // A roll of 20 on the right thumb becomes -20 on the left.
        for (Bone b : pair(bones, "thumb", "hand", -2.0F, 1.0F, 0.0F, 0.0F, 0.0F, 20.0F)) {
            b.box(-0.5F, 0.0F, -0.5F, 1, 2, 1);
        }
        for (Bone b : pair(bones, "rear_arm", "cart", -9.0F, -9.0F, 10.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-1.5F, -1.0F, -1.5F, 3, 8, 3);
        }
        for (Bone b : pair(bones, "rear_forearm", "rear_arm", 0.0F, 7.0F, 0.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-1.0F, 0.0F, -1.0F, 2, 7, 2);
        }
        // Pennants on the chest's back corners.
        for (Bone b : pair(bones, "pennant", "box", -10.0F, -9.0F, 11.0F, 0.0F, 0.0F, 0.0F)) {
            // The pole rises 12 pixels above its pivot, from y -12 to 0.
            b.box(-0.5F, -12.0F, -0.5F, 1, 12, 1);
        }
        // The flag's pivot at y -12 puts it on top of the pole; both are SWAYING keys.
        for (Bone b : pair(bones, "flag", "pennant", 0.0F, -12.0F, 0.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(0.0F, 0.0F, -0.5F, 6, 4, 1);
        }
        // LinkedHashMap keeps insertion order, so each parent stays ahead of its children.
        return new ArrayList<>(bones.values());
    }

    /** Shelf-packs one texture place per share group, tallest boxes first. */
    private static void pack(List<Bone> bones) {
        // LinkedHashMap keeps the first-seen order, and right bones are added before left ones, so
        // each group's first box is the right twin or an unpaired box.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        // One box stands in for each group, so a mirrored pair takes up only one place.
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            order.add(group.get(0));
        }
        // Sorted by texture height, tallest first, with ties going widest first; List.sort is
        // stable, so full ties keep their group order.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));
        // Box does not override equals or hashCode, so each box is its own key.
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One extra pixel keeps neighbouring places apart.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // When the place would pass the right edge, the cursor moves to a new row below the
            // tallest place so far. Trace: cart (101 by 31) goes at (0,0), chest (89 by 31) at
            // (101,0) and wheel (33 by 29) at (190,0), which leaves x at 223; the head's 41 width
            // then passes 256, so it starts the next row at (0,31).
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Nothing is shrunk or moved; any overflow stops packing with this exception.
            if (y + h > TEX_H) {
                throw new IllegalStateException("FiveElementCartShapes: the texture is full");
            }
            places.put(box, new int[] {x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Each box in the group copies its representative's place, so mirrored twins read the same
        // texture area.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    /**
     * No instances; every member is static.
     */
    private FiveElementCartShapes() {
    }
}
