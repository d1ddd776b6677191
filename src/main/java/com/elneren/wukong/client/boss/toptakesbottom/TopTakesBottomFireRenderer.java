/*
 * Draws a fire entity as one of three effects chosen by its mode, all built from camera-facing
 * sprites placed relative to the entity's origin in the given pose. The interpolated age drives
 * the animation: time scales it for the flicker, and per-flame offsets keep neighbouring flames
 * out of step. The entity's id seeds where the carpet's flames sit and how big they are, so each
 * carpet keeps the same layout from frame to frame.
 */
package com.elneren.wukong.client.boss.toptakesbottom;

import com.elneren.wukong.boss.toptakesbottom.TopTakesBottomFireEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The yaksha's fire: a flaming sword in flight, a ring of fire spreading out over the ground, or
 * a burning carpet, drawn with {@link TopTakesBottomFireArt}.
 */
public class TopTakesBottomFireRenderer extends EntityRenderer<TopTakesBottomFireEntity> {

    public TopTakesBottomFireRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    /** The ring and the carpet reach far past the entity's small box. */
    @Override
    public boolean m_5523_(TopTakesBottomFireEntity fire, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(TopTakesBottomFireEntity fire, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        // Age blends the tick count with the partial tick for smooth motion; at 0.6 per tick, time
        // steps the flame frame about every 1.7 ticks.
        float age = fire.f_19797_ + partialTick;
        float time = age * 0.6F;
        TopTakesBottomFireArt art = new TopTakesBottomFireArt(buffers, poseStack);
        VertexConsumer flames = art.flames();
        int seed = fire.m_19879_();
        switch (fire.mode()) {
            case TopTakesBottomFireEntity.SWORD -> {
                // A blade of fire pointing along its flight, with a glow around it.
                Vec3 motion = fire.m_20184_();
                // A velocity with squared length under 1.0E-4 is too small to normalise usefully,
                // so a still sword points straight up.
                Vec3 along = motion.m_82556_() < 1.0E-4 ? new Vec3(0, 1, 0) : motion.m_82541_();
                Vec3 center = new Vec3(0, fire.m_20206_() * 0.5, 0);
                for (int i = 0; i < 6; i++) {
                    // Six flames sit 0.8, 0.5, 0.2, -0.1, -0.4 and -0.7 along the flight from the
                    // mid-height centre, growing from 0.5 to 0.7 in size while strength falls from
                    // 0.95 to 0.55.
                    Vec3 at = center.m_82549_(along.m_82490_(0.8 - i * 0.3));
                    art.flameSprite(flames, at, 0.5 + i * 0.04, time + i, 0.95F - i * 0.08F);
                }
                art.glowSprite(center, 2.0, 255, 120, 40, 0.5F);
            }
            case TopTakesBottomFireEntity.WAVE -> {
                // Flames standing round the spreading edge, dying down as it reaches full size.
                double radius = fire.waveRadius(partialTick);
                // Strength falls from 1 at the centre to 0.3 at full size, and the 0.1 floor keeps
                // a zero size from dividing by zero; e.g. radius 2 of size 4 gives 0.65.
                float strength = 1.0F - (float) (radius / Math.max(0.1, fire.size())) * 0.7F;
                // About six flames per block of radius, never fewer than eight: radius 3 gives 18,
                // evenly spaced round the circle.
                int count = Math.max(8, (int) (radius * 6.0));
                for (int i = 0; i < count; i++) {
                    double th = i * 6.2831854820251465 / count;
                    Vec3 at = new Vec3(Math.cos(th) * radius, 0.0, Math.sin(th) * radius);
                    art.flameSprite(flames, at, 0.9, time + i * 1.7F, strength);
                }
            }
            default -> {
                // A carpet of flames over the patch, fading in and out with its life.
                float strength = Mth.m_14036_(age / 5.0F, 0.0F, 1.0F)
                        * Mth.m_14036_((fire.life() - age) / 10.0F, 0.0F, 1.0F);
                double radius = fire.size();
                // The flame count grows with the area: radius 2 gives 4 + 12 = 16.
                int count = 4 + (int) (radius * radius * 3.0);
                for (int i = 0; i < count; i++) {
                    // Spread by the golden angle, farther out for later flames.
                    double th = i * 2.399963 + seed;
                    // The square root of the fraction spreads the flames evenly by area instead of
                    // bunching them at the centre, and the seed turns the spiral's start so
                    // carpets differ.
                    double r = radius * Math.sqrt((i + 0.5) / count);
                    // y 0.02 lifts the flames just off the ground.
                    Vec3 at = new Vec3(Math.cos(th) * r, 0.02, Math.sin(th) * r);
                    // Sizes cycle through 0.7, 0.9 and 1.1 by (i * 7 + seed) % 3, so neighbouring
                    // flames differ.
                    art.flameSprite(flames, at, 0.7 + 0.2 * ((i * 7 + seed) % 3), time + i * 1.3F, 0.9F * strength);
                }
                art.glowSprite(new Vec3(0, 0.1, 0), radius * 2.0, 255, 100, 30, 0.25F * strength);
            }
        }
        super.m_7392_(fire, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(TopTakesBottomFireEntity fire) {
        // The sprites bind their flame and glow textures through their own render types, so this
        // location isn't what they draw with.
        return TextureAtlas.f_118259_;
    }
}
