/*
 * Builds and draws a single-part mesh named "boulder" from the three boxes in BOXES, on a 64 by 64
 * texture. createLayer turns BOXES into the layer definition that FlintVanguardClient registers
 * under LAYER. The constructor receives the baked root part, and m_7695_ draws it with whatever
 * pose, light, overlay and colour the caller passes. TEXTURE and GLOW hold resource paths for
 * callers to use.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** The thrown boulder: three boxes on a single "boulder" part. */
public class FlintVanguardBoulderModel extends Model {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "flint_vanguard_boulder"), "main");
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/flint_vanguard/boulder.png");
    public static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/flint_vanguard/boulder_glow.png");

    private final ModelPart root;

    /**
     * root is the baked tree for LAYER; it holds the "boulder" child made by createLayer.
     */
    public FlintVanguardBoulderModel(ModelPart root) {
        // The render-type factory is handed to Model and later called with the texture location a
        // renderer supplies.
        super(RenderType::m_110458_);
        this.root = root;
    }

    /** u, v, x, y, z, sx, sy, sz (no deformation). */
    public static final int[][] BOXES = {
            {0, 0, -6, -10, -5, 12, 10, 11},
            {0, 22, -4, -13, -4, 9, 4, 8},
            {36, 22, 3, -8, -3, 5, 6, 7},
    };

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeListBuilder cubes = CubeListBuilder.m_171558_();
        // Each row gives the texture offset and then the box corner and size. For example, the
        // first row maps from (0, 0) and spans x -6 to 6, y -10 to 0 and z -5 to 6.
        for (int[] b : BOXES) {
            cubes.m_171514_(b[0], b[1]).m_171488_(b[2], b[3], b[4], b[5], b[6], b[7],
                    CubeDeformation.f_171458_);
        }
        root.m_171599_("boulder", cubes, PartPose.f_171404_);
        // Every UV offset in BOXES has to fit inside this 64 by 64 texture size.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_7695_(PoseStack ps,
                        VertexConsumer buf, int light, int overlay,
                        float r, float g, float b, float a) {
        // Drawing the root passes the same colour and alpha to all three boxes, so a tint or fade
        // covers the whole boulder.
        root.m_104306_(ps, buf, light, overlay, r, g, b, a);
    }
}
