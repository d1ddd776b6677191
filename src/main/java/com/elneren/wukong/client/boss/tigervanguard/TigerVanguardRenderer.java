/*
 * Draws the Tiger Vanguard's model scaled by SCALE and adds FxLayer for its effects. FxLayer
 * reuses the posed model for three passes: glowing eyes that dim as the stone amount rises, a
 * full-body stone texture whose alpha is that amount, and a left-arm stone pass that replays the
 * parent transforms from leftArmPath before drawing only the arm. While vanished nothing is drawn.
 */
package com.elneren.wukong.client.boss.tigervanguard;

import com.elneren.wukong.boss.tigervanguard.TigerVanguardEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class TigerVanguardRenderer extends MobRenderer<TigerVanguardEntity, TigerVanguardModel> {
    public static final ResourceLocation TEXTURE = tex("tiger_vanguard");
    public static final ResourceLocation STONE = tex("stone");
    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
    /**
     * Restored on every visible render, because vanishing zeroes the shadow radius field.
     */
    private static final float SHADOW = 1.5f;

    public TigerVanguardRenderer(EntityRendererProvider.Context context) {
        // Bakes the model from TigerVanguardModel.LAYER.
        super(context, new TigerVanguardModel(context.m_174023_(TigerVanguardModel.LAYER)), SHADOW);
        m_115326_(new FxLayer(this));
    }

    /**
     * Builds the path textures/entity/tiger_vanguard/<name>.png in the wukong namespace.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/tiger_vanguard/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(TigerVanguardEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(TigerVanguardEntity entity, PoseStack pose, float partialTick) {
        // Uniform scale applied before the model draws, so the effect layers match it.
        pose.m_85841_(TigerVanguardModel.SCALE, TigerVanguardModel.SCALE, TigerVanguardModel.SCALE);
    }

    @Override
    public void m_7392_(TigerVanguardEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // While vanished nothing is drawn, not even the shadow.
        if (entity.isVanished()) {
            // The shadow radius is a renderer field, so it stays zero until the next visible
            // render sets it back.
            f_114477_ = 0.0f;
            return;
        }
        f_114477_ = SHADOW;
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    private static class FxLayer extends RenderLayer<TigerVanguardEntity, TigerVanguardModel> {
        FxLayer(RenderLayerParent<TigerVanguardEntity, TigerVanguardModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                            TigerVanguardEntity e, float limbSwing, float limbSwingAmount,
                            float pt, float ageInTicks, float netHeadYaw, float headPitch) {
            TigerVanguardModel m = m_117386_();
            // Glowing eyes while alive, fading out as he turns to stone.
            float stone = TigerVanguardStone.whole(e, pt);
            if (e.f_20919_ == 0 && stone < 0.7f) {
                // Brightness falls linearly to 0 at stone 0.7, e.g. stone 0.35 gives 0.5, used as
                // the colour multiplier.
                float gf = (1.0f - stone / 0.7f) * 1.0f;
                m.m_7695_(pose, buffers.m_6299_(TigerVanguardRenderer.EYES),
                        15728640, OverlayTexture.f_118083_, gf, gf, gf, 1.0f);
            }
            // Stone overlay over the whole body, alpha following the stone amount.
            if (stone > 0.0f) {
                // Drawn over the already rendered body with alpha equal to the stone amount.
                m.m_7695_(pose, buffers.m_6299_(RenderType.m_110473_(TigerVanguardRenderer.STONE)),
                        light, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, stone);
            }
            // Stone overlay on the left arm alone.
            float arm = TigerVanguardStone.leftArm(e, pt);
            if (arm > 0.0f) {
                VertexConsumer cons = buffers.m_6299_(RenderType.m_110473_(TigerVanguardRenderer.STONE));
                ModelPart[] path = m.leftArmPath();
                // Push and pop keep the arm transforms from leaking into later rendering.
                pose.m_85836_();
                // Applies every part's transform except the arm's own, which its render call
                // applies itself.
                for (int i = 0; i < path.length - 1; i++) {
                    path[i].m_104299_(pose);
                }
                // Draws only the left arm and its children, with alpha following the arm's stone
                // amount.
                path[path.length - 1].m_104306_(pose, cons, light, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, arm);
                pose.m_85849_();
            }
        }
    }
}
