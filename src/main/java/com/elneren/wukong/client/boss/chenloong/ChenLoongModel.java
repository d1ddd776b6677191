/*
 * Defines and animates a layered boss model: a torso, head, two arms with a staff in the right
 * hand, two legs and a seven-segment tail. createLayer builds the part tree and its boxes. The
 * constructor then fetches bones out of that tree using the same string names, so any name change
 * must be made in both places. Each frame, m_6973_ resets every part, applies a death or action
 * clip, and adds walking, head-follow, breathing and tail-wave offsets with +=. It then calls
 * hangingThings, which reads those results to keep dangling parts hanging. The to* methods walk a
 * PoseStack down the same parent chain so other renderers can attach things at a bone.
 */
package com.elneren.wukong.client.boss.chenloong;

import com.elneren.wukong.boss.chenloong.ChenLoongEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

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
 * 辰龙老祖的层级模型：躯干、头、双臂（右手持如意）、双腿与七节龙尾。
 */
public class ChenLoongModel extends HierarchicalModel<ChenLoongEntity> {

    /**
     * Layer key under namespace "wukong", path "chen_loong", layer "main"; it pairs this model
     * with the LayerDefinition that createLayer returns.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "chen_loong"), "main");

    /** 整体缩放。 */
    public static final float SCALE = 2.0f;

    /**
     * Degrees-to-radians factor (π/180); every angle handed to pose() is written in degrees and
     * multiplied by this.
     */
    static final float DEG = 0.017453292F;

    /**
     * Tree root, returned by m_142109_ and used as the first transform in toChest.
     */
    private final ModelPart root;

    // —— 动画驱动骨 ——
    public final ModelPart whole;
    /**
     * Public bones that outside animation code can drive; each is fetched from its parent in the
     * order set up by createLayer.
     */
    public final ModelPart body, chest, neck, head, jaw;
    public final ModelPart rightArm, rightForearm, rightHand, ruyi;
    public final ModelPart leftArm, leftForearm, leftHand;

    // —— 修饰件 ——
    private final ModelPart rightThigh, leftThigh;
    private final ModelPart robeFront, robeBack, robeR, robeL;
    private final ModelPart mirror, beard;

    /**
     * The tassel gets no additive offset; hangingThings assigns its pitch outright each frame.
     */
    private final ModelPart tassel;
    /**
     * Indices 0–2 hold the right whisker chain from root to tip, and indices 3–5 hold the left
     * chain.
     */
    private final ModelPart[] whiskers = new ModelPart[6];
    /**
     * Tail segments from the one attached to whole (index 0) to the tip (index 6); each one is the
     * child of the one before.
     */
    private final ModelPart[] tail = new ModelPart[7];

    /**
     * Each lookup string must match a name created in createLayer. hips is kept only as a local
     * because just the robe pieces beneath it are needed.
     */
    public ChenLoongModel(ModelPart root) {
        this.root = root;
        whole = root.m_171324_("whole");
        ModelPart hips = whole.m_171324_("hips");
        body = whole.m_171324_("body");
        chest = body.m_171324_("chest");
        neck = chest.m_171324_("neck");
        head = neck.m_171324_("head");
        jaw = head.m_171324_("jaw");
        rightArm = chest.m_171324_("right_arm");
        rightForearm = rightArm.m_171324_("right_forearm");
        rightHand = rightForearm.m_171324_("right_hand");
        ruyi = rightHand.m_171324_("ruyi");
        tassel = ruyi.m_171324_("tassel");
        leftArm = chest.m_171324_("left_arm");
        leftForearm = leftArm.m_171324_("left_forearm");
        leftHand = leftForearm.m_171324_("left_hand");
        rightThigh = whole.m_171324_("right_thigh");
        leftThigh = whole.m_171324_("left_thigh");
        robeFront = hips.m_171324_("robe_front");
        robeBack = hips.m_171324_("robe_back");
        robeR = hips.m_171324_("robe_r");
        robeL = hips.m_171324_("robe_l");
        mirror = chest.m_171324_("mirror");
        beard = head.m_171324_("beard");
        for (String[] pair : new String[][]{ {"whisker_r1", "whisker_r2", "whisker_r3"}, {"whisker_l1", "whisker_l2", "whisker_l3"} }) {
            // The first name of each group picks the base slot: the "r1" group fills 0–2 and the
            // "l1" group fills 3–5.
            int i = pair[0].endsWith("r1") ? 0 : 3;
            ModelPart s = head.m_171324_(pair[0]);
            whiskers[i] = s;
            whiskers[i + 1] = s.m_171324_(pair[1]);
            whiskers[i + 2] = whiskers[i + 1].m_171324_(pair[2]);
        }
        // Starts at tail1 and descends one child per step. The lookup is skipped on the last pass
        // so no "tail8" is requested.
        ModelPart t = whole.m_171324_("tail1");
        for (int i = 0; i < tail.length; i++) {
            tail[i] = t;
            if (i < tail.length - 1) t = t.m_171324_("tail" + (i + 2));
        }
    }

    static PartPose pose(float x, float y, float z, float xDeg, float yDeg, float zDeg) {
        // Positions stay in model units and only the three angles are converted, so the table in
        // createLayer can stay in readable degrees.
        return PartPose.m_171423_(x, y, z, xDeg * DEG, yDeg * DEG, zDeg * DEG);
    }

    static CubeListBuilder cubes() { return CubeListBuilder.m_171558_(); }

    static CubeDeformation grow(float growth) { return new CubeDeformation(growth); }

    /** 贴片：正面 + 绕 Y 轴转 90° 的侧面孪生件（同一 cube UV，镜像相反）。 */
    private static PartDefinition sheet(PartDefinition parent, String name, String piece,
                                        float width, float length, PartPose pose, boolean crisp) {
        // The front piece and its twin use the same box origin: centred on width, running up by
        // length from the pivot. The twin, named name+"_x", sits under the front piece rotated 90°
        // about Y, so it inherits the caller's pose, and it gets the opposite crisp flag.
        PartDefinition p = parent.m_171599_(name,
                ChenLoongUv.box(cubes(), piece, -width * 0.5f, -length, 0f, CubeDeformation.f_171458_, crisp), pose);
        p.m_171599_(name + "_x",
                ChenLoongUv.box(cubes(), piece, -width * 0.5f, -length, 0f, CubeDeformation.f_171458_, !crisp),
                pose(0, 0, 0, 0, 90, 0));
        return p;
    }

    /**
     * Builds the whole part tree with a 256×48 texture. Rest angles chain down the spine, so the
     * body's 20° + chest 22° − neck 62° + head 28° leaves the head pitched 8° forward at rest.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;

        // Empty pivot at y 9.9 that carries hips, body, thighs and tail. Turning or tilting it
        // moves the whole figure, which hangingThings and action 13 rely on.
        PartDefinition whole = root.m_171599_("whole", cubes(),
                pose(0, 9.9F, 0, 0, 0, 0));

        // —— 躯干链 ——
        PartDefinition hips = whole.m_171599_("hips",
                ChenLoongUv.box(ChenLoongUv.box(cubes(), "pelvis", -3f, -1f, -2.5f, none),
                        "sash", -3.5f, -2.2f, -3f, grow(0.2f)),
                pose(0, 0, 0, 0, 0, 0));
        // The robe panels are children of hips, with front and back pitched apart by −4° and 6°.
        // hangingThings adds swing on top of these rest pitches.
        hips.m_171599_("robe_front", ChenLoongUv.box(cubes(), "robe_front", -3.5f, 0f, -0.5f, none),
                pose(0, -1f, -2.9f, -4f, 0, 0));
        hips.m_171599_("robe_back", ChenLoongUv.box(cubes(), "robe_back", -3.5f, 0f, -0.5f, none),
                pose(0, -1f, 2.7f, 6f, 0, 0));
        hips.m_171599_("robe_r", ChenLoongUv.box(cubes(), "robe_side", -0.5f, 0f, -2.5f, none),
                pose(-3.3f, -1f, 0, 0, 0, 6f));
        // The left panel mirrors the right: the x position and roll are negated and the extra true
        // flag is passed to the box helper.
        hips.m_171599_("robe_l", ChenLoongUv.box(cubes(), "robe_side", -0.5f, 0f, -2.5f, none, true),
                pose(3.3f, -1f, 0, 0, 0, -6f));

        PartDefinition body = whole.m_171599_("body",
                ChenLoongUv.box(cubes(), "abdomen", -2.5f, -5f, -2f, grow(0.3f)),
                pose(0, -1.2F, 0.4F, 20, 0, 0));

        // 胸件 + 驼峰
        CubeListBuilder chestCubes = cubes();
        ChenLoongUv.box(chestCubes, "chest", -3.5f, -5f, -2.5f, none);
        ChenLoongUv.box(chestCubes, "hump", -3f, -6f, -0.2f, none);
        PartDefinition chest = body.m_171599_("chest", chestCubes,
                pose(0, -4.6F, 0, 22, 0, 0));
        chest.m_171599_("cord", ChenLoongUv.box(cubes(), "cord", -2f, 0, 0, none),
                pose(0, -5f, -2.65f, 0, 0, 0));
        // Rest pitch −10° here, combined with body+chest at 20°+22°, is what hangingThings
        // preserves when it cancels chest lean on the mirror.
        chest.m_171599_("mirror", ChenLoongUv.box(cubes(), "mirror", -1.5f, 0, -0.5f, none),
                pose(0, -1.4F, -2.8F, -10, 0, 0));

        PartDefinition neck = chest.m_171599_("neck",
                ChenLoongUv.box(cubes(), "neck", -1.5f, -4f, -1.5f, grow(0.1f)),
                pose(0, -4.6F, -1.8F, -62, 0, 0));

        // —— 头 ——
        CubeListBuilder skull = cubes();
        ChenLoongUv.box(skull, "skull", -2.5f, -4f, -3f, none);
        ChenLoongUv.box(skull, "brow", -3f, -4.2f, -3.5f, none);
        ChenLoongUv.box(skull, "snout", -2f, -2.8f, -7.6f, none);
        ChenLoongUv.box(skull, "nose", -2f, -3.2f, -9.2f, none);
        ChenLoongUv.box(skull, "teeth_up", -1.5f, 0.2f, -8.2f, grow(-0.05f));
        ChenLoongUv.box(skull, "eye", -2.6f, -3.3f, -3.4f, grow(0.05f));
        // The second eye goes on the opposite side with the extra true flag, reusing the same
        // "eye" UV piece.
        ChenLoongUv.box(skull, "eye", 1.6f, -3.3f, -3.4f, grow(0.05f), true);
        PartDefinition head = neck.m_171599_("head", skull,
                pose(0, -3.6F, -0.4F, 28, 0, 0));

        // 眉侧 ×2
        head.m_171599_("brow_r", ChenLoongUv.box(cubes(), "brow_side", -3f, -0.5f, -1f, grow(0.1f)),
                pose(-0.2f, -3.9F, -3.3F, 0, 0, 14));
        // Unlike brow_r, the left brow's box starts at x 0 so it extends outward to the left, and
        // its roll is negated.
        head.m_171599_("brow_l", ChenLoongUv.box(cubes(), "brow_side", 0f, -0.5f, -1f, grow(0.1f), true),
                pose(0.2f, -3.9F, -3.3F, 0, 0, -14));

        // Jaw pivots at the back of the mouth, so extra pitch from breathing opens it downward.
        head.m_171599_("jaw",
                ChenLoongUv.box(ChenLoongUv.box(cubes(), "jaw", -1.5f, 0f, -4.8f, none),
                        "teeth_low", -1.5f, -0.8f, -4.6f, grow(-0.1f)),
                pose(0, 0.4F, -2.6F, 10, 0, 0));

        // 头顶
        CubeListBuilder dome = cubes();
        ChenLoongUv.box(dome, "dome", -3.5f, -4f, -1f, grow(0.2f));
        ChenLoongUv.box(dome, "dome_cap", -2.5f, -5.6f, -0.5f, grow(0.1f));
        ChenLoongUv.box(dome, "dome_back", -2.5f, -3.4f, 3.9f, grow(0.1f));
        ChenLoongUv.box(dome, "dome_side", -4.6f, -3.4f, -0.2f, grow(0.05f));
        ChenLoongUv.box(dome, "dome_side", 3.6f, -3.4f, -0.2f, grow(0.05f), true);
        head.m_171599_("dome", dome, pose(0, -2.6F, 1.2F, -24, 0, 0));

        // —— 犄角（每角 = 主干 + 2 分杈）——
        for (int side = 0; side < 2; side++) {
            float s = side == 0 ? -1 : 1;
            String k = side == 0 ? "r" : "l";
            boolean flip = side == 1;
            PartDefinition ant = head.m_171599_("antler_" + k,
                    ChenLoongUv.box(cubes(), "antler", -0.5f, -6f, -0.5f, grow(-0.1f), flip),
                    pose(1.4F * s, -3.9F, -1.4F, -28, 0, 20 * s));
            ant.m_171599_("tine_" + k + "1",
                    ChenLoongUv.box(cubes(), "tine", -0.5f, -3f, -0.5f, grow(-0.15f), flip),
                    pose(0, -2.6F, 0, -10, 0, 50 * s));
            ant.m_171599_("tine_" + k + "2",
                    ChenLoongUv.box(cubes(), "tine", -0.5f, -3f, -0.5f, grow(-0.15f), flip),
                    pose(0, -4.6F, 0, -40, 0, -30 * s));
        }

        // —— 龙须 ×2 侧，每侧三节 ——
        for (int side = 0; side < 2; side++) {
            float s = side == 0 ? -1 : 1;
            String k = side == 0 ? "r" : "l";
            // Names "whisker_r1".."whisker_l3" must match the lookups in the constructor. Each
            // segment hangs 4.4 units below the previous one and is grown smaller (−0.3, −0.33,
            // −0.36).
            PartDefinition w1 = head.m_171599_("whisker_" + k + "1",
                    ChenLoongUv.box(cubes(), "whisker", -0.5f, 0, -0.5f, grow(-0.3f)),
                    pose(2.0F * s, -1.6F, -8.6F, -20, 0, -40 * s));
            PartDefinition w2 = w1.m_171599_("whisker_" + k + "2",
                    ChenLoongUv.box(cubes(), "whisker", -0.5f, 0, -0.5f, grow(-0.33f)),
                    pose(0, 4.4F, 0, 15, 0, 12 * s));
            w2.m_171599_("whisker_" + k + "3",
                    ChenLoongUv.box(cubes(), "whisker", -0.5f, 0, -0.5f, grow(-0.36f)),
                    pose(0, 4.4F, 0, 20, 0, 15 * s));
        }

        // —— 鬓毛（两侧 + 脸颊）、头顶鬃毛、胡须：均为贴片 ——
        for (int side = 0; side < 2; side++) {
            float s = side == 0 ? -1 : 1;
            String k = side == 0 ? "r" : "l";
            // The crisp flag alternates per side, and the cheek uses the opposite of the side
            // mane, so neighbouring sheets never share a flag.
            boolean crisp = side == 1;
            sheet(head, "mane_" + k, "mane", 6f, 7f,
                    pose(2.4F * s, -2.4F, -1.6F, -10, -60 * s, 40 * s), crisp);
            sheet(head, "cheek_" + k, "mane", 6f, 7f,
                    pose(2.3F * s, -0.2F, -3F, 30, -30 * s, 95 * s), !crisp);
        }
        sheet(head, "mane_top", "mane", 6f, 7f,
                pose(0, -3.8F, -1.2F, -30, 0, 0), false);
        // Rolled 180° so the beard sheet, which grows upward from its pivot, hangs down from the
        // chin.
        sheet(head, "beard", "beard", 6f, 10f, pose(0, 1.8F, -4.4F, -12, 0, 180), false);

        // —— 手臂 ×2 侧（右手持如意）——
        for (int side = 0; side < 2; side++) {
            float s = side == 0 ? -1 : 1;
            // Side 0 builds "right_*" parts at x −4.2 and side 1 builds "left_*" parts; the
            // constructor looks up these exact names.
            String k = side == 0 ? "right" : "left";
            boolean flip = side == 1;
            PartDefinition arm = chest.m_171599_(k + "_arm",
                    ChenLoongUv.box(cubes(), "sleeve_up", -2f, -1f, -2f, none, flip),
                    pose(4.2F * s, -4.4F, 0, -10, 0, -12 * s));
            // 小臂：袖 + 前臂
            CubeListBuilder fore = cubes();
            ChenLoongUv.box(fore, "sleeve", -2.5f, 0f, -2.5f, none, flip);
            ChenLoongUv.box(fore, "forearm", -1f, 4f, -1f, none, flip);
            PartDefinition fa = arm.m_171599_(k + "_forearm", fore,
                    pose(0, 5.4F, 0, -30, 0, 0));
            PartDefinition hand = fa.m_171599_(k + "_hand",
                    ChenLoongUv.box(ChenLoongUv.box(cubes(), "hand", -1f, 0f, -1f, none, flip),
                            "fingers", -1f, 1.6f, -1.4f, none, flip),
                    pose(0, 8.6F, 0, 0, 0, 0));
            // Only the right hand receives the staff parts, so the ruyi and tassel lookups exist
            // only on the right chain.
            if (side == 0) {
                // 如意：下段（杆 + 末端）、上段杆、如意头，以及流苏
                PartDefinition ruyi = hand.m_171599_("ruyi",
                        ChenLoongUv.box(ChenLoongUv.box(cubes(), "ruyi_shaft", -0.5f, -3f, -0.5f, none),
                                "ruyi_end", -1f, -4.6f, -1f, grow(-0.2f)),
                        pose(0, 1.0F, -0.2F, -137, 0, 0));
                // No field holds ruyi_upper; toRuyiTop fetches it by name from ruyi.
                PartDefinition r1 = ruyi.m_171599_("ruyi_upper",
                        ChenLoongUv.box(cubes(), "ruyi_shaft", -0.5f, 0, -0.5f, none),
                        pose(0, 5.8F, 0, 22, 0, 0));
                r1.m_171599_("ruyi_head",
                        ChenLoongUv.box(ChenLoongUv.box(cubes(), "ruyi_head", -1.5f, -0.5f, -2.6f, grow(0.1f)),
                                "ruyi_cap", -1.5f, -1.6f, -2f, none),
                        pose(0, 8.8F, 0, 58, 0, 0));
                // The tassel is a child of the lower staff segment, so all rotations up to ruyi
                // reach it. hangingThings later cancels them.
                ruyi.m_171599_("tassel", ChenLoongUv.box(cubes(), "tassel", -1f, 0, 0, none),
                        pose(0, -2.6F, 0, 0, 0, 0));
            }
        }

        // —— 腿 ×2 侧 + 爪 ——
        for (int side = 0; side < 2; side++) {
            float s = side == 0 ? -1 : 1;
            String k = side == 0 ? "right" : "left";
            boolean flip = side == 1;
            // Thighs rest at −30° pitch. hangingThings offsets thigh pitch by 30° so the robe
            // reacts only to movement away from this rest.
            PartDefinition thigh = whole.m_171599_(k + "_thigh",
                    ChenLoongUv.box(cubes(), "thigh", -1.5f, -0.5f, -1.5f, grow(0.25f), flip),
                    pose(1.9F * s, 0.5F, 0.2F, -30, 0, -3 * s));
            PartDefinition shin = thigh.m_171599_(k + "_shin",
                    ChenLoongUv.box(cubes(), "shin", -1f, 0, -1f, none, flip),
                    pose(0, 5.2F, -0.3F, 60, 0, 0));
            PartDefinition foot = shin.m_171599_(k + "_foot",
                    ChenLoongUv.box(cubes(), "foot", -1f, 0, -1f, grow(-0.1f), flip),
                    pose(0, 5.6F, 0, -40, 0, 3 * s));
            foot.m_171599_(k + "_toes",
                    ChenLoongUv.box(ChenLoongUv.box(cubes(), "toes", -1.5f, -0.5f, -2.8f, none, flip),
                            "toe_claws", -1.5f, -0.4f, -3.6f, none, flip),
                    pose(0, 3.8F, 0, 10, 0, 0));
        }

        // —— 尾巴七节 + 鳍 + 尾端三叉 ——
        String[] tailPiece = {"tail1", "tail2", "tail3", "tail4", "tail5", "tail6", "tail7"};
        float[] half =   {2.0F, 2.0F, 1.5F, 1.5F, 1.5F, 1.0F, 1.0F};
        float[] fatten = {0f, -0.3F, 0f, -0.2F, -0.4F, 0f, -0.2F};
        float[] restX =  {15, 20, 25, 25, 22, 22, 18};     // 每节静止俯仰角（度）
        PartDefinition last = whole;
        for (int i = 0; i < tailPiece.length; i++) {
            // Segment 1 sits at z 2.3 from whole, and each later segment 4.8 further along its
            // parent. Pitches add down the chain: 15+20+25+25+22+22+18 gives 147° at the tip.
            PartPose pp = i == 0 ? pose(0, -0.5F, 2.3F, restX[0], 0, 0)
                    : pose(0, 0, 4.8F, restX[i], 0, 0);
            last = last.m_171599_("tail" + (i + 1),
                    ChenLoongUv.box(cubes(), tailPiece[i], -half[i], -half[i], 0, grow(fatten[i])), pp);
            // Indices 1–4 give fins fin1..fin4 on tail2..tail5. Each fin's box is raised by its
            // segment's half-size so it clears the segment, then rolled 180°.
            if (i >= 1 && i <= 4) {   // 第 2–5 节带背鳍
                last.m_171599_("fin" + i,
                        ChenLoongUv.box(cubes(), "fin", 0f, -half[i] - 3.6F, 0f, CubeDeformation.f_171458_),
                        pose(0, 0, -0.4F, 0, 0, 180));
            }
        }
        // After the loop, last is tail7, so the three fork prongs attach to the tip; left and
        // right are splayed by ±32° roll.
        last.m_171599_("fork_mid", ChenLoongUv.box(cubes(), "fork", -0.5f, -5f, -0.5f, grow(-0.1f)),
                pose(0, 0, 3.6F, 75, 0, 0));
        last.m_171599_("fork_r", ChenLoongUv.box(cubes(), "fork", -0.5f, -5f, -0.5f, grow(-0.15f)),
                pose(-0.6F, 0, 3, 55, 0, 32));
        last.m_171599_("fork_l", ChenLoongUv.box(cubes(), "fork", -0.5f, -5f, -0.5f, grow(-0.15f), true),
                pose(0.6F, 0, 3, 55, 0, -32));

        // 256×48 must match the texture that the UV helper lays pieces out on.
        return LayerDefinition.m_171565_(mesh, 256, 48);
    }

    static final Vector3f RUYI_HEAD = new Vector3f(0, 9.5F, 0);
    static final Vector3f MOUTH = new Vector3f(0, 0.5F, -8.6F);

    @Override
    public ModelPart m_142109_() { return root; }

    /**
     * Order matters. Every later step uses +=, so the reset must come first or offsets would pile
     * up frame after frame. hangingThings must run last because it reads the final thigh, body and
     * arm angles.
     */
    @Override
    public void m_6973_(ChenLoongEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // 先把所有骨复位到初始姿态。
        root.m_171331_().forEach(ModelPart::m_233569_);

        // The fraction of a tick since f_19797_; for example ageInTicks 100.4 with f_19797_ 100
        // gives 0.4.
        float partialTick = ageInTicks - entity.f_19797_;
        int action = entity.getAction();
        float age = entity.actionAge(partialTick);

        // The death clip is sampled in milliseconds at 50 per tick, so f_20919_ of 10 with partial
        // 0.5 samples at 525 ms. The action clips are skipped entirely in that case.
        if (entity.f_20919_ > 0) {
            KeyframeAnimations.m_232319_(this, ChenLoongAnimations.DEATH,
                    (long) ((entity.f_20919_ + partialTick) * 50.0F), 1F, new Vector3f());
        } else {
            BossAnimator.animate(this, entity, partialTick, ChenLoongAnimations::clip, 4f);
        }

        boolean alive = entity.f_20919_ == 0;

        // 动作 13：整体绕 Y 轴分两段各转一整圈。
        if (alive && action == 13) {
            // Two full yaw turns, one over action age 6–20 and one over 20–34, so the figure ends
            // 4π around. At age 13, the first call returns π.
            whole.f_104204_ += turns(age, 6f, 20f, 1) + turns(age, 20f, 34f, 1);
        }
        // 动作 0：行走动画，头颈渐入地跟随视线。
        boolean idle = action == 0 && alive;
        // Walking plays only in action 0 while f_20919_ is zero.
        if (idle) {
            m_267799_(ChenLoongAnimations.WALK, limbSwing, limbSwingAmount, 1.8F, 2.2F);
        }

        if (idle) {
            // follow ramps from 0 to 1 over the first 6 ticks of the action (age 3 gives 0.5), so
            // the head eases into tracking instead of snapping.
            float follow = Mth.m_14036_(age / 6f, 0f, 1f);
            // Yaw is clamped to ±45° and split 0.4 to the neck and 0.6 to the head, so at full
            // follow the head turns by the whole clamped angle. Pitch is clamped to ±25° and
            // halved.
            float yaw = Mth.m_14036_(netHeadYaw, -45f, 45f) * DEG * 0.4f * follow;
            neck.f_104204_ += yaw;
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * DEG * 0.6f * follow;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * DEG * 0.5f * follow;
        }
        // 呼吸：胸与下颌微动
        float breathe = Mth.m_14031_(ageInTicks * 0.07F);
        chest.f_104203_ += breathe * 0.015f;
        // Adding 1 before scaling moves the jaw's breathing offset toward opening from rest
        // instead of oscillating symmetrically around it.
        jaw.f_104203_ += (breathe + 1f) * 0.02f;
        if (alive) {
            // Each segment lags the previous in phase (0.6 for yaw, 0.5 for pitch), and yaw
            // amplitude grows with index, from 0.016 at segment 0 to 0.112 at segment 6. Since
            // segments are chained, the wave builds toward the tip.
            for (int i = 0; i < tail.length; i++) {
                tail[i].f_104204_ += Mth.m_14031_(ageInTicks * 0.05F - i * 0.6F) * 0.04F * (i + 1) * 0.4F;
                tail[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.04F - i * 0.5F) * 0.02F;
            }
        }

        // Runs even during death, so robes, mirror, whiskers and tassel keep reacting to the death
        // pose.
        hangingThings(ageInTicks);
    }

    /** 在 [start, end] 区间内平滑转过 times 整圈，返回弧度。 */
    static float turns(float age, float start, float end, int times) {
        // The fraction of [start, end] elapsed, clamped, so the result is 0 before start and
        // exactly times full turns after end. The next line eases it with 3f²−2f³; f = 0.5 stays
        // 0.5.
        float f = Mth.m_14036_((age - start) / (end - start), 0f, 1f);
        f = f * f * (3f - 2f * f);
        return f * times * 6.2831855F;
    }

    /**
     * 悬挂件（衣摆、镜、胡须、龙须、流苏）的摆动，在动画之后叠加到骨上。
     */
    private void hangingThings(float ageInTicks) {
        // One shared sway value keeps the robe, beard and tassel swinging in step.
        float swayS = Mth.m_14031_(ageInTicks * 0.09F);
        float pitch = whole.f_104203_;

        // 衣摆：随抬腿前后摆开，并抵消整体前倾；两侧随风微摆。
        float front = Math.min(rightThigh.f_104203_, leftThigh.f_104203_) + 0.5235988F;
        robeFront.f_104203_ += Math.min(0f, front) * 0.9F - pitch * 0.8F + swayS * 0.02F;
        // The back robe uses the more backward thigh: at −10° pitch it gets (−10+30)·0.6 = 12°.
        // Both robes subtract part of whole's pitch to stay closer to vertical.
        robeBack.f_104203_ += Math.max(0f, Math.max(rightThigh.f_104203_, leftThigh.f_104203_) + 0.5235988F) * 0.6F
                - pitch * 0.7F;
        robeR.f_104205_ += swayS * 0.03F;
        robeL.f_104205_ -= swayS * 0.03F;

        // 镜：抵消胸部累计前倾，保持下垂。
        float chestLean = whole.f_104203_ + body.f_104203_ + chest.f_104203_;
        // 0.7330383 rad is 42°, the body's 20° plus chest's 22° at rest, so at rest nothing
        // changes. Any extra lean from whole, body or chest is taken back off the mirror.
        mirror.f_104203_ -= chestLean - 0.7330383F;

        // 胡须与龙须随时间摆动。
        beard.f_104203_ += swayS * 0.03F;
        for (int i = 0; i < whiskers.length; i++) {
            // tier is the segment's place in its chain. Deeper segments swing more
            // (0.09·(tier+1)), and the left chain gets an extra 1.3 phase so the two sides don't
            // move in unison.
            int tier = i % 3;
            float side = i < 3 ? -1 : 1;
            whiskers[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.06F + tier * 0.9F + (i < 3 ? 0 : 1.3f)) * 0.09F * (tier + 1);
            whiskers[i].f_104205_ += side * Mth.m_14031_(ageInTicks * 0.045F + tier * 1.1F) * 0.08F;
        }

        // 流苏：抵消到如意为止的累计俯仰，始终下垂。
        float accum = whole.f_104203_ + body.f_104203_ + chest.f_104203_ + rightArm.f_104203_
                + rightForearm.f_104203_ + rightHand.f_104203_ + ruyi.f_104203_;
        // Assigned with = rather than +=, so the tassel's net pitch relative to whole's parent is
        // only the sway term.
        tassel.f_104203_ = -accum + swayS * 0.05F;
    }

    /** 将姿态栈变换到胸部骨。 */
    private void toChest(PoseStack pose) {
        // Applies each bone's transform parent-first, matching the tree. Skipping or reordering a
        // step would place attachments at the wrong bone.
        root.m_104299_(pose);
        whole.m_104299_(pose);
        body.m_104299_(pose);
        chest.m_104299_(pose);
    }

    /** 将姿态栈变换到左手。 */
    public void toLeftHand(PoseStack pose) {
        // Continues from the chest down the left arm chain to the left hand.
        toChest(pose);
        leftArm.m_104299_(pose);
        leftForearm.m_104299_(pose);
        leftHand.m_104299_(pose);
    }

    /** 将姿态栈变换到如意上段。 */
    public void toRuyiTop(PoseStack pose) {
        // ruyi_upper is looked up by name on every call because no field holds it.
        toChest(pose);
        rightArm.m_104299_(pose);
        rightForearm.m_104299_(pose);
        rightHand.m_104299_(pose);
        ruyi.m_104299_(pose);
        ruyi.m_171324_("ruyi_upper").m_104299_(pose);
    }

    /** 将姿态栈变换到头部。 */
    public void toHead(PoseStack pose) {
        // Adds the neck and head transforms after the chest, so head-follow yaw is included.
        toChest(pose);
        neck.m_104299_(pose);
        head.m_104299_(pose);
    }

    /** 将姿态栈变换到胸部。 */
    public void toChestPoint(PoseStack pose) {
        // Public entry to the private chest chain for renderers that attach at the chest.
        toChest(pose);
    }
}
