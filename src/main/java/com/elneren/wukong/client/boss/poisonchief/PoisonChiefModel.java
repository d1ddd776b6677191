/*
 * Builds the chief's model by walking one shared bone list twice: once to define the layer, and
 * once to look up the baked parts. Both passes need every parent listed before its children. Each
 * frame, setup resets all parts, applies the keyframed clip, and adds the walk cycle. It then
 * scales the top and wrist sacs, adds twig sway and finally layers the death pose. The reset must
 * come first because sway and death add onto whatever values the parts already hold.
 */
package com.elneren.wukong.client.boss.poisonchief;

import com.elneren.wukong.boss.poisonchief.PoisonChiefEntity;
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

/**
 * The poison chief's model, built from the {@link PoisonChiefShapes} bones and driven by
 * {@link PoisonChiefAnimations} through {@link BossAnimator}. The top and wrist sacs are
 * scaled from the entity's current action.
 */
public class PoisonChiefModel extends HierarchicalModel<PoisonChiefEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "poison_chief"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final ModelPart[] topSacs = new ModelPart[PoisonChiefShapes.TOP_SACS.length];
    private final ModelPart[] rightWrist = new ModelPart[PoisonChiefShapes.WRIST_SACS.length];
    private final ModelPart[] leftWrist = new ModelPart[PoisonChiefShapes.WRIST_SACS.length];
    private final ModelPart[] twigs;

    public PoisonChiefModel(ModelPart root) {
        this.root = root;
        for (PoisonChiefShapes.Bone bone : PoisonChiefShapes.bones()) {
            // The parent's part must already be in the map, so the bone list order matters; bones
            // with no parent attach to the root.
            ModelPart parentPart = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parentPart.m_171324_(bone.name));
        }
        for (int i = 0; i < topSacs.length; i++) {
            topSacs[i] = parts.get(PoisonChiefShapes.TOP_SACS[i]);
        }
        for (int i = 0; i < rightWrist.length; i++) {
            rightWrist[i] = parts.get("right_" + PoisonChiefShapes.WRIST_SACS[i]);
            leftWrist[i] = parts.get("left_" + PoisonChiefShapes.WRIST_SACS[i]);
        }
        // Any bone named with a twig or branch prefix is collected for sway, in whatever order the
        // hash map iterates.
        twigs = parts.entrySet().stream()
                .filter(e -> e.getKey().startsWith("twig") || e.getKey().startsWith("branch"))
                .map(Map.Entry::getValue).toArray(ModelPart[]::new);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (PoisonChiefShapes.Bone bone : PoisonChiefShapes.bones()) {
            // The same parent-first lookup as in the constructor, here over part definitions.
            PartDefinition parentDef = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (PoisonChiefShapes.Box box : bone.boxes) {
                // A grow of 0 uses the library's default deformation instead of allocating a new
                // one.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0F ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are stored in degrees and converted to radians here.
            defs.put(bone.name, parentDef.m_171599_(bone.name, cubes, PartPose.m_171423_(
                    bone.px, bone.py, bone.pz,
                    bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        // The texture sheet is 256 × 256.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(PoisonChiefEntity chief, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is reset before anything else, so the additive steps below start from the
        // base pose each frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The partial tick is recovered by subtracting chief.f_19797_ from ageInTicks.
        float partialTick = ageInTicks - chief.f_19797_;
        boolean boulder = chief.inBoulderForm();
        // The clip for the current state depends on whether the chief is in boulder form.
        BossAnimator.animate(this, chief, partialTick, state -> PoisonChiefAnimations.clip(state, boulder), 4F);

        int action = chief.getAction();
        float age = chief.actionAge(partialTick);

        // Walk cycle from the keyframed gait, only while idle, upright and alive.
        if (!boulder && action == 0 && chief.f_20919_ == 0) {
            m_267799_(PoisonChiefAnimations.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
        }

        // Top sacs: scaled by the action's sac progress, with a gentle pulse.
        float top = PoisonChiefEntity.topSacs(action, age);
        for (int i = 0; i < topSacs.length; i++) {
            // The pulse varies scale by ±10%, with each sac out of phase with the others.
            float pulse = 1.0F + 0.10F * Mth.m_14031_(ageInTicks * 0.9F + i * 1.7F);
            // Later sacs lag behind: top 0.5 gives sac 0 a scale of 0.7 and sac 1 a scale of 0.63.
            float scale = Mth.m_14036_(top * 1.4F - i * 0.07F, 0F, 1F);
            sac(topSacs[i], scale * pulse * 1.15F);
        }

        // Wrist sacs, one set per arm.
        float right = PoisonChiefEntity.wristSacs(action, age, true);
        float left = PoisonChiefEntity.wristSacs(action, age, false);
        for (int i = 0; i < rightWrist.length; i++) {
            float pulse = 1.0F + 0.12F * Mth.m_14031_(ageInTicks * 1.1F + i * 2.1F);
            // Each wrist sac lags 0.10 behind the previous one: right 0.5 gives 0.65, then 0.55.
            // Both arms share the same pulse.
            sac(rightWrist[i], Mth.m_14036_(right * 1.3F - i * 0.10F, 0F, 1F) * pulse);
            sac(leftWrist[i], Mth.m_14036_(left * 1.3F - i * 0.10F, 0F, 1F) * pulse);
        }

        // Twigs and branches sway, except while resting idle in boulder form.
        if (!boulder || action != 0) {
            for (int i = 0; i < twigs.length; i++) {
                // A small sway added on top of the animated rotation, offset per index so the
                // twigs do not move in step.
                twigs[i].f_104205_ += Mth.m_14031_(ageInTicks * 0.07F + i * 0.9F) * 0.035F;
                twigs[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.05F + i * 1.3F) * 0.025F;
            }
        }

        // Death (drawn on top of whatever animated into these parts above).
        if (chief.f_20919_ > 0) {
            // The death pose blends in fully over 14 ticks.
            float dt = chief.f_20919_ + partialTick;
            apply(PoisonChiefPoses.DEATH, Math.min(1.0F, dt / 14.0F));
        }
    }

    /** Scales a sac about its pivot and hides it once it is nearly gone. */
    private static void sac(ModelPart part, float scale) {
        // Sacs at 0.03 or below are hidden rather than drawn as specks.
        part.f_104207_ = scale > 0.03F;
        part.f_233553_ = scale;
        part.f_233554_ = scale;
        part.f_233555_ = scale;
    }

    /** Adds a pose's rotations (in degrees) and offsets onto its bones, scaled by weight. */
    private void apply(PoisonChiefPoses.Pose pose, float weight) {
        pose.rot.forEach((bone, v) -> {
            ModelPart p = parts.get(bone);
            if (p != null) {
                p.f_104203_ += v[0] * 0.017453292F * weight;
                p.f_104204_ += v[1] * 0.017453292F * weight;
                p.f_104205_ += v[2] * 0.017453292F * weight;
            }
        });
        pose.pos.forEach((bone, v) -> {
            ModelPart p = parts.get(bone);
            if (p != null) {
                p.f_104200_ += v[0] * weight;
                // Y is subtracted because model part Y grows downward, so a positive pose value
                // lifts the part.
                p.f_104201_ -= v[1] * weight;
                p.f_104202_ += v[2] * weight;
            }
        });
    }
}
