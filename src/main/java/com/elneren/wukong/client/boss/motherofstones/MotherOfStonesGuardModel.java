/*
 * Guard model for either stone variant, built from a bone list whose names match the layer
 * definition baked from the same list. Each frame it resets all parts and applies the guard's
 * action clip with a 3-tick crossfade. It layers the walk cycle on top while the guard is idle and
 * alive, then adds a whisker sway.
 */
package com.elneren.wukong.client.boss.motherofstones;

import com.elneren.wukong.boss.motherofstones.MotherOfStonesGuardEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The guard model, built from {@link MotherOfStonesShapes#paleBones()} or
 * {@link MotherOfStonesShapes#poiseBones()} depending on the variant. Idle walk:
 * {@link MotherOfStonesAnimations#GUARD_WALK}.
 */
public class MotherOfStonesGuardModel extends HierarchicalModel<MotherOfStonesGuardEntity> {
    public static final ModelLayerLocation PALE_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "mother_of_stones_palestone"), "main");
    public static final ModelLayerLocation POISE_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "mother_of_stones_poisestone"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final ModelPart[] whiskers;

    public MotherOfStonesGuardModel(ModelPart root, List<MotherOfStonesShapes.Bone> bones) {
        this.root = root;
        // Bones must come after their parent in the list; otherwise the parent lookup returns null
        // and the child lookup fails.
        for (MotherOfStonesShapes.Bone b : bones) {
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        // Collects every part whose name starts with "whiskers", in HashMap iteration order, and
        // that order sets each whisker's sway phase.
        this.whiskers = parts.entrySet().stream()
                .filter(en -> en.getKey().startsWith("whiskers"))
                .map(Map.Entry::getValue).toArray(ModelPart[]::new);
    }

    public static LayerDefinition createPale() {
        return MotherOfStonesModel.layerOf(MotherOfStonesShapes.paleBones(), 128, 128);
    }

    public static LayerDefinition createPoise() {
        return MotherOfStonesModel.layerOf(MotherOfStonesShapes.poiseBones(), 128, 128);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(MotherOfStonesGuardEntity guard, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Resetting first stops the additive offsets below from piling up across frames.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Subtracting the whole ticks lived from ageInTicks leaves the fraction of the current
        // tick.
        float pt = ageInTicks - guard.f_19797_;
        // Action pose + crossfade (crossfade also covers idle↔action transitions).
        MotherOfStonesAnimations.animateGuard(this, guard, pt, 3f);
        // Walk cycle only while idle and alive — actions own the limbs otherwise.
        if (guard.getAction() == 0 && guard.f_20919_ == 0) {
            m_267799_(MotherOfStonesAnimations.GUARD_WALK, limbSwing, limbSwingAmount, 2.5f, 2.5f);
        }
        // Gentle whisker sway, added on top of any action pose.
        for (int i = 0; i < whiskers.length; i++) {
            // Sine offsets in radians, at most 0.06 and 0.04, shifted in phase by whisker index so
            // the whiskers don't move in lockstep.
            whiskers[i].f_104204_ += Mth.m_14031_(ageInTicks * 0.13f + i * 1.7f) * 0.06f;
            whiskers[i].f_104205_ += Mth.m_14031_(ageInTicks * 0.09f + i) * 0.04f;
        }
    }
}
