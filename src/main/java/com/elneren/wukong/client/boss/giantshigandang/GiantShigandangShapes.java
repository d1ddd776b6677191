/*
 * Defines the boss's bone tree and boxes, then assigns each box a UV origin on a 512×512 texture.
 * bones() runs build() once, which starts from the rig's bones and adds boxes and decorative bones
 * through Builder. Builder.sides runs each body for the right side and again, mirrored, for the
 * left. heap and tree add procedural clusters and branches. pack then groups boxes by share key
 * and lays out one texture slot per group, writing u and v into every box. The resulting list is
 * cached and returned on every later call.
 */
package com.elneren.wukong.client.boss.giantshigandang;

import com.elneren.wukong.boss.giantshigandang.GiantShigandangRig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 石敢当模型的骨骼与方块定义，以及贴图 UV 排布。
 */
public final class GiantShigandangShapes {

    /** 贴图尺寸。 */
    public static final int TEX_W = 512;
    /**
     * pack measures against these bounds and throws once a row would pass TEX_H.
     */
    public static final int TEX_H = 512;

    public static final int PAINT = 2;

    /** 方块的材质类别。 */
    public enum Kind {
        ROCK,
        ROCK_DARK,
        BOULDER,
        HEAD,
        BROW,
        JAW,
        MOUTH,
        FIST,
        CRYSTAL,
        CRYSTAL_DIM,
        CRYSTAL_BRIGHT,
        BUDDHA,
        MOSS,
        MOSS_FACE,
        BARK,
    }

    /** 一个方块。 */
    public static final class Box {
        /**
         * Box offsets from the bone. For a mirrored box, Builder has already flipped x.
         */
        public final float x, y, z;
        public final int w, h, d;
        /**
         * True only for boxes added while Builder.side is +1, the left pass.
         */
        public final boolean mirror;
        public final Kind kind;
        /** 共用同一块 UV 区域的分组键。 */
        public final String share;
        /** UV 起点，由 pack 填入。 */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.mirror = mirror; this.kind = kind; this.share = share;
        }

        /** 展开后在贴图上占的宽与高。 */
        public int texWidth() { return 2 * (w + d); }
        /**
         * For a 30×50×30 box this gives 120 by 80 texels; pack adds a 1-texel gap to each.
         */
        public int texHeight() { return d + h; }
    }

    /** 一根骨骼。 */
    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
        /** 是否来自动画骨架；否则为装饰骨骼。 */
        public final boolean rig;
        /**
         * Filled in call order by Builder.box/shared; a box's index here forms its default share
         * key.
         */
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz,
             float rx, float ry, float rz, boolean rig) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
            this.rig = rig;
        }
    }

    /**
     * Read and written only inside the synchronized bones(), so concurrent first calls build once.
     */
    private static List<Bone> cached;

    /** 首次调用时构建并排布 UV，之后复用。 */
    public static synchronized List<Bone> bones() {
        // After the first build, callers get the same list and Box objects, already holding their
        // u and v values.
        if (cached == null) {
            cached = build();
            pack(cached, TEX_W, TEX_H);
        }
        return cached;
    }

    /**
     * Rig-bone names that heap's deco calls resolve to inside sides, where "crystal_knuckle"
     * becomes "crystal_knuckle_r" or "crystal_knuckle_l".
     */
    public static final String[] CRYSTALS = {"crystal_knuckle_r", "crystal_hand_r", "crystal_forearm_r",
            "crystal_knuckle_l", "crystal_hand_l", "crystal_forearm_l"};

    private static List<Bone> build() {
        Builder b = new Builder();

        // 腰
        b.on("waist")
                .box(-15, -38, -16, 30, 50, 30, Kind.ROCK)
                .box(-18, -6, -20, 36, 10, 38, Kind.BOULDER)
                .box(-13, -28, -20, 26, 20, 5, Kind.ROCK)
                .box(-14, -36, 13, 28, 28, 4, Kind.ROCK_DARK);
        // If the rig has no "waist_r", on falls back to "waist", so that bone gets this box twice,
        // the second mirrored. Their share keys differ (index-based) because only names ending in
        // "_l" are remapped.
        b.sides(() -> {
            b.on("waist").box(-18, -30, -11, 4, 24, 22, Kind.ROCK);
            b.deco("waist_chunk", "waist", -15, -16, -5, 0, 12, -8)
                    .box(-3, -8, -7, 5, 16, 14, Kind.BOULDER);
        });
        b.deco("waist_front",  "waist",  1, -21, -20, 10, -10, 4).box(-9, -8, -3, 18, 16, 5, Kind.BOULDER);
        b.deco("waist_front2", "waist", -8,  -6, -20, -6, 18, -8).box(-6, -5, -3, 12, 10, 5, Kind.ROCK);
        b.deco("rubble1", "waist", -17,  0, -20,  0,  30, 12).box(-5, -4, -5, 10, 6, 9, Kind.BOULDER);
        b.deco("rubble2", "waist",  17,  0, -16,  0, -20, -10).box(-5, -4, -6, 10, 6, 12, Kind.BOULDER);
        b.deco("rubble3", "waist",   4,  0, -24, -10, 40, 0).box(-5, -4, -4, 10, 6, 8, Kind.BOULDER);
        b.deco("rubble4", "waist", -10,  0,  17,  8, -35, 6).box(-6, -4, -5, 12, 7, 10, Kind.BOULDER);

        // 胸
        b.on("chest")
                .box(-19, -30, -20, 38, 34, 36, Kind.ROCK)
                .box(-18, -34, -12, 36, 8, 28, Kind.BOULDER)
                .box(-18, -26, -25, 36, 22, 6, Kind.ROCK)
                .box(-15,  -4, -23, 30, 10, 7, Kind.ROCK)
                .box(-18, -26,  14, 36, 26, 6, Kind.ROCK_DARK);
        b.sides(() -> {
            b.on("chest").box(-31, -34, -14, 13, 16, 26, Kind.BOULDER);
            b.deco("chest_rock", "chest", -15, -16, -25, 10, 15, 6)
                    .box(-6, -6, -4, 12, 12, 6, Kind.BOULDER);
            b.deco("arch_step1", "chest", -19, -8, 0, 0, 0, 0)
                    .box(-4, -4, -12, 4, 6, 24, Kind.ROCK);
            b.deco("arch_step2", "chest", -23, -11, 0, 0, 0, 0)
                    .box(-4, -3, -11, 4, 5, 22, Kind.ROCK);
            b.deco("arch_step3", "chest", -27, -13, 0, 0, 0, 0)
                    .box(-4, -2, -10, 4, 4, 20, Kind.ROCK);
            b.deco("chest_side", "chest", -20, -20, 8, 6, -14, 6)
                    .box(-4, -8, -8, 7, 16, 14, Kind.BOULDER);
        });
        b.deco("chest_front",  "chest",  1, -12, -26, 14, 8, -6).box(-10, -8, -4, 20, 16, 6, Kind.BOULDER);
        b.deco("chest_front2", "chest", -9,   0, -24, -8, 20, 10).box(-7, -6, -3, 14, 12, 5, Kind.ROCK);
        b.deco("back_rock1",   "chest", -8, -32,  10, -20, 25, 0).box(-9, -6, -7, 18, 10, 14, Kind.BOULDER);
        b.deco("back_rock2",   "chest",  12, -30,  4, 15, -30, 10).box(-8, -5, -7, 16, 9, 14, Kind.BOULDER);

        // 头
        b.on("head")
                .box(-13, -14, -16, 26, 18, 24, Kind.HEAD)
                .box(-14, -14, -19, 28,  5,  5, Kind.BROW)
                .box(-10,   1, -14, 20,  3,  9, Kind.MOUTH)
                .box(-9,  -16, -12, 18,  2, 16, Kind.MOSS);
        b.sides(() -> b.on("head")
                .box(-15, -8, -17, 5, 11, 8, Kind.ROCK));
        b.on("jaw").box(-11, -1, -11, 22, 6, 14, Kind.JAW);
        b.on("buddha").box(-3, -7, -3, 6, 7, 6, Kind.BUDDHA);
        b.deco("moss_mound1", "head", -6, -16, -1, 0, 20, 0).box(-3, -2, -3, 6, 3, 6, Kind.MOSS);
        b.deco("moss_mound2", "head",  6, -16, -3, 0, -15, 0).box(-3, -2, -2, 5, 3, 5, Kind.MOSS);
        b.deco("moss_face",   "head", -7, -15, 1, -12, 35, 4).box(-2, -5, -2, 5, 5, 4, Kind.MOSS_FACE);
        b.deco("head_rock", "head", 5, -16, 3, 10, -20, 8).box(-3, -3, -3, 6, 4, 6, Kind.BOULDER);

        // 双臂：坐标按右侧给出，左侧自动镜像
        b.sides(() -> {
            // 上臂
            b.on("upper_arm").box(-14, -8, -13, 28, 54, 26, Kind.ROCK)
                    .box(12, 6, -10, 4, 34, 20, Kind.ROCK_DARK)
                    .box(-10, 4, -16, 20, 38, 4, Kind.ROCK)
                    .box(-10, 2, 12, 20, 38, 4, Kind.ROCK_DARK);
            // Parent "upper_arm" resolves to the side's suffixed bone when the rig has one.
            b.deco("hump1", "upper_arm", -17, 10, 0, 0, 15, 10).box(-8, -10, -11, 16, 20, 22, Kind.BOULDER);
            b.deco("hump2", "upper_arm", -16, 27, 3, 10, -20, -8).box(-7, -8, -9, 13, 17, 18, Kind.BOULDER);
            b.deco("hump3", "upper_arm", -13, 44, -4, -10, 30, 5).box(-5, -7, -8, 10, 13, 15, Kind.BOULDER);
            b.deco("hump4", "upper_arm", -15, 0, -5, 20, -10, 20).box(-6, -6, -7, 11, 11, 13, Kind.ROCK);
            b.deco("arm_slab", "upper_arm", -6, 18, -15, 12, 0, -4).box(-8, -10, -3, 16, 20, 5, Kind.ROCK);
            b.deco("arm_back", "upper_arm", -4, 22, 14, -10, 10, 6).box(-8, -9, -2, 15, 18, 5, Kind.ROCK_DARK);

            // 前臂
            b.on("forearm").box(-12, -6, -8, 24, 38, 16, Kind.ROCK)
                    .box(-14, -10, -10, 27, 12, 20, Kind.BOULDER)
                    .box(-15, 2, -7, 3, 24, 14, Kind.ROCK)
                    .box(-8, 0, -10, 16, 13, 3, Kind.ROCK)
                    .box(-8, 4, 7, 16, 22, 3, Kind.ROCK_DARK);
            b.deco("elbow_step1", "forearm", 12, -4, 0, 0, 0, 0).box(0, -4, -9, 4, 8, 18, Kind.ROCK);
            b.deco("elbow_step2", "forearm", 16, -7, 0, 0, 0, 0).box(0, -3, -8, 4, 5, 16, Kind.ROCK);
            b.deco("fore_rock", "forearm", -12, 12, 5, 0, 20, -8).box(-4, -6, -4, 8, 12, 8, Kind.BOULDER);
            b.deco("fore_front", "forearm", -7, 6, -9, 6, 10, 0).box(-5, -6, -2, 10, 12, 4, Kind.BOULDER);
            b.deco("fore_outer", "forearm", -14, 24, 2, 0, -15, 8).box(-3, -7, -5, 5, 14, 10, Kind.ROCK);

            // 拳
            b.on("fist").box(-14, -3, -9, 26, 21, 18, Kind.FIST)
                    .box(-13, 15, -8, 24, 5, 16, Kind.FIST)
                    .box(-16, 3, -6, 3, 12, 12, Kind.BOULDER);
            // 晶簇
            heap(b, "crystal_knuckle", 1);
            heap(b, "crystal_hand", 2);
            heap(b, "crystal_forearm", 3);
        });

        // 臂上的小树
        tree(b, "tree_a", "upper_arm_r", -22, 14, 2, 0, 10, -62, 12);
        tree(b, "tree_b", "upper_arm_l", 21, 24, -3, 0, -30, 76, 9);

        // LinkedHashMap order puts rig bones first, then decorative bones in creation order. Since
        // deco requires an existing parent, each decorative bone follows its parent.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * 以固定种子在骨骼周围按环形随机堆出一簇晶块。
     */
    private static void heap(Builder b, String name, int seed) {
        // A fixed seed yields the same cluster every run. Adding or removing any rnd call shifts
        // every later value.
        Random rnd = new Random(seed * 7919L);
        int idx = 0;
        float[][] rings = {
                // 半径, 数量, 最小边长, 最大边长, 深度
                {0f,  1f,  5,  5, 4},
                {3.2f, 6f,  3, 4, 3},
                {6f, 10f,  3, 4, 2},
                {8.4f, 13f,  2, 3, 1},
                {2f,  4f,  2, 3, 5},
        };
        for (float[] ring : rings) {
            int count = (int) ring[1];
            double base = rnd.nextDouble() * Math.PI * 2;
            for (int i = 0; i < count; i++) {
                // Points are spread evenly from a random base, with up to ±0.2 jitter; count 6
                // gives steps of π/3.
                double ang = base + Math.PI * 2 * i / count + (rnd.nextDouble() - 0.5) * 0.4;
                float rad = ring[0] * (0.85f + rnd.nextFloat() * 0.3f);
                float x = (float) (Math.cos(ang) * rad);
                float y = (float) (Math.sin(ang) * rad * 1.1f);
                // The range is inclusive, so the second ring {3,4} yields a length of 3 or 4.
                int len = (int) ring[2] + rnd.nextInt((int) ring[3] - (int) ring[2] + 1);
                // Only the radius-8.4 ring subtracts; its depth 1 minus 1 would be 0, which max
                // lifts back to 1.
                int thick = Math.max(1, (int) ring[4] - (ring[0] > 7 ? rnd.nextInt(2) : 0));
                // 最后一环向外抬起
                float lift = (ring == rings[4]) ? 2.5f : 0f;
                // Values 2–4 fall to the default, so about 3 in 5 nuggets are CRYSTAL.
                Kind kind = switch (rnd.nextInt(5)) {
                    case 0 -> Kind.CRYSTAL_DIM;
                    case 1 -> Kind.CRYSTAL_BRIGHT;
                    default -> Kind.CRYSTAL;
                };
                float rx = (float) (Math.sin(ang) * ring[0] * 3.5f) + (rnd.nextFloat() - 0.5f) * 16f;
                // Tilt grows with ring radius, about ±21 at radius 6 plus ±8 jitter. In the deco
                // call below, depth thick+2 and len go into the share key. Every box in a group
                // therefore has the size pack measures. A key such as "nugget_4_5_CRYSTAL" is
                // reused across all heaps and both sides.
                float ry = (float) (-Math.cos(ang) * ring[0] * 3.5f) + (rnd.nextFloat() - 0.5f) * 16f;
                // 尺寸与类别相同的晶块共用一块 UV
                b.deco(name + "_n" + (idx++), name, x, y, -lift, rx, ry, rnd.nextFloat() * 90f)
                        .shared(-len * 0.5f, -len * 0.5f, -thick, len, len, thick + 2, kind,
                                "nugget_" + len + "_" + (thick + 2) + "_" + kind);
            }
        }
    }

    /** 一棵带枝的小树。 */
    private static void tree(Builder b, String name, String parent,
                             float px, float py, float pz, float rx, float ry, float rz, int trunk) {
        // Branch heights scale with trunk: trunk 12 puts b1, b2 and b3 at −6.6, −9 and −12. b4
        // hangs from near b1's tip, at −6 on its 7-long box.
        b.deco(name, parent, px, py, pz, rx, ry, rz).box(-1, -trunk, -1, 2, trunk, 2, Kind.BARK);
        b.deco(name + "_b1", name, 0, -trunk * 0.55f, 0, 0, 30, 48).box(-0.5f, -7, -0.5f, 1, 7, 1, Kind.BARK);
        b.deco(name + "_b2", name, 0, -trunk * 0.75f, 0, 40, -60, -38).box(-0.5f, -6, -0.5f, 1, 6, 1, Kind.BARK);
        b.deco(name + "_b3", name, 0, -trunk, 0, -25, 10, 20).box(-0.5f, -5, -0.5f, 1, 5, 1, Kind.BARK);
        b.deco(name + "_b4", name + "_b1", 0, -6, 0, 0, 0, -50).box(-0.5f, -4, -0.5f, 1, 4, 1, Kind.BARK);
    }

    /** 构建骨骼与方块的辅助类。 */
    private static final class Builder {
        /**
         * Keyed by full bone name; put replaces an earlier bone with the same name.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        /** -1 右侧，0 不分侧，+1 左侧（镜像）。 */
        int side;
        String suffix = "";

        /**
         * Rig bones go in first so on() and deco() can resolve them as targets or parents.
         */
        Builder() {
            // 先放入动画骨架的全部骨骼
            for (GiantShigandangRig.Bone b : GiantShigandangRig.bones()) {
                bones.put(b.name, new Bone(b.name, b.parent, b.px, b.py, b.pz, b.rx, b.ry, b.rz, true));
            }
        }

        Builder on(String name) {
            // During sides, the suffixed bone is preferred when it exists, otherwise the
            // unsuffixed one. At side 0 the suffix is "" and the name is used as given.
            String full = side != 0 && bones.containsKey(name + suffix) ? name + suffix : name;
            current = bones.get(full);
            if (current == null) {
                throw new IllegalArgumentException("no bone " + full);
            }
            return this;
        }

        /**
         * 新建一根装饰骨骼并设为当前骨骼；左侧时镜像位置与旋转。
         */
        Builder deco(String name, String parent, float px, float py, float pz,
                     float rx, float ry, float rz) {
            String full = name + suffix;
            String pRef = bones.containsKey(parent + suffix) ? parent + suffix : parent;
            if (!bones.containsKey(pRef)) {
                throw new IllegalArgumentException("no parent " + pRef + " for " + full);
            }
            // Mirroring across the x = 0 plane negates px, ry and rz, keeping py, pz and rx.
            float s = (side > 0) ? -1 : 1;
            current = new Bone(full, pRef, px * s, py, pz, rx, ry * s, rz * s, false);
            bones.put(full, current);
            return this;
        }

        /**
         * For a left bone, the right bone's name is used, so "hump1_l" box 0 gets "hump1_r#0".
         * This pairing holds only if both sides add boxes in the same order, which running the
         * same body in sides gives.
         */
        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            // 左侧方块与对应右侧方块共用 UV
            String base = current.name.endsWith("_l")
                    ? current.name.substring(0, current.name.length() - 2) + "_r" : current.name;
            String share = base + "#" + current.boxes.size();
            // With x = −18 and w = 4, the box spans −18..−14; mirrored, x becomes 18 − 4 = 14,
            // spanning 14..18.
            if (side > 0) {
                current.boxes.add(new Box(-x - w, y, z, w, h, d, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, false, kind, share));
            }
            return this;
        }

        /**
         * 添加使用指定分组键的方块。
         */
        Builder shared(float x, float y, float z, int w, int h, int d, Kind kind, String share) {
            // Same mirroring as box, but the caller's key is used unchanged, so there is no "_l"
            // to "_r" mapping.
            if (side > 0) {
                current.boxes.add(new Box(-x - w, y, z, w, h, d, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, false, kind, share));
            }
            return this;
        }

        /** 先右后左各执行一次 body。 */
        void sides(Runnable body) {
            // Afterwards side and suffix return to 0 and "", so later calls use plain names.
            for (int s : new int[]{-1, 1}) {
                side = s;
                suffix = (s < 0) ? "_r" : "_l";
                body.run();
            }
            side = 0;
            suffix = "";
        }
    }

    /**
     * 按行排布各分组的 UV：先高后宽排序，每组只占一块。
     */
    static void pack(List<Bone> bones, int texW, int texH) {
        // Groups are kept in first-seen order, so ties in the sort keep a stable order.
        Map<String, List<Box>> groups = new LinkedHashMap<>();
        for (Bone b : bones) {
            for (Box box : b.boxes) {
                groups.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        for (List<Box> g : groups.values()) {
            // Only the first box of each group is measured; the rest are assumed to have the same
            // footprint.
            order.add(g.get(0));
        }
        // With the tallest first, each row's first box sets its height. Two 80-tall and one
        // 20-tall slots in a row give rowH 81.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> slots = new HashMap<>();
        int px = 0, py = 0, rowH = 0;
        for (Box box : order) {
            int sw = box.texWidth() + 1;   // 留 1 像素间隔
            int sh = box.texHeight() + 1;
            // A slot that would cross texW starts a new row below the tallest slot of the current
            // one.
            if (px + sw > texW) {
                px = 0;
                py += rowH;
                rowH = 0;
            }
            // Running out of vertical space fails the whole layout instead of overlapping slots.
            if (py + sh > texH) {
                throw new IllegalStateException("The texture is full");
            }
            slots.put(box, new int[]{px, py});
            px += sw;
            rowH = Math.max(rowH, sh);
        }
        // 同组方块使用同一 UV
        for (List<Box> g : groups.values()) {
            // Every box in a group is given its representative's slot.
            int[] s = slots.get(g.get(0));
            for (Box box : g) {
                box.u = s[0];
                box.v = s[1];
            }
        }
    }

    /**
     * Static members only; no instances.
     */
    private GiantShigandangShapes() {}
}
