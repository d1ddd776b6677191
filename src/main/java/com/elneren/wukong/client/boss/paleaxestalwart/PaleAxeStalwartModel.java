/*
 * Builds and animates the boss's hierarchical model from the bone list returned by
 * PaleAxeStalwartShapes.boss(). createLayer turns each bone into a part with its boxes and pose.
 * The constructor walks the same list to index the baked parts by name for part(). Each frame
 * m_6973_ resets the pose and lets BossAnimator apply the current action's keyframes. It then adds
 * walk, head look, a spin and secondary sway on top with +=, so the order of those steps matters.
 */
package com.elneren.wukong.client.boss.paleaxestalwart;

import com.elneren.wukong.boss.paleaxestalwart.PaleAxeStalwartEntity;
import com.elneren.wukong.client.boss.BossAnimator;

import java.util.HashMap;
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

public class PaleAxeStalwartModel extends HierarchicalModel<PaleAxeStalwartEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "pale_axe_stalwart"), "main");

    private final ModelPart root;
    /**
     * Name-to-part index filled once in the constructor; part() returns null for any name not in
     * the bone list.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public PaleAxeStalwartModel(ModelPart root) {
        this.root = root;
        for (PaleAxeStalwartShapes.Bone bone : PaleAxeStalwartShapes.boss()) {
            // Bones must list each parent before its children, otherwise parts.get finds no parent
            // here and the lookup fails.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (PaleAxeStalwartShapes.Bone bone : PaleAxeStalwartShapes.boss()) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (PaleAxeStalwartShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0F ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are stored in degrees and converted to radians for the pose.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * (float) (Math.PI / 180.0),
                            bone.ry * (float) (Math.PI / 180.0),
                            bone.rz * (float) (Math.PI / 180.0))));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(PaleAxeStalwartEntity boss, float limbSwing, float limbSwingAmount,
                         float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part under root passes through m_233569_ first, because all later adjustments use
        // += and build on whatever pose the parts already hold.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks minus the whole-tick counter leaves the fraction of the current tick, which
        // is used for interpolated action timing.
        float partialTick = ageInTicks - boss.f_19797_;
        BossAnimator.animate(this, boss, partialTick, PaleAxeStalwartAnimations::forAction, 4f);

        int action = boss.getAction();
        float age = boss.actionAge(partialTick);

        // Walk cycle and head look only while idle and alive, faded in over the first ticks.
        ModelPart head = part("head");
        if (action == 0 && boss.f_20919_ == 0) {
            m_267799_(PaleAxeStalwartAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.2f);
            // Ramps from 0 to 1 over the first 6 ticks of the idle action, for example age 3 gives
            // 0.5.
            float blend = Mth.m_14036_(age / 6f, 0f, 1f);
            // Yaw is limited to ±35 degrees and pitch to ±20 degrees, with pitch scaled by 0.6.
            // Example: headPitch 30 becomes 20, about 0.349 rad, times 0.6 gives about 0.209 rad
            // at full blend.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * (float) (Math.PI / 180.0) * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * (float) (Math.PI / 180.0) * 0.6f * blend;
        }

        // Action 11: one full turn of the whole body, eased with smoothstep.
        if (action == 11 && age > 37f && age < 49f) {
            // Maps ages 37 to 49 onto 0 to 1. At age 43, f is 0.5 and stays 0.5 after smoothstep,
            // so the body is half a turn (π) round. Near 49 it reaches 2π, so ending the window
            // causes no visible snap.
            float f = (age - 37f) / 12f;
            f = f * f * (3f - 2f * f);
            part("whole").f_104204_ -= f * (float) (Math.PI * 2);
        }

        // Secondary motion: offsets of chest and thighs from their rest poses drive the loose parts.
        ModelPart whole = part("whole");
        ModelPart chest = part("chest");
        // Each value is zero when that part sits at its rest rotation, so only keyframed or walk
        // motion moves the loose parts.
        float lean = chest.f_104203_ - 0.17453292f;
        float rThigh = part("right_thigh").f_104203_ - -0.10471976f;
        float lThigh = part("left_thigh").f_104203_ - -0.10471976f;
        float swish = Mth.m_14031_(ageInTicks * 0.09f);
        // The apron follows the forward-most thigh, kept within [-1.3, 0.2]. Subtracting the
        // whole-body pitch keeps it hanging while the body tilts. Example: thighs at 0.5 and -0.5
        // give min -0.5, times 0.8 is -0.4.
        part("apron").f_104203_ += Mth.m_14036_(Math.min(rThigh, lThigh) * 0.8f, -1.3f, 0.2f) - whole.f_104203_ + swish * 0.03f;
        part("apron_side").f_104205_ += Mth.m_14036_(-rThigh * 0.2f, -0.3f, 0.3f) + swish * 0.02f;
        part("apron_back").f_104203_ += Mth.m_14036_(Math.max(rThigh, lThigh) * 0.6f, -0.2f, 1.1f) + swish * 0.03f;
        part("tasset").f_104203_ += Mth.m_14036_(lThigh * 0.5f, -0.8f, 0.3f);
        part("cloak_tail").f_104203_ += Mth.m_14036_(-lean * 0.8f, -0.6f, 0.9f) + Mth.m_14031_(ageInTicks * 0.07f + 1f) * 0.03f;
        part("strap").f_104203_ += Mth.m_14036_(Math.min(rThigh, lThigh) * 0.5f, -0.9f, 0.2f) + swish * 0.04f;
        // Jewellery counter-swings against the chest lean.
        float jewelSway = Mth.m_14036_(-lean, -0.8f, 0.8f);
        part("pendant").f_104203_ += jewelSway;
        part("ring").f_104203_ += jewelSway + Mth.m_14031_(ageInTicks * 0.13f) * 0.05f;
        part("ring_small").f_104203_ += jewelSway + Mth.m_14031_(ageInTicks * 0.11f + 2f) * 0.06f;

        // Hair partly counters the head pitch.
        part("beard").f_104203_ += -part("head").f_104203_ * 0.5f + swish * 0.04f;
        part("mane").f_104203_ += -part("head").f_104203_ * 0.6f + Mth.m_14031_(ageInTicks * 0.06f) * 0.04f;
    }
}
