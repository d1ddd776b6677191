package com.elneren.wukong.client.boss.macaquechief;

import com.elneren.wukong.boss.macaquechief.MacaqueChiefWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * the thrown sword wave: layered crescents in the flight plane, coloured by the wave's style,
 * fading out towards the end of its life (the phantom style never fades).
 */
public class MacaqueChiefWaveRenderer extends EntityRenderer<MacaqueChiefWaveEntity> {

    private static final int SEGMENTS = 20;

    public MacaqueChiefWaveRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(MacaqueChiefWaveEntity wave, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        float age = wave.age() + partialTick;
        int style = wave.style();
        boolean phantom = style == 2;
        // Starts at 0.4 of full size (clamped at age 0) and reaches full size at age 3. For
        // example, age 1.5 gives 0.5.
        float grow = Mth.m_14036_(age / 3.0F, 0.4F, 1.0F);   // grows to full size over the first ticks
        // Full until age 18, then drops linearly to 0 at age 23. For example, age 20.5 gives 0.5.
        float fade = phantom ? 1.0F : Mth.m_14036_((23.0F - age) / 5.0F, 0, 1);
        // For example, size 1 at full growth gives 3.6 * 0.5 = 1.8.
        float radius = 3.6F * wave.size() * 0.5F * grow;

        poseStack.m_85836_();
        poseStack.m_252880_(0, 1.1F, 0);   // raised off the ground
        // The order is yaw, then pitch, then tilt, so the tilt rolls within the flight plane.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-wave.flightYaw()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(wave.flightPitch()));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(wave.tilt()));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer tint = buffers.m_6299_(MacaqueChiefArt.TINT);

        // Style 1 is red and style 2 is the phantom. Any other value, 0 included, takes the pale
        // default.
        switch (style) {
            case 1 -> {
                crescent(matrix, tint, radius, 0.55F, 0x9A0A12, 0.85F * fade, 0.0F);
                crescent(matrix, tint, radius * 1.02F, 0.18F, 0xFF4A3A, 0.9F * fade, 0.03F);
                // Fetched only once the tint is written, as fetching it ends the tint's batch.
                VertexConsumer glow = buffers.m_6299_(MacaqueChiefArt.GLOW);
                crescent(matrix, glow, radius * 1.03F, 0.08F, 0xFFFFFF, 0.8F * fade, 0.05F);
            }
            case 2 -> {
                crescent(matrix, tint, radius, 0.6F, 0x140608, 0.8F, 0.0F);
                crescent(matrix, tint, radius * 1.02F, 0.2F, 0xC0141C, 0.9F, 0.03F);
            }
            default -> {
                crescent(matrix, tint, radius, 0.55F, 0xCFE9FA, 0.35F * fade, 0.0F);
                // Fetched only once the tint is written, as fetching it ends the tint's batch.
                VertexConsumer glow = buffers.m_6299_(MacaqueChiefArt.GLOW);
                crescent(matrix, glow, radius, 0.5F, 0x8CC8F0, 0.55F * fade, 0.0F);
                crescent(matrix, glow, radius * 1.02F, 0.14F, 0xFFFFFF, 0.95F * fade, 0.04F);
            }
        }

        // a second, turned crescent inside the first
        poseStack.m_252781_(Axis.f_252403_.m_252977_(28.0F));
        // Read after the extra 28 degree roll, so only this crescent is turned. The pop below
        // undoes the roll.
        Matrix4f second = poseStack.m_85850_().m_252922_();
        // For the phantom the fade is always 1, so this crescent stays at 0.3 alpha. Its buffer is
        // fetched again here, as the red style's glow fetch above ended the tint's batch.
        crescent(second, buffers.m_6299_(!phantom && style != 1 ? MacaqueChiefArt.GLOW : MacaqueChiefArt.TINT),
                radius * 0.92F, 0.4F, phantom ? 0x5A0A10
                        : style == 1 ? 0xB01018 : 0xBFE4FA,
                0.3F * fade, -0.05F);
        poseStack.m_85849_();
        super.m_7392_(wave, yaw, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * one crescent band: the outer edge at full alpha, the inner edge (pulled in by
     * {@code depth}, most at the middle of the arc) fading to nothing.
     */
    private static void crescent(Matrix4f matrix, VertexConsumer consumer, float radius, float depth,
                                 int color, float alpha, float ahead) {
        // 1.1868238 radians is 68 degrees, so the whole arc spans 136 degrees.
        final float span = 1.1868238F;   // how far round the arc each tip sweeps
        // At mid-arc with no bulge, the point sits at 0.38 of the radius plus ahead times the
        // radius.
        float rx = radius * 0.62F;       // shifts the arc back toward the origin
        // Each segment is one quad: outer edge o0 to o1 at full alpha, inner edge n1 to n0 at
        // zero. This order goes round the quad without crossing.
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;
            float[] o0 = point(t0, span, radius, rx, ahead, 0);
            float[] o1 = point(t1, span, radius, rx, ahead, 0);
            float[] n0 = point(t0, span, radius, rx, ahead, depth);
            float[] n1 = point(t1, span, radius, rx, ahead, depth);
            MacaqueChiefArt.vertex(consumer, matrix, o0[0], o0[1], o0[2], color, alpha);
            MacaqueChiefArt.vertex(consumer, matrix, o1[0], o1[1], o1[2], color, alpha);
            MacaqueChiefArt.vertex(consumer, matrix, n1[0], n1[1], n1[2], color, 0.0F);
            MacaqueChiefArt.vertex(consumer, matrix, n0[0], n0[1], n0[2], color, 0.0F);
        }
    }

    private static float[] point(float t, float span, float radius, float rx, float ahead, float bulge) {
        float angle = (t * 2.0F - 1.0F) * span;
        float front = Mth.m_14089_(angle);                          // 1 at the leading point
        // This is 1 at mid-arc and 0 at the tips, where angle equals plus or minus span. The max
        // guards a slightly negative rounding result before the square root. A zero taper makes
        // the inner edge meet the outer, giving pointed tips.
        float taper = (float) Math.sqrt(Math.max(0, (front - Mth.m_14089_(span)) / (1 - Mth.m_14089_(span))));
        float local = radius * (1.0F - bulge * taper);              // inset peaks mid-arc, vanishes at the tips
        return new float[] {Mth.m_14031_(angle) * local,
                0.0F,
                front * local - rx + ahead * radius};
    }

    @Override
    public ResourceLocation m_5478_(MacaqueChiefWaveEntity wave) { return MacaqueChiefRenderer.TEXTURE; }
}
