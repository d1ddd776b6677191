/*
 * Draws the boss's four attack entities from colored quads. Each render call builds a time value
 * from the entity's tick count plus partialTicks and creates a new CloudtreadingDeerArt. It adds
 * one shape, scaled by a factor read from the entity or derived from the time, and flushes it with
 * the pose stack's current matrix. The entity id seeds the hash-driven variation, so two copies of
 * the same effect differ.
 */
package com.elneren.wukong.client.boss.cloudtreadingdeer;

import com.elneren.wukong.boss.cloudtreadingdeer.CloudtreadingDeerBloodBallEntity;
import com.elneren.wukong.boss.cloudtreadingdeer.CloudtreadingDeerGustEntity;
import com.elneren.wukong.boss.cloudtreadingdeer.CloudtreadingDeerPoolEntity;
import com.elneren.wukong.boss.cloudtreadingdeer.CloudtreadingDeerTornadoEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Renderers for the boss's attack entities. None of them uses a texture;
 * each builds its shape from colored quads through CloudtreadingDeerArt.
 */
public final class CloudtreadingDeerEffectRenderers {
    /** Tornado funnel, scaled by how far the entity has grown. */
    public static class Tornado extends EntityRenderer<CloudtreadingDeerTornadoEntity> {
        public Tornado(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(CloudtreadingDeerTornadoEntity funnel, float yaw, float partialTicks,
                           PoseStack poseStack, MultiBufferSource buffer, int light) {
            // Adding partialTicks lets the animation move smoothly between ticks.
            float t = funnel.f_19797_ + partialTicks;
            float grow = funnel.grown(t);
            // Below 1% growth, the call returns before any allocation or drawing.
            if (grow <= 0.01f) return;
            CloudtreadingDeerArt art = new CloudtreadingDeerArt();
            // At grow=1 the funnel is 7.5 tall, its radius arguments run 0.55 to 2.4, and alpha is
            // 0.95. At grow=0.5 it is 4.875 tall with 0.275 and 1.2.
            art.tornado(Vec3.f_82478_, 7.5 * (0.3 + 0.7 * grow), 0.55 * grow, 2.4 * grow,
                    t, funnel.m_19879_(), 0.95f * grow);
            art.flush(buffer, poseStack.m_85850_().m_252922_());
        }

        @Override
        public ResourceLocation m_5478_(CloudtreadingDeerTornadoEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }

    /** Gust: spiralling ribbon arcs trailing behind the travel direction, fading in. */
    public static class Gust extends EntityRenderer<CloudtreadingDeerGustEntity> {
        public Gust(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(CloudtreadingDeerGustEntity blade, float yaw, float partialTicks,
                           PoseStack poseStack, MultiBufferSource buffer, int light) {
            float t = blade.f_19797_ + partialTicks;
            // The gust fades in over three time units; at t=1.5 its alpha is 0.45.
            float fade = Math.min(1f, t / 3f);
            CloudtreadingDeerArt art = new CloudtreadingDeerArt();
            art.gust(Vec3.f_82478_, blade.direction(), t, blade.isBlood(), 0.9f * fade);
            art.flush(buffer, poseStack.m_85850_().m_252922_());
        }

        @Override
        public ResourceLocation m_5478_(CloudtreadingDeerGustEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }

    /** Blood ball: a globe of billboarded puffs with orbiting droplets, growing in. */
    public static class BloodBall extends EntityRenderer<CloudtreadingDeerBloodBallEntity> {
        public BloodBall(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(CloudtreadingDeerBloodBallEntity ball, float yaw, float partialTicks,
                           PoseStack poseStack, MultiBufferSource buffer, int light) {
            float t = ball.f_19797_ + partialTicks;
            // The ball grows over eight time units, centered 0.4 up. At t=4 its radius is 0.25.
            // Alpha stays at 1.
            float grow = Math.min(1f, t / 8f);
            CloudtreadingDeerArt art = new CloudtreadingDeerArt();
            art.bloodBall(new Vec3(0, 0.4, 0), 0.5 * grow, t, ball.m_19879_(), 1f);
            art.flush(buffer, poseStack.m_85850_().m_252922_());
        }

        @Override
        public ResourceLocation m_5478_(CloudtreadingDeerBloodBallEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }

    /** Blood pool: a flat ragged disc on the ground, scaled by its spread. */
    public static class Pool extends EntityRenderer<CloudtreadingDeerPoolEntity> {
        public Pool(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(CloudtreadingDeerPoolEntity pool, float yaw, float partialTicks,
                           PoseStack poseStack, MultiBufferSource buffer, int light) {
            float t = pool.f_19797_ + partialTicks;
            float spread = pool.spread(t);
            if (spread <= 0.01f) return;
            CloudtreadingDeerArt art = new CloudtreadingDeerArt();
            // Alpha reaches 1 once spread passes 2/3; for example, a spread of 0.4 gives alpha
            // 0.6.
            art.pool(Vec3.f_82478_, pool.radius() * spread, t, pool.m_19879_(),
                    Math.min(1f, spread * 1.5f));
            art.flush(buffer, poseStack.m_85850_().m_252922_());
        }

        @Override
        public ResourceLocation m_5478_(CloudtreadingDeerPoolEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }

    /**
     * Holds only nested renderer classes, so it is never instantiated.
     */
    private CloudtreadingDeerEffectRenderers() {
    }
}
