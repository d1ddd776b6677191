/*
 * Builds the boss's mesh and posable part tree from the bones and boxes of BawLiGuhhBawShapes,
 * then poses it each frame. Every part is reset, BossAnimator applies the current action's clip,
 * and the tongue aim, idle crawl and head look are added on top. The same part tree also answers
 * where a point on a bone sits in model space, by replaying the root-to-bone transforms on a
 * PoseStack.
 */
package com.elneren.wukong.client.boss.bawliguhhbaw;

import com.elneren.wukong.boss.bawliguhhbaw.BawLiGuhhBawEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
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

import org.joml.Vector3f;

/**
 * Baw-Li-Guhh-Baw's model, built entirely from {@link BawLiGuhhBawShapes}: parts, boxes and their
 * texture regions all come from the same bone tree.
 */
public class BawLiGuhhBawModel extends HierarchicalModel<BawLiGuhhBawEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "baw_li_guhh_baw"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart whole, body, chest, head, jaw;

    /** bones() lists each parent before its children, so parts.get(bone.parent) is always set. */
    public BawLiGuhhBawModel(ModelPart root) {
        this.root = root;
        for (BawLiGuhhBawShapes.Bone bone : BawLiGuhhBawShapes.bones()) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        // These lookups run after the loop, so each name must be a bone in BawLiGuhhBawShapes or
        // the field is null.
        whole = part("whole");
        body = part("body");
        chest = part("chest");
        head = part("head");
        jaw = part("jaw");
    }

    /**
     * Returns null for a name that is not a bone.
     */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (BawLiGuhhBawShapes.Bone bone : BawLiGuhhBawShapes.bones()) {
            // Root bones hang off the mesh root. Children use the definition made earlier in this
            // loop, relying on the same parent-first order as the constructor.
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (BawLiGuhhBawShapes.Box box : bone.boxes) {
                // A grow of 0 reuses CubeDeformation.f_171458_; any other value makes a new
                // CubeDeformation of that size.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are in degrees.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes, PartPose.m_171423_(
                    bone.px, bone.py, bone.pz,
                    bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        // The texture size comes from BawLiGuhhBawShapes, the same source as each box's u and v
        // offsets.
        return LayerDefinition.m_171565_(mesh, BawLiGuhhBawShapes.TEX_W, BawLiGuhhBawShapes.TEX_H);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(BawLiGuhhBawEntity frog, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Must stay first: the steps below adjust rotations with +=.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The fraction of a tick past frog.f_19797_; for example, 120.4 - 120 gives 0.4.
        float partialTick = ageInTicks - frog.f_19797_;
        // Runs before the tongue and crawl steps, which add to the rotations it leaves.
        BossAnimator.animate(this, frog, partialTick, BawLiGuhhBawAnimations::clip, 4f);
        float age = frog.actionAge(partialTick);
        // Tongue aim {yaw, pitch, length} turns the head and chest and tips the head.
        float[] tongue = BawLiGuhhBawEntity.tongue(frog.getAction(), age);
        if (tongue != null) {
            // A tongue yaw of 40 adds 14 degrees to the head's f_104204_ and 6 degrees to the
            // chest's. A tongue[1] of 20 takes 6 degrees off the head's f_104203_. All of these
            // are converted by π/180.
            head.f_104204_ += tongue[0] * 0.35f * 0.017453292F;
            chest.f_104204_ += tongue[0] * 0.15f * 0.017453292F;
            head.f_104203_ -= tongue[1] * 0.3f * 0.017453292F;
        }
        // With no action and not dying: crawl cycle, and the head follows the look direction,
        // eased in over the first ticks.
        if (frog.getAction() == 0 && frog.f_20919_ == 0) {
            m_267799_(BawLiGuhhBawAnimations.CRAWL, limbSwing, limbSwingAmount, 1.6f, 2f);
            // blend rises from 0 to 1 over the first 6 ticks of age, giving 0.5 at age 3. There a
            // netHeadYaw of 50 is clamped to 35 and adds 17.5 degrees. A headPitch of 30 is
            // clamped to 20, halved to 10, then scaled to 5.
            float blend = Mth.m_14036_(age / 6f, 0f, 1f);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292F * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292F * 0.5f * blend;
        }
    }

    // ---- space queries ----

    private static final Map<String, String[]> CHAIN = new HashMap<>();

    /** Names from the outermost ancestor down to the bone, cached per name. */
    private static String[] chain(String bone) {
        // Built once per name and shared by every model instance, though the parent map is rebuilt
        // on each miss. The walk climbs through parents and pushes each to the front, so the bone
        // whose parent is null ends the walk and comes first.
        return CHAIN.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            for (BawLiGuhhBawShapes.Bone shape : BawLiGuhhBawShapes.bones()) {
                parents.put(shape.name, shape.parent);
            }
            ArrayDeque<String> names = new ArrayDeque<>();
            for (String name = b; name != null; name = parents.get(name)) {
                names.addFirst(name);
            }
            return names.toArray(new String[0]);
        });
    }

    /** Places {@code poseStack} at {@code bone}'s pivot in its current posed state. */
    public void translateTo(String bone, PoseStack poseStack) {
        // The root's transform goes first, then each ancestor from the outermost inward, so every
        // part's m_104299_ is applied in its parent's space. Skipping or reordering one would put
        // the point in the wrong place.
        root.m_104299_(poseStack);
        for (String name : chain(bone)) {
            parts.get(name).m_104299_(poseStack);
        }
    }

    /** A point given in pixels in {@code bone}'s posed space, returned in model space in blocks. */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        // A fresh stack makes the result relative to the model root, not the world, and it
        // reflects whatever rotations the last m_6973_ call left on the parts. Pixel inputs are
        // divided by 16, so (16, 8, 0) enters the transform as (1, 0.5, 0).
        PoseStack stack = new PoseStack();
        translateTo(bone, stack);
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }
}
