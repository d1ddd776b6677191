/*
 * Draws the chi entity as three textured quads oriented to the camera, each rolled at its own rate
 * and colour-scaled. All of them are drawn inside one pushed pose, so that orientation does not
 * leak into the base renderer's drawing.
 */
package com.elneren.wukong.client.boss.nonable;

import com.elneren.wukong.boss.nonable.NonAbleChiEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Chi — three counter-spinning camera-facing quads of different sizes, drawn with a
 * full-bright pack light.
 */
public class NonAbleChiRenderer extends EntityRenderer<NonAbleChiEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/non_able/chi.png");
    /**
     * Built once from the same texture that the renderer reports for the entity.
     */
    private static final RenderType GLOW = RenderType.m_110488_(TEXTURE);

    public NonAbleChiRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(NonAbleChiEntity chi, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        // Adding partialTick lets the roll angles below change smoothly between ticks.
        float age = chi.f_19797_ + partialTick;
        VertexConsumer buffer = buffers.m_6299_(GLOW);
        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_()); // face camera
        // An extra half-turn, applied after the camera orientation.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

        // Scales only the outer quad, around its 1.25 half-width.
        float breathe = 1.0F + 0.08F * Mth.m_14031_(age * 1.9F);
        // Rolls run at 9, -21 and 33 degrees per tick, so at age 10 they are 90, -210 and 330; the
        // middle quad turns the other way.
        quad(poseStack, buffer, 1.25F * breathe, age * 9.0F, 0.75F);
        quad(poseStack, buffer, 0.85F, -age * 21.0F, 1.0F);
        quad(poseStack, buffer, 0.5F, age * 33.0F, 1.0F);
        // Popped before the super call, so the base renderer sees the untouched pose.
        poseStack.m_85849_();
        super.m_7392_(chi, yaw, partialTick, poseStack, buffers, light);
    }

    private static void quad(PoseStack poseStack, VertexConsumer buffer, float size,
                             float roll, float bright) {
        // Each quad gets its own push, so its roll replaces the previous quad's roll rather than
        // adding to it.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Greyscale tint: bright 0.75 gives 191, and 1.0 gives 255.
        int c = (int) (255 * bright);
        // Corners span -size to size, so size 0.85 makes a 1.7-wide square; v runs opposite to y.
        vertex(buffer, pose, normal, -size, -size, 0.0F, 1.0F, c);
        vertex(buffer, pose, normal, size, -size, 1.0F, 1.0F, c);
        vertex(buffer, pose, normal, size, size, 1.0F, 0.0F, c);
        vertex(buffer, pose, normal, -size, size, 0.0F, 0.0F, c);
        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, Matrix3f normal,
                               float x, float y, float u, float v, int c) {
        buffer.m_252986_(pose, x, y, 0.0F)
                .m_6122_(c, c, c, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0) // full-bright
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(NonAbleChiEntity chi) {
        return TEXTURE;
    }
}
