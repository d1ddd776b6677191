/*
 * Draws the fog entity as three stacked horizontal haze discs of position-color quads on the
 * shared tint layer. Each disc is a fan of segments whose centre vertex carries the layer's alpha
 * and whose rim vertices carry zero, so colour fades outward. The rim radius wobbles over time,
 * and the fog's current thickness scales every alpha.
 */
package com.elneren.wukong.client.boss.fungiwoman;

import com.elneren.wukong.boss.fungiwoman.FungiwomanFogEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Draws the spore fog as three stacked, slowly turning haze discs that fade
 * from the centre to a wavy rim, scaled by the fog's thickness.
 */
public class FungiwomanFogRenderer extends EntityRenderer<FungiwomanFogEntity> {

    private static final int HAZE = 0x9CC43C;
    private static final int HAZE_DARK = 0x5E7A22;
    private static final int SEGMENTS = 28;

    public FungiwomanFogRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0f;
    }

    @Override
    public void m_7392_(FungiwomanFogEntity fog, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buf, int packedLight) {
        float thick = fog.thickness(pt);
        // At or below this thickness nothing is drawn, and the superclass call at the end is
        // skipped as well.
        if (thick <= 0.01f) {
            return;
        }
        float r = fog.radius();
        float age = fog.f_19797_ + pt;
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buf.m_6299_(FungiwomanArt.TINT);

        // three haze layers — dark base, lighter ones above, alternating spin
        for (int ring = 0; ring < 3; ring++) {
            // Ring 0 sits at height 0.06 with full radius, the dark colour and alpha 0.34×thick.
            // Ring 1 sits at 0.41 with 0.82×r and 0.25×thick, and ring 2 at 0.76 with 0.64×r and
            // 0.16×thick. Even rings turn one way at 0.01 rad per tick and the odd ring turns the
            // other way.
            float ratio = 0.06f + ring * 0.35f;
            float rr = r * (1f - ring * 0.18f);
            float rot = age * 0.01f * (ring % 2 == 0 ? 1 : -1);
            float a = (0.34f - ring * 0.09f) * thick;
            int color = ring == 0 ? HAZE_DARK : HAZE;
            for (int s = 0; s < SEGMENTS; s++) {
                float t0 = rot + 6.2831855f * s / SEGMENTS;
                float t1 = rot + 6.2831855f * (s + 1) / SEGMENTS;
                // The rim radius swings between 0.8 and 1.0 of rr, with five bumps per turn that
                // drift as age grows.
                float w0 = rr * (0.9f + 0.1f * Mth.m_14031_(t0 * 5f + age * 0.08f + ring));
                float w1 = rr * (0.9f + 0.1f * Mth.m_14031_(t1 * 5f + age * 0.08f + ring));
                // The order is centre, rim, rim, centre; repeating the centre makes each quad one
                // triangle of the fan.
                FungiwomanArt.vertex(vc, pose, 0f, ratio, 0f, color, a);
                FungiwomanArt.vertex(vc, pose, Mth.m_14089_(t0) * w0, ratio,
                        Mth.m_14031_(t0) * w0, color, 0f);
                FungiwomanArt.vertex(vc, pose, Mth.m_14089_(t1) * w1, ratio,
                        Mth.m_14031_(t1) * w1, color, 0f);
                FungiwomanArt.vertex(vc, pose, 0f, ratio, 0f, color, a);
            }
        }
        super.m_7392_(fog, yaw, pt, poseStack, buf, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(FungiwomanFogEntity fog) {
        return FungiwomanRenderer.TEXTURE;
    }
}
