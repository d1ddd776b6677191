package com.elneren.wukong.client.boss.langliguhhbaw;

import com.elneren.wukong.boss.langliguhhbaw.LangLiGuhhBawEntity;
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
 * Lang-Li-Guhh-Baw's model, built entirely from {@link LangLiGuhhBawShapes}: parts, boxes and
 * their texture regions all come from the same bone tree.
 */
public class LangLiGuhhBawModel extends HierarchicalModel<LangLiGuhhBawEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "lang_li_guhh_baw"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart whole, body, chest, head, jaw;
    private final ModelPart flap;

    /**
     * bones() must list each parent before its children, or parts.get(bone.parent) is null here.
     */
    public LangLiGuhhBawModel(ModelPart root) {
        this.root = root;
        for (LangLiGuhhBawShapes.Bone bone : LangLiGuhhBawShapes.bones()) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        whole = part("whole");
        body = part("body");
        chest = part("chest");
        head = part("head");
        jaw = part("jaw");
        // flap and throat are used in m_6973_ without null checks, so the bone tree must contain
        // both.
        flap = part("flap");
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (LangLiGuhhBawShapes.Bone bone : LangLiGuhhBawShapes.bones()) {
            // Same parent-first rule as the constructor, against defs.
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (LangLiGuhhBawShapes.Box box : bone.boxes) {
                // Zero grow uses f_171458_ instead of a new CubeDeformation.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are in degrees.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes, PartPose.m_171423_(
                    bone.px, bone.py, bone.pz,
                    bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(LangLiGuhhBawEntity frog, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Must stay first: the steps below adjust rotations with += and -=.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Keyframed pose of the current action.
        float partialTick = ageInTicks - frog.f_19797_;
        BossAnimator.animate(this, frog, partialTick, LangLiGuhhBawAnimations::clip, 4f);
        // Tongue aim turns the head and chest (yaw) and tips the head (pitch).
        float age = frog.actionAge(partialTick);
        float[] tongue = LangLiGuhhBawEntity.tongue(frog.getAction(), age);
        if (tongue != null) {
            // Aim yaw goes 35% to the head and 15% to the chest: 40 degrees of aim turns them 14
            // and 6 degrees.
            head.f_104204_ += tongue[0] * 0.35f * 0.017453292F;
            chest.f_104204_ += tongue[0] * 0.15f * 0.017453292F;
            head.f_104203_ -= tongue[1] * 0.3f * 0.017453292F;
        }
        // With no action and not dying: crawl cycle, and the head follows the look direction,
        // eased in over the first ticks.
        if (frog.getAction() == 0 && frog.f_20919_ == 0) {
            m_267799_(LangLiGuhhBawAnimations.CRAWL, limbSwing, limbSwingAmount, 1.6f, 2f);
            // Rises from 0 at age 0 to 1 at age 6 and stays there.
            float blend = Mth.m_14036_(age / 6f, 0f, 1f);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292F * blend;
            // Pitch is clamped to plus or minus 20 degrees and then halved, so the head tips at
            // most 10 degrees.
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292F * 0.5f * blend;
        }
        // Damp the throat's animated scale, least along x.
        ModelPart throat = part("throat");
        // Keeps only a fraction of the offset from 1: an animated 1.4 becomes 1.18 at 0.45.
        throat.f_233553_ = 1 + (throat.f_233553_ - 1) * 0.45f;
        throat.f_233555_ = 1 + (throat.f_233555_ - 1) * 0.6f;
        throat.f_233554_ = 1 + (throat.f_233554_ - 1) * 0.75f;
        // The rest lean subtracted below is 0.5497787 radians, which is 31.5 degrees.
        float lean = body.f_104203_ + whole.f_104203_;
        // The flap swings against any lean beyond the rest lean, unless the whole body is pitched
        // far over, plus a slow idle sway.
        float hang = Math.abs(whole.f_104203_) < 0.7f
                ? Mth.m_14036_(lean - 0.5497787F, -0.9f, 1.2f) : 0f;
        // hang lies between -0.9 and 1.2 radians and is 0 once whole is pitched 0.7 radians or
        // more either way; the sway adds up to 0.05 radians, one cycle per about 90 ticks.
        flap.f_104203_ += -hang * 0.85f + Mth.m_14031_(ageInTicks * 0.07f) * 0.05f;
    }

    // ---- space queries ----

    private static final Map<String, String[]> CHAIN = new HashMap<>();

    /**
     * Names from the outermost ancestor down to the bone, cached per name; a name not in the tree
     * yields only itself.
     */
    private static String[] chain(String bone) {
        return CHAIN.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            List<LangLiGuhhBawShapes.Bone> bones = LangLiGuhhBawShapes.bones();
            for (LangLiGuhhBawShapes.Bone shape : bones) {
                parents.put(shape.name, shape.parent);
            }
            java.util.ArrayDeque<String> names = new java.util.ArrayDeque<>();
            for (String name = b; name != null; name = parents.get(name)) {
                names.addFirst(name);
            }
            return names.toArray(new String[0]);
        });
    }

    /**
     * Places {@code poseStack} at {@code bone}'s pivot in its current posed state.
     */
    public void translateTo(String bone, PoseStack poseStack) {
        // Root first, then each ancestor outermost first, so every transform nests inside its
        // parent's.
        root.m_104299_(poseStack);
        for (String name : chain(bone)) {
            parts.get(name).m_104299_(poseStack);
        }
    }

    /** A point given in pixels in {@code bone}'s posed space, returned in model space in blocks. */
    public org.joml.Vector3f pointOn(String bone, float x, float y, float z) {
        // A fresh stack, so the caller's pose plays no part; inputs are divided by 16, so 8 pixels
        // is 0.5 blocks.
        PoseStack stack = new PoseStack();
        translateTo(bone, stack);
        return stack.m_85850_().m_252922_().transformPosition(new org.joml.Vector3f(x / 16f, y / 16f, z / 16f));
    }
}
