/*
 * Builds the black loong's part tree and poses it each frame. createLayer assembles a named
 * hierarchy of boxes from BlackLoongUv keys, with rest poses given in degrees. The constructor
 * then looks up those same names to keep direct references to them. m_6973_ starts by running
 * m_233569_ on every part. It then plays a keyframe clip and adds procedural turns, idle look,
 * breathing and tail bend on top. It ends with hangingThings, which reads the torso angles as they
 * stand at that point. toMace, renderMaceGlow and toHead replay the parent chain on a PoseStack,
 * so callers can work in the frame of a mace or the head.
 */
package com.elneren.wukong.client.boss.blackloong;

import com.elneren.wukong.boss.blackloong.BlackLoongEntity;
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

/**
 * 黑龙模型：龙首（角/须/鬃）、躯干（腰襟/腰绳）、双臂双锤、双腿与五节尾。
 *
 * <p>结构：
 * <pre>
 * root
 *  └ whole
 *     ├ hips           （腰腹 / 腰带）
 *     │  ├ apron         （前襟）
 *     │  ├ flap_r / flap_l（侧襟）
 *     │  └ flap_back     （后襟）
 *     ├ body            （上身躯干，含腰带）
 *     │  ├ chest          （胸/颈/头/双臂/双锤）
 *     │  └ sash_knot → sash_tail（腰绳结与垂带）
 *     ├ right_thigh / left_thigh
 *     └ tail1…tail5
 * </pre>
 *
 * <p>UV 由 {@link BlackLoongUv} 按部件名分配，贴图 256×256。
 */
public class BlackLoongModel extends HierarchicalModel<BlackLoongEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "black_loong"), "main");

    /** 全身放大倍数。 */
    public static final float SCALE = 2.0f;
    /**
     * Converts degrees to radians (π/180). pose, m_6973_ and hangingThings all use it. For
     * example, the body's rest tilt of 20 becomes about 0.349 rad.
     */
    static final float DEG = 0.017453292f;

    // ---- 部件 ----
    private final ModelPart root;
    /** 整体根节点。 */
    public final ModelPart whole, hips, body;
    /**
     * These parts are held as fields so that m_6973_, hangingThings and the PoseStack helpers can
     * adjust or walk them without looking them up again.
     */
    public final ModelPart chest, neck, head, jaw, rightArm, rightForearm, rightHand,
            rightMace, leftArm, leftForearm, leftHand, leftMace;
    /** 腰间垂襟（前、右、左、后）。 */
    private final ModelPart apron, flapR, flapL, flapBack;
    /** 腰绳结（带垂带）。 */
    private final ModelPart sashKnot;
    /** 背部鬃毛。 */
    private final ModelPart maneBack;
    /** 鬓角垂发（左右各一）。 */
    private final ModelPart hairR, hairL;
    /** 胡须共 6 节：[0..2] 右 1/2/3，[3..5] 左 1/2/3。 */
    private final ModelPart[] whiskers = new ModelPart[6];
    /** 尾节，[0] 在根。 */
    private final ModelPart[] tail = new ModelPart[5];

    /**
     * Expects a root built from createLayer. Each lookup below names a part that createLayer adds
     * under the same parent, so renaming a part in one place means renaming it in the other.
     */
    public BlackLoongModel(ModelPart root) {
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
        this.rightMace = rightHand.m_171324_("right_mace");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.leftMace = leftHand.m_171324_("left_mace");
        this.apron = hips.m_171324_("apron");
        this.flapR = hips.m_171324_("flap_r");
        this.flapL = hips.m_171324_("flap_l");
        this.flapBack = hips.m_171324_("flap_back");
        this.sashKnot = body.m_171324_("sash_knot");
        this.maneBack = chest.m_171324_("mane_back");
        this.hairR = head.m_171324_("hair_r");
        this.hairL = head.m_171324_("hair_l");
        // Whisker segments are stored at index side*3 + segment. For example, s = 1 fills slots 3,
        // 4 and 5 with whisker_l1, whisker_l2 and whisker_l3, the layout hangingThings relies on.
        String[] side = {"r", "l"};
        for (int s = 0; s < 2; s++) {
            ModelPart w = head.m_171324_("whisker_" + side[s] + "1");
            whiskers[s * 3] = w;
            whiskers[s * 3 + 1] = w.m_171324_("whisker_" + side[s] + "2");
            whiskers[s * 3 + 2] = whiskers[s * 3 + 1].m_171324_("whisker_" + side[s] + "3");
        }
        // Walks the tail chain one level at a time, because each segment is the child of the one
        // before it. The guard stops the loop from asking tail5 for a nonexistent tail6.
        ModelPart t = whole.m_171324_("tail1");
        for (int i = 0; i < tail.length; i++) {
            tail[i] = t;
            if (i < tail.length - 1) {
                t = t.m_171324_("tail" + (i + 2));
            }
        }
    }

    // =====================================================================
    // 层定义
    // =====================================================================

    public static LayerDefinition createLayer() {
        // Parts are added from parent to child, and each child's pose is relative to its parent.
        // Moving a parent therefore carries everything beneath it.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition top = mesh.m_171576_();
        // Most boxes share this deformation. Belt, sash, rope and bracer instead pass their own
        // explicit CubeDeformation.
        CubeDeformation dPlus = CubeDeformation.f_171458_;

        // ===== whole：整体根节点 =====
        PartDefinition whole = top.m_171599_("whole", cubes(),
                pose(0, 5.4f, 0, 0, 0, 0));

        // ===== hips（腰腹） =====
        CubeListBuilder hipsA = cubes();
        // Each call passes only a BlackLoongUv key and a corner offset. Everything else about the
        // box is left to BlackLoongUv, and the same key can be reused, as with "flap" on both
        // sides.
        BlackLoongUv.box(hipsA, "pelvis", -8f, -3f, -5.5f, dPlus);
        // 腰带
        BlackLoongUv.box(hipsA, "belt", -8.5f, -3.6f, -6f, new CubeDeformation(0.35f));
        PartDefinition hips = whole.m_171599_("hips", hipsA,
                pose(0, 0, 0, 0, 0, 0));

        // 前襟
        hips.m_171599_("apron", BlackLoongUv.box(cubes(), "apron", -5, 0, -0.5f, dPlus),
                pose(0, -1.0f, -6.6f, -6, 0, 0));
        // 侧襟
        hips.m_171599_("flap_r", BlackLoongUv.box(cubes(), "flap", -0.5f, 0, -3.5f, dPlus),
                pose(-8.7f, -1.0f, 0, 0, 0, 6));
        // The trailing true passes the mirror flag for the left-side copy. The left flap also
        // reverses the sign of its position and z tilt.
        hips.m_171599_("flap_l", BlackLoongUv.box(cubes(), "flap", -0.5f, 0, -3.5f, dPlus, true),
                pose(8.7f, -1.0f, 0, 0, 0, -6));
        // 后襟
        hips.m_171599_("flap_back", BlackLoongUv.box(cubes(), "flap_back", -5, 0, -0.5f, dPlus),
                pose(0, -1.0f, 6.2f, 8, 0, 0));

        // ===== body（上身躯干，含腰带，前倾 20°） =====
        CubeListBuilder bodyB = cubes();
        // 腹部
        BlackLoongUv.box(bodyB, "abdomen", -9f, -12f, -7f, dPlus);
        BlackLoongUv.box(bodyB, "abdomen_b", -8f, -12.5f, -6f, dPlus);
        // 前腹
        BlackLoongUv.box(bodyB, "belly", -7.5f, -10.5f, -10f, dPlus);
        BlackLoongUv.box(bodyB, "belly_b", -6f, -11f, -10.8f, dPlus);
        // 下腹
        BlackLoongUv.box(bodyB, "belly_low", -6.5f, -3.5f, -11f, dPlus);
        // 腰带
        BlackLoongUv.box(bodyB, "sash", -9.5f, -4.6f, -10.6f, new CubeDeformation(0.5f));
        // The body's 20° x tilt is the rest value that hangingThings subtracts (0.34906584 rad)
        // when it measures how far the torso has leaned.
        PartDefinition body = whole.m_171599_("body", bodyB,
                pose(0, -3.0f, 0, 20, 0, 0));

        // 腰绳结
        PartDefinition sashKnot = body.m_171599_("sash_knot",
                BlackLoongUv.box(cubes(), "sash_knot", -1.5f, 0, -1.0f, dPlus),
                pose(-4.5f, -2.8f, -11.3f, -12, 0, 8));
        // 垂带（挂在绳结下）
        sashKnot.m_171599_("sash_tail", BlackLoongUv.box(cubes(), "sash_tail", -1.0f, 0, -0.5f, dPlus),
                pose(0.4f, 5.0f, 0, 6, 0, -6));

        // ===== chest（胸/颈/头/双臂/双锤） =====
        CubeListBuilder chestB = cubes();
        // 胸廓
        BlackLoongUv.box(chestB, "ribcage", -11f, -11f, -7f, dPlus);
        BlackLoongUv.box(chestB, "ribcage_b", -9.5f, -11.8f, -6f, dPlus);
        // 前胸
        BlackLoongUv.box(chestB, "chest_front", -9f, -10f, -8.2f, dPlus);
        // 斜方肌
        BlackLoongUv.box(chestB, "traps", -11f, -14f, -5f, dPlus);
        // 背部隆起与鬃毛
        BlackLoongUv.box(chestB, "hump", -9f, -13f, 2f, dPlus);
        BlackLoongUv.box(chestB, "hump_b", -7f, -14f, 2.5f, dPlus);
        BlackLoongUv.box(chestB, "mane_top", -6f, -16f, -3f, dPlus);
        // The chest adds another 20° on top of the body. hangingThings subtracts this angle a
        // second time when working out the mane correction.
        PartDefinition chest = body.m_171599_("chest", chestB,
                pose(0, -12.0f, 0, 20, 0, 0));

        // 背部鬃毛
        chest.m_171599_("mane_back", BlackLoongUv.box(cubes(), "mane_back", -7, 0, 0, dPlus),
                pose(0, -14.5f, 7.4f, 12, 0, 0));

        // 背脊三根尖刺（y, z, xRot）
        float[][] spineY = {{-15.4f, -1.5f, -30f}, {-15.2f, 2.5f, -40f}, {-13f, 6.8f, -55f}};
        // The three spikes share one "spike_big" box. Only the y, z and x-tilt columns of spineY
        // differ, so a spike row is moved by editing that table.
        for (int i = 0; i < spineY.length; i++) {
            chest.m_171599_("spike" + i, BlackLoongUv.box(cubes(), "spike_big", -1, -5, -1.5f, dPlus),
                    pose(0, spineY[i][0], spineY[i][1], spineY[i][2], 0, 0));
        }

        // ===== neck（颈 + 颌下 + 颈鬃） =====
        CubeListBuilder neckB = cubes();
        BlackLoongUv.box(neckB, "neck", -5, -5, -8, dPlus);
        BlackLoongUv.box(neckB, "neck_under", -4f, 3, -7.5f, dPlus);
        BlackLoongUv.box(neckB, "neck_mane", -4f, -7, -7.5f, dPlus);
        // The neck pitches back -50°, and the head below it pitches forward 22°. The two offsets
        // together set the resting head angle.
        PartDefinition neck = chest.m_171599_("neck", neckB,
                pose(0, -9.0f, -6f, -50, 0, 0));

        // ===== head =====
        CubeListBuilder headB = cubes();
        BlackLoongUv.box(headB, "skull", -4.5f, -5, -7, dPlus);
        BlackLoongUv.box(headB, "snout", -3.5f, -2.5f, -15, dPlus);
        BlackLoongUv.box(headB, "snout_ridge", -2.5f, -3.6f, -14, dPlus);
        BlackLoongUv.box(headB, "nose", -4, -3.2f, -17.5f, dPlus);
        // 两侧齿
        BlackLoongUv.box(headB, "teeth_side", -3.6f, 2.2f, -15, dPlus);
        BlackLoongUv.box(headB, "teeth_side", 2.6f, 2.2f, -15, dPlus, true);
        // 上唇齿
        BlackLoongUv.box(headB, "teeth_up", -3, 2.2f, -15.6f, dPlus);
        // 眼
        BlackLoongUv.box(headB, "eye", -4.7f, -3.3f, -7.6f, dPlus);
        BlackLoongUv.box(headB, "eye", 3.7f, -3.3f, -7.6f, dPlus, true);
        PartDefinition head = neck.m_171599_("head", headB,
                pose(0, -1.0f, -7.5f, 22, 0, 0));

        // 下颌（可开合）
        CubeListBuilder jaw = cubes();
        BlackLoongUv.box(jaw, "jaw", -3, 0, -9, dPlus);
        // 下齿
        BlackLoongUv.box(jaw, "teeth_low", -2.5f, -1, -8.6f, dPlus);
        // The jaw is its own child of head, so that m_6973_ can rotate it apart from the skull.
        head.m_171599_("jaw", jaw, pose(0, 2.5f, -6.5f, 4, 0, 0));

        // 眉梁
        head.m_171599_("brow_r", BlackLoongUv.box(cubes(), "brow", -3, -1.5f, -1.5f, dPlus),
                pose(-2.6f, -4.6f, -7.0f, 0, 0, 12));
        head.m_171599_("brow_l", BlackLoongUv.box(cubes(), "brow", -3, -1.5f, -1.5f, dPlus, true),
                pose(2.6f, -4.6f, -7.0f, 0, 0, -12));
        // 腮侧骨板
        head.m_171599_("cheek_r", BlackLoongUv.box(cubes(), "cheek", -0.5f, -3, 0, dPlus),
                pose(-4.5f, 0, -3.5f, 0, -25, 0));
        head.m_171599_("cheek_l", BlackLoongUv.box(cubes(), "cheek", -0.5f, -3, 0, dPlus, true),
                pose(4.5f, 0, -3.5f, 0, 25, 0));

        // 头顶鬃毛
        head.m_171599_("mane_head", BlackLoongUv.box(cubes(), "mane_head", -5, -1, 0, dPlus),
                pose(0, -5.0f, -2.5f, 14, 0, 0));

        // 鬓角垂发
        head.m_171599_("hair_r", BlackLoongUv.box(cubes(), "hair_side", -0.5f, 0, 0, dPlus),
                pose(-4.6f, -4.0f, -1.0f, 30, 0, 8));
        head.m_171599_("hair_l", BlackLoongUv.box(cubes(), "hair_side", -0.5f, 0, 0, dPlus, true),
                pose(4.6f, -4.0f, -1.0f, 30, 0, -8));

        // 龙角（主干 + 上段 + 三个分叉）与胡须（每侧 3 节链）
        String[] side = {"r", "l"};
        for (int s = 0; s < 2; s++) {
            // sx mirrors x positions and z/y angles for the left side. Both sides can therefore
            // share one set of numbers, for example 2.6*sx gives -2.6 for the right antler and
            // +2.6 for the left.
            float sx = s == 0 ? -1 : 1;
            boolean mir = s == 1;
            PartDefinition antler = head.m_171599_("antler_" + side[s],
                    BlackLoongUv.box(cubes(), "antler", -1, -9, -1, dPlus, mir),
                    pose(2.6f * sx, -4.6f, -2.5f, -38, 0, 18 * sx));
            antler.m_171599_("tine_" + side[s] + "1",
                    BlackLoongUv.box(cubes(), "tine", -0.5f, -5, -0.5f, dPlus, mir),
                    pose(0, -4.5f, 0, 48, 0, 0));
            PartDefinition upper = antler.m_171599_("antler_" + side[s] + "_up",
                    BlackLoongUv.box(cubes(), "antler_up", -1, -8, -1, dPlus, mir),
                    pose(0, -8.5f, 0, -28, 0, 10 * sx));
            upper.m_171599_("tine_" + side[s] + "2",
                    BlackLoongUv.box(cubes(), "tine", -0.5f, -5, -0.5f, dPlus, mir),
                    pose(0, -3.5f, 0, 30, 0, 35 * sx));
            upper.m_171599_("tine_" + side[s] + "3",
                    BlackLoongUv.box(cubes(), "tine", -0.5f, -5, -0.5f, dPlus, mir),
                    pose(0, -7.0f, 0, -20, 0, -25 * sx));
            // The whiskers are three chained parts per side, each hung 4.8 units below the one
            // before. The constructor and hangingThings depend on the names whisker_<side>1 to
            // whisker_<side>3.
            PartDefinition w1 = head.m_171599_(
                    "whisker_" + side[s] + "1", BlackLoongUv.box(cubes(), "whisker", -0.5f, 0, -0.5f, dPlus),
                    pose(4.0f * sx, 0.6f, -14.8f, -20, 0, -22 * sx));
            PartDefinition w2 = w1.m_171599_(
                    "whisker_" + side[s] + "2", BlackLoongUv.box(cubes(), "whisker", -0.5f, 0, -0.5f, dPlus),
                    pose(0, 4.8f, 0, 25, 0, 8 * sx));
            w2.m_171599_(
                    "whisker_" + side[s] + "3", BlackLoongUv.box(cubes(), "whisker", -0.5f, 0, -0.5f, dPlus),
                    pose(0, 4.8f, 0, 30, 0, 10 * sx));
        }

        // ===== 手臂：肩 + 上臂 → 前臂 → 手 → 锤 =====
        for (int s = 0; s < 2; s++) {
            float sx = s == 0 ? -1 : 1;
            String pre = s == 0 ? "right" : "left";
            boolean mir = s == 1;
            // 上臂
            CubeListBuilder armC = cubes();
            BlackLoongUv.box(armC, "shoulder", -5f, -3, -5, dPlus, mir);
            BlackLoongUv.box(armC, "upper_arm", -4.5f, -1, -4.5f, dPlus, mir);
            // Arms attach to chest 12.5 units out on each side. The chain runs arm → forearm →
            // hand → mace, which is the order toMace and renderMaceGlow replay.
            PartDefinition arm = chest.m_171599_(pre + "_arm", armC,
                    pose(12.5f * sx, -9.0f, -1.0f, -32, 0, -10 * sx));

            // 前臂（绳箍 + 护腕）
            CubeListBuilder foreC = cubes();
            BlackLoongUv.box(foreC, "forearm", -4f, 0, -4f, dPlus, mir);
            BlackLoongUv.box(foreC, "rope", -4f, 1.5f, -4f, new CubeDeformation(0.45f), mir);
            BlackLoongUv.box(foreC, "bracer", -4f, 6.5f, -4f, new CubeDeformation(0.6f), mir);
            PartDefinition forearm = arm.m_171599_(pre + "_forearm", foreC,
                    pose(0, 12.5f, 0, -28, 0, 0));
            // 手（掌 + 指节）
            CubeListBuilder handC = cubes();
            BlackLoongUv.box(handC, "hand", -3.5f, 0, -3.5f, dPlus, mir);
            BlackLoongUv.box(handC, "knuckles", -3.5f, 4.5f, -4.3f, dPlus);
            PartDefinition handPart = forearm.m_171599_(pre + "_hand", handC,
                    pose(0, 12, 0, -10, 0, 0));

            // 锤：握把、尾端、护手，锤头及其上的钉
            CubeListBuilder macePartC = cubes();
            BlackLoongUv.box(macePartC, "handle", -1, -4, -1, dPlus);
            BlackLoongUv.box(macePartC, "pommel", -1.5f, -6, -1.5f, dPlus);
            BlackLoongUv.box(macePartC, "guard", -2, 6, -2, dPlus);
            BlackLoongUv.box(macePartC, "head_core", -4, 8.5f, -4, dPlus);
            BlackLoongUv.box(macePartC, "head_v", -3, 7, -3, dPlus);
            BlackLoongUv.box(macePartC, "head_x", -5.5f, 9.5f, -3, dPlus);
            BlackLoongUv.box(macePartC, "head_z", -3, 9.5f, -5.5f, dPlus);
            // Adds all 13 KNOBS entries as "knob" boxes on the mace part, so they move with the
            // mace.
            for (float[] k : KNOBS) BlackLoongUv.box(macePartC, "knob", k[0], k[1], k[2], dPlus);
            handPart.m_171599_(pre + "_mace", macePartC,
                    pose(0, 3.5f, -0.5f, -62, 0, -22 * sx));
        }

        // ===== 腿：大腿 → 小腿 → 脚 =====
        for (int s = 0; s < 2; s++) {
            float sx = s == 0 ? -1 : 1;
            String pre = s == 0 ? "right" : "left";
            boolean mir = s == 1;
            CubeListBuilder thighC = cubes();
            BlackLoongUv.box(thighC, "thigh", -4.5f, -2, -5, dPlus, mir);
            // Thighs hang from whole, not from hips or body, so torso tilts do not carry the legs.
            PartDefinition thigh = whole.m_171599_(pre + "_thigh", thighC,
                    pose(5.6f * sx, 2.0f, 0.5f, -25, 0, -6 * sx));

            PartDefinition shin = thigh.m_171599_(pre + "_shin",
                    BlackLoongUv.box(cubes(), "shin", -3.5f, 0, -3.5f, dPlus, mir),
                    pose(0, 7.3f, -1.0f, 50, 0, 0));

            CubeListBuilder footC = cubes();
            BlackLoongUv.box(footC, "foot", -4f, 0, -6.5f, dPlus, mir);
            BlackLoongUv.box(footC, "toe_claws", -4f, 1, -8.5f, dPlus);
            shin.m_171599_(pre + "_foot", footC,
                    pose(0, 7.3f, 0, -25, 0, 6 * sx));
        }

        // ===== 尾：5 节链，逐节变细 =====
        int[][] tailSize = {{9, 9}, {8, 8}, {6, 6}, {5, 5}, {4, 4}};
        // Holds the z offset and x tilt for each segment. Entry 0 of tz is never read, because the
        // first segment uses z = 5 and y = -1 from the two lines below.
        float[] tz = {0.0f, 8.5f, 8.5f, 7.5f, 7.5f};
        float[] rx = {-20, -15, 0, 18, 15};
        PartDefinition tParent = whole;
        for (int i = 0; i < 5; i++) {
            // half centres each box on its segment's axis. For example, segment 3 (index 2) is 6
            // wide, giving half = 3 and a box starting at -3,-3,0.
            float half = tailSize[i][0] * 0.5f;
            CubeListBuilder tailC = BlackLoongUv.box(cubes(), "tail" + (i + 1),
                    -half, -half, 0, dPlus);
            float z = i == 0 ? 5.0f : tz[i];
            float y = i == 0 ? -1.0f : 0.0f;
            // tParent moves to the new segment, so the next iteration nests inside it and the five
            // segments form a chain rather than siblings.
            tParent = tParent.m_171599_("tail" + (i + 1), tailC,
                    pose(0, y, z, rx[i], 0, 0));
            // Only indices 0 to 2 get a back spike. The spike sits at y = -half + 0.5, so for
            // index 2 that is -2.5, just inside the top of the 6-unit segment.
            if (i < 3) {
                // 前三节带背刺，首节用大刺
                tParent.m_171599_("tail_spike" + i,
                        BlackLoongUv.box(cubes(), i == 0 ? "spike_big" : "spike", i == 0 ? -1 : -0.5f, i == 0 ? -5 : -3, i == 0 ? -1.5f : -1, dPlus), pose(0, -half + 0.5f, 4, -35, 0, 0));
            }
            // The fin and tuft are added only to the last segment (index 4).
            if (i == 4) {
                // 尾鳍
                tParent.m_171599_("tail_fin", BlackLoongUv.box(cubes(), "tail_fin", -0.5f, -4, 0, dPlus),
                        pose(0, 0, 4.5f, 0, 0, 0));
                // 尾尖毛簇
                tParent.m_171599_("tail_tuft", BlackLoongUv.box(cubes(), "tail_tuft", -1.5f, -1.5f, 0, dPlus),
                        pose(0, 0, 6.0f, 0, 0, 0));
            }
        }

        // The 256×256 size must match the texture that BlackLoongUv's UVs are laid out for.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /** 位置 + 角度（度）转为 PartPose。 */
    private static PartPose pose(float x, float y, float z, float xDeg, float yDeg, float zDeg) {
        // All three angles pass through DEG. For example, pose(..., 20, 0, 0) becomes an x
        // rotation of about 0.349 rad.
        return PartPose.m_171423_(x, y, z, xDeg * DEG, yDeg * DEG, zDeg * DEG);
    }

    private static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    /** 锤头上的钉（x,y,z）：两圈各 4 颗、中圈斜向 4 颗、顶端 1 颗。 */
    static final float[][] KNOBS = {
            {-7.0f, 10.2f, -1.0f}, {5.0f, 10.2f, -1.0f}, {-1.0f, 10.2f, -7.0f}, {-1.0f, 10.2f, 5.0f},
            {-7.0f, 13.8f, -1.0f}, {5.0f, 13.8f, -1.0f}, {-1.0f, 13.8f, -7.0f}, {-1.0f, 13.8f, 5.0f},
            {-5.2f, 12.0f, -5.2f}, {3.2f, 12.0f, -5.2f},
            {-5.2f, 12.0f, 3.2f}, {3.2f, 12.0f, 3.2f},
            {-1.0f, 18.6f, -1.0f}};

    /** 锤头中心（锤部件本地坐标）。 */
    static final Vector3f MACE_HEAD = new Vector3f(0, 13.0f, 0);

    /**
     * Returns the same root that toChest starts its chain from.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Runs in a fixed order each frame: clip, action overrides, idle walk and look, breath, tail,
     * then hanging parts. Later steps add onto the rotations earlier ones leave, so the order
     * decides what stacks.
     */
    @Override
    public void m_6973_(BlackLoongEntity loong, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Applies m_233569_ to every part under root before anything else runs. All the += and -=
        // offsets that follow build on the state this leaves.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // partial is the fraction of ageInTicks beyond the entity's f_19797_ counter. It lets
        // action and death timing move smoothly between ticks.
        float partial = ageInTicks - loong.f_19797_;

        int action = loong.getAction();
        if (loong.f_20919_ > 0) {
            // 死亡动画按 deathTime（含 partialTick）直接播放，单位毫秒
            float t = (loong.f_20919_ + partial) * 50f;
            KeyframeAnimations.m_232319_(this, BlackLoongAnimations.DEATH, (long) t, 1.0f, new Vector3f());
        } else {
            // 其余时间按当前动作播放对应剪辑
            BossAnimator.animate(this, loong, partial, BlackLoongAnimations::clip, 5f);
        }

        // ap is the age of the current action including partial. The turns windows below (4–16,
        // 26–36, 20–80) are measured in it.
        float ap = loong.actionAge(partial);
        // 动作 10：右手先转锤两圈，左手随后反向转两圈
        if (loong.f_20919_ == 0 && action == 10) {
            // For example, at ap = 10, x = (10−4)/12 = 0.5. Smoothstep of 0.5 is still 0.5, so the
            // added yaw is 0.5·2·2π = 2π, halfway through the two turns.
            rightHand.f_104204_ += turns(ap, 4, 16, 2);
            // Subtracting gives the left hand the opposite direction. Its window starts at 26, ten
            // units after the right hand's ends at 16.
            leftHand.f_104204_ -= turns(ap, 26, 36, 2);
        }

        // 动作 13：双臂绕 X 轴转五圈，中段左臂错开半圈，胸部随之扭动
        if (loong.f_20919_ == 0 && action == 13) {
            float st = 20, en = 80;
            // spin goes from 0 to 10π between ap 20 and 80. At ap = 50 it is 5π.
            float spin = turns(ap, st, en, 5);
            // fl scales π by BlackLoongEntity.window over ap, with edges at 20, 28, 72 and 80.
            // Only the left arm receives it.
            float fl = 3.1415927f * BlackLoongEntity.window(ap, st, st + 8, en - 8, en);
            rightArm.f_104203_ -= spin;
            leftArm.f_104203_ -= spin + fl;
            // sin(spin) is zero at each whole and half turn of spin, so the chest twist stays
            // within ±0.12 rad and is 0 once spin reaches 10π.
            chest.f_104204_ += Mth.m_14031_(spin) * 0.12f;
        }

        // 待机：行走动画 + 头颈跟随视线（按动作时长淡入）
        boolean idle = action == 0 && loong.f_20919_ == 0;
        if (idle) {
            // The walk clip runs only when idle, driven by limbSwing and limbSwingAmount through
            // m_267799_ with factors 1.6 and 2.0.
            m_267799_(BlackLoongAnimations.WALK, limbSwing, limbSwingAmount, 1.6f, 2.0f);
            // wf ramps from 0 to 1 over the first 6 units of action age, so head tracking eases in
            // after an action ends. For example, an age of 3 gives 0.5.
            float wf = Mth.m_14036_(loong.actionAge(partial) / 6f, 0f, 1f);
            // Neck and head take 0.4 and 0.6 of the same clamped yaw, which adds up to the full
            // clamped amount. For example, a yaw of 60 is clamped to 45, giving the neck 18° and
            // the head 27° at wf = 1.
            neck.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * DEG * 0.4f * wf;
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * DEG * 0.6f * wf;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * DEG * 0.6f * wf;
        }

        // 呼吸起伏（极小）
        float breath = Mth.m_14031_(ageInTicks * 0.07f);
        // The sine period is 2π/0.07, about 90 ticks. The chest moves at most ±0.012 rad.
        chest.f_104203_ += breath * 0.012f;
        // breath + 1 lies in [0, 2], so the jaw only ever adds between 0 and 0.04 rad to its pose,
        // never less.
        jaw.f_104203_ += (breath + 1) * 0.02f;

        // 尾巴：按实体给出的弯曲量分摊到各节，并叠加轻摆
        float tailBend = loong.f_20919_ > 0 ? 0 : loong.tailBend(partial) * DEG;
        // The shares add up to 1.0, so the segments together yaw by exactly tailBend. The middle
        // segments take the largest part.
        float[] share = {0.12f, 0.2f, 0.24f, 0.24f, 0.2f};
        for (int i = 0; i < tail.length; i++) {
            tail[i].f_104204_ -= tailBend * share[i];
            // Each segment lags the one before by 0.7 rad of phase, so the sway travels toward the
            // tip. The amplitude grows from 0.0175 at index 0 to 0.0875 at index 4.
            tail[i].f_104204_ += Mth.m_14031_(ageInTicks * 0.05f - i * 0.7f) * 0.035f * (i + 1) * 0.5f;
        }

        // Must come last, because it reads the final x rotations of whole, body and chest after
        // the clip and every other step.
        hangingThings(loong, ageInTicks, partial);
    }

    /** t 在 [lo,hi] 内按 smoothstep 从 0 转到 amp 整圈（弧度），区间外保持端值。 */
    static float turns(float t, float lo, float hi, int amp) {
        // The clamp holds the result at 0 before lo and at the full amp turns after hi.
        float x = Mth.m_14036_((t - lo) / (hi - lo), 0f, 1f);
        x = x * x * (3 - 2 * x);   // smoothstep
        // amp counts whole turns. For example, amp = 5 ends at 10π.
        return x * amp * (2 * 3.1415927f);
    }

    /**
     * 垂挂物：腰襟、腰绳结、背鬃、鬓发和胡须，按身体前倾抵消一部分并随时间轻摆。
     */
    private void hangingThings(BlackLoongEntity loong, float ageInTicks, float partial) {
        // Every hanging part shares this one sway phase. The flap pairs and the hair pairs apply
        // it with opposite signs, so they swing in mirror.
        float sway = Mth.m_14031_(ageInTicks * 0.09f);
        // 身体相对静止前倾（20°）的偏差
        float legAng = whole.f_104203_ + body.f_104203_ - 0.34906584f;
        // legK falls to 0 once whole tilts 0.8 rad or more either way. Otherwise it is clamped to
        // [-0.6, 1].
        float legK = Math.abs(whole.f_104203_) < 0.8f ? Mth.m_14036_(legAng, -0.6f, 1f) : 0f;
        // 前襟
        apron.f_104203_ -= whole.f_104203_ * 0.8f;
        apron.f_104203_ += sway * 0.03f;
        flapR.f_104205_ += sway * 0.03f;
        flapL.f_104205_ -= sway * 0.03f;
        // 后襟
        flapBack.f_104203_ -= whole.f_104203_ * 0.6f - sway * 0.03f;
        // 腰绳结：随身体前倾压回
        sashKnot.f_104203_ -= legK * 0.9f;
        sashKnot.f_104205_ += sway * 0.05f;
        // 背鬃：随胸部前倾压回；鬓发左右轻摆
        float maneAng = legAng + chest.f_104203_ - 0.34906584f;
        maneBack.f_104203_ -= Mth.m_14036_(maneAng, -0.5f, 0.9f) * 0.7f;
        maneBack.f_104203_ += sway * 0.025f;
        hairR.f_104205_ += sway * 0.04f;
        hairL.f_104205_ -= sway * 0.04f;
        // 胡须：各节独立摆
        for (int i = 0; i < whiskers.length; i++) {
            // For example, i = 4 gives seg = 1 and side = +1. Its pitch phase is 0.9 + 1.3 and its
            // amplitude is 0.07·2 = 0.14.
            int seg = i % 3;
            float side = i < 3 ? -1 : 1;
            whiskers[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.06f + seg * 0.9f + (i < 3 ? 0 : 1.3f)) * 0.07f * (seg + 1);
            whiskers[i].f_104205_ += side * Mth.m_14031_(ageInTicks * 0.045f + seg * 1.1f) * 0.06f;
        }
    }

    /** 把变换推进到 chest 本地系。 */
    private void toChest(PoseStack pose) {
        // Applies each ancestor in parent-to-child order, matching the hierarchy from createLayer.
        // Leaving out or reordering a step would misplace everything applied after it.
        root.m_104299_(pose);
        whole.m_104299_(pose);
        body.m_104299_(pose);
        chest.m_104299_(pose);
    }

    /** 把变换推进到指定一侧锤的本地系。 */
    public void toMace(PoseStack pose, boolean right) {
        // Does not push or pop, so the caller must bracket the call with its own push and pop.
        toChest(pose);
        (right ? rightArm : leftArm).m_104299_(pose);
        (right ? rightForearm : leftForearm).m_104299_(pose);
        (right ? rightHand : leftHand).m_104299_(pose);
        (right ? rightMace : leftMace).m_104299_(pose);
    }

    /** 以全亮光照、给定亮度再画一遍指定一侧的锤，作为光晕。 */
    public void renderMaceGlow(PoseStack pose, VertexConsumer vc, boolean right, float a) {
        // The push and the pop at the end keep the transforms applied here from leaking into later
        // drawing.
        pose.m_85836_();
        // Follows the same chain as toMace, but calls m_104306_ on the mace with a, a and a as the
        // first three colour values and 1 as the last.
        toChest(pose);
        (right ? rightArm : leftArm).m_104299_(pose);
        (right ? rightForearm : leftForearm).m_104299_(pose);
        (right ? rightHand : leftHand).m_104299_(pose);
        (right ? rightMace : leftMace).m_104306_(pose, vc,
                15728640,
                OverlayTexture.f_118083_,
                a, a, a, 1f);
        pose.m_85849_();
    }

    /** 把变换推进到 head 本地系。 */
    public void toHead(PoseStack pose) {
        // Like toMace, this only adds transforms, so the caller owns push and pop.
        toChest(pose);
        neck.m_104299_(pose);
        head.m_104299_(pose);
    }
}
