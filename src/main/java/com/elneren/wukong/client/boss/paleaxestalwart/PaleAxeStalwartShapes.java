package com.elneren.wukong.client.boss.paleaxestalwart;

import static com.elneren.wukong.client.boss.paleaxestalwart.PaleAxeStalwartShapes.Kind.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The Pale-Axe Stalwart's bones and boxes, written out by hand. Each bone is
// given as a pivot [px,py,pz] and a rotation [rx,ry,rz] relative to its
// parent, followed by its boxes.
//
// Positions are in model pixels (16ths of a block), angles in degrees.
public final class PaleAxeStalwartShapes {

    /**
     * pack() lays every share group into a texture of this size. Raising either side lets more
     * groups fit before pack() throws.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int PAINT = 2;

    public static final float CHEST_LEAN = 10f;
    public static final float HEAD_BOW = 16f;

    public static final float AXE_AHEAD = 49f;
    public static final float AXE_BEHIND = 10f;
    public static final float CARRY_SLIDE = 16f;

    public enum Kind {
        FUR,
        SHAG,
        TUFT,
        SKULL,
        BROW,
        MUZZLE,
        NOSE,
        JAW,
        HORN,
        EAR,
        CLOAK,
        CLOTH,
        BELT,
        TASSET,
        STRAP,
        RING,
        BEAD,
        BEAD_BLUE,
        BEAD_RED,
        BEAD_AMBER,
        TUSK,
        BRASS,
        BRACER,
        HAND,
        CLAW,
        HOOF,
        HAFT,
        GRIP,
        BRONZE,
        IRON,
        BEAST,
        BLADE,
    }

    /**
     * One cuboid in its bone's space. x, y and z give the lowest corner, and w, h and d give the
     * size in whole pixels. grow inflates the box on every side (a negative value shrinks it) but
     * does not change its texture area.
     */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        // Boxes with the same share key use the same texture area; a left-side
        // box shares with its right-side twin.
        public final String share;

        /**
         * The corner of this box's texture area. It stays 0 until pack() runs, and after that it
         * is equal for every box with the same share key.
         */
        public int u, v;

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
         * The area the standard box unwrap needs. The belly fur, 16x8x12, takes 2*(16+12)=56 by
         * 12+8=20. A flat 4x4x0 ring takes 8 by 4.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        public int texHeight() {
            return d + h;
        }
    }

    /**
     * Pivot and rotation are relative to the bone named by parent. Only the root, whole, has a
     * null parent.
     */
    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px, py, pz, rx, ry, rz;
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

    private static List<Bone> boss;

    /**
     * The list is built and packed on the first call, and every later call gets that same list.
     * synchronized keeps two threads from building at once. All callers share the Box objects
     * whose u and v pack() writes.
     */
    public static synchronized List<Bone> boss() {
        if (boss == null) {
            boss = build();
            // pack() has to run after build(). Until it does, every u and v is 0.
            pack(boss, TEX_W, TEX_H);
        }
        return boss;
    }

    /** The part builder, which does the mirroring and the naming so the anatomy
     * can be written down clean. */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        /**
         * -1 is the right side, 1 the left and 0 unpaired. The value stays set until changed, so
         * each side loop must end with side(0). Otherwise every later bone gets a prefix, and left
         * ones get mirrored.
         */
        int side = 0;
        String sideName = "";

        void side(int s) {
            this.side = s;
            this.sideName = s < 0 ? "right_" : (s > 0 ? "left_" : "");
        }

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = sideName + name;
            // On a side, the parent becomes its same-side twin if that twin is already declared,
            // and stays the plain name otherwise. So right_claw_tip hangs off right_claw, but
            // right_claw hangs off pendant. A paired parent must therefore be declared before its
            // children. The parent is not checked to exist.
            String fullParent = parent == null ? null
                    : (side != 0 && bones.containsKey(sideName + parent) ? sideName + parent : parent);
            // The left side is mirrored across X. px and the Y and Z turns change sign; the X
            // pitch and the Y and Z offsets stay. The right arm pivots at x -13 with rz 8, and the
            // left at 13 with rz -8.
            float sx = side > 0 ? -1 : 1;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // A left box takes the key of the right box with the same index, for example
            // right_horn#0, so both sides share one texture area. This holds only while both sides
            // add their boxes in the same order.
            String baseName = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5)
                    : current.name;
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // A box spans x to x+w, so its mirror spans -x-w to -x. The horn's -3..0 becomes
                // 0..3. Only left-side boxes are flagged as mirrored.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }
    }

    // Paired parts are entered once per side: side -1 names them "right_xxx"
    // at plain X, side 1 mirrors them onto "left_xxx". Boxes are given by
    // their lowest corner plus the size.
    private static List<Bone> build() {
        Builder b = new Builder();

        // The root of the model; everything else hangs off it.
        b.bone("whole", null, 0, -0.5f, 0, 0, 0, 0);

        b.bone("belly", "whole", 0, 0, 0, 0, 0, 0)
                .box(-8, -6.5f, -6, 16, 8, 12, FUR)
                // The belt.
                .box(-8.5f, -2, -6.5f, 17, 4, 13, 0.15f, BELT);

        b.bone("ring", "belly", 2.5f, 1.4f, -6.9f, 0, 0, 0)
                .box(-2, 0, 0, 4, 4, 0, RING);

        b.bone("ring_small", "belly", 5.2f, 1.6f, -6.6f, 0, -20f, 0)
                .box(-1.5f, 0, 0, 3, 3, 0, RING);

        b.bone("tasset", "belly", 8.2f, 0, -1.5f, 0, 0, -14f)
                .box(-0.5f, 0, -4, 1, 8, 8, TASSET);

        // The cloth panels hanging below the belt: front, side and back.
        b.bone("apron", "belly", -2.5f, 1.8f, -6.7f, 0, 0, 0)
                .box(-5, 0, -0.5f, 10, 17, 1, CLOTH);
        b.bone("apron_side", "belly", -8.8f, 1.8f, 0, 0, 0, 6f)
                .box(-0.5f, 0, -4.5f, 1, 15, 9, CLOTH);
        b.bone("apron_back", "belly", 0, 1.8f, 6.7f, 0, 0, 0)
                .box(-7, 0, -0.5f, 14, 14, 1, CLOTH);

        // Two flat straps hanging from the belt.
        b.bone("strap", "belly", 4.2f, 2, -6.6f, 0, 0, -3)
                .box(-0.5f, 0, 0, 1, 14, 0, STRAP)
                .box(1.3f, 0, 0.2f, 1, 12, 0, STRAP);

        // The chest, leaned forward by CHEST_LEAN degrees.
        b.bone("chest", "belly", 0, -6.0f, 0.5f, 10, 0, 0)
                .box(-10, -9, -7, 20, 9, 13, FUR)
                .box(-11, -12.5f, -7, 22, 5, 12, FUR)
                .box(-6, -14.5f, -4, 12, 3, 9, FUR)
                // The cloak over his back and both front sides; there is no
                // front panel.
                .box(-11.5f, -13f, 5.4f, 23, 14, 1, CLOAK)
                .box(-12f, -12.5f, -7.6f, 5, 15, 1, CLOAK)
                .box(7f, -12.5f, -7.6f, 5, 15, 1, CLOAK);

        // The cloak's tail, hanging off the chest so it shares its lean.
        b.bone("cloak_tail", "chest", 0, 0.5f, 6.0f, 6.0f, 0, 0)
                .box(-11f, 0, -0.5f, 22, 12, 1, CLOAK);

        // A string of beads across the chest.
        b.bone("beads", "chest", 5.5f, -11f, -7.3f, 0, 0, 40f)
                .box(-0.8f, 0, -0.8f, 2, 2, 2, -0.2f, BEAD)
                .box(-0.8f, 1.9f, -0.8f, 2, 2, 2, -0.2f, BEAD)
                .box(-0.8f, 3.8f, -0.8f, 2, 2, 2, -0.2f, BEAD_BLUE)
                .box(-0.8f, 5.7f, -0.8f, 2, 2, 2, -0.2f, BEAD)
                .box(-0.8f, 7.6f, -0.8f, 2, 2, 2, -0.2f, BEAD_RED)
                .box(-0.8f, 9.5f, -0.8f, 2, 2, 2, -0.2f, BEAD)
                .box(-0.8f, 11.4f, -0.8f, 2, 2, 2, -0.2f, BEAD_AMBER)
                .box(-0.8f, 13.3f, -0.8f, 2, 2, 2, -0.2f, BEAD);

        // The brass pendant on the chest.
        b.bone("pendant", "chest", -4.4f, -8.4f, -7.9f, 0, 0, 90f)
                .box(-1.5f, -1.5f, 0, 3, 3, 0, BRASS);
        // Two ivory claws hanging from the pendant, one per side.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("claw", "pendant", -0.6f, 1.0f, -0.2f, 0, 0, 34f)
                    .box(-0.5f, 0, -0.5f, 1, 4, 1, 0.1f, TUSK);
            b.bone("claw_tip", "claw", 0, 3.6f, 0, 0, 0, -70f)
                    .box(-0.5f, 0, -0.5f, 1, 3, 1, -0.05f, TUSK);
        }
        b.side(0);

        // The hood, drawn back onto the shoulders.
        b.bone("hood", "chest", 0, -12.5f, -0.5f, 0, 0, 0)
                .box(-8, -2.5f, -6, 16, 5, 13, 0.2f, CLOAK)
                .box(-6.5f, -4.5f, 2.5f, 13, 3, 5, CLOAK);

        // The head, bowed by HEAD_BOW degrees.
        b.bone("head", "chest", 0, -10.7f, -5.7f, HEAD_BOW, 0, 0)
                .box(-5.5f, -10, -9.5f, 11, 10, 11, SKULL)
                // the line of the brows
                .box(-6, -9.4f, -10.2f, 12, 3, 3, BROW)
                // The shaggy hair around the back and top of the head.
                .box(-7.5f, -8, -3.0f, 15, 12, 11, SHAG)
                .box(-5, -12, -9.0f, 10, 3, 8, SHAG);
        // The muzzle with the nose, and the jaw hung below it.
        b.bone("muzzle", "head", 0, -3.0f, -9.0f, 14, 0, 0)
                .box(-4, -1.5f, -6.5f, 8, 6, 7, MUZZLE)
                .box(-4, 1.0f, -8.0f, 8, 4, 2, NOSE);
        b.bone("jaw", "muzzle", 0, 4.5f, -0.5f, 0, 0, 0)
                .box(-3.5f, 0, -6.5f, 7, 2, 7, JAW);
        // The beard hangs off the jaw bone so it moves with the mouth.
        b.bone("beard", "jaw", 0, 1.6f, -1.5f, 14, 0, 0)
                .box(-5, 0, 0, 10, 5, 0, TUFT);

        // A short forelock over the brow.
        b.bone("forelock", "head", 0, -11.4f, -8.6f, -12f, 0, 0)
                .box(-5, -1, 0, 10, 4, 0, TUFT);
        // The mane down the back of the head.
        b.bone("mane", "head", 0, -9f, 6.5f, 28f, 0, 0)
                .box(-7.5f, 0, 0, 15, 14, 0, TUFT);

        // The sides of the head: cheek tufts and the horns.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("cheek", "head", -6, -6.5f, -6, 0, -16f, 12f)
                    .box(0, -2, -1, 0, 12, 9, TUFT);
            // The main horn, in three segments.
            b.bone("horn", "head", -4.4f, -9.8f, -4f, 0, 0, 32f)
                    .box(-3, -1.5f, -1.5f, 3, 3, 3, 0.2f, HORN);
            b.bone("horn_mid", "horn", -2.8f, 0, 0, 0, -28f, 34f)
                    .box(-3, -1.0f, -1.0f, 3, 2, 2, 0.2f, HORN);
            b.bone("horn_tip", "horn_mid", -2.8f, 0, 0, 0, -45f, 44f)
                    .box(-3, -1.0f, -1.0f, 3, 2, 2, -0.3f, HORN);
            // The small lower horn, in two segments.
            b.bone("horn_low", "head", -5.0f, -7.4f, -5.4f, 0, -32f, -4f)
                    .box(-3, -1.0f, -1.0f, 3, 2, 2, -0.2f, HORN);
            b.bone("horn_low_tip", "horn_low", -2.2f, 0, 0, 0, -30f, 14f)
                    .box(-2, -0.5f, -0.5f, 2, 1, 1, 0.1f, HORN);
        }
        b.side(0);

        // The arms.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("arm", "chest", -13, -9f, -0.5f, -10, 0, 8)
                    .box(-4, -2, -4, 8, 12, 8, FUR);
            // The cloak over the shoulder.
            b.bone("cape", "arm", 0, 0, 0, 0, 0, 0)
                    .box(-5, -3.5f, -5, 10, 11, 10, 0.3f, CLOAK);
            b.bone("forearm", "arm", 0, 10, 0, -12, 0, 0)
                    .box(-3.5f, 0, -3.5f, 7, 12, 7, FUR)
                    .box(-4, 2.5f, -4, 8, 9, 8, 0.1f, BRACER)
                    .box(-4.5f, 1.5f, -4.5f, 9, 2, 9, BRACER);
            b.bone("hand", "forearm", 0, 11.5f, 0, 0, 0, 0)
                    .box(-3.5f, 0, -3.5f, 7, 6, 7, HAND)
                    // Three claws on each hand.
                    .box(-3.6f, 5.2f, -3.8f, 2, 2, 2, -0.2f, CLAW)
                    .box(-1, 5.4f, -3.9f, 2, 2, 2, -0.2f, CLAW)
                    .box(1.6f, 5.2f, -3.8f, 2, 2, 2, -0.2f, CLAW);
        }
        b.side(0);

        // The axe hangs off the right hand bone, so it follows the hand.
        b.bone("axe", "right_hand", 0, 3.2f, 0, 0, 0, 0);
        // The haft lies along Z, from -44 to 6, with the head at negative Z. StalwartPose.axe()
        // twists the haft about this axis and slides it along it.
        b.bone("haft", "axe", 0, 0, 0, 0, 0, 0)
                // The haft itself.
                .box(-1.5f, -1.5f, -44, 3, 3, 50, HAFT)
                // The grip.
                .box(-1.5f, -1.5f, -2.5f, 3, 3, 6, 0.3f, GRIP)
                // Rings along the haft.
                .box(-2, -2, -13, 4, 4, 1, BRONZE)
                .box(-2, -2, -24, 4, 4, 1, BRONZE)
                .box(-2, -2, -33, 4, 4, 2, BRONZE)
                // The iron pommel at the butt.
                .box(-2.5f, -2.5f, 6, 5, 5, 3, IRON)
                .box(-1.5f, -1.5f, 9, 3, 3, 1, IRON)
                // The beast head near the top of the haft.
                .box(-3, -4, -42, 6, 7, 9, BEAST)
                .box(-2.5f, -7.5f, -41, 5, 4, 7, BEAST)
                // The tip at the top end.
                .box(-1.0f, -1.0f, -48, 2, 2, 4, 0.2f, BRONZE)
                .box(-0.5f, -0.5f, -50, 1, 1, 2, BRONZE)
                // The blade, as two flat planes side by side.
                .box(-0.45f, 2.5f, -46.5f, 0, 15, 19, BLADE)
                .box(0.45f, 2.5f, -46.5f, 0, 15, 19, BLADE);

        // The legs.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("thigh", "whole", -4.8f, 0, 0.5f, -6, 0, 3)
                    .box(-4, -1, -4.5f, 8, 12, 9, FUR)
                    .box(-4.4f, 2, -4.5f, 0, 13, 9, TUFT);
            b.bone("shin", "thigh", 0, 10.3f, 0, 10, 0, -2)
                    .box(-3, 0, -3.5f, 6, 10, 7, FUR)
                    // A flat tuft down the back of the shin.
                    .box(-3.2f, 1, 3.4f, 6, 8, 0, TUFT);
            b.bone("hoof", "shin", 0, 10.5f, 0, -4, 0, -1)
                    .box(-3.5f, -0.8f, -4, 7, 2, 8, FUR)
                    .box(-3, 0.8f, -4.5f, 6, 3, 7, HOOF);
        }
        b.side(0);

        // Declaration order is kept, so in this list every parent comes before its children.
        return new ArrayList<>(b.bones.values());
    }

    // Lays out one texture area per share key in rows, tallest boxes first.
    private static void pack(List<Bone> bones, int texW, int texH) {
        // Insertion order is kept, and List.sort is stable. Ties therefore keep declaration order,
        // and the layout is the same on every build.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            // Only the first box of each group is placed. A left box has the same size as its
            // right twin, so the whole group fits the same area.
            order.add(group.get(0));
        }
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One extra pixel leaves a gap right of and below each area. The belly fur takes 57 by
            // 21.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // A box that overflows the row starts a new row, just below the tallest box in the
            // current one.
            if (x + w > texW) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Throwing stops any area from being placed past the bottom of the texture.
            if (y + h > texH) {
                throw new IllegalStateException("The Pale-Axe Stalwart's texture is full");
            }
            places.put(box, new int[] { x, y });
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }

        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private PaleAxeStalwartShapes() {
    }
}
