/*
 * Poses the tiger mesh each frame in layers: the parts are set up fresh, the clip for the current
 * action is applied, idle adds the walk and head look, and actions 4 and 42 spin the whole body.
 * Last, the robe panels, rope ends and hood are moved against the torso's lean, and the tail and
 * jaw follow slow sines. The cloth parts are found by name once, when the model is built.
 */
package com.elneren.wukong.client.spell.ebonflow;

import com.elneren.wukong.boss.yintiger.YinTigerEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.elneren.wukong.client.boss.yintiger.YinTigerModel;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Yin tiger model with the walk, head look, and the cloth and tail that
 * follow the body's movement.
 */
public class EbonFlowModel extends YinTigerModel {

    // wardrobe — found once, by name
    private final ModelPart hood = chest.m_171324_("hood");
    private final ModelPart tassetFront = body.m_171324_("tasset_front");
    private final ModelPart tassetBack = body.m_171324_("tasset_back");
    private final ModelPart tassetLeft = body.m_171324_("tasset_left");
    private final ModelPart tassetRight = body.m_171324_("tasset_right");
    private final ModelPart ropeEnds = body.m_171324_("rope_ends");
    private final ModelPart fringe = rightArm.m_171324_("pauldron").m_171324_("fringe");
    private final ModelPart tail = body.m_171324_("tail");
    private final ModelPart tail2 = tail.m_171324_("tail2");
    private final ModelPart rightThigh = whole.m_171324_("right_thigh");
    private final ModelPart leftThigh = whole.m_171324_("left_thigh");

    public EbonFlowModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(YinTigerEntity tiger, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The steps below only add to angles, so every part gets m_233569_ first; this keeps
        // offsets from building up over frames.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // This is the fraction of a tick: an ageInTicks of 120.4 against a tick field of 120 gives
        // 0.4.
        float partial = ageInTicks - tiger.f_19797_;

        BossAnimator.animate(this, tiger, partial, EbonFlowClips::forAction, 3f);

        int action = tiger.getAction();
        float age = tiger.actionAge(partial);

        if (action == 0 && tiger.f_20919_ == 0) {
            m_267799_(EbonFlowClips.WALK, limbSwing, limbSwingAmount, 1.8f, 2.5f);
            // The head look fades in over the first 6 ticks of the action, so age 3 gives 0.5;
            // 0.017453292 turns degrees into radians.
            float fade = Mth.m_14036_(age / 6.0f, 0f, 1f);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292f * fade;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292f * 0.6f * fade;
        }

        if (action == 4) {
            float progress = Mth.m_14036_(age / YinTigerEntity.LENGTH[4], 0f, 1f);
            // This is a smoothstep p²(3 - 2p) of a full turn in pitch: at half the length p is
            // 0.5, and the body has turned by π.
            whole.f_104203_ += (float) (Math.PI * 2) * progress * progress * (3f - 2f * progress);
        }
        if (action == 42) {
            // Two full turns in yaw run from age 3 to age 18; age 10.5 gives p = 0.5 and a turn of
            // 2π.
            float progress = Mth.m_14036_((age - 3f) / 15f, 0f, 1f);
            whole.f_104204_ -= (float) (Math.PI * 4) * progress * progress * (3f - 2f * progress);
        }

        float sway = Mth.m_14031_(ageInTicks * 0.06f);
        float degToRad = 0.017453292f;
        // How far the body leans past rest, and how far a thigh swings forward.
        float rest = EbonFlowPose.rest("body")[0] * degToRad;
        float bend = whole.f_104203_ + body.f_104203_ - rest;
        // Only a thigh pitched past -0.5 rad counts: thighs at -0.8 and 0.1 give 0.3.
        float split = Math.max(0f, -Math.min(rightThigh.f_104203_, leftThigh.f_104203_) - 0.5f);
        // The robe counters the lean so it keeps hanging down.
        tassetFront.f_104203_ -= bend + split * 0.85f;
        // 60% of any positive thigh pitch is taken back from this panel's counter-lean, so a thigh
        // swung back pushes the panel out.
        tassetBack.f_104203_ -= bend * 0.9f - Math.max(0f, Math.max(rightThigh.f_104203_, leftThigh.f_104203_)) * 0.6f;
        tassetLeft.f_104203_ -= bend * 0.9f;
        tassetRight.f_104203_ -= bend * 0.9f;
        tassetLeft.f_104205_ -= Math.abs(leftThigh.f_104205_) * 0.4f;
        tassetRight.f_104205_ += Math.abs(rightThigh.f_104205_) * 0.4f;
        ropeEnds.f_104203_ -= bend + split * 0.7f;
        ropeEnds.f_104205_ += sway * 0.05f;
        float torso = whole.f_104203_ + body.f_104203_ + chest.f_104203_;
        float restTorso = (EbonFlowPose.rest("body")[0] + EbonFlowPose.rest("chest")[0]) * degToRad;
        hood.f_104203_ -= (torso - restTorso) * 0.6f;
        fringe.f_104203_ += sway * 0.03f;
        tail.f_104204_ += Mth.m_14031_(ageInTicks * 0.05f) * 0.25f;
        tail2.f_104204_ += Mth.m_14031_(ageInTicks * 0.05f - 0.8f) * 0.3f;
        jaw.f_104203_ += Math.max(0f, Mth.m_14031_(ageInTicks * 0.03f)) * 0.04f;
    }
}
