/*
 * Draws each leaf as a small textured square placed by its index and the entity's age: a spiral
 * angle, a ring radius, a height and its own tumbling spin. The whirl turns with age, and alpha
 * stays full for half the life, then falls until nothing is drawn.
 */
package com.elneren.wukong.client.boss.yintiger;

import com.elneren.wukong.boss.yintiger.YinTigerLeavesEntity;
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

/** The whirl of leaves: {@code getCount()} leaves spiral out and up, fading over the whirl's life. */
public class YinTigerLeavesRenderer extends EntityRenderer<YinTigerLeavesEntity> {

    private static final ResourceLocation TEXTURE = YinTigerRenderer.tex("leaf");

    public YinTigerLeavesRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(YinTigerLeavesEntity leaves, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        float age = leaves.f_19797_ + partialTick;
        float life = Mth.m_14036_(age / YinTigerLeavesEntity.LIFE, 0f, 1f);
        // Full for the first half, then fading to nothing.
        float alpha = life < 0.5f ? 1f : 1f - (life - 0.5f) * 2f;
        if (alpha <= 0.01f) return;
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
        int count = leaves.getCount();
        for (int i = 0; i < count; i++) {
            // Each leaf has its own spot on the spiral (golden angle apart), its own height and
            // spin; the whirl widens as it ages.
            float angle = i * 2.3999631f + age * 0.35f + leaves.m_146908_() * 0.017453292F;
            // Index mod 7 gives seven rings from 0.6 to 1.68 blocks, and all of them move out by
            // up to 1.6 more over the life.
            float radius = 0.6f + (i % 7) * 0.18f + life * 1.6f;
            // The fractional part of i × 0.618034 scatters heights evenly over 0 to 2.6, e.g.
            // about 1.61 for i 1, and all of them rise by up to 0.8 over the life.
            float height = ((i * 0.618034f) % 1f) * 2.6f + life * 0.8f;
            // Each leaf pushes and pops its own pose, so its translation and spins don't carry
            // into the next leaf.
            poseStack.m_85836_();
            poseStack.m_85837_(Mth.m_14089_(angle) * radius, height, Mth.m_14031_(angle) * radius);
            // Two spins about different axes, each with its own per-leaf phase and rate, keep the
            // leaves tumbling out of step.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(i * 47f + age * 18f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(i * 31f + age * 11f));
            leaf(poseStack, vc, 0.14f, alpha, light);
            poseStack.m_85849_();
        }
        super.m_7392_(leaves, yaw, partialTick, poseStack, buffers, light);
    }

    /**
     * A square 2 × half wide in the leaf's local x–y plane with its normal along +z, mapping the
     * whole texture once with v 1 on its lower edge.
     */
    private static void leaf(PoseStack pose, VertexConsumer vc, float half, float alpha, int light) {
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        vertex(vc, mat, nrm, -half, -half, 0, 1, alpha, light);
        vertex(vc, mat, nrm, half, -half, 1, 1, alpha, light);
        vertex(vc, mat, nrm, half, half, 1, 0, alpha, light);
        vertex(vc, mat, nrm, -half, half, 0, 0, alpha, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f nrm, float x, float y,
                               float u, float v, float alpha, int light) {
        // White tint with the fading alpha, lit by the light passed to render.
        vc.m_252986_(mat, x, y, 0).m_85950_(1f, 1f, 1f, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nrm, 0, 0, 1).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(YinTigerLeavesEntity leaves) {
        return TEXTURE;
    }
}
