/*
 * Builds and poses the boss's part tree. createLayer assembles whole, body, chest and head, plus
 * the skirts, tail and legs, using the arm, leg and mace helpers. The constructor then fetches the
 * parts it animates by those same names and parent chain, so a part renamed in one place must be
 * renamed in the other. Each frame m_6973_ first applies m_233569_ to every part under root. It
 * then lets BossAnimator apply the pose for the entity's action, and only after that adds the
 * walk, head look and procedural offsets with += and -=, so that order matters.
 */
package com.elneren.wukong.client.boss.kingofflowingsands;

import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsSonEntity;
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
 * Hunched warrior with a bony chest, a skull-like head, a mace in the right hand and a three-segment tail.
 * Poses come from keyframe animations; tail, ears, beard and skirt get procedural motion on top.
 */
public class KingOfFlowingSandsSonModel extends HierarchicalModel<KingOfFlowingSandsSonEntity> {
    /**
     * The renderer passes this key to context.m_174023_ to get the root part handed to the
     * constructor.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "king_of_flowing_sands_son"), "main");

    /**
     * Kept so m_142109_ can return it and m_6973_ can visit every part beneath it.
     */
    private final ModelPart root;
    /**
     * Topmost part, built as an empty pivot 3 units up; legs hang from it directly, and its pitch
     * and roll feed the skirt drape in m_6973_.
     */
    public final ModelPart whole;
    /**
     * Built with pitch BODY_LEAN, which m_6973_ subtracts again when measuring extra pelvis pitch.
     */
    public final ModelPart body;        // slightly hunched pelvis
    public final ModelPart chest;
    public final ModelPart head;
    public final ModelPart jaw;
    private final ModelPart beard;
    private final ModelPart rightEar;
    private final ModelPart leftEar;
    private final ModelPart skirtFront;
    private final ModelPart skirtBack;
    private final ModelPart skirtRight;
    private final ModelPart skirtLeft;
    /**
     * Three chained segments; each adds its offset on top of the rotation inherited from its
     * parent, so the swing accumulates toward the tip.
     */
    private final ModelPart tail;
    private final ModelPart tail2;
    private final ModelPart tail3;
    public final ModelPart rightHand;   // holds the mace
    public final ModelPart mace;

    public KingOfFlowingSandsSonModel(ModelPart root) {
        this.root = root;
        this.whole = root.m_171324_("whole");
        this.body = whole.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.beard = jaw.m_171324_("beard");
        this.rightEar = head.m_171324_("right_ear");
        this.leftEar = head.m_171324_("left_ear");
        this.skirtFront = body.m_171324_("skirt_front");
        this.skirtBack = body.m_171324_("skirt_back");
        this.skirtRight = body.m_171324_("skirt_right");
        this.skirtLeft = body.m_171324_("skirt_left");
        this.tail = body.m_171324_("tail");
        this.tail2 = tail.m_171324_("tail2");
        this.tail3 = tail2.m_171324_("tail3");
        // The arm and forearm are only passed through, not stored; the path matches the names
        // arm() builds for side "right".
        this.rightHand = chest.m_171324_("right_arm").m_171324_("right_forearm").m_171324_("right_hand");
        // Exists only on the right hand, attached by mace() near the end of createLayer.
        this.mace = rightHand.m_171324_("mace");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition part = mesh.m_171576_();
        CubeDeformation none = CubeDeformation.f_171458_;

        PartDefinition whole = part.m_171599_("whole", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 3.0F, 0.0F));

        // The second box is 21 wide against the first's 20 and inflated by 0.3; the body's pitch
        // BODY_LEAN is the hunch the skirts start out countering with -BODY_LEAN.
        PartDefinition body = whole.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 62).m_171488_(-10.0F, -12.0F, -7.0F, 20.0F, 12.0F, 14.0F, none)
                        .m_171514_(68, 62).m_171488_(-10.5F, -4.5F, -7.5F, 21.0F, 4.0F, 15.0F, new CubeDeformation(0.3F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, BODY_LEAN, 0.0F, 0.0F));

        // skirts (children of body so they inherit the hunch and swing with it)
        body.m_171599_("skirt_front",
                CubeListBuilder.m_171558_().m_171514_(140, 62).m_171488_(-7.0F, 0.0F, -0.5F, 14.0F, 11.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -1.5F, -7.9F, -BODY_LEAN, 0.0F, 0.0F));
        body.m_171599_("skirt_back",
                CubeListBuilder.m_171558_().m_171514_(170, 62).m_171488_(-8.0F, 0.0F, -0.5F, 16.0F, 10.0F, 1.0F, none),
                PartPose.m_171423_(0.0F, -1.5F, 7.9F, -BODY_LEAN, 0.0F, 0.0F));
        body.m_171599_("skirt_right",
                CubeListBuilder.m_171558_().m_171514_(204, 62).m_171488_(-0.5F, 0.0F, -6.0F, 1.0F, 10.0F, 12.0F, none),
                PartPose.m_171423_(-10.9F, -1.5F, 0.0F, -BODY_LEAN, 0.0F, 0.05F));
        // Mirrors skirt_right: same size and texture offset with an added m_171480_ call, and the
        // x offset and z roll signs flipped.
        body.m_171599_("skirt_left",
                CubeListBuilder.m_171558_().m_171514_(204, 62).m_171480_().m_171488_(-0.5F, 0.0F, -6.0F, 1.0F, 10.0F, 12.0F, none),
                PartPose.m_171423_(10.9F, -1.5F, 0.0F, -BODY_LEAN, 0.0F, -0.05F));

        // tail of three rigid segments
        PartDefinition tail1 = body.m_171599_("tail",
                CubeListBuilder.m_171558_().m_171514_(136, 140).m_171488_(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 12.0F, none),
                PartPose.m_171423_(0.0F, -3.0F, 6.5F, -0.75F, 0.0F, 0.0F));
        // Placed 11.5 along the first segment's 12-long box, so the segments overlap by 0.5, and
        // pitched 0.35 back against its -0.75.
        PartDefinition tail2 = tail1.m_171599_("tail2",
                CubeListBuilder.m_171558_().m_171514_(166, 140).m_171488_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 12.0F, none),
                PartPose.m_171423_(0.0F, 0.0F, 11.5F, 0.35F, 0.0F, 0.0F));
        // Shrunk by 0.3 and placed at 11.3; the chain's summed rest pitch is -0.75 + 0.35 + 0.3 =
        // -0.1.
        tail2.m_171599_("tail3",
                CubeListBuilder.m_171558_().m_171514_(194, 140).m_171488_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 12.0F, new CubeDeformation(-0.3F)),
                PartPose.m_171423_(0.0F, 0.0F, 11.3F, 0.3F, 0.0F, 0.0F));

        // chest: ribcage (+ shoulder bar + sternum bone)
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 26).m_171488_(-13.0F, -16.0F, -9.0F, 26.0F, 16.0F, 18.0F, none)
                        // shoulder bar
                        .m_171514_(88, 26).m_171488_(-10.0F, -20.0F, -5.0F, 20.0F, 6.0F, 14.0F, none)
                        // sternum bone
                        .m_171514_(244, 0).m_171488_(1.0F, -10.0F, -10.2F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.1F)),
                PartPose.m_171423_(0.0F, -11.0F, 0.0F, CHEST_LEAN, 0.0F, 0.0F));
        // a hanging rope across the chest
        chest.m_171599_("rope",
                CubeListBuilder.m_171558_().m_171514_(156, 26).m_171488_(-1.5F, 0.0F, -1.5F, 3.0F, 21.0F, 3.0F, none),
                PartPose.m_171423_(9.5F, -16.0F, -9.4F, 0.0F, 0.0F, 0.72F));

        // head: muzzle, jaw, beard, crest
        PartDefinition head = chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-7.0F, -11.0F, -9.0F, 14.0F, 12.0F, 12.0F, none)        // skull
                        .m_171514_(52, 0).m_171488_(-4.0F, -4.0F, -13.0F, 8.0F, 5.0F, 4.0F, none)          // muzzle
                        .m_171514_(52, 10).m_171488_(-3.0F, -3.5F, -16.0F, 6.0F, 4.0F, 3.0F, none)         // nose piece
                        .m_171514_(80, 0).m_171488_(-1.5F, -3.9F, -16.8F, 3.0F, 2.0F, 1.0F, none)          // nostrils
                        .m_171514_(80, 4).m_171488_(-1.0F, 0.3F, -15.6F, 2.0F, 2.0F, 1.0F, none)           // teeth baring
                        .m_171514_(200, 14).m_171488_(-8.0F, -3.0F, -14.5F, 16.0F, 5.0F, 0.0F, none)       // teeth row
                        .m_171514_(162, 0).m_171488_(-8.5F, -5.5F, -8.0F, 2.0F, 6.0F, 5.0F, none)          // cheek horn R
                        .m_171514_(162, 0).m_171480_().m_171488_(6.5F, -5.5F, -8.0F, 2.0F, 6.0F, 5.0F, none)  // cheek horn L
                        .m_171514_(192, 0).m_171488_(-7.0F, -9.0F, -9.0F, 14.0F, 1.0F, 12.0F, new CubeDeformation(0.15F)), // crest
                PartPose.m_171423_(0.0F, -13.0F, -8.0F, -0.53999996F, 0.0F, 0.0F));
        // The beard hangs from this part, and m_6973_ counter-rotates the beard against this
        // part's pitch.
        PartDefinition jaw = head.m_171599_("jaw",
                CubeListBuilder.m_171558_().m_171514_(92, 0).m_171488_(-4.0F, 0.0F, -11.0F, 8.0F, 2.0F, 11.0F, none),
                PartPose.m_171423_(0.0F, 0.6F, -4.5F, 0.06F, 0.0F, 0.0F));
        // goatee hanging under the jaw (inherits jaw motion)
        jaw.m_171599_("beard",
                CubeListBuilder.m_171558_().m_171514_(132, 0).m_171488_(-5.5F, 0.0F, -2.0F, 11.0F, 6.0F, 4.0F, none),
                PartPose.m_171423_(0.0F, 1.4F, -6.5F, 0.12F, 0.0F, 0.0F));

        // pointed ears (thin plates)
        head.m_171599_("right_ear",
                CubeListBuilder.m_171558_().m_171514_(178, 0).m_171488_(-3.0F, -10.0F, -0.5F, 6.0F, 10.0F, 1.0F, none),
                PartPose.m_171423_(-5.2F, -9.5F, -1.5F, -0.2F, 0.45F, -0.5F));
        head.m_171599_("left_ear",
                CubeListBuilder.m_171558_().m_171514_(178, 0).m_171480_().m_171488_(-3.0F, -10.0F, -0.5F, 6.0F, 10.0F, 1.0F, none),
                PartPose.m_171423_(5.2F, -9.5F, -1.5F, -0.2F, -0.45F, 0.5F));

        // arms: heavy tilted upper arms, pauldrons
        PartDefinition rArm = arm(chest, "right", -1.0F);
        // Right passes -1 and left +1; arm() uses the sign to mirror offset and roll, and returns
        // the upper arm so each pauldron attaches to it.
        PartDefinition lArm = arm(chest, "left", 1.0F);
        rArm.m_171599_("right_pauldron",
                CubeListBuilder.m_171558_().m_171514_(214, 116).m_171488_(-6.0F, -4.0F, -5.5F, 10.0F, 4.0F, 11.0F, none),
                PartPose.m_171423_(-1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.25F));
        // Unlike the single-box right pauldron, the left one is a four-box stack, so the shoulders
        // are deliberately unequal.
        lArm.m_171599_("left_pauldron",
                CubeListBuilder.m_171558_().m_171514_(0, 116).m_171488_(-5.5F, -6.5F, -7.0F, 13.0F, 6.0F, 14.0F, none)   // dome
                        .m_171514_(54, 116).m_171488_(-6.0F, -1.5F, -7.5F, 14.0F, 4.0F, 15.0F, none)                  // lower pad
                        .m_171514_(112, 116).m_171488_(-6.5F, 2.0F, -8.0F, 15.0F, 3.0F, 16.0F, none)                  // flange
                        .m_171514_(174, 116).m_171488_(-3.5F, -9.0F, -5.5F, 9.0F, 3.0F, 11.0F, none),                 // crown
                PartPose.m_171423_(1.5F, -1.0F, 0.0F, 0.0F, 0.0F, -0.3F));
        // Walks by name from the upper arm arm() returned down to the hand it created, so these
        // names must match arm()'s suffixes.
        mace(rArm.m_171597_("right_forearm").m_171597_("right_hand"));

        // Legs are children of whole, not body, so the body lean and any animated body pitch leave
        // them where they are.
        leg(whole, "right", -1.0F);
        leg(whole, "left", 1.0F);

        // Finishes the mesh with a 256 by 256 texture size.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Lean chain in radians: BODY_LEAN 0.21, CHEST_LEAN 0.21 + 0.24 = 0.45, LEAN 0.45 + 0.21 =
     * 0.66. These are constant expressions, so createLayer can use them above their declarations.
     */
    static final float BODY_LEAN = 0.21F;
    static final float CHEST_LEAN = BODY_LEAN + 0.24F;
    static final float LEAN = CHEST_LEAN + 0.21F;
    /**
     * Rest pitches for upper arm, forearm and mace, read by arm() and mace().
     */
    static final float ARM = -0.95F;
    static final float FOREARM = -0.35F;
    static final float MACE = -0.55F;

    /**
     * s is -1 for right and +1 for left; s > 0 sets the flag given to m_171555_, and s scales the
     * x offset and roll, so right sits at x -14.5 with roll +0.1.
     */
    private static PartDefinition arm(PartDefinition chest, String side, float s) {
        boolean left = s > 0;
        CubeDeformation none = CubeDeformation.f_171458_;
        PartDefinition upper = chest.m_171599_(side + "_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 90).m_171555_(left).m_171488_(-5.0F, -2.0F, -5.0F, 10.0F, 15.0F, 10.0F, none),
                PartPose.m_171423_(14.5F * s, -12.0F, -1.0F, ARM, 0.0F, -0.1F * s));
        // Hangs 12.5 below the upper arm's pivot, inside that 15-tall box (y -2 to 13), with a
        // second box inflated by 0.5 around its lower part.
        PartDefinition fore = upper.m_171599_(side + "_forearm",
                CubeListBuilder.m_171558_().m_171514_(40, 90).m_171555_(left).m_171488_(-4.5F, 0.0F, -4.5F, 9.0F, 13.0F, 9.0F, none)
                        .m_171514_(76, 90).m_171555_(left).m_171488_(-4.5F, 5.5F, -4.5F, 9.0F, 6.0F, 9.0F, new CubeDeformation(0.5F)),
                PartPose.m_171423_(0.0F, 12.5F, 0.0F, FOREARM, 0.0F, 0.0F));
        // fist: hand block + three knuckle bumps
        fore.m_171599_(side + "_hand",
                CubeListBuilder.m_171558_().m_171514_(112, 90).m_171555_(left).m_171488_(-4.5F, 0.0F, -4.0F, 9.0F, 6.0F, 8.0F, none)
                        .m_171514_(146, 90).m_171488_(-4.0F, 5.0F, -3.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(-0.3F))
                        .m_171514_(146, 90).m_171488_(-1.5F, 5.0F, -4.0F, 3.0F, 3.0F, 3.0F, new CubeDeformation(-0.3F))
                        .m_171514_(146, 90).m_171488_(1.0F, 5.0F, -3.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(-0.3F)),
                PartPose.m_171419_(0.0F, 12.5F, 0.0F));
        // Returns the upper arm rather than the hand; callers reach the hand by its name.
        return upper;
    }

    /** Attaches the mace to the given hand. */
    static void mace(PartDefinition hand) {
        // The haft's pivot sits 4 below the hand pivot, inside the 6-tall fist, pitched by MACE.
        hand.m_171599_("mace", maceCubes(), PartPose.m_171423_(0.0F, 4.0F, -0.5F, MACE, 0.0F, 0.0F));
    }

    /**
     * Kept apart from mace() so the same cube list can be built on its own. Along the haft, the
     * shaft spans y -8 to 20. The head blocks stack from 19 to 33.4, and the spike narrows 4, 3,
     * 2, 1 wide up to y 44. The pommel boxes reach back to -14.
     */
    static CubeListBuilder maceCubes() {
        CubeDeformation none = CubeDeformation.f_171458_;
        return CubeListBuilder.m_171558_()
                // haft
                .m_171514_(0, 166).m_171488_(-1.0F, -8.0F, -1.0F, 2.0F, 28.0F, 2.0F, none)
                // grip bands
                .m_171514_(8, 166).m_171488_(-1.5F, 17.5F, -1.5F, 3.0F, 2.0F, 3.0F, none)
                .m_171514_(8, 166).m_171488_(-1.5F, -2.5F, -1.5F, 3.0F, 2.0F, 3.0F, none)
                // head (layered blocks and spike)
                .m_171514_(20, 166).m_171488_(-6.0F, 20.0F, -6.0F, 12.0F, 12.0F, 12.0F, none)
                .m_171514_(68, 166).m_171488_(-7.0F, 22.0F, -4.0F, 14.0F, 8.0F, 8.0F, none)
                .m_171514_(116, 166).m_171488_(-4.0F, 19.0F, -4.0F, 8.0F, 14.0F, 8.0F, none)
                .m_171514_(156, 166).m_171488_(-4.0F, 22.0F, -7.0F, 8.0F, 8.0F, 14.0F, none)
                .m_171514_(204, 166).m_171488_(-6.0F, 32.4F, -6.0F, 12.0F, 1.0F, 12.0F, none)
                .m_171514_(20, 192).m_171488_(-2.0F, 33.0F, -2.0F, 4.0F, 3.0F, 4.0F, none)
                .m_171514_(36, 192).m_171488_(-1.5F, 36.0F, -1.5F, 3.0F, 3.0F, 3.0F, none)
                .m_171514_(48, 192).m_171488_(-1.0F, 39.0F, -1.0F, 2.0F, 3.0F, 2.0F, none)
                .m_171514_(56, 192).m_171488_(-0.5F, 42.0F, -0.5F, 1.0F, 2.0F, 1.0F, none)
                // pommel end
                .m_171514_(60, 192).m_171488_(-3.0F, -14.0F, -0.5F, 6.0F, 6.0F, 1.0F, none)
                .m_171514_(74, 192).m_171488_(-1.5F, -9.5F, -1.5F, 3.0F, 2.0F, 3.0F, none);
    }

    /**
     * Same sign rule as arm(): the thigh sits at x ±6.5 with roll ∓0.1. The shin hangs 10.5 down
     * and is pitched 0.6. The foot sits 9.5 below that, pitched -0.25 and rolled 0.1 × s.
     */
    private static void leg(PartDefinition whole, String side, float s) {
        boolean left = s > 0;
        CubeDeformation none = CubeDeformation.f_171458_;
        PartDefinition thigh = whole.m_171599_(side + "_thigh",
                CubeListBuilder.m_171558_().m_171514_(0, 140).m_171555_(left).m_171488_(-5.5F, -1.0F, -5.5F, 11.0F, 12.0F, 11.0F, none),
                PartPose.m_171423_(6.5F * s, -1.0F, 1.0F, -0.35F, 0.0F, -0.1F * s));
        PartDefinition shin = thigh.m_171599_(side + "_shin",
                CubeListBuilder.m_171558_().m_171514_(44, 140).m_171555_(left).m_171488_(-4.0F, 0.0F, -4.0F, 8.0F, 10.0F, 8.0F, none),
                PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.6F, 0.0F, 0.0F));
        // foot: plate + toe ridge
        shin.m_171599_(side + "_foot",
                CubeListBuilder.m_171558_().m_171514_(76, 140).m_171555_(left).m_171488_(-4.0F, 0.0F, -8.0F, 8.0F, 3.0F, 12.0F, none)
                        .m_171514_(116, 140).m_171555_(left).m_171488_(-4.0F, 1.0F, -10.0F, 8.0F, 2.0F, 2.0F, none),
                PartPose.m_171423_(0.0F, 9.5F, 0.0F, -0.25F, 0.0F, 0.1F * s));
    }

    @Override
    public ModelPart m_142109_() {
        // Returns the root from the constructor, the part all others hang under.
        return root;
    }

    @Override
    public void m_6973_(KingOfFlowingSandsSonEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Must come first: every part under root gets m_233569_ before the offsets below, which
        // all use += or -=.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // ageInTicks less the entity's f_19797_; for example 120.4 - 120 gives 0.4, which goes to
        // BossAnimator and actionAge.
        float partial = ageInTicks - entity.f_19797_;

        // animation first; gait/look on top so they compose
        BossAnimator.animate(this, entity, partial, KingOfFlowingSandsSonAnimations::forAction, 4.0F);

        int action = entity.getAction();
        // Walk cycle and head look apply only when getAction() is 0 and f_20919_ is 0; otherwise
        // the BossAnimator pose stands alone.
        if (action == 0 && entity.f_20919_ == 0) {
            m_267799_(KingOfFlowingSandsSonAnimations.WALK, limbSwing, limbSwingAmount, 1.6F, 2.5F);
            // Head look fades in over the first 6 action-age units: actionAge 3 gives look 0.5,
            // and 6 or more gives 1.
            float look = Mth.m_14036_(entity.actionAge(partial) / 6.0F, 0.0F, 1.0F);
            // Yaw is clamped to ±40 degrees and turned into radians; netHeadYaw 60 becomes 40 ×
            // 0.01745 ≈ 0.698 at full look.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -40.0F, 40.0F) * 0.017453292F * look;
            // Pitch is clamped to -20..25 degrees and scaled by 0.6, so 25 degrees adds about 0.26
            // radians at full look.
            head.f_104203_ += Mth.m_14036_(headPitch, -20.0F, 25.0F) * 0.017453292F * 0.6F * look;
        }

        // hide the mace while it is thrown
        mace.f_104207_ = !entity.isMaceThrown();

        // tail sway plus walk-driven swing
        float sway = Mth.m_14031_(ageInTicks * 0.08F);
        // sway repeats every 2π / 0.08 ≈ 78.5 ticks. The walk term scales with limbSwingAmount, so
        // it vanishes when standing, and it shares the sin(limbSwing × 0.8) phase the skirts use.
        tail.f_104204_ += sway * 0.22F + limbSwingAmount * 0.35F * Mth.m_14031_(limbSwing * 0.8F);
        tail2.f_104204_ += sway * 0.3F;
        // The tip lags by 0.8 radians of phase, 10 ticks at rate 0.08, so the swing travels down
        // the tail.
        tail3.f_104204_ += Mth.m_14031_(ageInTicks * 0.08F - 0.8F) * 0.35F;
        // A separate slower pitch bob, period about 105 ticks.
        tail2.f_104203_ += Mth.m_14031_(ageInTicks * 0.06F) * 0.08F;

        // ear twitches
        float twitch = Mth.m_14031_(ageInTicks * 0.9F) > 0.97F ? 0.18F : 0.0F;
        // sin(age × 0.9) exceeds 0.97 for about 0.49 of every 2π radians, roughly 0.55 of each
        // 7-tick cycle. During that window the right ear rolls -0.18 and the left ear +0.09.
        rightEar.f_104205_ -= twitch;
        leftEar.f_104205_ += twitch * 0.5F;

        // beard partly counters the jaw rotation
        beard.f_104203_ -= jaw.f_104203_ * 0.6F;

        // skirt panels counter-rotate against the pelvis pitch so they keep hanging down;
        // skipped while the body is rolled far over.
        float pelvisPitch = body.f_104203_ + whole.f_104203_ - BODY_LEAN;
        // Worked case: pelvisPitch 0.3 gives drape 0.3, so the front pitches -0.27 and the back
        // -0.18. A pelvisPitch of 1.4 clamps to 1.0, and a whole roll of 0.6 or more sets drape to
        // 0.
        float drape = Math.abs(whole.f_104205_) < 0.6F ? Mth.m_14036_(pelvisPitch, -0.7F, 1.0F) : 0.0F;
        skirtFront.f_104203_ -= drape * 0.9F;
        skirtBack.f_104203_ -= drape * 0.6F;
        skirtRight.f_104203_ -= drape * 0.8F;
        skirtLeft.f_104203_ -= drape * 0.8F;
        // idle flutter and walk-timed swing on top
        skirtFront.f_104203_ += Mth.m_14031_(ageInTicks * 0.10F) * 0.03F - limbSwingAmount * 0.25F
                * Math.max(0.0F, Mth.m_14031_(limbSwing * 0.8F));
        // The back kicks only on the negative half of the sine whose positive half drives the
        // front, so the two alternate each stride; max(0, ...) keeps each kick one-sided.
        skirtBack.f_104203_ += limbSwingAmount * 0.2F * Math.max(0.0F, -Mth.m_14031_(limbSwing * 0.8F));
    }
}
