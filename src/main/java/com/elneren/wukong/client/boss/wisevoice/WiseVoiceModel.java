/*
 * Builds the boss's part tree from the WiseVoiceShapes bone list and poses it each frame.
 * createLayer turns each bone's boxes, pivot and rotation into part definitions. The constructor
 * walks the same list again to look up each part by name into the parts map, so both depend on
 * bones() listing parents before children. m_6973_ first resets the tree, then applies keyframes
 * through BossAnimator, the idle walk and neck gaze, head visibility and the sine sway, in that
 * order. pointOn replays the posed tree to map a bone-local point into model space.
 */
package com.elneren.wukong.client.boss.wisevoice;

import com.elneren.wukong.boss.wisevoice.WiseVoiceEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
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

/**
 * The wise voice is built purely from {@link WiseVoiceShapes}: its bones, boxes
 * and pivots become the part tree of this model.
 */
public class WiseVoiceModel extends HierarchicalModel<WiseVoiceEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "captain_wise_voice"), "main");

    private final ModelPart root;
    /**
     * Keyed by bone name and filled in bone-list order; part() returns null for a name that is not
     * a bone.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart whole;
    public final ModelPart chest;
    public final ModelPart neck;
    public final ModelPart head;

    /** Parts given a procedural sway, with their depth. */
    private final ModelPart[] swaying;
    /**
     * Parallel to swaying: index i pairs a part with its depth, and a larger depth gives a larger
     * sway amplitude in sway().
     */
    private final int[] depth;

    public WiseVoiceModel(ModelPart root) {
        this.root = root;
        for (WiseVoiceShapes.Bone bone : WiseVoiceShapes.bones()) {
            // The parent must already be in the map; a bone listed before its parent gets null
            // here and the child lookup throws.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        whole = part("whole");
        chest = part("chest");
        neck = part("neck");
        head = part("head");

        // The map's iteration order fixes each part's index, and the index feeds the phase and
        // frequency in sway(), so a different order changes the motion.
        Map<String, Integer> sway = WiseVoiceShapes.swaying();
        swaying = new ModelPart[sway.size()];
        depth = new int[sway.size()];
        int i = 0;
        for (Map.Entry<String, Integer> entry : sway.entrySet()) {
            swaying[i] = part(entry.getKey());
            depth[i] = entry.getValue();
            i++;
        }
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        List<WiseVoiceShapes.Bone> bones = WiseVoiceShapes.bones();

        // Bones are listed parents-first, so each attaches to an already-built def
        for (WiseVoiceShapes.Bone bone : bones) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            var cubes = CubeListBuilder.m_171558_();
            for (WiseVoiceShapes.Box box : bone.boxes) {
                // A grow of 0 reuses the shared CubeDeformation constant; any other value inflates
                // the box by that amount.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Shape rotations are in degrees; multiplying by 0.017453292 (π/180) gives the radians
            // the pose expects, e.g. 90 becomes about 1.571.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292f, bone.ry * 0.017453292f, bone.rz * 0.017453292f)));
        }
        // Every box's u, v offset must fit inside this 256 by 256 texture sheet.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(WiseVoiceEntity captain, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The neck and sway code below only add to rotations, so each frame must start from a
        // freshly reset pose or the offsets would pile up.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The fraction of the current tick, e.g. ageInTicks 100.4 with a tick count of 100 gives
        // 0.4.
        float pt = ageInTicks - captain.f_19797_;
        BossAnimator.animate(this, captain, pt, WiseVoiceAnimations::clip, 5f);

        if (captain.getAction() == 0
                && captain.f_20919_ == 0) {
            // walk cycle, and ease the neck toward the look direction
            float gaze = Mth.m_14036_(captain.actionAge(pt) / 8f, 0f, 1f);
            m_267799_(WiseVoiceAnimations.WALK, limbSwing, limbSwingAmount, 1f, 3f);
            // Yaw is clamped to ±30 degrees and 45% of it is applied, so at full gaze the neck
            // turns at most 13.5 degrees; pitch below is capped at 8.
            neck.f_104204_ += Mth.m_14036_(netHeadYaw, -30f, 30f) * 0.017453292f * 0.45f * gaze;
            neck.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292f * 0.40f * gaze;
        }

        // The head is hidden while the orb is out, because the renderer draws the same part by
        // itself as the floating orb.
        head.f_104207_ = !captain.isOrbOut();
        sway(captain, ageInTicks, limbSwingAmount);
    }

    /**
     * Continuous motion on top of the keyframes: a sum of sines per swaying part,
     * on two axes at different frequencies, added to the current pose.
     */
    private void sway(WiseVoiceEntity captain, float age, float moving) {
        // Ranges from 1 when still to 2.5 at full limb swing, e.g. a swing amount of 0.4 gives
        // 1.6; the listed actions force the maximum.
        float stir = 1f + Mth.m_14036_(moving, 0f, 1f) * 1.5f;
        int action = captain.getAction();
        if (action == 14
                || action == 18
                || action == 25
                || action == 3) {
            stir = 2.5f;
        }
        for (int i = 0; i < swaying.length; i++) {
            ModelPart part = swaying[i];
            // The frequency cycles through four values from 0.07 to 0.103 by i % 4, and each index
            // is offset by 1.9 radians, e.g. i = 5 runs at 0.081 from an offset of 9.5.
            float phase = age * (0.07f + (i % 4) * 0.011f) + i * 1.9f;
            // At stir 1, depth 0 sways by 0.04 radians and depth 2 by 0.11.
            float amount = (0.04f + 0.035f * depth[i]) * stir;
            part.f_104203_ += Mth.m_14031_(phase) * amount;
            // The second axis runs at 0.83 times the frequency, shifted by 1.3, at 80% of the
            // amplitude, so the two axes drift out of step.
            part.f_104205_ += Mth.m_14031_(phase * 0.83f + 1.3f) * amount * 0.8f;
        }
    }

    /**
     * Model-space point (in blocks) for a local point on a bone (in pixels), from
     * the model's own current pose.
     */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        PoseStack stack = new PoseStack();
        // Applies root and then every ancestor from the top down, composing transforms the way
        // rendering does; the result reflects whatever pose m_6973_ last set.
        root.m_104299_(stack);
        for (String name : chain(bone)) {
            parts.get(name).m_104299_(stack);
        }
        // Bone-local coordinates are in pixels, 16 to a block.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }

    /**
     * Static cache of ancestor chains by bone name, shared by all instances and computed once per
     * name.
     */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    private static String[] chain(String bone) {
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            for (WiseVoiceShapes.Bone shape : WiseVoiceShapes.bones()) {
                parents.put(shape.name, shape.parent);
            }
            ArrayDeque<String> names = new ArrayDeque<>();
            // Follows parent links until the root's null parent, pushing each name to the front,
            // e.g. c with parent b and grandparent a gives [a, b, c].
            for (String name = b; name != null; name = parents.get(name)) {
                names.addFirst(name);
            }
            return names.toArray(new String[0]);
        });
    }
}
