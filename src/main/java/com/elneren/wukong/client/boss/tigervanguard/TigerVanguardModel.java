/*
 * Builds and animates the Tiger Vanguard's jointed mesh. createLayer assembles a part tree on a
 * 256 by 256 texture: whole, then body, then chest with head, arms, rope and scabbard, plus tail,
 * loincloths and legs. The constructor fetches parts from that tree by the same names, so a name
 * must match in both places. Each frame m_6973_ resets every part to its rest pose and then adds
 * keyframe animation, whole-body turns, the walk cycle with head tracking, tail sway and last the
 * cloth correction, all as increments on the rest angles. poseStatue sets a fixed statue pose
 * instead, and leftArmPath feeds the renderer's arm overlay.
 */
package com.elneren.wukong.client.boss.tigervanguard;

import com.elneren.wukong.boss.tigervanguard.TigerVanguardEntity;
import com.elneren.wukong.client.boss.BossAnimator;

import net.minecraft.client.animation.KeyframeAnimations;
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
 * The Tiger Vanguard mesh. All angles in radians.
 */
public class TigerVanguardModel extends HierarchicalModel<TigerVanguardEntity> {
    /**
     * Layer key the renderer bakes this model from.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "tiger_vanguard"), "main");

    // ---- rest pose ----------------------------------------------------------
    static final float BODY_LEAN  = 0.22f; // forward lean of the body
    /**
     * Relative to the body, so the chest's total forward lean is 0.22 + 0.38 = 0.60.
     */
    static final float CHEST_LEAN = 0.38f; // the chest leans further forward
    /**
     * The head is a child of the chest, so its net pitch is 0.60 - 0.50 = 0.10 forward.
     */
    static final float HEAD       = -0.50f; // head tilted back up
    /**
     * ARM, FOREARM and HAND are rest pitches of each link relative to its parent, shared by both
     * arms.
     */
    static final float ARM     = -0.74f;
    static final float FOREARM = -0.45f;
    static final float HAND    = 0.42f;
    /** Whole-model render scale. */
    public static final float SCALE = 1.12f;
    /** Head-only scale on top of {@link #SCALE}. */
    static final float HEAD_SCALE = 1.12f;

    // ---- legs and tail --------------------------------------------------------
    static final float THIGH  = -0.50f;
    /**
     * Legs hang from whole, not body, so the body lean does not reach them; -0.50 + 1.0 - 0.75 +
     * 0.25 = 0, so at rest the paw ends level with whole.
     */
    static final float SHIN   = 1.0f;
    static final float FOOT   = -0.75f;
    static final float PAW    = 0.25f;
    /**
     * Relative to the already leaning body.
     */
    static final float TAIL   = -0.95f;

    /**
     * Scratch vector handed to the keyframe sampler in poseStatue; being static it is shared by
     * every instance.
     */
    private static final Vector3f CACHE = new Vector3f();

    /**
     * Kept for m_142109_ and for the reset loops that walk all descendants.
     */
    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart jaw;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightHand;
    private final ModelPart tail;
    private final ModelPart tail2;
    private final ModelPart tail3;
    private final ModelPart loinFront;
    private final ModelPart loinBack;
    private final ModelPart sword;
    private final ModelPart hilt;

    /**
     * Looks up parts by the names createLayer gives them; the right hand is reached through
     * right_forearm and the hilt through scabbard, since neither of those is kept as a field.
     */
    public TigerVanguardModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.rightArm = chest.m_171324_("right_arm");
        this.leftArm = chest.m_171324_("left_arm");
        this.rightHand = rightArm.m_171324_("right_forearm").m_171324_("right_hand");
        this.sword = rightHand.m_171324_("sword");
        this.hilt = chest.m_171324_("scabbard").m_171324_("hilt");
        this.tail = body.m_171324_("tail");
        this.tail2 = tail.m_171324_("tail2");
        this.tail3 = tail2.m_171324_("tail3");
        this.loinFront = body.m_171324_("loin_front");
        this.loinBack = body.m_171324_("loin_back");
    }

    private static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.m_171576_();

        // whole carries no cubes; it is the pivot that turns() rotates, so rolls and spins carry
        // the legs and body together.
        PartDefinition whole = r.m_171599_("whole",
                cubes(), PartPose.m_171419_(0.0f, 1.0f, 6.0f));

        // Lower body: belly, cloth and knot.
        CubeListBuilder bb = cubes();
        TigerVanguardUv.box(bb, "belly");
        TigerVanguardUv.box(bb, "belly_front");
        TigerVanguardUv.box(bb, "cloth");
        TigerVanguardUv.box(bb, "knot");
        // Everything added under body inherits BODY_LEAN.
        PartDefinition body = whole.m_171599_("body",
                bb, PartPose.m_171423_(0.0f, 0.0f, 0.0f, BODY_LEAN, 0.0f, 0.0f));

        // Front loincloth with its two tassels; the rotation cancels the body lean.
        CubeListBuilder lf = cubes();
        TigerVanguardUv.box(lf, "loin_front");
        TigerVanguardUv.box(lf, "tassel", -4.6f, 0.5f, -1.4f);
        TigerVanguardUv.box(lf, "tassel", 3.4f, 0.5f, -1.4f);
        body.m_171599_("loin_front",
                lf, PartPose.m_171423_(0.0f, 1.0f, -12.8f, -BODY_LEAN, 0.0f, 0.0f));
        // Unlike the front cloth this does not cancel the lean: net pitch is 0.22 - 0.10 = 0.12.
        body.m_171599_("loin_back",
                TigerVanguardUv.box(cubes(), "loin_back"), PartPose.m_171423_(0.0f, 1.0f, 10.0f, -0.10f, 0.0f, 0.0f));

        // The tail in three chained segments.
        PartDefinition t = body.m_171599_("tail",
                TigerVanguardUv.box(cubes(), "tail1"), PartPose.m_171423_(0.0f, -3.0f, 7.5f, TAIL, 0.0f, 0.0f));
        // Each segment is offset along z from its parent and pitches add down the chain: tail3
        // ends at -0.95 + 0.45 + 0.55 = 0.05 relative to the body.
        PartDefinition t2 = t.m_171599_("tail2",
                TigerVanguardUv.box(cubes(), "tail2"), PartPose.m_171423_(0.0f, 0.0f, 11.2f, 0.45f, 0.0f, 0.0f));
        t2.m_171599_("tail3",
                TigerVanguardUv.box(cubes(), "tail3"), PartPose.m_171423_(0.0f, 0.0f, 10.3f, 0.55f, 0.0f, 0.0f));

        // Torso.
        CubeListBuilder cb = cubes();
        TigerVanguardUv.box(cb, "chest");
        TigerVanguardUv.box(cb, "chest_front");
        TigerVanguardUv.box(cb, "hump");
        TigerVanguardUv.box(cb, "neck");
        // Placed 14 units along negative y from the body pivot, adding CHEST_LEAN on top of the
        // body lean.
        PartDefinition chestPart = body.m_171599_("chest",
                cb, PartPose.m_171423_(0.0f, -14.0f, 0.0f, CHEST_LEAN, 0.0f, 0.0f));

        // Rope with an ornament and two beads hanging on the chest.
        CubeListBuilder rope = cubes();
        TigerVanguardUv.box(rope, "rope");
        TigerVanguardUv.box(rope, "ornament", -2.0f, -6.5f, -2.6f);
        TigerVanguardUv.box(rope, "bead", -1.6f, -1.5f, -2.0f);
        TigerVanguardUv.box(rope, "bead", 0.2f, -0.8f, -2.0f);
        // Rolled so the rope runs diagonally across the chest.
        chestPart.m_171599_("rope",
                rope, PartPose.m_171423_(0.0f, -9.0f, -12.8f, 0.0f, 0.0f, -0.72f));

        // The scabbard rides on the back; the sheathed hilt is its child.
        CubeListBuilder sc = cubes();
        TigerVanguardUv.box(sc, "scabbard");
        TigerVanguardUv.box(sc, "throat");
        TigerVanguardUv.box(sc, "band");
        TigerVanguardUv.box(sc, "chape");
        // Pitch BODY_LEAN - 0.37 = -0.15 relative to the chest, with a -0.80 roll.
        PartDefinition sheath = chestPart.m_171599_("scabbard",
                sc, PartPose.m_171423_(-10.0f, -20.0f, 12.0f, BODY_LEAN - 0.37f, 0.0f, -0.80f));
        CubeListBuilder hc = cubes();
        TigerVanguardUv.box(hc, "hguard");
        TigerVanguardUv.box(hc, "hgrip");
        TigerVanguardUv.box(hc, "hpommel");
        // Zero pose keeps the hilt exactly at the scabbard's origin and orientation; m_6973_ shows
        // it only while the sword is sheathed.
        sheath.m_171599_("hilt", hc, PartPose.f_171404_);

        // The head; paired features get a mirrored copy.
        CubeListBuilder hb = cubes();
        TigerVanguardUv.box(hb, "cranium");
        TigerVanguardUv.box(hb, "brow");
        TigerVanguardUv.box(hb, "muzzle");
        TigerVanguardUv.box(hb, "nose");
        TigerVanguardUv.box(hb, "cheek");
        // m_171480_ turns mirroring on and returns the builder, so this copy is mirrored; the
        // m_171555_(false) after each mirrored copy turns it off again so the next box is not.
        TigerVanguardUv.box(hb.m_171480_(), "cheek", 7.5f, -3.5f, -8.5f);
        hb.m_171555_(false);
        TigerVanguardUv.box(hb, "ear");
        TigerVanguardUv.box(hb.m_171480_(), "ear", 4.0f, -13.0f, -4.5f);
        hb.m_171555_(false);
        TigerVanguardUv.box(hb, "beard");
        TigerVanguardUv.box(hb, "whisker");
        TigerVanguardUv.box(hb.m_171480_(), "whisker", 4.5f, 1.0f, -16.0f);
        hb.m_171555_(false);
        TigerVanguardUv.box(hb, "fang");
        // The second fang is placed at its own offset without mirroring.
        TigerVanguardUv.box(hb, "fang", 2.4f, 4.6f, -15.6f);
        PartDefinition headPart = chestPart.m_171599_("head",
                hb, PartPose.m_171423_(0.0f, -19.0f, -10.0f, HEAD, 0.0f, 0.0f));

        // The lower jaw.
        CubeListBuilder jb = cubes();
        TigerVanguardUv.box(jb, "lower_jaw");
        TigerVanguardUv.box(jb, "fang_low");
        TigerVanguardUv.box(jb, "fang_low", 2.6f, -1.8f, -6.0f);
        // As a child of the head the jaw follows head tracking and HEAD_SCALE.
        headPart.m_171599_("jaw",
                jb, PartPose.m_171423_(0.0f, 4.2f, -9.5f, 0.12f, 0.0f, 0.0f));

        // Arms.
        PartDefinition rightHand = arm(chestPart, "right", -1.0f);
        arm(chestPart, "left", 1.0f);

        // The sword, held in the right hand.
        sword(rightHand);

        leg(whole, "right", -1.0f);
        leg(whole, "left", 1.0f);
        // Texture size 256 by 256.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /** One arm chain (arm, forearm, hand), mirrored for the left side. Returns the hand. */
    private static PartDefinition arm(PartDefinition chest, String side, float s) {
        // s is -1 for right and +1 for left; left builders mirror, and offsets and roll flip with
        // s, e.g. the right arm sits at x -17 with roll -0.17.
        boolean m = s > 0.0f;
        CubeListBuilder a = cubes().m_171555_(m);
        TigerVanguardUv.box(a, "shoulder");
        TigerVanguardUv.box(a, "upper_arm");
        PartDefinition up = chest.m_171599_(side + "_arm",
                a, PartPose.m_171423_(17.0f * s, -15.0f, -1.0f, ARM, 0.0f, 0.17f * s));
        CubeListBuilder fa = cubes().m_171555_(m);
        TigerVanguardUv.box(fa, "forearm");
        // Elbow guard drawn slightly inflated over the forearm.
        TigerVanguardUv.box(fa, "elbow", -6.2f, -1.5f, -6.2f, new CubeDeformation(0.2f));
        // The forearm pivots 18.5 units along the upper arm's y axis.
        PartDefinition forearm = up.m_171599_(side + "_forearm",
                fa, PartPose.m_171423_(0.0f, 18.5f, 0.0f, FOREARM, 0.0f, 0.0f));
        // Palm, thumb and four claws.
        CubeListBuilder hb = cubes().m_171555_(m);
        TigerVanguardUv.box(hb, "palm");
        // The thumb sits on a different side for each hand.
        TigerVanguardUv.box(hb, "thumb", m ? 4.0f : -8.0f, 0.5f, -4.5f);
        // Four claws 2.8 apart, passed as the first of the three position arguments despite the
        // loop variable's name.
        for (float y : new float[]{-5.2f, -2.4f, 0.4f, 3.2f}) {
            TigerVanguardUv.box(hb, "claw", y, 6.0f, -6.2f);
        }
        return forearm.m_171599_(side + "_hand",
                hb, PartPose.m_171423_(0.0f, 14.5f, 0.0f, HAND, 0.0f, 0.0f));
    }

    /** The sword: guard, grip and pommel plus a blade in four chained segments. */
    private static void sword(PartDefinition rightHand) {
        // Pitch of the sword relative to the hand.
        float align = 0.16999999f;
        CubeListBuilder sg = cubes();
        TigerVanguardUv.box(sg, "sguard");
        TigerVanguardUv.box(sg, "sgrip");
        TigerVanguardUv.box(sg, "spommel");
        TigerVanguardUv.box(sg, "blade1");
        PartDefinition swordPart = rightHand.m_171599_("sword",
                sg, PartPose.m_171423_(0.0f, 4.0f, -1.0f, align, 0.0f, 0.0f));

        // Remaining blade segments, each bending slightly further.
        PartDefinition bl1 = swordPart.m_171599_("blade2",
                TigerVanguardUv.box(cubes(), "blade2"), PartPose.m_171423_(0.0f, 0.0f, -21.0f, -0.04f, 0.0f, 0.0f));
        // Each blade piece is a child of the previous one, so bends add: the tip ends at -0.04 -
        // 0.05 - 0.10 = -0.19 relative to the sword part.
        PartDefinition bl2 = bl1.m_171599_("blade3",
                TigerVanguardUv.box(cubes(), "blade3"), PartPose.m_171423_(0.0f, 0.0f, -13.8f, -0.05f, 0.0f, 0.0f));
        bl2.m_171599_("tip",
                TigerVanguardUv.box(cubes(), "bladetip"), PartPose.m_171423_(0.0f, 0.0f, -11.8f, -0.10f, 0.0f, 0.0f));
    }

    /**
     * One leg chain (thigh, shin, foot, paw) hung from whole; s and mirroring work as in arm().
     */
    private static void leg(PartDefinition whole, String side, float s) {
        boolean m = s > 0.0f;
        CubeListBuilder tb = cubes().m_171555_(m);
        TigerVanguardUv.box(tb, "thigh");
        // Right thigh at x -7.5, left at +7.5, each with a small outward roll of 0.06 times s.
        PartDefinition up = whole.m_171599_(side + "_thigh",
                tb, PartPose.m_171423_(7.5f * s, -1.0f, 1.0f, THIGH, 0.0f, -0.06f * s));
        CubeListBuilder sb = cubes().m_171555_(m);
        TigerVanguardUv.box(sb, "shin");
        PartDefinition shin = up.m_171599_(side + "_shin",
                sb, PartPose.m_171423_(0.0f, 9.0f, 0.0f, SHIN, 0.0f, 0.0f));
        CubeListBuilder fb = cubes().m_171555_(m);
        TigerVanguardUv.box(fb, "ankle");
        PartDefinition foot = shin.m_171599_(side + "_foot",
                fb, PartPose.m_171423_(0.0f, 7.5f, 0.0f, FOOT, 0.0f, 0.0f));
        CubeListBuilder pb = cubes().m_171555_(m);
        // Paw with four toe claws.
        TigerVanguardUv.box(pb, "paw");
        // Four toe claws 2.5 to 2.4 apart along the first position argument.
        for (float z : new float[]{-4.4f, -1.9f, 0.4f, 2.8f}) {
            TigerVanguardUv.box(pb, "toe_claw", z, 2.0f, -9.4f);
        }
        // The paw's roll of 0.06 times s cancels the thigh's -0.06 times s, so the paw ends
        // unrolled.
        foot.m_171599_(side + "_paw",
                pb, PartPose.m_171423_(0.0f, 6.0f, 0.0f, PAW, 0.0f, 0.06f * s));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(TigerVanguardEntity e, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float yaw, float pitch) {
        // Every rotation below is added with += or -=, so all parts must first go back to their
        // rest pose or angles would pile up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Fraction of the current tick, e.g. ageInTicks 105.4 with f_19797_ 105 gives 0.4.
        float pt = ageInTicks - e.f_19797_;
        // Keyframes come first; turns and the walk cycle then add on top of them.
        BossAnimator.animate(this, e, pt, TigerVanguardAnimations::forAction, 4.0f);
        int action = e.getAction();
        turns(action, e.actionAge(pt), e.side());
        // The walk cycle and head tracking play only in action 0 and while f_20919_ is zero.
        if (action == 0 && e.f_20919_ == 0) {
            m_267799_(TigerVanguardAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.5f);
            // Head tracking fades in over six ticks.
            float track = Mth.m_14036_(e.actionAge(pt) / 6.0f, 0.0f, 1.0f);
            // Yaw is clamped to ±40 degrees and converted to radians, e.g. yaw 60 three ticks in
            // gives 40 × 0.01745 × 0.5 ≈ 0.35; pitch is clamped to ±25 and applied at 60 percent.
            head.f_104204_ += Mth.m_14036_(yaw, -40.0f, 40.0f) * 0.017453292f * track;
            head.f_104203_ += Mth.m_14036_(pitch, -25.0f, 25.0f) * 0.017453292f * 0.6f * track;
        }
        // Read here only to stop the tail sway once he is nearly stone.
        float stone = TigerVanguardStone.whole(e, pt);
        // Either the drawn sword or the sheathed hilt is shown.
        boolean drawn = e.isSwordDrawn();
        // Set every frame because the reset does not touch visibility.
        sword.f_104207_ = drawn;
        hilt.f_104207_ = !drawn;

        // Idle tail sway, skipped once he is (almost) fully stone.
        if (stone < 0.95f) {
            // tail and tail2 share one phase; tail3 lags it by 0.8 and adds a faster pitch wobble,
            // and the first segment also swings with limb movement.
            float ph = Mth.m_14031_(ageInTicks * 0.08f);
            tail.f_104204_ += ph * 0.22f + limbSwingAmount * 0.3f * Mth.m_14031_(limbSwing * 0.6f);
            tail2.f_104204_ += ph * 0.28f;
            tail3.f_104204_ += Mth.m_14031_(ageInTicks * 0.08f - 0.8f) * 0.30f;
            tail3.f_104203_ += Mth.m_14031_(ageInTicks * 0.11f) * 0.12f;
        }
        // Must run last, because it reads the body and whole pitch after every other addition.
        hangCloth(ageInTicks);
    }

    /** Whole-body turns for the actions that rotate the entire model. */
    private void turns(int action, float t, int side) {
        // t is the action's age in ticks; each full turn eases from 0 to 2π over its window, e.g.
        // case 8 at t = 37 gives ease(0.5) = 0.5 and a yaw of -π; outside the window it is 0 or a
        // whole 2π, so the pose does not jump when the action ends.
        switch (action) {
            // At t = 18 the sine input is π × 0.5, giving the full 0.3 roll; it returns to 0 at t
            // = 22.
            case 6 -> // brief sideways roll and back
                    whole.f_104205_ += side * 0.3f
                            * Mth.m_14031_(3.1415927f * Mth.m_14036_((t - 14.0f) / 8.0f, 0.0f, 1.0f));
            case 7 -> // full roll towards the side
                    whole.f_104205_ += side * 2.0f * (float) Math.PI * ease((t - 6.0f) / 8.0f);
            case 8 -> // full spin
                    whole.f_104204_ -= 2.0f * (float) Math.PI * ease((t - 34.0f) / 6.0f);
            case 14 -> // full spin
                    whole.f_104204_ -= 2.0f * (float) Math.PI * ease((t - 51.0f) / 5.0f);
            case 15 -> // forward somersault
                    whole.f_104203_ += 2.0f * (float) Math.PI * ease((t - 1.0f) / 8.0f);
            case 20 -> // full spin
                    whole.f_104204_ -= 2.0f * (float) Math.PI * ease(t / 9.0f);
            default -> { }
        }
    }

    /** Smoothstep over [0, 1]. */
    private static float ease(float x) {
        // Clamping makes inputs before the window 0 and after it 1; e.g. ease(0.25) = 0.0625 × 2.5
        // = 0.15625.
        x = Mth.m_14036_(x, 0.0f, 1.0f);
        return x * x * (3.0f - 2.0f * x);
    }

    /** Scales the head and lets the loincloth halves hang against the body's extra pitch. */
    private void hangCloth(float ageInTicks) {
        // Set every frame, here and via poseStatue.
        head.f_233553_ = HEAD_SCALE;
        head.f_233554_ = HEAD_SCALE;
        head.f_233555_ = HEAD_SCALE;
        // Pitch beyond the rest lean.
        float pitch = body.f_104203_ + whole.f_104203_ - BODY_LEAN;
        // No hanging correction while the body is rolled far sideways.
        float raisedCloth = Math.abs(whole.f_104205_) < 0.6f ? Mth.m_14036_(pitch, -0.6f, 1.2f) : 0.0f;
        // At rest body pitch equals BODY_LEAN and whole is 0, so the correction is 0; with 0.3
        // extra pitch the front cloth turns back 0.27 and the back cloth 0.18, with the input
        // clamped to -0.6..1.2.
        loinFront.f_104203_ -= raisedCloth * 0.90f;
        loinBack.f_104203_ -= raisedCloth * 0.60f;
        // A slow sway of the front cloth.
        loinFront.f_104203_ += Mth.m_14031_(ageInTicks * 0.10f) * 0.03f;
    }

    /** Poses the model as a statue: the statue animation with the sword sheathed. */
    public void poseStatue() {
        // Reset first so the statue pose does not inherit angles from the last animated frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Samples the statue animation at time 0.
        KeyframeAnimations.m_232319_(this, TigerVanguardAnimations.STATUE, 0L, 1.0f, CACHE);
        sword.f_104207_ = false;
        hilt.f_104207_ = true;
        // With ageInTicks 0 the front cloth sway is sin(0) = 0, so the statue stays still.
        hangCloth(0.0f);
    }

    /** The left arm chain for the stone overlay, root first. */
    public ModelPart[] leftArmPath() {
        // Order matters: the renderer applies each entry's transform in turn and draws only the
        // last.
        return new ModelPart[]{root, whole, body, chest, leftArm};
    }
}
