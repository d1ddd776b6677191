/*
 * Builds a fixed table of keyframed animation clips for the pale axe stalwart boss and hands them
 * out by action id through forAction. Each pose is a named StalwartPose built with a fluent
 * builder, and derived poses layer a small override onto an earlier pose through with. Each clip
 * is made by StalwartPose.clip from a length, a loop flag and a run of time and pose pairs. Action
 * clips take their length from PaleAxeStalwartEntity.LENGTH, and the five-strike combo takes some
 * hit times from FIVE_BEATS, so the visuals line up with numbers the entity side also holds. All
 * of it is built once, in static initialization order: pose fields first, then the static block
 * that fills the sixteen clip slots.
 */
package com.elneren.wukong.client.boss.paleaxestalwart;

import com.elneren.wukong.boss.paleaxestalwart.PaleAxeStalwartEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframed poses and clips for the pale axe stalwart, looked up by action id.
 */
final class PaleAxeStalwartAnimations {

    static final float CARRY = 16f;

    static final float SPIN_FROM = 37f;
    static final float SPIN_TO = 49f;

    // ----- poses --------------------------------------------------------------------------

    /** Guard stance, the base most poses and clips start from. */
    static final StalwartPose STANCE = StalwartPose.pose()
            .right(29f, 1f, 4f, -62f).axe(77f, 17f, 0f, 10f)
            .left(30f, 1f, 1f, -50f)
            .legs(-8f, 6f, 2f, 5f, 3f, -2f).wide(3f);

    /**
     * The first move off the guard in the double chop, reached at time 8 before HIGH at 14. In the
     * stomp clip it sits at 24, only one time unit before GATHER at 25, so it appears as a brief
     * pass-through rather than a held pose.
     */
    static final StalwartPose LIFT = StalwartPose.pose()
            .hips(0f, 0f, 0.3f, 4f).body(-2f, 10f, 0f).head(4f, -6f, 0f)
            .right(2f, -32f, 14f, -123f).axe(19f, 16f, 30f, 0f)
            .left(-98f, -60f, -87f, -54f)
            .legs(-10f, 8f, 2f, 6f, 6f, -2f).wide(4f);
    /**
     * The raised-axe pose that most overhead chops climb through on the way to HIGHER. It is also
     * the base of KICK_WIND further down. A static field read by simple name in an initializer
     * must be declared above the reader, otherwise the compiler rejects it, so HIGH has to stay
     * above KICK_WIND. In the five-strike combo it is reused with a hips override whose last value
     * is -40, which turns the body back after each right sweep.
     */
    static final StalwartPose HIGH = StalwartPose.pose()
            .hips(0f, 0.5f, 0.5f, 8f).body(-8f, 16f, 0f).head(10f, -12f, 0f)
            .right(-57f, -3f, 38f, -133f).axe(26f, 52f, 67f, 0f)
            .left(-173f, -60f, -28f, -30f)
            .legs(-14f, 10f, 4f, 10f, 8f, -4f).wide(5f);
    /**
     * A slightly deeper version of HIGH, with hips raised from 0.5 to 1 and body pitch going from
     * -8 to -12. It is the last key before each CHOP. In the double chop it sits at 17 and 34,
     * with CHOP following at 19 and 37, so the drop takes only 2 to 3 time units. In the leaping
     * clips a legs override on it serves as the falling pose just before CHOP or LANDED.
     */
    static final StalwartPose HIGHER = StalwartPose.pose()
            .hips(0f, 1f, 1f, 10f).body(-12f, 18f, 0f).head(12f, -12f, 0f)
            .right(-68f, -2f, 32f, -124f).axe(26f, 49f, 62f, 0f)
            .left(-179f, -60f, -27f, -20f)
            .legs(-16f, 12f, 4f, 12f, 8f, -4f).wide(5f);
    /** Mid-fall on the cut, legs already loading into the landing crouch. */
    static final StalwartPose CHOP = StalwartPose.pose()
            .hips(0f, -3f, -1.5f, -4f).body(28f, -5f, 0f).head(-20f, 4f, 0f)
            .right(-46f, -10f, 0f, -48f).axe(70f, 140f, 131f, 0f)
            .left(-90f, 33f, -16f, 0f)
            .legs(-32f, 26f, 6f, 14f, 14f, -2f).wide(5f);
    /** The deep crouch the chop lands in, axe driving forward and down. */
    static final StalwartPose CHOP_LOW = StalwartPose.pose()
            .hips(0f, -4.5f, -2f, -4f).body(34f, -5f, 0f).head(-24f, 4f, 0f)
            .right(-54f, -11f, 4f, -42f).axe(67f, 140f, 128f, 0f)
            .left(-93f, 31f, -19f, 0f)
            .legs(-36f, 30f, 6f, 16f, 16f, -2f).wide(5f);
    /**
     * The recovery pose shared by the attack clips. Every clip in slots 3 to 7, 9 to 12 and 15
     * passes through HAUL as its second-to-last key and then ends on STANCE. In the rising cut,
     * for example, HAUL is at 22 and STANCE at 30. A change here therefore alters the wind-down of
     * all of those clips at once.
     */
    static final StalwartPose HAUL = StalwartPose.pose()
            .hips(0f, -1.5f, -0.5f, 0f).body(14f, 0f, 0f).head(-8f, 0f, 0f)
            .right(8f, 2f, -1f, -84f).axe(87f, 142f, 134f, 6f)
            .left(20f, 0f, -4f, -40f)
            .legs(-14f, 12f, 2f, 6f, 6f, -2f).wide(4f);

    /**
     * Planted right-sweep wind: hips thrust after the cut, torso coils to the right
     * shoulder, leading foot plants.
     */
    static final StalwartPose SWEEP_R_WIND = StalwartPose.pose()
            .hips(0f, -1f, 0.5f, 18f).body(4f, 40f, 0f).head(0f, -40f, 0f)
            .right(8f, -24f, 11f, -100f).axe(-23f, 95f, 6f, 0f)
            .left(-10f, 60f, 25f, -50f)
            .legs(-12f, 10f, 2f, 8f, 12f, -2f).wide(6f);
    /** Lap midpoint: the lead shoulder leads, the arms trail, the torso drives the turn. */
    static final StalwartPose SWEEP_R_HIT = StalwartPose.pose()
            .hips(0f, -2f, -1f, -4f).body(8f, -4f, 0f).head(0f, 6f, 0f)
            .right(5f, -19f, -22f, -78f).axe(67f, 60f, -13f, 0f)
            .left(-102f, 30f, -53f, 0f)
            .legs(-24f, 18f, 4f, 12f, 12f, -2f).wide(6f);
    /** Full follow-through: torso come-around, axe trailing past the body. */
    static final StalwartPose SWEEP_R_FOLLOW = StalwartPose.pose()
            .hips(0f, -2f, -1f, -32f).body(8f, -46f, 0f).head(0f, 40f, 0f)
            .right(44f, -18f, -25f, -110f).axe(76f, -22f, -90f, 0f)
            .left(-58f, 46f, 13f, 0f)
            .legs(-20f, 16f, 4f, 14f, 12f, -2f).wide(6f);
    /** Left-sweep wind: the same coil mirrored — torso to the left shoulder, planted lead. */
    static final StalwartPose SWEEP_L_WIND = StalwartPose.pose()
            .hips(0f, -1f, 0.5f, -18f).body(4f, -42f, 0f).head(0f, 40f, 0f)
            .right(25f, -55f, -25f, -89f).axe(60f, -105f, 5f, 0f)
            .left(23f, 42f, -24f, -119f)
            .legs(8f, 12f, -2f, -12f, 10f, 2f).wide(6f);
    /** Left-sweep middle. */
    static final StalwartPose SWEEP_L_HIT = StalwartPose.pose()
            .hips(0f, -2f, -1f, 4f).body(8f, 4f, 0f).head(0f, -6f, 0f)
            .right(-19f, -38f, -18f, -47f).axe(56f, 61f, 167f, 0f)
            .left(-87f, 21f, -54f, -4f)
            .legs(12f, 12f, -2f, -24f, 18f, 4f).wide(6f);
    /**
     * The left-sweep follow-through, mirrored from SWEEP_R_FOLLOW mainly through sign flips. The
     * last hips value is 30 against -32, and body yaw is 44 against -46. It leads into BUTT_WIND
     * in the left-sweep clip. In the leaping-drag clip it is held from 61 to 70, with the hips
     * override easing that value from 30 to 26.
     */
    static final StalwartPose SWEEP_L_FOLLOW = StalwartPose.pose()
            .hips(0f, -2f, -1f, 30f).body(8f, 44f, 0f).head(0f, -40f, 0f)
            .right(-40f, -38f, 7f, -45f).axe(26f, 87f, 173f, 0f)
            .left(5f, 32f, 25f, -77f)
            .legs(14f, 12f, -2f, -20f, 16f, 4f).wide(6f);
    /** Uppercut wind, low: torso coiled to the right, weight sunk. */
    static final StalwartPose RISE_R_LOW = StalwartPose.pose()
            .hips(0f, -3f, 0.5f, 16f).body(26f, 36f, 0f).head(-14f, -30f, 0f)
            .right(-25f, -13f, -16f, -35f).axe(1f, 108f, -5f, 0f)
            .left(-11f, 48f, 23f, -36f)
            .legs(-20f, 26f, 2f, 10f, 20f, -6f).wide(6f);
    /** Uppercut top: the swing has reached its peak. */
    static final StalwartPose RISE_R_TOP = StalwartPose.pose()
            .hips(0f, 1f, -1f, -14f).body(-12f, -34f, 0f).head(10f, 30f, 0f)
            .right(-42f, 56f, 105f, -99f).axe(42f, 138f, 71f, 0f)
            .left(-80f, 5f, -23f, -91f)
            .legs(-22f, 14f, 4f, 8f, 8f, -2f).wide(5f);
    /**
     * The left-side uppercut wind, mirroring RISE_R_LOW by sign flips on the hips, body and head
     * yaw. The two three-value groups of legs are swapped: (-20, 26, 2 | 10, 20, -6) becomes (10,
     * 20, -6 | -20, 26, 2). The arm and axe values are set separately rather than mirrored. Only
     * the right-then-left rising cut uses it, at 24 and at 26, where a hips override deepens it.
     */
    static final StalwartPose RISE_L_LOW = StalwartPose.pose()
            .hips(0f, -3f, 0.5f, -16f).body(26f, -34f, 0f).head(-14f, 30f, 0f)
            .right(-6f, -43f, -3f, -58f).axe(49f, -120f, -24f, 0f)
            .left(-6f, 27f, 8f, -38f)
            .legs(10f, 20f, -6f, -20f, 26f, 2f).wide(6f);
    /**
     * The peak of the left uppercut, mirrored from RISE_R_TOP in the same way. The hips value
     * flips from -14 to 14, body yaw from -34 to 34, and the leg groups swap from (-22, 14, 4 | 8,
     * 8, -2) to (8, 8, -2 | -22, 14, 4). It is used at 29 and 34 in the right-then-left rising
     * cut, just before HAUL.
     */
    static final StalwartPose RISE_L_TOP = StalwartPose.pose()
            .hips(0f, 1f, -1f, 14f).body(-12f, 34f, 0f).head(10f, -30f, 0f)
            .right(-46f, -13f, 19f, -88f).axe(5f, 73f, 72f, 0f)
            .left(-83f, -60f, -105f, -38f)
            .legs(8f, 8f, -2f, -22f, 14f, 4f).wide(5f);

    /** The shoulder charge: plow pose, torso down and forward. */
    static final StalwartPose SHOULDER = StalwartPose.pose()
            .hips(0f, -2f, 0f, 30f).body(22f, 46f, 0f).head(-18f, -46f, 0f)
            .right(-31f, -7f, -19f, -12f).axe(9f, 91f, 35f, 6f)
            .left(75f, 6f, -12f, -122f)
            .legs(-26f, 20f, 4f, 16f, 18f, -6f).wide(4f);
    /** Charge stride poses: each inherits the shoulder plow and swings the legs. */
    static final StalwartPose RUN_A = SHOULDER.with(StalwartPose.pose()
            .hips(0f, -1f, 0f, 30f).legs(-46f, 26f, 10f, 30f, 36f, -16f));
    /**
     * The opposite stride to RUN_A. Its two leg groups are RUN_A's swapped: (-46, 26, 10 | 30, 36,
     * -16) becomes (30, 36, -16 | -46, 26, 10). Its hips drop to -2.5 against RUN_A's -1, which
     * gives a bob. The charge clip alternates A and B every 4 time units (0, 4, 8, 12, 16) and
     * then reaches B at 18 after only 2.
     */
    static final StalwartPose RUN_B = SHOULDER.with(StalwartPose.pose()
            .hips(0f, -2.5f, 0f, 30f).legs(30f, 36f, -16f, -46f, 26f, 10f));
    /** Apex of the hop: legs tucked. */
    static final StalwartPose HOP = STANCE.with(StalwartPose.pose()
            .hips(0f, 1.5f, 0f, 0f).legs(-30f, 40f, -10f, -24f, 34f, -10f));
    /** Low crouch on the shoulder plow. */
    static final StalwartPose CROUCH = SHOULDER.with(StalwartPose.pose()
            .hips(0f, -4.5f, 0.5f, 30f).legs(-40f, 54f, -16f, -30f, 48f, -16f));

    /** Kick wind-up on the high pose. */
    static final StalwartPose KICK_WIND = HIGH.with(StalwartPose.pose()
            .legs(-24f, 50f, -10f, 8f, 10f, -4f).hips(0f, 0.5f, 1.5f, 6f));
    /** Kick impact: the kicking leg raised high. */
    static final StalwartPose KICK = StalwartPose.pose()
            .hips(0f, 1f, 2f, 4f).body(-18f, 10f, 0f).head(14f, -8f, 0f)
            .right(-41f, -6f, 32f, -134f).axe(26f, 40f, 57f, 0f)
            .left(-158f, -60f, -41f, -32f)
            .legs(-88f, 6f, 22f, 12f, 14f, -4f).wide(3f);
    /** Deep crouch gathering for a jump. */
    static final StalwartPose GATHER = StalwartPose.pose()
            .hips(0f, -6f, 0f, 6f).body(18f, 12f, 0f).head(-12f, -10f, 0f)
            .right(-82f, 3f, 38f, -130f).axe(40f, 39f, 66f, 0f)
            .left(-215f, -60f, 18f, -42f)
            .legs(-46f, 72f, -26f, -40f, 66f, -26f);
    /** Airborne: legs tucked. */
    static final StalwartPose AIR = StalwartPose.pose()
            .hips(0f, 2f, 0f, 6f).body(-14f, 16f, 0f).head(12f, -10f, 0f)
            .right(-95f, 0f, 17f, -100f).axe(39f, 47f, 53f, 0f)
            .left(-188f, -60f, -18f, -7f)
            .legs(-62f, 84f, -18f, -52f, 72f, -18f);
    /** Landing slam: weight forward over the axe. */
    static final StalwartPose LANDED = StalwartPose.pose()
            .hips(0f, -7f, -1f, -4f).body(36f, -5f, 0f).head(-26f, 4f, 0f)
            .right(-51f, -12f, 1f, -45f).axe(70f, 128f, 119f, 0f)
            .left(-95f, 29f, -22f, 0f)
            .legs(-48f, 70f, -22f, -36f, 58f, -22f);

    /** Deep body coil before the sweeps. */
    static final StalwartPose COIL = StalwartPose.pose()
            .hips(0f, -5f, 1f, 26f).body(30f, 50f, 0f).head(-16f, -40f, 0f)
            .right(-30f, -26f, 31f, -57f).axe(-12f, 127f, -40f, 0f)
            .left(-4f, 52f, 25f, -51f)
            .legs(-24f, 32f, 2f, 12f, 24f, -6f).wide(6f);

    /** Low ground drag: torso forward, weight sunk. */
    static final StalwartPose DRAG = StalwartPose.pose()
            .hips(0f, -3.5f, 0f, 10f).body(30f, 18f, 0f).head(-24f, -16f, 0f)
            .right(-32f, -25f, -10f, -49f).axe(80f, 70f, 84f, 0f)
            .left(-74f, 14f, -56f, -29f)
            .legs(-34f, 28f, 6f, 18f, 20f, -4f).wide(5f);
    /** Axe-butt strike wind-up. */
    static final StalwartPose BUTT_WIND = StalwartPose.pose()
            .hips(0f, -1f, 1.5f, 0f).body(-6f, 10f, 0f).head(4f, -6f, 0f)
            .right(42f, -16f, -25f, -100f).axe(-78f, 74f, 87f, 8f)
            .left(-143f, 60f, -105f, -36f)
            .legs(-10f, 10f, 2f, 8f, 8f, -2f).wide(5f);
    /**
     * The axe-butt impact, reached from BUTT_WIND at 23 in the left-sweep clip. The same pose is
     * keyed again at 28, so the strike holds still for 5 time units before the haul.
     */
    static final StalwartPose BUTT = StalwartPose.pose()
            .hips(0f, -1.5f, -1.5f, 0f).body(16f, -4f, 0f).head(-10f, 4f, 0f)
            .right(13f, -23f, -23f, -89f).axe(-75f, -147f, -55f, 8f)
            .left(-128f, 51f, -104f, -42f)
            .legs(-28f, 20f, 6f, 14f, 12f, -2f).wide(5f);
    /** Kneeling: hips dropped low, one knee down. */
    static final StalwartPose KNEELING = StalwartPose.pose()
            .hips(0f, -10.5f, 1f, 0f).body(16f, 0f, 0f).head(6f, -4f, 0f)
            .right(-6f, 2f, 0f, -102f).axe(14f, 8f, 72f, 12f)
            .left(12f, 22f, 17f, -85f)
            .legs(6f, 80f, 90f, -84f, 80f, 4f);

    /**
     * The raised-leg wind-up for the stomp. It is layered on STANCE, and its override sets only
     * the hips, body, head and legs. It appears only in the stomp clip, at 6, and again at 8 with
     * the legs lifted further to (-78, 88, -14).
     */
    static final StalwartPose HOOF_UP = STANCE.with(StalwartPose.pose()
            .hips(0f, 0.6f, 0.8f, 0f).body(-6f, 0f, 0f).head(-6f, 0f, 0f)
            .legs(-72f, 84f, -12f, 6f, 8f, -4f));
    /**
     * The foot-down impact, reached at 10 right after HOOF_UP. At 14 it is keyed again with the
     * hips lowered from -2.2 to -2.6, so the body keeps settling before the drag at 18.
     */
    static final StalwartPose STOMP = STANCE.with(StalwartPose.pose()
            .hips(0f, -2.2f, -0.6f, 0f).body(14f, 0f, 0f).head(6f, 0f, 0f)
            .legs(-30f, 22f, 8f, 8f, 16f, -4f));
    /**
     * The recoil pose for the stagger clip, reached at time 4. It is layered on STANCE with arms,
     * hips, body, head and legs overridden, and no axe value in the override. At 14 a body and
     * head override holds the flinch, and the clip then returns through a STANCE with slight
     * forward body pitch at 22 to plain STANCE at 28.
     */
    static final StalwartPose FLINCH = STANCE.with(StalwartPose.pose()
            .hips(0f, 0f, 2.5f, 0f).body(-18f, 0f, 0f).head(-16f, 0f, 0f)
            .right(10f, 0f, 24f, -50f).left(10f, 0f, -30f, -40f)
            .legs(10f, 10f, 0f, -20f, 16f, 0f));

    // ----- clips --------------------------------------------------------------------------

    /** Looping walk cycle. */
    static final AnimationDefinition WALK = StalwartPose.clip(32, true,
            0, StalwartPose.pose().legs(-22f, 8f, 6f, 16f, 22f, -10f).body(0f, 5f, 2f).left(-14f, 0f, 0f, 0f).head(0f, -4f, 0f),
            8, StalwartPose.pose().hips(0f, 0.6f, 0f, 0f).legs(-6f, 6f, 0f, 2f, 36f, -14f),
            16, StalwartPose.pose().legs(16f, 22f, -10f, -22f, 8f, 6f).body(0f, -5f, -2f).left(10f, 0f, 0f, 0f).head(0f, 4f, 0f),
            24, StalwartPose.pose().hips(0f, 0.6f, 0f, 0f).legs(2f, 36f, -14f, -6f, 6f, 0f),
            32, StalwartPose.pose().legs(-22f, 8f, 6f, 16f, 22f, -10f).body(0f, 5f, 2f).left(-14f, 0f, 0f, 0f).head(0f, -4f, 0f));

    /** Looping idle: a slow rise and settle on the guard stance. */
    static final AnimationDefinition IDLE_CLIP = StalwartPose.clip(60f,
            true,
            0, STANCE,
            30, STANCE.with(StalwartPose.pose().hips(0f, 0.4f, 0f, 0f).body(-2.5f, 0f, 0f).head(3f, 0f, 0f)),
            60, STANCE);

    // Indexed by action id.
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[16];

    static {
        // This block runs after every static field above it, in textual order, so all the poses it
        // reads are already built. Every one of the 16 slots is assigned; 13 and 14 are filled
        // after 15, but only the index matters. Slot 0 reuses the looping idle, while every other
        // slot is built with loop set to false. The lengths come from PaleAxeStalwartEntity.LENGTH
        // at the same index, but the key times are literals, so changing either side means
        // checking the other. The same applies to the FIVE_BEATS keys, whose literal neighbours
        // stay where they are when the beats move.
        CLIPS[0] = IDLE_CLIP;
        // hop into the crouched charge stance
        CLIPS[1] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[1], false,
                0, STANCE,
                3, HOP,
                9, CROUCH.with(StalwartPose.pose().hips(0f, -5.5f, 0.5f, 26f)),
                12, CROUCH,
                16, CROUCH.with(StalwartPose.pose().hips(0f, -4f, 0.5f, 30f)));
        // charge: alternating run strides
        CLIPS[2] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[2], false,
                0, RUN_A,
                4, RUN_B, 8, RUN_A, 12, RUN_B,
                16, RUN_A, 18, RUN_B);
        // rising cut from the right, then haul back to the stance
        CLIPS[3] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[3], false,
                0, RISE_R_LOW.with(StalwartPose.pose().hips(0f, -2.5f, 0.5f, 24f).body(24f, 40f, 0f)),
                3, RISE_R_LOW,
                6, RISE_R_TOP,
                12, RISE_R_TOP.with(StalwartPose.pose().body(-8f, -40f, 0f)),
                22, HAUL,
                30, STANCE);
        // rising cut from the right, then from the left
        CLIPS[4] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[4], false,
                0, STANCE,
                8, RISE_R_LOW,
                12, RISE_R_LOW.with(StalwartPose.pose().hips(0f, -3.5f, 0.5f, 18f)),
                15, RISE_R_TOP,
                19, RISE_R_TOP.with(StalwartPose.pose().body(-10f, -38f, 0f)),
                24, RISE_L_LOW,
                26, RISE_L_LOW.with(StalwartPose.pose().hips(0f, -3.5f, 0.5f, -18f)),
                29, RISE_L_TOP,
                34, RISE_L_TOP.with(StalwartPose.pose().body(-10f, 34f, 0f)),
                42, HAUL,
                50, STANCE);
        // two overhead chops
        CLIPS[5] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[5], false,
                0, STANCE,
                8, LIFT,
                14, HIGH,
                17, HIGHER,
                19, CHOP,
                24, CHOP_LOW,
                30, HIGH,
                34, HIGHER,
                37, CHOP,
                44, CHOP_LOW,
                50, HAUL,
                58, STANCE);
        // overhead chop into a right sweep and a rising cut
        CLIPS[6] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[6], false,
                0, STANCE,
                7, HIGH,
                10, HIGHER,
                13, CHOP,
                17, CHOP_LOW,
                21, SWEEP_R_WIND,
                24, SWEEP_R_HIT,
                27, SWEEP_R_FOLLOW,
                31, SWEEP_R_FOLLOW.with(StalwartPose.pose()
                        .hips(0f, -2f, -1f, -130f).body(8f, -50f, 0f)),
                35, RISE_R_TOP,
                39, CHOP_LOW.with(StalwartPose.pose().hips(0f, -3.5f, -1f, 14f).body(30f, 24f, 0f)),
                44, CHOP_LOW.with(StalwartPose.pose().body(30f, 26f, 0f).hips(0f, -3.5f, -1f, 14f)),
                52, HAUL,
                62, STANCE);
        // chop, kick, then a leap into the landing slam
        CLIPS[7] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[7], false,
                0, STANCE,
                8, HIGH,
                13, CHOP.with(StalwartPose.pose().body(24f, -24f, 0f).hips(0f, -2f, -1f, -14f)),
                16, CHOP_LOW.with(StalwartPose.pose().body(28f, -20f, 0f)),
                19, KICK_WIND,
                22, KICK,
                25, KICK.with(StalwartPose.pose().legs(-50f, 30f, 10f, 12f, 14f, -4f)),
                29, GATHER,
                33, AIR,
                38, HIGHER.with(StalwartPose.pose().legs(-30f, 30f, 0f, -20f, 20f, 0f)),
                41, LANDED,
                46, LANDED.with(StalwartPose.pose().hips(0f, -7.5f, -1f, -4f)),
                60, LANDED.with(StalwartPose.pose().hips(0f, -5f, -1f, -4f)),
                70, HAUL,
                80, STANCE);
        // coil and hold
        CLIPS[8] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[8], false,
                0, STANCE,
                8, COIL,
                14, COIL.with(StalwartPose.pose().hips(0f, -5.5f, 1f, 28f)),
                18, COIL.with(StalwartPose.pose().hips(0f, -5f, 1f, 26f).body(30f, 54f, 0f)),
                22, COIL);
        // five-strike combo, key hits placed on PaleAxeStalwartEntity.FIVE_BEATS
        CLIPS[9] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[9], false,
                0, COIL,
                3, SWEEP_R_WIND,
                PaleAxeStalwartEntity.FIVE_BEATS[0] ,SWEEP_R_HIT,
                9, SWEEP_R_FOLLOW.with(StalwartPose.pose().hips(0f, -2f, -1f, -120f)),
                13, HIGH.with(StalwartPose.pose().hips(0f, 0.5f, 0.5f, -40f)),
                16, HIGHER,
                PaleAxeStalwartEntity.FIVE_BEATS[1] + 1 , CHOP,
                22, CHOP_LOW,
                26, SWEEP_R_WIND,
                PaleAxeStalwartEntity.FIVE_BEATS[2] , SWEEP_R_HIT,
                33, SWEEP_R_FOLLOW.with(StalwartPose.pose().hips(0f, -2f, -1f, -120f)),
                37, HIGH.with(StalwartPose.pose().hips(0f, 0.5f, 0.5f, -40f)),
                40, HIGHER,
                PaleAxeStalwartEntity.FIVE_BEATS[3] + 1, CHOP,
                46, CHOP_LOW,
                50, HIGH,
                54, HIGHER.with(StalwartPose.pose().body(-16f, 20f, 0f).hips(0f, 1.5f, 1.5f, 10f)),
                PaleAxeStalwartEntity.FIVE_BEATS[4] + 1, CHOP_LOW.with(StalwartPose.pose().hips(0f, -5.5f, -2.5f, -4f)),
                66, CHOP_LOW,
                72, HAUL,
                76, STANCE);
        // left sweep into an axe-butt strike
        CLIPS[10] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[10], false,
                0, STANCE,
                3, SWEEP_L_WIND,
                9, SWEEP_L_HIT,
                13, SWEEP_L_FOLLOW,
                18, BUTT_WIND,
                23, BUTT,
                28, BUTT,
                34, HAUL,
                40, STANCE);
        // leaping chop into a right sweep
        CLIPS[11] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[11], false,
                0, STANCE,
                6, GATHER.with(StalwartPose.pose().hips(0f, -3f, 0f, 6f)),
                13, GATHER,
                17, AIR,
                27, HIGHER.with(StalwartPose.pose().legs(-36f, 34f, 0f, -26f, 26f, 0f)),
                29, CHOP,
                32, LANDED,
                36, LANDED,
                38, SWEEP_R_WIND.with(StalwartPose.pose().hips(0f, -2f, 0f, 10f)),
                40, SWEEP_R_HIT,
                46, SWEEP_R_HIT.with(StalwartPose.pose().hips(0f, -2f, -1f, -6f)),
                50, SWEEP_R_FOLLOW.with(StalwartPose.pose().hips(0f, -2.5f, -1f, -10f)),
                62, HAUL,
                74, STANCE);
        // leaping chop, ground drag, then a left sweep
        CLIPS[12] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[12], false,
                0, STANCE,
                6, GATHER.with(StalwartPose.pose().hips(0f, -3f, 0f, 6f)),
                13, GATHER,
                17, AIR,
                27, HIGHER.with(StalwartPose.pose().legs(-36f, 34f, 0f, -26f, 26f, 0f)),
                29, CHOP,
                32, LANDED,
                36, DRAG,
                40, DRAG.with(StalwartPose.pose().legs(18f, 20f, -4f, -34f, 28f, 6f)),
                43, DRAG.with(StalwartPose.pose().body(32f, 22f, 0f)),
                46, RISE_R_TOP.with(StalwartPose.pose().body(-14f, -10f, 0f).hips(0f, 1f, -1f, 0f)),
                50, RISE_R_TOP,
                54, SWEEP_L_WIND,
                58, SWEEP_L_HIT,
                61, SWEEP_L_FOLLOW,
                70, SWEEP_L_FOLLOW.with(StalwartPose.pose().hips(0f, -1.5f, -1f, 26f)),
                78, HAUL,
                86, STANCE);
        // stomp, drag, then a leaping chop
        CLIPS[15] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[15], false,
                0, STANCE,
                6, HOOF_UP,
                8, HOOF_UP.with(StalwartPose.pose().legs(-78f, 88f, -14f, 6f, 8f, -4f)),
                10, STOMP,
                14, STOMP.with(StalwartPose.pose().hips(0f, -2.6f, -0.6f, 0f)),
                18, DRAG,
                21, DRAG.with(StalwartPose.pose().body(32f, 20f, 0f)),
                24, LIFT,
                25, GATHER.with(StalwartPose.pose().hips(0f, -3f, 0f, 6f)),
                31, AIR,
                37, HIGHER.with(StalwartPose.pose().legs(-30f, 30f, 0f, -20f, 20f, 0f)),
                40, CHOP,
                47, CHOP_LOW,
                62, HAUL,
                74, STANCE);
        // stagger
        CLIPS[13] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[13], false,
                0, STANCE,
                4, FLINCH,
                14, FLINCH.with(StalwartPose.pose().body(-10f, 8f, 0f).head(-6f, 10f, 0f)),
                22, STANCE.with(StalwartPose.pose().body(6f, 0f, 0f)),
                28, STANCE);
        // kneel down and hold, head drifting
        CLIPS[14] = StalwartPose.clip(PaleAxeStalwartEntity.LENGTH[14], false,
                0, STANCE,
                8, KNEELING.with(StalwartPose.pose().hips(0f, -4f, 1f, 0f).body(12f, 4f, 0f).head(10f, 0f, 0f)),
                16, KNEELING.with(StalwartPose.pose().hips(0f, -9.5f, 1f, 0f)),
                24, KNEELING,
                60, KNEELING.with(StalwartPose.pose().body(20f, 6f, 0f).head(18f, -4f, 0f)),
                66, KNEELING.with(StalwartPose.pose().head(10f, -2f, 0f)),
                110, KNEELING.with(StalwartPose.pose().head(14f, 2f, 0f)),
                150, KNEELING.with(StalwartPose.pose().head(8f, 0f, 0f)),
                190, KNEELING);
    }

    /** The clip for {@code action}, or {@code null} if the action is out of range. */
    static AnimationDefinition forAction(int action) {
        // Checks the bounds against CLIPS.length, which is 16, and then indexes the array.
        // forAction(13) gives the stagger clip, while forAction(-1) and forAction(16) give null.
        // Because the static block fills every slot, null comes back only for an id outside 0 to
        // 15.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Private and empty, so the class cannot be instantiated; all of its content is static tables
     * and a static lookup.
     */
    private PaleAxeStalwartAnimations() {}
}
