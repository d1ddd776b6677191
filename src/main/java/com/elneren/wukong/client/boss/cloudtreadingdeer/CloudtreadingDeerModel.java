/*
 * Builds and poses the cloudtreading deer from the bone list in CloudtreadingDeerShapes.
 * createLayer turns each bone's boxes and degree rotations into part definitions. The constructor
 * walks the same list to index the baked parts by name and gather groups: blood-form-only parts,
 * antlers, wings, hair locks and feathers. Each frame m_6973_ runs BossAnimator with the clip from
 * CloudtreadingDeerAnimations, adds walk and head deltas in action 0, applies blood-form
 * visibility and scale, then adds sway. pointOn maps a texel on a bone through its ancestor chain
 * into model space.
 */
package com.elneren.wukong.client.boss.cloudtreadingdeer;

import com.elneren.wukong.boss.cloudtreadingdeer.CloudtreadingDeerEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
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

import org.joml.Vector3f;

/**
 * Bone-tree model for the cloudtreading deer, built from the bones and
 * boxes listed in {@link CloudtreadingDeerShapes}.
 */
public class CloudtreadingDeerModel extends HierarchicalModel<CloudtreadingDeerEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "cloudtreading_deer"), "main");

    private final ModelPart root;
    /**
     * Bone name to part, filled in bones() order; a repeated name keeps the last part put.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart neck;
    public final ModelPart head;
    private final ModelPart[] bloodOnly;
    private final ModelPart[] antlers;
    private final ModelPart[] hair;
    private final ModelPart[] feathers;
    private final ModelPart[] wings;
    private final ModelPart tail;

    public CloudtreadingDeerModel(ModelPart root) {
        this.root = root;
        // A parent must come before its children in bones(), or parts.get(b.parent) returns null
        // and the call on it throws.
        for (CloudtreadingDeerShapes.Bone b : CloudtreadingDeerShapes.bones()) {
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        this.neck = part("neck");
        this.head = part("head");
        this.bloodOnly = new ModelPart[CloudtreadingDeerShapes.BLOOD_ONLY.length];
        for (int i = 0; i < bloodOnly.length; i++) {
            bloodOnly[i] = part(CloudtreadingDeerShapes.BLOOD_ONLY[i]);
        }
        this.antlers = new ModelPart[] {
                part("right_antler1"), part("left_antler1") };
        this.wings = new ModelPart[] { part("right_wing"), part("left_wing") };
        // secondary hair: the ruff, both belly fringes and anything named *strand*
        java.util.List<ModelPart> locks = new java.util.ArrayList<>(java.util.List.of(
                part("ruff"), part("belly_fringe"), part("belly_fringe_back")));
        // parts is a HashMap, so strands join the list in hash order rather than listing order,
        // and that order sets each lock's phase in sway.
        parts.forEach((n, p) -> {
            if (n.contains("strand")) {
                locks.add(p);
            }
        });
        this.hair = locks.toArray(new ModelPart[0]);
        // Any name containing "wing_f" or "hip_f" counts, again in HashMap order, which fixes each
        // feather's phase offset.
        this.feathers = parts.entrySet().stream()
                .filter(e -> e.getKey().contains("wing_f") || e.getKey().contains("hip_f"))
                .map(Map.Entry::getValue)
                .toArray(ModelPart[]::new);
        this.tail = part("tail");
    }

    /**
     * Returns null for a name that bones() does not list.
     */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        // Same parent-first ordering rule as the constructor, since defs.get(b.parent) must
        // already hold the parent.
        for (CloudtreadingDeerShapes.Bone b : CloudtreadingDeerShapes.bones()) {
            PartDefinition parent = b.parent == null ? mesh.m_171576_()
                    : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (CloudtreadingDeerShapes.Box box : b.boxes) {
                // A grow of exactly 0 reuses the shared CubeDeformation.f_171458_; any other value
                // builds a new CubeDeformation.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0f ? CubeDeformation.f_171458_
                                        : new CubeDeformation(box.grow));
            }
            // Rotations are listed in degrees and converted here, e.g. rx 90 becomes about 1.5708
            // radians.
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * (float) (Math.PI / 180.0),
                            b.ry * (float) (Math.PI / 180.0),
                            b.rz * (float) (Math.PI / 180.0))));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(CloudtreadingDeerEntity deer, float limbSwing,
            float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks minus deer.f_19797_ is the fraction of the current tick, which BossAnimator
        // and actionAge use for smooth timing.
        float partial = ageInTicks - deer.f_19797_;
        com.elneren.wukong.client.boss.BossAnimator.animate(this, deer, partial,
                CloudtreadingDeerAnimations::clipFor, 4f);
        int action = deer.getAction();
        // Walk and head steering apply only in action 0 with deer.f_20919_ at 0.
        if (action == 0 && deer.f_20919_ == 0) {
            // head steers as deltas on the animated pose: yaw at half
            // strength with a smaller neck share, pitch damped on the head
            // only; both fade in over the first ticks of the action
            float blend = Mth.m_14036_(deer.actionAge(partial) / 6f, 0f, 1f);
            m_267799_(CloudtreadingDeerAnimations.WALK, limbSwing, limbSwingAmount,
                    1.5f, 2.4f);
            // A 20 degree yaw gives 0.349 radians, so at full blend the head gains about 0.175 and
            // the neck about 0.122.
            float f = Mth.m_14036_(netHeadYaw, -35f, 35f) * (float) (Math.PI / 180.0);
            head.f_104204_ += f * 0.5f * blend;
            neck.f_104204_ += f * 0.35f * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f)
                    * (float) (Math.PI / 180.0) * 0.4f * blend;
        }
        boolean blood = deer.isBloodForm();
        // Visibility is written on every frame for both forms, so parts hide again when the blood
        // form ends.
        for (ModelPart p : bloodOnly) {
            p.f_104207_ = blood;
        }
        // Both branches assign a scale, so the antlers return to 1 when the blood form ends
        // instead of keeping 1.08.
        float s = blood ? 1.08f : 1f;
        for (ModelPart antler : antlers) {
            antler.f_233553_ = s;
            antler.f_233554_ = s;
            antler.f_233555_ = s;
        }
        // the blood form enlarges the wings
        float w = blood ? 1.3f : 1f;
        for (ModelPart wing : wings) {
            wing.f_233553_ = w;
            wing.f_233554_ = w;
            wing.f_233555_ = w;
        }
        sway(ageInTicks, limbSwingAmount, action);
    }

    /**
     * Secondary motion: the tail and hair drift continuously, a little
     * stronger with gait, and the feathers flutter.
     */
    private void sway(float age, float moving, int action) {
        float run = Mth.m_14036_(moving, 0f, 1f);
        // Faster movement tilts the tail by up to 0.2 on top of a slow swing of amplitude 0.08.
        tail.f_104203_ += Mth.m_14031_(age * 0.20f) * 0.08f - run * 0.2f;
        tail.f_104205_ += Mth.m_14031_(age * 0.13f) * 0.1f;
        for (int i = 0; i < hair.length; i++) {
            ModelPart h = hair[i];
            // Speeds cycle 0.11, 0.125, 0.14 over each run of three locks, and the 1.37 phase step
            // keeps neighbouring locks out of step.
            float sp = 0.11f + (i % 3) * 0.015f;
            float f = age * sp + i * 1.37f;
            // At run 1 the swing amplitude grows from 0.04 to 0.12 and the lock also tilts by a
            // steady 0.08.
            h.f_104203_ += Mth.m_14031_(f) * (0.04f + run * 0.08f) + run * 0.08f;
            h.f_104205_ += Mth.m_14031_(f * 0.8f + 1.1f) * 0.03f;
        }
        // actions 4 and 8 flare the feathers
        float wind = (action == 4 || action == 8) ? 3f : 1f;
        for (int i = 0; i < feathers.length; i++) {
            // wind scales both frequency and amplitude, so in actions 4 and 8 feathers flutter
            // three times as fast with three times the swing.
            float f = age * 0.35f * wind + i * 0.9f;
            feathers[i].f_104203_ += Mth.m_14031_(f) * 0.03f * wind;
        }
    }

    /** Model-space point of a texel (16px = 1 block) on any bone. */
    public org.joml.Vector3f pointOn(String bone, float x, float y, float z) {
        com.mojang.blaze3d.vertex.PoseStack stack =
                new com.mojang.blaze3d.vertex.PoseStack();
        // Transforms are applied root first, then from the top ancestor down, so each bone's pose
        // composes inside its parents'; bone must be a listed name or parts.get returns null.
        root.m_104299_(stack);
        for (String name : chain(bone)) {
            parts.get(name).m_104299_(stack);
        }
        // Coordinates are divided by 16, so x = 16 becomes one block along x before the bone
        // transforms.
        return stack.m_85850_().m_252922_().transformPosition(
                new org.joml.Vector3f(x / 16f, y / 16f, z / 16f));
    }

    /**
     * Static and shared by every instance, so chains are built once per bone name from the fixed
     * bone list.
     */
    private static final java.util.Map<String, String[]> CHAINS = new java.util.HashMap<>();

    /** Bone names from the top-level ancestor down to the given bone, cached. */
    private static String[] chain(String bone) {
        return CHAINS.computeIfAbsent(bone, b -> {
            java.util.Map<String, String> parents = new java.util.HashMap<>();
            for (CloudtreadingDeerShapes.Bone bn : CloudtreadingDeerShapes.bones()) {
                parents.put(bn.name, bn.parent);
            }
            java.util.ArrayDeque<String> names = new java.util.ArrayDeque<>();
            // Walks parent links upward and prepends each name; an unlisted bone yields a chain
            // holding just that name.
            for (String n = b; n != null; n = parents.get(n)) {
                names.addFirst(n);
            }
            return names.toArray(new String[0]);
        });
    }
}
