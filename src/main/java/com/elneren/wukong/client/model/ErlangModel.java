/*
 * Builds and poses a jointed humanoid model whose arms and legs bend at elbow and knee, whose
 * cloth swings with the legs, and which fades to transparent. createLayer defines the part tree,
 * and the constructor keeps references to the named children it needs. Each frame m_6973_ passes
 * the public pose field to apply, which turns its degree values into part angles and then calls
 * cloth() to derive the cloth angles. m_7695_ then draws the parts with the alpha that apply
 * stored. solveGrip rewrites the pose's arm angles before apply runs. renderSword, fist and the
 * translateTo methods let other render code draw things at the fists, third eye or feet.
 */
package com.elneren.wukong.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Erlang's humanoid model: upper arms and thighs with jointed forearms and shins,
 * layered cloth that follows the pose, and a held sword that is only drawn
 * through renderSword.
 */
public class ErlangModel<T extends LivingEntity> extends HumanoidModel<T> {

    /**
     * Key for this model's layer definition: namespace "wukong", path "erlang", layer "main". The
     * model root passed to the constructor has to be baked from createLayer under this key, or the
     * named children looked up there will not exist.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("wukong", "erlang"), "main");

    /**
     * Texture sheet size handed to createLayer's LayerDefinition. UV origins such as (116, 32) and
     * (120, 23) sit near the right edge, so they only fit on a sheet at least this wide.
     */
    public static final int TEX_W = 128;
    public static final int TEX_H = 128;

    // Cloth rest angles (rad); cloth() adds the leg swing, torso tilt and idle
    // breeze on top of these.
    private static final float SASH_TAIL_A_X = -0.07f, SASH_TAIL_A_Z = 0.04f;
    private static final float SASH_TAIL_B_X = -0.06f, SASH_TAIL_B_Z = -0.10f;
    private static final float APRON_X = -0.03f;
    /**
     * The two front panels roll by opposite amounts so they splay outward symmetrically. These
     * constants are also the poses given in createLayer. With zero swing, zero torso tilt and
     * ageInTicks 0, cloth() writes back exactly these values, because sin(0) makes the breeze and
     * the sway zero.
     */
    private static final float ROBE_FRONT_X = -0.06f, ROBE_FRONT_R_Z = 0.05f, ROBE_FRONT_L_Z = -0.05f;
    private static final float ROBE_BACK_X = 0.07f;

    /** Rest shoulder pivot (px). */
    private static final float SHOULDER_X = 5f, SHOULDER_Y = 2f;
    /** Fist offset on the forearm, where the held sword is attached. */
    public static final float FIST_X = 1f, FIST_Y = 5f;

    /**
     * Parts whose angles apply() or cloth() write each frame, or whose visibility they toggle.
     * They are cached so the part tree does not have to be searched on every call.
     */
    private final ModelPart sashTailA, sashTailB, apron, robeFrontR, robeFrontL, robeBack, hairBack;
    private final ModelPart rightForearm, leftForearm, rightShin, leftShin;
    private final ModelPart sword, swordHilt;

    /**
     * m_6973_ reads this field instead of the entity's walk values, so it must hold the wanted
     * pose before the model is set up. solveGrip writes into a pose's array, so a pose can be
     * posed, adjusted and then applied again.
     */
    public ErlangPose pose = new ErlangPose();
    /** Opacity taken from the pose's fade channel. */
    private float alpha = 1f;

    // Arm segment lengths (px) for the grip solver.
    private static final float UPPER_ARM = 4f, FOREARM = 5.1f;

    /**
     * Each lookup below uses a child name that createLayer declares. Renaming a part in one place
     * without the other breaks the lookup.
     */
    public ErlangModel(ModelPart root) {
        super(root);
        ModelPart body = root.m_171324_("body");
        this.sashTailA = body.m_171324_("sash_tail_a");
        this.sashTailB = body.m_171324_("sash_tail_b");
        this.apron = body.m_171324_("apron");
        this.robeFrontR = body.m_171324_("robe_front_r");
        this.robeFrontL = body.m_171324_("robe_front_l");
        this.robeBack = body.m_171324_("robe_back");
        this.hairBack = body.m_171324_("hair_back");
        this.rightForearm = this.f_102811_.m_171324_("right_forearm");
        this.leftForearm = this.f_102812_.m_171324_("left_forearm");
        this.rightShin = this.f_102813_.m_171324_("right_shin");
        this.leftShin = this.f_102814_.m_171324_("left_shin");
        // The held sword is a child of the right forearm. It is therefore carried by the right
        // arm's transform even while hidden.
        this.sword = rightForearm.m_171324_("sword");
        // The visible hilt lives under the scabbard, not directly under the body, so it follows
        // the scabbard's tilt.
        this.swordHilt = body.m_171324_("scabbard").m_171324_("sword_hilt");
    }

    public static LayerDefinition createLayer() {
        // Starts from the stock humanoid mesh with zero deformation and zero y offset. The calls
        // below extend its head and body and declare the arms and legs again under the stock names
        // with shortened boxes.
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0f);
        PartDefinition root = mesh.m_171576_();

        // The head's children are placed in the head's own frame. A pivot of (0,0,0) therefore
        // puts a box at the head pivot, and the box offsets carry the real placement.
        PartDefinition head = root.m_171597_("head");
        // The top-knot bun.
        head.m_171599_("topknot", CubeListBuilder.m_171558_().m_171514_(116, 32)
            .m_171488_(-1.5f, -10.5f, -1.5f, 3f, 3f, 3f, new CubeDeformation(-0.1f, 0f, -0.1f)),
            PartPose.m_171419_(0f, 0f, 0f));

        // The crown: a stepped dome with front and back plates and two side pieces,
        // parented to the head.
        PartDefinition hatUnit = head.m_171599_("crown", CubeListBuilder.m_171558_()
            .m_171514_(16, 39).m_171488_(-1.5f, -1f, -1.5f, 3f, 1f, 3f, new CubeDeformation(0f, 0f, 0f))
            .m_171514_(64, 34).m_171488_(-2f, -2f, -2f, 4f, 1f, 4f, new CubeDeformation(-0.1f, 0f, -0.1f))
            .m_171514_(28, 32).m_171488_(-2.5f, -4f, -2.5f, 5f, 2f, 5f, new CubeDeformation(-0.25f, 0f, -0.25f))
            .m_171514_(0, 39).m_171488_(-2f, -5f, -2f, 4f, 1f, 4f, new CubeDeformation(-0.25f, 0f, -0.25f))
            .m_171514_(116, 38).m_171488_(-1.5f, -6f, -1.5f, 3f, 1f, 3f, new CubeDeformation(-0.25f, 0f, -0.25f))
            .m_171514_(54, 39).m_171488_(-1f, -7f, -1f, 2f, 1f, 2f, new CubeDeformation(-0.25f, 0f, -0.25f))
            .m_171514_(100, 33).m_171488_(-0.5f, -7.9f, -0.5f, 1f, 1f, 1f, new CubeDeformation(-0.15f, -0.1f, -0.15f))
            .m_171514_(84, 33).m_171488_(-1.5f, -5.85f, -3.05f, 3f, 5f, 1f, new CubeDeformation(0f, -0.25f, -0.25f))
            .m_171514_(84, 33).m_171480_().m_171488_(-1.5f, -5.85f, 2.05f, 3f, 5f, 1f, new CubeDeformation(0f, -0.25f, -0.25f)),
            PartPose.m_171419_(0f, -10f, 0f));
        // Crown children use the crown's frame, whose pivot is 10px above the head pivot. The side
        // pieces sit 2.3px to each side and are yawed by ±90° (1.5708 rad) so their flat face
        // points outward.
        hatUnit.m_171599_("crown_side_r", CubeListBuilder.m_171558_().m_171514_(38, 39)
            .m_171488_(-1f, -2.3f, -0.5f, 2f, 3f, 1f, new CubeDeformation(0f, 0.2f, -0.25f)),
            PartPose.m_171423_(-2.3f, -3f, 0f, 0f, 1.5708f, 0f));
        hatUnit.m_171599_("crown_side_l", CubeListBuilder.m_171558_().m_171514_(38, 39)
            .m_171480_().m_171488_(-1f, -2.3f, -0.5f, 2f, 3f, 1f, new CubeDeformation(0f, 0.2f, -0.25f)),
            PartPose.m_171423_(2.3f, -3f, 0f, 0f, -1.5708f, 0f));

        // The third eye on the forehead.
        head.m_171599_("third_eye", CubeListBuilder.m_171558_().m_171514_(92, 33)
            .m_171488_(-1.5f, -8.2f, -4.51f, 3f, 5f, 1f, new CubeDeformation(-0.9f, -1.5f, -0.45f)),
            PartPose.m_171419_(0f, 0f, 0f));

        // The side locks hang 8px down from just in front of the temples. Opposite 0.07 rad rolls
        // tilt them symmetrically.
        head.m_171599_("lock_r", CubeListBuilder.m_171558_().m_171514_(80, 25)
            .m_171481_(-0.5f, 0f, -0.5f, 1f, 8f, 1f), PartPose.m_171423_(-4.15f, -6.6f, -4.25f, 0f, 0f, 0.07f));
        head.m_171599_("lock_l", CubeListBuilder.m_171558_().m_171514_(80, 25)
            .m_171480_().m_171481_(-0.5f, 0f, -0.5f, 1f, 8f, 1f), PartPose.m_171423_(4.15f, -6.6f, -4.25f, 0f, 0f, -0.07f));

        PartDefinition body = root.m_171597_("body");

        // The robe: one box swollen over the torso.
        body.m_171599_("robe", CubeListBuilder.m_171558_().m_171514_(64, 0)
            .m_171488_(-4f, 0f, -2f, 8f, 12f, 4f, new CubeDeformation(0.45f, 0.25f, 0.5f)),
            PartPose.m_171419_(0f, 0f, 0f));

        // The lapel panels, angled off the chest.
        body.m_171599_("lapel_r", CubeListBuilder.m_171558_().m_171514_(80, 16)
            .m_171488_(-1f, -0.1f, -0.7f, 2f, 8f, 1f, new CubeDeformation(-0.5f, -0.1f, -0.3f)),
            PartPose.m_171423_(-2.9f, -0.35f, -2.55f, 0f, 0f, -0.14f));
        // Mirror of lapel_r: x pivot and roll flip sign.
        body.m_171599_("lapel_l", CubeListBuilder.m_171558_().m_171514_(80, 16)
            .m_171480_().m_171488_(-1f, -0.1f, -0.7f, 2f, 8f, 1f, new CubeDeformation(-0.5f, -0.1f, -0.3f)),
            PartPose.m_171423_(2.9f, -0.35f, -2.55f, 0f, 0f, 0.14f));

        // The medallion on the chest.
        body.m_171599_("medallion", CubeListBuilder.m_171558_().m_171514_(104, 32)
            .m_171488_(-2.5f, 0.5f, -3.1f, 5f, 6f, 1f, new CubeDeformation(-1f, -1.2f, -0.25f)),
            PartPose.m_171419_(0f, 0f, 0f));

        // The sash band with its knot; the two tails and the apron hang below it.
        body.m_171599_("sash", CubeListBuilder.m_171558_().m_171514_(0, 32)
            .m_171488_(-4.5f, 7.5f, -2.5f, 9f, 2f, 5f, new CubeDeformation(0.25f, 0.25f, 0.25f))
            .m_171514_(62, 39).m_171488_(-3.2f, 7.5f, -3.575f, 2f, 2f, 1f, new CubeDeformation(0.1f, 0.4f, -0.025f)),
            PartPose.m_171419_(0f, 0f, 0f));
        // The sash tail pivots at y 9.4, inside the band's 7.5 to 9.5 span, so the tail swings
        // from the knot rather than from the torso pivot. It starts at the same rest angles
        // cloth() uses.
        body.m_171599_("sash_tail_a", CubeListBuilder.m_171558_().m_171514_(104, 13)
            .m_171488_(-1f, 0.25f, -0.5f, 2f, 11f, 1f, new CubeDeformation(-0.15f, 0.25f, -0.25f)),
            PartPose.m_171423_(-2.6f, 9.4f, -3.5f, SASH_TAIL_A_X, 0f, SASH_TAIL_A_Z));
        body.m_171599_("sash_tail_b", CubeListBuilder.m_171558_().m_171514_(120, 23)
            .m_171488_(-1f, -0.25f, -0.5f, 2f, 8f, 1f, new CubeDeformation(-0.3f, -0.25f, -0.3f)),
            PartPose.m_171423_(-1.75f, 9.4f, -3.35f, SASH_TAIL_B_X, 0f, SASH_TAIL_B_Z));
        // The apron hangs from y 9.9 at the centre front. cloth() swings it with whichever thigh
        // is furthest forward.
        body.m_171599_("apron", CubeListBuilder.m_171558_().m_171514_(110, 23)
            .m_171488_(-2f, -0.2f, -0.7f, 4f, 8f, 1f, new CubeDeformation(0f, -0.2f, -0.3f)),
            PartPose.m_171423_(0f, 9.9f, -2.42f, APRON_X, 0f, 0f));

        // The front and back skirt panels of the robe.
        body.m_171599_("robe_front_r", CubeListBuilder.m_171558_().m_171514_(110, 0)
            .m_171488_(-5.05f, 0f, -0.75f, 3f, 12f, 1f, new CubeDeformation(0f, 0f, -0.25f))
            .m_171514_(118, 0).m_171488_(-5.3f, 2.125f, -0.05f, 1f, 10f, 3f, new CubeDeformation(-0.25f, -0.125f, -0.1f)),
            PartPose.m_171423_(0f, 9.75f, -2.55f, ROBE_FRONT_X, 0f, ROBE_FRONT_R_Z));
        // Mirror of robe_front_r: the boxes start at +2.05 and +4.3 instead of -5.05 and -5.3, and
        // the roll uses ROBE_FRONT_L_Z.
        body.m_171599_("robe_front_l", CubeListBuilder.m_171558_().m_171514_(110, 0)
            .m_171480_().m_171488_(2.05f, 0f, -0.75f, 3f, 12f, 1f, new CubeDeformation(0f, 0f, -0.25f))
            .m_171514_(118, 0).m_171480_().m_171488_(4.3f, 2.125f, -0.05f, 1f, 10f, 3f, new CubeDeformation(-0.25f, -0.125f, -0.1f)),
            PartPose.m_171423_(0f, 9.75f, -2.55f, ROBE_FRONT_X, 0f, ROBE_FRONT_L_Z));
        // The back panel pivots 2.55px behind the torso centre, the mirror of the front panels'
        // -2.55, and carries side flaps on both edges.
        body.m_171599_("robe_back", CubeListBuilder.m_171558_().m_171514_(88, 0)
            .m_171488_(-5f, 0f, -0.25f, 10f, 12f, 1f, new CubeDeformation(-0.45f, 0f, -0.25f))
            .m_171514_(118, 0).m_171488_(-5.25f, 2.125f, -2.925f, 1f, 10f, 3f, new CubeDeformation(-0.25f, -0.125f, -0.075f))
            .m_171514_(118, 0).m_171480_().m_171488_(4.25f, 2.125f, -2.925f, 1f, 10f, 3f, new CubeDeformation(-0.25f, -0.125f, -0.075f)),
            PartPose.m_171423_(0f, 9.75f, 2.55f, ROBE_BACK_X, 0f, 0f));
        // The hair hangs from the body, behind the head.
        body.m_171599_("hair_back", CubeListBuilder.m_171558_().m_171514_(110, 13)
            .m_171481_(-4f, 0f, -1f, 8f, 9f, 1f),
            PartPose.m_171423_(0f, 0f, 4.15f, -0.14f, 0f, 0f));

        // The scabbard at the hip, with the sheathed sword's hilt.
        PartDefinition scabbard = body.m_171599_("scabbard", CubeListBuilder.m_171558_().m_171514_(64, 64)
            .m_171488_(-0.5f, -1f, -1f, 1f, 2f, 12f, new CubeDeformation(-0.1f, -0.25f, 0f)),
            PartPose.m_171423_(5.35f, 11f, -2f, -0.42f, 0.12f, 0f));
        // The hilt boxes run toward -z, out of the scabbard mouth. Their UVs (96/100/108, 48) are
        // the same as the first three boxes of the held sword.
        scabbard.m_171599_("sword_hilt", CubeListBuilder.m_171558_()
            .m_171514_(96, 48).m_171488_(-0.5f, -1.5f, -2f, 1f, 3f, 1f, new CubeDeformation(-0.1f, 0f, -0.1f))
            .m_171514_(100, 48).m_171488_(-0.5f, -0.5f, -5f, 1f, 1f, 3f, new CubeDeformation(-0.12f, -0.12f, 0f))
            .m_171514_(108, 48).m_171488_(-0.5f, -0.5f, -6f, 1f, 1f, 1f, new CubeDeformation(0.05f, 0.05f, -0.1f)),
            PartPose.m_171419_(0f, 0f, 0f));

        // The upper arms are cut to 6px; the forearms hang below them.
        PartDefinition rightArmDef = root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16)
            .m_171481_(-3f, -2f, -2f, 4f, 6f, 4f), PartPose.m_171419_(-5f, 2f, 0f));
        // The left upper arm box spans x -1 to 3 about a pivot at +5. That mirrors the right box's
        // -3 to 1 about -5, so both arms sit 4px wide outside the torso.
        PartDefinition leftArmDef = root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16)
            .m_171480_().m_171481_(-1f, -2f, -2f, 4f, 6f, 4f), PartPose.m_171419_(5f, 2f, 0f));

        // Loose sleeves over each upper arm.
        rightArmDef.m_171599_("sleeve_r", CubeListBuilder.m_171558_().m_171514_(64, 16)
            .m_171488_(-3f, -2f, -2f, 4f, 6f, 4f, new CubeDeformation(0.55f, 0.55f, 0.55f)),
            PartPose.m_171419_(0f, 0f, 0f));
        // Sleeves reuse the upper arm's box extents, inflated by 0.55px on every axis, so they
        // wrap the arm.
        leftArmDef.m_171599_("sleeve_l", CubeListBuilder.m_171558_().m_171514_(64, 16)
            .m_171480_().m_171488_(-1f, -2f, -2f, 4f, 6f, 4f, new CubeDeformation(0.55f, 0.55f, 0.55f)),
            PartPose.m_171419_(0f, 0f, 0f));

        // Forearms, each with a cuff and a bracer.
        PartDefinition rightFore = rightArmDef.m_171599_("right_forearm", CubeListBuilder.m_171558_().m_171514_(0, 48)
            .m_171481_(-3f, 0f, -2f, 4f, 6f, 4f), PartPose.m_171419_(0f, 4f, 0f));
        // Cuff and bracer are forearm children, so they bend with the elbow.
        rightFore.m_171599_("cuff_r", CubeListBuilder.m_171558_().m_171514_(84, 25).m_171488_(-3.95f, -0.9f, -2.5f, 5f, 3f, 5f, new CubeDeformation(0.05f, 0.1f, 0.3f)).m_171514_(28, 39).m_171488_(-3.5f, 2.15f, 2.075f, 4f, 3f, 1f, new CubeDeformation(0.4f, 0.05f, -0.275f)), PartPose.m_171419_(0f, 0f, 0f));
        rightFore.m_171599_("bracer_r", CubeListBuilder.m_171558_().m_171514_(48, 32)
            .m_171488_(-3f, 1f, -2f, 4f, 3f, 4f, new CubeDeformation(0.3f, 0.3f, 0.3f)), PartPose.m_171419_(0f, 0f, 0f));

        // The held sword at the right fist; hidden except while renderSword draws it.
        rightFore.m_171599_("sword", CubeListBuilder.m_171558_().m_171514_(96, 48).m_171488_(-0.5f, -1.5f, -3f, 1f, 3f, 1f, new CubeDeformation(-0.1f, 0f, -0.1f)).m_171514_(100, 48).m_171488_(-0.5f, -0.5f, -2f, 1f, 1f, 3f, new CubeDeformation(-0.12f, -0.12f, 0f)).m_171514_(108, 48).m_171488_(-0.5f, -0.5f, 1f, 1f, 1f, 1f, new CubeDeformation(0.05f, 0.05f, -0.1f)).m_171514_(64, 48).m_171488_(-0.5f, -0.5f, -15f, 1f, 1f, 12f, new CubeDeformation(-0.32f, 0.05f, 0f)), PartPose.m_171419_(-1f, FIST_Y, 0f));

        // The forearm pivots 4px below the shoulder pivot, which is where the upper arm box (y -2
        // plus 6) ends. Its 6px box ends 10px below the shoulder, and the fist point at FIST_Y is
        // 5px down it.
        PartDefinition leftFore = leftArmDef.m_171599_("left_forearm", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171480_().m_171481_(-1f, 0f, -2f, 4f, 6f, 4f), PartPose.m_171419_(0f, 4f, 0f));
        leftFore.m_171599_("cuff_l", CubeListBuilder.m_171558_().m_171514_(84, 25).m_171480_().m_171488_(-1.05f, -0.9f, -2.5f, 5f, 3f, 5f, new CubeDeformation(0.05f, 0.1f, 0.3f)).m_171514_(28, 39).m_171480_().m_171488_(-0.5f, 2.15f, 2.075f, 4f, 3f, 1f, new CubeDeformation(0.4f, 0.05f, -0.275f)), PartPose.m_171419_(0f, 0f, 0f));
        leftFore.m_171599_("bracer_l", CubeListBuilder.m_171558_().m_171514_(48, 32)
            .m_171480_().m_171488_(-1f, 1f, -2f, 4f, 3f, 4f, new CubeDeformation(0.3f, 0.3f, 0.3f)), PartPose.m_171419_(0f, 0f, 0f));

        // Thighs cut to 6px with shins below; trousers and boots over them.
        PartDefinition rightLegDef = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16)
            .m_171481_(-2f, 0f, -2f, 4f, 6f, 4f), PartPose.m_171419_(-1.9f, 12f, 0f));
        // The thigh boxes run 0 to 6px below the hip pivot at y 12. The shins pivot 6px lower and
        // run another 6px, so a straight leg reaches y 24.
        PartDefinition leftLegDef = root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16)
            .m_171480_().m_171481_(-2f, 0f, -2f, 4f, 6f, 4f), PartPose.m_171419_(1.9f, 12f, 0f));
        PartDefinition rightShin = rightLegDef.m_171599_("right_shin", CubeListBuilder.m_171558_().m_171514_(16, 48)
            .m_171481_(-2f, 0f, -2f, 4f, 6f, 4f), PartPose.m_171419_(0f, 6f, 0f));
        // The trouser overlay is a thigh child and does not bend at the knee. trousers_low, under
        // the shin, covers the top 2px of the shin.
        rightLegDef.m_171599_("trousers_r", CubeListBuilder.m_171558_().m_171514_(88, 13)
            .m_171488_(-2f, 0f, -2f, 4f, 6f, 4f, new CubeDeformation(0.3f, 0f, 0.3f)), PartPose.m_171419_(0f, 0f, 0f));
        rightShin.m_171599_("trousers_low_r", CubeListBuilder.m_171558_().m_171514_(32, 48)
            .m_171488_(-2f, 0f, -2f, 4f, 2f, 4f, new CubeDeformation(0.3f, 0f, 0.3f)), PartPose.m_171419_(0f, 0f, 0f));
        rightShin.m_171599_("boot_r", CubeListBuilder.m_171558_().m_171514_(64, 26).m_171488_(-2f, 2f, -2f, 4f, 4f, 4f, new CubeDeformation(0.35f, 0f, 0.35f)).m_171514_(44, 39).m_171488_(-2f, 4.1f, -3.15f, 4f, 2f, 1f, new CubeDeformation(0.2f, -0.1f, -0.05f)), PartPose.m_171419_(0f, 0f, 0f));
        PartDefinition leftShin = leftLegDef.m_171599_("left_shin", CubeListBuilder.m_171558_().m_171514_(16, 48)
            .m_171480_().m_171481_(-2f, 0f, -2f, 4f, 6f, 4f), PartPose.m_171419_(0f, 6f, 0f));
        leftLegDef.m_171599_("trousers_l", CubeListBuilder.m_171558_().m_171514_(88, 13)
            .m_171480_().m_171488_(-2f, 0f, -2f, 4f, 6f, 4f, new CubeDeformation(0.3f, 0f, 0.3f)), PartPose.m_171419_(0f, 0f, 0f));
        leftShin.m_171599_("trousers_low_l", CubeListBuilder.m_171558_().m_171514_(32, 48)
            .m_171480_().m_171488_(-2f, 0f, -2f, 4f, 2f, 4f, new CubeDeformation(0.3f, 0f, 0.3f)), PartPose.m_171419_(0f, 0f, 0f));
        leftShin.m_171599_("boot_l", CubeListBuilder.m_171558_().m_171514_(64, 26)
            .m_171480_().m_171488_(-2f, 2f, -2f, 4f, 4f, 4f, new CubeDeformation(0.35f, 0f, 0.35f)).m_171514_(44, 39)
            .m_171480_().m_171488_(-2f, 4.1f, -3.15f, 4f, 2f, 1f, new CubeDeformation(0.2f, -0.1f, -0.05f)), PartPose.m_171419_(0f, 0f, 0f));

        // The texture size given here has to match the sheet the renderer binds, or every UV above
        // is scaled wrongly.
        return LayerDefinition.m_171565_(mesh, TEX_W, TEX_H);
    }

    /**
     * entity, limbSwing and limbSwingAmount are not read. Limb motion comes entirely from the pose
     * field, while the head still follows netHeadYaw and headPitch through apply.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        apply(pose, netHeadYaw, headPitch, ageInTicks);
    }

    /**
     * Applies a sampled pose (angles in degrees) to the parts, blending the head
     * toward the entity's look by the pose's look weight.
     */
    public void apply(ErlangPose erlangPose, float netHeadYaw, float headPitch,
                      float ageInTicks) {
        float deg2Rad = (float) Math.PI / 180f;
        // Pose layout as read here, in degrees: 7 to 9 body, 10 to 12 head, 13 to 16 right arm and
        // elbow, 17 to 20 left arm and elbow, 21 to 24 right leg and knee, 25 to 28 left leg and
        // knee. Index 44 is fade and 45 is look weight.
        float[] v = erlangPose.v;
        float pitch = v[7] * deg2Rad;
        float yaw = v[8] * deg2Rad;
        // Body roll is negated, as are head roll and the left limbs' yaw and roll. Equal values on
        // both sides therefore move the limbs as mirror images.
        float roll = -v[9] * deg2Rad;
        f_102810_.f_104203_ = pitch;
        f_102810_.f_104204_ = yaw;
        f_102810_.f_104205_ = roll;
        // The body part pivots at the neck; shift it so the torso turns about the waist instead.
        Vector3f waist = new Quaternionf().rotationZYX(roll, yaw, pitch).transform(new Vector3f(0f, 12f, 0f));
        f_102810_.f_104200_ = -waist.x;
        f_102810_.f_104201_ = 12f - waist.y;
        f_102810_.f_104202_ = -waist.z;

        float look = v[45]; // how strongly the head follows the entity's look
        // Resetting the head pivot each call keeps earlier frames from leaving an offset behind.
        // Its angles are read relative to the torso's frame in m_7695_.
        f_102808_.m_104227_(0f, 0f, 0f);
        f_102808_.f_104203_ = (v[10] + look * Mth.m_14036_(headPitch, -60f, 60f)) * deg2Rad;
        // Yaw is measured relative to body yaw v[8], clamped, then scaled by look. With netHeadYaw
        // 100, v[8] 20 and look 0.5, the difference 80 clamps to 75, adding 37.5°.
        f_102808_.f_104204_ = (v[11] + look * Mth.m_14036_(netHeadYaw - v[8], -75f, 75f)) * deg2Rad;
        f_102808_.f_104205_ = -v[12] * deg2Rad;
        // The hat layer copies the head's final pose, so it has to come after the head's angles.
        f_102809_.m_104315_(f_102808_);

        // Shoulder pivots are written on every call. solveGrip measures reach from these same
        // SHOULDER_X and SHOULDER_Y values, so changing one without the other misaims the grip.
        f_102811_.m_104227_(-SHOULDER_X, SHOULDER_Y, 0f);
        f_102811_.f_104203_ = v[13] * deg2Rad;
        f_102811_.f_104204_ = v[14] * deg2Rad;
        f_102811_.f_104205_ = v[15] * deg2Rad;
        // Elbow angles are negated: a positive pose value turns the forearm by a negative x
        // rotation, forward. solveGrip writes its bend angle a2 into v[16] or v[20] with this in
        // mind. Knees, below, are not negated.
        rightForearm.f_104203_ = -v[16] * deg2Rad;
        f_102812_.m_104227_(SHOULDER_X, SHOULDER_Y, 0f);
        f_102812_.f_104203_ = v[17] * deg2Rad;
        f_102812_.f_104204_ = -v[18] * deg2Rad;
        f_102812_.f_104205_ = -v[19] * deg2Rad;
        leftForearm.f_104203_ = -v[20] * deg2Rad;

        f_102813_.m_104227_(-1.9f, 12f, 0f);
        f_102813_.f_104203_ = v[21] * deg2Rad;
        f_102813_.f_104204_ = v[22] * deg2Rad;
        f_102813_.f_104205_ = v[23] * deg2Rad;
        rightShin.f_104203_ = v[24] * deg2Rad;
        f_102814_.m_104227_(1.9f, 12f, 0f);
        f_102814_.f_104203_ = v[25] * deg2Rad;
        f_102814_.f_104204_ = -v[26] * deg2Rad;
        f_102814_.f_104205_ = -v[27] * deg2Rad;
        leftShin.f_104203_ = v[28] * deg2Rad;

        // The hand sword is hidden on every apply and is shown only inside renderSword. The
        // sheathed hilt hides when the pose's sword field is 1 and shows for every other value.
        sword.f_104207_ = false;
        swordHilt.f_104207_ = erlangPose.sword != 1;

        // Fade is clamped to 0..1 and inverted: v[44] = 0.25 gives alpha 0.75. m_7695_ and
        // renderSword read this stored value later.
        alpha = 1f - Mth.m_14036_(v[44], 0f, 1f);
        // Torso pitch is passed in radians so the cloth can counter the tilt and keep hanging
        // downward.
        cloth(v, pitch, ageInTicks);
    }

    /**
     * Swings the cloth after the legs and against the torso tilt, with two idle
     * layers keyed by ageInTicks: a slow breeze and a faster flutter.
     */
    private void cloth(float[] v, float torso, float ageInTicks) {
        float deg2Rad = (float) Math.PI / 180f;
        // A negative x rotation swings a thigh forward. The clamps below lean on that sign.
        float rightSwing = v[21] * deg2Rad;
        float leftSwing = v[25] * deg2Rad;
        // thigh swing plus part of the knee bend
        float rightKnee = rightSwing + v[24] * deg2Rad * 0.7f;
        float leftKnee = leftSwing + v[28] * deg2Rad * 0.7f;
        // The breeze has an amplitude of 0.02 rad and repeats about every 105 ticks (2π / 0.06).
        // The sway has 0.04 rad and repeats about every 70 ticks (2π / 0.09).
        float breeze = Mth.m_14031_(ageInTicks * 0.06f) * 0.02f;
        float sway = Mth.m_14031_(ageInTicks * 0.09f) * 0.04f;
        // the furthest forward swing of either thigh
        float front = Math.min(0.0f, Math.min(rightSwing, leftSwing));
        // Both sash tails follow the right thigh alone, limited to its forward swing and at most
        // 1.6 rad. With rightSwing -0.5, torso 0.2 and no breeze, tail A gets -0.07 - 0.5 - 0.2 =
        // -0.77 rad.
        sashTailA.f_104203_ = SASH_TAIL_A_X + Math.max(-1.6f, Math.min(0f, rightSwing)) - torso - breeze * 1.5f;
        sashTailA.f_104205_ = SASH_TAIL_A_Z + sway;
        sashTailB.f_104203_ = SASH_TAIL_B_X + Math.max(-1.6f, Math.min(0f, rightSwing)) - torso - breeze * 1.5f;
        sashTailB.f_104205_ = SASH_TAIL_B_Z + sway;
        apron.f_104203_ = APRON_X + Math.max(-1.6f, front) - torso - breeze;

        // each front panel follows its own thigh forward and spreads with its roll
        robeFrontR.f_104203_ = ROBE_FRONT_X + Math.max(-1.7f, Math.min(0f, rightSwing)) - torso - breeze;
        // Only an outward roll of the thigh widens a panel; inward roll adds nothing. The left
        // side subtracts so both panels open away from the centre.
        robeFrontR.f_104205_ = ROBE_FRONT_R_Z + Math.max(0f, v[23] * deg2Rad * 0.9f);
        robeFrontL.f_104203_ = ROBE_FRONT_X + Math.max(-1.7f, Math.min(0f, leftSwing)) - torso - breeze;
        robeFrontL.f_104205_ = ROBE_FRONT_L_Z - Math.max(0f, v[27] * deg2Rad * 0.9f);
        // the back panel rides up on the furthest backward swing of a thigh or shin
        float kick = Math.max(0f, Math.max(Math.max(rightSwing, leftSwing), Math.max(rightKnee, leftKnee) * 0.85f));
        // The lift is capped at 1.45 rad. The breeze is added here but subtracted at the front, so
        // front and back move opposite each other.
        robeBack.f_104203_ = ROBE_BACK_X + Math.min(1.45f, kick) - torso + breeze;
        // the hair leans against the torso tilt
        hairBack.f_104203_ = -0.14f - Mth.m_14036_(torso, -0.6f, 0.9f) * 0.8f;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vc, int light, int overlay,
                        float red, float green, float blue, float alphaIn) {
        // The caller's alpha is multiplied by the fade from apply, so both can lower opacity.
        float a = alphaIn * alpha;
        // grey the colours out while fading
        float grey = alpha < 1f ? 0.55f + 0.45f * alpha : 1f;
        red *= grey;
        green *= grey;
        blue *= grey;
        f_102810_.m_104306_(poseStack, vc, light, overlay, red, green, blue, a);
        // head and arms are carried by the turned torso; the legs are not
        poseStack.m_85836_();
        f_102810_.m_104299_(poseStack);
        f_102808_.m_104306_(poseStack, vc, light, overlay, red, green, blue, a);
        f_102809_.m_104306_(poseStack, vc, light, overlay, red, green, blue, a);
        f_102811_.m_104306_(poseStack, vc, light, overlay, red, green, blue, a);
        f_102812_.m_104306_(poseStack, vc, light, overlay, red, green, blue, a);
        poseStack.m_85849_();
        f_102813_.m_104306_(poseStack, vc, light, overlay, red, green, blue, a);
        f_102814_.m_104306_(poseStack, vc, light, overlay, red, green, blue, a);
    }

    /**
     * Bends the arm that does not hold the spear so its fist reaches a point along the
     * weapon, solved as two-bone IK from the rest shoulder and blended in by the pose's
     * grip weight.
     */
    public void solveGrip(ErlangPose p) {
        // Pose layout used here: 47 is the grip weight and 48 is the grip distance along the
        // weapon in blocks. 29, 30, 31 and 33 hold the weapon angles.
        float w = Mth.m_14036_(p.v[47], 0f, 1f); // grip blend weight
        // Nothing changes when the weight is zero or when spear is neither 0 nor 1. spear 1 puts
        // the weapon in the left fist, so the right arm is solved, and spear 0 solves the left.
        if (w <= 0f || (p.spear != 0 && p.spear != 1)) return;
        boolean left = p.spear == 1;
        float sign = left ? -1f : 1f;
        // This call leaves the parts posed with zero look and age from the old array. Once v is
        // rewritten below, the parts do not show the blended arm until apply runs again.
        apply(p, 0f, 0f, 0f); // pose the model first so the fist is measured from it

        // The weapon hand's fist, in blocks. The target point is measured from it.
        Vector3f hand = fist(left ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
        // The weapon points along local -z, the same way the held sword's blade does. The lift
        // angle (v[31]) turns about z and cannot move this axis.
        Vector3f axis = weaponTurn(p.v[29], p.v[30], p.v[31], p.v[33])
                .transform(new Vector3f(0, 0, -1));
        // grip point along the weapon, in px, brought into the torso's frame
        Vector3f target = new Vector3f(axis).mul(p.v[48]).add(hand).mul(16f);
        target.sub(f_102810_.f_104200_, f_102810_.f_104201_, f_102810_.f_104202_);
        // The inverse of the torso turn brings the target into the torso's frame, where the
        // shoulders sit at (±5, 2, 0).
        new Quaternionf().rotationZYX(f_102810_.f_104205_, f_102810_.f_104204_, f_102810_.f_104203_).conjugate().transform(target);
        // reach from the other arm's shoulder
        Vector3f dVec = target.sub(sign * SHOULDER_X, SHOULDER_Y, 0f);
        // Reach is limited to 1.5 to 9.05px (4 + 5.1 - 0.05). This keeps the acos arguments valid,
        // leaves the elbow slightly bent at full stretch and keeps the divisions away from zero.
        float dist = Mth.m_14036_(dVec.length(), 1.5f, UPPER_ARM + FOREARM - 0.05f);
        Vector3f upper = dVec.lengthSquared() < 1e-6f ? new Vector3f(0, 1, 0) : new Vector3f(dVec).normalize();
        // By the law of cosines, a1 is the angle between the shoulder-to-target line and the upper
        // arm. At full reach (9.05) the cosine is 71.89 / 72.4 ≈ 0.993, so a1 ≈ 0.118 rad.
        float a1 = (float) Math.acos(Mth.m_14036_(
                (UPPER_ARM * UPPER_ARM + dist * dist - FOREARM * FOREARM)
                        / (2f * UPPER_ARM * dist), -1f, 1f));
        // a2 is the elbow bend, measured away from straight. At full reach the interior angle's
        // cosine is -39.89 / 40.8 ≈ -0.978, so a2 ≈ π - 2.93 ≈ 0.21 rad (about 12°).
        float a2 = 3.1415927f - (float) Math.acos(
                Mth.m_14036_((UPPER_ARM * UPPER_ARM + FOREARM * FOREARM - dist * dist)
                        / (2f * UPPER_ARM * FOREARM), -1f, 1f));
        // The preferred bend direction points outward on the solved side, down (+y) and back (+z).
        // Its part perpendicular to the reach line sets the plane the elbow bends in.
        Vector3f hint = new Vector3f(sign, 0.7f, 0.8f);
        Vector3f side = new Vector3f(hint).sub(new Vector3f(upper).mul(hint.dot(upper)));
        // If the hint lies almost along the reach line, a z-based side vector is used instead so
        // that normalising does not divide by near zero.
        if (side.lengthSquared() < 1e-4f) side.set(0, 0, 1).sub(new Vector3f(upper).mul(upper.z));
        side.normalize();
        // Named elbow, this is the upper arm's direction: the reach line turned by a1 toward the
        // side vector.
        Vector3f elbow = new Vector3f(upper).mul(Mth.m_14089_(a1))
                .add(new Vector3f(side).mul(Mth.m_14031_(a1)));
        // The forearm direction runs from the elbow joint (4px along the upper arm) to the target,
        // which lies dist along the reach line.
        Vector3f forward = new Vector3f(upper).mul(dist).sub(new Vector3f(elbow).mul(UPPER_ARM))
                .normalize();
        // The forearm direction, minus its part along the upper arm, gives the direction the elbow
        // bends toward. It becomes the arm frame's third axis.
        Vector3f roll = new Vector3f(forward).sub(new Vector3f(elbow).mul(forward.dot(elbow)));
        if (roll.lengthSquared() < 1e-5f) roll.set(0, 0, -1);
        roll.normalize();
        float deg = 180f / (float) Math.PI;
        float[] v = p.v;
        if (left) {
            Vector3f back = new Vector3f(roll).negate();
            Vector3f lift = new Vector3f(elbow).cross(back).normalize();
            // The frame's columns are x = lift, y = upper arm and z = back. The upper arm hangs
            // along local +y, as the arm boxes do. Euler angles are read in ZYX order, the same
            // order apply's x, y and z rotations are applied in.
            Vector3f euler = new Matrix4f().set(new Matrix3f(lift, elbow, back)).getEulerAnglesZYX(new Vector3f());
            // Each angle moves from its current value toward the solved one by w. With w 0.25, a
            // current 40 and a solved 80 give 50.
            v[13] = Mth.m_14179_(w, v[13], euler.x * deg);
            v[14] = Mth.m_14179_(w, v[14], euler.y * deg);
            v[15] = Mth.m_14179_(w, v[15], euler.z * deg);
            v[16] = Mth.m_14179_(w, v[16], a2 * deg);
        } else {
            Vector3f back = new Vector3f(roll).negate();
            Vector3f lift = new Vector3f(elbow).cross(back).normalize();
            Vector3f euler = new Matrix4f().set(new Matrix3f(lift, elbow, back)).getEulerAnglesZYX(new Vector3f());
            v[17] = Mth.m_14179_(w, v[17], euler.x * deg);
            // Yaw and roll are negated here because apply negates the left arm's v[18] and v[19].
            v[18] = Mth.m_14179_(w, v[18], -euler.y * deg);
            v[19] = Mth.m_14179_(w, v[19], -euler.z * deg);
            v[20] = Mth.m_14179_(w, v[20], a2 * deg);
        }
    }

    /** Render-time opacity. */
    public float alpha() { return alpha; }

    /** Draws the held sword alone at the given pose stack, then hides it again. */
    public void renderSword(PoseStack poseStack, VertexConsumer vc, int light, int overlay) {
        // Visibility, pivot and rotation are all overwritten. The sword is drawn at the caller's
        // pose stack with white colour and the model's fade alpha, without the grey scaling
        // m_7695_ uses. It is hidden again so the normal model pass does not draw it.
        sword.f_104207_ = true;
        sword.m_104227_(0f, 0f, 0f);
        sword.m_171327_(0f, 0f, 0f);
        sword.m_104306_(poseStack, vc, light, overlay, 1f, 1f, 1f, alpha);
        sword.f_104207_ = false;
    }

    /** Model-space position of the given fist, in blocks. */
    public Vector3f fist(HumanoidArm arm) {
        // A fresh stack starts at identity, so the result is in model space whatever the caller's
        // stack holds.
        PoseStack stack = new PoseStack();
        m_6002_(arm, stack);
        // Transforming the origin by the stack's final matrix gives the fist point after the body,
        // arm and forearm transforms and the fist offset.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f());
    }

    /** Weapon orientation from pose angles in degrees. */
    public static Quaternionf weaponTurn(float cant, float yaw, float lift, float twist) {
        float rad = (float) Math.PI / 180f;
        // Applied to a vector, lift (about z) acts first, then cant (negated, about x), then yaw,
        // then twist.
        return new Quaternionf().rotateZ(twist * rad).rotateY(yaw * rad)
                .rotateX(-cant * rad).rotateZ(lift * rad);
    }

    /**
     * Walks torso, upper arm and forearm, then moves to the fist. -0.0625 and 0.3125 blocks are
     * -1px and 5px, that is -FIST_X and FIST_Y. The left arm uses +1px.
     */
    public void m_6002_(HumanoidArm arm, PoseStack poseStack) {
        f_102810_.m_104299_(poseStack);
        if (arm == HumanoidArm.RIGHT) {
            f_102811_.m_104299_(poseStack);
            rightForearm.m_104299_(poseStack);
            poseStack.m_252880_(-0.0625f, 0.3125f, 0f); // fist at the forearm's far end
        } else {
            f_102812_.m_104299_(poseStack);
            leftForearm.m_104299_(poseStack);
            poseStack.m_252880_(0.0625f, 0.3125f, 0f);
        }
    }

    /** Moves into the head's frame at the third eye. */
    public void translateToThirdEye(PoseStack poseStack) {
        // The torso transform is applied first because apply sets the head relative to the torso.
        f_102810_.m_104299_(poseStack);
        f_102808_.m_104299_(poseStack);
        // y -0.35625 blocks is -5.7px, the centre of the third_eye box (y -8.2 to -3.2, shrunk 1.5
        // each side, gives -6.7 to -4.7). z -0.25625 blocks is -4.1px, just in front of that box's
        // face at -4.06.
        poseStack.m_252880_(0f, -0.35625f, -0.25625f);
    }

    /** Moves into the given foot's frame, at the sole. */
    public void translateToFoot(boolean right, PoseStack poseStack) {
        ModelPart leg = right ? f_102813_ : f_102814_;
        leg.m_104299_(poseStack);
        (right ? rightShin : leftShin).m_104299_(poseStack);
        // 0.375 blocks is 6px, the bottom of the shin box that starts at the knee pivot.
        poseStack.m_252880_(0f, 0.375f, 0f);
    }
}
