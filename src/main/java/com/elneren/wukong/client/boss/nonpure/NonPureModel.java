/*
 * Builds and animates a blocky boss model. createLayer assembles the part tree once into a
 * textured layer, and the spade, leg and arm helpers keep mirrored limbs in step through a side
 * sign. The constructor then resolves, by the same names, the parts that animation touches. Each
 * frame, the animation method resets every part to its built pose and lets BossAnimator apply the
 * current action. When idle it also adds walking and head tracking. It then toggles the ring and
 * bends the robe flaps and cords against the torso lean, so BODY_LEAN shapes both the built pose
 * and the per-frame correction.
 */
package com.elneren.wukong.client.boss.nonpure;

import com.elneren.wukong.boss.nonpure.NonPureEntity;
import com.elneren.wukong.client.boss.BossAnimator;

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
 * 无垢禅者的骨骼模型（方块风）：
 * {@code whole → body(躯干, 腰带/佩件) → chest(念珠) → head / arms(upper → forearm(金刚轮圈) → hand(铲))}，
 * {@code whole → thighs → shins → feet}，{@code body → apron_front/apron_back, cord_right/cord_left(飘带)}。
 * 动画由 {@link BossAnimator} 驱动，僧袍襟与飘带在 setupAnim 中程序化摆动。
 */
public class NonPureModel extends HierarchicalModel<NonPureEntity> {

    /**
     * NonPureClient registers createLayer under this key, and the constructor expects the root
     * baked from that layer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "non_pure"), "main");

    /** 全体等比缩放系数 */
    public static final float SCALE = 0.5f;

    // ===== 模型基姿常量 =====
    /** 整体下沉，让脚踩地 */
    static final float HIPS_Y = -5.2f;
    /** 躯干前倾 */
    static final float BODY_LEAN = 0.1f;
    /** 胸前轻扬 */
    static final float CHEST_LEAN = 0.15f;
    /** 头微低 */
    static final float HEAD_PITCH = -0.2f;
    /** 右臂：上臂俯仰/外摆与小臂弯折 */
    static final float R_ARM_X = -0.22f, R_ARM_Z = 0.16f, R_FOREARM = -0.5f;
    /** 左臂：上臂俯仰/外摆与小臂弯折 */
    static final float L_ARM_X = -0.1f, L_ARM_Z = -0.22f, L_FOREARM = -0.35f;
    /** 大腿前屈 */
    static final float THIGH = -0.3f;
    /** 大腿外摆（脚随之反向回收） */
    static final float THIGH_OUT = 0.07f;
    /** 小腿弯曲 */
    static final float SHIN = 0.45f;
    /** 脚掌回扣 */
    static final float FOOT = -0.15f;

    // ===== 铲（挂于右 hand 下）的旋转 =====
    static final float SPADE_X = 1.75f, SPADE_Y = 0f, SPADE_Z = -0.25f;

    /**
     * Root of the baked tree; every descendant is reset from here at the start of each animation
     * frame.
     */
    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    /** 躯干襟与飘带部件——程序化摆动作用于它们 */
    private final ModelPart apronFront;
    private final ModelPart apronBack;
    private final ModelPart cordRight;
    private final ModelPart cordLeft;
    /** 左小臂，金刚轮圈挂其上 */
    public final ModelPart leftForearm;
    /** 金刚轮圈，挂于 leftForearm 之下，显隐由 {@link NonPureEntity#ringShown} 决定 */
    public final ModelPart vajraRing;
    /** 右手，挂于 right_forearm 之下 */
    public final ModelPart rightHand;
    /** 铲（右 hand 子件） */
    public final ModelPart spade;

    /**
     * Child names and paths must match createLayer exactly: the ring sits under
     * left_arm/left_forearm and the spade under right_arm/right_forearm/right_hand, so renaming or
     * reparenting a part there breaks these lookups.
     */
    public NonPureModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.apronFront = body.m_171324_("apron_front");
        this.apronBack = body.m_171324_("apron_back");
        this.cordRight = body.m_171324_("cord_right");
        this.cordLeft = body.m_171324_("cord_left");
        this.leftForearm = chest.m_171324_("left_arm").m_171324_("left_forearm");
        this.vajraRing = leftForearm.m_171324_("vajra_ring");
        this.rightHand = chest.m_171324_("right_arm").m_171324_("right_forearm").m_171324_("right_hand");
        this.spade = rightHand.m_171324_("spade");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation d = CubeDeformation.f_171458_;

        // whole carries no cubes, only the HIPS_Y offset, and is the common pivot of torso and
        // legs, so turning it turns the entire figure.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(), PartPose.m_171419_(0f, HIPS_Y, 0f));

        // The body pivots at the hips with its cubes extending upward (negative y), and it is
        // built already leaned by BODY_LEAN. The front flap and both cords are posed with
        // -BODY_LEAN so that, as children, they hang straight down despite this lean.
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-14, -22, -11, 28, 22, 22, d)          // 下身僧裙
                        .m_171514_(100, 0).m_171488_(-11, -20, -15, 22, 13, 4, d)         // 前襟外露中衣
                        .m_171514_(152, 0).m_171488_(-13.5f, -4, -10.5f, 27, 8, 21, d)    // 腰带
                        .m_171514_(248, 0).m_171488_(-15, -8, -12, 30, 5, 24, d)          // 腰带圈（腹外环）
                        .m_171514_(356, 0).m_171488_(-3.5f, -8.5f, -13.5f, 7, 7, 2, d),   // 腰间佩件——贴腹前
                PartPose.m_171423_(0f, 0f, 0f, BODY_LEAN, 0f, 0f));
        // 前/后僧袍襟——从腰带垂下，随躯干摆晃
        body.m_171599_("apron_front",
                CubeListBuilder.m_171558_().m_171514_(376, 0).m_171488_(-9, 0, -0.5f, 18, 18, 1, d),
                PartPose.m_171423_(0f, -3f, -12.6f, -BODY_LEAN, 0f, 0f));
        // Mirrors the front flap at z 12.6 instead of -12.6, but keeps its own small tilt rather
        // than cancelling BODY_LEAN.
        body.m_171599_("apron_back",
                CubeListBuilder.m_171558_().m_171514_(414, 0).m_171488_(-10, 0, -0.5f, 20, 17, 1, d),
                PartPose.m_171423_(0f, -3f, 12.6f, -0.040000003f, 0f, 0f));
        // 腰带飘带（左右各一条），末端微微外张
        body.m_171599_("cord_right",
                CubeListBuilder.m_171558_().m_171514_(456, 0).m_171488_(-1, 0, -1, 2, 12, 2, d),
                PartPose.m_171423_(-10.5f, -4f, -12.2f, -BODY_LEAN, 0f, 0.06f));
        // Same cube as cord_right, at x 9.5 against -10.5 and with the opposite z tilt, so both
        // tips flare outward.
        body.m_171599_("cord_left",
                CubeListBuilder.m_171558_().m_171514_(456, 0).m_171488_(-1, 0, -1, 2, 12, 2, d),
                PartPose.m_171423_(9.5f, -4f, -12.2f, -BODY_LEAN, 0f, -0.06f));

        // The chest sits 21 units up the body, and its CHEST_LEAN adds to the body lean, so head,
        // arms and beads inherit both.
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 48).m_171488_(-16, -14, -10, 32, 14, 20, d)        // 躯干上部
                        .m_171514_(104, 48).m_171488_(-4, -13, -12, 17, 9, 2, d)         // 中衣
                        .m_171514_(142, 48).m_171488_(-3, -18, -5, 13, 4, 12, d)
                        .m_171514_(192, 48).m_171488_(-17, -18, -12.5f, 13, 18, 25, d)   // 左肩甲
                        .m_171514_(268, 48).m_171488_(-6, -19, -6, 12, 6, 11, d),       // 颈
                PartPose.m_171423_(0f, -21f, 0f, CHEST_LEAN, 0f, 0f));

        // 念珠：9 颗珠沿胸前弧线排开，中间的珠最低、最靠前
        CubeListBuilder beads = CubeListBuilder.m_171558_();
        // The angle t runs from -104 to +104 degrees in 26-degree steps. At i = 4, t = 0 gives x
        // 0, z -14.5, y 9, the lowest and most forward bead. At i = 0, t = -104 gives x ≈ -9.2 and
        // z ≈ 2.3, and cos is negative, so y is clamped to 0. Only the two end beads hit that
        // clamp; i = 1 already gives y ≈ 1.9.
        for (int i = 0; i < 9; i++) {
            double t = Math.toRadians(-104 + i * 26);
            float x = (float) (Math.sin(t) * 9.5), z = (float) (-Math.cos(t) * 13.5 - 1.0), y = (float) (Math.max(0, Math.cos(t)) * 9.0);
            beads.m_171514_(466, 0).m_171488_(x - 2, y - 2, z - 2, 4, 4, 4, d);
        }
        // The bead arc computed above is laid out relative to this pivot, 14.5 up the chest and 1
        // forward.
        chest.m_171599_("beads", beads, PartPose.m_171419_(0f, -14.5f, -1f));
        // 头
        chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(314, 48).m_171488_(-7, -15, -7, 14, 15, 14, d)        // 头颅
                        .m_171514_(370, 48).m_171488_(-7.5f, -10.5f, -8, 15, 2, 2, d)    // 面罩横条
                        .m_171514_(404, 48).m_171488_(-1.5f, -9, -8.5f, 3, 4, 2, d)      // 面罩鼻梁
                        .m_171514_(414, 48).m_171488_(-6.5f, -4, -8, 13, 5, 10, d)       // 下颌
                        .m_171514_(460, 48).m_171488_(-8.5f, -10, -1, 2, 5, 3, d)        // 左耳侧
                        .m_171514_(460, 48).m_171488_(6.5f, -10, -1, 2, 5, 3, d),        // 右耳侧
                PartPose.m_171423_(0f, -17.5f, -2f, HEAD_PITCH, 0f, 0f));

        // 右臂：upper → forearm → hand，返回右手以挂铲
        PartDefinition rightHand = arm(chest, "right", -1f, R_ARM_X, R_ARM_Z, R_FOREARM,
                CubeListBuilder.m_171558_().m_171514_(0, 96).m_171488_(-6, -4, -6, 11, 9, 12, d)
                        .m_171514_(46, 96).m_171488_(-5, 0, -5, 10, 17, 10, d),
                CubeListBuilder.m_171558_().m_171514_(86, 96).m_171488_(-4.5f, 0, -4.5f, 9, 15, 9, d)
                        .m_171514_(122, 96).m_171488_(-5, 8, -5, 10, 6, 10, d),
                CubeListBuilder.m_171558_().m_171514_(162, 96).m_171488_(-5, 0, -4.5f, 10, 7, 9, d));
        // 左臂
        arm(chest, "left", 1f, L_ARM_X, L_ARM_Z, L_FOREARM,
                CubeListBuilder.m_171558_().m_171514_(200, 96).m_171488_(-5, -4, -6, 11, 9, 12, d)
                        .m_171514_(246, 96).m_171488_(-5, 0, -5, 10, 17, 10, d),
                CubeListBuilder.m_171558_().m_171514_(286, 96).m_171488_(-4.5f, 0, -4.5f, 9, 15, 9, d)
                        .m_171514_(322, 96).m_171488_(-5, 8, -5, 10, 6, 10, d),
                CubeListBuilder.m_171558_().m_171514_(362, 96).m_171488_(-5, 0, -4.5f, 10, 7, 9, d));
        // 金刚轮圈：方框形环（前后箍 + 左右侧翼），套在左小臂上
        PartDefinition leftForearm = chest.m_171597_("left_arm").m_171597_("left_forearm");
        // The frame spans 16 by 16 around the 9-wide forearm and sits 7 units down it. Its
        // visibility is switched each frame, so its cubes stay in the mesh even when hidden.
        leftForearm.m_171599_("vajra_ring",
                CubeListBuilder.m_171558_()
                        .m_171514_(400, 96).m_171488_(-8, -1.5f, -8, 16, 3, 1, d)    // 前箍
                        .m_171514_(400, 96).m_171488_(-8, -1.5f, 7, 16, 3, 1, d)     // 后箍
                        .m_171514_(434, 96).m_171488_(-8, -1.5f, -7, 1, 3, 14, d)    // 左侧翼
                        .m_171514_(434, 96).m_171488_(7, -1.5f, -7, 1, 3, 14, d),    // 右侧翼
                PartPose.m_171419_(0f, 7f, 0f));
        // Only the right arm's returned hand is kept, because the spade hangs from it; the left
        // arm's return is dropped and its forearm is fetched by name for the ring.
        spade(rightHand);
        // The right leg gets side sign -1, so its thigh lands at x -8 and the left one at +8. Each
        // side has its own texture columns.
        leg(whole, "right", -1f,
                CubeListBuilder.m_171558_().m_171514_(0, 128).m_171488_(-6.5f, -2, -6.5f, 13, 16, 13, d),
                CubeListBuilder.m_171558_().m_171514_(52, 128).m_171488_(-5, 0, -5, 10, 12, 10, d)
                        .m_171514_(92, 128).m_171488_(-5.5f, 3, -5.5f, 11, 7, 11, d),
                CubeListBuilder.m_171558_().m_171514_(136, 128).m_171488_(-5, 0, -8, 10, 4, 12, d)
                        .m_171514_(180, 128).m_171488_(-4.5f, 1, -10, 9, 3, 2, d));
        leg(whole, "left", 1f,
                CubeListBuilder.m_171558_().m_171514_(202, 128).m_171488_(-6.5f, -2, -6.5f, 13, 16, 13, d),
                CubeListBuilder.m_171558_().m_171514_(254, 128).m_171488_(-5, 0, -5, 10, 12, 10, d)
                        .m_171514_(294, 128).m_171488_(-5.5f, 3, -5.5f, 11, 7, 11, d),
                CubeListBuilder.m_171558_().m_171514_(338, 128).m_171488_(-5, 0, -8, 10, 4, 12, d)
                        .m_171514_(382, 128).m_171488_(-4.5f, 1, -10, 9, 3, 2, d));

        // The texture size must cover every offset used above plus each box's unwrap; the spade
        // row starting at v 160 is the lowest.
        return LayerDefinition.m_171565_(mesh, 512, 256);
    }

    /** 挂在右手上的铲：长柄、两端箍、握处箍、铲头与尾端饰件 */
    private static void spade(PartDefinition hand) {
        // The spade is modelled along z, with the shaft from z -26 to 34, the blade toward
        // negative z and the tail pieces toward positive z. The whole piece is then rotated by the
        // SPADE_ angles about a pivot 3.5 below the hand. The grip band uses a -0.3 deformation so
        // it shrinks slightly instead of matching the end bands.
        CubeDeformation d = CubeDeformation.f_171458_;
        hand.m_171599_("spade",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 160).m_171488_(-1.5f, -1.5f, -26, 3, 3, 60, d)                     // 长柄
                        .m_171514_(126, 160).m_171488_(-2, -2, -28, 4, 4, 2, d)                          // 前端箍
                        .m_171514_(126, 160).m_171488_(-2, -2, 34, 4, 4, 2, d)                           // 后端箍
                        .m_171514_(126, 160).m_171488_(-2, -2, -2, 4, 4, 2, new CubeDeformation(-0.3f))  // 握处箍
                        .m_171514_(138, 160).m_171488_(-1, -3, -32, 2, 6, 4, d)                          // 铲颈
                        .m_171514_(150, 160).m_171488_(-1, -8, -42, 2, 16, 10, d)                        // 铲头
                        .m_171514_(174, 160).m_171488_(-1, -11, -46, 2, 22, 4, d)
                        .m_171514_(186, 160).m_171488_(-0.5f, -12, -48, 1, 24, 2, d)                     // 铲刃
                        .m_171514_(192, 160).m_171488_(-0.5f, -14, -47, 1, 2, 3, d)                      // 刃角（上）
                        .m_171514_(192, 160).m_171488_(-0.5f, 12, -47, 1, 2, 3, d)                       // 刃角（下）
                        .m_171514_(200, 160).m_171488_(-2, -2, 36, 4, 4, 3, d)                           // 尾端
                        .m_171514_(214, 160).m_171488_(-1, -1, 39, 2, 2, 6, d)
                        .m_171514_(230, 160).m_171488_(-1, -4.5f, 37.5f, 2, 2, 5, d)
                        .m_171514_(230, 160).m_171488_(-1, 2.5f, 37.5f, 2, 2, 5, d)
                        .m_171514_(244, 160).m_171488_(-0.5f, 1.5f, 28, 1, 5, 5, d)
                        .m_171514_(244, 160).m_171488_(0.7f, 1.5f, 30.5f, 1, 5, 5, d),
                PartPose.m_171423_(0f, 3.5f, -0.5f, SPADE_X, SPADE_Y, SPADE_Z));
    }

    /** 单腿 thigh → shin → foot 骨架；s 为左右侧符号 */
    private static void leg(PartDefinition whole, String side, float s, CubeListBuilder thigh, CubeListBuilder shin, CubeListBuilder foot) {
        // For the right leg, s = -1 gives a thigh at x -8 with z rotation +0.07; the left leg gets
        // x 8 and -0.07, so the legs splay symmetrically.
        PartDefinition up = whole.m_171599_(side + "_thigh", thigh,
                PartPose.m_171423_(8f * s, 0f, 0.5f, THIGH, 0f, -THIGH_OUT * s));
        PartDefinition lo = up.m_171599_(side + "_shin", shin,
                PartPose.m_171423_(0f, 13.5f, 0f, SHIN, 0f, 0f));
        // The foot's z rotation is the negative of the thigh's, which cancels the splay so the
        // sole meets the ground level. With s = -1, the thigh has +0.07 and the foot -0.07.
        lo.m_171599_(side + "_foot", foot, PartPose.m_171423_(0f, 12f, 0f, FOOT, 0f, THIGH_OUT * s));
    }

    /** 一臂：upper(肩 y=-11) → forearm(Y=16) → hand(Y=14.5)；返回 hand */
    private static PartDefinition arm(PartDefinition chest, String side, float s, float x, float z, float forearm,
                                      CubeListBuilder upper, CubeListBuilder lowerArm, CubeListBuilder handCubes) {
        // The shoulder sits at x 18*s, so the right arm (s = -1) is at x -18 and the left at 18,
        // both 11 units up the chest.
        PartDefinition up = chest.m_171599_(side + "_arm", upper,
                PartPose.m_171423_(18f * s, -11f, 0f, x, 0f, z));
        // The forearm pivot is 16 below the shoulder, matching the upper arm's 17-tall cube that
        // starts at y 0.
        PartDefinition fa = up.m_171599_(side + "_forearm", lowerArm,
                PartPose.m_171423_(0f, 16f, 0f, forearm, 0f, 0f));
        // The hand gets no rotation of its own, so anything hung on it follows the forearm bend
        // directly.
        return fa.m_171599_(side + "_hand", handCubes, PartPose.m_171419_(0f, 14.5f, 0f));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(NonPureEntity monk, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every adjustment below uses += or -=, so without this reset the offsets would pile up
        // frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // This is the fraction of the current tick, given to the animator and the entity queries
        // so motion interpolates between ticks.
        float partial = ageInTicks - monk.f_19797_;
        // This must run before the robe code below, which reads the body and whole rotations that
        // the action animation has just set.
        BossAnimator.animate(this, monk, partial, NonPureAnimations::forAction, 4.0f);
        // 空闲且未死亡时：叠加行走动画，头部跟随视线（随动作时长渐入）
        if (monk.getAction() == 0 && monk.f_20919_ == 0) {
            this.m_267799_(NonPureAnimations.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
            // The head tracking fades in over the first 6 ticks of action age. For example, at age
            // 3, pr = 0.5, and a netHeadYaw of 60 is first clamped to 40 degrees, then becomes
            // 0.698 rad × 0.5 ≈ 0.35 rad.
            float pr = Mth.m_14036_(monk.actionAge(partial) / 6f, 0f, 1f);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * ((float) Math.PI / 180F) * pr;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * ((float) Math.PI / 180F) * 0.6f * pr;
        }

        // The ring visibility is recomputed every frame from the entity, including partial ticks.
        vajraRing.f_104207_ = monk.ringShown(partial);

        // 僧袍/飘带：随躯干前后倾抵消下垂，并随时间与行走轻摆
        float hang = Mth.m_14036_(body.f_104203_ + whole.f_104203_ - BODY_LEAN, -0.8f, 1.1f);
        // sway combines a slow idle sine of amplitude 0.04 with a walking term that scales with
        // limbSwingAmount, which is 0 when standing still.
        float sway = Mth.m_14031_(ageInTicks * 0.11f) * 0.04f
                + limbSwingAmount * 0.25f * Mth.m_14031_(limbSwing * 0.7f);
        // hang is the lean beyond the built pose. At rest, body x rotation equals BODY_LEAN and
        // whole is 0, so hang is 0 and the flaps keep their built pose. If an action leans the
        // body to 0.6, hang = 0.5 and the front flap turns back by 0.45, so it stays closer to
        // vertical.
        apronFront.f_104203_ -= hang * 0.90f;
        apronBack.f_104203_  -= hang * 0.60f;
        apronFront.f_104203_ += sway;
        apronBack.f_104203_  -= sway * 0.8f;
        // 襟随躯干转身左右摆
        apronFront.f_104205_ -= body.f_104204_ * 0.15f;
        apronBack.f_104205_ -= body.f_104204_ * 0.15f;
        // The sway term enters the right cord with a plus sign and the left with a minus, so the
        // two cords swing in opposite directions while both get the same hang correction.
        cordRight.f_104203_ -= hang * 0.90f - sway * 1.4f;
        cordLeft.f_104203_  -= hang * 0.90f + sway * 1.4f;
        // 整体转向时飘带侧摆
        cordRight.f_104205_ += whole.f_104204_ != 0f ? Mth.m_14031_(whole.f_104204_) * 0.3f : 0f;
        cordLeft.f_104205_  += whole.f_104204_ != 0f ? Mth.m_14031_(whole.f_104204_) * 0.3f : 0f;
    }
}
