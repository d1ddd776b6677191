/*
 * Draws the arena as flat translucent layers: a square plate turned to the arena's axis, which
 * cross-fades from the bagua texture to the water texture as the Taiji shows; a 48-segment ring of
 * far water around it; and five billboards set at fixed bearings around the camera. The render
 * method derives spread and alpha from the arena's fade and passes them down through static quad
 * helpers, all of which end in one vertex writer.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperArena;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The Taiji dais under the arena: a bagua plate that hands over to the Taiji
 * water disc, a ring of far water around it, and distant pagoda and pillar
 * billboards set around the camera.
 */
public class FlamingKeeperArenaRenderer extends EntityRenderer<FlamingKeeperArena> {

    static final ResourceLocation WATER = FlamingKeeperRenderer.tex("realm_water");
    static final ResourceLocation BAGUA = FlamingKeeperRenderer.tex("realm_bagua");
    static final ResourceLocation FAR_WATER = FlamingKeeperRenderer.tex("realm_far");
    static final ResourceLocation PAGODA = FlamingKeeperRenderer.tex("far_pagoda");
    static final ResourceLocation PILLAR = FlamingKeeperRenderer.tex("far_pillar");

    /**
     * Height of the bagua plate. The Taiji water sits 0.01 above it and the far-water ring (0.06)
     * sits just below both, so the plates draw over the ring.
     */
    private static final float LIFT = 0.07F;

    public FlamingKeeperArenaRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(FlamingKeeperArena entity) {
        return WATER;
    }

    @Override
    public boolean m_5523_(FlamingKeeperArena entity, Frustum camera, double camX, double camY, double camZ) {
        // The frustum and camera coordinates are ignored, so the arena is drawn whenever it is
        // live or has any fade at partial tick 1, even when its own bounds are off screen.
        return entity.shown(1.0F) > 0.0F || entity.isLive();
    }

    @Override
    public void m_7392_(FlamingKeeperArena arena, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        float shown = arena.shown(partial);
        if (shown <= 0.0F) {
            return;
        }
        // While the arena is live the spread follows its fade-in; once it is
        // no longer live the spread stays full and only the alpha fades.
        float spread = FadingMobRenderer.smooth(arena.isLive() ? shown : 1.0F);
        // A live arena reaches full alpha early: shown 0.5 gives 0.8, and alpha hits 1 at shown
        // 0.625. A closing arena fades linearly.
        float alpha = arena.isLive() ? Math.min(1.0F, shown * 1.6F) : shown;
        Vec3 axis = arena.axis();
        // The axis turned a quarter turn in the horizontal plane, (x, z) to (-z, x); these two
        // vectors orient the square plates.
        Vec3 side = new Vec3(-axis.f_82481_, 0, axis.f_82479_);
        PoseStack.Pose entry = pose.m_85850_();
        Matrix4f mat = entry.m_252922_();
        Matrix3f nrm = entry.m_252943_();
        Vec3 at = arena.m_20318_(partial);
        // Disc half-width grows with `spread`, from 8% up to the full 21.5.
        float r = 21.5F * (0.08F + 0.92F * spread);

        // The ring is sized from r: spread 0.5 gives r = 21.5 × 0.54 ≈ 11.6.
        farWater(buffers.m_6299_(RenderType.m_110473_(FAR_WATER)),
                mat, nrm, at, spread, alpha, r);

        // At taiji 0 only the bagua plate draws and at 1 only the water. In between both draw,
        // with the water's alpha scaled by taiji.
        float taiji = arena.taijiShown(partial);
        // The bagua plate shows until the Taiji is fully in.
        if (taiji < 1.0F) {
            disc(buffers.m_6299_(RenderType.m_110473_(BAGUA)),
                    mat, nrm, side, axis, r, LIFT, alpha);
        }
        // The Taiji water disc fades in just above the bagua plate.
        if (taiji > 0.0F) {
            disc(buffers.m_6299_(RenderType.m_110473_(WATER)),
                    mat, nrm, side, axis, r, LIFT + 0.01F, alpha * taiji);
        }

        // Billboards take alpha times spread, so they stay faint while the disc is still opening.
        scenery(buffers, mat, nrm, at, alpha * spread);
    }

    /** Outer radius of the far-water ring. */
    private static final float FAR = 60.0F;

    /** Distant billboards: bearing in degrees, distance from the camera,
     *  width, height, and 1 for a pagoda or 0 for a pillar. */
    private static final float[][] SCENERY = {
            {28, 27, 11, 24, 1},
            {118, 29, 3, 19, 0},
            {205, 27, 10, 22, 1},
            {300, 28, 2.6F, 17, 0},
            {255, 30, 9, 21, 1},
    };

    /** The far water fades in once the spread passes 0.3. */
    private static void farWater(com.mojang.blaze3d.vertex.VertexConsumer buf, Matrix4f mat, Matrix3f nrm,
                                  Vec3 at, float spread, float alpha, float discR) {
        // Above spread 0.3 the alpha ramps on (spread - 0.3) / 0.7, so spread 0.65 feeds 0.5 into
        // the smoothing.
        if (spread < 0.30F) return;
        float a = alpha * FadingMobRenderer.smooth((spread - 0.3F) / 0.7F);
        // The inner edge starts a little inside the disc, kept between 1 and 15.
        float rIn = Math.max(1F, Math.min(15F, discR - 4F));
        // Worked inner radius: discR 21.5 gives 17.5, which is clamped to 15; discR 8 gives 4.
        // Each of the 48 quads spans 7.5 degrees.
        int seg = 48;
        for (int i = 0; i < seg; i++) {
            double ang0 = Math.PI * 2 * i / seg;
            double ang1 = Math.PI * 2 * (i + 1) / seg;
            ring(buf, mat, nrm, at, ang0, ang1, rIn, FAR, a, a);
        }
    }

    /**
     * Writes one quad of the annulus between two angles, with aIn on the inner corners and aOut on
     * the outer ones. UVs are world x and z over 16, so the texture repeats every 16 blocks and
     * stays fixed in the world while the arena moves.
     */
    private static void ring(com.mojang.blaze3d.vertex.VertexConsumer buf, Matrix4f mat, Matrix3f nrm,
                              Vec3 at, double ang0, double ang1, float rIn, float rOut, float aIn, float aOut) {
        float y = 0.060000002F;
        float[][] pts = {{rIn, (float) ang0, aIn}, {rOut, (float) ang0, aOut},
                         {rOut, (float) ang1, aOut}, {rIn, (float) ang1, aIn}};
        for (float[] p : pts) {
            float x = (float) Math.cos(p[1]) * p[0];
            float z = (float) Math.sin(p[1]) * p[0];
            float u = (float) ((at.f_82479_ + x) / 16.0);
            float v = (float) ((at.f_82481_ + z) / 16.0);
            vertex(buf, mat, nrm, x, y, z, u, v, p[2]);
        }
    }

    /**
     * Each SCENERY row is placed relative to eye, so the billboards keep the same distance as the
     * camera moves, and each quad turns to face eye in the horizontal plane.
     */
    private void scenery(MultiBufferSource buffers, Matrix4f mat, Matrix3f nrm,
                                Vec3 at, float alpha) {
        if (alpha <= 0.02F) return;
        Vec3 eye = f_114476_.f_114358_.m_90583_();
        for (float[] s : SCENERY) {
            double ang = Math.toRadians(s[0]);
            // Anchored at the arena's height, placed around the camera.
            Vec3 base = new Vec3(eye.f_82479_ + Math.cos(ang) * s[1], at.f_82480_,
                    eye.f_82481_ + Math.sin(ang) * s[1]);
            // Billboard the quad toward the camera.
            Vec3 toEye = new Vec3(eye.f_82479_ - base.f_82479_, 0, eye.f_82481_ - base.f_82481_).m_82541_();
            // Half-width vector across the quad. For the row {28, 27, 11, 24, 1} the base lies
            // about 23.8 along x and 12.7 along z from eye, with a half-width of 5.5.
            Vec3 rt = new Vec3(toEye.f_82481_, 0, -toEye.f_82479_).m_82490_(s[2] * 0.5);
            // Vertices are relative to the arena position, the same origin the plates and ring
            // use.
            Vec3 b = base.m_82546_(at);
            float h = s[3];
            // Column 4 picks the texture: above 0.5 a pagoda, otherwise a pillar.
            VertexConsumer buf = buffers.m_6299_(RenderType.m_110473_(s[4] > 0.5F ? PAGODA : PILLAR));
            float a = alpha * 0.92F;
            vertex(buf, mat, nrm, (float) (b.f_82479_ - rt.f_82479_), (float) b.f_82480_,
                    (float) (b.f_82481_ - rt.f_82481_), 0, 1, a);
            vertex(buf, mat, nrm, (float) (b.f_82479_ + rt.f_82479_), (float) b.f_82480_,
                    (float) (b.f_82481_ + rt.f_82481_), 1, 1, a);
            vertex(buf, mat, nrm, (float) (b.f_82479_ + rt.f_82479_), (float) b.f_82480_ + h,
                    (float) (b.f_82481_ + rt.f_82481_), 1, 0, a);
            vertex(buf, mat, nrm, (float) (b.f_82479_ - rt.f_82479_), (float) b.f_82480_ + h,
                    (float) (b.f_82481_ - rt.f_82481_), 0, 0, a);
        }
    }

    static float lerp(float t, float a, float b) {
        return Mth.m_14179_(t, a, b);
    }

    /**
     * One square of half-width plane centred on the arena. UV (0,0) is at the (-side, -axis)
     * corner and (1,1) at the opposite corner.
     */
    private static void disc(com.mojang.blaze3d.vertex.VertexConsumer buf, Matrix4f mat, Matrix3f nrm,
                              Vec3 side, Vec3 axis, float plane, float y, float alpha) {
        corner(buf, mat, nrm, side, axis, -plane, -plane, 0, 0, y, alpha);
        corner(buf, mat, nrm, side, axis, -plane, plane, 0, 1, y, alpha);
        corner(buf, mat, nrm, side, axis, plane, plane, 1, 1, y, alpha);
        corner(buf, mat, nrm, side, axis, plane, -plane, 1, 0, y, alpha);
    }

    private static void corner(com.mojang.blaze3d.vertex.VertexConsumer buf, Matrix4f mat, Matrix3f nrm,
                                Vec3 side, Vec3 axis, float s, float a, float u, float v, float y, float alpha) {
        float x = (float) (side.f_82479_ * s + axis.f_82479_ * a);
        float z = (float) (side.f_82481_ * s + axis.f_82481_ * a);
        vertex(buf, mat, nrm, x, y, z, u, v, alpha);
    }

    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer buf, Matrix4f mat, Matrix3f nrm,
                                float x, float y, float z, float u, float v, float alpha) {
        // Every vertex is white with the given alpha, uses the fixed light 15728880 instead of the
        // render method's light argument, and has a straight-up normal passed through nrm.
        buf.m_252986_(mat, x, y, z)
                .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(nrm, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
