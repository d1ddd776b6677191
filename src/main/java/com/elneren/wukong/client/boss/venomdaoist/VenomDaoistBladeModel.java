/*
 * Provides the blade projectile's mesh and a model that never moves its own parts. createLayer
 * builds the mesh by handing a zero-pose root to VenomDaoistModel.bladeBones, and
 * VenomDaoistClient registers that mesh under LAYER. VenomDaoistBladeRenderer then bakes the mesh
 * and places, flips and spins it through the pose stack.
 */
package com.elneren.wukong.client.boss.venomdaoist;

import com.elneren.wukong.boss.venomdaoist.VenomDaoistBladeEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The blade projectile model, built from the boss's own blade bones.
 */
public class VenomDaoistBladeModel extends HierarchicalModel<VenomDaoistBladeEntity> {
    /**
     * VenomDaoistClient registers createLayer under this id, and the renderer bakes the same id,
     * so the two must stay in step.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "venom_daoist_blade"), "main");

    static final float TIP = 21f, MIDDLE = 9f;

    private final ModelPart root;

    public VenomDaoistBladeModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();
        // The bones come from the boss model's builder, so editing bladeBones there also reshapes
        // this projectile.
        VenomDaoistModel.bladeBones(meshRoot, "blade", PartPose.f_171404_);
        // The shared bones' UVs are read against this 256 by 256 size.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(VenomDaoistBladeEntity blade, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
    }
}
