/*
 * Draws the fire entity as one of four effects chosen by its mode: a flying or bursting fireball,
 * a burning ground patch, a fissure that builds and then erupts, or a spreading blast ring. Each
 * frame builds a fresh art helper, takes age as ticks plus partial tick, and routes to one mode
 * method. All positions are offsets from the entity's own origin, so a world target is first
 * turned into an offset by subtracting the entity position. Per-entity seeds from the entity id
 * feed the art hash, so flame placement stays stable while the effect plays.
 */
package com.elneren.wukong.client.boss.bawlanglang;

import com.elneren.wukong.boss.bawlanglang.BawLangLangFireEntity;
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
 * Renders Baw Lang Lang flame attacks entirely from quad primitives: fireballs,
 * burning patches, magma cracks and blasts, with additive layers for the glows.
 */
public class BawLangLangFireRenderer extends EntityRenderer<BawLangLangFireEntity> {
    public BawLangLangFireRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    /**
     * The quads bind their own textures through the art helper's render types.
     */
    @Override
    public ResourceLocation m_5478_(BawLangLangFireEntity entity) {
        return TextureAtlas.f_118259_;
    }

    @Override
    public void m_7392_(BawLangLangFireEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        BawLangLangFireArt art = new BawLangLangFireArt(buffers, poseStack);
        float age = entity.f_19797_ + partialTick;
        // Mode 0 is a fireball, 1 a patch, 2 a crack; any other value falls to the blast.
        switch (entity.mode()) {
            case 0 -> fireball(entity, art, age, partialTick);
            case 1 -> patch(entity, art, age);
            case 2 -> crack(entity, art, age);
            default -> blast(entity, art, age);
        }
    }

    /**
     * Position at partialTick between the entity's two stored coordinate sets, used as the point a
     * fireball's target is measured from.
     */
    private static Vec3 here(BawLangLangFireEntity entity, float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
    }

    private void fireball(BawLangLangFireEntity entity, BawLangLangFireArt art, float age, float partialTick) {
        Vec3 origin = here(entity, partialTick);
        float size = entity.size();
        int burstAt = entity.burstAt();
        if (burstAt < 0) {
            // Flying ball: swirling core plus a trail flickering back along its motion.
            Vec3 velocity = new Vec3(entity.m_20185_() - entity.f_19854_, entity.m_20186_() - entity.f_19855_, entity.m_20189_() - entity.f_19856_);
            // Core size grows with entity size: size 2 gives 0.96, and the glow behind it is three
            // times that.
            double ball = 0.6D + size * 0.18D;
            art.glowSprite(Vec3.f_82478_, ball * 3.0D, 255, 120, 40, 0.6F);
            art.ball(art.balls(), Vec3.f_82478_, ball, age * 0.5F, 1.0F);
            VertexConsumer flames = art.flames();
            for (int i = 1; i <= 6; i++) {
                // Trail pieces step back along the last tick's motion and sit 0.3 lower; piece 1
                // is 0.98 of the core at alpha 0.78, piece 6 is 0.38 at alpha 0.18.
                Vec3 trailAt = velocity.m_82490_(-i * 0.45D).m_82520_(0.0D, -0.3D, 0.0D);
                double trailSize = ball * (1.1D - i * 0.12D);
                art.flame(flames, trailAt, trailSize, trailSize * 1.4D, age * 0.9F + i, 0.9F - i * 0.12F);
            }
            // Pulsing mark over the landing spot, brightening as the ball closes in.
            if (entity.marked()) {
                // The landing point as an offset from the interpolated position.
                Vec3 toBorder = entity.target().m_82546_(origin);
                // Progress of the flight over time ticks, with time treated as at least 1; the
                // mark shrinks from 1.15 to 1.0 times size and its alpha rises to 0.95 at a pulse
                // peak.
                float t = Mth.m_14036_(age / Math.max(1.0F, entity.time()), 0.0F, 1.0F);
                float pulse = 0.75F + 0.25F * Mth.m_14031_(age * 0.8F);
                art.decal(art.marks(), toBorder, size * (1.15D - t * 0.15D), age * 0.05F, (0.35F + 0.6F * t) * pulse);
            }
            return;
        }
        // Burst plays over 8 ticks after burstAt, with the flames spreading as t grows and fading
        // as fade drops.
        float t = Mth.m_14036_((age - burstAt) / 8.0F, 0.0F, 1.0F);
        float fade = 1.0F - t;
        // Distinct multipliers per mode give each effect its own hash stream for the same entity
        // id.
        long seed = entity.m_19879_() * 31L;
        art.decal(art.scorch(), Vec3.f_82478_, size * (0.8D + 0.3D * t),
                (float) (BawLangLangFireArt.hash(seed, 0) * 6.2831855F), fade * 0.9F);
        art.glowSprite(new Vec3(0.0D, 0.6D, 0.0D), size * (2.0D + 2.0D * t), 255, 130, 40, 0.7F * fade);
        VertexConsumer flames = art.flames();
        int flameCount = 10;
        for (int i = 0; i < flameCount; i++) {
            // Ten evenly spaced angles, each nudged by up to 0.6 radians.
            double angle = i * 6.2831855F / flameCount + BawLangLangFireArt.hash(seed, i) * 0.6D;
            // Flames move out from 0.15 to 0.9 times size over the burst, each scaled by 0.6 to
            // 1.0.
            double radius = size * (0.15D + 0.75D * t) * (0.6D + 0.4D * BawLangLangFireArt.hash(seed, i + 20));
            Vec3 at = new Vec3(Math.cos(angle) * radius, t * 0.6D * BawLangLangFireArt.hash(seed, i + 40), Math.sin(angle) * radius);
            double flameSize = size * (0.9D + 0.8D * BawLangLangFireArt.hash(seed, i + 60)) * (0.6D + t);
            art.flame(flames, at, flameSize * 0.7D, flameSize, age * 0.8F + i, fade);
        }
        art.ball(art.balls(), new Vec3(0.0D, 0.5D + t * 0.6D, 0.0D), size * (0.9D + t), age * 0.3F, fade * 0.9F);
    }

    /**
     * Ground fire that fades in over its first 6 ticks and out over the last 20 before life; e.g.
     * life 100 at age 90 gives alpha 0.5.
     */
    private void patch(BawLangLangFireEntity entity, BawLangLangFireArt art, float age) {
        float radius = entity.size();
        float life = entity.life();
        float appear = Mth.m_14036_(age / 6.0F, 0.0F, 1.0F);
        float vanish = Mth.m_14036_((life - age) / 20.0F, 0.0F, 1.0F);
        float alpha = appear * vanish;
        long seed = entity.m_19879_() * 17L;
        art.decal(art.scorch(), Vec3.f_82478_, radius * 1.1D, (float) (BawLangLangFireArt.hash(seed, 0) * 6.2831855F), alpha);
        art.glowDecal(Vec3.f_82478_, radius * 1.2D, 255, 100, 30, alpha * (0.35F + 0.1F * Mth.m_14031_(age * 0.3F)));
        VertexConsumer flames = art.flames();
        // Count grows with radius: radius 3 gives 11 flames.
        int flameCount = 5 + (int) (radius * 2.0F);
        for (int i = 0; i < flameCount; i++) {
            double angle = BawLangLangFireArt.hash(seed, i + 1) * 6.2831855F;
            // The square root spreads flames evenly over the disc's area instead of bunching them
            // at the centre.
            double distance = Math.sqrt(BawLangLangFireArt.hash(seed, i + 30)) * radius * 0.85D;
            Vec3 at = new Vec3(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
            // Each flame pulses between 0.3 and 1.0 of its size at its own hashed rate and phase.
            double flicker = 0.65D + 0.35D * Math.sin(age * (0.25D + BawLangLangFireArt.hash(seed, i + 60) * 0.2D) + i * 2.1D);
            double flameSize = (0.5D + 0.7D * BawLangLangFireArt.hash(seed, i + 90)) * flicker;
            art.flame(flames, at, flameSize * 0.8D, flameSize, age * 0.6F + i * 1.7F, alpha * 0.95F);
        }
    }

    /**
     * Fissure from the entity to its target, glowing for time ticks and then erupting in pillars.
     */
    private void crack(BawLangLangFireEntity entity, BawLangLangFireArt art, float age) {
        Vec3 tip = entity.target().m_82546_(entity.m_20182_());
        int build = entity.time();
        float length = entity.size();
        // Texture repeats once per 2 blocks of length, with at least one repeat.
        float cells = Math.max(1.0F, length / 2.0F);
        if (age < build) {
            // Magma building: the fissure grows start to end, heats up late, throbs.
            float growth = Mth.m_14036_(age / 6.0F, 0.0F, 1.0F);
            // Heat stays 0 for the first 6 ticks, then climbs to 1 at build; build 20 at age 13
            // gives heat 0.5.
            float heat = Mth.m_14036_((age - 6.0F) / Math.max(1.0F, build - 6), 0.0F, 1.0F);
            float glow = 0.7F + 0.3F * Mth.m_14031_(age * (0.6F + heat * 1.2F));
            art.strip(art.cracks(), Vec3.f_82478_, tip, 0.75D + heat * 0.35D, 0.0F, growth, cells, Math.min(1.0F, 0.7F + 0.3F * heat) * glow);
            art.glowStrip(Vec3.f_82478_, tip, 1.1D + heat * 0.5D, 0.0F, growth, cells, 255, 120, 40, 0.3F + 0.6F * heat * glow);
            return;
        }
        float cooldown = age - build;
        // The crack holds full strength for 6 ticks after build, then fades to nothing by 18
        // ticks.
        float remaining = Mth.m_14036_(1.0F - (cooldown - 6.0F) / 12.0F, 0.0F, 1.0F);
        art.strip(art.cracks(), Vec3.f_82478_, tip, 1.0D, 0.0F, 1.0F, cells, remaining * 0.8F);
        // Erupting pillars along the fissure, lit one after another from start to end and fading out.
        long seed = entity.m_19879_() * 13L;
        // At least 4 pillars; length 10 gives 14.
        int pillars = Math.max(4, (int) (length * 1.4F));
        for (int i = 0; i < pillars; i++) {
            float along = (i + 0.5F) / pillars;
            // Pillars light in order along the fissure, the last starting about 6 ticks after the
            // first, and each lives 9 ticks.
            float erupt = cooldown - along * 6.0F;
            if (erupt < 0.0F) {
                continue;
            }
            float alive = Mth.m_14036_(1.0F - erupt / 9.0F, 0.0F, 1.0F);
            if (alive <= 0.0F) {
                continue;
            }
            Vec3 at = tip.m_82490_(along).m_82520_((BawLangLangFireArt.hash(seed, i) - 0.5D) * 0.5D, 0.0D, (BawLangLangFireArt.hash(seed, i + 7) - 0.5D) * 0.5D);
            // A pillar grows from 0.6 to 1.2 times its base size as it fades out.
            double pillarSize = (1.3D + BawLangLangFireArt.hash(seed, i + 14) * 1.0D) * (0.6D + 0.6D * (1.0F - alive));
            // Fetched for each pillar, as the glow sprite's fetch below ends the flames' batch.
            VertexConsumer flames = art.flames();
            art.flame(flames, at, pillarSize * 0.75D, pillarSize, age * 0.8F + i, alive);
            if (i % 2 == 0) {
                art.glowSprite(at.m_82520_(0.0D, 0.6D, 0.0D), 2.2D, 255, 120, 40, 0.5F * alive);
            }
        }
    }

    private void blast(BawLangLangFireEntity entity, BawLangLangFireArt art, float age) {
        // At least 1 tick, so the division below never divides by zero.
        float duration = Math.max(1, entity.time());
        float t = Mth.m_14036_(age / duration, 0.0F, 1.0F);
        // The blast fades over the 10 ticks after its duration ends.
        float fade = Mth.m_14036_(1.0F - (age - duration) / 10.0F, 0.0F, 1.0F);
        // Radius eases out from 0.6 to size: at t 0.5 it has covered 0.75 of the way.
        double radius = 0.6D + (entity.size() - 0.6D) * (1.0D - (1.0D - t) * (1.0D - t));
        art.glowDecal(Vec3.f_82478_, radius * 1.1D, 255, 110, 30, 0.6F * fade);
        art.decal(art.scorch(), Vec3.f_82478_, radius * 0.9D, 0.0F, 0.7F * fade);
        VertexConsumer flames = art.flames();
        int flameCount = 26;
        long seed = entity.m_19879_() * 7L;
        for (int i = 0; i < flameCount; i++) {
            // Outer ring of 26 flames at 0.85 to 1.0 of the radius, jittered by up to 0.2 radians.
            double angle = i * 6.2831855F / flameCount + BawLangLangFireArt.hash(seed, i) * 0.2D;
            double distance = radius * (0.85D + 0.15D * BawLangLangFireArt.hash(seed, i + 30));
            Vec3 at = new Vec3(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
            double flameSize = (1.6D + 1.2D * BawLangLangFireArt.hash(seed, i + 60)) * (1.2D - 0.5D * t);
            art.flame(flames, at, flameSize * 0.75D, flameSize, age * 0.9F + i, fade);
        }
        for (int i = 0; i < 8; i++) {
            // Eight inner flames circle at 0.45 of the radius, turning 0.1 radians per tick.
            double angle = i * 6.2831855F / 8.0F + age * 0.1D;
            Vec3 at = new Vec3(Math.cos(angle) * radius * 0.45D, 0.2D, Math.sin(angle) * radius * 0.45D);
            art.flame(flames, at, 2.0D, 2.8D * (1.0D - t * 0.4D), age + i * 2.0F, fade * (1.0F - t * 0.5F));
        }
    }

    /**
     * Returns true for every frustum and camera position, so these effects, whose quads can reach
     * far from the entity (crack pillars run out to the target), are never culled here.
     */
    @Override
    public boolean m_5523_(BawLangLangFireEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }
}
