/*
 * Draws sixty camera-facing eye sprites for a realm entity, each with a soft glow disc behind it.
 * Each eye starts from GoldenRealmEntity.eyeOffset(i), drifts on small sine paths, and grows out
 * from a point 3.6 above the centre as its appear factor rises. Eyes start half a tick apart and
 * each takes RISE ticks to arrive. They blink on a 90-tick cycle offset per index, and the
 * renderer is never culled, so all eyes draw wherever the camera looks.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import com.elneren.wukong.boss.hundredeyed.GoldenRealmEntity;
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
 * Golden eyes drifting around the realm, easing in one after another rather
 * than appearing instantly.
 */
public class GoldenRealmRenderer extends EntityRenderer<GoldenRealmEntity> {

    private static final ResourceLocation EYE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/hundred_eyed_daoist_master/eye.png");
    /**
     * Ticks each eye takes to travel from the spawn point to its home position.
     */
    private static final int RISE = 40;

    public GoldenRealmRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(GoldenRealmEntity entity, Frustum frustum,
            double camX, double camY, double camZ) {
        return true; // never culled
    }

    @Override
    public void m_7392_(GoldenRealmEntity entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Entity age plus partialTick gives one smooth tick clock, shared by the drift, appear and
        // blink steps.
        float time = entity.f_19797_ + partialTick;
        for (int i = 0; i < 60; i++) {
            Vec3 home = GoldenRealmEntity.eyeOffset(i).m_82520_(
                    Mth.m_14031_(time * 0.03F + i) * 0.4,
                    Mth.m_14031_(time * 0.05F + i * 1.7F) * 0.3,
                    Mth.m_14089_(time * 0.03F + i) * 0.4);
            // Eye i starts at time i·0.5, so eye 10 begins at tick 5 and is fully out at tick 45;
            // the last eye, 59, is fully out at 69.5.
            float appear = Mth.m_14036_((time - i * 0.5F) / RISE, 0.0F, 1.0F);
            if (appear <= 0.0F) continue;
            // Ease-out curve that is fast at first and slows near home: appear 0.5 gives 0.75.
            float eased = 1.0F - (1.0F - appear) * (1.0F - appear);
            home = new Vec3(0, 3.6, 0).m_165921_(home, eased); // spread out from a point above the centre
            // i·37 % 10 gives a size step from 0 to 9, so base sizes run from 0.85 to 1.48 (eye 1
            // gets step 7, so 1.34), and each eye starts at 30% of that size.
            float scale = (0.85F + (i * 37 % 10) * 0.07F) * (0.3F + 0.7F * eased);

            float blinkCycle = (time + i * 23.0F) % 90.0F;
            // For the first five ticks of each cycle, open falls linearly from 1 to 0 at tick 2.5
            // and climbs back to 1; otherwise the eye is fully open.
            float open = blinkCycle < 5.0F ? Math.abs(blinkCycle - 2.5F) / 2.5F : 1.0F;

            poseStack.m_85836_();
            poseStack.m_85837_(home.f_82479_, home.f_82480_, home.f_82481_);
            // Billboard: face the camera.
            poseStack.m_252781_(this.f_114476_.m_253208_());

            VertexConsumer glow = buffer.m_6299_(RenderType.m_110502_());
            // Glow radius is 1.9 times the eye's half-width.
            GlowArt.glow(poseStack.m_85850_().m_252922_(), glow, scale * 1.9F, 0xFFC94A, 0.22F);

            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            Matrix3f normal = poseStack.m_85850_().m_252943_();
            VertexConsumer body = buffer.m_6299_(RenderType.m_110473_(EYE));
            // Height shrinks with open but never below 8% of scale, so a closed eye stays a thin
            // slit rather than a flat quad.
            float s = scale * Math.max(0.08F, open);
            // v is 1 at the bottom and 0 at the top, so the texture appears upright.
            vertex(body, matrix, normal, -scale, -s, 0, 1);
            vertex(body, matrix, normal, scale, -s, 1, 1);
            vertex(body, matrix, normal, scale, s, 1, 0);
            vertex(body, matrix, normal, -scale, s, 0, 0);

            // Popped for each eye so each translation and billboard rotation affects only that
            // eye.
            poseStack.m_85849_();
        }
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            float x, float y, float u, float v) {
        // White vertex colour leaves the texture unchanged, and the fixed light value ignores the
        // packedLight passed to render.
        consumer.m_252986_(matrix, x, y, 0)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(GoldenRealmEntity entity) {
        return EYE;
    }
}
