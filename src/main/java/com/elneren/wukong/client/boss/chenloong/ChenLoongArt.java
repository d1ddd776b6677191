/*
 * Builds raw vertex geometry for the Chen Loong effects and defines the textured cloud render
 * type. puff writes one textured, lit quad into a cloud buffer. The other drawing helpers write
 * position-and-colour vertices to a caller-supplied consumer under a caller-supplied matrix.
 * Lightning is made in two stages: bolt recursively produces a jagged list of Stroke segments,
 * then drawBolt draws each stroke twice through beam, a wide faint blue pass first and a narrow
 * white core second. beam and flat both end in quad, and sides supplies the two perpendicular
 * directions that beam and bolt offset along.
 */
package com.elneren.wukong.client.boss.chenloong;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Vertex helpers for the Chen Loong effects: cloud puffs, lightning strokes,
 * glows, rings and pools.
 */
final class ChenLoongArt {

    /**
     * Packed as 0xRRGGBB with no alpha byte; glow, pool and quad unpack the three channels and
     * take alpha as a separate float.
     */
    static final int WHITE = 0xF4EEFF;
    static final int BLUE = 0xA88CFF;
    static final RenderType CLOUD = CloudType.CLOUD;

    /**
     * Subclassing lets the builder below name the inherited shard constants unqualified; only the
     * static CLOUD field is ever read, and no instance is made.
     */
    private static final class CloudType extends RenderType {
        /**
         * Quads with an initial buffer size of 2048; going by the constructor's parameter names,
         * the two true flags are crumbling and sort, so the translucent puffs are depth-sorted.
         * The texture shard is built with both of its boolean flags off.
         */
        static final RenderType CLOUD = RenderType.m_173215_(
                "wukong_chen_loong_cloud", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                2048, true, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new RenderStateShard.TextureStateShard(
                                ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/chen_loong/cloud.png"),
                                false, false))
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110671_(f_110152_)
                        .m_110677_(f_110154_)
                        .m_110687_(f_110115_)
                        .m_110691_(true));

        /**
         * Passes straight through to RenderType; CLOUD above is built through the static factory
         * instead.
         */
        private CloudType(String name, VertexFormat format, VertexFormat.Mode mode, int buffer, boolean crumbling,
                          boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, buffer, crumbling, sort, setup, clear);
        }
    }

    /**
     * Writes one square of side size, centred on the pose origin in its XY plane. Each vertex
     * carries white colour with the given alpha, a texture corner, the overlay constant, the
     * packed light and a fixed +Y normal run through the pose's normal matrix.
     */
    static void puff(PoseStack.Pose pose, VertexConsumer cloud, float size, float alpha, int light) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Clamping before scaling keeps the byte in 0..255; e.g. 0.9 gives 229.5, truncated to
        // 229, and 1.4 gives 255 rather than overflowing.
        int a = (int) (Mth.m_14036_(alpha, 0f, 1f) * 255f);
        float h = size * 0.5f;
        int overlay = OverlayTexture.f_118083_;
        // Corners run counter-clockwise from (-h,-h); v is 1 at the bottom edge and 0 at the top,
        // so the image appears upright with +Y up.
        cloud.m_252986_(m, -h, -h, 0f).m_6122_(255, 255, 255, a).m_7421_(0f, 1f).m_86008_(overlay)
                .m_85969_(light).m_252939_(n, 0f, 1f, 0f).m_5752_();
        cloud.m_252986_(m, h, -h, 0f).m_6122_(255, 255, 255, a).m_7421_(1f, 1f).m_86008_(overlay)
                .m_85969_(light).m_252939_(n, 0f, 1f, 0f).m_5752_();
        cloud.m_252986_(m, h, h, 0f).m_6122_(255, 255, 255, a).m_7421_(1f, 0f).m_86008_(overlay)
                .m_85969_(light).m_252939_(n, 0f, 1f, 0f).m_5752_();
        cloud.m_252986_(m, -h, h, 0f).m_6122_(255, 255, 255, a).m_7421_(0f, 0f).m_86008_(overlay)
                .m_85969_(light).m_252939_(n, 0f, 1f, 0f).m_5752_();
    }

    /**
     * One straight segment of a bolt; width is stored per stroke so forks can be thinner than the
     * trunk.
     */
    private record Stroke(Vec3 from, Vec3 to, float width) {
    }

    /**
     * Draws a segment as two crossed ribbons, one along each perpendicular from sides, so it shows
     * width from most view directions; each ribbon spans width, centred on the line.
     */
    static void beam(Matrix4f m, VertexConsumer lines, Vec3 from, Vec3 to, float width, int color, float alpha) {
        Vec3 axis = to.m_82546_(from);
        // A squared length below 1e-8 leaves no direction to build sides from, so nothing is
        // drawn.
        if (axis.m_82556_() < 1.0e-8) {
            return;
        }
        for (Vec3 side : sides(axis.m_82541_())) {
            Vec3 offset = side.m_82490_(width * 0.5);
            quad(m, lines,
                    from.m_82546_(offset), from.m_82549_(offset),
                    to.m_82549_(offset), to.m_82546_(offset),
                    color, alpha);
        }
    }

    /**
     * Walks from `from` to `to` in steps of roughly 0.3, pushing each interior point sideways by
     * up to ±amp along both perpendiculars. With depth left, each interior point has a 30% chance
     * to start a recursive fork that is one level shallower and 0.6× as wide. Strokes are appended
     * in walk order, and a fork's strokes come right after the stroke that reaches its start.
     */
    private static void bolt(List<Stroke> out, RandomSource rng, Vec3 from, Vec3 to, float width, int depth) {
        Vec3 axis = to.m_82546_(from);
        double length = axis.m_82553_();
        if (length < 1.0e-3) {
            return;
        }
        Vec3[] basis = sides(axis.m_82541_());
        // Never fewer than two steps; e.g. length 1.0 gives ceil(3.33) = 4 steps.
        int steps = Math.max(2, (int) Math.ceil(length / 0.3));
        // Jitter grows with length and caps at 0.45: length 1.0 gives 0.05 + 0.09 = 0.14, and any
        // length from about 4.44 up hits the cap.
        double amp = Math.min(0.45, 0.05 + length * 0.09);
        Vec3 prev = from;
        for (int i = 1; i <= steps; i++) {
            Vec3 on = from.m_82549_(axis.m_82490_((double) i / steps));
            // The final point is left unjittered so the bolt ends exactly at `to`.
            if (i < steps) {
                on = on
                        .m_82549_(basis[0].m_82490_((rng.m_188500_() - 0.5) * 2.0 * amp))
                        .m_82549_(basis[1].m_82490_((rng.m_188500_() - 0.5) * 2.0 * amp));
            }
            out.add(new Stroke(prev, on, width));
            if (depth > 0 && i < steps && rng.m_188501_() < 0.3f) {
                // The fork direction mixes up to ±1 along one randomly chosen perpendicular with a
                // 0.4 push along the main axis, so forks lean forward. After normalising, the
                // fork's length is 15% to under 40% of the parent's full length.
                Vec3 dir = basis[rng.m_188503_(2)].m_82490_((rng.m_188500_() - 0.5) * 2.0)
                        .m_82549_(axis.m_82541_().m_82490_(0.4));
                bolt(out, rng, on, on.m_82549_(dir.m_82541_().m_82490_(length * (0.15 + rng.m_188500_() * 0.25))),
                        width * 0.6f, depth - 1);
            }
            prev = on;
        }
    }

    static void drawBolt(Matrix4f m, VertexConsumer lines, RandomSource rng,
                         Vec3 from, Vec3 to, float width, float alpha) {
        List<Stroke> branches = new ArrayList<>();
        // Depth 1 allows forks off the trunk but no forks off forks.
        bolt(branches, rng, from, to, width, 1);
        // Both passes walk the same stroke list, so the halo and core share one shape. The blue
        // halo (3× width, 30% alpha) is emitted before the white core (0.8× width, full alpha).
        for (Stroke s : branches) {
            beam(m, lines, s.from, s.to, s.width * 3f, BLUE, alpha * 0.3f);
        }
        for (Stroke s : branches) {
            beam(m, lines, s.from, s.to, s.width * 0.8f, WHITE, alpha);
        }
    }

    /**
     * Draws a radial gradient disc of radius r in the matrix's XY plane as 14 wedges. The centre
     * vertices carry the given alpha and the rim vertices zero, so colour fades outward. Callers
     * rotate the pose to face the camera before calling.
     */
    static void glow(Matrix4f m, VertexConsumer lines, float r, int color, float alpha) {
        int segs = 14;
        // E.g. BLUE 0xA88CFF unpacks to 168/255 ≈ 0.659, 140/255 ≈ 0.549 and 1.0.
        float cr = ((color >> 16) & 0xFF) / 255f;
        float cg = ((color >> 8) & 0xFF) / 255f;
        float cb = (color & 0xFF) / 255f;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            float x0 = (float) Math.cos(a0) * r, y0 = (float) Math.sin(a0) * r;
            float x1 = (float) Math.cos(a1) * r, y1 = (float) Math.sin(a1) * r;
            // The centre is emitted twice so each four-vertex group closes into a triangular
            // wedge.
            lines.m_252986_(m, 0f, 0f, 0f).m_85950_(cr, cg, cb, alpha).m_5752_();
            lines.m_252986_(m, x0, y0, 0f).m_85950_(cr, cg, cb, 0f).m_5752_();
            lines.m_252986_(m, x1, y1, 0f).m_85950_(cr, cg, cb, 0f).m_5752_();
            lines.m_252986_(m, 0f, 0f, 0f).m_85950_(cr, cg, cb, alpha).m_5752_();
        }
    }

    /**
     * A jittered lightning ring around a centre point, with occasional forked sparks.
     */
    static void ring(Matrix4f m, VertexConsumer lines, RandomSource rng, Vec3 center,
                     double radius, float width, float alpha) {
        // At least 20 segments, otherwise about 9 per unit of radius; e.g. radius 3 gives 27. The
        // loop visits steps+1 points, so the last one returns to angle 0.
        int steps = Math.max(20, (int) (radius * 9));
        // prev is null only for the first point, so segments start from the second point.
        Vec3 prev = null;
        for (int i = 0; i <= steps; i++) {
            double p = Math.PI * 2 * i / steps;
            // Each point gets its own radius wobble of up to ±3% and a height 0.06 to 0.16 above
            // the centre.
            double r = radius * (1.0 + (rng.m_188500_() - 0.5) * 0.06);
            Vec3 on = center.m_82520_(Math.cos(p) * r, 0.06 + rng.m_188500_() * 0.1, Math.sin(p) * r);
            if (prev != null) {
                // Soft base + bright core, same trick as the bolts: cheap glow.
                flat(m, lines, prev, on, width * 4f, BLUE, alpha * 0.22f);
                flat(m, lines, prev, on, width * 1.4f, BLUE, alpha * 0.45f);
                flat(m, lines, prev, on, width * 0.5f, WHITE, alpha);
                // Occasional forked discharge.
                if (rng.m_188501_() < 0.07f) {
                    // About 7% of segments fork a bolt from the segment's end, rising 0.3 to 0.9
                    // and drifting up to ±0.3 horizontally.
                    drawBolt(m, lines, rng, on,
                            on.m_82520_((rng.m_188500_() - 0.5) * 0.6, 0.3 + rng.m_188500_() * 0.6,
                                    (rng.m_188500_() - 0.5) * 0.6), width * 0.25f, alpha * 0.9f);
                }
            }
            prev = on;
        }
    }

    /**
     * A flat glowing disk, drawn from both sides.
     */
    static void pool(Matrix4f m, VertexConsumer lines, Vec3 center, double radius,
                     int color, float alpha) {
        // Draws a fan of 20 wedges in the horizontal plane, with the given alpha at the centre
        // falling to zero at the rim. Each wedge is written twice with its rim vertices swapped,
        // which gives both windings.
        int segs = 20;
        float cr = ((color >> 16) & 0xFF) / 255f;
        float cg = ((color >> 8) & 0xFF) / 255f;
        float cb = (color & 0xFF) / 255f;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            float x0 = (float) (center.f_82479_ + Math.cos(a0) * radius);
            float z0 = (float) (center.f_82481_ + Math.sin(a0) * radius);
            float x1 = (float) (center.f_82479_ + Math.cos(a1) * radius);
            float z1 = (float) (center.f_82481_ + Math.sin(a1) * radius);
            // Lifts the disk 0.05 above the centre's height so it does not lie exactly on a
            // surface at that height.
            float y = (float) center.f_82480_ + 0.05f;
            for (int k = 0; k < 2; k++) {
                lines.m_252986_(m, (float) center.f_82479_, y, (float) center.f_82481_)
                        .m_85950_(cr, cg, cb, alpha).m_5752_();
                if (k == 0) {
                    lines.m_252986_(m, x0, y, z0).m_85950_(cr, cg, cb, 0f).m_5752_();
                    lines.m_252986_(m, x1, y, z1).m_85950_(cr, cg, cb, 0f).m_5752_();
                } else {
                    lines.m_252986_(m, x1, y, z1).m_85950_(cr, cg, cb, 0f).m_5752_();
                    lines.m_252986_(m, x0, y, z0).m_85950_(cr, cg, cb, 0f).m_5752_();
                }
                lines.m_252986_(m, (float) center.f_82479_, y, (float) center.f_82481_)
                        .m_85950_(cr, cg, cb, alpha).m_5752_();
            }
        }
    }

    /**
     * Unlike beam, draws a single ribbon. Its side vector is the axis turned 90° about Y with the
     * vertical part dropped, so the ribbon lies flat.
     */
    static void flat(Matrix4f m, VertexConsumer lines, Vec3 from, Vec3 to, float width, int color, float alpha) {
        Vec3 axis = to.m_82546_(from);
        if (axis.m_82556_() < 1.0e-8) {
            return;
        }
        Vec3 side = new Vec3(-axis.f_82481_, 0, axis.f_82479_).m_82541_().m_82490_(width * 0.5);
        quad(m, lines, from.m_82546_(side), from.m_82549_(side), to.m_82549_(side), to.m_82546_(side), color, alpha);
    }

    /**
     * Returns two unit vectors perpendicular to the axis and to each other, built from cross
     * products with a helper direction. The helper switches from +Y to +X when |y| > 0.95 (within
     * about 18° of vertical), so the first cross product cannot collapse. The test assumes a unit
     * axis, which both callers pass.
     */
    static Vec3[] sides(Vec3 axis) {
        Vec3 anchor = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = axis.m_82537_(anchor).m_82541_();
        Vec3 b = axis.m_82537_(a).m_82541_();
        return new Vec3[]{a, b};
    }

    /**
     * Emits the four corners and then the same four in reverse, so the face is written in both
     * windings.
     */
    static void quad(Matrix4f m, VertexConsumer lines, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alpha) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b2 = (color & 0xFF) / 255f;
        for (Vec3 v : new Vec3[]{a, b, c, d, d, c, b, a}) {
            lines.m_252986_(m, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                    .m_85950_(r, g, b2, alpha).m_5752_();
        }
    }

    private ChenLoongArt() {
    }
}
