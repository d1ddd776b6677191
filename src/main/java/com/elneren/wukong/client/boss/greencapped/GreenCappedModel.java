package com.elneren.wukong.client.boss.greencapped;

import com.elneren.wukong.boss.greencapped.GreenCappedEntity;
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
 * The Green-Capped Martialist: a chibi body with a wide brimmed hat, a cape,
 * front and back aprons and hooved legs, holding a hooked ring in the right hand.
 *
 * <p>Per-part rest rotations come from {@link GreenCappedPose} and are baked
 * into the part poses.
 */
public class GreenCappedModel extends HierarchicalModel<GreenCappedEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "green_capped_martialist"), "main");

    /** Radius of the hand ring. */
    public static final float RING_R = 12.5F;
    static final int RING_SEGMENTS = 24;
    /** Angles (degrees) of the ring segments that carry a hook. */
    static final int[] HOOKS = {60, 130, 200, 265, 320};

    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;        // arms + head ride this
    public final ModelPart head;
    public final ModelPart rightArm, rightForearm, rightHand;
    public final ModelPart ring;
    private final ModelPart cape;
    private final ModelPart drapeBack, drapeFront, drapeSide;
    private final ModelPart apronFront, apronBack;
    private final ModelPart rightThigh, leftThigh;

    public GreenCappedModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.ring = rightHand.m_171324_("ring");
        this.cape = chest.m_171324_("cape");
        this.drapeBack = cape.m_171324_("drape_back");
        this.drapeFront = cape.m_171324_("drape_front");
        this.drapeSide = cape.m_171324_("drape_side");
        this.apronFront = body.m_171324_("apron_front");
        this.apronBack = body.m_171324_("apron_back");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
    }

    static PartPose pose(String part, float x, float y, float z) {
        // rest returns degrees in x, y, z order and needs at least three entries; they are
        // converted to radians here.
        float[] r = GreenCappedPose.rest(part);
        return PartPose.m_171423_(x, y, z,
                r[0] * ((float) Math.PI / 180F), r[1] * ((float) Math.PI / 180F),
                r[2] * ((float) Math.PI / 180F));
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;

        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, 9, 0));

        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(32, 14).m_171488_(-4.5F, -5.0F, -2.5F, 9, 5, 5, none)     // pelvis
                .m_171514_(60, 14).m_171488_(-5.0F, -1.2F, -3.0F, 10, 2.5F, 6, none) // belt
                .m_171514_(90, 6).m_171488_(-1.5F, -1.5F, -3.7F, 3, 3, 1, none),     // buckle
                pose("body", 0, 0, 0));

        // Front apron: a sheet with two columns of three small knobs.
        CubeListBuilder apron = CubeListBuilder.m_171558_()
                .m_171514_(92, 14).m_171488_(-3.0F, 0.0F, -0.5F, 6, 9, 1, none);
        for (float y : new float[]{1.6F, 4.0F, 6.4F}) {
            for (float x : new float[]{-2.3F, 1.3F}) {
                // The knobs at x = -2.3 and 1.3 are 1 wide, so they span -2.3 to -1.3 and 1.3 to
                // 2.3 and sit symmetric about the centre. They stand out in front of the sheet,
                // whose front face is at -0.5.
                apron.m_171514_(116, 0).m_171488_(x, y, -1.3F, 1.0F, 1.2F, 1.0F, new CubeDeformation(-0.12F));
            }
        }
        body.m_171599_("apron_front", apron, pose("apron_front", 0, 1.3F, -3.2F));
        body.m_171599_("apron_back", CubeListBuilder.m_171558_()
                .m_171514_(106, 14).m_171488_(-3.5F, 0.0F, -0.5F, 7, 9, 1, none),
                pose("apron_back", 0, 1.3F, 3.2F));

        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(0, 14).m_171488_(-5.0F, -8.0F, -3.0F, 10, 8, 6, none),
                pose("chest", 0, -5, 0));
        chest.m_171599_("neck", CubeListBuilder.m_171558_()
                .m_171514_(100, 6).m_171488_(-1.5F, -1.5F, -1.5F, 3, 2, 3, none),
                PartPose.m_171419_(0, -8, -0.4F));
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-3.0F, -7.0F, -3.2F, 6, 7, 6, none)       // face block
                .m_171514_(24, 0).m_171488_(-3.5F, -7.4F, -3.5F, 7, 7, 7, none)       // outer head shell
                .m_171514_(52, 0).m_171488_(-0.7F, -3.6F, -3.95F, 1.4F, 1.8F, 0.8F, none), // nose
                pose("head", 0, -8.8F, -0.6F));
        // The hat: a small stem on top and sixteen sloped brim plates around it,
        // some of them carrying a post.
        PartDefinition capCrown = head.m_171599_("hat", CubeListBuilder.m_171558_()
                .m_171514_(120, 0).m_171488_(-1.0F, -4.8F, -1.0F, 2.0F, 1.2F, 2.0F, none), // finial stem
                PartPose.m_171419_(0, -5.8F, 0));
        // Each brim plate slopes by atan2(3.6, 9.5), about 0.362 rad or 20.8 degrees.
        float capTilt = (float) Math.atan2(3.6, 9.5);
        for (int i = 0; i < 16; i++) {
            CubeListBuilder piece = CubeListBuilder.m_171558_()
                    .m_171514_(60, 0).m_171488_(-2.05F, -0.6F, -10.2F, 4.1F, 0.6F, 10.2F, none);
            // Even-numbered plates (8 of them) carry the farther post. Plates 1, 5, 9 and 13 carry
            // the nearer one, and plates 3, 7, 11 and 15 carry none.
            if (i % 2 == 0) {
                piece.m_171514_(112, 0).m_171488_(-0.22F, -1.9F, -9.8F, 0.45F, 1.6F, 0.45F, CubeDeformation.f_171458_); // farther post
            } else if (i % 4 == 1) {
                piece.m_171514_(112, 0).m_171488_(-0.22F, -1.6F, -5.8F, 0.45F, 1.3F, 0.45F, CubeDeformation.f_171458_); // nearer post
            }
            // The sixteen plates are spaced 22.5 degrees apart in yaw.
            float around = (i * 2.0F * (float) Math.PI) / 16.0F;
            capCrown.m_171599_("plate" + i, piece,
                    PartPose.m_171423_(0, -3.6F, 0, capTilt, around, 0));
        }

        // Arms: upper arm, forearm and hand.
        PartDefinition rightArm = chest.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(70, 28).m_171488_(-1.5F, -1.0F, -1.5F, 3, 7, 3, none),
                pose("right_arm", -6.2F, -7, 0));
        PartDefinition rightFore = rightArm.m_171599_("right_forearm", CubeListBuilder.m_171558_()
                .m_171514_(82, 28).m_171488_(-1.5F, 0, -1.5F, 3, 6, 3, new CubeDeformation(-0.05F)),
                pose("right_forearm", 0, 5.8F, 0));
        PartDefinition rightHand = rightFore.m_171599_("right_hand", CubeListBuilder.m_171558_()
                .m_171514_(94, 28).m_171488_(-1.5F, 0, -1.5F, 3, 3, 3, new CubeDeformation(-0.1F)),
                PartPose.m_171419_(0, 5.6F, 0));

        // The ring is held by the right hand.
        PartDefinition ring = rightHand.m_171599_("ring", CubeListBuilder.m_171558_(),
                pose("ring", 0, 2, 0));
        // Passing RING_R as the centre height puts segment 0 on the ring's origin. The ring
        // therefore hangs from the hand, with its centre 12.5 units further down.
        ring(ring, RING_R);

        PartDefinition leftArm = chest.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(70, 28).m_171480_().m_171488_(-1.5F, -1.0F, -1.5F, 3, 7, 3, none),
                pose("left_arm", 6.2F, -7, 0));
        PartDefinition leftFore = leftArm.m_171599_("left_forearm", CubeListBuilder.m_171558_()
                .m_171514_(82, 28).m_171480_().m_171488_(-1.5F, 0, -1.5F, 3, 6, 3, new CubeDeformation(-0.05F)),
                pose("left_forearm", 0, 5.8F, 0));
        leftFore.m_171599_("left_hand", CubeListBuilder.m_171558_()
                .m_171514_(94, 28).m_171480_().m_171488_(-1.5F, 0, -1.5F, 3, 3, 3, new CubeDeformation(-0.1F)),
                PartPose.m_171419_(0, 5.6F, 0));

        // The cape: a yoke with a long back drape, a short front drape and a side flap.
        PartDefinition cape = chest.m_171599_("cape", CubeListBuilder.m_171558_()
                .m_171514_(0, 28).m_171488_(-3.0F, -1.0F, -3.5F, 7, 3, 7, new CubeDeformation(0.1F)), // yoke
                pose("cape", 4.0F, -8, 0));
        cape.m_171599_("drape_back", CubeListBuilder.m_171558_()
                .m_171514_(28, 28).m_171488_(-4.0F, 0, -0.5F, 8, 17, 1, none),                // long peak
                PartPose.m_171419_(0, 1.6F, 3.4F));
        cape.m_171599_("drape_front", CubeListBuilder.m_171558_()
                .m_171514_(46, 28).m_171488_(-2.0F, 0, -0.5F, 4, 14, 1, none),                // short peak
                PartPose.m_171419_(1.4F, 1.6F, -3.4F));
        cape.m_171599_("drape_side", CubeListBuilder.m_171558_()
                .m_171514_(56, 28).m_171488_(-0.5F, 0, -3.0F, 1, 14, 6, none),                // broad flap
                PartPose.m_171419_(3.7F, 1.6F, 0));

        // The side sign mirrors the hip offset: the right thigh sits at x = -2.4 and the left at
        // +2.4.
        leg(whole, "right", -1);
        leg(whole, "left", 1);
        // Every texture offset above must fit inside this 128 by 128 sheet.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** Thigh, shin, cannon and hoof. {@code s} is -1 for the right leg and +1 for the left. */
    private static void leg(PartDefinition whole, String side, float s) {
        // Both legs share the same texture offsets; only the boolean passed to each builder
        // differs.
        boolean left = s > 0;
        PartDefinition thigh = whole.m_171599_(side + "_thigh", CubeListBuilder.m_171558_()
                .m_171514_(106, 28).m_171555_(left).m_171488_(-2.0F, -1.0F, -2.0F, 4, 6, 4, CubeDeformation.f_171458_),
                pose(side + "_thigh", 2.4F * s, 0, 0.4F));
        PartDefinition shin = thigh.m_171599_(side + "_shin", CubeListBuilder.m_171558_()
                .m_171514_(0, 48).m_171555_(left).m_171488_(-1.5F, 0, -1.5F, 3, 5.5F, 3, CubeDeformation.f_171458_),
                pose(side + "_shin", 0, 5.2F, 0));
        PartDefinition cannon = shin.m_171599_(side + "_cannon", CubeListBuilder.m_171558_()
                .m_171514_(12, 48).m_171555_(left).m_171488_(-1.0F, 0, -1.0F, 2, 4.5F, 2, CubeDeformation.f_171458_),
                pose(side + "_cannon", 0, 5.1F, 0));
        cannon.m_171599_(side + "_hoof", CubeListBuilder.m_171558_()
                .m_171514_(20, 48).m_171555_(left).m_171488_(-1.5F, 0, -2.2F, 3, 1.5F, 3.5F, CubeDeformation.f_171458_),
                pose(side + "_hoof", 0, 4.2F, 0)); // the hoof reaches forward
    }

    /** Builds the ring of segments at radius {@link #RING_R} around height {@code cy}, plus the hooks at {@link #HOOKS}. */
    static void ring(PartDefinition parent, float cy) {
        float radius = RING_R;
        // The circumference 2π·12.5 ≈ 78.54 divided by 24 segments gives about 3.27 per segment,
        // and adding 0.25 makes each segment about 3.52 long.
        float arcLen = (2.0F * (float) Math.PI * radius) / RING_SEGMENTS + 0.25F; // overlap hides seams
        for (int i = 0; i < RING_SEGMENTS; i++) {
            // Integer division gives a 15-degree step, so deg runs 0, 15, …, 345. If RING_SEGMENTS
            // did not divide 360 evenly, the last gap would not close.
            int deg = i * (360 / RING_SEGMENTS);
            float a = deg * ((float) Math.PI / 180F);
            CubeListBuilder seg = CubeListBuilder.m_171558_()
                    .m_171514_(90, 0).m_171488_(-0.7F, -0.6F, -arcLen * 0.5F, 1.4F, 1.2F, arcLen, CubeDeformation.f_171458_);
            // This skips the segments at 0, 15 and 345 degrees, which are segments 0, 1 and 23,
            // the ones closest to the hand at the top of the ring.
            if (deg > 20 && deg < 340) { // every segment except those next to the hand
                seg.m_171514_(100, 0).m_171488_(-0.4F, 0.5F, -0.4F, 0.8F, 1.4F, 0.8F, new CubeDeformation(-0.1F, 0, -0.1F));
            }
            // Segment i sits at angle a on a circle of radius RING_R around height cy, with y = cy
            // - r·cos a and z = -r·sin a. At a = 0 the segment lies at (0, cy - r, 0), so with cy
            // = RING_R segment 0 touches the part origin.
            PartDefinition s = parent.m_171599_("seg" + i, seg, PartPose.m_171423_(
                    0, cy - radius * Mth.m_14089_(a), -radius * Mth.m_14031_(a), a, 0, 0));
            for (int h : HOOKS) {
                // A hook goes on the segment whose start angle is at or below it. The values 60,
                // 130, 200, 265 and 320 map to segments 4, 8, 13, 17 and 21. Two hook angles in
                // the same 15-degree segment would produce the same child name.
                if (h / (360 / RING_SEGMENTS) == i) {
                    PartDefinition hook = s.m_171599_("hook" + i, CubeListBuilder.m_171558_()
                            .m_171514_(104, 0).m_171488_(-0.5F, -3.6F, -0.5F, 1.0F, 3.6F, 1.0F, CubeDeformation.f_171458_),
                            PartPose.m_171419_(0, -0.4F, 0));
                    hook.m_171599_("hook_tip" + i, CubeListBuilder.m_171558_()
                            .m_171514_(108, 0).m_171488_(-0.4F, -2.6F, -0.4F, 0.8F, 2.6F, 0.8F, new CubeDeformation(-0.05F)),
                            PartPose.m_171423_(0, -3.4F, 0, 0.85F, 0, 0)); // tip bent over
                }
            }
        }
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(GreenCappedEntity e, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is reset to its rest pose first because everything below adds to or subtracts
        // from the rotations; without the reset, the offsets would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_); // reset every part to its rest pose
        float age = ageInTicks - (float) e.f_19797_;
        BossAnimator.animate(this, e, age, GreenCappedAnimations::forAction, 3.0F);

        if (e.getAction() == 0 && e.f_20919_ == 0) {
            m_267799_(GreenCappedAnimations.WALK, limbSwing, limbSwingAmount, 2.0F, 2.5F);
            // Head follows the look direction on top of the walk, eased in over the first ticks.
            float engage = Mth.m_14036_(e.actionAge(age) / 6.0F, 0.0F, 1.0F);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45F, 45F) * ((float) Math.PI / 180F) * engage;
            head.f_104203_ += Mth.m_14036_(headPitch, -25F, 25F) * ((float) Math.PI / 180F) * 0.6F * engage;
        }
        // Action 11: the whole body spins two full turns, eased.
        if (e.getAction() == 11) {
            float spin = Mth.m_14036_((e.actionAge(age) - 2) / 18.0F, 0.0F, 1.0F);
            // Smoothstep easing, 3s² - 2s³, scaled by 4π gives two full turns. spin runs from 0 at
            // action age 2 to 1 at age 20. At spin 0.5 the eased value is 0.5, so the body has
            // made exactly one turn.
            whole.f_104204_ -= (float) Math.PI * 4.0F * spin * spin * (3.0F - 2.0F * spin);
        }

        // This is assigned every frame, so the ring's state always follows the entity.
        ring.f_104207_ = !e.isRingOut(); // hidden while the ring is out of the hand

        // Follow-through: the drapes react to the torso's pitch away from its rest pose.
        float pelvis = whole.f_104203_ + body.f_104203_ + chest.f_104203_ + cape.f_104203_;
        float rest = (GreenCappedPose.rest("body")[0] + GreenCappedPose.rest("chest")[0]) * ((float) Math.PI / 180F);
        // dev measures pitch against the body and chest rest angles only, so in the rest pose the
        // drapes react only to the cape and whole pitch.
        float dev = pelvis - rest;
        // Only forward lean (positive pelvis) adds the extra 0.15 lift.
        drapeBack.f_104203_ -= dev * 0.9F + Math.max(0, pelvis) * 0.15F;
        drapeBack.f_104203_ += Mth.m_14031_(ageInTicks * 0.07F) * 0.03F; // light breeze sway
        drapeFront.f_104203_ -= dev * 0.85F + pelvis * 0.4F;
        // The side flap also rolls against the cape's roll away from rest.
        drapeSide.f_104203_ -= dev * 0.85F;
        drapeSide.f_104205_ += (cape.f_104205_ - GreenCappedPose.rest("cape")[2] * ((float) Math.PI / 180F)) * -0.8F
                + Mth.m_14031_(ageInTicks * 0.07F) * 0.02F;

        float wind = Math.abs(whole.f_104204_ + body.f_104204_ + chest.f_104204_); // total yaw of the torso
        if (e.getAction() == 11) {
            // During the spin the cloth flings out, ramping in and then out again.
            float gust = Mth.m_14036_(e.actionAge(age) / 6.0F, 0, 1)
                    * Mth.m_14036_((26.0F - e.actionAge(age)) / 8.0F, 0, 1);
            drapeBack.f_104203_ -= 0.9F * gust;
            drapeSide.f_104205_ -= 0.8F * gust;
            apronBack.f_104203_ -= 0.6F * gust;
            apronFront.f_104203_ -= 0.5F * gust;
        } else {
            // The back drape trails in proportion to the torso's total absolute yaw, capped at 0.5
            // rad once the yaw reaches 2.5 rad.
            drapeBack.f_104203_ -= Math.min(0.5F, wind * 0.2F);
        }

        // Aprons: counter the pelvis pitch and follow the thighs' swing.
        float pelvisPitch = whole.f_104203_ + body.f_104203_ - GreenCappedPose.rest("body")[0] * ((float) Math.PI / 180F);
        // The front apron only lifts once a thigh swings forward past 0.6 rad.
        float fwd = Math.max(0, -Math.min(rightThigh.f_104203_, leftThigh.f_104203_) - 0.6F);
        apronFront.f_104203_ -= pelvisPitch + fwd * 0.9F;
        // Only a positive (backward) thigh pitch lifts the back apron; a forward swing adds
        // nothing here.
        apronBack.f_104203_ -= pelvisPitch * 0.9F - Math.max(0, Math.max(rightThigh.f_104203_, leftThigh.f_104203_)) * 0.6F;
        apronFront.f_104203_ += Mth.m_14031_(ageInTicks * 0.07F) * 0.02F; // light breeze sway
    }

    /** Applies the transforms from the root down to the ring onto the pose stack. */
    public void toRing(PoseStack pose) {
        // The order has to follow the parent chain root → whole → body → chest → arm → forearm →
        // hand → ring; reordering it or leaving a step out places the ring wrongly. Parts that are
        // not ancestors of the ring, such as the cape, are left out.
        root.m_104299_(pose);
        whole.m_104299_(pose);
        body.m_104299_(pose);
        chest.m_104299_(pose);
        rightArm.m_104299_(pose);
        rightForearm.m_104299_(pose);
        rightHand.m_104299_(pose);
        ring.m_104299_(pose);
    }
}
