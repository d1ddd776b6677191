/*
 * Builds and animates the boss's hierarchical mesh from the bone table in ShigandangShapes.
 * layerOf turns any bone list into a LayerDefinition, and the pillar reuses it. The constructor
 * finds the same bone names in the baked root. Each frame, setupAnim resets every part, lets
 * BossAnimator apply the current action's clip, and, only while the boss is idle, adds the walk
 * swing and head look.
 */
package com.elneren.wukong.client.boss.shigandang;

import com.elneren.wukong.boss.shigandang.ShigandangEntity;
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
 * 石敢当本体模型：继承 {@link HierarchicalModel}，
 * 骨骼表全部来自 {@link ShigandangShapes}。
 */
public class ShigandangModel extends HierarchicalModel<ShigandangEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "shigandang"), "main");

    private final ModelPart root;
    /**
     * Maps bone name to baked part. It is filled in bone-list order, so a bone's parent must
     * appear earlier in the list, or parts.get returns null and the next call fails.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    /** 供渲染层使用的锚点骨骼 */
    public final ModelPart head;
    public final ModelPart jaw;
    public final ModelPart heap;

    public ShigandangModel(ModelPart root) {
        this.root = root;
        for (ShigandangShapes.Bone b : ShigandangShapes.bones()) {
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        // Each of these is null if the bone table has no bone with that name.
        head = parts.get("head");
        jaw = parts.get("jaw");
        heap = parts.get("heap");
    }

    /** 按名字取骨骼 */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        return layerOf(ShigandangShapes.bones(), 256, 256);
    }

    /** 骨骼表 → LayerDefinition；本体与岩柱共用，只是骨骼表和贴图尺寸不同 */
    static LayerDefinition layerOf(java.util.List<ShigandangShapes.Bone> bones, int texW, int texH) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (ShigandangShapes.Bone b : bones) {
            // Same ordering rule as the constructor: the parent's PartDefinition must already be
            // in defs.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (ShigandangShapes.Box box : b.boxes) {
                // A grow of 0 uses the shared no-deformation instance. Any other value inflates
                // the box by that amount on every side.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    // 骨骼表里的角度是角度制，这里转成弧度
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * 0.017453292F,
                            b.ry * 0.017453292F,
                            b.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, texW, texH);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(ShigandangEntity boss, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // 每帧先把所有骨骼复位到默认姿态
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks 减去整 tick 即为 partial tick
        float partial = ageInTicks - boss.f_19797_;
        // Because every part was reset just above, the += head offsets below start from the
        // default pose each frame instead of piling up. The animator gets the per-action clip
        // lookup and the fractional tick.
        BossAnimator.animate(this, boss, partial, ShigandangAnimations::forAction, 5f);
        // 只有待机且未在死亡动画中时，才叠加行走摆动和头部转向
        if (boss.getAction() == 0 && boss.f_20919_ == 0) {
            // 待机淡入：8 tick 内逐渐叠加，避免姿态突跳
            float in = Mth.m_14036_(boss.actionAge(partial) / 8f, 0f, 1f);
            // The walk swing is layered on top of whatever the animator set, and its strength
            // follows limbSwing and limbSwingAmount.
            this.m_267799_(ShigandangAnimations.WALK,
                    limbSwing, limbSwingAmount, 1.2F, 2F);
            // Look angles are clamped before scaling. A netHeadYaw of 50 becomes 30 degrees (0.524
            // rad), which adds 0.314 rad of head yaw when in is 1. At actionAge 4 (in = 0.5) it
            // adds half that.
            float yaw = Mth.m_14036_(netHeadYaw, -30f, 30f) * 0.017453292F;
            float pitch = Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292F;
            this.head.f_104204_ += yaw * 0.6f * in;
            this.head.f_104203_ += pitch * 0.5f * in;
        }
    }
}
