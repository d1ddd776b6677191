/*
 * Builds a fixed skeleton of bones, each with a parent, pivot, rest rotation in degrees and boxes,
 * then gives every box a texture position in a 256×256 atlas. bones() runs build and pack once,
 * caches the list and returns that same list afterwards. build uses Builder, whose sides() runs a
 * block twice, right_ first and then left_, so paired limbs are written once; the left run negates
 * pivot x and the y/z rotations, stores x-mirrored boxes and tags each box with a key naming the
 * matching right-side box. pack lays out only the non-mirrored boxes, then copies their U/V onto
 * the mirrors by that key.
 */
package com.elneren.wukong.client.boss.emeraldmantis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Emerald-Armed Mantis explicit rig + box plan: bones with explicit parents, pivots and
 * rotations, each holding boxes given as {@code [x,y,z]} min-corner + size. Paired limbs are
 * authored once and built for both sides; the left side is x-mirrored and reuses the right
 * side's UVs.
 */
public final class EmeraldMantisShapes {

    /**
     * Atlas size given to pack; a layout that does not fit throws rather than wrapping.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int PAINT = 4;
    /** Thorax pivot height. */
    public static final float THORAX_Y = -12f;

    /** Paint category of a box. */
    public enum Kind {
        BODY, NECK, HEAD, FACE, EYE, ANTENNA, ARM, KNOB, BLADE, TEETH,
        LEG, ABDOMEN, STINGER, WING, HINDWING, BRACER, SPINE
    }

    /** One explicit box in its owning bone's frame. Mirrors carry only plan data; UVs
     * on them are copied from the shared right-hand box ({@link #share}) after packing. */
    public static final class Box {
        /**
         * Min corner in the bone's frame; for mirrors x is already flipped.
         */
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        /** True for the left-side mirror (x = -x - w); UV-twinned, not packed. */
        public final boolean mirror;
        public final Kind kind;
        /** Source-box key: mirrors reuse the UV rect of the box with the same key. */
        public final String share;
        /**
         * Texture offset written by pack, so it stays 0 until bones() has run.
         */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share;
        }

        /**
         * Width of the standard box unwrap, two sides and two faces; e.g. the 7×6×7 thorax box
         * needs 28 by 13 texels.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        public int texHeight() {
            return d + h;
        }
    }

    /** One explicit bone. {@code name}/{@code parent} are final (side-prefixed) bone names. */
    public static final class Bone {
        public final String name;
        public final String parent;       // null for the root ("whole")
        public final float px, py, pz;   // pivot
        public final float rx, ry, rz;   // rest rotation (degrees)
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    /**
     * Lazily built cache shared by every caller of bones().
     */
    private static List<Bone> mantis;

    /** 全部骨骼 + 已排进 {@link #TEX_W}×{@link #TEX_H} 的 UV。 */
    public static synchronized List<Bone> bones() {
        // synchronized so concurrent first calls build and pack only once; the returned list and
        // its boxes are shared, not copied.
        if (mantis == null) {
            mantis = build();
            pack(mantis, TEX_W, TEX_H);
        }
        return mantis;
    }

    /** 镰刀齿骨以 {@code _teeth} 结尾。 */
    public static boolean isTeeth(String bone) {
        return bone.endsWith("_teeth");
    }

    static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0;          // 0 centre · +1 left · -1 right
        String sideName = "";

        Builder bone(String name, String parent, float px, float py, float pz,
                     float rx, float ry, float rz) {
            String full = side == 0 ? name : sideName + name;
            // A parent gets the current side's prefix only if that prefixed bone already exists,
            // so mid_knee on the right resolves to right_mid_thigh while thorax stays thorax; a
            // parent declared later would stay unprefixed.
            String fullParent = parent == null ? null
                    : (side != 0 && bones.containsKey(sideName + parent)) ? sideName + parent : parent;
            // The left side negates pivot x and the y and z rotations, e.g. mid_thigh at (-3, 1.5,
            // -1) with (0, 24, 42) becomes (3, 1.5, -1) with (0, -24, -42) on the left.
            float sx = side > 0 ? -1f : 1f;
            current = new Bone(full, fullParent,
                    px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Keys always use the right-side name plus the box index, so the n-th left box shares
            // with the n-th right box; both sides must therefore add boxes in the same order.
            String baseName = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5) : current.name;
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // Mirrors x so the box spans the opposite range, e.g. x = -6 with w = 6 becomes x
                // = 0, covering 0..6 instead of -6..0.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        void sides(Runnable each) {
            for (int s : new int[]{-1, 1}) {
                // Right runs first, so right_ bones exist before their left twins are built.
                side = s; sideName = s < 0 ? "right_" : "left_";
                each.run();
            }
            // Reset so bones added after sides() are centre bones with unprefixed names.
            side = 0; sideName = "";
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();
        // Root at y 24; every other bone hangs from it through thorax.
        b.bone("whole", null, 0f, 24f, 0f, 0f, 0f, 0f);

        // ── 胸廓 ───────────────────────────────────────────────────────
        b.bone("thorax", "whole", 0f, -12f, 1f, 0f, 0f, 0f)
                .box(-3.5f, -3f, -3f, 7, 6, 7, Kind.BODY)
                .box(-2.5f, -4f, -1.5f, 5, 1, 5, Kind.SPINE)
                .box(-3.2f,  1f, -3.6f, 3, 9, 1, Kind.BRACER)
                .box( 0.2f,  1f, -3.6f, 3, 9, 1, Kind.BRACER);
        // 中腿与后腿：thigh → knee → shin
        b.sides(() -> {
            b.bone("mid_thigh", "thorax", -3f, 1.5f, -1f, 0f, 24f, 42f)
                    .box(-1.5f, 0f, -1.5f, 3, 5, 3, Kind.LEG);
            b.bone("mid_knee", "mid_thigh", 0f, 5f, 0f, 0f, 0f, 0f)
                    .box(-2f, -2f, -2f, 4, 4, 4, Kind.KNOB);
            b.bone("mid_shin", "mid_knee", 0f, 0f, 0f, 0f, 0f, -34f)
                    .box(-0.5f, 0f, -0.5f, 1, 7, 1, Kind.LEG)
                    .box(-0.5f, 6f, -2f, 1, 1, 3, Kind.LEG);
            b.bone("hind_thigh", "thorax", -3f, 1.5f, 2.5f, 0f, -26f, 44f)
                    .box(-1.5f, 0f, -1.5f, 3, 5, 3, Kind.LEG);
            b.bone("hind_knee", "hind_thigh", 0f, 5f, 0f, 0f, 0f, 0f)
                    .box(-2.5f, -2.5f, -2.5f, 5, 5, 5, Kind.KNOB);
            b.bone("hind_shin", "hind_knee", 0f, 0f, 0f, 0f, 0f, -36f)
                    .box(-0.5f, 0f, -0.5f, 1, 7, 1, Kind.LEG)
                    .box(-0.5f, 6f, -2f, 1, 1, 3, Kind.LEG);
        });
        // 腹节：逐节连接，末端为尾刺
        b.bone("abdomen", "thorax", 0f, 1.5f, 2f, -64f, 0f, 0f)
                .box(-3.5f, -3f, 0f, 7, 6, 5, Kind.ABDOMEN);
        b.bone("abdomen2", "abdomen", 0f, 0f, 4.5f, -2f, 0f, 0f)
                .box(-3f, -2.5f, 0f, 6, 5, 4, Kind.ABDOMEN);
        b.bone("abdomen3", "abdomen2", 0f, 0f, 3.5f, 18f, 0f, 0f)
                .box(-2.5f, -2f, 0f, 5, 4, 3, Kind.ABDOMEN);
        b.bone("abdomen4", "abdomen3", 0f, 0f, 2.5f, 24f, 0f, 0f)
                .box(-2f, -1.5f, 0f, 4, 3, 3, Kind.ABDOMEN);
        b.bone("stinger", "abdomen4", 0f, 0f, 2.5f, 26f, 0f, 0f)
                .box(-1f, -1f, 0f, 2, 2, 4, Kind.STINGER);

        // 前后翅
        b.sides(() -> {
            b.bone("hindwing", "thorax", -0.5f, -3.2f, 3.2f, -50f, -6f, -20f)
                    .box(-6f, 0f, 0f, 6, 1, 17, Kind.HINDWING);
            b.bone("wing", "thorax", -0.3f, -3.8f, 3.8f, -46f, -10f, -26f)
                    .box(-6f, 0f, 0f, 6, 1, 18, Kind.WING);
        });

        // ── 颈头 ──────────────────────────────────────────────────────
        b.bone("neck", "thorax", 0f, -2.5f, -1f, 4f, 0f, 0f)
                .box(-2f, -14f, -2f, 4, 14, 4, Kind.NECK)      // 颈身 4×14
                .box(-1f, -13f, 1.6f, 2, 12, 1, Kind.SPINE)
                .box(-2.5f, -14f, -2f, 5, 3, 5, Kind.BODY);
        b.bone("head", "neck", 0f, -14f, 0f, -6f, 0f, 0f)
                .box(-2.5f, -5f, -2.5f, 5, 5, 4, Kind.HEAD)
                .box(-2f, -1f, -3.2f, 4, 2, 2, Kind.FACE)
                .box(-1.5f, 0.5f, -3.5f, 3, 1, 2, Kind.FACE);
        b.sides(() -> {
            // 锥形眼角：四层逐渐收窄
            b.bone("eye_horn", "head", -1.8f, -4.2f, -0.5f, 4f, 0f, -32f)
                    .box(-2f, -3f, -2f, 4, 3, 4, Kind.EYE)
                    .box(-1.5f, -5f, -1.5f, 3, 2, 3, Kind.EYE)
                    .box(-1f, -7f, -1f, 2, 2, 2, Kind.EYE)
                    .box(-0.5f, -8f, -0.5f, 1, 1, 1, Kind.EYE);
            b.bone("horn", "head", -0.6f, -5f, 0.3f, -8f, 0f, -4f)
                    .box(-0.5f, -7f, -0.5f, 1, 7, 1, Kind.ANTENNA);
            b.bone("palp", "head", -1.2f, 0.5f, -2.6f, -12f, 0f, 6f)
                    .box(-0.5f, 0f, -0.5f, 1, 4, 1, Kind.ANTENNA);
            b.bone("head_spine", "head", -2.4f, -2f, 0.5f, 0f, 0f, -58f)
                    .box(-0.5f, -5f, -0.5f, 1, 5, 1, Kind.ANTENNA);
            b.bone("head_spine2", "head", -2.4f, -0.5f, 1f, 10f, 0f, -78f)
                    .box(-0.5f, -4f, -0.5f, 1, 4, 1, Kind.ANTENNA);
        });

        // ── 前肢 ───────────────────────────────────────────────────────
        // coxa → femur → blade → blade2 → blade3，齿骨挂在刀节上
        b.sides(() -> {
            // coxa hangs from the unprefixed neck, since no side-prefixed neck exists.
            b.bone("coxa", "neck", -2f, -12f, -1f, -38f, 0f, 6f)
                    .box(-1.5f, 0f, -1.5f, 3, 6, 3, Kind.ARM);
            b.bone("femur", "coxa", 0f, 5.5f, 0f, -95f, 0f, 0f)
                    .box(-2f, 0f, -2f, 4, 8, 4, Kind.ARM)
                    .box(-2.5f, 6.5f, -2.5f, 5, 3, 5, Kind.KNOB); // femur-tibia 膝关节
            b.bone("blade", "femur", 0f, 8f, 0f, 72f, 0f, 0f)
                    .box(-0.5f, 0f, -2f, 1, 8, 4, Kind.BLADE);
            b.bone("blade2", "blade", 0f, 7.5f, 0f, 25f, 0f, 0f)
                    .box(-0.5f, 0f, -1.5f, 1, 7, 3, Kind.BLADE);
            b.bone("blade3", "blade2", 0f, 6.5f, 0f, 30f, 0f, 0f)
                    .box(-0.5f, 0f, -1f, 1, 4, 2, Kind.BLADE);
            // Teeth bones sit on the blade pivots with zero rotation, so they follow each blade
            // segment; isTeeth finds them by the _teeth suffix.
            b.bone("blade_teeth", "blade", 0f, 0f, 0f, 0f, 0f, 0f)
                    .box(-0.5f, 1f, 2f, 1, 1, 1, Kind.TEETH)
                    .box(-0.5f, 3.5f, 2f, 1, 1, 1, Kind.TEETH)
                    .box(-0.5f, 6f, 2f, 1, 1, 1, Kind.TEETH);
            b.bone("blade2_teeth", "blade2", 0f, 0f, 0f, 0f, 0f, 0f)
                    .box(-0.5f, 1f, 1.5f, 1, 1, 1, Kind.TEETH)
                    .box(-0.5f, 4f, 1.5f, 1, 1, 1, Kind.TEETH);
        });
        // The LinkedHashMap's insertion order keeps every parent ahead of its children.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Shelf atlas packer. Only non-mirrored boxes are packed (tallest first, then widest);
     * each mirror then copies the U/V of the packed box sharing its {@code share} key.
     */
    static void pack(List<Bone> bones, int texW, int texH) {
        List<Box> all = new ArrayList<>();
        Map<String, Box> placed = new HashMap<>();
        // Mirrors are skipped here because they take texture space from their twins.
        for (Bone bone : bones) for (Box box : bone.boxes) if (!box.mirror) all.add(box);
        // Tallest first, then widest, so each shelf's height is set by its first box.
        all.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Box::texWidth, Comparator.reverseOrder()));
        int x = 0, y = 0, shelf = 0;
        for (Box box : all) {
            int w = box.texWidth(), h = box.texHeight();
            // A box that overruns the row starts a new shelf below the tallest box of the previous
            // row.
            if (x + w > texW) { x = 0; y += shelf; shelf = 0; }
            // Running out of height throws with the share key of the box that did not fit.
            if (y + h > texH) {
                throw new IllegalStateException("Emerald-Armed Mantis texture layout overflow at " + box.share);
            }
            box.u = x; box.v = y; placed.put(box.share, box);
            x += w; shelf = Math.max(shelf, h);
        }
        // Second pass: each mirror copies its twin's U/V, and a missing twin throws.
        for (Bone bone : bones) for (Box box : bone.boxes) if (box.mirror) {
            Box twin = placed.get(box.share);
            if (twin == null) throw new IllegalStateException("no right-hand twin for " + box.share);
            box.u = twin.u; box.v = twin.v;
        }
    }

    private EmeraldMantisShapes() {}
}
