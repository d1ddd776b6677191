/*
 * Builds and animates the client mesh for the Bullguard boss. createLayer bakes a part tree on a
 * 256×256 texture: a carrier part holds the body and both legs, and the body carries the loincloth
 * flaps, the tail and the chest, which in turn carries the head, jaw, beard and arms, with the
 * halberd in the right hand. The constructor fetches parts from that tree by the same names, so a
 * rename in createLayer has to be matched there. Each frame m_6973_ lets BossAnimator pose the
 * model for the current action, then stacks the walk, head look, tail, beard and loincloth
 * adjustments on top.
 */
package com.elneren.wukong.client.boss.bullguard;

import com.elneren.wukong.boss.bullguard.BullguardEntity;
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
 * Bullguard: a horned, hunched brawler with a long halberd held in the right
 * hand. The body and chest lean forward from the rest pose.
 */
public class BullguardModel extends HierarchicalModel<BullguardEntity> {

    /**
     * The renderer passes this key to its context to obtain the root part handed to the
     * constructor.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "bullguard"), "main");

    // Stance baked into the mesh poses.
    static final float BODY_LEAN = 0.15f;  // body forward-pitch at stance
    /**
     * Chest is a child of body, so this adds to BODY_LEAN: at rest the chest pitches 0.15 + 0.40 =
     * 0.55 rad relative to the carrier part.
     */
    static final float CHEST_LEAN = 0.40f; // extra chest pitch
    /**
     * Baked into the upper arm pose on both sides; the forearm then adds FOREARM on top of it.
     */
    static final float ARM = -0.20f;       // upper arm pitch
    static final float FOREARM = -0.55f;   // forearm pitch

    /**
     * Returned by m_142109_ and walked at the start of every m_6973_ call.
     */
    private final ModelPart root;
    public final ModelPart whole, body, chest, head, jaw;
    /**
     * These parts are only adjusted inside m_6973_.
     */
    private final ModelPart beard, loinFront, loinBack, tail, tail2;
    public final ModelPart rightHand, halberd;

    public BullguardModel(ModelPart root) {
        this.root = root;
        // Each lookup must follow the exact parent chain from createLayer, e.g. jaw sits under
        // head, head under chest and chest under body.
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.beard = jaw.m_171324_("beard");
        this.loinFront = body.m_171324_("loin_front");
        this.loinBack = body.m_171324_("loin_back");
        this.tail = body.m_171324_("tail");
        this.tail2 = tail.m_171324_("tail2");
        // Only the right hand is stored, as the parent of the halberd; the rest of the arm chain
        // and the left arm are not looked up.
        this.rightHand = chest.m_171324_("right_arm").m_171324_("right_forearm").m_171324_("right_hand");
        this.halberd = rightHand.m_171324_("halberd");
    }

    // ---- mesh baking --------------------------------------------------------

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // S is the zero deformation used for most cubes; other cubes pass a positive value to puff
        // out (sash, tail2, vambrace, beard-free parts) or a negative one to shrink (horn tip,
        // knuckles, blade core).
        CubeDeformation S = CubeDeformation.f_171458_;

        // Empty carrier part; everything else hangs from it.
        PartDefinition whole = root.m_171599_("whole",
                CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 4f, 0));

        // Body pivots at the waist.
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 51).m_171488_(-11f, -13f, -8f, 22, 13, 16, S)
                        // hip sash
                        .m_171514_(76, 51).m_171488_(-11.5f, -5f, -8.5f, 23, 6, 17, new CubeDeformation(0.2f)),
                PartPose.m_171423_(0, 0, 0, BODY_LEAN, 0, 0));

        // Loincloth flaps, hinged at the sash.
        body.m_171599_("loin_front",
                CubeListBuilder.m_171558_().m_171514_(156, 51).m_171488_(-5f, 0f, -0.5f, 10, 12, 1, S),
                PartPose.m_171423_(0, 1f, -8.9f, -BODY_LEAN, 0, 0));
        // The front flap's −BODY_LEAN exactly cancels the body's pitch, while the back flap's
        // −0.15 + 0.10 = −0.05 leaves 0.10 rad of lean, so it tilts slightly with the body.
        body.m_171599_("loin_back",
                CubeListBuilder.m_171558_().m_171514_(178, 51).m_171488_(-6f, 0f, -0.5f, 12, 10, 1, S),
                PartPose.m_171423_(0, 1f, 8.9f, -BODY_LEAN + 0.10f, 0, 0));
        // Tail: two segments and a tuft.
        PartDefinition tail = body.m_171599_("tail",
                CubeListBuilder.m_171558_().m_171514_(120, 103).m_171488_(-1.5f, -1.5f, 0f, 3, 3, 11, S),
                PartPose.m_171423_(0, -3f, 7.5f, -0.90f, 0, 0));
        // Attached at z 10.5 on an 11-long segment, so the two segments overlap by 0.5 and no gap
        // opens when they bend.
        PartDefinition tail2 = tail.m_171599_("tail2",
                CubeListBuilder.m_171558_().m_171514_(148, 103).m_171488_(-1f, -1f, 0f, 2, 2, 11, new CubeDeformation(0.2f)),
                PartPose.m_171423_(0, 0f, 10.5f, 0.35f, 0, 0));
        // Same 10.5 offset on tail2's 11-long cube, keeping the tuft overlapping its segment.
        tail2.m_171599_("tuft",
                CubeListBuilder.m_171558_().m_171514_(174, 103).m_171488_(-2.5f, -1f, 0f, 5, 2, 7, S),
                PartPose.m_171423_(0, 0f, 10.5f, 0.25f, 0, 0));

        // Chest, pitched forward by CHEST_LEAN.
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 20).m_171488_(-13f, -14f, -8f, 26, 14, 17, S)
                        .m_171514_(86, 20).m_171488_(-10f, -18f, -3f, 20, 5, 13, S)       // shoulder girdle
                        // spikes on the collar
                        .m_171514_(152, 20).m_171488_(-6f, -21f, 1f, 2, 4, 2, S)
                        .m_171514_(152, 20).m_171488_(-1f, -22f, 2f, 2, 5, 2, S)
                        .m_171514_(152, 20).m_171488_(4f, -21f, 1f, 2, 4, 2, S)
                        .m_171514_(152, 20).m_171488_(-1f, -20f, 7f, 2, 4, 2, S),
                PartPose.m_171423_(0, -12f, 0, CHEST_LEAN, 0, 0));

        // Head, set forward of the chest.
        PartDefinition head = chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-6f, -8f, -9f, 12, 10, 10, S)
                        .m_171514_(44, 0).m_171488_(-5f, -3f, -14f, 10, 6, 5, S)           // snout
                        .m_171514_(44, 11).m_171488_(-3.5f, -3.5f, -14.6f, 7, 3, 1, S)     // nose ring
                        // band across the brow
                        .m_171514_(44, 15).m_171488_(-6.5f, -8.5f, -9.6f, 13, 2, 2, S),
                PartPose.m_171423_(0, -9f, -7f, -0.50f, 0, 0));

        // Jaw with two fangs.
        PartDefinition jaw = head.m_171599_("jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(74, 0).m_171488_(-4.5f, 0f, -8.5f, 9, 3, 9, S)
                        .m_171514_(74, 12).m_171488_(-4f, -2.5f, -8f, 1, 3, 1, S)
                        .m_171514_(74, 12).m_171480_().m_171488_(3f, -2.5f, -8f, 1, 3, 1, S),
                PartPose.m_171423_(0, 2.6f, -5f, 0.08f, 0, 0));
        // Beard, hinged at the jaw.
        jaw.m_171599_("beard",
                CubeListBuilder.m_171558_().m_171514_(110, 0).m_171488_(-5f, 0f, -1.5f, 10, 8, 3, S),
                PartPose.m_171423_(0, 2f, -5.5f, 0.15f, 0, 0));

        // Horns, one per side.
        horn(head, "right", -1);
        // s = −1 puts the right horn at x −4.2 with roll −0.45; s = 1 mirrors position, roll and
        // texture for the left.
        horn(head, "left", 1);

        // Ears, mirrored per side.
        head.m_171599_("right_ear",
                CubeListBuilder.m_171558_().m_171514_(156, 0).m_171488_(-4f, -1f, -1.5f, 4f, 2, 3, S),
                PartPose.m_171423_(-6f, -5f, -3f, 0, 0.20f, -0.45f));
        // Mirror of the right ear: texture flipped, cube extending toward +x, and x offset, yaw
        // and roll all negated.
        head.m_171599_("left_ear",
                CubeListBuilder.m_171558_().m_171514_(156, 0).m_171480_().m_171488_(0f, -1f, -1.5f, 4f, 2, 3, S),
                PartPose.m_171423_(6f, -5f, -3f, 0, -0.20f, 0.45f));

        // The right hand carries the halberd.
        PartDefinition rightHand = arm(chest, "right", -1);
        arm(chest, "left", 1);

        // The halberd hangs from the hand returned by arm, so it follows the whole right arm chain
        // through chest and body.
        halberd(rightHand);

        // Legs: thigh, shin, foot.
        leg(whole, "right", -1);
        // Legs hang from the carrier part, not from body, so the body and chest lean never tilt
        // them.
        leg(whole, "left", 1);

        // Texture size must match the UV offsets above, which reach 178 across and 130 down.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * One horn: a root plus a slimmer tip, mirrored on the left side.
     */
    private static void horn(PartDefinition head, String side, float s) {
        // Positive s (left side) flips the texture; s also flips the x offset and the roll of both
        // segments.
        boolean mirror = s > 0;
        PartDefinition root = head.m_171599_(side + "_horn",
                CubeListBuilder.m_171558_().m_171514_(136, 0).m_171555_(mirror)
                        .m_171488_(-1.5f, -6f, -1.5f, 3, 6, 3, CubeDeformation.f_171458_),
                PartPose.m_171423_(4.2f * s, -7f, -4.5f,
                        0.35f, 0, 0.45f * s));
        // Tip is a child of the root placed 5.5 up, so it continues from the root's top; for the
        // right horn the root rolls −0.45 and the tip adds +0.35, curling it back toward vertical.
        root.m_171599_(side + "_horn_tip",
                CubeListBuilder.m_171558_().m_171514_(148, 0).m_171555_(mirror)
                        .m_171488_(-1f, -6f, -1f, 2, 6, 2, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0, -5.5f, 0, 0.55f, 0, -0.35f * s));
    }

    /** One arm mesh as a chain upper(shoulder) -> forearm -> hand; returns the hand. */
    private static PartDefinition arm(PartDefinition chest, String side, float s) {
        // s drives placement the same way as in horn: the shoulder pivot lands at x −15 for the
        // right arm and +15 for the left.
        boolean mirror = s > 0;
        CubeDeformation S = CubeDeformation.f_171458_;
        // Upper arm.
        PartDefinition upper = chest.m_171599_(side + "_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 80).m_171555_(mirror)
                        .m_171488_(-5f, -2f, -5f, 10, 13, 10, S)
                        // shoulder spikes
                        .m_171514_(152, 20).m_171488_(-1f + 2f * s, -6f, -1f, 2, 5, 2, S)
                        .m_171514_(152, 20).m_171488_(-1f - 1.5f * s, -5f, 1.5f, 2, 4, 2, S),
                PartPose.m_171423_(15f * s, -11f, 0.5f, ARM, 0, -0.12f * s));
        // Forearm.
        PartDefinition fore = upper.m_171599_(side + "_forearm",
                CubeListBuilder.m_171558_().m_171514_(40, 80).m_171555_(mirror)
                        .m_171488_(-4.5f, 0f, -4.5f, 9, 12, 9, S)
                        // vambrace strap
                        .m_171514_(76, 80).m_171555_(mirror)
                        .m_171488_(-4.5f, 8f, -4.5f, 9, 3, 9, new CubeDeformation(0.5f)),
                PartPose.m_171423_(0, 10.5f, 0, FOREARM, 0, 0));
        // Fist with knuckle studs.
        return fore.m_171599_(side + "_hand",
                CubeListBuilder.m_171558_().m_171514_(112, 80).m_171555_(mirror)
                        .m_171488_(-5f, 0f, -4.5f, 10, 5, 9, S)
                        .m_171514_(150, 80).m_171488_(-4.5f, 4f, -4f, 3, 3, 3, new CubeDeformation(-0.4f))
                        .m_171514_(150, 80).m_171488_(-1.5f, 4f, -4.5f, 3, 3, 3, new CubeDeformation(-0.4f))
                        .m_171514_(150, 80).m_171488_(1.5f, 4f, -4f, 3, 3, 3, new CubeDeformation(-0.4f)),
                PartPose.m_171419_(0, 11.5f, 0));
    }

    /**
     * The halberd, attached to the given hand. The shaft runs along x with the
     * blade toward +x and the rear spurs toward -x.
     */
    private static void halberd(PartDefinition rightHand) {
        CubeDeformation S = CubeDeformation.f_171458_;
        // Applied as the halberd's pitch relative to the hand.
        float ramp = 0.19999999f; // pitch of the halberd in the hand
        // Along x the pieces span from the rear spur at −31 to the front spike at 42, with the
        // shaft from −18 to 36 and the blade between 29 and 41.
        rightHand.m_171599_("halberd",
                CubeListBuilder.m_171558_()
                        // shaft
                        .m_171514_(0, 124).m_171488_(-18f, -1f, -1f, 54, 2, 2, S)
                        .m_171514_(112, 124).m_171488_(29f, -1.5f, -1.5f, 3, 3, 3, S)
                        .m_171514_(124, 124).m_171488_(23f, -2f, -2f, 2, 4, 4, S)
                        // butt knob
                        .m_171514_(136, 124).m_171488_(-20f, -1.5f, -1.5f, 2, 3, 3, S)
                        // blade
                        .m_171514_(0, 130).m_171488_(31f, 1f, -0.5f, 8, 6, 1, S)
                        .m_171514_(18, 130).m_171488_(30f, 7f, -0.5f, 10, 4, 1, S)
                        .m_171514_(40, 130).m_171488_(29f, 11f, -0.5f, 12, 2, 1, S)
                        .m_171514_(66, 130).m_171488_(32f, -1f, -1f, 7, 2, 2, new CubeDeformation(-0.2f))
                        // spikes
                        .m_171514_(84, 130).m_171488_(39f, -0.5f, -0.5f, 3, 1, 1, S)
                        .m_171514_(92, 130).m_171488_(33f, -5f, -0.5f, 2, 4, 1, S)
                        // rear spurs
                        .m_171514_(98, 130).m_171488_(-27f, -1.5f, -0.5f, 7, 3, 1, S)
                        .m_171514_(114, 130).m_171488_(-31f, -1f, -0.5f, 4, 2, 1, S),
                PartPose.m_171423_(0, 3.0f, -1.0f, ramp, 0, 0));
    }

    /**
     * One leg as a chain: thigh (hip) -> shin (knee) -> foot.
     */
    private static void leg(PartDefinition whole, String side, float s) {
        // Pitches chain as −0.25 (thigh) + 0.40 (shin) − 0.15 (foot) = 0 and rolls as −0.08s +
        // 0.08s = 0, so at rest the foot sits level with the carrier part.
        boolean mirror = s > 0;
        CubeDeformation L = CubeDeformation.f_171458_;
        PartDefinition inner = whole.m_171599_(side + "_thigh",
                CubeListBuilder.m_171558_().m_171514_(0, 103).m_171555_(mirror)
                        .m_171488_(-4.5f, -1f, -5f, 9, 11, 10, L),
                PartPose.m_171423_(6.5f * s, 0, 1f, -0.25f, 0, -0.08f * s));
        // Knee pivot 9.5 down the thigh, just inside its 11-tall cube so the shin overlaps it.
        PartDefinition outer = inner.m_171599_(side + "_shin",
                CubeListBuilder.m_171558_().m_171514_(38, 103).m_171555_(mirror)
                        .m_171488_(-3.5f, 0f, -3.5f, 7, 8, 7, L),
                PartPose.m_171423_(0, 9.5f, -0.5f, 0.40f, 0, 0));
        // Ankle pivot 7.5 down the shin, inside its 8-tall cube.
        outer.m_171599_(side + "_foot",
                CubeListBuilder.m_171558_()
                        .m_171514_(66, 103).m_171555_(mirror).m_171488_(-4f, 0f, -7f, 8, 3, 10, L)
                        // toe plank
                        .m_171514_(102, 103).m_171555_(mirror).m_171488_(-3.5f, 1f, -8.5f, 7, 2, 2, L),
                PartPose.m_171423_(0, 7.5f, 0, -0.15f, 0, 0.08f * s));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(BullguardEntity bull, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part under root gets this pass before animating; the += and −= adjustments below
        // stack on whatever it and BossAnimator leave, so they must stay after both calls.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // pt is ageInTicks minus bull.f_19797_, passed to BossAnimator and actionAge as the offset
        // within the current tick.
        float pt = ageInTicks - bull.f_19797_;
        BossAnimator.animate(this, bull, pt, BullguardAnimations::forAction, 4f);

        // Walk cycle and head look only apply in action 0 and while bull.f_20919_ is 0.
        if (bull.getAction() == 0 && bull.f_20919_ == 0) {
            m_267799_(BullguardAnimations.WALK, limbSwing, limbSwingAmount, 2.0f, 2.5f);

            // Head look, eased in over 6 ticks.
            float ease = Mth.m_14036_(bull.actionAge(pt) / 6f, 0f, 1f);
            // Yaw is clamped to ±35 degrees and converted to radians by π/180, e.g. 50° becomes
            // 35° → 0.611 rad before easing.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292f * ease;
            // Pitch is clamped to ±20 degrees and scaled by 0.6, so at most 12° ≈ 0.209 rad is
            // added.
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292f * 0.6f * ease;
        }

        if (bull.isGoldHeld()) {
            // Fine shiver while the gold is held.
            float shiver = Mth.m_14031_(ageInTicks * 3.1f) * 0.004f;
            whole.f_104205_ += shiver;
        } else {
            // Ambient tail sway, plus a swing with walking.
            float ripple = Mth.m_14031_(ageInTicks * 0.09f);
            // Tail yaw sways ±0.25 rad at rest, plus up to 0.3 × limbSwingAmount from the walk
            // cycle.
            tail.f_104204_ += ripple * 0.25f + limbSwingAmount * 0.3f * Mth.m_14031_(limbSwing * 0.6f);
            tail2.f_104204_ += ripple * 0.3f;
            // Half of the jaw's opening is taken back out of the beard.
            beard.f_104203_ -= jaw.f_104203_ * 0.5f;
        }

        // Loincloth flaps hang against the lean of the body, unless the whole
        // model is rolled far over; the front one also flutters slightly.
        float lean = body.f_104203_ + whole.f_104203_ - BODY_LEAN;
        // Clamped to −0.6..1.0, and dropped to 0 when the carrier part's roll reaches 0.6 either
        // way.
        float hangW = Math.abs(whole.f_104205_) < 0.6f ? Mth.m_14036_(lean, -0.6f, 1.0f) : 0f;
        // With hangW 0.6 the front flap counter-pitches 0.54 and the back flap 0.30, so the front
        // hangs nearer to vertical.
        loinFront.f_104203_ -= hangW * 0.9f;
        loinBack.f_104203_ -= hangW * 0.5f;
        // Small ±0.03 rad flutter on the front flap only, applied regardless of hangW.
        loinFront.f_104203_ += Mth.m_14031_(ageInTicks * 0.1f) * 0.03f;
    }
}
