/*
 * Builds the box-model part tree for the NonWhiteEntity boss and poses it each frame. createLayer
 * assembles the mesh through small helpers for antennae, spikes, arms, blades and legs. The
 * constructor then resolves the baked parts by the same names. Each frame, m_6973_ runs three
 * stages in order: it first runs m_233569_ on every part, then applies the action animation and
 * the walk layer, and last adds secondary motion to hair, prayer beads, robe and gourd, computed
 * from the pitch the earlier stages left behind. The form value picks which of the two blade B
 * parts is shown.
 */
package com.elneren.wukong.client.boss.nonwhite;

import com.elneren.wukong.boss.nonwhite.NonWhiteEntity;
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

/**
 * Box model of the Non-White boss: a forward-leaning robed torso, long hair,
 * antennae and head spikes, spiked arms and a pronged sword in the right hand.
 *
 * <p>The two sword forms are hard-toggled: {@code blade_b_joined} (hanging off
 * blade A) in the normal form, {@code blade_b_split} (in the left hand) in the
 * poison form.
 */
public class NonWhiteModel extends HierarchicalModel<NonWhiteEntity> {

    /**
     * Layer key built from namespace wukong, path non_white and layer name main.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "non_white"), "main");

    // ----------------------------------------------------------- shared poses

    /** Forward lean of the body. */
    static final float BODY_LEAN = 0.12f;
    /** Extra lean of the chest over the body. */
    static final float CHEST_LEAN = 0.10f;
    /** Head tilt at rest. */
    static final float HEAD_TILT = -0.16f;
    /** Upper-arm angle at rest. */
    static final float ARM_REST = -0.20f;
    /** Forearm bend at rest. */
    static final float FORE_REST = -0.60f;
    /** Blade angle relative to the hand. */
    static final float BLADE_REST = (float) (Math.PI / 2);

    // ------------------------------------------------------------------ parts

    private final ModelPart root;
    /**
     * Empty group carrying the whole figure, offset 5.3 down in createLayer; body and both thighs
     * hang from it, so moving it moves everything.
     */
    public final ModelPart whole;
    /**
     * Torso chain: chest is a child of body and head sits under an unstored neck, so each inherits
     * the rotations above it.
     */
    public final ModelPart body, chest, head;

    /**
     * Only m_6973_ moves these, adding pitch and sway on top of whatever the animation set.
     */
    private final ModelPart hairBack, hairLeft, hairRight, goatee;
    private final ModelPart mala;
    /**
     * Robe hem pieces, all children of body; m_6973_ counters body pitch on them so they hang
     * rather than tilt with the torso.
     */
    private final ModelPart tasset, clothLeft, clothRight, clothBack;
    private final ModelPart gourd;

    /**
     * Hands are stored directly because the forearms between arm and hand are not kept as fields.
     */
    public final ModelPart rightArm, leftArm;
    public final ModelPart rightHand, leftHand;
    /**
     * Child of rightHand, so it follows every rotation of the right arm chain.
     */
    public final ModelPart bladeA;
    /** Blade B for the joined form (hangs off blade A, anti-parallel). */
    public final ModelPart bladeBJoined;
    /** Blade B for the split poison form (held in the left hand). */
    public final ModelPart bladeBSplit;
    /**
     * Children of whole rather than body, so the body lean never tilts the legs; the robe code
     * reads their pitch as stride.
     */
    public final ModelPart rightThigh, leftThigh;

    /**
     * Expects a root baked from createLayer's definition; each name looked up here must exist
     * there with the same parent nesting.
     */
    public NonWhiteModel(ModelPart root) {
        this.root = root;
        // Every lookup walks down from its parent, mirroring the tree built in createLayer.
        this.whole = root.m_171324_("whole");

        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        ModelPart neck = chest.m_171324_("neck");
        this.head = neck.m_171324_("head");

        this.hairBack = head.m_171324_("hair_back");
        this.hairLeft = head.m_171324_("hair_left");
        this.hairRight = head.m_171324_("hair_right");
        this.goatee = head.m_171324_("goatee");
        this.mala = chest.m_171324_("mala");

        this.tasset = body.m_171324_("tasset");
        this.clothLeft = body.m_171324_("cloth_left");
        this.clothRight = body.m_171324_("cloth_right");
        this.clothBack = body.m_171324_("cloth_back");
        this.gourd = body.m_171324_("gourd");

        this.rightArm = chest.m_171324_("right_arm");
        this.leftArm = chest.m_171324_("left_arm");
        // Forearms are looked up only to reach the hands.
        this.rightHand = rightArm.m_171324_("right_forearm").m_171324_("right_hand");
        this.leftHand = leftArm.m_171324_("left_forearm").m_171324_("left_hand");
        this.bladeA = rightHand.m_171324_("blade_a");
        // Found through bladeA, matching where createLayer attached it.
        this.bladeBJoined = bladeA.m_171324_("blade_b_joined");
        // Found through leftHand, since only the mirrored arm receives this part.
        this.bladeBSplit = leftHand.m_171324_("blade_b_split");

        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");
    }

    // --------------------------------------------------------------- mesh def

    public static LayerDefinition createLayer() {
        // Texture size for every box below is fixed at 128 by 128 when the definition is returned.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The library's f_171458_ deformation, reused on boxes that need no custom grow or shrink.
        CubeDeformation pad = CubeDeformation.f_171458_;

        // Holds no cubes; it only carries the 5.3 downward offset shared by the whole figure.
        PartDefinition whole = root.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0f, 5.3f, 0.0f));

        // ---- body (robed torso) ----
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171488_(-5.0f, -6.0f, -3.0f, 10.0f, 6.0f, 6.0f, new CubeDeformation(0.1f)) // robe
                        .m_171514_(82, 0).m_171488_(-5.5f, -1.5f, -3.5f, 11.0f, 3.0f, 7.0f, new CubeDeformation(0.05f)) // sash
                        .m_171514_(82, 10).m_171488_(-3.0f, -2.3f, -4.3f, 6.0f, 5.0f, 1.0f, new CubeDeformation(0.0f, 0.0f, -0.1f)), // front plaque
                PartPose.m_171423_(0.0f, 0.0f, 0.0f, BODY_LEAN, 0.0f, 0.0f));

        // gourd hanging at the side
        body.m_171599_("gourd",
                CubeListBuilder.m_171558_().m_171514_(102, 16).m_171488_(-1.5f, 0.0f, -1.5f, 3.0f, 4.0f, 3.0f, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(-5.9f, 1.0f, -1.0f, -0.12f, 0.0f, 0.06f));
        // robe hem: front tasset, two side flaps and a back cloth
        body.m_171599_("tasset",
                CubeListBuilder.m_171558_().m_171514_(80, 18).m_171488_(-3.5f, 0.0f, -0.5f, 7.0f, 9.0f, 1.0f, pad),
                PartPose.m_171423_(0.0f, 1.4f, -3.7f, -0.16f, 0.0f, 0.0f));
        // Side flaps splay outward by a yaw of 0.55, with a slight roll.
        body.m_171599_("cloth_right",
                CubeListBuilder.m_171558_().m_171514_(108, 24).m_171488_(-2.0f, 0.0f, -0.5f, 4.0f, 12.0f, 1.0f, pad),
                PartPose.m_171423_(-4.6f, 1.3f, -2.4f, -0.14f, 0.55f, 0.06f));
        // Copies cloth_right's box and texture offset but calls m_171480_() and negates x, yaw and
        // roll; the mala strands, side hair and cheek plates repeat this pattern.
        body.m_171599_("cloth_left",
                CubeListBuilder.m_171558_().m_171514_(108, 24).m_171480_().m_171488_(-2.0f, 0.0f, -0.5f, 4.0f, 12.0f, 1.0f, pad),
                PartPose.m_171423_(4.6f, 1.3f, -2.4f, -0.14f, -0.55f, -0.06f));
        // Longest hem piece at 14 high, hanging just behind the body at z 3.7.
        body.m_171599_("cloth_back",
                CubeListBuilder.m_171558_().m_171514_(20, 44).m_171488_(-4.5f, 0.0f, -0.5f, 9.0f, 14.0f, 1.0f, pad),
                PartPose.m_171423_(0.0f, 1.2f, 3.7f, -0.06f, 0.0f, 0.0f));

        // ---- chest ----
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_().m_171514_(44, 0).m_171488_(-6.0f, -8.0f, -3.5f, 12.0f, 8.0f, 7.0f, pad),
                PartPose.m_171423_(0.0f, -6.0f, 0.0f, CHEST_LEAN, 0.0f, 0.0f));
        // Empty group so that one pitch change in m_6973_ swings both strands and the tassel
        // together.
        PartDefinition mala = chest.m_171599_("mala", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0f, -7.9f, -3.6f)); // prayer beads hanging at the front of the chest
        mala.m_171599_("mala_right", // strand leans outward
                CubeListBuilder.m_171558_().m_171514_(114, 10).m_171488_(-0.5f, 0.0f, -0.5f, 1.0f, 7.0f, 1.0f, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(-2.0f, 0.0f, 0.0f, -0.04f, 0.0f, -0.27f));
        // Mirror of mala_right: x and roll are negated.
        mala.m_171599_("mala_left",
                CubeListBuilder.m_171558_().m_171514_(114, 10).m_171480_().m_171488_(-0.5f, 0.0f, -0.5f, 1.0f, 7.0f, 1.0f, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(2.0f, 0.0f, 0.0f, -0.04f, 0.0f, 0.27f));
        // Placed at y 6.6, near the bottom of the 7-long strands.
        mala.m_171599_("mala_tassel", // tassel at the bottom of the strands
                CubeListBuilder.m_171558_().m_171514_(122, 5).m_171488_(-0.5f, 0.0f, -0.5f, 1.0f, 2.0f, 1.0f, new CubeDeformation(-0.05f)),
                PartPose.m_171419_(0.0f, 6.6f, -0.15f));

        // Head is attached to the neck, not the chest, so neck placement sets where the head
        // pivots.
        PartDefinition neck = chest.m_171599_("neck",
                CubeListBuilder.m_171558_().m_171514_(64, 16).m_171488_(-2.0f, -2.5f, -2.0f, 4.0f, 3.0f, 4.0f, new CubeDeformation(0.1f)),
                PartPose.m_171419_(0.0f, -8.0f, -0.6f)); // pulled back so the throat hides under the jaw

        // ---- head: faces -Z natively ----
        PartDefinition head = neck.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-3.5f, -8.0f, -3.5f, 7.0f, 8.0f, 7.0f, pad)
                        // eye band
                        .m_171514_(80, 16).m_171488_(-3.5f, -5.1f, -4.0f, 7.0f, 1.0f, 1.0f, new CubeDeformation(0.05f, 0.1f, -0.1f))
                        // nose and the two side plates
                        .m_171514_(96, 10).m_171488_(-1.0f, -4.3f, -4.4f, 2.0f, 2.0f, 1.0f, new CubeDeformation(-0.28f, 0.0f, -0.05f))
                        .m_171514_(102, 10).m_171488_(-4.3f, -4.9f, -1.0f, 1.0f, 2.0f, 2.0f, new CubeDeformation(-0.1f))
                        .m_171514_(102, 10).m_171480_().m_171488_(3.3f, -4.9f, -1.0f, 1.0f, 2.0f, 2.0f, new CubeDeformation(-0.1f)),
                PartPose.m_171423_(0.0f, -2.2f, -0.2f, HEAD_TILT, 0.0f, 0.0f));
        // Pitched 0.25 forward at the chin; m_6973_ counters head pitch on it at a factor of 0.7.
        head.m_171599_("goatee",
                CubeListBuilder.m_171558_().m_171514_(108, 10).m_171488_(-1.0f, 0.0f, -0.5f, 2.0f, 2.0f, 1.0f, new CubeDeformation(-0.15f)),
                PartPose.m_171423_(0.0f, -0.3f, -3.1f, 0.25f, 0.0f, 0.0f));
        // long hair at the back and sides
        head.m_171599_("hair_back",
                CubeListBuilder.m_171558_().m_171514_(28, 0).m_171488_(-3.5f, 0.0f, -0.5f, 7.0f, 13.0f, 1.0f, new CubeDeformation(0.05f, 0.0f, 0.0f)),
                PartPose.m_171423_(0.0f, -5.6f, 3.4f, 0.12f, 0.0f, 0.0f));
        // Side strands are 11 long, shorter than the 13-long back sheet.
        head.m_171599_("hair_right", // strand leans outward
                CubeListBuilder.m_171558_().m_171514_(96, 16).m_171488_(-0.5f, 0.0f, -1.0f, 1.0f, 11.0f, 2.0f, new CubeDeformation(-0.05f, 0.0f, -0.2f)),
                PartPose.m_171423_(-3.3f, -4.6f, -0.4f, -0.22f, 0.0f, 0.12f));
        head.m_171599_("hair_left",
                CubeListBuilder.m_171558_().m_171514_(96, 16).m_171480_().m_171488_(-0.5f, 0.0f, -1.0f, 1.0f, 11.0f, 2.0f, new CubeDeformation(-0.05f, 0.0f, -0.2f)),
                PartPose.m_171423_(3.3f, -4.6f, -0.4f, -0.22f, 0.0f, -0.12f));

        // antennae
        antenna(head, "antenna_right", -1.4f, -0.30f);
        // Right and left antennae differ only in the sign of x and lean.
        antenna(head, "antenna_left", 1.4f, 0.30f);

        // head spikes: two at the temples, two swept back, two at the cheeks
        spike(head, "spike_temple_r", -3.2f, -6.2f, -0.8f, -0.35f, 0.0f, -1.05f, true);
        // Every head spike passes small = true, so each uses the 4-long box.
        spike(head, "spike_temple_l", 3.2f, -6.2f, -0.8f, -0.35f, 0.0f, 1.05f, true);
        spike(head, "spike_back_r", -2.2f, -7.2f, 2.2f, -0.9f, 0.0f, -0.55f, true);
        spike(head, "spike_back_l", 2.2f, -7.2f, 2.2f, -0.9f, 0.0f, 0.55f, true);
        spike(head, "spike_cheek_r", -2.6f, -1.4f, -2.8f, 0.35f, 0.0f, -2.55f, true);
        spike(head, "spike_cheek_l", 2.6f, -1.4f, -2.8f, 0.35f, 0.0f, 2.55f, true);

        // ---- arms ----
        arm(chest, "right", -1.0f);
        // Side 1.0 gives the mirrored left arm; side -1.0 gives the right.
        arm(chest, "left", 1.0f);

        // ---- legs ----
        leg(whole, "right", -1.0f);
        // Legs attach to whole, with the same side convention as the arms.
        leg(whole, "left", 1.0f);

        // Texture offsets used above must lie within this 128 by 128 sheet.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * The shaft box extends 9 upward from its pivot; the tip is attached at -8.8 along it and
     * takes 0.6 of the shaft's lean, so the curve grows along its length (lean 0.30 gives a tip
     * roll of 0.18).
     */
    private static void antenna(PartDefinition head, String name, float x, float lean) {
        PartDefinition a = head.m_171599_(name, CubeListBuilder.m_171558_()
                        .m_171514_(118, 0).m_171488_(-0.5f, -9.0f, -0.5f, 1.0f, 9.0f, 1.0f, new CubeDeformation(-0.32f, 0.0f, -0.32f)),
                PartPose.m_171423_(x, -7.4f, -0.6f, -0.32f, 0.0f, lean));
        // Child of the shaft, so it carries the shaft's rotation plus its own -0.55 pitch.
        a.m_171599_(name + "_tip", CubeListBuilder.m_171558_()
                        .m_171514_(122, 0).m_171488_(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, new CubeDeformation(-0.36f, 0.0f, -0.36f)),
                PartPose.m_171423_(0.0f, -8.8f, 0.0f, -0.55f, 0.0f, lean * 0.6f));
    }

    /**
     * Each spike box rises from its pivot toward negative y, so the rotation alone sets where it
     * points; small picks a 4-long box at texture u 122, otherwise a 6-long box at u 118, the same
     * offsets as the antenna tip and shaft.
     */
    private static void spike(PartDefinition parent, String name, float x, float y, float z,
                              float rx, float ry, float rz, boolean small) {
        parent.m_171599_(name, CubeListBuilder.m_171558_()
                        .m_171514_(small ? 122 : 118, 0)
                        .m_171488_(-0.5f, small ? -4.0f : -6.0f, -0.5f, 1.0f, small ? 4.0f : 6.0f, 1.0f, new CubeDeformation(-0.34f, 0.0f, -0.34f)),
                PartPose.m_171423_(x, y, z, rx, ry, rz));
    }

    /** {@code side}: negative = right arm, positive = left arm. */
    private static void arm(PartDefinition chest, String name, float side) {
        // Every x position and every roll below is multiplied by side, so one body of code yields
        // both arms as mirror images.
        boolean mirror = side > 0.0f;
        PartDefinition arm = chest.m_171599_(name + "_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 28).m_171555_(mirror)
                        .m_171488_(-2.5f, -1.5f, -2.5f, 5.0f, 9.0f, 5.0f, CubeDeformation.f_171458_),
                // shoulder up near the neck base
                PartPose.m_171423_(7.4f * side, -6.8f, 0.2f, ARM_REST, 0.0f, -0.12f * side));

        // spikes jutting off the upper arm
        spike(arm, name + "_spike1", 1.6f * side, -1.3f, -0.6f, -0.25f, 0.0f, 1.05f * side, false);
        // Of the four arm spikes, only spike1 passes small = false and gets the 6-long box.
        spike(arm, name + "_spike2", 2.3f * side, 1.4f, 0.8f, 0.35f, 0.0f, 1.45f * side, true);
        spike(arm, name + "_spike3", 1.0f * side, -1.4f, 1.6f, -0.85f, 0.0f, 0.7f * side, true);
        spike(arm, name + "_spike4", 2.4f * side, 4.2f, -0.6f, -0.2f, 0.0f, 1.75f * side, true);

        // The forearm pivot at 7.2 sits near the end of the 9-high upper arm box.
        PartDefinition fore = arm.m_171599_(name + "_forearm",
                CubeListBuilder.m_171558_().m_171514_(20, 28).m_171555_(mirror)
                        .m_171488_(-2.0f, 0.0f, -2.0f, 4.0f, 8.0f, 4.0f, new CubeDeformation(0.15f)),
                PartPose.m_171423_(0.0f, 7.2f, 0.0f, FORE_REST, 0.0f, 0.0f));

        // The hand pivot at 7.8 sits at the end of the 8-high forearm.
        PartDefinition hand = fore.m_171599_(name + "_hand",
                CubeListBuilder.m_171558_().m_171514_(36, 28).m_171555_(mirror)
                        .m_171488_(-2.0f, 0.0f, -2.0f, 4.0f, 4.0f, 4.0f, new CubeDeformation(-0.35f)),
                PartPose.m_171419_(0.0f, 7.8f, 0.0f));

        // The right hand receives blade A with the joined blade B, and the left hand receives only
        // the split blade B; both blade B parts exist in every model, and m_6973_ toggles which is
        // shown.
        if (!mirror) {
            // A pitch of BLADE_REST, a quarter turn, lays the blade forward out of the hand
            // instead of along the forearm.
            PartDefinition blade = hand.m_171599_("blade_a", bladeA(),
                    PartPose.m_171423_(0.0f, 2.2f, -0.3f, BLADE_REST, 0.0f, 0.0f));
            addPronged(blade);
            // A pitch of pi turns blade B to point opposite blade A, so the two join back to back.
            blade.m_171599_("blade_b_joined", bladeB(),
                    PartPose.m_171423_(0.0f, 2.1f, 0.0f, (float) Math.PI, 0.0f, 0.0f));
        } else {
            // Uses the same pose as blade A, so the split blade sits in the left hand as blade A
            // does in the right.
            hand.m_171599_("blade_b_split", bladeB(),
                    PartPose.m_171423_(0.0f, 2.2f, -0.3f, BLADE_REST, 0.0f, 0.0f));
        }
    }

    /** Blade A: hilt, pommel and a wide blade; its prongs are added by {@link #addPronged}. */
    private static CubeListBuilder bladeA() {
        // Boxes run from the pivot toward negative y: hilt up to -3, pommel at -4 to -3, and blade
        // from -3.6 to -19.6.
        return CubeListBuilder.m_171558_()
                .m_171514_(118, 16).m_171488_(-0.5f, -3.0f, -0.5f, 1.0f, 5.0f, 1.0f, new CubeDeformation(-0.12f, 0.0f, -0.12f))            // hilt
                .m_171514_(64, 23).m_171488_(-1.0f, -4.0f, -1.0f, 2.0f, 1.0f, 2.0f, new CubeDeformation(-0.25f, 0.0f, -0.10f))             // pommel
                .m_171514_(102, 23).m_171488_(-0.5f, -19.6f, -1.0f, 1.0f, 16.0f, 2.0f, new CubeDeformation(-0.30f, 0.0f, -0.15f));         // leaf blade
    }

    // Bent tip plus four prongs along the blade of blade A
    private static void addPronged(PartDefinition a) {
        // Placed at -19.3, just inside the blade end at -19.6, and bent back by -0.42; prong_tip
        // is attached to it so it follows the bend.
        PartDefinition tip = a.m_171599_("blade_a_tip",
                CubeListBuilder.m_171558_().m_171514_(72, 23).m_171488_(-0.5f, -6.0f, -1.0f, 1.0f, 6.0f, 2.0f, new CubeDeformation(-0.32f, 0.0f, -0.30f)),
                PartPose.m_171423_(0.0f, -19.3f, 0.0f, -0.42f, 0.0f, 0.0f));
        // The three back-edge prongs take positive pitch and z 0.8; prong_guard takes negative
        // pitch and z -0.8 on the opposite edge.
        a.m_171599_("prong_low",    // back edge, lower half of the blade
                CubeListBuilder.m_171558_().m_171514_(118, 10).m_171488_(-0.5f, -5.0f, -0.5f, 1.0f, 5.0f, 1.0f, new CubeDeformation(-0.30f)),
                PartPose.m_171423_(0.0f, -9.0f, 0.8f, 0.85f, 0.0f, 0.0f));
        a.m_171599_("prong_mid",    // back edge, upper half of the blade
                CubeListBuilder.m_171558_().m_171514_(118, 10).m_171488_(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, new CubeDeformation(-0.32f)),
                PartPose.m_171423_(0.0f, -15.0f, 0.8f, 0.7f, 0.0f, 0.0f));
        tip.m_171599_("prong_tip",  // on the bent tip
                CubeListBuilder.m_171558_().m_171514_(118, 10).m_171488_(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, new CubeDeformation(-0.33f)),
                PartPose.m_171423_(0.0f, -3.5f, 0.7f, 1.05f, 0.0f, 0.0f));
        a.m_171599_("prong_guard",  // front edge, just above the pommel
                CubeListBuilder.m_171558_().m_171514_(118, 10).m_171488_(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, new CubeDeformation(-0.30f)),
                PartPose.m_171423_(0.0f, -4.0f, -0.8f, -0.75f, 0.0f, 0.0f));
    }

    /**
     * Same hilt and pommel boxes as bladeA but shrunk more; its 1-wide blade runs to -17.6 and a
     * separate tip box continues to -20.4.
     */
    private static CubeListBuilder bladeB() {
        return CubeListBuilder.m_171558_()
                .m_171514_(118, 16).m_171488_(-0.5f, -3.0f, -0.5f, 1.0f, 5.0f, 1.0f, new CubeDeformation(-0.14f, 0.0f, -0.14f))            // hilt
                .m_171514_(64, 23).m_171488_(-1.0f, -4.0f, -1.0f, 2.0f, 1.0f, 2.0f, new CubeDeformation(-0.35f, 0.0f, -0.35f))             // pommel
                .m_171514_(122, 16).m_171488_(-0.5f, -17.6f, -0.5f, 1.0f, 14.0f, 1.0f, new CubeDeformation(-0.33f, 0.0f, -0.2f))         // knife blade (plain)
                .m_171514_(122, 10).m_171488_(-0.5f, -20.4f, -0.5f, 1.0f, 3.0f, 1.0f, new CubeDeformation(-0.38f, 0.0f, -0.3f));          // tip
    }

    /**
     * side scales the hip x offset and the thigh and foot roll; the shin pivot at 8.5 falls near
     * the end of the 9-high thigh.
     */
    private static void leg(PartDefinition whole, String name, float side) {
        boolean mirror = side > 0.0f;
        PartDefinition thigh = whole.m_171599_(name + "_thigh",
                CubeListBuilder.m_171558_().m_171514_(52, 28).m_171555_(mirror)
                        .m_171488_(-2.5f, -0.5f, -2.5f, 5.0f, 9.0f, 5.0f, CubeDeformation.f_171458_),
                PartPose.m_171423_(2.7f * side, 0.0f, 0.3f, -0.12f, 0.0f, -0.04f * side));
        PartDefinition shin = thigh.m_171599_(name + "_shin",
                CubeListBuilder.m_171558_().m_171514_(78, 31).m_171555_(mirror)
                        .m_171488_(-2.0f, 0.0f, -2.0f, 4.0f, 9.0f, 4.0f, new CubeDeformation(0.05f)),
                PartPose.m_171423_(0.0f, 8.5f, 0.0f, 0.20f, 0.0f, 0.0f));
        shin.m_171599_(name + "_foot",
                CubeListBuilder.m_171558_().m_171514_(0, 44).m_171555_(mirror)
                        .m_171488_(-2.0f, -0.3f, -4.3f, 4.0f, 2.0f, 6.0f, CubeDeformation.f_171458_),
                PartPose.m_171423_(0.0f, 8.5f, 0.0f, -0.08f, 0.0f, 0.04f * side));
    }

    /**
     * Returns the root passed to the constructor.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    // -------------------------------------------------------------- animation

    @Override
    public void m_6973_(NonWhiteEntity boss, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Runs m_233569_ on every part first; the steps below only add to angles with += and -=,
        // so each frame has to begin from the same fixed pose or the offsets would pile up.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // Named partialTick: ageInTicks minus the boss's f_19797_ field; passed to both
        // BossAnimator and actionAge.
        float partialTick = ageInTicks - boss.f_19797_;
        // Read once and used both for picking animations and for the blade swap.
        int form = boss.getForm();

        // ---- base pose, then the current action's animation ----
        BossAnimator.animate(this, boss, partialTick, action -> NonWhiteAnimations.forAction(action, form), 3.0f);

        // ---- swap the sword configuration (form 1 = poison) ----
        boolean split = form == 1;
        // Exactly one blade B is visible: form 1 shows the split blade, any other value shows the
        // joined one.
        bladeBJoined.f_104207_ = !split;
        bladeBSplit.f_104207_ = split;

        // ---- walk cycle and head tracking while idle and not dying ----
        if (boss.getAction() == 0 && boss.f_20919_ == 0) {
            // Walk layer plays only when getAction() is 0 and f_20919_ is 0; the walk clip follows
            // the form, with limbSwing and limbSwingAmount and the constants 2.0 and 2.5 passed
            // through.
            m_267799_(split ? NonWhiteAnimations.WALK_POISON : NonWhiteAnimations.WALK,
                    limbSwing, limbSwingAmount, 2.0f, 2.5f);
            // Ramps head tracking in over the first 6 units of actionAge, clamped to 0 to 1; at
            // actionAge 3 this gives 0.5.
            float trk = Mth.m_14036_(boss.actionAge(partialTick) / 6.0f, 0.0f, 1.0f);
            // Yaw is clamped to ±45 degrees, converted to radians, and added on top of the
            // animated yaw; at trk 0.5, a yaw of 40 adds about 0.349.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45.0f, 45.0f) * 0.017453292f * trk;
            // Pitch is clamped to ±25 degrees and scaled by a further 0.6; a pitch of 20 at trk
            // 0.5 adds about 0.105.
            head.f_104203_ += Mth.m_14036_(headPitch, -25.0f, 25.0f) * 0.017453292f * 0.6f * trk;
        }

        // ---- hair: counter the posed pitch plus a slow sway ----
        float sway = Mth.m_14031_(ageInTicks * 0.09f);
        // Read after the animation and walk layers, so every counter below reacts to the pose
        // those layers produced.
        float pitch = whole.f_104203_ + body.f_104203_ + chest.f_104203_; // torso pitch
        // This local shadows the head field, hence this.head on the right-hand side.
        float head = pitch + this.head.f_104203_;                         // total head pitch
        // Equals 0.12 + 0.10 - 0.16 = 0.06; with whole unrotated at rest, head - restHead is 0 in
        // the rest pose.
        float restHead = BODY_LEAN + CHEST_LEAN + HEAD_TILT;              // head pitch at rest

        // Counters 85 percent of any pitch change beyond rest, plus 0.3 of any forward head pitch;
        // head at 0.36 gives 0.30 * 0.85 + 0.36 * 0.3 = 0.363 taken off.
        hairBack.f_104203_ -= (head - restHead) * 0.85f + Math.max(0.0f, head) * 0.3f;
        hairBack.f_104203_ += sway * 0.03f;
        hairLeft.f_104203_ -= (head - restHead) * 0.8f;
        hairRight.f_104203_ -= (head - restHead) * 0.8f;
        // min(0, roll) makes only negative head roll lift the left strand, and max(0, roll) in the
        // next line does the same for the right strand with positive roll; a roll of -0.2 adds
        // 0.12 to the left strand and leaves the right strand's roll to sway alone.
        hairLeft.f_104205_ += sway * 0.02f - Math.min(0.0f, this.head.f_104205_) * 0.6f;
        hairRight.f_104205_ -= sway * 0.02f + Math.max(0.0f, this.head.f_104205_) * 0.6f;
        // Keeps the goatee near its rest angle, countering 70 percent of the head's extra pitch.
        goatee.f_104203_ -= (head - restHead) * 0.7f;

        // mala: hangs against the chest pitch
        mala.f_104203_ -= (pitch - BODY_LEAN - CHEST_LEAN) * 0.85f;
        // At rest, pitch equals BODY_LEAN + CHEST_LEAN, so only extra torso pitch swings the
        // beads; a pitch of 0.42 takes 0.17 off the mala.
        mala.f_104205_ += sway * 0.03f;

        // robe: counter the body pitch and trail behind the strides
        float torsoR = whole.f_104203_ + body.f_104203_; // body pitch, without the chest
        // Thigh pitch below -0.25 counts as a forward stride; thighs at -0.6 and 0.4 give trail
        // 0.35, so the tasset loses another 0.315.
        float trail = Math.max(0.0f, -Math.min(rightThigh.f_104203_, leftThigh.f_104203_) - 0.25f);   // forward stride: the hem lags
        // With the same thighs, lift is 0.4, and the back cloth line gives 0.4 * 0.6 = 0.24 back
        // to the cloth.
        float lift = Math.max(0.0f, Math.max(rightThigh.f_104203_, leftThigh.f_104203_));            // a leg swung back lifts the back hem
        tasset.f_104203_ -= (torsoR - BODY_LEAN) + trail * 0.9f;
        // Each side flap trails only its own leg, with the same -0.25 threshold and a factor of
        // 0.8.
        clothLeft.f_104203_ -= (torsoR - BODY_LEAN) + Math.max(0.0f, -leftThigh.f_104203_ - 0.25f) * 0.8f;
        clothRight.f_104203_ -= (torsoR - BODY_LEAN) + Math.max(0.0f, -rightThigh.f_104203_ - 0.25f) * 0.8f;
        // The minus applied to the whole expression turns lift into an added pitch, so a leg swung
        // back raises the back cloth while body pitch is countered at 0.9.
        clothBack.f_104203_ -= (torsoR - BODY_LEAN) * 0.9f - lift * 0.6f;
        clothLeft.f_104205_ += sway * 0.03f;
        clothRight.f_104205_ -= sway * 0.03f;
        clothBack.f_104205_ += sway * 0.02f;
        // The gourd follows only torso pitch, without the chest, like the robe pieces, and sways
        // more widely than they do at 0.05.
        gourd.f_104203_ -= (torsoR - BODY_LEAN) * 0.9f;
        gourd.f_104205_ += sway * 0.05f;
    }
}
