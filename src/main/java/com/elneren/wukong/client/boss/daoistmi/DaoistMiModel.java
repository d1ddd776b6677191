/*
 * Builds and animates a boss model with two swappable forms: a robed human whose head sits on a
 * hip, chest and neck chain, and a segmented worm (grub) attached to the same neck. createLayer
 * lays out the part tree, and the constructor fetches parts from that tree by the same names, so
 * the two must stay in step. Each frame m_6973_ runs m_233569_ on every part, lets BossAnimator
 * apply the clip for the current action, and then adds offsets. Those offsets cover walking, head
 * tracking, which form and props show, scale-ups, worm sway, and hanging cloth and hair. A
 * renderer reads flush() and calls renderHeadTinted to draw the head it hid.
 */
package com.elneren.wukong.client.boss.daoistmi;

import com.elneren.wukong.boss.daoistmi.DaoistMiEntity;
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

/**
 * Daoist Mi model. "whole" is the anchor of the rig; the human form (head) and the
 * worm form (grub) both hang from the neck and are swapped by visibility.
 */
public class DaoistMiModel extends HierarchicalModel<DaoistMiEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "daoist_mi"), "main");

    // rest pose rotations (radians)
    static final float BODY_LEAN = 0.04f;
    /**
     * These values repeat the literal rotations in createLayer and its helpers (body and chest
     * 0.04, head -0.06, forearm -0.55). m_6973_ sums BODY_LEAN, CHEST_LEAN, ARM_X and FOREARM as
     * the sleeves' rest baseline, so changing a pose literal without its constant makes the
     * sleeves swing at rest.
     */
    static final float CHEST_LEAN = 0.04f;
    static final float HEAD = -0.06f;
    static final float ARM_X = -0.1f;
    /**
     * Magnitude only: arm() rolls the arm by -0.10 times the side sign, giving +0.1 for the right
     * arm and -0.1 for the left.
     */
    static final float ARM_Z = 0.1f;
    static final float FOREARM = -0.55f;
    /**
     * Matches the 0.8 pitch of the sword part in sword().
     */
    static final float SWORD = 0.8f;
    /**
     * THIGH, SHIN and FOOT match leg(); SPREAD is the 0.08 roll size that the thigh (-0.08*d) and
     * the foot (+0.08*d) each sign by side.
     */
    static final float THIGH = -0.12f;
    static final float SHIN = 0.2f;
    static final float FOOT = -0.08f;
    static final float SPREAD = 0.08f;
    /**
     * GRUB_TILT, LOBE, DROOP_1, DROOP_2 and MOUTH_LIFT match the pitches of grub, grub_2, grub_3,
     * grub_4 and mouth in grub().
     */
    static final float GRUB_TILT = -0.4f;
    static final float LOBE = 1.35f;
    static final float DROOP_1 = 0.65f;
    static final float DROOP_2 = 0.5f;
    static final float MOUTH_LIFT = -0.85f;

    /**
     * Kept so m_142109_ can hand it back and renderHeadTinted can apply its transform first.
     */
    private final ModelPart root;

    // ===== whole -> body -> chest -> neck -> head tree =====
    public final ModelPart whole;
    public final ModelPart body;           // hip
    public final ModelPart chest;
    public final ModelPart neck;
    public final ModelPart head;

    // ===== worm form: parented under neck =====
    public final ModelPart grub;
    /** grub, grub_2, grub_3, grub_4 — worm segment pivots. */
    private final ModelPart[] grubSegments;
    /**
     * Child of grub_4, so it rides the whole bend of the segment chain.
     */
    private final ModelPart mouth;
    /**
     * Index order matters: m_6973_ subtracts the chew from [0] and adds it to [1].
     */
    private final ModelPart[] mandibles; // [0]=right, [1]=left

    // ===== skirt, hair and sleeve pieces (animated in setupAnim) =====
    private final ModelPart skirtFront, skirtBack, skirtRight, skirtLeft;
    private final ModelPart hairBack, lockRight, lockLeft;
    private final ModelPart sleeveRight, sleeveLeft;
    private final ModelPart gourd;

    // ===== hand-attached gear =====
    public final ModelPart sword;
    public final ModelPart stinger;        // has stinger_2/_3 children
    public final ModelPart egg;
    private final ModelPart fingers;

    /** Head flush strength, set in setupAnim and read by the renderer. */
    private float flush;

    /**
     * Every lookup below follows the same parent chain and names that createLayer builds. A part
     * renamed or moved to another parent there must be changed here too.
     */
    public DaoistMiModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body  = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.neck  = chest.m_171324_("neck");
        this.head  = neck.m_171324_("head");

        this.grub = neck.m_171324_("grub");
        // Listed from the neck outward, so the array index is also the depth; m_6973_ uses it as a
        // phase offset so that each segment sways out of step with its parent.
        this.grubSegments = new ModelPart[]{
                grub,
                grub.m_171324_("grub_2"),
                grub.m_171324_("grub_2").m_171324_("grub_3"),
                grub.m_171324_("grub_2").m_171324_("grub_3").m_171324_("grub_4"),
        };
        // grubSegments[3] is grub_4, the tip segment that carries the mouth.
        ModelPart grubFour = this.grubSegments[3];
        this.mouth = grubFour.m_171324_("mouth");
        this.mandibles = new ModelPart[]{mouth.m_171324_("right_mandible"),
                mouth.m_171324_("left_mandible")};

        this.skirtFront = body.m_171324_("skirt_front");
        this.skirtBack  = body.m_171324_("skirt_back");
        this.skirtRight = body.m_171324_("skirt_right");
        this.skirtLeft  = body.m_171324_("skirt_left");

        this.hairBack = head.m_171324_("hair_back");
        this.lockRight = head.m_171324_("right_lock");
        this.lockLeft  = head.m_171324_("left_lock");

        // Arms and forearms are only held as locals; m_6973_ fetches the arm and forearm again by
        // name to read their pitch.
        ModelPart rightArm = chest.m_171324_("right_arm");
        ModelPart rightFore = rightArm.m_171324_("right_forearm");
        this.sleeveRight = rightFore.m_171324_("right_sleeve");
        ModelPart leftArm = chest.m_171324_("left_arm");
        ModelPart leftFore = leftArm.m_171324_("left_forearm");
        this.sleeveLeft = leftFore.m_171324_("left_sleeve");

        this.gourd = body.m_171324_("gourd");

        // Both props of the right hand hang from the same part; m_6973_ toggles which one shows.
        ModelPart rightHand = rightFore.m_171324_("right_hand");
        this.sword = rightHand.m_171324_("sword");
        this.stinger = rightHand.m_171324_("stinger");
        ModelPart leftHand = leftFore.m_171324_("left_hand");
        this.egg = leftHand.m_171324_("egg");
        this.fingers = leftHand.m_171324_("fingers");
    }

    /**
     * Builds the whole rig in one tree under "whole". The helper methods attach the grub, the arms
     * (which return their hands), the hand props and the legs.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.m_171576_();

        // Shared CubeDeformation.f_171458_ for every box that has no deformation of its own.
        CubeDeformation nd = CubeDeformation.f_171458_;

        // A pivot with no cubes at y 10.8; body and both legs hang straight from it, so pitching
        // body tilts the torso and skirt but leaves the legs in place.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, 10.8f, 0f));

        // ---- body (hips) ----
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171488_(-4.0f, -5.0f, -2.5f, 8.0f, 5.0f, 5.0f, nd)
                // belt band around the waist
                .m_171514_(28, 16).m_171488_(-4.5f, -2.6f, -3.0f, 9.0f, 2.0f, 6.0f,
                        new CubeDeformation(-0.05f)),
                PartPose.m_171423_(0f, 0f, 0f, 0.04f, 0f, 0f));

        // gourd hanging at the right hip
        body.m_171599_("gourd", CubeListBuilder.m_171558_()
                .m_171514_(60, 16).m_171488_(-1.0f, 0.0f, -1.0f, 2.0f, 2.0f, 2.0f,
                        new CubeDeformation(-0.25f))
                .m_171514_(60, 22).m_171488_(-1.5f, 1.5f, -1.5f, 3.0f, 3.0f, 3.0f,
                        new CubeDeformation(-0.2f)),
                PartPose.m_171423_(-4.4f, -1.2f, -1.2f, 0f, 0f, 0.08f));

        // ---- skirt panels ----
        body.m_171599_("skirt_front", CubeListBuilder.m_171558_()
                .m_171514_(0, 42).m_171488_(-4.0f, 0f, -0.5f, 8.0f, 8.0f, 1.0f, nd),
                PartPose.m_171423_(0f, -0.6f, -2.6f, -0.04f, 0f, 0f));
        // One unit wider than the front panel and placed at z +2.6, the mirror of the front's
        // -2.6, so the two enclose the 5-deep hip box.
        body.m_171599_("skirt_back", CubeListBuilder.m_171558_()
                .m_171514_(20, 42).m_171488_(-4.5f, 0f, -0.5f, 9.0f, 8.0f, 1.0f, nd),
                PartPose.m_171423_(0f, -0.6f, 2.6f, -0.04f, 0f, 0f));
        body.m_171599_("skirt_right", CubeListBuilder.m_171558_()
                .m_171514_(42, 42).m_171488_(-0.5f, 0f, -2.5f, 1.0f, 7.0f, 5.0f, nd),
                PartPose.m_171423_(-4.2f, -0.6f, 0f, -0.04f, 0f, 0.06f));
        // Reuses the texture region of skirt_right, with m_171480_ applied before the box, and
        // mirrors the x offset and roll.
        body.m_171599_("skirt_left", CubeListBuilder.m_171558_()
                .m_171514_(42, 42).m_171480_().m_171488_(-0.5f, 0f, -2.5f, 1.0f, 7.0f, 5.0f, nd),
                PartPose.m_171423_(4.2f, -0.6f, 0f, -0.04f, 0f, -0.06f));

        // ---- chest ----
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(0, 28).m_171488_(-4.5f, -7.0f, -2.5f, 9.0f, 7.0f, 5.0f, nd),
                PartPose.m_171423_(0f, -5.0f, 0f, 0.04f, 0f, 0f));

        // ---- neck -> head tree ----
        PartDefinition neck = chest.m_171599_("neck", CubeListBuilder.m_171558_()
                .m_171514_(84, 0).m_171488_(-1.5f, -2.0f, -1.5f, 3.0f, 2.0f, 3.0f, nd),
                PartPose.m_171419_(0f, -6.6f, -0.2f));

        // The pivot sits 1.6 above the neck pivot; the face plate starts at z -3.6, 0.6 in front
        // of the shell's front face at -3.0, and its CubeDeformation inflates only along x.
        PartDefinition head = neck.m_171599_("head", CubeListBuilder.m_171558_()
                // head shell
                .m_171514_(0, 0).m_171488_(-3.0f, -7.0f, -3.0f, 6.0f, 7.0f, 6.0f, nd)
                // face plate in front of the head
                .m_171514_(26, 0).m_171488_(-3.0f, -6.8f, -3.6f, 6.0f, 7.0f, 1.0f,
                        new CubeDeformation(0.05f, 0f, 0f)),
                PartPose.m_171423_(0f, -1.6f, 0f, -0.06f, 0f, 0f));

        // topknot: the bun + hairpin
        PartDefinition topknot = head.m_171599_("topknot", CubeListBuilder.m_171558_()
                .m_171514_(70, 0).m_171488_(-1.5f, -3.0f, -1.5f, 3.0f, 3.0f, 3.0f,
                        new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0f, -6.6f, 0.6f, -0.15f, 0f, 0f));
        // A child of the topknot, so it follows the bun's -0.15 tilt plus its own yaw and roll.
        topknot.m_171599_("pin", CubeListBuilder.m_171558_()
                .m_171514_(70, 8).m_171488_(-3.0f, -0.5f, -0.5f, 6.0f, 1.0f, 1.0f,
                        new CubeDeformation(-0.3f)),
                PartPose.m_171423_(0f, -1.8f, 0f, 0f, 0.35f, -0.25f));

        // back hair
        head.m_171599_("hair_back", CubeListBuilder.m_171558_()
                .m_171514_(42, 0).m_171488_(-3.5f, 0f, -0.5f, 7.0f, 9.0f, 1.0f,
                        new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0f, -6.0f, 3.1f, 0.08f, 0f, 0f));

        // hair locks framing the face
        head.m_171599_("right_lock", CubeListBuilder.m_171558_()
                .m_171514_(60, 0).m_171488_(-1.0f, 0f, -1.0f, 2.0f, 12.0f, 2.0f,
                        new CubeDeformation(-0.35f)),
                PartPose.m_171423_(-2.8f, -3.4f, -1.8f, -0.05f, 0f, 0.06f));
        // Mirror of right_lock: the same texture region with m_171480_, x +2.8 and roll +0.06.
        head.m_171599_("left_lock", CubeListBuilder.m_171558_()
                .m_171514_(60, 0).m_171480_().m_171488_(-1.0f, 0f, -1.0f, 2.0f, 12.0f, 2.0f,
                        new CubeDeformation(-0.35f)),
                PartPose.m_171423_(2.8f, -3.4f, -1.8f, -0.05f, 0f, -0.06f));

        // ---- worm form under neck ----
        grub(neck);

        // ---- arms ----
        PartDefinition rightHand = arm(chest, "right", -1f);
        PartDefinition leftHand = arm(chest, "left", 1f);

        // ---- right hand props: sword and stinger ----
        sword(rightHand);
        // Sword and stinger both sit on the right hand at the same pivot height; only visibility
        // decides which is drawn.
        stinger(rightHand);

        // egg + fingers on the left hand
        leftHand.m_171599_("egg", CubeListBuilder.m_171558_()
                .m_171514_(40, 86).m_171488_(-1.5f, -1.5f, -1.5f, 3.0f, 3.0f, 3.0f,
                        new CubeDeformation(0.2f)),
                PartPose.m_171419_(0f, 3.2f, -0.8f));
        // The egg and fingers share the left hand, and m_6973_ shows at most one of them.
        leftHand.m_171599_("fingers", CubeListBuilder.m_171558_()
                .m_171514_(54, 60).m_171488_(-0.5f, 0f, -0.5f, 1.0f, 3.0f, 1.0f,
                        new CubeDeformation(-0.05f, 0f, -0.05f)),
                PartPose.m_171419_(0.2f, 2.6f, -0.4f));

        // ---- legs ----
        leg(whole, "right", -1f);
        leg(whole, "left", 1f);

        // The grub boxes use texture rows from 170 to past 200, so the sheet must be 256 by 256.
        return LayerDefinition.m_171565_(meshdefinition, 256, 256);
    }

    // ===========================================================
    // grub — the worm form body
    // ===========================================================
    private static void grub(PartDefinition neck) {
        // The whole worm tree; the constructor expects exactly these names: grub, grub_2, grub_3,
        // grub_4, mouth, right_mandible and left_mandible.
        CubeDeformation nd = CubeDeformation.f_171458_;

        // The base box is tilted -0.4 (GRUB_TILT) and placed just above and behind the neck pivot;
        // every later segment inherits this tilt.
        PartDefinition grub = neck.m_171599_("grub", CubeListBuilder.m_171558_()
                // main body
                .m_171514_(0, 170).m_171488_(-7.0f, -9.0f, -6.5f, 14.0f, 7.0f, 13.0f, nd)
                // upper rim
                .m_171514_(102, 170).m_171488_(-6.0f, -11.0f, -5.5f, 12.0f, 2.0f, 11.0f, nd)
                // crown
                .m_171514_(150, 170).m_171488_(-4.5f, -12.0f, -4.0f, 9.0f, 1.0f, 8.0f, nd)
                // bottom rim
                .m_171514_(186, 170).m_171488_(-6.0f, -2.0f, -5.5f, 12.0f, 2.0f, 11.0f, nd),
                PartPose.m_171423_(0f, -0.8f, 0.4f, -0.4f, 0f, 0f));
        // An 11 by 11 box yawed by π/4 overlaps the 14 by 13 main box at the corners, so from
        // above the outline looks closer to an octagon.
        grub.m_171599_("grub_round", CubeListBuilder.m_171558_()
                // second box turned 45° to round off the body
                .m_171514_(56, 170).m_171488_(-5.5f, -9.0f, -5.5f, 11.0f, 7.0f, 11.0f, nd),
                PartPose.m_171423_(0f, 0f, 0f, 0f, (float) Math.PI / 4f, 0f));

        // segmented worm body, each segment bending further forward
        PartDefinition g2 = grub.m_171599_("grub_2", CubeListBuilder.m_171558_()
                .m_171514_(0, 196).m_171488_(-6.0f, -5.0f, -5.0f, 12.0f, 7.0f, 10.0f, nd),
                PartPose.m_171423_(0f, -4.5f, -4.0f, 1.35f, 0f, 0f));
        // Pitches add up down the chain: 1.35 + 0.65 + 0.5 gives 2.5 radians of forward bend at
        // grub_4, before the mouth's -0.85 lifts the tip back.
        PartDefinition g3 = g2.m_171599_("grub_3", CubeListBuilder.m_171558_()
                .m_171514_(46, 196).m_171488_(-4.5f, -4.5f, -4.0f, 9.0f, 6.0f, 8.0f, nd),
                PartPose.m_171423_(0f, -4.0f, 0f, 0.65f, 0f, 0f));
        PartDefinition g4 = g3.m_171599_("grub_4", CubeListBuilder.m_171558_()
                .m_171514_(82, 196).m_171488_(-3.5f, -4.0f, -3.0f, 7.0f, 5.0f, 6.0f, nd),
                PartPose.m_171423_(0f, -3.8f, 0f, 0.5f, 0f, 0f));

        // mouth + hinged mandibles
        PartDefinition mouth = g4.m_171599_("mouth", CubeListBuilder.m_171558_()
                .m_171514_(82, 128).m_171488_(-2.5f, -2.0f, -2.5f, 5.0f, 2.0f, 5.0f, nd),
                PartPose.m_171423_(0f, -3.4f, 0f, -0.85f, 0f, 0f));

        // The mandibles sit at x -1.4 and +1.4 with rolls -0.35 and +0.35, so they splay outward
        // symmetrically; m_6973_ then moves them in opposite directions so they open and close
        // together.
        mouth.m_171599_("right_mandible", CubeListBuilder.m_171558_()
                .m_171514_(104, 128).m_171488_(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f,
                        new CubeDeformation(-0.05f)),
                PartPose.m_171423_(-1.4f, -1.6f, -1.6f, 0.5f, 0f, -0.35f));
        mouth.m_171599_("left_mandible", CubeListBuilder.m_171558_()
                .m_171514_(104, 128).m_171480_().m_171488_(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f,
                        new CubeDeformation(-0.05f)),
                PartPose.m_171423_(1.4f, -1.6f, -1.6f, 0.5f, 0f, 0.35f));
    }

    // ===========================================================
    // arm: upper (shoulder pivot) -> forearm -> hand; returns the hand
    // ===========================================================
    private static PartDefinition arm(PartDefinition chest, String side, float d) {
        // True only for the left side (d = 1); each box of that arm passes it to m_171555_.
        boolean mirror = d > 0f;
        CubeDeformation nd = CubeDeformation.f_171458_;

        // The shoulder pivot is 6.2 above the chest pivot, near the top of the 7-high chest box;
        // the roll -0.10*d tips each arm away from the body.
        PartDefinition upper = chest.m_171599_(side + "_arm", CubeListBuilder.m_171558_()
                .m_171514_(0, 60).m_171555_(mirror).m_171488_(-1.5f, -1.0f, -1.5f, 3.0f, 6.0f, 3.0f,
                        new CubeDeformation(0.2f)),
                PartPose.m_171423_(5.6f * d, -6.2f, 0f, -0.10f, 0f, -0.10f * d));

        // The elbow is 5 below the shoulder, and the -0.55 pitch is the FOREARM value used in the
        // sleeve baseline.
        PartDefinition fore = upper.m_171599_(side + "_forearm", CubeListBuilder.m_171558_()
                .m_171514_(14, 60).m_171555_(mirror).m_171488_(-2.0f, 0f, -2.0f, 4.0f, 6.0f, 4.0f,
                        new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0f, 5.0f, 0f, -0.55f, 0f, 0f));

        // sleeve hanging behind the forearm (animated)
        fore.m_171599_(side + "_sleeve", CubeListBuilder.m_171558_()
                .m_171514_(32, 60).m_171555_(mirror).m_171488_(-2.0f, 0f, -0.5f, 4.0f, 5.0f, 1.0f, nd),
                PartPose.m_171423_(0f, 4.6f, 1.6f, 0.25f, 0f, 0f));

        // Returned so that createLayer can hang the sword, stinger, egg and fingers on the hand.
        return fore.m_171599_(side + "_hand", CubeListBuilder.m_171558_()
                .m_171514_(44, 60).m_171555_(mirror).m_171488_(-1.0f, 0f, -1.0f, 2.0f, 3.0f, 2.0f, nd),
                PartPose.m_171419_(0f, 5.6f, 0f));
    }

    // ===========================================================
    // sword
    // ===========================================================
    private static void sword(PartDefinition hand) {
        // The blade runs from z -18.4 to -1.4, ahead of the grip, and the whole sword is pitched
        // 0.8 (SWORD) about the hand pivot.
        hand.m_171599_("sword", CubeListBuilder.m_171558_()
                // grip
                .m_171514_(0, 86).m_171488_(-0.5f, -0.5f, -1.0f, 1.0f, 1.0f, 4.0f,
                        new CubeDeformation(-0.1f))
                .m_171514_(12, 86).m_171488_(-1.5f, -0.5f, -1.6f, 3.0f, 1.0f, 1.0f,
                        new CubeDeformation(0.0f, -0.1f, -0.2f)) // crossguard
                // blade
                .m_171514_(0, 92).m_171488_(-0.5f, -0.5f, -18.4f, 1.0f, 1.0f, 17.0f,
                        new CubeDeformation(-0.36f, 0.05f, 0.0f)),
                PartPose.m_171423_(0f, 2.0f, -0.2f, 0.8f, 0f, 0f));
    }

    // ===========================================================
    // stinger — three tapering segments
    // ===========================================================
    private static void stinger(PartDefinition hand) {
        // Each child starts 0.4 inside the tip of its parent (at -8.6 on a 9-long box, and at -7.6
        // on an 8-long box). The pitches 0.40, 0.45 and 0.55 add up to a 1.4 radian curl.
        PartDefinition s1 = hand.m_171599_("stinger", CubeListBuilder.m_171558_()
                .m_171514_(0, 150).m_171488_(-1.5f, -1.5f, -9.0f, 3.0f, 3.0f, 9.0f,
                        new CubeDeformation(-0.2f)),
                PartPose.m_171423_(0f, 2.0f, 0f, 0.40f, 0f, 0f));
        PartDefinition s2 = s1.m_171599_("stinger_2", CubeListBuilder.m_171558_()
                .m_171514_(26, 150).m_171488_(-1.0f, -1.0f, -8.0f, 2.0f, 2.0f, 8.0f,
                        new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0f, 0f, -8.6f, 0.45f, 0f, 0f));
        s2.m_171599_("stinger_3", CubeListBuilder.m_171558_()
                .m_171514_(48, 150).m_171488_(-0.5f, -0.5f, -6.0f, 1.0f, 1.0f, 6.0f,
                        new CubeDeformation(0.05f)),
                PartPose.m_171423_(0f, 0f, -7.6f, 0.55f, 0f, 0f));
    }

    // ===========================================================
    // leg: thigh -> shin -> foot
    // ===========================================================
    private static void leg(PartDefinition whole, String side, float d) {
        // As in arm(), only the left leg (d = 1) is mirrored.
        boolean mirror = d > 0f;
        CubeDeformation nd = CubeDeformation.f_171458_;

        // Hip pivots sit 2.1 to each side of the whole pivot and are rolled by -0.08*d.
        PartDefinition thigh = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
                .m_171514_(0, 72).m_171555_(mirror).m_171488_(-2.0f, -0.5f, -2.0f, 4.0f, 7.0f, 4.0f, nd),
                PartPose.m_171423_(2.1f * d, 0f, 0f, -0.12f, 0f, -0.08f * d));

        // The knee is 6.2 down the thigh, and its +0.20 pitch bends back against the thigh's
        // -0.12.
        PartDefinition shin = thigh.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
                .m_171514_(18, 72).m_171555_(mirror).m_171488_(-1.5f, 0f, -1.5f, 3.0f, 6.0f, 3.0f, nd),
                PartPose.m_171423_(0f, 6.2f, 0f, 0.20f, 0f, 0f));

        // foot — toe toward -Z
        shin.m_171599_(side + "_foot", CubeListBuilder.m_171558_()
                .m_171514_(32, 72).m_171555_(mirror).m_171488_(-1.5f, 0f, -3.4f, 3.0f, 1.0f, 5.0f,
                        new CubeDeformation(0.05f)),
                PartPose.m_171423_(0f, 5.9f, -0.1f, -0.08f, 0f, 0.08f * d));
    }

    /**
     * Gives back the root passed to the constructor; m_6973_ and renderHeadTinted both start from
     * it.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /** 0..1 strength of the head flush, set during setupAnim. */
    public float flush() {
        // Holds the value from the last m_6973_ call; it is 0 unless action 10 is running in human
        // form past age 38.
        return flush;
    }

    /** Renders only the head with the given tint, following the body chain's transforms. */
    public void renderHeadTinted(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
                                 float r, float g, float b) {
        // Between m_85836_ and m_85849_, the transforms of root, whole, body, chest and neck are
        // applied from parent to child. Each step depends on the one before, so the head lands
        // where the full model would place it, with any swelling set in m_6973_.
        poseStack.m_85836_();
        this.root.m_104299_(poseStack);
        this.whole.m_104299_(poseStack);
        this.body.m_104299_(poseStack);
        this.chest.m_104299_(poseStack);
        this.neck.m_104299_(poseStack);
        // The head is shown only for this draw, because m_6973_ hides it during the flush.
        this.head.f_104207_ = true;
        this.head.m_104306_(poseStack, buffer, light, overlay, r, g, b, 1.0f);
        // Reset to false, the state that m_6973_ leaves while the flush runs; the r, g and b tint
        // is drawn at alpha 1.
        this.head.f_104207_ = false;
        poseStack.m_85849_();
    }

    @Override
    public void m_6973_(DaoistMiEntity mi, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Runs m_233569_ on every part under root first, because every step below adds to or
        // subtracts from the current values rather than assigning them.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The difference between ageInTicks and mi.f_19797_ is passed on as partialTick to
        // actionAge and to BossAnimator.
        float partialTick = ageInTicks - mi.f_19797_;
        boolean worm = mi.isWorm();
        int action = mi.getAction();
        float age = mi.actionAge(partialTick);

        // The form matters here: forAction gets the worm flag, so one action number can pick
        // different clips for each form.
        BossAnimator.animate(this, mi, partialTick, a -> DaoistMiAnimations.forAction(a, worm), 4f);
        // Added after the animator runs, so the spin stacks on top of whatever the clip set.
        whole.f_104204_ += DaoistMiAnimations.spin(action, age);

        // no action and alive: walk cycle and head tracking; the worm looks with the grub
        if (action == 0 && mi.f_20919_ == 0) {
            // The worm walk and the human walk are chosen by the same worm flag that sets
            // visibility below.
            m_267799_(worm ? DaoistMiAnimations.WORM_WALK : DaoistMiAnimations.WALK,
                    limbSwing, limbSwingAmount, 2f, 2.5f);
            // Tracking fades in over the first 6 units of action age: at age 3, track is 0.5.
            float track = Mth.m_14036_(age / 6f, 0f, 1f);
            ModelPart look = worm ? grub : head;
            // Yaw is clamped to ±40 degrees and converted to radians by the π/180 factor; pitch is
            // clamped to ±25 degrees and halved. For example, yaw 60 at track 0.5 adds 40 ×
            // 0.01745 × 0.5 ≈ 0.35.
            look.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292f * track;
            look.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292f * 0.5f * track;
        }

        // human form shows the head, worm form the grub
        head.f_104207_ = !worm;
        grub.f_104207_ = worm;
        // sword is dropped during action 10; the worm uses the stinger instead
        sword.f_104207_ = !worm && !(action == 10 && age > 6f);
        // The sword needs two conditions: human form, and not past age 6 in action 10.
        stinger.f_104207_ = worm;
        // egg held during action 1 and part of action 10; otherwise the fingers show
        boolean carry = (action == 1 && age < 44f)
                || (action == 10 && age > 12f && age < 34f);
        // Example: at age 20 in action 10, 12 < 20 < 34, so the egg shows and the fingers hide.
        egg.f_104207_ = carry;
        // The fingers also stay hidden in worm form, so a worm shows neither fingers nor egg
        // unless carry is true.
        fingers.f_104207_ = !carry && !worm;

        // Cleared on every call, so flush() only reports a value during the branch below.
        flush = 0f;
        // The human and worm phases below use different age windows; only one can run, since worm
        // decides which.
        if (action == 10) {
            // At age 38, s is about 1 ± 0.03; by age 55, the ramp is full and s is about 1.45 ±
            // 0.03. The same s goes into all three of the head's f_233553_, f_233554_ and
            // f_233555_ fields, so the head grows evenly.
            if (!worm && age > 38f) {
                // head swells up with a small pulse
                float s = 1f + Mth.m_14036_((age - 38f) / 17f, 0f, 1f) * 0.45f
                        + Mth.m_14031_(ageInTicks * 2.3f) * 0.03f;
                head.f_233553_ = s; head.f_233554_ = s; head.f_233555_ = s;
                // Ramps faster than the swell: 0.5 at age 43 and full at 48.
                flush = Mth.m_14036_((age - 38f) / 10f, 0f, 1f);
                head.f_104207_ = false; // drawn tinted by the renderer instead
            }
            // s stays at 0.35 (plus the wobble) up to age 55, is about 0.675 at 68.5, and reaches
            // 1.0 at 82; after that, this branch no longer runs.
            if (worm && age < 82f) {
                // grub grows in from a smaller size
                float s = 0.35f + 0.65f * Mth.m_14036_((age - 55f) / 27f, 0f, 1f)
                        + Mth.m_14031_(ageInTicks * 1.7f) * 0.03f;
                grub.f_233553_ = s; grub.f_233554_ = s; grub.f_233555_ = s;
            }
        }

        // worm segments sway, mandibles chew
        if (worm) {
            // The phases i*0.90 and i*1.30 make each segment lag the one before it, and since the
            // segments are nested, the small swings add up toward the tip.
            for (int i = 0; i < grubSegments.length; i++) {
                grubSegments[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.08f + i * 0.90f) * 0.035f;
                grubSegments[i].f_104205_ += Mth.m_14031_(ageInTicks * 0.06f + i * 1.30f) * 0.030f;
            }
            // mandibles move in opposite directions
            float chew = Mth.m_14031_(ageInTicks * 0.35f) * 0.08f;
            // With chew of 0.08, the right mandible's roll drops by 0.08 while the left's rises by
            // 0.08.
            mandibles[0].f_104205_ -= chew;
            mandibles[1].f_104205_ += chew;
            // The mouth pitch uses its own, slower frequency, so it does not stay in sync with the
            // chew.
            mouth.f_104203_ += Mth.m_14031_(ageInTicks * 0.2f) * 0.04f;
        }

        // skirts hang against the body lean and swing with the stride
        float bodyPitch = whole.f_104203_ + body.f_104203_ - 0.04f; // lean vs rest
        // bodyPitch removes the 0.04 rest lean of body (whole rests at 0), so it is zero at rest
        // and the panels keep their built pose. Example: a body pitch of 0.54 gives 0.5, and
        // skirtFront loses 0.45. The clamp to -1.2..1.4 caps the swing.
        skirtFront.f_104203_ -= Mth.m_14036_(bodyPitch, -1.2f, 1.4f) * 0.9f;
        skirtBack.f_104203_ -= Mth.m_14036_(bodyPitch, -1.2f, 1.4f) * 0.7f;
        skirtRight.f_104203_ -= Mth.m_14036_(bodyPitch, -1.2f, 1.4f) * 0.85f;
        skirtLeft.f_104203_ -= Mth.m_14036_(bodyPitch, -1.2f, 1.4f) * 0.85f;
        // The stride signal keeps its sign for the gourd's side swing; the skirts use its absolute
        // value, so the front kicks out and the back tucks in on either step.
        float hemLag = limbSwingAmount * Mth.m_14031_(limbSwing * 0.6662f * 0.8f);
        skirtFront.f_104203_ += Math.abs(hemLag) * 0.35f + Mth.m_14031_(ageInTicks * 0.09f) * 0.02f;
        skirtBack.f_104203_ -= Math.abs(hemLag) * 0.25f;

        // hair hangs against the head's lean
        float headPitch2 = whole.f_104203_ + body.f_104203_ + chest.f_104203_ + neck.f_104203_ + head.f_104203_ - 0.02f;
        // The rest pitches in createLayer for whole, body, chest, neck and head are 0, 0.04, 0.04,
        // 0 and -0.06, summing to 0.02, so headPitch2 is zero at rest and the hair only moves for
        // lean added by animation.
        hairBack.f_104203_ -= headPitch2 * 0.8f;
        hairBack.f_104203_ += Mth.m_14031_(ageInTicks * 0.07f) * 0.03f + limbSwingAmount * 0.12f;
        lockRight.f_104203_ -= headPitch2 * 0.85f;
        lockLeft.f_104203_ -= headPitch2 * 0.85f;
        lockRight.f_104205_ += Mth.m_14031_(ageInTicks * 0.08f) * 0.04f;
        lockLeft.f_104205_ -= Mth.m_14031_(ageInTicks * 0.08f + 0.7f) * 0.04f;
        // The gourd swings forward and back with the front skirt's 0.9 factor on bodyPitch, and
        // from side to side with the signed hemLag.
        gourd.f_104203_ -= Mth.m_14036_(bodyPitch, -1.2f, 1.4f) * 0.9f;
        gourd.f_104205_ += hemLag * 0.2f;

        // sleeves hang against the arm reach
        ModelPart rArm = chest.m_171324_("right_arm");
        // The sleeve code reads the arm and forearm pitches through fresh lookups by name, since
        // no fields hold those parts.
        ModelPart lArm = chest.m_171324_("left_arm");
        // -0.57, which is what rReach and lReach add up to when the chain is at rest, so each
        // sleeve moves only by how far its arm reaches past that.
        float lunge = BODY_LEAN + CHEST_LEAN + ARM_X + FOREARM; // rest reach of the arm chain
        // Sums every pitch from whole down to the forearm, so a lean of the torso counts as reach
        // just like raising the arm.
        float rReach = chest.f_104203_ + body.f_104203_ + whole.f_104203_ + rArm.f_104203_
                + rArm.m_171324_("right_forearm").f_104203_;
        float lReach = chest.f_104203_ + body.f_104203_ + whole.f_104203_ + lArm.f_104203_
                + lArm.m_171324_("left_forearm").f_104203_;
        // Example: if the right arm is raised so that rReach is -1.57, the difference is -1.0 and
        // the sleeve pitch grows by 0.7, so the sleeve keeps hanging down.
        sleeveRight.f_104203_ -= (rReach - lunge) * 0.7f;
        sleeveLeft.f_104203_ -= (lReach - lunge) * 0.7f;
    }
}
