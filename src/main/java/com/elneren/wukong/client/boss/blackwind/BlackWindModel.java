/*
 * Builds the boss mesh as a tree of parts and poses it each frame. createLayer defines the tree:
 * root, hips, belly and chest, with the head, both arms and the spear on the chest, and the legs
 * and four skirt panels on the hips. The constructor looks up the same names and stores them in
 * fields. Each frame, setupAnim resets every pose, then applies either the death clip or
 * BossAnimator plus the walk clip. sway then adds secondary motion, and the last step picks which
 * gourd shows. toSpear and spearPoint replay the chain of transforms down to the spear, so they
 * give spear positions for the poses set by the most recent setupAnim.
 */
package com.elneren.wukong.client.boss.blackwind;

import com.elneren.wukong.boss.blackwind.BlackWindKingEntity;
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

import org.joml.Vector3f;

/**
 * 黑风大王的代码生成骨骼模型 (wukong:black_wind_king)。
 */
public class BlackWindModel extends HierarchicalModel<BlackWindKingEntity> {
    /**
     * The layer key is namespace "wukong", path "black_wind_king", layer "main". The part passed
     * to the constructor must come from createLayer's definition, so that every child name it
     * looks up exists.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "black_wind_king"), "main");

    /** 长枪上的位置（像素，枪的局部 y 坐标）：枪尾 / 枪头起点 / 枪尖。 */
    public static final float SPEAR_BUTT = -13.0F;
    /**
     * These are spear-local y positions in pixels. 23 is where the thin blade cube starts, just
     * above the guard cube at 22. 32 is the top of the last cube (29 + 3). The butt cap cube spans
     * -13.5 to -11.5.
     */
    public static final float SPEAR_BLADE = 23.0F;
    public static final float SPEAR_TIP = 32.0F;

    /**
     * This is scratch space for the death keyframe call. It is static, so every model instance
     * writes into the same vector.
     */
    private static final Vector3f CACHE = new Vector3f();

    /**
     * This holds the child named "root", not the part passed in. getRoot returns it, render draws
     * from it, and toSpear starts from it.
     */
    private final ModelPart root;
    /**
     * These fields are package-private, so other code in this package can read and pose the parts.
     * toSpear walks the chain hips, belly, chest, rightArm, rightForearm, rightHand, spear.
     */
    final ModelPart hips;
    final ModelPart belly;
    final ModelPart chest;
    final ModelPart head;
    final ModelPart beard;
    final ModelPart rightArm;
    final ModelPart rightForearm;
    final ModelPart rightHand;
    final ModelPart spear;
    final ModelPart tassel;
    final ModelPart leftArm;
    final ModelPart leftForearm;
    final ModelPart leftHand;
    final ModelPart handGourd;
    final ModelPart gourd;
    final ModelPart rightLeg;
    final ModelPart rightShin;
    final ModelPart leftLeg;
    final ModelPart leftShin;
    /**
     * In the shown code, only sway changes the skirt panels.
     */
    private final ModelPart skirtFront;
    private final ModelPart skirtBack;
    private final ModelPart skirtRight;
    private final ModelPart skirtLeft;

    /** 渲染时乘到 alpha 上的淡出系数（1 为不透明）。 */
    public float fade = 1.0F;

    /**
     * Each lookup uses the exact parent and child name that createLayer gives the part. Renaming a
     * part in one place means renaming it in the other.
     */
    public BlackWindModel(ModelPart root) {
        this.root = root.m_171324_("root");
        hips = this.root.m_171324_("hips");
        belly = hips.m_171324_("belly");
        chest = belly.m_171324_("chest");
        head = chest.m_171324_("head");
        beard = head.m_171324_("beard");
        rightArm = chest.m_171324_("right_arm");
        rightForearm = rightArm.m_171324_("right_forearm");
        rightHand = rightForearm.m_171324_("right_hand");
        spear = rightHand.m_171324_("spear");
        tassel = spear.m_171324_("tassel");
        leftArm = chest.m_171324_("left_arm");
        leftForearm = leftArm.m_171324_("left_forearm");
        leftHand = leftForearm.m_171324_("left_hand");
        handGourd = leftHand.m_171324_("hand_gourd");
        gourd = belly.m_171324_("gourd");
        rightLeg = hips.m_171324_("right_leg");
        rightShin = rightLeg.m_171324_("right_shin");
        leftLeg = hips.m_171324_("left_leg");
        leftShin = leftLeg.m_171324_("left_shin");
        skirtFront = hips.m_171324_("skirt_front");
        skirtBack = hips.m_171324_("skirt_back");
        skirtRight = hips.m_171324_("skirt_right");
        skirtLeft = hips.m_171324_("skirt_left");
    }

    /**
     * A uniform grow for every axis of a cube. Negative values shrink the cube, as with the -0.2
     * on the spear butt cap.
     */
    private static CubeDeformation deform(float all) {
        return new CubeDeformation(all);
    }

    /**
     * A grow per axis. For example, the blade's -0.28 on x thins it to a sliver while its length
     * stays the same.
     */
    private static CubeDeformation deform(float x, float y, float z) {
        return new CubeDeformation(x, y, z);
    }

    /**
     * The root sits at y 24, and y grows downward. Tracing the leg shows the foot rests there:
     * hips at 24 - 12.5 = 11.5, plus 6 to the shin, plus 5 to the foot, plus the foot cube's
     * bottom at 1.5, gives 24.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition defs = new MeshDefinition();
        PartDefinition part = defs.m_171576_();

        PartDefinition root = part.m_171599_("root", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        PartDefinition hips = root.m_171599_("hips", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, -12.5F, 0.0F));

        // The belly cubes rise from 0 to -6 above the hips origin. That is why chest is offset by
        // -6, so it stacks on top.
        PartDefinition belly = hips.m_171599_("belly",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 0).m_171488_(-6.5F, -6.0F, -4.0F, 13.0F, 6.0F, 8.0F, deform(0.0F))
                        .m_171514_(48, 14).m_171488_(-5.5F, -5.6F, -5.6F, 11.0F, 5.0F, 2.0F, deform(0.0F))
                        .m_171514_(0, 41).m_171488_(-7.0F, -1.6F, -4.5F, 14.0F, 2.0F, 9.0F, deform(0.25F)),
                PartPose.f_171404_);
        // 腹前挂的葫芦。
        belly.m_171599_("gourd",
                CubeListBuilder.m_171558_()
                        .m_171514_(114, 11).m_171488_(-0.5F, -0.6F, -0.5F, 1.0F, 1.0F, 1.0F, deform(0.0F))
                        .m_171514_(106, 11).m_171488_(-1.0F, 0.4F, -1.0F, 2.0F, 2.0F, 2.0F, deform(-0.1F))
                        .m_171514_(82, 15).m_171488_(-1.5F, 2.2F, -1.5F, 3.0F, 3.0F, 3.0F, deform(0.15F)),
                PartPose.m_171423_(-4.4F, 0.6F, -5.7F, 0.0F, 0.0F, 0.08F));

        // The chest's main cube spans y -8 to 0. The head at -8.4 therefore sits just above the
        // raised collar cube that ends at -9.4 + 2.
        PartDefinition chest = belly.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-7.5F, -8.0F, -4.5F, 15.0F, 8.0F, 9.0F, deform(0.0F))
                        .m_171514_(90, 0).m_171488_(-4.5F, -9.4F, -2.5F, 9.0F, 2.0F, 6.0F, deform(0.0F)),
                PartPose.m_171419_(0.0F, -6.0F, 0.0F));

        // 斜挎在胸前的绶带。
        chest.m_171599_("sash",
                CubeListBuilder.m_171558_()
                        .m_171514_(96, 21).m_171488_(-1.5F, 0.0F, -0.5F, 3.0F, 10.0F, 1.0F, deform(0.0F, 0.0F, -0.15F)),
                PartPose.m_171423_(-1.6F, -8.2F, -4.6F, 0.0F, 0.0F, -0.5061455F));

        // 胸前、背后各一串斜挂的佛珠，肩上一串横搭。
        beads(chest, "beads_front", -5.6F, -8.6F, -4.75F, 0.0F, -58.6F, 7);
        // This is the front string reflected through z (+4.75 instead of -4.75), with the same 7
        // beads and roll.
        beads(chest, "beads_back", -5.6F, -8.6F, 4.75F, 0.0F, -58.6F, 7);
        // A 90 degree pitch tips the bead column from vertical to lying along the z axis, so this
        // 4-bead string runs front to back over the shoulder.
        beads(chest, "beads_shoulder", -5.6F, -9.0F, -3.9F, 90.0F, 0.0F, 4);

        // The -1.4 z offset sets the head slightly forward of the chest centre.
        PartDefinition head = chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 17).m_171488_(-3.0F, -7.0F, -3.5F, 6.0F, 7.0F, 6.0F, deform(0.0F))
                        .m_171514_(66, 60).m_171488_(-2.5F, -7.7F, -3.0F, 5.0F, 1.0F, 5.0F, deform(0.0F))
                        .m_171514_(110, 8).m_171488_(-1.0F, -4.2F, -4.4F, 2.0F, 2.0F, 1.0F, deform(0.0F))
                        .m_171514_(116, 8).m_171488_(-2.0F, -2.3F, -4.1F, 4.0F, 1.0F, 1.0F, deform(0.1F, 0.15F, 0.0F)),
                PartPose.m_171419_(0.0F, -8.4F, -1.4F));
        // 左右对称的眉毛。
        head.m_171599_("right_brow",
                CubeListBuilder.m_171558_()
                        .m_171514_(90, 8).m_171488_(-2.2F, -0.5F, -1.0F, 4.0F, 1.0F, 2.0F, deform(0.15F, 0.2F, 0.1F)),
                PartPose.m_171423_(-1.7F, -4.9F, -3.4F, 0.0F, 0.0F, 0.3F));
        // This mirrors right_brow: opposite x offset and roll. The cube starts at -1.8 instead of
        // -2.2, so the 4-wide cube spans -1.8 to 2.2, the reflection of -2.2 to 1.8.
        head.m_171599_("left_brow",
                CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(90, 8).m_171488_(-1.8F, -0.5F, -1.0F, 4.0F, 1.0F, 2.0F, deform(0.15F, 0.2F, 0.1F)),
                PartPose.m_171423_(1.7F, -4.9F, -3.4F, 0.0F, 0.0F, -0.3F));
        // 耳朵。
        head.m_171599_("right_ear", CubeListBuilder.m_171558_()
                .m_171514_(90, 11).m_171488_(-1.0F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F, deform(0.0F)),
                PartPose.m_171423_(-3.0F, -4.0F, 0.2F, 0.0F, 0.0F, 0.3F));
        // The ear cube spans x 0 to 1, where the right ear spans -1 to 0, so each ear grows
        // outward from its pivot.
        head.m_171599_("left_ear", CubeListBuilder.m_171558_().m_171480_()
                .m_171514_(90, 11).m_171488_(0.0F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F, deform(0.0F)),
                PartPose.m_171423_(3.0F, -4.0F, 0.2F, 0.0F, 0.0F, -0.3F));
        // 颏下长髯，随头部一起摆。
        PartDefinition beard = head.m_171599_("beard",
                CubeListBuilder.m_171558_()
                        .m_171514_(24, 17).m_171488_(-2.5F, 0.0F, -0.6F, 5.0F, 4.0F, 3.0F, deform(0.15F, 0.0F, 0.0F)),
                PartPose.m_171423_(0.0F, -1.6F, -3.4F, 0.08F, 0.0F, 0.0F));
        // The beard cube is 4 tall, so an offset of 3.8 hangs the tip just inside its bottom edge,
        // with a further downward tilt of 0.15 rad.
        beard.m_171599_("beard_tip",
                CubeListBuilder.m_171558_()
                        .m_171514_(96, 11).m_171488_(-1.5F, 0.0F, -0.8F, 3.0F, 2.0F, 2.0F, deform(0.0F)),
                PartPose.m_171423_(0.0F, 3.8F, 0.0F, 0.15F, 0.0F, 0.0F));

        // ── 右臂（持枪）──
        PartDefinition rightArm = chest.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 30).m_171488_(-3.5F, -2.6F, -3.5F, 7.0F, 4.0F, 7.0F, deform(0.0F))
                        .m_171514_(48, 21).m_171488_(-3.0F, -1.0F, -3.0F, 6.0F, 8.0F, 6.0F, deform(0.0F))
                        .m_171514_(0, 63).m_171488_(-3.0F, -0.6F, -3.0F, 6.0F, 3.0F, 6.0F, deform(0.45F)),
                PartPose.m_171423_(-8.6F, -6.4F, 0.0F, 0.0F, 0.0F, 0.10F));
        // The offset of 7 matches the bottom of the upper-arm cube (-1 + 8). The hand below uses 7
        // for the same reason, matching the forearm cube's length.
        PartDefinition rightForearm = rightArm.m_171599_("right_forearm",
                CubeListBuilder.m_171558_()
                        .m_171514_(76, 35).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 7.0F, 5.0F, deform(0.0F))
                        .m_171514_(28, 30).m_171488_(-2.5F, 3.0F, -2.5F, 5.0F, 4.0F, 5.0F, deform(0.35F)),
                PartPose.m_171419_(0.0F, 7.0F, 0.0F));
        // The spear hangs off this part. Any forearm or hand change therefore moves the spear and
        // every spearPoint result.
        PartDefinition rightHand = rightForearm.m_171599_("right_hand",
                CubeListBuilder.m_171558_()
                        .m_171514_(104, 25).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F, deform(0.0F)),
                PartPose.m_171419_(0.0F, 7.0F, 0.0F));

        // 长枪：沿局部 y 轴竖放，枪尾在下、枪头在上。
        PartDefinition spear = rightHand.m_171599_("spear",
                CubeListBuilder.m_171558_()
                        .m_171514_(124, 15).m_171488_(-0.5F, -12.0F, -0.5F, 1.0F, 33.0F, 1.0F, deform(0.12F, 0.0F, 0.12F))
                        .m_171514_(118, 11).m_171488_(-1.0F, -13.5F, -1.0F, 2.0F, 2.0F, 2.0F, deform(-0.2F))
                        .m_171514_(118, 11).m_171488_(-1.0F, 20.0F, -1.0F, 2.0F, 2.0F, 2.0F, deform(-0.1F))
                        .m_171514_(94, 15).m_171488_(-1.5F, 22.0F, -1.5F, 3.0F, 1.0F, 3.0F, deform(-0.05F))
                        .m_171514_(112, 15).m_171488_(-0.5F, 23.0F, -1.5F, 1.0F, 6.0F, 3.0F, deform(-0.28F, 0.0F, 0.0F))
                        .m_171514_(106, 15).m_171488_(-0.5F, 29.0F, -1.0F, 1.0F, 3.0F, 2.0F, deform(-0.28F, 0.0F, -0.1F)),
                PartPose.m_171419_(0.0F, 1.5F, 0.0F));
        // 枪缨：两片十字交叉的面片。
        spear.m_171599_("tassel",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 17).m_171488_(0.0F, -6.0F, -1.5F, 0.0F, 6.0F, 3.0F, deform(0.0F))
                        .m_171514_(104, 32).m_171488_(-1.5F, -6.0F, 0.0F, 3.0F, 6.0F, 0.0F, deform(0.0F)),
                PartPose.m_171419_(0.0F, 21.8F, 0.0F));

        // ── 左臂 ──
        PartDefinition leftArm = chest.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 35).m_171488_(-3.5F, -2.6F, -3.5F, 7.0F, 4.0F, 7.0F, deform(0.0F))
                        .m_171514_(72, 21).m_171488_(-3.0F, -1.0F, -3.0F, 6.0F, 8.0F, 6.0F, deform(0.0F)),
                PartPose.m_171423_(8.6F, -6.4F, 0.0F, 0.0F, 0.0F, -0.10F));
        // This copies the right forearm, but mirrored. Its cubes are centred on x, so only the
        // texture flips.
        PartDefinition leftForearm = leftArm.m_171599_("left_forearm",
                CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(76, 35).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 7.0F, 5.0F, deform(0.0F))
                        .m_171514_(28, 30).m_171488_(-2.5F, 3.0F, -2.5F, 5.0F, 4.0F, 5.0F, deform(0.35F)),
                PartPose.m_171419_(0.0F, 7.0F, 0.0F));
        // hand_gourd is attached here. setupAnim shows it only during the drinking window.
        PartDefinition leftHand = leftForearm.m_171599_("left_hand",
                CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(104, 25).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F, deform(0.0F)),
                PartPose.m_171419_(0.0F, 7.0F, 0.0F));
        // 喝酒时握在左手里的葫芦。
        leftHand.m_171599_("hand_gourd",
                CubeListBuilder.m_171558_()
                        .m_171514_(106, 11).m_171488_(-1.0F, -0.5F, -1.0F, 2.0F, 2.0F, 2.0F, deform(-0.1F))
                        .m_171514_(82, 15).m_171488_(-1.5F, 1.4F, -1.5F, 3.0F, 3.0F, 3.0F, deform(0.15F)),
                PartPose.m_171419_(0.0F, 2.0F, -0.6F));

        // ── 衣摆：前后左右四片 ──
        hips.m_171599_("skirt_front",
                CubeListBuilder.m_171558_().m_171514_(0, 72)
                        .m_171488_(-6.5F, 0.0F, -0.5F, 13.0F, 9.0F, 1.0F, deform(0.3F, 0.0F, 0.0F)),
                PartPose.m_171419_(0.0F, -0.2F, -4.6F));
        // The back panel is 10 tall, one more than the front's 9.
        hips.m_171599_("skirt_back",
                CubeListBuilder.m_171558_().m_171514_(0, 52)
                        .m_171488_(-6.5F, 0.0F, -0.5F, 13.0F, 10.0F, 1.0F, deform(0.3F, 0.0F, 0.0F)),
                PartPose.m_171419_(0.0F, -0.2F, 4.6F));
        // The side panels sit at x ±6.8 and are 1 wide, just outside the 13-wide belly cubes.
        hips.m_171599_("skirt_right",
                CubeListBuilder.m_171558_().m_171514_(48, 60)
                        .m_171488_(-0.5F, 0.0F, -4.0F, 1.0F, 10.0F, 8.0F, deform(0.0F, 0.0F, 0.3F)),
                PartPose.m_171419_(-6.8F, -0.2F, 0.0F));
        // This is skirt_right with the texture mirrored and the x offset flipped.
        hips.m_171599_("skirt_left",
                CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(48, 60).m_171488_(-0.5F, 0.0F, -4.0F, 1.0F, 10.0F, 8.0F, deform(0.0F, 0.0F, 0.3F)),
                PartPose.m_171419_(6.8F, -0.2F, 0.0F));

        // ── 腿 ──
        leg(hips, "right", -1.0F);
        // The positive dir places this leg at x +3.4 and mirrors its texture. The right leg's -1
        // gives x -3.4, unmirrored.
        leg(hips, "left", 1.0F);
        // The mesh is laid out against a 128 by 128 texture sheet. Every texture offset used above
        // fits inside it.
        return LayerDefinition.m_171565_(defs, 128, 128);
    }

    /** 一串竖排的珠子，按给定角度（度）挂到胸口部件上。 */
    private static void beads(PartDefinition chest, String name, float x, float y, float z,
            float pitchDeg, float rollDeg, int count) {
        // Every bead shares one texture offset, so all beads look alike.
        CubeListBuilder list = CubeListBuilder.m_171558_();
        for (int i = 0; i < count; i++) {
            // Bead i starts at i * 2.1 - 1, so 2-pixel beads leave 0.1-pixel gaps. With a count of
            // 7, the last bead spans 11.6 to 13.6.
            list.m_171514_(74, 14).m_171488_(-1.0F, i * 2.1F - 1.0F, -1.0F, 2.0F, 2.0F, 2.0F, deform(0.05F));
        }
        // Pitch and roll are given in degrees and converted to radians here with pi/180. Yaw is
        // always 0.
        chest.m_171599_(name, list, PartPose.m_171423_(x, y, z,
                pitchDeg * 0.017453292F, 0.0F, rollDeg * 0.017453292F));
    }

    /**
     * The sign of dir sets the side: it scales the hip offset and chooses mirrored texturing for
     * the leg, shin and foot alike.
     */
    private static void leg(PartDefinition hips, String side, float dir) {
        // A dir of exactly 0 counts as unmirrored and would place the leg at x 0.
        boolean mirror = dir > 0.0F;
        PartDefinition leg = hips.m_171599_(side + "_leg",
                CubeListBuilder.m_171558_().m_171555_(mirror)
                        .m_171514_(48, 47).m_171488_(-3.0F, -1.0F, -3.0F, 6.0F, 7.0F, 6.0F, deform(0.0F)),
                PartPose.m_171419_(3.4F * dir, 0.0F, 0.0F));
        // The shin hangs at 6, just above the bottom of the 7-tall thigh cube (-1 + 7).
        PartDefinition shin = leg.m_171599_(side + "_shin",
                CubeListBuilder.m_171558_().m_171555_(mirror)
                        .m_171514_(72, 47).m_171488_(-2.5F, 0.0F, -2.5F, 5.0F, 5.0F, 5.0F, deform(0.0F)),
                PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        // The foot's z extent, -4 to 2, pushes it forward of the shin.
        shin.m_171599_(side + "_foot",
                CubeListBuilder.m_171558_().m_171555_(mirror)
                        .m_171514_(92, 47).m_171488_(-2.5F, -0.5F, -4.0F, 5.0F, 2.0F, 6.0F, deform(0.0F)),
                PartPose.m_171419_(0.0F, 5.0F, 0.0F));
    }

    /**
     * Part lookups and resets for this model start from the "root" child.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * The order matters. Reset comes first, then the clips, then sway reading the leg and body
     * angles the clips set, then the gourd swap.
     */
    @Override
    public void m_6973_(BlackWindKingEntity king, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Every part goes back to its starting pose first. sway and the head look add with +=, so
        // without this the offsets would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // partial is ageInTicks less king.f_19797_. It is passed on as the time argument to
        // BossAnimator and actionAge.
        float partial = ageInTicks - king.f_19797_;
        int action = king.getAction();
        // While f_20919_ is positive, only the death clip runs; the walk clip and head look are
        // skipped. For example, 10 + 0.5 ticks times 50 gives 525 ms into the clip.
        if (king.f_20919_ > 0) {
            // 死亡动画。
            KeyframeAnimations.m_232319_(this, BlackWindClips.DEATH,
                    (long) ((king.f_20919_ + partial) * 50.0F), 1.0F, CACHE);
        } else {
            // The clip for the current action is chosen through BlackWindClips::clip.
            BossAnimator.animate(this, king, partial, BlackWindClips::clip, 4.0F);
            // Action 0 is the only case that adds the walk clip and head tracking.
            if (action == 0) {
                this.m_267799_(BlackWindClips.WALK, limbSwing, limbSwingAmount, 1.6F, 2.0F);
                // 空闲时头部逐渐转向视线方向。
                float look = Mth.m_14036_(king.actionAge(partial) / 6.0F, 0.0F, 1.0F);
                head.f_104204_ += Mth.m_14036_(netHeadYaw, -45.0F, 45.0F) * 0.017453292F * look;
                head.f_104203_ += Mth.m_14036_(headPitch, -30.0F, 30.0F) * 0.017453292F * 0.7F * look;
            }
        }
        // sway runs after the clips, so its additions stack on whatever the clips posed.
        sway(ageInTicks, limbSwingAmount);
        float age = king.actionAge(partial);
        // Action 16 counts as drinking only from tick 7 up to, but not including, tick 31 of the
        // action.
        boolean drinking = action == 16
                && age >= 7.0F && age < 31.0F;
        // The hand gourd shows only while drinking and f_20919_ is 0. The belly gourd takes the
        // opposite flag, so exactly one of the two shows.
        handGourd.f_104207_ = drinking && king.f_20919_ == 0;
        gourd.f_104207_ = !handGourd.f_104207_;
    }

    /**
     * 次级摆动：衣摆随腿的前后摆动展开、枪缨和腹前葫芦晃动、胡须随头部反向摆；
     * 身体倾倒不大时，衣摆顺着身躯前倾的反方向飘。
     */
    private void sway(float ageInTicks, float limbSwingAmount) {
        // forward is the total forward lean of the torso, summed from the root, hips and belly
        // pitches.
        float forward = belly.f_104203_ + hips.f_104203_ + root.f_104203_;
        float leadFront = rightLeg.f_104203_;
        float leadBack = leftLeg.f_104203_;
        // flutter is the most negative leg pitch, or 0 when neither is negative. For legs at -0.6
        // and 0.4 it is -0.6, which tips the front panel by -0.57; the front panel's tip is capped
        // at -1.4.
        float flutter = Math.min(0.0F, Math.min(leadFront, leadBack));
        // kickback is the larger of each leg pitch plus half its shin pitch, floored at 0. For a
        // leg at 0.4 with its shin at 0.6, that is 0.4 + 0.3 = 0.7, so the back panel gets 0.595.
        // It is capped at 1.3 before scaling.
        float kickback = Math.max(0.0F, Math.max(leadFront + rightShin.f_104203_ * 0.5F,
                leadBack + leftShin.f_104203_ * 0.5F));
        // This is a slow ±0.03 rad ripple, with a period of about 2π/0.08 ≈ 79 ticks. The front
        // panel subtracts it and the back adds it, so they move against each other.
        float wind = Mth.m_14031_(ageInTicks * 0.08F) * 0.03F;
        // Once the root pitches or rolls 0.6 rad or more, trail drops to 0. The skirt then stops
        // countering a large tumble.
        boolean standing = Math.abs(root.f_104203_) < 0.6F && Math.abs(root.f_104205_) < 0.6F;
        float trail = standing ? forward : 0.0F;
        skirtFront.f_104203_ += Math.max(-1.4F, flutter * 0.95F) - trail * 0.7F - wind;
        skirtBack.f_104203_ += Math.min(1.3F, kickback) * 0.85F - trail * 0.7F + wind;
        // Each side panel follows only its own leg's outward roll: positive for the right,
        // negative for the left. Each also keeps a constant 0.05 rad flare.
        skirtRight.f_104205_ += Math.max(0.0F, rightLeg.f_104205_) * 0.8F + 0.05F;
        skirtLeft.f_104205_ += Math.min(0.0F, leftLeg.f_104205_) * 0.8F - 0.05F;
        // Both side panels swing together by 0.3 of the summed leg pitches. Legs at equal and
        // opposite angles cancel to 0.
        float legSwing = (leadFront + leadBack) * 0.3F;
        skirtRight.f_104203_ += legSwing - trail * 0.5F;
        skirtLeft.f_104203_ += legSwing - trail * 0.5F;
        // Two different rates, 0.15 and 0.11, drive roll and pitch, so the tassel's path takes a
        // long time to repeat.
        tassel.f_104205_ += Mth.m_14031_(ageInTicks * 0.15F) * 0.12F;
        tassel.f_104203_ += Mth.m_14089_(ageInTicks * 0.11F) * 0.1F;
        // 葫芦随身躯反向悬垂，走路时来回晃。
        gourd.f_104203_ += -trail * 0.8F + Mth.m_14031_(ageInTicks * 0.12F + 1.0F) * 0.05F
                + limbSwingAmount * Mth.m_14031_(ageInTicks * 0.6F) * 0.25F;
        // The gourd's sideways sway is slower still, at 0.09, with a ±0.05 rad amplitude.
        gourd.f_104205_ += Mth.m_14031_(ageInTicks * 0.09F) * 0.05F;
        // The beard counter-swings by a quarter of the chest and head pitch. A combined 0.4 rad
        // nod gives the beard -0.1.
        beard.f_104203_ += -(chest.f_104203_ + head.f_104203_) * 0.25F;
    }

    /**
     * Alpha is scaled by fade. A fade of 0.5 halves whatever alpha the caller passes, and 0 makes
     * the whole model fully transparent.
     */
    @Override
    public void m_7695_(PoseStack stack, VertexConsumer vc, int light, int overlay,
            float r, float g, float b, float a) {
        root.m_104306_(stack, vc, light, overlay, r, g, b, a * fade);
    }

    /** 把从根到长枪的各级姿态变换叠到 stack 上。 */
    void toSpear(PoseStack stack) {
        // Transforms must be pushed parent first, down the exact chain to the spear. Skipping or
        // reordering a part gives the wrong spear position. Parts outside this chain, such as the
        // head, do not affect it.
        root.m_104299_(stack);
        hips.m_104299_(stack);
        belly.m_104299_(stack);
        chest.m_104299_(stack);
        rightArm.m_104299_(stack);
        rightForearm.m_104299_(stack);
        rightHand.m_104299_(stack);
        spear.m_104299_(stack);
    }

    /** 长枪局部 y 坐标（像素）处一点在模型空间中的位置。 */
    public Vector3f spearPoint(float yPixels) {
        // A fresh stack starts from the identity, so the result is relative to root's parent, in
        // model space, and ignores any renderer transforms.
        PoseStack stack = new PoseStack();
        toSpear(stack);
        // Pixels are divided by 16 into model units. For example, SPEAR_TIP 32 becomes y 2.0
        // before the chain's transforms apply. Each call returns a new vector.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(0.0F, yPixels / 16.0F, 0.0F));
    }
}
