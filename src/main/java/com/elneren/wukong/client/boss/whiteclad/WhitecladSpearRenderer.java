/*
 * Draws the thrown spear entity along its blended yaw and pitch. While state() is 1 it adds a
 * small wobble, and when glows() is true it adds a second glow pass. The model part is looked up
 * once in the constructor and reused every frame. Both passes take their texture locations from
 * WhitecladRenderer.
 */
package com.elneren.wukong.client.boss.whiteclad;

import com.elneren.wukong.boss.whiteclad.WhitecladSpearEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 离身长枪的渲染器：按实体朝向绘制长枪模型，发光状态下额外叠一层发光贴图。
 */
public class WhitecladSpearRenderer extends EntityRenderer<WhitecladSpearEntity> {

    /**
     * Built once at class load so every frame reuses the same glow render type rather than
     * creating one per call.
     */
    private static final RenderType SPEAR_GLOW =
            RenderType.m_110488_(WhitecladRenderer.tex("spear_glow"));
    private static final float TIP = 72f;

    private final ModelPart spear;

    public WhitecladSpearRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Only the child part named "spear" is kept, so only that part of the shared layer is
        // drawn here.
        this.spear = ctx.m_174023_(WhitecladModel.SPEAR_LAYER).m_171324_("spear");
    }

    @Override
    public boolean m_5523_(WhitecladSpearEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        return true; // 始终渲染，不做视锥剔除
    }

    @Override
    public void m_7392_(WhitecladSpearEntity entity, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffer, int light) {
        // Both angles are blended between the older stored value and the current one by
        // partialTick, which keeps the spear smooth between ticks.
        float yaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        pose.m_85836_();
        // Yaw is applied before pitch, so the pitch turns about the already-yawed frame; swapping
        // the two would tilt the spear about the wrong axis.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(-pitch));
        if (entity.state() == 1) {
            // 轻颤，幅度随存活时间在每 400 tick 内逐渐减弱
            float tremor = Mth.m_14036_(1.0F - (entity.f_19797_ % 400) / 400.0F, 0, 1);
            float phase = (entity.f_19797_ + partialTick) * 2.5F;
            // The swing is a sine of up to 1.5 degrees times the tremor factor.
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(phase) * 1.5F * tremor));
        }
        // The translation comes before the scale, so the 2.25 shift is in unscaled units. The
        // scale then halves the model and mirrors its X and Y.
        pose.m_85837_(0, 0, 2.25);
        pose.m_85841_(-0.5F, -0.5F, 0.5F);
        spear.m_104301_(pose, buffer.m_6299_(RenderType.m_110458_(WhitecladRenderer.TEXTURE)),
                light, OverlayTexture.f_118083_);
        if (entity.glows()) {
            // The glow pass uses a fixed light value and opaque white color, so the world light
            // passed in does not dim it.
            spear.m_104306_(pose, buffer.m_6299_(SPEAR_GLOW),
                    0xF00000, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        pose.m_85849_();
        // The base call runs after the pop, so none of the spear's transforms reach it.
        super.m_7392_(entity, entityYaw, partialTick, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(WhitecladSpearEntity entity) {
        return WhitecladRenderer.TEXTURE;
    }
}
