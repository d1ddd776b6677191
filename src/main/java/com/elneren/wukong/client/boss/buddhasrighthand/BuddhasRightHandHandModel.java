package com.elneren.wukong.client.boss.buddhasrighthand;

import com.elneren.wukong.boss.buddhasrighthand.BuddhasRightHandEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * The Hand, hierarchical so that each bone can be posed on its own and walked with
 * {@link #translateTo}.
 */
public class BuddhasRightHandHandModel extends HierarchicalModel<BuddhasRightHandEntity> {

    private final ModelPart root;
    private final Map<String, ModelPart> parts;

    public BuddhasRightHandHandModel(ModelPart root) {
        this.root = root;
        // Parts are keyed by bone name. Every name used in this class must be a bone of the hand
        // shape.
        this.parts = BuddhasRightHandLayers.parts(root, BuddhasRightHandShapes.hand());
    }

    public ModelPart part(String name) {
        return this.parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(BuddhasRightHandEntity boss, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Every pose is reset first because the steps below add to the rotations. Without the
        // reset, offsets would pile up every frame.
        this.root.m_171331_().forEach(ModelPart::m_233569_);

        // The whole tick count is removed to leave just the fraction of the current tick.
        float partialTick = ageInTicks - boss.f_19797_;

        BossAnimator.animate(this, boss, partialTick, BuddhasRightHandAnimations::handClip, 4.0F);

        // A slight twitch in the fingers on top of the clip.
        float twitch = Mth.m_14031_(ageInTicks * 0.11F) * 3.0F;
        // 0.017453292 is π/180, turning these degree offsets into radians.
        part("index_2").f_104203_ += twitch * 0.017453292F;
        part("ring_2").f_104203_ -= twitch * 0.7F * 0.017453292F;
        part("little_3").f_104203_ += Mth.m_14031_(ageInTicks * 0.17F + 1.0F) * 4.0F * 0.017453292F;
    }

    /**
     * Poses the hand on its own, between open and clenched.
     *
     * @param ageInTicks the clock driving the idle sway
     * @param flight     0 for an open hand, 1 for a clenched fist
     */
    public void poseOnTail(float ageInTicks, float flight) {
        // Reset for the same reason as setupAnim, since everything below is added on.
        this.root.m_171331_().forEach(ModelPart::m_233569_);

        // All four fingers, each carrying a little lazy sway of its own.
        String[] fingers = {"index", "middle", "ring", "little"};
        for (int i = 0; i < fingers.length; i++) {
            float lazy = Mth.m_14031_(ageInTicks * 0.09F + i) * 4.0F;

            // At flight 0 the first joint sits at 10 degrees plus the sway. At flight 1 it sits at
            // -82.
            part(fingers[i] + "_1").f_104203_ += Mth.m_14179_(flight, 10.0F + lazy, -82.0F) * 0.017453292F;
            part(fingers[i] + "_2").f_104203_ += Mth.m_14179_(flight, 6.0F, -88.0F) * 0.017453292F;
            part(fingers[i] + "_3").f_104203_ += Mth.m_14179_(flight, -10.0F, -64.0F) * 0.017453292F;

            // Open fingers splay; the fist closes them together.
            part(fingers[i] + "_1").f_104205_ += Mth.m_14179_(flight, (i - 1.5F) * -5.0F, 0.0F) * 0.017453292F;
        }

        // The thumb folds over them.
        part("thumb").f_104203_ += Mth.m_14179_(flight, 10.0F, -52.0F) * 0.017453292F;
        part("thumb").f_104205_ += Mth.m_14179_(flight, 10.0F, -22.0F) * 0.017453292F;
        part("thumb_tip").f_104203_ += Mth.m_14179_(flight, 0.0F, -40.0F) * 0.017453292F;
    }

    // -- Pose transforms ------------------------------------------------------------------

    /** Bone names from the root down to each bone, cached per bone for {@link #translateTo}. */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    /**
     * The cache is a plain HashMap shared across threads, hence the lock. The walk stops at a null
     * parent, so the parent links must form a tree without cycles.
     */
    private static String[] chain(String bone) {
        synchronized (CHAINS) {
            return CHAINS.computeIfAbsent(bone, b -> {
                Map<String, String> parents = new HashMap<>();
                for (BuddhasRightHandShapes.Bone shape : BuddhasRightHandShapes.hand().bones) {
                    parents.put(shape.name, shape.parent);
                }

                ArrayDeque<String> names = new ArrayDeque<>();
                for (String name = b; name != null; name = parents.get(name)) {
                    names.addFirst(name);
                }
                return names.toArray(new String[0]);
            });
        }
    }

    /**
     * Applies the pose of {@code bone} (everything above it plus the bone itself) to the stack.
     */
    public void translateTo(String bone, PoseStack poseStack) {
        // Root-first order matters because each bone's transform applies in its parent's space.
        // bone must name a bone of the hand.
        for (String name : chain(bone)) {
            this.parts.get(name).m_104299_(poseStack);
        }
    }

    /**
     * A point given in model units (1 block = 16) on a bone, transformed into the model's space.
     */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        // A fresh stack keeps the result in model space, independent of any render stack. At 16
        // units per block, x = 8 becomes 0.5.
        PoseStack stack = new PoseStack();
        translateTo(bone, stack);
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F));
    }
}
