package com.elneren.wukong.client.boss.sonofstones;

import com.elneren.wukong.boss.sonofstones.SonOfStonesEntity;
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

/** Builds the bone tree from the shape table and plays the action animations. */
public class SonOfStonesModel extends HierarchicalModel<SonOfStonesEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "son_of_stones"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    float crumble;

    public SonOfStonesModel(ModelPart root) {
        this.root = root;
        // Bones must list a parent before its children; otherwise parts.get returns null and the
        // lookup throws.
        for (SonOfStonesShapes.Bone b : SonOfStonesShapes.bones()) {
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (SonOfStonesShapes.Bone b : SonOfStonesShapes.bones()) {
            // Same parent-first order as the constructor; defs.get gives null for a parent not yet
            // added.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (SonOfStonesShapes.Box box : b.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Shape angles are in degrees. 0.017453292 is π/180, so 90 becomes about 1.571.
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz, b.rx * 0.017453292F,
                            b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public void m_6973_(SonOfStonesEntity son, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Every step below adjusts with += or -=, so parts start each frame from this reset or the
        // offsets would pile up.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Fraction of the current tick, e.g. 120.4 − 120 = 0.4.
        float partialTick = ageInTicks - son.f_19797_;

        // Action poses play through the shared animator.
        BossAnimator.animate(this, son, partialTick, SonOfStonesAnimations::forAction, 6.0f);

        int action = son.getAction();
        // Procedural gait and head turn only while walking and not crumbling.
        if (action == 0 && crumble <= 0.0f) {
            // Gait strength follows ground speed.
            walk(limbSwing, Math.min(1.0f, limbSwingAmount * 1.6f));
            // Turn the head with the look yaw, clamped and faded in over the action's first ticks.
            float within = Mth.m_14036_(son.actionAge(partialTick) / 10.0f, 0f, 1f);
            // At the ±30° clamp the head turns 18° and the neck 7.5°. within reaches full strength
            // after 10 ticks.
            part("head").f_104204_ += Mth.m_14036_(netHeadYaw, -30f, 30f) * 0.017453292F * 0.6f * within;
            part("neck").f_104204_ += Mth.m_14036_(netHeadYaw, -30f, 30f) * 0.017453292F * 0.25f * within;
        }

        // Boughs sway independently of the action.
        float sway = Mth.m_14031_(ageInTicks * 0.05f) * 0.03f
                + Mth.m_14031_(ageInTicks * 0.23f) * 0.02f * Math.min(1.0f, limbSwingAmount * 3f + 0.2f);
        // The slow wave always sways. The fast one is scaled to 0.2 when standing and to full once
        // limbSwingAmount reaches about 0.27.
        part("tree_left").f_104205_ += sway;
        part("tree_right").f_104205_ -= sway * 0.8f;
        part("tree_back").f_104203_ += sway * 0.7f;
        part("branch").f_104205_ += sway * 0.5f;
        // Roots shift slowly, each with its own phase.
        for (int r = 0; parts.containsKey("root" + r); r++) {
            part("root" + r).f_104203_ += Mth.m_14031_(ageInTicks * 0.07f + r) * 0.06f;
        }
        part("branch_back").f_104205_ -= sway * 0.5f;

        // Brief chest shudder while hurt.
        if (son.f_20916_ > 0 && crumble <= 0.0f) {
            // Amplitude is proportional to h, so the shudder dies out as h falls to 0.
            float h = son.f_20916_ - partialTick;
            part("chest").f_104205_ += Mth.m_14031_(h * 2.2f) * 0.006f * h;
        }

        // Death collapse applied last, on top of the animated pose.
        if (crumble > 0.0f) {
            crumble(crumble);
        }
    }

    /** Layered gait driven by limb swing. */
    private void walk(float limbSwing, float k) {
        // k reaches 1 at a limbSwingAmount of 0.625; below 0.01 the gait is skipped.
        if (k < 0.01f) {
            return;
        }
        float s = Mth.m_14031_(limbSwing * 0.45f);
        float c = Mth.m_14089_(limbSwing * 0.45f);
        part("right_thigh").f_104203_ += s * 0.45f * k;
        part("left_thigh").f_104203_ -= s * 0.45f * k;
        // Each shin bends only on its half of the cycle, when c has the matching sign.
        part("right_shin").f_104203_ += Math.max(0f, -c) * 0.5f * k;
        part("left_shin").f_104203_ += Math.max(0f, c) * 0.5f * k;
        // Hips roll and bob with the stride.
        part("hips").f_104205_ += s * 0.06f * k;
        // abs(c) gives two bobs per stride cycle, and each cycle spans 2π / 0.45 ≈ 14 units of
        // limbSwing.
        part("hips").f_104201_ += Math.abs(c) * 0.8f * k;
        part("chest").f_104205_ -= s * 0.05f * k;
        part("right_upper_arm").f_104203_ -= s * 0.22f * k;
        part("left_upper_arm").f_104203_ += s * 0.22f * k;
        part("head").f_104205_ += s * 0.03f * k;
    }

    /** Death collapse: the body folds first, then sinks into the ground. */
    private void crumble(float t) {
        // The fold completes at t = 20. With smoothstep easing, eased is 0.156 at p = 0.25 and 0.5
        // at p = 0.5.
        float p = Mth.m_14036_(t / 20.0f, 0f, 1f);
        float eased = p * p * (3f - 2f * p);
        // Body pitches forward and the limbs fold.
        part("whole").f_104203_ += 0.45f * eased;
        part("chest").f_104203_ += 0.35f * eased;
        part("neck").f_104203_ += 0.4f * eased;
        part("right_upper_arm").f_104205_ += 0.5f * eased;
        part("left_upper_arm").f_104205_ -= 0.5f * eased;
        part("right_upper_arm").f_104203_ += 0.6f * eased;
        part("left_upper_arm").f_104203_ += 0.6f * eased;
        part("right_thigh").f_104203_ -= 0.5f * eased;
        part("left_thigh").f_104203_ -= 0.5f * eased;
        part("right_shin").f_104203_ += 0.9f * eased;
        part("left_shin").f_104203_ += 0.9f * eased;
        // Hips drop, the crown slips and tilts.
        part("hips").f_104201_ += 6f * eased;
        part("crown").f_104201_ -= 3f * eased;
        part("crown").f_104203_ += 0.8f * eased;
        // Branches droop.
        part("tree_left").f_104205_ -= 0.6f * eased;
        part("tree_right").f_104205_ += 0.6f * eased;
        // Sink into the ground late in the sequence.
        float sink = Mth.m_14036_((t - 18f) / 26f, 0f, 1f);
        // Sinking starts at t = 18, when eased is already 0.972, and ends at t = 44. It is
        // quadratic, so at t = 31 the drop is 8.5 of 34.
        part("whole").f_104201_ += 34f * sink * sink;
    }
}
