/*
 * Builds and animates a small crouching creature model whose pose is driven only by elapsed ticks
 * and the leap time the entity reports. The head and both arms hang off the body, so they follow
 * its crouch and pitch. The legs hang off the root and are moved separately. Each animation call
 * resets every part to its built pose and then adds offsets. Up to the leap tick it plays a
 * trembling crouch; after that it plays a tucked, forward-pitching jump.
 */
package com.elneren.wukong.client.boss.stonevanguard;

import com.elneren.wukong.boss.stonevanguard.RockGuaiEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** The rock guai: a crouching body with head, arms and legs, animated
 *  through a windup crouch and a leap. */
public class RockGuaiModel extends HierarchicalModel<RockGuaiEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "stone_vanguard_rock_guai"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public RockGuaiModel(ModelPart root) {
        this.root = root;
        // The child names looked up here must match the names given in the layer builder, or the
        // lookup fails.
        this.body = root.m_171324_("body");
        this.head = this.body.m_171324_("head");
        this.rightArm = this.body.m_171324_("right_arm");
        this.leftArm = this.body.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition eRoot = mesh.m_171576_();

        // Body and legs pivot at y = 17, the hip line.
        PartDefinition body = eRoot.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4.5F, -8.0F, -4.0F, 9.0F, 8.0F, 8.0F),
                PartPose.m_171423_(0.0F, 17.0F, 0.0F, 0.15F, 0.0F, 0.0F));
        body.m_171599_("back", CubeListBuilder.m_171558_()
                        .m_171514_(34, 0).m_171481_(-3.0F, -3.0F, -2.0F, 6.0F, 5.0F, 5.0F),
                PartPose.m_171423_(0.5F, -6.0F, 2.5F, 0.4F, 0.3F, 0.2F));
        body.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171481_(-3.0F, -4.0F, -3.5F, 6.0F, 4.0F, 6.0F),
                PartPose.m_171423_(0.0F, -7.5F, -1.5F, -0.1F, 0.2F, 0.05F));
        body.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(24, 16).m_171481_(-2.5F, -1.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.m_171423_(-4.5F, -6.0F, 0.0F, -0.2F, 0.0F, 0.3F));
        body.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(24, 16).m_171480_().m_171481_(-0.5F, -1.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.m_171423_(4.5F, -6.0F, 0.0F, -0.2F, 0.0F, -0.3F));
        eRoot.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(36, 16).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 7.0F, 3.0F),
                PartPose.m_171419_(-2.2F, 17.0F, 0.0F));
        eRoot.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(36, 16).m_171480_().m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 7.0F, 3.0F),
                PartPose.m_171419_(2.2F, 17.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(RockGuaiEntity guai, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Every change below is an addition, so resetting first stops offsets from piling up from
        // frame to frame.
        this.root.m_171331_().forEach(ModelPart::m_233569_);

        float wind = ageInTicks;
        int windupLen = guai.leapAt();
        if (wind < windupLen) {
            // Windup: crouch, lean forward and tremble.
            float f = Mth.m_14036_((wind - 8.0F + 4.0F) / 6.0F, 0.0F, 1.0F);
            // The tremble is a sine of at most 0.05 radians on the body's roll, and it grows with
            // the crouch.
            float shake = Mth.m_14031_(wind * 2.7F) * 0.05F * f;
            // The renderer flips Y, so adding to y lowers the body and legs. At full crouch each
            // drops 3 pixels.
            body.f_104201_ += 3.0F * f;
            body.f_104203_ += 0.35F * f;
            body.f_104205_ += shake;
            rightLeg.f_104201_ += 3.0F * f;
            leftLeg.f_104201_ += 3.0F * f;
            rightLeg.f_104203_ -= 0.9F * f;
            leftLeg.f_104203_ -= 0.9F * f;
            rightArm.f_104203_ += 0.8F * f;
            leftArm.f_104203_ += 0.8F * f;
            head.f_104203_ -= 0.25F * f;
        } else {
            // Airborne: tuck the legs, swing the arms up and pitch forward.
            float f = Mth.m_14036_((wind - windupLen) / 3.0F, 0.0F, 1.0F);
            // Unlike the clamped terms, this pitch keeps growing by 0.04 radians per tick for as
            // long as the entity is airborne.
            body.f_104203_ += 0.5F * f + (wind - windupLen) * 0.04F;
            rightLeg.f_104203_ -= 1.3F * f;
            leftLeg.f_104203_ -= 1.3F * f;
            rightArm.f_104203_ -= 2.2F * f;
            leftArm.f_104203_ -= 2.2F * f;
        }
    }
}
