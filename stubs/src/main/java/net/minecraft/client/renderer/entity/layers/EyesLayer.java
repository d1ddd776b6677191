// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.layers.EyesLayer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;

public abstract class EyesLayer<T extends Entity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public EyesLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        VertexConsumer consumer = buffers.m_6299_(m_5708_());
        m_117386_().m_7695_(poseStack, consumer, 0xF00000, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public abstract RenderType m_5708_();
}
