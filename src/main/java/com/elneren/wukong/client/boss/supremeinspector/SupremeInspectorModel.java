/*
 * Builds the model's part tree from the bone table in SupremeInspectorShapes, once as mesh
 * definitions in createLayer and once as live parts in the constructor, keeping name-to-part and
 * name-to-parent maps. Each frame m_6973_ hands clip choice to BossAnimator, adds walk and
 * head-look while the action and f_20919_ are both 0, shows the second whip only in phase two, and
 * sways cloth parts. transformTo lets render layers draw in any named part's space.
 */
package com.elneren.wukong.client.boss.supremeinspector;

import com.elneren.wukong.boss.supremeinspector.SupremeInspectorEntity;
import com.elneren.wukong.boss.supremeinspector.SupremeInspectorMoves;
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

/**
 * 监察之神模型：形体由 {@link SupremeInspectorShapes} 的骨骼表给出。本类按 part 名把骨骼表建成树，
 * 按名缓存 ModelPart 与父名，并据此建层定义；再叠加本体动画（走路、头颈随视线）与衣物微动。
 */
public class SupremeInspectorModel extends HierarchicalModel<SupremeInspectorEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "supreme_inspector"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    /** part -> 父名（null=根），定出生链，供 transformTo 沿链变换。 */
    private final Map<String, String> parents = new HashMap<>();
    private final ModelPart neck, handHead, secondWhip;
    /** 衣物柔变部件：名中含 prim/sec/skirt 或名为 apron/sleeve_flap/apron_hem 的部件，随时间与移动微微飘动。 */
    private final ModelPart[] soft;

    public SupremeInspectorModel(ModelPart root) {
        this.root = root;
        // The bone list must name each parent before its children, because parts.get(b.parent) is
        // looked up during the loop and a parent not yet added yields null; createLayer relies on
        // the same order.
        for (SupremeInspectorShapes.Bone b : SupremeInspectorShapes.bones()) {
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
            parents.put(b.name, b.parent);
        }
        // neck, hand_head and left_whip must exist in the bone table, since m_6973_ uses these
        // fields without null checks.
        neck = parts.get("neck");
        handHead = parts.get("hand_head");
        secondWhip = parts.get("left_whip");   // 第二条鞭，二阶段才显形
        // 衣物柔变部件：按 part 名归集。
        List<ModelPart> cloth = new ArrayList<>();
        // The order of soft follows HashMap iteration, not bone order, so the sway phase a given
        // cloth part receives is not fixed by its name.
        parts.forEach((n, p) -> { if (n.contains("prim") || n.contains("sec") || n.contains("skirt")
                || n.equals("apron") || n.equals("sleeve_flap") || n.equals("apron_hem")) cloth.add(p); });
        soft = cloth.toArray(new ModelPart[0]);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    /** 变换到某 part 的空间（挂渲染物用）：从根起沿出生链依次叠 translateAndRotate。 */
    public void transformTo(com.mojang.blaze3d.vertex.PoseStack pose, String name) {
        List<String> chain = new ArrayList<>();
        // Prepending while walking up to the root leaves the chain root-first: for a part C under
        // B under the root, chain is [B, C]; name must be a bone name or parts.get returns null.
        for (String n = name; n != null; n = parents.get(n)) chain.add(0, n);
        root.m_104299_(pose);
        for (String n : chain) parts.get(n).m_104299_(pose);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (SupremeInspectorShapes.Bone b : SupremeInspectorShapes.bones()) {
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            // Bone angles are stored in degrees, and 0.017453292 is π/180, converting them to
            // radians.
            defs.put(b.name, parent.m_171599_(b.name, cubes(b), PartPose.m_171423_(
                    b.px, b.py, b.pz, b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    static CubeListBuilder cubes(SupremeInspectorShapes.Bone b) {
        CubeListBuilder cubes = CubeListBuilder.m_171558_();
        for (SupremeInspectorShapes.Box q : b.boxes) {
            cubes.m_171514_(q.u, q.v).m_171555_(q.mirror)
                    .m_171488_(q.x, q.y, q.z, q.w, q.h, q.d, q.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(q.grow));
        }
        return cubes;
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(SupremeInspectorEntity health, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part below the root gets m_233569_ before anything is added; the head-look and
        // stir steps use += on rotations and rely on that starting state each frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        float pt = ageInTicks - health.f_19797_;
        boolean two = health.isPhaseTwo();

        // 本体动画交给 BossAnimator：二阶段待机用 IDLE2，其余按动作取 clip。
        BossAnimator.animate(this, health, pt, a -> {
            // Action 0 in phase two plays IDLE2, and every other case asks clip for the action.
            if (a == 0 && two) {
                return SupremeInspectorAnimations.IDLE2;
            }
            return SupremeInspectorAnimations.clip(a);
        }, 4f);
        boolean grounded = health.getAction() == 0 && health.f_20919_ == 0;

        if (grounded) {
            // walk ramps head-look in over the first 6 ticks of the action: at actionAge 3 it is
            // 0.5, so a netHeadYaw of 60 clamps to 40° and adds 0.698·0.5·0.4 ≈ 0.14 rad to neck's
            // f_104204_.
            float walk = Mth.m_14036_(health.actionAge(pt) / 6f, 0f, 1f);
            m_267799_(SupremeInspectorAnimations.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);

            // 头颈随视线偏转，按动作时长渐入。
            float k = walk;
            float yaw = Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292F * k;
            neck.f_104204_ += yaw * 0.4f;
            handHead.f_104204_ += yaw * 0.5f;
            handHead.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292F * 0.4f * k;
        }

        // 第二条鞭只在二阶段显形。
        secondWhip.f_104207_ = two;

        // 衣物微动：空中加强。
        stir(ageInTicks, limbSwingAmount, SupremeInspectorMoves.airborne(health.getAction()));
    }

    private void stir(float age, float move, boolean airborne) {
        float inMotion = Mth.m_14036_(move, 0f, 1f);     // Boss 本体位移量（limbSwingAmount）
        float gain = airborne ? 0.07f : 0.025f;          // 空中衣物大飘，地面轻飘
        for (int i = 0; i < soft.length; i++) {
            // Each part gets one of five speeds from i % 5 and an offset of i·1.37, so neighbors
            // do not sway in step, e.g. part 6 runs at 0.122 with offset 8.22; movement adds
            // amplitude and a steady 0.05 on f_104203_.
            float phase = age * (0.11f + (i % 5) * 0.012f) + i * 1.37f;
            soft[i].f_104203_ += Mth.m_14031_(phase) * (gain + 0.04f * inMotion) + 0.05f * inMotion;   // 前后飘（含行走微动）
            soft[i].f_104205_ += Mth.m_14031_(phase * 0.7f + 0.6f) * gain * 0.5f;                      // 侧向飘
        }
    }
}
