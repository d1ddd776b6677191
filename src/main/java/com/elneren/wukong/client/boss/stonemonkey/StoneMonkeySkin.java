package com.elneren.wukong.client.boss.stonemonkey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Stone Monkey's texture layout: one 128x128 map where every box gets its own
 * region, shelf-packed.
 *
 * <p>Box sizes are integer texel spans. A box of size (w, h, d) takes a region
 * 2d + 2w wide and d + h tall.
 */
public final class StoneMonkeySkin {

    public static final int TEX_W = 128;
    public static final int TEX_H = 128;

    /**
     * Each face strip is d + w + d + w wide and sits under a row d tall. For example, the skull at
     * (7, 7, 7) takes a region 28 wide and 14 tall.
     */
    public record Box(String name, int w, int h, int d, String material) {
        public int regionW() { return 2 * d + 2 * w; }
        public int regionH() { return d + h; }
    }

    /**
     * Integer texel size of every cube in {@link StoneMonkeyModel}, with a material tag.
     */
    public static final List<Box> BOXES = List.of(
            // head
            new Box("skull", 7, 7, 7, "head"),
            new Box("muzzle", 5, 3, 3, "muzzle"),
            new Box("brow", 7, 2, 2, "brow"),
            new Box("mane", 9, 9, 7, "mane"),
            new Box("cheek", 2, 4, 3, "fur"),
            new Box("ear", 1, 3, 1, "ear"),
            new Box("jaw", 4, 1, 3, "jaw"),
            // torso & gear
            new Box("pelvis", 10, 6, 7, "fur"),
            new Box("sash", 11, 2, 8, "sash"),
            new Box("knot", 3, 3, 2, "sash"),
            new Box("loin_front", 6, 7, 1, "cloth"),
            new Box("loin_back", 8, 7, 1, "cloth"),
            new Box("loin_side", 1, 5, 6, "cloth"),
            new Box("tail", 2, 2, 6, "fur"),
            new Box("tail_tip", 1, 1, 5, "fur"),
            new Box("chest", 12, 10, 8, "torso"),
            new Box("hump", 13, 5, 5, "mane"),
            new Box("neck", 5, 3, 5, "fur"),
            // limbs
            new Box("arm", 5, 10, 5, "fur"),
            new Box("fore", 5, 9, 5, "forearm"),
            new Box("fist", 6, 5, 5, "fist"),
            new Box("thigh", 5, 7, 5, "fur"),
            new Box("shin", 5, 7, 5, "shin"),
            new Box("foot", 4, 2, 6, "foot"),
            new Box("toes", 4, 1, 1, "foot")
    );

    /** Box name -> {u, v}. */
    public static final Map<String, int[]> UV = pack();

    /**
     * This is a linear scan where the first match wins. Names must be unique, because pack() keeps
     * only the last position stored under a repeated name.
     */
    public static Box box(String name) {
        for (Box b : BOXES) if (b.name().equals(name)) return b;
        throw new IllegalArgumentException("no box " + name);
    }

    /** Shelf-pack the regions tallest-first into the 128x128 map. */
    private static Map<String, int[]> pack() {
        // This reads BOXES during static init, so BOXES must stay declared above UV.
        List<Box> sorted = new ArrayList<>(BOXES);
        // Sorting tallest first, then widest, means the first box on each shelf sets that shelf's
        // height.
        sorted.sort(Comparator.comparingInt(Box::regionH).reversed()
                .thenComparing(Comparator.comparingInt(Box::regionW).reversed()));
        Map<String, int[]> out = new LinkedHashMap<>();
        int x = 0;
        int y = 0;
        int shelf = 0;
        for (Box b : sorted) {
            // A box that would cross the right edge starts a new shelf, placed under the tallest
            // box of the current one.
            if (x + b.regionW() > TEX_W) {
                x = 0;
                y += shelf;
                shelf = 0;
            }
            out.put(b.name(), new int[]{x, y});
            x += b.regionW();
            shelf = Math.max(shelf, b.regionH());
        }
        // Only the total height is checked. A failure here throws during class init, so the model
        // layer can't be built.
        if (y + shelf > TEX_H) {
            throw new IllegalStateException("the Stone Monkey's boxes don't fit on his texture: " + (y + shelf));
        }
        return out;
    }

    private StoneMonkeySkin() {}
}
