/*
 * Describes a model for Group3Mesh. Its builder methods add bones, each with a rest pivot and a
 * rotation given in degrees but stored in radians, and boxes tied to a bone by name, each with a
 * material char and optional inflation. pack then lays every box's texture region onto a sheet and
 * writes each box's u and v and the shape's texW and texH. Group3Mesh reads all of these, so pack
 * belongs after the last box is added.
 */
package com.elneren.wukong.client.spell.group3;

import java.util.ArrayList;
import java.util.List;

/**
 * A form's anatomy: bones with rest pivot and rotation, and boxes that know
 * their bone, material and texture region.
 */
public final class Group3Shape {
    public static final int TEXELS = 4;

    public static final class Bone {
        public final String name;
        /**
         * A null parent makes the bone a child of the mesh root.
         */
        public final String parent;
        public final float px, py, pz;
        /** Rest rotation in radians. */
        public final float rx, ry, rz;

        Bone(String name, String parent, float px, float py, float pz,
             float rx, float ry, float rz) {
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

    public static final class Box {
        public final String bone;
        public final char mat;
        public final float x, y, z, w, h, d;
        /** Cube inflation; zero for plain boxes. */
        public final float inflate;
        /** Assigned by pack(). */
        public int u, v;

        Box(String bone, char mat, float x, float y, float z,
            float w, float h, float d, float inflate) {
            this.bone = bone;
            this.mat = mat;
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.inflate = inflate;
        }

        /**
         * Width of the box unwrap: two depth faces and two width faces side by side, each rounded
         * up. Example: w 3 and d 2.5 give 2*3 + 2*3 = 12.
         */
        public int regionW() {
            return 2 * (int) Math.ceil(d) + 2 * (int) Math.ceil(w);
        }

        /**
         * A depth strip sits above the side strip, so d 2.5 and h 4 give 3 + 4 = 7. Inflation does
         * not change the region.
         */
        public int regionH() {
            return (int) Math.ceil(d) + (int) Math.ceil(h);
        }
    }

    public final List<Bone> bones = new ArrayList<>();
    public final List<Box> boxes = new ArrayList<>();
    public int texW, texH;

    /** Rotations in degrees. */
    public Group3Shape bone(String name, String parent,
                            float px, float py, float pz, float rx, float ry, float rz) {
        bones.add(new Bone(name, parent, px, py, pz, (float) Math.toRadians(rx), (float) Math.toRadians(ry),
                (float) Math.toRadians(rz)));
        return this;
    }

    /** A box with no inflation. */
    public Group3Shape box(String bone, char mat,
                           float x, float y, float z, float w, float h, float d) {
        boxes.add(new Box(bone, mat, x, y, z, w, h, d, 0.0F));
        return this;
    }

    /** A box grown by the given inflation. */
    public Group3Shape boxOver(String bone, char mat,
                               float x, float y, float z, float w, float h, float d, float inflate) {
        boxes.add(new Box(bone, mat, x, y, z, w, h, d, inflate));
        return this;
    }

    /**
     * Linear search that returns the first bone with that name, or null if there is none.
     */
    public Bone boneNamed(String name) {
        for (Bone b : bones) {
            if (b.name.equals(name)) {
                return b;
            }
        }
        return null;
    }

    /** Shelf-packs the boxes' texture regions into a sheet of the given width and power-of-two height (at least 16). */
    public Group3Shape pack(int width) {
        List<Box> order = new ArrayList<>(boxes);
        // Sorts the tallest regions first, and the wider first among equal heights, so the first
        // region in each shelf sets that shelf's height. Only the copy is sorted, so boxes keeps
        // the order in which Group3Mesh adds cubes.
        order.sort((a, b) -> b.regionH() != a.regionH()
                ? b.regionH() - a.regionH() : b.regionW() - a.regionW());
        int x = 0, y = 0, rowH = 0;
        for (Box b : order) {
            // The extra texel leaves a gap after each region, matching the +1 between rows.
            int w = b.regionW() + 1;
            if (x + w > width) {
                x = 0;
                y += rowH + 1;
                rowH = 0;
            }
            b.u = x;
            b.v = y;
            x += w;
            rowH = Math.max(rowH, b.regionH());
        }
        texW = width;
        // Example: a last row at y 20 with height 7 needs 28 rows, which rounds up to 32. With no
        // boxes, h is 1 and texH stays at 16.
        int h = y + rowH + 1;
        int pow = 16;
        while (pow < h) {
            pow *= 2;
        }
        texH = pow;
        return this;
    }
}
