/*
 * Lays out every box of Guangzhi's model on one 128×128 texture and records each box's top-left UV
 * corner. BOXES gives each box's size and material; a box needs a region twice its depth plus
 * twice its width across and its depth plus height down. pack runs once when the class loads,
 * sorts the boxes, places them on shelves, and stores the result in UV. Class loading fails if the
 * layout is taller than the sheet. Box names act as keys for both UV and box(String).
 */
package com.elneren.wukong.client.boss.guangzhi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How Guangzhi's texture is packed: one box list, each box given a region on the 128×128 sheet.
 */
public final class GuangzhiSkin {

    public static final int TEX_W = 128;
    public static final int TEX_H = 128;

    /** @param material what the box is made of, by name. */
    public record Box(String name, int w, int h, int d, String material) {
        /**
         * Width of the box's unfolded region, e.g. skull (5, 5, 5) needs 2*5 + 2*5 = 20 pixels.
         */
        int regionW() {
            return 2 * d + 2 * w;
        }

        /**
         * Height of the unfolded region, e.g. mane (8, 8, 7) needs 7 + 8 = 15 pixels.
         */
        int regionH() {
            return d + h;
        }
    }

    /** Every part of the model. */
    public static final List<Box> BOXES = List.of(
            // The head.
            new Box("skull", 5, 5, 5, "head"),
            new Box("snout", 3, 2, 5, "snout"),
            new Box("brow", 5, 1, 1, "brow"),
            new Box("jaw", 2, 1, 5, "jaw"),
            new Box("crest", 5, 2, 6, "mane_top"),
            new Box("fang", 1, 2, 1, "tooth"),
            new Box("ear", 2, 3, 1, "ear"),
            // Mane, ruff and beard.
            new Box("mane", 8, 8, 7, "mane"),
            new Box("cheek", 2, 4, 3, "fur_white"),
            new Box("beard", 4, 3, 2, "fur_white"),
            // The top-knot.
            new Box("bun", 2, 2, 2, "bun"),
            new Box("tie", 2, 1, 2, "blue_cloth"),
            // Long hair down the back.
            new Box("hair_back", 7, 10, 2, "mane_long"),
            new Box("lock", 2, 6, 4, "mane_long"),
            // The body.
            new Box("chest", 11, 7, 7, "torso"),
            new Box("cape", 7, 4, 8, "kasaya"),
            new Box("fur_l", 5, 3, 6, "fur_dark"),
            // Pelvis and belt.
            new Box("pelvis", 9, 6, 6, "pelvis"),
            new Box("belt", 9, 2, 6, "belt"),
            new Box("disc", 2, 2, 1, "disc"),
            // Hanging from the belt.
            new Box("panel", 5, 9, 1, "blue_panel"),
            new Box("rope_a", 1, 6, 1, "rope"),
            new Box("rope_b", 1, 5, 1, "rope"),
            new Box("rope_loop", 5, 1, 1, "rope"),
            // The robe's skirt and drapes.
            new Box("skirt_back", 10, 12, 1, "dark_robe"),
            new Box("skirt_side", 1, 10, 6, "dark_robe"),
            new Box("drape_front", 6, 12, 1, "kasaya"),
            new Box("drape_back", 7, 13, 1, "kasaya"),
            // Limbs: right arm, left arm, legs.
            new Box("arm_r", 3, 7, 3, "skin"),
            new Box("sleeve_r", 5, 7, 5, "kasaya"),
            new Box("fore_r", 3, 6, 3, "skin"),
            new Box("cuff_r", 5, 5, 5, "kasaya"),
            new Box("sleeve_hang", 5, 7, 1, "kasaya"),
            new Box("hand", 3, 3, 2, "hand"),
            new Box("claws", 3, 1, 1, "claw"),

            new Box("arm_l", 3, 7, 3, "dark_sleeve"),
            new Box("fore_l", 3, 6, 3, "skin"),
            new Box("bracer", 3, 4, 3, "bracer"),
            new Box("spike", 1, 1, 2, "spike"),
            new Box("thigh", 5, 7, 5, "trousers"),
            new Box("shin", 4, 5, 4, "gaiter"),
            new Box("foot", 4, 2, 5, "foot"),
            new Box("toes", 4, 1, 1, "claw"),

            // The glaive's grip and fittings.
            new Box("grip", 2, 4, 2, "grip"),
            new Box("guard", 2, 1, 2, "bronze"),
            new Box("shaft", 1, 3, 1, "iron"),
            new Box("collar", 2, 1, 2, "bronze"),
            // The glaive's blades.
            new Box("blade_a", 1, 3, 2, "blade"),
            new Box("blade_b", 1, 3, 2, "blade"),
            new Box("blade_c", 1, 3, 1, "blade_tip"),
            new Box("tooth_b", 1, 1, 1, "blade")
    );

    /** Each box's top-left corner on the sheet, in UV-pixels. */
    public static final Map<String, int[]> UV = pack();

    /**
     * Linear search by name; on a repeated name it would return the first box while UV would keep
     * the later placement.
     */
    public static Box box(String name) {
        for (Box box : BOXES) {
            if (box.name().equals(name)) {
                return box;
            }
        }
        // Any name not in BOXES fails here rather than returning null.
        throw new IllegalArgumentException("no box " + name);
    }

    /** Shelf packing, tallest regions first, then widest. */
    private static Map<String, int[]> pack() {
        // Reads BOXES, which is declared above UV and so is already initialised when pack runs
        // during class setup.
        List<Box> order = new ArrayList<>(BOXES);
        // Ordering by region height, then width, keeps each shelf's boxes close in height. The
        // first five are skirt_side (16 high, 14 wide), mane (15, 30), chest (14, 36), drape_back
        // (14, 16) and skirt_back (13, 22).
        order.sort(Comparator.comparingInt(Box::regionH).reversed()
                .thenComparing(Comparator.comparingInt(Box::regionW).reversed()));
        Map<String, int[]> uv = new LinkedHashMap<>();
        int x = 0;
        int y = 0;
        int shelf = 0;
        for (Box box : order) {
            // Start a new shelf when the box would cross the right edge. After those five boxes x
            // is 118, so drape_front, 14 wide, moves to x 0, y 16, the first shelf's tallest
            // height.
            if (x + box.regionW() > TEX_W) {
                x = 0;
                y += shelf;
                shelf = 0;
            }
            // LinkedHashMap keeps entries in placement order, not the order of BOXES.
            uv.put(box.name(), new int[] { x, y });
            x += box.regionW();
            // A shelf is as tall as its tallest region, which by the sort order is its first box.
            shelf = Math.max(shelf, box.regionH());
        }
        // Only the last shelf can reach the bottom, so y plus its height is the total layout
        // height; over 128 stops class loading.
        if (y + shelf > TEX_H) {
            throw new IllegalStateException("Guangzhi's boxes don't fit on his texture: " + (y + shelf));
        }
        return uv;
    }

    /**
     * Only static data and lookups, so no instances are made.
     */
    private GuangzhiSkin() {
    }
}
