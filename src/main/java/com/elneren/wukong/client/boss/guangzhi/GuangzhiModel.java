/*
 * Builds and poses the Guangzhi boss model. createLayer assembles a named part tree whose cubes
 * are sized through GuangzhiSkin boxes, and the constructor takes the built root and looks those
 * parts up by the same names. Each frame m_6973_ first runs m_233569_ over root.m_171331_(). It
 * then layers on the BossAnimator clip output, an idle walk and head look, and the weapon and body
 * spins or flips from GuangzhiClips. Last comes cloth, which reads the rotations already set on
 * body, chest, head and arms to swing the hanging pieces. translateToWeapon, bladePoint and
 * gripPoint replay the root-to-weapon chain on a fresh PoseStack, so they report the glaive as
 * posed by the last setup pass.
 */
package com.elneren.wukong.client.boss.guangzhi;

import com.elneren.wukong.boss.guangzhi.GuangzhiEntity;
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
 * Hierarchical model for the Guangzhi boss, built in model units (1 unit = 1 px).
 */
public class GuangzhiModel extends HierarchicalModel<GuangzhiEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "guangzhi"), "main");

    static final float WEAPON_REST = 0f;
    /**
     * Pixel distances from the grip; BLADE_BASE equals the 7-unit offset at which each blade's
     * first segment is attached in createLayer, and bladePoint subtracts the same 7 from along.
     */
    public static final float BLADE_TIP = 15.3f;
    public static final float BLADE_BASE = 7f;

    /**
     * Kept for m_142109_ and as the first link of translateToWeapon's chain.
     */
    private final ModelPart root;

    /**
     * Parts that outside code may pose are public; the private ones below are moved only by cloth.
     */
    public final ModelPart whole;
    public final ModelPart body;
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart jaw;
    public final ModelPart rightArm;
    public final ModelPart rightForearm;
    public final ModelPart rightHand;
    public final ModelPart leftArm;
    public final ModelPart leftForearm;
    public final ModelPart leftHand;
    public final ModelPart weapon;
    public final ModelPart bladeUp;
    public final ModelPart bladeDown;
    private final ModelPart hairBack;
    private final ModelPart panel;
    private final ModelPart rope;
    private final ModelPart skirtBack;
    private final ModelPart skirtLeft;
    private final ModelPart skirtRight;
    private final ModelPart drapeFront;
    private final ModelPart drapeBack;
    private final ModelPart sleeveHang;

    /**
     * Lookups run parent to child, each through the part found just before, using the names
     * createLayer registers, so renaming a part there means renaming it here too. Ears, locks,
     * legs and blade segments get no field and are reached only through their parents.
     */
    public GuangzhiModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.hairBack = head.m_171324_("hair_back");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.sleeveHang = rightForearm.m_171324_("sleeve_hang");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.weapon = leftHand.m_171324_("weapon");
        this.bladeUp = weapon.m_171324_("blade_up");
        this.bladeDown = weapon.m_171324_("blade_down");
        this.panel = body.m_171324_("panel");
        this.rope = body.m_171324_("rope");
        this.skirtBack = body.m_171324_("skirt_back");
        this.skirtLeft = body.m_171324_("skirt_left");
        this.skirtRight = body.m_171324_("skirt_right");
        this.drapeFront = chest.m_171324_("drape_front");
        this.drapeBack = chest.m_171324_("drape_back");
    }

    /**
     * Adds one cube from a {@link GuangzhiSkin} box. The skin box keeps its own texture size; the
     * difference to the authored size {@code sx,sy,sz} is split evenly and applied as cube
     * deformation, so the cube fills the authored extent starting at {@code x,y,z}.
     */
    static CubeListBuilder put(CubeListBuilder cb, String cubeName, float x, float y, float z,
            float sx, float sy, float sz) {
        return put(cb, cubeName, x, y, z, sx, sy, sz, false);
    }

    static CubeListBuilder put(CubeListBuilder cb, String cubeName, float x, float y, float z,
            float sx, float sy, float sz, boolean mirror) {
        // Box size and UV origin are both keyed by cubeName, so several cubes can share one entry,
        // such as fang, guard or shaft.
        GuangzhiSkin.Box box = GuangzhiSkin.box(cubeName);
        int[] uv = GuangzhiSkin.UV.get(cubeName);
        // Example with made-up sizes: authored sx 9 against a box width 8 gives padX 0.5. The cube
        // then starts at x + 0.5 with width 8, and 0.5 of deformation on each side stretches it
        // back to x..x+9. A box larger than the authored size gives a negative pad and shrinks the
        // cube instead.
        float padX = (sx - box.w()) * 0.5F;
        float padY = (sy - box.h()) * 0.5F;
        float padZ = (sz - box.d()) * 0.5F;
        return cb.m_171514_(uv[0], uv[1]).m_171555_(mirror)
                .m_171488_(x + padX, y + padY, z + padZ, box.w(), box.h(), box.d(),
                        new CubeDeformation(padX, padY, padZ));
    }

    // Fresh, empty cube list.
    static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    /**
     * Every pose below is relative to the part it hangs from, so the numbers are local to that
     * parent rather than to the model.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition rootDef = mesh.m_171576_();

        // whole sits 11 units down from the root. The legs hang from it directly, not from body,
        // so body's lean and turn leave the legs in place, while anything applied to whole moves
        // the entire figure.
        PartDefinition whole = rootDef.m_171599_("whole", cubes(), PartPose.m_171419_(0f, 11f, 0f));

        CubeListBuilder pelvisCubes = cubes();
        put(pelvisCubes, "pelvis", -4.5f, -5.5f, -3f, 9f, 6f, 6f);
        put(pelvisCubes, "belt", -4.9f, -5.9f, -3.4f, 9.8f, 2.4f, 6.8f);
        put(pelvisCubes, "disc", 1.4f, -5.6f, -3.9f, 2f, 2f, 0.8f);
        put(pelvisCubes, "rope_loop", -4.4f, -4.6f, -3.7f, 6f, 0.9f, 0.9f);
        // Body's 0.06 rest tilt is the same 0.06 that cloth subtracts when computing hang.
        PartDefinition body = whole.m_171599_("body", pelvisCubes,
                PartPose.m_171423_(0f, 0f, 0f, 0.06f, 0f, 0f));

        CubeListBuilder panelCubes = cubes();
        put(panelCubes, "panel", -2.4f, 0f, -0.4f, 4.8f, 9f, 0.8f);
        body.m_171599_("panel", panelCubes, PartPose.m_171419_(0.4f, -3.7f, -3.3f));

        CubeListBuilder ropeCubes = cubes();
        put(ropeCubes, "rope_a", -0.45f, 0f, -0.45f, 0.9f, 6f, 0.9f);
        put(ropeCubes, "rope_b", 0.75f, 0f, -0.45f, 0.8f, 4.6f, 0.8f);
        body.m_171599_("rope", ropeCubes, PartPose.m_171423_(-2.6f, -4.3f, -3.7f, 0f, 0f, 0.08f));

        CubeListBuilder skirtBackCubes = cubes();
        put(skirtBackCubes, "skirt_back", -5f, 0f, -0.5f, 10f, 12f, 1f);
        body.m_171599_("skirt_back", skirtBackCubes,
                PartPose.m_171423_(0f, -4.6f, 3.1f, 0.06f, 0f, 0f));

        CubeListBuilder skirtLeftCubes = cubes();
        put(skirtLeftCubes, "skirt_side", -0.5f, 0f, -3f, 1f, 10f, 6f);
        body.m_171599_("skirt_left", skirtLeftCubes,
                PartPose.m_171423_(4.7f, -4.6f, 0f, 0f, 0f, -0.06f));

        CubeListBuilder skirtRightCubes = cubes();
        put(skirtRightCubes, "skirt_side", -0.5f, 0f, -3f, 1f, 10f, 6f, true);
        body.m_171599_("skirt_right", skirtRightCubes,
                PartPose.m_171423_(-4.7f, -4.6f, 0f, 0f, 0f, 0.06f));

        CubeListBuilder chestCubes = cubes();
        put(chestCubes, "chest", -5.5f, -7f, -3.5f, 11f, 7f, 7f);
        put(chestCubes, "cape", -6.8f, -7.9f, -4.2f, 7.4f, 4.2f, 8.4f);
        put(chestCubes, "fur_l", 0.8f, -7.9f, -3.3f, 5.6f, 3.2f, 6.6f);
        // Chest's 0.22 rest tilt is the value cloth removes in chestLean.
        PartDefinition chest = body.m_171599_("chest", chestCubes,
                PartPose.m_171423_(0f, -5.5f, 0f, 0.22f, 0f, 0f));

        CubeListBuilder drapeFrontCubes = cubes();
        put(drapeFrontCubes, "drape_front", -3.2f, 0f, -0.5f, 6.4f, 12f, 1f);
        chest.m_171599_("drape_front", drapeFrontCubes,
                PartPose.m_171423_(-3f, -4.2f, -4f, -0.06f, 0f, 0.05f));

        CubeListBuilder drapeBackCubes = cubes();
        put(drapeBackCubes, "drape_back", -3.6f, 0f, -0.5f, 7.2f, 13.5f, 1f);
        chest.m_171599_("drape_back", drapeBackCubes,
                PartPose.m_171423_(-2.6f, -6.8f, 4f, 0f, 0f, 0.04f));

        CubeListBuilder headCubes = cubes();
        put(headCubes, "skull", -2.6f, -5.2f, -4.7f, 5.2f, 4.8f, 5.4f);
        put(headCubes, "brow", -2.75f, -4.55f, -5.2f, 5.5f, 0.9f, 0.9f);
        put(headCubes, "snout", -1.4f, -3.7f, -9.8f, 2.8f, 2.2f, 5.2f);
        // The two fangs span x -1.2..-0.7 and 0.7..1.2, a mirrored pair symmetric about the
        // centre; the cheeks below follow the same pattern at ±2.2..3.9.
        put(headCubes, "fang", -1.2f, -1.75f, -9.4f, 0.5f, 1f, 0.5f);
        put(headCubes, "fang", 0.7f, -1.75f, -9.4f, 0.5f, 1f, 0.5f, true);
        put(headCubes, "mane", -3.7f, -6.3f, -2.9f, 7.4f, 7.6f, 7f);
        put(headCubes, "crest", -2.5f, -7.4f, -4.4f, 5f, 2.4f, 6.4f);
        put(headCubes, "cheek", -3.9f, -3.4f, -4.4f, 1.7f, 3.6f, 2.8f);
        put(headCubes, "cheek", 2.2f, -3.4f, -4.4f, 1.7f, 3.6f, 2.8f, true);
        put(headCubes, "beard", -1.6f, -1.2f, -7f, 3.2f, 2.8f, 2.6f);
        put(headCubes, "bun", -1f, -9.1f, -1.4f, 2f, 2f, 2f);
        put(headCubes, "tie", -1.15f, -7.75f, -1.55f, 2.3f, 0.7f, 2.3f);
        // The -0.26 head pitch here is cancelled by the +0.26 in cloth's hair calculation.
        PartDefinition head = chest.m_171599_("head", headCubes,
                PartPose.m_171423_(0f, -6.8f, -2f, -0.26f, 0f, 0f));
        CubeListBuilder jawCubes = cubes();
        put(jawCubes, "jaw", -1.15f, 0f, -4.6f, 2.3f, 0.9f, 4.6f);
        head.m_171599_("jaw", jawCubes, PartPose.m_171423_(0f, -1.5f, -4.9f, 0.2f, 0f, 0f));

        CubeListBuilder rightEarCubes = cubes();
        put(rightEarCubes, "ear", -0.9f, -3f, -0.4f, 1.8f, 3f, 0.8f);
        head.m_171599_("right_ear", rightEarCubes,
                PartPose.m_171423_(-2.3f, -5.7f, -1f, -0.4f, 0f, -0.45f));
        CubeListBuilder leftEarCubes = cubes();
        put(leftEarCubes, "ear", -0.9f, -3f, -0.4f, 1.8f, 3f, 0.8f, true);
        head.m_171599_("left_ear", leftEarCubes,
                PartPose.m_171423_(2.3f, -5.7f, -1f, -0.4f, 0f, 0.45f));

        CubeListBuilder hairBackCubes = cubes();
        put(hairBackCubes, "hair_back", -3.6f, 0f, -1f, 7.2f, 10.5f, 2f);
        head.m_171599_("hair_back", hairBackCubes,
                PartPose.m_171423_(0f, -5f, 3.8f, 0.18f, 0f, 0f));

        CubeListBuilder rightLockCubes = cubes();
        put(rightLockCubes, "lock", -1.2f, 0f, -2f, 2.4f, 6.5f, 4.2f);
        head.m_171599_("right_lock", rightLockCubes,
                PartPose.m_171423_(-3.6f, -4.6f, 0.6f, 0.35f, 0f, 0.32f));
        CubeListBuilder leftLockCubes = cubes();
        put(leftLockCubes, "lock", -1.2f, 0f, -2f, 2.4f, 6.5f, 4.2f, true);
        head.m_171599_("left_lock", leftLockCubes,
                PartPose.m_171423_(3.6f, -4.6f, 0.6f, 0.35f, 0f, -0.32f));

        CubeListBuilder rightArmCubes = cubes();
        put(rightArmCubes, "arm_r", -1.5f, -1f, -1.5f, 3f, 6.8f, 3f);
        put(rightArmCubes, "sleeve_r", -2.6f, -1.9f, -2.6f, 5.2f, 7.3f, 5.2f);
        PartDefinition rightArm = chest.m_171599_("right_arm", rightArmCubes,
                PartPose.m_171423_(-6f, -5.8f, 0.3f, 0.05f, 0f, 0.12f));
        CubeListBuilder rightForearmCubes = cubes();
        put(rightForearmCubes, "fore_r", -1.3f, 0f, -1.3f, 2.6f, 6f, 2.6f);
        put(rightForearmCubes, "cuff_r", -2.5f, 0.3f, -2.5f, 5f, 5f, 5f);
        PartDefinition rightForearm = rightArm.m_171599_("right_forearm", rightForearmCubes,
                PartPose.m_171423_(0f, 5.8f, 0f, -0.22f, 0f, 0f));
        // hanging sleeve is a child of the forearm, so it follows every arm pose
        CubeListBuilder sleeveHangCubes = cubes();
        put(sleeveHangCubes, "sleeve_hang", -2.5f, 0f, -0.5f, 5f, 7f, 1f);
        rightForearm.m_171599_("sleeve_hang", sleeveHangCubes,
                PartPose.m_171423_(0f, 5.1f, 1.9f, 0.12f, 0f, 0f));
        addHand(rightForearm, "right_hand", false);

        CubeListBuilder leftArmCubes = cubes();
        put(leftArmCubes, "arm_l", -1.6f, -1f, -1.6f, 3.2f, 7f, 3.2f, true);
        PartDefinition leftArm = chest.m_171599_("left_arm", leftArmCubes,
                PartPose.m_171423_(6f, -5.8f, 0.3f, 0.05f, 0f, -0.12f));
        CubeListBuilder leftForearmCubes = cubes();
        put(leftForearmCubes, "fore_l", -1.3f, 0f, -1.3f, 2.6f, 6f, 2.6f, true);
        put(leftForearmCubes, "bracer", -1.65f, 0.8f, -1.65f, 3.3f, 4f, 3.3f, true);
        // Three spikes at y 1.2, 2.4 and 3.6, each 0.6 tall, leaving 0.6 gaps along the bracer.
        for (int i = 0; i < 3; i++) {
            put(leftForearmCubes, "spike", 1.5f, 1.2f + i * 1.2f, -0.3f, 1f, 0.6f, 1.4f, true);
        }
        PartDefinition leftForearm = leftArm.m_171599_("left_forearm", leftForearmCubes,
                PartPose.m_171423_(0f, 5.8f, 0f, -0.22f, 0f, 0f));
        // the left hand carries the glaive
        PartDefinition leftHand = addHand(leftForearm, "left_hand", true);

        // Weapon cubes are laid out symmetric about y 0: grip -2..2, guards just beyond, poles out
        // to ±6.5 and collars to ±7.3. The origin of this part is therefore the grip's centre,
        // which gripPoint reports.
        CubeListBuilder weaponCubes = cubes();
        put(weaponCubes, "grip", -0.8f, -2f, -0.8f, 1.6f, 4f, 1.6f);
        put(weaponCubes, "guard", -1.05f, -2.7f, -1.05f, 2.1f, 0.8f, 2.1f);      // upper guard
        put(weaponCubes, "guard", -1.05f, 1.9f, -1.05f, 2.1f, 0.8f, 2.1f);       // lower guard
        put(weaponCubes, "shaft", -0.55f, -6.5f, -0.55f, 1.1f, 4.1f, 1.1f);      // upper pole
        put(weaponCubes, "shaft", -0.55f, 2.4f, -0.55f, 1.1f, 4.1f, 1.1f);       // lower pole
        put(weaponCubes, "collar", -0.95f, -7.3f, -0.95f, 1.9f, 0.9f, 1.9f);
        put(weaponCubes, "collar", -0.95f, 6.4f, -0.95f, 1.9f, 0.9f, 1.9f);
        PartDefinition weapon = leftHand.m_171599_("weapon", weaponCubes,
                PartPose.m_171423_(0f, 1.5f, -0.1f, 0f, 0f, 0f));

        // one blade at each end of the glaive; the lower one is turned half a circle
        addBlade(weapon, "blade_up", PartPose.m_171419_(0f, -7f, 0f));
        // addBlade builds toward negative y, so the half turn about z points this copy the other
        // way from +7. bladePoint flips its y sign for the same reason.
        addBlade(weapon, "blade_down", PartPose.m_171423_(0f, 7f, 0f, 0f, 0f, (float) Math.PI));

        // sign -1 puts the right leg at x -2.4 with its z tilts negated; +1 puts the left leg at x
        // 2.4 with mirrored cubes.
        addLeg(whole, "right", -1f);
        addLeg(whole, "left", 1f);

        // The 128 by 128 sheet is the space in which the UV origins from GuangzhiSkin.UV are
        // given.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * The new hand part is returned so the caller can hang the weapon from the left hand.
     */
    private static PartDefinition addHand(PartDefinition forearm, String name, boolean mirror) {
        CubeListBuilder handCubes = cubes();
        put(handCubes, "hand", -1.4f, 0f, -1f, 2.8f, 2.8f, 2f, mirror);
        put(handCubes, "claws", -1.4f, 2.5f, -1.35f, 2.8f, 0.8f, 0.8f, mirror);
        return forearm.m_171599_(name, handCubes, PartPose.m_171419_(0f, 5.9f, 0f));
    }

    /**
     * Three-segment blade: each segment is a child of the previous one and bent against it, so the
     * blade curves away from the pole.
     */
    private static void addBlade(PartDefinition weapon, String name, PartPose pose) {
        CubeListBuilder first = cubes();
        put(first, "blade_a", -0.3f, -2.95f, -0.85f, 0.6f, 3.05f, 2.1f);
        put(first, "tooth_b", -0.25f, -2.5f, 1.15f, 0.5f, 0.7f, 0.6f);
        put(first, "tooth_b", -0.25f, -1.2f, 1.15f, 0.5f, 0.7f, 0.6f);
        // Each child is offset by about one segment height along -y (2.8, then 2.85), so it starts
        // near its parent's tip. The bends of 0.3 and then -0.42 leave the last segment at a net
        // -0.12 against the pole.
        PartDefinition a = weapon.m_171599_(name, first, pose);
        CubeListBuilder second = cubes();
        put(second, "blade_b", -0.28f, -3f, -0.95f, 0.56f, 3.1f, 1.9f);
        put(second, "tooth_b", -0.22f, -2f, 0.85f, 0.44f, 0.7f, 0.6f);
        PartDefinition b = a.m_171599_(name + "_2", second,
                PartPose.m_171423_(0f, -2.8f, 0f, 0.3f, 0f, 0f));
        b.m_171599_(name + "_3", put(cubes(), "blade_c", -0.25f, -2.9f, -0.6f, 0.5f, 3f, 1.2f),
                PartPose.m_171423_(0f, -2.85f, 0f, -0.42f, 0f, 0f));
    }

    // Right leg sits toward -x; the other side is mirrored by sign.
    private static void addLeg(PartDefinition whole, String prefix, float sign) {
        boolean mirror = sign > 0f;
        PartDefinition thigh = whole.m_171599_(prefix + "_thigh",
                put(cubes(), "thigh", -2.5f, -0.8f, -2.5f, 5f, 7.4f, 5f, mirror),
                PartPose.m_171423_(2.4f * sign, 0f, 0.2f, -0.05f, 0f, -0.03f * sign));
        PartDefinition shin = thigh.m_171599_(prefix + "_shin",
                put(cubes(), "shin", -2f, -0.2f, -2f, 4f, 5f, 4f, mirror),
                PartPose.m_171423_(0f, 6.5f, 0f, 0.08f, 0f, 0f));
        CubeListBuilder footCubes = cubes();
        put(footCubes, "foot", -1.9f, 0f, -3.6f, 3.8f, 1.7f, 5f, mirror);
        put(footCubes, "toes", -1.8f, 0.85f, -4.6f, 3.6f, 0.9f, 1.1f, mirror);
        shin.m_171599_(prefix + "_foot", footCubes,
                PartPose.m_171423_(0f, 4.8f, 0f, -0.03f, 0f, 0.03f * sign));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(GuangzhiEntity boss, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Every later step adds onto the part fields with +=, building on what this pass leaves,
        // so it has to come first.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // ageInTicks minus the entity's f_19797_ is the partialTicks fed to the animator and to
        // actionAge.
        float partialTicks = ageInTicks - boss.f_19797_;
        BossAnimator.animate(this, boss, partialTicks, GuangzhiClips::clip, 4.0F);
        float age = boss.actionAge(partialTicks);
        int action = boss.getAction();

        // walk cycle and head look only in the idle action while alive, eased in over the first ticks
        if (action == 0 && boss.f_20919_ == 0) {
            float lookBlend = Mth.m_14036_(age / 6f, 0f, 1f);
            this.m_267799_(GuangzhiClips.WALK, limbSwing, limbSwingAmount, 1.6f, 2f);
            // 0.017453292F is π/180 and turns the degree inputs into radians. Pitch contributes
            // only 0.6 of that, and both are scaled by lookBlend.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45f, 45f) * 0.017453292F * lookBlend;
            head.f_104203_ += Mth.m_14036_(headPitch, -25f, 25f) * 0.017453292F * 0.6f * lookBlend;
        }

        // Spin and flip offsets, looked up by action and age, add on top of the clip pose. flipX
        // and flipZ are kept in locals because cloth is skipped whenever either is non-zero.
        weapon.f_104203_ += GuangzhiClips.spin(action, age);
        whole.f_104204_ += GuangzhiClips.bodySpin(action, age);
        float flipX = GuangzhiClips.flipX(action, age);
        float flipZ = GuangzhiClips.flipZ(action, age);
        whole.f_104203_ += flipX;
        whole.f_104205_ += flipZ;

        // the held glaive is hidden while it is thrown
        weapon.f_104207_ = !boss.glaiveThrown();

        cloth(ageInTicks, limbSwingAmount, flipX != 0f || flipZ != 0f);
    }

    /**
     * Cloth and hair follow the body lean, the torso twist and walking, plus a small idle stir.
     * Skipped entirely while the body flips.
     */
    private void cloth(float ageInTicks, float moving, boolean flipping) {
        if (flipping) {
            return;
        }
        // lean sums body and whole pitch because the cloth pieces hang from body and chest, which
        // inherit both.
        float lean = body.f_104203_ + whole.f_104203_;
        float chestLean = lean + chest.f_104203_ - 0.22f;
        // two sine phases so the idle stir is uneven
        float wind = Mth.m_14031_(ageInTicks * 0.09f) * 0.04f + Mth.m_14031_(ageInTicks * 0.23f) * 0.015f;
        float swing = Mth.m_14036_(moving, 0f, 1f) * 0.25f;
        // With body at 0.06 and whole at 0, hang is 0. chestLean removes only the chest's 0.22, so
        // at that pose it is 0.06.
        float hang = Mth.m_14036_(lean - 0.06f, -1.2f, 1.4f);
        float chestHang = Mth.m_14036_(chestLean, -1.2f, 1.4f);
        // Taking the absolute value makes a turn either way flare the skirts alike; the left and
        // right skirts then apply twist with opposite signs.
        float twist = Mth.m_14036_(Math.abs(body.f_104204_ + whole.f_104204_), 0f, 1.2f);

        // Subtracting a share of the lean turns each piece back against the body so it keeps
        // hanging downward. The minus signs inside the bracket mean wind and swing are added.
        panel.f_104203_ -= hang * 0.9f - wind - swing * 0.5f;
        rope.f_104203_ -= hang * 0.9f - wind * 1.2f;
        rope.f_104205_ += wind;
        // Math.min caps how far a forward lean can tilt the back pieces: at most 0.4 for skirt and
        // drape, and 0.5 for the hair.
        skirtBack.f_104203_ -= Math.min(hang, 0.4f) * 0.8f - swing * 0.6f - twist * 0.3f;
        skirtLeft.f_104205_ -= twist * 0.35f + wind;
        skirtRight.f_104205_ += twist * 0.35f + wind;
        drapeFront.f_104203_ -= chestHang * 0.9f - wind - swing * 0.4f;
        drapeBack.f_104203_ -= Math.min(chestHang, 0.4f) * 0.8f - swing * 0.5f - twist * 0.25f;
        // Adding 0.26 cancels the head's authored -0.26 pitch, so the hair reacts only to head
        // motion beyond that rest pose.
        hairBack.f_104203_ -= Math.min(chestLean + head.f_104203_ + 0.26f, 0.5f) * 0.7f - swing * 0.6f - wind;
        // the hanging sleeve partly counters the arm's pitch
        sleeveHang.f_104203_ -= (rightArm.f_104203_ + rightForearm.f_104203_) * 0.6f - wind;
    }

    /** Applies the transform chain from the root down to the weapon part. */
    public void translateToWeapon(PoseStack poseStack) {
        // The calls follow the part tree from root to weapon, each stacking a part's transform
        // onto its parent's. Dropping a link or changing the order gives a wrong point.
        root.m_104299_(poseStack);
        whole.m_104299_(poseStack);
        body.m_104299_(poseStack);
        chest.m_104299_(poseStack);
        leftArm.m_104299_(poseStack);
        leftForearm.m_104299_(poseStack);
        leftHand.m_104299_(poseStack);
        weapon.m_104299_(poseStack);
    }

    /**
     * Returns a point {@code along} pixels from the grip on the upper or lower blade, in model space,
     * offset in z to follow the blade's bend.
     */
    public Vector3f bladePoint(boolean up, float along) {
        // A fresh PoseStack is used on every call, so the result depends only on the parts'
        // current pose fields.
        PoseStack p = new PoseStack();
        translateToWeapon(p);
        float side = up ? -1f : 1f;
        // delivery is the distance past the blade's base. Up to 2.8, the second segment's offset,
        // the point lies on the straight first segment and bow stays 0.
        float delivery = along - 7f;
        float bow = 0f;
        if (delivery > 2.8f) {
            // The 0.3 per pixel over the second segment's 2.85-unit span matches its 0.3 bend;
            // past 5.65 the 0.12 per pixel matches the third segment's net -0.12. Example for
            // along 15.3: delivery 8.3, bow = -2.85*0.3 + 2.65*0.12 = -0.855 + 0.318 = -0.537.
            bow -= Math.min(delivery - 2.8f, 2.85f) * 0.3F;
            bow += Math.max(0f, delivery - 5.65F) * 0.12f;
        }
        // Dividing by 16 takes pixels to pose-stack units. side -1 points along -y for the upper
        // blade, while the lower blade's half turn puts its tip at +y in weapon space.
        return p.m_85850_().m_252922_().transformPosition(new Vector3f(0, side * along / 16f, bow / 16f));
    }

    /** Returns the current grip point in model space. */
    public Vector3f gripPoint() {
        PoseStack p = new PoseStack();
        translateToWeapon(p);
        // The weapon origin is the grip's centre, so transforming the zero vector gives the grip
        // in model space.
        return p.m_85850_().m_252922_().transformPosition(new Vector3f());
    }
}
