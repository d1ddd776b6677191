/*
 * Builds and animates the boss's model: a humanoid body with head, two jointed arms that can each
 * hold a wavy-bladed spear, two legs, hanging cloth pieces and a nine-segment tail chained under
 * whole. createLayer defines the part tree, and the constructor looks up the same names into
 * fields, so the two must stay in step. Each frame m_6973_ applies the BossAnimator clip for the
 * current action, adds walking and head look only while idle, and swaps legs for tail in serpent
 * form. It then settles cloth and back hair against the final torso pose. createSpearLayer reuses
 * the spear builder for a spear-only mesh.
 */
package com.elneren.wukong.client.boss.whiteclad;

import com.elneren.wukong.boss.whiteclad.WhitecladNobleEntity;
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

public class WhitecladModel extends HierarchicalModel<WhitecladNobleEntity> {

    /**
     * Both layer keys share one resource location and differ only in the layer name; LAYER is the
     * one baked into the renderer's model.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "whiteclad_noble"), "main");
    public static final ModelLayerLocation SPEAR_LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "whiteclad_noble"), "spear");

    // Serpent tail segments: {width, length}, tip last
    static final int[][] TAIL = { {14, 12}, {13, 12}, {12, 12}, {11, 12}, {10, 11}, {9, 11}, {7, 10}, {6, 10}, {4, 9} };
    /**
     * Indexed in step with TAIL by the createLayer loop, so it needs at least as many rows as
     * TAIL.
     */
    static final int[][] TAIL_UV = { {0, 54}, {56, 54}, {108, 54}, {156, 54}, {200, 54}, {0, 81}, {36, 81}, {64, 81}, {88, 81} };
    static final float SERPENT_RAISE = 6.0F;

    private final ModelPart root;
    public final ModelPart whole, body, chest, head, hairBack;
    public final ModelPart rightArm, rightForearm, rightHand, spear;
    public final ModelPart leftArm, leftForearm, leftHand, leftSpear;
    private final ModelPart rightThigh, leftThigh;
    private final ModelPart robeBack, robeLeft, robeRight, sash;
    /**
     * Sized from TAIL so that the constructor's lookup loop and createLayer's build loop walk the
     * same number of segments.
     */
    private final ModelPart[] tail = new ModelPart[WhitecladModel.TAIL.length];

    /**
     * Written from outside before each render, in this document by the renderer from isSpearOut;
     * when false, neither hand's spear is shown.
     */
    public boolean spearInHand = true;

    public WhitecladModel(ModelPart root) {
        super();
        this.root = root;
        // Every name looked up here must match one created in createLayer under the same parent,
        // since each lookup is made on the parent field fetched just before it.
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.hairBack = head.m_171324_("hair_back");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.spear = rightHand.m_171324_("spear");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.leftSpear = leftHand.m_171324_("left_spear");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
        this.robeBack = body.m_171324_("robe_back");
        this.robeLeft = body.m_171324_("robe_left");
        this.robeRight = body.m_171324_("robe_right");
        this.sash = body.m_171324_("sash");
        // Tail segments are chained, each one a child of the previous
        ModelPart parent = whole;
        for (int i = 0; i < TAIL.length; i++) {
            // Uses the same "tail" + i naming and the same parent chain as createLayer, so tail[0]
            // hangs from whole and each later segment from the one before.
            tail[i] = parent.m_171324_("tail" + i);
            parent = tail[i];
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation NONE = CubeDeformation.f_171458_;

        // Every other part hangs from whole, which is pivoted at y -9, so a change to whole moves
        // body, legs and tail together.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -9.0F, 0.0F));

        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(96, 0).m_171488_(-7.0F, -14.0F, -4.0F, 14.0F, 14.0F, 8.0F, NONE)
                        .m_171514_(146, 0).m_171488_(-7.5F, -5.0F, -4.5F, 15.0F, 4.0F, 9.0F, new CubeDeformation(0.2F))
                        .m_171514_(126, 36).m_171488_(1.5F, -6.0F, -6.1F, 4.0F, 4.0F, 2.0F, NONE),
                PartPose.f_171404_);
        // Each cloth cube starts at y 0 of its pivot and runs 20 to 28 units from there, so
        // turning the part swings it from its top edge, which is what cloth() relies on.
        body.m_171599_("robe_back", CubeListBuilder.m_171558_()
                        .m_171514_(190, 24).m_171488_(-7.0F, 0.0F, -0.5F, 14.0F, 24.0F, 1.0F, NONE),
                PartPose.m_171423_(0.0F, -2.0F, 4.6F, 0.06F, 0.0F, 0.0F));
        body.m_171599_("robe_right", CubeListBuilder.m_171558_()
                        .m_171514_(224, 24).m_171488_(-2.5F, 0.0F, -0.5F, 5.0F, 20.0F, 1.0F, NONE),
                PartPose.m_171423_(-4.9F, -2.0F, -4.8F, -0.05F, 0.0F, 0.05F));
        body.m_171599_("robe_left", CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(224, 24).m_171488_(-2.5F, 0.0F, -0.5F, 5.0F, 20.0F, 1.0F, NONE),
                PartPose.m_171423_(4.9F, -2.0F, -4.8F, -0.05F, 0.0F, -0.05F));
        body.m_171599_("sash", CubeListBuilder.m_171558_()
                        .m_171514_(236, 24).m_171488_(-3.0F, 0.0F, -0.5F, 6.0F, 28.0F, 1.0F, NONE),
                PartPose.m_171423_(0.0F, -2.5F, -5.3F, -0.04F, 0.0F, 0.0F));
        CubeListBuilder chestBuilder = CubeListBuilder.m_171558_()
                .m_171514_(40, 0).m_171488_(-8.0F, -14.0F, -4.5F, 16.0F, 14.0F, 9.0F, NONE);
        // Two diagonal rows of small beads on the chest, mirrored left and right
        for (int side = -1; side <= 1; side += 2) {
            // Six beads per side form a slanted row: the centre is side * (3.4 - 0.56k), and -1
            // centres the 2-wide cube on it. For k = 0 on the left side that gives x 3.4, for k =
            // 5 it gives x 0.6, while y steps from -12.6 down to -3.85, so the two rows close in
            // toward the middle. Beads 1 and 4 use other UVs and shrink more.
            for (int k = 0; k < 6; k++) {
                boolean inner = k == 1 || k == 4;
                float bx = side * (3.4F - k * 0.56F) - 1.0F;
                float by = -12.6F + k * 1.75F;
                chestBuilder.m_171514_(inner ? 146 : 138, 36)
                        .m_171488_(bx, by, -5.7F, 2.0F, 2.0F, 2.0F, new CubeDeformation(inner ? -0.45F : -0.32F));
            }
        }
        // A single centred bead below where the two rows end, shrunk less than the others.
        chestBuilder.m_171514_(138, 36).m_171488_(-1.0F, -2.4F, -5.9F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.1F));
        PartDefinition chest = body.m_171599_("chest", chestBuilder,
                PartPose.m_171423_(0.0F, -14.0F, 0.0F, 0.04F, 0.0F, 0.0F));

        PartDefinition head = chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-5.0F, -15.0F, -5.5F, 10.0F, 12.0F, 10.0F, NONE)
                        .m_171514_(200, 0).m_171488_(-2.5F, -3.5F, -2.5F, 5.0F, 4.0F, 5.0F, NONE),
                PartPose.m_171423_(0.0F, -14.0F, 0.3F, 0.05F, 0.0F, 0.0F));
        head.m_171599_("hair_back", CubeListBuilder.m_171558_().m_171514_(154, 24).m_171488_(-5.5F, 0.0F, 0.0F, 11.0F, 26.0F, 2.0F, NONE),
                PartPose.m_171423_(0.0F, -9.0F, 4.0F, 0.12F, 0.0F, 0.0F));
        head.m_171599_("hair_right", CubeListBuilder.m_171558_()
                .m_171514_(180, 24).m_171488_(-1.0F, 0.0F, -1.5F, 2.0F, 16.0F, 3.0F, NONE), PartPose.m_171423_(-4.4F, -8.0F, -3.6F, -0.34F, 0.0F, 0.1F));
        head.m_171599_("hair_left", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(180, 24).m_171488_(-1.0F, 0.0F, -1.5F, 2.0F, 16.0F, 3.0F, NONE), PartPose.m_171423_(4.4F, -8.0F, -3.6F, -0.34F, 0.0F, -0.1F));

        // The arm angles are whole-degree values in radians; the right forearm starts bent about
        // 85 degrees and the left about 12 degrees, which sets the default spear grip of each
        // hand.
        PartDefinition rightArm = chest.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(0, 24).m_171488_(-2.5F, -2.5F, -2.5F, 5.0F, 15.0F, 5.0F, new CubeDeformation(0.15F)),
                PartPose.m_171423_(-10.5F, -11.5F, 0.0F, -0.08726646F, 0.0F, 0.13962634F));
        PartDefinition rightFore = rightArm.m_171599_("right_forearm", CubeListBuilder.m_171558_()
                        .m_171514_(48, 24).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 13.0F, 5.0F, new CubeDeformation(0.2F))
                        .m_171514_(246, 0).m_171488_(-0.5F, 3.0F, 2.1F, 1.0F, 8.0F, 1.0F, new CubeDeformation(-0.2F)),
                PartPose.m_171423_(0.0F, 12.0F, 0.0F, -1.4835298F, 0.0F, 0.0F));
        PartDefinition rightHand = rightFore.m_171599_("right_hand", CubeListBuilder.m_171558_()
                        .m_171514_(228, 0).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, NONE),
                PartPose.m_171419_(0.0F, 12.8F, 0.0F));
        // Both hands get a complete spear sitting 3.2 into the hand; m_6973_ later shows at most
        // one of them.
        spear(rightHand, "spear", PartPose.m_171419_(0.0F, 3.2F, 0.0F));

        PartDefinition leftArm = chest.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(24, 24).m_171488_(-2.5F, -2.5F, -2.5F, 5.0F, 15.0F, 5.0F, NONE)
                        .m_171514_(200, 8).m_171488_(-3.0F, -3.0F, -3.0F, 6.0F, 2.0F, 6.0F, NONE),
                PartPose.m_171423_(10.5F, -11.5F, 0.0F, 0.06981317F, 0.0F, -0.12217305F));
        PartDefinition leftFore = leftArm.m_171599_("left_forearm", CubeListBuilder.m_171558_()
                        .m_171514_(48, 24).m_171480_().m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 13.0F, 5.0F, new CubeDeformation(0.2F))
                        .m_171514_(246, 0).m_171480_().m_171488_(-0.5F, 3.0F, 2.1F, 1.0F, 8.0F, 1.0F, new CubeDeformation(-0.2F)),
                PartPose.m_171423_(0.0F, 12.0F, 0.0F, -0.20943952F, 0.0F, 0.0F));
        PartDefinition leftHand = leftFore.m_171599_("left_hand", CubeListBuilder.m_171558_()
                        .m_171514_(228, 0).m_171480_().m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, NONE),
                PartPose.m_171423_(0.0F, 12.8F, 0.0F, -0.17453292F, 0.0F, 0.0F));
        spear(leftHand, "left_spear", PartPose.m_171419_(0.0F, 3.2F, 0.0F));

        // The direction argument mirrors x offsets and tilts, so the right leg goes to x -4.2 and
        // the left to +4.2.
        leg(whole, "right", -1.0F);
        leg(whole, "left", 1.0F);

        // Serpent tail: each segment hangs from the end of the previous one
        PartDefinition parent = whole;
        float offset = -1.0F;
        // Each segment is a w-by-w square column of length len, centred on its pivot in x and z,
        // e.g. -7 to 7 for width 14.
        for (int i = 0; i < TAIL.length; i++) {
            int w = TAIL[i][0];
            int len = TAIL[i][1];
            parent = parent.m_171599_("tail" + i, CubeListBuilder.m_171558_()
                            .m_171514_(TAIL_UV[i][0], TAIL_UV[i][1])
                            .m_171488_(-w / 2.0F, 0.0F, -w / 2.0F, w, len, w, new CubeDeformation(0.05F)),
                    PartPose.m_171419_(0.0F, offset, i == 0 ? 0.6F : 0.0F));
            // The next pivot sits 0.8 short of this segment's end, so the segments overlap and
            // leave no gap when bent. With segment 0's length of 12, segment 1 pivots at y 11.2 in
            // segment 0's space. Only segment 0 uses the -1 start and the 0.6 z offset.
            offset = len - 0.8F;
        }

        // The 256 by 256 texture size must cover every UV region used above, the largest ones at
        // the right edge of the sheet.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Same spear geometry as the hand spears, but placed alone at the root with a zero pose.
     */
    public static LayerDefinition createSpearLayer() {
        MeshDefinition mesh = new MeshDefinition();
        spear(mesh.m_171576_(), "spear", PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * The named part is an empty grip that only carries the pose, so each caller can place it,
     * while the shaft below it has its own fixed rotation.
     */
    static void spear(PartDefinition parent, String name, PartPose pose) {
        CubeDeformation NONE = CubeDeformation.f_171458_;
        PartDefinition grip = parent.m_171599_(name, CubeListBuilder.m_171558_(), pose);
        CubeListBuilder cubes = CubeListBuilder.m_171558_()
                .m_171514_(104, 81).m_171488_(-1.0F, -44.0F, -1.0F, 2.0F, 64.0F, 2.0F, new CubeDeformation(0.1F))
                .m_171514_(126, 43).m_171488_(-2.0F, -49.0F, -2.0F, 4.0F, 5.0F, 4.0F, NONE)
                .m_171514_(72, 47).m_171488_(-1.5F, 20.0F, -1.5F, 3.0F, 3.0F, 3.0F, NONE);
        // Wavy blade: stacked segments shifted sideways and narrowing toward the tip
        float[] wave = {0.0F, 0.7F, 0.0F, -0.7F, 0.0F, 0.6F};
        for (int i = 0; i < wave.length; i++) {
            // Blade piece 0 is 3.6 wide; the others narrow by 0.12 per step, e.g. piece 1 is 2.88
            // and piece 5 is 2.4. Each piece is 4 tall and stacks above the one before, from -53
            // up to -73, shifted sideways by its wave entry.
            float width = i == 0 ? 3.6F : 3.0F - i * 0.12F;
            cubes.m_171514_(142, 43)
                    .m_171488_(-width / 2.0F + wave[i], -53.0F - 4.0F * i, -0.5F, width, 4.0F, 1.0F, NONE);
        }
        // The narrow tip sits from -77 to -73, right above the last blade piece.
        cubes.m_171514_(142, 48).m_171488_(-0.6F, -77.0F, -0.5F, 1.6F, 4.0F, 1.0F, new CubeDeformation(-0.1F));
        // The spear is built along the y axis and turned a quarter turn about x, so it lies along
        // z relative to the grip.
        PartDefinition shaft = grip.m_171599_(name + "_shaft", cubes, PartPose.m_171430_(1.5707964F, 0.0F, 0.0F));
        // Two small spikes flare out at y -48, just below the head cube, rotated 0.75 radians in
        // opposite directions.
        shaft.m_171599_(name + "_tendril_l", CubeListBuilder.m_171558_()
                        .m_171514_(148, 48).m_171488_(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F, NONE),
                PartPose.m_171423_(1.6F, -48.0F, 0.0F, 0.0F, 0.0F, 0.75F));
        shaft.m_171599_(name + "_tendril_r", CubeListBuilder.m_171558_()
                        .m_171514_(148, 48).m_171480_().m_171488_(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F, NONE),
                PartPose.m_171423_(-1.6F, -48.0F, 0.0F, 0.0F, 0.0F, -0.75F));
    }

    /**
     * dir is -1 for the right leg and 1 for the left; only the left side gets true for flip, and
     * all x offsets and z tilts are multiplied by dir.
     */
    private static void leg(PartDefinition whole, String side, float dir) {
        boolean flip = dir > 0f;
        CubeDeformation NONE = CubeDeformation.f_171458_;
        PartDefinition thigh = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
                        .m_171514_(72, 24).m_171555_(flip).m_171488_(-3.5F, 0.0F, -4.0F, 7.0F, 15.0F, 8.0F, NONE),
                PartPose.m_171423_(4.2F * dir, 0.0F, 0.0F, 0.0F, 0.0F, -0.03F * dir));
        // The thigh is 15 long but the shin pivots at 14.6, so the two overlap by 0.4; the foot
        // pivots at the shin's end, 15.
        PartDefinition shin = thigh.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
                        .m_171514_(102, 24).m_171555_(flip).m_171488_(-3.0F, 0.0F, -3.0F, 6.0F, 15.0F, 6.0F, NONE),
                PartPose.m_171419_(0.0F, 14.6F, 0.0F));
        shin.m_171599_(side + "_foot", CubeListBuilder.m_171558_()
                        .m_171514_(126, 24).m_171555_(flip).m_171488_(-3.0F, 0.0F, -5.0F, 6.0F, 3.0F, 8.0F, NONE),
                PartPose.m_171423_(0.0F, 15.0F, 0.0F, 0.0F, 0.0F, 0.03F * dir));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(WhitecladNobleEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The lines below add to part values with += and -=, so this pass over every part must
        // come first each frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // pt is the part of a tick beyond f_19797_, e.g. ageInTicks 100.4 with f_19797_ 100 gives
        // 0.4.
        float pt = ageInTicks - entity.f_19797_;

        boolean serpent = entity.isSerpent();
        int act = entity.getAction();
        BossAnimator.animate(this, entity, pt, WhitecladAnimations::forAction, 3.0F);
        // Walking and head look apply only while act is 0 and f_20919_ is 0, so action clips keep
        // full control of the head.
        if (act == 0 && entity.f_20919_ == 0) {
            if (!serpent) {
                this.m_267799_(WhitecladAnimations.WALK, limbSwing, limbSwingAmount, 2.2F, 2.5F);
            }
            // blend ramps the head look in over the first 5 units of actionAge, e.g. 0.5 at age
            // 2.5, so returning to idle does not snap the head.
            float blend = Mth.m_14036_(entity.actionAge(pt) / 5.0F, 0.0F, 1.0F);
            float yaw = Mth.m_14036_(netHeadYaw, -45.0F, 45.0F);
            float pitch = Mth.m_14036_(headPitch, -30.0F, 30.0F);
            // Degrees become radians here; a yaw of 60 is clamped to 45, giving about 0.785 times
            // blend. Pitch is also scaled by 0.7.
            this.head.f_104204_ += yaw * 0.017453292F * blend;
            this.head.f_104203_ += pitch * 0.017453292F * 0.7F * blend;
        }
        // At most one spear is visible, picked by action and age; both hide when spearInHand is
        // false.
        boolean left = WhitecladAnimations.spearInLeftHand(act, entity.actionAge(pt));
        spear.f_104207_ = spearInHand && !left;
        leftSpear.f_104207_ = spearInHand && left;
        // Legs and tail swap on serpent; only tail[0] is toggled, the others hanging from it.
        this.rightThigh.f_104207_ = !serpent;
        this.leftThigh.f_104207_ = !serpent;
        tail[0].f_104207_ = serpent;
        // In serpent form whole is shifted 6 on f_104201_, the tail is posed by WhitecladTail, and
        // the front cloth pieces and robeBack are moved and tilted in opposite directions before
        // cloth() adds its own changes.
        if (serpent) { whole.f_104201_ -= 6.0F; WhitecladTail.pose(tail, entity, act, entity.actionAge(pt), ageInTicks, limbSwing, limbSwingAmount); sash.f_104202_ -= 2.4F; sash.f_104203_ -= 0.18F; robeLeft.f_104202_ -= 2.0F; robeRight.f_104202_ -= 2.0F; robeLeft.f_104203_ -= 0.16F; robeRight.f_104203_ -= 0.16F; robeBack.f_104202_ += 2.6F; robeBack.f_104203_ += 0.14F; }
        // Runs after the animator, walk and serpent offsets because it reads the final whole, body
        // and thigh values.
        this.cloth(ageInTicks, limbSwingAmount, serpent);
        // Runs last, since it reads the final head, chest and body angles. It turns the back hair
        // against a weighted share of their sum: with head 0.2, chest 0.1 and body 0 it gets
        // -0.21.
        this.hairBack.f_104203_ -= this.head.f_104203_ * 0.8F + this.chest.f_104203_ * 0.5F + this.body.f_104203_ * 0.3F;
    }

    // Lets robes and sash hang against the body lean, sway idly and clear the thighs
    private void cloth(float ageInTicks, float lsa, boolean serpent) {
        // The torso lean is the sum of body and whole angles.
        float torso = body.f_104203_ + whole.f_104203_;
        // stir mixes a slow idle sway of at most 0.035 with a faster term that grows with limb
        // swing and is zero when standing still.
        float stir = Mth.m_14031_(ageInTicks * 0.09F) * 0.035F + lsa * 0.15F * Mth.m_14031_(ageInTicks * 0.6F);
        // hang follows the torso lean clamped to -0.8..1.0, but drops to 0 when whole itself is
        // turned 0.9 or more on either checked axis. A torso of 0.5 with no stir takes 0.425 off
        // the sash and 0.4 off each front robe.
        float hang = Math.abs(whole.f_104203_) < 0.9F && Math.abs(whole.f_104205_) < 0.9F
                ? Mth.m_14036_(torso, -0.8F, 1.0F) : 0.0F;
        sash.f_104203_ -= hang * 0.85F - stir;
        robeLeft.f_104203_ -= hang * 0.8F - stir * 0.8F;
        robeRight.f_104203_ -= hang * 0.8F - stir * 0.7F;
        robeBack.f_104203_ -= hang * 0.6F + stir * 0.6F + lsa * 0.25F;
        // Only when legs are shown: front robes stay at least 0.05 below their thigh, the sash
        // below 0.6 times the smaller thigh angle minus 0.04, and robeBack at least 0.06 above the
        // larger one, so the cloth does not cut into the thighs.
        if (!serpent) {
            robeRight.f_104203_ = Math.min(robeRight.f_104203_, rightThigh.f_104203_ - 0.05F);
            robeLeft.f_104203_ = Math.min(robeLeft.f_104203_, leftThigh.f_104203_ - 0.05F);
            sash.f_104203_ = Math.min(sash.f_104203_,
                    Math.min(rightThigh.f_104203_, leftThigh.f_104203_) * 0.6F - 0.04F);
            robeBack.f_104203_ = Math.max(robeBack.f_104203_,
                    Math.max(rightThigh.f_104203_, leftThigh.f_104203_) + 0.06F);
        }
    }

    /**
     * Hands out the internal array itself, so changes made by callers to its segments affect this
     * model.
     */
    public ModelPart[] tail() {
        return tail;
    }
}
