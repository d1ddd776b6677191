/*
 * Builds and animates the mantis boss model. createLayer and the constructor walk the same
 * EmeraldMantisShapes bone list: the first defines the part tree, and the second finds each baked
 * part by name. On each call, m_6973_ resets all parts and lets BossAnimator play the clip chosen
 * for the current action. It then adds procedural motion on top: blood-form teeth, idle walking
 * and head turning, constant horn and palp sway, and wing spread while f_20919_ is above zero.
 */
package com.elneren.wukong.client.boss.emeraldmantis;

import com.elneren.wukong.boss.emeraldmantis.EmeraldMantisEntity;
import com.elneren.wukong.client.boss.BossAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class EmeraldMantisModel extends HierarchicalModel<EmeraldMantisEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "emerald_armed_mantis"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final List<ModelPart> teeth = new ArrayList<>();

    /**
     * Parents must come before their children in bones(). If a parent comes later, parts.get
     * returns null and the child lookup throws.
     */
    public EmeraldMantisModel(ModelPart root) {
        this.root = root;
        for (EmeraldMantisShapes.Bone bone : EmeraldMantisShapes.bones()) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            ModelPart part = parent.m_171324_(bone.name);
            parts.put(bone.name, part);
            if (EmeraldMantisShapes.isTeeth(bone.name)) {
                teeth.add(part);
            }
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (EmeraldMantisShapes.Bone bone : EmeraldMantisShapes.bones()) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (EmeraldMantisShapes.Box box : bone.boxes) {
                // A grow of 0 uses the shared CubeDeformation.f_171458_ constant; any other value
                // inflates the box by that amount.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            defs.put(bone.name, parent.m_171599_(bone.name, cubes, PartPose.m_171423_(
                    bone.px, bone.py, bone.pz,
                    bone.rx * ((float) Math.PI / 180F),
                    bone.ry * ((float) Math.PI / 180F),
                    bone.rz * ((float) Math.PI / 180F))));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Returns null for a name that is not in bones(). The animation code below assumes every name
     * it uses exists.
     */
    ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public void m_6973_(EmeraldMantisEntity mantis, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Everything below adds to rotations and offsets with +=, so each part is first brought
        // back to its starting pose. Without this, the offsets would pile up across frames.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Subtracting the whole-tick count f_19797_ from ageInTicks leaves the fraction of the
        // current tick.
        float partialTick = ageInTicks - mantis.f_19797_;

        // 攻击动作按片段播放；五段连斩与血肉形态下的跃击换用专用片段
        boolean five = mantis.comboSlashes() >= 5;
        // Action 2 with five or more combo slashes plays COMBO_FIVE, and action 3 in blood form
        // plays LEAP_DOUBLE. Any other case uses forAction, which may return null.
        BossAnimator.animate(this, mantis, partialTick,
                action -> action == 2 && five ? EmeraldMantisAnimations.COMBO_FIVE
                        : action == 3 && mantis.isBloodForm()
                                ? EmeraldMantisAnimations.LEAP_DOUBLE
                                : EmeraldMantisAnimations.forAction(action),
                4.0F);

        for (ModelPart tooth : teeth) {
            tooth.f_104207_ = mantis.isBloodForm();
        }

        // 行走与转头 —— 仅在待机且未死亡时
        if (mantis.getAction() == 0 && mantis.f_20919_ == 0) {
            walk(limbSwing, Math.min(1.0F, limbSwingAmount * 1.8F));
            // blend rises from 0 to 1 over the first 6 ticks of the idle action, so head tracking
            // fades in gradually.
            float blend = Mth.m_14036_(mantis.actionAge(partialTick) / 6.0F, 0.0F, 1.0F);
            // Yaw is clamped to ±40° and scaled by 0.7. A 60° look therefore turns the head 28° at
            // full blend and 14° after 3 ticks.
            part("head").f_104204_ += Mth.m_14036_(netHeadYaw, -40.0F, 40.0F) * ((float) Math.PI / 180F) * 0.7F * blend;
            part("head").f_104203_ += Mth.m_14036_(headPitch, -20.0F, 30.0F) * ((float) Math.PI / 180F) * 0.5F * blend;
        }

        // 常动：触角与口器摆动；死亡时张翼
        part("right_horn").f_104205_ += Mth.m_14031_(ageInTicks * 0.30F) * 0.04F;
        part("left_horn").f_104205_ -= Mth.m_14031_(ageInTicks * 0.30F + 1.0F) * 0.04F;
        part("right_palp").f_104203_ += Mth.m_14031_(ageInTicks * 0.50F) * 0.10F;
        part("left_palp").f_104203_ += Mth.m_14031_(ageInTicks * 0.50F + 1.5F) * 0.10F;
        if (mantis.f_20919_ > 0) {
            // Wings open over 14 ticks of f_20919_, reaching halfway at 7. right_coxa and
            // left_coxa turn by up to 0.8 rad in opposite directions.
            float wingSpread = Mth.m_14036_((mantis.f_20919_ + partialTick) / 14.0F, 0.0F, 1.0F);
            spreadWings(wingSpread);
            part("right_coxa").f_104205_ += 0.8F * wingSpread;
            part("left_coxa").f_104205_ -= 0.8F * wingSpread;
        }
    }

    /** 行走步态：两组对角腿交替摆动。 */
    private void walk(float swing, float amount) {
        // amount is limbSwingAmount scaled by 1.8 and capped at 1. Below 0.01 the whole gait, body
        // bob included, is skipped.
        if (amount < 0.01F) {
            return;
        }
        float phase = swing * 0.9F;
        String[] legs = {"right_mid", "left_hind", "left_mid", "right_hind"};
        for (int i = 0; i < legs.length; i++) {
            // Even indexes (both mid legs) follow the phase, and odd indexes (both hind legs) run
            // half a cycle behind.
            float s = Mth.m_14031_(phase + (i % 2 == 0 ? 0F : (float) Math.PI));
            ModelPart thigh = part(legs[i] + "_thigh");
            ModelPart shin = part(legs[i] + "_shin");
            thigh.f_104204_ += s * 0.35F * amount;
            // Thighs roll only on the positive half of the swing, with the sign flipped for left
            // legs so both sides mirror each other. Shins counter-roll by a smaller amount.
            thigh.f_104205_ += Math.max(0F, s) * 0.25F * amount * (legs[i].startsWith("right") ? 1 : -1);
            shin.f_104205_ -= Math.max(0F, s) * 0.15F * amount * (legs[i].startsWith("right") ? 1 : -1);
        }
        // Taking the absolute value of the cosine makes the body bob twice per swing cycle.
        part("whole").f_104201_ += Math.abs(Mth.m_14089_(phase)) * 0.4F * amount;
        part("neck").f_104205_ += Mth.m_14031_(phase) * 0.04F * amount;
        part("abdomen").f_104204_ += Mth.m_14031_(phase) * 0.06F * amount;
    }

    /** 展开前翅与后翅。 */
    private void spreadWings(float spread) {
        // Left and right use opposite signs so the wings open symmetrically. The hind wings turn
        // 1.4 rad per unit of spread, against 1.2 for the front wings.
        part("right_wing").f_104204_ -= 1.2F * spread;
        part("right_wing").f_104205_ += 0.5F * spread;
        part("left_wing").f_104204_ += 1.2F * spread;
        part("left_wing").f_104205_ -= 0.5F * spread;
        part("right_hindwing").f_104204_ -= 1.4F * spread;
        part("left_hindwing").f_104204_ += 1.4F * spread;
    }
}
