/*
 * Turns the bone list from VoidIllusionShapes into a model in two passes. createLayer builds the
 * mesh with boxes and poses, and the constructor walks the same list over the baked root to index
 * each part by name. Both passes look up a bone's parent in a map filled during the walk, so the
 * list must name every parent before its children. Hair tips and robe flaps, picked out by name,
 * are swayed each frame on top of a shared slow drift.
 */
package com.elneren.wukong.client.boss.voidillusion;

import com.elneren.wukong.boss.voidillusion.VoidIllusionEntity;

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
 * Builds the vanilla {@link ModelPart} tree from {@link VoidIllusionShapes}
 * and applies a wind sway to hair tips and robe flaps.
 */
public class VoidIllusionModel extends HierarchicalModel<VoidIllusionEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "captain_void_illusion"),
            "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    /** Hair tip bones receive the long gust sway. */
    private final List<ModelPart> hairTips = new ArrayList<>();
    /** Tattered robe flaps receive a smaller, higher-frequency flutter. */
    private final List<ModelPart> rags = new ArrayList<>();

    public VoidIllusionModel(ModelPart root) {
        this.root = root;
        for (VoidIllusionShapes.Bone spec : VoidIllusionShapes.bones()) {
            // A parent listed later, or not at all, is null here, and the next line then throws a
            // NullPointerException.
            ModelPart parent = spec.parent == null ? root : parts.get(spec.parent);
            ModelPart part = parent.m_171324_(spec.name);
            parts.put(spec.name, part);
            // Only bones with the hair_ prefix and a _tip, _twig or _leaf ending sway as hair,
            // e.g. hair_back_tip; other hair bones get no sway.
            if (spec.name.startsWith("hair_")
                    && (spec.name.endsWith("_tip") || spec.name.endsWith("_twig")
                    || spec.name.endsWith("_leaf"))) {
                hairTips.add(part);
            }
            if (spec.name.startsWith("robe_flap")) {
                rags.add(part);
            }
        }
    }

    /** Looks up a bone by name. */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (VoidIllusionShapes.Bone spec : VoidIllusionShapes.bones()) {
            PartDefinition parentDef = spec.parent == null
                    ? mesh.m_171576_() : defs.get(spec.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (VoidIllusionShapes.Box box : spec.boxes) {
                // A zero grow reuses the shared deformation constant; any other value inflates the
                // box by that amount.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0f
                                        ? CubeDeformation.f_171458_
                                        : new CubeDeformation(box.grow));
            }
            PartDefinition part = parentDef.m_171599_(spec.name, cubes,
                    PartPose.m_171423_(spec.px, spec.py, spec.pz,
                            spec.rx * Mth.f_14177_, spec.ry * Mth.f_14177_,
                            spec.rz * Mth.f_14177_));
            defs.put(spec.name, part);
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(VoidIllusionEntity corpse, float limbSwing,
                        float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        // The sway below adds to rotations with +=, so this pass over all parts has to come first
        // each frame or offsets would pile up.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // A low shared wind makes the hair move as one cloth mass; the
        // per-tip phase prevents the scalp from swaying like a single plate.
        float drift = 0.60f + 0.40f * Mth.m_14031_(ageInTicks * 0.021f);
        for (int i = 0; i < hairTips.size(); i++) {
            ModelPart tip = hairTips.get(i);
            // Frequency cycles through 0.070, 0.078, 0.086 and 0.094 by i % 4, while i × 1.90
            // offsets the phase; tip 4 shares tip 0's speed but not its phase.
            float phase = ageInTicks * (0.070f + (i % 4) * 0.008f) + i * 1.90f;
            // Hair sways on two axes, the first with amplitude 0.035 × drift, e.g. 0.021 when
            // drift is 0.60.
            tip.f_104204_ += Mth.m_14031_(phase) * 0.035f * drift;
            tip.f_104203_ += Mth.m_14031_(phase * 0.7f + 0.6f) * 0.020f * drift;
        }
        for (int i = 0; i < rags.size(); i++) {
            ModelPart rag = rags.get(i);
            // Flaps share one frequency, 0.090, with a larger 2.30 phase step, and move on a
            // single axis.
            float phase = ageInTicks * 0.090f + i * 2.30f;
            rag.f_104205_ += Mth.m_14031_(phase) * 0.030f * drift;
        }
    }
}
