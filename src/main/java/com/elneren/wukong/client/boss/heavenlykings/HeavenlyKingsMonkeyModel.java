/*
 * Builds and poses the Monkey boss's block model. createLayer lays out a part tree: a whole frame,
 * a body with a pelvis, cloth strips and a six-link tail, a chest with the head, jaw and arms, and
 * two legs, with each cube sized through put. The constructor walks that tree by the same names
 * and keeps references to the parts it animates. Each frame m_6973_ resets every part, plays the
 * action clip, adds a walk cycle for some actions, shows or hides the ice crystals, then adds
 * cloth and tail motion on top. The translateTo methods and the point methods replay the arm chain
 * on a PoseStack to find the forearm and fist positions.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsMonkeyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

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
 * The Monkey boss model. Attachment points (forearm and fist) are derived from the parts' pose matrices.
 */
public class HeavenlyKingsMonkeyModel extends HierarchicalModel<HeavenlyKingsMonkeyEntity> {
    /**
     * Pairs the "four_heavenly_kings_monkey" location in the "wukong" namespace with a "main"
     * layer; the part names the constructor reads must match the ones createLayer builds.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "four_heavenly_kings_monkey"), "main");

    private final ModelPart root;
    public final ModelPart whole, body, chest, head, jaw;
    public final ModelPart rightArm, rightForearm, rightHand, rightFingers;
    public final ModelPart leftArm, leftForearm, leftHand, leftFingers;
    public final ModelPart rightThigh, leftThigh;
    /**
     * Fixed order of front right, front left, side right, side left, back; cloth() reads the
     * strips by these indices.
     */
    private final ModelPart[] strips;
    private final ModelPart sashEnd;
    /**
     * Holds eight crystals, a, b and c on the forearm and d on the hand, for the right side and
     * then the left. m_6973_ sets the visibility of all of them together.
     */
    private final List<ModelPart> ice = new ArrayList<>();
    /**
     * Must have as many slots as createLayer's thick array has entries (six), or the constructor's
     * chain walk asks for a tail link that was never built.
     */
    private final ModelPart[] tail = new ModelPart[6];

    public HeavenlyKingsMonkeyModel(ModelPart root) {
        this.root = root;
        // Each lookup starts from the part fetched just before it, so the chain follows the same
        // nesting that createLayer and arm() build.
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.rightHand = rightForearm.m_171324_("right_hand");
        this.rightFingers = rightHand.m_171324_("right_fingers");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.leftHand = leftForearm.m_171324_("left_hand");
        this.leftFingers = leftHand.m_171324_("left_fingers");
        this.rightThigh = whole.m_171324_("right_thigh");
        this.leftThigh = whole.m_171324_("left_thigh");

        // The names come from createLayer; if the array order changes, cloth() must change too.
        strips = new ModelPart[]{
                body.m_171324_("loin_front_r"), body.m_171324_("loin_front_l"),
                body.m_171324_("loin_side_r"), body.m_171324_("loin_side_l"),
                body.m_171324_("loin_back")
        };
        sashEnd = body.m_171324_("sash_end");

        // tail_0 hangs off body and each later tail_i hangs off tail_{i-1}, so the walk moves one
        // level deeper on each pass.
        ModelPart link = body;
        for (int i = 0; i < tail.length; i++) {
            link = link.m_171324_("tail_" + i);
            tail[i] = link;
        }

        // Side strings build names like "right_ice_a", which match arm()'s side + "_ice_a".
        for (String side : new String[]{"right", "left"}) {
            ModelPart forearm = side.equals("right") ? rightForearm : leftForearm;
            ModelPart hand = side.equals("right") ? rightHand : leftHand;
            ice.add(forearm.m_171324_(side + "_ice_a"));
            ice.add(forearm.m_171324_(side + "_ice_b"));
            ice.add(forearm.m_171324_(side + "_ice_c"));
            ice.add(hand.m_171324_(side + "_ice_d"));
        }
    }

    // ---- model cubes: fitted to the skin-authoring bounding box --------------------------------------------------

    /**
     * A model cube drawn on a skin box's pattern. The cube keeps the box's size and UV; the difference to the
     * requested size becomes an outset ({@link CubeDeformation}), centred on the requested extent.
     */
    static CubeListBuilder put(CubeListBuilder builder, String name, float x, float y, float z,
                               float sx, float sy, float sz) {
        return put(builder, name, x, y, z, sx, sy, sz, false);
    }

    static CubeListBuilder put(CubeListBuilder builder, String name, float x, float y, float z,
                               float sx, float sy, float sz, boolean mirror) {
        HeavenlyKingsMonkeySkin.Box box = HeavenlyKingsMonkeySkin.box(name);
        int[] uv = HeavenlyKingsMonkeySkin.UV.get(name);
        // The cube keeps the skin box's size and UV, and the outset makes up the difference. For a
        // box 8 wide with sx = 9.5, gx = 0.75: the cube starts at x + 0.75 and is 8 wide, and a
        // 0.75 outset on each side spans x to x + 9.5. A requested size smaller than the box gives
        // a negative outset.
        float gx = (sx - box.w()) * 0.5f, gy = (sy - box.h()) * 0.5f, gz = (sz - box.d()) * 0.5f;
        return builder.m_171514_(uv[0], uv[1]).m_171555_(mirror)
                .m_171488_(x + gx, y + gy, z + gz, box.w(), box.h(), box.d(), new CubeDeformation(gx, gy, gz));
    }

    static CubeListBuilder cubes() {
        return CubeListBuilder.m_171558_();
    }

    /** A wedge aimed along -Y, slightly swept: a base block plus a narrower tip. */
    private static void spike(PartDefinition parent, String name, String box, float x, float y, float z,
                              float xRot, float yRot, float zRot, float length, float width, boolean mirror) {
        // Base takes 58% of the length and the tip 52%, so they overlap a little. For length 4.4
        // and width 2.0 the base is 2.552 long, and the tip is 1.16 wide and 2.288 long.
        float baseLength = length * 0.58f;
        PartDefinition base = parent.m_171599_(name,
                put(cubes(), box, -width * 0.5f, -baseLength, -width * 0.45f, width, baseLength, width * 0.9f, mirror),
                PartPose.m_171423_(x, y, z, xRot, yRot, zRot));
        float tip = width * 0.58f, tipLength = length * 0.52f;
        // The tip pivot sits 0.3 short of the base end, here at -2.252, so the two pieces overlap.
        // It tips a further -0.3 in pitch and takes a quarter of the base's zRot, which makes the
        // sweep.
        base.m_171599_(name + "_tip",
                put(cubes(), "spike_s", -tip * 0.5f, -tipLength, -tip * 0.45f, tip, tipLength, tip * 0.9f, mirror),
                PartPose.m_171423_(0, -baseLength + 0.3f, 0, -0.3f, 0, zRot * 0.25f));
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();

        // Whole = the Monkey's local frame: origin at the pelvis joint, face toward -Z.
        PartDefinition whole = meshRoot.m_171599_("whole", cubes(),
                PartPose.m_171419_(0, 8.5f, 0));

        // --- pelvis and sash
        CubeListBuilder pelvis = cubes();
        // All these cubes go into one builder, which becomes the body part's own geometry below.
        put(pelvis, "pelvis", -4.75f, -4.5f, -3.5f, 9.5f, 5.0f, 7.0f);
        put(pelvis, "sash", -5.8f, -4.7f, -4.1f, 11.6f, 2.9f, 8.2f);
        put(pelvis, "knot", 1.7f, -5.0f, -4.9f, 2.8f, 2.8f, 1.6f);
        put(pelvis, "disc", -1.5f, -4.6f, -4.6f, 3.0f, 3.0f, 0.6f);
        // A string of eleven beads across the belt front, alternating green and amber, sagging in the middle.
        for (int i = 0; i < 11; i++) {
            // a runs from -1 to 1 in steps of 0.2. At the ends (a = ±1) a bead sits at bx = ±5.2,
            // by = -1.9, bz = -4. At the middle (a = 0) it sits at bx = 0, by = -0.6, bz = -4.25,
            // which is 1.3 lower and 0.25 further forward.
            float a = -1f + 2f * i / 10f;
            float bx = 5.2f * a, by = -1.9f + 1.3f * (1 - a * a), bz = -4f - 0.25f * (1 - a * a);
            put(pelvis, i % 2 == 0 ? "bead_green" : "bead_amber", bx - 0.55f, by - 0.55f, bz - 0.55f, 1.1f, 1.1f, 1.1f);
        }

        // --- body
        PartDefinition body = whole.m_171599_("body", pelvis,
                PartPose.m_171423_(0, 0, 0, 0.08f, 0, 0));
        // Loincloth strips hanging from the belt; cloth() sways them.
        body.m_171599_("loin_front_r", put(cubes(), "loin_front", -1.8f, 0, -0.4f, 3.6f, 9.6f, 0.8f),
                PartPose.m_171423_(-1.9f, -2.0f, -4.0f, -0.08f, 0.05f, 0.03f));
        // Mirrored copy of the right strip, cut shorter (8.4 rather than 9.6) so the two front
        // strips do not match.
        body.m_171599_("loin_front_l", put(cubes(), "loin_front", -1.8f, 0, -0.4f, 3.6f, 8.4f, 0.8f, true),
                PartPose.m_171423_(1.9f, -2.0f, -4.0f, -0.08f, -0.05f, -0.03f));
        // The side strips are turned by ~±90° to face sideways.
        body.m_171599_("loin_side_r", put(cubes(), "loin_side", -2.0f, 0, -0.4f, 4.0f, 8.4f, 0.8f),
                PartPose.m_171423_(-5.2f, -2.2f, 0, 0, (float) (Math.PI / 2), 0.08f));
        body.m_171599_("loin_side_l", put(cubes(), "loin_side", -2.0f, 0, -0.4f, 4.0f, 7.8f, 0.8f, true),
                PartPose.m_171423_(5.2f, -2.2f, 0, 0, -(float) (Math.PI / 2), -0.08f));
        body.m_171599_("loin_back", put(cubes(), "loin_back", -3.8f, 0, -0.4f, 7.6f, 9.8f, 0.8f),
                PartPose.m_171423_(0, -2.2f, 4.0f, 0.1f, 0, 0));
        // The sash end hangs beside the knot.
        body.m_171599_("sash_end", put(cubes(), "sash_end", -0.9f, 0, -0.4f, 1.8f, 6.6f, 0.8f),
                PartPose.m_171423_(3.3f, -2.7f, -4.6f, -0.05f, 0, -0.06f));
        // The tail: six segments chained off the rump, each hung from the end of the previous one (see m_6973_).
        float[] thick = {2.6f, 2.4f, 2.2f, 2.0f, 1.9f, 2.8f};
        // The bends add up down the chain, since each link is a child of the one before: 1.5 in
        // total. The last link is thicker (2.8) and does not bend.
        float[] bend = {0.20f, 0.25f, 0.40f, 0.45f, 0.20f, 0.0f};
        PartDefinition link = body;
        // Only tail_0 uses this rump offset. Later links hang 5.0 below their parent's pivot,
        // inside the parent's cube, which spans -0.3 to 5.1.
        float y = -1.6f, z = 3.4f;
        for (int i = 0; i < thick.length; i++) {
            float w = thick[i];
            link = link.m_171599_("tail_" + i,
                    put(cubes(), "tail", -w * 0.5f, -0.3f, -w * 0.5f, w, 5.4f, w),
                    PartPose.m_171423_(0, y, z, bend[i], 0, 0));
            // Resetting after the first pass gives every later link the same hang point.
            y = 5.0f;
            z = 0;
        }

        // --- chest: belly, chest and hump
        CubeListBuilder torso = cubes();
        put(torso, "belly", -5.75f, -4.6f, -4.0f, 11.5f, 5.0f, 8.0f);
        put(torso, "chest", -7.5f, -10.6f, -4.8f, 15.0f, 6.6f, 9.6f);
        put(torso, "hump", -6.5f, -12.0f, -1.6f, 13.0f, 3.6f, 7.6f);
        PartDefinition chest = body.m_171599_("chest", torso,
                PartPose.m_171423_(0, -4.0f, 0, 0.42f, 0, 0));

        // Three fur tufts on each shoulder.
        for (int s = 0; s < 2; s++) {
            float sign = s == 0 ? -1f : 1f;
            String side = s == 0 ? "r" : "l";
            boolean mirror = s == 1;
            // Tufts on the left side (s == 1) use the mirrored texture and a mirrored zRot through
            // sign.
            spike(chest, "shoulder_tuft_" + side + "0", "tuft", 7.6f * sign, -10f, -0.6f, -0.30f, 0, 0.85f * sign, 4.4f, 2.0f, mirror);
            spike(chest, "shoulder_tuft_" + side + "1", "tuft", 6.6f * sign, -11f, 1.4f, -0.70f, 0, 0.55f * sign, 4.2f, 1.9f, mirror);
            spike(chest, "shoulder_tuft_" + side + "2", "tuft", 7.8f * sign, -8.6f, 1.8f, -1.00f, 0, 1.10f * sign, 3.8f, 1.8f, mirror);
        }

        // --- head: skull with a muzzle, mane, fangs, ears and a spiked mane of locks
        CubeListBuilder skull = cubes();
        put(skull, "skull", -3.25f, -6.2f, -3.6f, 6.5f, 6.6f, 6.2f);
        put(skull, "brow", -3.7f, -5.2f, -4.5f, 7.4f, 1.6f, 1.6f);
        put(skull, "muzzle", -2.3f, -2.7f, -5.9f, 4.6f, 2.7f, 2.6f);
        put(skull, "cheek", -4.3f, -4.2f, -3.0f, 1.8f, 4.2f, 2.8f);
        // The left cheek is the right one moved across and drawn with the mirrored texture.
        put(skull, "cheek", 2.5f, -4.2f, -3.0f, 1.8f, 4.2f, 2.8f, true);
        put(skull, "mane", -4.2f, -7.4f, -1.4f, 8.4f, 6.6f, 6.4f);
        put(skull, "mane", -3.8f, -5.6f, 3.4f, 7.6f, 5.0f, 3.0f);
        put(skull, "fang", -1.85f, -0.25f, -5.6f, 0.75f, 1.3f, 0.7f);
        put(skull, "fang", 1.1f, -0.25f, -5.6f, 0.75f, 1.3f, 0.7f, true);
        // The head's -0.42 pitch cancels the chest's 0.42, so the head stays upright while the
        // chest leans forward.
        PartDefinition head = chest.m_171599_("head", skull,
                PartPose.m_171423_(0, -10.2f, -4.0f, -0.42f, 0, 0));
        head.m_171599_("ear_r", put(cubes(), "ear", -0.6f, -2.4f, -0.9f, 1.1f, 2.4f, 1.7f),
                PartPose.m_171423_(-3.45f, -3.4f, -1.2f, 0, 0.3f, -0.4f));
        head.m_171599_("ear_l", put(cubes(), "ear", -0.6f, -2.4f, -0.9f, 1.1f, 2.4f, 1.7f, true),
                PartPose.m_171423_(3.45f, -3.4f, -1.2f, 0, -0.3f, 0.4f));
        CubeListBuilder jaw = cubes();
        put(jaw, "jaw", -2.1f, -0.2f, -3.3f, 4.2f, 1.5f, 3.6f);
        put(jaw, "fang", -1.55f, -0.9f, -3.0f, 0.6f, 0.9f, 0.6f);
        put(jaw, "fang", 0.95f, -0.9f, -3.0f, 0.6f, 0.9f, 0.6f, true);
        head.m_171599_("jaw", jaw,
                PartPose.m_171423_(0, -0.3f, -2.5f, 0.14f, 0, 0));
        // 24 locks spiked up and swept back: (x, y, z, xRot, zRot, length, big). Big locks use the larger spike box.
        float[][] locks = {
                {0, -7.0f, -0.8f, -0.28f, 0, 6.4f, 1},
                {-1.3f, -6.9f, 0.2f, -0.46f, -0.16f, 6.0f, 1}, {1.3f, -6.9f, 0.2f, -0.46f, 0.16f, 6.0f, 1},
                {-0.6f, -6.8f, 1.6f, -0.74f, -0.08f, 6.2f, 1}, {0.6f, -6.8f, 1.6f, -0.74f, 0.08f, 6.2f, 1},
                {-2.6f, -6.4f, -0.2f, -0.36f, -0.50f, 5.2f, 1}, {2.6f, -6.4f, -0.2f, -0.36f, 0.50f, 5.2f, 1},
                {-2.2f, -6.2f, 2.0f, -0.92f, -0.30f, 5.6f, 1}, {2.2f, -6.2f, 2.0f, -0.92f, 0.30f, 5.6f, 1},
                {-3.9f, -5.0f, 0.6f, -0.40f, -0.95f, 4.6f, 1}, {3.9f, -5.0f, 0.6f, -0.40f, 0.95f, 4.6f, 1},
                {-4.1f, -3.4f, 1.2f, -0.50f, -1.30f, 3.6f, 0}, {4.1f, -3.4f, 1.2f, -0.50f, 1.30f, 3.6f, 0},
                {-1.2f, -5.6f, 3.4f, -1.25f, -0.20f, 5.4f, 1}, {1.2f, -5.6f, 3.4f, -1.25f, 0.20f, 5.4f, 1},
                {0, -4.4f, 5.6f, -1.45f, 0, 5.0f, 1},
                {-2.8f, -4.6f, 4.8f, -1.30f, -0.50f, 4.4f, 0}, {2.8f, -4.6f, 4.8f, -1.30f, 0.50f, 4.4f, 0},
                {-1.6f, -2.6f, 6.0f, -1.62f, -0.25f, 4.2f, 0}, {1.6f, -2.6f, 6.0f, -1.62f, 0.25f, 4.2f, 0},
                {-0.7f, -7.3f, -2.0f, -0.05f, -0.12f, 3.8f, 0}, {0.7f, -7.3f, -2.0f, -0.05f, 0.12f, 3.8f, 0},
                {-3.4f, -6.0f, 2.8f, -0.85f, -0.75f, 4.0f, 0}, {3.4f, -6.0f, 2.8f, -0.85f, 0.75f, 4.0f, 0}
        };
        // Each row gives the pivot, pitch, roll and length. yRot is always 0. A flag above 0.5
        // selects the 2.0-wide "spike" box; otherwise the 1.5-wide "spike_s" box is used.
        for (int i = 0; i < locks.length; i++) {
            float[] l = locks[i];
            boolean big = l[6] > 0.5f;
            // Locks with x > 0 use the mirrored texture. Centre locks (x = 0) do not.
            spike(head, "lock_" + i, big ? "spike" : "spike_s", l[0], l[1], l[2], l[3], 0, l[4], l[5], big ? 2.0f : 1.5f, l[0] > 0);
        }

        // --- arms: upper arm -> forearm with tufts and ice crystals -> hand -> fingers
        arm(chest, "right", -1);
        arm(chest, "left", 1);

        // --- legs: thigh -> shin -> foot with toes
        leg(whole, "right", -1);
        leg(whole, "left", 1);

        // Every UV from the skin table must fit inside this 128 × 128 texture.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** One arm hung off {@code chest}: upper arm with a tuft, forearm with tufts and ice crystals, hand and fingers. */
    private static void arm(PartDefinition chest, String side, float sign) {
        // sign is -1 for the right arm and 1 for the left. It mirrors the x offsets and the rolls,
        // and the left side uses the mirrored texture.
        boolean left = sign > 0;
        PartDefinition arm = chest.m_171599_(side + "_arm",
                put(cubes(), "arm", -2.6f, -1.6f, -2.6f, 5.2f, 10.0f, 5.2f, left),
                PartPose.m_171423_(7.9f * sign, -9.0f, -0.4f, -0.55f, 0, 0.3f * sign));
        spike(arm, side + "_arm_tuft", "tuft", 2.3f * sign, 0.6f, 1.0f, -0.95f, 0, 1.05f * sign, 3.8f, 1.8f, left);
        // The forearm pivot at 8.2 lies near the end of the upper-arm cube, which spans -1.6 to
        // 8.4.
        PartDefinition forearm = arm.m_171599_(side + "_forearm",
                put(cubes(), "fore", -2.8f, -0.5f, -2.8f, 5.6f, 8.6f, 5.6f, left),
                PartPose.m_171423_(0, 8.2f, 0, -0.35f, 0, -0.12f * sign));
        spike(forearm, side + "_tuft_a", "tuft", 2.0f * sign, 1.0f, 2.2f, -1.35f, 0, 0.55f * sign, 4.2f, 1.9f, left);
        spike(forearm, side + "_tuft_b", "tuft", 2.3f * sign, 3.6f, 2.2f, -1.50f, 0, 0.75f * sign, 4.6f, 2.0f, left);
        spike(forearm, side + "_tuft_c", "tuft", 0.6f * sign, 2.4f, 2.8f, -1.55f, 0, 0.15f * sign, 3.8f, 1.8f, left);
        // Ice crystals, shown only while the ice bath is on (see m_6973_).
        forearm.m_171599_(side + "_ice_a",
                put(cubes(), "ice", -1.4f, -1.4f, -1.4f, 2.8f, 2.8f, 2.8f, left),
                PartPose.m_171423_(2.6f * sign, 2.4f, -0.6f, 0.6f, 0.4f, 0.7f));
        forearm.m_171599_(side + "_ice_b",
                put(cubes(), "ice", -1.2f, -1.6f, -1.2f, 2.4f, 3.2f, 2.4f, left),
                PartPose.m_171423_(2.0f * sign, 5.8f, -2.4f, -0.4f, 0.8f, 0.3f));
        forearm.m_171599_(side + "_ice_c",
                put(cubes(), "ice", -1.0f, -1.0f, -1.0f, 2.0f, 2.0f, 2.0f, left),
                PartPose.m_171423_(-1.8f * sign, 4.2f, 2.6f, 0.8f, 0.2f, 0.5f));
        CubeListBuilder hand = cubes();
        put(hand, "hand", -2.6f, 0, -2.2f, 5.2f, 3.2f, 4.4f, left);
        // The thumb moves to the other edge of the hand on each side, so it stays on the inner
        // side of the hand when mirrored.
        put(hand, "thumb", left ? -3.0f : 1.4f, 0.4f, -2.5f, 1.6f, 2.2f, 1.6f, left);
        PartDefinition handPart = forearm.m_171599_(side + "_hand", hand,
                PartPose.m_171423_(0, 7.9f, -0.2f, 0.15f, 0, 0));
        // Fingers hinged at the end of the hand, pitched to curl slightly.
        handPart.m_171599_(side + "_fingers",
                put(cubes(), "fingers", -2.6f, 0, -1.0f, 5.2f, 2.9f, 2.0f, left),
                PartPose.m_171423_(0, 2.9f, -1.1f, 0.3f, 0, 0));
        // Unlike crystals a to c, this one is a child of the hand, so it follows the hand's own
        // pose.
        handPart.m_171599_(side + "_ice_d",
                put(cubes(), "ice", -1.3f, -1.3f, -1.3f, 2.6f, 2.6f, 2.6f, left),
                PartPose.m_171423_(0.4f * sign, 0.6f, 1.7f, 0.5f, 0.7f, 0.2f));
    }

    /** One leg hung off {@code whole}: thigh, shin with a calf tuft, and a foot with toes. */
    private static void leg(PartDefinition whole, String side, float sign) {
        boolean left = sign > 0;
        // The thighs hang from whole, not body, so a body lean from a clip does not carry into the
        // legs.
        PartDefinition thigh = whole.m_171599_(side + "_thigh",
                put(cubes(), "thigh", -3.25f, -1.0f, -3.25f, 6.5f, 9.0f, 6.5f, left),
                PartPose.m_171423_(3.3f * sign, 0, 0.4f, -0.38f, 0.12f * sign, 0.12f * sign));
        PartDefinition shin = thigh.m_171599_(side + "_shin",
                put(cubes(), "shin", -2.75f, -0.5f, -2.75f, 5.5f, 8.0f, 5.5f, left),
                PartPose.m_171423_(0, 7.4f, 0, 0.7f, 0, -0.08f * sign));
        spike(shin, side + "_calf_tuft", "tuft", 0.4f * sign, 1.8f, 2.4f, -1.35f, 0, 0.3f * sign, 3.6f, 1.8f, left);
        CubeListBuilder foot = cubes();
        put(foot, "foot", -2.7f, 0, -5.6f, 5.4f, 1.8f, 7.2f, left);
        put(foot, "toes", -2.7f, 0.3f, -7.2f, 5.4f, 1.5f, 1.8f, left);
        // The foot hangs 7.2 down the shin and pitches -0.32, which takes back part of the shin's
        // 0.7 bend so the sole lies flatter.
        shin.m_171599_(side + "_foot", foot, PartPose.m_171423_(0, 7.2f, 0.3f, -0.32f, -0.1f * sign, 0));
    }

    @Override
    public ModelPart m_142109_() {
        // Returns the same root the constructor received; its descendants are the parts this class
        // holds.
        return root;
    }

    @Override
    public void m_6973_(HeavenlyKingsMonkeyEntity monkey, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Runs m_233569_ on every part first. The += and -= tweaks further down build on the pose
        // this leaves, together with the clip.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The fraction of the current tick, found as ageInTicks minus the entity's f_19797_
        // counter.
        float partialTick = ageInTicks - monkey.f_19797_;

        int action = monkey.getAction();
        float age = monkey.actionAge(partialTick);
        // Action 6 picks its clip by finisher, keyed from 100 up.
        int key = action == 6 ? 100 + monkey.getFinisher() : action;
        // Action 6 uses a key of 100 plus the finisher, so finisher 2 gives key 102. Every other
        // action is used as its own key.
        HeavenlyKingsPoses.animate(this, monkey, monkey.getActionSerial(), key, age, HeavenlyKingsMonkeyClips::clip, 3.0f);

        // Because && binds tighter than ||, this means action 0 or 2 to 5, and in either case only
        // while m_6084_ holds. Actions 1 and 6 and above never get the walk layer.
        if ((action == 0 || action >= 2 && action <= 5) && monkey.m_6084_()) {
            m_267799_(HeavenlyKingsMonkeyClips.WALK, limbSwing, limbSwingAmount, 1.4f, 2.2f);
        }

        boolean frost = monkey.isIceBathOn();
        // All eight crystals follow the entity's ice-bath flag on every frame.
        for (ModelPart crystal : ice) crystal.f_104207_ = frost;
        cloth(ageInTicks, limbSwingAmount);
        // Tail: a slow two-frequency sway, growing down the chain, plus a stride swing, added on top of the clip pose.
        float sway = Mth.m_14031_(ageInTicks * 0.07f) * 0.12f + Mth.m_14031_(ageInTicks * 0.19f) * 0.04f;
        // At most 0.18, reached when limbSwingAmount is 1 or more, because the amount is clamped
        // into 0 to 1.
        float swing = Mth.m_14031_(limbSwing * 0.5f) * Mth.m_14036_(limbSwingAmount, 0, 1) * 0.18f;
        // The sway multiplier grows from 0.4 on tail_0 to 1.65 on tail_5, so sway, which is at
        // most 0.16, moves the tip most.
        for (int i = 0; i < tail.length; i++) {
            // Added after the clip and walk layers, so it builds on their pose and does not
            // replace it.
            tail[i].f_104204_ += sway * (0.4f + i * 0.25f) + swing;
            // The first segment cancels most of the body's lean, so the tail keeps hanging toward the ground.
            tail[i].f_104203_ -= (body.f_104203_ + whole.f_104203_) * (i == 0 ? 0.8f : 0f);
        }
    }

    /** Sways the loincloth strips and the sash end with the body's lean, an idle stir and movement. */
    private void cloth(float ageInTicks, float moving) {
        // Total pitch of the frames that carry the strips. It is read after the clip has run, so
        // cloth() reacts to the animated lean.
        float lean = body.f_104203_ + whole.f_104203_;
        float stir = Mth.m_14031_(ageInTicks * 0.09f) * 0.04f + Mth.m_14031_(ageInTicks * 0.23f) * 0.015f;
        float sway = Mth.m_14036_(moving, 0, 1) * 0.3f;
        // The strips counter the body's lean so they keep hanging down.
        float hang = Mth.m_14036_(lean - 0.08f, -1.2f, 1.4f);
        // Moving at full stride makes sway 0.3. swing then swings between -0.3 and 0.3; when
        // standing still it stays at 0.
        float swing = Mth.m_14031_(ageInTicks * 0.35f) * sway;
        // At rest, with body at its 0.08 and whole level, hang is 0, so the front strips move only
        // with stir and stride.
        strips[0].f_104203_ -= hang * 0.9f - stir - sway * 0.6f;
        strips[1].f_104203_ -= hang * 0.9f - stir * 0.8f - sway * 0.5f;
        // The front strips swing out in opposite directions (roll).
        strips[0].f_104205_ += swing * 0.3f;
        strips[1].f_104205_ -= swing * 0.3f;
        // The side strips flare with the lean and swing with the stride.
        strips[2].f_104205_ += Math.max(-0.2f, hang) * 0.1f + stir;
        strips[3].f_104205_ -= Math.max(-0.2f, hang) * 0.1f + stir;
        strips[2].f_104203_ += swing * 0.4f;
        strips[3].f_104203_ -= swing * 0.4f;
        // The back strip counters a forward lean only up to a hang of 0.5, so on a deep lean it
        // swings out less than the front strips.
        strips[4].f_104203_ -= Math.min(hang, 0.5f) * 0.8f - sway * 0.7f - stir;
        sashEnd.f_104203_ -= hang * 0.9f - stir * 1.2f;
        sashEnd.f_104205_ += swing * 0.4f;
    }

    /** Applies the part transforms from the root down to the hand. */
    public void translateToHand(PoseStack poseStack, boolean right) {
        // The transforms are applied from the root down, the same order as the part nesting. Any
        // other order would give a wrong position. The fingers are not applied, so the result sits
        // at the hand's pivot.
        root.m_104299_(poseStack);
        whole.m_104299_(poseStack);
        body.m_104299_(poseStack);
        chest.m_104299_(poseStack);
        (right ? rightArm : leftArm).m_104299_(poseStack);
        (right ? rightForearm : leftForearm).m_104299_(poseStack);
        (right ? rightHand : leftHand).m_104299_(poseStack);
    }

    /** Applies the part transforms from the root down to the forearm. */
    public void translateToForearm(PoseStack poseStack, boolean right) {
        // Same chain as translateToHand, but it stops one step earlier at the forearm.
        root.m_104299_(poseStack);
        whole.m_104299_(poseStack);
        body.m_104299_(poseStack);
        chest.m_104299_(poseStack);
        (right ? rightArm : leftArm).m_104299_(poseStack);
        (right ? rightForearm : leftForearm).m_104299_(poseStack);
    }

    public Vector3f forearmPoint(boolean right, float along, float out) {
        // The new stack starts empty, so the point comes out in model space, in block units,
        // before any renderer transform. Inputs are in pixels and are divided by 16: along = 8
        // becomes 0.5 down the forearm.
        PoseStack stack = new PoseStack();
        translateToForearm(stack, right);
        return stack.m_85850_().m_252922_()
                .transformPosition(new Vector3f((right ? -out : out) / 16f, along / 16f, 0));
    }

    public Vector3f fistPoint(boolean right) {
        PoseStack stack = new PoseStack();
        translateToHand(stack, right);
        // Applies the same /16 scale: 2.6 px down the hand, inside its cube span of 0 to 3.2, and
        // 0.4 px toward -Z, the side the face points to.
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(0, 2.6f / 16f, -0.4f / 16f));
    }
}
