/*
 * Builds the Violet Spider's bone tree and leg table once, on first use, and keeps them in static
 * fields for every caller. build() adds bones to an insertion-ordered map so parents come before
 * children. It finds each leg's rest foot by composing the pivot and rotation of every bone from
 * the root down to the tarsus, then hands the bone list to pack(), which gives every box its
 * texture place. Left bones mirror their right twin's boxes and share its texture places through a
 * common key, so one texture covers both sides.
 */
package com.elneren.wukong.client.boss.violetspider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The Violet Spider's bones and boxes (four pairs of legs), the leg table the model plants the feet
 * with, and the texture places packed into one texture.
 */
public final class VioletSpiderShapes {

    /** Must match the texture size the layer is created with. */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;

    /**
     * Both lists are set together by build() and read only through the synchronized accessors;
     * these share the class lock, so build() runs once and either accessor builds both lists.
     */
    private static List<Bone> bones;
    private static List<Leg> legs;

    public static final class Box {
        public final float x, y, z;
        public final int w, h, d;
        public final float growX, growY, growZ;
        public final boolean mirror;
        /** Key shared by a box and its mirrored twin, which get the same texture place. */
        public final String share;
        /**
         * The texture place stays 0 until pack() assigns it for the box's share group.
         */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror, String share) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.growX = grow;
            this.growY = grow;
            this.growZ = grow;
            this.mirror = mirror;
            this.share = share;
        }

        /**
         * A box's texture unwrap is two widths and two depths across, and depth plus height down;
         * e.g. 10×6×12 needs 44×18.
         */
        public int texWidth() {
            return 2 * (w + d);
        }

        public int texHeight() {
            return d + h;
        }
    }

    /** Pivot in pixels, rotation in degrees; the parent is a bone name, or null for a root bone. */
    public static final class Bone {
        public final String name;
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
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

        Bone box(float x, float y, float z, int w, int h, int d) {
            return box(x, y, z, w, h, d, 0.0F);
        }

        /** A left_ bone's boxes are flipped across x and share the right twin's texture place. */
        Bone box(float x, float y, float z, int w, int h, int d, float grow) {
            // Mirroring maps the span x..x+w to -x-w..-x, so a left hip box at x -2 with w 2 spans
            // 0..2. The share key is the right twin's name plus the box index, so both twins must
            // add their boxes in the same order.
            boolean mirror = name.startsWith("left_");
            String base = mirror ? "right_" + name.substring(5) : name;
            boxes.add(new Box(mirror ? -x - w : x, y, z, w, h, d, grow, mirror, base + "#" + boxes.size()));
            return this;
        }
    }

    /**
     * One leg: its four joint bones, the rest angles they are built at (degrees: hip yaw, femur
     * raise, knee bend between femur and tibia, tarsus bend), the segment lengths (pixels, each
     * along the leg's outward x) and the rest position of its foot in model space.
     */
    public static final class Leg {
        public final int n;
        public final boolean right;
        public final String hip, femur, tibia, tarsus;
        public final float restYaw, restRaise, restKnee;
        public final float tarsusBend, tarsusBoneBend;
        public final float femurLength, tibiaLength, tarsusLength;
        public final float footX, footY, footZ;

        Leg(int n, boolean right, float restYaw, float restRaise, float restKnee, float tarsusBend,
            float femurLength, float tibiaLength, float tarsusLength, Vector3f foot) {
            String s = right ? "right_" : "left_";
            this.n = n;
            this.right = right;
            this.hip = s + "hip" + n;
            this.femur = s + "femur" + n;
            this.tibia = s + "tibia" + n;
            this.tarsus = s + "tarsus" + n;
            this.restYaw = restYaw;
            this.restRaise = restRaise;
            this.restKnee = restKnee;
            this.tarsusBend = tarsusBend;
            this.tarsusBoneBend = tarsusBend;
            this.femurLength = femurLength;
            this.tibiaLength = tibiaLength;
            this.tarsusLength = tarsusLength;
            this.footX = foot.x;
            this.footY = foot.y;
            this.footZ = foot.z;
        }
    }

    /** The bones, parents before children. Built and packed once, then shared: don't modify. */
    public static synchronized List<Bone> bones() {
        if (bones == null) {
            build();
        }
        return bones;
    }

    /** The eight legs, right and left for n = 1 (front) to 4 (back). */
    public static synchronized List<Leg> legs() {
        if (legs == null) {
            build();
        }
        return legs;
    }

    private static Bone add(Map<String, Bone> bones, Bone bone) {
        bones.put(bone.name, bone);
        return bone;
    }

    /** Rest hip yaw, femur raise, knee and tarsus bend of legs 1 to 4. */
    private static final float[][] REST = {
            {-62.0F, 40.0F, 100.0F, 30.0F},
            {-22.0F, 42.0F, 100.0F, 30.0F},
            {18.0F, 42.0F, 100.0F, 30.0F},
            {52.0F, 40.0F, 100.0F, 30.0F}};
    /**
     * Hip-to-femur offset and segment lengths in pixels. Each segment box is its length (cast to
     * int) long, and each child's pivot sits one parent length out, so the chain stays joined.
     */
    private static final float COXA = 1.5F;
    private static final float FEMUR = 10F, TIBIA = 11F, TARSUS = 6F;

    private static void build() {
        Map<String, Bone> map = new LinkedHashMap<>();
        // The root pivot sits 15 pixels down, and it is the first transform the rest-foot
        // computation applies.
        Bone whole = add(map, new Bone("whole", null, 0.0F, 15.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Blend sliders: their x position carries how much of leg n the clip keeps.
        for (int n = 1; n <= 4; n++) {
            add(map, new Bone("ctl" + n, "whole", 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        }
        Bone thorax = add(map, new Bone("thorax", "whole", 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F))
                .box(-5.0F, -4.0F, -6.0F, 10, 6, 12);
        add(map, new Bone("head", "thorax", 0.0F, -1.0F, -6.0F, 0.0F, 0.0F, 0.0F))
                .box(-3.5F, -3.0F, -5.0F, 7, 5, 5);
        // side puts right parts at -x and left parts at +x; Bone.box mirrors the left bones'
        // boxes.
        for (String s : new String[]{"right_", "left_"}) {
            float side = s.equals("right_") ? -1.0F : 1.0F;
            add(map, new Bone(s + "fang", "head", 1.5F * side, 1.0F, -4.5F, 0.0F, 0.0F, 0.0F))
                    .box(-1.0F, 0.0F, -1.0F, 2, 4, 2);
            add(map, new Bone(s + "fang_tip", s + "fang", 0.0F, 4.0F, 0.0F, 0.0F, 0.0F, 0.0F))
                    .box(-0.5F, 0.0F, -0.5F, 1, 3, 1);
            add(map, new Bone(s + "palp", "head", 2.5F * side, 0.5F, -4.5F, -20.0F, 0.0F, 0.0F))
                    .box(-0.5F, 0.0F, -4.0F, 1, 1, 4);
            add(map, new Bone(s + "palp2", s + "palp", 0.0F, 0.0F, -4.0F, 20.0F, 0.0F, 0.0F))
                    .box(-0.5F, 0.0F, -3.0F, 1, 1, 3);
        }
        add(map, new Bone("abdomen", "thorax", 0.0F, -1.0F, 6.0F, -10.0F, 0.0F, 0.0F))
                .box(-7.0F, -6.0F, 0.0F, 14, 12, 16);
        // Tufts of hair on the abdomen.
        for (String s : new String[]{"right_", "left_"}) {
            add(map, new Bone(s + "hair", "abdomen", s.equals("right_") ? -4.0F : 4.0F, -6.0F, 6.0F, -20.0F, 0.0F, 0.0F))
                    .box(-1.0F, -4.0F, -1.0F, 2, 4, 2);
        }
        // Legs: hip (yaw) -> femur (raise) -> tibia (knee) -> tarsus, each segment along the leg's
        // outward x, so the right side runs along -x and the left mirrors it.
        List<Leg> table = new ArrayList<>();
        for (int n = 1; n <= 4; n++) {
            float[] rest = REST[n - 1];
            for (boolean right : new boolean[]{true, false}) {
                String s = right ? "right_" : "left_";
                // side sends pivots outward (-x on the right), and sign flips the yaw and z
                // rotations so the left leg mirrors the right. Hips step 3 pixels back per leg,
                // from z -4.5 for leg 1 to 4.5 for leg 4.
                float side = right ? -1.0F : 1.0F;
                float sign = right ? 1.0F : -1.0F;
                Bone hip = add(map, new Bone(s + "hip" + n, "thorax", 4.5F * side, 0.0F, -4.5F + (n - 1) * 3.0F,
                        0.0F, rest[0] * sign, 0.0F)).box(-2.0F, -1.0F, -1.0F, 2, 2, 2);
                Bone femur = add(map, new Bone(s + "femur" + n, hip.name, COXA * side, 0.0F, 0.0F,
                        0.0F, 0.0F, rest[1] * sign)).box(-FEMUR, -1.0F, -1.0F, (int) FEMUR, 2, 2);
                // The tibia box is drawn with a grow of -0.25, shrinking it on every face.
                Bone tibia = add(map, new Bone(s + "tibia" + n, femur.name, FEMUR * side, 0.0F, 0.0F,
                        0.0F, 0.0F, -rest[2] * sign)).box(-TIBIA, -1.0F, -1.0F, (int) TIBIA, 2, 2, -0.25F);
                Bone tarsus = add(map, new Bone(s + "tarsus" + n, tibia.name, TIBIA * side, 0.0F, 0.0F,
                        0.0F, 0.0F, -rest[3] * sign)).box(-TARSUS, -0.5F, -0.5F, (int) TARSUS, 1, 1);
                // The rest foot: the tip of the tarsus through the whole chain.
                Matrix4f m = new Matrix4f();
                // Composes each bone's pivot translation and then its rotation, root to tarsus,
                // with degrees turned to radians; the head and the other bones aren't on this
                // path, so they don't move the foot.
                for (Bone b : new Bone[]{whole, thorax, hip, femur, tibia, tarsus}) {
                    m.translate(b.px, b.py, b.pz);
                    m.rotate(new Quaternionf().rotationZYX(b.rz * 0.017453292F, b.ry * 0.017453292F, b.rx * 0.017453292F));
                }
                // The tarsus tip lies one tarsus length outward, at x -6 on the right and +6 on
                // the left, the far end of its box.
                Vector3f foot = m.transformPosition(new Vector3f(TARSUS * side, 0.0F, 0.0F));
                table.add(new Leg(n, right, rest[0], rest[1], rest[2], rest[3], FEMUR, TIBIA, TARSUS, foot));
            }
        }
        // The map keeps insertion order, so the list keeps parents before children.
        List<Bone> list = new ArrayList<>(map.values());
        // pack writes u and v into the boxes before the lists are stored.
        pack(list);
        bones = list;
        legs = table;
    }

    /** Shelf-packs one texture place per share group, tallest boxes first. */
    private static void pack(List<Bone> bones) {
        // Grouped by share key, a right box and its left twin land in one group, and only the
        // first box of each group is placed.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            order.add(group.get(0));
        }
        // Tallest first, ties widest first, keeps each shelf's height close to that of its boxes.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // A spare pixel to the right of and below each place keeps neighbouring unwraps apart.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // A place that would pass the right edge starts a new shelf below the tallest place of
            // the current one. E.g. the abdomen, 14×12×16, unwraps to 60×28 and, being the
            // tallest, takes 0,0.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Running past the bottom throws out of build() and through whichever accessor
            // triggered it.
            if (y + h > TEX_H) {
                throw new IllegalStateException("VioletSpiderShapes: the texture is full");
            }
            places.put(box, new int[] {x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every box in a group, mirrored or not, gets the group's place.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private VioletSpiderShapes() {
    }
}
