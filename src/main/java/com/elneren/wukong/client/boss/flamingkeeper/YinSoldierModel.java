/*
 * Builds and animates the bow-carrying soldier model. createLayer defines the part tree on a 128
 * by 64 texture: a waist with coat panels, a chest with head, horns, hair and drape, two arms with
 * a bow in the left hand, and two jointed legs. The constructor looks up by name the parts the
 * animation code touches. Each frame, the pose method resets every part, then either plays the
 * clip chosen by the soldier's act number, timed by the act's age, or plays the looping guard idle
 * with the walk cycle and head look layered on. Last, it corrects the coat, hair and drape so they
 * keep hanging against the tilt of the parts above them.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperSoldier;

import net.minecraft.client.animation.AnimationDefinition;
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

import org.joml.Vector3f;

public class YinSoldierModel extends HierarchicalModel<FlamingKeeperSoldier> {
    /**
     * Layer key from which the renderer bakes the part tree that is handed to the constructor.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "yin_soldier"), "main");
    /**
     * Scratch vector passed to every keyframe call below; it is static, so all instances of the
     * model share it.
     */
    private static final Vector3f CACHE = new Vector3f();

    /**
     * Kept so the root getter can return it and the pose method can reset every descendant through
     * it.
     */
    private final ModelPart root;
    private final ModelPart whole;
    private final ModelPart body;
    private final ModelPart head;

    /**
     * The pose method rewrites the rotation of the hair, drape and coat panels after the clips
     * run, and only reads the thighs, to push the coat.
     */
    private final ModelPart hair;
    private final ModelPart drape;
    private final ModelPart coatFrontRight;
    private final ModelPart coatFrontLeft;
    private final ModelPart coatBack;
    private final ModelPart rightThigh;
    private final ModelPart leftThigh;

    /**
     * Each name must match one given in createLayer, and so must the nesting: the head sits under
     * chest under body, and the thighs sit directly under whole. A rename in one place has to be
     * made in the other.
     */
    public YinSoldierModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = this.whole.m_171324_("body");
        // The chest is only a step on the way to the head, so it is not kept in a field.
        ModelPart chest = this.body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.hair = this.head.m_171324_("hair");
        this.drape = this.head.m_171324_("drape");
        this.coatFrontRight = this.body.m_171324_("coat_front_right");
        this.coatFrontLeft = this.body.m_171324_("coat_front_left");
        this.coatBack = this.body.m_171324_("coat_back");
        this.rightThigh = this.whole.m_171324_("right_thigh");
        this.leftThigh = this.whole.m_171324_("left_thigh");
    }

    /**
     * Children are placed relative to their parent. Moving whole therefore moves everything, and
     * turning body carries chest, head, arms and coat. The legs hang from whole rather than body,
     * so body tilt does not move them.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;
        // whole has no cubes of its own and serves as the animation root, placed 10 units down
        // from the model origin.
        PartDefinition whole = meshRoot.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 10.0F, 0.0F));

        // The waist block sits at whole's origin and is inflated by 0.2 so it covers the seams
        // with its neighbours.
        PartDefinition body = whole.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(24, 12)
                .m_171488_(-4.0F, -3.0F, -2.0F, 8.0F, 3.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.f_171404_);
        // The front panels hang from the waist, with the box top at y 0 and 10 long, so a rotation
        // about x swings their lower edge.
        body.m_171599_("coat_front_right",
                CubeListBuilder.m_171558_().m_171514_(0, 24)
                        .m_171488_(-2.0F, 0.0F, -0.5F, 4.0F, 10.0F, 1.0F, none),
                PartPose.m_171419_(-2.1F, 0.0F, -2.4F));
        // Same box as the right panel, moved to x +2.1 with the texture mirrored, so both sides
        // share one texture region.
        body.m_171599_("coat_front_left",
                CubeListBuilder.m_171558_().m_171514_(0, 24).m_171480_()
                        .m_171488_(-2.0F, 0.0F, -0.5F, 4.0F, 10.0F, 1.0F, none),
                PartPose.m_171419_(2.1F, 0.0F, -2.4F));
        body.m_171599_("coat_back",
                CubeListBuilder.m_171558_().m_171514_(10, 24)
                        .m_171488_(-4.0F, 0.0F, -0.5F, 8.0F, 10.0F, 1.0F, none),
                PartPose.m_171419_(0.0F, 0.0F, 2.4F));
        // The side panels are tilted outward by 0.08 rad each way. The pose method never looks
        // them up, so they only follow the body.
        body.m_171599_("coat_right",
                CubeListBuilder.m_171558_().m_171514_(28, 24)
                        .m_171488_(-0.5F, 0.0F, -2.0F, 1.0F, 9.0F, 4.0F, none),
                PartPose.m_171423_(-4.3F, 0.0F, 0.0F, 0.0F, 0.0F, 0.08F));
        body.m_171599_("coat_left",
                CubeListBuilder.m_171558_().m_171514_(28, 24).m_171480_()
                        .m_171488_(-0.5F, 0.0F, -2.0F, 1.0F, 9.0F, 4.0F, none),
                PartPose.m_171423_(4.3F, 0.0F, 0.0F, 0.0F, 0.0F, -0.08F));
        // The chest sits 3 up, on top of the waist, and leans 0.08 rad about x. The pose method
        // adds this same 0.08 when it works out the head's total pitch.
        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(0, 12)
                .m_171488_(-4.0F, -8.0F, -2.0F, 8.0F, 8.0F, 4.0F, none),
                PartPose.m_171423_(0.0F, -3.0F, 0.0F, 0.08F, 0.0F, 0.0F));

        PartDefinition head = chest.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171488_(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F, none)
                // Mask layer over the head.
                .m_171514_(24, 0)
                .m_171488_(-3.5F, -7.0F, -3.6F, 7.0F, 5.0F, 7.0F, new CubeDeformation(0.15F)),
                PartPose.m_171419_(0.0F, -8.0F, 0.0F));

        // Both horns reuse one texture patch. The left one mirrors the texture and the z roll, so
        // the pair splays symmetrically, and the -0.1 deformation slims them.
        head.m_171599_("right_horn", CubeListBuilder.m_171558_()
                        .m_171514_(52, 0)
                        .m_171488_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(-2.4F, -6.6F, -0.8F, -0.2F, 0.0F, -0.45F));
        head.m_171599_("left_horn", CubeListBuilder.m_171558_()
                        .m_171514_(52, 0).m_171480_()
                        .m_171488_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(2.4F, -6.6F, -0.8F, -0.2F, 0.0F, 0.45F));
        // The drape and hair hang from the back of the head. Their rest pitches, 0.15 and 0.1, are
        // re-added in the pose method, which overwrites their rotation instead of adding to it.
        head.m_171599_("drape", CubeListBuilder.m_171558_()
                        .m_171514_(62, 0)
                        .m_171488_(-4.0F, 0.0F, -0.5F, 8.0F, 7.0F, 1.0F,
                                new CubeDeformation(0.05F, 0.0F, 0.0F)),
                PartPose.m_171423_(0.0F, -3.0F, 3.6F, 0.15F, 0.0F, 0.0F));

        head.m_171599_("hair", CubeListBuilder.m_171558_()
                        .m_171514_(80, 0)
                        .m_171488_(-3.0F, 0.0F, -0.5F, 6.0F, 12.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -2.0F, 3.0F, 0.1F, 0.0F, 0.0F));

        // One helper builds both arms, using a side sign of -1 for right and +1 for left.
        arm(chest, "right", -1.0F);
        arm(chest, "left", 1.0F);

        // i 0 builds the right leg at x -1.8 and i 1 the left leg at x +1.8 with a mirrored
        // texture. Each leg chains a thigh, a shin 7 down the 7-long thigh, and a foot 6 down the
        // 6-long shin, so the joints meet.
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? -1.0F : 1.0F;
            String name = i == 0 ? "right" : "left";
            PartDefinition thigh = whole.m_171599_(name + "_thigh", CubeListBuilder.m_171558_()
                            .m_171514_(38, 24).m_171555_(i == 1)
                            .m_171488_(-1.5F, 0.0F, -1.5F, 3.0F, 7.0F, 3.0F, none),
                    PartPose.m_171419_(1.8F * side, 0.0F, 0.0F));
            PartDefinition shin = thigh.m_171599_(name + "_shin", CubeListBuilder.m_171558_()
                            .m_171514_(50, 24).m_171555_(i == 1)
                            .m_171488_(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F, new CubeDeformation(0.05F)),
                    PartPose.m_171419_(0.0F, 7.0F, 0.0F));
            shin.m_171599_(name + "_foot", CubeListBuilder.m_171558_()
                            .m_171514_(62, 24).m_171555_(i == 1)
                            .m_171488_(-1.5F, 0.0F, -2.5F, 3.0F, 1.0F, 4.0F, new CubeDeformation(0.1F, 0.0F, 0.0F)),
                    PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        }

        // The texture size, 128 by 64, must cover every texture offset used above; the largest is
        // the string at column 100.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Places the shoulder at x 5.3 times side and mirrors the outward roll: right gets a z roll of
     * +0.08 and left gets -0.08. Only the left side gets a bow.
     */
    private static void arm(PartDefinition chest, String name, float side) {
        boolean left = side > 0.0F;
        // The second box is a shoulder guard wrapped around the top of the upper arm, inflated by
        // 0.25.
        PartDefinition arm = chest.m_171599_(name + "_arm", CubeListBuilder.m_171558_()
                        .m_171514_(48, 12).m_171555_(left)
                        .m_171488_(-1.5F, -1.0F, -1.5F, 3.0F, 6.0F, 3.0F, CubeDeformation.f_171458_)
                        .m_171514_(72, 12).m_171555_(left)
                        .m_171488_(-2.0F, -1.6F, -2.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.25F)),
                        PartPose.m_171423_(5.3F * side, -7.0F, 0.0F, -0.1F, 0.0F, -0.08F * side));
        // The forearm starts 5 down the 6-long upper arm and is pre-bent 0.35 rad about x.
        PartDefinition fore = arm.m_171599_(name + "_forearm", CubeListBuilder.m_171558_()
                        .m_171514_(60, 12).m_171555_(left)
                        .m_171488_(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F, new CubeDeformation(-0.1F)),
                        PartPose.m_171423_(0.0F, 5.0F, 0.0F, -0.35F, 0.0F, 0.0F));
        // left is true only when side > 0, so only the second call builds the bow. The bow is a
        // child of the forearm, so it follows both arm joints.
        if (left) {
            // The bow sits in the left hand: grip, two-segment limbs with tips at each end, and the string.
            PartDefinition bow = fore.m_171599_("bow", CubeListBuilder.m_171558_()
                            .m_171514_(0, 40)
                            .m_171488_(-0.5F, -2.5F, -0.5F, 1.0F, 5.0F, 1.0F, new CubeDeformation(0.1F)),
                    PartPose.m_171423_(0.0F, 5.5F, -0.3F, 0.0F, 0.0F, 0.0F));
            // end 0 builds the upper limb and end 1 the lower one. The sign up flips offsets and
            // rotations, and the upper boxes extend toward -y while the lower ones extend toward
            // +y, so each chain grows away from the grip.
            for (int end = 0; end < 2; end++) {
                float up = end == 0 ? -1.0F : 1.0F;
                String e = end == 0 ? "upper" : "lower";
                // Each segment attaches near the far end of its parent: limb at 2.3 from the grip
                // centre (the grip's half-length is 2.5), then limb2 at 5.8 along the 6-long limb.
                // The rotations add up along the chain.
                PartDefinition limb = bow.m_171599_(e + "_limb", CubeListBuilder.m_171558_()
                                .m_171514_(4, 40)
                                .m_171488_(-0.5F, end == 0 ? -6.0F : 0.0F, -0.5F, 1.0F, 6.0F, 1.0F, new CubeDeformation(-0.12F)),
                        PartPose.m_171423_(0.0F, 2.3F * up, 0.0F, 0.28F * up, 0.0F, 0.0F));
                PartDefinition limb2 = limb.m_171599_(e + "_limb2", CubeListBuilder.m_171558_()
                                .m_171514_(4, 40)
                                .m_171488_(-0.5F, end == 0 ? -5.0F : 0.0F, -0.5F, 1.0F, 5.0F, 1.0F, new CubeDeformation(-0.22F)),
                        PartPose.m_171423_(0.0F, 5.8F * up, 0.0F, 0.2F * up, 0.0F, 0.0F));
                // The tip sits 4.8 along the 5-long limb2 and is bent back by 0.9 rad against the
                // limb's curve.
                limb2.m_171599_(e + "_tip", CubeListBuilder.m_171558_()
                                .m_171514_(8, 40)
                                .m_171488_(-0.5F, end == 0 ? -2.5F : 0.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.25F)),
                        PartPose.m_171423_(0.0F, 4.8F * up, 0.0F, -0.9F * up, 0.0F, 0.0F));
            }
            // The string spans 28.8 units, centred on the grip, 2.8 behind it. The -0.42
            // deformation on x and z shrinks its 1-unit cross-section to a thin line without
            // changing its length.
            bow.m_171599_("string", CubeListBuilder.m_171558_()
                            .m_171514_(100, 0)
                            .m_171488_(-0.5F, -14.4F, -0.5F, 1.0F, 28.8F, 1.0F, new CubeDeformation(-0.42F, 0.0F, -0.42F)),
                    PartPose.m_171419_(0.0F, 0.0F, 2.8F));
        }
    }

    /**
     * The first and last keyframes match, so the loop has no seam. The legs swing in opposite
     * phase, and only the right arm swings, against the right thigh; the left arm is posed by the
     * guard clip.
     */
    static final AnimationDefinition WALK = FKPose.clip(20.0F, true, 0,
            FKPose.pose().r("right_thigh", -24F, 0, 0).r("left_thigh", 22F, 0, 0)
                    .r("right_shin", 8F, 0, 0).r("left_shin", 26F, 0, 0)
                    .r("right_arm", 14F, 0, 0),
            10, FKPose.pose().r("right_thigh", 22F, 0, 0).r("left_thigh", -24F, 0, 0)
                    .r("right_shin", 26F, 0, 0).r("left_shin", 8F, 0, 0)
                    .r("right_arm", -14F, 0, 0),
            20, FKPose.pose().r("right_thigh", -24F, 0, 0).r("left_thigh", 22F, 0, 0)
                    .r("right_shin", 8F, 0, 0).r("left_shin", 26F, 0, 0)
                    .r("right_arm", 14F, 0, 0));

    // Idle loop with the bow arm held out.
    static final AnimationDefinition BOW_GUARD = FKPose.clip(40.0F, true, 0,
            FKPose.pose().r("left_arm", -18F, 0, 0)
                    .r("left_forearm", -26F, 0, 0).r("head", 4F, 0, 0),
            20, FKPose.pose().r("left_arm", -20F, 0, 0)
                    .r("left_forearm", -30F, 0, 0)
                    .r("head", 6F, 0, 0).p("whole", 0, -0.2F, 0),
            40, FKPose.pose().r("left_arm", -18F, 0, 0)
                    .r("left_forearm", -26F, 0, 0).r("head", 4F, 0, 0));

    // Emerge: rise up from below and settle.
    static final AnimationDefinition EMERGE = FKPose.clip(22.0F, false, 0,
            FKPose.pose().p("whole", 0, -30F, 0).r("body", 30F, 0, 0).r("head", 20F, 0, 0),
            14, FKPose.pose().p("whole", 0, -6F, 0).r("body", 16F, 0, 0).r("head", 8F, 0, 0),
            22, FKPose.pose());

    /**
     * By keyframe 8 the bow arm is raised, the bow is turned 90 about x and the right arm reaches
     * across. By 18 the right forearm is bent to -118 and chest and head have twisted. At 20 the
     * right arm is thrown out. Keyframe 26 gives the left arm the values BOW_GUARD starts from, so
     * returning to idle does not jump.
     */
    static final AnimationDefinition DRAW = FKPose.clip(26.0F, false, 0,
            FKPose.pose().r("left_arm", -18F, 0, 0).r("left_forearm", -26F, 0, 0),
            8, FKPose.pose().r("left_arm", -88F, 10F, 0).r("left_forearm", -4F, 0, 0)
                    .r("bow", 90F, 0, 0).r("right_arm", -86F, -30F, 0).r("right_forearm", -60F, 0, 0)
                    .r("chest", 0, -24F, 0).r("head", 0, 20F, 0),
            18, FKPose.pose().r("left_arm", -90F, 14F, 0).r("left_forearm", -2F, 0, 0)
                    .r("bow", 90F, 0, 0).r("right_arm", -88F, -6F, 0).r("right_forearm", -118F, 0, 0)
                    .r("chest", 0, -30F, 0).r("head", 0, 26F, 0),
            20, FKPose.pose().r("left_arm", -90F, 14F, 0).r("left_forearm", -2F, 0, 0)
                    .r("bow", 90F, 0, 0).r("right_arm", -70F, 30F, 30F).r("right_forearm", -20F, 0, 0)
                    .r("chest", 0, -26F, 0).r("head", 0, 24F, 0),
            26, FKPose.pose().r("left_arm", -18F, 0, 0).r("left_forearm", -26F, 0, 0));

    /**
     * Returns the stored root, which the hierarchical base uses to find parts by name for the
     * keyframe clips.
     */
    @Override public ModelPart m_142109_() { return root; }

    @Override public void m_6973_(FlamingKeeperSoldier soldier, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch) {
        // Every part goes back to its defined pose first. Without this, the += and -= adjustments
        // below would build up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // age includes the partial tick, so subtracting the whole tick count leaves just the
        // fraction, which the soldier uses to interpolate its act age.
        float partialTick = age - soldier.f_19797_;
        float actAge = soldier.actAge(partialTick);
        // Act 1 plays EMERGE and act 2 plays DRAW. Any other act falls through to the idle branch.
        AnimationDefinition keyed = switch (soldier.act()) {
            case 1 -> EMERGE;
            case 2 -> DRAW;
            default -> null;
        };
        if (keyed != null) {
            // The act age is scaled by 50, the same tick-to-millisecond factor used for age below.
            // While a keyed clip plays, the walk and head look are skipped.
            KeyframeAnimations.m_232319_(this, keyed, (long) (actAge * 50.0f), 1.0f, CACHE);
        } else {
            // The guard idle loops on the entity's total age, so it keeps running whether or not
            // the soldier moves.
            KeyframeAnimations.m_232319_(this, BOW_GUARD, (long) (age * 50.0f), 1.0f, CACHE);
            // WALK is added on top of the guard pose. Its time follows limbSwing and its weight is
            // limbSwingAmount times 2.5, capped at 1: standing still adds nothing, and an amount
            // of 0.2 gives half weight.
            this.m_267799_(WALK, limbSwing, limbSwingAmount, 2.0f, 2.5f);
            // Yaw is clamped to ±40 degrees and turned into radians. For example, a yaw of 60
            // turns the head by 40 degrees, about 0.698 rad.
            this.head.f_104204_ += Mth.m_14036_(yaw, -40.0F, 40.0F) * 0.017453292F;
            // Pitch is clamped to ±25 degrees and followed at 60 percent. For example, 30 clamps
            // to 25 and gives about 0.262 rad.
            this.head.f_104203_ += Mth.m_14036_(pitch, -25.0F, 25.0F) * 0.017453292F * 0.6F;
        }
        // Coat panels counter the body tilt so they keep hanging down, and get pushed by the thighs.
        float tilt = this.whole.f_104203_ + this.body.f_104203_;
        // tilt sums the pitch of whole and body, and subtracting it keeps the panel pointing down.
        // A thigh swung forward has negative pitch: at -0.4 with no tilt, the panel ends at -0.32
        // and its hem swings forward with the leg.
        this.coatFrontRight.f_104203_ -= tilt + Math.max(0.0F, -this.rightThigh.f_104203_) * 0.8F;
        // Same rule as the right panel, driven by the left thigh.
        this.coatFrontLeft.f_104203_ -= tilt + Math.max(0.0F, -this.leftThigh.f_104203_) * 0.8F;
        // The back panel uses whichever thigh is further back (positive pitch) and swings the
        // other way. For example, a thigh at +0.4 adds 0.28 and pushes the hem backward.
        this.coatBack.f_104203_ -= tilt - Math.max(0.0F, Math.max(this.rightThigh.f_104203_, this.leftThigh.f_104203_)) * 0.7F;
        // Hair and drape hang against the head's total pitch; the hair sways slightly.
        float headTilt = tilt + 0.08F + this.head.f_104203_;
        // headTilt adds the chest's 0.08 rest lean and the head's own pitch. The hair is set
        // outright to cancel that, re-adds its 0.1 rest pitch, and sways ±0.04 rad on a sine of
        // age with a period of about 78.5 ticks (2π/0.08).
        this.hair.f_104203_ = -headTilt + 0.1F + Mth.m_14031_(age * 0.08F) * 0.04F;
        // The drape cancels the same total tilt and keeps its 0.15 rest pitch, but does not sway.
        this.drape.f_104203_ = -headTilt + 0.15F;
    }
}
