package com.elneren.wukong.client.boss.supremeinspector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Supreme Inspector's geometry: a skeleton of named bones, each with a pivot, a rest rotation
 * and the boxes it carries.
 *
 * <p>{@link #bones()} builds the skeleton once and packs every box onto the texture sheet.
 *
 * <p>Every box carries a {@link Box#share}: side pairs are authored once and mirrored across
 * X = 0, so both sides of a pair share one UV island, while one-off boxes get one of their own.
 */
public final class SupremeInspectorShapes {

    /**
     * The sheet size bounds the packer: pack throws once the islands no longer fit in 256 by 256
     * pixels.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;

    public static final int PAINT = 4;

    public static final float PLANE = 0.1f;

    // ───────────────────────── animation rest angles (degrees) ─────────────────────────

    /** The wing bone's rest yaw and roll. */
    public static final float[] WING_REST = {22f, 54f};
    /** The wing bone's yaw and roll when spread. */
    public static final float[] WING_SPREAD = {30f, 48f};
    /** The mid wing bone's rest roll. */
    public static final float MID_REST = -116f;
    /** The mid wing bone's roll when spread. */
    public static final float MID_SPREAD = -38f;
    /** The wing tip's rest roll. */
    public static final float TIP_REST = -14f;
    /** The wing tip's roll when spread. */
    public static final float TIP_SPREAD = -22f;
    /** Rest roll of the strips on the wing bone and on the mid wing bone. */
    public static final float[] STRIP_REST = {-42f, 88f};
    /** Each primary feather's rest roll on the tip bone. */
    public static final float[] PRIM_REST = {104f, 110f, 116f, 122f, 128f};
    /** Each primary feather's roll when spread. */
    public static final float[] PRIM_SPREAD = {6f, 16f, 26f, 36f, 46f};
    /** The primaries' pitch on the tip bone. */
    public static final float PRIM_REST_X = 30f;

    /** Flight-feather lengths of the inner strips, the middle strips and the primaries. */
    public static final float[] SEC_LEN = {24f, 26f, 28f, 29f};
    /**
     * Indexed by msec0..3, so it must hold exactly four lengths, as SEC_LEN does for sec0..3.
     */
    public static final float[] MSEC_LEN = {30f, 28f, 26f, 23f};
    /**
     * Indexed by prim0..4, so it must stay as long as PRIM_REST and PRIM_SPREAD.
     */
    public static final float[] PRIM_LEN = {21f, 22f, 23f, 24f, 23f};

    // ───────────────────────── authoring ─────────────────────────

    /** Which paint a box gets. */
    public enum Kind {
        ARMOR, CHEST, COLLAR, ROBE,
        SLEEVE, BELT, BUCKLE, GOLD, MEDALLION, APRON, RED_CLOTH, RED_CORD,
        SKIN, SCALE_LEG, TALON, WRIST, PALM, FINGER, NAIL,
        WING_ARM, COVERT, FLIGHT, PRIMARY,
        WHIP_ROD, WHIP_KNUCKLE, WHIP_GUARD, WHIP_GRIP, WHIP_TIP,
        GOLD_SCALE
    }

    /** A box in bone space, posed by its bone's rotation about its pivot. 1/16-block units. */
    public static final class Box {
        public final float x, y, z, w, h, d;
        public final float grow;
        /** Mirrored across the X=0 plane. */
        public final boolean mirror;
        public final Kind kind;
        /** The UV island this box shares. One per box, except across a mirrored pair. */
        public final String share;
        /**
         * Top-left corner of the UV island, set by pack; both boxes of a mirrored pair get the
         * same corner.
         */
        public int u;
        public int v;

        Box(float x, float y, float z, float w, float h, float d,
                float grow, boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share;
        }

        /** Width of the box's UV layout in pixels. */
        public int texWidth() { return (int) Math.ceil(2f * (w + d)); }

        /**
         * Height of the UV layout in pixels, depth over height; for the 10 x 4 x 6.5 pelvis that
         * is ceil(10.5) = 11 by ceil(2 * 16.5) = 33 wide.
         */
        public int texHeight() { return (int) Math.ceil(d + h); }
    }

    /** A bone: where it sits, its rest rotation, and the boxes it carries. */
    public static final class Bone {
        public final String name;
        /** Null at the root. */
        public final String parent;
        /** Offset from the parent bone. */
        public final float px, py, pz;
        /** Rest rotation (degrees). */
        public final float rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    /** Built once and cached: the geometry never changes. */
    private static List<Bone> cached;

    /**
     * Building and packing happen together under the lock, so no caller sees boxes whose u and v
     * are still unset. Every caller gets the same list and the same Box objects.
     */
    public static synchronized List<Bone> bones() {
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    /**
     * On the left side, {@link #box} mirrors across X, so a pair is built once. {@link #own} adds a
     * box exactly as placed, with a share of its own, for the parts that are one-sided.
     */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        private Bone current;
        /** Side prefix for bone names: -1 = right, +1 = left, 0 = none. */
        private int side = 0;

        /**
         * Bones added while side is 0 keep their name as given, even one that already starts with
         * "right_" or "left_".
         */
        String sideName() { return side < 0 ? "right_" : side > 0 ? "left_" : ""; }

        Builder bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            String full = sideName() + name;
            // The parent is prefixed only if the prefixed bone already exists. A shared parent
            // like "pelvis" stays as is, while "thigh" becomes "right_thigh". Because the lookup
            // sees only bones already added, a parent must be built before its children.
            String fullParent = parent == null ? null
                    : (side != 0 && bones.containsKey(sideName() + parent) ? sideName() + parent : parent);
            // Mirroring across X = 0 keeps rotation about X and flips the Y and Z rotations, so rx
            // is not negated.
            float sx = side > 0 ? -1f : 1f;
            // The left side mirrors the X offset and the Y/Z rotations.
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        /** Adds a box to the current bone, mirrored on the left side. */
        Builder box(float x, float y, float z, float w, float h, float d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, float w, float h, float d, float grow, Kind kind) {
            // Left boxes take the right-side bone name as their share key, so each one lands in
            // the same island as its right twin.
            String base = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5) : current.name;
            // The index is the box's position on its bone. Mirrored twins match only because both
            // sides run the same loop body and add boxes in the same order.
            String share = base + "#" + current.boxes.size();
            if (side > 0) {
                // Reflects the span [x, x + w] to [-x - w, -x]. A centred box stays put, e.g. x =
                // -2.75, w = 5.5 gives -2.75. The wing arm at -10..0 moves to 0..10.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /**
         * Keys the share on the bone's own name, unlike box, which would fold a bone named
         * "left_..." into the matching "right_..." island even when side is 0.
         */
        Builder own(float x, float y, float z, float w, float h, float d, float grow, Kind kind) {
            current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind,
                    current.name + "#" + current.boxes.size()));
            return this;
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        // ── the root and the pelvis ──
        b.bone("whole", null, 0f, 10.2f, 0.5f, 0f, 0f, 0f);
        b.bone("pelvis", "whole", 0f, 0f, 0f, 0f, 0f, 0f)
                .box(-5f, -2.5f, -3.25f, 10f, 4f, 6.5f, Kind.ARMOR);
        // The apron hangs at the front; the skirts are separate plates.
        b.bone("apron", "pelvis", 0f, -1f, -3.6f, -2f, 0f, 0f)
                .box(-3.25f, 0f, -0.5f, 6.5f, 7.5f, 1f, Kind.APRON);
        b.bone("apron_hem", "apron", 0f, 7.5f, 0f, 4f, 0f, 0f)
                .box(-3.5f, 0f, -0.6f, 7f, 1.25f, 1.25f, Kind.RED_CLOTH);
        b.bone("right_skirt", "pelvis", -5.2f, -2f, 0f, 0f, 0f, 7f)
                .own(-0.5f, 0f, -2.5f, 1f, 12.5f, 6.5f, 0f, Kind.ROBE);
        b.bone("left_skirt", "pelvis", 5.2f, -2f, 0f, 0f, 0f, -7f)
                .own(-0.5f, 0f, 0.75f, 1f, 10f, 3.25f, 0f, Kind.ROBE);
        b.bone("skirt_back", "pelvis", 0f, -2f, 3.55f, 8f, 0f, 0f)
                .box(-5f, 0f, -0.5f, 10f, 11f, 1f, Kind.ROBE);

        // ── one leg, authored on the right and mirrored: thigh → shin → foot → toes ──
        for (int side : new int[] {-1, 1}) {
            // Drives the bone-name prefix, the parent lookup and the mirroring for everything in
            // this loop.
            b.side = side;
            b.bone("thigh", "pelvis", -2.9f, 1f, 0f, -10f, 0f, 3f)
                    .box(-2.75f, -1f, -2.75f, 5.5f, 6.75f, 5.5f, Kind.SKIN);
            b.bone("shin", "thigh", 0f, 5.6f, 0f, 18f, 0f, 0f)
                    .box(-2f, -0.5f, -2f, 4f, 6.25f, 4f, Kind.SCALE_LEG);
            b.bone("foot", "shin", 0f, 5.9f, 0f, -8f, 0f, -3f)
                    .box(-1.9f, -0.5f, -2.4f, 3.75f, 1.5f, 4.25f, Kind.SCALE_LEG);
            // Three forward toes fanned by yaw, plus a hind toe, each with a claw.
            float[] toeYaw = {20f, 0f, -20f};
            for (int t = 0; t < 3; t++) {
                // Offsets the toes by -1.15, 0 and 1.15 across the foot.
                b.bone("toe" + t, "foot", (t - 1) * 1.15f, 0.6f, -1.8f, -88f, toeYaw[t], 0f)
                        .box(-0.55f, 0f, -0.55f, 1.1f, 3.75f, 1.1f, 0.2f, Kind.SCALE_LEG);
                b.bone("toe" + t + "_claw", "toe" + t, 0f, 3.75f, 0f, 30f, 0f, 0f)
                        .box(-0.5f, 0f, -0.5f, 1f, 2.25f, 1f, -0.05f, Kind.TALON);
            }
            b.bone("hind_toe", "foot", 0f, 0.6f, 1.4f, 80f, 0f, 0f)
                    .box(-0.55f, 0f, -0.55f, 1.1f, 2.5f, 1.1f, 0.2f, Kind.SCALE_LEG);
            b.bone("hind_claw", "hind_toe", 0f, 2.5f, 0f, -50f, 0f, 0f)
                    .box(-0.5f, 0f, -0.5f, 1f, 1.75f, 1f, -0.05f, Kind.TALON);
        }
        // Must be reset before the one-sided parts, or the tasset would be prefixed and mirrored
        // as a left bone.
        b.side = 0;
        // The tasset hangs in front of the right thigh.
        b.bone("tasset", "right_thigh", -0.4f, -1.2f, -2.9f, -4f, 0f, 0f)
                .own(-2.4f, 0f, -0.5f, 4.5f, 6.25f, 0.75f, 0f, Kind.GOLD_SCALE);

        // ── spine: abdomen into chest ──
        b.bone("abdomen", "whole", 0f, -2.5f, 0f, 0f, 0f, 0f)
                .box(-4.5f, -5.25f, -3f, 9f, 5.25f, 6f, Kind.ARMOR)
                .box(-4.9f, -1.7f, -3.4f, 9.75f, 2.1f, 6.75f, Kind.BELT)
                .box(-4.8f, -5.35f, -3.3f, 5f, 4f, 6.6f, Kind.ROBE);

        b.bone("buckle", "abdomen", 0f, -1f, -3.7f, 0f, 0f, 0f)
                .box(-2.75f, -2.75f, -0.75f, 5.5f, 5f, 1f, Kind.BUCKLE);

        // Bust
        b.bone("chest", "abdomen", 0f, -5.25f, 0f, 0f, 0f, 0f)
                .box(-5.75f, -7f, -3.25f, 11.5f, 7f, 6.5f, Kind.CHEST)
                .box(-6.15f, -7.35f, -3.6f, 3.5f, 7.35f, 7.2f, Kind.ROBE);

        b.bone("medallion", "chest", 3.5f, -5f, -3.35f, 0f, 0f, 0f)
                .box(-1.6f, -1.6f, -0.5f, 3.25f, 3.25f, 0.75f, Kind.MEDALLION);
        b.bone("collar", "chest", 0f, -7f, 0f, 0f, 0f, 0f)
                .box(-2.5f, -2.5f, -2.5f, 5f, 2.5f, 5f, Kind.COLLAR);
        b.bone("neck", "collar", 0f, -2.2f, -0.1f, -4f, 0f, 0f)
                .box(-1.35f, -3.6f, -1.05f, 2.75f, 3.85f, 2.1f, Kind.WRIST);
        // The head is a hand: a palm with four two-part fingers and a thumb.
        b.bone("hand_head", "neck", 0f, -3.4f, 0f, -4f, 0f, 0f)
                .box(-2.75f, -4.75f, -1.1f, 5.5f, 4.75f, 2.25f, Kind.PALM)
                .box(0.3f, -2.6f, -1.45f, 2.25f, 2.4f, 0.5f, Kind.PALM)
                .box(-2.6f, -4.85f, 0.75f, 5.25f, 0.75f, 0.6f, Kind.PALM);
        // Parallel to SEAL_FINGERS, so each of these arrays needs four entries.
        float[] fx = {2.05f, 0.7f, -0.68f, -2.05f};
        float[] baseLen = {2.25f, 2.5f, 2.25f, 1.75f};
        float[] tipLen = {1.75f, 2f, 1.75f, 1.5f};
        float[] spread = {7f, 2f, -3f, -9f};
        for (int f = 0; f < 4; f++) {
            // SEAL_FINGERS is initialised with the class, before bones() can run build.
            String n = SEAL_FINGERS[f];
            b.bone(n, "hand_head", fx[f], -4.65f, 0f, 0f, 0f, spread[f])
                    .box(-0.65f, -baseLen[f], -0.65f, 1.35f, baseLen[f], 1.35f, Kind.FINGER);
            // The tip pivot sits 0.1 short of the finger's end, so the two boxes overlap by 0.1.
            b.bone(n + "_tip", n, 0f, -baseLen[f] + 0.1f, 0f, 0f, 0f, 0f)
                    .box(-0.6f, -tipLen[f], -0.6f, 1.1f, tipLen[f], 1.1f, 0.05f, Kind.NAIL);
        }
        b.bone("seal_thumb", "hand_head", 2.55f, -1.1f, -0.3f, -14f, 0f, 42f)
                .box(-0.65f, -2.25f, -0.7f, 1.35f, 2.25f, 1.35f, Kind.FINGER);
        b.bone("seal_thumb_tip", "seal_thumb", 0f, -2.15f, 0f, 0f, 0f, -12f)
                .box(-0.6f, -1.75f, -0.6f, 1.1f, 1.75f, 1.1f, 0.05f, Kind.NAIL);

        // One-sided shoulder pieces, each authored as placed.
        b.bone("right_shoulder", "chest", -5.6f, -5.6f, 0f, 0f, 0f, 0f)
                .own(-3.2f, -1.9f, -3f, 4.5f, 4.1f, 6f, 0f, Kind.ROBE);
        b.bone("left_shoulder", "chest", 5.6f, -5.6f, 0f, 0f, 0f, 0f)
                .own(-1.25f, -2.4f, -3.25f, 5f, 4.5f, 6.5f, 0f, Kind.GOLD_SCALE)
                .own(-0.75f, 1.9f, -3f, 4.25f, 2f, 6f, 0.1f, Kind.RED_CLOTH);

        // ── one arm, authored on the right and mirrored: upper → forearm → hand → talons ──
        for (int side : new int[] {-1, 1}) {
            b.side = side;
            // "shoulder" resolves to the one-sided right_shoulder and left_shoulder bones, so
            // those must be built before this loop.
            b.bone("arm", "shoulder", -1.3f, 1.1f, 0f, 4f, 0f, 10f)
                    .box(-1.95f, 0f, -1.95f, 3.9f, 7.5f, 3.9f, Kind.SKIN);
            b.bone("forearm", "arm", 0f, 7.25f, 0f, -16f, 0f, 0f)
                    .box(-1.75f, 0f, -1.75f, 3.5f, 8.5f, 3.5f, Kind.SKIN)
                    .box(-2f, 6.9f, -2f, 4f, 0.75f, 4f, Kind.RED_CORD);
            b.bone("hand", "forearm", 0f, 8.3f, 0f, 6f, 0f, 0f)
                    .box(-2.25f, 0f, -1.4f, 4.5f, 2.5f, 2.8f, Kind.SKIN);

            // Three talons and a thumb, each with a claw.
            for (int t = 0; t < 3; t++) {
                b.bone("talon" + t, "hand", (t - 1) * 1.4f, 2f, -0.6f, 40f, 0f, 0f)
                        .box(-0.6f, 0f, -0.6f, 1.2f, 3f, 1.2f, 0.05f, Kind.SKIN);
                b.bone("talon" + t + "_claw", "talon" + t, 0f, 2.85f, 0f, 55f, 0f, 0f)
                        .box(-0.5f, 0f, -0.5f, 1f, 2.5f, 1f, -0.04f, Kind.TALON);
            }
            b.bone("thumb", "hand", 1.8f, 0.8f, -1f, 35f, 0f, -25f)
                    .box(-0.55f, 0f, -0.55f, 1.1f, 2.25f, 1.1f, 0.05f, Kind.SKIN);
            b.bone("thumb_claw", "thumb", 0f, 2.1f, 0f, 45f, 0f, 0f)
                    .box(-0.45f, 0f, -0.45f, 0.9f, 2f, 0.9f, -0.04f, Kind.TALON);
        }
        b.side = 0;

        // A sleeve over the right upper arm.
        b.bone("sleeve", "right_arm", 0f, 0f, 0f, 0f, 0f, 0f)
                .own(-2.9f, -0.5f, -2.9f, 5.8f, 7.75f, 5.8f, 0f, Kind.SLEEVE);
        // A flap hanging from the right sleeve.
        b.bone("sleeve_flap", "right_arm", 0f, 7.1f, 1.5f, 18f, 0f, 0f)
                .own(-2.9f, 0f, -0.5f, 5.8f, 6f, 1f, 0f, Kind.ROBE);

        // ── a whip in each hand: grip, guards, seven rod segments with knuckles, and a tip ──
        for (int side : new int[] {-1, 1}) {
            b.side = side;
            // The boxes below are added to this bone because they are separate calls made after
            // it, while it is still current.
            b.bone("whip", "hand", 0f, 1.7f, -0.45f, 35f, 15f, 0f);
            b.box(-0.55f, -0.55f, -0.75f, 1.1f, 1.1f, 3f, Kind.WHIP_GRIP)
                    .box(-0.65f, -0.65f, 2.25f, 1.3f, 1.3f, 0.75f, Kind.GOLD)
                    .box(-1f, -1f, 3f, 2f, 2f, 1.5f, Kind.WHIP_GUARD)
                    .box(-1.2f, -1.2f, -1.5f, 2.4f, 2.4f, 0.75f, Kind.WHIP_GUARD);
            // Running front edge of the rod. After seven 2.5-long segments it reaches -1.5 - 17.5
            // = -19, and the tip then spans -20.25 to -19.
            float z = -1.5f;
            // Each segment is a little thinner than the last.
            for (int k = 0; k < 7; k++) {
                // Segment width falls from 1.6 to 1.6 - 6 * 0.08 = 1.12.
                float w = 1.6f - k * 0.08f;
                float len = 2.5f;
                b.box(-w / 2f, -w / 2f, z - len, w, w, len, Kind.WHIP_ROD);
                // Each knuckle is 0.35 wider than its segment and spans z - 0.35 to z + 0.15,
                // across the joint with the previous segment.
                b.box(-(w + 0.35f) / 2f, -(w + 0.35f) / 2f, z - 0.35f, w + 0.35f, w + 0.35f, 0.5f,
                        Kind.WHIP_KNUCKLE);
                z -= len;
            }
            b.box(-0.5f, -0.5f, z - 1.25f, 1f, 1f, 1.25f, Kind.WHIP_TIP);
        }
        b.side = 0;

        // ── The wings, anchored at the chest.
        //    Layout per side:  wing      →  sec0..3 strips
        //                      wing_mid  →  msec0..3 strips
        //                      wing_tip  →  prim0..4 primary feathers. ──
        for (int side : new int[] {-1, 1}) {
            b.side = side;
            b.bone("wing", "chest", -2.4f, -5.6f, 3.15f, 0f, WING_REST[0], WING_REST[1])
                    .box(-10f, -1f, -1f, 10f, 2f, 2f, Kind.WING_ARM);

            for (int i = 0; i < 4; i++) {
                // Strips sit 2.5 apart but are 2.9 wide, so neighbours overlap. The 0.07 step in z
                // puts each at a slightly different depth.
                b.bone("sec" + i, "wing", -1.25f - 2.5f * i, 0.6f, 0.15f + i * 0.07f,
                                0f, 0f, STRIP_REST[0])
                        .box(-1.45f, -1f, -0.14f, 2.9f, 9f, 0.1f, Kind.COVERT)
                        .box(-1.4f, 3.5f, 0f, 2.8f, SEC_LEN[i], 0.1f, Kind.FLIGHT);
            }

            b.bone("wing_mid", "wing", -9.9f, 0f, 0f, 0f, -6f, MID_REST)
                    .box(-10.5f, -0.65f, -0.65f, 10.5f, 1.3f, 1.3f, Kind.WING_ARM);
            for (int i = 0; i < 4; i++) {
                b.bone("msec" + i, "wing_mid", -1.3f - 2.6f * i, 0.5f, 0.15f + i * 0.07f,
                                0f, 0f, STRIP_REST[1])
                        .box(-1.45f, -1f, -0.14f, 2.9f, 8f, 0.1f, Kind.COVERT)
                        .box(-1.4f, 3f, 0f, 2.8f, MSEC_LEN[i], 0.1f, Kind.FLIGHT);
            }

            b.bone("wing_tip", "wing_mid", -10.4f, 0f, 0f, 0f, -4f, TIP_REST)
                    .box(-7.5f, -0.5f, -0.5f, 7.5f, 1f, 1f, Kind.WING_ARM);
            for (int p = 0; p < 5; p++) {
                b.bone("prim" + p, "wing_tip", -1f - p * 1.6f, 0.3f, 0.18f + p * 0.06f,
                                PRIM_REST_X, 0f, PRIM_REST[p])
                        .box(-1.45f, 0f, 0f, 2.9f, PRIM_LEN[p], 0.1f, Kind.PRIMARY);
            }
        }
        b.side = 0;

        // Insertion order puts every parent before its children.
        return new ArrayList<>(b.bones.values());
    }

    // ───────────────────────── texture packing ─────────────────────────

    /** One island per share, so a mirrored pair costs no more sheet than a single part. */
    private static void pack(List<Bone> bones) {
        // Kept in build order, which the stable sort uses to break ties between equal-sized
        // islands.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        // Only the first box of each share is placed; the rest of the group reuses its corner.
        for (List<Box> group : byShare.values()) order.add(group.get(0));
        // Tallest first, so the first island placed in a row sets that row's height.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        // Keyed by the box object itself, since Box defines no equals or hashCode.
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // The gutter keeps neighbouring islands from touching.
            int w = box.texWidth() + 1, h = box.texHeight() + 1; // one pixel of gutter
            // Shelf packing: when the next island would cross the right edge, start a new row
            // below the tallest island of the current one.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Checked after the row wrap, so the throw fires only when even a fresh row has no
            // room.
            if (y + h > TEX_H) throw new IllegalStateException("The Supreme Inspector's texture is full");
            places.put(box, new int[] {x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Copies the placed corner to every box sharing the island, mirrored twins included.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) { box.u = place[0]; box.v = place[1]; }
        }
    }

    /** Bone names of the head's four fingers. */
    public static final String[] SEAL_FINGERS = {"seal_index", "seal_middle", "seal_ring", "seal_pinky"};

    private SupremeInspectorShapes() {}
}
