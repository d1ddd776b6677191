/*
 * Poses Dark Thunder's model on Ma Tianba's armature each frame. Every part is reset, the shared
 * boss animator applies the clip for the current action, and an idle walk and head look are
 * layered on. The mane, skirt panels and whip are then set by hand on top of the animated angles.
 * The twelve whip links form a chain, each parented to the one before it and starting at the
 * handle in the right hand, so a link's rotation adds to all those above it. renderWhip redraws
 * only that chain by replaying the parent transforms down to the hand.
 */
package com.elneren.wukong.client.spell.darkthunder;

import com.elneren.wukong.boss.flamingkeeper.MaTianbaEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Dark Thunder's model on Ma Tianba's armature, with a twelve-link
 * whip held in the right hand.
 */
public class DarkThunderModel extends HierarchicalModel<MaTianbaEntity> {

    /** Thigh pitch past which the skirt panels follow the legs. */
    static final float THIGH = -0.35F;

    private final ModelPart root;
    final ModelPart whole, body, chest, neck, head;
    private final ModelPart mane;
    private final ModelPart mane2;
    final ModelPart rightArm;
    final ModelPart rightForearm;
    private final ModelPart skirtFront, skirtBack, skirtRight, skirtLeft;
    final ModelPart rightThigh, leftThigh;
    private final ModelPart rightHand, handle;
    /**
     * Links in order from the handle to the tip.
     */
    private final ModelPart[] whip = new ModelPart[12];

    public DarkThunderModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.neck = chest.m_171324_("neck");
        this.head = neck.m_171324_("head");
        this.mane = chest.m_171324_("mane");
        this.mane2 = mane.m_171324_("mane2");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.skirtFront = body.m_171324_("skirt_front");
        this.skirtBack = body.m_171324_("skirt_back");
        this.skirtRight = body.m_171324_("skirt_right");
        this.skirtLeft = body.m_171324_("skirt_left");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.handle = rightHand.m_171324_("handle");
        // Each lookup is made on the previous link, so whip0 to whip11 must be nested in that
        // order in the layer.
        var link = handle;
        for (int i = 0; i < 12; i++) {
            link = link.m_171324_("whip" + i);
            whip[i] = link;
        }
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(MaTianbaEntity ma, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Resetting each part first keeps the additive offsets below (+= and -=) from piling up
        // across frames.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        // Fraction of a tick, since ageInTicks is the tick counter plus the partial tick.
        float partial = ageInTicks - ma.f_19797_;
        BossAnimator.animate(this, ma, partial, DarkThunderClips::forAction, 3.0F);
        int action = ma.getAction();
        float age = ma.actionAge(partial);
        // The walk cycle and head look are layered on only with no action running and the entity's
        // f_20919_ counter at zero.
        if (action == 0 && ma.f_20919_ == 0) {
            this.m_267799_(DarkThunderClips.WALK, limbSwing, limbSwingAmount, 2.0F, 2.5F);
            // The look fades in over the first six ticks of action age. Yaw is clamped to ±40
            // degrees; pitch is clamped to ±20 and scaled by 0.4. Both are converted to radians by
            // 0.017453292.
            float look = Mth.m_14036_(age / 6.0F, 0, 1);
            this.head.f_104204_ += Mth.m_14036_(netHeadYaw, -40.0F, 40.0F) * 0.017453292F * look;
            this.neck.f_104203_ += Mth.m_14036_(headPitch, -20.0F, 20.0F) * 0.017453292F * 0.4F * look;
        }

        float breathe = Mth.m_14031_(ageInTicks * 0.09F);
        // Keep the mane level in the world, with a slight swept-back
        // rake and a breathing sway.
        float animP = this.whole.f_104203_ + this.body.f_104203_;
        // animP is the pitch the animation gave whole and body, and chestWorld adds the chest's.
        // Setting the mane to minus chestWorld cancels that inherited tilt, and plain assignment
        // discards any animated mane pitch.
        float chestWorld = animP + this.chest.f_104203_;
        this.mane.f_104203_ = -chestWorld + 0.14F + breathe * 0.04F;
        this.mane2.f_104203_ = 0.10F + breathe * 0.05F;
        this.mane.f_104205_ = breathe * 0.03F;

        // Skirt panels stay level with the world; front and back lift
        // as the thighs swing past THIGH, the sides spread with the roll.
        this.skirtFront.f_104203_ -= animP + Math.max(0.0F,
                -Math.min(this.rightThigh.f_104203_, this.leftThigh.f_104203_) + THIGH) * 0.8F;
        // Example with thighs at -0.6 and 0.1: front pitch drops an extra (0.6 - 0.35) * 0.8 =
        // 0.2, and back pitch rises (0.1 + 0.35) * 0.7 = 0.315.
        this.skirtBack.f_104203_ -= animP - Math.max(0.0F,
                Math.max(this.rightThigh.f_104203_, this.leftThigh.f_104203_) - THIGH) * 0.7F;
        this.skirtRight.f_104203_ -= animP;
        this.skirtLeft.f_104203_ -= animP;
        // Side panels spread by half of each thigh's roll magnitude, with opposite signs for the
        // two sides.
        this.skirtRight.f_104205_ += Math.abs(this.rightThigh.f_104205_) * 0.5F;
        this.skirtLeft.f_104205_ -= Math.abs(this.leftThigh.f_104205_) * 0.5F;

        whip(action, age, ageInTicks);
    }

    private void whip(int action, float age, float ageInTicks) {
        // out blends each angle by linear interpolation from the coiled pose (0) to the unfurled
        // pose (1). For example, handle pitch goes from 0.9 to 1.45.
        float out = DarkThunderClips.whipOut(action, age);
        float wave = DarkThunderClips.whipWave(action, age);
        float side = DarkThunderClips.whipSide(action, age);
        // Pitch each link curls by when coiled, winding the chain around on itself.
        float coil = 0.50265485F;
        this.handle.f_104203_ = Mth.m_14179_(out, 0.9F, 1.45F);
        for (int i = 0; i < 12; i++) {
            // t runs from 0 at the first link to 1 at the twelfth.
            float t = i / 11.0F;
            // Ripple and side trail grow toward the tip and only take
            // effect as the whip unfurls.
            float ripple = Mth.m_14031_(i * 0.75F - ageInTicks * 0.9F)
                    * wave * (0.2F + 0.8F * t);
            float swing = side * (0.05F + 0.12F * t);
            this.whip[i].f_104203_ = Mth.m_14179_(out, coil, ripple * 0.5F + 0.03F);
            this.whip[i].f_104204_ = Mth.m_14179_(out, 0.0F, ripple + swing);
            // Roll carries only a slow per-link wobble while coiled and reaches zero when fully
            // out.
            this.whip[i].f_104205_ = Mth.m_14179_(out, 0.04F * Mth.m_14031_(ageInTicks * 0.05F + i), 0.0F);
        }
    }

    /** Renders only the whip, posed through the parent transforms of
     *  the right hand. */
    public void renderWhip(PoseStack poseStack, VertexConsumer consumer,
                           int light, int overlay,
                           float r, float g, float b, float a) {
        // Push and pop contain the parent transforms. They are applied root to hand in hierarchy
        // order so the handle lands where it sits in the full render.
        poseStack.m_85836_();
        this.root.m_104299_(poseStack);
        this.whole.m_104299_(poseStack);
        this.body.m_104299_(poseStack);
        this.chest.m_104299_(poseStack);
        this.rightArm.m_104299_(poseStack);
        this.rightForearm.m_104299_(poseStack);
        this.rightHand.m_104299_(poseStack);
        this.handle.m_104306_(poseStack, consumer, light, overlay, r, g, b, a);
        poseStack.m_85849_();
    }
}
