package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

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
 * Runtime model for the Erlang form of the Four Heavenly Kings boss. The
 * skin's per-box {@code (size, uv)} table drives every cube here, and the
 * clip/visibility code drives it live. Three weapons share one frame
 * (spear and flame blade anchored to the right hand, the axe to the left),
 * shown according to the entity's drawn form.
 */
public class HeavenlyKingsErlangModel extends HierarchicalModel<HeavenlyKingsEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "four_heavenly_kings_erlang"), "main");

    private final ModelPart root;

    // rig
    public final ModelPart whole, body, chest, head;
    public final ModelPart rightArm, rightForearm, rightHand;
    public final ModelPart leftArm, leftForearm, leftHand;

    // weapon stages
    private final ModelPart spear;

    /**
     * Every name fetched here must match a part built in createLayer. The robe array is read by
     * index in the setup method in the order front, back, right, left.
     */
    public HeavenlyKingsErlangModel(ModelPart root) {
        this.root = root;
        whole = root.m_171324_("whole");
        body = whole.m_171324_("body");
        chest = body.m_171324_("chest");
        head = chest.m_171324_("head");
        rightArm = chest.m_171324_("right_arm");
        rightForearm = rightArm.m_171324_("right_forearm");
        rightHand = rightForearm.m_171324_("right_hand");
        leftArm = chest.m_171324_("left_arm");
        leftForearm = leftArm.m_171324_("left_forearm");
        leftHand = leftForearm.m_171324_("left_hand");
        spear = rightHand.m_171324_("spear");
        flameBlade = rightHand.m_171324_("flame_blade");
        axe = leftHand.m_171324_("axe");
        robe = new ModelPart[]{body.m_171324_("robe_front"), body.m_171324_("robe_back"),
                body.m_171324_("robe_right"), body.m_171324_("robe_left")};
    }

    // ------------------------------------------------------------------
    // cube helpers
    // ------------------------------------------------------------------

    static CubeListBuilder put(CubeListBuilder b, String box,
                               float x, float y, float z, float u, float v, float w) {
        // This overload never mirrors the box.
        return put(b, box, x, y, z, u, v, w, false);
    }

    /**
     * Adds the skin box {@code box} at its texel size, centred in the
     * requested {@code u x v x w} extent and dilated to fill it.
     */
    static CubeListBuilder put(CubeListBuilder b, String box,
                               float x, float y, float z, float u, float v, float w, boolean mirror) {
        // The box name must exist in both the size table and the UV table.
        HeavenlyKingsErlangSkin.Box t = HeavenlyKingsErlangSkin.box(box);
        int[] uv = HeavenlyKingsErlangSkin.UV.get(box);
        // Each half-difference is both the shift that centres the texel box in the requested
        // extent and the dilation that stretches it back out to that extent. For example, u = 14
        // with a 12-texel box gives du = 1, so the cube starts at x + 1, is 12 wide and grows 1 on
        // each side to span x..x + 14. If the box is larger than the request, the values go
        // negative and the cube shrinks instead.
        float du = (u - t.w()) * 0.5f, dv = (v - t.h()) * 0.5f, dw = (w - t.d()) * 0.5f;
        return b.m_171514_(uv[0], uv[1]).m_171555_(mirror)
                .m_171488_(x + du, y + dv, z + dw, t.w(), t.h(), t.d(), new CubeDeformation(du, dv, dw));
    }

    static CubeListBuilder cubes() { return CubeListBuilder.m_171558_(); }

    /**
     * A rigid hair/mane tuft: a box cut from the shared {@code tuft}
     * swatch, mounted at {@code (x,y,z)} rotated
     * ({@code pitch},{@code roll}) about the model axes.
     */
    private static void tuft(PartDefinition parent, String name,
                             float x, float y, float z, float pitch, float roll, float h, float base) {
        // The box spans -h..0 in y and is centred in x and z, so each tuft grows upward from its
        // mount point and rotates about its base.
        parent.m_171599_(name,
                put(cubes(), "tuft", -base * 0.5f, -h, -base * 0.5f, base, h, base),
                PartPose.m_171423_(x, y, z, pitch, 0.0f, roll));
    }

    // ------------------------------------------------------------------
    // construction
    // ------------------------------------------------------------------

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // the whole figure hangs from a root raised 8 units
        PartDefinition whole = root.m_171599_("whole", cubes(), PartPose.m_171419_(0.0f, 8.0f, 0.0f));

        CubeListBuilder b = cubes();
        put(b, "pelvis", -7.0f, -4.0f, -5.0f, 14.0f, 5.0f, 10.0f);
        put(b, "belt", -7.6f, -5.6f, -5.6f, 15.2f, 3.0f, 11.2f);
        put(b, "beads", -6.0f, -2.4f, -5.9f, 12.0f, 1.0f, 0.8f);
        PartDefinition body = whole.m_171599_("body", b, PartPose.f_171404_);

        // robe panels hanging from the waist: front, back and both sides
        body.m_171599_("robe_front",
                put(cubes(), "robe_front", -6.5f, 0.0f, -0.6f, 13.0f, 13.0f, 1.2f),
                PartPose.m_171423_(0.0f, 0.6f, -5.0f, -0.08f, 0.0f, 0.0f));
        // The back panel reuses the front panel's skin box, mirrored.
        body.m_171599_("robe_back",
                put(cubes(), "robe_front", -6.5f, 0.0f, -0.6f, 13.0f, 13.0f, 1.2f, true),
                PartPose.m_171423_(0.0f, 0.6f, 5.0f, 0.10f, 0.0f, 0.0f));
        body.m_171599_("robe_right",
                put(cubes(), "robe_side", -5.0f, 0.0f, -0.6f, 10.0f, 12.0f, 1.2f),
                PartPose.m_171423_(-7.0f, 0.6f, 0.0f, 0.0f, (float) Math.PI * 0.5f, 0.12f));
        body.m_171599_("robe_left",
                put(cubes(), "robe_side", -5.0f, 0.0f, -0.6f, 10.0f, 12.0f, 1.2f, true),
                PartPose.m_171423_(7.0f, 0.6f, 0.0f, 0.0f, -(float) Math.PI * 0.5f, -0.12f));

        // chest: the forward lean comes from raking the chest joint itself
        b = cubes();
        put(b, "torso", -9.0f, -11.0f, -6.0f, 18.0f, 11.0f, 12.0f);
        put(b, "skulls", -6.0f, -10.6f, -7.4f, 12.0f, 7.6f, 2.0f);
        put(b, "belly_plate", -4.5f, -3.6f, -7.2f, 9.0f, 5.6f, 1.6f);
        put(b, "mane_back", -9.5f, -14.0f, -1.0f, 19.0f, 8.0f, 10.0f);
        PartDefinition chest = body.m_171599_("chest", b,
                PartPose.m_171423_(0.0f, -5.0f, 0.0f, 0.58f, 0.0f, 0.0f));

        // a radial fan of mane tufts behind the shoulders
        tuft(chest, "mane_tuft_0", -6.0f, -13.0f,  3.0f, -0.5f, -0.5f, 6.0f, 2.6f);
        tuft(chest, "mane_tuft_1",  6.0f, -13.0f,  3.0f, -0.5f,  0.5f, 6.0f, 2.6f);
        tuft(chest, "mane_tuft_2",  0.0f, -13.6f,  6.0f, -0.9f,  0.0f, 6.4f, 2.8f);
        tuft(chest, "mane_tuft_3", -8.6f, -11.0f,  6.0f, -1.0f, -0.8f, 5.0f, 2.4f);
        tuft(chest, "mane_tuft_4",  8.6f, -11.0f,  6.0f, -1.0f,  0.8f, 5.0f, 2.4f);

        b = cubes();
        // head: skull, brow, third eye, muzzle, fur ruff and cheek fur;
        // its pitch cancels the chest's rake
        put(b, "head", -4.0f, -7.0f, -5.0f, 8.0f, 7.0f, 7.0f);
        put(b, "brow", -4.6f, -6.0f, -5.8f, 9.2f, 1.8f, 2.0f);
        put(b, "third_eye", -0.5f, -7.6f, -6.0f, 1.0f, 2.6f, 0.5f);
        put(b, "muzzle", -3.5f, -2.8f, -7.4f, 7.0f, 2.8f, 3.0f);
        put(b, "ruff", -6.5f, -10.4f, -1.6f, 13.0f, 11.4f, 7.0f);
        put(b, "cheek_fur", -6.6f, -5.4f, -4.4f, 3.0f, 6.0f, 3.4f);
        put(b, "cheek_fur", 3.6f, -5.4f, -4.4f, 3.0f, 6.0f, 3.4f, true);
        PartDefinition head = chest.m_171599_("head", b,
                PartPose.m_171423_(0.0f, -9.4f, -6.6f, -0.58f, 0.0f, 0.0f));

        // hair: rigid tufts arcing from the crown down the sides
        tuft(head, "hair_0",  0.0f, -10.0f, 0.0f, -0.5f,  0.0f, 3.6f, 3.0f);
        tuft(head, "hair_1", -3.4f, -9.6f, 0.4f, -0.5f, -0.5f, 3.6f, 2.8f);
        tuft(head, "hair_2",  3.4f, -9.6f, 0.4f, -0.5f,  0.5f, 3.6f, 2.8f);
        tuft(head, "hair_3", -6.2f, -7.0f, 0.6f, -0.3f, -1.1f, 4.0f, 2.8f);
        tuft(head, "hair_4",  6.2f, -7.0f, 0.6f, -0.3f,  1.1f, 4.0f, 2.8f);
        tuft(head, "hair_5", -1.8f, -10.2f, 2.6f, -0.9f, -0.2f, 3.8f, 2.6f);
        tuft(head, "hair_6",  1.8f, -10.2f, 2.6f, -0.9f,  0.2f, 3.8f, 2.6f);
        tuft(head, "hair_7", -6.6f, -3.0f, -0.4f, 0.0f, -1.5f, 3.6f, 2.6f);
        tuft(head, "hair_8",  6.6f, -3.0f, -0.4f, 0.0f,  1.5f, 3.6f, 2.6f);

        b = cubes();
        put(b, "jaw", -3.5f, 0.0f, -4.0f, 7.0f, 2.0f, 4.0f);
        put(b, "tusk", -3.2f, -2.6f, -3.8f, 1.0f, 2.8f, 1.0f);
        put(b, "tusk", 2.2f, -2.6f, -3.8f, 1.0f, 2.8f, 1.0f, true);
        put(b, "beard", -3.0f, 1.6f, -3.8f, 6.0f, 3.4f, 3.0f);
        head.m_171599_("jaw", b, PartPose.m_171423_(0.0f, -0.6f, -3.4f, 0.10f, 0.0f, 0.0f));

        // bare right arm holds the spear and flame blade; the left wears
        // the pauldron and sleeve and holds the axe
        b = cubes();
        put(b, "arm", -3.0f, -1.0f, -3.0f, 6.0f, 10.0f, 6.0f);
        PartDefinition rightArm = chest.m_171599_("right_arm", b,
                PartPose.m_171423_(-11.0f, -8.6f, 0.0f, -0.30f, 0.0f, 0.18f));

        b = cubes();
        put(b, "pauldron", -2.0f, -4.4f, -5.0f, 8.0f, 7.0f, 10.0f);
        put(b, "sleeve", -4.0f, 1.0f, -4.0f, 8.4f, 9.0f, 8.0f, true);
        put(b, "arm", -3.0f, -1.0f, -3.0f, 6.0f, 10.0f, 6.0f, true);
        PartDefinition leftArm = chest.m_171599_("left_arm", b,
                PartPose.m_171423_(11.0f, -8.6f, 0.0f, -0.30f, 0.0f, -0.18f));
        // three horn stubs on the left pauldron
        leftArm.m_171599_("horn_0",
                put(cubes(), "horn", -1.0f, -5.0f, -1.0f, 2.0f, 5.0f, 2.0f),
                PartPose.m_171423_(2.0f, -4.0f, -2.6f, -0.20f, 0.0f, 0.35f));
        leftArm.m_171599_("horn_1",
                put(cubes(), "horn", -1.0f, -5.0f, -1.0f, 2.0f, 5.0f, 2.0f),
                PartPose.m_171423_(4.0f, -4.0f, 0.0f, 0.0f, 0.0f, 0.55f));
        leftArm.m_171599_("horn_2",
                put(cubes(), "horn", -0.8f, -4.0f, -0.8f, 1.6f, 4.0f, 1.6f),
                PartPose.m_171423_(1.0f, -4.0f, 2.4f, 0.30f, 0.0f, 0.20f));

        // s = 0 builds the right side and s = 1 the left. The mirror flag L is set only on the
        // left.
        for (int s = 0; s < 2; s++) {
            PartDefinition arm = s == 0 ? rightArm : leftArm;
            String side = s == 0 ? "right" : "left";
            boolean L = s == 1;

            PartDefinition fore = arm.m_171599_(side + "_forearm",
                    put(cubes(), "fore", -2.8f, -0.5f, -2.8f, 5.6f, 9.0f, 5.6f, L),
                    PartPose.m_171423_(0.0f, 8.6f, 0.0f, -0.35f, 0.0f, 0.0f));
            fore.m_171599_(side + "_hand",
                    put(cubes(), "hand", -3.0f, 0.0f, -3.0f, 6.0f, 4.0f, 6.0f, L),
                    PartPose.m_171419_(0.0f, 8.4f, 0.0f));
        }

        // These right and left hands exist only because the loop above created them. Renaming the
        // side or part strings there breaks these lookups and the constructor.
        PartDefinition rightHand = rightArm.m_171597_("right_forearm").m_171597_("right_hand");
        // the spear: a long shaft with a tassel, a broad blade and a
        // three-pronged tip, built out along -Z from the hand
        b = cubes();
        put(b, "haft", -0.7f, -0.7f, -2.0f, 1.4f, 1.4f, 20.0f);
        // The shaft is built from two 20-unit halves, the second mirrored, and together they span
        // z = -22..18.
        put(b, "haft", -0.7f, -0.7f, -22.0f, 1.4f, 1.4f, 20.0f, true);
        put(b, "fitting", -1.6f, -1.6f, -24.0f, 3.2f, 3.2f, 2.2f);
        put(b, "tassel", -1.0f, -1.0f, -22.4f, 2.0f, 2.4f, 2.0f);
        put(b, "blade_broad", -1.7f, -0.4f, -36.0f, 3.4f, 0.8f, 12.2f);
        put(b, "blade_tip", -0.6f, -0.35f, -40.2f, 1.2f, 0.7f, 4.4f);
        put(b, "blade_tip", -1.8f, -0.35f, -38.2f, 0.8f, 0.7f, 2.4f);
        put(b, "blade_tip", 1.0f, -0.35f, -38.2f, 0.8f, 0.7f, 2.4f, true);
        // This is the butt cap at the hand end of the shaft, from z = 17.6 to 20.2.
        put(b, "fitting", -1.0f, -1.0f, 17.6f, 2.0f, 2.0f, 2.6f, true);
        rightHand.m_171599_("spear", b, PartPose.m_171419_(0.0f, 2.4f, 0.0f));

        // the flame blade: ringed hilt and guard, then a long flat blade
        b = cubes();
        put(b, "hilt", -1.0f, -1.0f, -6.0f, 2.0f, 2.0f, 9.0f);
        put(b, "gold_ring", -1.4f, -1.4f, -2.0f, 2.8f, 2.8f, 0.8f);
        put(b, "gold_ring", -1.4f, -1.4f, -5.0f, 2.8f, 2.8f, 0.8f);
        put(b, "fitting", -2.6f, -1.2f, -7.0f, 5.2f, 2.4f, 1.0f);
        put(b, "flame", -2.0f, -0.5f, -54.0f, 4.0f, 1.0f, 47.0f);
        rightHand.m_171599_("flame_blade", b, PartPose.m_171419_(0.0f, 2.4f, 0.0f));

        PartDefinition leftHand = leftArm.m_171597_("left_forearm").m_171597_("left_hand");
        // the axe: haft with a stepped blade and edge on its +X side
        b = cubes();
        put(b, "haft", -0.7f, -0.7f, -16.0f, 1.4f, 1.4f, 19.0f);
        put(b, "axe_blade", 0.6f, -0.4f, -15.0f, 2.6f, 0.8f, 5.0f);
        put(b, "axe_blade", 3.0f, -0.4f, -16.4f, 2.4f, 0.8f, 7.8f);
        put(b, "axe_edge", 5.2f, -0.45f, -17.0f, 0.8f, 0.9f, 9.0f);
        leftHand.m_171599_("axe", b, PartPose.m_171419_(0.0f, 2.4f, 0.0f));

        // legs: thigh, shin and foot per side, mirrored on the left
        for (int s = 0; s < 2; s++) {
            // The right side sits at negative X, matching right_arm at x = -11.
            float sign = s == 0 ? -1.0f : 1.0f;
            String side = s == 0 ? "right" : "left";
            boolean L = s == 1;

            PartDefinition thigh = whole.m_171599_(side + "_thigh",
                    put(cubes(), "thigh", -3.5f, -1.0f, -3.5f, 7.0f, 8.0f, 7.0f, L),
                    PartPose.m_171423_(4.4f * sign, 0.0f, 0.0f, -0.1f, 0.0f, 0.1f * sign));
            PartDefinition shin = thigh.m_171599_(side + "_shin",
                    put(cubes(), "shin", -3.0f, 0.0f, -3.0f, 6.0f, 7.0f, 6.0f, L),
                    PartPose.m_171423_(0.0f, 7.0f, 0.0f, 0.18f, 0.0f, -0.06f * sign));
            shin.m_171599_(side + "_foot",
                    put(cubes(), "foot", -3.3f, 0.0f, -6.0f, 6.6f, 2.0f, 9.0f, L),
                    PartPose.m_171423_(0.0f, 7.0f, 0.0f, -0.08f, 0.0f, 0.0f));
        }
        // Every UV in the skin table must fit inside this 256 x 128 texture.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(HeavenlyKingsEntity kings, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // This must run before the clip and before every += offset below, because those offsets
        // add to whatever rotation each part already holds.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // This is the fraction of the current tick, for example 100.4 - 100 = 0.4, which the clip
        // and actionAge interpolate with.
        float partialTick = ageInTicks - kings.f_19797_;
        BossAnimator.animate(this, kings, partialTick, HeavenlyKingsErlangClips::clip, 4.0f);

        int action = kings.getAction();

        // Weapon visibility follows the drawn form; during action 9 the
        // spear is put away from age 12 and the flame blade shows from 24.
        int form = kings.drawnForm();
        float age = kings.actionAge(partialTick);
        boolean flameReveal = action == 9;
        // The spear shows only in form 1, and only until age 12 of action 9.
        spear.f_104207_ = form == 1 && !(flameReveal && age >= 12);

        // idle (action 0) and alive: walk clip driven by limb swing
        if (action == 0 && kings.m_6084_()) {
            m_267799_(HeavenlyKingsErlangClips.WALK, limbSwing, limbSwingAmount, 1.4f, 2.0f);
            // head follows the look yaw, clamped to +-30 degrees
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -30.0f, 30.0f)
                    * ((float) Math.PI / 180.0f) * 0.6f;
        }
        // The two windows leave a gap in action 9 with form 1: from age 12 to 24 neither the spear
        // nor the flame blade shows.
        flameBlade.f_104207_ = form >= 2 || (flameReveal && age >= 24);
        axe.f_104207_ = form == 3;

        // While idle with the flame blade drawn the right arm raises it
        // (and the left hand the axe, in form 3), on top of the clip's pose.
        if (action == 0 && form >= 2) {
            rightArm.f_104205_ += 0.35f;
            rightHand.f_104203_ += 0.9f;
            if (form == 3) leftHand.f_104203_ += 1.4f;
        }

        // robe panels: counter the body's lean, with a slow sway over time
        // and a faster flutter scaled by stride
        float sway = Mth.m_14031_(ageInTicks * 0.07f) * 0.05f;
        // This is zero when standing still. Clamping the stride to 1 keeps the flutter within
        // ±0.25 rad.
        float flowL = Mth.m_14031_(ageInTicks * 0.28f) * Mth.m_14036_(limbSwingAmount, 0.0f, 1.0f) * 0.25f;
        // This is the combined pitch of body and whole, held to -1..1.2 rad so a large clip pose
        // cannot fold the robes through the legs.
        float sitting = Mth.m_14036_(body.f_104203_ + whole.f_104203_, -1.0f, 1.2f);
        // When sitting = 0.5 the front panel tips back by 0.4 rad, and the flutter is added back
        // at half weight.
        robe[0].f_104203_ -= sitting * 0.8f - flowL * 0.5f;
        // The back panel's share is capped at 0.4, so it counters at most 0.24 rad.
        robe[1].f_104203_ -= Math.min(sitting, 0.4f) * 0.6f - flowL * 0.5f - sway;
        // The side panels are turned ±90 degrees and mirrored, so the same sway needs opposite
        // signs on each side to swing them the same way.
        robe[2].f_104205_ += sway + flowL * 0.3f;
        robe[3].f_104205_ -= sway + flowL * 0.3f;
    }

    private final ModelPart flameBlade;
    private final ModelPart axe;
    private final ModelPart[] robe; // front, back, right, left

    /** Whether this frame shows the flame blade. */
    public boolean flameShown() { return flameBlade.f_104207_; }

    /**
     * Model-space position, in blocks, of a point {@code along} 16ths out
     * the flame blade past the 8-unit hilt, taken from the posed part
     * chain.
     */
    public Vector3f flamePoint(float along) {
        // The chain must follow the hierarchy from root to blade in this order, and it reads the
        // pose set by the last setup call. Skipping a link drops that joint's transform.
        PoseStack pose = new PoseStack();
        root.m_104299_(pose);
        whole.m_104299_(pose);
        body.m_104299_(pose);
        chest.m_104299_(pose);
        rightArm.m_104299_(pose);
        rightForearm.m_104299_(pose);
        rightHand.m_104299_(pose);
        flameBlade.m_104299_(pose);
        // Dividing by 16 turns units into blocks. With along = 16 the point sits 24 units, or 1.5
        // blocks, out along -Z.
        Vector3f local = new Vector3f(0, 0, -(8 + along) / 16f); // out the blade along -Z
        return pose.m_85850_().m_252922_().transformPosition(local);
    }

    /** Model-space position of the right fist. */
    public Vector3f fistPoint() {
        PoseStack pose = new PoseStack();
        root.m_104299_(pose);
        whole.m_104299_(pose);
        body.m_104299_(pose);
        chest.m_104299_(pose);
        rightArm.m_104299_(pose);
        rightForearm.m_104299_(pose);
        rightHand.m_104299_(pose);
        // 0.15 blocks is 2.4 units, the same y offset at which every weapon is mounted on its
        // hand.
        return pose.m_85850_().m_252922_().transformPosition(new Vector3f(0, 0.15f, 0));
    }
}
