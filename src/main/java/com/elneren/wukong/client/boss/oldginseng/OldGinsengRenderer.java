/*
 * Draws the old ginseng guai at double size, lowered by the depth OldGinsengEntity.sunk returns
 * for the current action and age, with a smaller shadow while it is deeply sunk. During action 6
 * it adds two rings of tapered root shoots that grow and then shrink, and during action 2 a small
 * ring that fades out. rootRing seeds its randomness from the entity id, so every frame places the
 * same shoots, and it builds each shoot from three calls to segment, which emits one four-sided
 * tube piece.
 */
package com.elneren.wukong.client.boss.oldginseng;

import com.elneren.wukong.boss.oldginseng.OldGinsengEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderer for the old ginseng guai: scales the model, sinks it into the
 * ground for some actions, and draws procedural root shoots around it.
 */
public class OldGinsengRenderer extends MobRenderer<OldGinsengEntity, OldGinsengModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/old_ginseng_guai/old_ginseng_guai.png");
    /**
     * Mapped with u running around each tube and v along the shoot, split 0 to 0.45, 0.45 to 0.80
     * and 0.80 to 1 across its three pieces.
     */
    static final ResourceLocation ROOTS = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/old_ginseng_guai/roots.png");
    public static final float SCALE = 2.0F;

    public OldGinsengRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new OldGinsengModel(ctx.m_174023_(OldGinsengModel.LAYER)), 1.2F);
    }

    @Override
    public ResourceLocation m_5478_(OldGinsengEntity guai) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(OldGinsengEntity guai, PoseStack poseStack, float partial) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(OldGinsengEntity guai, float yaw, float partial, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        int action = guai.getAction();
        float age = guai.actionAge(partial);
        // Lower the model by the sunk depth; shrink the shadow when deeply sunk.
        float sunk = OldGinsengEntity.sunk(action, age);
        // The field keeps its value between frames, so it is set on every call; 1.2 matches the
        // constructor's value.
        this.f_114477_ = sunk > 0.5F ? 0.4F : 1.2F;

        poseStack.m_85836_();
        // The lowering happens inside the push and pop, so only the model sinks while the roots
        // drawn afterward stay at ground level.
        poseStack.m_85837_(0, -sunk, 0);
        super.m_7392_(guai, yaw, partial, poseStack, buffers, light);
        poseStack.m_85849_();

        if (action == 6 && age > 17F && age < 42F) {
            roots(guai, age, poseStack, buffers, light);
        }
        if (action == 2 && age < 24F) {
            // small root ring that fades out between ages 18 and 24
            float fade = 1F - Mth.m_14036_((age - 18F) / 6F, 0F, 1F);
            // At age 21, fade = 1 - 3 / 6 = 0.5, so shoots reach at most 0.3; heights below 0.03
            // draw nothing.
            rootRing(guai.m_19879_() * 31L, 1.6, 10, 0.6 * fade, poseStack, buffers, light);
        }
    }

    /** Burst of root shoots pushing up out of the ground, then shrinking away. */
    private void roots(OldGinsengEntity guai, float age, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        float t = age - 18F;
        // Grows from 0 to 1 over t = 0 to 3, holds until t = 10, then shrinks to 0 by t = 22; t =
        // 16 gives 0.5. Before age 18 t is negative and the return below skips drawing.
        float grow = t < 3F ? t / 3F : 1F - Mth.m_14036_((t - 10F) / 12F, 0F, 1F);
        if (grow <= 0.02F) return;
        long seed = guai.m_19879_() * 17L;
        // Two rings with different seeds, radii, counts and heights, so their shoots do not line
        // up.
        rootRing(seed, 3.375, 16, 1.5 * grow, poseStack, buffers, light);
        rootRing(guai.m_19879_() * 19L + 7L, 1.8, 9, 1.1 * grow, poseStack, buffers, light);
    }

    /** A ring of tapered root shoots around the entity. */
    static void rootRing(long seed, double maxR, int count, double maxH,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (maxH < 0.03) return;
        // A fixed seed repeats the same angles, radii, heights and widths every frame, so the
        // shoots do not flicker.
        RandomSource rng = RandomSource.m_216335_(seed);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(ROOTS));
        PoseStack.Pose pose = poseStack.m_85850_();
        for (int i = 0; i < count; i++) {
            // Each shoot sits in its own even slot of the circle, jittered by up to 0.7 of a slot.
            double ang = (i + rng.m_188500_() * 0.7) * 6.2831854820251465 / count;
            double r = maxR * (0.75 + rng.m_188500_() * 0.5);
            // Starts 0.1 below the entity origin so the base is hidden in the ground.
            Vec3 base = new Vec3(Math.cos(ang) * r, -0.1, Math.sin(ang) * r);
            Vec3 out = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
            double h = maxH * (0.6 + rng.m_188500_() * 0.7);
            Vec3 p0 = base;
            // The joints rise by 45%, 35% and 20% of h while pushing outward by 10%, 25% and 35%,
            // so the shoot curls away from the centre; the width tapers from w to 0.7w, 0.4w, then
            // 0.01.
            Vec3 p1 = base.m_82520_(0.0, h * 0.45, 0.0).m_82549_(out.m_82490_(h * 0.10));
            Vec3 p2 = p1.m_82520_(0.0, h * 0.35, 0.0).m_82549_(out.m_82490_(h * 0.25));
            Vec3 p3 = p2.m_82520_(0.0, h * 0.20, 0.0).m_82549_(out.m_82490_(h * 0.35));
            double w = 0.12 + rng.m_188500_() * 0.08;
            segment(vc, pose, p0, p1, w, w * 0.7, 0F, 0.45F, light);
            segment(vc, pose, p1, p2, w * 0.7, w * 0.4, 0.45F, 0.80F, light);
            segment(vc, pose, p2, p3, w * 0.4, 0.01, 0.80F, 1F, light);
        }
    }

    /** Four-sided tapered tube piece between two centers with two radii. */
    private static void segment(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b,
            double ra, double rb, float v0, float v1, int light) {
        Vec3 axis = b.m_82546_(a);
        // A near-zero axis would fail to normalise, so that piece is skipped.
        if (axis.m_82556_() < 1.0e-6) return;
        Vec3 dir = axis.m_82541_();
        // The reference vector is switched when dir is nearly vertical, so the cross product below
        // stays nonzero.
        Vec3 up = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 s1 = dir.m_82537_(up).m_82541_();
        Vec3 s2 = dir.m_82537_(s1).m_82541_();
        // s1 and s2 are perpendicular to the axis and to each other, and with their negatives they
        // give the four side directions.
        Vec3[] cs = {s1, s2, s1.m_82548_(), s2.m_82548_()};
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        for (int i = 0; i < 4; i++) {
            Vec3 c0 = cs[i], c1 = cs[(i + 1) % 4];
            // Each face's normal points halfway between its two edge directions.
            Vec3 normal = c0.m_82549_(c1).m_82541_();
            Vec3[] corner = {
                    a.m_82549_(c0.m_82490_(ra)), a.m_82549_(c1.m_82490_(ra)),
                    b.m_82549_(c1.m_82490_(rb)), b.m_82549_(c0.m_82490_(rb))};
            // Each of the four faces takes one quarter-width column of the texture.
            float u0 = i * 0.25F, u1 = (i + 1) * 0.25F;
            float[][] uv = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
            for (int k = 0; k < 4; k++) {
                vc.m_252986_(m, (float) corner[k].f_82479_, (float) corner[k].f_82480_,
                        (float) corner[k].f_82481_)
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(uv[k][0], uv[k][1])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(n, (float) normal.f_82479_, (float) normal.f_82480_,
                            (float) normal.f_82481_)
                    .m_5752_();
            }
        }
    }
}
