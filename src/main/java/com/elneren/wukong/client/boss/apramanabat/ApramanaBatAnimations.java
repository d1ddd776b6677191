/*
 * Defines the bat boss's client-side animation data: named poses built with BatPose's chained
 * setters, many derived from a base pose through with, and clips that place those poses at tick
 * positions. A static block fills a 32-slot table, mostly through the Frames builder. Clip
 * lengths, and some key ticks, come from ApramanaBatEntity's LENGTH, GUST_TICKS and SWIPE_TICKS
 * arrays, so clip timing follows those tables. forAction looks up a clip by action index. bodySpin
 * adds a smoothstep-eased whole-body rotation for actions 14, 27, 28 and 29.
 */
package com.elneren.wukong.client.boss.apramanabat;

import com.elneren.wukong.boss.apramanabat.ApramanaBatEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.util.Mth;

/**
 * Keyframed poses and clips for the Apramana bat boss. Every clip is a sequence of reusable
 * atom poses at fixed clip ticks, sized by the ApramanaBatEntity.LENGTH table.
 */
final class ApramanaBatAnimations {

	// --- atom poses ----------------------------------------------------------------

	/** Neutral standing pose with the wings folded. */
	static final BatPose STAND = BatPose.pose()
			.wings(10, 0, 60, -25, 0, -55, 0, 0.6f, 72);
	/** Breath in: body lifts slightly, jaw opens. */
	static final BatPose BREATHE_IN = STAND.with(BatPose.pose()
			.p("whole", 0, 0.5f, 0).r("chest", -3, 0, 0).r("head", 3, 0, 0).r("jaw", 5, 0, 0)
			.wings(8, 0, 63, -27, 0, -55, 0, 0.65f, 68));
	/** Legs hanging below the body in flight. */
	static final BatPose LEGS_DANGLE = BatPose.pose().legs(35, -45, 30, 0).talons(20);

	/** Cruising flight with the legs dangling. */
	static final BatPose FLY = BatPose.pose()
			.r("belly", -8, 0, 0).r("chest", -5, 0, 0).r("head", 8, 0, 0)
			.wings(-15, 0, 88, 0, 0, 5, 0, 1f, 0).with(LEGS_DANGLE);
	/**
	 * FLY_UP and FLY_DOWN are the pair used in flight beats; beat() places FLY_DOWN on the first
	 * key and then alternates with FLY_UP every half period.
	 */
	static final BatPose FLY_UP = FLY.with(BatPose.pose()
			.p("whole", 0, -0.5f, 0).wings(-5, 0, 118, 0, 0, -28, 0, 0.75f, 0)
			.legs(30, -42, 28, 0));
	static final BatPose FLY_DOWN = FLY.with(BatPose.pose()
			.p("whole", 0, 1f, 0).wings(-25, 0, 55, 0, 0, 22, 0, 1.12f, 0)
			.legs(40, -48, 32, 0));

	/** Legs curled against the belly; composed over FLY_UP/FLY_DOWN. */
	static final BatPose LEGS_TUCK = BatPose.pose().legs(-35, 20, -10, 0).talons(-30);
	/**
	 * TUCK_UP and TUCK_DOWN are the flight pair with the legs tucked, used as the beat pair in
	 * clips 1, 2, 17, 29 and 31.
	 */
	static final BatPose TUCK_UP = FLY_UP.with(LEGS_TUCK);
	static final BatPose TUCK_DOWN = FLY_DOWN.with(LEGS_TUCK);

	static final BatPose WINGS_WIDE = FLY.with(BatPose.pose()
			.r("head", -6, 0, 0).r("jaw", 22, 0, 0)
			.wings(-10, 0, 96, 0, 0, 8, 0, 1.22f, -6));
	/** Dive windup: body pitched forward, head tilted down. */
	static final BatPose DIVE_READY = FLY.with(BatPose.pose()
			.r("whole", 25, 0, 0).r("head", -18, 0, 0)
			.wings(40, 0, 70, 0, 0, -15, 0, 0.6f, 0));
	/**
	 * Built from a fresh pose rather than from FLY, so nothing from FLY or LEGS_DANGLE is composed
	 * into it; CLIPS[7] holds it until the clip's last tick.
	 */
	static final BatPose DIVING = BatPose.pose()
			.r("whole", 62, 0, 0).r("belly", -5, 0, 0).r("head", -42, 0, 0).r("jaw", 18, 0, 0)
			.wings(72, 0, 52, 0, 0, -20, 0, 0.42f, 0)
			.legs(62, -62, 40, 0).talons(30);

	// --- ground moves ---
	static final BatPose CROUCH_DEEP = BatPose.pose()
			.p("whole", 0, -4, 0).r("belly", 15, 0, 0).r("head", -15, 0, 0)
			.wings(20, 0, 70, -20, 0, 10, 20, 0.6f, 0)
			.legs(-20, 25, -10, 0).spread(6);
	/**
	 * Launch key: it follows CROUCH_DEEP in clips 1, 5, 9 and 13, follows IMPACT in clip 31, and
	 * opens clips 14 and 29.
	 */
	static final BatPose SPRING = BatPose.pose()
			.p("whole", 0, 1f, 0).r("belly", -6, 0, 0)
			.wings(-10, 0, 45, 0, 0, 20, 0, 1.0f, 0)
			.legs(45, -70, 45, 0);
	/**
	 * Held from tick 2.5 to tick 4 in CLIPS[3], after a TUCK_UP start.
	 */
	static final BatPose STOMP_DOWN = BatPose.pose()
			.r("belly", -10, 0, 0).r("head", -8, 0, 0)
			.wings(20, 0, 130, 0, 0, -15, 0, 0.7f, 0)
			.legs(50, -80, 60, 0).talons(-40);
	/**
	 * Opens clips 4 and 31 and is the base that STRUGGLE is derived from.
	 */
	static final BatPose IMPACT = BatPose.pose()
			.p("whole", 0, -4, 0).r("belly", 18, 0, 0).r("head", -18, 0, 0).r("jaw", 20, 0, 0)
			.wings(10, 0, 72, 0, 0, 30, 0, 1.1f, 0)
			.legs(-20, 25, -10, 0).spread(10).talons(40);
	/** Struggling after an impact. */
	static final BatPose STRUGGLE = IMPACT.with(BatPose.pose()
			.p("whole", 0, -3, 1).r("belly", 2, 0, 0).r("head", -8, 0, 0)
			.wings(-20, 0, 60, -10, 0, 20, 0, 0.9f, 0));
	/** Pulling free. */
	static final BatPose YANK = BatPose.pose()
			.p("whole", 0, -1, -0.5f).r("belly", 10, 0, 0).r("head", -10, 0, 0)
			.wings(15, 0, 55, -40, 0, 0, 50, 0.6f, 5)
			.legs(-8, 10, -4, 0).spread(4);
	/**
	 * Closing key of the flight clips 12, 17 and 29, just before they settle into CROUCH_DEEP or
	 * end.
	 */
	static final BatPose LANDING = FLY.with(BatPose.pose()
			.wings(-10, 0, 100, 0, 0, 0, 0, 1f, 0).legs(30, -45, 30, 0).talons(-25));
	/**
	 * Held from tick 0 to tick 7 in CLIPS[8], then blended through YANK to STAND.
	 */
	static final BatPose CRASH = BatPose.pose()
			.p("whole", 0, -5, -1).r("whole", 22, 0, 0).r("head", -28, 0, 0).r("jaw", 20, 0, 0)
			.wings(-10, 0, 76, 0, 0, 28, 0, 1.2f, 0)
			.legs(-18, 22, -8, 0).spread(14).talons(40);
	/** Raking strike with the talons. */
	static final BatPose RAKE = FLY.with(BatPose.pose()
			.r("belly", -15, 0, 0).legs(-10, -40, 20, 0).talons(-45)
			.wings(-5, 0, 110, 0, 0, -10, 0, 0.9f, 0));
	/** Two-step windup: wings pulled back, chest arched. */
	static final BatPose WIND_BACK = FLY.with(BatPose.pose()
			.r("chest", -14, 0, 0).r("head", 4, 0, 0)
			.wings(30, -30, 110, 0, 0, 0, 14, 20, 0.9f, 0));
	/**
	 * CLIPS[10] ends on this pose and CLIPS[11] starts from it, so both clips share that pose at
	 * their boundary.
	 */
	static final BatPose WIND_BACK2 = WIND_BACK.with(BatPose.pose()
			.r("chest", -18, 0, 0)
			.wings(33, -34, 114, -5, 0, -1, 16, 25, 0.95f, 0));
	/** Follow-through after the wing slash. */
	static final BatPose SLASHED = FLY.with(BatPose.pose()
			.r("chest", 16, 0, 0).r("head", -10, 0, 0).r("jaw", 25, 0, 0)
			.wings(-84, 6, 75, -90, 0, 14, 13, -36, 1f, 0));
	/**
	 * CLIPS[15] places this pose at GUST_TICKS[0] and GUST_TICKS[1], so the forward flaps fall on
	 * the entity's gust ticks.
	 */
	static final BatPose FLAP_FORWARD = FLY.with(BatPose.pose()
			.r("chest", 10, 0, 0).wings(-60, 0, 60, 0, 0, 10, 0, 1.1f, 0));
	/**
	 * Held through most of clips 14 and 28 while bodySpin supplies the rotation; it also opens
	 * CLIPS[15].
	 */
	static final BatPose SPIN_POSE = FLY.with(BatPose.pose()
			.wings(0, 0, 86, 0, 0, 0, 0, 0.95f, 0).legs(10, -20, 10, 0));

	// Reared up with the wings raised high.
	static final BatPose RAISED = BatPose.pose()
			.p("whole", 0, 1, 1).r("belly", -10, 0, 0).r("chest", -12, 0, 0).r("head", -8, 0, 0).r("jaw", 18, 0, 0)
			.wings(10, 0, 140, 0, 0, -10, 0, 1.1f, 0);
	/**
	 * Final key of CLIPS[16], reached 4 ticks after RAISED.
	 */
	static final BatPose RAISED2 = RAISED.with(BatPose.pose()
			.wings(14, 0, 148, 0, 0, -14, 0, 1.15f, 0));
	// Wings flapped down hard.
	static final BatPose FLAPPED = BatPose.pose()
			.p("whole", 0, 0, -1).r("chest", 15, 0, 0).r("head", -12, 0, 0)
			.wings(-70, 0, 35, 0, 0, 20, 0, 1.0f, 0)
			.legs(20, -30, 20, 0);

	// Slam: rear up (REAR → REAR2), slam down (SLAM), then an open-jawed breathing pose.
	static final BatPose REAR = BatPose.pose()
			.p("whole", 0, 1.5f, 1).r("belly", -18, 0, 0).r("chest", -10, 0, 0).r("head", -5, 0, 0).r("jaw", 12, 0, 0)
			.wings(-10, 0, 130, 0, 0, -5, 0, 1f, 0);
	/**
	 * Taller rear held just one tick (ticks 9 to 10) before SLAM in CLIPS[19].
	 */
	static final BatPose REAR2 = REAR.with(BatPose.pose().p("whole", 0, 2, 1.5f)
			.r("belly", -22, 0, 0).wings(-12, 0, 138, 0, 0, -8, 0, 1.05f, 0));
	/**
	 * Also the base that BREATHING is derived from, and the middle key of CLIPS[21], between
	 * BREATHING and STAND.
	 */
	static final BatPose SLAM = BatPose.pose()
			.p("whole", 0, -4, -2).r("belly", 25, 0, 0).r("chest", 14, 0, 0).r("head", -34, 0, 0).r("jaw", 10, 0, 0)
			.wings(-60, 0, 50, -10, 0, 30, 0, 1.1f, 0)
			.legs(-15, 18, -6, 0).spread(8);
	/**
	 * CLIPS[19] ends on this pose, and CLIPS[20] and CLIPS[21] start from it.
	 */
	static final BatPose BREATHING = SLAM.with(BatPose.pose()
			.r("neck", -8, 0, 0).r("head", -38, 0, 0).r("jaw", 34, 0, 0));
	/**
	 * Alternates with BREATHING in CLIPS[20].
	 */
	static final BatPose BREATHING_B = BREATHING.with(BatPose.pose()
			.p("whole", 0, -3.6f, -2.2f).r("head", -35, 0, 0).r("jaw", 30, 0, 0));

	// Wrap: wings folded around the body; WRAPPED_B is the alternate key of its loop.
	static final BatPose WRAPPED = BatPose.pose()
			.p("whole", 0, -3, 0).r("belly", 20, 0, 0).r("chest", 14, 0, 0).r("head", 8, 0, 0)
			.wings(-85, -10, 30, -145, 0, 40, -180, 50, 0.85f, 0)
			.legs(-12, 15, -6, 0);
	/**
	 * Used once, as the tick-20 key of CLIPS[22], between two WRAPPED keys at ticks 6 and 40.
	 */
	static final BatPose WRAPPED_B = WRAPPED.with(BatPose.pose()
			.p("whole", 0, -3.3f, 0).r("chest", 16, 0, 0));
	// Right wing raised out of the wrap.
	static final BatPose ARM_UP = WRAPPED.with(BatPose.pose()
			.p("whole", 0, -1, 0).r("belly", 8, 0, 0).r("chest", -8, -22, 0).r("head", -10, 18, 0).r("jaw", 22, 0, 0)
			.wing("right", 25, 0, 150, -55, 0, 0, 0, 0.5f, 0));
	// Strike follow-through: right wing swept across, chest and head turned, jaw open.
	static final BatPose STRUCK = BatPose.pose()
			.p("whole", 0, -2, -2).r("belly", 15, 0, 0).r("chest", 12, 28, 0).r("head", -14, -24, 0).r("jaw", 15, 0, 0)
			.wing("right", -66, -13, 67, -97, 0, 25, 1, -20, 0.7f, 0)
			.wing("left", 10, 0, 60, -30, 0, 10, 20, 0.5f, 0);
	// Wing swipes: draw back, then sweep, once per side.
	static final BatPose DRAW_L = STAND.with(BatPose.pose()
			.r("chest", 0, -25, 0).r("head", 0, 20, 0).wing("left", 41, -11, 95, -15, 0, -39, 0, 0, 1, 0));
	/**
	 * SWEPT_L and SWEPT_R share the same wing values on opposite sides and flip the yaw signs of
	 * the chest and head; DRAW_L and DRAW_R mirror each other the same way.
	 */
	static final BatPose SWEPT_L = STAND.with(BatPose.pose()
			.p("whole", 0, -1, -1.5f).r("chest", 4, 32, 0).r("head", 0, -26, 0).r("jaw", 15, 0, 0)
		.wing("left", -66, -13, 67, -97, 0, 25, 1, -20, 1, 0));
	static final BatPose DRAW_R = STAND.with(BatPose.pose()
			.r("chest", 0, 25, 0).r("head", 0, -20, 0).wing("right", 41, -11, 95, -15, 0, -39, 0, 0, 1, 0));
	static final BatPose SWEPT_R = STAND.with(BatPose.pose()
			.p("whole", 0, -1, -1.5f).r("chest", 4, -32, 0).r("head", 0, 26, 0).r("jaw", 15, 0, 0)
		.wing("right", -66, -13, 67, -97, 0, 25, 1, -20, 1, 0));
	/**
	 * CLIPS[27] ends holding this pose and CLIPS[28] starts from it.
	 */
	static final BatPose GATHER = BatPose.pose()
			.p("whole", 0, -2, 0).r("belly", 12, 0, 0).r("head", -10, 0, 0)
			.wings(30, 0, 30, -60, 0, -20, 60, 0.4f, 10)
			.legs(-10, 12, -5, 0);

	// Flinch: recoiling from a hit; FLINCH_B is the deeper recoil beat.
	static final BatPose FLINCH = BatPose.pose()
			.p("whole", 0, 0, 2).r("belly", -15, 0, 0).r("chest", -12, 0, 0).r("head", -15, 0, 0).r("jaw", 25, 0, 0)
			.wings(20, 0, 62, -20, 0, 20, 0, 0.6f, 0);
	/**
	 * CLIPS[30] uses this pose at tick 6, between FLINCH keys at 0 and 14.
	 */
	static final BatPose FLINCH_B = FLINCH.with(BatPose.pose()
			.p("whole", 0, 0, 1).r("belly", -6, 0, 0).r("chest", -4, 8, 0).r("head", -6, 10, 0).r("jaw", 8, 0, 0));

	// --- looping clips ---
	static final AnimationDefinition IDLE_CLIP = BatPose.clip(60, true, 0,
			STAND, 30, BREATHE_IN, 60, STAND);

	/**
	 * A 20-tick loop with keys every 5 ticks. Tick 20 repeats tick 0, so the cycle wraps without a
	 * gap. Ticks 0 and 10 swap the legs and flip the belly and head yaw. Ticks 5 and 15 raise the
	 * body by 1 and mirror the passing leg.
	 */
	static final AnimationDefinition WALK = BatPose.clip(20, true, 0,
			BatPose.pose().leg("right", -22, 10, 4, 0).leg("left", 18, 10, -8, 0).r("belly", 0, 8, 0).r("head", 0, -8, 0), 5,
			BatPose.pose().p("whole", 0, 1, 0).leg("right", -8, 0, 0, 0).leg("left", 2, 30, -15, 0), 10,
			BatPose.pose().leg("right", 18, 10, -8, 0).leg("left", -22, 10, 4, 0).r("belly", 0, -8, 0).r("head", 0, 8, 0), 15,
			BatPose.pose().p("whole", 0, 1, 0).leg("right", 2, 30, -15, 0).leg("left", -8, 0, 0, 0), 20,
			BatPose.pose().leg("right", -22, 10, 4, 0).leg("left", 18, 10, -8, 0).r("belly", 0, 8, 0).r("head", 0, -8, 0));

	/** Builds a one-shot clip from (tick, pose) keyframes. */
	private static final class Frames {
		/**
		 * Holds ticks and poses alternately in the same flat layout as the inline BatPose.clip
		 * calls, such as IDLE_CLIP.
		 */
		private final List<Object> list = new ArrayList<>();
		/**
		 * Appends one tick and pose pair in call order and returns this so calls can chain.
		 */
		Frames at(float tick, BatPose pose) {
			list.add(tick);
			list.add(pose);
			return this;
		}

		/** Alternating down/up keys across [from, to], one every half period, starting with down. */
		Frames beat(float from, float to, float period, BatPose up, BatPose down) {
			boolean downNow = true;
			// Steps by half a period from `from` to `to` inclusive. The 0.01 slack keeps a key
			// that should land on `to` if float sums drift just past it. Example: (7, 12, 5) gives
			// keys at 7 down, 9.5 up and 12 down.
			for (float t = from; t <= to + 0.01f; t += period * 0.5f) {
				at(t, downNow ? down : up);
				downNow = !downNow;
			}
			return this;
		}

		/**
		 * Every clip built here is non-looping; only IDLE_CLIP in the table loops.
		 */
		AnimationDefinition clip(float length) {
			return BatPose.clip(length, false, list.toArray());
		}
	}

	private static Frames frames() {
		return new Frames();
	}

	// --- clips, indexed by action ---

	private static final AnimationDefinition[] CLIPS = new AnimationDefinition[32];
	static {
		// All 32 slots, 0 through 31, get a clip in this block, with CLIPS[31] assigned out of
		// order.
		CLIPS[0] = IDLE_CLIP;
		CLIPS[1] = frames().at(0, STAND).at(3, CROUCH_DEEP).at(5, SPRING)
				.beat(7, 12, 5, TUCK_UP, TUCK_DOWN)
				.clip(ApramanaBatEntity.LENGTH[1]);
		// Same shape as CLIPS[1] but from IMPACT. beat(3, 9, 5) gives 3 down, 5.5 up and 8 down;
		// the next step, 10.5, is past 9.01, so the beat stops there.
		CLIPS[31] = frames().at(0, ApramanaBatAnimations.IMPACT).at(1.5f, ApramanaBatAnimations.SPRING)
				.beat(3, 9, 5, ApramanaBatAnimations.TUCK_UP, ApramanaBatAnimations.TUCK_DOWN)
				.clip(ApramanaBatEntity.LENGTH[31]);
		// beat(0, 10, 5) gives five keys: TUCK_DOWN at 0, 5 and 10, and TUCK_UP at 2.5 and 7.5.
		CLIPS[2] = frames().beat(0, 10, 5, TUCK_UP, TUCK_DOWN).clip(ApramanaBatEntity.LENGTH[2]);
		CLIPS[3] = frames().at(0, TUCK_UP).at(2.5f, STOMP_DOWN).at(4, STOMP_DOWN).clip(ApramanaBatEntity.LENGTH[3]);
		CLIPS[4] = frames().at(0, IMPACT).at(5, IMPACT).at(9, STRUGGLE).at(12, STRUGGLE).at(14, YANK)
				.at(19, STAND).at(22, STAND).clip(ApramanaBatEntity.LENGTH[4]);
		// beat(4, 16, 4) gives seven keys: FLY_DOWN at 4, 8, 12 and 16, and FLY_UP at 6, 10 and
		// 14.
		CLIPS[5] = frames().at(0, CROUCH_DEEP).at(2, SPRING).beat(4, 16, 4, FLY_UP, FLY_DOWN)
				.clip(ApramanaBatEntity.LENGTH[5]);
		CLIPS[6] = frames().at(0, FLY_DOWN).at(2, FLY_UP).at(5, WINGS_WIDE).at(8, WINGS_WIDE)
				.at(11, DIVE_READY).at(14, DIVE_READY).clip(ApramanaBatEntity.LENGTH[6]);
		// The last key sits exactly at LENGTH[7], so DIVING holds from tick 2 to the clip's end.
		CLIPS[7] = frames().at(0, DIVE_READY).at(2, DIVING).at(ApramanaBatEntity.LENGTH[7], DIVING)
				.clip(ApramanaBatEntity.LENGTH[7]);
		CLIPS[8] = frames().at(0, CRASH).at(7, CRASH).at(13, YANK).at(20, STAND).clip(ApramanaBatEntity.LENGTH[8]);
		// Same as CLIPS[5] with a shorter beat: FLY_DOWN at 4 and 8, FLY_UP at 6 and 10.
		CLIPS[9] = frames().at(0, CROUCH_DEEP).at(2, SPRING).beat(4, 10, 4, FLY_UP, FLY_DOWN)
				.clip(ApramanaBatEntity.LENGTH[9]);
		CLIPS[10] = frames().at(0, FLY).at(5, WIND_BACK).at(10, WIND_BACK2).at(14, WIND_BACK2)
				.clip(ApramanaBatEntity.LENGTH[10]);
		// beat(8, 12, 4) adds FLY_DOWN at 8 and 12 and FLY_UP at 10 after the slash hold.
		CLIPS[11] = frames().at(0, WIND_BACK2).at(2, SLASHED).at(6, SLASHED)
				.beat(8, 12, 4, FLY_UP, FLY_DOWN)
				.clip(ApramanaBatEntity.LENGTH[11]);
		CLIPS[12] = frames().at(0, FLY_DOWN).at(3, FLY_UP).at(7, LANDING).at(9, CROUCH_DEEP).at(10, STAND)
				.clip(ApramanaBatEntity.LENGTH[12]);
		CLIPS[13] = frames().at(0, CROUCH_DEEP).at(2, SPRING).at(5, FLY_UP).at(8, RAKE).at(9, IMPACT)
				.at(12, CROUCH_DEEP).clip(ApramanaBatEntity.LENGTH[13]);
		CLIPS[14] = frames().at(0, SPRING).at(3, FLY_UP).at(6, SPIN_POSE).at(18, SPIN_POSE)
				.clip(ApramanaBatEntity.LENGTH[14]);
		// flap pumps land on the entity's gust ticks
		CLIPS[15] = frames().at(0, SPIN_POSE).at(ApramanaBatEntity.GUST_TICKS[0], FLAP_FORWARD)
				.at(5, FLY_UP).at(ApramanaBatEntity.GUST_TICKS[1], FLAP_FORWARD)
				.beat(11, 16, 4, FLY_UP, FLY_DOWN)
				.clip(ApramanaBatEntity.LENGTH[15]);
		CLIPS[16] = frames().at(0, STAND).at(6, RAISED).at(10, RAISED2).clip(ApramanaBatEntity.LENGTH[16]);
		// FLAPPED.with(LEGS_TUCK) is built inline here and not stored as a named pose.
		CLIPS[17] = frames().at(0, FLAPPED).at(3, FLAPPED.with(LEGS_TUCK)).beat(5, 11, 4, TUCK_UP, TUCK_DOWN)
				.at(13, LANDING).at(14, LANDING).clip(ApramanaBatEntity.LENGTH[17]);
		CLIPS[18] = frames().at(0, CROUCH_DEEP).at(8, STAND).clip(ApramanaBatEntity.LENGTH[18]);
		CLIPS[19] = frames().at(0, STAND).at(6, REAR).at(9, REAR2).at(10, SLAM).at(16, BREATHING)
				.clip(ApramanaBatEntity.LENGTH[19]);
		// BREATHING at 0, 17 and 34, with BREATHING_B at 9 and 25.
		CLIPS[20] = frames().at(0, BREATHING).at(9, BREATHING_B).at(17, BREATHING).at(25, BREATHING_B).at(34, BREATHING)
				.clip(ApramanaBatEntity.LENGTH[20]);
		CLIPS[21] = frames().at(0, BREATHING).at(5, SLAM).at(12, STAND).clip(ApramanaBatEntity.LENGTH[21]);
		CLIPS[22] = frames().at(0, STAND).at(6, WRAPPED).at(20, WRAPPED_B).at(40, WRAPPED)
				.clip(ApramanaBatEntity.LENGTH[22]);
		CLIPS[23] = frames().at(0, WRAPPED).at(10, STAND).clip(ApramanaBatEntity.LENGTH[23]);
		// CLIPS[25] starts from ARM_UP, the pose this clip holds from tick 6 to tick 8.
		CLIPS[24] = frames().at(0, WRAPPED).at(6, ARM_UP).at(8, ARM_UP).clip(ApramanaBatEntity.LENGTH[24]);
		CLIPS[25] = frames().at(0, ARM_UP).at(3, STRUCK).at(9, STRUCK).at(16, STAND)
				.clip(ApramanaBatEntity.LENGTH[25]);
		// left swipe, then right swipe, each peaking on the entity's swipe tick
		CLIPS[26] = frames().at(0, STAND).at(ApramanaBatEntity.SWIPE_TICKS[0] - 3, DRAW_L)
				.at(ApramanaBatEntity.SWIPE_TICKS[0], SWEPT_L).at(ApramanaBatEntity.SWIPE_TICKS[0] + 4, SWEPT_L)
				.at(ApramanaBatEntity.SWIPE_TICKS[1] - 3, DRAW_R)
				.at(ApramanaBatEntity.SWIPE_TICKS[1], SWEPT_R).at(ApramanaBatEntity.SWIPE_TICKS[1] + 4, SWEPT_R)
				.at(34, STAND).clip(ApramanaBatEntity.LENGTH[26]);
		CLIPS[27] = frames().at(0, STAND).at(8, GATHER).at(12, GATHER).clip(ApramanaBatEntity.LENGTH[27]);
		// SPIN_POSE is reached at tick 4 and held to tick 24 while bodySpin turns the body.
		CLIPS[28] = frames().at(0, GATHER).at(4, SPIN_POSE).at(24, SPIN_POSE)
				.clip(ApramanaBatEntity.LENGTH[28]);
		CLIPS[29] = frames().at(0, SPRING).beat(2, 10, 4, TUCK_UP, TUCK_DOWN)
				.at(12, LANDING).at(14, CROUCH_DEEP).clip(ApramanaBatEntity.LENGTH[29]);
		CLIPS[30] = frames().at(0, FLINCH).at(6, FLINCH_B).at(14, FLINCH).at(24, STAND)
				.clip(ApramanaBatEntity.LENGTH[30]);
	}

	/** The keyframed clip for the given action, or null if the index is out of range. */
	static AnimationDefinition forAction(int action) {
		// Negative or too-large indexes return null; any in-range index returns a clip, since the
		// static block fills every slot.
		return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
	}

	/** Extra whole-body rotation (rad) for the given action at the given clip age; zero for
	 *  actions without a spin. */
	static float bodySpin(int action, float age) {
		return switch (action) {
			// Two full turns (4π) over ages 4 to 16; for example, age 10 gives ease(0.5) = 0.5, so
			// 2π.
			case 14 -> 12.566371f * ease((age - 4f) / 12f);
			// Half a turn over ages 3 to 12, ending at π.
			case 27 -> 3.1415927f * ease((age - 3f) / 9f);
			// Starts at π, where case 27 ends, and adds three full turns (6π) over LENGTH[28] - 2
			// ticks, ending at 7π, which is π modulo a full turn.
			case 28 -> 3.1415927f + 18.849556f * ease(age / (ApramanaBatEntity.LENGTH[28] - 2f));
			// Starts at π, matching where case 28 ends modulo a full turn, and reaches 2π by age
			// 6.
			case 29 -> 3.1415927f + 3.1415927f * ease(age / 6f);
			default -> 0f;
		};
	}

	/** Clamped smoothstep. */
	private static float ease(float t) {
		// Holding t to [0, 1] keeps each spin at its start angle before it begins and at its end
		// angle after; for example, case 14 at age 2 yields 0.
		t = Mth.m_14036_(t, 0f, 1f);
		// 3t² − 2t³ eases in and out; t = 0.25 gives 0.0625 × 2.5 = 0.15625, and t = 0.5 gives
		// 0.5.
		return t * t * (3f - 2f * t);
	}

	/**
	 * No instances; the class only holds static poses, clips and helpers.
	 */
	private ApramanaBatAnimations() {
	}
}
