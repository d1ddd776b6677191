/*
 * Draws a ground pool entity as two flat squares: a blood layer at 0.92 alpha, and just above it a
 * glow layer that pulses over time. The squares are sized by the entity's interpolated shown
 * radius and turned by its yaw. A nested push/pop keeps the pool's translate, rotation and scale
 * away from the base renderer's call. Visibility is decided by distance alone.
 */
package com.elneren.wukong.client.boss.goreeyedaoist;

import com.elneren.wukong.boss.goreeyedaoist.GoreEyeDaoistPoolEntity;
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

public class GoreEyeDaoistPoolRenderer extends EntityRenderer<GoreEyeDaoistPoolEntity> {

    private static final ResourceLocation POOL = GoreEyeDaoistRenderer.tex("pool");
    /**
     * The blood layer uses the same texture that the texture getter returns; the glow layer uses
     * its own texture.
     */
    private static final RenderType BLOOD = RenderType.m_110473_(POOL);
    private static final RenderType EMBERS = RenderType.m_110488_(GoreEyeDaoistRenderer.tex("pool_glow"));

    public GoreEyeDaoistPoolRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public boolean m_5523_(GoreEyeDaoistPoolEntity pool, Frustum frustum,
                           double x, double y, double z) {
        // The frustum is ignored, so the pool is drawn whenever the squared distance to the given
        // point is under 6400, i.e. within 80 blocks, even off-screen.
        return pool.m_20275_(x, y, z) < 80.0 * 80.0;
    }

    @Override
    public void m_7392_(GoreEyeDaoistPoolEntity pool, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        float r = pool.shownRadius(partialTick);
        // A radius below 0.05 skips all drawing, including the base renderer's call.
        if (r < 0.05f) return;
        float age = pool.f_19797_ + partialTick;
        poseStack.m_85836_();
        // The height is staggered by entity id: id 7 gives 0.03 + 2 × 0.004 = 0.038. Overlapping
        // pools at the same spot then sit on slightly different planes and avoid z-fighting.
        poseStack.m_85837_(0.0, 0.03 + (pool.m_19879_() % 5) * 0.004, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(pool.m_146908_()));
        // The quad spans -1..1, so a radius of 2 gives a half-width of 2.3 blocks; y keeps scale 1
        // so later vertical offsets stay in block units.
        poseStack.m_85841_(r * 1.15f, 1.0f, r * 1.15f);

        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f nor = poseStack.m_85850_().m_252943_();
        flat(buffers.m_6299_(BLOOD), mat, nor, 1f, 1f, 1f, 0.92f, light);

        // pulsing glow layer just above the pool; full brightness in state 1
        float pulse = 0.65f + 0.25f * Mth.m_14031_(age * 0.31f + pool.m_19879_())
                + 0.10f * Mth.m_14031_(age * 1.3f);
        // Otherwise the pulse stays within 0.65 ± 0.25 ± 0.10, between 0.30 and 1.0.
        if (pool.state() == 1) pulse = 1.0f;
        poseStack.m_85837_(0.0, 0.01, 0.0);
        // The glow uses a fixed light value instead of the world light passed in, so shade from
        // the surroundings doesn't dim it.
        flat(buffers.m_6299_(EMBERS), poseStack.m_85850_().m_252922_(), nor, pulse, pulse, pulse, 1f, 0xF000F0);
        // The pose is popped before the base call, so whatever the base renderer draws isn't
        // scaled or rotated by the pool.
        poseStack.m_85849_();
        super.m_7392_(pool, entityYaw, partialTick, poseStack, buffers, light);
    }

    /**
     * Emits one upward-facing quad at y = 0 with corners ±1 on x and z and the matching 0..1 UV
     * corners. The whole quad is one colour and uses no overlay.
     */
    private static void flat(VertexConsumer vc, Matrix4f mat, Matrix3f nor,
                             float r, float g, float b, float a, int light) {
        vc.m_252986_(mat, -1, 0, -1).m_85950_(r, g, b, a).m_7421_(0, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nor, 0, 1, 0).m_5752_();
        vc.m_252986_(mat, -1, 0, 1).m_85950_(r, g, b, a).m_7421_(0, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nor, 0, 1, 0).m_5752_();
        vc.m_252986_(mat, 1, 0, 1).m_85950_(r, g, b, a).m_7421_(1, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nor, 0, 1, 0).m_5752_();
        vc.m_252986_(mat, 1, 0, -1).m_85950_(r, g, b, a).m_7421_(1, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nor, 0, 1, 0).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(GoreEyeDaoistPoolEntity p) {
        return POOL;
    }
}
