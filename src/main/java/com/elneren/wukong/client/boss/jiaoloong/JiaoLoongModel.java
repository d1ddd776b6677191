/*
 * Builds the boss's part tree from the JiaoLoongShapes bone list, both as a model layer definition
 * and as a lookup of parts by name. Each frame, setupAnim resets every part and applies the
 * current action clip through BossAnimator. When idle and alive it blends in walking and head
 * tracking, then adds continuous sway to the tail, quills, whiskers and low beads. pointOn walks
 * the same parent chain to turn a bone-local point into model space, using the parts' current
 * pose.
 */
package com.elneren.wukong.client.boss.jiaoloong;

import com.elneren.wukong.boss.jiaoloong.JiaoLoongEntity;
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

import org.joml.Vector3f;

/**
 * 蛟龙模型：骨骼与方块由 {@link JiaoLoongShapes} 定义；
 * {@link #pointOn} 取骨骼上某点在模型空间中的坐标，供特效贴点使用。
 */
public class JiaoLoongModel extends HierarchicalModel<JiaoLoongEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "jiao_loong_of_waves"), "main");

    private final ModelPart root;
    /**
     * Every part by bone name, filled in bone order by the constructor.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart whole, neck1, neck2, head, jaw;
    private final ModelPart[] tail;
    private final ModelPart[] quills;
    private final ModelPart beadsLow;

    public JiaoLoongModel(ModelPart root) {
        this.root = root;
        for (JiaoLoongShapes.Bone bone : JiaoLoongShapes.bones()) {
            // Bones must be listed parent first, since the parent is looked up here and must
            // already exist.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        this.whole = part("whole");
        this.neck1 = part("neck1");
        this.neck2 = part("neck2");
        this.head = part("head");
        this.jaw = part("jaw");
        tail = new ModelPart[JiaoLoongShapes.TAIL.length];
        for (int i = 0; i < tail.length; i++) {
            tail[i] = part(JiaoLoongShapes.TAIL[i]);
        }
        // Gathers every part whose name contains quill or whisker; order follows HashMap
        // iteration, and sway uses the index to vary each one's phase.
        quills = parts.entrySet().stream()
                .filter(e -> e.getKey().contains("quill") || e.getKey().contains("whisker"))
                .map(Map.Entry::getValue).toArray(ModelPart[]::new);
        beadsLow = part("beads_low");
    }

    /**
     * Returns null for a name that is not a bone.
     */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (JiaoLoongShapes.Bone bone : JiaoLoongShapes.bones()) {
            // Same parent-first rule as the constructor: the parent definition must already be in
            // defs.
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            var cubes = CubeListBuilder.m_171558_();
            for (JiaoLoongShapes.Box b : bone.boxes) {
                // A zero grow uses the shared no-deformation constant instead of a new one.
                cubes.m_171514_(b.u, b.v).m_171555_(b.mirror)
                        .m_171488_(b.x, b.y, b.z, b.w, b.h, b.d,
                                b.grow == 0f ? CubeDeformation.f_171458_ : new CubeDeformation(b.grow));
            }
            // Bone rotations are stored in degrees and converted to radians with 0.017453292.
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
    public void m_6973_(JiaoLoongEntity jiao, float limbSwing, float limbSwingAmount,
                      float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset first because the steps below add to rotations; without it offsets would pile up
        // frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks carries the fractional tick, so subtracting the whole tick count leaves the
        // partial tick.
        float partialTick = ageInTicks - jiao.f_19797_;
        BossAnimator.animate(this, jiao, partialTick, JiaoLoongAnimations::clip, 4f);
        // 无动作且未死亡时叠加行走动画与头颈转向
        if (jiao.getAction() == 0 && jiao.f_20919_ == 0) {
            // Ramps from 0 to 1 over the first 6 ticks of the action: an actionAge of 3 gives 0.5.
            float weight = Mth.m_14036_(jiao.actionAge(partialTick) / 6f, 0f, 1f);
            m_267799_(JiaoLoongAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.4f);
            // Head yaw is clamped to ±40 degrees and spread at 0.3 each over neck1, neck2 and
            // head, 0.9 of it in total.
            float yaw = Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292F * weight;
            neck1.f_104204_ += yaw * 0.3f;
            neck2.f_104204_ += yaw * 0.3f;
            head.f_104204_ += yaw * 0.3f;
            // Pitch is clamped to ±25 degrees, and only half of it reaches the head.
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292F * 0.5f * weight;
        }
        // 尾巴、鬃须与低处念珠的持续摆动
        sway(ageInTicks, limbSwingAmount);
    }

    private void sway(float t, float moving) {
        float walk = Mth.m_14036_(moving, 0f, 1f);
        for (int i = 0; i < tail.length; i++) {
            // The phase lags by 0.6 per segment, so the wave travels down the tail; amplitude
            // starts at 0.05 and grows by 0.025 per segment, doubling at full walk.
            tail[i].f_104204_ += Mth.m_14031_(t * 0.09f - i * 0.6f)
                    * (0.05f + 0.025f * i) * (1f + walk);
            tail[i].f_104203_ += 0.025f * Mth.m_14031_(t * 0.06f - i * 0.5f);
        }
        for (int i = 0; i < quills.length; i++) {
            // Five speed steps from i % 5 plus a phase of 1.7 per index keep neighboring quills
            // out of step.
            float p = t * (0.15f + (i % 5) * 0.02f) + i * 1.7f;
            quills[i].f_104203_ += 0.04f * Mth.m_14031_(p);
            quills[i].f_104205_ += 0.03f * Mth.m_14031_(p * 0.7f + 1.3f);
        }
        beadsLow.f_104203_ += 0.04f * Mth.m_14031_(t * 0.12f) + 0.06f * walk;
        beadsLow.f_104205_ += 0.03f * Mth.m_14031_(t * 0.09f + 0.8f);
    }

    /**
     * 把骨骼局部坐标（像素单位）沿根到该骨骼的变换链换算为模型空间坐标（方块单位）。
     */
    public Vector3f pointOn(String bone, float u, float v, float w) {
        // A fresh stack on each call, so nothing carries over between calls.
        PoseStack pose = new PoseStack();
        root.m_104299_(pose);
        for (String name : chain(bone)) {
            // Applies each bone's current pose from the root-most ancestor down, as rendering
            // does; bone must be a name from the shapes list.
            parts.get(name).m_104299_(pose);
        }
        // Dividing by 16 turns pixels into blocks: a u of 16 is one block before the transforms.
        return pose.m_85850_().m_252922_()
                .transformPosition(new Vector3f(u / 16f, v / 16f, w / 16f));
    }

    // 每根骨骼从根到自身的名字链，首次查询时建表并缓存。
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    private static String[] chain(String bone) {
        // Computed once per bone name and kept for the life of the class.
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            for (JiaoLoongShapes.Bone shape : JiaoLoongShapes.bones()) {
                parents.put(shape.name, shape.parent);
            }
            ArrayDeque<String> names = new ArrayDeque<>();
            for (String name = b; name != null; name = parents.get(name)) {
                // Walking up the parents and prepending leaves the root-most ancestor first and
                // the bone last, the order pointOn applies them in.
                names.addFirst(name);
            }
            return names.toArray(new String[0]);
        });
    }
}
