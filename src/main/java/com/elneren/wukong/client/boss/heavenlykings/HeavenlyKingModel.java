/*
 * Builds and animates the model for the heavenly king boss, whose four kinds share one part tree.
 * createLayer assembles the mesh from textured boxes made by put, which reads each box's texture
 * size and UV offset from HeavenlyKingSkin and pads it to the requested size; the constructor then
 * pulls the named parts it needs out of the baked root. Each frame, m_6973_ calls m_233569_ on the
 * root's parts, lets BossAnimator play the clip for the king's kind and action, and adds walking
 * and head turning only in action 0. It then sets per-kind flags on the ornaments and props and
 * ends with sway, which adds onto the rotations already set, so it has to run last.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingEntity;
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

public class HeavenlyKingModel extends HierarchicalModel<HeavenlyKingEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "four_heavenly_kings_king"), "main");

    /**
     * The baked root from the constructor; m_142109_ returns it and every field below is reached
     * through it.
     */
    private final ModelPart root;
    /**
     * Top of the spine. The legs attach here rather than to body, and its pitch is added into the
     * cloth lean in sway.
     */
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    /**
     * During action 0, m_6973_ adds clamped look yaw and pitch to this part on top of the animated
     * pose.
     */
    public final ModelPart head;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    /**
     * Per-kind ornaments. m_6973_ assigns each flag every frame from the king's kind, so nothing
     * carries over when the kind changes.
     */
    private final ModelPart crownTall;
    private final ModelPart crownSpiky;
    private final ModelPart topknot;
    private final ModelPart headband;
    private final ModelPart rightPauldron;
    private final ModelPart leftPauldron;
    private final ModelPart stole;
    private final ModelPart apron;
    private final ModelPart medals;
    private final ModelPart haloCrest;
    private final ModelPart haloSides;
    /**
     * Held props: the pipa is on for kind 0, the sword for kind 1 and the umbrella for kind 3,
     * while kind 2 holds none.
     */
    private final ModelPart pipa;
    private final ModelPart sword;
    private final ModelPart umbrella;
    /**
     * Children of umbrella; m_6973_ sets exactly one of the two to true on each frame.
     */
    private final ModelPart umbrellaClosed;
    private final ModelPart umbrellaOpen;
    /**
     * Fixed order that sway indexes by position: 0 front skirt, 1 back skirt, 2 right skirt, 3
     * left skirt, 4 right scarf, 5 left scarf, 6 apron. Reordering it moves the wrong cloth.
     */
    private final ModelPart[] cloth;

    /**
     * Each name and nesting path here must match createLayer. For example, the hand is found under
     * chest, right_arm, right_forearm and right_hand in that order.
     */
    public HeavenlyKingModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.rightArm = chest.m_171324_("right_arm");
        this.leftArm = chest.m_171324_("left_arm");

        // Only an alias of head, used for the four head ornaments.
        var heads = head;
        crownTall = heads.m_171324_("crown_tall");
        crownSpiky = heads.m_171324_("crown_spiky");
        topknot = heads.m_171324_("topknot");
        headband = heads.m_171324_("headband");
        rightPauldron = rightArm.m_171324_("right_pauldron");
        leftPauldron = leftArm.m_171324_("left_pauldron");
        stole = chest.m_171324_("stole");
        // Looked up on body, where createLayer attaches it. The same object also becomes cloth[6],
        // so sway moves it and m_6973_ sets its kind flag.
        apron = body.m_171324_("apron");
        // The halo itself is kept only as a local. m_6973_ therefore sets flags on its three
        // children but never on the disc.
        var halo = chest.m_171324_("halo");
        medals = halo.m_171324_("medals");
        haloCrest = halo.m_171324_("halo_crest");
        haloSides = halo.m_171324_("halo_sides");
        var hand = rightArm.m_171324_("right_forearm").m_171324_("right_hand");
        pipa = chest.m_171324_("pipa");
        sword = hand.m_171324_("sword");
        umbrella = hand.m_171324_("umbrella");
        umbrellaClosed = umbrella.m_171324_("closed");
        umbrellaOpen = umbrella.m_171324_("open");

        // Keeping the apron here as well as in its own field lets sway treat it like the skirts.
        cloth = new ModelPart[]{body.m_171324_("skirt_front"), body.m_171324_("skirt_back"),
                body.m_171324_("skirt_right"), body.m_171324_("skirt_left"),
                chest.m_171324_("scarf_right"), chest.m_171324_("scarf_left"),
                apron};
    }

    /**
     * Shorthand for the unmirrored case.
     */
    static CubeListBuilder put(CubeListBuilder builder, String name,
                                        float x, float y, float z, float sw, float sh, float sd) {
        return put(builder, name, x, y, z, sw, sh, sd, false);
    }

    /**
     * Adds one box named by the skin table to the builder and returns the same builder, so several
     * boxes can be chained into one part.
     */
    static CubeListBuilder put(CubeListBuilder builder, String name,
                                        float x, float y, float z, float sw, float sh, float sd, boolean mirror) {
        // The box gives the texture's true width, height and depth, and UV gives its texture
        // offset; both are keyed by the same name.
        HeavenlyKingSkin.Box box = HeavenlyKingSkin.box(name);
        int[] uv = HeavenlyKingSkin.UV.get(name);
        // The texture box is centred in the requested size; the difference is made up by deformation.
        float ix = (sw - box.w()) * 0.5F;
        float iy = (sh - box.h()) * 0.5F;
        float iz = (sd - box.d()) * 0.5F;
        // Every call sets the offset and the mirror flag before adding its cube, so nothing
        // depends on what an earlier call left in the same builder.
        return builder
                .m_171514_(uv[0], uv[1])
                .m_171555_(mirror)
                .m_171488_(x + ix, y + iy, z + iz, box.w(), box.h(), box.d(), new CubeDeformation(ix, iy, iz));
    }

    /**
     * A fresh, empty builder for each part or group of boxes.
     */
    static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    /**
     * Coordinates are in model units, and each child pose is relative to its parent's pivot, so
     * moving a parent carries its whole subtree.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // == SPINE ===========================================================
        // The legs and the upper body hang off this one.
        PartDefinition whole = root.m_171599_("whole", cubes(),
                PartPose.m_171419_(0.0F, 10.0F, 0.0F));

        // == ROBE, WAIST AND BELLY =============================================
        CubeListBuilder waist = cubes();
        put(waist, "belt",     -6.0F, -2.0F, -4.4F, 12.0F, 3.0F, 8.8F);
        put(waist, "belly",    -5.5F, -6.6F, -4.0F, 11.0F, 5.0F, 8.0F);
        // The waist group. The chest, skirts, drape and apron all hang from this part.
        PartDefinition body = whole.m_171599_("body", waist, PartPose.f_171404_);

        // The drape is not kept in a field, so m_6973_ and sway never touch it.
        body.m_171599_("drape", put(cubes(), "drape",
                        -6.2F, -0.6F, -0.5F, 12.4F, 2.2F, 1.0F),
                PartPose.m_171423_(0.0F, -3.0F, -4.6F, 0.0F, 0.0F, 0.12F));

        // The back skirt mirrors the front one.
        body.m_171599_("skirt_front", put(cubes(), "skirt",
                        -5.0F, 0.0F, -0.6F, 10.0F, 9.0F, 1.2F),
                PartPose.m_171423_(0.0F, 0.6F, -4.4F, -0.06F, 0.0F, 0.0F));
        // Same box as the front skirt, mirrored, placed at +4.4 z with the opposite tilt.
        body.m_171599_("skirt_back", put(cubes(), "skirt",
                        -5.0F, 0.0F, -0.6F, 10.0F, 9.0F, 1.2F, true),
                PartPose.m_171423_(0.0F, 0.6F, 4.4F, 0.06F, 0.0F, 0.0F));
        // A quarter turn about y makes the flat box face sideways. The left skirt negates the yaw
        // and the roll.
        body.m_171599_("skirt_right", put(cubes(), "skirt_side",
                        -4.0F, 0.0F, -0.6F, 8.0F, 8.6F, 1.2F),
                PartPose.m_171423_(-6.0F, 0.6F, 0.0F, 0.0F, (float)Math.PI / 2F, 0.1F));
        body.m_171599_("skirt_left", put(cubes(), "skirt_side",
                        -4.0F, 0.0F, -0.6F, 8.0F, 8.6F, 1.2F, true),
                PartPose.m_171423_(6.0F, 0.6F, 0.0F, 0.0F, -(float)Math.PI / 2F, -0.1F));

        // Apron over the robe front, shown only for kind 1. It hangs on the
        // body, not the chest.
        body.m_171599_("apron", put(cubes(), "apron",
                        -2.5F, 0.0F, -0.3F, 5.0F, 12.5F, 0.6F),
                PartPose.m_171423_(0.0F, 0.8F, -5.2F, -0.05F, 0.0F, 0.0F));

        // == UPPER BODY (pivots at the waist) =================================
        CubeListBuilder torso = cubes();
        // The chest pivot at y -6.6 is the top edge of the belly box, which spans -6.6 to -1.6.
        put(torso, "chest",    -7.0F, -7.0F, -4.5F, 14.0F,  7.0F,  9.0F);
        put(torso, "collar",   -4.5F, -8.0F, -4.0F,  9.0F,  1.6F,  8.0F);
        PartDefinition chest = body.m_171599_("chest", torso,
                PartPose.m_171419_(0.0F, -6.6F, 0.0F));

        // Scarves hanging from the shoulders.
        chest.m_171599_("scarf_right", put(cubes(), "scarf",
                        -1.9F, 0.0F, -0.4F, 3.8F, 15.0F, 0.8F),
                PartPose.m_171423_(-7.6F, -6.0F, 3.0F, 0.12F, 0.0F, 0.18F));
        // Mirrors the right scarf, with x and roll negated.
        chest.m_171599_("scarf_left", put(cubes(), "scarf",
                        -1.9F, 0.0F, -0.4F, 3.8F, 15.0F, 0.8F, true),
                PartPose.m_171423_(7.6F, -6.0F, 3.0F, 0.12F, 0.0F, -0.18F));

        // The stole: two ribbons, front and back, slanted across the chest.
        CubeListBuilder stole = cubes();
        put(stole, "stole", -1.9F, 0.0F, -0.3F, 3.8F, 16.0F, 0.6F);
        // With the part at z -4.8, the two ribbons land at about -5.1 to -4.5 and 4.5 to 5.1. That
        // puts each just outside the chest's 9-deep box, which spans -4.5 to 4.5.
        put(stole, "stole", -1.9F, 0.0F, 9.3F, 3.8F, 16.0F, 0.6F, true);
        // A roll of 0.83 rad slants both ribbons across the chest together.
        chest.m_171599_("stole", stole, PartPose.m_171423_(6.2F, -7.4F, -4.8F, 0.0F, 0.0F, 0.83F));

        // A flat halo disc behind the head.
        PartDefinition halo = chest.m_171599_("halo", put(cubes(), "halo",
                        -15.0F, -15.0F, 0.0F, 30.0F, 30.0F, 0.0F),
                PartPose.m_171419_(0.0F, -10.0F, 6.4F));
        // Side ornaments standing out past the rim.
        CubeListBuilder dials = cubes();
        // These reach from 15.5 to 22.5 out on each side, past the halo's 15-unit half width. At
        // -0.15 z they sit just in front of the disc.
        put(dials, "halo_side", -22.5F, 1.0F, -0.15F, 7.0F, 7.0F, 0.0F);
        put(dials,  "halo_side", 15.5F, 1.0F, -0.15F, 7.0F, 7.0F, 0.0F, true);
        halo.m_171599_("halo_sides", dials, PartPose.f_171404_);
        // Five medals spaced along the upper rim of the halo.
        CubeListBuilder medals = cubes();
        // Angles run -56, -28, 0, 28 and 56 degrees from the top, on the halo's 15 radius.
        for (int i = 0; i < 5; i++) {
            double ang = Math.toRadians(-56 + i * 28);
            float mx = (float) (Math.sin(ang) * 15.0);
            // For i = 0: sin(-56°) * 15 ≈ -12.4 and -cos(-56°) * 15 ≈ -8.4. For i = 2 the medal
            // centre is (0, -15), the top of the rim.
            float my = (float) (-Math.cos(ang) * 15.0);
            // Subtracting half of 4.4 centres each medal on its rim point.
            put(medals, "medal", mx - 2.2F, my - 2.2F, -0.15F, 4.4F, 4.4F, 0.0F);
        }
        halo.m_171599_("medals", medals, PartPose.f_171404_);
        // Spans y -18 to -13.4, rising above the rim at -15.
        halo.m_171599_("halo_crest", put(cubes(), "halo_crest", -3.5F, -18.0F, -0.15F, 7.0F, 4.6F, 0.0F),
                PartPose.f_171404_);

        // == HEAD (pivots at the chest) =======================================
        CubeListBuilder facing = cubes();
        put(facing, "face",  -3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F);
        put(facing, "brow",  -3.2F, -4.6F, -3.5F, 6.4F, 1.0F, 1.0F);
        put(facing, "nose",  -0.8F, -3.9F, -3.7F, 1.6F, 2.0F, 1.0F);
        put(facing, "beard", -2.6F, -1.6F, -3.7F, 5.2F, 4.0F, 2.0F);
        // The head pivot at y -8 is the top of the collar box, which spans -8 to -6.4.
        PartDefinition head = chest.m_171599_("head", facing,
                PartPose.m_171419_(0.0F, -8.0F, -0.6F));

        // At most one crown is visible per kind.
        CubeListBuilder tall = cubes();
        // Boxes stack upward from the brim to the plume, which tops out at -12.6.
        put(tall, "crown",     -3.5F, -7.6F, -3.5F, 7.0F, 2.0F, 7.0F);
        put(tall, "crown_top", -2.0F, -9.6F, -2.0F, 4.0F, 2.6F, 4.0F);
        put(tall, "crest",     -2.5F, -10.4F, -3.9F, 5.0F, 3.4F, 1.0F);
        put(tall, "plume",     -0.5F, -12.6F, -0.5F, 1.0F, 3.4F, 1.0F);
        head.m_171599_("crown_tall", tall, PartPose.f_171404_);

        CubeListBuilder spiky = cubes();
        put(spiky, "crown", -3.5F, -7.4F, -3.5F, 7.0F, 1.8F, 7.0F);
        // Each pair is an x and z position: five spikes along the front edge and two on each side.
        float[][] spikes = {
                {-2.8F, -3.8F}, {-1.4F, -3.9F}, {0.0F, -3.9F}, {1.4F, -3.9F}, {2.8F, -3.8F},
                {-3.8F, -1.0F}, {3.8F, -1.0F},
                {-3.8F,  1.6F}, {3.8F,  1.6F}
        };
        // The centre spike stands taller than the rest.
        for (float[] spike : spikes) {
            // Only the spike at x 0 passes this test, so it gets 3.6 and the other eight get 2.6.
            float height = Math.abs(spike[0]) < 0.5F ? 3.6F : 2.6F;
            // Every spike's base is at -7.2, inside the band from -7.4 to -5.6. The centre spike's
            // top reaches -10.8 and the others' reach -9.8. The 0.4 shifts centre each 0.8-wide
            // spike on its point.
            put(spiky, "spike", spike[0] - 0.4F, -7.2F - height, spike[1] - 0.4F, 0.8F, height, 0.8F);
        }
        head.m_171599_("crown_spiky", spiky, PartPose.f_171404_);

        // Shared by kinds 2 and 3. It sits above the face box, whose top is at -6.
        head.m_171599_("topknot", put(cubes(), "topknot", -1.5F, -10.4F, -0.8F, 3.0F, 3.0F, 3.0F),
                PartPose.f_171404_);

        // Headband with three flame crests at the front.
        PartDefinition band = head.m_171599_("headband", put(cubes(), "headband",
                        -3.3F, -6.2F, -3.3F, 6.6F, 1.0F, 6.6F),
                PartPose.f_171404_);
        band.m_171599_("flame_0", put(cubes(), "flame_crest",
                        -0.5F, -4.0F, -0.8F, 1.0F, 4.2F, 1.6F),
                PartPose.m_171423_(0.0F, -6.0F, -3.0F, -0.15F, 0.0F, 0.0F));
        // The side flames are smaller than the centre one and roll outward by ±0.35. The left one
        // mirrors the right.
        band.m_171599_("flame_1", put(cubes(), "flame_crest",
                        -0.5F, -3.2F, -0.7F, 0.9F, 3.4F, 1.4F),
                PartPose.m_171423_(-1.0F, -6.0F, -2.9F, -0.1F, 0.0F, -0.35F));
        band.m_171599_("flame_2", put(cubes(), "flame_crest",
                        -0.5F, -3.2F, -0.7F, 0.9F, 3.4F, 1.4F, true),
                PartPose.m_171423_(1.0F, -6.0F, -2.9F, -0.1F, 0.0F, 0.35F));

        // == ARMS (tilt at the shoulders) ======================================
        // sign -1 = right arm, +1 = left arm.
        arm(chest, "right", -1.0F);
        // A positive sign selects the mirrored texture and the +x side in arm.
        arm(chest, "left",   1.0F);

        // The pipa lute, held slanted across the chest.
        CubeListBuilder lute = cubes();
        // The pieces stack upward: body, upper body, neck up to -17 and head up to -19.6. The part
        // then rolls 0.62 rad as a whole.
        put(lute, "pipa",       -4.5F, -4.0F, -1.0F, 9.0F, 8.0F, 2.0F);
        put(lute, "pipa_top",   -3.0F, -8.6F, -1.0F, 6.0F, 5.0F, 2.0F);
        put(lute, "pipa_neck",  -0.8F, -17.0F, -0.6F, 1.6F, 8.8F, 1.2F);
        put(lute, "pipa_head",  -1.0F, -19.6F, -0.9F, 2.0F, 2.8F, 1.8F);
        chest.m_171599_("pipa", lute, PartPose.m_171423_(-1.6F, 3.0F, -6.6F, 0.0F, 0.0F, 0.62F));

        // Held items go in the right hand.
        PartDefinition hand = chest.m_171597_("right_arm").m_171597_("right_forearm").m_171597_("right_hand");

        // The right_hand found just above exists only because the arm calls ran first, so they
        // must stay before this lookup.
        CubeListBuilder sword = cubes();
        put(sword, "grip",   -1.0F, -1.0F, -2.2F, 2.0F, 2.0F,  4.6F);
        put(sword, "finial", -1.1F, -1.1F, 2.4F, 2.2F, 2.2F, 1.6F);
        put(sword, "guard",  -2.4F, -0.9F, -3.2F, 4.8F, 1.8F, 1.0F);
        // The blade runs from z -24.4 to -3.2 and meets the guard (-3.2 to -2.2), the grip (-2.2
        // to 2.4) and the finial (2.4 to 4.0) end to end.
        put(sword, "blade",  -0.9F, -0.3F, -24.4F, 1.8F,  0.6F, 21.2F);
        // Both held items sit 2.2 below the hand pivot, within the hand box's 3.8 height.
        hand.m_171599_("sword", sword, PartPose.m_171419_(0.0F, 2.2F, 0.0F));

        // The umbrella: a staff plus a closed and an open canopy.
        PartDefinition umbrella = hand.m_171599_("umbrella", cubes(), PartPose.m_171419_(0.0F, 2.2F, 0.0F));

        // The staff, ending in a vajra with four prongs.
        CubeListBuilder staff = cubes();
        // The three staff boxes cover z 4 to 22, -14 to 4 and -20 to -14, making one unbroken
        // shaft from -20 to 22.
        put(staff, "staff", -0.6F, -0.6F,   4.0F, 1.2F, 1.2F, 18.0F);
        put(staff, "staff", -0.6F, -0.6F, -14.0F, 1.2F, 1.2F, 18.0F, true);
        put(staff, "staff", -0.6F, -0.6F, -20.0F, 1.2F, 1.2F, 6.0F);
        put(staff,  "vajra",  -1.0F, -1.0F, 21.8F, 2.0F, 2.0F, 2.0F);
        // The four 0.5-wide prongs sit at the corners of the vajra's cross-section, from 23.6 to
        // 25.4 beyond its tip.
        put(staff,  "prong",  -1.1F, -1.1F, 23.6F, 0.5F, 0.5F, 1.8F);
        put(staff,  "prong",   0.6F, -1.1F, 23.6F, 0.5F, 0.5F, 1.8F);
        put(staff,  "prong",  -1.1F,  0.6F, 23.6F, 0.5F, 0.5F, 1.8F);
        put(staff,  "prong",   0.6F,  0.6F, 23.6F, 0.5F, 0.5F, 1.8F);
        umbrella.m_171599_("staff", staff, PartPose.f_171404_);

        // Closed: tapering canopy segments with fringe, tassels and a finial.
        CubeListBuilder closed = cubes();
        // The canopy tiers narrow from 7.2 to 2.6 toward -z. Each one overlaps the previous by
        // 0.2, so no gap shows.
        put(closed, "canopy",      -3.6F, -3.6F, -24.0F, 7.2F, 7.2F, 4.2F);
        put(closed, "canopy",      -2.8F, -2.8F, -28.0F, 5.6F, 5.6F, 4.2F);
        put(closed, "canopy",      -2.0F, -2.0F, -32.0F, 4.0F, 4.0F, 4.2F);
        put(closed, "canopy",      -1.3F, -1.3F, -35.0F, 2.6F, 2.6F, 3.2F);
        // Four strips form a square frame around the canopy's base, from z -20.4 to -18.2.
        put(closed, "fringe_side", -3.9F, -4.0F, -20.4F, 7.8F, 0.4F, 2.2F);
        put(closed, "fringe_side", -3.9F,  3.6F, -20.4F, 7.8F, 0.4F, 2.2F);
        put(closed, "fringe_side", -4.0F,  -3.9F, -20.4F, 0.4F, 7.8F, 2.2F);
        put(closed, "fringe_side", 3.6F,  -3.9F, -20.4F, 0.4F, 7.8F, 2.2F);
        // One tassel hangs at each corner of the fringe frame.
        put(closed,  "tassel",     -4.1F, -4.1F, -18.4F, 0.6F, 0.6F, 3.0F);
        put(closed,  "tassel",      3.5F, -4.1F, -18.4F, 0.6F, 0.6F, 3.0F);
        put(closed,  "tassel",     -4.1F,  3.5F, -18.4F, 0.6F, 0.6F, 3.0F);
        put(closed,  "tassel",      3.5F,  3.5F, -18.4F, 0.6F, 0.6F, 3.0F);
        // The finial tiers continue from the last canopy tier without gaps: -36 to -35, -37.4 to
        // -36 and -39.8 to -37.4.
        put(closed,  "finial",     -1.4F, -1.4F, -36.0F, 2.8F, 2.8F, 1.0F);
        put(closed,  "finial",     -1.0F, -1.0F,  -37.4F, 2.0F, 2.0F, 1.4F);
        put(closed,  "finial",     -0.6F, -0.6F,  -39.8F, 1.2F,  1.2F, 2.4F);
        umbrella.m_171599_("closed", closed, PartPose.f_171404_);

        // Open: one flat disc with a finial and tassels at the rim.
        CubeListBuilder open = cubes();
        // A flat square with zero depth, 28 wide and centred on the staff axis.
        put(open, "canopy_open", -14.0F, -14.0F, -26.0F, 28.0F, 28.0F,  0.0F);
        put(open,   "finial",     -1.0F, -1.0F, -28.4F,  2.0F,  2.0F,  2.4F);
        // The tassels hang at the four rim midpoints, about 13 units out.
        put(open,   "tassel",    -13.0F, -0.3F, -26.0F, 0.6F, 0.6F, 3.0F);
        put(open,   "tassel",     12.4F, -0.3F, -26.0F, 0.6F, 0.6F, 3.0F);
        put(open,   "tassel",     -0.3F, -13.0F, -26.0F, 0.6F, 0.6F, 3.0F);
        put(open,   "tassel",     -0.3F, 12.4F, -26.0F, 0.6F, 0.6F, 3.0F);
        umbrella.m_171599_("open", open, PartPose.f_171404_);

        // == LEGS (swing at the hips) ==========================================
        leg(whole, "right", -1.0F);
        // The legs hang from whole, so rotating body or chest leaves them in place.
        leg(whole, "left",   1.0F);

        // The UV offsets from HeavenlyKingSkin.UV are read against this 256 by 128 texture size.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    /**
     * The sign sets the side: the arm pivots at x ±8.6 with a roll of ±0.12. The forearm pivots
     * 6.4 below the shoulder and the hand 6 below the elbow.
     */
    private static void arm(PartDefinition chest, String side, float sign) {
        // Only the left side (a positive sign) uses mirrored texture.
        boolean mirror = sign > 0.0F;
        float sx = sign;
        PartDefinition arm = chest.m_171599_(side + "_arm",
                put(cubes(), "arm", -2.3F, -0.4F, -2.3F, 4.6F, 7.0F, 4.6F, mirror),
                PartPose.m_171423_(8.6F * sx, -5.4F, 0.0F, 0.0F, 0.0F, 0.12F * sx));
        // The pauldron sits over the shoulder joint, shifted outward.
        arm.m_171599_(side + "_pauldron", put(cubes(), "pauldron",
                        -3.6F + sx * 0.6F, -2.6F, -3.6F, 7.2F, 5.0F, 7.2F, mirror),
                PartPose.f_171404_);
        // The forearm bends a little at the elbow.
        PartDefinition forearm = arm.m_171599_(side + "_forearm",
                put(cubes(), "fore", -2.5F, -0.4F, -2.5F, 5.0F, 6.6F, 5.0F, mirror),
                PartPose.m_171423_(0.0F, 6.4F, 0.0F, -0.2F, 0.0F, 0.0F));
        // The hand is the last link in the chain that createLayer later looks up to attach the
        // sword and umbrella.
        forearm.m_171599_(side + "_hand", put(cubes(), "hand",
                        -2.0F, 0.0F, -2.0F, 4.0F, 3.8F, 4.0F, mirror),
                PartPose.m_171419_(0.0F, 6.0F, 0.0F));
    }

    /**
     * The thighs sit at x ±3 with a slight ±0.04 roll. The shin pivots 6 below the hip and the
     * foot 5.5 below the knee, and the foot extends forward to z -4.6.
     */
    private static void leg(PartDefinition whole, String side, float sign) {
        boolean mirror = sign > 0.0F;
        PartDefinition leg = whole.m_171599_(side + "_thigh",
                put(cubes(), "thigh", -2.8F, -0.5F, -2.8F, 5.6F, 6.8F, 5.6F, mirror),
                PartPose.m_171423_(sign * 3.0F, 0.5F, 0.0F, 0.0F, 0.0F, 0.04F * sign));
        PartDefinition shin = leg.m_171599_(side + "_shin",
                put(cubes(), "shin", -2.5F, 0.0F, -2.5F, 5.0F, 5.6F, 5.0F, mirror),
                PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        shin.m_171599_(side + "_foot", put(cubes(), "foot",
                        -2.5F, 0.0F, -4.6F, 5.0F, 2.0F, 6.8F, mirror),
                PartPose.m_171419_(0.0F, 5.5F, 0.0F));
    }

    @Override
    public ModelPart m_142109_() {
        // Hands back the same root the constructor received.
        return root;
    }

    @Override
    public void m_6973_(HeavenlyKingEntity king, float limbSwing, float limbSwingAmount,
                         float ageInTicks, float netHeadYaw, float headPitch) {
        // This runs first so that the += and -= adjustments below and in sway start from the base
        // pose on each frame instead of piling up.
        root.m_171331_().forEach(part -> part.m_233569_());

        // The fraction of a tick since the last update. For example, ageInTicks 120.4 with
        // f_19797_ at 120 gives 0.4.
        float partialTick = ageInTicks - king.f_19797_;
        int identity = king.kind();
        // The king's kind picks which clip set the action is looked up in.
        BossAnimator.animate(this, king, partialTick,
                action -> HeavenlyKingClips.clip(identity, action), 4.0F);

        // Walking and look-follow apply only in action 0 and only while m_6084_ is true. In any
        // other action the clip alone drives the pose.
        if (king.getAction() == 0 && king.m_6084_()) {
            m_267799_(HeavenlyKingClips.WALK, limbSwing, limbSwingAmount, 1.6F, 2.0F);
            // Yaw is clamped to ±35 degrees, converted to radians (0.017453292 is π/180) and
            // scaled by 0.7, capping it near 0.43 rad. Pitch is capped the same way near 0.17 rad.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -35.0F, 35.0F) * 0.017453292F * 0.7F;
            head.f_104203_ += Mth.m_14036_(headPitch, -20.0F, 20.0F) * 0.017453292F * 0.5F;
        }

        // Kinds 0 to 3 each turn on their own set of flags. Any other value leaves all four false,
        // which hides every toggled item except the left pauldron and the closed umbrella under
        // its hidden parent.
        boolean dhrit = identity == 0;
        boolean virud = identity == 1;
        boolean virup = identity == 2;
        boolean vaish = identity == 3;
        crownTall.f_104207_ = dhrit || virud;
        crownSpiky.f_104207_ = virup;
        topknot.f_104207_ = virup || vaish;
        headband.f_104207_ = vaish;
        // The left pauldron is hidden only for kind 2.
        leftPauldron.f_104207_ = !virup;
        stole.f_104207_ = virup;
        apron.f_104207_ = virud;
        medals.f_104207_ = dhrit;
        haloCrest.f_104207_ = virup;
        haloSides.f_104207_ = virud;
        pipa.f_104207_ = dhrit;
        sword.f_104207_ = virud;
        umbrella.f_104207_ = vaish;
        // The umbrella is shown open only during action 17.
        boolean open = vaish && king.getAction() == 17;
        // The closed canopy is set to true whenever the umbrella is not open, even for other
        // kinds, but its parent umbrella is off for them.
        umbrellaClosed.f_104207_ = !open;
        umbrellaOpen.f_104207_ = open;
        // Set every frame, so the right pauldron stays on for every kind.
        rightPauldron.f_104207_ = true;

        // Runs last so the cloth reacts to the lean that the clip and walk have already set.
        sway(ageInTicks, limbSwingAmount);
    }

    /**
     * Procedural sway for the skirts, scarves and apron, driven by the body's
     * lean, an idle stir over time and a swing scaled by walk speed.
     */
    private void sway(float ageInTicks, float moving) {
        // Adds the pitch of body and whole, so leaning from the hips and from the spine both swing
        // the cloth.
        float lean = body.f_104203_ + whole.f_104203_;
        // A weak idle stir so the cloth never stands fully still.
        float stir = Mth.m_14031_(ageInTicks * 0.08F) * 0.05F
                + Mth.m_14031_(ageInTicks * 0.21F) * 0.02F;
        // The walk speed is clamped to 0 to 1, so the swing peaks at 0.25 rad. The stir above
        // peaks at 0.07 rad.
        float swing = Mth.m_14031_(ageInTicks * 0.3F) * Mth.m_14036_(moving, 0.0F, 1.0F) * 0.25F;

        // Worked example: with a lean of 0.5 while standing still, the front skirt pitch drops by
        // 0.4. The back skirt caps hang at 0.4, so it drops at most 0.24 before the stir is added.
        float hang = Mth.m_14036_(lean, -1.0F, 1.2F);
        cloth[0].f_104203_ -= hang * 0.8F - swing * 0.5F;
        cloth[1].f_104203_ -= Math.min(hang, 0.4F) * 0.6F - swing * 0.5F - stir;
        // The side skirts roll in opposite directions so they flare symmetrically.
        cloth[2].f_104205_ += stir + swing * 0.3F;
        cloth[3].f_104205_ -= stir + swing * 0.3F;
        // The scarves also follow the chest's lean.
        float chestLean = lean + chest.f_104203_;
        // The scarves use different stir factors, 1.5 and 1.2, so the two sides do not move in
        // lockstep.
        cloth[4].f_104203_ -= chestLean * 0.8F - stir * 1.5F;
        cloth[5].f_104203_ -= chestLean * 0.8F - stir * 1.2F;
        // The apron follows the front skirt's hang but swings a little less and also takes the
        // idle stir.
        cloth[6].f_104203_ -= hang * 0.8F - swing * 0.4F - stir;
    }
}
