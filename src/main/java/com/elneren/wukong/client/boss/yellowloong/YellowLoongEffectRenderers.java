/*
 * Draws YellowLoongBolt entirely from procedural geometry, with no model. Each frame builds one
 * Sketch bound to the current pose matrix and draws cracks, arcs, orbs, rings or timed flashes
 * into it, chosen by bolt.kind(). The sketch is then flushed once. bolt.ripeness(age) drives
 * opacity and unlocks extra strokes past fixed thresholds. The facing helper temporarily rotates
 * the pose and rebinds the sketch for parts drawn in that rotated frame, then restores both.
 */
package com.elneren.wukong.client.boss.yellowloong;

import com.elneren.wukong.boss.yellowloong.YellowLoongBolt;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class YellowLoongEffectRenderers {

    private YellowLoongEffectRenderers() {}

    public static class BoltRenderer extends EntityRenderer<YellowLoongBolt> {

        public BoltRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation m_5478_(YellowLoongBolt bolt) {
            return TextureAtlas.f_118259_;
        }

        @Override
        public void m_7392_(YellowLoongBolt bolt, float yaw, float partialTick, PoseStack poseStack,
                           MultiBufferSource buffers, int light) {
            float age = bolt.f_19797_ + partialTick;
            float ripe = bolt.ripeness(age);
            // The seed uses the entity id, the tick count and (long)(partialTick * 2). That last
            // term is 0 below half a tick and 1 above it, so the jitter holds steady within each
            // half tick instead of changing every frame. The id term keeps two bolts in the same
            // tick from sharing a pattern.
            RandomSource random = RandomSource.m_216335_(bolt.m_19879_() * 13L + bolt.f_19797_ * 5L
                    + (long) (partialTick * 2));
            // Built from the previous-tick fields and the current position using partialTick.
            // Every world point below has this subtracted, so it is drawn as an offset from the
            // bolt.
            Vec3 here = new Vec3(
                    Mth.m_14139_(partialTick, bolt.f_19854_, bolt.m_20185_()),
                    Mth.m_14139_(partialTick, bolt.f_19855_, bolt.m_20186_()),
                    Mth.m_14139_(partialTick, bolt.f_19856_, bolt.m_20189_()));

            YellowLoongArt.Sketch sketch = new YellowLoongArt.Sketch().at(poseStack.m_85850_().m_252922_());
            // Opacity rises with ripeness: 0.45 at ripeness 0, 0.725 at 0.5 and 1.0 at 1.
            float alpha = 0.45F + 0.55F * ripe;

            // Kinds 0, 1 and 3 have their own branches. Any other value, 2 included, falls to the
            // ground ring in the default branch.
            switch (bolt.kind()) {
                case 0 -> {
                    // Both ends are lifted 0.08 above the from and to points.
                    Vec3 a = bolt.from().m_82546_(here).m_82520_(0, 0.08, 0);
                    Vec3 b = bolt.to().m_82546_(here).m_82520_(0, 0.08, 0);
                    YellowLoongArt.crackLine(sketch, random, a, b, 0.09F, alpha, true);
                    if (ripe > 0.5F) { // 支裂：成熟过半才长出来
                        // along is the horizontal part of a→b. Rotating it 90 degrees in XZ,
                        // normalising it and scaling by 0.35 * (random − 0.5) shifts the side
                        // crack at most 0.175 to either side.
                        Vec3 along = new Vec3(b.f_82479_ - a.f_82479_, 0, b.f_82481_ - a.f_82481_);
                        Vec3 side = new Vec3(-along.f_82481_, 0, along.f_82479_).m_82541_()
                                .m_82490_(0.35 * (random.m_188500_() - 0.5));
                        // Its alpha is alpha * (ripe − 0.4). At ripe 0.6 that is 0.78 * 0.2 ≈
                        // 0.16, rising to 0.6 at full ripeness.
                        YellowLoongArt.crackLine(sketch, random, a.m_82549_(side), b.m_82549_(side), 0.05F,
                                alpha * (ripe - 0.4F), false);
                    }
                }
                case 1 -> {
                    // 弧线
                    int segments = Math.max(8, (int) (bolt.radius() * bolt.spread() / 9.0F));
                    Vec3 prev = null;
                    for (int i = 0; i <= segments; i++) {
                        // Each sample gets up to ±0.075 of vertical jitter. Consecutive samples
                        // are joined, so the first pass only records prev.
                        Vec3 point = bolt.arcPoint((double) i / segments).m_82546_(here)
                                .m_82520_(0, (random.m_188500_() - 0.5) * 0.15, 0);
                        if (prev != null) {
                            YellowLoongArt.crackLine(sketch, random, prev, point, 0.08F, alpha, false);
                        }
                        prev = point;
                    }
                    // 每个点一团闪；整圈时首尾重合，少画一个
                    float size = 0.10F + 0.14F * ripe;
                    boolean loop = bolt.spread() >= 179.0F;
                    // One orb per 22.5 of spread, with at least four: spread 90 gives 4, spread
                    // 360 gives 16.
                    int points = Math.max(4, Math.round(bolt.spread() / 22.5F));
                    // With spread 360 and 16 points, the loop case draws orbs at fractions 0
                    // through 15/16 only.
                    for (int i = 0; i <= (loop ? points - 1 : points); i++) {
                        Vec3 at = bolt.arcPoint((double) i / points).m_82546_(here);
                        facing(poseStack, at, sketch, () -> YellowLoongArt.orb(sketch, size, alpha));
                    }
                    // 快成熟时弧上随机落一道雷
                    if (ripe > 0.75F && random.m_188501_() < ripe) {
                        // This needs ripe above 0.75 and a roll below ripe, so at ripe 0.9 about
                        // nine in ten seeds show it. The strike drops 1.2 from a random arc point
                        // with a random sideways drift scaled by 0.5.
                        Vec3 at = bolt.arcPoint(random.m_188500_()).m_82546_(here);
                        YellowLoongArt.drawBolt(sketch, random, at,
                                at.m_82520_(random.m_188583_() * 0.5, -1.2, random.m_188583_() * 0.5),
                                0.05F, 0.8F);
                    }
                }
                // flash draws nothing once age reaches bolt.fuse().
                case 3 -> flash(bolt, here, age, poseStack, sketch, random);
                default -> {
                    Vec3 spot = bolt.from().m_82546_(here);
                    // The ring radius runs from 0.85 r at ripe 0 to r at ripe 1, and its alpha
                    // runs from 0.35 to 1.0.
                    float r = bolt.radius();
                    // 地上的圈在收
                    YellowLoongArt.ring(sketch, random, spot, r * (0.85 + 0.15 * ripe), 0.08F,
                            0.35F + 0.65F * ripe);
                    // 从上方劈下
                    if (ripe > 0.6F) {
                        // k rescales ripe 0.6..1 onto 0..1 and serves as both the draw chance and
                        // the alpha factor. Ripe 0.8 gives k 0.5, so about half the seeds draw the
                        // strike, at alpha 0.25.
                        float k = (ripe - 0.6F) / 0.4F;
                        // The start point sits 4 to 7 above the spot, and the strike ends 1.5 to
                        // 3.5 above it rather than at the spot.
                        Vec3 top = spot.m_82520_(random.m_188583_() * 0.3, 4 + random.m_188500_() * 3,
                                random.m_188583_() * 0.3);
                        if (random.m_188501_() < k) {
                            YellowLoongArt.drawBolt(sketch, random, top,
                                    spot.m_82520_(0, 1.5 + random.m_188500_() * 2, 0), 0.05F, 0.5F * k);
                        }
                    }
                }
            }
            // Every branch only adds to sketch; buffers are passed to it once, after whichever
            // branch ran.
            sketch.flush(buffers);
        }

        /**
         * Progress is age / bolt.fuse(). Size eases out while brightness falls linearly, and
         * bolt.shape() picks the figure. For example, t 0.5 gives out 0.75 and fade 0.5.
         */
        private void flash(YellowLoongBolt bolt, Vec3 here, float age, PoseStack poseStack,
                           YellowLoongArt.Sketch sketch, RandomSource random) {
            // Clamped to 0..1. At 1 the method returns, so the burst disappears exactly at the
            // fuse.
            float t = Mth.m_14036_(age / bolt.fuse(), 0.0F, 1.0F);
            if (t >= 1.0F) {
                return;
            }
            float out = 1 - (1 - t) * (1 - t);      // 先快后慢向外扩
            float fade = 1 - t;
            Vec3 at = bolt.from().m_82546_(here);
            double radius = bolt.radius();

            switch (bolt.shape()) {
                case 1 -> { // 一团闪光，向外迸几道雷
                    // The core grows from 0.35 to 1.0 of radius, and the three discs are drawn in
                    // the rotated frame set up by facing.
                    float r = (float) (radius * (0.35 + 0.65 * out));
                    facing(poseStack, at, sketch, () -> {
                        YellowLoongArt.disc(sketch, true, 0, r * 0.7F,
                                0x50C8FF, 0.75F * fade, 0.6F * fade);
                        YellowLoongArt.disc(sketch, true, r * 0.7F,
                                r, 0x50C8FF, 0.6F * fade, 0.0F);
                        YellowLoongArt.disc(sketch, false, 0, r * 0.6F,
                                0xF6FDFF, fade, 0.0F);
                    });
                    // Three bolts run from the centre to 1.3 × r along random unit directions.
                    for (int i = 0; i < 3; i++) {
                        Vec3 dir = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_())
                                .m_82541_();
                        YellowLoongArt.drawBolt(sketch, random, at,
                                at.m_82549_(dir.m_82490_(r * 1.3)), 0.04F, fade);
                    }
                }
                case 2 -> { // 穹顶加一圈闪光
                    // Dome and ring share one radius, growing from 0.55 to 1.0 of bolt.radius().
                    YellowLoongArt.dome(sketch, at, radius * (0.55 + 0.45 * out), fade);
                    YellowLoongArt.flashRing(sketch, at, radius * (0.55 + 0.45 * out), 0.5F, fade);
                }
                // The float argument grows from radius to 1.5 × radius as out rises.
                case 3 -> YellowLoongArt.flashLine(sketch, at, bolt.to().m_82546_(here),
                        (float) radius * (1.0F + 0.5F * out), fade); // 沿整根线闪
                default -> { // 朝外扫的一圈
                    // With radius 5, t 0 gives r 0.6 and width min(0.48, 0.6) = 0.48. At t 0.5, r
                    // is 3.9 and width is min(3.12, 0.825) = 0.825, so the 0.8 r cap only binds
                    // while the ring is small.
                    double r = radius * (0.12 + 0.88 * out);
                    float width = (float) Math.min(r * 0.8, 0.3 + 0.12 * radius * (0.5 + 0.5 * out));
                    YellowLoongArt.flashRing(sketch, at, r, width, fade);
                }
            }
        }

        /**
         * Pushes the stack, moves to at, rotates by f_114476_.m_253208_(), rebinds the sketch and
         * runs draw. It then pops and rebinds again; without that second rebind, later strokes
         * would land in the popped frame.
         */
        private void facing(PoseStack poseStack, Vec3 at, YellowLoongArt.Sketch sketch, Runnable draw) {
            poseStack.m_85836_();
            poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
            poseStack.m_252781_(f_114476_.m_253208_());
            sketch.at(poseStack.m_85850_().m_252922_()); // 转向相机后要重设矩阵
            draw.run();
            poseStack.m_85849_();
            sketch.at(poseStack.m_85850_().m_252922_());
        }
    }
}
