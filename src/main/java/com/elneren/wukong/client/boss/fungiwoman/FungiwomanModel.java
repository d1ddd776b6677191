/*
 * Builds and poses the boss's bone hierarchy from the bone list in FungiwomanShapes. createLayer
 * turns that list into a mesh of parent-linked parts. The constructor indexes the baked parts by
 * name and records each bone's chain of ancestors. The per-frame pose method applies the animation
 * clips and walk cycle, then layers time-based sway on the strands. point walks a recorded chain
 * to turn a pixel offset on a bone into a model-space position, so it reflects the pose last set.
 */
package com.elneren.wukong.client.boss.fungiwoman;

import com.elneren.wukong.boss.fungiwoman.FungiwomanEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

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

public class FungiwomanModel extends HierarchicalModel<FungiwomanEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "fungiwoman"), "main");

    private static final float FRILL_REST_X = 0.13962634f;
    private static final int RIM_THREADS = 10;

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final Map<String, List<ModelPart>> chains = new HashMap<>();

    public FungiwomanModel(ModelPart root) {
        this.root = root;
        for (FungiwomanShapes.Bone bone : FungiwomanShapes.model()) {
            // The bone list must name every parent before its children, or parts.get returns null
            // here.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            ModelPart part = parent.m_171324_(bone.name);
            parts.put(bone.name, part);
            // Each chain is a copy of the parent's chain with this part added, so it runs from the
            // top bone down; a bone B under a top-level bone A gets [A, B].
            List<ModelPart> chain = new ArrayList<>(bone.parent == null ? List.of() : chains.get(bone.parent));
            chain.add(part);
            chains.put(bone.name, chain);
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (FungiwomanShapes.Bone bone : FungiwomanShapes.model()) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cube = CubeListBuilder.m_171558_();
            for (FungiwomanShapes.Box box : bone.boxes) {
                // the texture-sized cube is grown to the real size, centred so the surface stays put
                float gx = (box.w - box.tw) * 0.5f;
                float gy = (box.h - box.th) * 0.5f;
                float gz = (box.d - box.td) * 0.5f;
                cube.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x + gx, box.y + gy, box.z + gz,
                                box.tw, box.th, box.td, new CubeDeformation(gx, gy, gz));
            }
            // Bone rotations are stored in degrees and converted to radians here.
            defs.put(bone.name, parent.m_171599_(bone.name, cube,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292f, bone.ry * 0.017453292f, bone.rz * 0.017453292f)));
        }
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** Looks up a bone's model part by name. */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /** Model-space position of a point (in model pixels) on a posed bone, or null for an unknown bone. */
    public Vector3f point(String bone, float x, float y, float z) {
        List<ModelPart> chain = chains.get(bone);
        if (chain == null) {
            return null;
        }
        // The stack applies the root's transform first, then each part of the chain in order.
        // Dividing by 16 turns model pixels into blocks. The renderer's scale and sink offset are
        // not included.
        PoseStack stack = new PoseStack();
        root.m_104299_(stack);
        for (ModelPart part : chain) {
            part.m_104299_(stack);
        }
        return stack.m_85850_().m_252922_()
                .transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }

    @Override
    public void m_6973_(FungiwomanEntity fungiwoman, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // This runs before the clips and before the += offsets below, which all build on the state
        // it leaves.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Recovers the partial tick; for example, ageInTicks 120.4 with a tick count of 120 gives
        // 0.4.
        float pt = ageInTicks - fungiwoman.f_19797_;
        BossAnimator.animate(this, fungiwoman, pt, FungiwomanAnimations::clip, 4f);
        float actionAge = fungiwoman.actionAge(pt);
        ModelPart head = part("head");
        if (fungiwoman.getAction() == 0 && fungiwoman.f_20919_ == 0) {
            m_267799_(FungiwomanAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.2f);
            // head follows the look direction, eased in over the first ticks of the action
            float track = Mth.m_14036_(actionAge / 6f, 0f, 1f);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292f * track;
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292f * 0.5f * track;
        }

        // secondary motion: strands move on top of the animated rig
        ModelPart frill = part("frill");
        // This must be read after the clips have posed the frill. storyTilt is the frill's x
        // rotation beyond rest; for example, 0.34 rad gives 0.2, which each rim thread then
        // subtracts.
        float storyTilt = frill.f_104203_ - FRILL_REST_X;
        for (int i = 0; i < RIM_THREADS; i++) {
            // threads cancel the frill's tilt away from rest so they keep hanging
            ModelPart rim = part("rim_hypha_" + i);
            rim.f_104203_ -= storyTilt;
            rim.f_104205_ += Mth.m_14031_(ageInTicks * 0.1f + i * 0.9f) * 0.08f;
        }
        // beard flutters
        part("beard").f_104203_ += Mth.m_14031_(ageInTicks * 0.11f) * 0.08f;
        // manes sway independently
        part("right_mane").f_104203_ += Mth.m_14031_(ageInTicks * 0.10f + 0.5f) * 0.07f;
        part("left_mane").f_104203_ += Mth.m_14031_(ageInTicks * 0.10f + 1.5f) * 0.07f;
        // side hyphae drift
        part("right_hypha").f_104205_ += Mth.m_14031_(ageInTicks * 0.09f) * 0.1f;
        part("left_hypha").f_104205_ -= Mth.m_14031_(ageInTicks * 0.09f + 1.2f) * 0.1f;
        // rags sway and trail the thighs
        part("right_rag").f_104203_ += Mth.m_14031_(ageInTicks * 0.13f) * 0.06f
                + Mth.m_14036_(-part("right_thigh").f_104203_ * 0.3f - 0.3f, -0.4f, 0.4f);
        part("left_rag").f_104203_ += Mth.m_14031_(ageInTicks * 0.13f + 0.8f) * 0.06f
                + Mth.m_14036_(-part("left_thigh").f_104203_ * 0.3f - 0.3f, -0.4f, 0.4f);
        // rings quiver
        for (int i = 0; i < 5; i++) {
            // The two sides use different phase steps, so the rings quiver out of step. All ten
            // ring parts must exist in the bone list, or part returns null.
            part("ring_r_" + i).f_104205_ += Mth.m_14031_(ageInTicks * 0.2f + i * 1.7f) * 0.12f;
            part("ring_l_" + i).f_104205_ += Mth.m_14031_(ageInTicks * 0.2f + i * 1.3f + 0.6f) * 0.12f;
        }
    }
}
