/*
 * Provides the flying-limb mesh and chooses which of its arms to show. createLayer puts a top arm
 * and a spider arm, built by VenomDaoistModel's arm builders, under one zero-pose "limb" group.
 * The constructor keeps handles to both arms. setupAnim only switches their visibility based on
 * the limb entity's arm index. VenomDaoistLimbRenderer calls setupAnim itself right before each
 * draw, and it supplies all motion through the pose stack.
 */
package com.elneren.wukong.client.boss.venomdaoist;

import com.elneren.wukong.boss.venomdaoist.VenomDaoistLimbEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The flying-limb projectile: either a top arm or a spider arm, built from the boss's own
 * arm bones, with only the one matching the limb's arm index shown.
 */
public class VenomDaoistLimbModel extends HierarchicalModel<VenomDaoistLimbEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "venom_daoist_limb"), "main");

    private final ModelPart root;
    final ModelPart top;
    final ModelPart spider;

    public VenomDaoistLimbModel(ModelPart root) {
        this.root = root;
        // Both child names must match the ones createLayer gives, or the lookup fails when the
        // layer is baked.
        this.top = root.m_171324_("limb").m_171324_("top");
        this.spider = root.m_171324_("limb").m_171324_("spider");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();
        // An empty group with a zero pose that both arm variants hang from.
        PartDefinition limb = meshRoot.m_171599_("limb", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The top arm sits 6 units down from the group origin. The remaining arguments are passed
        // straight to the shared builder.
        VenomDaoistModel.topArmBones(limb, "top", false, PartPose.m_171419_(0.0f, 6.0f, 0.0f), -0.1f, 0.55f);
        // The spider arm sits at (-5, 8, 0), rolled 0.6 radians about z.
        VenomDaoistModel.spiderArmBones(limb, "spider", false,
                PartPose.m_171423_(-5.0f, 8.0f, 0.0f, 0.0f, 0.0f, 0.6f),
                -1.225f, 12.0f, 14.0f);
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(VenomDaoistLimbEntity limb, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Arm indices from 4 up are top arms, the rest spider arms.
        boolean isTop = limb.arm() >= 4;
        // Both flags are set on every call because a single model instance draws every limb. A
        // flag left unset would carry over from the limb drawn before. For example, arm 5 shows
        // only the top arm, and arm 2 shows only the spider arm.
        this.top.f_104207_ = isTop;
        this.spider.f_104207_ = !isTop;
    }
}
