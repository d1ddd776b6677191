/*
 * Builds a fixed skeleton of named bones, each holding boxes in bone-local space, and then lays
 * out one texture atlas for all of those boxes. bones() runs build and then pack once, under a
 * lock, and returns the same list on every later call. Builder writes each symmetric limb once for
 * the right side and mirrors it to the left by flipping offsets, rotations and box positions. pack
 * groups boxes by share key, so a mirrored box reuses its twin's patch, and assigns every box a
 * u,v corner inside the 256 by 128 atlas.
 */
package com.elneren.wukong.client.boss.earthwolf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用方块拼出封禁之狼的骨架, 并为全部方块打包出一张贴图图集。
 */
public final class EarthWolfShapes {

    /** 方块在图集中的用处。 */
    public enum Kind {
        SKIN,    // 腹部表皮
        ROOTY,   // 躯干与上肢
        BELLY,   // 腹底
        ROOT,    // 小腿、脚、前臂与爪掌
        BONE,    // 头骨
        KNOB,    // 颅顶骨突
        JAW,     // 下颌骨
        FANG,    // 獠牙
        TONGUE,  // 舌
        NOSE,    // 鼻梁
        FUNGUS,  // 骨刺、菌肿、尾梢
        CLAW,    // 指爪
        TAIL     // 尾巴
    }

    /** 一枚方块, 位于骨头的本地坐标系。 */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        /** 共享键相同的方块使用同一片贴图。 */
        public final String share;
        /**
         * Left mutable because pack fills them in after construction; every box with the same
         * share key gets the same corner.
         */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d,
                float grow, boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror;
            this.kind = kind; this.share = share;
        }

        /**
         * Width of the unfolded box net: two side faces and two end faces in a row. For example,
         * the 7x11x9 thigh box needs 32 texels.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        /**
         * A strip of depth for the top and bottom faces above a strip of height for the sides. For
         * the thigh box that is 9 + 11 = 20.
         */
        public int texHeight() {
            return d + h;
        }
    }

    /** 一块骨头: 自身在父关节处的偏移, 朝向, 以及落在其上的方块。 */
    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent,
                float px, float py, float pz,
                float rx, float ry, float rz) {
            this.name = name;
            this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    public static final int TEX_W = 256;
    public static final int TEX_H = 128;
    public static final int PAINT = 2;

    /**
     * Only read or written inside the synchronized bones(), so concurrent first calls build the
     * skeleton only once.
     */
    private static List<Bone> cached;

    /** 骨架清单, 首次调用时生成并打包贴图。 */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /** 建造器: 盒体落在骨的本地空间, 对称部位按右侧书写, 左侧镜像生成。 */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        /**
         * Negative means right, positive means left, and zero means a centred part that is neither
         * prefixed nor mirrored.
         */
        int side = 0;
        String sideName = "";

        void side(int s) {
            side = s;
            sideName = s < 0 ? "right_" : s > 0 ? "left_" : "";
        }

        Builder bone(String name, String parent,
                float px, float py, float pz,
                float rx, float ry, float rz) {
            String full = sideName + name;
            // On a sided pass, the parent gets the side prefix only when a bone with that prefixed
            // name already exists. So left shin hangs from left_thigh, but left thigh still hangs
            // from the shared hips.
            String fullParent = parent == null ? null
                    : bones.containsKey(sideName + parent) && side != 0
                            ? sideName + parent : parent;
            // Mirroring across the YZ plane negates the x offset and the y and z rotations but
            // keeps the x rotation. For example, the thigh pivot at x -5 becomes +5 on the left.
            float sx = side > 0 ? -1 : 1;
            current = new Bone(full, fullParent,
                    px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z,
                int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0, kind);
        }

        Builder box(float x, float y, float z,
                int w, int h, int d, float grow, Kind kind) {
            // Maps a left bone's name back to its right twin. A left box then gets the same share
            // key as the right box at the same index, for example right_foot#2 for both feet, and
            // so reuses that texture.
            String base = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5) : current.name;
            String id = base + "#" + current.boxes.size();
            if (side > 0) {
                // Reflects the span [x, x+w] to [-x-w, -x] and flags the box as mirrored. For
                // example, a claw at x -2.3 with width 1 moves to x 1.3.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, id));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, id));
            }
            return this;
        }

        /** 显式成对, 左右两枚共用一片贴图。 */
        Builder pair(float x, float y, float z,
                int w, int h, int d, float grow, Kind kind) {
            // Both halves get one key, taken from the box count before adding. The next box's
            // index therefore skips past the pair and stays unique.
            String id = current.name + "#" + current.boxes.size();
            current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, id));
            current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, id));
            return this;
        }

        /** 刺: 一骨一枚, 枝尖的菌肿另算一枚。 */
        Builder spike(String name, String parent,
                float px, float py, float pz,
                float rx, float ry, float rz, int length) {
            // The shaft rises from the pivot toward negative y by the given length. A unit cube,
            // grown by 0.15, sits just beyond the tip.
            bone(name, parent, px, py, pz, rx, ry, rz)
                    .box(-1, -length, -1, 2, length, 2, Kind.FUNGUS)
                    .box(-0.5f, -length - 1, -0.5f, 1, 1, 1, 0.15f, Kind.FUNGUS);
            return this;
        }
    }

    /** 生成骨架。 */
    private static List<Bone> build() {
        Builder b = new Builder();

        // ---- 身躯: 根骨、臀部与尾巴 ----
        b.bone("whole", null, 0, 7, 5, 0, 0, 0);

        // The hips box spans x -6.5 to 6.5, so it is centred on the bone's pivot.
        b.bone("hips", "whole", 0, 0, 0, 0, 0, 0)
         .box(-6.5f, -6, -1, 13, 12, 12, Kind.ROOTY)
         .box(-5.5f, 5, 0, 11, 2, 9, Kind.BELLY);
        b.spike("hip_spike", "hips", 1.5f, -5.5f, 3, 15, 0, -20, 4);

        b.bone("tail1", "hips", 0, -3.5f, 10.5f, -35, 0, 0)
         .box(-1.5f, -1.5f, -0.5f, 3, 3, 10, Kind.TAIL);
        b.bone("tail2", "tail1", 0, 0, 9, 15, 0, 0)
         .box(-1, -1, -0.5f, 2, 2, 10, Kind.TAIL);
        b.bone("tail3", "tail2", 0, 0, 9, 18, 0, 0)
         .box(-1, -1, -0.5f, 2, 2, 8, Kind.TAIL)
         .box(-1.5f, -1.5f, 7, 3, 3, 4, Kind.FUNGUS);

        // ---- 后腿: 大腿、小腿、跗关节与脚爪 ----
        for (int s : new int[]{-1, 1}) {
            // The right pass runs first, so all left bones and boxes are made second and take
            // share keys that match boxes already built.
            b.side(s);
            b.bone("thigh", "hips", -5, 0, 5, -20, 0, 0)
             .box(-3.5f, -3, -4.5f, 7, 11, 9, Kind.ROOTY);
            b.bone("shin", "thigh", 0, 7.5f, -1, 50, 0, 0)
             .box(-2, -1, -2, 4, 7, 4, Kind.ROOT);
            b.bone("hock", "shin", 0, 5.5f, 0, -45, 0, 0)
             .box(-2, -1, -2, 4, 5, 4, Kind.ROOT);
            b.bone("foot", "hock", 0, 3.5f, 0, 15, 0, 0)
             .box(-2.5f, -0.5f, -5, 5, 2, 6, Kind.ROOT)
             .box(-2.3f, 0.5f, -7, 1, 1, 3, Kind.CLAW)
             .box(-0.5f, 0.5f, -7.5f, 1, 1, 3, Kind.CLAW)
             .box(1.3f, 0.5f, -7, 1, 1, 3, Kind.CLAW);
        }

        // ---- 躯干: 腹部、胸部与骨刺 ----
        b.side(0);
        // The side has just been reset to zero, so these torso bones get no prefix and their boxes
        // are not mirrored.
        b.bone("belly", "whole", 0, 0, 0, 0, 0, 0)
         .box(-6, -5.5f, -12, 12, 10, 12, Kind.SKIN)
         .box(-5, 4.5f, -11, 10, 1, 10, Kind.BELLY);
        b.bone("chest", "whole", 0, -1, -11, 0, 0, 0)
         .box(-7.5f, -7, -12, 15, 15, 13, Kind.ROOTY)
         .box(-6, -9, -10, 12, 3, 10, Kind.ROOTY)
         .box(-6, 8, -11, 12, 1, 10, Kind.BELLY);
        b.spike("spike1", "chest", -2.5f, -8.5f, -7, -25, 0, 22, 5);
        b.spike("spike2", "chest", 2.5f, -8.5f, -4.5f, -12, 0, -25, 6);
        b.spike("spike3", "chest", -0.5f, -8.5f, -1.5f, 18, 0, 6, 5);
        b.spike("spike4", "chest", 4.5f, -7, -9, -30, 0, -45, 4);
        b.spike("spike5", "chest", -5, -7, -8.5f, -20, 0, 48, 4);
        b.spike("spike6", "belly", 0.5f, -5, -4, 10, 0, -12, 4);

        // ---- 头颈: 颈、头、颅顶骨突、下颌与舌 ----
        b.bone("neck", "chest", 0, -2, -11, 40, 0, 0)
         .box(-4.5f, -4.5f, -7, 9, 9, 8, Kind.ROOTY);
        b.bone("head", "neck", 0, 0.5f, -6, -12, 0, 0)
         .box(-5, -5, -8, 10, 9, 9, Kind.BONE)
         .box(-3.5f, -2, -13.5f, 7, 5, 6, Kind.BONE)
         .box(-2.5f, -2.6f, -15, 5, 3, 2, Kind.NOSE)
         .box(-5.5f, -5.8f, -8.6f, 11, 2, 4, Kind.BONE)
         .pair(-3.2f, 2.8f, -13.2f, 1, 3, 1, 0, Kind.FANG)
         .pair(-3, 2.8f, -10.5f, 1, 2, 1, 0, Kind.FANG);
        // 颅顶两侧各三节骨突
        for (int s : new int[]{-1, 1}) {
            b.side(s);
            // Written once with a negative z rotation and x offset, so the left knob leans the
            // opposite way from the right one.
            b.bone("knob", "head", -4, -4.5f, -4, -12, 0, -22)
                    .box(-3.5f, -7, -3.5f, 7, 8, 7, Kind.KNOB)
                    .box(-2.5f, -10.5f, -0.5f, 5, 5, 5, Kind.KNOB)
                    .box(-1.5f, -12.5f, 2.5f, 3, 3, 3, Kind.KNOB);
        }
        // Reset before the jaw so that the jaw and tongue are built as single centred bones.
        b.side(0);
        b.bone("jaw", "head", 0, 3, -5, 0, 0, 0)
         .box(-3, 0, -8.8f, 6, 2, 9, Kind.JAW)
         .pair(-2.8f, -1.6f, -8.3f, 1, 2, 1, 0, Kind.FANG);
        b.bone("tongue", "jaw", 0.6f, 0.4f, -7.5f, 70, 0, -10)
         .box(-1.5f, 0, -0.5f, 3, 6, 1, Kind.TONGUE);

        // ---- 前腿: 上臂、肘刺、前臂、爪掌与四根指爪 ----
        for (int s : new int[]{-1, 1}) {
            b.side(s);
            b.bone("arm", "chest", -6, -1, -7, -5, 0, 0)
             .box(-3, -2, -3, 6, 12, 6, Kind.ROOTY);
            b.spike("elbow_spike", "arm", -1, 6, 2.5f, 75, 0, 20, 3);
            b.bone("forearm", "arm", 0, 9, 0, 8, 0, 0)
             .box(-2.5f, 0, -2.5f, 5, 9, 5, Kind.ROOT)
             .box(-3, 1, -3, 6, 5, 6, Kind.ROOT);
            b.bone("paw", "forearm", 0, 8.5f, 0, -3, 0, 0)
             .box(-3, -0.5f, -4.5f, 6, 2, 6, Kind.ROOT);
            b.bone("fingers", "paw", 0, 0.5f, -4, 12, 0, 0)
             .box(-2.9f, -0.5f, -4.5f, 1, 1, 5, Kind.CLAW)
             .box(-1.2f, -0.5f, -5.5f, 1, 1, 6, Kind.CLAW)
             .box(0.5f, -0.5f, -5.5f, 1, 1, 6, Kind.CLAW)
             .box(2.1f, -0.5f, -4.5f, 1, 1, 5, Kind.CLAW);
        }
        b.side(0);
        // The values keep insertion order, and each bone above is added after its parent, so
        // walking the list in order meets every parent before its children.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * 货架打包: 按贴图高度、再按宽度降序逐行排放。共享键相同的方块
     * 共用同一位置。贴图装不下时抛出异常。
     */
    private static void pack(List<Bone> bones) {
        // LinkedHashMap keeps first-seen order, so each group's first box is the one built first:
        // the right box of a mirrored pair.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box b : bone.boxes) {
                byShare.computeIfAbsent(b.share, k -> new ArrayList<>()).add(b);
            }
        }
        // Only one representative per share key takes space in the atlas.
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            order.add(group.get(0));
        }
        // Tallest patches first, with ties broken by widest first. This keeps rows whose height is
        // set by their first box from wasting much space below shorter boxes.
        order.sort(Comparator
                .comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowH = 0;
        for (Box b : order) {
            // One spare texel right of and below each patch keeps neighbouring patches from
            // touching.
            int w = b.texWidth() + 1;
            int h = b.texHeight() + 1;
            // Starts a new shelf when the patch would pass the right edge. The next row begins
            // below the tallest patch in the row just closed.
            if (x + w > TEX_W) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            // Checked after any wrap, so the throw happens only when the current row has no room
            // left at the bottom of the 128-texel atlas.
            if (y + h > TEX_H) {
                throw new IllegalStateException("The Earth Wolf's texture is full");
            }
            places.put(b, new int[]{x, y});
            x += w;
            rowH = Math.max(rowH, h);
        }
        // Copies the representative's corner to every box in its group, including mirrored twins
        // and both halves of each pair.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box b : group) {
                b.u = place[0];
                b.v = place[1];
            }
        }
    }

    /**
     * Only static members are used, so no instance is ever made.
     */
    private EarthWolfShapes() {
    }
}
