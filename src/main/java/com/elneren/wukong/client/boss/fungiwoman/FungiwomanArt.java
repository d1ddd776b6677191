package com.elneren.wukong.client.boss.fungiwoman;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Shared render types and vertex helpers for the fungiwoman effects. */
final class FungiwomanArt {

    /**
     * No instances; everything here is static.
     */
    private FungiwomanArt() {
    }

    /** Colored quad layer used for glows. */
    static final RenderType GLOW = Types.GLOW;
    /** Colored quad layer used for tinted haze. */
    static final RenderType TINT = Types.TINT;

    /** Holds the custom render types; subclassing gives access to RenderType's
     *  protected state shards. */
    private static final class Types extends RenderType {
        /**
         * Both types are built in this nested class's static initialiser, which runs when the
         * outer GLOW and TINT fields are first read.
         */
        static final RenderType GLOW = RenderType.m_173215_("wukong_fungiwoman_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RenderType.f_173091_)
                        .m_110687_(RenderType.f_110115_)
                        .m_110685_(RenderType.f_110136_)
                        .m_110661_(RenderType.f_110110_)
                        .m_110691_(false));

        static final RenderType TINT = RenderType.m_173215_("wukong_fungiwoman_tint",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RenderType.f_173104_)
                        .m_110687_(RenderType.f_110115_)
                        .m_110685_(RenderType.f_110139_)
                        .m_110661_(RenderType.f_110110_)
                        .m_110691_(false));

        /**
         * Never called. It exists only because a subclass of RenderType must declare a constructor
         * chaining to super for this class to compile.
         */
        private Types(String n, VertexFormat f, VertexFormat.Mode m, int s, boolean c, boolean d,
                      Runnable a, Runnable b) {
            super(n, f, m, s, c, d, a, b);
        }
    }

    /**
     * Emits one position-color vertex with the given RGB color and alpha.
     */
    static void vertex(VertexConsumer vc, Matrix4f pose, float x, float y, float z,
                       int rgb, float a) {
        // Bits 16–23 are red, 8–15 green and 0–7 blue. Anything above bit 23 is ignored, so alpha
        // comes only from a. Example: 0xEAF2FF gives 234/255 ≈ 0.92, 242/255 ≈ 0.95 and 1.0.
        vc.m_252986_(pose, x, y, z)
                .m_85950_((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f,
                        (rgb & 255) / 255f, a)
                .m_5752_();
    }

    /**
     * A centre-to-rim fade disc around centre, in the plane spanned by two
     * axes, built of quads.
     */
    static void glow(Matrix4f pose, VertexConsumer vc, Vector3f center, Vector3f axU,
                     Vector3f axV, float radius, int rgb, float a) {
        // 14 slices of 2π/14 ≈ 25.7° each. axU and axV must be unit length and perpendicular, or
        // the disc comes out as an ellipse.
        final int seg = 14;
        for (int i = 0; i < seg; i++) {
            float t0 = 6.2831855f * i / seg;
            float t1 = 6.2831855f * (i + 1) / seg;
            // Copies keep axU, axV and center unchanged, since JOML's mul and add work in place.
            Vector3f r0 = new Vector3f(axU).mul(Mth.m_14089_(t0) * radius)
                    .add(new Vector3f(axV).mul(Mth.m_14031_(t0) * radius)).add(center);
            Vector3f r1 = new Vector3f(axU).mul(Mth.m_14089_(t1) * radius)
                    .add(new Vector3f(axV).mul(Mth.m_14031_(t1) * radius)).add(center);
            // Each slice is a triangle sent as a quad with the centre repeated, because the layer
            // is in QUADS mode. Alpha a at the centre fades to 0 at the rim.
            vertex(vc, pose, center.x, center.y, center.z, rgb, a);
            vertex(vc, pose, r0.x, r0.y, r0.z, rgb, 0f);
            vertex(vc, pose, r1.x, r1.y, r1.z, rgb, 0f);
            vertex(vc, pose, center.x, center.y, center.z, rgb, a);
        }
    }

    /** Right and up vectors for a view with the given yaw and pitch in degrees. */
    static Vector3f[] cameraAxes(float headYaw, float headPitch) {
        // right = (cos yaw, 0, sin yaw) is horizontal and unit length. up is unit length and
        // perpendicular to it, and is (0, 1, 0) at pitch 0. Example: yaw 90 gives right ≈ (0, 0,
        // 1).
        Vector3f right = new Vector3f(Mth.m_14089_(headYaw * 0.017453292f), 0f,
                Mth.m_14031_(headYaw * 0.017453292f));
        Vector3f up = new Vector3f(
                -Mth.m_14031_(headYaw * 0.017453292f) * Mth.m_14031_(headPitch * 0.017453292f),
                Mth.m_14089_(headPitch * 0.017453292f),
                Mth.m_14089_(headYaw * 0.017453292f) * Mth.m_14031_(headPitch * 0.017453292f));
        return new Vector3f[]{right, up};
    }
}
