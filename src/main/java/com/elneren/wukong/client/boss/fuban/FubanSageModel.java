package com.elneren.wukong.client.boss.fuban;

import com.elneren.wukong.boss.fuban.FubanSageEntity;
import com.elneren.wukong.client.boss.yellowwind.YellowWindModel;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * The Yellow Wind Sage's model, drumming with alternating arms during
 * action 60 and with the trident hidden.
 */
public class FubanSageModel extends YellowWindModel<FubanSageEntity> {
    /**
     * Field initialisers run after super(root), so these lookups see the built root. A missing
     * part throws when the model is made, not mid-frame.
     */
    private final ModelPart chest = find("chest");
    private final ModelPart head = find("head");
    private final ModelPart armR = find("arm_r");
    private final ModelPart forearmR = find("forearm_r");
    private final ModelPart armL = find("arm_l");
    private final ModelPart forearmL = find("forearm_l");
    private final ModelPart trident = find("trident");

    public FubanSageModel(ModelPart root) {
        super(root);
    }

    private ModelPart find(String name) {
        return m_233393_(name).orElseThrow(() -> new IllegalStateException(
                "The Yellow Wind Sage's model has no " + name));
    }

    @Override
    public void m_6973_(FubanSageEntity sage, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(sage, limbSwing, limbSwingAmount, ageInTicks,
                netHeadYaw, headPitch);
        if (sage.getAction() != 60) {
            return;
        }
        // Passes ageInTicks less f_19797_ in the slot where the renderer passes partial, so both
        // read the action age alike.
        float age = sage.actionAge(ageInTicks - sage.f_19797_);
        float period = 14.0F;
        // The arms take turns, one beat each, over a cycle of two periods.
        float phase = (age - 4.0F) % (period * 2) + period * 2;
        phase %= period * 2;
        boolean rightBeat = phase < period;
        float beat = (phase % period) / period;
        // The arm rises over the first 70% of the beat and drops over the rest.
        float lift;
        if (beat < 0.7F) {
            lift = Mth.m_14031_(beat / 0.7F * (float) Math.PI / 2);
        } else {
            // At beat 0.85, lift is 1 - 0.15 / 0.3 = 0.5, and it reaches 0 at the end of the beat.
            lift = 1 - (beat - 0.7F) / 0.3F;
        }
        float strike = 1 - lift;
        ModelPart beating = rightBeat ? armR : armL;
        ModelPart beatingForearm = rightBeat ? forearmR : forearmL;
        ModelPart resting = rightBeat ? armL : armR;
        ModelPart restingForearm = rightBeat ? forearmL : forearmR;
        float side = rightBeat ? 1 : -1;

        // The beating arm: raised, then brought down.
        beating.f_104203_ = -1.2F - 1.4F * lift;
        beating.f_104204_ = 0;
        beating.f_104205_ = side * (0.25F + 0.15F * lift);
        beatingForearm.f_104203_ = -0.5F - 0.6F * lift;
        // The other arm holds still.
        resting.f_104203_ = -1.1F;
        resting.f_104204_ = 0;
        resting.f_104205_ = -side * 0.3F;
        restingForearm.f_104203_ = -0.9F;

        // Chest and head use += to add to the pose from super.m_6973_, while the arm angles above
        // overwrite theirs.
        chest.f_104203_ += 0.18F * strike - 0.08F * lift;
        chest.f_104204_ += side * 0.12F * lift;
        head.f_104203_ += 0.12F * strike;
        // The trident is hidden while drumming.
        trident.f_104207_ = false;
    }
}
