/*
 * Builds every pose and animation clip for the Gore-Eye Daoist model and hands out the clip for a
 * given action id. Poses are fixed `GoreEyeDaoistPose` values, many derived from others through
 * `with`, and `shake` gives trembling variants. `GoreEyeDaoistPose.clip` turns a length, a loop
 * flag and alternating keyframe times and poses into an `AnimationDefinition`. The static block
 * fills the fifteen-slot `CLIPS` table once at class initialization, taking each action clip's
 * length from `GoreEyeDaoistEntity.LENGTH` at the same index, and `forAction` reads that table.
 * Java runs static initializers in textual order, so every pose must be declared above the static
 * block that uses it.
 */
package com.elneren.wukong.client.boss.goreeyedaoist;

import com.elneren.wukong.boss.goreeyedaoist.GoreEyeDaoistEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The Gore-Eye Daoist's poses and clips, built from {@link GoreEyeDaoistPose}:
 * poses are declared once and clips are authored as keyframe timelines over
 * them.
 */
final class GoreEyeDaoistAnimations {

	// ================================================================
	//  poses
	// ================================================================

	/** Neutral stand: the rest pose. */
	static final GoreEyeDaoistPose STAND =
			GoreEyeDaoistPose.pose();

	/** Legs spread into a wide stance. */
	static final GoreEyeDaoistPose WIDE = GoreEyeDaoistPose.pose()
			.legs(-6F, 6F, 0F, -6F, 6F, 0F);

	/** Staff raised overhead, arms up, stance widened. */
	static final GoreEyeDaoistPose RAISE = GoreEyeDaoistPose.pose()
			.p("whole", 0F, 1.0F, 0.5F)
			.r("body", -12F, 0F, 0F).r("chest", -18F, 0F, 0F).r("head", -7F, 0F, 0F)
			.r("jaw", 35F, 0F, 0F)
			.r("left_arm", -100F, 0F, 8F).r("left_forearm", 24F, 0F, 0F)
			.r("staff", 86F, 0F, 0F)
			.r("right_arm", -115F, 0F, -18F).r("right_forearm", 13F, 0F, 0F)
			.s("hump", 1.04F, 1.04F, 1.04F)
			.with(WIDE);

	/** Top of the raise: chest arched further back, staff tipped higher. */
	static final GoreEyeDaoistPose RAISE_PEAK = RAISE
			.with(GoreEyeDaoistPose.pose()
					.r("chest", -24F, 0F, 0F).r("staff", 72F, 0F, 0F)
					.p("whole", 0F, 1.5F, 1.2F));

	/** Staff slammed down; weight comes forward onto it. */
	static final GoreEyeDaoistPose SLAMMED = GoreEyeDaoistPose.pose()
			.p("whole", 0F, -3.0F, -1.0F)
			.r("body", 12F, 0F, 0F).r("chest", 18F, 0F, 0F).r("head", -7F, 0F, 0F)
			.r("jaw", 22F, 0F, 0F)
			.r("left_arm", -65F, 0F, 6F).r("left_forearm", 9F, 0F, 0F)
			.r("staff", 141F, 0F, 0F)
			.r("right_arm", -75F, 0F, -15F).r("right_forearm", 3F, 0F, 0F)
			.legs(-20F, 25F, -5F, -12F, 18F, -5F);

	/** The deep slam — the body bows lower into it. */
	static final GoreEyeDaoistPose SLAMMED_LOW = SLAMMED
			.with(GoreEyeDaoistPose.pose()
					.p("whole", 0F, -4.0F, -1.2F)
					.r("body", 15F, 0F, 0F).r("chest", 21F, 0F, 0F)
					.r("staff", 135F, 0F, 0F).r("head", -12F, 0F, 0F)
					.legs(-25F, 32F, -7F, -16F, 24F, -7F));

	/** Recovery from the slam. */
	static final GoreEyeDaoistPose RECOVER = GoreEyeDaoistPose.pose()
			.p("whole", 0F, -1.0F, 0F)
			.r("body", 6F, 0F, 0F).r("chest", 6F, 0F, 0F)
			.r("left_arm", -20F, 0F, 0F).r("staff", 30F, 0F, 0F)
			.r("right_arm", -10F, 0F, 0F);

	/** Chant: staff raised, jaw open, hump swelling. */
	static final GoreEyeDaoistPose CHANT = GoreEyeDaoistPose.pose()
			.p("whole", 0F, 0.5F, 0F)
			.r("body", -8F, 0F, 0F).r("chest", -12F, 0F, 0F).r("head", -7F, 0F, 0F)
			.r("jaw", 20F, 0F, 0F)
			.r("left_arm", -115F, 0F, 6F).r("left_forearm", 26F, 0F, 0F)
			.r("staff", 104F, 0F, 0F)
			.r("right_arm", -40F, 0F, 55F).r("right_forearm", 10F, 0F, 0F)
			.s("hump", 1.05F, 1.05F, 1.05F)
			.with(WIDE);

	/** Draw back before the thrust. */
	static final GoreEyeDaoistPose PULL = GoreEyeDaoistPose.pose()
			.p("whole", 0F, 0F, 1.2F)
			.r("body", -4F, 0F, 0F).r("chest", -6F, 0F, 0F).r("head", 13F, 0F, 0F)
			.r("left_arm", 69F, 0F, 6F).r("left_forearm", -81F, 0F, 0F)
			.r("staff", 111F, 0F, 0F)
			.r("right_arm", -25F, 0F, -10F).r("right_forearm", -7F, 0F, 0F)
			.legs(5F, 0F, 0F, 15F, 10F, -5F);

	/** Chest-high thrust forward. */
	static final GoreEyeDaoistPose THRUST_POSE = GoreEyeDaoistPose.pose()
			.p("whole", 0F, -1.0F, -2.2F)
			.r("body", 6F, 0F, 0F).r("chest", 9F, 0F, 0F).r("head", -7F, 0F, 0F)
			.r("jaw", 15F, 0F, 0F)
			.r("left_arm", -60F, 0F, 4F).r("left_forearm", 26F, 0F, 0F)
			.r("staff", 111F, 0F, 0F)
			.r("right_arm", 10F, 0F, 10F).r("right_forearm", 0F, 0F, 0F)
			.legs(-35F, 30F, -5F, 18F, 5F, 0F);

	/** Spray: the thrust pose with the staff lower and the jaw wider. */
	static final GoreEyeDaoistPose SPRAY_POSE = THRUST_POSE
			.with(GoreEyeDaoistPose.pose()
					.r("staff", 119F, 0F, 0F).r("jaw", 30F, 0F, 0F));

	/** Upswing start — crouched low, staff down. */
	static final GoreEyeDaoistPose UP_LOW = GoreEyeDaoistPose.pose()
			.p("whole", 0F, -2.5F, 0F)
			.r("body", 10F, 0F, 0F).r("chest", 15F, 0F, 0F).r("head", -12F, 0F, 0F)
			.r("left_arm", -20F, 0F, 6F).r("left_forearm", 19F, 0F, 0F)
			.r("staff", 126F, 0F, 0F)
			.r("right_arm", 10F, 0F, 10F)
			.legs(-18F, 25F, -5F, -10F, 18F, -5F);

	/** Upswing finish — body extended, staff raised. */
	static final GoreEyeDaoistPose UP_HIGH = GoreEyeDaoistPose.pose()
			.p("whole", 0F, 1.5F, -1.0F)
			.r("body", -6F, 0F, 0F).r("chest", -9F, 0F, 0F).r("head", -7F, 0F, 0F)
			.r("jaw", 25F, 0F, 0F)
			.r("left_arm", -100F, 0F, 8F).r("left_forearm", 19F, 0F, 0F)
			.r("staff", 76F, 0F, 0F)
			.r("right_arm", -30F, 0F, 30F)
			.legs(-10F, 0F, 5F, 10F, 0F, 5F);

	/** Sweep wind-up — the body coils to one side. */
	static final GoreEyeDaoistPose SW_WIND = GoreEyeDaoistPose.pose()
			.p("whole", 0F, 0F, 0.5F)
			.r("body", 0F, -30F, 0F).r("chest", 0F, -25F, 0F).r("head", 0F, 40F, 0F)
			.r("left_arm", -25F, 0F, -35F).r("left_forearm", 14F, 0F, 0F)
			.r("staff", 96F, 0F, 0F)
			.r("right_arm", -20F, 0F, 20F)
			.with(WIDE);

	/** Sweep impact — the body flung around the other way. */
	static final GoreEyeDaoistPose SW_HIT = GoreEyeDaoistPose.pose()
			.p("whole", 0F, -1.0F, -1.0F)
			.r("body", 0F, 30F, 0F).r("chest", 0F, 35F, 0F).r("head", 0F, -45F, 0F)
			.r("jaw", 20F, 0F, 0F)
			.r("left_arm", -45F, 0F, 5F).r("left_forearm", 26F, 0F, 0F)
			.r("staff", 107F, 0F, 0F)
			.r("right_arm", 10F, 0F, 25F)
			.legs(-15F, 15F, 0F, 5F, 5F, 0F);

	/** Sweep follow-through, turned further round. */
	static final GoreEyeDaoistPose SW_FOLLOW = SW_HIT
			.with(GoreEyeDaoistPose.pose()
					.r("body", 0F, 40F, 0F).r("chest", 0F, 45F, 0F)
					.r("left_arm", -40F, 0F, 15F));

	// ---- darts and leaps -----------------------------------------------------

	/** Arms raised high, hump swollen. */
	static final GoreEyeDaoistPose DARTS_UP = GoreEyeDaoistPose.pose()
			.p("whole", 0F, 1.0F, 0F)
			.r("body", -10F, 0F, 0F).r("chest", -15F, 0F, 0F).r("head", -7F, 0F, 0F)
			.r("jaw", 25F, 0F, 0F)
			.r("left_arm", -110F, 0F, 10F).r("left_forearm", 29F, 0F, 0F)
			.r("staff", 106F, 0F, 0F)
			.r("right_arm", -125F, 0F, -25F).r("right_forearm", 13F, 0F, 0F)
			.s("hump", 1.06F, 1.06F, 1.06F)
			.with(WIDE);

	/** Pump — the hump heaves. */
	static final GoreEyeDaoistPose DARTS_PUMP = DARTS_UP
			.with(GoreEyeDaoistPose.pose()
					.s("hump", 1.13F, 1.10F, 1.13F).r("jaw", 10F, 0F, 0F)
					.p("whole", 0F, 0.5F, 0F));

	/** Brief squat between leaps. */
	static final GoreEyeDaoistPose GATHER = DARTS_UP
			.with(GoreEyeDaoistPose.pose()
					.p("whole", 0F, -3.0F, 0F)
					.r("body", 0F, 0F, 0F).r("chest", -5F, 0F, 0F)
					.legs(-20F, 30F, -5F, -20F, 30F, -5F));

	/** Airborne, left leg tucked higher. */
	static final GoreEyeDaoistPose AIR = DARTS_UP
			.with(GoreEyeDaoistPose.pose()
					.p("whole", 0F, 2.0F, 0F)
					.legs(-55F, 75F, -15F, -20F, 60F, -10F)
					.r("body", -14F, 0F, 8F).r("jaw", 35F, 0F, 0F));

	/** Airborne, right leg tucked higher. */
	static final GoreEyeDaoistPose AIR_B = DARTS_UP
			.with(GoreEyeDaoistPose.pose()
					.p("whole", 0F, 2.0F, 0F)
					.legs(-20F, 60F, -10F, -55F, 75F, -15F)
					.r("body", -14F, 0F, -8F).r("jaw", 35F, 0F, 0F));

	/** Stomp landing, body turned one way. */
	static final GoreEyeDaoistPose STOMP = DARTS_UP
			.with(GoreEyeDaoistPose.pose()
					.p("whole", 0F, -2.0F, 0F)
					.r("chest", -10F, 0F, 0F)
					.legs(-30F, 15F, 10F, 5F, 25F, -5F)
					.r("body", 0F, 15F, 0F)
					.s("hump", 1.10F, 1.08F, 1.10F));

	/** Stomp landing, mirrored. */
	static final GoreEyeDaoistPose STOMP_B = DARTS_UP
			.with(GoreEyeDaoistPose.pose()
					.p("whole", 0F, -2.0F, 0F)
					.r("chest", -10F, 0F, 0F)
					.legs(5F, 25F, -5F, -30F, 15F, 10F)
					.r("body", 0F, -15F, 0F)
					.s("hump", 1.10F, 1.08F, 1.10F));

	// ---- the ball throw ------------------------------------------------------

	/** Wind-up: body coiled back. */
	static final GoreEyeDaoistPose BALL_BACK = GoreEyeDaoistPose.pose()
			.p("whole", 0F, 0F, 1.0F)
			.r("body", -4F, -20F, 0F).r("chest", -6F, -15F, 0F).r("head", 0F, 30F, 0F)
			.r("left_arm", -95F, 0F, 0F).r("left_forearm", 54F, 0F, 0F)
			.r("staff", -19F, 0F, 0F)
			.r("right_arm", -30F, 0F, 15F)
			.with(WIDE);

	/** The throw, lunging forward. */
	static final GoreEyeDaoistPose BALL_THROW = GoreEyeDaoistPose.pose()
			.p("whole", 0F, -1.0F, -1.5F)
			.r("body", 8F, 15F, 0F).r("chest", 12F, 15F, 0F).r("head", -10F, -25F, 0F)
			.r("jaw", 20F, 0F, 0F)
			.r("left_arm", -60F, 0F, 5F).r("left_forearm", 24F, 0F, 0F)
			.r("staff", 96F, 0F, 0F)
			.r("right_arm", 15F, 0F, 15F)
			.legs(-25F, 20F, 0F, 10F, 5F, 0F);

	// ================================================================
	//  kneel, burst, spent
	// ================================================================

	/** Kneeling, arms spread. */
	static final GoreEyeDaoistPose KNEEL = GoreEyeDaoistPose.pose()
			.p("whole", 0F, -6.0F, 0F)
			.r("body", -6F, 0F, 0F).r("chest", -9F, 0F, 0F).r("head", -27F, 0F, 0F)
			.r("jaw", 30F, 0F, 0F)
			.r("left_arm", -1F, 0F, -35F).r("left_forearm", 24F, 0F, 0F)
			.r("staff", -9F, 0F, 0F)
			.r("right_arm", -10F, 0F, 60F).r("right_forearm", 0F, 0F, 0F)
			.legs(11F, 61F, 17F, 11F, 61F, 17F);

	/** The burst: head thrown back, hump swollen to its largest. */
	static final GoreEyeDaoistPose BURST_POSE = KNEEL
			.with(GoreEyeDaoistPose.pose()
					.p("whole", 0F, -5.0F, 0.5F)
					.r("body", -12F, 0F, 0F).r("chest", -15F, 0F, 0F).r("head", -35F, 0F, 0F)
					.r("jaw", 40F, 0F, 0F)
					.r("left_arm", -20F, 0F, -70F)
					.r("right_arm", -20F, 0F, 85F)
					.s("hump", 1.38F, 1.34F, 1.38F));

	/** Spent kneel: slumped, hump shrunk. */
	static final GoreEyeDaoistPose SPENT_POSE = KNEEL
			.with(GoreEyeDaoistPose.pose()
					.p("whole", 0F, -6.5F, 0F)
					.r("body", 15F, 0F, 0F).r("chest", 20F, 0F, 0F).r("head", 18F, 0F, 0F)
					.r("jaw", 15F, 0F, 0F)
					.r("left_arm", 0F, 0F, -5F).r("left_forearm", 10F, 0F, 0F)
					.r("staff", -25F, 0F, 0F)
					.r("right_arm", 30F, 0F, 5F)
					.s("hump", 0.94F, 0.92F, 0.94F));

	/** Spent breath in. */
	static final GoreEyeDaoistPose SPENT_IN = SPENT_POSE
			.with(GoreEyeDaoistPose.pose()
					.r("chest", 15F, 0F, 0F).r("head", 22F, 0F, 0F)
					.r("jaw", 25F, 0F, 0F)
					.s("hump", 0.97F, 0.95F, 0.97F));

	// ---- hit reaction --------------------------------------------------------

	/** A hit recoil: snapped back. */
	static final GoreEyeDaoistPose FLINCH = GoreEyeDaoistPose.pose()
			.p("whole", 0F, 0F, 1.5F)
			.r("body", -12F, 0F, 0F).r("chest", -10F, 0F, 0F).r("head", -15F, 0F, 0F)
			.r("jaw", 25F, 0F, 0F)
			.r("left_arm", -10F, 0F, -20F)
			.r("right_arm", -30F, 0F, 35F)
			.legs(10F, 10F, 0F, -15F, 15F, 0F);

	/**
	 * Second frame of the hit recoil: `FLINCH` with only the entries given here replaced, pulling
	 * the whole model back by 1.0 instead of 1.5, adding a yaw that grows from body (8) through
	 * chest (10) to head (12), and closing the jaw from 25 to 10.
	 */
	static final GoreEyeDaoistPose FLINCH_B = FLINCH
			.with(GoreEyeDaoistPose.pose()
					.p("whole", 0F, 0F, 1.0F)
					.r("body", -6F, 8F, 0F).r("chest", -4F, 10F, 0F).r("head", -6F, 12F, 0F)
					.r("jaw", 10F, 0F, 0F));

	// ================================================================
	//  the idle breath
	// ================================================================

	static final GoreEyeDaoistPose BREATH = GoreEyeDaoistPose.pose()
			.p("whole", 0F, 0.4F, 0F)
			.r("chest", -3F, 0F, 0F).r("head", 3F, 0F, 0F).r("jaw", 7F, 0F, 0F)
			.r("right_arm", -3F, 0F, 2F)
			.s("hump", 1.03F, 1.04F, 1.03F);

	// ================================================================
	//  locomotion loop
	// ================================================================

	static final AnimationDefinition WALK =
			GoreEyeDaoistPose.clip(20F, true, 0, GoreEyeDaoistPose.pose()
							.legs(-22F, 8F, 4F, 18F, 18F, -6F)
							.r("body", 0F, 6F, 2F).r("right_arm", 18F, 0F, 0F)
							.r("head", 0F, -5F, 0F), 5,
					GoreEyeDaoistPose.pose()
							.p("whole", 0F, 1.6F, 0F)
							.legs(-10F, 0F, 0F, 0F, 40F, -12F)
							.r("chest", -4F, 0F, 0F).s("hump", 0.98F, 1.04F, 0.98F), 10,
					GoreEyeDaoistPose.pose()
							.legs(18F, 18F, -6F, -22F, 8F, 4F)
							.r("body", 0F, -6F, -2F).r("right_arm", -18F, 0F, 0F)
							.r("head", 0F, 5F, 0F), 15,
					GoreEyeDaoistPose.pose()
							.p("whole", 0F, 1.6F, 0F)
							.legs(0F, 40F, -12F, -10F, 0F, 0F)
							.r("chest", -4F, 0F, 0F).s("hump", 0.98F, 1.04F, 0.98F), 20,
					GoreEyeDaoistPose.pose()
							.legs(-22F, 8F, 4F, 18F, 18F, -6F)
							.r("body", 0F, 6F, 2F).r("right_arm", 18F, 0F, 0F)
							.r("head", 0F, -5F, 0F));

	/**
	 * Looping idle of length 60 that rises into `BREATH` at 30 and settles back to `STAND` at 60;
	 * because the first and last keyframes are the same pose, the wrap from 60 back to 0 has no
	 * jump, just as `WALK` opens and closes on the same leg pose.
	 */
	static final AnimationDefinition IDLE_CLIP =
			GoreEyeDaoistPose.clip(60F, true, 0, STAND,
					30, BREATH,
					60, STAND);

	// ================================================================
	//  action clips, indexed by action id
	// ================================================================

	private static final AnimationDefinition[] CLIPS =
			new AnimationDefinition[15];

	static {
		// Action 0 reuses the looping idle clip; every other slot below is built with the loop
		// flag false, so those clips play once.
		CLIPS[0] = IDLE_CLIP;

		// Staff slam: the arms start partway up at 6 (left arm -60 instead of the raise's -100),
		// tremble through opposite shakes at 10 and 13, and reach the peak at 16. The drop to
		// `SLAMMED` takes only two units, so the staff swings from 72 to 141 in that span, while
		// the raise itself took ten. The deeper `SLAMMED_LOW` follows at 24, then recovery and
		// stand.
		CLIPS[1] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[1], false, 0, STAND,
				6, RAISE
						.with(GoreEyeDaoistPose.pose().r("left_arm", -60F, 0F, 8F)
								.r("right_arm", -70F, 0F, -18F).r("jaw", 10F, 0F, 0F)),
				10, RAISE.shake(4F),
				13, RAISE.shake(-4F),
				16, RAISE_PEAK,
				18, SLAMMED,
				24, SLAMMED_LOW,
				34, RECOVER,
				46, STAND);

		// Slam followed by a chant: `SLAMMED` is keyed at both 18 and 22 so the pose holds still
		// on impact. The body then rises into `CHANT`, trembles with shakes of 4 and -4 at 34 and
		// 40, settles on plain `CHANT` at 45, and returns to `STAND` at 50.
		CLIPS[2] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[2], false, 0, STAND,
				4, RAISE
						.with(GoreEyeDaoistPose.pose().r("left_arm", -70F, 0F, 8F)
								.r("right_arm", -80F, 0F, -18F)),
				8, RAISE.shake(5F),
				12, RAISE.shake(-5F),
				16, RAISE_PEAK,
				18, SLAMMED,
				22, SLAMMED,
				28, CHANT,
				34, CHANT.shake(4F),
				40, CHANT.shake(-4F),
				45, CHANT,
				50, STAND);

		// Thrust and spray: `PULL` at 8 is deepened at 12 by drawing the whole model back to 1.8
		// and the left arm to 75. The thrust lands at 14 and the spray at 17. The staff then eases
		// from 119 to 114 by 22 before recovery at 30 and stand at 38.
		CLIPS[3] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[3], false, 0, STAND,
				8, PULL,
				12, PULL.with(GoreEyeDaoistPose.pose().p("whole", 0F, -0.5F, 1.8F)
						.r("left_arm", 75F, 0F, 6F)),
				14, THRUST_POSE,
				17, SPRAY_POSE,
				22, SPRAY_POSE.with(GoreEyeDaoistPose.pose().r("staff", 114F, 0F, 0F)),
				30, RECOVER,
				38, STAND);

		// Upswing: the crouch at 5 sinks further by 8 (whole y -3.0, staff 132), then flips to
		// `UP_HIGH` in two units. The staff is tipped on from 76 to 70 at 15 before the clip
		// returns to `STAND` at 26.
		CLIPS[4] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[4], false, 0, STAND,
				5, UP_LOW,
				8, UP_LOW.with(GoreEyeDaoistPose.pose().p("whole", 0F, -3.0F, 0.5F)
						.r("staff", 132F, 0F, 0F)),
				10, UP_HIGH,
				15, UP_HIGH.with(GoreEyeDaoistPose.pose().r("staff", 70F, 0F, 0F)),
				26, STAND);

		// Sweep: the wind-up at 8 coils further by 11, with body yaw going from -30 to -36.
		// `SW_HIT` at 13 swings the body yaw to 30, a change of 66 degrees in two units. The
		// follow-through turns it on to 40 at 17, and the clip eases back to `STAND` at 30.
		CLIPS[5] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[5], false, 0, STAND,
				8, SW_WIND,
				11, SW_WIND.with(GoreEyeDaoistPose.pose()
						.r("body", 0F, -36F, 0F).r("chest", 0F, -30F, 0F)),
				13, SW_HIT,
				17, SW_FOLLOW,
				30, STAND);

		// Second thrust that opens on the sweep follow-through pose rather than `STAND`, draws
		// back and deepens by 9. It then holds `THRUST_POSE` from 11 to 15 before returning to
		// `STAND` at 26.
		CLIPS[6] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[6], false, 0, SW_FOLLOW,
				6, PULL,
				9, PULL.with(GoreEyeDaoistPose.pose().p("whole", 0F, -0.5F, 1.8F)),
				11, THRUST_POSE,
				15, THRUST_POSE,
				26, STAND);

		// Darts: a shaking wind-up, then alternating raise and pump keyframes.
		CLIPS[7] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[7], false, 0, STAND,
				6, DARTS_UP.with(GoreEyeDaoistPose.pose().r("left_arm", -70F, 0F, 10F)
						.r("right_arm", -80F, 0F, -25F)),
				9, DARTS_UP.shake(5F),
				12, DARTS_UP.shake(-5F),
				15, DARTS_UP,
				17, DARTS_PUMP,
				19, DARTS_UP,
				20, DARTS_PUMP,
				22, DARTS_UP,
				23, DARTS_PUMP,
				25, DARTS_UP,
				26, DARTS_PUMP,
				28, DARTS_UP,
				29, DARTS_PUMP,
				31, DARTS_UP,
				32, DARTS_PUMP,
				36, DARTS_UP.shake(3F),
				46, STAND);

		// Leaps: squat, airborne, land on a stomp, three times over, ending raised.
		CLIPS[8] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[8], false, 0, STAND,
				4, DARTS_UP.shake(4F),
				6, GATHER,
				9, AIR,
				15, AIR_B,
				18, GATHER,
				21, STOMP,
				24, GATHER,
				27, AIR_B,
				33, AIR,
				36, GATHER,
				39, STOMP_B,
				42, GATHER,
				45, AIR,
				51, AIR_B,
				54, GATHER,
				58, STOMP,
				64, RAISE);

		// Starts from the raised pose the previous clip ends on and slams again.
		CLIPS[9] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[9], false, 0, RAISE,
				4, RAISE.shake(4F),
				8, RAISE_PEAK,
				10, SLAMMED,
				16, SLAMMED_LOW,
				26, RECOVER,
				34, STAND);

		// Ball throw: the wind-up at 8 coils further at 11, with the staff at -30 and body yaw at
		// -26. The lunge to `BALL_THROW` takes two units and is held from 13 to 18, and the clip
		// returns to `STAND` at 30.
		CLIPS[10] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[10], false, 0, STAND,
				8, BALL_BACK,
				11, BALL_BACK.with(GoreEyeDaoistPose.pose()
						.r("staff", -30F, 0F, 0F).r("body", -4F, -26F, 0F)),
				13, BALL_THROW,
				18, BALL_THROW,
				30, STAND);

		// Kneel and build up: the hump swells step by step while the body shakes.
		CLIPS[11] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[11], false, 0, STAND,
				8, KNEEL,
				20, KNEEL.with(GoreEyeDaoistPose.pose().s("hump", 1.08F, 1.08F, 1.08F)),
				30, KNEEL.with(GoreEyeDaoistPose.pose().s("hump", 1.13F, 1.12F, 1.13F)).shake(3F),
				40, KNEEL.with(GoreEyeDaoistPose.pose().s("hump", 1.18F, 1.16F, 1.18F)).shake(-3F),
				48, KNEEL.with(GoreEyeDaoistPose.pose().s("hump", 1.24F, 1.22F, 1.24F)).shake(4F),
				54, KNEEL.with(GoreEyeDaoistPose.pose().s("hump", 1.28F, 1.26F, 1.28F)).shake(-4F),
				60, KNEEL.with(GoreEyeDaoistPose.pose().s("hump", 1.3F, 1.28F, 1.3F)));

		// The burst: from the fully swollen kneel, bloom out, then collapse spent.
		CLIPS[12] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[12], false, 0, KNEEL
						.with(GoreEyeDaoistPose.pose().s("hump", 1.30F, 1.28F, 1.30F)),
				2, BURST_POSE,
				6, BURST_POSE.with(GoreEyeDaoistPose.pose().s("hump", 0.95F, 0.93F, 0.95F)),
				16, SPENT_POSE);

		// Spent breathing: it opens on `SPENT_POSE`, the pose clip 12 ends on, so the two join
		// without a jump when played one after the other. It alternates with `SPENT_IN` at 9-unit
		// steps (0, 9, 18, 27), settles at 34, and stands up by 44.
		CLIPS[13] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[13], false, 0, SPENT_POSE,
				9, SPENT_IN,
				18, SPENT_POSE,
				27, SPENT_IN,
				34, SPENT_POSE,
				44, STAND);

		// Hit reaction: it snaps into `FLINCH` within 3 units, shifts to the twisted `FLINCH_B` at
		// 10, and returns to `STAND` at 18.
		CLIPS[14] = GoreEyeDaoistPose.clip(GoreEyeDaoistEntity.LENGTH[14], false, 0, STAND,
				3, FLINCH,
				10, FLINCH_B,
				18, STAND);
	}

	/**
	 * Returns the clip stored for the action id, or null for any id below 0 or at least
	 * `CLIPS.length` (15), so callers must handle null. Every slot from 0 to 14 is assigned in the
	 * static block, so any in-range id gives a built clip. For example, 14 gives the hit reaction
	 * and 15 gives null.
	 */
	static AnimationDefinition forAction(int action) {
		return (action >= 0 && action < CLIPS.length)
				? CLIPS[action] : null;
	}

	/**
	 * The private constructor keeps the class from being instantiated; it is used only through its
	 * static poses, clips and `forAction`.
	 */
	private GoreEyeDaoistAnimations() {
	}
}
