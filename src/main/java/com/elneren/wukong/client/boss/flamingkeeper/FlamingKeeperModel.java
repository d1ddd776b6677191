/*
 * Builds and poses the boss's blocky robed figure, which has a brimmed hat, wide sleeves, a bowl
 * in the right hand and short legs. createLayer defines the part tree on a 128×128 texture, and
 * arm and leg add one limb chain per side. The constructor then fetches the parts the pose code
 * needs by the same names, so the names in both places must match. Each frame, m_6973_ applies the
 * baked clip for the entity's action, adds walking and head look in action 0, then layers sway
 * onto the robe, hair, drapes and bowl to counter their parents' rotations.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperEntity;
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

public class FlamingKeeperModel extends HierarchicalModel<FlamingKeeperEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong",
                    "keeper_of_flaming_mountains"), "main");

    // rest arm poses (radians)
    static final float R_ARM = -0.26f;
    /**
     * R_FORE bends the right forearm about 66° at rest, far more than L_FORE's -0.22; arm() picks
     * the R_ or L_ pair by side.
     */
    static final float R_FORE = -1.15f;
    static final float L_ARM = -0.08f;
    static final float L_FORE = -0.22f;
    // outward tilt of the hat brim tiles
    static final float BRIM_TILT = 0.25f;

    private final ModelPart root;
    final ModelPart whole;
    final ModelPart body;
    final ModelPart chest;
    final ModelPart head;
    final ModelPart hat;
    final ModelPart rightArm;
    final ModelPart rightForearm;
    final ModelPart leftArm;
    final ModelPart leftForearm;
    final ModelPart bowl;
    final ModelPart rightThigh;
    final ModelPart leftThigh;
    private final ModelPart hairBack, rightStrand, leftStrand;
    private final ModelPart rightDrape, leftDrape;
    private final ModelPart robeFrontRight, robeFrontLeft, robeBack, robeSideRight, robeSideLeft, robeInner;
    private final ModelPart cords;

    /**
     * Each part is found by its path in createLayer; for example, head sits under whole, body,
     * chest and neck. Renaming or moving a part there means changing its lookup here too.
     */
    public FlamingKeeperModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        // neck is only passed through; the pose code never touches it directly.
        this.head = chest.m_171324_("neck").m_171324_("head");
        this.hat = head.m_171324_("hat");
        this.hairBack = head.m_171324_("hair_back");
        this.rightStrand = head.m_171324_("right_strand");
        this.leftStrand = head.m_171324_("left_strand");
        this.rightArm = chest.m_171324_("right_arm");
        this.leftArm = chest.m_171324_("left_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        // The sleeve is only passed through; its drape is kept because the pose code sets the
        // drape's pitch outright.
        this.rightDrape = rightForearm.m_171324_("right_sleeve").m_171324_("right_drape");
        this.leftDrape = leftForearm.m_171324_("left_sleeve").m_171324_("left_drape");
        // The bowl exists only on the right hand, because arm() adds it just when mirror is false.
        this.bowl = rightForearm.m_171324_("right_hand").m_171324_("bowl");
        this.robeFrontRight = body.m_171324_("robe_front_right");
        this.robeFrontLeft = body.m_171324_("robe_front_left");
        this.robeBack = body.m_171324_("robe_back");
        this.robeSideRight = body.m_171324_("robe_side_right");
        this.robeSideLeft = body.m_171324_("robe_side_left");
        this.robeInner = body.m_171324_("robe_inner");
        this.cords = body.m_171324_("cords");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
    }

    /**
     * Offsets are in model pixels with y pointing down, and each pose is relative to its parent.
     * whole sits 11 below the root, chest 3.5 above the waist, and neck 8 above the chest's pivot,
     * at the top of its 8-tall box.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation NONE = CubeDeformation.f_171458_;

        // whole has no cubes and serves only as a shared pivot, so both legs and the body move
        // together under it.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, 11, 0));

        // waist with the obi sash
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(48, 13).m_171488_(-4.5f, -3.5f, -2.5f, 9, 4, 5, NONE)
                        .m_171514_(76, 13).m_171488_(-4.5f, -2.0f, -2.5f, 9, 1, 5,
                                new CubeDeformation(0.30f, 0.15f, 0.30f)), // obi sash
                PartPose.f_171404_);
        // dangling obi cords
        body.m_171599_("cords", CubeListBuilder.m_171558_()
                        .m_171514_(120, 13).m_171488_(-1.1f, 0, -0.5f, 1, 5, 1, new CubeDeformation(-0.25f, 0, -0.25f))
                        .m_171514_(120, 13).m_171488_(0.1f, 0, -0.5f, 1, 5, 1, new CubeDeformation(-0.25f, 0, -0.25f)),
                PartPose.m_171419_(1.6f, -1.4f, -2.9f));

        // robe panels: two front, an inner, a back and two sides
        body.m_171599_("robe_front_right", CubeListBuilder.m_171558_()
                        .m_171514_(0, 36).m_171488_(-2, 0, -0.5f, 4, 12, 1, NONE),
                PartPose.m_171419_(-2.4f, 0.3f, -2.75f));
        // This panel reuses the right panel's texture region at 0,36, with m_171480_ applied
        // before its cube; robe_side_left does the same with region 30,36.
        body.m_171599_("robe_front_left", CubeListBuilder.m_171558_()
                        .m_171514_(0, 36).m_171480_().m_171488_(-2, 0, -0.5f, 4, 12, 1, NONE),
                PartPose.m_171419_(2.4f, 0.3f, -2.75f));
        body.m_171599_("robe_inner", CubeListBuilder.m_171558_()
                        .m_171514_(42, 36).m_171488_(-2, 0, -0.5f, 4, 12, 1, NONE),
                PartPose.m_171419_(0, 0.3f, -2.30f));
        // The back panel is 9 wide and 13 tall, so it spans the waist and hangs one pixel lower
        // than the 12-tall front and side panels.
        body.m_171599_("robe_back", CubeListBuilder.m_171558_()
                        .m_171514_(10, 36).m_171488_(-4.5f, 0, -0.5f, 9, 13, 1, NONE),
                PartPose.m_171419_(0, 0.3f, 2.75f));
        body.m_171599_("robe_side_right", CubeListBuilder.m_171558_()
                        .m_171514_(30, 36).m_171488_(-0.5f, 0, -2.5f, 1, 12, 5, NONE),
                PartPose.m_171419_(-4.7f, 0.3f, 0));
        body.m_171599_("robe_side_left", CubeListBuilder.m_171558_()
                        .m_171514_(30, 36).m_171480_().m_171488_(-0.5f, 0, -2.5f, 1, 12, 5, NONE),
                PartPose.m_171419_(4.7f, 0.3f, 0));

        // The chest has two 8×8×4 boxes in the same place; the second is inflated by 0.3 and uses
        // its own texture region as an outer layer.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                        .m_171514_(0, 13).m_171488_(-4, -8, -2, 8, 8, 4, NONE)
                        .m_171514_(24, 13).m_171488_(-4, -8, -2, 8, 8, 4, new CubeDeformation(0.3f)),
                PartPose.m_171419_(0, -3.5f, 0));

        PartDefinition neck = chest.m_171599_("neck", CubeListBuilder.m_171558_()
                        .m_171514_(24, 5).m_171488_(-1.5f, -2, -1.5f, 3, 2, 3, NONE),
                PartPose.m_171419_(0, -8, 0));

        PartDefinition head = neck.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-3, -7, -3, 6, 7, 6, NONE)
                        .m_171514_(24, 0).m_171488_(-2, -1.6f, -3.25f, 4, 2, 1,
                                new CubeDeformation(0, 0, -0.3f)),
                PartPose.m_171419_(0, -2, 0));
        // hair hanging down the back of the head
        head.m_171599_("hair_back",
                CubeListBuilder.m_171558_().m_171514_(36, 0).m_171488_(-3, 0, -0.5f, 6, 9, 1,
                        new CubeDeformation(0.05f, 0, 0)),
                PartPose.m_171423_(0, -5.5f, 3.0f, 0.12f, 0, 0));
        // side strands, one per side, mirrored
        head.m_171599_("right_strand", CubeListBuilder.m_171558_()
                        .m_171514_(50, 0).m_171488_(-0.5f, 0, -0.5f, 1, 10, 1, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(-2.75f, -4.0f, -1.6f, -0.08f, 0, 0.06f));
        head.m_171599_("left_strand", CubeListBuilder.m_171558_()
                        .m_171514_(50, 0).m_171480_().m_171488_(-0.5f, 0, -0.5f, 1, 10, 1, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(2.75f, -4.0f, -1.6f, -0.08f, 0, -0.06f));

        // hat: eight brim tiles fanned around the y axis, with a tassel on top
        PartDefinition hat = head.m_171599_("hat", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, -8, 0));
        // Each brim tile runs from x -4 to 4 and from z -10 to 0, so it reaches 10 out from the
        // hat's centre before rotation.
        final float brimInner = 4.0f, brimOuter = 10.0f;
        // The tiles are spaced i × π/4 apart around y; for example, i = 2 gives π/2. All eight
        // close the circle.
        for (int i = 0; i < 8; i++) {
            hat.m_171599_("brim" + i, CubeListBuilder.m_171558_()
                            .m_171514_(54, 0).m_171488_(-brimInner, -0.5f, -brimOuter, 2 * brimInner, 1, brimOuter,
                                    new CubeDeformation(0, -0.15f, 0)),
                    // tilted outward, spun around the y axis
                    PartPose.m_171430_(BRIM_TILT, i * (float) Math.PI / 4f, 0));
        }

        // tassel knot on top of the hat
        PartDefinition crown = hat.m_171599_("crown", CubeListBuilder.m_171558_()
                        .m_171514_(110, 0).m_171488_(-1, -1.6f, -1, 2, 2, 2, new CubeDeformation(-0.1f)),
                PartPose.m_171419_(0, -0.6f, 0));
        // curled tail of the tassel
        PartDefinition curl = crown.m_171599_("curl", CubeListBuilder.m_171558_()
                        .m_171514_(118, 0).m_171488_(-0.5f, -2.2f, -0.5f, 1, 2, 1, new CubeDeformation(-0.3f)),
                PartPose.m_171423_(0, -1.2f, 0, 0, 0, -0.25f));
        // Each curl segment pivots near the top of the one before and rolls further, by 1.10 and
        // then 1.20. With the shrinking deformations, this bends the tassel into a thinning hook.
        PartDefinition curl2 = curl.m_171599_("curl2", CubeListBuilder.m_171558_()
                        .m_171514_(118, 0).m_171488_(-0.5f, -1.8f, -0.5f, 1, 2, 1, new CubeDeformation(-0.33f)),
                PartPose.m_171423_(0, -1.8f, 0, 0, 0, 1.10f));
        curl2.m_171599_("curl3", CubeListBuilder.m_171558_()
                        .m_171514_(118, 0).m_171488_(-0.5f, -1.4f, -0.5f, 1, 2, 1, new CubeDeformation(-0.35f)),
                PartPose.m_171423_(0, -1.5f, 0, 0, 0, 1.20f));

        // A sign of -1 puts the right shoulder at x -5.3 and makes the roll +0.07; a sign of +1
        // mirrors both.
        arm(chest, "right", -1);
        arm(chest, "left", 1);
        leg(whole, "right", -1);
        leg(whole, "left", 1);
        // Every UV offset used above must fit inside this 128×128 texture.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * sign is -1 for the right side and +1 for the left. A positive sign sets mirror, which
     * selects the L_ rest angles, is passed to m_171555_ on each cube, and skips the bowl. The
     * chain runs arm, forearm, then sleeve and hand under the forearm, with the drape under the
     * sleeve.
     */
    private static void arm(PartDefinition chest, String side, float sign) {
        boolean mirror = sign > 0;
        PartDefinition arm = chest.m_171599_(side + "_arm", CubeListBuilder.m_171558_()
                        .m_171514_(0, 25).m_171555_(mirror).m_171488_(-1.5f, -1, -1.5f, 3, 6, 3, new CubeDeformation(0.1f)),
                PartPose.m_171423_(5.3f * sign, -7, 0, mirror ? L_ARM : R_ARM, 0, -0.07f * sign));
        PartDefinition fore = arm.m_171599_(side + "_forearm", CubeListBuilder.m_171558_()
                        .m_171514_(12, 25).m_171555_(mirror).m_171488_(-1.5f, 0, -1.5f, 3, 5, 3, new CubeDeformation(-0.15f)),
                PartPose.m_171423_(0, 5, 0, mirror ? L_FORE : R_FORE, 0, 0));
        // wide sleeve around the forearm
        PartDefinition sleeve = fore.m_171599_(side + "_sleeve", CubeListBuilder.m_171558_()
                        .m_171514_(24, 25).m_171555_(mirror).m_171488_(-2.5f, -0.6f, -2.5f, 5, 6, 5, new CubeDeformation(0, 0, 0)),
                PartPose.f_171404_);
        // drape panel hanging from the sleeve's hem
        sleeve.m_171599_(side + "_drape", CubeListBuilder.m_171558_()
                        .m_171514_(44, 25).m_171555_(mirror).m_171488_(-2.5f, 0, -0.5f, 5, 7, 1, CubeDeformation.f_171458_),
                PartPose.m_171419_(0, 4.8f, 2.0f));
        // visible hand
        PartDefinition hand = fore.m_171599_(side + "_hand", CubeListBuilder.m_171558_()
                        .m_171514_(56, 25).m_171555_(mirror).m_171488_(-1, 0, -1, 2, 3, 2, new CubeDeformation(-0.1f)),
                PartPose.m_171419_(0, 5, 0));
        // Only the right side (sign -1) reaches this branch, which is why the constructor reads
        // the bowl through right_hand.
        if (!mirror) {
            hand.m_171599_("bowl", CubeListBuilder.m_171558_()
                            .m_171514_(64, 25).m_171488_(-2, -3.5f, -1.5f, 4, 3, 3, CubeDeformation.f_171458_)
                            .m_171514_(78, 25).m_171488_(-1.5f, -4, -1.5f, 3, 4, 3, CubeDeformation.f_171458_)
                            .m_171514_(90, 25).m_171488_(-1.5f, -3.5f, -2, 3, 3, 4, CubeDeformation.f_171458_),
                    PartPose.m_171419_(0, 2.8f, -0.6f));
        }
    }

    /**
     * Thighs hang from whole rather than body, so pitch that a clip puts on body does not carry
     * the legs. Each hip sits 1.6 off centre, the shin starts 6 below the hip and the foot 5 below
     * the shin's top.
     */
    private static void leg(PartDefinition whole, String side, float sign) {
        boolean mirror = sign > 0;
        PartDefinition thigh = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
                        .m_171514_(0, 55).m_171555_(mirror).m_171488_(-1.5f, 0, -1.5f, 3, 6, 3, CubeDeformation.f_171458_),
                PartPose.m_171419_(1.6f * sign, 0.5f, 0));
        PartDefinition shin = thigh.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
                        .m_171514_(12, 55).m_171555_(mirror).m_171488_(-1, 0, -1, 2, 6, 2, new CubeDeformation(0.05f)),
                PartPose.m_171419_(0, 6, 0));
        shin.m_171599_(side + "_foot", CubeListBuilder.m_171558_()
                        .m_171514_(20, 55).m_171555_(mirror).m_171488_(-1, 0, -2.5f, 2, 2, 3, new CubeDeformation(0, -0.25f, 0)),
                PartPose.m_171419_(0, 5, 0));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * The order of steps matters: first m_233569_ runs on every part, then the clip, then walking
     * and head look, then secondary motion. The secondary motion reads rotations that the earlier
     * steps have just set.
     */
    @Override
    public void m_6973_(FlamingKeeperEntity k, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Each part gets m_233569_ before anything else, because most steps below adjust rotations
        // with += or -= rather than setting them.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // pt is whatever ageInTicks exceeds f_19797_ by, and it feeds both the animator and
        // actionAge.
        float pt = ageInTicks - k.f_19797_;

        // This runs first so that the walk, head look and counter-rotations below start from the
        // clip's pose.
        BossAnimator.animate(this, k, pt, FlamingKeeperAnimations::forAction, 4.0f);

        // walk cycle and head look only while in action 0 and not dying
        int act = k.getAction();
        // foot requires action 0 and a zero f_20919_, matching the rule in the comment above.
        boolean foot = act == 0 && k.f_20919_ == 0;
        if (foot) {
            float wf = 2.0f;
            m_267799_(FlamingKeeperAnimations.WALK, limbSwing, limbSwingAmount, wf, 2.5f);
            // head-turn toward the look target, blended in over the action's first ticks
            float hf = Mth.m_14036_(k.actionAge(pt) / 6.0f, 0, 1);
            // netHeadYaw is bounded to -45..45 through m_14036_ and then multiplied by π/180 to
            // give radians; 45 becomes about 0.785.
            float yaw = Mth.m_14036_(netHeadYaw, -45, 45) * 0.017453292f;
            head.f_104204_ += yaw * hf;
            // Pitch is bounded to ±25 and scaled by 0.6, so 25 gives about 0.262 rad, multiplied
            // by hf. At an action age of 3, hf is 0.5.
            head.f_104203_ += Mth.m_14036_(headPitch, -25, 25) * 0.017453292f * 0.6f * hf;
        }

        // ── code-driven secondary motion, layered ON TOP of the baked clips ──
        float sw = Mth.m_14031_(ageInTicks * 0.07f);
        float sw2 = Mth.m_14031_(ageInTicks * 0.11f + 1.3f);

        // Robe panels and cords hang from body, so subtracting this sum undoes the torso's lean.
        // For example, whole at 0.2 and body at 0.1 take 0.3 off each panel.
        float torsoPitch = whole.f_104203_ + body.f_104203_;

        // Hip/thigh force skirt motion. The front/back panels are pushed by the legs.
        float kneeSwingR = Math.max(0.0f, -rightThigh.f_104203_);
        float kneeSwingL = Math.max(0.0f, -leftThigh.f_104203_);
        // legSwing takes the larger positive thigh pitch; the back panel subtracts it with a minus
        // sign, so it rotates the opposite way to the front panels.
        float legSwing = Math.max(0.0f, Math.max(rightThigh.f_104203_, leftThigh.f_104203_));
        // Flying actions add a fixed extra swing to the front and back panels, plus an oscillation
        // on the back.
        float flightSwing = FlamingKeeperAnimations.flying(act) ? 1.0f : 0.0f;

        robeFrontRight.f_104203_ -= torsoPitch + kneeSwingR * 0.80f + flightSwing * 0.10f;
        robeFrontLeft.f_104203_ -= torsoPitch + kneeSwingL * 0.80f + flightSwing * 0.10f;
        // The inner panel follows whichever knee is higher, at a weaker 0.5.
        robeInner.f_104203_ -= torsoPitch + Math.max(kneeSwingR, kneeSwingL) * 0.50f;
        robeBack.f_104203_ -= torsoPitch - legSwing * 0.60f - flightSwing * 0.25f;

        robeSideRight.f_104203_ -= torsoPitch;
        robeSideLeft.f_104203_ -= torsoPitch;
        robeFrontRight.f_104205_ += sw * 0.025f;
        robeFrontLeft.f_104205_ -= sw * 0.025f;
        // Each side panel always flares outward by at least 0.03, plus half the magnitude of its
        // thigh's roll, mirrored on the left.
        robeSideRight.f_104205_ += 0.03f + sw2 * 0.02f + Math.abs(rightThigh.f_104205_) * 0.50f;
        robeSideLeft.f_104205_ -= 0.03f + sw2 * 0.02f + Math.abs(leftThigh.f_104205_) * 0.50f;
        // This oscillation runs at 0.20 per tick, faster than the others, and is zero unless
        // flightSwing is 1.
        robeBack.f_104203_ += sw2 * 0.02f + flightSwing * (0.06f * Mth.m_14031_(ageInTicks * 0.20f));

        // cords hang straight regardless of torso pitch
        cords.f_104203_ -= torsoPitch;

        // hair hangs against the head's world pitch, the back hair with a slight sway
        float spineBob = torsoPitch + chest.f_104203_;
        float hairBob = spineBob + head.f_104203_;
        // Because of the minus inside, the back hair gets +0.03 × sw, a sway on top of the
        // counter-rotation.
        hairBack.f_104203_ -= hairBob - sw * 0.03f;
        rightStrand.f_104203_ -= hairBob;
        leftStrand.f_104203_ -= hairBob;

        // drapes and bowl counter the forearm's world pitch; the bowl also counters part of the arm roll
        float rf = spineBob + rightArm.f_104203_ + rightForearm.f_104203_;
        float lf = spineBob + leftArm.f_104203_ + leftForearm.f_104203_;
        // The drapes are assigned rather than adjusted, which replaces any clip pitch, and they
        // rest 0.12 off vertical with opposite sways.
        rightDrape.f_104203_ = -rf + 0.12f + sw2 * 0.04f;
        leftDrape.f_104203_ = -lf + 0.12f - sw2 * 0.04f;
        // Setting the bowl to -rf cancels the forearm's total pitch so the bowl stays level. Its
        // roll cancels 80% of the combined arm and forearm roll.
        bowl.f_104203_ = -rf;
        bowl.f_104205_ = -(rightArm.f_104205_ + rightForearm.f_104205_) * 0.8f;
    }
}
