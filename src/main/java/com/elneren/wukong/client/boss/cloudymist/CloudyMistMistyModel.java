/*
 * Builds and animates a layered model for the misty form of a boss, whose bundle is either held in
 * the right hand or carried on the back. createLayer assembles the part tree, giving each box its
 * texture and size through put and the per-limb helpers. The constructor then looks up parts from
 * that tree under the same names, so any renamed part must be renamed in both places. Each frame,
 * m_6973_ runs the shared BossAnimator clip first and then adds walk, spin and cloth offsets on
 * top. After that pass, bundleEnd and bundlePoint can turn points on the visible bundle into
 * positions in the model's space.
 */
package com.elneren.wukong.client.boss.cloudymist;

import com.elneren.wukong.boss.cloudymist.CloudyMistMistyEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

/** Misty form model: the bundle is held in the right hand or carried on the back. */
public class CloudyMistMistyModel extends HierarchicalModel<CloudyMistMistyEntity> {

    /**
     * Layer key the renderer uses to bake createLayer's definition into the ModelPart tree that
     * the constructor receives.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(
                    ResourceLocation.fromNamespaceAndPath("wukong", "misty_cloud"), "main");

    /**
     * Texture sheet that supplies every box's art size and UV origin, and the texture size passed
     * to LayerDefinition.
     */
    private static final CloudyMistSkin.Sheet SKIN = CloudyMistSkin.MISTY;

    private final ModelPart root;
    /**
     * Kept public so code outside the class can read them; bundleAt walks rightArm, rightFore and
     * rightHand to reach the held bundle.
     */
    public final ModelPart whole, body, torso, neck, head, rightArm, rightFore, rightHand;
    /** In the right hand. */
    public final ModelPart bundle;
    /** Strapped to the back. */
    public final ModelPart bundleBack;
    public final ModelPart leftArm;
    private final ModelPart flapFront, flapBack, charm, hoopR, hoopL, knot, tail, tail2, tail3, tail4;
    /**
     * Colour multipliers applied on top of the caller's colour in m_7695_; the default of 1 leaves
     * colours unchanged.
     */
    float tintR = 1, tintG = 1, tintB = 1, tintA = 1;

    /**
     * Each lookup string must match a name registered in createLayer on the same parent. For
     * example, hoop_r is found under ear_r, and bundle is found under the right hand because arm
     * returns the hand that addBundle is given.
     */
    public CloudyMistMistyModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.torso = body.m_171324_("torso");
        this.neck = torso.m_171324_("neck");
        this.head = neck.m_171324_("head");
        this.knot = head.m_171324_("knot");
        this.rightArm = torso.m_171324_("right_arm");
        this.rightFore = rightArm.m_171324_("right_fore");
        this.rightHand = rightFore.m_171324_("right_hand");
        this.bundle = rightHand.m_171324_("bundle");
        this.bundleBack = torso.m_171324_("bundle_back");
        this.leftArm = torso.m_171324_("left_arm");
        this.flapFront = body.m_171324_("flap_front");
        this.flapBack = body.m_171324_("flap_back");
        this.charm = body.m_171324_("charm");
        this.hoopR = head.m_171324_("ear_r").m_171324_("hoop_r");
        this.hoopL = head.m_171324_("ear_l").m_171324_("hoop_l");
        this.tail = body.m_171324_("tail");
        this.tail2 = tail.m_171324_("tail2");
        this.tail3 = tail2.m_171324_("tail3");
        this.tail4 = tail3.m_171324_("tail4");
    }

    /** Bundle half-length in model px. */
    static final float BUNDLE_HALF = 23f;

    /**
     * Shorthand for an unmirrored box; the claws, toes, spikes and the bundle all use this form.
     */
    static CubeListBuilder put(CubeListBuilder b, String part, float x, float y, float z,
                               float w, float h, float d) { return put(b, part, x, y, z, w, h, d, false); }

    /** Adds the skin's box for {@code part}, inflated to fill the requested size. */
    static CubeListBuilder put(CubeListBuilder b, String part, float x, float y, float z,
                               float w, float h, float d, boolean mirror) {
        // The box keeps the skin's own dimensions so its UVs line up with the texture. The gap to
        // the requested size is split evenly per axis and applied both as an origin shift and as
        // inflation. For example, if the skin's pelvis were 13 wide and 15 were requested, gx
        // would be 1, the box would start at -6.5 with width 13, and inflating by 1 would make it
        // span -7.5 to 7.5. If the art is larger than the request, the negative gap shrinks the
        // box instead.
        CloudyMistSkin.Box art = SKIN.box(part);
        int[] uv = SKIN.uv.get(part);
        float gx = (w - art.w()) * 0.5f, gy = (h - art.h()) * 0.5f, gz = (d - art.d()) * 0.5f;
        return b.m_171514_(uv[0], uv[1]).m_171555_(mirror)
                .m_171488_(x + gx, y + gy, z + gz, art.w(), art.h(), art.d(), new CubeDeformation(gx, gy, gz));
    }

    static CubeListBuilder cubes() { return CubeListBuilder.m_171558_(); }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // All parts hang beneath this offset part, which is why the spin can turn the whole figure
        // by rotating only whole.
        PartDefinition whole = root.m_171599_("whole", cubes(), PartPose.m_171419_(0f, 3.3f, 1.5f));

        // hips: pelvis, belt and belly
        CubeListBuilder hips = cubes();
        put(hips, "pelvis", -7.5f, -3.5f,  -5.0f, 15f, 7f, 10f);
        put(hips, "belt",   -8.0f, -6.5f,  -5.5f, 16f, 3f, 11f);
        put(hips, "belly",  -7.0f, -12.0f, -4.6f, 14f, 6f, 9.6f);
        PartDefinition body = whole.m_171599_("body", hips, PartPose.f_171404_);

        // front and back flaps hanging from the waist
        body.m_171599_("flap_front", put(cubes(), "flap_front", -4f, 0f, -0.5f, 8f, 10f, 1f),
                PartPose.m_171423_(0f, -3.6f, -5.6f, -0.05f, 0f, 0f));
        body.m_171599_("flap_back", put(cubes(), "flap_back", -6f, 0f, -0.5f, 12f, 10f, 1f),
                PartPose.m_171423_(0f, -3.6f, 5.6f, 0.08f, 0f, 0f));

        // charm hanging at the right hip: plaque, knot and charm
        CubeListBuilder charmCubes = cubes();
        put(charmCubes, "plaque", -1.4f, 0.0f, -0.3f, 2.8f, 2.8f, 0.6f);
        put(charmCubes, "charm_knot", -0.8f, 2.8f, -0.4f, 1.6f, 1.6f, 0.8f);
        put(charmCubes, "charm", -1.4f, 4.4f, -0.35f, 2.8f, 3.8f, 0.7f);
        body.m_171599_("charm", charmCubes,
                PartPose.m_171423_(6.8f, -3.6f, -5.9f, -0.05f, 0f, 0f));

        // four-segment tail, tapering toward the tip
        PartDefinition t1 = body.m_171599_("tail", put(cubes(), "tail", -2.5f, -2.5f, 0f, 5f, 5f, 9f),
                PartPose.m_171423_(0f, -1f, 5.2f, -0.9f, 0f, 0f));
        PartDefinition t2 = t1.m_171599_("tail2", put(cubes(), "tail", -2f, -2f, 0f, 4f, 4f, 9f),
                PartPose.m_171423_(0f, 0f, 8.6f, 0.25f, 0f, 0f));
        PartDefinition t3 = t2.m_171599_("tail3", put(cubes(), "tail_tip", -1.5f, -1.5f, 0f, 3f, 3f, 9f),
                PartPose.m_171423_(0f, 0f, 8.6f, 0.3f, 0f, 0f));
        t3.m_171599_("tail4", put(cubes(), "tail_tip", -0.9f, -0.9f, 0f, 1.8f, 1.8f, 8f),
                PartPose.m_171423_(0f, 0f, 8.6f, 0.2f, 0f, 0f));

        CubeListBuilder chest = cubes();
        put(chest, "chest", -9f, -16f, -6f, 18f, 16f, 12f);
        // shell on the back, with a row of spikes down the middle and along the edges
        put(chest, "shell", -9.5f, -16.6f, 4.4f, 19f, 15f, 4f);
        // Each centre spike is shifted by half its 1.3 size, so the box is centred on sy; the edge
        // spikes below use 0.6, half of 1.2, for the same reason.
        for (float sy : new float[]{-14.5f, -11.5f, -8.5f, -5.5f, -2.5f})
            put(chest, "spike", -0.65f, sy - 0.65f, 8.2f, 1.3f, 1.3f, 3f);
        for (float[] sp : new float[][]{{-8f, -15f}, {-8.6f, -11f}, {-8.6f, -7f},
                                        {8f, -15f}, {8.6f, -11f}, {8.6f, -7f}})
            put(chest, "spike", sp[0] - 0.6f, sp[1] - 0.6f, 7.8f, 1.2f, 1.2f, 2.6f);
        // The torso is pitched forward by 0.95 rad. The arms are pitched back by the same 0.95 in
        // arm, so the shoulders hang down rather than tilting with the chest.
        PartDefinition torso = body.m_171599_("torso", chest,
                PartPose.m_171423_(0f, -11f, 0.5f, 0.95f, 0f, 0f));

        // slanted carrying strap across the chest
        torso.m_171599_("strap", put(cubes(), "strap", -0.7f, 0f, -0.3f, 1.4f, 20f, 0.6f),
                PartPose.m_171423_(-7.4f, -14.6f, -6.3f, 0f, 0f, -0.78f));

        PartDefinition neck = torso.m_171599_("neck", put(cubes(), "neck", -3.5f, -4f, -3.5f, 7f, 5f, 7f),
                PartPose.m_171423_(0f, -15f, -3.5f, -0.7f, 0f, 0f));

        CubeListBuilder skull = cubes();
        // rounded crown: a core box plus shells stepping inward as they rise
        put(skull, "skull", -4.75f, -9.5f, -5f, 9.5f, 9.5f, 9.5f);
        // The two additional skull boxes are the stepped shells: a thin, narrower cap above the
        // core and a wider band around its middle.
        put(skull, "skull", -4f, -10.5f, -4.2f, 8f, 1.4f, 8f);
        put(skull, "skull", -5.2f, -8.4f, -4.4f, 10.4f, 6.4f, 8.4f);
        put(skull, "cheek", -4.9f, -3.9f, -5.7f, 2.8f, 2.4f, 1.6f);
        put(skull, "cheek",  2.1f, -3.9f, -5.7f, 2.8f, 2.4f, 1.6f);
        put(skull, "brow",  -5.0f, -6.8f, -5.8f, 10f, 1.6f, 1.6f);
        // blindfold wrapped around the head over the eyes
        put(skull, "blindfold", -5.45f, -6.3f, -5.4f, 10.9f, 2.7f, 10.6f);
        put(skull, "nose", -1.8f, -4.4f, -6.6f, 3.6f, 2.6f, 1.8f);
        PartDefinition head = neck.m_171599_("head", skull,
                PartPose.m_171423_(0f, -3.5f, -1.0f, -0.25f, 0f, 0f));

        // one pair of horns on the crown
        mistyHorn(head, "horn_r", -2.4f, -9.6f, -2.8f, -1f);
        mistyHorn(head, "horn_l",  2.4f, -9.6f, -2.8f,  1f);

        PartDefinition earR = head.m_171599_("ear_r", put(cubes(), "ear", -1f, 0f, -2.5f, 2f, 10f, 5f),
                PartPose.m_171423_(-5.3f, -6.6f, -0.6f, -0.12f, -0.2f, 0.28f));
        // rings hanging from the ear tips
        earR.m_171599_("hoop_r", put(cubes(), "hoop", -1.4f, 0f, -0.15f, 2.8f, 2.8f, 0.3f),
                PartPose.m_171423_(0f, 9.6f, -0.8f, 0f, 0f, 0f));
        PartDefinition earL = head.m_171599_("ear_l", put(cubes(), "ear", -1f, 0f, -2.5f, 2f, 10f, 5f, true),
                PartPose.m_171423_(5.3f, -6.6f, -0.6f, -0.12f, 0.2f, -0.28f));
        earL.m_171599_("hoop_l", put(cubes(), "hoop", -1.4f, 0f, -0.15f, 2.8f, 2.8f, 0.3f),
                PartPose.m_171423_(0f, 9.6f, -0.8f, 0f, 0f, 0f));
        head.m_171599_("jaw", put(cubes(), "jaw", -4f, 0f, -4.4f, 8f, 3.6f, 7f),
                PartPose.m_171423_(0f, -1.2f, -1.2f, 0.08f, 0f, 0f));

        // two ribbon ends of the knot at the back of the head
        CubeListBuilder knotCubes = cubes();
        put(knotCubes, "knot", -1.9f, 0f, -0.2f, 1.6f, 4.6f, 0.4f);
        put(knotCubes, "knot", 0.3f, 0.2f, -0.2f, 1.6f, 4.2f, 0.4f);
        head.m_171599_("knot", knotCubes,
                PartPose.m_171423_(0f, -5.2f, 5.0f, 0.35f, 0f, 0f));

        // the bundle goes in the right hand, with a second copy on the back
        PartDefinition rArm = arm(torso, "right", -1f);
        arm(torso, "left", 1f);
        addBundle(rArm, "bundle", PartPose.m_171423_(0f, 2.6f, -0.4f, 0f, 0f, 0f));
        // The yaw of 1.5707964 rad (a quarter turn) swings the bundle's long z axis sideways
        // across the back. The z roll of 0.32 then tilts it.
        addBundle(torso, "bundle_back", PartPose.m_171423_(-4f, -9.5f, 12.8f, 0f, 1.5707964f, 0.32f));

        leg(whole, "right", -1f);
        leg(whole, "left", 1f);
        // The texture size must match the sheet that the UVs from put were taken from.
        return LayerDefinition.m_171565_(mesh, SKIN.texW, SKIN.texH);
    }

    /** Builds an arm chain and returns its hand. */
    private static PartDefinition arm(PartDefinition torso, String side, float s) {
        // The left side (s > 0) mirrors its textures so the two arms show matching art.
        boolean m = s > 0;
        PartDefinition arm = torso.m_171599_(side + "_arm",
                put(cubes(), "arm", -3.5f, -1.5f, -3.5f, 7f, 15f, 7f, m),
                PartPose.m_171423_(10.2f * s, -13f, -1.5f, -0.95f, 0f, -0.2f * s));
        CubeListBuilder foreCubes = cubes();
        put(foreCubes, "fore", -3.25f, 0f, -3.25f, 6.5f, 14f, 6.5f, m);
        // guard on the outer side of the forearm
        put(foreCubes, "armguard", s > 0 ? 3f : -4f, 3f, -2.5f, 1f, 8f, 5f, m);
        PartDefinition fore = arm.m_171599_(side + "_fore", foreCubes,
                PartPose.m_171423_(0f, 13f, 0f, -0.3f, 0f, 0f));
        CubeListBuilder handCubes = cubes();
        put(handCubes, "hand", -3.5f, 0f, -3f, 7f, 5f, 6f, m);
        // The claws are not passed the mirror flag, so they use the same texture on both hands.
        for (float cx : new float[]{-3.0f, -1.3f, 0.4f, 2.1f}) put(handCubes, "claw", cx, 4.2f, -2.8f, 1.1f, 4f, 1.1f);
        PartDefinition hand = fore.m_171599_(side + "_hand", handCubes,
                PartPose.m_171419_(0f, 13.5f, 0f));
        return hand;
    }

    /** Horn: a base with a tip, both tilted outward by {@code s}. */
    private static void mistyHorn(PartDefinition head, String side, float x, float y, float z, float s) {
        // The tip is attached to the stalk, so it inherits the stalk's outward roll of 0.35 rad
        // times s and adds another 0.15 rad times s of its own.
        PartDefinition stalk = head.m_171599_(side,
                put(cubes(), "horn", -1.1f, -3.2f, -1.1f, 2.2f, 3.2f, 2.2f),
                PartPose.m_171423_(x, y, z, 0.35f, 0f, 0.35f * s));
        stalk.m_171599_(side + "_tip",
                put(cubes(), "horn_tip", -0.6f, -2.4f, -0.6f, 1.2f, 2.4f, 1.2f),
                PartPose.m_171423_(0f, -3f, 0f, 0.15f, 0f, 0.15f * s));
    }

    private static void addBundle(PartDefinition parent, String name, PartPose pose) {
        // The core spans z from -23 to 23, which is where BUNDLE_HALF comes from.
        CubeListBuilder b = cubes();
        // the core
        put(b, "bundle", -4f, -4f, -23f, 8f, 8f, 46f);
        // ten sticks in a ring around the core, poking out unevenly at both ends
        for (int i = 0; i < 10; i++) {
            // Spaces the ten sticks evenly around a circle of radius 3.75. For example, i = 0 puts
            // a stick at (3.75, 0).
            float a = 6.2831855f * i / 10f;
            float bx = Mth.m_14089_(a) * 3.75f, by = Mth.m_14031_(a) * 3.75f;
            // The i % 3 and i % 4 terms stagger how far sticks poke out. For i = 2, zHead is
            // -25.4; for i = 3, zTail is 25.5, so that stick is 25.5 + 24.5 = 50 long.
            float zHead = -23.6f - (i % 3) * 0.9f, zTail = 23.4f + (i % 4) * 0.7f;
            put(b, "stick", bx - 0.55f, by - 0.55f, zHead, 1.1f, 1.1f, zTail - zHead);
        }
        // two cord bindings and an ember cap at each end
        for (float cz : new float[]{-12f, 12f})
            put(b, "cord", -4.6f, -4.6f, cz - 0.8f, 9.2f, 9.2f, 1.6f);
        put(b, "ember", -4.3f, -4.3f, -23.8f, 8.6f, 8.6f, 0.8f);
        put(b, "ember", -4.3f, -4.3f, 23.0f, 8.6f, 8.6f, 0.8f);
        // The splays are added as children of the bundle so that they follow both bundle copies
        // wherever their poses place them.
        PartDefinition bundle = parent.m_171599_(name, b, pose);
        // pale sticks splaying outward past both ends
        for (int e = -1; e <= 1; e += 2) {
            for (int i = 0; i < 4; i++) {
                float[][] pos = {{2.6f, 2.2f}, {-2.4f, 2.6f}, {2.2f, -2.6f}, {-2.8f, -1.8f}};
                float sx = pos[i][0], sy = pos[i][1];
                // e = -1 gives the front end and e = 1 the back. The modulus applies before the
                // multiply. For i = 2, the back stick is (3 % 3) × 1.2 + 6 = 6 long, while the
                // front stick is 2 × 1.2 + 6 = 8.4. Front sticks extend from -len to 0 at z = -21,
                // and back sticks from 0 to len at z = 21, so both point away from the core.
                float len = 6f + (i + (e > 0 ? 1 : 0)) % 3 * 1.2f;
                bundle.m_171599_(name + "_splay" + (e > 0 ? "b" : "f") + i,
                        put(cubes(), "stick_pale", -0.45f, -0.45f, e > 0 ? 0f : -len, 0.9f, 0.9f, len),
                        PartPose.m_171423_(sx, sy, e * 21f, -e * Math.signum(sy) * 0.16f,
                                e * Math.signum(sx) * 0.16f, 0f));
            }
        }
    }

    /**
     * Same side convention as arm: s = -1 is the right leg, and the left leg is mirrored.
     */
    private static void leg(PartDefinition whole, String side, float s) {
        boolean m = s > 0;
        CubeListBuilder thighCubes = cubes();
        put(thighCubes, "thigh", -4f, -1f, -4f, 8f, 13f, 8f, m);
        // knee guard
        put(thighCubes, "guard", -4.2f, 4.4f, -4.9f, 8.4f, 8f, 1.6f, m);
        // The thigh's pitch of -0.85, the shin's +1.3 and the foot's -0.45 together give the
        // crouched stance; changing one of them moves everything below it.
        PartDefinition thigh = whole.m_171599_(side + "_thigh", thighCubes,
                PartPose.m_171423_(5.2f * s, 1f, 0f, -0.85f, -0.2f * s, -0.42f * s));
        CubeListBuilder shinCubes = cubes();
        put(shinCubes, "shin", -3.5f, 0f, -3.5f, 7f, 12.5f, 7f, m);
        // ankle wrap
        put(shinCubes, "wrap", -3.6f, 9.6f, -3.6f, 7.2f, 3f, 7.2f, m);
        PartDefinition shin = thigh.m_171599_(side + "_shin", shinCubes,
                PartPose.m_171423_(0f, 11.5f, 0f, 1.3f, 0f, 0f));
        CubeListBuilder footCubes = cubes();
        put(footCubes, "foot", -3.5f, -0.5f, -6.5f, 7f, 3f, 9f, m);
        // three toes pointing forward
        for (float tx : new float[]{-3.1f, -0.9f, 1.3f})
            put(footCubes, "toe", tx, 0.6f, -8.8f, 1.8f, 1.8f, 3f);
        shin.m_171599_(side + "_foot", footCubes,
                PartPose.m_171423_(0f, 12f, 0f, -0.45f, 0.2f * s, 0.42f * s));
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(CloudyMistMistyEntity e, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is first passed through m_233569_. All the offsets below are added with += or
        // -=, so without this first pass they would build up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The fraction of a tick by which ageInTicks runs past e.f_19797_; it feeds both the
        // animator and actionAge so that they agree on timing.
        float partial = ageInTicks - e.f_19797_;
        BossAnimator.animate(this, e, partial, CloudyMistMistyClips::clip, 4.0f);
        float a = e.actionAge(partial);
        int action = e.getAction();

        if (action == 0 && e.f_20919_ == 0 /*not dying*/) { // walk animation plus head look-around
            // Scales the look-around from 0 up to full over the action's first 6 ticks. For
            // example, a = 3 gives 0.5.
            float walkEase = Mth.m_14036_(a / 6.0f, 0f, 1f); // eases in over the first ticks of the action
            m_267799_(CloudyMistMistyClips.WALK, limbSwing, limbSwingAmount, 1.6f, 2.0f);
            // The yaw is clamped to ±35 degrees, converted to radians and scaled by 0.6, so it
            // turns the head at most about 0.37 rad. A slow sine sway of ±0.25 is added on top.
            head.f_104204_ += (Mth.m_14036_(netHeadYaw, -35f, 35f) * 0.017453292f * 0.6f
                    + Mth.m_14031_(ageInTicks * 0.07f) * 0.25f) * walkEase;
            head.f_104205_ += Mth.m_14031_(ageInTicks * 0.05f + 1f) * 0.12f * walkEase;
        }

        // Spin: three full turns, smoothstep-eased between the clip's spin start and end.
        if (action == 6) {
            // t runs from 0 to 1 between SPIN_START and SPIN_END, and is held at 0 before and 1
            // after. 18.849556 is 6π. Smoothstep t²(3 − 2t) turns t = 0.5 into 0.5, which is a
            // turn and a half.
            float t = Mth.m_14036_((a - CloudyMistMistyClips.SPIN_START)
                    / (CloudyMistMistyClips.SPIN_END - CloudyMistMistyClips.SPIN_START), 0f, 1f);
            whole.f_104204_ -= 18.849556f * t * t * (3f - 2f * t);
        }

        // The bundle rides on the back for these actions, otherwise it is in the right hand.
        boolean back = action == 1
                || action == 4
                || action == 3
                || action == 0
                || (action == 12 && a < 26f);
        // The two flags are always set opposite to each other, and bundleAt reads bundleBack's
        // flag to choose which chain to follow.
        bundle.f_104207_ = !back; bundleBack.f_104207_ = back;
        // Runs last so that bodyPitch reads the pitch left by the animator and the spin.
        cloth(ageInTicks, limbSwingAmount);
    }

    /** Secondary motion for flaps, knot, charm, hoops and tail. */
    private void cloth(float ageInTicks, float moving) {
        // Sums the pitch of body and whole so the flaps can counter the overall lean.
        float bodyPitch = body.f_104203_ + whole.f_104203_;
        float stir = Mth.m_14031_(ageInTicks * 0.09f) * 0.05f;
        float sway = Mth.m_14036_(moving, 0f, 1f) * 0.3f;
        // Counters the lean so the cloth keeps hanging. For example, a bodyPitch of 0.5 gives hang
        // = 0.4, which tilts each flap back by 0.4 before stir and sway are added.
        float hang = Mth.m_14036_(bodyPitch, -1f, 1.2f) * 0.8f;
        flapFront.f_104203_ -= hang - stir - sway * 0.4f;
        flapBack.f_104203_ -= hang - stir - sway * 0.5f;
        knot.f_104203_ += Mth.m_14031_(ageInTicks * 0.12f) * 0.10f + sway * 0.2f;
        charm.f_104203_ -= hang - stir * 1.5f - sway * 0.6f;   // charm hangs with the flaps
        charm.f_104205_ += Mth.m_14031_(ageInTicks * 0.11f + 0.5f) * 0.08f;
        hoopR.f_104203_ += Mth.m_14031_(ageInTicks * 0.13f) * 0.15f + sway * 0.3f;
        hoopL.f_104203_ += Mth.m_14031_(ageInTicks * 0.13f + 1.3f) * 0.15f + sway * 0.3f;
        // slow tail swish, each segment lagging the last
        float wag = Mth.m_14031_(ageInTicks * 0.05f);
        tail.f_104204_ += wag * 0.12f;
        tail2.f_104204_ += Mth.m_14031_(ageInTicks * 0.05f - 0.7f) * 0.15f;
        tail3.f_104204_ += Mth.m_14031_(ageInTicks * 0.05f - 1.4f) * 0.20f;
        tail4.f_104204_ += Mth.m_14031_(ageInTicks * 0.05f - 2.1f) * 0.25f;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buf, int light, int overlay,
                        float r, float g, float b, float alpha) {
        // The caller's colour is multiplied by the tint fields and then passed down the part tree.
        root.m_104306_(pose, buf, light, overlay, r * tintR, g * tintG, b * tintB, alpha * tintA);
    }

    /** Transforms a point in the last part's space (model px) through the part chain. */
    Vector3f pointOn(Vector3f model, ModelPart... chain) {
        // The chain must be given in order from the root downward, since each part applies its
        // transform on top of its parent's. Root is always applied first.
        PoseStack ps = new PoseStack();
        root.m_104299_(ps);
        for (ModelPart part : chain) part.m_104299_(ps);
        // The input is copied before scaling, so the caller's vector is left unchanged. The 0.0625
        // factor (1/16) scales pixel coordinates; for example, BUNDLE_HALF of 23 becomes 1.4375.
        return ps.m_85850_().m_252922_()
                .transformPosition(new Vector3f(model).mul(0.0625f));
    }

    /** Point beyond the bundle's end on the given side, on whichever bundle is shown. */
    Vector3f bundleEnd(int sign, float extra) { return bundleAt(sign * (BUNDLE_HALF + extra)); }

    /** Point a given distance in from the bundle's end (0 = at the end), on whichever bundle is shown. */
    Vector3f bundlePoint(int sign, float depth) { return bundleAt(sign * (BUNDLE_HALF - depth)); }

    /**
     * The result is only valid after m_6973_ has run for this frame, since the path follows the
     * current part poses and the flags set there.
     */
    private Vector3f bundleAt(float z) {
        Vector3f tip = new Vector3f(0f, 0f, z);
        if (bundleBack.f_104207_) return pointOn(tip, whole, body, torso, bundleBack);
        return pointOn(tip, whole, body, torso, rightArm, rightFore, rightHand, bundle);
    }
}
