/*
 * Renders the sea monk boss at half scale with one fixed texture, and culls it unless a widened
 * bounding box is in view and the entity's own camera-distance check also passes.
 */
package com.elneren.wukong.client.boss.monkfromthesea;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class MonkFromTheSeaRenderer extends MobRenderer<MonkFromTheSeaEntity, MonkFromTheSeaModel> {

    /**
     * Resolves through tex to wukong:textures/entity/monk_from_the_sea/monk_from_the_sea.png.
     */
    public static final ResourceLocation TEXTURE = tex("monk_from_the_sea");

    public MonkFromTheSeaRenderer(EntityRendererProvider.Context context) {
        // 0.75 is the shadow radius given to the mob renderer; the model is built from the baked
        // parts of its layer.
        super(context, new MonkFromTheSeaModel(context.m_174023_(MonkFromTheSeaModel.LAYER)), 0.75f);
    }

    /**
     * The name must be a bare file stem, because the folder path and ".png" are added around it
     * here.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/monk_from_the_sea/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(MonkFromTheSeaEntity monk) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(MonkFromTheSeaEntity monk, PoseStack poseStack, float partialTick) {
        // Scale the whole boss down to half size.
        poseStack.m_85841_(0.5f, 0.5f, 0.5f);
    }

    /**
     * The model reaches well past the hitbox, so cull against the bounding box
     * inflated by 7 blocks.
     */
    @Override
    public boolean m_5523_(MonkFromTheSeaEntity monk, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.m_113029_(monk.m_20191_().m_82400_(7.0))
                && monk.m_6000_(camX, camY, camZ);
    }
}
