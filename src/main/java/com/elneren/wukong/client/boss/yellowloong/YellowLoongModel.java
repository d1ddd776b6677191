/*
 * Builds and animates a two-tailed, glaive-wielding boss model as a tree of named parts.
 * createLayer defines the boxes and rest poses, and the constructor fetches the same parts back by
 * those names. Each frame the pose method resets every part, then layers effects in a fixed order:
 * keyframe clips, walk and head look, tail motion, spins, foot planting, tail floor contact,
 * breathing, the glaive's aim, left-hand IK and hanging cloth and hair. poseGlaive fills four
 * shared frame fields that gripWithLeftHand and the ribbon code read later in the same frame. The
 * to* helpers walk a PoseStack down a part chain so callers can attach things to the chest, head,
 * hands or blade tip.
 */
package com.elneren.wukong.client.boss.yellowloong;

import com.elneren.wukong.boss.yellowloong.YellowLoongEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Yellow Loong model: robe, belt tassel, two tails, a glaive held in the right
 * hand, a jaw beard and whiskers.
 *
 * <p>Runtime motion (clips, spins, look-at, foot planting, left-hand IK) is
 * applied here in code. Robe panels, tassel, hair, beard and whiskers are
 * layered on top of the clips as corrections.</p>
 */
public class YellowLoongModel extends HierarchicalModel<YellowLoongEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "yellow_loong"), "main");

    public static final float SCALE = 2.0F;

    /**
     * Multiplier from degrees to radians; pose() and several runtime offsets write angles in
     * degrees and scale them by this.
     */
    static final float DEG = 0.017453292F;
    /**
     * TAILS and TAIL_LINKS size the tails array and also decide how many links createLayer chains
     * and the constructor looks up, so the three stay in step.
     */
    static final int TAILS = 2;
    static final int TAIL_LINKS = 7;
    /**
     * Offset along z from one tail link to the next link in its chain.
     */
    static final float TAIL_LINK = 3.6F;

    // Fixed rotations of the "aim" rig part, in degrees.
    static final float AIM_PITCH = 18F;
    static final float AIM_YAW = 12F;
    static final float AIM_ROLL = 180F;

    /**
     * Initial z of the ik rig part, which gripWithLeftHand reads as the left-hand grip's distance
     * along the shaft; at -5 the grip sits toward the butt end, since the butt box lies at
     * negative y.
     */
    static final float GRIP_AT = -5F;
    static final float BUTT = -7F;
    /**
     * Offset along y from the glaive's origin to the first blade cube.
     */
    static final float BLADE_START = 13.2F;
    static final float BLADE_MID = 18.5F;
    /**
     * Offset along y from the upper arm to the forearm; gripWithLeftHand also uses it as the
     * length of the upper bone.
     */
    static final float UPPER_ARM = 4.4F;
    static final float FOREARM = 5.5F;

    /**
     * Top of the part tree; every render path starts by applying it.
     */
    private final ModelPart root;
    public final ModelPart whole, hips, body;
    public final ModelPart chest, neck, head, jaw;
    public final ModelPart rightArm, rightForearm, rightHand;
    public final ModelPart leftArm, leftForearm, leftHand;
    public final ModelPart glaive;

    private final ModelPart ribbon;
    /**
     * blade1, blade2, blade3 and blade_tip in order, each a child of the one before it; toBladeTip
     * applies them in this order.
     */
    private final ModelPart[] blade = new ModelPart[4];

    private final ModelPart rightThigh, leftThigh, rightShin, leftShin;
    private final ModelPart rightFoot, leftFoot;

    private final ModelPart robeFront, robeBack, tassel, beard, beardTip;
    private final ModelPart[] hair = new ModelPart[3];
    private final ModelPart[] whiskers = new ModelPart[6];  // r1 r2 r3, l1 l2 l3

    /**
     * tails[t][i] is link i of tail t, and each link is the child of the link before it.
     */
    private final ModelPart[][] tails = new ModelPart[TAILS][TAIL_LINKS];

    /**
     * Parts with no boxes; the clips animate their rotation and offset, and the code reads those
     * values as data rather than drawing them.
     */
    private final ModelPart aim, ik;

    /**
     * Multiplies the alpha passed to rendering, so the whole model can be faded; 1 leaves it
     * unchanged.
     */
    float alpha = 1F;

    private float clipLean;   // whole.xRot the clips asked for, before runtime motion
    /**
     * whole.zRot as the clips left it, before spins are added.
     */
    private float clipRoll;
    /**
     * Set by tailsMove and read later in the same frame to decide whether tailsOnGround runs.
     */
    private boolean tailsDown;

    /**
     * Every name here must match one given in createLayer, and each child is fetched from the
     * parent it was defined under.
     */
    public YellowLoongModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");

        this.hips = whole.m_171324_("hips");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.neck = chest.m_171324_("neck");
        this.head = neck.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.beard = jaw.m_171324_("beard");
        this.beardTip = beard.m_171324_("beard_tip");

        hair[0] = head.m_171324_("hair1");
        hair[1] = hair[0].m_171324_("hair2");
        hair[2] = hair[1].m_171324_("hair3");

        // Right-side whiskers fill slots 0 to 2 and left-side whiskers fill slots 3 to 5, each
        // side ordered from the muzzle outward.
        String[] side = {"r", "l"};
        for (int s = 0; s < 2; s++) {
            ModelPart first = head.m_171324_("whisker_" + side[s] + "1");
            whiskers[s * 3] = first;
            whiskers[s * 3 + 1] = first.m_171324_("whisker_" + side[s] + "2");
            whiskers[s * 3 + 2] = whiskers[s * 3 + 1].m_171324_("whisker_" + side[s] + "3");
        }

        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.glaive = rightHand.m_171324_("glaive");
        this.ribbon = glaive.m_171324_("ribbon");
        this.blade[0] = glaive.m_171324_("blade1");
        this.blade[1] = blade[0].m_171324_("blade2");
        this.blade[2] = blade[1].m_171324_("blade3");
        this.blade[3] = blade[2].m_171324_("blade_tip");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");

        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
        this.rightShin = rightThigh.m_171324_("right_shin");
        this.leftShin = leftThigh.m_171324_("left_shin");
        this.rightFoot = rightShin.m_171324_("right_foot");
        this.leftFoot = leftShin.m_171324_("left_foot");

        this.robeFront = hips.m_171324_("robe_front");
        this.robeBack = hips.m_171324_("robe_back");
        this.tassel = hips.m_171324_("tassel");

        // The last link has no child, so the lookup stops at link TAIL_LINKS - 1.
        for (int t = 0; t < TAILS; t++) {
            ModelPart link = hips.m_171324_("tail" + t + "_0");
            for (int i = 0; i < TAIL_LINKS; i++) {
                tails[t][i] = link;
                if (i < TAIL_LINKS - 1) link = link.m_171324_("tail" + t + "_" + (i + 1));
            }
        }

        this.aim = whole.m_171324_("aim");
        this.ik = whole.m_171324_("ik");
    }

    /**
     * Takes angles in degrees and stores them in radians.
     */
    private static PartPose pose(float x, float y, float z, float xr, float yr, float zr) {
        return PartPose.m_171423_(x, y, z, xr * DEG, yr * DEG, zr * DEG);
    }

    private static CubeListBuilder cubes() { return CubeListBuilder.m_171558_(); }

    private static CubeDeformation grow(float a) { return new CubeDeformation(a); }

    private static CubeDeformation grow(float x, float y, float z) {
        return new CubeDeformation(x, y, z);
    }

    /**
     * Defines every part's boxes and rest pose under "whole", on a 128 by 64 texture. Angles are
     * given in degrees through pose().
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation plain = CubeDeformation.f_171458_;

        // The whole rig sits 13 units down from the root; plantFeet then shifts it each frame.
        PartDefinition whole = root.m_171599_("whole", cubes(),
                pose(0, 13, 0, 0, 0, 0));

        // Fixed rig parts — see AIM_* above.
        whole.m_171599_("aim", cubes(), pose(0, 0, 0, AIM_PITCH, AIM_YAW, AIM_ROLL));
        // x of 1 is the default IK blend weight, which means full grip, and z is the default grip
        // distance along the shaft.
        whole.m_171599_("ik", cubes(), PartPose.m_171419_(1, 0, GRIP_AT));

        // Pelvis and belt.
        CubeListBuilder p = cubes();
        YellowLoongUv.box(p, "pelvis", -3, -1.5F, -2, grow(0.1F));
        YellowLoongUv.box(p, "belt", -3.5F, -1.1F, -2.5F, grow(0, -0.2F, 0));
        PartDefinition hips = whole.m_171599_("hips", p, pose(0, 0, 0, 0, 0, 0));

        // Tassel on its cord, hanging from the belt.
        CubeListBuilder cord = YellowLoongUv.box(YellowLoongUv.box(cubes(), "cord", -0.5F, 0, -0.5F, grow(-0.25F)),
                "tassel", -1, 3.4F, -1, grow(-0.25F, 0, -0.25F));
        hips.m_171599_("tassel", cord, pose(2.2F, 0.5F, -2.6F, 0, 0, 0));

        // Front and back robe panels.
        hips.m_171599_("robe_front", YellowLoongUv.box(cubes(), "robe_front",
                -2.5F, 0, -0.5F, grow(-0.1F, -0.25F, -0.15F)), pose(0, 0.6F, -2.2F, -4, 0, 0));
        hips.m_171599_("robe_back", YellowLoongUv.box(cubes(), "robe_back",
                -3, 0, -0.5F, grow(-0.1F, 0.0F, -0.15F)), pose(0, 0.6F, 2.3F, 7, 0, 0));

        // Tails — chains of thinning links, the last ones fanning apart.
        float[][] tb = {{-0.8F, 1.2F, 1.6F, -84, -18}, {0.8F, 1.2F, 1.6F, -84, 18}};
        for (int t = 0; t < TAILS; t++) {
            float fan = t == 0 ? -1 : 1;
            PartDefinition parent = hips;
            for (int i = 0; i < TAIL_LINKS; i++) {
                // Links thin by 0.04 each across x and y only: link 0 shrinks by 0.1 and link 6 by
                // 0.34.
                float fat = -0.1F - i * 0.04F;
                // Links after the root sit TAIL_LINK further along z. Link 1 dips 6 degrees, and
                // links 4 to 6 yaw outward by 10, 17 and 24 degrees. tailsMove cancels this same
                // fan formula while flared, so the two must change together.
                PartPose place = i == 0
                        ? pose(tb[t][0], tb[t][1], tb[t][2], tb[t][3], tb[t][4], 0)
                        : pose(0, 0, TAIL_LINK, i == 1 ? 6 : 0,
                        i >= 4 ? fan * (10 + (i - 4) * 7) : 0, 0);
                // Reassigning parent makes each new link the child of the previous one.
                parent = parent.m_171599_("tail" + t + "_" + i, YellowLoongUv.box(cubes(),
                        "tail", -0.5F, -0.5F, 0, grow(fat, fat, 0)), place);
            }
        }

        // Waist, chest, neck, head.
        PartDefinition body = whole.m_171599_("body", YellowLoongUv.box(cubes(), "waist",
                -3, -3.8F, -2, grow(-0.1F, 0.0F, 0.0F)), pose(0, -0.6F, 0.2F, 6, 0, 0));

        p = cubes();
        YellowLoongUv.box(p, "ribcage", -3.5F, -5, -2.5F, grow(0, 0, -0.2F));
        YellowLoongUv.box(p, "traps", -4, -5.6F, -2, grow(0, -0.1F, 0));
        YellowLoongUv.box(p, "collar", -2, -6.2F, -2, grow(-0.1F, 0, -0.1F));
        PartDefinition chest = body.m_171599_("chest", p, pose(0, -3.6F, 0, 6, 0, 0));

        PartDefinition neck = chest.m_171599_("neck", YellowLoongUv.box(cubes(), "neck",
                -1, -1.9F, -1, grow(0.1F)), pose(0, -5.4F, -0.5F, -8, 0, 0));

        // Head — skull, brow, eyes, nose, moustache.
        p = cubes();
        YellowLoongUv.box(p, "skull", -2, -3.85F, -2, grow(-0.15F));
        YellowLoongUv.box(p, "brow", -2, -2.8F, -2.3F, grow(-0.15F, -0.2F, -0.15F));
        YellowLoongUv.box(p, "eye", -1.4F, -2.3F, -2.4F, grow(-0.08F, -0.32F, -0.47F));
        YellowLoongUv.box(p, "eye", 0.4F, -2.3F, -2.4F, grow(-0.08F, -0.32F, -0.47F), true);
        YellowLoongUv.box(p, "nose", -0.5F, -2, -2.6F, grow(-0.13F, 0.05F, -0.25F));
        YellowLoongUv.box(p, "moustache", -1.5F, -0.95F, -2.3F, grow(-0.1F, -0.27F, -0.32F));
        PartDefinition head = neck.m_171599_("head", p, pose(0, -1.7F, -0.2F, -6, 0, 0));

        // Jaw, with the beard and its tip hanging below it.
        PartDefinition jaw = head.m_171599_("jaw", YellowLoongUv.box(cubes(), "jaw",
                -1.5F, -0.45F, -0.45F, grow(-0.1F, -0.05F, -0.1F)), pose(0, 0.15F, -1.55F, 6, 0, 0));
        PartDefinition beard = jaw.m_171599_("beard", YellowLoongUv.box(cubes(), "beard",
                -1, 0, -0.5F, grow(-0.25F, 0.0F, -0.15F)), pose(0, 0.45F, -0.15F, -6, 0, 0));
        beard.m_171599_("beard_tip", YellowLoongUv.box(cubes(), "beard_tip",
                -1, 0, -0.5F, grow(-0.4F, 0.0F, -0.2F)), pose(0, 1.9F, 0.0F, 4, 0, 0));

        // Hair: a bun with a hairpin on top, and three hanging segments behind.
        head.m_171599_("bun", YellowLoongUv.box(cubes(), "bun",
                -1, -1, -1, grow(-0.15F)), pose(0, -4, 0.6F, -20, 0, 0));
        head.m_171599_("hairpin", YellowLoongUv.box(cubes(), "hairpin",
                -2, -0.5F, -0.5F, grow(0, -0.32F, -0.32F)), pose(0, -4, 0.6F, 0, 25, -10));
        PartDefinition h0 = head.m_171599_("hair1", YellowLoongUv.box(cubes(), "hair_back",
                -2, 0, -0.5F, grow(-0.05F, 0.0F, -0.15F)), pose(0, -3.4F, 2.0F, 22, 0, 0));
        PartDefinition hair2 = h0.m_171599_("hair2", YellowLoongUv.box(cubes(), "hair_back2",
                -2, 0, -0.5F, grow(-0.15F, 0.0F, -0.15F)), pose(0, 3.8F, 0F, -14, 0, 0));
        hair2.m_171599_("hair3", YellowLoongUv.box(cubes(), "hair_tip",
                -1.5F, 0, -0.5F, grow(-0.2F, 0.0F, -0.2F)), pose(0, 4.8F, 0F, -8, 0, 0));

        // Mirrored ears, each with an earring.
        for (int i = 0; i < 2; i++) {
            // s mirrors x offsets and roll between sides; the extra box flag is set only for the
            // left side.
            float s = i == 0 ? -1 : 1;
            String side = i == 0 ? "r" : "l";
            boolean uv = i == 1;
            PartDefinition ear = head.m_171599_("ear_" + side,
                    YellowLoongUv.box(cubes(), "ear", -0.5F, -2, -1, grow(-0.32F, -0.1F, -0.25F), uv),
                    pose(1.95F * s, -0.6F, 0.1F, -6, 0, 6 * s));
            ear.m_171599_("earring_" + side, YellowLoongUv.box(cubes(), "earring",
                    -0.5F, 0, -0.5F, grow(-0.42F, -0.12F, -0.12F), uv), pose(0, -0.1F, -0.1F, 0, 0, 0));
        }

        // Six whiskers arcing from the muzzle, tapering toward the tip.
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? -1 : 1;
            String side = i == 0 ? "r" : "l";
            PartDefinition w1 = head.m_171599_("whisker_" + side + "1",
                    YellowLoongUv.box(cubes(), "whisker", -0.5F, 0, -0.5F, grow(-0.32F, 0.2F, -0.32F)),
                    pose(1.3F * s, -0.45F, -2, 4, 0, 10 * s));
            PartDefinition w2 = w1.m_171599_("whisker_" + side + "2",
                    YellowLoongUv.box(cubes(), "whisker", -0.5F, 0, -0.5F, grow(-0.34F, 0.2F, -0.34F)),
                    pose(0, 3.2F, 0, 0, 0, -8 * s));
            w2.m_171599_("whisker_" + side + "3",
                    YellowLoongUv.box(cubes(), "whisker", -0.5F, 0, -0.5F, grow(-0.37F, 0.2F, -0.37F)),
                    pose(0, 3.2F, 0, 0, 0, -4 * s));
        }

        // Horns: four bent segments climbing and curling, ringed with short spikes.
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? -1 : 1;
            String side = i == 0 ? "r" : "l";
            boolean uv = i == 1;
            PartDefinition h1 = head.m_171599_("horn_" + side + "1",
                    YellowLoongUv.box(cubes(), "horn1", -0.5F, -3, -0.5F, grow(0.32F, 0, 0.32F), uv),
                    pose(1.0F * s, -3.3F, -1, -6, 0, 40 * s));
            PartDefinition h2 = h1.m_171599_("horn_" + side + "2",
                    YellowLoongUv.box(cubes(), "horn2", -0.5F, -3, -0.5F, grow(0.2F, 0, 0.2F), uv),
                    pose(0, -2.1F, 0, 14, 0, -18 * s));
            PartDefinition h3 = h2.m_171599_("horn_" + side + "3",
                    YellowLoongUv.box(cubes(), "horn3", -0.5F, -3, -0.5F, grow(0.08F, 0, 0.08F), uv),
                    pose(0, -2.1F, 0, 26, 0, -30 * s));
            PartDefinition h4 = h3.m_171599_("horn_" + side + "4",
                    YellowLoongUv.box(cubes(), "horn4", -0.5F, -2, -0.5F, grow(-0.06F, 0.1F, -0.06F), uv),
                    pose(0, -2.1F, 0, 36, 0, -34 * s));

            h1.m_171599_("spike_" + side + "a", YellowLoongUv.box(cubes(), "spike",
                    -0.5F, -1, -0.5F, grow(-0.24F, 0.05F, -0.24F), uv), pose(0.7F * s, -1.4F, 0.1F, -28, 0, 48 * s));
            h2.m_171599_("spike_" + side + "b", YellowLoongUv.box(cubes(), "spike",
                    -0.5F, -1, -0.5F, grow(-0.25F, 0.1F, -0.25F), uv), pose(0.62F * s, -0.7F, 0.1F, -30, 0, 50 * s));
            h2.m_171599_("spike_" + side + "c", YellowLoongUv.box(cubes(), "spike",
                    -0.5F, -1, -0.5F, grow(-0.26F, 0.05F, -0.26F), uv), pose(0.62F * s, -2.0F, 0.1F, -30, 0, 46 * s));
            h3.m_171599_("spike_" + side + "d", YellowLoongUv.box(cubes(), "spike",
                    -0.5F, -1, -0.5F, grow(-0.28F, 0, -0.28F), uv), pose(0.52F * s, -1.3F, 0.15F, -32, 0, 44 * s));
            h4.m_171599_("spike_" + side + "e", YellowLoongUv.box(cubes(), "spike",
                    -0.5F, -1, -0.5F, grow(-0.3F, -0.1F, -0.3F), uv), pose(0.42F * s, -0.8F, 0.15F, -34, 0, 40 * s));
        }

        // Arms: sleeve, bracer and cuff, hand and fingers.
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? -1 : 1;
            String side = i == 0 ? "right" : "left";
            boolean uv = i == 1;

            // Arms hang from the chest at x of -4.3 on the right and 4.3 on the left, with the
            // forearm chained below the arm and the hand below the forearm.
            PartDefinition arm = chest.m_171599_(side + "_arm",
                    YellowLoongUv.box(cubes(), "sleeve", -2, -1, -2, grow(-0.15F, 0.0F, -0.15F), uv),
                    pose(4.3F * s, -4.7F, 0, -20, 0, -8 * s));

            // The forearm's y offset is UPPER_ARM, which is the bone length the left-hand IK
            // assumes.
            PartDefinition fore = arm.m_171599_(side + "_forearm",
                    YellowLoongUv.box(YellowLoongUv.box(cubes(), "bracer", -1, 0, -1, grow(0.05F), uv),
                            "cuff", -2, -1, -2, grow(-0.2F, 0.0F, -0.2F), uv),
                    pose(0, UPPER_ARM, 0, -45, 0, 0));

            PartDefinition hand = fore.m_171599_(side + "_hand",
                    YellowLoongUv.box(YellowLoongUv.box(cubes(), "hand", -1, 0, -1, grow(0.05F), uv),
                            "fingers", -1, 1.6F, -1.3F, grow(0, -0.1F, 0), uv),
                    pose(0, 4.2F, 0, 0, 0, 0));

            // Only the right hand gets the glaive and its blade.
            if (i == 0) {
                // Glaive: butt, pole, wrap and collar, a ribbon, and a curved
                // blade made of four chained cubes.
                CubeListBuilder g = cubes();
                YellowLoongUv.box(g, "butt", -0.5F, -7.4F, -0.5F, grow(0.1F, -0.2F, 0.1F));
                YellowLoongUv.box(g, "pole", -0.5F, -6, -0.5F, grow(-0.1F, -0.5F, -0.1F));
                YellowLoongUv.box(g, "wrap", -0.5F, 8.6F, -0.5F, grow(0.02F, -0.2F, 0.02F));
                YellowLoongUv.box(g, "gcollar", -1, 12.4F, -1, grow(-0.25F, -0.1F, -0.1F));

                // The glaive's origin is 1.3 below the hand; poseGlaive includes this offset in
                // gripPoint.
                PartDefinition gl = hand.m_171599_("glaive", g, pose(0, 1.3F, 0, 0, 0, 0));
                gl.m_171599_("ribbon", YellowLoongUv.box(cubes(), "ribbon",
                        -0.5F, 0, 0, grow(-0.1F, 0.0F, 0.0F)), pose(0, 12.9F, 0.75F, 0, 0, 0));

                PartDefinition b0 = gl.m_171599_("blade1", YellowLoongUv.box(cubes(), "blade1",
                        -0.5F, 0, -1, grow(-0.25F, 0.0F, -0.05F)), pose(0, BLADE_START, 0, 0, 0, 0));
                PartDefinition b1 = b0.m_171599_("blade2", YellowLoongUv.box(cubes(), "blade2",
                        -0.5F, 0, -1, grow(-0.25F, 0.0F, 0.08F)), pose(0, 3.85F, 0, 9, 0, 0));
                PartDefinition b2 = b1.m_171599_("blade3", YellowLoongUv.box(cubes(), "blade3",
                        -0.5F, 0, -1, grow(-0.25F, 0.0F, 0.02F)), pose(0, 3.85F, 0, 13, 0, 0));
                b2.m_171599_("blade_tip", YellowLoongUv.box(cubes(), "blade_tip",
                        -0.5F, 0, -1, grow(-0.25F, 0.0F, -0.05F)), pose(0, 2.9F, 0, 18, 0, 0));
            }
        }

        // Legs: thigh, knee and shin, foot with talons.
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? -1 : 1;
            String side = i == 0 ? "right" : "left";
            boolean uv = i == 1;

            PartDefinition thigh = whole.m_171599_(side + "_thigh",
                    YellowLoongUv.box(cubes(), "thigh", -1.5F, -0.4F, -1.5F, grow(0.42F, 0.0F, 0.42F), uv),
                    pose(1.75F * s, 0.6F, 0, 0, 0, 2 * s));

            PartDefinition shin = thigh.m_171599_(side + "_shin",
                    YellowLoongUv.box(YellowLoongUv.box(cubes(), "knee", -1.5F, -0.8F, -1.5F,
                            grow(0.32F, 0.0F, 0.32F), uv), "shin", -1, 0.6F, -1, grow(0.15F, 0.0F, 0.15F), uv),
                    pose(0, 5.2F, 0, 0, 0, 0));

            PartDefinition foot = shin.m_171599_(side + "_foot",
                    YellowLoongUv.box(cubes(), "foot", -1.5F, 0, -2.8F, grow(-0.1F, 0.0F, 0.0F), uv),
                    pose(0, 4.4F, 0.1F, 0, 0, -2 * s));
            foot.m_171599_(side + "_talons", YellowLoongUv.box(cubes(), "talons",
                    -1.5F, 0, -0.5F, grow(-0.1F, -0.15F, 0.0F), uv), pose(0, 0.2F, -3, 10, 0, 0));
        }

        // Texture size in pixels; UVs from the box helper must fit inside it.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    /**
     * Scales the caller's alpha by the alpha field, so a value of 0.5 halves opacity for every
     * part.
     */
    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                        float r, float g, float b, float a) {
        super.m_7695_(pose, buffer, light, overlay, r, g, b, a * alpha);
    }

    @Override
    public void m_6973_(YellowLoongEntity loong, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is reset to its rest pose first, because most later steps add onto rotations
        // with += and would otherwise build up from one frame to the next.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Subtracting the entity's whole-tick field from ageInTicks leaves the fraction of the
        // current tick; 120.4 against 120 gives 0.4.
        float partial = ageInTicks - loong.f_19797_;
        int action = loong.getAction();
        float t = loong.actionAge(partial);
        // A nonzero value in this field switches to the death clip, which it also times at 50 ms
        // per tick: 10.5 ticks plays the clip at 525 ms.
        boolean alive = loong.f_20919_ == 0;

        // ---- clips ---------------------------------------------------------
        if (!alive) {
            KeyframeAnimations.m_232319_(this, YellowLoongAnimations.DEATH,
                    (long) ((loong.f_20919_ + partial) * 50F), 1.0F, new Vector3f());
        } else {
            BossAnimator.animate(this, loong, partial, YellowLoongAnimations::clip, 4F);
        }

        // Walk cycle and head look only while no action is running.
        boolean pace = alive && action == 0;
        if (pace) {
            // The walk clip is driven by limb swing, so it stands still when the entity does.
            m_267799_(YellowLoongAnimations.WALK, limbSwing, limbSwingAmount, 1F, 2.5F);
            // Ease the head look in over the first six ticks.
            float relax = Mth.m_14036_(t / 6F, 0F, 1F);
            // Yaw is clamped to 50 degrees either way and split 0.4 to the neck and 0.6 to the
            // head, so together they turn by the full clamped amount. Pitch is clamped to 25
            // degrees and applied at half strength.
            neck.f_104204_ += Mth.m_14036_(netHeadYaw, -50, 50) * DEG * 0.4F * relax;
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -50, 50) * DEG * 0.6F * relax;
            head.f_104203_ += Mth.m_14036_(headPitch, -25, 25) * DEG * 0.5F * relax;
        }
        // Captured before spins and foot planting so the hanging parts react to the clips' lean
        // and roll and not to runtime flips.
        clipLean = whole.f_104203_;
        clipRoll = whole.f_104205_;

        // ---- runtime motion ------------------------------------------------
        tailsMove(loong, ageInTicks, partial, alive);

        // Spins are skipped when dead, so the death clip alone drives the body.
        if (alive) {
            spins(action, t);
        }

        // Keep the lowest point of either leg on the ground.
        if (loong.m_20096_() || !alive) plantFeet();

        // Tails that are barely flared rest on the floor.
        if (tailsDown) tailsOnGround();

        // Breathing, in local space.
        float breath = Mth.m_14031_(ageInTicks * 0.07F);
        chest.f_104203_ += breath * 0.012F;
        jaw.f_104203_ += (breath + 1.0F) * 0.01F;

        // poseGlaive still runs when the glaive is hidden, but the left hand grips only while the
        // glaive is shown.
        glaive.f_104207_ = !loong.isPlanted();
        // Runs after breathing and every chest change, because it caches the chest and hand frames
        // that the IK and the ribbon use later in this frame.
        poseGlaive(action, t);
        if (glaive.f_104207_) gripWithLeftHand();

        // Last, because it reads the final thigh, body, head and glaive rotations.
        hangingThings(ageInTicks);
    }

    /** Whole-body spins the clips cannot express: yaw turns and pitch flips,
     * added on top of the clip pose. */
    private void spins(int action, float t) {
        // Each action adds a smooth spin over a window of action ticks. Case 4, for example, makes
        // one full yaw turn between t of 4 and 12; at t of 8 it has turned half, or pi radians.
        // Case 46 spins the opposite way.
        switch (action) {
            case 4 ->
                    whole.f_104204_ += turns(t, 4, 12, 1);
            case 5 ->
                    whole.f_104204_ += turns(t, 0, 10, 2);
            case 10 ->
                    whole.f_104203_ += turns(t, 0, 7, 1);
            case 16 ->
                    whole.f_104204_ += turns(t, 26, 36, 1);
            case 17 ->
                    whole.f_104204_ += turns(t, 38, 45, 1);
            case 21 ->
                    whole.f_104204_ += turns(t, 38, 45, 1);
            case 37 ->
                    whole.f_104204_ += turns(t, 0, 10, 1);
            case 46 ->
                    whole.f_104204_ -= turns(t, 26, 36, 1);
            case 48 -> {
                // Two pitch flips, each eased over the six ticks starting one tick after its
                // ROLL_LEAPS entry.
                int[] r = YellowLoongEntity.ROLL_LEAPS;
                whole.f_104203_ += turns(t, r[0] + 1, r[0] + 8 - 1, 1)
                        + turns(t, r[1] + 1, r[1] + 8 - 1, 1);
            }
            default -> { }
        }
    }

    /** Shifts the whole body so the lower of the two legs touches the ground at y 24. */
    private void plantFeet() {
        // Larger y is lower here, so the max picks the lower leg. If that leg's lowest point is at
        // y 22.5, lift is 1.5 and the whole rig moves down 1.5.
        float lift = 24F - Math.max(lowestPoint(rightThigh, rightShin, rightFoot),
                lowestPoint(leftThigh, leftShin, leftFoot));
        whole.f_104201_ += lift;
    }

    /**
     * Lowest point of one leg in model space: the front of the shin, the toe
     * or the heel, built from the parts' current offsets and rotations.
     */
    private float lowestPoint(ModelPart thigh, ModelPart shin, ModelPart foot) {
        // Composes the frames from whole down to the foot: each child offset is rotated by the
        // accumulated rotation and then added, and only after that is the child's own rotation
        // multiplied in.
        Quaternionf q = turn(whole);
        Vector3f at = offset(whole);
        at.add(new Vector3f(offset(thigh)).rotate(q));
        q.mul(turn(thigh));
        at.add(new Vector3f(offset(shin)).rotate(q));
        q.mul(turn(shin));
        // The instep point is taken in the shin's frame, before the foot's rotation, and the toe
        // and heel in the foot's frame.
        Vector3f instep = new Vector3f(0F, 0.6F, -1.5F).rotate(q).add(at);

        at.add(new Vector3f(offset(foot)).rotate(q));
        q.mul(turn(foot));
        Vector3f toe = new Vector3f(0F, 1F, -2.7F).rotate(q).add(at);
        Vector3f heel = new Vector3f(0F, 1F, 1.1F).rotate(q).add(at);
        // Returns the largest y of the three points, which is the lowest one in model space.
        return Math.max(instep.y, Math.max(toe.y, heel.y));
    }

    /** Smoothstep over full turns: zero rate at both ends, so the spin starts
     * and stops smoothly between {@code from} and {@code to}. */
    static float turns(float t, float from, float to, int turns) {
        // a is the clamped progress through the window and is reshaped by 3a² - 2a³; the result is
        // in radians. With from 0, to 10, turns 2 and t of 5, a is 0.5, which gives 2 pi.
        float a = Mth.m_14036_((t - from) / (to - from), 0F, 1F);
        a = a * a * (3F - 2F * a);
        return a * turns * 6.2831855F;
    }

    // ---- glaive -----------------------------------------------------------

    /** Extra glaive pitch from the whirls of action 19. */
    private float twirl(int action, float t) {
        // Two negative-pitch whirls of two turns each: the first runs from tick 2 to the first
        // VCOMBO_WHIRLS entry, and the second from one tick later to the second entry.
        if (action == 19)
            return -turns(t, 2, YellowLoongEntity.VCOMBO_WHIRLS[0], 2)
                    - turns(t, YellowLoongEntity.VCOMBO_WHIRLS[0] + 1F, YellowLoongEntity.VCOMBO_WHIRLS[1], 2);
        return 0F;
    }

    // ---- tails ------------------------------------------------------------

    /**
     * Idle wave travelling along both tails; while flared, the roots lift and
     * swing outward, the links lose their resting fan and wag faster.
     */
    private void tailsMove(YellowLoongEntity loong, float ageInTicks, float partial, boolean alive) {
        // The flare is forced to 0 when dead, so corpses only show the idle wave and settle on the
        // floor.
        float flare = alive ? loong.tailFlare(partial) : 0F;

        // Below a flare of 0.35 the tails count as resting and are later pushed onto the floor.
        tailsDown = flare < 0.35F;

        for (int t = 0; t < TAILS; t++) {
            float side = t == 0 ? -1F : 1F;
            // Offsets the second tail's wave by 2.1 rad so the tails don't move in unison.
            float phase = t * 2.1F;
            for (int i = 0; i < TAIL_LINKS; i++) {
                ModelPart link = tails[t][i];
                // At link 3 of 7, along is 0.5; the idle wave is zero at the root and reaches 0.10
                // rad at the tip.
                float along = i / (float) (TAIL_LINKS - 1); // 0 root → 1 tip

                // Wave travelling root to tip, damped while flared.
                link.f_104204_ += Mth.m_14031_(ageInTicks * 0.06F - i * 0.7F + phase) * 0.10F * along * (1F - flare);

                if (flare > 0F) {
                    // At full flare the root pitches up by 1.25 rad and yaws 0.55 rad outward.
                    if (i == 0) {
                        // The root lifts and swings outward.
                        link.f_104203_ += 1.25F * flare;
                        link.f_104204_ += 0.55F * side * flare;
                    } else {
                        // Undo the resting fan of the outer links.
                        link.f_104204_ -= (i >= 4 ? side * (10 + (i - 4) * 7) * DEG : 0) * flare;
                        // The links wag.
                        link.f_104204_ += Mth.m_14031_(ageInTicks * 0.45F - i * 0.85F + phase) * 0.28F * flare;
                        // The wag runs at a faster rate than the idle wave, and the pitch wag is
                        // half the strength of the yaw wag.
                        link.f_104203_ += Mth.m_14031_(ageInTicks * 0.33F - i * 0.7F + phase) * 0.14F * flare;
                    }
                }
            }
        }
    }

    /** Pitches tail links whose ends would sink below the floor until the ends
     * rest on it, working from the root outward. */
    private void tailsOnGround() {
        // Floor height for the tail ends, set slightly above the y of 24 used for the feet.
        float ground = 23.7F;
        for (int t = 0; t < TAILS; t++) {
            // Each tail starts from the whole and hips frames, as in lowestPoint.
            Quaternionf q = turn(whole);
            Vector3f at = offset(whole);
            at.add(new Vector3f(offset(hips)).rotate(q));
            q.mul(turn(hips));

            for (int i = 0; i < TAIL_LINKS; i++) {
                ModelPart link = tails[t][i];
                // Despite its name, tip is this link's start point in model space: its offset
                // rotated into the parent frame, added to the parent's origin.
                Vector3f tip = new Vector3f(offset(link)).rotate(q).add(at);
                // Only a link whose end has sunk below the floor is pitched; links already above
                // it keep their pose.
                if (linkEnd(q, link, tip, 0F) > ground) {
                    // Bisect for the pitch that brings the link's end to the floor.
                    float lo = 0F, hi = 2.4F;
                    // Twelve halvings of a 2.4 rad range narrow the pitch to about 0.0006 rad; hi
                    // is kept on the side where the end sits at or above the floor.
                    for (int k = 0; k < 12; k++) {
                        float mid = (lo + hi) * 0.5F;
                        if (linkEnd(q, link, tip, mid) > ground) lo = mid;
                        else hi = mid;
                    }
                    link.f_104203_ += hi;
                }
                // The next link hangs from this one's adjusted rotation.
                q = new Quaternionf(q).mul(turn(link));
                at = tip;
            }
        }
    }

    /** Model-space y of a link's end after adding extra pitch onto its parent's frame. */
    private static float linkEnd(Quaternionf parent, ModelPart link, Vector3f at, float extra) {
        // Rebuilds the link's rotation in the same order as turn(), but with extra pitch added,
        // and measures a point 3.9 units along its z.
        Quaternionf q = new Quaternionf(parent).mul(new Quaternionf()
                .rotationZYX(link.f_104205_, link.f_104204_, link.f_104203_ + extra));
        return new Vector3f(0F, 0F, 3.9F).rotate(q).add(at).y;
    }

    // ---- hanging cloth and hair --------------------------------------------

    /**
     * Robe panels, tassel, hair, beard and whiskers hang against the body's
     * lean and roll, follow the legs and stir slowly.
     */
    private void hangingThings(float ageInTicks) {
        // Shared slow sway, between -1 and 1, reused by every hanging part below.
        float swing = Mth.m_14031_(ageInTicks * 0.09F);

        // Robe panels make room for the legs and hang against the lean.
        float drive = clipLean; // the clips' whole-body lean
        // The lower the thigh's xRot, the further forward the leg, so min picks the leading leg
        // and max the trailing one.
        float fwd = Math.min(rightThigh.f_104203_, leftThigh.f_104203_); // most forward leg
        float back = Math.max(rightThigh.f_104203_, leftThigh.f_104203_); // most back leg
        // Only a leg moving forward pushes the front panel, and only a leg moving back pushes the
        // back panel. With the forward leg at -0.5 and no lean, the front panel pitches -0.45 rad,
        // inside its clamp of -0.95 to 0.6.
        robeFront.f_104203_ += Mth.m_14036_(Math.min(fwd, 0F) * 0.90F - drive * 0.85F, -0.95F, 0.6F)
                + swing * 0.02F;
        robeBack.f_104203_ += Mth.m_14036_(Math.max(back, 0F) * 0.9F - drive * 0.7F, -0.6F, 0.95F)
                - swing * 0.02F;
        // Counter the body's roll.
        robeFront.f_104205_ += -clipRoll * 0.6F + swing * 0.015F;
        robeBack.f_104205_ += -clipRoll * 0.6F - swing * 0.015F;

        // The tassel hangs against the body's lean and roll.
        tassel.f_104203_ += -drive - body.f_104203_ * 0.2F + swing * 0.08F;
        tassel.f_104205_ += -clipRoll + swing * 0.05F;

        // Hair, beard and whiskers hang against the head's tilt.
        float skull = clipLean + body.f_104203_ + chest.f_104203_ + neck.f_104203_ + head.f_104203_
                - (-0.034906585F);
        float whole = skull + jaw.f_104203_ - 0.10471976F;
        // The beard counters the chin's pitch at 0.8 strength, clamped so it never swings more
        // than 1.2 rad up or 1.4 rad down.
        beard.f_104203_ -= Mth.m_14036_(whole, -1.2F, 1.4F) * 0.8F;      // chin
        beard.f_104203_ += swing * 0.03F;
        beardTip.f_104203_ += swing * 0.04F;
        hair[0].f_104203_ -= Mth.m_14036_(skull, -1.4F, 1.4F) * 0.85F;      // back hair
        hair[0].f_104203_ += swing * 0.02F;
        // The second hair segment follows the body's own pitch at half strength, clamped to 0.6
        // rad either way.
        hair[1].f_104203_ += Mth.m_14036_(-(body.f_104203_ - 0.10471976F) * 0.5F, -0.6F, 0.6F) + swing * 0.03F;
        hair[2].f_104203_ += swing * 0.04F;

        for (int i = 0; i < whiskers.length; i++) {
            // link is the whisker's position in its chain; mirror flips the roll sway for the
            // right side.
            int link = i % 3;
            float mirror = i < 3 ? -1F : 1F;
            // Only the first link droops with the head; the links further out inherit the droop
            // through the chain.
            if (link == 0) whiskers[i].f_104203_ -= Mth.m_14036_(skull, -1.2F, 1.2F) * 0.8F; // droop with the head
            // Pitch sway grows along the whisker, 0.07, 0.14 and then 0.21 rad for links 0 to 2,
            // and the left side is offset in phase by 1.3.
            whiskers[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.06F + link * 0.9F + (i < 3 ? 0 : 1.3F)) * 0.07F * (link + 1);
            whiskers[i].f_104205_ += mirror * Mth.m_14031_(ageInTicks * 0.045F + link * 1.1F) * 0.05F;
        }

        // The ribbon cancels the body and glaive rotations so it hangs level.
        if (glaive.f_104207_) {
            Quaternionf stem = new Quaternionf().rotationZYX(this.whole.f_104205_, this.whole.f_104204_, this.whole.f_104203_).mul(glaiveTurn);
            Vector3f angles = new Matrix4f().rotation(new Quaternionf(stem).conjugate())
                    .getEulerAnglesZYX(new Vector3f());
            ribbon.f_104203_ = angles.x + swing * 0.1F;
            ribbon.f_104204_ = angles.y;
            ribbon.f_104205_ = angles.z + swing * 0.05F;
        }
    }

    // ---- glaive / aim / IK ------------------------------------------------

    // Frames from poseGlaive(), reused by the left-hand IK and the ribbon.
    private final Quaternionf glaiveTurn = new Quaternionf();
    /**
     * gripPoint is the glaive's origin, and chestTurn and chestPoint are the chest's rotation and
     * origin, all relative to the whole part.
     */
    private final Vector3f gripPoint = new Vector3f();
    private final Quaternionf chestTurn = new Quaternionf();
    private final Vector3f chestPoint = new Vector3f();

    /**
     * Builds the rotation in the same Z, Y, X order the part uses for its own angles, so composed
     * frames match the rendered pose.
     */
    private static Quaternionf turn(ModelPart part) {
        return new Quaternionf().rotationZYX(part.f_104205_, part.f_104204_, part.f_104203_);
    }

    private static Vector3f offset(ModelPart part) {
        return new Vector3f(part.f_104200_, part.f_104201_, part.f_104202_);
    }

    /**
     * Starts at body rather than whole, so the frames cached here are relative to the whole part.
     */
    private void poseGlaive(int action, float t) {
        // Chest frame, grip point and hand frame in whole-local space.
        Quaternionf q = turn(body);
        Vector3f at = offset(body);
        at.add(new Vector3f(offset(chest)).rotate(q));
        q.mul(turn(chest));
        chestTurn.set(q);
        chestPoint.set(at);
        at.add(new Vector3f(offset(rightArm)).rotate(q));
        q.mul(turn(rightArm));
        at.add(new Vector3f(offset(rightForearm)).rotate(q));
        q.mul(turn(rightForearm));
        at.add(new Vector3f(offset(rightHand)).rotate(q));
        q.mul(turn(rightHand));
        at.add(new Vector3f(offset(glaive)).rotate(q));
        // Stored before the glaive's own rotation is applied, because the grip point is the
        // glaive's pivot.
        gripPoint.set(at);

        // Glaive frame from the animated aim rig plus any twirl, then made
        // local to the hand.
        float pitch = aim.f_104203_ + twirl(action, t);
        // Aim frame: yaw, then pitch plus twirl, then a quarter-turn pitch back, then the aim
        // part's z angle applied as a final turn about y.
        glaiveTurn.identity().rotateY(aim.f_104204_).rotateX(pitch).rotateX(-1.5707964F).rotateY(aim.f_104205_);
        // Multiplying by the inverse of the hand frame gives the local rotation that, placed under
        // the hand, points the glaive along glaiveTurn.
        Quaternionf desired = new Quaternionf(q).conjugate().mul(glaiveTurn);

        Vector3f euler = new Matrix4f().rotation(desired)
                .getEulerAnglesZYX(new Vector3f());
        glaive.f_104203_ = euler.x;
        glaive.f_104204_ = euler.y;
        glaive.f_104205_ = euler.z;
    }

    /**
     * Two-bone IK bringing the left hand onto the glaive shaft. The ik rig's x
     * is the blend weight, its z the grip's distance along the shaft.
     */
    private void gripWithLeftHand() {
        // Below a weight of 0.001 the animated arm pose is left untouched.
        float weight = Mth.m_14036_(this.ik.f_104200_, 0F, 1F);
        if (weight <= 0.001F) return;

        float along = this.ik.f_104202_;
        // The target lies along the shaft's y axis from the grip point; a value of -5 puts it 5
        // units toward the butt.
        Vector3f target = new Vector3f(0F, along, 0F).rotate(glaiveTurn).add(gripPoint);

        // Shoulder in whole-local.
        Vector3f shoulderAt = new Vector3f(offset(leftArm)).rotate(chestTurn).add(chestPoint);
        Vector3f toTarget = new Vector3f(target).sub(shoulderAt);
        // Clamped just under 4.4 + 5.5, or 9.9, so the arccosines below stay defined and the arm
        // never locks fully straight.
        float reach = Mth.m_14036_(toTarget.length(), 1.5F, 9.849999F);
        // If the target sits on the shoulder, straight down is used as the direction to avoid
        // normalising a zero vector.
        Vector3f dir = toTarget.lengthSquared() < 1e-6F ? new Vector3f(0F, 1F, 0F)
                : new Vector3f(toTarget).normalize();

        // Law of cosines for both bones; the pole vector decides where the elbow points.
        float ua = (float) Math.acos(Mth.m_14036_(
                (19.36F + reach * reach - 30.25F) / (8.8F * reach), -1F, 1F));
        // elbow is pi minus the elbow's interior angle, with 49.61 being 4.4² + 5.5² and 48.4
        // being 2 × 4.4 × 5.5. At a reach of 9.85 the bend is about 0.20 rad; a straight arm would
        // be 0.
        float elbow = 3.1415927F
                - (float) Math.acos(Mth.m_14036_((49.61F - reach * reach) / 48.4F, -1F, 1F));
        Vector3f pole = new Vector3f(1F, 0.6F, 0.7F);
        // The part of the pole that is at right angles to the target direction picks which side
        // the elbow bends toward; a fixed z is used when the pole is in line with the direction.
        Vector3f away = new Vector3f(pole).sub(new Vector3f(dir).mul(pole.dot(dir)));
        if (away.lengthSquared() < 1e-4F) away.set(0F, 0F, 1F);
        away.normalize();
        // Turns the target direction by ua toward the pole side to get the upper arm's direction.
        Vector3f elbowDir = new Vector3f(dir).mul(Mth.m_14089_(ua)).add(new Vector3f(away).mul(Mth.m_14031_(ua)));

        // Forearm direction from the elbow to the target.
        Vector3f foreDir = new Vector3f(dir).mul(reach).sub(new Vector3f(elbowDir).mul(UPPER_ARM)).normalize();

        // Upper-arm frame: +y along the bone, -z toward the bend.
        Vector3f bendZ = new Vector3f(foreDir).sub(new Vector3f(elbowDir).mul(foreDir.dot(elbowDir)));
        if (bendZ.lengthSquared() < 1e-5F) bendZ.set(0F, 0F, -1F);
        bendZ.normalize().negate();
        Vector3f bendX = new Vector3f(elbowDir).cross(bendZ).normalize();
        Quaternionf modelQ = new Quaternionf().setFromNormalized(new Matrix3f(bendX, elbowDir, bendZ));

        // Expressed relative to the chest, then blended from the animated arm pose by weight, so a
        // weight of 0.5 lands halfway.
        Quaternionf local = new Quaternionf(chestTurn).conjugate().mul(modelQ);
        Quaternionf authored = turn(leftArm);
        Quaternionf eased = authored.slerp(local, weight, new Quaternionf());
        Vector3f euler = new Matrix4f().rotation(eased).getEulerAnglesZYX(new Vector3f());
        leftArm.f_104203_ = euler.x;
        leftArm.f_104204_ = euler.y;
        leftArm.f_104205_ = euler.z;
        // The forearm bends by -elbow about x, and its other angles and the hand's pitch are
        // blended toward 0 by the same weight.
        leftForearm.f_104203_ = Mth.m_14179_(weight, leftForearm.f_104203_, -elbow);
        leftForearm.f_104204_ = Mth.m_14179_(weight, leftForearm.f_104204_, 0F);
        leftForearm.f_104205_ = Mth.m_14179_(weight, leftForearm.f_104205_, 0F);
        leftHand.f_104203_ = Mth.m_14179_(weight, leftHand.f_104203_, 0F);
    }

    // ---- rendering --------------------------------------------------------

    /** Applies the root-to-chest chain. Callers push their own pose. */
    private void toChest(PoseStack pose) {
        // Applies each part's transform in order without pushing, so the caller must push and pop
        // around it.
        root.m_104299_(pose);
        whole.m_104299_(pose);
        body.m_104299_(pose);
        chest.m_104299_(pose);
    }

    public void toGlaive(PoseStack pose) {
        toChest(pose);
        rightArm.m_104299_(pose);
        rightForearm.m_104299_(pose);
        rightHand.m_104299_(pose);
        glaive.m_104299_(pose);
    }

    /** Moves along the glaive and its blade chain to the blade's tip. */
    public void toBladeTip(PoseStack pose) {
        toGlaive(pose);
        for (ModelPart part : blade) part.m_104299_(pose);
        // After the blade chain, a fixed step of 0.1625 along the tip's y.
        pose.m_252880_(0F, 0.1625F, 0F);
    }

    /** Moves to the left hand. */
    public void toLeftHand(PoseStack pose) {
        toChest(pose);
        leftArm.m_104299_(pose);
        leftForearm.m_104299_(pose);
        leftHand.m_104299_(pose);
    }

    /** Moves to the head. */
    public void toHead(PoseStack pose) {
        toChest(pose);
        neck.m_104299_(pose);
        head.m_104299_(pose);
    }

    /** Draws the posed glaive in the right hand, if it is held. */
    public void renderGlaive(PoseStack pose, VertexConsumer buffer, int light, int overlay, float fade) {
        // Pushes and pops around the chain so the caller's stack is unchanged. The glaive renders
        // its own transform and its children, ribbon and blades included. fade scales only the
        // colour channels, with alpha fixed at 1, and the alpha field is not applied.
        if (!glaive.f_104207_) return;
        pose.m_85836_();
        toChest(pose);
        rightArm.m_104299_(pose);
        rightForearm.m_104299_(pose);
        rightHand.m_104299_(pose);
        glaive.m_104306_(pose, buffer, light, overlay, fade, fade, fade, 1F);
        pose.m_85849_();
    }

    /** Draws the glaive upright at the caller's pose, as when planted, then
     * restores its animated pose. */
    public void renderPlanted(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                              float r, float g, float b, float a) {
        // Saves the glaive's visibility, offset and rotation and the ribbon's rotation, forces an
        // upright glaive 23.5 units up with a level ribbon, draws it, then restores every saved
        // value so later renders in the frame see the animated pose.
        boolean visible = glaive.f_104207_;
        float px = glaive.f_104200_, py = glaive.f_104201_, pz = glaive.f_104202_;
        float rx = glaive.f_104203_, ry = glaive.f_104204_, rz = glaive.f_104205_;
        float tx = ribbon.f_104203_, ty = ribbon.f_104204_, tz = ribbon.f_104205_;
        glaive.f_104207_ = true;
        glaive.f_104200_ = 0F; glaive.f_104201_ = -23.5F; glaive.f_104202_ = 0F;
        glaive.f_104203_ = 0F; glaive.f_104204_ = 0F; glaive.f_104205_ = 0F;
        ribbon.f_104203_ = 0F; ribbon.f_104204_ = 0F; ribbon.f_104205_ = 0F;
        glaive.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        glaive.f_104207_ = visible;
        glaive.f_104200_ = px;
        glaive.f_104201_ = py;
        glaive.f_104202_ = pz;
        glaive.f_104203_ = rx;
        glaive.f_104204_ = ry;
        glaive.f_104205_ = rz;
        ribbon.f_104203_ = tx;
        ribbon.f_104204_ = ty;
        ribbon.f_104205_ = tz;
    }
}
