package com.elneren.wukong.client.boss.lingzhiguai;

import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiEntity;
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
 * Boss model built from the bone list in LingzhiGuaiShapes. Bone rotations are
 * given in degrees.
 */
public class LingzhiGuaiModel extends HierarchicalModel<LingzhiGuaiEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "nine_capped_lingzhi_guai"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public LingzhiGuaiModel(ModelPart root) {
        this.root = root;
        fill(root, LingzhiGuaiShapes.boss(), parts);
    }

    /**
     * Parents must come before their children in the list. A missing or later parent silently
     * falls back to the root. Bone names must be unique, since the map keeps only the last one.
     */
    static void fill(ModelPart root, List<LingzhiGuaiShapes.Bone> bones, Map<String, ModelPart> parts) {
        for (LingzhiGuaiShapes.Bone bone : bones) {
            ModelPart parent = bone.parent != null && parts.containsKey(bone.parent)
                    ? parts.get(bone.parent) : root;
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
    }

    /**
     * Uses the same parent rule as fill(), so the baked tree and the name map line up when the
     * same bone list is passed to both.
     */
    static LayerDefinition layer(List<LingzhiGuaiShapes.Bone> bones, boolean reRoot) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        boolean first = true;
        for (LingzhiGuaiShapes.Bone bone : bones) {
            PartDefinition parent = bone.parent != null && defs.containsKey(bone.parent)
                    ? defs.get(bone.parent) : mesh.m_171576_();
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (LingzhiGuaiShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v)
                        .m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0.0F ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // With reRoot, the first bone sits at the origin without rotation.
            PartPose pose = (first && reRoot)
                    ? PartPose.f_171404_
                    : PartPose.m_171423_(bone.px, bone.py, bone.pz,
                    bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F);
            defs.put(bone.name, parent.m_171599_(bone.name, cubes, pose));
            first = false;
        }
        // The texture is 128x128, so every box's UVs must fit inside it.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    public static LayerDefinition createLayer() {
        return layer(LingzhiGuaiShapes.boss(), false);
    }

    /**
     * Returns null for a name not in the bone list.
     */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(LingzhiGuaiEntity guai, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Reset to the bind pose every frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The effect renderers take f_19797_ plus the partial tick as their age. If ageInTicks is
        // built the same way, only the fraction within the current tick is left.
        float time = ageInTicks - guai.f_19797_;

        BossAnimator.animate(this, guai, time, LingzhiGuaiAnimations::forAction, 4.0F);
        int action = guai.getAction();
        float age = guai.actionAge(time);
        ModelPart neck = part("neck");

        // Walk and head tracking only while idle and alive: yaw clamped to ±40°,
        // pitch to ±20° at half weight, both blended in over the first 6 ticks.
        if (action == 0 && guai.f_20919_ == 0) {
            m_267799_(LingzhiGuaiAnimations.WALK, limbSwing, limbSwingAmount, 1.8F, 2.2F);
            // Example: at age 3 the tracking has half its weight.
            float track = Mth.m_14036_(age / 6.0F, 0.0F, 1.0F);
            neck.f_104204_ += Mth.m_14036_(netHeadYaw, -40.0F, 40.0F) * 0.017453292F * track;
            part("head").f_104203_ += Mth.m_14036_(headPitch, -20.0F, 20.0F)
                    * 0.017453292F * 0.5F * track;
        }

        // Each whirl {action, start, end} turns the whole body a full lap over its
        // window, eased at both ends.
        for (int[] whirl : LingzhiGuaiAnimations.WHIRLS) {
            // The strict bounds leave an empty window (start equal to end) untouched, so its
            // divisor of 0 is never used.
            if (action == whirl[0] && age > whirl[1] && age < whirl[2]) {
                float f = (age - whirl[1]) / (whirl[2] - whirl[1]);
                // Example: f = 0.25 gives 0.15625.
                f = f * f * (3.0F - 2.0F * f); // ease-in-out
                // 6.2831855 is 2 pi, one full turn, so the body ends the window facing the same
                // way it started.
                part("whole").f_104204_ -= f * 6.2831855F;
            }
        }

        // ---- visibility ----
        // Herb form (action 1) skips the body parts' own boxes and hides the limbs
        // and cloth.
        boolean herb = action == 1;
        // Every part is reset each frame, so herb-form changes end as soon as the action changes.
        for (ModelPart part : root.m_171331_().toList()) {
            part.f_104207_ = true;
            part.f_233556_ = false;
        }
        if (herb) {
            for (String name : new String[]{"whole", "belly", "chest", "neck", "head"}) {
                part(name).f_233556_ = true;
            }
            for (String name : new String[]{"flap", "cords", "cloth", "right_arm", "left_arm",
                    "right_thigh", "left_thigh"}) {
                part(name).f_104207_ = false;
            }
        }
        // The head cap is hidden while it is out as a projectile.
        part("cap").f_104207_ = !guai.isCapOut();
        // The hand cap shows between ticks 17 and 21 of action 8.
        part("hand_cap").f_104207_ = action == 8 && age >= 17.0F && age < 21.0F;

        // ---- counter the ancestors' tilt so the strips keep hanging steadily ----
        ModelPart chest = part("chest");
        // This must stay below every step that moves these parts, because it has to add up the
        // final pose. The side sum leaves out the head and whole.
        float tilt = chest.f_104203_ + neck.f_104203_ + part("head").f_104203_
                + part("cap").f_104203_ + part("whole").f_104203_;
        float sideTilt = chest.f_104205_ + neck.f_104205_ + part("cap").f_104205_;
        for (int i = 0; i < 6; i++) {
            ModelPart strip = part("strip" + i);
            strip.f_104203_ -= tilt;
            strip.f_104205_ -= sideTilt;
            // Each strip gets its own phase; the sway is at most 0.05 either way.
            strip.f_104203_ += Mth.m_14031_(ageInTicks * 0.11F + i * 1.3F) * 0.05F;
            strip.f_104205_ += Mth.m_14031_(ageInTicks * 0.09F + i * 0.7F) * 0.05F;
        }

        // ---- secondary motion: cloth answers the thighs, a soft sway otherwise ----
        // The chest lean is taken relative to a 16° offset.
        float rThigh = part("right_thigh").f_104203_;
        float lThigh = part("left_thigh").f_104203_;
        float lean = chest.f_104203_ - 0.27925268F;
        // The flap follows the smaller of the two thigh values. Example: a thigh at -1 gives -0.7,
        // within the -1.2 to 0.2 clamp.
        part("flap").f_104203_ += Mth.m_14036_(Math.min(rThigh, lThigh) * 0.7F, -1.2F, 0.2F)
                - Mth.m_14036_(lean * 0.3F, -0.3F, 0.3F)
                + Mth.m_14031_(ageInTicks * 0.08F) * 0.03F;
        part("cloth").f_104203_ += Mth.m_14036_(Math.max(rThigh, lThigh) * 0.6F, -0.2F, 1.0F)
                + Mth.m_14031_(ageInTicks * 0.07F) * 0.03F;
        part("cords").f_104203_ += Mth.m_14036_(Math.min(rThigh, lThigh) * 0.4F, -0.6F, 0.2F);
        // The rope end sways gently.
        part("rope_end").f_104203_ += Mth.m_14031_(ageInTicks * 0.15F) * 0.15F;
    }
}
