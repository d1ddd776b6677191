/*
 * Builds the boss's part tree and sets its pose on every frame. The constructor looks up parts by
 * the same names that createLayer registers, so a name changed in one place must change in the
 * other. Each frame, setupAnim resets every part and lets BossAnimator apply the current action.
 * When action is 0 and f_20919_ is 0, it adds the walk cycle and the head gaze. It then derives
 * the mane and skirt angles from the pitches this has left on whole, body, chest and the thighs.
 * The whip pose comes last. This order matters because the secondary motion reads angles that the
 * earlier steps wrote.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.MaTianbaEntity;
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
 * Model for Ma Tianba: a single {@code whole} root carrying the body and legs,
 * cloth skirt flaps and a mane off the torso, and a jointed whip chained off
 * the right hand.
 */
public class MaTianbaModel extends HierarchicalModel<MaTianbaEntity> {

    /**
     * MaTianbaRenderer bakes its model from this layer location, which uses namespace "wukong",
     * path "ma_tianba" and layer "main".
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "ma_tianba"), "main");

    /**
     * Both createLayer and the constructor build and look up whip0 to whip11 from this count. It
     * must be at least 2, because the link thinning and the whip's tip fraction both divide by
     * WHIP_LINKS - 1.
     */
    public static final int WHIP_LINKS = 12;

    /**
     * Kept so that m_142109_ can return it and so that setupAnim can reset every descendant part.
     */
    private final ModelPart root;

    /**
     * These fields are package-visible, while the private ones are touched only by this class's
     * own secondary motion.
     */
    final ModelPart whole;
    final ModelPart body;
    final ModelPart chest;
    final ModelPart neck;
    final ModelPart head;
    final ModelPart jaw;
    private final ModelPart mane;
    private final ModelPart mane2;

    final ModelPart rightArm;
    final ModelPart rightForearm;
    final ModelPart leftArm;
    final ModelPart leftForearm;
    // cloth flaps hanging from the belt
    private final ModelPart skirtFront;
    private final ModelPart skirtBack;
    private final ModelPart skirtRight;
    private final ModelPart skirtLeft;

    final ModelPart rightThigh;
    final ModelPart leftThigh;

    private final ModelPart handle;
    private final ModelPart[] whip = new ModelPart[WHIP_LINKS];

    /**
     * The lookups follow the nesting built in createLayer: whole, then body, chest, neck, head and
     * jaw. Looking up a part under the wrong parent will not find it.
     */
    public MaTianbaModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.neck = chest.m_171324_("neck");
        this.head = neck.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.mane = chest.m_171324_("mane");
        this.mane2 = mane.m_171324_("mane2");
        this.rightArm = chest.m_171324_("right_arm");
        this.leftArm = chest.m_171324_("left_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.skirtFront = body.m_171324_("skirt_front");
        this.skirtBack = body.m_171324_("skirt_back");
        this.skirtRight = body.m_171324_("skirt_right");
        this.skirtLeft = body.m_171324_("skirt_left");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");

        // The handle is reached through right_hand, because only the right arm gets a handle in
        // arm().
        this.handle = rightForearm.m_171324_("right_hand").m_171324_("handle");
        // Each link is the child of the one before it: whip[0] hangs off the handle and whip[11]
        // is the tip.
        ModelPart link = handle;
        for (int i = 0; i < WHIP_LINKS; i++) {
            link = link.m_171324_("whip" + i);
            whip[i] = link;
        }
    }

    // Rest-pose angles (radians)
    static final float NECK_LEAN = 0.5f;   // ~29 deg
    /**
     * The head's own pose pitch is HEAD_DIP - NECK_LEAN = 0.05, so neck and head together dip
     * 0.55.
     */
    static final float HEAD_DIP = 0.55f;   // ~32 deg, neck and head together
    /**
     * arm() picks the R_ or L_ constants by side for the upper arm and forearm pitch.
     */
    static final float R_ARM = -0.12f;
    static final float R_FORE = -0.55f;
    static final float L_ARM = -0.05f;
    static final float L_FORE = -0.3f;
    /**
     * THIGH is also the baseline in setupAnim from which the skirt lift is measured. Changing it
     * shifts the point where the flaps start to move.
     */
    static final float THIGH = -0.35f;
    static final float SHIN = 0.85f;
    /**
     * THIGH + SHIN + CANNON = -0.35 + 0.85 - 0.5 = 0, so at rest the hoof's pitch adds up to the
     * same as the thigh's parent.
     */
    static final float CANNON = -0.5f;

    /**
     * Assembles the whole mesh on a 128 by 128 texture. The whole part is lowered 1.3 units, and
     * every other part hangs beneath it.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.m_171576_();
        CubeDeformation z = CubeDeformation.f_171458_;

        PartDefinition whole = r.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0f, 1.3f, 0.0f));

        // Body sits on whole's pivot with a zero pose, so its pitch adds directly onto whole's
        // pitch in setupAnim's lean.
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 42).m_171488_(-6.0f, -6.0f, -4.0f, 12.0f, 6.0f, 8.0f, z)
                        .m_171514_(46, 20).m_171488_(-6.5f, -3.0f, -4.5f, 13.0f, 3.0f, 9.0f, z)
                        .m_171514_(114, 0).m_171488_(-1.5f, -3.3f, -5.3f, 3.0f, 3.0f, 1.0f, new CubeDeformation(0.15f)),
                PartPose.f_171404_);

        // skirt: four independent flaps, each with its own pivot on the body
        body.m_171599_("skirt_front", CubeListBuilder.m_171558_()
                        .m_171514_(0, 58).m_171488_(-5.0f, 0.0f, -0.5f, 10.0f, 10.0f, 1.0f, z),
                PartPose.m_171419_(0.0f, 0.2f, -4.6f));
        // The back flap is 12 wide against the front's 10, and both pivot 4.6 units in front of or
        // behind the body centre.
        body.m_171599_("skirt_back", CubeListBuilder.m_171558_()
                        .m_171514_(22, 58).m_171488_(-6.0f, 0.0f, -0.5f, 12.0f, 10.0f, 1.0f, z),
                PartPose.m_171419_(0.0f, 0.2f, 4.6f));
        // side flaps tilted outward off the hips
        body.m_171599_("skirt_right", CubeListBuilder.m_171558_()
                        .m_171514_(48, 58).m_171488_(-0.5f, 0.0f, -4.0f, 1.0f, 9.0f, 8.0f, z),
                PartPose.m_171423_(-6.7f, 0.2f, 0.0f, 0.0f, 0.0f, 0.1f));
        // This mirrors skirt_right: it reuses the texture at 48,58, with x at +6.7 and the roll at
        // -0.1 instead of +0.1.
        body.m_171599_("skirt_left", CubeListBuilder.m_171558_()
                        .m_171514_(48, 58).m_171480_()
                        .m_171488_(-0.5f, 0.0f, -4.0f, 1.0f, 9.0f, 8.0f, z),
                PartPose.m_171423_(6.7f, 0.2f, 0.0f, 0.0f, 0.0f, -0.1f));

        // The chest pivots at the top of the body box (y -6) with a 0.12 forward pitch. setupAnim
        // adds that pitch into chestWorld when it hangs the mane.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                        // pitched slightly forward
                        .m_171514_(0, 20).m_171488_(-7.0f, -12.0f, -4.5f, 14.0f, 12.0f, 9.0f, z)
                        .m_171514_(46, 32).m_171488_(-6.0f, -14.5f, -2.5f, 12.0f, 3.0f, 7.0f, new CubeDeformation(0.2f)),
                PartPose.m_171423_(0.0f, -6.0f, 0.0f, 0.12f, 0.0f, 0.0f));

        // The neck pivots near the top of the chest box (y -12.5) and is pitched by NECK_LEAN.
        PartDefinition neck = chest.m_171599_("neck", CubeListBuilder.m_171558_()
                        .m_171514_(56, 0).m_171488_(-3.0f, -5.0f, -3.0f, 6.0f, 5.0f, 6.0f, new CubeDeformation(0.3f))
                        .m_171514_(80, 8).m_171488_(-2.0f, -6.5f, 1.5f, 4.0f, 8.0f, 3.0f, new CubeDeformation(0.1f)),
                PartPose.m_171423_(0.0f, -12.5f, -2.5f, NECK_LEAN, 0.0f, 0.0f));

        PartDefinition head = neck.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-3.5f, -6.0f, -4.5f, 7.0f, 7.0f, 8.0f, z)
                        .m_171514_(30, 0).m_171488_(-2.5f, -4.6f, -12.3f, 5.0f, 6.0f, 8.0f, new CubeDeformation(0.1f, 0.0f, 0.0f))
                        .m_171514_(98, 0).m_171488_(-2.5f, -4.4f, -13.2f, 5.0f, 4.0f, 1.0f, new CubeDeformation(0.2f, 0.0f, 0.0f))
                        .m_171514_(80, 0).m_171488_(-1.5f, -7.2f, -3.8f, 3.0f, 2.0f, 6.0f, z),
                PartPose.m_171423_(0.0f, -4.5f, -1.0f, HEAD_DIP - NECK_LEAN, 0.0f, 0.0f));
        // The jaw has its own pivot at the head's front, at y 1.0 and z -4.2, so it can rotate
        // apart from the head.
        head.m_171599_("jaw", CubeListBuilder.m_171558_()
                        .m_171514_(90, 20).m_171488_(-2.5f, 0.0f, -8.6f, 5.0f, 2.0f, 9.0f, new CubeDeformation(-0.15f, 0.0f, -0.1f)),
                PartPose.m_171419_(0.0f, 1.0f, -4.2f));
        // The two ears differ only in the sign of x and of the roll, so they splay to opposite
        // sides.
        head.m_171599_("right_ear", CubeListBuilder.m_171558_()
                        .m_171514_(110, 0).m_171488_(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, new CubeDeformation(0.1f)),
                PartPose.m_171423_(-2.4f, -5.8f, 0.8f, -0.2f, 0.0f, -0.35f));
        head.m_171599_("left_ear", CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(110, 0).m_171488_(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, new CubeDeformation(0.1f)),
                PartPose.m_171423_(2.4f, -5.8f, 0.8f, -0.2f, 0.0f, 0.35f));

        // mane hanging down the back, with a smaller second leaf below it
        PartDefinition mane = chest.m_171599_("mane", CubeListBuilder.m_171558_()
                        .m_171514_(40, 42).m_171488_(-4.0f, 0.0f, 0.0f, 8.0f, 9.0f, 2.0f, new CubeDeformation(0.3f, 0.0f, 0.2f)),
                PartPose.m_171423_(0.0f, -14.0f, 3.4f, 0.1f, 0.0f, 0.0f));
        // Pivots at y 8.6, near the bottom of the mane's 9-tall cube, so the second leaf hangs
        // from the mane's lower edge.
        mane.m_171599_("mane2", CubeListBuilder.m_171558_()
                        .m_171514_(90, 31).m_171488_(-3.0f, 0.0f, -0.6f, 6.0f, 5.0f, 2.0f, z),
                PartPose.m_171419_(0.0f, 8.6f, 0.6f));

        // The sign s is -1 for the right side and +1 for the left. It flips the x offsets and the
        // roll signs in arm() and leg().
        arm(chest, "right", -1.0f);
        arm(chest, "left", 1.0f);

        leg(whole, "right", -1.0f);
        leg(whole, "left", 1.0f);

        // Every texture offset used above must fit within these 128 by 128 dimensions.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * For the right side, s = -1 gives a shoulder pivot at x -9.4 and a roll of +0.12. For the
     * left side, both signs flip.
     */
    private static void arm(PartDefinition chest, String side, float s) {
        boolean left = s > 0.0f;
        PartDefinition arm = chest.m_171599_(side + "_arm", CubeListBuilder.m_171558_()
                        .m_171514_(60, 42).m_171555_(left)
                        .m_171488_(-3.0f, -2.0f, -3.0f, 6.0f, 10.0f, 6.0f, CubeDeformation.f_171458_),
                PartPose.m_171423_(9.4f * s, -10.5f, 0.0f, left ? L_ARM : R_ARM, 0.0f, -0.12f * s));
        // The pauldron is a child of the arm, so it follows the arm's rotation. No field stores
        // it.
        arm.m_171599_(side + "_pauldron", CubeListBuilder.m_171558_()
                        // shoulder plate set slightly outward on the arm
                        .m_171514_(84, 42).m_171555_(left)
                        .m_171488_(-3.5f, -2.5f, -3.5f, 7.0f, 5.0f, 7.0f, new CubeDeformation(0.3f)),
                PartPose.m_171423_(0.6f * s, -0.8f, 0.0f, 0.0f, 0.0f, -0.3f * s));
        // The forearm pivots 8.5 down, near the bottom of the arm cube, which spans y -2 to 8.
        PartDefinition fore = arm.m_171599_(side + "_forearm", CubeListBuilder.m_171558_()
                        .m_171514_(66, 58).m_171555_(left)
                        .m_171488_(-2.5f, 0.0f, -2.5f, 5.0f, 8.0f, 5.0f, new CubeDeformation(0.1f))
                        .m_171514_(86, 58).m_171555_(left)
                        .m_171488_(-3.0f, 1.5f, -3.0f, 6.0f, 6.0f, 6.0f, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0.0f, 8.5f, 0.0f, left ? L_FORE : R_FORE, 0.0f, 0.0f));
        PartDefinition hand = fore.m_171599_(side + "_hand", CubeListBuilder.m_171558_()
                        .m_171555_(left).m_171514_(112, 42).m_171488_(-2.0f, 0.0f, -2.0f, 4.0f, 4.0f, 4.0f, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0f, 8.0f, 0.0f));
        // Only the right hand gets the handle and whip links, and the constructor relies on
        // finding them there.
        if (!left) {
            // the whip: a handle in the right hand, then a chain of links each
            // parented to the one before it
            PartDefinition link = hand.m_171599_("handle", CubeListBuilder.m_171558_()
                            .m_171514_(98, 6).m_171488_(-0.5f, -0.5f, -5.0f, 1.0f, 1.0f, 5.0f, new CubeDeformation(0.15f)),
                    PartPose.m_171419_(0.0f, 2.4f, 2.0f));
            // The first link sits at z -5, the far end of the handle cube (z -5 to 0). Each later
            // link sits at -6, which is a link's own length.
            float lz = -5.0f;
            for (int i = 0; i < WHIP_LINKS; i++) {
                // The value runs from -0.05 at i = 0 to -0.27 at i = 11. Because it applies to x
                // and y only, links thin toward the tip while keeping their length 6, so they
                // still meet end to end.
                float g = -0.05f - 0.22f * i / (WHIP_LINKS - 1); // links thin toward the tip
                link = link.m_171599_("whip" + i, CubeListBuilder.m_171558_()
                                .m_171514_(110, 6).m_171488_(-0.5f, -0.5f, -6.0f, 1.0f, 1.0f, 6.0f, new CubeDeformation(g, g, 0.0f)),
                        PartPose.m_171419_(0.0f, 0.0f, lz)); // each link starts at the end of the previous one
                lz = -6.0f;
            }
        }
    }

    /**
     * Builds the chain thigh, shin, cannon and hoof, with each segment pivoting at the end of the
     * one above it.
     */
    private static void leg(PartDefinition whole, String side, float s) {
        boolean left = s > 0.0f;
        // For the right leg, s = -1 gives the thigh pivot x -3.6 and a roll of +0.05.
        PartDefinition thigh = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
                        .m_171514_(0, 76).m_171555_(left)
                        .m_171488_(-3.0f, -1.0f, -3.0f, 6.0f, 9.0f, 6.0f, CubeDeformation.f_171458_),
                PartPose.m_171423_(3.6f * s, 0.0f, 0.5f, THIGH, 0.0f, -0.05f * s));
        PartDefinition shin = thigh.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
                        .m_171514_(24, 76).m_171555_(left)
                        .m_171488_(-2.5f, 0.0f, -2.5f, 5.0f, 8.0f, 5.0f, new CubeDeformation(0.1f)),
                PartPose.m_171423_(0.0f, 8.0f, 0.0f, SHIN, 0.0f, 0.0f));
        PartDefinition cannon = shin.m_171599_(side + "_cannon", CubeListBuilder.m_171558_()
                        .m_171514_(44, 76).m_171555_(left)
                        .m_171488_(-2.0f, 0.0f, -2.0f, 4.0f, 7.0f, 4.0f, new CubeDeformation(0.1f)),
                PartPose.m_171423_(0.0f, 7.5f, 0.0f, CANNON, 0.0f, 0.0f));
        cannon.m_171599_(side + "_hoof", CubeListBuilder.m_171558_()
                        .m_171514_(60, 76).m_171555_(left)
                        .m_171488_(-2.0f, 0.0f, -3.0f, 4.0f, 2.0f, 5.0f, new CubeDeformation(0.15f, 0.0f, 0.0f)),
                PartPose.m_171419_(0.0f, 6.6f, 0.0f));
    }

    /**
     * Returns the same root whose descendants setupAnim resets on each frame.
     */
    @Override public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(MaTianbaEntity ma, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // reset every part to its rest pose each frame
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The time offset passed here is the same one actionAge receives below.
        BossAnimator.animate(this, ma, ageInTicks - ma.f_19797_, MaTianbaAnimations::forAction, 3.0f);

        int action = ma.getAction();
        float age = ma.actionAge(ageInTicks - ma.f_19797_);

        // Idle and alive: walk cycle from limb swing, plus head gaze faded in
        // over the first ticks of the action (degrees to radians)
        if (action == 0 && ma.f_20919_ == 0) {
            m_267799_(MaTianbaAnimations.WALK, limbSwing, limbSwingAmount, 2.0f, 2.5f);
            // Yaw is clamped to ±40 degrees and ramped in over 6 ticks of the action. For example,
            // at age 3 and a yaw of 40, the result is 0.698 × 0.5 ≈ 0.35 rad.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40.0f, 40.0f) * 0.017453292f * Mth.m_14036_(age / 6.0f, 0.0f, 1.0f);
            // Pitch is clamped to ±20 degrees, and only 40% of it reaches the neck, using the same
            // ramp. At full ramp, 20 degrees gives ≈ 0.14 rad.
            neck.f_104203_ += Mth.m_14036_(headPitch, -20.0f, 20.0f) * 0.017453292f * 0.4f * Mth.m_14036_(age / 6.0f, 0.0f, 1.0f);
        }

        // Mane hangs against the torso's pitch and sways gently
        float idle = Mth.m_14031_(ageInTicks * 0.09f);
        // This reads the pitch after the animator has written it, so the flaps and mane react to
        // keyframed leaning.
        float lean = whole.f_104203_ + body.f_104203_; // pitch of the body
        float chestWorld = lean + chest.f_104203_;
        // This assigns rather than adds, which replaces the 0.1 pitch from createLayer. It cancels
        // the chest's world pitch: at rest, chestWorld = 0.12, so the mane gets 0.02 ± 0.04.
        mane.f_104203_ = -chestWorld + 0.14f + idle * 0.04f;
        // This is relative to the mane and is also assigned, giving 0.10 ± 0.05.
        mane2.f_104203_ = 0.10f + idle * 0.05f;
        mane.f_104205_ = idle * 0.03f;

        // front and back flaps counter the body pitch and lift clear of a swung thigh
        skirtFront.f_104203_ -= lean + Math.max(0f, -Math.min(rightThigh.f_104203_, leftThigh.f_104203_) + THIGH) * 0.8f;
        // The back flap mirrors this for a thigh swung back. A thigh at 0.15 gives 0.5 × 0.7 =
        // 0.35, which raises the back flap by that much.
        skirtBack.f_104203_ -= lean - Math.max(0f, Math.max(rightThigh.f_104203_, leftThigh.f_104203_) - THIGH) * 0.7f;
        // side flaps counter the pitch and spread outward with the thigh's roll
        skirtRight.f_104203_ -= lean;
        skirtLeft.f_104203_ -= lean;
        // abs() makes the thigh roll in either direction spread the flaps. Right adds and left
        // subtracts, matching their opposite rest rolls of ±0.1.
        skirtRight.f_104205_ += Math.abs(rightThigh.f_104205_) * 0.5f;
        skirtLeft.f_104205_ -= Math.abs(leftThigh.f_104205_) * 0.5f;

        // This runs last. It assigns every link angle and the handle pitch, replacing whatever the
        // animator gave those values.
        whip(action, age, ageInTicks);
    }

    // Blends each link between a coiled rest pose and an outstretched, rippling
    // lash by how far the whip is out for the current action.
    private void whip(int action, float age, float ageInTicks) {
        // whipOut, whipWave and whipSide all take the same action and age that setupAnim passed
        // in.
        float end = MaTianbaAnimations.whipOut(action, age);
        float flick = MaTianbaAnimations.whipWave(action, age);
        float swing = MaTianbaAnimations.whipSide(action, age);
        // Twelve links at this bend curl the coiled whip through about 6.03 rad, just short of a
        // full turn.
        float rest = 0.50265485f; // per-link bend of the coiled whip
        // As end grows from 0 to 1, the handle pitch goes from 0.9 to 1.45.
        handle.f_104203_ = Mth.m_14179_(end, 0.9f, 1.45f);
        for (int i = 0; i < WHIP_LINKS; i++) {
            // x runs from 0 at the link by the handle to 1 at the tip.
            float x = i / (float) (WHIP_LINKS - 1);
            // wave travelling along the chain, stronger toward the tip
            float wave = Mth.m_14031_(i * 0.75f - ageInTicks * 0.9f) * flick * (0.2f + 0.8f * x);
            // The sideways lean is 0.05 of the swing at the first link and grows to 0.17 at the
            // tip.
            float bias = swing * (0.05f + 0.12f * x); // tip trails the sideways swing
            // Coiled links bend by rest. When the whip is fully out, they carry half the wave plus
            // a slight 0.03 droop.
            whip[i].f_104203_ = Mth.m_14179_(end, rest, wave * 0.5f + 0.03f);
            whip[i].f_104204_ = Mth.m_14179_(end, 0.0f, wave + bias);
            // When coiled, each link gets a small roll jitter, offset in phase by its index. When
            // fully out, the roll is 0.
            whip[i].f_104205_ = Mth.m_14179_(end, 0.04f * Mth.m_14031_(ageInTicks * 0.05f + i), 0.0f);
        }
    }
}
