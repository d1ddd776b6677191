/*
 * Holds the keyframe data for the daoist-mi model on the client: named poses built by chaining
 * DaoistMiPose calls, and AnimationDefinition clips assembled from them. Poses derive from one
 * another through with, so a base such as STANCE, KNEEL or W_STANCE must be declared above every
 * pose built on it, because Java rejects reading a static field by simple name before its
 * declaration. Each clip call passes a length, a loop flag, then alternating key times and poses.
 * The static block fills CLIPS after all poses exist, and forAction reads that table by action id.
 * spin supplies an extra body rotation for action 5 that is computed apart from the clips.
 */
package com.elneren.wukong.client.boss.daoistmi;

import com.elneren.wukong.boss.daoistmi.DaoistMiEntity;

import net.minecraft.client.animation.AnimationDefinition;

/** Keyframed poses and clips for the daoist-mi and its worm form, looked up
 *  by action id through {@link #forAction}. Poses that do not mention a bone
 *  leave it untouched. */
final class DaoistMiAnimations {

    /** The ready, upright stance — also the tail pose everything returns to. */
    static final DaoistMiPose STANCE = DaoistMiPose.pose()
        .crouch(14f, 0.8f).r("head", 4, 0, 0)
        .r("right_arm", -25, 0, 8).r("right_forearm", -10, 0, 0).r("sword", 5, 0, 0)
        .r("left_arm", -30, 0, -12).r("left_forearm", -78, 0, 0).r("left_hand", 0, 0, 0);

    /** The idle breath: a slow rise and fall. */
    static final DaoistMiPose BREATH = STANCE.with(DaoistMiPose.pose()
        .p("whole", 0, -0.5f, 0).r("chest", -2, 0, 0).r("right_arm", -27, 0, 8));

    /**
     * Opening gather of the CLIPS[2] combo (key 5). HOP below is built on it, so this declaration
     * must stay above HOP.
     */
    static final DaoistMiPose GATHER_HIGH = DaoistMiPose.pose().crouch(44, 3f).r("body", 10, 20, 0).r("chest", 6, 15, 0)
        .r("head", 0, -30, 0).r("right_arm", -150, 0, 40).r("right_forearm", -30, 0, 0).r("sword", -50, 0, 0)
        .r("left_arm", -50, 0, -30).r("left_forearm", -40, 0, 0);
    /**
     * Keeps what GATHER_HIGH sets and overrides only what is listed here: body pitch goes from 10
     * to -4 while its yaw of 20 is kept, and the whole model lifts by 2 with both legs set.
     */
    static final DaoistMiPose HOP = GATHER_HIGH.with(DaoistMiPose.pose().p("whole", 0, 2f, -1f)
        .legs(-50, 80, -20, -30, 60, -20).r("body", -4, 20, 0));
    /**
     * CUT_DOWN_LEFT and CUT_RIGHT are near mirrors. Body yaw is -20 against 25, and the two
     * three-number groups passed to legs swap places between them. Both are standalone, not built
     * on STANCE.
     */
    static final DaoistMiPose CUT_DOWN_LEFT = DaoistMiPose.pose().p("whole", 0, -1.6f, -1.6f)
        .r("body", 10, -20, 0).r("chest", 10, -20, 0).r("head", -10, 25, 0)
        .r("right_arm", -60, 0, -30).r("right_forearm", -10, 0, 0).r("sword", 30, 0, 0)
        .r("left_arm", -20, 0, -40).r("left_forearm", -30, 0, 0).legs(-40, 40, 0, 20, 15, -10);
    /**
     * Keyed at 15 between the cut at 12 and CUT_RIGHT at 18, it winds the arm and sword back
     * across before the opposite cut.
     */
    static final DaoistMiPose WIND_LEFT = DaoistMiPose.pose().crouch(24, 1.2f)
        .r("body", 4, -30, 0).r("chest", 4, -25, 0).r("head", -5, 35, 0)
        .r("right_arm", -110, 0, -40).r("right_forearm", -60, 0, 0).r("sword", -40, 0, 0)
        .r("left_arm", -30, 0, -20).r("left_forearm", -50, 0, 0);
    static final DaoistMiPose CUT_RIGHT = DaoistMiPose.pose().p("whole", 0, -1.6f, -1.6f)
        .r("body", 10, 25, 0).r("chest", 10, 25, 0).r("head", -10, -30, 0)
        .r("right_arm", -50, 0, 40).r("right_forearm", -10, 0, 0).r("sword", 20, 0, 0)
        .r("left_arm", -20, 0, -30).r("left_forearm", -40, 0, 0).legs(20, 15, -10, -40, 40, 0);
    /**
     * Lifts the whole model by 1 with both arms raised for the downward chop. CHOPPED, three units
     * later at 25, drops it to -3.
     */
    static final DaoistMiPose OVERHEAD = DaoistMiPose.pose().p("whole", 0, 1f, 0)
        .r("body", -6, 0, 0).r("chest", -12, 0, 0).r("head", -10, 0, 0)
        .r("right_arm", -170, 0, 10).r("right_forearm", -20, 0, 0).r("sword", -70, 0, 0)
        .r("left_arm", -160, 0, -15).r("left_forearm", -30, 0, 0).legs(-10, 10, 0, -10, 10, 0);
    /**
     * Keyed at both 25 and 32 in CLIPS[2]. Keying the same pose twice holds it still between those
     * times before the return to STANCE at 40.
     */
    static final DaoistMiPose CHOPPED = DaoistMiPose.pose().p("whole", 0, -3f, -1.5f)
        .r("body", 16, 0, 0).r("chest", 18, 0, 0).r("head", -18, 0, 0)
        .r("right_arm", -60, 0, 5).r("right_forearm", -5, 0, 0).r("sword", 40, 0, 0)
        .r("left_arm", -40, 0, -40).r("left_forearm", -20, 0, 0).legs(-50, 50, 0, 25, 30, -15);
    /**
     * LOW_RIGHT, RISEN and CUT_DOWN carry CLIPS[3] through keys 6, 9 and 16, before the kicks take
     * over.
     */
    static final DaoistMiPose LOW_RIGHT = DaoistMiPose.pose().crouch(40, 2.6f)
        .r("body", 14, 25, 0).r("chest", 10, 15, 0).r("head", -10, -25, 0)
        .r("right_arm", -10, 0, 30).r("right_forearm", -20, 0, 0)
        .r("sword", 70, 0, 0).r("left_arm", -40, 0, -30).r("left_forearm", -60, 0, 0);
    static final DaoistMiPose RISEN = DaoistMiPose.pose().p("whole", 0, 1f, -0.5f)
        .r("body", -8, -20, 0).r("chest", -10, -15, 0).r("head", -8, 20, 0)
        .r("right_arm", -165, 0, -20).r("right_forearm", -10, 0, 0).r("sword", -60, 0, 0)
        .r("left_arm", -20, 0, -40).r("left_forearm", -20, 0, 0).legs(-15, 10, 5, 5, 5, -5);
    static final DaoistMiPose CUT_DOWN = DaoistMiPose.pose().p("whole", 0, -1.4f, -1.2f)
        .r("body", 12, 5, 0).r("chest", 12, 5, 0).r("head", -12, -5, 0)
        .r("right_arm", -55, 0, 10).r("right_forearm", -5, 0, 0).r("sword", 35, 0, 0)
        .r("left_arm", -30, 0, -30).r("left_forearm", -40, 0, 0).legs(-35, 30, 5, 15, 15, -10);

    /**
     * KICK_CHAMBER and KICK alternate at 20, 23 and 25 in CLIPS[3]. A stronger KICK variant
     * follows at 28, with the first leg group raised to -98 and the body leaning to -26.
     */
    static final DaoistMiPose KICK_CHAMBER = DaoistMiPose.pose().p("whole", 0, 0.5f, 0.5f)
        .r("body", -12, 0, 0).r("chest", -6, 0, 0).r("head", 8, 0, 0)
        .r("right_arm", -30, 0, 40).r("right_forearm", -20, 0, 0).r("sword", 30, 0, 0)
        .r("left_arm", -40, 0, -40).r("left_forearm", -30, 0, 0).legs(-75, 95, 10, 5, 12, -5);
    static final DaoistMiPose KICK = DaoistMiPose.pose().p("whole", 0, 0.8f, 0.6f)
        .r("body", -22, 0, 0).r("chest", -8, 0, 0).r("head", 14, 0, 0)
        .r("right_arm", -20, 0, 50).r("right_forearm", -10, 0, 0).r("sword", 30, 0, 0)
        .r("left_arm", -30, 0, -50).r("left_forearm", -20, 0, 0).legs(-88, 5, 25, 8, 12, -5);

    /**
     * DRAWN and LUNGED drive CLIPS[4]. A lowered DRAWN at 10 sinks the whole model to -2.2 before
     * the lunge at 13, and LUNGED is held from 13 to 18.
     */
    static final DaoistMiPose DRAWN = DaoistMiPose.pose().crouch(30, 2f)
        .r("body", 6, 30, 0).r("chest", 4, 15, 0).r("head", -6, -40, 0)
        .r("right_arm", 20, 0, 15).r("right_forearm", -110, 0, 0).r("sword", 60, 0, 0)
        .r("left_arm", -80, 0, -10).r("left_forearm", -10, 0, 0);
    static final DaoistMiPose LUNGED = DaoistMiPose.pose().p("whole", 0, -2.5f, -3f)
        .r("body", 15, -10, 0).r("chest", 10, -10, 0).r("head", -22, 15, 0)
        .r("right_arm", -85, 0, 5).r("right_forearm", -5, 0, 0).r("sword", 50, 0, 0)
        .r("left_arm", 30, 0, -30).r("left_forearm", -20, 0, 0).legs(-62, 52, 10, 40, 10, -20);

    /**
     * COILED, TURNING and TURNED shape CLIPS[5]. The full body turn during that action does not
     * come from these poses but from spin.
     */
    static final DaoistMiPose COILED = DaoistMiPose.pose().crouch(40, 2.6f)
        .r("body", 12, 40, 0).r("chest", 10, 30, 0).r("head", -10, -50, 0)
        .r("right_arm", 20, 0, 50).r("right_forearm", -20, 0, 0).r("sword", 20, 0, 0)
        .r("left_arm", -50, 0, -40).r("left_forearm", -60, 0, 0);
    static final DaoistMiPose TURNING = DaoistMiPose.pose().crouch(30, 2f)
        .r("chest", 6, 0, 0).r("head", -6, 0, 0).r("right_arm", -10, 0, 85).r("right_forearm", -5, 0, 0).r("sword", -15, 0, 0)
        .r("left_arm", -20, 0, -70).r("left_forearm", -10, 0, 0);
    /**
     * Deepens TURNING's crouch from (30, 2) to (40, 2.8) and swings the right arm and sword,
     * keeping TURNING's chest, head and left arm.
     */
    static final DaoistMiPose TURNED = TURNING.with(DaoistMiPose.pose().crouch(40, 2.8f)
        .r("right_arm", -40, 0, 50).r("sword", 30, 0, 0));

    /**
     * LOW_SWEEP_A and LOW_SWEEP_B share the same crouch and mirror the body, chest and head yaw
     * (30/-30, 20/-20, -40/40). CLIPS[6] alternates them for the back-and-forth sweep.
     */
    static final DaoistMiPose LOW_SWEEP_A = DaoistMiPose.pose().crouch(60, 4.2f)
        .r("body", 18, 30, 0).r("chest", 10, 20, 0).r("head", -20, -40, 0)
        .r("right_arm", -40, 0, 60).r("right_forearm", -10, 0, 0).r("sword", 60, 0, 0)
        .r("left_arm", -60, 0, -50).r("left_forearm", -40, 0, 0);
    static final DaoistMiPose LOW_SWEEP_B = DaoistMiPose.pose().crouch(60, 4.2f)
        .r("body", 18, -30, 0).r("chest", 10, -20, 0).r("head", -20, 40, 0)
        .r("right_arm", -55, 0, -45).r("right_forearm", -10, 0, 0).r("sword", 60, 0, 0)
        .r("left_arm", -40, 0, -70).r("left_forearm", -20, 0, 0);

    /**
     * BLADE_UP raises both arms with the sword tipped back. BLADE_STROKED lifts the left arm
     * further, to -140, and raises the whole model by 0.5 for the stroke keyed at 8 in CLIPS[7].
     */
    static final DaoistMiPose BLADE_UP = DaoistMiPose.pose().crouch(10, 0.5f).r("head", 4, 0, 0)
        .r("right_arm", -100, 0, 5).r("right_forearm", -50, 0, 0).r("sword", -60, 0, 0)
        .r("left_arm", -105, 0, -35).r("left_forearm", -40, 0, 0);
    static final DaoistMiPose BLADE_STROKED = BLADE_UP.with(DaoistMiPose.pose()
        .r("left_arm", -140, 0, -30).r("left_forearm", -30, 0, 0).p("whole", 0, 0.5f, 0));

    /**
     * SWEEP_WIND and SWEPT mirror body yaw (40 to -40) and head yaw (-50 to 45), so the blade
     * travels across between keys 11 and 14. SWEPT is then held until 20.
     */
    static final DaoistMiPose SWEEP_WIND = DaoistMiPose.pose().crouch(26, 1.6f)
        .r("body", 4, 40, 0).r("chest", 2, 30, 0).r("head", -4, -50, 0)
        .r("right_arm", -80, 0, 60).r("right_forearm", -10, 0, 0).r("sword", -10, 0, 0)
        .r("left_arm", -60, 0, -40).r("left_forearm", -50, 0, 0);
    static final DaoistMiPose SWEPT = DaoistMiPose.pose().p("whole", 0, -1.6f, -1.2f)
        .r("body", 8, -40, 0).r("chest", 6, -30, 0).r("head", -8, 45, 0)
        .r("right_arm", -80, 0, -50).r("right_forearm", -5, 0, 0).r("sword", -10, 0, 0)
        .r("left_arm", -20, 0, -60).r("left_forearm", -20, 0, 0).legs(-40, 35, 5, 20, 20, -10);

    /**
     * Built on STANCE and shared by CLIPS[9] and CLIPS[10]: whole pushed back by 1.6 with the
     * torso pitched back.
     */
    static final DaoistMiPose FLINCH = STANCE.with(DaoistMiPose.pose().p("whole", 0, 0, 1.6f)
        .r("body", -14, 0, 0).r("chest", -10, 0, 0).r("head", -18, 0, 0)
        .r("right_arm", -10, 0, 30).r("left_arm", -20, 0, -40)
        .legs(15, 10, 0, -10, 20, 0));

    /**
     * EGG_UP and EGG_TUCK both come from STANCE and differ mainly in the left arm, raised to -125
     * or tucked with the forearm at -95. CLIPS[1] moves from one to the other.
     */
    static final DaoistMiPose EGG_UP = STANCE.with(DaoistMiPose.pose().r("head", 14, -12, 0)
        .r("chest", -4, 10, 0).r("left_arm", -125, 0, -22).r("left_forearm", -42, 0, 0)
        .r("right_arm", -10, 0, 8).r("sword", 30, 0, 0));
    static final DaoistMiPose EGG_TUCK = STANCE.with(DaoistMiPose.pose()
        .r("head", 18, -5, 0).r("left_arm", -40, 0, -6).r("left_forearm", -95, 0, 0)
        .r("right_arm", -10, 0, 8).r("sword", 30, 0, 0));

    /** Both knees bent hard under a forward-leaning body. */
    static final DaoistMiPose KNEEL = DaoistMiPose.pose().p("whole", 0, -5.8f, 0.5f)
        .legs(-12, 98, -8, -12, 98, -8).r("body", 22, 0, 0).r("chest", 18, 0, 0).r("head", 20, 0, 0)
        .r("right_arm", -15, 0, 12).r("right_forearm", -20, 0, 0).r("left_arm", -15, 0, -12).r("left_forearm", -20, 0, 0);
    /**
     * KNEEL_EGG, KNEEL_RAISE, GULP, DOUBLED, BURST and HEAVING all inherit KNEEL's lowered whole
     * offset and bent legs. GULP is built on KNEEL_RAISE, so that must be declared first.
     */
    static final DaoistMiPose KNEEL_EGG = KNEEL.with(DaoistMiPose.pose()
        .r("head", 34, 0, 0).r("left_arm", -70, 0, -12).r("left_forearm", -70, 0, 0));
    static final DaoistMiPose KNEEL_RAISE = KNEEL.with(DaoistMiPose.pose()
        .r("body", 6, 0, 0).r("chest", -12, 0, 0).r("head", -24, 0, 0)
        .r("left_arm", -150, 0, -12).r("left_forearm", -48, 0, 0));
    /**
     * Tilts the head further back, from -24 to -38, and drops the left arm from the raise, keyed
     * at 34 in CLIPS[10].
     */
    static final DaoistMiPose GULP = KNEEL_RAISE.with(DaoistMiPose.pose()
        .r("head", -38, 0, 0).r("chest", -16, 0, 0).r("left_arm", -60, 0, -25).r("left_forearm", -20, 0, 0));
    /** Doubled over on the knees. */
    static final DaoistMiPose DOUBLED = KNEEL.with(DaoistMiPose.pose().r("body", 32, 0, 0).r("chest", 40, 0, 0).r("head", 30, 0, 0)
        .r("right_arm", -150, 0, -30).r("right_forearm", -70, 0, 0)
        .r("left_arm", -150, 0, -30).r("left_forearm", -70, 0, 0));
    /** Arms blown out wide for the burst. */
    static final DaoistMiPose BURST = KNEEL.with(DaoistMiPose.pose().p("whole", 0, -4.5f, 1f)
        .r("body", -10, 0, 0).r("chest", -24, 0, 0)
        .r("right_arm", -30, 0, 75).r("right_forearm", -10, 0, 0)
        .r("left_arm", -30, 0, 75).r("left_forearm", -10, 0, 0));
    /** Breathing hard on the knees. */
    static final DaoistMiPose HEAVING = KNEEL.with(DaoistMiPose.pose().r("body", 30, 0, 0).r("chest", 30, 0, 0)
        .r("right_arm", -30, 0, 20).r("right_forearm", -30, 0, 0)
        .r("left_arm", -40, 0, -20).r("left_forearm", -30, 0, 0));

    // ---- Worm form poses. ----
    static final DaoistMiPose W_STANCE = DaoistMiPose.pose().crouch(26, 1.6f)
        .r("body", 22, 0, 0).r("chest", 30, 0, 0).r("neck", -20, 0, 0)
        .r("right_arm", -30, 0, 14).r("right_forearm", -25, 0, 0).r("stinger", 0, 0, 0)
        .r("left_arm", -20, 0, -16).r("left_forearm", -15, 0, 0);
    /**
     * Breath variant of W_STANCE. The whole model dips 0.6, the chest leans from 30 to 34 and the
     * grub is scaled slightly above 1 on each axis. WORM_IDLE swings between the two.
     */
    static final DaoistMiPose W_BREATH = W_STANCE.with(DaoistMiPose.pose()
        .p("whole", 0, -0.6f, 0).r("chest", 34, 0, 0).r("neck", -16, 0, 0).s("grub", 1.03f, 1.04f, 1.03f));

    /**
     * W_REAR and W_LUNGE open the mandibles in opposite z directions (-30/30 against 20/-20).
     * CLIPS[11] snaps them by keying a lunge variant with 30/-30 at 13.
     */
    static final DaoistMiPose W_REAR = W_STANCE.with(DaoistMiPose.pose().p("whole", 0, 0, 1f)
        .r("body", 10, 0, 0).r("chest", 14, 0, 0).r("neck", -35, 0, 0).r("grub", -15, 0, 0)
        .r("right_mandible", 0, 0, -30).r("left_mandible", 0, 0, 30).legs(5, 30, -10, -30, 40, -10));
    static final DaoistMiPose W_LUNGE = W_STANCE.with(DaoistMiPose.pose().p("whole", 0, -1.5f, -3.5f)
        .r("body", 24, 0, 0).r("chest", 30, 0, 0).r("neck", -6, 0, 0).r("grub", 4, 0, 0)
        .r("right_mandible", 0, 0, 20).r("left_mandible", 0, 0, -20).legs(-60, 50, 10, 40, 10, -20));

    /**
     * Inflates the grub to 1.10/1.08/1.10 in a deeper crouch. W_SPEWING, built on it, shrinks the
     * grub to 0.96 and opens the mandibles. CLIPS[12] alternates grub scales around these values
     * for the pulses.
     */
    static final DaoistMiPose W_SPEW_CROUCH = W_STANCE.with(DaoistMiPose.pose().crouch(44, 3.2f)
        .r("body", 24, 0, 0).r("chest", 32, 0, 0).r("neck", -14, 0, 0).r("grub", -4, 0, 0).s("grub", 1.10f, 1.08f, 1.10f));
    static final DaoistMiPose W_SPEWING = W_SPEW_CROUCH.with(DaoistMiPose.pose()
        .r("neck", -4, 0, 0).r("grub", 8, 0, 0).s("grub", 0.96f, 1.02f, 0.96f)
        .r("right_mandible", 0, 0, -35).r("left_mandible", 0, 0, 35));

    /**
     * Base for the worm run: deeper crouch with the arms spread. W_RUN_A and W_RUN_B swap the two
     * leg groups and trade arm pitch (30/-20), so alternating them gives the gait.
     */
    static final DaoistMiPose W_HEAD_LOW = W_STANCE.with(DaoistMiPose.pose().crouch(40, 2.6f)
        .r("body", 28, 0, 0).r("chest", 38, 0, 0).r("neck", -6, 0, 0).r("grub", 0, 0, 0)
        .r("right_arm", 10, 0, 25).r("left_arm", 10, 0, -25));
    static final DaoistMiPose W_RUN_A = W_HEAD_LOW.with(DaoistMiPose.pose().legs(-55, 40, 5, 30, 50, -15)
        .r("right_arm", 30, 0, 25).r("left_arm", -20, 0, -25));
    static final DaoistMiPose W_RUN_B = W_HEAD_LOW.with(DaoistMiPose.pose().legs(30, 50, -15, -55, 40, 5)
        .r("right_arm", -20, 0, 25).r("left_arm", 30, 0, -25));
    /**
     * Rears the whole model up by 1 with the arms flung wide and the grub swollen to 1.15. Held
     * from 31 to 36 at the end of CLIPS[13].
     */
    static final DaoistMiPose W_BURST = W_STANCE.with(DaoistMiPose.pose().p("whole", 0, 1.0f, 0)
        .r("body", -4, 0, 0).r("chest", 0, 0, 0).r("neck", -40, 0, 0).r("grub", -20, 0, 0)
        .r("right_arm", -30, 0, 70).r("left_arm", -30, 0, -70).s("grub", 1.15f, 1.12f, 1.15f)
        .legs(-15, 10, 5, -15, 10, 5));

    /**
     * The sting poses come in mirrored pairs. W_STING_HIGH_R leads into W_STUNG_L, and
     * W_STING_HIGH_L into W_STUNG_R, whose leg groups swap. W_STING_UP raises the right arm to
     * -175 before the slam.
     */
    static final DaoistMiPose W_STING_HIGH_R = W_STANCE.with(DaoistMiPose.pose()
        .r("body", 18, 20, 0).r("chest", 24, 15, 0).r("right_arm", -150, 0, 40).r("right_forearm", -20, 0, 0).r("stinger", -40, 0, 0));
    static final DaoistMiPose W_STUNG_L = W_STANCE.with(DaoistMiPose.pose().p("whole", 0, -1f, -1.5f)
        .r("body", 26, -25, 0).r("chest", 32, -20, 0).r("right_arm", -60, 0, -40).r("right_forearm", -10, 0, 0).r("stinger", 20, 0, 0)
        .legs(-40, 40, 0, 20, 20, -10));
    static final DaoistMiPose W_STING_HIGH_L = W_STANCE.with(DaoistMiPose.pose()
        .r("body", 18, -30, 0).r("chest", 24, -25, 0).r("right_arm", -120, 0, -50).r("right_forearm", -40, 0, 0).r("stinger", -30, 0, 0));
    static final DaoistMiPose W_STUNG_R = W_STANCE.with(DaoistMiPose.pose().p("whole", 0, -1f, -1.5f)
        .r("body", 26, 25, 0).r("chest", 32, 20, 0).r("right_arm", -60, 0, 50).r("right_forearm", -10, 0, 0).r("stinger", 20, 0, 0)
        .legs(20, 20, -10, -40, 40, 0));
    static final DaoistMiPose W_STING_UP = W_STANCE.with(DaoistMiPose.pose()
        .p("whole", 0, 0.6f, 0.5f).r("body", 14, 0, 0).r("chest", 18, 0, 0).r("neck", -24, 0, 0)
        .r("right_arm", -175, 0, 10).r("right_forearm", -30, 0, 0).r("stinger", -60, 0, 0));
    /**
     * Drops the whole model by 2.5 with the stinger pitched to 40. Keyed at both 31 and 36 in
     * CLIPS[14] so the slam holds.
     */
    static final DaoistMiPose W_SLAMMED = W_STANCE.with(DaoistMiPose.pose().p("whole", 0, -2.5f, -1.5f)
        .r("body", 28, 0, 0).r("chest", 38, 0, 0).r("neck", -10, 0, 0)
        .r("right_arm", -55, 0, 5).r("right_forearm", -5, 0, 0).r("stinger", 40, 0, 0)
        .legs(-50, 50, 0, 25, 30, -15));

    // ---- Clips ----
    static final AnimationDefinition IDLE_CLIP = DaoistMiPose.clip(60f, true, 0, STANCE, 30, BREATH, 60, STANCE);
    /**
     * As with IDLE_CLIP (length 60, keys 0/30/60), the first and last keys are the same pose at 0
     * and at the clip length. Because of that, the loop restarts without a jump.
     */
    static final AnimationDefinition WORM_IDLE = DaoistMiPose.clip(50f, true, 0, W_STANCE, 25, W_BREATH, 50, W_STANCE);

    /** Four-key walk cycle; the legs swap sides each half. */
    static final AnimationDefinition WALK = DaoistMiPose.clip(20f, true, 0,
        DaoistMiPose.pose().legs(-28, 10, 6, 22, 20, -10).r("body", 0, 6, 0).r("left_arm", 10, 0, 0).r("head", 0, -4, 0), 5,
        DaoistMiPose.pose().p("whole", 0, 0.6f, 0).legs(-10, 4, 0, -2, 40, -12), 10,
        DaoistMiPose.pose().legs(22, 20, -10, -28, 10, 6).r("body", 0, -6, 0).r("left_arm", -10, 0, 0).r("head", 0, 4, 0), 15,
        DaoistMiPose.pose().p("whole", 0, 0.6f, 0).legs(-2, 40, -12, -10, 4, 0), 20,
        DaoistMiPose.pose().legs(-28, 10, 6, 22, 20, -10).r("body", 0, 6, 0).r("left_arm", 10, 0, 0).r("head", 0, -4, 0));
    /**
     * Same scheme as WALK over 26 units. Keys 0 and 26 match for a seamless loop, keys 7 and 20
     * mirror the leg groups and body yaw, and the in-between keys dip the whole model by 1.
     */
    static final AnimationDefinition WORM_WALK = DaoistMiPose.clip(26f, true, 0,
        DaoistMiPose.pose().legs(-30, 20, 5, 25, 25, -10).r("body", 0, 10, 6).r("left_arm", 15, 0, 0).r("right_arm", -10, 0, 0).r("neck", 0, -8, 5), 7,
        DaoistMiPose.pose().p("whole", 0, -1f, 0).legs(-10, 15, 0, 0, 50, -15).r("body", 0, 0, 8).r("neck", 0, 0, -6), 13,
        DaoistMiPose.pose().legs(25, 25, -10, -30, 20, 5).r("body", 0, -10, -6).r("left_arm", -10, 0, 0).r("right_arm", 15, 0, 0).r("neck", 0, 8, -5), 20,
        DaoistMiPose.pose().p("whole", 0, -1f, 0).legs(0, 50, -15, -10, 15, 0).r("body", 0, 0, -8).r("neck", 0, 0, 6), 26,
        DaoistMiPose.pose().legs(-30, 20, 5, 25, 25, -10).r("body", 0, 10, 6).r("left_arm", 15, 0, 0).r("right_arm", -10, 0, 0).r("neck", 0, -8, 5));

    /**
     * Non-looping, and its length comes from DaoistMiEntity.LENGTH[8] because it is stored as
     * CLIPS[8]. Two stepping poses alternate every 4 units from 4 to 20 before settling back to
     * STANCE at 24.
     */
    static final AnimationDefinition STRAFE_CLIP = DaoistMiPose.clip(DaoistMiEntity.LENGTH[8], false, 0,
        STANCE, 4, STANCE.with(DaoistMiPose.pose().p("whole", 0, -1f, 0)
            .r("right_thigh", -20, 0, 18).r("left_thigh", 0, 0, -6)
            .r("right_shin", 30, 0, 0)),
        8, STANCE.with(DaoistMiPose.pose().p("whole", 0, -0.4f, 0)
            .r("right_thigh", 0, 0, -10).r("left_thigh", -20, 0, -16)
            .r("left_shin", 30, 0, 0)),
        12, STANCE.with(DaoistMiPose.pose().p("whole", 0, -1f, 0)
            .r("right_thigh", -20, 0, 18).r("left_thigh", 0, 0, -6)
            .r("right_shin", 30, 0, 0)),
        16, STANCE.with(DaoistMiPose.pose().p("whole", 0, -0.4f, 0)
            .r("right_thigh", 0, 0, -10).r("left_thigh", -20, 0, -16)
            .r("left_shin", 30, 0, 0)),
        20, STANCE.with(DaoistMiPose.pose().p("whole", 0, -1f, 0)
            .r("right_thigh", -20, 0, 18).r("left_thigh", 0, 0, -6)
            .r("right_shin", 30, 0, 0)),
        24, STANCE);

    /** Action id -> its clip; 0 is the idle loop of the current form, null for
     *  ids outside the table. */
    static AnimationDefinition forAction(int action, boolean worm) {
        // Id 0 is served before the table lookup, so CLIPS[0] is never read. It is the only id
        // where the worm flag matters: for example, forAction(12, false) still returns the worm
        // spew clip.
        if (action == 0) return worm ? WORM_IDLE : IDLE_CLIP;
        // Negative ids and ids of 15 or more return null instead of throwing. Ids 1 to 14 always
        // return a clip, since the static block assigns each of those slots.
        return action > 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /** Radians for the body's spin during action 5: one full, smoothstepped
     *  turn between ages 10 and 16.5, none otherwise. */
    static float spin(int action, float age) {
        // The age limits are exclusive, so exactly 10 or 16.5 gives 0. At 16.5 the turn would be a
        // full -2π, which equals no rotation, so the jump back to 0 is invisible.
        if (action != 5 || age <= 10f || age >= 16.5f) return 0f;
        // Maps the 6.5-long window onto 0..1. For example, age 13.25 gives t = 0.5.
        float t = (age - 10f) / 6.5f;
        // Smoothstep eases the turn in and out. t = 0.5 stays 0.5, giving -π at age 13.25, while t
        // = 0.2 becomes 0.04 × 2.6 = 0.104, about -0.65 rad.
        t = t * t * (3f - 2f * t);
        return -t * (float) (Math.PI * 2);
    }

    /**
     * Fifteen slots for action ids 0 to 14, with slot 0 left empty. This is declared before the
     * static block, which assigns into it; a block placed above it could not refer to it by simple
     * name.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[15];
    static {
        // Clips 1 to 9 end on STANCE. This one opens from a STANCE variant with the left arm half
        // raised. Alternating shake arguments (4, -4, 3) jitter the raised pose between keys 12
        // and 20.
        CLIPS[1] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[1], false, 0,
            STANCE.with(DaoistMiPose.pose().r("left_arm", -60, 0, -10).r("left_forearm", -80, 0, 0)),
            6, EGG_UP, 12, EGG_UP.shake(4), 16, EGG_UP.shake(-4), 20, EGG_UP.shake(3),
            30, EGG_UP.with(DaoistMiPose.pose().r("head", 20, -20, 0)), 40, EGG_TUCK, 46, EGG_TUCK.with(DaoistMiPose.pose().r("head", 0, 0, 0)), 56, STANCE);
        // Gather and hop, then three cuts at 12, 15 and 18, an overhead chop landing at 25, a hold
        // to 32 and recovery by 40.
        CLIPS[2] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[2], false, 0,
            STANCE, 5, GATHER_HIGH, 8, HOP, 11, HOP.with(DaoistMiPose.pose().p("whole", 0, 0.5f, -1f)), 12, CUT_DOWN_LEFT, 15, WIND_LEFT, 18, CUT_RIGHT,
            22, OVERHEAD, 25, CHOPPED, 32, CHOPPED, 40, STANCE);
        // The low cut rises into an overhead cut at 16, then a double kick: two KICK_CHAMBER/KICK
        // pairs, the second reaching further, before STANCE at 40.
        CLIPS[3] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[3], false, 0,
            STANCE, 6, LOW_RIGHT, 9, RISEN, 12, RISEN.with(DaoistMiPose.pose().r("chest", -12, -18, 0)), 16, CUT_DOWN, 20, KICK_CHAMBER, 23, KICK,
            25, KICK_CHAMBER, 28, KICK.with(DaoistMiPose.pose().p("whole", 0, 1f, 0.8f).r("body", -26, 0, 0).legs(-98, 0, 30, 8, 12, -5)), 32, KICK_CHAMBER.with(DaoistMiPose.pose().legs(-40, 70, 0, 5, 12, -5)), 40, STANCE);
        // Draws at 7, sinks at 10, lunges at 13, holds LUNGED to 18 and recovers by 28.
        CLIPS[4] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[4], false, 0, STANCE, 7, DRAWN, 10, DRAWN.with(DaoistMiPose.pose().p("whole", 0, -2.2f, 0.6f)),
            13, LUNGED, 18, LUNGED, 28, STANCE);
        // Coils at 6 and 9, then holds TURNING from 11 to 15 and deepens into TURNED at 18. The
        // whole-body rotation over ages 10 to 16.5 comes from spin, not from these keys.
        CLIPS[5] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[5], false, 0, STANCE, 6, COILED, 9, COILED.with(DaoistMiPose.pose().r("body", 12, 46, 0)), 11, TURNING, 15, TURNING, 18, TURNED, 30, STANCE);
        // The body yaw is pushed past the base poses (-36 and 36) at 14 and 21, overshooting each
        // sweep. LOW_SWEEP_B is held from 24 to 30.
        CLIPS[6] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[6], false, 0, STANCE, 7, LOW_SWEEP_A, 10, LOW_SWEEP_B, 14, LOW_SWEEP_B.with(DaoistMiPose.pose().r("body", 18, -36, 0)),
            17, LOW_SWEEP_A, 21, LOW_SWEEP_A.with(DaoistMiPose.pose().r("body", 18, 36, 0)), 24, LOW_SWEEP_B, 30, LOW_SWEEP_B, 36, STANCE);
        // The blade rises and is stroked at 4 and 8, winds at 11, sweeps at 14 and is held until
        // 20, then a long return to STANCE at 34.
        CLIPS[7] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[7], false, 0, STANCE, 4, BLADE_UP, 8, BLADE_STROKED, 11, SWEEP_WIND, 14, SWEPT, 20, SWEPT, 34, STANCE);
        // Reuses the named strafe clip, so the table and STRAFE_CLIP refer to one instance.
        CLIPS[8] = STRAFE_CLIP;
        // A short flinch held from 3 to 10, with a shake on the second key, back to STANCE by 18.
        CLIPS[9] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[9], false, 0, STANCE, 3, FLINCH, 10, FLINCH.shake(4), 18, STANCE);
        // The form change: it starts from STANCE but ends on W_STANCE at 110, and worm clips 11 to
        // 14 start and end on W_STANCE. The sequence is kneel, raise and gulp, doubled over with
        // shakes of alternating sign between 44 and 53, burst from 55 to 60, heaving, then a deep
        // worm crouch at 95.
        CLIPS[10] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[10], false, 0, STANCE, 3, FLINCH, 8,
            KNEEL, 14, KNEEL_EGG, 22, KNEEL_EGG.with(DaoistMiPose.pose().r("head", 28, 10, 0)), 28, KNEEL_RAISE, 32, KNEEL_RAISE.with(DaoistMiPose.pose().r("head", -30, 0, 0)),
            34, GULP, 40, DOUBLED, 44, DOUBLED.shake(6), 47, DOUBLED.shake(-6), 50, DOUBLED.shake(7), 53, DOUBLED.shake(-7), 55, BURST,
            60, BURST, 66, HEAVING, 72, HEAVING.with(DaoistMiPose.pose().r("chest", 36, 0, 0)), 80, HEAVING,
            95, W_STANCE.with(DaoistMiPose.pose().crouch(50, 3.4f)), 110, W_STANCE);
        // Worm: rear up, lunge with a mandible snap, recover.
        CLIPS[11] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[11], false, 0, W_STANCE, 6, W_REAR, 10,
            W_REAR.with(DaoistMiPose.pose().r("neck", -52, 0, 0).p("whole", 0, 0.4f, 1.4f)), 12,
            W_LUNGE, 13, W_LUNGE.with(DaoistMiPose.pose().r("right_mandible", 0, 0, 30).r("left_mandible", 0, 0, -30)), 18,
            W_LUNGE, 30, W_STANCE);
        // Worm: crouch, spew in pulses, recover.
        CLIPS[12] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[12], false, 0, W_STANCE, 6, W_SPEW_CROUCH, 9,
            W_SPEW_CROUCH.with(DaoistMiPose.pose().s("grub", 1.18f, 1.12f, 1.18f)), 12,
            W_SPEWING, 15, W_SPEWING.with(DaoistMiPose.pose().s("grub", 1.04f, 1.0f, 1.04f)), 18, W_SPEWING, 22, W_SPEWING.with(DaoistMiPose.pose().s("grub", 0.98f, 1.0f, 0.98f)), 30,
            W_SPEW_CROUCH, 40, W_STANCE);
        // Worm: head-low run on alternating gaits, ending in a burst.
        CLIPS[13] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[13], false, 0, W_STANCE, 5, W_HEAD_LOW, 8,
            W_HEAD_LOW.with(DaoistMiPose.pose().legs(-30, 30, 10, 10, 30, -10)), 11, W_HEAD_LOW,
            14, W_RUN_A, 17, W_RUN_B, 20, W_RUN_A, 23, W_RUN_B, 26, W_RUN_A, 29, W_RUN_B, 31, W_BURST, 36, W_BURST, 44, W_STANCE);
        // Worm: alternating high stings, then a slam, recover.
        CLIPS[14] = DaoistMiPose.clip(DaoistMiEntity.LENGTH[14], false, 0, W_STANCE, 7, W_STING_HIGH_R, 11, W_STUNG_L, 16, W_STING_HIGH_L, 20,
            W_STUNG_R, 26, W_STING_UP, 31, W_SLAMMED, 36, W_SLAMMED, 44, W_STANCE);
    }

    /**
     * Private and empty so the class is never instantiated; its members are all static.
     */
    private DaoistMiAnimations() {}
}
