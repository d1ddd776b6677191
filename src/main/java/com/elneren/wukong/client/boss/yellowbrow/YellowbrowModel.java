package com.elneren.wukong.client.boss.yellowbrow;

import com.elneren.wukong.boss.yellowbrow.YellowbrowEntity;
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
 * The armored Yellowbrow character model.
 * <p>
 * Layout (units = 1/16 block):
 * <pre>
 * root (no cubes)
 *   ├── mace_extend          ← invisible slot; its x offset stretches maceHead + joints
 *   └── body  @ (0, 24, 0)
 *        ├── waist  @ (0, -24, 0)     — anchor + waist
 *        │    ├── chest  @ (0, -16, 0)    — torso + arms
 *        │    │    ├── neck  @ (0, -12, -1)  — neck stub
 *        │    │    │    └── head  @ (0, -1, 0)
 *        │    │    │         └── beard @ (0, 1, -4.4)
 *        │    │    │              └── beard_tip @ (0, 7.5, -0.4)
 *        │    │    └── cape @ (0, -13, 10.4)
 *        │    │         └── cape_lower @ (0, 30, 0.1)
 *        │    ├── skirt_front @ (0, 3.5, -9)     ← reacts to thigh swing
 *        │    └── skirt_back  @ (0, 3.5,  9)     ← reacts to thigh swing
 *        ├── right_thigh @ (-6.5, -24, 0)
 *        │    └── right_shin
 *        └── left_thigh  @ ( 6.5, -24, 0)
 *             └── left_shin
 * </pre>
 */
public class YellowbrowModel extends HierarchicalModel<YellowbrowEntity> {

    /**
     * The namespace and path here, plus "main", identify this mesh; the renderer's lookup must use
     * this same location.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "yellowbrow"), "main");

    /**
     * Texture width and height in px. Every UV offset below must fit inside a 256 × 256 sheet.
     */
    public static final int TEX = 256;

    /**
     * One chain link length in px, used for both each rod cube's length and the spacing between
     * segments. stretchMace also uses it as the base of its scale.
     */
    private static final float JOINT = 11.0f;

    // ---- Parts ----
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart waist;
    private final ModelPart chest;
    private final ModelPart head;
    private final ModelPart beardTip;
    private final ModelPart cape;
    private final ModelPart capeLower;
    private final ModelPart skirtFront;
    private final ModelPart skirtBack;
    private final ModelPart sashTail;
    private final ModelPart rightArm;
    private final ModelPart rightForearm;
    private final ModelPart rightHand;
    private final ModelPart leftArm;
    private final ModelPart leftForearm;
    private final ModelPart leftHand;
    // accessories — animate as passive cloth/hanging gear:
    private final ModelPart sleeveR;     // right forearm upper sleeve
    private final ModelPart sleeveL;     // left forearm upper sleeve
    private final ModelPart ornamentR;   // right wrist ornament
    private final ModelPart ornamentL;   // left wrist ornament
    private final ModelPart mace;
    private final ModelPart[] joints = new ModelPart[3];
    private final ModelPart[] rods = new ModelPart[3];
    private final ModelPart maceHead;
    private final ModelPart maceExtend;
    private final ModelPart sack;        // left hand 酒囊 — sways while walking, held presented on action 17
    private final ModelPart rightThigh;
    private final ModelPart leftThigh;
    private final ModelPart rightShin;
    private final ModelPart leftShin;
    private final ModelPart rodR;
    private final ModelPart rodL;
    private final ModelPart rodC;

    /**
     * Set true in action 17 so {@link #cloth} keeps the sack's animated pose instead of
     * replacing its rotation with the default passive sway.
     */
    private boolean sackHeldOut;

    /**
     * Every name looked up here must match one given in createLayer; a missing or renamed part
     * breaks this constructor.
     */
    public YellowbrowModel(ModelPart root) {
        this.root         = root;
        this.body         = root.m_171324_("body");
        this.maceExtend   = root.m_171324_("mace_extend");
        this.waist        = body.m_171324_("waist");
        this.chest        = waist.m_171324_("chest");
        this.head         = chest.m_171324_("neck").m_171324_("head");
        this.beardTip     = head.m_171324_("beard").m_171324_("beard_tip");
        this.cape         = chest.m_171324_("cape");
        this.capeLower    = cape.m_171324_("cape_lower");
        this.skirtFront   = waist.m_171324_("skirt_front");
        this.skirtBack    = waist.m_171324_("skirt_back");
        this.sashTail     = waist.m_171324_("sash_tail");
        this.rightArm     = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand    = rightForearm.m_171324_("right_hand");
        this.sleeveR      = rightForearm.m_171324_("sleeve_r");
        this.ornamentR    = rightForearm.m_171324_("ornament_r");
        this.leftArm      = chest.m_171324_("left_arm");
        this.leftForearm  = leftArm.m_171324_("left_forearm");
        this.leftHand     = leftForearm.m_171324_("left_hand");
        this.sleeveL      = leftForearm.m_171324_("sleeve_l");
        this.ornamentL    = leftForearm.m_171324_("ornament_l");
        this.sack         = leftHand.m_171324_("sack");
        this.mace         = rightHand.m_171324_("mace");
        ModelPart seg = mace.m_171324_("seg1");
        // joints[i] is seg(i+1) and rods[i] is rod(i+1). The i < 2 guard stops before asking for a
        // seg4, which createLayer never defines.
        for (int i = 0; i < 3; i++) {
            joints[i] = seg;
            rods[i]   = seg.m_171324_("rod" + (i + 1));
            if (i < 2) seg = seg.m_171324_("seg" + (i + 2));
        }
        // joints[2] is seg3, the only segment that carries mace_head.
        this.maceHead     = joints[2].m_171324_("mace_head");
        this.rightThigh   = body.m_171324_("right_thigh");
        this.leftThigh    = body.m_171324_("left_thigh");
        this.rightShin    = rightThigh.m_171324_("right_shin");
        this.leftShin     = leftThigh.m_171324_("left_shin");
        // The halo itself is not stored; only its three rods are animated.
        ModelPart halo    = chest.m_171324_("halo");
        this.rodR         = halo.m_171324_("rod_r");
        this.rodL         = halo.m_171324_("rod_l");
        this.rodC         = halo.m_171324_("rod_c");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation d = CubeDeformation.f_171458_;

        // This part has no cubes and a zero pose. Clips use only its x offset, which stretchMace
        // reads as the chain extension in px.
        root.m_171599_("mace_extend", CubeListBuilder.m_171558_(), PartPose.f_171404_);

        // body — pivot at y=24; the waist's local pose brings the final pivot back to (0, 0, 0).
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, 24, 0));

        // waist sits ON the pelvis; chest above (收腰 narrow belt) ----
        PartDefinition waist = body.m_171599_("waist", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-13.0f, -19.0f, -10.0f, 26.0f, 20.0f, 20.0f)
                // front chest protection plate (胸甲)
                .m_171514_(96, 117).m_171481_(-10.0f, -16.0f, -13.0f, 20.0f, 14.0f, 3.0f)
                // side armor rims
                .m_171514_(80, 40).m_171481_(-15.0f, -15.0f, -7.0f, 2.0f, 12.0f, 14.0f)
                .m_171514_(80, 40).m_171480_().m_171481_(13.0f, -15.0f, -7.0f, 2.0f, 12.0f, 14.0f).m_171555_(false)
                // 下摆 — lower garment edge
                .m_171514_(0, 69).m_171481_(-12.0f, -3.0f, -9.0f, 24.0f, 7.0f, 18.0f)
                .m_171514_(112, 40).m_171481_(-13.5f, -2.0f, -11.0f, 27.0f, 4.0f, 21.0f)
                .m_171514_(132, 162).m_171481_(-2.5f, 2.0f, -10.0f, 5.0f, 5.0f, 1.0f),
                PartPose.m_171419_(0, -24, 0));   // local; final world = (0, 0, 0)

        // sash hanging tail
        waist.m_171599_("sash_tail", CubeListBuilder.m_171558_()
                .m_171514_(186, 117).m_171481_(-1.5f, 0.0f, -0.5f, 3.0f, 15.0f, 1.0f)
                .m_171514_(126, 137).m_171481_(1.0f, 0.0f, -0.2f, 2.0f, 12.0f, 1.0f),
                PartPose.m_171419_(-4, 1, -11));

        // outer skirt panels — two separate clothing volumes that clear the thighs.
        waist.m_171599_("skirt_front", CubeListBuilder.m_171558_()
                .m_171514_(80, 151).m_171481_(-9.0f, 0.0f, -1.0f, 18.0f, 9.0f, 1.0f),
                PartPose.m_171419_(0, 3.5f, -9.0f));
        // The back panel's cube starts at z = 0 and the front one at z = -1, so each extends away
        // from the body from its pivot.
        waist.m_171599_("skirt_back", CubeListBuilder.m_171558_()
                .m_171514_(156, 137).m_171481_(-9.0f, 0.0f, 0.0f, 18.0f, 10.0f, 1.0f),
                PartPose.m_171419_(0, 3.5f, 9.0f));

        // chest sits ON the waist.
        PartDefinition chest = waist.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(0, 40).m_171481_(-12.0f, -12.0f, -8.0f, 24.0f, 13.0f, 16.0f)
                .m_171514_(206, 151).m_171481_(-10.0f, -10.0f, -10.0f, 20.0f, 7.0f, 2.0f)
                // shoulder plates (护甲肩) sitting on the arm roots.
                .m_171514_(0, 94).m_171481_(-16.0f, -14.0f, -9.0f, 10.0f, 5.0f, 18.0f)
                .m_171514_(0, 94).m_171480_().m_171481_(6.0f, -14.0f, -9.0f, 10.0f, 5.0f, 18.0f).m_171555_(false)
                .m_171514_(194, 137).m_171481_(-6.0f, -13.0f, 3.0f, 12, 4, 7).m_171555_(false)
                // leading armor edges on top of the shoulder plates.
                .m_171514_(156, 94).m_171481_(-9.5f, -14.6f, -9.3f, 4, 2, 18)
                .m_171514_(156, 94).m_171480_().m_171481_(5.5f, -14.6f, -9.3f, 4, 2, 18),
                PartPose.m_171419_(0, -16, 0));

        // collar.r / collar.l — slim cloth strips that start at the chest's upper-front edge,
        // tilt a little outward and hang down over the shoulder line.
        chest.m_171599_("collar_r", CubeListBuilder.m_171558_()
                .m_171514_(144, 94).m_171481_(-2.0f, 0.0f, -1.0f, 4.0f, 19.0f, 2.0f),
                PartPose.m_171423_(-7.5f, -13.0f, -8.60f, -0.05f, 0.0f, 0.22f));
        chest.m_171599_("collar_l", CubeListBuilder.m_171558_()
                .m_171514_(144, 94).m_171480_().m_171481_(-2.0f, 0.0f, -1.0f, 4.0f, 19.0f, 2.0f).m_171555_(false),
                PartPose.m_171423_(7.5f, -13.0f, -8.60f, -0.05f, 0.0f, -0.22f));

        // front garment detail (front = -Z): flat bead rows riding in front of the chest and waist.
        chest.m_171599_("beads_upper", CubeListBuilder.m_171558_()
                .m_171514_(28, 162).m_171481_(-7.0f, 0.0f, 0.0f, 14.0f, 8.0f, 0.0f),
                PartPose.m_171419_(0, -11.0f, -10.30f));
        chest.m_171599_("beads_middle", CubeListBuilder.m_171558_()
                .m_171514_(76, 162).m_171481_(-6.0f, 0.0f, 0.0f, 12.0f, 6.0f, 0.0f),
                PartPose.m_171423_(0, -3.0f, -10.30f, -0.50f, 0.0f, 0.0f));
        waist.m_171599_("beads_lower", CubeListBuilder.m_171558_()
                .m_171514_(132, 137).m_171481_(-6.0f, 0.0f, 0.0f, 12.0f, 12.0f, 0.0f),
                PartPose.m_171419_(0, -16.20f, -13.30f));

        // neck stub (8×3×8 block bridging the gap between chest top and head)
        PartDefinition neck = chest.m_171599_("neck", CubeListBuilder.m_171558_()
                .m_171514_(0, 151).m_171481_(-4.0f, -2.0f, -4.0f, 8, 3, 8),
                PartPose.m_171419_(0, -12, -1));

        // head — 11×11×11 block sitting ON the neck stub.
        PartDefinition head = neck.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(60, 94).m_171481_(-5.5f, -11.0f, -6.0f, 11.0f, 11.0f, 11.0f)
                // 双眉 — brow bar across the face
                .m_171514_(12, 171).m_171481_(-5.5f, -8.5f, -6.8f, 11.0f, 2.0f, 1.0f)
                // nose, then the two side pieces
                .m_171514_(176, 162).m_171481_(-1.5f, -6.2f, -7.6f, 3.0f, 3.0f, 2.0f)
                .m_171514_(168, 162).m_171481_(-6.5f, -7.0f, -1.5f, 1.0f, 3.0f, 3.0f).m_171555_(false)
                .m_171514_(168, 162).m_171480_().m_171481_(5.5f, -7.0f, -1.5f, 1.0f, 3.0f, 3.0f).m_171555_(false)
                // snarling muzzle mouth
                .m_171514_(186, 162).m_171481_(-4.5f, -3.7f, -7.3f, 9.0f, 2.0f, 2.0f)
                .m_171514_(194, 117).m_171481_(-6.0f, -4.5f, -6.6f, 12.0f, 6.0f, 9.0f),
                PartPose.m_171419_(0, -1, 0));

        // hanging chin beard — short drooped 长须 hanging below mouth
        PartDefinition beard = head.m_171599_("beard", CubeListBuilder.m_171558_()
                .m_171514_(0, 137).m_171481_(-4.5f, 0.0f, -3.0f, 9.0f, 8.0f, 6.0f),
                PartPose.m_171419_(0, 1, -4.4f));
        beard.m_171599_("beard_tip", CubeListBuilder.m_171558_()
                .m_171514_(32, 151).m_171481_(-3.5f, 0.0f, -2.5f, 7.0f, 6.0f, 5.0f),
                PartPose.m_171419_(0, 7.5f, -0.4f));

        // angled brow ridges over the eyes.
        head.m_171599_("brow_r", CubeListBuilder.m_171558_()
                .m_171514_(208, 162).m_171481_(-6.5f, -1.0f, -1.5f, 7.0f, 2.0f, 2.0f),
                PartPose.m_171423_(-2.2f, -8.3f, -6.9f, 0.0f, 0.15f, -0.32f));
        head.m_171599_("brow_l", CubeListBuilder.m_171558_()
                .m_171514_(208, 162).m_171480_().m_171481_(-0.5f, -1.0f, -1.5f, 7.0f, 2.0f, 2.0f).m_171555_(false),
                PartPose.m_171423_(2.2f, -8.3f, -6.9f, 0.0f, -0.15f, 0.32f));

        // halo — single back plate + 3 rods (rod_c centre), each with a tip segment.
        PartDefinition halo = chest.m_171599_("halo", CubeListBuilder.m_171558_()
                .m_171514_(92, 0).m_171481_(-16.0f, -21.0f, 1.0f, 32.0f, 32.0f, 1.0f),
                PartPose.m_171419_(0.0f, -9.0f, 12.6f));
        PartDefinition rodR = halo.m_171599_("rod_r", CubeListBuilder.m_171558_()
                .m_171514_(56, 94).m_171481_(-0.5f, -22.0f, -0.5f, 1.0f, 22.0f, 1.0f),
                PartPose.m_171423_(-6.0f, -12.0f, 2.6f, 0.12f, 0.0f, -0.62f));
        rodR.m_171599_("rod_r_tip", CubeListBuilder.m_171558_()
                .m_171514_(236, 117).m_171481_(-0.5f, -14.0f, -0.5f, 1.0f, 14.0f, 1.0f)
                .m_171514_(0, 171).m_171481_(-1.0f, -16.0f, -1.0f, 2.0f, 2.0f, 2.0f),
                PartPose.m_171423_(0.0f, -22.0f, 0.0f, 0.10f, 0.0f, 0.42f));
        PartDefinition rodL = halo.m_171599_("rod_l", CubeListBuilder.m_171558_()
                .m_171514_(56, 94).m_171480_().m_171481_(-0.5f, -22.0f, -0.5f, 1.0f, 22.0f, 1.0f).m_171555_(false),
                PartPose.m_171423_(6.0f, -12.0f, 2.6f, 0.12f, 0.0f, 0.62f));
        rodL.m_171599_("rod_l_tip", CubeListBuilder.m_171558_()
                .m_171514_(236, 117).m_171480_().m_171481_(-0.5f, -14.0f, -0.5f, 1.0f, 14.0f, 1.0f).m_171555_(false)
                .m_171514_(0, 171).m_171480_().m_171481_(-1.0f, -16.0f, -1.0f, 2.0f, 2.0f, 2.0f).m_171555_(false),
                PartPose.m_171423_(0.0f, -22.0f, 0.0f, 0.10f, 0.0f, -0.42f));
        PartDefinition rodC = halo.m_171599_("rod_c", CubeListBuilder.m_171558_()
                .m_171514_(56, 94).m_171481_(-0.5f, -22.0f, -0.5f, 1.0f, 22.0f, 1.0f),
                PartPose.m_171423_(2.5f, -18.0f, 2.6f, 0.20f, 0.0f, 0.18f));
        rodC.m_171599_("rod_c_tip", CubeListBuilder.m_171558_()
                .m_171514_(236, 117).m_171481_(-0.5f, -14.0f, -0.5f, 1.0f, 14.0f, 1.0f)
                .m_171514_(0, 171).m_171481_(-1.0f, -16.0f, -1.0f, 2.0f, 2.0f, 2.0f),
                PartPose.m_171423_(0.0f, -22.0f, 0.0f, 0.15f, 0.0f, -0.30f));

        // long cape in two segments.
        PartDefinition cape = chest.m_171599_("cape", CubeListBuilder.m_171558_()
                .m_171514_(158, 0).m_171481_(-14.0f, 0.0f, 0.0f, 28.0f, 30.0f, 2.0f),
                PartPose.m_171419_(0, -13, 10.4f));
        cape.m_171599_("cape_lower", CubeListBuilder.m_171558_()
                .m_171514_(166, 69).m_171481_(-15.0f, 0.0f, 0.0f, 30.0f, 21.0f, 2.0f),
                PartPose.m_171419_(0, 30, 0.1f));

        // arms — upper arm, forearm with fist plates, hand.
        PartDefinition rightArm = chest.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(128, 69).m_171481_(-6.0f, -3.0f, -5.0f, 9, 14, 10),
                PartPose.m_171419_(-15, -10, 0));
        PartDefinition rightFore = rightArm.m_171599_("right_forearm", CubeListBuilder.m_171558_()
                .m_171514_(200, 94).m_171481_(-5.0f, -1.0f, -5.0f, 9, 10, 10)
                // wrist plates
                .m_171514_(182, 151).m_171481_(-3.0f, 8.0f, -3.0f, 6, 4, 6)
                .m_171514_(0, 162).m_171481_(-3.5f, 7.5f, -3.5f, 7, 2, 7),
                PartPose.m_171419_(-1.5f, 11, 0));
        // upper forearm sleeve — a separate cloth accessory hanging behind the forearm.
        rightFore.m_171599_("sleeve_r", CubeListBuilder.m_171558_()
                .m_171514_(30, 137).m_171481_(-4.5f, 0.0f, 0.0f, 9.0f, 11.0f, 3.0f),
                PartPose.m_171419_(-0.5f, 3.0f, 2.5f));
        // wrist ornament — a short cord with a hanging block, swung by cloth().
        rightFore.m_171599_("ornament_r", CubeListBuilder.m_171558_()
                .m_171514_(8, 171).m_171481_(-0.5f, 0.0f, -0.5f, 1.0f, 3.0f, 1.0f)
                .m_171514_(94, 137).m_171481_(-3.0f, 3.0f, -3.0f, 6, 7, 6),
                PartPose.m_171419_(-4.0f, 9.0f, 0.0f));
        PartDefinition rightHand = rightFore.m_171599_("right_hand", CubeListBuilder.m_171558_()
                .m_171514_(56, 151).m_171481_(-3.0f, 0.0f, -3.0f, 6, 5, 6),
                PartPose.m_171419_(-0.5f, 11.5f, 0));

        // morningstar (夜叉五鬼钉头锤)
        PartDefinition mace = rightHand.m_171599_("mace", CubeListBuilder.m_171558_()
                .m_171514_(54, 137).m_171481_(-1.0f, 0.0f, -1.0f, 2, 12, 2)
                .m_171514_(144, 162).m_171481_(-1.5f, 12.0f, -1.5f, 3, 3, 3),
                PartPose.m_171423_(0, 2.5f, 0, (float) (Math.PI / 2), 0, 0));

        // Segments carry no cubes; they exist so each rod and the next link can be moved as one
        // pivot.
        PartDefinition seg1 = mace.m_171599_("seg1", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        seg1.m_171599_("rod1", CubeListBuilder.m_171558_()
                .m_171514_(118, 137).m_171481_(-1.0f, -JOINT, -1.0f, 2, JOINT, 2)
                .m_171514_(244, 162).m_171481_(-1.5f, -JOINT, -1.5f, 3, 1, 3),
                PartPose.f_171404_);
        // Each segment starts where the previous rod ends, JOINT px along -y.
        PartDefinition seg2 = seg1.m_171599_("seg2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0, -JOINT, 0));
        seg2.m_171599_("rod2", CubeListBuilder.m_171558_()
                .m_171514_(118, 137).m_171481_(-1.0f, -JOINT, -1.0f, 2, JOINT, 2)
                .m_171514_(244, 162).m_171481_(-1.5f, -JOINT, -1.5f, 3, 1, 3),
                PartPose.f_171404_);
        PartDefinition seg3 = seg2.m_171599_("seg3", CubeListBuilder.m_171558_(), PartPose.m_171419_(0, -JOINT, 0));
        seg3.m_171599_("rod3", CubeListBuilder.m_171558_()
                .m_171514_(118, 137).m_171481_(-1.0f, -JOINT, -1.0f, 2, JOINT, 2)
                .m_171514_(244, 162).m_171481_(-1.5f, -JOINT, -1.5f, 3, 1, 3),
                PartPose.f_171404_);

        PartDefinition maceHead = seg3.m_171599_("mace_head", CubeListBuilder.m_171558_()
                .m_171514_(100, 162).m_171481_(-2.0f, -2.0f, -2.0f, 4, 2, 4)
                .m_171514_(72, 117).m_171481_(-3.0f, -14.0f, -3.0f, 6, 12, 6)
                .m_171514_(116, 162).m_171481_(-2.0f, -16.0f, -2.0f, 4, 2, 4),
                PartPose.m_171419_(0, -JOINT, 0));
        // three flat spike planes, rotated 60° apart around the head's axis
        for (int i = 0; i < 3; i++) {
            maceHead.m_171599_("spikes_" + i, CubeListBuilder.m_171558_()
                    .m_171514_(0, 117).m_171481_(-8.0f, -10.0f, 0.0f, 16.0f, 20.0f, 0.0f),
                    PartPose.m_171423_(0.0f, -8.0f, 0.0f, 0.0f, i * (float) Math.PI / 3.0f, 0.0f));
        }

        // left arm — mirror of right
        PartDefinition leftArm = chest.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(128, 69).m_171480_().m_171481_(-3.0f, -3.0f, -5.0f, 9, 14, 10).m_171555_(false),
                PartPose.m_171419_(15, -10, 0));
        PartDefinition leftFore = leftArm.m_171599_("left_forearm", CubeListBuilder.m_171558_()
                .m_171514_(200, 94).m_171480_().m_171481_(-4.0f, -1.0f, -5.0f, 9, 10, 10)
                .m_171514_(182, 151).m_171480_().m_171481_(-3.0f, 8.0f, -3.0f, 6, 4, 6).m_171555_(false)
                .m_171514_(0, 162).m_171480_().m_171481_(-3.5f, 7.5f, -3.5f, 7, 2, 7),
                PartPose.m_171419_(1.5f, 11, 0));
        // upper forearm sleeve.l — left-side mirror of sleeve.r.
        leftFore.m_171599_("sleeve_l", CubeListBuilder.m_171558_()
                .m_171514_(30, 137).m_171480_().m_171481_(-4.5f, 0.0f, 0.0f, 9.0f, 11.0f, 3.0f),
                PartPose.m_171419_(0.5f, 3.0f, 2.5f));
        // left-side mirror of ornament_r.
        leftFore.m_171599_("ornament_l", CubeListBuilder.m_171558_()
                .m_171514_(8, 171).m_171480_().m_171481_(-0.5f, 0.0f, -0.5f, 1.0f, 3.0f, 1.0f)
                .m_171514_(94, 137).m_171480_().m_171481_(-3.0f, 3.0f, -3.0f, 6, 7, 6),
                PartPose.m_171419_(4.0f, 9.0f, 0.0f));
        PartDefinition leftHand = leftFore.m_171599_("left_hand", CubeListBuilder.m_171558_()
                .m_171514_(56, 151).m_171480_().m_171481_(-3.0f, 0.0f, -3.0f, 6, 5, 6).m_171555_(false),
                PartPose.m_171419_(0.5f, 11.5f, 0));
        // 酒囊 held in the left hand: neck, mouth rim, body, belt band and bottom, stacked
        // downward in leftHand's local frame.
        leftHand.m_171599_("sack", CubeListBuilder.m_171558_()
                .m_171514_(156, 162).m_171481_(-1.5f, 0.0f, -1.5f, 3.0f, 3.0f, 3.0f)
                .m_171514_(56, 162).m_171481_(-2.5f, 2.5f, -2.5f, 5.0f, 2.0f, 5.0f)
                .m_171514_(104, 94).m_171481_(-5.0f, 4.0f, -5.0f, 10.0f, 11.0f, 10.0f)
                .m_171514_(142, 117).m_171481_(-5.5f, 7.0f, -5.5f, 11.0f, 6.0f, 11.0f)
                .m_171514_(118, 151).m_171481_(-4.0f, 15.0f, -4.0f, 8.0f, 2.0f, 8.0f),
                PartPose.m_171419_(0.0f, 4.0f, 0.0f));

        // legs hang off body at y=-24 (waist).
        PartDefinition rightThigh = body.m_171599_("right_thigh", CubeListBuilder.m_171558_()
                .m_171514_(84, 69).m_171481_(-5.5f, -2.0f, -5.5f, 11, 13, 11),
                PartPose.m_171419_(-6.5f, -24, 0));
        PartDefinition rightShin = rightThigh.m_171599_("right_shin", CubeListBuilder.m_171558_()
                .m_171514_(32, 117).m_171481_(-5.0f, 0.0f, -5.0f, 10, 9, 10)
                .m_171514_(150, 151).m_171481_(-4.0f, 8.0f, -4.0f, 8, 2, 8),
                PartPose.m_171419_(0, 11, 0));
        rightShin.m_171599_("right_foot", CubeListBuilder.m_171558_()
                .m_171514_(62, 137).m_171481_(-3.5f, 0.0f, -5.0f, 7, 4, 9)
                .m_171514_(226, 162).m_171481_(-3.5f, 2.0f, -7.0f, 7, 2, 2),
                PartPose.m_171419_(0, 9, -1));

        PartDefinition leftThigh = body.m_171599_("left_thigh", CubeListBuilder.m_171558_()
                .m_171514_(84, 69).m_171480_().m_171481_(-5.5f, -2.0f, -5.5f, 11, 13, 11).m_171555_(false),
                PartPose.m_171419_(6.5f, -24, 0));
        PartDefinition leftShin = leftThigh.m_171599_("left_shin", CubeListBuilder.m_171558_()
                .m_171514_(32, 117).m_171480_().m_171481_(-5.0f, 0.0f, -5.0f, 10, 9, 10)
                .m_171514_(150, 151).m_171480_().m_171481_(-4.0f, 8.0f, -4.0f, 8, 2, 8).m_171555_(false),
                PartPose.m_171419_(0, 11, 0));
        leftShin.m_171599_("left_foot", CubeListBuilder.m_171558_()
                .m_171514_(62, 137).m_171480_().m_171481_(-3.5f, 0.0f, -5.0f, 7, 4, 9).m_171555_(false)
                .m_171514_(226, 162).m_171480_().m_171481_(-3.5f, 2.0f, -7.0f, 7, 2, 2),
                PartPose.m_171419_(0, 9, -1));

        // Width and height must both be TEX to match the UV layout above.
        return LayerDefinition.m_171565_(mesh, TEX, TEX);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(YellowbrowEntity boss, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset every part to its default pose before applying the clips.
        root.m_171331_().forEach(part -> part.m_233569_());

        // authored clip playback
        float partial = Mth.m_14036_(ageInTicks - boss.f_19797_, 0f, 1f);
        BossAnimator.animate(this, boss, partial, id -> YellowbrowClips.clip(id, boss), 5.0f);

        // walk cycle only while idle (action 0); other actions drive the legs through their own clips.
        int mode = boss.getAction();
        boolean walking = mode == 0;
        if (walking) {
            // Only action 0 gets the walk cycle; every other action leaves the legs to its own
            // clip.
            m_267799_(YellowbrowClips.WALK, limbSwing, limbSwingAmount, 1.6f, 2.2f);
        }

        // ── head tracking, added on top of the clip pose ──
        float yHr = walking ? 0.8f : 0.35f;
        // 0.017453292 is π/180, converting degrees to radians. Yaw clamped to ±60°, e.g. 90° → 60°
        // → 1.047 rad × 0.8 = 0.838 when walking, or × 0.35 = 0.367 otherwise.
        head.f_104204_ += Mth.m_14036_(netHeadYaw, -60f, 60f) * 0.017453292f * yHr;
        // Pitch is clamped to ±40° before the same conversion and weighting as yaw.
        head.f_104203_ += Mth.m_14036_(headPitch,  -40f, 40f) * 0.017453292f * yHr;

        // ── morningstar stretch: extend chain segments + head when mace_extend.x > 0 ──
        stretchMace();
        // Must be set before cloth() runs, since cloth() reads it to decide whether to overwrite
        // the sack pose.
        sackHeldOut = mode == 17;
        // cloth() runs last because it reads the finished waist, chest, thigh, arm and head
        // rotations, including the head tracking added above.
        cloth(ageInTicks, limbSwing, limbSwingAmount);
    }

    /** Stretch the morningstar chain between mace body and head ball when extending. */
    private void stretchMace() {
        float extend = Math.max(0, maceExtend.f_104200_);
        // Zero or negative mace_extend values leave the chain at rest length; only a positive x
        // offset from the clips stretches it.
        if (extend <= 0) return;
        // Each rod cube is JOINT px long, so scaling it by (JOINT + extend) / JOINT makes it
        // exactly reach the next segment once that segment is pushed out by extend. With extend
        // 5.5: scale = 16.5 / 11 = 1.5, each rod spans 16.5 px and the head ball sits 3 × 5.5 =
        // 16.5 px further out.
        float scale = (JOINT + extend) / JOINT;
        for (int i = 0; i < 3; i++) {
            // This multiplies rather than assigns, so it depends on the reset at the start of
            // m_6973_; without that reset the stretch would compound every frame.
            rods[i].f_233554_ *= scale;
            ModelPart nextPart = i < 2 ? joints[i + 1] : maceHead;
            // Segments and the head sit at -JOINT along the chain axis, so subtracting extend
            // moves each one further from the hand. The offsets stack through the nesting, giving
            // 3 × extend of total growth.
            nextPart.f_104201_ -= extend;
        }
    }

    /**
     * Cloth/garment dynamics — passive sway. Each accessory adds a delta on top of the
     * animated limb pose, plus an autonomous sine sway so the model looks like fabric
     * rather than rigid bone.
     *
     *   - cape: follows the torso lean, plus a gravity offset, breeze and walking ripple.
     *   - capeLower: lifts against the thigh swing.
     *   - skirtFront/Back: follow the forward/backward thigh swing.
     *   - sash_tail: follows the right thigh plus an autonomous sine swing.
     *   - sleeveR/L: keep the sleeve cloth hanging as the arms move.
     *   - ornamentR/L: hang against the arm swing.
     *   - sack: passive sway from the hand, except during action 17 (sackHeldOut).
     *   - rodR/L/C: micro-sway so the halo doesn't look static.
     */
    private void cloth(float ageInTicks, float limbSwing, float limbSwingAmount) {
        // This sums the waist and chest pitch because the cloth parts hang from them and need the
        // combined lean.
        float torsoBend = waist.f_104203_ + chest.f_104203_;

        // cape + lower
        float capeForward = Math.max(-1.2f, -torsoBend) * 0.90f;
        float capeGravity = 0.04f;
        float capeSway = Mth.m_14031_(ageInTicks * 0.07f) * 0.03f;
        // The factor 1.6 matches the speed passed to the walk cycle, so the ripple stays in step
        // with the legs. It is zero when limbSwingAmount is zero.
        float capeWalkRipple = Mth.m_14089_(limbSwing * 0.6662f * 1.6f) * limbSwingAmount;
        // abs() makes the walking ripple only ever lift the cape backward, twice per stride.
        cape.f_104203_ += capeForward + capeGravity + capeSway + Math.abs(capeWalkRipple) * 0.12f;
        cape.f_104205_ -= (waist.f_104205_ + chest.f_104205_) * 0.70f;
        // Thigh swing lifts the lower cape, clamped to -0.20..0.50 so a wide stride cannot fold it
        // through the legs.
        capeLower.f_104203_ += 0.03f + Mth.m_14036_(-(rightThigh.f_104203_ + leftThigh.f_104203_) * 0.25f, -0.20f, 0.50f) + capeSway;

        // skirt panels — open with the thigh swing.
        float frontClosure = Math.min(0.0f, Math.min(rightThigh.f_104203_, leftThigh.f_104203_));
        // This is never negative, the mirror of frontClosure for the back panel. With thighs at
        // -0.6 and 0.4, the front gets -0.6 and the back gets 0.4.
        float backSpread = Math.max(0.0f,  Math.max(rightThigh.f_104203_, leftThigh.f_104203_));
        // Subtracting 80% of the waist pitch keeps the panel hanging near vertical when the waist
        // leans. The ±0.04 tilts front and back slightly apart.
        skirtFront.f_104203_ += Math.max(-1.5f, frontClosure) - waist.f_104203_ * 0.80f - 0.04f;
        skirtBack.f_104203_  += Math.min( 1.5f, backSpread)  - waist.f_104203_ * 0.80f + 0.04f;

        // sash — follows the right thigh's forward swing and counters the waist lean,
        // plus an autonomous sine swing to break the static vertical hang.
        float sashCompensate = Math.max(-1.5f, Math.min(0.0f, rightThigh.f_104203_)) - waist.f_104203_ * 1.0f;
        sashTail.f_104203_ += sashCompensate - 0.08f + capeSway;
        sashTail.f_104205_ += Mth.m_14031_(ageInTicks * 0.11f) * 0.04f;

        // sleeve cloth.
        float rightHangAngle = rightArm.f_104203_ + rightForearm.f_104203_ + torsoBend;
        float leftHangAngle  = leftArm.f_104203_  + leftForearm.f_104203_  + torsoBend;
        // The clamp is asymmetric, -2.0..1.40, then scaled to 80% with a 0.10 bias. A hang angle
        // of -3.0 gives 1.40 × 0.8 + 0.1 = 1.22.
        float rightSleeveForward = Mth.m_14036_(-rightHangAngle, -2.0f, 1.40f) * 0.80f + 0.10f;
        float leftSleeveForward  = Mth.m_14036_(-leftHangAngle,  -2.0f, 1.40f) * 0.80f + 0.10f;
        sleeveR.f_104203_ += rightSleeveForward;
        sleeveL.f_104203_ += leftSleeveForward;

        // ornaments: hang against the arm pose, clamped.
        float rightOrnamentForward = Mth.m_14036_(-rightHangAngle, -2.60f, 2.60f) + Mth.m_14031_(ageInTicks * 0.13f + 1.0f) * 0.06f;
        // The roll counters the whole arm, chest and waist roll, clamped to ±1.5.
        float rightOrnamentRoll = Mth.m_14036_(-(rightArm.f_104205_ + chest.f_104205_ + waist.f_104205_), -1.50f, 1.50f);
        ornamentR.f_104203_ += rightOrnamentForward;
        ornamentR.f_104205_ += rightOrnamentRoll;
        float leftOrnamentForward = Mth.m_14036_(-leftHangAngle, -2.60f, 2.60f) + Mth.m_14031_(ageInTicks * 0.12f) * 0.06f;
        float leftOrnamentRoll = Mth.m_14036_(-(leftArm.f_104205_ + chest.f_104205_ + waist.f_104205_), -1.50f, 1.50f);
        ornamentL.f_104203_ += leftOrnamentForward;
        ornamentL.f_104205_ += leftOrnamentRoll;

        // sack (酒囊) on the left arm — hangs against the left arm's pose, overwriting
        // the clip rotation unless action 17 holds it out (sackHeldOut).
        if (!sackHeldOut) {
            // This assigns instead of adding, so outside action 17 any sack rotation set by a clip
            // is discarded and replaced by the passive hang.
            sack.f_104203_ = Mth.m_14036_(-leftHangAngle, -2.8f, 2.8f)
                    + Mth.m_14031_(ageInTicks * 0.09f) * 0.05f
                    + capeWalkRipple * 0.10f;
            // Roll is countered the same way as the ornament, and yaw is forced to zero so the
            // sack never twists.
            sack.f_104205_ = Mth.m_14036_(-(leftArm.f_104205_ + chest.f_104205_ + waist.f_104205_), -1.5f, 1.5f);
            sack.f_104204_ = 0.0f;                 // no twist
        }

        // beard tail — hangs against the torso and head pitch
        float beardForward = torsoBend + head.f_104203_;
        // Torso bend plus the tracked head pitch is countered at half strength, within ±0.6.
        beardTip.f_104203_ += Mth.m_14036_(-beardForward * 0.5f, -0.6f, 0.6f) + capeSway;

        // halo rod fringe sway.
        float haloTilt = Mth.m_14031_(ageInTicks * 0.05f) * 0.025f + capeWalkRipple * 0.04f;
        // The right and left rods tilt in opposite directions so the pair stays mirrored, while
        // the centre rod moves on another axis.
        rodR.f_104205_ += haloTilt;
        rodL.f_104205_ -= haloTilt;
        rodC.f_104203_ += haloTilt;
    }

    // ---- Anchors ----

    /**
     * Apply pose transforms to {@code poseStack} so it sits at the mace head — wherever the
     * chain currently reaches. Accounts for every animated joint + the stretch translation
     * introduced by {@link #stretchMace()}.
     */
    public void translateToMaceHead(PoseStack poseStack) {
        // The parts must be applied parent before child, following the exact path in the
        // hierarchy. Leaving one out or reordering them moves the anchor off the mace.
        root.m_104299_(poseStack);
        body.m_104299_(poseStack);
        waist.m_104299_(poseStack);
        chest.m_104299_(poseStack);
        rightArm.m_104299_(poseStack);
        rightForearm.m_104299_(poseStack);
        rightHand.m_104299_(poseStack);
        mace.m_104299_(poseStack);
        // Joints are applied in array order, seg1 to seg3, which is their nesting order. The rods
        // are siblings off this path and are skipped.
        for (ModelPart j : joints) j.m_104299_(poseStack);
        maceHead.m_104299_(poseStack);
        // move half a block along the head's axis into the ball
        poseStack.m_252880_(0, -0.5f, 0);
    }

    /** Apply pose transforms so the stack sits at the sack's pivot. */
    public void translateToSack(PoseStack poseStack) {
        // Same parent-to-child path as the mace anchor, but through the left arm. It ends at the
        // sack pivot, 4 px below the hand.
        root.m_104299_(poseStack);
        body.m_104299_(poseStack);
        waist.m_104299_(poseStack);
        chest.m_104299_(poseStack);
        leftArm.m_104299_(poseStack);
        leftForearm.m_104299_(poseStack);
        leftHand.m_104299_(poseStack);
        sack.m_104299_(poseStack);
    }

    /** Apply pose transforms so the stack sits roughly at the boss's belly. */
    public void translateToBelly(PoseStack poseStack) {
        // Stops at the waist, so chest and arm motion never move this anchor.
        root.m_104299_(poseStack);
        body.m_104299_(poseStack);
        waist.m_104299_(poseStack);
        // from the waist pivot: 10 px up and 6.4 px toward the front (-Z).
        poseStack.m_252880_(0, -0.625F, -0.4F);
    }
}
