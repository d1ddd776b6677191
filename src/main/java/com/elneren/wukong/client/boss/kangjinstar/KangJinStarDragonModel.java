package com.elneren.wukong.client.boss.kangjinstar;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Dragon body parts: a long head with muzzle, jaw and beard, two antlers with tines,
 * a mane, long whiskers, plus a body link, a leg and a tail tuft.
 *
 * <p>Geometry in pixels (model-local units).</p>
 *
 * <p>Parent chain: root → head/link/leg/tuft; head → jaw → beard, head →
 * antler_left/right → their tines, head → mane → three manes, head → whiskers.
 * Texture canvas 256x128.</p>
 */
public final class KangJinStarDragonModel {
    /**
     * createLayer's definition and the constructor's root both belong to this one location.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "kang_jin_star"), "loong");

    /** Length of one body link along its z axis, in model units. */
    public static final float LINK_UNITS = 20.0F;

    /**
     * Only the parts a renderer poses get a field. The beard, antlers, tines, mane fins, dorsal
     * fin, claw and tuft cards move with whichever parent holds them.
     */
    public final ModelPart head;
    public final ModelPart jaw;                                          // UV offset (0,24) 8x3x13
    public final ModelPart whiskerLeft;
    public final ModelPart whiskerRight;                                 // UV (0,44) 1x1x24 streamers
    public final ModelPart mane;
    public final ModelPart link;              // UV offset (0,72) 14x12x20; local origin = z 0 face center
    public final ModelPart leg;                                          // UV offset (108,72) 4x8x4
    public final ModelPart legLower;                                     // UV offset (124,72) 3x8x3
    public final ModelPart tuft;              // UV offset (156,72) 20x16, axis rotation PI/2

    /**
     * Each name must exist under the parent it is read from, exactly as createLayer builds it:
     * jaw, whiskers and mane under head, lower under leg, the rest under root.
     */
    public KangJinStarDragonModel(ModelPart root) {
        head = root.m_171324_("head");
        jaw = head.m_171324_("jaw");
        whiskerLeft = head.m_171324_("whisker_left");
        whiskerRight = head.m_171324_("whisker_right");
        mane = head.m_171324_("mane");
        link = root.m_171324_("link");
        leg = root.m_171324_("leg");
        legLower = leg.m_171324_("lower");
        tuft = root.m_171324_("tuft");
    }

    /**
     * The part names given here are the ones the constructor reads back, so renaming one means
     * renaming both.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // This zero deformation is shared by every plain box. Only the forehead band (+0.2) and
        // the inner mouth plate (-0.2) differ.
        CubeDeformation none = CubeDeformation.f_171458_;

        // Head: tall forehead box at (0,0), muzzle at (48,0), then the small parts.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-6.0F, -5.0F, -12.0F, 12.0F, 9.0F, 12.0F, none)
                .m_171514_(48, 0).m_171488_(-4.5F, -3.0F, -24.0F, 9.0F, 6.0F, 12.0F, none)
                .m_171514_(90, 0).m_171488_(-5.0F, -3.6F, -27.0F, 10.0F, 4.0F, 3.0F, none)
                // forehead band
                .m_171514_(116, 0).m_171488_(-6.0F, -6.0F, -13.0F, 12.0F, 2.0F, 3.0F, new CubeDeformation(0.2F))
                // left/right pair, the second mirrored
                .m_171514_(124, 24).m_171488_(-6.3F, -4.2F, -11.5F, 3.0F, 2.0F, 1.0F, none)
                .m_171514_(124, 24).m_171480_().m_171488_(3.3F, -4.2F, -11.5F, 3.0F, 2.0F, 1.0F, none),
                PartPose.f_171404_);

        // The pivot sits at the jaw hinge and the box runs forward from it. Its front lands at z
        // -11 - 13 = -24, flush with the muzzle front. A pitch of 0.08 is the rest pose.
        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(0, 24).m_171488_(-4.0F, 0.0F, -13.0F, 8.0F, 3.0F, 13.0F, none)
                // inner mouth plate
                .m_171514_(42, 24).m_171488_(-4.0F, -1.0F, -12.5F, 8.0F, 1.0F, 10.0F, new CubeDeformation(-0.2F)),
                PartPose.m_171423_(0.0F, 3.0F, -11.0F, 0.08F, 0.0F, 0.0F));
        // Beard hanging under the jaw.
        jaw.m_171599_("beard", CubeListBuilder.m_171558_()
                .m_171514_(94, 44).m_171488_(-4.0F, 0.0F, 0.0F, 8.0F, 10.0F, 0.0F, none),
                PartPose.m_171423_(0.0F, 3.0F, -9.0F, 0.35F, 0.0F, 0.0F));

        // Antlers: swept branches, each with two tine spurs.
        for (int side = -1; side <= 1; side += 2) {
            // Side -1 builds antler_right at x -3.5 and side +1 builds antler_left at x +3.5. The
            // antler yaw and both tine yaws flip sign with side, so the pair is symmetric. Tine
            // names derive from this one, e.g. "antler_right_tine1".
            String name = side < 0 ? "antler_right" : "antler_left";
            PartDefinition antler = head.m_171599_(name, CubeListBuilder.m_171558_()
                    .m_171514_(78, 24).m_171555_(side > 0).m_171488_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 14.0F, none),
                    PartPose.m_171423_(3.5F * side, -5.0F, -8.0F, 0.55F, 0.28F * side, 0.0F));
            // The tines branch at z 5 and z 10 along the 14-long antler, so both start inside it.
            antler.m_171599_(name + "_tine1", CubeListBuilder.m_171558_()
                    .m_171514_(110, 24).m_171488_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F, none),
                    PartPose.m_171423_(0.0F, 0.0F, 5.0F, 0.9F, -0.3F * side, 0.0F));
            antler.m_171599_(name + "_tine2", CubeListBuilder.m_171558_()
                    .m_171514_(110, 24).m_171488_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F, none),
                    PartPose.m_171423_(0.0F, 0.0F, 10.0F, 0.75F, 0.35F * side, 0.0F));
        }

        // Mane: three fins over the crown and down both flanks, grouped under one parent.
        PartDefinition mane = head.m_171599_("mane", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.0F, -3.0F, -3.0F, -0.22F, 0.0F, 0.0F));
        // Each fin is a zero-thickness card 22 wide on x, turned PI/2 about y so it runs along the
        // head's z axis.
        mane.m_171599_("mane_top", CubeListBuilder.m_171558_()
                .m_171514_(50, 44).m_171488_(-22.0F, -10.0F, 0.0F, 22.0F, 12.0F, 0.0F, none),
                PartPose.m_171423_(0.0F, -2.0F, 0.0F, 0.0F, (float) Math.PI * 0.5F, 0.0F));
        // The side fins sit at x ±4.5 and roll ±0.2, the signs mirrored between the two.
        mane.m_171599_("mane_right", CubeListBuilder.m_171558_()
                .m_171514_(50, 44).m_171488_(-22.0F, -5.0F, 0.0F, 22.0F, 12.0F, 0.0F, none),
                PartPose.m_171423_(-4.5F, 2.0F, 0.0F, 0.0F, (float) Math.PI * 0.5F, -0.2F));
        mane.m_171599_("mane_left", CubeListBuilder.m_171558_()
                .m_171514_(50, 44).m_171480_().m_171488_(-22.0F, -5.0F, 0.0F, 22.0F, 12.0F, 0.0F, none),
                PartPose.m_171423_(4.5F, 2.0F, 0.0F, 0.0F, (float) Math.PI * 0.5F, 0.2F));

        // Whisker streamers from the muzzle, 1x1x24 at (0,44).
        head.m_171599_("whisker_right", CubeListBuilder.m_171558_()
                .m_171514_(0, 44).m_171488_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 24.0F, none),
                PartPose.m_171423_(-4.6F, 0.0F, -24.0F, 0.3F, -0.6F, 0.0F));
        // The whiskers root at z -24, the muzzle front, at x ±4.6, just outside the muzzle's 4.5
        // half-width.
        head.m_171599_("whisker_left", CubeListBuilder.m_171558_()
                .m_171514_(0, 44).m_171480_().m_171488_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 24.0F, none),
                PartPose.m_171423_(4.6F, 0.0F, -24.0F, 0.3F, 0.6F, 0.0F));

        // Body link. The box spans (-7,-6,0)-(7,6,20): its origin is the z 0 face.
        PartDefinition segment = root.m_171599_("link", CubeListBuilder.m_171558_()
                .m_171514_(0, 72).m_171488_(-7.0F, -6.0F, 0.0F, 14.0F, 12.0F, 20.0F, none),
                PartPose.f_171404_);
        // Dorsal fin on the link, 20x10 at (68,72).
        segment.m_171599_("fin", CubeListBuilder.m_171558_()
                .m_171514_(68, 72).m_171488_(-10.0F, -10.0F, 0.0F, 20.0F, 10.0F, 0.0F, none),
                PartPose.m_171423_(0.0F, -5.5F, 10.0F, 0.0F, (float) Math.PI * 0.5F, 0.0F));

        // Leg: upper part, lower part and claw.
        PartDefinition leg = root.m_171599_("leg", CubeListBuilder.m_171558_()
                .m_171514_(108, 72).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F, none),
                PartPose.f_171404_);
        // The lower leg hinges at y 7.5, half a pixel inside the 8-tall upper box, so the joint
        // overlaps when bent. The claw hangs the same way off the lower part.
        PartDefinition legLower = leg.m_171599_("lower", CubeListBuilder.m_171558_()
                .m_171514_(124, 72).m_171488_(-1.5F, 0.0F, -1.5F, 3.0F, 8.0F, 3.0F, none),
                PartPose.m_171423_(0.0F, 7.5F, 0.0F, -0.9F, 0.0F, 0.0F));
        legLower.m_171599_("claw", CubeListBuilder.m_171558_()
                .m_171514_(136, 72).m_171488_(-2.5F, 0.0F, -4.0F, 5.0F, 2.0F, 5.0F, none),
                PartPose.m_171423_(0.0F, 7.5F, 0.0F, 0.6F, 0.0F, 0.0F));

        // Tail tuft: two crossed cards, one upright and one flat.
        PartDefinition tuft = root.m_171599_("tuft", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The upright card is turned PI/2 about y to run along z like the flat one. The flat
        // card's UV starts at v 88 = 72 + 16, right below the upright card's 16-tall region.
        tuft.m_171599_("tuft_upright", CubeListBuilder.m_171558_()
                .m_171514_(156, 72).m_171488_(-20.0F, -8.0F, 0.0F, 20.0F, 16.0F, 0.0F, none),
                PartPose.m_171430_(0.0F, (float) Math.PI * 0.5F, 0.0F));
        tuft.m_171599_("tuft_flat", CubeListBuilder.m_171558_()
                .m_171514_(156, 88).m_171488_(-8.0F, 0.0F, 0.0F, 16.0F, 0.0F, 20.0F, none),
                PartPose.f_171404_);

        // Every UV offset above must fit inside this 256x128 canvas.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }
}
