/*
 * Builds and poses the black bear's cuboid model. createLayer lays out a part tree of whole, body,
 * chest, head, arms and legs plus cloth and bead parts, and the constructor reaches back into that
 * tree by the same string names. Each frame m_6973_ applies m_233569_ to every part and hands the
 * pose to BossAnimator. It adds walk motion and head look only when action and f_20919_ are both
 * 0, then lets cloth bend the flaps from the resulting lean. m_7695_ draws with alpha scaled by
 * fade, and the forearm and paw point methods walk the same parent chain to map pixel offsets into
 * model space.
 */
package com.elneren.wukong.client.boss.blackbear;

import com.elneren.wukong.boss.blackbear.BlackBearGuaiEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
 * Cuboid rig of the black bear. Dimensions are in model pixels.
 */
public class BlackBearModel extends HierarchicalModel<BlackBearGuaiEntity> {

    /** Fixed body lean, radians. */
    static final float BODY_LEAN = 0.08f;

    /**
     * Key pairing this model with the layer that BlackBearClient registers for createLayer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "black_bear_guai"), "main");

    /**
     * Top of the tree, returned by m_142109_; m_7695_ draws from it and translateToForearm applies
     * it first.
     */
    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart rightArm;
    public final ModelPart rightForearm;
    public final ModelPart rightPaw;
    public final ModelPart leftArm;
    public final ModelPart leftForearm;
    public final ModelPart leftPaw;

    // cloth hung off the body
    private final ModelPart frontFlap;
    private final ModelPart sideFlap;
    private final ModelPart backFolds;
    private final ModelPart pendant;

    /** Alpha multiplier applied when rendering. */
    public float fade = 1f;

    /**
     * Each lookup runs on the part the name was added under in createLayer (body under whole, head
     * under chest, paws under forearms), so renaming or reparenting a part there needs the same
     * change here.
     */
    public BlackBearModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightPaw = rightForearm.m_171324_("right_paw");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftPaw = leftForearm.m_171324_("left_paw");
        this.frontFlap = body.m_171324_("front_flap");
        this.sideFlap = body.m_171324_("side_flap");
        this.backFolds = body.m_171324_("back_folds");
        this.pendant = body.m_171324_("pendant");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;

        // The 13.3 pixel y offset places the whole rig; the legs are added under whole too, so
        // body lean and chest tilt do not carry into them.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 13.3F, 0.0F));
        // Body is pitched by BODY_LEAN; the cloth parts added under it use -BODY_LEAN, so at rest
        // they net to zero pitch and hang straight down.
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                    .m_171514_(0, 0).m_171488_(-9.0F, -9.0F, -7.0F, 18.0F, 11.0F, 14.0F, none)
                    .m_171514_(12, 82).m_171488_(-7.0F, -7.5F, -8.6F, 14.0F, 8.0F, 2.0F, new CubeDeformation(0.2F)) // belly apron
                    // rump
                    .m_171514_(64, 0).m_171488_(-9.0F, -2.0F, -7.0F, 18.0F, 5.0F, 14.0F, new CubeDeformation(0.45F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, BODY_LEAN, 0.0F, 0.0F));

        // ---- cloth: flat panels hung off the body ----
        body.m_171599_("front_flap", CubeListBuilder.m_171558_()
                    .m_171514_(108, 82).m_171488_(-3.0F, 0.0F, -0.5F, 6.0F, 9.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, 3.2F, -7.7F, -BODY_LEAN, 0.0F, 0.0F));
        // The side flap sits at x 9.4, just past the body box's face at 9.0, with a small -0.1
        // roll.
        body.m_171599_("side_flap", CubeListBuilder.m_171558_()
                    .m_171514_(0, 82).m_171488_(-0.5F, 0.0F, -2.5F, 1.0F, 6.0F, 5.0F, none),
                PartPose.m_171423_(9.4F, 2.6F, -2.0F, -BODY_LEAN, 0.0F, -0.1F));
        // Placed at z 7, the rear face of the 14-deep body box, with pitch -0.05 instead of
        // -BODY_LEAN, so it keeps a net 0.03 rad tilt.
        body.m_171599_("back_folds", CubeListBuilder.m_171558_()
                    .m_171514_(0, 93).m_171488_(-7.0F, -2.0F, 0.0F, 14.0F, 6.0F, 3.0F, none)
                    .m_171514_(0, 102).m_171488_(-5.0F, 3.5F, 0.4F, 10.0F, 3.0F, 2.0F, none),
                PartPose.m_171423_(0.0F, -0.5F, 7.0F, -0.05F, 0.0F, 0.0F));

        // pendant: a short cord with a bead on top
        body.m_171599_("pendant", CubeListBuilder.m_171558_()
                .m_171514_(114, 25).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F, new CubeDeformation(0.1F))
                .m_171514_(72, 19).m_171488_(-1.0F, -1.2F, -1.0F, 2.0F, 2.0F, 2.0F, none), // bead
                PartPose.m_171423_(6.3F, 2.6F, -7.8F, -BODY_LEAN, 0.0F, 0.06F));

        // Chest sits 9 pixels up on the body and is pitched 0.22, so with BODY_LEAN it leans 0.30
        // rad in total; head, arms and beads inherit this.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                    .m_171514_(0, 25).m_171488_(-10.0F, -9.0F, -6.5F, 20.0F, 9.0F, 13.0F, none)
                    .m_171514_(0, 47).m_171488_(-11.0F, -11.0F, -4.0F, 22.0F, 7.0F, 12.0F, none)  // shoulders
                    .m_171514_(34, 93).m_171488_(-6.0F, -8.0F, -8.0F, 12.0F, 7.0F, 2.0F, none),   // sternum, between the arms
                PartPose.m_171423_(0.0F, -9.0F, 0.0F, 0.22F, 0.0F, 0.0F));

        // ---- prayer-bead string: ten beads in a line and a smaller end bead ----
        CubeListBuilder beads = CubeListBuilder.m_171558_();
        // Beads step 2.05 pixels apart, so the tenth starts at y 18.45 and ends at 20.45; the 0.18
        // inflation closes the 0.05 gaps between neighbours.
        for (int i = 0; i < 10; i++) {
            beads.m_171514_(64, 19).m_171488_(-1.0F, i * 2.05F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.18F));
        }
        // The end bead starts at 20.4, slightly overlapping the tenth, and its -0.1 deformation
        // shrinks it.
        beads.m_171514_(72, 19).m_171488_(-1.0F, 20.4F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.1F)); // end bead
        // The -0.98 rad roll slants the whole string across the chest from its anchor at (-7.4,
        // -9.6, -6.9).
        chest.m_171599_("beads", beads,
                PartPose.m_171423_(-7.4F, -9.6F, -6.9F, -0.13F, 0.0F, -0.98F));

        // Head pitch -0.25 nearly cancels the chest's combined 0.30, leaving the head tipped only
        // 0.05 rad overall.
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                    // cranium
                    .m_171514_(28, 66).m_171488_(-5.0F, -6.0F, -6.0F, 10.0F, 7.0F, 8.0F, none)
                    .m_171514_(44, 82).m_171488_(-6.0F, -3.5F, -4.5F, 12.0F, 5.0F, 5.0F, none)    // cheeks
                    .m_171514_(62, 93).m_171488_(-2.5F, -3.0F, -10.5F, 5.0F, 4.0F, 5.0F, none)    // snout
                    .m_171514_(96, 19).m_171488_(-1.5F, -2.9F, -11.6F, 3.0F, 2.0F, 2.0F, none)    // nose
                    // brow
                    .m_171514_(106, 19).m_171488_(-4.5F, -5.0F, -6.6F, 9.0F, 2.0F, 2.0F, none)
                    // ears
                    .m_171514_(80, 19).m_171488_(-6.3F, -8.3F, -1.5F, 3.0F, 3.0F, 1.0F, none)
                    .m_171514_(80, 19).m_171480_().m_171488_(3.3F, -8.3F, -1.5F, 3.0F, 3.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -9.3F, -5.2F, -0.25F, 0.0F, 0.0F));

        // lower jaw with two small fangs
        head.m_171599_("jaw", CubeListBuilder.m_171558_()
                    .m_171514_(102, 58).m_171488_(-2.4F, 0.0F, -4.8F, 5.0F, 2.0F, 5.0F, new CubeDeformation(-0.05F))
                    .m_171514_(110, 25).m_171488_(-2.1F, -1.5F, -4.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.1F))
                    .m_171514_(110, 25).m_171488_(1.1F, -1.5F, -4.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(0.0F, 1.0F, -5.6F, 0.1F, 0.0F, 0.0F));

        // Sign picks the side: -1 builds right limbs at negative x, +1 left limbs at positive x;
        // names built from the side string must match the constructor's lookups.
        arm(chest, "right", -1.0F);
        arm(chest, "left", 1.0F);
        leg(whole, "right", -1.0F);
        leg(whole, "left", 1.0F);

        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Builds arm, forearm, paw and claws as a chain under chest. Positions and rolls are
     * multiplied by sign, so the right arm sits at x -11.5 with roll +0.22 and the left at +11.5
     * with roll -0.22, mirror images of each other.
     */
    private static void arm(PartDefinition chest, String side, float sign) {
        // Any positive sign counts as left, and left sets the mirror flag on every cube below.
        boolean left = sign > 0;
        CubeDeformation none = CubeDeformation.f_171458_;
        // the left side uses mirrored textures
        CubeListBuilder upper = CubeListBuilder.m_171558_()
                .m_171514_(66, 25).m_171555_(left).m_171488_(left ? -3.5F : -4.5F, -2.5F, -4.0F, 8.0F, 11.0F, 8.0F, none)
                .m_171514_(98, 25).m_171555_(left).m_171488_(0.0F, -1.0F, 3.6F, 0.0F, 9.0F, 2.0F, none);
        // The upper box starts at x -3.5 on the left and -4.5 on the right, 8 wide, so each arm
        // bulges half a pixel outward from its pivot.
        PartDefinition arm = chest.m_171599_(side + "_arm", upper,
                PartPose.m_171423_(11.5F * sign, -6.5F, -0.5F, -0.42F, 0.0F, -0.22F * sign));

        // forearm with cuff
        CubeListBuilder lower = CubeListBuilder.m_171558_()
                .m_171514_(0, 66).m_171555_(left).m_171488_(-3.5F, 0.0F, -3.5F, 7.0F, 9.0F, 7.0F, none)
                .m_171514_(64, 66).m_171555_(left).m_171488_(-3.5F, 1.4F, -3.5F, 7.0F, 6.0F, 7.0F, new CubeDeformation(0.55F))
                .m_171514_(82, 93).m_171555_(left).m_171488_(-3.5F, 0.5F, -3.5F, 7.0F, 1.0F, 7.0F, new CubeDeformation(0.95F))
                .m_171514_(102, 25).m_171555_(left).m_171488_(0.0F, 0.5F, 3.6F, 0.0F, 8.0F, 2.0F, none);
        // Forearm pivots 8 pixels down the upper arm, nudged 0.2 pixels outward by sign, and bends
        // a further -0.25.
        PartDefinition fore = arm.m_171599_(side + "_forearm", lower,
                PartPose.m_171423_(0.2F * sign, 8.0F, 0.0F, -0.25F, 0.0F, 0.0F));

        // Paw hangs 8.8 pixels below the forearm pivot; pawPoint applies this part's transform
        // after translateToForearm.
        PartDefinition paw = fore.m_171599_(side + "_paw", CubeListBuilder.m_171558_()
                .m_171514_(92, 66).m_171555_(left).m_171488_(-4.0F, 0.0F, -5.0F, 8.0F, 4.0F, 8.0F, none),
                PartPose.m_171423_(0.0F, 8.8F, 0.0F, 0.15F, 0.0F, 0.0F));
        // four claws on the paw
        CubeListBuilder claws = CubeListBuilder.m_171558_();
        // Claws at x -3.4, -1.6, 0.6 and 2.4, each 1 wide, fit inside the paw box's -4 to 4 span.
        for (float x : new float[]{-3.4F, -1.6F, 0.6F, 2.4F}) {
            claws.m_171514_(88, 19).m_171488_(x, -0.5F, -2.8F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.05F));
        }
        // Claws sit at z -5, the paw box's front face, pitched 0.35.
        paw.m_171599_(side + "_claws", claws, PartPose.m_171423_(0.0F, 3.2F, -5.0F, 0.35F, 0.0F, 0.0F));
    }

    /**
     * Builds thigh, shin and foot under whole. Their pitches -0.45, 0.75 and -0.3 sum to zero, so
     * at rest the foot lies level with whole.
     */
    private static void leg(PartDefinition whole, String side, float sign) {
        boolean left = sign > 0;
        CubeDeformation none = CubeDeformation.f_171458_;
        PartDefinition thigh = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
                    .m_171514_(68, 47).m_171555_(left).m_171488_(-4.0F, -1.5F, -4.5F, 8.0F, 8.0F, 9.0F, none)
                    .m_171514_(106, 25).m_171555_(left).m_171488_(0.0F, -0.5F, 4.4F, 0.0F, 6.0F, 2.0F, none),
                PartPose.m_171423_(5.0F * sign, 0.0F, 0.5F, -0.45F, 0.0F, -0.08F * sign));
        PartDefinition shin = thigh.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
                .m_171514_(102, 47).m_171555_(left).m_171488_(-3.0F, 0.0F, -3.0F, 6.0F, 5.0F, 6.0F, none),
                PartPose.m_171423_(0.0F, 5.5F, 0.0F, 0.75F, 0.0F, 0.0F));
        // The foot's 0.08*sign roll offsets the thigh's -0.08*sign, so the sole also rests level
        // side to side.
        shin.m_171599_(side + "_foot", CubeListBuilder.m_171558_()
                    .m_171514_(78, 82).m_171555_(left).m_171488_(-3.5F, 0.0F, -6.0F, 7.0F, 2.0F, 8.0F, none)
                    .m_171514_(66, 44).m_171555_(left).m_171488_(-3.0F, 1.0F, -7.6F, 6.0F, 1.0F, 2.0F, none), // toes
                PartPose.m_171423_(0.0F, 4.0F, 0.0F, -0.3F, 0.0F, 0.08F * sign));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(BlackBearGuaiEntity bear, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Runs before anything else; the steps below change angles with += and -=, so they depend
        // on starting from the same values every frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        float seconds = ageInTicks - bear.f_19797_;

        BossAnimator.animate(this, bear, seconds, BlackBearAnimations::clip, 4f);

        // Walk cycle and head look apply only when action is 0 and f_20919_ is 0; otherwise only
        // BossAnimator's pose and cloth act.
        if (bear.getAction() == 0 && bear.f_20919_ == 0) {
            this.m_267799_(BlackBearAnimations.WALK, limbSwing, limbSwingAmount, 1.7f, 2.2f);
            // the head follows the look direction, blended in over the first 6 ticks of the action
            float blend = Mth.m_14036_(bear.actionAge(seconds) / 6.0F, 0f, 1f);
            // Yaw is clamped to 40 degrees, then converted to radians; for example netHeadYaw 60
            // with actionAge 3 gives blend 0.5 and 40 * 0.01745 * 0.5 ≈ 0.35 rad.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292F * blend;
            // Pitch is clamped to 25 degrees and scaled by 0.6, so headPitch 30 at full blend adds
            // 25 * 0.01745 * 0.6 ≈ 0.26 rad.
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292F * 0.6f * blend;
        }

        // Called last because cloth reads body and whole pitch as left by the animation and walk
        // steps.
        cloth(ageInTicks);
    }

    /** Cloth: flaps hang against the body lean and sway slightly over time. */
    private void cloth(float ageInTicks) {
        // With body at BODY_LEAN and whole at 0, lean is 0.08, so lean - 0.08 is 0 and the flaps
        // get no extra swing.
        float lean = body.f_104203_ + whole.f_104203_;
        // Flutter swings at most 0.04 rad, repeating about every 78.5 ticks (2π / 0.08).
        float flutter = Mth.m_14031_(ageInTicks * 0.08f) * 0.04f;

        // no hanging once the whole body is tipped past 0.6 rad
        float gravity = Math.abs(whole.f_104203_) < 0.6f ? Mth.m_14036_(lean - 0.08f, -0.5f, 1.3f) : 0f;
        // Each part takes its own share of gravity: 0.9 for front flap and pendant, 0.8 for side
        // flap, 0.3 for the back folds.
        frontFlap.f_104203_ -= gravity * 0.9f;
        frontFlap.f_104203_ += flutter;
        sideFlap.f_104203_ -= gravity * 0.8f;
        sideFlap.f_104205_ += flutter * 0.6f;
        pendant.f_104203_ -= gravity * 0.9f;
        pendant.f_104205_ += flutter * 0.8f;
        backFolds.f_104203_ -= gravity * 0.3f;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
                        float r, float g, float b, float a) {
        // Caller alpha is multiplied by fade, so a = 1 with fade 0.5 draws at half alpha.
        root.m_104306_(poseStack, buffer, light, overlay, r, g, b, a * fade);
    }

    /** Transforms the pose stack into the space of the given forearm. */
    public void translateToForearm(boolean right, PoseStack poseStack) {
        // Applied parent-first in the same order as the tree, so the result lands in the forearm's
        // space; skipping a level would offset every point.
        root.m_104299_(poseStack);
        whole.m_104299_(poseStack);
        body.m_104299_(poseStack);
        chest.m_104299_(poseStack);
        (right ? rightArm : leftArm).m_104299_(poseStack);
        (right ? rightForearm : leftForearm).m_104299_(poseStack);
    }

    /** Model-space point for a position given in model pixels on the given forearm. */
    public Vector3f forearmPoint(boolean right, float px, float py, float pz) {
        // A fresh stack makes the result relative to the root alone, independent of any caller's
        // pose stack.
        PoseStack stack = new PoseStack();
        translateToForearm(right, stack);
        // Pixels are divided by 16 before transforming, so px 8 becomes 0.5.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(px / 16f, py / 16f, pz / 16f));
    }

    /** Model-space point for a position given in model pixels on the given paw. */
    public Vector3f pawPoint(boolean right, float px, float py, float pz) {
        PoseStack stack = new PoseStack();
        translateToForearm(right, stack);
        (right ? rightPaw : leftPaw).m_104299_(stack);
        // Same as forearmPoint with the paw's transform added on top, so offsets are measured from
        // the paw pivot.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(px / 16f, py / 16f, pz / 16f));
    }
}
