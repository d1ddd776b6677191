/*
 * Renders the lion form of ErlangEntity with its model and adds an emissive eyes layer using a
 * separate glow texture. Each frame, before delegating to the superclass render, it blends each of
 * four pose slots between the entity's previous and current arrays and stores the results on the
 * shared model.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.client.model.ErlangLionModel;
import com.elneren.wukong.entity.ErlangEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders the lion form with a glowing eyes layer. Four pose fields
 * (crouch/leap/windUp/jawOpen) are read from the entity and lerped per frame.
 */
public class ErlangLionRenderer extends MobRenderer<ErlangEntity, ErlangLionModel<ErlangEntity>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/erlang_lion.png");
    private static final RenderType EYES = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/erlang_lion_glow.png"));
    /**
     * Shadow size passed to the superclass constructor.
     */
    public static final float SHADOW = 1.2F;

    public ErlangLionRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ErlangLionModel<>(ctx.m_174023_(ErlangLionModel.LAYER)), SHADOW);
        // An anonymous EyesLayer subclass that supplies the glow render type.
        m_115326_(new EyesLayer<>(this) {
            @Override public RenderType m_5708_() { return EYES; }
        });
    }

    @Override
    public void m_7392_(ErlangEntity erlang, float yaw, float partialTick, PoseStack ps,
                        MultiBufferSource buffer, int packed) {
        // The model object is shared by every lion this renderer draws, so these fields must be
        // set per entity before the superclass render runs.
        f_115290_.crouch = pose(erlang, 0, partialTick);
        f_115290_.leap = pose(erlang, 1, partialTick);
        f_115290_.windUp = pose(erlang, 2, partialTick);
        f_115290_.jawOpen = pose(erlang, 3, partialTick);
        super.m_7392_(erlang, yaw, partialTick, ps, buffer, packed);
    }

    private static float pose(ErlangEntity erlang, int index, float partialTick) {
        // Blends slot index by partialTick: 0 gives lionPoseO's value and 1 gives lionPose's.
        return Mth.m_14179_(partialTick, erlang.lionPoseO[index], erlang.lionPose[index]);
    }

    @Override
    public ResourceLocation m_5478_(ErlangEntity erlang) {
        return TEXTURE;
    }
}
