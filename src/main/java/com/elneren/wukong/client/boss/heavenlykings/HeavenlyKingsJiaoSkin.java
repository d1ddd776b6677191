/*
 * Lists each jiao box's painted size, and at class load packs the boxes' unfolded regions onto a
 * 64x64 sheet, giving every box name a UV offset. The jiao renderer reads box and UV when it
 * builds its model, so any name used there must appear here.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Texture layout of the jiao: each box's painted size and where its unfolded region sits on the sheet.
public final class HeavenlyKingsJiaoSkin {
    public static final int TEX_W = 64;
    public static final int TEX_H = 64;
    /**
     * The region is the standard cube unwrap: 2d+2w wide and d+h tall. Skull (4,3,5) takes 18x8.
     */
    public record Box(String name, int w, int h, int d, String material) {
        public int regionW() { return 2 * d + 2 * w; }

        public int regionH() { return d + h; }
    }

    /**
     * Names should be unique: box returns the first match, while UV keeps only the last offset
     * stored under a name.
     */
    public static final List<Box> BOXES = List.of(
            new Box("skull", 4, 3, 5, "jiao_head"),
            new Box("snout", 3, 2, 4, "jiao_snout"),
            new Box("jaw", 3, 1, 4, "jiao_jaw"),
            new Box("horn", 1, 4, 1, "jiao_horn"),
            new Box("mane", 1, 3, 4, "jiao_fur"),
            new Box("whisker", 1, 1, 5, "jiao_fur"),
            new Box("segment", 3, 3, 4, "jiao_body"),
            new Box("fin", 1, 2, 4, "jiao_fur"),
            new Box("crest", 1, 3, 2, "jiao_fur"),
            new Box("side_fur", 1, 3, 4, "jiao_fur"),
            new Box("ruff", 6, 5, 2, "jiao_fur"),
            new Box("tuft", 2, 2, 2, "jiao_fur"),
            new Box("claw", 1, 2, 1, "jiao_claw"));

    // Texture offset of each box's region, by box name.
    public static final Map<String, int[]> UV = pack();

    /**
     * This is a linear search over BOXES that throws on an unknown name.
     */
    public static Box box(String name) {
        for (Box b : BOXES) if (b.name().equals(name)) return b;
        throw new IllegalArgumentException("no box " + name);
    }

    // Shelf-pack: tallest regions first, laid in rows across the sheet.
    private static Map<String, int[]> pack() {
        List<Box> order = new ArrayList<>(BOXES);
        // The sort is stable, so regions equal in both height and width keep their BOXES order
        // (mane before side_fur).
        order.sort(Comparator.comparingInt(Box::regionH).reversed()
                .thenComparing(Comparator.comparingInt(Box::regionW).reversed()));
        Map<String, int[]> uv = new LinkedHashMap<>();
        int x = 0, y = 0, shelf = 0;
        for (Box b : order) {
            // A region that would cross the right edge starts a new shelf below the tallest region
            // of the current one.
            if (x + b.regionW() > TEX_W) {
                x = 0;
                // Trace: skull, ruff, segment and mane fill the first row to x=58. side_fur wraps
                // to (0,8), crest wraps to (0,15), and the packing ends 20 rows deep.
                y += shelf;
                shelf = 0;
            }
            uv.put(b.name(), new int[]{x, y});
            x += b.regionW();
            shelf = Math.max(shelf, b.regionH());
        }
        // y only grows, so checking the last shelf's bottom covers every row. A failure throws
        // during class initialization.
        if (y + shelf > TEX_H) throw new IllegalStateException(
                "the jiao's boxes don't fit on its texture: " + (y + shelf));
        return uv;
    }

    private HeavenlyKingsJiaoSkin() {
    }
}
