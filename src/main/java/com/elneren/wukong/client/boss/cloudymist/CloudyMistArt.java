/*
 * Emits position-color vertices for glowing highlight effects into two translucent render types:
 * GLOW, which is additive, and TINT, which is alpha blended. Every shape passes through vertex,
 * which unpacks a packed 0xRRGGBB color and clamps alpha. The glow, disc, ray and tongue methods
 * only work out corner positions and per-corner alpha, and the GPU blends color and alpha across
 * each quad. Both types use QUADS mode, so each shape writes its vertices in groups of four.
 * Callers must pass a consumer obtained for one of these types, together with the pose matrix in
 * effect.
 */
package com.elneren.wukong.client.boss.cloudymist;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class CloudyMistArt {

    /**
     * Subclasses RenderType only so the static fields below can reach its protected factory and
     * state shards.
     */
    private static final class Types extends RenderType {
        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                      boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }

        /**
         * Buffer size 8192, no crumbling overlay, and sorting on upload enabled so the translucent
         * quads are ordered before drawing. GLOW and TINT differ only in their shader and blend
         * shards.
         */
        static final RenderType GLOW = m_173215_("wukong_cloudy_mist_glow", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 8192, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173091_)
                        .m_110687_(f_110115_).m_110685_(f_110136_).m_110661_(f_110110_)
                        .m_110691_(false));
        static final RenderType TINT = m_173215_("wukong_cloudy_mist_tint", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 8192, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                        .m_110687_(f_110115_).m_110685_(f_110139_).m_110661_(f_110110_)
                        .m_110691_(false));
    }

    /** Additive, no depth write, no culling. */
    static final RenderType GLOW = Types.GLOW;

    /** Alpha blend, no depth write, no culling. */
    static final RenderType TINT = Types.TINT;

    /** One highlight vertex (position-color format). */
    static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, int rgb, float alpha) {
        // Color example: rgb 0xFF8000 gives red 1.0, green 128/255 ≈ 0.502 and blue 0. Bits above
        // 24 are masked off, and alpha outside 0..1 is clamped, so callers can pass raw fade
        // values.
        consumer.m_252986_(matrix, x, y, z)
                .m_85950_((rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F,
                        Mth.m_14036_(alpha, 0F, 1F))
                .m_5752_();
    }

    /** Camera-facing glow disc. */
    static void glow(Matrix4f matrix, VertexConsumer buffer, Camera camera, Vector3f center,
                     float radius, int rgb, float alpha) {
        Vector3f left = new Vector3f(camera.m_252775_());
        Vector3f up = new Vector3f(camera.m_253028_());
        // The camera's left and up vectors keep the disc facing the viewer, and a rim of 0 fades
        // it from alpha at the center to fully transparent at the edge.
        disc(matrix, buffer, center, left, up, radius, rgb, alpha, 0F);
    }

    /** Flat highlight disc over a plane spanned by {@code a}/{@code b}; edge fades to {@code rim} alpha. */
    static void disc(Matrix4f matrix, VertexConsumer buffer, Vector3f center, Vector3f a,
                     Vector3f b, float radius, int rgb, float alpha, float rim) {
        // Sixteen segments give 22.5° wedges. Each wedge is written as a quad whose first and last
        // corners are both the center, so it renders as a triangle inside a quad-mode buffer.
        int segments = 16;
        for (int i = 0; i < segments; i++) {
            float angle0 = 6.2831855F * i / segments;
            float angle1 = 6.2831855F * (i + 1) / segments;
            // Edge point = center + a·cos(angle)·radius + b·sin(angle)·radius. If a and b are not
            // perpendicular unit vectors, the outline comes out stretched or skewed.
            Vector3f p0 = new Vector3f(a).mul(Mth.m_14089_(angle0) * radius)
                    .add(new Vector3f(b).mul(Mth.m_14031_(angle0) * radius)).add(center);
            Vector3f p1 = new Vector3f(a).mul(Mth.m_14089_(angle1) * radius)
                    .add(new Vector3f(b).mul(Mth.m_14031_(angle1) * radius)).add(center);
            vertex(buffer, matrix, center.x, center.y, center.z, rgb, alpha);
            vertex(buffer, matrix, p0.x, p0.y, p0.z, rgb, rim);
            vertex(buffer, matrix, p1.x, p1.y, p1.z, rgb, rim);
            vertex(buffer, matrix, center.x, center.y, center.z, rgb, alpha);
        }
    }

    /** Ray highlight: narrow ribbon along from->to facing the eye, bright core, faded edges. */
    static void ray(Matrix4f matrix, VertexConsumer buffer, Vec3 eye, Vec3 from, Vec3 to,
                    float width, int rgb, float alpha, float alphaEnd) {
        Vec3 axis = to.m_82546_(from);
        // A segment with squared length below 1e-6, which is shorter than about 0.001, has no
        // usable direction, so nothing is drawn.
        if (axis.m_82556_() < 1.0E-6) return;
        Vec3 mid = from.m_82549_(to).m_82490_(0.5);
        Vec3 toEye = eye.m_82546_(mid);
        // The cross product with the direction to the eye is perpendicular to both the ray and the
        // line of sight, so the ribbon lies flat toward the viewer.
        Vec3 side = axis.m_82537_(toEye);
        // When the eye sits on the ray's line the cross product vanishes. World up is tried next,
        // then world X if the ray is vertical.
        if (side.m_82556_() < 1.0E-6) {
            side = axis.m_82537_(new Vec3(0, 1, 0));
            if (side.m_82556_() < 1.0E-6) side = new Vec3(1, 0, 0);
        }
        // Half the width goes on each side; for example, width 0.4 puts each outer edge 0.2 from
        // the centerline.
        side = side.m_82541_().m_82490_(width * 0.5);
        float fx = (float) from.f_82479_;
        float fy = (float) from.f_82480_;
        float fz = (float) from.f_82481_;
        float tx = (float) to.f_82479_;
        float ty = (float) to.f_82480_;
        float tz = (float) to.f_82481_;
        float sx = (float) side.f_82479_;
        float sy = (float) side.f_82480_;
        float sz = (float) side.f_82481_;
        // Two quads share the bright centerline, one on each side. Their outer corners have alpha
        // 0, so brightness falls off toward both edges, and along the length it blends from alpha
        // to alphaEnd.
        vertex(buffer, matrix, fx + sx, fy + sy, fz + sz, rgb, 0F);
        vertex(buffer, matrix, fx, fy, fz, rgb, alpha);
        vertex(buffer, matrix, tx, ty, tz, rgb, alphaEnd);
        vertex(buffer, matrix, tx + sx, ty + sy, tz + sz, rgb, 0F);
        vertex(buffer, matrix, fx - sx, fy - sy, fz - sz, rgb, 0F);
        vertex(buffer, matrix, fx, fy, fz, rgb, alpha);
        vertex(buffer, matrix, tx, ty, tz, rgb, alphaEnd);
        vertex(buffer, matrix, tx - sx, ty - sy, tz - sz, rgb, 0F);
    }

    /**
     * Tongue strand: two stacked quads, the lower one blending from {@code foot} to {@code tip},
     * the upper one narrowing to a faded point.
     */
    static void tongue(Matrix4f matrix, VertexConsumer buffer, Vector3f base, Vector3f side,
                       float bandSide, float bandUp, float droop, int foot, int tip, float alpha) {
        // hw is half the band width. Only side's x and z are used, so the strand leans
        // horizontally while rising straight along y.
        float hw = bandSide * 0.5F;
        // mid sits 45% of the way up and half the droop sideways, which bends the strand. tip0 is
        // at full height and full droop.
        Vector3f mid = new Vector3f(base).add(
                droop * 0.5F * side.x, bandUp * 0.45F, droop * 0.5F * side.z);
        Vector3f tip0 = new Vector3f(base).add(droop * side.x, bandUp, droop * side.z);

        // low band
        vertex(buffer, matrix, base.x - side.x * hw, base.y, base.z - side.z * hw, foot, alpha * 0.6F);
        // The lower quad tapers from full width at the base to 70% at mid. Its color shifts from
        // foot to tip and its alpha from 60% to full.
        vertex(buffer, matrix, base.x + side.x * hw, base.y, base.z + side.z * hw, foot, alpha * 0.6F);
        vertex(buffer, matrix, mid.x + side.x * hw * 0.7F, mid.y, mid.z + side.z * hw * 0.7F, tip, alpha);
        vertex(buffer, matrix, mid.x - side.x * hw * 0.7F, mid.y, mid.z - side.z * hw * 0.7F, tip, alpha);
        // high band (strand)
        vertex(buffer, matrix, mid.x - side.x * hw * 0.7F, mid.y, mid.z - side.z * hw * 0.7F, tip, alpha);
        vertex(buffer, matrix, mid.x + side.x * hw * 0.7F, mid.y, mid.z + side.z * hw * 0.7F, tip, alpha);
        vertex(buffer, matrix, tip0.x + side.x * 0.02F, tip0.y, tip0.z + side.z * 0.02F, tip, 0F);
        vertex(buffer, matrix, tip0.x - side.x * 0.02F, tip0.y, tip0.z - side.z * 0.02F, tip, 0F);
    }

    private CloudyMistArt() {}
}
