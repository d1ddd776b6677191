package com.elneren.wukong.client.boss.violetspider;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Little procedural-art helpers shared by the Violet Spider's renderers. */
final class VioletSpiderArt {

    /**
     * One horizontal textured quad, UV 0..1, with a straight-up normal. {@code half} is the half-extent.
     */
    static void flat(PoseStack pose, VertexConsumer consumer, float half, float y, float r, float g, float b, float alpha,
                     int light) {
        // Position uses the pose matrix and the normal uses its normal matrix, both read once per
        // quad.
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        // Wound counter-clockwise seen from +Y, so the quad's front matches its upward normal.
        vertex(consumer, mat, nrm, -half, y, -half, 0, 0, r, g, b, alpha, light, 0, 1, 0);
        vertex(consumer, mat, nrm, -half, y, half, 0, 1, r, g, b, alpha, light, 0, 1, 0);
        vertex(consumer, mat, nrm, half, y, half, 1, 1, r, g, b, alpha, light, 0, 1, 0);
        vertex(consumer, mat, nrm, half, y, -half, 1, 0, r, g, b, alpha, light, 0, 1, 0);
    }

    /**
     * One upright textured span in the local XY plane at depth {@code z}. {@code u0..u1} set the
     * horizontal texture range.
     */
    static void upright(PoseStack pose, VertexConsumer consumer, float half, float y0, float y1, float z,
                        float u0, float u1, float r, float g, float b, float alpha, int light) {
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        // Faces +Z only while y1 > y0; v is 1 at y0 and 0 at y1, so the texture's top sits at y1.
        vertex(consumer, mat, nrm, -half, y0, z, u0, 1, r, g, b, alpha, light, 0, 0, 1);
        vertex(consumer, mat, nrm, half, y0, z, u1, 1, r, g, b, alpha, light, 0, 0, 1);
        vertex(consumer, mat, nrm, half, y1, z, u1, 0, r, g, b, alpha, light, 0, 0, 1);
        vertex(consumer, mat, nrm, -half, y1, z, u0, 0, r, g, b, alpha, light, 0, 0, 1);
    }

    /**
     * One textured square facing the +Z of the current pose.
     */
    static void billboard(PoseStack pose, VertexConsumer consumer, float half, float r, float g, float b, float alpha,
                          int light) {
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        // Counter-clockwise seen from +Z; v runs from 1 at the bottom to 0 at the top, so the
        // texture is upright.
        vertex(consumer, mat, nrm, -half, -half, 0, 0, 1, r, g, b, alpha, light, 0, 0, 1);
        vertex(consumer, mat, nrm, half, -half, 0, 1, 1, r, g, b, alpha, light, 0, 0, 1);
        vertex(consumer, mat, nrm, half, half, 0, 1, 0, r, g, b, alpha, light, 0, 0, 1);
        vertex(consumer, mat, nrm, -half, half, 0, 0, 0, r, g, b, alpha, light, 0, 0, 1);
    }

    /**
     * A flat quad in the local XZ plane running from z = 0 to {@code length}, fading from
     * {@code alpha} at the start to transparent at the far end.
     */
    static void strip(PoseStack pose, VertexConsumer consumer, float half, float length, float r, float g, float b,
                      float alpha, int light) {
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        // Same winding as flat for a positive length. The start edge has alpha and the far edge
        // zero, so the fade is interpolated across the quad.
        vertex(consumer, mat, nrm, -half, 0, 0, 0, 0, r, g, b, alpha, light, 0, 1, 0);
        vertex(consumer, mat, nrm, -half, 0, length, 0, 1, r, g, b, 0, light, 0, 1, 0);
        vertex(consumer, mat, nrm, half, 0, length, 1, 1, r, g, b, 0, light, 0, 1, 0);
        vertex(consumer, mat, nrm, half, 0, 0, 1, 0, r, g, b, alpha, light, 0, 1, 0);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f mat, Matrix3f nrm, float x, float y, float z,
                               float u, float v, float r, float g, float b, float alpha, int light, float nx, float ny,
                               float nz) {
        // Elements are supplied in the vertex format's order: position, colour, UV, overlay,
        // light, normal, then the vertex is ended.
        consumer.m_252986_(mat, x, y, z).m_85950_(r, g, b, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nrm, nx, ny, nz).m_5752_();
    }

    private VioletSpiderArt() {}
}
