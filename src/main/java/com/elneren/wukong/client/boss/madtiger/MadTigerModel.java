/*
 * Defines the Mad Tiger's mesh and how it is posed each frame. createLayer builds a part tree
 * rooted at "whole" in a 256 by 256 texture space. The chest, head, tail chain and boulder sit
 * under the body, and the arm and leg helpers add both sides of each limb from a sign. The
 * constructor then fetches named parts from the baked root, so every name it asks for must exist
 * at the same place in that tree. Each frame, m_6973_ restores the baked pose and lets
 * BossAnimator apply the current action. It then adds the walk cycle and head look when idle, and
 * finally layers small sways and counter-rotations on top.
 */
package com.elneren.wukong.client.boss.madtiger;

import com.elneren.wukong.boss.madtiger.MadTigerEntity;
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
 * The Mad Tiger: a hunched body with chest, head, a three-part tail, two arms,
 * two hind legs and a boulder that is shown only while it is held.
 */
public class MadTigerModel extends HierarchicalModel<MadTigerEntity> {

    /**
     * createLayer is registered under this location in MadTigerClient. MadTigerRenderer looks it
     * up and hands the baked root to the constructor below.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "mad_tiger"), "main");

    /** Rest angles (radians) baked into the layer's part poses. */
    static final float BODY_LEAN = 0.30f, CHEST_LEAN = 0.40f, HEAD_TILT = -0.62f,
            ARM = -0.75f, FOREARM = -0.35f;

    /**
     * m_142109_ returns this root, and m_6973_ resets all of its descendants from it each frame.
     */
    private final ModelPart root;
    /**
     * Public, unlike the parts below, so code holding the model can reach them directly. whole,
     * body and chest are also read back in m_6973_ to cancel their animated pitch on the tail and
     * the fur.
     */
    public final ModelPart whole, body, chest, head, jaw;
    private final ModelPart tail, tail2, tail3,
            bellyFur, chestFur, rightFringe, leftFringe, rightEar, leftEar;
    public final ModelPart boulder, rightHand, leftHand;
    /**
     * Filled in the order r1, r2, l1, l2. The flutter loop in m_6973_ uses the index as a phase
     * offset, so reordering changes which whisker moves when.
     */
    private final ModelPart[] whiskers = new ModelPart[4];

    /**
     * Each lookup follows the parent chain created in createLayer; for example, head lives under
     * chest, which lives under body. Moving or renaming a part there needs the matching change
     * here.
     */
    public MadTigerModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.tail = body.m_171324_("tail");
        this.tail2 = tail.m_171324_("tail2");
        this.tail3 = tail2.m_171324_("tail3");
        this.bellyFur = body.m_171324_("belly_fur");
        this.chestFur = chest.m_171324_("chest_fur");
        whiskers[0] = head.m_171324_("whisker_r1");
        whiskers[1] = head.m_171324_("whisker_r2");
        whiskers[2] = head.m_171324_("whisker_l1");
        whiskers[3] = head.m_171324_("whisker_l2");
        this.rightEar = head.m_171324_("right_ear");
        this.leftEar = head.m_171324_("left_ear");
        this.boulder = chest.m_171324_("boulder");
        // The arm parts are only stepped through to reach the forearms. The fringes and hands are
        // children of the forearm, as arm() builds them for the "right" and "left" sides.
        ModelPart rightForearm = chest.m_171324_("right_arm").m_171324_("right_forearm");
        ModelPart leftForearm = chest.m_171324_("left_arm").m_171324_("left_forearm");
        this.rightFringe = rightForearm.m_171324_("right_fringe");
        this.leftFringe = leftForearm.m_171324_("left_fringe");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.leftHand = leftForearm.m_171324_("left_hand");
    }

    /**
     * Builds the full part tree once. Each child's pose is relative to its parent, so rest angles
     * chain down the tree: arms hang from chest, and legs from whole.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;

        // Empty pivot, offset 3.4 on y. It parents the body and both legs, and through the body
        // every other part, so rotating it moves the whole tiger.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, 3.4f, 0f));

        // ---- Body: hip block and tail ----
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(84, 0)
                        .m_171488_(-10f, -12f, -8f, 20f, 12f, 16f, none),
                PartPose.m_171423_(0f, 0f, 0f, BODY_LEAN, 0f, 0f));

        // Belly fur tuft.
        body.m_171599_("belly_fur",
                CubeListBuilder.m_171558_().m_171514_(148, 56)
                        .m_171488_(-8f, 0f, -0.5f, 16f, 5f, 1f, none),
                PartPose.m_171423_(0f, -0.8f, -7.8f, -BODY_LEAN, 0f, 0f));

        // The three tail segments each add their own x rotation (-0.75, then -0.55, then -0.2), so
        // the bends accumulate along the chain. m_6973_ sways all three on top of this.
        PartDefinition tail = body.m_171599_("tail",
                CubeListBuilder.m_171558_().m_171514_(224, 0)
                        .m_171488_(-2.5f, -2.5f, 0f, 5f, 5f, 10f, none),
                PartPose.m_171423_(0f, -3f, 7f, -0.75f, 0f, 0f));
        // tail2 starts at z 9.5, inside the tail's 10-long box, and tail3 at 9.3 inside tail2's.
        // Consecutive segments therefore overlap slightly rather than meeting edge to edge.
        PartDefinition tail2 = tail.m_171599_("tail2",
                CubeListBuilder.m_171558_().m_171514_(224, 15)
                        .m_171488_(-2f, -2f, 0f, 4f, 4f, 10f, none),
                PartPose.m_171423_(0f, 0f, 9.5f, -0.55f, 0f, 0f));
        // tail3's main box is shrunk by a 0.2 deformation, while the tip tuft box spans z 6 to 11
        // and so pokes past the 9-long segment.
        tail2.m_171599_("tail3",
                CubeListBuilder.m_171558_().m_171514_(156, 19)
                        .m_171488_(-2f, -2f, 0f, 4f, 4f, 9f, new CubeDeformation(-0.2f))
                        .m_171514_(234, 47)
                        // tip tuft
                        .m_171488_(-2.5f, -2.5f, 6f, 5f, 5f, 5f, none),
                PartPose.m_171423_(0f, 0f, 9.3f, -0.2f, 0f, 0f));

        // ---- Torso + head ----
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(-12f, -14f, -9f, 24f, 14f, 18f, none)
                        // shoulder hump
                        .m_171514_(156, 0)
                        .m_171488_(-10f, -18f, -5f, 20f, 5f, 14f, none),
                PartPose.m_171423_(0f, -11.5f, 0f, CHEST_LEAN, 0f, 0f));

        // Chest fur bib.
        chest.m_171599_("chest_fur",
                CubeListBuilder.m_171558_().m_171514_(110, 56)
                        .m_171488_(-9f, 0f, -0.5f, 18f, 5f, 1f, none),
                PartPose.m_171423_(0f, -1f, -8.8f, -0.70000005f, 0f, 0f));

        // The head's rest tilt of -0.62 mostly cancels the chest's 0.40 plus the body's 0.30 lean,
        // leaving a net tilt of about 0.08 relative to whole.
        PartDefinition head = chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 32)
                        .m_171488_(-6f, -9f, -7f, 12f, 10f, 11f, none)
                        .m_171514_(216, 32)
                        .m_171488_(-7.5f, -8f, -5f, 15f, 10f, 5f, none)
                        .m_171514_(64, 53)
                        .m_171488_(-4.5f, -7f, -7.6f, 9f, 8f, 1f, none)
                        .m_171514_(84, 53)
                        .m_171488_(-1f, -5.4f, -8.3f, 2f, 5f, 1f, new CubeDeformation(-0.05f, 0f, 0f))
                        .m_171514_(90, 53)
                        .m_171488_(-2f, -1.3f, -9.1f, 4f, 2f, 2f, new CubeDeformation(-0.25f, 0f, -0.1f))
                        .m_171514_(84, 59)
                        .m_171488_(-3f, 0.4f, -8.2f, 6f, 2f, 1f, new CubeDeformation(0f, -0.2f, 0f)),
                PartPose.m_171423_(0f, -10.5f, -8f, HEAD_TILT, 0f, 0f));

        // Brows, angled inward over the eyes.
        head.m_171599_("brow_right",
                CubeListBuilder.m_171558_().m_171514_(206, 19)
                        .m_171488_(-4f, -1f, -1f, 4f, 2f, 2f, new CubeDeformation(-0.3f, -0.55f, -0.45f)),
                PartPose.m_171423_(-0.6f, -5.6f, -7.6f, 0f, -0.35f, -0.25f));
        // The left brow mirrors the right one: x position, y and z angles and the box's x range
        // are negated, and m_171480_ is added. An edit on one side needs the same edit,
        // sign-flipped, on the other.
        head.m_171599_("brow_left",
                CubeListBuilder.m_171558_().m_171514_(206, 19).m_171480_()
                        .m_171488_(0f, -1f, -1f, 4f, 2f, 2f, new CubeDeformation(-0.3f, -0.55f, -0.45f)),
                PartPose.m_171423_(0.6f, -5.6f, -7.6f, 0f, 0.35f, 0.25f));

        // The ears are fetched by the constructor for the twitch in m_6973_. The brows are not
        // fetched, so m_6973_ never moves them directly.
        head.m_171599_("right_ear",
                CubeListBuilder.m_171558_().m_171514_(182, 24)
                        .m_171488_(-1.5f, -5f, -1f, 3f, 5f, 2f, none),
                PartPose.m_171423_(-4.6f, -8.4f, -1.5f, -0.2f, 0f, -0.5f));
        head.m_171599_("left_ear",
                CubeListBuilder.m_171558_().m_171514_(182, 24).m_171480_()
                        .m_171488_(-1.5f, -5f, -1f, 3f, 5f, 2f, none),
                PartPose.m_171423_(4.6f, -8.4f, -1.5f, -0.2f, 0f, 0.5f));

        // Jaw with two small teeth at the front.
        head.m_171599_("jaw",
                CubeListBuilder.m_171558_().m_171514_(176, 62)
                        .m_171488_(-4f, 0f, -4f, 8f, 3f, 7f, none)
                        .m_171514_(194, 19)
                        .m_171488_(-2.8f, -1.4f, -3.8f, 1f, 2f, 1f, new CubeDeformation(-0.15f))
                        .m_171514_(194, 19)
                        .m_171488_(1.8f, -1.4f, -3.8f, 1f, 2f, 1f, new CubeDeformation(-0.15f)),
                PartPose.m_171423_(0f, 1f, -4.2f, 0.05f, 0f, 0f));

        // Whiskers, two per side.
        head.m_171599_("whisker_r1",
                CubeListBuilder.m_171558_().m_171514_(84, 28)
                        .m_171488_(-12f, -1f, 0f, 12f, 2f, 0f, none),
                PartPose.m_171423_(-2.5f, 0.9f, -8f, 0f, -0.35f, -0.12f));
        head.m_171599_("whisker_r2",
                CubeListBuilder.m_171558_().m_171514_(84, 28)
                        .m_171488_(-12f, -1f, 0f, 12f, 2f, 0f, none),
                PartPose.m_171423_(-2.5f, 1.6f, -7.9f, 0f, -0.55f, -0.35f));
        // The left whiskers repeat the right pair with x, y and z values sign-flipped and
        // m_171480_ added. The r1/r2 and l1/l2 pairs differ in height (0.9 vs 1.6) and in angles.
        head.m_171599_("whisker_l1",
                CubeListBuilder.m_171558_().m_171514_(84, 28).m_171480_()
                        .m_171488_(0f, -1f, 0f, 12f, 2f, 0f, none),
                PartPose.m_171423_(2.5f, 0.9f, -8f, 0f, 0.35f, 0.12f));
        head.m_171599_("whisker_l2",
                CubeListBuilder.m_171558_().m_171514_(84, 28).m_171480_()
                        .m_171488_(0f, -1f, 0f, 12f, 2f, 0f, none),
                PartPose.m_171423_(2.5f, 1.6f, -7.9f, 0f, 0.55f, 0.35f));

        // ---- Boulder held above the shoulders ----
        chest.m_171599_("boulder",
                CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171488_(-8f, -7f, -8f, 16f, 14f, 16f, none)
                        .m_171514_(206, 62)
                        .m_171488_(-4f, -9.5f, -4f, 8f, 3f, 8f, none)
                        .m_171514_(206, 62)
                        .m_171488_(-5f, 4f, -3.5f, 8f, 3f, 8f, new CubeDeformation(0.4f)),
                PartPose.m_171423_(0f, -26.0f, -10f, 0f, 0.4f, 0.15f));

        // ---- Limbs ----
        arm(chest, "right", -1f);
        // s is -1 for the right side and +1 for the left. The helpers multiply x offsets and the
        // last pose angle by s and enable mirroring when s is positive, so one builder yields both
        // sides.
        arm(chest, "left", 1f);
        leg(whole, "right", -1f);
        leg(whole, "left", 1f);

        // All texture offsets above are given in this 256 by 256 space.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Adds one side's chain under chest: shoulder, upper-arm fringe, forearm, forearm fringe, hand
     * and claws. With s = -1 the shoulder sits at x -12.6 with a last angle of +0.18; with s = 1
     * it sits at x 12.6 with -0.18. Part names are the side plus a suffix, such as
     * "right_forearm", which the constructor relies on.
     */
    private static void arm(PartDefinition chest, String side, float s) {
        // True only for the left side (s = 1). It is passed to every m_171555_ call in this chain,
        // so all left-side boxes get the same setting.
        boolean mirror = s > 0f;
        CubeDeformation none = CubeDeformation.f_171458_;

        PartDefinition shoulder = chest.m_171599_(side + "_arm",
                CubeListBuilder.m_171558_().m_171514_(110, 32).m_171555_(mirror)
                        .m_171488_(-4.5f, -3f, -4.5f, 9f, 15f, 9f, none)
                        .m_171514_(0, 62).m_171555_(mirror)
                        .m_171488_(-5f, -4f, -5f, 10f, 7f, 10f, new CubeDeformation(0.3f)),
                PartPose.m_171423_(12.6f * s, -10.5f, -1.5f, ARM, 0f, -0.18f * s));
        // Fur fringe on the back of the upper arm.
        shoulder.m_171599_(side + "_arm_fringe",
                CubeListBuilder.m_171558_().m_171514_(216, 47).m_171555_(mirror)
                        .m_171488_(-4f, 0f, -0.5f, 8f, 13f, 1f, none),
                PartPose.m_171423_(0f, 1.5f, 4.4f, 0.2f, 0f, 0f));

        // The forearm is attached at y 11.5, near the end of the shoulder box (y -3 to 12). The
        // hand is attached at 13.5 on the 14-tall forearm, so each joint overlaps its parent
        // slightly.
        PartDefinition forearm = shoulder.m_171599_(side + "_forearm",
                CubeListBuilder.m_171558_().m_171514_(146, 32).m_171555_(mirror)
                        .m_171488_(-4f, 0f, -4f, 8f, 14f, 8f, none),
                PartPose.m_171423_(0f, 11.5f, 0f, FOREARM, 0f, 0f));
        // Fur fringe on the back of the forearm.
        forearm.m_171599_(side + "_fringe",
                CubeListBuilder.m_171558_().m_171514_(216, 47).m_171555_(mirror)
                        .m_171488_(-4f, 0f, -0.5f, 8f, 13f, 1f, none),
                PartPose.m_171423_(0f, 1f, 4.1f, 0.25f, 0f, 0f));

        PartDefinition hand = forearm.m_171599_(side + "_hand",
                CubeListBuilder.m_171558_().m_171514_(40, 62).m_171555_(mirror)
                        .m_171488_(-4.5f, 0f, -4f, 9f, 5f, 8f, none)
                        .m_171514_(74, 62).m_171555_(mirror)
                        .m_171488_(-4.5f, 4.5f, -4.5f, 9f, 4f, 8f, new CubeDeformation(-0.2f)),
                PartPose.m_171419_(0f, 13.5f, 0f));
        // Four claws on one part, spread across the hand.
        CubeListBuilder fingers = CubeListBuilder.m_171558_();
        // fx comes out at -3.4, -1.15, 1.1 and 3.35. Each claw box is 1 wide around its fx, so the
        // four span -3.9 to 3.85, inside the hand's -4.5 to 4.5. All four share one part and so
        // move as a unit.
        for (int i = 0; i < 4; i++) {
            float fx = -3.4f + i * 2.25f;
            fingers.m_171514_(182, 19).m_171488_(fx - 0.5f, 0f, -1f, 1f, 3f, 2f, new CubeDeformation(-0.15f));
        }
        hand.m_171599_(side + "_claws", fingers,
                PartPose.m_171423_(0f, 7.6f, -3.2f, -0.6f, 0f, 0f));
    }

    /**
     * Follows the same pattern as arm for thigh, thigh fringe, shin, foot and toes, attached under
     * whole at x ±7. The thigh's -0.45, the shin's 0.75 and the foot's -0.3 x rotations sum to 0,
     * so at rest the foot carries no net pitch relative to whole.
     */
    private static void leg(PartDefinition whole, String side, float s) {
        boolean mirror = s > 0f;
        PartDefinition thigh = whole.m_171599_(side + "_thigh",
                CubeListBuilder.m_171558_().m_171514_(178, 32).m_171555_(mirror)
                        .m_171488_(-4.5f, -2f, -5f, 9f, 12f, 10f, CubeDeformation.f_171458_),
                PartPose.m_171423_(7f * s, 0f, 1f, -0.45f, 0f, -0.08f * s));
        // Fur fringe on the back of the thigh.
        thigh.m_171599_(side + "_thigh_fringe",
                CubeListBuilder.m_171558_().m_171514_(216, 47).m_171555_(mirror)
                        .m_171488_(-4f, 0f, -0.5f, 8f, 11f, 1f, CubeDeformation.f_171458_),
                PartPose.m_171423_(0f, 0.5f, 5.2f, 0.35f, 0f, 0f));
        PartDefinition shin = thigh.m_171599_(side + "_shin",
                CubeListBuilder.m_171558_().m_171514_(108, 62).m_171555_(mirror)
                        .m_171488_(-3.5f, 0f, -3.5f, 7f, 9f, 7f, CubeDeformation.f_171458_),
                PartPose.m_171423_(0f, 9.6f, -0.5f, 0.75f, 0f, 0f));
        PartDefinition foot = shin.m_171599_(side + "_foot",
                CubeListBuilder.m_171558_().m_171514_(136, 62).m_171555_(mirror)
                        .m_171488_(-4.5f, -0.5f, -8f, 9f, 4f, 11f, CubeDeformation.f_171458_),
                PartPose.m_171423_(0f, 8.5f, 0f, -0.3f, 0f, 0.08f * s));
        // Three toe claws on their own part at the front of the foot.
        CubeListBuilder toes = CubeListBuilder.m_171558_();
        // Toe boxes start at -3.5, -0.5 and 2.5 and are 1 wide, centring them at -3, 0 and 3
        // across the 9-wide foot.
        for (int i = 0; i < 3; i++) {
            toes.m_171514_(188, 19).m_171488_(-3f + i * 3f - 0.5f, 0f, -2f, 1f, 2f, 2f, new CubeDeformation(-0.1f));
        }
        foot.m_171599_(side + "_toes", toes,
                PartPose.m_171423_(0f, 1.6f, -7.6f, 0.5f, 0f, 0f));
    }

    /**
     * Returns the same baked root that m_6973_ walks for its reset.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Order matters: reset first, then the action animation, then the idle walk and look, then the
     * procedural offsets. Everything after the reset adds with += or -=, so without the reset
     * those offsets would pile up frame after frame.
     */
    @Override
    public void m_6973_(MadTigerEntity tiger, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset every part to its baked pose before animating.
        root.m_171331_().forEach(net.minecraft.client.model.geom.ModelPart::m_233569_);
        // ageInTicks minus the entity's f_19797_. The same value feeds both BossAnimator and
        // actionAge, so the action animation and the look blend use one time base.
        float partialTick = ageInTicks - tiger.f_19797_;
        BossAnimator.animate(this, tiger, partialTick, MadTigerAnimations::forAction, 3f);
        // Action 0 with f_20919_ at 0 is the only case that gets the walk cycle and head look.
        // During any other action, the animator's pose is left without them.
        if (tiger.getAction() == 0 && tiger.f_20919_ == 0) {
            // Walk cycle while idle and alive.
            m_267799_(MadTigerAnimations.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
            // Head follows the look direction, blended in as the idle action ages.
            float look = Mth.m_14036_(tiger.actionAge(partialTick) / 6f, 0f, 1f);
            // Yaw is clamped to ±35 and multiplied by 0.017453292 (degrees to radians). For
            // example, a yaw of 50 gives 35 × 0.01745 ≈ 0.61; with look at 0.5 (actionAge 3) this
            // adds about 0.31. Pitch below is clamped to ±20 and further damped to 60%.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292f * look;
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292f * 0.6f * look;
        }
        // Assigned after the animator has run, so the result of holdsBoulder decides the boulder's
        // visibility every frame.
        boulder.f_104207_ = tiger.holdsBoulder();
        // sin(ageInTicks × 0.07) ranges from -1 to 1 and repeats about every 90 ticks (2π / 0.07 ≈
        // 89.8).
        float sway = Mth.m_14031_(ageInTicks * 0.07f);

        // Tail: idle sway plus a swing with the stride.
        tail.f_104204_ += sway * 0.2f + limbSwingAmount * 0.25f * Mth.m_14031_(limbSwing * 0.6f);
        // tail2 and tail3 are children of the tail, so their sway stacks on the tail's. From sway
        // alone the tip can turn up to 0.2 + 0.25 + 0.2 = 0.65 relative to the body, plus the
        // stride term. The line after cancels 60% of any pitch that whole and body carry beyond
        // BODY_LEAN.
        tail2.f_104204_ += sway * 0.25f;
        tail3.f_104204_ += sway * 0.2f;
        // Tail counters the torso pitch.
        tail.f_104203_ -= (whole.f_104203_ + body.f_104203_ - BODY_LEAN) * 0.6f;

        // Whiskers flutter + ears twitch.
        for (int i = 0; i < 4; i++) whiskers[i].f_104205_ += Mth.m_14031_(ageInTicks * 0.15f + i) * 0.04f;
        // Each whisker's phase is its index, so the four flutter one radian out of step by ±0.04.
        // The ears use a slower 0.05 rate, and the left one subtracts with a phase offset of 1, so
        // the two do not twitch in unison.
        rightEar.f_104205_ += Mth.m_14031_(ageInTicks * 0.05f) * 0.03f;
        leftEar.f_104205_ -= Mth.m_14031_(ageInTicks * 0.05f + 1f) * 0.03f;

        // Fur tufts counter the torso pitch so they keep hanging down.
        bellyFur.f_104203_ -= (whole.f_104203_ + body.f_104203_ - BODY_LEAN) * 0.9f;
        // chest_fur hangs from chest, which hangs from body under whole, so all three pitches
        // beyond their rest leans are cancelled. For example, whole at 0, body at 0.5 and chest at
        // 0.6 remove (0.2 + 0.2) × 0.9 = 0.36. Its baked pose of about -0.7 likewise cancels
        // BODY_LEAN + CHEST_LEAN at rest, just as belly_fur's -BODY_LEAN does.
        chestFur.f_104203_ -= (whole.f_104203_ + body.f_104203_ - BODY_LEAN + chest.f_104203_ - CHEST_LEAN) * 0.9f;

        // Forearm fringe idle sway.
        rightFringe.f_104203_ += Mth.m_14031_(ageInTicks * 0.09f) * 0.04f;
        // The left fringe's phase is offset by 1.5, so the two forearm fringes do not swing
        // together.
        leftFringe.f_104203_ += Mth.m_14031_(ageInTicks * 0.09f + 1.5f) * 0.04f;
    }

}
