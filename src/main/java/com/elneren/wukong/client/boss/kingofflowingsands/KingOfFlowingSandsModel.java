package com.elneren.wukong.client.boss.kingofflowingsands;

import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsEntity;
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
 * Model of the King of Flowing Sands.
 *
 * The body leans forward ({@value #BODY_LEAN}) and the chest adds a further
 * lean ({@value #CHEST_LEAN}); the head, arms and tail hang off the body, the
 * legs off the whole part. Per-action timelines live in
 * {@link KingOfFlowingSandsAnimations}.
 */
public class KingOfFlowingSandsModel extends HierarchicalModel<KingOfFlowingSandsEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "king_of_flowing_sands"), "main");

    /** Whole-body forward lean (radians about X). */
    static final float BODY_LEAN = 0.25F;
    /** Extra forward lean of the chest on top of the body lean. */
    static final float CHEST_LEAN = 0.35F;

    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart head;
    public final ModelPart jaw;
    private final ModelPart beard;
    private final ModelPart rightEar;
    private final ModelPart leftEar;
    private final ModelPart tail;
    private final ModelPart tail2;
    private final ModelPart tail3;
    private final ModelPart knot;
    public final ModelPart rock;
    public final ModelPart leftRock;

    /**
     * Child names here must match the ones createLayer builds; the rock paths follow the name +
     * "_arm", "_forearm", "_hand" pattern from arm().
     */
    public KingOfFlowingSandsModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        ModelPart chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.beard = jaw.m_171324_("beard");
        this.rightEar = head.m_171324_("right_ear");
        this.leftEar = head.m_171324_("left_ear");
        this.tail = body.m_171324_("tail");
        this.tail2 = tail.m_171324_("tail2");
        this.tail3 = tail2.m_171324_("tail3");
        this.knot = body.m_171324_("knot");
        // Rocks held in the right and left hands.
        this.rock = chest.m_171324_("right_arm").m_171324_("right_forearm")
                .m_171324_("right_hand").m_171324_("rock");
        this.leftRock = chest.m_171324_("left_arm").m_171324_("left_forearm")
                .m_171324_("left_hand").m_171324_("rock");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition rootDef = mesh.m_171576_();
        CubeDeformation z = CubeDeformation.f_171458_;

        PartDefinition whole = rootDef.m_171599_("whole", CubeListBuilder.m_171558_(), PartPose.m_171419_(0f, 14f, 0f));

        // Lower body plus a slightly inflated band around it.
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(32, 28).m_171488_(-5f, -8f, -4.5f, 10f, 8f, 9f, z)
                .m_171514_(70, 28).m_171488_(-5f, -4f, -4.5f, 10f, 3f, 9f,
                        new CubeDeformation(0.35f)),
                PartPose.m_171423_(0f, 0f, 0f, BODY_LEAN, 0f, 0f));

        // Small knot hanging off the body.
        body.m_171599_("knot", CubeListBuilder.m_171558_().m_171514_(108, 28).m_171488_(-1f, 0f, -0.5f, 2f, 5f, 1f, z),
                PartPose.m_171423_(2.5f, -1.5f, -5f, -0.25f, 0f, 0.10f));

        // 3-segment tail off the lower back; each segment is parented to the
        // one before it.
        PartDefinition tail = body.m_171599_("tail", CubeListBuilder.m_171558_()
                        .m_171514_(0, 60).m_171488_(-0.5f, -0.5f, 0f, 1f, 1f, 8f, new CubeDeformation(0.1f)),
                PartPose.m_171423_(0f, -1.5f, 4.2f, -0.5f, 0f, 0f));
        // Each segment is 8 long and the next starts at 7.8, so joints overlap by 0.2; pitches add
        // up as -0.5 + 0.4 + 0.4 = 0.3 at the tip.
        PartDefinition tail2 = tail.m_171599_("tail2", CubeListBuilder.m_171558_()
                        .m_171514_(18, 60).m_171488_(-0.5f, -0.5f, 0f, 1f, 1f, 8f, z),
                PartPose.m_171423_(0f, 0f, 7.8f, 0.4f, 0f, 0f));
        // Inflation of 0.1, 0, then -0.15 tapers the tail toward its tip.
        tail2.m_171599_("tail3", CubeListBuilder.m_171558_()
                        .m_171514_(36, 60).m_171488_(-0.5f, -0.5f, 0f, 1f, 1f, 8f, new CubeDeformation(-0.15f)),
                PartPose.m_171423_(0f, 0f, 7.8f, 0.4f, 0f, 0f));

        // Chest: carries the extra forward lean.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(0, 28).m_171488_(-4.5f, -6f, -3.5f, 9f, 6f, 7f, z),
                PartPose.m_171423_(0f, -7.5f, 0.5f, CHEST_LEAN, 0f, 0f));

        // The pitches stack along X only: 0.25 + 0.35 - 0.48 = 0.12 net pitch for the head.
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-5f, -9f, -6f, 10f, 9f, 9f, z)
                .m_171514_(38, 0).m_171488_(-2.5f, -4.5f, -9.5f, 5f, 4f, 4f, z)
                .m_171514_(56, 0).m_171488_(-1f, -4.9f, -10.2f, 2f, 2f, 1f, z)
                .m_171514_(62, 0).m_171488_(-1f, -0.8f, -9.2f, 2f, 2f, 1f, z)
                .m_171514_(90, 0).m_171488_(-4.5f, -6.6f, -6.8f, 9f, 2f, 2f, z)
                .m_171514_(16, 18).m_171488_(-5f, -1.4f, -9.6f, 10f, 1f, 1f, z)
                .m_171514_(50, 18).m_171488_(-6f, -3.6f, -8.6f, 12f, 3f, 0f, z)
                // Side pieces share u38 v18; the left one is mirrored.
                .m_171514_(38, 18).m_171488_(-6f, -3f, -5.5f, 2f, 3f, 3f, z)
                .m_171514_(38, 18).m_171480_().m_171488_(4f, -3f, -5.5f, 2f, 3f, 3f, z),
                // Head tilted slightly downward.
                PartPose.m_171423_(0f, -5.5f, -2f, -0.48000002f, 0f, 0f));

        // Jaw with the beard hanging from it.
        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(68, 0).m_171488_(-3f, 0f, -4.5f, 6f, 2f, 5f, z),
                PartPose.m_171423_(0f, -0.3f, -4.5f, 0.05f, 0f, 0f));
        jaw.m_171599_("beard", CubeListBuilder.m_171558_()
                .m_171514_(112, 0).m_171488_(-2f, 0f, -0.5f, 4f, 8f, 1f, z),
                PartPose.m_171423_(0f, 1.5f, -3.8f, 0.1f, 0f, 0f));

        // Ears, the left one mirrored.
        head.m_171599_("right_ear", CubeListBuilder.m_171558_()
                        .m_171514_(0, 18).m_171488_(-6.5f, -7.5f, -0.5f, 7f, 8f, 1f, z),
                PartPose.m_171423_(-3.6f, -6f, -0.5f, -0.1f, 0.45f, -0.30f));
        // Mirror of the right ear: X offset and Y and Z rotations negated, and the cube starts at
        // -0.5 so it extends outward.
        head.m_171599_("left_ear", CubeListBuilder.m_171558_()
                        .m_171514_(0, 18).m_171480_().m_171488_(-0.5f, -7.5f, -0.5f, 7f, 8f, 1f, z),
                PartPose.m_171423_(3.6f, -6f, -0.5f, -0.1f, -0.45f, 0.30f));

        // side is -1 for right and +1 for left; it flips X offsets and roll, and +1 also mirrors
        // the texture.
        arm(chest, "right", -1f);
        arm(chest, "left", 1f);

        // Legs hang off the whole part, not the leaning body.
        leg(whole, "right", -1f);
        leg(whole, "left", 1f);

        // Every texture offset above must fit this 128x128 sheet.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * side must be exactly -1 or 1; it multiplies the 5.2 shoulder offset and the roll.
     */
    private static void arm(PartDefinition chest, String name, float side) {
        boolean m = side > 0f;
        CubeDeformation z = CubeDeformation.f_171458_;
        PartDefinition arm = chest.m_171599_(name + "_arm", CubeListBuilder.m_171558_()
                        .m_171514_(0, 46).m_171555_(m).m_171488_(-1.5f, -0.5f, -1.5f, 3f, 7f, 3f, z),
                PartPose.m_171423_(5.2f * side, -5f, 0f, -0.65f, 0f, -0.12f * side));
        // The arm cube spans -0.5 to 6.5, so the forearm at 6.2 overlaps it by 0.3; the hand at
        // 5.6 sits 0.4 inside the 6-long forearm.
        PartDefinition forearm = arm.m_171599_(name + "_forearm", CubeListBuilder.m_171558_()
                        .m_171514_(12, 46).m_171555_(m).m_171488_(-1.5f, 0f, -1.5f, 3f, 6f, 3f, new CubeDeformation(-0.25f)),
                PartPose.m_171423_(0f, 6.2f, 0f, -0.55f, 0f, 0f));
        // Paw: a palm slab with two claws hanging below it.
        PartDefinition hand = forearm.m_171599_(name + "_hand", CubeListBuilder.m_171558_()
                .m_171514_(24, 46).m_171555_(m).m_171488_(-1.5f, 0f, -1.5f, 3f, 2.5f, 3f, z)
                .m_171514_(36, 46).m_171488_(-1.4f, 2f, -1.3f, 1f, 2f, 1f, z)
                .m_171514_(36, 46).m_171488_(0.4f, 2f, -1.3f, 1f, 2f, 1f, z),
                PartPose.m_171419_(0f, 5.6f, 0f));
        // Rock held in the paw; only shown during the actions that use it.
        hand.m_171599_("rock", CubeListBuilder.m_171558_()
                        .m_171514_(40, 46).m_171488_(-1.5f, -1.5f, -1.5f, 3f, 3f, 3f, new CubeDeformation(0.20f)),
                PartPose.m_171423_(0f, 3f, -1f, 0.4f, 0.3f, 0.2f));
    }

    /**
     * Pitches -0.4 + 0.7 - 0.3 add to 0, so the foot lies level with the whole part. Thigh and
     * shin each overlap their child by 0.2.
     */
    private static void leg(PartDefinition whole, String name, float side) {
        boolean m = side > 0f;
        CubeDeformation z = CubeDeformation.f_171458_;
        // Thigh, shin angled at 0.7 rad, and foot.
        PartDefinition thigh = whole.m_171599_(name + "_thigh", CubeListBuilder.m_171558_()
                        .m_171514_(52, 46).m_171555_(m).m_171488_(-2.5f, -0.5f, -2.5f, 5f, 5f, 5f, z),
                PartPose.m_171423_(3f * side, -0.5f, 0.5f, -0.4f, 0f, -0.06f * side));
        PartDefinition shin = thigh.m_171599_(name + "_shin", CubeListBuilder.m_171558_()
                        .m_171514_(72, 46).m_171555_(m).m_171488_(-2f, 0f, -2f, 4f, 4f, 4f, z),
                PartPose.m_171423_(0f, 4.3f, 0f, 0.7f, 0f, 0f));
        shin.m_171599_(name + "_foot", CubeListBuilder.m_171558_()
                        .m_171514_(88, 46).m_171555_(m).m_171488_(-1.5f, 0f, -4f, 3f, 2f, 5f, z),
                PartPose.m_171423_(0f, 3.8f, 0f, -0.3f, 0f, 0.06f * side));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Order matters: reset, keyframes, walk cycle, head tracking, rock visibility, then additive
     * ornaments. The knot line subtracts a literal 0.25 equal to BODY_LEAN, so changing one
     * without the other leaves the knot tilted at rest.
     */
    @Override
    public void m_6973_(KingOfFlowingSandsEntity king, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset every part's pose first; everything below adds with +=, so without the reset the
        // offsets would pile up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // The fraction of the current tick, e.g. ageInTicks 120.4 against a whole-tick count of
        // 120 gives 0.4.
        float pt = ageInTicks - king.f_19797_;
        BossAnimator.animate(this, king, pt, KingOfFlowingSandsAnimations::forAction, 3.0f);
        int action = king.getAction();
        // Ticks into the current action, including the partial tick; the blend and rock windows
        // below are measured in it.
        float age = king.actionAge(pt);

        // Scurry walk cycle for actions 0 and 8, not while dying.
        if ((action == 0 || action == 8) && king.f_20919_ == 0) {
            m_267799_(KingOfFlowingSandsAnimations.SCURRY, limbSwing, limbSwingAmount, 2.2f, 3f);
        }

        // Head tracking for actions 0 and 2, blended in over the first 5 ticks
        // of the action.
        if (action == 0 || action == 2) {
            // Ramps 0 to 1 over 5 ticks, e.g. age 2.5 gives half tracking; the clamp keeps it at 1
            // for the rest of the action.
            float track = Mth.m_14036_(age / 5f, 0f, 1f);
            // Yaw is capped at 45 degrees, about 0.785 rad, before scaling by track.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * ((float) Math.PI / 180f) * track;
            // Pitch is capped at 30 degrees and scaled by 0.7, so at most 21 degrees, about 0.37
            // rad.
            head.f_104203_ += Mth.m_14036_(headPitch, -30f, 30f) * ((float) Math.PI / 180f) * 0.7f * track;
        }

        // Held rocks are only visible during parts of actions 3 and 4.
        rock.f_104207_ = action == 3 && age < 15.5f
                || action == 4 && age > 6f && age < 29f;
        // The left rock hides one tick before the right one in action 4 (28 against 29).
        leftRock.f_104207_ = action == 4 && age > 6f && age < 28f;

        // Ornament motion on top of the keyframes:
        //  - the tail sways, more while moving
        //  - an occasional ear twitch
        //  - the beard counters the jaw and flutters slowly
        float sway = Mth.m_14031_(ageInTicks * 0.10f);
        // The walk term scales with limbSwingAmount, so a standing king only gets the idle sway of
        // up to 0.30.
        tail.f_104204_ += sway * 0.30f + limbSwingAmount * 0.5f * Mth.m_14031_(limbSwing * 1.1f);
        tail2.f_104204_ += sway * 0.35f;
        // The same wave as sway shifted by 0.9 in phase; at 0.10 per tick the tip trails by 9
        // ticks.
        tail3.f_104204_ += Mth.m_14031_(ageInTicks * 0.10f - 0.9f) * 0.45f;

        // Only the crest above 0.96 fires, so the twitch is a brief 0.20 step, not a smooth swing.
        float twitch = Mth.m_14031_(ageInTicks * 0.7f + 1.3f) > 0.96f ? 0.20f : 0f;
        rightEar.f_104204_ += twitch;
        // The left ear turns the other way, at 60 percent of the right one.
        leftEar.f_104204_ -= twitch * 0.6f;

        // The beard is a child of the jaw, so it takes back 70 percent of the jaw's pitch, e.g. a
        // 0.5 jaw opening leaves the beard 0.15 net, plus a flutter of 0.04.
        beard.f_104203_ -= jaw.f_104203_ * 0.7f - Mth.m_14031_(ageInTicks * 0.12f) * 0.04f;

        // Knot sways and counters the body's pitch away from its rest lean.
        knot.f_104203_ += Mth.m_14031_(ageInTicks * 0.13f) * 0.06f - (body.f_104203_ - 0.25f) * 0.8f;
    }
}
