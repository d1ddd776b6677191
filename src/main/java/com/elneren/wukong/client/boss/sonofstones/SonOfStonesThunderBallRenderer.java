package com.elneren.wukong.client.boss.sonofstones;

import com.elneren.wukong.boss.sonofstones.SonOfStonesThunderBallEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the thunder ball as three crossed glowing discs (see
 * {@link SonOfStonesRenderer#quad}) with a few crackling bolts shooting out of it.
 */
public class SonOfStonesThunderBallRenderer extends EntityRenderer<SonOfStonesThunderBallEntity> {

    public SonOfStonesThunderBallRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(SonOfStonesThunderBallEntity ball, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        // Adding partialTick makes the swell and pulse advance smoothly between ticks.
        float age = ball.f_19797_ + partialTick;
        // Swells in over the first 4 ticks, then pulses by 8%.
        float swell = Mth.m_14036_(age / 4F, 0F, 1F);
        // At full swell r ranges from 0.414 to 0.486.
        double r = 0.45 * swell * (1 + 0.08 * Math.sin(age * 1.3));

        // Paired with m_85849_ at the end; the offset below must not leak to other renderers.
        poseStack.m_85836_();
        poseStack.m_85837_(0, 0.42, 0);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());

        int core = 0x5CFFD6, hot = 0xE8FFF8;
        Vec3[] axes = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};
        for (int i = 0; i < 3; i++) {                                 // one set of discs per axis plane
            // a and b are the two axes other than axis i, so i = 0 gives a disc in the y–z plane.
            Vec3 a = axes[(i + 1) % 3], b = axes[(i + 2) % 3];
            // Outer, middle and inner discs, each fading towards its rim.
            disc(m, glow, a, b, r * 2.0, core, 0.22F, 0.0F);
            disc(m, glow, a, b, r * 1.2, core, 0.50F, 0.1F);
            disc(m, glow, a, b, r * 0.55, hot, 0.95F, 0.6F);
        }

        // Four crackling bolts, reshuffled every two ticks.
        RandomSource rng = RandomSource.m_216335_(ball.m_19879_() * 31L + (long) (age / 2F));
        for (int i = 0; i < 4; i++) {
            Vec3 dir = new Vec3(rng.m_188500_() - 0.5, rng.m_188500_() - 0.4, rng.m_188500_() - 0.5).m_82541_();
            SonOfStonesRenderer.bolt(m, glow, rng, Vec3.f_82478_, dir.m_82490_(0.7 + rng.m_188500_() * 0.6), 0.05F, core);
        }
        poseStack.m_85849_();
    }

    /**
     * A flat disc of {@code color} in the plane of {@code a} and {@code b}, whose alpha goes
     * {@code alphaIn → alphaOut} from the center to the rim.
     */
    private static void disc(Matrix4f m, VertexConsumer consumer, Vec3 a, Vec3 b, double radius, int color,
                             float alphaIn, float alphaOut) {
        // Each segment spans 360/16 = 22.5 degrees.
        final int steps = 16;
        for (int i = 0; i < steps; i++) {
            double t0 = 6.283185307179586 * i / steps;
            double t1 = 6.283185307179586 * (i + 1) / steps;
            Vec3 p0 = a.m_82490_(Math.cos(t0) * radius).m_82549_(b.m_82490_(Math.sin(t0) * radius));
            Vec3 p1 = a.m_82490_(Math.cos(t1) * radius).m_82549_(b.m_82490_(Math.sin(t1) * radius));
            // Degenerate quad: a triangle from the center to the rim segment.
            SonOfStonesRenderer.quad(m, consumer, Vec3.f_82478_, p0, p1, Vec3.f_82478_,
                    color, alphaIn, alphaOut, alphaOut, alphaIn);
        }
    }

    @Override
    public ResourceLocation m_5478_(SonOfStonesThunderBallEntity ball) {
        return TextureAtlas.f_118259_;
    }
}
