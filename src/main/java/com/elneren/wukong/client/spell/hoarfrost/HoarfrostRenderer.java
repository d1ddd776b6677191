/*
 * Draws the sea-monk entity with a HoarfrostModel baked from MonkFromTheSeaModel's layer and one
 * fixed texture, with 0.75 passed as the shadow radius and the model scaled by 0.5 on each axis.
 * instance() lazily builds one shared renderer from the running client. The render override lifts
 * bodies that implement HoarfrostLook while they report crouching, then hands over to the parent
 * render.
 */
package com.elneren.wukong.client.spell.hoarfrost;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaEntity;
import com.elneren.wukong.client.boss.monkfromthesea.MonkFromTheSeaModel;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class HoarfrostRenderer extends MobRenderer<MonkFromTheSeaEntity, HoarfrostModel> {
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/monk_from_the_sea/monk_from_the_sea.png");

    /**
     * Shared renderer cached by instance(). It is null until the first call, after which the same
     * object is returned for the life of the class.
     */
    @Nullable private static HoarfrostRenderer instance;

    public HoarfrostRenderer(EntityRendererProvider.Context context) {
        super(context, new HoarfrostModel(context.m_174023_(MonkFromTheSeaModel.LAYER)), 0.75f);
    }

    /** Lazily built shared renderer, created from the running client's render context. */
    public static HoarfrostRenderer instance() {
        if (instance == null) {
            Minecraft mc = Minecraft.m_91087_();
            EntityRenderDispatcher dispatcher = mc.m_91290_();
            // The context is assembled from the client's current dispatcher and managers at the
            // moment of the first call, and later calls reuse it unchanged.
            instance = new HoarfrostRenderer(new EntityRendererProvider.Context(
                    dispatcher, mc.m_91291_(), mc.m_91289_(), dispatcher.m_234586_(),
                    mc.m_91098_(), mc.m_167973_(), mc.f_91062_));
        }
        return instance;
    }

    @Override
    public ResourceLocation m_5478_(MonkFromTheSeaEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(MonkFromTheSeaEntity entity, PoseStack poseStack, float partialTick) {
        // Uniform factor of 0.5 on all three axes for this entity's model.
        poseStack.m_85841_(0.5f, 0.5f, 0.5f);
    }

    @Override
    public void m_7392_(MonkFromTheSeaEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // While crouching, lift the model slightly, compensated for its scale.
        if (entity instanceof HoarfrostLook look && look.crouching()) {
            // The lift is divided by the look's scale, so scale 0.5 gives 0.25 and scale 2 gives
            // 0.0625. Bodies that do not implement HoarfrostLook are never lifted.
            poseStack.m_252880_(0.0F, 0.125F / look.scale(), 0.0F);
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /** Never culled. */
    @Override
    public boolean m_5523_(MonkFromTheSeaEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        return true;
    }
}
