/*
 * Builds, once at class load, a table from integer action ids to keyframed AnimationDefinition
 * clips and answers lookups through forAction. Each clip is assembled from the reusable key poses
 * that the static factories return, layered with and() and adjusted per clip, then passed to
 * Keys.seq with a duration, a loop flag and alternating time/pose pairs. The static block is the
 * only writer of the map. Every clip's first key is at 0.0 and its last key sits exactly at its
 * duration, and only clip 41 passes true for the loop flag. Many clips open on the pose the
 * preceding id ends with, so edit both ends of such a pair together.
 */
package com.elneren.wukong.client.boss.yellowwind;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Authored move clips for the Yellow Wind Demon, keyed by action id. Each clip is a keyframed
 * timeline; actions without a clip return {@code null}.
 */
final class YellowWindMoveClips {

    /**
     * Private constructor: the class holds only static data and is never instantiated.
     */
    private YellowWindMoveClips() {}

    /**
     * This declaration must stay above the static block. Static initializers run in textual order,
     * so placing it after the block would leave CLIPS null at the first put, and class
     * initialization would fail with an ExceptionInInitializerError.
     */
    private static final Map<Integer, AnimationDefinition> CLIPS = new HashMap<>();

    /**
     * Autoboxes the id and returns the registered clip, or null for ids with no entry. Here that
     * means 0, 50, negatives and anything above 53, so callers must check for null. All puts
     * happen during class initialization, which the JVM finishes before this method can run, so
     * lookups only ever read the filled map.
     */
    static AnimationDefinition forAction(int action) {
        return CLIPS.get(action);
    }

    // Shared key poses, composed from {@link Keys} authoring helpers.
    static Keys.Pose crouch(float k) {                               // k: 0 = standing, 1 = deep crouch
        // Every value is scaled linearly by k, so crouch depths blend cleanly. With k = 0.35 the
        // body gets -3.675, thighs -10.5, shins 16.8 and feet -6.3. With k = 1.0 these become
        // -10.5, -30, 48 and -18. Both legs receive identical values, and k is not clamped; the
        // largest k used in this class is 1.0.
        return Keys.pose()
                .p("body", 0f, -10.5f * k, 0f)
                .r("thigh_r", -30f * k, 0, 0).r("shin_r", 48f * k, 0, 0).r("foot_r", -18f * k, 0, 0)
                .r("thigh_l", -30f * k, 0, 0).r("shin_l", 48f * k, 0, 0).r("foot_l", -18f * k, 0, 0);
    }
    /**
     * Legs come only from the layered crouch(0.35f). The explicit parts load the coil: chest yaw
     * 50 and head -30, which sweepThrough swings to -55 and 35.
     */
    static Keys.Pose sweepWind() {                                    // coiled, loading the arc
        return Keys.pose().r("chest", -5, 50, 0).r("arm_r", 25, 10, 60).r("forearm_r", -10, 0, 0)
                .r("hand_r", -35, 0, 0).r("head", 0, -30, 0).r("arm_l", 0, 0, -15).and(crouch(0.35f));
    }
    /**
     * Chest yaw moves from sweepWind's 50 to -55, a 105-unit swing. The head goes from -30 to 35
     * the opposite way. The crouch deepens from 0.35 to 0.45, so the body drops from -3.675 to
     * -4.725.
     */
    static Keys.Pose sweepThrough() {                                 // blade drags horizontally across the ground
        return Keys.pose().r("chest", 8, -55, 0).r("arm_r", -75, -25, -10).r("forearm_r", -5, 0, 0)
                .r("hand_r", 50, 0, 0).r("head", 0, 35, 0).r("arm_l", 10, 0, -25).and(crouch(0.45f)).sharp();
    }
    /**
     * Chest and head yaw return to sweepWind's values (50 and -30), so going from sweepThrough to
     * this pose crosses the same arc in reverse.
     */
    static Keys.Pose backhandThrough() {                              // off-side arc
        return Keys.pose().r("chest", 8, 50, 0).r("arm_r", -60, 30, 70).r("forearm_r", -10, 0, 0)
                .r("hand_r", 40, 0, 0).r("head", 0, -30, 0).and(crouch(0.4f)).sharp();
    }
    /**
     * Sets no leg parts, so when layered with tucked() in clips 3, 18, 27, 36 and 39 the legs come
     * entirely from tucked(). The body value 2 lifts the body above standing.
     */
    static Keys.Pose overhead() {                                     // blade raised overhead, arms locked, body leaned back
        return Keys.pose().r("chest", -25, 0, 0).r("arm_r", -135, 0, 15).r("forearm_r", -15, 0, 0)
                .r("hand_r", 30, 0, 0).r("head", -15, 0, 0).r("arm_l", -60, 0, -30).p("body", 0f, 2f, 0);
    }
    /**
     * With crouch(0.55f) the body value is -5.775, thighs -16.5, shins 26.4 and feet -9.9.
     */
    static Keys.Pose slammed() {                                      // blade driven into the ground, committed forward lean
        return Keys.pose().r("chest", 25, 0, 0).r("arm_r", -45, 0, 5).r("forearm_r", 0, 0, 0).r("hand_r", 22, 0, 0)
                .r("head", 10, 0, 0).r("arm_l", -30, 0, -20).and(crouch(0.55f)).sharp();
    }
    /**
     * Only the right leg lifts high (thigh -75). The left leg stays near straight, and there is no
     * crouch. This serves as the wind-up key before stomped() in clips 11, 12/13, 23, 39 and 40,
     * and as the base of clip 30's returnStomp.
     */
    static Keys.Pose footUp() {                                       // stomp wind-up: lead leg lifted high, torso braces
        return Keys.pose().r("thigh_r", -75, 0, 10).r("shin_r", 55, 0, 0).r("foot_r", 10, 0, 0)
                .r("chest", -12, 0, 5).r("arm_r", -10, 0, 20).r("thigh_l", -10, 0, 0).r("shin_l", 15, 0, 0).r("foot_l", -5, 0, 0)
                .p("body", 0f, 1f, 0);
    }
    /**
     * Both the explicit values and crouch(0.5f) name thigh_r, shin_r and foot_r; crouch would give
     * -15, 24 and -9. The explicit values come first in the chain, so the result for those three
     * parts rests on how and() treats a part set on both sides.
     */
    static Keys.Pose stomped() {                                      // planted: boot landed, knee bent, weight settled forward
        return Keys.pose().r("thigh_r", -15, 0, 8).r("shin_r", 25, 0, 0).r("foot_r", -10, 0, 0)
                .r("chest", 15, 0, 0).r("arm_r", -15, 0, 15).and(crouch(0.5f)).sharp();
    }
    /**
     * Touches only both legs and tail_1. It shares no part with overhead(), javelin or the spin
     * poses it is layered with.
     */
    static Keys.Pose tucked() {                                       // airborne, gathered
        return Keys.pose().r("thigh_r", -60, 0, 5).r("shin_r", 90, 0, 0).r("foot_r", -20, 0, 0)
                .r("thigh_l", -50, 0, -5).r("shin_l", 85, 0, 0).r("foot_l", -20, 0, 0).r("tail_1", 25, 0, 0);
    }
    /**
     * The chain is reversed from the other factories: crouch(0.8f) is the receiver, giving body
     * -8.4, thighs -24, shins 38.4 and feet -14.4, and the upper-body values are added to it.
     */
    static Keys.Pose springLow() {                                    // loading the jump
        return crouch(0.8f).and(Keys.pose().r("chest", 15, 0, 0).r("arm_r", 15, 0, 10).r("head", -10, 0, 0));
    }
    /**
     * Left arm, chest, head and jaw only. It is the final key of clip 32 and the first key of clip
     * 33, so 33 opens where 32 closes.
     */
    static Keys.Pose fistUp() {
        return Keys.pose().r("arm_l", -140, 0, -15).r("forearm_l", -45, 0, 0).r("fingers_l", -100, 0, 0)
                .r("chest", -18, -15, 0).r("head", -20, 0, 0).r("jaw", 30, 0, 0);
    }
    /**
     * Arms and ears carry mirrored values (±40, ±20). There are no leg parts, which is why clip 40
     * can stack it with footUp(), stomped() and crouch().
     */
    static Keys.Pose roar() {
        return Keys.pose().r("head", -45, 0, 0).r("jaw", 40, 0, 0).r("chest", -30, 0, 0)
                .r("arm_r", -20, 0, 40).r("arm_l", -20, 0, -40).r("ear_r", 0, 0, -20).r("ear_l", 0, 0, 20);
    }

    static {
        // 49: crouched sniffing, glance around, rear up and roar twice, settle.
        Keys.Pose sniff = crouch(0.7f)
                .and(Keys.pose().r("chest", 22, 0, 0).r("head", 30, 0, 0).r("arm_r", 25, 0, 0));
        // Built from a copy of sniff, so the and() that adds the head offset works on that copy
        // rather than on the sniff instance reused at 0.0, 0.8 and 1.4.
        Keys.Pose sniff2 = sniff.copy().and(Keys.pose().r("head", 8, 12, 0));
        // Clip 49 runs 2.5 s. It alternates sniff and sniff2 every 0.3 s up to 1.4, adding a
        // further head value on sniff2 at 1.1. It lifts at 1.8 and roars at 2.0 and 2.3, each roar
        // a fresh factory call, then ends on an empty pose.
        CLIPS.put(49, Keys.seq(2.5f, false,
                0.0f, sniff,
                0.5f, sniff2,
                0.8f, sniff,
                1.1f, sniff2.and(Keys.pose().r("head", 0, -24, 0)),
                1.4f, sniff,
                1.8f, Keys.pose().r("chest", -10, 0, 0).r("head", -25, 0, 0),
                2.0f, roar(),
                2.3f, roar(),
                2.5f, Keys.pose()));

        // 1 sweep: load the blade, drag it through.
        CLIPS.put(1, Keys.seq(0.7f, false,
                0.0f, Keys.pose(),
                0.38f, sweepWind(),
                0.48f, sweepThrough(),
                0.7f, sweepThrough().copy()));
        // 2 backhand: off-side arc.
        CLIPS.put(2, Keys.seq(0.6f, false,
                0.0f, sweepThrough().copy(),
                0.22f, sweepThrough().and(Keys.pose().r("chest", 0, -10, 0)),
                0.32f, backhandThrough(),
                0.6f, backhandThrough().copy()));
        // 3 slam: vault up, hang overhead, plunge the blade into the ground.
        Keys.Pose vaultSwing = slammed().and(Keys.pose().r("chest", 10, 0, 0));
        // Opens on backhandThrough, the pose clip 2 ends with. The same tucked-overhead pose sits
        // at 0.45 and 0.62, giving a 0.17 s hang. Impact is at 0.74, the blade stays buried until
        // 1.08 and is pulled clear at 1.18, with a neutral pose at 1.3.
        CLIPS.put(3, Keys.seq(1.3f, false,
                0.0f, backhandThrough().copy(),
                0.28f, springLow(),
                0.45f, tucked().and(overhead()),               // airborne
                0.62f, tucked().and(overhead()),               // still hanging
                0.74f, tucked().and(vaultSwing).sharp(),       // impact
                1.08f, tucked().and(vaultSwing),               // blade buried
                1.18f, crouch(0.6f).and(vaultSwing),           // pull the blade clear
                1.3f, Keys.pose()));

        // 4 slash: single forehand sweep.
        CLIPS.put(4, Keys.seq(0.8f, false,
                0.0f, Keys.pose(),
                0.36f, sweepWind(),
                0.47f, sweepThrough(),
                0.8f, sweepThrough().copy()));
        // 5: forehand, backhand, forehand again.
        CLIPS.put(5, Keys.seq(0.9f, false,
                0.0f, sweepThrough().copy(),
                0.26f, backhandThrough(),
                0.4f, backhandThrough().copy(),
                0.62f, sweepThrough(),
                0.9f, sweepThrough().copy()));
        // 6: raise the blade overhead, then bring it down.
        CLIPS.put(6, Keys.seq(1.3f, false,
                0.0f, Keys.pose(),
                0.3f, overhead(),
                0.55f, overhead().and(Keys.pose().r("chest", -5, 0, 0)),
                0.62f, slammed(),
                0.95f, slammed().copy(),
                1.3f, Keys.pose()));
        // 7: quick forehand sweep.
        CLIPS.put(7, Keys.seq(0.8f, false,
                0.0f, Keys.pose(),
                0.32f, sweepWind(),
                0.42f, sweepThrough(),
                0.8f, sweepThrough().copy()));

        // 8: blade held high, shaking.
        Keys.Pose calm = Keys.pose().r("chest", -30, 0, 0).r("arm_r", -150, 0, 10).r("forearm_r", -20, 0, 0)
                .r("hand_r", 80, 0, 0).r("head", -20, 0, 0).r("arm_l", -20, 0, -25).p("body", 0f, 2f, 0);
        // Differs from calm only by the extra right-arm values layered onto a copy. Alternating
        // the two at 0.5, 0.7, 0.85, 1.0 and 1.1 produces the shake, with gaps shrinking from 0.2
        // s to 0.1 s.
        Keys.Pose summon = calm.copy().and(Keys.pose().r("arm_r", -4, 0, 2));
        // Ends on calm, which clip 9 takes as its first key.
        CLIPS.put(8, Keys.seq(1.1f, false, 0.0f, Keys.pose(), 0.5f, calm, 0.7f, summon, 0.85f, calm, 1.0f, summon, 1.1f, calm));
        // 9: drive the raised blade down into the ground.
        Keys.Pose pullBack = Keys.pose().r("chest", 32, 0, 0).r("arm_r", -45, 0, 0).r("forearm_r", 0, 0, 0)
                .r("hand_r", 95, 0, 0).r("head", 15, 0, 0).r("arm_l", -20, 0, -25).and(crouch(0.75f)).sharp();
        // Opens on a copy of calm, matching clip 8's end. pullBack is held from 0.15 to 0.9, a
        // 0.75 s hold, before returning to neutral at 1.2. pullBack is reused again in clip 36.
        CLIPS.put(9, Keys.seq(1.2f, false, 0.0f, calm.copy(), 0.15f, pullBack, 0.9f, pullBack.copy(), 1.2f, Keys.pose()));

        // 10: plant the blade and vault over it.
        Keys.Pose planted = Keys.pose().r("chest", 25, 0, 0).r("arm_r", -50, 0, 0)
                .r("hand_r", 95, 0, 0).and(crouch(0.5f)).sharp();
        // Upper-body values, including a body value of -20, are layered after tucked(). The 0.7
        // key adds another body value of 25 on top of vault.
        Keys.Pose vault = tucked().and(Keys.pose()
                .r("chest", -15, 0, 0).r("arm_r", -10, 0, 0).r("hand_r", 95, 0, 0).r("body", -20, 0, 0));
        // The final key, tucked() plus the right-leg values, is written out again as the first key
        // of clip 11. The two expressions are separate objects with the same values.
        CLIPS.put(10, Keys.seq(1.0f, false,
                0.0f, Keys.pose(),
                0.3f, planted,
                0.42f, vault,
                0.7f, vault.and(Keys.pose().r("body", 25, 0, 0)),
                1.0f, tucked().and(Keys.pose().r("thigh_r", -20, 0, 0).r("shin_r", -40, 0, 0))));
        // 11: land from the vault with a stomp.
        CLIPS.put(11, Keys.seq(0.8f, false,
                0.0f, tucked().and(Keys.pose().r("thigh_r", -20, 0, 0).r("shin_r", -40, 0, 0)),
                0.25f, footUp(),
                0.32f, stomped(),
                0.6f, stomped().copy(),
                0.8f, Keys.pose()));
        // 12, 13: stomp.
        AnimationDefinition stomp = Keys.seq(1.4f, false,
                0.0f, Keys.pose(),
                0.55f, footUp(),
                0.85f, footUp().and(Keys.pose().r("thigh_r", -5, 0, 0)),
                0.92f, stomped(),
                1.15f, stomped().copy(),
                1.4f, Keys.pose());
        // The same AnimationDefinition instance is registered for 12 and, on the next line, for
        // 13. forAction returns the identical object for both ids, so any change to stomp affects
        // both.
        CLIPS.put(12, stomp);
        CLIPS.put(13, stomp);
        // 14: quick forehand sweep.
        CLIPS.put(14, Keys.seq(0.8f, false,
                0.0f, Keys.pose(),
                0.25f, sweepWind(),
                0.36f, sweepThrough(),
                0.8f, sweepThrough().copy()));

        // 15: turning slash behind.
        Keys.Pose behindWind = Keys.pose().r("chest", -5, -40, 0).r("arm_r", -60, -20, -20)
                .r("hand_r", 40, 0, 0).and(crouch(0.4f));
        // Chest yaw goes from behindWind's -40 to 95, a 135-unit turn. tucked() is layered last,
        // so the legs come from it.
        Keys.Pose behindSlash = Keys.pose().r("chest", 0, 95, 0).r("arm_r", 35, 40, 75)
                .r("hand_r", -20, 0, 0).r("head", 0, 40, 0).and(tucked()).sharp();
        // behindSlash is held from 0.36 to 0.6. Recovery runs through a crouch with chest yaw 40
        // at 0.75 before the neutral pose at 0.9.
        CLIPS.put(15, Keys.seq(0.9f, false,
                0.0f, Keys.pose(),
                0.15f, behindWind,
                0.36f, behindSlash,
                0.6f, behindSlash.copy(),
                0.75f, crouch(0.5f).and(Keys.pose().r("chest", 0, 40, 0)),
                0.9f, Keys.pose()));

        // 16: lunging thrust.
        Keys.Pose thrustWind = Keys.pose().r("chest", 0, 35, 0).r("arm_r", 40, 0, 15)
                .r("forearm_r", -20, 0, 0).r("hand_r", -40, 0, 0).and(crouch(0.4f));
        // Sets both legs and the body value -6 explicitly for the lunge instead of layering
        // crouch(). These leg values therefore do not follow crouch's proportions.
        Keys.Pose thrust = Keys.pose().r("chest", 15, -15, 0).r("arm_r", -75, 0, 0)
                .r("forearm_r", 0, 0, 0).r("hand_r", 55, 0, 0).r("head", -10, 0, 0)
                .r("thigh_r", -45, 0, 0).r("shin_r", 30, 0, 0).r("thigh_l", 25, 0, 0)
                .r("shin_l", 35, 0, 0).p("body", 0f, -6f, 0).sharp();
        // Holds thrust from 0.36 to the end at 0.8 with two copies and never returns to neutral.
        // Clip 17 starts from thrust.copy().
        CLIPS.put(16, Keys.seq(0.8f, false,
                0.0f, Keys.pose(),
                0.28f, thrustWind,
                0.36f, thrust,
                0.65f, thrust.copy(),
                0.8f, thrust.copy()));
        // 17: hop out of the thrust.
        CLIPS.put(17, Keys.seq(0.7f, false,
                0.0f, thrust.copy(),
                0.1f, springLow(),
                0.3f, tucked().and(Keys.pose().r("chest", -15, 0, 0)),
                0.55f, tucked(),
                0.7f, crouch(0.5f)));

        // 18: leap and slice down.
        Keys.Pose sliceDown = slammed().and(Keys.pose().r("chest", 10, 0, 0)).and(crouch(0.3f));
        // The overhead hang lasts from 0.3 to 0.82 (0.52 s). The strike lands at 0.92 on
        // sliceDown.sharp() and is held as a copy until 1.1. Clip 27 reuses sliceDown through
        // copies.
        CLIPS.put(18, Keys.seq(1.2f, false,
                0.0f, crouch(0.5f),
                0.18f, springLow(),
                0.3f, tucked().and(overhead()),
                0.82f, tucked().and(overhead()),
                0.92f, sliceDown.sharp(),
                1.1f, sliceDown.copy(),
                1.2f, Keys.pose()));

        // 19: jump into two full spins.
        Keys.Pose spinTuck = tucked().and(Keys.pose()
                .r("chest", 20, 0, 0).r("arm_r", 30, 0, 30).r("arm_l", 30, 0, -30));
        // Body yaw is 0 at 0.15, 360 at 0.5 and 720 at 0.85, one turn per 0.35 s. The last key
        // keeps 720 on crouch(0.6f), so the value does not unwind, and clip 20 opens on that same
        // crouch with yaw 720.
        CLIPS.put(19, Keys.seq(1.0f, false,
                0.0f, springLow(),
                0.1f, springLow(),
                0.15f, spinTuck,
                0.5f, spinTuck.and(Keys.pose().r("body", 0, 360, 0)),
                0.85f, spinTuck.and(Keys.pose().r("body", 0, 720, 0)),
                1.0f, crouch(0.6f).and(Keys.pose().r("body", 0, 720, 0))));
        // 20: roll forward as a ball.
        Keys.Pose ball = tucked().and(Keys.pose()
                .r("chest", 45, 0, 0).r("head", 30, 0, 0).r("arm_r", -20, 0, -20).r("arm_l", -20, 0, 20)
                .p("body", 0f, -14f, 0));
        // The body's first value climbs 60, 300, 540 and 720. That is 240 over 0.24 s, 240 over
        // 0.25 s, then 180 over 0.13 s, two full rolls in all. The yaw of 720 carried from clip 19
        // stays in every key.
        CLIPS.put(20, Keys.seq(0.9f, false,
                0.0f, crouch(0.6f).and(Keys.pose().r("body", 0, 720, 0)),
                0.06f, ball.and(Keys.pose().r("body", 60, 720, 0)),
                0.3f, ball.and(Keys.pose().r("body", 300, 720, 0)),
                0.55f, ball.and(Keys.pose().r("body", 540, 720, 0)),
                0.68f, crouch(0.7f).and(Keys.pose().r("body", 720, 720, 0)),
                0.9f, Keys.pose().r("body", 720, 720, 0)));

        // 21 kick: brace, then a high front kick.
        Keys.Pose kickWind = crouch(0.6f).and(Keys.pose().r("chest", 10, 0, 0).r("thigh_r", -20, 0, 0));
        // A high right kick (thigh -100) with the left leg slightly bent. It is reused through
        // copies in clips 38 and 39.
        Keys.Pose kick = Keys.pose().r("thigh_r", -100, 0, 0).r("shin_r", -5, 0, 0).r("foot_r", 20, 0, 0)
                .r("chest", -25, 0, 0).r("arm_r", 20, 0, 20)
                .r("thigh_l", -15, 0, 0).r("shin_l", 25, 0, 0).sharp();
        // kickWind comes at 0.28, the kick lands at 0.40 and is held to 0.55, with neutral at
        // 0.80.
        CLIPS.put(21, Keys.seq(0.8f, false,
                0.0f, Keys.pose(),
                0.28f, kickWind,
                0.40f, kick,
                0.55f, kick.copy(),
                0.80f, Keys.pose()));

        // 22: grip with the left hand, then throw upward.
        Keys.Pose hold = Keys.pose().r("arm_l", 20.1f, 0, 7.4f).r("forearm_l", -85.9f, 0, 0)
                .r("hand_l", 34.4f, 0, 0).r("fingers_l", -31.5f, 0, 0);
        // Layered on hold, then crouch(0.35f). The 0.95 key layers crouch(0.3f) onto gripHead
        // again. gripHead itself sets arm_l and fingers_l on top of hold's own values for those
        // parts.
        Keys.Pose gripHead = hold.and(Keys.pose().r("chest", -10, -15, 0).r("head", 10, -25, 0)
                .r("arm_l", 15, 0, 0).r("fingers_l", -20, 0, 0)).and(crouch(0.35f));
        // The left arm swings to -150 and the head to -40, with the body raised by 2.
        Keys.Pose throwUp = Keys.pose().r("arm_l", -150, 0, -10).r("forearm_l", -10, 0, 0)
                .r("hand_l", -20, 0, 0).r("chest", -30, 0, 0).r("head", -40, 0, 0)
                .p("body", 0f, 2f, 0).sharp();
        // The grip builds from 0.6 to 0.95, the throw comes at 1.2 and the head settles at 1.5. It
        // ends on head -25, the same values clip 23 opens with.
        CLIPS.put(22, Keys.seq(2.0f, false,
                0.0f, hold.copy(),
                0.6f, gripHead, 0.95f, gripHead.and(crouch(0.3f)),
                1.2f, throwUp,
                1.5f, throwUp.copy().and(Keys.pose().r("head", -10, 0, 0)),
                2.0f, Keys.pose().r("head", -25, 0, 0)));
        // 23: stomp while looking up.
        CLIPS.put(23, Keys.seq(0.7f, false, 0.0f, Keys.pose().r("head", -25, 0, 0),
                0.30f, footUp(), 0.40f, stomped(), 0.7f, stomped().copy()));

        // 24: blade raised and whirled overhead.
        Keys.Pose whirl = Keys.pose().r("chest", -30, 0, 0).r("arm_r", -150, 0, -5).r("forearm_r", 0, 0, 0).r("hand_r", -40, 0, 0)
                .r("head", -20, 0, 0).r("arm_l", -30, 0, -45).p("body", 0f, 2f, 0);
        // hand_r's second value rises by 360 every 0.3 s from 0.3 to 3.0 (0 to 3240, nine turns),
        // then by 180 over the last 0.2 s to 3420. whirl already sets hand_r, so each key names
        // that part twice. The clip opens on stomped(), clip 23's final pose.
        CLIPS.put(24, Keys.seq(3.2f, false,
                0.0f, stomped().copy(),
                0.3f, whirl,
                0.6f, whirl.and(Keys.pose().r("hand_r", 0, 360, 0)),
                0.9f, whirl.and(Keys.pose().r("hand_r", 0, 720, 0)),
                1.2f, whirl.and(Keys.pose().r("hand_r", 0, 1080, 0)),
                1.5f, whirl.and(Keys.pose().r("hand_r", 0, 1440, 0)),
                1.8f, whirl.and(Keys.pose().r("hand_r", 0, 1800, 0)),
                2.1f, whirl.and(Keys.pose().r("hand_r", 0, 2160, 0)),
                2.4f, whirl.and(Keys.pose().r("hand_r", 0, 2520, 0)),
                2.7f, whirl.and(Keys.pose().r("hand_r", 0, 2880, 0)),
                3.0f, whirl.and(Keys.pose().r("hand_r", 0, 3240, 0)),
                3.2f, whirl.and(Keys.pose().r("hand_r", 0, 3420, 0))));
        // 25: both arms up, calling the storm, sinking into a crouch.
        Keys.Pose stormUp = Keys.pose()
                .r("chest", -30, 0, 0).r("arm_r", -90, 0, 70).r("arm_l", -90, 0, -70)
                .r("head", -35, 0, 0).r("jaw", 25, 0, 0);
        // Opens on a copy of whirl. The crouch layered onto stormUp deepens from 0.4 at 0.9 s to
        // 0.9 at 1.5 s, and the clip ends there without a neutral key.
        CLIPS.put(25, Keys.seq(1.5f, false,
                0.0f, whirl.copy(),
                0.4f, stormUp,
                0.9f, stormUp.and(crouch(0.4f)),
                1.5f, stormUp.and(crouch(0.9f))));
        // 26: lean into a deep crouch.
        CLIPS.put(26, Keys.seq(1.0f, false,
                0.0f, Keys.pose(),
                0.5f, crouch(0.9f).and(Keys.pose().r("chest", 25, 0, 0)),
                1.0f, crouch(1.0f).and(Keys.pose().r("chest", 25, 0, 0))));
        // 27: spring from the crouch and slice down.
        CLIPS.put(27, Keys.seq(1.1f, false,
                0.0f, crouch(0.9f).and(Keys.pose().r("chest", 25, 0, 0)),
                0.15f, springLow(),
                0.25f, tucked().and(overhead()),
                0.68f, tucked().and(overhead()),
                0.76f, sliceDown.copy().sharp(),
                1.1f, sliceDown.copy()));
        // 28: spring from the crouch into a flying kick, land stomped.
        Keys.Pose flyFoot = Keys.pose().r("thigh_r", -85, 0, 0).r("shin_r", -10, 0, 0).r("foot_r", 15, 0, 0)
                .r("thigh_l", 10, 0, 0).r("shin_l", 60, 0, 0).r("chest", -20, 0, 0)
                .r("arm_r", 30, 0, 25).r("arm_l", 30, 0, -25).r("body", -15, 0, 0);
        // Opens on crouch(0.9f) with chest 25, the same values as clip 26's 0.5 s key and clip
        // 27's first key. flyFoot is held from 0.3 to 0.72 and lands stomped at 0.78.
        CLIPS.put(28, Keys.seq(1.1f, false,
                0.0f, crouch(0.9f).and(Keys.pose().r("chest", 25, 0, 0)),
                0.2f, springLow(),
                0.3f, flyFoot,
                0.72f, flyFoot.copy(),
                0.78f, stomped(),
                1.1f, stomped().copy()));

        // 29: left-hand rush and burst, then forehand and backhand sweeps.
        Keys.Pose rushHand = Keys.pose().r("chest", 30, 0, 0).r("arm_l", -95, 0, -10).r("forearm_l", -10, 0, 0)
                .r("fingers_l", 10, 0, 0).r("head", -10, 0, 0).r("arm_r", 30, 0, 25).and(crouch(0.4f));
        // Crouches deeper than rushHand (0.8 against 0.4, body -8.4 against -4.2).
        Keys.Pose burst = Keys.pose().r("chest", 40, 0, 0).r("arm_l", -50, 0, -15).r("forearm_l", 0, 0, 0)
                .r("fingers_l", 20, 0, 0).r("arm_r", 25, 0, 30).and(crouch(0.8f)).sharp();
        // rushHand is held from 0.12 to 0.42 and the burst comes at 0.5. A forehand follows from
        // 0.7 to 1.1, then a backhand from 1.25, and the clip ends on backhandThrough rather than
        // neutral.
        CLIPS.put(29, Keys.seq(1.5f, false,
                0.0f, crouch(0.6f),
                0.12f, rushHand,
                0.42f, rushHand.copy(),
                0.5f, burst,
                0.7f, sweepWind(),
                0.9f, sweepThrough(),
                1.1f, sweepThrough().copy(),
                1.25f, backhandThrough(),
                1.5f, backhandThrough().copy()));

        // 30: jump and come down with a stomp.
        Keys.Pose returnStomp = footUp()
                .and(tucked().and(Keys.pose().r("thigh_r", 20, 0, 0).r("shin_r", -60, 0, 0)));
        // returnStomp stacks tucked() and right-leg values onto footUp(), and these name leg parts
        // footUp() already sets. It lands on stomped() at 0.8 and holds to 1.0 before neutral at
        // 1.2.
        CLIPS.put(30, Keys.seq(1.2f, false,
                0.0f, crouch(0.8f),
                0.1f, springLow(),
                0.2f, tucked(),
                0.6f, returnStomp,
                0.8f, stomped(),
                1.0f, stomped().copy(),
                1.2f, Keys.pose()));

        // 31: swirl with arms out, then call up from a crouch.
        Keys.Pose swirl = Keys.pose().r("arm_l", -60, 0, -80).r("arm_r", -110, 0, 30).r("hand_r", 40, 0, 0)
                .r("chest", -20, 25, 0).r("head", -10, 25, 0).r("jaw", 25, 0, 0);
        // Both arms carry mirrored values (z ±50) over a crouch(0.6f).
        Keys.Pose callUp = Keys.pose().r("arm_l", -40, 0, -50).r("arm_r", -40, 0, 50)
                .r("chest", 30, 0, 0).r("head", 10, 0, 0).and(crouch(0.6f)).sharp();
        // callUp is layered with crouch(0.2f) at 1.0 and crouch(0.4f) at 1.5, and the clip ends in
        // that crouch without a neutral key.
        CLIPS.put(31, Keys.seq(1.5f, false,
                0.0f, Keys.pose(),
                0.25f, swirl,
                0.55f, swirl.copy(),
                0.72f, callUp,
                1.0f, callUp.and(crouch(0.2f)),
                1.5f, callUp.and(crouch(0.4f))));

        // 32: raise the left fist.
        CLIPS.put(32, Keys.seq(1.0f, false,
                0.0f, Keys.pose(),
                0.4f, fistUp(),
                0.7f, fistUp().and(Keys.pose().r("arm_l", -5, 0, 0)),
                1.0f, fistUp()));
        // 33: punch down, then an overhead slam.
        Keys.Pose punch = Keys.pose().r("arm_l", -35, 0, -10).r("forearm_l", 0, 0, 0).r("fingers_l", -100, 0, 0)
                .r("chest", 42, 0, 0).r("head", 15, 0, 0).and(crouch(0.85f)).sharp();
        // Opens on fistUp(), clip 32's final pose. The punch is held from 0.2 to 0.4, the blade is
        // raised at 0.58, and the slam lands at 0.7 and holds to 0.95.
        CLIPS.put(33, Keys.seq(1.2f, false,
                0.0f, fistUp(),
                0.2f, punch,
                0.4f, punch.copy(),
                0.58f, overhead().and(crouch(0.4f)),
                0.7f, slammed(),
                0.95f, slammed().copy(),
                1.2f, Keys.pose()));

        // 34: left hand sweeps from low to high.
        Keys.Pose handLow = Keys.pose().r("arm_l", 35, 0, -20).r("forearm_l", -20, 0, 0)
                .r("chest", 20, -20, 0).and(crouch(0.5f));
        // Left arm high at -150 with chest yaw 15, against handLow's chest yaw -20.
        Keys.Pose handHigh = Keys.pose().r("arm_l", -150, 0, -20).r("forearm_l", -10, 0, 0)
                .r("fingers_l", 15, 0, 0).r("chest", -20, 15, 0).r("head", -15, 0, 0).sharp();
        // Opens on sweepThrough. handLow comes at 0.25, and handHigh is held from 0.42 to 0.65.
        CLIPS.put(34, Keys.seq(0.9f, false,
                0.0f, sweepThrough().copy(),
                0.25f, handLow,
                0.42f, handHigh,
                0.65f, handHigh.copy(),
                0.9f, Keys.pose()));

        // 35: arms out, spinning in place.
        Keys.Pose spinOut = Keys.pose().r("arm_r", -70, 0, 75).r("hand_r", 45, 0, 0)
                .r("chest", 0, 0, 0).r("arm_l", -40, 0, -60).and(crouch(0.3f));
        // Body yaw runs 0, -180, -360 and -450, then the final neutral key sits at -360, turning
        // back 90 in the last 0.25 s. Clip 36 opens on yaw -360.
        CLIPS.put(35, Keys.seq(1.1f, false,
                0.0f, Keys.pose(),
                0.1f, spinOut,
                0.35f, spinOut.and(Keys.pose().r("body", 0, -180, 0)),
                0.6f, spinOut.and(Keys.pose().r("body", 0, -360, 0)),
                0.85f, spinOut.and(Keys.pose().r("body", 0, -450, 0)),
                1.1f, Keys.pose().r("body", 0, -360, 0)));

        // 36: leap, dive blade-first, drive it into the ground.
        Keys.Pose dive = Keys.pose().r("body", 35, 0, 0).r("arm_r", -100, 0, 0).r("hand_r", 80, 0, 0)
                .r("chest", 10, 0, 0).r("thigh_r", 20, 0, 0).r("thigh_l", 30, 0, 0)
                .r("shin_r", 40, 0, 0).r("shin_l", 40, 0, 0);
        // dive is held from 0.55 to 0.82. Copies of clip 9's pullBack then hold the buried blade
        // from 0.88 to 1.1.
        CLIPS.put(36, Keys.seq(1.2f, false,
                0.0f, Keys.pose().r("body", 0, -360, 0),
                0.05f, springLow(),
                0.25f, tucked().and(overhead()),
                0.55f, dive,
                0.82f, dive.copy(),
                0.88f, pullBack.copy(),
                1.1f, pullBack.copy(),
                1.2f, Keys.pose()));

        // 37: lurk in a deep crouch, jaw open.
        Keys.Pose lurk = crouch(1.0f).and(Keys.pose().r("chest", 30, 0, 0).r("head", -10, 0, 0).r("jaw", 25, 0, 0)
                .r("arm_r", -10, 0, 15).r("arm_l", -25, 0, -15));
        // lurk uses crouch(1.0f): body -10.5, thighs -30, shins 48, feet -18. Clip 38 opens on a
        // copy of it.
        CLIPS.put(37, Keys.seq(0.9f, false,
                0.0f, Keys.pose(),
                0.35f, lurk,
                0.6f, lurk.and(Keys.pose().r("head", 5, 0, 0)),
                0.9f, lurk));
        // 38: spring out of the lurk into a kick.
        CLIPS.put(38, Keys.seq(0.7f, false,
                0.0f, lurk.copy(),
                0.15f, tucked().and(Keys.pose().r("chest", 10, 0, 0)),
                0.3f, kick.copy(),
                0.5f, kick.copy(),
                0.7f, Keys.pose()));

        // 39: long combo: look up, leap with the blade overhead, slam, impale, stomp and kick.
        Keys.Pose spearUp = Keys.pose().r("arm_r", -150, 0, 0).r("hand_r", -60, 0, 0)
                .r("chest", -30, 0, 0).r("head", -40, 0, 0).and(tucked());
        // A crouch(0.6f) with a forward chest lean of 40.
        Keys.Pose impale = Keys.pose().r("chest", 40, 0, 0).r("arm_r", -35, 0, 0)
                .r("hand_r", 100, 0, 0).r("head", 20, 0, 0).and(crouch(0.6f)).sharp();
        // A 3.0 s chain of 14 keys. Overhead leap at 0.42, spear up at 0.7, slam at 1.1, impale at
        // 1.5, foot raised at 1.75, stomp at 2.0, then a kick wound at 2.35, landed at 2.6 and
        // held to 2.8.
        CLIPS.put(39, Keys.seq(3.0f, false,
                0.0f, kick.copy(),
                0.3f, Keys.pose().r("head", -40, 0, 0).and(crouch(0.4f)),
                0.42f, tucked().and(overhead()),
                0.7f, spearUp.sharp(),
                0.95f, overhead().and(tucked()),
                1.1f, slammed().and(Keys.pose().r("chest", 15, 0, 0)),
                1.35f, overhead().and(crouch(0.3f)),
                1.5f, impale,
                1.75f, footUp(),
                2.0f, stomped(),
                2.35f, kickWind,
                2.6f, kick.copy().sharp(),
                2.8f, kick.copy(),
                3.0f, Keys.pose()));

        // 40: roaring stamp.
        Keys.Pose stampL = roar().and(Keys.pose().r("thigh_l", -60, 0, 0).r("shin_l", 50, 0, 0)
                .p("body", 0f, 1f, 0));
        // Every key but the first and last carries roar(). Legs come from footUp() at 0.4,
        // stomped() at 0.5, stampL's left-leg values at 0.8 and crouch at 1.0.
        CLIPS.put(40, Keys.seq(1.8f, false,
                0.0f, Keys.pose(),
                0.25f, roar(),
                0.4f, roar().and(footUp()),
                0.5f, roar().and(stomped()),
                0.8f, stampL,
                1.0f, roar().and(crouch(0.5f)).sharp(),
                1.4f, roar().copy(),
                1.8f, Keys.pose().r("head", -20, 0, 0)));

        // 41: looping watch pose.
        Keys.Pose watch = Keys.pose().r("head", -25, 0, 0).r("chest", -8, 0, 0).r("arm_r", 5, 0, 10);
        // The first and last keys carry the same values (watch and its copy). The 1.75 key,
        // exactly half of 3.5, adds small chest and head offsets.
        CLIPS.put(41, Keys.seq(3.5f, true,
                0.0f, watch,
                1.75f, watch.and(Keys.pose().r("chest", -3, 0, 0).r("head", 5, 8, 0)),
                3.5f, watch.copy()));

        // 42: reach up with the left hand and catch.
        Keys.Pose reach = Keys.pose().r("head", -50, 0, 0).r("chest", -25, 0, 0)
                .r("arm_l", -150, 0, -15).r("forearm_l", -15, 0, 0).r("fingers_l", 20, 0, 0);
        // reach is held from 0.5 to 1.2 and the catch lands at 1.32. The clip ends on hold, which
        // clip 43 opens with.
        CLIPS.put(42, Keys.seq(2.0f, false,
                0.0f, Keys.pose(),
                0.5f, reach,
                1.2f, reach.and(Keys.pose().r("head", -5, 0, 0)),
                1.32f, hold.and(Keys.pose().r("arm_l", -40, 0, 0)).and(crouch(0.4f)).sharp(),
                1.7f, hold.copy(),
                2.0f, hold.copy()));

        // 43: plant the blade, wave the right arm side to side.
        Keys.Pose plant = Keys.pose().r("chest", 20, 0, 0).r("arm_r", -50, 0, 0)
                .r("hand_r", -60, 0, 0).and(crouch(0.4f)).sharp();
        // Mirrors wave2: chest and head yaw, and chest roll, flip sign (-15/15, -10/10, 10/-10).
        Keys.Pose wave1 = Keys.pose().r("arm_r", -150, 0, 40).r("forearm_r", -20, 0, 0)
                .r("chest", -25, -15, 10).r("head", -30, -10, 0).r("jaw", 20, 0, 0);
        // Together with wave1, this shares jaw 20 and arm_r -150.
        Keys.Pose wave2 = Keys.pose().r("arm_r", -150, 0, -10).r("forearm_r", -40, 0, 0)
                .r("chest", -25, 15, -10).r("head", -30, 10, 0).r("jaw", 20, 0, 0);
        // Alternates wave1 and wave2 at 0.5, 0.8, 1.1, 1.4 and 1.6; the last gap is 0.2 s instead
        // of 0.3. The blade is planted again at 1.85 before neutral at 2.0.
        CLIPS.put(43, Keys.seq(2.0f, false,
                0.0f, hold.copy(),
                0.3f, plant,
                0.5f, wave1,
                0.8f, wave2,
                1.1f, wave1,
                1.4f, wave2,
                1.6f, wave1,
                1.85f, plant.copy(),
                2.0f, Keys.pose()));

        // 44: hop.
        CLIPS.put(44, Keys.seq(0.8f, false,
                0.0f, springLow(),
                0.15f, tucked().and(Keys.pose().r("chest", -20, 0, 0)),
                0.6f, tucked(),
                0.8f, crouch(0.6f)));

        // 45: forehand then backhand.
        CLIPS.put(45, Keys.seq(1.3f, false,
                0.0f, crouch(0.6f),
                0.32f, sweepWind(),
                0.42f, sweepThrough(),
                0.7f, sweepThrough().and(Keys.pose().r("chest", 0, -10, 0)),
                0.82f, backhandThrough(),
                1.1f, backhandThrough().copy(),
                1.3f, Keys.pose()));

        // 46: airborne javelin throw.
        Keys.Pose javelin = Keys.pose().r("arm_r", -150, 0, 20).r("forearm_r", -10, 0, 0)
                .r("hand_r", 140, 0, 0).r("chest", -20, 35, 0).r("arm_l", -60, 0, -30)
                .r("head", 0, -20, 0);
        // Release pose. The right arm comes from javelin's -150 down to -70, and chest yaw swings
        // from 35 to -25.
        Keys.Pose hurled = Keys.pose().r("arm_r", -70, 0, 5).r("hand_r", 60, 0, 0)
                .r("chest", 25, -25, 0).r("arm_l", 10, 0, -30).sharp();
        // The javelin pose is held airborne from 0.35 to 0.55. Release comes at 0.62, and hurled
        // is kept through the landing crouch at 0.9.
        CLIPS.put(46, Keys.seq(1.2f, false,
                0.0f, Keys.pose(),
                0.25f, crouch(0.6f),                                      // coil
                0.35f, tucked().and(javelin),
                0.55f, tucked().and(javelin),
                0.62f, tucked().and(hurled),                               // release
                0.9f, crouch(0.6f).and(hurled),
                1.2f, Keys.pose()));

        // 47: forward dash.
        Keys.Pose dash = Keys.pose().r("body", 30, 0, 0).r("arm_r", 50, 0, 20).r("arm_l", 50, 0, -20)
                .r("head", -30, 0, 0).and(crouch(0.4f));
        // dash is held from 0.1 to 0.5, with recovery in a crouch at 0.6 and neutral at 0.7.
        CLIPS.put(47, Keys.seq(0.7f, false,
                0.0f, crouch(0.5f),
                0.1f, dash,
                0.5f, dash.copy(),
                0.6f, crouch(0.6f).and(Keys.pose().r("arm_r", -40, 0, 0)),
                0.7f, Keys.pose()));

        // 48: forehand, backhand, forehand.
        CLIPS.put(48, Keys.seq(1.5f, false,
                0.0f, Keys.pose(),
                0.22f, sweepWind(),
                0.31f, sweepThrough(),
                0.6f, sweepThrough().copy(),
                0.71f, backhandThrough(),
                1.0f, sweepWind(),
                1.11f, sweepThrough(),
                1.5f, sweepThrough().copy()));

        // 51: rise from a sunken crouch.
        CLIPS.put(51, Keys.seq(0.8f, false,
                0.0f, crouch(1.0f).and(Keys.pose().p("body", 0f, -40f, 0f)),
                0.55f, crouch(0.6f).and(Keys.pose().r("chest", -15, 0, 0)),
                0.8f, Keys.pose()));

        // 52: left-hand rush and burst, then a forehand sweep.
        CLIPS.put(52, Keys.seq(1.5f, false,
                0.0f, Keys.pose(),
                0.3f, rushHand,
                0.42f, burst,
                0.7f, sweepWind(),
                1.0f, sweepThrough(),
                1.5f, sweepThrough().copy()));

        // 53: sink into a deep crouch.
        CLIPS.put(53, Keys.seq(0.7f, false,
                0.0f, Keys.pose(),
                0.7f, crouch(1.0f).and(Keys.pose().p("body", 0f, -30f, 0f).r("chest", 30, 0, 0))));
    }
}
