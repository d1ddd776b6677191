/*
 * Low-level vertex helpers for the boss's water effects. stroke draws a line segment as two
 * crossed flat ribbons through quad, which writes colored vertices on both faces. texQuad writes a
 * textured, lit, double-sided quad with alpha set per corner. Colors are packed RGB ints, split
 * into channels inside each method.
 */
package com.elneren.wukong.client.boss.whiteclad;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class WaterFx {
    /**
     * Packed 0xRRGGBB colors in the layout that quad and texQuad unpack.
     */
    static final int WATER = 13954815;
    static final int DEEP = 9225448;
    static final int FOAM = 15923967;

    static void stroke(Matrix4f matrix, VertexConsumer buffer, Vec3 start, Vec3 end, float width, int color, float alpha) {
        Vec3 direction = end.m_82546_(start);
        // Segments whose squared length is below 1e-6 are skipped, because normalizing them would
        // be unstable.
        if (!(direction.m_82556_() < 1.0E-6D)) {
            Vec3 axis = direction.m_82541_();
            // If the axis is nearly vertical, the X axis is used as the seed so the cross product
            // does not collapse toward zero.
            Vec3 seed = Math.abs(axis.f_82480_) > 0.95D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
            Vec3 side = axis.m_82537_(seed).m_82541_();
            Vec3 up = axis.m_82537_(side).m_82541_();

            // Two perpendicular ribbons keep the stroke visible from most viewing angles.
            for(Vec3 normal : new Vec3[]{side, up}) {
                Vec3 offset = normal.m_82490_((double)(width * 0.5F));
                quad(matrix, buffer, start.m_82546_(offset), start.m_82549_(offset), end.m_82549_(offset), end.m_82546_(offset), color, alpha);
            }

        }
    }

    static void quad(Matrix4f matrix, VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alpha) {
        float red = (float)(color >> 16 & 255) / 255.0F;
        float green = (float)(color >> 8 & 255) / 255.0F;
        float blue = (float)(color & 255) / 255.0F;

        // Each corner is written again in reverse order, so the quad shows from both sides
        // whichever way faces are culled.
        for(Vec3 point : new Vec3[]{a, b, c, d, d, c, b, a}) {
            buffer.m_252986_(matrix, (float)point.f_82479_, (float)point.f_82480_, (float)point.f_82481_).m_85950_(red, green, blue, alpha).m_5752_();
        }

    }

    static void texQuad(PoseStack.Pose pose, VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float u0, float v0, float u1, float v1, int color, float alphaA, float alphaB, float alphaC, float alphaD, int light) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        float red = (float)(color >> 16 & 255) / 255.0F;
        float green = (float)(color >> 8 & 255) / 255.0F;
        float blue = (float)(color & 255) / 255.0F;
        Vec3 normal = b.m_82546_(a).m_82537_(d.m_82546_(a));
        // A degenerate quad falls back to a +Y normal.
        normal = normal.m_82556_() < 1.0E-8D ? new Vec3(0.0D, 1.0D, 0.0D) : normal.m_82541_();
        Vec3[] points = new Vec3[]{a, b, c, d};
        // UVs map a to (u0,v0), b to (u1,v0), c to (u1,v1) and d to (u0,v1).
        float[] us = new float[]{u0, u1, u1, u0};
        float[] vs = new float[]{v0, v0, v1, v1};
        float[] alphas = new float[]{alphaA, alphaB, alphaC, alphaD};

        for(int vertex = 0; vertex < 4; ++vertex) {
            buffer.m_252986_(matrix, (float)points[vertex].f_82479_, (float)points[vertex].f_82480_, (float)points[vertex].f_82481_).m_85950_(red, green, blue, clamp(alphas[vertex])).m_7421_(us[vertex], vs[vertex]).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normalMatrix, (float)normal.f_82479_, (float)normal.f_82480_, (float)normal.f_82481_).m_5752_();
        }

        // The back face repeats the corners in reverse with a negated normal, so lighting is
        // correct from both sides.
        for(int vertex = 3; vertex >= 0; --vertex) {
            buffer.m_252986_(matrix, (float)points[vertex].f_82479_, (float)points[vertex].f_82480_, (float)points[vertex].f_82481_).m_85950_(red, green, blue, clamp(alphas[vertex])).m_7421_(us[vertex], vs[vertex]).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normalMatrix, (float)(-normal.f_82479_), (float)(-normal.f_82480_), (float)(-normal.f_82481_)).m_5752_();
        }

    }

    /**
     * Keeps alpha in [0,1]; for example, 1.3 becomes 1 and -0.2 becomes 0.
     */
    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private WaterFx() {
    }
}
