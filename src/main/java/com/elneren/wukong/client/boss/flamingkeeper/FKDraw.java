/*
 * Provides fixed-colour, full-bright quad drawing for the boss's effects. Every shape pushes its
 * four-corner quads through the shared `vertex` helper into a buffer chosen by `type`. `sprite`
 * and `disc` rotate a copy of the pose and draw a square about the origin. `streak` and `crescent`
 * build their corners in world-aligned offsets from the camera position and leave the pose
 * untouched. Each shape returns early, drawing nothing, when alpha is at or below 0.01.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Immediate-mode quad primitives used by the {@link FlamingKeeperRenderer}.
 * Every vertex is drawn at full brightness; the {@code emissive} flag only
 * chooses between the emissive and the plain translucent entity render type.
 */
final class FKDraw {

    /**
     * Texture locations are resolved once, when the class is loaded, and callers pass them as the
     * `tex` argument of the drawing methods.
     */
    static final ResourceLocation BOLT_WHITE  = FlamingKeeperRenderer.tex("bolt_white");
    static final ResourceLocation BOLT_BLACK  = FlamingKeeperRenderer.tex("bolt_black");
    static final ResourceLocation SLASH_WHITE = FlamingKeeperRenderer.tex("slash_white");
    static final ResourceLocation SLASH_BLACK = FlamingKeeperRenderer.tex("slash_black");
    static final ResourceLocation ORB_BLACK   = FlamingKeeperRenderer.tex("orb_black");
    static final ResourceLocation ORB_WHITE   = FlamingKeeperRenderer.tex("orb_white");
    static final ResourceLocation WATER       = FlamingKeeperRenderer.tex("water_ball");
    static final ResourceLocation CIRCLE      = FlamingKeeperRenderer.tex("taiji_circle");
    static final ResourceLocation STROKE      = FlamingKeeperRenderer.tex("ink_stroke");
    static final ResourceLocation SWIRL       = FlamingKeeperRenderer.tex("ink_swirl");
    static final ResourceLocation RIPPLE      = FlamingKeeperRenderer.tex("ripple");
    static final ResourceLocation MINNOW      = FlamingKeeperRenderer.tex("minnow");

    /**
     * This value is packed into every vertex, so the scene's lighting never darkens these effects.
     */
    private static final int FULL = 15728880; // fullbright light

    /**
     * Each call asks the buffer source for this type, so quads drawn with the same texture and
     * flag share one buffer.
     */
    static RenderType type(ResourceLocation tex, boolean emissive) {
        return emissive ? RenderType.m_234338_(tex)
                        : RenderType.m_110473_(tex);
    }

    static void vertex(VertexConsumer vc, Matrix4f pose, Matrix3f norm,
            float x, float y, float z, float u, float v,
            float r, float g, float b, float a) {
        // The position is transformed by `pose`, but the normal is always local +y transformed by
        // `norm`, whichever way the quad faces; colour, UV, no-overlay and full light follow in
        // the order the vertex format expects.
        vc.m_252986_(pose, x, y, z).m_85950_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL)
                .m_252939_(norm, 0f, 1f, 0f).m_5752_();
    }

    /**
     * Camera-facing billboard centered at the matrix origin, spinning about
     * its view axis.
     */
    static void sprite(EntityRenderDispatcher dispatcher, PoseStack pose,
                       MultiBufferSource buffers, ResourceLocation tex, boolean emissive,
                       float size, float spinRad, float alpha) {
        // Near-invisible sprites are skipped before touching the pose stack, so the early return
        // needs no matching pop.
        if (alpha <= 0.01f) return;
        pose.m_85836_();
        pose.m_252781_(dispatcher.m_253208_());                 // face the camera
        pose.m_252781_(Axis.f_252403_.m_252961_(spinRad));      // spin about view +z
        PoseStack.Pose p = pose.m_85850_();
        VertexConsumer vc = buffers.m_6299_(type(tex, emissive));
        // `size` is a half-extent: a size of 0.5 gives a quad one block wide.
        float h = size;
        // V is 1 on the bottom edge (y = -h) and 0 on the top, so the texture appears upright
        // after the camera rotation.
        vertex(vc, p.m_252922_(), p.m_252943_(), -h, -h, 0f, 0f, 1f, 1f, 1f, 1f, alpha);
        vertex(vc, p.m_252922_(), p.m_252943_(),  h, -h, 0f, 1f, 1f, 1f, 1f, 1f, alpha);
        vertex(vc, p.m_252922_(), p.m_252943_(),  h,  h, 0f, 1f, 0f, 1f, 1f, 1f, alpha);
        vertex(vc, p.m_252922_(), p.m_252943_(), -h,  h, 0f, 0f, 0f, 1f, 1f, 1f, alpha);
        // Popping restores the caller's matrix, so the camera-facing rotations do not leak into
        // later draws.
        pose.m_85849_();
    }

    /**
     * Ribbon trailing back from the matrix origin against world direction
     * {@code dir}, turned toward the camera as seen from world position
     * {@code here}.
     */
    static void streak(EntityRenderDispatcher dispatcher, Vec3 here, Vec3 dir,
                       PoseStack pose, MultiBufferSource buffers, ResourceLocation tex,
                       boolean emissive, float length, float width, float alpha) {
        if (dir.m_82556_() < 1.0e-6 || alpha <= 0.01f) return;
        // This vector goes from `here` to the camera, and `here` should be the world position the
        // pose origin stands for, or the ribbon will turn the wrong way.
        Vec3 toCam = dispatcher.f_114358_.m_90583_().m_82546_(here);
        Vec3 side = dir.m_82537_(toCam);
        // When `dir` points straight at the camera the first side vector vanishes, so world up is
        // used instead to keep the ribbon from collapsing.
        if (side.m_82556_() < 1.0e-6) side = dir.m_82537_(new Vec3(0, 1, 0));
        side = side.m_82541_().m_82490_(width * 0.5);
        // The quad runs from a short nose ahead of the origin back to the tail: with length 2 and
        // width 1 it spans +0.4 to -2 along `dir`, 0.5 either side.
        Vec3 tail = dir.m_82541_().m_82490_(-length);
        Vec3 nose = dir.m_82541_().m_82490_(width * 0.4);
        PoseStack.Pose p = pose.m_85850_();
        VertexConsumer vc = buffers.m_6299_(type(tex, emissive));
        // UV: U down the length, V across the width.
        vertex(vc, p.m_252922_(), p.m_252943_(), (float) (nose.f_82479_ - side.f_82479_), (float) (nose.f_82480_ - side.f_82480_), (float) (nose.f_82481_ - side.f_82481_), 1f, 1f, 1f, 1f, 1f, alpha);
        // Corners go nose-minus, nose-plus, tail-plus, tail-minus, walking the quad's edge in
        // order without crossing.
        vertex(vc, p.m_252922_(), p.m_252943_(), (float) (nose.f_82479_ + side.f_82479_), (float) (nose.f_82480_ + side.f_82480_), (float) (nose.f_82481_ + side.f_82481_), 1f, 0f, 1f, 1f, 1f, alpha);
        vertex(vc, p.m_252922_(), p.m_252943_(), (float) (tail.f_82479_ + side.f_82479_), (float) (tail.f_82480_ + side.f_82480_), (float) (tail.f_82481_ + side.f_82481_), 0f, 0f, 1f, 1f, 1f, alpha);
        vertex(vc, p.m_252922_(), p.m_252943_(), (float) (tail.f_82479_ - side.f_82479_), (float) (tail.f_82480_ - side.f_82480_), (float) (tail.f_82481_ - side.f_82481_), 0f, 1f, 1f, 1f, 1f, alpha);
    }

    /**
     * A tapered crescent swath swept along world direction {@code dir} and
     * bowed sideways by {@code curve}.  U runs along the swath.
     */
    static void crescent(EntityRenderDispatcher dispatcher, Vec3 here, Vec3 dir,
                         PoseStack pose, MultiBufferSource buffers, ResourceLocation tex,
                         boolean emissive, float length, float width, float curve,
                         float alpha) {
        if (dir.m_82556_() < 1.0e-6 || alpha <= 0.01f) return;
        Vec3 d = dir.m_82541_();
        Vec3 toCam = dispatcher.f_114358_.m_90583_().m_82546_(here);
        Vec3 right = d.m_82537_(toCam);
        if (right.m_82556_() < 1.0e-6) right = d.m_82537_(new Vec3(0, 1, 0));
        // A third fallback keeps `right` non-zero even when `dir` is vertical and faces the
        // camera.
        if (right.m_82556_() < 1.0e-6) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        // Eight segments give nine spine samples, which is enough for a smooth curve.
        final int SEG = 8;
        Vec3[] spine = new Vec3[SEG + 1];
        Vec3[] lat = new Vec3[SEG + 1];
        for (int i = 0; i <= SEG; i++) {
            double t = i / (double) SEG;
            // The bow peaks mid-swath and is zero at both ends: with length 4 and curve 0.25, t =
            // 0.5 gives a sideways offset of 1.
            double bow = curve * length * Math.sin(Math.PI * t);
            // The spine runs from 0.25·length ahead of the origin to 0.75·length behind it, so t =
            // 0.5 sits at -1 along `d` when length is 4.
            spine[i] = d.m_82490_(length * 0.25 - length * t).m_82549_(right.m_82490_(bow));
            // Perpendicular to the spine's tangent, within the swath's plane.
            Vec3 normal = d.m_82490_(-(curve * length * Math.PI * Math.cos(Math.PI * t))).m_82549_(right.m_82490_(-length)).m_82541_();
            // Clamping `t * 0.94 + 0.03` keeps the sine away from zero at the ends, so the tips
            // narrow to about 0.19 of the half-width rather than to a point, while mid-swath
            // reaches the full half-width.
            double taper = width * 0.5 * Math.pow(Math.sin(Math.PI * Mth.m_14008_(t * 0.94 + 0.03, 0.0, 1.0)), 0.7);
            lat[i] = normal.m_82490_(taper);
        }
        PoseStack.Pose p = pose.m_85850_();
        VertexConsumer vc = buffers.m_6299_(type(tex, emissive));
        for (int i = 0; i < SEG; i++) {
            // Each segment has its own U range, so the texture stretches along the whole swath
            // once.
            float u0 = (float) i / SEG, u1 = (float) (i + 1) / SEG;
            // The `a` points sit on the +lat edge with V = 0 and the `b` points on the -lat edge
            // with V = 1.
            Vec3 a0 = spine[i].m_82549_(lat[i]), b0 = spine[i].m_82546_(lat[i]);
            Vec3 a1 = spine[i + 1].m_82549_(lat[i + 1]), b1 = spine[i + 1].m_82546_(lat[i + 1]);
            vertex(vc, p.m_252922_(), p.m_252943_(), (float) a0.f_82479_, (float) a0.f_82480_, (float) a0.f_82481_, u0, 0f, 1f, 1f, 1f, alpha);
            vertex(vc, p.m_252922_(), p.m_252943_(), (float) b0.f_82479_, (float) b0.f_82480_, (float) b0.f_82481_, u0, 1f, 1f, 1f, 1f, alpha);
            vertex(vc, p.m_252922_(), p.m_252943_(), (float) b1.f_82479_, (float) b1.f_82480_, (float) b1.f_82481_, u1, 1f, 1f, 1f, 1f, alpha);
            vertex(vc, p.m_252922_(), p.m_252943_(), (float) a1.f_82479_, (float) a1.f_82480_, (float) a1.f_82481_, u1, 0f, 1f, 1f, 1f, alpha);
        }
    }

    /**
     * A tinted quad in the plane perpendicular to {@code normal}, at the matrix
     * origin, spun about that normal.
     */
    static void disc(PoseStack pose, MultiBufferSource buffers, ResourceLocation tex,
                     boolean emissive, Vec3 normal, float halfSize, float spinRad,
                     float r, float g, float b, float alpha) {
        if (alpha <= 0.01f) return;
        pose.m_85836_();
        Vec3 n = normal.m_82541_();
        // Yaw about world y and then pitch about local x swing local +z onto `n`: for n = (0, 1,
        // 0), yaw is 0 and pitch is -π/2, which lays the quad flat.
        float yaw   = (float) Math.atan2(n.f_82479_, n.f_82481_);
        // Clamping keeps asin defined when rounding pushes the normalised y slightly past ±1.
        float pitch = (float) Math.asin(Mth.m_14008_(-n.f_82480_, -1.0, 1.0));
        pose.m_252781_(Axis.f_252436_.m_252961_(yaw));   // world-y
        pose.m_252781_(Axis.f_252529_.m_252961_(pitch)); // then pitch about local x
        pose.m_252781_(Axis.f_252403_.m_252961_(spinRad)); // then spin in plane about local z
        PoseStack.Pose p = pose.m_85850_();
        VertexConsumer vc = buffers.m_6299_(type(tex, emissive));
        float h = halfSize;
        // The r, g, b tint multiplies the texture, unlike the other shapes, which always draw in
        // white.
        vertex(vc, p.m_252922_(), p.m_252943_(), -h, -h, 0f, 0f, 1f, r, g, b, alpha);
        vertex(vc, p.m_252922_(), p.m_252943_(),  h, -h, 0f, 1f, 1f, r, g, b, alpha);
        vertex(vc, p.m_252922_(), p.m_252943_(),  h,  h, 0f, 1f, 0f, r, g, b, alpha);
        vertex(vc, p.m_252922_(), p.m_252943_(), -h,  h, 0f, 0f, 0f, r, g, b, alpha);
        pose.m_85849_();
    }

    private FKDraw() {}
}
