/*
 * Builds a creature model as a tree of named bones, each with a pivot, a rest rotation and a list
 * of boxes, then gives every box a spot on a 256×256 texture. bones() runs build() and then pack()
 * once under a lock, and returns the same list on every later call. Builder records bones in
 * insertion order, so each parent exists before its children. Builder.sides runs a paired part
 * twice, the second time mirrored across X. pack groups boxes by their share key and places one
 * spot per group in rows, tallest first.
 */
package com.elneren.wukong.client.boss.jiaoloong;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The Jiao-Loong's shape data. Each body part is a <em>bone</em>
 * &mdash; a named, pivot-anchored group of boxes. The data is built once and cached;
 * boxes with the same share key use the same spot of the 256&times;256 texture.
 */
public final class JiaoLoongShapes {
    /**
     * pack() fits every spot inside TEX_W × TEX_H and throws once the rows run past TEX_H.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;

    public static final int PAINT = 4;

    /**
     * build() pairs TAIL[i] with TAIL_REST[i] and gives that joint's boxes link i + 1, so both
     * arrays must keep eight entries in chain order.
     */
    public static final String[] TAIL = {"tail1", "tail2", "tail3", "tail4", "tail5", "tail6", "tail7", "tail8"};
    /** each tail joint's rest angle */
    public static final float[] TAIL_REST = {14, 12, 14, 12, 8, 18, 32, 40};

    public enum Kind {
        SKIN,
        BELLY,
        CHEST,
        NECK,
        HEAD,
        SNOUT,
        BROW,
        EYE,
        JAW,
        TOOTH,
        TONGUE,
        HAND,
        CLAW,
        FOOT,
        TAIL,
        QUILL,
        BEAD_TEAL,
        BEAD_JADE,
        BEAD_WHITE,
        BEAD_DARK,
    }

    /**
     * Offsets are relative to the owning bone's pivot. u and v stay mutable because pack() fills
     * them in after every bone has been built.
     */
    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float grow;
        public final boolean mirror;
        public final Kind kind;
        public final String share;
        /** 1..8 for the tail joints, 0 elsewhere */
        public final int link;
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share, int link) {
            this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share; this.link = link;
        }

        /**
         * The width of the unwrapped box layout. The pelvis box (9×6×7) needs 2·(9+7) = 32 texels
         * across.
         */
        public int texWidth() { return 2 * (w + d); }

        /**
         * The pelvis box needs 7+6 = 13 texels down. pack() adds one more texel to each dimension
         * for the gap.
         */
        public int texHeight() { return d + h; }
    }

    /**
     * Holds a pivot (px, py, pz) and a rest rotation in degrees (rx, ry, rz). Parents are referred
     * to by name, not by reference.
     */
    public static final class Bone {
        public final String name;
        /** the parent bone, or null (whole only) */
        public final String parent;
        public final float px, py, pz, rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    // ── cached data (packed into the texture on the first access) ────────────────────────────

    private static List<Bone> cached;

    /**
     * The lock keeps build() and pack() from running twice when threads race. Callers share one
     * list whose Box u/v values were written by pack().
     */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /** the tail joint bones, in chain order */
    public static List<Bone> tailBones() {
        // Relies on the insertion order from build(), where tail1..tail8 come first and in chain
        // order. No other bone name in build() begins with "tail" ("quill_t1" does not).
        List<Bone> tail = new ArrayList<>();
        for (Bone bone : bones()) {
            if (bone.name.startsWith("tail")) tail.add(bone);
        }
        return tail;
    }

    // ── bone building — paired parts are written once for the right side, the left copy is mirrored ──────

    private static final class Builder {
        /**
         * A LinkedHashMap keeps the order in which bones are created. Putting a name again would
         * replace the earlier bone in place.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0;       // 0 outside sides(), -1 the right copy, 1 the mirrored left copy
        String sideName = "";
        /**
         * Copied into each Box at the moment it is created, so it must be set before the box()
         * call.
         */
        int link = 0;       // stored on every box that is added

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = side == 0 ? name : sideName + name;
            // Inside sides(), a parent gets the side prefix only if a sided bone of that name
            // already exists. So "shin" under "thigh" becomes right_shin under right_thigh, while
            // right_thigh stays under the unsided "pelvis".
            String fullParent = parent == null ? null
                    : (side == 0 || !bones.containsKey(sideName + parent)) ? parent : sideName + parent;
            // The mirrored pass negates the pivot's X and flips the Y and Z rotations. A thigh at
            // px −3.6 with rz 12 becomes px 3.6 with rz −12 on the left.
            float sx = side > 0 ? -1 : 1;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0, kind, null);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            return box(x, y, z, w, h, d, grow, kind, null);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind, String share) {
            // left boxes share the texture spot of their right twin
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            // Without an explicit share key, each box gets its own group, such as "right_thigh#1".
            String key = share != null ? share : baseName + "#" + current.boxes.size();
            if (side > 0) {
                // Reflects the span [x, x+w] to [−x−w, −x]. A toe at x −2.3, w 1 (−2.3..−1.3)
                // lands at 1.3..2.3. The box is flagged mirror.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, key, link));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, key, link));
            }
            return this;
        }

        /** Runs the part once for the right side, then once mirrored for the left side. */
        void sides(Consumer<Builder> part) {
            // The right copy (−1) is built first, then the left copy (1).
            for (int s : new int[]{-1, 1}) {
                side = s;
                sideName = s < 0 ? "right_" : "left_";
                part.accept(this);
            }
            // Resets the side state so bones added later get plain names and no mirroring.
            side = 0; sideName = "";
        }

        /** A quill bone with one thin box reaching from the pivot along -Y. */
        void quill(String name, String parent, float x, float y, float z, float rx, float ry, float rz, int length) {
            bone(name, parent, x, y, z, rx, ry, rz);
            // The box spans y from −length to 0 and shrinks by grow −0.37. Its key "quill"+length
            // makes every quill of the same length share one texture spot.
            box(-0.5f, -length, -0.5f, 1, length, 1, -0.37f, Kind.QUILL, "quill" + length);
        }
    }

    /**
     * Colour cycle for the beads. The ring and the loops index it modulo its length.
     */
    private static final Kind[] BEADS = {
            Kind.BEAD_TEAL, Kind.BEAD_WHITE, Kind.BEAD_JADE, Kind.BEAD_DARK,
            Kind.BEAD_TEAL, Kind.BEAD_JADE, Kind.BEAD_WHITE, Kind.BEAD_DARK,
    };

    private static List<Bone> build() {
        Builder b = new Builder();

        b.bone("whole", null, 0, 12.5f, 0, 0, 0, 0);

        b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0)
                .box(-4.5f, -3f, -3.5f, 9, 6, 7, Kind.SKIN);
        // tail joints: {pivot z, rest angle, half thickness, length}
        float[][] tail = {{3.0f, TAIL_REST[0], 3.0f, 7}, {6.5f, TAIL_REST[1], 2.6f, 7}, {6.5f, TAIL_REST[2], 2.2f, 6}, {5.5f, TAIL_REST[3], 2.0f, 6}, {5.5f, TAIL_REST[4], 1.6f, 6}, {5.5f, TAIL_REST[5], 1.4f, 5}, {4.5f, TAIL_REST[6], 1.1f, 5}, {4.5f, TAIL_REST[7], 0.8f, 4}};
        // Each joint becomes the parent of the next, which chains tail1 under the pelvis down to
        // tail8.
        String parent = "pelvis";
        for (int i = 0; i < tail.length; i++) {
            float[] t = tail[i];
            // Rounds the half-thickness times two into a whole box size: 3.0→6, 2.6→5.2→5,
            // 1.1→2.2→2, 0.8→1.6→2.
            int thick = Math.round(t[2] * 2f);
            b.link = i + 1;
            // Only the first joint drops its pivot by 0.5. Each joint's pivot is offset along Z by
            // t[0] and bent by its rest angle about X.
            b.bone(TAIL[i], parent, 0, i == 0 ? -0.5f : 0, t[0], t[1], 0, 0)
                    .box(-thick / 2f, -thick / 2f, -0.5f, thick, thick, (int) t[3], Kind.TAIL);
            parent = TAIL[i];
        }
        // tail tip on the last joint
        b.box(-0.5f, -0.5f, 3f, 1, 1, 3, Kind.TAIL);
        // Without this reset, every later box would carry link 8.
        b.link = 0;

        // ── legs ──────────
        b.sides(s -> {
            // The thigh stays under the unsided pelvis, and the shin and foot chain under their
            // own side's thigh and shin.
            s.bone("thigh", "pelvis", -3.6f, 1.0f, 0.5F, -60, 0, 12)
                    .box(-3f, -1.5f, -3, 6, 6, 6, Kind.SKIN)
                    .box(-2.5f, 4.0f, -2.5F, 5, 4, 5, Kind.SKIN);
            s.bone("shin", "thigh", 0, 7, 0, 92, 0, 0)
                    .box(-1.5f, -1f, -2, 3, 8, 4, Kind.SKIN)
                    .box(-2.0f, -0.5F, 0.6f, 4, 4, 2, -0.1F, Kind.SKIN);
            // foot with three toes and their claws
            s.bone("foot", "shin", 0, 6.3f, 0, -32, 0, -12)
                    .box(-2f, -0.5f, -3.5f, 4, 2, 5, Kind.FOOT)
                    .box(-2.3f, 0.4f, -6.5f, 1, 1, 3, Kind.FOOT)
                    .box(-0.5f, 0.4f, -7.0f, 1, 1, 4, Kind.FOOT)
                    .box(1.3f, 0.4f, -6.5f, 1, 1, 3, Kind.FOOT)
                    .box(-2.3f, 0.7f, -8.0f, 1, 1, 2, -0.12f, Kind.CLAW)
                    .box(-0.5f, 0.7f, -8.6f, 1, 1, 2, -0.12f, Kind.CLAW)
                    .box(1.3f, 0.7f, -8.0f, 1, 1, 2, -0.12f, Kind.CLAW);
        });

        // ── body, neck and head ──────────────
        b.bone("belly", "whole", 0, -2.5f, -0.3F, -8, 0, 0)
                .box(-4.0F, -5.5F, -3.2F, 8, 6, 6, Kind.BELLY);
        b.bone("chest", "belly", 0, -4.8f, 0, -6, 0, 0)
                .box(-5.5f, -7.0f, -3.8f, 11, 7, 8, Kind.CHEST)
                .box(-6.5f, -7.5f, -2.8F, 13, 3, 6, Kind.SKIN);
        b.bone("neck1", "chest", 0, -6.5f, -0.5F, 8, 0, 0)
                .box(-3, -7.5f, -3, 6, 8, 6, Kind.NECK);
        b.bone("neck2", "neck1", 0, -7.0f, 0, 58, 0, 0)
                .box(-2.5f, -7.5f, -2.5f, 5, 8, 5, Kind.NECK);
        b.bone("head", "neck2", 0, -7.0f, 0, 4, 0, 0)
                .box(-3.5f, -3, -4.5F, 7, 5, 6, Kind.HEAD)
                .box(-2.5f, -4.5f, -4.0F, 5, 2, 5, Kind.HEAD)
                .box(-2.5f, -2.5f, 1.0F, 5, 4, 2, Kind.HEAD)
                .box(-4.2F, -2.0F, -4.0F, 1, 3, 4, Kind.HEAD)
                .box(3.2f, -2.0F, -4.0F, 1, 3, 4, Kind.HEAD)
                .box(-2.5f, -2.2f, -8.0F, 5, 3, 4, Kind.SNOUT)
                .box(-2.0f, -1.4f, -11.0F, 4, 2, 3, 0.1F, Kind.SNOUT)
                .box(-1.5f, -1.2F, -12.5F, 3, 2, 2, Kind.SNOUT)
                .box(-1.0F, -2.8F, -10.0F, 2, 2, 6, Kind.SNOUT)
                .box(-3.6f, -3.4f, -6f, 2, 1, 3, Kind.BROW)
                .box(1.6f, -3.4f, -6f, 2, 1, 3, Kind.BROW);
        // current is still the head, so both eyes go on it. They are placed by hand rather than
        // through sides().
        b.box(-3.6f, -2.4f, -5.6F, 1, 1, 2, Kind.EYE)
                .box(2.6f, -2.4f, -5.6F, 1, 1, 2, Kind.EYE);
        // upper teeth, one pair per step
        for (int i = 0; i < 6; i++) {
            // Upper teeth step back from z −12.2 to −5.95 in steps of 1.25. The half-spacing
            // widens from 1.1 to 1.5 to 1.9, and the −0.5 centres each 1-wide tooth.
            float z = -12.2f + i * 1.25f;
            float x = i == 0 ? 1.1f : i < 3 ? 1.5f : 1.9f;
            // Every tooth, upper and lower, uses the key "tooth" and so shares a single texture
            // spot.
            b.box(-x - 0.5F, 0.4F, z, 1, 2, 1, -0.24F, Kind.TOOTH, "tooth");
            b.box(x - 0.5F, 0.4F, z, 1, 2, 1, -0.24F, Kind.TOOTH, "tooth");
        }
        b.bone("jaw", "head", 0, 1, -3.5F, 14, 0, 0)
                .box(-2f, 0.0F, -9.0F, 4, 2, 9, Kind.JAW)
                .box(-2.4f, 0.2f, -4f, 5, 2, 4, Kind.JAW)
                .box(-1f, -0.6f, -8f, 2, 1, 6, -0.1f, Kind.TONGUE);
        // lower teeth
        for (int i = 0; i < 5; i++) {
            // Lower teeth run along the jaw bone from z −8.6 to −3.4.
            float z = -8.6f + i * 1.3f;
            float x = i < 2 ? 1.1f : 1.5f;
            b.box(-x - 0.5F, -1.4F, z, 1, 2, 1, -0.24F, Kind.TOOTH, "tooth");
            b.box(x - 0.5F, -1.4F, z, 1, 2, 1, -0.24F, Kind.TOOTH, "tooth");
        }
        // crown quills: {x, y, z, rx, rz, length}
        float[][] crown = {{0, -4.4f, -3.6f, -40, 0, 7}, {0, -4.4f, -1.6f, -62, 0, 9}, {0, -4.0f, 0.6f, -82, 0, 9}, {0, -2.4f, 2.6f, -104, 0, 8}};
        for (int i = 0; i < crown.length; i++) {
            float[] q = crown[i];
            b.quill("quill_c" + (i + 1), "head", q[0], q[1], q[2], q[3], 0, q[4], (int) q[5]);
        }
        // side quills and whiskers
        b.sides(s -> {
            // The head has no sided version, so these quills keep "head" as their parent. Their X
            // position and Z tilt are mirrored on the left.
            float[][] side = {{-1.4f, -4.4f, -3.0f, -38, -22, 6}, {-1.8f, -4.3f, -1f, -58, -30, 8}, {-2.2f, -4.0f, 1f, -78, -36, 8}, {-3.2f, -3.0f, -2f, -55, -52, 6}, {-3.8f, -2.2f, 0.4f, -86, -58, 7}, {-3.6f, -0.8f, 1.8f, -112, -64, 6}, {-2.2f, -1.6f, 2.6f, -118, -30, 7}};
            for (int j = 0; j < side.length; j++) {
                float[] camouflage = side[j];
                s.quill("quill_s" + (j + 1), "head", camouflage[0], camouflage[1], camouflage[2], camouflage[3], 0, camouflage[4], (int) camouflage[5]);
            }
            s.quill("whisker_a", "head", -2.3f, 0.4f, -7.0f, -105, 0, -72, 6);
            s.quill("whisker_b", "head", -2.8f, 1.2f, -4.2f, -122, 0, -74, 5);
            // Its parent resolves to the unsided jaw, so it moves with the jaw.
            s.quill("whisker_c", "jaw", -2f, 1.2f, -6f, -140, 0, -60, 5);
        });
        // neck quills
        b.quill("quill_n1", "neck2", 0, -4.0f, 2.3F, -80, 0, 0, 6);
        b.quill("quill_n2", "neck2", 0, -1.0f, 2.3F, -70, 0, 0, 6);
        b.quill("quill_n3", "neck1", 0, -5.5f, 2.8F, -60, 0, 0, 5);
        b.quill("quill_n4", "neck1", 0, -2.5f, 2.8F, -55, 0, 0, 5);

        // ── arms ────────────
        b.sides(s -> {
            s.bone("arm", "chest", -6.2f, -5.2f, -0.3F, -14, 0, 22)
                    .box(-2.2f, -1.8f, -2.2F, 4, 8, 4, Kind.SKIN);
            s.bone("forearm", "arm", 0, 6, 0, -62, 0, -12)
                    .box(-1.8f, -0.6F, -1.8F, 4, 7, 4, -0.15F, Kind.SKIN);
            s.bone("hand", "forearm", 0, 6.2f, 0, 18, 0, 0)
                    .box(-1.6f, -0.3F, -1.6F, 3, 2, 3, Kind.HAND);
            // A bone with no boxes that serves as a shared pivot for the three fingers.
            s.bone("claws", "hand", 0, 1.4f, -1.2F, 0, 0, 0);
            // fingers: {x, z, rx, rz}
            float[][] fingers = {{-1.25f, -0.3f, 22, 10}, {-0.15f, -0.6f, 26, 0}, {0.95f, -0.3f, 22, -10}};
            for (int j = 0; j < fingers.length; j++) {
                float[] finger = fingers[j];
                // The parent "claws" exists in sided form, so right_finger1 hangs from
                // right_claws.
                s.bone("finger" + (j + 1), "claws", finger[0], 0, finger[1], finger[2], 0, finger[3])
                        .box(-0.5f, -0.2F, -0.5F, 1, 2, 1, Kind.HAND)
                        .box(-0.5f, 1.5F, -0.5F, 1, 2, 1, -0.08F, Kind.CLAW);
            }
            s.bone("thumb", "hand", 1.3f, 0.6F, -0.6F, 30, 0, -40)
                    .box(-0.5f, -0.2F, -0.5F, 1, 2, 1, Kind.HAND)
                    .box(-0.5f, 1.5F, -0.5F, 1, 2, 1, -0.08F, Kind.CLAW);
        });
        // back and tail quills
        b.quill("quill_b1", "chest", 0, -5.5f, 4.0F, -40, 0, 0, 5);
        b.quill("quill_b2", "chest", 0, -2.0f, 4.0F, -30, 0, 0, 4);
        b.quill("quill_t1", "tail1", 0, -3.0f, 2.5F, -35, 0, 0, 4);
        b.quill("quill_t2", "tail2", 0, -2.5f, 2.5F, -35, 0, 0, 3);

        // ── bead necklace: a ring round the neck and two loops hanging over the chest ────
        b.bone("beads", "neck1", 0, -0.8F, 0, 0, 0, 0);
        int upper = 24;
        for (int i = 0; i < upper; i++) {
            // Twenty-four beads 15° apart on a circle of radius 3.9. Bead 0 sits at z −3.9 with y
            // −1.2, and bead 12 sits at z 3.9 with y 1.2, which tilts the ring.
            double a = i * Math.PI * 2 / upper;
            float x = (float) (Math.sin(a) * 3.9), z = (float) (-Math.cos(a) * 3.9), y = (float) (-Math.cos(a) * 1.2);
            // turn each bead along the ring's tangent
            double tx = Math.cos(a), tz = Math.sin(a);
            Kind kind = BEADS[i % BEADS.length];
            // atan2(−sin a, cos a) equals −a, so bead 6 (a = 90°) gets ry −90 and lies along the
            // ring.
            b.bone("bead_u" + i, "beads", x, y, z, 0, (float) Math.toDegrees(Math.atan2(-tz, tx)), 0)
                    .box(-1f, -0.5F, -0.5F, 2, 1, 1, -0.18F, kind, "beadh_" + kind.name());
        }
        // loops: {x radius, y radius, z offset, colour offset}
        float[][] loops = {{4.4f, 8.0f, -0.6f, 3}, {3.2f, 4.8f, -1f, 1}};
        for (int l = 0; l < loops.length; l++) {
            float rx = loops[l][0], ry = loops[l][1], dz = loops[l][2];
            int count = l == 0 ? 26 : 16;
            String bone = l == 0 ? "beads_low" : "beads_mid";
            // Both loops hang from the chest rather than from the neck ring, with the Z offset
            // added.
            b.bone(bone, "chest", 0, -6.6f, -3.9f + dz, 0, 0, 0);
            for (int i = 0; i < count; i++) {
                // Samples segment centres so that no bead sits on an end. With count 16, i = 0
                // gives f = 1/32 and a ≈ −84.4°.
                double f = (i + 0.5) / count;
                double a = (f - 0.5) * Math.PI;
                // Traces a half ellipse: x runs from −rx to rx, and y reaches ry at a = 0, midway
                // along the loop.
                float x = (float) (Math.sin(a) * rx), y = (float) (Math.cos(a) * ry);
                double tx = Math.cos(a) * rx, ty = -Math.sin(a) * ry;            // tangent of the half ellipse
                // The colour offset shifts where each loop starts in the BEADS cycle.
                Kind kind = BEADS[(i + (int) loops[l][3]) % BEADS.length];
                // At a = 0, tx = rx and ty = 0, so rz = −90° and the 1×2 bead turns to follow the
                // tangent. The bead also bulges −0.5·cos a along Z.
                b.bone(bone + "_" + i, bone, x, y, (float) (-Math.cos(a) * 0.5), 0, 0, (float) Math.toDegrees(Math.atan2(-tx, ty)))
                        .box(-0.5f, -1f, -0.5f, 1, 2, 1, -0.18F, kind, "beadv_" + kind.name());
            }
        }

        // The list keeps the creation order, so each parent comes before its children.
        return new ArrayList<>(b.bones.values());
    }

    // ── texture packing: one spot per share key, placed in rows ───

    private static void pack(List<Bone> bones) {
        // Groups boxes by share key in the order they were first met. Mirrored twins and shared
        // teeth, quills and beads fall into the same group.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
        }
        List<Box> firsts = new ArrayList<>();
        // Only the first box of each group is placed, and the rest copy its spot.
        for (List<Box> group : byShare.values()) firsts.add(group.get(0));

        // tallest first, then widest
        List<Box> order = new ArrayList<>(firsts);
        // Shelf packing: the tallest spots go first so each row's height is set early, and width
        // breaks ties.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        // Box does not override equals, so this map is keyed by object identity.
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // The +1 leaves one texel between neighbouring spots.
            int w = box.texWidth() + 1;           // one texel gap between spots
            int h = box.texHeight() + 1;
            // When the next spot would overflow the row, it starts a new row below the tallest
            // spot so far.
            if (x + w > TEX_W) { x = 0; y += rowHeight; rowHeight = 0; }
            if (y + h > TEX_H) throw new IllegalStateException("The Jiao-Loong's texture is full");
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Copies the group's spot to every member, so left and right twins read the same texels.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0]; box.v = place[1];
            }
        }
    }

    /**
     * The private constructor keeps the class from being instantiated, since it only has static
     * members.
     */
    private JiaoLoongShapes() {
    }
}
