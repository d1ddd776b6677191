/*
 * Supplies one shared translucent quad render type and two vertex emitters that feed it. disc
 * writes a fan of quads whose alpha drops from the center to 0 at the rim. bubble walks a
 * longitude-latitude grid and writes each quad corner through corner, which ripples the radius
 * over time and raises alpha where the surface is seen edge-on. Both emitters write a position and
 * a color per vertex and expect a consumer in quad mode.
 */
package com.elneren.wukong.client.boss.jinchi;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Translucent glow render type and vertex helpers for the faded discs and the bubble.
 */
final class JinchiGlow {
    /**
     * The factory and state builder used below are reached from inside a RenderType subclass; the
     * constructor only forwards its arguments to super.
     */
    private static final class GlowType extends RenderType {
        /**
         * Created once when the nested class loads, and shared through JinchiGlow.GLOW.
         */
        static final RenderType GLOW = m_173215_("wukong_elder_jinchi_glow", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 4096, false, true, CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110685_(f_110136_)
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110691_(false));

        private GlowType(String n, VertexFormat f, VertexFormat.Mode m, int b, boolean c, boolean t,
                         Runnable s, Runnable e) {
            super(n, f, m, b, c, t, s, e);
        }
    }

    static final RenderType GLOW = GlowType.GLOW;

    private JinchiGlow() {
    }

    /** Flat filled disc (fan from the center) whose color fades out toward the rim. Quad-mode. */
    static void disc(Matrix4f m, VertexConsumer vc, Vector3f c, Vector3f ax, Vector3f ay, float radius, int rgb, float a) {
        // Unpacks 0xRRGGBB into 0..1 floats and ignores any higher byte; for example, 0xFFC040
        // gives r 1, g 0.753 and b 0.251.
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        // 18 segments of 20° each, one quad per segment, so a disc is 72 vertices.
        int rim = 18;
        for (int i = 0; i < rim; i++) {
            float th0 = (float) (2 * Math.PI) * i / rim;
            float th1 = (float) (2 * Math.PI) * (i + 1) / rim;
            // Rim point at angle th0 in the plane of ax and ay around c; the rim is a circle of
            // the given radius only when ax and ay are unit length and perpendicular, otherwise an
            // ellipse.
            Vector3f p0 = new Vector3f(ax).mul(Mth.m_14089_(th0) * radius).add(new Vector3f(ay).mul(Mth.m_14031_(th0) * radius)).add(c);
            Vector3f p1 = new Vector3f(ax).mul(Mth.m_14089_(th1) * radius).add(new Vector3f(ay).mul(Mth.m_14031_(th1) * radius)).add(c);
            // The center carries the full alpha a and both rim points carry 0, so blending fades
            // each wedge outward.
            vc.m_252986_(m, c.x, c.y, c.z).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(m, p0.x, p0.y, p0.z).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, p1.x, p1.y, p1.z).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, c.x, c.y, c.z).m_85950_(r, g, b, a).m_5752_(); // 4th vertex so quads rasterize
        }
    }

    /** POV-faded spherical bubble (per-vertex facing→alpha). Quad-mode. */
    static void bubble(Matrix4f m, VertexConsumer vc, Vector3f center, float R, Vector3f eye, float time, float a) {
        // 16 latitude bands by 28 longitude steps give 448 quads; v runs from -π/2 at one pole to
        // π/2 at the other, and u runs once around.
        int lon = 28, lat = 16;
        for (int j = 0; j < lat; j++) {
            float v0 = (float) Math.PI * j / lat - (float) Math.PI / 2;
            float v1 = (float) Math.PI * (j + 1) / lat - (float) Math.PI / 2;
            for (int i = 0; i < lon; i++) {
                float u0 = (float) (2 * Math.PI) * i / lon;
                float u1 = (float) (2 * Math.PI) * (i + 1) / lon;
                // Corners go (u0,v0), (u1,v0), (u1,v1), (u0,v1), so every quad has the same
                // winding.
                corner(m, vc, center, R, eye, u0, v0, time, a);
                corner(m, vc, center, R, eye, u1, v0, time, a);
                corner(m, vc, center, R, eye, u1, v1, time, a);
                corner(m, vc, center, R, eye, u0, v1, time, a);
            }
        }
    }

    private static void corner(Matrix4f m, VertexConsumer vc, Vector3f c, float R, Vector3f eye, float u, float v, float t, float a) {
        // The radius ripples by at most 2.5% in a pattern that drifts with t; the direction n is
        // not rippled, so facing is measured on the plain sphere.
        float swell = 1f + 0.025f * Mth.m_14031_(u * 5f + t * 0.15f) * Mth.m_14089_(v * 4f - t * 0.11f);
        Vector3f n = new Vector3f(Mth.m_14089_(v) * Mth.m_14089_(u), Mth.m_14031_(v), Mth.m_14089_(v) * Mth.m_14031_(u));
        Vector3f p = new Vector3f(n).mul(R * swell).add(c);
        Vector3f toEye = new Vector3f(eye).sub(p);
        // Skips normalizing when the eye sits on the vertex, where the length is near zero.
        if (toEye.lengthSquared() > 1.0e-6f) toEye.normalize();
        // abs makes the inner side count the same as the outer. facing is 1 head-on and 0 at the
        // silhouette; facing 0.5 gives edge 0.5^2.2 ≈ 0.218 and alpha ≈ 0.203a, while head-on
        // alpha is 0.04a and the silhouette gets 0.79a.
        float facing = Math.abs(n.dot(toEye));
        float edge = (float) Math.pow(1f - facing, 2.2f);
        // gold tint, shimmering: hue shifts across the sphere + over time
        float hue = u * 0.32f + v * 0.5f + t * 0.02f;
        float rr = 1.00f;
        float gg = 0.78f + 0.18f * Mth.m_14031_(hue);
        // Blue is scaled by edge, so the blue shift shows only near the outline.
        float bb = 0.32f + 0.40f * Mth.m_14031_(hue + 2.1f) * edge;
        float alpha = a * (0.04f + 0.75f * edge);
        vc.m_252986_(m, p.x, p.y, p.z)
                .m_85950_(rr, Mth.m_14036_(gg, 0f, 1f), Mth.m_14036_(bb, 0f, 1f), Mth.m_14036_(alpha, 0f, 1f))
                .m_5752_();
    }
}
