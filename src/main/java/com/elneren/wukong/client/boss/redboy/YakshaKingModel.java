/*
 * Defines and poses a horned, armed boss figure as a tree of named parts. createLayer builds the
 * tree (root, hips, waist, chest, neck, head, with arms, blades, spines, legs, mane and loin
 * pieces). The constructor then looks the same names back up under the same parents, so the two
 * must stay in step. Each m_6973_ call resets every part, then applies BossAnimator clips, then
 * the walk and head look (only when the action is 0), then sway, then regrow, in that order. The
 * socket methods replay the part chain into a PoseStack using whatever pose the latest m_6973_
 * left.
 */
package com.elneren.wukong.client.boss.redboy;

import com.elneren.wukong.boss.redboy.RedBoyEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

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
 * The Yaksha King model for the Red Boy boss: a hunched, horned figure with a
 * swaying mane, a loincloth and a segmented blade growing from each forearm.
 * The blades hide and regrow during the redraw actions.
 */
public class YakshaKingModel extends HierarchicalModel<RedBoyEntity> {
    public static final ModelLayerLocation LAYER =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "yaksha_king"), "main");

    /** Blade length in model units (all three segments together). */
    public static final float BLADE_LENGTH = 22f;

    /** Slight forward lean on the chest so the body is not stiffly vertical. */
    private static final float CHEST_HUNCH = 0.31415927f; // pi / 10
    /**
     * Chest and neck together lean about 0.524 rad forward, and HEAD_UP takes 0.454 of that back,
     * so at rest the head ends near 0.070 rad forward.
     */
    private static final float NECK_HUNCH = 0.20943952f;  // pi / 15
    /** Tilts the head back up against the chest and neck hunch. */
    private static final float HEAD_UP = -0.4537856f;     // -26 degrees

    /**
     * Holds the child named "root", not the part passed to the constructor; m_142109_ returns it,
     * and every socket chain starts from it.
     */
    private final ModelPart root;
    /**
     * Package-private and resolved once in the constructor, each pointing at a part inside the
     * tree that m_142109_ returns.
     */
    final ModelPart hips, waist, chest, neck, head, jaw,
            rightArm, rightForearm, rightHand, rightBlade,
            leftArm, leftForearm, leftHand, leftBlade,
            spineR, spineL, rightLeg, leftLeg, rightShin, leftShin;

    // Mane segments: back (+ tail), two sides, a forward pair anchored behind the
    // ears, and the crown-top pair; the loin pieces hang from the hips.
    private final ModelPart hairBack, hairBack2, hairBR, hairBL, hairR, hairL,
            hairTopR, hairTopL, loinFront, loinBack, loinR, loinL;

    /**
     * Each lookup names the parent the part was added to in createLayer, e.g. the blades hang from
     * the forearms, not the hands. A renamed or reparented part in createLayer must be changed
     * here too.
     */
    public YakshaKingModel(ModelPart root) {
        // The argument is the top of the tree, one level above the "root" part that createLayer
        // offsets to y 24.
        this.root = root.m_171324_("root");
        this.hips = this.root.m_171324_("hips");
        this.waist = this.hips.m_171324_("waist");
        this.chest = this.waist.m_171324_("chest");
        this.neck = this.chest.m_171324_("neck");
        this.head = this.neck.m_171324_("head");
        this.jaw = this.head.m_171324_("jaw");
        this.rightArm = this.chest.m_171324_("right_arm");
        this.rightForearm = this.rightArm.m_171324_("right_forearm");
        this.rightHand = this.rightForearm.m_171324_("right_hand");
        this.rightBlade = this.rightForearm.m_171324_("right_blade");
        this.leftArm = this.chest.m_171324_("left_arm");
        this.leftForearm = this.leftArm.m_171324_("left_forearm");
        this.leftHand = this.leftForearm.m_171324_("left_hand");
        this.leftBlade = this.leftForearm.m_171324_("left_blade");
        this.spineR = this.chest.m_171324_("spine_r");
        this.spineL = this.chest.m_171324_("spine_l");
        this.rightLeg = this.hips.m_171324_("right_leg");
        this.leftLeg = this.hips.m_171324_("left_leg");
        this.rightShin = this.rightLeg.m_171324_("right_shin");
        this.leftShin = this.leftLeg.m_171324_("left_shin");
        // hairBack2 hangs from hairBack, so it inherits that sheet's swing, and sway only adds its
        // own small lag on top.
        this.hairBack = this.head.m_171324_("hair_back");
        this.hairBack2 = this.hairBack.m_171324_("hair_back2");
        this.hairBR = this.head.m_171324_("hair_br");
        this.hairBL = this.head.m_171324_("hair_bl");
        this.hairR = this.head.m_171324_("hair_r");
        this.hairL = this.head.m_171324_("hair_l");
        this.hairTopR = this.head.m_171324_("hair_top_r");
        this.hairTopL = this.head.m_171324_("hair_top_l");
        // The loin pieces hang from hips rather than waist, so a waist lean does not reach them;
        // sway counters the lean by hand.
        this.loinFront = this.hips.m_171324_("loin_front");
        this.loinBack = this.hips.m_171324_("loin_back");
        this.loinR = this.hips.m_171324_("loin_r");
        this.loinL = this.hips.m_171324_("loin_l");
    }

    // Shorthands for cube inflation.
    private static CubeDeformation deform(float all) {
        return new CubeDeformation(all);
    }

    /**
     * The three-axis form lets a flat plate change in one axis only, e.g. the blades' deform(0, 0,
     * -0.1) touches only their depth.
     */
    private static CubeDeformation deform(float x, float y, float z) {
        return new CubeDeformation(x, y, z);
    }

    /**
     * Starts a fresh builder each call, so the result holds one cube unless more are chained onto
     * it, as the head does with its second cube.
     */
    private static CubeListBuilder box(int u, int v, float x, float y, float z, int w, int h, int d, CubeDeformation grow) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171488_(x, y, z, w, h, d, grow);
    }

    /**
     * Same as box with one extra builder step before the cube. Every positive-x twin in
     * createLayer uses this variant with the same texture offset as its negative-x partner built
     * with box.
     */
    private static CubeListBuilder boxM(int u, int v, float x, float y, float z, int w, int h, int d, CubeDeformation grow) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171480_().m_171488_(x, y, z, w, h, d, grow);
    }

    /**
     * Returns the whole part tree on a 128 by 128 texture. Part names here are the lookup keys
     * used by the constructor and by toSpineTip.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition world = mesh.m_171576_();

        // Root carries no cubes; its y offset of 24 and the hips' -24 cancel, so the hips pivot
        // sits at the model origin.
        PartDefinition root = world.m_171599_("root", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, 24, 0));

        // ---- core --------------------------------------------------------------

        PartDefinition hips = root.m_171599_("hips", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, -24, 0));

        // Waist sits under the torso.
        PartDefinition waist = hips.m_171599_("waist",
                box(92, 0, -3, -5, -2, 6, 5, 4, deform(0.0f)),
                PartPose.f_171404_);
        // Belt hugging the waist.
        waist.m_171599_("belt",
                box(92, 10, -3.5f, -1.6f, -2.5f, 7, 2, 5, deform(0.05f)),
                PartPose.f_171404_);
        // ---- chest --------------------------------------------------------------

        PartDefinition chest = waist.m_171599_("chest",
                box(54, 0, -6, -9, -3.5f, 12, 9, 7, deform(0.0f)),
                PartPose.m_171423_(0, -5, 0, CHEST_HUNCH, 0, 0));

        // The neck pivot at y -8.6 sits just under the chest box's top face at -9, so it rises out
        // of the shoulders.
        PartDefinition neck = chest.m_171599_("neck",
                box(40, 16, -2, -3, -2, 4, 3, 4, deform(0.0f)),
                PartPose.m_171423_(0, -8.6f, -1.2f, NECK_HUNCH, 0, 0));

        // The head holds two cubes: the main block and a second one at texture 22,16, inflated 0.1
        // in x and shrunk 0.2 in z.
        PartDefinition head = neck.m_171599_("head",
                box(0, 0, -3.5f, -8, -4.2f, 7, 8, 7, deform(0.0f))
                        .m_171514_(22, 16).m_171488_(-3.5f, -6.6f, -4.9f, 7, 2, 2, deform(0.1f, 0, -0.2f)),
                PartPose.m_171423_(0, -2.6f, 0, HEAD_UP, 0, 0));
        // A muzzle across the lower face.
        head.m_171599_("muzzle",
                box(102, 58, -3, -2.6f, -5.2f, 6, 2, 1, deform(0, 0, 0.1f)),
                PartPose.f_171404_);

        // The jaw pivot is 1.2 above the head pivot, so its box, which runs downward from 0,
        // overlaps the bottom of the head block.
        PartDefinition jaw = head.m_171599_("jaw",
                box(0, 16, -3, 0, -5, 6, 2, 5, deform(0.0f)),
                PartPose.m_171419_(0, -1.2f, 0.2f));
        // Tusks jutting up from the jaw.
        jaw.m_171599_("tusk_r",
                box(56, 16, -0.5f, -4, -0.5f, 1, 4, 1, deform(-0.05f)),
                PartPose.m_171423_(-2.5f, 0.6f, -4.3f, -0.4f, 0, -0.3f));
        // tusk_l copies tusk_r with its x offset and z rotation negated.
        jaw.m_171599_("tusk_l",
                boxM(56, 16, -0.5f, -4, -0.5f, 1, 4, 1, deform(-0.05f)),
                PartPose.m_171423_(2.5f, 0.6f, -4.3f, -0.4f, 0, 0.3f));
        // A mane cap over the crown.
        head.m_171599_("mane_cap",
                box(74, 58, -4, -8.7f, -1.6f, 8, 3, 6, deform(0.3f)),
                PartPose.f_171404_);

        // Branching horns, mirrored per side.
        for (int side = -1; side <= 1; side += 2) {
            // side -1 gives the "r" part at negative x, side +1 the "l" part at positive x.
            // Multiplying offsets and z rotations by side mirrors the pair, e.g. horn_r sits at x
            // -2.2 with z rotation -0.32, horn_l at 2.2 with 0.32.
            String s = side < 0 ? "r" : "l";
            PartDefinition horn = head.m_171599_("horn_" + s,
                    side < 0
                            ? box(60, 16, -1f, -8, -1f, 2, 8, 2, deform(-0.15f))
                            : boxM(60, 16, -1f, -8, -1f, 2, 8, 2, deform(-0.15f)),
                    PartPose.m_171423_(side * 2.2f, -7.4f, -2.4f, -0.35f, 0, side * 0.32f));
            // The tip pivots at -7.6 along the base horn's 8-unit length, so it starts just short
            // of the base's top and bends back by a further 0.42 rad.
            PartDefinition tip = horn.m_171599_("horn_" + s + "2",
                    side < 0
                            ? box(68, 16, -0.5f, -8, -0.5f, 1, 8, 1, deform(0.05f))
                            : boxM(68, 16, -0.5f, -8, -0.5f, 1, 8, 1, deform(0.05f)),
                    PartPose.m_171423_(0, -7.6f, 0, -0.42f, 0, -side * 0.1f));
            // A needle tip on the upper segment, and a fork off the base segment.
            tip.m_171599_("horn_" + s + "3",
                    side < 0
                            ? box(72, 16, -0.5f, -4, -0.5f, 1, 4, 1, deform(-0.12f))
                            : boxM(72, 16, -0.5f, -4, -0.5f, 1, 4, 1, deform(-0.12f)),
                    PartPose.m_171423_(0, -7.8f, 0, -0.35f, 0, side * 0.15f));
            // The fork leaves the base horn 5 units up, rotated +0.75 in x against the base's
            // -0.35, so it juts forward instead of back.
            horn.m_171599_("horn_" + s + "_branch",
                    side < 0
                            ? box(72, 16, -0.5f, -4, -0.5f, 1, 4, 1, deform(-0.05f))
                            : boxM(72, 16, -0.5f, -4, -0.5f, 1, 4, 1, deform(-0.05f)),
                    PartPose.m_171423_(0, -5, -0.3f, 0.75f, 0, side * 0.35f));
        }
        // ---- mane: a sheet hung from the top of the skull down the back of the head
        PartDefinition hairBack = head.m_171599_("hair_back",
                box(0, 58, -4.5f, 0, -0.5f, 9, 18, 1, deform(0.3f, 0, 0.1f)),
                PartPose.m_171423_(0, -7.6f, 3.2f, 0.35f, 0, 0));
        // ...and the lower run of the tail.
        hairBack.m_171599_("hair_back2",
                box(20, 58, -4.5f, 0, -0.5f, 9, 10, 1, deform(-0.2f, 0, 0)),
                PartPose.m_171423_(0, 17.6f, 0, 0.15f, 0, 0));
        // Two sides sweep out behind the head.
        head.m_171599_("hair_br",
                box(40, 58, -3, 0, -0.5f, 6, 16, 1, deform(0.1f, 0, 0)),
                PartPose.m_171423_(-2.7f, -7.4f, 2.4f, 0.4f, -0.55f, 0.4f));
        // Mirror of hair_br: x offset, y rotation and z rotation are all negated.
        head.m_171599_("hair_bl",
                boxM(40, 58, -3, 0, -0.5f, 6, 16, 1, deform(0.1f, 0, 0)),
                PartPose.m_171423_(2.7f, -7.4f, 2.4f, 0.4f, 0.55f, -0.4f));
        // ...a forward pair at the sides of the face.
        head.m_171599_("hair_r",
                box(54, 58, -1.5f, 0, -0.5f, 3, 13, 1, deform(0, 0, 0)),
                PartPose.m_171423_(-3.8f, -6.4f, -0.6f, -0.05f, 0.2f, 0.22f));
        // Mirror of hair_r. The 0.22 and -0.22 z rotations here are the same bases sway writes
        // back each frame.
        head.m_171599_("hair_l",
                boxM(54, 58, -1.5f, 0, -0.5f, 3, 13, 1, deform(0, 0, 0)),
                PartPose.m_171423_(3.8f, -6.4f, -0.6f, -0.05f, -0.2f, -0.22f));
        // ...and a crown-top pair.
        head.m_171599_("hair_top_r",
                box(62, 58, -2.5f, 0, -0.5f, 5, 10, 1, deform(0, 0, 0)),
                PartPose.m_171423_(-1.6f, -8.6f, -2.2f, 1.85f, -0.25f, 0));
        // The 1.85 x rotation of both crown pieces is repeated as the base in sway, so a change
        // here must be made there as well.
        head.m_171599_("hair_top_l",
                boxM(62, 58, -2.5f, 0, -0.5f, 5, 10, 1, deform(0, 0, 0)),
                PartPose.m_171423_(1.6f, -8.6f, -2.2f, 1.85f, 0.25f, 0));
        // Two back spines rising from the chest, each with a thinner tip segment.
        for (int side = -1; side <= 1; side += 2) {
            // Names built here ("spine_r", "spine_r2" and the l forms) are the ones the
            // constructor and toSpineTip look up.
            String s = side < 0 ? "r" : "l";
            PartDefinition spine = chest.m_171599_("spine_" + s,
                    side < 0
                            ? box(96, 27, -1f, -10, -1f, 2, 10, 2, deform(-0.2f))
                            : boxM(96, 27, -1f, -10, -1f, 2, 10, 2, deform(-0.2f)),
                    PartPose.m_171423_(side * 2.6f, -6.5f, 3f, -0.62f, 0, side * 0.22f));
            // The tip pivots 9.6 up the 10-unit base spine and leans back 0.55 against the base's
            // -0.62, so the pair curves upward.
            spine.m_171599_("spine_" + s + "2",
                    side < 0
                            ? box(104, 27, -0.5f, -10, -0.5f, 1, 10, 1, deform(-0.05f))
                            : boxM(104, 27, -0.5f, -10, -0.5f, 1, 10, 1, deform(-0.05f)),
                    PartPose.m_171423_(0, -9.6f, 0, 0.55f, 0, -side * 0.08f));
        }

        // ---- arms ----------------------------------------------------------------

        for (int side = -1; side <= 1; side += 2) {
            // The "right" and "left" prefixes must match the constructor's lookups of arm,
            // forearm, hand and blade parts.
            String s = side < 0 ? "right" : "left";
            // Only the positive-x (left) side takes the boxM and extra-step variants.
            boolean mirrored = side > 0;
            // Shoulders sit 7.3 to either side and 7.6 above the chest pivot, just past the chest
            // box's half-width of 6.
            PartDefinition arm = chest.m_171599_(s + "_arm",
                    mirrored
                            ? boxM(0, 27, -2, -1.5f, -2, 4, 11, 4, deform(-0.45f))
                            : box(0, 27, -2, -1.5f, -2, 4, 11, 4, deform(-0.45f)),
                    PartPose.m_171419_(side * 7.3f, -7.6f, 0));
            // The upper arm box runs from -1.5 to 9.5, so a forearm pivot at 9.0 overlaps it by
            // half a unit at the elbow.
            PartDefinition forearm = arm.m_171599_(s + "_forearm",
                    mirrored
                            ? boxM(16, 27, -2, 0, -2, 4, 11, 4, deform(-0.8f))
                            : box(16, 27, -2, 0, -2, 4, 11, 4, deform(-0.8f)),
                    PartPose.m_171419_(0, 9.0f, 0));

            // The optional extra step comes first, before the palm and all three finger cubes, so
            // one choice covers all four for the left hand.
            CubeListBuilder hand = (mirrored ? CubeListBuilder.m_171558_().m_171480_() : CubeListBuilder.m_171558_())
                    // Palm.
                    .m_171514_(32, 27).m_171488_(-2, 0, -2, 4, 3, 4, deform(-0.45f))
                    // Three fingers hanging below the palm.
                    .m_171514_(76, 16).m_171488_(-1.6f, 2.3f, -1.6f, 1, 3, 1, deform(-0.15f))
                    .m_171514_(76, 16).m_171488_(-0.5f, 2.5f, -1.8f, 1, 3, 1, deform(-0.15f))
                    .m_171514_(76, 16).m_171488_(0.6f, 2.3f, -1.6f, 1, 3, 1, deform(-0.15f));
            // The hand pivots 10.2 below the forearm pivot, inside the forearm's 11-unit box.
            forearm.m_171599_(s + "_hand", hand, PartPose.m_171419_(0, 10.2f, 0));

            // ---- blade: grown from the forearm, splayed slightly outward ----------
            PartDefinition blade = forearm.m_171599_(s + "_blade",
                    mirrored
                            ? boxM(0, 43, -0.5f, 0, -2, 1, 8, 4, deform(0, 0, -0.1f))
                            : box(0, 43, -0.5f, 0, -2, 1, 8, 4, deform(0, 0, -0.1f)),
                    PartPose.m_171423_(side * 1.5f, 7.0f, 0.6f, 0, 0, -side * 0.10f));
            // A narrower second segment off the tip, and a third beyond it.
            PartDefinition blade2 = blade.m_171599_(s + "_blade2",
                    mirrored
                            ? boxM(10, 43, -0.5f, 0, -1.5f, 1, 8, 3, deform(0, 0, -0.05f))
                            : box(10, 43, -0.5f, 0, -1.5f, 1, 8, 3, deform(0, 0, -0.05f)),
                    PartPose.m_171423_(0, 7.9f, -0.4f, -0.12f, 0, 0));
            // Segments are 8, 8 and 6 long, which gives BLADE_LENGTH of 22. Each child pivots at
            // 7.9, so neighbouring segments overlap by 0.1 and bend a little more at each joint.
            blade2.m_171599_(s + "_blade3",
                    mirrored
                            ? boxM(18, 43, -0.5f, 0, -1f, 1, 6, 2, deform(0, 0, -0.1f))
                            : box(18, 43, -0.5f, 0, -1f, 1, 6, 2, deform(0, 0, -0.1f)),
                    PartPose.m_171423_(0, 7.9f, -0.4f, -0.2f, 0, 0));
        }

        // ---- loincloth: front, back and side flaps hanging from the hips ---------
        hips.m_171599_("loin_front",
                box(74, 43, -3, 0, -0.5f, 6, 9, 1, deform(0, 0, -0.2f)),
                PartPose.m_171419_(0, -0.6f, -2.7f));
        // The back flap is one unit wider than the front (7 against 6).
        hips.m_171599_("loin_back",
                box(88, 43, -3.5f, 0, -0.5f, 7, 9, 1, deform(0, 0, -0.2f)),
                PartPose.m_171419_(0, -0.6f, 2.7f));
        // Side flaps are thin plates, 1 wide and 2 deep, hanging 8 units from just outside the
        // hip.
        hips.m_171599_("loin_r",
                box(104, 43, -0.5f, 0, -1, 1, 8, 2, deform(-0.1f, 0, -0.2f)),
                PartPose.m_171419_(-3.6f, -0.6f, -0.6f));
        // Mirror of loin_r in x, but placed at z +0.6 where loin_r sits at -0.6.
        hips.m_171599_("loin_l",
                boxM(104, 43, -0.5f, 0, -1, 1, 8, 2, deform(-0.1f, 0, -0.2f)),
                PartPose.m_171419_(3.6f, -0.6f, 0.6f));


        // ---- legs ----------------------------------------------------------------

        for (int side = -1; side <= 1; side += 2) {
            String s = side < 0 ? "right" : "left";
            // As with the arms, only the left side takes the mirrored builders.
            boolean mirrored = side > 0;
            PartDefinition leg = hips.m_171599_(s + "_leg",
                    mirrored
                            ? boxM(48, 27, -2, 0, -2, 4, 11, 4, deform(-0.4f))
                            : box(48, 27, -2, 0, -2, 4, 11, 4, deform(-0.4f)),
                    PartPose.m_171419_(side * 2.4f, 0, 0));
            // Shin with a kneecap in front.
            CubeListBuilder shin = (mirrored ? CubeListBuilder.m_171558_().m_171480_() : CubeListBuilder.m_171558_())
                    .m_171514_(64, 27).m_171488_(-1.5f, 0, -1.5f, 3, 11, 3, deform(-0.2f))
                    .m_171514_(86, 16).m_171488_(-1f, -0.6f, -2.3f, 2, 2, 1, deform(0));
            // The shin part is kept in a variable only so the foot can hang from it; the
            // constructor never looks the foot up.
            PartDefinition shinPart = leg.m_171599_(s + "_shin", shin, PartPose.m_171419_(0, 10.8f, 0));
            CubeListBuilder foot = (mirrored ? CubeListBuilder.m_171558_().m_171480_() : CubeListBuilder.m_171558_())
                    // Foot.
                    .m_171514_(76, 27).m_171488_(-2f, 0, -4f, 4, 2, 6, deform(-0.3f, 0, -0.2f))
                    // Three toes.
                    .m_171514_(80, 16).m_171488_(-1.8f, 1f, -5.6f, 1, 1, 2, deform(-0.1f))
                    .m_171514_(80, 16).m_171488_(-0.5f, 1f, -5.9f, 1, 1, 2, deform(-0.1f))
                    .m_171514_(80, 16).m_171488_(0.8f, 1f, -5.6f, 1, 1, 2, deform(-0.1f));
            // The foot pivots 11 below the shin pivot, at the bottom of the shin's 11-unit box,
            // and its toes reach forward past z -5.
            shinPart.m_171599_(s + "_foot", foot, PartPose.m_171419_(0, 11f, 0));
        }

        // Every texture offset above must fit this 128 by 128 sheet.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(RedBoyEntity boss, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Later steps add to or multiply current values (+=, *=), so every part is reset first and
        // values from the last frame do not build up.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // ageInTicks minus the entity's f_19797_ gives the part of a tick since the last update;
        // regrow receives the same value.
        BossAnimator.animate(this, boss, ageInTicks - boss.f_19797_, YakshaKingClips::clip, 4f);

        // With no action running, play the walk cycle and let the head follow the look direction.
        if (boss.getAction() == 0) {
            // The walk cycle only runs between actions; during an action the clips alone drive the
            // limbs.
            m_267799_(YakshaKingClips.WALK, limbSwing, limbSwingAmount, 1.3f, 2f);
            // Yaw is bounded to ±55 degrees, converted by Mth.f_14135_ and scaled by 0.7, then
            // added on top of the clip pose. E.g. a yaw of 80 becomes 55, then 38.5 degrees.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -55f, 55f) * Mth.f_14135_ * 0.7f;
            head.f_104203_ += Mth.m_14036_(headPitch, -35f, 35f) * Mth.f_14135_ * 0.7f;
        }

        // sway reads the rotations that the clips and walk just set on the waist, chest, neck,
        // head and legs, so it has to run after them.
        sway(ageInTicks, limbSwingAmount);
        // Runs last so its visibility and scale changes are not overwritten by earlier steps.
        regrow(boss, ageInTicks - boss.f_19797_);
    }

    /**
     * During actions 39 (right) and 40 (left) the blade is hidden from tick 12 to 15,
     * then regrows over five ticks from a sliver to full size.
     */
    private void regrow(RedBoyEntity boss, float partialTick) {
        int action = boss.getAction();
        float age = boss.actionAge(partialTick);
        // Both blades are shown on every call before the action test, so a hidden blade reappears
        // as soon as the action changes. Any bladeVisible(false) made before m_6973_ is undone
        // here.
        rightBlade.f_104207_ = true;
        leftBlade.f_104207_ = true;
        if (action != 39 && action != 40) return;
        // Action 39 acts on the right blade and 40 on the left.
        ModelPart blade = action == 39 ? rightBlade : leftBlade;
        if (age >= 12f && age < 15f) {
            blade.f_104207_ = false;
        } else if (age >= 15f) {
            // At age 15, (0)/5 is raised to the 0.05 floor, giving a 5% length and 52.5% width. At
            // 17.5 grow is 0.5: length ×0.5, width ×0.75. From 20 on, grow stays at 1 and the
            // blade is unchanged.
            float grow = Mth.m_14036_((age - 15f) / 5f, 0.05f, 1f);
            blade.f_233554_ *= grow; // sprout along its length
            blade.f_233553_ *= 0.5f + 0.5f * grow;
        }
    }

    /**
     * Secondary motion for the mane and loincloth, layered on after the clips have
     * posed the figure so it answers the body's tilt and gait: the back hair hangs
     * and lifts, sides and forward pair sway, crown tips bob, and the loin flaps
     * follow the legs.
     */
    private void sway(float age, float walking) {
        // Summing the chain's x rotations gives the head's total forward tilt. With only the
        // built-in hunches this is about 0.070.
        float pitch = waist.f_104203_ + chest.f_104203_ + neck.f_104203_ + head.f_104203_;
        // Bounded to -0.9..1.4, so a forward tilt of 1.2 gives a hang of -0.9, which pulls the
        // hair back against the lean.
        float hang = Mth.m_14036_(-pitch, -0.9f, 1.4f); // hair falls back as we lean forward
        // The 0.35 base matches hair_back's built-in x rotation. The sine adds ±0.05 over roughly
        // 90 ticks, and walking tips it up by walking × 0.25.
        hairBack.f_104203_ = 0.35f + hang + Mth.m_14031_(age * 0.07f) * 0.05f + walking * 0.25f;
        // No hang term here, because this child already inherits the parent sheet's tilt.
        hairBack2.f_104203_ = 0.15f + Mth.m_14031_(age * 0.07f + 0.9f) * 0.07f;
        // Cancels the head's full roll and half the chest's roll so the sheet keeps hanging
        // roughly downward.
        hairBack.f_104205_ = -head.f_104205_ - chest.f_104205_ * 0.5f + Mth.m_14031_(age * 0.05f) * 0.03f;
        // The 0.4 and 2.1 phase offsets keep the two side sheets from moving in lockstep.
        hairBR.f_104203_ = 0.4f + hang * 0.9f + Mth.m_14031_(age * 0.08f + 0.4f) * 0.06f + walking * 0.2f;
        hairBL.f_104203_ = 0.4f + hang * 0.9f + Mth.m_14031_(age * 0.08f + 2.1f) * 0.06f + walking * 0.2f;
        // The side hair splays outward with a slow sway.
        hairBR.f_104205_ = 0.4f + Mth.m_14031_(age * 0.06f + 1.0f) * 0.05f;
        // Mirror of hairBR's splay, with the base and the sway both negated.
        hairBL.f_104205_ = -0.4f - Mth.m_14031_(age * 0.06f + 2.0f) * 0.05f;
        // The forward pair takes 85% of the hang with a smaller ±0.04 drift; the 0.5 and 1.7
        // phases separate the two sides.
        hairR.f_104203_ = -0.05f + hang * 0.85f + Mth.m_14031_(age * 0.08f + 0.5f) * 0.04f;
        hairL.f_104203_ = -0.05f + hang * 0.85f + Mth.m_14031_(age * 0.08f + 1.7f) * 0.04f;
        // The forward pair counters the head's roll.
        hairR.f_104205_ = 0.22f - head.f_104205_ * 0.6f;
        hairL.f_104205_ = -0.22f - head.f_104205_ * 0.6f;
        // The crown tips follow the tilt and bob a fraction out of phase.
        hairTopR.f_104203_ = 1.85f + Mth.m_14036_(hang * 0.5f, -0.4f, 0.6f) + Mth.m_14031_(age * 0.09f) * 0.05f;
        hairTopL.f_104203_ = 1.85f + Mth.m_14036_(hang * 0.5f, -0.4f, 0.6f) + Mth.m_14031_(age * 0.09f + 1.3f) * 0.05f;

        // The loin flaps follow the legs and counter the waist lean.
        float lean = waist.f_104203_;
        float right = rightLeg.f_104203_;
        float left = leftLeg.f_104203_;
        // front is the most negative leg swing, or 0 if neither leg swings negative. back is the
        // largest leg swing plus half its shin, or 0. E.g. right -0.6, left 0.4 with left shin 0.5
        // gives front -0.6 and back 0.65.
        float front = Math.min(0f, Math.min(right, left));
        float back = Math.max(0f, Math.max(right + rightShin.f_104203_ * 0.5f, left + leftShin.f_104203_ * 0.5f));
        float breeze = Mth.m_14031_(age * 0.06f) * 0.04f;
        // The front flap follows the forward leg, limited to -1.5. The back flap takes 90% of
        // back, capped at 1.4 first (0.65 gives 0.585). Both offset 70% of the waist lean and move
        // opposite each other with the breeze.
        loinFront.f_104203_ = Math.max(-1.5f, front) - lean * 0.7f - breeze;
        loinBack.f_104203_ = Math.min(1.4f, back) * 0.9f - lean * 0.7f + breeze;
        loinR.f_104203_ = right * 0.6f - lean * 0.5f;
        // Each side flap only follows its leg's roll outward: positive z for the right, negative
        // for the left, plus a fixed 0.05 spread.
        loinR.f_104205_ = Math.max(0f, rightLeg.f_104205_) + 0.05f + breeze;
        loinL.f_104203_ = left * 0.6f - lean * 0.5f;
        loinL.f_104205_ = Math.min(0f, leftLeg.f_104205_) - 0.05f - breeze;
    }

    // ---- sockets: push this model's bone transforms into the PoseStack so
    // effects sit where the parts actually render ----

    void toChest(PoseStack stack) {
        // Parts are applied parent first, in the same order as the tree. The transforms come from
        // the parts' current values, so this reflects the pose left by the latest m_6973_.
        root.m_104299_(stack);
        hips.m_104299_(stack);
        waist.m_104299_(stack);
        chest.m_104299_(stack);
    }

    /**
     * Neck then head, on top of the chest chain, so the stack ends at the head pivot rather than
     * at any point on the face.
     */
    void toHead(PoseStack stack) {
        toChest(stack);
        neck.m_104299_(stack);
        head.m_104299_(stack);
    }

    /**
     * Ends at the pivot of the first blade segment only; the second and third segments are not
     * applied.
     */
    void toBlade(PoseStack stack, boolean right) {
        toChest(stack);
        (right ? rightArm : leftArm).m_104299_(stack);
        (right ? rightForearm : leftForearm).m_104299_(stack);
        (right ? rightBlade : leftBlade).m_104299_(stack);
    }

    /**
     * Ends at the hand pivot, 10.2 below the forearm pivot.
     */
    void toHand(PoseStack stack, boolean right) {
        toChest(stack);
        (right ? rightArm : leftArm).m_104299_(stack);
        (right ? rightForearm : leftForearm).m_104299_(stack);
        (right ? rightHand : leftHand).m_104299_(stack);
    }

    /**
     * The tip segment is looked up by name on each call, since no field holds it.
     */
    void toSpineTip(PoseStack stack, boolean right) {
        toChest(stack);
        ModelPart spine = right ? spineR : spineL;
        spine.m_104299_(stack);
        spine.m_171324_(right ? "spine_r2" : "spine_l2").m_104299_(stack);
        // 10 model units at 1/16 each is 0.625. The tip box runs from y 0 to -10, so this moves
        // the stack to its far end.
        stack.m_252880_(0, -10 * 0.0625f, 0);
    }

    /** Shows or hides one forearm blade. */
    void bladeVisible(boolean right, boolean visible) {
        (right ? rightBlade : leftBlade).f_104207_ = visible;
    }
}
