/*
 * Draws a red-tinted second pass of the Daoist Mi model over its normal skin with the renderer's
 * own texture, with the strength of the tint taken from the flush value held by the parent model
 * rather than from the entity; DaoistMiRenderer attaches it in its constructor.
 */
package com.elneren.wukong.client.boss.daoistmi;

import com.elneren.wukong.boss.daoistmi.DaoistMiEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * flush 时变红：在标准皮肤之上再用同一贴图画一遍染色的模型。
 * 红度随 flush 渐强。
 */
public class DaoistMiFlushLayer extends RenderLayer<DaoistMiEntity, DaoistMiModel> {

    public DaoistMiFlushLayer(RenderLayerParent<DaoistMiEntity, DaoistMiModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, DaoistMiEntity mi,
                       float limbSwing, float limbSwingAmount, float partialTicks,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        DaoistMiModel model = m_117386_();
        float flush = model.flush();
        // Nothing is drawn when flush is zero or negative, or when mi.m_20145_() is true.
        if (flush <= 0.0F || mi.m_20145_()) {
            return;
        }
        // green 和 blue 随 flush 降低，红色保持满值
        float other = 1.0F - 0.75F * flush;               // green&blue -> 最低 0.25
        int overlay = LivingEntityRenderer.m_115338_(mi, 0.0F);
        // Only renderHeadTinted is called, so the tint covers whatever that model method draws,
        // using the same light and the computed overlay.
        model.renderHeadTinted(poseStack,
                buffer.m_6299_(RenderType.m_110458_(DaoistMiRenderer.TEXTURE)),
                light, overlay, 1.0F, other, other);
    }
}
