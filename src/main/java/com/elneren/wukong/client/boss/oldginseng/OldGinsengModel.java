package com.elneren.wukong.client.boss.oldginseng;

import com.elneren.wukong.boss.oldginseng.OldGinsengEntity;
import com.elneren.wukong.client.boss.BossAnimator;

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
 * Model of the old ginseng guai, built from the bone list in
 * {@link OldGinsengShapes}.
 *
 * <p>Procedural layer (in {@link #m_6973_}): after the action keyframes, the
 * beard, whiskers and back hair hang against the body's forward lean, leaves
 * and stems sway on separate timers, and the front skirt lifts with the right
 * thigh.
 */
public class OldGinsengModel extends HierarchicalModel<OldGinsengEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "old_ginseng_guai"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public OldGinsengModel(ModelPart root) {
        this.root = root;
        fill(root, OldGinsengShapes.boss(), parts);
    }

    static void fill(ModelPart root, List<OldGinsengShapes.Bone> tree, Map<String, ModelPart> parts) {
        for (OldGinsengShapes.Bone b : tree) {
            // Parents must come before their children in the bone list, or parts.get returns null
            // and the child lookup fails. A repeated name overwrites the earlier entry.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
    }

    static net.minecraft.client.model.geom.builders.LayerDefinition layer(
            List<OldGinsengShapes.Bone> tree, int tw, int th) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (OldGinsengShapes.Bone b : tree) {
            // The same parent-first ordering applies here, and the bone names become the part
            // names that fill later looks up.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder boxes = CubeListBuilder.m_171558_();
            for (OldGinsengShapes.Box s : b.boxes) {
                // A grow of 0 uses the shared no-deformation constant; any other value inflates
                // the box by that amount.
                boxes.m_171514_(s.u, s.v).m_171555_(s.mirror)
                        .m_171488_(s.x, s.y, s.z, s.w, s.h, s.d,
                                s.grow == 0F ? CubeDeformation.f_171458_ : new CubeDeformation(s.grow));
            }
            // Bone rotations are stored in degrees; 0.017453292 is π/180, so 90 becomes about
            // 1.5708 radians.
            defs.put(b.name, parent.m_171599_(b.name, boxes, PartPose.m_171423_(
                    b.px, b.py, b.pz,
                    b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        return net.minecraft.client.model.geom.builders.LayerDefinition.m_171565_(mesh, tw, th);
    }

    public static net.minecraft.client.model.geom.builders.LayerDefinition createLayer() {
        return layer(OldGinsengShapes.boss(), 256, 128);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(OldGinsengEntity guai, float walkPos, float walkSpeed, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // 1. Enter this frame's pose from identity.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // 2. Action keyframes, driven off the tick count.
        float partial = ageInTicks - guai.f_19797_;
        // Keyframes come before the procedural steps below, so those steps add onto the keyframed
        // pose.
        BossAnimator.animate(this, guai, partial, OldGinsengAnimations::clip, 5F);
        float age = guai.actionAge(partial);

        ModelPart head = part("head");

        // 3. Locomotion sway + look-at (passive frames only).
        if (guai.getAction() == 0 && guai.f_20919_ == 0) {
            m_267799_(OldGinsengAnimations.STAGGER_WALK, walkPos, walkSpeed, 1.4F, 2.0F);
            // The look-at eases in over the first 6 ticks of the action; at age 3 it has half
            // strength.
            float face = Mth.m_14036_(age / 6F, 0F, 1F);
            // Yaw is capped at ±40 degrees and pitch at ±20 degrees (then halved) before
            // conversion to radians.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40F, 40F) * 0.017453292F * face;
            head.f_104203_ += Mth.m_14036_(headPitch, -20F, 20F) * 0.017453292F * 0.5F * face;
        }

        // 4. Procedural accessories: one additive contribution each; hanging
        // parts swing back against the body's forward lean beyond its rest lean.
        ModelPart chest = part("chest");
        // Every name used below must exist in OldGinsengShapes.boss(), because part returns null
        // for unknown names.
        ModelPart belly = part("belly");
        float tipForward = chest.f_104203_ + belly.f_104203_ + head.f_104203_
                + part("whole").f_104203_;
        // This rest lean is 6 degrees (π/30); only lean beyond it swings the hanging parts.
        float idle = 0.10471976F;
        // The lean is clamped to ±1.2 radians. For example, a total lean of 0.5 gives a tip of
        // about 0.395, which moves the beard by about -0.336 before its sway.
        float tip = Mth.m_14036_(tipForward - idle, -1.2F, 1.2F);

        // beard and whiskers
        part("beard").f_104203_ += -tip * 0.85F + Mth.m_14031_(ageInTicks * 0.08F) * 0.05F;
        // The phase offsets of 1 and 2 keep the two whiskers from swinging in step.
        part("right_whisker").f_104203_ += -tip * 0.8F
                + Mth.m_14031_(ageInTicks * 0.09F + 1F) * 0.05F;
        part("left_whisker").f_104203_ += -tip * 0.8F
                + Mth.m_14031_(ageInTicks * 0.09F + 2F) * 0.05F;
        // back hair tail
        part("hair_back").f_104203_ += -tip * 0.6F + Mth.m_14031_(ageInTicks * 0.07F) * 0.06F;
        // leaves: sway + stem bob (separate timers)
        part("leaves").f_104204_ += Mth.m_14031_(ageInTicks * 0.05F) * 0.08F;
        // The separate rates and the 1.3 phase offset keep the two stems out of step.
        part("plant").f_104205_ += Mth.m_14031_(ageInTicks * 0.06F) * 0.04F;
        part("plant2").f_104205_ += Mth.m_14031_(ageInTicks * 0.06F + 1.3F) * 0.05F;
        // front skirt follows the right thigh's forward swing
        part("skirt_front").f_104203_ += net.minecraft.util.Mth.m_14036_(
                -part("right_thigh").f_104203_ * 0.4F, -0.2F, 0.6F);
    }
}
