/*
 * Builds the geometry for the boss's three props and names the model layers they are baked under.
 * Each builder returns a LayerDefinition whose parts sit directly under the root. The pillar
 * renderer looks up the pillar's base, upper and jagged parts by these exact names, so renaming a
 * part here breaks that lookup.
 */
package com.elneren.wukong.client.boss.kingofflowingsands;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Layer locations and layer definitions for the boss's props (pillar, stone,
 * mace). The mace reuses {@link KingOfFlowingSandsSonModel}'s mace cubes.
 */
public final class KingOfFlowingSandsProps {
    /**
     * All three locations share the wukong namespace and the main layer name, so only the id tells
     * them apart, and each id must stay unique.
     */
    public static final ModelLayerLocation PILLAR = layer("king_of_flowing_sands_pillar");
    public static final ModelLayerLocation STONE = layer("king_of_flowing_sands_stone");
    public static final ModelLayerLocation MACE = layer("king_of_flowing_sands_mace");

    private static ModelLayerLocation layer(String id) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", id), "main");
    }

    /** Pillar: a base, an upper column with its cap, and the jagged stump
     * shown once broken. One 128x128 sheet. */
    public static LayerDefinition pillar() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation z = CubeDeformation.f_171458_;

        // The three base cubes stack without gaps on y, from 18 to 24, 14 to 18, then -5 to 14, so
        // the base's top face lies at y -5.
        root.m_171599_("base", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-12f, 18f, -12f, 24f, 6f, 24f, z)
                        .m_171514_(0, 30).m_171488_(-10f, 14f, -10f, 20f, 4f, 20f, z)
                        .m_171514_(0, 54).m_171488_(-8f, -5f, -8f, 16f, 19f, 16f, z),
                PartPose.f_171404_);
        // Upper column: origin 5 up, three drums (alternating u64 and u0 at
        // v54) topped by two cap slabs.
        root.m_171599_("upper", CubeListBuilder.m_171558_()
                        .m_171514_(64, 54).m_171488_(-8f, -19f, -8f, 16f, 19f, 16f, z)
                        .m_171514_(0, 54).m_171488_(-8f, -38f, -8f, 16f, 19f, 16f, z)
                        .m_171514_(64, 54).m_171488_(-8f, -57f, -8f, 16f, 19f, 16f, z)
                        .m_171514_(0, 89).m_171488_(-9f, -63.0f, -9f, 18f, 6f, 18f, z)
                        .m_171514_(72, 89).m_171488_(-7f, -67f, -7f, 14f, 4f, 14f, z),
                PartPose.m_171419_(0f, -5f, 0f));
        // Every stump cube ends exactly at y -5 (for example -8 plus a height of 3). With a zero
        // pose, the stump therefore sits flush on the base's top face, where the upper column's
        // origin also sits.
        root.m_171599_("jagged", CubeListBuilder.m_171558_()
                        .m_171514_(0, 113).m_171488_(-8f, -8f, -8f, 10f, 3f, 8f, z)
                        .m_171514_(36, 113).m_171488_(-1f, -9f, -4f, 6f, 4f, 7f, z)
                        .m_171514_(62, 113).m_171488_(2.5f, -7f, 2f, 4f, 2f, 5f, z)
                        .m_171514_(62, 113).m_171488_(-7.5f, -7f, 1.5f, 4f, 2f, 5f, z),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** Stone: a clump of offset boxes on a 32x32 sheet. */
    public static LayerDefinition stone() {
        MeshDefinition mesh = new MeshDefinition();
        CubeDeformation z = CubeDeformation.f_171458_;
        // The 4-unit core is centred on the origin, and the three smaller boxes poke out of its
        // top, left and bottom faces.
        mesh.m_171576_().m_171599_("rock", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-2f, -2f, -2f, 4f, 4f, 4f, z)
                .m_171514_(0, 8).m_171488_(-1.5f, -3f, -1f, 3f, 1f, 3f, z)
                .m_171514_(12, 8).m_171488_(-3f, -1f, -1.5f, 1f, 3f, 2f, z)
                .m_171514_(0, 8).m_171488_(-1f, 1.5f, -1.5f, 3f, 1f, 3f, z),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /** Mace: the same cubes as the Son's mace. */
    public static LayerDefinition mace() {
        MeshDefinition mesh = new MeshDefinition();
        // Only the part name and sheet size are set here; the cubes and their UV offsets come from
        // the Son model, so those offsets are read against this 256x256 sheet.
        mesh.m_171576_().m_171599_("mace", KingOfFlowingSandsSonModel.maceCubes(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * No instances; the class only holds static layers and builders.
     */
    private KingOfFlowingSandsProps() {}
}
