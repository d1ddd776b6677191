package com.elneren.wukong.client.boss.madtiger;

import com.elneren.wukong.boss.madtiger.MadTigerRockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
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
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for {@link MadTigerRockEntity} boulders.
 *
 * <p>Each rock is turned to its yaw and tumbles at a per-entity rate, scaled
 * by the entity's size. Nothing is drawn while the rock is still waiting.</p>
 */
public class MadTigerRockRenderer extends EntityRenderer<MadTigerRockEntity>
{
    /** Model layer key of the rock mesh. */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "mad_tiger_rock"), "main");
    /**
     * One texture serves both the draw call and the texture lookup below, so changing the path
     * here changes both.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/mad_tiger/rock.png");

    private final ModelPart rock;

    public MadTigerRockRenderer(EntityRendererProvider.Context context)
    {
        super(context);
        this.rock = context.m_174023_(LAYER);
        this.f_114477_ = 0.6F;
    }

    /**
     * Rock mesh — a {@code 12³} core with two {@code 8×3×9} slabs and two
     * {@code 3×7×7} side lumps that break up the silhouette.
     */
    public static LayerDefinition createLayer()
    {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("rock",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-6F, -6F, -6F, 12F, 12F, 12F, CubeDeformation.f_171458_)
                        .m_171514_(0, 24).m_171488_(-4F, -8F, -5F, 8F, 3F, 9F, CubeDeformation.f_171458_)
                        .m_171514_(0, 24).m_171488_(-5F, 4.5F, -3F, 8F, 3F, 9F, new CubeDeformation(0.2F))
                        .m_171514_(34, 24).m_171488_(5F, -3F, -4F, 3F, 7F, 7F, CubeDeformation.f_171458_)
                        .m_171514_(34, 24).m_171488_(-8F, -4F, -2F, 3F, 7F, 7F, new CubeDeformation(-0.3F)),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_7392_(MadTigerRockEntity rockEntity, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffer, int packedLight)
    {
        // Still waiting: draw nothing
        if (rockEntity.getWait() > 0)
        {
            // This returns before any pose change and before the super call, so a waiting rock
            // draws nothing at all.
            return;
        }

        float size = rockEntity.getSize();
        // Adding the partial tick keeps the tumble smooth between ticks instead of stepping once
        // per tick.
        float spin = rockEntity.f_19797_ + partialTick;

        // Keep every rock on its own tumble rhythm so a hail of boulders never
        // spins in sync
        float phase = rockEntity.m_19879_() % 7;
        // For a non-negative id, phase is 0 to 6, so the rate runs from 0.24 (phase 0) to 0.72
        // (phase 6) radians per tick.
        float rate = 0.08F * (3 + phase);

        pose.m_85836_();
        // The mesh core spans -6 to 6 around its origin, so lifting by half the size keeps the
        // scaled boulder above the entity position instead of half sunk into it.
        pose.m_252880_(0.0F, size * 0.5F, 0.0F);

        // Face the rock's yaw, then tumble about X (radians)
        pose.m_252781_(Axis.f_252436_.m_252977_(rockEntity.m_146908_()));
        pose.m_252781_(Axis.f_252529_.m_252961_(spin * rate));

        // Slower tumble about Z, offset per entity
        pose.m_252781_(Axis.f_252403_.m_252961_(spin * rate * 0.6F + rockEntity.m_19879_()));

        // Scale the authored mesh to the entity's size
        float scale = size / 0.85F;
        // A size of 0.85 draws the mesh as built, and a size of 1.7 draws it at double scale.
        pose.m_85841_(scale, scale, scale);

        this.rock.m_104301_(pose, buffer.m_6299_(RenderType.m_110458_(TEXTURE)),
                packedLight, OverlayTexture.f_118083_);

        pose.m_85849_();
        super.m_7392_(rockEntity, entityYaw, partialTick, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MadTigerRockEntity rockEntity)
    {
        return TEXTURE;
    }

    // Hidden while the rock is still waiting
    @Override
    public boolean m_5523_(MadTigerRockEntity rockEntity,
                                Frustum frustum,
                                double camX, double camY, double camZ)
    {
        // The wait check repeats the one in the render method so the boulder is also left out
        // before any culling test runs.
        return rockEntity.getWait() <= 0 && super.m_5523_(rockEntity, frustum, camX, camY, camZ);
    }
}
