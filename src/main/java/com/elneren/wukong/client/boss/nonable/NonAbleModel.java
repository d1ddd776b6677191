/*
 * Builds the boss's mesh and poses it on every frame. createLayer defines a part tree under
 * "whole", and the arm and leg helpers add the two sides of each limb. The constructor fetches the
 * same parts by name, so the strings and nesting in both places must match. Each frame, m_6973_
 * runs m_233569_ on every part, then lets BossAnimator apply the clip for the current action.
 * Walking and head tracking are added only in the idle state, the tied-arm pose and rope
 * visibility are forced from isFree, and the skirt panels and earrings are then offset from the
 * angles already set above them.
 */
package com.elneren.wukong.client.boss.nonable;

import com.elneren.wukong.boss.nonable.NonAbleEntity;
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
 * Humanoid boss model with skirt panels, earrings and rope bindings that show while bound.
 */
public class NonAbleModel extends HierarchicalModel<NonAbleEntity> {
    /**
     * Key the renderer passes to its context to obtain the root part handed to the constructor.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "non_able"), "main");

    /**
     * Rest angles in radians, baked into the part poses in createLayer; 0.08 is about 4.6 degrees
     * of forward lean.
     */
    static final float BODY_LEAN        = 0.08f;
    static final float CHEST_LEAN       = 0.06f;
    static final float HEAD_TILT        = -0.10f;

    // Shoulder rest angles.
    static final float ARM_REST         = 0.00f;
    /**
     * Baked as the forearm pitch in arm; -0.25 rad is about 14 degrees of elbow bend.
     */
    static final float FORE_REST        = -0.25f;

    // Restrained pose.
    static final float BOUND_TWIST      =  2.36f;
    /**
     * Forced every frame while the boss is not free: the arms get minus or plus 2.36 rad (about
     * 135 degrees) on f_104204_, and both forearms get -1.60 rad (about 92 degrees) on f_104203_.
     */
    static final float BOUND_ELBOW      = -1.60f;

    /**
     * Returned by m_142109_ and swept at the start of every m_6973_ call.
     */
    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    private final ModelPart skirtFrontLeft;
    private final ModelPart skirtFrontRight;
    private final ModelPart skirtBack;
    private final ModelPart skirtLeft;
    private final ModelPart skirtRight;
    private final ModelPart earringLeft;
    private final ModelPart earringRight;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    /**
     * Kept only so the bound elbow pose can be written directly.
     */
    private final ModelPart rightForearm;
    private final ModelPart leftForearm;
    public final ModelPart rightHand;
    public final ModelPart leftHand;
    /**
     * Rope parts are made visible only while the boss is not free.
     */
    private final ModelPart ropeChest;
    private final ModelPart ropeArmRight;
    private final ModelPart ropeArmLeft;
    private final ModelPart ropeWristRight;
    private final ModelPart ropeWristLeft;
    /**
     * Read after animation to push the skirt panels and widen the side panels.
     */
    public final ModelPart rightThigh;
    public final ModelPart leftThigh;

    /**
     * Walks the tree by the names createLayer gave, following the same nesting: the head sits
     * under chest and then neck, the hands under the forearms, each rope under the part it wraps,
     * and the thighs directly under whole rather than body. A rename or reparent in createLayer
     * must be mirrored here.
     */
    public NonAbleModel(ModelPart root) {
        this.root        = root;
        this.whole       = root.m_171324_("whole");
        this.body        = whole.m_171324_("body");
        this.chest       = body.m_171324_("chest");
        this.head        = chest.m_171324_("neck").m_171324_("head");
        this.earringLeft  = head.m_171324_("earring_left");
        this.earringRight = head.m_171324_("earring_right");
        this.skirtFrontLeft  = body.m_171324_("skirt_front_left");
        this.skirtFrontRight = body.m_171324_("skirt_front_right");
        this.skirtBack       = body.m_171324_("skirt_back");
        this.skirtLeft       = body.m_171324_("skirt_left");
        this.skirtRight      = body.m_171324_("skirt_right");
        this.rightArm    = chest.m_171324_("right_arm");
        this.leftArm     = chest.m_171324_("left_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.leftForearm  = leftArm.m_171324_("left_forearm");
        this.rightHand    = rightForearm.m_171324_("right_hand");
        this.leftHand     = leftForearm.m_171324_("left_hand");
        this.ropeChest      = chest.m_171324_("rope_chest");
        this.ropeArmRight   = rightArm.m_171324_("right_rope");
        this.ropeArmLeft    = leftArm.m_171324_("left_rope");
        this.ropeWristRight = rightForearm.m_171324_("right_wrist_rope");
        this.ropeWristLeft  = leftForearm.m_171324_("left_wrist_rope");
        this.rightThigh  = whole.m_171324_("right_thigh");
        this.leftThigh   = whole.m_171324_("left_thigh");
    }

    /**
     * The texture offsets are pixel positions in a 128 by 128 sheet. Several boxes are repeated
     * with a positive CubeDeformation to form a shell over the same bounds. For example, the
     * body's 11x6x7 box appears at 0,33 and again, inflated by 0.35, at 36,33.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation NONE = CubeDeformation.f_171458_;

        // Sits 5 units below the root pivot with no rotation; both the torso and the thighs hang
        // from it.
        PartDefinition whole = root.m_171599_("whole",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, 5f, 0f));

        // The body boxes extend upward from the pivot, from y -6 to 0. So the chest at y -6 rests
        // on top and the skirts at y 0.6 hang from the lower edge.
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 33).m_171488_(-5.5f, -6f, -3.5f, 11f, 6f, 7f, NONE)
                        .m_171514_(36, 33).m_171488_(-5.5f, -6f, -3.5f, 11f, 6f, 7f, new CubeDeformation(0.35f))
                        .m_171514_(72, 33).m_171488_(-6f, -1.2f, -4f, 12f, 2f, 8f, new CubeDeformation(0.15f)),
                PartPose.m_171423_(0f, 0f, 0f, BODY_LEAN, 0f, 0f));

        // Front panels sit at x minus or plus 3 just ahead of the body (z -4). The left one copies
        // the right's box, with x and roll negated, and reuses texture 84,16.
        body.m_171599_("skirt_front_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(84, 16).m_171488_(-3f, 0f, -0.5f, 6f, 12f, 1f, NONE),
                PartPose.m_171423_(-3f, 0.6f, -4f, -0.12f, 0f, 0.04f));
        body.m_171599_("skirt_front_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(84, 16).m_171480_()
                        .m_171488_(-3f, 0f, -0.5f, 6f, 12f, 1f, NONE),
                PartPose.m_171423_(3f, 0.6f, -4f, -0.12f, 0f, -0.04f));
        // A single full-width back panel, one unit longer than the front panels, tilted back only
        // slightly.
        body.m_171599_("skirt_back",
                CubeListBuilder.m_171558_()
                        .m_171514_(98, 16).m_171488_(-6f, 0f, -0.5f, 12f, 13f, 1f, NONE),
                PartPose.m_171423_(0f, 0.6f, 4f, -0.02f, 0f, 0f));
        body.m_171599_("skirt_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(100, 60).m_171488_(-0.5f, 0f, -3f, 1f, 11f, 6f, NONE),
                PartPose.m_171423_(-6f, 0.6f, 0f, -0.08f, 0f, 0.06f));
        body.m_171599_("skirt_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(100, 60).m_171480_()
                        .m_171488_(-0.5f, 0f, -3f, 1f, 11f, 6f, NONE),
                PartPose.m_171423_(6f, 0.6f, 0f, -0.08f, 0f, -0.06f));

        // Chest sits on top of the body with a slight forward lean.
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171488_(-6.5f, -9f, -4f, 13f, 9f, 8f, NONE)
                        .m_171514_(42, 16).m_171488_(-6.5f, -9f, -4f, 13f, 9f, 8f, new CubeDeformation(0.35f))
                        .m_171514_(70, 0).m_171488_(-3.6f, -8.6f, -4.75f, 2f, 2f, 1f, new CubeDeformation(-0.25f, -0.25f, -0.20f))
                        .m_171514_(70, 0).m_171488_(1.6f, -8.6f, -4.75f, 2f, 2f, 1f, new CubeDeformation(-0.25f, -0.25f, -0.20f)),
                PartPose.m_171423_(0f, -6f, 0f, CHEST_LEAN, 0f, 0f));

        // Two bands around the chest at y -6.8 and -3.2. They are inflated in x and z only, so
        // they wrap the 13x8 chest box without getting thicker.
        chest.m_171599_("rope_chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 60).m_171488_(-6.5f, -6.8f, -4f, 13f, 1f, 8f, new CubeDeformation(0.50f, 0f, 0.50f))
                        .m_171514_(0, 60).m_171488_(-6.5f, -3.2f, -4f, 13f, 1f, 8f, new CubeDeformation(0.55f, 0f, 0.55f)),
                PartPose.f_171404_);

        // Placed at the chest's top edge, y -9, so the head follows every chest rotation.
        PartDefinition neck = chest.m_171599_("neck",
                CubeListBuilder.m_171558_()
                        .m_171514_(32, 5).m_171488_(-2.5f, -2.5f, -2.5f, 5f, 3f, 5f, new CubeDeformation(0.2f)),
                PartPose.m_171419_(0f, -9f, -0.6f));

        PartDefinition head = neck.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4f, -8f, -4f, 8f, 8f, 8f, NONE)
                        .m_171514_(32, 0).m_171488_(-4f, -5.5f, -4.5f, 8f, 2f, 1f, new CubeDeformation(0.05f, -0.35f, -0.30f))
                        .m_171514_(50, 0).m_171488_(-1f, -4.3f, -4.9f, 2f, 3f, 2f, new CubeDeformation(-0.1f, 0f, -0.20f))
                        .m_171514_(58, 0).m_171488_(-4.9f, -5.2f, -0.8f, 1f, 3f, 2f, new CubeDeformation(-0.05f))
                        .m_171514_(58, 0).m_171480_().m_171488_(3.9f, -5.2f, -0.8f, 1f, 3f, 2f, new CubeDeformation(-0.05f)),
                PartPose.m_171423_(0f, -2.1f, -0.3f, HEAD_TILT, 0f, 0f));

        // Turned a quarter turn about y so the thin face points sideways; m_6973_ corrects their
        // pitch each frame.
        head.m_171599_("earring_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0).m_171488_(-1f, 0f, -0.5f, 2f, 2f, 1f, new CubeDeformation(-0.30f, -0.30f, -0.35f)),
                PartPose.m_171423_(-4.6f, -2.5f, 0.2f, 0f, (float) Math.PI / 2f, 0f));
        head.m_171599_("earring_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0).m_171488_(-1f, 0f, -0.5f, 2f, 2f, 1f, new CubeDeformation(-0.30f, -0.30f, -0.35f)),
                PartPose.m_171423_(4.6f, -2.5f, 0.2f, 0f, (float) Math.PI / 2f, 0f));

        // The right side passes -1 so that x offsets and rolls flip sign. handU gives each hand
        // its own texture column, 64 or 100.
        arm(chest, "right", -1f, 64);
        arm(chest, "left",   1f, 100);
        leg(whole, "right", -1f);
        leg(whole, "left",   1f);

        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    // Side is -1 for right, 1 for left; the left side is mirrored.
    private static void arm(PartDefinition chest, String name, float side, int handU) {
        // True only for the left side, and used to flag the mirrored boxes of that limb.
        boolean m = side > 0f;
        // The shoulder sits at x 8.2 times side and y -7.6, near the chest top, and rolls outward
        // by 0.08 times side.
        PartDefinition arm = chest.m_171599_(name + "_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 46).m_171555_(m).m_171488_(-2.5f, -1.5f, -2.5f, 5f, 9f, 5f, CubeDeformation.f_171458_)
                        .m_171514_(20, 46).m_171555_(m).m_171488_(-3f, -2f, -3f, 6f, 8f, 6f, new CubeDeformation(0.10f)),
                PartPose.m_171423_(8.2f * side, -7.6f, 0f, 0f, 0f, -0.08f * side));
        // Band at y 6.4, just above the elbow pivot at 7.4.
        arm.m_171599_(name + "_rope",
                CubeListBuilder.m_171558_()
                        .m_171514_(80, 46).m_171488_(-2.5f, 6.4f, -2.5f, 5f, 1f, 5f, new CubeDeformation(0.45f, 0f, 0.45f)),
                PartPose.f_171404_);
        // Elbow at y=7.4.
        PartDefinition fore = arm.m_171599_(name + "_forearm",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 46).m_171555_(m).m_171488_(-2.5f, 0f, -2.5f, 5f, 8f, 5f, new CubeDeformation(-0.10f)),
                PartPose.m_171423_(0f, 7.4f, 0f, FORE_REST, 0f, 0f));
        // Spans y 5.6 to 7.6 in forearm space, so it ends where the hand pivot starts.
        fore.m_171599_(name + "_wrist_rope",
                CubeListBuilder.m_171558_()
                        .m_171514_(80, 52).m_171488_(-2.5f, 5.6f, -2.5f, 5f, 2f, 5f, new CubeDeformation(0.30f, -0.20f, 0.30f)),
                PartPose.f_171404_);
        fore.m_171599_(name + "_hand",
                CubeListBuilder.m_171558_()
                        .m_171514_(handU, 46).m_171488_(-2f, -0.2f, -2f, 4f, 4f, 4f, new CubeDeformation(-0.30f)),
                PartPose.m_171419_(0f, 7.6f, 0f));
    }

    // Side is -1 for right, 1 for left; the left side is mirrored.
    private static void leg(PartDefinition whole, String name, float side) {
        boolean m = side > 0f;
        // Hips at x 2.9 times side with a small forward pitch; each thigh is a direct child of
        // whole.
        PartDefinition thigh = whole.m_171599_(name + "_thigh",
                CubeListBuilder.m_171558_()
                        .m_171514_(42, 60).m_171555_(m).m_171488_(-2.5f, -0.5f, -2.5f, 5f, 9f, 5f, new CubeDeformation(0.2f)),
                PartPose.m_171423_(2.9f * side, 0f, 0.2f, -0.08f, 0f, -0.05f * side));
        // The knee pivot at y 8.5 is baked slightly bent, at 0.14 rad.
        PartDefinition shin = thigh.m_171599_(name + "_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(62, 60).m_171555_(m).m_171488_(-2f, 0f, -2f, 4f, 9f, 4f, new CubeDeformation(0.15f)),
                PartPose.m_171423_(0f, 8.5f, 0f, 0.14f, 0f, 0f));
        shin.m_171599_(name + "_foot",
                CubeListBuilder.m_171558_()
                        .m_171514_(78, 60).m_171555_(m).m_171488_(-2f, -0.3f, -4.3f, 4f, 2f, 6f, CubeDeformation.f_171458_),
                PartPose.m_171423_(0f, 8.5f, 0f, -0.06f, 0f, 0.05f * side));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Order matters: later steps add to angles that earlier steps have set.
     */
    @Override
    public void m_6973_(NonAbleEntity boss, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Must come first, because the skirt and earring steps below use += and -= on these
        // angles.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Example: ageInTicks 120.4 with f_19797_ 120 gives a partialTick of 0.4.
        float partialTick = ageInTicks - boss.f_19797_;
        boolean free = boss.isFree();
        BossAnimator.animate(this, boss, partialTick, action -> NonAbleAnimations.forAction(action, free), 3f);

        // Walking and head tracking apply only when the action is 0 and f_20919_ is 0.
        if (boss.getAction() == 0 && boss.f_20919_ == 0) {
            this.m_267799_(free ? NonAbleAnimations.WALK_FREE : NonAbleAnimations.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
            // Head tracking fades in over the first ticks of the idle action.
            float watch = Mth.m_14036_(boss.actionAge(partialTick) / 6f, 0f, 1f);
            // Degrees are clamped, then converted with pi/180, so yaw is at most 0.785 rad. Pitch
            // is capped at 25 degrees and scaled by 0.6, which gives at most 15 degrees.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * 0.017453292f * watch;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292f * 0.6f * watch;
        }
        // Ropes are visible exactly when the boss is not free.
        ropeChest.f_104207_      = !free;
        ropeArmRight.f_104207_   = !free;
        ropeArmLeft.f_104207_    = !free;
        ropeWristRight.f_104207_ = !free;
        ropeWristLeft.f_104207_  = !free;
        if (!free) {
            // Small arm strain while struggling against the ropes.
            float strain = boss.getAction() == 13
                    ? 0.06f * Mth.m_14031_(ageInTicks * 2.1f) : 0f;
            // Plain assignments replace whatever the animator set, so the bound arms ignore the
            // clip's arm keys.
            rightArm.f_104203_ = 0.08f + strain; rightArm.f_104204_ = -BOUND_TWIST; rightArm.f_104205_ =  0.06f;
            leftArm.f_104203_  = 0.08f - strain; leftArm.f_104204_  =  BOUND_TWIST; leftArm.f_104205_  = -0.06f;
            rightForearm.f_104203_ = BOUND_ELBOW; leftForearm.f_104203_ = BOUND_ELBOW;
            rightForearm.f_104204_ = 0f; leftForearm.f_104204_ = 0f;
        }

        // sin(age times 0.08) completes one cycle about every 78.5 ticks.
        float sway = Mth.m_14031_(ageInTicks * 0.08f);
        float lean = whole.f_104203_ + body.f_104203_; // Forward lean follows the full torso.
        // Skirt panels counter the torso lean; forward legs push the front panels, backward legs the back panel.
        float forwardR = Math.max(0f, -rightThigh.f_104203_ - 0.2f);
        float forwardL = Math.max(0f, -leftThigh.f_104203_ - 0.2f);
        // Uses whichever thigh swings further back; it stays at 0 when both are forward.
        float backward = Math.max(0f, Math.max(rightThigh.f_104203_, leftThigh.f_104203_));
        // Zero at the baked pose: whole 0 plus body 0.08, minus 0.08, gives 0.
        float skirtPitch = lean - 0.08f;
        skirtFrontRight.f_104203_ -= skirtPitch + forwardR * 0.90f;
        skirtFrontLeft.f_104203_ -= skirtPitch + forwardL * 0.90f;
        // Subtracting a difference means that backward leg swing raises this panel's pitch by 0.7
        // per radian.
        skirtBack.f_104203_ -= skirtPitch * 0.9f - backward * 0.70f;
        skirtRight.f_104203_ -= skirtPitch * 0.9f;
        skirtLeft.f_104203_ -= skirtPitch * 0.9f;

        // Side panels flare by 60 percent of the thigh's roll, whichever way it rolls.
        skirtRight.f_104205_ += Math.abs(rightThigh.f_104205_) * 0.6f + sway * 0.02f;
        skirtLeft.f_104205_ -= Math.abs(leftThigh.f_104205_) * 0.6f + sway * 0.02f;
        skirtFrontRight.f_104205_ += sway * 0.02f;
        skirtFrontLeft.f_104205_ -= sway * 0.02f;

        // Earrings counter the total head pitch so they keep hanging down.
        float er = whole.f_104203_ + body.f_104203_ + chest.f_104203_ + head.f_104203_;
        earringLeft.f_104203_  -= er - 0.04f;
        earringRight.f_104203_ -= er - 0.04f;
    }
}
