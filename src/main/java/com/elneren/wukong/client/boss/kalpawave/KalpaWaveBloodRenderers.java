/*
 * Draws the boss's four blood effects: floating orbs, flat pools, lotus crystal spikes and an
 * expanding ring wave. Each nested renderer builds its geometry from quads sent through the shared
 * vertex helper, using static render types that pair each texture with a base pass and, for the
 * orb and crystal, a glow pass. Every pose change is pushed and popped around the drawing, so the
 * transform handed to the superclass call is the one the renderer received. Pool and wave
 * renderers replace frustum culling with a single comparison against a fixed bound.
 */
package com.elneren.wukong.client.boss.kalpawave;

import com.elneren.wukong.boss.kalpawave.KalpaWaveBloodEntity;
import com.elneren.wukong.boss.kalpawave.KalpaWaveLotusEntity;
import com.elneren.wukong.boss.kalpawave.KalpaWavePoolEntity;
import com.elneren.wukong.boss.kalpawave.KalpaWaveWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Client renderers for the boss's blood entities: orbs, pools, the
 *  lotus spikes and the expanding wave ring. */
final class KalpaWaveBloodRenderers {

    /**
     * Each texture comes from KalpaWaveRenderer.tex, so the boss and its blood effects share one
     * texture naming scheme.
     */
    private static final ResourceLocation ORB_TEX = KalpaWaveRenderer.tex("orb");
    private static final ResourceLocation POOL_TEX = KalpaWaveRenderer.tex("pool");
    private static final ResourceLocation CRYSTAL_TEX = KalpaWaveRenderer.tex("crystal");

    /**
     * Render types are built once per texture and reused every frame; ORB and CRYSTAL also get a
     * second glow type over the same texture.
     */
    private static final RenderType ORB = RenderType.m_110473_(ORB_TEX);
    private static final RenderType ORB_GLOW = RenderType.m_110488_(ORB_TEX);
    private static final RenderType POOL = RenderType.m_110473_(POOL_TEX);
    private static final RenderType CRYSTAL = RenderType.m_110473_(CRYSTAL_TEX);
    private static final RenderType CRYSTAL_GLOW = RenderType.m_110488_(CRYSTAL_TEX);

    private KalpaWaveBloodRenderers() {
    }

    // ---- vertex helpers ------------------------------------------------

    static void vertex(
            VertexConsumer c, Matrix4f m, Matrix3f n,
            float x, float y, float z, float u, float v,
            float r, float g, float b, float a, int light,
            float nx, float ny, float nz) {
        // Writes one complete vertex: the position is transformed by m and the normal by n, then
        // colour, texture coordinate, the default overlay, light and normal are set before the
        // vertex is ended, so four calls make one quad.
        c.m_252986_(m, x, y, z).m_85950_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    }

    /** A camera facing quad of the given half size. */
    static void billboard(
            VertexConsumer c, PoseStack pose,
            float halfW, float halfH, float r, float g, float b, float a, int light) {
        // The quad is built in the pose's local XY plane with normal +Z; v is 1 on the lower edge
        // and 0 on the upper, so the texture stands upright once the pose faces the camera.
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        vertex(c, m, n, -halfW, -halfH, 0, 0, 1, r, g, b, a, light, 0, 0, 1);
        vertex(c, m, n, halfW, -halfH, 0, 1, 1, r, g, b, a, light, 0, 0, 1);
        vertex(c, m, n, halfW, halfH, 0, 1, 0, r, g, b, a, light, 0, 0, 1);
        vertex(c, m, n, -halfW, halfH, 0, 0, 0, r, g, b, a, light, 0, 0, 1);
    }

    /** A flat horizontal quad of unit halfsize. */
    static void flat(
            VertexConsumer c, Matrix4f m, Matrix3f n,
            float r, float g, float b, float a, int light) {
        // Spans -1..1 on X and Z at y = 0 with an upward normal, so callers scale X and Z by the
        // radius they want; scaling by 2 gives a 4 by 4 block quad.
        vertex(c, m, n, -1, 0, -1, 0, 0, r, g, b, a, light, 0, 1, 0);
        vertex(c, m, n, -1, 0, 1, 0, 1, r, g, b, a, light, 0, 1, 0);
        vertex(c, m, n, 1, 0, 1, 1, 1, r, g, b, a, light, 0, 1, 0);
        vertex(c, m, n, 1, 0, -1, 1, 0, r, g, b, a, light, 0, 1, 0);
    }

    // ---- entities ------------------------------------------------------

    /** Blood orbs, drawn as a glow billboard with the orb on top. */
    static final class Blood extends EntityRenderer<KalpaWaveBloodEntity> {

        Blood(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(
                KalpaWaveBloodEntity blood, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            // Nothing is drawn while the orb is waiting, not even the superclass pass.
            if (blood.waiting()) {
                return;
            }
            // Kind 2 orbs are larger and kind 1 orbs are stretched vertically: a kind 1 orb is
            // 0.28 wide by 0.504 tall in half size, and its glow is twice both.
            float size = blood.kind() == 2 ? 0.32F : 0.28F;
            float stretch = blood.kind() == 1 ? 1.8F : 1.0F;
            pose.m_85836_();
            pose.m_85837_(0, 0.2, 0);
            // The camera orientation turns the quad toward the viewer; the extra 180 degree turn
            // that follows flips which face and texture side is shown.
            pose.m_252781_(f_114476_.m_253208_()); // face the camera
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            // red glow first, then the textured orb on top
            KalpaWaveBloodRenderers.billboard(buffers.m_6299_(
                    ORB_GLOW), pose, size * 2.0F, size * 2.0F * stretch, 0.7F, 0.15F, 0.15F, 1.0F,
                    15728880);
            KalpaWaveBloodRenderers.billboard(buffers.m_6299_(
                    ORB), pose, size, size * stretch, 1.0F, 1.0F, 1.0F, 1.0F, 15728880);
            // Popped before the superclass call so the lift and rotations do not carry into
            // whatever it draws.
            pose.m_85849_();
            super.m_7392_(blood, yaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(KalpaWaveBloodEntity blood) {
            return ORB_TEX;
        }
    }

    /** Blood pools: a flat quad scaled to the pool's shown radius. */
    static final class Pool extends EntityRenderer<KalpaWavePoolEntity> {

        Pool(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public boolean m_5523_(KalpaWavePoolEntity pool, Frustum frustum, double x, double y, double z) {
            // The frustum is not consulted: the pool is drawn whenever m_20275_ at the camera
            // coordinates is below 6400, even if its centre is off-screen.
            return pool.m_20275_(x, y, z) < 6400.0D;
        }

        @Override
        public void m_7392_(
                KalpaWavePoolEntity pool, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            // Radii under 0.05 skip drawing entirely, avoiding a near-invisible quad.
            float r = pool.shownRadius(partialTick);
            if (r < 0.05F) {
                return;
            }
            pose.m_85836_();
            // Raises each pool slightly above the ground by one of seven heights from 0.03 to
            // 0.048 chosen by m_19879_ modulo 7, so overlapping pools sit at different levels; a
            // value of 10 gives 10 % 7 = 3 and a height of 0.039.
            pose.m_85837_(0, 0.03 + (pool.m_19879_() % 7) * 0.003, 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(pool.m_146908_()));
            // The unit quad is widened by 15 percent past the shown radius, so a radius of 2
            // covers -2.3..2.3 on both axes.
            pose.m_85841_(r * 1.15F, 1.0F, r * 1.15F);
            KalpaWaveBloodRenderers.flat(buffers.m_6299_(
                    POOL), pose.m_85850_().m_252922_(), pose.m_85850_().m_252943_(),
                    1.0F, 1.0F, 1.0F, 1.0F, light);
            pose.m_85849_();
            super.m_7392_(pool, yaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(KalpaWavePoolEntity pool) {
            return POOL_TEX;
        }
    }

    /** The lotus: a growing pool before it blooms, then a ring of
     *  crystal spikes around a glowing central spike. */
    static final class Lotus extends EntityRenderer<KalpaWaveLotusEntity> {

        Lotus(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(
                KalpaWaveLotusEntity lotus, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            // Age includes partialTick so the growth and fade below move smoothly between ticks.
            float age = lotus.f_19797_ + partialTick;
            float bloom = lotus.bloom(partialTick);
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(lotus.m_146908_()));
            if (bloom <= 0.0F) {
                // Before blooming: a pool that grows and grows more opaque over the first 16 ticks.
                float f = Mth.m_14036_(age / 16.0F, 0.0F, 1.0F);
                pose.m_85836_();
                pose.m_85837_(0, 0.04, 0);
                float r = 1.8F * (0.4F + 0.6F * f);
                pose.m_85841_(r, 1.0F, r);
                KalpaWaveBloodRenderers.flat(buffers.m_6299_(
                        POOL), pose.m_85850_().m_252922_(), pose.m_85850_().m_252943_(),
                        1.0F, 1.0F, 1.0F, 0.5F + 0.4F * f, 15728880);
                pose.m_85849_();
                // Two pops are needed here because this branch pushed twice, once for the yaw and
                // once for the lift and scale.
                pose.m_85849_();
                return;
            }

            float end = 50.0F;
            // Fade is 1 until age 46 and drops linearly to 0 at age 50; at age 48 it is 0.5.
            float fade = Mth.m_14036_((end - age) / 4.0F, 0.0F, 1.0F);
            VertexConsumer crystal = buffers.m_6299_(CRYSTAL);
            // petal spikes around the center, leaning outward
            int petals = 8;
            for (int i = 0; i < petals; i++) {
                // Petals are spaced 45 degrees apart, with odd petals offset by 0.2 radians and
                // leaning further out (0.8 versus 0.55) to break up the symmetry.
                float a = i * 6.2831855F / petals + (i % 2) * 0.2F;
                float lean = 0.55F + (i % 2) * 0.25F;
                // Heights cycle through 1.3, 1.65 and 2.0 over every three petals and scale with
                // bloom, so the spikes grow as the lotus opens.
                float height = (1.3F + (i % 3) * 0.35F) * bloom;
                KalpaWaveBloodRenderers.Lotus.spike(
                        crystal, pose, Mth.m_14089_(a) * 0.45F,
                        Mth.m_14031_(a) * 0.45F, a, lean, 0.32F, height, fade);
            }
            // the central spike, with a glow pass over it
            KalpaWaveBloodRenderers.Lotus.spike(crystal, pose, 0, 0, 0, 0, 0.42F, 2.3F * bloom, fade);
            // The glow spike is slightly wider and taller than the central spike and drawn at 45
            // percent of its alpha, so it forms a halo around it.
            VertexConsumer glow = buffers.m_6299_(CRYSTAL_GLOW);
            KalpaWaveBloodRenderers.Lotus.spike(glow, pose, 0, 0, 0, 0, 0.48F, 2.4F * bloom, fade * 0.45F);
            pose.m_85849_();
            super.m_7392_(lotus, yaw, partialTick, pose, buffers, light);
        }

        /** One crystal spike: yaw + lean, then a
         *  4-sided pyramid. */
        private static void spike(
                VertexConsumer c, PoseStack pose, float x, float z, float a,
                float lean, float half, float height, float alpha) {
            // Skips spikes too short to see, which covers the first moments of bloom when height
            // is near zero.
            if (height < 0.02F) {
                return;
            }
            pose.m_85836_();
            pose.m_85837_(x, 0, z);
            // Turns the spike by its angle around the ring, then tilts it by lean about a second
            // axis so it points outward; both angles are negated.
            pose.m_252781_(Axis.f_252436_.m_252961_(-a));
            pose.m_252781_(Axis.f_252403_.m_252961_(-lean));
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f n = pose.m_85850_().m_252943_();
            int light = 15728880;
            // base corners of the pyramid
            float[][] base = {{-half, -half}, {half, -half}, {half, half}, {-half, half}};
            for (int i = 0; i < 4; i++) {
                float[] p = base[i];
                float[] q = base[(i + 1) % 4];
                // Neighbouring faces alternate between shade 0.75 and 1.0 so the pyramid's sides
                // stay distinguishable under the fixed light.
                float shade = 0.75F + 0.25F * (i % 2);
                KalpaWaveBloodRenderers.vertex(c, m, n, p[0], 0, p[1], 0, 1, shade, shade, shade, alpha, light, 0, 1, 0);
                KalpaWaveBloodRenderers.vertex(c, m, n, q[0], 0, q[1], 1, 1, shade, shade, shade, alpha, light, 0, 1, 0);
                // The apex is emitted twice so each side, a triangle, still fills the four vertex
                // slots of a quad.
                KalpaWaveBloodRenderers.vertex(c, m, n, 0, height, 0, 0.5F, 0, shade, shade, shade, alpha, light, 0, 1, 0);
                KalpaWaveBloodRenderers.vertex(c, m, n, 0, height, 0, 0.5F, 0, shade, shade, shade, alpha, light, 0, 1, 0);
            }
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(KalpaWaveLotusEntity lotus) {
            return CRYSTAL_TEX;
        }
    }

    /** An expanding crystal ring wall that fades out as its radius
     *  nears its reach. */
    static final class Wave extends EntityRenderer<KalpaWaveWaveEntity> {

        Wave(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public boolean m_5523_(KalpaWaveWaveEntity wave, Frustum frustum, double x, double y, double z) {
            // As with pools, only the comparison is used here: the wave is drawn while m_20275_ at
            // the camera coordinates is below 9216, regardless of the frustum.
            return wave.m_20275_(x, y, z) < 9216.0D;
        }

        @Override
        public void m_7392_(
                KalpaWaveWaveEntity wave, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            float r = wave.radius(partialTick);
            float reach = wave.reach();
            // Alpha stays at 0.9 until the radius comes within 3 of reach, then falls linearly;
            // with reach 20 and radius 18.5 it is 0.5 * 0.9 = 0.45.
            float alpha = Mth.m_14036_((reach - r) / 3.0F, 0.0F, 1.0F) * 0.9F;
            if (alpha <= 0.01F) {
                return;
            }
            // The crest height swings between 0.6 and 1.2 as the radius grows, so the wall bobs
            // while it expands.
            float height = 0.9F + 0.3F * Mth.m_14031_(r * 1.7F);
            VertexConsumer c = buffers.m_6299_(CRYSTAL);
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f n = pose.m_85850_().m_252943_();
            // The pose is drawn as received, so no push or pop is needed; 64 segments approximate
            // the circle.
            int segments = 64;
            int full = 15728880;
            for (int i = 0; i < segments; i++) {
                float a0 = i * 6.2831855F / segments;
                float a1 = (i + 1) * 6.2831855F / segments;
                float c0 = Mth.m_14089_(a0);
                float s0 = Mth.m_14031_(a0);
                float c1 = Mth.m_14089_(a1);
                float s1 = Mth.m_14031_(a1);
                // Nine bumps run around the ring, and adding r shifts them as the wave spreads;
                // crest points on both quads use the same wobble, so the two slopes meet without
                // gaps.
                float wobble0 = 0.2F * Mth.m_14031_(a0 * 9.0F + r);
                float wobble1 = 0.2F * Mth.m_14031_(a1 * 9.0F + r);
                // Each segment is two quads: an inner slope from half a block inside the radius up
                // to the crest, and an outer slope from the crest down to 0.6 beyond it.
                float inner = r - 0.5F;
                // inner slope from the ground up to the crest
                KalpaWaveBloodRenderers.vertex(c, m, n, c0 * inner, 0.05F, s0 * inner, 0, 1, 0.8F, 0.8F, 0.8F, alpha, full, 0, 1, 0);
                KalpaWaveBloodRenderers.vertex(c, m, n, c1 * inner, 0.05F, s1 * inner, 1, 1, 0.8F, 0.8F, 0.8F, alpha, full, 0, 1, 0);
                KalpaWaveBloodRenderers.vertex(c, m, n, c1 * r, height + wobble1, s1 * r, 1, 0, 1, 1, 1, alpha, full, 0, 1, 0);
                KalpaWaveBloodRenderers.vertex(c, m, n, c0 * r, height + wobble0, s0 * r, 0, 0, 1, 1, 1, alpha, full, 0, 1, 0);
                // outer slope from the crest down to the ground
                float outer = r + 0.6F;
                KalpaWaveBloodRenderers.vertex(c, m, n, c0 * r, height + wobble0, s0 * r, 0, 0, 1, 1, 1, alpha, full, 0, 1, 0);
                KalpaWaveBloodRenderers.vertex(c, m, n, c1 * r, height + wobble1, s1 * r, 1, 0, 1, 1, 1, alpha, full, 0, 1, 0);
                // Outer base vertices are darker and at 80 percent alpha, so the trailing edge
                // reads softer than the crest.
                KalpaWaveBloodRenderers.vertex(c, m, n, c1 * outer, 0.05F, s1 * outer, 1, 1, 0.6F, 0.6F, 0.6F, alpha * 0.8F, full, 0, 1, 0);
                KalpaWaveBloodRenderers.vertex(c, m, n, c0 * outer, 0.05F, s0 * outer, 0, 1, 0.6F, 0.6F, 0.6F, alpha * 0.8F, full, 0, 1, 0);
            }
            super.m_7392_(wave, yaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(KalpaWaveWaveEntity wave) {
            return CRYSTAL_TEX;
        }
    }
}
