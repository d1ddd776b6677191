/*
 * Draws a rock entity as a block model from rock.block(), scaled by rock.size() and flattened
 * vertically to three quarters of that height. It spins with f_19797_ plus partialTicks. Fixed
 * tilts come from rock.m_19879_(), so rocks drawn at the same time get different angles.
 */
package com.elneren.wukong.client.boss.jinchi;

import com.elneren.wukong.boss.jinchi.JinchiRockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class JinchiRockRenderer extends EntityRenderer<JinchiRockEntity> {
    public JinchiRockRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.5f;
    }

    @Override
    public void m_7392_(JinchiRockEntity rock, float yaw, float partialTicks, PoseStack stack,
            MultiBufferSource buffer, int packedLight) {
        float size = rock.size();
        float spin = rock.f_19797_ + partialTicks;
        stack.m_85836_();
        // Lifting by half the size puts the rotation pivot at the rock's middle rather than at its
        // base.
        stack.m_252880_(0.0f, size * 0.5f, 0.0f);
        stack.m_252781_(Axis.f_252436_.m_252977_(rock.m_146908_() + spin * 3.0f));
        // Integer modulo gives an offset of 0 to 89 degrees for a non-negative m_19879_(). For
        // example, 5 gives 185 % 90 = 5.
        stack.m_252781_(Axis.f_252529_.m_252977_(20.0f + spin * 2.2f + rock.m_19879_() * 37 % 90));
        // This gives a tilt from −30 to 29 degrees for a non-negative value. For example, 5 gives
        // 265 % 60 − 30 = −5.
        stack.m_252781_(Axis.f_252403_.m_252977_((rock.m_19879_() * 53 % 60) - 30));
        stack.m_85841_(size, size * 0.75f, size);
        // Shifting the unit block by −0.5 on each axis centres it on the pivot, so the scale and
        // rotations act about its centre.
        stack.m_252880_(-0.5f, -0.5f, -0.5f);
        Minecraft.m_91087_().m_91289_().m_110912_(
                rock.block(), stack, buffer, packedLight, OverlayTexture.f_118083_);
        stack.m_85849_();
        // The pop comes first, so the superclass draws with the caller's untransformed stack.
        super.m_7392_(rock, yaw, partialTicks, stack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(JinchiRockEntity rock) {
        return TextureAtlas.f_118259_;
    }

    private static float wrap(float f) {
        return Mth.m_14177_(f);
    }
}
