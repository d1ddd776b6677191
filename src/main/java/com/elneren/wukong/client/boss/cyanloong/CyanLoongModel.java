/*
 * Builds and animates a humanoid dragon boss model. createLayer lays out a part tree on a 256×64
 * texture: torso, a head with whiskers and antlers, arms with a sword and a fishing rod, legs, a
 * six-segment tail and crossed flat "coral" planes. The constructor looks the same part names back
 * up into fields, so the two must stay in step. Each frame m_6973_ resets every part and plays
 * either the death clip or the action clips, then adds procedural offsets; hangingThings runs last
 * because it reads the already-animated torso and thigh angles. The
 * toChest/toSword/toLeftHand/toHead helpers replay parent transforms onto a PoseStack, and
 * renderSwordGlow redraws the sword.
 */
package com.elneren.wukong.client.boss.cyanloong;

import com.elneren.wukong.boss.cyanloong.CyanLoongEntity;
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
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public class CyanLoongModel extends HierarchicalModel<CyanLoongEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "cyan_loong"), "main");

    public static final float SCALE = 2.0F;

    /**
     * Degrees-to-radians factor. The pose helper and the look-at clamps in degrees go through it,
     * e.g. 90 * DEG ≈ 1.5708.
     */
    static final float DEG = (float) (Math.PI / 180.0);

    /**
     * Lets the layer code write rotations in degrees, which are converted to radians before
     * building the pose.
     */
    private static PartPose pose(float x, float y, float z, float xDeg, float yDeg, float zDeg) {
        return PartPose.m_171423_(x, y, z, xDeg * DEG, yDeg * DEG, zDeg * DEG);
    }

    private static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    private static CubeDeformation grow(float amount) {
        return new CubeDeformation(amount);
    }

    /**
     * Number of serrations placed along the sword. With spacing 2.4 starting at 3.0, the last
     * tooth (i = 6) sits at y 17.4, below blade_tip at 20.5.
     */
    static final int TEETH = 7;

    private final ModelPart root;

    public final ModelPart whole;
    public final ModelPart hips;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart neck;
    public final ModelPart head;
    public final ModelPart jaw;
    public final ModelPart rightArm;
    public final ModelPart rightForearm;
    public final ModelPart rightHand;
    public final ModelPart sword;
    public final ModelPart rod;        // 钓竿（与 sword 互斥显示）
    public final ModelPart leftArm;
    public final ModelPart leftForearm;
    public final ModelPart leftHand;
    private final ModelPart rightThigh;
    private final ModelPart leftThigh;
    private final ModelPart panel;
    private final ModelPart apron;
    private final ModelPart skirtBack;
    private final ModelPart skirtR;
    private final ModelPart skirtL;
    private final ModelPart cloakBack;
    private final ModelPart cloakLow;
    private final ModelPart cloakFront;
    private final ModelPart cloakFrontLow;
    private final ModelPart line;      // 鱼线（保持竖直下垂）
    private final ModelPart beard;
    /**
     * Filled as side * 3 + joint: indices 0–2 are the right chain and 3–5 the left, root to tip.
     * hangingThings relies on this order to pick side and joint.
     */
    private final ModelPart[] whiskers = new ModelPart[6];
    /**
     * Ordered from the segment attached to whole (index 0) to the last nested segment (index 5).
     */
    private final ModelPart[] tail = new ModelPart[6];

    /**
     * Every lookup below uses a name created in createLayer under the same parent, so renaming or
     * re-parenting a part there must be mirrored here.
     */
    public CyanLoongModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.hips = whole.m_171324_("hips");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.neck = chest.m_171324_("neck");
        this.head = neck.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.sword = rightHand.m_171324_("sword");
        this.rod = rightHand.m_171324_("rod");
        this.line = rod.m_171324_("line");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
        this.panel = hips.m_171324_("panel");
        this.apron = hips.m_171324_("apron");
        this.skirtBack = hips.m_171324_("skirt_back");
        this.skirtR = hips.m_171324_("skirt_r");
        this.skirtL = hips.m_171324_("skirt_l");
        this.cloakBack = chest.m_171324_("cloak_back");
        this.cloakLow = cloakBack.m_171324_("cloak_low");
        this.cloakFront = chest.m_171324_("cloak_front");
        this.cloakFrontLow = cloakFront.m_171324_("cloak_front_low");
        this.beard = head.m_171324_("beard");
        // The three whisker joints are nested (1 → 2 → 3), so each lookup uses the previous joint
        // as its parent.
        String[] whiskerSide = {"r", "l"};
        for (int s = 0; s < 2; s++) {
            ModelPart parent = head.m_171324_("whisker_" + whiskerSide[s] + "1");
            whiskers[s * 3] = parent;
            whiskers[s * 3 + 1] = parent.m_171324_("whisker_" + whiskerSide[s] + "2");
            whiskers[s * 3 + 2] = whiskers[s * 3 + 1].m_171324_("whisker_" + whiskerSide[s] + "3");
        }
        // Each tail segment is a child of the one before it, so the walk descends one level per
        // step and skips the lookup after the sixth, which has no tailN child.
        ModelPart cur = whole.m_171324_("tail1");
        for (int i = 0; i < tail.length; i++) {
            tail[i] = cur;
            if (i < tail.length - 1) {
                cur = cur.m_171324_("tail" + (i + 2));
            }
        }
    }

    /**
     * 十字片：一张平面片加一张绕 y 轴转 90° 的副片（UV 镜像相反），共用同一枢轴。
     */
    private static PartDefinition coral(PartDefinition parent, String name, String r,
                                         float vSpan, float uSpan, PartPose pose, boolean left) {
        // The main plane and its "_x" twin form a cross. The twin is a child at zero offset, so
        // both turn around the same pivot, and its UV mirror flag is inverted so the two faces
        // read opposite ways.
        PartDefinition part = parent.m_171599_(name,
                CyanLoongUv.box(cubes(), r, -vSpan / 2F, -uSpan, 0F, CubeDeformation.f_171458_, left),
                pose);
        part.m_171599_(name + "_x",
                CyanLoongUv.box(cubes(), r, -vSpan / 2F, -uSpan, 0F, CubeDeformation.f_171458_, !left),
                pose(0F, 0F, 0F, 0F, 90F, 0F));
        return part;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Boxes with zero deformation. grow() and explicit CubeDeformation values are used where a
        // box must swell or shrink slightly.
        final CubeDeformation NONE = CubeDeformation.f_171458_;

        // Everything else hangs off this part, so rotating or moving it carries the whole body.
        // Its y of 8.2 is the base height of the hip pivot.
        PartDefinition whole = root.m_171599_("whole", cubes(),
                PartPose.m_171423_(0F, 8.2F, 0F, 0F, 0F, 0F));

        // ===== 躯干：盆骨段 → 腹部 → 胸腔 =====
        CubeListBuilder b = cubes();
        CyanLoongUv.box(b, "pelvis", -3.5F, -1.5F, -2.5F, NONE);
        CyanLoongUv.box(b, "belt", -4.0F, -2.6F, -3.0F, grow(0.25F));
        CyanLoongUv.box(b, "belt_disc", -1.5F, -2.7F, -3.9F, NONE);
        // The pelvis, belt and belt disc share one builder so they render as one part. The panel
        // and skirt plates are added as separate children so they can be swung on their own in
        // hangingThings.
        PartDefinition hips = whole.m_171599_("hips", b, pose(0F, 0F, 0F, 0F, 0F, 0F));
        // 护裆与裙甲：前片、围裙、后片与左右侧片
        hips.m_171599_("panel",
                CyanLoongUv.box(cubes(), "panel", -1.5F, 0F, -0.5F, new CubeDeformation(0F, 0F, -0.2F)),
                pose(0F, 0.3F, -3.6F, -4.0F, 0F, 0F));
        hips.m_171599_("apron", CyanLoongUv.box(cubes(), "apron", -4.0F, 0F, -0.5F, NONE),
                pose(0F, 0.5F, -2.9F, -6.0F, 0F, 0F));
        hips.m_171599_("skirt_back", CyanLoongUv.box(cubes(), "skirt_back", -3.5F, 0F, -0.5F, NONE),
                pose(0F, 0.5F, 2.7F, 8.0F, 0F, 0F));
        hips.m_171599_("skirt_r", CyanLoongUv.box(cubes(), "skirt_side", -0.5F, 0F, -2.5F, NONE),
                pose(-3.9F, 0.5F, 0F, 0F, 0F, 8F));
        // The left skirt plate reuses the "skirt_side" UV with the mirror flag. The pivot x (±3.9)
        // and roll (±8°) are negated from the right plate.
        hips.m_171599_("skirt_l", CyanLoongUv.box(cubes(), "skirt_side", -0.5F, 0F, -2.5F, NONE, true),
                pose(3.9F, 0.5F, 0F, 0F, 0F, -8F));

        PartDefinition body = whole.m_171599_("body",
                CyanLoongUv.box(cubes(), "abdomen", -3.0F, -5.0F, -2.5F, NONE),
                pose(0F, -0.8F, 0.3F, 10F, 0F, 0F));

        b = cubes();
        CyanLoongUv.box(b, "ribcage", -5.0F, -5.0F, -3.0F, NONE);
        CyanLoongUv.box(b, "traps", -5.5F, -6.2F, -2.3F, NONE);
        // Chest is nested under body (10° lean), and chest adds 12° more. This 22° sum is the
        // resting lean that hangingThings subtracts as restLean.
        PartDefinition chest = body.m_171599_("chest", b, pose(0F, -4.6F, 0F, 12F, 0F, 0F));
        coral(chest, "chest_coral", "chest_coral", 8F, 8F, pose(0F, -1.2F, -3.1F, -8F, 0F, 0F), false);
        // 披风：肩披 + 后幅(含下摆) + 前幅(含下摆)，后/前幅直接挂在胸腔上
        chest.m_171599_("cloak",
                CyanLoongUv.box(cubes(), "cloak_shoulder", -3.0F, -0.8F, -3.5F, grow(0.2F)),
                pose(-4.4F, -6.0F, 0.0F, 0F, 0F, 10F));
        // The back and front cloak panels are separate children of chest with their own lower hems
        // as grandchildren. hangingThings drives them independently.
        PartDefinition cloakBack = chest.m_171599_("cloak_back",
                CyanLoongUv.box(cubes(), "cloak_back", -4.5F, 0F, -0.5F, NONE),
                pose(-0.8F, -6.0F, 3.1F, 4F, 0F, 0F));
        cloakBack.m_171599_("cloak_low", CyanLoongUv.box(cubes(), "cloak_low", -5.0F, 0F, -0.5F, NONE),
                pose(0F, 10.6F, 0F, -16F, 0F, 0F));
        PartDefinition cloakFront = chest.m_171599_("cloak_front",
                CyanLoongUv.box(cubes(), "cloak_front", -2.0F, 0F, -0.5F, NONE),
                pose(-3.4F, -6.0F, -3.3F, -24F, 0F, 4F));
        cloakFront.m_171599_("cloak_front_low", CyanLoongUv.box(cubes(), "cloak_front_low", -2.5F, 0F, -0.5F, NONE),
                pose(0F, 11.6F, 0F, 2F, 0F, 0F));

        // ===== 颈 / 头 =====
        PartDefinition neck = chest.m_171599_("neck",
                CyanLoongUv.box(cubes(), "neck", -2.0F, -4.0F, -2.0F, NONE),
                pose(0F, -5.6F, -1.6F, -40F, 0F, 0F));
        b = cubes();
        CyanLoongUv.box(b, "skull", -3.0F, -5.0F, -3.0F, NONE);
        CyanLoongUv.box(b, "brow", -3.5F, -4.4F, -3.7F, NONE);
        CyanLoongUv.box(b, "snout", -2.0F, -2.8F, -7.8F, NONE);
        CyanLoongUv.box(b, "nose", -2.5F, -3.2F, -9.4F, NONE);
        // The slightly negative deformation keeps the upper teeth just inside the surrounding
        // snout surfaces.
        CyanLoongUv.box(b, "teeth_up", -2.0F, 0.2F, -8.6F, new CubeDeformation(-0.05F));
        CyanLoongUv.box(b, "eye", -3.1F, -3.5F, -3.5F, grow(0.0F));
        // The second eye uses the same UV mirrored and is offset by +5.2 in x from the first,
        // placing the two symmetrically about the head's centre line.
        CyanLoongUv.box(b, "eye", 2.1F, -3.5F, -3.5F, grow(0.0F), true);
        // Head is a child of neck, which is a child of chest. A head yaw therefore adds to any
        // neck yaw, which the look-at code splits 0.4/0.6 between them.
        PartDefinition head = neck.m_171599_("head", b, pose(0F, -3.6F, -0.6F, 23F, 0F, 0F));

        // ===== 额甲 =====
        head.m_171599_("brow_r", CyanLoongUv.box(cubes(), "brow_side", -3.0F, -0.5F, -1.0F, grow(0.1F)),
                pose(-0.2F, -4.0F, -3.4F, 0F, 0F, 16F));
        head.m_171599_("brow_l", CyanLoongUv.box(cubes(), "brow_side", 0.0F, -0.5F, -1.0F, grow(0.1F), true),
                pose(0.2F, -4.0F, -3.4F, 0F, 0F, -16F));

        // ===== 下颌：颌骨 + 下齿 =====
        b = cubes();
        CyanLoongUv.box(b, "jaw", -2.0F, 0F, -5.2F, NONE);
        CyanLoongUv.box(b, "teeth_low", -2.0F, -0.8F, -5.0F, grow(-0.1F));
        head.m_171599_("jaw", b, pose(0F, 0.4F, -2.6F, 8F, 0F, 0F));

        // ===== 口须、龙角、鬃毛 =====
        for (int s = 0; s < 2; s++) {
            float side = s == 0 ? -1F : 1F;
            String sn = s == 0 ? "r" : "l";
            boolean bk = s == 1;
            // Each whisker joint hangs 3.6 below its parent and shrinks a little more (-0.25,
            // -0.28, -0.32), so the chain tapers toward the tip.
            PartDefinition w1 = head.m_171599_("whisker_" + sn + "1", CyanLoongUv.box(cubes(), "whisker", -0.5F, 0F, -0.5F, grow(-0.25F)),
                    pose(2.5F * side, -1.8F, -8.8F, -30F, 0F, -55F * side));
            PartDefinition w2 = w1.m_171599_("whisker_" + sn + "2", CyanLoongUv.box(cubes(), "whisker", -0.5F, 0F, -0.5F, grow(-0.28F)),
                    pose(0F, 3.6F, 0F, 20F, 0F, 18F * side));
            w2.m_171599_("whisker_" + sn + "3", CyanLoongUv.box(cubes(), "whisker", -0.5F, 0F, -0.5F, grow(-0.32F)),
                    pose(0F, 3.6F, 0F, 25F, 0F, 25F * side));

            // 龙角：角根 + 上段，共四根分枝
            PartDefinition antler = head.m_171599_("antler_" + sn, CyanLoongUv.box(cubes(), "antler_base", -1.0F, -4.0F, -1.0F, grow(-0.15F), bk),
                    pose(1.7F * side, -4.8F, -1.0F, -14F, 0F, 12F * side));
            antler.m_171599_("tine_" + sn + "0", CyanLoongUv.box(cubes(), "tine", -0.5F, -3.0F, -0.5F, NONE, bk),
                    pose(0F, -2.6F, 0F, -10F, 0F, 55F * side));
            PartDefinition aU = antler.m_171599_("antler_" + sn + "_up", CyanLoongUv.box(cubes(), "antler_up", -0.5F, -5.0F, -0.5F, NONE, bk),
                    pose(0F, -3.7F, 0F, 8F, 0F, -10F * side));
            aU.m_171599_("tine_" + sn + "1", CyanLoongUv.box(cubes(), "tine", -0.5F, -3.0F, -0.5F, NONE, bk),
                    pose(0F, -1.8F, 0F, 0F, 0F, 50F * side));
            aU.m_171599_("tine_" + sn + "2", CyanLoongUv.box(cubes(), "tine", -0.5F, -3.0F, -0.5F, NONE, bk),
                    pose(0F, -3.4F, 0F, -40F, 0F, -35F * side));
            aU.m_171599_("tine_" + sn + "3", CyanLoongUv.box(cubes(), "tine", -0.5F, -3.0F, -0.5F, NONE, bk),
                    pose(0F, -4.7F, 0F, 25F, 0F, 20F * side));

            coral(antler, "crown_" + sn, "crown", 8F, 9F, pose(0F, -1.5F, 0F, 0F, 20F * side, 0F), bk);
            coral(head, "mane_" + sn, "mane", 7F, 7F, pose(2.8F * side, -3.4F, -1.0F, -10F, -50F * side, 35F * side), bk);
            // The cheek tufts pass the inverse mirror flag (!bk), so their crossed planes face
            // opposite to the mane on the same side.
            coral(head, "cheek_" + sn, "mane", 7F, 7F, pose(2.6F * side, -0.6F, -3.0F, 20F, -30F * side, 75F * side), !bk);
        }
        // 头顶鬃毛
        coral(head, "mane_top", "mane", 7F, 7F, pose(0F, -4.8F, -0.4F, -25F, 0F, 0F), false);
        // 下巴长髯，翻转 180° 朝下
        coral(head, "beard", "beard", 7F, 9F, pose(0F, 1.6F, -4.6F, -20F, 0F, 180F), false);

        // ===== 手臂 =====
        for (int s = 0; s < 2; s++) {
            float side = s == 0 ? -1F : 1F;
            String sn = s == 0 ? "right" : "left";
            boolean bk = s == 1;
            b = cubes();
            CyanLoongUv.box(b, "shoulder", -2.0F, -2.0F, -2.0F, NONE, bk);
            CyanLoongUv.box(b, "upper_arm", -1.5F, 0F, -1.5F, grow(-0.1F), bk);
            PartDefinition arm = chest.m_171599_(sn + "_arm", b,
                    pose(5.5F * side, -5.0F, 0F, -6F, 0F, -10F * side));
            coral(arm, sn + "_shoulder_coral", "shoulder_coral", 7F, 7F, pose(0.6F * side, -1.0F, 0F, 0F, 0F, 30F * side), bk);

            PartDefinition forearm = arm.m_171599_(sn + "_forearm", CyanLoongUv.box(cubes(), "forearm", -1.5F, 0F, -1.5F, grow(-0.2F), bk),
                    pose(0F, 7.6F, 0F, -14F, 0F, 0F));
            coral(forearm, sn + "_arm_coral", "arm_coral", 5F, 7F, pose(1.2F * side, 4.8F, 0.3F, 10F, 0F, 28F * side), bk);

            b = cubes();
            CyanLoongUv.box(b, "hand", -1.5F, 0F, -1.5F, grow(-0.1F), bk);
            CyanLoongUv.box(b, "fingers", -1.5F, 2.4F, -2.0F, NONE, bk);
            PartDefinition hand = forearm.m_171599_(sn + "_hand", b,
                    pose(0F, 6.8F, 0F, 0F, 0F, 0F));

            if (s == 0) {
                // ===== 右手：剑 =====
                b = cubes();
                CyanLoongUv.box(b, "pommel", -1.0F, -6.0F, -1.0F, grow(-0.2F));
                CyanLoongUv.box(b, "grip", -0.5F, -4.5F, -0.5F, grow(0.05F));
                CyanLoongUv.box(b, "guard", -1.0F, 0.5F, -2.0F, NONE);
                CyanLoongUv.box(b, "gem", -1.0F, 0.5F, -0.5F, grow(0.12F));
                CyanLoongUv.box(b, "blade", -0.5F, 1.5F, -1.5F, new CubeDeformation(-0.2F, 0F, -0.1F));
                // The sword is pitched -75° in the hand. The BLADE_* points below are given in
                // this part's local frame, before that pitch is applied by the parent chain.
                PartDefinition sword = hand.m_171599_("sword", b,
                        pose(0F, 1.6F, -0.4F, -75F, 0F, 0F));
                // 剑刃一侧的锯齿
                for (int i = 0; i < TEETH; i++) {
                    sword.m_171599_("tooth" + i,
                            CyanLoongUv.box(cubes(), "tooth", -0.5F, 0F, 0F, new CubeDeformation(-0.25F, 0F, -0.2F)),
                            pose(0F, 3.0F + i * 2.4F, 1.0F, -35F, 0F, 0F));
                }
                sword.m_171599_("blade_tip",
                        CyanLoongUv.box(cubes(), "blade_tip", -0.5F, 0F, -1.5F, new CubeDeformation(-0.2F, 0F, -0.1F)),
                        pose(0F, 20.5F, 0F, 0F, 0F, 0F));

                // 钓竿与鱼线，和剑握在同一只手上
                PartDefinition rod = hand.m_171599_("rod",
                        CyanLoongUv.box(cubes(), "rod", -0.5F, -3.0F, -0.5F, grow(-0.25F)),
                        pose(0F, 1.6F, -0.4F, -60F, 0F, 0F));
                // The line hangs 26.5 below the rod pivot and is re-aimed each frame in
                // hangingThings so it points straight down.
                rod.m_171599_("line", CyanLoongUv.box(cubes(), "line", -0.5F, 0F, 0F, NONE),
                        pose(0F, 26.5F, 0F, 0F, 0F, 0F));
            }
        }

        // ===== 腿 =====
        for (int s = 0; s < 2; s++) {
            float side = s == 0 ? -1F : 1F;
            String sn = s == 0 ? "right" : "left";
            boolean bk = s == 1;
            // The thigh rests at -25° pitch. The 0.43633232 constant in hangingThings is this
            // angle in radians, used to measure swing away from rest.
            PartDefinition thigh = whole.m_171599_(sn + "_thigh", CyanLoongUv.box(cubes(), "thigh", -2.0F, -0.5F, -2.0F, grow(-0.1F), bk),
                    pose(2.6F * side, 0.6F, 0.2F, -25F, 0F, -3F * side));
            PartDefinition shin = thigh.m_171599_(sn + "_shin", CyanLoongUv.box(cubes(), "shin", -1.5F, 0F, -1.5F, grow(-0.2F), bk),
                    pose(0F, 6.2F, -0.4F, 55F, 0F, 0F));
            PartDefinition foot = shin.m_171599_(sn + "_foot", CyanLoongUv.box(cubes(), "foot", -1.0F, 0F, -1.0F, grow(0.15F), bk),
                    pose(0F, 6.4F, 0F, -40F, 0F, 3F * side));
            b = cubes();
            CyanLoongUv.box(b, "toes", -2.0F, -0.5F, -3.6F, NONE, bk);
            CyanLoongUv.box(b, "toe_claws", -2.0F, -0.4F, -4.6F, NONE, bk);
            foot.m_171599_(sn + "_toes", b,
                    pose(0F, 3.8F, 0F, 10F, 0F, 0F));
        }

        // ===== 尾：六节逐级相连，末端挂尾簇 =====
        PartDefinition lastTail = whole;
        // Per-segment tables, one entry per tail segment: vHalf is the half width/height of the
        // box, uExtra its deformation, uPose the z distance from the previous segment's pivot and
        // xPose the pitch in degrees. Segment 0 ignores uPose and gets its own pivot on whole.
        float[] vHalf = {2.0F, 2.0F, 1.5F, 1.5F, 1.0F, 1.0F};
        float[] uExtra = {-0.1F, -0.4F, 0.0F, -0.3F, 0.0F, -0.2F};
        float[] uPose = {0.0F, 5.5F, 5.5F, 5.5F, 4.7F, 4.7F};
        float[] xPose = {-45F, -10F, 15F, 15F, 12F, 10F};
        String[] tn = {"tail1", "tail2", "tail3", "tail4", "tail5", "tail6"};
        for (int i = 0; i < 6; i++) {
            PartPose at = i == 0 ? pose(0F, -0.6F, 2.4F, xPose[0], 0F, 0F)
                    : pose(0F, 0F, uPose[i], xPose[i], 0F, 0F);
            // lastTail is advanced to the new part each step, which is what nests segment i + 1
            // inside segment i.
            lastTail = lastTail.m_171599_("tail" + (i + 1),
                    CyanLoongUv.box(cubes(), tn[i], -vHalf[i], -vHalf[i], 0F, grow(uExtra[i])),
                    at);
        }
        // After the loop lastTail is the sixth segment, so the tuft and its two crossed coral
        // planes attach at the tail's tip.
        lastTail.m_171599_("tail_tuft", CyanLoongUv.box(cubes(), "tail_tuft", -1.0F, -1.0F, 0F, NONE),
                pose(0F, 0F, 4.2F, 0F, 0F, 0F));
        coral(lastTail, "tuft", "tuft", 6F, 8F, pose(0F, 0F, 4.6F, -90F, 0F, 0F), false);
        // A second cross rotated 45° in roll with mirrored UVs, so the tuft shows four planes
        // around the tail axis.
        coral(lastTail, "tuft_b", "tuft", 6F, 8F, pose(0F, 0F, 4.6F, -90F, 0F, 45F), true);

        return LayerDefinition.m_171565_(mesh, 256, 64);
    }

    /** 剑身上的参考点（sword 局部坐标） */
    static final Vector3f BLADE_MID = new Vector3f(0F, 11F, 0F);
    /**
     * Points on the sword's local y axis at its base, middle and tip. The blade_tip part begins at
     * y 20.5, so y 24 lies past its pivot.
     */
    static final Vector3f BLADE_TIP = new Vector3f(0F, 24F, 0F);
    static final Vector3f BLADE_BASE = new Vector3f(0F, 2F, 0F);

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(CyanLoongEntity loong, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Returns every part to its layer pose first. Without this the += offsets below would pile
        // up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks minus the entity's whole-tick counter f_19797_ leaves the fraction of the
        // current tick.
        float partialTick = ageInTicks - loong.f_19797_;
        int action = loong.getAction();
        float aAge = loong.actionAge(partialTick);

        // 死亡时只播放死亡动画，否则交给动作动画
        if (loong.f_20919_ > 0) {
            // Death time in ticks times 50 ms per tick gives the elapsed milliseconds the keyframe
            // sampler expects. For example, 10 ticks plus 0.5 partial gives 525 ms.
            KeyframeAnimations.m_232319_(this, CyanLoongAnimations.DEATH,
                    (long) ((loong.f_20919_ + partialTick) * 50F), 1F, new Vector3f());
        } else {
            BossAnimator.animate(this, loong, partialTick, CyanLoongAnimations::clip, 4F);
        }

        boolean alive = loong.f_20919_ == 0;
        // 头部放大
        head.f_233553_ = 1.15F;
        head.f_233554_ = 1.15F;
        head.f_233555_ = 1.15F;

        // 钓鱼动作前段显示钓竿并隐藏剑
        boolean fishing = alive && action == 1 && aAge < 26;
        sword.f_104207_ = !fishing;
        rod.f_104207_ = fishing;

        if (alive && action == 6) {
            // Adds on top of the clip's rotation. For example, at aAge 6, halfway through 0–12,
            // smoothstep gives 0.5, so 0.5 × 2 turns = one full turn (2π).
            whole.f_104204_ += CyanLoongModel.turns(aAge, 0F, 12F, 2);
        }
        if (alive && action == 15) {
            rightHand.f_104204_ += CyanLoongModel.turns(aAge, 0F, 14F, 3);
        }

        boolean gliding = alive && action == 0;
        if (gliding) {
            // The glide clip is driven by limb swing rather than action age, so it follows
            // movement while action 0 is active.
            m_267799_(CyanLoongAnimations.GLIDE, limbSwing, limbSwingAmount, 1F, 2.5F);
            // 待机时视线跟随，随动作时长渐入
            float provokeBlend = Mth.m_14036_(aAge / 6F, 0F, 1F);
            // Yaw is clamped to ±50° and split 40% to the neck and 60% to the head. For example, a
            // yaw of 80° clamps to 50°, giving 20° on the neck and 30° on the head at full blend.
            neck.f_104204_ += Mth.m_14036_(netHeadYaw, -50F, 50F) * DEG * 0.4F * provokeBlend;
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -50F, 50F) * DEG * 0.6F * provokeBlend;
            head.f_104203_ += Mth.m_14036_(headPitch, -25F, 25F) * DEG * 0.6F * provokeBlend;
        }

        // 呼吸：胸腔起伏，下颌微张
        float breath = Mth.m_14031_(ageInTicks * 0.08F);
        chest.f_104203_ += breath * 0.012F;
        // (breath + 1) ranges 0 to 2, so the jaw offset stays between 0 and 0.03 rad and only ever
        // opens beyond its rest pose.
        jaw.f_104203_ += (breath + 1F) * 0.015F;

        // 尾部：逐节相位递进的摆动
        if (alive) {
            for (int i = 0; i < tail.length; i++) {
                // The phase lags 0.7 rad per segment so the wave travels toward the tip. Amplitude
                // grows with index: 0.025 rad at segment 0 and 0.15 rad at segment 5.
                tail[i].f_104204_ += Mth.m_14031_(ageInTicks * 0.06F - i * 0.7F) * 0.05F * (i + 1) * 0.5F;
                tail[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.045F - i * 0.5F) * 0.02F;
            }
        }

        hangingThings(ageInTicks);
    }

    /** 在 [a, b] 区间内按 smoothstep(3x²-2x³) 转满 n 圈，返回弧度。 */
    static float turns(float aAge, float a, float b, int n) {
        // Normalises aAge into 0–1 across [a, b], clamping before a and after b, so the result
        // holds at 0 before the window and at n full turns after it.
        float f = Mth.m_14036_((aAge - a) / (b - a), 0F, 1F);
        f = f * f * (3F - 2F * f);
        return f * n * 6.2831855F;
    }

    /** 披风、裙甲、长髯、口须与鱼线的附加摆动 */
    private void hangingThings(float ageInTicks) {
        // One shared slow sine for all the idle flutter below, so cloth and hair move in phase.
        float stir = Mth.m_14031_(ageInTicks * 0.09F);
        // Sum of the pitch down the chain after animation. This is why hangingThings must run
        // after the clips and the breathing offset.
        float chestLean = whole.f_104203_ + body.f_104203_ + chest.f_104203_;
        float hipLean = whole.f_104203_;
        // 静止姿态下 body + chest 的前倾（22°）
        float restLean = 0.38397244F;
        // Leaning past rest swings the back cloak the other way. The excess is clamped to [-1,
        // 1.2] and scaled by 0.6. For example, 0.5 rad of extra lean gives -0.3 rad.
        cloakBack.f_104203_ -= Mth.m_14036_(chestLean - restLean, -1F, 1.2F) * 0.6F;
        cloakBack.f_104203_ += stir * 0.03F;
        cloakLow.f_104203_ += stir * 0.04F
                + Mth.m_14036_(-(rightThigh.f_104203_ + leftThigh.f_104203_) * 0.25F, -0.3F, 0.6F);
        cloakFront.f_104203_ -= Mth.m_14036_(chestLean - restLean, -1F, 1.2F) * 0.85F;
        cloakFront.f_104203_ += stir * 0.025F;
        // Follows only the right thigh and only when it swings forward past its -25° rest. The
        // clamp at 0 ignores backward swings.
        cloakFrontLow.f_104203_ += Mth.m_14036_(-rightThigh.f_104203_ - 0.43633232F, 0F, 1.2F) * 0.8F + stir * 0.03F;
        // 大腿相对静止姿态（-25°）的前摆量
        float forward = Math.min(rightThigh.f_104203_, leftThigh.f_104203_) + 0.43633232F;
        // forward is negative only when a thigh swings ahead of rest, so Math.min keeps just that
        // part. For example, a thigh at -45° gives forward ≈ -0.349, which tips the apron by the
        // same amount. The hip pitch is partly cancelled so the plates keep hanging.
        apron.f_104203_ += Math.min(0F, forward) - hipLean * 0.8F + stir * 0.02F;
        panel.f_104203_ += Math.min(0F, forward) * 0.9F - hipLean * 0.8F;
        // Mirror of the apron rule: only the thigh swung furthest back (past rest) lifts the back
        // plate.
        skirtBack.f_104203_ += Math.max(0F, Math.max(rightThigh.f_104203_, leftThigh.f_104203_) + 0.43633232F)
                - hipLean * 0.6F;
        skirtR.f_104205_ += stir * 0.03F;
        skirtL.f_104205_ -= stir * 0.03F;
        beard.f_104203_ += stir * 0.03F;
        for (int i = 0; i < whiskers.length; i++) {
            int joint = i % 3;
            float side = i < 3 ? -1F : 1F;
            // Each joint lags the previous one by 0.9 rad, the left side is offset by a further
            // 1.3 rad, and amplitude grows toward the tip (joint + 1).
            whiskers[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.06F + joint * 0.9F + (i < 3 ? 0F : 1.3F)) * 0.08F
                    * (joint + 1);
            whiskers[i].f_104205_ += side * Mth.m_14031_(ageInTicks * 0.045F + joint * 1.1F) * 0.07F;
        }
        // Only done while the rod is visible, i.e. in the fishing window set in m_6973_.
        if (rod.f_104207_) {
            // 抵消整条父链的俯仰，让鱼线竖直下垂
            float rodAngle = whole.f_104203_ + body.f_104203_ + chest.f_104203_ + rightArm.f_104203_
                    + rightForearm.f_104203_ + rightHand.f_104203_ + rod.f_104203_;
            // Assigned rather than added, so the line's own animated pitch is discarded. Its world
            // pitch becomes only the small stir.
            line.f_104203_ = -rodAngle + stir * 0.02F;
        }
    }

    /**
     * Applies root, whole, body and chest transforms in parent order to the given stack in place.
     * Pushing and popping is left to the caller. Hips are skipped because chest does not descend
     * from them.
     */
    private void toChest(PoseStack poseStack) {
        root.m_104299_(poseStack);
        whole.m_104299_(poseStack);
        body.m_104299_(poseStack);
        chest.m_104299_(poseStack);
    }

    /** 将 poseStack 变换到剑的局部坐标系 */
    public void toSword(PoseStack poseStack) {
        // Adds the rest of the right-arm chain, ending inside the sword part, where the BLADE_*
        // points are expressed.
        toChest(poseStack);
        rightArm.m_104299_(poseStack);
        rightForearm.m_104299_(poseStack);
        rightHand.m_104299_(poseStack);
        sword.m_104299_(poseStack);
    }

    /** 将 poseStack 变换到左手的局部坐标系 */
    public void toLeftHand(PoseStack poseStack) {
        toChest(poseStack);
        leftArm.m_104299_(poseStack);
        leftForearm.m_104299_(poseStack);
        leftHand.m_104299_(poseStack);
    }

    /** 将 poseStack 变换到头部的局部坐标系 */
    public void toHead(PoseStack poseStack) {
        toChest(poseStack);
        neck.m_104299_(poseStack);
        head.m_104299_(poseStack);
    }

    /**
     * 以全亮度再渲染一遍剑，作为发光层；剑隐藏时不渲染。
     */
    public void renderSwordGlow(PoseStack poseStack, VertexConsumer consumer, float brightness) {
        // Returns without touching the stack when the sword is hidden, e.g. during the fishing
        // window.
        if (!sword.f_104207_) {
            return;
        }
        // Pushes so the chain transforms below do not leak into the caller's stack. The matching
        // pop is at the end.
        poseStack.m_85836_();
        toChest(poseStack);
        rightArm.m_104299_(poseStack);
        rightForearm.m_104299_(poseStack);
        rightHand.m_104299_(poseStack);
        // The chain stops at the hand because the sword's own render applies its pose. The value
        // 15728640 is the full-bright light level, and brightness scales red, green and blue
        // equally with alpha fixed at 1.
        sword.m_104306_(poseStack, consumer, 15728640, OverlayTexture.f_118083_,
                brightness, brightness, brightness, 1.0F);
        poseStack.m_85849_();
    }
}
