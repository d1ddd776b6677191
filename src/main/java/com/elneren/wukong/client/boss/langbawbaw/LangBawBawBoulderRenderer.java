/*
 * Renders the thrown boulder as two textured boxes that scale with the boulder's size and share
 * one tumbling pose and one rock-texture buffer. The random source is rebuilt from the entity id
 * every frame, so its first two draws give each boulder a fixed starting orientation, and age then
 * adds the steady spin.
 */
package com.elneren.wukong.client.boss.langbawbaw;

import com.elneren.wukong.boss.langbawbaw.LangBawBawBoulderEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * The thrown boulder — a rock clump that tumbles as it flies, built from two
 * offset boxes scaled by the boulder's size.
 */
public class LangBawBawBoulderRenderer extends EntityRenderer<LangBawBawBoulderEntity> {

    public LangBawBawBoulderRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.4F;
    }

    @Override
    public void m_7392_(LangBawBawBoulderEntity boulder, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buf, int light) {
        // A per-boulder seed so each one tumbles differently.
        RandomSource rng = RandomSource.m_216335_(boulder.m_19879_() * 977L);
        float s = boulder.size();
        float age = boulder.f_19797_ + partial;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(LangBawBawRockRenderer.ROCK));

        // Tumble steadily as it flies.
        pose.m_85836_();
        pose.m_85837_(0, 0.35 * s, 0);
        // Draw order matters here: the first float sets the Y start angle and the second sets the
        // X start angle, while the spin adds 9 and 13 degrees per tick.
        pose.m_252781_(Axis.f_252436_.m_252977_(rng.m_188501_() * 360.0F + age * 9.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(rng.m_188501_() * 360.0F + age * 13.0F));
        float h = 0.45F * s;
        // With size 2, the pose is lifted 0.7 and h is 0.9, so this box spans 1.8 by 1.53 by 1.62.
        LangBawBawRockRenderer.box(pose, vc, -h, -h * 0.85F, -h * 0.9F, h, h * 0.85F, h * 0.9F, light, 0.6F);
        // These turns are not undone before the second box, so that cube sits rotated 45 and 35
        // degrees against the first one and its corners poke out.
        pose.m_252781_(Axis.f_252436_.m_252977_(45.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(35.0F));
        float q = 0.36F * s;
        LangBawBawRockRenderer.box(pose, vc, -q, -q, -q, q, q, q, light, 0.5F);
        pose.m_85849_();

        super.m_7392_(boulder, yaw, partial, pose, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(LangBawBawBoulderEntity boulder) {
        return LangBawBawRockRenderer.ROCK;
    }
}
