/*
 * Defines the client-side animation set for YellowRobedSquireEntity as a library of named poses
 * that are laid out on tick timelines. Each pose is a chain of calls on YellowRobedSquirePose, and
 * many are variants made by passing a small extra pose to with on an earlier one.
 * YellowRobedSquirePose.clip turns poses into clips: two looping ones, IDLE_CLIP and WALK, and an
 * 18-slot table filled in the static block. forAction looks up a clip by action index, and spin is
 * a separate angle computed from an age value. Static fields are set in textual order, so the
 * declaration order here matters.
 */
package com.elneren.wukong.client.boss.yellowrobedsquire;

import com.elneren.wukong.boss.yellowrobedsquire.YellowRobedSquireEntity;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.util.Mth;

/**
 * Holds only static data and helpers, and the private constructor at the end blocks instances. Any
 * pose built from another one must be declared below it, because a static field that is read
 * before it is initialised would still be null.
 */
final class YellowRobedSquireAnimations {
    /**
     * No calls are chained on this pose. Many clips start and end on it, and IDLE_CLIP opens and
     * closes on it.
     */
    static final YellowRobedSquirePose STAND = YellowRobedSquirePose.pose();
    /**
     * Side-symmetric piece: the two legs triples are equal, and the two thigh r calls differ only
     * in the sign of their last value. Wind-up and form poses mix it in through with.
     */
    static final YellowRobedSquirePose WIDE = YellowRobedSquirePose.pose()
            .legs(-6F, 8F, -2F, -6F, 8F, -2F)
            .r("right_thigh", -6F, 0F, 6F).r("left_thigh", -6F, 0F, -6F);
    /**
     * Right-side wind-up, mirrored by L_WIND. To mirror, each right_ part is swapped for its left_
     * part, and the second and third numbers of each r call change sign. For example, right_arm
     * -118, 0, 35 becomes left_arm -118, 0, -35, while the values for whole stay the same. Change
     * both poses together to keep the sides matching.
     */
    static final YellowRobedSquirePose R_WIND = YellowRobedSquirePose.pose()
            .p("whole", 0F, .5F, 1F).r("body", -5F, 10F, 0F).r("chest", -10F, 25F, 0F)
            .r("head", 5F, -30F, 0F).r("right_arm", -118F, 0F, 35F)
            .r("right_forearm", 20F, 0F, 0F).r("right_claws", 20F, 0F, 0F)
            .r("left_arm", 10F, 0F, -10F).with(WIDE);
    /**
     * Uses its own legs values instead of WIDE. L_HIT mirrors it and also swaps the two legs
     * triples, so -22, 18, 0 / 6, 5, 0 becomes 6, 5, 0 / -22, 18, 0.
     */
    static final YellowRobedSquirePose R_HIT = YellowRobedSquirePose.pose()
            .p("whole", 0F, -1F, -1.5F).r("body", 6F, -12F, 0F).r("chest", 4F, -32F, 0F)
            .r("head", -5F, 35F, 0F).r("jaw", 15F, 0F, 0F).r("right_arm", -53F, 30F, -25F)
            .r("right_forearm", 0F, 0F, 0F).r("right_claws", -20F, 0F, 0F)
            .r("left_arm", 25F, 0F, -15F).legs(-22F, 18F, 0F, 6F, 5F, 0F);
    /**
     * Passes a pose with only chest and right_arm values to with on R_HIT (chest second value -40
     * instead of -32). Edits to R_HIT therefore also reach R_FOLLOW.
     */
    static final YellowRobedSquirePose R_FOLLOW = R_HIT.with(YellowRobedSquirePose.pose()
            .r("chest", 4F, -40F, 0F).r("right_arm", -40F, 35F, -35F));
    static final YellowRobedSquirePose L_WIND = YellowRobedSquirePose.pose()
            .p("whole", 0F, .5F, 1F).r("body", -5F, -10F, 0F).r("chest", -10F, -25F, 0F)
            .r("head", 5F, 30F, 0F).r("left_arm", -118F, 0F, -35F)
            .r("left_forearm", 20F, 0F, 0F).r("left_claws", 20F, 0F, 0F)
            .r("right_arm", 10F, 0F, 10F).with(WIDE);
    static final YellowRobedSquirePose L_HIT = YellowRobedSquirePose.pose()
            .p("whole", 0F, -1F, -1.5F).r("body", 6F, 12F, 0F).r("chest", 4F, 32F, 0F)
            .r("head", -5F, -35F, 0F).r("jaw", 15F, 0F, 0F).r("left_arm", -53F, -30F, 25F)
            .r("left_forearm", 0F, 0F, 0F).r("left_claws", -20F, 0F, 0F)
            .r("right_arm", 25F, 0F, 15F).legs(6F, 5F, 0F, -22F, 18F, 0F);
    static final YellowRobedSquirePose L_FOLLOW = L_HIT.with(YellowRobedSquirePose.pose()
            .r("chest", 4F, 40F, 0F).r("left_arm", -40F, -35F, 35F));
    /**
     * Two-armed wind-up in which both arms use -123, with third values of opposite sign. GATHER,
     * AIR and several inline variants in the clips are built on it.
     */
    static final YellowRobedSquirePose OVER_WIND = YellowRobedSquirePose.pose()
            .p("whole", 0F, 1.5F, 1.5F).r("body", -10F, 0F, 0F).r("chest", -15F, 0F, 0F)
            .r("head", 10F, 0F, 0F).r("jaw", 25F, 0F, 0F)
            .r("right_arm", -123F, 0F, 15F).r("right_forearm", 15F, 0F, 0F)
            .r("right_claws", 25F, 0F, 0F).r("left_arm", -123F, 0F, -15F)
            .r("left_forearm", 15F, 0F, 0F).r("left_claws", 25F, 0F, 0F).with(WIDE);
    /**
     * CLIPS[11] ends on this pose, and LANDED, the pose CLIPS[12] starts from, is built from it
     * with a lower whole and deeper legs.
     */
    static final YellowRobedSquirePose OVER_HIT = YellowRobedSquirePose.pose()
            .p("whole", 0F, -3F, -2F).r("body", 10F, 0F, 0F).r("chest", 15F, 0F, 0F)
            .r("head", -15F, 0F, 0F).r("jaw", 10F, 0F, 0F).r("right_arm", -58F, 0F, -5F)
            .r("right_forearm", 0F, 0F, 0F).r("right_claws", -25F, 0F, 0F)
            .r("left_arm", -58F, 0F, 5F).r("left_forearm", 0F, 0F, 0F)
            .r("left_claws", -25F, 0F, 0F).legs(-25F, 25F, 0F, -15F, 20F, 0F);
    /**
     * Small settle pose that appears before the final STAND in many clips. SHAKE_A and SHAKE_B are
     * built on it.
     */
    static final YellowRobedSquirePose RECOVER = YellowRobedSquirePose.pose()
            .p("whole", 0F, -.5F, 0F).r("body", 4F, 0F, 0F).r("chest", 4F, 0F, 0F)
            .r("head", -4F, 0F, 0F).r("right_arm", 5F, 0F, 0F).r("left_arm", 5F, 0F, 0F);
    static final YellowRobedSquirePose LOW = YellowRobedSquirePose.pose()
            .p("whole", 0F, -3F, .5F).r("body", 6F, 0F, 0F).r("chest", 10F, 0F, 0F)
            .r("head", 30F, 0F, 0F).r("jaw", 8F, 0F, 0F).r("right_arm", 25F, 0F, 10F)
            .r("left_arm", 25F, 0F, -10F).r("right_forearm", -10F, 0F, 0F)
            .r("left_forearm", -10F, 0F, 0F).legs(-28F, 38F, -8F, -20F, 32F, -8F);
    /**
     * PAW_UP and PAW_BACK differ from LOW only in the first legs triple. The second triple, -20,
     * 32, -8, is LOW's own, so when CLIPS[2] alternates them only one side changes.
     */
    static final YellowRobedSquirePose PAW_UP = LOW.with(YellowRobedSquirePose.pose()
            .legs(-50F, 50F, -10F, -20F, 32F, -8F));
    static final YellowRobedSquirePose PAW_BACK = LOW.with(YellowRobedSquirePose.pose()
            .legs(5F, 20F, 10F, -20F, 32F, -8F));
    static final YellowRobedSquirePose RUN_A = YellowRobedSquirePose.pose()
            .p("whole", 0F, -1F, 0F).r("body", 15F, 0F, 0F).r("chest", 8F, 0F, 0F)
            .r("head", 38F, 0F, 0F).r("jaw", 12F, 0F, 0F).r("right_arm", 45F, 0F, 10F)
            .r("left_arm", 20F, 0F, -10F).legs(-55F, 30F, 10F, 30F, 40F, -15F);
    /**
     * Copies RUN_A's two legs triples in swapped order and swaps the two arm values, 45 and 20.
     * Alternating the two poses every 3 ticks, as CLIPS[3] does, produces a stride.
     */
    static final YellowRobedSquirePose RUN_B = RUN_A.with(YellowRobedSquirePose.pose()
            .p("whole", 0F, .5F, 0F).r("right_arm", 20F, 0F, 10F)
            .r("left_arm", 45F, 0F, -10F).legs(30F, 40F, -15F, -55F, 30F, 10F));
    static final YellowRobedSquirePose SKID = YellowRobedSquirePose.pose()
            .p("whole", 0F, -2F, 1F).r("body", -8F, 0F, 0F).r("chest", -6F, 0F, 0F)
            .r("head", 10F, 0F, 0F).r("right_arm", -30F, 0F, 20F)
            .r("left_arm", -30F, 0F, -20F).legs(-35F, 15F, 15F, 10F, 25F, -5F);
    /**
     * SHAKE_A and SHAKE_B differ in head values of opposite sign, 22, 8 against -22, -8. CLIPS[4]
     * alternates them, then at tick 18 uses a smaller 10, 4 variant before STAND.
     */
    static final YellowRobedSquirePose SHAKE_A = RECOVER.with(YellowRobedSquirePose.pose()
            .r("head", 0F, 22F, 8F).r("jaw", 12F, 0F, 0F));
    static final YellowRobedSquirePose SHAKE_B = RECOVER.with(YellowRobedSquirePose.pose()
            .r("head", 0F, -22F, -8F));
    /**
     * LEAN_L and LEAN_R mirror each other: the first value of whole is ±1.5, the body's third
     * value is ±18, the side parts are swapped and the legs triples are exchanged.
     */
    static final YellowRobedSquirePose LEAN_L = YellowRobedSquirePose.pose()
            .p("whole", 1.5F, -1.5F, 0F).r("body", 5F, 0F, 18F).r("chest", 0F, 35F, 8F)
            .r("head", 0F, -35F, -15F).r("left_arm", 20F, 0F, 10F)
            .r("left_forearm", -30F, 0F, 0F).r("right_arm", -30F, 0F, -10F)
            .legs(-15F, 20F, 0F, -25F, 25F, 0F);
    static final YellowRobedSquirePose LEAN_R = YellowRobedSquirePose.pose()
            .p("whole", -1.5F, -1.5F, 0F).r("body", 5F, 0F, -18F).r("chest", 0F, -35F, -8F)
            .r("head", 0F, 35F, 15F).r("right_arm", 20F, 0F, -10F)
            .r("right_forearm", -30F, 0F, 0F).r("left_arm", -30F, 0F, 10F)
            .legs(-25F, 25F, 0F, -15F, 20F, 0F);
    /**
     * The running lean variants keep the lean and replace only legs. Each B variant swaps the A
     * variant's triples and changes whole's second value from -1.5 to -.5.
     */
    static final YellowRobedSquirePose LEAN_L_RUN_A = LEAN_L.with(YellowRobedSquirePose.pose()
            .legs(-50F, 25F, 10F, 25F, 35F, -10F));
    static final YellowRobedSquirePose LEAN_L_RUN_B = LEAN_L.with(YellowRobedSquirePose.pose()
            .p("whole", 1.5F, -.5F, 0F).legs(25F, 35F, -10F, -50F, 25F, 10F));
    static final YellowRobedSquirePose LEAN_R_RUN_A = LEAN_R.with(YellowRobedSquirePose.pose()
            .legs(-50F, 25F, 10F, 25F, 35F, -10F));
    static final YellowRobedSquirePose LEAN_R_RUN_B = LEAN_R.with(YellowRobedSquirePose.pose()
            .p("whole", -1.5F, -.5F, 0F).legs(25F, 35F, -10F, -50F, 25F, 10F));
    /**
     * DIG_R with FLING_R and DIG_L with FLING_L are mirror pairs, built the same way as R_WIND and
     * L_WIND, including swapped legs triples.
     */
    static final YellowRobedSquirePose DIG_R = YellowRobedSquirePose.pose()
            .p("whole", 0F, -5F, -.5F).r("body", 10F, -10F, 0F)
            .r("chest", 15F, -10F, 0F).r("head", -10F, 15F, 0F)
            .r("right_arm", -48F, 0F, 10F).r("right_forearm", 40F, 0F, 0F)
            .r("right_claws", 40F, 0F, 0F).r("left_arm", 10F, 0F, -15F)
            .legs(-35F, 45F, -8F, -15F, 30F, -10F);
    static final YellowRobedSquirePose FLING_R = YellowRobedSquirePose.pose()
            .p("whole", 0F, 0F, .5F).r("body", 0F, 15F, 0F).r("chest", 0F, 20F, 0F)
            .r("head", -5F, -20F, 0F).r("jaw", 20F, 0F, 0F)
            .r("right_arm", -143F, 0F, 15F).r("right_forearm", 0F, 0F, 0F)
            .r("right_claws", -20F, 0F, 0F).r("left_arm", 20F, 0F, -15F)
            .legs(-15F, 10F, 0F, -5F, 10F, 0F);
    static final YellowRobedSquirePose DIG_L = YellowRobedSquirePose.pose()
            .p("whole", 0F, -5F, -.5F).r("body", 10F, 10F, 0F)
            .r("chest", 15F, 10F, 0F).r("head", -10F, -15F, 0F)
            .r("left_arm", -48F, 0F, -10F).r("left_forearm", 40F, 0F, 0F)
            .r("left_claws", 40F, 0F, 0F).r("right_arm", 10F, 0F, 15F)
            .legs(-15F, 30F, -10F, -35F, 45F, -8F);
    static final YellowRobedSquirePose FLING_L = YellowRobedSquirePose.pose()
            .p("whole", 0F, 0F, .5F).r("body", 0F, -15F, 0F).r("chest", 0F, -20F, 0F)
            .r("head", -5F, 20F, 0F).r("jaw", 20F, 0F, 0F)
            .r("left_arm", -143F, 0F, -15F).r("left_forearm", 0F, 0F, 0F)
            .r("left_claws", -20F, 0F, 0F).r("right_arm", 20F, 0F, 15F)
            .legs(-5F, 10F, 0F, -15F, 10F, 0F);
    /**
     * Left-arm flick used in CLIPS[9] after the right swipe. FLICK_END keeps FLICK's other values
     * but turns body, chest and head the other way; for example, the body's second value goes from
     * -30 to 35.
     */
    static final YellowRobedSquirePose FLICK = YellowRobedSquirePose.pose()
            .p("whole", 0F, 0F, 0F).r("body", -5F, -30F, 0F).r("chest", -5F, -30F, 0F)
            .r("head", 0F, 40F, 0F).r("left_arm", -40F, 0F, -75F)
            .r("left_forearm", 10F, 0F, 0F).r("right_arm", 0F, 0F, 20F).with(WIDE);
    static final YellowRobedSquirePose FLICK_END = FLICK.with(YellowRobedSquirePose.pose()
            .r("body", -5F, 35F, 0F).r("chest", -5F, 30F, 0F).r("head", 0F, -30F, 0F)
            .r("left_arm", -60F, 0F, -20F));
    /**
     * GATHER lowers whole to -4 and sets both legs triples to the same -35, 50, -12. AIR raises
     * whole to 2 and sets head back to 0, 0, 0.
     */
    static final YellowRobedSquirePose GATHER = OVER_WIND.with(YellowRobedSquirePose.pose()
            .p("whole", 0F, -4F, .5F).legs(-35F, 50F, -12F, -35F, 50F, -12F));
    static final YellowRobedSquirePose AIR = OVER_WIND.with(YellowRobedSquirePose.pose()
            .p("whole", 0F, 2F, 0F).legs(-55F, 65F, -10F, -40F, 55F, -10F)
            .r("head", 0F, 0F, 0F));
    static final YellowRobedSquirePose LANDED = OVER_HIT.with(YellowRobedSquirePose.pose()
            .p("whole", 0F, -6F, -1.5F)
            .legs(-45F, 65F, -15F, -35F, 55F, -15F).r("body", 14F, 0F, 0F));
    static final YellowRobedSquirePose SPEAR_FORM = YellowRobedSquirePose.pose()
            .p("whole", 0F, 1F, .5F).r("body", -8F, 0F, 0F).r("chest", -20F, 10F, 0F)
            .r("head", -18F, -10F, 0F).r("right_arm", -60F, 0F, 0F)
            .r("right_forearm", 60F, 0F, 0F).r("spear", 50F, 0F, 0F)
            .r("right_claws", 70F, 0F, 0F).r("left_arm", -30F, 0F, -10F).with(WIDE);
    /**
     * Between SPEAR_FORM and this pose, right_arm jumps from -60 to 137 and spear goes from 50 to
     * -80. CLIPS[13] spans that change between ticks 6 and 11.
     */
    static final YellowRobedSquirePose SPEAR_AIM = YellowRobedSquirePose.pose()
            .p("whole", 0F, 2F, 1F).r("body", -12F, 8F, 0F).r("chest", -28F, 10F, 0F)
            .r("head", -20F, -18F, 0F).r("right_arm", 137F, 0F, 0F)
            .r("right_forearm", 110F, 0F, 0F).r("spear", -80F, 0F, 0F)
            .r("right_claws", 70F, 0F, 0F).r("left_arm", -70F, 0F, -25F)
            .r("left_forearm", 10F, 0F, 0F).legs(-15F, 10F, 0F, 15F, 5F, 0F);
    static final YellowRobedSquirePose SPEAR_LOOSE = YellowRobedSquirePose.pose()
            .p("whole", 0F, 0F, -2F).r("body", 5F, -20F, 0F).r("chest", 5F, -25F, 0F)
            .r("head", -10F, 25F, 0F).r("jaw", 20F, 0F, 0F)
            .r("right_arm", -83F, 0F, 10F).r("right_forearm", 10F, 0F, 0F)
            .r("spear", 0F, 0F, 0F).r("left_arm", 30F, 0F, -15F)
            .legs(-30F, 20F, 0F, 20F, 10F, 0F);
    static final YellowRobedSquirePose SWORD_FORM = YellowRobedSquirePose.pose()
            .p("whole", 0F, 1F, 0F).r("body", -6F, 0F, 0F).r("chest", -14F, 0F, 0F)
            .r("head", -10F, 0F, 0F).r("right_arm", -60F, 0F, 0F)
            .r("right_forearm", 30F, 0F, 0F).r("sword", 100F, 0F, 0F)
            .r("right_claws", 70F, 0F, 0F).r("left_arm", -20F, 0F, -10F).with(WIDE);
    static final YellowRobedSquirePose SWORD_HIGH = YellowRobedSquirePose.pose()
            .p("whole", 0F, 2F, 1F).r("body", -10F, 10F, 0F).r("chest", -20F, 15F, 0F)
            .r("head", -25F, -15F, 0F).r("jaw", 15F, 0F, 0F)
            .r("right_arm", -113F, 0F, 0F).r("right_forearm", 30F, 0F, 0F)
            .r("sword", 130F, 0F, 0F).r("right_claws", 70F, 0F, 0F)
            .r("left_arm", -50F, 0F, -30F).with(WIDE);
    static final YellowRobedSquirePose SWORD_LOOSE = YellowRobedSquirePose.pose()
            .p("whole", 0F, 1F, -1F).r("body", 0F, -10F, 0F).r("chest", 0F, -15F, 0F)
            .r("head", -20F, 15F, 0F).r("jaw", 25F, 0F, 0F)
            .r("right_arm", -103F, 0F, 5F).r("right_forearm", 10F, 0F, 0F)
            .r("left_arm", 20F, 0F, -15F).legs(-25F, 15F, 0F, 15F, 5F, 0F);
    /**
     * All three rings poses give the arms matching values whose third values have opposite signs:
     * ±40, ±60 and ±78.
     */
    static final YellowRobedSquirePose RINGS_FORM = YellowRobedSquirePose.pose()
            .p("whole", 0F, .5F, 0F).r("body", -8F, 0F, 0F).r("chest", -18F, 0F, 0F)
            .r("head", -12F, 0F, 0F).r("right_arm", 30F, 0F, 40F)
            .r("left_arm", 30F, 0F, -40F).r("right_forearm", 20F, 0F, 0F)
            .r("left_forearm", 20F, 0F, 0F).with(WIDE);
    static final YellowRobedSquirePose RINGS_COIL = YellowRobedSquirePose.pose()
            .p("whole", 0F, -2F, .5F).r("body", 0F, -30F, 0F).r("chest", -10F, -30F, 0F)
            .r("head", -10F, 45F, 0F).r("right_arm", 45F, 0F, 60F)
            .r("left_arm", 45F, 0F, -60F).legs(-25F, 30F, -5F, -15F, 25F, -5F);
    /**
     * CLIPS[15] holds this pose from 12 to 18 and from 24 to 30, the same windows in which spin
     * returns a non-zero angle.
     */
    static final YellowRobedSquirePose RINGS_SPIN = YellowRobedSquirePose.pose()
            .p("whole", 0F, 1F, 0F).r("body", -8F, 0F, 0F).r("chest", -32F, 0F, 0F)
            .r("head", -12F, 0F, 0F).r("jaw", 20F, 0F, 0F)
            .r("right_arm", 57F, 0F, 78F).r("left_arm", 57F, 0F, -78F)
            .r("right_forearm", 15F, 0F, 0F).r("left_forearm", 15F, 0F, 0F)
            .legs(-15F, 15F, 0F, -10F, 10F, 0F);
    static final YellowRobedSquirePose HOP_CROUCH = YellowRobedSquirePose.pose()
            .p("whole", 0F, -3F, 0F).r("body", 5F, 0F, 0F).r("chest", 5F, 0F, 0F)
            .r("head", -10F, 0F, 0F).r("right_arm", -20F, 0F, 20F)
            .r("left_arm", -20F, 0F, -20F).legs(-30F, 45F, -10F, -30F, 45F, -10F);
    static final YellowRobedSquirePose HOP_AIR = YellowRobedSquirePose.pose()
            .p("whole", 0F, 1F, 0F).r("body", -10F, 0F, 0F).r("chest", -8F, 0F, 0F)
            .r("head", -5F, 0F, 0F).r("right_arm", -45F, 0F, 30F)
            .r("left_arm", -45F, 0F, -30F).legs(-45F, 70F, -10F, -35F, 60F, -10F);
    /**
     * FLINCH_B adds body, chest and head values with positive second values on top of FLINCH.
     * CLIPS[17] places it 11 ticks after FLINCH.
     */
    static final YellowRobedSquirePose FLINCH = YellowRobedSquirePose.pose()
            .p("whole", 0F, 0F, 2F).r("body", -15F, 0F, 0F).r("chest", -12F, 0F, 0F)
            .r("head", -20F, 0F, 0F).r("jaw", 30F, 0F, 0F)
            .r("right_arm", -40F, 0F, 30F).r("left_arm", -35F, 0F, -30F)
            .legs(15F, 10F, 0F, -20F, 15F, 0F);
    static final YellowRobedSquirePose FLINCH_B = FLINCH.with(YellowRobedSquirePose.pose()
            .p("whole", 0F, 0F, 1F).r("body", -8F, 8F, 0F).r("chest", -6F, 10F, 0F)
            .r("head", -8F, 14F, 0F).r("jaw", 12F, 0F, 0F));
    /**
     * Looping 70-tick clip: STAND at ticks 0 and 70 surrounds one pose at 35, so the loop closes
     * on the pose it started with. The only s call in this class is the one on body here.
     */
    static final AnimationDefinition IDLE_CLIP = YellowRobedSquirePose.clip(70, true, 0,
            STAND, 35, YellowRobedSquirePose.pose()
                    .p("whole", 0F, .5F, 0F).r("chest", -2.5F, 0F, 0F).r("head", 4F, 0F, 0F)
                    .r("jaw", 8F, 0F, 0F).r("right_arm", -3F, 0F, 2F).r("left_arm", -3F, 0F, -2F)
                    .s("body", 1.03F, 1F, 1.04F), 70, STAND);
    /**
     * Looping 26-tick cycle with keys at 0, 6, 13, 19 and 26, where the poses at 0 and 26 are
     * identical. Tick 13 swaps the legs triples of tick 0 and flips the signs of body, head and
     * arm values. Ticks 6 and 19 are mirrored passing poses that raise whole by .8. WALK is not in
     * CLIPS, so forAction never returns it.
     */
    static final AnimationDefinition WALK = YellowRobedSquirePose.clip(26, true, 0,
            YellowRobedSquirePose.pose()
                    .legs(-24F, 8F, 4F, 20F, 20F, -8F).r("body", 0F, 5F, 4F)
                    .r("head", 0F, -5F, -3F).r("right_arm", 14F, 0F, 0F)
                    .r("left_arm", -14F, 0F, 0F), 6, YellowRobedSquirePose.pose()
                    .p("whole", 0F, .8F, 0F).legs(-10F, 4F, 0F, 4F, 40F, -12F), 13,
                    YellowRobedSquirePose.pose().legs(20F, 20F, -8F, -24F, 8F, 4F)
                            .r("body", 0F, -5F, -4F).r("head", 0F, 5F, 3F)
                            .r("right_arm", -14F, 0F, 0F).r("left_arm", 14F, 0F, 0F), 19,
                    YellowRobedSquirePose.pose().p("whole", 0F, .8F, 0F)
                            .legs(4F, 40F, -12F, -10F, 4F, 0F), 26,
                    YellowRobedSquirePose.pose().legs(-24F, 8F, 4F, 20F, 20F, -8F)
                            .r("body", 0F, 5F, 4F).r("head", 0F, -5F, -3F)
                            .r("right_arm", 14F, 0F, 0F).r("left_arm", -14F, 0F, 0F));
    /**
     * Indexed by action number. Slot 0 is IDLE_CLIP, and slots 1 to 17 read their length from the
     * same index of YellowRobedSquireEntity.LENGTH. LENGTH therefore needs at least 18 entries, or
     * class initialisation fails with an index error. LENGTH[0] is never read here.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[18];
    static {
        CLIPS[0] = IDLE_CLIP;
        // Three strikes in a row. Right swipe: wind at 9, higher arm at 11, hit at 13,
        // follow-through at 17. Left swipe: from 20 to 27. Overhead: wind at 32, higher at 34, hit
        // at 37, the same pose again at 42. The clip returns to STAND at 50.
        CLIPS[1] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[1], false, 0, STAND, 9, R_WIND, 11,
                R_WIND.with(YellowRobedSquirePose.pose().r("right_arm", -125F, 0F, 38F)), 13, R_HIT,
                17, R_FOLLOW, 20, L_WIND, 23, L_HIT, 27, L_FOLLOW, 32, OVER_WIND, 34,
                OVER_WIND.with(YellowRobedSquirePose.pose().p("whole", 0F, 2F, 2F)
                        .r("chest", -18F, 0F, 0F)), 37, OVER_HIT, 42, OVER_HIT, 50, STAND);
        // Alternates PAW_UP and PAW_BACK at ticks 6, 8, 11 and 13, then ends at 20 on RUN_A, the
        // pose CLIPS[3] starts from.
        CLIPS[2] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[2], false, 0, STAND, 4, LOW, 6, PAW_UP,
                8, PAW_BACK, 11, PAW_UP, 13, PAW_BACK, 17, LOW, 20, RUN_A);
        // Nine keyframes 3 ticks apart that alternate RUN_A and RUN_B, starting and ending on
        // RUN_A.
        CLIPS[3] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[3], false, 0, RUN_A, 3, RUN_B, 6, RUN_A, 9,
                RUN_B, 12, RUN_A, 15, RUN_B, 18, RUN_A, 21, RUN_B, 24, RUN_A);
        // Starts on RUN_B, which CLIPS[3] does not end on. SKID is given at both 4 and 9, head
        // shakes follow at 12, 15 and 18, and STAND comes at 22.
        CLIPS[4] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[4], false, 0, RUN_B, 4, SKID, 9, SKID,
                12, SHAKE_A, 15, SHAKE_B, 18, SHAKE_A.with(YellowRobedSquirePose.pose()
                        .r("head", 0F, 10F, 4F)), 22, STAND);
        // CLIPS[5], [6] and [7] link: [5] ends on LEAN_L, [6] starts on LEAN_L and ends on LEAN_R,
        // and [7] starts on LEAN_R. If one end pose changes, change the matching start pose too,
        // or the body jumps when the clips play one after another.
        CLIPS[5] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[5], false, 0, STAND, 8, LEAN_L, 12,
                LEAN_L.with(YellowRobedSquirePose.pose().p("whole", 1.5F, -2.5F, 1F)), 14,
                LEAN_L_RUN_A, 17, LEAN_L_RUN_B, 20, LEAN_L_RUN_A, 23, LEAN_L_RUN_B, 26, LEAN_L);
        CLIPS[6] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[6], false, 0, LEAN_L, 7, LEAN_R, 10,
                LEAN_R.with(YellowRobedSquirePose.pose().p("whole", -1.5F, -2.5F, 1F)), 12,
                LEAN_R_RUN_A, 15, LEAN_R_RUN_B, 18, LEAN_R_RUN_A, 21, LEAN_R_RUN_B, 24, LEAN_R);
        // Goes from LEAN_R to RECOVER over 6 ticks, then takes 12 more ticks to reach STAND.
        CLIPS[7] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[7], false, 0, LEAN_R, 6, RECOVER, 18, STAND);
        // Right dig from 6 to 14, with FLING_R given at 17 and 21. Left dig from 26 to 31, with
        // FLING_L at 34 and 40. RECOVER comes at 48 and STAND at 56. The variants at 10 and 29
        // lower whole from -5 to -5.5 and raise the claws to 50.
        CLIPS[8] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[8], false, 0, STAND, 6, DIG_R, 10,
                DIG_R.with(YellowRobedSquirePose.pose().r("right_claws", 50F, 0F, 0F)
                        .p("whole", 0F, -5.5F, -.5F)), 14,
                DIG_R.with(YellowRobedSquirePose.pose().r("right_arm", -40F, 0F, 10F)), 17, FLING_R,
                21, FLING_R, 26, DIG_L, 29,
                DIG_L.with(YellowRobedSquirePose.pose().r("left_claws", 50F, 0F, 0F)
                        .p("whole", 0F, -5.5F, -.5F)), 31,
                DIG_L.with(YellowRobedSquirePose.pose().r("left_arm", -40F, 0F, -10F)), 34,
                FLING_L, 40, FLING_L, 48, RECOVER, 56, STAND);
        // Repeats CLIPS[1]'s right swipe 2 ticks earlier (7, 9, 11, 15 instead of 9, 11, 13, 17).
        // Then come FLICK at 18, FLICK_END at 21, a crouched RECOVER at 26, the overhead from 31
        // to 40 and STAND at 56.
        CLIPS[9] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[9], false, 0, STAND, 7, R_WIND, 9,
                R_WIND.with(YellowRobedSquirePose.pose().r("right_arm", -125F, 0F, 38F)), 11, R_HIT,
                15, R_FOLLOW, 18, FLICK, 21, FLICK_END, 26, RECOVER.with(YellowRobedSquirePose.pose()
                        .p("whole", 0F, -1F, 1.5F)), 31, OVER_WIND, 34,
                OVER_WIND.with(YellowRobedSquirePose.pose().p("whole", 0F, 2F, 2F)), 37, OVER_HIT, 40,
                OVER_HIT.with(YellowRobedSquirePose.pose().p("whole", 0F, -3F, -3F)),
                48, RECOVER, 56, STAND);
        // Ends at 26 on a GATHER variant with whole lowered to -5 rather than on STAND. CLIPS[11]
        // then starts from GATHER.
        CLIPS[10] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[10], false, 0, STAND, 6, R_WIND, 9,
                R_HIT, 13, R_FOLLOW, 16, L_WIND, 19, L_HIT, 22, GATHER, 26,
                GATHER.with(YellowRobedSquirePose.pose().p("whole", 0F, -5F, .5F)));
        // AIR is given at both 3 and 10, a wind variant with flatter legs comes at 14, and
        // OVER_HIT at 16, the base of LANDED, which CLIPS[12] starts on.
        CLIPS[11] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[11], false, 0, GATHER, 3, AIR, 10, AIR,
                14, OVER_WIND.with(YellowRobedSquirePose.pose().r("chest", -20F, 0F, 0F)
                        .legs(-20F, 20F, 0F, -15F, 15F, 0F)), 16, OVER_HIT);
        // LANDED dips to a whole of -7 at tick 3, is back at 14, then reaches RECOVER at 22 and
        // STAND at 30.
        CLIPS[12] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[12], false, 0, LANDED, 3, LANDED.with(YellowRobedSquirePose.pose()
                .p("whole", 0F, -7F, -1.5F)), 14, LANDED, 22, RECOVER, 30, STAND);
        // SPEAR_FORM at 6 and SPEAR_AIM at 11. The aim is then pushed further in two steps:
        // right_arm 142 and spear -85 at 21, then 147 and -90 at 23. SPEAR_LOOSE comes at 25 and
        // again at 30, RECOVER at 38 and STAND at 44.
        CLIPS[13] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[13], false, 0, STAND, 6, SPEAR_FORM, 11,
                SPEAR_AIM, 21, SPEAR_AIM.with(YellowRobedSquirePose.pose()
                        .p("whole", 0F, 2F, 1.5F).r("right_arm", 142F, 0F, 0F)
                        .r("spear", -85F, 0F, 0F)), 23, SPEAR_AIM.with(YellowRobedSquirePose.pose()
                                .p("whole", 0F, 2F, 2F).r("right_arm", 147F, 0F, 0F)
                                .r("spear", -90F, 0F, 0F)), 25, SPEAR_LOOSE, 30, SPEAR_LOOSE,
                38, RECOVER, 44, STAND);
        // Same layout as the spear clip: form at 8, high at 13, right_arm -118 at 19 and -125 at
        // 21, SWORD_LOOSE at both 23 and 29, RECOVER at 38 and STAND at 46.
        CLIPS[14] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[14], false, 0, STAND, 8, SWORD_FORM, 13,
                SWORD_HIGH, 19, SWORD_HIGH.with(YellowRobedSquirePose.pose()
                        .r("right_arm", -118F, 0F, 0F).p("whole", 0F, 2F, 1.5F)), 21,
                SWORD_HIGH.with(YellowRobedSquirePose.pose().r("right_arm", -125F, 0F, 0F)
                        .r("chest", -24F, 18F, 0F)), 23, SWORD_LOOSE, 29, SWORD_LOOSE,
                38, RECOVER, 46, STAND);
        // RINGS_COIL leads into each RINGS_SPIN pair, at 10 and again at 21. RINGS_FORM comes at
        // 36 and STAND at 46.
        CLIPS[15] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[15], false, 0, STAND, 6, RINGS_FORM, 10,
                RINGS_COIL, 12, RINGS_SPIN, 18, RINGS_SPIN, 21, RINGS_COIL, 24, RINGS_SPIN,
                30, RINGS_SPIN, 36, RINGS_FORM, 46, STAND);
        // HOP_AIR is given at both 3 and 9, with HOP_CROUCH before and after, and STAND at 14.
        CLIPS[16] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[16], false, 0, HOP_CROUCH, 3, HOP_AIR, 9,
                HOP_AIR, 12, HOP_CROUCH, 14, STAND);
        CLIPS[17] = YellowRobedSquirePose.clip(YellowRobedSquireEntity.LENGTH[17], false, 0, STAND, 4, FLINCH, 13,
                FLINCH_B, 24, STAND);
    }
    /**
     * Callers must handle null. Negative indexes and indexes of 18 or more return null; for
     * example, 18 gives null and 17 gives the flinch clip.
     */
    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
    // Full smoothstepped turn over 6 ticks, starting at tick 12 and again at tick 24.
    static float spin(float age) {
        // Outside both windows, and also at progress exactly 1, the result stays 0. So at age 18
        // or 30 the value drops from just under 2π back to 0, which is the same orientation as a
        // full turn.
        float spin = 0F;
        // The windows run from 12 to 18 and from 24 to 30 and do not overlap, so at most one pass
        // of the loop sets spin.
        for (float startAt : new float[]{ 12F, 24F }) {
            // The ratio is clamped to 0..1. For age 15 and start 12, (15 - 12) / 6 = 0.5. Any age
            // below the start clamps to 0, which the next check skips.
            float progress = Mth.m_14036_((age - startAt) / 6F, 0F, 1F);
            if (progress > 0F && progress < 1F) {
                // Smoothstep, 3p² - 2p³, multiplied by 2π radians. p = 0.5 gives 0.5 · 0.5 · 2 =
                // 0.5, about 3.1416. p = 0.25 gives 0.15625, about 0.98, so the turn starts and
                // ends slowly.
                spin = progress * progress * (3F - 2F * progress) * 6.2831855F;
            }
        }
        return spin;
    }
    private YellowRobedSquireAnimations() {}
}
