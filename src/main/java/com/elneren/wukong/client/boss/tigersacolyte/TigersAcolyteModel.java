/*
 * Builds and poses a hierarchical boss model. createLayer declares a tree of named parts with cube
 * geometry and rest rotations, and the constructor looks those same names back up into fields.
 * m_6973_ poses the model in a fixed order: it first passes every part through m_233569_, then
 * BossAnimator applies the current action. If the action is 0 and f_20919_ is 0, walk motion and
 * head tracking are added next. Last, hanging pieces get pitch offsets computed from the rotations
 * the earlier steps left on their parents.
 */
package com.elneren.wukong.client.boss.tigersacolyte;

import com.elneren.wukong.boss.tigersacolyte.TigersAcolyteEntity;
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
 * 虎先锋使者模型。
 * <p>
 * 层级：whole → 双腿 / body（裙甲、腰绳）→ chest（双臂）→ head（头发、下颌、胡须）；
 * 剑在右手，爪在左手。动作由 {@link TigersAcolyteAnimations} 驱动，
 * 头发、胡须、袖摆、裙甲、腰绳不进动画，只在 {@code m_6973_} 里做被动挂摆。
 */
public class TigersAcolyteModel extends HierarchicalModel<TigersAcolyteEntity> {

    /**
     * Key for this model's layer, built from the fixed namespace "wukong", path "tigers_acolyte"
     * and layer name "main".
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "tigers_acolyte"), "main");

    // --- 站姿（弧度） ---------------------------------------------------------
    static final float BODY_LEAN = 0.20F;
    /**
     * These leans are the rest pitches given to body, chest and head in createLayer, so at rest
     * the head's summed pitch is 0.20 + 0.30 - 0.45 = 0.05. That sum is the 0.050000012F baseline
     * the hair and beard sway measures against; changing any of the three without updating it
     * shifts those pieces at rest.
     */
    static final float CHEST_LEAN = 0.30F;
    static final float HEAD_TILT = -0.45F;
    /**
     * Rest pitch of the sword in the right hand, π/2 radians, a quarter turn.
     */
    static final float SWORD_REST = 1.5707964F;

    // --- 骨骼层级 ------------------------------------------------------------------
    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart jaw;
    /** 被动挂摆件，仅在 m_6973_ 里随动作摆动。 */
    private final ModelPart hairBack, hairLeft, hairRight, beard, beard2;
    /**
     * All of these are written only by the sway block at the end of m_6973_, which adds offsets on
     * top of whatever rotation the earlier steps set.
     */
    private final ModelPart skirtFront, skirtBack, skirtLeft, skirtRight, cordLeft, cordRight;
    private final ModelPart sleeveFlap;
    /** 四肢：右臂、右手与剑、左手、双腿。 */
    public final ModelPart rightArm, rightHand, sword, leftHand;
    public final ModelPart rightThigh, leftThigh;

    /**
     * Each lookup uses the exact name and parent given in createLayer, so renaming or re-parenting
     * a part there means changing the matching lookup here. The forearms, claws, shins and feet
     * get no fields; the hands are reached through their forearms.
     */
    public TigersAcolyteModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        // head 挂件
        this.hairBack = head.m_171324_("hair_back");
        this.hairLeft = head.m_171324_("hair_left");
        this.hairRight = head.m_171324_("hair_right");
        this.beard = jaw.m_171324_("beard");
        this.beard2 = beard.m_171324_("beard2");
        // body 挂件（裙甲、腰绳）
        this.skirtFront = body.m_171324_("skirt_front");
        this.skirtBack = body.m_171324_("skirt_back");
        this.skirtLeft = body.m_171324_("skirt_left");
        this.skirtRight = body.m_171324_("skirt_right");
        this.cordLeft = body.m_171324_("cord_left");
        this.cordRight = body.m_171324_("cord_right");
        // 四肢
        this.rightArm = chest.m_171324_("right_arm");
        // 袖摆挂在右臂上。
        this.sleeveFlap = rightArm.m_171324_("sleeve_flap");
        this.rightHand = rightArm.m_171324_("right_forearm").m_171324_("right_hand");
        this.sword = rightHand.m_171324_("sword");
        this.leftHand = chest.m_171324_("left_arm").m_171324_("left_forearm").m_171324_("left_hand");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
    }

    /**
     * Rotations are in radians and offsets in model units. Children are positioned relative to
     * their parent's pivot, so moving a parent carries its whole subtree.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;

        // whole has no cubes; it only serves as the common pivot for the legs and the body chain.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 8.2F, 0.0F));
        // 躯干：腹部、腰带、腰扣。
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(68, 17).m_171488_(-5.0F, -7.0F, -3.5F, 10.0F, 7.0F, 7.0F, none)
                .m_171514_(0, 34).m_171488_(-5.5F, -1.5F, -4.0F, 11.0F, 3.0F, 8.0F, none)
                .m_171514_(38, 34).m_171488_(-1.5F, -1.6F, -4.7F, 3.0F, 3.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, BODY_LEAN, 0.0F, 0.0F));
        // Each skirt plate hangs from a pivot 1.3 below the body origin, with cubes extending
        // downward from y 0, so pitching the pivot swings the plate's lower edge.
        body.m_171599_("skirt_front", CubeListBuilder.m_171558_()
                .m_171514_(46, 34).m_171488_(-5.0F, 0.0F, -0.5F, 10.0F, 12.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, 1.3F, -4.1F, -0.2F, 0.0F, 0.0F));
        body.m_171599_("skirt_back", CubeListBuilder.m_171558_()
                .m_171514_(68, 34).m_171488_(-5.5F, 0.0F, -0.5F, 11.0F, 12.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, 1.3F, 4.1F, -0.120000005F, 0.0F, 0.0F));
        body.m_171599_("skirt_right", CubeListBuilder.m_171558_()
                .m_171514_(0, 47).m_171488_(-0.5F, 0.0F, -3.5F, 1.0F, 11.0F, 7.0F, none),
                PartPose.m_171423_(-5.6F, 1.3F, 0.0F, -0.2F, 0.0F, 0.08F));
        // Mirrored copy of skirt_right: the same texture offset and box, with the x position and z
        // rotation negated.
        body.m_171599_("skirt_left", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(0, 47).m_171488_(-0.5F, 0.0F, -3.5F, 1.0F, 11.0F, 7.0F, none),
                PartPose.m_171423_(5.6F, 1.3F, 0.0F, -0.2F, 0.0F, -0.08F));
        // 腰前两条垂绳。
        body.m_171599_("cord_right", CubeListBuilder.m_171558_()
                .m_171514_(118, 0).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(-0.15F)),
                PartPose.m_171423_(-3.0F, 1.2F, -4.8F, -0.2F, 0.0F, 0.05F));
        // The negative deformation of -0.15 shrinks each cord box slightly on every axis around
        // its 1 by 10 by 1 size.
        body.m_171599_("cord_left", CubeListBuilder.m_171558_()
                .m_171514_(118, 0).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(-0.15F)),
                PartPose.m_171423_(2.6F, 1.2F, -4.8F, -0.2F, 0.0F, -0.05F));

        // ==== chest ====
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(0, 17).m_171488_(-6.0F, -9.0F, -4.0F, 12.0F, 9.0F, 8.0F, none)
                .m_171514_(40, 17).m_171488_(-6.0F, -9.0F, -4.0F, 6.0F, 9.0F, 8.0F, new CubeDeformation(0.35F)),
                PartPose.m_171423_(0.0F, -7.0F, 0.0F, CHEST_LEAN, 0.0F, 0.0F));

        // ==== 头 + 下颌 ====
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.5F, 8.0F, 7.0F, 8.0F, none)
                .m_171514_(58, 0).m_171488_(-4.5F, -6.9F, -5.0F, 9.0F, 2.0F, 2.0F, new CubeDeformation(-0.2F))
                .m_171514_(80, 0).m_171488_(-1.0F, -4.3F, -5.4F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.05F))
                // 头顶五小块
                .m_171514_(88, 0).m_171488_(-2.6F, -8.8F, -3.2F, 2.0F, 1.0F, 2.0F, new CubeDeformation(-0.15F))
                .m_171514_(88, 0).m_171488_(0.6F, -8.8F, -3.6F, 2.0F, 1.0F, 2.0F, new CubeDeformation(-0.15F))
                .m_171514_(88, 0).m_171488_(-1.0F, -8.9F, -0.8F, 2.0F, 1.0F, 2.0F, new CubeDeformation(-0.1F))
                .m_171514_(88, 0).m_171488_(-3.2F, -8.7F, 0.2F, 2.0F, 1.0F, 2.0F, new CubeDeformation(-0.2F))
                .m_171514_(88, 0).m_171488_(1.4F, -8.7F, 0.6F, 2.0F, 1.0F, 2.0F, new CubeDeformation(-0.2F)),
                PartPose.m_171423_(0.0F, -8.6F, -1.8F, HEAD_TILT, 0.0F, 0.0F));
        // 下颌，上沿两侧各一小块。
        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171488_(-3.5F, 0.0F, -4.4F, 7.0F, 3.0F, 6.0F, none)
                .m_171514_(96, 14).m_171488_(-2.7F, -1.0F, -4.6F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.1F))
                .m_171514_(96, 14).m_171488_(1.7F, -1.0F, -4.6F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(0.0F, -1.4F, -0.4F, 0.06F, 0.0F, 0.0F));
        // 胡须：中间一束加左右两束，中束下接第二段。
        PartDefinition beard = jaw.m_171599_("beard", CubeListBuilder.m_171558_()
                .m_171514_(102, 17).m_171488_(-1.2F, 0.0F, -0.6F, 2.0F, 7.0F, 1.0F, new CubeDeformation(0.1F, 0.0F, 0.1F))
                .m_171514_(108, 17).m_171488_(-2.9F, -0.2F, -0.2F, 1.0F, 6.0F, 1.0F, new CubeDeformation(0.05F, 0, 0))
                .m_171514_(108, 17).m_171480_().m_171488_(1.5F, -0.3F, -0.3F, 1.0F, 6.0F, 1.0F, new CubeDeformation(0.05F, 0, 0)),
                PartPose.m_171423_(0.0F, 2.6F, -3.6F, 0.12F, 0.0F, 0.0F));
        // beard2 is pivoted at y 6.7, near the bottom of the 7-long center strand, so it bends as
        // a second segment hanging from the first.
        beard.m_171599_("beard2", CubeListBuilder.m_171558_()
                .m_171514_(58, 4).m_171488_(-1.0F, 0.0F, -0.5F, 2.0F, 5.0F, 1.0F, new CubeDeformation(-0.05F)),
                PartPose.m_171423_(-0.2F, 6.7F, 0.0F, 0.10F, 0.0F, 0.0F + 0.06F));
        // 头发：后发与两侧鬓发。
        head.m_171599_("hair_back", CubeListBuilder.m_171558_()
                .m_171514_(96, 0).m_171488_(-4.5F, 0.0F, 0.0F, 9.0F, 12.0F, 2.0F, none),
                PartPose.m_171423_(0.0F, -6.8F, 2.6F, 0.15F, 0.0F, 0.0F));
        // The two side locks mirror each other: ±4.3 in x and ±0.10 in z rotation, with the
        // texture mirrored on the left one.
        head.m_171599_("hair_right", CubeListBuilder.m_171558_()
                .m_171514_(118, 17).m_171488_(-1.0F, 0.0F, -1.5F, 2.0F, 10.0F, 3.0F, new CubeDeformation(-0.35F, 0.0F, -0.2F)),
                PartPose.m_171423_(-4.3F, -6.0F, 0.4F, 0.0F, 0.0F, 0.10F));
        head.m_171599_("hair_left", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(118, 17).m_171488_(-1.0F, 0.0F, -1.5F, 2.0F, 10.0F, 3.0F, new CubeDeformation(-0.35F, 0.0F, -0.2F)),
                PartPose.m_171423_(4.3F, -6.0F, 0.4F, 0.0F, 0.0F, -0.10F));

        // ==== right_arm：上臂 + 外套护肩 ====
        PartDefinition rightArm = chest.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(108, 34).m_171488_(-2.0F, -1.5F, -2.0F, 4.0F, 8.0F, 4.0F, none)
                .m_171514_(16, 47).m_171488_(-2.5F, -2.0F, -2.5F, 5.0F, 7.0F, 5.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(-7.2F, -7.4F, 0.4F, -0.35F, 0.0F, 0.12F));
        // 右臂后侧袖摆。
        rightArm.m_171599_("sleeve_flap", CubeListBuilder.m_171558_()
                .m_171514_(36, 47).m_171488_(-2.5F, 0.0F, -0.5F, 5.0F, 8.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, 4.6F, 2.2F, 0.25F, 0.0F, 0.0F));
        // The elbow pivot sits 6.3 below the shoulder, and the -1.1 pitch bends the forearm
        // forward at rest.
        PartDefinition rightFore = rightArm.m_171599_("right_forearm", CubeListBuilder.m_171558_()
                .m_171514_(48, 47).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 7.0F, 4.0F, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(0.0F, 6.3F, 0.0F, -1.1F, 0.0F, 0.0F));
        // The hand hangs 6.6 below the elbow, and the sword is in turn a child of the hand, so any
        // hand rotation also swings the blade.
        PartDefinition rightHand = rightFore.m_171599_("right_hand", CubeListBuilder.m_171558_()
                .m_171514_(80, 4).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 4.0F, 4.0F, none),
                PartPose.m_171419_(0.0F, 6.6F, 0.0F));
        // ---- 剑：握在右手中。
        rightHand.m_171599_("sword", CubeListBuilder.m_171558_()
                // 握柄
                .m_171514_(8, 65).m_171488_(-1.0F, -3.0F, -1.0F, 2.0F, 9.0F, 2.0F, new CubeDeformation(-0.2F, -0.9F, -0.2F))
                // 柄尾
                .m_171514_(32, 65).m_171488_(-1.0F, 5.0F, -1.0F, 2.0F, 1.0F, 2.0F, none)
                // 护手
                .m_171514_(16, 65).m_171488_(-2.0F, -4.0F, -2.0F, 4.0F, 1.0F, 4.0F, new CubeDeformation(-0.2F))
                // 剑身
                .m_171514_(0, 65).m_171488_(-0.5F, -38.0F, -1.5F, 1.0F, 34.0F, 3.0F, new CubeDeformation(-0.1F))
                // 剑尖
                .m_171514_(8, 76).m_171488_(-0.5F, -41.0F, -1.2F, 1.0F, 3.0F, 2.0F, new CubeDeformation(-0.15F)),
                PartPose.m_171423_(0.0F, 2.2F, -0.2F, SWORD_REST, 0.0F, 0.0F));

        // ==== left_arm ====
        PartDefinition leftArm = chest.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(92, 34).m_171488_(-2.0F, -1.5F, -2.0F, 4.0F, 8.0F, 4.0F, none),
                PartPose.m_171423_(7.2F, -7.4F, 0.4F, -0.2F, 0.0F, -0.25F));
        // 左前臂，腕口带一道护腕。
        PartDefinition leftFore = leftArm.m_171599_("left_forearm", CubeListBuilder.m_171558_()
                .m_171514_(48, 47).m_171480_().m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 7.0F, 4.0F, new CubeDeformation(-0.1F))
                .m_171514_(32, 9).m_171488_(-2.0F, 5.2F, -2.0F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.12F, -0.4F, 0.12F)),
                PartPose.m_171423_(0.0F, 6.3F, 0.0F, -0.7F, 0.0F, 0.0F));
        PartDefinition leftHand = leftFore.m_171599_("left_hand", CubeListBuilder.m_171558_()
                .m_171514_(80, 4).m_171480_().m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 4.0F, 4.0F, none),
                PartPose.m_171419_(0.0F, 6.6F, 0.0F));
        // An empty pivot group holding the four claws, so the whole fan can be tilted together.
        PartDefinition claws = leftHand.m_171599_("claws", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.0F, 3.0F, -1.2F, -0.12F, 0.0F, 0.0F));
        // 左手四根爪：横向位置、扇开角度、长度；每根末端接一节下弯的爪尖。
        float[] cx = {-1.55F, -0.52F, 0.52F, 1.55F};
        // The three arrays are indexed together by the loop, so each one must hold four entries.
        float[] cRx = {0.13F, 0.045F, -0.045F, -0.13F};
        float[] cLen = {8.0F, 9.0F, 9.0F, 8.4F};
        // Claw 1, for example, sits at x -0.52, tilts 0.045 in z and is 9 long. Its tip is placed
        // at 9 - 0.3 = 8.7, overlapping the base by 0.3, and is pitched -0.62.
        for (int i = 0; i < 4; i++) {
            // Parts are named claw0 to claw3 and claw_tip0 to claw_tip3. The constructor looks
            // none of them up.
            PartDefinition claw = claws.m_171599_("claw" + i, CubeListBuilder.m_171558_()
                    .m_171514_(118, 47).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, cLen[i], 1.0F,
                            new CubeDeformation(-0.2F, 0.0F, -0.12F)),
                    PartPose.m_171423_(cx[i], 0.0F, 0.0F, 0.0F, 0.0F, cRx[i]));
            claw.m_171599_("claw_tip" + i, CubeListBuilder.m_171558_()
                    .m_171514_(70, 4).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F,
                            new CubeDeformation(-0.27F, 0.0F, -0.2F)),
                    PartPose.m_171423_(0.0F, cLen[i] - 0.3F, 0.0F, -0.62F, 0.0F, 0.0F));
        }

        // A negative sign builds the right leg at x -3.2 with unmirrored texture.
        leg(whole, "right", -1.0F);
        leg(whole, "left", 1.0F);
        // Everything declared above is packaged together with the two 128 values.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** 大腿、小腿、脚三段腿；sign 为正时是左腿，贴图镜像。 */
    private static void leg(PartDefinition whole, String side, float sign) {
        // The left leg reuses the right leg's texture offsets, mirrored.
        boolean mirror = sign > 0.0F;
        // The thigh's position and z tilt are multiplied by sign, so both legs splay
        // symmetrically. Its rest pitch of -0.3 is the same value the skirt sway subtracts when it
        // computes forward.
        PartDefinition thigh = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
                .m_171555_(mirror).m_171514_(64, 47).m_171488_(-2.0F, -0.5F, -2.5F, 4.0F, 8.0F, 5.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(sign * 3.2F, 0.0F, 0.5F, -0.3F, 0.0F, -0.07F * sign));
        // The knee pivot is 7.3 down the 8-long thigh; its 0.55 pitch bends the shin at rest.
        PartDefinition shin = thigh.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
                .m_171555_(mirror).m_171514_(82, 47).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 7.0F, 4.0F, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(0.0F, 7.3F, 0.0F, 0.55F, 0.0F, 0.0F));
        // The foot's z rotation is multiplied by sign, so the two feet angle symmetrically.
        shin.m_171599_(side + "_foot", CubeListBuilder.m_171558_()
                .m_171555_(mirror).m_171514_(98, 47).m_171488_(-2.0F, 0.0F, -4.5F, 4.0F, 2.0F, 6.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(0.0F, 6.6F, 0.0F, -0.25F, 0.0F, 0.07F * sign));
    }

    @Override
    public ModelPart m_142109_() {
        // root is the part passed to the constructor, the top of the tree built by createLayer.
        return this.root;
    }

    /**
     * The order matters here: the hanging-piece block reads rotations the animator and walk steps
     * just wrote, so it must stay after them.
     */
    @Override
    public void m_6973_(TigersAcolyteEntity acolyte, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part below root goes through this before anything else. The += and -= updates
        // further down rely on starting from this state on each call.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        // t, ageInTicks minus the entity's f_19797_, is the time value handed to both BossAnimator
        // and actionAge.
        float t = ageInTicks - acolyte.f_19797_;
        // The actions come from TigersAcolyteAnimations.forAction; 3.0F is passed through to the
        // animator unchanged.
        BossAnimator.animate(this, acolyte, t, TigersAcolyteAnimations::forAction, 3.0F);
        // Walk and head tracking are applied only in this case, so during any other action the
        // animation alone drives the legs and head.
        if (acolyte.getAction() == 0 && acolyte.f_20919_ == 0) {
            // Walk motion is added using the limb swing values and the two factors 2.2 and 2.5.
            m_267799_(TigersAcolyteAnimations.WALK, limbSwing, limbSwingAmount, 2.2F, 2.5F);
            // 空闲且存活时跟随视线转头，按动作时长在 6 tick 内渐入。
            float lock = Mth.m_14036_(acolyte.actionAge(t) / 6.0F, 0.0F, 1.0F);
            // Yaw is limited to ±40 degrees and converted to radians by π/180. At an action age of
            // 3 the lock is 3 / 6 = 0.5, so a 40 degree yaw adds about 0.35 radians.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40.0F, 40.0F) * 0.017453292F * lock;
            // Pitch is limited to ±25 degrees and scaled by 0.6, so 25 degrees at full lock adds
            // about 0.26 radians.
            head.f_104203_ += Mth.m_14036_(headPitch, -25.0F, 25.0F) * 0.017453292F * 0.6F * lock;
        }

        // ===== 软附件被动挂摆（不进动画，叠在动作之后）=====
        // 头发随头俯仰下垂 + 微微摆动。
        float breathe = Mth.m_14031_(ageInTicks * 0.08F);
        // hy is the summed pitch of whole, body and chest; at rest it is 0 + 0.20 + 0.30 = 0.5.
        float hy = whole.f_104203_ + body.f_104203_ + chest.f_104203_;
        // hp adds the head's pitch on top of hy, giving 0.05 at rest.
        float hp = hy + head.f_104203_;
        // 0.050000012F 为站姿下头部的总俯仰。
        hairBack.f_104203_ -= (hp - 0.050000012F) * 0.85F
                + Math.max(0.0F, hp) * 0.4F;
        // The three hair pieces share one breathe sine, with the side locks moving in opposite z
        // directions.
        hairBack.f_104203_ += breathe * 0.03F;
        hairLeft.f_104203_ -= (hp - 0.050000012F) * 0.80F;
        hairRight.f_104203_ -= (hp - 0.050000012F) * 0.80F;
        hairLeft.f_104205_ += breathe * 0.02F;
        hairRight.f_104205_ -= breathe * 0.02F;

        // 胡须随下颌俯仰保持下垂；第二段再加微摆。
        float faceUp = hp + jaw.f_104203_;
        // faceUp also counts the jaw pitch. With hp 0.5 and the rest jaw pitch of 0.06, the beard
        // loses (0.56 - 0.05) × 0.8 = 0.408 radians.
        beard.f_104203_ -= (faceUp - 0.050000012F) * 0.80F;
        // Only the second segment gets the breathe swing; beard2 also inherits the first segment's
        // correction through its parent.
        beard2.f_104203_ += breathe * 0.04F;

        // 袖摆随躯干与右臂俯仰下垂，小摆。
        float torso2Up = hy + rightArm.f_104203_;
        // At rest torso2Up is 0.5 - 0.35 = 0.15, so the correction is zero; it grows only as the
        // torso or arm pitch moves away from that.
        sleeveFlap.f_104203_ -= (torso2Up - 0.15F) * 0.75F;
        sleeveFlap.f_104203_ += breathe * 0.04F;

        // 裙甲与腰绳抵消躯干前倾保持下垂，并被抬起的大腿顶开。
        float torsoPitch = (whole.f_104203_ + body.f_104203_) - BODY_LEAN;
        // forward stays 0 until either thigh's pitch drops below -0.30, the rest value. A thigh at
        // -0.8 gives forward 0.5, which adds 0.4 to the front skirt's correction.
        float forward = Math.max(0.0F, -Math.min(rightThigh.f_104203_, leftThigh.f_104203_) - 0.30F);
        // torsoPitch is 0 at rest because BODY_LEAN is subtracted out, so only lean beyond the
        // standing pose is countered.
        skirtFront.f_104203_ -= torsoPitch + forward * 0.80F;
        // The back plate counters 90% of the torso lean and is lifted by 60% of any positive thigh
        // pitch. With both thighs at their rest pitch of -0.3, that term is 0.
        skirtBack.f_104203_ -= torsoPitch * 0.90F
                - Math.max(0.0F, Math.max(rightThigh.f_104203_, leftThigh.f_104203_)) * 0.60F;
        skirtLeft.f_104203_ -= torsoPitch * 0.90F;
        skirtRight.f_104203_ -= torsoPitch * 0.90F;
        // The side plates spread outward in proportion to their own thigh's z rotation, whichever
        // direction that rotation goes.
        skirtLeft.f_104205_ -= Math.abs(leftThigh.f_104205_) * 0.50F;
        skirtRight.f_104205_ += Math.abs(rightThigh.f_104205_) * 0.50F;
        // The cords get a smaller share of forward than the front skirt, 0.60 instead of 0.80.
        cordLeft.f_104203_ -= torsoPitch + forward * 0.60F;
        cordRight.f_104203_ -= torsoPitch + forward * 0.60F;
        // The two cords sway in opposite z directions from the same breathe value.
        cordLeft.f_104205_ += breathe * 0.05F;
        cordRight.f_104205_ -= breathe * 0.05F;
    }
}
