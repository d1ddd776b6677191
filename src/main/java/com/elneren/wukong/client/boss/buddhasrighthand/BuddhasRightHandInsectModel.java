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
 * The insect form of the Hand. Its bones come from
 * {@link BuddhasRightHandShapes#insect()} and this class looks them up by name.
 */
public class BuddhasRightHandInsectModel extends HierarchicalModel<BuddhasRightHandEntity> {

    /**
     * The parts in this file are addressed by bone name, never by a child lookup at render time.
     */
    private final ModelPart root;
    private final Map<String, ModelPart> parts;

    public BuddhasRightHandInsectModel(ModelPart root) {
        this.root = root;
        this.parts = BuddhasRightHandLayers.parts(root, BuddhasRightHandShapes.insect());
        // Cached once so wingsOnly need not look the four wings up by name on every call.
        this.wings = new ModelPart[] {part("right_wing_front"), part("left_wing_front"),
                part("right_wing_hind"), part("left_wing_hind")};
    }

    /**
     * Returns null for a name that is not a bone of BuddhasRightHandShapes.insect().
     */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(BuddhasRightHandEntity boss, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Everything below adds to part angles, so this per-part reset must run first, or offsets
        // would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // The fraction of a tick past boss.f_19797_; for example, 120.4 minus 120 gives 0.4.
        float partialTick = ageInTicks - boss.f_19797_;
        // The clip runs before the additive tweaks below, so they layer on top of it.
        BossAnimator.animate(this, boss, partialTick, BuddhasRightHandAnimations::insectClip, 4f);

        int action = boss.getAction();
        float age = boss.actionAge(partialTick);

        // Ground locomotion, only in action 0 and while not dying.
        if (action == 0 && boss.f_20919_ == 0) {
            m_267799_(BuddhasRightHandAnimations.SCUTTLE, limbSwing, limbSwingAmount, 2.2f, 2.5f);
            // Head follows the look yaw, eased in over the first ticks of the action.
            float w = Mth.m_14036_(age / 6f, 0f, 1f);
            // The yaw is clamped to ±30 degrees, and 0.017453292 converts degrees to radians. w
            // reaches 1 at age 6, so age 3 gives half the turn.
            part("head").f_104204_ += Mth.m_14036_(netHeadYaw, -30, 30) * 0.017453292F * w;
        }

        // While vomiting, the head and body turn with the sweep.
        float sweep = BuddhasRightHandEntity.vomitSweep(action, age);
        // NaN means no sweep applies to this action and age.
        if (!Float.isNaN(sweep)) {
            // A sweep of 20 degrees turns the head −16 and the body −5.
            part("head").f_104204_ += -sweep * 0.8f * 0.017453292F;
            part("body").f_104204_ += -sweep * 0.25f * 0.017453292F;
        }

        // Antennae sway constantly.
        part("right_antenna").f_104203_ += Mth.m_14031_(ageInTicks * 0.21f) * 6f * 0.017453292F;
        part("left_antenna").f_104203_ += Mth.m_14031_(ageInTicks * 0.19f + 1.3f) * 6f * 0.017453292F;
        part("right_antenna_tip").f_104204_ += Mth.m_14031_(ageInTicks * 0.30f) * 8f * 0.017453292F;
        part("left_antenna_tip").f_104204_ -= Mth.m_14031_(ageInTicks * 0.27f + 0.6f) * 8f * 0.017453292F;

        // Wings: a constant background shiver, stronger with the wing beat.
        float flutter = BuddhasRightHandAnimations.wingBeat(action, age);
        // A flutter of 0 leaves a 1.5 degree shiver; a flutter of 1 gives 23.5.
        float shiver = Mth.m_14031_(ageInTicks * 2.6f) * (1.5f + flutter * 22f) * 0.017453292F;
        // Opposite signs mirror the sides, and the hind wings move at 0.8 of the front.
        part("right_wing_front").f_104205_ += shiver;
        part("left_wing_front").f_104205_ -= shiver;
        part("right_wing_hind").f_104205_ -= shiver * 0.8f;
        part("left_wing_hind").f_104205_ += shiver * 0.8f;

        // Dead bugs curl; their legs draw up under them.
        if (boss.f_20919_ > 0) {
            // k ramps from 0 to 1 over 18 ticks, so 9 gives half the curl.
            float k = Mth.m_14036_((boss.f_20919_ + partialTick) / 18f, 0f, 1f);
            for (String side : new String[] {"right_", "left_"}) {
                // The sign flip makes the left side mirror the right.
                float s = side.equals("right_") ? 1f : -1f;
                for (String seg : new String[] {"front", "mid", "hind"}) {
                    // All six thigh and shin bones must exist, since part returns null otherwise.
                    part(side + seg + "_thigh").f_104205_ -= s * 40f * k * 0.017453292F;
                    part(side + seg + "_shin").f_104205_ -= s * 50f * k * 0.017453292F;
                }
            }
        }
    }

    private final ModelPart[] wings;

    /**
     * With {@code false} everything but the wings is shown; with {@code true}
     * the body is skipped and its non-wing children are hidden, leaving the wings.
     */
    public void wingsOnly(boolean wingsOnly) {
        // Everything on, then hide one or the other.
        root.m_171331_().forEach(p -> {
            // Both flags are restored so nothing from the previous call carries over.
            p.f_104207_ = true;
            p.f_233556_ = false;
        });
        if (!wingsOnly) {
            for (ModelPart w : wings) w.f_104207_ = false;
            return;
        }
        // Keep the wings but drop the body's own cubes and its other children.
        ModelPart segment = part("body");
        segment.f_233556_ = true;
        for (var b : BuddhasRightHandShapes.insect().bones) {
            if ("body".equals(b.parent)) {
                // Only direct children of body are tested, and any such bone with "wing" in its
                // name stays visible.
                if (!b.name.contains("wing")) part(b.name).f_104207_ = false;
            }
        }
    }

    private static final Map<String, String[]> CHAINS = new HashMap<>();

    /** The bone names from the root down to {@code bone}, cached per bone. */
    private static String[] chain(String bone) {
        // The map is static and shared by every instance, so all access goes through this lock.
        synchronized (CHAINS) {
            return CHAINS.computeIfAbsent(bone, b -> {
                var byName = new HashMap<String, String>();
                for (BuddhasRightHandShapes.Bone s : BuddhasRightHandShapes.insect().bones) {
                    byName.put(s.name, s.parent);
                }
                var out = new ArrayDeque<String>();
                // Follows parent links until a null parent, prepending each one. C under B under
                // root A gives [A, B, C].
                for (String cur = b; cur != null; cur = byName.get(cur)) out.addFirst(cur);
                return out.toArray(new String[0]);
            });
        }
    }

    /** Walks the bone chain in place, leaving {@code poseStack} at the bone. */
    public void translateTo(String bone, PoseStack poseStack) {
        // Order matters because each transform composes onto the last, root first.
        for (String b : chain(bone)) part(b).m_104299_(poseStack);
    }

    /**
     * Transforms a point given in pixels relative to {@code bone} into model
     * space, using the current pose of the bone chain.
     */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        // A fresh stack means the result excludes the entity's own world transform.
        var stack = new PoseStack();
        translateTo(bone, stack);
        // Divides by 16 to turn pixels into blocks, so 8 becomes 0.5. The pose is whatever the
        // last m_6973_ call left.
        return stack.m_85850_().m_252922_().transformPosition(
                new Vector3f(x / 16f, y / 16f, z / 16f));
    }
}
