package com.elneren.wukong.client.boss.blackbear;

import com.elneren.wukong.boss.blackbear.BlackBearFireEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the black bear's fire.
 *
 * <p>Pillar style (style 0): a pulsing warning mark on the ground while the column has no height yet,
 * then a rising column of stacked flames with glows and a ring of flames around its rim.
 *
 * <p>Field style: a flat glow with flames scattered at pseudo-random points inside the radius,
 * fading in at the start and out at the end of the fire's life.
 */
public class BlackBearFireRenderer extends EntityRenderer<BlackBearFireEntity> {

    private static final Vector3f UP = new Vector3f(0, 1, 0);
    private static final Vector3f FLAT_A = new Vector3f(1, 0, 0);
    private static final Vector3f FLAT_B = new Vector3f(0, 0, 1);

    public BlackBearFireRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(BlackBearFireEntity fire, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        float age = fire.f_19797_ + partialTick;
        float radius = fire.getRadius();
        // Depends only on the entity, so flame angles and phases stay the same from frame to frame
        // and differ between fires.
        int seed = fire.m_19879_() * 31;
        VertexConsumer flames = buffers.m_6299_(Sheets.m_110790_());
        // Style 0 is the pillar; every other value draws the field.
        if (fire.getStyle() == 0) {
            renderPillar(fire, age, radius, seed, poseStack, buffers, flames);
        } else {
            renderField(fire, age, radius, seed, poseStack, buffers, flames);
        }
    }

    /** A flame column growing from the ground. */
    private void renderPillar(BlackBearFireEntity fire, float age, float radius, int seed,
                              PoseStack poseStack, MultiBufferSource buffers, VertexConsumer flames) {
        float height = fire.columnHeight(age);
        // The max avoids dividing by zero or by a delay below 1. With delay 20, ring is 0.5 at age
        // 10.
        float ring = Mth.m_14036_(age / Math.max(1.0F, fire.getDelay()), 0f, 1f);
        VertexConsumer glow = buffers.m_6299_(FireArt.GLOW);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        Vector3f groundOffset = new Vector3f(0, 0.06f, 0);
        // Returns early, so the column parts below never draw with zero or negative height.
        if (height <= 0f) {
            // the warning mark on the ground before the column rises — pulses over time
            float pulse = 0.7f + 0.3f * Mth.m_14031_(age * 1.3f);
            FireArt.ring(pose, glow, groundOffset, FLAT_A, FLAT_B,
                    radius, 0.25f, 0xFF5A10, 0.8f * ring * pulse);
            FireArt.glow(pose, glow, groundOffset, FLAT_A, FLAT_B, radius * 0.9f, 0xFF3A08, 0.45f * ring);
            // small flames around the mark
            for (int i = 0; i < 4; i++) {
                // Quarter turns of pi/2 give four flames. The int seed rotates the whole set
                // differently for each fire.
                float a = i * 1.5707964F + seed;
                Vector3f at = new Vector3f(Mth.m_14089_(a) * radius * 0.6f, 0, Mth.m_14031_(a) * radius * 0.6f);
                FireArt.flame(poseStack.m_85850_(), flames, at, UP, 0.35f, 0.35f * ring, a,
                        2, i + (int) (age / 3));
            }
            return;
        }

        // Column top in blocks. For example, height 1 gives 4.8.
        float column = 4.8F * height;

        // glow on the ground beneath the column
        FireArt.glow(pose, glow, groundOffset, FLAT_A, FLAT_B, radius * 1.8f, 0xFF4A08, 0.75f * height);

        // crossed vertical glows at three heights along the column
        for (int i = 0; i < 3; i++) {
            // Glows sit at 20%, 50% and 80% of the column, with sizes shrinking from 1.1 to 0.7 of
            // the radius. Each pair uses two upright planes at right angles.
            float y = column * (0.2f + 0.3f * i);
            FireArt.glow(pose, glow, new Vector3f(0, y, 0), FLAT_A, UP,
                    radius * (1.1f - 0.2f * i), 0xFF8A20, 0.35f * height);
            FireArt.glow(pose, glow, new Vector3f(0, y, 0), FLAT_B, UP,
                    radius * (1.1f - 0.2f * i), 0xFF8A20, 0.35f * height);
        }

        // the column itself: overlapping flame segments, widest at the base
        int stacks = 4;
        for (int i = 0; i < stacks; i++) {
            // With column 4.8, segment i starts at 1.02 * i and is 1.92 tall, so each segment
            // overlaps the next. The top one ends near 4.98 before tremble.
            float y = column * i / stacks * 0.85f;
            float h = column / stacks * 1.6f;             // segments overlap
            // The width factors run 1.0, 0.84, 0.68 and 0.52 of radius * 2.1.
            float w = radius * 2.1f * (1f - 0.16f * i);   // narrower towards the top
            float tremble = 0.9f + 0.15f * Mth.m_14031_(age * 0.9f + i * 1.3f);
            FireArt.flame(poseStack.m_85850_(), flames, new Vector3f(0, y, 0), UP,
                    w, h * tremble, i * 0.7f + seed, 3, i + (int) (age / 2));
        }

        // flames around the rim
        for (int i = 0; i < 6; i++) {
            float a = i * 6.2831855F / 6.0F + seed;
            Vector3f at = new Vector3f(Mth.m_14089_(a) * radius * 0.85f, 0, Mth.m_14031_(a) * radius * 0.85f);
            FireArt.flame(poseStack.m_85850_(), flames, at, UP, 0.7f, 1.0f * height,
                    a, 2, i + (int) (age / 3));
        }
    }

    /** Burning patch: a ground glow with flames scattered inside the radius. */
    private void renderField(BlackBearFireEntity fire, float age, float radius, int seed,
                             PoseStack poseStack, MultiBufferSource buffers, VertexConsumer flames) {
        float life = fire.getLife();
        float fadeIn = Mth.m_14036_(age / 8f, 0f, 1f);
        float fadeOut = Mth.m_14036_((life - age) / 30f, 0f, 1f);
        float strength = fadeIn * fadeOut;
        // Zero at age 0 and from age == life onward, so nothing is drawn then.
        if (strength <= 0) {
            return;
        }

        VertexConsumer glow = buffers.m_6299_(FireArt.GLOW);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        FireArt.glow(pose, glow, new Vector3f(0, 0.05f, 0), FLAT_A, FLAT_B,
                radius * 1.15f, 0xFF3A08, 0.55f * strength);

        // flames at pseudo-random angles and radii, so the patch is not a ring
        int tongues = 3 + (int) (radius * 3);
        for (int i = 0; i < tongues; i++) {
            float a = hash(seed + i * 7) * 6.2831855F;
            // Taking the square root spreads the points evenly over the disc's area instead of
            // bunching them near the centre.
            float r = (float) Math.sqrt(hash(seed + i * 13)) * radius;
            float shimmer = 0.7f + 0.35f * Mth.m_14031_(age * (0.7f + 0.2f * hash(seed + i)) + i * 2.1f);
            Vector3f at = new Vector3f(Mth.m_14089_(a) * r, 0, Mth.m_14031_(a) * r);
            float flameHeight = (0.55f + 0.5f * hash(seed + i * 3)) * shimmer * strength;
            FireArt.flame(poseStack.m_85850_(), flames, at, UP, 0.75f, flameHeight,
                    a, 2, i + (int) (age / 3));
        }
    }

    /** Integer hash mapped to [0, 1]. */
    private static float hash(int n) {
        // Overflow in these int products wraps, and the mixing relies on that. The mask drops the
        // sign bit, so the result runs from 0 to 1. The same n always gives the same value.
        n = (n << 13) ^ n;
        return ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / (float) 0x7fffffff;
    }

    @Override
    public ResourceLocation m_5478_(BlackBearFireEntity fire) {
        return TextureAtlas.f_118259_;
    }
}
