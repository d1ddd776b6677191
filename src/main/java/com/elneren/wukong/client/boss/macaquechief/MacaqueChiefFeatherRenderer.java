/*
 * Draws a burst of feathers that drift outward, sway, spin and fall, fading out as entity age
 * nears 46 ticks. Each frame regenerates the same per-feather parameters from a Random seeded with
 * the entity's seed, so every position is a function of time alone and nothing is stored between
 * frames. Style 1 adds camera-oriented sparks, drawn with MacaqueChiefArt.TINT from the same
 * random stream after the feathers.
 */
package com.elneren.wukong.client.boss.macaquechief;

import com.elneren.wukong.boss.macaquechief.MacaqueChiefFeatherEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class MacaqueChiefFeatherRenderer extends EntityRenderer<MacaqueChiefFeatherEntity> {

    private static final ResourceLocation FEATHER = MacaqueChiefRenderer.tex("feather");

    public MacaqueChiefFeatherRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(MacaqueChiefFeatherEntity feathers, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Adding partialTick makes the motion smooth between ticks.
        float t = feathers.f_19797_ + partialTick;
        float life = 46.0F;
        // The raw value (46 − t)/10 is 1 at t 36 and 0 at t 46. Once fade is 0 or less the method
        // returns, and not even the super call runs.
        float fade = Mth.m_14036_((life - t) / 10.0F, 0.0F, 1.0F);
        if (fade <= 0.0F) {
            return;
        }
        float size = feathers.size();
        // Reseeding every frame and drawing values in a fixed order is what keeps each feather on
        // the same path. Adding, removing or reordering any random call below shifts every later
        // feather and spark.
        Random random = new Random(feathers.seed());
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(FEATHER));
        float drag = 0.16F;
        // Distance travelled under exponential drag: 0 at t 0, about 4.99 at t 10, approaching
        // 1/0.16 = 6.25. Outward motion therefore slows to a stop.
        float out = (1.0F - (float) Math.exp(-drag * t)) / drag;
        for (int i = 0; i < feathers.count(); i++) {
            double angle = random.nextDouble() * 6.2831855F;
            float speed = (0.12F + random.nextFloat() * 0.30F) * size;
            float rise = (random.nextFloat() * 0.35F - 0.05F) * size;
            float fall = 0.025F + random.nextFloat() * 0.020F;
            float phase = random.nextFloat() * 6.2831855F;
            float rock = 0.15F + random.nextFloat() * 0.20F;
            // Feathers grow in over the first 2 ticks (0.4 + 0.3t reaches 1 at t 2). They shrink
            // to 60% of full size as fade drops to 0.
            float scale = (0.28F + random.nextFloat() * 0.22F) * size
                    * Math.min(1.0F, 0.4F + t * 0.3F) * (0.6F + 0.4F * fade);
            float spinRate = (random.nextFloat() - 0.5F) * 30.0F;

            // Outward drift plus a side sway of amplitude 0.15 that ramps in over the first 10
            // ticks.
            float x = (float) Math.cos(angle) * speed * out
                    + Mth.m_14031_(t * rock + phase) * 0.15F * Math.min(1.0F, t / 10.0F);
            float z = (float) Math.sin(angle) * speed * out
                    + Mth.m_14089_(t * rock * 0.8F + phase) * 0.15F * Math.min(1.0F, t / 10.0F);
            // Falling begins at t 6 at a constant per-feather rate, so y keeps dropping after the
            // outward drift has stalled.
            float y = rise * out - fall * Math.max(0.0F, t - 6.0F);

            // The push and pop around each feather keep its translation and rotations from
            // carrying over to the next feather.
            poseStack.m_85836_();
            poseStack.m_252880_(x, y, z);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(phase * 57.0F + t * spinRate));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(60.0F + Mth.m_14031_(t * rock * 2.0F + phase) * 35.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14089_(t * rock * 1.7F + phase) * 25.0F));
            feather(poseStack.m_85850_(), consumer, scale, packedLight);
            poseStack.m_85849_();
        }

        if (feathers.style() == 1) {
            VertexConsumer tint = buffers.m_6299_(MacaqueChiefArt.TINT);
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            // The angle read from f_114476_.f_114358_ is turned from degrees into radians by
            // 0.017453292. (rx, rz) is the horizontal direction each spark's width is laid along.
            float cameraYaw = f_114476_.f_114358_.m_90590_() * 0.017453292F;
            float rx = Mth.m_14089_(cameraYaw);
            float rz = Mth.m_14031_(cameraYaw);
            // Half as many sparks as feathers by integer division, e.g. 7 for 15, drawn from where
            // the feather random calls left off.
            for (int i = 0; i < feathers.count() / 2; i++) {
                double angle = random.nextDouble() * 6.2831855F;
                float speed = (0.10F + random.nextFloat() * 0.25F) * size;
                float x = (float) Math.cos(angle) * speed * out;
                float z = (float) Math.sin(angle) * speed * out;
                float y = random.nextFloat() * 0.5F * out * size + 0.01F * t;
                float s = 0.05F + random.nextFloat() * 0.05F;
                // Adding i to the phase makes the sparks flicker out of step with one another.
                float a = fade * (0.6F + 0.4F * Mth.m_14031_(t * 0.8F + i));
                // Bottom corners use 0xFF2A18 and top corners 0xFF8A40, so each spark is a color
                // gradient from bottom to top.
                MacaqueChiefArt.vertex(tint, matrix, x - rx * s, y - s, z - rz * s, 0xFF2A18, a);
                MacaqueChiefArt.vertex(tint, matrix, x + rx * s, y - s, z + rz * s, 0xFF2A18, a);
                MacaqueChiefArt.vertex(tint, matrix, x + rx * s, y + s, z + rz * s, 0xFF8A40, a);
                MacaqueChiefArt.vertex(tint, matrix, x - rx * s, y + s, z - rz * s, 0xFF8A40, a);
            }
        }
        super.m_7392_(feathers, yaw, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * Centered quad in the local XY plane, length tall and half as wide, facing +Z; v runs from 1
     * at the bottom to 0 at the top.
     */
    private static void feather(PoseStack.Pose pose, VertexConsumer consumer, float length, int light) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        float w = length * 0.5F;
        float h = length;
        vert(consumer, matrix, normal, -w * 0.5F, -h * 0.5F, 0.0F, 1.0F, light);
        vert(consumer, matrix, normal, w * 0.5F, -h * 0.5F, 1.0F, 1.0F, light);
        vert(consumer, matrix, normal, w * 0.5F, h * 0.5F, 1.0F, 0.0F, light);
        vert(consumer, matrix, normal, -w * 0.5F, h * 0.5F, 0.0F, 0.0F, light);
    }

    /**
     * Opaque white vertex color, so the texture shows unchanged; it is lit with the entity's
     * packed light and overlay OverlayTexture.f_118083_.
     */
    private static void vert(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                             float x, float y, float u, float v, int light) {
        consumer.m_252986_(matrix, x, y, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(MacaqueChiefFeatherEntity feathers) {
        return FEATHER;
    }
}
