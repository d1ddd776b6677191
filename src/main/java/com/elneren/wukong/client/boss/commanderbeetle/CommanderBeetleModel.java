/*
 * Builds the beetle's part tree from the bone table returned by CommanderBeetleShapes.boss() and
 * poses it each frame. The same table feeds both the baked layer definition (layer) and the
 * runtime lookup maps (fill), so bone names line up between the two. setupAnim resets every part,
 * lets BossAnimator lay down the clip pose, then adds walking, head look, armour sway and palp
 * twitches on top. point and bladePoint reuse the recorded bone chains to turn bone-local
 * positions into model space for the renderer's effects.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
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
 * 赤额虎先锋模型 — 由骨骼表搭建。
 *
 * <p>{@link BossAnimator} 给出动作基线姿态，之后再叠加行走、环首，以及甲片与须肢的闭式摆动。
 */
public class CommanderBeetleModel extends HierarchicalModel<CommanderBeetleEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "commander_beetle"), "main");

    private final ModelPart root;
    /**
     * Bone name to its part, filled once in the constructor and only read afterwards.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();
    /**
     * Bone name to the ordered list of parts from the top-level bone down to that bone, with the
     * root itself not included.
     */
    private final Map<String, List<ModelPart>> chains = new HashMap<>();

    public CommanderBeetleModel(ModelPart root) {
        this.root = root;
        // The table must be the same one createLayer baked, or the name lookups in fill would miss
        // the parts.
        fill(root, CommanderBeetleShapes.boss(), parts, chains);
    }

    /** 由骨骼表铺出部件树、并记下命名部件。 */
    static void fill(ModelPart root, List<CommanderBeetleShapes.Bone> bones,
            Map<String, ModelPart> parts, Map<String, List<ModelPart>> chains) {
        for (CommanderBeetleShapes.Bone b : bones) {
            // A bone must come after its parent in the list, since the parent's part and chain are
            // looked up by name here.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            ModelPart part = parent.m_171324_(b.name);
            parts.put(b.name, part);
            // 记下从根到此骨的骨链，供部件→模型坐标变换（{@link #point}）。
            List<ModelPart> chain = new ArrayList<>(b.parent == null ? List.of() : chains.get(b.parent));
            chain.add(part);
            chains.put(b.name, chain);
        }
    }

    /**
     * 由骨骼表铺出模型定义。盒按纹理尺寸（tw/th/td）建立并居中，
     * 与实际尺寸的差值由 CubeDeformation 向外补足。角度已换算为弧度。
     */
    static LayerDefinition layer(List<CommanderBeetleShapes.Bone> bones, int texW, int texH) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (CommanderBeetleShapes.Bone b : bones) {
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (CommanderBeetleShapes.Box box : b.boxes) {
                // Half the size difference per axis, e.g. w=6 and tw=4 give gx=1: the cube starts
                // at x+1, is 4 wide and grows 1 on each side, spanning x to x+6.
                float gx = (box.w - box.tw) * 0.5F;
                float gy = (box.h - box.th) * 0.5F;
                float gz = (box.d - box.td) * 0.5F;
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror).m_171488_(
                        box.x + gx, box.y + gy, box.z + gz, box.tw, box.th, box.td,
                        new CubeDeformation(gx, gy, gz));
            }
            defs.put(b.name, parent.m_171599_(b.name, cubes, PartPose.m_171423_(
                    b.px, b.py, b.pz, b.rx * 0.017453292F, b.ry * 0.017453292F,
                    b.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, texW, texH);
    }

    public static LayerDefinition createLayer() {
        // Uses the same bone table as the constructor, so every name that fill records has a baked
        // part.
        return layer(CommanderBeetleShapes.boss(), 192, 96);
    }

    /** 某骨的部件句柄（未知骨返回 null）。 */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /** 骨局部点（单位 px）经根与骨链变换到模型空间；未知骨返回 null。 */
    public Vector3f point(String bone, float x, float y, float z) {
        List<ModelPart> chain = chains.get(bone);
        if (chain == null) {
            return null;
        }
        PoseStack ps = new PoseStack();
        // The root's own transform goes first, then each bone from top to bottom, because the
        // matrices compose in that order.
        root.m_104299_(ps);
        for (ModelPart p : chain) {
            p.m_104299_(ps);
        }
        // Dividing by 16 turns pixel units into model units before the composed matrix is applied.
        return ps.m_85850_().m_252922_().transformPosition(
                new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F));
    }

    /**
     * 沿钐刀取点：t 取 0..1，跨 blade_1..blade_4 四节，每节在骨局部沿 -z 延伸刀长的四分之一。
     *
     * <p>左刀长 13px、右刀长 10px。
     */
    public Vector3f bladePoint(boolean left, float t) {
        String a = left ? "left" : "right";
        float L = left ? 13.0F : 10.0F;
        float seg = L / 4.0F;
        // Scales t to a 0..4 span, e.g. left blade with t=0.6 gives f=2.4, i=2 and z=0.4·3.25=1.3,
        // a point on left_blade_3.
        float f = Mth.m_14036_(t, 0.0F, 1.0F) * 4.0F;
        // Caps the segment at the last one, so t=1 gives f=4, i=3 and z=3.25, the far end of
        // blade_4 rather than a fifth bone.
        int i = Math.min(3, (int) f);
        float z = (f - i) * seg;
        return point(a + "_blade_" + (i + 1), 0.0F, 0.0F, -z);
    }

    @Override
    public void m_6973_(CommanderBeetleEntity b, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part goes back to its base pose first, because all the layers below add to the
        // angles with += and would otherwise pile up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // What is left after subtracting the entity's whole-tick counter is the fraction of the
        // current tick, which the animator and actionAge work from.
        float aPt = ageInTicks - b.f_19797_;
        BossAnimator.animate(this, b, aPt, CommanderBeetleAnimations::clip, 4.0F);

        float age = b.actionAge(aPt);
        int action = b.getAction();

        ModelPart head = part("head");
        // 仅在空闲且未死亡时叠加行走与环首。
        if (action == 0 && b.f_20919_ == 0) {
            m_267799_(CommanderBeetleAnimations.WALK, limbSwing, limbSwingAmount, 1.6F, 2.2F);
            // The look weight grows over the first 6 ticks of the action, e.g. age 3 gives half of
            // the clamped yaw and pitch.
            float amp = Mth.m_14036_(age / 6.0F, 0.0F, 1.0F);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45.0F, 45.0F) * 0.017453292F * amp;
            head.f_104203_ += Mth.m_14036_(headPitch, -25.0F, 25.0F) * 0.017453292F * 0.6F * amp;
        }
        // 甲片随身体前倾与步幅摆动。
        float chest = part("whole").f_104203_ + part("belly").f_104203_ - 0.10471976F;
        float strideTail = part("right_thigh").f_104203_ - part("left_thigh").f_104203_;
        // E.g. chest −0.3 and thigh difference 0.4 give 0.27+0.14=0.41 rad; leaning forward or a
        // wide stride lifts the apron.
        float drive = Mth.m_14036_(-chest * 0.9F + Math.abs(strideTail) * 0.35F, -0.5F, 1.2F);
        part("apron").f_104203_ += drive + Mth.m_14031_(ageInTicks * 0.09F) * 0.03F;
        part("tasset").f_104203_ += Mth.m_14036_(-chest * 0.5F, -0.4F, 0.8F);
        // Each side flap follows half of its own thigh's pitch, capped at ±0.6 rad.
        part("right_flap").f_104203_ += Mth.m_14036_(part("right_thigh").f_104203_ * 0.5F, -0.6F, 0.6F);
        part("left_flap").f_104203_ += Mth.m_14036_(part("left_thigh").f_104203_ * 0.5F, -0.6F, 0.6F);
        // 须肢：慢颤里混入偶发急抽，并微颤触梢。
        float tw = Mth.m_14031_(ageInTicks * 0.31F) * Mth.m_14031_(ageInTicks * 0.07F);
        part("right_palp").f_104204_ += tw * 0.12F;
        part("left_palp").f_104204_ -= tw * 0.12F;
        part("right_palp_tip").f_104203_ += Mth.m_14031_(ageInTicks * 0.23F) * 0.1F;
        // The 1.3 phase offset keeps the two palp tips from moving in step.
        part("left_palp_tip").f_104203_ += Mth.m_14031_(ageInTicks * 0.23F + 1.3F) * 0.1F;
    }
}
