/*
 * Builds keyframed animations for Azure Dome's actions and selects one by action number. Named
 * poses are put together from per-part rotations and offsets, some by layering one pose onto
 * another with with() or by mirroring. The varargs clip turns alternating key and pose pairs into
 * an AnimationDefinition laid over STAND. clip(int) then maps each action number either to one of
 * these clips or to a Heavenly Kings monkey clip. All poses and clips are built once, by static
 * initialisers that run in declaration order.
 */
package com.elneren.wukong.client.spell.azuredome;

import static com.elneren.wukong.client.boss.heavenlykings.HeavenlyKingsPoses.pose;

import com.elneren.wukong.client.boss.heavenlykings.HeavenlyKingsMonkeyClips;
import com.elneren.wukong.client.boss.heavenlykings.HeavenlyKingsPoses;
import com.elneren.wukong.client.boss.heavenlykings.HeavenlyKingsPoses.Pose;
import com.elneren.wukong.spell.form.azuredome.AzureDome;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Azure Dome's animations, built with the Heavenly Kings pose kit on top of
 * STAND; the remaining actions reuse the monkey's clips. Frame keys are ticks.
 */
public final class AzureDomeClips {

    /**
     * Frames alternate an int key and a Pose, as in clip(8.0f, 0, pose(), 4, GATHER, ...). Static
     * fields initialise in textual order and this method reads STAND, so every AnimationDefinition
     * constant must stay below STAND and below the poses it uses. Moving one above them would pass
     * null.
     */
    static AnimationDefinition clip(float length, Object... frames) {
        return HeavenlyKingsPoses.clip(STAND, length, false, frames);
    }

    private AzureDomeClips() {}

    // Base pose every clip is laid over.
    static final Pose STAND = pose()
            .both("arm", 0.0f, 0.0f, 4.0f).both("forearm", -4.0f, 0.0f, 0.0f);

    // Wide-legged stance, mixed into other poses.
    static final Pose WIDE = pose()
            .p("whole", 0.0f, -1.4f, 0.0f).both("thigh", -14.0f, 0.0f, 18.0f)
            .both("shin", 22.0f, 0.0f, -6.0f).both("foot", -6.0f, 0.0f, -10.0f);

    // Weight drops into a crouch.
    static final Pose CROUCH = pose()
            .p("whole", 0.0f, -2.4f, 0.4f).r("body", 10.0f, 0.0f, 0.0f).r("chest", 6.0f, 0.0f, 0.0f)
            .r("head", -14.0f, 0.0f, 0.0f).both("thigh", -26.0f, 0.0f, 4.0f).both("shin", 36.0f, 0.0f, 0.0f)
            .both("foot", -10.0f, 0.0f, 0.0f).both("arm", -8.0f, 0.0f, 6.0f);

    // Deepest crouch.
    static final Pose DEEP = pose()
            .p("whole", 0.0f, -5.0f, 1.0f).r("body", 18.0f, 0.0f, 0.0f).r("chest", 10.0f, 0.0f, 0.0f)
            .r("head", -26.0f, 0.0f, 0.0f).both("thigh", -56.0f, 6.0f, 8.0f).both("shin", 78.0f, 0.0f, 0.0f)
            .both("foot", -22.0f, 0.0f, 0.0f).both("arm", 42.0f, 0.0f, 14.0f).both("forearm", -10.0f, 0.0f, 0.0f);

    // ===== combat poses =====

    static final Pose ARMS_UP = pose()
            .p("whole", 0.0f, 0.8f, 0.4f).r("body", -8.0f, 0.0f, 0.0f).r("chest", -16.0f, 0.0f, 0.0f)
            .r("head", 12.0f, 0.0f, 0.0f).both("arm", -162.0f, 0.0f, -14.0f).both("forearm", -30.0f, 0.0f, 0.0f)
            .both("fingers", 60.0f, 0.0f, 0.0f);

    /**
     * Used twice: as the first key of POUND, and as the base of HAMMER_DOWN.
     */
    static final Pose SLAM_DOWN = pose()
            .p("whole", 0.0f, -3.6f, -1.4f).r("body", 26.0f, 0.0f, 0.0f).r("chest", 22.0f, 0.0f, 0.0f)
            .r("head", -36.0f, 0.0f, 0.0f).both("arm", -58.0f, 0.0f, -4.0f).both("forearm", -6.0f, 0.0f, 0.0f)
            .both("fingers", 60.0f, 0.0f, 0.0f).both("thigh", -44.0f, 0.0f, 10.0f).both("shin", 58.0f, 0.0f, 0.0f)
            .both("foot", -14.0f, 0.0f, 0.0f);

    /**
     * WIDE is mixed in so the legs spread while the jaw opens. ABSORB ends on this pose.
     */
    static final Pose ROAR = pose()
            .p("whole", 0.0f, 0.6f, 0.8f).r("body", -8.0f, 0.0f, 0.0f).r("chest", -18.0f, 0.0f, 0.0f)
            .r("head", -26.0f, 0.0f, 0.0f).r("jaw", 36.0f, 0.0f, 0.0f).both("arm", 22.0f, 0.0f, 46.0f)
            .both("forearm", -34.0f, 0.0f, 0.0f).both("fingers", 50.0f, 0.0f, 0.0f).with(WIDE);

    /**
     * DEFLECT holds this pose unchanged from key 2 to key 6.
     */
    static final Pose GUARD = pose()
            .p("whole", 0.0f, -2.0f, 0.4f).r("body", 8.0f, 0.0f, 0.0f).r("chest", 4.0f, 0.0f, 0.0f)
            .r("head", 6.0f, 0.0f, 0.0f).both("arm", -100.0f, 26.0f, 36.0f).both("forearm", -62.0f, 0.0f, 0.0f)
            .both("fingers", 60.0f, 0.0f, 0.0f).with(WIDE);

    // Twisted reach to the right; HOOK_L is its mirror image.
    static final Pose HOOK_R = pose()
            .p("whole", 0.0f, -1.0f, -1.2f).r("body", 10.0f, -34.0f, 0.0f).r("chest", 8.0f, -24.0f, 0.0f)
            .r("head", -10.0f, 34.0f, 0.0f).r("right_arm", -88.0f, 40.0f, -30.0f)
            .r("right_forearm", -50.0f, 0.0f, 0.0f).r("right_fingers", 70.0f, 0.0f, 0.0f)
            .r("left_arm", 26.0f, 0.0f, -20.0f).r("left_forearm", -40.0f, 0.0f, 0.0f).with(WIDE);
    /**
     * Derived from HOOK_R when the class loads, so edits to HOOK_R carry over here. HAMMER opens
     * on this pose.
     */
    static final Pose HOOK_L = HOOK_R.mirrored();

    /**
     * The overlay sets whole, arm and forearm again. ARMS_UP's body, chest, head and fingers
     * settings are untouched by it.
     */
    static final Pose HAMMER_UP = ARMS_UP.with(pose().p("whole", 0.0f, 1.2f, 0.8f)
            .both("arm", -170.0f, 20.0f, -4.0f).both("forearm", -50.0f, 0.0f, 0.0f));
    /**
     * The overlay changes only whole, arm and forearm. SLAM_DOWN's bent thighs, shins and feet
     * stay as they are.
     */
    static final Pose HAMMER_DOWN = SLAM_DOWN.with(pose()
            .p("whole", 0.0f, -2.6f, -1.8f).both("arm", -70.0f, 16.0f, 0.0f).both("forearm", -10.0f, 0.0f, 0.0f));

    // Built on DEEP so the legs stay tucked.
    static final Pose GATHER = DEEP.with(pose()
            .both("fingers", 70.0f, 0.0f, 0.0f).both("arm", 30.0f, 0.0f, 22.0f)
            .both("forearm", -30.0f, 0.0f, 0.0f).r("head", -18.0f, 0.0f, 0.0f));

    // Airborne frame of the hop back; the clip crouches before and after it.
    static final Pose HOP_BACK = pose()
            .p("whole", 0.0f, 1.0f, 2.4f).r("body", -12.0f, 0.0f, 0.0f).r("chest", -8.0f, 0.0f, 0.0f)
            .r("head", 10.0f, 0.0f, 0.0f).both("thigh", -46.0f, 0.0f, 8.0f).both("shin", 60.0f, 0.0f, 0.0f)
            .both("foot", 12.0f, 0.0f, 0.0f).both("arm", -36.0f, 0.0f, 18.0f).both("forearm", -24.0f, 0.0f, 0.0f);
    /**
     * Airborne frame of SIDE, which uses the same key layout as BACK.
     */
    static final Pose HOP_SIDE = pose()
            .p("whole", 0.0f, 0.8f, 0.0f).r("body", 6.0f, 0.0f, 14.0f).r("chest", 4.0f, 0.0f, 6.0f)
            .r("head", -6.0f, 0.0f, -12.0f).both("thigh", -40.0f, 0.0f, 20.0f).both("shin", 56.0f, 0.0f, 0.0f)
            .both("arm", -20.0f, 0.0f, 50.0f).both("forearm", -20.0f, 0.0f, 0.0f);

    // ===== cloud =====

    static final Pose SEAL = pose()
            .p("whole", 0.0f, -0.6f, 0.0f).r("head", 12.0f, 0.0f, 0.0f).r("chest", 4.0f, 0.0f, 0.0f)
            .r("right_arm", -112.0f, -34.0f, 14.0f).r("right_forearm", -72.0f, 0.0f, 0.0f)
            .r("right_fingers", 0.0f, 0.0f, 0.0f).r("left_arm", 14.0f, 0.0f, -16.0f)
            .r("left_forearm", -60.0f, 0.0f, 0.0f).r("left_fingers", 70.0f, 0.0f, 0.0f);

    // Arms flung wide.
    static final Pose FLING = pose()
            .p("whole", 0.0f, 0.4f, 0.4f).r("chest", -12.0f, 0.0f, 0.0f).r("head", -14.0f, 0.0f, 0.0f)
            .both("arm", -24.0f, 0.0f, 72.0f).both("forearm", -12.0f, 0.0f, 0.0f).with(WIDE);

    // ===== pluck, then blow =====

    // Right hand reaches up beside the head.
    static final Pose PLUCK_AT = pose()
            .r("head", 6.0f, -28.0f, 0.0f).r("chest", 4.0f, -10.0f, 0.0f)
            .r("right_arm", -72.0f, -52.0f, -8.0f).r("right_forearm", -92.0f, 0.0f, 0.0f)
            .r("right_fingers", 40.0f, 0.0f, 0.0f);
    /**
     * Changes only the right arm and forearm. The head turn, chest twist and curled right fingers
     * stay as in PLUCK_AT.
     */
    static final Pose PLUCK_OFF = PLUCK_AT.with(pose()
            .r("right_arm", -84.0f, -16.0f, 18.0f).r("right_forearm", -66.0f, 0.0f, 0.0f));

    /**
     * Windup before BLOW; the right forearm is folded tighter than in PLUCK_AT.
     */
    static final Pose BLOW_PREP = pose()
            .r("head", 8.0f, 0.0f, 0.0f).r("chest", 10.0f, 0.0f, 0.0f)
            .r("right_arm", -118.0f, -26.0f, 6.0f).r("right_forearm", -98.0f, 0.0f, 0.0f)
            .r("right_fingers", 40.0f, 0.0f, 0.0f);
    /**
     * Opens the jaw and straightens the right fingers to 0 while the right arm swings outward.
     */
    static final Pose BLOW = pose()
            .p("whole", 0.0f, 0.0f, -0.6f).r("head", -6.0f, 0.0f, 0.0f).r("jaw", 24.0f, 0.0f, 0.0f)
            .r("chest", -10.0f, 0.0f, 0.0f).r("right_arm", -96.0f, 12.0f, 24.0f)
            .r("right_forearm", -18.0f, 0.0f, 0.0f).r("right_fingers", 0.0f, 0.0f, 0.0f);

    // ===== absorb =====

    // Arms open, then drawn in; the clip ends on ROAR.
    static final Pose OPEN = pose()
            .p("whole", 0.0f, 0.4f, 0.0f).r("chest", -12.0f, 0.0f, 0.0f).r("head", -14.0f, 0.0f, 0.0f)
            .both("arm", -62.0f, 0.0f, 52.0f).both("forearm", -20.0f, 0.0f, 0.0f)
            .both("fingers", 20.0f, 0.0f, 0.0f).with(WIDE);
    /**
     * Middle frame of ABSORB, between OPEN at key 4 and ROAR at key 12.
     */
    static final Pose DRAW = pose()
            .p("whole", 0.0f, -0.8f, 0.4f).r("chest", 10.0f, 0.0f, 0.0f).r("head", 8.0f, 0.0f, 0.0f)
            .both("arm", -52.0f, 40.0f, 24.0f).both("forearm", -92.0f, 0.0f, 0.0f)
            .both("fingers", 70.0f, 0.0f, 0.0f).with(WIDE);

    // ===== clips =====

    static final AnimationDefinition HAMMER = clip(AzureDome.length(6),
            0, HOOK_L, 3, HAMMER_UP,
            6, HAMMER_UP.with(pose().p("whole", 0.0f, 1.8f, 1.2f)), 9, HAMMER_DOWN,
            14, HAMMER_DOWN, 18, pose());
    /**
     * Unlike the other clips, its length is the literal 8.0f and not AzureDome.length(7). It
     * reaches GATHER at key 4 and holds it through key 8.
     */
    static final AnimationDefinition GATHERING = clip(8.0f, 0, pose(), 4, GATHER, 8, GATHER);
    /**
     * Same outline as HAMMER, but it starts from an empty pose() rather than HOOK_L. Its peak
     * lifts whole by 1.4 and 1.0 rather than 1.8 and 1.2, and it settles at key 16 rather than 18.
     */
    static final AnimationDefinition SWITCH = clip(AzureDome.length(23),
            0, pose(), 3, HAMMER_UP, 6, HAMMER_UP.with(pose().p("whole", 0.0f, 1.4f, 1.0f)),
            8, HAMMER_DOWN, 12, HAMMER_DOWN, 16, pose());
    /**
     * Opens already slammed down, rises, slams again, holds it, then crouches before returning at
     * key 18.
     */
    static final AnimationDefinition POUND = clip(AzureDome.length(10),
            0, SLAM_DOWN, 3, HAMMER_UP.with(pose().p("whole", 0.0f, -0.4f, 0.4f)),
            6, HAMMER_DOWN, 10, HAMMER_DOWN, 14, CROUCH, 18, pose());
    /**
     * Crouch, hop, crouch: keys 2 and 9 share CROUCH around the airborne HOP_BACK at key 5.
     */
    static final AnimationDefinition BACK = clip(AzureDome.length(12),
            0, pose(), 2, CROUCH, 5, HOP_BACK, 9, CROUCH, 12, pose());
    /**
     * Keys are identical to BACK, but the pose is HOP_SIDE and the length comes from action 22.
     */
    static final AnimationDefinition SIDE = clip(AzureDome.length(22),
            0, pose(), 2, CROUCH, 5, HOP_SIDE, 9, CROUCH, 12, pose());
    /**
     * Key 7 is SEAL with its head setting raised from 12 to 18, so the head keeps tilting before
     * FLING at key 9.
     */
    static final AnimationDefinition CLOUD = clip(AzureDome.length(16),
            0, pose(), 4, SEAL, 7, SEAL.with(pose().r("head", 18.0f, 0.0f, 0.0f)),
            9, FLING, 14, pose());
    /**
     * Pluck at keys 4 and 6, a windup at key 9, then BLOW held from key 12 to key 16.
     */
    static final AnimationDefinition PLUCK = clip(AzureDome.length(17),
            0, pose(), 4, PLUCK_AT, 6, PLUCK_OFF, 9, BLOW_PREP, 12, BLOW,
            16, BLOW, 20, pose());
    static final AnimationDefinition ABSORB = clip(AzureDome.length(18),
            0, pose(), 4, OPEN, 8, DRAW, 12, ROAR, 16, pose());
    /**
     * Guard is raised by key 2, held to key 6, and released by key 10.
     */
    static final AnimationDefinition DEFLECT = clip(AzureDome.length(20),
            0, pose(), 2, GUARD, 6, GUARD, 10, pose());

    /**
     * Each locally built clip is returned for the same action number whose AzureDome.length it was
     * built with: 6 gives HAMMER and 23 gives SWITCH, for example. Any number outside 1 to 23,
     * including zero and negatives, falls to the monkey's clip 0.
     */
    public static AnimationDefinition clip(int action) {
        return switch (action) {
            // actions without a clip of their own reuse the monkey's
            case 1 -> HeavenlyKingsMonkeyClips.clip(1);
            // For actions 2 to 5, 2 + (action - 2) is the action itself; for example, 4 gives 2 +
            // 2 = 4, so the monkey clip of the same number is returned.
            case 2, 3, 4, 5 ->
                    HeavenlyKingsMonkeyClips.clip(2 + (action - 2));
            case 6 -> HAMMER;
            case 7 -> GATHERING;
            case 8 -> HeavenlyKingsMonkeyClips.clip(8);
            case 9 -> HeavenlyKingsMonkeyClips.clip(9);
            case 10 -> POUND;
            case 11 -> HeavenlyKingsMonkeyClips.clip(11);
            case 12 -> BACK;
            // From here the monkey numbers no longer match: 13 gives 12, 14 gives 13 and 15 gives
            // 10.
            case 13 -> HeavenlyKingsMonkeyClips.clip(12);
            case 14 -> HeavenlyKingsMonkeyClips.clip(13);
            case 15 -> HeavenlyKingsMonkeyClips.clip(10);
            case 16 -> CLOUD;
            case 17 -> PLUCK;
            case 18 -> ABSORB;
            // Action 19 goes to monkey clip 101.
            case 19 -> HeavenlyKingsMonkeyClips.clip(101);
            case 20 -> DEFLECT;
            // Action 21 goes to monkey clip 17.
            case 21 -> HeavenlyKingsMonkeyClips.clip(17);
            case 22 -> SIDE;
            case 23 -> SWITCH;
            default -> HeavenlyKingsMonkeyClips.clip(0);
        };
    }
}
