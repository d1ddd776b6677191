/*
 * Builds the boss model's bone tree from the FubanShapes table and poses it each frame.
 * createLayer turns each table entry into a part with its boxes and rest pose, and the constructor
 * finds the same names again so part can fetch bones by name. A dying entity is driven by the
 * death clip alone; otherwise the shared boss animator runs, then walking, head look and fringe
 * sway are added on top. pointOn follows a bone's parent chain to turn a local offset into a
 * model-space position.
 */
package com.elneren.wukong.client.boss.fuban;

import com.elneren.wukong.boss.fuban.FubanEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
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
 * The Fuban model, built bone by bone from the {@link FubanShapes} table.
 * Bones are looked up by name so animations and poses can address them.
 */
public class FubanModel extends HierarchicalModel<FubanEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "fuban"), "main");

    private final ModelPart root;
    // Every bone of the shape table, by name.
    private final java.util.Map<String, ModelPart> parts = new java.util.HashMap<>();
    private final ModelPart head;
    private final ModelPart[] fringes;

    public FubanModel(ModelPart root) {
        this.root = root;
        // The table must list a parent before its children, here and in createLayer; otherwise the
        // parent lookup yields null and the child lookup fails.
        for (FubanShapes.Bone bone : FubanShapes.bones()) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        this.head = part("head");
        // The fringe order follows HashMap iteration, not the table, and that order fixes each
        // strip's phase offset in sway.
        this.fringes = parts.entrySet().stream().filter(e -> e.getKey().startsWith("fringe"))
                .map(java.util.Map.Entry::getValue).toArray(ModelPart[]::new);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        List<FubanShapes.Bone> bones = FubanShapes.bones();
        for (FubanShapes.Bone bone : bones) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (FubanShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0F ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Table angles are degrees and 0.017453292 is π/180, so an rx of 90 becomes about
            // 1.5708 rad.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes, PartPose.m_171423_(
                    bone.px, bone.py, bone.pz, bone.rx * 0.017453292F, bone.ry * 0.017453292F,
                    bone.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(FubanEntity fuban, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);
        float partialTick = ageInTicks - fuban.f_19797_;

        if (fuban.f_20919_ > 0) {
            // Multiplying by 50 turns ticks into the milliseconds the keyframe call takes, at 20
            // ticks a second: 10.5 ticks gives 525 ms.
            KeyframeAnimations.m_232319_(this, FubanAnimations.DEATH, (long) ((fuban.f_20919_ + partialTick) * 50.0F),
                    1.0F, new Vector3f());
            // Fringes keep swaying gently while dying.
            sway(ageInTicks, 0.0F);
            return;
        }

        BossAnimator.animate(this, fuban, partialTick, FubanAnimations::clip, 4.0F);

        int action = fuban.getAction();
        if (action == 0 || action == 12) {
            m_267799_(FubanAnimations.WALK, limbSwing, limbSwingAmount, 2.0F, 2.5F);
        }
        if (action == 0) {
            // Head look fades in over the first 6 units of actionAge: 3 gives a blend of 0.5, and
            // 6 or more gives 1.
            float blend = Mth.m_14036_(fuban.actionAge(partialTick) / 6.0F, 0.0F, 1.0F);
            // Yaw is clamped to ±30° and scaled by 0.6, so the head adds at most 18°; pitch on the
            // next line adds at most 20° × 0.4 = 8°.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -30F, 30F) * 0.017453292F * 0.6F * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -20F, 20F) * 0.017453292F * 0.4F * blend;
        }
        // Fringes always hang-and-sway; a little more when moving.
        sway(ageInTicks, limbSwingAmount);
    }

    /**
     * Each fringe strip rocks on its own out-of-phase oscillation, swinging
     * further and tilting back more when moving. Added on top of the current
     * animation.
     */
    private void sway(float age, float moving) {
        float run = Mth.m_14036_(moving, 0F, 1F);
        for (int i = 0; i < fringes.length; i++) {
            // Rates cycle through 0.11, 0.125, 0.14 and 0.155 with i % 4, and i × 1.7 shifts the
            // start, so neighbouring strips fall out of step.
            float phase = age * (0.11F + (i % 4) * 0.015F) + i * 1.7F;
            // At rest a strip swings ±0.06; at full motion (run 1) it swings ±0.16 around a
            // backward lean of 0.15.
            fringes[i].f_104203_ += Mth.m_14031_(phase) * (0.06F + run * 0.10F) + run * 0.15F;
            fringes[i].f_104205_ += Mth.m_14031_(phase * 0.8F + 1.3F) * 0.05F;
        }
    }

    /**
     * Position of a point on a bone in model space: the transforms of the model
     * root and of the bone's parent chain applied to an offset given in pixels.
     */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        PoseStack stack = new PoseStack();
        root.m_104299_(stack);
        for (String name : chain(bone)) {
            parts.get(name).m_104299_(stack);
        }
        // Offsets are pixels divided by 16 into model units, so (8, 0, 0) becomes 0.5.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16F, y / 16F, z / 16F));
    }

    private static final Map<String, String[]> CHAINS = new HashMap<>();

    private static String[] chain(String bone) {
        // Chains are cached per name in a static map, and the first call for a name reads the
        // whole table. Walking up the parents and adding each name at the front gives root-first
        // order, the order pointOn applies transforms in. A name not in the table gives a
        // one-entry chain, for which pointOn finds no part.
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            for (FubanShapes.Bone shape : FubanShapes.bones()) {
                parents.put(shape.name, shape.parent);
            }
            ArrayDeque<String> names = new ArrayDeque<>();
            for (String n = b; n != null; n = parents.get(n)) {
                names.addFirst(n);
            }
            return names.toArray(new String[0]);
        });
    }
}
