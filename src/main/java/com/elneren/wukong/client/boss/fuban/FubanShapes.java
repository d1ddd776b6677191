/*
 * Builds a fixed bone hierarchy of cuboid boxes for a multi-part creature model and gives every
 * box a texture slot on a 256 by 256 sheet. The first call to bones() runs build(), which drives a
 * Builder through each body part, and then pack(), which fills in each box's u and v. The result
 * is cached and the same list is returned to every caller. The Builder's side field switches bone
 * names between right_ and left_ and mirrors X. Mirrored left and right boxes share one share key,
 * so each pair gets one texture slot.
 */
package com.elneren.wukong.client.boss.fuban;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FubanShapes {

    public enum Kind {SHELL, SHELL_TOP, SHELL_RIM, HORN, INSECT_HEAD, INSECT_HORN, MANDIBLE,
                      LIMB, CLAW, CLAW_TIP, LEG, JOINT, FOOT, CHEST_LEG, ABDOMEN, BUDDHA,
                      BUDDHA_HAIR, BAND, GOLD, FRINGE, BELLY, DRUM_SLAT, DRUM_HEAD, DRUM_STUD, DRUM_WOOD}

    /**
     * One cuboid in its bone's local frame. x, y and z are the minimum corner, w, h and d are
     * sizes in texels, and grow inflates the box. mirror is set only for boxes built on the left
     * side. u and v stay zero until pack() fills them.
     */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        public final String share;
        public int u;
        public int v;

        public Box(final float x, final float y, final float z, final int w, final int h, final int d,
            final float grow, final boolean mirror, final Kind kind, final String share) {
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
         * Width of the usual cube unwrap, which lays four side faces in a row; a 10x13x10 horn box
         * needs 2*(10+10)=40.
         */
        public int texWidth() {
            return 2 * (this.w + this.d);
        }

        /**
         * A strip of depth for the top and bottom faces above the side faces; the same horn box
         * needs 10+13=23.
         */
        public int texHeight() {
            return this.d + this.h;
        }
    }

    /**
     * px, py and pz are the pivot relative to the parent bone's pivot. Rotations are stored as
     * given to the Builder, with ry and rz negated for left-side bones.
     */
    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(final String name, final String parent, final float px, final float py, final float pz,
             final float rx, final float ry, final float rz) {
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
     * Holds the built and packed list after the first call; callers all share these Bone and Box
     * objects.
     */
    private static List<Bone> cached;

    /**
     * synchronized so concurrent first calls build only once; pack() must follow build() because
     * it writes the u and v that renderers read.
     */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int PAINT = 4;

    private static final class Builder {
        /**
         * Insertion order keeps every parent ahead of its children in the list that build()
         * returns.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        /**
         * Model-space pivot, only for bones created by at() with all three rotations zero.
         */
        final Map<String, float[]> absolute = new HashMap<>();
        Bone current;
        /**
         * 0 for centre parts; -1 adds the right_ prefix; +1 adds left_ and reflects X.
         */
        int side;

        private String full(final String name) {
            // For example, side 1 and "arm" give "left_arm".
            return this.side == 0 ? name : (this.side < 0 ? "right_" : "left_") + name;
        }

        private String fullParent(final String parent) {
            if (parent == null) return null;
            final String sided = this.side == 0 ? parent : (this.side < 0 ? "right_" : "left_") + parent;
            // A sided parent is used when one exists, or else the shared centre bone; with side
            // -1, "shell" stays "shell" because there is no "right_shell".
            return this.bones.containsKey(sided) ? sided : parent;
        }

        /**
         * Takes a model-space pivot and subtracts the parent's model-space pivot. For example,
         * body at (0,10,10) under base at (0,24,0) is stored as (0,-14,10). A null parent counts
         * as the origin.
         */
        Builder at(final String name, final String parent, final float ax, final float ay,
                   final float az, final float rx, final float ry, final float rz) {
            final float sx = this.side > 0 ? -1 : 1;
            final String p = this.fullParent(parent);
            final float[] pa = p == null ? new float[3] : this.absolute.get(p);
            // A parent that is rotated, or that was made with local(), has no entry in absolute,
            // so its children must use local().
            if (pa == null) {
                throw new IllegalStateException(name + ": parent " + p + " is turned, give a local pivot");
            }
            final float x = ax * sx;
            this.current = new Bone(this.full(name), p, x - pa[0], ay - pa[1], az - pa[2],
                    rx, ry * sx, rz * sx);
            this.bones.put(this.current.name, this.current);
            // A rotated bone's children live in a turned frame, so no model-space pivot is
            // recorded for it.
            if (rx == 0 && ry == 0 && rz == 0) {
                this.absolute.put(this.current.name, new float[]{x, ay, az});
            }
            return this;
        }

        /**
         * The pivot is already relative to the parent. No absolute entry is kept, so abs() on this
         * bone throws a NullPointerException, and any child of it must also use local().
         */
        Builder local(final String name, final String parent, final float lx, final float ly,
                      final float lz, final float rx, final float ry, final float rz) {
            final float sx = this.side > 0 ? -1 : 1;
            this.current = new Bone(this.full(name), this.fullParent(parent),
                    lx * sx, ly, lz, rx, ry * sx, rz * sx);
            this.bones.put(this.current.name, this.current);
            return this;
        }

        Builder box(final float x, final float y, final float z, final int w, final int h,
                    final int d, final Kind kind) {
            return this.box(x, y, z, w, h, d, 0, kind);
        }

        Builder box(final float x, final float y, final float z, final int w, final int h,
                    final int d, final float grow, final Kind kind) {
            // Left bones key their boxes under the right_ name, so a mirrored pair shares one
            // slot. The suffix is the box's index on the bone, for example right_arm#0.
            final String baseName = this.current.name.startsWith("left_")
                    ? "right_" + this.current.name.substring(5) : this.current.name;
            final String share = baseName + "#" + this.current.boxes.size();
            if (this.side > 0) {
                // Reflects the box across the pivot: the new minimum corner is -x-w. For example,
                // x=-2.5 and w=1 span -2.5 to -1.5, which becomes 1.5 to 2.5.
                this.current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                this.current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        Builder abs(final float ax, final float ay, final float az, final int w, final int h,
                    final int d, final Kind kind) {
            return this.abs(ax, ay, az, w, h, d, 0, kind);
        }

        Builder abs(final float ax, final float ay, final float az, final int w, final int h,
                    final int d, final float grow, final Kind kind) {
            final float[] origin = this.absolute.get(this.current.name);
            // For a left bone, origin[0] is already negated, so this undoes the negation. The
            // offset is then taken in the unmirrored frame, and box() mirrors it. For example, the
            // left flange pivot is stored at 15, and abs(-16.5, width 2) gives local -1.5,
            // mirrored to -0.5.
            final float pivotX = this.side > 0 ? -origin[0] : origin[0];
            return this.box(ax - pivotX, ay - origin[1], az - origin[2], w, h, d, grow, kind);
        }
    }

    /**
     * Right side first, so each share group's first box is the unmirrored one.
     */
    private static final int[] SIDES = {-1, 1};

    private static List<Bone> build() {
        final Builder b = new Builder();

        // Root pivot, 24 units up in model space.
        b.at("base", null, 0, 24, 0, 0, 0, 0);

        b.at("body", "base", 0, 10, 10, 0, 0, 0);

        // Shell boxes are given in absolute model coordinates.
        b.at("shell", "body", 0, 0, -8, 0, 0, 0)
         .abs(-15, -6, -22, 30, 14, 28, Kind.SHELL)
         .abs(-14, -9, -21, 28,  3, 26, Kind.SHELL)
         .abs(-12, -11, -19, 24,  2, 23, Kind.SHELL)
         .abs(-9,  -13, -17, 18,  2, 19, Kind.SHELL)
         .abs(-5,  -15, -14, 10,  2, 13, Kind.SHELL_TOP)
         .abs(-14, -3, -25, 28,  9,  3, Kind.SHELL)
         .abs(-13, 4, -26, 26,  4,  3, Kind.SHELL_RIM)
         .abs(-14, -7, 6, 28, 12,  7, Kind.SHELL_TOP)
         .abs(-11, -9, 6, 22,  2,  6, Kind.SHELL_TOP);
        // Side flanges of the shell.
        for (final int side : SIDES) {
            b.side = side;
            b.at("flange", "shell", -15, 0, -7, 0, 0, 0)
             .abs(-16.5F, -2, -20, 2, 11, 25, Kind.SHELL_RIM);
        }
        // Must go back to 0, or every later centre bone would be prefixed and mirrored.
        b.side = 0;

        // Main horn, built from four chained segments.
        float horn = 14;
        // horn1 is rotated, so the rest of the horn chain is placed with local().
        b.at("horn1", "shell", 0, -11, -15, horn, 0, 0)
         .box(-5, -13, -5, 10, 13, 10, Kind.HORN);
        b.local("horn2", "horn1", 0, -12, 0, -10, 0, 0)
         .box(-3.5F, -12, -3.5F, 7, 12, 7, Kind.HORN);
        b.local("horn3", "horn2", 0, -11, 0, -15, 0, 0)
         .box(-2.5F, -10, -2.5F, 5, 10, 5, Kind.HORN);
        b.local("horn_tip", "horn3", 0, -9, 0, -18, 0, 0)
         .box(-1.5F, -8, -1.5F, 3, 8, 3, Kind.HORN);

        // A smaller canted horn.
        b.at("horn_small", "shell", 0, -3, -22, 38, 0, 0)
         .box(-2.5F, -8, -2.5F, 5, 8, 5, Kind.HORN);
        b.local("horn_small_tip", "horn_small", 0, -7, 0, -32, 0, 0)
         .box(-1.5F, -6, -1.5F, 3, 6, 3, Kind.HORN);

        // Insect head: head horns and mandibles are separate bones.
        b.at("head", "shell", 0, 7, -21, 0, 0, 0)
         .box(-7, -4, -8, 14, 9, 9, Kind.INSECT_HEAD);
        for (final int s : SIDES) {
            b.side = s;
            // Pivots are relative to head; ry and rz flip on the left side, so the pair splays
            // outward symmetrically.
            b.local("head_horn", "head", -4, -2, -7.5F, -12, 18, 0)
             .box(-1, -1, -7, 2, 2, 7, Kind.INSECT_HORN);
            b.local("mandible", "head", -3.5F, 3.5F, -7, 10, -22, 0)
             .box(-1, 0, -5, 2, 2, 5, Kind.MANDIBLE);
        }
        b.side = 0;

        // Fore-arms with a hand, thumb and three clawed fingers.
        for (final int s : SIDES) {
            b.side = s;
            // The arm's rotation means that forearm, hand and the fingers must all use local
            // pivots.
            b.at("arm", "shell", -12, 4, -17, -128, 22, 0)
             .box(-3, -1, -3, 6, 15, 6, Kind.LIMB);
            b.local("forearm", "arm", 0, 14, 0, 112, 0, 0)
             .box(-2.5F, -1, -2.5F, 5, 18, 5, Kind.LIMB);
            b.local("hand", "forearm", 0, 17, 0, -62, 0, 0)
             .box(-3, -0.5F, -3, 6, 5, 6, Kind.CLAW);
            b.local("thumb", "hand", 2.5F, 2, -1, 20, 0, -35)
             .box(-1, 0, -1, 2, 6, 2, Kind.CLAW);
            b.local("thumb_tip", "thumb", 0, 5.5F, 0, 30, 0, 0)
             .box(-0.5F, 0, -0.5F, 1, 4, 1, Kind.CLAW_TIP);
            for (int f = 0; f < 3; f++) {
                // The fingers sit at x -2, 0 and 2 with yaw 10, 0 and -10. Their lengths are 9, 11
                // and 9, and each claw pivot at 8, 10 or 8 sits near its finger's tip.
                final float fx = -2 + f * 2;
                b.local("finger" + f, "hand", fx, 4, 0, -18, (f - 1) * -10, 0)
                 .box(-1, -0.5F, -1, 2, 11 - Math.abs(f - 1) * 2, 2, Kind.CLAW);
                b.local("claw" + f, "finger" + f, 0, 10 - Math.abs(f - 1) * 2, 0,
                        40, 0, 0)
                 .box(-0.5F, 0, -0.5F, 1, 7, 1, Kind.CLAW_TIP);
            }
        }
        b.side = 0;

        // Small chest legs, two per side.
        for (final int s : SIDES) {
            b.side = s;
            for (int i = 0; i < 2; i++) {
                // Two legs per side at z -14 and -8, both rotated, so each foot uses local().
                b.at("chest_leg" + i, "shell", -5, 8, -14 + i * 6, -30, 0, 28)
                 .box(-1, 0, -1, 2, 8, 2, Kind.CHEST_LEG);
                b.local("chest_foot" + i, "chest_leg" + i, 0, 7.5F, 0, 110, 0, 0)
                 .box(-0.5F, 0, -0.5F, 1, 7, 1, Kind.CHEST_LEG);
            }
        }
        b.side = 0;

        // Middle and hind legs, each with thigh, shin and foot.
        for (final int s : SIDES) {
            b.side = s;
            // The joint box is placed near the thigh's end, around the shin pivot at 13.5.
            b.at("mid_leg", "body", -13, 5, -4, -22, 0, 140)
             .box(-2, 0, -2, 4, 14, 4, Kind.LEG)
             .box(-2.5F, 11.5F, -2.5F, 5, 4, 5, Kind.JOINT);
            b.local("mid_shin", "mid_leg", 0, 13.5F, 0, 0, 0, -120)
             .box(-1.5F, 0, -1.5F, 3, 22, 3, Kind.LEG)
             .box(-1, 4, -2.5F, 2, 2, 1, Kind.FOOT)
             .box(-1, 11, -2.5F, 2, 2, 1, Kind.FOOT);
            b.local("mid_foot", "mid_shin", 0, 21.5F, 0, 0, 0, 6)
             .box(-1, 0, -1, 2, 9, 2, Kind.FOOT);

            // Parented to base, not body, unlike mid_leg.
            b.at("hind_leg", "base", -11, 8, 10, 30, 0, 140)
             .box(-2, 0, -2, 4, 15, 4, Kind.LEG)
             .box(-2.5F, 12.5F, -2.5F, 5, 4, 5, Kind.JOINT);
            b.local("hind_shin", "hind_leg", 0, 14.5F, 0, 0, 0, -120)
             .box(-1.5F, 0, -1.5F, 3, 23, 3, Kind.LEG)
             .box(-1, 5, -2.5F, 2, 2, 1, Kind.FOOT)
             .box(-1, 12, -2.5F, 2, 2, 1, Kind.FOOT);
            b.local("hind_foot", "hind_shin", 0, 22.5F, 0, 0, 0, 6)
             .box(-1, 0, -1, 2, 9, 2, Kind.FOOT);
        }
        b.side = 0;

        // Abdomen with belly and a fringe of flat panels.
        b.at("abdomen", "body", 0, 2, 8, 0, 0, 0)
         .abs(-12, -4, 6, 24, 15, 20, Kind.ABDOMEN)
         .abs(-9,  0, 26, 18, 10, 4, Kind.ABDOMEN)
         .abs(-10, 11, 8, 20, 2, 16, Kind.BELLY);
        // Each fringe entry: absolute x, y, z and yaw.
        final float[][] fringes = {
                {-9, 12, 12, 10}, {9, 12, 16, -12}, {-4, 12, 22, 4},
                {5, 12, 9, -6}, {-13, 9, -2, 14}, {13, 9, 2, -14}, {0, 13, 17, 0}
        };
        // Abdomen is unrotated, so at() can take absolute pivots. Each fringe panel has zero
        // width, and its height cycles 9, 11, 13 through i%3*2.
        for (int i = 0; i < fringes.length; i++) {
            final float[] fringe = fringes[i];
            b.at("fringe" + i, "abdomen", fringe[0], fringe[1], fringe[2], 0, fringe[3], 0)
             .box(0, 0, -4, 0, 9 + i % 3 * 2, 8, Kind.FRINGE);
        }

        // The Buddha head on the abdomen.
        b.at("buddha", "abdomen", 0, 6, 24, 50, 0, 0)
         .box(-14, -26, -11, 28, 26, 22, Kind.BUDDHA)
         .box(-14.5F, -28, -11.5F, 29, 11, 20, Kind.BUDDHA_HAIR)
         .box(-14.5F, -18, -11.5F, 29, 14, 6, Kind.BUDDHA_HAIR)
         .box(-14.5F, -18.5F, -11.5F, 29, 2, 23, 0.2F, Kind.BAND)
         .box(-6, -34, -7, 12, 7, 12, Kind.BUDDHA_HAIR)
         .box(-2.5F, -13, 10.5F, 5, 7, 2, Kind.BUDDHA);
        for (final int s : SIDES) {
            b.side = s;
            // Ear with a gold ring.
            b.local("ear", "buddha", -14, -17, 1, 0, 0, 4)
             .box(-2, 0, -3, 2, 17, 5, Kind.BUDDHA)
             .box(-2.5F, 17, -3, 1, 1, 6, Kind.GOLD)
             .box(-2.5F, 23, -3, 1, 1, 6, Kind.GOLD)
             .box(-2.5F, 18, -3.5F, 1, 5, 1, Kind.GOLD)
             .box(-2.5F, 18, 2.5F, 1, 5, 1, Kind.GOLD);
        }
        b.side = 0;

        // A fresh list in creation order, parents before children.
        return new ArrayList<>(b.bones.values());
    }

    // Shelf packing of UV slots: boxes with the same share key get one slot,
    // placed in rows from tallest to shortest, then widest to narrowest.
    private static void pack(final List<Bone> bones) {
        // Groups boxes by share key, keeping the order in which they were first seen.
        final Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (final Bone bone : bones) for (final Box box : bone.boxes) {
            byShare.computeIfAbsent(box.share, ignored -> new ArrayList<>()).add(box);
        }
        final List<Box> firsts = new ArrayList<>();
        // Only the first box of each group is placed; the others copy its slot.
        for (final List<Box> group : byShare.values()) firsts.add(group.get(0));
        final List<Box> order = new ArrayList<>(firsts);
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));
        int x = 0, y = 0, rowHeight = 0;
        final Map<Box, int[]> places = new HashMap<>();
        for (final Box box : order) {
            // Adds one texel of gap; the 10x13x10 horn box takes 41 by 24.
            final int w = box.texWidth() + 1, h = box.texHeight() + 1;
            // Starts a new row under the tallest slot of the row just finished. Because of the
            // sort, that is the row's first slot.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Rows only move downward, so a row that crosses the bottom edge means the sheet is
            // out of room.
            if (y + h > TEX_H) throw new IllegalStateException("Fuban's texture is full");
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Gives every box in a group, mirrored ones included, the slot of its group's first box.
        for (final List<Box> group : byShare.values()) {
            final int[] place = places.get(group.get(0));
            for (final Box box : group) { box.u = place[0]; box.v = place[1]; }
        }
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private FubanShapes() {}
}
