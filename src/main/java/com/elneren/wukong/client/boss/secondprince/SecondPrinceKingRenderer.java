/*
 * Draws the king with the model above and one fixed texture, shrinking the pose stack uniformly
 * before each draw.
 */
package com.elneren.wukong.client.boss.secondprince;

import com.elneren.wukong.boss.secondprince.SecondPrinceKingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SecondPrinceKingRenderer extends MobRenderer<SecondPrinceKingEntity, SecondPrinceKingModel> {

    /**
     * The texture path is built by the shared helper in SecondPrinceRenderer.
     */
    public static final ResourceLocation TEXTURE = SecondPrinceRenderer.tex("king");
    public static final float SCALE = 0.68f;

    public SecondPrinceKingRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius.
        super(context, new SecondPrinceKingModel(
                context.m_174023_(SecondPrinceKingModel.LAYER)), 0.45f);
    }

    @Override
    protected void m_7546_(SecondPrinceKingEntity king, PoseStack ps, float partialTick) {
        // This runs every frame; 0.68 shrinks the model on all three axes.
        ps.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public ResourceLocation m_5478_(SecondPrinceKingEntity king) {
        return TEXTURE;
    }
}
