/*
 * Renders the flamling mob with its animated model, a fixed body texture and a glowing eye layer.
 * The model is baked from the flamling layer the client setup registers, with a 0.5 shadow radius.
 * Body setup is reduced to one turn of 180 minus yaw. The death flip is disabled, which leaves the
 * dying look entirely to the model's death clip.
 */
package com.elneren.wukong.client.boss.motherofflamlings;

import com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsFlamlingEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class MotherOfFlamlingsFlamlingRenderer extends MobRenderer<MotherOfFlamlingsFlamlingEntity, MotherOfFlamlingsFlamlingModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/mother_of_flamlings/flamling.png");
    private static final RenderType EYES = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/mother_of_flamlings/flamling_glow.png"));

    public MotherOfFlamlingsFlamlingRenderer(EntityRendererProvider.Context context) {
        super(context, new MotherOfFlamlingsFlamlingModel(
                context.m_174023_(MotherOfFlamlingsFlamlingModel.LAYER)), 0.5F);
        // Added once in the constructor, so every flamling draws the eye pass after its body.
        this.m_115326_(new EyesLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(MotherOfFlamlingsFlamlingEntity flamling) {
        return TEXTURE;
    }

    @Override
    protected void m_7523_(MotherOfFlamlingsFlamlingEntity flamling, PoseStack poseStack,
                           float ageInTicks, float rotationYaw, float partialTick) {
        // This override does not call the parent, so the only body transform is this turn. Yaw 90
        // gives 90 and yaw 0 gives 180.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
    }

    // 死亡时不做默认的侧翻，由溃散动画表现。
    @Override
    protected float m_6441_(MotherOfFlamlingsFlamlingEntity flamling) {
        return 0.0F;
    }

    // 眼火：荧光层。deathTime 大于 6 后不再绘制。
    private static class EyesLayer extends RenderLayer<MotherOfFlamlingsFlamlingEntity, MotherOfFlamlingsFlamlingModel> {
        EyesLayer(RenderLayerParent<MotherOfFlamlingsFlamlingEntity, MotherOfFlamlingsFlamlingModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            MotherOfFlamlingsFlamlingEntity flamling, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (flamling.f_20919_ > 6) {
                return;
            }
            // Redraws the model, already posed for this frame, with the glow texture's render type
            // in white at full alpha.
            this.m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES), 0xF000F0,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
