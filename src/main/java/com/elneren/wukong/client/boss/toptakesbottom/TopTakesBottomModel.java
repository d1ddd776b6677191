/*
 * Builds and animates a jointed boss skeleton from the bone list in
 * TopTakesBottomShapes.bones(look). createLayer turns that list into a mesh definition, and the
 * constructor pulls the baked parts back out of the root by name into a lookup map. Each frame,
 * m_6973_ resets the parts and lets BossAnimator apply the clip chosen for the entity's action and
 * form. When the entity is idle it then layers a walk cycle and head look on top, and it always
 * adds sway to hanging bones. translateTo replays the root-to-bone transforms onto a PoseStack,
 * using parent chains cached per look and bone in a static map.
 */
package com.elneren.wukong.client.boss.toptakesbottom;

import com.elneren.wukong.boss.toptakesbottom.TopTakesBottomYaksha;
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

/**
 * TopTakesBottomModel — programmatically generated, hierarchically connected.
 *
 * <p>The skeleton is built entirely in code from {@link TopTakesBottomShapes},
 * so every part is a real child of the chain above.</p>
 */
public class TopTakesBottomModel extends HierarchicalModel<TopTakesBottomYaksha> {

    public static final ModelLayerLocation HUSBAND_LAYER =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "top_takes_bottom"), "main");
    public static final ModelLayerLocation WIFE_LAYER =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "bottom_takes_top"), "main");

    /**
     * Selects which bone list this instance was built from; the sway code and the chain cache both
     * depend on it.
     */
    private final TopTakesBottomShapes.Look look;
    private final ModelPart root;
    /**
     * Filled in bone-list order, so bones(look) must list each parent before its children, or
     * parts.get(bone.parent) yields null.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart head;
    public final ModelPart sword;

    public TopTakesBottomModel(ModelPart root, TopTakesBottomShapes.Look look) {
        this.root = root;
        this.look = look;
        // Each bone's part is looked up under its already-resolved parent by the bone's name,
        // mirroring the tree that createLayer built.
        for (TopTakesBottomShapes.Bone bone : TopTakesBottomShapes.bones(look)) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        this.head = part("head");
        this.sword = part("sword");
    }

    public ModelPart part(String name) { return parts.get(name); }

    /** Builds the per-look LayerDefinition with the hierarchical skeleton. */
    public static LayerDefinition createLayer(TopTakesBottomShapes.Look look) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (TopTakesBottomShapes.Bone bone : TopTakesBottomShapes.bones(look)) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (TopTakesBottomShapes.Box b : bone.boxes) {
                // A grow of 0 uses the shared default deformation; any other value inflates the
                // box by that amount.
                cubes.m_171514_(b.u, b.v).m_171555_(b.mirror)
                    .m_171488_(b.x, b.y, b.z, b.w, b.h, b.d,
                        b.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(b.grow));
            }
            // Bone rotations are stored in degrees and converted here, e.g. rx 90 becomes about
            // 1.5708 radians.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                PartPose.m_171423_(bone.px, bone.py, bone.pz,
                    bone.rx * 0.017453292f, bone.ry * 0.017453292f, bone.rz * 0.017453292f)));
        }
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(TopTakesBottomYaksha entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The += adjustments below add to whatever the parts already hold, so every part is reset
        // first each frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // The fraction of a tick past the entity's whole tick count, e.g. ageInTicks 120.4 with
        // f_19797_ 120 gives 0.4.
        float partial = ageInTicks - entity.f_19797_;
        boolean draw = entity.getForm() == 1;

        BossAnimator.animate(this, entity, partial,
            action -> TopTakesBottomAnimations.clip(action, draw), 4f);

        int action = entity.getAction();
        float age = entity.actionAge(partial);

        // The walk cycle and head look are added only while action is 0, the form is not 1, and
        // f_20919_ is zero.
        if (action == 0 && !draw && entity.f_20919_ == 0) {
            m_267799_(TopTakesBottomAnimations.WALK, limbSwing, limbSwingAmount, 2.2f, 2.5f);
            // Ramps head tracking in over the first 6 ticks of the action, e.g. age 3 gives 0.5.
            float fade = Mth.m_14036_(age / 6f, 0f, 1f);
            // Yaw is clamped to ±40 degrees before conversion, e.g. netHeadYaw 60 at fade 0.5 adds
            // about 0.349 radians.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292f * fade;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292f * 0.6f * fade;
        }

        sword.f_104207_ = !entity.swordOut();

        // A slow sine of amplitude 0.06 radians with a period of about 70 ticks (2π / 0.09),
        // shared by the hanging bones below.
        float sway = Mth.m_14031_(ageInTicks * 0.09f) * 0.06f;
        if (look == TopTakesBottomShapes.Look.HUSBAND) {
            ModelPart beard = part("beard");
            // Subtracting half the head pitch makes the beard partly counter the head's nod.
            beard.f_104203_ += sway - head.f_104203_ * 0.5f;
            beard.f_104205_ += Mth.m_14031_(ageInTicks * 0.07f) * 0.05f;
            for (String s : new String[] {"right_", "left_"}) {
                ModelPart st = part(s + "strand");
                st.f_104203_ += sway * 0.8f - head.f_104203_ * 0.7f;
            }
        } else {
            ModelPart tail = part("tail");
            tail.f_104203_ += sway - head.f_104203_ * 0.4f;
            part("back_flap").f_104203_ += -sway;
        }
        ModelPart flap = part("flap");
        // Read after the clip and walk cycle have posed the thighs, so the more negative thigh
        // rotation of this frame is used.
        float legDip = Math.min(part("right_thigh").f_104203_, part("left_thigh").f_104203_);
        // Extra lift only once legDip goes below -0.35, e.g. -0.75 adds (0.75 - 0.35) × 0.8 =
        // 0.32.
        flap.f_104203_ += sway * 1.2f + Math.max(0f, -legDip - 0.35f) * 0.8f;
    }

    // Cached parent chains per (look, bone): the parent structure is fixed for
    // the lifetime of a skeleton, so resolving it once avoids rebuilding maps
    // every frame.
    private static final Map<TopTakesBottomShapes.Look, Map<String, String[]>> CHAINS = new HashMap<>();

    /** Parent chain of {@code bone}, root-most first, bone last (cached). */
    private String[] chain(String bone) {
        // Static and shared by every instance, so access is locked; entries are keyed by look
        // because each look has its own bone tree.
        synchronized (CHAINS) {
            return CHAINS.computeIfAbsent(look, l -> new HashMap<>())
                .computeIfAbsent(bone, b -> {
                    Map<String, String> par = new HashMap<>();
                    for (TopTakesBottomShapes.Bone bo : TopTakesBottomShapes.bones(look))
                        par.put(bo.name, bo.parent);
                    ArrayDeque<String> dq = new ArrayDeque<>();
                    String cur = b;
                    // Follows parent links until a root-level bone, whose parent is null, pushing
                    // each to the front, e.g. hand→null with sword→hand gives [hand, sword].
                    while (cur != null) { dq.addFirst(cur); cur = par.get(cur); }
                    return dq.toArray(new String[0]);
                });
        }
    }

    /**
     * Applies the parent-child transform chain from the root down to {@code bone}
     * onto {@code pose}, leaving it in {@code bone}'s local model space.
     */
    public void translateTo(String bone, PoseStack pose) {
        // Transforms compose in order, so the root goes first and then each bone from root-most
        // down.
        root.m_104299_(pose);
        for (String n : chain(bone)) parts.get(n).m_104299_(pose);
    }

}
