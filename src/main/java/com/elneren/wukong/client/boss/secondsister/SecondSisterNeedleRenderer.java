/*
 * Draws a needle projectile as a three-box shaft. The shaft is turned to its interpolated yaw and
 * pitch, spun about its long axis by age, and scaled up. It is then drawn twice from the same
 * pose: once textured under world light, and once through the GLOW render type with a fixed light
 * value and a green-leaning tint. createLayer must be registered under LAYER before the
 * constructor bakes the "needle" part from it.
 */
package com.elneren.wukong.client.boss.secondsister;

import com.elneren.wukong.boss.secondsister.SecondSisterNeedleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * A needle: a thin rolling shaft drawn once solid and once with an emissive glow overlay.
 */
public class SecondSisterNeedleRenderer extends EntityRenderer<SecondSisterNeedleEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "second_sister_needle"), "main");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/second_sister/needle.png");
    private static final net.minecraft.client.renderer.RenderType GLOW =
            net.minecraft.client.renderer.RenderType.m_110488_(
                    ResourceLocation.fromNamespaceAndPath("wukong",
                            "textures/entity/second_sister/needle_glow.png"));
    private final ModelPart needle;

    public SecondSisterNeedleRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The child name must match the part created in createLayer, or baking the renderer finds
        // no such part.
        this.needle = context.m_174023_(LAYER).m_171324_("needle");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // All three boxes lie along z. The shaft spans -6 to 4, the tip -7.5 to -5.5 and overlaps
        // the shaft, and the tail spans 4 to 7. The negative deformations shrink each 1x1
        // cross-section by different amounts, so the tip is thickest and the tail thinnest.
        mesh.m_171576_().m_171599_("needle",
                CubeListBuilder.m_171558_()
                        // Shaft, tip and tail, each shrunk by its own deformation.
                        .m_171514_(0, 0).m_171488_(-0.5f, -0.5f, -6f, 1, 1, 10,
                                new CubeDeformation(-0.25f))
                        .m_171514_(0, 11).m_171488_(-0.5f, -0.5f, -7.5f, 1, 1, 2,
                                new CubeDeformation(-0.1f))
                        .m_171514_(8, 11).m_171488_(-0.5f, -0.5f, 4f, 1, 1, 3,
                                new CubeDeformation(-0.32f)),
                PartPose.f_171404_);
        // The texture is 32x16, and the UV origins 0,0 / 0,11 / 8,11 must stay inside it.
        return LayerDefinition.m_171565_(mesh, 32, 16);
    }

    @Override
    public void m_7392_(SecondSisterNeedleEntity shot, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        // Adding partialTick keeps the roll smooth between ticks instead of stepping 30 degrees
        // per tick.
        float age = shot.f_19797_ + partialTick;
        poseStack.m_85836_();
        // Yaw is applied before pitch, so the pitch turns about the already-yawed axis. Each angle
        // is a lerp from the previous tick's value; for example, prev 10, current 20 and
        // partialTick 0.5 give 15 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(
                Mth.m_14179_(partialTick, shot.f_19859_, shot.m_146908_())));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(
                -Mth.m_14179_(partialTick, shot.f_19860_, shot.m_146909_())));
        // Fast roll so the needle spins in flight.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 30f));
        poseStack.m_85841_(1.6f, 1.6f, 1.6f);
        VertexConsumer solid = buffers.m_6299_(RenderType.m_110452_(TEXTURE));
        needle.m_104306_(poseStack, solid, light, OverlayTexture.f_118083_, 1, 1, 1, 1);
        // Tinted emissive overlay.
        VertexConsumer glow = buffers.m_6299_(GLOW);
        // This pass uses a fixed light value instead of the world light, so the overlay does not
        // darken in shadow. It is tinted red 0.6, green 1, blue 0.5.
        needle.m_104306_(poseStack, glow, 0xF00000, OverlayTexture.f_118083_, 0.6f, 1f, 0.5f, 1f);
        // The pose is popped before super, so anything the base renderer draws is not rolled or
        // scaled with the needle.
        poseStack.m_85849_();
        super.m_7392_(shot, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(SecondSisterNeedleEntity shot) {
        return TEXTURE;
    }
}
