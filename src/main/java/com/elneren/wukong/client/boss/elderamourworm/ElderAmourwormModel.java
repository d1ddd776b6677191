/*
 * Builds the boss model's bone tree from ElderAmourwormShapes.worm() and poses it every frame.
 * createLayer turns each bone's boxes and pose into part definitions, and the constructor walks
 * the same list to find the baked parts by name, so both need every bone's parent to come before
 * it in the list. The per-frame method first resets all parts, then lets BossAnimator apply the
 * clip for the current action, adds a crawl cycle and head-follow only when idle, and finally adds
 * small sways to the bristles, horns and claws.
 */
package com.elneren.wukong.client.boss.elderamourworm;

import com.elneren.wukong.boss.elderamourworm.ElderAmourwormEntity;
import com.elneren.wukong.client.boss.BossAnimator;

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
 * Bone model built from {@link ElderAmourwormShapes} and animated through {@link BossAnimator}.
 */
public class ElderAmourwormModel extends HierarchicalModel<ElderAmourwormEntity> {
    /**
     * ElderAmourwormClient registers createLayer under this key, and ElderAmourwormRenderer's
     * constructor bakes the root part from it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "elder_amourworm"), "main");

    private final ModelPart root;
    /**
     * Filled once in the constructor; part returns null for a name that isn't there.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public ElderAmourwormModel(ModelPart root) {
        this.root = root;
        for (ElderAmourwormShapes.Bone bone : ElderAmourwormShapes.worm()) {
            // A bone whose parent is misspelt or listed after it finds no parent here, and the
            // call on it throws.
            ModelPart parent = bone.parent == null ? root : this.parts.get(bone.parent);
            this.parts.put(bone.name, parent.m_171324_(bone.name));
        }
    }

    public static LayerDefinition createLayer() {
        List<ElderAmourwormShapes.Bone> bones = ElderAmourwormShapes.worm();
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (ElderAmourwormShapes.Bone bone : bones) {
            // The same parent-before-child order is needed here, since defs only holds bones
            // already added.
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (ElderAmourwormShapes.Box box : bone.boxes) {
                // A grow of zero reuses CubeDeformation.f_171458_ instead of building a new
                // deformation.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0.0F ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are stored in degrees and converted to radians for the part pose.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * ((float) Math.PI / 180.0F),
                            bone.ry * ((float) Math.PI / 180.0F),
                            bone.rz * ((float) Math.PI / 180.0F))));
        }
        // Box UVs are laid out on a 256 by 160 texture.
        return LayerDefinition.m_171565_(mesh, 256, 160);
    }

    public ModelPart part(String name) {
        return this.parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(ElderAmourwormEntity worm, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // All parts pass through m_233569_ before anything else, because the changes below add to
        // rotations with += on every frame.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        // The partial tick is recovered by taking away the whole ticks from ageInTicks.
        float partialTick = ageInTicks - worm.f_19797_;
        int swings = worm.swings();
        // The clip chosen for an action also depends on the swing count read once above.
        BossAnimator.animate(this, worm, partialTick, action -> ElderAmourwormAnimations.clip(action, swings), 5.0F);

        float age = worm.actionAge(partialTick);
        // Only when getAction is 0 and f_20919_ is 0 do the crawl and head-follow run.
        if (worm.getAction() == 0 && worm.f_20919_ == 0) {
            // Crawl cycle with no action running; the head follows the look direction.
            m_267799_(ElderAmourwormAnimations.CRAWL, limbSwing, limbSwingAmount, 1.6F, 2.2F);
            // Head-follow fades in over 8 units of action age after an action ends; age 4 gives
            // half strength.
            float blend = Mth.m_14036_(age / 8.0F, 0.0F, 1.0F);
            ModelPart hood = part("hood");
            // Yaw is clamped to ±30 degrees and split 0.6 to the hood and 0.4 to body3; at 30
            // degrees and full blend that is about 0.31 and 0.21 radians.
            hood.f_104204_ += Mth.m_14036_(netHeadYaw, -30.0F, 30.0F) * ((float) Math.PI / 180.0F) * 0.6F * blend;
            part("body3").f_104204_ += Mth.m_14036_(netHeadYaw, -30.0F, 30.0F) * ((float) Math.PI / 180.0F) * 0.4F * blend;
            // Pitch is clamped to between -20 and 25 degrees and applied to the hood only, at half
            // strength.
            hood.f_104203_ += Mth.m_14036_(headPitch, -20.0F, 25.0F) * ((float) Math.PI / 180.0F) * 0.5F * blend;
        }

        // Idle motion: bristles, horns and claws sway gently.
        part("right_bristles").f_104205_ += Mth.m_14031_(ageInTicks * 0.13F) * 0.04F;
        part("left_bristles").f_104205_ += Mth.m_14031_(ageInTicks * 0.11F + 1.0F) * 0.04F;
        part("right_bristles_low").f_104205_ += Mth.m_14031_(ageInTicks * 0.10F + 2.0F) * 0.05F;
        part("left_bristles_low").f_104205_ += Mth.m_14031_(ageInTicks * 0.12F + 0.5F) * 0.05F;
        part("right_horn").f_104203_ += Mth.m_14031_(ageInTicks * 0.20F) * 0.08F;
        part("left_horn").f_104203_ += Mth.m_14031_(ageInTicks * 0.20F + 1.5F) * 0.08F;
        // Matching left and right claws share one phase per index, so each pair flexes together.
        for (int i = 1; i <= 3; i++) {
            float flex = Mth.m_14031_(ageInTicks * 0.10F + i) * 0.06F;
            part("right_claw" + i).f_104203_ += flex;
            part("left_claw" + i).f_104203_ += flex;
        }
    }
}
