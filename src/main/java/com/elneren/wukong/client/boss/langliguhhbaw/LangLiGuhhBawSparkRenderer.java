/*
 * Draws a frog spark with procedural ThunderArt shapes and no model. Each frame picks one of three
 * looks from the spark's burst tick and mode, queues shapes around a centre at half the entity's
 * height, and flushes them once into the buffers before the base renderer runs. Time is the tick
 * count plus partial tick, so every look moves smoothly between ticks.
 */
package com.elneren.wukong.client.boss.langliguhhbaw;

import com.elneren.wukong.boss.langliguhhbaw.LangLiGuhhBawSparkEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The frog's sparks, drawn with {@link ThunderArt}: a crackling ball for tadpoles, locusts and
 * bombs, a tightening ring for a grounded strike, and a flash (with the bolt from above, for a
 * strike) over the eight ticks after a spark bursts.
 */
public class LangLiGuhhBawSparkRenderer extends EntityRenderer<LangLiGuhhBawSparkEntity> {

    public LangLiGuhhBawSparkRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(LangLiGuhhBawSparkEntity spark, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        ThunderArt art = new ThunderArt();
        float age = spark.f_19797_ + partialTick;
        int mode = spark.mode();
        Vec3 center = new Vec3(0, spark.m_20206_() * 0.5, 0);
        // The seed changes every other tick, so the crackle flickers without strobing.
        RandomSource random = RandomSource.m_216335_((long) spark.m_19879_() * 131L + spark.f_19797_ / 2);
        int burst = spark.burstAt();
        // A negative burstAt means no burst yet. Example: four ticks after the burst t = 0.5, so
        // the glow has radius 0.6 + 0.8 = 1.4 at alpha 0.4; from eight ticks on t stays 1 and
        // every alpha is 0.
        if (burst >= 0) {
            float t = Mth.m_14036_((age - burst) / 8.0F, 0.0F, 1.0F);
            art.glowBall(center, 0.6 + 1.6 * t, ThunderArt.GOLD, 0.8F * (1.0F - t));
            art.coreBall(center, 0.3 + 0.6 * t, ThunderArt.WHITE, 0.9F * (1.0F - t));
            if (mode == LangLiGuhhBawSparkEntity.STRIKE) {
                // The bolt runs from 14 blocks above the centre down to it and fades out with the
                // flash.
                art.bolt(random, center.m_82520_(0, 14, 0), center, 0.18, 1.0F - t, 2, true);
            }
        } else if (mode == LangLiGuhhBawSparkEntity.STRIKE) {
            // The warning ring closes in and brightens until the strike lands.
            float t = Mth.m_14036_(age / LangLiGuhhBawSparkEntity.STRIKE_DELAY, 0.0F, 1.0F);
            Vec3 ground = new Vec3(0, 0.05, 0);
            // At t = 0 the ring has radius 1.6; at t = 1 it has shrunk to 0.5, the disc's radius,
            // as the disc reaches alpha 0.5.
            art.groundRing(ground, 1.6 - 1.1 * t, 0.12, ThunderArt.GOLD, 0.3F + 0.6F * t, false);
            art.groundDisc(ground, 0.5, ThunderArt.PALE, 0.5F * t, 0.0F, false);
        } else {
            // Locusts are drawn at 0.6 scale and bombs at 1.25; any other mode that reaches this
            // branch uses 1.
            double size = mode == LangLiGuhhBawSparkEntity.LOCUST ? 0.6 : mode == LangLiGuhhBawSparkEntity.BOMB ? 1.25 : 1.0;
            float flicker = 0.8F + 0.2F * Mth.m_14031_(age * 1.7F);
            art.glowBall(center, 0.45 * size * flicker, ThunderArt.GOLD, 0.65F);
            art.coreBall(center, 0.18 * size, ThunderArt.WHITE, 0.9F);
            // Two short arcs jump off the ball.
            for (int i = 0; i < 2; i++) {
                Vec3 out = new Vec3(random.m_188500_() - 0.5, random.m_188500_() - 0.5, random.m_188500_() - 0.5);
                // An offset of almost zero is skipped, since normalising it would give no usable
                // direction.
                if (out.m_82556_() < 1.0e-4) continue;
                art.bolt(random, center, center.m_82549_(out.m_82541_().m_82490_(0.5 * size)), 0.03, 0.8F, 0, false);
            }
        }
        art.flush(buffers, poseStack.m_85850_().m_252922_());
        super.m_7392_(spark, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(LangLiGuhhBawSparkEntity spark) {
        return LangLiGuhhBawRenderer.TEXTURE;
    }
}
