package com.elneren.wukong.client.boss.heavenlykings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The UV plan for the Giant Stone Monkey's skin: one 128x128 texture.
 *
 * <p>Each box's region is the texel grid its cube unwraps to.
 * {@link #pack} lays the regions out, tallest first.
 */
public final class HeavenlyKingsMonkeySkin {

    public static final int TEX_W = 128;
    public static final int TEX_H = 128;

    /**
     * Sizes are in texels. For example, skull (7, 7, 6) unwraps to 2*6+2*7 = 26 wide and 6+7 = 13
     * tall.
     */
    public record Box(String name, int w, int h, int d, String material) {
        /** The cube's unwrapped footprint on the texture. */
        public int regionW() { return 2 * d + 2 * w; }
        public int regionH() { return d + h; }
    }

    /** Every cube of the giant's body, by part, with its material. */
    public static final List<Box> BOXES = List.of(
            // the head
            new Box("skull", 7, 7, 6, "skull"),
            new Box("brow", 8, 2, 2, "brow"),
            // the face
            new Box("muzzle", 5, 3, 3, "muzzle"),
            new Box("nose", 3, 1, 1, "nose"),
            new Box("jaw", 5, 2, 4, "jaw"),
            new Box("fang", 1, 1, 1, "tooth"),
            new Box("ear", 1, 3, 2, "ear"),
            new Box("cheek", 2, 4, 3, "cheek"),
            // the mane around the face
            new Box("mane", 9, 7, 6, "mane"),
            new Box("spike", 2, 7, 1, "spike"),
            new Box("spike_s", 1, 5, 1, "spike"),
            // the torso
            new Box("chest", 14, 7, 9, "chest"),
            new Box("belly", 11, 5, 8, "belly"),
            new Box("hump", 12, 4, 7, "hump"),
            new Box("pelvis", 9, 5, 7, "pelvis"),
            // the sash
            new Box("sash", 11, 3, 8, "sash"),
            new Box("knot", 3, 3, 2, "knot"),
            new Box("sash_end", 2, 6, 1, "sash_end"),
            // the disc, and the beads set in it
            new Box("disc", 3, 3, 1, "disc"),
            new Box("bead_green", 1, 1, 1, "bead_green"),
            new Box("bead_amber", 1, 1, 1, "bead_amber"),
            // the loincloth
            new Box("loin_front", 4, 9, 1, "loin"),
            new Box("loin_side", 4, 8, 1, "loin"),
            new Box("loin_back", 7, 9, 1, "loin"),
            // the tail
            new Box("tuft", 2, 5, 2, "tuft"),
            new Box("tail", 3, 5, 3, "tail"),
            // the arms
            new Box("arm", 5, 10, 5, "arm"),
            new Box("fore", 5, 9, 5, "forearm"),
            new Box("hand", 5, 3, 4, "hand"),
            new Box("fingers", 5, 3, 2, "fingers"),
            new Box("thumb", 2, 2, 2, "thumb"),
            new Box("ice", 3, 3, 3, "ice"),
            // the legs
            new Box("thigh", 6, 8, 6, "thigh"),
            new Box("shin", 5, 7, 5, "shin"),
            new Box("foot", 5, 2, 7, "foot"),
            new Box("toes", 5, 2, 2, "toes"));

    /** The packed UV origin of every box, by name. */
    public static final Map<String, int[]> UV = pack();

    public static Box box(String name) {
        return BOXES.stream().filter(b -> b.name().equals(name)).findFirst().orElseThrow(
                () -> new IllegalArgumentException("no box " + name));
    }

    /**
     * Shelf-pack the boxes, tallest first and then widest, left to right in
     * rows across the texture; fails if the rows run past its height.
     */
    private static Map<String, int[]> pack() {
        // pack runs while the class initialises UV, so BOXES must stay declared above UV or it
        // would still be null here. The copy is needed because List.of is immutable and sort would
        // throw.
        List<Box> order = new ArrayList<>(BOXES);
        // Tallest first means each shelf's first box sets its height, so little space is lost
        // under shorter boxes. Equal heights go widest first.
        order.sort(Comparator.<Box>comparingInt(Box::regionH).reversed()
                .thenComparing(Comparator.comparingInt(Box::regionW).reversed()));
        // Entries are in packing order, not BOXES order. Names must be unique: a repeat would
        // overwrite the earlier origin here, while box() returns the first match.
        Map<String, int[]> boxes = new LinkedHashMap<>();
        int shelfY = 0, shelfH = 0, cursor = 0;
        for (Box b : order) {
            if (cursor + b.regionW() > TEX_W) {
                cursor = 0;
                // shelfH is the tallest region on the shelf just closed.
                shelfY += shelfH;
                shelfH = 0;
            }
            // The origin is the region's top-left texel.
            boxes.put(b.name(), new int[] { cursor, shelfY });
            cursor += b.regionW();
            shelfH = Math.max(shelfH, b.regionH());
        }
        // Only the last shelf is checked. Shelves only move down, so its bottom is the lowest edge
        // used.
        if (shelfY + shelfH > TEX_H) throw new IllegalStateException(
                "the giant Stone Monkey's boxes don't fit on its texture: " + (shelfY + shelfH));
        return boxes;
    }

    private HeavenlyKingsMonkeySkin() {}
}
