package com.elneren.wukong.client.boss.goreeyedaoist;

import com.elneren.wukong.boss.goreeyedaoist.GoreEyeDaoistEntity;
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
 * Skeletal model for the Gore-Eye Daoist.
 *
 * <h3>Skeleton</h3>
 * <pre>
 * whole
 * ├── body
 * │   ├── loin_front / loin_back
 * │   └── chest
 * │       ├── right_strap / left_strap
 * │       ├── hump
 * │       ├── head
 * │       │   ├── jaw
 * │       │   │   └── goatee
 * │       │   ├── right_ear / left_ear └── ear_tip
 * │       │   └── hair_0..hair_2
 * │       ├── right_arm └── right_forearm └── right_hand
 * │       └── left_arm └── left_forearm └── left_hand
 * │           └── staff
 * │               └── toad
 * └── right_thigh / left_thigh └── shin └── foot
 * </pre>
 */
public class GoreEyeDaoistModel extends HierarchicalModel<GoreEyeDaoistEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "gore_eye_daoist"), "main");

    // ---------------------------------------------------------------
    // Rest pose angles (radians).
    // ---------------------------------------------------------------

    /** Forward tilt of the body. */
    static final float BODY_LEAN = 0.30F;
    /** Forward tilt of the chest on top of the body. */
    static final float CHEST_LEAN = 0.55F;
    /** The head, tilted back up against the chest lean. */
    static final float HEAD = -0.72F;

    /** Right arm. */
    static final float R_ARM = -1.10F;
    static final float R_FOREARM = -0.40F;
    /** Left arm, held higher to carry the staff. */
    static final float L_ARM = -1.45F;
    static final float L_FOREARM = -0.60F;

    /** Legs. */
    static final float THIGH = -0.55F;
    /**
     * Thigh, shin and foot pitches add up to -0.55 + 0.85 - 0.30 = 0, so the foot sits level with
     * whole at rest. If one of them changes, the others need retuning.
     */
    static final float SHIN = 0.85F;
    static final float FOOT = -0.30F;
    /** Outward splay of the legs. */
    static final float SPREAD = 0.30F;

    /** Tilt of the hump against the chest. */
    static final float HUMP_TILT = -0.55F;

    /**
     * root is kept so every part can be reset each frame and returned from m_142109_.
     */
    private final ModelPart root;

    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart jaw;
    public final ModelPart hump;
    public final ModelPart staff;

    /** The front skirt flap (swung in setupAnim). */
    private final ModelPart loinFront;
    private final ModelPart loinBack;

    /** The hair, as separate strands so each can swing. */
    private final ModelPart[] hair = new ModelPart[3];

    private final ModelPart rightEar;
    private final ModelPart leftEar;

    public GoreEyeDaoistModel(ModelPart root) {
        this.root = root;
        // Every name looked up here must match the name given to that part in createLayer.
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.hump = chest.m_171324_("hump");
        // The staff can only be reached through the left arm chain, because staff() hangs it on
        // the left hand.
        this.staff = chest.m_171324_("left_arm").m_171324_("left_forearm")
                .m_171324_("left_hand").m_171324_("staff");
        this.loinFront = body.m_171324_("loin_front");
        this.loinBack = body.m_171324_("loin_back");
        // The three slots must match the three entries of hairStrands in createLayer. A name
        // missing from the mesh makes the lookup fail, and extra strands in the mesh would go
        // unanimated.
        for (int i = 0; i < hair.length; i++) {
            hair[i] = head.m_171324_("hair_" + i);
        }
        this.rightEar = head.m_171324_("right_ear");
        this.leftEar = head.m_171324_("left_ear");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.m_171576_();
        CubeDeformation z = CubeDeformation.f_171458_;

        PartDefinition whole = r.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, 9, 0));

        // === body ===
        CubeListBuilder bodyCubes = CubeListBuilder.m_171558_()
                // (0) the torso block
                .m_171514_(0, 16).m_171488_(-3.5F, -7, -2.5F, 7, 7, 5, z)
                // (1) the wide plate that wraps the waist
                .m_171514_(26, 16).m_171488_(-4, -1.5F, -3, 8, 2, 6, new CubeDeformation(0.1F));
        // (2..9) small hanging pieces around the waist
        float[][] beadChain = {{-4.3F, -1.6F}, {-4.3F, 1.2F}, {3.3F, -1.6F},
                {3.3F, 1.2F}, {-2.9F, -3.4F}, {1.9F, -3.4F}, {-2.4F, 2.6F},
                {1.4F, 2.6F}};
        // All eight beads share the texture at (88, 16) and are shrunk by 0.15.
        for (float[] b : beadChain) {
            bodyCubes.m_171514_(88, 16).m_171488_(b[0], 0.3F, b[1], 1, 3, 1,
                    new CubeDeformation(-0.15F));
        }
        // The body pivots at whole's origin and its torso reaches up to y -7, where the chest is
        // pivoted, so BODY_LEAN carries the chest and everything above it.
        PartDefinition body = whole.m_171599_("body", bodyCubes,
                PartPose.m_171423_(0, 0, 0, BODY_LEAN, 0, 0));

        // === loin front: an independent flap ===
        body.m_171599_("loin_front",
                CubeListBuilder.m_171558_().m_171514_(56, 16)
                        .m_171488_(-2.5F, 0, -0.5F, 5, 8, 1, z),
                PartPose.m_171423_(0, 0.2F, -3.1F, -0.30F, 0, 0));
        // === loin back ===
        body.m_171599_("loin_back",
                CubeListBuilder.m_171558_().m_171514_(70, 16)
                        .m_171488_(-3.5F, 0, -0.5F, 7, 7, 1, z),
                PartPose.m_171423_(0, 0.2F, 3.1F, -0.15F, 0, 0));

        // === chest ===
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 30).m_171488_(-4.5F, -9, -3, 9, 9, 6, z)
                        // ridges along the top edge of the chest
                        .m_171514_(100, 16).m_171488_(-4.2F, -9.4F, -3.2F, 1, 1, 6,
                                new CubeDeformation(0.05F))
                        .m_171514_(100, 16).m_171488_(3.2F, -9.4F, -3.2F, 1, 1, 6,
                                new CubeDeformation(0.05F)),
                PartPose.m_171423_(0, -7, 0, CHEST_LEAN, 0, 0));

        // === straps: one down each side of the chest front ===
        chest.m_171599_("right_strap",
                CubeListBuilder.m_171558_().m_171514_(94, 16).m_171488_(-0.5F, 0, -0.5F,
                        1, 12, 1, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(-3.6F, -8.8F, -3.15F, 0, 0, -0.55F));
        // This mirrors the right strap, with x and roll changing sign.
        chest.m_171599_("left_strap",
                CubeListBuilder.m_171558_().m_171514_(94, 16).m_171488_(-0.5F, 0, -0.5F,
                        1, 12, 1, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(3.6F, -8.8F, -3.15F, 0, 0, 0.55F));

        // === the hump ===
        hump(chest);

        // === head ===
        PartDefinition head = chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-3.5F, -6, -5, 7, 6, 6, z)
                        // the brim over the eyes
                        .m_171514_(0, 12).m_171488_(-4, -4.6F, -5.6F, 8, 1, 2, z)
                        // the nose
                        .m_171514_(26, 0).m_171488_(-1, -3.8F, -6.8F, 2, 3, 2, z),
                PartPose.m_171423_(0, -8.6F, -2.2F, HEAD, 0, 0));

        PartDefinition jaw = head.m_171599_("jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(34, 0).m_171488_(-3, 0, -6, 6, 2, 6, z)
                        .m_171514_(26, 6).m_171488_(-2.6F, -2, -5.9F, 1, 2, 1,
                                new CubeDeformation(-0.05F))
                        .m_171514_(26, 6).m_171488_(1.6F, -2, -5.9F, 1, 2, 1,
                                new CubeDeformation(-0.05F))
                        // the centre tooth
                        .m_171514_(26, 6).m_171488_(-0.5F, -1.2F, -5.9F, 1, 2, 1,
                                new CubeDeformation(-0.2F)),
                PartPose.m_171423_(0, -1, -0.4F, 0.05F, 0, 0));
        // the goatee
        jaw.m_171599_("goatee",
                CubeListBuilder.m_171558_().m_171514_(20, 12)
                        .m_171488_(-1, 0, -0.5F, 2, 3, 1, z),
                PartPose.m_171423_(0, 1.8F, -5.3F, 0.2F, 0, 0));

        // === ears ===
        ear(head, "right", -1);
        ear(head, "left", 1);

        // === hair: three strands fanned at the back of the head ===
        float[][] hairStrands = {{-1.6F, -5.6F, 0.4F}, {0.3F, -5.9F, 0.8F},
                {1.9F, -5.3F, 0.3F}};
        // The roll (i - 1) * 0.12 gives -0.12, 0 and 0.12, which fans the outer strands
        // symmetrically. The names hair_0..hair_2 are the ones the constructor looks up.
        for (int i = 0; i < hairStrands.length; i++) {
            float[] s = hairStrands[i];
            head.m_171599_("hair_" + i,
                    CubeListBuilder.m_171558_().m_171514_(80, 0).m_171488_(-0.5F, 0, -0.5F,
                            1, 11, 1, new CubeDeformation(-0.2F)),
                    PartPose.m_171423_(s[0], s[1], s[2], 0.35F, 0,
                            (i - 1) * 0.12F));
        }

        // === arms (each hand has three fingers and a thumb) ===
        arm(chest, "right", -1, R_ARM, R_FOREARM);
        PartDefinition leftHand = arm(chest, "left", 1, L_ARM, L_FOREARM);
        staff(leftHand);

        // === legs ===
        leg(whole, "right", -1);
        // The legs hang from whole rather than body, so BODY_LEAN and any body animation tilt the
        // torso without moving the legs.
        leg(whole, "left", 1);

        // The sheet has to stay 256 wide. The hump block of 12 x 8 x 17 at u 162 spans 2 * (17 +
        // 12) = 58 texels, which takes it to u 220.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /** The hump: several overlapping blocks on the back, with small details on its surface. */
    private static void hump(PartDefinition chest) {
        CubeDeformation z = CubeDeformation.f_171458_;
        CubeListBuilder cubes = CubeListBuilder.m_171558_()
                // main masses
                .m_171514_(0, 100).m_171488_(-8, -10, -1, 16, 16, 14, z)
                .m_171514_(62, 100).m_171488_(-6, -12, 1, 12, 20, 10, z)
                .m_171514_(108, 100).m_171488_(-9, -6, 2, 18, 8, 8, z)
                .m_171514_(162, 100).m_171488_(-6, -6, -2, 12, 8, 17, z)
                .m_171514_(0, 132).m_171488_(-7, -11, 0, 14, 16, 12, z)
                .m_171514_(116, 132).m_171488_(-8.5F, -8, 0.5F, 17, 12, 11, z)
                // details on the back face
                .m_171514_(86, 0).m_171488_(-6, -9.5F, 13, 3, 3, 1, z)
                .m_171514_(86, 0).m_171488_(1, -9.5F, 13, 3, 3, 1, z)
                .m_171514_(86, 0).m_171488_(-3, 2.5F, 13, 3, 3, 1, z)
                .m_171514_(86, 0).m_171488_(2.5F, -5.5F, 15, 3, 3, 1, z)
                .m_171514_(86, 5).m_171488_(-2, -4, 15, 4, 4, 1, z)
                // details on the sides
                .m_171514_(98, 0).m_171488_(-10, -4, 4, 1, 3, 3, z)
                .m_171514_(98, 0).m_171488_(9, -3, 5, 1, 3, 3, z)
                .m_171514_(98, 0).m_171488_(-9, -9, 8, 1, 3, 3, z)
                .m_171514_(98, 0).m_171488_(8, -9, 3, 1, 3, 3, z)
                .m_171514_(98, 0).m_171488_(8, 2.5F, 6, 1, 3, 3, z)
                // details on the top
                .m_171514_(98, 7).m_171488_(-2, -13, 4, 3, 1, 3, z)
                .m_171514_(98, 7).m_171488_(1, -11, 10.8F, 3, 1, 3, z)
                .m_171514_(98, 7).m_171488_(-8.5F, -11, 2, 3, 1, 3, z);
        // The hump pivots at y -8, near the chest top at -9, and 2.5 toward the back, so HUMP_TILT
        // turns it about the upper back.
        chest.m_171599_("hump", cubes, PartPose.m_171423_(0, -8, 2.5F, HUMP_TILT, 0, 0));
    }

    /**
     * sx is -1 for the right side and 1 for the left. It mirrors the x offset and the yaw, and the
     * texture flag is set only when sx > 0.
     */
    private static void ear(PartDefinition head, String side, float sx) {
        PartDefinition ear = head.m_171599_(side + "_ear",
                CubeListBuilder.m_171558_().m_171514_(64, 0).m_171555_(sx > 0)
                        .m_171488_(-0.5F, -1.5F, 0, 1, 3, 6, CubeDeformation.f_171458_),
                PartPose.m_171423_(3.4F * sx, -3.4F, -1.8F, 0.30F, 0.5F * sx, 0));
        // the ear tip, continuing backwards from the ear
        ear.m_171599_(side + "_ear_tip",
                CubeListBuilder.m_171558_().m_171514_(64, 10).m_171555_(sx > 0)
                        .m_171488_(-0.5F, -1, 0, 1, 2, 4, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(0, -0.3F, 5.6F, 0.25F, 0.15F * sx, 0));
    }

    /**
     * The same sx convention as ear() applies here. The roll of -0.22 * sx tilts the two arms by
     * mirrored amounts.
     */
    private static PartDefinition arm(PartDefinition chest, String side, float sx,
                                      float shoulderPitch, float elbowPitch) {
        CubeDeformation z = CubeDeformation.f_171458_;
        PartDefinition arm = chest.m_171599_(side + "_arm",
                CubeListBuilder.m_171558_().m_171514_(32, 30).m_171555_(sx > 0)
                        .m_171488_(-1.5F, -1, -1.5F, 3, 9, 3, z),
                PartPose.m_171423_(5.4F * sx, -7.6F, -0.4F, shoulderPitch, 0, -0.22F * sx));
        // The forearm pivots at 7.8, just inside the arm cube that ends at 8, so the two pieces
        // overlap at the elbow. The hand pivot at 8.8 sits inside the forearm cube that ends at 9
        // in the same way.
        PartDefinition forearm = arm.m_171599_(side + "_forearm",
                CubeListBuilder.m_171558_().m_171514_(46, 30).m_171555_(sx > 0)
                        .m_171488_(-1.5F, 0, -1.5F, 3, 9, 3, new CubeDeformation(-0.2F)),
                PartPose.m_171423_(0, 7.8F, 0, elbowPitch, 0, 0));
        // The thumb's x of -0.5 * sx - 0.5 gives 0 for the right hand (sx = -1) and -1 for the
        // left, which puts it on opposite sides of the palm for the two hands.
        PartDefinition hand = forearm.m_171599_(side + "_hand",
                CubeListBuilder.m_171558_().m_171514_(60, 30).m_171555_(sx > 0)
                        // palm, three fingers and a thumb
                        .m_171488_(-1.5F, 0, -1.5F, 3, 3, 3, new CubeDeformation(-0.05F))
                        .m_171514_(60, 37).m_171488_(-1.6F, 2.4F, -1.6F, 1, 4, 1, new CubeDeformation(-0.2F))
                        .m_171514_(60, 37).m_171488_(-0.5F, 2.6F, -1.6F, 1, 4, 1, new CubeDeformation(-0.2F))
                        .m_171514_(60, 37).m_171488_(0.6F, 2.4F, -1.6F, 1, 4, 1, new CubeDeformation(-0.2F))
                        .m_171514_(60, 37).m_171488_(-0.5F * sx - 0.5F, 1.0F, -2.2F, 1, 3, 1, new CubeDeformation(-0.2F)),
                PartPose.m_171419_(0, 8.8F, 0));
        // Returning the hand lets createLayer attach the staff to the left one.
        return hand;
    }

    private static void staff(PartDefinition hand) {
        CubeDeformation z = CubeDeformation.f_171458_;
        float centerYawRot = 1.2F;
        // The staff is pitched 1.2 from the hand. Its shaft runs from -32 to 16 along y, and the
        // toad's pivot at -31.5 puts it on the upper end, just above the band at -30.
        PartDefinition staff = hand.m_171599_("staff",
                CubeListBuilder.m_171558_()
                        // the long shaft, with bands along it
                        .m_171514_(0, 48).m_171488_(-1, -32, -1, 2, 48, 2, new CubeDeformation(-0.25F))
                        .m_171514_(10, 48).m_171488_(-1.5F, -22, -1.5F, 3, 2, 3, new CubeDeformation(-0.35F))
                        .m_171514_(10, 48).m_171488_(-1.5F, -11, -1.5F, 3, 2, 3, new CubeDeformation(-0.35F))
                        .m_171514_(10, 48).m_171488_(-1.5F, 9, -1.5F, 3, 2, 3, new CubeDeformation(-0.35F))
                        // the band near the top end
                        .m_171514_(10, 48).m_171488_(-1.5F, -30, -1.5F, 3, 2, 3, new CubeDeformation(-0.25F)),
                PartPose.m_171423_(0, 3.4F, -0.9F, centerYawRot, 0, 0.22F));
        // the toad: body, head, raised eyes, front legs and hind legs
        staff.m_171599_("toad",
                CubeListBuilder.m_171558_().m_171514_(24, 48).m_171488_(-2.5F, -4, -3, 5, 4, 6, z)
                        .m_171514_(24, 60).m_171488_(-2, -4.5F, -5.5F, 4, 3, 3, z)
                        // the eyes
                        .m_171514_(40, 60).m_171488_(-2.6F, -5.6F, -4.6F, 2, 2, 2, new CubeDeformation(-0.3F))
                        .m_171514_(40, 60).m_171488_(0.6F, -5.6F, -4.6F, 2, 2, 2, new CubeDeformation(-0.3F))
                        .m_171514_(48, 48).m_171488_(-3, -2.5F, -3.5F, 1, 3, 1, new CubeDeformation(-0.1F))
                        .m_171514_(48, 48).m_171488_(2, -2.5F, -3.5F, 1, 3, 1, new CubeDeformation(-0.1F))
                        .m_171514_(54, 48).m_171488_(-3.6F, -2.2F, 0, 2, 2, 3, z)
                        .m_171514_(54, 48).m_171480_().m_171488_(1.6F, -2.2F, 0, 2, 2, 3, z),
                // the toad sits on the top end of the shaft
                PartPose.m_171419_(0, -31.5F, 0));
    }

    private static void leg(PartDefinition whole, String side, float sx) {
        CubeDeformation z = CubeDeformation.f_171458_;
        PartDefinition thigh = whole.m_171599_(side + "_thigh",
                CubeListBuilder.m_171558_().m_171514_(74, 30).m_171555_(sx > 0)
                        .m_171488_(-2, -0.5F, -2, 4, 8, 4, z),
                PartPose.m_171423_(3 * sx, 0, 0.5F, THIGH, 0, -0.30F * sx));
        PartDefinition shin = thigh.m_171599_(side + "_shin",
                CubeListBuilder.m_171558_().m_171514_(92, 30).m_171555_(sx > 0)
                        .m_171488_(-1.5F, 0, -1.5F, 3, 8, 3, z),
                PartPose.m_171423_(0, 7.3F, -0.2F, SHIN, 0, 0));
        // The foot roll of 0.3 * sx cancels the thigh's -0.30 * sx roll, so the foot ends up with
        // no net sideways tilt.
        shin.m_171599_(side + "_foot",
                CubeListBuilder.m_171558_().m_171514_(106, 30).m_171555_(sx > 0)
                        .m_171488_(-2, 0, -5.5F, 4, 2, 7, z),
                PartPose.m_171423_(0, 7.4F, 0, FOOT, 0, 0.3F * sx));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(GoreEyeDaoistEntity e, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is set back to its rest pose first. All later changes use += or -=, so
        // without this reset they would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // BossAnimator.animate() lays the current action's keyframes over
        // the cleared pose.
        float partialTick = ageInTicks - e.f_19797_;
        BossAnimator.animate(this, e, partialTick,
                GoreEyeDaoistAnimations::forAction, 4.0F);

        // No action and not dying: walk cycle plus head tracking.
        if (e.getAction() == 0 && e.f_20919_ == 0) {
            // Walk and head tracking run only with action 0 and e.f_20919_ at 0. Otherwise the
            // keyframes laid down by BossAnimator are left as they are.
            float scale = 2.2F;
            this.m_267799_(GoreEyeDaoistAnimations.WALK, limbSwing, limbSwingAmount, scale, 2.5f);

            // Head tracking fades in over the first ticks after an action ends.
            float watch = Mth.m_14036_(e.actionAge(partialTick) / 6.0F, 0.0F, 1.0F);
            // watch is actionAge divided by 6 and clamped to 0..1, so tracking is at half strength
            // at 3 and at full strength from 6 on. Yaw is clamped to ±40 first, so the head turn
            // has a fixed limit however far the target is.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40.0F, 40.0F) * Mth.f_14332_ * watch;
            // Pitch gets a narrower ±25 clamp and is further damped by 0.6.
            head.f_104203_ += Mth.m_14036_(headPitch, -25.0F, 25.0F) * Mth.f_14332_ * 0.6F * watch;
        }

        // The hair and the skirt flaps counter the total lean so they keep hanging down.
        float chestLean = body.f_104203_ + chest.f_104203_ + head.f_104203_ + whole.f_104203_;
        // At rest the four leans add up to 0.30 + 0.55 - 0.72 + 0 = 0.13, so subtracting 0.13
        // leaves each strand at its modelled angle. Each further radian of lean tips the strands
        // back by 0.85, so a total lean of 0.53 turns them by -0.34.
        for (int i = 0; i < hair.length; i++) {
            ModelPart strand = hair[i];
            // counter the lean so the strand hangs downward
            strand.f_104203_ -= (chestLean - 0.13F) * 0.85F;
            // idle sway plus swing while walking
            strand.f_104205_ += Mth.m_14031_(ageInTicks * 0.11F + i * 1.7F) * 0.06F
                    + limbSwingAmount * 0.2F * Mth.m_14031_(limbSwing * 0.5F + i);
            // A small extra pitch wobble is added, offset for each strand by i.
            strand.f_104203_ += Mth.m_14031_(ageInTicks * 0.09F + i) * 0.04F;
        }

        // slight idle ear motion, out of phase between the two ears
        rightEar.f_104203_ += Mth.m_14031_(ageInTicks * 0.07F) * 0.03F;
        // A phase offset of 1.0 keeps the two ears from moving in step.
        leftEar.f_104203_ += Mth.m_14031_(ageInTicks * 0.07F + 1.0F) * 0.03F;

        // The skirt flaps follow the body's lean away from its rest angle,
        // plus a small idle flutter on the front flap.
        float hang = Mth.m_14036_(body.f_104203_ + whole.f_104203_ - BODY_LEAN, -0.6f, 1f);
        // hang is zero at rest because BODY_LEAN is subtracted, and it is clamped to -0.6..1. A
        // body pitched to 0.8 gives a hang of 0.5, which swings the front flap by -0.45 and the
        // back flap by -0.25.
        this.loinFront.f_104203_ -= hang * 0.9f;
        this.loinBack.f_104203_ -= hang * 0.5f;
        // Only the front flap gets the flutter.
        loinFront.f_104203_ += Mth.m_14031_(ageInTicks * 0.10f) * 0.03f;
    }
}
