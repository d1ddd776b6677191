/*
 * Builds the mesh for the Non-Void boss and poses it on every frame. createLayer lays out the
 * cubes and the rest pose of each joint, and arm() and leg() add the two mirrored limb chains. The
 * constructor then fetches the parts that are posed later, using the same string names, so a
 * rename in one place must be matched in the other. On each frame m_6973_ resets every part and
 * lets BossAnimator apply the current action. It adds the walk cycle and head tracking only when
 * the action is 0 and f_20919_ is 0. Last it calls hang(), which reads the resulting joint angles
 * to set the cloth parts.
 */
package com.elneren.wukong.client.boss.nonvoid;

import com.elneren.wukong.boss.nonvoid.NonVoidEntity;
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
 * Non-Void, a robed monk on a 512×128 texture, rendered at scale 0.5.
 *
 * The model is a hierarchy — whole / body / chest / head, the arms and the legs — that is reset
 * and re-posed every frame; the cloth parts (beard, cape, gourd, skirts, sleeves) are then posed
 * procedurally so they keep hanging against the body.
 */
public class NonVoidModel extends HierarchicalModel<NonVoidEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "non_void"), "main");
    public static final float SCALE = 0.5F;

    // Joint rest pose, in model pixels and radians.
    static final float HIPS_Y     = -9.7F;
    /**
     * BODY_LEAN and CHEST_LEAN repeat the literal 0.06 and 0.22 rest leans given to body and chest
     * in createLayer, and hang() subtracts them from the cape's angle, so changing one without the
     * other shifts where the cape rests.
     */
    static final float BODY_LEAN  = 0.06F;
    static final float CHEST_LEAN = 0.22F;
    static final float HEAD_PITCH = -0.16F;
    /**
     * These feed arm(): pose and roll tilt the shoulder and the forearm value bends the elbow, so
     * the right forearm at -1.7 rad is bent about 97 degrees while the left one hangs nearly
     * straight at -0.2.
     */
    static final float R_ARM_X = -0.4F, R_ARM_Z = 0.1F, R_FOREARM = -1.7F;
    static final float L_ARM_X = 0.05F, L_ARM_Z = -0.08F, L_FOREARM = -0.2F;
    /**
     * THIGH is also the reference in hang(): the skirts move only by how far a thigh strays from
     * -0.15, so they stay still at this rest stance.
     */
    static final float THIGH = -0.15F, SHIN = 0.25F, FOOT = -0.1F;

    private final ModelPart root;
    public final ModelPart whole, body, chest, head;
    private final ModelPart beard, skirtFront, skirtBack, cape;
    private final ModelPart gourd, rightArm, rightForearm, rightSleeve, leftArm, leftForearm, leftSleeve;
    private final ModelPart rightThigh, leftThigh;

    /**
     * Each child is fetched from the same parent it was attached to in createLayer, so this chain
     * must mirror that tree exactly.
     */
    public NonVoidModel(ModelPart root) {
        this.root = root;
        whole = root.m_171324_("whole");
        body = whole.m_171324_("body");
        chest = body.m_171324_("chest");
        head = chest.m_171324_("head");
        beard = head.m_171324_("beard");
        skirtFront = body.m_171324_("skirt_front");
        skirtBack = body.m_171324_("skirt_back");
        cape = chest.m_171324_("cape");
        gourd = body.m_171324_("gourd");
        rightArm = chest.m_171324_("right_arm");
        rightForearm = rightArm.m_171324_("right_forearm");
        rightSleeve = rightForearm.m_171324_("right_sleeve");
        leftArm = chest.m_171324_("left_arm");
        leftForearm = leftArm.m_171324_("left_forearm");
        leftSleeve = leftForearm.m_171324_("left_sleeve");
        rightThigh = whole.m_171324_("right_thigh");
        leftThigh = whole.m_171324_("left_thigh");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;

        // whole carries no cubes and only lifts the figure by HIPS_Y. The legs hang from whole
        // rather than from body, so a body lean does not drag them along.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, HIPS_Y, 0));

        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-7, -12, -4.5F, 14, 12, 9, none)             // torso
                .m_171514_(46, 0).m_171488_(-7.5F, -5, -5, 15, 3, 10, none)              // waist wrap
                .m_171514_(96, 0).m_171488_(-8, -1, -5.5F, 16, 13, 11, none),            // cassock
                PartPose.m_171423_(0, 0, 0, 0.06F, 0, 0));

        // Robe flaps in front of and behind the thighs; posed in hang().
        body.m_171599_("skirt_front", CubeListBuilder.m_171558_()
                        .m_171514_(150, 0).m_171488_(-8.5F, 0, -3.5F, 17, 15, 5, none),
                PartPose.m_171423_(0, 12, -2, -0.06F, 0, 0));
        body.m_171599_("skirt_back", CubeListBuilder.m_171558_()
                        .m_171514_(194, 0).m_171488_(-8.5F, 0, -1.5F, 17, 15, 5, none),
                PartPose.m_171423_(0, 12, 2, -0.06F, 0, 0));

        // Gourd hanging at the hip; posed in hang().
        body.m_171599_("gourd", CubeListBuilder.m_171558_()
                        .m_171514_(238, 0).m_171488_(-0.5F, 0, -0.5F, 1, 4, 1, none)        // cord
                        .m_171514_(242, 0).m_171488_(-1.5F, 4, -1.5F, 3, 3, 3, none)        // upper bulb
                        .m_171514_(254, 0).m_171488_(-2.5F, 7, -2.5F, 5, 5, 5, none),       // belly
                PartPose.m_171423_(-8.7F, -4, -1.5F, -0.06F, 0, 0.12F));

        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(0, 48).m_171488_(-7.5F, -17, -4.5F, 15, 17, 9, none)
                .m_171514_(48, 48).m_171488_(-0.5F, -18, -5.5F, 9, 17, 11, none)
                .m_171514_(286, 0).m_171488_(-2, -13, -6.5F, 3, 3, 1, none)
                .m_171514_(88, 48).m_171488_(-2.5F, -20, -3, 5, 4, 5, none),             // neck
                PartPose.m_171423_(0, -12, 0, 0.22F, 0, 0));

        // Posed in hang().
        chest.m_171599_("cape", CubeListBuilder.m_171558_()
                        .m_171514_(294, 0).m_171488_(-5, 0, 0, 10, 42, 1, none),
                PartPose.m_171423_(3, -17, 5.5F, -0.2F, 0, 0));

        // Prayer beads: 13 beads on an arc around the front of the chest, hanging lowest in the middle.
        CubeListBuilder beads = CubeListBuilder.m_171558_();
        // Beads sit every 20 degrees from -120 to +120. For i = 6 the angle is 0, giving x = 0, z
        // = -7.2 and y = 15. For i = 3 (-60 degrees) x ≈ -5.63, z = -3.6 and y = 0.5^1.5 × 15 ≈
        // 5.3. Where the cosine is not positive (i = 0, 1, 11, 12), the max clamps y to 0, so
        // those four rearmost beads stay level with the part's origin.
        for (int i = 0; i < 13; i++) {
            double a = Math.toRadians(-120 + i * 20);
            float x = (float) (Math.sin(a) * 6.5);
            float z = (float) (-Math.cos(a) * 7.2);
            float y = (float) (Math.pow(Math.max(0, Math.cos(a)), 1.5) * 15);
            // Each bead is a 3-pixel cube centred on its computed point, hence the -1.5 offset on
            // every axis.
            beads.m_171514_(274, 0).m_171488_(x - 1.5F, y - 1.5F, z - 1.5F, 3, 3, 3, none);
        }
        chest.m_171599_("beads", beads, PartPose.m_171419_(0, -17, -0.5F));

        // -24 + 4.5 puts the head pivot 19.5 above the chest pivot, inside the neck box, which
        // spans -20 to -16.
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(108, 48).m_171488_(-5, -11, -5, 10, 11, 10, none)             // head
                .m_171514_(148, 48).m_171488_(-5.5F, -7, -5.6F, 11, 2, 1, none)
                .m_171514_(172, 48).m_171488_(-6.2F, -6, -5.4F, 1, 6, 1, none)
                .m_171514_(172, 48).m_171488_(5.2F, -6, -5.4F, 1, 6, 1, none)
                .m_171514_(176, 48).m_171488_(-1, -5.5F, -6.5F, 2, 3, 2, none)
                .m_171514_(184, 48).m_171488_(-3.5F, -2.5F, -6, 7, 1, 1, none)
                .m_171514_(200, 48).m_171488_(-4, -2, -6.2F, 1, 4, 1, none)
                .m_171514_(200, 48).m_171488_(3, -2, -6.2F, 1, 4, 1, none)
                .m_171514_(204, 48).m_171488_(-6, -7, -1, 1, 3, 2, none)
                .m_171514_(204, 48).m_171488_(5, -7, -1, 1, 3, 2, none),
                PartPose.m_171423_(0, -24 + 4.5F, -1.5F, HEAD_PITCH, 0, 0));

        // Beard; posed in hang().
        head.m_171599_("beard", CubeListBuilder.m_171558_()
                        .m_171514_(210, 48).m_171488_(-3.5F, 0, -1.5F, 7, 15, 3, none),
                PartPose.m_171419_(0, -1, -4));

        // The side sign places the shoulder at x = 8.5 × sign: -8.5 for the right arm and +8.5 for
        // the left.
        arm(chest, "right", -1, R_ARM_X, R_ARM_Z, R_FOREARM,
                CubeListBuilder.m_171558_().m_171514_(0, 80).m_171488_(-2.5F, -1.5F, -2.5F, 5, 14, 5, none),  // upper arm
                CubeListBuilder.m_171558_().m_171514_(20, 80).m_171488_(-2.5F, 0, -2.5F, 5, 11, 5, none),     // forearm
                CubeListBuilder.m_171558_().m_171514_(40, 80).m_171488_(-4, 0, -2, 8, 14, 6, none),           // sleeve
                CubeListBuilder.m_171558_().m_171514_(68, 80).m_171488_(-1.5F, 0, -2, 3, 8, 4, none));        // hand

        arm(chest, "left", 1, L_ARM_X, L_ARM_Z, L_FOREARM,
                CubeListBuilder.m_171558_().m_171514_(82, 80).m_171488_(-2.5F, -1.5F, -2.5F, 5, 14, 5, none),
                CubeListBuilder.m_171558_().m_171514_(102, 80).m_171488_(-2.5F, 0, -2.5F, 5, 11, 5, none),
                CubeListBuilder.m_171558_().m_171514_(122, 80).m_171488_(-4, 0, -2, 8, 14, 6, none),
                CubeListBuilder.m_171558_().m_171514_(150, 80).m_171488_(-1.5F, 0, -2, 3, 8, 4, none));

        leg(whole, "right", -1,
                CubeListBuilder.m_171558_().m_171514_(0, 104).m_171488_(-2.5F, -1, -2.5F, 5, 16, 5, none),    // thigh
                CubeListBuilder.m_171558_().m_171514_(20, 104).m_171488_(-2, 0, -2, 4, 15, 4, none),           // shin
                CubeListBuilder.m_171558_().m_171514_(36, 104).m_171488_(-2.5F, 0, -5, 5, 3, 8, none));       // foot

        leg(whole, "left", 1,
                CubeListBuilder.m_171558_().m_171514_(62, 104).m_171488_(-2.5F, -1, -2.5F, 5, 16, 5, none),
                CubeListBuilder.m_171558_().m_171514_(82, 104).m_171488_(-2, 0, -2, 4, 15, 4, none),
                CubeListBuilder.m_171558_().m_171514_(98, 104).m_171488_(-2.5F, 0, -5, 5, 3, 8, none));

        return LayerDefinition.m_171565_(mesh, 512, 128);
    }

    /**
     * The forearm pivots 12.5 below the shoulder, the hand 11 down the forearm, and the sleeve 5
     * down and 1 back. So sleeve and hand inherit every elbow bend, and only the shoulder and
     * elbow angles come from the arguments.
     */
    private static void arm(PartDefinition chest, String side, float x, float pose, float roll, float forearm,
                            CubeListBuilder upper, CubeListBuilder skin, CubeListBuilder sleeve, CubeListBuilder cuff) {
        PartDefinition arm = chest.m_171599_(side + "_arm", upper,
                PartPose.m_171423_(8.5F * x, -15, 0, pose, 0, roll));
        PartDefinition fore = arm.m_171599_(side + "_forearm", skin, PartPose.m_171423_(0, 12.5F, 0, forearm, 0, 0));
        fore.m_171599_(side + "_sleeve", sleeve, PartPose.m_171419_(0, 5, 1));
        fore.m_171599_(side + "_hand", cuff, PartPose.m_171419_(0, 11, 0));
    }

    /**
     * Thigh, shin and foot each pivot 15 below their parent, and their rest angles all come from
     * THIGH, SHIN and FOOT. Both legs therefore share one stance and differ only in the ±3.5 hip
     * offset.
     */
    private static void leg(PartDefinition whole, String side, float x,
                            CubeListBuilder upper, CubeListBuilder skin, CubeListBuilder cuff) {
        PartDefinition thigh = whole.m_171599_(side + "_thigh", upper, PartPose.m_171423_(3.5F * x, 0, 0, THIGH, 0, 0));
        PartDefinition shin = thigh.m_171599_(side + "_shin", skin, PartPose.m_171423_(0, 15, 0, SHIN, 0, 0));
        shin.m_171599_(side + "_foot", cuff, PartPose.m_171423_(0, 15, 0, FOOT, 0, 0));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(NonVoidEntity monk, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part goes back to its rest pose first, because the animator, the head tracking,
        // the cape and the gourd roll all add onto the current angles with +=. Without this step
        // those offsets would pile up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks includes the fraction between ticks, so subtracting the entity's f_19797_
        // counter leaves just that fraction for the animator and for actionAge.
        float partialTick = ageInTicks - monk.f_19797_;
        BossAnimator.animate(this, monk, partialTick, NonVoidAnimations::forAction, 4f);
        if (monk.getAction() == 0 && monk.f_20919_ == 0) {
            m_267799_(NonVoidAnimations.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
            // Head tracking fades in over the first ticks of the action.
            float blend = Mth.m_14036_(monk.actionAge(partialTick) / 6f, 0, 1);
            // The yaw is clamped to ±40 degrees and turned into radians. For example, netHeadYaw
            // 60 clamps to 40, which is 0.698 rad, and at actionAge 3 the blend of 3/6 = 0.5
            // halves it to 0.349. Pitch is clamped to ±25 and then scaled by a further 0.6.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292F * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292F * 0.6f * blend;
        }
        // hang() must run last, since it reads the final angles of whole, body, chest, head, arms
        // and thighs; if it ran earlier, later pose changes would undo its compensation.
        hang(ageInTicks, limbSwing, limbSwingAmount, monk.isGhost());
    }

    /**
     * Procedural cloth: keeps the beard, cape, gourd, skirts and sleeves hanging against the
     * current pose, with an idle sway that is stronger for the ghost.
     */
    void hang(float ageInTicks, float limbSwing, float limbSwingAmount, boolean ghost) {
        // For the ghost, the 1.8 drift raises the sway factor from 0.04 to 0.072.
        float drift = ghost ? 1.8f : 1f;
        float sway = Mth.m_14031_(ageInTicks * 0.1f) * 0.04f * drift;

        // Each child's angle is relative to its parent, so body and torso add up the f_104203_
        // angles down the chain. The cloth parts negate these sums to undo the lean they inherit.
        float body = whole.f_104203_ + this.body.f_104203_;
        float torso = body + chest.f_104203_;
        // Negating the whole chain through the head keeps the beard plumb however far the monk
        // bows or leans back, apart from a small sway. Its roll cancels only 80 percent of the
        // combined roll.
        beard.f_104203_ = -(torso + head.f_104203_) + sway * 0.6f;
        beard.f_104205_ = -(whole.f_104205_ + this.body.f_104205_ + chest.f_104205_ + head.f_104205_) * 0.8f;

        // Trails behind with movement and lifts when the body leans back.
        cape.f_104203_ += -(torso - BODY_LEAN - CHEST_LEAN) + Math.max(0, -body) * 0.2f
                + sway + limbSwingAmount * 0.3f;
        // Swings with the walk.
        gourd.f_104203_ = -body + sway * 1.5f + limbSwingAmount * 0.4f * Mth.m_14031_(limbSwing * 0.66f);
        // Like the cape's pitch above, the gourd's roll is added with += onto its reset roll,
        // cancelling only body's own roll, while its pitch is overwritten. For the cape,
        // subtracting BODY_LEAN and CHEST_LEAN means a torso at its rest lean adds nothing. max(0,
        // -body) lifts the cape only once whole plus body tips back past zero; for example, body =
        // -0.3 adds 0.06.
        gourd.f_104205_ += -this.body.f_104205_;

        // The skirts follow whichever thigh swings furthest forward or back, plus their own sway.
        float forward = Math.min(0, Math.min(rightThigh.f_104203_, leftThigh.f_104203_) - THIGH);
        // forward keeps only a thigh swing past rest toward negative angles, and back keeps only a
        // swing past rest toward positive angles. For example, a right thigh at -0.55 gives
        // forward = -0.4, tilting skirtFront by -0.3, and a left thigh at 0.25 gives back = 0.4,
        // tilting skirtBack by 0.3.
        float back = Math.max(0, Math.max(rightThigh.f_104203_, leftThigh.f_104203_) - THIGH);
        skirtFront.f_104203_ = -body + forward * 0.75f + sway * 0.5f;
        skirtBack.f_104203_ = -body + back * 0.75f - sway * 0.5f;

        // Each sleeve cancels 90 percent of torso plus shoulder plus elbow, so it stays near
        // vertical but still tilts a little with the arm. The sway is added on the right and
        // subtracted on the left, so the two sleeves swing opposite each other.
        rightSleeve.f_104203_ = -(torso + rightArm.f_104203_ + rightForearm.f_104203_) * 0.9f + sway;
        rightSleeve.f_104205_ = -rightArm.f_104205_ * 0.8f;
        leftSleeve.f_104203_ = -(torso + leftArm.f_104203_ + leftForearm.f_104203_) * 0.9f - sway;
        leftSleeve.f_104205_ = -leftArm.f_104205_ * 0.8f;
    }
}
