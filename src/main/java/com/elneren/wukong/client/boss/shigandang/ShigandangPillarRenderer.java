/*
 * Draws a rising rock pillar entity with the mesh baked from ShigandangPillarShapes. Until it has
 * fully risen, the pillar sits lower by the part not yet risen. Kind 1 is a shard: it uses the
 * same mesh, scaled down and tilted by its entity id. An emissive second pass, scaled by
 * glowAmount, goes over the solid pass.
 */
package com.elneren.wukong.client.boss.shigandang;

import com.elneren.wukong.boss.shigandang.ShigandangPillarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 岩柱渲染：复用石敢当的骨骼管线（ShigandangModel.layerOf），只换岩柱自己的骨骼表和贴图，
 * 另叠一层随 glowAmount 变亮的发光贴图。
 */
public class ShigandangPillarRenderer extends EntityRenderer<ShigandangPillarEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "shigandang_pillar"), "main");
    private static final ResourceLocation TEXTURE = ShigandangRenderer.tex("pillar");
    private static final RenderType GLOW = RenderType.m_110488_(ShigandangRenderer.tex("pillar_glow"));

    private static final float HEIGHT = 3.3f; // 岩柱完全升起时的高度

    private final ModelPart model;

    public ShigandangPillarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Bakes the layer that ShigandangClient registers.
        this.model = ctx.m_174023_(LAYER);
        // 阴影半径
        this.f_114477_ = 0.6f;
    }

    public static LayerDefinition createLayer() {
        return ShigandangModel.layerOf(ShigandangPillarShapes.bones(), ShigandangPillarShapes.TEX_W, ShigandangPillarShapes.TEX_H);
    }

    @Override
    public void m_7392_(ShigandangPillarEntity pillar, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        float rise = pillar.risen(partial);
        // Nothing is drawn, not even the super pass, until rise is above zero.
        if (rise <= 0f) return;
        boolean shard = pillar.kind() == 1;
        // 未升满时整体沉在地下，按升起比例上移
        float h = shard ? 2.046F : HEIGHT;
        pose.m_85836_();
        // For example, rise 0.5 on a full pillar shifts it down 0.5 * 3.3 = 1.65 blocks, and rise
        // 1 gives no shift.
        pose.m_252880_(0f, -(1f - rise) * h, 0f);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(pillar.m_146908_()));
        if (shard) {
            // 碎岩的倾斜由实体 id 决定，每块各不相同但保持稳定
            int id = pillar.m_19879_();
            // For id 5, the pitch is 10 + 185 % 18 = 15 degrees and the roll is 265 % 30 - 15 = 10
            // degrees.
            pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(10f + (id * 37) % 18));
            pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_((id * 53) % 30 - 15));
            pose.m_85841_(0.48f, 0.62f, 0.48f);
        }
        // Entity models are authored with y pointing down, so x and y are flipped. The 1.501-block
        // shift puts the model's y = 24 level, where the base bone pivots, at the entity's feet.
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_252880_(0f, -1.501F, 0f);
        model.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(TEXTURE)), light, OverlayTexture.f_118083_);
        // 发光层：全亮度叠加，颜色按 glowAmount 缩放
        float glow = pillar.glowAmount(partial);
        if (glow > 0.01f) {
            // Drawn at full brightness with the colour multiplied by glow, so glow 0.5 gives
            // half-bright texels. A glow of 0.01 or less skips the pass.
            model.m_104306_(pose, buffers.m_6299_(GLOW), 0xF000F0,
                    OverlayTexture.f_118083_, glow, glow, glow, 1f);
        }
        // The push is popped before super, so super.render sees the stack as it was passed in.
        pose.m_85849_();
        super.m_7392_(pillar, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(ShigandangPillarEntity pillar) {
        return TEXTURE;
    }
}
