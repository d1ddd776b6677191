/*
 * Builds the boss's part tree and poses it each frame. createLayer defines the tree once on a
 * 128×128 texture: whole carries body and both legs, body carries chest, back drape and rope,
 * chest carries head and both arms, and head carries horns and jaw. The constructor fetches the
 * same parts by name, so a renamed part must be renamed in both places. Each frame m_6973_ resets
 * every part to rest, lets BossAnimator pose the action, adds tongue aim and idle motion, then
 * runs cloth(), which reads the resulting lean. The renderer calls headPoint on this posed model
 * to find the mouth.
 */
package com.elneren.wukong.client.boss.bawliguhhlang;

import com.elneren.wukong.boss.bawliguhhlang.BawLiGuhhLangEntity;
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
 * Model of the Baw Li Guhh Lang boss. Hierarchy: whole -> body -> chest -> head -> jaw,
 * with arms on the chest, legs on {@code whole}, and a back drape and rope on the body.
 */
public class BawLiGuhhLangModel extends HierarchicalModel<BawLiGuhhLangEntity> {

    /**
     * The layer registration and the renderer's bake call both use this key, so the two must refer
     * to the same instance.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "baw_li_guhh_lang"), "main");

    /** Rest pitch of the body under {@code whole} (radians). */
    static final float BODY_LEAN = 0.55f;
    /** Rest pitch of the chest relative to the body (radians). */
    static final float CHEST_TILT = -0.05f;
    /** Rest pitch of the head relative to the chest (radians). */
    static final float HEAD_TILT = -0.48f;

    /**
     * The baked root returned by m_142109_. The hierarchical model reaches every part through it.
     */
    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart jaw;
    // re-posed every frame (see cloth())
    private final ModelPart backDrape;
    private final ModelPart rope;

    /**
     * Each name must match one given in createLayer. Each lookup goes one level down the tree, so
     * the jaw is found under the head and not at the root.
     */
    public BawLiGuhhLangModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.backDrape = body.m_171324_("back_drape");
        this.rope = body.m_171324_("rope");
    }

    /**
     * Offsets are in pixels (1/16 block) and angles are in radians. Each pivot is relative to its
     * parent, so rest pitches add up along a chain.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();
        CubeDeformation NONE = CubeDeformation.f_171458_;

        // An empty pivot for the whole rig, 16 pixels down (model y grows downward). Rotating it
        // moves the body and legs together.
        PartDefinition whole = meshRoot.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, 16, 3));

        // The second box is a thin slab inflated by 0.3 so it sits just outside the main box. The
        // body's rest pitch BODY_LEAN is the value cloth() treats as zero lean.
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-9, -11, -7.5f, 18, 11, 15, NONE)
                        .m_171514_(0, 92).m_171488_(-9.5f, -3, -8, 19, 3, 16, new CubeDeformation(0.3f)),
                PartPose.m_171423_(0, 0, 0, BODY_LEAN, 0, 0));
        // The pivot sits at z 8.2, just behind the main box's back face at 7.5, and cloth() swings
        // the drape about this point.
        body.m_171599_("back_drape", CubeListBuilder.m_171558_()
                        .m_171514_(60, 70).m_171488_(-8, 0, 0, 16, 8, 1, NONE),
                PartPose.m_171423_(0, -3, 8.2f, -0.3f, 0, 0));
        // two strands; rotated against the body lean so it hangs down
        body.m_171599_("rope", CubeListBuilder.m_171558_()
                        .m_171514_(22, 82).m_171488_(-1.3f, 0, -0.5f, 1, 6, 1, NONE)
                        .m_171514_(22, 82).m_171488_(0.4f, 0, -0.5f, 1, 5, 1, new CubeDeformation(-0.05f)),
                PartPose.m_171423_(4, -6, -8, -BODY_LEAN, 0, 0.08f));

        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 26).m_171488_(-10, -10, -6.5f, 20, 10, 13, NONE),
                PartPose.m_171423_(0, -10.5f, 0.5f, CHEST_TILT, 0, 0));

        // At rest the pitches add up to 0.55 - 0.05 - 0.48 = 0.02 rad, so the head sits almost
        // level even though the body leans forward.
        PartDefinition head = chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(66, 0).m_171488_(-9, -5, -12, 18, 5, 13, NONE)
                        .m_171514_(70, 82).m_171488_(-7, -4.2f, -13, 14, 4, 1, NONE)
                        .m_171514_(26, 82).m_171488_(-7, -6, -10.5f, 14, 1, 8, NONE)
                        .m_171514_(66, 42).m_171488_(-8.4f, -7.4f, -10.4f, 3, 3, 3, new CubeDeformation(0.15f))
                        .m_171514_(66, 42).m_171480_().m_171488_(5.4f, -7.4f, -10.4f, 3, 3, 3, new CubeDeformation(0.15f)),
                PartPose.m_171423_(0, -6, -6, HEAD_TILT, 0, 0));

        horn(head, "right", -1);
        horn(head, "left", 1);
        // The jaw has no rest rotation, so any rotation it shows comes from the animation code.
        PartDefinition jaw = head.m_171599_("jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(66, 26).m_171488_(-9, 0, -12.5f, 18, 3, 13, new CubeDeformation(-0.02f))
                        .m_171514_(70, 87).m_171488_(-7, 0, -13.4f, 14, 2, 1, NONE),
                PartPose.m_171419_(0, 0, 0.5f));
        // The throat is a child of the jaw, so it follows every jaw rotation.
        jaw.m_171599_("throat", CubeListBuilder.m_171558_()
                .m_171514_(86, 42).m_171488_(-6.5f, 0, -4, 13, 2, 8, NONE),
                PartPose.m_171419_(0, 2.6f, -6.5f));

        arm(chest, "right", -1);
        arm(chest, "left", 1);
        leg(whole, "right", -1);
        leg(whole, "left", 1);
        // Every texOffs origin above must keep its box's unwrapped UVs inside this 128×128 size.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** Two-piece horn on the head; {@code s} is -1 for the right side, 1 for the left. */
    private static void horn(PartDefinition head, String side, float s) {
        // fl is true only for the left side. It mirrors each box's UV mapping so one texture patch
        // serves both sides, while s mirrors the x offset and the roll.
        boolean fl = s > 0;
        CubeDeformation N = CubeDeformation.f_171458_;
        head.m_171599_(side + "_horn", CubeListBuilder.m_171558_()
                .m_171514_(78, 42).m_171555_(fl).m_171488_(-1, -1, -1, 2, 1, 2, N)
                .m_171514_(78, 45).m_171555_(fl).m_171488_(-0.5f, -3, -0.5f, 1, 2, 1, new CubeDeformation(-0.05f)),
                PartPose.m_171423_(6.9f * s, -7.3f, -8.2f, -0.45f, 0, 0.4f * s));
    }

    /** Upper arm, forearm, hand and four fingers; {@code s} is -1 for the right side, 1 for the left. */
    private static void arm(PartDefinition chest, String side, float s) {
        // Rest pitches down the chain are -0.72 for the upper arm, -0.08 for the forearm, 0.30 for
        // the hand and 0.20 for the fingers, and the rolls are scaled by s.
        boolean fl = s > 0; CubeDeformation N = CubeDeformation.f_171458_;
        PartDefinition upper = chest.m_171599_(side + "_arm",
                CubeListBuilder.m_171558_().m_171514_(76, 52).m_171555_(fl).m_171488_(-3, -1.5f, -3, 6, 12, 6, N)
                        .m_171514_(94, 70).m_171555_(fl).m_171488_(-3, 0.5f, -3, 6, 2, 6, new CubeDeformation(0.35f)),
                PartPose.m_171423_(10 * s, -8, -3, -0.72f, 0, -0.24f * s));
        PartDefinition fore = upper.m_171599_(side + "_forearm",
                CubeListBuilder.m_171558_().m_171514_(100, 52).m_171555_(fl).m_171488_(-3.5f, 0, -3.5f, 7, 10, 7, N)
                        .m_171514_(0, 70).m_171555_(fl).m_171488_(-3.5f, 5.2f, -3.5f, 7, 4, 7, new CubeDeformation(0.45f)),
                PartPose.m_171423_(0, 10, 0, -0.08f, 0, 0.12f * s));
        PartDefinition hand = fore.m_171599_(side + "_hand",
                CubeListBuilder.m_171558_().m_171514_(28, 70).m_171555_(fl).m_171488_(-4, 0, -5.5f, 8, 2, 8, N),
                PartPose.m_171423_(0, 9.6f, 0, 0.30f, 0, 0.1f * s));
        CubeListBuilder f4 = CubeListBuilder.m_171558_();
        // The arrays mirror each other once the 1-pixel box width is counted. For example, the
        // right finger box at -3.6..-2.6 mirrors to 2.6..3.6, which is where the left side's last
        // finger sits.
        for (float fx : (fl ? new float[]{ -3.4f, -1.4f, 0.6f, 2.6f } : new float[]{ -3.6f, -1.6f, 0.4f, 2.4f }))
            f4.m_171514_(0, 82).m_171555_(fl).m_171488_(fx, -0.5f, -4, 1, 1, 4, new CubeDeformation(0.1f));
        hand.m_171599_(side + "_fingers", f4, PartPose.m_171423_(0, 1.2f, -5.2f, 0.20f, 0, 0));
    }

    /** Thigh, shin, foot and four toes; {@code s} is -1 for the right side, 1 for the left. */
    private static void leg(PartDefinition whole, String side, float s) {
        boolean fl = s > 0; CubeDeformation N = CubeDeformation.f_171458_;
        PartDefinition thigh = whole.m_171599_(side + "_thigh",
                CubeListBuilder.m_171558_().m_171514_(0, 52).m_171555_(fl).m_171488_(-3, 0, -3.5f, 6, 11, 7, N),
                PartPose.m_171423_(7 * s, -1, 1.5f, -1.2f, 0, -0.36f * s));
        PartDefinition calf = thigh.m_171599_(side + "_shin",
                CubeListBuilder.m_171558_().m_171514_(26, 52).m_171555_(fl).m_171488_(-2.5f, 0, -2.5f, 5, 11, 5, N),
                PartPose.m_171423_(0, 10.5f, 0, 2.4f, 0, 0));
        PartDefinition foot = calf.m_171599_(side + "_foot",
                CubeListBuilder.m_171558_().m_171514_(46, 52).m_171555_(fl).m_171488_(-3, -1, -9, 6, 2, 9, N),
                PartPose.m_171423_(0, 10.5f, 0, -1.2f, 0, 0.36f * s));
        CubeListBuilder f4f = CubeListBuilder.m_171558_();
        for (float tx : new float[]{ -2.8f, -1, .8f, 2.4f })
            f4f.m_171514_(10, 82).m_171555_(fl).m_171488_(tx - 0.5f, -.5f, -5, 1, 1, 5, N);
        foot.m_171599_(side + "_toes", f4f, PartPose.m_171423_(0, 0.3f, -8.6f, 0, 0, 0));
    }

    @Override public ModelPart m_142109_() { return root; }

    @Override public void m_6973_(BawLiGuhhLangEntity frog, float limbSwing, float limbSwingAmount,
                                    float ageInTicks, float netHeadYaw, float headPitch) {
        // The steps below add onto part rotations, so without this reset the offsets would pile up
        // from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // This is the fraction of the current tick. For example, ageInTicks 120.4 with tick count
        // 120 gives 0.4.
        float pt = ageInTicks - frog.f_19797_;
        // Everything after this call adds on top of the pose BossAnimator sets.
        BossAnimator.animate(this, frog, pt, BawLiGuhhLangAnimations::clip, 4f);
        // turn head and chest along the tongue's aim
        var tg = BawLiGuhhLangEntity.tongue(frog.getAction(), frog.actionAge(pt));
        // tongue returns null or an array whose first two entries are yaw and pitch in degrees,
        // converted here by the factor π/180. The head gets 35% of the yaw and the chest 15%, so a
        // 40° aim turns the head by 14° and the chest by 6°.
        if (tg != null) { head.f_104204_ += tg[0]*0.35f*0.017453292f; chest.f_104204_ += tg[0]*0.15f*0.017453292f; head.f_104203_ -= tg[1]*0.30f*0.017453292f; }
        // idle: crawl cycle plus head look, blended in over the first ticks of the action
        if (frog.getAction() == 0 && frog.f_20919_ == 0) {
            m_267799_(BawLiGuhhLangAnimations.CRAWL, limbSwing, limbSwingAmount, 1.6f, 2f);
            // bob ramps from 0 to 1 over the first 6 ticks of the action. At age 3 the head
            // follows the look at half strength, with yaw clamped to ±35° and pitch to ±20° before
            // halving.
            float bob = Mth.m_14036_(frog.actionAge(pt) / 6f, 0, 1);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35, 35) * 0.017453292f * bob;
            head.f_104203_ += Mth.m_14036_(headPitch, -20, 20) * 0.017453292f * 0.5f * bob;
        }
        // cloth() must run last because it reads the final body and whole pitches.
        cloth(ageInTicks);
    }

    /** Swings the back drape and rope against any lean beyond the rest pose (unless the
     *  whole rig is pitched far over) and adds a slow flutter. */
    private void cloth(float ageInTicks) {
        // At rest body pitch is BODY_LEAN and whole is 0, so lean is 0.55 and exposure comes out
        // 0.
        float lean = body.f_104203_ + whole.f_104203_;
        float flutter = Mth.m_14031_(ageInTicks * 0.07f) * 0.05f;
        // If whole is pitched 0.7 rad or more either way, exposure is 0. Otherwise, a body pitched
        // to 1.05 gives exposure 0.5, clamped to -0.9..1.2.
        float exposure = Math.abs(whole.f_104203_) < 0.7f
                ? Mth.m_14036_(lean - BODY_LEAN, -0.9f, 1.2f) : 0f;
        // With exposure 0.5 the drape pitches back by 0.425 rad and the rope by 0.45. The flutter
        // is ±0.05 rad with a period of about 90 ticks.
        backDrape.f_104203_ -= exposure * 0.85f;
        backDrape.f_104203_ += flutter;
        rope.f_104203_ -= exposure * 0.9f;
        // The rope gets its flutter as roll, so it sways sideways while the drape flaps in pitch.
        rope.f_104205_ += flutter * 0.8f;
    }

    /** Applies the part transforms from the root down to the head. */
    public void translateToHead(PoseStack p) {
        // The order must follow the part tree, because each transform is relative to its parent.
        // The jaw is not applied, so head points ignore jaw rotation.
        root.m_104299_(p); whole.m_104299_(p); body.m_104299_(p); chest.m_104299_(p); head.m_104299_(p);
    }

    /** Converts a point given in pixels relative to the head pivot into model space. */
    public Vector3f headPoint(float x, float y, float z) {
        // The result reflects the pose from the latest m_6973_ call, so it is only current after
        // the model has been set up for this frame.
        PoseStack ps = new PoseStack();
        translateToHead(ps);
        // Pivots are in pixels while the pose stack works in blocks, hence the division by 16.
        return ps.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }
}
