/*
 * Defines the keyframed animation clips of one form's model, one per action id, and picks among
 * them in forAction. A few shared base poses (STAND, BREATHE, SQUAT, TUCK, and later RAM_SET) set
 * values on named bones through r and p calls. They are layered with with() and placed at tick
 * times in Group3Pose.clip calls, which take a length, a boolean and alternating tick/pose pairs.
 * Most clip lengths are read from AzureDust.LENGTH at the same index as the action id that
 * forAction maps to that clip. The boolean is true only for IDLE, WALK and RUN.
 */
package com.elneren.wukong.client.spell.azuredust;

import com.elneren.wukong.client.spell.group3.Group3Pose;
import com.elneren.wukong.spell.form.azuredust.AzureDust;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Animation clips of the Azure Dust form, one per action id, picked by
 * {@link #forAction(int)}.
 */
final class AzureDustClips {
	/**
	 * The class only holds static clips and poses, so it is never instantiated.
	 */
	private AzureDustClips() {
	}

	// -- base poses -----------------------------------------------------------

	static final Group3Pose STAND = Group3Pose.pose()
			.r("body", 0, 0, 0)
			.r("rock", 0, 0, 0)
			.p("whole", 0, 0, 0);

	/**
	 * Differs from STAND only by a small body and rock tilt and a slight drop of "whole". IDLE
	 * moves STAND → BREATHE → STAND over 40 ticks, with this pose at tick 20.
	 */
	static final Group3Pose BREATHE = Group3Pose.pose()
			.r("body", 2.5f, 0, 0)
			.r("rock", -1.5f, 0, 0)
			.p("whole", 0, -0.3f, 0);

	/** Low stance: hips sunk, knees out, feet flat. */
	static final Group3Pose SQUAT = Group3Pose.pose()
			.p("whole", 0, -2.4f, 0)
			.r("body", 12, 0, 0)
			.r("right_thigh", -22, 0, 6)
			.r("left_thigh", -22, 0, -6)
			.r("right_shin", 30, 0, 0)
			.r("left_shin", 30, 0, 0)
			.r("right_foot", -8, 0, 0)
			.r("left_foot", -8, 0, 0);

	/**
	 * Sets only the four leg bones, so it is layered with with() onto poses that supply the body
	 * and "whole" values, as in DROP, BUTT_3, AIR and HOP.
	 */
	static final Group3Pose TUCK = Group3Pose.pose()
			.r("right_thigh", -50, 0, 10)
			.r("left_thigh", -50, 0, -10)
			.r("right_shin", 60, 0, 0)
			.r("left_shin", 60, 0, 0);

	// -- IDLE ------------------------------------------------------------------

	static final AnimationDefinition IDLE = Group3Pose.clip(40, true,
			0, STAND,
			20, BREATHE,
			40, STAND);

	// -- WALK ------------------------------------------------------------------

	static final AnimationDefinition WALK = Group3Pose.clip(20, true,
			0, Group3Pose.pose()
					.r("right_thigh", -24, 0, 0)
					.r("left_thigh", 20, 0, 0)
					.r("right_shin", 6, 0, 0)
					.r("left_shin", 24, 0, 0)
					.r("body", 0, 0, 5)
					.p("whole", 0, 0, 0),
			5, Group3Pose.pose()
					.r("right_thigh", 0, 0, 0)
					.r("left_thigh", 0, 0, 0)
					.r("right_shin", 2, 0, 0)
					.r("left_shin", 28, 0, 0)
					.r("body", 0, 0, 0)
					.p("whole", 0, 0.6f, 0),
			10, Group3Pose.pose()
					.r("right_thigh", 20, 0, 0)
					.r("left_thigh", -24, 0, 0)
					.r("right_shin", 24, 0, 0)
					.r("left_shin", 6, 0, 0)
					.r("body", 0, 0, -5)
					.p("whole", 0, 0, 0),
			15, Group3Pose.pose()
					.r("right_thigh", 0, 0, 0)
					.r("left_thigh", 0, 0, 0)
					.r("right_shin", 28, 0, 0)
					.r("left_shin", 2, 0, 0)
					.r("body", 0, 0, 0)
					.p("whole", 0, 0.6f, 0),
			20, Group3Pose.pose()
					.r("right_thigh", -24, 0, 0)
					.r("left_thigh", 20, 0, 0)
					.r("right_shin", 6, 0, 0)
					.r("left_shin", 24, 0, 0)
					.r("body", 0, 0, 5)
					.p("whole", 0, 0, 0));

	// -- DROP (land) ------------------------------------------------------------

	static final AnimationDefinition DROP = Group3Pose.clip(AzureDust.LENGTH[1], false,
			0, TUCK.with(Group3Pose.pose().p("whole", 0, 96, 0).r("body", -10, 0, 0)),
			4, TUCK.with(Group3Pose.pose().p("whole", 0, 44, 0).r("body", -6, 0, 0)),
			6, Group3Pose.pose().p("whole", 0, 6, 0)
					.r("right_thigh", -10, 0, 8)
					.r("left_thigh", -10, 0, -8),
			7, SQUAT.with(Group3Pose.pose().p("whole", 0, -3.4f, 0)
					.r("body", 26, 0, 0).r("rock", 6, 0, 0)),
			10, SQUAT.with(Group3Pose.pose().r("body", 18, 0, 0)),
			16, BREATHE,
			20, STAND);

	// -- BUTT_1 / BUTT_2 (boulder-head smash) -------------------------------------

	static AnimationDefinition butt(int length, int hit, float twist) {
		// Builds both head-smash clips from one shape: stand, wind up at hit - 4, strike at hit,
		// recover at hit + 3, and stand again at length. The keys must stay ascending, so hit must
		// be at least 4 and hit + 3 below length. The body yaw goes from -twist at the wind-up to
		// twist at the strike, then to 0.6 × twist at the recovery. With twist 14 that is -14, 14,
		// then 8.4 degrees.
		return Group3Pose.clip(length, false,
				0, STAND,
				hit - 4, Group3Pose.pose().r("body", -20, -twist, 0).r("rock", -12, 0, 0)
						.p("whole", 0, 0.5f, 1.2f)
						.r("right_thigh", 8, 0, 0).r("left_thigh", -14, 0, 0),
				hit, SQUAT.with(Group3Pose.pose().r("body", 52, twist, 0).r("rock", 16, 0, 0)
						.p("whole", 0, -2.0f, -3.0f)
						.r("right_thigh", -40, 0, 6).r("left_thigh", 6, 0, -6)),
				hit + 3, SQUAT.with(Group3Pose.pose().r("body", 44, twist * 0.6f, 0)
						.r("rock", 10, 0, 0).p("whole", 0, -1.8f, -2.6f)),
				length, STAND);
	}

	/**
	 * hit 9 puts the keys at ticks 0, 5, 9, 12 and LENGTH[2]; a twist of 14 swings the wind-up to
	 * one side.
	 */
	static final AnimationDefinition BUTT_1 = butt(AzureDust.LENGTH[2], 9, 14);

	/**
	 * Same timing as BUTT_1 with the twist negated, so the wind-up and strike mirror it to the
	 * other side.
	 */
	static final AnimationDefinition BUTT_2 = butt(AzureDust.LENGTH[3], 9, -14);

	// -- BUTT_3 (the rolling boulder) --------------------------------------------

	static final AnimationDefinition BUTT_3 = Group3Pose.clip(AzureDust.LENGTH[4], false,
			0, STAND,
			6, SQUAT.with(Group3Pose.pose().r("body", 22, 0, 0)),
			9, TUCK.with(Group3Pose.pose().p("whole", 0, 6, -2).r("whole", 40, 0, 0)
					.r("body", 30, 0, 0)),
			12, TUCK.with(Group3Pose.pose().p("whole", 0, 10, -4).r("whole", 110, 0, 0)
					.r("body", 20, 0, 0)),
			15, Group3Pose.pose().p("whole", 0, 8, -6).r("whole", 158, 0, 0)
					.r("body", 12, 0, 0)
					.r("right_thigh", -10, 0, 30)
					.r("left_thigh", -10, 0, -30),
			18, Group3Pose.pose().p("whole", 0, 8, -6).r("whole", 152, 0, 0)
					.r("body", 10, 0, 0)
					.r("right_thigh", 0, 0, 30)
					.r("left_thigh", 0, 0, -30),
			22, TUCK.with(Group3Pose.pose().p("whole", 0, 4, -4).r("whole", 60, 0, 0)),
			26, STAND);

	// -- GATHER (the loaded boulder) ---------------------------------------------

	static final Group3Pose RAM_SET = SQUAT.with(Group3Pose.pose()
			.r("body", 34, 0, 0).r("rock", 14, 0, 0)
			.p("whole", 0, -3.0f, 0.8f)
			.r("right_thigh", -10, 0, 10).r("left_thigh", -34, 0, -10)
			.r("right_shin", 26, 0, 0).r("left_shin", 40, 0, 0));

	/**
	 * RAM_SET is reached at tick 6 and repeated at tick 400. Between those keys the stance does
	 * not change, so the loaded pose holds for as long as the action lasts, up to tick 400.
	 */
	static final AnimationDefinition GATHER = Group3Pose.clip(AzureDust.LENGTH[5], false,
			0, STAND,
			6, RAM_SET,
			400, RAM_SET);

	// -- RUN (charge from the loaded stance) ---------------------------------------

	static final AnimationDefinition RUN = Group3Pose.clip(8, true,
			0, RAM_SET.with(Group3Pose.pose().r("right_thigh", -50, 0, 6).r("left_thigh", 20, 0, -6)
					.r("right_shin", 30, 0, 0).r("left_shin", 50, 0, 0).p("whole", 0, -2, 0)),
			2, RAM_SET.with(Group3Pose.pose().r("right_thigh", -10, 0, 6).r("left_thigh", -10, 0, -6)
					.p("whole", 0, -1, 0)),
			4, RAM_SET.with(Group3Pose.pose().r("right_thigh", 20, 0, 6).r("left_thigh", -50, 0, -6)
					.r("right_shin", 50, 0, 0).r("left_shin", 30, 0, 0).p("whole", 0, -2, 0)),
			6, RAM_SET.with(Group3Pose.pose().r("right_thigh", -10, 0, 6).r("left_thigh", -10, 0, -6)
					.p("whole", 0, -1, 0)),
			8, RAM_SET.with(Group3Pose.pose().r("right_thigh", -50, 0, 6).r("left_thigh", 20, 0, -6)
					.r("right_shin", 30, 0, 0).r("left_shin", 50, 0, 0).p("whole", 0, -2, 0)));

	// -- STAMP -----------------------------------------------------------------------

	static final AnimationDefinition STAMP = Group3Pose.clip(AzureDust.LENGTH[7], false,
			0, RAM_SET,
			2, SQUAT.with(Group3Pose.pose().r("body", 44, 0, 0).r("rock", 14, 0, 0)
					.p("whole", 0, -3.6f, -1.2f).r("right_thigh", -48, 0, 8)),
			6, SQUAT.with(Group3Pose.pose().r("body", 26, 0, 0)),
			14, STAND);

	// -- CROUCH (dug in) -----------------------------------------------------------

	static final AnimationDefinition CROUCH = Group3Pose.clip(AzureDust.LENGTH[8], false,
			0, STAND,
			5, SQUAT.with(Group3Pose.pose().p("whole", 0, -4.0f, 0).r("body", 18, 0, 0)
					.r("right_thigh", -38, 0, 8).r("left_thigh", -38, 0, -8)
					.r("right_shin", 50, 0, 0).r("left_shin", 50, 0, 0)),
			6, SQUAT);

	// -- AIR ---------------------------------------------------------------------------

	static final AnimationDefinition AIR = Group3Pose.clip(AzureDust.LENGTH[9], false,
			0, Group3Pose.pose().r("right_thigh", 20, 0, 6).r("left_thigh", 20, 0, -6).r("body", -12, 0, 0),
			4, TUCK.with(Group3Pose.pose().r("body", -4, 0, 0)),
			9, TUCK.with(Group3Pose.pose().r("whole", 20, 0, 0)),
			15, TUCK.with(Group3Pose.pose().r("whole", 70, 0, 0).p("whole", 0, 4, 0)),
			18, Group3Pose.pose().r("whole", 100, 0, 0).p("whole", 0, 6, -3)
					.r("right_thigh", 10, 0, 20).r("left_thigh", 10, 0, -20));

	// -- SLAM (heavy air) --------------------------------------------------------------

	static final AnimationDefinition SLAM = Group3Pose.clip(AzureDust.LENGTH[10], false,
			0, Group3Pose.pose().r("whole", 104, 0, 0).p("whole", 0, 6, -4)
					.r("right_thigh", 14, 0, 24).r("left_thigh", 14, 0, -24),
			4, Group3Pose.pose().r("whole", 100, 0, 0).p("whole", 0, 5.5f, -4)
					.r("right_thigh", 8, 0, 20).r("left_thigh", 8, 0, -20),
			10, SQUAT.with(Group3Pose.pose().r("whole", 30, 0, 0).p("whole", 0, -1, -2)),
			16, STAND);

	// -- HOP -----------------------------------------------------------------------------

	static final AnimationDefinition HOP = Group3Pose.clip(AzureDust.LENGTH[11], false,
			0, STAND,
			2, SQUAT,
			5, TUCK.with(Group3Pose.pose().p("whole", 0, 3, 0).r("body", -8, 0, 0)),
			9, SQUAT.with(Group3Pose.pose().r("body", 8, 0, 0)),
			12, STAND);

	// -- FALL (tumble) ----------------------------------------------------------------------

	static final AnimationDefinition FALL = Group3Pose.clip(AzureDust.LENGTH[12], false,
			0, STAND,
			5, SQUAT.with(Group3Pose.pose().r("body", 20, 0, 0).p("whole", 0, -3, 0)),
			11, Group3Pose.pose().r("whole", 82, 0, 0).p("whole", 0, -3, -4)
					.r("right_thigh", -20, 0, 20).r("left_thigh", -20, 0, -20),
			16, Group3Pose.pose().r("whole", 86, 0, 0).p("whole", 0, -3.5f, -4.5f)
					.r("right_thigh", -20, 0, 20).r("left_thigh", -20, 0, -20));

	/**
	 * Maps an action id to its clip. Every id other than 1 to 12, including 0 and negative ids,
	 * falls through to IDLE. For ids 1 to 5 and 7 to 12, the clip's length is AzureDust.LENGTH at
	 * that same id.
	 */
	static AnimationDefinition forAction(int action) {
		return switch (action) {
			case 1 -> DROP;
			case 2 -> BUTT_1;
			case 3 -> BUTT_2;
			case 4 -> BUTT_3;
			case 5 -> GATHER;
			// RUN is the one mapped clip with a fixed 8-tick loop rather than a length from
			// AzureDust.LENGTH. Its keys at 0 and 8 are identical, so the stride wraps without a
			// jump.
			case 6 -> RUN;
			case 7 -> STAMP;
			case 8 -> CROUCH;
			case 9 -> AIR;
			case 10 -> SLAM;
			case 11 -> HOP;
			case 12 -> FALL;
			// IDLE is a 40-tick looping breath cycle, so an unknown or zero action still animates
			// instead of freezing the rig.
			default -> IDLE;
		};
	}
}
