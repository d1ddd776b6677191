/*
 * Builds Lingxuzi's mesh from the bone and box list in LingxuziShapes and poses it on every frame.
 * createLayer turns each bone into a part definition under its parent, and the constructor walks
 * the same list to look up those parts by name. Each setup call first runs m_233569_ on every part
 * and then lets BossAnimator apply the clip for the current action. While the boss is idle and
 * alive it adds the walk cycle and head look, and in every state it finishes with procedural tail
 * and fur sway. pointOn replays a bone's ancestor chain through a fresh PoseStack to find where a
 * pixel on that bone sits in model space.
 */
package com.elneren.wukong.client.boss.lingxuzi;

import com.elneren.wukong.boss.lingxuzi.LingxuziEntity;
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
 * Lingxuzi's model, built from the bones in {@link LingxuziShapes}.
 */
public class LingxuziModel extends HierarchicalModel<LingxuziEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "lingxuzi"), "main");

    private final ModelPart root;
    /**
     * Each bone's part, keyed by bone name; the constructor fills it in list order, so it is
     * complete only once construction ends.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    // The bones animation and helpers reach by name.
    public final ModelPart whole;
    public final ModelPart chest;
    public final ModelPart neck;
    public final ModelPart head;
    public final ModelPart jaw;
    private final ModelPart[] tail;
    private final ModelPart[] fringes;

    public LingxuziModel(ModelPart root) {
        this.root = root;
        // Look every part up through the shape list's hierarchy.
        for (LingxuziShapes.Bone bone : LingxuziShapes.bones()) {
            // LingxuziShapes.bones() must list every parent before its children; otherwise
            // parts.get returns null here and the child lookup throws.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        whole = part("whole");
        chest = part("chest");
        neck = part("neck");
        head = part("head");
        jaw = part("jaw");
        tail = new ModelPart[]{part("tail1"), part("tail2"), part("tail3")};
        // Any part whose name contains one of these five words joins the sway. The array follows
        // the HashMap's iteration order, and that order sets each part's phase in sway.
        fringes = parts.entrySet().stream()
                .filter(e -> e.getKey().contains("fringe") || e.getKey().contains("ruff")
                        || e.getKey().contains("cheek") || e.getKey().contains("bib")
                        || e.getKey().contains("mane"))
                .map(Map.Entry::getValue).toArray(ModelPart[]::new);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    /** The mesh, generated from the shape list. */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();

        List<LingxuziShapes.Bone> bones = LingxuziShapes.bones();
        for (LingxuziShapes.Bone bone : bones) {
            // The same parent-first rule as in the constructor applies: defs must already hold the
            // parent when a child is reached.
            PartDefinition parent = bone.parent == null
                    ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (LingxuziShapes.Box box : bone.boxes) {
                // Each box carries its own u and v and its mirror flag. A grow of zero reuses the
                // CubeDeformation constant instead of allocating a new deformation.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0f ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are kept in degrees and multiplied by pi/180 here, so 90 becomes
            // about 1.5708 radians.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(LingxuziEntity wolf, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every later step adds to the part rotations with += rather than setting them, so this
        // per-part call comes before the animator and the sway.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // ageInTicks runs past wolf.f_19797_ by the partial tick; subtracting leaves that fraction
        // for the animator and the head-look blend.
        float partialTick = ageInTicks - wolf.f_19797_;
        BossAnimator.animate(this, wolf, partialTick, a -> LingxuziAnimations.clipFor(wolf, a), 4f);

        // Walk and head look only while idle and alive.
        if (wolf.getAction() == 0 && wolf.f_20919_ == 0) {
            // The head look fades in over the first 6 ticks of the idle action.
            float blend = Mth.m_14036_(wolf.actionAge(partialTick) / 6f, 0f, 1f);
            m_267799_(LingxuziAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.5f);

            // The look yaw is clamped to 35 degrees and split 0.6 to the head and 0.3 to the neck.
            // For example, a netHeadYaw of 50 with blend 0.5 gives the head 35*0.6*0.5 = 10.5
            // degrees and the neck 5.25 degrees, both in radians.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292F * 0.6f * blend;
            neck.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292F * 0.3f * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292F * 0.5f * blend;
        }
        sway(wolf, ageInTicks, limbSwingAmount);
    }

    /** Idle sway of the tail and fur, stronger while moving. */
    private void sway(LingxuziEntity wolf, float age, float moving) {
        // Clamps limbSwingAmount to 0..1, so the extra sway caused by moving stops growing beyond
        // a full stride.
        float run = Mth.m_14036_(moving, 0f, 1f);

        for (int i = 0; i < tail.length; i++) {
            float phase = age * 0.11f - i * 0.7f;
            // The yaw swing grows toward the tip, with amplitudes of 0.10, 0.15 and 0.20 radians
            // for segments 0 to 2. Each segment lags the one before it by 0.7 in phase, so a wave
            // runs along the tail.
            tail[i].f_104204_ += Mth.m_14031_(phase) * (0.10f + 0.05f * i);
            // At run = 1 the segments pitch an extra 0.12, 0.24 and 0.36 radians, so the tail
            // bends more toward its tip while the boss moves.
            tail[i].f_104203_ += Mth.m_14031_(age * 0.07f - i * 0.5f) * 0.04f - run * 0.12f * (i + 1);
        }

        for (int i = 0; i < fringes.length; i++) {
            ModelPart fringe = fringes[i];
            // (i % 5) gives five distinct speeds, from 0.13 to 0.178, and the 1.37 offset per
            // index keeps neighbouring parts out of step.
            float phase = age * (0.13f + (i % 5) * 0.012f) + i * 1.37f;
            // The run term both widens the swing, from 0.05 to 0.13 radians, and adds a constant
            // 0.10 radian lift while moving.
            fringe.f_104203_ += Mth.m_14031_(phase) * (0.05f + run * 0.08f) + run * 0.10f;
            fringe.f_104205_ += Mth.m_14031_(phase * 0.8f + 1.1f) * 0.03f;
        }
    }

    /** Position in model space of a point given in pixels on a bone. */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        // Starts from an identity pose and applies the root and then each bone from the outermost
        // ancestor inward, so the result excludes the renderer's scale and the entity's placement
        // in the world.
        PoseStack pose = new PoseStack();
        root.m_104299_(pose);
        for (String ancestor : chain(bone)) {
            parts.get(ancestor).m_104299_(pose);
        }
        // Divides by 16 to turn pixels into model units; for example, y = 8 becomes 0.5.
        return pose.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }

    /**
     * Static cache of ancestor chains per bone name, filled lazily and shared by all instances.
     */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    /** The bone's ancestors and the bone itself, root first. */
    private static String[] chain(String bone) {
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            for (LingxuziShapes.Bone shape : LingxuziShapes.bones()) parents.put(shape.name, shape.parent);
            ArrayDeque<String> names = new ArrayDeque<>();
            // Follows parent links until it reaches null, pushing each name to the front. For
            // example, if jaw's parent is head and head's parent is whole, the chain is whole,
            // head, jaw. A name missing from the shape list yields only itself, and parts.get then
            // returns null in pointOn.
            for (String name = b; name != null; name = parents.get(name)) names.addFirst(name);
            return names.toArray(new String[0]);
        });
    }
}
