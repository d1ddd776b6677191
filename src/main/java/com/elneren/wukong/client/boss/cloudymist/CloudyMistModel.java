/*
 * Builds and animates the Cloudy Mist boss model. createLayer assembles the part tree from
 * skin-sized boxes through put, and the constructor looks the same parts back up by the names
 * given there. Each frame, m_6973_ runs a per-part pass and lets BossAnimator pose the current
 * clip. When the action is 0 and a boss field is zero, it adds walk, head look and face drift,
 * then adds the cloth sway, which reads the lean those steps left behind. m_7695_ draws the tree
 * with the tint fields multiplied in, and pointOn, facePoint and castingHand map part-local points
 * through the parts' current poses.
 */
package com.elneren.wukong.client.boss.cloudymist;

import com.elneren.wukong.boss.cloudymist.CloudyMistEntity;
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

/**
 * Model of the Cloudy Mist boss. {@code whole} carries the whole figure
 * from the pelvis; the body leans forward and carries a hooded head, two
 * more faces, a mantle, cape, side capes and front flaps. The right hand
 * holds a staff with two looped rails, tines, iron rings and three coin
 * strings. Legs and a four-segment tail hang off {@code whole}; an idle
 * cloth sway moves the capes, coins, rings and tail.
 */
public class CloudyMistModel extends HierarchicalModel<CloudyMistEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "cloudy_mist"), "main");

    /**
     * put reads the box size and UV origin for each key from this sheet, so every key used in
     * createLayer and its helpers is looked up here.
     */
    private static final CloudyMistSkin.Sheet SKIN = CloudyMistSkin.CLOUDY;

    /**
     * Pitch of the staff inside the right hand, used as the staff part's rest rotation.
     */
    static final float STAFF_REST_X = 0.57f; // staff tilt in the hand
    /**
     * Used negated as the local y of the point that facePoint(3) returns, since up is negative y
     * in the staff's frame.
     */
    static final float CROWN_UP = 56.5f; // distance from the staff origin up to its crown
    /**
     * Body pitch in the layer. cloth() also measures the cape swing from this value, so changing
     * it moves both the rest pose and the swing baseline.
     */
    static final float BODY_LEAN = 0.78f; // forward lean of the body
    static final float ARM_REST_X = -0.85f;
    static final float FOREARM_REST_X = -0.5f;
    /**
     * Applied as -ARM_REST_Z * s, so the right arm (s = -1) rolls +0.12 and the left arm -0.12.
     */
    static final float ARM_REST_Z = 0.12f;

    private final ModelPart root;
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart head;
    public final ModelPart face2;
    public final ModelPart face3;
    public final ModelPart rightArm;
    public final ModelPart rightForearm;
    public final ModelPart rightHand;
    public final ModelPart staff;
    public final ModelPart leftArm;
    public final ModelPart leftForearm;
    public final ModelPart leftHand;
    private final ModelPart cape;
    private final ModelPart capeLeft;
    private final ModelPart capeRight;
    private final ModelPart flapLeft;
    private final ModelPart flapRight;
    /**
     * Sized to the three coins_ parts that staff() creates, which the constructor fills as coins_0
     * to coins_2.
     */
    private final ModelPart[] coins = new ModelPart[3];
    /**
     * Filled in the fixed name order r0, r1, l0, l1. That order decides which phase offset each
     * ring gets in cloth().
     */
    private final ModelPart[] rings = new ModelPart[4]; // iron rings on the staff loops.
    private final ModelPart tail;
    private final ModelPart tail2;
    private final ModelPart tail3;
    private final ModelPart tail4;

    /**
     * Multiplied into the color passed to m_7695_. At 1 the color passes through unchanged.
     */
    float tintR = 1f;
    float tintG = 1f;
    float tintB = 1f;
    float tintA = 1f;

    /**
     * Each name must match one given in createLayer, and each lookup goes through the part it was
     * added under. For example, cape is reached through cape_top, and staff through the whole
     * right-arm chain.
     */
    public CloudyMistModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.head = body.m_171324_("head");
        this.face2 = body.m_171324_("face2");
        this.face3 = body.m_171324_("face3");
        this.rightArm = body.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.staff = rightHand.m_171324_("staff");
        this.leftArm = body.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.cape = body.m_171324_("cape_top").m_171324_("cape");
        this.capeLeft = body.m_171324_("cape_left");
        this.capeRight = body.m_171324_("cape_right");
        this.flapLeft = body.m_171324_("flap_left");
        this.flapRight = body.m_171324_("flap_right");
        for (int i = 0; i < coins.length; i++) {
            coins[i] = staff.m_171324_("coins_" + i);
        }
        for (int i = 0; i < rings.length; i++) {
            rings[i] = staff.m_171324_(new String[] {"ring_r0", "ring_r1", "ring_l0", "ring_l1"}[i]);
        }
        this.tail = whole.m_171324_("tail");
        this.tail2 = tail.m_171324_("tail2");
        this.tail3 = tail2.m_171324_("tail3");
        this.tail4 = tail3.m_171324_("tail4");
    }

    /** Adds the skin's box centered in the requested size, inflated to fill it. */
    static CubeListBuilder put(
            CubeListBuilder cubes, String key, float x, float y, float z, float w, float h, float d) {
        // Same as the full form with mirror off.
        return put(cubes, key, x, y, z, w, h, d, false);
    }

    static CubeListBuilder put(
            CubeListBuilder cubes,
            String key,
            float x,
            float y,
            float z,
            float w,
            float h,
            float d,
            boolean mirror) {
        CloudyMistSkin.Box b = SKIN.box(key);
        int[] uv = SKIN.uv.get(key);
        // Half the gap between the requested size and the skin size. For example, a requested 8.5
        // against a skin box 8 wide gives gw 0.25. The box then starts at x + 0.25, keeps its
        // native 8-wide UV layout, and is inflated 0.25 per side to span x to x + 8.5. A requested
        // size below the skin size gives a negative value and shrinks the box.
        float gw = (w - b.w()) * 0.5f;
        float gh = (h - b.h()) * 0.5f;
        float gd = (d - b.d()) * 0.5f;
        return cubes.m_171514_(uv[0], uv[1])
                .m_171555_(mirror)
                .m_171488_(x + gw, y + gh, z + gd, b.w(), b.h(), b.d(), new CubeDeformation(gw, gh, gd));
    }

    /** A fresh CubeListBuilder. */
    static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    /**
     * Parts are added parent first. Each child's pose is relative to its parent's pivot and
     * rotation, with y growing downward and the faces built toward -z, the front.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.m_171576_();

        // The pelvis box sits on the root pivot. Body, skirt, legs and tail all hang from this
        // part.
        PartDefinition whole = r.m_171599_(
                "whole",
                put(cubes(), "pelvis", -4.0F, -3.0F, -3.0F, 8.0F, 5.0F, 6.0F),
                PartPose.m_171419_(0.0F, 0.0F, 1.0F));

        CubeListBuilder bodyCubes = cubes();
        put(bodyCubes, "torso", -4.25f, -20.0f, -3.25f, 8.5f, 20f, 6.5f);
        // Seven beads on a sagging arc across the chest.
        for (int i = 0; i < 7; i++) {
            // u runs from -1 to 1 over the seven beads, and dipL is 0 at both ends and 1 at the
            // middle. At i = 3, u is 0 and the bead corner is (-0.6, -16.6, -4.5); at i = 0 it is
            // (-4.0, -18.8, -4.2). The middle bead is therefore 2.2 lower and 0.3 further forward.
            // The -0.6 terms center each 1.2 bead on its point.
            float u = -1f + 2f * i / 6f;
            float dipL = 1f - u * u;
            float bx = 3.4f * u - 0.6f;
            float by = -18.2f + 2.2f * dipL - 0.6f;
            float bz = -3.6f - 0.3f * dipL - 0.6f;
            put(bodyCubes, "bead", bx, by, bz, 1.2f, 1.2f, 1.2f);
        }
        // The body pivots 2 above the pelvis and pitches by BODY_LEAN. Head, faces, mantle, capes
        // and arms are its children, so all of them lean with it.
        PartDefinition body =
                whole.m_171599_("body", bodyCubes, PartPose.m_171423_(0.0f, -2.0F, 0.0F, BODY_LEAN, 0.0f, 0.0f));

        // Mantle across the shoulders.
        body.m_171599_(
                "mantle",
                put(cubes(), "mantle", -11.0F, -2.0F, -6.0F, 22.0F, 3.5F, 12.0F),
                PartPose.m_171423_(0.0F, -19.5F, 0.2f, 0.0f, 0.0f, 0.0f));

        // Face 1: mask with brow, nose and jaw.
        CubeListBuilder headCubes = cubes();
        put(headCubes, "face1", -4.0F, -8.0F, -3.5F, 8.0F, 8.0F, 6.0F);
        put(headCubes, "mask_brow", -4.2f, -6.6f, -4.3f, 8.4f, 1.2f, 1.0f);
        put(headCubes, "mask_nose", -1.3f, -4.3f, -4.9f, 2.6f, 2.4f, 1.5f);
        put(headCubes, "jaw1", -3.5f, -2.6f, -4.6f, 7.0f, 3.0f, 1.4f);
        // The head's -0.66 pitch on the same axis as the body's 0.78 leaves the head net tipped
        // forward by 0.12.
        PartDefinition head =
                body.m_171599_("head", headCubes, PartPose.m_171423_(0.0f, -21.0F, -2.6f, -0.65999997f, 0.0f, 0.0f));

        // Hood over the head: top, back, peak and two sides.
        CubeListBuilder hoodCubes = cubes();
        put(hoodCubes, "hood_top", -6.25f, -10.6f, -5.0f, 12.5f, 2.0f, 11.6f);
        put(hoodCubes, "hood_back", -6.25f, -9.6f, 4.6f, 12.5f, 13.0f, 2.0f);
        // The hood_top skin is reused for a thin 1.4-high strip along the front edge at z -6.2.
        put(hoodCubes, "hood_top", -6.4f, -9.6f, -6.2f, 12.8f, 1.4f, 2.0f);
        // A zero pose, so the hood shares the head's pivot and rotation.
        PartDefinition hood = head.m_171599_("hood", hoodCubes, PartPose.f_171404_);
        hood.m_171599_(
                "cowl",
                put(cubes(), "hood_peak", -4.4F, -6.5F, -3.0F, 8.8F, 6.5F, 7.5F),
                PartPose.m_171423_(0.0F, -10.0F, 1.5F, -0.45F, 0.0F, 0.0F));
        // The right side box extends from its pivot toward -x, and the left one toward +x with its
        // texture mirrored. Their rolls of ±0.14 tilt the two sides apart.
        hood.m_171599_(
                "hood_right",
                put(cubes(), "hood_side", -1.8F, 0.0F, -5.8F, 1.8F, 13.0F, 11.6F),
                PartPose.m_171423_(-4.6F, -9.8F, 0.6F, 0.0F, 0.0F, 0.14F));
        hood.m_171599_(
                "hood_left",
                put(cubes(), "hood_side", 0.0F, 0.0F, -5.8F, 1.8F, 13.0F, 11.6F, true),
                PartPose.m_171423_(4.6F, -9.8F, 0.6F, 0.0F, 0.0F, -0.14F));

        // One horn per face; the tips carry their own bend.
        horn(head, "horn1", 0.0f, -7.4f, -2.4f, 0.0f, 0.0f, 0.0f, -0.30f, 0.0f, 1.1f);

        // Face 2.
        CubeListBuilder face2Cubes = cubes();
        put(face2Cubes, "face2", -3.5f, -3.5f, -4.6f, 7.0f, 7.0f, 5.0f);
        put(face2Cubes, "mask_brow", -3.7f, -2.2f, -5.4f, 7.4f, 1.1f, 0.9f);
        put(face2Cubes, "mask_nose", -1.15f, -0.3f, -5.9f, 2.3f, 2.1f, 1.3f);
        put(face2Cubes, "jaw2", -3.1f, 1.2f, -5.6f, 6.2f, 2.7f, 1.2f);
        PartDefinition face2 =
                body.m_171599_("face2", face2Cubes, PartPose.m_171423_(1.4f, -12.8f, -5.80f, -0.63f, 0.22f, 0.05f));
        // Horns 2 and 3 roll their bases opposite ways (0.95 and -0.85), and their tips bend back
        // with tipZ of opposite sign.
        horn(face2, "horn2", 2.6f, -2.8f, -2.6f, 0.10f, 0.0f, 0.95f, -0.05f, -0.35f, 1.15f);

        // Face 3.
        CubeListBuilder face3Cubes = cubes();
        put(face3Cubes, "face3", -3.7f, -3.7f, -4.8f, 7.4f, 7.4f, 5.2f);
        put(face3Cubes, "mask_brow", -3.9f, -2.3f, -5.6f, 7.8f, 1.2f, 0.9f);
        put(face3Cubes, "mask_nose", -1.2f, -0.3f, -6.1f, 2.4f, 2.2f, 1.3f);
        put(face3Cubes, "jaw3", -3.4f, 1.3f, -5.8f, 6.8f, 2.8f, 1.2f);
        PartDefinition face3 = body.m_171599_(
                "face3", face3Cubes, PartPose.m_171423_(-1.0f, -2.0f, -6.8f, -0.55999994f, -0.18f, -0.05f));
        horn(face3, "horn3", -2.7f, -3.0f, -2.6f, 0.10f, 0.0f, -0.85f, -0.05f, 0.35f, 1.4f);

        // Back cape: a top panel with a long hanging cape below it.
        PartDefinition capeTop = body.m_171599_(
                "cape_top",
                put(cubes(), "cape_top", -13.0F, 0.0F, 0.0F, 26.0F, 16.0F, 5.0F),
                PartPose.m_171423_(0.0F, -20.8F, 3.3F, 0.06f, 0.0f, 0.0f));
        // The cape pivot is at y 15.6 on a 16-high top panel, so the two overlap by 0.4. Its -0.76
        // rest pitch is the base that cloth() adds to each frame.
        capeTop.m_171599_(
                "cape",
                put(cubes(), "cape", -14.0F, 0.0F, -0.75F, 28.0F, 28.0F, 1.5F),
                PartPose.m_171423_(0.0F, 15.6F, 3.6F, -0.76f, 0.0f, 0.0f));

        // Side capes and front flaps, mirrored left and right.
        body.m_171599_(
                "cape_right",
                put(cubes(), "cape_side", -0.75F, 0.0F, -5.5F, 1.5F, 35.0F, 11.0F),
                PartPose.m_171423_(-9.6F, -20.2F, -0.5F, -0.72999996f, 0.0f, 0.22f));
        body.m_171599_(
                "cape_left",
                put(cubes(), "cape_side", -0.75F, 0.0F, -5.5F, 1.5F, 35.0F, 11.0F, true),
                PartPose.m_171423_(9.6F, -20.2F, -0.5F, -0.72999996f, 0.0f, -0.22f));
        body.m_171599_(
                "flap_right",
                put(cubes(), "cape_front", -2.2F, 0.0F, -0.7F, 4.4F, 33.0F, 1.4F),
                PartPose.m_171423_(-7.6F, -20.0F, -4.4F, -0.73999995f, 0.0f, 0.06f));
        body.m_171599_(
                "flap_left",
                put(cubes(), "cape_front", -2.2F, 0.0F, -0.7F, 4.4F, 33.0F, 1.4F, true),
                PartPose.m_171423_(7.6F, -20.0F, -4.4F, -0.73999995f, 0.0f, -0.06f));

        // Two-piece skirt hanging in front of the pelvis.
        PartDefinition skirt = whole.m_171599_(
                "skirt",
                put(cubes(), "skirt", -4.5F, 0.0F, -0.6F, 9.0F, 13.0F, 1.2F),
                PartPose.m_171423_(0.0F, 0.5F, -2.5F, -0.62f, 0.0f, 0.0f));
        skirt.m_171599_(
                "skirt_low",
                put(cubes(), "skirt", -4.5F, 0.0F, -0.6F, 9.0F, 9.0F, 1.2F),
                PartPose.m_171423_(0.0F, 12.6F, 0.0F, 0.7f, 0.0f, 0.0f));

        // Only the right hand is kept, because the staff is built under it. The left arm's return
        // value is not used.
        PartDefinition rightHand = arm(body, "right", -1.0f);
        arm(body, "left", 1.0f);
        staff(rightHand);

        leg(whole, "right", -1.0f);
        leg(whole, "left", 1.0f);

        // Four tapering tail segments; the cloth rigging sways them.
        PartDefinition tail = whole.m_171599_(
                "tail",
                put(cubes(), "tail", -0.7f, -0.7f, 0.0f, 1.4f, 1.4f, 8.0f),
                PartPose.m_171423_(0.0f, 1.5f, 3.2f, -1.20f, 0.0f, 0.0f));
        PartDefinition tail2 = tail.m_171599_(
                "tail2",
                put(cubes(), "tail", -0.6f, -0.6f, 0.0f, 1.2f, 1.2f, 8.0f),
                PartPose.m_171423_(0.0f, 0.0f, 7.8f, 0.20f, 0.0f, 0.0f));
        PartDefinition tail3 = tail2.m_171599_(
                "tail3",
                put(cubes(), "tail", -0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 8.0f),
                PartPose.m_171423_(0.0f, 0.0f, 7.8f, 0.40f, 0.0f, 0.0f));
        tail3.m_171599_(
                "tail4",
                put(cubes(), "tail", -0.4f, -0.4f, 0.0f, 0.8f, 0.8f, 7.0f),
                PartPose.m_171423_(0.0f, 0.0f, 7.8f, 0.40f, 0.0f, 0.0f));

        return LayerDefinition.m_171565_(mesh, SKIN.texW, SKIN.texH);
    }

    /** One horn: a base bone, then a tip bent by tipX/tipZ. */
    private static void horn(
            PartDefinition parent,
            String name,
            float x,
            float y,
            float z,
            float rx,
            float ry,
            float rz,
            float tipX,
            float tipZ,
            float scale) {
        // The tip pivots at 4.4 × scale above the base pivot, while the base box reaches 4.6 ×
        // scale. The tip therefore starts 0.2 × scale inside the base. With scale 1.1 these values
        // are 4.84 and 5.06.
        float tipD = 4.4f * scale;
        PartDefinition base = parent.m_171599_(
                name,
                put(
                        cubes(),
                        "horn_base",
                        -1.1f * scale,
                        -4.6f * scale,
                        -1.1f * scale,
                        2.2f * scale,
                        4.6f * scale,
                        2.2f * scale),
                PartPose.m_171423_(x, y, z, rx, ry, rz));
        base.m_171599_(
                name + "_tip",
                put(
                        cubes(),
                        "horn_tip",
                        -0.7f * scale,
                        -4.8f * scale,
                        -0.7f * scale,
                        1.4f * scale,
                        4.8f * scale,
                        1.4f * scale),
                PartPose.m_171423_(0.0f, -tipD, 0.0f, tipX, 0.0f, tipZ));
    }

    /** One arm: upper arm with sleeve, forearm, hand with fingers and thumb. s=-1 is the right side. */
    private static PartDefinition arm(PartDefinition body, String name, float s) {
        // Left-side parts (s = 1) take mirrored textures.
        boolean mirror = s > 0;
        CubeListBuilder arm = cubes();
        put(arm, "arm", -1.3f, -1.0f, -1.3f, 2.6f, 12.0f, 2.6f, mirror);
        put(arm, "sleeve", -2.3f, -1.6f, -2.3f, 4.6f, 9.0f, 4.6f, mirror);
        // The shoulder pivot lies 5.9 to each side of the body's center, mirrored by s.
        PartDefinition arm_ = body.m_171599_(
                name + "_arm",
                arm,
                PartPose.m_171423_(5.9f * s, -18.6f, -0.4f, ARM_REST_X, 0.0f, -ARM_REST_Z * s));
        PartDefinition forearm = arm_.m_171599_(
                name + "_forearm",
                put(cubes(), "fore", -1.15f, 0.0f, -1.15f, 2.3f, 12.0f, 2.3f, mirror),
                PartPose.m_171423_(0.0f, 11.2f, 0.0f, FOREARM_REST_X, 0.0f, 0.0f));
        CubeListBuilder hand = cubes();
        put(hand, "hand", -1.3f, 0.0f, -1.2f, 2.6f, 2.4f, 2.4f, mirror);
        // The corner x is flipped by -s. On the right (s = -1) the three fingers start at -1.15,
        // -0.35 and 0.45; on the left they start at 1.15, 0.35 and -0.45.
        for (float x : new float[] {-1.15f, -0.35f, 0.45f}) {
            put(hand, "finger", x * -s, 1.9f, -1.15f, 0.7f, 3.6f, 0.7f, mirror);
        }
        // The thumb corner is 1.2 × -s - 0.35, which is 0.85 on the right and -1.55 on the left.
        // Its 0.7-wide box therefore spans 0.85 to 1.55 or -1.55 to -0.85, mirror images across x
        // = 0.
        put(hand, "finger", 1.2f * -s - 0.35f, 0.8f, 0.2f, 0.7f, 2.6f, 0.7f, mirror);
        // The hand pivots at 11.6 down a forearm that is 12 long. The returned part is the hand.
        return forearm.m_171599_(name + "_hand", hand, PartPose.m_171419_(0.0f, 11.6f, 0.0f));
    }

    /** Loop outline beside the staff top (pole-local); s=-1 is the right side. */
    private static float[][] loopSide(float s) {
        // Five points climbing from y -50.5 to -62.6, bulging out to 3.4 × s at y -55.8 before
        // closing back to 0.6 × s near the pole.
        return new float[][] {
            {0f, -50.5f}, {2.4f * s, -52.6f}, {3.4f * s, -55.8f}, {3.0f * s, -59.4f}, {0.6f * s, -62.6f}
        };
    }

    /**
     * The staff: shaft with knob, cord wrap, finial and two pendants; on
     * each side a looped rail with five tines and two iron rings; three
     * coin strings hanging below the loops.
     */
    private static void staff(PartDefinition rightHand) {
        CubeListBuilder staffC = cubes();
        // The shaft runs from y -50 to 18 around the staff pivot. The knob sits at the bottom end,
        // and the finial rises to y -66.
        put(staffC, "shaft", -0.75f, -50.0f, -0.75f, 1.5f, 68.0f, 1.5f);
        put(staffC, "knob", -1.2f, 17.5f, -1.2f, 2.4f, 2.4f, 2.4f);
        put(staffC, "cord_wrap", -1.1f, -50.4f, -1.1f, 2.2f, 3.4f, 2.2f);
        put(staffC, "finial", -0.9f, -66.0f, -0.9f, 1.8f, 3.8f, 1.8f);
        put(staffC, "pendant", -2.0f, -47.0f, -0.5f, 1.0f, 2.0f, 1.0f);
        put(staffC, "pendant", 1.0f, -46.4f, -0.5f, 1.0f, 2.0f, 1.0f);
        // Staff offset into the hand.
        PartDefinition staff = rightHand.m_171599_(
                "staff", staffC, PartPose.m_171423_(0.0f, 1.4F, -0.30f, STAFF_REST_X, 0.0f, 0.0f));
        // The right side (s = -1) is built first and named with r, then the left side with l.
        for (float s : new float[] {-1f, 1f}) {
            String side = s > 0 ? "l" : "r";
            float[][] pts = loopSide(s);
            for (int i = 0; i < 4; i++) {
                float dx = pts[i + 1][0] - pts[i][0];
                float dy = pts[i + 1][1] - pts[i][1];
                // Segment length plus 0.3 of overlap. For the right side, segment 0 has dx -2.4
                // and dy -2.1, giving len 3.19 + 0.3 ≈ 3.49.
                float len = Mth.m_14116_(dx * dx + dy * dy) + 0.3f;
                // Each rail grows up (-y) from point i. A roll of atan2(dx, -dy) turns that axis
                // onto the segment toward point i + 1; for the right side's segment 0 this is
                // about -0.85.
                staff.m_171599_(
                        "rail_" + side + i,
                        put(cubes(), "rail", -0.4f, -len, -0.4f, 0.8f, len, 0.8f),
                        PartPose.m_171423_(pts[i][0], pts[i][1], 0.0f, 0.0f, 0.0f, (float) Math.atan2(dx, -dy)));
            }
            // Five tines along the loop, leaning out less toward the top,
            // each with a tip bent back.
            float[] along = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f};
            float[] roll = {1.25f, 1.05f, 0.85f, 0.65f, 0.45f};
            float[] len = {2.0f, 2.8f, 3.3f, 2.9f, 2.2f};
            for (int i = 0; i < along.length; i++) {
                // along splits into a segment index k and a fraction f. For example, 1.5 gives k =
                // 1 and f = 0.5, the midpoint between pts[1] and pts[2]; on the right side that is
                // (-2.9, -54.2).
                int k = (int) along[i];
                float f = along[i] - k;
                // With along at most 3.0, k stays below 4. The check only keeps pts[k + 1] in
                // range if k reached the last point.
                float rx = pts[k][0] + (k < 4 ? (pts[k + 1][0] - pts[k][0]) * f : 0f);
                float ry = pts[k][1] + (k < 4 ? (pts[k + 1][1] - pts[k][1]) * f : 0f);
                PartDefinition t = staff.m_171599_(
                        "tine_" + side + i,
                        put(cubes(), "tine", -0.3f, -len[i], -0.3f, 0.6f, len[i], 0.6f),
                        PartPose.m_171423_(rx, ry, 0.0f, 0.0f, 0.0f, roll[i] * s));
                // The tip pivots 0.2 short of the tine's top and is 0.85 of its length. Its -0.55
                // × s roll bends it back against the tine's outward roll.
                t.m_171599_(
                        "tine_" + side + i + "_tip",
                        put(cubes(), "tine_tip", -0.25f, -len[i] * 0.85f, -0.25f, 0.5f, len[i] * 0.85f, 0.5f),
                        PartPose.m_171423_(0.0f, -len[i] + 0.2f, 0.0f, 0.0f, 0.0f, -0.55f * s));
            }
            // Iron rings hung on the loop, drifted by the cloth rigging.
            staff.m_171599_(
                    "ring_" + side + "0",
                    put(cubes(), "iron_ring", -1.3f, 0f, -0.15f, 2.6f, 2.6f, 0.3f),
                    PartPose.m_171423_(pts[1][0] * 0.9f, pts[1][1], 0.45f, 0.0f, 0.0f, 0.15f * s));
            // This ring sits at pts[2], with its x pulled in to 0.95, and 0.45 behind the loop
            // plane. The first ring sits at pts[1], with its x at 0.9, and 0.45 in front, so the
            // pair hang on opposite faces of the rail.
            staff.m_171599_(
                    "ring_" + side + "1",
                    put(cubes(), "iron_ring", -1.2f, 0f, -0.15f, 2.4f, 2.4f, 0.3f),
                    PartPose.m_171423_(pts[2][0] * 0.95f, pts[2][1], -0.45f, 0.0f, 0.3f * s, -0.1f * s));
        }
        // Three coin strings below the loops; the middle one hangs further back.
        float[] xs = {-2.4f, 0f, 2.4f};
        // The strings hang down 9 units from y -51, just above the loop's lowest point at -50.5.
        // The middle string sits at z 0.9, behind the outer two at -0.5.
        for (int i = 0; i < 3; i++) {
            staff.m_171599_(
                    "coins_" + i,
                    put(cubes(), "coins", -0.9f, 0f, -0.2f, 1.8f, 9f, 0.4f),
                    PartPose.m_171423_(xs[i], -51.0F, i == 1 ? 0.9f : -0.5f, 0.0f, 0.0f, 0.0f));
        }
    }

    /** Short bare legs: thigh, shin, foot with claws. */
    private static void leg(PartDefinition whole, String name, float s) {
        // Same mirroring rule as the arms: s = 1 is the left leg and gets mirrored textures.
        boolean mirror = s > 0;
        PartDefinition thigh = whole.m_171599_(
                name + "_thigh",
                put(cubes(), "thigh", -1.5f, -0.5f, -1.5f, 3.0f, 14.0f, 3.0f, mirror),
                PartPose.m_171423_(2.6f * s, 1.5f, 0.0f, -0.60f, -0.08f * s, -0.05f * s));
        PartDefinition shin = thigh.m_171599_(
                name + "_shin",
                put(cubes(), "shin", -1.3f, 0.0f, -1.3f, 2.6f, 13.0f, 2.6f, mirror),
                PartPose.m_171423_(0.0f, 13.2f, 0.0f, 1.10f, 0.0f, 0.0f));
        CubeListBuilder foot = cubes();
        put(foot, "foot", -1.5f, -0.3f, -4.2f, 3.0f, 1.6f, 5.0f, mirror);
        put(foot, "claws", -1.5f, 0.3f, -5.4f, 3.0f, 1.0f, 1.4f, mirror);
        // The pitches -0.60, 1.10 and -0.50 sum to zero, so the foot ends level with whole. The
        // foot's yaw and roll of 0.08 × s and 0.05 × s roughly undo the thigh's -0.08 × s and
        // -0.05 × s.
        shin.m_171599_(
                name + "_foot",
                foot,
                PartPose.m_171423_(0.0f, 12.2f, 0.0f, -0.50f, 0.08f * s, 0.05f * s));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(
            CloudyMistEntity boss, float limb, float limbAmount, float ageInTicks, float headYaw, float headPitch) {
        // Runs m_233569_ on every part before any posing. The += adjustments below add onto this
        // per-frame baseline.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks minus the boss's f_19797_ field. This value feeds both BossAnimator and
        // actionAge.
        float partial = ageInTicks - boss.f_19797_;
        BossAnimator.animate(this, boss, partial, CloudyMistClips::clip, 4f);

        float entry = boss.actionAge(partial);
        int action = boss.getAction();
        // Idle and alive: walk cycle, head look and the side faces' drift.
        if (action == 0 && boss.f_20919_ == 0) {
            // Ramps from 0 to 1 over the first 6 units of the action's age, so the look and drift
            // fade in. For example, an entry of 3 gives 0.5.
            float ease = Mth.m_14036_(entry / 6f, 0f, 1f);
            m_267799_(CloudyMistClips.WALK, limb, limbAmount, 1.6f, 2.0f);
            // Yaw is clamped to ±40 and pitch to ±25, then scaled by Mth.f_14183_. Pitch is also
            // halved, and both are multiplied by ease.
            head.f_104204_ += Mth.m_14036_(headYaw, -40f, 40f) * Mth.f_14183_ * ease;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * Mth.f_14183_ * 0.5f * ease;
            // The two side faces use different rates and phases so they do not drift in step.
            face2.f_104204_ += 0.18f * ease * Mth.m_14031_(ageInTicks * 0.05f + 1.0f);
            face3.f_104204_ += 0.20f * ease * Mth.m_14031_(ageInTicks * 0.043f + 2.6f);
        }

        // Runs for every action and after the animator, so the cloth reads whatever body and whole
        // pitch the clip produced.
        cloth(ageInTicks, limbAmount);
    }

    /**
     * Idle cloth sway: the capes hang against the body's lean and stir with
     * a slow breath and the walk, coins and rings jitter on their own
     * phases, and the tail swishes along its length.
     */
    private void cloth(float ageInTicks, float amount) {
        // Total pitch of the body chain, taking the two parts' x rotations as a simple sum.
        float lean = body.f_104203_ + whole.f_104203_;
        // Two sines at rates 0.08 and 0.21, so the breath is at most 0.07 either way and does not
        // repeat on a short cycle.
        float breath = 0.05f * Mth.m_14031_(ageInTicks * 0.08f) + 0.02f * Mth.m_14031_(ageInTicks * 0.21f);
        // limbAmount clamped to 0..1, giving at most 0.30.
        float walk = 0.30f * Mth.m_14036_(amount, 0f, 1f);
        // The cape swings against any lean beyond the rest lean.
        float swing = Mth.m_14036_(lean - BODY_LEAN, -1f, 1.4f);
        // If the clip leaves both whole and body at their layer pitch, swing is 0. If the body
        // pitches 0.5 further forward, swing is 0.5 and the cape pitch drops by 0.425, less breath
        // and walk. Breath and walk push the cape the opposite way from swing.
        cape.f_104203_ -= 0.85f * swing - breath - 0.4f * walk;
        // Side capes and front flaps follow the same hang with less breath.
        capeLeft.f_104203_ -= 0.80f * swing - breath * 0.6f;
        capeRight.f_104203_ -= 0.80f * swing - breath * 0.6f;
        // Opposite signs make the two side capes flare together with the breath.
        capeLeft.f_104205_ -= breath * 0.5f;
        capeRight.f_104205_ += breath * 0.5f;
        // For the flaps, walk enters with the opposite sign to the cape's. At full limbAmount it
        // adds 0.09 against the cape's 0.12.
        flapLeft.f_104203_ -= 0.85f * swing - breath * 0.8f + walk * 0.3f;
        flapRight.f_104203_ -= 0.85f * swing - breath * 0.8f + walk * 0.3f;
        // Coins jitter on their own phases.
        for (int i = 0; i < coins.length; i++) {
            // Phase offsets of 1.7 × i on roll and i on pitch keep the three strings out of step.
            coins[i].f_104205_ += 0.12f * Mth.m_14031_(ageInTicks * 0.15f + i * 1.7f);
            coins[i].f_104203_ += 0.08f * Mth.m_14031_(ageInTicks * 0.11f + i);
        }
        // Iron rings drift on the loops.
        for (int i = 0; i < rings.length; i++) {
            // Phases step by 2.1 on roll and 1.3 on pitch per ring, in the r0, r1, l0, l1 order.
            rings[i].f_104205_ += 0.10f * Mth.m_14031_(ageInTicks * 0.13f + i * 2.1f);
            rings[i].f_104203_ += 0.12f * Mth.m_14031_(ageInTicks * 0.09f + i * 1.3f);
        }
        // The tail swishes, each segment lagging and swinging wider.
        float swish = Mth.m_14031_(ageInTicks * 0.06f);
        // Each segment lags the one before by 0.7 in phase and swings 0.05 wider. Because children
        // inherit their parents' yaw, the tip moves the most.
        tail.f_104204_ += 0.15f * swish;
        tail2.f_104204_ += 0.20f * Mth.m_14031_(ageInTicks * 0.06f - 0.7f);
        tail3.f_104204_ += 0.25f * Mth.m_14031_(ageInTicks * 0.06f - 1.4f);
        tail4.f_104204_ += 0.30f * Mth.m_14031_(ageInTicks * 0.06f - 2.1f);
    }

    @Override
    public void m_7695_(
            PoseStack p, VertexConsumer v, int light, int overlay, float red, float green, float blue, float alpha) {
        // The incoming color is scaled by the tint fields before the whole tree from root is
        // drawn.
        root.m_104306_(p, v, light, overlay, red * tintR, green * tintG, blue * tintB, alpha * tintA);
    }

    /**
     * Maps a point given in the last part's local model units (1/16 block)
     * through the root and the given part chain, using the parts' current
     * poses, into model space in blocks.
     */
    Vector3f pointOn(Vector3f body, ModelPart... chain) {
        // A fresh stack starts the transform, so the result is in model space rather than world
        // space.
        PoseStack p = new PoseStack();
        // Root comes first, then each listed part in order. The chain must run parent to child
        // without gaps, because only the listed parts' transforms are applied. Poses change during
        // m_6973_, so the result depends on when this is called.
        root.m_104299_(p);
        for (ModelPart part : chain) {
            part.m_104299_(p);
        }
        // The point is scaled to blocks before the transform; for example, CROWN_UP's -56.5
        // becomes -3.53125.
        return p.m_85850_().m_252922_().transformPosition(new Vector3f(body).mul(1.0f / 16.0f));
    }

    /** A point in front of face 2 (1) or face 3 (2), the staff's crown (3), or else the head. */
    Vector3f facePoint(int face) {
        // Every case lists each ancestor from whole down to the target part, matching the
        // hierarchy built in createLayer.
        return switch (face) {
            case 1 -> pointOn(new Vector3f(0.0f, 0.0f, -4.8f), whole, body, face2);
            case 2 -> pointOn(new Vector3f(0.0f, 0.0f, -5.0f), whole, body, face3);
            // This is CROWN_UP above the staff origin, between the loop points at y -55.8 and
            // -59.4. The staff's own STAFF_REST_X tilt is included through the chain.
            case 3 ->
                pointOn(
                        new Vector3f(0.0f, -CROWN_UP, 0.0f),
                        whole,
                        body,
                        rightArm,
                        rightForearm,
                        rightHand,
                        staff);
            default -> pointOn(new Vector3f(0.0f, -4.0f, -3.8f), whole, body, head);
        };
    }

    /** A point just past the left hand. */
    Vector3f castingHand() {
        // Three units down the hand's local y, past the 2.4-high palm box and among the fingers,
        // which reach to 5.5.
        return pointOn(new Vector3f(0.0f, 3.0f, 0.0f), whole, body, leftArm, leftForearm, leftHand);
    }
}
