/*
 * Renders the second prince boss with a SecondPrinceModel baked from its layer, one fixed texture
 * and a 1.4 shadow radius. A second pass, EyesLayer, redraws the same model with a red-eyes render
 * type, but only while the entity reports berserk and the counter checked in it is not positive.
 */
package com.elneren.wukong.client.boss.secondprince;

import com.elneren.wukong.boss.secondprince.SecondPrinceEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class SecondPrinceRenderer extends MobRenderer<SecondPrinceEntity, SecondPrinceModel> {
    public static final ResourceLocation TEXTURE = tex("second_prince");
    /**
     * Built once from the eyes texture and reused by every frame of EyesLayer.
     */
    private static final RenderType RED_EYES = RenderType.m_110488_(tex("eyes_red"));

    public SecondPrinceRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SecondPrinceModel(ctx.m_174023_(SecondPrinceModel.LAYER)), 1.4f);
        m_115326_(new EyesLayer(this));
    }

    /**
     * Package-visible so the thrown renderers share the folder: "stone" gives
     * textures/entity/second_prince_of_flowing_sands/stone.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/second_prince_of_flowing_sands/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(SecondPrinceEntity prince) {
        return TEXTURE;
    }

    /** 狂暴且未进入死亡动画时，叠加一层缓慢明暗闪烁的红眼发光层。 */
    private static class EyesLayer extends RenderLayer<SecondPrinceEntity, SecondPrinceModel> {
        EyesLayer(RenderLayerParent<SecondPrinceEntity, SecondPrinceModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, SecondPrinceEntity prince,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            if (!prince.isBerserk() || prince.f_20919_ > 0) return;
            // g swings between 0.7 and 1.0, one cycle about every 25 ticks (2π / 0.25), and serves
            // as the RGB tint for the slow pulse.
            float g = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.25f);
            // The packed light 0xF00000 is passed in place of the world light, so the eyes keep
            // the same brightness in the dark.
            m_117386_().m_7695_(poseStack, buffer.m_6299_(RED_EYES), 0xF00000,
                    OverlayTexture.f_118083_, g, g, g, 1);
        }
    }
}
