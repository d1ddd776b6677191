/*
 * Poses a hierarchical rig for the broken shell boss and its clones each frame, then answers
 * geometric questions about the posed parts. m_6973_ picks a path by entity type: the boss goes
 * through poseBoss, and a clone goes through poseClip with a clip chosen from its state. Both
 * paths first reset every part, then apply keyframe clips, then call follow. follow adds
 * procedural sway, places the cloud and, when grounded, shifts the root so the lowest foot point
 * sits at y = 24. The to*, partPoint and staff* methods read whatever pose the last posing call
 * left on the parts.
 */
package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellCloneEntity;
import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Model for the broken shell boss and its clones. Keyframe clips pose the rig; trailing
 * pieces (feathers, tail, ribbons, skirt, pauldrons), the cloud and foot planting are
 * added procedurally.
 */
public class BrokenShellModel<T extends Entity> extends HierarchicalModel<T> {
    /**
     * Names the layer whose definition supplies the part tree handed to the constructor.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "great_sage_broken_shell"), "main");

    /**
     * Half the staff length in 1/16 units: 22 / 16 = 1.375, the end offset used by staffEnds.
     */
    public static final float STAFF_HALF = 22.0F;
    /** Body-scale growth sizes. */
    public static final float GROWN = 1.35F;
    public static final float TOSS_GROWN = 1.25F;
    public static final float CATCH_GROWN = 1.6F;

    /**
     * Scratch vector reused by every keyframe call in animate, shared by all instances.
     */
    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart top, root, body, chest, head, crown, staff, staffBody;
    private final ModelPart rightArm, leftArm, rightHand, leftHand;
    private final ModelPart rightLeg, rightShin, leftLeg, leftShin, rightFoot, leftFoot;
    private final ModelPart skirtFr, skirtFl, skirtB, skirtR, skirtL, apron;
    private final ModelPart ribbonR, ribbonR2, ribbonL, ribbonL2;
    private final ModelPart pauldronR, pauldronL;
    private final ModelPart[] tail = new ModelPart[4];
    private final ModelPart[] featherR = new ModelPart[4];
    private final ModelPart[] featherL = new ModelPart[4];
    public final ModelPart cloud;

    /**
     * Read by m_6973_ and poseBoss for the action and state ages, so it must be set before posing.
     */
    public float partialTick;
    /**
     * When false, poseBoss never plants the feet unless deathTicks is positive.
     */
    public boolean standing = true;
    /**
     * A positive value replaces all action clips with clip 100 sampled at this time, and forces
     * foot planting.
     */
    public float deathTicks;

    /**
     * Resolves each named part once, following the exact nesting of the layer, so a renamed or
     * moved part in the definition breaks construction here.
     */
    public BrokenShellModel(ModelPart top) {
        this.top = top;
        this.root = top.m_171324_("root");
        this.body = this.root.m_171324_("body");
        ModelPart waist = this.body.m_171324_("waist");
        this.chest = this.body.m_171324_("chest");
        this.head = this.chest.m_171324_("neck").m_171324_("head");
        this.crown = this.head.m_171324_("crown");
        this.rightArm = this.chest.m_171324_("right_arm");
        this.leftArm = this.chest.m_171324_("left_arm");
        this.rightHand = this.rightArm.m_171324_("right_forearm").m_171324_("right_hand");
        this.leftHand = this.leftArm.m_171324_("left_forearm").m_171324_("left_hand");
        this.staff = this.rightHand.m_171324_("staff");
        this.staffBody = this.staff.m_171324_("staff_body");
        this.rightLeg = this.body.m_171324_("right_leg");
        this.rightShin = this.rightLeg.m_171324_("right_shin");
        this.rightFoot = this.rightShin.m_171324_("right_foot");
        this.leftLeg = this.body.m_171324_("left_leg");
        this.leftShin = this.leftLeg.m_171324_("left_shin");
        this.leftFoot = this.leftShin.m_171324_("left_foot");
        this.skirtFr = waist.m_171324_("skirt_fr");
        this.skirtFl = waist.m_171324_("skirt_fl");
        this.skirtB = waist.m_171324_("skirt_b");
        this.skirtR = waist.m_171324_("skirt_r");
        this.skirtL = waist.m_171324_("skirt_l");
        this.apron = waist.m_171324_("apron");
        this.ribbonR = waist.m_171324_("ribbon_r");
        this.ribbonR2 = this.ribbonR.m_171324_("ribbon_r2");
        this.ribbonL = waist.m_171324_("ribbon_l");
        this.ribbonL2 = this.ribbonL.m_171324_("ribbon_l2");
        this.pauldronR = this.chest.m_171324_("pauldron_r");
        this.pauldronL = this.chest.m_171324_("pauldron_l");

        // The loop walks tail1 to tail4, each found under the previous one. i < 3 stops the lookup
        // after the fourth segment, which has no child.
        ModelPart t = this.body.m_171324_("tail1");
        for (int i = 0; i < 4; i++) {
            this.tail[i] = t;
            if (i < 3) t = t.m_171324_("tail" + (i + 2));
        }
        // Each side's feathers form a chain under the crown: feather i+1 is a child of feather i.
        ModelPart fr = this.crown.m_171324_("feather_r1");
        ModelPart fl = this.crown.m_171324_("feather_l1");
        for (int i = 0; i < 4; i++) {
            this.featherR[i] = fr;
            this.featherL[i] = fl;
            if (i < 3) {
                fr = fr.m_171324_("feather_r" + (i + 2));
                fl = fl.m_171324_("feather_l" + (i + 2));
            }
        }
        // The cloud hangs off root, not body, so follow places it relative to root's own y offset.
        this.cloud = root.m_171324_("cloud");
    }

    @Override
    public ModelPart m_142109_() {
        return this.top;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Entities of any other type fall through, leaving the parts as they were.
        if (entity instanceof BrokenShellEntity boss) {
            poseBoss(boss, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        } else if (entity instanceof BrokenShellCloneEntity clone) {
            // Example: state 2 plays clip 104, and any state outside 1 to 3, including 0, plays
            // clip 102.
            int clip = switch (clone.getState()) {
                case 1 -> 103;
                case 2 -> 104;
                case 3 -> 105;
                default -> 102;
            };
            // A clone plants its feet only while on the ground and not in state 3.
            poseClip(clip, clone.stateAge(this.partialTick), ageInTicks,
                    clone.m_20096_() && clone.getState() != 3);
            this.cloud.f_104207_ = false;
            this.staff.f_104207_ = true;
        }
    }

    public void poseBoss(BrokenShellEntity boss, float limbSwing, float limbSwingAmount,
                         float ageInTicks, float netHeadYaw, float headPitch) {
        // Clips and follow add onto part values with +=, so without this reset the offsets would
        // pile up from frame to frame.
        reset();
        int action = boss.getAction();
        float age = boss.actionAge(this.partialTick);

        // Dying overrides every action clip, and the walk layer below is skipped too.
        if (this.deathTicks > 0F) {
            animate(BrokenShellClips.clip(100), this.deathTicks);
        } else {
            BossAnimator.animate(this, boss, this.partialTick, BrokenShellClips::clip, 4.0F);
            // For the first ticks after action 7 (except into action 57) the staff body is
            // reset to its default pose and scale.
            if (action != 57 && age < 4F && BossAnimator.previousAction(boss) == 7) {
                // Resetting the pose does not reset the scale fields, so all three are set back to
                // 1 by hand.
                this.staffBody.m_233569_();
                this.staffBody.f_233553_ = 1F;
                this.staffBody.f_233554_ = 1F;
                this.staffBody.f_233555_ = 1F;
            }
            // Only the idle action 0 layers clip 101 on top, driven by limbSwing and
            // limbSwingAmount with factors 1.6 and 2.5.
            if (action == 0) m_267799_(BrokenShellClips.clip(101), limbSwing, limbSwingAmount, 1.6F, 2.5F);
        }

        // Head tracking is full when idle, off in action 1 and 0.35 otherwise. For example, a yaw
        // of 90 degrees clamps to 60, and 60 × 0.017453292 (degrees to radians) × 0.35 adds about
        // 0.37 to the head.
        float look = action == 0 ? 1F : (action == 1 ? 0F : 0.35F);
        this.head.f_104204_ += Mth.m_14036_(netHeadYaw, -60F, 60F) * 0.017453292F * look;
        this.head.f_104203_ += Mth.m_14036_(headPitch, -40F, 40F) * 0.017453292F * look;

        // Besides actions that BrokenShellEntity.onCloud accepts, the cloud stays for the first 4
        // ticks of action 36 and the first 2 ticks of action 34.
        this.cloud.f_104207_ = BrokenShellEntity.onCloud(action)
                || (action == 36 && age < 4F) || (action == 34 && age < 2F);
        this.staff.f_104207_ = !BrokenShellClips.staffAway(action, age);
        // Both ribbons are switched off during the first 152 ticks of action 1.
        boolean shell = action == 1 && age < 152F;
        this.ribbonR.f_104207_ = !shell;
        this.ribbonL.f_104207_ = !shell;

        // Feet are planted only while standing off the cloud, or while dying.
        boolean grounded = (this.standing && !this.cloud.f_104207_) || this.deathTicks > 0F;
        // Energy scales the feather sway: 0 for the idle action, 1 for the others. The lean and
        // the cloud flag must already be final here, because follow reads them.
        follow(ageInTicks, action == 0 ? 0F : 1F, grounded);
    }

    /**
     * Reset, then a single clip at the given time, then fixed part flags, then follow at energy
     * 0.5. No head tracking or blending between clips is applied.
     */
    public void poseClip(int clip, float ticks, float ageInTicks, boolean grounded) {
        reset();
        animate(BrokenShellClips.clip(clip), ticks);
        this.cloud.f_104207_ = false;
        this.staff.f_104207_ = true;
        this.ribbonR.f_104207_ = true;
        this.ribbonL.f_104207_ = true;
        follow(ageInTicks, 0.5F, grounded);
    }

    /**
     * Clears the pose of the top part and every part it yields, and sets each scale back to 1.
     */
    private void reset() {
        this.top.m_171331_().forEach(p -> {
            p.m_233569_();
            p.f_233553_ = 1F;
            p.f_233554_ = 1F;
            p.f_233555_ = 1F;
        });
    }

    private void animate(AnimationDefinition clip, float ticks) {
        // A null clip leaves the reset pose. Ticks become milliseconds at 50 ms per tick, so 4.5
        // ticks samples the clip at 225 ms.
        if (clip != null) KeyframeAnimations.m_232319_(this, clip, (long) (ticks * 50F), 1F, CACHE);
    }

    /** Procedural trailing motion springing from the body's pose, then foot planting. */
    private void follow(float age, float energy, boolean grounded) {
        // combined forward lean of body and chest.
        float lean = this.body.f_104203_ + this.chest.f_104203_;
        // Ranges from 0.035 at energy 0 to 0.085 at energy 1. At energy 1 the tip feather, i = 3,
        // swings by up to 0.085 × 4 × 0.5 = 0.17.
        float sway = 0.035F + 0.05F * energy;
        for (int i = 0; i < 4; i++) {
            // the two sides wave out of phase, stronger towards the tips; the lean term
            // tilts the feathers back as the body leans forward.
            float wave = Mth.m_14031_(age * 0.09F - i * 0.7F);
            this.featherR[i].f_104203_ += wave * sway * (i + 1) * 0.5F - lean * 0.12F;
            this.featherL[i].f_104203_ += Mth.m_14031_(age * 0.09F - i * 0.7F + 1.3F)
                    * sway * (i + 1) * 0.5F - lean * 0.12F;
            this.featherR[i].f_104205_ += Mth.m_14031_(age * 0.07F + i) * sway * 0.6F;
            this.featherL[i].f_104205_ -= Mth.m_14031_(age * 0.07F + i + 2F) * sway * 0.6F;
        }
        // tail sways side to side; the base segment partly counters the body's pitch.
        for (int i = 0; i < 4; i++) {
            // Each segment lags 0.8 radians behind the one before it, with a fixed amplitude of
            // 0.22 that does not depend on energy.
            this.tail[i].f_104204_ += Mth.m_14031_(age * 0.08F - i * 0.8F) * 0.22F;
            if (i == 0) this.tail[i].f_104203_ -= this.body.f_104203_ * 0.6F;
        }

        // Shared by both ribbons with opposite signs, so they flutter in mirror image.
        float flutter = Mth.m_14031_(age * 0.11F) * 0.05F;
        // ribbons counter the body's pitch, swing back with a leg raised backwards and flutter.
        float back = Math.max(0F, Math.max(this.rightLeg.f_104203_, this.leftLeg.f_104203_));
        this.ribbonR.f_104203_ += -this.body.f_104203_ * 0.9F + back * 0.6F + flutter;
        this.ribbonL.f_104203_ += -this.body.f_104203_ * 0.9F + back * 0.6F - flutter;
        this.ribbonR2.f_104203_ += flutter * 1.5F;
        this.ribbonL2.f_104203_ -= flutter * 1.5F;
        // front panels follow a leg swinging forward.
        this.skirtFr.f_104203_ += Math.max(-1.5F, Math.min(0F, this.rightLeg.f_104203_)) * 0.92F;
        this.skirtFl.f_104203_ += Math.max(-1.5F, Math.min(0F, this.leftLeg.f_104203_)) * 0.92F;
        // the apron follows whichever leg swings further forward; the back panel follows a leg behind.
        this.apron.f_104203_ += Math.max(-1.5F, Math.min(0F, Math.min(this.rightLeg.f_104203_, this.leftLeg.f_104203_))) * 0.9F;
        // Capped at 1.4: back = 2.0 would give 1.7, which is cut to 1.4.
        this.skirtB.f_104203_ += Math.min(1.4F, back * 0.85F);
        // side and front panels open with an outward leg splay.
        this.skirtR.f_104205_ += Math.max(0F, this.rightLeg.f_104205_) * 0.9F;
        this.skirtL.f_104205_ += Math.min(0F, this.leftLeg.f_104205_) * 0.9F;
        this.skirtFr.f_104205_ += Math.max(0F, this.rightLeg.f_104205_) * 0.5F;
        this.skirtFl.f_104205_ += Math.min(0F, this.leftLeg.f_104205_) * 0.5F;
        // pauldrons follow a clamped fraction of the arm rotation.
        this.pauldronR.f_104205_ += Mth.m_14036_(this.rightArm.f_104205_, 0F, 1.6F) * 0.35F;
        this.pauldronL.f_104205_ += Mth.m_14036_(this.leftArm.f_104205_, -1.6F, 0F) * 0.35F;
        this.pauldronR.f_104203_ += Mth.m_14036_(this.rightArm.f_104203_, -3F, 1F) * 0.12F;
        this.pauldronL.f_104203_ += Mth.m_14036_(this.leftArm.f_104203_, -3F, 1F) * 0.12F;

        if (this.cloud.f_104207_) {
            // the cloud sits just under the lower foot.
            float feet = Math.max(lowest(this.rightLeg, this.rightShin, this.rightFoot),
                    lowest(this.leftLeg, this.leftShin, this.leftFoot));
            // lowest returns a y measured from the top, but the cloud is a child of root, so
            // root's y is taken off. The extra 0.6 places the cloud beneath the foot. Its y scale,
            // 1.3, is kept smaller than the other two, 1.45.
            this.cloud.f_104201_ = feet - this.root.f_104201_ - 0.6F;
            this.cloud.f_233553_ = 1.45F;
            this.cloud.f_233554_ = 1.3F;
            this.cloud.f_233555_ = 1.45F;
            this.cloud.f_104204_ = Mth.m_14031_(age * 0.05F) * 0.1F;
        }

        if (grounded) {
            // keep each foot level by countering its leg chain's pitch.
            this.rightFoot.f_104203_ += Mth.m_14036_(-(this.body.f_104203_ + this.rightLeg.f_104203_
                    + this.rightShin.f_104203_), -1.3F, 1.3F);
            this.leftFoot.f_104203_ += Mth.m_14036_(-(this.body.f_104203_ + this.leftLeg.f_104203_
                    + this.leftShin.f_104203_), -1.3F, 1.3F);
            // shift the root so the lowest foot point rests on the ground plane (y = 24).
            float lowest = Math.max(lowest(this.rightLeg, this.rightShin, this.rightFoot),
                    lowest(this.leftLeg, this.leftShin, this.leftFoot));
            // Example: a lowest point of 20 moves the root down by 4, while 40 would need -16 and
            // is clamped to -14.
            this.root.f_104201_ += Mth.m_14036_(24F - lowest, -14F, 14F);
        }
    }

    /** Lowest y (in 1/16 units) among the knee, toe and heel points of one leg. */
    private float lowest(ModelPart leg, ModelPart shin, ModelPart foot) {
        // A fresh stack without top's transform, so the result is in the same space as root's y,
        // which follow compares against.
        PoseStack pose = new PoseStack();
        this.root.m_104299_(pose);
        this.body.m_104299_(pose);
        leg.m_104299_(pose);
        shin.m_104299_(pose);
        // The knee point is taken before the foot transform is applied, so it lies in shin space.
        Vector3f knee = pose.m_85850_().m_252922_()
                .transformPosition(new Vector3f(0F, 0F, -1.8F / 16F));
        foot.m_104299_(pose);
        // toe and heel points in foot space.
        Vector3f toe = pose.m_85850_().m_252922_()
                .transformPosition(new Vector3f(0F, 1F / 16F, -4.4F / 16F));
        Vector3f heel = pose.m_85850_().m_252922_()
                .transformPosition(new Vector3f(0F, 1F / 16F, 2.2F / 16F));
        // Taking the largest y of the three points lets a kneeling pose rest on its knee instead
        // of sinking below the ground plane.
        return Math.max(knee.y, Math.max(toe.y, heel.y)) * 16F;
    }

    /** Transforms the stack into staff body space. */
    public void toStaff(PoseStack pose) {
        // Includes top, so the result is in full model space, unlike lowest.
        this.top.m_104299_(pose);
        this.root.m_104299_(pose);
        this.body.m_104299_(pose);
        this.chest.m_104299_(pose);
        this.rightArm.m_104299_(pose);
        // The forearm has no stored field and is looked up by name on every call.
        this.rightArm.m_171324_("right_forearm").m_104299_(pose);
        this.rightHand.m_104299_(pose);
        this.staff.m_104299_(pose);
        this.staffBody.m_104299_(pose);
    }

    /** Transforms the stack into chest space. */
    public void toChest(PoseStack pose) {
        this.top.m_104299_(pose);
        this.root.m_104299_(pose);
        this.body.m_104299_(pose);
        this.chest.m_104299_(pose);
    }

    /** Model-space position of a point given in 1/16 units relative to a named part. */
    public Vec3 partPoint(String part, float x, float y, float z) {
        // Inputs are in 1/16 units and are divided by 16 before the transform. Example: y = 16 on
        // "head" is one block along the head's y axis.
        PoseStack pose = new PoseStack();
        toPart(pose, part);
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16F, y / 16F, z / 16F));
        return new Vec3(p.x, p.y, p.z);
    }

    /** Transforms the stack into the space of a named part; unknown names stop at the body. */
    public void toPart(PoseStack pose, String part) {
        this.top.m_104299_(pose);
        this.root.m_104299_(pose);
        this.body.m_104299_(pose);
        // The leg cases skip the chest, because the legs hang from the body. "head" passes through
        // the neck, which is also looked up by name each call.
        switch (part) {
            case "chest":
                this.chest.m_104299_(pose);
                break;
            case "head":
                this.chest.m_104299_(pose);
                this.chest.m_171324_("neck").m_104299_(pose);
                this.head.m_104299_(pose);
                break;
            case "right_arm":
            case "right_forearm":
                this.chest.m_104299_(pose);
                this.rightArm.m_104299_(pose);
                if (part.equals("right_forearm")) this.rightArm.m_171324_("right_forearm").m_104299_(pose);
                break;
            case "left_arm":
            case "left_forearm":
                this.chest.m_104299_(pose);
                this.leftArm.m_104299_(pose);
                if (part.equals("left_forearm")) this.leftArm.m_171324_("left_forearm").m_104299_(pose);
                break;
            case "right_leg":
            case "right_shin":
                this.rightLeg.m_104299_(pose);
                if (part.equals("right_shin")) this.rightShin.m_104299_(pose);
                break;
            case "left_leg":
            case "left_shin":
                this.leftLeg.m_104299_(pose);
                if (part.equals("left_shin")) this.leftShin.m_104299_(pose);
                break;
            default:
                break;
        }
    }

    /** Transforms the stack into left hand space, nudged slightly along the hand's y axis. */
    public void toLeftHand(PoseStack pose) {
        this.top.m_104299_(pose);
        this.root.m_104299_(pose);
        this.body.m_104299_(pose);
        this.chest.m_104299_(pose);
        this.leftArm.m_104299_(pose);
        this.leftArm.m_171324_("left_forearm").m_104299_(pose);
        this.leftHand.m_104299_(pose);
        // 0.08125 is 1.3 / 16, an offset of 1.3 pixels.
        pose.m_252880_(0F, 0.08125F, 0F);
    }

    /**
     * Returns the staff body's y scale, the same field that renderStaffAlone swaps for its length
     * argument.
     */
    public float staffLength() {
        return this.staffBody.f_233554_;
    }

    /** Model-space positions of both staff ends. */
    public Vec3[] staffEnds() {
        PoseStack pose = new PoseStack();
        toStaff(pose);
        // 1.375 is STAFF_HALF / 16. The points are given in staff body space, so they follow the
        // staff's pose.
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(0F, -1.375F, 0F));
        Vector3f b = pose.m_85850_().m_252922_().transformPosition(new Vector3f(0F, 1.375F, 0F));
        return new Vec3[]{new Vec3(a.x, a.y, a.z), new Vec3(b.x, b.y, b.z)};
    }

    /** Normalized model-space directions of the staff's local +x and +z axes. */
    public Vec3[] staffSides() {
        PoseStack pose = new PoseStack();
        toStaff(pose);
        Matrix4f m = pose.m_85850_().m_252922_();
        // transformPosition includes translation, so the transformed origin is subtracted to leave
        // pure axis directions before normalizing.
        Vector3f o = m.transformPosition(new Vector3f(0F, 0F, 0F));
        Vector3f x = m.transformPosition(new Vector3f(1F, 0F, 0F)).sub(o);
        Vector3f z = m.transformPosition(new Vector3f(0F, 0F, 1F)).sub(o);
        return new Vec3[]{new Vec3(x.x, x.y, x.z).m_82541_(), new Vec3(z.x, z.y, z.z).m_82541_()};
    }

    public void renderStaffAlone(PoseStack pose, VertexConsumer buffer, int light,
                                 int overlay, float length, float r, float g, float b, float a) {
        // The offset, rotation and y scale are saved so they can be put back. Zeroing them draws
        // the staff at the caller's pose instead of in the hand.
        float x = this.staffBody.f_104200_, y = this.staffBody.f_104201_, z = this.staffBody.f_104202_;
        float xr = this.staffBody.f_104203_, yr = this.staffBody.f_104204_, zr = this.staffBody.f_104205_;
        float sy = this.staffBody.f_233554_;
        this.staffBody.m_104227_(0F, 0F, 0F);
        this.staffBody.m_171327_(0F, 0F, 0F);
        this.staffBody.f_233554_ = length;
        this.staffBody.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        // Restoring afterwards keeps this draw from changing the pose that staffEnds, staffSides
        // and staffLength read later.
        this.staffBody.m_104227_(x, y, z);
        this.staffBody.m_171327_(xr, yr, zr);
        this.staffBody.f_233554_ = sy;
    }
}
