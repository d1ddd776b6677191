package com.elneren.wukong.client.boss.guangmou;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Guangmou's box sizes and uv layout. Sizes are in model pixels. Parenting and rest pose live in
 * GuangmouModel.
 */
public final class GuangmouSkin {

    private GuangmouSkin() {}

    public static final int TEX_W = 128;

    public static final int TEX_H = 128;

    /** Name, size (x, y, z) and material of a box. */
    public record Box(String name, int w, int h, int d, String material) {
        /** Width of the box's unfolded texture region. */
        int regionW() {
            // Unfolded box layout: skull 6x6x6 needs 24x12, chest 10x7x6 needs 32x13.
            return 2 * d + 2 * w;
        }

        int regionH() {
            return d + h;
        }
    }

    /**
     * boxes() reads SLATS, declared below. This works only because SLATS is a compile-time
     * constant; if it were computed, it would read 0 here and add no slats. UV and SNAKE_UV must
     * also stay below the lists they pack, or pack receives null.
     */
    public static final List<Box> BOXES = boxes();

    /** The snake's boxes, laid out on their own texture. */
    public static final List<Box> SNAKE_BOXES = List.of(
            // Coil and the tapering body segments.
            new Box("coil", 6, 2, 6, "snake"),
            new Box("seg_a", 3, 5, 3, "snake"),
            new Box("seg_b", 3, 5, 3, "snake"),
            new Box("seg_c", 2, 4, 2, "snake"),
            // Head, jaw and tongue.
            new Box("snake_head", 3, 2, 4, "snake_head"),
            new Box("snake_jaw", 2, 1, 3, "snake_jaw"),
            new Box("tongue", 1, 1, 2, "tongue")
    );

    private static List<Box> boxes() {
        List<Box> l = new ArrayList<>(List.of(
                // Head.
                new Box("skull", 6, 6, 6, "head"),
                new Box("knob", 2, 2, 3, "skin_head"),
                new Box("brow", 6, 1, 1, "brow"),
                new Box("nose", 1, 2, 1, "skin_head"),
                new Box("beard", 4, 3, 2, "beard"),
                new Box("ear", 1, 2, 1, "skin_head"),
                new Box("strand", 1, 8, 1, "hair"),
                // Torso.
                new Box("chest", 10, 7, 6, "coat_chest"),
                new Box("scarf", 5, 3, 1, "scarf"),
                // Straw cape and its fringes.
                new Box("cape", 12, 4, 8, "straw"),
                new Box("cape_back", 12, 9, 1, "straw_fringe"),
                new Box("cape_front", 5, 5, 1, "straw_fringe"),
                new Box("cape_side", 1, 5, 7, "straw_fringe"),
                // Pelvis and belt.
                new Box("pelvis", 8, 5, 5, "tunic"),
                new Box("belt", 9, 2, 6, "belt"),
                // The white snake on the belt.
                new Box("coil", 9, 1, 7, "white_snake"),
                new Box("belt_snake", 1, 3, 1, "white_snake"),
                new Box("belt_snake_head", 2, 1, 2, "white_snake_head"),
                // Coat hem.
                new Box("coat_front", 4, 10, 1, "coat_hem"),
                new Box("coat_back", 9, 11, 1, "coat_hem"),
                new Box("coat_side", 1, 10, 6, "coat_hem"),
                // Arm: sleeve, forearm, cuff, hand.
                new Box("sleeve", 4, 7, 4, "coat"),
                new Box("fore", 2, 5, 2, "skin"),
                new Box("cuff", 4, 4, 4, "coat_cuff"),
                new Box("hand", 2, 3, 2, "hand"),
                new Box("nails", 2, 1, 1, "nails"),
                // Leg.
                new Box("thigh", 5, 7, 5, "trousers"),
                new Box("shin", 4, 5, 4, "wraps"),
                new Box("foot", 3, 2, 5, "foot"),
                new Box("toes", 3, 1, 1, "nails"),
                // Fan: rib and pivot.
                new Box("rib", 1, 9, 1, "rib"),
                new Box("pivot", 1, 1, 1, "rib")));
        // Adds paper_0 to paper_8, each needing a 6x8 region.
        for (int i = 0; i < SLATS; i++) {
            // One paper slat of the fan each.
            l.add(new Box("paper_" + i, 1, 6, 2, "paper"));
        }
        // The list is immutable, so no box can be added after UV was packed.
        return java.util.List.copyOf(l);
    }

    public static final int SLATS = 9;

    /** name -> top-left (u, v) in the texture, by shelf packing. */
    public static final Map<String, int[]> UV = pack(BOXES, TEX_W, TEX_H);

    /** The snake's own layout on its own 64x64 skin. */
    public static final int SNAKE_W = 64;

    public static final int SNAKE_H = 64;

    public static final Map<String, int[]> SNAKE_UV = pack(SNAKE_BOXES, SNAKE_W, SNAKE_H);

    public static Box box(String name) {
        return find(BOXES, name);
    }

    public static Box snakeBox(String name) {
        return find(SNAKE_BOXES, name);
    }

    private static Box find(List<Box> boxes, String name) {
        for (Box b : boxes) {
            if (b.name().equals(name)) {
                return b;
            }
        }
        // Unknown names fail here, before any uv lookup could return null.
        throw new IllegalArgumentException("no box " + name);
    }

    /** Shelf (row) bin packing, big boxes first; throws if they don't fit the w x h texture. */
    private static Map<String, int[]> pack(List<Box> boxes, int w, int h) {
        List<Box> order = new ArrayList<>(boxes);
        // Tallest first, then widest. The sort is stable, so ties keep list order.
        order.sort(Comparator.comparingInt(Box::regionH).reversed()
                .thenComparing(Comparator.comparingInt(Box::regionW).reversed()));
        Map<String, int[]> uv = new LinkedHashMap<>();
        int x = 0, y = 0, shelf = 0;
        for (Box b : order) {
            if (x + b.regionW() > w) {
                x = 0;
                y += shelf;
                shelf = 0;
            }
            // Names must be unique within a list: a duplicate overwrites the earlier uv here,
            // while find returns the first box.
            uv.put(b.name(), new int[]{x, y});
            x += b.regionW();
            shelf = Math.max(shelf, b.regionH());
        }
        // Only height is checked, and only after every box is placed. The message gives the height
        // needed.
        if (y + shelf > h) {
            throw new IllegalStateException("Guangmou's boxes don't fit on the texture: " + (y + shelf));
        }
        return uv;
    }
}
