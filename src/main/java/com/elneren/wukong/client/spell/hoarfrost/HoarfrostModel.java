/*
 * Poses the hoarfrost form on the sea monk skeleton every frame. Each frame it resets all parts
 * and applies the clip chosen by HoarfrostClips through BossAnimator. It adds a walk cycle and
 * head look when idle and hands the tentacle chains to HoarfrostTentacles. Last, it runs hang,
 * which reads the pitch already stacked on whole, body, chest, head and thighs, so the order of
 * these steps matters.
 */
package com.elneren.wukong.client.spell.hoarfrost;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.elneren.wukong.client.boss.monkfromthesea.MonkFromTheSeaModel;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * 冰侵形体的模型:沿用海上僧的骨架, 动作取自 {@link HoarfrostClips},
 * 另外程序化驱动触手、胡须、发束与袍摆。
 */
public class HoarfrostModel extends MonkFromTheSeaModel {

    /** 左右两条触手, 每条 8 节 */
    private final ModelPart[][] tentacles = new ModelPart[2][8];

    /** 7 缕胡须, 每缕根部与末端两节 */
    private final ModelPart[][] beard = new ModelPart[7][2];

    private final ModelPart hairBack;
    private final ModelPart hairRight;
    private final ModelPart hairLeft;
    private final ModelPart skirtFront;
    private final ModelPart robeTail;
    private final ModelPart rightThigh;
    private final ModelPart leftThigh;

    public HoarfrostModel(ModelPart root) {
        super(root);
        this.skirtFront = this.body.m_171324_("skirt_front");
        this.robeTail = this.body.m_171324_("robe_tail");
        this.hairBack = this.head.m_171324_("hair_back");
        this.hairRight = this.head.m_171324_("hair_right");
        this.hairLeft = this.head.m_171324_("hair_left");
        this.rightThigh = this.whole.m_171324_("right_thigh");
        this.leftThigh = this.whole.m_171324_("left_thigh");
        // Side 0 is the right tentacle. Each segment k is looked up as a child of segment k-1,
        // starting from segment 0 under the chest, so the chain must nest that way in the model
        // tree.
        for (int side = 0; side < 2; side++) {
            ModelPart p = this.chest.m_171324_((side == 0 ? "tentacle_r" : "tentacle_l") + 0);
            this.tentacles[side][0] = p;
            for (int proto = 1; proto < 8; proto++) {
                p = p.m_171324_((side == 0 ? "tentacle_r" : "tentacle_l") + proto);
                this.tentacles[side][proto] = p;
            }
        }
        for (int i = 0; i < 7; i++) {
            this.beard[i][0] = this.head.m_171324_("beard_" + i);
            // Each tip is a child of its root strand, so rotating the root carries the tip with
            // it.
            this.beard[i][1] = this.beard[i][0].m_171324_("beard_" + i + "_tip");
        }
    }

    @Override
    public void m_6973_(MonkFromTheSeaEntity e, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part returns to its default pose first; without this, the head additions below
        // would pile up from frame to frame.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Subtracting the tick counter from the fractional age leaves the partial tick; for
        // example, age 120.4 at tick 120 gives 0.4.
        float partial = ageInTicks - e.f_19797_;
        BossAnimator.animate(this, e, partial, HoarfrostClips::forAction, 4f);

        // Walk and look apply only while no action plays and f_20919_ is zero.
        if (e.getAction() == 0 && e.f_20919_ == 0) {
            /* 行走:按移动速度播放步态 */
            this.m_267799_(HoarfrostClips.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
            /* 转头看向视线方向, 动作结束后 6 tick 内渐入 */
            float look = Mth.m_14036_(e.actionAge(partial) / 6f, 0f, 1f);
            // The look weight ramps from 0 to 1 over 6 ticks of action age, so 3 ticks gives half.
            // Yaw is clamped to ±40 degrees, and pitch to ±25 degrees scaled by 0.6 (at most 15
            // degrees), before conversion to radians.
            this.head.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * Mth.f_14177_ * look;
            this.head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * Mth.f_14177_ * 0.6f * look;
        }

        HoarfrostTentacles.pose(this.tentacles, e, partial, ageInTicks);

        // hang runs last because it reads pitch set by the clip, the walk and the look above.
        hang(ageInTicks, limbSwingAmount);
    }

    /** 胡须、发束与袍摆:抵消上身的前倾使其保持下垂, 并叠加轻微摆动 */
    private void hang(float ageInTicks, float limbSwingAmount) {
        // Pitch is summed down the chain: head here is whole plus body lean, chest adds the chest
        // pitch, and halfHead adds the head pitch, giving the head's total tilt.
        float head = this.whole.f_104203_ + this.body.f_104203_; /* 身体前倾 */
        float chest = head + this.chest.f_104203_;
        float halfHead = chest + this.head.f_104203_; /* 头部累计俯仰 */
        // The shared sway of ±0.05 radian repeats about every 52 ticks.
        float sway = Mth.m_14031_(ageInTicks * 0.12f) * 0.05f;
        for (int i = 0; i < 7; i++) {
            float w = Mth.m_14031_(ageInTicks * 0.2f + i * 1.3f);
            // Each beard root cancels 90 percent of the total tilt; for example, 0.5 radian
            // forward gives -0.45 + 0.15 = -0.3 before a ±0.12 wobble. The phase offset of i * 1.3
            // keeps the seven strands out of step.
            this.beard[i][0].f_104203_ = halfHead * -0.9f + 0.15f + w * 0.12f;
            // (i - 3) * 0.05 fans the strands from -0.15 to 0.15 radian of roll, leaving the
            // middle strand straight.
            this.beard[i][0].f_104205_ = (i - 3f) * 0.05f + Mth.m_14089_(ageInTicks * 0.17f + i) * 0.08f;
            this.beard[i][1].f_104203_ = 0.1f + Mth.m_14031_(ageInTicks * 0.23f + i * 0.9f) * 0.25f;
            this.beard[i][1].f_104205_ = Mth.m_14089_(ageInTicks * 0.19f + i * 1.7f) * 0.2f;
        }
        this.hairBack.f_104203_ = halfHead * -0.85f + 0.12f + sway;
        this.hairRight.f_104203_ = halfHead * -0.85f + sway * 0.6f;
        this.hairLeft.f_104203_ = halfHead * -0.85f - sway * 0.6f;
        /* 侧发只抵消头部侧倾的一半 */
        this.hairRight.f_104205_ = 0.05f - this.head.f_104205_ * 0.5f;
        this.hairLeft.f_104205_ = -0.05f - this.head.f_104205_ * 0.5f;
        /* 后摆:抵消前倾, 后仰时多垂一些, 移动时向后扬起 */
        this.robeTail.f_104203_ =
                -head + 0.05f + Math.max(0f, -head) * 0.3f + sway + limbSwingAmount * 0.3f;
        /* 前裙只随大腿超出站姿的前抬量掀起 */
        float legFwd = Math.min(rightThigh.f_104203_, leftThigh.f_104203_) - HoarfrostPose.THIGH;
        this.skirtFront.f_104203_ = -head + Math.min(0, legFwd) * 0.8f + sway * 0.6f;
    }
}
