/*
 * Builds the Red Loong's part tree and poses it each frame. createLayer defines a neck and head,
 * four legs, twelve chained trunk links ending in a tail blade, and four censers. The constructor
 * looks those parts up by the same names. m_6973_ first applies a keyframe clip from
 * RedLoongAnimations, then adds to the same parts: chain following, breathing, gait, head look,
 * action overlays, wind and censer state. The to* methods apply the same parent chain to a
 * PoseStack so callers can attach effects at a link, the blade, a censer or the head.
 */
package com.elneren.wukong.client.boss.redloong;

import com.elneren.wukong.boss.redloong.RedLoongBody;
import com.elneren.wukong.boss.redloong.RedLoongEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.animation.KeyframeAnimations;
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
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Model of the Red Loong. The spine and tail links follow the entity's body chain
 * ({@link RedLoongBody}) in {@link #followChain}; keyframe clips from {@link RedLoongAnimations}
 * and procedural idle motion are layered on the same parts.
 */
public class RedLoongModel extends HierarchicalModel<RedLoongEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "red_loong"), "main");

    public static final float SCALE = 2.0f;
    /** Model units per block. */
    public static final float UNITS = 8.0f;

    /**
     * Multiplying degrees by DEG gives radians, so pose() and the look code can take angles in
     * degrees; -14 degrees becomes about -0.2443.
     */
    private static final float DEG = 0.017453292f;
    /** Render scale of censers S, A, B and C. */
    private static final float[] CENSER_SIZE = {1.20f, 1.22f, 1.30f, 1.22f};

    private final ModelPart top;
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart neck1;
    private final ModelPart neck2;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart cheekL;
    private final ModelPart cheekR;
    private final ModelPart[] whiskers = new ModelPart[6];
    private final ModelPart armL;
    private final ModelPart armR;
    private final ModelPart foreL;
    private final ModelPart foreR;
    private final ModelPart pawL;
    private final ModelPart pawR;
    private final ModelPart thighL;
    private final ModelPart thighR;
    private final ModelPart shinL;
    private final ModelPart shinR;
    private final ModelPart footL;
    private final ModelPart footR;
    private final ModelPart hairL;
    private final ModelPart hairR;
    /** The 12 chain links by index ({@link RedLoongBody#LENGTH}): 0-2 spine, 3 hips, 4-11 tail. */
    final ModelPart[] links = new ModelPart[12];
    private final ModelPart blade;
    /** Censers by index 0=S, 1=A, 2=B, 3=C. */
    private final ModelPart[] censers = new ModelPart[4];
    /** Lids are shown until the censer breaks; the shards replace them. */
    private final ModelPart[] lids = new ModelPart[4];
    private final ModelPart[] shards = new ModelPart[4];

    /**
     * Looks each part up under the name createLayer gave it, walking parent to child, so any name
     * changed in createLayer must change here too.
     */
    public RedLoongModel(ModelPart root) {
        this.top = root;
        this.root = root.m_171324_("root");
        this.body = this.root.m_171324_("body");
        this.neck1 = this.body.m_171324_("neck1");
        this.neck2 = this.neck1.m_171324_("neck2");
        this.head = this.neck2.m_171324_("head");
        this.jaw = this.head.m_171324_("jaw");
        this.cheekL = this.head.m_171324_("cheek_l");
        this.cheekR = this.head.m_171324_("cheek_r");
        // whiskers: chain of 3 per side — part, child, child
        for (int i = 0; i < 2; i++) {
            String s = i == 0 ? "_l" : "_r";
            ModelPart w1 = this.head.m_171324_("whisker" + s + "1");
            ModelPart w2 = w1.m_171324_("whisker" + s + "2");
            // Whiskers are stored as chain*3+segment: indexes 0-2 are the left side and 3-5 the
            // right, root first, which m_6973_ decodes with i / 3 and i % 3.
            this.whiskers[i * 3] = w1;
            this.whiskers[i * 3 + 1] = w2;
            this.whiskers[i * 3 + 2] = w2.m_171324_("whisker" + s + "3");
        }
        this.armL = this.body.m_171324_("arm_l");
        this.armR = this.body.m_171324_("arm_r");
        this.foreL = this.armL.m_171324_("fore_l");
        this.foreR = this.armR.m_171324_("fore_r");
        this.pawL = this.foreL.m_171324_("paw_l");
        this.pawR = this.foreR.m_171324_("paw_r");
        this.hairL = this.body.m_171324_("hair_l");
        this.hairR = this.body.m_171324_("hair_r");

        String[] linkNames = {"spine1", "spine2", "spine3", "hips",
                "tail1", "tail2", "tail3", "tail4", "tail5", "tail6", "tail7", "tail8"};
        ModelPart parent = this.body;
        // Each link is looked up under the previous one, mirroring createLayer's nesting, so a
        // rotation on one link carries through every later link and the blade.
        for (int i = 0; i < linkNames.length; i++) {
            this.links[i] = parent.m_171324_(linkNames[i]);
            parent = this.links[i];
        }
        this.blade = this.links[11].m_171324_("blade");
        ModelPart hips = this.links[3];
        this.thighL = hips.m_171324_("thigh_l");
        this.thighR = hips.m_171324_("thigh_r");
        this.shinL = this.thighL.m_171324_("shin_l");
        this.shinR = this.thighR.m_171324_("shin_r");
        this.footL = this.shinL.m_171324_("foot_l");
        this.footR = this.shinR.m_171324_("foot_r");

        // censers: S on the trunk, A, B and C on the first three spine links
        ModelPart[] holders = {this.body, this.links[0], this.links[1], this.links[2]};
        String[] cNames = {"censer_s", "censer_a", "censer_b", "censer_c"};
        // Censer t hangs on holders[t]: S on the trunk, then A, B and C on links 0, 1 and 2.
        // toCenser relies on this by applying links 0 to t-1 before the censer.
        for (int t = 0; t < 4; t++) {
            ModelPart c = holders[t].m_171324_(cNames[t]);
            this.censers[t] = c;
            this.lids[t] = c.m_171324_(cNames[t] + "_lid");
            this.shards[t] = c.m_171324_(cNames[t] + "_shard");
        }
    }

    // ---- definition helpers ----

    private record Box(String name, float ox, float oy, float oz, CubeDeformation grow) {
    }

    /**
     * Box without growth, using CubeDeformation.f_171458_ as its deformation.
     */
    private static Box box(String name, float ox, float oy, float oz) {
        return new Box(name, ox, oy, oz, CubeDeformation.f_171458_);
    }

    /**
     * Box whose cube is grown or shrunk by grow; negative values such as the whiskers' -0.3 shrink
     * it.
     */
    private static Box box(String name, float ox, float oy, float oz, float grow) {
        return new Box(name, ox, oy, oz, new CubeDeformation(grow));
    }

    /**
     * Adds every box in order through RedLoongUv.box, passing its name, origin and growth, so the
     * names here must match the keys RedLoongUv knows.
     */
    private static CubeListBuilder cubes(Box... boxes) {
        CubeListBuilder b = CubeListBuilder.m_171558_();
        for (Box bx : boxes) {
            RedLoongUv.box(b, bx.name, bx.ox, bx.oy, bx.oz, bx.grow);
        }
        return b;
    }

    /**
     * Offsets stay in model units while the three angles are given in degrees and converted with
     * DEG.
     */
    private static PartPose pose(float x, float y, float z, float xDeg, float yDeg, float zDeg) {
        return PartPose.m_171423_(x, y, z, xDeg * DEG, yDeg * DEG, zDeg * DEG);
    }

    /**
     * Nests every part under one empty "root" part. The trunk links and tail take their rest pitch
     * and spacing from RedLoongBody, so the mesh's rest shape matches the chain that followChain
     * compares against.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition roots = mesh.m_171576_();

        // Lifts the whole model 6 units on Y; toLink, toCenser and toHead all start from this part
        // so attachment points include the offset.
        PartDefinition root = roots.m_171599_("root", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0f, 6.0f, 0.0f));

        PartDefinition body = root.m_171599_("body", cubes(
                box("chest", -6, -5.5f, -7),
                box("chest_belly", -4.5f, 4.4f, -6.5f),
                box("crest_chest", -0.5f, -10.0f, -7)), PartPose.f_171404_);
        // 'S' matches neither 'L' nor 'M', so the trunk censer takes censer()'s small default
        // shape.
        censer(body, "censer_s", 0.0f, -5.6f, -4.0f, 0.0f, 'S');
        body.m_171599_("hair_l", cubes(box("flank_hair", 0, 0, -4)), pose(5.6f, 0.5f, 2.0f, 0, 0, -10));
        body.m_171599_("hair_r", cubes(box("flank_hair", -1, 0, -4)), pose(-5.6f, 0.5f, 2.0f, 0, 0, 10));

        // collars: hair plates on both sides of the chest
        for (int side = 0; side < 2; side++) {
            // s mirrors the X offset and the yaw and roll for the right side; the pitch is shared.
            float s = side == 0 ? 1 : -1;
            String suf = side == 0 ? "_l" : "_r";
            body.m_171599_("collar" + suf, cubes(box("collar_plate", -0.5f, -7.0f, -2.0f)),
                    pose(5.6f * s, -1.0f, -7.0f, -6, 26 * s, -14 * s));
            body.m_171599_("collar_top" + suf, cubes(box("collar_plate", -0.5f, -6.0f, -1.0f)),
                    pose(3.0f * s, -5.0f, -6.5f, 0, 14 * s, 52 * s));
        }

        // neck + head
        PartDefinition neck1 = body.m_171599_("neck1", cubes(
                box("neck1", -4, -4.0f, -8),
                box("crest", -0.5f, -8.5f, -7.5f)), pose(0.0f, -1.5f, -7.0f, -14, 0, 0));
        PartDefinition neck2 = neck1.m_171599_("neck2", cubes(
                box("neck2", -3.5f, -3.5f, -7),
                box("crest", -0.5f, -8.0f, -7)), pose(0.0f, 0.0f, -7.5f, 12, 0, 0));
        for (int side = 0; side < 2; side++) {
            float s = side == 0 ? 1 : -1;
            String suf = side == 0 ? "_l" : "_r";
            neck1.m_171599_("neck1_fur" + suf, cubes(box("fur_plate", -0.5f, -6.0f, 0)),
                    pose(3.6f * s, -2.0f, -8.0f, -8, 34 * s, -10 * s));
            neck2.m_171599_("neck2_fur" + suf, cubes(box("fur_plate", -0.5f, -6.0f, 0)),
                    pose(3.2f * s, -2.0f, -7.0f, -8, 32 * s, -10 * s));
        }

        PartDefinition head = neck2.m_171599_("head", cubes(
                box("skull", -4, -4.5f, -7),
                box("brow", -4.5f, -5.5f, -7.5f),
                box("snout_base", -3, -2.6f, -11),
                box("snout_tip", -2.5f, -2.0f, -15),
                box("snout_top", -1.5f, -3.3f, -15),
                box("nose", -1.5f, -2.4f, -15.6f),
                box("teeth_up", -2.5f, 1.2f, -14.6f),
                box("eye_l", 3.4f, -3.4f, -7.4f),
                box("eye_r", -4.4f, -3.4f, -7.4f)), pose(0.0f, 0.0f, -6.5f, 6, 0, 0));
        PartDefinition jaw = head.m_171599_("jaw", cubes(
                box("jaw", -2.5f, 0, -6.8f),
                box("teeth_low", -2, -1.0f, -6.3f)), PartPose.m_171419_(0.0f, 1.6f, -7.0f));
        jaw.m_171599_("beard", cubes(box("beard_plate", -3.5f, 0, -0.5f)), pose(0.0f, 1.6f, -4.0f, -18, 0, 0));
        head.m_171599_("cheek_l", cubes(box("cheek_l", 0, -4.5f, -1.0f)), pose(3.8f, -0.5f, -4.0f, 0, 34, -8));
        head.m_171599_("cheek_r", cubes(box("cheek_r", -1, -4.5f, -1.0f)), pose(-3.8f, -0.5f, -4.0f, 0, -34, 8));
        head.m_171599_("mane_l", cubes(box("mane_fan", -0.5f, -4.5f, 0)), pose(3.2f, -3.0f, -1.5f, -14, 36, -18));
        head.m_171599_("mane_r", cubes(box("mane_fan", -0.5f, -4.5f, 0)), pose(-3.2f, -3.0f, -1.5f, -14, -36, 18));

        // ---- antlers and whiskers, mirrored per side ----
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1 : -1;
            String suf = i == 0 ? "_l" : "_r";
            antler(head, "antler" + suf, s);

            // 3 whisker links each — part + 2 children
            PartDefinition w1 = head.m_171599_("whisker" + suf + "1", cubes(box("whisker", -0.5f, 0, -0.5f, -0.3f)),
                    pose(2.3f * s, 0.4f, -14.2f, -38, 0, -34 * s));
            // Each whisker link hangs 5.6 units below its parent's pivot, so the three links bend
            // step by step: roll 34, then 22, then 48 degrees, signed by side.
            PartDefinition w2 = w1.m_171599_("whisker" + suf + "2", cubes(box("whisker", -0.5f, 0, -0.5f, -0.3f)),
                    pose(0.0f, 5.6f, 0.0f, 26, 0, 22 * s));
            w2.m_171599_("whisker" + suf + "3", cubes(box("whisker_tip", -0.5f, 0, -0.5f, -0.3f)),
                    pose(0.0f, 5.6f, 0.0f, 30, 0, 48 * s));
        }

        // ---- forelegs: arm → fore → paw ----
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1 : -1;
            String suf = i == 0 ? "_l" : "_r";
            PartDefinition arm = body.m_171599_("arm" + suf, cubes(
                    box("upper_leg" + suf, -2f, -1.0f, -2.5f),
                    box("elbow_fur", -2f, 2.0f, 2.2f)), pose(5.2f * s, 2.5f, -4.0f, 20, 0, 0));
            PartDefinition fore = arm.m_171599_("fore" + suf, cubes(
                    box("fore_leg", -1.5f, 0, -2),
                    box("fore_fur", -1.5f, 1.0f, 1.6f)), pose(0.0f, 7.5f, 0.0f, -35, 0, 0));
            fore.m_171599_("paw" + suf, cubes(
                    box("paw", -2.5f, -0.5f, -4),
                    box("claws", -2.5f, 0.5f, -5.6f)), pose(0.0f, 7.6f, 0.0f, 15, 0, 0));
        }

        // ---- trunk links, resting at the body's rest pitch ----
        float[] rest = RedLoongBody.REST_PITCH;
        // Spacing between spine links in model units: the chain length in blocks times UNITS. A
        // length of 1.5 would give 12 units.
        float link = RedLoongBody.LENGTH[0] * UNITS;
        // Only spine1 sits at a fixed 6 units behind the body; spine2, spine3 and hips sit one
        // link length behind their parent.
        PartDefinition spine1 = body.m_171599_("spine1", cubes(
                box("spine1", -5.5f, -5.0f, -0.5f),
                box("belly1", -4.0f, 4.5f, 0),
                box("crest", -0.5f, -9.5f, -0.5f),
                box("strap", -6.0f, -5.5f, 3.5f)), pose(0, -0.5f, 6, rest[0], 0, 0));
        // Censers A and C use the 'M' shape with opposite rolls, 10 and -12 degrees; B on spine2
        // is the large 'L' one.
        censer(spine1, "censer_a", 3.0f, -4.7f, 2.6f, 10, 'M');

        PartDefinition spine2 = spine1.m_171599_("spine2", cubes(
                box("spine2", -5, -4.5f, -0.5f),
                box("belly2", -3.5f, 4.0f, 0),
                box("crest", -0.5f, -9.0f, -0.5f),
                box("strap2", -5.5f, -5.0f, 4.0f)), pose(0, 0, link, rest[1], 0, 0));
        censer(spine2, "censer_b", 0.0f, -4.3f, 3.0f, 0, 'L');

        PartDefinition spine3 = spine2.m_171599_("spine3", cubes(
                box("spine3", -4.5f, -4.5f, -0.5f),
                box("belly2", -3.5f, 4.0f, 0),
                box("crest", -0.5f, -9.0f, -0.5f)), pose(0, 0, link, rest[2], 0, 0));
        censer(spine3, "censer_c", -2.8f, -4.2f, 3.0f, -12, 'M');

        PartDefinition hips = spine3.m_171599_("hips", cubes(
                box("hips", -5, -4.5f, -0.5f),
                box("belly2", -3.5f, 4.0f, 0),
                box("crest", -0.5f, -9.0f, -0.5f),
                box("haunch_fur", -6, -2.0f, 1)), pose(0, 0, link, rest[3], 0, 0));
        // hind legs: thigh → shin → foot
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1 : -1;
            String suf = i == 0 ? "_l" : "_r";
            PartDefinition thigh = hips.m_171599_("thigh" + suf, cubes(
                    box("thigh", -2, -1.0f, -3),
                    box("thigh_fur", -2, 2.0f, 2.5f)), pose(4.6f * s, 1.5f, 3.0f, -26, 0, 0));
            PartDefinition shin = thigh.m_171599_("shin" + suf, cubes(
                    box("shin", -1.5f, 0, -1.5f)), pose(0.0f, 7.8f, 0.0f, 50, 0, 0));
            shin.m_171599_("foot" + suf, cubes(
                    box("paw", -2.5f, -0.5f, -4),
                    box("claws", -2.5f, 0.5f, -5.6f)), pose(0.0f, 8.4f, 0.0f, -21, 0, 0));
        }

        // tail links: tapering cubes with a dorsal crest; the first six also carry a belly plate
        String[] tails = {"tail1", "tail2", "tail3", "tail4", "tail5", "tail6", "tail7", "tail8"};
        // Half-width of each tail cube in model units, tapering toward the tip; it also places the
        // crest on top and the belly plate underneath.
        float[] halfWidth = {4.0f, 3.5f, 3.0f, 3.0f, 2.5f, 2.5f, 2.0f, 1.5f};
        // All eight tail links and the blade use the spacing of chain entry 4, the first tail
        // segment.
        float tailLink = RedLoongBody.LENGTH[4] * UNITS;
        PartDefinition parent = hips;
        for (int i = 0; i < 8; i++) {
            float hw = halfWidth[i];
            // The crest box ends 0.5 units into the cube top (1.0 from link 6 on). For link 0: hw
            // 4 gives crestY -4, and crestH 6 puts the crest box at -4 - 6 + 0.5 = -9.5.
            float crestY = -hw;
            String crestName = i < 4 ? "tail_crest_a" : "tail_crest_b";
            // dorsal crest: taller on the first four links
            float crestH = i < 4 ? 6.0f : 4.0f;
            // Reassigning parent nests each tail link in the one before, continuing the chain from
            // hips. Link i takes rest pitch rest[4 + i], so tail link 0 uses chain index 4.
            parent = parent.m_171599_(tails[i], (i < 6
                            ? cubes(
                            box(tails[i], -hw, -hw, -0.5f),
                            box(crestName, -0.5f, crestY - crestH + 0.5f, 0),
                            box("tail_belly", -2.5f, hw - 0.6f, 0, -0.2f - (6 - i) * 0.0f))
                            : cubes(
                            box(tails[i], -hw, -hw, -0.5f),
                            box(crestName, -0.5f, crestY - crestH + 1.0f, 0, -0.1f))),
                    pose(0.0f, i == 0 ? -0.5f : 0.0f, i == 0 ? 6.0f : tailLink, rest[4 + i], 0, 0));
        }
        // the tail ends in a knot + two crossed flukes
        PartDefinition blade = parent.m_171599_("blade", cubes(
                box("knot", -2, -2.0f, -0.5f),
                box("knot_ring", -2.5f, -2.5f, 1)), PartPose.m_171419_(0.0f, 0.0f, tailLink));
        // The two flukes mirror in Y offset and pitch: fluke a bends upward by 62, 38 and 44
        // degrees along its three parts, and fluke b bends the same amounts the other way.
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1 : -1;
            String suf = i == 0 ? "_a" : "_b";
            // each fluke is a chain of 3 blade parts
            PartDefinition b1 = blade.m_171599_("blade" + suf, cubes(
                    box("blade1", -0.5f, -1.5f, 0)),
                    pose(0.0f, -1.0f * s, 2.0f, 62 * s, 0, 0));
            PartDefinition b2 = b1.m_171599_("blade" + suf + "2", cubes(
                    box("blade2", -0.5f, -1.0f, 0)),
                    pose(0.0f, 0.0f, 4.6f, 38 * s, 0, 0));
            b2.m_171599_("blade" + suf + "3", cubes(
                    box("blade3", -0.5f, -0.5f, 0)),
                    pose(0.0f, 0.0f, 4.6f, 44 * s, 0, 0));
        }

        // 256 and 128 are passed to m_171565_ with the mesh.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    /** One antler: a beam with two tines and an upper branch carrying three more tines. */
    private static void antler(PartDefinition head, String name, float s) {
        // The upper branch sits 7.6 units up the base beam, and each tine is placed by its
        // distance along its beam, so moving the branch moves tines t2 to t4 with it.
        PartDefinition base = head.m_171599_(name, cubes(
                box("antler_base", -1, -8, -1)), pose(2.6f * s, -4.4f, -2.5f, -32, 0, 40 * s));
        base.m_171599_(name + "_t1", cubes(box("tine", -0.5f, -5, -0.5f)),
                pose(0, -2.8f, 0, 58, 0, -12 * s));
        base.m_171599_(name + "_t5", cubes(box("tine", -0.5f, -5, -0.5f)),
                pose(0, -5.5f, 0, -10, 0, 48 * s));
        PartDefinition split = base.m_171599_(name + "_2", cubes(
                box("antler_upper", -1, -7, -1, -0.25f)), pose(0, -7.6f, 0, -18, 0, -20 * s));
        split.m_171599_(name + "_t2", cubes(box("tine", -0.5f, -5, -0.5f)),
                pose(0, -2.6f, 0, 48, 0, 14 * s));
        split.m_171599_(name + "_t3", cubes(box("tine", -0.5f, -5, -0.5f)),
                pose(0, -5.2f, 0, -42, 0, -24 * s));
        split.m_171599_(name + "_t4", cubes(box("tine_short", -0.5f, -3, -0.5f)),
                pose(0, -6.6f, 0, 26, 0, 36 * s));
    }

    /** Censer of the given size ('L', 'M', otherwise small) with its lid and shard parts on top. */
    private static void censer(PartDefinition parent, String name, float x, float y, float z, float rollDeg, char size) {
        // Any size other than 'L' or 'M' gets the small censer. In each shape the lid and the
        // shard share one pivot at the rim top: -8 for 'L', -7 for 'M', -5 for the small one.
        switch (size) {
            case 'L' -> {
                PartDefinition c = parent.m_171599_(name, cubes(
                        box("base_c", -2, -1.0f, -2),
                        box("bowl_l", -4, -7.0f, -4),
                        box("band_l", -4, -4.6f, -4, 0.3f),
                        box("rim_l", -4.5f, -8.0f, -4.5f)), pose(x, y, z, 0, 0, rollDeg));
                c.m_171599_(name + "_lid", cubes(
                        box("lid_l1", -3.5f, -3.0f, -3.5f),
                        box("lid_l2", -2.5f, -6.0f, -2.5f),
                        box("lid_l3", -1.5f, -9.0f, -1.5f),
                        box("peak", -0.5f, -11.0f, -0.5f),
                        box("peak", 2.3f, -4.5f, 2.3f),
                        box("peak", -3.3f, -4.5f, 2.3f),
                        box("peak", 2.3f, -4.5f, -3.3f),
                        box("peak", -3.3f, -4.5f, -3.3f)), PartPose.m_171419_(0.0f, -8.0f, 0));
                // The shard shares the lid's pivot, so when m_6973_ swaps their visibility the
                // broken piece appears exactly where the lid was.
                c.m_171599_(name + "_shard", cubes(box("shard_l", -4, -2.0f, -4)), PartPose.m_171419_(0.0f, -8.0f, 0));
            }
            case 'M' -> {
                PartDefinition c = parent.m_171599_(name, cubes(
                        box("base_c", -2, -1.0f, -2),
                        box("bowl_m", -3.5f, -6.0f, -3.5f),
                        box("band_m", -3.5f, -3.8f, -3.5f, 0.3f),
                        box("rim_m", -4, -7.0f, -4)), pose(x, y, z, 0, 0, rollDeg));
                c.m_171599_(name + "_lid", cubes(
                        box("lid_m1", -3, -3.0f, -3),
                        box("lid_m2", -2, -5.0f, -2),
                        box("lid_m3", -1, -7.0f, -1),
                        box("peak", 1.8f, -4.2f, 1.8f),
                        box("peak", -2.8f, -4.2f, 1.8f),
                        box("peak", 1.8f, -4.2f, -2.8f),
                        box("peak", -2.8f, -4.2f, -2.8f)), PartPose.m_171419_(0.0f, -7.0f, 0));
                c.m_171599_(name + "_shard", cubes(box("shard_m", -3.5f, -2.0f, -3.5f)), PartPose.m_171419_(0.0f, -7.0f, 0));
            }
            default -> {
                PartDefinition c = parent.m_171599_(name, cubes(
                        box("bowl_s", -2.5f, -4.0f, -2.5f),
                        box("rim_s", -3, -5.0f, -3)), pose(x, y, z, 0, 0, rollDeg));
                c.m_171599_(name + "_lid", cubes(
                        box("lid_s1", -2, -2.0f, -2),
                        box("lid_s2", -1, -4.0f, -1)), PartPose.m_171419_(0.0f, -5.0f, 0));
                c.m_171599_(name + "_shard", cubes(box("shard_s", -2.5f, -2.0f, -2.5f)), PartPose.m_171419_(0.0f, -5.0f, 0));
            }
        }
    }

    /**
     * Returns the outer part given to the constructor, not the "root" child, so whole-model
     * operations include the root offset.
     */
    @Override
    public ModelPart m_142109_() {
        return this.top;
    }

    /**
     * Order matters. Keyframes are applied first and every later step adds to the fields they
     * leave, so chain following, breath, gait and overlays layer on top of the clip instead of
     * replacing it.
     */
    @Override
    public void m_6973_(RedLoongEntity loong, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Runs first on every part under top, because every later step changes part fields with +=
        // or -= and builds on whatever state this leaves.
        this.top.m_171331_().forEach(ModelPart::m_233569_);
        // pt is ageInTicks minus f_19797_, the fraction handed to actionAge, the body chain and
        // the yaw blend.
        float pt = ageInTicks - loong.f_19797_;
        int action = loong.getAction();
        float age = loong.actionAge(pt);

        // death plays its own keyframe clip
        boolean dying = loong.f_20919_ > 0;
        // While f_20919_ is positive, clip 19 is used directly and BossAnimator is skipped, so no
        // action clip mixes with the death clip.
        if (dying) {
            // Time advances 50 per tick: f_20919_ 10 with pt 0.5 gives 525.
            KeyframeAnimations.m_232319_(this, RedLoongAnimations.clip(19),
                    (long) ((loong.f_20919_ + pt) * 50f), 1.0f, new Vector3f());
        } else {
            BossAnimator.animate(this, loong, pt, RedLoongAnimations::clip, 5f);
        }

        // Idle needs action 0 and no death counter; the gait and the head look only run in this
        // state.
        boolean idle = action == 0 && loong.f_20919_ == 0;

        // 1) every link follows its own segment of the body chain
        followChain(loong, pt, action);

        // 2) ambient breath on the trunk
        float breathe = Mth.m_14031_(ageInTicks * 0.08f);
        // Breath raises and lowers the trunk; neck1 pitches with it, and the jaw gets (breathe +
        // 1) * 0.03, offset from the neck's term.
        body.f_104201_ -= breathe * 0.35f;
        neck1.f_104203_ += breathe * 0.02f;
        jaw.f_104203_ += (breathe + 1f) * 0.03f;
        // slow side sway along the tail
        for (int i = 4; i < links.length; i++) {
            // The phase falls 0.5 per link, so the sway travels down the tail from link 4 to link
            // 11 instead of moving all links together.
            links[i].f_104204_ += Mth.m_14031_(ageInTicks * 0.06f - i * 0.5f) * 0.03f;
        }

        // 2b) ground walking gait, idle only: diagonal legs move in phase
        float ghost = idle ? Math.min(1f, limbSwingAmount * 1.4f) : 0.0f;
        // ghost is zero outside idle, so this branch and the walking share of fluidity only apply
        // while idle. limbSwingAmount 0.5 gives ghost 0.7; from about 0.72 it stays at 1.
        if (ghost > 0) {
            float p = limbSwing * 0.5f;
            legStep(armL, foreL, pawL, p, ghost, true);
            // Diagonal pairs share a phase: the left arm and the right thigh step at p, and the
            // right arm and the left thigh half a cycle later.
            legStep(armR, foreR, pawR, p + 3.1415927f, ghost, true);
            legStep(thighR, shinR, footR, p, ghost, false);
            legStep(thighL, shinL, footL, p + 3.1415927f, ghost, false);
            // trunk lowers slightly on each step + a small walking weave
            body.f_104201_ -= Math.abs(Mth.m_14031_(p)) * 0.8f * ghost;
            body.f_104205_ += Mth.m_14031_(p) * 0.04f * ghost;
            // spine links sway with the gait
            for (int i = 0; i < 4; i++) {
                // Each spine link lags the one before by 0.7 in phase, so the sway passes backward
                // along links 0 to 3.
                links[i].f_104204_ += Mth.m_14031_(p - i * 0.7f) * 0.05f * ghost;
            }
        }

        // 3) the head follows the look direction (idle only — actions own it)
        if (idle) {
            // Yaw is bounded at ±60 degrees and pitch at ±30 before conversion to radians.
            float yaw = Mth.m_14036_(netHeadYaw, -60f, 60f) * DEG;
            float pitch = Mth.m_14036_(headPitch, -30f, 30f) * DEG;
            // The yaw is split 0.3, 0.3 and 0.4 across neck1, neck2 and head, which together give
            // the whole angle. A 40 degree look adds about 0.209, 0.209 and 0.279.
            neck1.f_104204_ += yaw * 0.3f;
            neck2.f_104204_ += yaw * 0.3f;
            head.f_104204_ += yaw * 0.4f;
            // Pitch is split 0.4 and 0.6 between neck2 and head; neck1 takes no look pitch.
            neck2.f_104203_ += pitch * 0.4f;
            head.f_104203_ += pitch * 0.6f;
        }

        // 4) action overlays
        if (action == 5) {
            // sweep turns the whole model
            root.f_104204_ += (float) RedLoongEntity.sweepTurn(age);
        }
        // The spin is age * 0.9 times the window value, so while the window is fully open the
        // blade keeps turning faster as the action ages.
        if (action == 18) {
            // blade spins during the window of the action
            float lash = RedLoongEntity.window(age, 14, 24, 62, 70);
            blade.f_104205_ += age * 0.9f * lash;
        }

        // 5) wind from flight or walking moves whiskers, cheeks and hair
        float fly = loong.body.flight(pt);
        // Flight or walking drives the wind terms, whichever is stronger; walking counts at 0.4,
        // so full ghost gives 0.4.
        float fluidity = Math.max(fly, ghost * 0.4f);
        for (int i = 0; i < whiskers.length; i++) {
            // Decodes the constructor's layout: i 4 is chain 1, the right side with s = -1,
            // segment 1.
            int chain = i / 3, seg = i % 3;
            float s = chain == 0 ? 1 : -1;
            // Wind pulls each whisker with a negative pitch; root segments take the full 0.5 *
            // fluidity and the two outer segments 40% of it, since they already inherit their
            // parent's turn.
            whiskers[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.07f + seg * 0.8f + chain) * 0.08f
                    - fluidity * 0.5f * (seg == 0 ? 1f : 0.4f);
            whiskers[i].f_104205_ += s * Mth.m_14031_(ageInTicks * 0.05f + seg * 0.9f) * 0.07f;
        }
        cheekL.f_104204_ += Mth.m_14031_(ageInTicks * 0.09f) * 0.05f + fluidity * 0.2f;
        cheekR.f_104204_ -= Mth.m_14031_(ageInTicks * 0.09f + 0.7f) * 0.05f + fluidity * 0.2f;
        // Hair spreads with the trunk's pitch in either direction because it reads body.f_104203_
        // after the keyframes have been applied.
        hairL.f_104205_ -= Mth.m_14031_(ageInTicks * 0.07f) * 0.05f + 0.1f * Math.abs(body.f_104203_) + fluidity * 0.3f;
        hairR.f_104205_ += Mth.m_14031_(ageInTicks * 0.07f + 0.6f) * 0.05f + 0.1f * Math.abs(body.f_104203_) + fluidity * 0.3f;
        hairL.f_104203_ += fluidity * 0.6f;
        hairR.f_104203_ += fluidity * 0.6f;

        // 6) censers: lid or shard by broken state, fixed scale
        for (int t = 0; t < 4; t++) {
            // Exactly one of lid and shard is shown for each censer, chosen from censerBroken(t).
            boolean broken = loong.censerBroken(t);
            lids[t].f_104207_ = !broken;
            shards[t].f_104207_ = broken;
            // The scale is written every frame with the same per-censer values from CENSER_SIZE.
            float k = CENSER_SIZE[t];
            censers[t].f_233553_ = k;
            censers[t].f_233554_ = k;
            censers[t].f_233555_ = k;
        }
    }

    /** One leg's stride pose on a sine phase. */
    private static void legStep(ModelPart upper, ModelPart lower, ModelPart foot, float phase, float amount, boolean front) {
        // swing follows one wave of the phase and lift another; lift is kept at zero or above, so
        // the leg only bends during half of each stride. Front legs bend the lower segment and the
        // paw opposite to hind legs, and the foot also follows half the swing.
        float swing = Mth.m_14089_(phase) * 0.42f * amount;             // fore/aft swing
        float lift = Math.max(0f, Mth.m_14031_(phase)) * 0.55f * amount; // bend while lifted
        upper.f_104203_ -= swing;
        lower.f_104203_ += front ? -lift : lift;
        foot.f_104203_ += (front ? lift : -lift) * 0.6f + swing * 0.5f;
    }

    /** Turns every link toward the next point of the body chain: adds the yaw change and the
     *  change in deviation from the rest pitch relative to the previous link. Tail links are
     *  weighted down during some actions and while dying. */
    private void followChain(RedLoongEntity loong, float pt, int action) {
        // Leaves the links at their keyframe pose when the body chain reports it is not ready.
        RedLoongBody b = loong.body;
        if (!b.ready()) {
            return;
        }
        // per-action weight on the tail links
        float weight = switch (action) {
            case 1, 5, 17, 18, 19, 20, 21 -> 0.35f;
            default -> 1.0f;
        };
        if (loong.f_20919_ > 0) {
            weight = 0.35f;
        }

        // Blends f_20884_ and f_20883_ at pt, so the chain is measured in the same frame the
        // entity is drawn in.
        float baseYaw = Mth.m_14189_(pt, loong.f_20884_, loong.f_20883_);
        // c and s rotate a world-space segment by 180 degrees minus the yaw, turning it into the
        // body's frame where +Z runs backward along the trunk.
        double c = Math.cos(Math.toRadians(180.0 - baseYaw));
        double s = Math.sin(Math.toRadians(180.0 - baseYaw));

        // Links are nested, so each one only receives the change from the previous link's yaw and
        // pitch deviation; the rotations then add up down the chain to each segment's full
        // direction.
        double prevYaw = 0;
        double prevDev = 0;
        for (int i = 0; i < 12; i++) {
            Vec3 a = b.point(i, pt);
            Vec3 nxt = b.point(i + 1, pt);
            Vec3 seg = nxt.m_82546_(a);
            double len = seg.m_82553_();
            // For a near-zero segment, prevYaw and prevDev keep the last measured values, so the
            // next link's change is measured from the last usable segment.
            if (len < 1e-4) {
                continue; // degenerate segment: leave this link as it is
            }
            // segment direction in the body's frame
            double rx = seg.f_82479_ * c - seg.f_82481_ * s;
            double rz = seg.f_82479_ * s + seg.f_82481_ * c;
            // yaw is 0 for a segment pointing straight along the body frame's +Z.
            double yaw = Math.atan2(-rx, rz);
            double pitch = Math.asin(Mth.m_14008_(seg.f_82480_ / len, -1.0, 1.0));
            // The mesh already contains the rest pitch, so only the difference from
            // RedLoongBody.ABS_PITCH is applied. A segment at -5 degrees with rest -5 adds
            // nothing.
            double dev = pitch - RedLoongBody.ABS_PITCH[i] * DEG;

            // Spine links 0 to 3 always follow fully; the weight is only for the tail.
            float w = i >= 4 ? weight : 1.0f;
            // The difference is wrapped in degrees by Mth.m_14175_ before conversion. If segment 0
            // has yaw 10 degrees and segment 1 has 25, link 1 gets 15.
            links[i].f_104204_ += (float) Mth.m_14175_(Math.toDegrees(yaw - prevYaw)) * DEG * w;
            // prevYaw and prevDev hold the unweighted values, so a lighter weight makes the tail
            // lag behind the chain each frame.
            links[i].f_104203_ += (float) (dev - prevDev) * w;
            prevYaw = yaw;
            prevDev = dev;
        }
    }

    // ---- pose-stack transforms to attachment points ----

    public void toLink(PoseStack pose, int index) {
        // Applies root and body, then links 0 to index, the same parent chain as the model tree;
        // index 11 reaches the last tail link.
        down(pose, body);
        for (int i = 0; i <= index; i++) links[i].m_104299_(pose);
    }

    /** Transforms to the blade pivot at the tail tip. */
    public void toBlade(PoseStack pose) {
        // The blade is a child of link 11, so its pivot is applied after the whole chain.
        toLink(pose, 11);
        blade.m_104299_(pose);
    }

    public void toCenser(PoseStack pose, int i) {
        // For censer i the links before it are applied: i 0 stops at the body, and i 2 (B) applies
        // links 0 and 1 before censers[2].
        root.m_104299_(pose);
        body.m_104299_(pose);
        for (int t = 0; t < i; t++) links[t].m_104299_(pose);
        censers[i].m_104299_(pose);
    }

    public void toHead(PoseStack pose) {
        // Head pose includes both neck parts, so the head-look yaw and pitch added to them are
        // part of the result.
        down(pose, body, neck1, neck2, head);
    }

    /**
     * Every chain starts with root, so the 6-unit root offset and the sweep yaw from action 5 are
     * always included.
     */
    private void down(PoseStack pose, ModelPart... parts) {
        root.m_104299_(pose);
        for (ModelPart p : parts) p.m_104299_(pose);
    }
}
