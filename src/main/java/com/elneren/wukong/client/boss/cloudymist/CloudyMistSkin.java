/*
 * Lays out the texture sheets of two boss models by packing each part's unfolded cube footprint
 * onto a sheet of fixed size. Each Box gives a part's width, height and depth in model pixels plus
 * a material name. A Sheet sorts its boxes and places them left to right in rows, recording each
 * box's top-left corner in uv as soon as it is built. Both sheets are built in static
 * initialisers, so a box list taller than its sheet throws while the class loads, and every use of
 * the class then fails with it.
 */
package com.elneren.wukong.client.boss.cloudymist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The painted skin of the cloudy mist bosses: the box layout of their texture sheets.
 */
public final class CloudyMistSkin {
    private CloudyMistSkin() {}

    /** Sheet pixels per model pixel. */
    public static final int SCALE = 4;

    /**
     * A framed cuboid. An unmirrored {@link net.minecraft.client.model.geom.builders.PartBuilder}
     * cube places its faces in a fixed cross-layout (right | front | left on row 1,
     * top | bottom on row 2), so one dimension triple dresses any frame on a sheet.
     */
    public record Box(String name, int w, int h, int d, String material) {
        /**
         * A footprint is two depths plus two widths across and one depth plus one height down. For
         * example, face1 (16, 16, 12) takes 2·12 + 2·16 = 56 by 12 + 16 = 28.
         */
        public int regionW() { return 2 * d + 2 * w; }
        public int regionH() { return d + h; }
    }

    /**
     * One model's texture sheet: a shelf packing of its {@link Box boxes}, tallest
     * regions first, then widest. {@link #uv} maps each box name to its top-left corner.
     */
    public static final class Sheet {
        public final String name;
        public final int texW;
        public final int texH;
        public final List<Box> boxes;
        /**
         * Corners are {x, y} in sheet pixels, keyed by box name in packing order. The map and its
         * arrays are handed out as they are, so writing into one changes that corner for every
         * reader.
         */
        public final Map<String, int[]> uv;

        /**
         * pack() runs last because it reads name, texW, texH and boxes. The list is kept by
         * reference, so uv matches it only as long as it is not changed.
         */
        Sheet(String name, int texW, int texH, List<Box> boxes) {
            this.name = name; this.texW = texW; this.texH = texH; this.boxes = boxes;
            this.uv = pack();
        }

        /**
         * Searches by name, returns the first match, and throws for an unknown name rather than
         * returning null. With repeated names, box() would find the first while uv keeps the
         * corner of the last, since put overwrites.
         */
        public Box box(String box) {
            for (Box b : boxes) if (b.name().equals(box)) return b;
            throw new IllegalArgumentException(name + " has no box " + box);
        }

        private Map<String, int[]> pack() {
            // Sorts a copy, so boxes keeps its declared order. List.sort is stable, so equal-sized
            // boxes such as jaw1, jaw2 and jaw3 stay in list order.
            List<Box> order = new ArrayList<>(boxes);
            order.sort(Comparator.comparingInt(Box::regionH).reversed()
                    .thenComparing(Comparator.comparingInt(Box::regionW).reversed()));
            Map<String, int[]> out = new LinkedHashMap<>();
            // cx is the next free column on the current shelf, cy is the shelf's top, and shelf is
            // the tallest footprint placed on it so far, which becomes the offset to the next
            // shelf.
            int cx = 0, cy = 0, shelf = 0;
            for (Box b : order) {
                // Starts a new shelf when the box would pass the right edge. In CLOUDY, cape_side
                // (26 wide), shaft (8), cape_front (14) and face1 (56) fill x up to 104. torso
                // needs 32 more, and 136 > 128, so it goes to (0, 45), below cape_side's height of
                // 45.
                if (cx + b.regionW() > texW) { cx = 0; cy += shelf; shelf = 0; }
                out.put(b.name(), new int[]{cx, cy});
                cx += b.regionW();
                shelf = Math.max(shelf, b.regionH());
            }
            // cy only grows, so the last shelf's bottom is the lowest point used and one check
            // covers every box. An empty list packs to an empty map without error.
            if (cy + shelf > texH)
                throw new IllegalStateException(name + "'s boxes don't fit on its texture: "
                        + (cy + shelf) + " > " + texH);
            return out;
        }
    }

    /**
     * Both sheets are 128 by 192 pixels. Material names ride along on each box but play no part in
     * the packing, and several boxes share one, such as hood or cape.
     */
    public static final Sheet CLOUDY = new Sheet("cloudy_mist", 128, 192, List.of(
            new Box("face1",        16, 16, 12, "face1"),
            new Box("face2",        14, 14, 10, "face2"),
            new Box("face3",        14, 14, 10, "face3"),
            new Box("mask_brow",    16, 3, 2,  "mask_brow"),
            new Box("mask_nose",    5, 5, 3,   "mask_nose"),
            new Box("jaw1",         14, 6, 3,  "jaw1"),
            new Box("jaw2",         14, 6, 3,  "jaw2"),
            new Box("jaw3",         14, 6, 3,  "jaw3"),
            new Box("horn_base",    3, 6, 3,   "horn"),
            new Box("horn_tip",     2, 6, 2,   "horn_tip"),
            new Box("hood_top",     13, 2, 12, "hood"),
            new Box("hood_side",    2, 13, 12, "hood"),
            new Box("hood_back",    13, 13, 2, "hood"),
            new Box("hood_peak",    9, 7, 8,   "hood"),
            new Box("mantle",       22, 4, 12, "hood"),
            new Box("cape_top",     28, 16, 2, "hood"),
            new Box("cape",         28, 24, 2, "cape"),
            new Box("cape_side",    2, 34, 11, "cape"),
            new Box("cape_front",   5, 32, 2,  "cape"),
            new Box("skirt",        10, 16, 1, "cape"),
            new Box("sleeve",       5, 9, 5,   "sleeve"),
            new Box("torso",        9, 20, 7,  "torso"),
            new Box("pelvis",       8, 5, 6,   "loin"),
            new Box("bead",         1, 1, 1,   "bead"),
            new Box("arm",          3, 12, 3,  "skin"),
            new Box("fore",         3, 12, 3,  "skin"),
            new Box("hand",         4, 3, 3,   "hand"),
            new Box("finger",       1, 4, 1,   "finger"),
            new Box("thigh",        3, 14, 3,  "skin"),
            new Box("shin",         3, 13, 3,  "shin"),
            new Box("foot",         3, 2, 5,   "foot"),
            new Box("claws",        3, 1, 2,   "claw"),
            new Box("tail",         2, 2, 8,   "tail"),
            new Box("shaft",        2, 34, 2,  "wood"),
            new Box("knob",         3, 3, 3,   "wood_knob"),
            new Box("rail",         1, 4, 1,   "bronze"),
            new Box("tine",         1, 3, 1,   "tine"),
            new Box("tine_tip",     1, 3, 1,   "tine_tip"),
            new Box("iron_ring",    3, 3, 1,   "iron_ring"),
            new Box("cord_wrap",    3, 3, 3,   "cord_wrap"),
            new Box("finial",       2, 5, 2,   "bronze"),
            new Box("coins",        3, 12, 1,  "coins"),
            new Box("pendant",      1, 2, 1,   "jade")
    ));

    /**
     * Names only need to be unique within a sheet, since each Sheet has its own uv, so MISTY
     * reuses horn_tip, arm, fore and others. Its tallest footprint, bundle (8, 8, 24), is 64 by 32
     * and is placed first at (0, 0).
     */
    public static final Sheet MISTY = new Sheet("misty_cloud", 128, 192, List.of(
            new Box("skull",        10, 10, 10, "skull"),
            new Box("brow",         10, 2, 2,  "dark_skin"),
            new Box("nose",         4, 3, 2,   "nose"),
            new Box("cheek",        3, 3, 2,   "dark_skin"),
            new Box("jaw",          8, 4, 7,   "jaw"),
            new Box("horn",         2, 3, 2,   "horn_dark"),
            new Box("horn_tip",     1, 2, 1,   "horn_dark_tip"),
            new Box("ear",          2, 10, 5,  "ear"),
            new Box("hoop",         3, 3, 1,   "hoop"),
            new Box("blindfold",    11, 3, 11, "blindfold"),
            new Box("knot",         2, 5, 1,   "blindfold"),
            new Box("neck",         7, 5, 7,   "dark_skin"),
            new Box("chest",        18, 16, 12, "chest"),
            new Box("belly",        14, 6, 10, "belly"),
            new Box("shell",        19, 15, 4, "shell"),
            new Box("spike",        1, 3, 1,   "spike"),
            new Box("strap",        2, 20, 1,  "rope"),
            new Box("pelvis",       15, 7, 10, "loin"),
            new Box("belt",         16, 3, 11, "belt"),
            new Box("flap_front",   8, 10, 1,  "flap"),
            new Box("flap_back",    12, 10, 1, "flap"),
            new Box("plaque",       3, 3, 1,   "silver_plaque"),
            new Box("charm_knot",   2, 2, 1,   "red_knot"),
            new Box("charm",        3, 4, 1,   "silver_charm"),
            new Box("armguard",     1, 8, 5,   "armguard"),
            new Box("arm",          7, 15, 7,  "arm"),
            new Box("fore",         7, 14, 7,  "arm"),
            new Box("hand",         7, 5, 6,   "hand"),
            new Box("claw",         1, 4, 1,   "claw"),
            new Box("thigh",        8, 13, 8,  "thigh"),
            new Box("guard",        9, 8, 2,   "guard"),
            new Box("shin",         7, 12, 7,  "dark_skin"),
            new Box("wrap",         7, 3, 7,   "wrap"),
            new Box("foot",         7, 3, 9,   "foot"),
            new Box("toe",          2, 2, 3,   "claw"),
            new Box("tail",         5, 5, 9,   "tail"),
            new Box("tail_tip",     3, 3, 9,   "tail"),
            new Box("bundle",       8, 8, 24,  "bundle"),
            new Box("stick",        1, 1, 12,  "stick"),
            new Box("stick_pale",   1, 1, 8,   "stick_pale"),
            new Box("cord",         5, 5, 1,   "cord"),
            new Box("ember",        4, 4, 1,   "ember")
    ));
}
