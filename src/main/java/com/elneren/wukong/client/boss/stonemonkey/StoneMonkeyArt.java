/*
 * Supplies two render types for untextured, coloured quads, plus a helper that writes one vertex
 * with its colour unpacked from 0xRRGGBB. The types are created inside a private RenderType
 * subclass so the protected factory and state fields can be reached, and the outer class exposes
 * them as plain constants.
 */
package com.elneren.wukong.client.boss.stonemonkey;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/** Untextured, position-colour quads for the Stone Monkey's waves. */
final class StoneMonkeyArt {

    /** Additive glow, for the fire and frost waves. */
    static final RenderType GLOW = Types.GLOW;
    /** Plain translucent tint, for the dust wave. */
    static final RenderType TINT = Types.TINT;

    /** One vertex; rgb is 0xRRGGBB, alpha separate. */
    static void vertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, int rgb, float alpha) {
        // Each channel is shifted down and divided by 255. For 0xFF8020 this gives red 1.0, green
        // 128/255 ≈ 0.502 and blue 32/255 ≈ 0.125, with alpha passed through unchanged.
        consumer.m_252986_(pose, x, y, z)
                .m_85950_(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F, alpha)
                .m_5752_();
    }

    private StoneMonkeyArt() {}

    /** A subclass, to reach RenderType's protected members; never constructed. */
    private static final class Types extends RenderType {
        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                      boolean crumbling, boolean hasSort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, hasSort, setup, clear);
        }

        /**
         * Both types use the same vertex format, quad mode, buffer size and flags. They differ
         * only in the first and third state arguments, which is what separates the glow from the
         * tint.
         */
        static final RenderType GLOW = m_173215_("wukong_stone_monkey_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(Types.f_173091_)
                        .m_110687_(Types.f_110115_)
                        .m_110685_(Types.f_110136_)
                        .m_110661_(Types.f_110110_)
                        .m_110691_(false));

        static final RenderType TINT = m_173215_("wukong_stone_monkey_tint",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(Types.f_173104_)
                        .m_110687_(Types.f_110115_)
                        .m_110685_(Types.f_110139_)
                        .m_110661_(Types.f_110110_)
                        .m_110691_(false));
    }
}
