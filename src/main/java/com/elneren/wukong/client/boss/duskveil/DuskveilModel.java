/*
 * Builds and animates the Duskveil model from the bone list in DuskveilShapes, which createLayer,
 * createBladeLayer and the constructor all walk in the same order, so every parent must come
 * before its children. Each frame m_6973_ resets all poses and lets BossAnimator apply the current
 * action clip. Walking and head look are added only while idle, the blade is shown or hidden, and
 * the loose parts collected in the constructor get a procedural sway last.
 */
package com.elneren.wukong.client.boss.duskveil;

import com.elneren.wukong.boss.duskveil.DuskveilEntity;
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

/**
 * Model built from the bone list in DuskveilShapes.
 */
public class DuskveilModel extends HierarchicalModel<DuskveilEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "the_duskveil"), "main");

    private final ModelPart root;
    /**
     * Baked parts keyed by bone name; a bone listed before its parent would find null here and
     * fail.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final ModelPart head;
    private final ModelPart neck2;
    private final ModelPart blade;
    /**
     * Loose parts for sway; their order follows HashMap iteration, and that order sets each one's
     * phase offset.
     */
    private final ModelPart[] feathers;

    public DuskveilModel(ModelPart root) {
        this.root = root;
        for (DuskveilShapes.Bone bone : DuskveilShapes.bones()) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        this.head = parts.get("head");
        this.neck2 = parts.get("neck2");
        this.blade = parts.get("blade");

        // Everything that moves loosely: the plumes, the tail, the
        // hackle, the folds and the rags. Body and limbs stay planted.
        List<ModelPart> soft = new ArrayList<>();
        parts.forEach((name, part) -> {
            // && binds tighter than ||, so hackle parts join only if the name also ends in _f.
            if (name.contains("plume") || name.startsWith("tail")
                    || name.contains("hackle") && name.endsWith("_f") || name.contains("loin")
                    || name.contains("tuft") || name.contains("shag_") || name.contains("fringe")) {
                soft.add(part);
            }
        });
        this.feathers = soft.toArray(new ModelPart[0]);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();

        for (DuskveilShapes.Bone bone : DuskveilShapes.bones()) {
            PartDefinition parent = bone.parent == null
                    ? mesh.m_171576_() : defs.get(bone.parent);
            // Rotations are stored in degrees and converted to radians here, so 90 becomes about
            // 1.5708.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes(bone),
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292F, bone.ry * 0.017453292F,
                            bone.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    static CubeListBuilder cubes(DuskveilShapes.Bone bone) {
        CubeListBuilder cubes = CubeListBuilder.m_171558_();
        for (DuskveilShapes.Box box : bone.boxes) {
            // A grow of exactly 0 reuses the shared no-deformation constant; any other value
            // inflates the box.
            cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                    .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                            box.grow == 0F ? CubeDeformation.f_171458_
                                    : new CubeDeformation(box.grow));
        }
        return cubes;
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(DuskveilEntity veil, float limbSwing, float limbSwingAmount,
                      float ageInTicks, float netHeadYaw, float headPitch) {
        // Resets every part to its baked pose; the clip, look and sway steps below add onto
        // rotations, so without this they would pile up every frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        float partialTick = ageInTicks - veil.f_19797_;

        // In the second phase the idle clip is replaced by the blade idle.
        boolean armed = veil.isSecondPhase();
        // Action 0 in the second phase maps to BLADE_IDLE; anything else goes through
        // DuskveilAnimations.clip.
        BossAnimator.animate(this, veil, partialTick,
                action -> action == 0 && armed
                        ? DuskveilAnimations.BLADE_IDLE : DuskveilAnimations.clip(action),
                4f);

        // Walking and look apply only with no action running and the death timer still at zero.
        boolean idle = veil.getAction() == 0 && veil.f_20919_ == 0;
        if (idle) {
            // Eases the look in over six ticks of idling: 3 ticks gives 0.5, 6 or more gives 1.
            float blend = Mth.m_14036_(veil.actionAge(partialTick) / 6f, 0f, 1f);
            this.m_267799_(DuskveilAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.5f);
            // Yaw is clamped to ±45 degrees and split: at 60 and full blend the head turns 45 ×
            // 0.55 ≈ 24.75 degrees, and neck2 another 13.5.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * 0.017453292F * 0.55f * blend;
            neck2.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * 0.017453292F * 0.30f * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292F * 0.50f * blend;
        }

        blade.f_104207_ = veil.holdsBladeNow();
        sway(ageInTicks, limbSwingAmount);
    }

    /**
     * Multi-frequency sway. Each feather rolls on a sine slightly off its
     * neighbour's, so the fan ripples instead of nodding in unison. Moving
     * adds amplitude and lifts the feathers back.
     */
    private void sway(float age, float moving) {
        // Clamped limb speed; at 1 the swing amplitude rises from 0.04 to 0.10 and feathers lift
        // 0.08 more.
        float run = Mth.m_14036_(moving, 0f, 1f);
        for (int i = 0; i < feathers.length; i++) {
            // Speed cycles over four values plus 1.21 per index: feather 5 runs at 0.113 per tick,
            // shifted 6.05.
            float phase = age * (0.10f + (i % 4) * 0.013f) + i * 1.21f;
            feathers[i].f_104203_ += Mth.m_14031_(phase) * (0.04f + run * 0.06f) + run * 0.08f;
            feathers[i].f_104205_ += Mth.m_14031_(phase * 0.7f + 0.6f) * 0.03f;
        }
    }

    /**
     * The blade bones on their own layer, with the blade rooted at the origin
     * and turned half a turn about X.
     */
    public static final ModelLayerLocation BLADE_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "the_duskveil"), "blade");

    /**
     * Keeps only bones named in DuskveilShapes.BLADE; each non-root blade bone needs a blade
     * parent listed before it, or defs.get returns null.
     */
    public static LayerDefinition createBladeLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (DuskveilShapes.Bone bone : DuskveilShapes.bones()) {
            boolean isBlade = false;
            for (String name : DuskveilShapes.BLADE) {
                isBlade |= name.equals(bone.name);
            }
            if (!isBlade) continue;

            // The root blade bone goes under the mesh root at zero offset, dropping its body
            // position.
            if (bone.name.equals("blade")) {
                defs.put(bone.name, mesh.m_171576_().m_171599_(bone.name, cubes(bone),
                        PartPose.m_171423_(0, 0, 0, (float) Math.PI, 0, 0)));
            } else {
                defs.put(bone.name, defs.get(bone.parent).m_171599_(bone.name, cubes(bone),
                        PartPose.m_171423_(bone.px, bone.py, bone.pz,
                                bone.rx * 0.017453292F, bone.ry * 0.017453292F,
                                bone.rz * 0.017453292F)));
            }
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }
}
