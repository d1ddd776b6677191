/*
 * Builds and animates the boss model purely from the bone list in ScorpionlordShapes. The same
 * parent-first walk creates the layer definition and, in the constructor, finds each baked part by
 * name. Each frame, setup resets every part and blends in the action's keyframe clip. It then adds
 * whole-body yaw and pitch, adds the walk cycle and head tracking only while idle and alive, and
 * last adds tail and cloth sway. Every step after the reset adds to rotations, so the order
 * decides what layers on top of what.
 */
package com.elneren.wukong.client.boss.scorpionlord;

import com.elneren.wukong.boss.scorpionlord.ScorpionlordEntity;
import com.elneren.wukong.client.boss.BossAnimator;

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

/**
 * 蝎尾狮王：纯代码图层。整套骨架由
 * {@link ScorpionlordShapes#bones()} 驱动——图层定义与部件解析都据此机械生成，
 * 渲染端的命名部件引用（头/尾/布片）也从这里取，<strong>改骨骼树只动 Shapes</strong>。
 *
 * <h3>运动控制（三层叠加）</h3>
 * <ol>
 *   <li><b>行为关键帧</b>：经 {@link BossAnimator} 混入（改行为姿势 = 改 {@link ScorpionlordPoses}，
 *       见 {@link ScorpionlordAnimations}）</li>
 *   <li>整体偏航/俯仰打在 whole 根；站桩 IDLE 时额外叠走路循环与头追视线</li>
 *   <li>常驻摆动：尾节链式摆 + 布片随动（{@link #sway}）</li>
 * </ol>
 *
 * @see ScorpionlordAnimations
 * @see ScorpionlordPoses
 * @see ScorpionlordShapes
 * @see ScorpionlordRenderer
 */
public class ScorpionlordModel extends HierarchicalModel<ScorpionlordEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "scorpionlord"), "main");

    private final ModelPart root;
    /** 按骨骼名索引的部件表 */
    private final Map<String, ModelPart> parts = new HashMap<>();
    /** 整体根（整体偏航/俯仰打在这里） */
    private final ModelPart whole;
    /** 头（追视线） */
    private final ModelPart head;
    /** 颈（分担追视线偏航） */
    private final ModelPart neck;
    /**
     * Tail segments in ScorpionlordShapes.TAIL order; the index sets each segment's phase lag in
     * sway.
     */
    private final ModelPart[] tail;
    private final ModelPart[] cloths;

    public ScorpionlordModel(ModelPart root) {
        this.root = root;
        for (ScorpionlordShapes.Bone bone : ScorpionlordShapes.bones()) {
            // The parent lookup works only if bones() lists each parent before its children;
            // otherwise it returns null and the child call fails.
            ModelPart holder = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, holder.m_171324_(bone.name));
        }
        this.whole = parts.get("whole");
        this.head = parts.get("head");
        this.neck = parts.get("neck");
        this.tail = new ModelPart[ScorpionlordShapes.TAIL.length];
        for (int i = 0; i < tail.length; i++) {
            tail[i] = parts.get(ScorpionlordShapes.TAIL[i]);
        }
        // Eleven cloth parts. Their array index feeds the phase and frequency offsets in sway, so
        // reordering changes how each one moves.
        this.cloths = new ModelPart[]{
                parts.get("cloth_front"), parts.get("cloth_back"),
                parts.get("right_cloth_side"), parts.get("left_cloth_side"),
                parts.get("cape"), parts.get("cape_hem"),
                parts.get("left_mantle_front"), parts.get("left_mantle_front_hem"),
                parts.get("left_mantle_back"), parts.get("left_mantle_back_hem"),
                parts.get("left_mantle_side"),
        };
    }

    /** 按骨骼名取部件 */
    public ModelPart part(String name) {
        // Returns null for a name that is not in the bone list.
        return parts.get(name);
    }

    /** 从骨骼树机械生成图层定义（256×256 贴图） */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (ScorpionlordShapes.Bone bone : ScorpionlordShapes.bones()) {
            PartDefinition holder = bone.parent == null
                    ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (ScorpionlordShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_
                                        : new CubeDeformation(box.grow));
            }
            defs.put(bone.name, holder.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292F, bone.ry * 0.017453292F,
                            bone.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(ScorpionlordEntity e, float limbSwing, float limbSpeed,
            float age, float netHeadYaw, float headPitch) {
        // Putting every part back to its defined pose first keeps the += steps below from piling
        // up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // 该 action 的骨骼剪辑经 BossAnimator 混入
        float ticks = age - e.f_19797_;          // 部分 tick
        BossAnimator.animate(this, e, ticks, ScorpionlordAnimations::clip, 4f);
        // 整体偏航/俯仰（spinYaw/flipPitch）打在 whole 根
        int action = e.getAction();
        float actionAge = e.actionAge(ticks);
        whole.f_104204_ += Mth.m_14177_(
                ScorpionlordPoses.spinYaw(action, actionAge)) * 0.017453292F;
        whole.f_104203_ += Mth.m_14177_(
                ScorpionlordPoses.flipPitch(action, actionAge)) * 0.017453292F;
        // The walk cycle and head tracking apply only in action 0 while the death counter is zero.
        boolean allground = action == 0 && e.f_20919_ == 0;
        if (allground) {
            // blend 在前 6 tick 内 0→1，让走路循环与头追视线平滑滑入
            float blend = Mth.m_14036_(e.actionAge(ticks) / 6f, 0f, 1f);
            m_267799_(ScorpionlordAnimations.WALK, limbSwing, limbSpeed, 1.8f, 2.5f);
            // 头追视线：偏航由 head 与 neck 分担，俯仰只甩 head
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40, 40)
                    * 0.017453292F * 0.6f * blend;
            neck.f_104204_ += Mth.m_14036_(netHeadYaw, -40, 40)
                    * 0.017453292F * 0.3f * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -25, 25)
                    * 0.017453292F * 0.5f * blend;
        }
        // 尾/布叠小幅摆动（非待机时减弱）
        sway(age, limbSpeed, allground);
    }

    /**
     * 尾节链式摆 + 布片随动：尾节逐节相位滞后形成波浪，
     * 布片摆幅随移动速度增大并后掀。纯叠加 +=，不冲掉姿势基准。
     */
    private void sway(float age, float moving, boolean allground) {
        // Outside idle the sway drops to 35% of its full amplitude.
        float k = allground ? 1f : 0.35f;
        for (int i = 0; i < tail.length; i++) {
            // Each segment lags the one before it by 0.45 rad, so the wave travels down the chain.
            // Amplitude is 0.035 rad of yaw, plus 0.02 rad of pitch at a slower rate.
            float w = age * 0.09f - i * 0.45f;          // 逐节相位滞后形成波浪
            tail[i].f_104204_ += Mth.m_14031_(w) * 0.035f * k;
            tail[i].f_104203_ += Mth.m_14031_(age * 0.06f - i * 0.35f) * 0.02f * k;
        }
        // run clamps limb speed to 0..1. At full speed the front-back amplitude grows from 0.04 to
        // 0.12 rad, and a steady 0.12 rad lift pushes the cloth back, so pitch ranges from 0 to
        // 0.24 rad.
        float run = Mth.m_14036_(moving, 0f, 1f);
        for (int i = 0; i < cloths.length; i++) {
            // Frequency steps with index mod 3 and phase shifts 1.3 rad per index, so neighbouring
            // cloths never swing in unison.
            float w = age * (0.11f + (i % 3) * 0.015f) + i * 1.3f;
            cloths[i].f_104203_ += Mth.m_14031_(w) * (0.04f + run * 0.08f) + run * 0.12f;  // 前后
            cloths[i].f_104205_ += Mth.m_14031_(w * 0.7f + 0.8f) * 0.025f;           // 侧摆
        }
    }
}
