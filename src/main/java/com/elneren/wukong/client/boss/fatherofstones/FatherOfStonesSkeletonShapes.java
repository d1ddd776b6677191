/*
 * Defines the skeletal pile's bone tree once and hands out that single list. The first call to
 * bones() builds it, packs it onto a 64x32 texture and caches it, so every later call returns the
 * same packed instance. Arm and leg bones are declared in a loop over sides -1 and 1, and the side
 * is set back to 0 afterwards.
 */
package com.elneren.wukong.client.boss.fatherofstones;

import java.util.ArrayList;
import java.util.List;

/**
 * The skeletal pile's bone tree, built with {@link FatherOfStonesShapes.Builder} and packed onto a
 * {@link #TEX_W}x{@link #TEX_H} texture.
 */
public final class FatherOfStonesSkeletonShapes {

    public static final int TEX_W = 64;
    public static final int TEX_H = 32;
    public static final int PAINT = 4;

    private static List<FatherOfStonesShapes.Bone> cached;

    /**
     * Synchronized so that concurrent first calls build and pack only once. Callers share the
     * returned list, so any change one caller makes to it shows up in every later call.
     */
    public static synchronized List<FatherOfStonesShapes.Bone> bones() {
        if (cached == null) {
            cached = build();
            FatherOfStonesShapes.pack(cached, TEX_W, TEX_H);
        }
        return cached;
    }

    private static List<FatherOfStonesShapes.Bone> build() {
        var b = new FatherOfStonesShapes.Builder();
        FatherOfStonesShapes.Kind stone = FatherOfStonesShapes.Kind.STONE;

        b.bone("skel", null, 0, 0, 0, 0, 0, 0).box(-2.5f, 0, -1.5f, 5, 5, 3, stone).box(-0.5f, 5, -0.5f, 1, 3, 1, stone);
        b.bone("skull", "skel", 0, 0, 0, 12, 0, 20).box(-0.5f, -1, -0.5f, 1, 1, 1, stone).box(-2, -5, -2, 4, 4, 4, stone);
        b.bone("skull_jaw", "skull", 0, -1.2f, -1, 10, 0, 0).box(-1.5f, 0, -1.5f, 3, 1, 2, stone);
        b.bone("hips", "skel", 0, 8, 0, 0, 0, 0).box(-2.5f, 0, -1.5f, 5, 2, 3, stone);

        // Each limb bone below is declared once per side, first with -1 and then with 1, through
        // the builder's current side setting.
        for (int s : new int[]{-1, 1}) {
            b.sides(s);
            b.bone("upper_arm", "skel", -3, 0.5f, 0, 0, 0, 10).box(-0.5f, 0, -0.5f, 1, 4, 1, stone);
            b.bone("lower_arm", "upper_arm", 0, 4, 0, -12, 0, 0).box(-0.5f, 0, -0.5f, 1, 4, 1, stone);
            b.bone("bony_hand", "lower_arm", 0, 4, 0, 0, 0, 0).box(-0.5f, 0, -0.5f, 1, 2, 1, stone);
            b.bone("thigh", "hips", -1.5f, 1.5f, 0, -8, 0, 3).box(-0.5f, 0, -0.5f, 1, 5, 1, stone);
            b.bone("shin", "thigh", 0, 5, 0, 16, 0, 0).box(-0.5f, 0, -0.5f, 1, 5, 1, stone);
            b.bone("bony_foot", "shin", 0, 5, 0, 0, 0, 0).box(-0.5f, 0, -1.5f, 1, 1, 2, stone);
        }
        b.sides(0);
        return new ArrayList<>(b.bones.values());
    }

    private FatherOfStonesSkeletonShapes() {
    }
}
