/*
 * Defines the disciple's part tree and poses it each frame. createLayer builds the tree: an empty
 * "whole" pivot carries the body, torso, neck and head chain, and the thighs hang directly from
 * it. The constructor looks up each part by the same names, so both must stay in step. The
 * animation method returns to the rest pose, adds walking, idle sway and head yaw, then applies
 * the pose for the entity's current mode. Modes without their own case play the melee swing.
 */
package com.elneren.wukong.client.boss.jinchi;

import com.elneren.wukong.boss.jinchi.JinchiDiscipleEntity;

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

/**
 * Cubic-humanoid model for the elder's disciples, built from
 * {@link JinchiDiscipleUv} boxes on a 64×40 texture sheet, posed per mode.
 */
public class JinchiDiscipleModel extends HierarchicalModel<JinchiDiscipleEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "elder_jinchi_disciple"), "main");

    /**
     * Each field is fetched by name in the constructor; renaming a part in createLayer requires
     * the matching lookup to change too.
     */
    private final ModelPart root, whole, torso, neck, head, rightArm, leftArm,
            rightForearm, leftForearm, rightThigh, leftThigh, rightShin, leftShin;

    public JinchiDiscipleModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        ModelPart body = whole.m_171324_("body");
        this.torso = body.m_171324_("torso");
        this.neck = torso.m_171324_("neck");
        this.head = neck.m_171324_("head");
        this.rightArm = torso.m_171324_("right_arm");
        this.leftArm = torso.m_171324_("left_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
        this.rightShin = rightThigh.m_171324_("right_shin");
        this.leftShin = leftThigh.m_171324_("left_shin");
    }

    /**
     * Appends the boxes for every listed name to one builder, so a part such as the forearm can
     * carry several boxes ("forearm" plus "hand").
     */
    private static CubeListBuilder boxes(String... names) {
        CubeListBuilder b = CubeListBuilder.m_171558_();
        for (String n : names) JinchiDiscipleUv.box(b, n);
        return b;
    }

    /**
     * Multiplies by π/180; for example rad(32) ≈ 0.5585 radians.
     */
    private static float rad(float degrees) {
        return degrees * 0.017453292f;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The thighs are children of "whole", not "body", so the body's forward tilt does not
        // carry into the legs.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, 11.2f, 0f));

        // hips + skirt carry a slight forward tilt
        PartDefinition body = whole.m_171599_("body", boxes("hips", "skirt"),
                PartPose.m_171423_(0f, 0f, 0f, rad(8f), 0f, 0f));

        PartDefinition torso = body.m_171599_("torso", boxes("torso"),
                PartPose.m_171423_(0f, -2f, 0f, rad(32f), 0f, 0f));

        PartDefinition neck = torso.m_171599_("neck", boxes("neck"),
                PartPose.m_171423_(0f, -9f, -0.5f, rad(-22f), 0f, 0f));
        neck.m_171599_("head", boxes("head"),
                PartPose.m_171423_(0f, -2.3f, 0f, rad(-12f), 0f, 0f));

        // side is -1 for the right limbs and +1 for the left, mirroring x offsets and z rolls: the
        // right arm sits at x -4.2 with roll rad(6), the left at x 4.2 with roll rad(-6).
        for (int side = -1; side <= 1; side += 2) {
            String n = side < 0 ? "right" : "left";
            PartDefinition arm = torso.m_171599_(n + "_arm", boxes("arm"),
                    PartPose.m_171423_(4.2f * side, -8f, 0f,
                            rad(-28f), 0f, rad(-6f * side)));
            arm.m_171599_(n + "_forearm", boxes("forearm", "hand"),
                    PartPose.m_171423_(0f, 7f, 0f, rad(-14f), 0f, 0f));

            PartDefinition thigh = whole.m_171599_(n + "_thigh", boxes("thigh"),
                    PartPose.m_171423_(1.8f * side, 0f, 0f, rad(-18f), 0f, rad(-3f * side)));
            thigh.m_171599_(n + "_shin", boxes("shin", "foot"),
                    PartPose.m_171423_(0f, 6f, 0f, rad(24f), 0f, 0f));
        }
        // The texture size must match the 64×40 sheet that JinchiDiscipleUv lays its UVs out on.
        return LayerDefinition.m_171565_(mesh, 64, 40);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(JinchiDiscipleEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // every call starts from the rest pose
        root.m_171331_().forEach(ModelPart::m_233569_);

        int mode = entity.getMode();
        // ageInTicks is the tick count plus the frame's partial tick, so subtracting the tick
        // count leaves that fraction for the time-based lookups.
        float pt = ageInTicks - entity.f_19797_;
        float mt = entity.modeAge(pt);
        float swing = limbSwing * 0.55f;
        // Limb swing amount is boosted and capped: 0.5 becomes 0.7, and anything above about 0.714
        // saturates at 1.
        float amount = Math.min(1f, limbSwingAmount * 1.4f);
        // mode 2 takes longer strides
        float stride = mode == 2 ? 0.9f : 0.55f;

        // legs
        rightThigh.f_104203_ += Mth.m_14089_(swing) * stride * amount;
        leftThigh.f_104203_ -= Mth.m_14089_(swing) * stride * amount;
        // Each shin bends only on its half of the cycle: the right when sin(swing) is negative,
        // the left when it is positive, so the knees alternate.
        rightShin.f_104203_ += Math.max(0f, -Mth.m_14031_(swing)) * 0.7f * amount;
        leftShin.f_104203_ += Math.max(0f, Mth.m_14031_(swing)) * 0.7f * amount;
        whole.f_104205_ += Mth.m_14089_(swing) * 0.06f * amount;

        // arm swing plus a slow idle sway, offset per entity
        float sway = Mth.m_14031_(ageInTicks * 0.07f + entity.m_19879_());
        rightArm.f_104203_ += -Mth.m_14089_(swing) * 0.3f * amount + sway * 0.05f;
        leftArm.f_104203_ += Mth.m_14089_(swing) * 0.3f * amount - sway * 0.05f;
        head.f_104205_ += sway * 0.12f;
        // Yaw is clamped to ±40° and then scaled by 0.6, so the head turns at most about 24°.
        head.f_104204_ += rad(Mth.m_14036_(netHeadYaw, -40f, 40f)) * 0.6f;

        switch (mode) {
            case 0 -> {
                // arms raised high, settling over the first 20 ticks of the mode
                float f = Mth.m_14036_(mt / 20f, 0f, 1f);
                // At mt = 10, f = 0.5, so each arm is raised by 1.2 radians plus a wobble of up to
                // 0.3 that continues after settling.
                rightArm.f_104203_ -= 2.4f * (1f - f) + Mth.m_14031_(mt * 0.8f) * 0.3f;
                leftArm.f_104203_ -= 2.4f * (1f - f) + Mth.m_14089_(mt * 0.8f) * 0.3f;
                torso.f_104203_ += 0.3f * (1f - f);
                head.f_104203_ -= 0.4f * (1f - f);
            }
            case 2 -> {
                // hunched forward with arms swept back, bobbing with the stride
                torso.f_104203_ += 0.35f;
                neck.f_104203_ -= 0.3f;
                rightArm.f_104203_ += 0.9f;
                leftArm.f_104203_ += 0.9f;
                rightArm.f_104205_ += 0.3f;
                leftArm.f_104205_ -= 0.3f;
                // The absolute sine peaks twice per swing cycle, so the whole figure bobs once per
                // footfall, by up to 0.8 units at full amount.
                whole.f_104201_ += Mth.m_14154_(Mth.m_14031_(swing)) * -0.8f * amount;
            }
            case 3 -> {
                // arms held forward, head tipped back
                rightArm.f_104203_ -= 0.9f;
                leftArm.f_104203_ -= 0.9f;
                rightForearm.f_104203_ -= 0.2f;
                leftForearm.f_104203_ -= 0.2f;
                head.f_104203_ -= 0.5f;
                torso.f_104203_ -= 0.15f;
            }
            case 4 -> {
                // arms thrown up and apart over the first 8 ticks of the mode
                float f = Mth.m_14036_(mt / 8f, 0f, 1f);
                torso.f_104203_ -= 0.7f * f;
                head.f_104203_ -= 0.8f * f;
                rightArm.f_104203_ -= 2.2f * f;
                leftArm.f_104203_ -= 2.2f * f;
                rightArm.f_104205_ += 0.4f * f;
                leftArm.f_104205_ -= 0.4f * f;
            }
            default -> {
                // melee swing
                if (entity.m_21324_(pt) > 0f) {
                    // Mapping attack progress 0..1 onto half a sine wave makes the arms rise and
                    // return: progress 0.5 gives reach 1, raising the right arm 1.6 and the left
                    // 1.2, and both are back to zero at progress 1.
                    float w = entity.m_21324_(pt) * 3.1415927f;
                    float reach = Mth.m_14031_(w);
                    rightArm.f_104203_ -= reach * 1.6f;
                    leftArm.f_104203_ -= reach * 1.2f;
                }
            }
        }
    }
}
