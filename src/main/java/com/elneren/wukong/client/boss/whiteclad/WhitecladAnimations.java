/*
 * Defines the boss's poses and keyframe clips for the client, using the `Pose` builder, and
 * publishes them as `AnimationDefinition`s looked up by action number. Named `Pose` constants are
 * built once, some by layering small changes onto others with `with`. Three helpers make rotated
 * copies for spins. A static block then turns time/pose lists into the 30-slot `CLIPS` table
 * through `Pose.clip`, reading the length of each one-shot clip from
 * `WhitecladNobleEntity.LENGTH`. Java runs static initializers in textual order, so every pose and
 * `IDLE_CLIP` must be declared above the static block that reads them. Callers use `forAction` for
 * the clip and `spearInLeftHand` for which hand holds the spear.
 */
package com.elneren.wukong.client.boss.whiteclad;

import com.elneren.wukong.boss.whiteclad.WhitecladNobleEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The 30 action clips.
 * <p>
 * Every clip is a few authored {@link Pose}s eased between, plus whole-body
 * rotations for the full-circle spins.  Spear rest: right-forward (spear to
 * the right), left-back on the grip.
 */
final class WhitecladAnimations {

    /** Gap between two keyframes that turns a transition into a jump cut. */
    private static final float SNAP = 0.02f;

    // -------------------------------------------------- hold / idle
    /** Bind pose. */
    static final Pose STAND = Pose.pose();

    /** Leg stance of the ready guard. */
    static final Pose READY_LEGS = Pose.pose().legs(18, 10, -6, -28, 22, 6, 6);
    /**
     * The guard that most clips pass through between attacks, such as clip 5 at time 5, clip 8
     * between hops and clip 10 between jabs. Its legs come from `READY_LEGS`, so editing that
     * stance also moves `R_WIND`, `O_WIND`, `JAB`, `CATCH`, `HOP_AIR` and every
     * `twirl(...).with(READY_LEGS)` frame.
     */
    static final Pose READY = Pose.pose()
            .p("whole", 0, -1.5f, 0)
            .r("body", 0, 18, 0)
            .r("chest", 4, 10, 0)
            .r("head", -4, -26, 0)
            .right(-28, 10, 14, -58, 0, 86)
            .left(-60, 0, 8, -30)
            .with(READY_LEGS);

    // ---------------------------------------------- directional chops
    static final Pose R_WIND = Pose.pose()
            .p("whole", 0, -1, 1)
            .r("body", 0, 30, 0)
            .r("chest", 2, 30, 0)
            .r("head", -2, -45, 0)
            .right(-75, 75, 0, -15, 0, 90)
            .left(-50, 0, 25, -40)
            .with(READY_LEGS);
    /**
     * Strike frame of the forehand chop, reached from `R_WIND`. The body yaw goes from 30 to -15
     * and the right arm's second value from 75 to -55, which carries the blade across the body.
     * Its legs are a literal copy shared with `R_FOLLOW`, `B_HIT` and `B_FOLLOW` rather than a
     * shared constant, so each copy must be edited separately.
     */
    static final Pose R_HIT = Pose.pose()
            .p("whole", 0, -1.5f, -1.5f)
            .r("body", 0, -15, 0)
            .r("chest", 4, -30, 0)
            .r("head", -2, 10, 0)
            .right(-85, -55, 0, -5, 0, 90)
            .left(-20, 0, -25, -20)
            .legs(22, 8, -6, -32, 26, 6, 6);
    /**
     * Continues the forehand past the strike: body yaw -15 to -25 and the right arm's second value
     * -55 to -90. Clips 5, 15 and 21 place it about three time units after `R_HIT`.
     */
    static final Pose R_FOLLOW = Pose.pose()
            .p("whole", 0, -1.5f, -1.2f)
            .r("body", 0, -25, 0)
            .r("chest", 6, -40, 0)
            .r("head", -2, 18, 0)
            .right(-75, -90, 0, -15, 0, 90)
            .left(-10, 0, -25, -20)
            .legs(22, 8, -6, -32, 26, 6, 6);
    /** The mirrored backhand chop. */
    static final Pose B_HIT = Pose.pose()
            .p("whole", 0, -1.5f, -1.5f)
            .r("body", 0, 25, 0)
            .r("chest", 4, 35, 0)
            .r("head", -2, -35, 0)
            .right(-85, 70, 0, -5, 0, 90)
            .left(-40, 0, 20, -40)
            .legs(22, 8, -6, -32, 26, 6, 6);
    /**
     * Backhand follow-through, pushing `B_HIT`'s body yaw from 25 to 30 and the arm's second value
     * from 70 to 95. Clip 15 lowers that value to 80 at its time-10 frame before chopping forehand
     * again.
     */
    static final Pose B_FOLLOW = Pose.pose()
            .p("whole", 0, -1.5f, -1.2f)
            .r("body", 0, 30, 0)
            .r("chest", 4, 45, 0)
            .r("head", -2, -40, 0)
            .right(-70, 95, 0, -10, 0, 90)
            .left(-40, 0, 25, -40)
            .legs(22, 8, -6, -32, 26, 6, 6);

    // ------------------------------------------------------ overhead
    static final Pose O_WIND = Pose.pose()
            .p("whole", 0, 0.5f, 0.5f)
            .r("body", -6, 20, 0)
            .r("chest", -10, 20, 0)
            .r("head", 4, -25, 0)
            .right(-165, 30, -10, -20, 0, 45)
            .left(-150, 0, 10, -30)
            .with(READY_LEGS);
    /**
     * Overhead strike. The whole-body offset drops from `O_WIND`'s 0.5 to -3 and the body pitch
     * goes from -6 to 18, so the chop is a downward crouch. The legs deepen to 25/-40/35 compared
     * with the ready stance.
     */
    static final Pose O_HIT = Pose.pose()
            .p("whole", 0, -3, -1.5f)
            .r("body", 18, -15, 0)
            .r("chest", 14, -20, 0)
            .r("head", -14, 10, 0)
            .right(-55, -25, 0, -10, 0, 90)
            .left(-45, 0, 20, -30)
            .legs(25, 10, -8, -40, 35, 6, 6);
    /**
     * Starts from `O_HIT` and layers new body and right-arm values on it, so its whole-body
     * offset, chest, head, left arm and legs follow `O_HIT`. Changing those in `O_HIT` changes the
     * follow-through too.
     */
    static final Pose O_FOLLOW = O_HIT.with(Pose.pose()
            .r("body", 20, -20, 0)
            .right(-35, -40, 0, -10, 0, 95));

    // ------------------------------------------ thrusts (from ready)
    static final Pose THRUST_WIND = Pose.pose()
            .p("whole", 0, -2, 1.5f)
            .r("body", 0, 35, 0)
            .r("chest", 0, 15, 0)
            .r("head", -2, -45, 0)
            .right(25, 0, 15, -105, 0, 80)   // rear hand driven back
            .left(-75, -15, 15, -15)         // grip leads forward
            .legs(25, 15, -10, -30, 25, 5, 6);
    /**
     * Extended thrust. The whole-body offset moves from `THRUST_WIND`'s 1.5 to -4 on the third
     * axis, a 5.5 shift that lunges the body in. Clips 1, 5, 8 and 16 hold it across two
     * keyframes, and `LUNGE` builds on it.
     */
    static final Pose THRUST_HIT = Pose.pose()
            .p("whole", 0, -3.5f, -4)
            .r("body", 10, -10, 0)
            .r("chest", 4, -5, 0)
            .r("head", -14, 8, 0)
            .right(-88, 0, 4, -2, 0, 90)
            .left(30, 0, -20, -20)
            .legs(40, 5, -15, -55, 50, 5, 6);

    /**
     * Short jab from guard. Clip 10 alternates it with `READY` at times 6, 12 and 18, giving
     * roughly two to three units per jab. It shares `READY_LEGS`, so only the upper body moves.
     */
    static final Pose JAB = Pose.pose()
            .p("whole", 0, -2, -1.5f)
            .r("body", 4, 10, 0)
            .r("chest", 2, 5, 0)
            .r("head", -4, -15, 0)
            .right(-80, 0, 6, -10, 0, 90)
            .left(-60, 0, 15, -25)
            .with(READY_LEGS);

    // ------------------------------------------------------ spin set
    static final Pose OVER_UP = Pose.pose()
            .r("body", -10, 0, 0)
            .r("chest", -12, 0, 0)
            .r("head", 10, 0, 0)
            .right(-170, 0, 0, -10, 0, 50)
            .left(-170, 0, 0, -10)
            .legs(-30, 40, -10, -30, 40, -10, 4);

    /**
     * Landing half of the overhead spin set. In the spin combo it follows the 360-degree flip,
     * first with an extra offset of 2 and then plain at time 15.
     */
    static final Pose OVER_DOWN = Pose.pose()
            .p("whole", 0, -2, 0)
            .r("body", 25, 0, 0)
            .r("chest", 18, 0, 0)
            .r("head", -18, 0, 0)
            .right(-60, 0, 0, -10, 0, 95)
            .left(-55, 0, 10, -15)
            .legs(-30, 45, -15, -30, 45, -15, 6);

    /**
     * Low crouch with the offset at -7. It is reused as the start of clip 11, the recovery in
     * clips 4 and 9, the coil in the overhead spin-combo finish, and the base of the combo's
     * `flip` frame.
     */
    static final Pose CROUCH = Pose.pose()
            .p("whole", 0, -7, 0)
            .r("body", 20, 0, 0)
            .r("chest", 6, 0, 0)
            .r("head", -20, 0, 0)
            .right(-40, 10, 14, -50, 0, 90)
            .left(-40, 0, 15, -40)
            .legs(-55, 80, -25, -55, 80, -25, 6);

    /**
     * Legs pulled to -75/95, tighter than `CROUCH`'s -55/80, for the airborne frames of clip 3 and
     * the step before the throw wind-up in clip 11.
     */
    static final Pose TUCK = Pose.pose()
            .p("whole", 0, 0, 0)
            .r("body", 10, 0, 0)
            .r("head", -10, 0, 0)
            .right(-60, 10, 14, -40, 0, 90)
            .left(-50, 0, 15, -50)
            .legs(-75, 95, -10, -75, 95, -10, 4);

    /**
     * Blade-out pose for whole-body spins. It sets no body yaw, so the turning comes only from
     * `spin(...)`. Clip 26 and the spin combo step its whole-body yaw towards -360 and then snap
     * back to the unrotated pose.
     */
    static final Pose SPIN_EXT = Pose.pose()
            .p("whole", 0, -2, 0)
            .r("chest", 4, 0, 0)
            .r("head", -2, 0, 0)
            .right(-80, 85, 0, -5, 0, 90)    // blade sweeps out horizontally
            .left(0, 0, -80, -5)
            .legs(-20, 25, -5, -20, 25, -5, 10);

    /**
     * Deep wind-up for the low sweep: offset -8, body twisted 30 and head -45 the other way. The
     * legs use a seventh value of 14, wider than the other stances, whose meaning rests with
     * `Pose`.
     */
    static final Pose LOW_WIND = Pose.pose()
            .p("whole", 0, -8, 0.5f)
            .r("body", 25, 30, 0)
            .r("chest", 10, 25, 0)
            .r("head", -25, -45, 0)
            .right(-60, 80, 0, -10, 0, 80)
            .left(-40, 0, 30, -40)
            .legs(-50, 70, -20, -50, 70, -20, 14);
    /**
     * Built on `LOW_WIND` with the body, chest and head yaw set to 0. During the sweep the facing
     * then comes only from the yaw that `spin(LOW_SWEEP, ...)` adds, not from a leftover twist.
     */
    static final Pose LOW_SWEEP = LOW_WIND.with(Pose.pose()
            .r("body", 25, 0, 0)
            .r("chest", 10, 0, 0)
            .r("head", -25, 0, 0)
            .right(-70, 80, 0, -5, 0, 85)
            .left(-10, 0, -60, -10));

    // -------------------------------------------- spear gymnastics
    /** Airborne frame of a short hop from the ready guard. */
    static final Pose HOP_AIR = READY.with(Pose.pose()
            .p("whole", 0, 2, 0)
            .legs(-40, 60, -10, -30, 50, -10, 6));

    /** Spear planted before the vault. */
    static final Pose PLANT = Pose.pose()
            .p("whole", 0, -1, -1)
            .r("body", 25, 0, 0)
            .r("chest", 10, 0, 0)
            .r("head", -25, 0, 0)
            .right(-110, 0, 10, -10, 0, -150)
            .left(-120, 0, 15, -10)
            .legs(-30, 30, -10, 10, 20, 0, 6);
    /** Body rolled sideways over the planted spear. */
    static final Pose VAULT_FLY = Pose.pose()
            .p("whole", 0, 4, 0)
            .r("whole", 0, 0, 65)
            .r("body", 5, 0, 0)
            .r("head", 0, 0, -40)
            .right(-165, 0, 10, -15, 0, 0)
            .left(-160, 0, -10, -15)
            .legs(-30, 10, 10, -40, 10, 10, 0);
    /**
     * Layered on `VAULT_FLY` with the whole-body roll raised from 65 to 80 and both legs kicked to
     * -85 and -60. Clip 9 reaches it at time 26 and then eases back to a 30-degree roll by time
     * 30.
     */
    static final Pose VAULT_KICK = VAULT_FLY.with(Pose.pose()
            .r("whole", 0, 0, 80)
            .legs(-85, 0, 20, -60, 5, 20, 0));

    /** Wind-up for the spear throw. */
    static final Pose THROW_WIND = Pose.pose()
            .p("whole", 0, 1, 0)
            .r("body", -12, 25, 0)
            .r("chest", -10, 20, 0)
            .r("head", 15, -25, 0)
            .right(-150, 20, 10, -60, 0, -120)
            .left(-80, 0, -20, -10)              // grip leads out front
            .legs(-60, 80, -10, -50, 70, -10, 4);
    /** The whip follow-through as the spear leaves the hand. */
    static final Pose THROW = Pose.pose()
            .r("body", 20, -15, 0)
            .r("chest", 15, -15, 0)
            .r("head", -10, 10, 0)
            .right(-60, -10, 5, -10, 0, 95)
            .left(-20, 0, -30, -20)
            .legs(-30, 40, -10, -20, 30, -10, 4);

    /** Hand held out, waiting for the thrown spear. */
    static final Pose HAND_OUT = Pose.pose()
            .r("body", 0, 10, 0)
            .r("head", -6, -10, 0)
            .right(-75, 0, 10, -10, 15, 0)
            .left(4, 0, -12, -15)
            .legs(10, 5, 0, -12, 8, 0, 6);
    /**
     * Spear taken back into the right hand. Clip 13 reaches it at time 11, right after the
     * reaching `HAND_OUT` frames. The left-arm values match `HAND_OUT`, so only the right arm,
     * body, head and legs move at the catch.
     */
    static final Pose CATCH = Pose.pose()
            .p("whole", 0, -1, 0.5f)
            .r("body", 0, 15, 0)
            .r("head", -6, -15, 0)
            .right(-50, 20, 15, -60, 0, 50)
            .left(4, 0, -12, -15)
            .with(READY_LEGS);

    // ------------------------------------------- reactive / crossups
    /** Low cut with the spear in the left hand. */
    static final Pose LEFT_LOW = Pose.pose()
            .p("whole", 0, -8, 0)
            .r("body", 22, -30, 0)
            .r("chest", 10, -25, 0)
            .r("head", -22, 40, 0)
            .left(-30, -70, 0, -10, 0, 80)
            .right(-20, 0, 40, -60, 0, 0)
            .legs(-45, 60, -15, -30, 50, -20, 16);
    /** The sweep that follows LEFT_LOW in the combo. */
    static final Pose LEFT_SWEEP = Pose.pose()
            .p("whole", 0, -7, -1)
            .r("body", 18, 30, 0)
            .r("chest", 8, 35, 0)
            .r("head", -18, -20, 0)
            .left(-75, 75, 0, -5, 0, 90)
            .right(-30, 0, 50, -40, 0, 0)
            .legs(-45, 60, -15, -30, 50, -20, 16);

    /** Recoil from a hit. */
    static final Pose FLINCH = Pose.pose()
            .p("whole", 0, 0, 1.5f)
            .r("body", -12, 0, 0)
            .r("chest", -10, 0, 0)
            .r("head", -18, 0, 0)
            .right(-15, 0, 20, -60, 0, 75)
            .left(-10, 0, -30, -30)
            .legs(10, 10, 0, -10, 15, 0, 4);
    /** A smaller second recoil. */
    static final Pose FLINCH_B = Pose.pose()
            .p("whole", 0, 0, 0.8f)
            .r("body", -6, 8, 0)
            .r("chest", -4, 10, 0)
            .r("head", -8, 12, 0)
            .right(-10, 0, 14, -70, 0, 80)
            .left(-5, 0, -20, -20)
            .legs(6, 6, 0, -6, 8, 0, 4);

    /** Down on one knee. */
    static final Pose KNEEL = Pose.pose()
            .p("whole", 0, -13, 0)
            .r("body", 15, 0, 0)
            .r("chest", 12, 0, 0)
            .r("head", 25, 0, 0)      // chin down
            .right(-40, 0, 10, -50, 0, 0)
            .left(-20, 0, -15, -60)
            .legs(5, 85, -10, -85, 85, 0, 4);

    /** Reared up, spear held high. */
    static final Pose REAR = Pose.pose()
            .p("whole", 0, 4, 1)
            .r("body", -15, 0, 0)
            .r("chest", -10, 0, 0)
            .r("head", -25, 0, 0)
            .right(-30, 0, 60, -40, 0, 50)    // held high, out to the side
            .left(-30, 0, -60, -40);
    /** Roar pose. */
    static final Pose SERPENT_ROAR = Pose.pose()
            .p("whole", 0, 2, 0)
            .r("body", 8, 0, 0)
            .r("chest", 10, 0, 0)
            .r("head", 10, 0, 0)
            .right(-60, 20, 30, -50, 0, 70)
            .left(-50, 0, -45, -40);
    /** Reared far back before the lunge. */
    static final Pose REAR_BACK = THRUST_WIND.with(Pose.pose()
            .p("whole", 0, 4, 3)
            .r("body", -18, 35, 0)
            .r("head", 10, -45, 0));
    /** The committed lunge. */
    static final Pose LUNGE = THRUST_HIT.with(Pose.pose()
            .p("whole", 0, -2, -6)        // stepped a full pace in
            .r("body", 22, -10, 0));

    /** Dip under for the sweep clips. */
    static final Pose SINK = Pose.pose()
            .p("whole", 0, -10, 0)
            .r("body", 25, 25, 0)
            .r("chest", 10, 15, 0)
            .r("head", -25, -35, 0)
            .right(-50, 70, 0, -10, 0, 85)
            .left(-40, 0, 30, -40);
    /**
     * Sweep frame on `SINK`, with body, chest and head yaw cleared so that `spin(SINK_SWEEP, ...)`
     * alone sets the facing. Clip 23 turns it 0, -180, -360 for the first sweep and 0, 180, 360
     * for the second, so the two sweeps spin in opposite directions.
     */
    static final Pose SINK_SWEEP = SINK.with(Pose.pose()
            .r("body", 25, 0, 0)
            .r("chest", 10, 0, 0)
            .r("head", -25, 0, 0)
            .right(-75, 85, 0, -5, 0, 90)
            .left(0, 0, -75, -5));

    /** Arced high with the spear overhead. */
    static final Pose HIGH = Pose.pose()
            .p("whole", 0, 3, 0)
            .r("body", -14, 0, 0)
            .r("chest", -10, 0, 0)
            .r("head", -6, 0, 0)
            .right(-170, 0, -5, -25, 0, 30)
            .left(-165, 0, 5, -25);

    /** The crush-down smash pose. */
    static final Pose SLAM = Pose.pose()
            .p("whole", 0, -8, -2)
            .r("body", 40, 0, 0)
            .r("chest", 20, 0, 0)
            .r("head", -30, 0, 0)
            .right(-50, 0, 0, -20, 0, 100)
            .left(-55, 0, 10, -20)
            .legs(-40, 60, -20, -40, 60, -20, 8);

    // ============================================== procedural spins

    /** Spear twirled in the right hand; {@code turn} is its roll in degrees. */
    static Pose twirl(float turn) {
        // `turn` only feeds the sixth right-arm value, and every other value is fixed. Two calls
        // whose turns differ by a multiple of 360 therefore give the same pose. Clips use this to
        // snap back: clip 1 eases to `twirl(-720)` at 27 and jumps to `twirl(0)` at 27.02, and
        // clip 14 jumps from -990 to -270, which is also a 720 difference.
        return Pose.pose()
                .r("chest", 2, 6, 0)
                .r("head", -2, -6, 0)
                .right(-80, 0, 8, -10, 0, turn)
                .left(-10, 0, -20, -25);
    }

    /** Spear spun flat overhead; {@code turn} is its yaw in degrees. */
    static Pose heli(float turn) {
        // `turn` feeds the right arm's second value while the first stays at -178, which holds the
        // arm straight up. Clip 24 eases from `heli(0)` to `heli(-360)` over four units and then
        // snaps to `heli(0)` 0.02 later, five times over, so the jump repeats a matching
        // orientation.
        return Pose.pose()
                .p("whole", 0, 2, 0)
                .r("body", -6, 0, 0)
                .r("head", -15, 0, 0)
                .right(-178, turn, 0, 0, 0, 0)
                .left(-30, 0, -50, -30);
    }

    /** Adds a whole-body yaw of {@code turn} degrees to a pose. */
    static Pose spin(Pose base, float turn) {
        // Layers a yaw on "whole" over `base`. The base pose itself is left as is: `with` is
        // called on it and the result is returned. Example: `spin(SPIN_EXT, -150)` is `SPIN_EXT`
        // turned -150 degrees about the vertical. A keyframe at -360 followed 0.02 later by the
        // unrotated base closes a full turn without a visible jump.
        return base.with(Pose.pose().r("whole", 0, turn, 0));
    }

    // ============================================================ clips

    static final AnimationDefinition IDLE_CLIP = Pose.clip(70f, true, 0,
            STAND, 35, Pose.pose()
                    .p("whole", 0, 0.4f, 0)
                    .r("chest", -1.5f, 0, 0)
                    .r("head", 2, 0, 0)
                    .right(-6, 0, 8, -84, 0, -2)
                    .left(5, 0, -8, -14),
            70, STAND);

    /** Looping walk cycle with a small lift on each passing step. */
    static final AnimationDefinition WALK = Pose.clip(20f, true, 0,
            Pose.pose()
                    .legs(-26, 8, 4, 24, 22, -6, 2)
                    .r("body", 0, 4, 0).r("head", 0, -4, 0)
                    .left(-14, 0, -7, -16),
            5,
            Pose.pose().p("whole", 0, 0.7f, 0)
                    .legs(-10, 6, 0, 10, 40, -10, 2),   // mid-swing lift
            10,
            Pose.pose()
                    .legs(24, 22, -6, -26, 8, 4, 2)
                    .r("body", 0, -4, 0).r("head", 0, 4, 0)
                    .left(20, 0, -7, -12),
            15,
            Pose.pose().p("whole", 0, 0.7f, 0)
                    .legs(10, 40, -10, -10, 6, 0, 2),
            20,
            Pose.pose()
                    .legs(-26, 8, 4, 24, 22, -6, 2)
                    .r("body", 0, 4, 0).r("head", 0, -4, 0)
                    .left(-14, 0, -7, -16));

    /**
     * Indexed by action number. Its length of 30 also bounds `forAction`, and the static block
     * fills every index from 0 to 29, so no slot inside that range stays null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[30];

    static {
        // `IDLE_CLIP` is declared above this block, so it is already built here. If it were moved
        // below, Java's textual initialization order would leave slot 0 null.
        CLIPS[0] = IDLE_CLIP;

        /* 1 twirls, then a held thrust */
        CLIPS[1] = Pose.clip(WhitecladNobleEntity.LENGTH[1], false, 0,
                STAND,
                6, Pose.pose().r("head", 8, -6, 4),
                11, twirl(0),
                15, twirl(-180),
                19, twirl(-360),
                23, twirl(-540),
                27, twirl(-720),
                27.02f, twirl(0),
                33, THRUST_HIT.with(Pose.pose()
                        .p("whole", 0, -2, -1)
                        .legs(30, 5, -10, -40, 35, 5, 6)),
                40, THRUST_HIT.with(Pose.pose()
                        .p("whole", 0, -2, -1)
                        .legs(30, 5, -10, -40, 35, 5, 6)),
                46, READY,
                50, STAND);

        /* 2 crouch with the spear raised overhead */
        CLIPS[2] = Pose.clip(WhitecladNobleEntity.LENGTH[2], false, 0,
                STAND,
                7, CROUCH.with(Pose.pose()
                        .right(-160, 0, 10, -20, 0, -90)
                        .left(-150, 0, 0, -20)),
                10, CROUCH.with(Pose.pose()
                        .right(-160, 0, 10, -20, 0, -90)
                        .left(-150, 0, 0, -20)));

        /* 3 airborne tuck */
        CLIPS[3] = Pose.clip(WhitecladNobleEntity.LENGTH[3], false, 0,
                OVER_UP.with(Pose.pose()
                        .right(-165, 0, 10, -15, 0, -90)
                        .legs(10, 5, 10, 5, 10, 10, 4)),
                6, TUCK.with(Pose.pose()
                        .right(-165, 0, 10, -15, 0, -90)
                        .left(-150, 0, 0, -20)),
                11, OVER_UP.with(Pose.pose()
                        .right(-120, 0, 10, -20, 0, -130)
                        .legs(-20, 30, 0, -10, 20, 0, 6)),
                14, OVER_UP.with(Pose.pose()
                        .right(-100, 0, 10, -20, 0, -150)
                        .legs(-30, 40, -10, -20, 30, -5, 6)));

        /* 4 landing: low braced crouch, then back to stand */
        Pose landed = Pose.pose()
                .p("whole", 0, -11, -1)               // low & planted
                .r("body", 35, 0, 0)
                .r("chest", 15, 0, 0)
                .r("head", -30, 0, 0)
                .right(-75, 0, 8, -20, 0, 165)
                .left(-80, 0, 12, -10)
                .legs(-60, 95, -30, -80, 85, -5, 8);
        // Opens already in the braced landing pose and rises only from -11 to -10 by time 12. It
        // then passes through a crouch with a different right-arm roll and stands by time 26.
        CLIPS[4] = Pose.clip(WhitecladNobleEntity.LENGTH[4], false, 0,
                landed,
                12, landed.with(Pose.pose().p("whole", 0, -10, -1)),
                19, CROUCH.with(Pose.pose()
                        .right(-70, 0, 10, -30, 0, 10)),
                26, STAND);

        /* 5 the long combination: chop, backhand, overhead, then a thrust */
        CLIPS[5] = Pose.clip(WhitecladNobleEntity.LENGTH[5], false, 0,
                STAND,
                5, READY,
                8, R_WIND,                                // cut #1
                10, R_HIT,
                13, R_FOLLOW,
                18, B_HIT,                                // backhand (cut #2)
                21, B_FOLLOW,
                23, O_WIND,                               // overhead wind (cut #3)
                26, O_HIT,                                // overhead strike
                29, O_FOLLOW,
                33, THRUST_WIND,                          // reared back (cut #4)
                37, THRUST_WIND.with(Pose.pose().p("whole", 0, -2.5f, 2)),
                40, THRUST_WIND.with(Pose.pose().p("whole", 0, -2.5f, 2)),
                42, THRUST_HIT,
                47, THRUST_HIT,
                55, READY,
                64, STAND);

        /* 6 spin combo with an overhead finish */
        CLIPS[6] = Pose.clip(WhitecladNobleEntity.LENGTH[6], false,
                spinComboFrames(false));

        /* 7 spin combo with a low sweeping finish */
        CLIPS[7] = Pose.clip(WhitecladNobleEntity.LENGTH[7], false,
                spinComboFrames(true));

        /* 8 three hops in, then a thrust */
        CLIPS[8] = Pose.clip(WhitecladNobleEntity.LENGTH[8], false, 0,
                STAND,
                4, READY.with(Pose.pose().p("whole", 0, -2, -1)
                        .r("body", 10, 18, 0)),            // leaning in
                8, READY,
                11, HOP_AIR,
                14, READY,
                16, READY,
                19, HOP_AIR,
                22, READY,
                24, READY,
                27, HOP_AIR,
                30, READY,
                34, THRUST_WIND,
                38, THRUST_WIND.with(Pose.pose().p("whole", 0, -2.5f, 2)),
                40, THRUST_HIT,
                46, THRUST_HIT,
                54, READY,
                62, STAND);

        /* 9 twirls, plant and vault into a kick, land in a crouch */
        CLIPS[9] = Pose.clip(WhitecladNobleEntity.LENGTH[9], false, 0,
                STAND,
                2, twirl(0).with(READY_LEGS),
                5, twirl(-180).with(READY_LEGS),
                8, twirl(-360).with(READY_LEGS),
                11, twirl(-540).with(READY_LEGS),
                14, twirl(-720).with(READY_LEGS),
                14.02f, twirl(0).with(READY_LEGS),
                16, PLANT,
                19, VAULT_FLY,
                26, VAULT_KICK,
                30, VAULT_FLY.with(Pose.pose().r("whole", 0, 0, 30)
                        .p("whole", 0, 1, 0)),
                33, CROUCH,
                40, CROUCH.with(Pose.pose()
                        .right(-60, 0, 10, -40, 0, 70)),
                47, READY,
                56, STAND);

        /* 10 three jabs, then two hops */
        CLIPS[10] = Pose.clip(WhitecladNobleEntity.LENGTH[10], false, 0,
                STAND,
                4, READY,
                6, JAB,
                9, READY,
                12, JAB,
                15, READY,
                18, JAB,
                20, READY,
                22, HOP_AIR,
                25, READY,
                28, HOP_AIR,
                32, READY);

        /* 11 spear throw: wind up, whip the spear out, then hold the hand
         * out for the catch */
        CLIPS[11] = Pose.clip(WhitecladNobleEntity.LENGTH[11], false, 0,
                CROUCH,
                3, TUCK,
                7, THROW_WIND,
                9, THROW,
                12, THROW,
                18, HAND_OUT.with(Pose.pose().p("whole", 0, -2, 0)
                        .legs(-20, 30, -10, -20, 30, -10, 6)));

        /* 12 wait for the returning spear */
        CLIPS[12] = Pose.clip(WhitecladNobleEntity.LENGTH[12], false, 0,
                HAND_OUT.with(Pose.pose().p("whole", 0, -2, 0)
                        .legs(-20, 30, -10, -20, 30, -10, 6)),
                8, HAND_OUT, 18, HAND_OUT);

        /* 13 catch the spear and twirl it back to stand */
        CLIPS[13] = Pose.clip(WhitecladNobleEntity.LENGTH[13], false, 0,
                HAND_OUT,
                3, HAND_OUT.with(Pose.pose()
                        .right(-85, 0, 10, -5, 25, 0)
                        .r("head", -10, -10, 0)),
                9, HAND_OUT.with(Pose.pose()
                        .right(-85, 0, 10, -5, 25, 0)),
                11, CATCH,
                14, twirl(-180).with(READY_LEGS),
                17, twirl(-360).with(READY_LEGS),
                17.02f, twirl(0).with(READY_LEGS),
                24, STAND);

        /* 14 accelerating twirls into a chop wind-up */
        CLIPS[14] = Pose.clip(WhitecladNobleEntity.LENGTH[14], false, 0,
                STAND,
                3, twirl(-90).with(READY_LEGS),
                6, twirl(-270).with(READY_LEGS),
                9, twirl(-450).with(READY_LEGS),
                12, twirl(-630).with(READY_LEGS),
                15, twirl(-810).with(READY_LEGS),
                17.5f, twirl(-990).with(READY_LEGS),
                17.52f, twirl(-270).with(READY_LEGS),
                18, R_WIND);

        /* 15 quick chops back and forth, no hold */
        CLIPS[15] = Pose.clip(WhitecladNobleEntity.LENGTH[15], false, 0,
                R_WIND,
                2, R_HIT,
                5, R_FOLLOW,
                7, B_HIT,
                10, B_FOLLOW.with(Pose.pose().right(-70, 80, 0, -10, 0, 90)),
                12, R_HIT,
                15, R_FOLLOW,
                17, B_HIT,
                22, READY);

        /* 16 drawn-back thrust */
        CLIPS[16] = Pose.clip(WhitecladNobleEntity.LENGTH[16], false, 0,
                READY,
                4, THRUST_WIND.with(Pose.pose().p("whole", 0, -3, 2)),
                7, THRUST_WIND.with(Pose.pose().p("whole", 0, -3, 0)
                        .r("body", 15, 35, 0)),
                10, THRUST_HIT,
                16, THRUST_HIT,
                22, READY, 28, STAND);

        /* 17 the spear passes to the left hand for a low cut and a sweep,
         * then back to the right hand */
        CLIPS[17] = Pose.clip(WhitecladNobleEntity.LENGTH[17], false, 0,
                STAND,
                3, Pose.pose().r("body", 0, -10, 0)
                        .right(35, 0, 20, -40, 0, 0)
                        .left(30, 0, -20, -40, 0, 0),
                6, Pose.pose().r("body", 0, -20, 0)
                        .right(30, 0, 10, -60, 0, 0)
                        .left(25, 0, -10, -60, 0, -90),
                10, LEFT_LOW.with(Pose.pose().p("whole", 0, -4, 0)),
                16, LEFT_LOW,
                22, LEFT_LOW.with(Pose.pose().p("whole", 0, -9, 0)
                        .r("head", -24, 44, 0)),
                27, LEFT_LOW.with(Pose.pose().p("whole", 0, -9, 0)
                        .r("body", 24, -40, 0).r("chest", 12, -35, 0)),
                30, LEFT_SWEEP,
                34, LEFT_SWEEP.with(Pose.pose().r("chest", 8, 50, 0)
                        .left(-70, 100, 0, -5, 0, 90)),
                40, Pose.pose().p("whole", 0, -3, 0)
                        .r("body", 6, 10, 0)
                        .left(-70, 0, 20, -50, 0, 80)
                        .right(-60, 0, 10, -50, 0, 0),
                44, Pose.pose().p("whole", 0, -2, 0)
                        .left(-60, 0, 25, -50, 0, 80)
                        .right(-55, 0, 12, -45, 0, 70),
                45, READY.with(Pose.pose().left(-60, 0, 25, -50)),
                50, READY,
                58, STAND);

        /* 18 hit reaction */
        CLIPS[18] = Pose.clip(WhitecladNobleEntity.LENGTH[18], false, 0,
                STAND, 3, FLINCH, 9, FLINCH_B, 22, STAND);

        /* 19 knocked to a knee, then rear up, roar and return to guard */
        CLIPS[19] = Pose.clip(WhitecladNobleEntity.LENGTH[19], false, 0,
                STAND,
                5, FLINCH,
                12, KNEEL,
                24, KNEEL.with(Pose.pose()
                        .r("head", 10, 0, 0)
                        .left(-40, 0, -45, -30)),
                36, KNEEL.with(Pose.pose()
                        .p("whole", 0, -9, 0)
                        .r("body", 0, 0, 0).r("chest", 0, 0, 0)
                        .r("head", -20, 0, 0)
                        .left(-50, 0, -60, -20)),
                40, REAR.with(Pose.pose().p("whole", 0, -6, 0)),
                48, REAR,
                56, SERPENT_ROAR,
                64, SERPENT_ROAR.with(Pose.pose().r("head", 18, 6, 0)),
                72, READY,
                84, STAND);

        /* 20 reared-back coil, then a held lunge */
        CLIPS[20] = Pose.clip(WhitecladNobleEntity.LENGTH[20], false, 0,
                STAND,
                8, REAR_BACK,
                12, REAR_BACK.with(Pose.pose().p("whole", 0, 5, 4)),
                16, LUNGE,
                22, LUNGE,                         // held
                30, READY,
                38, STAND);

        /* 21 one big chop, then a step back to guard */
        CLIPS[21] = Pose.clip(WhitecladNobleEntity.LENGTH[21], false, 0,
                STAND,
                8, R_WIND.with(Pose.pose().r("body", -6, 45, 0)
                        .p("whole", 0, 2, 1)),
                12, R_HIT.with(Pose.pose().r("chest", 6, -40, 0)),
                15, R_FOLLOW,
                19, READY.with(Pose.pose().p("whole", 0, 0, 2)
                        .r("body", -10, 18, 0)),           // settle
                24, READY);

        /* 22 draw back twice, then a held lunge */
        CLIPS[22] = Pose.clip(WhitecladNobleEntity.LENGTH[22], false, 0,
                READY,
                5, THRUST_WIND.with(Pose.pose().p("whole", 0, -3, 2)),
                9, THRUST_WIND.with(Pose.pose().p("whole", 0, -4, 0)
                        .r("body", 20, 30, 0)),            // pull back harder
                12, LUNGE,
                18, LUNGE,
                30, STAND);

        /* 23 two low whirlwind sweeps, one each way, then back to guard */
        CLIPS[23] = Pose.clip(WhitecladNobleEntity.LENGTH[23], false, 0,
                STAND,
                10, SINK,
                14, SINK.with(Pose.pose().r("body", 25, 40, 0)),
                16, spin(SINK_SWEEP, 0), 18, spin(SINK_SWEEP, -180), 20, spin(SINK_SWEEP, -360),
                20.02f, spin(SINK_SWEEP, 0),
                24, SINK, 28, SINK.with(Pose.pose().r("body", 25, -40, 0)),
                30, spin(SINK_SWEEP, 0), 32, spin(SINK_SWEEP, 180), 34, spin(SINK_SWEEP, 360),
                34.02f, spin(SINK_SWEEP, 0),
                40, SINK, 52, READY, 62, STAND);

        /* 24 helicopter spins, then the spear raised overhead */
        CLIPS[24] = Pose.clip(WhitecladNobleEntity.LENGTH[24], false, 0,
                STAND,
                4, heli(0), 8, heli(-360), 8.02f, heli(0),
                12, heli(-360), 12.02f, heli(0),
                16, heli(-360), 16.02f, heli(0),
                20, heli(-360), 20.02f, heli(0),
                24, heli(-360), 24.02f, heli(0),
                28, OVER_UP.with(Pose.pose().r("body", 10, 0, 0)));

        /* 25 overhead smash, held, then settle */
        CLIPS[25] = Pose.clip(WhitecladNobleEntity.LENGTH[25], false, 0,
                OVER_UP.with(Pose.pose().r("body", 20, 0, 0)),
                4, SLAM, 14, SLAM, 24, READY, 34, STAND);

        /* 26 spin up into a high guard, hold, then slam down */
        CLIPS[26] = Pose.clip(WhitecladNobleEntity.LENGTH[26], false, 0,
                STAND,
                4, spin(SPIN_EXT, 0), 8, spin(SPIN_EXT.with(Pose.pose().right(-120, 60, 0, -20, 0, 60)), -180),
                12, spin(HIGH, -360), 12.02f, HIGH,
                18, HIGH.with(Pose.pose().p("whole", 0, 4, 1)),   // apex hold
                20, SLAM.with(Pose.pose().p("whole", 0, -4, -2)), 26, SLAM.with(Pose.pose().p("whole", 0, -4, -2)),
                38, READY, 48, STAND);

        /* 27 sink down into the floor */
        CLIPS[27] = Pose.clip(WhitecladNobleEntity.LENGTH[27], false, 0,
                STAND,
                5, SINK.with(Pose.pose().p("whole", 0, -6, 0)),
                14, SINK.with(Pose.pose().p("whole", 0, -48, 0)));

        /* 28 stays sunk in the floor */
        CLIPS[28] = Pose.clip(WhitecladNobleEntity.LENGTH[28], false, 0,
                SINK.with(Pose.pose().p("whole", 0, -48, 0)),
                18, SINK.with(Pose.pose().p("whole", 0, -48, 0)));

        /* 29 rise out of the floor and rear up */
        CLIPS[29] = Pose.clip(WhitecladNobleEntity.LENGTH[29], false, 0,
                SINK.with(Pose.pose().p("whole", 0, -40, 0)),
                5, REAR.with(Pose.pose().p("whole", 0, 8, 0)),
                12, REAR, 22, STAND);
    }

    /* ----------------------------------------------- spin combo builder */

    /**
     * Keyframes of the two spin combos.  Both open with the same flip and
     * spin; {@code sweep} picks a low sweeping spin as the finish instead of
     * the overhead strike.
     */
    private static Object[] spinComboFrames(boolean sweep) {
        // The pose held at time 3, just before the flip: a crouch with both arms raised to -160,
        // shared by both combo variants.
        Pose flip = CROUCH.with(Pose.pose()
                .right(-160, 0, 0, -10, 0, 40).left(-160, 0, 0, -10));
        // Shared opening, as alternating time and `Pose` entries in the same layout as the inline
        // `Pose.clip` calls, with 14 pairs from time 0 to 31. The flip steps whole-body pitch 120,
        // 240, 360, then drops the pitch at 12.02, since 360 and 0 match. The spin runs 30, -150,
        // -330, -360, then the plain `SPIN_EXT` at 28.02.
        Object[] head = {
                0, STAND,
                3, flip,
                // full flip with the legs tucked
                6, OVER_UP.with(Pose.pose().r("whole", 120, 0, 0)
                        .p("whole", 0, 8, 0)
                        .legs(-80, 100, 0, -80, 100, 0, 4)),
                9, OVER_UP.with(Pose.pose().r("whole", 240, 0, 0)
                        .p("whole", 0, 8, 0).legs(-80, 100, 0, -80, 100, 0, 4)),
                12, OVER_DOWN.with(Pose.pose().r("whole", 360, 0, 0)   // flip complete
                        .p("whole", 0, 2, 0)), 12.02f, OVER_DOWN.with(Pose.pose().p("whole", 0, 2, 0)),
                15, OVER_DOWN,
                18, READY,
                // whole-body spin with the blade out
                21, spin(SPIN_EXT.with(Pose.pose().right(-80, 95, 0, -5, 0, 90)), 30),
                24, spin(SPIN_EXT, -150), 27, spin(SPIN_EXT, -330), 28, spin(SPIN_EXT, -360), 28.02f, SPIN_EXT,
                31, READY,
        };
        // Finish chosen by `sweep`. The sweep tail starts at 35 and the overhead tail at 33, both
        // after the head's last time of 31, so times keep rising once joined. The sweep tail has 8
        // pairs ending in `STAND` at 60, and the overhead tail has 6 ending at 58.
        Object[] tail = sweep ? new Object[]{
                // low sweeping spin
                35, LOW_WIND,
                39, LOW_WIND.with(Pose.pose().p("whole", 0, -9, 1)
                        .r("body", 28, 40, 0)),
                40, spin(LOW_SWEEP, 0), 42, spin(LOW_SWEEP, -180), 44, spin(LOW_SWEEP, -360),
                44.02f, LOW_SWEEP,
                52, READY, 60, STAND,
        } : new Object[]{
                // overhead strike from a crouch
                33, CROUCH,                   // coil
                36, O_WIND.with(Pose.pose().p("whole", 0, 4, 0)
                        .legs(-60, 80, -10, -50, 70, -10, 4)),
                40, O_HIT.with(Pose.pose().p("whole", 0, 2, -1)),
                43, O_HIT.with(Pose.pose().p("whole", 0, -4, -1)
                        .legs(-50, 75, -20, -40, 60, -20, 6)),
                50, READY,
                58, STAND,
        };
        // The joined list has head entries first and tail entries after. For the sweep that is 28
        // + 16 = 44 entries, and for the overhead 28 + 12 = 40.
        Object[] all = new Object[head.length + tail.length];
        // Copies the shared opening to the front of `all`, keeping the time/pose order intact.
        System.arraycopy(head, 0, all, 0, head.length);
        // Places the tail straight after the head at offset `head.length`. Swapping the two copies
        // would put later times before earlier ones.
        System.arraycopy(tail, 0, all, head.length, tail.length);
        // Returned as a plain `Object[]`, handed straight to `Pose.clip` as its keyframe list for
        // clips 6 and 7.
        return all;
    }

    /* ------------------------------------------------------ public API */

    /** True while action 17 has the spear in the left hand. */
    static boolean spearInLeftHand(int action, float age) {
        // Only action 17 ever returns true, and only for ages from 5 up to but not including 44.
        // Example: age 43.9 gives true and age 44 gives false. In clip 17 the six-value
        // `left(...)` frames run from time 3 through 44, and at 45 the left arm returns to four
        // values.
        return action == 17 && age >= 5 && age < 44;
    }

    /**
     * Maps an action number to its clip, with `IDLE_CLIP` at action 0 and the combos and reactions
     * at 1 to 29.
     */
    static AnimationDefinition forAction(int action) {
        // Indices outside 0 to 29 return null instead of throwing. Example: -1 or 30 gives null,
        // while 17 gives the left-hand combo clip. Callers must handle null for unknown actions.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * A private constructor blocks instantiation, since the class holds only static poses, helpers
     * and the clip table.
     */
    private WhitecladAnimations() {}
}
