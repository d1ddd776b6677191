/*
 * Builds and animates the client mesh for the boss: a spider body with two front leg pairs and six
 * nested abdomen segments, each carrying a leg pair, topped by a robed torso with head, beard,
 * hair, apron and two arms holding a sword and a talisman. createLayer defines the part tree once.
 * Each leg's hip and knee angles are solved there from a fixed root point and foot point, so the
 * feet rest on the ground at rest. The constructor walks the baked tree by the same names to cache
 * parts. m_6973_ resets all poses each frame, applies the BossAnimator clip, then adds walk,
 * abdomen wave, turn bend, head look and passive sway; the to* methods replay part chains into a
 * PoseStack so attachments follow the animated pose.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import com.elneren.wukong.boss.hundredeyed.HundredEyedEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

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

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 百目道将模型——蜘蛛的躯体，道士的上身。
 *
 * 前身两对长腿，后接六节腹节，每节一对腿；腰上接道袍躯干、头与两臂，右手持剑，左手持符。
 * 腿的关节角在建模时按足端落点反解。
 */
public class HundredEyedModel extends HierarchicalModel<HundredEyedEntity> {
    /**
     * LAYER keys the full mesh; SWORD_LAYER keys a standalone copy of the sword cubes built by
     * createSwordLayer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "hundred_eyed_daoist_master"), "main");
    /** 单独的剑模型层。 */
    public static final ModelLayerLocation SWORD_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "hundred_eyed_daoist_master_sword"), "main");

    public static final float SCALE = 2.0F;

    private static final float GROUND_Y = 24F; // 足尖触地高度
    /**
     * Foot targets are written relative to the body origin as GROUND_Y - BODY_Y = 14, so with the
     * body posed at y 10 the solved feet land at y 24.
     */
    private static final float BODY_Y = 10F;   // 身躯轴高度

    // ═══ 腹部：6 节 ═══
    static final int SEGMENTS = 6;
    /**
     * Each later segment is anchored this far along its parent's z, which is also the far end used
     * by toTail.
     */
    private static final float SEG_LENGTH = 9F;
    /**
     * Pitches in degrees, one per segment; they accumulate down the nested chain, so segment 3
     * sits at -9 - 6 + 4 = -11 degrees relative to the body.
     */
    private static final float[] SEG_PITCH = {-9, -6, 4, 6, 4, 2}; // 前部略翘，后部下垂
    /**
     * The size letter picks the segment cube names, and "a" also raises the leg root base height
     * from 5 to 6.
     */
    private static final String[] SEG_SIZE = {"a", "a", "b", "b", "c", "c"};
    private static final float[] SEG_HALF = {6.5F, 6.5F, 5.5F, 5.5F, 4.5F, 4.5F};

    // ═══ 部件引用 ═══
    private final ModelPart root, body, chest, head, beard, hair, apron, sword, talisman;
    /**
     * Index s holds "seg" + (s + 1); each entry is the child of the one before it.
     */
    private final ModelPart[] segments = new ModelPart[SEGMENTS];
    /** 十六条腿：前四条为两对前腿(fl1/fl2)，其后每节腹节左右各一。 */
    private final ModelPart[] coxae = new ModelPart[16];
    /**
     * Layout shared with coxae: 0 to 3 are fl1_l, fl1_r, fl2_l, fl2_r, then segment s side k sits
     * at 4 + 2s + k, so the right leg of the third segment is 4 + 4 + 1 = 9. The tibia parts are
     * not cached.
     */
    private final ModelPart[] femurs = new ModelPart[16];

    /** 剑与符的显隐开关。 */
    public boolean swordShown = true, talismanShown;

    /**
     * Degrees-to-radians factor, pi / 180.
     */
    private static final float DEG = 0.017453292F;

    /**
     * BLADE_BASE and BLADE_TIP match the z origins of the guard and tip cubes in sword space;
     * SWORD_SHIFT equals the 8.5 z offset createSwordLayer gives the standalone sword.
     */
    public static final float BLADE_BASE = -3.5F;
    public static final float BLADE_TIP = -20.5F;
    public static final float SWORD_SHIFT = 8.5F;

    /**
     * Every child name looked up here must match one created in createLayer, including the nesting
     * path.
     */
    public HundredEyedModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        ModelPart waist = body.m_171324_("waist");
        this.chest = waist.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.beard = head.m_171324_("beard");
        this.hair = head.m_171324_("topknot").m_171324_("hair");
        this.apron = waist.m_171324_("apron");
        this.sword = chest.m_171324_("arm_r").m_171324_("fore_r").m_171324_("hand_r").m_171324_("sword");
        this.talisman = chest.m_171324_("arm_l").m_171324_("fore_l").m_171324_("hand_l").m_171324_("talisman");

        // 前腿直接挂在 body 上；腹节腿挂在各节的 seg → l{N}_lvl → l{N} 上。
        String[] front = {"fl1_l", "fl1_r", "fl2_l", "fl2_r"};
        // Fills indices 0 to 3 in the same left/right, pair 1 then pair 2 order that createLayer
        // uses.
        for (int pair = 0; pair < 4; pair++) {
            coxae[pair] = body.m_171324_(front[pair]);
            femurs[pair] = coxae[pair].m_171324_(front[pair] + "_f");
        }
        // Segments are nested, so the lookup parent advances to each segment in turn.
        ModelPart parent = body;
        for (int s = 0; s < SEGMENTS; s++) {
            segments[s] = parent.m_171324_("seg" + (s + 1));
            for (int side = 0; side < 2; side++) {
                String name = "l" + (s + 1) + (side == 0 ? "_l" : "_r");
                // Segment legs hang under an "_lvl" part that levels them, then the coxa, then the
                // femur "_f".
                ModelPart coxa = segments[s].m_171324_(name + "_lvl").m_171324_(name);
                coxae[4 + s * 2 + side] = coxa;
                femurs[4 + s * 2 + side] = coxa.m_171324_(name + "_f");
            }
            parent = segments[s];
        }
    }

    // ═══ 建模 ═══

    private static CubeListBuilder C(Box... boxes) {
        CubeListBuilder builder = CubeListBuilder.m_171558_();
        for (Box b : boxes) {
            HundredEyedUv.box(builder, b.name, b.x, b.y, b.z, b.grow);
        }
        return builder;
    }

    private record Box(String name, float x, float y, float z, CubeDeformation grow) {}

    /**
     * Three overloads: no deformation, uniform grow, or per-axis grow; negative values shrink the
     * cube.
     */
    private static Box box(String name, float x, float y, float z) {
        return new Box(name, x, y, z, CubeDeformation.f_171458_);
    }

    private static Box box(String name, float x, float y, float z, float grow) {
        return new Box(name, x, y, z, new CubeDeformation(grow));
    }

    private static Box box(String name, float x, float y, float z, float gx, float gy, float gz) {
        return new Box(name, x, y, z, new CubeDeformation(gx, gy, gz));
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The body is the spider's root; every leg, abdomen segment and the waist hang from it.
        PartDefinition body = root.m_171599_("body",
                C(box("thorax_under", -7.5F, -2.5F, -8), box("carapace", -8, -4, -8.5F),
                        box("carapace_ridge", -1.5F, -4.8F, -7.5F)),
                PartPose.m_171419_(0, BODY_Y, 0));

        // 上颚(毒牙)
        for (int side = 0; side < 2; side++) {
            // s mirrors the jaw's x position and yaw: +1 for the left jaw, -1 for the right.
            float s = side == 0 ? 1F : -1F;
            String name = side == 0 ? "jaw_l" : "jaw_r";
            PartDefinition jaw = body.m_171599_(name,
                    C(box("jaw", -1.5F, -1.5F, -5)),
                    PartPose.m_171423_(3 * s, 4, -7,
                            -0.34906584F, 0.38397244F * s, 0));
            jaw.m_171599_(name + "_t",
                    C(box("jaw_tip", -1, -1, -4)),
                    PartPose.m_171423_(0, 0, -4.5F, 0.17453292F, -1.0821041F * s, 0));
        }

        // 前腿：两对，自 body 上的腿根踩到地面落点。
        Vector3f[] frontCoxa = {new Vector3f(7.5F, 2, -6), new Vector3f(7.5F, 2.5F, 2)};
        // Row pair gives the left leg; x is negated for the right. The foot y of 14 puts each foot
        // on GROUND_Y.
        Vector3f[] frontFoot = {new Vector3f(21, GROUND_Y - BODY_Y, -19), new Vector3f(23, GROUND_Y - BODY_Y, 6)};
        for (int pair = 0; pair < 2; pair++) {
            for (int s = 0; s < 2; s++) {
                float side = s == 0 ? 1F : -1F;
                Vector3f coxa = new Vector3f(frontCoxa[pair].x * side, frontCoxa[pair].y, frontCoxa[pair].z);
                Vector3f foot = new Vector3f(frontFoot[pair].x * side, frontFoot[pair].y, frontFoot[pair].z);
                // Front legs mount straight on the body, whose frame is the body frame, so the
                // root point doubles as the mount point.
                leg(body, "fl" + (pair + 1) + (s == 0 ? "_l" : "_r"), s == 0, coxa, foot, coxa, FRONT_LEG);
            }
        }

        // ── 腹部：六节嵌套递进(子件锚在父件尽头)，末节接尾板与尾须。
        // 每节的腿挂在 _lvl 上，_lvl 反向抵消累积的节俯仰，腿按身体坐标系求解。
        PartDefinition parent = body;
        // frame repeats the segment chain's translate-then-pitch so leg roots can be expressed in
        // body coordinates; pitch sums the same angles in degrees.
        Matrix4f frame = new Matrix4f();
        float pitch = 0;
        for (int i = 0; i < SEGMENTS; i++) {
            float half = SEG_HALF[i];
            String size = SEG_SIZE[i];
            // The first segment starts on the body at (0, 1, 8); later ones start at the far end
            // of the previous segment.
            Vector3f at = i == 0 ? new Vector3f(0, 1, 8) : new Vector3f(0, 0, SEG_LENGTH);
            float h = size.equals("a") ? 6 : 5; // 腿根高度基准
            PartDefinition seg = parent.m_171599_("seg" + (i + 1),
                    C(box("seg_u_" + size, -half, -2.5F, 0),
                            box("seg_p_" + size, -half - 0.5F, -4, -0.5F)),
                    PartPose.m_171423_(at.x, at.y, at.z, SEG_PITCH[i] * DEG, 0, 0));

            // Same order as the PartPose above, translation then X rotation; reversing it would
            // put leg roots in the wrong place.
            frame.translate(at).rotateX(SEG_PITCH[i] * DEG);
            pitch += SEG_PITCH[i];
            for (int s = 0; s < 2; s++) {
                float side = s == 0 ? 1F : -1F;
                // Leg root inside the segment frame; it is transformed into body space only to
                // solve the leg.
                Vector3f coxaLocal = new Vector3f((half - 0.8F) * side, h - 3.5F, 4.5F);
                Vector3f coxaBody = frame.transformPosition(new Vector3f(coxaLocal));
                // 踩点向同侧外推，越靠后越远
                float out = 13.5F + i * 0.4F;
                Vector3f foot = new Vector3f(coxaBody.x + out * side, GROUND_Y - BODY_Y, coxaBody.z + 1);
                String name = "l" + (i + 1) + (s == 0 ? "_l" : "_r");
                // The level part rotates by minus the summed pitch, so its axes match the body's.
                // For segment 3 that is +11 degrees, and a leg solved in body coordinates can
                // mount at its origin.
                PartDefinition level = seg.m_171599_(name + "_lvl", CubeListBuilder.m_171558_(),
                        PartPose.m_171423_(coxaLocal.x, coxaLocal.y, coxaLocal.z, -pitch * DEG, 0, 0));
                // The solve uses the body-space root, but the mount is the level part's origin.
                leg(level, name, s == 0, coxaBody, foot, new Vector3f(), SEGMENT_LEG);
            }

            // Only the last segment gets the tail plate and cerci, placed at its far end.
            if (i == SEGMENTS - 1) {
                PartDefinition tail = seg.m_171599_("tail",
                        C(box("tail_plate", -3.5F, -2.5F, 0)),
                        PartPose.m_171423_(0, 0, SEG_LENGTH, 0.06981317F, 0, 0));
                for (int s = 0; s < 2; s++) {
                    float side = s == 0 ? 1F : -1F;
                    String name = s == 0 ? "cerci_l" : "cerci_r";
                    PartDefinition cercus = tail.m_171599_(name,
                            C(box("cerci", -1, -1, 0, -0.2F)),
                            PartPose.m_171423_(2.2F * side, 0.5F, 2.5F, 0.2443461F, 0.41887903F * side, 0));
                    cercus.m_171599_(name + "_t",
                            C(box("cerci_tip", -0.5F, -0.5F, 0)),
                            PartPose.m_171423_(0, 0, 10.6F, -0.17453292F, -0.83775806F * side, 0));
                }
            }
            // Nesting each segment under the previous one makes body-level yaw added in m_6973_
            // compound down the chain.
            parent = seg;
        }

        // 腰：束带
        PartDefinition waist = body.m_171599_("waist",
                C(box("hips", -6.5F, -1.5F, -5),
                        box("belt", -7, -2.6F, -5.5F, 0.2F),
                        box("pouch", 4.2F, -0.9F, -6.7F),
                        box("skull", -6.2F, -1.1F, -6.7F),   // 腰间系的两颗小颅骨
                        box("skull", -3.6F, -0.7F, -6.8F)),
                PartPose.m_171419_(0, -5, -4.5F));
        // 前裙
        waist.m_171599_("apron",
                C(box("apron", -4, 0, -0.5F)),
                PartPose.m_171423_(0, -0.6F, -5.9F, -0.06F, 0, 0));

        // ── 躯干：道袍 ──
        PartDefinition chest = waist.m_171599_("chest",
                C(box("abdomen", -6, -6, -4.5F),
                        box("ribcage", -8, -14, -5),
                        box("pecs", -7, -13.6F, -6.2F),
                        box("traps", -7.5F, -15.4F, -3)),
                PartPose.m_171419_(0, -2.2F, -0.5F));

        // The head yaw and pitch set during idle are read back by the hair sway.
        PartDefinition head = chest.m_171599_("head",
                C(box("neck", -3, -2, -3),
                        box("head", -3.5F, -9, -5),
                        box("brow", -3.4F, -6.6F, -5.5F, 0.1F),
                        box("brow", 0.4F, -6.6F, -5.5F, 0.1F),
                        box("nose", -1, -5.4F, -5.7F),
                        box("mustache", -3.5F, -3.2F, -5.4F, 0.15F),
                        box("hair_cap", -3.5F, -9.4F, -3, 0.2F),
                        box("hair_back", -3.5F, -8.5F, 1.6F, 0.2F)),
                PartPose.m_171419_(0, -14.8F, -2));
        // The beard is cached and swayed against chest pitch in m_6973_.
        head.m_171599_("beard",
                C(box("beard", -3, 0, -1),
                        box("beard_tip", -2, 6.5F, -0.6F, -0.2F)),
                PartPose.m_171423_(0, -2.4F, -4.6F, -0.08F, 0, 0));
        PartDefinition topknot = head.m_171599_("topknot",
                C(box("bun", -1.5F, -4, -1.5F),
                        box("band", -1.5F, -1.3F, -1.5F, 0.15F),
                        box("pin", -5.5F, -3, -0.5F, 0, -0.25F, -0.25F)),
                PartPose.m_171419_(0, -9.6F, -0.5F));
        // Only "hair" is cached, not the topknot, so it alone gets the passive sway.
        topknot.m_171599_("hair",
                C(box("ponytail", -1.5F, 0, -1)),
                PartPose.m_171423_(0, -3.6F, 1.2F, 0.55F, 0, 0));

        // 臂：两只人手；右握剑，左持符。
        for (int s = 0; s < 2; s++) {
            // Opposite convention to the legs: s == 0 is the right arm, at negative x.
            boolean right = s == 0;
            float side = right ? -1F : 1F;
            String k = right ? "_r" : "_l";
            PartDefinition arm = chest.m_171599_("arm" + k,
                    C(box("deltoid" + k, right ? -4 : -2, -2.5F, -3),
                            box("upper" + k, right ? -3.5F : -1.5F, -0.5F, -2.5F, 0.3F)),
                    PartPose.m_171423_(9 * side, -12.5F, -0.5F, 0, 0, -0.12F * side));
            PartDefinition fore = arm.m_171599_("fore" + k,
                    C(box("fore" + k, -2.5F, 0, -2.5F, 0.1F),
                            box("bracer" + k, -2.5F, 3, -2.5F, 0.3F)), // 护腕
                    PartPose.m_171423_(1 * side, 9.5F, 0, -0.3F, 0, 0));
            PartDefinition hand = fore.m_171599_("hand" + k,
                    C(box("palm" + k, -2, 0, -1.5F)),
                    PartPose.m_171419_(0, 9, 0));
            hand.m_171599_("fingers" + k,
                    C(box("fingers" + k, -2, 0, -1.5F, -0.05F)),
                    PartPose.m_171423_(0, 3, 0, -0.25F, 0, 0));
            // The sword hangs from the right hand and the talisman from the left; their visibility
            // is reset each frame from swordShown and talismanShown.
            if (right) {
                hand.m_171599_("sword", C(
                        box("grip", -0.5F, -0.5F, -2.5F),
                        box("pommel", -1, -1, 2.5F, -0.1F),
                        box("guard", -2, -0.5F, -3.5F, 0.05F),
                        // 刀身与刀尖
                        box("blade", -0.5F, -0.5F, -19.5F, -0.25F, 0.08F, 0),
                        box("tip", -0.5F, -0.5F, -20.5F, -0.32F, -0.22F, -0.1F)),
                        PartPose.m_171419_(0, 2.4F, 0));
            } else {
                hand.m_171599_("talisman",
                        C(box("talisman", -1.5F, -3, -0.5F, 0, 0, -0.42F)),
                        PartPose.m_171423_(0, 2, -2.4F, 0, 0, 0));
            }
        }

        // Same 256 by 128 texture size as createSwordLayer.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    /** 剑的方块：与手中剑同形，供单独的剑模型层使用。 */
    private static CubeListBuilder swordCubes() {
        // Same cube list as the in-hand sword; a change to one should be mirrored in the other.
        return C(
                box("grip", -0.5F, -0.5F, -2.5F),
                box("pommel", -1, -1, 2.5F, -0.1F),
                box("guard", -2, -0.5F, -3.5F, 0.05F),
                // 刀身与刀尖
                box("blade", -0.5F, -0.5F, -19.5F, -0.25F, 0.08F, 0),
                box("tip", -0.5F, -0.5F, -20.5F, -0.32F, -0.22F, -0.1F));
    }

    public static LayerDefinition createSwordLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Offsets the sword by SWORD_SHIFT along z.
        mesh.m_171576_().m_171599_("sword", swordCubes(), PartPose.m_171419_(0, 0, 8.5F));
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    // ═══ 腿：大腿 + 胫节 + 钩爪 ═══
    /** 腿的尺寸：各段长度、各段半粗与方块名；kneeCube 为空则无膝刺 */
    private record LegShape(float femur, float tibia, float claw,
                            float femurHalf, float tibiaHalf, float clawHalf,
                            String femurCube, String tibiaCube, String clawCube, @Nullable String kneeCube) {}

    /**
     * Front legs reach at most 15 + 23 - 0.5 = 37.5 units and segment legs 9 + 14 - 0.5 = 22.5;
     * the claw counts toward the second link.
     */
    private static final LegShape FRONT_LEG = new LegShape(15, 18, 5, 2.5F, 2, 1.5F,
            "femur_f", "tibia_f", "claw_f", "knee_f");
    private static final LegShape SEGMENT_LEG = new LegShape(9, 11, 3, 1.5F, 1.5F, 1,
            "femur_s", "tibia_s", "claw_s", null);

    /**
     * 一条腿：大腿 + 胫节 + 钩爪，自腿根 coxa 踩到落足点 foot(二者为身体坐标)，挂在 parent 的 mount 处。
     * 按两段连杆反解髋角与膝角；落点过远时取可达的最大距离。
     */
    private static void leg(PartDefinition parent, String name, boolean left, Vector3f coxa, Vector3f foot, Vector3f mount, LegShape s) {
        // Example, front left pair 1: root (7.5, 2, -6), foot (21, 14, -19) give dx 13.5, dz -13,
        // baseDist about 18.74 and dy 12.
        float dx = foot.x - coxa.x, dz = foot.z - coxa.z;
        float baseDist = Mth.m_14116_(dx * dx + dz * dz);
        float dy = foot.y - coxa.y;
        // Yaw turns the leg's extension axis toward the foot: +x for left legs, whose cubes run
        // from 0 to L1, and -x for right legs. In the example this is about 0.77 rad.
        float baseYaw = left ? (float) Math.atan2(-dz, dx) : (float) Math.atan2(dz, -dx);
        float L1 = s.femur, L2 = s.tibia + s.claw;
        // Straight-line distance is capped just short of full reach. Example: sqrt(351.25 + 144),
        // about 22.25, under the 37.5 cap.
        float d = Math.min(L1 + L2 - 0.5F, Mth.m_14116_(baseDist * baseDist + dy * dy));
        float toFoot = (float) Math.atan2(dy, baseDist);
        // Law of cosines gives the angle at the hip between the hip-to-foot line and the femur.
        // Example: (225 + 495.25 - 529) / 667.5 is about 0.287, so bend is about 73 degrees. The
        // clamp keeps acos defined against rounding.
        float bend = (float) Math.acos(Mth.m_14036_((L1 * L1 + d * d - L2 * L2) / (2 * L1 * d), -1F, 1F));
        // Model y points down, so subtracting bend raises the knee above the hip-foot line.
        // Example: about 33 - 73 = -41 degrees, a femur angled upward.
        float hip = toFoot - bend; // 正值=朝下踩
        float kneeX = L1 * Mth.m_14089_(hip), kneeY = L1 * Mth.m_14031_(hip);
        // Aims the tibia from the knee at the real foot, not at the capped distance. Example: knee
        // at about (11.4, -9.8) gives atan2(21.8, 7.4), about 71 degrees.
        float kneeAngle = (float) Math.atan2(dy - kneeY, baseDist - kneeX);
        // Right legs extend along -x, so their z rotations are negated to bend the same way in
        // world terms.
        float s2 = left ? 1F : -1F;

        // The coxa part has no cubes; it only carries the yaw.
        PartDefinition coxaPart = parent.m_171599_(name, CubeListBuilder.m_171558_(),
                PartPose.m_171423_(mount.x, mount.y, mount.z, 0, baseYaw, 0));
        float fh = s.femurHalf;
        // 大腿；前腿另带一枚膝刺
        CubeListBuilder femurBoxes = s.kneeCube != null
                ? C(box(s.femurCube, left ? 0 : -L1, -fh, -fh),
                    box(s.kneeCube, left ? L1 - 2 : -L1 - 2, -fh - 1, -2))
                : C(box(s.femurCube, left ? 0 : -L1, -fh, -fh));
        PartDefinition femur = coxaPart.m_171599_(name + "_f", femurBoxes,
                PartPose.m_171430_(0, 0, hip * s2));
        float th = s.tibiaHalf, ch = s.clawHalf;
        // 胫节 + 末端钩爪
        CubeListBuilder tibiaBoxes = C(
                box(s.tibiaCube, left ? 0 : -s.tibia, -th, -th),
                box(s.clawCube, left ? s.tibia : -s.tibia - s.claw, -ch, -ch, 0.05F));
        // The tibia starts at the femur's end and is its child, so it takes the relative angle
        // kneeAngle - hip, about 112 degrees in the example.
        femur.m_171599_(name + "_t", tibiaBoxes,
                PartPose.m_171423_(L1 * s2, 0, 0, 0, 0, (kneeAngle - hip) * s2));
    }

    // ═══ Model 钩子 ═══

    @Override
    public ModelPart m_142109_() {
        // HierarchicalModel renders and resets poses starting from this part.
        return root;
    }

    @Override
    public void m_6973_(HundredEyedEntity boss, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every adjustment below adds with += or -=, so without this reset the offsets would pile
        // up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Fraction of the current tick, found by subtracting the boss's whole tick count from
        // ageInTicks.
        float partialTick = ageInTicks - boss.f_19797_;
        BossAnimator.animate(this, boss, partialTick,
                action -> HundredEyedAnimations.clip(action, boss.getForm()), 4f);

        // ── 行走：仅待机动作(0)时叠加 ──
        boolean idle = boss.getAction() == 0;
        // Walk weight grows with limbSwingAmount and saturates at 0.625; any other action than 0
        // turns it off.
        float walk = idle ? Math.min(1F, limbSwingAmount * 1.6F) : 0;
        float phase = limbSwing * 0.9F;
        // 摆腿/提腿：逐对错相，左右反相
        for (int i = 0; i < coxae.length; i++) {
            int pair = i / 2, side = i % 2;
            // i / 2 pairs the legs, so each later pair lags 1.1 rad and the right leg runs half a
            // cycle (pi) behind the left.
            float p = phase - pair * 1.1F + side * 3.1415927F;
            float swing = Mth.m_14089_(p) * 0.35F * walk;
            // Only the positive half of the sine lifts, so a leg rises during half its cycle and
            // stays planted the rest.
            float lift = Math.max(0, Mth.m_14031_(p)) * 0.45F * walk;
            // Signs are mirrored per side so both legs of a pair swing and lift symmetrically.
            coxae[i].f_104204_ += side == 0 ? swing : -swing;
            femurs[i].f_104205_ += side == 0 ? -lift : lift;
        }
        // 腹波：各节相位错开
        for (int s = 0; s < SEGMENTS; s++) {
            // Half the stride frequency, 0.9 rad lag per segment, at most 0.08 rad; the nesting
            // adds these up toward the tail.
            segments[s].f_104204_ += Mth.m_14031_(phase * 0.5F - s * 0.9F) * 0.08F * walk;
        }
        // 转身：腹节随身体转动差速扭动
        float turn = Mth.m_14177_(boss.f_20883_ - boss.f_20884_);
        // Example: a 10 degree turn gives 0.2, clamped to 0.12; the sixth segment takes 0.12 *
        // 0.6.
        float bend = Mth.m_14036_(turn * 0.02F, -0.12F, 0.12F);
        for (int s = 0; s < SEGMENTS; s++) {
            segments[s].f_104204_ += bend * (1F - s * 0.08F);
        }
        // Lowering y raises the body in model space; abs(sin) makes it rise twice per stride
        // cycle.
        body.f_104201_ -= Math.abs(Mth.m_14031_(phase)) * 0.4F * walk; // 蛛身随步起伏
        if (idle) {
            // Head and chest follow the look direction only while idle, clamped to 50 degrees of
            // yaw and 30 of pitch.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -50F, 50F) * DEG * 0.7F;
            head.f_104203_ += Mth.m_14036_(headPitch, -30F, 30F) * DEG * 0.6F;
            chest.f_104204_ += Mth.m_14036_(netHeadYaw, -50F, 50F) * DEG * 0.25F;
        }

        // ── 被动摆动：须、发、前裙 ──
        float sway = Mth.m_14031_(ageInTicks * 0.09F);
        // The beard and hair partly counter the chest and head pitch, so they hang back while the
        // torso leans, plus a slow sway.
        beard.f_104203_ += -chest.f_104203_ * 0.35F + sway * 0.03F;
        hair.f_104203_ += -head.f_104203_ * 0.4F - chest.f_104203_ * 0.2F
                + Mth.m_14031_(ageInTicks * 0.07F + 1F) * 0.04F + walk * 0.1F;
        apron.f_104203_ += -body.f_104203_ * 0.5F + walk * Mth.m_14031_(phase) * 0.06F + sway * 0.02F;

        // Applied after the reset each frame, so the flags fully decide visibility.
        sword.f_104207_ = swordShown;
        talisman.f_104207_ = talismanShown;
    }

    /** 把 PoseStack 沿部件链变换到手中剑的位姿。 */
    public void toSword(PoseStack poseStack) {
        // The chain must follow the hierarchy from the root outward; call this after m_6973_ so it
        // uses the current pose.
        ModelPart waist = body.m_171324_("waist");
        ModelPart arm = chest.m_171324_("arm_r"), fore = arm.m_171324_("fore_r"), hand = fore.m_171324_("hand_r");
        root.m_104299_(poseStack); body.m_104299_(poseStack); waist.m_104299_(poseStack); chest.m_104299_(poseStack);
        arm.m_104299_(poseStack); fore.m_104299_(poseStack); hand.m_104299_(poseStack); sword.m_104299_(poseStack);
    }

    /** 把 PoseStack 变换到手掌位姿；{@code right} 选右手或左手。 */
    public void toHand(PoseStack poseStack, boolean right) {
        ModelPart waist = body.m_171324_("waist");
        ModelPart arm = chest.m_171324_(right ? "arm_r" : "arm_l"), fore = arm.m_171324_(right ? "fore_r" : "fore_l");
        ModelPart hand = fore.m_171324_(right ? "hand_r" : "hand_l");
        root.m_104299_(poseStack); body.m_104299_(poseStack); waist.m_104299_(poseStack); chest.m_104299_(poseStack);
        arm.m_104299_(poseStack); fore.m_104299_(poseStack); hand.m_104299_(poseStack);
        // Offsets are in blocks after the part transforms; 0.125 is 2 model units, 1/16 block
        // each, along the hand.
        poseStack.m_252880_(0, 0.125F, 0); // 掌心
    }

    /** 把 PoseStack 变换到头部位姿。 */
    public void toHead(PoseStack poseStack) {
        ModelPart waist = body.m_171324_("waist");
        root.m_104299_(poseStack);
        body.m_104299_(poseStack); waist.m_104299_(poseStack); chest.m_104299_(poseStack); head.m_104299_(poseStack);
        // -0.28125 and -0.09375 are -4.5 and -1.5 model units.
        poseStack.m_252880_(0, -0.28125F, -0.09375F);
    }

    /** 把 PoseStack 变换到胸部位姿。 */
    public void toChest(PoseStack poseStack) {
        ModelPart waist = body.m_171324_("waist");
        root.m_104299_(poseStack);
        body.m_104299_(poseStack); waist.m_104299_(poseStack); chest.m_104299_(poseStack);
        // -0.50625 and -0.325 are -8.1 and -5.2 model units.
        poseStack.m_252880_(0, -0.50625F, -0.325F); // 胸腔中心
    }

    /** 把 PoseStack 沿六节腹节变换到尾端位姿。 */
    public void toTail(PoseStack poseStack) {
        root.m_104299_(poseStack);
        body.m_104299_(poseStack);
        // Segments are nested, so they are applied in array order; the tail part's own pitch is
        // not included.
        for (ModelPart segment : segments) segment.m_104299_(poseStack);
        // 9 model units is 0.5625 blocks, the length of the sixth segment.
        poseStack.m_252880_(0, 0, SEG_LENGTH * 0.0625F); // 第六腹节末端
    }
}
