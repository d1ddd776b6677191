/*
 * On each frame the cloud's thickness gates drawing and its radius sets the puff count, spread and
 * size. A seed from the entity's m_19879_ value feeds hash, so every puff keeps the same place,
 * height and spin from frame to frame. Each puff is translated, turned to face the camera, rolled,
 * and written as one quad through quad and vertex.
 */
package com.elneren.wukong.client.boss.centipedeguai;

import com.elneren.wukong.boss.centipedeguai.CentipedeGuaiPoisonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The venom cloud: a cluster of camera-facing puffs whose count and size follow the cloud's
 * radius and whose alpha follows its thickness.
 */
public class CentipedeGuaiPoisonRenderer extends EntityRenderer<CentipedeGuaiPoisonEntity> {
    static final ResourceLocation PUFF = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/centipede_guai/poison.png");

    public CentipedeGuaiPoisonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(CentipedeGuaiPoisonEntity cloud, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        float thick = cloud.thickness(partialTick);
        // At a thickness of 0.02 or below, nothing is drawn.
        if (thick <= 0.02f) {
            return;
        }
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(PUFF));
        float age = cloud.f_19797_ + partialTick;
        float radius = cloud.radius();
        // The cast truncates, so radius 2 gives 9 puffs and radius 0.3 gives 3.
        int count = 3 + (int) (radius * 3);
        int seed = cloud.m_19879_() * 37;
        for (int i = 0; i < count; i++) {
            //each puff has its own seeded place in the cloud, and a slow swirl
            float a = hash(seed + i * 7) * 6.2831855f;
            // The square root of a uniform value spreads puffs evenly over the disc's area instead
            // of bunching them at the centre, out to 0.85 of the radius.
            float r = (float) Math.sqrt(hash(seed + i * 13)) * radius * 0.85f;
            float drift = age * 0.01f * (0.5f + hash(seed + i));
            float x = Mth.m_14089_(a + drift) * r;
            float z = Mth.m_14031_(a + drift) * r;
            float y = 0.35f + hash(seed + i * 3) * 0.9f + Mth.m_14031_(age * 0.05f + i) * 0.12f;
            // With hash 0.5, thickness 1 and radius 2, the size is 1.35 × 1 × 1 = 1.35; below a
            // radius of about 1.43 the last factor shrinks it.
            float size = (0.9f + hash(seed + i * 5) * 0.9f) * (0.7f + 0.3f * thick)
                    * Math.min(1, radius * 0.7f);
            poseStack.m_85836_();
            poseStack.m_252880_(x, y, z);
            poseStack.m_252781_(f_114476_.m_253208_()); //face the viewer
            // Roll speed and direction come from hash − 0.5, so some puffs turn one way and some
            // the other, and i × 50 spreads their starting angles.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(age * (hash(seed + i * 11) - 0.5f) * 4 + i * 50));
            // Alpha is thickness × 200 truncated, so a full cloud draws at 200 of 255.
            quad(vc, poseStack.m_85850_(), size, (int) (thick * 200), light);
            poseStack.m_85849_();
        }
    }

    /**
     * A square of side size centred on the pose origin, with v 0 on the +h edge.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, float size, int alpha, int light) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        float h = size * 0.5f;
        vertex(vc, m, n, -h, -h, 0, 1, alpha, light);
        vertex(vc, m, n, h, -h, 1, 1, alpha, light);
        vertex(vc, m, n, h, h, 1, 0, alpha, light);
        vertex(vc, m, n, -h, h, 0, 0, alpha, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, float x, float y,
                               float u, float v, int alpha, int light) {
        vc.m_252986_(m, x, y, 0).m_6122_(255, 255, 255, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(Math.max(light, 10485920)) //a cloud you can see in the dark
                .m_252939_(n, 0, 1, 0).m_5752_();
    }

    //a stable integer noise hash mapped to [0, 1]
    private static float hash(int n) {
        // These steps overflow and wrap as Java int arithmetic does; the final mask drops the sign
        // bit so the result falls in [0, 1].
        n = (n << 13) ^ n;
        n = n * (n * n * 15731 + 789221) + 1376312589;
        return (n & 0x7fffffff) / (float) Integer.MAX_VALUE;
    }

    @Override
    public ResourceLocation m_5478_(CentipedeGuaiPoisonEntity cloud) {
        return PUFF;
    }
}
