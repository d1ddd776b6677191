/*
 * Draws effect geometry made of quads turned toward the current camera: textured puffs, halos,
 * sparks, streaks, ground rings and layered flames. A new instance records the camera's side, up
 * and view vectors and rotation, and every shape helper builds its corners from those saved
 * vectors. puff writes straight into a caller's buffer through the pose stack. Every other shape
 * is queued as packed floats in one of two lists, core or glow, until flush writes both with a
 * matrix and empties them. An instance therefore matches the camera only as it was when
 * constructed.
 */
package com.elneren.wukong.client.boss.blackwind;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

final class WindArt {
    static final ResourceLocation WIND = ResourceLocation.fromNamespaceAndPath(
        "wukong", "textures/entity/black_wind_king/wind.png");

    /**
     * Exposes the nested subclass's render type, which binds the WIND texture, so outside code can
     * obtain a buffer for puff.
     */
    static final RenderType PUFF = Types.PUFF;

    /**
     * Colors are packed 0xRRGGBB with no alpha byte, which is the layout quad and mix unpack with
     * shifts of 16, 8 and 0.
     */
    static final int DARK = 0x121216;
    static final int SMOKE = 0x2a2a32;
    static final int STREAK = 0xe8eef4;
    static final int BLUE = 0x8cc8ff;
    static final int HOT = 0xfff4b8;
    static final int ORANGE = 0xff8a1c;
    static final int RED = 0xd8300c;
    static final int GLOW = 0xff6a12;

    /**
     * Nested subclass of RenderType so the static initializer below can name RenderType's
     * inherited builder method and state fields without qualification.
     */
    private static final class Types extends RenderType {
        static final RenderType PUFF = m_173215_(
            "wukong_black_wind_king_wind",
            DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS, 4096, true, true,
            CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new TextureStateShard(WIND, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110115_)
                .m_110691_(true));

        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                      boolean cold, boolean sorted, Runnable setup, Runnable clear) {
            super(name, format, mode, size, cold, sorted, setup, clear);
        }
    }

    /**
     * Quads queued since the last flush, each a 28-float array from quad. core is written once per
     * quad, glow twice.
     */
    private final List<float[]> core = new ArrayList<>();
    private final List<float[]> glow = new ArrayList<>();
    final Vec3 left;
    /**
     * Fixed world vertical, unlike cameraUp. Flames grow along it so they stay upright however the
     * camera pitches.
     */
    final Vec3 up = new Vec3(0, 1, 0);
    final Vec3 cameraUp;
    final Vec3 look;
    final Quaternionf cameraRotation;

    WindArt() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f l = camera.m_252775_();
        Vector3f u = camera.m_253028_();
        Vector3f f = camera.m_253058_();
        // Flatten the camera's side vector onto the ground plane
        Vec3 horizontal = new Vec3(l.x(), 0, l.z());
        // If the flattened side vector is almost zero, it falls back to the world X axis. That
        // keeps offsets along left from collapsing every shape to a point.
        left = horizontal.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : horizontal.m_82541_();
        cameraUp = new Vec3(u.x(), u.y(), u.z());
        look = new Vec3(f.x(), f.y(), f.z());
        cameraRotation = camera.m_253121_();
    }

    void puff(PoseStack poseStack, VertexConsumer buffer, Vec3 position, float size,
              float roll, float alpha, int packedLight) {
        // Puffs too faint or too small to see are skipped before any pose work or vertex writes.
        if (alpha <= 0.01F || size <= 0.01F) {
            return;
        }

        // The pose is saved, moved to position, turned by the camera rotation and then by roll,
        // and scaled by size. This makes the unit square below face the camera at that spot. The
        // matching call at the end restores the stack for the caller.
        poseStack.m_85836_();
        poseStack.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
        poseStack.m_252781_(cameraRotation);
        poseStack.m_252781_(Axis.f_252403_.m_252961_(roll));
        poseStack.m_85841_(size, size, size);
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f pos = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Alpha is clamped and truncated to a byte, so 0.5 gives 127.
        int a = (int) (Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F);
        // The corner at (-0.5, -0.5) takes texture v = 1, so the image's top row lands on the
        // quad's upper edge.
        buffer.m_252986_(pos, -0.5F, -0.5F, 0.0F).m_6122_(255, 255, 255, a).m_7421_(0.0F, 1.0F)
            .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
        buffer.m_252986_(pos,  0.5F, -0.5F, 0.0F).m_6122_(255, 255, 255, a).m_7421_(1.0F, 1.0F)
            .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
        buffer.m_252986_(pos,  0.5F,  0.5F, 0.0F).m_6122_(255, 255, 255, a).m_7421_(1.0F, 0.0F)
            .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
        buffer.m_252986_(pos, -0.5F,  0.5F, 0.0F).m_6122_(255, 255, 255, a).m_7421_(0.0F, 0.0F)
            .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
        poseStack.m_85849_();
    }

    /**
     * Queues a flat-colored quad for the core pass. Corners go in the given order, with per-corner
     * colors and alphas.
     */
    void coreQuad(Vec3 c0, Vec3 c1, Vec3 c2, Vec3 c3,
                  int rgb0, int rgb1, int rgb2, int rgb3,
                  float a0, float a1, float a2, float a3) {
        core.add(quad(c0, c1, c2, c3, rgb0, rgb1, rgb2, rgb3, a0, a1, a2, a3));
    }

    void glowQuad(Vec3 c0, Vec3 c1, Vec3 c2, Vec3 c3,
                  int rgb0, int rgb1, int rgb2, int rgb3,
                  float a0, float a1, float a2, float a3) {
        glow.add(quad(c0, c1, c2, c3, rgb0, rgb1, rgb2, rgb3, a0, a1, a2, a3));
    }

    // Packs four vertices as x, y, z, r, g, b, a (7 floats each)
    private static float[] quad(Vec3 c0, Vec3 c1, Vec3 c2, Vec3 c3,
                                int rgb0, int rgb1, int rgb2, int rgb3,
                                float a0, float a1, float a2, float a3) {
        Vec3[] p = {c0, c1, c2, c3};
        int[] c = {rgb0, rgb1, rgb2, rgb3};
        float[] a = {a0, a1, a2, a3};
        // Every vertex takes 7 slots, so vertex i starts at index i * 7. For example, ORANGE
        // 0xff8a1c unpacks to r 1.0, g 138/255 ≈ 0.541 and b 28/255 ≈ 0.110.
        float[] data = new float[28];
        for (int i = 0; i < 4; i++) {
            data[i * 7] = (float) p[i].f_82479_;
            data[i * 7 + 1] = (float) p[i].f_82480_;
            data[i * 7 + 2] = (float) p[i].f_82481_;
            data[i * 7 + 3] = ((c[i] >> 16) & 255) / 255.0F;
            data[i * 7 + 4] = ((c[i] >> 8) & 255) / 255.0F;
            data[i * 7 + 5] = (c[i] & 255) / 255.0F;
            data[i * 7 + 6] = Mth.m_14036_(a[i], 0.0F, 1.0F);
        }
        return data;
    }

    /**
     * The matrix is applied only here, so queued coordinates are in whatever space this pose maps
     * from. The core pass is written before the glow pass.
     */
    void flush(MultiBufferSource buffer, Matrix4f pose) {
        if (!core.isEmpty()) {
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_269166_());
            for (float[] q : core) {
                write(consumer, pose, q, false);
            }
        }
        if (!glow.isEmpty()) {
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110502_());
            // Glow quads are emitted in both windings so they show from either side
            for (float[] q : glow) {
                write(consumer, pose, q, false);
                write(consumer, pose, q, true);
            }
        }
        // Both lists are emptied after writing, so a later flush emits only quads queued after
        // this one.
        core.clear();
        glow.clear();
    }

    private static void write(VertexConsumer consumer, Matrix4f pose, float[] q, boolean reversed) {
        for (int k = 0; k < 4; k++) {
            // Reversed walks the corners 3, 2, 1, 0. That flips the winding while keeping the same
            // four positions.
            int i = reversed ? 3 - k : k;
            consumer.m_252986_(pose, q[i * 7], q[i * 7 + 1], q[i * 7 + 2])
                .m_85950_(q[i * 7 + 3], q[i * 7 + 4], q[i * 7 + 5], q[i * 7 + 6]).m_5752_();
        }
    }

    /**
     * Blends two packed colors channel by channel, with t clamped to [0, 1]. t = 0 returns a and t
     * = 1 returns b, and each blended channel is truncated to an int.
     */
    static int mix(int a, int b, float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        int ar = (a >> 16) & 255;
        int ag = (a >> 8) & 255;
        int ab = a & 255;
        int br = (b >> 16) & 255;
        int bg = (b >> 8) & 255;
        int bb = b & 255;
        return ((int) Mth.m_14179_(t, ar, br) << 16)
            | ((int) Mth.m_14179_(t, ag, bg) << 8)
            | (int) Mth.m_14179_(t, ab, bb);
    }

    /**
     * Builds a disc of 14 wedges in the plane spanned by the flipped horizontal side vector and
     * cameraUp. Each wedge is a quad with two corners on the center, so it draws as a triangle.
     * Alpha is full at the center and 0 at the rim, giving a soft glow. Each step is 2π/14, about
     * 25.7 degrees.
     */
    void halo(Vec3 center, double radius, int color, float alpha) {
        Vec3 side = left.m_82490_(-1);
        int sides = 14;
        for (int i = 0; i < sides; i++) {
            double a0 = i * 6.2831855F / sides;
            double a1 = (i + 1) * 6.2831855F / sides;
            Vec3 p0 = center.m_82549_(side.m_82490_(Math.cos(a0) * radius)).m_82549_(cameraUp.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = center.m_82549_(side.m_82490_(Math.cos(a1) * radius)).m_82549_(cameraUp.m_82490_(Math.sin(a1) * radius));
            glowQuad(center, center, p1, p0, color, color, color, color, alpha, alpha, 0.0F, 0.0F);
        }
    }

    /**
     * Same 14-wedge fading disc as halo, but queued to the core list, so it is written once, with
     * no reversed copy.
     */
    void darkHalo(Vec3 center, double radius, int color, float alpha) {
        Vec3 side = left.m_82490_(-1);
        int sides = 14;
        for (int i = 0; i < sides; i++) {
            double a0 = i * 6.2831855F / sides;
            double a1 = (i + 1) * 6.2831855F / sides;
            Vec3 p0 = center.m_82549_(side.m_82490_(Math.cos(a0) * radius)).m_82549_(cameraUp.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = center.m_82549_(side.m_82490_(Math.cos(a1) * radius)).m_82549_(cameraUp.m_82490_(Math.sin(a1) * radius));
            coreQuad(center, center, p1, p0, color, color, color, color, alpha, alpha, 0.0F, 0.0F);
        }
    }

    /**
     * Makes a four-pointed sparkle from two thin diamonds, one long along left and one long along
     * cameraUp. Their narrow extent is 0.18 of size, so size 1 gives a diamond 2 long and 0.36
     * wide.
     */
    void spark(Vec3 position, double size, int color, float alpha) {
        Vec3 ws = left.m_82490_(size);
        Vec3 vs = cameraUp.m_82490_(size);
        Vec3 ns = left.m_82490_(size * 0.18);
        Vec3 os = cameraUp.m_82490_(size * 0.18);
        glowQuad(position.m_82549_(ws), position.m_82549_(os), position.m_82546_(ws), position.m_82546_(os),
            color, color, color, color, alpha, alpha, alpha, alpha);
        glowQuad(position.m_82549_(vs), position.m_82549_(ns), position.m_82546_(vs), position.m_82546_(ns),
            color, color, color, color, alpha, alpha, alpha, alpha);
    }

    void streak(Vec3 start, Vec3 end, double width, int color, float fromAlpha, float toAlpha, boolean core) {
        Vec3 diff = end.m_82546_(start);
        // A near-zero length (squared length under 1e-6) has no direction to widen along, so
        // nothing is queued.
        if (diff.m_82556_() < 1.0e-6) {
            return;
        }

        // Widen the streak perpendicular to both its direction and the view
        Vec3 side = diff.m_82537_(look);
        // When the streak points along the view, the cross product vanishes, so left is used as
        // the widening direction instead.
        side = side.m_82556_() < 1.0e-6 ? left : side.m_82541_();
        Vec3 w = side.m_82490_(width * 0.5);

        // The two start corners carry fromAlpha and the two end corners carry toAlpha, so the
        // streak fades along its length.
        if (core) {
            coreQuad(start.m_82549_(w), start.m_82546_(w), end.m_82546_(w), end.m_82549_(w),
                color, color, color, color, fromAlpha, fromAlpha, toAlpha, toAlpha);
        } else {
            glowQuad(start.m_82549_(w), start.m_82546_(w), end.m_82546_(w), end.m_82549_(w),
                color, color, color, color, fromAlpha, fromAlpha, toAlpha, toAlpha);
        }
    }

    void groundRing(Vec3 center, double inner, double outer, int color, float alpha, double phase) {
        // Bigger rings get more segments, with a floor of 24. For example, outer 5 gives (int)
        // 35.0 = 35, while outer 2 gives 14, which is raised to 24.
        int segments = Math.max(24, (int) (outer * 7.0));
        // Lifts the ring 0.05 above the center height.
        Vec3 base = center.m_82520_(0.0, 0.05, 0.0);
        double innerMid = (inner + outer) * 0.5;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments + phase;
            double a1 = (i + 1) * 6.2831855F / segments + phase;
            // Flicker depends only on the segment index, not on time, and ranges from 0.1 to 1.0.
            // Segment 0 gets 0.55. Phase turns the pattern around the ring.
            float flicker = 0.55F + 0.45F * Mth.m_14031_((float) (i * 1.7));
            Vec3 i00 = base.m_82520_(Math.cos(a0) * inner, 0.0, Math.sin(a0) * inner);
            Vec3 i01 = base.m_82520_(Math.cos(a1) * inner, 0.0, Math.sin(a1) * inner);
            Vec3 m00 = base.m_82520_(Math.cos(a0) * innerMid, 0.0, Math.sin(a0) * innerMid);
            Vec3 m01 = base.m_82520_(Math.cos(a1) * innerMid, 0.0, Math.sin(a1) * innerMid);
            Vec3 o00 = base.m_82520_(Math.cos(a0) * outer, 0.0, Math.sin(a0) * outer);
            Vec3 o01 = base.m_82520_(Math.cos(a1) * outer, 0.0, Math.sin(a1) * outer);
            // The inner band fades in from the inner edge and the outer band fades out to the
            // outer edge. The ring is therefore brightest at the middle radius.
            coreQuad(i00, i01, m01, m00, color, color, color, color, 0.0F, 0.0F, alpha * flicker, alpha * flicker);
            coreQuad(m00, m01, o01, o00, color, color, color, color, alpha * flicker, alpha * flicker, 0.0F, 0.0F);
        }
    }

    // Flame outline as { half-width, height } pairs, both relative
    private static final double[][] TONGUE = {
        { 0.00, 0.00 }, { 0.36, 0.05 }, { 0.50, 0.24 }, { 0.40, 0.52 }, { 0.17, 0.80 }, { 0.00, 1.00 }
    };

    void flame(Vec3 base, double height, double radius, float time, float seed, float alpha) {
        if (alpha <= 0.01F || height <= 0.01) {
            return;
        }

        // Height wobbles between 0.84 and 1.0 of height, and seed offsets the phase so separate
        // flames don't move together.
        double h = height * (0.84 + 0.16 * Mth.m_14031_(time * 1.3F + seed * 2.1F));
        double sway = Mth.m_14031_(time * 0.7F + seed) * 0.28 * radius;
        // Three nested core tongues are queued outermost first. Each is shorter and narrower, with
        // a paler root color. The fourth tongue is a wide, faint glow layer that starts 0.05 h
        // below the base and reaches 1.15 h.
        tongue(base, h, radius, sway, 0xe8420e, 0xc8200a, 0.62F * alpha, true);
        tongue(base.m_82520_(0, h * 0.02, 0), h * 0.78, radius * 0.68, sway * 0.8, 0xff8a1c, 0xf06010, 0.85F * alpha, true);
        tongue(base.m_82520_(0, h * 0.03, 0), h * 0.46, radius * 0.36, sway * 0.5, 0xfff4b8, 0xffd060, 0.92F * alpha, true);
        tongue(base.m_82492_(0, h * 0.05, 0), h * 1.15, radius * 1.5, sway, 0xff6a12, 0xd8300c, 0.12F * alpha, false);
    }

    private void tongue(Vec3 base, double h, double r, double sway,
                        int rootRgb, int tipRgb, float alpha, boolean core) {
        for (int i = 0; i + 1 < TONGUE.length; i++) {
            double[] a = TONGUE[i];
            double[] b = TONGUE[i + 1];
            // The outline is mirrored across the upright axis at ±half-width. The sway offset
            // scales with relative height squared, so the root stays fixed and the tip bends most.
            // At height 0.52 the sideways shift is about 0.27 of sway.
            Vec3 l0 = base.m_82549_(up.m_82490_(a[1] * h)).m_82549_(left.m_82490_(a[0] * r + sway * a[1] * a[1]));
            Vec3 r0 = base.m_82549_(up.m_82490_(a[1] * h)).m_82549_(left.m_82490_(-a[0] * r + sway * a[1] * a[1]));
            Vec3 l1 = base.m_82549_(up.m_82490_(b[1] * h)).m_82549_(left.m_82490_(b[0] * r + sway * b[1] * b[1]));
            Vec3 r1 = base.m_82549_(up.m_82490_(b[1] * h)).m_82549_(left.m_82490_(-b[0] * r + sway * b[1] * b[1]));

            int rgb0 = mix(rootRgb, tipRgb, (float) a[1]);
            int rgb1 = mix(rootRgb, tipRgb, (float) b[1]);
            // Alpha falls as 1 - 0.85 y², so height 0.52 keeps about 0.77 of alpha. The final
            // point at height 1.0 is forced to 0 so the tip vanishes.
            float a0 = alpha * (float) (1.0 - a[1] * a[1] * 0.85);
            float a1 = b[1] >= 1.0 ? 0.0F : alpha * (float) (1.0 - b[1] * b[1] * 0.85);

            if (core) {
                coreQuad(l0, r0, r1, l1, rgb0, rgb0, rgb1, rgb1, a0, a0, a1, a1);
            } else {
                glowQuad(l0, r0, r1, l1, rgb0, rgb0, rgb1, rgb1, a0, a0, a1, a1);
            }
        }
    }

    // Deterministic pseudo-random value in [0, 1) for a seed and index
    static double hash(int seed, int i) {
        // The int seed and index are widened to long before the multiplications, which wrap on
        // overflow. The xor-shift and multiply steps then mix the bits.
        long h = seed * -7046029254386353131L + i * -4417276706812531889L;
        h ^= h >>> 31;
        h *= -4658895280553007687L;
        h ^= h >>> 29;
        // Shifting by 11 leaves 53 bits, and dividing by 2^53 maps them into [0, 1). The same seed
        // and index always give the same value.
        return (h >>> 11) / 9007199254740992.0;
    }
}
