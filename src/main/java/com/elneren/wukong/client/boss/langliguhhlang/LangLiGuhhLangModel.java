/*
 * Builds a hierarchical model from the bone list in LangLiGuhhLangShapes, once as a layer
 * definition and once by collecting the baked parts by name. On each frame the pose method resets
 * every part and lets BossAnimator apply the current clip. It then adds, in order, the tongue
 * offsets, the idle crawl with gaze, throat scale damping and sash swing. translateTo and pointOn
 * walk a cached name chain from the top bone down, so callers can place things on a given bone.
 */
package com.elneren.wukong.client.boss.langliguhhlang;

import com.elneren.wukong.boss.langliguhhlang.LangLiGuhhLangEntity;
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

/** 狼利蛙王模型：骨骼与方块来自 LangLiGuhhLangShapes，动作由 BossAnimator 播放
 *  LangLiGuhhLangAnimations；吐舌、视线、喉囊与腰带为程序性叠加。 */
public class LangLiGuhhLangModel extends HierarchicalModel<LangLiGuhhLangEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "lang_li_guhh_lang"), "main");

    private final ModelPart root;
    /**
     * Filled in bone order, and part() returns null for a name that is not in it.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart jaw;
    private final ModelPart sash;

    public LangLiGuhhLangModel(ModelPart root) {
        this.root = root;
        for (LangLiGuhhLangShapes.Bone b : LangLiGuhhLangShapes.bones()) {
            // Bones must list each parent before its children, because the parent is fetched from
            // the entries added so far.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        this.whole = part("whole");
        this.body = part("body");
        this.chest = part("chest");
        this.head = part("head");
        this.jaw = part("jaw");
        this.sash = part("sash");
    }

    /** 按名取部件。 */
    public ModelPart part(String name) {
        return parts.get(name);
    }

    /** 由 LangLiGuhhLangShapes 构建层定义；角度由度转弧度。 */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (LangLiGuhhLangShapes.Bone b : LangLiGuhhLangShapes.bones()) {
            // The same order rule applies: parentDef comes from defs filled by earlier bones.
            PartDefinition parentDef = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (LangLiGuhhLangShapes.Box box : b.boxes) {
                // A grow of 0 uses the shared zero deformation; any other value inflates the box
                // by grow.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Rotations are stored in degrees, and 0.017453292 is π/180.
            PartDefinition def = parentDef.m_171599_(b.name, cubes, PartPose.m_171423_(
                    b.px, b.py, b.pz, b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F));
            defs.put(b.name, def);
        }
        // The texture sheet is 256 × 128 pixels, which every box UV must fit.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(LangLiGuhhLangEntity frog, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Resetting every part to its default pose first keeps the additive offsets below from
        // piling up across frames.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // 1. 动画层求值
        float pt = ageInTicks - frog.f_19797_;
        // pt recovers the partial tick as ageInTicks minus the whole tick count.
        BossAnimator.animate(this, frog, pt, LangLiGuhhLangAnimations::clip, 4f);

        // 2. 吐舌时头与胸的程序性偏转
        float actionAge = frog.actionAge(pt);
        float[] tng = LangLiGuhhLangEntity.tongue(frog.getAction(), actionAge);
        // A null result skips this step; for example, tng[0] = 20 adds 7° of head yaw and 3° of
        // chest yaw.
        if (tng != null) {
            head.f_104204_ += tng[0] * 0.35f * 0.017453292F;
            chest.f_104204_ += tng[0] * 0.15f * 0.017453292F;
            head.f_104203_ -= tng[1] * 0.3f * 0.017453292F;
        }

        // 3. 无动作且未死亡时：爬行动画 + 视线跟随（偏航 ≤35°，俯仰 ≤20°，按动作龄渐入）
        if (frog.getAction() == 0 && frog.f_20919_ == 0) {
            m_267799_(LangLiGuhhLangAnimations.CRAWL, limbSwing, limbSwingAmount, 1.6f, 2f);
            // Gaze eases in over 6 ticks of action age, and pitch is clamped then halved, so a
            // headPitch of 40 gives 10°.
            float aggro = Mth.m_14036_(actionAge / 6f, 0f, 1f);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292F * aggro;
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292F * 0.5f * aggro;
        }

        // 4. 压低喉囊各轴的缩放幅度
        ModelPart collar = part("throat");
        // Each axis keeps only part of the animated deviation from 1: an x scale of 1.2 becomes
        // 1.09, while z keeps 60% and y keeps 75%; a "throat" bone must exist.
        collar.f_233553_ = 1f + (collar.f_233553_ - 1f) * 0.45f;
        collar.f_233555_ = 1f + (collar.f_233555_ - 1f) * 0.6f;
        collar.f_233554_ = 1f + (collar.f_233554_ - 1f) * 0.75f;

        // 5. 腰带：随躯干俯仰反向摆动，静息微颤
        float bob = body.f_104203_ + whole.f_104203_;
        // tauten is the combined pitch minus a fixed offset, clamped to ±1.4 radians; the sash
        // pitches 0.9 times the opposite way, plus a sine wobble of 0.06 radians.
        float tauten = Mth.m_14036_(bob - 0.5497787f, -1.4f, 1.4f);
        sash.f_104203_ += -tauten * 0.9f + Mth.m_14031_(ageInTicks * 0.09f) * 0.06f;
    }

    /** 各部位从最上层骨骼到自身的名字链，按需缓存。 */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    /**
     * On a cache miss this rebuilds the parent map from bones() and follows parent links upward,
     * prepending each name so the array runs from the top bone to the requested one; an unknown
     * name yields only itself.
     */
    private static String[] chain(String bone) {
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parent = new HashMap<>();
            for (LangLiGuhhLangShapes.Bone bn : LangLiGuhhLangShapes.bones()) {
                parent.put(bn.name, bn.parent);
            }
            ArrayDeque<String> names = new ArrayDeque<>();
            for (String cur = b; cur != null; cur = parent.get(cur)) {
                names.addFirst(cur);
            }
            return names.toArray(new String[0]);
        });
    }

    /** 把 pose 栈变换到指定部位的坐标系。 */
    public void translateTo(String bone, PoseStack poseStack) {
        // The root transform is applied first, then each bone down the chain, so parents compose
        // before children.
        root.m_104299_(poseStack);
        for (String name : chain(bone)) {
            parts.get(name).m_104299_(poseStack);
        }
    }

    /** 部位坐标系内的一点（像素）→ 模型空间（方块单位）。 */
    public Vector3f pointOn(String bone, float px, float py, float pz) {
        // A fresh pose stack starts at identity, so the result is relative to the model root
        // rather than the world.
        PoseStack pose = new PoseStack();
        translateTo(bone, pose);
        return pose.m_85850_().m_252922_().transformPosition(new Vector3f(px / 16f, py / 16f, pz / 16f));
    }
}
