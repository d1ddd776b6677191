/*
 * Builds the king's part tree with its cube shapes and rest poses, then poses it every frame. The
 * constructor fetches the parts it animates using the names that createLayer registers, so the two
 * must be kept in step. Each frame setupAnim resets all parts and lets BossAnimator apply the clip
 * for the current action. It then adds walk, head-look and ambient offsets on top of that clip and
 * shows or hides the two rocks by action and action age.
 */
package com.elneren.wukong.client.boss.secondprince;

import com.elneren.wukong.boss.secondprince.SecondPrinceKingEntity;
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
 * Quadruped rig for the king form of the second prince, on a 128&times;128 texture.
 */
public class SecondPrinceKingModel extends HierarchicalModel<SecondPrinceKingEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "second_prince_of_flowing_sands_king"), "main");

    // Resting lean of the torso (radians, nose-down).
    static final float BODY_LEAN  = 0.25f;
    /**
     * Chest is a child of body and both poses rotate only about x, so the chest's resting pitch is
     * 0.25 + 0.35 = 0.60 rad nose-down.
     */
    static final float CHEST_LEAN = 0.35f;

    private final ModelPart root;
    public final ModelPart whole, body, head, jaw;
    private final ModelPart beard, rightEar, leftEar;
    /**
     * The three tail segments are chained parent to child, so the yaw added to each in setupAnim
     * adds up toward the tip.
     */
    private final ModelPart tail, tail2, tail3;
    private final ModelPart knot;
    public final ModelPart rock, leftRock;

    /**
     * Each name must match one registered in createLayer, following the same parent chain. Both
     * hands hold a child called "rock", so the two rock fields can only be told apart by the arm
     * path used to reach them.
     */
    public SecondPrinceKingModel(ModelPart root) {
        this.root    = root;
        this.whole   = root.m_171324_("whole");
        this.body    = whole.m_171324_("body");
        // The chest is kept only as a local, because nothing in setupAnim moves it; it is needed
        // only to reach the head and the arms.
        ModelPart chest = body.m_171324_("chest");
        this.head    = chest.m_171324_("head");
        this.jaw     = head.m_171324_("jaw");
        this.beard   = jaw.m_171324_("beard");
        this.rightEar = head.m_171324_("right_ear");
        this.leftEar  = head.m_171324_("left_ear");
        this.tail     = body.m_171324_("tail");
        this.tail2    = tail.m_171324_("tail2");
        this.tail3    = tail2.m_171324_("tail3");
        this.knot     = body.m_171324_("knot");
        this.rock     = chest.m_171324_("right_arm").m_171324_("right_forearm")
                                .m_171324_("right_hand").m_171324_("rock");
        this.leftRock = chest.m_171324_("left_arm").m_171324_("left_forearm")
                                .m_171324_("left_hand").m_171324_("rock");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        var meshRoot = mesh.m_171576_();
        // One zero deformation is shared by every cube that is not grown or shrunk; the others get
        // their own CubeDeformation.
        CubeDeformation none = CubeDeformation.f_171458_;

        PartDefinition whole = meshRoot.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, 14f, 0f));

        // Long, low quadruped body, pitched nose-down at rest.
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(32, 28).m_171488_(-5f, -8f, -4.5f, 10f, 8f, 9f, none)
                        .m_171514_(70, 28).m_171488_(-5f, -4f, -4.5f, 10f, 3f, 9f, new CubeDeformation(0.35f)),
                PartPose.m_171423_(0f, 0f, 0f, BODY_LEAN, 0f, 0f));
        body.m_171599_("knot", CubeListBuilder.m_171558_()
                        .m_171514_(108, 28).m_171488_(-1f, 0f, -0.5f, 2f, 5f, 1f, none),
                PartPose.m_171423_(2.5f, -1.5f, -5.0f, -0.25f, 0.0f, 0.1f));

        // Three-segment tail, each segment bent further up.
        PartDefinition tail = body.m_171599_("tail", CubeListBuilder.m_171558_()
                        .m_171514_(0, 60).m_171488_(-0.5f, -0.5f, 0f, 1f, 1f, 8f, new CubeDeformation(0.1f)),
                PartPose.m_171423_(0f, -1.5f, 4.2f, -0.5f, 0f, 0f));
        // The segment is placed 7.8 along its parent's 8-long cube, so neighbouring segments
        // overlap by 0.2. Its pitches add to the parent's, so tail3 rests at -0.5 + 0.4 + 0.4 =
        // 0.3 rad relative to the body.
        PartDefinition tail2 = tail.m_171599_("tail2", CubeListBuilder.m_171558_()
                        .m_171514_(18, 60).m_171488_(-0.5f, -0.5f, 0f, 1f, 1f, 8f, none),
                PartPose.m_171423_(0f, 0f, 7.8f, 0.4f, 0f, 0f));
        tail2.m_171599_("tail3", CubeListBuilder.m_171558_()
                        .m_171514_(36, 60).m_171488_(-0.5f, -0.5f, 0f, 1f, 1f, 8f, new CubeDeformation(-0.15f)),
                PartPose.m_171423_(0f, 0f, 7.8f, 0.4f, 0f, 0f));

        // Broad upright torso, leaning forward with the chest thrown out.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                        .m_171514_(0, 28).m_171488_(-4.5f, -6f, -3.5f, 9f, 6f, 7f, none),
                PartPose.m_171423_(0f, -7.5f, 0.5f, CHEST_LEAN, 0f, 0f));

        // A head pitch of -0.48 under the 0.60 chest leaves the face about 0.12 rad nose-down at
        // rest. The final pair of side cubes is split by the mirror call, so the second uses
        // mirrored UVs.
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-5f, -9f, -6f, 10f, 9f, 9f, none)                 // cranium
                        .m_171514_(38, 0).m_171488_(-2.5f, -4.5f, -9.5f, 5f, 4f, 4f, none)            // long muzzle
                        .m_171514_(56, 0).m_171488_(-1f, -4.9f, -10.2f, 2f, 2f, 1f, none)            // nostrils
                        .m_171514_(62, 0).m_171488_(-1f, -0.8f, -9.2f, 2f, 2f, 1f, none)            // chin
                        .m_171514_(90, 0).m_171488_(-4.5f, -6.6f, -6.8f, 9f, 2f, 2f, none)           // brow
                        .m_171514_(16, 18).m_171488_(-5f, -1.4f, -9.6f, 10f, 1f, 1f, none)           // jaw seam
                        .m_171514_(50, 18).m_171488_(-6f, -3.6f, -8.6f, 12f, 3f, 0f, none)           // bone frill
                        .m_171514_(38, 18).m_171488_(-6f, -3f, -5.5f, 2f, 3f, 3f, none).m_171480_().m_171488_(4f, -3f, -5.5f, 2f, 3f, 3f, none),
                PartPose.m_171423_(0f, -5.5f, -2f, -0.48000002f, 0f, 0f));
        // The beard is a child of the jaw, so it already follows the jaw's pitch; setupAnim also
        // takes 0.7 of that pitch away from the beard.
        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
                        .m_171514_(68, 0).m_171488_(-3f, 0f, -4.5f, 6f, 2f, 5f, none),
                PartPose.m_171423_(0f, -0.3f, -4.5f, 0.05f, 0f, 0f));
        // Beard hanging under the jaw.
        jaw.m_171599_("beard", CubeListBuilder.m_171558_()
                        .m_171514_(112, 0).m_171488_(-2f, 0f, -0.5f, 4f, 8f, 1f, none),
                PartPose.m_171423_(0f, 1.5f, -3.8f, 0.1f, 0f, 0f));

        head.m_171599_("right_ear", CubeListBuilder.m_171558_()
                        .m_171514_(0, 18).m_171488_(-6.5f, -7.5f, -0.5f, 7f, 8f, 1f, none),
                PartPose.m_171423_(-3.6f, -6f, -0.5f, -0.1f, 0.45f, -0.30f));
        // Both ears share the UV at (0,18). The left one is mirrored, its cube extends toward +x
        // rather than -x, and the signs of its y and z rotations are flipped.
        head.m_171599_("left_ear", CubeListBuilder.m_171558_()
                        .m_171514_(0, 18).m_171480_().m_171488_(-0.5f, -7.5f, -0.5f, 7f, 8f, 1f, none),
                PartPose.m_171423_(3.6f, -6f, -0.5f, -0.1f, -0.45f, 0.30f));

        // sx is -1 for right and +1 for left; it flips pivot x and roll, and only the left side
        // gets mirrored UVs.
        arm(chest, "right", -1f);
        arm(chest, "left", 1f);
        // Legs hang from whole and not from body, so the body lean and any body pitch from clips
        // never tilt the legs.
        leg(whole, "right", -1f);
        leg(whole, "left", 1f);

        // The 128x128 size must match the texture; the UV offsets used above reach x 112.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    // ---- arms: broad shoulders, long forearm, fist holding a rock ----

    private static void arm(PartDefinition chest, String side, float sx) {
        boolean mirror = sx > 0;
        CubeDeformation none = CubeDeformation.f_171458_;
        // Pivot x is 5.2 * sx, giving -5.2 on the right and 5.2 on the left; the roll -0.12 * sx
        // tilts the two arms in opposite directions.
        PartDefinition arm = chest.m_171599_(side + "_arm", CubeListBuilder.m_171558_()
                        .m_171514_(0, 46).m_171555_(mirror).m_171488_(-1.5f, -0.5f, -1.5f, 3f, 7f, 3f, none),
                PartPose.m_171423_(5.2f * sx, -5.0f, 0f, -0.65f, 0f, -0.12f * sx));
        // The forearm pivot at y 6.2 sits just inside the arm cube, which spans y -0.5 to 6.5, so
        // the joint overlaps.
        PartDefinition foreArm = arm.m_171599_(side + "_forearm", CubeListBuilder.m_171558_()
                        .m_171514_(12, 46).m_171555_(mirror).m_171488_(-1.5f, 0f, -1.5f, 3f, 6f, 3f, new CubeDeformation(-0.25f)),
                PartPose.m_171423_(0f, 6.2f, 0f, -0.55f, 0f, 0f));
        PartDefinition hand = foreArm.m_171599_(side + "_hand", CubeListBuilder.m_171558_()
                        .m_171514_(24, 46).m_171555_(mirror).m_171488_(-1.5f, 0f, -1.5f, 3f, 2.5f, 3f, none) // fist
                        .m_171514_(36, 46).m_171488_(-1.4f, 2f, -1.3f, 1f, 2f, 1f, none)
                        .m_171514_(36, 46).m_171488_(0.4f, 2f, -1.3f, 1f, 2f, 1f, none),
                PartPose.m_171419_(0f, 5.6f, 0f));
        // This is the part whose visible flag setupAnim toggles; its name repeats on each hand.
        hand.m_171599_("rock", CubeListBuilder.m_171558_()
                        .m_171514_(40, 46).m_171488_(-1.5f, -1.5f, -1.5f, 3f, 3f, 3f, new CubeDeformation(0.2f)),
                PartPose.m_171423_(0f, 3f, -1f, 0.4f, 0.3f, 0.2f));
    }

    // ---- legs: thick thigh + shin pair ending in a foot ----

    private static void leg(PartDefinition whole, String side, float sx) {
        boolean mirror = sx > 0;
        CubeDeformation none = CubeDeformation.f_171458_;
        // Thigh pivots sit at x -3 and 3, and the shin and foot hang 4.3 and 3.8 below their
        // parents.
        PartDefinition leg = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
                        .m_171514_(52, 46).m_171555_(mirror).m_171488_(-2.5f, -0.5f, -2.5f, 5f, 5f, 5f, none),
                PartPose.m_171423_(3.0f * sx, -0.5f, 0.5f, -0.4f, 0f, -0.06f * sx));
        PartDefinition shin = leg.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
                        .m_171514_(72, 46).m_171555_(mirror).m_171488_(-2f, 0f, -2f, 4f, 4f, 4f, none),
                PartPose.m_171423_(0f, 4.3f, 0f, 0.7f, 0f, 0f));
        shin.m_171599_(side + "_foot", CubeListBuilder.m_171558_()
                        .m_171514_(88, 46).m_171555_(mirror).m_171488_(-1.5f, 0f, -4f, 3f, 2f, 5f, none),
                PartPose.m_171423_(0f, 3.8f, 0f, -0.3f, 0f, 0.06f * sx));
    }

    @Override
    public ModelPart m_142109_() { return root; }

    /**
     * The order matters: reset first, then the clip, then the additive layers. Every later change
     * uses += or -=, so it adds to whatever the clip posed.
     */
    @Override
    public void m_6973_(SecondPrinceKingEntity king, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Returning every part to its baked pose first stops the additive offsets below from
        // piling up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // The same partial value goes to both the animator and actionAge, so the clip and the age
        // windows below share one time.
        float partial = ageInTicks - king.f_19797_;
        BossAnimator.animate(this, king, partial, SecondPrinceKingAnimations::forAction, 3.0f);

        int action = king.getAction();
        float age = king.actionAge(partial);

        // Walk cycle during actions 0 and 8 while alive.
        if ((action == 0 || action == 8) && king.f_20919_ == 0) {
            m_267799_(SecondPrinceKingAnimations.SCURRY, limbSwing, limbSwingAmount, 2.2f, 3.0f);
        }

        // Head follows the look direction, blending in over the first ticks of the action.
        if (action == 0 || action == 2) {
            // w ramps from 0 to 1 over five ticks of the action: age 2.5 gives 0.5, and age 5 or
            // more gives 1.
            float w = Mth.m_14036_(age / 5.0f, 0.0f, 1.0f);
            // Yaw is limited to ±45 degrees and converted to radians: a yaw of 60 gives 0.785 rad,
            // or 0.39 rad when w is 0.5.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45.0f, 45.0f) * 0.017453292f * w;
            head.f_104203_ += Mth.m_14036_(headPitch, -30.0f, 30.0f) * 0.017453292f * 0.7f * w;
        }

        // Rocks are only visible during parts of actions 3 and 4.
        rock.f_104207_ = (action == 3 && age < 15.5f)
                || (action == 4 && age > 6f && age < 29f);
        // In action 4 the left rock hides at age 28, one tick before the right one; in action 3
        // only the right rock shows, until age 15.5.
        leftRock.f_104207_ = (action == 4 && age > 6f && age < 28f);

        // ---- ambient life ----
        // Tail sways side to side, the tip phase-shifted behind the base.
        float tailSway = Mth.m_14031_(ageInTicks * 0.10f);
        // The walk term scales with limbSwingAmount, so when standing still (amount 0) the base
        // gets only the idle sway.
        tail.f_104204_  += tailSway * 0.30f + limbSwingAmount * 0.5f * Mth.m_14031_(limbSwing * 1.1f);
        tail2.f_104204_ += tailSway * 0.35f;
        // The tip uses its own phase, 0.9 behind the base, and the largest amplitude, so it lags
        // and swings widest.
        tail3.f_104204_ += Mth.m_14031_(ageInTicks * 0.10f - 0.9f) * 0.45f;

        // Ear twitch: rare, sharp snapshot.
        float twitch = Mth.m_14031_(ageInTicks * 0.7f + 1.3f) > 0.96f ? 0.2f : 0.0f;
        rightEar.f_104204_ += twitch;
        // The left ear moves 0.6 as far, in the opposite direction: a 0.2 twitch gives the right
        // ear +0.2 and the left ear -0.12.
        leftEar.f_104204_  -= twitch * 0.6f;

        // Beard sways, countering the jaw.
        beard.f_104203_ -= (jaw.f_104203_ * 0.7f - Mth.m_14031_(ageInTicks * 0.12f) * 0.04f);

        // Knot bobs and mostly counters changes in torso lean.
        knot.f_104203_ += Mth.m_14031_(ageInTicks * 0.13f) * 0.06f - (body.f_104203_ - BODY_LEAN) * 0.8f;
    }
}
