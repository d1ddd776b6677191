/*
 * Builds and poses the Elder Jinchi mesh. createLayer defines every part's boxes and rest pose on
 * a 128 by 184 sheet, and the constructor looks up by name the parts that later code moves. Each
 * frame, m_6973_ resets all parts to their rest poses and lets BossAnimator apply the current
 * action's clip. It adds walk and head look only when action 0 and f_20919_ are both 0, then
 * layers cloth motion on top. translateToHand, handPoint and chestPoint replay the parent chain on
 * a PoseStack to find points on the posed body, so they reflect the latest pose.
 */
package com.elneren.wukong.client.boss.jinchi;

import com.elneren.wukong.boss.jinchi.ElderJinchiEntity;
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

import org.joml.Vector3f;

/**
 * Elder Jinchi boss model: a robed, forward-leaning body with a tail, a bead ring on the chest,
 * a studded head ringed by needles, and two arms and legs.
 *
 * Hierarchy:
 * root: spin > whole > body > chest > neck > head (needles)
 *                             > right_arm/left_arm > _forearm > _hand > _fingers
 *                  > right_thigh/left_thigh > _shin > _foot
 *       body > skirt_flap, hem_back, right_hem, left_hem, right_lapel, left_lapel
 *       body > tail_a > tail_b > tail_c
 */
public class JinchiModel extends HierarchicalModel<ElderJinchiEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "elder_jinchi"), "main");

    /**
     * With the 20° spacing used in createLayer, 18 needles close a full 360° ring.
     */
    public static final int NEEDLES = 18;

    private final ModelPart root;
    public final ModelPart spin, whole, body, chest, neck, head,
            rightArm, rightForearm, rightHand,
            leftArm, leftForearm, leftHand;
    private final ModelPart skirtFlap, tailA, tailB, hemBack, hemRight, hemLeft, lapelRight, lapelLeft;

    /**
     * Each name must match one given in createLayer, and each part is taken from its parent along
     * the same chain; tail_c, fingers, feet and needles are reached only through their parents'
     * poses.
     */
    public JinchiModel(ModelPart root) {
        this.root = root;
        this.spin = root.m_171324_("spin");
        this.whole = spin.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.neck = chest.m_171324_("neck");
        this.head = neck.m_171324_("head");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.skirtFlap = body.m_171324_("skirt_flap");
        this.hemBack = body.m_171324_("hem_back");
        this.hemRight = body.m_171324_("right_hem");
        this.hemLeft = body.m_171324_("left_hem");
        this.lapelRight = body.m_171324_("right_lapel");
        this.lapelLeft = body.m_171324_("left_lapel");
        this.tailA = body.m_171324_("tail_a");
        this.tailB = tailA.m_171324_("tail_b");
    }

    /** Builds one cube list from the named {@link JinchiUv} boxes. */
    private static CubeListBuilder boxes(String... boxes) {
        CubeListBuilder l = CubeListBuilder.m_171558_();
        for (String b : boxes) JinchiUv.box(l, b);
        return l;
    }

    /**
     * Converts degrees to radians with π/180 ≈ 0.017453292; for example, rad(-42) ≈ -0.733.
     */
    private static float rad(float deg) {
        return deg * 0.017453292f;
    }

    // forward lean of the body and the chest's extra lean off the body; forward = +x rotation, in radians
    static final float BODY_LEAN = 0.2617994f;
    /**
     * Adds 10° on top of the body's 15°, since chest is a child of body, so the chest sits about
     * 25° forward of whole.
     */
    static final float CHEST_LEAN = 0.17453292f;

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // spin and whole carry no boxes and serve only as pivots; whole sits at (0, 11, 4), and
        // legs hang from it.
        PartDefinition spin = root.m_171599_("spin",
                CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition whole = spin.m_171599_("whole",
                CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 11, 4));

        // ---- body and its robe pieces ----
        PartDefinition body = whole.m_171599_("body",
                boxes("belly", "belly_front", "hips", "skirt"), PartPose.m_171423_(0, 0, 0, BODY_LEAN, 0, 0));
        // Pitched by -BODY_LEAN to cancel the body's lean, so at rest it hangs at whole's angle;
        // cloth() then adjusts it each frame.
        body.m_171599_("skirt_flap", boxes("skirt_flap"), PartPose.m_171423_(0, 1.5f, -5.8f, -BODY_LEAN, 0, 0));
        body.m_171599_("hem_back", boxes("hem_back"),
                PartPose.m_171423_(0, -3f, 5.2f, rad(-14f), 0, 0));
        // The right and left hems mirror each other: x is ±7.7 and the 8° rolls are opposite.
        body.m_171599_("right_hem", boxes("hem_r"),
                PartPose.m_171423_(-7.7f, -3f, 0, rad(-10f), 0, rad(8f)));
        body.m_171599_("left_hem", boxes("hem_l"),
                PartPose.m_171423_(7.7f, -3f, 0, rad(-10f), 0, rad(-8f)));
        body.m_171599_("right_lapel", boxes("hem_front"),
                PartPose.m_171423_(-5.9f, -3.4f, -5.6f, rad(-18f), rad(10f), rad(6f)));
        body.m_171599_("left_lapel", boxes("hem_front"),
                PartPose.m_171423_(5.9f, -3.4f, -5.6f, rad(-18f), rad(-10f), rad(-6f)));
        // Tail segments chain along +z, and each rotation adds to its parent's: -42 + 30 + 35
        // leaves tail_c 23° off the body.
        PartDefinition tailA = body.m_171599_("tail_a", boxes("tail_a"),
                PartPose.m_171423_(0, 0.5f, 5.0f, rad(-42f), 0, 0));
        PartDefinition tailB = tailA.m_171599_("tail_b", boxes("tail_b"),
                PartPose.m_171423_(0, 0, 4.3f, rad(30f), 0, 0));
        tailB.m_171599_("tail_c", boxes("tail_c"),
                PartPose.m_171423_(0, 0, 3.8f, rad(35f), 0, 0));

        // ---- chest: robe pieces + a 13-bead arc, the middle bead larger ----
        CubeListBuilder chestBoxes = boxes("chest", "robe_back", "robe_side_r", "robe_side_l",
                "robe_front_r", "robe_front_l", "robe_shoulder_r", "robe_shoulder_l", "robe_collar");
        // i runs 0..12, so a steps by 160/12 ≈ 13.33° from -80° to 80°, and i == 6 gives a = 0,
        // the middle bead.
        for (int i = 0; i <= 12; i++) {
            float a = rad(-80f + i * (160f / 12f));
            float px = 3.2f * Mth.m_14031_(a);
            float py = -8.3f + 6f * Mth.m_14089_(a);
            // At the middle pz is -5.5; at either end |a|/rad(80) is 1, giving -3.7.
            float pz = -5.5f + Math.abs(a) / rad(80f) * 1.8f; // beads at the ends sit further back
            // Big and small beads take different origin shifts from the computed point.
            if (i == 6) JinchiUv.box(chestBoxes, "bead_big", px - 1.1f, py - 0.6f, pz - 1.1f);
            else JinchiUv.box(chestBoxes, "bead", px - 0.8f, py - 0.8f, pz - 0.8f);
        }
        PartDefinition chest = body.m_171599_("chest", chestBoxes,
                PartPose.m_171423_(0, -9f, 0, CHEST_LEAN, 0, 0));

        // ---- neck + head ----
        PartDefinition neck = chest.m_171599_("neck",
                boxes("neck"), PartPose.m_171423_(0, -7f, -2.5f, rad(10f), 0, 0));
        CubeListBuilder headBoxes = boxes("cranium", "crown", "temple_r", "temple_l", "jowls",
                "occiput", "chin", "brow", "cheek_r", "cheek_l", "nose_bridge",
                "nose_bulb", "lower_lip", "ear_r", "ear_l");
        // four studs on the face, each with a tip
        float[][] zhen = {{-3.2f, -0.8f, -12.5f}, {3.2f, -0.8f, -12.5f},
                          {-2.2f, 1.6f, -12.0f}, {2.2f, 1.6f, -12.0f}};
        // Studs come in left-right pairs at equal |x|, and each adds a stud box and a tip box.
        for (float[] z : zhen) {
            JinchiUv.box(headBoxes, "stud", z[0] - 0.65f, z[1] - 0.65f, z[2] - 0.6f);
            JinchiUv.box(headBoxes, "stud_tip", z[0] - 0.22f, z[1] - 0.22f, z[2] - 1.4f);
        }
        PartDefinition head = neck.m_171599_("head", headBoxes,
                PartPose.m_171423_(0, -4f, -0.2f, rad(-30f), 0, 0));

        // needles in a ring above the head, 20° apart, each facing outward with a wavy tilt
        for (int i = 0; i < NEEDLES; i++) {
            // (i + 0.5) × 20° gives 10°, 30°, … 350°, so no needle sits at 0°; the ring has radius
            // 7.2 about (0, -16.6, -5).
            float ring = rad((i + 0.5f) * 20f);
            float nx = 7.2f * Mth.m_14031_(ring);
            float nz = -5.0f - 7.2f * Mth.m_14089_(ring);
            // Yaw -ring turns each needle with its place on the ring; pitch follows ring × 3, so
            // the tilt waves three times around the ring about -24°, varying by up to 9°.
            head.m_171599_("needle_" + i, boxes("needle"),
                    PartPose.m_171423_(nx, -16.6f, nz, rad(-24f - 9f * Mth.m_14089_(ring * 3f)), -ring, 0));
        }

        // ---- arms ----
        arm(chest, "right", -1);
        arm(chest, "left", 1);

        // ---- legs ----
        leg(whole, "right", -1);
        leg(whole, "left", 1);

        return LayerDefinition.m_171565_(mesh, 128, 184);
    }

    /**
     * Each child pivot is offset along its parent's y: forearm 8.5, hand 8.2, fingers 3.5; the
     * roll sign follows s, so the right arm rolls +12°.
     */
    private static void arm(PartDefinition chest, String side, float s) {
        PartDefinition arm = chest.m_171599_(side + "_arm", boxes("arm", "sleeve"),
                PartPose.m_171423_(7.7f * s, -6.8f, -0.3f, rad(-20f), 0, rad(-12f * s)));
        PartDefinition forearm = arm.m_171599_(side + "_forearm", boxes("forearm"),
                PartPose.m_171423_(0, 8.5f, 0, rad(-58f), 0, 0));
        PartDefinition hand = forearm.m_171599_(side + "_hand", boxes("hand", "thumb"),
                PartPose.m_171423_(0, 8.2f, 0, rad(-8f), 0, 0));
        hand.m_171599_(side + "_fingers", boxes("fingers"),
                PartPose.m_171423_(0, 3.5f, 0, rad(-28f), 0, 0));
    }

    /**
     * For the right leg (s = -1), the thigh sits at x -3.6 rolled +22°, and the foot rolls -22°,
     * opposite to the thigh.
     */
    private static void leg(PartDefinition whole, String side, float s) {
        PartDefinition thigh = whole.m_171599_(side + "_thigh", boxes("thigh"),
                PartPose.m_171423_(3.6f * s, 0, 0.5f, rad(-60f), 0, rad(-22f * s)));
        PartDefinition shin = thigh.m_171599_(side + "_shin", boxes("shin"),
                PartPose.m_171423_(0, 8.3f, 0, rad(68f), 0, 0));
        shin.m_171599_(side + "_foot", boxes("foot", "toes"),
                PartPose.m_171423_(0, 7.6f, 0, rad(-8f), 0, rad(22f * s)));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(ElderJinchiEntity boss, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // reset every part, then apply the action keyframes
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The fraction of a tick past the entity's whole tick count f_19797_, passed to the
        // animator and to actionAge.
        float pt = ageInTicks - boss.f_19797_;
        BossAnimator.animate(this, boss, pt, JinchiAnimations::clip, 4.0f);
        if (boss.getAction() == 0 && boss.f_20919_ == 0) { // idle and alive: walk cycle + head look
            this.m_267799_(JinchiAnimations.WALK, limbSwing, limbSwingAmount, 2.2f, 2.5f);
            // head look eases in over the first 6 ticks of the action
            float look = Mth.m_14036_(boss.actionAge(pt) / 6f, 0f, 1f);
            // Yaw is held to ±35° and converted to radians; for example, netHeadYaw 50 at
            // actionAge 3 gives 35 × 0.01745 × 0.5 ≈ 0.305 rad.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292f * look;
            // pitch follows 60% of the view
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292f * 0.6f * look;
        }
        // Runs in every action and after the animator, since it reads the animated body and whole
        // pitch.
        cloth(ageInTicks);
    }

    /**
     * Cloth secondary motion: robe pieces hang against the body's forward lean and stir slowly
     * with the entity age; the tail sways.
     */
    private void cloth(float age) {
        // How far body and whole pitch have moved from the rest lean; at the rest pose (body
        // BODY_LEAN, whole 0) this is 0.
        float lean = body.f_104203_ + whole.f_104203_ - BODY_LEAN;
        // A small shared sway of at most 0.05 rad, driven by age.
        float stir = Mth.m_14031_(age * 0.09f) * 0.05f;
        // no hanging while the whole figure is pitched far over
        float hang = Math.abs(whole.f_104203_) < 0.7f ? Mth.m_14036_(lean, -0.6f, 1.2f) : 0f;
        // Robe pieces pitch against hang; for example, body animated to 0.5 rad with whole at 0
        // gives lean ≈ 0.238, so the flap turns back by ≈ 0.214 before stir is added.
        skirtFlap.f_104203_ -= hang * 0.9f;
        skirtFlap.f_104203_ += stir;
        hemBack.f_104203_ -= hang * 0.6f;
        hemBack.f_104203_ += stir * 0.6f;
        // Right and left take opposite signs, so the pair moves mirrored.
        hemRight.f_104205_ += stir * 0.5f;
        hemLeft.f_104205_ -= stir * 0.5f;
        hemRight.f_104203_ -= hang * 0.5f;
        hemLeft.f_104203_ -= hang * 0.5f;
        lapelRight.f_104203_ -= hang * 0.85f;
        lapelLeft.f_104203_ -= hang * 0.85f;
        lapelRight.f_104205_ += stir * 0.4f;
        lapelLeft.f_104205_ -= stir * 0.4f;
        // The tail runs on its own rates, separate from stir, so tail and robe drift in and out of
        // step.
        tailA.f_104204_ += Mth.m_14031_(age * 0.11f) * 0.12f;
        tailB.f_104203_ += Mth.m_14031_(age * 0.13f + 1f) * 0.08f;
    }

    /**
     * Replays root to hand in parent-first order, so the stack ends in the hand's local space; it
     * uses whatever pose the parts hold now, which is the last m_6973_ result.
     */
    public void translateToHand(boolean right, PoseStack poseStack) {
        root.m_104299_(poseStack);
        spin.m_104299_(poseStack);
        whole.m_104299_(poseStack);
        body.m_104299_(poseStack);
        chest.m_104299_(poseStack);
        (right ? rightArm : leftArm).m_104299_(poseStack);
        (right ? rightForearm : leftForearm).m_104299_(poseStack);
        (right ? rightHand : leftHand).m_104299_(poseStack);
    }

    /** Model-space position of a point given in hand-local pixels. */
    public Vector3f handPoint(boolean right, float x, float y, float z) {
        // A fresh stack gives model space, without any entity or render transform.
        PoseStack stack = new PoseStack();
        translateToHand(right, stack);
        // Pixels are divided by 16 to match the stack's units; for example, (0, 16, 0) is one unit
        // along the hand's own y.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }

    /** Model-space position of a point given in chest-local pixels. */
    public Vector3f chestPoint(float x, float y, float z) {
        // Uses the same chain as translateToHand, stopped at the chest.
        PoseStack stack = new PoseStack();
        root.m_104299_(stack);
        spin.m_104299_(stack);
        whole.m_104299_(stack);
        body.m_104299_(stack);
        chest.m_104299_(stack);
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }

    private static CubeDeformation grow(float f) {
        return new CubeDeformation(f);
    }
}
