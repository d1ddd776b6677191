/*
 * Shared drawing helpers for the Zhu Bajie renderers: two untextured quad render types plus tar,
 * mud and sheen textures, a colored-vertex writer, a glow disc, a camera-facing basis, a fading
 * ribbon trail and a wobbling ellipsoid "blob". Flat-color helpers (vertex, glow, Trail.draw) feed
 * GLOW or TINT buffers, which take only position and color. The blob path (blob → surface →
 * corner) writes full textured, lit and normal-carrying vertices, so it must go to a textured
 * buffer such as the tar or sheen types. Trail is the only stateful piece: add must be called each
 * frame with rising ages before draw.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shared render types, textures and vertex helpers for the Zhu Bajie renderers.
 */
final class ZhuBajieArt {

    /** Untextured colored glow quads. */
    static final RenderType GLOW = Types.GLOW;
    /** Untextured translucent tinted quads. */
    static final RenderType TINT = Types.TINT;
    /** Tar texture. */
    static final ResourceLocation TAR = tex("tar");
    /** Mud texture. */
    static final ResourceLocation MUD = tex("mud");
    /** Sheen coat drawn over the tar lump. */
    static final RenderType TAR_SHEEN = RenderType.m_110488_(tex("tar_sheen"));

    /**
     * Builds a texture path under the wukong namespace; for example "tar" becomes
     * textures/entity/zhu_bajie/tar.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "wukong", "textures/entity/zhu_bajie/" + name + ".png");
    }

    /** Subclass for access to RenderType's protected factory and state shards. */
    private static final class Types extends RenderType {
        /**
         * Quad type with a 4096 buffer and the sort flag set; it differs from TINT only in the
         * shards passed to the composite-state builder.
         */
        static final RenderType GLOW = m_173215_("wukong_zhu_bajie_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096,
                false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110136_)
                        .m_110661_(f_110110_)
                        .m_110691_(false));
        static final RenderType TINT = m_173215_("wukong_zhu_bajie_tint",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096,
                false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173104_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110691_(false));

        /**
         * Only needed to satisfy RenderType's constructor; the class is used just for its static
         * fields.
         */
        private Types(String name, VertexFormat format, VertexFormat.Mode mode,
                      int buf, boolean crumbling, boolean sort,
                      Runnable setup, Runnable clearing) {
            super(name, format, mode, buf, crumbling, sort, setup, clearing);
        }
    }

    /** One vertex of the given flat color at the given alpha. */
    static void vertex(VertexConsumer buf, Matrix4f pose, float x, float y, float z,
                       int rgb, float alpha) {
        // Unpacks 0xRRGGBB into 0..1 channels; for example 0x3CC02C gives 60/255≈0.235,
        // 192/255≈0.753 and 44/255≈0.173.
        buf.m_252986_(pose, x, y, z)
                .m_85950_(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                        (rgb & 0xFF) / 255f, alpha)
                .m_5752_();
    }

    /** Soft glow disc around a center point, spanned by the two given axes. */
    static void glow(Matrix4f pose, VertexConsumer buf, Vector3f center,
                     Vector3f right, Vector3f up, float radius, int rgb, float alpha) {
        // Fourteen wedges; each wedge is one quad whose first and last vertices are both the
        // center, so it draws as a triangle.
        int slices = 14;
        for (int i = 0; i < slices; i++) {
            float a0 = 6.2831855F * i / slices;
            float a1 = 6.2831855F * (i + 1) / slices;
            Vector3f p0 = new Vector3f(right).mul(Mth.m_14089_(a0) * radius)
                    .add(new Vector3f(up).mul(Mth.m_14031_(a0) * radius)).add(center);
            Vector3f p1 = new Vector3f(right).mul(Mth.m_14089_(a1) * radius)
                    .add(new Vector3f(up).mul(Mth.m_14031_(a1) * radius)).add(center);
            // Degenerate quad: bright center fading out to the rim.
            vertex(buf, pose, center.x, center.y, center.z, rgb, alpha);
            // The rim vertices get alpha 0, so the glow fades from the center's alpha to nothing
            // at the radius.
            vertex(buf, pose, p0.x, p0.y, p0.z, rgb, 0f);
            vertex(buf, pose, p1.x, p1.y, p1.z, rgb, 0f);
            vertex(buf, pose, center.x, center.y, center.z, rgb, alpha);
        }
    }

    /** Camera-facing right/up basis from the camera's yaw and pitch in degrees. */
    static Vector3f[] facingCamera(float camYaw, float camPitch) {
        // Degrees to radians (π/180); at pitch 0 the up vector comes out as (0, 1, 0) and right
        // stays horizontal.
        float y = camYaw * 0.017453292F;
        float p = camPitch * 0.017453292F;
        Vector3f right = new Vector3f(Mth.m_14089_(y), 0f, Mth.m_14031_(y));
        Vector3f up = new Vector3f(
                -Mth.m_14031_(y) * Mth.m_14031_(p), Mth.m_14089_(p),
                Mth.m_14089_(y) * Mth.m_14031_(p));
        // Index 0 is right and index 1 is up, matching the right/up parameters of glow.
        return new Vector3f[]{right, up};
    }

    /** Ribbon trailing a moving tip and an inner anchor through their recent
     *  samples, fading over {@code keep} ticks. */
    static final class Trail {
        private record Sample(float age, Vec3 tip, Vec3 inner) {}

        /**
         * Oldest sample first; add keeps ages rising from head to tail, which draw relies on when
         * pairing neighbours.
         */
        private final ArrayDeque<Sample> samples = new ArrayDeque<>();

        /** Record the tip and an inner anchor (for a soft trailing edge). */
        void add(float age, Vec3 tip, Vec3 inner, float keep) {
            // Ages within (last−1, last+0.001] are ignored as duplicates, while a jump back of
            // more than 1 tick clears the trail; with last 10, age 10.0005 is dropped and age 8.5
            // restarts it.
            Sample last = samples.peekLast();
            if (last != null) {
                if (age <= last.age() + 1.0e-3f) {
                    if (age < last.age() - 1.0f) {
                        samples.clear(); // time went backwards: start over
                    } else {
                        return;          // no newer than the last sample
                    }
                }
            }
            samples.addLast(new Sample(age, tip, inner));
            // Drops samples older than age−keep and caps the deque at 96 samples; with keep 10 and
            // age 30, a sample at 19.9 goes. The deque is never empty here because a sample was
            // just added.
            while (!samples.isEmpty() && samples.peekFirst().age() < age - keep
                    || samples.size() > 96) {
                samples.removeFirst();
            }
        }

        void clear() {
            samples.clear();
        }

        /** Draws the fading ribbon relative to {@code origin}. */
        void draw(Matrix4f pose, VertexConsumer buf, Vec3 origin,
                  float age, float keep, int rgb, float strength) {
            // One sample cannot form a segment, so fewer than two draws nothing.
            if (samples.size() < 2) {
                return;
            }
            Iterator<Sample> it = samples.iterator();
            Sample prev = it.next();
            while (it.hasNext()) {
                Sample next = it.next();
                // Both edges of a segment fade by their own sample's age, so alpha runs smoothly
                // along the ribbon.
                float ea = fade(prev.age(), age, keep) * strength;
                float eb = fade(next.age(), age, keep) * strength;
                // Segments failing the 0.0004 test are skipped, but prev still advances, so the
                // next quad starts from the skipped sample.
                if (prev.tip().m_82557_(next.tip()) > 0.0004) {
                    Vec3 pa = prev.tip().m_82546_(origin);
                    Vec3 pb = next.tip().m_82546_(origin);
                    Vec3 qa = prev.inner().m_82546_(origin);
                    Vec3 qb = next.inner().m_82546_(origin);
                    // Vertex order is tip a, inner a, inner b, tip b; the inner edge gets 15% of
                    // the tip alpha for a soft trailing side.
                    vertex(buf, pose, (float) pa.f_82479_, (float) pa.f_82480_,
                            (float) pa.f_82481_, rgb, ea);
                    vertex(buf, pose, (float) qa.f_82479_, (float) qa.f_82480_,
                            (float) qa.f_82481_, rgb, ea * 0.15f);
                    vertex(buf, pose, (float) qb.f_82479_, (float) qb.f_82480_,
                            (float) qb.f_82481_, rgb, eb * 0.15f);
                    vertex(buf, pose, (float) pb.f_82479_, (float) pb.f_82480_,
                            (float) pb.f_82481_, rgb, eb);
                }
                prev = next;
            }
        }

        private static float fade(float sampleAge, float age, float keep) {
            // Linear 1 at the current age down to 0 at keep ticks old, then squared; with keep 10,
            // a sample 5 ticks old gives 0.5 → 0.25. keep must be nonzero.
            float t = Mth.m_14036_(1.0f - (age - sampleAge) / keep, 0f, 1f);
            return t * t; // quadratic falloff
        }
    }

    /**
     * One tar lump as a lat/lon ellipsoid shell whose surface wobbles over time.
     */
    static void blob(PoseStack.Pose pose, VertexConsumer buf,
                     float rx, float ry, float rz, float age, float wobble,
                     int light, float seed) {
        // Full brightness (shade 1).
        blob(pose, buf, rx, ry, rz, age, wobble, light, seed, 1.0f);
    }

    /**
     * As {@link #blob} but with a brightness multiplier for the vertex color.
     */
    static void blob(PoseStack.Pose pose, VertexConsumer buf,
                     float rx, float ry, float rz, float age, float wobble,
                     int light, float seed, float shade) {
        // A 10×16 grid gives 160 quads, 640 vertices per call; u runs around and v from pole to
        // pole, and both double as texture coordinates.
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        int lat = 10; // vertical rings (pole to pole)
        int lon = 16;
        for (int i = 0; i < lat; i++) {
            float v0 = (float) i / lat;
            float v1 = (float) (i + 1) / lat;
            for (int j = 0; j < lon; j++) {
                float u0 = (float) j / lon;
                float u1 = (float) (j + 1) / lon;
                Vector3f p00 = surface(u0, v0, rx, ry, rz, age, wobble, seed);
                Vector3f p10 = surface(u1, v0, rx, ry, rz, age, wobble, seed);
                Vector3f p11 = surface(u1, v1, rx, ry, rz, age, wobble, seed);
                Vector3f p01 = surface(u0, v1, rx, ry, rz, age, wobble, seed);
                // Corner order p00, p01, p11, p10 sets the winding of every quad; changing it can
                // flip which side gets culled.
                corner(buf, m, n, p00, u0, v0, light, rx, ry, rz, shade);
                corner(buf, m, n, p01, u0, v1, light, rx, ry, rz, shade);
                corner(buf, m, n, p11, u1, v1, light, rx, ry, rz, shade);
                corner(buf, m, n, p10, u1, v0, light, rx, ry, rz, shade);
            }
        }
    }

    private static Vector3f surface(float u, float v, float rx, float ry, float rz,
                                    float age, float wobble, float seed) {
        // theta spans the full turn and phi half a turn from pole to pole.
        float theta = u * 6.2831855F;
        float phi = v * 3.1415927F;
        float st = Mth.m_14031_(phi);
        // bend scales the radius; with wobble 0 it is exactly 1 and the point lies on the rx/ry/rz
        // ellipsoid, otherwise it varies by at most ±0.19·wobble (0.08+0.06+0.05). seed shifts the
        // phases so lumps drawn together don't move in step.
        float bend = 1f + wobble * (0.08f * Mth.m_14031_(theta * 3f + age * 0.25f + seed) * st
                + 0.06f * Mth.m_14031_(phi * 4f - age * 0.3f + seed * 2f)
                + 0.05f * Mth.m_14031_(theta * 5f - age * 0.2f));
        return new Vector3f(
                Mth.m_14089_(theta) * st * rx * bend,
                Mth.m_14089_(phi) * ry * bend,
                Mth.m_14031_(theta) * st * rz * bend);
    }

    private static void corner(VertexConsumer buf, Matrix4f pose, Matrix3f normals,
                               Vector3f p, float u, float v, int light,
                               float rx, float ry, float rz, float shade) {
        // Normal from the gradient of the undistorted ellipsoid.
        Vector3f nrm = new Vector3f(p.x / (rx * rx), p.y / (ry * ry), p.z / (rz * rz));
        // Guards against normalizing a near-zero vector; the fallback normal points straight up.
        if (nrm.lengthSquared() < 1.0e-6f) {
            nrm.set(0f, 1f, 0f);
        }
        // The normal ignores the wobble, so lighting follows the smooth ellipsoid rather than the
        // bumps.
        nrm.normalize();
        // Vertex color is gray at shade with alpha 1, and the overlay is the no-overlay constant.
        buf.m_252986_(pose, p.x, p.y, p.z)
                .m_85950_(shade, shade, shade, 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normals, nrm.x, nrm.y, nrm.z)
                .m_5752_();
    }

    /** One tar lump: the tar-textured shell plus a slightly larger, fully lit
     *  shell in the sheen texture. */
    static void tarLump(PoseStack.Pose pose, MultiBufferSource buffers,
                        float rx, float ry, float rz, float age, float wobble,
                        int light, float seed) {
        // Both shells share age, wobble and seed, so the sheen follows the same bumps as the tar
        // beneath it.
        blob(pose, buffers.m_6299_(RenderType.m_110458_(TAR)),
                rx, ry, rz, age, wobble, light, seed, 1f);
        // Radii grow by 0.2% to keep the sheen just outside the tar shell, and shade 0.3 darkens
        // it.
        blob(pose, buffers.m_6299_(TAR_SHEEN),
                rx * 1.002f, ry * 1.002f, rz * 1.002f,
                age, wobble, 15728880, seed, 0.3f);
    }

    private ZhuBajieArt() {
    }
}
