package com.elneren.wukong.client.boss.langbawbaw;

import com.elneren.wukong.boss.langbawbaw.LangBawBawEntity;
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
 * The Lang Baw Baw model. It is built procedurally from the bone data in
 * {@link LangBawBawShapes}; movement comes from the animation clips, with the
 * tongue, crawl, head look, throat and death pose layered on top.
 */
public class LangBawBawModel extends HierarchicalModel<LangBawBawEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "lang_baw_baw"), "main");

    private final ModelPart root;

    private final Map<String, ModelPart> parts = new HashMap<>();
    private final ModelPart head;
    private final ModelPart chest;
    private final ModelPart throat;

    public LangBawBawModel(ModelPart root) {
        this.root = root;
        // Bones must come parent before child. Otherwise parts.get(bone.parent) is still null
        // here.
        for (LangBawBawShapes.Bone bone : LangBawBawShapes.bones()) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        // These bone names must be present in the shape data. Otherwise the fields are null and
        // setupAnim fails.
        this.head = parts.get("head");
        this.chest = parts.get("chest");
        this.throat = parts.get("throat");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (LangBawBawShapes.Bone bone : LangBawBawShapes.bones()) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (LangBawBawShapes.Box b : bone.boxes) {
                // A grow of 0 uses the shared constant instead of a new deformation.
                cubes.m_171514_(b.u, b.v).m_171555_(b.mirror)
                        .m_171488_(b.x, b.y, b.z, b.w, b.h, b.d,
                                b.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(b.grow));
            }
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * Mth.f_14183_, bone.ry * Mth.f_14183_, bone.rz * Mth.f_14183_)));
        }
        // Every box's u, v must fit within this 256 by 256 texture.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(LangBawBawEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // This pass over every part comes first because everything below adds with +=. Without it,
        // offsets would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // dt is the fraction of a tick past the whole count. For example, 100.25 - 100 gives 0.25.
        float dt = ageInTicks - entity.f_19797_;
        boolean idle = entity.isStatue();

        // Action animations, picked per action and statue state.
        BossAnimator.animate(this, entity, dt, clipAction -> LangBawBawAnimations.clip(clipAction, idle), 4.0F);

        int action = entity.getAction();
        float age = entity.actionAge(dt);

        // The tongue swing turns the head and chest with it.
        float[] tongue = LangBawBawEntity.tongue(action, age);
        // null means the action has no tongue swing. Only element 0 is used: 0.30 of it goes to
        // the head and 0.12 to the chest.
        if (tongue != null) {
            head.f_104204_ += tongue[0] * 0.30F * Mth.f_14183_;
            chest.f_104204_ += tongue[0] * 0.12F * Mth.f_14183_;
        }

        // Crawl cycle and head look while in action 0, alive and not a statue.
        if (action == 0 && !idle && entity.f_20919_ == 0) {
            m_267799_(LangBawBawAnimations.CRAWL, limbSwing, limbSwingAmount, 1.6F, 2.0F);
            // ease the head look in over the first ticks of the action
            float glance = Mth.m_14036_(age / 6.0F, 0.0F, 1.0F);
            // Yaw is clamped to ±30 and pitch to ±20, then halved, so the head turns further
            // sideways than up or down.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -30, 30) * Mth.f_14183_ * glance;
            head.f_104203_ += Mth.m_14036_(headPitch, -20, 20) * Mth.f_14183_ * 0.5F * glance;
        }

        // Dampen the throat sac's animated scale.
        throat.f_233553_ = 1.0F + (throat.f_233553_ - 1.0F) * 0.5F;
        throat.f_233555_ = 1.0F + (throat.f_233555_ - 1.0F) * 0.6F;
        throat.f_233554_ = 1.0F + (throat.f_233554_ - 1.0F) * 0.75F;

        // Death: sink down and tip forward.
        if (entity.f_20919_ > 0) {
            // The death pose reaches full at 12 ticks. At 6 ticks, t is 0.5 and the drop is 3.5.
            float t = Math.min(1.0F, (entity.f_20919_ + dt) / 12.0F);
            // "whole" and "body" must also exist in the shape data.
            ModelPart whole = parts.get("whole");
            whole.f_104201_ += 7.0F * t;
            parts.get("body").f_104203_ += 0.4F * t;   // toppling forward
            head.f_104203_ += 0.5F * t;                // head lolls forward as it goes
        }
    }

    private static final Map<String, String[]> CHAINS = new HashMap<>();

    /**
     * The chain from the top-level bone down to {@code bone}, inclusive, roots first.
     * Each bone's chain is cached, built on first use from the {@link LangBawBawShapes} data.
     */
    private static String[] chain(String bone) {
        // CHAINS is a static HashMap shared by every model instance, so every access is locked.
        synchronized (CHAINS) {
            return CHAINS.computeIfAbsent(bone, start -> {
                Map<String, String> parents = new HashMap<>();
                List<LangBawBawShapes.Bone> bones = LangBawBawShapes.bones();
                for (LangBawBawShapes.Bone b : bones) {
                    parents.put(b.name, b.parent);
                }
                ArrayDeque<String> names = new ArrayDeque<>();
                // The chain walks parent links until it reaches null, so the shape data must not
                // contain a parent cycle. A name with no entry gives a one-element chain.
                for (String c = start; c != null; c = parents.get(c)) {
                    names.addFirst(c);
                }
                return names.toArray(new String[0]);
            });
        }
    }

    /**
     * Where {@code (x,y,z)} model pixels ride on {@code bone} in the current pose,
     * relative to the model root, in blocks.
     */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        // This reads the pose left by the last setupAnim, so call it after animating. The root
        // goes first, then each bone from the top down, because the transforms compose in that
        // order.
        PoseStack pose = new PoseStack();
        root.m_104299_(pose);
        for (String c : chain(bone)) {
            parts.get(c).m_104299_(pose);
        }
        // Model pixels become blocks at 16 per block. For example, x = 8 gives 0.5.
        return pose.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F));
    }
}
