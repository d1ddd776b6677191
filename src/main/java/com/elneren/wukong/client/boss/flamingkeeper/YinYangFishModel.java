package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.YinYangFishEntity;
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
 * Geometry for the Yin-Yang Fish:
 * <ul>
 *   <li>a head with snout plates, a slope plate and a jaw with teeth</li>
 *   <li>layered body boxes with pelvic plates, spines and back crests</li>
 *   <li>tapered tail segments with back crests and a three-ray tail fan</li>
 *   <li>segmented whiskers and chin barbels that ripple along their length</li>
 * </ul>
 * Procedural motion (body wave, fin flutter, whisker ripple) is added in
 * {@link #m_6973_} on top of the keyframed action animation.
 */
public class YinYangFishModel extends HierarchicalModel<YinYangFishEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "yin_yang_fish"), "main");

    /** Resting downward tilt of the pectoral fins (rad). */
    static final float FIN_DROOP = 0.45F;
    /** Whisker / chin segment count. */
    static final int LINKS = 4;

    // Whisker roots: {x, y, z, linkLength, spread}.
    private static final float[][] UPPER = {
            {-21.0F, 8.6F, -29.5F, 9.0F, 0.32F},
            {21.0F, 8.6F, -29.5F, 9.0F, -0.32F},
            {-13.0F, 9.2F, -33.6F, 6.5F, 0.15F},
            {13.0F, 9.2F, -33.6F, 6.5F, -0.15F}
    };
    // Chin barbel roots: {x, linkLength}.
    private static final float[][] CHIN = {
            {-15.0F, 4.5F}, {-9.0F, 5.0F}, {-3.0F, 4.0F},
            {3.0F, 4.0F}, {9.0F, 5.0F}, {15.0F, 4.5F}
    };

    private final ModelPart root;
    final ModelPart body;
    final ModelPart front;
    final ModelPart head;
    final ModelPart jaw;
    final ModelPart rear;
    final ModelPart tail1;
    final ModelPart tail2;
    final ModelPart tailfin;
    final ModelPart finRight;
    final ModelPart finLeft;

    private final ModelPart upperTeeth;
    private final ModelPart lowerTeeth;
    /**
     * Both chain arrays are sized from the root tables and LINKS, so adding a row to UPPER or CHIN
     * or changing LINKS also changes how many parts createLayer builds and how many this
     * constructor looks up.
     */
    private final ModelPart[][] upper = new ModelPart[UPPER.length][LINKS];
    private final ModelPart[][] chin = new ModelPart[CHIN.length][LINKS];

    public YinYangFishModel(ModelPart root) {
        this.root = root;
        body = root.m_171324_("body");
        front = body.m_171324_("front");
        head = front.m_171324_("head");
        jaw = head.m_171324_("jaw");
        rear = body.m_171324_("rear");
        tail1 = rear.m_171324_("tail1");
        tail2 = tail1.m_171324_("tail2");
        tailfin = tail2.m_171324_("tailfin");
        finRight = front.m_171324_("fin_right");
        finLeft = front.m_171324_("fin_left");
        upperTeeth = head.m_171324_("upper_teeth");
        lowerTeeth = jaw.m_171324_("lower_teeth");

        // Each link is a child of the previous one, so lookups chain downward.
        for (int w = 0; w < UPPER.length; w++) {
            ModelPart p = head;
            for (int i = 0; i < LINKS; i++) {
                // The name must match the pattern whisker() builds, name + "_" + index. Each
                // lookup starts from the link found before it, because every link is nested in the
                // previous one.
                p = p.m_171324_("whisker" + w + "_" + i);
                upper[w][i] = p;
            }
        }
        for (int c = 0; c < CHIN.length; c++) {
            ModelPart p = jaw;
            for (int i = 0; i < LINKS; i++) {
                p = p.m_171324_("chin" + c + "_" + i);
                chin[c][i] = p;
            }
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;

        // Body: the middle section, with a crest and spines along the back.
        PartDefinition body = meshRoot.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-20, -22, -14, 40, 44, 28, none)
                        .m_171514_(136, 0).m_171488_(-22, -15, -13, 44, 30, 26, none)
                        .m_171514_(276, 0).m_171488_(-16, -24, -13, 32, 48, 26, none),
                PartPose.m_171419_(0, 0.8F, 0));
        crest(body, "body_crest", -24, -13, 26);
        spine(body, "body_spine0", -24, -6);
        spine(body, "body_spine1", -24, 6);

        // Pelvic plates, mirrored on the left side.
        for (int i = 0; i < 2; i++) {
            // side is -1 for the right plate and +1 for the left. It mirrors the pivot x and the
            // roll. The box starts at -10 on the right and at 0 on the left, so each plate extends
            // outward from its pivot.
            float side = i == 0 ? -1F : 1F;
            body.m_171599_((i == 0 ? "right" : "left") + "_pelvic",
                    CubeListBuilder.m_171558_()
                            .m_171514_(268, 258).m_171555_(i == 1)
                            .m_171488_(i == 0 ? -10 : 0, -0.5F, 0, 10, 1, 10, none),
                    PartPose.m_171423_(side * 11, 19, 6, 0.2F, 0, 0.6F * side));
        }

        // Front section, carrying the head and the pectoral fins.
        PartDefinition front = body.m_171599_("front",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 74).m_171488_(-19, -20, -28, 38, 40, 28, none)
                        .m_171514_(132, 74).m_171488_(-21, -14, -27, 42, 28, 26, none)
                        .m_171514_(268, 74).m_171488_(-15, -22, -27, 30, 44, 26, none),
                PartPose.m_171419_(0, 0, -14));
        crest(front, "front_crest", -22, -27, 26);
        // Curved spines, the rear one slightly smaller.
        scythe(front, "front_spine0", -22, -20, 1.0F);
        scythe(front, "front_spine1", -22, -9, 0.85F);

        // Pectoral fins, resting with a droop; fluttered around z in code.
        front.m_171599_("fin_right",
                CubeListBuilder.m_171558_().m_171514_(156, 258)
                        .m_171488_(-30, -0.5F, 0, 30, 1, 26, none),
                PartPose.m_171423_(-18, 12, -18, 0, -0.25F, -FIN_DROOP));
        // This mirrors fin_right. The box runs toward +x instead of -x, the texture is mirrored,
        // and the yaw and droop have the opposite sign. The flutter code relies on that sign
        // difference.
        front.m_171599_("fin_left",
                CubeListBuilder.m_171558_().m_171514_(156, 258).m_171480_()
                        .m_171488_(0, -0.5F, 0, 30, 1, 26, none),
                PartPose.m_171423_(18, 12, -18, 0, 0.25F, FIN_DROOP));

        // Forehead plate, tilted forward.
        front.m_171599_("forehead",
                CubeListBuilder.m_171558_().m_171514_(0, 344)
                        .m_171488_(-16, -3, -20, 32, 6, 20, none),
                PartPose.m_171423_(0, -19, -8, 0.42F, 0, 0));
        // Collar plate at the base of the head.
        front.m_171599_("collar",
                CubeListBuilder.m_171558_().m_171514_(194, 344)
                        .m_171488_(-17, -16, -4, 34, 34, 8, none),
                PartPose.m_171419_(0, 1, -28));

        PartDefinition head = front.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 144).m_171488_(-23, -10, -30, 46, 22, 30, none)
                        .m_171514_(152, 144).m_171488_(-17, -12, -29, 34, 4, 28, none)
                        .m_171514_(276, 144).m_171488_(-24, -3, -26, 48, 14, 24, none)
                        .m_171514_(104, 344).m_171488_(-16, -6, -34, 32, 16, 5, none)
                        .m_171514_(454, 258).m_171488_(-11, -15, -18, 3, 5, 3, none)
                        .m_171514_(454, 258).m_171480_().m_171488_(8, -15, -18, 3, 5, 3, none)
                        .m_171514_(116, 390).m_171488_(-23.7F, -6.5F, -25, 1, 3, 3, none)
                        .m_171514_(116, 390).m_171480_().m_171488_(22.7F, -6.5F, -25, 1, 3, 3, none),
                PartPose.m_171419_(0, 2, -28));
        // Snout side plates, angled inward.
        head.m_171599_("snout_right",
                CubeListBuilder.m_171558_().m_171514_(92, 390)
                        .m_171488_(-4.5F, -8, -1, 9, 16, 2, none),
                PartPose.m_171423_(-19.3F, 2, -31.6F, 0, 0.62F, 0));
        head.m_171599_("snout_left",
                CubeListBuilder.m_171558_().m_171514_(92, 390).m_171480_()
                        .m_171488_(-4.5F, -8, -1, 9, 16, 2, none),
                PartPose.m_171423_(19.3F, 2, -31.6F, 0, -0.62F, 0));
        head.m_171599_("snout_slope",
                CubeListBuilder.m_171558_().m_171514_(0, 390)
                        .m_171488_(-16, -1, -5, 32, 2, 10, none),
                PartPose.m_171423_(0, -8.6F, -30, 0.6F, 0, 0));
        // The negative deformation shrinks the box on each side. The 30-wide strip renders 29 wide
        // and the 1-deep strip 0.8 deep, which keeps it inside the head plates.
        head.m_171599_("upper_teeth",
                CubeListBuilder.m_171558_().m_171514_(308, 258)
                        .m_171488_(-15, 9.6F, -33.4F, 30, 2, 1, new CubeDeformation(-0.5F, 0, -0.1F)),
                PartPose.f_171404_);

        PartDefinition jaw = head.m_171599_("jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(278, 344).m_171488_(-20, 0, -32, 40, 8, 32, none),
                PartPose.m_171419_(0, 10.6F, -2));
        jaw.m_171599_("lower_teeth",
                CubeListBuilder.m_171558_().m_171514_(308, 258)
                        .m_171488_(-15, -1.6F, -31.4F, 30, 2, 1, new CubeDeformation(0, 0, -0.1F)),
                PartPose.f_171404_);

        // Whisker / barbel chains: each link extends forward (-z) from its
        // origin, so it pivots at its root.
        for (int w = 0; w < UPPER.length; w++) {
            float[] u = UPPER[w];
            whisker(head, "whisker" + w, u[0], u[1], u[2], u[3]);
        }
        for (int c = 0; c < CHIN.length; c++) {
            // Every barbel roots at the same height and depth in jaw space. Only x and the link
            // length come from CHIN.
            whisker(jaw, "chin" + c, CHIN[c][0], 7.4F, -31.6F, CHIN[c][1]);
        }

        // Rear section, carrying the tail.
        PartDefinition rear = body.m_171599_("rear",
                CubeListBuilder.m_171558_()
                        .m_171514_(380, 74).m_171488_(-17, -18, 0, 34, 36, 30, none)
                        .m_171514_(144, 202).m_171488_(-19, -12, 1, 38, 24, 28, none)
                        .m_171514_(392, 0).m_171488_(-13, -20, 1, 26, 40, 28, none),
                PartPose.m_171419_(0, 0, 14));
        crest(rear, "rear_crest", -20, 1, 28);
        spine(rear, "rear_spine0", -20, 9);
        spine(rear, "rear_spine1", -20, 21);

        // Tail: tapers toward the fan.
        PartDefinition tail1 = rear.m_171599_("tail1",
                CubeListBuilder.m_171558_()
                        .m_171514_(276, 202).m_171488_(-12, -13, 0, 24, 26, 30, none)
                        .m_171514_(384, 202).m_171488_(-14, -8, 1, 28, 16, 28, none),
                PartPose.m_171419_(0, 0, 30));
        crest(tail1, "tail1_crest", -13, 1, 28);
        spine(tail1, "tail_spine0", -13, 12);
        PartDefinition tail2 = tail1.m_171599_("tail2",
                CubeListBuilder.m_171558_()
                        .m_171514_(420, 144).m_171488_(-7, -9, 0, 14, 18, 26, none)
                        .m_171514_(76, 258).m_171488_(-8, -6, 1, 16, 12, 24, none),
                PartPose.m_171419_(0, 0, 30));
        crest(tail2, "tail2_crest", -9, 1, 24);

        // Tail fan: three thin vertical rays spread around x.
        PartDefinition fin = tail2.m_171599_("tailfin", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, 0, 24));
        // The rays are tilted -0.46, 0 and +0.46 rad about x, which fans them up and down around
        // the middle ray.
        float[] fan = {-0.46F, 0.0F, 0.46F};
        for (int i = 0; i < fan.length; i++) {
            fin.m_171599_("fan" + i,
                    CubeListBuilder.m_171558_().m_171514_(124, 390)
                            .m_171488_(-0.5F, -9, -1, 1, 18, 34, none),
                    PartPose.m_171430_(fan[i], 0, 0));
        }

        // All texture offsets used above must fit inside this 512 by 512 texture.
        return LayerDefinition.m_171565_(mesh, 512, 512);
    }

    /** A single dorsal spine plate, tilted backward. */
    private static void spine(PartDefinition parent, String name, float top, float z) {
        parent.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(442, 258)
                        .m_171488_(-0.5F, -8, -2.5F, 1, 8, 5, CubeDeformation.f_171458_),
                PartPose.m_171423_(0, top + 1.5F, z, -0.55F, 0, 0));
    }

    /**
     * A curved three-segment spine; each segment is smaller and tilts
     * further back. {@code scale} sets the segment heights.
     */
    private static void scythe(PartDefinition parent, String prefix, float top, float z, float scale) {
        PartDefinition seg = parent.m_171599_(prefix,
                CubeListBuilder.m_171558_().m_171514_(256, 390)
                        .m_171488_(-0.5F, -10 * scale, -2.5F, 1, 10 * scale, 5, CubeDeformation.f_171458_),
                PartPose.m_171423_(0, top + 1.5F, z, -0.30F, 0, 0));
        seg = seg.m_171599_(prefix + "_mid",
                CubeListBuilder.m_171558_().m_171514_(268, 390)
                        .m_171488_(-0.5F, -9 * scale, -2, 1, 9 * scale, 4, CubeDeformation.f_171458_),
                PartPose.m_171423_(0, -9.6F * scale, 0.3F, -0.45F, 0, 0));
        seg.m_171599_(prefix + "_tip",
                CubeListBuilder.m_171558_().m_171514_(278, 390)
                        .m_171488_(-0.5F, -8 * scale, -1.5F, 1, 8 * scale, 3, CubeDeformation.f_171458_),
                PartPose.m_171423_(0, -8.6F * scale, 0.2F, -0.60F, 0, 0));
    }

    /** A thin dorsal crest running along a part's top. */
    private static void crest(PartDefinition parent, String name, float top, float z, float length) {
        // The texture row depends on length, because the crest's depth is the length and each
        // depth needs its own strip. For example, 28 maps to row 422, 26 to row 390 and 24 to row
        // 456.
        int v = length >= 28 ? 422 : length >= 26 ? 390 : 456;
        parent.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(194, v)
                        .m_171488_(-0.5F, -5, 0, 1, 5, length, CubeDeformation.f_171458_),
                PartPose.m_171419_(0, top + 0.6F, z));
    }

    /** A chain of {@link #LINKS} links, each {@code length} blocks long, trailing
     *  forward. The links get thinner (deformation) toward the tip. */
    private static void whisker(PartDefinition parent, String name, float x, float y, float z, float length) {
        PartDefinition link = parent;
        for (int i = 0; i < LINKS; i++) {
            // The width is 1 + 2 * thin, so the links are 1.2, 0.96, 0.72 and 0.48 wide. If LINKS
            // went above 5, link 5 would get thin = -0.50 and collapse to zero width.
            float thin = 0.10F - i * 0.12F;
            // Each link after the first is placed 0.2 short of its parent's full length, so
            // neighbouring links overlap slightly and no gap opens when they bend.
            link = link.m_171599_(name + "_" + i,
                    CubeListBuilder.m_171558_().m_171514_(390, 258)
                            .m_171488_(-0.5F, -0.5F, -length, 1, 1, length,
                                    new CubeDeformation(thin, thin, 0)),
                    i == 0 ? PartPose.m_171419_(x, y, z)
                            : PartPose.m_171419_(0, 0, -length + 0.2F));
        }
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(YinYangFishEntity fish, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part goes back to its rest pose first. Without this, the += offsets below would
        // build up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // This is the fraction of the current tick, because ageInTicks is the whole tick count
        // plus the partial tick.
        float partialTick = ageInTicks - fish.f_19797_;

        // Keyframed animation of the current action.
        BossAnimator.animate(this, fish, partialTick,
                action1 -> YinYangFishAnimations.forAction(action1, fish.whipSide()), 3F);

        // --- Body wave: each segment swings later in phase and further than
        // the one before it, so the motion travels from the chest to the tail
        // fan. Amplitude and speed depend on the action. ---
        int action = fish.getAction();
        float age = fish.actionAge(partialTick);
        float wave = YinYangFishAnimations.wave(action, age);
        float speed = YinYangFishAnimations.waveSpeed(action);
        // t is a sine angle in radians. Each later segment lags by a further 0.9 rad, and its
        // amplitude factor grows from 0.35 at the chest to 1.6 at the fan.
        float t = ageInTicks * speed;
        front.f_104204_ += wave * 0.35F * Mth.m_14031_(t);                 // chest
        head.f_104204_ -= wave * 0.30F * Mth.m_14031_(t + 0.4F);           // head counter-swings
        rear.f_104204_ += wave * Mth.m_14031_(t - 0.9F);                   // rear, then the tail
        tail1.f_104204_ += wave * 1.25F * Mth.m_14031_(t - 1.8F);
        tail2.f_104204_ += wave * 1.45F * Mth.m_14031_(t - 2.7F);
        tailfin.f_104204_ += wave * 1.60F * Mth.m_14031_(t - 3.6F);

        // --- Fins: constant slow flutter. ---
        float fin = Mth.m_14031_(ageInTicks * 0.22F) * 0.12F;
        // The two fins take opposite signs because their rest droop is mirrored, so both flap up
        // and down together.
        finRight.f_104205_ += fin;
        finLeft.f_104205_ -= fin;
        finRight.f_104203_ += Mth.m_14031_(ageInTicks * 0.22F + 1F) * 0.08F;
        finLeft.f_104203_ += Mth.m_14031_(ageInTicks * 0.22F + 1F) * 0.08F;

        // --- Teeth are only visible while the jaw is open. ---
        boolean open = jaw.f_104203_ > 0.2F;
        upperTeeth.f_104207_ = open;
        lowerTeeth.f_104207_ = open;

        // --- Whisker / barbel ripple. The root links counter the head and jaw
        // pitch (including the interpolated body pitch) so they keep hanging. ---
        float pitch = Mth.m_14179_(partialTick, fish.f_19860_, fish.m_146909_()) * (float) (Math.PI / 180.0);
        // This is the total downward tilt of the head. The root links subtract it so their own
        // pitch stays near 0.10 rad wherever the head points.
        float headDown = front.f_104203_ + head.f_104203_ - pitch;
        float jawDown = headDown + jaw.f_104203_;
        for (int w = 0; w < UPPER.length; w++) {
            float spread = UPPER[w][4];
            for (int i = 0; i < LINKS; i++) {
                float wash = Mth.m_14031_(ageInTicks * 0.10F + i * 0.9F + w * 1.3F);
                // These values are assigned rather than added, so any keyframe on a whisker link
                // is replaced. Each later link bends a further 0.24 rad from its parent, which
                // curls the chain.
                upper[w][i].f_104203_ = (i == 0 ? 0.10F - headDown : 0.24F) + wash * 0.05F;
                upper[w][i].f_104204_ = (i == 0 ? spread : spread * 0.15F) + wash * 0.06F;
            }
        }
        for (int c = 0; c < CHIN.length; c++) {
            // The spread grows with distance from the centre line and is opposite in sign to x.
            // For example, x = -15 gives 0.27 rad and x = 3 gives -0.054 rad.
            float spread = -CHIN[c][0] * 0.018F;
            for (int i = 0; i < LINKS; i++) {
                float wash = Mth.m_14031_(ageInTicks * 0.12F + i * 0.8F + c * 1.1F);
                chin[c][i].f_104203_ = (i == 0 ? 0.30F - jawDown : 0.24F) + wash * 0.06F;
                chin[c][i].f_104204_ = (i == 0 ? spread : 0.0F) + wash * 0.05F;
            }
        }
    }
}
