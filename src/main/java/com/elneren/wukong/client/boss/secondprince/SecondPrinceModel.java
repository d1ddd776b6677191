package com.elneren.wukong.client.boss.secondprince;

import com.elneren.wukong.boss.secondprince.SecondPrinceEntity;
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
 * The prince: round bulbous body, big head on a short chest, stubby limbs, skirt panels,
 * ears, beard and a tail. Part poses are authored as a standing pose; the animator layers
 * the moves on top.
 */
public class SecondPrinceModel extends HierarchicalModel<SecondPrinceEntity> {
    /**
     * Key under which createLayer's mesh is baked. The constructor looks parts up by the names
     * defined there, so a renamed part must change in both places.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "second_prince_of_flowing_sands"),
            "main");

    /** Body/chest forward lean. */
    static final float BODY_LEAN = 0.21F;
    static final float CHEST_LEAN = 0.45F;
    /**
     * Total forward pitch of the chest relative to the whole model: 0.45 + 0.21 = 0.66 rad.
     */
    static final float LEAN = CHEST_LEAN + BODY_LEAN;
    /** Resting arm, forearm and mace angles. */
    static final float ARM = -0.95F;
    static final float FOREARM = -0.35F;
    /**
     * These angles are relative to the parent part, so they add up along the arm. Relative to the
     * chest the mace sits at -0.95 - 0.35 - 0.55 = -1.85 rad.
     */
    static final float MACE = -0.55F;
    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body, chest, head, jaw;
    private final ModelPart beard, rightEar, leftEar;
    private final ModelPart skirtFront, skirtBack, skirtRight, skirtLeft;
    private final ModelPart tail, tail2, tail3;
    public final ModelPart rightHand;
    public final ModelPart mace;

    /**
     * Every lookup must match a part name from createLayer. The hand is reached through right_arm
     * and right_forearm, so renaming either one breaks this chain.
     */
    public SecondPrinceModel(ModelPart root) {
        this.root = root;
        whole = root.m_171324_("whole");
        body = whole.m_171324_("body");
        chest = body.m_171324_("chest");
        head = chest.m_171324_("head");
        jaw = head.m_171324_("jaw");
        beard = jaw.m_171324_("beard");
        rightEar = head.m_171324_("right_ear");
        leftEar = head.m_171324_("left_ear");
        skirtFront = body.m_171324_("skirt_front");
        skirtBack = body.m_171324_("skirt_back");
        skirtRight = body.m_171324_("skirt_right");
        skirtLeft = body.m_171324_("skirt_left");
        tail = body.m_171324_("tail");
        tail2 = tail.m_171324_("tail2");
        tail3 = tail2.m_171324_("tail3");
        rightHand = chest.m_171324_("right_arm").m_171324_("right_forearm").m_171324_("right_hand");
        mace = rightHand.m_171324_("mace");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition d = new MeshDefinition();
        PartDefinition rootPart = d.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;

        // Everything hangs from this part, 3 units down in Y-down model space. Rolling or pitching
        // it moves the whole prince, and the skirt code reads its pose.
        PartDefinition whole = rootPart.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0F, 3F, 0F));

        // Body/waist: wide block with a sash band; the whole body leans forward.
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 62).m_171488_(-10F, -12F, -7F, 20F, 12F, 14F, none) // waist 20x12x14
                .m_171514_(68, 62).m_171488_(-10.5F, -4.5F, -7.5F, 21F, 4F, 15F, new CubeDeformation(0.3F)), // sash band
                PartPose.m_171423_(0F, 0F, 0F, BODY_LEAN, 0F, 0F));
        // Front/back skirt panels, rotated back against the body lean so they hang straight.
        body.m_171599_("skirt_front", CubeListBuilder.m_171558_()
                .m_171514_(140, 62).m_171488_(-7F, 0F, -0.5F, 14F, 11F, 1F, none),
                PartPose.m_171423_(0F, -1.5F, -7.9F, -BODY_LEAN, 0F, 0F));
        // Front and back panels sit at z ±7.9, just outside the 14-deep waist (half-depth 7). The
        // -BODY_LEAN pitch cancels the body's 0.21 lean, so their net pitch is 0.
        body.m_171599_("skirt_back", CubeListBuilder.m_171558_()
                .m_171514_(170, 62).m_171488_(-8F, 0F, -0.5F, 16F, 10F, 1F, none),
                PartPose.m_171423_(0F, -1.5F, 7.9F, -BODY_LEAN, 0F, 0F));
        // Side skirt panels, splayed slightly outward.
        body.m_171599_("skirt_right", CubeListBuilder.m_171558_()
                .m_171514_(204, 62).m_171488_(-0.5F, 0F, -6F, 1F, 10F, 12F, none),
                PartPose.m_171423_(-10.9F, -1.5F, 0F, -BODY_LEAN, 0F, 0.05F));
        // Same UV as the right panel, mirrored, so both sides share one texture region.
        body.m_171599_("skirt_left", CubeListBuilder.m_171558_()
                .m_171514_(204, 62).m_171480_().m_171488_(-0.5F, 0F, -6F, 1F, 10F, 12F, none),
                PartPose.m_171423_(10.9F, -1.5F, 0F, -BODY_LEAN, 0F, -0.05F));
        // Tail: thick base tapering into a thin tip, three segments.
        PartDefinition tail = body.m_171599_("tail", CubeListBuilder.m_171558_()
                .m_171514_(136, 140).m_171488_(-1.5F, -1.5F, 0F, 3F, 3F, 12F, none), // base 3x3x12
                PartPose.m_171423_(0F, -3F, 6.5F, -0.75F, 0F, 0F));
        // Each segment starts 0.5 or 0.7 before its parent's 12-long cube ends, so the joints
        // overlap. Pitches add: -0.75 + 0.35 + 0.3 = -0.1 rad at the tip.
        PartDefinition tail2 = tail.m_171599_("tail2", CubeListBuilder.m_171558_()
                .m_171514_(166, 140).m_171488_(-1F, -1F, 0F, 2F, 2F, 12F, none), // mid 2x2x12
                PartPose.m_171423_(0F, 0F, 11.5F, 0.35F, 0F, 0F));
        tail2.m_171599_("tail3", CubeListBuilder.m_171558_()
                .m_171514_(194, 140).m_171488_(-1F, -1F, 0F, 2F, 2F, 12F, new CubeDeformation(-0.3F)), // tip, shrunk
                PartPose.m_171423_(0F, 0F, 11.3F, 0.3F, 0F, 0F));
        // Chest: shoulder span (26 wide), shoulder yoke on top and a small core stud.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(0, 26).m_171488_(-13F, -16F, -9F, 26F, 16F, 18F, none) // barrel 26x16x18
                .m_171514_(88, 26).m_171488_(-10F, -20F, -5F, 20F, 6F, 14F, none) // shoulder yoke 20x6x14
                .m_171514_(244, 0).m_171488_(1F, -10F, -10.2F, 2F, 2F, 2F, new CubeDeformation(0.1F)), // core
                PartPose.m_171423_(0F, -11F, 0F, CHEST_LEAN, 0F, 0F));
        // Strap running diagonally across the chest.
        chest.m_171599_("rope", CubeListBuilder.m_171558_()
                .m_171514_(156, 26).m_171488_(-1.5F, 0F, -1.5F, 3F, 21F, 3F, none),
                PartPose.m_171423_(9.5F, -16F, -9.4F, 0F, 0F, 0.72F));

        // Head: big cranium, snout, jaw with beard, two ears.
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-7F, -11F, -9F, 14F, 12F, 12F, none) // cranium 14x12x12
                .m_171514_(52, 0).m_171488_(-4F, -4F, -13F, 8F, 5F, 4F, none)
                .m_171514_(52, 10).m_171488_(-3F, -3.5F, -16F, 6F, 4F, 3F, none)
                .m_171514_(80, 0).m_171488_(-1.5F, -3.9F, -16.8F, 3F, 2F, 1F, none)
                .m_171514_(80, 4).m_171488_(-1F, 0.3F, -15.6F, 2F, 2F, 1F, none)
                .m_171514_(200, 14).m_171488_(-8F, -3F, -14.5F, 16F, 5F, 0F, none)
                .m_171514_(162, 0).m_171488_(-8.5F, -5.5F, -8F, 2F, 6F, 5F, none) // right ear base
                .m_171514_(162, 0).m_171480_().m_171488_(6.5F, -5.5F, -8F, 2F, 6F, 5F, none) // left ear base
                .m_171514_(192, 0).m_171488_(-7F, -9F, -9F, 14F, 1F, 12F, new CubeDeformation(0.15F)), // trim strip
                PartPose.m_171423_(0F, -13F, -8F, -0.53999996F, 0F, 0F));
        // Jaw pivots at the hinge; the beard hangs under the jaw.
        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(92, 0).m_171488_(-4F, 0F, -11F, 8F, 2F, 11F, none), // 8x2x11
                PartPose.m_171423_(0F, 0.6F, -4.5F, 0.06F, 0F, 0F));
        jaw.m_171599_("beard", CubeListBuilder.m_171558_()
                .m_171514_(132, 0).m_171488_(-5.5F, 0F, -2F, 11F, 6F, 4F, none),
                PartPose.m_171423_(0F, 1.4F, -6.5F, 0.12F, 0F, 0F));
        head.m_171599_("right_ear", CubeListBuilder.m_171558_()
                .m_171514_(178, 0).m_171488_(-3F, -10F, -0.5F, 6F, 10F, 1F, none),
                PartPose.m_171423_(-5.2F, -9.5F, -1.5F, -0.2F, 0.45F, -0.5F));
        // Mirror of the right ear: X position, yaw and roll change sign, pitch stays.
        head.m_171599_("left_ear", CubeListBuilder.m_171558_()
                .m_171514_(178, 0).m_171480_().m_171488_(-3F, -10F, -0.5F, 6F, 10F, 1F, none),
                PartPose.m_171423_(5.2F, -9.5F, -1.5F, -0.2F, -0.45F, 0.5F));

        // Right arm: small pauldron; the mace mounts on its hand.
        PartDefinition rightUpper = arm(chest, "right", -1F);
        // Left arm: large layered pauldron.
        PartDefinition leftUpper = arm(chest, "left", 1F);
        // Both pauldrons attach to the upper arm, so they move with the shoulder swing rather than
        // with the chest alone.
        rightUpper.m_171599_("right_pauldron", CubeListBuilder.m_171558_()
                .m_171514_(214, 116).m_171488_(-6F, -4F, -5.5F, 10F, 4F, 11F, none),
                PartPose.m_171423_(-1F, 0F, 0F, 0F, 0F, 0.25F));
        leftUpper.m_171599_("left_pauldron", CubeListBuilder.m_171558_()
                .m_171514_(0, 116).m_171488_(-5.5F, -6.5F, -7F, 13F, 6F, 14F, none)   // shoulder 13x6x14
                .m_171514_(54, 116).m_171488_(-6F, -1.5F, -7.5F, 14F, 4F, 15F, none)   // main band 14x4x15
                .m_171514_(112, 116).m_171488_(-6.5F, 2F, -8F, 15F, 3F, 16F, none)     // lower band 15x3x16
                .m_171514_(174, 116).m_171488_(-3.5F, -9F, -5.5F, 9F, 3F, 11F, none),  // upper fold 9x3x11
                PartPose.m_171423_(1.5F, -1F, 0F, 0F, 0F, -0.3F));
        // Looks the hand up by the names arm() built for "right". It must run after arm(chest,
        // "right", ...) has added that chain.
        mace(chest.m_171597_("right_arm").m_171597_("right_forearm").m_171597_("right_hand"));

        // Legs: thigh, shin and foot, mirrored for the left side.
        leg(whole, "right", -1F);
        leg(whole, "left", 1F);

        // All UV offsets above must fit inside this 256x256 texture.
        return LayerDefinition.m_171565_(d, 256, 256);
    }

    /** Upper arm, forearm (with gauntlet band) and hand for one side. */
    private static PartDefinition arm(PartDefinition chest, String side, float mx) {
        // mx is -1 for the right side and +1 for the left. It flips X positions and roll, and
        // mirrors the UVs for the left side only.
        boolean mirror = mx > 0F;
        CubeDeformation none = CubeDeformation.f_171458_;
        // The shoulder pivot at x ±14.5 lies 1.5 beyond the chest barrel's half-width of 13.
        PartDefinition arm = chest.m_171599_(side + "_arm", CubeListBuilder.m_171558_()
                .m_171514_(0, 90).m_171555_(mirror).m_171488_(-5F, -2F, -5F, 10F, 15F, 10F, none), // upper arm 10x15x10
                PartPose.m_171423_(14.5F * mx, -12F, -1F, ARM, 0F, -0.1F * mx));
        // The elbow at y 12.5 sits 0.5 inside the upper arm, whose cube spans y -2 to 13.
        PartDefinition forearm = arm.m_171599_(side + "_forearm", CubeListBuilder.m_171558_()
                .m_171514_(40, 90).m_171555_(mirror).m_171488_(-4.5F, 0F, -4.5F, 9F, 13F, 9F, none) // forearm 9x13x9
                .m_171514_(76, 90).m_171555_(mirror).m_171488_(-4.5F, 5.5F, -4.5F, 9F, 6F, 9F, new CubeDeformation(0.5F)), // gauntlet band
                PartPose.m_171423_(0F, 12.5F, 0F, FOREARM, 0F, 0F));
        // Fist with three knuckle studs.
        forearm.m_171599_(side + "_hand", CubeListBuilder.m_171558_()
                .m_171514_(112, 90).m_171555_(mirror).m_171488_(-4.5F, 0F, -4F, 9F, 6F, 8F, none) // fist
                .m_171514_(146, 90).m_171488_(-4F, 5F, -3.5F, 3F, 3F, 3F, new CubeDeformation(-0.3F))
                .m_171514_(146, 90).m_171488_(-1.5F, 5F, -4F, 3F, 3F, 3F, new CubeDeformation(-0.3F))
                .m_171514_(146, 90).m_171488_(1F, 5F, -3.5F, 3F, 3F, 3F, new CubeDeformation(-0.3F)),
                PartPose.m_171419_(0F, 12.5F, 0F));
        return arm;
    }

    /** Attaches the mace to the given hand. */
    static void mace(PartDefinition hand) {
        // The pivot at y 4 lies inside the 6-high fist, so the handle starts within the hand.
        hand.m_171599_("mace", maceCubes(), PartPose.m_171423_(0F, 4F, -0.5F, MACE, 0F, 0F));
    }

    /**
     * Cubes run along +Y from the handle knob at -9.5, through the shaft (-8 to 20) and head core
     * (20 to 32), to the spike tip ending at 44.
     */
    static CubeListBuilder maceCubes() {
        CubeDeformation none = CubeDeformation.f_171458_;
        return CubeListBuilder.m_171558_()
                .m_171514_(0, 166).m_171488_(-1F, -8F, -1F, 2F, 28F, 2F, none) // shaft
                .m_171514_(8, 166).m_171488_(-1.5F, 17.5F, -1.5F, 3F, 2F, 3F, none) // collar below the head
                .m_171514_(8, 166).m_171488_(-1.5F, -2.5F, -1.5F, 3F, 2F, 3F, none) // collar on the handle
                .m_171514_(20, 166).m_171488_(-6F, 20F, -6F, 12F, 12F, 12F, none) // head core
                .m_171514_(68, 166).m_171488_(-7F, 22F, -4F, 14F, 8F, 8F, none)
                .m_171514_(116, 166).m_171488_(-4F, 19F, -4F, 8F, 14F, 8F, none)
                .m_171514_(156, 166).m_171488_(-4F, 22F, -7F, 8F, 8F, 14F, none)
                .m_171514_(204, 166).m_171488_(-6F, 32.4F, -6F, 12F, 1F, 12F, none) // base plate
                .m_171514_(20, 192).m_171488_(-2F, 33F, -2F, 4F, 3F, 4F, none) // spike, widest step
                .m_171514_(36, 192).m_171488_(-1.5F, 36F, -1.5F, 3F, 3F, 3F, none)
                .m_171514_(48, 192).m_171488_(-1F, 39F, -1F, 2F, 3F, 2F, none)
                .m_171514_(56, 192).m_171488_(-0.5F, 42F, -0.5F, 1F, 2F, 1F, none) // spike tip
                .m_171514_(60, 192).m_171488_(-3F, -14F, -0.5F, 6F, 6F, 1F, none)
                .m_171514_(74, 192).m_171488_(-1.5F, -9.5F, -1.5F, 3F, 2F, 3F, none); // handle knob
    }

    /**
     * Pitches along the leg add up to zero (-0.35 + 0.6 - 0.25), so the foot stays level with the
     * whole model while the knee bends.
     */
    private static void leg(PartDefinition whole, String side, float mx) {
        boolean mirror = mx > 0F;
        CubeDeformation none = CubeDeformation.f_171458_;
        PartDefinition thigh = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
                .m_171514_(0, 140).m_171555_(mirror).m_171488_(-5.5F, -1F, -5.5F, 11F, 12F, 11F, none), // thigh 11x12x11
                PartPose.m_171423_(6.5F * mx, -1F, 1F, -0.35F, 0F, -0.1F * mx));
        PartDefinition shin = thigh.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
                .m_171514_(44, 140).m_171555_(mirror).m_171488_(-4F, 0F, -4F, 8F, 10F, 8F, none), // 8x10x8
                PartPose.m_171423_(0F, 10.5F, 0F, 0.6F, 0F, 0F));
        shin.m_171599_(side + "_foot", CubeListBuilder.m_171558_()
                .m_171514_(76, 140).m_171555_(mirror).m_171488_(-4F, 0F, -8F, 8F, 3F, 12F, none) // foot 8x3x12
                .m_171514_(116, 140).m_171555_(mirror).m_171488_(-4F, 1F, -10F, 8F, 2F, 2F, none), // toe cap
                PartPose.m_171423_(0F, 9.5F, 0F, -0.25F, 0F, 0.1F * mx));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(SecondPrinceEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every step below adds to rotations with +=. Without this reset to the authored pose,
        // offsets would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks is the tick count plus the partial tick, so this leaves only the fraction
        // within the current tick.
        float frame = ageInTicks - entity.f_19797_;
        BossAnimator.animate(this, entity, frame, SecondPrinceAnimations::forAction, 4.0F);

        // Walk cycle and head look-at only while idle and alive.
        if (entity.getAction() == 0 && entity.f_20919_ == 0) {
            m_267799_(SecondPrinceAnimations.WALK, limbSwing, limbSwingAmount, 1.6F, 2.5F);
            // Look-at fades in over the first 6 ticks so the head does not snap onto the target.
            float look = Mth.m_14036_(entity.actionAge(frame) / 6F, 0F, 1F);
            // Yaw is clamped to ±40 degrees and converted to radians (40 degrees gives 0.698 rad).
            // Pitch is clamped to -20..25 degrees and then scaled by 0.6.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40F, 40F) * 0.017453292F * look;
            head.f_104203_ += Mth.m_14036_(headPitch, -20F, 25F) * 0.017453292F * 0.6F * look;
        }
        // The held mace is hidden while it is thrown.
        mace.f_104207_ = !entity.isMaceThrown();

        // sin(age * 0.08) repeats every 2π / 0.08 ≈ 78.5 ticks. tail3 lags by 0.8 rad so the wave
        // runs down the tail. The stride term is 0 when standing still.
        float sway = Mth.m_14031_(ageInTicks * 0.08F);
        tail.f_104204_ += sway * 0.22F + limbSwingAmount * 0.35F * Mth.m_14031_(limbSwing * 0.8F);
        tail2.f_104204_ += sway * 0.3F;
        tail3.f_104204_ += Mth.m_14031_(ageInTicks * 0.08F - 0.8F) * 0.35F;
        tail2.f_104203_ += Mth.m_14031_(ageInTicks * 0.06F) * 0.08F;

        // Brief ear flick near the peaks of a fast sine.
        float flick = Mth.m_14031_(ageInTicks * 0.9F) > 0.97F ? 0.18F : 0F;
        rightEar.f_104205_ -= flick;
        leftEar.f_104205_ += flick * 0.5F;
        // The beard partly counters the jaw's pitch.
        beard.f_104203_ -= jaw.f_104203_ * 0.6F;

        // Skirt panels counter the body's extra pitch so they keep hanging down; skipped
        // while the whole model is rolled far over.
        float angle = body.f_104203_ + whole.f_104203_ - BODY_LEAN;
        // angle is the body's pitch beyond its authored lean, plus any whole-model pitch. It is
        // clamped to -0.7..1.0 and dropped once the roll passes 0.6 rad. Example: a body pitch of
        // 0.71 gives a hang of 0.5, which tips the front panel back by 0.45.
        float hang = Math.abs(whole.f_104205_) < 0.6F ? Mth.m_14036_(angle, -0.7F, 1.0F) : 0.0F;
        skirtFront.f_104203_ -= hang * 0.9F;
        skirtBack.f_104203_ -= hang * 0.6F;
        skirtRight.f_104203_ -= hang * 0.8F;
        skirtLeft.f_104203_ -= hang * 0.8F;
        // A slow ±0.03 flutter, plus a stride lift. The front lifts on the positive half of the
        // stride sine and the back on the negative half, so the two alternate.
        skirtFront.f_104203_ += Mth.m_14031_(ageInTicks * 0.1F) * 0.03F
                - limbSwingAmount * 0.25F * Math.max(0F, Mth.m_14031_(limbSwing * 0.8F));
        skirtBack.f_104203_ += limbSwingAmount * 0.2F
                * Math.max(0F, -Mth.m_14031_(limbSwing * 0.8F));
    }

}
