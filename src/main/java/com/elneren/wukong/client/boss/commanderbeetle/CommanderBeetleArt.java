/*
 * Shared drawing helpers for the commander beetle renderers, all writing bare position-and-color
 * vertices. vertex writes one vertex from a packed RGB value. glow builds a disc out of wedges
 * that fade from the center. Trail keeps a time-stamped queue of edge positions that draw turns
 * into a ribbon fading with age. glow and Trail.draw write four vertices per shape to fill the
 * quad buffers of GLOW and TINT.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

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

final class CommanderBeetleArt {
    /**
     * Takes color as 0xRRGGBB and ignores any higher byte. For example, 0xB6F04A becomes red
     * 182/255 ≈ 0.71, green 240/255 ≈ 0.94 and blue 74/255 ≈ 0.29, with alpha passed separately.
     */
    static void vertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z,
                       int rgb, float alpha) {
        consumer.m_252986_(pose, x, y, z)
                .m_85950_(((rgb >> 16) & 255) / 255.0F,
                        ((rgb >> 8) & 255) / 255.0F,
                        (rgb & 255) / 255.0F, alpha)
                .m_5752_();
    }

    /**
     * Draws 14 wedges of 2π/14, about 25.7° each, in the plane spanned by across and along. These
     * two must be unit length and perpendicular for a round disc. Rim vertices get alpha 0, so the
     * color fades outward from the center.
     */
    static void glow(Matrix4f pose, VertexConsumer consumer, Vector3f center,
                     Vector3f across, Vector3f along, float radius, int rgb, float alpha) {
        final int sides = 14;
        for (int i = 0; i < sides; i++) {
            float a = 6.2831855F * i / sides;
            float b = 6.2831855F * (i + 1) / sides;
            Vector3f aa = new Vector3f(across).mul(Mth.m_14089_(a) * radius)
                    .add(new Vector3f(along).mul(Mth.m_14031_(a) * radius)).add(center);
            Vector3f bb = new Vector3f(across).mul(Mth.m_14089_(b) * radius)
                    .add(new Vector3f(along).mul(Mth.m_14031_(b) * radius)).add(center);
            vertex(consumer, pose, center.x, center.y, center.z, rgb, alpha);
            vertex(consumer, pose, aa.x, aa.y, aa.z, rgb, 0.0F);
            vertex(consumer, pose, bb.x, bb.y, bb.z, rgb, 0.0F);
            // The buffer draws quads, so the center is repeated to close each wedge.
            vertex(consumer, pose, center.x, center.y, center.z, rgb, alpha);
        }
    }

    static final class Trail {
        private record Sample(float age, Vec3 tip, Vec3 inner) {}
        private final ArrayDeque<Sample> samples = new ArrayDeque<>();

        void add(float age, Vec3 tip, Vec3 inner, float seconds) {
            Sample last = samples.peekLast();
            // For example, after a sample at age 10.0, ages 10.0005 and 9.5 are dropped, while 8.5
            // wipes the queue and starts over.
            if (last != null && age <= last.age() + 0.001F) {
                // A clock that jumps back by more than one unit restarts the trail;
                // any other sample that isn't newer is skipped.
                if (age < last.age() - 1.0F) samples.clear();
                else return;
            }
            samples.addLast(new Sample(age, tip, inner));
            // && binds before ||, so the loop both drops samples older than the window and caps
            // the queue at 96. The sample just added has the current age, so with a non-negative
            // window it survives.
            while (!samples.isEmpty() && samples.peekFirst().age() < age - seconds
                    || samples.size() > 96) samples.removeFirst();
        }

        void clear() { samples.clear(); }

        void draw(Matrix4f pose, VertexConsumer consumer, Vec3 camera, float age,
                  float seconds, int rgb, float baseAlpha) {
            // Each neighbouring pair of samples becomes one quad. Its tip edge gets the faded
            // alpha and its inner edge 0, so the blade fades inward as well as with age.
            if (samples.size() < 2) return;
            Iterator<Sample> it = samples.iterator();
            Sample previous = it.next();
            while (it.hasNext()) {
                Sample next = it.next();
                float af = fade(previous.age(), age, seconds) * baseAlpha;
                float bf = fade(next.age(), age, seconds) * baseAlpha;
                // 0.0004 is 0.02 squared, so pairs whose tips moved less than about 0.02 are
                // skipped. previous still advances past them.
                if (previous.tip().m_82557_(next.tip()) > 0.0004D) {
                    Vec3 at = previous.tip().m_82546_(camera), bt = next.tip().m_82546_(camera);
                    Vec3 ao = previous.inner().m_82546_(camera), bo = next.inner().m_82546_(camera);
                    vertex(consumer, pose, (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_, rgb, af);
                    vertex(consumer, pose, (float) ao.f_82479_, (float) ao.f_82480_, (float) ao.f_82481_, rgb, 0.0F);
                    vertex(consumer, pose, (float) bo.f_82479_, (float) bo.f_82480_, (float) bo.f_82481_, rgb, 0.0F);
                    vertex(consumer, pose, (float) bt.f_82479_, (float) bt.f_82480_, (float) bt.f_82481_, rgb, bf);
                }
                previous = next;
            }
        }

        private static float fade(float sampleAge, float now, float seconds) {
            // Falls off linearly from 1 at the current age to 0 at seconds old, then squares the
            // result. For example, with seconds 0.5, a sample 0.25 old gets 0.5, squared to 0.25.
            float f = Mth.m_14036_(1.0F - (now - sampleAge) / seconds, 0.0F, 1.0F);
            return f * f;
        }
    }

    static final RenderType GLOW = Types.GLOW;
    static final RenderType TINT = Types.TINT;

    private CommanderBeetleArt() {}

    /**
     * Extends RenderType only to use its inherited factory and state constants. Both types take
     * quads of the same vertex format, with a 4096 buffer and sorting on, and differ in only two
     * of their composite state settings.
     */
    private static final class Types extends RenderType {
        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                      boolean crumbling, boolean hasSort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, hasSort, setup, clear);
        }

        static final RenderType GLOW = m_173215_("wukong_commander_beetle_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(Types.f_173091_)
                        .m_110687_(Types.f_110115_)
                        .m_110685_(Types.f_110136_)
                        .m_110661_(Types.f_110110_)
                        .m_110691_(false));

        static final RenderType TINT = m_173215_("wukong_commander_beetle_tint",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(Types.f_173104_)
                        .m_110687_(Types.f_110115_)
                        .m_110685_(Types.f_110139_)
                        .m_110661_(Types.f_110110_)
                        .m_110691_(false));
    }
}
