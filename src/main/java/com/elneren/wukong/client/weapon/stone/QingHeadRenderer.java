/*
 * Draws the Qing mallet head entity by rendering the mallet head item at the entity's position.
 * Each frame it reads the head's interpolated scale, yaw and pitch. The order of rotations, scale
 * and offset fixes where the item ends up.
 */
package com.elneren.wukong.client.weapon.stone;

import com.elneren.wukong.weapon.stone.QingHeadEntity;
import com.elneren.wukong.weapon.stone.StoneStaves;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the Qing mallet head through the item pipeline, turned to the head's yaw and
 * pitch, scaled by {@link QingHeadEntity#scale(float)} and drawn full-bright.
 */
public class QingHeadRenderer extends EntityRenderer<QingHeadEntity> {

    /** Local-space Y offset applied after scaling. */
    private static final double HEAD_MIDDLE = 1.14;

    public QingHeadRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(QingHeadEntity head, float entityYaw, float partial,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // Interpolated with the partial tick so the size changes smoothly between ticks.
        float scale = head.scale(partial);

        pose.m_85836_();
        // Yaw about Y comes first, then pitch about X in the yawed frame; swapping them would tilt
        // around the wrong axis.
        pose.m_252781_(Axis.f_252436_.m_252977_(-head.headYaw()));
        pose.m_252781_(Axis.f_252529_.m_252977_(-head.headPitch()));
        // A fixed quarter turn about X that lays the item into the head's pointing direction.
        pose.m_252781_(Axis.f_252529_.m_252977_(-90f));
        pose.m_85841_(scale, scale, scale);
        // Applied after scaling, so the real offset is 1.14 × scale; at scale 2 that is 2.28
        // blocks.
        pose.m_85837_(0, HEAD_MIDDLE, 0);

        // full-bright, regardless of the light at the entity
        var mc = Minecraft.m_91087_();
        // The entity id is passed with the stack, and a fixed light value replaces packedLight.
        mc.m_91291_().m_269128_(new ItemStack(StoneStaves.QING_MALLET_HEAD.get()),
                ItemDisplayContext.NONE, 0xF000F0, OverlayTexture.f_118083_,
                pose, buffer, head.m_9236_(), head.m_19879_());

        pose.m_85849_();
        super.m_7392_(head, entityYaw, partial, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(QingHeadEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
