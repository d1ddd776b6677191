/*
 * Builds and poses a humanoid boss model. createLayer defines a part tree, with the body, chest,
 * head, hair, coral and arms in one chain and both legs hung from a shared whole part, on a
 * 256x256 texture. The constructor keeps references to the parts that the animation touches.
 * m_6973_ poses them each frame in a fixed order: it resets every part, lets BossAnimator apply
 * the keyframes for the entity's action, adds walking and head-look only when idle, then layers
 * procedural motion for hair, coral, sleeves and skirt. Those last passes read rotations the
 * keyframes already wrote, so they must run after BossAnimator.animate.
 */
package com.elneren.wukong.client.boss.kangjinstar;

import com.elneren.wukong.boss.kangjinstar.KangJinStarEntity;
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
 * 亢金龙的人型身体模型：root→whole→body→chest→{head,臂}，大腿挂在 whole 下。
 */
public class KangJinStarModel extends HierarchicalModel<KangJinStarEntity> {

    /** 亢金龙人型身体的模型层。 */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "kang_jin_star"), "main");

    // ---- 主骨 -----------------------------------------------------------
    private final ModelPart root;
    /**
     * whole is the common parent of body and both thighs, so a rotation on it moves the entire
     * figure; the hair, sleeve and skirt passes each add its f_104203_ into their lean sums.
     */
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;

    // ---- 头饰 ----
    private final ModelPart hairTail1, hairTail2;
    /**
     * Both locks have f_104207_ rewritten every frame from the awakened state in m_6973_.
     */
    private final ModelPart lockLeft, lockRight;
    /**
     * The three coral segments form a chain, coral1 holding coral2 and coral2 holding coral3, so
     * each segment's sway adds to that of the segments below it.
     */
    private final ModelPart coral1, coral2, coral3;

    // ---- 臂 ----
    public final ModelPart rightArm;
    public final ModelPart rightForearm;
    public final ModelPart rightHand;
    private final ModelPart rightDrape;      // 右袖摆垂
    public final ModelPart leftArm;
    public final ModelPart leftForearm;
    public final ModelPart leftHand;
    private final ModelPart leftDrape;       // 左袖摆垂

    // ---- 腿 / 裙摆 -----------------------------------------------------
    private final ModelPart rightThigh, leftThigh;
    /**
     * The skirt pieces are children of body, not of the thighs, so they never follow the legs
     * directly; skirt() caps their rotations against the thigh rotations instead.
     */
    private final ModelPart skirtFrontLeft, skirtFrontRight;
    private final ModelPart skirtSideLeft, skirtSideRight, skirtBack;
    private final ModelPart sashTailLeft, sashTailRight, apron;

    /**
     * Reads parts by the same string names that createLayer registers, walking parent to child, so
     * a name changed in one place must be changed in the other.
     */
    public KangJinStarModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");

        // hair_back and right_shoulder are only needed as parents for the lookups below, so they
        // stay local rather than becoming fields.
        ModelPart hairBack = head.m_171324_("hair_back");
        this.hairTail1 = hairBack.m_171324_("hair_tail1");
        this.hairTail2 = hairTail1.m_171324_("hair_tail2");
        this.lockLeft = head.m_171324_("lock_left");
        this.lockRight = head.m_171324_("lock_right");
        ModelPart rightShoulder = chest.m_171324_("right_shoulder");
        this.coral1 = rightShoulder.m_171324_("coral1");
        this.coral2 = coral1.m_171324_("coral2");
        this.coral3 = coral2.m_171324_("coral3");

        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.rightDrape = rightForearm.m_171324_("right_drape");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.leftDrape = leftForearm.m_171324_("left_drape");

        // The thighs are read from whole, not body, which matches where leg() attaches them.
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
        this.skirtFrontLeft = body.m_171324_("skirt_front_left");
        this.skirtFrontRight = body.m_171324_("skirt_front_right");
        this.skirtSideLeft = body.m_171324_("skirt_side_left");
        this.skirtSideRight = body.m_171324_("skirt_side_right");
        this.skirtBack = body.m_171324_("skirt_back");
        this.sashTailLeft = body.m_171324_("sash_tail_left");
        this.sashTailRight = body.m_171324_("sash_tail_right");
        this.apron = body.m_171324_("apron");
    }

    // ---- 骨骼构建 -------------------------------------------------------

    public static LayerDefinition createLayer() {
        // Child poses are relative to the parent's pivot, and positive y runs downward in model
        // space, so each segment below hangs from its parent's lower end.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // A single zero deformation is shared by every cube that is not inflated or shrunk.
        CubeDeformation none = CubeDeformation.f_171458_;

        // whole carries no cubes; it exists only as a pivot, 9 units above the root, for body and
        // legs.
        PartDefinition whole = root.m_171599_("whole",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, -9.0F, 0.0F));

        // ---- body ----
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 24).m_171488_(-6.0F, -12.0F, -4.0F, 12.0F, 12.0F, 8.0F, none)
                        .m_171514_(80, 24).m_171488_(-6.5F, -7.5F, -4.5F, 13.0F, 4.0F, 9.0F, new CubeDeformation(0.30F)),
                PartPose.f_171404_);
        // The knot is not kept as a field, so it only ever follows body.
        body.m_171599_("sash_knot",
                CubeListBuilder.m_171558_().m_171514_(124, 24)
                        .m_171488_(-2.5F, -2.0F, -1.0F, 5.0F, 4.0F, 2.0F, none),
                PartPose.m_171423_(0.0F, -5.5F, -5.2F, 0.0F, 0.0F, 0.06F));
        // The left tail shares texture offset 138,24 with the right tail; the extra m_171480_ call
        // and the slightly different pose are the only differences.
        body.m_171599_("sash_tail_left",
                CubeListBuilder.m_171558_().m_171514_(138, 24).m_171480_()
                        .m_171488_(-1.0F, 0.0F, -0.5F, 2.0F, 16.0F, 1.0F, none),
                PartPose.m_171423_(0.9F, -4.0F, -5.6F, -0.05F, 0.0F, -0.06F));
        body.m_171599_("sash_tail_right",
                CubeListBuilder.m_171558_().m_171514_(138, 24)
                        .m_171488_(-1.0F, 0.0F, -0.5F, 2.0F, 16.0F, 1.0F, none),
                PartPose.m_171423_(-1.1F, -4.0F, -5.5F, -0.04F, 0.0F, 0.10F));
        // A zero-depth plane, 7 wide and 22 tall, hanging 5 units in front of the body centre.
        body.m_171599_("apron",
                CubeListBuilder.m_171558_().m_171514_(192, 24)
                        .m_171488_(-3.5F, 0.0F, 0.0F, 7.0F, 22.0F, 0.0F, none),
                PartPose.m_171423_(0.0F, -3.0F, -5.0F, -0.04F, 0.0F, 0.0F));
        // Each skirt panel is 34 units tall and starts at y -2.5 with a small rest tilt; skirt()
        // adds and subtracts against these rest values.
        body.m_171599_("skirt_front_right",
                CubeListBuilder.m_171558_().m_171514_(0, 96)
                        .m_171488_(-3.5F, 0.0F, -0.5F, 7.0F, 34.0F, 1.0F, none),
                PartPose.m_171423_(-3.1F, -2.5F, -4.2F, -0.07F, 0.0F, 0.06F));
        body.m_171599_("skirt_front_left",
                CubeListBuilder.m_171558_().m_171514_(16, 96)
                        .m_171488_(-3.5F, 0.0F, -0.5F, 7.0F, 34.0F, 1.0F, none),
                PartPose.m_171423_(3.1F, -2.5F, -4.3F, -0.07F, 0.0F, -0.06F));
        body.m_171599_("skirt_side_right",
                CubeListBuilder.m_171558_().m_171514_(32, 96)
                        .m_171488_(-0.5F, 0.0F, -4.5F, 1.0F, 34.0F, 9.0F, none),
                PartPose.m_171423_(-6.1F, -2.5F, 0.0F, 0.0F, 0.0F, 0.08F));
        body.m_171599_("skirt_side_left",
                CubeListBuilder.m_171558_().m_171514_(32, 96).m_171480_()
                        .m_171488_(-0.5F, 0.0F, -4.5F, 1.0F, 34.0F, 9.0F, none),
                PartPose.m_171423_(6.1F, -2.5F, 0.0F, 0.0F, 0.0F, -0.08F));
        body.m_171599_("skirt_back",
                CubeListBuilder.m_171558_().m_171514_(52, 96)
                        .m_171488_(-7.0F, 0.0F, -0.5F, 14.0F, 34.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -2.5F, 4.2F, 0.09F, 0.0F, 0.0F));

        // ---- chest ----
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(148, 24).m_171488_(-7.0F, -14.0F, -4.0F, 14.0F, 14.0F, 8.0F, none)
                        .m_171514_(148, 0).m_171488_(-3.0F, -15.5F, -3.0F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.10F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        // The neck cube spans y -18 to -14 in chest space, so it overlaps the head, whose pivot
        // sits at -17, by one unit.
        chest.m_171599_("neck",
                CubeListBuilder.m_171558_().m_171514_(132, 0)
                        .m_171488_(-2.0F, -3.0F, -2.0F, 4.0F, 4.0F, 4.0F, none),
                PartPose.m_171419_(0.0F, -15.0F, 0.2F));

        // ---- head ----
        PartDefinition head = chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.5F, -11.0F, -4.5F, 9.0F, 11.0F, 9.0F, none)
                        .m_171514_(36, 0).m_171488_(-4.5F, -11.6F, -3.6F, 9.0F, 6.0F, 9.0F, new CubeDeformation(0.50F)),
                PartPose.m_171419_(0.0F, -17.0F, 0.0F));
        // The hair chain runs hair_back, then tail1, then tail2, then tip, with each pivot placed
        // near the lower end of the previous segment.
        PartDefinition hairBack = head.m_171599_("hair_back",
                CubeListBuilder.m_171558_().m_171514_(72, 0)
                        .m_171488_(-4.5F, 0.0F, 0.0F, 9.0F, 8.0F, 2.0F, new CubeDeformation(0.20F)),
                PartPose.m_171423_(0.0F, -7.5F, 4.0F, 0.08F, 0.0F, 0.0F));
        // Pivot at y 7 of hair_back's 8-unit height, so tail1 starts just inside its parent.
        PartDefinition hairTail1 = hairBack.m_171599_("hair_tail1",
                CubeListBuilder.m_171558_().m_171514_(96, 0)
                        .m_171488_(-1.5F, 0.0F, -1.0F, 3.0F, 10.0F, 2.0F, none),
                PartPose.m_171423_(0.0F, 7.0F, 1.0F, 0.05F, 0.0F, 0.0F));
        // tail1 is 10 long but tail2 pivots at 9.5, leaving a half-unit overlap that hides the
        // seam when the two bend apart.
        PartDefinition hairTail2 = hairTail1.m_171599_("hair_tail2",
                CubeListBuilder.m_171558_().m_171514_(108, 0)
                        .m_171488_(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, none),
                PartPose.m_171423_(0.0F, 9.5F, 0.0F, 0.04F, 0.0F, 0.0F));
        // 辫梢
        hairTail2.m_171599_("hair_tip", CubeListBuilder.m_171558_()
                        .m_171514_(118, 0).m_171488_(-1.0F, 0.0F, -0.5F, 2.0F, 5.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, 8.5F, 0.0F, 0.03F, 0.0F, 0.0F));
        // An 18-unit side lock; it only shows while the entity is awakened.
        head.m_171599_("lock_right",
                CubeListBuilder.m_171558_().m_171514_(126, 0)
                        .m_171488_(-1.0F, 0.0F, -0.5F, 2.0F, 18.0F, 1.0F, none),
                PartPose.m_171423_(-4.4F, -9.0F, -2.6F, -0.05F, 0.0F, 0.06F));
        head.m_171599_("lock_left",
                CubeListBuilder.m_171558_().m_171514_(126, 0).m_171480_()
                        .m_171488_(-1.0F, 0.0F, -0.5F, 2.0F, 18.0F, 1.0F, none),
                PartPose.m_171423_(4.4F, -9.0F, -2.6F, -0.05F, 0.0F, -0.06F));
        // 耳坠：零厚度的平面
        head.m_171599_("earring_right",
                CubeListBuilder.m_171558_().m_171514_(172, 0)
                        .m_171488_(0.0F, 0.0F, -1.0F, 0.0F, 3.0F, 2.0F, none),
                PartPose.m_171419_(-4.7F, -4.2F, 0.4F));
        head.m_171599_("earring_left",
                CubeListBuilder.m_171558_().m_171514_(172, 0).m_171480_()
                        .m_171488_(0.0F, 0.0F, -1.0F, 0.0F, 3.0F, 2.0F, none),
                PartPose.m_171419_(4.7F, -4.2F, 0.4F));

        // ---- 肩 + coral ----
        PartDefinition rightShoulder = chest.m_171599_("right_shoulder",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 24).m_171488_(-3.0F, -1.5F, -3.5F, 6.0F, 3.0F, 7.0F, new CubeDeformation(0.15F))
                        .m_171514_(26, 24).m_171488_(-3.0F, -6.0F, -2.0F, 6.0F, 5.0F, 0.0F, none),
                PartPose.m_171423_(-6.6F, -13.6F, 0.0F, 0.0F, 0.0F, 0.12F));
        // The left shoulder mirrors the right one with negated x and roll, but it is not stored
        // and carries no coral, so it never animates on its own.
        chest.m_171599_("left_shoulder",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 24).m_171480_().m_171488_(-3.0F, -1.5F, -3.5F, 6.0F, 3.0F, 7.0F, new CubeDeformation(0.15F))
                        .m_171514_(26, 24).m_171480_().m_171488_(-3.0F, -6.0F, -2.0F, 6.0F, 5.0F, 0.0F, none),
                PartPose.m_171423_(6.6F, -13.6F, 0.0F, 0.0F, 0.0F, -0.12F));
        // 右肩上的三节珊瑚
        PartDefinition coral1 = rightShoulder.m_171599_("coral1",
                CubeListBuilder.m_171558_()
                        .m_171514_(192, 0).m_171488_(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 2.0F, new CubeDeformation(-0.20F))
                        .m_171514_(216, 0).m_171488_(-3.5F, -5.5F, -0.5F, 3.0F, 1.0F, 1.0F, none)
                        .m_171514_(224, 0).m_171488_(-3.5F, -7.5F, -0.5F, 1.0F, 2.0F, 1.0F, none),
                PartPose.m_171423_(-1.0F, -1.6F, -0.6F, 0.15F, 0.0F, -0.5F));
        // coral2 pivots at -7.5, near the top of coral1's 8-unit stem; its roll of 0.55 nearly
        // cancels coral1's -0.5, so the rest chain bends only 0.05 rad before coral3 adds 0.75.
        PartDefinition coral2 = coral1.m_171599_("coral2",
                CubeListBuilder.m_171558_()
                        .m_171514_(200, 0).m_171488_(-1.0F, -7.0F, -1.0F, 2.0F, 7.0F, 2.0F, new CubeDeformation(-0.30F))
                        .m_171514_(216, 0).m_171488_(0.5F, -4.0F, -0.5F, 3.0F, 1.0F, 1.0F, none)
                        .m_171514_(224, 0).m_171488_(2.5F, -6.0F, -0.5F, 1.0F, 2.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -7.5F, 0.0F, -0.05F, 0.0F, 0.55F));
        // Deformations shrink from -0.2 to -0.3 to -0.4 up the chain, so the stems thin toward the
        // tip.
        coral2.m_171599_("coral3",
                CubeListBuilder.m_171558_()
                        .m_171514_(208, 0).m_171488_(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F, new CubeDeformation(-0.40F))
                        .m_171514_(228, 0).m_171488_(-0.4F, -7.6F, -0.5F, 2.0F, 1.0F, 1.0F, none)
                        .m_171514_(224, 0).m_171488_(-1.6F, -8.0F, -0.5F, 1.0F, 2.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -6.6F, 0.0F, 0.10F, 0.0F, 0.75F));

        // sign -1 builds the right side and 1 the left; it flips x offsets, roll and texture
        // mirroring.
        arm(chest, "right", -1.0F);
        arm(chest, "left", 1.0F);
        // Legs attach to whole rather than body, so a body rotation in a keyframe leaves them
        // planted.
        leg(whole, "right", -1.0F);
        leg(whole, "left", 1.0F);

        // Every texture offset used above must fit inside this 256x256 sheet.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /** 单臂：上臂-前臂-袖摆-手-指。sign 为 -1 时是右臂，1 时是左臂。 */
    private static void arm(PartDefinition chest, String side, float sign) {
        // mirror is true only for the left arm and is passed to m_171555_ before every cube. The
        // arm pivot is 8.6*sign on x with roll -6*sign degrees in radians, so the right arm gets x
        // -8.6 and roll about +0.105, and the left gets x 8.6 and roll about -0.105.
        boolean mirror = sign > 0.0F; // 左臂 mirror
        CubeDeformation none = CubeDeformation.f_171458_;
        // 上臂向外张开 6°
        PartDefinition arm = chest.m_171599_(side + "_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 48).m_171555_(mirror).m_171488_(-2.0F, -1.5F, -2.0F, 4.0F, 13.0F, 4.0F, none)
                        .m_171514_(16, 48).m_171555_(mirror).m_171488_(-2.5F, -1.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(0.35F)),
                PartPose.m_171423_(8.6F * sign, -12.0F, 0.0F, 0.0F, 0.0F, -6.0F * sign * 0.017453292F));
        // The forearm pivots at y 11 inside the 13-unit upper arm; the third cube, the widest at
        // 7x7, sits from 5.5 to 11.5 down the forearm.
        PartDefinition forearm = arm.m_171599_(side + "_forearm",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 48).m_171555_(mirror).m_171488_(-1.5F, 0.0F, -1.5F, 3.0F, 12.0F, 3.0F, none)
                        .m_171514_(48, 48).m_171555_(mirror).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 6.0F, 5.0F, new CubeDeformation(0.20F))
                        .m_171514_(72, 48).m_171555_(mirror).m_171488_(-3.5F, 5.5F, -3.5F, 7.0F, 6.0F, 7.0F, none),
                // 前臂前屈 10°
                PartPose.m_171423_(0.0F, 11.0F, 0.0F, -0.17453292F, 0.0F, 0.0F));
        // 袖摆挂在前臂上，随前臂一起转动
        forearm.m_171599_(side + "_drape",
                CubeListBuilder.m_171558_().m_171514_(104, 48).m_171555_(mirror)
                        .m_171488_(-4.0F, 0.0F, 0.0F, 8.0F, 13.0F, 0.0F, none),
                PartPose.m_171419_(0.0F, 11.0F, 3.2F));
        // The hand pivots at y 12, the forearm's full length. The second cube's x expression
        // reduces to -0.5 for either sign: sign -1 gives 0.5-0.5-0.5 and sign 1 gives
        // -0.5-0.5+0.5.
        PartDefinition hand = forearm.m_171599_(side + "_hand",
                CubeListBuilder.m_171558_()
                        .m_171514_(120, 48).m_171555_(mirror).m_171488_(-0.5F, 0.0F, -1.5F, 1.0F, 4.0F, 3.0F, none)
                        .m_171514_(136, 48).m_171555_(mirror).m_171488_(-0.5F * sign - 0.5F + 0.5F * sign, 0.5F, -2.3F, 1.0F, 2.0F, 1.0F, none),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));
        // The fingers start at 3.8, just inside the 4-unit palm, and shrink by 0.05 so the two
        // overlapping cubes do not flicker.
        hand.m_171599_(side + "_fingers", CubeListBuilder.m_171558_()
                        .m_171514_(128, 48).m_171555_(mirror).m_171488_(-0.5F, 0.0F, -1.5F, 1.0F, 4.0F, 3.0F, new CubeDeformation(-0.05F)),
                PartPose.m_171419_(0.0F, 3.8F, 0.0F));
    }

    /** 单腿:股-胫-足。 */
    private static void leg(PartDefinition whole, String side, float sign) {
        // As in arm(), only the left side sets mirror.
        boolean mirror = sign > 0.0F;
        CubeDeformation none = CubeDeformation.f_171458_;
        // The thighs sit 3 units either side of whole's pivot.
        PartDefinition thigh = whole.m_171599_(side + "_thigh",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 72).m_171555_(mirror).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 16.0F, 5.0F, none),
                PartPose.m_171419_(3.0F * sign, 0.0F, 0.0F));
        // The shin pivots at 16, the thigh's length, and the foot at 15, the shin's length, so the
        // joints line up end to end.
        PartDefinition shin = thigh.m_171599_(side + "_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(20, 72).m_171555_(mirror).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 15.0F, 4.0F, none),
                PartPose.m_171419_(0.0F, 16.0F, 0.0F));
        // The foot reaches from z -4 to 2, so most of it sticks out in front of the shin.
        shin.m_171599_(side + "_foot",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 72).m_171555_(mirror).m_171488_(-2.0F, 0.0F, -4.0F, 4.0F, 2.0F, 6.0F, none),
                PartPose.m_171419_(0.0F, 15.0F, 0.0F));
    }

    /**
     * Returns the root captured in the constructor, whose parts m_6973_ walks to reset each frame.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    // ---- 动画 -----------------------------------------------------------

    @Override
    public void m_6973_(KangJinStarEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The passes below use += and -=, so without this reset the offsets would pile up from
        // frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_); // 先把所有部件复位到默认姿势
        // This is the fractional part of the tick: for example, ageInTicks 120.4 with f_19797_ at
        // 120 gives 0.4, which then feeds actionAge and BossAnimator.
        float partialTick = ageInTicks - entity.f_19797_;
        // Action 0 is the only case that adds walking and head tracking below.
        int action = entity.getAction();
        float age = entity.actionAge(partialTick);

        // 按当前 action 播放对应的关键帧动画
        BossAnimator.animate(this, entity, partialTick, KangJinStarAnimations::forAction, 4f);

        // airborne is computed after the keyframes and is passed to the hair, sleeve and skirt
        // passes.
        boolean airborne = KangJinStarAnimations.floats(action, age);
        // The f_20919_ == 0 check keeps the walk cycle and head tracking off once that counter
        // starts.
        if (action == 0 && entity.f_20919_ == 0) { // 空闲且未死亡：走路动画 + 头部跟随视线
            this.m_267799_(KangJinStarAnimations.WALK, limbSwing, limbSwingAmount, 2.0F, 2.5F);
            // 视线跟随在进入空闲后 5 tick 内渐入
            float speed = Mth.m_14036_(age / 5f, 0f, 1f);
            // For example, netHeadYaw 30 at age 2.5 gives speed 0.5 and adds 30*0.01745*0.5, about
            // 0.26 rad, on top of any keyframed head yaw; the m_14036_ call is given bounds -50
            // and 50.
            this.head.f_104204_ += Mth.m_14036_(netHeadYaw, -50f, 50f) * 0.017453292F * speed;
            // Pitch is scaled by a further 0.7, so headPitch 20 at full speed adds about 0.24 rad.
            this.head.f_104203_ += Mth.m_14036_(headPitch, -30f, 30f) * 0.017453292F * 0.7F * speed;
        }

        // 两侧发束只在觉醒后显示
        boolean open = entity.isAwakened();
        // The visibility is assigned on both branches each frame, so the locks hide again as soon
        // as the entity is no longer awakened.
        lockLeft.f_104207_ = open;
        lockRight.f_104207_ = open;
        // These passes run last because they read the rotations that the reset, the keyframes and
        // the walk cycle have just set.
        hair(ageInTicks, open, airborne);
        coral(ageInTicks, limbSwingAmount);
        sleeves(ageInTicks, limbSwingAmount, airborne);
        skirt(ageInTicks, limbSwingAmount, airborne);
    }

    /** 辫子与两侧发束：抵消身体和头部的前倾以保持下垂，并随时间轻摆；觉醒后向上飘起。 */
    private void hair(float age, boolean open, boolean fly) {
        // The sum of f_104203_ over the four parts above the hair gives how far the head chain
        // leans forward or back.
        float accel = whole.f_104203_ + body.f_104203_ + chest.f_104203_ + head.f_104203_;
        // A slow sway with amplitude 0.04, about 78 ticks per cycle at rate 0.08.
        float sway = Mth.m_14031_(age * 0.08F) * 0.04F;
        // Subtracting (lean*0.85 - sway) counters most of the lean while adding the sway; for
        // example, a lean of 0.5 with zero sway subtracts 0.425, so the braid keeps hanging down.
        // The m_14036_ bounds are -1.2 and 1.4.
        hairTail1.f_104203_ -= Mth.m_14036_(accel, -1.2F, 1.4F) * 0.85F - sway;
        // tail2 only gets 0.8 of the sway; it does not counter the lean, because it already
        // inherits tail1's correction.
        hairTail2.f_104203_ += sway * 0.8F;
        // While awakened, both tail segments gain a lift of 0.18 plus or minus 0.1, and tail1 also
        // rolls slightly from side to side.
        if (open) {
            this.hairTail1.f_104203_ += 0.18F + 0.1F * Mth.m_14031_(age * 0.13F);
            this.hairTail2.f_104203_ += (0.18F + 0.1F * Mth.m_14031_(age * 0.13F)) * 0.8F;
            this.hairTail1.f_104205_ += 0.06F * Mth.m_14031_(age * 0.11F);
            // The locks counter the same lean with bounds of plus or minus 1 and a factor of 0.9;
            // the left lock's +1 phase offset keeps the two from swinging in step.
            this.lockLeft.f_104203_ -= Mth.m_14036_(accel, -1.0F, 1.0F) * 0.9F + 0.08F * Mth.m_14031_(age * 0.1F + 1F);
            this.lockRight.f_104203_ -= Mth.m_14036_(accel, -1.0F, 1.0F) * 0.9F + 0.08F * Mth.m_14031_(age * 0.1F);
            // 两侧发束向外张开并摆动
            this.lockLeft.f_104205_ -= 0.05F + 0.04F * Mth.m_14031_(age * 0.09F);
            // The right lock adds to its roll while the left subtracts, so both flare outward; the
            // phase of 2.0 again separates the sides.
            this.lockRight.f_104205_ += 0.05F + 0.04F * Mth.m_14031_(age * 0.09F + 2.0F);
        }
        // Airborne adds a fixed 0.15 lift to tail1, on top of the awakened lift when both apply.
        if (fly) {
            this.hairTail1.f_104203_ += 0.15F;
        }
    }

    /** 肩上珊瑚的摇摆：每节相位错开，走动时整体后仰。 */
    private void coral(float age, float limbSwingAmount) {
        // Every segment uses the same 0.07 rate, and the phase advances by 0.9 per segment up the
        // chain.
        float t = age * 0.07F;               // coral1
        this.coral1.f_104205_ += 0.07F * Mth.m_14031_(t);
        // limbSwingAmount adds up to 0.1 rad of tilt to the base segment while walking, which
        // carries the whole chain.
        this.coral1.f_104203_ += 0.05F * Mth.m_14031_(t * 0.8F + 1F) + limbSwingAmount * 0.1F;

        t = age * 0.07F + 0.9F;              // coral2
        // Amplitudes grow from 0.07 to 0.1 to 0.13 toward the tip, and the chaining adds each
        // segment's motion to the next, so the tip moves the most.
        this.coral2.f_104205_ += 0.1F * Mth.m_14031_(t);

        t = age * 0.07F + 1.8F;              // coral3
        this.coral3.f_104205_ += 0.13F * Mth.m_14031_(t);
        // coral3 also pitches at 1.2 times the base rate, so its motion does not repeat in step
        // with its roll.
        this.coral3.f_104203_ += 0.08F * Mth.m_14031_(age * 0.07F * 1.2F + 0.4F);
    }

    /** 袖摆：抵消身体与手臂的旋转以保持下垂，再叠加随时间和走动的摆动。 */
    private void sleeves(float age, float limbSwingAmount, boolean fly) {
        // Unlike the hair, this sum leaves out head, since the sleeves hang from the arms and not
        // from the head.
        float accel = whole.f_104203_ + body.f_104203_ + chest.f_104203_;
        // There is an idle sway of amplitude 0.05, a faster walking flap scaled by
        // limbSwingAmount*0.2, and a constant 0.08 while airborne.
        float intensity = Mth.m_14031_(age * 0.1F) * 0.05F + limbSwingAmount * 0.2F * Mth.m_14031_(age * 0.55F)
                + (fly ? 0.08F : 0F);

        // These use = rather than +=, so any value already set for these fields this frame is
        // replaced. For example, a lean of 0.2 with the arm at -1.0 and the forearm at its rest of
        // -0.1745 gives -(-0.9745)*0.9, about 0.88, plus intensity.
        this.rightDrape.f_104203_ = -(accel + this.rightArm.f_104203_ + this.rightForearm.f_104203_) * 0.9F + intensity;
        // The left drape gets 0.9 of the intensity, so the two sleeves never move exactly alike.
        this.leftDrape.f_104203_ = -(accel + this.leftArm.f_104203_ + this.leftForearm.f_104203_) * 0.9F + intensity * 0.9F;
        // The roll counters only the arm and whole rolls, by a factor of 0.8; body and chest roll
        // are not included.
        this.rightDrape.f_104205_ = -(this.rightArm.f_104205_ + this.whole.f_104205_) * 0.8F;
        this.leftDrape.f_104205_ = -(this.leftArm.f_104205_ + this.whole.f_104205_) * 0.8F;
    }

    /** 裙摆、围裙与腰带：身体直立时抵消前倾以保持下垂，并避免被抬起的大腿穿透。 */
    private void skirt(float age, float limbSwingAmount, boolean fly) {
        // Only body and whole count, because the skirt hangs from body; chest and head rotations
        // happen above it.
        float accel = body.f_104203_ + whole.f_104203_;
        // This works like the sleeve intensity but with smaller amplitudes, and while airborne it
        // adds a slow oscillation instead of a constant.
        float wind = Mth.m_14031_(age * 0.09F) * 0.03F + limbSwingAmount * 0.12F * Mth.m_14031_(age * 0.6F)
                + (fly ? 0.04F * Mth.m_14031_(age * 0.2F) : 0F);

        // 整体翻转过大（如倒地、翻滚）时不再做下垂补偿
        boolean upright = Math.abs(this.whole.f_104203_) < 0.9F && Math.abs(this.whole.f_104205_) < 0.9F;
        // draw drops to 0 when not upright; for example, whole at f_104203_ 1.0 fails the 0.9
        // test. Otherwise, the m_14036_ call is given bounds -0.8 and 1.0.
        float draw = upright ? Mth.m_14036_(accel, -0.8F, 1.0F) : 0f;
        // For example, draw 0.5 with zero wind takes the front left panel from its rest of -0.07
        // to -0.47.
        this.skirtFrontLeft.f_104203_ -= draw * 0.8F - wind;
        this.skirtFrontRight.f_104203_ -= draw * 0.8F - wind * 0.8F;
        // The back panel subtracts draw, wind and walking together, so all three tilt it the same
        // way.
        this.skirtBack.f_104203_ -= draw * 0.6F + wind * 0.7F + limbSwingAmount * 0.2F;
        // The side panels get no wind term, only the lean correction.
        this.skirtSideLeft.f_104203_ -= draw * 0.7F;
        this.skirtSideRight.f_104203_ -= draw * 0.7F;
        this.apron.f_104203_ -= draw * 0.85F - wind;
        this.sashTailLeft.f_104203_ -= draw * 0.9F - wind * 1.3F;
        this.sashTailRight.f_104203_ -= draw * 0.9F - wind * 1.1F;

        // 侧裙抵消身体的侧倾
        float side = whole.f_104205_ + body.f_104205_;
        // Both side panels subtract the same share of the body's roll, so they swing together
        // against the tilt.
        if (upright) {
            this.skirtSideLeft.f_104205_ -= side * 0.6F; this.skirtSideRight.f_104205_ -= side * 0.6F;
        }
        // 前后裙片与围裙被大腿推开，侧裙随双腿外张而张开
        if (upright) {
            // The cap is the thigh rotation*0.55 - 0.07; with the thigh at 0 it equals the panel's
            // -0.07 rest tilt. A thigh f_104203_ of -1.0 gives a cap of -0.62, so the panel can be
            // no greater than -0.62.
            this.skirtFrontRight.f_104203_ = Math.min(this.skirtFrontRight.f_104203_, this.rightThigh.f_104203_ * 0.55F - 0.07F);
            this.skirtFrontLeft.f_104203_ = Math.min(this.skirtFrontLeft.f_104203_, this.leftThigh.f_104203_ * 0.55F - 0.07F);
            // The apron follows the lower of the two thighs, and its -0.04 offset matches its rest
            // tilt.
            this.apron.f_104203_ = Math.min(this.apron.f_104203_, Math.min(this.rightThigh.f_104203_, this.leftThigh.f_104203_) * 0.45F - 0.04F);
            // The back panel takes a floor instead of a cap, from the higher thigh, and its 0.09
            // offset equals its rest tilt.
            this.skirtBack.f_104203_ = Math.max(this.skirtBack.f_104203_, Math.max(this.rightThigh.f_104203_, this.leftThigh.f_104203_) * 0.55F + 0.09F);
            // Only outward leg rolls count: negative for the right thigh and positive for the
            // left. For example, -0.2 and 0.3 give a spread of 0.5, which opens each side panel
            // outward by 0.25.
            float spread = Math.max(0F, -this.rightThigh.f_104205_) + Math.max(0F, this.leftThigh.f_104205_);
            this.skirtSideRight.f_104205_ += spread * 0.5F;
            this.skirtSideLeft.f_104205_ -= spread * 0.5F;
        }
    }
}
