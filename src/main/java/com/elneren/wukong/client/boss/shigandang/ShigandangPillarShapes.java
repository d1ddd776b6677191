/*
 * Builds the pillar's bone list on the first call and returns that same list on every later call.
 * ShigandangPillarRenderer.createLayer passes it, with TEX_W and TEX_H, to
 * ShigandangModel.layerOf.
 */
package com.elneren.wukong.client.boss.shigandang;

import java.util.ArrayList;
import java.util.List;

/**
 * 岩柱的骨骼表：几段逐级变细、互相扭转的岩块，外加两根斜出的碎岩。
 */
public final class ShigandangPillarShapes {

    /** 贴图尺寸 */
    public static final int TEX_W = 128, TEX_H = 128;
    public static final int PAINT = 4;

    private static List<ShigandangShapes.Bone> cached;

    /**
     * synchronized, so two first callers cannot both build. Every caller gets the same list
     * object, so a change to it is seen by all later callers.
     */
    public static synchronized List<ShigandangShapes.Bone> bones() {
        if (cached == null) {
            ShigandangShapes.Builder b = new ShigandangShapes.Builder();
            // Each bone is declared after its parent, as layerOf requires. Angles are in degrees
            // and are converted to radians there.
            b.bone("pillar", null, 0, 24, 0, 0, 0, 0)
                    .box(-12, -10, -12, 24, 10, 24, ShigandangShapes.Kind.PILLAR);
            b.bone("mid", "pillar", 0, -8, 0, 3, 25, -2)
                    .box(-9, -20, -9, 18, 20, 18, ShigandangShapes.Kind.PILLAR);
            b.bone("upper", "mid", 0, -19, 0, -4, 30, 5)
                    .box(-7, -16, -7, 14, 16, 14, ShigandangShapes.Kind.PILLAR);
            b.bone("tip", "upper", 1, -15, 0, 8, 20, 10)
                    .box(-4, -10, -4, 8, 10, 8, ShigandangShapes.Kind.PILLAR_TOP);
            // 两根斜出的碎岩
            b.bone("shard1", "mid", 8, -6, 2, 0, 0, -25)
                    .box(-3, -14, -3, 6, 14, 6, ShigandangShapes.Kind.PILLAR);
            b.bone("shard2", "pillar", -9, -6, -5, 15, 0, 28)
                    .box(-3, -12, -3, 6, 12, 6, ShigandangShapes.Kind.PILLAR);
            cached = new java.util.ArrayList<>(b.bones.values());
            // pack runs on the finished list with the texture size before the list is returned.
            ShigandangShapes.pack(cached, TEX_W, TEX_H);
        }
        return cached;
    }

    private ShigandangPillarShapes() {
    }
}
