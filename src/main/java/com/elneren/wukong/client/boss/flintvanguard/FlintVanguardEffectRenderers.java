/*
 * Draws the boss's three lava effect entities as textured, vertex-coloured geometry: a geyser, a
 * lava bomb and a lava pool. Each renderer takes a frame age from the entity tick count plus
 * partialTick, transforms poseStack, and passes buffers from MultiBufferSource to shared helpers.
 * disc builds a faded square grid on the ground. column builds a tapering vertical plane. quad
 * builds a square in the pose's XY plane through corner. Every vertex gets the same overlay and
 * light constant, and UVs scroll by offsets scaled by age.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import com.elneren.wukong.boss.flintvanguard.FlintVanguardGeyser;
import com.elneren.wukong.boss.flintvanguard.FlintVanguardLavaBomb;
import com.elneren.wukong.boss.flintvanguard.FlintVanguardLavaPool;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Lava effect renderers for the geyser, lava bomb and lava pool. */
public final class FlintVanguardEffectRenderers {
    private FlintVanguardEffectRenderers() {}

    public static class GeyserRenderer extends EntityRenderer<FlintVanguardGeyser> {
        public GeyserRenderer(EntityRendererProvider.Context context) { super(context); }

        @Override
        public void m_7392_(FlintVanguardGeyser geyser, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
            float age = geyser.f_19797_ + partialTick;
            float warning = geyser.warning(partialTick);
            float column = geyser.column(partialTick);

            poseStack.m_85836_();
            poseStack.m_85837_(0.0D, 0.03D, 0.0D);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(geyser.m_146908_()));
            // Once the column has started, the ground disc is full size; before that it grows with
            // warning. For example, warning 0 gives radius 1.2 * 0.55 = 0.66, and warning 1 gives
            // 1.2.
            float disc = column > 0 ? 1.0F : warning;
            float radius = 1.2F * (0.55F + 0.45F * disc);
            // During the eruption, disc alpha never drops below 0.3. During the warning it ramps
            // from 0.35 to 1.0, so warning 0.5 gives 0.675. UVs drift by 0.01 per tick of age.
            disc(poseStack, buffers.m_6299_(RenderType.m_234338_(FlintVanguardRenderer.LAVA)),
                    radius, column > 0 ? Math.max(column, 0.3F) : (0.35F + 0.65F * warning), age * 0.01F);
            poseStack.m_85849_();

            if (column > 0) {
                // Height reaches its cap of 4 once column is about 0.77, since 4 * min(1, 0.77 *
                // 1.3) = 4. Column 0.5 gives 2.6.
                float height = 4.0F * Math.min(1.0F, column * 1.3F);
                float width = 0.90000004F;
                poseStack.m_85836_();
                // Planes sit at offsets of 0, 60 and 120 degrees, with a shared spin of 7 degrees
                // per tick. Each k also shifts the scroll, so the planes don't move in step.
                for (int k = 0; k < 3; k++) {
                    poseStack.m_85836_();
                    // three spinning column planes, 60 degrees apart
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(geyser.m_146908_() + k * 60.0F + age * 7.0F));
                    column(poseStack, buffers.m_6299_(RenderType.m_234338_(FlintVanguardRenderer.LAVA)), width, height, column, age * 0.09F + k);
                    // This is a second copy in another render type: 1.35 times as wide, 1.08 times
                    // as tall and 0.6 times as opaque. It scrolls at two thirds of the inner speed
                    // (0.06 against 0.09).
                    column(poseStack, buffers.m_6299_(RenderType.m_110488_(FlintVanguardRenderer.LAVA)), width * 1.35F, height * 1.08F, column * 0.6F, age * 0.06F + k * 0.3F);
                    poseStack.m_85849_();
                }
                poseStack.m_85849_();
            }
        }

        @Override
        public ResourceLocation m_5478_(FlintVanguardGeyser geyser) { return FlintVanguardRenderer.LAVA; }
    }

    public static class BombRenderer extends EntityRenderer<FlintVanguardLavaBomb> {
        public BombRenderer(EntityRendererProvider.Context context) {
            super(context);
            f_114477_ = 0.25F;
        }

        @Override
        public void m_7392_(FlintVanguardLavaBomb bomb, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
            float age = bomb.f_19797_ + partialTick;
            poseStack.m_85836_();
            // The sprite is lifted 0.35 above the entity origin. After the billboard turn it spins
            // at 19 degrees per tick of age.
            poseStack.m_85837_(0.0D, 0.35D, 0.0D);
            poseStack.m_252781_(f_114476_.m_253208_());   // camera-facing billboard
            poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 19.0F));
            // The half-width pulses between 0.43 and 0.53.
            float size = 0.48F + 0.05F * Mth.m_14031_(age * 1.4F);
            quad(poseStack, buffers.m_6299_(RenderType.m_234338_(FlintVanguardRenderer.LAVA)), size, 1.0F, 1.0F, 1.0F, 1.0F, age * 0.01F);
            // Outer glow: 1.9 times the core size, tinted (1, 0.55, 0.15), in a second render
            // type. Its u scrolls the opposite way and more slowly than the core's.
            quad(poseStack, buffers.m_6299_(RenderType.m_110488_(FlintVanguardRenderer.LAVA)), size * 1.9F, 1.0F, 0.55F, 0.15F, 1.0F, -age * 0.008F);
            poseStack.m_85849_();
            // The base renderer's own drawing runs last, after the sprite quads are queued.
            super.m_7392_(bomb, entityYaw, partialTick, poseStack, buffers, packedLight);
        }

        @Override
        public ResourceLocation m_5478_(FlintVanguardLavaBomb bomb) { return FlintVanguardRenderer.LAVA; }
    }

    public static class PoolRenderer extends EntityRenderer<FlintVanguardLavaPool> {
        public PoolRenderer(EntityRendererProvider.Context context) { super(context); }

        @Override
        public void m_7392_(FlintVanguardLavaPool pool, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
            float heat = pool.heat(partialTick);
            if (heat <= 0.01F) return; // too cool to draw
            float age = pool.f_19797_ + partialTick;
            poseStack.m_85836_();
            poseStack.m_85837_(0.0D, 0.02D, 0.0D);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(pool.m_146908_()));
            // The radius comes from the pool entity, and heat drives alpha directly. UVs drift at
            // 0.003 per tick, slower than the geyser disc's 0.01.
            disc(poseStack, buffers.m_6299_(RenderType.m_234338_(FlintVanguardRenderer.LAVA)),
                    pool.radius(), heat, age * 0.003F);
            poseStack.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(FlintVanguardLavaPool pool) { return FlintVanguardRenderer.LAVA; }
    }

    /** Flat grid of quads on the ground plane, faded out past a wavy rim, with scrolling UVs. */
    static void disc(PoseStack poseStack, VertexConsumer buffer, float radius, float alpha, float shift) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // A 6 by 6 grid spans -radius..radius on both axes, so radius 1.2 gives cells 0.4 wide.
        // Grid corners sit at about 1.41 of radius, beyond the largest wobble of 1.0, so they get
        // zero alpha and the visible shape is round.
        int slices = 6;
        for (int i = 0; i < slices; i++) {
            for (int j = 0; j < slices; j++) {
                float x0 = -radius + 2.0F * radius * i / slices;
                float x1 = -radius + 2.0F * radius * (i + 1) / slices;
                float z0 = -radius + 2.0F * radius * j / slices;
                float z1 = -radius + 2.0F * radius * (j + 1) / slices;
                // Each cell emits x0z0, x0z1, x1z1, x1z0. Every vertex is shaded only from its own
                // position, so neighbouring cells match at shared corners.
                discVertex(buffer, pose, normal, x0, z0, radius, alpha, shift);
                discVertex(buffer, pose, normal, x0, z1, radius, alpha, shift);
                discVertex(buffer, pose, normal, x1, z1, radius, alpha, shift);
                discVertex(buffer, pose, normal, x1, z0, radius, alpha, shift);
            }
        }
    }

    /**
     * Alpha comes from the vertex's distance to the centre as a fraction r of radius. It is full
     * alpha inside wobble - 0.25, zero beyond wobble, and linear between. For example, wobble 1.0
     * and r 0.875 give (1.0 - 0.875) / 0.25 = 0.5 of alpha.
     */
    private static void discVertex(VertexConsumer buffer, Matrix4f pose, Matrix3f normal, float x, float z, float radius, float alpha, float shift) {
        float r = Mth.m_14116_(x * x + z * z) / radius;
        // wavy rim: the fade edge oscillates with angle and radius
        float angle = (float) Math.atan2(z, x);
        // wobble stays between 0.7 and 1.0, with five bumps around the circle. Radius shifts their
        // phase, so discs of different size don't line up.
        float wobble = 0.85F + 0.15F * Mth.m_14031_(angle * 5.0F + radius * 3.0F);
        float a = alpha * Mth.m_14036_((wobble - r) / 0.25F, 0.0F, 1.0F);
        // x / radius in -1..1 maps to 0..1, then to 0..0.7 of the texture, plus shift. v moves the
        // other way at 0.6 of that rate.
        float u = ((x / radius) * 0.5F + 0.5F) * 0.7F + shift;
        float v = ((z / radius) * 0.5F + 0.5F) * 0.7F - shift * 0.6F;
        buffer.m_252986_(pose, x, 0.0F, z)
                .m_85950_(1.0F, 1.0F, 1.0F, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /** Lava column: one vertical plane tapering towards a tinted, fainter top; v scrolls with {@code scroll}. */
    private static void column(PoseStack poseStack, VertexConsumer buffer, float width, float height, float alpha, float scroll) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Both values are half-widths. The base spans -width..width and the crest ±0.45 width, so
        // width 0.9 gives a 1.8-wide base and a 0.81-wide crest.
        float top = width * 0.45F; // tapered crest
        // Callers may pass values above 1 or below 0, such as the geyser's column value; clamping
        // keeps the alpha within 0..1.
        float a = Mth.m_14036_(alpha, 0.0F, 1.0F);
        // Base vertices use v = 1 + scroll and crest vertices v = scroll, so the texture height
        // maps once from bottom to top. The crest is tinted (1, 0.8, 0.5) at 0.6 of the base
        // alpha.
        buffer.m_252986_(pose, -width, 0.0F, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, a).m_7421_(0.0F, 1.0F + scroll).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        buffer.m_252986_(pose, width, 0.0F, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, a).m_7421_(1.0F, 1.0F + scroll).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        buffer.m_252986_(pose, top, height, 0.0F).m_85950_(1.0F, 0.8F, 0.5F, a * 0.6F).m_7421_(1.0F, 0.0F + scroll).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        buffer.m_252986_(pose, -top, height, 0.0F).m_85950_(1.0F, 0.8F, 0.5F, a * 0.6F).m_7421_(0.0F, 0.0F + scroll).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
    }

    /** Quad in the current pose's XY plane, u offset by {@code shift}. */
    static void quad(PoseStack poseStack, VertexConsumer buffer, float size, float r, float g, float b, float a, float shift) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Corners run from (-size, -size) to (size, -size), (size, size) and (-size, size), so the
        // quad is 2 * size across. v is 1 on the lower edge and 0 on the upper; u runs 0 to 1 plus
        // shift.
        corner(buffer, pose, normal, -size, -size, 0.0F + shift, 1.0F, r, g, b, a);
        corner(buffer, pose, normal, size, -size, 1.0F + shift, 1.0F, r, g, b, a);
        corner(buffer, pose, normal, size, size, 1.0F + shift, 0.0F, r, g, b, a);
        corner(buffer, pose, normal, -size, size, 0.0F + shift, 0.0F, r, g, b, a);
    }

    private static void corner(VertexConsumer buffer, Matrix4f pose, Matrix3f normal, float x, float y, float u, float v, float r, float g, float b, float a) {
        buffer.m_252986_(pose, x, y, 0.0F)
                .m_85950_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }
}
