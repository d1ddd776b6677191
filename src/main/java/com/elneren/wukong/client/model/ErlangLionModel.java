/*
 * Defines the geometry, texture layout and per-frame pose of a two-legged creature with a jaw, a
 * mane of 32 locks and a glaive held in the right hand. createLayer builds the part tree once, the
 * constructor caches the parts it moves by walking the same child names, and the overriding pose
 * method turns the four public drive fields, the inherited attack progress f_102608_ and the walk
 * arguments into angle offsets. Legs are solved with a two-bone inverse kinematics step so the
 * hips can sink while the feet stay at their rest positions. The glaive is aimed by blending unit
 * direction and blade-axis vectors, then converting that frame into Euler angles relative to the
 * hand's parent chain. The pose method only reads the drive fields and never resets them, so they
 * keep whatever value was last written.
 */
package com.elneren.wukong.client.model;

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
import net.minecraft.world.entity.LivingEntity;

/**
 * The entity passed to the pose method is never read; only its numeric arguments, the drive fields
 * and f_102608_ shape the pose.
 */
public class ErlangLionModel<T extends LivingEntity> extends HierarchicalModel<T> {

	public static final ModelLayerLocation LAYER =
			new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "erlang_lion"), "main");
	/**
	 * Texture size handed to LayerDefinition at the end of createLayer; every UV origin passed to
	 * m_171514_ below has to fall inside 256 by 256.
	 */
	public static final int TEX_W = 256, TEX_H = 256;

	// ---------------- external animation drives (clamped to 0..1) ----------------
	public float crouch, leap, windUp, jawOpen;

	// ---------------- walk cycle frequency and degree-to-radian factor ----------------
	private static final float WALK_FREQ = 0.38f;
	/**
	 * π/180, used only to turn the clamped head yaw and pitch from degrees into radians.
	 */
	private static final float DEG = 0.017453292f;

	// ---------------- leg bone lengths in model units
	private static final float THIGH = 9.0f, SHIN = 8.5f;
	// rest pitch of thigh and shin
	private static final float REST_THIGH = -0.25f, REST_SHIN = 0.50f;

	// ---------------- glaive shaft directions (D) and blade axes (A) per pose ----------------
	private static final float[] D_REST    = n(new float[]{-0.17f, 0.29f, -0.94f});
	/**
	 * Unit +X blade axis; also the fallback when a blended axis collapses to near zero length, and
	 * the vector mixed into aimGlaive when the aim direction lies almost along the blade axis.
	 */
	private static final float[] A_REST    = n(new float[]{1f, 0f, 0f});
	// attack keys: windup, mid-sweep, follow-through
	private static final float[] D_WIND    = n(new float[]{-0.60f, -0.60f, 0.55f});
	/**
	 * Every key literal goes through n, so slerp and the weighted blends always start from unit
	 * vectors even though the literals are not unit length; D_MID's literal, for example, has
	 * length about 1.03.
	 */
	private static final float[] D_MID     = n(new float[]{0.05f, 0.25f, -1.0f});
	/**
	 * D_WIND, D_MID and D_FOLLOW must stay declared above A_WIND and A_SWEEP, because static
	 * fields initialise in textual order and those axes are computed from them.
	 */
	private static final float[] D_FOLLOW  = n(new float[]{0.85f, 0.28f, -0.40f});
	// windup blade axis: normal of the plane through the windup and mid directions
	private static final float[] A_WIND   = n(cross(D_WIND, D_MID));
	// sweep blade axis: normal of the plane through the mid and follow directions
	private static final float[] A_SWEEP  = n(cross(D_MID, D_FOLLOW));
	// crouch
	private static final float[] D_CROUCH  = n(new float[]{-0.25f, -0.62f, 0.74f});
	// leap
	private static final float[] D_LEAP    = n(new float[]{-0.08f, -0.97f, 0.22f});
	// roar
	private static final float[] D_ROAR    = n(new float[]{-0.75f, 0.38f, -0.55f});

	// ----------------------------------------------------------------

	private final ModelPart root;
	/**
	 * Cached handles to the parts the pose method moves; shaft_b, shaft_c, the blades, hand_l and
	 * the pauldron horns are not cached and only move with their parents.
	 */
	private final ModelPart hips, beadsR, beadsL, flapFrontR, flapFrontL, flapBack, flapSideR, flapSideL;
	private final ModelPart torso, neck, head, jaw;
	private final ModelPart armR, forearmR, handR, glaive;
	private final ModelPart armL, forearmL, pauldron;
	/**
	 * The legs hang from the root rather than from hips, which is why the pose method offsets hips
	 * and both leg roots separately.
	 */
	private final ModelPart legR, shinR, footR, legL, shinL, footL;
	/**
	 * Holds lock_0 to lock_31 in index order; the mane loop uses each index to give that lock its
	 * own sway phase.
	 */
	private final ModelPart[] maneLocks;

	/**
	 * Expects the root baked from createLayer; each field is reached by the same name path
	 * declared there, so renaming or re-parenting a part in createLayer needs the matching path
	 * change here.
	 */
	public ErlangLionModel(ModelPart root) {
		this.root = root;
		this.hips = root.m_171324_("hips");
		this.beadsR = root.m_171324_("hips").m_171324_("beads_r");
		this.beadsL = root.m_171324_("hips").m_171324_("beads_l");
		this.flapFrontR = root.m_171324_("hips").m_171324_("flap_front_r");
		this.flapFrontL = root.m_171324_("hips").m_171324_("flap_front_l");
		this.flapBack = root.m_171324_("hips").m_171324_("flap_back");
		this.flapSideR = root.m_171324_("hips").m_171324_("flap_side_r");
		this.flapSideL = root.m_171324_("hips").m_171324_("flap_side_l");
		this.torso = root.m_171324_("hips").m_171324_("torso");
		this.neck = root.m_171324_("hips").m_171324_("torso").m_171324_("neck");
		this.head = root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head");
		this.jaw = root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("jaw");
		this.armR = root.m_171324_("hips").m_171324_("torso").m_171324_("arm_r");
		this.forearmR = root.m_171324_("hips").m_171324_("torso").m_171324_("arm_r").m_171324_("forearm_r");
		this.handR = root.m_171324_("hips").m_171324_("torso").m_171324_("arm_r").m_171324_("forearm_r")
				.m_171324_("hand_r");
		this.glaive = root.m_171324_("hips").m_171324_("torso").m_171324_("arm_r").m_171324_("forearm_r")
				.m_171324_("hand_r").m_171324_("glaive");
		this.armL = root.m_171324_("hips").m_171324_("torso").m_171324_("arm_l");
		this.forearmL = root.m_171324_("hips").m_171324_("torso").m_171324_("arm_l").m_171324_("forearm_l");
		this.pauldron = root.m_171324_("hips").m_171324_("torso").m_171324_("arm_l").m_171324_("pauldron");
		this.legR = root.m_171324_("leg_r");
		this.shinR = root.m_171324_("leg_r").m_171324_("shin_r");
		this.footR = root.m_171324_("leg_r").m_171324_("shin_r").m_171324_("foot_r");
		this.legL = root.m_171324_("leg_l");
		this.shinL = root.m_171324_("leg_l").m_171324_("shin_l");
		this.footL = root.m_171324_("leg_l").m_171324_("shin_l").m_171324_("foot_l");
		this.maneLocks = new ModelPart[]{
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_0"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_1"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_2"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_3"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_4"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_5"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_6"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_7"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_8"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_9"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_10"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_11"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_12"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_13"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_14"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_15"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_16"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_17"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_18"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_19"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_20"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_21"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_22"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_23"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_24"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_25"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_26"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_27"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_28"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_29"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_30"),
				root.m_171324_("hips").m_171324_("torso").m_171324_("neck").m_171324_("head").m_171324_("lock_31")};
	}

	/**
	 * Returns the root the constructor received, the same tree the pose method walks at the start
	 * of each call.
	 */
	@Override
	public ModelPart m_142109_() {
		return root;
	}

	/**
	 * Builds the static geometry and rest pose; those rest angles are the base that the pose
	 * method adds to. The leg rest pitches -0.25 and 0.5 and the shin and foot pivot offsets 9.0
	 * and 8.5 equal REST_THIGH, REST_SHIN, THIGH and SHIN, which legIK relies on, so changing one
	 * side means changing the other.
	 */
	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();

		// Beads, skirt flaps and the torso all hang from hips, so any hip yaw carries the whole
		// upper body with it.
		PartDefinition hipsDef = root.m_171599_("hips", CubeListBuilder.m_171558_()
						.m_171514_(124, 75).m_171555_(false)
						.m_171488_(-13.5f, -2.0f, -8.0f, 27.0f, 4.0f, 17.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(172, 142).m_171555_(false)
						.m_171488_(-3.5f, -2.5f, -9.25f, 7.0f, 5.0f, 2.0f, new CubeDeformation(0.0f, 0.1f, -0.15f))
						.m_171514_(40, 54).m_171555_(false)
						.m_171488_(-13.0f, 1.0f, -7.5f, 26.0f, 6.0f, 16.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171419_(0.0f, 0.0f, 2.5f));
		hipsDef.m_171599_("beads_r", CubeListBuilder.m_171558_()
				.m_171514_(250, 115).m_171555_(false)
				.m_171488_(-3.6f, 0.0f, -0.5f, 1.0f, 8.0f, 1.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
				.m_171514_(250, 115).m_171555_(false)
				.m_171488_(-0.6f, 0.0f, -0.5f, 1.0f, 8.0f, 1.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
				.m_171514_(64, 150).m_171555_(false)
				.m_171488_(-4.3f, -0.1f, -0.7f, 8.0f, 4.0f, 1.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)), PartPose.m_171419_(-7.0f, 1.7f, -8.25f));
		// Left-side parts reuse the right-side UV origins with true passed to m_171555_ and
		// mirrored x extents: beads_r's cubes at -3.6, -0.6 and -4.3 become 2.6, -0.4 and -3.7
		// here.
		hipsDef.m_171599_("beads_l", CubeListBuilder.m_171558_()
				.m_171514_(250, 115).m_171555_(true)
				.m_171488_(2.6f, 0.0f, -0.5f, 1.0f, 8.0f, 1.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
				.m_171514_(250, 115).m_171555_(true)
				.m_171488_(-0.4f, 0.0f, -0.5f, 1.0f, 8.0f, 1.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
				.m_171514_(64, 150).m_171555_(true)
				.m_171488_(-3.7f, -0.1f, -0.7f, 8.0f, 4.0f, 1.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)), PartPose.m_171419_(7.0f, 1.7f, -8.25f));
		hipsDef.m_171599_("flap_front_r", CubeListBuilder.m_171558_()
				.m_171514_(164, 129).m_171555_(false)
				.m_171488_(-6.25f, -1.25f, -1.0f, 12.0f, 11.0f, 2.0f, new CubeDeformation(-0.25f, -0.25f, 0.0f)), PartPose.m_171423_(-6.5f, 6.0f, -6.6f, -0.22f, 0.0f, 0.04f));
		hipsDef.m_171599_("flap_front_l", CubeListBuilder.m_171558_()
				.m_171514_(164, 129).m_171555_(true)
				.m_171488_(-5.75f, -1.25f, -1.0f, 12.0f, 11.0f, 2.0f, new CubeDeformation(-0.25f, -0.25f, 0.0f)), PartPose.m_171423_(6.5f, 6.0f, -6.6f, -0.22f, 0.0f, -0.04f));
		hipsDef.m_171599_("flap_back", CubeListBuilder.m_171558_()
				.m_171514_(110, 130).m_171555_(false)
				.m_171488_(-12.0f, -1.0f, -1.0f, 24.0f, 10.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)), PartPose.m_171423_(0.0f, 6.0f, 8.2f, 0.12f, 0.0f, 0.0f));
		hipsDef.m_171599_("flap_side_r", CubeListBuilder.m_171558_()
				.m_171514_(40, 31).m_171555_(false)
				.m_171488_(-1.0f, -1.0f, -7.0f, 2.0f, 9.0f, 14.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)), PartPose.m_171423_(-12.3f, 5.5f, 0.5f, 0.0f, 0.0f, 0.1f));
		hipsDef.m_171599_("flap_side_l", CubeListBuilder.m_171558_()
				.m_171514_(40, 31).m_171555_(true)
				.m_171488_(-1.0f, -1.0f, -7.0f, 2.0f, 9.0f, 14.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)), PartPose.m_171423_(12.3f, 5.5f, 0.5f, 0.0f, 0.0f, -0.1f));
		// Neck and both arms are children of the torso, so torso lean and twist carry the head and
		// both arms together.
		PartDefinition torsoDef = hipsDef.m_171599_("torso", CubeListBuilder.m_171558_()
						.m_171514_(84, 0).m_171555_(false)
						.m_171488_(-10.5f, -12.0f, -8.0f, 21.0f, 14.0f, 14.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(0, 0).m_171555_(false)
						.m_171488_(-13.0f, -25.0f, -9.5f, 26.0f, 15.0f, 16.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(0, 76).m_171555_(false)
						.m_171488_(-12.0f, -31.0f, -6.175f, 24.0f, 7.0f, 14.0f, new CubeDeformation(0.0f, 0.0f, 0.175f))
						.m_171514_(164, 115).m_171555_(false)
						.m_171488_(-11.0f, -24.0f, -11.1f, 22.0f, 12.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(96, 96).m_171555_(false)
						.m_171488_(-9.5f, -33.0f, -3.0f, 19.0f, 6.0f, 13.0f, new CubeDeformation(0.1f, 0.0f, 0.0f))
						.m_171514_(212, 115).m_171555_(false)
						.m_171488_(-8.0f, -27.0f, 6.15f, 16.0f, 11.0f, 3.0f, new CubeDeformation(0.0f, 0.0f, 0.15f))
						.m_171514_(192, 129).m_171555_(false)
						.m_171488_(6.5f, -31.6f, -10.35f, 3.0f, 8.0f, 5.0f, new CubeDeformation(0.0f, 0.0f, -0.05f)),
				PartPose.m_171423_(0.0f, -1.0f, 0.0f, 0.36f, 0.0f, 0.0f));
		PartDefinition neckDef = torsoDef.m_171599_("neck", CubeListBuilder.m_171558_()
						.m_171514_(0, 115).m_171555_(false)
						.m_171488_(-5.5f, -5.0f, -4.0f, 11.0f, 7.0f, 9.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -25.2f, -6.5f, -0.18f, 0.0f, 0.0f));
		// Head carries the jaw and all 32 mane locks, so head yaw and pitch move the entire mane.
		PartDefinition headDef = neckDef.m_171599_("head", CubeListBuilder.m_171558_()
						.m_171514_(212, 74).m_171555_(false)
						.m_171488_(-6.0f, -12.0f, -6.0f, 12.0f, 11.0f, 10.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(122, 150).m_171555_(false)
						.m_171488_(-6.5f, -10.0f, -7.3f, 13.0f, 2.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(82, 131).m_171555_(false)
						.m_171488_(-4.5f, -6.0f, -10.25f, 9.0f, 4.0f, 5.0f, new CubeDeformation(0.0f, 0.0f, -0.25f))
						.m_171514_(204, 150).m_171555_(false)
						.m_171488_(-2.5f, -6.6f, -10.6f, 5.0f, 2.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(130, 142).m_171555_(false)
						.m_171488_(-3.5f, -2.6f, -9.2f, 7.0f, 4.0f, 4.0f, new CubeDeformation(-0.1f, 0.0f, -0.2f))
						.m_171514_(218, 150).m_171555_(false)
						.m_171488_(-3.4f, -2.45f, -9.95f, 1.0f, 3.0f, 1.0f, new CubeDeformation(0.0f, -0.15f, 0.0f))
						.m_171514_(218, 150).m_171555_(true)
						.m_171488_(2.4f, -2.45f, -9.95f, 1.0f, 3.0f, 1.0f, new CubeDeformation(0.0f, -0.15f, 0.0f))
						.m_171514_(194, 149).m_171555_(false)
						.m_171488_(-8.4f, -16.6f, -3.4f, 3.0f, 3.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(194, 149).m_171555_(true)
						.m_171488_(5.4f, -16.6f, -3.4f, 3.0f, 3.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(0, 142).m_171555_(false)
						.m_171488_(-7.0f, -14.0f, -2.0f, 14.0f, 3.0f, 5.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(80, 115).m_171555_(false)
						.m_171488_(-9.25f, -11.0f, -2.55f, 4.0f, 11.0f, 5.0f, new CubeDeformation(-0.25f, 0.0f, -0.05f))
						.m_171514_(80, 115).m_171555_(true)
						.m_171488_(5.25f, -11.0f, -2.55f, 4.0f, 11.0f, 5.0f, new CubeDeformation(-0.25f, 0.0f, -0.05f))
						.m_171514_(0, 131).m_171555_(false)
						.m_171488_(-6.0f, -1.2f, -3.4f, 12.0f, 5.0f, 6.0f, new CubeDeformation(0.0f, -0.2f, 0.0f))
						.m_171514_(84, 28).m_171555_(false)
						.m_171488_(-10.0f, -15.0f, 1.0f, 20.0f, 17.0f, 9.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -1.5f, -3.0f, -0.18f, 0.0f, 0.0f));
		// The jaw starts at a 0.32 rest pitch, and the pose method only adds opening offsets on
		// top of it.
		headDef.m_171599_("jaw", CubeListBuilder.m_171558_()
						.m_171514_(106, 142).m_171555_(false)
						.m_171488_(-3.5f, 0.4f, -4.4f, 7.0f, 3.0f, 5.0f, new CubeDeformation(0.0f, 0.0f, -0.1f))
						.m_171514_(152, 142).m_171555_(false)
						.m_171488_(-3.0f, 3.2f, -3.8f, 6.0f, 3.0f, 4.0f, new CubeDeformation(0.0f, 0.0f, 0.2f))
						.m_171514_(136, 154).m_171555_(false)
						.m_171488_(-2.6f, -1.0f, -4.1f, 1.0f, 2.0f, 1.0f, new CubeDeformation(0.0f, -0.1f, 0.0f))
						.m_171514_(136, 154).m_171555_(true)
						.m_171488_(1.6f, -1.0f, -4.1f, 1.0f, 2.0f, 1.0f, new CubeDeformation(0.0f, -0.1f, 0.0f)),
				PartPose.m_171423_(0.0f, -2.0f, -5.5f, 0.32f, 0.0f, 0.0f));
		// lock_0 to lock_12 form a front fan: lock_i and lock_(12-i) share cube sizes but have
		// opposite z rotations and mirror flags, lock_6 sits at zero, and the z offset alternates
		// between -3.7 and -3.25 to stagger neighbouring locks in depth.
		headDef.m_171599_("lock_0", CubeListBuilder.m_171558_()
						.m_171514_(208, 141).m_171555_(true)
						.m_171488_(-3.0f, -13.5f, -1.0f, 6.0f, 7.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.7f, -0.25f, 0.0f, -2.3387f));
		headDef.m_171599_("lock_1", CubeListBuilder.m_171558_()
						.m_171514_(226, 129).m_171555_(true)
						.m_171488_(-3.5f, -15.5f, -1.0f, 7.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.25f, -0.3f, 0.0f, -1.9373f));
		headDef.m_171599_("lock_2", CubeListBuilder.m_171558_()
						.m_171514_(208, 129).m_171555_(true)
						.m_171488_(-3.5f, -16.5f, -1.0f, 7.0f, 10.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.7f, -0.35f, 0.0f, -1.5533f));
		headDef.m_171599_("lock_3", CubeListBuilder.m_171558_()
						.m_171514_(226, 129).m_171555_(true)
						.m_171488_(-3.5f, -15.5f, -1.0f, 7.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.25f, -0.42f, 0.0f, -1.1694f));
		headDef.m_171599_("lock_4", CubeListBuilder.m_171558_()
						.m_171514_(50, 131).m_171555_(true)
						.m_171488_(-3.5f, -14.5f, -1.0f, 7.0f, 8.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.7f, -0.5f, 0.0f, -0.7854f));
		headDef.m_171599_("lock_5", CubeListBuilder.m_171558_()
						.m_171514_(50, 141).m_171555_(true)
						.m_171488_(-3.5f, -13.5f, -1.0f, 7.0f, 7.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.25f, -0.58f, 0.0f, -0.384f));
		headDef.m_171599_("lock_6", CubeListBuilder.m_171558_()
						.m_171514_(50, 141).m_171555_(false)
						.m_171488_(-3.5f, -13.5f, -1.0f, 7.0f, 7.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.7f, -0.62f, 0.0f, 0.0f));
		headDef.m_171599_("lock_7", CubeListBuilder.m_171558_()
						.m_171514_(50, 141).m_171555_(false)
						.m_171488_(-3.5f, -13.5f, -1.0f, 7.0f, 7.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.25f, -0.58f, 0.0f, 0.384f));
		headDef.m_171599_("lock_8", CubeListBuilder.m_171558_()
						.m_171514_(50, 131).m_171555_(false)
						.m_171488_(-3.5f, -14.5f, -1.0f, 7.0f, 8.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.7f, -0.5f, 0.0f, 0.7854f));
		headDef.m_171599_("lock_9", CubeListBuilder.m_171558_()
						.m_171514_(226, 129).m_171555_(false)
						.m_171488_(-3.5f, -15.5f, -1.0f, 7.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.25f, -0.42f, 0.0f, 1.1694f));
		headDef.m_171599_("lock_10", CubeListBuilder.m_171558_()
						.m_171514_(208, 129).m_171555_(false)
						.m_171488_(-3.5f, -16.5f, -1.0f, 7.0f, 10.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.7f, -0.35f, 0.0f, 1.5533f));
		headDef.m_171599_("lock_11", CubeListBuilder.m_171558_()
						.m_171514_(226, 129).m_171555_(false)
						.m_171488_(-3.5f, -15.5f, -1.0f, 7.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.25f, -0.3f, 0.0f, 1.9373f));
		headDef.m_171599_("lock_12", CubeListBuilder.m_171558_()
						.m_171514_(208, 141).m_171555_(false)
						.m_171488_(-3.0f, -13.5f, -1.0f, 6.0f, 7.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -3.7f, -0.25f, 0.0f, 2.3387f));
		// lock_13 to lock_24 form a second fan built the same way, pairing lock_i with lock_(37-i)
		// and alternating the z offset between -1.6 and -1.15.
		headDef.m_171599_("lock_13", CubeListBuilder.m_171558_()
						.m_171514_(68, 131).m_171555_(true)
						.m_171488_(-2.5f, -14.5f, -1.0f, 5.0f, 8.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.6f, -0.4f, 0.0f, -2.1293f));
		headDef.m_171599_("lock_14", CubeListBuilder.m_171558_()
						.m_171514_(36, 131).m_171555_(true)
						.m_171488_(-2.5f, -15.5f, -1.0f, 5.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.15f, -0.45f, 0.0f, -1.7453f));
		headDef.m_171599_("lock_15", CubeListBuilder.m_171558_()
						.m_171514_(36, 131).m_171555_(true)
						.m_171488_(-2.5f, -15.5f, -1.0f, 5.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.6f, -0.52f, 0.0f, -1.3614f));
		headDef.m_171599_("lock_16", CubeListBuilder.m_171558_()
						.m_171514_(36, 131).m_171555_(true)
						.m_171488_(-2.5f, -15.5f, -1.0f, 5.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.15f, -0.6f, 0.0f, -0.9774f));
		headDef.m_171599_("lock_17", CubeListBuilder.m_171558_()
						.m_171514_(68, 131).m_171555_(true)
						.m_171488_(-2.5f, -14.5f, -1.0f, 5.0f, 8.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.6f, -0.68f, 0.0f, -0.576f));
		headDef.m_171599_("lock_18", CubeListBuilder.m_171558_()
						.m_171514_(68, 141).m_171555_(true)
						.m_171488_(-2.5f, -13.5f, -1.0f, 5.0f, 7.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.15f, -0.75f, 0.0f, -0.192f));
		headDef.m_171599_("lock_19", CubeListBuilder.m_171558_()
						.m_171514_(68, 141).m_171555_(false)
						.m_171488_(-2.5f, -13.5f, -1.0f, 5.0f, 7.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.6f, -0.75f, 0.0f, 0.192f));
		headDef.m_171599_("lock_20", CubeListBuilder.m_171558_()
						.m_171514_(68, 131).m_171555_(false)
						.m_171488_(-2.5f, -14.5f, -1.0f, 5.0f, 8.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.15f, -0.68f, 0.0f, 0.576f));
		headDef.m_171599_("lock_21", CubeListBuilder.m_171558_()
						.m_171514_(36, 131).m_171555_(false)
						.m_171488_(-2.5f, -15.5f, -1.0f, 5.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.6f, -0.6f, 0.0f, 0.9774f));
		headDef.m_171599_("lock_22", CubeListBuilder.m_171558_()
						.m_171514_(36, 131).m_171555_(false)
						.m_171488_(-2.5f, -15.5f, -1.0f, 5.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.15f, -0.52f, 0.0f, 1.3614f));
		headDef.m_171599_("lock_23", CubeListBuilder.m_171558_()
						.m_171514_(36, 131).m_171555_(false)
						.m_171488_(-2.5f, -15.5f, -1.0f, 5.0f, 9.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.6f, -0.45f, 0.0f, 1.7453f));
		headDef.m_171599_("lock_24", CubeListBuilder.m_171558_()
						.m_171514_(68, 131).m_171555_(false)
						.m_171488_(-2.5f, -14.5f, -1.0f, 5.0f, 8.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, -6.5f, -1.15f, -0.4f, 0.0f, 2.1293f));
		// lock_25 to lock_31 are tilted by -1.32 to -1.55 in x and spread from -6.5 to 6.8 in x;
		// the mane loop treats them exactly like the fan locks.
		headDef.m_171599_("lock_25", CubeListBuilder.m_171558_()
						.m_171514_(96, 76).m_171555_(false)
						.m_171488_(-1.0f, -14.0f, -3.0f, 2.0f, 14.0f, 6.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(-5.5f, -11.0f, 2.0f, -1.38f, 0.0f, -0.25f));
		headDef.m_171599_("lock_26", CubeListBuilder.m_171558_()
						.m_171514_(192, 52).m_171555_(false)
						.m_171488_(-1.0f, -16.0f, -3.5f, 2.0f, 16.0f, 7.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(-1.8f, -11.5f, 1.5f, -1.32f, 0.0f, -0.08f));
		headDef.m_171599_("lock_27", CubeListBuilder.m_171558_()
						.m_171514_(210, 52).m_171555_(true)
						.m_171488_(-1.0f, -15.0f, -3.5f, 2.0f, 15.0f, 7.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(2.0f, -11.2f, 2.0f, -1.35f, 0.0f, 0.1f));
		headDef.m_171599_("lock_28", CubeListBuilder.m_171558_()
						.m_171514_(196, 96).m_171555_(true)
						.m_171488_(-1.0f, -13.0f, -3.0f, 2.0f, 13.0f, 6.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(5.8f, -10.8f, 2.5f, -1.4f, 0.0f, 0.25f));
		headDef.m_171599_("lock_29", CubeListBuilder.m_171558_()
						.m_171514_(196, 96).m_171555_(false)
						.m_171488_(-1.0f, -13.0f, -3.0f, 2.0f, 13.0f, 6.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(-6.5f, -6.0f, 8.0f, -1.55f, 0.0f, -0.12f));
		headDef.m_171599_("lock_30", CubeListBuilder.m_171558_()
						.m_171514_(96, 76).m_171555_(false)
						.m_171488_(-1.0f, -14.0f, -3.0f, 2.0f, 14.0f, 6.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.5f, -7.0f, 8.5f, -1.5f, 0.0f, 0.0f));
		headDef.m_171599_("lock_31", CubeListBuilder.m_171558_()
						.m_171514_(196, 96).m_171555_(true)
						.m_171488_(-1.0f, -13.0f, -3.0f, 2.0f, 13.0f, 6.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(6.8f, -6.0f, 8.0f, -1.55f, 0.0f, 0.14f));
		// arm_r, forearm_r, hand_r and glaive form the chain aimGlaive multiplies in this order,
		// after hips and torso.
		PartDefinition armRDef = torsoDef.m_171599_("arm_r", CubeListBuilder.m_171558_()
						.m_171514_(142, 28).m_171555_(false)
						.m_171488_(-6.0f, -6.5f, -6.5f, 12.0f, 12.0f, 13.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(160, 96).m_171555_(false)
						.m_171488_(-4.5f, 4.0f, -4.5f, 9.0f, 10.0f, 9.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(-14.5f, -24.0f, 0.5f, -0.46f, 0.0f, 0.07f));
		PartDefinition forearmRDef = armRDef.m_171599_("forearm_r", CubeListBuilder.m_171558_()
						.m_171514_(0, 31).m_171555_(false)
						.m_171488_(-5.0f, -1.0f, -5.0f, 10.0f, 14.0f, 10.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(0, 97).m_171555_(false)
						.m_171488_(-5.5f, 4.5f, -5.5f, 11.0f, 7.0f, 11.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, 13.5f, 0.0f, -0.75f, 0.0f, 0.0f));
		PartDefinition handRDef = forearmRDef.m_171599_("hand_r", CubeListBuilder.m_171558_()
						.m_171514_(44, 114).m_171555_(false)
						.m_171488_(-4.5f, -0.5f, -4.5f, 9.0f, 8.0f, 9.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171419_(0.0f, 12.5f, 0.0f));
		// This rest rotation only shows in the baked layout: aimGlaive writes all three glaive
		// angles outright on every call, and shaft_b, shaft_c and the blades only follow the
		// glaive.
		PartDefinition glaiveDef = handRDef.m_171599_("glaive", CubeListBuilder.m_171558_()
						.m_171514_(240, 27).m_171555_(false)
						.m_171488_(-1.5f, -10.0f, -1.5f, 3.0f, 21.0f, 3.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(82, 149).m_171555_(false)
						.m_171488_(-2.0f, -12.6f, -2.0f, 4.0f, 3.0f, 4.0f, new CubeDeformation(0.2f, 0.0f, 0.2f))
						.m_171514_(106, 150).m_171555_(false)
						.m_171488_(-2.0f, -5.15f, -2.0f, 4.0f, 1.0f, 4.0f, new CubeDeformation(0.1f, 0.15f, 0.1f))
						.m_171514_(106, 150).m_171555_(false)
						.m_171488_(-2.0f, 4.75f, -2.0f, 4.0f, 1.0f, 4.0f, new CubeDeformation(0.1f, 0.15f, 0.1f))
						.m_171514_(224, 149).m_171555_(false)
						.m_171488_(-2.45f, 8.6f, -1.7f, 4.0f, 2.0f, 4.0f, new CubeDeformation(-0.25f, 0.2f, 0.0f)),
				PartPose.m_171423_(0.0f, 3.5f, 0.0f, -0.4066f, 0.1345f, 0.1326f));
		PartDefinition shaftBDef = glaiveDef.m_171599_("shaft_b", CubeListBuilder.m_171558_()
						.m_171514_(112, 76).m_171555_(false)
						.m_171488_(-1.5f, -1.0f, -1.5f, 3.0f, 17.0f, 3.0f, new CubeDeformation(-0.1f, 0.0f, -0.1f))
						.m_171514_(224, 149).m_171555_(false)
						.m_171488_(-1.55f, 5.2f, -2.3f, 4.0f, 2.0f, 4.0f, new CubeDeformation(-0.25f, 0.2f, 0.0f))
						.m_171514_(240, 149).m_171555_(false)
						.m_171488_(-2.05f, 11.5f, -1.95f, 4.0f, 2.0f, 4.0f, new CubeDeformation(-0.05f, 0.0f, -0.05f)),
				PartPose.m_171423_(0.0f, 11.0f, 0.0f, 0.05f, 0.0f, -0.045f));
		PartDefinition shaftCDef = shaftBDef.m_171599_("shaft_c", CubeListBuilder.m_171558_()
						.m_171514_(98, 115).m_171555_(false)
						.m_171488_(-1.5f, -1.0f, -1.5f, 3.0f, 13.0f, 3.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(226, 140).m_171555_(false)
						.m_171488_(-2.5f, 10.1f, -2.5f, 5.0f, 4.0f, 5.0f, new CubeDeformation(0.1f, 0.1f, 0.1f))
						.m_171514_(98, 149).m_171555_(false)
						.m_171488_(-0.5f, 11.0f, 2.5f, 1.0f, 3.0f, 3.0f, new CubeDeformation(0.1f, 0.0f, 0.1f)),
				PartPose.m_171423_(0.0f, 16.0f, 0.0f, -0.07f, 0.0f, 0.05f));
		PartDefinition blade1Def = shaftCDef.m_171599_("blade_1", CubeListBuilder.m_171558_()
						.m_171514_(218, 0).m_171555_(false)
						.m_171488_(-1.0f, 0.0f, -7.0f, 2.0f, 14.0f, 13.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, 13.6f, 0.0f, -0.1f, 0.0f, 0.0f));
		blade1Def.m_171599_("blade_2", CubeListBuilder.m_171558_()
						.m_171514_(76, 76).m_171555_(false)
						.m_171488_(-1.0f, -0.5f, -3.0f, 2.0f, 13.0f, 8.0f, new CubeDeformation(-0.1f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, 13.5f, 0.0f, -0.3f, 0.0f, 0.0f));
		PartDefinition armLDef = torsoDef.m_171599_("arm_l", CubeListBuilder.m_171558_()
						.m_171514_(142, 28).m_171555_(true)
						.m_171488_(-6.0f, -6.5f, -6.5f, 12.0f, 12.0f, 13.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(160, 96).m_171555_(true)
						.m_171488_(-4.5f, 4.0f, -4.5f, 9.0f, 10.0f, 9.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(14.5f, -24.0f, 0.5f, -0.32f, 0.0f, -0.05f));
		PartDefinition forearmLDef = armLDef.m_171599_("forearm_l", CubeListBuilder.m_171558_()
						.m_171514_(0, 31).m_171555_(true)
						.m_171488_(-5.0f, -1.0f, -5.0f, 10.0f, 14.0f, 10.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(0, 97).m_171555_(true)
						.m_171488_(-5.5f, 4.5f, -5.5f, 11.0f, 7.0f, 11.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, 13.5f, 0.0f, -0.22f, 0.0f, 0.0f));
		forearmLDef.m_171599_("hand_l", CubeListBuilder.m_171558_()
						.m_171514_(44, 114).m_171555_(true)
						.m_171488_(-4.5f, -0.5f, -4.5f, 9.0f, 8.0f, 9.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171419_(0.0f, 12.5f, 0.0f));
		// pauldron is a sibling of forearm_l under arm_l, so it inherits only the upper arm's
		// rotation, which the pose method partly cancels.
		PartDefinition pauldronDef = armLDef.m_171599_("pauldron", CubeListBuilder.m_171558_()
						.m_171514_(154, 0).m_171555_(false)
						.m_171488_(-8.0f, -8.0f, -8.0f, 16.0f, 12.0f, 16.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(110, 115).m_171555_(false)
						.m_171488_(-7.0f, -9.6f, -7.0f, 14.0f, 2.0f, 13.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(190, 142).m_171555_(false)
						.m_171488_(-3.5f, -5.2f, -9.0f, 7.0f, 5.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(0, 150).m_171555_(false)
						.m_171488_(-7.0f, -8.1f, -9.3f, 14.0f, 3.0f, 2.0f, new CubeDeformation(0.0f, 0.1f, -0.2f))
						.m_171514_(164, 149).m_171555_(false)
						.m_171488_(-6.5f, 2.2f, -9.0f, 13.0f, 4.0f, 2.0f, new CubeDeformation(0.0f, 0.0f, -0.2f))
						.m_171514_(122, 154).m_171555_(false)
						.m_171488_(-2.5f, -0.4f, -9.4f, 5.0f, 2.0f, 2.0f, new CubeDeformation(0.0f, 0.2f, -0.2f)),
				PartPose.m_171423_(-0.6f, -1.2f, 0.0f, 0.02f, -0.22f, 0.14f));
		PartDefinition paulHorn0Def = pauldronDef.m_171599_("paul_horn_0", CubeListBuilder.m_171558_()
						.m_171514_(152, 149).m_171555_(false)
						.m_171488_(-2.0f, -4.25f, -1.0f, 4.0f, 5.0f, 2.0f, new CubeDeformation(0.0f, -0.25f, 0.0f)),
				PartPose.m_171423_(-6.0f, -8.8f, -3.6f, -0.35f, 0.0f, -0.45f));
		paulHorn0Def.m_171599_("paul_horn_tip_0", CubeListBuilder.m_171558_()
						.m_171514_(246, 137).m_171555_(false)
						.m_171488_(-1.5f, -4.8f, -1.0f, 3.0f, 5.0f, 2.0f, new CubeDeformation(0.0f, 0.2f, -0.1f)),
				PartPose.m_171423_(0.0f, -3.6f, 0.0f, -0.4f, 0.0f, -0.6f));
		PartDefinition paulHorn1Def = pauldronDef.m_171599_("paul_horn_1", CubeListBuilder.m_171558_()
						.m_171514_(38, 142).m_171555_(false)
						.m_171488_(-2.0f, -5.25f, -1.0f, 4.0f, 6.0f, 2.0f, new CubeDeformation(0.0f, -0.25f, 0.0f)),
				PartPose.m_171423_(-2.2f, -8.8f, -2.8f, -0.35f, 0.0f, -0.16f));
		paulHorn1Def.m_171599_("paul_horn_tip_1", CubeListBuilder.m_171558_()
						.m_171514_(246, 129).m_171555_(false)
						.m_171488_(-1.5f, -5.8f, -1.0f, 3.0f, 6.0f, 2.0f, new CubeDeformation(0.0f, 0.2f, -0.1f)),
				PartPose.m_171423_(0.0f, -4.6f, 0.0f, -0.4f, 0.0f, -0.6f));
		PartDefinition paulHorn2Def = pauldronDef.m_171599_("paul_horn_2", CubeListBuilder.m_171558_()
						.m_171514_(38, 142).m_171555_(true)
						.m_171488_(-2.0f, -5.25f, -1.0f, 4.0f, 6.0f, 2.0f, new CubeDeformation(0.0f, -0.25f, 0.0f)),
				PartPose.m_171423_(2.0f, -8.8f, -3.6f, -0.35f, 0.0f, 0.16f));
		paulHorn2Def.m_171599_("paul_horn_tip_2", CubeListBuilder.m_171558_()
						.m_171514_(246, 129).m_171555_(true)
						.m_171488_(-1.5f, -5.8f, -1.0f, 3.0f, 6.0f, 2.0f, new CubeDeformation(0.0f, 0.2f, -0.1f)),
				PartPose.m_171423_(0.0f, -4.6f, 0.0f, -0.4f, 0.0f, 0.6f));
		PartDefinition paulHorn3Def = pauldronDef.m_171599_("paul_horn_3", CubeListBuilder.m_171558_()
						.m_171514_(152, 149).m_171555_(true)
						.m_171488_(-2.0f, -4.25f, -1.0f, 4.0f, 5.0f, 2.0f, new CubeDeformation(0.0f, -0.25f, 0.0f)),
				PartPose.m_171423_(5.6f, -8.8f, -2.8f, -0.35f, 0.0f, 0.32f));
		paulHorn3Def.m_171599_("paul_horn_tip_3", CubeListBuilder.m_171558_()
						.m_171514_(246, 137).m_171555_(true)
						.m_171488_(-1.5f, -4.8f, -1.0f, 3.0f, 5.0f, 2.0f, new CubeDeformation(0.0f, 0.2f, -0.1f)),
				PartPose.m_171423_(0.0f, -3.6f, 0.0f, -0.4f, 0.0f, 0.4f));
		// The pivot offsets of shin_r (9.0) and foot_r (8.5) below set the bone lengths that legIK
		// solves with.
		PartDefinition legRDef = root.m_171599_("leg_r", CubeListBuilder.m_171558_()
						.m_171514_(192, 28).m_171555_(false)
						.m_171488_(-6.0f, -2.0f, -6.0f, 12.0f, 12.0f, 12.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(-6.5f, 4.044f, 2.5f, -0.25f, 0.0f, 0.0f));
		PartDefinition shinRDef = legRDef.m_171599_("shin_r", CubeListBuilder.m_171558_()
						.m_171514_(212, 95).m_171555_(false)
						.m_171488_(-5.5f, -1.05f, -5.5f, 11.0f, 9.0f, 11.0f, new CubeDeformation(0.0f, -0.05f, 0.0f))
						.m_171514_(82, 140).m_171555_(false)
						.m_171488_(-4.5f, 0.0f, 3.9f, 9.0f, 6.0f, 3.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, 9.0f, 0.0f, 0.5f, 0.0f, 0.0f));
		shinRDef.m_171599_("foot_r", CubeListBuilder.m_171558_()
						.m_171514_(44, 97).m_171555_(false)
						.m_171488_(-6.5f, -1.0f, -8.0f, 13.0f, 4.0f, 13.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(32, 150).m_171555_(false)
						.m_171488_(-6.5f, 0.8f, -10.6f, 13.0f, 2.0f, 3.0f, new CubeDeformation(0.2f, 0.2f, 0.0f))
						.m_171514_(194, 154).m_171555_(false)
						.m_171488_(-6.0f, 1.15f, -11.55f, 12.0f, 2.0f, 1.0f, new CubeDeformation(0.1f, -0.25f, 0.05f)),
				PartPose.m_171423_(0.0f, 8.5f, 0.0f, -0.25f, 0.0f, 0.0f));
		PartDefinition legLDef = root.m_171599_("leg_l", CubeListBuilder.m_171558_()
						.m_171514_(192, 28).m_171555_(true)
						.m_171488_(-6.0f, -2.0f, -6.0f, 12.0f, 12.0f, 12.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(6.5f, 4.044f, 2.5f, -0.25f, 0.0f, 0.0f));
		PartDefinition shinLDef = legLDef.m_171599_("shin_l", CubeListBuilder.m_171558_()
						.m_171514_(212, 95).m_171555_(true)
						.m_171488_(-5.5f, -1.05f, -5.5f, 11.0f, 9.0f, 11.0f, new CubeDeformation(0.0f, -0.05f, 0.0f))
						.m_171514_(82, 140).m_171555_(true)
						.m_171488_(-4.5f, 0.0f, 3.9f, 9.0f, 6.0f, 3.0f, new CubeDeformation(0.0f, 0.0f, 0.0f)),
				PartPose.m_171423_(0.0f, 9.0f, 0.0f, 0.5f, 0.0f, 0.0f));
		shinLDef.m_171599_("foot_l", CubeListBuilder.m_171558_()
						.m_171514_(44, 97).m_171555_(true)
						.m_171488_(-6.5f, -1.0f, -8.0f, 13.0f, 4.0f, 13.0f, new CubeDeformation(0.0f, 0.0f, 0.0f))
						.m_171514_(32, 150).m_171555_(true)
						.m_171488_(-6.5f, 0.8f, -10.6f, 13.0f, 2.0f, 3.0f, new CubeDeformation(0.2f, 0.2f, 0.0f))
						.m_171514_(194, 154).m_171555_(true)
						.m_171488_(-6.0f, 1.15f, -11.55f, 12.0f, 2.0f, 1.0f, new CubeDeformation(0.1f, -0.25f, 0.05f)),
				PartPose.m_171423_(0.0f, 8.5f, 0.0f, -0.25f, 0.0f, 0.0f));

		return LayerDefinition.m_171565_(mesh, TEX_W, TEX_H);
	}

	/**
	 * Smoothstep 3t² − 2t³ on t clamped to 0..1, with zero slope at both ends: ease(0.25) = 0.0625
	 * × 2.5 = 0.15625 and ease(0.5) = 0.5. Any negative input gives 0, which keeps the attack
	 * blend-out inactive before it starts.
	 */
	private static float ease(float t) {
		t = Mth.m_14036_(t, 0f, 1f);
		return t * t * (3f - 2f * t);
	}

	/**
	 * Poses one frame in a fixed order: clamp the drives, derive attack, walk and pose weights,
	 * then add offsets to the legs, skirt, torso, head, jaw and arms. The glaive is aimed only
	 * once its whole parent chain is final, and the mane is set last. Weights combine linearly, so
	 * several drives at once simply sum their angle offsets.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
						float ageInTicks, float netHeadYaw, float headPitch) {
		// m_233569_ runs on each part that root.m_171331_() yields before any other step; most
		// later steps add to what it leaves with +=, while legIK, aimGlaive and the mane loop
		// write angles outright, so moving a step can change the result.
		root.m_171331_().forEach(ModelPart::m_233569_);
		final float t = ageInTicks;
		// Only local copies are clamped; the public fields keep whatever was assigned to them.
		float cr = Mth.m_14036_(crouch, 0f, 1f);
		float lp = Mth.m_14036_(leap, 0f, 1f);
		float wu = Mth.m_14036_(windUp, 0f, 1f);
		float jw = Mth.m_14036_(jawOpen, 0f, 1f);
		// at is the inherited attack progress f_102608_; at 0 the branch below is skipped, k and p
		// stay 0, and the attack keys get no weight.
		float at = Mth.m_14036_(f_102608_, 0f, 1f);

		// attack timeline as fractions of the swing: sweep length, blend-in, blend-out start and length
		final float Twnd = 0.55f, Tstr = 0.08f, Tend = 0.65f, Trec = 0.3f;
		float k = 0f, p = 0f;                    // k: attack blend weight, p: sweep progress
		if (at > 0f) {
			// lin reaches 1 at at = 0.55, so the sweep is complete before the blend-out begins at
			// 0.65.
			float lin = Mth.m_14036_(at / Twnd, 0f, 1f);
			// 35% linear plus 65% eased progress keeps the sweep moving at both ends instead of
			// stopping; at lin = 0.25, p = 0.0875 + 0.65 × 0.15625 ≈ 0.189.
			p = 0.35f * lin + 0.65f * ease(lin);
			// The envelope rises over the first 0.08 and falls between 0.65 and 0.95: at = 0.04
			// gives k = 0.5, at = 0.275 gives k = 1, at = 0.8 gives 1 − ease(0.5) = 0.5, and from
			// 0.95 on k is 0.
			k = ease(at / Tstr) * (1f - ease((at - Tend) / Trec));
		}
		// A held windUp shows only while no attack is blending in; at k = 1 it contributes
		// nothing.
		float wb = (1f - k) * wu;                           // windup hold, faded out by the attack
		float wd = wb + k * Math.max(0f, 1f - 2f * p);      // windup key weight
		// For p in 0..1 the three attack weights form tents that sum to k: at p = 0.25 and k = 1
		// they are wd = 0.5, md = 0.5, fo = 0, and at p = 0.5 they are 0, 1, 0 (wd also carries
		// wb).
		float md = k * (1f - Math.abs(2f * p - 1f));        // mid-sweep key weight
		float fo = k * Math.max(0f, 2f * p - 1f);           // follow-through key weight
		// armBusy caps at 1 the total weight of every pose that claims the arms; jwArms is the
		// roar's share of what is left, so jw = 1 with cr = 0.4 gives jwArms = 0.6, while neck,
		// head and jaw still use the full jw.
		float armBusy = Math.min(1f, wd + md + fo + cr + lp);
		float jwArms = jw * (1f - armBusy);
		// walk energy, suppressed while the legs or arms are posed
		float amt = Mth.m_14036_(limbSwingAmount, 0f, 1f);
		// Legs stop walking in proportion to the stronger of crouch and leap; arms stop walking as
		// armBusy plus jw reaches 1.
		float legWalk = amt * (1f - Math.max(cr, lp));
		float armWalk = amt * (1f - Math.min(1f, armBusy + jw));

		// ===== walk cycle phase
		float ph = limbSwing * WALK_FREQ;
		// s and c drive every walk term; squared forms such as the bob repeat twice per cycle and
		// never go negative.
		float s = Mth.m_14031_(ph), c = Mth.m_14089_(ph);

		// ===== legs: hips drop per pose, IK keeps the feet planted =========================
		float drop = (6.8f * cr + 1.5f * wd + 1.0f * md + 2.0f * fo + 0.6f * jw) * (1f - lp);
		// walk bob
		float bob = legWalk * 1.7f * s * s;
		// The same f_104201_ offset goes to hips and to both leg roots because the legs hang from
		// the root, not from hips; offsetting only hips would pull the body away from the legs.
		// The bob is not passed to legIK.
		hips.f_104201_ += drop + bob;
		legR.f_104201_ += drop + bob;
		legL.f_104201_ += drop + bob;
		// With no drop, thighs, shins and feet keep their rest pitches. legIK writes absolute
		// angles, so it has to run before the stride and leap offsets are added.
		if (drop > 0f) {
			legIK(legR, shinR, footR, drop);
			legIK(legL, shinL, footL, drop);
		}
		// stride swing and lift; the leap tucks the legs
		float swR = -0.48f * legWalk * s, swL = 0.48f * legWalk * s;
		// The right leg lifts on the positive half of the cosine and the left on the negative
		// half, so the legs lift on alternate halves of the cycle.
		float liftR = legWalk * Math.max(0f, c), liftL = legWalk * Math.max(0f, -c);
		// Summed down the chain, the thigh swing cancels at the foot, and lift leaves a net foot
		// pitch of (−0.35 + 1.0 − 0.45) = 0.2 times the lift.
		legR.f_104203_ += swR - 0.35f * liftR;
		shinR.f_104203_ += 1.0f * liftR;
		footR.f_104203_ -= swR + 0.45f * liftR;
		legL.f_104203_ += swL - 0.35f * liftL;
		shinL.f_104203_ += 1.0f * liftL;
		footL.f_104203_ -= swL + 0.45f * liftL;
		if (lp > 0f) {
			// The tuck gives thighs negative pitch and shins positive pitch, with smaller amounts
			// on the left than on the right, so the legs do not mirror.
			legR.f_104203_ -= 1.2f * lp; shinR.f_104203_ += 1.75f * lp; footR.f_104203_ -= 0.35f * lp;
			legL.f_104203_ -= 0.95f * lp; shinL.f_104203_ += 1.5f * lp; footL.f_104203_ -= 0.3f * lp;
		}

		// ===== skirt flaps and beads follow the thighs
		float dR = legR.f_104203_ - REST_THIGH, dL = legL.f_104203_ - REST_THIGH;
		// dR and dL are read after IK, stride and leap, so any thigh change moves the skirt: a
		// full-crouch thigh near −0.92 gives dR ≈ −0.67 and turns flapFrontR by about −0.71. Front
		// flaps and beads follow only negative deltas, the back flap only the larger positive one,
		// and the side flaps both ways.
		flapFrontR.f_104203_ += Math.min(0f, dR) * 1.05f;
		flapFrontL.f_104203_ += Math.min(0f, dL) * 1.05f;
		beadsR.f_104203_ += Math.min(0f, dR) * 0.95f;
		beadsL.f_104203_ += Math.min(0f, dL) * 0.95f;
		flapBack.f_104203_ += Math.max(0f, Math.max(dR, dL)) * 0.8f;
		flapSideR.f_104203_ += dR * 0.35f;
		flapSideL.f_104203_ += dL * 0.35f;

		// body lean and twist per pose
		float bodyPitch = 0.24f * cr - 0.24f * lp - 0.12f * wd + 0.05f * md + 0.16f * fo - 0.16f * jw;
		// bodyPitch and bodyYaw are kept as values because the neck and head subtract fractions of
		// them below.
		float bodyYaw = 0.55f * wd + 0.05f * md - 0.62f * fo;
		// Adds a slow idle sway of ±0.012 from ageInTicks and a walking nod that peaks twice per
		// cycle through c².
		torso.f_104203_ += bodyPitch + 0.012f * Mth.m_14031_(t * 0.08f) + legWalk * 0.03f * c * c;
		torso.f_104204_ += bodyYaw + legWalk * 0.07f * s;
		// Walking also adds a small torso twist with s and a z-angle rock with c, a quarter cycle
		// apart.
		torso.f_104205_ += legWalk * 0.035f * c;
		// Hips twist with the same sign pattern as the torso but less; the torso is a child of
		// hips, so its net yaw is the sum of both.
		hips.f_104204_ += 0.12f * wd - 0.14f * fo + legWalk * 0.04f * s;

		// head: follows the look direction and partly counters the body lean; the roar lifts it
		float yaw = Mth.m_14036_(netHeadYaw, -70f, 70f) * DEG;
		float pitch = Mth.m_14036_(headPitch, -40f, 40f) * DEG;
		neck.f_104204_ += yaw * 0.4f - bodyYaw * 0.45f;
		head.f_104204_ += yaw * 0.6f - bodyYaw * 0.3f;
		// Neck and head together carry 0.9 of the pitch, subtract 0.85 of bodyPitch, and add −0.30
		// × jw for the roar.
		neck.f_104203_ += pitch * 0.35f - bodyPitch * 0.5f - 0.08f * jw;
		head.f_104203_ += pitch * 0.55f - bodyPitch * 0.35f - 0.22f * jw;

		// jaw opens for roar, leap, follow-through and crouch, plus a slight idle motion
		jaw.f_104203_ += 0.72f * jw + 0.25f * lp + 0.18f * fo + 0.10f * cr + 0.03f * (1f + Mth.m_14031_(t * 0.08f));

		// ===== arm poses per mode
		armR.f_104203_ += -0.90f * wd - 0.60f * md - 0.75f * fo + 0.85f * cr - 2.70f * lp - 0.35f * jwArms + 0.05f * armWalk * s;
		// Each arm angle is a weighted sum of the same pose weights; the roar terms use jwArms, so
		// they fade whenever windup, attack, crouch or leap already claim the arms.
		armR.f_104204_ += 0.10f * wd - 0.35f * md - 0.55f * fo;
		armR.f_104205_ += 1.40f * wd + 0.20f * md - 0.30f * fo + 0.45f * cr + 0.20f * lp + 0.85f * jwArms;
		forearmR.f_104203_ += -1.05f * wd + 0.45f * md + 0.40f * fo - 0.90f * cr - 0.35f * lp - 1.10f * jwArms;
		// The left arm swings against the right with a larger walk amplitude (−0.32 against 0.05)
		// and, on its z angle, a constant droop of −0.02 × (1 + sin), ranging from 0 to −0.04.
		armL.f_104203_ += -0.85f * wd - 0.35f * md + 0.35f * fo - 0.65f * cr - 0.70f * lp - 0.35f * jwArms - 0.32f * armWalk * s;
		armL.f_104205_ += -0.15f * wd - 0.25f * md - 0.40f * fo - 0.20f * cr - 1.10f * lp - 0.85f * jwArms - 0.02f * (1f + Mth.m_14031_(t * 0.06f));
		forearmL.f_104203_ += -0.60f * wd - 0.20f * md - 0.30f * fo - 0.45f * cr - 0.90f * lp - 1.10f * jwArms;
		// pauldron partly counters the left arm's motion
		pauldron.f_104203_ -= 0.30f * (armL.f_104203_ - armL.m_233566_().f_171408_);
		// Subtracting the angle held in armL.m_233566_() leaves only this call's added offset, so
		// the pauldron counters movement rather than the rest tilt: a z offset of −1.0 on armL
		// gives the pauldron +0.35. Both pauldron lines must come after every armL addition.
		pauldron.f_104205_ -= 0.35f * (armL.f_104205_ - armL.m_233566_().f_171410_);

		// glaive direction and blade axis: weighted blend of the pose keys
		float wRest = Math.max(0f, 1f - (wu + cr + lp + jwArms));
		// wRest takes whatever weight windup, crouch, leap and roar leave, so the direction
		// weights sum to 1 until those four together exceed 1. The blade axis uses A_REST for
		// every pose but the windup.
		float[] d = new float[3], ax = new float[3];
		for (int i = 0; i < 3; i++) {
			// The direction blend uses wu, the raw windUp hold, not wd; during an attack the whole
			// blend is replaced below in proportion to k.
			d[i] = wRest * D_REST[i] + wu * D_WIND[i] + cr * D_CROUCH[i] + lp * D_LEAP[i] + jwArms * D_ROAR[i];
			ax[i] = (wRest + cr + lp + jwArms) * A_REST[i] + wu * A_WIND[i];
		} // walk sway dips the shaft slightly
		d[1] -= wRest * 0.06f * armWalk * s * s;
		// attack: first half slerps windup -> mid, second half mid -> follow; the blade axis is held after mid
		if (k > 0f) {
			// At p = 0.25 the slerp parameter is 0.5, so ds lies halfway along the arc from D_WIND
			// to D_MID; at p = 0.75 it lies halfway from D_MID to D_FOLLOW.
			float[] ds = p < 0.5f ? slerp(D_WIND, D_MID, 2f * p) : slerp(D_MID, D_FOLLOW, 2f * p - 1f);
			float[] as = p < 0.5f ? slerp(A_WIND, A_SWEEP, 2f * p) : A_SWEEP;
			// The non-attack blend is normalised before mixing so it matches the slerped key's
			// unit length; a near-zero blend falls back to D_REST or A_REST.
			float[] db = Mth.m_14116_(dot(d, d)) < 1e-4f ? D_REST : n(d);
			float[] ab = Mth.m_14116_(dot(ax, ax)) < 1e-4f ? A_REST : n(ax);
			for (int i = 0; i < 3; i++) {
				// The result is not renormalised here: aimGlaive normalises d itself and uses ax
				// only through a cross product whose result it normalises.
				d[i] = (1f - k) * db[i] + k * ds[i];
				ax[i] = (1f - k) * ab[i] + k * as[i];
			}
		}
		// the parent chain is final at this point, so the aim can be solved against it
		aimGlaive(d, ax);

		// ===== mane: sways, bristles with roar/leap and breathes ======
		float breathe = Mth.m_14031_(t * 0.07f);
		// rise is driven by the roar at full strength and by the leap at half strength, so it
		// stays in 0..1.
		float rise = Math.max(jw, 0.5f * lp);
		// Phase offsets i × 1.7, i × 2.3 and i × 2.1 give each lock its own timing, and the walk
		// term uses ph × 2 + i so mane flutter runs at twice the step rate.
		for (int i = 0; i < maneLocks.length; i++) {
			ModelPart lk = maneLocks[i];
			// Each lock's angles are computed from the value it holds on entry, since nothing
			// earlier in this method touches the locks: rise = 1 scales lock_0's z angle −2.3387
			// to about −2.994, spreading the fan, and scales lock_6's x angle −0.62 to about
			// −0.403.
			lk.f_104205_ = lk.f_104205_ * (1f + 0.28f * rise) + 0.04f * Mth.m_14031_(t * 0.11f + i * 1.7f);
			lk.f_104203_ = lk.f_104203_ * (1f - 0.35f * rise) + 0.03f * Mth.m_14031_(t * 0.09f + i * 2.3f) + legWalk * 0.05f * Mth.m_14031_(ph * 2f + i);
			// f_233554_ is written outright as 1.0, plus up to 0.12 from rise, ±0.03 per lock and
			// ±0.015 from breathing, so it stays within 0.955 to 1.165.
			lk.f_233554_ = 1.0f + 0.12f * rise + 0.03f * Mth.m_14031_(t * 0.15f + i * 2.1f) + 0.015f * breathe;
		}
	}

	// two-bone IK (law of cosines): lowers the hip by drop while keeping the foot at its rest position
	private static void legIK(ModelPart thigh, ModelPart shin, ModelPart foot, float drop) {
		// c1 and c2 are the rest thigh and shin angles measured from the hip, so (ay, az) is the
		// rest foot position, ay ≈ 8.72 + 8.24 ≈ 16.96 and az ≈ −2.23 + 2.10 ≈ −0.12; subtracting
		// drop moves the target toward the hip by exactly the amount the hip was lowered.
		float c1 = REST_THIGH, c2 = REST_THIGH + REST_SHIN;
		float ay = THIGH * Mth.m_14089_(c1) + SHIN * Mth.m_14089_(c2) - drop;
		float az = THIGH * Mth.m_14031_(c1) + SHIN * Mth.m_14031_(c2);
		// r is clamped to 0.55..17.45, just inside the reachable span of the two bones, so the
		// triangle never degenerates and the acos argument stays in range; with drop 6.8, r ≈
		// 10.16.
		float r = Mth.m_14036_(Mth.m_14116_(ay * ay + az * az), Math.abs(THIGH - SHIN) + 0.05f, THIGH + SHIN - 0.05f);
		float phi = (float) Mth.m_14136_(az, ay);
		// gamma is the hip angle between the hip-to-foot line and the thigh from the law of
		// cosines; with r ≈ 10.16 it is acos(111.95 / 182.9) ≈ 0.91, so th = phi − gamma ≈ −0.012
		// − 0.91 ≈ −0.92.
		float gamma = (float) Math.acos(Mth.m_14036_((THIGH * THIGH + r * r - SHIN * SHIN)
				/ (2f * THIGH * r), -1f, 1f));
		float th = phi - gamma;
		float ky = THIGH * Mth.m_14089_(th), kz = THIGH * Mth.m_14031_(th);
		// sh is the shin's angle measured from the hip. The shin gets sh − th and the foot −sh, so
		// the three pitches sum to zero, the same net as the rest pose (−0.25 + 0.5 − 0.25); for
		// drop 6.8 this gives shin ≈ 1.90 and foot ≈ −0.98.
		float sh = (float) Mth.m_14136_(r * Mth.m_14031_(phi) - kz, r * Mth.m_14089_(phi) - ky);
		thigh.f_104203_ = th;
		shin.f_104203_ = sh - th;
		foot.f_104203_ = -sh;
	}

	// rotates the glaive so its +Y points along d and its blade plane follows a,
	// expressed relative to the hand's parent chain
	private void aimGlaive(float[] d, float[] a) {
		// q is hand_r's rotation relative to the root, built as hips·torso·armR·forearmR·handR in
		// the parent order createLayer declares; only rotations enter, since pivot positions do
		// not affect orientation.
		float[] q = mul(rot(hips), mul(rot(torso), mul(rot(armR), mul(rot(forearmR), rot(handR)))));
		// Falling back to D_REST for a near-zero direction keeps n from dividing by about zero.
		float[] y = Mth.m_14116_(dot(d, d)) < 1e-4f ? D_REST : n(d);
		float[] z = cross(a, y);
		// For a unit a, |a × y| is the sine of the angle between a and y, so below 0.2 (about
		// 11.5°) the blade axis is too close to the shaft to define a plane; adding A_REST × y
		// tilts z toward the rest blade plane.
		if (Mth.m_14116_(dot(z, z)) < 0.2f) { // d nearly parallel to a: mix in the rest axis
			float[] f = cross(A_REST, y);
			z = new float[]{z[0] + f[0], z[1] + f[1], z[2] + f[2]};
		}
		z = n(z);
		// x = y × z completes a right-handed frame with y along the shaft and z normal to both the
		// blade axis and the shaft.
		float[] x = {y[1] * z[2] - y[2] * z[1], y[2] * z[0] - y[0] * z[2], y[0] * z[1] - y[1] * z[0]};
		float[] l = new float[9];
		// cols is the row-major matrix whose columns are x, y and z. The loop forms qᵀ·cols, and
		// because q is a rotation its transpose undoes the parent chain, giving the target frame
		// in hand_r's local space.
		float[] cols = {x[0], y[0], z[0], x[1], y[1], z[1], x[2], y[2], z[2]};
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				l[i * 3 + j] = q[i] * cols[j] + q[3 + i] * cols[3 + j] + q[6 + i] * cols[6 + j];
		// This inverts rot()'s Z·Y·X layout: element 6 is −sin of the y angle, elements 7 and 8
		// give the x angle and elements 3 and 0 the z angle, so feeding these angles back through
		// rot() rebuilds l.
		glaive.f_104204_ = (float) Math.asin(Mth.m_14036_(-l[6], -1f, 1f));
		// With the z angle at 0, rot() puts cos x in element 4 and −sin x in element 5, which is
		// why atan2(−l[5], l[4]) recovers the x angle.
		if (Math.abs(l[6]) > 0.9999f) { // gimbal lock: z rotation set to zero
			glaive.f_104203_ = (float) Mth.m_14136_(-l[5], l[4]);
			glaive.f_104205_ = 0f;
		} else {
			glaive.f_104203_ = (float) Mth.m_14136_(l[7], l[8]);
			glaive.f_104205_ = (float) Mth.m_14136_(l[3], l[0]);
		}
	}

	/**
	 * Builds the row-major matrix Rz·Ry·Rx from a part's f_104205_, f_104204_ and f_104203_
	 * angles; aimGlaive's chain product and its Euler extraction both depend on this order.
	 */
	private static float[] rot(ModelPart p) {
		float cz = Mth.m_14089_(p.f_104205_), sz = Mth.m_14031_(p.f_104205_);
		float cy = Mth.m_14089_(p.f_104204_), sy = Mth.m_14031_(p.f_104204_);
		float cx = Mth.m_14089_(p.f_104203_), sx = Mth.m_14031_(p.f_104203_);
		return new float[]{
				cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
				sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
				-sy, cy * sx, cy * cx};
	}

	/**
	 * Row-major 3×3 product a·b written into a new array, so neither input is changed.
	 */
	private static float[] mul(float[] a, float[] b) {
		float[] r = new float[9];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				r[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j] + a[i * 3 + 2] * b[6 + j];
		return r;
	}

	// spherical interpolation between unit vectors
	private static float[] slerp(float[] a, float[] b, float t) {
		// Clamping the dot product keeps acos defined when rounding pushes it slightly past ±1.
		float cosT = Mth.m_14036_(dot(a, b), -1f, 1f);
		float th = (float) Math.acos(cosT);
		// Below 0.001 rad sin(th) is close to zero, so a normalised linear mix is used instead of
		// dividing by it.
		if (th < 1e-3f) return n(new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t});
		// The sine weights make the result move along the arc at constant angular speed; t = 0.5
		// gives each endpoint weight sin(th/2) / sin(th).
		float sa = Mth.m_14031_((1f - t) * th) / Mth.m_14031_(th), sb = Mth.m_14031_(t * th) / Mth.m_14031_(th);
		return new float[]{a[0] * sa + b[0] * sb, a[1] * sa + b[1] * sb, a[2] * sa + b[2] * sb};
	}

	/**
	 * Right-handed cross product; argument order sets the sign, so D_WIND × D_MID and D_MID ×
	 * D_WIND point in opposite directions.
	 */
	private static float[] cross(float[] a, float[] b) {
		return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
	}

	private static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	/**
	 * Divides each component by the vector's length; a zero vector gives non-finite components,
	 * which is why blended vectors are length-checked before n is applied to them.
	 */
	private static float[] n(float[] v) {
		float l = Mth.m_14116_(dot(v, v));
		return new float[]{v[0] / l, v[1] / l, v[2] / l};
	}
}
