/*
 * Builds a fixed, box-based model layer for the broken shell boss by growing a named part tree
 * from a single origin and packaging it with its texture size. Each part is attached under its
 * parent with a list of textured boxes and a pose, so every offset is measured from the parent's
 * pivot and moves with it. Everything hangs from "root", split into the body branch (waist, legs,
 * tail, chest, head, arms, staff) and a separate cloud. The method keeps no state between calls,
 * and each call returns a new definition.
 */
package com.elneren.wukong.client.boss.brokenshell;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Programmatic mesh for the broken shell boss: a part tree (root, body, waist,
 * legs, tail, chest, head, crown, arms, staff and cloud) built from boxes.
 * Texture size 256x128.
 */
public final class BrokenShellMesh {

    /**
     * Texture width in pixels. Every texture offset below is chosen for a 256 by 128 sheet, so
     * changing this or TEX_H without moving the boxes' texture offsets would misalign their faces.
     */
    public static final int TEX_W = 256;
    public static final int TEX_H = 128;

    /**
     * Private so the class is used only through its static factory.
     */
    private BrokenShellMesh() {}

    /**
     * Returns a new layer each call. Part names are the keys other code must use to find and
     * animate parts, so renaming one here would break any lookup that uses the old name.
     */
    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition top = mesh.m_171576_();

        // Root carries no boxes and sits 24 units down. The body (-13.5) and the cloud (0) are
        // both measured from here, which puts the body pivot at 24 - 13.5 = 10.5 in layer space.
        PartDefinition b_root = top.m_171599_("root", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        // The body pivot is the joint the legs, tail, chest and waist all hang from, so posing the
        // body moves the whole figure except the cloud.
        PartDefinition b_body = b_root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 56).m_171488_(-4.2F, -1.0F, -2.3F, 8.4F, 2.6F, 4.6F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -13.5F, 0.0F));

        // The waist has a zero offset, so it shares the body's pivot. It is still a separate part,
        // so the skirt pieces and ribbons can be posed without touching the legs.
        PartDefinition b_waist = b_body.m_171599_("waist", CubeListBuilder.m_171558_().m_171514_(82, 35).m_171488_(-4.9F, -2.3F, -2.9F, 9.8F, 2.4F, 5.8F, new CubeDeformation(0.0F))
                .m_171514_(132, 74).m_171488_(-1.6F, -2.6F, -3.65F, 3.2F, 2.9F, 0.8F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Front-right skirt plate, tilted slightly out and down. The front-left plate below
        // mirrors it with the x offset and z angle negated, a pattern the side plates and ribbons
        // repeat.
        b_waist.m_171599_("skirt_fr", CubeListBuilder.m_171558_().m_171514_(178, 56).m_171488_(-2.3F, 0.0F, -0.4F, 4.6F, 6.9F, 0.8F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.45F, 0.1F, -2.75F, -0.0698F, 0.0F, 0.0524F));

        b_waist.m_171599_("skirt_fl", CubeListBuilder.m_171558_().m_171514_(190, 56).m_171488_(-2.3F, 0.0F, -0.4F, 4.6F, 6.9F, 0.8F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.45F, 0.1F, -2.75F, -0.0698F, 0.0F, -0.0524F));

        // The back plate sits at z +2.75, opposite the front plates at -2.75, and tips backward
        // with a positive x angle where the front plates use a negative one.
        b_waist.m_171599_("skirt_b", CubeListBuilder.m_171558_().m_171514_(73, 46).m_171488_(-4.7F, 0.0F, -0.4F, 9.4F, 7.3F, 0.8F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.1F, 2.75F, 0.0873F, 0.0F, 0.0F));

        // Side plates sit at x ±4.75, just past the waist box's half-width of 4.9 minus the
        // plate's own 0.4 half-thickness, so they lie flat against its sides.
        b_waist.m_171599_("skirt_r", CubeListBuilder.m_171558_().m_171514_(110, 0).m_171488_(-0.4F, 0.0F, -2.7F, 0.8F, 6.4F, 5.4F, new CubeDeformation(0.0F)), PartPose.m_171423_(-4.75F, 0.1F, 0.0F, 0.0F, 0.0F, 0.1047F));

        b_waist.m_171599_("skirt_l", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.4F, 0.0F, -2.7F, 0.8F, 6.4F, 5.4F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.75F, 0.1F, 0.0F, 0.0F, 0.0F, -0.1047F));

        // The apron hangs at z -3.05, slightly in front of the front plates at -2.75, so it
        // overlaps them.
        b_waist.m_171599_("apron", CubeListBuilder.m_171558_().m_171514_(195, 46).m_171488_(-1.3F, 0.0F, -0.3F, 2.6F, 7.8F, 0.5F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.2F, -3.05F, -0.0524F, 0.0F, 0.0F));

        // Ribbon boxes have zero depth, so each is a single flat plane rather than a solid slab.
        PartDefinition b_ribbon_r = b_waist.m_171599_("ribbon_r", CubeListBuilder.m_171558_().m_171514_(203, 46).m_171488_(-0.8F, 0.0F, 0.0F, 1.6F, 8.5F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.3F, 0.3F, 3.05F, 0.2443F, 0.0F, 0.1745F));
        // The 8.5 y offset equals the parent ribbon's box height of 8.5. The second segment
        // therefore pivots at the first one's lower end and can swing from there.
        b_ribbon_r.m_171599_("ribbon_r2", CubeListBuilder.m_171558_().m_171514_(9, 65).m_171488_(-0.8F, 0.0F, 0.0F, 1.6F, 7.5F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 8.5F, 0.0F, 0.1745F, 0.0F, 0.0F));

        PartDefinition b_ribbon_l = b_waist.m_171599_("ribbon_l", CubeListBuilder.m_171558_().m_171514_(208, 46).m_171488_(-0.8F, 0.0F, 0.0F, 1.6F, 8.5F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.3F, 0.3F, 3.05F, 0.2443F, 0.0F, -0.1745F));
        // Mirrors ribbon_r2. It uses the same 8.5 offset so it hangs from the lower end of
        // ribbon_l.
        b_ribbon_l.m_171599_("ribbon_l2", CubeListBuilder.m_171558_().m_171514_(14, 65).m_171488_(-0.8F, 0.0F, 0.0F, 1.6F, 7.5F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 8.5F, 0.0F, 0.1745F, 0.0F, 0.0F));

        // Legs sit at x ±2.3 from the body pivot, and each box runs downward from y 0 so the pivot
        // is at the hip.
        PartDefinition b_right_leg = b_body.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(192, 0).m_171488_(-2.1F, 0.0F, -2.1F, 4.2F, 6.5F, 4.2F, new CubeDeformation(0.0F)), PartPose.m_171419_(-2.3F, 0.0F, 0.0F));

        // The shin pivot at y 6.5 matches the thigh box height of 6.5, placing the knee at the
        // thigh's bottom. Its three boxes are the shin, a wider guard and a small front knee
        // plate.
        PartDefinition b_right_shin = b_right_leg.m_171599_("right_shin", CubeListBuilder.m_171558_().m_171514_(48, 35).m_171488_(-1.95F, 0.0F, -1.95F, 3.9F, 6.0F, 3.9F, new CubeDeformation(0.0F))
                .m_171514_(95, 46).m_171488_(-2.15F, 0.4F, -2.15F, 4.3F, 4.6F, 4.3F, new CubeDeformation(0.0F))
                .m_171514_(141, 74).m_171488_(-1.3F, -1.1F, -2.6F, 2.6F, 2.2F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 6.5F, 0.0F));

        // The foot pivot at 6.0 matches the shin height of 6.0. The foot boxes extend to z -4.7,
        // so the toe points forward. Adding 10.5 + 6.5 + 6.0 gives 23 for the ankle, a little
        // above the root level of 24.
        b_right_shin.m_171599_("right_foot", CubeListBuilder.m_171558_().m_171514_(157, 65).m_171488_(-2.25F, -1.5F, -2.25F, 4.5F, 1.2F, 4.5F, new CubeDeformation(0.0F))
                .m_171514_(102, 56).m_171488_(-2.1F, -0.5F, -4.0F, 4.2F, 1.5F, 6.2F, new CubeDeformation(0.0F))
                .m_171514_(237, 74).m_171488_(-1.2F, -1.5F, -4.7F, 2.4F, 1.3F, 1.2F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 6.0F, 0.0F));

        // Left leg, identical to the right except for the mirrored +2.3 x offset and its own
        // texture offsets.
        PartDefinition b_left_leg = b_body.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(210, 0).m_171488_(-2.1F, 0.0F, -2.1F, 4.2F, 6.5F, 4.2F, new CubeDeformation(0.0F)), PartPose.m_171419_(2.3F, 0.0F, 0.0F));

        PartDefinition b_left_shin = b_left_leg.m_171599_("left_shin", CubeListBuilder.m_171558_().m_171514_(65, 35).m_171488_(-1.95F, 0.0F, -1.95F, 3.9F, 6.0F, 3.9F, new CubeDeformation(0.0F))
                .m_171514_(114, 46).m_171488_(-2.15F, 0.4F, -2.15F, 4.3F, 4.6F, 4.3F, new CubeDeformation(0.0F))
                .m_171514_(150, 74).m_171488_(-1.3F, -1.1F, -2.6F, 2.6F, 2.2F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 6.5F, 0.0F));

        b_left_shin.m_171599_("left_foot", CubeListBuilder.m_171558_().m_171514_(176, 65).m_171488_(-2.25F, -1.5F, -2.25F, 4.5F, 1.2F, 4.5F, new CubeDeformation(0.0F))
                .m_171514_(124, 56).m_171488_(-2.1F, -0.5F, -4.0F, 4.2F, 1.5F, 6.2F, new CubeDeformation(0.0F))
                .m_171514_(246, 74).m_171488_(-1.2F, -1.5F, -4.7F, 2.4F, 1.3F, 1.2F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 6.0F, 0.0F));

        // The tail starts at the body's back (z 2.7) and its first angle of -0.8727 lifts it. Each
        // later segment is offset along its parent's length and bends further by a positive x
        // angle, so the chain curls back down.
        PartDefinition b_tail1 = b_body.m_171599_("tail1", CubeListBuilder.m_171558_().m_171514_(101, 65).m_171488_(-0.85F, -0.85F, 0.0F, 1.7F, 1.7F, 4.6F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -0.6F, 2.7F, -0.8727F, 0.0F, 0.0F));

        // The 4.4 offset is slightly shorter than tail1's 4.6 box length, so consecutive segments
        // overlap a little at each joint.
        PartDefinition b_tail2 = b_tail1.m_171599_("tail2", CubeListBuilder.m_171558_().m_171514_(44, 74).m_171488_(-0.8F, -0.8F, 0.0F, 1.6F, 1.6F, 4.4F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 4.4F, 0.4887F, 0.0F, 0.0F));

        PartDefinition b_tail3 = b_tail2.m_171599_("tail3", CubeListBuilder.m_171558_().m_171514_(57, 74).m_171488_(-0.75F, -0.75F, 0.0F, 1.5F, 1.5F, 4.2F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 4.2F, 0.4887F, 0.0F, 0.0F));

        // The last segment is thicker (2.6 against 1.5) and starts 0.3 behind its own pivot, so it
        // reads as a tip that covers the joint.
        b_tail3.m_171599_("tail4", CubeListBuilder.m_171558_().m_171514_(115, 65).m_171488_(-1.3F, -1.3F, -0.3F, 2.6F, 2.6F, 3.8F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 4.0F, 0.384F, 0.0F, 0.0F));

        // The chest pivot sits 2 units above the body pivot and its main box extends upward 10.5,
        // so the torso grows up from the waist. The later boxes layer chest plates, a belly plate,
        // a back plate and a collar over that core.
        PartDefinition b_chest = b_body.m_171599_("chest", CubeListBuilder.m_171558_().m_171514_(7, 0).m_171488_(-4.4F, -10.5F, -2.5F, 8.8F, 10.5F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(49, 65).m_171488_(-4.7F, -10.3F, -3.3F, 9.4F, 5.6F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(112, 74).m_171488_(-4.45F, -9.9F, -3.85F, 3.9F, 3.9F, 0.6F, new CubeDeformation(0.0F))
                .m_171514_(122, 74).m_171488_(0.55F, -9.9F, -3.85F, 3.9F, 3.9F, 0.6F, new CubeDeformation(0.0F))
                .m_171514_(167, 74).m_171488_(-0.8F, -8.4F, -4.05F, 1.6F, 2.4F, 0.8F, new CubeDeformation(0.0F))
                .m_171514_(0, 81).m_171488_(-0.45F, -5.95F, -3.75F, 0.9F, 0.9F, 0.5F, new CubeDeformation(0.0F))
                .m_171514_(137, 65).m_171488_(-4.3F, -4.7F, -3.1F, 8.6F, 4.3F, 0.9F, new CubeDeformation(0.0F))
                .m_171514_(171, 0).m_171488_(-4.5F, -10.4F, 2.3F, 9.0F, 9.6F, 0.9F, new CubeDeformation(0.0F))
                .m_171514_(213, 46).m_171488_(-3.8F, -11.7F, -3.0F, 7.6F, 1.6F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -2.0F, 0.0F));

        // The neck pivot at -11 sits between the chest box top (-10.5) and the collar top (-11.7),
        // so the head joint rests on the collar.
        PartDefinition b_neck = b_chest.m_171599_("neck", CubeListBuilder.m_171558_().m_171514_(229, 65).m_171488_(-1.8F, -1.6F, -1.8F, 3.6F, 2.0F, 3.6F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -11.0F, -0.4F));

        // Eleven head boxes: a skull, face plates, a snout, cheek guards, small side pieces, a cap
        // and a band.
        PartDefinition b_head = b_neck.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(81, 0).m_171488_(-3.6F, -6.8F, -3.3F, 7.2F, 6.6F, 6.6F, new CubeDeformation(0.0F))
                .m_171514_(70, 74).m_171488_(-2.6F, -5.3F, -3.9F, 5.2F, 4.7F, 0.6F, new CubeDeformation(0.0F))
                .m_171514_(100, 74).m_171488_(-1.7F, -2.8F, -5.6F, 3.4F, 2.3F, 1.8F, new CubeDeformation(0.0F))
                .m_171514_(201, 74).m_171488_(-3.0F, -5.9F, -4.8F, 6.0F, 1.2F, 1.2F, new CubeDeformation(0.0F))
                .m_171514_(228, 0).m_171488_(-4.7F, -5.7F, -4.1F, 1.9F, 5.8F, 4.6F, new CubeDeformation(0.0F))
                .m_171514_(242, 0).m_171488_(2.8F, -5.7F, -4.1F, 1.9F, 5.8F, 4.6F, new CubeDeformation(0.0F))
                .m_171514_(83, 74).m_171488_(-2.7F, -1.1F, -4.9F, 5.4F, 1.7F, 2.4F, new CubeDeformation(0.0F))
                .m_171514_(173, 74).m_171488_(-4.5F, -5.0F, 0.5F, 0.8F, 1.8F, 1.4F, new CubeDeformation(0.0F))
                .m_171514_(179, 74).m_171488_(3.7F, -5.0F, 0.5F, 0.8F, 1.8F, 1.4F, new CubeDeformation(0.0F))
                .m_171514_(27, 56).m_171488_(-3.4F, -8.3F, -3.0F, 6.8F, 1.7F, 6.2F, new CubeDeformation(0.0F))
                .m_171514_(115, 35).m_171488_(-3.75F, -6.6F, -3.75F, 7.5F, 0.9F, 7.5F, new CubeDeformation(0.04F)), PartPose.m_171419_(0.0F, -1.2F, -0.2F));

        // The crown pivot at y -6.6 lines up with the top of the head band box, so the crown rests
        // on the head. The wings and feather chains hang from this pivot.
        PartDefinition b_crown = b_head.m_171599_("crown", CubeListBuilder.m_171558_().m_171514_(146, 35).m_171488_(-3.5F, -1.6F, -3.45F, 7.0F, 1.6F, 6.9F, new CubeDeformation(0.0F))
                .m_171514_(185, 74).m_171488_(-0.8F, -5.0F, -3.65F, 1.6F, 3.4F, 0.6F, new CubeDeformation(0.0F))
                .m_171514_(191, 74).m_171488_(-3.05F, -4.2F, -3.55F, 1.3F, 2.6F, 0.6F, new CubeDeformation(0.0F))
                .m_171514_(196, 74).m_171488_(1.75F, -4.2F, -3.55F, 1.3F, 2.6F, 0.6F, new CubeDeformation(0.0F))
                .m_171514_(0, 74).m_171488_(-1.7F, -3.3F, -1.9F, 3.4F, 1.8F, 3.8F, new CubeDeformation(0.0F))
                .m_171514_(159, 74).m_171488_(-0.8F, -5.0F, -0.9F, 1.6F, 1.6F, 1.6F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -6.6F, -0.3F));

        // Crown wings sit at x ±3.4 and are rolled outward by ±0.5236 radians, about 30 degrees.
        b_crown.m_171599_("crown_wing_r", CubeListBuilder.m_171558_().m_171514_(224, 56).m_171488_(-0.25F, -3.8F, -1.7F, 0.5F, 3.8F, 3.4F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.4F, -1.1F, -0.2F, 0.0F, 0.0F, 0.5236F));

        b_crown.m_171599_("crown_wing_l", CubeListBuilder.m_171558_().m_171514_(233, 56).m_171488_(-0.25F, -3.8F, -1.7F, 0.5F, 3.8F, 3.4F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.4F, -1.1F, -0.2F, 0.0F, 0.0F, -0.5236F));

        // Each feather segment's box runs from y -6.5 to 0, and each child is offset by -6.5.
        // Every segment therefore starts at its parent's tip, and the growing backward x angles
        // (-0.2443, -0.3491, -0.4538, -0.5585) sweep the plume back.
        PartDefinition b_feather_r1 = b_crown.m_171599_("feather_r1", CubeListBuilder.m_171558_().m_171514_(19, 65).m_171488_(-0.55F, -6.5F, -0.3F, 1.1F, 6.5F, 0.6F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.1F, -3.1F, 0.6F, -0.2443F, 0.0F, -0.2094F));
        PartDefinition b_feather_r2 = b_feather_r1.m_171599_("feather_r2", CubeListBuilder.m_171558_().m_171514_(24, 65).m_171488_(-0.55F, -6.5F, -0.3F, 1.1F, 6.5F, 0.6F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -6.5F, 0.0F, -0.3491F, 0.0F, -0.0873F));
        PartDefinition b_feather_r3 = b_feather_r2.m_171599_("feather_r3", CubeListBuilder.m_171558_().m_171514_(29, 65).m_171488_(-0.5F, -6.5F, -0.28F, 1.0F, 6.5F, 0.56F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -6.5F, 0.0F, -0.4538F, 0.0F, -0.0524F));
        b_feather_r3.m_171599_("feather_r4", CubeListBuilder.m_171558_().m_171514_(129, 65).m_171488_(-0.5F, -6.5F, -0.25F, 1.0F, 6.5F, 0.5F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -6.5F, 0.0F, -0.5585F, 0.0F, 0.0F));

        // Left plume, matching the right but with mirrored x offset and z angles. The last segment
        // has no z angle on either side.
        PartDefinition b_feather_l1 = b_crown.m_171599_("feather_l1", CubeListBuilder.m_171558_().m_171514_(34, 65).m_171488_(-0.55F, -6.5F, -0.3F, 1.1F, 6.5F, 0.6F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.1F, -3.1F, 0.6F, -0.2443F, 0.0F, 0.2094F));
        PartDefinition b_feather_l2 = b_feather_l1.m_171599_("feather_l2", CubeListBuilder.m_171558_().m_171514_(39, 65).m_171488_(-0.55F, -6.5F, -0.3F, 1.1F, 6.5F, 0.6F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -6.5F, 0.0F, -0.3491F, 0.0F, 0.0873F));
        PartDefinition b_feather_l3 = b_feather_l2.m_171599_("feather_l3", CubeListBuilder.m_171558_().m_171514_(44, 65).m_171488_(-0.5F, -6.5F, -0.28F, 1.0F, 6.5F, 0.56F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -6.5F, 0.0F, -0.4538F, 0.0F, 0.0524F));
        b_feather_l3.m_171599_("feather_l4", CubeListBuilder.m_171558_().m_171514_(133, 65).m_171488_(-0.5F, -6.5F, -0.25F, 1.0F, 6.5F, 0.5F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -6.5F, 0.0F, -0.5585F, 0.0F, 0.0F));

        // The right pauldron pivot at x -4.6 sits just past the chest's half-width of 4.4. Its
        // last box has zero width, which makes a flat fin.
        b_chest.m_171599_("pauldron_r", CubeListBuilder.m_171558_().m_171514_(0, 35).m_171488_(-4.0F, -1.6F, -3.2F, 5.0F, 3.4F, 6.4F, new CubeDeformation(0.0F))
                .m_171514_(175, 35).m_171488_(-4.6F, 1.4F, -3.4F, 5.4F, 1.9F, 6.8F, new CubeDeformation(0.0F))
                .m_171514_(25, 46).m_171488_(-4.8F, 3.0F, -3.2F, 5.0F, 1.7F, 6.4F, new CubeDeformation(0.0F))
                .m_171514_(71, 65).m_171488_(-3.3F, -3.5F, -3.0F, 2.2F, 2.2F, 4.4F, new CubeDeformation(0.0F))
                .m_171514_(202, 56).m_171488_(-2.2F, -5.2F, -1.6F, 0.0F, 2.8F, 4.6F, new CubeDeformation(0.0F)), PartPose.m_171419_(-4.6F, -10.0F, 0.0F));

        // Mirror of the right pauldron. Each box's x range is flipped across the pivot, for
        // example -4.0..1.0 becomes -1.0..4.0.
        b_chest.m_171599_("pauldron_l", CubeListBuilder.m_171558_().m_171514_(24, 35).m_171488_(-1.0F, -1.6F, -3.2F, 5.0F, 3.4F, 6.4F, new CubeDeformation(0.0F))
                .m_171514_(201, 35).m_171488_(-0.8F, 1.4F, -3.4F, 5.4F, 1.9F, 6.8F, new CubeDeformation(0.0F))
                .m_171514_(49, 46).m_171488_(-0.2F, 3.0F, -3.2F, 5.0F, 1.7F, 6.4F, new CubeDeformation(0.0F))
                .m_171514_(86, 65).m_171488_(1.1F, -3.5F, -3.0F, 2.2F, 2.2F, 4.4F, new CubeDeformation(0.0F))
                .m_171514_(213, 56).m_171488_(2.2F, -5.2F, -1.6F, 0.0F, 2.8F, 4.6F, new CubeDeformation(0.0F)), PartPose.m_171419_(4.6F, -10.0F, 0.0F));

        // The shoulder pivot sits at x ±5.4 and y -9.4, just under the pauldrons at -10.0, so the
        // upper arm hangs beneath them.
        PartDefinition b_right_arm = b_chest.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(133, 46).m_171488_(-2.4F, -0.8F, -1.8F, 3.6F, 5.2F, 3.6F, new CubeDeformation(0.0F))
                .m_171514_(195, 65).m_171488_(-2.55F, 2.6F, -1.95F, 3.9F, 1.4F, 3.9F, new CubeDeformation(0.0F)), PartPose.m_171419_(-5.4F, -9.4F, 0.0F));

        // The forearm pivot at 4.4 lies inside the upper arm's lower end at 4.4, and its -0.6 x
        // offset pulls the elbow slightly toward the body.
        PartDefinition b_right_forearm = b_right_arm.m_171599_("right_forearm", CubeListBuilder.m_171558_().m_171514_(165, 46).m_171488_(-1.65F, 0.0F, -1.65F, 3.3F, 5.6F, 3.3F, new CubeDeformation(0.0F))
                .m_171514_(146, 56).m_171488_(-1.85F, 0.9F, -1.85F, 3.7F, 3.8F, 3.7F, new CubeDeformation(0.0F)), PartPose.m_171419_(-0.6F, 4.4F, 0.0F));

        // The hand pivot at 5.6 equals the forearm height of 5.6, so the wrist sits at the
        // forearm's bottom.
        PartDefinition b_right_hand = b_right_forearm.m_171599_("right_hand", CubeListBuilder.m_171558_().m_171514_(16, 74).m_171488_(-1.5F, 0.0F, -1.55F, 3.0F, 2.6F, 3.1F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 5.6F, 0.0F));

        // The staff has no boxes and exists as a pivot only. Its 1.5708 radian (quarter-turn) x
        // rotation turns staff_body from running along the arm to lying across it, while
        // staff_body itself keeps a zero pose.
        PartDefinition b_staff = b_right_hand.m_171599_("staff", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 1.3F, 0.0F, 1.5708F, 0.0F, 0.0F));

        // The shaft spans y -16..16, or 32 units, centered on the grip. The thicker end pieces add
        // 6 units beyond each end, for a total length of 44. The two thin rings at -16.6..-15.8
        // and 15.8..16.6 straddle the joins.
        b_staff.m_171599_("staff_body", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-0.7F, -16.0F, -0.7F, 1.4F, 32.0F, 1.4F, new CubeDeformation(0.0F))
                .m_171514_(242, 56).m_171488_(-0.95F, -22.0F, -0.95F, 1.9F, 6.0F, 1.9F, new CubeDeformation(0.0F))
                .m_171514_(0, 65).m_171488_(-0.95F, 16.0F, -0.95F, 1.9F, 6.0F, 1.9F, new CubeDeformation(0.0F))
                .m_171514_(217, 74).m_171488_(-1.1F, -16.6F, -1.1F, 2.2F, 0.8F, 2.2F, new CubeDeformation(0.0F))
                .m_171514_(227, 74).m_171488_(-1.1F, 15.8F, -1.1F, 2.2F, 0.8F, 2.2F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The left arm mirrors the right: its boxes shift by +1.2 in x, for example -2.4 becomes
        // -1.2, so they lean outward from the +5.4 shoulder pivot.
        PartDefinition b_left_arm = b_chest.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(149, 46).m_171488_(-1.2F, -0.8F, -1.8F, 3.6F, 5.2F, 3.6F, new CubeDeformation(0.0F))
                .m_171514_(212, 65).m_171488_(-1.35F, 2.6F, -1.95F, 3.9F, 1.4F, 3.9F, new CubeDeformation(0.0F)), PartPose.m_171419_(5.4F, -9.4F, 0.0F));

        PartDefinition b_left_forearm = b_left_arm.m_171599_("left_forearm", CubeListBuilder.m_171558_().m_171514_(180, 46).m_171488_(-1.65F, 0.0F, -1.65F, 3.3F, 5.6F, 3.3F, new CubeDeformation(0.0F))
                .m_171514_(162, 56).m_171488_(-1.85F, 0.9F, -1.85F, 3.7F, 3.8F, 3.7F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.6F, 4.4F, 0.0F));

        // The left hand has no staff or other children.
        b_left_forearm.m_171599_("left_hand", CubeListBuilder.m_171558_().m_171514_(30, 74).m_171488_(-1.5F, 0.0F, -1.55F, 3.0F, 2.6F, 3.1F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 5.6F, 0.0F));

        // The cloud hangs from the root rather than the body, so posing the body never moves it.
        // Its boxes occupy y 0.2..3.6 below the root, just under the feet at about 24. The six
        // puffs spread from x -10.5 to 10.5 and z -10 to 17.5.
        b_root.m_171599_("cloud", CubeListBuilder.m_171558_().m_171514_(36, 0).m_171488_(-6.0F, 0.2F, -5.0F, 12.0F, 3.4F, 10.0F, new CubeDeformation(0.0F))
                .m_171514_(227, 35).m_171488_(-10.5F, 0.8F, -3.0F, 6.0F, 2.6F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 46).m_171488_(4.5F, 0.8F, -2.5F, 6.0F, 2.6F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(138, 0).m_171488_(-4.0F, 1.0F, 4.5F, 8.0F, 2.4F, 8.0F, new CubeDeformation(0.0F))
                .m_171514_(79, 56).m_171488_(-2.5F, 1.4F, 11.5F, 5.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(54, 56).m_171488_(-3.5F, 0.6F, -10.0F, 7.0F, 2.4F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Packages the finished tree with TEX_W and TEX_H. Texture offsets above are interpreted
        // against this size.
        return LayerDefinition.m_171565_(mesh, TEX_W, TEX_H);
    }
}
