/*
 * Builds the boss's bone tree from the ordered bone list in MotherOfFlamlingsShapes, both as a
 * layer definition and as a name-to-part map over the baked parts. Each frame, every part's pose
 * is reset, then either the death clip is played or BossAnimator drives the current action's clip,
 * with head turn added on top in action 0. applyChain lets render code push one bone's world
 * transform onto a PoseStack by walking the same parent links.
 */
package com.elneren.wukong.client.boss.motherofflamlings;

import com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.animation.KeyframeAnimations;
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
 * Model for the Mother of Flamlings. Shapes from {@link MotherOfFlamlingsShapes};
 * motion from {@link MotherOfFlamlingsAnimations}.
 */
public class MotherOfFlamlingsModel extends HierarchicalModel<MotherOfFlamlingsEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "mother_of_flamlings"), "main");

    /**
     * One scratch vector shared by every instance and handed to each death-clip call.
     */
    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart root;
    /**
     * Bone name to part, filled in the order of the bone list.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart head;

    public MotherOfFlamlingsModel(ModelPart root) {
        this.root = root;
        for (MotherOfFlamlingsShapes.Bone b : MotherOfFlamlingsShapes.mother()) {
            // Parents are looked up from entries already stored, so the bone list must name each
            // parent before its children, or this lookup finds nothing.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        this.head = parts.get("head");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (MotherOfFlamlingsShapes.Bone b : MotherOfFlamlingsShapes.mother()) {
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (MotherOfFlamlingsShapes.Box box : b.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d, CubeDeformation.f_171458_);
            }
            // Rotations in the bone list are in degrees and are turned into radians here.
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(MotherOfFlamlingsEntity e, float limb, float speed, float age, float yaw, float pitch) {
        // Every part is reset before animating, so transforms from the last frame never add up.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The part of age beyond the entity's whole tick count, used to smooth timing between
        // ticks.
        float pt = age - e.f_19797_;
        if (e.f_20919_ > 0) {
            // The death time in ticks is scaled by 50; at 10 ticks plus 0.5, the clip is sampled
            // at 525.
            KeyframeAnimations.m_232319_(this, MotherOfFlamlingsAnimations.DEATH,
                    (long) ((e.f_20919_ + pt) * 50F), 1F, CACHE);
            return;
        }
        BossAnimator.animate(this, e, pt, MotherOfFlamlingsAnimations::clip,
                // Action 1 starts without blending in; every other action blends.
                e.getAction() == 1 ? 0F : 5F);

        // Head tracking in action 0, easing in as the action ages.
        if (e.getAction() == 0) {
            // Ramps from 0 to 1 over the first 6 units of action age; at age 3 it is 0.5.
            float lead = Mth.m_14036_(e.actionAge(pt) / 6F, 0F, 1F);
            // Yaw is capped at 25 degrees, so a yaw of 40 with lead 0.5 turns the head 12.5
            // degrees.
            head.f_104204_ += Mth.m_14036_(yaw, -25F, 25F) * 0.017453292F * lead;
            // Pitch is capped at 20 degrees and halved, so full lead at pitch 20 tilts 10 degrees.
            head.f_104203_ += Mth.m_14036_(pitch, -20F, 20F) * 0.017453292F * 0.5F * lead;
        }
    }

    /** Applies the transforms of the root and of every bone from the top of the hierarchy down to {@code bone}. */
    public void applyChain(PoseStack stack, String bone) {
        root.m_104299_(stack);
        // Order matters: parents are applied before children, matching the model's own nesting.
        for (String name : chain(bone)) parts.get(name).m_104299_(stack);
    }

    /**
     * Caches each bone's root-to-bone path by name; entries are never removed.
     */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    private static String[] chain(String tail) {
        return CHAINS.computeIfAbsent(tail, t -> {
            Map<String, String> parent = new HashMap<>();
            for (MotherOfFlamlingsShapes.Bone b : MotherOfFlamlingsShapes.mother()) parent.put(b.name, b.parent);
            java.util.ArrayDeque<String> names = new java.util.ArrayDeque<>();
            // Walks up the parent links and prepends, so the path runs from the top bone down to
            // the tail; an unknown name gives a one-element path.
            for (String n = t; n != null; n = parent.get(n)) names.addFirst(n);
            return names.toArray(new String[0]);
        });
    }
}
