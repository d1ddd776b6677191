/*
 * Builds and poses a layered boss figure. createLayer lays out a part tree of whole, body, chest,
 * head, arms, a nine-slat fan, coat and cape panels and legs, with each cube sized from a
 * GuangmouSkin box stretched to a target size. The constructor looks up the parts it animates by
 * the same names and parent chain. m_6973_ resets the pose, applies BossAnimator clips, blends in
 * head look and walking while idle, sets the fan slat angles, and then runs cloth, which reads the
 * lean and spin left by those steps. m_7695_ scales alpha by fade, and fanTip replays the
 * right-arm chain of transforms.
 */
package com.elneren.wukong.client.boss.guangmou;

import com.elneren.wukong.boss.guangmou.GuangmouEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

public class GuangmouModel extends HierarchicalModel<GuangmouEntity> {

    /**
     * Layer key built from the wukong namespace, the guangmou path and the layer name main.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "guangmou"), "main");

    /** Angle between the first and last fan slat, fully open. */
    static final float FAN_SPREAD = 2.617994f;
    /** Fan slat length in model pixels. */
    public static final float FAN_LENGTH = 9.0f;

    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart rightArm;
    public final ModelPart rightForearm;
    public final ModelPart rightHand;
    public final ModelPart leftArm;
    public final ModelPart leftForearm;
    public final ModelPart fan;
    /**
     * The length 9 must match the literal 9 in createLayer's slat loop, since the constructor
     * looks up slat_0 through slat_(length-1) by name.
     */
    private final ModelPart[] slats = new ModelPart[9];
    private final ModelPart beltSnake;
    private final ModelPart coatFrontLeft;
    private final ModelPart coatFrontRight;
    private final ModelPart coatBack;
    private final ModelPart coatSideLeft;
    private final ModelPart coatSideRight;
    private final ModelPart capeBack;
    private final ModelPart capeFrontLeft;
    private final ModelPart capeFrontRight;
    private final ModelPart strandLeft;
    private final ModelPart strandRight;

    /** Alpha multiplier applied when rendering. */
    public float fade = 1.0f;

    /**
     * Every name and parent here must match createLayer, or a lookup fails; parts with no field,
     * such as the legs and left hand, still render through root.
     */
    public GuangmouModel(ModelPart root) {
        this.root = root;
        whole = root.m_171324_("whole");
        body = whole.m_171324_("body");
        chest = body.m_171324_("chest");
        head = chest.m_171324_("head");
        rightArm = chest.m_171324_("right_arm");
        rightForearm = rightArm.m_171324_("right_forearm");
        rightHand = rightForearm.m_171324_("right_hand");
        leftArm = chest.m_171324_("left_arm");
        leftForearm = leftArm.m_171324_("left_forearm");
        fan = rightHand.m_171324_("fan");
        // Fills slats in index order, so slats[i] is the part built with paper_i at loop step i.
        for (int i = 0; i < slats.length; i++) slats[i] = fan.m_171324_("slat_" + i);
        beltSnake = body.m_171324_("belt_snake");
        coatFrontLeft = body.m_171324_("coat_front_left");
        coatFrontRight = body.m_171324_("coat_front_right");
        coatBack = body.m_171324_("coat_back");
        coatSideLeft = body.m_171324_("coat_side_left");
        coatSideRight = body.m_171324_("coat_side_right");
        capeBack = chest.m_171324_("cape_back");
        capeFrontLeft = chest.m_171324_("cape_front_left");
        capeFrontRight = chest.m_171324_("cape_front_right");
        strandLeft = head.m_171324_("left_strand");
        strandRight = head.m_171324_("right_strand");
    }

    // ---- skin-driven layer construction ----

    static CubeListBuilder put(CubeListBuilder builder, String name, float ox, float oy, float oz,
            float tw, float th, float td) {
        return put(builder, name, ox, oy, oz, tw, th, td, false);
    }

    static CubeListBuilder put(CubeListBuilder builder, String name, float ox, float oy, float oz,
            float tw, float th, float td, boolean mirror) {
        // Names reused by several parts, such as coat_front or knob, share one skin box and one UV
        // origin, and mirror flips the left-hand copies.
        GuangmouSkin.Box box = GuangmouSkin.box(name);
        int[] uv = GuangmouSkin.UV.get(name);
        // the skin box is centred in the target size and grown to it by deformation
        float dx = (tw - box.w()) * 0.5f;
        float dy = (th - box.h()) * 0.5f;
        float dz = (td - box.d()) * 0.5f;
        return builder.m_171514_(uv[0], uv[1]).m_171555_(mirror)
                .m_171488_(ox + dx, oy + dy, oz + dz, box.w(), box.h(), box.d(),
                        new CubeDeformation(dx, dy, dz));
    }

    /**
     * Each part needs its own fresh builder, because put appends cubes to the builder it is given.
     */
    static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    /**
     * Poses are offsets from the parent's pivot, so moving a parent such as chest carries the
     * head, arms, cape and fan with it.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The legs hang from whole, apart from body, so body and chest lean without moving the
        // legs.
        PartDefinition whole = root.m_171599_("whole", cubes(),
                PartPose.m_171419_(0f, 11.8f, 0f));

        // pelvis + belt + coil
        CubeListBuilder pelvis = cubes();
        put(pelvis, "pelvis", -4f, -5f, -2.6f, 8f, 5.4f, 5.2f);
        put(pelvis, "belt", -4.3f, -5.3f, -2.9f, 8.6f, 1.8f, 5.8f);
        put(pelvis, "coil", -4.6f, -4.9f, -3.2f, 9.2f, 1.1f, 6.4f);
        PartDefinition body = whole.m_171599_("body", pelvis,
                PartPose.m_171423_(0f, 0f, 0f, 0.04f, 0f, 0f));

        // belt snake hanging at the hip
        PartDefinition beltSnake = body.m_171599_("belt_snake",
                put(cubes(), "belt_snake", -0.45f, 0f, -0.45f, 0.9f, 3.0f, 0.9f),
                PartPose.m_171423_(1.4f, -4.4f, -3.4f, -0.1f, 0f, 0.12f));
        // The snake head hangs 2.9 below its parent's pivot, at the lower end of the 3.0-long belt
        // snake.
        beltSnake.m_171599_("belt_snake_head",
                put(cubes(), "belt_snake_head", -0.7f, 0f, -1.4f, 1.4f, 0.9f, 2.0f),
                PartPose.m_171423_(0f, 2.9f, 0.2f, 0.5f, 0f, 0f));

        // coat panels — pivot at the waist, hang from the body's tilt
        body.m_171599_("coat_front_left",
                put(cubes(), "coat_front", -2.1f, 0f, -0.5f, 4.2f, 10.5f, 1.0f, true),
                PartPose.m_171423_(2.3f, -4.6f, -3.0f, -0.04f, 0f, -0.03f));
        // The right and left panels use mirrored x offsets and opposite tilt signs; only the left
        // copy is built with mirror set.
        body.m_171599_("coat_front_right",
                put(cubes(), "coat_front", -2.1f, 0f, -0.5f, 4.2f, 10.5f, 1.0f),
                PartPose.m_171423_(-2.3f, -4.6f, -3.0f, -0.04f, 0f, 0.03f));
        body.m_171599_("coat_back", put(cubes(), "coat_back", -4.6f, 0f, -0.5f, 9.2f, 11f, 1f),
                PartPose.m_171423_(0f, -4.8f, 2.8f, 0.05f, 0f, 0f));
        body.m_171599_("coat_side_left",
                put(cubes(), "coat_side", -0.5f, 0f, -2.8f, 1f, 10.5f, 5.6f, true),
                PartPose.m_171423_(4.4f, -4.8f, 0f, 0f, 0f, -0.06f));
        body.m_171599_("coat_side_right",
                put(cubes(), "coat_side", -0.5f, 0f, -2.8f, 1f, 10.5f, 5.6f),
                PartPose.m_171423_(-4.4f, -4.8f, 0f, 0f, 0f, 0.06f));

        // chest + scarf + cape root
        CubeListBuilder torso = cubes();
        put(torso, "chest", -5f, -7f, -3.1f, 10f, 7f, 6.2f);
        put(torso, "scarf", -2.5f, -7.3f, -3.6f, 5f, 3f, 1f);
        put(torso, "cape", -6.2f, -7.8f, -3.8f, 12.4f, 2.6f, 7.6f);
        // Its rest tilt of 0.14 is subtracted again in cloth to form chestLean.
        PartDefinition chest = body.m_171599_("chest", torso,
                PartPose.m_171423_(0f, -5f, 0f, 0.14f, 0f, 0f));

        chest.m_171599_("cape_back", put(cubes(), "cape_back", -6f, 0f, -0.6f, 12f, 9f, 1.2f),
                PartPose.m_171423_(0f, -7f, 3.8f, 0.06f, 0f, 0f));
        chest.m_171599_("cape_side_left",
                put(cubes(), "cape_side", -0.5f, 0f, -3.6f, 1f, 5.0f, 7.2f, true),
                PartPose.m_171423_(6f, -6.6f, 0f, 0f, 0f, -0.25f));
        chest.m_171599_("cape_side_right",
                put(cubes(), "cape_side", -0.5f, 0f, -3.6f, 1f, 5.0f, 7.2f),
                PartPose.m_171423_(-6f, -6.6f, 0f, 0f, 0f, 0.25f));
        chest.m_171599_("cape_front_left",
                put(cubes(), "cape_front", -2.5f, 0f, -0.5f, 5f, 5f, 1f, true),
                PartPose.m_171423_(3.4f, -6.6f, -3.9f, -0.08f, 0f, -0.1f));
        chest.m_171599_("cape_front_right",
                put(cubes(), "cape_front", -2.5f, 0f, -0.5f, 5f, 5f, 1f),
                PartPose.m_171423_(-3.4f, -6.6f, -3.9f, -0.08f, 0f, 0.1f));

        // head: skull with knobs, brow, nose, beard and ears
        CubeListBuilder skull = cubes();
        put(skull, "skull", -2.8f, -6.6f, -3.2f, 5.6f, 6.6f, 5.8f);
        put(skull, "knob", -2.6f, -8.0f, -2.6f, 2.4f, 1.9f, 3.0f);
        // The two knobs span -2.6 to -0.2 and 0.2 to 2.6, so they sit symmetrically about the
        // centre line; the ears below are placed the same way.
        put(skull, "knob", 0.2f, -8.0f, -2.6f, 2.4f, 1.9f, 3.0f, true);
        put(skull, "brow", -2.95f, -5.5f, -3.7f, 5.9f, 0.9f, 0.9f);
        put(skull, "nose", -0.55f, -3.6f, -3.9f, 1.1f, 1.8f, 0.9f);
        put(skull, "beard", -2.0f, -1.6f, -3.6f, 4.0f, 3.2f, 1.6f);
        put(skull, "ear", -3.2f, -4.3f, -1.2f, 0.6f, 2.0f, 1.2f);
        put(skull, "ear", 2.6f, -4.3f, -1.2f, 0.6f, 2.0f, 1.2f, true);
        PartDefinition head = chest.m_171599_("head", skull,
                PartPose.m_171423_(0f, -7f, -1f, -0.14f, 0f, 0f));

        head.m_171599_("right_strand",
                put(cubes(), "strand", -0.5f, 0f, -0.5f, 1f, 8.5f, 1f),
                PartPose.m_171423_(-2.7f, -3.6f, -1.4f, 0f, 0f, 0.05f));
        head.m_171599_("left_strand",
                put(cubes(), "strand", -0.5f, 0f, -0.5f, 1f, 8.5f, 1f, true),
                PartPose.m_171423_(2.7f, -3.6f, -1.4f, 0f, 0f, -0.05f));

        // arms: sleeves on the chest, then forearm and hand; the left side is mirrored
        PartDefinition rightArm = chest.m_171599_("right_arm",
                put(cubes(), "sleeve", -2f, -1.2f, -2f, 4f, 7f, 4f),
                PartPose.m_171423_(-5.6f, -6.0f, 0.2f, 0.05f, 0f, 0.1f));
        PartDefinition rightForearm = forearm(rightArm, "right_forearm", false);
        PartDefinition rightHand = hand(rightForearm, "right_hand", false);

        // The left arm chain is built but only leftArm and leftForearm are kept as fields; the
        // left hand is never held.
        PartDefinition leftArm = chest.m_171599_("left_arm",
                put(cubes(), "sleeve", -2f, -1.2f, -2f, 4f, 7f, 4f, true),
                PartPose.m_171423_(5.6f, -6.0f, 0.2f, 0.05f, 0f, -0.1f));
        hand(forearm(leftArm, "left_forearm", true), "left_hand", true);

        // fan: a pivot hub + 9 slats, each a rib with a paper leaf
        PartDefinition fan = rightHand.m_171599_("fan",
                put(cubes(), "pivot", -0.4f, -0.4f, -0.4f, 0.8f, 0.8f, 0.8f),
                PartPose.m_171423_(0f, 2.0f, -0.3f, 0f, 0f, 0f));
        // The bound 9 must stay equal to the slats array length.
        for (int i = 0; i < 9; i++) {
            CubeListBuilder slat = cubes();
            // Staggers each slat's x by 0.03 so the slats do not share one plane: slat 0 gets
            // -0.12, slat 4 gets 0 and slat 8 gets +0.12.
            float top = (i - 4) * 0.03f;
            put(slat, "rib", top - 0.12f, -9f, -0.22f, 0.24f, 9f, 0.44f);
            put(slat, "paper_" + i, top - 0.06f, -8.8f, -1.2f, 0.12f, 6f, 2.4f);
            // Each slat gets a pose with no offset from the hub; m_6973_ then sets its spread
            // angle.
            fan.m_171599_("slat_" + i, slat, PartPose.f_171404_);
        }

        // s is -1 for the right leg and +1 for the left, and it flips both the thigh's x offset
        // and its tilt sign.
        leg(whole, "right", -1f);
        leg(whole, "left", 1f);

        // 128 by 128 is the texture size that the skin UV origins index into.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** Forearm with cuff, hanging from the elbow. */
    private static PartDefinition forearm(PartDefinition arm, String name, boolean left) {
        CubeListBuilder fore = cubes();
        put(fore, "fore", -1f, 0f, -1f, 2f, 5.2f, 2f, left);
        put(fore, "cuff", -2f, 0f, -2f, 4f, 3.6f, 4f, left);
        return arm.m_171599_(name, fore,
                PartPose.m_171423_(0f, 5.6f, 0f, -0.2f, 0f, 0f));
    }

    /**
     * Nails start at 2.6, inside the 2.8-tall hand, so the two cubes overlap; the hand hangs 5
     * below the forearm pivot.
     */
    private static PartDefinition hand(PartDefinition forearm, String name, boolean left) {
        CubeListBuilder hand = cubes();
        put(hand, "hand", -1f, 0f, -1f, 2f, 2.8f, 2f, left);
        put(hand, "nails", -1f, 2.6f, -1.25f, 2f, 0.8f, 0.6f, left);
        return forearm.m_171599_(name, hand, PartPose.m_171419_(0f, 5f, 0f));
    }

    /**
     * Each leg chains thigh to shin (6.2 below) to foot (4.6 below), and every pose x and tilt is
     * scaled by s.
     */
    private static void leg(PartDefinition whole, String side, float s) {
        boolean mirror = s > 0f; // the left leg is mirrored
        PartDefinition thigh = whole.m_171599_(side + "_thigh",
                put(cubes(), "thigh", -2.4f, -0.6f, -2.4f, 4.8f, 7f, 4.8f, mirror),
                PartPose.m_171423_(2.2f * s, 0f, 0.1f, 0f, 0f, -0.03f * s));
        // The shin is offset only downward, so it inherits the thigh's tilt unchanged.
        PartDefinition shin = thigh.m_171599_(side + "_shin",
                put(cubes(), "shin", -1.9f, -0.2f, -1.9f, 3.8f, 4.8f, 3.8f, mirror),
                PartPose.m_171419_(0f, 6.2f, 0f));
        CubeListBuilder foot = cubes();
        put(foot, "foot", -1.6f, 0f, -3.2f, 3.2f, 1.4f, 4.6f, mirror);
        put(foot, "toes", -1.5f, 0.7f, -4.0f, 3.0f, 0.8f, 0.9f, mirror);
        shin.m_171599_(side + "_foot", foot, PartPose.m_171423_(0f, 4.6f, 0f, 0f, 0f, 0.03f * s));
    }

    @Override
    public ModelPart m_142109_() {
        // The top of the tree built in createLayer, which holds every part.
        return root;
    }

    @Override
    public void m_6973_(GuangmouEntity boss, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // The additive += and -= steps below rely on starting from the rest pose; without this
        // reset they would build up from call to call.
        root.m_171331_().forEach(ModelPart::m_233569_); // resetPose

        float age = ageInTicks - boss.f_19797_; // partial tick
        // Clips run before the live look, the spin and the cloth, so those steps add on top of the
        // clip pose.
        BossAnimator.animate(this, boss, age, GuangmouClips::clip, 4f);

        // live head look + leg walk while idle and alive, blended in over the
        // first ticks of the idle action
        float actionAge = boss.actionAge(age);
        int action = boss.getAction();
        if (action == 0 && boss.f_20919_ == 0) {
            // The live look fades in over 6 units of action age. For example, actionAge 3 gives w
            // 0.5.
            float w = Mth.m_14036_(actionAge / 6f, 0f, 1f);
            // The walk is not scaled by w, so leg motion shows at full strength from the first
            // idle tick while only the head look fades in.
            m_267799_(GuangmouClips.WALK, limbSwing, limbSwingAmount, 1.5f, 2.0f);
            // Yaw is clamped to ±45 degrees and converted to radians; for example, 60 degrees with
            // w 0.5 adds 45 × 0.01745 × 0.5 ≈ 0.393.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * 0.017453292f * w;
            // Pitch is clamped to ±25 degrees and damped to 60%, so 25 degrees at w 1 adds about
            // 0.262.
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292f * 0.6f * w;
        }

        // factored action channels
        whole.f_104204_ += GuangmouClips.bodySpin(action, actionAge);
        float open = GuangmouClips.fanOpen(action, actionAge);
        // Plain assignment overrides anything the clips put on these slat values; (i − 4) / 8 runs
        // from −0.5 to 0.5, so slat 6 at open 0.5 gets 0.25 × 2.618 × 0.5 ≈ 0.327.
        for (int i = 0; i < slats.length; i++) {
            slats[i].f_104203_ = (i - (slats.length - 1) * 0.5f) / (slats.length - 1)
                    * FAN_SPREAD * open;
        }

        // procedural cloth: body lean, a small breeze and movement sway
        cloth(ageInTicks, limbSwingAmount);
    }

    /** Procedural cloth: panels follow the lean of the part they hang from,
     * plus a free-running breeze term and a sway that grows with limb swing
     * amount. */
    private void cloth(float ageInTicks, float moving) {
        // Must run after the clips and bodySpin, because it reads the lean and spin they leave on
        // whole, body, chest and head.
        float lean = body.f_104203_ + whole.f_104203_;
        // Removes the chest's rest tilt of 0.14 from createLayer, so only animated chest lean adds
        // to the waist lean.
        float chestLean = lean + chest.f_104203_ - 0.14f;

        // Two sines at different rates keep the breeze from repeating quickly, and its size stays
        // within ±0.055.
        float breeze = Mth.m_14031_(ageInTicks * 0.08f) * 0.040f
                + Mth.m_14031_(ageInTicks * 0.21f) * 0.015f;
        // Limb swing amount is clamped to 0–1, so run is at most 0.25; an amount of 0.6 gives
        // 0.15.
        float run = Mth.m_14036_(moving, 0f, 1f) * 0.25f;

        // pass 1 — hang from the waist
        float sway = Mth.m_14036_(lean, -1.2f, 1.4f);
        // While whole spins beyond ±0.01 the flare is a fixed 0.6; otherwise it is body's own
        // value by magnitude, capped at 1.2.
        float spin = Mth.m_14036_(Math.abs(whole.f_104204_) > 0.01f ? 0.6f
                : Math.abs(body.f_104204_), 0f, 1.2f);

        // At rest with no breeze or movement, the body lean of 0.04 gives sway 0.04, so the panel
        // changes by −0.036.
        coatFrontLeft.f_104203_ -= sway * 0.9f - breeze - run * 0.5f;
        coatFrontRight.f_104203_ -= sway * 0.9f - breeze * 0.8f - run * 0.5f; // phase offset
        // Opposite signs push the two front panels apart while spinning.
        coatFrontLeft.f_104205_ -= spin * 0.3f;
        coatFrontRight.f_104205_ += spin * 0.3f;
        // Sway is capped at 0.4 before scaling, so a deep forward lean does not swing the back
        // panel as far as the front ones.
        coatBack.f_104203_ -= Math.min(sway, 0.4f) * 0.8f - run * 0.6f - spin * 0.35f;
        coatSideLeft.f_104205_ -= spin * 0.4f + breeze;
        coatSideRight.f_104205_ += spin * 0.4f + breeze;

        // pass 2 — the cape trails the chest
        capeBack.f_104203_ -= Math.min(chestLean, 0.4f) * 0.7f - run * 0.4f - spin * 0.2f;
        // chestLean is unclamped here, unlike the waist sway, so the front cape follows the full
        // chest lean.
        capeFrontLeft.f_104203_ -= chestLean * 0.8f - breeze;
        capeFrontRight.f_104203_ -= chestLean * 0.8f - breeze;

        // pass 3 — small cloth trails the head
        float headLag = chestLean + head.f_104203_ + 0.14f;
        // headLag adds the head's animated lean to chestLean, and the +0.14 cancels the head's
        // −0.14 rest tilt from createLayer.
        float dangle = Mth.m_14036_(headLag, -1f, 1f);
        strandLeft.f_104203_ -= dangle * 0.9f - breeze;
        strandRight.f_104203_ -= dangle * 0.9f - breeze * 0.7f;
        strandLeft.f_104205_ -= spin * 0.4f;
        strandRight.f_104205_ += spin * 0.4f;

        // pass 4 — the belt snake trails the pelvis
        beltSnake.f_104203_ -= sway * 0.8f - Mth.m_14031_(ageInTicks * 0.12f) * 0.08f;
        // The belt snake has its own two sine rates, 0.12 and 0.09, so it drifts out of step with
        // the coat breeze.
        beltSnake.f_104205_ += Mth.m_14031_(ageInTicks * 0.09f) * 0.06f;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // A fade of 0.5 halves the alpha it is given, so 1.0 becomes 0.5.
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay,
                red, green, blue, alpha * fade);
    }

    /** Tip of the fan in model space for the current pose. */
    public Vector3f fanTip() {
        // Starts from an empty stack and applies each ancestor's transform from root down to fan,
        // in the parent order from createLayer; skipping or reordering one puts the tip in the
        // wrong place.
        PoseStack stack = new PoseStack();
        root.m_104299_(stack);
        whole.m_104299_(stack);
        body.m_104299_(stack);
        chest.m_104299_(stack);
        rightArm.m_104299_(stack);
        rightForearm.m_104299_(stack);
        rightHand.m_104299_(stack);
        fan.m_104299_(stack);
        // Slat rotations are not applied, so the point lies along the hub's own axis, where slat 4
        // sits with its angle of zero; the pose is the one the last m_6973_ call set.
        return stack.m_85850_().m_252922_().transformPosition(
                new Vector3f(0f, -FAN_LENGTH / 16f, 0f));
    }
}
