/*
 * Defines the bone hierarchies of the Commander Beetle and his student, and lays every box out on
 * a texture. buildBoss and buildStudent add bones to an insertion-ordered map, using pair() for
 * right_/left_ sides. Bone.box mirrors left boxes and tags each box with a share key, and pack()
 * then gives all boxes with the same key one (u, v) place. boss() and student() build and pack
 * lazily under a lock and hand out one shared list, whose bone names are the ones the animation
 * poses address.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Commander Beetle's and his students' bones and boxes. A box is cut at its texture size (tw, th, td) and grown to its
 * real size (w, h, d) by the model.
 */
public final class CommanderBeetleShapes {

    /** Must match the texture sizes the two layers are created with. */
    public static final int TEX_W = 192, TEX_H = 96;
    /**
     * Student texture size; pack() throws if the student's boxes overflow it.
     */
    public static final int STUDENT_TEX_W = 128, STUDENT_TEX_H = 96;

    /**
     * Cached results of boss() and student(), null until first requested.
     */
    private static List<Bone> boss;
    private static List<Bone> student;

    public static final class Box {
        /**
         * Box origin in pixels; for left_ bones, x has already been flipped by Bone.box.
         */
        public final float x, y, z;
        /** Real size in pixels. */
        public final float w, h, d;
        /** Size on the texture: the real size rounded. */
        public final int tw, th, td;
        public final boolean mirror;
        /** Key shared by a box and its mirrored twin, which get the same texture place. */
        public final String share;
        /**
         * Texture place assigned by pack(); it stays zero until the list has been packed.
         */
        public int u, v;

        Box(float x, float y, float z, float w, float h, float d, boolean mirror, String share) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            // Math.round turns 2.5 into 3 and 3.25 into 3. Anything under 0.5 is raised to 1, so
            // no face gets zero texture size.
            this.tw = Math.max(1, Math.round(w));
            this.th = Math.max(1, Math.round(h));
            this.td = Math.max(1, Math.round(d));
            this.mirror = mirror;
            this.share = share;
        }

        /** The usual box texture layout: 2 * (w + d) wide and d + h tall. */
        public int texWidth() {
            // A belly of 11 x 9 x 8 needs 2 * (11 + 8) = 38 columns.
            return 2 * (this.tw + this.td);
        }

        /**
         * The same belly needs 8 + 9 = 17 rows.
         */
        public int texHeight() {
            return this.td + this.th;
        }
    }

    /** Pivot in pixels, rotation in degrees; the parent is a bone name, or null for a root bone. */
    public static final class Bone {
        /**
         * A right_ or left_ prefix marks a side, which drives mirroring in box() and parent
         * matching in pair().
         */
        public final String name;
        /**
         * Parent bone name, or null; the builders add parents first, and the returned lists keep
         * that order.
         */
        public final String parent;
        public final float px, py, pz;
        public final float rx, ry, rz;
        /**
         * Boxes in the order they were added; each box's index is part of its share key.
         */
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

        Bone box(float x, float y, float z, float w, float h, float d) {
            // A left_ bone keys its boxes to the matching right_ bone by box index, so both sides
            // add boxes in the same order; its boxes are flipped across x.
            boolean mirror = this.name.startsWith("left_");
            String base = mirror ? "right_" + this.name.substring(5) : this.name;
            // Worked example: left_arm's first box gets share "right_arm#0" and x = -(-2.5) - 4 =
            // -1.5. It spans -1.5 to 2.5, the mirror of right_arm's -2.5 to 1.5.
            this.boxes.add(new Box(mirror ? -x - w : x, y, z, w, h, d, mirror, base + "#" + this.boxes.size()));
            return this;
        }
    }

    /** The boss's bones, parents before children. Built and packed once, then shared: don't modify. */
    public static synchronized List<Bone> boss() {
        // Building and packing both happen inside the lock before the list is returned, so callers
        // see u and v already set.
        if (boss == null) {
            boss = buildBoss();
            pack(boss, TEX_W, TEX_H);
        }
        return boss;
    }

    /** A student's bones, parents before children. */
    public static synchronized List<Bone> student() {
        if (student == null) {
            student = buildStudent();
            pack(student, STUDENT_TEX_W, STUDENT_TEX_H);
        }
        return student;
    }

    /** Adds a bone; a right_/left_ pair is made with {@link #pair}. */
    private static Bone add(Map<String, Bone> bones, Bone bone) {
        bones.put(bone.name, bone);
        return bone;
    }

    /**
     * The right bone as given and its left mirror (x pivot, yaw and roll negated). The parent is
     * the same-side bone when one exists, else the plain name.
     */
    private static Bone[] pair(Map<String, Bone> bones, String name, String parent, float px, float py, float pz,
                               float rx, float ry, float rz) {
        // "palp_tip" under "palp" finds right_palp and left_palp. "arm" under "chest" finds no
        // right_chest, so both sides hang from chest. A sided parent must already be in the map,
        // so pairs are made parents first.
        String rp = parent != null && bones.containsKey("right_" + parent) ? "right_" + parent : parent;
        String lp = parent != null && bones.containsKey("left_" + parent) ? "left_" + parent : parent;
        // For the boss's arm (px -8.5, rz 10), the left copy gets px 8.5 and rz -10; pitch is
        // kept.
        return new Bone[] {
                add(bones, new Bone("right_" + name, rp, px, py, pz, rx, ry, rz)),
                add(bones, new Bone("left_" + name, lp, -px, py, pz, rx, -ry, -rz))};
    }

    private static List<Bone> buildBoss() {
        // Insertion-ordered, so the returned list follows build order.
        Map<String, Bone> bones = new LinkedHashMap<>();
        // An upright beetle swordsman: a shelled back, four palps, a scythe blade on each forearm.
        add(bones, new Bone("whole", null, 0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        add(bones, new Bone("belly", "whole", 0.0F, 0.0F, 0.0F, 6.0F, 0.0F, 0.0F))
                .box(-5.5F, -9.0F, -4.0F, 11, 9, 8);
        add(bones, new Bone("apron", "belly", 0.0F, -0.5F, -4.2F, 0.0F, 0.0F, 0.0F))
                .box(-4.0F, 0.0F, -0.5F, 8, 9, 1);
        add(bones, new Bone("tasset", "belly", 0.0F, -0.5F, 4.2F, 0.0F, 0.0F, 0.0F))
                .box(-5.0F, 0.0F, -0.5F, 10, 7, 1);
        for (Bone b : pair(bones, "flap", "belly", -5.8F, -0.5F, 0.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-0.5F, 0.0F, -3.0F, 1, 7, 6);
        }
        add(bones, new Bone("chest", "belly", 0.0F, -9.0F, 0.0F, 4.0F, 0.0F, 0.0F))
                .box(-7.0F, -10.0F, -4.5F, 14, 10, 9);
        add(bones, new Bone("shell", "chest", 0.0F, -1.0F, 4.0F, 8.0F, 0.0F, 0.0F))
                .box(-6.5F, -9.0F, -1.0F, 13, 10, 8);
        add(bones, new Bone("head", "chest", 0.0F, -10.0F, -2.0F, 0.0F, 0.0F, 0.0F))
                .box(-3.5F, -6.0F, -6.0F, 7, 6, 7)
                .box(-1.0F, -10.0F, -7.0F, 2, 5, 2);
        for (Bone b : pair(bones, "palp", "head", -2.0F, -1.0F, -5.5F, 20.0F, 15.0F, 0.0F)) {
            b.box(-0.5F, -0.5F, -4.0F, 1, 1, 4);
        }
        for (Bone b : pair(bones, "palp_tip", "palp", 0.0F, 0.0F, -4.0F, -20.0F, 0.0F, 0.0F)) {
            b.box(-0.5F, -0.5F, -3.0F, 1, 1, 3);
        }
        // Arms; each forearm carries a blade of four segments along -z: 13 pixels on the left,
        // 10 on the right.
        for (Bone b : pair(bones, "arm", "chest", -8.5F, -8.0F, 0.0F, -10.0F, 0.0F, 10.0F)) {
            b.box(-2.5F, -1.0F, -2.5F, 4, 10, 5);
        }
        for (Bone b : pair(bones, "forearm", "arm", -0.5F, 9.0F, 0.0F, -30.0F, 0.0F, 0.0F)) {
            b.box(-2.0F, 0.0F, -2.0F, 4, 9, 4);
        }
        // Blades are built in this loop rather than with pair() because each side has its own
        // segment length. Their left_ names still make box() mirror them and share texture with
        // the right side. Both lengths round to td 3, so one shared 8 x 6 texture place fits
        // either side.
        for (int side = 0; side < 2; side++) {
            String s = side == 0 ? "right" : "left";
            float seg = side == 0 ? 2.5F : 3.25F;
            String parent = s + "_forearm";
            for (int i = 1; i <= 4; i++) {
                // Segment 1 pivots at y 9, the forearm box's far end. Each later segment pivots at
                // z -seg, the far end of the previous box, and is pitched -6 degrees, so the chain
                // curves.
                float along = i == 1 ? 0.0F : -seg;
                add(bones, new Bone(s + "_blade_" + i, parent, 0.0F, i == 1 ? 9.0F : 0.0F, along,
                        i == 1 ? 0.0F : -6.0F, 0.0F, 0.0F))
                        .box(-0.5F, -1.5F, -seg, 1, 3, seg);
                parent = s + "_blade_" + i;
            }
        }
        for (Bone b : pair(bones, "thigh", "whole", -3.0F, 0.0F, 0.0F, -6.0F, 0.0F, 3.0F)) {
            b.box(-2.5F, 0.0F, -2.5F, 5, 11, 5);
        }
        for (Bone b : pair(bones, "shin", "thigh", 0.0F, 10.5F, 0.0F, 10.0F, 0.0F, 0.0F)) {
            b.box(-2.0F, 0.0F, -2.0F, 4, 10, 4);
        }
        for (Bone b : pair(bones, "foot", "shin", 0.0F, 10.0F, 0.0F, -4.0F, 0.0F, -3.0F)) {
            b.box(-2.0F, 0.0F, -4.5F, 4, 2, 6);
        }
        // LinkedHashMap keeps insertion order, so each parent stays ahead of its children.
        return new ArrayList<>(bones.values());
    }

    private static List<Bone> buildStudent() {
        // Same scheme as buildBoss, at a smaller scale and with only one blade.
        Map<String, Bone> bones = new LinkedHashMap<>();
        // A small robed beetle pupil with a practice blade.
        add(bones, new Bone("whole", null, 0.0F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        add(bones, new Bone("body", "whole", 0.0F, 0.0F, 0.0F, 4.0F, 0.0F, 0.0F))
                .box(-3.5F, -9.0F, -2.5F, 7, 9, 5);
        add(bones, new Bone("sash_end", "body", 2.0F, -1.0F, -2.7F, 0.0F, 0.0F, 0.0F))
                .box(-1.0F, 0.0F, -0.5F, 2, 6, 1);
        add(bones, new Bone("skirt_back", "body", 0.0F, 0.0F, 2.6F, 6.0F, 0.0F, 0.0F))
                .box(-3.5F, 0.0F, -0.5F, 7, 6, 1);
        add(bones, new Bone("head", "body", 0.0F, -9.0F, -0.5F, 0.0F, 0.0F, 0.0F))
                .box(-3.0F, -5.0F, -4.0F, 6, 5, 6);
        add(bones, new Bone("tassel", "head", 0.0F, -5.0F, 1.0F, 20.0F, 0.0F, 0.0F))
                .box(-0.5F, 0.0F, 0.0F, 1, 4, 1);
        for (Bone b : pair(bones, "arm", "body", -4.5F, -8.0F, 0.0F, 0.0F, 0.0F, 6.0F)) {
            b.box(-1.5F, -1.0F, -1.5F, 3, 6, 3);
        }
        for (Bone b : pair(bones, "forearm", "arm", 0.0F, 5.0F, 0.0F, -10.0F, 0.0F, 0.0F)) {
            b.box(-1.5F, 0.0F, -1.5F, 3, 5, 3);
        }
        for (Bone b : pair(bones, "sleeve_hang", "forearm", 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-2.0F, 0.0F, 0.0F, 4, 6, 1);
        }
        // The blade is a single unsided bone hung from right_forearm, so it has no mirrored twin
        // and gets its own texture place.
        add(bones, new Bone("blade", "right_forearm", 0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F))
                .box(-0.5F, -1.0F, -9.0F, 1, 2, 9);
        for (Bone b : pair(bones, "leg", "whole", -2.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)) {
            b.box(-1.5F, 0.0F, -1.5F, 3, 12, 3);
        }
        return new ArrayList<>(bones.values());
    }

    /** Shelf-packs one texture place per share group, tallest boxes first. */
    private static void pack(List<Bone> bones, int texW, int texH) {
        // Groups boxes by share key in bone and box order; a right box precedes its left twin,
        // since the right bone is always added first.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        List<Box> order = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            // Only the first box of each group is placed; its twins reuse that place below.
            order.add(group.get(0));
        }
        // Sorts tallest first, then widest. List.sort is stable, so ties keep build order. For the
        // boss, the chest (46 x 19 on the texture) comes first, then the shell (42 x 18).
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));
        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One extra pixel keeps neighbouring places apart.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // Shelf step: with padding, the boss's row holds chest, shell, belly, thigh, arm and
            // shin up to x 186. The head, 29 columns wide, no longer fits there, so it opens a new
            // row at y 20, the padded chest height.
            if (x + w > texW) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Running out of rows throws, so growing a box can fail on the first call to boss() or
            // student(); raising TEX_W and TEX_H makes room, and they must still match the layer
            // sizes.
            if (y + h > texH) {
                throw new IllegalStateException("CommanderBeetleShapes: the texture is full");
            }
            places.put(box, new int[] {x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Copies each group's place to every box in it, so a left box uses its right twin's
        // texture.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }

    private CommanderBeetleShapes() {
    }
}
