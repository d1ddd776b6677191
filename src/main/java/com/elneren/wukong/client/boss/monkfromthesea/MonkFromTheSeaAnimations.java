/*
 * Defines the boss's named poses as static constants and sequences them into clips. Each pose
 * either starts from a fresh MonkFromTheSeaPose.pose() or is layered over an earlier one with
 * with(). MonkFromTheSeaPose.clip turns a sequence into an AnimationDefinition: it takes a length,
 * a loop flag, then alternating key times and poses. The looping idle and walk cycles are plain
 * fields. The static initializer fills CLIPS with one clip per action index, taking most lengths
 * from MonkFromTheSeaEntity.LENGTH, and forAction looks a clip up by action number. Static fields
 * initialise in textual order, so a pose can only build on poses declared above it.
 */
package com.elneren.wukong.client.boss.monkfromthesea;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Every clip the Monk from the Sea plays, built by composing the small named
 * poses.
 */
final class MonkFromTheSeaAnimations {
	/** The upright, calm default. */
	static final MonkFromTheSeaPose STAND = MonkFromTheSeaPose.pose();

	/** The stance everything else offsets: feet set a good horse-stance apart. */
	static final MonkFromTheSeaPose WIDE = MonkFromTheSeaPose.pose()
			.legs(-25.0F, 40.0F, -15.0F, -25.0F, 40.0F, -15.0F)
			.a("right_thigh", -25.0F, 0.0F, 12.0F)
			.a("left_thigh", -25.0F, 0.0F, -12.0F)
			.p("whole", 0.0F, -2.5F, 0.0F);

	/**
	 * A deeper squat than WIDE, with all six leg values more bent and the whole body lowered 5.9
	 * rather than 2.5. PRESS builds on it, and clip 6 uses it with arms added.
	 */
	static final MonkFromTheSeaPose CROUCH = MonkFromTheSeaPose.pose()
			.legs(-40.0F, 70.0F, -30.0F, -40.0F, 70.0F, -30.0F)
			.p("whole", 0.0F, -5.9F, 0.0F);

	/** Coiling up: the body turns away and the right arm winds back. */
	static final MonkFromTheSeaPose TWIST = MonkFromTheSeaPose.pose().with(WIDE)
			.p("whole", 0.0F, -2.5F, 1.0F)
			.a("body", 8.0F, 40.0F, 0.0F).a("chest", 16.0F, 20.0F, 0.0F)
			.a("head", -16.0F, -55.0F, 0.0F)
			.a("right_arm", 25.0F, 0.0F, 25.0F).a("right_forearm", -40.0F)
			.a("left_arm", -50.0F, 0.0F, -15.0F).a("left_forearm", -50.0F);

	/** The twist carried further. */
	static final MonkFromTheSeaPose TWIST_MORE = MonkFromTheSeaAnimations.TWIST.with(MonkFromTheSeaPose.pose()
			.a("body", 8.0F, 55.0F, 0.0F).a("chest", 16.0F, 25.0F, 0.0F)
			.a("head", -16.0F, -72.0F, 0.0F));

	/** The lash itself: snapping forward, body whipping through, arm out. */
	static final MonkFromTheSeaPose LASH = MonkFromTheSeaPose.pose()
			.legs(-45.0F, 50.0F, -10.0F, 15.0F, 25.0F, -30.0F)
			.p("whole", 0.0F, -3.5F, -2.0F)
			.a("body", 12.0F, -15.0F, 0.0F).a("chest", 26.0F, -10.0F, 0.0F)
			.a("head", -30.0F, 15.0F, 0.0F)
			.a("right_arm", -60.0F, -10.0F, 10.0F).a("right_forearm", -20.0F)
			.a("left_arm", 20.0F, 0.0F, -20.0F).a("left_forearm", -30.0F);

	/** Set for the spin: arms braced out wide. */
	static final MonkFromTheSeaPose SPIN_SET = MonkFromTheSeaPose.pose().with(WIDE)
			.p("whole", 0.0F, -4.0F, 0.0F)
			.a("body", 15.0F).a("chest", 18.0F).a("head", -30.0F)
			.a("right_arm", -30.0F, 0.0F, 70.0F).a("right_forearm", -15.0F)
			.a("left_arm", -30.0F, 0.0F, -70.0F).a("left_forearm", -15.0F);

	/** Dropping low to gather. */
	static final MonkFromTheSeaPose GATHER = MonkFromTheSeaPose.pose()
			.legs(-60.0F, 100.0F, -40.0F, -60.0F, 100.0F, -40.0F)
			.p("whole", 0.0F, -12.0F, 0.0F)
			.a("body", 30.0F).a("chest", 20.0F).a("head", -40.0F)
			.a("right_arm", 40.0F, 0.0F, 25.0F).a("right_forearm", -30.0F)
			.a("left_arm", 40.0F, 0.0F, -25.0F).a("left_forearm", -30.0F);

	/** The spring, arms thrown up. */
	static final MonkFromTheSeaPose JUMP = MonkFromTheSeaPose.pose()
			.legs(-10.0F, 10.0F, 20.0F, -5.0F, 10.0F, 25.0F)
			.p("whole", 0.0F, 2.0F, 0.0F)
			.a("body", 0.0F).a("chest", 6.0F)
			.a("right_arm", -150.0F, 0.0F, 30.0F).a("right_forearm", -20.0F)
			.a("left_arm", -150.0F, 0.0F, -30.0F).a("left_forearm", -20.0F);

	/** The apex of the jump, legs tucked. */
	static final MonkFromTheSeaPose AIR = MonkFromTheSeaAnimations.JUMP.with(MonkFromTheSeaPose.pose()
			.legs(-70.0F, 100.0F, -10.0F, -60.0F, 90.0F, -10.0F)
			.a("body", 10.0F).a("chest", 16.0F).a("head", -20.0F));

	/**
	 * The descent from the jump. Unlike AIR it starts from a fresh pose rather than from JUMP. It
	 * sets no whole offset, and clip 4 holds it from key 12 to key 14.
	 */
	static final MonkFromTheSeaPose AIR_DOWN = MonkFromTheSeaPose.pose()
			.legs(-20.0F, 30.0F, 0.0F, -10.0F, 20.0F, 0.0F)
			.a("body", 14.0F).a("chest", 18.0F).a("head", -30.0F)
			.a("right_arm", -90.0F, 0.0F, 40.0F).a("right_forearm", -15.0F)
			.a("left_arm", -90.0F, 0.0F, -40.0F).a("left_forearm", -15.0F);

	/** Impact and the slam down: the body drops and the strike lands. */
	static final MonkFromTheSeaPose LAND = MonkFromTheSeaPose.pose()
			.legs(-70.0F, 110.0F, -40.0F, -40.0F, 90.0F, -50.0F)
			.p("whole", 0.0F, -14.5F, -1.0F)
			.a("body", 35.0F).a("chest", 25.0F).a("head", -45.0F)
			.a("right_arm", -50.0F, 0.0F, 30.0F).a("right_forearm", -10.0F)
			.a("left_arm", -50.0F, 0.0F, -30.0F).a("left_forearm", -10.0F)
			.a("right_fingers", -5.0F).a("left_fingers", -5.0F);

	/** Arms raised overhead. */
	static final MonkFromTheSeaPose LIFTED = MonkFromTheSeaPose.pose()
			.legs(-5.0F, 10.0F, 30.0F, -5.0F, 10.0F, 30.0F)
			.a("body", -5.0F).a("chest", 0.0F).a("head", -8.0F)
			.a("right_arm", -165.0F, 0.0F, 25.0F).a("right_forearm", -15.0F)
			.a("left_arm", -165.0F, 0.0F, -25.0F).a("left_forearm", -15.0F);

	/** Coming down out of the lifted pose. */
	static final MonkFromTheSeaPose DROP = MonkFromTheSeaPose.pose()
			.legs(-50.0F, 80.0F, -20.0F, -50.0F, 80.0F, -20.0F)
			.a("body", 20.0F).a("chest", 18.0F).a("head", -30.0F)
			.a("right_arm", -60.0F, 0.0F, 40.0F).a("right_forearm", -10.0F)
			.a("left_arm", -60.0F, 0.0F, -40.0F).a("left_forearm", -10.0F);

	/** Bracing to grab: arms reaching forward, body low. */
	static final MonkFromTheSeaPose GRAB = MonkFromTheSeaPose.pose().with(WIDE)
			.p("whole", 0.0F, -5.0F, 0.0F)
			.a("body", 35.0F).a("chest", 30.0F).a("head", -45.0F)
			.a("right_arm", -70.0F, 0.0F, 15.0F).a("right_forearm", -10.0F)
			.a("left_arm", -70.0F, 0.0F, -15.0F).a("left_forearm", -10.0F);

	/** Hoisting both arms overhead. */
	static final MonkFromTheSeaPose HOLD_UP = MonkFromTheSeaPose.pose().with(WIDE)
			.a("body", 0.0F).a("chest", 2.0F).a("head", -8.0F)
			.a("right_arm", -170.0F, 0.0F, 20.0F).a("right_forearm", -25.0F)
			.a("left_arm", -170.0F, 0.0F, -20.0F).a("left_forearm", -25.0F);

	/** Winding the throw back overhead. */
	static final MonkFromTheSeaPose HURL_WIND = MonkFromTheSeaAnimations.HOLD_UP.with(MonkFromTheSeaPose.pose()
			.p("whole", 0.0F, -2.0F, 2.0F)
			.a("body", -15.0F).a("chest", -10.0F)
			.a("right_arm", -200.0F, 0.0F, 15.0F).a("left_arm", -200.0F, 0.0F, -15.0F));

	/** Hurling it away and stepping in behind the throw. */
	static final MonkFromTheSeaPose HURL = MonkFromTheSeaPose.pose()
			.legs(-45.0F, 50.0F, -10.0F, 15.0F, 25.0F, -30.0F)
			.p("whole", 0.0F, -3.5F, -3.0F)
			.a("body", 30.0F).a("chest", 25.0F).a("head", -36.0F)
			.a("right_arm", -60.0F, 0.0F, 15.0F).a("right_forearm", -5.0F)
			.a("left_arm", -60.0F, 0.0F, -15.0F).a("left_forearm", -5.0F);

	/** Winding up the right claw. */
	static final MonkFromTheSeaPose CLAW_R_WIND = MonkFromTheSeaPose.pose().with(WIDE)
			.p("whole", 0.0F, -2.5F, 1.0F)
			.a("body", 6.0F, 25.0F, 0.0F).a("head", -14.0F, -25.0F, 0.0F)
			.a("right_arm", -120.0F, 40.0F, 40.0F).a("right_forearm", -60.0F)
			.a("right_fingers", -10.0F);

	/** The side sweep across and past centre. */
	static final MonkFromTheSeaPose CLAW_R = MonkFromTheSeaPose.pose()
			.legs(-40.0F, 45.0F, -5.0F, 10.0F, 25.0F, -25.0F)
			.p("whole", 0.0F, -3.0F, -1.5F)
			.a("body", 10.0F, -25.0F, 0.0F).a("chest", 20.0F, -8.0F, 0.0F)
			.a("head", -24.0F, 22.0F, 0.0F)
			.a("right_arm", -80.0F, -45.0F, 0.0F).a("right_forearm", -10.0F)
			.a("right_fingers", -10.0F);

	/**
	 * Mirror of CLAW_R_WIND: the yaw and roll signs are flipped and the left arm, forearm and
	 * fingers take the right-side values.
	 */
	static final MonkFromTheSeaPose CLAW_L_WIND = MonkFromTheSeaPose.pose().with(WIDE)
			.p("whole", 0.0F, -2.5F, 1.0F)
			.a("body", 6.0F, -25.0F, 0.0F).a("head", -14.0F, 25.0F, 0.0F)
			.a("left_arm", -120.0F, -40.0F, -40.0F).a("left_forearm", -60.0F)
			.a("left_fingers", -10.0F);

	/**
	 * Mirror of CLAW_R: the two groups of three leg values are swapped, the yaw signs are flipped,
	 * and the left limbs swing instead of the right.
	 */
	static final MonkFromTheSeaPose CLAW_L = MonkFromTheSeaPose.pose()
			.legs(10.0F, 25.0F, -25.0F, -40.0F, 45.0F, -5.0F)
			.p("whole", 0.0F, -3.0F, -1.5F)
			.a("body", 10.0F, 25.0F, 0.0F).a("chest", 20.0F, 8.0F, 0.0F)
			.a("head", -24.0F, -22.0F, 0.0F)
			.a("left_arm", -80.0F, 45.0F, 0.0F).a("left_forearm", -10.0F)
			.a("left_fingers", -10.0F);

	/** Both hands winding up. */
	static final MonkFromTheSeaPose FLICK_WIND = MonkFromTheSeaPose.pose().with(WIDE)
			.p("whole", 0.0F, -2.0F, 1.5F)
			.a("body", -5.0F).a("chest", 2.0F).a("head", -6.0F)
			.a("right_arm", -40.0F, 0.0F, 50.0F)
			.a("left_arm", -40.0F, 0.0F, -50.0F);

	/**
	 * The release after FLICK_WIND. It shares LASH's leg values and both arms swing forward to a
	 * positive 30, set symmetrically through opposite roll signs.
	 */
	static final MonkFromTheSeaPose FLICK = MonkFromTheSeaPose.pose()
			.legs(-45.0F, 50.0F, -10.0F, 15.0F, 25.0F, -30.0F)
			.p("whole", 0.0F, -3.5F, -2.0F)
			.a("body", 25.0F).a("chest", 28.0F).a("head", -36.0F)
			.a("right_arm", 30.0F, 0.0F, 30.0F)
			.a("left_arm", 30.0F, 0.0F, -30.0F);

	/** Arms thrown wide. */
	static final MonkFromTheSeaPose SPREAD = MonkFromTheSeaPose.pose().with(WIDE)
			.a("body", 0.0F).a("chest", 5.0F).a("head", -25.0F)
			.a("right_arm", -60.0F, 0.0F, 75.0F).a("right_forearm", -10.0F)
			.a("left_arm", -60.0F, 0.0F, -75.0F).a("left_forearm", -10.0F)
			.a("right_fingers", -5.0F).a("left_fingers", -5.0F);

	/**
	 * A pose built on CROUCH, so it keeps CROUCH's leg bend and its 5.9 drop, with the torso
	 * pitched forward and both forearms bent in.
	 */
	static final MonkFromTheSeaPose PRESS = MonkFromTheSeaPose.pose().with(CROUCH)
			.a("body", 20.0F).a("chest", 22.0F).a("head", -35.0F)
			.a("right_arm", -40.0F, 0.0F, 50.0F).a("right_forearm", -40.0F)
			.a("left_arm", -40.0F, 0.0F, -50.0F).a("left_forearm", -40.0F);

	/**
	 * Right-hand throw wind-up: the body turns one way and the head the opposite way, and the
	 * right forearm folds to -90.
	 */
	static final MonkFromTheSeaPose THROW_R_WIND = MonkFromTheSeaPose.pose().with(WIDE)
			.a("body", 4.0F, 30.0F, 0.0F).a("head", -14.0F, -30.0F, 0.0F)
			.a("right_arm", 40.0F, 0.0F, 30.0F).a("right_forearm", -90.0F);

	/**
	 * The right throw's release. Its leg values match CLAW_R's, and the right arm ends far forward
	 * at -110.
	 */
	static final MonkFromTheSeaPose THROW_R = MonkFromTheSeaPose.pose()
			.legs(-40.0F, 45.0F, -5.0F, 10.0F, 25.0F, -25.0F)
			.p("whole", 0.0F, -3.0F, -1.0F)
			.a("body", 10.0F, -20.0F, 0.0F).a("chest", 20.0F, -6.0F, 0.0F)
			.a("head", -24.0F, 20.0F, 0.0F)
			.a("right_arm", -110.0F, -10.0F, 10.0F).a("right_forearm", -10.0F);

	/**
	 * Mirror of THROW_R_WIND for the left hand, with the yaw and roll signs flipped.
	 */
	static final MonkFromTheSeaPose THROW_L_WIND = MonkFromTheSeaPose.pose().with(WIDE)
			.a("body", 4.0F, -30.0F, 0.0F).a("head", -14.0F, 30.0F, 0.0F)
			.a("left_arm", 40.0F, 0.0F, -30.0F).a("left_forearm", -90.0F);

	/**
	 * Mirror of THROW_R, with the two leg triples swapped and the yaw signs flipped.
	 */
	static final MonkFromTheSeaPose THROW_L = MonkFromTheSeaPose.pose()
			.legs(10.0F, 25.0F, -25.0F, -40.0F, 45.0F, -5.0F)
			.p("whole", 0.0F, -3.0F, -1.0F)
			.a("body", 10.0F, 20.0F, 0.0F).a("chest", 20.0F, 6.0F, 0.0F)
			.a("head", -24.0F, -20.0F, 0.0F)
			.a("left_arm", -110.0F, 10.0F, -10.0F).a("left_forearm", -10.0F);

	/** Hunched and flinching. */
	static final MonkFromTheSeaPose FLINCH = MonkFromTheSeaPose.pose()
			.p("whole", 0.0F, 0.5F, 3.0F)
			.a("body", -20.0F).a("chest", 2.0F).a("head", -2.0F)
			.a("right_arm", -60.0F, 0.0F, 55.0F)
			.a("left_arm", -60.0F, 0.0F, -55.0F)
			.legs(5.0F, 15.0F, -10.0F, -25.0F, 35.0F, -5.0F);

	/** The same hunch, recoiling a second time. */
	static final MonkFromTheSeaPose FLINCH_B = MonkFromTheSeaAnimations.FLINCH.with(MonkFromTheSeaPose.pose()
			.p("whole", 0.0F, 0.0F, 2.0F)
			.a("body", -8.0F).a("chest", 8.0F).a("head", -10.0F));

	// --- the idle and walk cycles ------------------------------------------

	/** A long, slow held stance between actions, with a calm full-body breath. */
	static final AnimationDefinition IDLE_CLIP = MonkFromTheSeaPose.clip(60.0F, true, 0,
			STAND,
			30, MonkFromTheSeaPose.pose()
					.p("whole", 0.0F, 0.6F, 0.0F)
					.r("chest", -2.5F, 0.0F, 0.0F).r("head", 2.5F, 0.0F, 0.0F)
					.r("right_arm", -3.0F, 0.0F, 1.0F).r("left_arm", -3.0F, 0.0F, -1.0F)
					.r("right_fingers", 6.0F, 0.0F, 0.0F).r("left_fingers", 6.0F, 0.0F, 0.0F),
			60, STAND);

	/** A long cycle with the legs driven from the hip. */
	static final AnimationDefinition WALK = MonkFromTheSeaPose.clip(32.0F, true, 0,
			MonkFromTheSeaPose.pose().legs(-35.0F, 25.0F, 5.0F, 15.0F, 35.0F, -15.0F)
					.r("body", 0.0F, 6.0F, 2.0F).r("right_arm", 12.0F, 0.0F, 0.0F)
					.r("left_arm", -12.0F, 0.0F, 0.0F),
			8, MonkFromTheSeaPose.pose().p("whole", 0.0F, 1.0F, 0.0F)
					.legs(-15.0F, 25.0F, -5.0F, -10.0F, 60.0F, -25.0F),
			16, MonkFromTheSeaPose.pose().legs(15.0F, 35.0F, -15.0F, -35.0F, 25.0F, 5.0F)
					.r("body", 0.0F, -6.0F, -2.0F).r("right_arm", -12.0F, 0.0F, 0.0F)
					.r("left_arm", 12.0F, 0.0F, 0.0F),
			24, MonkFromTheSeaPose.pose().p("whole", 0.0F, 1.0F, 0.0F)
					.legs(-10.0F, 60.0F, -25.0F, -15.0F, 25.0F, -5.0F),
			32, MonkFromTheSeaPose.pose().legs(-35.0F, 25.0F, 5.0F, 15.0F, 35.0F, -15.0F)
					.r("body", 0.0F, 6.0F, 2.0F).r("right_arm", 12.0F, 0.0F, 0.0F)
					.r("left_arm", -12.0F, 0.0F, 0.0F));

	/**
	 * Indexed by action number. All sixteen slots, 0 to 15, are assigned in the static block
	 * below, so forAction never returns null for an index in range. Reading LENGTH here ties
	 * loading this class to initialising MonkFromTheSeaEntity.
	 */
	private static final AnimationDefinition[] CLIPS = new AnimationDefinition[16];

	static {
		// Action 0 reuses the looping idle clip, so its length is the fixed 60 rather than
		// LENGTH[0].
		CLIPS[0] = IDLE_CLIP;
		// Repeating LASH at keys 14 and 21 holds the strike pose for 7 units. The slight
		// forward-leaning STAND at 28 eases the body back before it settles upright at 36.
		CLIPS[1] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[1], false, 0,
				STAND, 6, TWIST, 12, TWIST_MORE, 14, LASH, 21, LASH,
				28, STAND.with(MonkFromTheSeaPose.pose().a("body", 12.0F)), 36, STAND);
		// Every key sets a spin value, so spin changes only between 14 and 22 and between 30 and
		// 38, each time rising from 0 to 360. The keys at 22.05 and 38.05 drop the value straight
		// back to 0, so the next stretch again runs from 0. The shake at 12 is a single key
		// between two plain SPIN_SET keys.
		CLIPS[2] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[2], false, 0,
				STAND.spin(0.0F), 10, SPIN_SET.spin(0.0F), 12, SPIN_SET.shake(2.0F).spin(0.0F), 14, SPIN_SET.spin(0.0F),
				22, SPIN_SET.spin(360.0F), 22.05F, SPIN_SET.spin(0.0F),
				26, SPIN_SET.spin(0.0F), 30, SPIN_SET.spin(0.0F), 38, SPIN_SET.spin(360.0F), 38.05F, SPIN_SET.spin(0.0F),
				46, STAND.with(MonkFromTheSeaPose.pose().a("body", 12.0F)).spin(0.0F), 54, STAND.spin(0.0F));
		// Ends on the shaken GATHER with no return to STAND, unlike most clips here.
		CLIPS[3] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[3], false, 0,
				STAND, 8, GATHER, 12, GATHER.shake(2.0F));
		// Ends by holding AIR_DOWN from 12 to 14 rather than returning to STAND.
		CLIPS[4] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[4], false, 0,
				JUMP, 6, AIR, 12, AIR_DOWN, 14, AIR_DOWN);
		// The key at 4 lowers the whole body by one more unit, from -14.5 to -15.5. It returns to
		// LAND at 16 and rises to STAND at 26.
		CLIPS[5] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[5], false, 0,
				LAND, 4, LAND.with(MonkFromTheSeaPose.pose().p("whole", 0.0F, -15.5F, -1.0F)), 16, LAND, 26, STAND);
		// Ends on LIFTED, the same pose that clips 7 and 8 start from.
		CLIPS[6] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[6], false, 0,
				STAND, 5, CROUCH.with(MonkFromTheSeaPose.pose()
						.a("right_arm", -90.0F, 0.0F, 40.0F).a("left_arm", -90.0F, 0.0F, -40.0F)),
				16, LIFTED);
		// The shake alternates +2 at key 10 and -2 at key 20. The last key lifts both arms from
		// -165 to -172.
		CLIPS[7] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[7], false, 0,
				LIFTED, 10, LIFTED.shake(2.0F), 20, LIFTED.shake(-2.0F),
				30, LIFTED.with(MonkFromTheSeaPose.pose().a("right_arm", -172.0F, 0.0F, 20.0F)
						.a("left_arm", -172.0F, 0.0F, -20.0F)));
		// A fast drop: LIFTED to DROP in 3 units and on to LAND by 6. It ends on the pose that
		// clip 9 starts from.
		CLIPS[8] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[8], false, 0,
				LIFTED, 3, DROP, 6, LAND);
		// Same as clip 5 except the return to STAND comes at 28 instead of 26.
		CLIPS[9] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[9], false, 0,
				LAND, 4, LAND.with(MonkFromTheSeaPose.pose().p("whole", 0.0F, -15.5F, -1.0F)), 16, LAND, 28, STAND);
		// One turn, with spin rising from 0 at key 2 to 360 at key 9 and reset at 9.05. The clip
		// ends holding HOLD_UP from 18 to 24, the pose clip 11 starts from.
		CLIPS[10] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[10], false, 0,
				STAND.spin(0.0F), 2, SPIN_SET.spin(0.0F), 9, GRAB.spin(360.0F), 9.05F, GRAB.spin(0.0F),
				12, GRAB.spin(0.0F), 18, HOLD_UP.spin(0.0F), 24, HOLD_UP.spin(0.0F));
		// The throw snaps from HURL_WIND to HURL in 2 units, holds from 8 to 14, then returns to
		// STAND at 20.
		CLIPS[11] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[11], false, 0,
				HOLD_UP, 6, HURL_WIND, 8, HURL, 14, HURL, 20, STAND);
		// Three wind-and-strike pairs in a row: the right claw from 6 to 9, the left claw from 14
		// to 19, and the two-handed flick from 25 to 31. Each strike lands 3 to 6 units after its
		// wind-up.
		CLIPS[12] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[12], false, 0,
				STAND, 6, CLAW_R_WIND, 9, CLAW_R, 14, CLAW_L_WIND, 19, CLAW_L,
				25, FLICK_WIND, 31, FLICK, 38, STAND.with(MonkFromTheSeaPose.pose().a("body", 12.0F)), 44, STAND);
		// A single turn, with spin rising from 0 at key 4 to 360 at key 20 and reset at 20.05.
		// PRESS is held from 24 to 34 before standing at 40.
		CLIPS[13] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[13], false, 0,
				STAND.spin(0.0F), 4, SPREAD.spin(0.0F), 20, SPREAD.spin(360.0F), 20.05F, SPREAD.spin(0.0F),
				24, PRESS.spin(0.0F), 34, PRESS.spin(0.0F), 40, STAND.spin(0.0F));
		// Alternating throws: right at 10, left at 15, right again at 20, reusing the right
		// wind-up and release poses.
		CLIPS[14] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[14], false, 0,
				STAND, 7, THROW_R_WIND, 10, THROW_R, 13, THROW_L_WIND, 15, THROW_L,
				18, THROW_R_WIND, 20, THROW_R, 30, STAND);
		// A double recoil: FLINCH at 4, the milder FLINCH_B at 14, upright by 28.
		CLIPS[15] = MonkFromTheSeaPose.clip(MonkFromTheSeaEntity.LENGTH[15], false, 0,
				STAND, 4, FLINCH, 14, FLINCH_B, 28, STAND);
	}

	/** The clip for an action, or {@code null} if the action is out of range. */
	static AnimationDefinition forAction(int action) {
		// The range check covers both ends. For example, forAction(-1) and forAction(16) give
		// null, while forAction(15) gives the flinch clip.
		return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
	}

	/**
	 * No instances; everything here is static.
	 */
	private MonkFromTheSeaAnimations() {}
}
