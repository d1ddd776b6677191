package com.elneren.wukong.client.boss.stonevanguard;

import com.elneren.wukong.boss.stonevanguard.StoneVanguardEntity;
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
 * Stone vanguard model. The part hierarchy is built from the bone table in
 * {@link StoneVanguardShapes}; posing uses the pile animation while dormant or
 * dying, action clips through {@link BossAnimator}, and the walk loop with head
 * look for action 0.
 */
public class StoneVanguardModel extends HierarchicalModel<StoneVanguardEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "stone_vanguard"), "main");

    /**
     * A single scratch vector shared by all instances, so animation sampling must stay on one
     * thread.
     */
    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart root;
    /** Bone names -> parts. */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart head;

    public StoneVanguardModel(ModelPart root) {
        this.root = root;
        // bones() must list every parent before its children; otherwise parts.get(bone.parent) is
        // null.
        for (StoneVanguardShapes.Bone bone : StoneVanguardShapes.bones()) {
            ModelPart parent = (bone.parent == null) ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        // The bone table must contain a bone named "head".
        this.head = part("head");
    }

    /** The part for a bone name. */
    public ModelPart part(String name) { return parts.get(name); }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        // Same rule as the constructor: parents must already be in defs.
        for (StoneVanguardShapes.Bone bone : StoneVanguardShapes.bones()) {
            PartDefinition parent = (bone.parent == null) ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (StoneVanguardShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d, CubeDeformation.f_171458_);
            }
            // Bone rest rotations are given in degrees.
            PartPose pose = PartPose.m_171423_(bone.px, bone.py, bone.pz,
                    bone.rx * 0.017453292f, bone.ry * 0.017453292f, bone.rz * 0.017453292f);
            defs.put(bone.name, parent.m_171599_(bone.name, cubes, pose));
        }
        // Box u/v offsets must fit this 256x128 texture.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public ModelPart m_142109_() { return this.root; }

    @Override
    public void m_6973_(StoneVanguardEntity boss, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every bone is reset so last frame's pose doesn't leak through.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Recover the partial tick from the interpolated age.
        float partialTicks = ageInTicks - boss.f_19797_;
        int action = boss.getAction();

        // Dormant and not acting: hold the pile pose.
        if (boss.isDormant() && action == 0) {
            // Ticks to milliseconds at 50 ms per tick; an age of 40 ticks samples at 2000 ms.
            KeyframeAnimations.m_232319_(this, StoneVanguardAnimations.PILE,
                    (long) (ageInTicks * 50f), 1f, CACHE);
            return;
        }

        BossAnimator.animate(this, boss, partialTicks, StoneVanguardAnimations::clip,
                action == 1 ? 0f : 5f);

        // While dying, blend back into the pile pose.
        if (boss.f_20919_ > 0) {
            // Reaches 1 after 16 ticks of dying; at 8 ticks t is 0.5, and smoothstep keeps it 0.5.
            float t = Mth.m_14036_((boss.f_20919_ + partialTicks) / 16f, 0f, 1f);
            t = t * t * (3f - 2f * t); // smoothstep: eases in, eases out
            // Time 0 samples the pile's first frame, weighted by t over the pose the animator just
            // set.
            KeyframeAnimations.m_232319_(this, StoneVanguardAnimations.PILE, 0L, t, CACHE);
            return;
        }

        if (action == 0) {
            m_267799_(StoneVanguardAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.4f);
            // Look input eases in over the first ticks of the action.
            float scale = Mth.m_14036_(boss.actionAge(partialTicks) / 6f, 0f, 1f);
            // Yaw is clamped to ±35 degrees. Pitch is clamped to ±20 and scaled by 0.6, so it
            // never exceeds 12 degrees.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292f * scale;
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292f * 0.6f * scale;
        }
    }

    /** Parent chains per bone, memoised. */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    /** Parent chain for a bone, root-first, memoised - this is sampled every frame. */
    private static String[] chain(String bone) {
        // A plain static map, filled on first use per bone; the chain ends with the bone itself.
        return CHAINS.computeIfAbsent(bone, name -> {
            Map<String, String> parents = new HashMap<>();
            for (StoneVanguardShapes.Bone b : StoneVanguardShapes.bones()) parents.put(b.name, b.parent);
            ArrayDeque<String> chain = new ArrayDeque<>();
            for (String cur = name; cur != null; cur = parents.get(cur)) chain.addFirst(cur);
            return chain.toArray(new String[0]);
        });
    }

    /**
     * A point in a bone's local frame (in pixels) moved into model space at the
     * current pose.
     */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        // A fresh stack, independent of the render pose, so the result is in model space.
        PoseStack pose = new PoseStack();
        root.m_104299_(pose);
        // Applied root-first so each parent's transform wraps its children, matching how the parts
        // are drawn.
        for (String name : chain(bone)) parts.get(name).m_104299_(pose);
        // Pixels to blocks; (0, 4, -2) becomes (0, 0.25, -0.125).
        return pose.m_85850_().m_252922_().transformPosition(
                new Vector3f(x / 16f, y / 16f, z / 16f));
    }
}
