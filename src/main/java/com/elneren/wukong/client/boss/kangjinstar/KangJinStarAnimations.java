/*
 * Builds KangJinStar's animation clips once, when the class is first initialised. A set of named
 * body poses is made from KangJinStarPose.pose() by chaining part settings, and with() merges
 * shared layers and earlier poses into later ones. The static block turns those poses into
 * AnimationDefinition clips and stores them in a 33-slot CLIPS table, one slot per action number,
 * whose lengths come from KangJinStarEntity.LENGTH. It then gives each slot that is still empty a
 * still, looping filler clip. forAction reads the table, and floats gives, for each action and
 * age, the span in which the model counts as floating.
 */
package com.elneren.wukong.client.boss.kangjinstar;

import com.elneren.wukong.boss.kangjinstar.KangJinStarEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * KangJinStar'ın pozları ve eylem numarasına göre animasyon klipleri.
 */
final class KangJinStarAnimations {

	/**
	 * STAND adds nothing to pose(), so it is the neutral key that most clips open and close on,
	 * and the filler clips hold it for their whole loop.
	 */
	static final KangJinStarPose STAND = KangJinStarPose.pose();

	/**
	 * SASH is the idle base: IDLE_CLIP starts and ends on it, and action 1 builds its aloof and
	 * talking keys on top of it.
	 */
	static final KangJinStarPose SASH = KangJinStarPose.pose()
		.right(-20f, -38f,  2f, -74f, 0, 0, 20f)
		.left (  4f,  22f, -8f, -24f, 0, 0, 10f);

	/**
	 * FLOAT_LEGS and READY_LEGS are leg-only layers that other poses merge in with with(), so
	 * every airborne or grounded guard pose shares one set of leg values.
	 */
	static final KangJinStarPose FLOAT_LEGS =
		KangJinStarPose.pose().legs(6f, 14f, 50f, 2f, 22f, 50f, 1f);
	static final KangJinStarPose READY_LEGS =
		KangJinStarPose.pose().legs(14f, 10f, -4f, -16f, 16f, 4f, 4f);

	/**
	 * READY lowers "whole" by 1 and tilts body and head in opposite directions; many attack clips
	 * pass through it before their closing STAND.
	 */
	static final KangJinStarPose READY =
		KangJinStarPose.pose()
		.p("whole", 0f, -1f, 0f)
		.r("body", 4f, 0f, 0f)
		.r("head", -4f, 0f, 0f)
		.right(-35f, -10f, 28f, -40f, 0, 0, -20f)
		.left (-35f, 10f, -28f, -40f, 0, 0, -20f)
		.with(READY_LEGS);

	/**
	 * Adds FLOAT_LEGS and a layer giving "whole" 0,0,0, against the 0,-1,0 that READY sets, so the
	 * airborne guard does not carry the grounded drop.
	 */
	static final KangJinStarPose FLOAT_READY =
		READY.with(FLOAT_LEGS).with(
			KangJinStarPose.pose().p("whole", 0f, 0f, 0f));

	static final KangJinStarPose CONJURE_R =
		KangJinStarPose.pose()
		.r("chest", -4f, 0f, 0f).r("head", -10f, 0f, 0f)
		.right(-165f, 0f, 20f, -12f, -30f, 0f, -25f)
		.left (-50f, 30f, -10f, -70f, 0, 0, 10f)
		.with(READY_LEGS);

	static final KangJinStarPose CONJURE_L =
		KangJinStarPose.pose()
		.r("chest", -4f, 0f, 0f).r("head", -10f, 0f, 0f)
		.left (-165f, 0f, -20f, -12f, -30f, 0f, -25f)
		.right(-55f, -25f, 15f, -65f, 0, 0, 10f)
		.with(READY_LEGS);

	/**
	 * FLING_R and FLING_L mirror each other: the second and third values of the body, chest, head
	 * and arm settings change sign, and FLING_L's legs call swaps the two groups of three values
	 * of FLING_R's and keeps the seventh at 4.
	 */
	static final KangJinStarPose FLING_R =
		KangJinStarPose.pose()
		.r("body", 4f, -12f, 0f).r("chest", 6f, -14f, 0f).r("head", -4f, 18f, 0f)
		.right(-92f, 12f, 8f, -4f, -60f, 0f, -30f)
		.left (-35f, 20f, -25f, -50f)
		.legs(18f, 8f, -6f, -24f, 22f, 6f, 4f);

	static final KangJinStarPose FLING_L =
		KangJinStarPose.pose()
		.r("body", 4f, 12f, 0f).r("chest", 6f, 14f, 0f).r("head", -4f, -18f, 0f)
		.left (-92f, -12f, -8f, -4f, -60f, 0f, -30f)
		.right(-35f, -20f, 25f, -50f)
		.legs(-24f, 22f, 6f, 18f, 8f, -6f, 4f);

	/**
	 * Action 3 goes STAND, then CROUCH at tick 7 (drop of 7), then LAUNCH at tick 10 (rise of 2),
	 * just after floats(3, age) turns true past age 9.
	 */
	static final KangJinStarPose CROUCH =
		KangJinStarPose.pose()
		.p("whole", 0f, -7f, 0f)
		.r("body", 16f, 0f, 0f).r("head", -14f, 0f, 0f)
		.right( 22f, 0f, 26f, -12f)
		.left ( 22f, 0f, -26f, -12f)
		.legs(-50f, 76f, -26f, -50f, 76f, -26f, 5f);

	static final KangJinStarPose LAUNCH =
		KangJinStarPose.pose()
		.p("whole", 0f, 2f, 0f)
		.r("body", -6f, 0f, 0f).r("head", -10f, 0f, 0f)
		.right(-140f, 0f, 40f, -10f)
		.left (-140f, 0f, -40f, -10f)
		.legs(8f, 10f, 40f, 4f, 16f, 42f, 1f);

	static final KangJinStarPose POINT_DOWN_L =
		KangJinStarPose.pose()
		.r("body", 8f, 0f, 0f).r("head", 6f, 0f, 0f)
		.right(-120f, 0f, 40f, -20f)
		.left (-55f, 0f, -10f, -4f, -40f, 0f, -30f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose SPEAR_COCK =
		KangJinStarPose.pose()
		.r("chest", -10f, 16f, 0f).r("body", -4f, 10f, 0f).r("head", -6f, -14f, 0f)
		.right(-165f, 0f, 10f, -75f)
		.left (-70f, -20f, -20f, -40f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose SPEAR_THROW =
		KangJinStarPose.pose()
		.r("chest", 12f, -16f, 0f).r("body", 8f, -10f, 0f).r("head", 0f, 14f, 0f)
		.right(-70f, 0f, 5f, -5f, -40f, 0f, -20f)
		.left (-20f, 0f, -30f, -30f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose DESCEND =
		KangJinStarPose.pose()
		.right(-40f, 0f, 40f, -20f)
		.left (-40f, 0f, -40f, -20f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose LAND =
		KangJinStarPose.pose()
		.p("whole", 0f, -4f, 0f)
		.r("body", 10f, 0f, 0f).r("head", -8f, 0f, 0f)
		.right(-25f, 0f, 35f, -20f)
		.left (-25f, 0f, -35f, -20f)
		.legs(-32f, 48f, -16f, -32f, 48f, -16f, 4f);

	static final KangJinStarPose CHARGE =
		KangJinStarPose.pose()
		.p("whole", 0f, -2f, 0f)
		.r("body", 6f, 0f, 0f).r("head", 8f, 0f, 0f)
		.right(12f, 0f, 30f, -22f, 0, 0, -30f)
		.left (12f, 0f, -30f, -22f, 0, 0, -30f)
		.with(READY_LEGS);

	static final KangJinStarPose WIND_R =
		KangJinStarPose.pose()
		.p("whole", 0f, -2f, 0f)
		.r("body", 4f, 30f, 0f).r("chest", 0f, 10f, 0f).r("head", -2f, -34f, 0f)
		.right(36f, 0f, 32f, -12f, 0, 0, -30f)
		.left (-42f, 0f, -20f, -55f)
		.with(READY_LEGS);

	/**
	 * HIT_R is the impact key of the right swing; FOLLOW_R layers a further-turned body and right
	 * arm over it, so clips 4 and 32 run WIND_R, HIT_R, FOLLOW_R.
	 */
	static final KangJinStarPose HIT_R =
		KangJinStarPose.pose()
		.p("whole", 0f, -1f, -1f)
		.r("body", -2f, -30f, 0f).r("chest", -4f, -16f, 0f).r("head", -6f, 38f, 0f)
		.right(-155f, -30f, -14f, -10f, 0, 0, -30f)
		.left (12f, 0f, -35f, -22f)
		.legs(20f, 8f, -6f, -26f, 22f, 6f, 4f);

	static final KangJinStarPose FOLLOW_R =
		HIT_R.with(KangJinStarPose.pose()
			.r("body", -2f, -36f, 0f)
			.right(-168f, -40f, -20f, -16f, 0, 0, -30f));

	/**
	 * WIND_L, HIT_L and FOLLOW_L mirror the right-hand chain, with the second or third values of
	 * each setting changing sign.
	 */
	static final KangJinStarPose WIND_L =
		KangJinStarPose.pose()
		.p("whole", 0f, -2f, 0f)
		.r("body", 4f, -30f, 0f).r("chest", 0f, -10f, 0f).r("head", -2f, 34f, 0f)
		.left (36f, 0f, -32f, -12f, 0, 0, -30f)
		.right(-42f, 0f, 20f, -55f)
		.with(READY_LEGS);

	static final KangJinStarPose HIT_L =
		KangJinStarPose.pose()
		.p("whole", 0f, -1f, -1f)
		.r("body", -2f, 30f, 0f).r("chest", -4f, 16f, 0f).r("head", -6f, -38f, 0f)
		.left (-155f, 30f, 14f, -10f, 0, 0, -30f)
		.right(12f, 0f, 35f, -22f)
		.legs(-26f, 22f, 6f, 20f, 8f, -6f, 4f);

	static final KangJinStarPose FOLLOW_L =
		HIT_L.with(KangJinStarPose.pose()
			.r("body", -2f, 36f, 0f)
			.left(-168f, 40f, 20f, -16f, 0, 0, -30f));

	static final KangJinStarPose OVERHEAD =
		KangJinStarPose.pose()
		.p("whole", 0f, 1f, 0f)
		.r("body", -10f, 0f, 0f).r("chest", -6f, 0f, 0f).r("head", -12f, 0f, 0f)
		.right(-175f, 0f, 10f, -22f, 0, 0, -30f)
		.left (-175f, 0f, -10f, -22f, 0, 0, -30f)
		.legs(4f, 4f, 10f, 4f, 4f, 10f, 4f);

	static final KangJinStarPose HIT_DOWN =
		KangJinStarPose.pose()
		.p("whole", 0f, -4f, -1f)
		.r("body", 26f, 0f, 0f).r("chest", 10f, 0f, 0f).r("head", -22f, 0f, 0f)
		.right(-46f, -10f, 6f, -4f, -20f, 0f, -30f)
		.left (-46f, 10f, -6f, -4f, -20f, 0f, -30f)
		.legs(-30f, 40f, -10f, -46f, 62f, -12f, 5f);

	static final KangJinStarPose POINT_GROUND_R =
		KangJinStarPose.pose()
		.r("body", 10f, -8f, 0f).r("head", 10f, 8f, 0f)
		.right(-42f, 0f, 10f, 0f, -40f, 0f, -30f)
		.left (-30f, 0f, -30f, -40f)
		.with(READY_LEGS);

	static final KangJinStarPose POINT_GROUND_L =
		KangJinStarPose.pose()
		.r("body", 10f, 8f, 0f).r("head", 10f, -8f, 0f)
		.left (-42f, 0f, -10f, 0f, -40f, 0f, -30f)
		.right(-30f, 0f, 30f, -40f)
		.with(READY_LEGS);

	/**
	 * GRAB_WIND2 builds on GRAB_WIND, lowering "whole" by a further amount and reversing the body
	 * and head tilt; action 5 ends on it and action 6 starts on it, so the two clips meet at the
	 * same pose.
	 */
	static final KangJinStarPose GRAB_WIND =
		KangJinStarPose.pose()
		.p("whole", 0f, -2f, 1f)
		.r("body", -8f, 0f, 0f).r("head", 6f, 0f, 0f)
		.right(32f, 0f, 26f, -52f, 0, 0, 35f)
		.left (32f, 0f, -26f, -52f, 0, 0, 35f)
		.with(READY_LEGS);

	static final KangJinStarPose GRAB_WIND2 =
		GRAB_WIND.with(KangJinStarPose.pose()
			.p("whole", 0f, -3f, 0f)
			.r("body", 8f, 0f, 0f).r("head", -6f, 0f, 0f));

	static final KangJinStarPose LUNGE =
		KangJinStarPose.pose()
		.p("whole", 0f, -3f, -3f)
		.r("body", 28f, 0f, 0f).r("head", -24f, 0f, 0f)
		.right(-86f, -16f, -4f, -6f, 0, 0, 30f)
		.left (-86f, 16f, 4f, -6f, 0, 0, 30f)
		.legs(-36f, 30f, -10f, 22f, 20f, 8f, 4f);

	static final KangJinStarPose HOLD_UP =
		KangJinStarPose.pose()
		.r("body", -6f, 0f, 0f).r("head", -12f, 0f, 0f)
		.right(-118f, -16f, 0f, -22f, 0, 0, 40f)
		.left (-118f, 16f, 0f, -22f, 0, 0, 40f)
		.legs(10f, 6f, -2f, -12f, 10f, 2f, 4f);

	/**
	 * TOSS_WIND twists HOLD_UP's body and head one way (26 on the body's second value), and TOSS
	 * then turns the body the other way (-42).
	 */
	static final KangJinStarPose TOSS_WIND =
		HOLD_UP.with(KangJinStarPose.pose()
			.r("body", -4f, 26f, 0f).r("head", -8f, -20f, 0f));

	static final KangJinStarPose TOSS =
		KangJinStarPose.pose()
		.r("body", 6f, -42f, 0f)
		.r("chest", 4f, -12f, 0f).r("head", -4f, 30f, 0f)
		.right(-80f, -60f, 0f, -10f, 0, 0, -20f)
		.left (-62f, -40f, -40f, -10f, 0, 0, -20f)
		.legs(16f, 8f, -4f, -22f, 18f, 4f, 5f);

	static final KangJinStarPose LIFT =
		KangJinStarPose.pose()
		.r("body", -8f, 0f, 0f).r("head", -18f, 0f, 0f)
		.right(-160f, -10f, 10f, -16f, 0, 0, 40f)
		.left (-30f, 0f, -30f, -40f)
		.legs(10f, 6f, -2f, -12f, 10f, 2f, 4f);

	static final KangJinStarPose STUMBLE =
		KangJinStarPose.pose()
		.p("whole", 0f, -4f, -2f)
		.r("body", 34f, 0f, 0f).r("head", -26f, 0f, 0f)
		.right(-52f, 0f, 12f, -22f)
		.left (-52f, 0f, -12f, -22f)
		.legs(-38f, 36f, -10f, 24f, 22f, 8f, 4f);

	static final KangJinStarPose ARMS_DOWN_OUT =
		KangJinStarPose.pose()
		.r("body", -4f, 0f, 0f).r("head", -16f, 0f, 0f)
		.right(6f, 0f, 36f, -10f, 0, 0, -30f)
		.left (6f, 0f, -36f, -10f, 0, 0, -30f)
		.with(FLOAT_LEGS);

	/**
	 * Both arms use the seven-value form with a sixth value of plus or minus 90. ORB_WIDE widens
	 * the third values from 72 to 86. Action 10 ends on ORB_POSE, action 11 runs from ORB_POSE to
	 * ORB_WIDE, and action 12 starts from ORB_WIDE.
	 */
	static final KangJinStarPose ORB_POSE =
		KangJinStarPose.pose()
		.r("chest", -10f, 0f, 0f).r("head", -24f, 0f, 0f)
		.right(-20f, 0f, 72f, -10f, 0f, 90f, -30f)
		.left (-20f, 0f, -72f, -10f, 0f, -90f, -30f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose ORB_WIDE =
		ORB_POSE.with(KangJinStarPose.pose()
			.r("head", -30f, 0f, 0f)
			.right(-24f, 0f, 86f, -6f, 0f, 90f, -35f)
			.left (-24f, 0f, -86f, -6f, 0f, -90f, -35f));

	static final KangJinStarPose CONTRACT =
		KangJinStarPose.pose()
		.r("body", 10f, 0f, 0f).r("head", 12f, 0f, 0f)
		.right(-72f, -60f, -10f, -84f, 0, 0, 40f)
		.left (-72f, 60f, 10f, -84f, 0, 0, 40f)
		.legs(-40f, 62f, 20f, -36f, 60f, 20f, 2f);

	static final KangJinStarPose BURST =
		KangJinStarPose.pose()
		.r("chest", -12f, 0f, 0f).r("head", -22f, 0f, 0f)
		.right(-30f, 0f, 104f, 0f, 0f, 90f, -40f)
		.left (-30f, 0f, -104f, 0f, 0f, -90f, -40f)
		.legs(4f, 4f, 45f, 4f, 4f, 45f, 6f);

	static final KangJinStarPose SKY =
		KangJinStarPose.pose()
		.r("head", -20f, 0f, 0f).r("chest", -4f, 0f, 0f)
		.right(-178f, 0f, 8f, -4f, -10f, 0f, -30f)
		.left (-10f, 0f, -42f, -16f)
		.with(FLOAT_LEGS);

	/**
	 * SKY_FLICK changes only SKY's right arm; action 14 switches between the two to make a short
	 * flick.
	 */
	static final KangJinStarPose SKY_FLICK =
		SKY.with(KangJinStarPose.pose()
			.right(-168f, 0f, 12f, -18f, 20f, 0f, 20f));

	static final KangJinStarPose FLOAT_LOW =
		KangJinStarPose.pose()
		.right(-10f, 0f, 36f, -16f)
		.left (-10f, 0f, -36f, -16f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose BALL_HOLD =
		KangJinStarPose.pose()
		.r("head", 6f, 0f, 0f)
		.right(-62f, -42f, 10f, -62f, 0, 0, -10f)
		.left (-62f, 42f, -10f, -62f, 0, 0, -10f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose BALL_HOLD2 =
		KangJinStarPose.pose()
		.r("head", 4f, 0f, 0f)
		.right(-82f, -40f, 10f, -50f, 0, 0, -10f)
		.left (-44f, 40f, -10f, -72f, 0, 0, -10f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose BALL_THROW_R =
		KangJinStarPose.pose()
		.r("chest", -6f, -10f, 0f).r("head", -10f, 10f, 0f)
		.right(-142f, 0f, 16f, -4f, -30f, 0f, -30f)
		.left (-55f, 40f, -10f, -66f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose BALL_THROW_L =
		KangJinStarPose.pose()
		.r("chest", -6f, 10f, 0f).r("head", -10f, -10f, 0f)
		.left (-142f, 0f, -16f, -4f, -30f, 0f, -30f)
		.right(-55f, -40f, 10f, -66f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose BALL_THROW_2 =
		KangJinStarPose.pose()
		.r("chest", -8f, 0f, 0f).r("head", -12f, 0f, 0f)
		.right(-142f, 0f, 20f, -4f, -30f, 0f, -30f)
		.left (-142f, 0f, -20f, -4f, -30f, 0f, -30f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose V_POSE =
		KangJinStarPose.pose()
		.r("chest", -14f, 0f, 0f).r("head", -30f, 0f, 0f)
		.right(-150f, 0f, 42f, -4f, 0, 0, -40f)
		.left (-150f, 0f, -42f, -4f, 0, 0, -40f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose PUSH_R =
		KangJinStarPose.pose()
		.r("chest", 4f, -12f, 0f)
		.right(-92f, 10f, 10f, -6f, -60f, 0f, -30f)
		.left (-40f, 20f, -30f, -50f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose PUSH_L =
		KangJinStarPose.pose()
		.r("chest", 4f, 12f, 0f)
		.left (-92f, -10f, -10f, -6f, -60f, 0f, -30f)
		.right(-40f, -20f, 30f, -50f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose SPEAR_UP =
		KangJinStarPose.pose()
		.r("head", -10f, 0f, 0f)
		.right(-176f, 0f, 8f, -10f, 0, 0, 40f)
		.left (-30f, 0f, -40f, -22f)
		.with(FLOAT_LEGS);

	/**
	 * SPEAR_UP_FAN, SWEEP_MID and SWEEP_END each layer a different left arm (and, for the sweeps,
	 * chest) over SPEAR_UP; actions 27, 28 and 29 step through them in that order, each starting
	 * on the previous one's last key.
	 */
	static final KangJinStarPose SPEAR_UP_FAN =
		SPEAR_UP.with(KangJinStarPose.pose()
			.left(-10f, 0f, -92f, 0f, 0f, -90f, -40f));

	static final KangJinStarPose SWEEP_MID =
		SPEAR_UP.with(KangJinStarPose.pose()
			.r("chest", 2f, 0f, 0f)
			.left(-90f, 0f, -4f, 0f, -60f, 0f, -40f));

	static final KangJinStarPose SWEEP_END =
		SPEAR_UP.with(KangJinStarPose.pose()
			.r("chest", 2f, -16f, 0f)
			.left(-82f, -60f, 30f, 0f, -60f, 0f, -40f));

	static final KangJinStarPose GREAT_COCK =
		KangJinStarPose.pose()
		.r("chest", -12f, 20f, 0f).r("body", -6f, 15f, 0f).r("head", -6f, -18f, 0f)
		.right(-166f, 0f, 10f, -76f, 0, 0, 40f)
		.left (-60f, -20f, -25f, -30f)
		.with(FLOAT_LEGS);

	static final KangJinStarPose GREAT_THROW =
		KangJinStarPose.pose()
		.r("chest", 14f, -20f, 0f).r("body", 10f, -15f, 0f).r("head", 0f, 16f, 0f)
		.right(-60f, 0f, 5f, -5f, -40f, 0f, -20f)
		.left (-20f, 0f, -35f, -30f)
		.with(FLOAT_LEGS);

	/**
	 * LYING sets both an offset of -26 and a rotation of 90 on "whole"; PROP uses -20 and 50 and
	 * KNEEL only -13 with no rotation, so action 23 rises in stages: LYING, PROP, KNEEL, STAND.
	 */
	static final KangJinStarPose LYING =
		KangJinStarPose.pose()
		.p("whole", 0f, -26f, 0f)
		.r("whole", 0f, 0f, 90f)
		.r("head", 0f, 0f, -22f).r("body", 0f, 0f, 4f)
		.right(-170f, 0f, 0f, -70f)
		.left (-24f, 0f, -32f, -40f)
		.legs(-24f, 34f, 0f, -10f, 24f, 0f, 0f);

	static final KangJinStarPose LYING_BREATH =
		LYING.with(KangJinStarPose.pose().r("chest", -3f, 0f, 0f)
			.r("head", 0f, 0f, -26f));

	static final KangJinStarPose PROP =
		KangJinStarPose.pose()
		.p("whole", 0f, -20f, 0f)
		.r("whole", 0f, 0f, 50f)
		.r("head", 0f, 0f, -40f).r("body", 6f, 0f, -8f)
		.right(-70f, 0f, 60f, -10f)
		.left (-40f, 0f, -30f, -50f)
		.legs(-60f, 80f, 0f, -30f, 60f, 0f, 0f);

	static final KangJinStarPose KNEEL =
		KangJinStarPose.pose()
		.p("whole", 0f, -13f, 0f)
		.r("body", 12f, 0f, 0f).r("head", 18f, 0f, 0f)
		.right(-34f, 0f, 16f, -44f)
		.left (-62f, 10f, -16f, -60f)
		.legs(0f, 90f, 0f, -85f, 85f, 0f, 4f);

	/**
	 * Layers deeper body and head angles and new arms over KNEEL, keeping its "whole" drop and leg
	 * values; action 30 holds it from tick 16 to 36.
	 */
	static final KangJinStarPose KNEEL_TIRED =
		KNEEL.with(KangJinStarPose.pose()
			.r("body", 20f, 0f, 0f).r("head", 28f, 0f, 0f)
			.right(-20f, 0f, 20f, -30f)
			.left (-70f, 10f, -10f, -70f));

	static final KangJinStarPose HIT_BACK =
		KangJinStarPose.pose()
		.p("whole", 0f, 0f, 2f)
		.r("body", -20f, 0f, 0f).r("chest", -10f, 0f, 0f).r("head", -26f, 0f, 0f)
		.right(22f, 0f, 52f, -30f)
		.left (22f, 0f, -52f, -30f)
		.legs(-20f, 10f, 0f, 16f, 10f, 0f, 4f);

	/**
	 * An 80-tick loop whose keys at 0 and 80 are both SASH, so the wrap point matches; tick 40
	 * lifts "whole" by 0.3 and tilts chest and head slightly. clip takes a length, a flag and then
	 * tick and pose pairs; the flag is true only for this clip, WALK and the filler clips.
	 */
	static final AnimationDefinition IDLE_CLIP = KangJinStarPose.clip(80f,
		true,
		0,  SASH,
		40, SASH.with(KangJinStarPose.pose().p("whole", 0f, 0.3f, 0f)
			.r("chest", -1.5f, 0f, 0f).r("head", 2f, 4f, -2f)),
		80, SASH
	);

	/**
	 * A 20-tick loop with equal keys at 0 and 20. Tick 10 swaps the two leg groups and flips the
	 * body and head yaw, and ticks 5 and 15 raise "whole" by 0.5 with mirrored legs. It is not
	 * stored in CLIPS, so forAction never returns it.
	 */
	static final AnimationDefinition WALK = KangJinStarPose.clip(20f,
		true,
		0,  KangJinStarPose.pose().legs(-20f, 8f, 4f, 18f, 18f, -6f, 1f)
			.r("body", 0f, 3f, 0f).r("head", 0f, -3f, 0f),
		5,  KangJinStarPose.pose().p("whole", 0f, 0.5f, 0f)
			.legs(-8f, 6f, 0f, 8f, 30f, -8f, 1f),
		10, KangJinStarPose.pose().legs(18f, 18f, -6f, -20f, 8f, 4f, 1f)
			.r("body", 0f, -3f, 0f).r("head", 0f, 3f, 0f),
		15, KangJinStarPose.pose().p("whole", 0f, 0.5f, 0f)
			.legs(8f, 30f, -8f, -8f, 6f, 0f, 1f),
		20, KangJinStarPose.pose().legs(-20f, 8f, 4f, 18f, 18f, -6f, 1f)
			.r("body", 0f, 3f, 0f).r("head", 0f, -3f, 0f)
	);

	/** Eylem numarasıyla indekslenen klip tablosu. */
	private static final AnimationDefinition[] CLIPS = new AnimationDefinition[33];

	static {
		// Slot 0 is the same IDLE_CLIP object that forAction returns for out-of-range actions;
		// every other clip takes its length from KangJinStarEntity.LENGTH at its own index, so the
		// clip lengths and the entity's table come from one source.
		CLIPS[0] = IDLE_CLIP;

		// aloof and speak are local keys used only by action 1: aloof turns the head 42 on its
		// second value over SASH, and speak raises the right arm with a sixth value of 90.
		KangJinStarPose aloof = SASH.with(
			KangJinStarPose.pose().r("chest", 0f, 10f, 0f).r("head", 4f, 42f, 0f));
		KangJinStarPose speak =
			KangJinStarPose.pose().r("head", -4f, 0f, 4f)
				.right(-62f, -10f, 32f, -58f, 0, 90f, -20f)
				.left (4f, 22f, -8f, -24f);
		// Holds aloof from 0 to 12, turns back by 22, gestures from 28 to 44 and settles into
		// READY, held from 50 to 56.
		CLIPS[1] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[1], false,
			0,  aloof,
			12, aloof,
			22, SASH.with(KangJinStarPose.pose().r("head", 2f, 0f, 0f)),
			28, speak,
			36, speak.with(KangJinStarPose.pose().r("head", -2f, 0f, -3f)
				.right(-56f, -20f, 38f, -46f, 0, 90f, -25f)),
			44, KangJinStarPose.pose()
				.right(-40f, -12f, 20f, -72f, 0, 0, -30f)
				.left (4f, 22f, -8f, -24f),
			50, READY,
			56, READY
		);

		// Right conjure from 6 to 17 and right fling at 19 to 24, then left conjure from 28 to 31
		// and left fling held from 33 to 42; READY at 52 and STAND at 62.
		CLIPS[2] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[2], false,
			0,  STAND,
			6,  CONJURE_R,
			14, CONJURE_R.with(KangJinStarPose.pose().p("whole", 0f, 0.5f, 0f)),
			17, CONJURE_R.with(KangJinStarPose.pose().r("chest", -8f, 10f, 0f)
				.right(-176f, 0f, 10f, -30f, -30f, 0f, -25f)),
			19, FLING_R,
			24, FLING_R.with(KangJinStarPose.pose().right(-110f, 10f, 15f, -20f)),
			28, CONJURE_L,
			31, CONJURE_L.with(KangJinStarPose.pose().r("chest", -8f, -10f, 0f)
				.left(-176f, 0f, -10f, -30f, -30f, 0f, -25f)),
			33, FLING_L,
			42, FLING_L,
			52, READY,
			62, STAND
		);

		// Launch at 10, then the floating spear keys from 14 to 43, DESCEND at 48 and LAND at 54;
		// the floating part matches floats(3, age), which holds only between 9 and 52.
		CLIPS[3] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[3], false,
			0,  STAND,
			7,  CROUCH,
			10, LAUNCH,
			14, POINT_DOWN_L,
			24, POINT_DOWN_L.with(KangJinStarPose.pose().p("whole", 0f, 0.6f, 0f)),
			30, POINT_DOWN_L.with(KangJinStarPose.pose().right(-172f, 0f, 14f, -10f, 0f, 0f, 30f)),
			35, SPEAR_COCK,
			38, SPEAR_THROW,
			43, SPEAR_THROW.with(KangJinStarPose.pose().right(-40f, -10f, 0f, -10f)),
			48, DESCEND,
			54, LAND,
			60, STAND
		);

		// Two side swings of three keys each, then OVERHEAD at 36 into HIT_DOWN, held from 40 to
		// 46, back through READY to STAND at 62.
		CLIPS[4] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[4], false,
			0,  STAND,
			6,  CHARGE,
			10, WIND_R,
			14, HIT_R,
			18, FOLLOW_R,
			22, WIND_L,
			26, HIT_L,
			30, FOLLOW_L,
			36, OVERHEAD,
			40, HIT_DOWN,
			46, HIT_DOWN,
			54, READY,
			62, STAND
		);

		// Each assignment writes its own index, so filling slot 32 here instead of last changes
		// nothing. This longer combo adds a third right swing with three-tick gaps, then points at
		// the ground right at 54 and left at 64 before STAND at 86.
		CLIPS[32] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[32], false,
			0,  STAND,
			6,  CHARGE,
			10, WIND_R,
			14, HIT_R,
			17, FOLLOW_R,
			21, WIND_L,
			24, HIT_L,
			27, FOLLOW_L,
			31, WIND_R,
			34, HIT_R,
			37, FOLLOW_R,
			42, OVERHEAD,
			46, HIT_DOWN,
			50, HIT_DOWN,
			54, POINT_GROUND_R,
			59, READY,
			64, POINT_GROUND_L,
			72, READY,
			86, STAND
		);

		// Ends on GRAB_WIND2 with no return to STAND. Action 6 starts from that pose and ends on
		// LUNGE, which is the first key of actions 7, 8 and 9.
		CLIPS[5] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[5], false,
			0,  STAND,
			8,  GRAB_WIND,
			18, GRAB_WIND2
		);

		CLIPS[6] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[6], false,
			0,  GRAB_WIND2,
			4,  LUNGE,
			12, LUNGE
		);

		// Lifts by 6, bobs 0.5 at 16, winds at 18, tosses at 21 and holds the toss to 26, then
		// STAND at 32.
		CLIPS[7] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[7], false,
			0,  LUNGE,
			6,  HOLD_UP,
			16, HOLD_UP.with(KangJinStarPose.pose().p("whole", 0f, 0.5f, 0f)),
			18, TOSS_WIND,
			21, TOSS,
			26, TOSS,
			32, STAND
		);

		// Her saplama anında sol kol ileri itilir, dört tik sonra geri döner.
		List<Object> pierce = new ArrayList<>(List.of(
			0,  LUNGE,
			8,  LIFT));
		// Each tick in PIERCE_AT adds two keys: the left arm pushed forward at that tick and plain
		// LIFT four ticks later. A tick of 12 gives keys at 12 and 16. The keys from 45 on are
		// appended after this loop, in list order.
		for (int at : KangJinStarEntity.PIERCE_AT) {
			pierce.add(at);      pierce.add(LIFT.with(KangJinStarPose.pose()
				.left(-86f, 0f, -40f, -8f, -60f, 0f, -30f)));
			pierce.add(at + 4);  pierce.add(LIFT);
		}
		pierce.addAll(List.of(
			45, LIFT.with(KangJinStarPose.pose().r("chest", -10f, 0f, 0f)
				.right(-170f, 0f, 10f, -60f, 0f, 0f, 40f)),
			48, GREAT_THROW.with(READY_LEGS),
			54, GREAT_THROW.with(READY_LEGS),
			60, STAND
		));
		// toArray hands the flat list to clip in the same alternating tick and pose layout used by
		// the inline calls.
		CLIPS[8] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[8], false, pierce.toArray());

		// Starts on LUNGE, which is how actions 6 and 7 also begin or end, and stumbles at 6
		// before READY and STAND.
		CLIPS[9] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[9], false,
			0,  LUNGE,
			6,  STUMBLE,
			14, READY,
			20, STAND
		);

		// Moves from STAND through ARMS_DOWN_OUT to ORB_POSE, which action 11 takes as its first
		// key.
		CLIPS[10] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[10], false,
			0,  STAND,
			8,  ARMS_DOWN_OUT,
			20, ORB_POSE
		);

		CLIPS[11] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[11], false,
			0,  ORB_POSE,
			20, ORB_WIDE,
			30, ORB_WIDE.with(KangJinStarPose.pose().p("whole", 0f, 0.6f, 0f)),
			40, ORB_WIDE
		);

		// Contracts by 5, bursts at 7 and holds to 14, then reaches FLOAT_LOW at 24, the age where
		// floats(12, age) turns false, and lands at 30.
		CLIPS[12] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[12], false,
			0,  ORB_WIDE,
			5,  CONTRACT,
			7,  BURST,
			14, BURST,
			24, FLOAT_LOW,
			30, LAND,
			34, STAND
		);

		// Raises the arm from STAND to SKY over 14 ticks; action 14 starts and stays on SKY.
		CLIPS[13] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[13], false,
			0,  STAND,
			14, SKY
		);

		// Dokuz tikte bir kısa bilek hareketi.
		List<Object> track = new ArrayList<>();
		// t takes the values 0, 9, 18, 27, 36 and 45, giving six flicks that each return to SKY
		// four ticks later; the last pair is at 45 and 49, and SKY is then held to 60.
		for (int t = 0; t <= 45; t += 9) { track.add(t); track.add(SKY_FLICK); track.add(t + 4); track.add(SKY); }
		track.add(60); track.add(SKY);
		CLIPS[14] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[14], false, track.toArray());

		// Drops to LAND at 13 after floats(15, age) turns false at 10; tick 9 changes the legs
		// just before that.
		CLIPS[15] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[15], false,
			0,  FLOAT_LOW,
			9,  FLOAT_LOW.with(KangJinStarPose.pose().legs(0f, 4f, 10f, 0f, 4f, 10f, 2f)),
			13, LAND,
			16, STAND
		);

		// Throws right, left, right, left at 10, 15, 20 and 25, each framed by FLOAT_READY, and
		// comes back to FLOAT_READY at 34.
		CLIPS[16] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[16], false,
			0,  STAND,
			8,  FLOAT_READY,
			10, BALL_THROW_R,
			13, FLOAT_READY,
			15, BALL_THROW_L,
			18, FLOAT_READY,
			20, BALL_THROW_R,
			23, FLOAT_READY,
			25, BALL_THROW_L,
			34, FLOAT_READY
		);

		// Alternates BALL_HOLD and BALL_HOLD2 at 6, 12, 18 and 22; action 18 starts on BALL_HOLD.
		CLIPS[17] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[17], false,
			0,  FLOAT_READY,
			6,  BALL_HOLD,
			12, BALL_HOLD2,
			18, BALL_HOLD,
			22, BALL_HOLD2
		);

		// One-handed throws at 5, 19 and 33 alternate right, left, right, with a hold pose between
		// them; the two-handed throw comes at 47, and FLOAT_LOW at 66.
		CLIPS[18] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[18], false,
			0,  BALL_HOLD,
			3,  BALL_HOLD2,
			5,  BALL_THROW_R,
			12, BALL_HOLD,
			19, BALL_THROW_L,
			26, BALL_HOLD2,
			33, BALL_THROW_R,
			40, BALL_HOLD,
			47, BALL_THROW_2,
			56, BALL_HOLD,
			66, FLOAT_LOW
		);

		// Rises through ARMS_DOWN_OUT into V_POSE at 22 and holds it to 36.
		CLIPS[19] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[19], false,
			0,  STAND,
			10, ARMS_DOWN_OUT,
			22, V_POSE,
			36, V_POSE
		);

		// Breathes once (LYING_BREATH at 22, LYING again at 44), then PROP at 52, KNEEL at 60 and
		// STAND at 70.
		CLIPS[23] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[23], false,
			0,  LYING,
			22, LYING_BREATH,
			44, LYING,
			52, PROP,
			60, KNEEL,
			70, STAND
		);

		// Holds ARMS_DOWN_OUT from 10 and only tilts the head back further by 30.
		CLIPS[24] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[24], false,
			0,  STAND,
			10, ARMS_DOWN_OUT,
			30, ARMS_DOWN_OUT.with(KangJinStarPose.pose().r("head", -22f, 0f, 0f))
		);

		// Sekiz itiş, sağ ve sol sırayla.
		List<Object> enchant = new ArrayList<>(List.of(0, FLOAT_READY));
		// i runs from 0 to 7, so at is 2, 7, 12 and so on up to 37. Even i pushes right (2, 12,
		// 22, 32) and odd i pushes left (7, 17, 27, 37), each returning to FLOAT_READY three ticks
		// later, the last at 40. CONTRACT at 46 matches action 26's first key.
		for (int i = 0; i < 8; i++) {
			int at = 2 + i * 5;
			enchant.add(at);     enchant.add(i % 2 == 0 ? PUSH_R : PUSH_L);
			enchant.add(at + 3); enchant.add(FLOAT_READY);
		}
		enchant.add(46); enchant.add(CONTRACT);
		CLIPS[25] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[25], false, enchant.toArray());

		// CONTRACT snaps to V_POSE in 2 ticks, and FLOAT_LOW at 24 is where floats(26, age) turns
		// false, before LAND at 30.
		CLIPS[26] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[26], false,
			0,  CONTRACT,
			2,  V_POSE,
			10, V_POSE,
			20, FLOAT_LOW,
			30, LAND,
			34, STAND
		);

		// Lifts the spear by 10, fans the left arm out by 30 and bobs 0.6 at 45; it ends on
		// SPEAR_UP_FAN, the first key of action 28.
		CLIPS[27] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[27], false,
			0,  STAND,
			10, SPEAR_UP,
			30, SPEAR_UP_FAN,
			45, SPEAR_UP_FAN.with(KangJinStarPose.pose().p("whole", 0f, 0.6f, 0f)),
			60, SPEAR_UP_FAN
		);

		// Sweeps the left arm through SWEEP_MID at 18 to SWEEP_END at 36; action 29 opens on
		// SWEEP_END.
		CLIPS[28] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[28], false,
			0,  SPEAR_UP_FAN,
			18, SWEEP_MID,
			36, SWEEP_END
		);

		// Draws back at 6, throws at 9, lowers the right arm at 15 and ends on FLOAT_LOW, the
		// first key of action 30.
		CLIPS[29] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[29], false,
			0,  SWEEP_END,
			6,  GREAT_COCK,
			9,  GREAT_THROW,
			15, GREAT_THROW.with(KangJinStarPose.pose().right(-36f, -20f, 0f, -10f)),
			22, FLOAT_LOW
		);

		// Lands at 10, the age where floats(30, age) turns false, then kneels tired with a small
		// chest change at 26 before STAND at 44.
		CLIPS[30] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[30], false,
			0,  FLOAT_LOW,
			10, LAND,
			16, KNEEL_TIRED,
			26, KNEEL_TIRED.with(KangJinStarPose.pose().r("chest", 4f, 0f, 0f)),
			36, KNEEL_TIRED,
			44, STAND
		);

		// Recoils into HIT_BACK at 4, stumbles with the body bent 20 further, kneels from 16 to 24
		// and stands at 30.
		CLIPS[31] = KangJinStarPose.clip(
			KangJinStarEntity.LENGTH[31], false,
			0,  STAND,
			4,  HIT_BACK,
			10, STUMBLE.with(KangJinStarPose.pose().r("body", 20f, 0f, 0f)),
			16, KNEEL,
			24, KNEEL,
			30, STAND
		);

		// Klibi olmayan eylemler için durağan bir döngü.
		for (int i = 0; i < CLIPS.length; i++) {
			// Slots 20, 21 and 22 are never assigned above. Each gets its own 20-tick looping clip
			// that holds STAND, so forAction never returns null.
			if (CLIPS[i] == null) {
				CLIPS[i] = KangJinStarPose.clip(20f, true, 0, STAND, 20, STAND);
			}
		}
	}

	/**
	 * Private constructor; the class holds only static data and methods.
	 */
	private KangJinStarAnimations() {}

	/** Eylemin klibi; aralık dışındaki eylemler için boşta klibi. */
	static AnimationDefinition forAction(int action) {
		// Indices 0 to 32 read the table; any other value, negative or 33 and up, gives IDLE_CLIP
		// instead of an out-of-bounds error. For example, 40 gives IDLE_CLIP and 21 gives the
		// STAND filler.
		return action >= 0 && action < CLIPS.length ? CLIPS[action] : IDLE_CLIP;
	}

	/** Eylemin verilen anında modelin havada süzülüp süzülmediği. */
	static boolean floats(int action, float age) {
		// The age bounds line up with the keyframe ticks of the matching clips.
		return switch (action) {
			// True only strictly between 9 and 52: LAUNCH is at 10, DESCEND at 48 and LAND at 54,
			// so ages 9 and 52 themselves give false.
			case 3 -> age > 9f && age < 52f;
			// True at every age, including the opening STAND key of clips such as 10, 19 and 24.
			case 10, 11, 13, 14, 16, 17, 18, 19, 24, 25, 27, 28, 29 -> true;
			// True below 24, the tick where the clip's FLOAT_LOW key sits.
			case 12 -> age < 24f;
			// True below 10; LAND follows at 13.
			case 15 -> age < 10f;
			case 26 -> age < 24f;
			// True below 10, the tick of this clip's LAND key.
			case 30 -> age < 10f;
			// Every other action, including the filler slots 20 to 22, action 0, and out-of-range
			// numbers, never floats.
			default -> false;
		};
	}
}
