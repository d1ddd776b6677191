package com.elneren.wukong.client.boss.centipedeguai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Centipede Guai's and its brood's bodies: each part is a {@link Bone} that pivots about a point and carries
 * boxes, whose texture cells are packed automatically.
 */
public final class CentipedeGuaiShapes {
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int BROOD_TEX_W = 64;
    public static final int BROOD_TEX_H = 32;
    public static final int PAINT = 4;
    public static final int BROOD_PAINT = 4;
    /**
     * SEG_W, SEG_H, ABS_PITCH and the jitter arrays all need at least this many entries, because
     * loops index them up to SEGMENTS - 1.
     */
    public static final int SEGMENTS = 9;
    /** Distance between consecutive segment pivots. */
    public static final float SEG_LENGTH = 7.5f;
    public static final int SEG_DEPTH = 9;
    /** Width and height of each segment, head to tail. */
    public static final int[] SEG_W = {20, 23, 25, 26, 26, 25, 22, 18, 12};
    public static final int[] SEG_H = {16, 21, 24, 25, 25, 23, 20, 15, 10};
    /** Absolute pitch of each segment in degrees, head to tail. */
    public static final float[] ABS_PITCH = {16f, 9f, 3f, 0f, -5f, -12f, -22f, -32f, -44f};

    /** Pitch of segment i relative to the segment before it. */
    public static float restPitch(int i) {
        // Each segment bone is a child of the one before, so these relative pitches add up to
        // ABS_PITCH. For example, restPitch(1) = 9 - 16 = -7.
        return i == 0 ? ABS_PITCH[0] : ABS_PITCH[i] - ABS_PITCH[i - 1];
    }
    /** The first segment's pivot, above and ahead of the model origin. */
    public static final float FRONT_UP = 17f;
    public static final float FRONT_AHEAD = 12f;
    /** Bend between segments when curled, in degrees. */
    public static final float CURL_BEND = -40f;
    /** Radius of the ring whose chords of {@link #SEG_LENGTH} each turn by {@link #CURL_BEND}. */
    public static final float RING_RADIUS = (float) (SEG_LENGTH / (2.0 * Math.sin(Math.toRadians(-CURL_BEND / 2.0))));
    /**
     * A chord of 7.5 with a half-angle of 20° gives RING_RADIUS = 7.5 / (2 × 0.342) ≈ 10.96, so
     * BALL_RADIUS ≈ 23.46.
     */
    public static final float BALL_RADIUS = RING_RADIUS + 12.5f;
    /** Render scale factor when fully curled. */
    public static final float CURL_SCALE = 0.75f;

    /** Length of the upper leg box. */
    public static final int LEG_UPPER = 18;
    /** Shin length of the raised legs. */
    public static final int RAISED_SHIN = 24;
    /** Per-leg jitter so the legs don't all look the same. */
    private static final float[] TILT_JITTER = {0f, 6f, -8f, 5f, -6f, 8f, -5f, 7f, -4f};
    /**
     * Legs use indices 1..8, so index 0 of each jitter array is never read by a leg.
     */
    private static final float[] OUT_JITTER = {0f, -6f, 4f, 8f, -4f, -5f, 6f, 6f, -8f};
    private static final float[] DOWN_JITTER = {0f, 4f, 0f, -6f, 0f, 5f, 0f, -3f, 6f};
    /** Legs 2, 4 and 6 are held raised over the back. */
    public static boolean raised(int i) {
        return i == 2 || i == 4 || i == 6;
    }
    public static float legTilt(int i) {
        // The base tilt spreads linearly from -42° at leg 1 to +50° at leg 8. Leg 8 gets 50 - 4 =
        // 46.
        return -42f + 92f * (i - 1) / 7f + TILT_JITTER[i];
    }
    /**
     * Leg 2 (raised) gives 160 + 4 × 0.5 = 162; leg 3 gives 145 + 8 = 153.
     */
    public static float legOut(int i) {
        // Raised legs reach further up over the back.
        return raised(i) ? 160f + OUT_JITTER[i] * 0.5f : 145f + OUT_JITTER[i];
    }
    /** Shin roll relative to the upper leg. */
    public static float shinTurn(int i) {
        // legOut is subtracted so that legOut + shinTurn stays fixed: 110° for raised legs, 20° +
        // DOWN_JITTER for walking legs. walkingShin relies on this sum.
        return raised(i) ? 110f - legOut(i) : 20f + DOWN_JITTER[i] - legOut(i);
    }

    /** Resting height of the middle of segment i, starting from {@link #FRONT_UP}. */
    public static float restHeight(int i) {
        // Heights add SEG_LENGTH × sin(pitch) segment by segment. For i = 0 the end is 17 + 7.5 ×
        // sin16° ≈ 19.07, so the middle is ≈ 18.03.
        float u = FRONT_UP, mid = FRONT_UP;
        for (int k = 0; k <= i; k++) {
            float next = u + (float) (SEG_LENGTH * Math.sin(Math.toRadians(ABS_PITCH[k])));
            if (k == i) mid = (u + next) * 0.5f;
            u = next;
        }
        return mid;
    }
    /** Shin length that brings a walking leg's foot down from its knee, clamped to 16..48. */
    static int walkingShin(int i) {
        // Knee height divided by the shin's vertical drop per unit length gives the length that
        // reaches the ground.
        double tilt = Math.toRadians(legTilt(i)), out = Math.toRadians(legOut(i)),
                total = Math.toRadians(legOut(i) + shinTurn(i));
        double hip = restHeight(i);
        double knee = hip + LEG_UPPER * Math.cos(tilt) * -Math.cos(out);
        double drop = Math.cos(tilt) * Math.cos(total);
        // A drop at or below 0.3 (a flat or upward shin) is treated as 0.3 so the division stays
        // bounded. A negative knee clamps to 16.
        return (int) Math.round(Math.max(16, Math.min(48, knee / Math.max(0.3, drop))));
    }

    public enum Kind { CREST, UPPER, CORE, BELLY, FILL, LEG, SHIN, ARM, CLAW, HEAD, FANG, BROOD, BROOD_LEG, BROOD_HEAD }

    public static final class Box {
        public final float x, y, z; public final int w, h, d; public final float grow; public final boolean mirror;
        public final Kind kind;
        /** Boxes with the same share key are packed into one texture cell. */
        public final String share;
        /**
         * Set only by pack(); they stay 0 until then.
         */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, Kind kind, String share) {
            this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share;
        }

        /**
         * Standard cube UV net. A 26×16×9 core needs 70 × 25 pixels.
         */
        public int texWidth() { return 2 * (w + d); }
        public int texHeight() { return d + h; }
    }

    public static final class Bone {
        public final String name, parent;
        public final float px, py, pz, rx, ry, rz;
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz; this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    private static List<Bone> guai, brood;

    /**
     * Built and packed once on first use; synchronized so two first callers don't both build.
     * Every caller shares the same list.
     */
    public static synchronized List<Bone> guai() {
        if (guai == null) {
            guai = buildGuai();
            pack(guai, TEX_W, TEX_H);
        }
        return guai;
    }
    public static synchronized List<Bone> brood() {
        if (brood == null) {
            brood = buildBrood();
            pack(brood, BROOD_TEX_W, BROOD_TEX_H);
        }
        return brood;
    }

    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone current;
        int side = 0;
        String sideName = "";

        /**
         * Negative is right, positive is left, 0 is unsided.
         */
        void side(int s) { side = s; sideName = s < 0 ? "right_" : s > 0 ? "left_" : ""; }

        Builder bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            String full = sideName + name;
            // A parent becomes this side's bone only if that bone was already added (right_leg1
            // for right_shin1). Otherwise it stays unprefixed (seg1), so parents must be built
            // before children.
            String fullParent = parent == null ? null
                    : (bones.containsKey(sideName + parent) && side != 0 ? sideName + parent : parent);
            // The left side reflects x and negates y and z rotation.
            float sx = side > 0 ? -1 : 1;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            return box(x, y, z, w, h, d, 0f, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // Left-side boxes are mirrored and share the texture cells of their right-side counterparts, so the
            // texture is painted once.
            String baseName = current.name.startsWith("left_") ? "right_" + current.name.substring(5) : current.name;
            // Left boxes get their right twin's key, which only lines up if both sides add boxes
            // in the same order.
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // A box spanning x..x+w is reflected to -x-w..-x.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }
    }

    private static List<Bone> buildGuai() {
        Builder b = new Builder();
        b.bone("whole", null, 0, 24, 0, 0, 0, 0);

        String parent = "whole";
        for (int i = 0; i < SEGMENTS; i++) {
            int w = SEG_W[i], h = SEG_H[i];
            float h2 = h * 0.5f;
            String name = "seg" + i;
            if (i == 0) {
                b.bone(name, parent, 0, -FRONT_UP, -FRONT_AHEAD, restPitch(0), 0, 0);
            } else {
                // Every later segment sits SEG_LENGTH past its parent's pivot, so both pitch and
                // position accumulate down the chain.
                b.bone(name, parent, 0, 0, SEG_LENGTH, restPitch(i), 0, 0);
            }
            // Narrow segments get no crest plate.
            if (w - 12 >= 2) b.box(-(w - 12) * 0.5f, -h2, 0, w - 12, 2, 7, Kind.CREST);
            // The stacked heights 2 + 3 + (h - 9) + 4 sum to h. The smallest SEG_H of 10 still
            // leaves a core of 1.
            b.box(-(w - 5) * 0.5f, -h2 + 2, -0.5f, w - 5, 3, 9, Kind.UPPER)
                    .box(-w * 0.5f, -h2 + 5, -0.5f, w, Math.max(1, h - 9), 9, Kind.CORE)
                    .box(-(w - 5) * 0.5f, h2 - 4, 0, w - 5, 4, 8, Kind.BELLY);
            parent = name;
        }

        // The fills close the gaps between consecutive segments.
        for (int i = 0; i < SEGMENTS; i++) {
            // Wraps around, so fill8 uses the tail's and head's sizes: min(12, 20) - 2 = 10 wide.
            int next = (i + 1) % SEGMENTS;
            // For i = 3: w = 26 - 2 = 24 and h = 25 / 2 + 1 = 13, using integer division.
            int w = Math.min(SEG_W[i], SEG_W[next]) - 2, h = Math.min(SEG_H[i], SEG_H[next]) / 2 + 1;
            b.bone("fill" + i, "seg" + i, 0, 0, SEG_LENGTH, 0, 0, 0)
                    .box(-w * 0.5f, -h + 0.5f, -4, w, h, 8, Kind.FILL);
        }

        // The right side is built first, so each shared texture group is led by its right-side
        // box.
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            // Legs start at 1; seg0 carries the arm, forearm and claw instead.
            for (int i = 1; i < SEGMENTS; i++) {
                int w = SEG_W[i];
                // Leg i hangs from the middle of segment i.
                b.bone("leg" + i, "seg" + i, -(w * 0.5f - 2.5f), 0, SEG_LENGTH * 0.5f,
                                legTilt(i), 0f, legOut(i))
                        .box(-0.5f, 0, -0.5f, 1, LEG_UPPER, 1, 0.3f, Kind.LEG);
                int shin = raised(i) ? RAISED_SHIN : walkingShin(i);
                // 17.5 puts the knee just inside the 18-long upper leg.
                b.bone("shin" + i, "leg" + i, 0, 17.5f, 0, 0, 0, shinTurn(i))
                        .box(-0.5f, 0, -0.5f, 1, shin, 1, 0.05f, Kind.SHIN);
            }
            b.bone("arm", "seg0", -6.5f, 5f, 2f, -10f, 0f, 70f).box(-1, 0, -1, 2, 11, 2, 0.3f, Kind.ARM);
            b.bone("forearm", "arm", 0, 10.5f, 0, -15f, 0f, -55f).box(-1, 0, -1, 2, 12, 2, Kind.ARM);
            b.bone("claw", "forearm", 0, 11.5f, 0, -40f, 0f, 0f).box(-1, 0, -2.5f, 2, 2, 4, Kind.CLAW);

            b.bone("tail_leg", "seg8", -3f, 1f, 6f, 62f, 0f, 26f).box(-0.5f, 0, -0.5f, 1, 20, 1, 0.1f, Kind.SHIN);
        }
        // Without this reset, the head and later bones would keep the "left_" prefix.
        b.side(0);

        b.bone("head", "seg0", 0, 7f, 1.5f, -16f, 0, 0).box(-6.5f, 0, 0, 13, 7, 6, Kind.HEAD);
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            b.bone("fang", "head", -2.4f, 1.8f, 0.5f, 38f, -14f, 0f).box(-1.5f, -1.5f, -4, 3, 3, 4, 0.4f, Kind.FANG);
            b.bone("fang_tip", "fang", 0, 0.3f, -3.6f, 50f, -32f, 0f).box(-1, -1, -4, 2, 2, 4, 0.1f, Kind.FANG);
        }
        b.side(0);

        // The list keeps insertion order, so every parent comes before its children.
        return new ArrayList<>(b.bones.values());
    }

    private static List<Bone> buildBrood() {
        Builder b = new Builder();
        b.bone("ball", null, 0, 19, 0, 0, 0, 0);
        for (int i = 0; i < 6; i++) {
            // Six plates spaced evenly around the ball.
            float angle = i * 60f;
            double rad = Math.toRadians(angle);
            // i = 0 gives y = -3, z = 0; i = 1 (60°) gives y = -1.5, z ≈ 2.6.
            b.bone("ring" + i, "ball", 0, (float) (-Math.cos(rad) * 3), (float) (Math.sin(rad) * 3),
                    angle, 0, 0)
                    .box(-3, -2, -2, 6, 3, 4, Kind.BROOD);
        }
        b.bone("brood_head", "ball", 0, -1.5f, -3.5f, 40f, 0, 0)
                .box(-1.5f, -1f, -2, 3, 2, 2, Kind.BROOD_HEAD);
        for (int side : new int[]{-1, 1}) {
            b.side(side);
            for (int i = 0; i < 3; i++) {
                // Three stubby legs per side.
                b.bone("stub" + i, "ball", -3f, -1f + i * 1.5f, -1.5f + i * 1.5f, 0, 0, 70f)
                        .box(-0.5f, 0, -0.5f, 1, 3, 1, Kind.BROOD_LEG);
            }
        }
        b.side(0);
        return new ArrayList<>(b.bones.values());
    }

    private static void pack(List<Bone> bones, int texW, int texH) {
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) for (Box box : bone.boxes) {
            byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
        }
        // Tallest, then widest: shelf packing keeps decent density without a real rectangle packer.
        List<Box> order = new ArrayList<>();
        // Only one box per share group is placed; the rest copy its cell.
        for (List<Box> group : byShare.values()) order.add(group.get(0));
        // Sorting tallest rows first keeps the shelves from wasting height.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // The +1 leaves a one-pixel gap between cells.
            int w = box.texWidth() + 1, h = box.texHeight() + 1;
            if (x + w > texW) { x = 0; y += rowHeight; rowHeight = 0; }
            // Packing fails outright rather than overlapping cells.
            if (y + h > texH) throw new IllegalStateException("The Centipede Guai's texture is full");
            places.put(box, new int[]{x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            // Every box in a group gets the same cell, whether it is mirrored or not.
            for (Box box : group) { box.u = place[0]; box.v = place[1]; }
        }
    }

    private CentipedeGuaiShapes() {}
}
