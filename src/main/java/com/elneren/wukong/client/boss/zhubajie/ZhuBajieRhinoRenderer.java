package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieRhinoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** The rhino, rendered from the Zhu Bajie rig with the rhino shape and texture,
 *  plus a full-bright sheen pass. Hidden and shadowless until it has risen. */
public class ZhuBajieRhinoRenderer extends EntityRenderer<ZhuBajieRhinoEntity> {

    private final ZhuBajieModel<ZhuBajieRhinoEntity> model;

    public ZhuBajieRhinoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new ZhuBajieModel<>(ctx.m_174023_(ZhuBajieModel.RHINO_LAYER), ZhuBajieShapes.RHINO);
        // Starting shadow radius; rendering rescales it to 1.4 × rise each frame.
        this.f_114477_ = 1.4F;
    }

    @Override
    public ResourceLocation m_5478_(ZhuBajieRhinoEntity entity) {
        return ZhuBajieRenderer.RHINO_TEX;
    }

    @Override
    public void m_7392_(ZhuBajieRhinoEntity entity, float yaw, float partial, PoseStack pose,
                        MultiBufferSource source, int light) {
        float rise = entity.risen(partial);
        if (rise <= 0.0F) { this.f_114477_ = 0.0F; return; } // not risen yet — nothing to render
        // The shadow grows with the rise: rise 0.5 gives a radius of 0.7.
        this.f_114477_ = 1.4F * rise;

        float y = Mth.m_14189_(partial, entity.f_19859_, entity.m_146908_());
        pose.m_85836_();
        // Yaw is interpolated between the last and current tick so turning stays smooth.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - y));
        // Negating both X and Y turns the model's Y-down space upright without mirroring it, and a
        // magnitude of 2 doubles its size.
        pose.m_85841_(-2.0F, -2.0F, 2.0F);
        // This is in scaled space, so the model's feet, 1.5 units below the origin, land 0.002
        // blocks above the ground.
        pose.m_252880_(0.0F, -1.501F, 0.0F);

        model.m_6973_(entity, 0, 0, entity.f_19797_ + partial, 0, 0);
        model.m_7695_(pose,
                source.m_6299_(RenderType.m_110458_(ZhuBajieRenderer.RHINO_TEX)),
                light, OverlayTexture.f_118083_, 1, 1, 1, 1);
        // Full-bright sheen over the same model, scaled by how far it has risen.
        float sheen = 0.32f * rise;
        model.m_7695_(pose,
                source.m_6299_(ZhuBajieRenderer.RHINO_SHEEN), 0xF00000,
                OverlayTexture.f_118083_, sheen, sheen, sheen, 1.0f);
        // Pop before the base call so it works in the entity's unscaled space.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, source, light);
    }
}
