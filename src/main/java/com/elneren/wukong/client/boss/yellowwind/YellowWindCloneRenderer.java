package com.elneren.wukong.client.boss.yellowwind;

import com.elneren.wukong.boss.yellowwind.YellowWindCloneEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renderer for the sage's sand clones: the sage model drawn translucent with the sand texture. A
 * clone fades in while revealed and fades out while vanishing.
 */
public class YellowWindCloneRenderer extends MobRenderer<YellowWindCloneEntity, YellowWindModel<YellowWindCloneEntity>> {

    /** Action id: reveal fade-in. */
    static final int ACTION_REVEAL = 51;
    /** Action id: fade-out and vanish. */
    static final int ACTION_VANISH = 53;
    /** Render scale, same as the sage. */
    static final float SCALE = 0.66F;
    /** Clone translucency when fully shown. */
    static final float LIVING_AMBIENT = 0.75F;

    public YellowWindCloneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new YellowWindModel<>(ctx.m_174023_(YellowWindModel.LAYER)), 0F);
    }

    @Override
    protected void m_7546_(YellowWindCloneEntity clone, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(YellowWindCloneEntity clone, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float age = clone.actionAge(partialTick);
        // The clone's alpha depends on its action. Reveal ramps from 0 to 0.75 over 10 ticks, so
        // age 5 gives 0.375. Vanish falls from 0.75 to 0 over 12 ticks and stays at 0 after that.
        // Any other action holds 0.75.
        float alpha = switch (clone.getAction()) {
            case ACTION_REVEAL -> LIVING_AMBIENT * Mth.m_14036_(age / 10F, 0F, 1F);
            case ACTION_VANISH -> LIVING_AMBIENT * Math.max(0F, 1F - age / 12F);
            default -> LIVING_AMBIENT;
        };
        // The model's alpha must be set before the superclass call so this frame's body draws with
        // it.
        YellowWindRenderer.tint(f_115290_, alpha);
        super.m_7392_(clone, entityYaw, partialTick, pose, buffers, light);
    }

    /**
     * The visibility, translucency and glowing flags are ignored, so every clone gets the same
     * render type whatever its state.
     */
    @Nullable
    @Override
    protected RenderType m_7225_(YellowWindCloneEntity clone, boolean visible, boolean semiTransparent,
                                       boolean glowing) {
        // Clones are always drawn as translucent sand.
        return RenderType.m_110473_(YellowWindRenderer.SAND_TEXTURE);
    }

    @Override
    public ResourceLocation m_5478_(YellowWindCloneEntity clone) {
        return YellowWindRenderer.SAND_TEXTURE;
    }
}
