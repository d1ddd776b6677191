/*
 * Defines the Yellow Wind Sage boss model: createLayer builds the part tree with rest poses and
 * texture offsets, and the constructor caches the parts that later code moves. Each frame m_6973_
 * resets every part to its rest pose and applies the keyframe animation for the boss's current
 * action. It then layers on walking and head look (idle only), a fixed left-hand hold, trident
 * visibility, and finally procedural robe and tail motion. m_7695_ renders the tree with the tint
 * fields multiplied into the incoming colour. The translateTo* helpers, together with point, turn
 * the current pose into positions on the trident head, left hand or right foot, so they reflect
 * whatever m_6973_ last set.
 */
package com.elneren.wukong.client.boss.yellowwind;

import com.elneren.wukong.boss.yellowwind.YellowWindSageEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Consumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * 黄风大圣 (Yellow Wind Sage) 模型:
 * 躯干 hips → chest → head, 两条三节腿 (thigh/shin/foot),
 * 胸袍 (robeBack/robeFrontR/robeFrontL/necklace) + 腰裙 (apron),
 * 四节尾巴 (tail1→tail4), 右手持三叉戟.
 *
 * <p>姿态动画由 {@link BossAnimator} 播放 {@link YellowWindAnimations};
 * 基础关节角在 createLayer 中 (弧度)。
 */
public class YellowWindModel<T extends ChapterBossEntity> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "yellow_wind_sage"), "main");
    /** 纹理画布尺寸. */
    public static final int TEX_W = 512;
    /**
     * Passed with TEX_W to the layer definition; every texture offset in createLayer, up to u 488
     * and v 163, lies inside this 512 by 256 canvas.
     */
    public static final int TEX_H = 256;

    /**
     * Cached so each frame can write rotations directly instead of looking parts up by name; only
     * parts the animation code moves or reads are kept.
     */
    private final ModelPart root, body, hips, chest, head;
    private final ModelPart robeBack, robeFrontR, robeFrontL, apron, necklace;
    private final ModelPart tail1, tail2, tail3, tail4;
    private final ModelPart armR, armL, forearmR, forearmL, handR, handL, fingersL, trident;
    private final ModelPart thighR, thighL;

    /** Tint multipliers applied on render. */
    public float red = 1F, green = 1F, blue = 1F, alpha = 1F;

    /**
     * Expects the tree built by createLayer, since every field is reached by following child names
     * down from the given part.
     */
    public YellowWindModel(ModelPart root) {
        this.root = root;
        // The given part holds a child also named root, and body sits under that; each string in
        // this constructor must match a name used in createLayer exactly.
        this.body = root.m_171324_("root").m_171324_("body");
        this.hips = body.m_171324_("hips");
        this.chest = hips.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.robeBack = chest.m_171324_("robe_back");
        this.robeFrontR = chest.m_171324_("robe_front_r");
        this.robeFrontL = chest.m_171324_("robe_front_l");
        this.apron = hips.m_171324_("apron");
        this.necklace = chest.m_171324_("necklace");
        this.tail1 = hips.m_171324_("tail_1");
        this.tail2 = tail1.m_171324_("tail_2");
        this.tail3 = tail2.m_171324_("tail_3");
        this.tail4 = tail3.m_171324_("tail_4");
        this.armR = chest.m_171324_("arm_r");
        this.armL = chest.m_171324_("arm_l");
        this.forearmR = armR.m_171324_("forearm_r");
        this.forearmL = armL.m_171324_("forearm_l");
        this.handR = forearmR.m_171324_("hand_r");
        this.handL = forearmL.m_171324_("hand_l");
        this.fingersL = handL.m_171324_("fingers_l");
        this.trident = handR.m_171324_("trident");
        this.thighR = hips.m_171324_("thigh_r");
        this.thighL = hips.m_171324_("thigh_l");
    }

    /**
     * Builds the rest pose that the per-frame reset returns to. Part offsets and box sizes are in
     * model units, and angles are radians.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition st = mesh.m_171576_();

        // Root pivots at y 24 and body at -30 below it, so body's pivot sits at 24 - 30 = -6; hips
        // then add a further -12.3.
        PartDefinition root = st.m_171599_("root",
                CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 24, 0));
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_(), PartPose.m_171419_(0, -30, 0));

        // 髋部 — 宽阔圆整的下半身
        PartDefinition hips = body.m_171599_("hips", CubeListBuilder.m_171558_()
                .m_171514_(287, 68).m_171481_(-13, -6, -8, 26, 12, 16)               // 髋部腹部
                .m_171514_(134, 101).m_171481_(-14, -9, -9, 28, 6, 18)               // 腰部
                .m_171514_(0, 127).m_171481_(-14.5f, -4.5f, -9.5f, 29, 2, 19)        // 腰带
                .m_171514_(371, 149).m_171481_(-6, -10, -9.6f, 3, 8, 1)              // 腰饰(右)
                .m_171514_(281, 163).m_171481_(2, -5, -10, 4, 3, 1),                 // 腰饰(左)
                PartPose.m_171419_(0, -12.3f, 0));

        // 前腰裙 — 垂挂前片
        hips.m_171599_("apron", CubeListBuilder.m_171558_()
                .m_171514_(0, 101).m_171481_(-6, 0, -0.5f, 12, 24, 1)                // 前片
                .m_171514_(458, 149).m_171481_(-4.5f, 16, -1.3f, 9, 6, 1)            // 饰片
                .m_171514_(292, 163).m_171481_(-2, 22, -1, 4, 3, 1),                 // 坠子
                PartPose.m_171419_(0, -3, -9.6f));

        // 尾巴 — 四节
        PartDefinition tail1 = hips.m_171599_("tail_1", CubeListBuilder.m_171558_()
                .m_171514_(236, 127).m_171481_(-2.5f, -2.5f, 0, 5, 5, 13),
                PartPose.m_171423_(0, 2, 7, -0.9f, 0, 0));
        // Each tail segment pivots one unit short of its parent's end (tail1 is 13 long with tail2
        // at 12, tail2 is 18 long with tail3 at 17, tail3 is 20 long with tail4 at 19), so the
        // joints overlap rather than leave gaps.
        PartDefinition tail2 = tail1.m_171599_("tail_2", CubeListBuilder.m_171558_()
                .m_171514_(380, 101).m_171481_(-1.75f, -1.75f, 0, 3.5f, 3.5f, 18),
                PartPose.m_171423_(0, 0, 12, -0.15f, 0, 0));
        PartDefinition tail3 = tail2.m_171599_("tail_3", CubeListBuilder.m_171558_()
                .m_171514_(276, 101).m_171481_(-1.25f, -1.25f, 0, 2.5f, 2.5f, 20),
                PartPose.m_171423_(0, 0, 17, 0.6f, 0.2f, 0));
        tail3.m_171599_("tail_4", CubeListBuilder.m_171558_()
                .m_171514_(227, 101).m_171481_(-0.75f, -0.75f, 0, 1.5f, 1.5f, 22),
                PartPose.m_171423_(0, 0, 19, 0.35f, 0.25f, 0));

        // 腿 — 三节: 大腿 → 小腿 → 脚
        for (int side = -1; side <= 1; side += 2) {
            // Side -1 gives the "r" parts at x -8 and side 1 gives the "l" parts at x +8. The z
            // tilt is multiplied by -side, so the two legs mirror each other.
            String sn = side < 0 ? "r" : "l";
            PartDefinition thigh = hips.m_171599_("thigh_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(253, 0).m_171481_(-7, -2, -7, 14, 24, 14)
                    .m_171514_(310, 0).m_171481_(-8.5f, -1, -8.5f, 17, 19, 17),     // 外层腿甲
                    PartPose.m_171423_(side * 8f, 0, 0, -0.45f, 0, -side * 0.12f));
            // The shin pivots at y 21 inside the thigh box, which spans -2 to 22. The rest pitches
            // -0.45 (thigh), 0.85 (shin) and -0.4 (foot) sum to 0, so the foot sits level relative
            // to the hips at rest.
            PartDefinition shin = thigh.m_171599_("shin_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(246, 68).m_171481_(-5, 0, -5, 10, 20, 10)
                    .m_171514_(146, 127).m_171481_(-5.5f, 9, -5.5f, 11, 10, 11)
                    .m_171514_(97, 127).m_171481_(-6, 0, -6, 12, 9, 12),              // 膝盖护甲
                    PartPose.m_171423_(0, 21, 0, 0.85f, 0, side * 0.08f));
            // Foot boxes run toward negative z, so the toes point forward; the heel box is the
            // only one at positive z.
            shin.m_171599_("foot_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(323, 101).m_171481_(-6, 0, -12, 12, 6, 16)
                    .m_171514_(247, 149).m_171481_(-6, 1.5f, -17, 3.5f, 4.5f, 5)
                    .m_171514_(144, 149).m_171481_(-1.75f, 1.5f, -17.5f, 3.5f, 4.5f, 5.5f)
                    .m_171514_(266, 149).m_171481_(2.5f, 1.5f, -17, 3.5f, 4.5f, 5)
                    // 脚趾
                    .m_171514_(68, 163).m_171481_(-5.5f, 3, -20, 2.5f, 3, 3)
                    .m_171514_(81, 163).m_171481_(-1.25f, 3, -20.5f, 2.5f, 3, 3)
                    .m_171514_(94, 163).m_171481_(3, 3, -20, 2.5f, 3, 3)
                    .m_171514_(434, 149).m_171481_(-1.5f, 1, 3, 3, 4, 4),              // 后跟
                    PartPose.m_171423_(0, 19, 0, -0.4f, 0, 0));
        }

        // 躯干 + 胸袍
        PartDefinition chest = hips.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(95, 0).m_171481_(-14, -26, -9, 28, 26, 18)               // 躯干
                .m_171514_(379, 0).m_171481_(-16, -28, 9, 32, 30, 2)                // 背板
                .m_171514_(13, 0).m_171481_(-16, -28, -9, 2, 30, 18)                // 侧板
                .m_171514_(54, 0).m_171481_(14, -28, -9, 2, 30, 18)                 // 侧板
                .m_171514_(27, 101).m_171481_(-16, -31, -10, 32, 3, 21)             // 肩盖
                .m_171514_(212, 68).m_171481_(-15, -28, -10.5f, 6, 30, 1.5f)        // 前襟
                .m_171514_(229, 68).m_171481_(9, -28, -10.5f, 6, 30, 1.5f)          // 前襟
                .m_171514_(192, 149).m_171481_(-11, -35, 4, 22, 5, 5),
                PartPose.m_171423_(0, -6, 0, 0.55f, 0, 0));

        // 胸袍后片 & 前襟 + 项链
        chest.m_171599_("robe_back", CubeListBuilder.m_171558_().m_171514_(0, 68)
                .m_171481_(-16, 0, -1, 32, 30, 2),
                PartPose.m_171423_(0, 1, 10, -0.55f, 0, 0));
        // The two front panels mirror each other: x -11 and +11, with z tilts of +0.06 and -0.06.
        // Both start at -0.55 pitch, and cloth adds its motion on top of that.
        chest.m_171599_("robe_front_r", CubeListBuilder.m_171558_().m_171514_(450, 68)
                .m_171481_(-5, 0, -1, 9, 24, 2),
                PartPose.m_171423_(-11, 1, -9.5f, -0.55f, 0, 0.06f));
        chest.m_171599_("robe_front_l", CubeListBuilder.m_171558_().m_171514_(473, 68)
                .m_171481_(-4, 0, -1, 9, 24, 2),
                PartPose.m_171423_(11, 1, -9.5f, -0.55f, 0, -0.06f));
        // The necklace hangs from the chest's top front; each strand box has its own length
        // between 9 and 15, so the strands end at different heights.
        chest.m_171599_("necklace", CubeListBuilder.m_171558_()
                .m_171514_(174, 163).m_171481_(-10, -1, -1, 20, 1.5f, 1.5f)         // 绳索
                .m_171514_(165, 149).m_171481_(-9.5f, 0, 1, 1.5f, 9, 1.5f)          // 悬链
                .m_171514_(446, 127).m_171481_(-7.5f, 0, -0.2f, 1.5f, 12, 1.5f)
                .m_171514_(372, 127).m_171481_(-5.3f, 0, -0.8f, 1.5f, 14, 1.5f)
                .m_171514_(70, 149).m_171481_(-3, 0, -1.1f, 1.5f, 11, 1.5f)
                .m_171514_(273, 127).m_171481_(-0.75f, 0, -1.2f, 1.5f, 15, 1.5f)
                .m_171514_(455, 127).m_171481_(1.5f, 0, -1.1f, 1.5f, 12, 1.5f)
                .m_171514_(381, 127).m_171481_(3.8f, 0, -0.8f, 1.5f, 14, 1.5f)
                .m_171514_(79, 149).m_171481_(6, 0, -0.2f, 1.5f, 11, 1.5f)
                .m_171514_(174, 149).m_171481_(8, 0, 1, 1.5f, 9, 1.5f),
                PartPose.m_171423_(0, -27, -10, -0.45000002f, 0, 0));

        // 头颅 — 圆脸凸吻 + 高冠
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(69, 68).m_171481_(-8.5f, -14, -13, 17, 15, 17),           // 头部
                PartPose.m_171423_(0, -27, -6, -0.42f, 0, 0));
        // 吻部
        PartDefinition snout = head.m_171599_("snout", CubeListBuilder.m_171558_()
                .m_171514_(390, 127).m_171481_(-4.5f, -3.5f, -7, 9, 7, 7)
                .m_171514_(119, 149).m_171481_(-3.5f, -2.9f, -12, 7, 5.8f, 5)
                .m_171514_(341, 149).m_171481_(-2.5f, -2.3f, -15.5f, 5, 4.6f, 3.5f)
                .m_171514_(107, 163).m_171481_(-2, -2.6f, -17.3f, 4, 3.6f, 2)
                .m_171514_(314, 163).m_171481_(-1.4f, 2.3f, -15.2f, 1.2f, 2.6f, 0.8f)
                .m_171514_(321, 163).m_171481_(0.2f, 2.3f, -15.2f, 1.2f, 2.6f, 0.8f),
                PartPose.m_171423_(0, -5.5f, -13, 0.32f, 0, 0));
        // The jaw is parented to the snout, so it follows any snout pitch and keeps its own
        // rotation free for opening.
        snout.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(88, 149).m_171481_(-3, 0, -9, 6, 2.5f, 9)                // 下颌
                .m_171514_(328, 163).m_171481_(-1.2f, -1, -8.8f, 2.4f, 1, 0.8f),     // 牙
                PartPose.m_171423_(0, 3.2f, -5, 0, 0, 0));
        // The same side loop as the legs: -1 builds right-hand parts and 1 builds left-hand parts.
        for (int side = -1; side <= 1; side += 2) {
            String sn = side < 0 ? "r" : "l";
            // The box starts at -7 on the right and 0 on the left, so the 7-wide ear plate always
            // extends away from its pivot on its own side; the y and z turns flip sign with side.
            head.m_171599_("ear_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(285, 149).m_171481_(side < 0 ? -7 : 0, -9, -0.5f, 7, 9, 1),
                    PartPose.m_171423_(side * 7, -11, -2, -0.25f, -side * 0.5f, side * 0.45f));
            // Cheek and brow planes have zero depth, like the crests, so each is a single textured
            // sheet.
            head.m_171599_("cheek_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(423, 127).m_171481_(side < 0 ? -11 : 0, -10, 0, 11, 14, 0),
                    PartPose.m_171423_(side * 8, -1, -9, 0.15f, side * 0.75f, -side * 0.5f));
            // The boolean flag is true only for the right whisker, and the box start flips between
            // -15 and 0 in the same way as the ears.
            snout.m_171599_("whisker_" + sn, CubeListBuilder.m_171558_().m_171555_(side < 0)
                    .m_171514_(219, 163).m_171481_(side < 0 ? -15 : 0, -2, 0, 15, 4, 0),
                    PartPose.m_171423_(side * 2.6f, 0.5f, -12, 0.25f, side * 0.75f, -side * 0.25f));
            head.m_171599_("brow_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(398, 149).m_171481_(side < 0 ? -9 : 0, -8, 0, 9, 8, 0),
                    PartPose.m_171423_(side * 0.5f, -6.5f, -13.3f, -0.7f, 0, -side * 0.3f));
        }
        // The three crest sheets step back along z (-10, -3, 3) while their pitch grows (-0.35,
        // -0.75, -1.15), so each sheet leans further back than the one before.
        head.m_171599_("crest_1", CubeListBuilder.m_171558_()
                .m_171514_(0, 149).m_171481_(-10, -13, 0, 20, 13, 0),                // 冠
                PartPose.m_171423_(0, -12, -10, -0.35f, 0, 0));
        head.m_171599_("crest_2", CubeListBuilder.m_171558_()
                .m_171514_(282, 127).m_171481_(-11, -16, 0, 22, 16, 0),
                PartPose.m_171423_(0, -12, -3, -0.75f, 0, 0));
        head.m_171599_("crest_3", CubeListBuilder.m_171558_()
                .m_171514_(327, 127).m_171481_(-11, -16, 0, 22, 16, 0),
                PartPose.m_171423_(0, -10, 3, -1.15f, 0, 0));
        // crest_4 and crest_5 are mirrored side sheets at x -7 and +7, with z turns of -0.55 and
        // +0.55.
        head.m_171599_("crest_4", CubeListBuilder.m_171558_()
                .m_171514_(138, 68).m_171481_(0, -14, -9, 0, 14, 18),               // 侧翼
                PartPose.m_171423_(-7, -11, -4, 0, 0, -0.55f));
        head.m_171599_("crest_5", CubeListBuilder.m_171558_()
                .m_171514_(175, 68).m_171481_(0, -14, -9, 0, 14, 18),
                PartPose.m_171423_(7, -11, -4, 0, 0, 0.55f));

        // 臂膀 — 上臂 → 小臂 → 手
        for (int side = -1; side <= 1; side += 2) {
            String sn = side < 0 ? "r" : "l";
            // Shoulders sit at x ±17, just outside the chest side plates, which end at ±16.
            PartDefinition arm = chest.m_171599_("arm_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(372, 68).m_171481_(-5, -3, -5, 10, 18, 10),            // 上臂
                    PartPose.m_171423_(side * 17f, -23, 0, -0.70000005f, 0, -side * 0.18f));
            // 袖子包住上臂
            arm.m_171599_("sleeve_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(188, 0).m_171481_(-8, -5, -8, 16, 22, 16), PartPose.f_171404_);
            // The forearm pivots 15 below the shoulder, at the bottom of the 18-tall upper-arm box
            // that starts at -3; the hand then pivots at 17.5 inside the forearm's 18 length.
            PartDefinition forearm = arm.m_171599_("forearm_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(413, 68).m_171481_(-4.5f, 0, -4.5f, 9, 18, 9)
                    .m_171514_(191, 127).m_171481_(-5.5f, -1, -5.5f, 11, 9, 11),     // 手肘护甲
                    PartPose.m_171423_(0, 15, 0, -0.25f, 0, 0));
            // The right hand gets a 0.7 pitch at rest and the left gets none. The thumb box sits
            // at x 3 on the right and x -5 on the left.
            PartDefinition hand = forearm.m_171599_("hand_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(41, 149).m_171481_(-4, 0, -3, 8, 7, 6)
                    .m_171514_(360, 149).m_171481_(side < 0 ? 3 : -5, 1, -4.5f, 2, 6, 2.5f), // 拇指
                    PartPose.m_171423_(0, 17.5f, 0, side < 0 ? 0.7f : 0, 0, 0));
            // Fingers are a child of `hand`, so rotating them curls the grip
            // without moving the wrist.
            hand.m_171599_("fingers_" + sn, CubeListBuilder.m_171558_()
                    .m_171514_(380, 149).m_171481_(-4, 0, -1, 1.8f, 7, 2)            // 手指
                    .m_171514_(302, 149).m_171481_(-1.9f, 0, -1, 1.8f, 8, 2)
                    .m_171514_(311, 149).m_171481_(0.2f, 0, -1, 1.8f, 7.5f, 2)
                    .m_171514_(389, 149).m_171481_(2.3f, 0, -1, 1.8f, 6.5f, 2)
                    .m_171514_(129, 163).m_171481_(-4, 7, -1, 1.8f, 3, 2)            // 尖爪
                    .m_171514_(138, 163).m_171481_(-1.9f, 8, -1, 1.8f, 3, 2)
                    .m_171514_(147, 163).m_171481_(0.2f, 7.5f, -1, 1.8f, 3, 2)
                    .m_171514_(156, 163).m_171481_(2.3f, 6.5f, -1, 1.8f, 3, 2),
                    PartPose.m_171423_(0, 6.5f, -1.5f, side < 0 ? -1.3f : -0.35f, 0, 0));

            // Only the right side builds a trident, which is why the constructor looks for trident
            // under hand_r alone.
            if (side < 0) {
                // 右手持三叉戟
                PartDefinition tri = hand.m_171599_("trident", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-1.25f, -46, -1.25f, 2.5f, 64, 2.5f)     // 杆身
                        .m_171514_(0, 163).m_171481_(-1.75f, -42, -1.75f, 3.5f, 2, 3.5f)    // 箍(上)
                        .m_171514_(17, 163).m_171481_(-1.75f, -14, -1.75f, 3.5f, 1.5f, 3.5f) // 箍(中)
                        .m_171514_(34, 163).m_171481_(-1.75f, 8, -1.75f, 3.5f, 1.5f, 3.5f)  // 箍(下)
                        .m_171514_(320, 149).m_171481_(-2.25f, -50, -2.25f, 4.5f, 4, 4.5f)
                        .m_171514_(51, 163).m_171481_(-1.75f, -51.5f, -1.75f, 3.5f, 1.5f, 3.5f)
                        .m_171514_(250, 163).m_171481_(-6.5f, -53.5f, -1, 13, 2, 2)        // 横梁
                        .m_171514_(464, 127).m_171481_(-1, -65, -1, 2, 12, 2)               // 中尖
                        .m_171514_(479, 149).m_171481_(-1, -70, -1, 2, 5, 2)                // 中尖尖端
                        .m_171514_(417, 149).m_171481_(-1.75f, 18, -1.75f, 3.5f, 4, 3.5f)   // 尾端
                        .m_171514_(488, 149).m_171481_(-1, 22, -1, 2, 5, 2)
                        .m_171514_(303, 163).m_171481_(1, 24, -0.75f, 3, 1.5f, 1.5f)        // 尾钩
                        .m_171514_(165, 163).m_171481_(3, 21.5f, -0.75f, 1.5f, 3, 1.5f),
                        PartPose.m_171423_(0, 5, -1.5f, (float) Math.PI / 2f, 0, 0));
                // 两侧叉股, 各带尖端
                for (int p = -1; p <= 1; p += 2) {
                    // Prongs sit at x ±6 on the crossbar at y -52.5, which spans -6.5 to 6.5. Each
                    // tip turns -p * 0.55 against its prong's p * 0.45, for a net bend of -0.1 * p
                    // relative to the shaft.
                    String pn = p < 0 ? "r" : "l";
                    PartDefinition prong = tri.m_171599_("prong_" + pn, CubeListBuilder.m_171558_()
                            .m_171514_(449, 149).m_171481_(-1, -6, -1, 2, 6, 2),
                            PartPose.m_171423_(p * 6f, -52.5f, 0, 0, 0, p * 0.45f));
                    prong.m_171599_("prong_tip_" + pn, CubeListBuilder.m_171558_()
                            .m_171514_(183, 149).m_171481_(-1, -9, -1, 2, 9, 2)
                            .m_171514_(120, 163).m_171481_(-1, -13, -1, 2, 4, 2),
                            PartPose.m_171423_(0, -5.5f, 0, 0, 0, -p * 0.55f));
                }
            }
        }

        // The width and height passed here must match the texture bound when rendering, or the
        // texture offsets above land on the wrong pixels.
        return LayerDefinition.m_171565_(mesh, TEX_W, TEX_H);
    }

    @Override
    public ModelPart m_142109_() {
        // The top-level part, from which the reset in m_6973_ and the render in m_7695_ reach
        // every descendant.
        return root;
    }

    /**
     * Every part is reset at the start of each frame. The reset is required because cloth adds to
     * rotations with +=; without it, each frame's offsets would pile onto the last.
     */
    @Override
    public void m_6973_(T boss, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // 每帧先复位到 createLayer 的基础姿态.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // 播放当前动作的关键帧动画; action 0 为待机.
        float pt = ageInTicks - boss.f_19797_;
        // pt is ageInTicks minus the boss's f_19797_ value; for example, ageInTicks 105.3 with
        // f_19797_ at 105 gives pt 0.3. The pose comes from the animation that
        // YellowWindAnimations.forAction picks for the boss.
        BossAnimator.animate(this, boss, pt, YellowWindAnimations::forAction, 4f);

        int a = boss.getAction();
        // Walking and head look apply only when the action is 0, so they never mix into the other
        // actions' keyframes.
        boolean idle = a == 0;
        if (idle) {
            this.m_267799_(YellowWindAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.2f);

            // Head yaw/pitch follow look target.
            float yaw = Mth.m_14036_(netHeadYaw, -45F, 45F);
            // Degrees are clamped and then scaled into radians. A 60° yaw is cut to 45°, which is
            // 0.785 rad, and times 0.8 adds 0.628. A full 30° pitch adds 0.524 * 0.6 = 0.314.
            float pitch = Mth.m_14036_(headPitch, -30F, 30F);
            this.head.f_104204_ += yaw * ((float) Math.PI / 180F) * 0.8F;
            this.head.f_104203_ += pitch * ((float) Math.PI / 180F) * 0.6F;
        }

        // 左手持握姿态——形态 1 及动作 22、42 时不覆盖.
        boolean leftFree = boss.getForm() != 1 && a != 22 && a != 42;
        if (leftFree) {
            // sin is scaled by 0.03, so the upper arm swings between -0.38 and -0.32. The forearm
            // subtracts the same sway, so it moves the opposite way, between -1.78 and -1.72.
            float sway = Mth.m_14031_(ageInTicks * 0.09f) * 0.03f;
            armL.f_104203_ = -0.35f + sway;
            armL.f_104204_ = 0;
            armL.f_104205_ = -0.05f;
            forearmL.f_104203_ = -1.75f - sway;
            forearmL.f_104204_ = 0;
            forearmL.f_104205_ = 0;
            handL.f_104203_ = 0.6f;
            handL.f_104204_ = 0;
            handL.f_104205_ = 0;
            fingersL.f_104203_ = -0.9f;
        }

        // 三叉戟离手时隐藏手中的三叉戟; 非黄风大圣实体也不显示.
        trident.f_104207_ = !(boss instanceof YellowWindSageEntity sage && sage.isTridentOut());

        // Runs last because it reads body, hips, chest and thigh rotations after the keyframe and
        // hold steps have set them.
        cloth(ageInTicks, limbSwingAmount);
    }

    /**
     * 衣袍、项链与尾巴的程序化摆动, 在关键帧姿态之后叠加;
     * 先抵消躯干前倾, 让布料保持下垂.
     */
    private void cloth(float ageInTicks, float speed) {
        // Subtracting CHEST_HUNCH makes lean 0 at rest (body 0, hips 0, chest 0.55). If an
        // animation pitches the chest to 0.85, lean becomes 0.3, and the robes turn back by 0.3 so
        // they keep hanging down.
        float lean = body.f_104203_ + hips.f_104203_ + (chest.f_104203_ - CHEST_HUNCH);
        // The apron hangs from the hips, not the chest, so it counters only the body and hips
        // pitch.
        float hipLean = body.f_104203_ + hips.f_104203_;
        // Two sines at different rates give an uneven flutter whose size never exceeds 0.04 + 0.02
        // = 0.06.
        float cloth = Mth.m_14031_(ageInTicks * 0.11f) * 0.04f
                + Mth.m_14031_(ageInTicks * 0.27f) * 0.02f;
        // speed is limbSwingAmount clamped to 0..1; at 0.5 the sway is 0.175. The back robe swings
        // by the full amount, and each front panel swings by half of it the other way.
        float sway = Mth.m_14036_(speed, 0f, 1f) * 0.35f;
        // The two front panels take the flutter with opposite signs, so they move apart rather
        // than together.
        robeBack.f_104203_ += -lean + sway + cloth;
        robeFrontR.f_104203_ += -lean + (-sway * 0.5f + cloth);
        robeFrontL.f_104203_ += -lean + (-sway * 0.5f - cloth);
        // Each thigh counts only once it swings forward past its rest pitch of -0.45. A thigh at
        // -0.95 adds 0.6 * (-0.5) = -0.3 to the apron, while a thigh behind rest adds 0.
        apron.f_104203_ += -hipLean
                + 0.6f * Math.min(0f, thighR.f_104203_ + 0.45f) + 0.6f * Math.min(0f, thighL.f_104203_ + 0.45f)
                + -sway * 0.3f;
        necklace.f_104203_ += -lean;

        // 尾巴逐节错相摆动.
        float tw = ageInTicks * 0.08f;
        // Each segment lags the one before by 0.8 rad of phase, and the swing grows from 0.12 to
        // 0.25 toward the tip, so the motion travels down the tail.
        tail1.f_104204_ += Mth.m_14031_(tw) * 0.12f;
        tail2.f_104204_ += Mth.m_14031_(tw - 0.8f) * 0.15f;
        tail3.f_104204_ += Mth.m_14031_(tw - 1.6f) * 0.2f;
        tail4.f_104204_ += Mth.m_14031_(tw - 2.4f) * 0.25f;
    }

    // Base pitch of the chest part set in createLayer.
    static final float CHEST_HUNCH = 0.55f;

    // Left arm idle hold pose.
    static final float HOLD_ARM_X = -0.35f;
    static final float HOLD_ARM_Y = 0.0f;
    static final float HOLD_ARM_Z = -0.05f;
    static final float HOLD_FOREARM_X = -1.75f;

    /**
     * Rendering always goes through the root part, so every part in the tree is drawn with the
     * same combined tint.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green,
                        float blue, float alpha) {
        // Incoming colour is multiplied by the tint fields; a red of 0.5 passed in with this.red
        // at 0.8 draws at 0.4. The alpha field scales transparency in the same way.
        m_142109_().m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay,
                red * this.red, green * this.green, blue * this.blue, alpha * this.alpha);
    }

    /** Applies the transforms from the model root down to the chest. */
    private void toChest(PoseStack ps) {
        // Applies parent-before-child, matching the tree from createLayer. Skipping or reordering
        // a link would place the result in the wrong frame. The top-level part's own pose is not
        // applied here.
        root.m_171324_("root").m_104299_(ps);
        body.m_104299_(ps);
        hips.m_104299_(ps);
        chest.m_104299_(ps);
    }

    /** Local space at the trident head. */
    public void translateToTridentHead(PoseStack ps) {
        // Uses the parts' current rotations, so the result follows the pose m_6973_ last set,
        // including the trident's quarter turn.
        toChest(ps);
        armR.m_104299_(ps);
        forearmR.m_104299_(ps);
        handR.m_104299_(ps);
        trident.m_104299_(ps);
        // The offset is applied in the trident's own rotated frame, so it moves along the shaft's
        // direction.
        ps.m_252880_(0, -3.5625f, 0);
    }

    /** Local frame of the left hand. */
    public void translateToLeftHand(PoseStack ps) {
        // Same shoulder-to-hand chain as the right arm, but it stops at the hand because the left
        // side carries no trident.
        toChest(ps);
        armL.m_104299_(ps);
        forearmL.m_104299_(ps);
        handL.m_104299_(ps);
        // The offset is in the left hand's local frame, so it follows the wrist pitch and the
        // fixed hold pose set in m_6973_.
        ps.m_252880_(0, 0.3125f, -0.0625f);
    }

    /** Local space at the right foot. */
    public void translateToRightFoot(PoseStack ps) {
        // The legs hang from the hips, not the chest, so this chain skips toChest and walks root,
        // body and hips by hand.
        root.m_171324_("root").m_104299_(ps);
        body.m_104299_(ps);
        hips.m_104299_(ps);
        thighR.m_104299_(ps);
        // The shin and foot are not cached as fields, so this looks them up by name on each call.
        ModelPart shinR = thighR.m_171324_("shin_r");
        shinR.m_104299_(ps);
        shinR.m_171324_("foot_r").m_104299_(ps);
        ps.m_252880_(0, 0.1875f, -0.375f);
    }

    /** Runs a transform chain on a fresh stack and returns where its origin lands
     * in model-root space. */
    public static Vector3f point(Consumer<PoseStack> chain) {
        // A new stack starts from the identity, so the result is relative to the frame the chain
        // starts in. For example, point(model::translateToLeftHand) gives the left hand's origin
        // in that frame.
        PoseStack ps = new PoseStack();
        chain.accept(ps);
        // Transforms the zero vector by the last pose matrix, which yields just the accumulated
        // translation.
        return ps.m_85850_().m_252922_().transformPosition(new Vector3f());
    }

    /** Summed pitch of body, hips and chest, in radians. */
    public float chestPitch() {
        // Adds the three parts' current values; at the rest pose this is 0 + 0 + 0.55 = 0.55.
        return body.f_104203_ + hips.f_104203_ + chest.f_104203_;
    }

    /** Summed yaw of body, hips and chest. */
    public float bodyYaw() {
        // The same sum for yaw, which is 0 at the rest pose because none of the three parts has a
        // base yaw.
        return body.f_104204_ + hips.f_104204_ + chest.f_104204_;
    }
}
