/*
 * Builds the Hoarfrost animation clips once, when the class loads, and looks them up by integer
 * action ID. Poses are declared as constants. Many are derived with `with` from WIDE, CROUCH,
 * TWIST, JUMP, FLINCH or HOLD_UP. The static block then strings them into keyframed
 * AnimationDefinitions and stores them in a 40-slot array. forAction is the only lookup into that
 * array. Clips 1 to 15 take their length from MonkFromTheSeaEntity.LENGTH at the same index, while
 * IDLE_CLIP, WALK and slots 30 to 35 use literal lengths, and WALK is reached only through its
 * field because it is never placed in the array.
 */
package com.elneren.wukong.client.spell.hoarfrost;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Konkrete Posendaten und Clips der Hoarfrost-Animationen, abrufbar über die Aktions-ID
 * ({@link #forAction(int)}).
 */
final class HoarfrostClips {

    /** Stehpose — Referenz, Clips enden hier. */
    static final HoarfrostPose STAND = HoarfrostPose.pose();

    /** Leicht gegrätschte Standbeine. */
    static final HoarfrostPose WIDE = HoarfrostPose.pose()
            .legs(-25f, 40f, -15f, -25f, 40f, -15f)
            .a("right_thigh", -25f, 0f, 12f)
            .a("left_thigh", -25f, 0f, -12f)
            .p("whole", 0f, -2.5f, 0f);

    /** Tiefe Hocke. */
    static final HoarfrostPose CROUCH = HoarfrostPose.pose()
            .legs(-40f, 70f, -30f, -40f, 70f, -30f)
            .p("whole", 0f, -5.9f, 0f);

    // --- clip 1: Rumpfdrehung, Schlag ---
    static final HoarfrostPose TWIST = HoarfrostPose.pose()
            .with(WIDE).p("whole", 0f, -2.5f, 1f)
            .a("body", 8f, 40f, 0f).a("chest", 16f, 20f, 0f).a("head", -16f, -55f, 0f)
            .a("right_arm", 25f, 0f, 25f).a("right_forearm", -40f)
            .a("left_arm", -50f, 0f, -15f).a("left_forearm", -50f);
    /**
     * Combines TWIST with a pose that sets only body, chest and head, raising their second values
     * from 40 to 55, 20 to 25 and -55 to -72. Clip 1 reaches TWIST at tick 6 and this at tick 12,
     * so the wind-up continues for six more ticks before the strike.
     */
    static final HoarfrostPose TWIST_MORE = TWIST.with(HoarfrostPose.pose()
            .a("body", 8f, 55f, 0f).a("chest", 16f, 25f, 0f).a("head", -16f, -72f, 0f));
    /**
     * Starts from a fresh pose with uneven legs rather than WIDE, and flips the sign of TWIST's
     * body and head values (body 40 to -15, head -55 to 15), so clip 1 swings across in the two
     * ticks from 12 to 14. HURL and FLICK reuse exactly these legs.
     */
    static final HoarfrostPose LASH = HoarfrostPose.pose()
            .legs(-45f, 50f, -10f, 15f, 25f, -30f)
            .p("whole", 0f, -3.5f, -2f)
            .a("body", 12f, -15f, 0f).a("chest", 26f, -10f, 0f).a("head", -30f, 15f, 0f)
            .a("right_arm", -60f, -10f, 10f).a("right_forearm", -20f)
            .a("left_arm", 20f, 0f, -20f).a("left_forearm", -30f);

    // --- clip 2: Ausholen + zwei Volldrehungen ---
    static final HoarfrostPose SPIN_SET = HoarfrostPose.pose()
            .with(WIDE).p("whole", 0f, -4f, 0f)
            .a("body", 15f).a("chest", 18f).a("head", -30f)
            .a("right_arm", -30f, 0f, 70f).a("right_forearm", -15f)
            .a("left_arm", -30f, 0f, -70f).a("left_forearm", -15f);

    // --- clip 3: tiefe Beugung, Arme sammeln, Rumpftremor ---
    static final HoarfrostPose GATHER = HoarfrostPose.pose()
            .legs(-60f, 100f, -40f, -60f, 100f, -40f)
            .p("whole", 0f, -12f, 0f)
            .a("body", 30f).a("chest", 20f).a("head", -40f)
            .a("right_arm", 40f, 0f, 25f).a("right_forearm", -30f)
            .a("left_arm", 40f, 0f, -25f).a("left_forearm", -30f);

    // --- clip 4: Absprung, Flug, Sinkflug ---
    static final HoarfrostPose JUMP = HoarfrostPose.pose()
            .legs(-10f, 10f, 20f, -5f, 10f, 25f)
            .p("whole", 0f, 2f, 0f)
            .a("body", 0f).a("chest", 6f)
            .a("right_arm", -150f, 0f, 30f).a("right_forearm", -20f)
            .a("left_arm", -150f, 0f, -30f).a("left_forearm", -20f);
    /**
     * Combines JUMP with a pose that gives only legs, body, chest and head; clip 4 moves from JUMP
     * at tick 0 to this at tick 6 and on to AIR_DOWN at 12.
     */
    static final HoarfrostPose AIR = JUMP.with(HoarfrostPose.pose()
            .legs(-70f, 100f, -10f, -60f, 90f, -10f)
            .a("body", 10f).a("chest", 16f).a("head", -20f));
    /** Sinken: Beine leicht angewinkelt, Arme seitlich. */
    static final HoarfrostPose AIR_DOWN = HoarfrostPose.pose()
            .legs(-20f, 30f, 0f, -10f, 20f, 0f)
            .a("body", 14f).a("chest", 18f).a("head", -30f)
            .a("right_arm", -90f, 0f, 40f).a("right_forearm", -15f)
            .a("left_arm", -90f, 0f, -40f).a("left_forearm", -15f);
    /** Aufprall: tief (whole -14,5), Oberkörper vorgebeugt. */
    static final HoarfrostPose LAND = HoarfrostPose.pose()
            .legs(-70f, 110f, -40f, -40f, 90f, -50f)
            .p("whole", 0f, -14.5f, -1f)
            .a("body", 35f).a("chest", 25f).a("head", -45f)
            .a("right_arm", -50f, 0f, 30f).a("right_forearm", -10f)
            .a("left_arm", -50f, 0f, -30f).a("left_forearm", -10f)
            .a("right_fingers", -5f).a("left_fingers", -5f);

    // --- clip 6/7: hocken, Arme hochheben, halten ---
    static final HoarfrostPose LIFTED = HoarfrostPose.pose()
            .legs(-5f, 10f, 30f, -5f, 10f, 30f)
            .a("body", -5f).a("chest", 0f).a("head", -8f)
            .a("right_arm", -165f, 0f, 25f).a("right_forearm", -15f)
            .a("left_arm", -165f, 0f, -25f).a("left_forearm", -15f);

    // --- clip 8: aus der Hebepose fallen lassen ---
    static final HoarfrostPose DROP = HoarfrostPose.pose()
            .legs(-50f, 80f, -20f, -50f, 80f, -20f)
            .a("body", 20f).a("chest", 18f).a("head", -30f)
            .a("right_arm", -60f, 0f, 40f).a("right_forearm", -10f)
            .a("left_arm", -60f, 0f, -40f).a("left_forearm", -10f);

    // --- clip 10: Greifen, Hoch-Halten ---
    static final HoarfrostPose GRAB = HoarfrostPose.pose()
            .with(WIDE).p("whole", 0f, -5f, 0f)
            .a("body", 35f).a("chest", 30f).a("head", -45f)
            .a("right_arm", -70f, 0f, 15f).a("right_forearm", -10f)
            .a("left_arm", -70f, 0f, -15f).a("left_forearm", -10f);
    /**
     * Built on WIDE without a whole offset of its own, unlike GRAB's -5. Clip 10 ends held on this
     * pose at ticks 18 and 24, and clip 11 starts from it, so the two clips meet on the same pose.
     */
    static final HoarfrostPose HOLD_UP = HoarfrostPose.pose()
            .with(WIDE)
            .a("body", 0f).a("chest", 2f).a("head", -8f)
            .a("right_arm", -170f, 0f, 20f).a("right_forearm", -25f)
            .a("left_arm", -170f, 0f, -20f).a("left_forearm", -25f);

    // --- clip 11: Aufwindung, Wurf ---
    static final HoarfrostPose HURL_WIND = HOLD_UP.with(HoarfrostPose.pose()
            .p("whole", 0f, -2f, 2f)
            .a("body", -15f).a("chest", -10f)
            .a("right_arm", -200f, 0f, 15f)
            .a("left_arm", -200f, 0f, -15f));
    /**
     * Same legs as LASH and FLICK, with the third whole value at -3 against their -2; clip 11
     * reaches it two ticks after HURL_WIND and holds it from 8 to 14.
     */
    static final HoarfrostPose HURL = HoarfrostPose.pose()
            .legs(-45f, 50f, -10f, 15f, 25f, -30f)
            .p("whole", 0f, -3.5f, -3f)
            .a("body", 30f).a("chest", 25f).a("head", -36f)
            .a("right_arm", -60f, 0f, 15f).a("right_forearm", -5f)
            .a("left_arm", -60f, 0f, -15f).a("left_forearm", -5f);

    // --- clip 12: Klaue rechts, links, dann beide ---
    static final HoarfrostPose CLAW_R_WIND = HoarfrostPose.pose()
            .with(WIDE).p("whole", 0f, -2.5f, 1f)
            .a("body", 6f, 25f, 0f).a("head", -14f, -25f, 0f)
            .a("right_arm", -120f, 40f, 40f).a("right_forearm", -60f)
            .a("right_fingers", -10f);
    /**
     * Swings against CLAW_R_WIND: body's second value goes from 25 to -25 and head's from -25 to
     * 22, which clip 12 covers in the three ticks from 6 to 9.
     */
    static final HoarfrostPose CLAW_R = HoarfrostPose.pose()
            .legs(-40f, 45f, -5f, 10f, 25f, -25f)
            .p("whole", 0f, -3f, -1.5f)
            .a("body", 10f, -25f, 0f).a("chest", 20f, -8f, 0f).a("head", -24f, 22f, 0f)
            .a("right_arm", -80f, -45f, 0f).a("right_forearm", -10f)
            .a("right_fingers", -10f);
    /**
     * Left-hand mirror of CLAW_R_WIND, with each side value negated: body 25 becomes -25, and
     * left_arm (-120, -40, -40) mirrors right_arm (-120, 40, 40).
     */
    static final HoarfrostPose CLAW_L_WIND = HoarfrostPose.pose()
            .with(WIDE).p("whole", 0f, -2.5f, 1f)
            .a("body", 6f, -25f, 0f).a("head", -14f, 25f, 0f)
            .a("left_arm", -120f, -40f, -40f).a("left_forearm", -60f)
            .a("left_fingers", -10f);
    /**
     * Mirror of CLAW_R: the two leg triples swap places ((-40, 45, -5) and (10, 25, -25)), and the
     * body, chest, head and arm side values change sign.
     */
    static final HoarfrostPose CLAW_L = HoarfrostPose.pose()
            .legs(10f, 25f, -25f, -40f, 45f, -5f)
            .p("whole", 0f, -3f, -1.5f)
            .a("body", 10f, 25f, 0f).a("chest", 20f, 8f, 0f).a("head", -24f, -22f, 0f)
            .a("left_arm", -80f, 45f, 0f).a("left_forearm", -10f)
            .a("left_fingers", -10f);

    // --- clip 12/32: beidhändiger Flick ---
    static final HoarfrostPose FLICK_WIND = HoarfrostPose.pose()
            .with(WIDE).p("whole", 0f, -2f, 1.5f)
            .a("body", -5f).a("chest", 2f).a("head", -6f)
            .a("right_arm", -40f, 0f, 50f)
            .a("left_arm", -40f, 0f, -50f);
    /**
     * Shares LASH's legs and whole offset (-3.5, -2). Both arms end with first value 30 and third
     * values of opposite sign. Clip 12 reaches it at tick 31 and clip 32 holds it from 7 to 11.
     */
    static final HoarfrostPose FLICK = HoarfrostPose.pose()
            .legs(-45f, 50f, -10f, 15f, 25f, -30f)
            .p("whole", 0f, -3.5f, -2f)
            .a("body", 25f).a("chest", 28f).a("head", -36f)
            .a("right_arm", 30f, 0f, 30f)
            .a("left_arm", 30f, 0f, -30f);

    // --- clip 13: Spreizen, Drehung, Druck ---
    static final HoarfrostPose SPREAD = HoarfrostPose.pose()
            .with(WIDE)
            .a("body", 0f).a("chest", 5f).a("head", -25f)
            .a("right_arm", -60f, 0f, 75f).a("right_forearm", -10f)
            .a("left_arm", -60f, 0f, -75f).a("left_forearm", -10f)
            .a("right_fingers", -5f).a("left_fingers", -5f);
    /**
     * The only named pose built on CROUCH. Clip 13 holds it from tick 24 to 34 before STAND at 40.
     */
    static final HoarfrostPose PRESS = HoarfrostPose.pose()
            .with(CROUCH)
            .a("body", 20f).a("chest", 22f).a("head", -35f)
            .a("right_arm", -40f, 0f, 50f).a("right_forearm", -40f)
            .a("left_arm", -40f, 0f, -50f).a("left_forearm", -40f);

    // --- clip 14: abwechselnde Würfe (Rumpf dreht beim Ausholen mit, beim Wurf gegen) ---
    static final HoarfrostPose THROW_R_WIND = HoarfrostPose.pose()
            .with(WIDE).a("body", 4f, 30f, 0f).a("head", -14f, -30f, 0f)
            .a("right_arm", 40f, 0f, 30f).a("right_forearm", -90f);
    /**
     * Uses CLAW_R's legs. From THROW_R_WIND, body's second value flips from 30 to -20 and
     * right_arm's first value swings from 40 to -110, which clip 14 covers in three ticks (7 to
     * 10).
     */
    static final HoarfrostPose THROW_R = HoarfrostPose.pose()
            .legs(-40f, 45f, -5f, 10f, 25f, -25f)
            .p("whole", 0f, -3f, -1f)
            .a("body", 10f, -20f, 0f).a("chest", 20f, -6f, 0f).a("head", -24f, 20f, 0f)
            .a("right_arm", -110f, -10f, 10f).a("right_forearm", -10f);
    /**
     * Mirror of THROW_R_WIND: the side values change sign and the left arm takes the right arm's
     * role.
     */
    static final HoarfrostPose THROW_L_WIND = HoarfrostPose.pose()
            .with(WIDE).a("body", 4f, -30f, 0f).a("head", -14f, 30f, 0f)
            .a("left_arm", 40f, 0f, -30f).a("left_forearm", -90f);
    /**
     * Mirror of THROW_R with the leg triples swapped, as in CLAW_L; clip 14 reaches it two ticks
     * after THROW_L_WIND (13 to 15).
     */
    static final HoarfrostPose THROW_L = HoarfrostPose.pose()
            .legs(10f, 25f, -25f, -40f, 45f, -5f)
            .p("whole", 0f, -3f, -1f)
            .a("body", 10f, 20f, 0f).a("chest", 20f, 6f, 0f).a("head", -24f, -20f, 0f)
            .a("left_arm", -110f, 10f, -10f).a("left_forearm", -10f);

    // --- clip 15: Zurückzucken bei Treffer ---
    static final HoarfrostPose FLINCH = HoarfrostPose.pose()
            .p("whole", 0f, 0.5f, 3f)
            .a("body", -20f).a("chest", 2f).a("head", -2f)
            .a("right_arm", -60f, 0f, 55f)
            .a("left_arm", -60f, 0f, -55f)
            .legs(5f, 15f, -10f, -25f, 35f, -5f);
    /**
     * Combines FLINCH with a pose that sets only whole, body, chest and head. Clip 15 goes FLINCH
     * at 4, this at 14 and STAND at 28, so body's value moves from -20 to -8 before settling.
     */
    static final HoarfrostPose FLINCH_B = FLINCH.with(HoarfrostPose.pose()
            .p("whole", 0f, 0f, 2f)
            .a("body", -8f).a("chest", 8f).a("head", -10f));

    // --- clip 0: Atmen im Stand ---
    static final AnimationDefinition IDLE_CLIP = HoarfrostPose.clip(60f, true,
                    0,   STAND,
                    30,  HoarfrostPose.pose().p("whole", 0f, 0.6f, 0f)
                            .r("chest", -2.5f, 0f, 0f).r("head", 2.5f, 0f, 0f)
                            .r("right_arm", -3f, 0f, 1f).r("left_arm", -3f, 0f, -1f)
                            .r("right_fingers", 6f, 0f, 0f).r("left_fingers", 6f, 0f, 0f),
                    60,  STAND);

    /** Gehzyklus: Schritt rechts, Mitte, Schritt links, Mitte. */
    static final AnimationDefinition WALK = HoarfrostPose.clip(32f, true,
                    0,   HoarfrostPose.pose()
                            .legs(-35f, 25f, 5f, 15f, 35f, -15f)
                            .r("body", 0f, 6f, 2f)
                            .r("right_arm", 12f, 0f, 0f).r("left_arm", -12f, 0f, 0f),
                    8,   HoarfrostPose.pose().p("whole", 0f, 1f, 0f)
                            .legs(-15f, 25f, -5f, -10f, 60f, -25f),
                    16,  HoarfrostPose.pose()
                            .legs(15f, 35f, -15f, -35f, 25f, 5f)
                            .r("body", 0f, -6f, -2f)
                            .r("right_arm", -12f, 0f, 0f).r("left_arm", 12f, 0f, 0f),
                    24,  HoarfrostPose.pose().p("whole", 0f, 1f, 0f)
                            .legs(-10f, 60f, -25f, -15f, 25f, -5f),
                    32,  HoarfrostPose.pose()
                            .legs(-35f, 25f, 5f, 15f, 35f, -15f)
                            .r("body", 0f, 6f, 2f)
                            .r("right_arm", 12f, 0f, 0f).r("left_arm", -12f, 0f, 0f));

    // --- clip 34: Hocken, kurzer Hüpfer, Hocken ---
    static final HoarfrostPose HOP_UP = HoarfrostPose.pose()
            .legs(-60f, 90f, -20f, -55f, 85f, -20f)
            .p("whole", 0f, -2f, 0f)
            .a("body", 18f).a("chest", 18f).a("head", -28f)
            .a("right_arm", -60f, 0f, 45f).a("right_forearm", -20f)
            .a("left_arm", -60f, 0f, -45f).a("left_forearm", -20f);

    // --- clip 30/31: einhändiger Flick rechts bzw. links ---
    static final HoarfrostPose FLICK_R_WIND = HoarfrostPose.pose()
            .with(WIDE).p("whole", 0f, -2.5f, 1f)
            .a("body", 6f, 24f, 0f).a("chest", 18f, 10f, 0f).a("head", -14f, -24f, 0f)
            .a("right_arm", -30f, 0f, 40f).a("right_forearm", -40f)
            .a("left_arm", -20f, 0f, -25f).a("left_forearm", -40f);
    /**
     * Same legs and whole offset as CLAW_R. Clip 30 reaches it two ticks after the wind-up and
     * holds it from 6 to 9, then returns to STAND at 14.
     */
    static final HoarfrostPose FLICK_R_HIT = HoarfrostPose.pose()
            .legs(-40f, 45f, -5f, 10f, 25f, -25f)
            .p("whole", 0f, -3f, -1.5f)
            .a("body", 12f, -22f, 0f).a("chest", 24f, -8f, 0f).a("head", -26f, 20f, 0f)
            .a("right_arm", 20f, 0f, 30f).a("right_forearm", -30f)
            .a("left_arm", -40f, 0f, -35f).a("left_forearm", -30f);
    /**
     * Mirror of FLICK_R_WIND: side values change sign and the two arms swap roles.
     */
    static final HoarfrostPose FLICK_L_WIND = HoarfrostPose.pose()
            .with(WIDE).p("whole", 0f, -2.5f, 1f)
            .a("body", 6f, -24f, 0f).a("chest", 18f, -10f, 0f).a("head", -14f, 24f, 0f)
            .a("left_arm", -30f, 0f, -40f).a("left_forearm", -40f)
            .a("right_arm", -20f, 0f, 25f).a("right_forearm", -40f);
    /**
     * Mirror of FLICK_R_HIT with the leg triples swapped; clip 31 holds it from tick 6 to 9.
     */
    static final HoarfrostPose FLICK_L_HIT = HoarfrostPose.pose()
            .legs(10f, 25f, -25f, -40f, 45f, -5f)
            .p("whole", 0f, -3f, -1.5f)
            .a("body", 12f, 22f, 0f).a("chest", 24f, 8f, 0f).a("head", -26f, -20f, 0f)
            .a("left_arm", 20f, 0f, -30f).a("left_forearm", -30f)
            .a("right_arm", -40f, 0f, 35f).a("right_forearm", -30f);

    /** Clips nach Aktions-ID; nicht belegte IDs bleiben null. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[40];

    /**
     * Returns the stored clip, or null when id is negative, 40 or more, or a slot the static block
     * never fills (16 to 29 and 36 to 39). For example, forAction(15) gives the flinch clip, while
     * forAction(20) and forAction(40) both give null. The range test keeps an out-of-range id from
     * throwing ArrayIndexOutOfBoundsException, so callers only need to handle null.
     */
    static AnimationDefinition forAction(int id) {
        return id >= 0 && id < CLIPS.length ? CLIPS[id] : null;
    }

    static {
        // Static initializers run in textual order, so CLIPS already holds its array here and
        // every pose constant used below is already built. Slot 0 reuses IDLE_CLIP, which passes
        // true as its second argument like WALK and slot 33.
        CLIPS[0] = IDLE_CLIP;

        // Winds up over ticks 6 to 12, strikes into LASH in two ticks, and holds LASH from 14 to
        // 21. A body-lean keyframe follows at 28, the same one slot 12 uses, then STAND at 36.
        CLIPS[1] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[1], false,
                        0,   STAND,
                        6,   TWIST,
                        12,  TWIST_MORE,
                        14,  LASH,
                        21,  LASH,
                        28,  STAND.with(HoarfrostPose.pose().a("body", 12f)),
                        36,  STAND);

        // Drehungen: 360 -> 0 kurz danach, damit die Interpolation nicht zurückdreht
        var spinClip = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[2], false,
                        0,    STAND.spin(0f),
                        10,   SPIN_SET.spin(0f),
                        12,   SPIN_SET.shake(2f).spin(0f),
                        14,   SPIN_SET.spin(0f),
                        22,   SPIN_SET.spin(360f),
                        22.05f, SPIN_SET.spin(0f),
                        26,   SPIN_SET.spin(0f),
                        30,   SPIN_SET.spin(0f),
                        38,   SPIN_SET.spin(360f),
                        38.05f, SPIN_SET.spin(0f),
                        46,   STAND.with(HoarfrostPose.pose().a("body", 12f)).spin(0f),
                        54,   STAND.spin(0f));
        // Every keyframe of this clip calls spin, with 0 except at the two turn peaks. The turns
        // run from 14 to 22 and from 30 to 38, eight ticks each. A shake(2f) keyframe at 12,
        // between the plain SPIN_SET at 10 and 14, comes before the first turn.
        CLIPS[2] = spinClip;

        // Does not return to STAND. The last four ticks go from GATHER at 8 to GATHER.shake(2f) at
        // 12, so the clip finishes crouched.
        CLIPS[3] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[3], false,
                        0,   STAND,
                        8,   GATHER,
                        12,  GATHER.shake(2f));

        // Starts on JUMP rather than STAND and ends with AIR_DOWN at both 12 and 14, holding the
        // sinking pose for the final two ticks.
        CLIPS[4] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[4], false,
                        0,   JUMP,
                        6,   AIR,
                        12,  AIR_DOWN,
                        14,  AIR_DOWN);

        // Starts on LAND and dips the whole's second value from -14.5 to -15.5 at tick 4, then
        // back to LAND at 16 and STAND at 26. Slot 9 repeats these keyframes.
        CLIPS[5] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[5], false,
                        0,   LAND,
                        4,   LAND.with(HoarfrostPose.pose().p("whole", 0f, -15.5f, -1f)),
                        16,  LAND,
                        26,  STAND);

        // Crouches with both arms at -90 by tick 5, then rises into LIFTED at 16. LIFTED is the
        // pose slot 7 starts from and slot 8 drops out of.
        CLIPS[6] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[6], false,
                        0,  STAND,
                        5,  CROUCH.with(HoarfrostPose.pose().a("right_arm", -90f, 0f, 40f).a("left_arm", -90f, 0f, -40f)),
                        16, LIFTED);

        // Holds LIFTED with shake(2f) at 10 and shake(-2f) at 20. It ends with both arms at -172
        // instead of LIFTED's -165.
        CLIPS[7] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[7], false,
                        0,   LIFTED,
                        10,  LIFTED.shake(2f),
                        20,  LIFTED.shake(-2f),
                        30,  LIFTED.with(HoarfrostPose.pose().a("right_arm", -172f, 0f, 20f).a("left_arm", -172f, 0f, -20f)));

        // Moves three ticks per step from LIFTED through DROP to LAND, ending on the pose slot 9
        // begins with.
        CLIPS[8] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[8], false,
                        0,   LIFTED,
                        3,   DROP,
                        6,   LAND);

        // Same keyframes as slot 5 except that STAND comes at 28 instead of 26, so the recovery
        // from tick 16 takes 12 ticks rather than 10.
        CLIPS[9] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[9], false,
                        0,   LAND,
                        4,   LAND.with(HoarfrostPose.pose().p("whole", 0f, -15.5f, -1f)),
                        16,  LAND,
                        28,  STAND);

        // Makes one turn while reaching: spin goes from 0 at tick 2 to 360 at 9 and back to 0 at
        // 9.05. It ends on HOLD_UP at 18 and 24, the pose slot 11 starts from.
        CLIPS[10] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[10], false,
                        0,    STAND.spin(0f),
                        2,    SPIN_SET.spin(0f),
                        9,    GRAB.spin(360f),
                        9.05f, GRAB.spin(0f),
                        12,   GRAB.spin(0f),
                        18,   HOLD_UP.spin(0f),
                        24,   HOLD_UP.spin(0f));

        // The wind-up to HURL_WIND takes six ticks and the throw into HURL only two. HURL is held
        // from 8 to 14, then STAND comes at 20.
        CLIPS[11] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[11], false,
                        0,   HOLD_UP,
                        6,   HURL_WIND,
                        8,   HURL,
                        14,  HURL,
                        20,  STAND);

        // Each pair on a line is a wind-up and its hit. Right claw runs 6 to 9, left claw 14 to
        // 19, and the two-handed flick 25 to 31. The clip then ends with the same body lean and
        // STAND as slot 1.
        CLIPS[12] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[12], false,
                        0,   STAND,
                        6,   CLAW_R_WIND,    9,  CLAW_R,
                        14,  CLAW_L_WIND,    19, CLAW_L,
                        25,  FLICK_WIND,     31, FLICK,
                        38,  STAND.with(HoarfrostPose.pose().a("body", 12f)),
                        44,  STAND);

        // Makes one turn with arms spread, from tick 4 to 20, snapping back at 20.05. PRESS is
        // then held from 24 to 34, followed by STAND at 40.
        CLIPS[13] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[13], false,
                        0,    STAND.spin(0f),
                        4,    SPREAD.spin(0f),
                        20,   SPREAD.spin(360f),
                        20.05f, SPREAD.spin(0f),
                        24,   PRESS.spin(0f),
                        34,   PRESS.spin(0f),
                        40,   STAND.spin(0f));

        // Throws right, left, right. The wind-ups lead their throws by three, two and two ticks (7
        // to 10, 13 to 15, 18 to 20). The last THROW_R eases back until STAND at 30.
        CLIPS[14] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[14], false,
                        0,   STAND,
                        7,   THROW_R_WIND,   10, THROW_R,
                        13,  THROW_L_WIND,   15, THROW_L,
                        18,  THROW_R_WIND,   20, THROW_R,
                        30,  STAND);

        // Length comes from LENGTH[15], like the clips above. The keyframes sit at 4, 14 and 28.
        CLIPS[15] = HoarfrostPose.clip(MonkFromTheSeaEntity.LENGTH[15], false,
                        0,   STAND,
                        4,   FLINCH,
                        14,  FLINCH_B,
                        28,  STAND);

        // Slots 30 to 35 use literal lengths, each equal to the clip's last keyframe tick: 14, 14,
        // 16, 16, 12 and 14.
        CLIPS[30] = HoarfrostPose.clip(14f, false,
                        0,   STAND,
                        4,   FLICK_R_WIND,   6,  FLICK_R_HIT,
                        9,   FLICK_R_HIT,    14, STAND);

        // Left-hand twin of slot 30 with identical timing: wind-up at 4, hit at 6, hold to 9,
        // STAND at 14.
        CLIPS[31] = HoarfrostPose.clip(14f, false,
                        0,   STAND,
                        4,   FLICK_L_WIND,   6,  FLICK_L_HIT,
                        9,   FLICK_L_HIT,    14, STAND);

        // Two-handed version of slots 30 and 31, one tick slower at each step: wind-up at 5, hit
        // at 7, hold to 11, STAND at 16.
        CLIPS[32] = HoarfrostPose.clip(16f, false,
                        0,   STAND,
                        5,   FLICK_WIND,     7,  FLICK,
                        11,  FLICK,          16, STAND);

        // Apart from slot 0, the only slot with true as its second argument. It starts and ends on
        // SPIN_SET, with shake(2f) at 4 and shake(-2f) at 12, so the end matches the start.
        CLIPS[33] = HoarfrostPose.clip(16f, true,
                        0,   SPIN_SET,
                        4,   SPIN_SET.shake(2f),
                        8,   SPIN_SET,
                        12,  SPIN_SET.shake(-2f),
                        16,  SPIN_SET);

        // Crouches at 2, rises to HOP_UP at 5 (whole -2 against CROUCH's -5.9), crouches again at
        // 9 and stands at 12.
        CLIPS[34] = HoarfrostPose.clip(12f, false,
                        0,   STAND,
                        2,   CROUCH,
                        5,   HOP_UP,
                        9,   CROUCH,
                        12,  STAND);

        // Starts with the same crouch at tick 2 as slot 34, then reaches LIFTED at 5. LAND is held
        // from 8 to 11, then STAND comes at 14.
        CLIPS[35] = HoarfrostPose.clip(14f, false,
                        0,  STAND,
                        2,  CROUCH,
                        5,  LIFTED,
                        8,  LAND,
                        11, LAND,
                        14, STAND);
    }

    /**
     * Private because the class holds only static poses, clips and the lookup, so it is never
     * instantiated.
     */
    private HoarfrostClips() {}
}
