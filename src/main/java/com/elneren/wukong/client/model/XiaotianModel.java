/*
 * Sets the angles of a four-legged model each frame: the head follows the given yaw and pitch, the
 * legs swing in diagonal pairs scaled by limbSwing and limbSwingAmount, and the tail is fixed at a
 * raised angle. Part handles are looked up once by name in the constructor and reused every frame.
 */
package com.elneren.wukong.client.model;

import com.elneren.wukong.entity.XiaotianEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * 哮天犬的模型：脑袋跟着视线转，走路时四条腿对角同步摆动，尾巴一直翘着。
 */
public class XiaotianModel extends HierarchicalModel<XiaotianEntity> {

    /** 尾巴翘起的角度（弧度，约 88°）。 */
    private static final float RAISED_TAIL = 1.5393804f;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;
    private final ModelPart tail;

    public XiaotianModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.tail = root.m_171324_("tail");
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(XiaotianEntity entity, float limbSwing, float limbSwingAmount,
                      float ageInTicks, float netHeadYaw, float headPitch) {
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        // 0.017453292 is π/180, turning the degree inputs into radians.
        head.f_104203_ = headPitch * 0.017453292F;
        head.f_104204_ = netHeadYaw * 0.017453292F;
        /* 走起来：对角的两条腿同步摆，速度越快幅度越大；尾巴一直翘着不摇摆。 */
        float legAngle = Mth.m_14089_(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
        rightHindLeg.f_104203_ = legAngle;
        // Adding π puts left hind and right front half a cycle behind the other pair; at
        // limbSwingAmount 0.5 each leg reaches at most 1.4·0.5 = 0.7 radians.
        leftHindLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662f + (float) Math.PI) * 1.4f * limbSwingAmount;
        rightFrontLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662f + (float) Math.PI) * 1.4f * limbSwingAmount;
        leftFrontLeg.f_104203_ = legAngle;
        tail.f_104203_ = RAISED_TAIL;
    }
}
