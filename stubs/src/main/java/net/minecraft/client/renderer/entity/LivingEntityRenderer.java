// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.LivingEntityRenderer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    /**
     * Unlike the Forge-patched Minecraft renderer, no RenderLivingEvent is posted here, and no
     * sleeping, swimming, spin-attack or frozen-shake pose is applied; the death tilt in m_7523_
     * is the only extra rotation.
     */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        f_115290_.f_102608_ = m_115342_(entity, partialTick);
        f_115290_.f_102609_ = entity.m_20159_();
        f_115290_.f_102610_ = entity.m_6162_();
        float bodyRot = rotLerp(partialTick, entity.f_20884_, entity.f_20883_);
        float headRot = rotLerp(partialTick, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = headRot - bodyRot;
        float headPitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        float bob = m_6930_(entity, partialTick);
        m_7523_(entity, poseStack, bob, bodyRot, partialTick);
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, poseStack, partialTick);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        float limbSwingAmount = 0.0F;
        float limbSwing = 0.0F;
        if (!entity.m_20159_() && entity.m_6084_()) {
            limbSwingAmount = Math.min(1.0F, entity.f_267362_.m_267711_(partialTick));
            limbSwing = entity.f_267362_.m_267590_(partialTick);
            if (entity.m_6162_()) limbSwing *= 3.0F;
        }
        f_115290_.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        f_115290_.m_6973_(entity, limbSwing, limbSwingAmount, bob, netHeadYaw, headPitch);
        boolean visible = m_5933_(entity);
        // Here m_5933_ is the plain inverse of m_20145_, so this is always false unless a subclass
        // overrides m_5933_; Minecraft instead checks whether the entity is invisible to the local
        // player.
        boolean translucent = !visible && !entity.m_20145_();
        // Glowing is always passed as false here, so no outline render type is chosen; Minecraft
        // passes whether the entity should appear glowing.
        RenderType type = m_7225_(entity, visible, translucent, false);
        if (type != null) {
            VertexConsumer consumer = buffers.m_6299_(type);
            int overlay = m_115338_(entity, m_6931_(entity, partialTick));
            f_115290_.m_7695_(poseStack, consumer, light, overlay, 1.0F, 1.0F, 1.0F, translucent ? 0.15F : 1.0F);
        }
        if (!entity.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) {
                layer.m_6494_(poseStack, buffers, light, entity, limbSwing, limbSwingAmount, partialTick, bob, netHeadYaw, headPitch);
            }
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, light);
    }

    private static float rotLerp(float partialTick, float from, float to) {
        float delta = to - from;
        while (delta < -180.0F) delta += 360.0F;
        while (delta >= 180.0F) delta -= 360.0F;
        return from + partialTick * delta;
    }

    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = m_5478_(entity);
        if (translucent) return RenderType.m_110467_(texture);
        if (bodyVisible) return f_115290_.m_103119_(texture);
        return glowing ? RenderType.m_110491_(texture) : null;
    }

    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(whiteOverlayProgress),
                OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
    }

    protected boolean m_5933_(T entity) {
        return !entity.m_20145_();
    }

    protected float m_6441_(T entity) {
        return 90.0F;
    }

    protected void m_7523_(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
        if (entity.f_20919_ > 0) {
            float f = ((float) entity.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F;
            f = Math.min(1.0F, (float) Math.sqrt(f));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(f * m_6441_(entity)));
        }
    }

    protected float m_115342_(T entity, float partialTick) {
        return entity.m_21324_(partialTick);
    }

    protected float m_6930_(T entity, float partialTick) {
        return entity.f_19797_ + partialTick;
    }

    protected float m_6931_(T entity, float partialTick) {
        return 0.0F;
    }

    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }

    @Override
    protected boolean m_6512_(T entity) {
        return super.m_6512_(entity) && !entity.m_20145_();
    }
}
