/*
 * Draws a wave entity's ring each frame from its age, including the partial tick. It skips the
 * frame once the wave's alpha reaches zero. Otherwise it gets the radius and half-width from the
 * entity and chooses a segment count, then switches on the style to draw layered bands and streaks
 * through HeavenlyKingsGlow. Styles 1, 2 and 4 share a glow buffer fetched before the switch.
 * Style 3 and the default branch fetch their own buffers on the core and glow layers.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws an expanding ground ring in one of several styles: a band fading out
 * to both sides of the current radius, with streaks or shards riding it.
 */
public class HeavenlyKingsWaveRenderer extends EntityRenderer<HeavenlyKingsWaveEntity> {

    public HeavenlyKingsWaveRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(HeavenlyKingsWaveEntity wave, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // Adding the partial tick lets the radius and flicker move smoothly between game ticks.
        float age = wave.f_19797_ + partial;
        float alpha = wave.alpha(age);
        // This also skips the base renderer call at the end.
        if (alpha <= 0) return;
        double radius = wave.radiusAt(age);
        // Mode 2 widens the band: a width of 0.5 gives a half-width of 0.8.
        double half = wave.getWidth() * (wave.getMode() == 2 ? 1.6 : 1.0);
        // The inner edge is clamped at the centre: radius 0.3 with half 0.8 gives inner 0 and
        // outer 1.1.
        double inner = Math.max(0, radius - half), outer = radius + half;
        // More segments for larger rings, within bounds.
        int segs = Mth.m_14045_(Mth.m_14165_(radius * 9), 24, 180);
        // segs is nine per block of radius, rounded up and kept within 24 to 180: radius 5 gives
        // 45, radius 2 gives 24 and radius 25 gives 180.
        double step = Math.PI * 2 / segs;
        Matrix4f mat = pose.m_85850_().m_252922_();
        // Styles 0 and 3 fetch their own buffers below.
        int style = wave.getStyle();
        // glow stays null for styles 0 and 3, so only branches 1, 2 and 4 may write to it.
        VertexConsumer glow = style != 3 && style != 0 ? buffers.m_6299_(HeavenlyKingsGlow.GLOW) : null;

        switch (wave.getStyle()) {
            case 1 -> {
                // Three trailing rings, with rising streaks on the front one.
                for (int i = 0; i < 3; i++) {
                    // Each trailing ring sits 0.9 behind the one before it. At radius 1.5, rings
                    // are drawn at 1.5 and 0.6, and the third (at -0.3) is skipped.
                    double r = radius - i * 0.9;
                    if (r <= 0.2) continue;
                    // The three rings get 1, 0.7 and 0.4 of the wave's alpha.
                    float va = alpha * (1f - i * 0.3f);
                    // The inner band ramps from zero up to its peak at r, and the outer band ramps
                    // back down, so each ring is brightest on its line.
                    HeavenlyKingsGlow.band(mat, glow, r - 0.35, r, 0.4 + i * 0.1, segs,
                            i == 0 ? 0xFFE8A0 : 0x7FE0C0, 0, 0.6f * va);
                    HeavenlyKingsGlow.band(mat, glow, r, r + 0.35, 0.4 + i * 0.1, segs,
                            i == 0 ? 0xFFE8A0 : 0x7FE0C0, 0.6f * va, 0);
                }
                // Streaks stand on every other segment, at the segment's middle angle. Their width
                // is 1.2 times one segment's arc length.
                for (int i = 0; i < segs; i += 2) {
                    double a = (i + 0.5) * step;
                    Vec3 mid = new Vec3(Math.cos(a) * radius, 0.1, Math.sin(a) * radius);
                    // Height runs from 0.3 to 1.5 in eight lobes around the ring and shifts with
                    // age. The 2.2 factor makes streaks 0.66 to 3.3 tall.
                    double tall = 0.9 + 0.6 * Math.sin(a * 8 + age * 0.9);
                    HeavenlyKingsGlow.streak(mat, glow, mid, mid.m_82520_(0, tall * 2.2, 0),
                            (float) (step * radius * 1.2), 0xFFF0B0, 0.4f * alpha, 0);
                }
            }
            case 2 -> {
                // A band with flickering flames on every segment, over a bright core line.
                HeavenlyKingsGlow.band(mat, glow, inner, radius, 0.07, segs, 0xFF6A18, 0, 0.45f * alpha);
                HeavenlyKingsGlow.band(mat, glow, radius, outer, 0.07, segs, 0xFF6A18, 0.45f * alpha, 0);
                for (int i = 0; i < segs; i++) {
                    double a = (i + 0.5) * step;
                    Vec3 mid = new Vec3(Math.cos(a) * radius, 0.05, Math.sin(a) * radius);
                    // The two sines, phased by segment index, make neighbouring flames differ.
                    // flick stays between 0 and 1.2.
                    double flick = 0.6 + 0.35 * Math.sin(age * 0.55 + i * 1.7)
                            + 0.25 * Math.sin(age * 1.3 + i * 0.9);
                    float w = (float) (step * radius * 1.8);
                    HeavenlyKingsGlow.streak(mat, glow, mid, mid.m_82520_(0, flick * 1.8, 0),
                            w, 0xFF6A18, 0.6f * alpha, 0);
                    HeavenlyKingsGlow.streak(mat, glow, mid, mid.m_82520_(0, flick * 1.1, 0),
                            w * 0.5f, 0xFFD25A, 0.65f * alpha, 0);
                }
                var core = buffers.m_6299_(HeavenlyKingsGlow.CORE);
                // The core line keeps the same alpha on both edges, unlike the fading glow bands.
                HeavenlyKingsGlow.band(mat, core, radius - 0.15, radius + 0.15, 0.08, segs, 0xD8360A, 0.8f * alpha, 0.8f * alpha);
            }
            case 3 -> {
                // An icy band with shards standing up out of it, each with a glow.
                var plates = buffers.m_6299_(HeavenlyKingsGlow.CORE);
                HeavenlyKingsGlow.band(mat, plates, inner, outer, 0.07, segs, 0xDDF2FF, 0.35f * alpha, 0.15f * alpha);
                // Shard bases and tips are stored so the glow pass below can reuse the same shapes
                // after all core-layer drawing is done.
                Vec3[][] ice = new Vec3[segs][];
                for (int i = 0; i < segs; i++) {
                    // The jitter depends only on i: angles shift up to 0.3 of a step and radii up
                    // to 0.6 of the half-width, so the shard pattern holds steady from frame to
                    // frame.
                    double a = (i + 0.3 * Math.sin(i * 7.1)) * step;
                    double r = radius + half * 0.6 * Math.sin(i * 3.7);
                    Vec3 base = new Vec3(Math.cos(a) * r, 0, Math.sin(a) * r);
                    // Shards are 0.6 to 1.3 tall, and each tip leans outward by 0.35 of its
                    // height.
                    double tall = 0.6 + 0.7 * Math.abs(Math.sin(i * 2.3));
                    Vec3 tip = base.m_82520_(Math.cos(a) * tall * 0.35, tall, Math.sin(a) * tall * 0.35);
                    ice[i] = new Vec3[] { base, tip };
                    HeavenlyKingsGlow.streak(mat, plates, base, tip,
                            (float) (0.26 + 0.1 * Math.abs(Math.cos(i * 1.9))), 0xE6F6FF, 0.8f * alpha, 0.35f * alpha);
                }
                var rain = buffers.m_6299_(HeavenlyKingsGlow.GLOW);
                HeavenlyKingsGlow.band(mat, rain, inner, radius, 0.06, segs, 0x9FD8FF, 0, 0.5f * alpha);
                HeavenlyKingsGlow.band(mat, rain, radius, outer, 0.06, segs, 0x9FD8FF, 0.5f * alpha, 0);
                for (var plate : ice) {
                    HeavenlyKingsGlow.streak(mat, rain, plate[0], plate[1],
                            0.4f, 0x8FD0FF, 0.35f * alpha, 0);
                }
            }
            case 4 -> {
                // A band with rising licks on every other segment, over a dark scorch.
                HeavenlyKingsGlow.band(mat, glow, inner, radius, 0.08, segs, 0xFFC23D, 0, 0.7f * alpha);
                HeavenlyKingsGlow.band(mat, glow, radius, outer, 0.08, segs, 0xFFC23D, 0.7f * alpha, 0);
                for (int i = 0; i < segs; i += 2) {
                    double a = (i + 0.5) * step;
                    Vec3 mid = new Vec3(Math.cos(a) * radius, 0.05, Math.sin(a) * radius);
                    // flick stays between 0.2 and 0.8 here.
                    double flick = 0.5 + 0.3 * Math.sin(age * 0.8 + i * 1.3);
                    HeavenlyKingsGlow.streak(mat, glow, mid, mid.m_82520_(0, flick * 1.2, 0),
                            (float) (step * radius * 1.6), 0xFFD86A, 0.45f * alpha, 0);
                }
                var embers = buffers.m_6299_(HeavenlyKingsGlow.CORE);
                // The scorch covers the full band width and fades toward the outer edge.
                HeavenlyKingsGlow.band(mat, embers, inner, outer, 0.05, segs, 0x6E5A44, 0.25f * alpha, 0);
            }
            // This branch draws style 0 and any style value not matched above.
            default -> {
                var bright = buffers.m_6299_(HeavenlyKingsGlow.CORE);
                HeavenlyKingsGlow.band(mat, bright, inner, radius, 0.05, segs, 0x7E7468, 0, 0.5f * alpha);
                HeavenlyKingsGlow.band(mat, bright, radius, outer, 0.05, segs, 0x7E7468, 0.5f * alpha, 0);
            }
        }
        // The base renderer runs only after the ring is drawn, and only when the frame wasn't
        // skipped above.
        super.m_7392_(wave, yaw, partial, pose, buffers, packedLight);
    }

    // The effect is untextured; the block atlas is returned as a placeholder.
    @Override
    public ResourceLocation m_5478_(HeavenlyKingsWaveEntity wave) {
        return TextureAtlas.f_118259_;
    }
}
