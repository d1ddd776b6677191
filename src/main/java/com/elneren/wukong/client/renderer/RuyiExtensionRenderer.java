package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.RuyiExtensionEntity;
import com.elneren.wukong.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The extending staff: the staff item model, stretched along the entity's facing to the
 * current length and thickened as it extends.
 */
public class RuyiExtensionRenderer extends EntityRenderer<RuyiExtensionEntity> {

    private static final float MODEL_LENGTH = 3.0f;
    /**
     * Length cut from the near end when the owner watches in first person, so the staff does not
     * start inside the camera.
     */
    private static final float OWN_VIEW_SKIP = 1.2f;

    private final ItemRenderer itemRenderer;
    /**
     * Empty until the first render fills it. It is reused after that.
     */
    private ItemStack staff = ItemStack.f_41583_;

    public RuyiExtensionRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(RuyiExtensionEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        float t = entity.extension(partialTicks);
        // Below 0.01 nothing is drawn, including the base render.
        if (t <= 0.01f) return;

        if (staff.m_41619_()) staff = new ItemStack(ModItems.RUYI_JINGU_BANG.get());

        float length = entity.getLength() * t;
        // Radius goes from 1.0 at t = 0 to 2.2 at t = 1.
        float radius = 1.0f + 1.2f * t;
        float skip = 0.0f;

        // The owner's own first-person view: start the staff further out and keep it thinner.
        Minecraft mc = Minecraft.m_91087_();
        Entity cam = mc.m_91288_();
        if (cam != null && cam.m_19879_() == entity.getOwnerId() && mc.f_91066_.m_92176_().m_90612_()) {
            // The skip is at most half the length, so a 2-long staff loses 1.0 rather than 1.2.
            skip = Math.min(OWN_VIEW_SKIP, length * 0.5f);
            radius *= 0.6f;
        }
        // Drawn length shrinks by the skip, so the far end stays where it was.
        length -= skip;

        poseStack.m_85836_();
        // face along the entity's yaw and pitch
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
        // model runs along +Y by default
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
        // The skip is applied before the scale, so it stays in world units. The half-length shift
        // comes after the scale, so the near end sits at skip. For example, a remaining length of
        // 10 scales Y by 10 / 3, and the 1.5 model units become 5.
        poseStack.m_252880_(0, skip, 0);
        poseStack.m_85841_(radius, length / MODEL_LENGTH, radius);
        poseStack.m_252880_(0, MODEL_LENGTH / 2, 0);
        itemRenderer.m_269128_(staff, ItemDisplayContext.NONE, 0xF000F0, OverlayTexture.f_118083_,
                poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(RuyiExtensionEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
