package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.RingOfFireEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Paints the ring of fire: the circle is split into {@link #SEGMENTS} segments, of which the part
 * swept so far is drawn as a ground glow with flickering flames on top, plus a leading flame at the
 * sweep's tip while it grows, and a thin core line along the arc.
 */
public class RingOfFireRenderer extends EntityRenderer<RingOfFireEntity> {

    private static final int SEGMENTS = 72;

    public RingOfFireRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(RingOfFireEntity ring, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        float sweep = ring.sweep(partialTick);
        float fade = ring.fade(partialTick);
        if (fade <= 0F) {
            return;
        }
        float age = ring.f_19797_ + partialTick;
        double radius = ring.getRadius();
        // 2π / 72 is 5° per segment, about 0.0873 rad.
        double step = 6.2831855F / SEGMENTS;
        // This rounds up, so a partly swept segment is still drawn. For example, sweep 0.51 gives
        // ceil(36.72) = 37.
        int drawn = Mth.m_14167_(SEGMENTS * sweep);
        double start = ring.getStart();
        int way = ring.getWay();
        // The sign of way sets which direction the ring sweeps.
        double end = start + way * 6.2831855F * sweep;
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        for (int i = 0; i < drawn; i++) {
            double angle0 = start + way * i * step;
            // The last segment stops exactly at the sweep tip instead of taking a full step.
            double angle1 = (i == drawn - 1) ? end : start + way * (i + 1) * step;
            Vec3 p0 = point(angle0, radius);
            Vec3 p1 = point(angle1, radius);
            Vec3 mid = p0.m_82549_(p1).m_82490_(0.5);
            // The ground glow along the segment.
            SwordArt.streak(matrix, glow, p0, p1, 1.1F, 0xFF4A0C, 0.3F * fade, 0.3F * fade);
            // The flame itself: its height flickers over time and varies along the ring.
            double flicker = 0.55 + 0.35 * Math.sin(age * 0.55 + i * 1.7) + 0.2 * Math.sin(age * 1.3 + i * 0.9);
            double height = flicker * (0.6 + 0.4 * fade);
            // The width is 1.6 times the segment's arc length, so neighbouring flames overlap. At
            // radius 4, an arc of about 0.35 gives a width of about 0.56.
            float width = (float) (step * radius * 1.6);
            SwordArt.streak(matrix, glow, mid, mid.m_82520_(0, height, 0), width, 0xFF6A18, 0.55F * fade, 0F);
            SwordArt.streak(matrix, glow, mid, mid.m_82520_(0, height * 0.6, 0), width * 0.5F, 0xFFD25A, 0.6F * fade, 0F);
        }
        // The sweep's leading flame tongue, so the growth reads as a hand moving.
        if (sweep < 1F) {
            Vec3 tip = point(end, radius);
            SwordArt.streak(matrix, glow, tip, tip.m_82520_(0, 1.6, 0), 0.9F, 0xFFB040, 0.8F, 0F);
        }
        // A thin core line along the swept arc, in a second render type.
        VertexConsumer core = buffers.m_6299_(RenderType.m_269166_());
        // This loop must use the same angles as the first loop so that the core line follows the
        // glow.
        for (int i = 0; i < drawn; i++) {
            double angle0 = start + way * i * step;
            double angle1 = (i == drawn - 1) ? end : start + way * (i + 1) * step;
            SwordArt.streak(matrix, core, point(angle0, radius), point(angle1, radius), 0.22F, 0xD8260A,
                    0.85F * fade, 0.85F * fade);
        }
    }

    private static Vec3 point(double angle, double radius) {
        // The small y lift sets the ring slightly above the entity's origin.
        return new Vec3(Math.cos(angle) * radius, 0.06, Math.sin(angle) * radius);
    }

    @Override
    public ResourceLocation m_5478_(RingOfFireEntity ring) {
        return TextureAtlas.f_118259_;
    }
}
