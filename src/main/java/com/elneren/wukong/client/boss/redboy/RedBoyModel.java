/*
 * Defines the Red Boy boss model: createLayer builds a part tree of hips, torso, big head, arms
 * with a spear in the right hand, six three-segment back ribbons, a four-panel skirt and legs on a
 * 128×128 texture, and the constructor looks the same parts up again by name. Each frame, m_6973_
 * resets the pose, applies the current action's clip through BossAnimator, adds walking and
 * head-look for action 0, then calls sway to layer passive motion on top. The to* helpers and at()
 * let renderers place effects at bone pivots using the posed parts.
 */
package com.elneren.wukong.client.boss.redboy;

import com.elneren.wukong.boss.redboy.RedBoyEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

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
 * 红孩儿 3D 模型 —— 儿童体型（大头），右手持长枪，背后六条飘带。
 *
 * 姿态动画由 {@link RedBoyClips} 提供并经 {@link BossAnimator} 评估，再由 {@link #sway} 叠加飘带 / 辫子 /
 * 裙摆的被动摆动。
 */
public class RedBoyModel extends HierarchicalModel<RedBoyEntity> {
    /**
     * Layer key for this model; RedBoyClient binds it to createLayer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "red_boy"), "main");

    /** 飘带条数：背面左三右三。 */
    public static final int RIBBONS = 6;
    /** 每条飘带由多少段子段拼出（根→尾渐尖）。 */
    private static final int SEGMENTS = 3;
    /** 每条飘带子段长（模型像素）—— 供需要尾端坐标的调用方使用。 */
    public static final float[] RIBBON_LENGTH = { 8.0F, 8.0F, 7.0F };

    // 长枪部件几何（模型像素，沿枪杆的 Y）。
    /** 枪尖 Y。 */
    public static final float SPEAR_TIP = 25.0F;
    /** 枪头 Y。 */
    public static final float SPEAR_HEAD = 16.0F;
    /** 枪尾 Y。 */
    public static final float SPEAR_BUTT = -9.0F;

    /**
     * The "root" child part, which sits 24 pixels down from the mesh root; the pose helpers start
     * from it.
     */
    private final ModelPart root;
    final ModelPart hips, waist, chest, head, rightArm, rightForearm, rightHand, spear,
            leftArm, leftForearm, leftHand, rightLeg, leftLeg, rightShin, leftShin;
    private final ModelPart ponytail, ponytail2, skirtFront, skirtBack, skirtRight, skirtLeft, sashTail;
    final ModelPart ribbons;
    /**
     * Indexed [ribbon][segment]; segment 0 is the root piece on the ribbons container and each
     * later segment is a child of the one before.
     */
    final ModelPart[][] ribbon = new ModelPart[RIBBONS][SEGMENTS];
    /**
     * Each lookup follows the parent chain built in createLayer; a name or parent mismatch with
     * createLayer breaks construction.
     */
    public RedBoyModel(ModelPart root) {
        this.root      = root.m_171324_("root");
        this.hips      = this.root.m_171324_("hips");
        this.waist     = hips.m_171324_("waist");
        this.chest     = waist.m_171324_("chest");
        this.head      = chest.m_171324_("head");
        this.rightArm  = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.spear     = rightHand.m_171324_("spear");
        this.leftArm   = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand  = leftForearm.m_171324_("left_hand");
        this.rightLeg  = hips.m_171324_("right_leg");
        this.leftLeg   = hips.m_171324_("left_leg");
        this.rightShin = rightLeg.m_171324_("right_shin");
        this.leftShin  = leftLeg.m_171324_("left_shin");
        this.ponytail  = head.m_171324_("ponytail");
        this.ponytail2 = ponytail.m_171324_("ponytail2");
        this.skirtFront = hips.m_171324_("skirt_front");
        this.skirtBack  = hips.m_171324_("skirt_back");
        this.skirtRight = hips.m_171324_("skirt_right");
        this.skirtLeft  = hips.m_171324_("skirt_left");
        this.sashTail   = hips.m_171324_("sash_tail");
        this.ribbons    = chest.m_171324_("ribbons");
        // Segment names are fixed as _a, _b, _c, so SEGMENTS must stay 3 unless createLayer and
        // these names change with it.
        for (int i = 0; i < RIBBONS; i++) {
            ribbon[i][0] = ribbons.m_171324_("ribbon" + i + "_a");
            ribbon[i][1] = ribbon[i][0].m_171324_("ribbon" + i + "_b");
            ribbon[i][2] = ribbon[i][1].m_171324_("ribbon" + i + "_c");
        }
    }

    /** 单个盒子。 */
    private static CubeListBuilder box(int u, int v, float x, float y, float z, int sx, int sy, int sz, CubeDeformation d) {
        // Starts a fresh builder, sets the texture offset (u, v) and adds one box of size sx×sy×sz
        // at (x, y, z) inflated by d.
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171488_(x, y, z, sx, sy, sz, d);
    }
    /** 单个盒子 —— 镜像 UV，用于左侧部件。 */
    private static CubeListBuilder boxM(int u, int v, float x, float y, float z, int sx, int sy, int sz, CubeDeformation d) {
        // Same as box, with m_171480_ added before the cube, which mirrors the UVs for left-side
        // parts.
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171480_().m_171488_(x, y, z, sx, sy, sz, d);
    }
    /** 统一外扩系数。 */
    private static CubeDeformation g(float s) { return new CubeDeformation(s); }
    /**
     * Per-axis inflation; negative values shrink a box, as on the ribbons' -0.38 Z that thins
     * them.
     */
    private static CubeDeformation g(float x, float y, float z) { return new CubeDeformation(x, y, z); }

    // ================= 结构定义 =================

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_().m_171599_("root", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        // 髋部枢轴（空件），躯干、腿与裙摆都挂在其下。
        PartDefinition hips = root.m_171599_("hips", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -12.0F, 0.0F));

        // The waist box spans Y -4 to 0, so the chest pivot at -4 sits on its top face.
        PartDefinition waist = hips.m_171599_("waist", box(46, 0, -3.0F, -4.0F, -1.5F, 6, 4, 3, g(0.0F)), PartPose.f_171404_);
        // 肚兜前结，挂在腰部。
        waist.m_171599_("sash", box(64, 0, -3.5F, -2.2F, -2.0F, 7, 2, 4, g(0.10F, 0.15F, 0.10F)), PartPose.f_171404_);
        // The chest box spans Y -5 to 0; the neck covers -6 to -5, which is why the head pivot
        // sits at -6.
        PartDefinition chest = waist.m_171599_("chest", box(24, 0, -3.5F, -5.0F, -2.0F, 7, 5, 4, g(0.0F)),
                PartPose.m_171419_(0.0F, -4.0F, 0.0F));

        // 颈部与挂饰挂在胸部。
        chest.m_171599_("neck", box(86, 0, -1.0F, -6.0F, -1.0F, 2, 1, 2, g(0.10F, 0.0F, 0.10F)), PartPose.f_171404_);
        // 项链左右两段朝外倾斜。
        chest.m_171599_("necklace_r", box(112, 16, -2.0F, -0.5F, -0.5F, 4, 1, 1, g(-0.05F, -0.20F, -0.20F)),
                PartPose.m_171423_(-1.55F, -3.85F, -2.15F, 0.0F, 0.0F, 0.62F));
        // The mirrored twin of necklace_r: X offset and Z roll change sign, so both halves tilt
        // outward.
        chest.m_171599_("necklace_l", boxM(112, 16, -2.0F, -0.5F, -0.5F, 4, 1, 1, g(-0.05F, -0.20F, -0.20F)),
                PartPose.m_171423_(1.55F, -3.85F, -2.15F, 0.0F, 0.0F, -0.62F));
        chest.m_171599_("pendant", box(108, 16, -0.5F, -0.5F, -0.5F, 1, 1, 1, g(0.0F)),
                PartPose.m_171419_(0.0F, -2.40F, -2.25F));

        // ---- 大头（儿童体型）----
        PartDefinition head = chest.m_171599_("head", box(0, 0, -3.0F, -7.0F, -3.0F, 6, 7, 6, g(0.0F)),
                PartPose.m_171419_(0.0F, -6.0F, 0.0F));
        // 双角 —— 上扬外张，角尖再向前弯。
        PartDefinition hornR = head.m_171599_("horn_r", box(96, 16, -0.5F, -2.0F, -0.5F, 1, 2, 1, g(0.05F)),
                PartPose.m_171423_(-1.70F, -6.60F, -2.0F, 0.35F, 0.0F, -0.45F));
        // The tip pivot at Y -2 is the top of the 2-pixel horn box, so the tip bends forward from
        // the horn's end.
        hornR.m_171599_("horn_r_tip", box(100, 16, -0.5F, -1.0F, -0.5F, 1, 1, 1, g(-0.15F)),
                PartPose.m_171423_(0.0F, -2.0F, 0.0F, 0.45F, 0.0F, 0.0F));
        PartDefinition hornL = head.m_171599_("horn_l", boxM(96, 16, -0.5F, -2.0F, -0.5F, 1, 2, 1, g(0.05F)),
                PartPose.m_171423_(1.70F, -6.60F, -2.0F, 0.35F, 0.0F, 0.45F));
        hornL.m_171599_("horn_l_tip", boxM(100, 16, -0.5F, -1.0F, -0.5F, 1, 1, 1, g(-0.15F)),
                PartPose.m_171423_(0.0F, -2.0F, 0.0F, 0.45F, 0.0F, 0.0F));
        // 辫子从后脑勺垂下。
        PartDefinition pony = head.m_171599_("ponytail", box(80, 16, -1.0F, 0.0F, -1.0F, 2, 7, 2, g(0.10F)),
                PartPose.m_171423_(0.0F, -6.20F, 3.2F, 0.45F, 0.0F, 0.0F));
        pony.m_171599_("ponytail2", box(88, 16, -1.0F, 0.0F, -1.0F, 2, 6, 2, g(-0.15F)),
                PartPose.m_171423_(0.0F, 6.80F, 0.0F, -0.30F, 0.0F, 0.0F));
        // 耳环贴住头部两侧。
        head.m_171599_("earring_r", box(104, 16, -0.5F, 0.0F, -0.5F, 1, 2, 1, g(-0.30F, 0.0F, -0.10F)),
                PartPose.m_171419_(-3.05F, -2.70F, 0.30F));
        head.m_171599_("earring_l", boxM(104, 16, -0.5F, 0.0F, -0.5F, 1, 2, 1, g(-0.30F, 0.0F, -0.10F)),
                PartPose.m_171419_(3.05F, -2.70F, 0.30F));

        // ---- 手臂 ----
        PartDefinition rightArm = chest.m_171599_("right_arm", box(0, 16, -1.5F, -1.0F, -1.5F, 3, 5, 3, g(-0.20F)),
                PartPose.m_171419_(-4.9F, -4.0F, 0.0F));
        // Each arm link is placed at the bottom of its parent box: the upper arm spans Y -1 to 4,
        // so the forearm starts at 4; the hand at 3.8 overlaps the forearm's end slightly.
        PartDefinition rightForearm = rightArm.m_171599_("right_forearm", box(12, 16, -1.5F, 0.0F, -1.5F, 3, 4, 3, g(-0.30F)),
                PartPose.m_171419_(0.0F, 4.0F, 0.0F));
        PartDefinition rightHand = rightForearm.m_171599_("right_hand", box(24, 16, -1.5F, 0.0F, -1.5F, 3, 2, 3, g(-0.25F)),
                PartPose.m_171419_(0.0F, 3.8F, 0.0F));
        // 长枪挂在右手下，枪杆沿 Y 轴，枪头朝 +Y。
        PartDefinition spear = rightHand.m_171599_("spear", box(0, 40, -0.5F, -9.0F, -0.5F, 1, 22, 1, g(-0.12F, 0.0F, -0.12F)) // 枪杆主段
                .m_171514_(34, 40).m_171488_(-1.0F, -10.0F, -1.0F, 2.0F, 1.0F, 2.0F, g(-0.30F)) // 枪尾帽
                .m_171514_(4, 40).m_171488_(-1.0F, 13.0F, -1.0F, 2.0F, 2.0F, 2.0F, g(-0.10F)) // 枪身护手
                .m_171514_(12, 40).m_171488_(-0.5F, 15.0F, -1.5F, 1.0F, 6.0F, 3.0F, g(0.0F, 0.0F, -0.1F)) // 枪头
                .m_171514_(20, 40).m_171488_(-0.5F, 21.0F, -1.0F, 1.0F, 3.0F, 2.0F, g(0.0F, 0.0F, -0.25F)), // 枪头尖刃
                PartPose.m_171419_(0.0F, 1.0F, 0.0F));
        // 枪头两侧的卷刃（前后各一）。
        spear.m_171599_("spear_curl_a", box(26, 40, -0.5F, 0.0F, -0.5F, 1, 3, 1, g(0.0F, 0.0F, -0.10F)),
                PartPose.m_171423_(0.0F, 16.5F, 1.4F, -0.75F, 0.0F, 0.0F));
        spear.m_171599_("spear_curl_b", box(26, 40, -0.5F, 0.0F, -0.5F, 1, 3, 1, g(0.0F, 0.0F, -0.10F)),
                PartPose.m_171423_(0.0F, 16.5F, -1.4F, 0.75F, 0.0F, 0.0F));
        // 枪缨，挂在护手处，翻向枪尾方向。
        spear.m_171599_("tassel", box(30, 40, -0.5F, 0.0F, -0.5F, 1, 4, 1, g(0.10F, 0.0F, 0.10F)),
                PartPose.m_171423_(0.0F, 13.5F, 0.0F, 2.6F, 0.0F, 0.0F));

        PartDefinition leftArm = chest.m_171599_("left_arm", boxM(0, 16, -1.5F, -1.0F, -1.5F, 3, 5, 3, g(-0.20F)),
                PartPose.m_171419_(4.9F, -4.0F, 0.0F));
        PartDefinition leftForearm = leftArm.m_171599_("left_forearm", boxM(12, 16, -1.5F, 0.0F, -1.5F, 3, 4, 3, g(-0.30F)),
                PartPose.m_171419_(0.0F, 4.0F, 0.0F));
        leftForearm.m_171599_("left_hand", boxM(24, 16, -1.5F, 0.0F, -1.5F, 3, 2, 3, g(-0.25F)),
                PartPose.m_171419_(0.0F, 3.8F, 0.0F));

        // ---- 飘带（背面 6 条，扇形向外打开）----
        // `ribbons` 是空容器件，所有飘带从这里分支。
        PartDefinition ribbons = chest.m_171599_("ribbons", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -4.0F, 2.1F));
        // Even i are left (sign -1) and odd i are right; slot 0..2 runs from centre outward, so i
        // 0/1 are the inner pair and 4/5 the outer pair.
        for (int i = 0; i < RIBBONS; i++) {
            float sign = (i % 2 == 0) ? -1.0F : 1.0F; // 左、右交错
            int slot = i / 2;                        // 0 在中央，2 在外侧
            // Worked values: slot 0 gives yaw 18°, pitch -30°, X offset ±0.6, Y 0; slot 2 gives
            // 72°, -16°, ±2.4, Y 0.8.
            float yaw = sign * (18.0F + 27.0F * slot) * 0.017453292F; // 18° .. 72°
            float pitch = -(30.0F - 7.0F * slot) * 0.017453292F;       // 起始后仰 30° .. 16°
            // Segment boxes hang from Y -8 (or -7) up to 0, so a child pivot at Y -8 lands at the
            // parent's far end.
            PartDefinition a = ribbons.m_171599_("ribbon" + i + "_a", box(38, 28, -1.5F, -8.0F, -0.5F, 3, 8, 1, g(0.0F, 0.0F, -0.38F)),
                    PartPose.m_171423_(sign * (0.6F + 0.9F * slot), 0.4F * slot, 0.0F, pitch, 0.0F, yaw));
            // 每节比上一节再向外弯曲。
            PartDefinition b = a.m_171599_("ribbon" + i + "_b", box(46, 28, -1.5F, -8.0F, -0.5F, 3, 8, 1, g(-0.10F, 0.0F, -0.38F)),
                    PartPose.m_171423_(0.0F, -8.0F, 0.0F, -12.0F * 0.017453292F, 0.0F, sign * 26.0F * 0.017453292F));
            // The last segment is 7 pixels long, matching RIBBON_LENGTH[2], which toRibbonTip uses
            // to reach its end.
            b.m_171599_("ribbon" + i + "_c", box(54, 28, -1.5F, -7.0F, -0.5F, 3, 7, 1, g(-0.30F, 0.0F, -0.38F)),
                    PartPose.m_171423_(0.0F, -8.0F, 0.0F, 22.0F * 0.017453292F, 0.0F, sign * 38.0F * 0.017453292F));
        }

        // ---- 裙摆（前 / 后 / 左 / 右四片）----
        hips.m_171599_("skirt_front", box(0, 28, -3.0F, 0.0F, -0.5F, 6, 8, 1, g(0.25F, 0.0F, -0.20F)),
                PartPose.m_171419_(0.0F, -0.6F, -1.95F));
        hips.m_171599_("skirt_back", box(14, 28, -3.0F, 0.0F, -0.5F, 6, 8, 1, g(0.25F, 0.0F, -0.20F)),
                PartPose.m_171419_(0.0F, -0.6F, 1.95F));
        hips.m_171599_("skirt_right", box(28, 28, -0.5F, 0.0F, -2.0F, 1, 8, 4, g(-0.20F, 0.0F, 0.15F)),
                PartPose.m_171419_(-3.15F, -0.6F, 0.0F));
        hips.m_171599_("skirt_left", boxM(28, 28, -0.5F, 0.0F, -2.0F, 1, 8, 4, g(-0.20F, 0.0F, 0.15F)),
                PartPose.m_171419_(3.15F, -0.6F, 0.0F));
        // 肚兜垂下的带尾。
        hips.m_171599_("sash_tail", box(74, 16, -1.0F, 0.0F, -0.5F, 2, 5, 1, g(-0.10F, 0.0F, -0.30F)),
                PartPose.m_171419_(1.3F, -1.0F, -2.45F));

        // ---- 腿、赤脚 ----
        PartDefinition rightLeg = hips.m_171599_("right_leg", box(36, 16, -1.5F, 0.0F, -1.5F, 3, 6, 3, g(-0.10F)),
                PartPose.m_171419_(-1.6F, 0.0F, 0.0F));
        PartDefinition rightShin = rightLeg.m_171599_("right_shin", box(48, 16, -1.5F, 0.0F, -1.5F, 3, 5, 3, g(-0.25F)),
                PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        rightShin.m_171599_("right_foot", box(60, 16, -1.5F, 0.0F, -2.5F, 3, 1, 4, g(-0.20F, 0.0F, -0.10F)),
                PartPose.m_171419_(0.0F, 5.0F, 0.0F));
        PartDefinition leftLeg = hips.m_171599_("left_leg", boxM(36, 16, -1.5F, 0.0F, -1.5F, 3, 6, 3, g(-0.10F)),
                PartPose.m_171419_(1.6F, 0.0F, 0.0F));
        PartDefinition leftShin = leftLeg.m_171599_("left_shin", boxM(48, 16, -1.5F, 0.0F, -1.5F, 3, 5, 3, g(-0.25F)),
                PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        leftShin.m_171599_("left_foot", boxM(60, 16, -1.5F, 0.0F, -2.5F, 3, 1, 4, g(-0.20F, 0.0F, -0.10F)),
                PartPose.m_171419_(0.0F, 5.0F, 0.0F));

        // Texture size must stay 128×128 for the UV offsets used above, which go up to u 112.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Returns the inner root rather than the part passed to the constructor, so HierarchicalModel
     * traversals begin there.
     */
    @Override
    public ModelPart m_142109_() { return root; }

    // ================= 动画 =================

    @Override
    public void m_6973_(RedBoyEntity e, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // 先复位全部骨骼，再评估当前动作的动画片段。
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // The reset above matters because this clip, the head look and sway add with +=; without
        // it rotations would pile up from frame to frame.
        BossAnimator.animate(this, e, ageInTicks - e.f_19797_, RedBoyClips::clip, 3.0F);
        // The action read here chooses the walk layer and the spear visibility below.
        int a = e.getAction();
        // 动作 0：叠加行走循环，头部跟随视线转动与俯仰。
        if (a == 0) {
            // Walk cycle is layered only in action 0 and on top of the action clip, scaled by 1.6
            // and 2.2.
            m_267799_(RedBoyClips.WALK, limbSwing, limbSwingAmount, 1.6F, 2.2F);
            // Yaw is clamped to ±60° and then scaled by 0.8: a netHeadYaw of 90 gives 60° → 48°,
            // about 0.84 rad added to the clip's head yaw.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -60.0F, 60.0F) * 0.017453292F * 0.8F;
            // Pitch uses a ±40° clamp, so at most 32° is added.
            head.f_104203_ += Mth.m_14036_(headPitch, -40.0F, 40.0F) * 0.017453292F * 0.8F;
        }
        // sway runs after the clip and head look because it reads the resulting waist, chest, head
        // and leg rotations.
        sway(ageInTicks, limbSwingAmount);
        // 长枪在动作 12 的第 5 帧起以及动作 13 全程隐藏。
        float t = e.actionAge(ageInTicks - e.f_19797_);
        // t comes from actionAge with the same time offset as the clip, so hiding lines up with
        // the animation.
        boolean spearGone = (a == 12 && t >= 5) || a == 13;
        // Visibility is written every frame, so the spear comes back once the action leaves 12 or
        // 13.
        spear.f_104207_ = !spearGone;
    }

    /**
     * 被动摆动：飘带逐节随风摆动；辫子抵消头部俯仰并轻晃；裙摆与肚兜带尾随腿张开。
     * 叠加在动画姿态之上。
     */
    private void sway(float ageInTicks, float speed) {
        // Total forward pitch of the torso; the skirt, sash and ponytail subtract part of it so
        // they stay near vertical.
        float lean = waist.f_104203_ + chest.f_104203_; // 腰与胸的合计前倾
        for (int i = 0; i < RIBBONS; i++) {
            float phase = i * 1.3F;
            float side = i % 2 == 0 ? -1.0F : 1.0F; // 左、右两侧反向摆
            // 横摆幅度与下垂幅度都随节段向尖端增大；行走时飘带向后扬起。
            for (int s = 0; s < SEGMENTS; s++) {
                // Each ribbon has its own phase (i × 1.3) and each segment lags by 0.9, so the
                // wave travels toward the tip.
                float swing = Mth.m_14031_(ageInTicks * 0.11F + phase + s * 0.9F);
                float droop = Mth.m_14089_(ageInTicks * 0.07F + i * 0.7F + s * 1.4F);
                // Roll amplitude grows with segment: 0.06, 0.11, 0.16 rad for s = 0, 1, 2,
                // mirrored left and right by side.
                ribbon[i][s].f_104205_ += side * swing * (0.06F + 0.05F * s);
                // Droop amplitude is 0.05/0.11/0.17; speed lifts later segments back, for example
                // speed 1 gives -0.15 rad at s = 1 and -0.30 at s = 2, while the root segment gets
                // none.
                ribbon[i][s].f_104203_ += droop * (0.05F + 0.06F * s) - speed * 0.15F * s;
            }
        }
        // 辫子抵消头部的整体俯仰，保持下垂，并轻微晃动。
        float absP = lean + head.f_104203_;
        // Takes back 85% of the combined torso and head pitch: an absP of 0.4 gives -0.34, then a
        // small idle wobble and a backward lift of 0.3 × speed are added.
        ponytail.f_104203_ += -absP * 0.85F + Mth.m_14031_(ageInTicks * 0.09F) * 0.04F + speed * 0.3F;
        ponytail2.f_104203_ += Mth.m_14031_(ageInTicks * 0.09F + 0.8F) * 0.05F;

        // 辫子反向跟随头部侧倾。
        ponytail.f_104205_ += -head.f_104205_ * 0.8F;

        // 裙摆随腿的前后摆动张开。
        float legA = rightLeg.f_104203_; // 向前摆为负
        float legB = leftLeg.f_104203_;
        // Only forward (negative) leg pitch counts here and only backward (positive) pitch in
        // backSplit, so each panel answers only to the leg that pushes into it.
        float frontSplit = Math.min(0f, Math.min(legA, legB));
        // The back side adds half of each shin's pitch, so a bent knee also lifts the back panel.
        float backSplit = Math.max(0f, Math.max(legA + rightShin.f_104203_ * 0.5F, legB + leftShin.f_104203_ * 0.5F));
        float wind = Mth.m_14031_(ageInTicks * 0.08F) * 0.03F;
        // The skirt and sash lines use = not +=, so they replace any clip rotation on these parts.
        // Example: legA -0.5, legB 0.3, shins 0, lean 0.1 give a front pitch of -0.56 − wind and a
        // back pitch of 0.3 × 0.9 − 0.06 = 0.21 + wind.
        skirtFront.f_104203_ = Math.max(-1.5f, frontSplit) - lean * 0.6F - wind;
        skirtBack.f_104203_  = Math.min(1.4f, backSplit) * 0.9f - lean * 0.6F + wind;
        // 两侧裙片随腿的外展张开。
        skirtRight.f_104205_ = Math.max(0f, rightLeg.f_104205_) * 0.8f + 0.04f;
        // Side panels follow half the mean leg pitch, so opposite-swinging legs largely cancel.
        skirtRight.f_104203_ = (legA + legB) * 0.25f - lean * 0.5F;
        skirtLeft.f_104205_ = Math.min(0f, leftLeg.f_104205_) * 0.8f - 0.04f;
        skirtLeft.f_104203_ = (legA + legB) * 0.25f - lean * 0.5F;
        // 肚兜带尾随前摆的腿飘起，并轻微左右摆。
        sashTail.f_104203_ = Math.max(-1.2F, frontSplit * 0.8f) - lean * 0.8F - wind * 2.0F;
        sashTail.f_104205_ = Mth.m_14031_(ageInTicks * 0.13F) * 0.06F;
    }

    // ================= 骨骼枢轴定位（供渲染器特效使用）=================
    // 依次对父链上的各骨骼 translateAndRotate，使 PoseStack 落在目标骨骼的枢轴上。

    void toChest(PoseStack p) { root.m_104299_(p); hips.m_104299_(p); waist.m_104299_(p); chest.m_104299_(p); }
    /**
     * Each helper applies the parent chain in order from root and changes p in place; callers push
     * and pop around it if they need p back.
     */
    void toRightHand(PoseStack p) { toChest(p); rightArm.m_104299_(p); rightForearm.m_104299_(p); rightHand.m_104299_(p); }
    void toLeftHand(PoseStack p)  { toChest(p); leftArm.m_104299_(p); leftForearm.m_104299_(p); leftHand.m_104299_(p); }
    /**
     * After this, p sits in the spear's local space, where SPEAR_BUTT, SPEAR_HEAD and SPEAR_TIP
     * are measured; the shaft box runs from Y -9 to 13.
     */
    void toSpear(PoseStack p)     { toRightHand(p); spear.m_104299_(p); }
    void toHead(PoseStack p)      { toChest(p); head.m_104299_(p); }
    /** 移到飘带 `i` 的尖端（i∈0‥RIBBONS-1，左右各 3 条）。 */
    void toRibbonTip(PoseStack p, int i) {
        // i must be 0..RIBBONS-1, or the ribbon array index throws.
        toChest(p);
        // Uses the ribbon rotations left by the last animation pass, so the tip follows the sway.
        ribbons.m_104299_(p); for (int s = 0; s < SEGMENTS; s++) ribbon[i][s].m_104299_(p);
        // 再沿末段移到尖端。
        p.m_252880_(0, -RIBBON_LENGTH[SEGMENTS - 1] / 16.0F, 0);
    }

    /** 将骨骼本地坐标点（像素）按当前 PoseStack 变换。 */
    static Vector3f at(PoseStack p, float x, float y, float z) {
        // Divides by 16 to turn model pixels into block units, then maps the point through the
        // pose's top matrix into a new vector; for example (0, 16, 0) becomes one block along the
        // bone's local Y.
        return p.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F));
    }

    /** 显隐整支长枪。 */
    void showSpear(boolean shown) { this.spear.f_104207_ = shown; }
}
