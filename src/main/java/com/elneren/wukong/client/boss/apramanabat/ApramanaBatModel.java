/*
 * Builds the boss's part tree in createLayer and poses it every frame in the animation callback.
 * The constructor finds parts by the same names createLayer gives them and keeps handles to the
 * body chain, skirt plates, tendril and whisker segments, the two wings (grouped in Wing) and the
 * thighs. Posing runs in a fixed order. Every part is reset, the action animation and body spin
 * are applied, and idle walking and head look are added. Sway is then layered on, and stretch runs
 * last, sizing each wing's membranes from the rotations set before it.
 */
package com.elneren.wukong.client.boss.apramanabat;

import com.elneren.wukong.boss.apramanabat.ApramanaBatEntity;
import com.elneren.wukong.client.boss.BossAnimator;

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

/** The Apramāṇa Bat's model: a body chain with a hanging skirt, a head with
 *  tendrils and whiskers, two membrane wings whose drawn planes are sized from
 *  the angles of their bones, and two legs. */
public class ApramanaBatModel extends HierarchicalModel<ApramanaBatEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "apramana_bat"), "main");

    /** Lengths of the three finger bones. */
    static final float[] FINGER = {22f, 24f, 19f};
    /** Widths of the membrane planes carried by each finger. */
    static final float[] MEMBRANE_W = {12f, 13f, 13f};
    /** Texture u of each finger's membrane plane. */
    static final int[] MEMBRANE_U = {0, 24, 50};
    /** Rest angle between neighbouring fingers, the span their membranes are drawn for. */
    static final float FAN = 0.49f;
    /** Rest span the last finger's membrane is drawn for. */
    static final float LAST_FAN = 0.60f;
    static final float FORE = 13f;
    static final float FORE_W = 8f;
    static final float ARM_W = 7f;

    public static final float SCALE = 1.25f;

    private final ModelPart root;

    // body chain
    public final ModelPart whole, hips, belly, chest, neck, head, jaw;
    /**
     * Index order matters: the animation code gives index 0 the full hip counter-tilt plus the
     * thigh lift, and the other three plates 0.9 of the tilt.
     */
    private final ModelPart[] skirt = new ModelPart[4];     // front, back, left, right
    /**
     * Only the base and tip of each tendril are kept; the mid segment is walked through during
     * lookup but is never animated directly.
     */
    private final ModelPart[] tendrils = new ModelPart[6];
    private final ModelPart[] tendrilTips = new ModelPart[6];
    private final ModelPart[] whiskers = new ModelPart[2];  // right, left
    private final ModelPart[] whiskerTips = new ModelPart[2];
    // wings
    static final class Wing {
        /**
         * Also flipped in stretch, so that the roll gaps between fingers come out positive on both
         * sides.
         */
        final float side; // -1 right, +1 left
        final ModelPart arm, fore, hand;
        /** The membrane planes carried by each finger; scaled in stretch(). */
        final ModelPart[] membranes = new ModelPart[3];
        final ModelPart foreMembrane, armMembrane;
        final ModelPart[] fingers = new ModelPart[3];
        /**
         * Each child name must match what wing() creates, or the lookup fails. The thumb and the
         * claws are built but never looked up, because nothing animates them on their own.
         */
        Wing(ModelPart chest, String name, float side) {
            this.side = side;
            arm = chest.m_171324_(name + "_arm");
            armMembrane = arm.m_171324_(name + "_arm_membrane");
            fore = arm.m_171324_(name + "_forearm");
            foreMembrane = fore.m_171324_(name + "_fore_membrane");
            hand = fore.m_171324_(name + "_hand");
            for (int i = 0; i < 3; i++) {
                fingers[i] = hand.m_171324_(name + "_finger" + i);
                membranes[i] = fingers[i].m_171324_(name + "_membrane" + i);
            }
        }
    }
    final Wing right, left;
    public final ModelPart rightThigh, leftThigh;

    /**
     * Walks the baked tree from the root using the names createLayer assigns. The Wing objects
     * must be built after chest is resolved, because they hang their lookups from it.
     */
    public ApramanaBatModel(ModelPart root) {
        this.root = root;
        whole = root.m_171324_("whole");
        hips = whole.m_171324_("hips");
        skirt[0] = hips.m_171324_("skirt_front");
        skirt[1] = hips.m_171324_("skirt_back");
        skirt[2] = hips.m_171324_("skirt_left");
        skirt[3] = hips.m_171324_("skirt_right");
        belly = hips.m_171324_("belly");
        chest = belly.m_171324_("chest");
        neck = chest.m_171324_("neck");
        head = neck.m_171324_("head");
        jaw = head.m_171324_("jaw");
        for (int i = 0; i < tendrils.length; i++) {
            tendrils[i] = head.m_171324_("tendril" + i);
            tendrilTips[i] = tendrils[i].m_171324_("tendril_mid" + i).m_171324_("tendril_tip" + i);
        }
        whiskers[0] = head.m_171324_("whisker_right");
        whiskers[1] = head.m_171324_("whisker_left");
        whiskerTips[0] = whiskers[0].m_171324_("whisker_right_tip");
        whiskerTips[1] = whiskers[1].m_171324_("whisker_left_tip");
        right = new Wing(chest, "right", -1);
        left = new Wing(chest, "left", 1);
        rightThigh = hips.m_171324_("right_thigh");
        leftThigh = hips.m_171324_("left_thigh");
    }

    /**
     * Declares every part with its texture offset, box and rest pose. The rest rotations matter
     * beyond looks: stretch compares live finger rolls against the FAN and LAST_FAN spans these
     * poses were drawn for.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Zero growth, used for boxes drawn at their exact size; other boxes shrink or grow by
        // small amounts so overlapping pieces don't share faces.
        CubeDeformation z = CubeDeformation.f_171458_;

        // Every other part hangs under this one, so turning or moving whole carries the entire
        // model; the 9-unit offset sets the height of the hips.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(), PartPose.m_171419_(0f, 9f, 0f));

        // ---- body chain ----
        PartDefinition hips = whole.m_171599_("hips", CubeListBuilder.m_171558_()
                        .m_171514_(64, 21).m_171488_(-5, -2, -3.5f, 10, 5, 7, z),
                PartPose.m_171419_(0f, 0f, 0f));
        // Skirt — four plates hanging from the hips
        hips.m_171599_("skirt_front", CubeListBuilder.m_171558_()
                        .m_171514_(0, 37).m_171488_(-5, 0, -0.5f, 10, 9, 1, z),
                PartPose.m_171423_(0f, 2f, -3.7f, -0.12f, 0f, 0f));
        hips.m_171599_("skirt_back", CubeListBuilder.m_171558_()
                        .m_171514_(22, 37).m_171488_(-5.5f, 0, -0.5f, 11, 10, 1, z),
                PartPose.m_171423_(0f, 2f, 3.7f, 0.14f, 0f, 0f));
        hips.m_171599_("skirt_left", CubeListBuilder.m_171558_()
                        .m_171514_(46, 37).m_171488_(-0.5f, 0, -3.5f, 1, 8, 7, z),
                PartPose.m_171423_(5.3f, 2f, 0f, 0f, 0f, -0.14f));
        // Reuses the left plate's texture region, mirrored, so the two side plates share one patch
        // of texture.
        hips.m_171599_("skirt_right", CubeListBuilder.m_171558_()
                        .m_171514_(46, 37).m_171480_().m_171488_(-0.5f, 0, -3.5f, 1, 8, 7, z),
                PartPose.m_171423_(-5.3f, 2f, 0f, 0f, 0f, 0.14f));

        // The rest pitches along the chain (belly 0.14, chest 0.12, neck 0, head -0.26) sum to
        // zero, so the whisker droop term in the animation code is zero in the rest pose.
        PartDefinition belly = hips.m_171599_("belly", CubeListBuilder.m_171558_()
                        .m_171514_(38, 21).m_171488_(-4, -5, -2.5f, 8, 5, 5, z),
                PartPose.m_171423_(0f, -2f, 0f, 0.14f, 0f, 0f));
        PartDefinition chest = belly.m_171599_("chest", CubeListBuilder.m_171558_()
                        .m_171514_(0, 21).m_171488_(-6, -8, -3.5f, 12, 8, 7, z)
                        .m_171514_(120, 4).m_171488_(-1f, -7.6f, -4.2f, 2, 2, 1, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0f, -5f, 0f, 0.12f, 0f, 0f));
        PartDefinition neck = chest.m_171599_("neck", CubeListBuilder.m_171558_()
                        .m_171514_(82, 8).m_171488_(-2.5f, -2, -2.5f, 5, 2, 5, z),
                PartPose.m_171419_(0f, -8f, -0.8f));

        // ---- head ----
        PartDefinition head = neck.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.5f, -9, -4.8f, 9, 9, 9, z)
                        .m_171514_(82, 0).m_171488_(-4.5f, -7.4f, -5.6f, 9, 2, 2, new CubeDeformation(-0.1f))
                        // Nose
                        .m_171514_(104, 0).m_171488_(-1.5f, -5.6f, -6f, 3, 3, 2, new CubeDeformation(-0.15f))
                        // Eyes
                        .m_171514_(114, 0).m_171488_(-3.9f, -6f, -5.5f, 2, 2, 1, new CubeDeformation(-0.1f))
                        .m_171514_(114, 0).m_171480_().m_171488_(1.9f, -6f, -5.5f, 2, 2, 1, new CubeDeformation(-0.1f))
                        // Crown and side plates
                        .m_171514_(36, 0).m_171488_(-4, -11, -4, 8, 3, 7, new CubeDeformation(0.1f))
                        .m_171514_(66, 0).m_171488_(-1.5f, -13, -2.2f, 3, 2, 3, new CubeDeformation(0.2f))
                        .m_171514_(36, 10).m_171488_(-5.6f, -9.4f, -3.6f, 2, 5, 6, z)
                        .m_171514_(36, 10).m_171480_().m_171488_(3.6f, -9.4f, -3.6f, 2, 5, 6, z),
                PartPose.m_171423_(0f, -1.5f, -0.6f, -0.26f, 0f, 0f));
        // jaw with one fang a side
        head.m_171599_("jaw", CubeListBuilder.m_171558_()
                        .m_171514_(52, 10).m_171488_(-4, 0, -4.4f, 8, 3, 7, new CubeDeformation(-0.05f))
                        .m_171514_(120, 0).m_171488_(-3.3f, -1.7f, -4.5f, 1, 2, 1, new CubeDeformation(-0.1f))
                        .m_171514_(120, 0).m_171480_().m_171488_(2.3f, -1.7f, -4.5f, 1, 2, 1, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0f, -1.4f, -0.4f, 0.30f, 0f, 0f));

        // ---- head tendrils: base, mid and tip segments ----
        // Each row: base x, y, z, base pitch, base roll, mid pitch, mid roll, tip pitch, tip roll
        float[][] t = {
                {-4.2f, -8.4f,  1.2f, -0.20f, -1.0f,  0.5f,  0.7f, -0.6f, 0.7f},
                {-2.6f, -10.6f, 2.4f, -0.45f, -0.45f, 0.5f,  0.5f, -0.7f, -0.6f},
                { -0.8f, -11.4f, 2.8f, -0.60f, -0.12f, 0.55f, -0.4f, -0.8f, 0.5f},
                {0.8f, -11.4f, 2.8f, -0.60f, 0.12f, 0.55f,  0.4f, -0.8f, -0.5f},
                {2.6f, -10.6f,  2.4f, -0.45f, 0.45f, 0.5f,  -0.5f, -0.7f, 0.6f},
                {4.2f, -8.4f,  1.2f, -0.20f, 1.0f,  0.5f,  -0.7f, -0.6f, -0.7f}};
        // Row i and row 5-i are mirror images: x and every roll are negated while y, z and the
        // pitches match, so the six tendrils fan out symmetrically.
        for (int i = 0; i < t.length; i++) {
            float[] p = t[i];
            PartDefinition tb = head.m_171599_("tendril" + i, CubeListBuilder.m_171558_()
                            .m_171514_(112, 4).m_171488_(-0.5f, -5f, -0.5f, 1, 5, 1, new CubeDeformation(0.15f)),
                    PartPose.m_171423_(p[0], p[1], p[2], p[3], 0f, p[4]));
            // The mid segment sits 4.7 up a 5-long base and the tip 3.8 up a 4-long mid, so each
            // joint overlaps by 0.3 and 0.2 and stays closed when bent.
            PartDefinition tm = tb.m_171599_("tendril_mid" + i, CubeListBuilder.m_171558_()
                            .m_171514_(116, 4).m_171488_(-0.5f, -4f, -0.5f, 1, 4, 1, new CubeDeformation(-0.05f)),
                    PartPose.m_171423_(0f, -4.7f, 0f, p[5], 0f, p[6]));
            tm.m_171599_("tendril_tip" + i, CubeListBuilder.m_171558_()
                            .m_171514_(120, 8).m_171488_(-0.5f, -4f, -0.5f, 1, 4, 1, new CubeDeformation(-0.22f)),
                    PartPose.m_171423_(0f, -3.8f, 0f, p[7], 0f, p[8]));
        }

        // ---- whiskers ----
        CubeDeformation wd = new CubeDeformation(0f, -0.32f, -0.32f);
        // wd shrinks only the y and z sides by 0.32 each, so a 1-unit box draws about 0.36 thick
        // while keeping its full 14 or 10 length.
        PartDefinition wr = head.m_171599_("whisker_right", CubeListBuilder.m_171558_()
                        .m_171514_(82, 4).m_171488_(-14, -0.5f, -0.5f, 14, 1, 1, wd),
                PartPose.m_171423_(-1.4f, -3.7f, -5.7f, 0f, 0.3f, -0.38f));
        // Placed at -13.6 along a base that ends at -14, so the tip starts 0.4 inside it.
        wr.m_171599_("whisker_right_tip", CubeListBuilder.m_171558_()
                        .m_171514_(82, 6).m_171488_(-10, -0.5f, -0.5f, 10, 1, 1, wd),
                PartPose.m_171423_(-13.6f, 0f, 0f, 0f, 0.15f, -0.6f));
        // Mirrors the right whisker: the box runs from 0 toward +x instead of from -14, and yaw
        // and roll are negated.
        PartDefinition wl = head.m_171599_("whisker_left", CubeListBuilder.m_171558_()
                        .m_171514_(82, 4).m_171480_().m_171488_(0, -0.5f, -0.5f, 14, 1, 1, wd),
                PartPose.m_171423_(1.4f, -3.7f, -5.7f, 0f, -0.3f, 0.38f));
        wl.m_171599_("whisker_left_tip", CubeListBuilder.m_171558_()
                        .m_171514_(82, 6).m_171480_().m_171488_(0, -0.5f, -0.5f, 10, 1, 1, wd),
                PartPose.m_171423_(13.6f, 0f, 0f, 0f, -0.15f, 0.6f));

        // ---- wings: arm bone, arm membrane, forearm, hand, 3 fingers + claws + membranes ----
        wing(chest, "right", -1f);
        // The side sign flips x offsets and rolls; the mirror flag derived from it flips the left
        // side's texture.
        wing(chest, "left", 1f);

        // ---- legs: thigh, shin, ankle, foot, 3 toes + back toe ----
        leg(hips, "right", -1);
        leg(hips, "left", 1);

        // The 128 by 128 size must match the texture, since the u offsets used above reach 120.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Builds one wing under the chest. s is -1 for right and +1 for left and multiplies the
     * shoulder's x offset and each finger's roll. left mirrors texture and flips each membrane box
     * to the negative-x side, so the two wings mirror each other.
     */
    private static void wing(PartDefinition chest, String n, float s) {
        boolean left = s > 0;
        CubeDeformation z = CubeDeformation.f_171458_;
        // Arm bone
        PartDefinition arm = chest.m_171599_(n + "_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(62, 37).m_171555_(left).m_171488_(-1.5f, -1, -1.5f, 3, 11, 3, z)
                        // shoulder mount block
                        .m_171514_(98, 21).m_171555_(left).m_171488_(-2.5f, -2, -2.5f, 5, 4, 5, new CubeDeformation(-0.3f)),
                PartPose.m_171419_(6.8f * s, -7f, 0.2f));
        // Zero-thickness membrane plane along the arm bone
        arm.m_171599_(n + "_arm_membrane",
                CubeListBuilder.m_171558_()
                        .m_171514_(92, 70).m_171555_(left).m_171488_(left ? -7f : 0f, 0f, 0f, 7, 10, 0, z),
                PartPose.m_171419_(0f, 0f, 0f));
        // Forearm and its membrane plane
        PartDefinition fore = arm.m_171599_(n + "_forearm",
                CubeListBuilder.m_171558_().m_171514_(74, 37).m_171555_(left).m_171488_(-1.5f, 0, -1.5f, 3, 13, 3, new CubeDeformation(-0.3f, 0f, -0.3f)),
                PartPose.m_171419_(0f, 10f, 0f));
        // Offset 0.02 in depth so it doesn't share a plane with the arm membrane; the finger
        // membranes use 0.03, 0.06 and 0.09 for the same reason.
        fore.m_171599_(n + "_fore_membrane",
                CubeListBuilder.m_171558_()
                        .m_171514_(76, 70).m_171555_(left).m_171488_(left ? -8f : 0f, 0f, 0f, 8, 13, 0, z),
                PartPose.m_171419_(0f, 0f, 0.02f));
        // Hand at the wrist
        PartDefinition hand = fore.m_171599_(n + "_hand",
                CubeListBuilder.m_171558_().m_171514_(86, 37).m_171555_(left).m_171488_(-1.5f, 0, -1.5f, 3, 2, 3, new CubeDeformation(-0.15f)),
                PartPose.m_171419_(0f, 12.6f, 0f));
        // Thumb with its claw
        PartDefinition thumb = hand.m_171599_(n + "_thumb",
                CubeListBuilder.m_171558_().m_171514_(98, 37).m_171555_(left).m_171488_(-0.5f, 0, -0.5f, 1, 4, 1, new CubeDeformation(-0.05f)),
                PartPose.m_171423_(0f, 1f, -1.2f, -1.0f, 0f, 0f));
        thumb.m_171599_(n + "_thumb_claw", CubeListBuilder.m_171558_()
                        .m_171514_(106, 37).m_171555_(left).m_171488_(-0.5f, 0, -0.5f, 1, 3, 1, new CubeDeformation(-0.15f)),
                PartPose.m_171423_(0f, 3.7f, 0f, 0.9f, 0f, 0f));
        // 3 finger bones fanned out from the hand, each tipped with a claw and carrying a membrane
        float[] angle = {0f, -0.49f, -0.98f};
        // Suffixes for the claw names; they give the same text as i itself.
        String[] cn = {"0", "1", "2"};
        // Rest roll is -angle[i] * s: right gets 0, 0.49 and 0.98, left the negatives. Each step
        // of 0.49 equals FAN, so a neighbour membrane is drawn for exactly that gap.
        for (int i = 0; i < 3; i++) {
            float L = FINGER[i];
            PartDefinition f = hand.m_171599_(n + "_finger" + i, CubeListBuilder.m_171558_()
                            .m_171514_(102, 37).m_171555_(left).m_171488_(-0.5f, 0, -0.5f, 1, L, 1, new CubeDeformation(0.08f, 0f, 0.08f)),
                    PartPose.m_171423_(0f, 1.5f, 0f, 0f, 0f, -angle[i] * s));
            // Placed at L - 0.2, so the claw overlaps the end of its finger by 0.2 and stays
            // attached when tilted.
            f.m_171599_(n + "_claw" + cn[i], CubeListBuilder.m_171558_()
                            .m_171514_(106, 37).m_171555_(left).m_171488_(-0.5f, 0, -0.5f, 1, 4, 1, new CubeDeformation(-0.05f, 0f, -0.05f)),
                    PartPose.m_171423_(0f, L - 0.2f, 0f, 0.85f, 0f, 0f));
            // The membrane is a child of its finger, so it follows the finger's rotation.
            float w = MEMBRANE_W[i];
            // A flat plane w wide along x and L long, with zero depth. Only its x scale is changed
            // later, so stretch narrows or widens it without changing its length.
            f.m_171599_(n + "_membrane" + i, CubeListBuilder.m_171558_()
                            .m_171514_(MEMBRANE_U[i], 70).m_171555_(left).m_171488_(left ? -w : 0f, 0f, 0f, w, L, 0f, z),
                    PartPose.m_171419_(0f, 0f, 0.03f * (i + 1)));
        }
    }

    /**
     * Builds one leg under the hips in the same mirrored way as wing. The rest pitches along the
     * chain (-1.0, 1.75, -1.35, 0.6) and the rolls (-0.42 s and +0.42 s) each sum to zero, so the
     * foot rests level.
     */
    private static void leg(PartDefinition hips, String n, float s) {
        boolean left = s > 0;
        CubeDeformation z = CubeDeformation.f_171458_;
        // Thigh
        PartDefinition thigh = hips.m_171599_(n + "_thigh",
                CubeListBuilder.m_171558_().m_171514_(0, 56).m_171555_(left).m_171488_(-2f, -1, -2.5f, 4, 8, 5, z),
                PartPose.m_171423_(3.6f * s, 1f, 0.4f, -1.0f, 0f, -0.42f * s));
        // Shin
        PartDefinition shin = thigh.m_171599_(n + "_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(18, 56).m_171555_(left).m_171488_(-1.5f, 0, -1.5f, 3, 10, 3, new CubeDeformation(-0.1f))
                        // ridge plates
                        .m_171514_(52, 56).m_171555_(left).m_171488_(-0.5f, 1.5f, 1f, 1, 3, 1, new CubeDeformation(-0.1f))
                        .m_171514_(52, 56).m_171555_(left).m_171488_(-0.5f, 5f, 1f, 1, 3, 1, new CubeDeformation(-0.15f)),
                PartPose.m_171423_(0f, 6.6f, 0f, 1.75f, 0f, 0f));
        // Ankle
        PartDefinition ankle = shin.m_171599_(n + "_ankle",
                CubeListBuilder.m_171558_().m_171514_(30, 56).m_171555_(left).m_171488_(-1f, 0, -1f, 2, 6, 2, z),
                PartPose.m_171423_(0f, 9.6f, 0f, -1.35f, 0f, 0f));
        // Foot
        PartDefinition foot = ankle.m_171599_(n + "_foot",
                CubeListBuilder.m_171558_().m_171514_(38, 56).m_171555_(left).m_171488_(-1.5f, -0.5f, -2f, 3, 2, 4, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0f, 5.6f, 0f, 0.6f, 0f, 0.42f * s));
        // 3 front toes with talons; the two outer toes splay outward.
        float[] yaw = {-0.32f, 0f, 0.32f};
        // (i - 1) * 0.9 spaces the toes at x -0.9, 0 and 0.9, and yaw[i] splays the outer two by
        // 0.32 either way.
        for (int i = 0; i < 3; i++) {
            PartDefinition toe = foot.m_171599_(n + "_toe" + i, CubeListBuilder.m_171558_()
                            .m_171514_(110, 37).m_171555_(left).m_171488_(-0.5f, 0, -0.5f, 1, 5, 1, z),
                    PartPose.m_171423_((i - 1) * 0.9f, 0.6f, -1.6f, -1.45f, yaw[i], 0f));
            toe.m_171599_(n + "_talon" + i, CubeListBuilder.m_171558_()
                            .m_171514_(114, 37).m_171555_(left).m_171488_(-0.5f, 0, -0.5f, 1, 3, 1, new CubeDeformation(-0.1f)),
                    PartPose.m_171423_(0f, 4.7f, 0f, 1.1f, 0f, 0f));
        }
        // Back toe with its talon
        PartDefinition bk = foot.m_171599_(n + "_toe_back", CubeListBuilder.m_171558_()
                        .m_171514_(110, 37).m_171555_(left).m_171488_(-0.5f, 0, -0.5f, 1, 3, 1, z),
                PartPose.m_171423_(0f, 0.6f, 1.5f, 1.4f, 0f, 0f));
        bk.m_171599_(n + "_talon_back", CubeListBuilder.m_171558_()
                        .m_171514_(114, 37).m_171555_(left).m_171488_(-0.5f, 0, -0.5f, 1, 3, 1, new CubeDeformation(-0.15f)),
                PartPose.m_171423_(0f, 2.8f, 0f, -1.0f, 0f, 0f));
    }

    @Override
    public ModelPart m_142109_() {
        // The top of the tree, which the model draws and searches for named parts.
        return root;
    }

    /**
     * Order is essential here: each later step reads rotations written by earlier ones. The
     * whisker droop and skirt counter-tilt read body and thigh pitches left by the animation, and
     * stretch reads the wing bones last.
     */
    @Override
    public void m_6973_(ApramanaBatEntity e, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Returns every part to its rest pose first; the rest of this method adds with +=, and
        // without the reset those additions would pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The part of ageInTicks beyond the entity's tick count, handed to the action animator and
        // to actionAge instead of the full age.
        float age = ageInTicks - e.f_19797_;

        // The animation comes from ApramanaBatAnimations.forAction for the entity's current action
        // and is applied before anything else is layered on.
        BossAnimator.animate(this, e, age, ApramanaBatAnimations::forAction, 3);
        // Extra body yaw for the current action
        whole.f_104204_ += ApramanaBatAnimations.bodySpin(e.getAction(), e.actionAge(age));

        // Idle and not dying: walk cycle and head look, blended in over the first ticks of the action
        if (e.getAction() == 0 && e.f_20919_ == 0) {
            // Plays WALK from the limb swing inputs with a speed cap of 2 and a scale factor of
            // 2.5.
            m_267799_(ApramanaBatAnimations.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
            // Ramps from 0 to 1 over the first 6 ticks of the action, e.g. 0.5 at 3 ticks, so the
            // look doesn't snap on when the action starts.
            float lookBlend = Mth.m_14036_(e.actionAge(age) / 6f, 0f, 1f);
            // Yaw is clamped to ±45 degrees and converted to radians (0.017453292 is π/180); for
            // example 60° gives 45°, about 0.785 rad, at full blend.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * 0.017453292f * lookBlend;
            // Pitch is clamped to ±25 degrees and then scaled by 0.6, so the head follows at most
            // about 15 degrees up or down.
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292f * 0.6f * lookBlend;
        }

        // Tendrils + whiskers + skirt life
        float sway = Mth.m_14031_(ageInTicks * 0.10f);
        // Each tendril's phase is offset by 1.3, so the six don't move in step. The tip's pitch
        // swing (0.12) is larger than the base's (0.04 and 0.05).
        for (int i = 0; i < tendrils.length; i++) {
            float ph = ageInTicks * 0.16f + i * 1.3f;
            tendrils[i].f_104205_ += Mth.m_14031_(ph) * 0.05f;
            tendrils[i].f_104203_ += Mth.m_14089_(ph * 0.8f) * 0.04f;
            tendrilTips[i].f_104203_ += Mth.m_14031_(ph + 0.8f) * 0.12f;
        }
        // Summed pitch from whole down to head. It is zero at rest, so only a forward-pitched
        // chain from the animation makes the droop term below nonzero.
        float bodyPitch = whole.f_104203_ + hips.f_104203_ + belly.f_104203_ + chest.f_104203_ + neck.f_104203_ + head.f_104203_;
        for (int i = 0; i < 2; i++) {
            // Index 0 is the right whisker, so side is +1 for right and -1 for left, and both
            // whiskers turn in mirrored directions.
            float side = i == 0 ? 1f : -1f;
            // Sway plus droop: a summed body pitch of -0.5 adds 0.15 of roll per side, in opposite
            // directions for the two whiskers.
            whiskers[i].f_104205_ += side * (sway * 0.06f) - side * Math.max(0f, -bodyPitch) * 0.3f;
            // Adding i to the phase keeps the two tips swinging out of step.
            whiskerTips[i].f_104205_ += side * Mth.m_14031_(ageInTicks * 0.13f + i) * 0.10f;
        }
        // Skirt: counters the hip pitch so it keeps hanging, the front plate lifts
        // when a thigh swings forward, and front and back sway gently.
        float tilt = whole.f_104203_ + hips.f_104203_;
        // The thighs rest at pitch -1.0, so hang is 0 at rest. A thigh at -1.5 gives hang 0.5,
        // which turns the front plate by a further 0.35.
        float hang = Math.max(0f, -Math.min(rightThigh.f_104203_, leftThigh.f_104203_) - 1f);
        // The front plate cancels the whole hip tilt; a tilt of 0.3 moves it by -0.3, while the
        // other plates below get -0.27.
        skirt[0].f_104203_ -= tilt + hang * 0.70f;
        skirt[1].f_104203_ -= tilt * 0.90f;
        skirt[2].f_104203_ -= tilt * 0.90f;
        skirt[3].f_104203_ -= tilt * 0.90f;
        // Front and back sway in opposite directions with amplitude 0.03.
        skirt[0].f_104203_ += sway * 0.03f;
        skirt[1].f_104203_ -= sway * 0.03f;

        // Size the wing membranes from how far their bones are spread.
        stretch(right);
        // Must follow every rotation change above, because stretch reads the finger, arm and
        // forearm angles as they stand now.
        stretch(left);
    }

    /** Sizes the wing's drawn planes from the angles on its own bones. */
    private static void stretch(Wing w) {
        // f is +1 for the right wing and -1 for the left, turning mirrored rolls into comparable
        // positive gaps.
        float f = -w.side;
        // Membranes between neighbouring fingers follow the roll gap between them.
        for (int i = 0; i < 2; i++) {
            // At rest, right rolls 0 and 0.49 give (0 - (-0.49)) * 1 = 0.49; left rolls 0 and 0.49
            // give (0 - 0.49) * -1 = 0.49. Either way the gap equals FAN, so the scale is 1.
            float gap = (w.fingers[i].f_104205_ - w.fingers[i + 1].f_104205_) * f;
            w.membranes[i].f_233553_ = spread(gap, FAN);
        }
        // The last membrane has no finger beyond it, so its span is measured from a right angle:
        // at rest π/2 - 0.98 ≈ 0.591. spread then gives tan(0.591)/tan(0.60), about 0.98.
        float lone = 1.5707964f - w.fingers[2].f_104205_ * -f;
        w.membranes[2].f_233553_ = spread(lone, LAST_FAN);

        // Arm and forearm membranes follow how far the arm is raised, with a small
        // floor so they never vanish; the forearm one also opens with a straighter elbow.
        float glide = Mth.m_14036_(w.arm.f_104205_ * f / 1.4f, 0f, 1f);
        // The arm roll is mapped to 0..1 over 1.4 rad. At rest the roll is 0, so glide is 0 and
        // the arm membrane falls to its 0.03 floor.
        w.armMembrane.f_233553_ = Math.max(0.03f, glide);
        // 1 for a straight forearm, falling to 0 once its pitch reaches 2.2 rad either way.
        float span = Mth.m_14036_(1f - Math.abs(w.fore.f_104203_) / 2.2f, 0f, 1f);
        // With glide 0 this yields 0.15. With glide 1 and a straight forearm it yields 0.6 + 0.4 =
        // 1.0. With glide 0.5 and span 1 it yields 0.3 + 0.2 + 0.075 = 0.575.
        w.foreMembrane.f_233553_ = Math.max(0.03f, glide * 0.6f + span * 0.4f * glide + 0.15f * (1f - glide));
    }

    /** The drawn scale of a membrane opened by {@code gap}, relative to the
     *  angle {@code anchor} it was modelled at. */
    private static float spread(float gap, float anchor) {
        // A closed or crossed gap collapses the plane to a sliver of 0.02 instead of letting the
        // tangent ratio go to zero or negative.
        if (gap <= 0f) {
            return 0.02f;
        }
        // The ratio of tangents keeps the plane's outer edge at about the right width as the
        // fingers part. The gap is capped at 1.3 before tan blows up, and the result is clamped to
        // 0.02..1.5. With gap = anchor = 0.49 the result is 1. A gap of 0.245 gives about
        // 0.25/0.533 ≈ 0.47. A gap of 1.3 or more gives about 6.8, clamped to 1.5.
        return Mth.m_14036_((float) (Math.tan(Math.min(gap, 1.3f)) / Math.tan(anchor)), 0.02f, 1.5f);
    }
}
