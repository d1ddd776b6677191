/*
 * Builds and poses the model for the Bishui golden-eyed beast, with the bone tree, boxes and rest
 * poses taken from BishuiBeastShapes.bones(). createLayer turns that list into a 256×256 mesh, and
 * the constructor walks the same list to look up each part by name. Each frame, setupAnim resets
 * the pose and runs the shared BossAnimator clip. When idle it adds walk motion and a head turn,
 * then adds procedural sway for the tail, locks and hair on top. pointOn replays the current pose
 * along a cached root-to-bone chain, so the renderer can anchor effects on moving parts; it gives
 * correct results only after setupAnim has run for the frame.
 */
package com.elneren.wukong.client.boss.bishuibeast;

import com.elneren.wukong.boss.bishuibeast.BishuiBeastEntity;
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
 * 碧水金睛兽模型。节点层级与零件由 {@link BishuiBeastShapes} 给出。
 */
public class BishuiBeastModel extends HierarchicalModel<BishuiBeastEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "bishui_golden_eyed_beast"), "main");

    private final ModelPart root;
    /**
     * Maps every bone name to its part; it is filled once in the constructor and read by part()
     * and pointOn.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart whole;
    public final ModelPart chest;
    public final ModelPart neck;
    public final ModelPart head;
    public final ModelPart jaw;
    private final ModelPart[] tail;
    /** 毛皮/鬃毛薄片：在 sway 中过程化摆动。 */
    private final ModelPart[] hair;
    /** 鬃毛小结（"lock" 命名）：在 sway 中随身摆动。 */
    private final ModelPart[] locks;

    public BishuiBeastModel(ModelPart root) {
        this.root = root;
        for (BishuiBeastShapes.Bone b : BishuiBeastShapes.bones()) {
            // A bone's parent must appear earlier in bones() than the bone itself, because the
            // parent is looked up in parts here; otherwise the lookup is null.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        whole = part("whole");
        chest = part("chest");
        neck = part("neck");
        head = part("head");
        jaw = part("jaw");
        tail = new ModelPart[]{part("tail1"), part("tail2"), part("tail3"), part("tail_tuft")};
        // Collects every part whose name matches one of the fur, crest, frame, curl or beard
        // patterns. The array follows HashMap iteration order, so the bone list does not fix which
        // part gets which phase offset in sway.
        hair = parts.entrySet().stream()
                .filter(e -> e.getKey().contains("fur")
                          || e.getKey().contains("crest_") || e.getKey().contains("frame_")
                          || e.getKey().contains("elbow_curl")
                          || e.getKey().endsWith("_fa") || e.getKey().endsWith("_fb")
                          || e.getKey().equals("beard"))
                .map(Map.Entry::getValue).toArray(ModelPart[]::new);
        locks = parts.entrySet().stream()
                .filter(e -> e.getKey().contains("lock"))
                .map(Map.Entry::getValue).toArray(ModelPart[]::new);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        List<BishuiBeastShapes.Bone> bones = BishuiBeastShapes.bones();
        for (BishuiBeastShapes.Bone b : bones) {
            // This needs the same parent-before-child order as the constructor, since
            // defs.get(b.parent) must already hold the parent.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (BishuiBeastShapes.Box bx : b.boxes) {
                cubes.m_171514_(bx.u, bx.v).m_171555_(bx.mirror)
                        .m_171488_(bx.x, bx.y, bx.z, bx.w, bx.h, bx.d,
                                bx.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(bx.grow));
            }
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz, b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(BishuiBeastEntity beast, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part goes back to its rest pose first. The animator and sway below add to
        // rotations with +=, so without this reset the offsets would build up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // Subtracting the entity's whole tick counter from ageInTicks leaves only the fraction of
        // the current tick.
        float pt = ageInTicks - beast.f_19797_;
        BossAnimator.animate(this, beast, pt, action -> BishuiBeastAnimations.clipFor(beast, action), 4f);

        // Idle handling runs only when the action is 0 and f_20919_ is zero.
        if (beast.getAction() == 0 && beast.f_20919_ == 0) {
            // 待机：行走动画 + 头颈渐入转向注视方向
            float ramp = Mth.m_14036_(beast.actionAge(pt) / 6f, 0f, 1f);
            float ampScale = beast.isIce() ? 1.25f : 1.5f;
            m_267799_(BishuiBeastAnimations.WALK, limbSwing, limbSwingAmount, ampScale, 2.6f);
            // Yaw is clamped to ±35° and split between head (0.6) and neck (0.30). For example, a
            // netHeadYaw of 50 clamps to 35, giving the head 21° and the neck 10.5° at full ramp.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35, 35) * 0.017453292F * 0.6f * ramp;
            neck.f_104204_ += Mth.m_14036_(netHeadYaw, -35, 35) * 0.017453292F * 0.30f * ramp;
            head.f_104203_ += Mth.m_14036_(headPitch, -25, 25) * 0.017453292F * 0.5f * ramp;
        }

        sway(beast, ageInTicks, limbSwingAmount);
    }

    /** 被动肢体动势：尾巴逐级摆荡 + 移动时后甩；鬃毛/毛皮薄片错相摆动 + 移动时后甩。 */
    private void sway(BishuiBeastEntity beast, float tick, float speed) {
        // Limb swing amount is clamped to 0..1 and used as a running factor that scales both the
        // wobble and the backward lean.
        float run = Mth.m_14036_(speed, 0f, 1f);
        for (int i = 0; i < tail.length; i++) {
            // Each tail segment lags the one before it by 0.7 rad, so the wave travels toward the
            // tip. Its side amplitude grows from 0.08 rad to 0.20 rad at the tuft.
            float phase = tick * 0.10f - i * 0.7f;
            tail[i].f_104204_ += Mth.m_14031_(phase) * (0.08f + i * 0.04f);
            // Running pitches the tail back more along its length. At full speed the lean is 0.08
            // rad for tail1 and 0.32 rad for the tuft.
            tail[i].f_104203_ += Mth.m_14031_(tick * 0.07f - i * 0.5f) * 0.04f - run * 0.08f * (i + 1);
        }
        for (int i = 0; i < locks.length; i++) {
            ModelPart lk = locks[i];
            // The speed varies with i % 4 and the offset is i·1.3, so neighbouring locks do not
            // swing in unison.
            float phase = tick * (0.09f + (i % 4) * 0.01f) + i * 1.3f;
            // 随身摆动 + 移动时后甩
            lk.f_104203_ += Mth.m_14031_(phase) * (0.05f + run * 0.10f) + run * 0.12f;
            lk.f_104205_ += Mth.m_14031_(phase * 0.8f + 1.1f) * 0.04f;
        }
        for (int i = 0; i < hair.length; i++) {
            ModelPart h = hair[i];
            float phase = tick * (0.13f + (i % 5) * 0.012f) + i * 1.37f;
            h.f_104203_ += Mth.m_14031_(phase) * (0.05f + run * 0.08f) + run * 0.08f;
            h.f_104205_ += Mth.m_14031_(phase * 0.8f + 1.1f) * 0.03f;
        }
    }

    /**
     * 骨骼局部坐标（模型像素单位）→ 模型根空间坐标（方块单位），按当前姿势计算。
     * 供 {@link BishuiBeastRenderer} 的部位特效锚定在真实部件上。
     */
    public Vector3f pointOn(String bone, float ux, float uy, float uz) {
        PoseStack pose = new PoseStack();
        root.m_104299_(pose);
        for (String name : chain(bone)) {
            parts.get(name).m_104299_(pose);
        }
        return pose.m_85850_().m_252922_().transformPosition(new Vector3f(ux / 16f, uy / 16f, uz / 16f));
    }

    /**
     * This static cache is shared by all model instances and filled lazily for each bone name that
     * is asked for.
     */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    /** 从根到指定骨骼的节点名链（缓存）。 */
    private static String[] chain(String bone) {
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parent = new HashMap<>();
            for (BishuiBeastShapes.Bone bn : BishuiBeastShapes.bones()) parent.put(bn.name, bn.parent);
            ArrayDeque<String> stack = new ArrayDeque<>();
            // The loop walks parent links up to a null parent and pushes each name to the front,
            // so the array runs from the top-level bone down to the requested one. A name not
            // found in the bone list yields a chain holding only that name.
            for (String c = b; c != null; c = parent.get(c)) stack.addFirst(c);
            return stack.toArray(new String[0]);
        });
    }
}
