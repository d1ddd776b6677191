package com.elneren.wukong.client.boss.guangzhi;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shared fire drawing for the Guangzhi boss: flame quads from the block atlas fire sprites, glow discs,
 * rings and fading fire trails.
 */
final class GuangzhiFireArt {

    /** Packed light for full block and sky brightness. */
    static final int FULL_BRIGHT = 0x00F000F0;

    /**
     * GlowType is a private subclass so it can reach RenderType's protected state pieces. These
     * aliases expose its two types to the renderers.
     */
    static final RenderType GLOW = GlowType.GLOW;
    static final RenderType FLAME = GlowType.FLAME;

    /** Position-colour render types for the glow and trail quads. */
    private static final class GlowType extends RenderType {
        /**
         * Position-colour quads with a 4096-byte initial buffer, sorted on upload (the sixth
         * argument). FLAME differs only in the pieces passed to m_173292_ and m_110685_.
         */
        static final RenderType GLOW = RenderType.m_173215_("wukong_guangzhi_glow", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 1 << 12, false, true, RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173091_).m_110687_(f_110115_).m_110685_(f_110136_)
                        .m_110661_(f_110110_).m_110691_(false));

        static final RenderType FLAME = RenderType.m_173215_("wukong_guangzhi_flame", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 1 << 12, false, true, RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173104_).m_110687_(f_110115_).m_110685_(f_110139_)
                        .m_110661_(f_110110_).m_110691_(false));

        /**
         * Only there so the class can extend RenderType; nothing here calls it.
         */
        private GlowType(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                         boolean crumbling, boolean sortOnUpload, Runnable setup, Runnable stop) {
            super(name, format, mode, size, crumbling, sortOnUpload, setup, stop);
        }
    }

    /**
     * Crossed flame quads standing on {@code base} along {@code lean}, {@code height} long, each drawn from
     * both sides.
     *
     * @param planes number of crossed quads, spread evenly over half a turn
     * @param frame  picks one of the two fire sprites and the mirroring, so neighbouring flames differ
     */
    static void flame(PoseStack.Pose pose, VertexConsumer consumer, Vector3f base, Vector3f lean,
                      float width, float height, float spin, int planes, int frame) {
        TextureAtlasSprite sprite = (frame & 1) == 0
                ? ModelBakery.f_119219_.m_119204_()
                : ModelBakery.f_119220_.m_119204_();
        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_(), v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // `lean` should be unit length for the flame to be exactly `height` long.
        Vector3f tip = new Vector3f(lean).mul(height).add(base);
        for (int plane = 0; plane < planes; plane++) {
            // The planes are spread over half a turn. For example, 3 planes sit at 0°, 60° and
            // 120°. With zero planes nothing is drawn.
            float heading = spin + plane * (float) Math.PI / planes;
            Vector3f across = sideways(lean, heading).mul(width * 0.5F);
            Vector3f baseL = new Vector3f(base).sub(across);
            Vector3f baseR = new Vector3f(base).add(across);
            Vector3f tipR = new Vector3f(tip).add(across);
            Vector3f tipL = new Vector3f(tip).sub(across);
            // Mirror alternate planes, offset by the frame, so neighbouring flames differ.
            boolean turned = (plane + frame & 1) == 1;
            float leftU = turned ? u1 : u0;
            float rightU = turned ? u0 : u1;
            // v1 sits at the base and v0 at the tip, so the sprite stands upright along `lean`.
            vertex(consumer, m, n, baseL, leftU, v1);
            vertex(consumer, m, n, baseR, rightU, v1);
            vertex(consumer, m, n, tipR, rightU, v0);
            vertex(consumer, m, n, tipL, leftU, v0);
            // …and wound the other way, so it shows from both sides.
            vertex(consumer, m, n, tipL, leftU, v0);
            vertex(consumer, m, n, tipR, rightU, v0);
            vertex(consumer, m, n, baseR, rightU, v1);
            vertex(consumer, m, n, baseL, leftU, v1);
        }
    }

    /**
     * One double-sided flame sheet in the local XY plane, {@code width} wide and {@code height} tall,
     * its base centred on the local origin.
     */
    static void sheet(PoseStack.Pose pose, VertexConsumer consumer, float width, float height, int frame) {
        TextureAtlasSprite sprite = (frame & 1) == 0
                ? ModelBakery.f_119219_.m_119204_()
                : ModelBakery.f_119220_.m_119204_();
        // Frame bit 1 mirrors the sprite sideways.
        boolean turned = (frame & 2) != 0;
        float u0 = turned ? sprite.m_118410_() : sprite.m_118409_();
        float u1 = turned ? sprite.m_118409_() : sprite.m_118410_();
        float v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        float half = width * 0.5F;
        vertex(consumer, m, n, new Vector3f(-half, 0, 0), u0, v1);
        vertex(consumer, m, n, new Vector3f(half, 0, 0), u1, v1);
        vertex(consumer, m, n, new Vector3f(half, height, 0), u1, v0);
        vertex(consumer, m, n, new Vector3f(-half, height, 0), u0, v0);
        vertex(consumer, m, n, new Vector3f(-half, height, 0), u0, v0);
        vertex(consumer, m, n, new Vector3f(half, height, 0), u1, v0);
        vertex(consumer, m, n, new Vector3f(half, 0, 0), u1, v1);
        vertex(consumer, m, n, new Vector3f(-half, 0, 0), u0, v1);
    }

    /**
     * A {@link #sheet} at {@code at}, turned to face the camera's yaw and pushed {@code towardCamera}
     * along its facing.
     */
    static void flameAt(PoseStack poseStack, VertexConsumer fire, Vector3f at, float cameraYaw, float width,
                        float height, int frame, float towardCamera) {
        poseStack.m_85836_();
        // Lowered by 30% of the height, so a 0.9-tall sheet starts 0.27 below `at`. The push
        // toward the camera is applied after the turn, along the sheet's facing.
        poseStack.m_252880_(at.x, at.y - height * 0.3F, at.z);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-cameraYaw));
        poseStack.m_252880_(0.0F, 0.0F, -towardCamera);
        sheet(poseStack.m_85850_(), fire, width, height, frame);
        poseStack.m_85849_();
    }

    /**
     * A 火晕 glow: a flat fan in the plane of {@code u} and {@code v}, at full {@code power} on
     * {@code center} and fading to nothing at {@code radius}.
     */
    static void glow(Matrix4f pose, VertexConsumer consumer, Vector3f center, Vector3f u, Vector3f v,
                     float radius, int color, float power) {
        // Only the low 24 bits of `color` are read; alpha comes from `power`.
        float red = (color >> 16 & 255) / 255.0F, green = (color >> 8 & 255) / 255.0F, blue = (color & 255) / 255.0F;
        int arms = 16;
        for (int i = 0; i < arms; i++) {
            float a0 = 6.2831855F * i / arms, a1 = 6.2831855F * (i + 1) / arms;
            Vector3f p0 = new Vector3f(u).mul(Mth.m_14089_(a0) * radius).add(new Vector3f(v).mul(Mth.m_14031_(a0) * radius)).add(center);
            Vector3f p1 = new Vector3f(u).mul(Mth.m_14089_(a1) * radius).add(new Vector3f(v).mul(Mth.m_14031_(a1) * radius)).add(center);
            // Centre to rim, each segment a sliver of a fan; the rim's alpha is zero, so the edge of the
            // radius is invisible no matter how coarse the fan is.
            consumer.m_252986_(pose, center.x, center.y, center.z).m_85950_(red, green, blue, power).m_5752_();
            consumer.m_252986_(pose, p0.x, p0.y, p0.z).m_85950_(red, green, blue, 0.0F).m_5752_();
            consumer.m_252986_(pose, p1.x, p1.y, p1.z).m_85950_(red, green, blue, 0.0F).m_5752_();
            // The centre is sent twice because the types draw quads, so each fan slice is a quad
            // folded into a triangle.
            consumer.m_252986_(pose, center.x, center.y, center.z).m_85950_(red, green, blue, power).m_5752_();
        }
    }

    /**
     * A flat ring of fire lying in the plane of {@code u} and {@code v}, {@code radius} from {@code center},
     * opaque on the ring line and feathered away over {@code thickness} to either side.
     */
    static void ring(Matrix4f pose, VertexConsumer consumer, Vector3f center, Vector3f u, Vector3f v,
                     float radius, float thickness, int color, float power) {
        float red = (color >> 16 & 255) / 255.0F, green = (color >> 8 & 255) / 255.0F, blue = (color & 255) / 255.0F;
        int arms = 24;
        for (int i = 0; i < arms; i++) {
            float a0 = 6.2831855F * i / arms, a1 = 6.2831855F * (i + 1) / arms;
            for (int band = 0; band < 2; band++) {
                // Two bands, feathering inward and outward from the ring line.
                float r = band == 0 ? radius - thickness : radius + thickness;
                // The ring line gets full `power` and the band's outer edge gets zero, so each
                // band feathers away from the line.
                float alpha0 = power, alpha1 = 0.0F;
                Vector3f p0a = point(center, u, v, a0, radius), p0b = point(center, u, v, a1, radius);
                Vector3f p1b = point(center, u, v, a1, r), p1a = point(center, u, v, a0, r);
                consumer.m_252986_(pose, p0a.x, p0a.y, p0a.z).m_85950_(red, green, blue, alpha0).m_5752_();
                consumer.m_252986_(pose, p0b.x, p0b.y, p0b.z).m_85950_(red, green, blue, alpha0).m_5752_();
                consumer.m_252986_(pose, p1b.x, p1b.y, p1b.z).m_85950_(red, green, blue, alpha1).m_5752_();
                consumer.m_252986_(pose, p1a.x, p1a.y, p1a.z).m_85950_(red, green, blue, alpha1).m_5752_();
            }
        }
    }

    private static Vector3f point(Vector3f center, Vector3f u, Vector3f v, float angle, float radius) {
        return new Vector3f(u).mul(Mth.m_14089_(angle) * radius).add(new Vector3f(v).mul(Mth.m_14031_(angle) * radius)).add(center);
    }

    /**
     * A fading 残影 fire trail recorded from a moving edge. Each sample is a pair, the edge's tip and an
     * inner point; quads run between consecutive samples from the tip toward the inner point.
     */
    static final class Trail {
        private record Sample(float age, Vec3 tip, Vec3 inner) {
        }

        private final ArrayDeque<Sample> samples = new ArrayDeque<>();

        /**
         * Records a sample unless time has not moved on since the last one. Samples older than
         * {@code maxAge}, or beyond 96, are dropped.
         */
        void add(float time, Vec3 tip, Vec3 inner, float maxAge) {
            Sample last = this.samples.peekLast();
            // Samples less than 0.001 apart are one sample, so repeated draws at the same time add
            // nothing. A drop of up to one tick is ignored.
            if (last != null && time <= last.age() + 0.001F) {
                // A clearly lower age means the clock went backwards, so the kept samples would never
                // fade: start over.
                if (time < last.age() - 1.0F) {
                    // For example, with the last sample at 10.0, time 8.0 clears the trail and
                    // starts again from the new sample.
                    this.samples.clear();
                } else {
                    return;
                }
            }
            this.samples.addLast(new Sample(time, tip, inner));
            // With maxAge 3 at time 13, samples older than 10 go. The trail is also capped at 96
            // samples whatever their age.
            while (!this.samples.isEmpty()
                    && (this.samples.peekFirst().age() < time - maxAge || this.samples.size() > 96)) {
                this.samples.removeFirst();
            }
        }

        void clear() {
            this.samples.clear();
        }

        /**
         * Draws the ribbon between consecutive samples, fading with age. {@code anchored} draws a red rim
         * and a narrower orange band; otherwise a single amber band.
         */
        void draw(Matrix4f pose, VertexConsumer consumer, Vec3 origin, float time,
                  float maxAge, float opacity, boolean anchored) {
            // A ribbon needs at least two samples.
            if (this.samples.size() < 2) {
                return;
            }
            Iterator<Sample> pairs = this.samples.iterator();
            Sample from = pairs.next();
            while (pairs.hasNext()) {
                Sample to = pairs.next();
                float fa = fade(from.age(), time, maxAge) * opacity;
                float fb = fade(to.age(), time, maxAge) * opacity;
                // Segments whose tips have barely moved are skipped. `from` still advances, so the
                // next segment starts from the later sample.
                if (from.tip().m_82557_(to.tip()) <= 0.0004) {
                    from = to;
                    continue;
                }
                if (anchored) {
                    quad(pose, consumer, origin, from, to, fa, fb, 0xF04A0C, 0.80F, 1.00F);
                    quad(pose, consumer, origin, from, to, fa, fb, 0xFFA020, 0.75F, 0.40F);
                } else {
                    quad(pose, consumer, origin, from, to, fa, fb, 0xFFB040, 0.50F, 0.60F);
                }
                from = to;
            }
        }

        private static float fade(float age, float time, float maxAge) {
            // Clamped to 0–1, so samples from the future count as fresh. Squaring makes the fade
            // quadratic. For example, a sample 1.5 ticks old with maxAge 3 gives 0.5², or 0.25.
            float left = Mth.m_14036_(1.0F - (time - age) / maxAge, 0.0F, 1.0F);
            return left * left;
        }

        private static void quad(Matrix4f pose, VertexConsumer consumer, Vec3 origin, Sample from, Sample to,
                                 float fa, float fb, int rgb, float nearness, float wide) {
            float red = (rgb >> 16 & 255) / 255.0F;
            float green = (rgb >> 8 & 255) / 255.0F;
            float blue = (rgb & 255) / 255.0F;
            // Relative to `origin`, because `pose` is the entity-origin frame.
            Vec3 tipA = from.tip().m_82546_(origin), tipB = to.tip().m_82546_(origin);
            // The far edge lies `wide` of the way from the tip toward the inner point, where it fades out.
            Vec3 farA = tipA.m_165921_(from.inner().m_82546_(origin), wide);
            Vec3 farB = tipB.m_165921_(to.inner().m_82546_(origin), wide);
            // Alpha at the tip is fade × nearness. The far edge is always zero.
            consumer.m_252986_(pose, (float) tipA.f_82479_, (float) tipA.f_82480_, (float) tipA.f_82481_).m_85950_(red, green, blue, fa * nearness).m_5752_();
            consumer.m_252986_(pose, (float) farA.f_82479_, (float) farA.f_82480_, (float) farA.f_82481_).m_85950_(red, green, blue, 0.0F).m_5752_();
            consumer.m_252986_(pose, (float) farB.f_82479_, (float) farB.f_82480_, (float) farB.f_82481_).m_85950_(red, green, blue, 0.0F).m_5752_();
            consumer.m_252986_(pose, (float) tipB.f_82479_, (float) tipB.f_82480_, (float) tipB.f_82481_).m_85950_(red, green, blue, fb * nearness).m_5752_();
        }
    }

    /** A unit vector perpendicular to {@code axis}, turned by {@code angle} around it. */
    static Vector3f sideways(Vector3f axis, float angle) {
        // The reference axis is swapped near vertical so the cross product never collapses. `axis`
        // must be non-zero.
        Vector3f reference = Math.abs(axis.y) > 0.9F ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        Vector3f u = new Vector3f(axis).cross(reference).normalize();
        Vector3f v = new Vector3f(axis).cross(u).normalize();
        // Always a unit vector. Angle 0 returns u, and a quarter turn returns v.
        return u.mul(Mth.m_14089_(angle)).add(v.mul(Mth.m_14031_(angle)));
    }

    private static void vertex(VertexConsumer consumer, Matrix4f m, Matrix3f n, Vector3f p, float u, float v) {
        // White, unlit-bright and no overlay. The normal is always up, so the flames do not shade
        // with their facing.
        consumer.m_252986_(m, p.x, p.y, p.z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, 1, 0).m_5752_();
    }

    private GuangzhiFireArt() {
    }
}
