package com.elneren.wukong.client.boss.sonofstones;

import com.elneren.wukong.boss.sonofstones.SonOfStonesBoltEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the bolt's warning: a ground ring and a light column that thicken and brighten as the
 * fuse burns, with a bright core flash in the last quarter of the fuse.
 */
public class SonOfStonesBoltRenderer extends EntityRenderer<SonOfStonesBoltEntity> {

    public SonOfStonesBoltRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(SonOfStonesBoltEntity bolt, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int packed) {
        float f = bolt.fuse(partial);
        if (bolt.f_19797_ > 16) {
            return;
        }
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        int frost = 0x5CFFD6;

        // Ground ring that shrinks and brightens as the fuse burns.
        float r = 2.0f - 0.6f * f;
        // As f goes from 0 to 1, the radius falls from 2.0 to 1.4 and the band alpha rises from
        // 0.30 to 0.90.
        float alpha = 0.30f + 0.6f * f;
        int rings = 32;
        for (int i = 0; i < rings; i++) {
            double a0 = 2.0 * Math.PI * i / rings;
            double a1 = 2.0 * Math.PI * (i + 1) / rings;
            // Ring sits at y 0.06, just above the 0.05 fill, so the two layers never share a
            // plane.
            Vec3 p0 = new Vec3(Math.cos(a0) * r, 0.06, Math.sin(a0) * r);
            Vec3 p1 = new Vec3(Math.cos(a1) * r, 0.06, Math.sin(a1) * r);
            // Inner band edge is at 80% of the radius, e.g. 1.6 when r is 2.0.
            Vec3 c0 = p0.m_82490_(0.8);
            Vec3 c1 = p1.m_82490_(0.8);
            // Ring band, fading out toward its inner edge.
            SonOfStonesRenderer.quad(m, vc, c0, p0, p1, c1, frost, 0.0f, alpha, alpha, 0.0f);
            // Faint fill from the centre out to the band.
            SonOfStonesRenderer.quad(m, vc, new Vec3(0, 0.05, 0), c0, c1, new Vec3(0, 0.05, 0),
                    frost, 0.25f * f, 0.10f * f, 0.10f * f, 0.25f * f);
        }

        // Vertical column that thickens and brightens with the fuse.
        float top = 18.0f;
        // Squared so the column stays thin early: 0.08 at f 0, 0.155 at f 0.5, 0.38 at f 1.
        float width = 0.08f + 0.30f * f * f;
        SonOfStonesRenderer.stroke(m, vc, new Vec3(0, 0, 0), new Vec3(0, top, 0), width, frost,
                0.18f + 0.30f * f);
        // Bright core flash in the last quarter of the fuse.
        if (f > 0.75f) {
            // Maps f 0.75–1.0 onto 0–1; at f 0.875 the core alpha is 0.30.
            float flare = Mth.m_14036_((f - 0.75f) / 0.25f, 0.0f, 1.0f);
            SonOfStonesRenderer.stroke(m, vc, new Vec3(0, 0, 0), new Vec3(0, top, 0), width * 0.4f,
                    0xE8FFF8, 0.60f * flare);
        }
    }

    @Override
    public boolean m_5523_(SonOfStonesBoltEntity bolt, Frustum frustum, double x, double y, double z) {
        // ±2 across matches the largest ring radius and 18 up matches the column top. Change these
        // with r and top, or the warning is culled while still on screen.
        return frustum.m_113029_(new AABB(bolt.m_20185_() - 2.0, bolt.m_20186_(), bolt.m_20189_() - 2.0,
                bolt.m_20185_() + 2.0, bolt.m_20186_() + 18.0,
                bolt.m_20189_() + 2.0));
    }

    @Override
    public ResourceLocation m_5478_(SonOfStonesBoltEntity bolt) {
        return TextureAtlas.f_118259_;
    }
}
