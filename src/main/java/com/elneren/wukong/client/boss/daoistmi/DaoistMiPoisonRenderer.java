/*
 * Renders a poison cloud entity as a textured pool near the ground plus two thinner,
 * counter-rotating layers floating above it, all sized by the entity's shown radius and faded by
 * its thickness for the frame's partial tick. Every layer is the same flat unit square from flat,
 * placed through the pose stack by a push, translate, rotate by cloud.m_146908_() through
 * Axis.f_252436_, scale, draw and pop, and all of them go into the single buffer obtained for
 * POOL_TYPE.
 */
package com.elneren.wukong.client.boss.daoistmi;

import com.elneren.wukong.boss.daoistmi.DaoistMiPoisonEntity;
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

/** 毒池：贴地的毒液池 + 上方两层旋转的半透明斑层。 */
public class DaoistMiPoisonRenderer extends EntityRenderer<DaoistMiPoisonEntity> {
    private static final ResourceLocation POOL = DaoistMiRenderer.tex("poison");
    private static final RenderType POOL_TYPE = RenderType.m_110473_(POOL);

    public DaoistMiPoisonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(DaoistMiPoisonEntity cloud, Frustum frustum, double x, double y, double z) {
        // The check passes only while m_20275_ of the given coordinates is below 6400, which is 80
        // squared.
        return cloud.m_20275_(x, y, z) < 6400.0;
    }

    @Override
    public void m_7392_(DaoistMiPoisonEntity cloud, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int light) {
        float radius = cloud.shownRadius(partialTick);
        float a = cloud.thickness(partialTick);
        // Below a radius of 0.05 or a thickness of 0.01 the pool would barely show, so the whole
        // pass is skipped.
        if (radius < 0.05F || a <= 0.01F) {
            return;
        }
        // t is a continuous tick count that drives both the spin and the bobbing of the upper
        // layers.
        float t = cloud.f_19797_ + partialTick;
        VertexConsumer vc = buffer.m_6299_(POOL_TYPE);
        // Light is raised to at least 10485920, so the pool never draws with a smaller light value
        // than that.
        int fullLight = Math.max(light, 10485920);

        // 底层毒池，透明度随 a 变化
        poseStack.m_85836_();
        // The m_19879_() % 5 term adds up to 0.016 of height, e.g. remainder 3 gives 0.052, so
        // overlapping pools with different remainders sit at slightly different heights.
        poseStack.m_85837_(0.0, 0.04 + (cloud.m_19879_() % 5) * 0.004, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(cloud.m_146908_()));
        // flat spans -1 to 1, so scaling by radius * 1.15 makes the pool 15% wider than the shown
        // radius.
        poseStack.m_85841_(radius * 1.15F, 1.0F, radius * 1.15F);
        flat(vc, poseStack.m_85850_().m_252922_(), poseStack.m_85850_().m_252943_(),
                1.0F, 1.0F, 1.0F, 0.85F * a, fullLight);
        poseStack.m_85849_();
        // 两层反向旋转的斑层
        for (int k = 0; k < 2; k++) {
            poseStack.m_85836_();
            // Layer 0 hovers near 0.35 and layer 1 near 0.70, each bobbing by a sine term scaled
            // by 0.05 with a phase offset of k.
            float lift = 0.35F + k * 0.35F + Mth.m_14031_(t * 0.07F + k) * 0.05F;
            poseStack.m_85837_(0.0, lift, 0.0);
            // Layer 0 turns by +1.4 per tick and layer 1 by -1.0, so the two spin in opposite
            // directions at different speeds.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(cloud.m_146908_() + t * (k == 0 ? 1.4F : -1.0F)));
            // The radius factor is 0.95 for layer 0 and 0.75 for layer 1, each pulsing by a sine
            // term scaled by 5%.
            float r = radius * (0.95F - k * 0.2F) * (1.0F + 0.05F * Mth.m_14031_(t * 0.11F + k * 2.0F));
            poseStack.m_85841_(r, 1.0F, r);
            flat(vc, poseStack.m_85850_().m_252922_(), poseStack.m_85850_().m_252943_(),
                    0.9F, 1.0F, 0.85F, (0.32F - k * 0.12F) * a, fullLight);
            poseStack.m_85849_();
        }
        super.m_7392_(cloud, yaw, partialTick, poseStack, buffer, light);
    }

    /**
     * Writes one unit square in the local y = 0 plane twice: first the four corners with an upward
     * normal, then the same corners in reverse order with a downward normal, so the quad shows
     * from above and below; the UVs cover the full texture once.
     */
    private static void flat(VertexConsumer c, Matrix4f m, Matrix3f n,
                             float r, float g, float b, float alpha, int light) {
        c.m_252986_(m, -1, 0, -1).m_85950_(r, g, b, alpha).m_7421_(0, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
        c.m_252986_(m, -1, 0, 1).m_85950_(r, g, b, alpha).m_7421_(0, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
        c.m_252986_(m, 1, 0, 1).m_85950_(r, g, b, alpha).m_7421_(1, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
        c.m_252986_(m, 1, 0, -1).m_85950_(r, g, b, alpha).m_7421_(1, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, 1, 0).m_5752_();
        c.m_252986_(m, 1, 0, -1).m_85950_(r, g, b, alpha).m_7421_(1, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, -1, 0).m_5752_();
        c.m_252986_(m, 1, 0, 1).m_85950_(r, g, b, alpha).m_7421_(1, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, -1, 0).m_5752_();
        c.m_252986_(m, -1, 0, 1).m_85950_(r, g, b, alpha).m_7421_(0, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, -1, 0).m_5752_();
        c.m_252986_(m, -1, 0, -1).m_85950_(r, g, b, alpha).m_7421_(0, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0, -1, 0).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(DaoistMiPoisonEntity cloud) {
        return POOL;
    }
}
