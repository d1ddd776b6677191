/*
 * Draws each flying limb with one shared VenomDaoistLimbModel and the boss texture. The limb's
 * fade value drives several effects at once: it lowers the model, darkens its colour and reduces
 * its alpha. Whether landedAt is negative decides between a spinning, tumbling flight pose and a
 * tipped-over resting pose. Before drawing, it calls the model's setupAnim to pick which arm
 * shows, then pops the stack and hands off to the base renderer.
 */
package com.elneren.wukong.client.boss.venomdaoist;

import com.elneren.wukong.boss.venomdaoist.VenomDaoistLimbEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the flying-limb projectile: spinning and tumbling in flight, lying on its side
 * once landed, and sinking, darkening and fading out as it goes.
 */
public class VenomDaoistLimbRenderer extends EntityRenderer<VenomDaoistLimbEntity> {
    private final VenomDaoistLimbModel model;

    public VenomDaoistLimbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new VenomDaoistLimbModel(context.m_174023_(VenomDaoistLimbModel.LAYER));
        // Shadow radius, larger than the blade's.
        this.f_114477_ = 0.4f;
    }

    @Override
    public void m_7392_(VenomDaoistLimbEntity limb, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Adding partialTick to the tick count keeps the flight spin smooth between ticks.
        float age = limb.f_19797_ + partialTick;
        float lying = limb.fade(partialTick);

        pose.m_85836_();
        // With lying at 0.5, for example, the model sits at 0.2 - 0.125 = 0.075 blocks.
        pose.m_85837_(0.0, 0.2 - lying * 0.25, 0.0); // sinks as it fades
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - limb.m_146908_()));
        // A negative landedAt means the limb has not landed yet.
        if (limb.landedAt < 0) {
            // In flight: raised, spinning and tumbling.
            pose.m_85837_(0.0, 0.4, 0.0);
            // The angle grows by spin() degrees each tick, and the tumble about z turns at 0.4
            // times that rate.
            pose.m_252781_(Axis.f_252529_.m_252977_(age * limb.spin()));
            pose.m_252781_(Axis.f_252403_.m_252977_(age * limb.spin() * 0.4f)); // tumbling
        } else {
            // Landed: tipped fully over, turned by its spin.
            pose.m_252781_(Axis.f_252529_.m_252977_(90f));
            // Once landed, the angle depends only on spin() and not on age, so the limb lies
            // still.
            pose.m_252781_(Axis.f_252436_.m_252977_(limb.spin() * 4f));
        }
        // The flip comes after the rotations, so it acts in the rotated frame and turns the y-down
        // model upright.
        pose.m_85841_(-1f, -1f, 1f);

        // This must run before the draw because the model instance is shared by every limb.
        this.model.m_6973_(limb, 0f, 0f, age, 0f, 0f); // picks the visible arm
        // Colour drops to 60% at lying 1 and alpha to 0. At lying 0.5, for example, the model
        // draws at colour 0.8 and alpha 0.5.
        this.model.m_7695_(pose,
                buffers.m_6299_(RenderType.m_110473_(VenomDaoistRenderer.TEXTURE)),
                packedLight, OverlayTexture.f_118083_,
                1f - lying * 0.4f, 1f - lying * 0.4f, 1f - lying * 0.4f, 1f - lying);
        // Popped before super so that anything the base renderer draws is free of the spin and
        // flip.
        pose.m_85849_();
        super.m_7392_(limb, entityYaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(VenomDaoistLimbEntity limb) {
        return VenomDaoistRenderer.TEXTURE;
    }
}
