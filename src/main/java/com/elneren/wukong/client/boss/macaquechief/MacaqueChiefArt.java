/*
 * Shared drawing helpers for the macaque chief effects: two translucent quad render types, a
 * vertex writer that unpacks an RGB int, a radial glow fan, and a fading ribbon trail. The glow
 * and the trail both emit four vertices per piece through vertex, because both types use quad
 * mode; a triangle is made by repeating one corner. A Trail owner feeds add with rising ages and
 * then calls draw; passing the same keepTicks to both keeps the culling window and the fade-out in
 * step.
 */
package com.elneren.wukong.client.boss.macaquechief;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class MacaqueChiefArt {

    /**
     * Exposed copies of the two types built inside Types, so renderers can use them without
     * touching the nested subclass.
     */
    static final RenderType GLOW = Types.GLOW;
    static final RenderType TINT = Types.TINT;

    /**
     * Extends RenderType only to reach its protected static factory and state shards; the shown
     * code never creates an instance, and the constructor exists because the superclass requires
     * one.
     */
    private static final class Types extends RenderType {
        /**
         * Quad-mode types with buffer size 4096 and sortOnUpload true; GLOW and TINT differ only
         * in the shards passed to m_173292_ and m_110685_.
         */
        static final RenderType GLOW = m_173215_("wukong_macaque_chief_glow", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                4096, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173091_).m_110687_(f_110115_)
                        .m_110685_(f_110136_).m_110661_(f_110110_).m_110691_(false));
        static final RenderType TINT = m_173215_("wukong_macaque_chief_tint", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                4096, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_).m_110687_(f_110115_)
                        .m_110685_(f_110139_).m_110661_(f_110110_).m_110691_(false));

        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
        }
    }

    /**
     * Writes one position-and-color vertex from a 0xRRGGBB int. For example, 0xFF2A18 gives red
     * 1.0, green 42/255 ≈ 0.165 and blue 24/255 ≈ 0.094. Bits above the low 24 are dropped, and
     * alpha comes from the separate argument.
     */
    static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z,
                       int color, float alpha) {
        consumer.m_252986_(matrix, x, y, z)
                .m_85950_(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                        (color & 0xFF) / 255.0F, alpha)
                .m_5752_();
    }

    /**
     * Draws a disc of the given radius around center, in the plane spanned by a and b, as 14
     * wedges. It comes out round only when a and b are perpendicular unit vectors; otherwise it is
     * an ellipse.
     */
    static void glow(Matrix4f matrix, VertexConsumer consumer, Vector3f center, Vector3f a,
                     Vector3f b, float radius, int color, float alpha) {
        int segments = 14;
        for (int i = 0; i < segments; i++) {
            // Each wedge spans 6.2831855 / 14 radians. On the last wedge i + 1 equals 14, which
            // lands back on the first rim point and closes the fan.
            float angle0 = 6.2831855F * i / segments;
            float angle1 = 6.2831855F * (i + 1) / segments;
            Vector3f p0 = new Vector3f(a).mul(Mth.m_14089_(angle0) * radius)
                    .add(new Vector3f(b).mul(Mth.m_14031_(angle0) * radius)).add(center);
            Vector3f p1 = new Vector3f(a).mul(Mth.m_14089_(angle1) * radius)
                    .add(new Vector3f(b).mul(Mth.m_14031_(angle1) * radius)).add(center);
            // Center, rim, rim, center is a quad with a repeated corner, drawn as a triangle. Only
            // the center carries alpha, so the glow fades to nothing at the rim.
            vertex(consumer, matrix, center.x, center.y, center.z, color, alpha);
            vertex(consumer, matrix, p0.x, p0.y, p0.z, color, 0.0F);
            vertex(consumer, matrix, p1.x, p1.y, p1.z, color, 0.0F);
            vertex(consumer, matrix, center.x, center.y, center.z, color, alpha);
        }
    }

    static final class Trail {

        /**
         * age shares units with keepTicks and now; tip is the ribbon's outer edge and inner the
         * point that edge fades toward.
         */
        private record Sample(float age, Vec3 tip, Vec3 inner) {
        }

        /**
         * Oldest first; each age is more than 0.001 above the one before it, and there are at most
         * 96 entries.
         */
        private final ArrayDeque<Sample> samples = new ArrayDeque<>();

        void add(float age, Vec3 tip, Vec3 inner, float keepTicks) {
            Sample last = samples.peekLast();
            // An age not at least 0.001 past the newest one is ignored, e.g. a second call at the
            // same age. A drop of more than 1 (last 10, new 8.5) is treated as a restart: the
            // trail is wiped before the new sample is added.
            if (last != null && age <= last.age() + 0.001F) {
                if (age < last.age() - 1.0F) {
                    samples.clear();
                } else {
                    return;
                }
            }
            samples.addLast(new Sample(age, tip, inner));
            // Culls from the front any sample older than age − keepTicks, then anything beyond 96
            // entries. With keepTicks 8 and a new age of 20, a sample at 11.9 goes and one at 12
            // stays.
            while (!samples.isEmpty()
                    && (samples.peekFirst().age() < age - keepTicks || samples.size() > 96)) {
                samples.removeFirst();
            }
        }

        void clear() {
            samples.clear();
        }

        void draw(Matrix4f matrix, VertexConsumer consumer, Vec3 camera, float now, float keepTicks,
                  int color, float baseAlpha, float curve) {
            // A single sample cannot form a segment, so nothing is drawn.
            if (samples.size() < 2) {
                return;
            }
            Iterator<Sample> iterator = samples.iterator();
            Sample previous = iterator.next();
            while (iterator.hasNext()) {
                Sample next = iterator.next();
                // Each neighbouring pair becomes one quad from the two tips to their inner points.
                // The tips carry the faded alpha and the inner points 0, which gives a soft edge.
                float alpha0 = fade(previous.age(), now, keepTicks) * baseAlpha;
                float alpha1 = fade(next.age(), now, keepTicks) * baseAlpha;
                // A segment is skipped when the m_82557_ result of the two tips is at or below
                // 0.0004, but previous still moves on past it.
                if (previous.tip().m_82557_(next.tip()) > 0.0004) {
                    // Positions are offset by camera through m_82546_ before being cast to float.
                    // Each inner point comes from m_165921_ between the tip and the stored inner
                    // point, with factor curve.
                    Vec3 t0 = previous.tip().m_82546_(camera);
                    Vec3 t1 = next.tip().m_82546_(camera);
                    Vec3 i0 = t0.m_165921_(previous.inner().m_82546_(camera), curve);
                    Vec3 i1 = t1.m_165921_(next.inner().m_82546_(camera), curve);
                    vertex(consumer, matrix, (float) t0.f_82479_, (float) t0.f_82480_,
                            (float) t0.f_82481_, color, alpha0);
                    vertex(consumer, matrix, (float) i0.f_82479_, (float) i0.f_82480_,
                            (float) i0.f_82481_, color, 0.0F);
                    vertex(consumer, matrix, (float) i1.f_82479_, (float) i1.f_82480_,
                            (float) i1.f_82481_, color, 0.0F);
                    vertex(consumer, matrix, (float) t1.f_82479_, (float) t1.f_82480_,
                            (float) t1.f_82481_, color, alpha1);
                }
                previous = next;
            }
        }

        /**
         * Weight for elapsed time now − age: 1 − elapsed/keepTicks, bounded by m_14036_ to 0..1,
         * then squared. A sample half a window old gives 0.5, then 0.25, so the fade drops faster
         * than linearly.
         */
        private static float fade(float age, float now, float keepTicks) {
            float t = Mth.m_14036_(1.0F - (now - age) / keepTicks, 0.0F, 1.0F);
            return t * t;
        }
    }

    /**
     * Static helpers only; no instances.
     */
    private MacaqueChiefArt() {
    }
}
