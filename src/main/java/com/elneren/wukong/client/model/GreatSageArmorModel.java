/*
 * Builds one armour mesh for four equipment slots and draws it so that each instance shows only
 * its own slot's cubes, animating a few of them at draw time. createLayer gives the standard
 * humanoid parts no geometry of their own and hangs all armour geometry on them as named child
 * parts. The constructor looks those children up by name and sets their visibility once from the
 * slot prefix. It also keeps handles to the skirt panels and feathers, along with the feathers'
 * starting rotations. Each render call then switches the standard parts on or off for the slot and
 * re-poses the skirt (chest) or feathers (head) from the current leg and body angles and the
 * clock, before passing to the superclass render. The two name tables, the prefixes and the child
 * names in createLayer must stay in step, because the constructor looks up every listed name.
 */
package com.elneren.wukong.client.model;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.Util;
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Armour model for the Great Sage set.
 *
 * <p>All armour slots share one mesh on a 128x128 texture. The decor cubes
 * hung on the standard humanoid parts are named with a slot prefix
 * ({@code helmet_}, {@code chest_}, {@code legs_}, {@code boots_}); each
 * instance shows only the cubes of its own slot.
 */
public class GreatSageArmorModel extends HumanoidModel<LivingEntity> {

    /**
     * Layer key with namespace wukong, path great_sage_armor and layer main. The root passed to
     * the constructor must be built from createLayer's definition, since only that tree holds the
     * decor names the constructor looks up.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "great_sage_armor"), "main");

    /**
     * Texture width and height, passed to the layer definition at the end of createLayer. Every
     * texture offset plus its cube's unfolded size has to fit inside 128 by 128; for example,
     * seg10 of the right feather starts at u 122 and unfolds to 2 × (1.25 + 0.5) = 3.5 wide,
     * ending at 125.5.
     */
    public static final int TEX_W = 128;
    public static final int TEX_H = 128;

    /**
     * Index i here pairs with row i of DECOR_PARTS, so both arrays must keep the same length and
     * order. Each name must also exist as a root child in createLayer.
     */
    private static final String[] STANDARD_PARTS = {
            "head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"
    };

    // decor cubes hung on each standard part, in STANDARD_PARTS order
    private static final String[][] DECOR_PARTS = {
            // head
            {"helmet_crown", "helmet_socket_r", "helmet_socket_l",
                    "helmet_feather_r", "helmet_feather_l", "helmet_cord"},
            // hat
            {},
            // body
            {"chest_torso", "chest_skirt_fr", "chest_skirt_fl", "chest_apron",
                    "chest_skirt_br", "chest_skirt_bl", "chest_skirt_sr", "chest_skirt_sl"},
            // right_arm
            {"chest_sleeve_r", "chest_pauldron_r", "legs_bracer_r"},
            // left_arm
            {"chest_sleeve_l", "chest_pauldron_l", "legs_bracer_l"},
            // right_leg
            {"boots_greave_r"},
            // left_leg
            {"boots_greave_l"}
    };

    /**
     * Fixed at construction. It decides which decor cubes the constructor leaves visible and which
     * standard parts each render call shows.
     */
    private final EquipmentSlot slot;
    /**
     * Skirt panel handles on the body part, kept so poseSkirt can set their angles every frame
     * without looking them up by name.
     */
    private final ModelPart skirtFrontRight, skirtFrontLeft, apron, skirtBackRight, skirtBackLeft,
            skirtSideRight, skirtSideLeft;
    /**
     * Parents of the two feather chains. All 16 segments of a chain are direct children of one of
     * these, so rotating the parent moves the whole chain rigidly.
     */
    private final ModelPart featherRight, featherLeft;
    /**
     * Rotations the feather parents have when the tree is handed to the constructor. poseFeathers
     * adds its sway to these fixed values rather than to the previous frame's result, which would
     * otherwise pile up and drift from frame to frame.
     */
    private final float featherRightX, featherRightZ, featherLeftX, featherLeftZ;
    /**
     * Used on all three scale axes of both feathers when poseFeathers detects the GUI sorting,
     * shrinking them to three tenths of full size.
     */
    private static final float GUI_FEATHER_SCALE = 0.3F;

    public GreatSageArmorModel(ModelPart root, EquipmentSlot slot) {
        super(root);
        this.slot = slot;
        // prefixFor returns null for any slot other than HEAD, CHEST, LEGS or FEET. With a null
        // prefix the test below is false for every cube, so such an instance shows no decor at
        // all.
        String prefix = prefixFor(slot);
        // show only the decor cubes belonging to this slot
        for (int i = 0; i < STANDARD_PARTS.length; i++) {
            // Looks up each standard part, then each decor child under it, by exact name. Renaming
            // or moving a cube in createLayer therefore means updating DECOR_PARTS too.
            ModelPart standard = root.m_171324_(STANDARD_PARTS[i]);
            for (String name : DECOR_PARTS[i]) {
                // Example: for LEGS the prefix is legs_, so under right_arm the sleeve and
                // pauldron are hidden and legs_bracer_r is shown, while every cube on head, body
                // and legs is hidden. Nothing else in this class changes these flags, so the split
                // lasts for the instance's lifetime.
                standard.m_171324_(name).f_104207_ = prefix != null && name.startsWith(prefix);
            }
        }

        // The skirt and feather parts are looked up for every slot, because every tree from
        // createLayer contains them. On instances whose render never poses them they stay hidden.
        this.skirtFrontRight = this.f_102810_.m_171324_("chest_skirt_fr");
        this.skirtFrontLeft = this.f_102810_.m_171324_("chest_skirt_fl");
        this.apron = this.f_102810_.m_171324_("chest_apron");
        this.skirtBackRight = this.f_102810_.m_171324_("chest_skirt_br");
        this.skirtBackLeft = this.f_102810_.m_171324_("chest_skirt_bl");
        this.skirtSideRight = this.f_102810_.m_171324_("chest_skirt_sr");
        this.skirtSideLeft = this.f_102810_.m_171324_("chest_skirt_sl");
        this.featherRight = this.f_102808_.m_171324_("helmet_feather_r");
        this.featherLeft = this.f_102808_.m_171324_("helmet_feather_l");
        // Read once, straight after super(root), before any render has changed the feathers'
        // angles.
        this.featherRightX = this.featherRight.f_104203_;
        this.featherRightZ = this.featherRight.f_104205_;
        this.featherLeftX = this.featherLeft.f_104203_;
        this.featherLeftZ = this.featherLeft.f_104205_;
    }

    /**
     * Decor cube name prefix for a slot, or {@code null} for slots without
     * armour decor (matches no cube).
     */
    public static String prefixFor(EquipmentSlot slot) {
        // The default branch covers every remaining slot value and yields null, which matches no
        // cube name.
        return switch (slot) {
            case HEAD -> "helmet_";
            case CHEST -> "chest_";
            case LEGS -> "legs_";
            case FEET -> "boots_";
            default -> null;
        };
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                        int packedOverlay, float red, float green, float blue, float alpha) {
        // only the standard parts carrying this slot's cubes are rendered
        this.f_102808_.f_104207_ = slot == EquipmentSlot.HEAD;
        // The hat part carries no cubes in this mesh, so it is hidden for every slot.
        this.f_102809_.f_104207_ = false;
        this.f_102810_.f_104207_ = slot == EquipmentSlot.CHEST;
        // Both arms carry chest sleeves and pauldrons as well as the leggings' bracers, so they
        // render for CHEST and for LEGS. The per-cube visibility set in the constructor then picks
        // which pieces appear.
        this.f_102811_.f_104207_ = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
        this.f_102812_.f_104207_ = this.f_102811_.f_104207_;
        // The legs carry only boots_ greaves, so they render only for FEET. A LEGS instance draws
        // nothing on the leg parts; its visible pieces are the bracers on the arms.
        this.f_102813_.f_104207_ = slot == EquipmentSlot.FEET;
        this.f_102814_.f_104207_ = this.f_102813_.f_104207_;
        // Posing runs before the superclass render so this frame draws the new angles. It reads
        // the leg and body angles already stored on the parts, so those must be set for the frame
        // before this method is called. Other slots skip posing because their animated parts are
        // hidden.
        if (slot == EquipmentSlot.CHEST) {
            poseSkirt();
        } else if (slot == EquipmentSlot.HEAD) {
            poseFeathers();
        }
        // Pose, buffer, light, overlay and colour pass through unchanged.
        super.m_7695_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Swings the skirt panels with the legs: front panels follow a leg moving
     * forward, back panels a leg moving backward, side panels follow at half
     * strength. When crouching the panels also counter the body's lean.
     */
    private void poseSkirt() {
        // r and l are the right and left legs' X angles. Front panels take only the negative part
        // and back panels only the positive part, so each panel moves only while its leg swings
        // toward it. Example, not crouching, r = 0.3 and l = −0.3: front right gets 0, front left
        // −0.3, back right 0.3, back left 0.
        float r = this.f_102813_.f_104203_;
        float l = this.f_102814_.f_104203_;
        // The lean is the body's X angle negated and applies only while the crouch flag is set,
        // turning the panels back against the body's tilt.
        float lean = this.f_102817_ ? -this.f_102810_.f_104203_ : 0.0F;
        // Crouch example, body X 0.5 (so lean −0.5), r = 0.3, l = −0.3: front right = 0 − 0.5 −
        // 0.15 = −0.65 and front left = −0.3 − 0.5 − 0.15 = −0.95. The extra −0.15 applies only to
        // the two front panels and the apron.
        this.skirtFrontRight.f_104203_ = Math.min(0.0F, r) + lean - (this.f_102817_ ? 0.15F : 0.0F);
        this.skirtFrontLeft.f_104203_ = Math.min(0.0F, l) + lean - (this.f_102817_ ? 0.15F : 0.0F);
        // The apron follows whichever leg has the smaller angle, capped at 0. In the crouch
        // example that is −0.3 − 0.5 − 0.15 = −0.95.
        this.apron.f_104203_ = Math.min(0.0F, Math.min(r, l)) + lean - (this.f_102817_ ? 0.15F : 0.0F);
        // Back panels receive only 0.6 of the lean. In the crouch example back right = 0.3 − 0.3 =
        // 0 and back left = 0 − 0.3 = −0.3.
        this.skirtBackRight.f_104203_ = Math.max(0.0F, r) + lean * 0.6F;
        this.skirtBackLeft.f_104203_ = Math.max(0.0F, l) + lean * 0.6F;
        // Side panels follow half of their leg's angle in both directions plus the full lean. In
        // the crouch example right = 0.15 − 0.5 = −0.35 and left = −0.15 − 0.5 = −0.65.
        this.skirtSideRight.f_104203_ = 0.5F * r + lean;
        this.skirtSideLeft.f_104203_ = 0.5F * l + lean;
    }

    /**
     * Sways the helmet feathers over time and with the walk swing.
     */
    private void poseFeathers() {
        // GUI rendering uses orthographic sorting; shrink the long feathers there
        boolean gui = RenderSystem.getVertexSorting() == VertexSorting.f_276633_;
        // The parts are reused from frame to frame, so the scale is written every time. Setting it
        // back to 1.0 outside the GUI keeps a shrink from an earlier GUI draw from carrying over.
        float axis = gui ? GUI_FEATHER_SCALE : 1.0F;
        this.featherRight.f_233554_ = axis;
        this.featherRight.f_233555_ = axis;
        this.featherRight.f_233553_ = axis;
        this.featherLeft.f_233554_ = axis;
        this.featherLeft.f_233555_ = axis;
        this.featherLeft.f_233553_ = axis;
        // Milliseconds are reduced modulo 1,000,000 before the float division, which keeps t below
        // 1000 where float steps stay fine. Example: 1,234,567 ms gives 234,567, then t = 234.567.
        // t falls back to 0 every 1000 seconds.
        float t = (Util.m_137550_() % 1000000L) / 1000.0F;
        // Only the right leg's X angle drives the sway. The left feather uses it with the opposite
        // sign.
        float gait = this.f_102813_.f_104203_;
        // The X sway adds gait × 0.06 plus a sine of amplitude 0.03 with a period of 2π / 1.3 ≈
        // 4.83 s. The left feather's sine is shifted by 1.7 rad. Example: gait 0.5 moves the right
        // feather by +0.03 and the left by −0.03 before the sine term.
        this.featherRight.f_104203_ = featherRightX + gait * 0.06F + Mth.m_14031_(t * 1.3F) * 0.03F;
        this.featherLeft.f_104203_ = featherLeftX - gait * 0.06F + Mth.m_14031_(t * 1.3F + 1.7F) * 0.03F;
        // The Z term uses the absolute gait, so both swing directions push the two feathers by
        // equal and opposite amounts (0.04 per radian). Its sine has amplitude 0.025 and a period
        // of 2π / 0.9 ≈ 6.98 s; the left feather's sine is phase-shifted by 1.1 rad and
        // subtracted. Example: gait −0.5 gives −0.02 on the right and +0.02 on the left.
        this.featherRight.f_104205_ = featherRightZ - Math.abs(gait) * 0.04F
                + Mth.m_14031_(t * 0.9F) * 0.025F;
        this.featherLeft.f_104205_ = featherLeftZ + Math.abs(gait) * 0.04F
                - Mth.m_14031_(t * 0.9F + 1.1F) * 0.025F;
    }

    /**
     * Returns the whole armour tree for every slot. Which pieces appear is decided later, per
     * instance, by name prefix.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Standard parts get an empty cube list, so switching one off in render hides only its
        // decor children, and switching a child off hides just that piece.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The five crown boxes share one part and never move relative to each other. They stack
        // upward from a pivot 8.4 above the head origin: two base slabs 4.5 and 4.0 wide, a
        // 0.5-thick front plate, a smaller rear plate and a 1 × 2.5 × 1 spike.
        head.m_171599_("helmet_crown", CubeListBuilder.m_171558_()
                        .m_171514_(69, 49).m_171481_(-2.25F, -1.5F, -2.25F, 4.5F, 1.5F, 4.5F)
                        .m_171514_(88, 49).m_171481_(-2.0F, -2.75F, -2.0F, 4.0F, 1.25F, 4.0F)
                        .m_171514_(38, 65).m_171481_(-2.25F, -6.5F, -2.75F, 4.5F, 5.5F, 0.5F)
                        .m_171514_(66, 72).m_171481_(-1.5F, -4.5F, 2.25F, 3.0F, 3.5F, 0.5F)
                        .m_171514_(90, 72).m_171481_(-0.5F, -6.25F, -0.5F, 1.0F, 2.5F, 1.0F),
                PartPose.m_171419_(0.0F, -8.4F, 0.25F));

        // plume sockets: stacked rings with a crossed-plane plume on top
        PartDefinition rightSocket = head.m_171599_("helmet_socket_r", CubeListBuilder.m_171558_()
                        .m_171514_(68, 86).m_171481_(-0.5F, -0.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(56, 78).m_171481_(-0.875F, -1.0F, -0.875F, 1.75F, 0.6F, 1.75F)
                        .m_171514_(73, 86).m_171481_(-0.5F, -1.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(20, 78).m_171481_(-0.925F, -2.0F, -0.925F, 1.85F, 0.6F, 1.85F)
                        .m_171514_(78, 86).m_171481_(-0.5F, -2.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(29, 78).m_171481_(-0.975F, -3.0F, -0.975F, 1.95F, 0.6F, 1.95F)
                        .m_171514_(83, 86).m_171481_(-0.5F, -3.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(103, 72).m_171481_(-1.025F, -4.0F, -1.025F, 2.05F, 0.6F, 2.05F)
                        .m_171514_(88, 86).m_171481_(-0.5F, -4.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(113, 72).m_171481_(-1.075F, -5.0F, -1.075F, 2.15F, 0.6F, 2.15F),
                PartPose.m_171423_(-3.0F, -8.9F, 0.25F, 0.0F, 0.0F, -0.18F));
        // Two zero-thickness planes, one with no Z depth and one with no X width, cross on the
        // socket's vertical axis. The pivot at −4.75 sits inside the top ring, which spans −5.0 to
        // −4.4, and the plume's −0.25 Z tilt adds to the socket's −0.18.
        rightSocket.m_171599_("plume", CubeListBuilder.m_171558_()
                        .m_171514_(71, 65).m_171481_(-1.5F, -5.5F, 0.0F, 3.0F, 5.5F, 0.0F)
                        .m_171514_(66, 39).m_171481_(0.0F, -5.5F, -1.5F, 0.0F, 5.5F, 3.0F),
                PartPose.m_171423_(0.0F, -4.75F, 0.0F, 0.0F, 0.0F, -0.25F));
        // Same rings as the right socket with the X offset and Z tilt negated, using separate
        // texture regions.
        PartDefinition leftSocket = head.m_171599_("helmet_socket_l", CubeListBuilder.m_171558_()
                        .m_171514_(93, 86).m_171481_(-0.5F, -0.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(64, 78).m_171481_(-0.875F, -1.0F, -0.875F, 1.75F, 0.6F, 1.75F)
                        .m_171514_(98, 86).m_171481_(-0.5F, -1.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(38, 78).m_171481_(-0.925F, -2.0F, -0.925F, 1.85F, 0.6F, 1.85F)
                        .m_171514_(103, 86).m_171481_(-0.5F, -2.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(47, 78).m_171481_(-0.975F, -3.0F, -0.975F, 1.95F, 0.6F, 1.95F)
                        .m_171514_(108, 86).m_171481_(-0.5F, -3.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(0, 78).m_171481_(-1.025F, -4.0F, -1.025F, 2.05F, 0.6F, 2.05F)
                        .m_171514_(113, 86).m_171481_(-0.5F, -4.4F, -0.5F, 1.0F, 0.4F, 1.0F)
                        .m_171514_(10, 78).m_171481_(-1.075F, -5.0F, -1.075F, 2.15F, 0.6F, 2.15F),
                PartPose.m_171423_(3.0F, -8.9F, 0.25F, 0.0F, 0.0F, 0.18F));
        // Left plume: the right plume's shape with the Z tilt negated.
        leftSocket.m_171599_("plume", CubeListBuilder.m_171558_()
                        .m_171514_(78, 65).m_171481_(-1.5F, -5.5F, 0.0F, 3.0F, 5.5F, 0.0F)
                        .m_171514_(73, 39).m_171481_(0.0F, -5.5F, -1.5F, 0.0F, 5.5F, 3.0F),
                PartPose.m_171423_(0.0F, -4.75F, 0.0F, 0.0F, 0.0F, 0.25F));

        // long feathers: a chain of 16 segments curving outward and down
        PartDefinition rightFeather = head.m_171599_("helmet_feather_r", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-3.85F, -14.6F, 0.25F));
        // Each segment carries its own offset and rotation instead of being nested inside the
        // previous one, so the curve is set entirely by these numbers. The Z angle grows from
        // −0.4268 here to −3.033 at seg15, passing −π/2 at seg9.
        rightFeather.m_171599_("seg0", CubeListBuilder.m_171558_()
                        .m_171514_(72, 78).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0934F, 0.0F, -0.4268F));
        rightFeather.m_171599_("seg1", CubeListBuilder.m_171558_()
                        .m_171514_(77, 78).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(-0.75F, -2.0F, 0.25F, -0.1033F, 0.0F, -0.4428F));
        rightFeather.m_171599_("seg2", CubeListBuilder.m_171558_()
                        .m_171514_(82, 78).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(-1.75F, -3.75F, 0.5F, -0.1142F, 0.0F, -0.4623F));
        rightFeather.m_171599_("seg3", CubeListBuilder.m_171558_()
                        .m_171514_(87, 78).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(-2.75F, -5.75F, 0.75F, -0.1266F, 0.0F, -0.4869F));
        rightFeather.m_171599_("seg4", CubeListBuilder.m_171558_()
                        .m_171514_(92, 78).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(-3.75F, -7.5F, 1.0F, -0.1413F, 0.0F, -0.519F));
        rightFeather.m_171599_("seg5", CubeListBuilder.m_171558_()
                        .m_171514_(97, 78).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(-4.75F, -9.5F, 1.25F, -0.1597F, 0.0F, -0.5635F));
        // From seg6 the segments narrow from 1.5 to 1.25 wide, and the offsets step further
        // outward (−1.25 in X by seg7) as the curve widens.
        rightFeather.m_171599_("seg6", CubeListBuilder.m_171558_()
                        .m_171514_(102, 78).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(-5.75F, -11.25F, 1.5F, -0.1846F, 0.0F, -0.6305F));
        rightFeather.m_171599_("seg7", CubeListBuilder.m_171558_()
                        .m_171514_(107, 78).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(-7.0F, -12.75F, 2.0F, -0.2226F, 0.0F, -0.7466F));
        rightFeather.m_171599_("seg8", CubeListBuilder.m_171558_()
                        .m_171514_(112, 78).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(-8.5F, -14.25F, 2.5F, -0.2891F, 0.0F, -1.0037F));
        // seg9's Z angle of −1.6905 is the first past a quarter turn, so from here the segments
        // point downward. The X angle peaks at seg9 and then eases back toward zero.
        rightFeather.m_171599_("seg9", CubeListBuilder.m_171558_()
                        .m_171514_(117, 78).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(-10.25F, -15.5F, 3.0F, -0.3572F, 0.0F, -1.6905F));
        rightFeather.m_171599_("seg10", CubeListBuilder.m_171558_()
                        .m_171514_(122, 78).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(-12.0F, -15.25F, 3.75F, -0.2484F, 0.0F, -2.4538F));
        rightFeather.m_171599_("seg11", CubeListBuilder.m_171558_()
                        .m_171514_(0, 82).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(-13.5F, -13.75F, 4.25F, -0.1571F, 0.0F, -2.7539F));
        // From seg12 the width drops to 1.0, and the offsets move mostly down (Y rises toward
        // −5.5) while creeping outward.
        rightFeather.m_171599_("seg12", CubeListBuilder.m_171558_()
                        .m_171514_(65, 82).m_171481_(-0.5F, -2.5F, -0.25F, 1.0F, 2.5F, 0.5F),
                PartPose.m_171423_(-14.25F, -11.75F, 4.5F, -0.1115F, 0.0F, -2.8817F));
        rightFeather.m_171599_("seg13", CubeListBuilder.m_171558_()
                        .m_171514_(69, 82).m_171481_(-0.5F, -2.5F, -0.25F, 1.0F, 2.5F, 0.5F),
                PartPose.m_171423_(-14.75F, -9.75F, 4.75F, -0.0844F, 0.0F, -2.9532F));
        rightFeather.m_171599_("seg14", CubeListBuilder.m_171558_()
                        .m_171514_(73, 82).m_171481_(-0.5F, -2.5F, -0.25F, 1.0F, 2.5F, 0.5F),
                PartPose.m_171423_(-15.0F, -7.5F, 5.0F, -0.0662F, 0.0F, -2.9997F));
        // The last segment is 2.0 long instead of 2.5, and its Z angle of −3.033 points it almost
        // straight down.
        rightFeather.m_171599_("seg15", CubeListBuilder.m_171558_()
                        .m_171514_(77, 82).m_171481_(-0.5F, -2.0F, -0.25F, 1.0F, 2.0F, 0.5F),
                PartPose.m_171423_(-15.5F, -5.5F, 5.25F, -0.0529F, 0.0F, -3.033F));
        // Same Y and Z offsets and X angles as the right chain, with the X offsets and Z angles
        // negated, on separate texture regions.
        PartDefinition leftFeather = head.m_171599_("helmet_feather_l", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(3.85F, -14.6F, 0.25F));
        leftFeather.m_171599_("seg0", CubeListBuilder.m_171558_()
                        .m_171514_(5, 82).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0934F, 0.0F, 0.4268F));
        leftFeather.m_171599_("seg1", CubeListBuilder.m_171558_()
                        .m_171514_(10, 82).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(0.75F, -2.0F, 0.25F, -0.1033F, 0.0F, 0.4428F));
        leftFeather.m_171599_("seg2", CubeListBuilder.m_171558_()
                        .m_171514_(15, 82).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(1.75F, -3.75F, 0.5F, -0.1142F, 0.0F, 0.4623F));
        leftFeather.m_171599_("seg3", CubeListBuilder.m_171558_()
                        .m_171514_(20, 82).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(2.75F, -5.75F, 0.75F, -0.1266F, 0.0F, 0.4869F));
        leftFeather.m_171599_("seg4", CubeListBuilder.m_171558_()
                        .m_171514_(25, 82).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(3.75F, -7.5F, 1.0F, -0.1413F, 0.0F, 0.519F));
        leftFeather.m_171599_("seg5", CubeListBuilder.m_171558_()
                        .m_171514_(30, 82).m_171481_(-0.75F, -2.5F, -0.25F, 1.5F, 2.5F, 0.5F),
                PartPose.m_171423_(4.75F, -9.5F, 1.25F, -0.1597F, 0.0F, 0.5635F));
        leftFeather.m_171599_("seg6", CubeListBuilder.m_171558_()
                        .m_171514_(35, 82).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(5.75F, -11.25F, 1.5F, -0.1846F, 0.0F, 0.6305F));
        leftFeather.m_171599_("seg7", CubeListBuilder.m_171558_()
                        .m_171514_(40, 82).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(7.0F, -12.75F, 2.0F, -0.2226F, 0.0F, 0.7466F));
        leftFeather.m_171599_("seg8", CubeListBuilder.m_171558_()
                        .m_171514_(45, 82).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(8.5F, -14.25F, 2.5F, -0.2891F, 0.0F, 1.0037F));
        leftFeather.m_171599_("seg9", CubeListBuilder.m_171558_()
                        .m_171514_(50, 82).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(10.25F, -15.5F, 3.0F, -0.3572F, 0.0F, 1.6905F));
        leftFeather.m_171599_("seg10", CubeListBuilder.m_171558_()
                        .m_171514_(55, 82).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(12.0F, -15.25F, 3.75F, -0.2484F, 0.0F, 2.4538F));
        leftFeather.m_171599_("seg11", CubeListBuilder.m_171558_()
                        .m_171514_(60, 82).m_171481_(-0.625F, -2.5F, -0.25F, 1.25F, 2.5F, 0.5F),
                PartPose.m_171423_(13.5F, -13.75F, 4.25F, -0.1571F, 0.0F, 2.7539F));
        leftFeather.m_171599_("seg12", CubeListBuilder.m_171558_()
                        .m_171514_(81, 82).m_171481_(-0.5F, -2.5F, -0.25F, 1.0F, 2.5F, 0.5F),
                PartPose.m_171423_(14.25F, -11.75F, 4.5F, -0.1115F, 0.0F, 2.8817F));
        leftFeather.m_171599_("seg13", CubeListBuilder.m_171558_()
                        .m_171514_(85, 82).m_171481_(-0.5F, -2.5F, -0.25F, 1.0F, 2.5F, 0.5F),
                PartPose.m_171423_(14.75F, -9.75F, 4.75F, -0.0844F, 0.0F, 2.9532F));
        leftFeather.m_171599_("seg14", CubeListBuilder.m_171558_()
                        .m_171514_(89, 82).m_171481_(-0.5F, -2.5F, -0.25F, 1.0F, 2.5F, 0.5F),
                PartPose.m_171423_(15.0F, -7.5F, 5.0F, -0.0662F, 0.0F, 2.9997F));
        leftFeather.m_171599_("seg15", CubeListBuilder.m_171558_()
                        .m_171514_(93, 82).m_171481_(-0.5F, -2.0F, -0.25F, 1.0F, 2.0F, 0.5F),
                PartPose.m_171423_(15.5F, -5.5F, 5.25F, -0.0529F, 0.0F, 3.033F));
        // A full 8 × 8 × 8 head box inflated by 0.6 on every side, spanning −4.6 to 4.6 across.
        // Its texture region from (0, 0) unfolds to 32 × 16.
        head.m_171599_("helmet_cord", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F,
                                new CubeDeformation(0.6F, 0.6F, 0.6F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Added with no cubes and no decor row only so a part of this name exists in the tree;
        // render always hides it.
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The body is empty; every chest piece hangs on it as a child.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The first box is 8 × 12 × 4, inflated 1 on X and Z and 0.75 on Y, so it spans −5 to 5,
        // −0.75 to 12.75 and −3 to 3. The rest are plates on the front and back, plus a wide band
        // from y 8.25 to 10.5 whose faces the skirt panels hang from.
        body.m_171599_("chest_torso", CubeListBuilder.m_171558_()
                        .m_171514_(33, 0).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F,
                                new CubeDeformation(1.0F, 0.75F, 1.0F))
                        .m_171514_(0, 72).m_171481_(-4.25F, 0.75F, -3.5F, 4.0F, 4.0F, 0.5F)
                        .m_171514_(10, 72).m_171481_(0.25F, 0.75F, -3.5F, 4.0F, 4.0F, 0.5F)
                        .m_171514_(85, 65).m_171481_(-1.0F, 0.0F, -3.25F, 2.0F, 5.75F, 0.25F)
                        .m_171514_(20, 72).m_171481_(-1.75F, 5.0F, -3.75F, 3.5F, 3.75F, 0.75F)
                        .m_171514_(0, 29).m_171481_(-5.25F, 8.25F, -3.25F, 10.5F, 2.25F, 6.5F)
                        .m_171514_(26, 65).m_171481_(-2.5F, 0.75F, 3.0F, 5.0F, 5.0F, 0.5F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // skirt panels all hang from the same waist line
        body.m_171599_("chest_skirt_fr", CubeListBuilder.m_171558_()
                .m_171514_(60, 17).m_171481_(-2.625F, 0.0F, -0.5F, 5.25F, 8.75F, 0.5F),
                PartPose.m_171419_(-2.625F, 9.75F, -3.25F));
        // Like the right front panel, plus a narrow strip standing 0.25 further forward.
        body.m_171599_("chest_skirt_fl", CubeListBuilder.m_171558_()
                        .m_171514_(73, 17).m_171481_(-2.625F, 0.0F, -0.5F, 5.25F, 8.75F, 0.5F)
                        .m_171514_(112, 17).m_171481_(-1.125F, -0.5F, -0.75F, 1.5F, 9.75F, 0.25F),
                PartPose.m_171419_(2.625F, 9.75F, -3.25F));
        // Sits 0.5 further forward than the front panels (z −3.75) and is 10 long against their
        // 8.75, so it covers the gap where the two front panels meet.
        body.m_171599_("chest_apron", CubeListBuilder.m_171558_()
                .m_171514_(0, 17).m_171481_(-1.5F, 0.0F, -0.5F, 3.0F, 10.0F, 0.5F)
                .m_171514_(8, 17).m_171481_(-0.5F, -0.25F, -0.75F, 1.0F, 10.25F, 0.25F),
                PartPose.m_171419_(0.0F, 9.75F, -3.75F));
        // The pivot is on the band's back face (z 3.25), and the box runs from z 0 to 0.5 behind
        // it. Because every panel's box starts at y 0 below the pivot, rotation swings it from its
        // top edge.
        body.m_171599_("chest_skirt_br", CubeListBuilder.m_171558_()
                .m_171514_(86, 17).m_171481_(-2.625F, 0.0F, 0.0F, 5.25F, 8.75F, 0.5F),
                PartPose.m_171419_(-2.625F, 9.75F, 3.25F));
        body.m_171599_("chest_skirt_bl", CubeListBuilder.m_171558_()
                        .m_171514_(99, 17).m_171481_(-2.625F, 0.0F, 0.0F, 5.25F, 8.75F, 0.5F),
                PartPose.m_171419_(2.625F, 9.75F, 3.25F));
        // The side pivots sit on the band's side faces at x ±5.25. Each box is 0.5 thick outward
        // and 7 deep, covering z −3.5 to 3.5.
        body.m_171599_("chest_skirt_sr", CubeListBuilder.m_171558_()
                .m_171514_(58, 0).m_171481_(-0.5F, 0.0F, -3.5F, 0.5F, 8.5F, 7.0F),
                PartPose.m_171419_(-5.25F, 9.75F, 0.0F));
        body.m_171599_("chest_skirt_sl", CubeListBuilder.m_171558_()
                .m_171514_(74, 0).m_171481_(0.0F, 0.0F, -3.5F, 0.5F, 8.5F, 7.0F),
                PartPose.m_171419_(5.25F, 9.75F, 0.0F));

        // arms carry the chest sleeves and pauldrons plus the leggings' bracers
        PartDefinition rightArm = root.m_171599_("right_arm", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        // The box spans x −3 to 1 and y −2 to 8.75 in arm space, inflated 0.75 sideways and 0.5
        // vertically, enclosing the right arm.
        rightArm.m_171599_("chest_sleeve_r", CubeListBuilder.m_171558_()
                        .m_171514_(90, 0).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 10.75F, 4.0F,
                                new CubeDeformation(0.75F, 0.5F, 0.75F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // An empty pivot grouping the shoulder pieces, so they sit 2.5 above and 1 outside the arm
        // pivot together.
        PartDefinition chestPauldronRight = rightArm.m_171599_("chest_pauldron_r", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-1.0F, -2.5F, 0.0F));
        // The three stacked plates tilt progressively on Z (−0.32, −0.62, −0.88), each lower and
        // further out than the last.
        chestPauldronRight.m_171599_("lame1", CubeListBuilder.m_171558_()
                        .m_171514_(80, 39).m_171481_(-4.25F, -1.25F, -3.25F, 5.5F, 1.25F, 6.5F),
                PartPose.m_171423_(0.5F, 0.0F, 0.0F, 0.0F, 0.0F, -0.32F));
        chestPauldronRight.m_171599_("lame2", CubeListBuilder.m_171558_()
                        .m_171514_(35, 29).m_171481_(-3.25F, 0.0F, -3.5F, 4.5F, 1.75F, 7.0F),
                PartPose.m_171423_(-1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -0.62F));
        PartDefinition lame3Right = chestPauldronRight.m_171599_("lame3", CubeListBuilder.m_171558_()
                        .m_171514_(12, 17).m_171481_(-3.0F, 0.0F, -3.75F, 3.75F, 2.0F, 7.5F),
                PartPose.m_171423_(-2.5F, 2.2F, 0.0F, 0.0F, 0.0F, -0.88F));
        // The +0.88 Z angle cancels lame3's −0.88, so this zero-width plane hangs upright relative
        // to the pauldron.
        lame3Right.m_171599_("fringe", CubeListBuilder.m_171558_()
                        .m_171514_(34, 39).m_171481_(0.0F, 0.0F, -3.75F, 0.0F, 1.5F, 7.5F),
                PartPose.m_171423_(-3.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.88F));
        // Turned 0.5 about Y and tilted slightly on X and Z as one group; its horns child adds a
        // 0.75 X tilt on top.
        PartDefinition loongRight = chestPauldronRight.m_171599_("loong", CubeListBuilder.m_171558_()
                        .m_171514_(0, 65).m_171481_(-1.5F, -2.75F, -1.5F, 3.0F, 2.75F, 3.0F)
                        .m_171514_(30, 72).m_171481_(-1.0F, -2.0F, -3.25F, 2.0F, 1.5F, 1.75F)
                        .m_171514_(52, 86).m_171481_(-0.875F, -0.5F, -3.0F, 1.75F, 0.5F, 1.5F)
                        .m_171514_(39, 72).m_171481_(-2.0F, -4.25F, 1.25F, 4.0F, 3.75F, 0.0F),
                PartPose.m_171423_(-1.0F, -1.0F, -0.25F, 0.05F, 0.5F, -0.15F));
        loongRight.m_171599_("horns", CubeListBuilder.m_171558_()
                        .m_171514_(97, 82).m_171481_(-1.375F, -2.5F, -0.25F, 0.5F, 2.5F, 0.5F)
                        .m_171514_(100, 82).m_171481_(0.875F, -2.5F, -0.25F, 0.5F, 2.5F, 0.5F),
                PartPose.m_171423_(0.0F, -2.5F, 0.25F, 0.75F, 0.0F, 0.0F));
        // A thin hanging box at the pauldron's front edge (z −3.6), with no rotation.
        chestPauldronRight.m_171599_("tassel", CubeListBuilder.m_171558_()
                        .m_171514_(95, 72).m_171481_(-0.375F, 0.0F, -0.375F, 0.75F, 2.75F, 0.75F),
                PartPose.m_171419_(-2.25F, 1.5F, -3.6F));
        // Banded boxes inflated only sideways (Y deformation 0), so their heights stay exact:
        // 2.0–3.5, 3.5–7.75 and 7.75–9.0. The 5.0–6.0 band sits inside the main one but is
        // inflated 1.0 against 0.9, so it stands proud. The last box is a fin outside the arm at x
        // −5.25.
        PartDefinition legsBracerRight = rightArm.m_171599_("legs_bracer_r", CubeListBuilder.m_171558_()
                .m_171514_(83, 29).m_171488_(-3.0F, 3.5F, -2.0F, 4.0F, 4.25F, 4.0F, new CubeDeformation(0.9F, 0.0F, 0.9F))
                .m_171514_(91, 65).m_171488_(-3.0F, 5.0F, -2.0F, 4.0F, 1.0F, 4.0F, new CubeDeformation(1.0F, 0.0F, 1.0F))
                .m_171514_(105, 49).m_171488_(-3.0F, 2.0F, -2.0F, 4.0F, 1.5F, 4.0F, new CubeDeformation(0.95F, 0.0F, 0.95F))
                .m_171514_(0, 58).m_171488_(-3.0F, 7.75F, -2.0F, 4.0F, 1.25F, 4.0F, new CubeDeformation(1.0F, 0.0F, 1.0F))
                .m_171514_(49, 65).m_171481_(-5.25F, 1.25F, -1.75F, 1.5F, 2.5F, 3.5F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // A zero-thickness plane rising from the fin, tilted −0.3 on Z.
        legsBracerRight.m_171599_("spikes", CubeListBuilder.m_171558_()
                        .m_171514_(51, 49).m_171481_(0.0F, -3.0F, -2.0F, 0.0F, 3.0F, 4.0F),
                PartPose.m_171423_(-4.75F, 1.5F, 0.25F, 0.0F, 0.0F, -0.3F));

        PartDefinition leftArm = root.m_171599_("left_arm", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The box spans x −1 to 3, the left arm's side of the pivot, with the same inflation as
        // the right sleeve.
        leftArm.m_171599_("chest_sleeve_l", CubeListBuilder.m_171558_()
                        .m_171514_(107, 0).m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 10.75F, 4.0F,
                                new CubeDeformation(0.75F, 0.5F, 0.75F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The left shoulder group repeats the right one with X offsets and Z and Y angles negated.
        PartDefinition chestPauldronLeft = leftArm.m_171599_("chest_pauldron_l", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(1.0F, -2.5F, 0.0F));
        chestPauldronLeft.m_171599_("lame1", CubeListBuilder.m_171558_()
                        .m_171514_(0, 49).m_171481_(-1.25F, -1.25F, -3.25F, 5.5F, 1.25F, 6.5F),
                PartPose.m_171423_(-0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.32F));
        chestPauldronLeft.m_171599_("lame2", CubeListBuilder.m_171558_()
                        .m_171514_(59, 29).m_171481_(-1.25F, 0.0F, -3.5F, 4.5F, 1.75F, 7.0F),
                PartPose.m_171423_(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, 0.62F));
        PartDefinition lame3Left = chestPauldronLeft.m_171599_("lame3", CubeListBuilder.m_171558_()
                        .m_171514_(36, 17).m_171481_(-0.75F, 0.0F, -3.75F, 3.75F, 2.0F, 7.5F),
                PartPose.m_171423_(2.5F, 2.2F, 0.0F, 0.0F, 0.0F, 0.88F));
        // −0.88 cancels lame3's +0.88, as on the right side.
        lame3Left.m_171599_("fringe", CubeListBuilder.m_171558_()
                        .m_171514_(50, 39).m_171481_(0.0F, 0.0F, -3.75F, 0.0F, 1.5F, 7.5F),
                PartPose.m_171423_(3.0F, 2.0F, 0.0F, 0.0F, 0.0F, -0.88F));
        PartDefinition loongLeft = chestPauldronLeft.m_171599_("loong", CubeListBuilder.m_171558_()
                        .m_171514_(13, 65).m_171481_(-1.5F, -2.75F, -1.5F, 3.0F, 2.75F, 3.0F)
                        .m_171514_(48, 72).m_171481_(-1.0F, -2.0F, -3.25F, 2.0F, 1.5F, 1.75F)
                        .m_171514_(60, 86).m_171481_(-0.875F, -0.5F, -3.0F, 1.75F, 0.5F, 1.5F)
                        .m_171514_(57, 72).m_171481_(-2.0F, -4.25F, 1.25F, 4.0F, 3.75F, 0.0F),
                PartPose.m_171423_(1.0F, -1.0F, -0.25F, 0.05F, -0.5F, 0.15F));
        // The two horn boxes are listed in the opposite order to the right side's, but occupy the
        // same positions.
        loongLeft.m_171599_("horns", CubeListBuilder.m_171558_()
                        .m_171514_(103, 82).m_171481_(0.875F, -2.5F, -0.25F, 0.5F, 2.5F, 0.5F)
                        .m_171514_(106, 82).m_171481_(-1.375F, -2.5F, -0.25F, 0.5F, 2.5F, 0.5F),
                PartPose.m_171423_(0.0F, -2.5F, 0.25F, 0.75F, 0.0F, 0.0F));
        chestPauldronLeft.m_171599_("tassel", CubeListBuilder.m_171558_()
                        .m_171514_(99, 72).m_171481_(-0.375F, 0.0F, -0.375F, 0.75F, 2.75F, 0.75F),
                PartPose.m_171419_(2.25F, 1.5F, -3.6F));
        // Same bands as the right bracer shifted to x −1..3, with the fin on the outer side at x
        // 3.75.
        PartDefinition legsBracerLeft = leftArm.m_171599_("legs_bracer_l", CubeListBuilder.m_171558_()
                .m_171514_(100, 29).m_171488_(-1.0F, 3.5F, -2.0F, 4.0F, 4.25F, 4.0F, new CubeDeformation(0.9F, 0.0F, 0.9F))
                .m_171514_(108, 65).m_171488_(-1.0F, 5.0F, -2.0F, 4.0F, 1.0F, 4.0F, new CubeDeformation(1.0F, 0.0F, 1.0F))
                .m_171514_(17, 58).m_171488_(-1.0F, 2.0F, -2.0F, 4.0F, 1.5F, 4.0F, new CubeDeformation(0.95F, 0.0F, 0.95F))
                .m_171514_(34, 58).m_171488_(-1.0F, 7.75F, -2.0F, 4.0F, 1.25F, 4.0F, new CubeDeformation(1.0F, 0.0F, 1.0F))
                .m_171514_(60, 65).m_171481_(3.75F, 1.25F, -1.75F, 1.5F, 2.5F, 3.5F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        legsBracerLeft.m_171599_("spikes", CubeListBuilder.m_171558_()
                        .m_171514_(60, 49).m_171481_(0.0F, -3.0F, -2.0F, 0.0F, 3.0F, 4.0F),
                PartPose.m_171423_(4.75F, 1.5F, 0.25F, 0.0F, 0.0F, 0.3F));

        // Right leg pivot at (−1.9, 12, 0). The greave's boxes are placed relative to it.
        PartDefinition rightLeg = root.m_171599_("right_leg", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // Bands at y 5.75–7.05 and 9.75–11.0 are inflated 1.05 sideways, clasping a 6.5–10.75 box
        // inflated 0.8 sideways and 0.25 vertically. There is also a front plate at z −3.15 and
        // two small studs on the outer side at x −3.55.
        PartDefinition bootsGreaveRight = rightLeg.m_171599_("boots_greave_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 39).m_171488_(-2.0F, 6.5F, -2.0F, 4.0F, 4.25F, 4.0F, new CubeDeformation(0.8F, 0.25F, 0.8F))
                .m_171514_(51, 58).m_171488_(-2.0F, 5.75F, -2.0F, 4.0F, 1.3F, 4.0F, new CubeDeformation(1.05F, 0.0F, 1.05F))
                .m_171514_(74, 72).m_171481_(-1.5F, 7.25F, -3.15F, 3.0F, 3.25F, 0.5F)
                .m_171514_(68, 58).m_171488_(-2.0F, 9.75F, -2.0F, 4.0F, 1.25F, 4.0F, new CubeDeformation(1.05F, 0.0F, 1.05F))
                .m_171514_(109, 82).m_171481_(-3.55F, 7.0F, -1.0F, 0.5F, 2.25F, 0.5F)
                .m_171514_(112, 82).m_171481_(-3.55F, 7.0F, 0.5F, 0.5F, 2.0F, 0.5F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // Flares sit at y 10.25 on the front, back and outer faces, each tilted 0.45 about the
        // axis along its face. The inner face, toward the other leg, has none.
        bootsGreaveRight.m_171599_("flare_f", CubeListBuilder.m_171558_()
                        .m_171514_(0, 86).m_171481_(-2.75F, 0.0F, -0.5F, 5.5F, 1.5F, 0.5F),
                PartPose.m_171423_(0.0F, 10.25F, -3.0F, -0.45F, 0.0F, 0.0F));
        bootsGreaveRight.m_171599_("flare_b", CubeListBuilder.m_171558_()
                        .m_171514_(13, 86).m_171481_(-2.75F, 0.0F, 0.0F, 5.5F, 1.5F, 0.5F),
                PartPose.m_171423_(0.0F, 10.25F, 3.0F, 0.45F, 0.0F, 0.0F));
        bootsGreaveRight.m_171599_("flare_o", CubeListBuilder.m_171558_()
                        .m_171514_(25, 49).m_171481_(-0.5F, 0.0F, -2.75F, 0.5F, 1.5F, 5.5F),
                PartPose.m_171423_(-3.0F, 10.25F, 0.0F, 0.0F, 0.0F, 0.45F));
        // A small rod on the outer side, tilted 0.6 on Z.
        bootsGreaveRight.m_171599_("claw", CubeListBuilder.m_171558_()
                        .m_171514_(118, 86).m_171481_(-0.25F, 0.0F, -0.25F, 0.5F, 1.25F, 0.5F),
                PartPose.m_171423_(-3.3F, 10.5F, -1.6F, 0.0F, 0.0F, 0.6F));
        PartDefinition leftLeg = root.m_171599_("left_leg", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // The right greave with the studs, outer flare and claw moved to the +X side and their
        // angles negated.
        PartDefinition bootsGreaveLeft = leftLeg.m_171599_("boots_greave_l", CubeListBuilder.m_171558_()
                .m_171514_(17, 39).m_171488_(-2.0F, 6.5F, -2.0F, 4.0F, 4.25F, 4.0F, new CubeDeformation(0.8F, 0.25F, 0.8F))
                .m_171514_(85, 58).m_171488_(-2.0F, 5.75F, -2.0F, 4.0F, 1.3F, 4.0F, new CubeDeformation(1.05F, 0.0F, 1.05F))
                .m_171514_(82, 72).m_171481_(-1.5F, 7.25F, -3.15F, 3.0F, 3.25F, 0.5F)
                .m_171514_(102, 58).m_171488_(-2.0F, 9.75F, -2.0F, 4.0F, 1.25F, 4.0F, new CubeDeformation(1.05F, 0.0F, 1.05F))
                .m_171514_(115, 82).m_171481_(3.05F, 7.0F, -1.0F, 0.5F, 2.25F, 0.5F)
                .m_171514_(118, 82).m_171481_(3.05F, 7.0F, 0.5F, 0.5F, 2.0F, 0.5F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        bootsGreaveLeft.m_171599_("flare_f", CubeListBuilder.m_171558_()
                        .m_171514_(26, 86).m_171481_(-2.75F, 0.0F, -0.5F, 5.5F, 1.5F, 0.5F),
                PartPose.m_171423_(0.0F, 10.25F, -3.0F, -0.45F, 0.0F, 0.0F));
        bootsGreaveLeft.m_171599_("flare_b", CubeListBuilder.m_171558_()
                        .m_171514_(39, 86).m_171481_(-2.75F, 0.0F, 0.0F, 5.5F, 1.5F, 0.5F),
                PartPose.m_171423_(0.0F, 10.25F, 3.0F, 0.45F, 0.0F, 0.0F));
        bootsGreaveLeft.m_171599_("flare_o", CubeListBuilder.m_171558_()
                        .m_171514_(38, 49).m_171481_(0.0F, 0.0F, -2.75F, 0.5F, 1.5F, 5.5F),
                PartPose.m_171423_(3.0F, 10.25F, 0.0F, 0.0F, 0.0F, -0.45F));
        bootsGreaveLeft.m_171599_("claw", CubeListBuilder.m_171558_()
                        .m_171514_(121, 86).m_171481_(-0.25F, 0.0F, -0.25F, 0.5F, 1.25F, 0.5F),
                PartPose.m_171423_(3.3F, 10.5F, -1.6F, 0.0F, 0.0F, -0.6F));
        // Wraps the mesh with the texture size, which every offset above was laid out against.
        return LayerDefinition.m_171565_(mesh, TEX_W, TEX_H);
    }
}
