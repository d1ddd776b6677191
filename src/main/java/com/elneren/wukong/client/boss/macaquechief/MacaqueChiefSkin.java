/*
 * lists every painted box of the boss model with its size and material, and at class load packs
 * their box-UV regions onto a 128 by 128 sheet. pack sorts a copy of the boxes by region height,
 * then width, both descending. it places them left to right on shelves, starting a new shelf when
 * the next region would pass the sheet width. UV maps each name to its top-left corner, and class
 * loading throws if the shelves run past the sheet height.
 */
package com.elneren.wukong.client.boss.macaquechief;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * the texture layout of the Macaque Chief: every cube of his model is a box here, with its
 * box-UV region and the material it is painted as.
 */
public final class MacaqueChiefSkin {

    public static final int TEX_W = 128;
    public static final int TEX_H = 128;

    /** one painted surface of his model */
    public record Box(String name, int w, int h, int d, String material) {
        /** box-UV region: 2d + 2w by d + h */
        public int regionW() { return 2 * d + 2 * w; }
        /**
         * e.g. skull (6 by 6 by 5) takes a region 22 wide and 11 high.
         */
        public int regionH() { return d + h; }
    }

    /** every painted surface of his model */
    public static final List<Box> BOXES = List.of(
            new Box("skull", 6, 6, 5, "skull"),
            new Box("muzzle", 4, 3, 2, "muzzle"),
            new Box("brow", 6, 1, 1, "brow"),
            new Box("jaw", 3, 1, 3, "jaw"),
            new Box("fang", 1, 1, 1, "tooth"),
            new Box("ear", 1, 2, 1, "ear"),
            new Box("mane", 8, 7, 6, "mane"),
            new Box("spike", 1, 5, 1, "spike"),
            new Box("beard", 5, 2, 2, "beard"),
            new Box("chest", 9, 8, 6, "torso"),
            new Box("mane_back", 10, 4, 5, "mane"),
            new Box("bead", 1, 1, 1, "bead"),
            new Box("pelvis", 8, 5, 6, "pants_top"),
            new Box("sash", 9, 3, 7, "sash"),
            new Box("plate", 5, 4, 1, "demon"),
            new Box("flap_front", 4, 6, 1, "red_cloth"),
            new Box("flap_back", 6, 6, 1, "fur_cloth"),
            new Box("tail", 2, 2, 5, "tail"),
            new Box("tail_tip", 1, 1, 4, "tail"),
            new Box("arm", 3, 8, 3, "arm"),
            new Box("fore", 3, 8, 3, "forearm"),
            new Box("hand", 3, 3, 2, "hand"),
            new Box("claws", 3, 1, 1, "claw"),
            new Box("thigh", 5, 7, 5, "pants"),
            new Box("shin", 5, 5, 5, "pants_low"),
            new Box("wrap", 4, 2, 4, "wrap"),
            new Box("foot", 3, 1, 5, "foot"),
            new Box("toes", 3, 1, 1, "claw"),
            new Box("grip", 1, 1, 5, "grip"),
            new Box("guard", 3, 3, 1, "guard"),
            new Box("pommel", 1, 1, 1, "bronze"),
            new Box("ring", 1, 2, 2, "bronze"),
            new Box("tassel", 1, 3, 1, "tassel"),
            new Box("blade_a", 1, 2, 6, "blade"),
            new Box("blade_b", 1, 2, 6, "blade"),
            new Box("blade_c", 1, 2, 5, "blade_tip"),
            new Box("wing_bone", 2, 2, 11, "wing_bone"),
            new Box("wing_tip_bone", 1, 1, 10, "wing_bone"),
            new Box("wing_panel", 1, 12, 12, "feathers"),
            new Box("wing_tip_panel", 1, 15, 12, "feathers_long"));

    /**
     * linear search by name; an unknown name throws rather than returning null.
     */
    public static Box box(String name) {
        for (Box box : BOXES) if (box.name().equals(name)) return box;
        throw new IllegalArgumentException("no box " + name);
    }

    /** top-left of each box on the sheet; throws if the boxes don't fit */
    public static final Map<String, int[]> UV = pack();

    /** shelf pack, tallest region first, then widest */
    private static Map<String, int[]> pack() {
        // copied because the list from List.of cannot be sorted in place.
        List<Box> order = new ArrayList<>(BOXES);
        order.sort(Comparator.comparingInt(Box::regionH).reversed()
                .thenComparing(Comparator.comparingInt(Box::regionW).reversed()));
        Map<String, int[]> uv = new LinkedHashMap<>();
        // x and y are the packing cursor; shelf is the height of the tallest region on the current
        // shelf.
        int x = 0, y = 0, shelf = 0;
        for (Box box : order) {
            // a region that would pass the right edge opens a new shelf below the tallest one so
            // far.
            if (x + box.regionW() > TEX_W) {
                x = 0;
                y += shelf;
                shelf = 0;
            }
            // the linked map keeps packing order, so UV iterates tallest first.
            uv.put(box.name(), new int[] {x, y});
            x += box.regionW();
            shelf = Math.max(shelf, box.regionH());
        }
        // only the final bottom is checked, as y never decreases; e.g. the first shelf is 27 rows,
        // from wing_tip_panel at 12 + 15.
        if (y + shelf > TEX_H) {
            throw new IllegalStateException("the Macaque Chief's boxes don't fit on his texture: "
                    + (y + shelf));
        }
        return uv;
    }

    /**
     * holds only static data, so it is never instantiated.
     */
    private MacaqueChiefSkin() {}
}
