/*
 * Builds and poses the Venom Daoist's hierarchical model. createLayer assembles the part tree: a
 * "whole" root with two legs and a leaning body, whose chest carries the head, two blade arms and
 * six back arms, and each back arm has a stump posed identically. The constructor then fetches the
 * parts that need animating, by name, from the baked tree. Each frame, setupAnim resets every part
 * to its rest pose and applies the boss action animation and spin. It then layers additive
 * adjustments on top: walk, head look, back-arm and stump visibility, blade visibility, idle sway,
 * antenna and tuft lean, and cloth hang.
 */
package com.elneren.wukong.client.boss.venomdaoist;

import com.elneren.wukong.boss.venomdaoist.VenomDaoistEntity;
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
 * The Venom Daoist: a robed humanoid with two blade-holding arms, six arms on his back, antennae and feelers.
 */
public class VenomDaoistModel extends HierarchicalModel<VenomDaoistEntity> {
    /**
     * Layer key under which the mesh from createLayer is registered and later baked into the root
     * passed to the constructor.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "venom_daoist"), "main");

    /**
     * Rest rotations, in radians, used only by createLayer. The rest sums in setupAnim are written
     * as literals derived from these: 0.1 for the body, 0.24 for body plus chest, and 0.02 for
     * body plus chest plus head. Changing BODY_LEAN, CHEST_LEAN or HEAD therefore shifts where the
     * lean and hang terms read zero unless those literals change with them.
     */
    static final float BODY_LEAN = 0.1f;
    static final float CHEST_LEAN = 0.14f;
    static final float HEAD = -0.22f;
    static final float ARM_X = 0.12f;
    static final float ARM_Z = 0.22f;
    static final float FOREARM = -0.42f;
    static final float BLADE = 0.85f;
    static final float THIGH = -0.32f;
    static final float SHIN = 0.58f;
    static final float FOOT = -0.26f;
    
    static final float SPREAD = 0.1f;

    /**
     * Upper-arm pitch and roll plus forearm roll for the three back-arm pairs, written for the
     * right side; createLayer negates the rolls for the left side so the pairs mirror.
     */
    static final float TOP_Z = -0.75f, TOP_X = -0.35f, TOP_FORE_Z = 0.55f, TOP_FORE_X = -0.1f;
    static final float MID_Z = -0.95f, MID_X = -0.55f, MID_FORE_Z = -1.75f;
    static final float LOW_Z = -1.3f, LOW_X = -1.0f, LOW_FORE_Z = -1.55f;
    
    
    /**
     * The six back arms; the index is the bit of the arm in {@link VenomDaoistEntity#arms()}.
     */
    static final String[] BACK = {"right_low", "left_low", "right_mid", "left_mid", "right_top",
            "left_top"};
    
    /**
     * The baked root that m_142109_ returns; every part reached through it is reset at the start
     * of each animation frame.
     */
    private final ModelPart root;
    public final ModelPart whole;
    
    public final ModelPart body;
    
    public final ModelPart chest;
    
    public final ModelPart head;
    
    /**
     * Cloth pieces that setupAnim pitches against the body lean; they are fields only so that the
     * hang code can reach them.
     */
    private final ModelPart skirtFront;
    private final ModelPart skirtBack;
    
    private final ModelPart skirtRight;
    private final ModelPart skirtLeft;
    private final ModelPart sashEnd;
    private final ModelPart pendant;
    /**
     * [side][segment], root first.
     */
    private final ModelPart[][] antennae = new ModelPart[2][3];
    /**
     * [side][segment] for the two feelers, root segment first; side 0 is right, 1 is left, as with
     * antennae.
     */
    private final ModelPart[][] feelers = new ModelPart[2][2];
    private final ModelPart tuft;
    /**
     * The six back arms, in {@link #BACK} order, and their stumps.
     */
    private final ModelPart[] backArms = new ModelPart[6];
    private final ModelPart[] stumps = new ModelPart[6];
    /**
     * The forearm of each back arm, in BACK order; the idle sway rolls it separately from its
     * upper arm.
     */
    private final ModelPart[] backFore = new ModelPart[6];
    /**
     * Blade roots under each front hand; setupAnim toggles their visibility from holdsBlade, which
     * also hides their child segments.
     */
    public final ModelPart rightBlade;
    
    public final ModelPart leftBlade;
    
    
    /**
     * Each name looked up here must match a part that createLayer created under the same parent;
     * the lookups follow the same parent chain that createLayer builds.
     */
    public VenomDaoistModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.skirtFront = body.m_171324_("skirt_front");
        this.skirtBack = body.m_171324_("skirt_back");
        this.skirtRight = body.m_171324_("skirt_right");
        this.skirtLeft = body.m_171324_("skirt_left");
        this.sashEnd = body.m_171324_("sash_end");
        this.pendant = chest.m_171324_("pendant");
        // Index 0 is right and 1 is left, matching the side order that head() uses when it creates
        // these parts.
        String[] sides = {"right", "left"};
        for (int s = 0; s < 2; s++) {
            ModelPart antenna = head.m_171324_(sides[s] + "_antenna");
            antennae[s][0] = antenna;
            antennae[s][1] = antenna.m_171324_(sides[s] + "_antenna_2");
            antennae[s][2] = antennae[s][1].m_171324_(sides[s] + "_antenna_3");
            ModelPart feeler = head.m_171324_(sides[s] + "_feeler");
            feelers[s][0] = feeler;
            feelers[s][1] = feeler.m_171324_(sides[s] + "_feeler_2");
        }
        // The tuft hangs off the topknot, so it is reached through that intermediate part.
        this.tuft = head.m_171324_("topknot").m_171324_("tuft");
        for (int i = 0; i < BACK.length; i++) {
            backArms[i] = chest.m_171324_(BACK[i]);
            stumps[i] = chest.m_171324_(BACK[i] + "_stump");
            // The top pair has no knee; the spider arms hang their forearm off a knee joint.
            backFore[i] = i >= 4 ? backArms[i].m_171324_(BACK[i] + "_fore")
                    : backArms[i].m_171324_(BACK[i] + "_knee").m_171324_(BACK[i] + "_fore");
        }
        // Only the blade is kept; the arm, forearm and hand are walked through solely to reach it.
        this.rightBlade = chest.m_171324_("right_arm").m_171324_("right_forearm").m_171324_("right_hand")
                .m_171324_("right_blade");
        this.leftBlade = chest.m_171324_("left_arm").m_171324_("left_forearm").m_171324_("left_hand")
                .m_171324_("left_blade");
    }
    
    /**
     * Produces the full mesh on a 256 by 256 texture. Each cube is placed by its texture offset
     * and its box corner and size. Poses are an offset from the parent's pivot plus pitch, yaw and
     * roll in radians. Negative Y is up in model space, which is why boxes that grow upward start
     * at negative Y.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;
        // The empty "whole" pivot sits 6.6 units down; the legs hang from it and the body rises
        // from it, so one rotation on it turns the entire figure.
        PartDefinition whole = meshRoot.m_171599_("whole", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 6.6F, 0.0F));
        
        // Waist block with three stacked rim bands of growing inflation (0.05, 0.10, 0.15) so
        // overlapping faces do not fight, a buckle in front and a small stud; the body pitches
        // forward by BODY_LEAN.
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 42).m_171488_(-5.0F, -6.0F, -3.0F, 10.0F, 6.0F, 6.0F, none)
                        .m_171514_(32, 42).m_171488_(-5.5F, -6.4F, -3.5F, 11.0F, 1.0F, 7.0F, new CubeDeformation(0.05F))
                        .m_171514_(68, 42).m_171488_(-5.5F, -5.3F, -3.5F, 11.0F, 3.0F, 7.0F, new CubeDeformation(0.10F))
                        .m_171514_(32, 50).m_171488_(-5.5F, -2.2F, -3.5F, 11.0F, 1.0F, 7.0F, new CubeDeformation(0.15F))
                        .m_171514_(104, 42).m_171488_(-2.0F, -5.6F, -4.9F, 4.0F, 3.0F, 2.0F, none)
                        .m_171514_(124, 42).m_171488_(1.6F, -1.4F, -4.3F, 1.0F, 1.0F, 1.0F,
                                new CubeDeformation(0.15F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, BODY_LEAN, 0.0F, 0.0F));
        // Sash end, front and back skirts and two side panels all pivot near the waist's lower
        // edge at y -1.4 or -3.2, so pitching them swings the cloth from the top.
        body.m_171599_("sash_end",
                CubeListBuilder.m_171558_().m_171514_(116, 42).m_171488_(-1.0F, 0.0F, -0.5F, 2.0F, 6.0F, 1.0F, none),
                PartPose.m_171423_(0.6F, -3.2F, -4.6F, -0.16F, 0.0F, 0.05F));
        body.m_171599_("skirt_front",
                CubeListBuilder.m_171558_().m_171514_(0, 58).m_171488_(-4.5F, 0.0F, -0.5F, 9.0F, 10.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -1.4F, -3.4F, -0.10F, 0.0F, 0.0F));
        body.m_171599_("skirt_back",
                CubeListBuilder.m_171558_().m_171514_(20, 58).m_171488_(-5.0F, 0.0F, -0.5F, 10.0F, 10.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -1.4F, 3.4F, -0.020000003F, 0.0F, 0.0F));
        body.m_171599_("skirt_right",
                CubeListBuilder.m_171558_().m_171514_(56, 58).m_171488_(-0.5F, 0.0F, -3.0F, 1.0F, 9.0F, 6.0F, none),
                PartPose.m_171423_(-5.3F, -1.4F, 0.0F, -0.10F, 0.0F, 0.12F));
        // The left side panel reuses the right's texture region, mirrored, and its roll is negated
        // so the two panels splay apart symmetrically.
        body.m_171599_("skirt_left",
                CubeListBuilder.m_171558_().m_171514_(56, 58).m_171480_()
                        .m_171488_(-0.5F, 0.0F, -3.0F, 1.0F, 9.0F, 6.0F, none),
                PartPose.m_171423_(5.3F, -1.4F, 0.0F, -0.10F, 0.0F, -0.12F));
        
        // The chest pivots at y -6, the top of the waist block, which spans y -6 to 0. It adds its
        // own CHEST_LEAN on top of the body's lean.
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 24).m_171488_(-7.0F, -9.0F, -4.0F, 14.0F, 9.0F, 8.0F, none)
                        .m_171514_(44, 24).m_171488_(-8.0F, -10.0F, -5.0F, 16.0F, 3.0F, 10.0F, none)
                        .m_171514_(124, 24).m_171488_(-4.5F, -13.0F, 2.0F, 9.0F, 5.0F, 3.0F, none),
                PartPose.m_171423_(0.0F, -6.0F, 0.0F, CHEST_LEAN, 0.0F, 0.0F));
        chest.m_171599_("right_cowl",
                CubeListBuilder.m_171558_().m_171514_(96, 24).m_171488_(-3.0F, 0.0F, -4.5F, 5.0F, 5.0F, 9.0F, none),
                PartPose.m_171423_(-6.6F, -9.2F, 0.0F, 0.0F, 0.0F, 0.32F));
        chest.m_171599_("left_cowl",
                CubeListBuilder.m_171558_().m_171514_(96, 24).m_171480_()
                        .m_171488_(-2.0F, 0.0F, -4.5F, 5.0F, 5.0F, 9.0F, none),
                PartPose.m_171423_(6.6F, -9.2F, 0.0F, 0.0F, 0.0F, -0.32F));
        chest.m_171599_("pendant",
                CubeListBuilder.m_171558_()
                        .m_171514_(148, 24).m_171488_(-2.0F, 0.0F, -0.5F, 4.0F, 4.0F, 1.0F, none)
                        .m_171514_(160, 24).m_171488_(-1.5F, 3.8F, -0.45F, 3.0F, 3.0F, 1.0F,
                                new CubeDeformation(-0.15F)),
                PartPose.m_171423_(0.0F, -4.8F, -4.35F, -0.24000001F, 0.0F, 0.0F));
        chest.m_171599_("right_cord",
                CubeListBuilder.m_171558_().m_171514_(170, 24).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F,
                        new CubeDeformation(-0.35F)),
                PartPose.m_171423_(-2.0F, -9.4F, -4.15F, 0.0F, 0.0F, -0.20F));
        chest.m_171599_("left_cord",
                CubeListBuilder.m_171558_().m_171514_(170, 24).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F,
                        new CubeDeformation(-0.35F)),
                PartPose.m_171423_(2.0F, -9.4F, -4.15F, 0.0F, 0.0F, 0.20F));
        
        // Head, arms, back arms and legs are built by helpers. Names passed in become prefixes of
        // every child part name, and the constructor and setupAnim rely on those names.
        head(chest);
        
        // The side sign is -1 for right and +1 for left; it flips X offsets and rolls, and a
        // positive sign selects the mirrored texture.
        arm(chest, "right", -1.0F);
        arm(chest, "left", 1.0F);
        topArm(chest, "right", -1.0F);
        topArm(chest, "left", 1.0F);
        // Mid and low spider arms take their position and rolls already signed: the left calls
        // pass +x and negated rolls, so each pair mirrors across the body's centre.
        spiderArm(chest, "right_mid", -1.0F, -4.4F, -6.6F, 3.6F,
                MID_X, MID_Z, MID_FORE_Z, 12.0F, 14.0F);
        spiderArm(chest, "left_mid", 1.0F, 4.4F, -6.6F, 3.6F,
                MID_X, -MID_Z, -MID_FORE_Z, 12.0F, 14.0F);
        spiderArm(chest, "right_low", -1.0F, -4.0F, -3.6F, 3.8F,
                LOW_X, LOW_Z, LOW_FORE_Z, 12.0F, 14.0F);
        spiderArm(chest, "left_low", 1.0F, 4.0F, -3.6F, 3.8F,
                LOW_X, -LOW_Z, -LOW_FORE_Z, 12.0F, 14.0F);
        
        // Legs hang from "whole" rather than the body, so the body's forward lean does not tip
        // them.
        leg(whole, "right", -1.0F);
        leg(whole, "left", 1.0F);
        // Texture size 256 by 256; every texture offset used above must fit inside it.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }
    
    /**
     * Builds the skull with jaw, beard, whiskers, topknot with tuft, and the antenna and feeler
     * chains, all under a head pivot at chest y -9.6 with rest pitch HEAD.
     */
    private static void head(PartDefinition chest) {
        CubeDeformation none = CubeDeformation.f_171458_;
        CubeListBuilder skull = CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-3.5F, -6.0F, -4.0F, 7.0F, 6.0F, 7.0F, none)
                .m_171514_(28, 0).m_171488_(-4.0F, -5.2F, -4.8F, 8.0F, 1.0F, 2.0F, none)
                .m_171514_(28, 4).m_171488_(-2.0F, -2.9F, -5.6F, 4.0F, 3.0F, 2.0F, new CubeDeformation(-0.25F));
        // Each pair is an x and z for one spike; every spike is a 1 by 2 by 1 box starting at y
        // -7.6, sitting just above the skull top at y -6 and sharing one texture region.
        float[][] spikes = {{-3.2F, -3.4F}, {2.2F, -3.4F}, {-3.6F, -0.6F}, {2.6F, -0.6F},
                {-0.5F, -3.9F}, {-2.3F, 1.8F}, {1.3F, 1.8F}};
        for (float[] s : spikes) {
            skull.m_171514_(48, 0).m_171488_(s[0], -7.6F, s[1], 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.1F));
        }
        // The skull builder, with all its spikes appended, becomes the head's cube list.
        PartDefinition head = chest.m_171599_("head", skull,
                PartPose.m_171423_(0.0F, -9.6F, -1.2F, HEAD, 0.0F, 0.0F));
        
        // The jaw pivots just below the skull at y -1.0, so pitching it opens the mouth; the beard
        // and the two small teeth ride along.
        PartDefinition jaw = head.m_171599_("jaw",
                CubeListBuilder.m_171558_().m_171514_(0, 13).m_171488_(-3.0F, 0.0F, -4.4F, 6.0F, 2.0F, 5.0F, none)
                        .m_171514_(22, 13).m_171488_(-2.2F, -0.9F, -4.2F, 1.0F, 1.0F, 1.0F,
                                new CubeDeformation(-0.15F))
                        .m_171514_(22, 13).m_171488_(1.2F, -0.9F, -4.2F, 1.0F, 1.0F, 1.0F,
                                new CubeDeformation(-0.15F)),
                PartPose.m_171423_(0.0F, -1.0F, -0.8F, 0.04F, 0.0F, 0.0F));
        jaw.m_171599_("beard",
                CubeListBuilder.m_171558_().m_171514_(28, 10).m_171488_(-3.0F, 0.0F, -1.0F, 6.0F, 5.0F, 2.0F, none),
                PartPose.m_171423_(0.0F, 1.4F, -3.3F,
                        0.18F, 0.0F, 0.0F));
        head.m_171599_("right_whisker",
                CubeListBuilder.m_171558_().m_171514_(44, 10).m_171488_(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F,
                        new CubeDeformation(-0.1F)),
                PartPose.m_171423_(-3.4F, -2.6F, -2.2F,
                        0.10F, 0.0F, 0.18F));
        head.m_171599_("left_whisker",
                CubeListBuilder.m_171558_().m_171514_(44, 10).m_171480_().m_171488_(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F,
                        new CubeDeformation(-0.1F)),
                PartPose.m_171423_(3.4F, -2.6F, -2.2F,
                        0.10F, 0.0F, -0.18F));
        
        PartDefinition topknot = head.m_171599_("topknot",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 0).m_171488_(-1.5F, -3.0F, -1.5F, 3.0F, 3.0F, 3.0F, none)
                        .m_171514_(52, 6).m_171488_(-1.5F, -1.0F, -1.5F, 3.0F, 1.0F, 3.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(0.0F, -6.6F, 0.2F, 0.0F, 0.0F, 0.0F));
        topknot.m_171599_("tuft",
                CubeListBuilder.m_171558_().m_171514_(64, 0).m_171488_(-1.0F, -3.0F, -1.0F, 2.0F, 3.0F, 2.0F,
                        new CubeDeformation(0.1F)),
                PartPose.m_171423_(0.0F, -2.6F, 0.4F, -0.55F, 0.0F, 0.0F));
        
        // Three-segment antennae and two-segment feelers, each segment hanging from the tip of the one before.
        for (int s = 0; s < 2; s++) {
            // Side 0 builds the right chain with sign -1; side 1 builds the left with sign +1 and
            // mirrored texture via the s == 1 argument.
            float side = s == 0 ? -1.0F : 1.0F;
            String name = s == 0 ? "right" : "left";
            // Each antenna box spans y -10 to 0, growing upward from its pivot. The next segment
            // is placed at y -9.6, which overlaps the tip by 0.4, so the joint shows no gap when
            // bent.
            PartDefinition antenna1 = head.m_171599_(name + "_antenna",
                    CubeListBuilder.m_171558_().m_171514_(72, 0).m_171555_(s == 1)
                            .m_171488_(-0.5F, -10.0F, -0.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(-0.28F)),
                    PartPose.m_171423_(1.5F * side,
                            -4.9F, -4.3F, -0.30F, 0.0F, 0.32F * side));
            // Each segment adds a further backward pitch of -0.42 and then -0.48 on top of the
            // root's -0.30, so the antenna curls back progressively. The inflation shrinks from
            // -0.28 to -0.34, thinning it toward the tip.
            PartDefinition antenna2 = antenna1.m_171599_(name + "_antenna_2",
                    CubeListBuilder.m_171558_().m_171514_(72, 0).m_171555_(s == 1)
                            .m_171488_(-0.5F, -10.0F, -0.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(-0.31F)),
                    PartPose.m_171423_(0.0F, -9.6F, 0.0F,
                            -0.42F, 0.0F, 0.08F * side));
            antenna2.m_171599_(name + "_antenna_3",
                    CubeListBuilder.m_171558_().m_171514_(76, 0).m_171555_(s == 1)
                            .m_171488_(-0.5F, -9.0F, -0.5F, 1.0F, 9.0F, 1.0F, new CubeDeformation(-0.34F)),
                    PartPose.m_171423_(0.0F, -9.6F, 0.0F,
                            -0.48F, 0.0F, 0.06F * side));
            
            // Feelers grow downward from y 0 to 7 and are rolled steeply outward (1.15 rad times
            // side). The second segment starts at 6.7, just inside the first one's 7-unit length.
            PartDefinition feeler1 = head.m_171599_(name + "_feeler",
                    CubeListBuilder.m_171558_().m_171514_(80, 0).m_171555_(s == 1)
                            .m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 7.0F, 1.0F, new CubeDeformation(-0.30F)),
                    PartPose.m_171423_(1.9F * side,
                            -2.4F, -5.0F,
                            -0.35F, 0.0F, -1.15F * side));
            feeler1.m_171599_(name + "_feeler_2",
                    CubeListBuilder.m_171558_().m_171514_(84, 0).m_171555_(s == 1)
                            .m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F, new CubeDeformation(-0.33F)),
                    PartPose.m_171423_(0.0F, 6.7F, 0.0F,
                            0.10F, 0.0F, 0.45F * side));
        }
    }
    
    // Front arm chain: upper arm, forearm, hand with three fingers, and the blade in the hand.
    private static void arm(PartDefinition chest, String name, float side) {
        // A positive side means left, which mirrors every texture in this arm.
        boolean left = side > 0.0F;
        CubeDeformation none = CubeDeformation.f_171458_;
        PartDefinition upper = chest.m_171599_(name + "_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 72).m_171555_(left)
                        .m_171488_(-2.0F, -1.5F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(8.4F * side, -7.6F, 0.2F, ARM_X, 0.0F, -ARM_Z * side));
        // The upper arm box reaches from y -1.5 to 6.5, so the forearm pivot at 6.4 sits at its
        // lower end. The forearm's 7-unit box in turn puts the hand pivot at 6.6.
        PartDefinition fore = upper.m_171599_(name + "_forearm",
                CubeListBuilder.m_171558_().m_171514_(16, 72).m_171555_(left).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 7.0F, 4.0F, new CubeDeformation(-0.05F)),
                PartPose.m_171423_(0.0F, 6.4F, 0.0F, FOREARM, 0.0F, 0.0F));
        CubeListBuilder handCubes = CubeListBuilder.m_171558_().m_171514_(32, 72).m_171555_(left).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(-0.1F));
        // Three fingers spaced 1.2 apart at x -1.7, -0.5 and 0.7, hanging below the 3-unit palm.
        for (int i = 0; i < 3; i++) {
            handCubes.m_171514_(48, 72).m_171488_(-1.7F + i * 1.2F, 2.3F, -2.4F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.22F));
        }
        PartDefinition hand = fore.m_171599_(name + "_hand", handCubes,
                PartPose.m_171419_(0.0F, 6.6F, 0.0F));
        blade(hand, name);
    }
    
    /**
     * Places the blade root in the hand, slightly below the palm, pitched forward by BLADE so the
     * blade, which points along local -Z, angles downward and ahead.
     */
    private static void blade(PartDefinition hand, String name) {
        bladeBones(hand, name + "_blade", PartPose.m_171423_(0.0F,
                1.7F, -0.4F, BLADE, 0.0F, 0.0F));
    }
    
    // Blade: hilt, guard and three blade segments pointing along local -Z.
    static PartDefinition bladeBones(PartDefinition parent, String name, PartPose pose) {
        // Hilt, guard and first blade section share one part. The guard's deformation shrinks
        // mainly X and Y, keeping it thin along Z. The first section runs from z -2 to -10.
        PartDefinition blade = parent.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(0, 100)
                        .m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(-0.28F))
                        .m_171514_(12, 100)
                        .m_171488_(-2.0F, -2.0F, -1.9F, 4.0F, 4.0F, 1.0F,
                                new CubeDeformation(-0.45F, -0.45F, -0.10F))
                        .m_171514_(24, 100)
                        .m_171488_(-0.5F, -1.5F, -10.0F, 1.0F, 3.0F, 8.0F,
                                new CubeDeformation(-0.30F, -0.25F, 0.0F)),
                pose);
        // The second segment pivots at z -9.8 near the first section's tip and bends by -0.12. The
        // third pivots at -6.8 on the second's 7-unit length and bends a further -0.20, giving a
        // slight curve. Returns the root so callers can place further parts beside it.
        PartDefinition mid = blade.m_171599_(name + "_2",
                CubeListBuilder.m_171558_().m_171514_(42, 100)
                        .m_171488_(-0.5F, -1.5F, -7.0F, 1.0F, 3.0F, 7.0F,
                                new CubeDeformation(-0.30F, -0.38F, 0.0F)),
                PartPose.m_171423_(0.0F, 0.1F, -9.8F, -0.12F, 0.0F, 0.0F));
        mid.m_171599_(name + "_3",
                CubeListBuilder.m_171558_().m_171514_(58, 100)
                        .m_171488_(-0.5F, -1.0F, -4.0F, 1.0F, 2.0F, 4.0F,
                                new CubeDeformation(-0.30F, -0.25F, 0.0F)),
                PartPose.m_171423_(0.0F, -0.1F, -6.8F, -0.20F, 0.0F, 0.0F));
        return blade;
    }
    
    
    /**
     * Builds one top back arm and its stump. The side sign s is -1 for right and +1 for left.
     */
    private static void topArm(PartDefinition chest, String side, float s) {
        boolean left = s > 0.0F;
        String name = side + "_top";
        // For the right arm (s = -1) the roll is -(-0.75)(-1) = -0.75; for the left it is +0.75.
        // The stump reuses this exact pose, so it sits at the arm's shoulder.
        PartPose pose = PartPose.m_171423_(4.5F * s, -8.4F, 3.2F,
                TOP_X, 0.0F, -TOP_Z * s);
        // The forearm roll is TOP_FORE_Z times -s: +0.55 on the right and -0.55 on the left,
        // mirroring the pair.
        topArmBones(chest, name, left, pose, TOP_FORE_X, TOP_FORE_Z * -s);
        // Stump shown in place of the arm once it is lost.
        chest.m_171599_(name + "_stump",
                CubeListBuilder.m_171558_().m_171514_(100, 132).m_171555_(left)
                        .m_171488_(-2.0F, -2.0F, -2.0F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.10F)),
                pose);
    }
    
    /**
     * Two-segment arm whose boxes grow upward from y -8 to 0. The forearm pivots at -7.6 near the
     * upper arm's top. A claw sits at -7.8 on the forearm, with a 4 by 3 by 2 palm, four talons,
     * fan 0.62 and hook 0.65. It has no knee part, which the constructor's child lookup depends
     * on.
     */
    static PartDefinition topArmBones(PartDefinition parent, String name, boolean left, PartPose pose,
            float forePitch, float foreRoll) {
        PartDefinition upper = parent.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(0, 132).m_171555_(left)
                        .m_171488_(-2.0F, -8.0F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.15F)),
                pose);
        // The second box on the forearm is a wider cuff at the elbow end, inflated by 0.25 so it
        // wraps the arm.
        PartDefinition fore = upper.m_171599_(name + "_fore",
                CubeListBuilder.m_171558_().m_171514_(16, 132).m_171555_(left)
                        .m_171488_(-2.0F, -8.0F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(-0.05F))
                        .m_171514_(84, 132).m_171555_(left)
                        .m_171488_(-2.0F, -8.0F, -2.0F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.m_171423_(0.0F, -7.6F, 0.0F, forePitch, 0.0F, foreRoll));
        clawHand(fore, name, -7.8F, left, 40, 132, 4.0F, 3.0F, 2.0F, 4, 0.62F, 0.65F);
        return upper;
    }
    
    /**
     * Roll and foreRoll arrive already signed for the side; s only selects the mirrored texture.
     * The stump copies the upper arm's pose.
     */
    private static void spiderArm(PartDefinition chest, String name, float s, float x, float y, float z,
            float pitch, float roll, float foreRoll, float upperLength, float foreLength) {
        boolean left = s > 0.0F;
        PartPose pose = PartPose.m_171423_(x, y, z, pitch, 0.0F, roll);
        spiderArmBones(chest, name, left, pose, foreRoll, upperLength, foreLength);
        // Stump shown in place of the arm once it is lost.
        chest.m_171599_(name + "_stump",
                CubeListBuilder.m_171558_().m_171514_(68, 112).m_171555_(left)
                        .m_171488_(-1.5F, -2.0F, -1.5F, 3.0F, 2.0F, 3.0F, new CubeDeformation(-0.20F)),
                pose);
    }
    
    /**
     * Thin two-segment arm of adjustable lengths. The upper box grows upward from -upperLength to
     * 0, so the knee pivot at y -upperLength sits on its tip. The forearm hangs from the knee with
     * only a roll.
     */
    static PartDefinition spiderArmBones(PartDefinition parent, String name, boolean left, PartPose pose,
            float foreRoll, float upperLength, float foreLength) {
        PartDefinition upper = parent.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(24, 112).m_171555_(left)
                        .m_171488_(-1.0F, -upperLength, -1.0F, 2.0F, upperLength, 2.0F, CubeDeformation.f_171458_),
                pose);
        PartDefinition knee = upper.m_171599_(name + "_knee",
                CubeListBuilder.m_171558_().m_171514_(40, 112).m_171555_(left)
                        .m_171488_(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(-0.20F)),
                PartPose.m_171419_(0.0F, -upperLength, 0.0F));
        // The forearm grows upward from the knee by foreLength. With 14 from createLayer, the claw
        // lands at -14 + 0.4 = -13.6, just inside its tip.
        PartDefinition fore = knee.m_171599_(name + "_fore",
                CubeListBuilder.m_171558_().m_171514_(32, 112).m_171555_(left)
                        .m_171488_(-1.0F, -foreLength, -1.0F, 2.0F, foreLength, 2.0F, new CubeDeformation(-0.15F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, foreRoll));
        // Spider claws are narrower and deeper than the top arms' claws: a 4 by 2 by 3 palm, three
        // talons, and smaller fan and hook.
        clawHand(fore, name, -foreLength + 0.4F, left, 68, 132, 4.0F, 2.0F, 3.0F, 3, 0.50F, 0.60F);
        return upper;
    }
    
    // Palm with talons fanned evenly across its width, each talon ending in a hooked tip.
    private static void clawHand(PartDefinition fore, String name, float at, boolean left, int palmU, int palmV,
            float palmW, float palmH, float palmD, int talons, float fan, float hook) {
        // The palm grows upward from the claw pivot, so talons are placed at y -palmH + 0.4,
        // inside its top face.
        PartDefinition hand = fore.m_171599_(name + "_claw",
                CubeListBuilder.m_171558_().m_171514_(palmU, palmV).m_171555_(left)
                        .m_171488_(-palmW / 2.0F, -palmH, -palmD / 2.0F, palmW, palmH, palmD,
                                new CubeDeformation(-0.10F)),
                PartPose.m_171419_(0.0F, at, 0.0F));
        for (int i = 0; i < talons; i++) {
            // f spreads talons evenly from -1 to +1. With 4 talons it is -1, -1/3, 1/3, 1; with 3
            // it is -1, 0, 1. A single talon gets 0 because the division by talons - 1 would
            // otherwise be by zero.
            float f = talons == 1 ? 0.0F : (i / (float) (talons - 1)) * 2.0F - 1.0F;
            // Keeps the outer talons half a unit inside the palm edge. For a 4-wide palm the
            // offset is f times 1.5, giving x of -1.5, -0.5, 0.5 and 1.5 for four talons.
            float x = f * (palmW / 2.0F - 0.5F);
            // The roll -f * fan splays talons outward in proportion to their offset. With fan 0.62
            // and four talons this gives 0.62, about 0.21, about -0.21 and -0.62. The base takes
            // 30% of the hook as pitch, for example 0.195 of 0.65.
            PartDefinition talon = hand.m_171599_(name + "_talon_" + i,
                    CubeListBuilder.m_171558_().m_171514_(56, 132)
                            .m_171488_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.10F)),
                    PartPose.m_171423_(x, -palmH + 0.4F, -palmD / 2.0F + 0.6F,
                            hook * 0.3F, 0.0F, -f * fan));
            // The tip pivots at y -2.7 on its 3-unit talon and carries the full hook pitch,
            // curling each talon further.
            talon.m_171599_(name + "_talon_" + i + "_tip",
                    CubeListBuilder.m_171558_().m_171514_(62, 132)
                            .m_171488_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.22F)),
                    PartPose.m_171423_(0.0F, -2.7F, 0.0F, hook, 0.0F, 0.0F));
        }
    }
    
    // Leg chain: thigh, shin and a foot with three toes.
    private static void leg(PartDefinition whole, String name, float side) {
        // A positive side is the left leg and mirrors its textures; side also flips the X offset
        // and the outward rolls of thigh and foot.
        boolean left = side > 0.0F;
        CubeDeformation none = CubeDeformation.f_171458_;
        // The thigh spans y -0.5 to 8.5, so the shin pivot at 8.2 sits at the knee. The shin's
        // 8-unit box then puts the foot pivot at 7.6.
        PartDefinition thigh = whole.m_171599_(name + "_thigh",
                CubeListBuilder.m_171558_().m_171514_(0, 84).m_171555_(left).m_171488_(-2.5F, -0.5F, -2.5F, 5.0F, 9.0F, 5.0F, none),
                PartPose.m_171423_(2.8F * side, 0.0F, 0.3F, THIGH, 0.0F, -0.10F * side));
        PartDefinition shin = thigh.m_171599_(name + "_shin",
                CubeListBuilder.m_171558_().m_171514_(20, 84).m_171555_(left).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F, none),
                PartPose.m_171423_(0.0F, 8.2F, 0.0F, SHIN, 0.0F, 0.0F));
        CubeListBuilder foot = CubeListBuilder.m_171558_().m_171514_(36, 84).m_171555_(left).m_171488_(-2.0F, 0.0F, -3.6F, 4.0F, 2.0F, 5.0F, none);
        // Three toes at x -2.0, -0.5 and 1.0 extend forward to z -5.4, beyond the foot's front
        // edge at -3.6.
        for (int i = 0; i < 3; i++) {
            foot.m_171514_(54, 84).m_171488_(-2.0F + i * 1.5F, 1.0F, -5.4F, 1.0F, 1.0F, 2.0F,
                    new CubeDeformation(-0.05F));
        }
        shin.m_171599_(name + "_foot", foot,
                PartPose.m_171423_(0.0F, 7.6F, -0.2F, FOOT, 0.0F, 0.10F * side));
    }
    
    /**
     * The model root that rendering and the per-frame reset start from.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }
    
    /**
     * Poses the model once per frame from the entity's state. Every step after the reset only adds
     * to or subtracts from the pose already set, so the order below matters: later terms ride on
     * the animator's output.
     */
    @Override
    public void m_6973_(VenomDaoistEntity daoist, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Restores every part to its rest pose first. Without this, the += and -= adjustments
        // below would pile up frame after frame.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        
        // ageInTicks includes the fractional frame, so subtracting the entity's whole tick counter
        // leaves the fraction used to sample the animations between ticks.
        float partialTick = ageInTicks - daoist.f_19797_;
        // Applies the keyframes for the current action chosen by VenomDaoistAnimations.forAction;
        // the yaw spin is then added on top of whatever yaw the animator left on "whole".
        BossAnimator.animate(this, daoist, partialTick, VenomDaoistAnimations::forAction, 4.0F);
        whole.f_104204_ += VenomDaoistAnimations.spin(daoist.getAction(), daoist.actionAge(partialTick));
        
        // Walk cycle and head look only while idle and alive, with the look blended in after an action ends.
        boolean idle = daoist.getAction() == 0;
        if (idle && daoist.f_20919_ == 0) {
            m_267799_(VenomDaoistAnimations.WALK, limbSwing, limbSwingAmount, 2.0F, 2.5F);
            // The blend ramps from 0 to 1 over six units of actionAge. At 3 it is 0.5, so a
            // 60-degree look is clamped to 45 degrees, about 0.785 rad, and halved to about 0.39
            // rad of head yaw.
            float blend = Mth.m_14036_(daoist.actionAge(partialTick) / 6.0F, 0.0F, 1.0F);
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -45.0F, 45.0F) * 0.017453292F * blend;
            // Pitch is clamped to ±30 degrees, converted to radians and applied at 60% strength,
            // scaled by the same blend.
            head.f_104203_ += Mth.m_14036_(headPitch, -30.0F, 30.0F) * 0.017453292F * 0.6F * blend;
        }
        
        // Lost back arms are hidden and replaced by their stumps.
        int arms = daoist.arms();
        // Bit i of arms maps to BACK[i]. For example, arms = 59 (binary 111011) has bit 2 clear,
        // so right_mid is hidden and its stump shown, while the other five arms stay visible.
        for (int i = 0; i < backArms.length; i++) {
            boolean there = (arms & (1 << i)) != 0;
            backArms[i].f_104207_ = there;
            stumps[i].f_104207_ = !there;
            // The stump copies the arm's current pose after animation, so it stays on the shoulder
            // wherever the action moved that arm.
            stumps[i].m_104315_(backArms[i]);
        }
        
        // Argument 1 drives the right blade and 2 the left.
        rightBlade.f_104207_ = daoist.holdsBlade(1);
        leftBlade.f_104207_ = daoist.holdsBlade(2);
        
        // Idle sway of the back arms, phase-shifted per arm and mirrored between sides.
        for (int i = 0; i < backArms.length; i++) {
            // Arms start 1.3 rad apart in phase. Even indices (the right-side arms in BACK) sway
            // with sign +1 and odd indices (left) with -1, so each pair rolls in mirror image.
            float phase = i * 1.3F;
            float side = i % 2 == 0 ? 1.0F : -1.0F;
            backArms[i].f_104205_ += Mth.m_14031_(ageInTicks * 0.09F + phase) * 0.05F * side;
            backArms[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.07F + phase * 0.7F) * 0.04F;
            backFore[i].f_104205_ += Mth.m_14031_(ageInTicks * 0.11F + phase + 1.0F) * 0.06F * side;
        }
        
        // Head pitch away from the rest pose; antennae and tuft lean against it.
        float lean = whole.f_104203_ + body.f_104203_ + chest.f_104203_ + head.f_104203_ - 0.02000001F;
        for (int s = 0; s < 2; s++) {
            float side = s == 0 ? -1.0F : 1.0F;
            for (int k = 0; k < 3; k++) {
                // The sway amplitude grows with segment index (0.05, 0.10, 0.15), and the
                // counter-lean grows too: k = 0 takes none, k = 1 takes 0.25 of lean and k = 2
                // takes 0.5, so tips trail the most.
                antennae[s][k].f_104203_ += Mth.m_14031_(ageInTicks * 0.13F + k * 0.9F + s) * 0.05F * (k + 1)
                        - lean * 0.25F * k;
                // While walking, limbSwingAmount adds a stride-driven roll to each segment, offset
                // in phase by k. It is mirrored by side like the idle roll.
                antennae[s][k].f_104205_ += Mth.m_14031_(ageInTicks * 0.10F + k * 1.1F + s * 2.0F) * 0.04F * (k + 1) * side
                        + limbSwingAmount * 0.08F * Mth.m_14031_(limbSwing * 0.6F + k) * side;
            }
            feelers[s][0].f_104205_ += Mth.m_14031_(ageInTicks * 0.15F + s * 1.7F) * 0.06F * side;
            feelers[s][1].f_104205_ += Mth.m_14031_(ageInTicks * 0.17F + s * 1.3F + 0.8F) * 0.08F * side;
        }
        
        // The tuft counters 30% of the head lean, so it droops back when the head tips forward.
        tuft.f_104203_ += Mth.m_14031_(ageInTicks * 0.12F) * 0.05F - lean * 0.3F;
        
        // Cloth hangs against the body lean beyond its rest pose.
        float hang = Mth.m_14036_(whole.f_104203_ + body.f_104203_ - 0.1F, -1.0F, 1.2F);
        // Each piece gets its own fraction of the hang, so front, sides, back and sash separate
        // slightly instead of moving as one sheet.
        skirtFront.f_104203_ -= hang * 0.85F;
        skirtBack.f_104203_ -= hang * 0.60F;
        skirtRight.f_104203_ -= hang * 0.80F;
        skirtLeft.f_104203_ -= hang * 0.80F;
        sashEnd.f_104203_ -= hang * 0.90F;
        // The pendant hangs off the chest, so its baseline also removes the chest's rest 0.14. A
        // rest pose gives 0 - 0.1 - 0.14 + 0.24 = 0 inside the clamp.
        pendant.f_104203_ -= Mth.m_14036_(whole.f_104203_ + body.f_104203_ + chest.f_104203_ - 0.1F - 0.14F, -1.0F,
                1.2F) * 0.80F;
        
        // Stride flutter on top.
        skirtFront.f_104203_ += Mth.m_14031_(ageInTicks * 0.1F) * 0.03F
                + limbSwingAmount * 0.15F * Mth.m_14154_(Mth.m_14031_(limbSwing * 0.5F));
        // Taking the absolute value of the sine keeps the flutter one-sided. At full stride the
        // front skirt lifts forward by up to 0.15 and the back skirt by up to 0.12 in the opposite
        // pitch, so the two never swap direction mid-step.
        skirtBack.f_104203_ -= limbSwingAmount * 0.12F * Mth.m_14154_(Mth.m_14031_(limbSwing * 0.5F));
    }
}
