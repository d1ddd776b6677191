package com.elneren.wukong.client.boss.lingzhiguai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lingzhi Guai's armature: a tree of named bones carrying textured boxes.
 *
 * <p>{@link #boss()} is the whole figure and owns the atlas layout;
 * {@link #cap()} is the cap bone and everything parented under it, taken from
 * the same bone tree.
 */
public final class LingzhiGuaiShapes {

    /** Atlas size the boss lays out for. */
    public static final int TEX_W = 128;
    public static final int TEX_H = 128;

    public static final int PAINT = 2;

    public static final float STOOP = 16f;

    public static final float CARRY_SLIDE = 20f;

    public static final float HERB_SINK = 23f;

    /** What a box is painted as. */
    public enum Kind {
        SKIN,
        LIMB_RED,
        HAND,
        FOOT,
        FLESH,
        FLESH_BRIGHT,
        STALK,
        HEAD,
        CAP,
        KNOT,
        STRIP,
        FLAP,
        CORDS,
        CLOTH,
        HAFT,
        ROPE,
        ROPE_END,
        BRONZE,
        BALL,
        SPIKE
    }

    /** A box on the 128x128 atlas. {@code mirror} flips it for the left rig. */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        /**
         * Key shared by a box and its mirrored twin on the other rig. All boxes
         * with the same key are given the same UV rect.
         */
        public final String share;
        /** Top-left corner of this box's UV footprint, set when the atlas is laid out. */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror;
            this.kind = kind; this.share = share;
        }

        /** Width of this box's UV footprint. */
        public int texWidth() { return 2 * (w + d); }

        /** Height of this box's UV footprint. */
        public int texHeight() { return d + h; }
    }

    /** A named pivot in the armature tree. */
    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px, py, pz; // pivot (relative to parent's pivot)
        public final float rx, ry, rz; // default rotation, degrees
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    private static List<Bone> boss;

    private LingzhiGuaiShapes() {}

    /**
     * The whole figure, built once, with its atlas laid out.
     */
    public static synchronized List<Bone> boss() {
        // Built and packed under the class lock, so every caller gets the same list and every box
        // already has its UV seat.
        if (boss == null) {
            boss = build();
            pack(boss, TEX_W, TEX_H);
        }
        return boss;
    }

    /**
     * The cap bone and every bone below it, shared with {@link #boss()} rather
     * than rebuilt.
     */
    public static List<Bone> cap() {
        // Reuses the boss's Bone objects; only the returned list is new on each call.
        List<Bone> all = boss();
        List<Bone> out = new ArrayList<>();
        Set<String> names = new HashSet<>();
        // One pass is enough because bones keep insertion order and each bone is added after its
        // parent, so a child's parent is already in names when the child is reached. hand_cap
        // hangs from left_hand, not from cap, so it is left out.
        for (Bone b : all) {
            if (b.name.equals("cap") || names.contains(b.parent)) {
                names.add(b.name);
                out.add(b);
            }
        }
        return out;
    }

    /**
     * Builds the armature. Limbs are authored once and built for both sides
     * with {@link Builder#side}: right bones get a {@code right_} prefix, left
     * bones a {@code left_} prefix and are mirrored across x.
     */
    private static List<Bone> build() {
        Builder b = new Builder();

        b.bone("whole", null, 0, 9.5f, 0, 0, 0, 0);

        // belly
        b.bone("belly", "whole", 0, 0, 0, 0, 0, 0)
                .box(-3,-6,-2, 6,7,4, Kind.SKIN)
            .bone("flap", "belly", 0.5f,-2.8f,-2.3f, -4,0,0)
                .box(-3.5f,0,-3, 7,9,3, Kind.FLAP)
                .box(-3,1,-3.6f, 6,6,1, Kind.FLAP)
            .bone("flap_top", "flap", 0,0.2f,-2.6f, -38,0,0)
                .box(-4,-2,-1.5f, 8,2,3, Kind.FLAP)
            .bone("cords", "belly", 0,-1.2f,-2.15f, 0,0,0)
                .box(-3.4f,0,0, 7,6,0, Kind.CORDS)
            .bone("cloth", "belly", 0,-0.5f, 2.1f, 4,0,0)
                .box(-3,0,0, 6,10,1, Kind.CLOTH)
            .bone("chest", "belly", 0,-5.5f, 0.3f, 16,0,0)
                .box(-3.5f,-8.5f,-2.5f, 7,9,5, Kind.SKIN)
                .box(-4.5f,-9.2f,-2.4f, 9,3,5, 0.25f, Kind.FLESH)
                .box(0.2f,-8.6f,-3, 4,5,1, Kind.FLESH_BRIGHT)
                .box(-4.2f,-8.6f,-3, 4,4,1, Kind.FLESH)
                .box(-4,-8.8f,2.5f, 8,5,1, Kind.FLESH)
            .bone("neck", "chest", 0,-8.6f,-0.8f, -12,0,0)
                .box(-1,-5,-1, 2,5,2, 0.25f, Kind.STALK)
            .bone("head", "neck", 0,-4.8f,0, 6,0,0)
                .box(-1.5f,-3.5f,-2, 3,4,3, Kind.HEAD)
            .bone("cap", "head", 0,-3.4f,-0.5f, 12,0,0)
                .box(-1.5f,-1.5f,-5, 11,2,11, Kind.CAP)
                .box(-7,-0.9f,-6, 9,2,9, Kind.CAP);

        // Strips hanging from the cap: pivot x, pivot z and y rotation for each.
        float[][] strips = { {8, -1, 0}, {5.5f, 3.6f, 30}, {1, -4.4f, -10},
                {-3.8f, 2f, 15}, {-8, -2.5f, -20}, {3.5f, -4.6f, 5} };
        // Each row makes strip0, strip1, ... under cap, all at pivot y 0.2 and each with one
        // 1x13x0 box.
        for (int i = 0; i < strips.length; i++) {
            float[] p = strips[i];
            b.bone("strip" + i, "cap", p[0], .2f, p[1], 0, p[2], 0)
                    .box(-.5f, 0, 0, 1, 13, 0, Kind.STRIP);
        }

        // -1 builds the right rig first, then +1 builds the left rig, mirrored.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("arm", "chest", -4.4f,-8, 0, -16,0,6)
                    .box(-1,-0.8f,-1, 2,8,2, 0.15f, Kind.SKIN)
                    .box(-1,-1,-1, 2,3,2, 0.4f, Kind.FLESH)
                .bone("forearm", "arm", 0,7.4f,0, -8,0,0)
                    .box(-1,0,-1, 2,8,2, Kind.LIMB_RED)
                    .box(-1,-0.8f,-1, 2,2,2, 0.3f, Kind.LIMB_RED)
                .bone("hand", "forearm", 0,7,0, 0,0,0)
                    .box(-1.5f,0,-1, 3,5,2, -0.1f, Kind.HAND);
        }
        // Back to unsided, so the bones below get no side prefix and their parents are taken as
        // written.
        b.side(0);

        // A copy of the cap held in the left hand, sharing the cap's UV rects.
        b.bone("hand_cap", "left_hand", 0, 4.5f, -1, 90, 0, 0);
        // The cap's boxes are all added by now. Copying their share keys puts the held cap on the
        // same UV rects as the cap itself.
        for (Box box : b.bones.get("cap").boxes) {
            b.current.boxes.add(new Box(box.x, box.y, box.z, box.w, box.h, box.d, box.grow, box.mirror, box.kind,
                    box.share));
        }

        // The mace, held in the right hand.
        b.bone("mace", "right_hand", 0,3,0, 0,0,0);
        b.bone("haft", "mace", 0,0,0, 0,0,0)
            .box(-0.5f,-0.5f,-34, 1,1,37, 0.15f, Kind.HAFT)
            .box(-0.5f,-0.5f,-3, 1,1,6, 0.45f, Kind.ROPE)
            .box(-1,-1,-35, 2,2,2, Kind.BRONZE)
            .box(-3,-3,-41, 6,6,6, Kind.BALL)
            .box(-4,-2,-40, 8,4,4, -0.4f, Kind.BALL)
            .box(-2,-4,-40, 4,8,4, -0.4f, Kind.BALL)
            .box(-2,-2,-42, 4,4,8, -0.4f, Kind.BALL)
            .box(-0.5f,-0.5f,-43.6f, 1,1,2, Kind.SPIKE)
            .box(-0.5f,-5.6f,-38.5f, 1,2,1, Kind.SPIKE)
            .box(-0.5f,3.6f,-38.5f, 1,2,1, Kind.SPIKE)
            .box(3.6f,-0.5f,-38.5f, 2,1,1, Kind.SPIKE)
            .box(-5.6f,-0.5f,-38.5f, 2,1,1, Kind.SPIKE)
            .box(2,-3,-41, 1,1,1, Kind.SPIKE).box(-3,-3,-41, 1,1,1, Kind.SPIKE)
            .box(2,2,-41, 1,1,1, Kind.SPIKE).box(-3,2,-41, 1,1,1, Kind.SPIKE)
            .box(2,-3,-36, 1,1,1, Kind.SPIKE).box(-3,-3,-36, 1,1,1, Kind.SPIKE)
            .box(2,2,-36, 1,1,1, Kind.SPIKE).box(-3,2,-36, 1,1,1, Kind.SPIKE);
        // A zero-wide box still takes a footprint of 2*(0+2) by 2+6, so 4x8.
        b.bone("rope_end", "haft", 0,0.5f,2.5f, 0,0,0)
            .box(0,0,-0.5f,  0,6,2, Kind.ROPE_END);

        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("thigh", "whole", -1.9f,0,0.2f, -6,0,2)
                    .box(-1.5f,-0.5f,-1.5f, 3,9,3, -0.2f, Kind.SKIN)
                .bone("shin", "thigh", 0,7.4f,0, 10,0,-2)
                    .box(-1,0,-1, 2,8,2, Kind.LIMB_RED)
                    .box(-1,-0.6f,-1.2f, 2,2,2, 0.3f, Kind.LIMB_RED)
                .bone("foot", "shin", 0,6.2f,0, -4,0,0)
                .box(-1.5f,0,-4, 3,1,5, Kind.FOOT);
        }
        b.side(0);

        return new ArrayList<>(b.bones.values());
    }

    // ---- construction DSL ---------------------------------------------------

    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0; // 0 = unsided, -1 = right rig, +1 = left rig (mirrored)
        String sideName = "";

        void side(int s) {
            this.side = s;
            this.sideName = s < 0 ? "right_" : s > 0 ? "left_" : "";
        }

        Builder bone(String name, String parent, float px, float py, float pz,
                     float rx, float ry, float rz) {
            String full = sideName + name;
            // Qualify the parent by the active side so both rigs stay mirrors.
            String fullParent = parent == null ? null
                    : (side != 0 && bones.containsKey(sideName + parent)) ? sideName + parent : parent;

            // Mirrored bones flip along the model's X axis.
            float sx = side > 0 ? -1 : 1;
            // On the left rig, pivot x, y rotation and z rotation change sign, and the rest stay.
            // left_arm's pivot x of -4.4 becomes 4.4, and its z rotation of 6 becomes -6.
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            // Putting a name that is already present replaces that bone but keeps its place in the
            // order.
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Map a left bone to its right twin's name, so the left rig's boxes
            // share their right rig twin's key.
            String base = current.name.startsWith("left_")
                    ? "right_" + current.name.substring("left_".length())
                    : current.name;
            // The index counts the boxes already on the bone, so both rigs must add their boxes in
            // the same order for twins to match. The first box of right_arm and the first box of
            // left_arm both get the key right_arm#0.
            String share = base + "#" + current.boxes.size();
            if (side > 0) {
                // Flip across x: the flipped box spans [-x-w, -x].
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }
    }

    // ---- atlas layout: shelves, tallest first -------------------------------

    /**
     * Lays the boxes out on the atlas in shelves, tallest first, then widest.
     *
     * <p>Boxes sharing a {@code share} key are laid out once and all take the
     * same seat.
     */
    private static void pack(List<Bone> bones, int texW, int texH) {
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone b : bones) for (Box bx : b.boxes)
            byShare.computeIfAbsent(bx.share, k -> new ArrayList<>()).add(bx);
        List<Box> order = new ArrayList<>();
        // The first box of each group stands for the whole group. Twins have equal w, h and d, so
        // its footprint fits them all.
        for (List<Box> g : byShare.values()) order.add(g.get(0));

        // Tallest first keeps each shelf close to the height of its boxes, so less space is
        // wasted.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, shelf = 0;
        for (Box bx : order) {
            // The footprint plus 1 pixel. The chest's 7x9x5 box needs 2*(7+5)+1=25 by 5+9+1=15.
            int bw = bx.texWidth() + 1;
            int bh = bx.texHeight() + 1; // 1px padding so neighbours never bleed
            // A box that would pass the right edge starts a new shelf below the tallest box of the
            // current shelf.
            if (x + bw > texW) { x = 0; y += shelf; shelf = 0; }
            // Fails while building rather than letting boxes overlap or run off the atlas.
            if (y + bh > texH) throw new IllegalStateException(
                    "The Lingzhi Guai's texture is full");
            places.put(bx, new int[]{x, y});
            x += bw;
            shelf = Math.max(shelf, bh);
        }
        // Every box in a share group takes the group's seat.
        for (List<Box> g : byShare.values()) {
            int[] at = places.get(g.get(0));
            for (Box b : g) { b.u = at[0]; b.v = at[1]; }
        }
    }
}
