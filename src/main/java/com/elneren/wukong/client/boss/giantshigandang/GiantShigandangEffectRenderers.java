/*
 * Draws the boss's two projectiles. WaveRenderer builds its ring again on every frame from the
 * wave's current radius and reach. It sends the glowing ground bands and walls to one render type,
 * the dust sheet to a second, and then the sparks to the first again. The helpers band, wall,
 * dustWall and quadUp each write four-vertex quads in the entity-local matrix, so the ring is
 * centred on the entity with the ground at y 0. RockRenderer rotates, scales and offsets the pose
 * stack, then draws one of five block states chosen from the entity id.
 */
package com.elneren.wukong.client.boss.giantshigandang;

import com.elneren.wukong.boss.giantshigandang.GiantShigandangRock;
import com.elneren.wukong.boss.giantshigandang.GiantShigandangWave;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Renderers for the boss's two projectiles. The ground wave is drawn procedurally as an expanding ring with glowing
 * walls, dust and sparks; the rock is a tumbling stone block.
 */
public final class GiantShigandangEffectRenderers {

    /** A glowing ring expanding along the ground. */
    public static class WaveRenderer extends EntityRenderer<GiantShigandangWave> {

        public WaveRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public boolean m_5523_(GiantShigandangWave wave, Frustum frustum, double x, double y, double z) {
            // always rendered: the ring reaches far beyond the entity's bounding box
            return true;
        }

        @Override
        public ResourceLocation m_5478_(GiantShigandangWave wave) {
            return TextureAtlas.f_118259_;
        }

        /**
         * Everything is rebuilt from radius, reach, tick count and entity id on each call, so
         * nothing carries over between frames.
         */
        @Override
        public void m_7392_(GiantShigandangWave wave, float yaw, float partialTicks, PoseStack poseStack,
                            MultiBufferSource buffers, int light) {
            double radius = wave.radius(partialTicks);
            double reach = wave.reach();
            // Past reach the fade below is already zero, so the extra 0.5 only lets the front
            // cross its reach before drawing stops entirely.
            if (radius > reach + 0.5) {
                return;
            }
            // fades in just after spawning and out across the last stretch before its reach
            float fade = (float) Mth.m_14008_((reach - radius) / 6.0, 0.0, 1.0)
                    * (float) Mth.m_14008_(radius / 1.5, 0.0, 1.0);
            // The bands and both walls all go into this one buffer inside the loop below.
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
            // Every vertex is transformed by this matrix, captured once, so the pose must not be
            // pushed or changed while the ring is drawn.
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            // the segment count grows with the radius so the ring stays smooth
            int segments = Mth.m_14045_((int) (radius * 5.0), 24, 320);
            // Ticks plus partial tick; it drives the flicker and the wall heights so they animate
            // between ticks.
            float life = wave.f_19797_ + partialTicks;
            for (int i = 0; i < segments; i++) {
                // Both edge angles come from the index, so the last segment ends at exactly 2π and
                // the ring closes without a gap.
                double a0 = i * Math.PI * 2.0 / segments;
                double a1 = (i + 1) * Math.PI * 2.0 / segments;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                // faint trailing band behind the front
                band(matrix, vc, radius - 4.5, radius - 1.3, 0.03F, c0, s0, c1, s1, 0.0F, 0.4F * fade, 0xFFB848);
                // the bright core at the front edge
                band(matrix, vc, radius - 1.3, radius + 0.2, 0.04F, c0, s0, c1, s1, 0.75F * fade, 1.0F * fade, 0xFFF6E0);
                // the leading edge, fading outward
                band(matrix, vc, radius + 0.2, radius + 1.3, 0.04F, c0, s0, c1, s1, 1.0F * fade, 0.0F, 0xFFE8B0);
                // flickering vertical walls of varying height
                float flicker = 0.75F + 0.25F * Mth.m_14031_(life * 1.7F + i * 0.9F);
                // Wall height swings between 0.5 and 1.2 blocks, and the phase offset per segment
                // makes neighbours differ.
                float top = (float) (0.85 + 0.35 * Math.sin(i * 1.37 + life * 0.8));
                wall(matrix, vc, radius, c0, s0, c1, s1, top, 0.9F * fade * flicker, 0xFFF0C8);
                // A second, dimmer wall 0.4 blocks inside the front, at 60% of the outer wall's
                // height and without flicker.
                wall(matrix, vc, radius - 0.4, c0, s0, c1, s1, top * 0.6F, 0.5F * fade, 0xFFC860);
            }
            // rolling dust wall just behind the front, fading upward
            VertexConsumer dust = buffers.m_6299_(RenderType.m_269166_());
            // Three dust segments per block of radius with limits 16 and 200 passed in, e.g.
            // radius 10 gives 30.
            int dustSegments = Mth.m_14045_((int) (radius * 3.0), 16, 200);
            for (int i = 0; i < dustSegments; i++) {
                double a0 = i * Math.PI * 2.0 / dustSegments;
                double a1 = (i + 1) * Math.PI * 2.0 / dustSegments;
                float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
                float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
                // Dust height ranges from 0.8 to 1.6 blocks and changes more slowly than the
                // glowing walls.
                float top = (float) (1.2 + 0.4 * Math.sin(i * 2.3 + life * 0.5));
                // Sits 0.9 blocks behind the front; dustWall draws nothing until the radius passes
                // 1.2.
                dustWall(matrix, dust, radius - 0.9, c0, s0, c1, s1, top, 0.35F * fade);
            }
            // sparks rising from the front, seeded per entity and tick
            vc = buffers.m_6299_(RenderType.m_110502_());
            // The seed uses the entity id and tick count, so sparks hold still across the frames
            // of one tick, jump each tick, and differ between waves, e.g. id 3 at tick 10 seeds
            // 163.
            RandomSource random = RandomSource.m_216335_(wave.m_19879_() * 31L + wave.f_19797_ * 7L);
            // About 1.2 sparks per block of radius, with limits 6 and 60 passed in.
            int sparks = Mth.m_14045_((int) (radius * 1.2), 6, 60);
            for (int i = 0; i < sparks; i++) {
                // The random draws come in a fixed order (angle, height, x lean, z lean), so
                // reordering them changes every spark.
                double a = random.m_188500_() * Math.PI * 2.0;
                float x = (float) (Math.cos(a) * radius);
                float z = (float) (Math.sin(a) * radius);
                // Each spark rises 0.5 to 1.6 blocks and leans up to 0.2 blocks each way.
                float top = 0.5F + random.m_188501_() * 1.1F;
                float sx = (random.m_188501_() - 0.5F) * 0.4F;
                float sz = (random.m_188501_() - 0.5F) * 0.4F;
                quadUp(matrix, vc, x, z, x + sx, top, z + sz, 0.05F, 0.8F * fade, 0xFFF8E0);
            }
        }

        /** One ground quad of the ring at a flat height, from {@code r0} to {@code r1}. */
        private static void band(Matrix4f m, VertexConsumer vc, double r0, double r1, float y,
                                 float c0, float s0, float c1, float s1,
                                 float innerA, float outerA, int rgb) {
            // A band whose outer edge is at or inside the centre has nothing to draw.
            if (r1 <= 0) {
                return;
            }
            // The inner radius is floored at 0 so that, early on, a band does not cross the
            // centre; at radius 2 the trailing band from -2.5 to 0.7 is drawn from 0 to 0.7.
            float rr0 = (float) Math.max(0, r0), rr1 = (float) r1;
            // Unpacks the 0xRRGGBB colour into its three 0 to 255 parts.
            int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
            // Inner edge, outer edge, outer edge, inner edge; alpha is set per edge, so colour
            // fades across the band's width.
            vc.m_252986_(m, c0 * rr0, y, s0 * rr0).m_6122_(r, g, b, (int) (innerA * 255)).m_5752_();
            vc.m_252986_(m, c0 * rr1, y, s0 * rr1).m_6122_(r, g, b, (int) (outerA * 255)).m_5752_();
            vc.m_252986_(m, c1 * rr1, y, s1 * rr1).m_6122_(r, g, b, (int) (outerA * 255)).m_5752_();
            vc.m_252986_(m, c1 * rr0, y, s1 * rr0).m_6122_(r, g, b, (int) (innerA * 255)).m_5752_();
        }

        /** One double-sided segment of the wall, solid at the ground and fading upward. */
        private static void wall(Matrix4f m, VertexConsumer vc, double radius,
                                 float c0, float s0, float c1, float s1, float top, float bottomAlpha, int rgb) {
            float r = (float) radius;
            int red = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
            // Alpha fraction to 0 to 255, e.g. 0.9 gives 229 after truncation.
            int bottomA = (int) (bottomAlpha * 255);
            // The quad runs from the ground at full alpha up to top at zero alpha.
            vc.m_252986_(m, c0 * r, 0, s0 * r).m_6122_(red, g, b, bottomA).m_5752_();
            vc.m_252986_(m, c0 * r, top, s0 * r).m_6122_(red, g, b, 0).m_5752_();
            vc.m_252986_(m, c1 * r, top, s1 * r).m_6122_(red, g, b, 0).m_5752_();
            vc.m_252986_(m, c1 * r, 0, s1 * r).m_6122_(red, g, b, bottomA).m_5752_();
            // The same four corners in reverse order give the second face, which makes the segment
            // visible from both sides.
            vc.m_252986_(m, c1 * r, 0, s1 * r).m_6122_(red, g, b, bottomA).m_5752_();
            vc.m_252986_(m, c1 * r, top, s1 * r).m_6122_(red, g, b, 0).m_5752_();
            vc.m_252986_(m, c0 * r, top, s0 * r).m_6122_(red, g, b, 0).m_5752_();
            vc.m_252986_(m, c0 * r, 0, s0 * r).m_6122_(red, g, b, bottomA).m_5752_();
        }

        /** One double-sided segment of the dust sheet, in a fixed dusty brown. */
        private static void dustWall(Matrix4f m, VertexConsumer vc, double radius,
                                     float c0, float s0, float c1, float s1, float top, float bottomAlpha) {
            // Skips radii of 0.3 or less, where the sheet would collapse into the centre.
            if (radius <= 0.3) {
                return;
            }
            float r = (float) radius;
            int red = 0x8A, g = 0x7C, b = 0x68, bottomA = (int) (bottomAlpha * 255);
            // The sheet starts at y 0.02 rather than 0 and fades to zero alpha at top, like wall,
            // with a reversed second face.
            vc.m_252986_(m, c0 * r, 0.02F, s0 * r).m_6122_(red, g, b, bottomA).m_5752_();
            vc.m_252986_(m, c0 * r, top, s0 * r).m_6122_(red, g, b, 0).m_5752_();
            vc.m_252986_(m, c1 * r, top, s1 * r).m_6122_(red, g, b, 0).m_5752_();
            vc.m_252986_(m, c1 * r, 0.02F, s1 * r).m_6122_(red, g, b, bottomA).m_5752_();
            vc.m_252986_(m, c1 * r, 0.02F, s1 * r).m_6122_(red, g, b, bottomA).m_5752_();
            vc.m_252986_(m, c1 * r, top, s1 * r).m_6122_(red, g, b, 0).m_5752_();
            vc.m_252986_(m, c0 * r, top, s0 * r).m_6122_(red, g, b, 0).m_5752_();
            vc.m_252986_(m, c0 * r, 0.02F, s0 * r).m_6122_(red, g, b, bottomA).m_5752_();
        }

        /** A spark as two crossed quads tapering from the ground up to {@code (tx, ty, tz)}. */
        private static void quadUp(Matrix4f m, VertexConsumer vc, float x, float z, float tx, float ty, float tz,
                                   float w, float alpha, int rgb) {
            // One alpha for the whole base, while the tip vertices get zero so each spark fades as
            // it rises.
            int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF, a = (int) (alpha * 255);
            for (int k = 0; k < 2; k++) {
                // Pass 0 spreads the base along x and pass 1 along z, giving two crossed quads.
                float ox = k == 0 ? w : 0.0F, oz = k == 0 ? 0.0F : w;
                vc.m_252986_(m, x - ox, 0.05F, z - oz).m_6122_(r, g, b, a).m_5752_();
                vc.m_252986_(m, x + ox, 0.05F, z + oz).m_6122_(r, g, b, a).m_5752_();
                // The tip is 0.3 of the base width, so each quad tapers toward (tx, ty, tz).
                vc.m_252986_(m, tx + ox * 0.3F, ty, tz + oz * 0.3F).m_6122_(r, g, b, 0).m_5752_();
                vc.m_252986_(m, tx - ox * 0.3F, ty, tz - oz * 0.3F).m_6122_(r, g, b, 0).m_5752_();
            }
        }
    }

    /** A stone block, tumbling as it flies. */
    public static class RockRenderer extends EntityRenderer<GiantShigandangRock> {

        /**
         * The stone is chosen by entity id, so one rock keeps the same block for its whole flight.
         */
        private static final BlockState[] STONES = {
                Blocks.f_152496_.m_49966_(),
                Blocks.f_50652_.m_49966_(),
                Blocks.f_50334_.m_49966_(),
                Blocks.f_50079_.m_49966_(),
                Blocks.f_50069_.m_49966_(),
        };

        public RockRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.f_114477_ = 0.3F;
        }

        @Override
        public ResourceLocation m_5478_(GiantShigandangRock rock) {
            return TextureAtlas.f_118259_;
        }

        @Override
        public void m_7392_(GiantShigandangRock rock, float yaw, float partialTicks, PoseStack poseStack,
                            MultiBufferSource buffers, int light) {
            // Ticks plus partial tick, so the tumble turns smoothly between ticks.
            float life = rock.f_19797_ + partialTicks;
            // tumble around two axes, slightly flattened, with the block centred on the entity
            float size = rock.size();
            // Balanced by the pop before super is called, so the rotation and scale affect only
            // the block.
            poseStack.m_85836_();
            // The id offsets each rock's starting angles, and the two axes turn at different rates
            // (9 and 13 per tick), so rocks do not tumble in sync.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(rock.m_19879_() * 47.0F + life * 9.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(life * 13.0F + rock.m_19879_() * 31.0F));
            poseStack.m_85841_(size, size * 0.8F, size);
            // The offset comes after the scale, so half a block is moved in scaled units and the
            // block stays centred at any size.
            poseStack.m_85837_(-0.5, -0.5, -0.5);
            // floorMod keeps the index in 0..4 even for negative ids, e.g. id 7 picks index 2.
            BlockState stone = STONES[Math.floorMod(rock.m_19879_(), STONES.length)];
            Minecraft.m_91087_().m_91289_().m_110912_(stone, poseStack, buffers, light,
                    OverlayTexture.f_118083_);
            poseStack.m_85849_();
            // Runs with the pose restored, outside the tumble.
            super.m_7392_(rock, yaw, partialTicks, poseStack, buffers, light);
        }
    }

    private GiantShigandangEffectRenderers() {
    }
}
