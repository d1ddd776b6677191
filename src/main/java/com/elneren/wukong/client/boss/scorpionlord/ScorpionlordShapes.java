package com.elneren.wukong.client.boss.scorpionlord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Scorpionlord's skeleton. No box declares a texture offset: the UVs of a
 * box are dictated by its own size. A box of {@code w * h * d} pixels occupies
 * a quad of {@code [2(w + d)] * [h + d]}, and that is where Minecraft maps its
 * six faces.
 *
 * <p>The skeleton packs all the boxes into the atlas by shelves - the tallest
 * ones first - and writes the resulting offset into each {@link Box}.
 */
public final class ScorpionlordShapes {
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;

    public static final int PAINT = 4;

    /** What a piece is made of. */
    public enum Kind {
        CHITIN,
        PLATE,
        BELLY,
        GOLD,
        THORN,
        CLAW,
        CLAW_TIP,
        PINCER,
        HEAD,
        FACE,
        MASK,
        EYE,
        MANDIBLE,
        TUSK,
        WHISKER,
        TAIL,
        TAIL_RING,
        STINGER,
        BARB,
        MINILEG,
        CLOTH,
        CLOTH_HEM,
        BELT,
        TOE,
        JOINT
    }

    public static final class Box {
        /** The offset of the piece, in model pixels, from its joint. */
        public final float x, y, z;
        /** The size of the piece, in pixels. */
        public final int w, h, d;
        /** How far the piece is inflated on every side. */
        public final float grow;
        /** Whether to reflect on the X axis - left limbs only. */
        public final boolean mirror;
        /** What the piece is made of. */
        public final Kind kind;
        /** Boxes with the same key share one spot in the atlas. */
        public final String share;
        /** Its UV offset, in pixels. It is never declared: the packing sets it. */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow,
                boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.grow = grow;
            this.mirror = mirror;
            this.kind = kind;
            this.share = share;
        }

        /** The width that MC uses for its UV mapping. */
        public int texWidth() {
            return 2 * (w + d);
        }

        /** The height that MC uses for its UV mapping. */
        public int texHeight() {
            return d + h;
        }
    }

    public static final class Bone {
        /** Side bones carry a {@code right_} or {@code left_} prefix. */
        public final String name;
        public final String parent;
        public final float px, py, pz, rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name;
            this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    /** The bone system, built and packed once. */
    public static synchronized List<Bone> bones() {
        // Building and packing happen together under the lock, so a caller never gets the list
        // before pack has set u and v.
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    private static List<Bone> cached;

    /** The names of the tail segments, from the pelvis to the stinger. */
    public static final String[] TAIL = {"tail1", "tail2", "tail3", "tail4", "tail5", "tail6",
            "tail7", "tail8", "tail9", "tail10", "tail11", "tail12"};

    /** Collects bones and their boxes, mirroring the left side. */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;

        /** The side being built: -1 right, 1 left, 0 the middle. */
        int side;

        String sideName() {
            return side < 0 ? "right_" : side > 0 ? "left_" : "";
        }

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            // Left bones are reflected on X: the pivot's X flips, and so do the Y and Z rotations,
            // while the X rotation is kept. The thigh at px -4.2 becomes left_thigh at 4.2. Right
            // bones (side -1) keep their values.
            float sx = side > 0 ? -1f : 1f;
            // Names must be unique after prefixing. Putting an existing name again replaces that
            // bone in the map but keeps its old position.
            name = sideName() + name;
            // If the sided parent does not exist, we mount on the middle one.
            parent = parent == null ? null
                    : side != 0 && bones.containsKey(sideName() + parent) ? sideName() + parent : parent;
            // The lookup only sees bones already added, so a sided parent must be built before its
            // children. Otherwise the child hangs on the unprefixed name, even if the sided parent
            // is added later.
            current = new Bone(name, parent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(name, current);
            return this;
        }

        /** Whether a left box reuses the texture spot of its right twin. */
        boolean shareSides = true;

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // When sharing, a left box takes the key of the right bone's box at the same index:
            // the second box of left_thigh is keyed "right_thigh#1". Left and right bones
            // therefore need the same boxes in the same order with the same sizes. The
            // substring(5) drops the five characters of "left_".
            String share = shareSides && current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5) : current.name;
            share += "#" + current.boxes.size();
            // A mirrored box starts at -x - w so that it covers the reflected span. The thigh
            // plate at x -2.8, w 5 spans -2.8..2.2 on the right and -2.2..2.8 on the left.
            if (side > 0) {
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            }
            else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /** A thorn: a bone with boxes that taper down to a point. */
        Builder thorn(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz, int base, int len, Kind kind) {
            bone(name, parent, px, py, pz, rx, ry, rz);
            float off = 0;
            // Segments narrow from base down to 1 pixel square, each len long, and stack along -Y
            // from the pivot. The 1-pixel segment is shrunk by 0.18. With base 2 and len 2, the
            // boxes start at y -2, -4 and -6.
            for (int seg = base; seg >= 1; seg--) {
                box(-seg / 2f, off - len, -seg / 2f, seg, len, seg, seg == 1 ? -0.18f : 0f, kind);
                off -= len;
            }
            // The final 1 x len x 1 box is shrunk by 0.34 to form the point, so a thorn always has
            // base + 1 boxes.
            box(-0.5f, off - len, -0.5f, 1, len, 1, -0.34f, kind);
            return this;
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        b.bone("whole", null, 0, 2.6F, 1, 0, 0, 0);

        // The pelvis, with its belt and the gold buckle at the front.
        b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0)
                .box(-6, -3.5F, -4.0F, 12, 7, 9, Kind.CHITIN)
                // The belt
                .box(-6.5F, -4.0F, -4.5F, 13, 2, 10, Kind.BELT)
                // The buckle at the front
                .box(-2.5F, -4.6F, -5.3F, 5, 4, 1, Kind.GOLD);
        // The loincloth: a front and a back sheet hanging from the belt.
        b.bone("cloth_front", "pelvis", 0, -1.4F - 0.6F, -4.0F - 0.8F, -6, 0, 0)
                .box(-4.5F, 0, 0, 9, 12, 0, Kind.CLOTH_HEM);
        b.bone("cloth_back", "pelvis", 0, -1.4F - 0.6F, 4.0F + 1.0F, 8, 0, 0)
                .box(-5.5F, 0, 0, 11, 11, 0, Kind.CLOTH_HEM);
        // A flap on each flank.
        for (int side : new int[] {-1, 1}) {
            b.side = side;
            b.bone("cloth_side", "pelvis", -6.0F - 0.6F, -1.4F - 0.6F, 0.0F + 0.3F, 0, 0, 9)
                    .box(0, 0, -4.0F, 0, 9, 8, Kind.CLOTH_HEM);
        }
        // Back to the middle. Without this, the tail below would be built as sided bones with
        // mirrored boxes.
        b.side = 0;

        // The tail: a chain of segments, each one turned further up (X) than
        // its parent.
        float[] TailP = {24, 8, 8, 9, 11, 14, 18, 22, 24, 24, 22, 18};
        int[] TailS = {7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3};
        int[] TailL = {7, 7, 7, 7, 6, 6, 6, 6, 5, 5, 5, 4};

        // How far each segment is inflated.
        float[] TailDx = {0, .2f, -.05f, -.3f, .1f, -.1f, -.3f, .1f, -.1f, -.25f, .1f, -.1f};

        String prev = "pelvis";
        float pivot = 0;
        // TailP, TailS, TailL and TailDx are read by this index, so each needs at least as many
        // entries as TAIL.
        for (int i = 0; i < TAIL.length; i++) {
            String seg = TAIL[i];
            int s = TailS[i];
            int l = TailL[i];
            // The first segment is mounted on the back of the pelvis.
            if (i == 0) {
                b.bone(seg, prev, 0, -2.0F, 4.2F, TailP[i], 0, 0);
            }
            else {
                b.bone(seg, prev, 0, 0, pivot, TailP[i], 0, 0);
            }
            // The ring is one pixel larger on Y and X than its segment and 0.05 less inflated. It
            // starts 1.6 pixels before the segment's far end.
            b.box(-s / 2f, -s / 2f, -0.5f, s, s, l, TailDx[i], Kind.TAIL)
                    // And its ring near the end of the segment
                    .box(-s / 2f - 0.5f, -s / 2f - 0.5f, l - 1.6f, s + 1, s + 1, 1, TailDx[i] - .05f,
                            Kind.TAIL_RING);
            // Every other segment carries a thorn on its top.
            if (i % 2 == 0 && i < 11) {
                b.thorn(seg + "_thorn", seg, 0, -s / 2f + .2f, l * .45f, -35, 0, 0,
                        i < 5 ? 2 : 1, 2, Kind.THORN);
            }
            // The next segment starts near the end of this one.
            pivot = l - 0.5f;
            prev = seg;
        }

        // The stinger at the end of the tail, with its curved barb.
        b.bone("stinger", "tail12", 0, 0, 3.5F, 14, 0, 0)
                .box(-3.5f, -3.5f, 0.5f, 7, 7, 8, Kind.STINGER)
                .box(-2.5f, -2.5f, -1.2f, 5, 5, 2, Kind.STINGER)
                .box(-2.5f, -2.5f, 7.8f, 5, 5, 2, Kind.STINGER)
                .box(-2.5f, -4.3f, 1.5f, 5, 1, 6, Kind.STINGER);
        b.bone("barb", "stinger", 0, 1.8f, 9.0f, 58, 0, 0)
                .box(-1, -1, -0.5f, 2, 2, 6, Kind.BARB);
        // The tip curves a little more.
        b.bone("barb_tip", "barb", 0, 0, 5.2f, 42, 0, 0)
                .box(-0.5f, -0.5f, -0.5f, 1, 1, 5, .08f, Kind.BARB);

        // The legs, one on each side: thigh, shin, ankle, foot and three toes.
        for (int side : new int[] {-1, 1}) {
            b.side = side;

            b.bone("thigh", "pelvis", -4.2f, .8f, .3f, -35f, 0.0F, 5.0f)
                    .box(-2.5f, -1.5f, -2.5f, 5, 9, 5, Kind.CHITIN)
                    .box(-2.8f, 0, -3.3f, 5, 7, 1, Kind.PLATE);
            b.thorn("hip_thorn", "thigh", -2.6f, .5f, 0, 0, 0, -70, 2, 2, Kind.THORN);

            b.bone("shin", "thigh", 0, 8, 0, 75, 0, 0)
                    .box(-2, -.5f, -2, 4, 8, 4, Kind.CHITIN)
                    .box(-2.3f, .5f, -2.8f, 4, 6, 1, Kind.PLATE);
            b.thorn("shin_thorn", "shin", 0, 1.5f, -2.4f, 95, 0, 0, 2, 2, Kind.THORN);
            b.thorn("shin_thorn2", "shin", 0, 5, -2.4f, 100, 0, 0, 1, 2, Kind.THORN);

            b.bone("ankle", "shin", 0, 7.5f, 0, -55, 0, 0)
                    .box(-1.5f, -.5f, -1.5f, 3, 6, 3, Kind.CHITIN);
            b.thorn("spur", "ankle", 0, .6f, 1.2f, -105, 0, 0, 1, 2, Kind.TOE);

            b.bone("foot", "ankle", 0, 5.8f, 0, 15, 0, 0)
                    .box(-2, -.5f, -2.5f, 4, 2, 4, Kind.CHITIN);
            float[] toeX = {-1.5f, 0f, 1.5f};
            float[] toeYaw = {16, 0, -16};
            for (int t = 0; t < 3; t++) {
                b.bone("toe" + t, "foot", toeX[t], .9f, -2.2f, -84, toeYaw[t], 0)
                        .box(-.5f, 0, -.5f, 1, 3, 1, .15f, Kind.TOE);
                b.bone("toe" + t + "_claw", "toe" + t, 0, 3, 0, 38, 0, 0)
                        .box(-.5f, 0, -.5f, 1, 2, 1, -.1f, Kind.TOE);
            }
        }
        b.side = 0;

        // The abdomen above the pelvis.
        b.bone("abdomen", "whole", 0, -9.5f + 7.0f, .3f, 14, 0, 0)
                // Lower plate - the swollen stomach
                .box(-6.5f, -4.5f, -5.0f, 13, 5, 10, Kind.BELLY)
                // Upper belly plate
                .box(-7.5f, -9f, -5.5f, 15, 5, 11, Kind.BELLY)
                // Back plate of the abdomen
                .box(-7, -9.5f, 1.5f, 14, 9, 4, Kind.CHITIN);

        // Two small legs on each flank of the abdomen, one above the other.
        for (int side : new int[] {-1, 1}) {
            b.side = side;
            for (int cl = 0; cl < 2; cl++) {
                String name = "mleg" + cl;
                b.bone(name, "abdomen", -6.9f - cl * 0.4f, -7 + cl * 3.8f, -2.5f + cl * 1.5f,
                        -22 + cl * 24, 0, 62 - cl * 8)
                        .box(-.5f, 0, -.5f, 1, 5, 1, .12f, Kind.MINILEG);
                b.bone(name + "_knee", name, 0, 5, 0, 0, 0, -100)
                        .box(-.5f, 0, -.5f, 1, 5, 1, .05f, Kind.MINILEG);
                b.bone(name + "_tip", name + "_knee", 0, 5, 0, -20, 0, -24)
                        .box(-.5f, 0, -.5f, 1, 2, 1, -.12f, Kind.MANDIBLE);
            }
        }
        b.side = 0;

        b.bone("chest", "abdomen", 0, -9, 0, 22, 0, 0)
                // The main breastplate
                .box(-9.5f, -9, -6, 19, 9, 11, Kind.CHITIN)
                // Upper plate
                .box(-8, -12.5f, -5.5f, 16, 4, 10, Kind.CHITIN)
                // Bands across the front
                .box(-8.5f, -11.5f, -6.9f, 17, 3, 1, Kind.BELLY)
                .box(-8, -7.8f, -6.9f, 16, 3, 1, Kind.BELLY)
                .box(-7, -4.1f, -6.9f, 14, 3, 1, Kind.BELLY);

        // The back plates, set along an arc over the chest; each plate is
        // turned by X to follow the arc.
        float[] BackPitch = {-8, 20, 46, 72, 98};
        int[] BackW = {12, 16, 17, 15, 12};
        float px = 0, py = -6.5f, pz = .5f, radius = 10.5f;
        for (int i = 0; i < BackPitch.length; i++) {
            double a = Math.toRadians(BackPitch[i]);
            // Plates sit on a circle of radius 10.5 around (py, pz) in the YZ plane. Pitch -8
            // gives y ≈ -16.90, z ≈ -0.96, and pitch 98 gives y ≈ -5.04, z ≈ 10.90. Each bone is
            // turned by -pitch so its plate follows the arc.
            float y = py - (float) (radius * Math.cos(a));
            float z = pz + (float) (radius * Math.sin(a));
            String name = "back" + i;
            int w = BackW[i];
            b.bone(name, "chest", px, y, z, -BackPitch[i], 0, 0)
                    .box(-w / 2f, -2, -3.8f, w, 2, 8, i == 0 ? Kind.PLATE : Kind.CHITIN);
            // Side plates on both sides
            for (int side : new int[] {-1, 1}) {
                b.side = side;
                b.bone(name + "_side", name, -w / 2f + 0.5f, -0.5f, 0, 0, 0, -50)
                        .box(-6, -2, -3.6f, 6, 2, 8, 0f, Kind.PLATE);
                // Thorns on the side plates of the middle rows
                if (i >= 1 && i <= 3) {
                    // The parent resolves to the sided plate just built, so each side's thorn
                    // rides on its own plate.
                    b.thorn(name + "_thorn", name + "_side", -5.0F, -1.8F, 0.5F, -15, 0, 40, 2, 2, Kind.THORN);
                }
            }
            // Reset before the ridge thorns so that each of them is one middle bone on the plate,
            // not a sided pair.
            b.side = 0;
            // Ridge thorns on the front rows
            if (i <= 2) {
                // Ridge thorns only on rows 0 to 2; row 1 gets the 3-pixel base.
                b.thorn(name + "_ridge", name, 0, -1.8f, .5f, -25, 0, 0, i == 1 ? 3 : 2, 2, Kind.THORN);
            }
        }

        // The cape hanging down the back, in two parts: the cape and its hem.
        b.bone("cape", "chest", 0, -2, 9.6f, 8, 0, 0)
                .box(-7.5f, 0, 0, 15, 10, 0, Kind.CLOTH);
        b.bone("cape_hem", "cape", 0, 10, 0, 4, 0, 0)
                .box(-7, 0, 0, 14, 9, 0, Kind.CLOTH_HEM);

        b.bone("neck", "chest", 0, -8, -5.5f, 34, 0, 0)
                .box(-3.5f, -3.5f, -6, 7, 7, 7, Kind.JOINT)
                // The plate on its nape
                .box(-4, -4.2f, -3.5f, 8, 3, 4, Kind.PLATE);

        float hx = 0, hy = .5f, hz = -5;
        b.bone("head", "neck", hx, hy, hz, -50, 0, 0)
                .box(-4, -4.5f, -7.5f, 8, 7, 8, Kind.HEAD)
                // The flat crest on its forehead
                .box(-3, -5.8f, -6.5f, 6, 2, 6, Kind.HEAD)
                // The brow over the eyes
                .box(-4.5f, -3.6f, -8.2f, 9, 2, 3, Kind.MASK)
                // The muzzle
                .box(-3.5f, -1.8f, -8.4f, 7, 5, 2, Kind.MASK)
                .box(-2.5f, 2, -7.6f, 5, 2, 5, Kind.HEAD)
                // The two eyes
                .box(-2.6f, -1.3f, -8.7f, 2, 1, 1, .08f, Kind.EYE)
                .box(0.6f, -1.3f, -8.7f, 2, 1, 1, .08f, Kind.EYE);

        // A thorn on the crown, and on each side a horn, a tusk, a mandible,
        // an antenna and two bristles.
        b.thorn("crown", "head", 0, -5.6f, -4.0f, -20, 0, 0, 2, 2, Kind.THORN);
        for (int side : new int[] {-1, 1}) {
            b.side = side;
            b.thorn("horn", "head", -2.6f, -4.6f, -5.5f, -30, 0, -24, 2, 2, Kind.THORN);
            b.bone("tusk", "head", -3.8F, -2.6F, -6.2f, -10, 0, 78)
                    .box(-1.5f, -.5f, -1.5f, 3, 5, 3, .15f, Kind.TUSK);
            b.bone("tusk_mid", "tusk", 0, 4.3F, 0, -15, 0, -58)
                    .box(-1.5f, -.3f, -1.5f, 3, 5, 3, Kind.TUSK);
            b.bone("tusk_tip", "tusk_mid", 0, 4.5F, 0, -35, 0, -38)
                    .box(-1f, -.3f, -1f, 2, 4, 2, .1f, Kind.TUSK);
            b.bone("tusk_point", "tusk_tip", 0, 3.6F, 0, -35, 0, -32)
                    .box(-.5f, -.3f, -.5f, 1, 3, 1, .12f, Kind.TUSK);
            b.bone("mandible", "head", -1.6f, 3.0F - .2F, -7.2f, 10, 0, 14)
                    .box(-1f, 0, -1f, 2, 3, 2, -.1f, Kind.MANDIBLE);
            b.bone("mandible_hook", "mandible", 0, 2.6F, 0, -40, 0, -30)
                    .box(-.5f, 0, -.5f, 1, 2, 1, .05f, Kind.MANDIBLE);
            b.bone("antenna", "head", -1.3f, -5.4F, -4.6f, -8, 0, -14)
                    .box(-.5f, -13f, -.5f, 1, 13, 1, Kind.WHISKER);
            b.bone("antenna_end", "antenna", 0, -13f, 0, -6, 0, -4)
                    .box(-.5f, -13f, -.5f, 1, 13, 1, -.05f, Kind.WHISKER);
            b.bone("bristle0", "head", -2.8f, -4.6f, -3.6f, -22, 0, -32)
                    .box(-.5f, -7f, -.5f, 1, 7, 1, -.1f, Kind.WHISKER);
            b.bone("bristle1", "head", -3.6f, -3.8f, -1.6f, -40, 0, -48)
                    .box(-.5f, -6f, -.5f, 1, 6, 1, -.15f, Kind.WHISKER);
        }
        b.side = 0;

        // The right arm: an armoured shoulder and a large hooked claw.
        b.side = -1;
        // With side -1 and no matching left pass, these bones are right_ only and their boxes keep
        // their x.
        b.bone("shoulder", "chest", -9.5F, -9.0F + .5F, -1f + 0, 0, 0, 14)
                // External shoulder plate
                .box(-6.5f, -4f, -5, 9, 7, 10, Kind.PLATE)
                // Raised upper edge
                .box(-5.5f, -5.5f, -4, 7, 2, 8, Kind.PLATE)
                // The outer side of the shoulder
                .box(-7.2f, -1.5f, -4.5f, 2, 6, 9, Kind.CHITIN);
        b.thorn("shoulder_thorn0", "shoulder", -3.5f, -4.8f, -1.5f, -10, 0, -25, 3, 2, Kind.THORN);
        b.thorn("shoulder_thorn1", "shoulder", -7.2f, -1f, 2, -20, 0, -70, 2, 2, Kind.THORN);
        b.thorn("shoulder_thorn2", "shoulder", -1f, -4.8f, 3.5f, -40, 0, -10, 2, 2, Kind.THORN);

        b.bone("arm", "shoulder", -2.5f, 2.0F, 0, -28, 0, -4)
                .box(-3, -1.5f, -3, 6, 10, 6, Kind.CHITIN);
        b.bone("forearm", "arm", 0, 8.8F, 0, -40, 0, 0)
                .box(-3.5f, -.5f, -3.5f, 7, 9, 7, Kind.CHITIN)
                // The outer plate of the forearm
                .box(-4, .5f, -3.9f, 2, 7, 7, Kind.PLATE);

        // Three thorns along the outer plate of the forearm.
        b.thorn("forearm_thorn0", "forearm", -4, 1.5F, 0, 0, 0, -80, 2, 3, Kind.THORN);
        b.thorn("forearm_thorn1", "forearm", -4, 4.5f, -.5f, 0, 0, -85, 2, 3, Kind.THORN);
        b.thorn("forearm_thorn2", "forearm", -4, 7.2F, .5f, 0, 0, -90, 2, 2, Kind.THORN);
        // A thorn on the back of the elbow.
        b.thorn("elbow_thorn", "forearm", 0, .5f, 3.3f, -95, 0, 0, 2, 2, Kind.THORN);

        b.bone("claw", "forearm", 0, 8.5F, 0, -10, 0, 0)
                // The main block of the claw
                .box(-3.5f, -.5f, -4.5f, 7, 7, 9, Kind.CLAW)
                // Front plate
                .box(-3, .5f, -5.4f, 6, 5, 1, Kind.CLAW)
                // Side plate
                .box(-4.2f, 1f, -3.5f, 1, 5, 7, Kind.CLAW)
                // The lower block that carries the finger and the pincer
                .box(-3, 6.2F, -3, 6, 6, 5, Kind.CLAW);

        // The hooked finger, in four segments.
        b.bone("finger", "claw", 0, 10.5F, -2.2f, -34, 0, 0)
                .box(-1.5f, -.5f, -1.5f, 3, 7, 3, .15f, Kind.CLAW);
        b.bone("finger_tip", "finger", 0, 6.5F, 0, 30, 0, 0)
                .box(-1.5f, -.3f, -1.5f, 3, 6, 3, .05f, Kind.CLAW);
        b.bone("finger_tip2", "finger_tip", 0, 5.6F, 0, 30, 0, 0)
                .box(-1f, -.3f, -1f, 2, 6, 2, .1f, Kind.CLAW_TIP);
        b.bone("finger_tip3", "finger_tip2", 0, 5.6F, 0, 34, 0, 0)
                .box(-.5f, -.3f, -.5f, 1, 5, 1, .15f, Kind.CLAW_TIP);
        // Spikes on the outside of the finger's curve
        b.thorn("finger_spike0", "finger", 0, 2.5F, -1.5f, 95, 0, 0, 1, 2, Kind.THORN);
        b.thorn("finger_spike1", "finger_tip", 0, 1.5f, -1.5f, 95, 0, 0, 1, 2, Kind.THORN);
        b.thorn("finger_spike2", "finger_tip", 0, 4.5f, -1.5f, 100, 0, 0, 1, 2, Kind.THORN);
        b.thorn("finger_spike3", "finger_tip2", 0, 3, -1f, 100, 0, 0, 1, 1, Kind.THORN);

        // Teeth on the inside of the finger's curve
        b.thorn("finger_tooth0", "finger", 0, 3.5f, 1.4f, -100, 0, 0, 1, 1, Kind.CLAW_TIP);
        b.thorn("finger_tooth1", "finger_tip", 0, 2.5f, 1.4f, -100, 0, 0, 1, 1, Kind.CLAW_TIP);

        b.bone("pincer", "claw", 0, 11f, 1.7f - .1f, 22, 0, 0)
                .box(-1.5f, -.5f, -1.5f, 3, 6, 3, .1f, Kind.CLAW);
        b.bone("pincer_tip", "pincer", 0, 5.4f, 0, -38, 0, 0)
                .box(-1f, -.3f, -1f, 2, 5, 2, .05f, Kind.CLAW_TIP);
        b.bone("pincer_tip2", "pincer_tip", 0, 4.6f, 0, -36, 0, 0)
                .box(-.5f, -.3f, -.5f, 1, 4, 1, .12f, Kind.CLAW_TIP);
        b.thorn("pincer_tooth0", "pincer", 0, 3.0F, -1.4f, 100, 0, 0, 1, 1, Kind.CLAW_TIP);
        b.thorn("pincer_tooth1", "pincer_tip", 0, 2, -1f, 100, 0, 0, 1, 1, Kind.CLAW_TIP);

        // The left arm: a cloth-covered shoulder with a mantle and a small
        // pincer. Its boxes differ from the right arm's, so it shares no
        // texture with it.
        b.side = 1;
        // With sharing off, left boxes are keyed by their own bone names ("left_shoulder#0"), so
        // the left arm gets its own spots in the atlas.
        b.shareSides = false;

        b.bone("shoulder", "chest", -9f, -9.0F + .5F, -.5f, 0, 0, 14)
                .box(-5, -4.5f, -4.5f, 7, 7, 9, Kind.PLATE)
                // The cloth over the shoulder
                .box(-5.6f, -5.2f, -5f, 9, 1, 11, Kind.CLOTH)
                .box(-6, -4.4f, -5f, 1, 6, 11, Kind.CLOTH);
        b.thorn("shoulder_thorn0", "shoulder", -2.5f, -5f, 1, -15, 0, -25, 2, 2, Kind.THORN);

        // The mantle hanging from the shoulder: front, back and side, the
        // front and back each with a hem.
        b.bone("mantle_front", "shoulder", -1f, -4.8f, -5.2f, -34, 0, 14)
                .box(-6.5f, 0, 0, 13, 15, 0, Kind.CLOTH);
        b.bone("mantle_front_hem", "mantle_front", 0, 15, 0, -4, 0, 0)
                .box(-6.5f, 0, 0, 13, 8, 0, Kind.CLOTH_HEM);
        b.bone("mantle_back", "shoulder", -1f, -4.8f, 4.6f, -26, 0, 12)
                .box(-6.5f, 0, 0, 13, 16, 0, Kind.CLOTH);
        b.bone("mantle_back_hem", "mantle_back", 0, 16, 0, 4, 0, 0)
                .box(-6.5f, 0, 0, 13, 8, 0, Kind.CLOTH_HEM);
        b.bone("mantle_side", "shoulder", -6.1f, -4f, 0, -30, 0, 18)
                .box(0, 0, -5, 0, 16, 10, Kind.CLOTH_HEM);

        b.bone("arm", "shoulder", -2, 1.5F, 0, -16, 0, -4)
                .box(-2.5f, -1f, -2.5f, 5, 9, 5, Kind.CHITIN);
        b.bone("forearm", "arm", 0, 8, 0, -34, 0, 0)
                .box(-2.5f, -.5f, -2.5f, 5, 8, 5, Kind.CHITIN);
        b.thorn("forearm_thorn0", "forearm", -2.6f, 2.5F, 0, 0, 0, -85, 1, 2, Kind.THORN);

        // The pincer: two blades that close on each other.
        b.bone("claw", "forearm", 0, 7.5F, 0, -8, 0, 0)
                .box(-2.5f, -.5f, -3f, 5, 5, 6, Kind.PINCER);
        b.bone("finger", "claw", 0, 4.3F, -1.7f, -10, 0, 0)
                .box(-1f, 0, -1f, 2, 5, 2, Kind.PINCER);
        b.bone("finger_tip", "finger", 0, 4.8F, 0, 34, 0, 0)
                .box(-.5f, 0, -.5f, 1, 4, 1, .15f, Kind.PINCER);
        b.bone("pincer", "claw", 0, 4.3F, 1.7f, 16, 0, 0)
                .box(-1f, 0, -1f, 2, 5, 2, Kind.PINCER);
        b.bone("pincer_tip", "pincer", 0, 4.8F, 0, -38, 0, 0)
                .box(-.5f, 0, -.5f, 1, 4, 1, .15f, Kind.PINCER);

        b.side = 0;
        b.shareSides = true;
        // Bones come out in declaration order, and every parent here is declared before its
        // children.
        return new ArrayList<>(b.bones.values());
    }

    // ------------------------------------------------------------------------
    // The packing
    // ------------------------------------------------------------------------

    /**
     * The shelf packing: boxes are laid out in rows across the atlas, the
     * tallest first, then the widest.
     *
     * Each share key is placed once, and every box with that key gets the
     * same offset.
     */
    private static void pack(List<Bone> bones) {
        // Boxes are grouped by share key in first-seen order. Only the first box of each group is
        // measured and placed, so every box under one key must have the same w, h and d as that
        // first box.
        Map<String, List<Box>> groups = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                groups.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }

        List<Box> order = new ArrayList<>();
        for (List<Box> g : groups.values()) {
            order.add(g.get(0));
        }
        // Tallest first, then widest. List.sort is stable, so boxes of equal size keep their
        // declaration order and the layout does not change from one run to the next.
        order.sort(Comparator.<Box>comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        // Box does not override equals or hashCode, so this map is keyed by identity.
        Map<Box, int[]> place = new HashMap<>();
        int x = 0, yTop = 0, rowH = 0;
        for (Box box : order) {
            int w = box.texWidth();
            int h = box.texHeight();
            // The +1 leaves a blank column after each box. A box that does not fit in what is left
            // of the row starts a new shelf below the tallest box of this one.
            if (x + w + 1 > TEX_W) {
                x = 0;
                yTop += rowH;
                rowH = 0;
            }
            // Running out of rows fails here, on the first call to bones(), instead of handing out
            // overlapping UVs.
            if (yTop + h + 1 > TEX_H) {
                throw new IllegalStateException("The Scorpionlord's texture is full");
            }
            place.put(box, new int[] {x, yTop});
            x += w + 1; // a blank pixel between neighbours
            // The shelf height counts the blank row under its tallest box. The pelvis box (12 x 7
            // x 9) is 9 + 7 = 16 tall, so its shelf is at least 17 rows, and it takes 2(12 + 9) +
            // 1 = 43 columns.
            rowH = Math.max(rowH, h + 1);
        }

        // Every member of a group, mirrored left twins included, gets the spot of the box that was
        // placed.
        for (List<Box> group : groups.values()) {
            int[] uv = place.get(group.get(0));
            for (Box box : group) {
                box.u = uv[0];
                box.v = uv[1];
            }
        }
    }

    private ScorpionlordShapes() {}
}
