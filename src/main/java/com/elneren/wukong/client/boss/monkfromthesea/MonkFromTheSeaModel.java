/*
 * Defines and animates the client-side model of the sea monk boss. createLayer builds a named part
 * tree on a 512×256 texture: a box-less root piece offsets everything, with legs on it, and a
 * chain body, chest, head carries arms, cloth panels, hair, two eight-segment tentacle chains and
 * a seven-strand beard. The constructor looks up those same names to keep the parts it moves
 * later. Each frame m_6973_ applies m_233569_ to every part, then shared BossAnimator keyframes,
 * then the idle walk and head tracking, then MonkFromTheSeaTentacles.pose, and last hang, which
 * sets the loose pieces from the lean angles written before it.
 */
package com.elneren.wukong.client.boss.monkfromthesea;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaEntity;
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
 * Part fields are filled once in the constructor. The tentacles array is package-private so
 * MonkFromTheSeaTentacles can pose it.
 */
public class MonkFromTheSeaModel extends HierarchicalModel<MonkFromTheSeaEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "monk_from_the_sea"), "main");

    public static final float SCALE = 0.5F;
    /**
     * Segment count per tentacle chain; the r and tu tables in createLayer need at least this many
     * entries.
     */
    public static final int SEGMENTS = 8;
    /**
     * Length of each tentacle box. Children are offset by SEGMENT - 0.5 = 10.5, so consecutive
     * boxes overlap by half a unit.
     */
    public static final float SEGMENT = 11.0F;
    /**
     * Beard strand count. The spacing in createLayer divides by BEARD - 1, so at least two strands
     * are needed. The fan in hang centres on index 3, which is the middle only for seven strands.
     */
    public static final int BEARD = 7;

    /**
     * Rest pose: the root offset in model units and the part angles below, which are radians fed
     * to the part poses.
     */
    static final float HIPS_Y = -14.5F;
    static final float BODY_LEAN = 0.1F;
    static final float CHEST_LEAN = 0.25F;
    static final float HEAD_PITCH = -0.25F;
    static final float R_ARM_X = -0.15F, R_ARM_Z = 0.1F;
    static final float R_FOREARM = -0.35F;
    static final float L_ARM_X = -0.15F, L_ARM_Z = -0.1F;
    static final float L_FOREARM = -0.35F;
    static final float FINGERS = -0.6F;
    /**
     * THIGH is also the baseline hang measures stride against.
     */
    static final float THIGH = -0.2F, SHIN = 0.35F, FOOT = -0.15F;

    private final ModelPart root;
    public final ModelPart whole, body, chest, head;
    private final ModelPart skirtFront, robeTail;
    private final ModelPart hairBack, hairRight, hairLeft;
    private final ModelPart rightArm, rightForearm, leftArm, leftForearm;
    private final ModelPart rightThigh, leftThigh;
    /**
     * Indexed [side][segment]: side 0 is the right chain and side 1 the left, as in tentacleName.
     * Each segment is the child of the one before it.
     */
    final ModelPart[][] tentacles = new ModelPart[2][SEGMENTS];
    /**
     * Indexed [strand][section]: section 0 is the upper piece, and section 1 is its tip child.
     */
    private final ModelPart[][] beard = new ModelPart[BEARD][2];

    /**
     * Every name looked up here must match one created in createLayer, including the parent each
     * part was added under.
     */
    public MonkFromTheSeaModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.skirtFront = body.m_171324_("skirt_front");
        this.robeTail = body.m_171324_("robe_tail");
        this.hairBack = head.m_171324_("hair_back");
        this.hairRight = head.m_171324_("hair_right");
        this.hairLeft = head.m_171324_("hair_left");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
        for (int s = 0; s < 2; s++) {
            // Each later segment is nested in the previous one, not in the chest, so the walk
            // follows parent down the chain.
            ModelPart parent = chest.m_171324_(tentacleName(s, 0));
            tentacles[s][0] = parent;
            for (int i = 1; i < SEGMENTS; i++) {
                parent = parent.m_171324_(tentacleName(s, i));
                tentacles[s][i] = parent;
            }
        }
        for (int i = 0; i < BEARD; i++) {
            beard[i][0] = head.m_171324_("beard_" + i);
            beard[i][1] = beard[i][0].m_171324_("beard_" + i + "_tip");
        }
    }

    /**
     * For example, side 0 and i 3 give "tentacle_r3". Any side other than 0 yields the left
     * prefix.
     */
    static String tentacleName(int side, int i) {
        return (side == 0 ? "tentacle_r" : "tentacle_l") + i;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation d = CubeDeformation.f_171458_;

        // The root piece carries no boxes. The legs attach to it, not to body, so body's lean does
        // not tilt them.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, HIPS_Y, 0.0F));
        // Body stacks a 12-tall waist box above its pivot and an 18-tall lower robe below it, all
        // tilted by BODY_LEAN.
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-7.0F, -12.0F, -4.5F, 14.0F, 12.0F, 9.0F, d)
                        .m_171514_(46, 0).m_171488_(-7.5F, -3.0F, -5.0F, 15.0F, 4.0F, 10.0F, d)
                        .m_171514_(96, 0).m_171488_(-9.0F, 0.0F, -6.0F, 18.0F, 18.0F, 12.0F, d),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, BODY_LEAN, 0.0F, 0.0F));
        // cloth panels: the front skirt below the waist, the robe tail down the back
        body.m_171599_("skirt_front", CubeListBuilder.m_171558_()
                .m_171514_(156, 0).m_171488_(-6.0F, 0.0F, -0.5F, 12.0F, 20.0F, 1.0F, d), PartPose.m_171423_(0.0F, 1.0F, -6.6F, -BODY_LEAN, 0.0F, 0.0F));
        // The tail pivots near the top of the waist at the back (y -10, z 6.7). Its angle is
        // overwritten every frame in hang.
        body.m_171599_("robe_tail", CubeListBuilder.m_171558_()
                .m_171514_(182, 0).m_171488_(-7.0F, 0.0F, -0.5F, 14.0F, 16.0F, 1.0F, d), PartPose.m_171423_(0.0F, -10.0F, 6.7F, 0.05F, 0.0F, 0.0F));
        // The chest pivot sits at y -12, the top of body's 12-tall waist box.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                        .m_171514_(212, 0).m_171488_(-8.5F, -18.0F, -5.0F, 17.0F, 18.0F, 10.0F, d)
                        .m_171514_(266, 0).m_171488_(-9.5F, -18.5F, -6.0F, 6.0F, 19.0F, 12.0F, d)
                        .m_171514_(302, 0).m_171488_(3.5F, -18.5F, -6.0F, 6.0F, 19.0F, 12.0F, d)
                        .m_171514_(338, 0).m_171488_(-3.5F, -18.5F, 5.0F, 7.0F, 19.0F, 1.0F, d)
                        .m_171514_(354, 0).m_171488_(-3.5F, -22.0F, -4.0F, 7.0F, 5.0F, 7.0F, d),
                PartPose.m_171423_(0.0F, -12.0F, 0.0F, CHEST_LEAN, 0.0F, 0.0F));

        // chained tentacles hang off the back of the chest, thinning toward the tips
        int[] r = {8, 7, 7, 6, 5, 5, 4, 3};
        // U offsets on texture row 130. A square box of side r takes 4r columns of texture, so
        // each step is four times the previous side: 8 gives 32, 7 gives 28.
        int[] tu = {0, 32, 60, 88, 112, 132, 152, 168};
        for (int s = 0; s < 2; s++) {
            PartDefinition parent = chest;
            for (int i = 0; i < SEGMENTS; i++) {
                float rr = r[i];
                CubeListBuilder box = CubeListBuilder.m_171558_().m_171514_(tu[i], 130)
                        .m_171488_(-rr / 2.0F, 0.0F, -rr / 2.0F, rr, SEGMENT, rr, d);
                // the root segment sits at the upper back of the chest, each later one hangs off the previous
                PartPose pose = i == 0
                        ? PartPose.m_171419_(s == 0 ? -4.5F : 4.5F, -15.0F, 5.5F)
                        : PartPose.m_171419_(0.0F, SEGMENT - 0.5F, 0.0F);
                // Reassigning parent makes the next segment a child of this one, building the
                // chain.
                parent = parent.m_171599_(tentacleName(s, i), box, pose);
            }
        }
        // The head sits at y -21 on the chest, just above the 5-tall box that spans y -22 to -17.
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 40).m_171488_(-6.0F, -12.0F, -6.5F, 12.0F, 12.0F, 12.0F, d)
                        .m_171514_(48, 40).m_171488_(-5.5F, -16.0F, -3.5F, 11.0F, 6.0F, 11.0F, d)
                        .m_171514_(92, 40).m_171488_(-4.5F, -14.0F, 7.5F, 9.0F, 7.0F, 4.0F, d)
                        .m_171514_(118, 40).m_171488_(-6.5F, -8.0F, -7.5F, 13.0F, 2.0F, 2.0F, d)
                        .m_171514_(148, 40).m_171488_(-1.5F, -7.0F, -8.0F, 3.0F, 3.0F, 2.0F, d)
                        .m_171514_(158, 40).m_171488_(-5.5F, -2.0F, -7.5F, 11.0F, 4.0F, 9.0F, d)
                        .m_171514_(198, 40).m_171488_(-3.5F, -2.0F, -8.0F, 1.0F, 2.0F, 1.0F, d)
                        .m_171514_(198, 40).m_171488_(2.5F, -2.0F, -8.0F, 1.0F, 2.0F, 1.0F, d)
                        .m_171514_(202, 40).m_171488_(-7.2F, -6.0F, -2.0F, 1.0F, 4.0F, 4.0F, d)
                        .m_171514_(202, 40).m_171488_(6.2F, -6.0F, -2.0F, 1.0F, 4.0F, 4.0F, d),
                PartPose.m_171423_(0.0F, -21.0F, -2.0F, HEAD_PITCH, 0.0F, 0.0F));
        head.m_171599_("hair_back", CubeListBuilder.m_171558_()
                .m_171514_(212, 40).m_171488_(-6.0F, 0.0F, -1.0F, 12.0F, 18.0F, 2.0F, d), PartPose.m_171423_(0.0F, -10.0F, 6.0F, 0.1F, 0.0F, 0.0F));
        head.m_171599_("hair_right", CubeListBuilder.m_171558_()
                .m_171514_(240, 40).m_171488_(-1.0F, 0.0F, -3.0F, 2.0F, 16.0F, 6.0F, d), PartPose.m_171423_(-6.6F, -9.0F, 1.5F, 0.0F, 0.0F, 0.05F));
        head.m_171599_("hair_left", CubeListBuilder.m_171558_()
                .m_171514_(240, 40).m_171488_(-1.0F, 0.0F, -3.0F, 2.0F, 16.0F, 6.0F, d), PartPose.m_171423_(6.6F, -9.0F, 1.5F, 0.0F, 0.0F, -0.05F));
        // chin strands: two-section chains fanning off the lower face
        for (int i = 0; i < BEARD; i++) {
            // Spreads strands evenly over x -4 to 4 with a step of 8/6 ≈ 1.33: i 0 gives -4, i 3
            // gives 0, i 6 gives 4.
            float x = -4.0F + i * (8.0F / (BEARD - 1));
            // Outer strands sit further back to follow the face. The centre is at z -6.4, and x ±4
            // gives -5.2.
            float z = -6.4F + Math.abs(x) * 0.3F;
            PartDefinition parent = head.m_171599_("beard_" + i, CubeListBuilder.m_171558_()
                    .m_171514_(256, 40).m_171488_(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, d), PartPose.m_171419_(x, 1.5F, z));
            // the tip section is slightly thinner
            parent.m_171599_("beard_" + i + "_tip", CubeListBuilder.m_171558_()
                    .m_171514_(264, 40).m_171488_(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, new CubeDeformation(-0.3F)),
                    PartPose.m_171419_(0.0F, 8.6F, 0.0F));
        }
        // Sign -1 puts the right shoulder at x -10.5. The four builders are the upper arm,
        // forearm, hand and fingers.
        arm(chest, "right", -1.0F, R_ARM_X, R_ARM_Z,
                R_FOREARM, CubeListBuilder.m_171558_()
                        .m_171514_(0, 72).m_171488_(-2.5F, -1.5F, -2.5F, 5.0F, 17.0F, 5.0F, d)
                        .m_171514_(20, 72).m_171488_(-4.0F, -3.0F, -4.0F, 8.0F, 11.0F, 8.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 72).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 16.0F, 5.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(72, 72).m_171488_(-3.0F, 0.0F, -2.5F, 6.0F, 6.0F, 5.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(94, 72).m_171488_(-3.0F, 0.0F, -2.0F, 6.0F, 6.0F, 4.0F, d));
        arm(chest, "left", 1.0F, L_ARM_X, L_ARM_Z,
                L_FOREARM, CubeListBuilder.m_171558_()
                        .m_171514_(114, 72).m_171488_(-2.5F, -1.5F, -2.5F, 5.0F, 17.0F, 5.0F, d)
                        .m_171514_(134, 72).m_171488_(-4.0F, -3.0F, -4.0F, 8.0F, 11.0F, 8.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(166, 72).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 16.0F, 5.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(186, 72).m_171488_(-3.0F, 0.0F, -2.5F, 6.0F, 6.0F, 5.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(208, 72).m_171488_(-3.0F, 0.0F, -2.0F, 6.0F, 6.0F, 4.0F, d));

        // The legs hang from the root piece at x ±4.5.
        leg(whole, "right", -1.0F,
                // thigh, shin, and a foot with a toe cap
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 100).m_171488_(-3.0F, -1.0F, -3.0F, 6.0F, 18.0F, 6.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(24, 100).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 18.0F, 5.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 100).m_171488_(-3.0F, 0.0F, -6.0F, 6.0F, 4.0F, 9.0F, d)
                        .m_171514_(74, 100).m_171488_(-3.0F, 1.0F, -8.0F, 6.0F, 3.0F, 2.0F, d));
        leg(whole, "left", 1.0F,
                CubeListBuilder.m_171558_()
                        .m_171514_(90, 100).m_171488_(-3.0F, -1.0F, -3.0F, 6.0F, 18.0F, 6.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(114, 100).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 18.0F, 5.0F, d),
                CubeListBuilder.m_171558_()
                        .m_171514_(134, 100).m_171488_(-3.0F, 0.0F, -6.0F, 6.0F, 4.0F, 9.0F, d)
                        .m_171514_(164, 100).m_171488_(-3.0F, 1.0F, -8.0F, 6.0F, 3.0F, 2.0F, d));
        // The texture size must cover the highest offsets used, such as u 354 on the chest and v
        // 130 on the tentacles.
        return LayerDefinition.m_171565_(mesh, 512, 256);
    }

    /**
     * Chains arm, forearm, hand and fingers, with each joint 15.5 units down the previous piece
     * except the fingers at 5.5. Only arm and forearm are kept as fields; the hand and fingers
     * keep their layer pose.
     */
    private static void arm(PartDefinition chest, String s, float sign, float armRot, float armRz, float foreRot,
                            CubeListBuilder upper, CubeListBuilder fore, CubeListBuilder hand, CubeListBuilder fingers) {
        PartDefinition arm = chest.m_171599_(s + "_arm", upper,
                PartPose.m_171423_(10.5F * sign, -16.0F, 0.0F, armRot, 0.0F, armRz));
        PartDefinition forearm = arm.m_171599_(s + "_forearm", fore, PartPose.m_171423_(0.0F, 15.5F, 0.0F, foreRot, 0.0F, 0.0F));
        PartDefinition handPart = forearm.m_171599_(s + "_hand", hand, PartPose.m_171419_(0.0F, 15.5F, 0.0F));
        handPart.m_171599_(s + "_fingers", fingers, PartPose.m_171423_(0.0F, 5.5F, 0.0F, FINGERS, 0.0F, 0.0F));
    }

    /**
     * The thigh pivots at x 4.5 × sign, the shin 17 down and the foot 18 down, each bent by its
     * rest angle.
     */
    private static void leg(PartDefinition whole, String s, float sign, CubeListBuilder thigh, CubeListBuilder shin,
                            CubeListBuilder foot) {
        PartDefinition leg = whole.m_171599_(s + "_thigh", thigh,
                PartPose.m_171423_(4.5F * sign, 0.0F, 0.0F, THIGH, 0.0F, 0.0F));
        PartDefinition shinPart = leg.m_171599_(s + "_shin", shin,
                PartPose.m_171423_(0.0F, 17.0F, 0.0F, SHIN, 0.0F, 0.0F));
        shinPart.m_171599_(s + "_foot", foot, PartPose.m_171423_(0.0F, 18.0F, 0.0F, FOOT, 0.0F, 0.0F));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(MonkFromTheSeaEntity monk, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The fraction of the current tick: ageInTicks 120.4 with f_19797_ 120 gives 0.4.
        float partialTick = ageInTicks - monk.f_19797_;
        BossAnimator.animate(this, monk, partialTick, MonkFromTheSeaAnimations::forAction, 4.0F);

        // The walk cycle and head tracking apply only while getAction() is 0 and f_20919_ is zero.
        if (monk.getAction() == 0 && monk.f_20919_ == 0) {
            this.m_267799_(MonkFromTheSeaAnimations.WALK, limbSwing, limbSwingAmount, 2.0F, 2.5F);

            // fade head tracking in over the first ticks of the idle action
            float track = Mth.m_14036_(monk.actionAge(partialTick) / 6.0F, 0.0F, 1.0F);
            // Degrees are clamped and converted to radians (π/180). A yaw of 60 is clamped to 40,
            // about 0.70 rad at full track. Pitch is also scaled by 0.6 after its ±25 clamp.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40.0F, 40.0F) * 0.017453292F * track;
            head.f_104203_ += Mth.m_14036_(headPitch, -25.0F, 25.0F) * 0.017453292F * 0.6F * track;
        }

        // Runs after the animator and head tracking, and before hang.
        MonkFromTheSeaTentacles.pose(this, monk, partialTick, ageInTicks);
        // Must come last, because hang reads the final whole, body, chest and head angles.
        hang(ageInTicks, limbSwing, limbSwingAmount);
    }

    /** Gravity drop for the free pieces: everything hangs along the body's lean,
     *  swaying a touch with time. */
    private void hang(float ageInTicks, float limbSwing, float limbSwingAmount) {
        // Leans add up down the hierarchy. rootLean covers the parents of the cloth panels, and
        // topLean also covers the parents of the hair and beard.
        float rootLean = whole.f_104203_ + body.f_104203_;
        float topLean = rootLean + chest.f_104203_ + head.f_104203_;
        // Shared slow sway of ±0.05 rad, with a period of about 52 ticks (2π/0.12).
        float sway = Mth.m_14031_(ageInTicks * 0.12F) * 0.05F;

        // chin strands dangle: counter the head lean so they always point down,
        // and let each strand drift on its own rhythm
        for (int i = 0; i < BEARD; i++) {
            // i × 1.3 offsets each strand's phase so the strands don't move in unison.
            float flutter = Mth.m_14031_(ageInTicks * 0.2F + i * 1.3F);
            // Cancels 90% of the inherited lean. With topLean 0.3 the base is -0.27 + 0.15 =
            // -0.12, plus or minus 0.12 of flutter.
            beard[i][0].f_104203_ = -topLean * 0.9F + 0.15F + flutter * 0.12F;
            // (i - 3) × 0.05 fans the strands from -0.15 at i 0 to +0.15 at i 6, and the cosine
            // adds ±0.08 of drift.
            beard[i][0].f_104205_ = (i - 3.0F) * 0.05F + Mth.m_14089_(ageInTicks * 0.17F + i) * 0.08F;
            // the tip swings on its own relative to the upper section
            beard[i][1].f_104203_ = 0.1F + Mth.m_14031_(ageInTicks * 0.23F + i * 0.9F) * 0.25F;
            beard[i][1].f_104205_ = Mth.m_14089_(ageInTicks * 0.19F + i * 1.7F) * 0.2F;
        }
        // Hair cancels 85% of the lean. The back panel also gets a fixed 0.12 outward bias and the
        // full sway.
        hairBack.f_104203_ = -topLean * 0.85F + 0.12F + sway;
        // The side panels take opposite sway signs, so one swings forward while the other swings
        // back.
        hairRight.f_104203_ = -topLean * 0.85F + sway * 0.6F;
        hairLeft.f_104203_ = -topLean * 0.85F - sway * 0.6F;
        // The side hair counters half of the head's f_104205_ tilt around a ±0.05 splay.
        hairRight.f_104205_ = 0.05F - head.f_104205_ * 0.5F;
        hairLeft.f_104205_ = -0.05F - head.f_104205_ * 0.5F;

        // A backward lean adds extra flare: rootLean -0.2 gives 0.2 + 0.05 + 0.06 = 0.31, before
        // sway and limbSwingAmount × 0.3.
        robeTail.f_104203_ = -rootLean + 0.05F + Math.max(0.0F, -rootLean) * 0.3F + sway + limbSwingAmount * 0.3F;
        // thighs swung forward of their rest pose push the front cloth forward
        float stride = Math.min(0.0F, Math.min(rightThigh.f_104203_, leftThigh.f_104203_) - THIGH);
        // stride is never positive. A right thigh at -0.6 gives -0.6 - (-0.2) = -0.4, tilting the
        // skirt by -0.32, while thighs at or behind rest give 0.
        skirtFront.f_104203_ = -rootLean + stride * 0.8F + sway * 0.6F;
    }
}
