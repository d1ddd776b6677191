/*
 * Draws the poison entity as one textured quad lying flat just above the ground, scaled by its
 * shown radius and turning slowly about the vertical axis. The quad is drawn twice in the same
 * pose: first as a nearly opaque full-bright base, then as a glow pass. The glow's brightness and
 * pulse speed rise with ripeness. Culling ignores the frustum and checks distance alone.
 */
package com.elneren.wukong.client.boss.scorpionlord;

import com.elneren.wukong.boss.scorpionlord.ScorpionlordPoison;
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

/**
 * 毒潮实体渲染：贴地的单块平面，随半径缩放并缓慢自转。两段：
 * <ol>
 *   <li>本体（全亮）：{@code PUDDLE}</li>
 *   <li>发光层：{@code GLOW}，亮度随成熟度升高并脉动</li>
 * </ol>
 */
public class ScorpionlordPoisonRenderer extends EntityRenderer<ScorpionlordPoison> {

    private static final ResourceLocation TEX = ScorpionlordRenderer.tex("poison");
    private static final RenderType PUDDLE = RenderType.m_110473_(TEX);
    private static final RenderType GLOW = RenderType.m_110488_(TEX);

    public ScorpionlordPoisonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public boolean m_5523_(ScorpionlordPoison entity, Frustum frustum, double x, double y, double z) {
        // The entity stays visible while its squared distance is below 6400, that is within 80
        // blocks, even when off-screen.
        return entity.m_20275_(x, y, z) < 80.0 * 80.0;
    }

    @Override
    public void m_7392_(ScorpionlordPoison entity, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffer, int light) {
        float r = entity.shownRadius(partialTick);
        float ripe = entity.ripeness(partialTick);       // 成熟度（驱动膨胀与发光）
        float t = entity.f_19797_ + partialTick;
        // kind 1 成熟后的膨胀幅度较小
        boolean kind = entity.kind() == 1;
        // Swelling starts only past ripeness 0.75. At ripeness 1 the scale factor is 1.2, or 1.1
        // for kind 1.
        float bulge = 1.0f + Math.max(0f, ripe - 0.75f) * (kind ? 0.4f : 0.8f);
        // 略抬离地面（按实体 id 错开高度），绕竖轴慢转并按半径缩放
        pose.m_85836_();
        // Base lift is 0.04 plus 0.004 per step of the entity id mod 7, reaching at most 0.064, so
        // overlapping puddles sit at different heights.
        pose.m_85837_(0, 0.04 + (entity.m_19879_() % 7) * 0.004, 0);
        // The entity's yaw in degrees, plus 0.6° per tick of slow turning.
        pose.m_252781_(Axis.f_252436_.m_252977_(entity.m_146908_() + t * 0.6f));
        // Only x and z are scaled; the quad spans -1..1, so r acts as its half-width.
        pose.m_85841_(r * bulge, 1f, r * bulge);
        // 本体：全亮
        VertexConsumer vc = buffer.m_6299_(PUDDLE);
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        flat(vc, mat, nrm, 1f, 1f, 1f, kind ? 0.82f : 0.9f, 0xF000F0);
        // 发光层：亮度随成熟度升高，脉动频率随成熟度加快
        float speed = 0.25f + ripe * ripe * 1.6f;
        float brite = 0.25f + 0.35f * ripe + 0.3f * ripe * (0.5f + 0.5f * Mth.m_14031_(t * speed));
        vc = buffer.m_6299_(GLOW);
        pose.m_85837_(0, 0.01, 0);
        flat(vc, mat, nrm, brite, brite, brite, 1f, 0xF000F0);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
    }

    private static void flat(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
            float r, float g, float b, float a, int light) {
        // Four corners of a 2×2 square at y 0, with UVs running corner to corner and the normal
        // pointing straight up.
        vertex(vc, mat, nrm, -1, 0, -1, 0, 0, r, g, b, a, light);
        vertex(vc, mat, nrm, -1, 0, 1, 0, 1, r, g, b, a, light);
        vertex(vc, mat, nrm, 1, 0, 1, 1, 1, r, g, b, a, light);
        vertex(vc, mat, nrm, 1, 0, -1, 1, 0, r, g, b, a, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
            float x, float y, float z, float u, float v,
            float r, float g, float b, float a, int light) {
        vc.m_252986_(mat, x, y, z).m_85950_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(nrm, 0, 1, 0).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(ScorpionlordPoison entity) {
        return TEX;
    }
}
