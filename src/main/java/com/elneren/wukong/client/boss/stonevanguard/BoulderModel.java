/*
 * Defines a lumpy boulder mesh from five tilted, overlapping cubes on a 64×64 texture, and draws
 * it. The static layer builder produces the part tree. The renderer bakes that tree from the layer
 * location and passes the root into the constructor. Drawing renders the root, which carries every
 * cube, with the caller's pose, light, overlay and colour.
 */
package com.elneren.wukong.client.boss.stonevanguard;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class BoulderModel extends Model {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "stone_vanguard_boulder"), "main");
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/stone_vanguard/boulder.png");

    private final ModelPart root;

    public BoulderModel(ModelPart root) {
        // The render-type factory given to the base model is what callers use to pick a layer for
        // the texture.
        super(RenderType::m_110458_);
        this.root = root;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition eRoot = mesh.m_171576_();
        // A boulder built from overlapping, tilted cubes.
        eRoot.m_171599_("core", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-7.0F, -6.0F, -6.5F, 14.0F, 12.0F, 13.0F),
                PartPose.m_171430_(0.12F, 0.3F, 0.05F));
        eRoot.m_171599_("lump_a", CubeListBuilder.m_171558_()
                        .m_171514_(0, 26).m_171481_(-4.0F, -4.0F, -4.0F, 9.0F, 8.0F, 8.0F),
                PartPose.m_171423_(3.5F, -3.0F, 1.5F, 0.6F, 0.4F, 0.3F));
        eRoot.m_171599_("lump_b", CubeListBuilder.m_171558_()
                        .m_171514_(34, 26).m_171481_(-3.5F, -3.5F, -3.5F, 7.0F, 7.0F, 7.0F),
                PartPose.m_171423_(-4.0F, 2.5F, -2.5F, -0.4F, 0.7F, -0.5F));
        eRoot.m_171599_("lump_c", CubeListBuilder.m_171558_()
                        .m_171514_(0, 42).m_171481_(-3.0F, -2.5F, -3.0F, 6.0F, 5.0F, 6.0F),
                PartPose.m_171423_(-1.0F, -5.5F, -3.5F, 0.3F, -0.5F, 0.6F));
        eRoot.m_171599_("lump_d", CubeListBuilder.m_171558_()
                        .m_171514_(24, 42).m_171481_(-3.0F, -3.0F, -2.5F, 6.0F, 6.0F, 5.0F),
                PartPose.m_171423_(2.0F, 4.5F, 4.0F, -0.7F, 0.2F, 0.4F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                                int packedOverlay, float red, float green, float blue, float alpha) {
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
