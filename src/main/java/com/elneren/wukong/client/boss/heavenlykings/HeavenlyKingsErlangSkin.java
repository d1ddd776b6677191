/*
 * Lists every box of the model with its size and material, and gives each one a box-UV region of
 * 2d + 2w by d + h pixels. When the class loads, pack lays these regions out in shelves on a 256 x
 * 128 texture and stores each top-left corner in UV, keyed by box name. Loading fails with
 * IllegalStateException if the shelves end up taller than TEX_H. box looks up a box's sizes by
 * name.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Erlang's skin: every box of his model with its size and material, packed into box-UV regions
 *  on a {@link #TEX_W} x {@link #TEX_H} texture. */
public final class HeavenlyKingsErlangSkin {

    public static final int TEX_W = 256;
    public static final int TEX_H = 128;

    public record Box(String name, int w, int h, int d, String material) {
        /** width and height of this box's box-UV region. */
        public int regionW() { return 2 * d + 2 * w; }
        /**
         * Example: head (w 8, h 7, d 7) needs 2*7 + 2*8 = 30 by 7 + 7 = 14.
         */
        public int regionH() { return d + h; }
    }

    /**
     * Names must stay unique. box returns the first match, and pack keys UV by name, so a repeated
     * name would keep only one corner. UV is built from this list during static initialisation, so
     * it must stay declared after it.
     */
    public static final List<Box> BOXES = List.of(
            // -- head --------------------------------------------------------------
            new Box("head",         8, 7, 7, "face"),
            new Box("muzzle",       7, 3, 3, "muzzle"),
            new Box("jaw",          7, 2, 4, "jaw"),
            new Box("brow",         9, 2, 2, "brow"),
            new Box("third_eye",    1, 3, 1, "third_eye"),
            new Box("tusk",         1, 3, 1, "tusk"),
            new Box("ruff",        12, 11, 7, "mane"),
            new Box("mane_back",   18, 8, 10, "mane"),
            new Box("tuft",         2, 6, 2, "tuft"),
            new Box("cheek_fur",    3, 5, 3, "mane"),
            new Box("beard",        6, 3, 3, "mane"),
            // -- torso -------------------------------------------------------------
            new Box("torso",       18, 11, 12, "torso"),
            new Box("skulls",      12, 9, 2, "skulls"),
            new Box("belly_plate", 9, 6, 2, "lion_plate"),
            new Box("belt",        15, 3, 11, "belt"),
            // -- pelvis & robe -----------------------------------------------------
            new Box("pelvis",      14, 5, 10, "fur_skirt"),
            new Box("robe_front",  13, 13, 1, "fur_skirt"),
            new Box("robe_side",   10, 12, 1, "fur_skirt"),
            new Box("beads",       12, 1, 1, "beads"),
            // -- arms --------------------------------------------------------------
            new Box("pauldron",     8, 7, 10, "demon"),
            new Box("horn",         2, 5, 2, "horn"),
            new Box("sleeve",       8, 9, 8, "sleeve"),
            new Box("arm",          6, 10, 6, "skin"),
            new Box("fore",         6, 9, 6, "skin"),
            new Box("hand",         6, 4, 6, "hand"),
            // -- legs --------------------------------------------------------------
            new Box("thigh",        7, 8, 7, "fur_skirt"),
            new Box("shin",         6, 7, 6, "skin"),
            new Box("foot",         7, 2, 9, "foot"),
            // -- weapons -----------------------------------------------------------
            new Box("haft",         1, 1, 20, "haft"),
            new Box("fitting",      3, 3, 2, "fitting"),
            new Box("blade_broad",  3, 1, 12, "steel"),
            new Box("blade_tip",    1, 1, 4, "steel"),
            new Box("tassel",       2, 3, 2, "tassel"),
            new Box("flame",        4, 1, 30, "flame"),
            new Box("hilt",         2, 2, 5, "hilt"),
            new Box("gold_ring",    3, 3, 1, "gold"),
            new Box("axe_blade",    5, 1, 7, "steel"),
            new Box("axe_edge",     1, 1, 8, "edge"));

    /** box name -> where in the map its region starts. */
    public static final Map<String, int[]> UV = pack();

    public static Box box(String name) {
        // A linear scan. An unknown name throws instead of returning null.
        for (Box box : BOXES) if (box.name().equals(name)) return box;
        throw new IllegalArgumentException("no box " + name);
    }

    private static Map<String, int[]> pack() {
        // plain shelf packing, tallest shelf first: good enough that everything fits, easy to read off
        List<Box> order = new ArrayList<>(BOXES);
        // Sorts tallest region first, and wider first among equal heights. List.sort is stable, so
        // full ties keep their BOXES order. This makes the first box of each shelf its tallest.
        order.sort(Comparator.comparingInt(Box::regionH).reversed()
                .thenComparing(Comparator.comparingInt(Box::regionW).reversed()));
        Map<String, int[]> uv = new LinkedHashMap<>();
        int x = 0, y = 0, shelf = 0;
        for (Box box : order) {
            // Starts a new shelf when the next region would pass x = 256. The first shelf holds
            // flame (68), torso (60), haft (42) and mane_back (56) at x 0, 68, 128 and 170. Ruff
            // (38) would reach 264, so it opens the second shelf at y = 31.
            if (x + box.regionW() > TEX_W) { x = 0; y += shelf; shelf = 0; }
            uv.put(box.name(), new int[] {x, y});
            x += box.regionW();
            shelf = Math.max(shelf, box.regionH());
        }
        // Only checked once, after every box is placed, against the bottom of the last shelf.
        if (y + shelf > TEX_H)
            throw new IllegalStateException("Erlang's boxes don't fit on his texture: " + (y + shelf));
        return uv;
    }

    private HeavenlyKingsErlangSkin() {}
}
