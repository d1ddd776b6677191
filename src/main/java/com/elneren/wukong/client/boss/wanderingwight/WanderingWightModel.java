package com.elneren.wukong.client.boss.wanderingwight;

import com.elneren.wukong.boss.wanderingwight.WanderingWightEntity;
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
 * The Wandering Wight, built entirely in code: geometry from
 * {@link #createLayer}, motion from {@link #m_6973_} (baked clips via
 * {@link BossAnimator}, plus a procedural head look and cloth sway).
 * <pre>
 * whole                          &mdash; root offset (y 9.5)
 *  &#9500; body                   &mdash; forward lean
 *  &#9474;  &#9500; apron, robe_back  &mdash; hanging cloth
 *  &#9474;  &#9500; tail (+ tail_tip)
 *  &#9474;  &#9492; chest              &mdash; hunched torso
 *  &#9474;     &#9500; right_flap / left_flap
 *  &#9474;     &#9500; head (+ spike_0..spike_12)
 *  &#9474;     &#9492; right_arm / left_arm &mdash; forearm, hand, fingers; left hand carries the beads
 *  &#9492; right_thigh / left_thigh &mdash; shin, foot, toes
 * </pre>
 */
public class WanderingWightModel extends HierarchicalModel<WanderingWightEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "wandering_wight"), "main");

    // Authored pose values, in radians.
    static final float BODY_LEAN = 0.12f;
    static final float HUNCH = 0.22f;
    static final float HEAD_TILT = -0.30f;

    /** {x, z} offsets of the crown spikes spike_0..spike_12. */
    private static final float[][] SPIKES = {
            {0f, -5f}, {-4f, -8f}, {4f, -8f}, {-6.5f, -4f},
            {6.5f, -4f}, {-3f, -1.5f}, {3f, -1.5f}, {0f, -10f},
            {-5.5f, 0.5f}, {5.5f, 0.5f}, {0f, 1.5f}, {-2f, -10f},
            {2f, -10f}};

    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart rightArm;
    public final ModelPart rightForearm;
    public final ModelPart rightHand;

    // Drape pieces given procedural secondary motion in cloth().
    private final ModelPart robeBack;
    private final ModelPart apron;
    private final ModelPart rightFlap;
    private final ModelPart leftFlap;
    private final ModelPart beads;

    public WanderingWightModel(ModelPart root) {
        this.root = root;
        // Every child name here must match a name given in createLayer, including the nesting
        // path.
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.robeBack = body.m_171324_("robe_back");
        this.apron = body.m_171324_("apron");
        this.rightFlap = chest.m_171324_("right_flap");
        this.leftFlap = chest.m_171324_("left_flap");
        // Only the left hand has a beads child, because arm() adds it only when mirror is true;
        // looking it up under the right hand would not match.
        this.beads = chest.m_171324_("left_arm").m_171324_("left_forearm")
                .m_171324_("left_hand").m_171324_("beads");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation n = CubeDeformation.f_171458_;

        // The legs hang from whole rather than body, so they keep upright hips while the torso
        // takes BODY_LEAN.
        PartDefinition whole = root.m_171599_("whole",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0f, 9.5f, 1.0f));

        // === Spine (body) === the whole frame leans forward; everything up the
        // chain inherits the lean, robe/tail included.
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 58).m_171488_(-8f, -10f, -6f, 16f, 10f, 12f, n)  // torso
                .m_171514_(56, 58).m_171488_(-8.5f, -4f, -6.5f, 17f, 3f, 13f,   // sash
                        new CubeDeformation(0.25f)),
                PartPose.m_171423_(0f, 0f, 0f, BODY_LEAN, 0f, 0f));

        // Front panel and a larger back sheet, swung procedurally in cloth().
        body.m_171599_("apron", CubeListBuilder.m_171558_()
                .m_171514_(90, 96).m_171488_(-3.5f, 0f, -0.5f, 7f, 10f, 1f, n),
                PartPose.m_171423_(0f, -1.5f, -6.9f, -BODY_LEAN, 0f, 0f));
        // robe_back gets only a slight back tilt here; cloth() adds the lean-dependent swing at
        // runtime.
        body.m_171599_("robe_back", CubeListBuilder.m_171558_()
                .m_171514_(74, 0).m_171488_(-8.5f, 0f, 0f, 17f, 16f, 1f, n),
                PartPose.m_171423_(0f, -10f, 6.3f, -0.04f, 0f, 0f));

        // === Tail === two segments.
        PartDefinition tail = body.m_171599_("tail", CubeListBuilder.m_171558_()
                .m_171514_(52, 96).m_171488_(-2f, -2f, 0f, 4f, 4f, 6f, n),
                PartPose.m_171423_(0f, -1.5f, 5f, 0.45f, 0f, 0f));
        tail.m_171599_("tail_tip", CubeListBuilder.m_171558_()
                .m_171514_(72, 96).m_171488_(-1.5f, -1.5f, 0f, 3f, 3f, 6f, n),
                PartPose.m_171423_(0f, 0f, 5.4f, -1.05f, 0f, 0f));

        // === Chest === hunched forward on top of the body lean.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(60, 36).m_171488_(-9f, -10f, -6f, 18f, 10f, 12f, n),   // big barrel
                PartPose.m_171423_(0f, -9.5f, 0f, HUNCH, 0f, 0f));
        chest.m_171599_("right_flap", CubeListBuilder.m_171558_()
                .m_171514_(110, 0).m_171488_(-2f, 0f, -0.5f, 4f, 12f, 1f, n),
                PartPose.m_171423_(-7.2f, -10f, -6.4f, -0.34f, 0f, 0.06f));
        chest.m_171599_("left_flap", CubeListBuilder.m_171558_()
                .m_171514_(110, 0).m_171480_().m_171488_(-2f, 0f, -0.5f, 4f, 12f, 1f, n),
                PartPose.m_171423_(7.2f, -10f, -6.4f, -0.34f, 0f, -0.06f));

        // === Head === wide cranium with a crown plate, brow, chin and ears.
        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-10f, -18f, -13.5f, 20f, 17f, 17f, n)      // wide cranium
                .m_171514_(0, 36).m_171488_(-8f, -19.6f, -11.5f, 16f, 2f, 14f, n)     // bald crown plate
                .m_171514_(0, 0).m_171488_(-11f, -11f, -12.5f, 22f, 9f, 12f, n)       // brow
                .m_171514_(0, 0).m_171488_(-8.5f, -16.5f, 3.5f, 17f, 14f, 1f, n)      // back plate
                .m_171514_(74, 17).m_171488_(-7.5f, -2.5f, -13.9f, 15f, 3f, 10f, n)   // chin slab
                .m_171514_(106, 96).m_171488_(-2f, -9.5f, -15.5f, 4f, 4f, 3f, n)
                .m_171514_(0, 52).m_171488_(-8f, -12.2f, -14.3f, 16f, 2f, 1f, n)      // eye band
                .m_171514_(116, 58).m_171488_(-12f, -12f, -6.5f, 2f, 7f, 3f, n)       // ears
                .m_171514_(116, 58).m_171480_().m_171488_(10f, -12f, -6.5f, 2f, 7f, 3f, n)
                .m_171514_(120, 12).m_171488_(11.2f, -5.2f, -5.5f, 2f, 2f, 2f,
                        new CubeDeformation(-0.3f)),
                PartPose.m_171423_(0f, -9f, -3f, HEAD_TILT, 0f, 0f));

        // Crown spikes: pitch follows the z offset and roll the x offset, so the
        // ring fans outward from the crown plate.
        for (int i = 0; i < SPIKES.length; i++) {
            float sx = SPIKES[i][0];
            float sz = SPIKES[i][1];
            // Pitch grows as a spike sits further forward, e.g. sz -5 gives 0.065, sz -10 gives
            // 0.715, and sz 1.5 gives -0.78, so front and back spikes lean opposite ways.
            float pitch = -(sz + 4.5f) * 0.13f;
            head.m_171599_("spike_" + i, CubeListBuilder.m_171558_()
                    .m_171514_(120, 0).m_171488_(-0.5f, -7f, -0.5f, 1f, 7f, 1f,
                            new CubeDeformation(-0.28f)),
                    PartPose.m_171423_(sx, -19.2f, sz, pitch, 0f, sx * 0.15f));
        }

        // === Arms === pivots at the shoulder socket.
        arm(chest, "right", -1f);
        // s is -1 for the right side and +1 for the left; it mirrors the x offset and roll, and s
        // > 0 selects mirrored texturing.
        arm(chest, "left", 1f);

        // === Legs === pivots at the hip.
        leg(whole, "right", -1f);
        leg(whole, "left", 1f);

        // Texture is 128x128; every UV offset above must stay inside it.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** Shoulder → forearm → hand → fingers; the left arm also carries the beads. */
    private static void arm(PartDefinition chest, String name, float s) {
        boolean mirror = s > 0f;
        CubeDeformation n = CubeDeformation.f_171458_;
        PartDefinition arm = chest.m_171599_(name + "_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 80).m_171555_(mirror)
                        .m_171488_(-2.5f, -1f, -2.5f, 5f, 11f, 5f, n)    // upper arm
                        .m_171514_(20, 80).m_171555_(mirror)
                        .m_171488_(-3.5f, -1.5f, -3.5f, 7f, 7f, 7f,      // shoulder boss
                                new CubeDeformation(0.3f)),
                // Arms hang forward and low by default.
                PartPose.m_171423_(10.5f * s, -8f, -1f, -0.5f, 0f, -0.14f * s));
        PartDefinition forearm = arm.m_171599_(name + "_forearm",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 80).m_171555_(mirror)
                        .m_171488_(-2.5f, 0f, -2.5f, 5f, 10f, 5f, n),
                PartPose.m_171423_(0f, 10f, 0f, -0.30f, 0f, 0.06f * s));
        PartDefinition hand = forearm.m_171599_(name + "_hand",
                CubeListBuilder.m_171558_()
                        .m_171514_(68, 80).m_171555_(mirror)
                        .m_171488_(-3f, 0f, -3f, 6f, 3f, 6f, n),
                PartPose.m_171419_(0f, 9.5f, 0f));

        // Four fine fingers below the hand, tilted slightly forward.
        CubeListBuilder claws = CubeListBuilder.m_171558_();
        float[] cx = {-2.6f, -1.0f, 0.6f, 2.2f};
        for (float x : cx) {
            claws.m_171514_(124, 0).m_171555_(mirror)
                    .m_171488_(x - 0.5f, 0f, -0.5f, 1f, 3f, 1f, new CubeDeformation(0.12f));
        }
        hand.m_171599_(name + "_fingers", claws,
                PartPose.m_171423_(0f, 2.6f, -1.8f, -0.25f, 0f, 0f));

        if (mirror) {
            // Prayer beads: a loop of twelve beads hanging from the left hand.
            CubeListBuilder mala = CubeListBuilder.m_171558_();
            int n12 = 12;
            for (int i = 0; i < n12; i++) {
                // Beads sit evenly on a vertical ellipse in the y-z plane starting at the hand: i
                // 0 gives y 0, z 0; i 3 gives y 3.6, z 1.9; i 6 gives y 7.2, z 0. The loop is 7.2
                // tall and 3.8 deep.
                double angle = Math.PI * 2.0 * i / n12;
                float bx = 0f;
                float by = (float) (3.6 - Math.cos(angle) * 3.6);
                float bz = (float) (Math.sin(angle) * 1.9);
                mala.m_171514_(120, 12).m_171488_(bx - 1f, by - 1f, bz - 1f, 2f, 2f, 2f,
                        new CubeDeformation(-0.2f));
            }
            hand.m_171599_("beads", mala,
                    PartPose.m_171423_(0f, 2.4f, -2.6f, 0f, 0f, 0f));
        }
    }

    /** Thigh → shin → foot → toes, mirrored per side. */
    private static void leg(PartDefinition whole, String name, float s) {
        boolean mirror = s > 0f;
        CubeDeformation n = CubeDeformation.f_171458_;
        PartDefinition thigh = whole.m_171599_(name + "_thigh",
                CubeListBuilder.m_171558_()
                        .m_171514_(92, 80).m_171555_(mirror)
                        .m_171488_(-3f, 0f, -3.5f, 6f, 8f, 7f, n),
                PartPose.m_171423_(5f * s, -0.5f, 0f, -0.9f, 0f, -0.25f * s));
        PartDefinition shin = thigh.m_171599_(name + "_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 96).m_171555_(mirror)
                        .m_171488_(-2.5f, 0f, -2.5f, 5f, 9f, 5f, n),
                PartPose.m_171423_(0f, 7.5f, 0f, 1.25f, 0f, 0f));
        PartDefinition foot = shin.m_171599_(name + "_foot",
                CubeListBuilder.m_171558_()
                        .m_171514_(20, 96).m_171555_(mirror)
                        .m_171488_(-3.5f, -1f, -7f, 7f, 3f, 9f, n),
                PartPose.m_171423_(0f, 8.5f, 0f, -0.35f, 0f, 0.25f * s));
        CubeListBuilder claws = CubeListBuilder.m_171558_();
        float[] cx = {-2.6f, -0.9f, 0.8f, 2.5f};
        for (float x : cx) {
            claws.m_171514_(120, 8).m_171555_(mirror)
                    .m_171488_(x - 0.5f, -0.5f, -3f, 1f, 1f, 3f, new CubeDeformation(0.15f));
        }
        // Toes hang at the front of the foot, near the foot's -7 front edge.
        foot.m_171599_(name + "_toes", claws, PartPose.m_171419_(0f, 1.2f, -6.8f));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Order matters: reset, then baked clips, then walk and head look added on top, then cloth
     * last, because cloth reads the final body, whole and chest values.
     */
    @Override
    public void m_6973_(WanderingWightEntity wight, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset every part to its authored pose before animating.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // ageInTicks minus wight.f_19797_ leaves only the fraction of the current tick.
        float partial = ageInTicks - wight.f_19797_;
        BossAnimator.animate(this, wight, partial, WanderingWightAnimations::clip, 5f);

        // Idle and alive: walk cycle plus head look.
        if (wight.getAction() == 0 && wight.f_20919_ == 0) {
            this.m_267799_(WanderingWightAnimations.WALK, limbSwing, limbSwingAmount, 1.4f, 2.0f);

            // Ease the head look in over the first 8 ticks of the idle action.
            float open = Mth.m_14036_(wight.actionAge(partial) / 8.0f, 0f, 1f);

            // Degrees to radians.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -30f, 30f) * 0.017453292f * open;
            // Pitch is clamped to ±20° then scaled by 0.4, so the head nods at most 8°.
            head.f_104203_ += Mth.m_14036_(headPitch, -20f, 20f) * 0.017453292f * 0.4f * open;
        }

        cloth(ageInTicks);
    }

    /** Robe, apron and flaps counter the torso lean while upright; all sway gently. */
    private void cloth(float t) {
        // After reset and animation, whole is 0 and body holds BODY_LEAN in the authored pose, so
        // hang below is 0 and only sway remains.
        float torsoFwd = body.f_104203_ + whole.f_104203_;
        // Sway amplitude is 0.05 rad with a period of about 105 ticks (2π / 0.06).
        float sway = Mth.m_14031_(t * 0.06f) * 0.05f;
        // The drape hangs against the extra lean only while the body stays
        // near-upright.
        boolean upright = Math.abs(whole.f_104203_) < 0.8f;
        float hang = upright
                ? Mth.m_14036_(torsoFwd - BODY_LEAN, -1f, 1.3f) : 0f;
        // Example: body pitched to 0.62 gives hang 0.5, so the robe turns back by 0.425.
        robeBack.f_104203_ -= hang * 0.85f;
        robeBack.f_104203_ += sway;
        apron.f_104203_ -= hang * 0.9f;
        apron.f_104203_ -= sway * 0.7f;
        // chestTilt is zero when the chest holds HUNCH on an unleaned body; only extra chest or
        // body pitch tips the flaps.
        float chestTilt = upright
                ? Mth.m_14036_(torsoFwd + chest.f_104203_ - BODY_LEAN - HUNCH, -1f, 1.4f) : 0f;
        rightFlap.f_104203_ -= chestTilt * 0.9f;
        leftFlap.f_104203_ -= chestTilt * 0.9f;
        // The flaps sway with opposite sign so they open and close symmetrically.
        rightFlap.f_104205_ += sway;
        leftFlap.f_104205_ -= sway;
        beads.f_104205_ += sway * 1.5f;
    }

    /**
     * The render-space position of a point given in the right hand's own model
     * pixels.
     */
    public Vector3f rightHandPoint(float px, float py, float pz) {
        // Reads the parts' current state, so the result reflects the pose from the last m_6973_
        // call; only model transforms apply, not anything the renderer adds before drawing.
        PoseStack pose = new PoseStack();
        // Each part must be applied parent to child in hierarchy order; skipping one drops its
        // offset and rotation.
        root.m_104299_(pose);
        whole.m_104299_(pose);
        body.m_104299_(pose);
        chest.m_104299_(pose);
        rightArm.m_104299_(pose);
        rightForearm.m_104299_(pose);
        rightHand.m_104299_(pose);
        // Divides by 16 to turn model pixels into block units, e.g. 9.5 becomes 0.59375.
        return pose.m_85850_().m_252922_().transformPosition(
                new Vector3f(px / 16f, py / 16f, pz / 16f));
    }
}
