/*
 * Renders the Daoist Mi boss with the standard mob pipeline plus the flush tint layer. Before
 * delegating to the parent it sets the shadow size for the worm form and, during one timed stretch
 * of action 10, wraps the parent call in a small pushed translation that is popped afterwards. tex
 * also supplies the poison pool's texture path.
 */
package com.elneren.wukong.client.boss.daoistmi;

import com.elneren.wukong.boss.daoistmi.DaoistMiEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 道士幂：DaoistMiModel 模型 + flush 染红层（见 DaoistMiFlushLayer）。
 */
public class DaoistMiRenderer extends MobRenderer<DaoistMiEntity, DaoistMiModel> {
    public static final ResourceLocation TEXTURE = tex("daoist_mi");

    public DaoistMiRenderer(EntityRendererProvider.Context context) {
        // 0.6 matches the shadow radius that m_7392_ sets again whenever the entity is not a worm.
        super(context, new DaoistMiModel(context.m_174023_(DaoistMiModel.LAYER)), 0.6F);
        this.m_115326_(new DaoistMiFlushLayer(this));
    }

    static ResourceLocation tex(String name) {
        // For example tex("poison") gives wukong:textures/entity/daoist_mi/poison.png.
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/daoist_mi/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(DaoistMiEntity mi) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(DaoistMiEntity mi, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int light) {
        // isWorm 时阴影半径放大
        this.f_114477_ = mi.isWorm() ? 0.75F : 0.6F;
        // 动作 10 且未在死亡中：age 在 38~70 之间时整体水平小幅抖动
        float shake = 0.0F;
        float age = 0.0F;
        // age is read only in this case, so outside action 10, or while mi.f_20919_ is nonzero, it
        // stays 0 and no jitter applies.
        if (mi.getAction() == 10 && mi.f_20919_ == 0) {
            age = mi.actionAge(partialTick);
            float a = 0.03F;
            // Jitter is on only strictly between ages 38 and 70; the x and z offsets are 0.03
            // times terms of age at rates 2.9 and 3.3.
            shake = (age > 38 && age < 70) ? a : 0.0F;
        }
        if (shake > 0.0F) {
            // The push before translating and the pop after the parent call keep the offset
            // confined to this entity's draw.
            poseStack.m_85836_();
            poseStack.m_85837_(Mth.m_14031_(age * 2.9F) * shake, 0, Mth.m_14089_(age * 3.3F) * shake);
            super.m_7392_(mi, entityYaw, partialTick, poseStack, buffer, light);
            poseStack.m_85849_();
            return;
        }
        super.m_7392_(mi, entityYaw, partialTick, poseStack, buffer, light);
    }
}
