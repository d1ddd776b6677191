package com.elneren.wukong.client.boss.oldginseng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each entry describes a boss part to the model builder and renderer.
 */
public final class OldGinsengShapes {
    /**
     * Sizes of the boss texture that pack() fills. Once the rows run past TEX_H, building the boss
     * throws.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 128;
    public static final int SPROUT_TEX_W = 128;
    public static final int SPROUT_TEX_H = 64;

    public static final int PAINT = 2;
    /**
     * Used negated as the Z rotation of the strap across the chest.
     */
    public static final float CHEST_HUNCH = 38.0F;

    public enum Kind {
        ROOT, FACE, BROW, NOSE, JAW, BEARD, HAIR, FIBER, LEAF, STEM, BERRY, CLOTH, STRAP, GOURD, FIST, FOOT
    }

    /**
     * A bone of the hierarchy. parent names a bone built earlier in the same list, or is null for
     * the root. For left_ bones, position and rotation are stored already mirrored.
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

    /**
     * A textured box of a bone. Boxes of left_ bones are mirrored and share the texture area
     * of the matching right_ box through the same share key.
     */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        public final String share;
        /**
         * Texture corner written by pack(). It stays 0 until the list is packed, and all boxes of
         * one share key end up with the same value.
         */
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

        /**
         * Width of the unfolded texture strip: two widths and two depths side by side. The 14×8×11
         * trunk takes 2 * (14 + 11) = 50 pixels.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        /**
         * Height of the strip: a row of depth d above a row of height h. The trunk takes 11 + 8 =
         * 19.
         */
        public int texHeight() {
            return d + h;
        }
    }

    /**
     * Collects bones in creation order. A sided parent is only found if it was created earlier, so
     * each pass must build the parent before the child.
     */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0;
        String sideName = "";

        /**
         * Negative gives right_, positive gives left_, zero gives trunk bones. The side must be
         * set back to 0 after a sided loop, or later bones get a prefix and mirroring.
         */
        void side(int s) {
            this.side = s;
            this.sideName = s < 0 ? "right_" : s > 0 ? "left_" : "";
        }

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = sideName + name;
            // The parent gets the side prefix only if a sided bone of that name exists; otherwise it is a trunk bone
            String fullParent = parent == null ? null
                    : bones.containsKey(sideName + parent) && side != 0 ? sideName + parent : parent;
            // left_ bones are mirrored across X
            float sx = side > 0 ? -1F : 1F;
            // Mirroring flips X. px and the Y and Z rotations change sign, and rx stays. A right
            // arm at px -7.6 with rz 12 becomes a left arm at 7.6 with rz -12.
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            // A repeated full name replaces the earlier bone but keeps its first place in the
            // order.
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0F, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // left_ and right_ parts share an area: the key uses the right_ name
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            // The key is the bone name plus the box index. Left and right bones must therefore add
            // their boxes in the same order, so each pair lands on one texture area. Trunk boxes
            // each get a key of their own.
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // The box is flipped about X with its width kept. x = -2.5 with w = 5 gives -2.5
                // again, and x = 0 with w = 6 gives -6.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }
    }

    /**
     * Built on first use under the class lock. pack() writes u and v into these same Box objects,
     * so every caller gets the one packed list.
     */
    private static List<Bone> boss;
    private static List<Bone> sprout;

    /**
     * The bones of the boss, built and packed into its texture on first use.
     */
    public static synchronized List<Bone> boss() {
        if (boss == null) {
            boss = buildBoss();
            pack(boss, TEX_W, TEX_H);
        }
        return boss;
    }

    /**
     * The bones of the sprout, built and packed into its texture on first use.
     */
    public static synchronized List<Bone> sprout() {
        if (sprout == null) {
            sprout = buildSprout();
            pack(sprout, SPROUT_TEX_W, SPROUT_TEX_H);
        }
        return sprout;
    }

    private static List<Bone> buildBoss() {
        Builder b = new Builder();

        // Root of the hierarchy and the body standing on the legs
        b.bone("whole", null, 0F, 11.3F, 1F, 0F, 0F, 0F);
        b.bone("belly", "whole", 0F, 0F, 0F, 6F, 0F, 0F)
                .box(-7, -7, -5.5F, 14, 8, 11, Kind.ROOT) // trunk, hunched slightly
                .box(-7.5F, -3, -6, 15, 6, 12, 0.25F, Kind.CLOTH); // robe around the waist
        b.bone("skirt_front", "belly", 0F, 2.6F, -6.3F, -6F, 0F, 0F)
                .box(-6.5F, 0, -0.5F, 13, 6, 1, Kind.CLOTH);
        b.bone("skirt_back", "belly", 0F, 2.6F, 6.3F, 6F, 0F, 0F)
                .box(-6.5F, 0, -0.5F, 13, 6, 1, Kind.CLOTH);
        // Twin gourds hanging from the waist
        b.bone("gourds", "belly", -5.6F, -0.5F, -4F, 0F, 0F, 8F)
                .box(-1, 0, -1, 2, 3, 2, Kind.GOURD)
                .box(0.3F, 0.8F, 0.6F, 2, 2, 2, Kind.GOURD);

        // Chest rising out of the cloth
        b.bone("chest", "belly", 0F, -6.5F, 0.5F, 32F, 0F, 0F)
                .box(-8, -9, -6, 16, 9, 12, Kind.ROOT)
                .box(-6.5F, -10.5F, -2, 13, 2, 9, Kind.ROOT) // raised ridge on top of the chest
                .box(-6, -9, 6.2F, 12, 11, 0, Kind.FIBER)  // fibers on the back
                .box(-8.2F, -8.5F, -5, 0, 10, 10, Kind.FIBER) // fibers on the sides
                .box(8.2F, -8.5F, -5, 0, 10, 10, Kind.FIBER);

        // Strap crossing the chest
        b.bone("strap", "chest", 0F, -4.6F, -6.3F, 0F, 0F, -CHEST_HUNCH)
                .box(-1.5F, -8.5F, -0.5F, 3, 17, 1, Kind.STRAP);

        // The head with brow and nose
        b.bone("head", "chest", 0F, -6F, -6F, -32F, 0F, 0F)
                .box(-4, -7.5F, -7, 8, 8, 8, Kind.FACE)
                .box(-4.5F, -6, -7.8F, 9, 2, 2, Kind.BROW)
                .box(-1, -4.6F, -8.6F, 2, 3, 2, Kind.NOSE);
        // Jaw at the bottom of the face
        b.bone("jaw", "head", 0F, 0F, -1F, 0F, 0F, 0F)
                .box(-3.5F, 0, -6, 7, 2, 6, Kind.JAW);
        // Long beard hanging down from under the chin
        b.bone("beard", "jaw", 0F, 1F, -5.6F, 4F, 0F, 0F)
                .box(-5, 0, -0.4F, 10, 14, 0, Kind.BEARD)
                .box(-4, 0.5F, 0.8F, 8, 12, 0, Kind.BEARD);
        // Right (-1) first, then left (1). The left boxes reuse the texture areas placed for the
        // right ones.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            // Mustache sweeping out to the side of the face
            b.bone("whisker", "jaw", -3.8F, 0.5F, -4F, 6F, 0F, -12F)
                    .box(0, 0, -2, 0, 12, 6, Kind.BEARD);
            // Hair hanging down over the ears
            b.bone("hair_side", "head", -4.2F, -7, -3F, 0F, 0F, -28F)
                    .box(0, -2, -4, 0, 10, 9, Kind.HAIR);
        }
        // Back to trunk bones. Without this, hair_back would become a mirrored left_hair_back.
        b.side(0);
        b.bone("hair_back", "head", 0F, -7.5F, 1.2F, 30F, 0F, 0F)
                .box(-5, -1, 0, 10, 15, 0, Kind.HAIR);
        b.bone("hair_top", "head", 0F, -7.4F, -2.5F, -58F, 0F, 0F)
                .box(-5, -7, 0, 10, 7, 0, Kind.HAIR);

        // A sprig growing from the head with berries on top
        b.bone("plant", "head", 0.5F, -7.4F, -3F, -8F, 0F, 6F)
                .box(-0.5F, -10, -0.5F, 1, 10, 1, Kind.STEM)
                .box(-1, -12, -1, 2, 2, 2, Kind.BERRY)
                .box(0.3F, -13, -0.8F, 1, 1, 1, Kind.BERRY)
                .box(-1.4F, -12.8F, 0.2F, 1, 1, 1, Kind.BERRY);
        // Two layers of leaves: one up top and one lower and turned
        b.bone("leaves", "plant", 0F, -6F, 0F, 0F, 0F, 0F)
                .box(-5, 0, -5, 10, 0, 10, Kind.LEAF);
        b.bone("leaves_low", "plant", 0F, -3F, 0F, 8F, 40F, -6F)
                .box(-4, 0, -4, 8, 0, 8, Kind.LEAF);

        // A second shoot leaning off to the other side
        b.bone("plant2", "head", -2F, -7.2F, -1F, 10F, 0F, -26F)
                .box(-0.5F, -8, -0.5F, 1, 8, 1, Kind.STEM)
                .box(-1, -10, -1, 2, 2, 2, Kind.BERRY);
        b.bone("leaves2", "plant2", 0F, -5F, 0F, 0F, 20F, 0F)
                .box(-4, 0, -4, 8, 0, 8, Kind.LEAF);

        // Thick root arms ending in fists
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("arm", "chest", -7.6F, -7.5F, -1.5F, -12F, 0F, 12F)
                    .box(-2.5F, -1.5F, -2.5F, 5, 9, 5, Kind.ROOT);
            b.bone("forearm", "arm", 0F, 7.5F, 0F, -16F, 0F, -4F)
                    .box(-2.5F, 0, -2.5F, 5, 8, 5, Kind.ROOT)
                    .box(-2.7F, 2, -2.6F, 0, 9, 5, Kind.FIBER); // fibers hanging off the forearm
            b.bone("fist", "forearm", 0F, 7.6F, 0F, 10F, 0F, 0F)
                    .box(-3, 0, -3, 6, 5, 6, Kind.FIST);
        }

        // Two root legs ending in feet
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("thigh", "whole", -4F, 0F, 0.5F, -12F, 0F, 4F)
                    .box(-3, 0, -3, 6, 7, 6, Kind.ROOT);
            b.bone("shin", "thigh", 0F, 6F, 0F, 18F, 0F, -2F)
                    .box(-2.5F, 0, -2.5F, 5, 6, 5, Kind.ROOT)
                    .box(-2.7F, 0.5F, -2.6F, 0, 7, 5, Kind.FIBER);
            b.bone("foot", "shin", 0F, 5.5F, 0F, -6F, 0F, -2F)
                    .box(-3, 0, -6, 6, 2, 8, Kind.FOOT);
        }
        b.side(0);
        // Bones come out in creation order, so every parent comes before its children.
        return new ArrayList<>(b.bones.values());
    }

    private static List<Bone> buildSprout() {
        Builder b = new Builder();
        b.bone("whole", null, 0F, 13F, 0F, 0F, 0F, 0F);
        // Trunk as one column, leaning forward
        b.bone("body", "whole", 0F, 0F, 0F, 30F, 0F, 0F)
                .box(-3.5F, -7, -2.5F, 7, 7, 5, Kind.ROOT);
        // Head
        b.bone("head", "body", 0F, -6.5F, -2F, -28F, 0F, 0F)
                .box(-3, -5, -5, 6, 5, 5, Kind.FACE);
        // Jaw with a beard
        b.bone("jaw", "head", 0F, 0F, -0.5F, 0F, 0F, 0F)
                .box(-2.5F, 0, -4.4F, 5, 2, 4, Kind.JAW);
        b.bone("beard", "jaw", 0F, 1F, -4.2F, 6F, 0F, 0F)
                .box(-3.5F, 0, 0, 7, 9, 0, Kind.BEARD);
        b.bone("hair_back", "head", 0F, -5F, 0F, 24F, 0F, 0F)
                .box(-4, -1, 0, 8, 10, 0, Kind.HAIR);
        b.bone("hair_top", "head", 0F, -5F, -2.5F, -55F, 0F, 0F)
                .box(-4, -6, 0, 8, 6, 0, Kind.HAIR);
        // Sprig sticking up off the head
        b.bone("plant", "head", 0F, -5F, -2F, -10F, 0F, 8F)
                .box(-0.5F, -7, -0.5F, 1, 7, 1, Kind.STEM)
                .box(-1, -9, -1, 2, 2, 2, Kind.BERRY);
        b.bone("leaves", "plant", 0F, -4.5F, 0F, 0F, 30F, 0F)
                .box(-3.5F, 0, -3.5F, 7, 0, 7, Kind.LEAF);
        // Root arms with balled hands
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("arm", "body", -3.5F, -6F, -1F, -40F, 0F, 14F)
                    .box(-1, -1, -1, 2, 8, 2, Kind.ROOT);
            b.bone("forearm", "arm", 0F, 6.8F, 0F, -20F, 0F, -6F)
                    .box(-1, 0, -1, 2, 8, 2, Kind.ROOT)
                    .box(-1.1F, 1, -1, 0, 7, 3, Kind.FIBER);
            b.bone("hand", "forearm", 0F, 7.6F, 0F, 10F, 0F, 0F)
                    .box(-1.5F, 0, -1.5F, 3, 3, 3, Kind.FIST);
        }
        // Root legs with flat feet
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("thigh", "whole", -2F, 0F, 0F, -22F, 0F, 6F)
                    .box(-1, 0, -1, 2, 6, 2, Kind.ROOT);
            b.bone("shin", "thigh", 0F, 5.5F, 0F, 34F, 0F, -4F)
                    .box(-1, 0, -1, 2, 5, 2, Kind.ROOT);
            b.bone("foot", "shin", 0F, 4.6F, 0F, -12F, 0F, -2F)
                    .box(-1.5F, 0, -3, 3, 1, 4, Kind.FOOT);
        }
        b.side(0);
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Shelf packing: boxes sorted by texture height, then width, and placed row by row in the texture.
     * Boxes with the same share key are placed once and all get that place.
     */
    private static void pack(List<Bone> bones, int texW, int texH) {
        // LinkedHashMap keeps groups in first-seen order. Since the sort below is stable, boxes of
        // equal size keep their build order and the layout is the same on every run.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            // Only the first box of each group is sized and placed. For sided pairs that is the
            // right_ box, which is built before the left.
            order.add(group.get(0));
        }
        // Tallest first, then widest, so the first box of each row sets that row's height.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One pixel of gap right of and below each strip keeps areas apart. A 50×19 strip
            // takes 51×20.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // Start a new row below the tallest box of the current one.
            if (x + w > texW) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Only the height is checked. Running out of rows fails instead of overlapping areas.
            if (y + h > texH) {
                throw new IllegalStateException("Old Ginseng Guai's texture is full");
            }
            // Box does not override equals or hashCode, so this map is keyed by the object itself.
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every box of a share group gets the place of the group's first box
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private OldGinsengShapes() {
    }
}
