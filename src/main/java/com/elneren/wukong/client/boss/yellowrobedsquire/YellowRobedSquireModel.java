/*
 * Builds the two mesh layers for the squire boss and poses them each frame. createLayer assembles
 * the main body from helper builders: arm, leg, tusk, spear, sword and ring. Each helper takes a
 * parent part and, for limbs, a dir of -1 or 1 to mirror the two sides. The constructor fetches
 * parts by the names createLayer gives them. m_6973_ first lets BossAnimator set poses from the
 * current action, then adds on top of them: walk and head look, spin, weapon and ring visibility,
 * and secondary robe, sleeve and tail motion.
 */
package com.elneren.wukong.client.boss.yellowrobedsquire;

import com.elneren.wukong.boss.yellowrobedsquire.YellowRobedSquireEntity;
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
 * Model for the Yellow-Robed Squire.
 *
 * <p>The robe is split into separate panels that follow the body's lean and gait,
 * and the spear, sword and hand rings are only shown during their actions.</p>
 */
public class YellowRobedSquireModel extends HierarchicalModel<YellowRobedSquireEntity> {

    /**
     * Both locations share one resource location and differ only in the layer name, main versus
     * weapon.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "yellow_robed_squire"), "main");
    public static final ModelLayerLocation WEAPON_LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "yellow_robed_squire"), "weapon");

    /**
     * Rest rotations passed as pose arguments in createLayer. BODY_LEAN is also subtracted in
     * m_6973_, so the robe lean is zero while whole holds 0 and body still holds 0.15.
     */
    static final float BODY_LEAN = 0.15F;
    static final float CHEST_LEAN = 0.55F;
    static final float HEAD = -0.55F;
    static final float ARM = -1.0F;
    static final float FOREARM = -0.35F;
    static final float THIGH = -0.25F;
    static final float SHIN = 0.35F;
    static final float HOOF = -0.1F;

    /**
     * The part handed to the constructor and returned from m_142109_; every other field is reached
     * from it by name.
     */
    private final ModelPart root;
    /**
     * These five are public, the rest private; m_6973_ scales and turns head and reads whole and
     * body for the robe lean and flare.
     */
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart jaw;
    /**
     * Spear, sword and both rings have their f_104207_ flag reassigned every frame in m_6973_.
     */
    private final ModelPart spear;
    private final ModelPart sword;
    private final ModelPart rightRing;
    private final ModelPart leftRing;
    /**
     * Sleeves, robe panels, tail and tassel are moved only by the additive secondary motion at the
     * end of m_6973_.
     */
    private final ModelPart rightSleeve;
    private final ModelPart leftSleeve;
    private final ModelPart robeBack;
    private final ModelPart robeRight;
    private final ModelPart robeLeft;
    private final ModelPart robeFrontRight;
    private final ModelPart robeFrontLeft;
    private final ModelPart tail;
    private final ModelPart tassel;

    /**
     * Each lookup follows the nesting createLayer builds, such as right_hand under right_forearm
     * under right_arm under chest, so renaming or re-parenting a part there means changing the
     * matching path here.
     */
    public YellowRobedSquireModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        // Arms, forearms and hands stay local, used only as steps to the weapons, rings and
        // sleeves kept in fields.
        ModelPart rightArm = chest.m_171324_("right_arm");
        ModelPart leftArm = chest.m_171324_("left_arm");
        ModelPart rightForearm = rightArm.m_171324_("right_forearm");
        ModelPart leftForearm = leftArm.m_171324_("left_forearm");
        ModelPart rightHand = rightForearm.m_171324_("right_hand");
        ModelPart leftHand = leftForearm.m_171324_("left_hand");
        this.spear = rightHand.m_171324_("spear");
        this.sword = rightHand.m_171324_("sword");
        this.rightRing = rightHand.m_171324_("right_ring");
        this.leftRing = leftHand.m_171324_("left_ring");
        this.rightSleeve = rightForearm.m_171324_("right_sleeve");
        this.leftSleeve = leftForearm.m_171324_("left_sleeve");
        // Robe panels, tail and tassel are children of body, not chest, so CHEST_LEAN does not
        // tilt them.
        this.robeBack = body.m_171324_("robe_back");
        this.robeRight = body.m_171324_("robe_right");
        this.robeLeft = body.m_171324_("robe_left");
        this.robeFrontRight = body.m_171324_("robe_front_right");
        this.robeFrontLeft = body.m_171324_("robe_front_left");
        this.tail = body.m_171324_("tail");
        this.tassel = body.m_171324_("tassel");
    }

    /**
     * Mirrored pairs come from helpers called with dir -1 for the right side and 1 for the left.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();
        // Shared by most cubes; the others pass their own small positive or negative
        // CubeDeformation.
        CubeDeformation none = CubeDeformation.f_171458_;

        // whole is offset 5.5 on y and carries both body and legs, so yaw added to it in m_6973_
        // turns the entire figure.
        PartDefinition whole = meshRoot.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 5.5F, 0.0F));

        // Parts added to body inherit its BODY_LEAN tilt unless their own pose counters it.
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-7.0F, -10.0F, -6.0F, 14.0F, 10.0F, 11.0F, none)
                        // Sash around the waist
                        .m_171514_(52, 0).m_171488_(-7.5F, -2.0F, -6.5F, 15.0F, 3.0F, 12.0F, new CubeDeformation(0.1F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, BODY_LEAN, 0.0F, 0.0F));
        // Tassel, robe_right and robe_left pitch by -BODY_LEAN, cancelling body's +0.15 to start
        // with no net tilt. The front panels use -BODY_LEAN - 0.05, leaving a net -0.05.
        body.m_171599_("tassel",
                CubeListBuilder.m_171558_().m_171514_(108, 0).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F, none),
                PartPose.m_171423_(2.8F, 0.8F, -6.8F, -BODY_LEAN, 0.0F, 0.0F));

        // Robe panels
        body.m_171599_("robe_back",
                CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-8.0F, 0.0F, 0.0F, 16.0F, 16.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -2.0F, 5.4F, -0.030000009F, 0.0F, 0.0F));
        body.m_171599_("robe_right",
                CubeListBuilder.m_171558_().m_171514_(36, 24).m_171488_(-1.0F, 0.0F, -5.5F, 1.0F, 15.0F, 11.0F, none),
                PartPose.m_171423_(-7.6F, -2.0F, 0.0F, -BODY_LEAN, 0.0F, 0.1F));
        // Reuses robe_right's texture offset 36, 24 with an extra m_171480_ call, and flips the x
        // offset to 7.6 and the roll to -0.1.
        body.m_171599_("robe_left",
                CubeListBuilder.m_171558_().m_171514_(36, 24).m_171480_().m_171488_(0.0F, 0.0F, -5.5F, 1.0F, 15.0F, 11.0F, none),
                PartPose.m_171423_(7.6F, -2.0F, 0.0F, -BODY_LEAN, 0.0F, -0.1F));
        body.m_171599_("robe_front_right",
                CubeListBuilder.m_171558_().m_171514_(62, 24).m_171488_(-3.0F, 0.0F, -1.0F, 4.0F, 15.0F, 1.0F, none),
                PartPose.m_171423_(-5.0F, -2.0F, -6.4F, -BODY_LEAN - 0.05F, 0.0F, 0.06F));
        body.m_171599_("robe_front_left",
                CubeListBuilder.m_171558_().m_171514_(62, 24).m_171480_().m_171488_(-1.0F, 0.0F, -1.0F, 4.0F, 15.0F, 1.0F, none),
                PartPose.m_171423_(5.0F, -2.0F, -6.4F, -BODY_LEAN - 0.05F, 0.0F, -0.06F));
        // Tail with a tuft at its end
        PartDefinition tail = body.m_171599_("tail",
                CubeListBuilder.m_171558_().m_171514_(84, 120).m_171488_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 8.0F, none),
                PartPose.m_171423_(0.0F, -2.5F, 5.6F, -1.0F, 0.0F, 0.0F));
        // A child of tail, so the yaw m_6973_ adds to tail carries the tuft along.
        tail.m_171599_("tuft",
                CubeListBuilder.m_171558_().m_171514_(104, 120).m_171488_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.0F, none),
                PartPose.m_171419_(0.0F, 0.0F, 7.6F));

        // Chest sits -10 above body's origin and adds CHEST_LEAN, so head, arms and back mane rest
        // on a combined tilt of 0.15 + 0.55 = 0.7.
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 52).m_171488_(-9.0F, -13.0F, -6.0F, 18.0F, 13.0F, 13.0F, none)
                        // Bar over the shoulder line
                        .m_171514_(64, 52).m_171488_(-7.0F, -14.5F, -6.5F, 14.0F, 3.0F, 4.0F, none),
                PartPose.m_171423_(0.0F, -10.0F, 0.0F, CHEST_LEAN, 0.0F, 0.0F));
        // Low back mane
        float[][] backTufts = {{-1.5F, -3.0F, 0.2F}, {1.2F, -1.0F, -0.15F}, {-0.4F, 1.0F, 0.1F},
                {1.6F, 3.0F, -0.2F}, {-1.2F, 4.6F, 0.15F}};
        // Each row holds x, z and roll for one tuft. All tufts share the height -12.6 and pitch
        // -1.25 and are named back_mane_0 to back_mane_4.
        for (int i = 0; i < backTufts.length; i++) {
            chest.m_171599_("back_mane_" + i,
                    CubeListBuilder.m_171558_().m_171514_(110, 80).m_171488_(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F, none),
                    PartPose.m_171423_(backTufts[i][0], -12.6F, backTufts[i][1],
                            -1.25F, 0.0F, backTufts[i][2]));
        }

        // Head with snout, brow bar, eyes and cheek marks; the jaw hinges under the snout
        PartDefinition head = chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 80).m_171488_(-4.5F, -8.0F, -6.0F, 9.0F, 8.0F, 8.0F, none)
                        .m_171514_(36, 80).m_171488_(-3.0F, -5.0F, -13.0F, 6.0F, 5.0F, 7.0F, none)
                        .m_171514_(64, 80).m_171488_(-3.0F, -5.0F, -13.6F, 6.0F, 4.0F, 1.0F, new CubeDeformation(0.1F))
                        // Brow bar
                        .m_171514_(64, 86).m_171488_(-5.0F, -8.6F, -6.8F, 10.0F, 2.0F, 2.0F, none)
                        // Eyes
                        .m_171514_(126, 80).m_171488_(-3.6F, -4.2F, -9.5F, 1.0F, 1.0F, 1.0F, none)
                        .m_171514_(126, 80).m_171488_(2.6F, -4.2F, -9.5F, 1.0F, 1.0F, 1.0F, none)
                        // Cheek marks (reuse the eye texel)
                        .m_171514_(126, 80).m_171488_(-3.5F, -2.5F, -7.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.1F))
                        .m_171514_(126, 80).m_171488_(2.5F, -2.5F, -7.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(0.0F, -11.0F, -5.5F, HEAD, 0.0F, 0.0F));
        // The only head child stored in a field; m_6973_ itself never writes to it.
        head.m_171599_("jaw",
                CubeListBuilder.m_171558_().m_171514_(36, 94).m_171488_(-2.5F, 0.0F, -6.5F, 5.0F, 2.0F, 7.0F, none),
                PartPose.m_171423_(0.0F, -0.2F, -5.6F, 0.06F, 0.0F, 0.0F));
        // Tusks, ears and mane hang from head, so the head scale and look turn in m_6973_ carry
        // them too.
        tusk(head, "right", -1.0F);
        tusk(head, "left", 1.0F);
        // Ears angled outward
        head.m_171599_("right_ear",
                CubeListBuilder.m_171558_().m_171514_(90, 80).m_171488_(-4.0F, -1.5F, -0.5F, 4.0F, 3.0F, 1.0F, none),
                PartPose.m_171423_(-4.3F, -6.6F, -1.5F, 0.0F, 0.35F, -0.35F));
        // Mirrors right_ear: x offset, yaw and roll all change sign.
        head.m_171599_("left_ear",
                CubeListBuilder.m_171558_().m_171514_(90, 80).m_171480_().m_171488_(0.0F, -1.5F, -0.5F, 4.0F, 3.0F, 1.0F, none),
                PartPose.m_171423_(4.3F, -6.6F, -1.5F, 0.0F, -0.35F, 0.35F));
        // Mane tufts over the head: x, z, roll, and whether the tuft is a larger plume
        float[][] maneTufts = {
                {0.0F, -5.0F, 0.0F, 0},
                {-1.6F, -3.8F, 0.25F, 0},
                {1.6F, -3.8F, -0.25F, 0},
                {0.0F, -2.4F, 0.0F, 0},
                {-1.8F, -1.0F, 0.3F, 0},
                {1.8F, -1.0F, -0.3F, 0},
                {0.0F, 0.4F, 0.0F, 1},      // rear plumes
                {-2.2F, 1.2F, 0.35F, 1},
                {2.2F, 1.2F, -0.35F, 1}
        };
        // The flag column is a float, so a plume is detected with > 0.5 rather than tested as a
        // boolean; rows 6 to 8 hold the plumes.
        for (int i = 0; i < maneTufts.length; i++) {
            boolean plume = maneTufts[i][3] > 0.5F;
            // Plumes use texture x 116 instead of 110, box arguments 2, 8, 2 instead of 1, 6, 1
            // with -0.2 deformation, and pitch -1.25 instead of -0.85. The mane_ parts are never
            // fetched, so they only follow the head.
            head.m_171599_("mane_" + i,
                    CubeListBuilder.m_171558_().m_171514_(plume ? 116 : 110, 80).m_171488_(
                            plume ? -1.0F : -0.5F, plume ? -8.0F : -6.0F, plume ? -1.0F : -0.5F,
                            plume ? 2.0F : 1.0F, plume ? 8.0F : 6.0F, plume ? 2.0F : 1.0F,
                            plume ? new CubeDeformation(-0.2F) : none),
                    PartPose.m_171423_(maneTufts[i][0], -7.6F, maneTufts[i][1],
                            plume ? -1.25F : -0.85F, 0.0F, maneTufts[i][2]));
        }

        // Arms with forearm, sleeve and clawed hand
        PartDefinition rightHand = arm(chest, "right", -1.0F);
        // arm returns each hand so that weapons and rings can be attached to it below.
        PartDefinition leftHand = arm(chest, "left", 1.0F);

        // The right hand holds both the spear and the sword; only one is shown at a time
        spear(rightHand, PartPose.m_171419_(0.0F, 2.5F, 0.0F));
        // Both sit on the right hand at the same offset 0, 2.5, 0. m_6973_ shows the spear only in
        // action 13 and the sword only in action 14, so at most one appears at a time.
        sword(rightHand, PartPose.m_171419_(0.0F, 2.5F, 0.0F));
        // Rings around each hand
        ring(rightHand, "right_ring");
        // Each ring parent is offset 9 on y from its hand; both rings share one visibility flag in
        // m_6973_.
        ring(leftHand, "left_ring");

        // Legs attach to whole, not body, so BODY_LEAN and any body rotation leave them untouched.
        leg(whole, "right", -1.0F);
        leg(whole, "left", 1.0F);

        // Uses the same 256 and 256 values as createWeaponLayer, whose spear and sword reuse the
        // same texture offsets.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Builds the spear and sword alone from the same helpers as the held versions, so their cubes
     * and texture offsets match. Here they go on the mesh root at PartPose.f_171404_ instead of
     * the hand offset.
     */
    public static LayerDefinition createWeaponLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();
        spear(meshRoot, PartPose.f_171404_);
        sword(meshRoot, PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * dir flips the 3.2 x offset and every roll; dir > 0 makes the m_171555_ flag true for the
     * left tusk only.
     */
    private static void tusk(PartDefinition head, String name, float dir) {
        // Tusks from the snout in three segments, curving up and outward
        PartDefinition root = head.m_171599_(name + "_tusk",
                CubeListBuilder.m_171558_().m_171514_(100, 80).m_171555_(dir > 0.0F)
                        .m_171488_(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(3.2F * dir, -1.2F, -10.6F, 0.25F, 0.0F, 0.75F * dir));
        // Each segment is a child of the one before, so its pitch of -0.75, then -0.85, adds to
        // its parent's along the chain.
        PartDefinition mid = root.m_171599_(name + "_tusk_mid",
                CubeListBuilder.m_171558_().m_171514_(100, 80).m_171555_(dir > 0.0F)
                        .m_171488_(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(-0.2F)),
                PartPose.m_171423_(0.0F, -3.6F, 0.0F, -0.75F, 0.0F, -0.6F * dir));
        mid.m_171599_(name + "_tusk_tip",
                CubeListBuilder.m_171558_().m_171514_(100, 88).m_171555_(dir > 0.0F)
                        .m_171488_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(0.0F, -3.5F, 0.0F, -0.85F, 0.0F, -0.45F * dir));
    }

    /**
     * Chains upper arm, forearm, sleeve, hand and claws, and returns the hand. The names built
     * here must match the paths the constructor looks up.
     */
    private static PartDefinition arm(PartDefinition chest, String name, float dir) {
        // Upper arm at the chest's outer corner
        CubeDeformation none = CubeDeformation.f_171458_;
        PartDefinition upper = chest.m_171599_(name + "_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 100).m_171555_(dir > 0.0F)
                        .m_171488_(-3.5F, -2.0F, -3.5F, 7.0F, 11.0F, 7.0F, none),
                PartPose.m_171423_(10.6F * dir, -10.5F, -0.5F, ARM, 0.0F, -0.12F * dir));
        // The forearm hangs 8.5 along the upper arm with FOREARM's bend; sleeve and hand follow
        // it.
        PartDefinition forearm = upper.m_171599_(name + "_forearm",
                CubeListBuilder.m_171558_().m_171514_(64, 96).m_171555_(dir > 0.0F)
                        .m_171488_(-3.0F, 0.0F, -3.0F, 6.0F, 10.0F, 6.0F, none),
                PartPose.m_171423_(0.0F, 8.5F, 0.0F, FOREARM, 0.0F, 0.0F));
        // Fetched as right_sleeve or left_sleeve for the flutter in m_6973_.
        forearm.m_171599_(name + "_sleeve",
                CubeListBuilder.m_171558_().m_171514_(90, 96).m_171555_(dir > 0.0F)
                        .m_171488_(-4.5F, 0.0F, -4.5F, 9.0F, 9.0F, 9.0F, none),
                PartPose.m_171423_(0.0F, -0.5F, 0.4F, 0.0F, 0.0F, 0.0F));

        // The thumb x in the claws below is -2.8 * dir - 0.5, which gives 2.3 for the right hand
        // (dir -1) and -3.3 for the left.
        PartDefinition hand = forearm.m_171599_(name + "_hand",
                CubeListBuilder.m_171558_().m_171514_(128, 96).m_171555_(dir > 0.0F)
                        .m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 4.0F, 5.0F, none),
                PartPose.m_171419_(0.0F, 9.6F, 0.0F));
        // Four claws across the hand and a thumb
        hand.m_171599_(name + "_claws",
                CubeListBuilder.m_171558_().m_171514_(150, 96).m_171488_(-2.4F, 0.0F, -0.5F, 1.0F, 9.0F, 1.0F, new CubeDeformation(-0.1F))
                        .m_171514_(150, 96).m_171488_(-1.0F, 0.0F, -0.5F, 1.0F, 9.0F, 1.0F, new CubeDeformation(-0.1F))
                        .m_171514_(150, 96).m_171488_(0.4F, 0.0F, -0.5F, 1.0F, 9.0F, 1.0F, new CubeDeformation(-0.1F))
                        .m_171514_(150, 96).m_171488_(1.8F, 0.0F, -0.5F, 1.0F, 9.0F, 1.0F, new CubeDeformation(-0.1F))
                        .m_171514_(156, 96).m_171488_(-2.8F * dir - 0.5F, -1.0F, 0.8F, 1.0F, 6.0F, 1.0F, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(0.0F, 3.6F, -1.6F, -0.25F, 0.0F, 0.0F));
        return hand;
    }

    /**
     * Takes the parent and pose as arguments so one set of cubes serves both the hand and the
     * weapon layer.
     */
    private static void spear(PartDefinition hand, PartPose pose) {
        // Long haft with a blade at the top
        hand.m_171599_("spear",
                CubeListBuilder.m_171558_()
                        .m_171514_(200, 0).m_171488_(-1.0F, -26.0F, -1.0F, 2.0F, 56.0F, 2.0F, new CubeDeformation(-0.35F))
                        .m_171514_(210, 0).m_171488_(-0.5F, -35.0F, -1.5F, 1.0F, 9.0F, 3.0F, CubeDeformation.f_171458_)
                        .m_171514_(210, 14).m_171488_(-1.5F, -27.0F, -1.5F, 3.0F, 2.0F, 3.0F, new CubeDeformation(-0.3F))
                        .m_171514_(224, 0).m_171488_(-1.0F, -25.0F, -1.0F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.1F)),
                pose);
    }

    private static void sword(PartDefinition hand, PartPose pose) {
        // Sword with grip, guard, blade and pommel
        hand.m_171599_("sword",
                CubeListBuilder.m_171558_()
                        .m_171514_(244, 0).m_171488_(-1.0F, -3.0F, -1.0F, 2.0F, 6.0F, 2.0F, new CubeDeformation(-0.3F))
                        .m_171514_(210, 22).m_171488_(-3.0F, -4.0F, -1.0F, 6.0F, 1.0F, 2.0F, CubeDeformation.f_171458_)
                        .m_171514_(234, 0).m_171488_(-0.5F, -26.0F, -1.5F, 1.0F, 22.0F, 3.0F, CubeDeformation.f_171458_)
                        .m_171514_(244, 10).m_171488_(-1.0F, 3.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.2F)),
                pose);
    }

    /**
     * Eight copies of one cube, each turned by i × π/4 in its last pose argument: 0, 45, 90 and so
     * on up to 315 degrees, one full turn. The empty parent called name is the part the
     * constructor fetches and toggles.
     */
    private static void ring(PartDefinition hand, String name) {
        // Eight segments arranged in a circle around the hand, rotated as a unit
        PartDefinition ring = hand.m_171599_(name, CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 9.0F, 0.0F));
        for (int i = 0; i < 8; i++) {
            ring.m_171599_(name + "_" + i,
                    CubeListBuilder.m_171558_().m_171514_(210, 28)
                            .m_171488_(-2.5F, -6.6F, -0.5F, 5.0F, 1.0F, 1.0F, CubeDeformation.f_171458_),
                    PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, i * (float) Math.PI / 4));
        }
    }

    /**
     * As in arm, dir flips the 4.5 x offset and both rolls; the shin and hoof chain under the
     * thigh.
     */
    private static void leg(PartDefinition whole, String name, float dir) {
        CubeDeformation none = CubeDeformation.f_171458_;
        PartDefinition thigh = whole.m_171599_(name + "_thigh",
                CubeListBuilder.m_171558_().m_171514_(0, 120).m_171555_(dir > 0.0F)
                        .m_171488_(-3.5F, -1.0F, -3.5F, 7.0F, 9.0F, 7.0F, none),
                PartPose.m_171423_(4.5F * dir, 0.0F, 1.0F, THIGH, 0.0F, -0.08F * dir));
        PartDefinition shin = thigh.m_171599_(name + "_shin",
                CubeListBuilder.m_171558_().m_171514_(30, 120).m_171555_(dir > 0.0F)
                        .m_171488_(-3.0F, 0.0F, -3.0F, 6.0F, 8.0F, 6.0F, none),
                PartPose.m_171423_(0.0F, 7.8F, 0.0F, SHIN, 0.0F, 0.0F));
        shin.m_171599_(name + "_hoof",
                CubeListBuilder.m_171558_().m_171514_(56, 120).m_171555_(dir > 0.0F)
                        .m_171488_(-3.0F, 0.0F, -4.5F, 6.0F, 3.0F, 7.0F, none),
                PartPose.m_171423_(0.0F, 7.6F, 0.0F, HOOF, 0.0F, 0.08F * dir));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(YellowRobedSquireEntity squire, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Runs m_233569_ on each part from m_171331_ before the animator. The lines below add to
        // and multiply the parts' current values rather than assign them.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Fraction of a tick since the last entity tick; for example, ageInTicks 100.4 with
        // f_19797_ 100 gives 0.4.
        float partialTick = ageInTicks - squire.f_19797_;
        // Everything after this reads or adjusts the poses the animator leaves, so this call must
        // come first.
        BossAnimator.animate(this, squire, partialTick, YellowRobedSquireAnimations::forAction, 4.0F);

        // Action 0 gets walk and head look; 13, 14 and 15 drive the spear, sword, rings and spin.
        int action = squire.getAction();
        float age = squire.actionAge(partialTick);

        // --- Enlarge the head ---
        head.f_233553_ *= 1.15F;
        // Applied after the animator, so any scale it set is multiplied too; 1.0 becomes 1.15.
        head.f_233554_ *= 1.15F;
        head.f_233555_ *= 1.15F;

        // --- Walk cycle and head look while idle and not dying ---
        if (action == 0 && squire.f_20919_ == 0) {
            // Runs only in action 0 and while f_20919_ is 0, so attacks and the death pose get no
            // walk cycle.
            m_267799_(YellowRobedSquireAnimations.WALK, limbSwing, limbSwingAmount, 2.0F, 2.5F);
            // look fades the head tracking in at the start of the action: age / 6 is 0.5 three
            // ticks in.
            float look = Mth.m_14036_(age / 6.0F, 0.0F, 1.0F);
            // 0.017453292 converts degrees to radians. A 20-degree yaw gives 0.349 rad, halved to
            // 0.175 when look is 0.5.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35.0F, 35.0F) * 0.017453292F * look;
            // Pitch is further damped by 0.6: 10 degrees at full look adds about 0.105 rad.
            head.f_104203_ += Mth.m_14036_(headPitch, -20.0F, 20.0F) * 0.017453292F * 0.6F * look;
        }
        if (action == 15) {
            // Spinning whole turns the whole figure, and the same yaw drives the side-panel flare
            // below.
            whole.f_104204_ += YellowRobedSquireAnimations.spin(age);
        }

        // --- Weapon visibility ---
        spear.f_104207_ = action == 13 && age >= 6.0F && age < 24.0F;
        // Ranges are half-open, so at age 24 the spear is already hidden; outside action 13 or 14
        // each flag is set false every frame.
        sword.f_104207_ = action == 14 && age >= 8.0F && age < 22.0F;
        // Rings show during action 15 from age 6 up to, but not including, 40.
        boolean ringsShown = action == 15 && age >= 6.0F && age < 40.0F;
        rightRing.f_104207_ = ringsShown;
        leftRing.f_104207_ = ringsShown;

        // --- Robe physics: lag the lean, sway over time, swing with the gait ---
        float lean = whole.f_104203_ + body.f_104203_ - BODY_LEAN;
        // drift depends only on ageInTicks, so the panels sway even when standing. gait is scaled
        // by limbSwingAmount, so it is 0 when the squire is still.
        float drift = Mth.m_14031_(ageInTicks * 0.08F);
        float gait = limbSwingAmount * Mth.m_14031_(limbSwing * 0.6F);
        // lean sums the pitch of whole and body beyond rest. Body at 0.65 with whole at 0 gives
        // lean 0.5, and each panel then pitches back by 0.9 × 0.5 = 0.45 against it.
        robeBack.f_104203_ -= Mth.m_14036_(lean, -0.5F, 1.2F) * 0.9F;
        // The back panel lifts only on the negative half of gait; the front right takes the
        // positive half and the front left the negative half, so the front panels alternate.
        robeBack.f_104203_ += Math.max(0.0F, -gait) * 0.3F + drift * 0.02F;
        robeFrontRight.f_104203_ -= Mth.m_14036_(lean, -0.5F, 1.2F) * 0.9F + Math.max(0.0F, gait) * 0.3F;
        robeFrontLeft.f_104203_ -= Mth.m_14036_(lean, -0.5F, 1.2F) * 0.9F + Math.max(0.0F, -gait) * 0.3F;
        robeRight.f_104203_ -= Mth.m_14036_(lean, -0.5F, 1.2F) * 0.9F;
        robeLeft.f_104203_ -= Mth.m_14036_(lean, -0.5F, 1.2F) * 0.9F;
        // Side panels flare outward when turning
        robeRight.f_104205_ += Math.abs(whole.f_104204_) * 0.3F + Math.abs(body.f_104204_) * 0.3F;
        // Absolute yaw makes both panels flare outward whichever way the figure turns: a whole yaw
        // of 1.0 adds 0.3 roll to robeRight and subtracts 0.3 from robeLeft.
        robeLeft.f_104205_ -= Math.abs(whole.f_104204_) * 0.3F + Math.abs(body.f_104204_) * 0.3F;
        // Sleeves flutter out of phase
        rightSleeve.f_104203_ += drift * 0.04F;
        leftSleeve.f_104203_ -= drift * 0.04F;
        // Tail swings with the gait; the tassel follows the lean
        tail.f_104204_ += drift * 0.35F + gait * 0.4F;
        // Uses the same 0.9 lean term as the robe panels, so it counters the lean the same amount.
        tassel.f_104203_ -= Mth.m_14036_(lean, -0.5F, 1.2F) * 0.9F;
        tassel.f_104205_ += drift * 0.08F;
    }
}
