package com.elneren.wukong.client.boss.fungiwoman;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fungiwoman's model as a blueprint of bones and boxes.
 *
 * <p>Bones nest by parent name; each bone poses its own boxes. Texture space for every box is
 * assigned here too, packed once on first use, with mirrored twins sharing one patch.
 */
public final class FungiwomanShapes {

    /** The texture's resolution; packing refuses to write past it. */
    public static final int TEX_W = 128, TEX_H = 128;

    /** Paint scale of the box-UV grid. */
    public static final int PAINT = 4;

    /** Forward pitch of the chest bone, in degrees. */
    public static final float CHEST_HUNCH = 20f;

    /** Height of the root bone. */
    public static final float WHOLE_Y = 14.15f;

    /** Rest angle of the staff. */
    public static final float STAFF_REST = 0f;

    /**
     * Tag carried by each box; packing here never reads it.
     */
    public enum Kind {
        SKIN,
        FACE,
        CAP,
        FRILL,
        HYPHA,
        CUIRASS,
        COLLAR,
        BELT,
        SKIRT,
        RAG,
        FINGERS,
        TOES,
        WOOD,
        CAGE,
        RING,
        FIGURE,
        PAULDRON,
        KNOT
    }

    /** An axis-aligned box in model space, posed in its bone's own frame. */
    public static final class Box {
        public final String name;
        /**
         * x, y, z is the box's low corner and w, h, d its size; a mirrored box's x is already
         * flipped by the builder.
         */
        public final float x, y, z, w, h, d;
        /** Whole texture blocks it occupies — ceil(size - 0.001), so a flat box never claims a column. */
        public final int tw, th, td;
        public final boolean mirror;
        public final Kind kind;
        /**
         * Key of the texture patch this box paints from. Left-side boxes use their right-side
         * twin's key, so both sides share one patch, drawn once and mirrored.
         */
        public final String share;
        /** Top-left corner in texture space, assigned by {@link #pack}. */
        public int u, v;

        /**
         * Package-private, so boxes are only made through the builder.
         */
        Box(String name, float x, float y, float z, float w, float h, float d,
                boolean mirror, Kind kind, String share) {
            this.name = name;
            this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
            this.tw = whole(w); this.th = whole(h); this.td = whole(d);
            this.mirror = mirror; this.kind = kind; this.share = share;
        }

        private static int whole(float s) {
            // Worked: 2.2 becomes ceil(2.199) = 3, and 3.0 becomes ceil(2.999) = 3, so float error
            // on an exact size adds no block. Sizes of 0.001 or less give 0.
            return s <= 0.001f ? 0 : (int) Math.ceil(s - 0.001f);
        }

        /** Box-UV footprint: the unfolded net of the cuboid, in blocks. */
        public int texWidth()  { return 2 * (tw + td); }
        /**
         * Worked: ribs 6.4 x 6.6 x 4.6 give blocks 7, 7, 5, so a 24 x 12 footprint.
         */
        public int texHeight() { return td + th; }
    }

    /** A bone: a pivot frame that poses its own boxes and hangs its children from it. */
    public static final class Bone {
        public final String name;
        public final String parent;
        /** Pivot in the parent's frame, and rotation in degrees. */
        public final float px, py, pz, rx, ry, rz;
        /**
         * Filled by the builder; mutable list.
         */
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz; this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    /**
     * Written and read only inside the synchronized model().
     */
    private static List<Bone> model;

    /** The one blueprint, packed once on first use. */
    public static synchronized List<Bone> model() {
        if (model == null) {
            model = build();
            pack(model, TEX_W, TEX_H);
        }
        return model;
    }

    /** Collects bones in insertion order; a side setting prefixes names and mirrors the left side. */
    private static final class Builder {
        final Map<String, Bone> bones = new LinkedHashMap<>();
        Bone cur;
        /** -1 builds the right side, +1 the mirrored left side, 0 an unsided bone. */
        int side = 0;
        String sideName = "";

        /**
         * Any nonzero value picks a side by its sign alone.
         */
        void side(int s) { side = s; sideName = s < 0 ? "right_" : s > 0 ? "left_" : ""; }

        Builder bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            // The map is keyed by the prefixed name, so reusing a name on the same side replaces
            // the earlier bone but keeps its original place in the order.
            name = sideName + name;
            // A sided bone hangs from its own side's parent when one exists, otherwise from the
            // shared parent.
            if (parent != null && side != 0 && bones.containsKey(sideName + parent)) parent = sideName + parent;
            // Mirrors across the YZ plane: pivot x, yaw and roll flip sign, and pitch is
            // unchanged.
            float f = side > 0 ? -1f : 1f;
            cur = new Bone(name, parent, px * f, py, pz, rx, ry * f, rz * f);
            bones.put(name, cur);
            return this;
        }

        Builder box(String name, float x, float y, float z, float w, float h, float d, Kind kind) {
            // Left-side boxes share the right-side twin's patch and are drawn mirrored.
            String base = side > 0 && cur.name.startsWith("left_")
                    ? "right_" + cur.name.substring(5) : cur.name;
            String share = base + "#" + name;
            // The span [x, x+w] maps to [-x-w, -x]. Worked: "upper" at x -1, w 2 stays at -1.
            if (side > 0) cur.boxes.add(new Box(name, -x - w, y, z, w, h, d, true, kind, share));
            else          cur.boxes.add(new Box(name, x, y, z, w, h, d, false, kind, share));
            return this;
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        // body
        b.bone("whole", null, 0, WHOLE_Y, 0.6f, STAFF_REST, 0, 0);
        b.bone("body", "whole", 0, 0, 0, 3, 0, 0)
                .box("pelvis", -3f, -2.4f, -2f, 6f, 3.2f, 4f, Kind.SKIN)
                .box("belt", -3.3f, -2.9f, -2.3f, 6.6f, 1.5f, 4.6f, Kind.BELT);
        // skirt: front, back and two side panels
        b.bone("skirt_front", "body", 0, -1.6f, -2.4f, -8, 0, 0)
                .box("panel", -2.8f, 0, -0.3f, 5.6f, 4.8f, 0.6f, Kind.SKIRT);
        b.bone("skirt_back", "body", 0, -1.6f, 2.4f, 10, 0, 0)
                .box("panel", -2.8f, 0, -0.3f, 5.6f, 5.6f, 0.6f, Kind.SKIRT);
        // Right first, then left; within one pass each parent is built before its children, so
        // sided parents resolve.
        for (int side : new int[] { -1, 1 }) {
            b.side(side);
            b.bone("skirt_side", "body", -3.3f, -1.6f, 0, 0, 0, 12)
                    .box("panel", -0.3f, 0, -2f, 0.6f, 4.6f, 4f, Kind.SKIRT);
            b.bone("rag", "body", -1.6f, 0.6f, -2.7f, -6, 0, 4)
                    .box("strips", -1.4f, 0, 0, 2.8f, 8f, 0, Kind.RAG);
        }
        b.side(0);

        // torso, hunched forward
        b.bone("chest", "body", 0, -2.4f, 0.2f, CHEST_HUNCH, 0, 0)
                .box("ribs", -3.2f, -6.4f, -2.3f, 6.4f, 6.6f, 4.6f, Kind.SKIN)
                .box("harness", 0.2f, -6.7f, -2.6f, 3.3f, 4.6f, 5.2f, Kind.CUIRASS)
                .box("knot", -1.1f, -5.7f, -2.95f, 1.5f, 1.3f, 0.6f, Kind.KNOT)
                .box("cord", -1f, -4.5f, -2.75f, 1.3f, 2.2f, 0, Kind.KNOT);
        // sash across the chest
        b.bone("strap", "chest", 1.6f, -6.2f, -2.55f, 0, 0, -42)
                .box("band", -0.5f, 0f, -0.2f, 1f, 7.6f, 0.4f, Kind.BELT);
        b.bone("neck", "chest", 0, -7f, -0.9f, -16, 0, 0)
                .box("throat", -1.2f, -2.2f, -1.2f, 2.4f, 2.6f, 2.4f, Kind.SKIN);
        b.bone("head", "neck", 0, -2f, -0.4f, 0, 0, 0)
                .box("face", -2.1f, -3f, -3f, 4.2f, 3f, 3.4f, Kind.FACE);
        // cluster of mushroom caps on the head
        b.bone("caps", "head", 0, -2.6f, -1.2f, 0, 0, 0)
                .box("c0", -1.5f, -4f, -3.6f, 3f, 3f, 3f, Kind.CAP)
                .box("c1", -3.7f, -3.1f, -2.9f, 2.4f, 2.4f, 2.4f, Kind.CAP)
                .box("c2", 1.1f, -3.3f, -3f, 2.6f, 2.6f, 2.6f, Kind.CAP)
                .box("c3", -2.7f, -5.7f, -2.6f, 2.6f, 2.4f, 2.6f, Kind.CAP)
                .box("c4", 0.3f, -5.9f, -2.4f, 2.8f, 2.6f, 2.8f, Kind.CAP)
                .box("c5", -1.2f, -7.1f, -1.4f, 2.4f, 2.2f, 2.4f, Kind.CAP)
                .box("c6", -4.5f, -4.9f, -1.8f, 2.2f, 2.2f, 2.2f, Kind.CAP)
                .box("c7", 2.5f, -5.1f, -1.8f, 2.2f, 2.2f, 2.2f, Kind.CAP)
                .box("c8", -3.9f, -1.3f, -3.2f, 1.8f, 1.8f, 1.8f, Kind.CAP)
                .box("c9", 2.1f, -1.3f, -3.3f, 1.8f, 1.8f, 1.8f, Kind.CAP)
                .box("c10", -0.8f, -1.1f, -3.8f, 1.6f, 1.4f, 1.6f, Kind.CAP)
                .box("c11", -5.1f, -2.5f, -1.6f, 1.6f, 1.6f, 1.6f, Kind.CAP)
                .box("c12", 3.5f, -2.7f, -1.6f, 1.6f, 1.6f, 1.6f, Kind.CAP)
                .box("c13", -2.4f, -6f, -0.8f, 2f, 2f, 2f, Kind.CAP)
                .box("c14", 0.6f, -6.4f, -0.8f, 2f, 2f, 2f, Kind.CAP);
        // frill: a flat disc behind the head
        b.bone("frill", "head", 0, -5.8f, 1.3f, 8, 0, 0)
                .box("disc", -8f, -8f, 0, 16f, 16f, 0f, Kind.FRILL);
        // hyphae hanging from the frill's rim, at these angles around it
        float[] rim = { -15, 15, 40, 65, 90, 115, 140, 165, 195, 345 };
        // Worked: 90 degrees gives x near 0, so no tilt; -15 gives x about 6.76, so -8. Strand
        // lengths cycle 5, 5.8, 6.6.
        for (int i = 0; i < rim.length; i++) {
            double a = Math.toRadians(rim[i]);
            float x = (float) (Math.cos(a) * 7.0), y = (float) (Math.sin(a) * 7.0);
            // tilted outward on either side of the centre
            b.bone("rim_hypha_" + i, "frill", x, y, -0.15f, 0, 0,
                    x < -1 ? 8 : x > 1 ? -8 : 0)
                    .box("strands", -1.3f, 0, 0, 2.6f, 5f + i % 3 * 0.8f, 0, Kind.HYPHA);
        }
        for (int side : new int[] { -1, 1 }) {
            b.side(side);
            b.bone("hypha", "frill", -6.8f, 3.4f, -0.2f, 0, 0, 22)
                    .box("strands", -1.5f, 0, 0, 3f, 6.5f, 0, Kind.HYPHA);
            b.bone("mane", "head", -2.3f, -1.4f, -2.4f, -6, 62, 0)
                    .box("strands", -1.6f, 0, 0, 3.2f, 6f, 0, Kind.HYPHA);
        }
        b.side(0);
        // beard: one curtain under the chin
        b.bone("beard", "head", 0, -0.4f, -3.2f, -4, 0, 0)
                .box("strands", -3f, 0, 0, 6f, 7f, 0, Kind.HYPHA);

        // arms, mirrored left from right
        for (int side : new int[] { -1, 1 }) {
            b.side(side);
            b.bone("arm", "chest", -3.6f, -5.8f, 0, -8, 0, 10)
                    .box("upper", -1f, -0.6f, -1f, 2f, 6.8f, 2f, Kind.SKIN);
            b.bone("elbow_hypha", "arm", 0, 5.8f, 0.95f, 0, 0, 0)
                    .box("strands", -1.1f, 0, 0, 2.2f, 4.2f, 0, Kind.HYPHA);
            b.bone("forearm", "arm", 0, 6.2f, 0, -12, 0, -4)
                    .box("lower", -0.9f, 0, -0.9f, 1.8f, 6.2f, 1.8f, Kind.SKIN)
                    .box("hyphae", -0.95f, 1f, -1f, 0, 6f, 2f, Kind.HYPHA);
            b.bone("wrist_hypha", "forearm", 0, 5.4f, 0.85f, 0, 0, 0)
                    .box("strands", -1f, 0, 0, 2f, 3.8f, 0, Kind.HYPHA);
            b.bone("hand", "forearm", 0, 6f, 0, 0, 0, 0)
                    .box("palm", -1.1f, 0, -1f, 2.2f, 1.6f, 2f, Kind.SKIN)
                    .box("fingers", -1.2f, 1.4f, -0.6f, 2.4f, 3.4f, 0, Kind.FINGERS);
        }
        // pauldron on the left arm only
        b.side(1);
        // Only this side is built. The parent "arm" resolves to "left_arm", which already exists,
        // and its key names a right bone that is never built.
        b.bone("pauldron", "arm", -0.2f, -0.4f, 0, 0, 0, 14)
                .box("plate", -2.5f, -1.5f, -2.1f, 3.8f, 2.8f, 4.2f, Kind.PAULDRON)
                .box("cap", -2.1f, -2.3f, -1.8f, 3.2f, 1f, 3.6f, Kind.PAULDRON);
        // Unsided from here, so parent names are taken literally; the staff names "right_hand" in
        // full.
        b.side(0);

        // staff, held in the right hand
        b.bone("staff", "right_hand", 0, 0.8f, 0, 0, 0, 0)
                .box("shaft", -0.45f, -24f, -0.45f, 0.9f, 30f, 0.9f, Kind.WOOD)
                .box("knot", -0.65f, -15f, -0.65f, 1.3f, 1.6f, 1.3f, Kind.WOOD)
                .box("cage", -1.2f, 6f, -1.2f, 2.4f, 3.2f, 2.4f, Kind.CAGE)
                .box("tip", -0.4f, 9.2f, -0.4f, 0.8f, 1.4f, 0.8f, Kind.CAGE);
        // oval loop at the staff's head: centre height and half-axes
        float halo = -30.2f, r = 3.6f, len = 6.2f;
        // s -1 builds the right half, +1 the left, mirrored by hand through s rather than by the
        // builder. t runs 0 to pi, so y goes from halo + len = -24.0, the shaft's end, to halo -
        // len = -36.4.
        for (int s = -1; s <= 1; s += 2) {
            // each half of the oval as five bar segments
            for (int row = 0; row < 5; row++) {
                double t0 = Math.PI * row / 5, t1 = Math.PI * (row + 1) / 5;
                float px = (float) (s * r * Math.sin(t0)), py = (float) (halo + len * Math.cos(t0));
                float px2 = (float) (s * r * Math.sin(t1)), py2 = (float) (halo + len * Math.cos(t1));
                // Chord between neighbouring oval points; rz turns the bar to follow it.
                float seg = (float) Math.hypot(px2 - px, py2 - py);
                float rz = (float) Math.toDegrees(Math.atan2(px2 - px, -(py2 - py)));
                // bars thin toward the ends; alternate rows step to either side in depth
                float taper = 0.85f - 0.08f * row;
                // The bar runs seg + 0.4 along the bone's -y and starts at +0.2, so it reaches 0.2
                // past each point and neighbouring bars overlap.
                b.bone((s < 0 ? "loop_r_" : "loop_l_") + row, "staff", px, py,
                        (row % 2 == 0 ? 0.15f : -0.15f) * s, 0, 0, rz)
                        .box("bar", -taper * 0.5f, -seg - 0.2f, -taper * 0.5f,
                                taper, seg + 0.4f, taper, Kind.WOOD);
            }
            // rings hung inside the loop
            for (int row = 0; row < 5; row++) {
                // Cycles 2.6, 2.8, 3.0, 2.6, 2.8.
                float szr = 2.6f + (row % 3) * 0.2f;
                // Worked: x runs from 2.30 to 3.02 times s, and y from -30.8 to -27.8.
                b.bone((s < 0 ? "ring_r_" : "ring_l_") + row, "staff", s * (2.3f + 0.18f * row), halo - 0.6f + 0.75f * row, -0.5f + 0.25f * row, 0, s * (18f + 14f * row), s * (6f - 3f * row))
                        .box("r", -szr * 0.5f, 0, 0, szr, szr, 0, Kind.RING);
            }
        }
        // At -36.8, 0.4 beyond the oval's far end at -36.4.
        b.bone("loop_top", "staff", 0, halo - len - 0.4f, 0, 0, 0, 0)
                .box("knob", -0.75f, -1.1f, -0.75f, 1.5f, 1.5f, 1.5f, Kind.WOOD)
                .box("figure", -0.8f, -3.7f, -0.7f, 1.6f, 2.7f, 1.4f, Kind.FIGURE);

        // legs
        float hip = 34f;
        for (int side : new int[] { -1, 1 }) {
            b.side(side);
            // Hip roll 34 on the right; the builder flips it to -34 on the left.
            b.bone("thigh", "whole", -1.8f, 0f, 0, -30, 0, hip)
                    .box("t", -1.1f, -0.4f, -1.1f, 2.2f, 6.4f, 2.2f, Kind.SKIN);
            b.bone("knee_hypha", "thigh", 0, 5.4f, -1.15f, 30, 0, 0)
                    .box("strands", -1.1f, 0, 0, 2.2f, 4.6f, 0, Kind.HYPHA);
            b.bone("shin", "thigh", 0, 5.8f, 0, 64, 0, -6)
                    .box("s", -0.95f, 0, -0.95f, 1.9f, 6.2f, 1.9f, Kind.SKIN)
                    .box("hyphae", -1f, 0.6f, -1f, 0, 5.2f, 2f, Kind.HYPHA);
            b.bone("foot", "shin", 0, 6f, 0, -34, 0, -18)
                    .box("toes", -1.4f, 0f, -3.8f, 2.8f, 1.1f, 4.8f, Kind.TOES);
        }
        b.side(0);

        // Insertion order, in which every bone here follows its parent.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Packs every box into shelf rows of the texture, tallest first; boxes sharing a key get one
     * patch, placed by the first of them.
     */
    private static void pack(List<Bone> bones, int W, int H) {
        // Linked map and a stable sort, so ties keep build order and the layout is the same on
        // every run.
        Map<String, List<Box>> groups = new LinkedHashMap<>();
        for (Bone bone : bones)
            for (Box box : bone.boxes)
                groups.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
        List<Box> heads = new ArrayList<>();
        for (List<Box> g : groups.values()) heads.add(g.get(0));
        heads.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> origins = new HashMap<>();
        int x = 0, y = 0, rowH = 0;
        for (Box box : heads) {
            // Worked: the ribs footprint of 24 x 12 takes 25 x 13.
            int bw = box.texWidth() + 1, bh = box.texHeight() + 1; // one pixel of gap between neighbours
            // Shelf wrap: the next row starts below the tallest patch of the current one.
            if (x + bw > W) { x = 0; y += rowH; rowH = 0; }
            // Thrown out of model() on the first call.
            if (y + bh > H) throw new IllegalStateException("Fungiwoman's texture is full");
            origins.put(box, new int[] { x, y });
            x += bw;
            rowH = Math.max(rowH, bh);
        }
        // Every member, mirrored twin included, gets the group head's corner.
        for (List<Box> g : groups.values()) {
            int[] o = origins.get(g.get(0));
            for (Box box : g) { box.u = o[0]; box.v = o[1]; }
        }
    }

    private FungiwomanShapes() {}
}
