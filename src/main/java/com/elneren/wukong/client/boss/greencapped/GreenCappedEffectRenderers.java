package com.elneren.wukong.client.boss.greencapped;

import com.elneren.wukong.boss.greencapped.GreenCappedEmberEntity;
import com.elneren.wukong.boss.greencapped.GreenCappedFlameEntity;
import com.elneren.wukong.boss.greencapped.GreenCappedRingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Green-Capped boss effect renderers: {@link GreenCappedRingEntity} is drawn as a
 * spinning wheel of fire, {@link GreenCappedFlameEntity} as fire rising from the
 * ground and {@link GreenCappedEmberEntity} as a streaking fireball.
 */
final class GreenCappedEffectRenderers {

    static class RingRenderer extends EntityRenderer<GreenCappedRingEntity> {

        private final GreenCappedRingModel model;

        RingRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.model = new GreenCappedRingModel(context.m_174023_(GreenCappedRingModel.LAYER));
        }

        @Override
        public void m_7392_(GreenCappedRingEntity ring, float entityYaw, float partialTick, PoseStack poseStack,
                           MultiBufferSource buffers, int light) {
            // Ticks plus partialTick, so the animation advances smoothly between ticks.
            float age = ring.f_19797_ + partialTick;
            // Spin and yaw blend last tick's value with this tick's by partialTick.
            float spin = Mth.m_14179_(partialTick, ring.spinO, ring.spin);
            float yaw = Mth.m_14179_(partialTick, ring.f_19859_, ring.m_146908_());
            // Only mode 2 grows in; every other mode draws at full radius from the first frame.
            boolean wheel = ring.getMode() == 2;
            // In wheel mode the ring grows to full size over its first ticks.
            float grow = wheel ? Mth.m_14036_(age / 8.0F, 0.15F, 1.0F) : 1.0F;
            // Example: at age 4 grow is 0.5, halving the radius. Below age 1.2 the 0.15 floor
            // applies, and from age 8 on it stays 1.
            float radius = ring.radius() * grow;

            // A ring that is not burning is drawn at 0.55 strength instead of 1.
            GreenCappedRenderer.drawWheel(model, poseStack, buffers, yaw, spin, radius, age,
                    ring.isBurning() ? 1.0F : 0.55F, true);
            super.m_7392_(ring, entityYaw, partialTick, poseStack, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(GreenCappedRingEntity ring) {
            return GreenCappedRenderer.TEXTURE;
        }
    }

    /**
     * Fire rising from the ground, built entirely from light quads - multiple
     * tongues for volume plus a pulsing height, so it reads as billowing flame
     * rather than a static pillar.
     */
    static class FlameRenderer extends EntityRenderer<GreenCappedFlameEntity> {

        FlameRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(GreenCappedFlameEntity flame, float entityYaw, float partialTick, PoseStack poseStack,
                           MultiBufferSource buffers, int light) {
            float strength = flame.strength(partialTick);
            // Near-zero strength draws nothing, in line with the 0.01 alpha cutoff in
            // GreenCappedFire.flame.
            if (strength <= 0.01F) {
                return;
            }
            float age = flame.f_19797_ + partialTick;
            // Seeded from the entity id, so each flame keeps its own layout from frame to frame;
            // id 10 gives 3.7.
            float seed = flame.m_19879_() * 0.37F;
            // Built per frame, because the constructor captures the current camera. Nothing is
            // drawn until flush.
            GreenCappedFire fire = new GreenCappedFire();

            fire.groundGlow(Vec3.f_82478_, 0.75, GreenCappedFire.ORANGE, 0.5F * strength);
            // Several overlapping tongues so the silhouette churns instead of
            // showing a single straight color edge.
            for (int i = 0; i < 3; i++) {
                // Steps of 2.1 rad, about 120 degrees, spread the three tongue roots around a
                // 0.3-block circle.
                double angle = seed + i * 2.1;
                Vec3 base = new Vec3(Math.cos(angle) * 0.3, 0.02, Math.sin(angle) * 0.3);
                // Height runs 0.2 to 0.9 blocks times strength. It depends only on seed and i, so
                // it stays fixed while the pulse inside flame() animates.
                double height = (0.55 + 0.35 * Math.sin(seed * 3.0 + i)) * strength;
                fire.flame(base, height, 0.42, age, seed + i * 1.9F, 0.9F * strength);
            }
            // Positions so far are relative to the entity origin; flush applies the current pose.
            fire.flush(buffers, poseStack.m_85850_().m_252922_());
            super.m_7392_(flame, entityYaw, partialTick, poseStack, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(GreenCappedFlameEntity flame) {
            // Fire quads are written with position and color only, no texture coordinates.
            return TextureAtlas.f_118259_;
        }
    }

    /**
     * An ember: a streaking fireball seen from any angle.
     */
    static class EmberRenderer extends EntityRenderer<GreenCappedEmberEntity> {

        EmberRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(GreenCappedEmberEntity ember, float entityYaw, float partialTick, PoseStack poseStack,
                           MultiBufferSource buffers, int light) {
            float age = ember.f_19797_ + partialTick;
            Vec3 motion = ember.m_20184_();
            GreenCappedFire fire = new GreenCappedFire();

            // Long hot streak trailing behind the travel direction.
            Vec3 tail = motion.m_82556_() < 1.0E-4 ? new Vec3(0.0, -0.6, 0.0) : motion.m_82541_().m_82490_(-1.4);
            // Below a squared speed of 1.0E-4 the tail hangs straight down 0.6 blocks; otherwise
            // it points 1.4 blocks against the motion. The streak fades from 0.7 at the ember to 0
            // at the tail end.
            fire.streak(Vec3.f_82478_, tail, 0.45, GreenCappedFire.GLOW, 0.7F, 0.0F, true);
            // Bright core and a flame around it.
            fire.halo(Vec3.f_82478_, 0.32, GreenCappedFire.HOT, 0.95F);
            // Entity id as phase keeps separate embers from flickering in step.
            fire.flame(new Vec3(0.0, -0.15, 0.0), 0.5, 0.3, age, ember.m_19879_(), 0.9F);
            fire.flush(buffers, poseStack.m_85850_().m_252922_());
            super.m_7392_(ember, entityYaw, partialTick, poseStack, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(GreenCappedEmberEntity ember) {
            return TextureAtlas.f_118259_;
        }
    }

    private GreenCappedEffectRenderers() {}
}
