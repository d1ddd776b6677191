/*
 * Builds the boss model's part tree from LotusVisionShapes and poses it each frame. createLayer
 * and the constructor walk the same bone list: one defines the cubes and pivots, the other looks
 * the parts up by name. m_6973_ resets every part and applies the keyframe clip through
 * BossAnimator. It then adds floating, forward lean, idle head tracking and procedural sway on top
 * as offsets. pointOn replays the current transforms along a bone's parent chain to locate a point
 * on that bone.
 */
package com.elneren.wukong.client.boss.lotusvision;

import com.elneren.wukong.boss.lotusvision.LotusVisionEntity;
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
 * 莲花大圣影身的模型：骨架与盒子读自 LotusVisionShapes。关键帧动画之上叠加
 * 呼吸漂浮、移动前倾、歇息时头随视线转动，以及散件的自主摇摆。
 */
public class LotusVisionModel extends HierarchicalModel<LotusVisionEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "captain_lotus_vision"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    public final ModelPart whole, head;
    private final ModelPart[] swaying;       // 自主摇摆的部件
    private final int[] depth;

    /**
     * Relies on bones() listing each parent before its children; otherwise parts.get(b.parent) is
     * null and the child lookup throws.
     */
    public LotusVisionModel(ModelPart root) {
        this.root = root;
        for (LotusVisionShapes.Bone b : LotusVisionShapes.bones()) {
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        this.whole = part("whole");
        this.head = part("head");
        // Each swaying part's name maps to a depth, which sway() turns into a larger amplitude for
        // deeper parts.
        Map<String, Integer> sw = LotusVisionShapes.swaying();
        swaying = new ModelPart[sw.size()];
        depth = new int[sw.size()];
        int i = 0;
        for (Map.Entry<String, Integer> e : sw.entrySet()) {
            swaying[i] = part(e.getKey());
            depth[i] = e.getValue();
            i++;
        }
    }

    public ModelPart part(String id) { return parts.get(id); }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (LotusVisionShapes.Bone b : LotusVisionShapes.bones()) {
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cb = CubeListBuilder.m_171558_();
            for (LotusVisionShapes.Box q : b.boxes) {
                cb.m_171514_(q.u, q.v).m_171555_(q.mirror)
                        .m_171488_(q.x, q.y, q.z, q.w, q.h, q.d,
                                q.grow == 0F ? CubeDeformation.f_171458_ : new CubeDeformation(q.grow));
            }
            // Rotations are stored in degrees and multiplied by Mth.f_14135_, the same
            // degree-to-radian factor applied to netHeadYaw below.
            defs.put(b.name, parent.m_171599_(b.name, cb, PartPose.m_171423_(
                    b.px, b.py, b.pz, b.rx * Mth.f_14135_, b.ry * Mth.f_14135_, b.rz * Mth.f_14135_)));
        }
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(LotusVisionEntity lv, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Restores every part to its baked pose first; without this, the += offsets below would
        // compound from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Leaves only the partial tick, e.g. ageInTicks 120.4 with tick count 120 gives 0.4.
        float t = ageInTicks - lv.f_19797_;
        BossAnimator.animate(this, lv, t, LotusVisionAnimations::clip, 4F);

        // Sine float of ±0.8 px, with a period of 2π / 0.08 ≈ 78.5 ticks.
        whole.f_104201_ -= Mth.m_14031_(ageInTicks * 0.08F) * 0.8F;   // 呼吸漂浮
        // Forward lean grows with walking speed, capped at 0.12 rad when limbSwingAmount reaches
        // 1.
        whole.f_104203_ += Mth.m_14036_(limbSwingAmount, 0, 1) * 0.12F;

        // 歇息且未死亡时，头部随视线转动，进入动作后渐入
        if (lv.getAction() == 0 && lv.f_20919_ == 0) {
            // Ramps from 0 to 1 over the first 6 ticks of the action, e.g. an action age of 3
            // gives 0.5, so the head does not snap.
            float blend = Mth.m_14036_(lv.actionAge(t) / 6F, 0, 1);
            // Yaw is clamped to ±30° and scaled by 0.6, so it turns at most 18°; pitch below is
            // capped at 20° × 0.5 = 10°.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -30, 30) * Mth.f_14135_ * 0.6F * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -20, 20) * Mth.f_14135_ * 0.5F * blend;
        }

        // 散件自主摇摆
        sway(ageInTicks, limbSwingAmount);
    }

    /**
     * Amplitude runs from 1 at rest to 3 at full limbSwingAmount.
     */
    private void sway(float t, float wf) {
        float amp = 1F + Mth.m_14036_(wf, 0, 1) * 2;
        for (int i = 0; i < swaying.length; i++) {
            ModelPart p = swaying[i];
            // i % 5 picks one of five speeds (0.09 to 0.142) and i × 1.7 offsets the phase; part
            // 6, for example, runs at 0.103 with a 10.2 offset, so neighbouring parts stay out of
            // step.
            float ph = t * (0.09F + 0.013F * (i % 5)) + i * 1.7F;
            // Depth 0 swings by 0.05 rad and depth 2 by 0.13, each times amp.
            float a = (0.05F + 0.04F * depth[i]) * amp;
            p.f_104203_ += Mth.m_14031_(ph) * a + Mth.m_14036_(wf, 0, 1) * 0.15F;
            // The roll uses a 0.77 slower phase with a 0.9 shift and 70% of the amplitude, so it
            // does not move in lockstep with the pitch.
            p.f_104205_ += Mth.m_14031_(ph * 0.77F + 0.9F) * a * 0.7F;
        }
    }

    /** 骨名 → 从根到该骨的骨链（缓存） */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    /**
     * Walks parent links up to the root, prepending each name so the array runs root-first;
     * results are cached per name, and an unknown name yields a one-element chain.
     */
    private static String[] chain(String head) {
        return CHAINS.computeIfAbsent(head, h -> {
            Map<String, String> par = new HashMap<>();
            for (LotusVisionShapes.Bone bn : LotusVisionShapes.bones()) par.put(bn.name, bn.parent);
            ArrayDeque<String> ch = new ArrayDeque<>();
            for (String cur = h; cur != null; cur = par.get(cur)) ch.addFirst(cur);
            return ch.toArray(new String[0]);
        });
    }

    /** 某骨骼上一点（像素单位）经当前姿态变换后在模型空间中的位置 */
    public Vector3f pointOn(String head, float dx, float dy, float dz) {
        PoseStack stack = new PoseStack();
        root.m_104299_(stack);
        for (String name : chain(head)) parts.get(name).m_104299_(stack);
        // Pixel offsets are divided by 16 to match the model units, e.g. dy 16 moves the point one
        // unit along the bone.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(dx / 16F, dy / 16F, dz / 16F));
    }
}
