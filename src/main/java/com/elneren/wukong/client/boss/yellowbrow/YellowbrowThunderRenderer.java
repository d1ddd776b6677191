package com.elneren.wukong.client.boss.yellowbrow;

import com.elneren.wukong.boss.yellowbrow.YellowbrowThunderEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * One renderer for every thunder effect, keyed on {@link YellowbrowThunderEntity#getThunderType}.
 * Geometry is seeded by the entity id and tick, and fades on the entity's short life clock.
 */
public class YellowbrowThunderRenderer extends EntityRenderer<YellowbrowThunderEntity> {

    public YellowbrowThunderRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // These effects cast no shadow.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(YellowbrowThunderEntity ent, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        // All thunder types draw into this one lightning buffer.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110502_());
        Matrix4f mat = pose.m_85850_().m_252922_();
        // The seed changes each tick, so the shape flickers once per tick.
        long seed = ent.m_19879_() * 104729L + ent.f_19797_ * 31L;
        int life = ent.getLife();
        // Fades in over the first 3 ticks and out over the last 6 ticks of the life.
        float age = ent.f_19797_ + partial;
        // For example, with life 20, age 16 gives 0.67 and age 1 gives 0.33. A life of 0 or less
        // keeps alpha at 0.
        float alpha = Mth.m_14036_((life - age) / 6.0F, 0.0F, 1.0F) * Mth.m_14036_(age / 3.0F, 0.0F, 1.0F);

        // Interpolated world position; only type 4 uses it.
        Vec3 base = new Vec3(
                Mth.m_14139_(partial, ent.f_19854_, ent.m_20185_()),
                Mth.m_14139_(partial, ent.f_19855_, ent.m_20186_()),
                Mth.m_14139_(partial, ent.f_19856_, ent.m_20189_()));

        switch (ent.getThunderType()) {
            case 0 -> {
                // Several strokes rising from the ground, ringed at the foot.
                for (int i = 0; i < 4; i++) {
                    // Takes the seed modulo 628 and divides by 100, giving roughly 0 to 6.28
                    // radians.
                    float ang = (seed + i * 97L) % 628 / 100.0F;
                    Vector3f a = new Vector3f(Mth.m_14089_(ang) * 0.5F, 0.05F, Mth.m_14031_(ang) * 0.5F);
                    // Stroke tops sit at 1.0, 1.45, 1.9 and 1.0.
                    Vector3f b = new Vector3f(Mth.m_14089_(ang + 1F) * 0.3F, 1.0F + 0.45F * (i % 3), Mth.m_14031_(ang + 1F) * 0.3F);
                    ThunderDraw.bolt(vc, mat, a, b, seed + i, 0.09F, 0.3F, alpha);
                }
                ThunderDraw.ring(vc, mat, new Vector3f(0, 0.08F, 0), 0.9F, seed, 0.07F, 0.25F, alpha * 0.8F);
            }
            case 1 -> ThunderDraw.ball(vc, mat, new Vector3f(), 0.32F, seed, alpha);
            case 2 -> {
                ThunderDraw.ball(vc, mat, new Vector3f(), 0.22F, seed, alpha);
                // A tail trailing back along the flight path.
                Vec3 move = new Vec3(ent.f_19854_ - ent.m_20185_(), ent.f_19855_ - ent.m_20186_(), ent.f_19856_ - ent.m_20189_()).m_82490_(1.5);
                ThunderDraw.bolt(vc, mat, new Vector3f(), move.m_252839_(), seed, 0.08F, 0.12F, alpha * 0.8F);
            }
            case 3 -> {
                int delay = ent.getDelay();
                // Drawn only until the delay has passed, then nothing, and at fixed strengths
                // rather than the fade.
                if (age < delay + 1) {
                    float r = ent.getRadius();
                    // A fixed warning ring plus an inner ring that closes in until the delay runs out.
                    float p = Mth.m_14036_(age / Math.max(1, delay), 0F, 1F);
                    ThunderDraw.ring(vc, mat, new Vector3f(0, 0.06F, 0), r, seed, 0.06F, 0.18F, 0.8F);
                    // The inner ring shrinks to 15% of the radius, e.g. r = 4 ends at 0.6.
                    ThunderDraw.ring(vc, mat, new Vector3f(0, 0.06F, 0), r * (1F - p * 0.85F), seed + 5L, 0.05F, 0.12F, 0.5F + 0.5F * p);
                }
            }
            case 4 -> {
                // A bolt from here to the end point, a couple of parallel strands, sparking along its length.
                Vec3 tip = ent.getEnd().m_82546_(base);
                Vector3f a = new Vector3f(0, 0.1F, 0);
                Vector3f b = new Vector3f((float) tip.f_82479_, (float) tip.f_82480_ + 0.1F, (float) tip.f_82481_);
                ThunderDraw.bolt(vc, mat, a, b, seed, 0.12F, 0.35F, alpha);
                ThunderDraw.bolt(vc, mat, a, b, seed + 1L, 0.07F, 0.5F, alpha * 0.7F);
                float len = (float) tip.m_82553_();
                // One spark per 2.5 units of length with a minimum of 2, e.g. length 10 gives 4.
                for (int i = 0; i < Math.max(2, (int) (len / 2.5F)); i++) {
                    float t = ((seed / 31 + i * 37L) % 100) / 100F;
                    Vector3f from = new Vector3f(a).lerp(b, t);
                    ThunderDraw.bolt(vc, mat, from, new Vector3f(from).add(0, 0.6F + 0.3F * (i % 3), 0), seed + 11 + i, 0.06F, 0.2F, alpha);
                }
            }
            // Types 5 and 6 render identically.
            case 5, 6 -> {
                // Two rings at the given radius with short bolts rising from the edge.
                float r = ent.getRadius();
                ThunderDraw.ring(vc, mat, new Vector3f(0, 0.1F, 0), r, seed, 0.1F, 0.35F, alpha);
                ThunderDraw.ring(vc, mat, new Vector3f(0, 0.25F, 0), r, seed + 3L, 0.06F, 0.5F, alpha * 0.7F);
                for (int i = 0; i < 5; i++) {
                    // Edge bolts alternate between 1.0 and 1.8 units tall.
                    float ang = ((seed / 7 + i * 73L) % 628) / 100F;
                    Vector3f a = new Vector3f(Mth.m_14089_(ang) * r, 0.1F, Mth.m_14031_(ang) * r);
                    ThunderDraw.bolt(vc, mat, a, new Vector3f(a).add(0, 1.0F + 0.8F * (i % 2), 0), seed + 20 + i, 0.07F, 0.25F, alpha);
                }
            }
            case 7 -> ThunderDraw.ball(vc, mat, new Vector3f(), 0.2F, seed, alpha);
            // Unknown types draw nothing, but super still runs.
            default -> { }
        }
        super.m_7392_(ent, yaw, partial, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(YellowbrowThunderEntity ent) {
        return TextureAtlas.f_118259_;
    }
}
