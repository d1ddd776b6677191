/*
 * Describes a creature's skeleton as a list of named bones carrying boxes, then gives every box a
 * place in a 256 by 256 texture. build() drives a Builder that records bones in declaration order,
 * makes each one-sided part into a right copy and a mirrored left copy, and gives each box a share
 * key. pack() then groups boxes by that key and lays the groups out in shelf rows, so a left box
 * reuses its right twin's texture cell. bones() runs both steps once, build before pack because
 * pack needs the finished boxes, and hands every caller the same cached list.
 */
package com.elneren.wukong.client.boss.bishuibeast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The Bishui Beast's complete body plan, as data.
 *
 * <p>{@link #bones()} returns every bone of the creature with its boxes, already placed
 * in the texture.
 */
public final class BishuiBeastShapes {

    /** Which surface a box wears. */
    public enum Kind {
        /**
         * Kind plays no part in naming or packing here; boxes share texture space only when their
         * share keys match, whatever their kinds.
         */
        FUR, FUR_SCALE, CHEST, BELLY, RED, HEAD, BROW, EYE, MUZZLE, NOSE, JAW, TOOTH,
        CLAW, SKIN, HORN, MANE, MANE_LIGHT, CREST, CLOUD, DRAGON, TUFT, TAIL_TUFT
    }

    /**
     * One box. Sizes are whole pixels; {@code grow} inflates the box without changing its
     * texture size.
     */
    public static final class Box {
        /**
         * x, y, z is the box's minimum corner; mirroring computes -x - w so the reflected box
         * still starts at its lowest x, with w, h, d as the sizes along x, y, z.
         */
        public final float x, y, z;
        public final int w, h, d;
        /**
         * Negative values such as -0.2 on alternate horn segments shrink the drawn box, while the
         * texture cell, taken from w, h and d alone, stays the same.
         */
        public final float grow;
        /**
         * True only for boxes made during the left pass of sides.
         */
        public final boolean mirror;
        public final Kind kind;
        /** Texture slot key; a mirrored left box shares the slot of its right twin. */
        public final String share;
        /** Filled in by {@link #pack}: where this box's texture lives. */
        public int u, v;

        Box(float x, float y, float z, int w, int h, int d, float grow, boolean mirror,
                Kind kind, String share) {
            this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
            this.grow = grow; this.mirror = mirror; this.kind = kind; this.share = share;
        }

        /**
         * Footprint across the texture is two widths and two depths; the pelvis box 14 by 11 by 13
         * gives 2*(14+13) = 54.
         */
        public int texWidth() { return 2 * (w + d); }
        /**
         * Footprint down is depth plus height, 13+11 = 24 for the pelvis; a flat plane with w 0
         * still needs 2*d across, so tail_fa (0, 8, 6) takes 12 by 14.
         */
        public int texHeight() { return d + h; }
    }

    public static final class Bone {
        public final String name;
        /**
         * Null only for the root; the Builder stores the side-prefixed parent name when a
         * same-side parent exists.
         */
        public final String parent;
        /** Pivot. */
        public final float px, py, pz;
        /** Rest rotation in degrees. */
        public final float rx, ry, rz;
        /**
         * Filled by Builder.box in declaration order; a box's index in this list is part of its
         * share key.
         */
        public final List<Box> boxes = new ArrayList<>();

        Bone(String name, String parent, float px, float py, float pz, float rx, float ry, float rz) {
            this.name = name; this.parent = parent;
            this.px = px; this.py = py; this.pz = pz;
            this.rx = rx; this.ry = ry; this.rz = rz;
        }
    }

    /**
     * Bounds for pack: rows wrap at TEX_W, and packing throws IllegalStateException once a row
     * would pass TEX_H.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 256;
    public static final int PAINT = 4;

    /**
     * pack writes u and v into the boxes, so build and pack run together inside the synchronized
     * bones() before the list is stored here and returned.
     */
    private static List<Bone> cached;

    /** The body plan, built and packed once and then reused. */
    public static synchronized List<Bone> bones() {
        // Only the first call builds and packs; later calls return the same list object, so a
        // change a caller makes to it or its boxes is seen by every later caller.
        if (cached == null) {
            cached = build();
            pack(cached);
        }
        return cached;
    }

    private BishuiBeastShapes() {}

    /**
     * Collects the bones in declaration order. Inside {@link #sides} a part is declared
     * once; the right side takes it as written and the left side gets it mirrored about
     * the spine.
     */
    private static final class Builder {
        /**
         * Keyed by full bone name; insertion order becomes the order build returns, which keeps
         * each parent ahead of its children as declared. A repeated name would replace the earlier
         * bone while keeping its first position.
         */
        final Map<String, Bone> bones = new LinkedHashMap<>();
        /**
         * Target of the next box() call; calling box() before any bone() would throw
         * NullPointerException on current.name.
         */
        Bone current;
        /**
         * 0 outside sides, -1 during the right pass, 1 during the mirrored left pass.
         */
        int side = 0;
        String sideName = "";

        Builder bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            // Outside sides the name is kept as given; inside, thigh becomes right_thigh and then
            // left_thigh. The same-side parent lookup below only succeeds when that parent was
            // declared earlier in the same pass.
            String full = side == 0 ? name : sideName + name;
            // A sided part hangs on the same side's parent when one exists, otherwise on
            // the shared centre bone.
            String fullParent = parent == null ? null
                    : (side == 0 || !bones.containsKey(sideName + parent)) ? parent : sideName + parent;
            // Reflecting across x flips the pivot's x and the turns about y and z, but not the
            // turn about x; left_horn1 gets pivot x 6, ry -80 and rz 30 from -6, 80 and -30.
            float sx = side > 0 ? -1F : 1F;
            current = new Bone(full, fullParent, px * sx, py, pz, rx, ry * sx, rz * sx);
            bones.put(full, current);
            return this;
        }

        Builder box(float x, float y, float z, int w, int h, int d, Kind kind) {
            // Shorthand for a box with grow 0.
            return box(x, y, z, w, h, d, 0F, kind);
        }

        Builder box(float x, float y, float z, int w, int h, int d, float grow, Kind kind) {
            // A left bone's box takes its right twin's name so both fall into one share group;
            // substring(5) drops the five letters of left_. The third box of left_foot gets
            // right_foot#2, the key of the matching right box.
            String baseName = current.name.startsWith("left_")
                    ? "right_" + current.name.substring(5) : current.name;
            // size() is read before the add, so it is this box's index on its bone, starting at 0.
            String share = baseName + "#" + current.boxes.size();
            if (side > 0) {
                // Reflection keeps the minimum corner: a claw at x -2.7 with width 1 spans -2.7 to
                // -1.7, which mirrors to 1.7 to 2.7, so x becomes 1.7.
                current.boxes.add(new Box(-x - w, y, z, w, h, d, grow, true, kind, share));
            } else {
                current.boxes.add(new Box(x, y, z, w, h, d, grow, false, kind, share));
            }
            return this;
        }

        /** Declares what comes next twice: once for the right side, once mirrored. */
        void sides(Consumer<Builder> part) {
            // The right pass runs first, so in every sided share group the right box comes first
            // and pack places the group by it.
            for (int s : new int[] {-1, 1}) {
                side = s;
                sideName = s < 0 ? "right_" : "left_";
                part.accept(this);
            }
            // Reset so bones declared after sides are central and unmirrored again.
            side = 0;
            sideName = "";
        }
    }

    private static List<Bone> build() {
        Builder b = new Builder();

        // 骨盆 Hips: `whole` is the root of the body.
        b.bone("whole", null, 0, 5F, 13F, 0, 0, 0);
        b.bone("pelvis", "whole", 0, 0, 0, 0, 0, 0)
                .box(-7F, -6F, -5F, 14, 11, 13, Kind.FUR_SCALE);

        // 尾 Tail.
        b.bone("tail1", "pelvis", 0, -4F, 7F, 40F, 0, 0)
                .box(-2.5F, -2.5F, -0.5F, 5, 5, 7, Kind.FUR);
        // Each tail pivot sits near the far end of the previous box: tail1's box spans z -0.5 to
        // 6.5 and tail2 pivots at z 6.
        b.bone("tail2", "tail1", 0, 0, 6F, 12F, 0, 0)
                .box(-2.0F, -2.0F, -0.5F, 4, 4, 6, Kind.FUR);
        b.bone("tail3", "tail2", 0, 0, 5.5F, -14F, 0, 0)
                .box(-1.5F, -1.5F, -0.5F, 3, 3, 5, Kind.FUR);
        b.bone("tail_tuft", "tail3", 0, 0, 4.5F, -45F, 0, 0)
                .box(-2.0F, -2.0F, -0.5F, 4, 4, 5, Kind.TAIL_TUFT)
                .box(-1.0F, -1.0F, 4.0F, 2, 2, 2, Kind.TAIL_TUFT);
        // Two crossed flat planes at the tip of the tail.
        b.bone("tail_fa", "tail_tuft", 0, 0, 0, 0, 0, 45F)
                .box(0F, -4F, 0F, 0, 8, 6, Kind.TUFT);
        // A width-0 plane turned -45 about z to cross tail_fa's +45; both are central, so each has
        // its own share group.
        b.bone("tail_fb", "tail_tuft", 0, 0, 0, 0, 0, -45F)
                .box(0F, -4F, 0F, 0, 8, 6, Kind.TUFT);

        // 腿 Hind legs.
        b.sides(s -> {
            // No right_pelvis exists, so both thighs hang on the central pelvis, while shin, hock
            // and foot chain to the same-side bones declared before them.
            s.bone("thigh", "pelvis", -5.5F, 0, 2F, -26F, 0, 0)
                    .box(-3.5F, -3F, -5F, 7, 11, 9, Kind.FUR_SCALE);
            s.bone("thigh_fur", "thigh", -2F, 5F, 4F, 70F, 0, 0)
                    .box(0F, 0F, -4F, 0, 6, 8, Kind.TUFT);
            s.bone("shin", "thigh", 0, 7F, 0, 66F, 0, 0)
                    .box(-2.5F, -1F, -2.5F, 5, 8, 5, Kind.FUR);
            s.bone("hock", "shin", 0, 6.5F, 0, -58F, 0, 0)
                    .box(-2F, -0.5F, -2F, 4, 6, 4, Kind.FUR);
            // Bare foot with three claws.
            s.bone("foot", "hock", 0, 5F, 0, 18F, 0, 0)
                    .box(-3F, 0, -5.5F, 6, 3, 7, Kind.SKIN)
                    .box(-2.7F, 1F, -7.2F, 1, 2, 2, Kind.CLAW)
                    .box(-0.5F, 1F, -7.6F, 1, 2, 2, Kind.CLAW)
                    .box(1.7F, 1F, -7.2F, 1, 2, 2, Kind.CLAW);
        });

        // 身 Body.
        b.bone("belly", "whole", 0, -1F, -4F, -9F, 0, 0)
                .box(-8.5F, -7F, -12F, 17, 14, 13, Kind.BELLY);
        // Parented to belly, so the chest follows any turn applied to belly.
        b.bone("chest", "belly", 0, -1F, -11F, -8F, 0, 0)
                .box(-11F, -10F, -14F, 22, 20, 15, Kind.CHEST)
                .box(-9.5F, -13F, -11F, 19, 4, 11, Kind.FUR_SCALE);

        // 鬃 Mane collar over the chest.
        b.bone("collar", "chest", 0, -8F, -11F, -20F, 0, 0)
                .box(-12F, -7F, -5F, 24, 15, 12, Kind.MANE)
                .box(-10F, -10F, -3F, 20, 5, 10, Kind.MANE);
        // Central strand hanging behind the collar, unmirrored and with one share group of its
        // own.
        b.bone("lock_back", "collar", 0, -9F, 4F, -50F, 0, 0)
                .box(-2.5F, 0, -1.5F, 5, 13, 3, Kind.MANE);

        // 颈 Neck and head.
        b.bone("neck", "chest", 0, -4F, -13F, 32F, 0, 0)
                .box(-6F, -6F, -9F, 12, 12, 10, Kind.FUR);
        // The two eyes and the paired teeth are declared at both x positions as central boxes
        // rather than through sides, so each gets its own texture cell.
        b.bone("head", "neck", 0, -1F, -8.5F, -22F, 0, 0)
                .box(-6.5F, -6F, -9.5F, 13, 11, 10, Kind.HEAD)
                .box(-7F, -7F, -10.5F, 14, 3, 3, Kind.BROW)
                .box(-6.2F, -4.4F, -10.2F, 4, 3, 1, Kind.EYE)
                .box(2.2F, -4.4F, -10.2F, 4, 3, 1, Kind.EYE)
                .box(-5F, -1.2F, -12.5F, 10, 5, 3, Kind.MUZZLE)
                .box(-4F, -1.8F, -13F, 8, 2, 1, Kind.NOSE)
                .box(-5.3F, 3.3F, -12.7F, 2, 3, 1, Kind.TOOTH)
                .box(3.3F, 3.3F, -12.7F, 2, 3, 1, Kind.TOOTH)
                .box(-3F, 3.6F, -12.6F, 1, 2, 1, Kind.TOOTH)
                .box(-1.7F, 3.6F, -12.6F, 1, 2, 1, Kind.TOOTH)
                .box(-0.5F, 3.6F, -12.6F, 1, 2, 1, Kind.TOOTH)
                .box(0.7F, 3.6F, -12.6F, 1, 2, 1, Kind.TOOTH)
                .box(1.9F, 3.6F, -12.6F, 1, 2, 1, Kind.TOOTH);
        // Lower jaw with its own row of teeth.
        b.bone("jaw", "head", 0, 3.6F, -4F, 16F, 0, 0)
                .box(-5F, 0, -8.5F, 10, 3, 9, Kind.JAW)
                .box(-4.9F, -2.6F, -8.4F, 2, 3, 1, Kind.TOOTH)
                .box(2.9F, -2.6F, -8.4F, 2, 3, 1, Kind.TOOTH)
                .box(-2.5F, -1.8F, -8.3F, 1, 2, 1, Kind.TOOTH)
                .box(-1.2F, -1.8F, -8.3F, 1, 2, 1, Kind.TOOTH)
                .box(0.1F, -1.8F, -8.3F, 1, 2, 1, Kind.TOOTH)
                .box(1.4F, -1.8F, -8.3F, 1, 2, 1, Kind.TOOTH);
        // Hangs from the jaw, so it moves with the jaw's rotation rather than the head's.
        b.bone("beard", "jaw", 0, 2.5F, -6F, 14F, 0, 0)
                .box(-3F, 0, -2F, 6, 5, 4, Kind.MANE_LIGHT);

        // 角 Centre crest on the head.
        b.bone("crest_c", "head", 0, -6.5F, -7.5F, -18F, 0, 0)
                .box(-2F, -10F, -1.5F, 4, 10, 3, Kind.CREST);
        // Pivot y -9.5 sits just inside the top of crest_c's box, which reaches y -10.
        b.bone("crest_c2", "crest_c", 0, -9.5F, 0, -42F, 0, 0)
                .box(-1.5F, -9F, -1F, 3, 9, 2, Kind.CREST);
        b.sides(s -> {
            // Side crests, two segments each.
            s.bone("crest_a", "head", -2.7F, -6.3F, -6.5F, -24F, 0, -12F)
                    .box(-1.5F, -9F, -1F, 3, 9, 2, Kind.CREST);
            // crest_a names an earlier bone of this pass, so this becomes right_crest_a2 under
            // right_crest_a, then left_crest_a2 under left_crest_a.
            s.bone("crest_a2", "crest_a", 0, -8.5F, 0, -42F, 0, 0)
                    .box(-1F, -8F, -1F, 2, 8, 2, Kind.CREST);
            s.bone("crest_b", "head", -5F, -5.8F, -5F, -32F, 0, -26F)
                    .box(-1.5F, -8F, -1F, 3, 8, 2, Kind.CREST);
            s.bone("crest_b2", "crest_b", 0, -7.5F, 0, -40F, 0, 0)
                    .box(-1F, -7F, -1F, 2, 7, 2, Kind.CREST);

            // Mane strands framing the face, two segments each.
            s.bone("frame_1", "head", -6F, -5F, -7F, 24F, -26F, 0)
                    .box(-1F, -2.5F, 0F, 2, 5, 11, Kind.MANE);
            // Pivot z 10.5 sits near the end of frame_1's 11-deep box, which starts at z 0.
            s.bone("frame_1b", "frame_1", 0, 0, 10.5F, 20F, -10F, 0)
                    .box(-1F, -2F, 0F, 2, 4, 6, Kind.MANE);
            s.bone("frame_2", "head", -6.4F, -1.5F, -7.5F, 6F, -30F, 0)
                    .box(-1F, -2.5F, 0F, 2, 5, 12, Kind.MANE);
            s.bone("frame_2b", "frame_2", 0, 0, 11.5F, 4F, -12F, 0)
                    .box(-1F, -2F, 0F, 2, 4, 6, Kind.MANE);
            s.bone("frame_3", "head", -6.2F, 2F, -7.5F, -14F, -28F, 0)
                    .box(-1F, -2.5F, 0F, 2, 5, 12, Kind.MANE);
            s.bone("frame_3b", "frame_3", 0, 0, 11.5F, -14F, -10F, 0)
                    .box(-1F, -2F, 0F, 2, 4, 6, Kind.MANE);
            s.bone("frame_4", "head", -5.6F, 5F, -7F, -34F, -22F, 0)
                    .box(-1F, -2.5F, 0F, 2, 5, 11, Kind.MANE);
            s.bone("frame_4b", "frame_4", 0, 0, 10.5F, -24F, -8F, 0)
                    .box(-1F, -2F, 0F, 2, 4, 6, Kind.MANE);

            // 角 Curling horn, seven shrinking segments.
            s.bone("horn1", "head", -6F, -6F, -5.5F, 0, 80F, -30F)
                    .box(-2.5F, -4.5F, -2.5F, 5, 5, 5, Kind.HORN);
            // Each horn segment pivots 4 up its parent and turns further about x, 42 then 44 and
            // onward to 52 degrees, and these turns compound down the chain.
            s.bone("horn2", "horn1", 0, -4F, 0, 42F, 0, 0)
                    .box(-2.3F, -4.5F, -2.3F, 5, 5, 5, -0.2F, Kind.HORN);
            s.bone("horn3", "horn2", 0, -4F, 0, 44F, 0, 0)
                    .box(-2F, -4.5F, -2F, 4, 5, 4, Kind.HORN);
            s.bone("horn4", "horn3", 0, -4F, 0, 46F, 0, 0)
                    .box(-1.8F, -4.5F, -1.8F, 4, 5, 4, -0.2F, Kind.HORN);
            s.bone("horn5", "horn4", 0, -4F, 0, 48F, 0, 0)
                    .box(-1.5F, -4F, -1.5F, 3, 4, 3, Kind.HORN);
            s.bone("horn6", "horn5", 0, -3.6F, 0, 50F, 0, 0)
                    .box(-1.2F, -3.5F, -1.2F, 3, 4, 3, -0.3F, Kind.HORN);
            s.bone("horn7", "horn6", 0, -3.2F, 0, 52F, 0, 0)
                    .box(-1F, -3F, -1F, 2, 3, 2, Kind.HORN);
            // 龙角 A small dragon head beside the horn.
            s.bone("dragon", "head", -8.3F, -5.5F, -6F, -14F, 0, 8F)
                    .box(-2.5F, -1F, -3F, 5, 6, 5, Kind.DRAGON)
                    .box(-2F, 4.5F, -4F, 4, 7, 4, Kind.DRAGON)
                    .box(-2F, 10.5F, -4.6F, 4, 2, 3, Kind.DRAGON)
                    .box(-2.6F, -3.5F, 0F, 1, 3, 1, Kind.DRAGON)
                    .box(1.6F, -3.5F, 0F, 1, 3, 1, Kind.DRAGON)
                    .box(-3.3F, 8F, -3.4F, 1, 5, 1, Kind.DRAGON)
                    .box(2.3F, 8F, -3.4F, 1, 5, 1, Kind.DRAGON);

            // Mane locks along the neck, the collar and the chest.
            s.bone("lock1", "neck", -6.6F, -6F, -5F, 16F, -16F, 0)
                    .box(-1F, -2.5F, 0F, 2, 5, 14, Kind.MANE);
            // Lock pivots step down the neck from y -6 to 5.5 with rx falling from 16 to -40.
            s.bone("lock2", "neck", -7F, -2F, -4F, -2F, -16F, 0)
                    .box(-1F, -2.5F, 0F, 2, 5, 15, Kind.MANE);
            s.bone("lock3", "neck", -6.8F, 2F, -4F, -20F, -14F, 0)
                    .box(-1F, -2.5F, 0F, 2, 5, 14, Kind.MANE);
            s.bone("lock5", "neck", -6F, 5.5F, -4.5F, -40F, -12F, 0)
                    .box(-1F, -2.5F, 0F, 2, 5, 12, Kind.MANE);
            // Declared after lock5 yet named lock4; output order follows declaration, not the
            // number. collar is central, so both copies hang on it.
            s.bone("lock4", "collar", -10F, -2F, 0F, 10F, 0, 10F)
                    .box(-2F, 0, -1.5F, 4, 14, 3, Kind.MANE);
            s.bone("lock_top", "collar", -5F, -9F, 2F, -45F, 0, 30F)
                    .box(-2F, 0, -1.5F, 4, 12, 3, Kind.MANE);
            s.bone("chest_lock", "neck", -4.5F, 5F, -7F, -12F, 0, 6F)
                    .box(-1.5F, 0, -1.5F, 3, 12, 3, Kind.MANE);
        });

        // --- 前肢 Arms.
        b.sides(s -> {
            // Left arm gets pivot x 11.5 and rz -9; its five boxes share the right arm's five
            // cells by index.
            s.bone("arm", "chest", -11.5F, -3F, -8.5F, 4F, 0, 9F)
                    .box(-4.5F, -3.5F, -4.5F, 9, 18, 9, Kind.FUR)
                    // Cloud puffs around the shoulder.
                    .box(-5.8F, -5.5F, -5F, 7, 8, 10, Kind.CLOUD)
                    .box(-6.6F, -6.5F, -2.5F, 4, 4, 5, Kind.CLOUD)
                    .box(-6F, -2.5F, -6F, 4, 5, 4, Kind.CLOUD)
                    .box(-4.5F, -7F, 1F, 4, 4, 4, Kind.CLOUD);
            // 短毫 Curl of fur at the elbow, three segments.
            s.bone("elbow_curl1", "arm", -3.5F, 12F, 4.5F, 62F, 0, 22F)
                    .box(-1.5F, -7F, -1.5F, 3, 7, 3, Kind.MANE_LIGHT);
            s.bone("elbow_curl2", "elbow_curl1", 0, -6.5F, 0, 48F, 0, 0)
                    .box(-1.5F, -6F, -1.5F, 3, 6, 3, Kind.MANE_LIGHT);
            s.bone("elbow_curl3", "elbow_curl2", 0, -5.5F, 0, -85F, 0, 0)
                    .box(-1F, -4F, -1F, 2, 4, 2, Kind.MANE_LIGHT);
            // forearm is declared earlier in this pass, so hand resolves to the same-side forearm.
            s.bone("forearm", "arm", 0, 13.5F, 0, -12F, 0, -7F)
                    .box(-3.5F, -1F, -3.5F, 7, 16, 7, Kind.FUR_SCALE);
            // 手 Hand: palm with a thumb, four fingers and their claws.
            s.bone("hand", "forearm", 0, 13.5F, 0, 18F, 0, -2F)
                    .box(-4.5F, -0.5F, -5.5F, 9, 4, 8, Kind.SKIN)
                    .box(3.6F, 0.5F, -3F, 2, 2, 3, Kind.SKIN);
            // Pivot z -5.5 matches the front face of the palm box, which starts at z -5.5.
            s.bone("fingers", "hand", 0, 1.5F, -5.5F, 0, 0, 0)
                    .box(-4.3F, -1.5F, -4F, 2, 3, 4, Kind.SKIN)
                    .box(-2.1F, -1.5F, -4.6F, 2, 3, 5, Kind.SKIN)
                    .box(0.1F, -1.5F, -4.6F, 2, 3, 5, Kind.SKIN)
                    .box(2.3F, -1.5F, -4F, 2, 3, 4, Kind.SKIN);
            // Four claw boxes line up by index with the four finger boxes and tilt 20 degrees
            // about x as a group.
            s.bone("claws", "fingers", 0, 0.5F, -4.4F, 20F, 0, 0)
                    .box(-4F, -1F, -2.6F, 1, 2, 3, Kind.CLAW)
                    .box(-1.6F, -1F, -3.2F, 1, 2, 3, Kind.CLAW)
                    .box(0.6F, -1F, -3.2F, 1, 2, 3, Kind.CLAW)
                    .box(2.8F, -1F, -2.6F, 1, 2, 3, Kind.CLAW);
        });

        // A new list of the map's values in declaration order; pack later edits these same Box
        // objects.
        return new ArrayList<>(b.bones.values());
    }

    /**
     * Gives every share group one place in the texture, packed in rows with the tallest
     * (then widest) boxes first; all boxes of a group get the same {@code u, v}.
     */
    private static void pack(List<Bone> bones) {
        // LinkedHashMap keeps groups in first-seen order, which the stable sort preserves for
        // ties.
        Map<String, List<Box>> byShare = new LinkedHashMap<>();
        for (Bone bone : bones) {
            for (Box box : bone.boxes) {
                byShare.computeIfAbsent(box.share, k -> new ArrayList<>()).add(box);
            }
        }
        // Only the first box of each group is placed: the right box for sided groups, the lone box
        // for central ones.
        List<Box> firsts = new ArrayList<>();
        for (List<Box> group : byShare.values()) {
            firsts.add(group.get(0));
        }
        List<Box> order = new ArrayList<>(firsts);
        // List.sort is stable, so boxes equal in both height and width keep declaration order.
        // With tallest first, each row's first box sets its rowHeight.
        order.sort(Comparator.comparingInt(Box::texHeight).reversed()
                .thenComparing(Comparator.comparingInt(Box::texWidth).reversed()));

        Map<Box, int[]> places = new HashMap<>();
        int x = 0, y = 0, rowHeight = 0;
        for (Box box : order) {
            // One pixel of gap right of and below each cell. The chest's 22 by 20 by 15 box needs
            // 74 by 35, so it takes 75 by 36; as the tallest it lands at (0, 0) and the collar's
            // 72-wide box follows at x 75.
            int w = box.texWidth() + 1;
            int h = box.texHeight() + 1;
            // A new shelf starts below the tallest cell of the current row.
            if (x + w > TEX_W) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Checked after wrapping, so packing fails only when the box cannot fit on the current
            // or a new row.
            if (y + h > TEX_H) {
                throw new IllegalStateException("The Bishui Beast's texture is full");
            }
            places.put(box, new int[] {x, y});
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every member gets its leader's place, so a mirrored left box reads the same texture
        // pixels as its right twin.
        for (List<Box> group : byShare.values()) {
            int[] place = places.get(group.get(0));
            for (Box box : group) {
                box.u = place[0];
                box.v = place[1];
            }
        }
    }
}
