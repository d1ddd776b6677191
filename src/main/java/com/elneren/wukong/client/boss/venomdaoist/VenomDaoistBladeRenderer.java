/*
 * Draws each blade entity with one shared VenomDaoistBladeModel, baked from its registered layer,
 * and the boss texture. Inside one push/pop pair it turns the model to the entity's yaw and then
 * chooses a pose. A stuck blade is raised, flipped and tilted at a fixed angle. A flying blade is
 * flipped and spun by the entity's interpolated spin angle. After the pop, the base renderer runs
 * with the stack back as it was.
 */
package com.elneren.wukong.client.boss.venomdaoist;

import com.elneren.wukong.boss.venomdaoist.VenomDaoistBladeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Renders the blade projectile, spinning in flight and tilted once stuck. */
public class VenomDaoistBladeRenderer extends EntityRenderer<VenomDaoistBladeEntity> {
    private final VenomDaoistBladeModel model;

    public VenomDaoistBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new VenomDaoistBladeModel(context.m_174023_(VenomDaoistBladeModel.LAYER));
        // Shadow radius, kept small to suit the thin blade.
        this.f_114477_ = 0.15f;
    }

    @Override
    public void m_7392_(VenomDaoistBladeEntity blade, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // The push must pair with the pop before super.m_7392_, or these transforms would leak
        // into whatever the base renderer draws.
        pose.m_85836_();

        // 180 minus yaw turns the model to face along the entity's heading.
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - blade.m_146908_()));
        if (blade.isStuck()) {
            // Stuck: raised, flipped and tilted into the ground.
            pose.m_85837_(0.0, 1.0625, 0.0);
            // The model is built with y pointing down, so flipping x and y stands it upright in
            // the world.
            pose.m_85841_(-1f, -1f, 1f);
            pose.m_252781_(Axis.f_252529_.m_252977_(74f));
        } else {
            pose.m_85837_(0.0, 0.3, 0.0);
            pose.m_85841_(-1f, -1f, 1f);
            // Spin comes from the entity, interpolated by partialTick, so the blade turns smoothly
            // between ticks.
            pose.m_252781_(Axis.f_252529_.m_252977_(-blade.spin(partialTick)));
            // This offset comes after the rotation, so the blade swings around a point 0.5625
            // blocks (9 model units, equal to MIDDLE) along its length instead of around its model
            // origin.
            pose.m_85837_(0.0, 0.0, 0.5625);
        }

        this.model.m_7695_(pose,
                buffers.m_6299_(RenderType.m_110458_(VenomDaoistRenderer.TEXTURE)),
                packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

        pose.m_85849_();
        super.m_7392_(blade, entityYaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(VenomDaoistBladeEntity blade) {
        // The same texture the draw call binds.
        return VenomDaoistRenderer.TEXTURE;
    }
}
