/*
 * Lists every box the kings' model uses, with its size and material, and packs their texture
 * regions onto one 256×128 sheet when the class loads. Each box's top-left UV is stored under its
 * name in UV. A region is two depths plus two widths across and depth plus height down, so
 * changing any size here can move the whole layout. box() looks a size up by name, and pack()
 * throws during class initialisation if the shelves run past TEX_H.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The kings' skin layout: every box of the model with its size, and UVs packed from that list.
public final class HeavenlyKingSkin {
    public static final int TEX_W = 256;
    public static final int TEX_H = 128;

    // Every box, named, with its size — the skin follows automatically.
    public record Box(String name, int w, int h, int d, String material) {
        // What a box needs of the texture: its two ends and its four sides.
        public int regionW() { return 2 * d + 2 * w; }
        /**
         * For example, face at 6×6×6 needs 2·6+2·6 = 24 by 6+6 = 12 pixels, and halo at 24×24×0
         * needs 48 by 24.
         */
        public int regionH() { return d + h; }
    }

    public static final List<Box> BOXES = List.of(
        new Box("face", 6, 6, 6, "face"), new Box("beard", 5, 4, 2, "beard"),
        new Box("brow", 6, 1, 1, "brow"), new Box("nose", 2, 2, 1, "skin"),
        new Box("crown", 7, 2, 7, "crown"), new Box("crest", 5, 3, 1, "crest"),
        new Box("crown_top", 4, 3, 4, "crown"), new Box("plume", 1, 3, 1, "plume"),
        new Box("spike", 1, 3, 1, "crown"), new Box("topknot", 3, 3, 3, "hair"),
        new Box("headband", 7, 1, 7, "headband"), new Box("flame_crest", 1, 4, 2, "flame_crest"),
        new Box("chest", 14, 7, 9, "chest"), new Box("collar", 9, 2, 8, "scarf"),
        new Box("belly", 11, 5, 8, "belly"), new Box("belt", 12, 3, 9, "belt"),
        new Box("skirt", 10, 9, 1, "skirt"), new Box("skirt_side", 8, 9, 1, "skirt"),
        new Box("pauldron", 7, 5, 7, "pauldron"), new Box("arm", 5, 7, 5, "sleeve"),
        new Box("fore", 5, 7, 5, "bracer"), new Box("hand", 4, 4, 4, "hand"),
        new Box("thigh", 6, 7, 6, "legarmor"), new Box("shin", 5, 6, 5, "greave"),
        new Box("foot", 5, 2, 7, "boot"),
        new Box("scarf", 4, 14, 1, "sash"), new Box("drape", 12, 2, 1, "sash"),
        new Box("stole", 4, 16, 1, "stole"), new Box("apron", 5, 14, 1, "apron"),
        new Box("halo", 24, 24, 0, "halo"),
        new Box("halo_side", 7, 7, 0, "halo_side"), new Box("medal", 4, 4, 0, "medal"),
        new Box("halo_crest", 6, 4, 0, "halo_crest"),
        new Box("pipa", 9, 8, 2, "pipa"), new Box("pipa_top", 6, 5, 2, "pipa"),
        new Box("pipa_neck", 2, 9, 1, "pipa_neck"), new Box("pipa_head", 2, 3, 2, "pipa_neck"),
        new Box("blade", 2, 1, 20, "blade"), new Box("guard", 4, 2, 1, "gold"),
        new Box("grip", 2, 2, 4, "gold"),
        new Box("staff", 1, 1, 18, "staff"),
        new Box("canopy", 7, 7, 4, "canopy"), new Box("canopy_open", 24, 24, 0, "canopy_open"),
        new Box("fringe_side", 8, 2, 1, "fringe"), new Box("tassel", 1, 3, 1, "fringe"),
        new Box("finial", 2, 2, 2, "gold"),
        new Box("vajra", 2, 2, 2, "gold"), new Box("prong", 1, 2, 1, "gold"));

    /**
     * UV must stay below BOXES, because static fields initialise in order and pack() reads BOXES.
     */
    public static final Map<String, int[]> UV = pack();

    public static Box box(String name) {
        for (Box box : BOXES) {
            if (box.name().equals(name)) return box;
        }
        // This is a linear scan over BOXES, and a name that is not listed throws instead of giving
        // null.
        throw new IllegalArgumentException("no box " + name);
    }

    // Shelf packing, tallest first.
    private static Map<String, int[]> pack() {
        List<Box> order = new ArrayList<>(BOXES);
        // Regions are sorted by height, then by width, both descending. Ties on both keep list
        // order because List.sort is stable. So the first shelf places halo at (0,0), canopy_open
        // at (48,0) and blade at (96,0), and is 24 tall.
        order.sort(Comparator.comparingInt(Box::regionH).reversed()
            .thenComparing(Comparator.comparingInt(Box::regionW).reversed()));
        // LinkedHashMap keeps the entries in packing order rather than in BOXES order.
        Map<String, int[]> uv = new LinkedHashMap<>();
        int x = 0, y = 0, shelf = 0;
        for (Box box : order) {
            // When the next region would pass the right edge, a new shelf starts below the tallest
            // region of the current one.
            if (x + box.regionW() > TEX_W) { x = 0; y += shelf; shelf = 0; }
            uv.put(box.name(), new int[] { x, y });
            x += box.regionW();
            // The shelf height is the tallest region placed on it so far, so the next shelf clears
            // every region on this one.
            shelf = Math.max(shelf, box.regionH());
        }
        // Only the last shelf needs checking because y only grows, and the message gives the
        // height the layout would need.
        if (y + shelf > TEX_H) throw new IllegalStateException(
            "the kings' boxes don't fit on their texture: " + (y + shelf));
        return uv;
    }

    private HeavenlyKingSkin() {}
}
