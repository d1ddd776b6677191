/*
 * Builds and animates a monkey-chief boss model made entirely in code. createLayer assembles the
 * mesh from named texture boxes through put, and the constructor then fetches the baked parts by
 * the same names, so names and parent paths in both places must agree. Each frame the setup method
 * resets every part, applies the current action clip through BossAnimator, then adds the idle walk
 * and head look, body spin and flip, sabre and wing visibility, wing beats, and cloth and tail
 * sway. translateToWeapon and bladePoint read whatever pose the last setup call left on the parts.
 */
package com.elneren.wukong.client.boss.macaquechief;

import com.elneren.wukong.boss.macaquechief.MacaqueChiefEntity;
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
 * 猴王妖程序化模型。
 *
 * <p>骨架：whole(+y13.3) 下挂 body→chest→head→jaw、left/right_arm→forearm→hand，左手持 weapon(弯刀)；
 * whole 下挂左右 thigh→shin→foot，右脚挂 weapon_foot；根下另有地面刀 weapon_ground。
 * 三把刀与翅膀的显隐每帧由动作决定。
 */
public class MacaqueChiefModel extends HierarchicalModel<MacaqueChiefEntity> {

    /**
     * Layer id under namespace "wukong", path "macaque_chief", layer "main"; the same location
     * must be used when this layer definition is registered and baked.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "macaque_chief"), "main");
    /**
     * BLADE_BASE equals the 1.6 z offset at which blade_a is attached to the hilt in addSabre, and
     * bladePoint measures from it.
     */
    public static final float BLADE_BASE = 1.6f, BLADE_TIP = 18.4f;
    /** 手持弯刀的静止旋转角。 */
    static final float WEAPON_REST_X = 2.85f, WEAPON_REST_Y = 0.30f;

    /**
     * Kept so the pose-getter override can return it and so setup can reset all descendants and
     * start weapon transforms from it.
     */
    private final ModelPart root;
    /**
     * Public so renderers and BossAnimator can pose or read these parts; the left thigh, shin and
     * foot are not fetched because nothing here moves them individually.
     */
    public final ModelPart whole, body, chest, head, jaw, leftArm, leftForearm, leftHand, weapon, rightArm, rightForearm,
            rightThigh, rightShin, rightFoot, weaponFoot, weaponGround, wingL, wingR;
    /**
     * Parts driven only by wings and cloth in this class.
     */
    private final ModelPart flapFront, flapBack, tail, tail2, tail3, tail4;

    /**
     * Each lookup follows the parent chain built in createLayer, so moving a part there means
     * changing its path here. weapon_ground hangs from root rather than whole, so whole's spin and
     * flip never move the grounded sabre.
     */
    public MacaqueChiefModel(ModelPart root) {
        this.root = root;
        this.whole       = root.m_171324_("whole");
        this.body        = whole.m_171324_("body");
        this.chest       = body.m_171324_("chest");
        this.head        = chest.m_171324_("head");
        this.jaw         = head.m_171324_("jaw");
        this.leftArm     = chest.m_171324_("left_arm");     // 持刀臂
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand    = leftForearm.m_171324_("left_hand");
        this.weapon      = leftHand.m_171324_("weapon");
        this.rightArm    = chest.m_171324_("right_arm");
        this.rightForearm= rightArm.m_171324_("right_forearm");
        this.rightThigh  = whole.m_171324_("right_thigh");
        this.rightShin   = rightThigh.m_171324_("right_shin");
        this.rightFoot   = rightShin.m_171324_("right_foot");
        this.weaponFoot  = rightFoot.m_171324_("weapon_foot");
        this.weaponGround= root.m_171324_("weapon_ground");
        this.wingL       = chest.m_171324_("wing_l");
        this.wingR       = chest.m_171324_("wing_r");
        this.flapFront   = body.m_171324_("flap_front");
        this.flapBack    = body.m_171324_("flap_back");
        this.tail        = body.m_171324_("tail");
        this.tail2       = tail.m_171324_("tail2");
        this.tail3       = tail2.m_171324_("tail3");
        this.tail4       = tail3.m_171324_("tail4");
    }

    /** 以 MacaqueChiefSkin 的盒子尺寸为贴图尺寸，不镜像。 */
    static CubeListBuilder put(CubeListBuilder b, String key,
                               float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ) {
        // Same as the full overload with mirror false.
        return put(b, key, minX, minY, minZ, sizeX, sizeY, sizeZ, false);
    }

    /** mirror=true 时镜像贴图。 */
    static CubeListBuilder put(CubeListBuilder b, String key,
                               float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ, boolean mirror) {
        // Each key needs both an entry in the skin's box table and a UV origin; the box gives the
        // texture size, which may differ from the requested size.
        MacaqueChiefSkin.Box k = MacaqueChiefSkin.box(key);
        int[] uv = MacaqueChiefSkin.UV.get(key);
        // 贴图盒居中放置，再用 CubeDeformation 两端外扩到目标尺寸
        float ix = (sizeX - k.w()) * 0.5f, iy = (sizeY - k.h()) * 0.5f, iz = (sizeZ - k.d()) * 0.5f;
        // Example: requested sizeX 8 with a texture box 6 wide gives ix 1, so the cube starts at
        // minX+1 with width 6 and a deformation of 1 on each side, spanning minX to minX+8 while
        // the UV layout stays 6 wide. A requested size smaller than the box gives a negative ix,
        // which shrinks the cube inward.
        return b.m_171514_(uv[0], uv[1]).m_171555_(mirror)
                .m_171488_(minX + ix, minY + iy, minZ + iz, k.w(), k.h(), k.d(), new CubeDeformation(ix, iy, iz));
    }

    static CubeListBuilder cubes() {
        // A fresh builder each call; reusing one would pile cubes from different parts together.
        return CubeListBuilder.m_171558_();
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // whole：整体根节点
        PartDefinition whole = root.m_171599_("whole", cubes(), PartPose.m_171419_(0f, 13.3f, 0f));

        // body：骨盆+腰带+护片
        float sash = 0.15f;
        CubeListBuilder bodyCubes = cubes();
        put(bodyCubes, "pelvis", -4f, -4.5f, -3f, 8f, 5f, 6f);
        put(bodyCubes, "sash", -4.5f, -5.1f, -3.5f, 9f, 2.8f, 7f);
        put(bodyCubes, "plate", -2.4f, -4.7f, -4.2f, 4.8f, 3.9f, 0.9f);
        // The body pitch of 0.15 rad is part of the lean that cloth later measures to decide how
        // far the flaps hang.
        PartDefinition body = whole.m_171599_("body", bodyCubes, PartPose.m_171423_(0f, 0f, 0f, sash, 0f, 0f));

        // 前后衣摆
        float flap = -0.10f;
        CubeListBuilder ff = cubes(); put(ff, "flap_front", -1.8f, 0f, -0.4f, 3.6f, 6f, 0.8f);
        // Flap cubes start at y 0 and grow downward, so rotating the part swings the flap from its
        // top edge at the waist.
        body.m_171599_("flap_front", ff, PartPose.m_171423_(0f, -0.9f, -3.3f, flap, 0f, 0f));
        CubeListBuilder fb = cubes(); put(fb, "flap_back", -3f, 0f, -0.4f, 6f, 6f, 0.8f);
        body.m_171599_("flap_back", fb, PartPose.m_171423_(0f, -2.6f, 3.3f, 0.15f, 0f, 0f));

        // 猴尾：四节串联
        PartDefinition tail = body.m_171599_("tail",
                put(cubes(), "tail", -0.8f, -0.8f, 0.0f, 1.6f, 1.6f, 5.0f),
                PartPose.m_171423_(0f, -1.6f, 3f, -0.35f, 0f, 0f));
        // Each segment is attached 4.8 along its parent's +z, slightly short of the 5.0 segment
        // length so joints overlap; the pitch and yaw build up along the chain to curl the tail.
        PartDefinition t2 = tail.m_171599_("tail2",
                put(cubes(), "tail", -0.7f, -0.7f, 0.0f, 1.4f, 1.4f, 5.0f),
                PartPose.m_171423_(0f, 0f, 4.8f, 0.45f, 0.15f, 0f));
        PartDefinition t3 = t2.m_171599_("tail3",
                put(cubes(), "tail", -0.6f, -0.6f, 0.0f, 1.2f, 1.2f, 5.0f),
                PartPose.m_171423_(0f, 0f, 4.8f, 0.50f, 0.20f, 0f));
        t3.m_171599_("tail4",
                put(cubes(), "tail_tip", -0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 4.5f),
                PartPose.m_171423_(0f, 0f, 4.8f, 0.60f, 0.25f, 0f));

        // chest：胸甲+后鬃，前挂一串沿弧线排列的珠子
        CubeListBuilder chestCubes = cubes();
        put(chestCubes, "chest", -4.5f, -8f, -3f, 9f, 8f, 6f);
        put(chestCubes, "mane_back", -5.2f, -9.4f, -0.4f, 10.4f, 4.6f, 4.4f);
        // u runs from -1 to 1 in steps of 0.25. At i=0, bead centre is (-3.5, -7.7, -3.35); at
        // i=4, u=0 gives (0, -5.1, -3.7). Model y grows downward, so the middle bead hangs lowest
        // and sits furthest forward, tracing a parabola across the chest.
        for (int i = 0; i < 9; i++) {
            float u = -1f + 2f * i / 8f;
            float bx = 3.5f * u, by = -7.7f + 2.6f * (1f - u * u), bz = -3.35f - 0.35f * (1f - u * u);
            put(chestCubes, "bead", bx - 0.7f, by - 0.7f, bz - 0.7f, 1.4f, 1.4f, 1.4f);
        }
        // The chest is pitched 0.55 rad forward; the head's -0.62 rad pitch below largely cancels
        // this so the face looks ahead.
        PartDefinition chest = body.m_171599_("chest", chestCubes, PartPose.m_171423_(0f, -4.6f, 0f, 0.55f, 0f, 0f));

            // head：头骨、口鼻、眉、鬃毛、胡须、耳
            CubeListBuilder headCubes = cubes();
            put(headCubes, "skull", -3f, -5.6f, -3.4f, 6f, 5.6f, 5.2f);
            put(headCubes, "muzzle", -1.8f, -2.7f, -5.2f, 3.6f, 2.5f, 1.8f);
            put(headCubes, "brow", -3.1f, -5f, -3.9f, 6.2f, 0.9f, 0.8f);
            put(headCubes, "mane", -4.0f, -6.8f, -2.4f, 8.0f, 7.4f, 6.2f);      // 罩住后脑与两侧的鬃毛
            put(headCubes, "beard", -2.6f, -0.6f, -3.8f, 5.2f, 2.2f, 2.2f);     // 下巴胡须
            put(headCubes, "beard", -4.3f, -3.2f, -3.6f, 1.6f, 3.6f, 2.4f);     // 侧须
            put(headCubes, "beard", 2.7f, -3.2f, -3.6f, 1.6f, 3.6f, 2.4f, true);// 另一侧须（镜像）
            put(headCubes, "ear", 3.9f, -3.9f, -1.0f, 0.8f, 1.8f, 1.0f);
            put(headCubes, "ear", -4.7f, -3.9f, -1.0f, 0.8f, 1.8f, 1.0f, true);
            PartDefinition head = chest.m_171599_("head", headCubes, PartPose.m_171423_(0f, -8f, -2f, -0.62f, 0f, 0f));

            // jaw：下颚+獠牙
            CubeListBuilder jawCubes = cubes();
            put(jawCubes, "jaw", -1.6f, 0f, -2.5f, 3.2f, 1f, 3f);
            put(jawCubes, "fang", 0.8f, -0.8f, -2.3f, 0.5f, 0.9f, 0.5f);
            head.m_171599_("jaw", jawCubes, PartPose.m_171423_(0f, -0.5f, -2.6f, 0.05f, 0f, 0f));

            // 毛发尖刺：每行 = 枢轴 x,y,z、旋转 x,y,z、长度
            float[][] hair = {
                {0.40f,-6.6f,-0.6f, 0.35f, 0.20f, 0.10f, 4.2f},
                {-1.6f,-6.5f, 0.0f, 0.55f,-0.30f,-0.45f, 4.8f},{1.9f,-6.4f,0.2f, 0.50f, 0.30f, 0.50f, 4.4f},
                {-3.3f,-5.6f,0.4f, 0.60f, 0.00f,-0.95f, 4.6f},{3.4f,-5.5f,0.5f, 0.55f, 0.00f, 1.00f, 4.0f},
                {-3.9f,-3.6f,0.8f, 0.50f, 0.20f,-1.35f, 4.4f},{3.9f,-3.4f,0.9f, 0.45f,-0.20f, 1.40f, 4.8f},
                {-3.8f,-1.6f,1.0f, 0.60f, 0.00f,-1.80f, 3.6f},{3.8f,-1.4f,1.1f, 0.60f, 0.00f, 1.85f, 3.8f},
                {-0.6f,-6.0f, 2.4f, 1.05f,-0.15f,-0.15f, 5.0f},{1.2f,-5.8f, 2.6f, 1.00f, 0.20f, 0.30f, 4.6f},
                {-2.6f,-5.0f, 2.8f, 1.15f,-0.30f,-0.60f, 4.4f},{2.8f,-4.8f, 3.0f, 1.20f, 0.30f, 0.65f, 4.2f},
                {-1.4f,-3.6f, 3.6f, 1.45f,-0.10f,-0.30f, 4.6f},{1.6f,-3.2f, 3.6f, 1.50f, 0.10f, 0.35f, 4.4f},
                { 0.0f,-1.8f, 3.8f, 1.75f, 0.00f, 0.00f, 4.0f},{-2.8f,-2.2f, 3.2f, 1.60f, 0.00f,-0.90f, 3.8f},
                {2.9f,-2.0f, 3.2f, 1.60f, 0.00f, 0.95f, 3.6f},
            };
            // Each row gives pivot x,y,z, rotation x,y,z and length h[6]. The cube spans y from
            // -h[6] to 0, so each spike grows upward from its pivot, and even-indexed spikes use
            // mirrored texture. Parts are named hair_0 upward in row order.
            for (int i = 0; i < hair.length; i++) {
                float[] h = hair[i];
                head.m_171599_("hair_" + i,
                        put(cubes(), "spike", -0.4f, -h[6], -0.3f, 0.8f, h[6], 0.6f, i % 2 == 0),
                        PartPose.m_171423_(h[0], h[1], h[2], h[3], h[4], h[5]));
            }

        // 两臂：左手持弯刀
        arm(chest, "right", -1.0f);
        // arm returns the hand part, so the sabre is attached under the hand and follows the whole
        // arm chain.
        PartDefinition leftHand = arm(chest, "left", 1.0f);
        // The hand sabre's rest rotation comes from the shared WEAPON_REST constants rather than
        // literals.
        addSabre(leftHand, "weapon", PartPose.m_171423_(0f, 1.90f, -0.20f, WEAPON_REST_X, WEAPON_REST_Y, 0f));

        // 双翼
        wing(chest, "l", 1.0f);
        wing(chest, "r", -1.0f);

        // 两腿：右脚挂一把脚上的弯刀
        PartDefinition rt = leg(whole, "right", -1.0f);
        leg(whole, "left", 1.0f);
        // The foot sabre hangs from the foot returned by leg and sits 3.6 forward of the foot
        // pivot.
        addSabre(rt, "weapon_foot", PartPose.m_171423_(0f, 0.70f, -3.6f, 0f, 0f, 0f));

        // 地面弯刀：挂在模型根下，绕 X 转 90° 竖立
        addSabre(root, "weapon_ground", PartPose.m_171423_(0f, 4.8f, -8f, (float) Math.PI * 0.5f, 0f, 0f));

        // Texture sheet 128x128; every UV origin from the skin table must fit boxes inside it.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * sign is +1 for left and -1 for right, mirroring the x offset and the roll; the left side
     * gets mirrored texture. Forearm and hand pivots, 6.7 and 6.8, sit near the ends of the 7.8
     * and 7 long parent cubes, so each joint bends at the end of its parent.
     */
    private static PartDefinition arm(PartDefinition chest, String side, float sign) {
        boolean cross = sign > 0;   // 左臂镜像贴图
        PartDefinition a = chest.m_171599_(side + "_arm",
                put(cubes(), "arm", -1.3f, -1.0f, -1.3f, 2.6f, 7.8f, 2.6f, cross),
                PartPose.m_171423_(4.7f * sign, -7f, -0.2f, -0.72f, 0f, -0.10f * sign));
        PartDefinition fa = a.m_171599_(side + "_forearm",
                put(cubes(), "fore", -1.1f, 0f, -1.1f, 2.2f, 7f, 2.2f, cross),
                PartPose.m_171423_(0f, 6.7f, 0f, -0.25f, 0f, 0f));
        CubeListBuilder han = cubes();
        put(han, "hand", -1.3f, 0f, -1.1f, 2.6f, 2.6f, 2.2f, cross);
        put(han, "claws", -1.3f, 2.4f, -1.2f, 2.6f, 0.9f, 0.9f, cross);
        return fa.m_171599_(side + "_hand", han, PartPose.m_171419_(0f, 6.8f, 0f));
    }

    /**
     * Built anew per call because each of the three sabres needs its own cube list.
     */
    private static CubeListBuilder sabreHilt() {
        // 刀柄：握把、护手、柄头、圆环、穗
        CubeListBuilder h = cubes();
        put(h, "grip", -0.55f, -0.55f, -1.1f, 1.1f, 1.1f, 4.3f);
        put(h, "guard", -1.3f, -1.1f, -1.6f, 2.6f, 2.6f, 0.5f);
        put(h, "pommel", -0.7f, -0.7f, 3.1f, 1.4f, 1.4f, 0.8f);
        put(h, "ring", -0.2f, 0.6f, 3.0f, 0.4f, 1.6f, 1.6f);
        put(h, "tassel", -0.4f, 2.1f, 3.4f, 0.8f, 3.0f, 0.8f);
        return h;
    }

    /** 弯刀：刀柄下接三段刀身，沿 -z 延伸，后两段逐级向下弯。 */
    private static PartDefinition addSabre(PartDefinition holder, String name, PartPose pose) {
        // blade_a starts 1.6 beyond the hilt origin, and blade_b and blade_c each attach 6 further
        // along -z with extra pitches of -0.08 and -0.12 rad, so the blade bends progressively.
        // blade_c's second, thinner cube forms the point.
        PartDefinition g0 = holder.m_171599_(name, sabreHilt(), pose);
        PartDefinition gA = g0.m_171599_("blade_a", put(cubes(), "blade_a", -0.2f, -0.25f, -6.0f, 0.4f, 1.6f, 6.1f), PartPose.m_171419_(0f, 0f, -1.6f));
        PartDefinition gB = gA.m_171599_("blade_b", put(cubes(), "blade_b", -0.2f, -0.25f, -6.0f, 0.4f, 1.55f, 6.1f), PartPose.m_171423_(0f, 0f, -6.0f, -0.08f, 0f, 0f));
        CubeListBuilder gC = cubes();
        put(gC, "blade_c", -0.18f, -0.25f, -5.0f, 0.36f, 1.4f, 5.1f);
        put(gC, "blade_c", -0.15f, -0.25f, -6.0f, 0.30f, 0.8f, 1.1f);
        gB.m_171599_("blade_c", gC, PartPose.m_171423_(0f, 0f, -6.0f, -0.12f, 0f, 0f));
        return g0;
    }

    @Override
    public ModelPart m_142109_() {
        // Root returned for the hierarchical model's rendering and part lookups.
        return root;
    }

    /** 翅膀：翼骨+翼膜，外侧再接一节 wing_x_tip。 */
    private static PartDefinition wing(PartDefinition chest, String side, float sign) {
        // Opposite mirroring rule to arms and legs: here the right side (sign -1) gets mirrored
        // texture.
        boolean cross = sign < 0;   // 右翼镜像贴图
        CubeListBuilder wb = cubes();
        put(wb, "wing_bone", -0.9f, -0.9f, 0.0f, 1.8f, 1.8f, 11.0f, cross);       // 翼骨
        put(wb, "wing_panel", -0.3f, 0.0f, 0.0f, 0.6f, 12.0f, 11.6f, cross);      // 翼膜
        PartDefinition root = chest.m_171599_("wing_" + side, wb,
                PartPose.m_171423_(2.6f * sign, -7.4f, 2.4f, -0.95f, 0.18f * sign, 0f));
        CubeListBuilder tb = cubes();
        put(tb, "wing_tip_bone", -0.6f, -0.6f, 0.0f, 1.2f, 1.2f, 10.0f, cross);   // 翼尖骨
        put(tb, "wing_tip_panel", -0.25f, 0.0f, -0.4f, 0.5f, 15.0f, 12.0f, cross);// 翼尖膜
        // The tip is attached at z 11, the far end of the 11-long wing bone, so it hinges at the
        // bone's end.
        root.m_171599_("wing_" + side + "_tip", tb,
                PartPose.m_171423_(0f, 0f, 11.0f, -0.12f, -0.08f * sign, 0f));
        return root;
    }

    /**
     * Returns the foot so the caller can hang the foot sabre from the right leg; the left foot's
     * return value is ignored.
     */
    private static PartDefinition leg(PartDefinition whole, String side, float sign) {
        boolean cross = sign > 0;   // 左腿镜像贴图
        // 大腿→小腿(含绑腿)→脚(含脚趾)
        PartDefinition thigh = whole.m_171599_(side + "_thigh",
                put(cubes(), "thigh", -2.5f, -0.6f, -2.5f, 5f, 7f, 5f, cross),
                PartPose.m_171423_(2.4f * sign, 0f, 0.3f, -0.6f, 0.2f * sign, 0.18f * sign));
            CubeListBuilder sh = cubes();
            put(sh, "shin", -2.3f, -0.4f, -2.3f, 4.6f, 4.4f, 4.6f, cross);
            put(sh, "wrap", -1.7f, 3.6f, -1.7f, 3.4f, 1.4f, 3.4f, cross);
            PartDefinition shin = thigh.m_171599_(side + "_shin", sh,
                    PartPose.m_171423_(0f, 6.0f, 0f, 0.95f, 0f, 0f));
            CubeListBuilder fo = cubes();
            put(fo, "foot", -1.5f, 0f, -4.2f, 3.0f, 1.1f, 5.0f, cross);
            put(fo, "toes", -1.5f, 0.3f, -5.2f, 3.0f, 0.8f, 1.0f, cross);
            return shin.m_171599_(side + "_foot", fo,
                    PartPose.m_171423_(0f, 4.9f, 0.4f, -0.35f, -0.15f * sign, -0.12f * sign));
    }

    @Override
    public void m_6973_(MacaqueChiefEntity boss, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);   // 全部部件复位到初始姿态
        // ageInTicks is tick count plus partial tick, so subtracting the tick count leaves the
        // fraction; for example 120.4 - 120 gives 0.4.
        float pt = ageInTicks - boss.f_19797_;            // 本帧的 partialTick

        // Runs before all additive tweaks below, because they use += on top of the clip's pose.
        BossAnimator.animate(this, boss, pt, MacaqueChiefClips::clip, 4f);

        // 动作 0 且未死亡时叠加行走循环与转头
        float t = boss.actionAge(pt);
        int act = boss.getAction();
        // Computed once and passed to wings to suppress breathing while the clip is in the air.
        boolean bossAir = MacaqueChiefClips.airborne(act, t);
        if (act == 0 && boss.f_20919_ == 0) {
            float mt = net.minecraft.util.Mth.m_14036_(t / 6f, 0f, 1f);   // 前 6 tick 淡入
            // The walk cycle is layered only in action 0, so attack clips are not mixed with leg
            // swing.
            m_267799_(MacaqueChiefClips.WALK, limbSwing, limbSwingAmount, 1.8f, 2.2f);
            // 头部朝向视线
            head.f_104204_ += net.minecraft.util.Mth.m_14036_(netHeadYaw, -45f, 45f) * ((float) Math.PI / 180f) * mt;
            // Example: headPitch 40 is clamped to 25 degrees, about 0.436 rad, then scaled by 0.6
            // to about 0.26 rad at full fade; yaw uses its ±45 degree limit without the extra
            // scale.
            head.f_104203_ += net.minecraft.util.Mth.m_14036_(headPitch, -25f, 25f) * ((float) Math.PI / 180f) * 0.6f * mt;
        }

        // 整体转身与空翻
        whole.f_104204_ += MacaqueChiefClips.bodySpin(act, t);
        // rx is kept because a non-zero flip also switches off cloth animation below.
        float rx = MacaqueChiefClips.flipX(act, t);
        whole.f_104203_ += rx;

        // 弯刀位置：0 手中、1 地面、2 脚上
        int sw = MacaqueChiefClips.sabreAt(act, t);
        // At most one sabre is visible: values 0, 1 or 2 show one, and any other value hides all
        // three. bladePoint relies on these flags.
        weapon.f_104207_ = sw == 0;
        weaponGround.f_104207_ = sw == 1;
        weaponFoot.f_104207_ = sw == 2;
        // Wing visibility is set every frame, and wings runs only when winged; hidden wings keep
        // their reset pose.
        boolean wings = boss.isWinged();
        wingL.f_104207_ = wings;
        wingR.f_104207_ = wings;
        if (wings) wings(boss, act, t, ageInTicks, bossAir);

        // Any non-zero flip angle counts as flipping, so the flaps and tail stay at their clip
        // pose during a flip.
        cloth(ageInTicks, limbSwingAmount, rx != 0f);
    }

    /** 扇翅：翼根与翼尖按 wingBeat 绕 Z 摆动；不在空中时叠加轻微呼吸起伏。 */
    private void wings(MacaqueChiefEntity boss, int act, float t, float ageInTicks, boolean bossAir) {
        // The same roll is applied with opposite signs because the wings mirror each other across
        // x, making them flap symmetrically.
        float roll = MacaqueChiefClips.wingBeat(act, t, ageInTicks);
        wingL.f_104205_ -= roll;
        wingR.f_104205_ += roll;
        // Tips are looked up by name every frame, so the names built in wing must stay
        // "wing_l_tip" and "wing_r_tip".
        ModelPart tipL = wingL.m_171324_("wing_l_tip");
        ModelPart tipR = wingR.m_171324_("wing_r_tip");
        tipL.f_104205_ -= roll * 0.6f; tipR.f_104205_ += roll * 0.6f;   // 翼尖随动
        if (!bossAir) {
            // A slow sine of amplitude 0.03 rad, small enough to read as breathing rather than
            // flapping.
            float breathe = Mth.m_14031_(ageInTicks * 0.08f) * 0.03f;
            wingL.f_104205_ -= breathe; wingR.f_104205_ += breathe;
        }
    }

    /** 衣摆随身体前倾下垂并随风/移动摆动，猴尾波浪摆动；空翻期间不处理。 */
    private void cloth(float ageInTicks, float moving, boolean flipping) {
        if (flipping) {
            return;
        }
        // lean is the pitch after clips and spin. Example: lean 0.65 gives hang 0.5, so the front
        // flap pitch drops by 0.45 plus stir and sway terms; at lean 0.15 hang is 0 and only stir
        // and sway remain.
        float lean = body.f_104203_ + whole.f_104203_;
        float stir = Mth.m_14031_(ageInTicks * 0.09f) * 0.04f + Mth.m_14031_(ageInTicks * 0.23f) * 0.015f;
        float sway = Mth.m_14036_(moving, 0f, 1f) * 0.25f;
        float hang = Mth.m_14036_(lean - 0.15f, -1.2f, 1.4f);
        flapFront.f_104203_ -= hang * 0.9f - stir - sway * 0.5f;
        // The back flap's hang is capped at 0.4 so a deep forward lean cannot swing it into the
        // body as far as the front flap.
        flapBack.f_104203_ -= Math.min(hang, 0.4f) * 0.8f - sway * 0.6f - stir;
        // 猴尾：逐节相位滞后
        float wag = Mth.m_14031_(ageInTicks * 0.07f);
        tail.f_104204_ += wag * 0.12f;
        tail2.f_104204_ += Mth.m_14031_(ageInTicks * 0.07f - 0.6f) * 0.15f;
        tail3.f_104204_ += Mth.m_14031_(ageInTicks * 0.07f - 1.2f) * 0.18f;
        tail4.f_104204_ += Mth.m_14031_(ageInTicks * 0.07f - 1.8f) * 0.20f;
        // Movement lifts the base segment, and the pitch carries through the child segments.
        tail.f_104203_ += sway * 0.3f;
    }

    /** 把变换从模型根推到手持弯刀（weapon 局部原点）。
     *  链：root→whole→body→chest→left_arm→left_forearm→left_hand→weapon。 */
    public void translateToWeapon(PoseStack ps) {
        // The order must be parent to child as built in createLayer, and it uses the poses from
        // the latest setup call; skipping a level would drop that part's rotation.
        root.m_104299_(ps);
        whole.m_104299_(ps);
        body.m_104299_(ps);
        chest.m_104299_(ps);
        leftArm.m_104299_(ps);
        leftForearm.m_104299_(ps);
        leftHand.m_104299_(ps);
        weapon.m_104299_(ps);
    }

    /** 把变换从模型根推到右脚上的弯刀。*/
    public void translateToFootWeapon(PoseStack ps) {
        // body is skipped because the legs hang directly from whole.
        root.m_104299_(ps);
        whole.m_104299_(ps);
        rightThigh.m_104299_(ps);
        rightShin.m_104299_(ps);
        rightFoot.m_104299_(ps);
        weaponFoot.m_104299_(ps);
    }

    /**
     * 手中或脚上的弯刀可见时，返回刀身上距刀柄原点 bladeAlong（1/16 单位）处的点在模型空间中的位置，否则 null。
     * 超过第一段刀身后的部分按刀身弯曲向下修正。
     */
    public Vector3f bladePoint(float bladeAlong) {
        // Starts from an identity stack, so the result is in model space and excludes the
        // renderer's entity transforms.
        PoseStack ps = new PoseStack();
        // The hand sabre takes priority; the grounded sabre never gives a point.
        if (weapon.f_104207_) {
            translateToWeapon(ps);
        } else if (weaponFoot.f_104207_) {
            translateToFootWeapon(ps);
        } else {
            return null;
        }
        // d is the distance past the end of the first blade segment, 1.6 + 6 = 7.6. Example:
        // bladeAlong 16 gives d 8.4 and lift 0.672 + 2.4 × 0.12 = 0.96, so y = (0.6 − 0.96)/16 =
        // −0.0225 blocks.
        float d = Math.max(0f, bladeAlong - BLADE_BASE - 6f);
        float lift = d * 0.08f + Math.max(0f, d - 6f) * 0.12f;
        float y = (0.6f - lift) / 16f;
        // The local point lies along -z at bladeAlong/16 blocks, and the top pose matrix carries
        // it into model space.
        return ps.m_85850_().m_252922_().transformPosition(new Vector3f(0f, y, -bladeAlong / 16f));
    }
}
