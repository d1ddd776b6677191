/*
 * Renders a storm of paper pages around the storm entity. Each of 64 pages has a fixed random
 * orbit, and the entity's state and the ticks spent in it choose the shape: a growing ball (state
 * 0), a blend from ball to a spinning ring (state 1), or a strike where the ring widens, sinks and
 * fades (state 2). While gathering, and for ten ticks after, a camera-facing glow quad marks the
 * ball's centre. All values are recomputed each frame from ticks plus partial tick, so nothing is
 * kept between frames.
 */
package com.elneren.wukong.client.boss.nonvoid;

import com.elneren.wukong.boss.nonvoid.NonVoidStormEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class NonVoidStormRenderer extends EntityRenderer<NonVoidStormEntity> {
    private static final int PAGES = 64;
    // per page: orbit phase, orbit speed, height/radius fraction, size scale,
    // ball latitude (-1..1), starting roll
    private static final float[][] SEEDS = new float[PAGES][6];

    static {
        // A fixed seed gives every storm and every run the same page layout.
        Random r = new Random(1234L);
        for (int i = 0; i < PAGES; i++) {
            SEEDS[i][0] = r.nextFloat() * 6.2831855f;
            SEEDS[i][1] = 0.22f + r.nextFloat() * 0.22f;
            SEEDS[i][2] = r.nextFloat();
            SEEDS[i][3] = 0.6f + r.nextFloat() * 0.4f;
            SEEDS[i][4] = r.nextFloat() * 2f - 1f;
            SEEDS[i][5] = r.nextFloat() * 360f;
        }
    }

    public NonVoidStormRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    // Pages fly well outside the entity's bounding box, so never cull.
    @Override
    public boolean m_5523_(NonVoidStormEntity storm, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(NonVoidStormEntity storm, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        float t = storm.f_19797_ + partialTick;
        float age = storm.stateAge(partialTick);
        int state = storm.state();
        VertexConsumer consumer = buffers.m_6299_(NonVoidPageRenderer.PAPER);

        // per-state dynamics: ball radius scale, ball-to-ring blend 0..1, strike progress 0..1
        float ball = state == 0 ? 0.25f + 0.85f * Mth.m_14036_(age / 30f, 0f, 1f) : 1.1f;
        // Ball-to-ring blend is 0 while gathering, ramps over the first 10 ticks of state 1, and
        // stays 1 afterwards, including during the strike.
        float flat = state == 0 ? 0f
                : (state == 1 ? Mth.m_14036_(age / 10f, 0f, 1f) : 1f);
        // The strike runs over 26 ticks; at age 13 the progress is 0.5.
        float strike = state == 2 ? Mth.m_14036_(age / 26f, 0f, 1f) : 0f;
        // pages appear one by one, in index order, while gathering
        int shown = state == 0 ? Math.min(PAGES, 12 + (int) (age * 1.6f)) : PAGES;

        // Only the first shown seeds are drawn. At gathering age 10 that is 12 + 16 = 28 pages;
        // all 64 appear once age reaches about 32.5. The ball radius grows from 0.25 to 1.1 over
        // 30 ticks, matching the fixed 1.1 used later, so there is no jump.
        for (int i = 0; i < shown; i++) {
            float[] s = SEEDS[i];
            // During the strike the orbit speed drops to 20% of normal at full progress.
            float angle = s[0] + t * s[1] * (state == 2 ? (1f - strike * 0.8f) : 1f);
            float yn = s[4]; // -1..1 sphere latitude
            // Circle radius at latitude yn on a unit sphere; it is clamped at 0 so a latitude of
            // ±1 cannot give a negative root.
            float ring = Mth.m_14116_(Math.max(0f, 1f - yn * yn));
            // position on the storm ball
            float bx = Mth.m_14089_(angle) * ring * ball * s[3];
            float bz = Mth.m_14031_(angle) * ring * ball * s[3];
            float by = yn * ball * s[3];
            // spin ring: pages at scattered heights and radii
            float sy = s[2] * 3.6f;
            float sr = (0.45f + 1.75f * s[2]) * s[3] * 2.2f / 2.2f;
            float sx = Mth.m_14089_(angle) * sr;
            float sz = Mth.m_14031_(angle) * sr;
            // strike: pages spread outward and drop
            float fx = sx, fz = sz, fy = sy;
            if (strike > 0f) {
                float swept = 1f + strike * 0.5f;
                fx *= swept;
                fz *= swept;
                // Height falls quadratically to zero, plus a small per-page wobble, so at full
                // strike the pages lie near y = 0.
                fy = sy * (1f - strike * strike) + Mth.m_14031_(t * 0.3f + i) * 0.1f * strike;
            }
            // flat blends each page from its ball position to its ring or strike position; at 0.5
            // it sits midway.
            float x = Mth.m_14179_(flat, bx, fx);
            float y = Mth.m_14179_(flat, by, fy);
            float z = Mth.m_14179_(flat, bz, fz);
            // Alpha stays 1 until strike passes 0.375, then fades linearly to 0 at the end of the
            // strike.
            float alpha = state == 2 ? Mth.m_14036_((1f - strike) * 1.6f, 0f, 1f) : 1f;

            poseStack.m_85836_();
            poseStack.m_252880_(x, y, z);
            poseStack.m_252781_(Axis.f_252436_.m_252961_(-angle)); // tangent to the orbit
            poseStack.m_252781_(Axis.f_252403_.m_252977_(s[5] + t * 23f)); // own spin
            poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(t * 0.7f + i) * 40f)); // flutter
            NonVoidPageRenderer.quad(consumer, poseStack, 0.17f, 0.23f, 1f, 0.98f, 0.92f, alpha);
            poseStack.m_85849_();
        }

        // The gather glow: the storm ball's heart, camera-facing
        if (state == 0 || (state == 1 && age < 10f)) {
            // While gathering, the glow rises from a floor of 0.2 to 1 over 20 ticks. In state 1
            // it fades from 1 to 0 across the same 10 ticks that the ring blend takes.
            float glow = state == 0 ? Mth.m_14036_(age / 20f, 0.2f, 1f)
                    : 1f - age / 10f;
            poseStack.m_85836_();
            // Applies the camera orientation so the glow quad always faces the viewer.
            poseStack.m_252781_(this.f_114476_.m_253208_());
            float size = 1.6f * ball;
            poseStack.m_85841_(size, size, size);
            NonVoidPageRenderer.quad(buffers.m_6299_(NonVoidPageRenderer.GLOW), poseStack, 0.5f, 0.5f,
                    glow, glow * 0.95f, glow * 0.8f, 1f);
            poseStack.m_85849_();
        }

        super.m_7392_(storm, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(NonVoidStormEntity entity) {
        return NonVoidPageRenderer.PAGE;
    }
}
