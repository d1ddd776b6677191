package com.elneren.wukong.client.boss.zhubajie;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Box models for Zhu Bajie's four forms: the pig-man, the wild boar, the catfish and the rhino. Each form is
 * a list of bones holding cuboid boxes. Boxes with the same share key are painted from one block of texels,
 * laid out on the form's texture by {@link #pack}.
 */
public final class ZhuBajieShapes {

    /** What a box is painted as. */
    public enum Kind {
        HEAD_FUR, FUR_SHELL, TUFT, TUFT_DOWN, BROW, SNOUT, NOSE, EAR, TUSK, TUSK_BROKEN, JAW,
        ROBE_CHEST, ROBE, BELLY, BULGE, SKIRT, SLEEVE, FOREARM, HAND, CLAW, PANTS, WRAP, TROTTER, BELT,
        PENDANT, LOINCLOTH, SCARF, SCARF_TAIL, BEAD,
        RAKE_SHAFT, RAKE_METAL, RAKE_HEAD, RAKE_CREST, RAKE_TOOTH, RAKE_TIP, POMMEL,
        BOAR_FUR, BOAR_SHELL, BRISTLE, BOAR_FRINGE, BOAR_HEAD, BOAR_SNOUT, BOAR_NOSE, WART, IVORY,
        IVORY_BROKEN, BOAR_EAR, BOAR_LEG, HOOF, BOAR_JAW, BOAR_TAIL,
        TAR, TAR_HEAD, TAR_DRIP, TAR_FIN, BARBEL, HORN
    }

    public static final int PAINT = 4;

    /** One cuboid: origin, size, growth, mirroring, paint kind and share key. */
    public static final class Box {
        public final String name;
        /**
         * The corner in the bone's space; for a left twin x is already flipped.
         */
        public final float x, y, z;
        /**
         * Whole texels, since they size the texel block.
         */
        public final int w, h, d;
        public final boolean mirror;
        public final float grow;
        public final Kind kind;

        /** Boxes with the same key are painted once and share their texels. */
        public final String share;

        /** Texel origin on the texture, filled in by pack. */
        public int u;

        /**
         * Like u, set by pack; every box of a share group ends up with the same u and v.
         */
        public int v;

        Box(final String name, final float x, final float y, final float z, final int w, final int h,
                final int d, final float grow, final boolean mirror, final Kind kind, final String share) {
            this.name = name;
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

        /** Width of the box's unfolded texture: 2 * (w + d). */
        public int texWidth() {
            // For the belly, 12 x 7 x 10: 2 * (12 + 10) = 44. A plane with w = 0 still takes 2 *
            // d.
            return 2 * (w + d);
        }

        /** Height of the box's unfolded texture: d + h. */
        public int texHeight() {
            // For the belly, 10 + 7 = 17. A plane with d = 0 takes only h rows: a 9 x 3 x 0 tuft
            // needs an 18 x 3 block.
            return d + h;
        }
    }

    /** One bone: a name, its parent, its pivot, its rest rotation, and its boxes. */
    public static final class Bone {
        public final String name;
        /**
         * Null for a root bone. It isn't checked; in these shapes every parent is built before its
         * child.
         */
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
     * A model together with the texW x texH texture its boxes are laid out on.
     */
    public static final class Shape {
        public final String name;
        public final int texW, texH;
        public final List<Bone> bones;

        Shape(final String name, final int texW, final int texH, final List<Bone> bones) {
            this.name = name;
            this.texW = texW;
            this.texH = texH;
            // Stored as given, not copied.
            this.bones = bones;
        }

        /** The bone with the given name, or null if there is none. */
        public Bone bone(final String name) {
            for (final Bone b : bones) {
                if (b.name.equals(name)) {
                    return b;
                }
            }

            return null;
        }
    }

    /**
     * pack runs while the class is being initialized. If a form outgrows its texture, the
     * IllegalStateException surfaces as an ExceptionInInitializerError on first use of this class.
     */
    public static final Shape HUMAN = pack(new Shape("human", 128, 128, human()));

    /**
     * The boar's chest shell, 18 x 18 x 10, alone takes a 56 x 28 block (57 x 29 with spacing).
     */
    public static final Shape BOAR = pack(new Shape("boar", 256, 128, boar()));

    public static final Shape CATFISH = pack(new Shape("catfish", 128, 128, catfish()));

    public static final Shape RHINO = pack(new Shape("rhino", 128, 128, rhino()));

    /** Tilt of the rake head, in degrees. */
    public static final float RAKE_HEAD_TILT = 20.0f;

    // ===== assembly ========================================================================

    /**
     * Collects bones in order. Inside {@link #sides} every bone is built twice, as {@code right_<bone>} and
     * {@code left_<bone>}; the left one is mirrored on X and its boxes share the texels of the right one.
     */
    private static final class Builder {
        /**
         * Keyed by full bone name, in build order. A repeated name replaces the earlier bone and
         * its boxes but keeps its position, so names must be unique within a shape.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();

        /**
         * The last bone built; box, shared and own add to it. Adding a box before any bone throws
         * a NullPointerException.
         */
        Bone current;

        /**
         * 0 outside sides, -1 while building the right side, 1 while building the left.
         */
        int side;

        String sideName = "";

        Builder bone(final String name, final String parent, final float px, final float py, final float pz,
                final float rx, final float ry, final float rz) {
            final String full = side == 0 ? name : sideName + name;
            // A parent name is prefixed only if that side's bone already exists. Side bones hang
            // off shared bones like head by the plain name, and off their own chain, as forearm
            // off left_arm, by the prefixed one. So a side parent must be built earlier in the
            // same side run. Outside sides names are taken as written, which is why the held rake
            // names right_hand.
            final String fullParent = parent == null ? null
                    : side == 0 || !bones.containsKey(sideName + parent) ? parent : sideName + parent;
            // Mirroring across X: the left side negates the pivot's x and the rotations about Y
            // and Z, while rotation about X is kept. The right side is built as written.
            final float sx = side > 0 ? -1 : 1;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(final String name, final float x, final float y, final float z, final int w, final int h,
                final int d, final Kind kind) {
            return box(name, x, y, z, w, h, d, 0, kind);
        }

        Builder box(final String name, final float x, final float y, final float z, final int w, final int h,
                final int d, final float grow, final Kind kind) {
            // Left boxes take the key of their right twin, so right_arm#sleeve also serves
            // left_arm's sleeve.
            final String base = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            // Boxes with the same local name on one bone share a block; the beads, teeth and tips
            // each use one this way.
            final String share = base + "#" + name;
            if (side > 0) {
                // The mirror of [x, x + w] is [-x - w, -x]. A fin at x = -9, w = 9 covers -9..0 on
                // the right and 0..9 on the left.
                current.boxes.add(new Box(name, -x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(name, x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        Builder shared(final String share, final String name, final float x, final float y, final float z,
                final int w, final int h, final int d, final Kind kind) {
            // The caller picks the key, so boxes on different bones can share one block. grow is
            // always 0 and the box is never mirrored.
            current.boxes.add(new Box(name, x, y, z, w, h, d, 0, false, kind, share));
            return this;
        }

        /**
         * A box painted once for the current bone itself, never paired with a mirrored twin. The share key
         * includes the bone name, so the same local name on different bones gets its own texels.
         */
        Builder own(final String name, final float x, final float y, final float z, final int w, final int h,
                final int d, final float grow, final Kind kind) {
            // Unlike box, x is never flipped and the key never points at a right_ twin.
            current.boxes.add(new Box(name, x, y, z, w, h, d, grow, false, kind, current.name + "#" + name));
            return this;
        }

        /** Runs {@code body} for the right then the left. */
        void sides(final Runnable body) {
            // Right first: left boxes borrow the right keys, and pack sizes and places each group
            // by its first box, so that is the unmirrored right one.
            for (final int s : new int[] { -1, 1 }) {
                side = s;
                sideName = s < 0 ? "right_" : "left_";
                body.run();
            }

            // Reset, so bones built after this call get no prefix and no mirroring.
            side = 0;
            sideName = "";
        }

        List<Bone> done() {
            // A copy in build order; the map itself stays inside the builder.
            return new ArrayList<>(bones.values());
        }
    }

    // ===== the pig-man =====================================================================

    /** The pig-man: belted belly, skirt, robe and scarf with beads, pig head, arms with the rake, legs. */
    private static List<Bone> human() {
        final Builder b = new Builder();

        b.bone("whole", null, 0, 14, 0, 0, 0, 0);

        b.bone("belly", "whole", 0, 0, 0, 0, 0, 0)
                .box("belly", -6, -7, -5, 12, 7, 10, Kind.BELLY)
                .box("bulge", -5, -6.6f, -6.4f, 10, 6, 2, Kind.BULGE)
                .box("bulge2", -4, -5.8f, -7.2f, 8, 4, 1, Kind.BULGE)
                .box("belt", -6.5f, -1.6f, -5.6f, 13, 3, 11, Kind.BELT);

        // Pendants hanging from the front of the belt.
        for (int i = 0; i < 5; ++i) {
            // The centers are (i - 2) * 1.8: -3.6, -1.8, 0, 1.8, 3.6. The -0.5 centers each 1-wide
            // box, and distinct names give each pendant its own block.
            b.box("pendant" + i, -0.5f + (i - 2) * 1.8f, 1.2f, -6, 1, 2, 1, Kind.PENDANT);
        }

        b.bone("loincloth", "belly", 0, 1.2f, -5.7f, -4, 0, 0).box("cloth", -2, 0, -0.5f, 4, 6, 1, Kind.LOINCLOTH);

        b.bone("skirt_back", "belly", 0, 1, 5.2f, 10, 0, 0).box("skirt_back", -6.5f, 0, -0.5f, 13, 6, 1, Kind.SKIRT);
        b.sides(() -> {
            b.bone("skirt_front", "belly", -4.2f, 1, -5.3f, -10, 0, 0).box("skirt_front", -2.2f, 0, -0.5f, 4, 6, 1,
                    Kind.SKIRT);
            b.bone("skirt_side", "belly", -6.3f, 1, 0, 0, 0, 10).box("skirt_side", -0.5f, 0, -5, 1, 6, 10, Kind.SKIRT);
        });

        b.bone("chest", "belly", 0, -7, 0.5f, 4, 0, 0)
                .box("chest", -5.5f, -5, -4.5f, 11, 5, 9, Kind.ROBE_CHEST)
                .box("collar", -5, -5.8f, -4, 10, 1, 8, Kind.ROBE)
                .box("scarf", -3.8f, -6.6f, -3.8f, 8, 2, 7, Kind.SCARF)
                .box("knot", -1, -5.4f, -4.6f, 2, 2, 1, Kind.SCARF);

        // The beads are spaced evenly by arc length along beadCurve, measured over curveN samples.
        final int curveN = 200;
        float arcTotal = 0;

        // arc[k] is the strand length from s = -1 up to sample k; arc[0] stays 0.
        float[] arc = new float[curveN + 1];
        for (int i = 1; i <= curveN; ++i) {
            // Sample i sits at s = -1 + 2i / curveN, so with 200 samples they are 0.01 apart in s.
            final float[] q0 = beadCurve(-1 + 2f * (i - 1) / curveN);
            final float[] q1 = beadCurve(-1 + 2f * i / curveN);
            arcTotal += (float) Math.sqrt(sq(q1[0] - q0[0]) + sq(q1[1] - q0[1]) + sq(q1[2] - q0[2]));
            arc[i] = arcTotal;
        }

        final int beadCount = 17;
        // The targets grow with i, so k only moves forward and all beads are found in one pass
        // over the samples.
        for (int i = 0, k = 0; i < beadCount; ++i) {
            // Bead 0 wants length 0 and bead 16 the full length.
            final float want = arcTotal * i / (beadCount - 1);
            // This stops at the first sample whose next length reaches the target. The bead then
            // takes sample k without interpolating.
            while (k < curveN && arc[k + 1] < want) {
                ++k;
            }

            final float[] q = beadCurve(-1 + 2f * k / curveN);
            // The -0.5 centers each 1-wide cube on the curve point. All beads are named bead on
            // chest, so they share one block.
            b.box("bead", q[0] - 0.5f, q[1] - 0.5f, q[2] - 0.5f, 1, 1, 1, 0.2f, Kind.BEAD);
        }

        b.bone("scarf_tail", "chest", 0.6f, -4.6f, -5.0f, -8, 0, -8)
                .box("tail", -0.8f, 0, 0, 2, 5, 0, Kind.SCARF_TAIL);

        b.bone("head", "chest", 0, -5.6f, -0.6f, 0, 0, 0)
                .box("skull", -4.5f, -8, -4.5f, 9, 8, 8, Kind.HEAD_FUR)
                .box("shell", -5.5f, -8.8f, -3.2f, 11, 9, 9, Kind.FUR_SHELL)
                .box("brow", -4, -7.4f, -5.6f, 8, 2, 2, Kind.BROW)
                .box("snout", -2.5f, -3.6f, -11, 5, 4, 7, Kind.SNOUT)
                .box("nose", -2, -3.2f, -11.8f, 4, 3, 1, Kind.NOSE)
                // One whole tusk and one broken one, each painted on its own.
                .own("tusk_whole", -3.1f, -1.1f, -9.8f, 1, 2, 1, 0, Kind.TUSK)
                .own("tusk_broken", 2.1f, -0.3f, -9.8f, 1, 1, 1, 0, Kind.TUSK_BROKEN);

        b.bone("jaw", "head", 0, 0.4f, -4.2f, 6, 0, 0).box("jaw", -2.2f, 0, -6.4f, 4, 2, 6, 0.1f, Kind.JAW);

        // Flat tufts of hair on the crown, the back of the crown, the nape and the chin.
        b.bone("tuft_crown", "head", 0, -8.5f, -2.2f, -38, 0, 0)
                .box("crown", -4.5f, -3, 0, 9, 3, 0, Kind.TUFT);

        b.bone("tuft_crown_back", "head", 0, -8.3f, 1.2f, -62, 0, 0).box("crown_back", -5, -4, 0, 10, 4, 0, Kind.TUFT);

        b.bone("tuft_nape", "head", 0, -6, 5.6f, 18, 0, 0).box("nape", -5, 0, 0, 10, 6, 0, Kind.TUFT_DOWN);

        b.bone("tuft_chin", "head", 0, 0.6f, -3, 24, 0, 0).box("chin", -3, 0, 0, 6, 3, 0, Kind.TUFT_DOWN);

        b.sides(() -> {
            b.bone("ear", "head", -4.2f, -7.2f, -0.8f, -6, 12, -40)
                    .box("ear", -2, -7, 0, 4, 7, 0, Kind.EAR);
            b.bone("cheek", "head", -5.2f, -4.6f, -2.6f, 0, 30, 18).box("cheek", 0, -2, -2.5f, 0, 7, 6, Kind.TUFT_DOWN);

            b.bone("temple", "head", -5.4f, -7, 0.5f, 0, 0, -40).box("temple", 0, -4, -3, 0, 4, 6, Kind.TUFT);
        });

        b.sides(() -> {
            b.bone("arm", "chest", -6, -3.8f, 0, 0, 0, 12).box("sleeve", -2.5f, -1.5f, -2.5f, 5, 7, 5, Kind.SLEEVE);
            b.bone("forearm", "arm", 0, 4.8f, 0, -20, 0, 0).box("forearm", -1.5f, 0, -1.5f, 3, 4, 3, Kind.FOREARM);
            b.bone("hand", "forearm", 0, 3.8f, 0, 0, 0, 0)
                    .box("hand", -1.5f, 0, -1.5f, 3, 3, 3, 0.1f, Kind.HAND)
                    .box("claws", -1.5f, 2.4f, -1.9f, 3, 1, 1, Kind.CLAW);
        });

        // The rake twice: once held in the right hand, once as a free root bone lying on the ground.
        rake(b, "rake", "right_hand", 0, 1.6f, -0.2f, 0, 0, 0);
        // A root, since the parent is null. The rake bones carry different name prefixes, so the
        // ground rake's boxes get blocks of their own, apart from the held one.
        rake(b, "rake_ground", null, 0, 4, -12, 78, 0, 0);

        b.sides(() -> {
            b.bone("thigh", "whole", -3, 0.5f, 0.2f, 0, 0, 0).box("thigh", -2, -0.5f, -2, 4, 5, 4, Kind.PANTS);
            b.bone("shin", "thigh", 0, 4.5f, 0, 0, 0, 0).box("shin", -1.5f, 0, -1.5f, 3, 4, 3, 0.1f, Kind.WRAP);
            b.bone("foot", "shin", 0, 4, 0, 0, 0, 0).box("foot", -1.6f, 0, -3.4f, 3, 1, 5, 0.1f, Kind.TROTTER);
        });

        return b.done();
    }

    /** A point on the bead strand, which sags most in the middle. {@code s} runs from &minus;1 to 1. */
    private static float[] beadCurve(final float s) {
        // drop is 1 at s = 0 and 0 at both ends. The ends are (-4, -5, -5) and (4, -5, -5); the
        // middle is (0, 2.5, -8.6).
        final float drop = 1 - s * s;

        return new float[]{ 4 * s, -5 + 7.5f * drop, -5 - 3.6f * drop };
    }

    private static float sq(final float v) {
        return v * v;
    }

    /**
     * One rake: the shaft with its rings, collar, butt and spike, a bent neck, the head with its crest, bar,
     * scrolls and nine teeth, and a row of nine tips below.
     */
    private static void rake(final Builder b, final String name, final String parent, final float px, final float py,
            final float pz, final float rx, final float ry, final float rz) {
        // The shaft runs along Z from -15 to 9. The collar sits at the -Z end, where the neck's
        // pivot (-16.5) is.
        b.bone(name, parent, px, py, pz, rx, ry, rz)
                .box("shaft", -0.5f, -0.5f, -15, 1, 1, 24, 0.15f, Kind.RAKE_SHAFT)
                .box("ring_a", -0.9f, -0.9f, -10.5f, 2, 2, 1, Kind.RAKE_METAL)
                .box("ring_b", -0.9f, -0.9f, -2, 2, 2, 1, Kind.RAKE_METAL)
                .box("collar", -1, -1, -16.5f, 2, 2, 2, Kind.RAKE_METAL)
                .box("butt", -0.9f, -0.9f, 8, 2, 2, 3, Kind.POMMEL)
                .box("spike", -0.5f, -0.5f, 11, 1, 1, 2, Kind.RAKE_METAL);

        b.bone(name + "_neck", name, 0, 0, -16.5f, 0, 0, 0)
                .box("neck_a", -0.5f, -3.2f, -1, 1, 3, 1, 0.1f, Kind.RAKE_METAL)
                .box("neck_b", -0.5f, -4.2f, -2.8f, 1, 1, 2, 0.1f, Kind.RAKE_METAL)
                .box("neck_c", -0.5f, -3.6f, -3.8f, 1, 2, 1, 0.1f, Kind.RAKE_METAL);

        b.bone(name + "_head", name + "_neck", 0, -2, -3.3f, -20, 0, 0)
                .box("crest", -3.5f, 0, -1, 7, 2, 2, Kind.RAKE_CREST)
                .box("bar", -6, 1.8f, -1.3f, 12, 2, 2, Kind.RAKE_HEAD)
                .box("scroll", -7, 0.6f, -1, 1, 3, 2, Kind.RAKE_HEAD)
                .box("scroll_b", 6, 0.6f, -1, 1, 3, 2, Kind.RAKE_HEAD);

        // Nine teeth along the bar; they all share one "tooth" texture block.
        for (int i = 0; i < 9; i++) {
            // Teeth start at x = -5.9 and step 1.35, so the ninth spans 4.9..5.9: symmetric across
            // the bar, which runs from -6 to 6.
            b.box("tooth", -5.9f + i * 1.35f, 3.4f, -0.8f, 1, 3, 1, -0.1f, Kind.RAKE_TOOTH);
        }

        // Nine tips on their own bone, bent further than the head.
        b.bone(name + "_tips", name + "_head", 0, 6.1f, -0.3f, -28, 0, 0);
        for (int i = 0; i < 9; i++) {
            // Same x spacing as the teeth, so each tip lines up under a tooth; all nine share the
            // tip block.
            b.box("tip", -5.9f + i * 1.35f, -0.2f, -0.5f, 1, 3, 1, -0.16f, Kind.RAKE_TIP);
        }
    }

    // ===== the wild boar ===================================================================

    /** The wild boar: a furred body in a shell, long head with tusks and warts, bristle mane, fringes, legs. */
    private static List<Bone> boar() {
        final Builder b = new Builder();

        // Each body part is a fur box inside a slightly larger shell box.
        b.bone("whole", null, 0, 11, 6, 0, 0, 0)
                .box("rump", -6.5f, -6, -2, 13, 11, 9, Kind.BOAR_FUR)
                .box("rump_shell", -7.5f, -7, -2.5f, 15, 14, 10, Kind.BOAR_SHELL);

        b.bone("belly", "whole", 0, -0.5f, -2, 0, 0, 0)
                .box("belly", -7.5f, -6.5f, -9, 15, 13, 9, Kind.BOAR_FUR)
                .box("belly_shell", -8.5f, -7.5f, -9.5f, 17, 16, 10, Kind.BOAR_SHELL);

        b.bone("chest", "belly", 0, -1, -9, 0, 0, 0)
                .box("chest", -8, -7.5f, -9, 16, 15, 9, Kind.BOAR_FUR)
                .box("chest_shell", -9, -8.5f, -9.5f, 18, 18, 10, Kind.BOAR_SHELL);

        b.bone("neck", "chest", 0, -1, -8.5f, 0, 0, 0)
                .box("neck", -6.5f, -6.5f, -5, 13, 12, 6, Kind.BOAR_FUR)
                .box("neck_shell", -7.5f, -7.5f, -5.5f, 15, 15, 7, Kind.BOAR_SHELL);

        b.bone("head", "neck", 0, 0.5f, -5, -2, 0, 0)
                .box("skull", -6, -6, -8, 12, 11, 8, Kind.BOAR_HEAD)
                .box("snout", -3.5f, -1, -13, 7, 6, 5, Kind.BOAR_SNOUT)
                .box("snout2", -2.5f, 0.2f, -17, 5, 5, 4, Kind.BOAR_SNOUT)
                .box("disc", -2.5f, 0.4f, -17.8f, 5, 4, 1, Kind.BOAR_NOSE);

        // Three warts on each side of the snout, each painted on its own.
        final float[][] warts = { { 1.7f, -1.3f, -9.5f }, { 2, -1.3f, -11.6f }, { 1.4f, -0.1f, -14.4f } };
        for (int i = 0; i < warts.length; ++i) {
            // The right wart is centered at -x and the left at +x, with -0.5 centering the 1-wide
            // box. own gives each of the six its own block on head.
            b.own("wart_r" + i, -warts[i][0] - 0.5f, warts[i][1] + 0.2f, warts[i][2], 1, 1, 1, -0.2f, Kind.WART);
            b.own("wart_l" + i, warts[i][0] - 0.5f, warts[i][1] + 0.2f, warts[i][2], 1, 1, 1, -0.2f, Kind.WART);
        }

        b.bone("jaw", "head", 0, 5, -8, 4, 0, 0)
                .box("jaw", -3, 0, -8, 6, 3, 8, Kind.BOAR_JAW)
                .own("lower_tusk_r", -3.2f, -1.8f, -7.2f, 1, 2, 1, 0, Kind.IVORY)
                .own("lower_tusk_l", 2.2f, -1.8f, -7.2f, 1, 2, 1, 0, Kind.IVORY);

        // The right tusk curves in three segments; the left one is a broken stump.
        b.bone("tusk_r", "head", -3.9f, 3.2f, -12.4f, -10, 0, -32)
                .own("tusk_r", -1.0f, -4.0f, -1.0f, 2, 4, 2, 0, Kind.IVORY);
        b.bone("tusk_r2", "tusk_r", 0, -4, 0, -22, 0, -12)
                .own("tusk_r2", -0.9f, -4.0f, -0.9f, 2, 4, 2, -0.1f, Kind.IVORY);
        b.bone("tusk_r3", "tusk_r2", 0, -4, 0, -28, 0, -8).own("tusk_r3", -0.6f, -3.0f, -0.6f, 1, 3, 1, 0.1f,
                Kind.IVORY);

        // Set out by hand on +X instead of through sides, so it gets its own rotation and its own
        // block.
        b.bone("tusk_l", "head", 3.9f, 3.2f, -12.4f, -10, 0, 30)
                .own("tusk_l", -1.0f, -3.0f, -1.0f, 2, 3, 2, 0, Kind.IVORY_BROKEN);

        b.sides(() -> {
            b.bone("ear", "head", -4.6f, -5.6f, -3.2f, -14, -12, -26).box("ear", -2.5f, -8, 0, 5, 8, 0, Kind.BOAR_EAR);

            b.bone("cheek", "head", -6.1f, 0, -5, 10, 0, 12).box("cheek", 0, 0, -4, 0, 7, 8, Kind.BOAR_FRINGE);
        });

        // The mane: a bristle tuft on the head, neck, chest, belly and rump.
        maneTuft(b, "crown", "head", 0, -6, -4, -34, 13, 9, 16);
        maneTuft(b, "mane_neck", "neck", 0, -6.5f, -2.5f, -24, 14, 8, 18);
        maneTuft(b, "mane_chest", "chest", 0, -8, -4.5f, -14, 11, 9, 20);
        maneTuft(b, "mane_belly", "belly", 0, -7, -4.5f, 2, 6, 9, 18);
        maneTuft(b, "mane_rump", "whole", 0, -6.5f, 2.5f, 14, 4, 8, 16);

        // Fringes hanging from the flanks, sides and haunches.
        b.sides(() -> {
            b.bone("flank", "belly", -8, 5.5f, -4.5f, 0, 0, 8)
                    .box("flank", 0, 0, -5, 0, 3, 10, Kind.BOAR_FRINGE);
            b.bone("side", "chest", -8.5f, 4.5f, -4.5f, 0, 0, 6).box("side", 0, 0, -5, 0, 4, 10, Kind.BOAR_FRINGE);
            b.bone("haunch", "whole", -7, 4, 2.5f, 0, 0, 6)
                    .box("haunch", 0, 0, -4.5f, 0, 3, 9, Kind.BOAR_FRINGE);
        });

        b.bone("bib", "chest", 0, 6.5f, -9.2f, 6, 0, 0).box("bib", -7, 0, 0, 14, 4, 0, Kind.BOAR_FRINGE);

        b.bone("tail", "whole", 0, -4, 7, 40, 0, 0)
                .box("tail", -0.5f, 0, -0.5f, 1, 6, 1, Kind.BOAR_TAIL)
                .box("tuft", -1.5f, 5, 0, 3, 4, 0, Kind.BOAR_FRINGE);

        b.sides(() -> {
            b.bone("fore", "chest", -5.2f, 4.5f, -4.5f, 0, 0, 0).box("fore", -2.5f, -1, -2.5f, 5, 7, 5, Kind.BOAR_FUR);
            b.bone("fore_low", "fore", 0, 6, 0, 0, 0, 0).box("fore_low", -2, 0, -2, 4, 3, 4, Kind.BOAR_LEG);
            b.bone("fore_hoof", "fore_low", 0, 3, 0, 0, 0, 0)
                    .box("fore_hoof", -2, 0, -2.6f, 4, 1, 5, 0.1f, Kind.HOOF);

            b.bone("hind", "whole", -5, 3, 4, 0, 0, 0).box("hind", -3, -2, -3.5f, 6, 7, 7, Kind.BOAR_FUR);
            b.bone("hind_low", "hind", 0, 5, 1, 0, 0, 0).box("hind_low", -2, 0, -2, 4, 4, 4, Kind.BOAR_LEG);
            b.bone("hind_hoof", "hind_low", 0, 4, 0, 0, 0, 0)
                    .box("hind_hoof", -2, 0, -2.6f, 4, 1, 5, 0.1f, Kind.HOOF);
        });

        return b.done();
    }

    /**
     * One bristle tuft: two fans of three flat planes, turned to opposite sides around the same pivot. All six
     * planes share one texture block.
     */
    private static void maneTuft(final Builder b, final String name, final String parent, final float px,
            final float py, final float pz, final float rx, final int h, final int d, final float splay) {
        final float[] radial = { -60, -35, -12 };
        // Keyed by the tuft name: a tuft's six planes share one block, but different tufts don't.
        final String share = name + "#bristles";

        b.bone(name + "_a", parent, px, py, pz, rx, 0, 0);
        for (int i = 0; i < radial.length; ++i) {
            // Splay shrinks 30% per plane; for splay 16 the rz values are 16, 11.2 and 6.4.
            b.bone(name + "_a" + i, name + "_a", 0, 0, 0, 0, radial[i], splay * (1 - 0.3f * i));
            // A flat plane (w = 0), h tall and d deep, rising from the pivot and centered on it in
            // Z. Its block is 2 * d by d + h, e.g. 18 x 22 for the crown (h 13, d 9).
            b.shared(share, name, 0, -h, -d * 0.5f, 0, h, d, Kind.BRISTLE);
        }

        b.bone(name + "_b", parent, px, py, pz, rx, 0, 0);
        for (int i = 0; i < radial.length; ++i) {
            b.bone(name + "_b" + i, name + "_b", 0, 0, 0, 0, -radial[i], -splay * (1 - 0.3f * i));
            b.shared(share, name, 0, -h, -d * 0.5f, 0, h, d, Kind.BRISTLE);
        }
    }

    // ===== the catfish =====================================================================

    /** The catfish: a broad head with jaw, barbels and fins, three body segments, a tail fin and tar drips. */
    private static List<Bone> catfish() {
        final Builder b = new Builder();

        b.bone("fish", null, 0, 17, 0, 0, 0, 0);

        b.bone("fish_head", "fish", 0, 0, -13, 0, 0, 0)
                .box("head", -10, -2, -13, 20, 9, 13, Kind.TAR_HEAD)
                .box("head_cap", -8.5f, -4, -11, 17, 2, 11, Kind.TAR)
                .box("head_cap2", -6, -5, -8, 12, 1, 8, Kind.TAR)
                .box("lip", -9, 3.4f, -14, 18, 2, 2, Kind.TAR);
        b.bone("fish_jaw", "fish_head", 0, 5, -6, 0, 0, 0).box("jaw", -9, 0, -7.6f, 18, 2, 7, Kind.TAR);

        b.sides(() -> {
            // A barbel in three chained segments, plus a short one under the chin.
            b.bone("barbel", "fish_head", -9.4f, 4, -13.2f, 10, -48, 0)
                    .box("barbel", -0.5f, -0.5f, -8, 1, 1, 8, 0.35f, Kind.BARBEL);
            b.bone("barbel2", "barbel", 0, 0, -8, 16, -10, 0).box("barbel2", -0.5f, -0.5f, -8, 1, 1, 8, 0.25f,
                    Kind.BARBEL);
            b.bone("barbel3", "barbel2", 0, 0, -8, 20, -6, 0).box("barbel3", -0.5f, -0.5f, -7, 1, 1, 7, 0.1f,
                    Kind.BARBEL);
            b.bone("chin_barbel", "fish_jaw", -4, 2, -6.6f, 55, -18, 0).box("chin", -0.5f, -0.5f, -6, 1, 1, 6, 0.1f,
                    Kind.BARBEL);

            // h = 0 makes a flat fin; its block is 2 * (9 + 7) = 32 wide and 7 tall.
            b.bone("fin", "fish_head", -9.6f, 5.5f, -2f, 0, -30, -28).box("fin", -9, 0, -3, 9, 0, 7, Kind.TAR_FIN);
        });

        b.bone("fish_body1", "fish", 0, 0, -13, 0, 0, 0)
                .box("body1", -8.5f, -6, 0, 17, 13, 11, Kind.TAR)
                .box("ridge1", -6.5f, -8, 0.5f, 13, 2, 10, Kind.TAR)
                .box("cap1", -4.5f, -9, 2, 9, 1, 7, Kind.TAR);

        b.bone("fish_dorsal", "fish_body1", 0, -9, 3.5f, -14, 0, 0)
                .box("dorsal", 0, -4, -1, 0, 4, 7, Kind.TAR_FIN);
        b.bone("fish_body2", "fish_body1", 0, 0, 11, 0, 0, 0)
                .box("body2", -7.5f, -5, 0, 15, 12, 9, Kind.TAR)
                .box("ridge2", -5.5f, -6.5f, 0, 11, 2, 9, Kind.TAR);
        b.bone("fish_body3", "fish_body2", 0, 0.5f, 9, 0, 0, 0).box("body3", -6, -4, 0, 12, 10, 8, Kind.TAR)
                .box("ridge3", -4, -5, 0, 8, 1, 8, Kind.TAR);
        b.bone("fish_tail", "fish_body3", 0, 0.5f, 8, 0, 0, 0).box("tail", -4, -3, 0, 8, 8, 6, Kind.TAR);

        // The tail fin: an upper and a lower lobe spread apart from one pivot.
        b.bone("fish_tailfin", "fish_tail", 0, 1, 6, 0, 0, 0);
        b.bone("fish_tailfin_up", "fish_tailfin", 0, 0, -0.5f, -38, 0, 0)
                .box("fin_up", 0, -8, 0, 0, 8, 7, Kind.TAR_FIN);
        b.bone("fish_tailfin_down", "fish_tailfin", 0, 0, -0.5f, 40, 0, 0)
                .box("fin_down", 0, 0, 0, 0, 6, 6, Kind.TAR_FIN);

        // Tar drips hanging from the flanks and the head.
        b.sides(() -> {
            // The three drips share a local name but sit on different bones, so each gets its own
            // key.
            b.bone("drip_front", "fish_body1", -8.6f, 4.5f, 2, 0, 0, 4).box("drip", 0, 0, 0, 0, 3, 4, Kind.TAR_DRIP);
            b.bone("drip_back", "fish_body2", -7.6f, 4.5f, 3.5f, 0, 0, 4)
                    .box("drip", 0, 0, 0, 0, 2, 3, Kind.TAR_DRIP);
            b.bone("drip_head", "fish_head", -10.1f, 4, -8, 0, 0, 4).box("drip", 0, 0, 0, 0, 3, 3, Kind.TAR_DRIP);
        });

        return b.done();
    }

    // ===== the rhino =======================================================================

    /** The rhino: a humped body, a head with two horns and ears, a tail, four legs and tar drips. */
    private static List<Bone> rhino() {
        final Builder b = new Builder();

        b.bone("rhino", null, 0, 10, 0, 0, 0, 0)
                .box("body", -7, -6, -12, 14, 13, 24, Kind.TAR)
                .box("hump", -6, -9, -11, 12, 4, 9, Kind.TAR);

        b.bone("rhino_head", "rhino", 0, -1, -12, 24, 0, 0)
                .box("skull", -4.5f, -4, -10, 9, 9, 10, Kind.TAR_HEAD)
                .box("snout", -3.5f, 0, -14, 7, 6, 4, Kind.TAR);
        // The main horn in two segments on the snout.
        b.bone("rhino_horn", "rhino_head", 0, -0.5f, -12, -24, 0, 0)
                .box("horn", -1.5f, -5, -1.5f, 3, 5, 3, Kind.HORN);
        b.bone("rhino_horn_tip", "rhino_horn", 0, -5, 0, -18, 0, 0)
                .box("horn_tip", -1, -4, -1, 2, 4, 2, -0.1f, Kind.HORN);
        // A smaller second horn behind it.
        b.bone("rhino_horn2", "rhino_head", 0, -3.8f, -8, -10, 0, 0).box("horn2", -1, -3, -1, 2, 3, 2, Kind.HORN);
        b.bone("rhino_tail", "rhino", 0, -3, 12, 30, 0, 0).box("tail", -0.5f, 0, -0.5f, 1, 5, 1, Kind.TAR);

        b.sides(() -> {
            b.bone("rhino_ear", "rhino_head", -3.5f, -4, -2, -10, 0, -20)
                    .box("ear", -1, -3, -0.5f, 2, 3, 1, Kind.TAR);
            // Fore and hind legs have the same name and size, but the keys rhino_fore#leg and
            // rhino_hind#leg differ, so they use separate blocks. Each left leg shares its right
            // twin's.
            b.bone("rhino_fore", "rhino", -4.4f, 6, -8, 0, 0, 0).box("leg", -2.5f, -1, -2.5f, 5, 9, 5, Kind.TAR);
            b.bone("rhino_hind", "rhino", -4.4f, 6, 8, 0, 0, 0).box("leg", -2.5f, -1, -2.5f, 5, 9, 5, Kind.TAR);

            // Tar drips hanging from the flanks.
            b.bone("rhino_drip", "rhino", -7.1f, 5.5f, -6, 0, 0, 4).box("drip", 0, 0, 0, 0, 3, 4, Kind.TAR_DRIP);
            b.bone("rhino_drip2", "rhino", -7.1f, 5.5f, 5, 0, 0, 4).box("drip", 0, 0, 0, 0, 2, 3, Kind.TAR_DRIP);
        });

        return b.done();
    }

    // ===== packing =========================================================================

    /**
     * Gives every share group its texels: a greedy shelf fill, tallest first, then widest, with one texel of
     * spacing. Every box in a group gets the group's origin.
     *
     * @param shape the shape whose boxes are laid out
     * @return the same shape
     * @throws IllegalStateException if the boxes don't fit the shape's texture
     */
    private static Shape pack(final Shape shape) {
        final Map<String, List<Box>> groups = new LinkedHashMap<>();
        for (final Bone bone : shape.bones) {
            for (final Box box : bone.boxes) {
                // Groups are kept in first-seen order, which is build order.
                groups.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }

        final List<Box> order = new ArrayList<>();
        for (final List<Box> group : groups.values()) {
            // Only the first box of a group reserves texels; the rest just take its origin. Boxes
            // sharing a key are expected to have the same w, h and d.
            order.add(group.get(0));
        }

        // List.sort is stable, so blocks of equal height and width keep build order, and the
        // layout comes out the same on every run.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        {
            final Map<Box, int[]> spots = new HashMap<>();
            int x = 0, y = 0, rowH = 0;
            for (final Box box : order) {
                // The +1 leaves a texel of spacing right of and below each block. It counts at the
                // texture edge too, so a block needs one spare column and one spare row to fit.
                final int w = box.texWidth() + 1, h = box.texHeight() + 1;
                // The shelf is full, so start a new row below the tallest block of this one.
                // Blocks come tallest first, so a row's first block sets its height.
                if (x + w > shape.texW) {
                    x = 0;
                    y += rowH;
                    rowH = 0;
                }

                // Running out of rows is reported, never wrapped around.
                if (y + h > shape.texH) {
                    throw new IllegalStateException("Zhu Bajie's " + shape.name + " texture is full");
                }

                // The box itself is the key; Box doesn't override equals, so this is by identity.
                spots.put(box, new int[] { x, y });
                x += w;
                rowH = Math.max(rowH, h);
            }

            for (final List<Box> group : groups.values()) {
                final int[] at = spots.get(group.get(0));
                for (final Box box : group) {
                    box.u = at[0];
                    box.v = at[1];
                }
            }
        }

        return shape;
    }

    private ZhuBajieShapes() {
    }
}
