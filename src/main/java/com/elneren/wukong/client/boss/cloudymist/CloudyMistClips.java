package com.elneren.wukong.client.boss.cloudymist;

import com.elneren.wukong.boss.cloudymist.CloudyMistEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Procedural keyframe clips for the Cloudy Mist boss.
 *
 * <p>Each clip is built on the {@link #STAND} base from ordered tick/pose pairs by {@link
 * CloudyMistClipKit#build}. Every keyframe passes through {@link #aimStaff} so the staff follows
 * the direction a pose asks for. Keyframe timings follow the action timings in
 * {@link CloudyMistEntity}.
 */
public final class CloudyMistClips {

    /** Default staff direction when a pose sets none. */
    private static final float[] UP = {0f, -1f, -0.02f};

    /** Bone chain from the root down to the right hand, used to aim the staff. */
    private static final CloudyMistClipKit.Bone[] ARM_CHAIN = {
            new CloudyMistClipKit.Bone("whole", 0f, 0f, 0f),
            new CloudyMistClipKit.Bone("body", 0.78f, 0f, 0f),
            new CloudyMistClipKit.Bone("right_arm", -0.85f, 0f, 0.12f),
            new CloudyMistClipKit.Bone("right_forearm", -0.5f, 0f, 0f),
            new CloudyMistClipKit.Bone("right_hand", 0f, 0f, 0f),
    };
    /** Staff bone, offset from the hand. */
    private static final CloudyMistClipKit.Bone STAFF = new CloudyMistClipKit.Bone("staff", 0.57f, 0f, 0f);

    /** Builds a clip on the {@link #STAND} base, aiming the staff in every keyframe. */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // STAND must be initialized before the first call here, because a null base would reach
        // build. It is declared above IDLE_CLIP and the static block, which are the first callers,
        // so keep it there. UP, ARM_CHAIN and STAFF are read by aimStaff during those same calls,
        // so they must also stay above every clip constant.
        return CloudyMistClipKit.build(STAND, CloudyMistClips::aimStaff, ticks, loop, frames);
    }

    /** Keeps an explicit staff rotation; otherwise aims the staff along the pose's direction (or {@link #UP}). */
    private static CloudyMistClipKit.Pose aimStaff(CloudyMistClipKit.Pose pose) {
        // An explicit staff rotation always wins over any direction stored with d("staff"). A pose
        // that sets both is passed through unchanged and its direction is ignored.
        if (pose.rot.containsKey("staff")) {
            // Returning the same pose means the staff keeps exactly the angles the pose gave it.
            // No aiming runs for that keyframe.
            return pose;
        }
        // Only poses that call d("staff") supply a direction, such as STAFF_WIND, GLIDE and
        // CRASHED. Every other keyframe, including the empty pose(), gets UP. The array must hold
        // at least three components.
        float[] d = pose.dir.getOrDefault("staff", UP);
        // aim reads the arm chain from the incoming pose, not from the result being built. The
        // staff entry is first set to zero and then replaced by the aimed rotation, so the result
        // always carries a staff rotation. A pose that has already passed through here would
        // return unchanged at the check above.
        return pose
                .with(CloudyMistClipKit.pose().r("staff", 0f, 0f, 0f))
                .with(rot("staff", CloudyMistClipKit.aim(pose, ARM_CHAIN, STAFF, false, d[0], d[1], d[2])));
    }

    /**
     * Turns a three-component rotation into a single-bone pose so it can be merged with with().
     * Only indices 0 to 2 are read, so a longer array is cut short and a shorter one throws.
     */
    private static CloudyMistClipKit.Pose rot(String bone, float[] r) {
        return CloudyMistClipKit.pose().r(bone, r[0], r[1], r[2]);
    }

    // ==================================================================================
    // Reusable pose vocabulary.
    // ==================================================================================

    /** Relaxed stance — arms loose, head dipped. The rest pose. */
    static final CloudyMistClipKit.Pose STAND = CloudyMistClipKit.pose()
            .r("right_arm", -6f, 0f, 0f).r("left_arm", 4f, 0f, -6f)
            .r("left_forearm", -6f, 0f, 0f).r("head", 2f, 0f, 0f);

    /** Staff overhead, body reared back a touch. */
    static final CloudyMistClipKit.Pose STAFF_HIGH = CloudyMistClipKit.pose()
            .r("body", -10f, 0f, 0f).r("head", -8f, 0f, 0f)
            .r("right_arm", -125f, 0f, 18f).r("right_forearm", 15f, 0f, 0f)
            .r("left_arm", -55f, 0f, -10f).r("left_forearm", -10f, 0f, 0f)
            .r("left_hand", -20f, 0f, 0f);

    /** Beam: staff high, left arm spread, head pitched down. */
    static final CloudyMistClipKit.Pose BEAM = STAFF_HIGH.with(CloudyMistClipKit.pose()
            .r("body", -4f, 0f, 0f).r("head", 16f, 0f, 0f)
            .r("left_arm", -70f, 0f, -20f));

    /** Conjuring hunch: body bent forward, knees bent. */
    static final CloudyMistClipKit.Pose HUNCH = CloudyMistClipKit.pose()
            .p("whole", 0f, -1.2f, 0f)
            .r("body", 22f, 0f, 0f).r("head", 14f, 0f, 0f).r("face2", 8f, 0f, 0f)
            .r("right_arm", -30f, 0f, -14f).r("right_forearm", -40f, 0f, 0f)
            .r("left_arm", -40f, 0f, 18f).r("left_forearm", -70f, 0f, 0f)
            .r("left_hand", -20f, 0f, 0f)
            .both("thigh", -10f, 0f, 0f).both("shin", 14f, 0f, 0f);

    /** Upright conjuring stance between the fire rounds. */
    static final CloudyMistClipKit.Pose UPRIGHT = CloudyMistClipKit.pose()
            .p("whole", 0f, 0.6f, 0f)
            .r("body", -22f, 0f, 0f).r("head", -14f, 0f, 0f).r("face2", -6f, 0f, 0f)
            .r("right_arm", -70f, 0f, 50f).r("right_forearm", -10f, 0f, 0f)
            .r("left_arm", -60f, 0f, -65f).r("left_forearm", -10f, 0f, 0f);

    /** Fire pulses, one per round. */
    static final CloudyMistClipKit.Pose FIRE1 = UPRIGHT.with(CloudyMistClipKit.pose()
            .r("body", -6f, 0f, 0f).r("head", 18f, 0f, 0f));
    /**
     * Derived from UPRIGHT, so it must stay declared below it. Static fields initialize in textual
     * order, and UPRIGHT would otherwise still be null here. It overrides face2 with 16 in place
     * of UPRIGHT's -6.
     */
    static final CloudyMistClipKit.Pose FIRE2 = UPRIGHT.with(CloudyMistClipKit.pose()
            .r("body", -16f, 0f, 0f).r("head", -18f, 0f, 0f).r("face2", 16f, 0f, 0f));
    /**
     * Sets face3 rather than face2, so face2 keeps UPRIGHT's -6 through the third round. Like
     * FIRE2, it must remain below UPRIGHT.
     */
    static final CloudyMistClipKit.Pose FIRE3 = UPRIGHT.with(CloudyMistClipKit.pose()
            .r("body", -30f, 0f, 0f).r("head", -24f, 0f, 0f).r("face3", 22f, 0f, 0f));

    /** Soul-shot poses, one per release. */
    static final CloudyMistClipKit.Pose SHOT1 = CloudyMistClipKit.pose()
            .r("head", 16f, 0f, 0f)
            .r("right_arm", -30f, 0f, 20f)
            .r("left_arm", -40f, 0f, -40f);
    /**
     * Built from an empty pose rather than from SHOT1, so it carries none of SHOT1's values, such
     * as its head pitch of 16. It sets face2, and the third shot switches to face3.
     */
    static final CloudyMistClipKit.Pose SHOT2 = CloudyMistClipKit.pose()
            .r("body", -14f, 0f, 0f).r("head", -14f, 0f, 0f).r("face2", 14f, 0f, 0f)
            .r("right_arm", -40f, 0f, 30f)
            .r("left_arm", -30f, 0f, -50f);
    /**
     * Leans furthest back of the three shots: body -28 against -14 and 0 for the earlier ones, and
     * right-arm roll 45 against 40 and 30.
     */
    static final CloudyMistClipKit.Pose SHOT3 = CloudyMistClipKit.pose()
            .r("body", -28f, 0f, 0f).r("head", -20f, 0f, 0f).r("face3", 20f, 0f, 0f)
            .r("right_arm", -45f, 0f, 40f)
            .r("left_arm", -20f, 0f, -60f);

    /** Gather: both arms spread wide and bent, drawing in. */
    static final CloudyMistClipKit.Pose GATHER = CloudyMistClipKit.pose()
            .r("body", -12f, 0f, 0f).r("head", -14f, 0f, 0f)
            .r("right_arm", -40f, 0f, 70f).r("right_forearm", -30f, 0f, 0f)
            .r("left_arm", -40f, 0f, -75f).r("left_forearm", -30f, 0f, 0f)
            .r("left_hand", -30f, 0f, 0f);

    /** Release: both arms flung wide and upward. */
    static final CloudyMistClipKit.Pose RELEASE = CloudyMistClipKit.pose()
            .p("whole", 0f, 0.8f, 0f)
            .r("body", -20f, 0f, 0f).r("head", -24f, 0f, 0f)
            .r("right_arm", -110f, 0f, 40f).r("right_forearm", 0f, 0f, 0f)
            .r("left_arm", -150f, 0f, -40f).r("left_forearm", 0f, 0f, 0f)
            .r("left_hand", -10f, 0f, 0f);

    /** Spit wind-up: chest puffed, head thrown back. */
    static final CloudyMistClipKit.Pose SPIT_BACK = CloudyMistClipKit.pose()
            .r("body", -18f, 0f, 0f).r("head", -42f, 0f, 0f).r("face2", -10f, 0f, 0f)
            .r("left_arm", -20f, 0f, -30f)
            .r("right_arm", -20f, 0f, 18f);

    /** Spit release: head and torso thrust forward. */
    static final CloudyMistClipKit.Pose SPIT_OUT = CloudyMistClipKit.pose()
            .p("whole", 0f, 0f, -1f)
            .r("body", 14f, 0f, 0f).r("head", 28f, 0f, 0f).r("face2", 10f, 0f, 0f)
            .r("left_arm", -50f, 0f, -20f)
            .r("right_arm", -16f, 0f, 10f);

    /** Sweep windup: staff heaved back across the body, torso coiled, brace low. */
    static final CloudyMistClipKit.Pose STAFF_WIND = CloudyMistClipKit.pose()
            .r("body", 0f, -34f, 0f).r("head", 0f, 26f, 0f)
            .r("right_arm", -50f, 0f, 55f).r("right_forearm", -30f, 0f, 0f)
            .d("staff", -0.8f, -0.25f, 0.55f)
            .r("left_arm", -75f, 30f, 30f).r("left_forearm", -40f, 0f, 0f)
            .both("thigh", -8f, 0f, 4f);

    /** Sweep apex: staff laid across, body unwound past centre so the head trails the motion. */
    static final CloudyMistClipKit.Pose STAFF_SWEPT = CloudyMistClipKit.pose()
            .p("whole", 0f, -0.8f, -1f)
            .r("body", 6f, 36f, 0f).r("head", 0f, -28f, 0f)
            .r("right_arm", -85f, -55f, -15f).r("right_forearm", -10f, 0f, 0f)
            .d("staff", 0.85f, -0.05f, -0.5f)
            .r("left_arm", -40f, 0f, -30f).r("left_forearm", -20f, 0f, 0f);

    /** Back-handed windup: staff dragged around to the far side. */
    static final CloudyMistClipKit.Pose BACK_WIND = CloudyMistClipKit.pose()
            .r("body", 0f, 40f, 0f).r("head", 0f, -30f, 0f)
            .r("right_arm", -75f, -60f, -30f).r("right_forearm", -40f, 0f, 0f)
            .d("staff", 0.8f, -0.3f, 0.5f)
            .r("left_arm", -30f, 0f, -40f).r("left_forearm", -20f, 0f, 0f)
            .both("thigh", -8f, 0f, 4f);

    /** Back-handed swing apex: staff snapped from behind, body thrown fully around. */
    static final CloudyMistClipKit.Pose BACKHANDED = CloudyMistClipKit.pose()
            .p("whole", 0f, -0.8f, -1f)
            .r("body", 6f, -38f, 0f).r("head", 0f, 30f, 0f)
            .r("right_arm", -80f, 40f, 45f).r("right_forearm", -10f, 0f, 0f)
            .d("staff", -0.88f, -0.05f, -0.45f)
            .r("left_arm", -60f, 20f, -10f).r("left_forearm", -30f, 0f, 0f);

    /** Heavy swing beats: staff skyward, then cocked to the side. */
    static final CloudyMistClipKit.Pose HEAVY_UP = CloudyMistClipKit.pose()
            .p("whole", 0f, 0.8f, 0.6f)
            .r("body", -24f, 0f, 0f).r("head", -10f, 0f, 0f)
            .r("right_arm", -160f, 0f, 10f).r("right_forearm", -10f, 0f, 0f)
            .d("staff", -0.3f, -0.6f, 0.75f)
            .r("left_arm", -150f, 0f, -20f).r("left_forearm", -30f, 0f, 0f);
    /**
     * Its body yaw of -46 coils the opposite way to HEAVY_SWEPT's 48, giving the swing a span of
     * about 94 degrees of torso yaw. The 15-tick key in clip 11 pushes the coil to -54 just before
     * the release.
     */
    static final CloudyMistClipKit.Pose HEAVY_WIND = CloudyMistClipKit.pose()
            .p("whole", 0f, 0.4f, 0.8f)
            .r("body", -10f, -46f, 0f).r("head", 0f, 34f, 0f)
            .r("right_arm", -120f, 0f, 60f).r("right_forearm", -20f, 0f, 0f)
            .d("staff", -0.75f, -0.45f, 0.5f)
            .r("left_arm", -110f, 30f, 20f).r("left_forearm", -40f, 0f, 0f)
            .both("thigh", -10f, 0f, 6f);

    /** Heavy sweep apex: torso unwound across, head trailing. */
    static final CloudyMistClipKit.Pose HEAVY_SWEPT = CloudyMistClipKit.pose()
            .p("whole", 0f, -1.6f, -1.6f)
            .r("body", 14f, 48f, 0f).r("head", -10f, -34f, 0f)
            .r("right_arm", -80f, -60f, -20f).r("right_forearm", -6f, 0f, 0f)
            .d("staff", 0.9f, 0.1f, -0.4f)
            .r("left_arm", -50f, 0f, -40f).r("left_forearm", -20f, 0f, 0f)
            .both("thigh", -16f, 0f, 4f).both("shin", 16f, 0f, 0f);

    /** Planting the staff: raised, then set down with the left hand lifted. */
    static final CloudyMistClipKit.Pose PLANT_UP = CloudyMistClipKit.pose()
            .r("body", -12f, 0f, 0f).r("head", -12f, 0f, 0f)
            .r("right_arm", -120f, 0f, 10f).r("right_forearm", -10f, 0f, 0f)
            .r("left_arm", -30f, 0f, -20f);
    /**
     * CHANT is derived from this pose, so it must stay declared above CHANT. Otherwise CHANT's
     * with() would run on a null field during static initialization.
     */
    static final CloudyMistClipKit.Pose PLANTED = CloudyMistClipKit.pose()
            .p("whole", 0f, -0.6f, 0f)
            .r("body", 2f, 0f, 0f).r("head", -6f, 0f, 0f)
            .r("right_arm", -42f, 0f, 14f).r("right_forearm", -20f, 0f, 0f)
            .r("left_arm", -125f, 0f, -25f).r("left_forearm", -35f, 0f, 0f)
            .r("left_hand", -40f, 0f, 0f);
    /** Chant: head lifting, left hand raised higher. */
    static final CloudyMistClipKit.Pose CHANT = PLANTED.with(CloudyMistClipKit.pose()
            .r("head", -16f, 0f, 0f).r("left_arm", -140f, 0f, -30f).r("face2", -8f, 0f, 0f));

    /** Flare: body reared back, left arm flung wide. */
    static final CloudyMistClipKit.Pose FLARE = CloudyMistClipKit.pose()
            .p("whole", 0f, 0.6f, 0f)
            .r("body", -18f, 0f, 0f).r("head", -30f, 0f, 0f)
            .r("right_arm", -42f, 0f, 14f).r("right_forearm", -20f, 0f, 0f)
            .r("left_arm", -90f, 0f, -80f).r("left_forearm", 0f, 0f, 0f);

    /** Hurl windup: left hand raised overhead. */
    static final CloudyMistClipKit.Pose HURL_HOLD = CloudyMistClipKit.pose()
            .r("body", -14f, 0f, 0f).r("head", -10f, 0f, 0f)
            .r("right_arm", -30f, 0f, 22f).r("right_forearm", -10f, 0f, 0f)
            .r("left_arm", -128f, 0f, -24f).r("left_forearm", -28f, 0f, 0f)
            .r("left_hand", -30f, 0f, 0f);
    /** Hurl cock: torso twisted back, arm drawn further behind. */
    static final CloudyMistClipKit.Pose HURL_BACK = HURL_HOLD.with(CloudyMistClipKit.pose()
            .r("body", -22f, -14f, 0f).r("left_arm", -165f, 0f, -18f).r("left_forearm", -20f, 0f, 0f));
    /** Projectile leaves: torso snaps into the throw, arm whipping forward. */
    static final CloudyMistClipKit.Pose HURLED = CloudyMistClipKit.pose()
            .p("whole", 0f, -0.4f, -1.2f)
            .r("body", 12f, 10f, 0f).r("head", 6f, -6f, 0f)
            .r("right_arm", -20f, 0f, 18f).r("right_forearm", -10f, 0f, 0f)
            .r("left_arm", -75f, 0f, -8f).r("left_forearm", -4f, 0f, 0f)
            .r("left_hand", 10f, 0f, 0f);

    /** Deep crouch, knees fully bent. */
    static final CloudyMistClipKit.Pose CROUCH = CloudyMistClipKit.pose()
            .p("whole", 0f, -3.6f, 0.8f)
            .r("body", 18f, 0f, 0f).r("head", -16f, 0f, 0f)
            .both("thigh", -38f, 0f, 4f).both("shin", 56f, 0f, 0f).both("foot", -12f, 0f, 0f)
            .r("right_arm", -10f, 0f, 20f).r("right_forearm", -20f, 0f, 0f)
            .r("left_arm", 10f, 0f, -20f);

    /** Forward glide: body pitched forward, staff arm raised. */
    static final CloudyMistClipKit.Pose GLIDE = CloudyMistClipKit.pose()
            .p("whole", 0f, 2f, 0f)
            .r("body", 44f, 0f, 0f).r("head", -40f, 0f, 0f).r("face2", -10f, 0f, 0f)
            .r("right_arm", -150f, 0f, 10f).r("right_forearm", 0f, 0f, 0f)
            .d("staff", 0f, 0.15f, -1f)
            .r("left_arm", -40f, 0f, -50f).r("left_forearm", -10f, 0f, 0f)
            .both("thigh", 30f, 0f, 6f).both("shin", 30f, 0f, 0f).both("foot", 20f, 0f, 0f);

    /** Crash landing: pitched forward, knees buckled. */
    static final CloudyMistClipKit.Pose CRASHED = CloudyMistClipKit.pose()
            .p("whole", 0f, -5f, -1.4f)
            .r("body", 30f, 0f, 0f).r("head", -24f, 0f, 0f)
            .both("thigh", -60f, 0f, 8f).both("shin", 80f, 0f, 0f).both("foot", -20f, 0f, 0f)
            .r("right_arm", -70f, 0f, 24f).r("right_forearm", -10f, 0f, 0f)
            .d("staff", 0.1f, 0.4f, -0.9f)
            .r("left_arm", -50f, 0f, -30f).r("left_forearm", -10f, 0f, 0f);

    /** Deep collapse: body sunk low, beaten flat. */
    static final CloudyMistClipKit.Pose CRUMPLED = CloudyMistClipKit.pose()
            .p("whole", 0f, -11f, -2f)
            .r("body", 40f, 0f, 0f).r("head", -30f, 0f, 0f)
            .both("thigh", -95f, 0f, 6f).both("shin", 120f, 0f, 0f).both("foot", -30f, 0f, 0f)
            .r("right_arm", -20f, 0f, 20f).r("right_forearm", -20f, 0f, 0f)
            .d("staff", 0.3f, 0.2f, -0.93f)
            .r("left_arm", -30f, 0f, -20f).r("left_forearm", -20f, 0f, 0f);

    /** Cackle: chest rocking, arm cocked, heads flicking side to side. */
    static final CloudyMistClipKit.Pose CACKLE_A = CloudyMistClipKit.pose()
            .r("body", -14f, 0f, 0f).r("head", -22f, 6f, 0f)
            .r("face2", -6f, 12f, 0f).r("face3", 0f, -14f, 0f)
            .r("left_arm", -40f, 20f, -10f).r("left_forearm", -70f, 0f, 0f);
    /**
     * Overrides only body, head, face2 and face3, so the left arm stays cocked as in CACKLE_A.
     * Alternating A and B therefore flicks the heads and rocks the chest without moving the arm.
     * It must remain below CACKLE_A.
     */
    static final CloudyMistClipKit.Pose CACKLE_B = CACKLE_A.with(CloudyMistClipKit.pose()
            .r("body", -8f, 0f, 0f).r("head", -14f, -6f, 0f)
            .r("face2", 0f, -12f, 0f).r("face3", 4f, 14f, 0f));

    /** Taunt: left arm pointing forward. */
    static final CloudyMistClipKit.Pose POINT = CloudyMistClipKit.pose()
            .r("body", -8f, 0f, 0f).r("head", -4f, 0f, 0f)
            .r("left_arm", -90f, 0f, -6f).r("left_forearm", -6f, 0f, 0f)
            .r("left_hand", 10f, 0f, 0f);

    /** Floating pose: lifted, legs tucked, arms loose. */
    static final CloudyMistClipKit.Pose WISP = CloudyMistClipKit.pose()
            .p("whole", 0f, 1.5f, 0f)
            .r("body", -14f, 0f, 0f).r("head", -10f, 0f, 0f)
            .r("right_arm", -40f, 0f, 30f).r("left_arm", -40f, 0f, -40f)
            .both("thigh", -14f, 0f, 4f).both("shin", 26f, 0f, 0f).both("foot", 24f, 0f, 0f);

    /** Low gathering crouch with both arms lowered. */
    static final CloudyMistClipKit.Pose GATHERING = CloudyMistClipKit.pose()
            .p("whole", 0f, -4f, 0f)
            .r("body", 20f, 0f, 0f).r("head", -10f, 0f, 0f)
            .r("right_arm", -30f, 0f, 26f).r("left_arm", -30f, 0f, -26f)
            .both("thigh", -40f, 0f, 4f).both("shin", 60f, 0f, 0f).both("foot", -10f, 0f, 0f);

    // ==================================================================================
    // Clips, indexed by action id (see CloudyMistEntity).
    // ==================================================================================

    private static AnimationDefinition sweepClip() {
        // The frames alternate tick and pose, as in the varargs form of clip. The ticks are boxed
        // Integer values, and each must precede its pose.
        List<Object> frames = new ArrayList<>();
        // Tick 0 is the empty pose, so the clip starts from STAND, with the staff aimed along UP.
        frames.add(0);
        frames.add(CloudyMistClipKit.pose());
        // The staff is fully raised by tick 8. The first sweep's wind-up key at on - 3 must fall
        // after 8 for the ticks to stay ascending, so the earliest SWEEP_ON entry must be at least
        // 12.
        frames.add(8);
        frames.add(STAFF_HIGH);
        // Each sweep adds four keys, at on - 3, on + 1, on + 25 and on + 32. With on = 40 these
        // are 37, 41, 65 and 72. For the ticks to stay ascending, SWEEP_ON must be sorted and each
        // entry must be more than 35 ticks after the previous one.
        for (int i = 0; i < CloudyMistEntity.SWEEP_ON.length; i++) {
            int on = CloudyMistEntity.SWEEP_ON[i];
            // The beam is held for 26 ticks from each onset. This is the window the left-arm tweak
            // at off - 1 closes on.
            int off = on + 26;
            // Lifting the head 3 ticks before onset gives the beam a visible wind-up, since BEAM
            // then snaps it down to 16.
            frames.add(on - 3);
            frames.add(STAFF_HIGH.with(CloudyMistClipKit.pose().r("head", -16f, 0f, 0f)));
            frames.add(on + 1);
            frames.add(BEAM);
            // The one-tick lead lets the left arm ease in before the beam window ends.
            frames.add(off - 1);
            frames.add(BEAM.with(CloudyMistClipKit.pose().r("left_arm", -60f, 0f, -10f)));
            // The staff is lowered 6 ticks after the window, with the head reset to 0. This is the
            // point the next sweep's wind-up starts from.
            frames.add(off + 6);
            frames.add(STAFF_HIGH.with(CloudyMistClipKit.pose().r("head", 0f, 0f, 0f).r("body", -6f, 0f, 0f)));
        }
        // The final key must land after the last sweep's off + 6. That is, LENGTH[5] must exceed
        // the last SWEEP_ON entry plus 32, or the ticks stop ascending.
        frames.add(CloudyMistEntity.LENGTH[5]);
        frames.add(CloudyMistClipKit.pose());
        // The clip length equals the last key's tick, so the clip ends exactly on the return to
        // STAND.
        return clip(CloudyMistEntity.LENGTH[5], false, frames.toArray());
    }

    /** Looping idle weight shift. */
    static final AnimationDefinition IDLE_CLIP = clip(80f, true,
            0, CloudyMistClipKit.pose(),
            20, CloudyMistClipKit.pose().p("whole", 0f, -0.3f, 0f).r("body", 2f, 0f, 0f)
                    .r("head", 4f, -10f, 0f).r("left_hand", -14f, 0f, 0f),
            40, CloudyMistClipKit.pose().r("head", -2f, 4f, 0f).r("face2", 0f, 10f, 0f),
            60, CloudyMistClipKit.pose().p("whole", 0f, -0.3f, 0f).r("body", 2f, 0f, 0f)
                    .r("head", 4f, 12f, 0f).r("face3", 0f, -10f, 0f).r("left_hand", -10f, 0f, 0f),
            80, CloudyMistClipKit.pose());

    /** Looping walk cycle, built without the stand base or staff aiming. */
    public static final AnimationDefinition WALK = CloudyMistClipKit.build(null, 20f, true,
            0, CloudyMistClipKit.pose().r("right_thigh", -18f, 0f, 0f).r("right_shin", 6f, 0f, 0f)
                    .r("left_thigh", 14f, 0f, 0f).r("left_shin", 24f, 0f, 0f)
                    .r("left_arm", 10f, 0f, 0f).r("body", 0f, 4f, 0f).r("head", 0f, -3f, 0f),   // R ahead, dip
            5, CloudyMistClipKit.pose().p("whole", 0f, 0.5f, 0f)
                    .r("left_thigh", -4f, 0f, 0f).r("left_shin", 34f, 0f, 0f),                  // L plants, rise
            10, CloudyMistClipKit.pose().r("left_thigh", -18f, 0f, 0f).r("left_shin", 6f, 0f, 0f)
                    .r("right_thigh", 14f, 0f, 0f).r("right_shin", 24f, 0f, 0f)
                    .r("left_arm", -10f, 0f, 0f).r("body", 0f, -4f, 0f).r("head", 0f, 3f, 0f),  // L ahead, dip
            15, CloudyMistClipKit.pose().p("whole", 0f, 0.5f, 0f)
                    .r("right_thigh", -4f, 0f, 0f).r("right_shin", 34f, 0f, 0f),                // R plants, rise
            20, CloudyMistClipKit.pose().r("right_thigh", -18f, 0f, 0f).r("right_shin", 6f, 0f, 0f)
                    .r("left_thigh", 14f, 0f, 0f).r("left_shin", 24f, 0f, 0f)
                    .r("left_arm", 10f, 0f, 0f).r("body", 0f, 4f, 0f).r("head", 0f, -3f, 0f));

    /**
     * Returns null for any id outside 0 to 20, so callers must handle a missing clip. The id
     * ranges are kept in step with the actions in CloudyMistEntity.
     */
    public static AnimationDefinition clip(int action) {
        // Every slot from 0 to 20 is filled in the static block, so null only ever comes from an
        // out-of-range id.
        return (action >= 0 && action < CLIPS.length) ? CLIPS[action] : null;
    }

    /**
     * Must be declared above the static block that fills it. Referring to it from that block
     * before its declaration is an illegal forward reference. The size of 21 sets the highest
     * valid action id at 20.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[21];

    static {
        // IDLE_CLIP is declared above this block, so it is already built here. This is the only
        // clip besides 4 that loops.
        CLIPS[0] = IDLE_CLIP;

        // Taunt point, then cackle with head flicks.
        CLIPS[1] = clip(CloudyMistEntity.LENGTH[1], false,
                0, CloudyMistClipKit.pose(),
                4, POINT,                                   // taunt point
                24, POINT.with(CloudyMistClipKit.pose().r("head", 4f, -6f, 0f)),
                36, CACKLE_A,
                44, CACKLE_B,
                52, CACKLE_A,
                60, CloudyMistClipKit.pose());

        // The last key is fixed at tick 16 rather than at LENGTH[2], so the clip returns to STAND
        // by tick 16 whatever LENGTH[2] is.
        CLIPS[2] = clip(CloudyMistEntity.LENGTH[2], false,
                0, GATHERING,
                8, WISP,
                16, CloudyMistClipKit.pose());

        // Rise into the floating pose, arms spreading.
        CLIPS[3] = clip(CloudyMistEntity.LENGTH[3], false,
                0, CloudyMistClipKit.pose(),
                6, WISP,
                16, WISP.with(CloudyMistClipKit.pose()
                        .p("whole", 0f, 3f, 0f).r("right_arm", -60f, 0f, 50f).r("left_arm", -60f, 0f, -60f)));

        // Held floating pose, looped.
        CLIPS[4] = clip(20f, true,
                0, WISP,
                20, WISP);

        // Staff raised, then a beam for each sweep window.
        CLIPS[5] = sweepClip();

        // Conjure hunch, then three fire rounds between brief upright pauses.
        CLIPS[6] = clip(CloudyMistEntity.LENGTH[6], false,
                0, CloudyMistClipKit.pose(),
                6, HUNCH,
                16, HUNCH.with(CloudyMistClipKit.pose().p("whole", 0f, -1.8f, 0f).r("body", 26f, 0f, 0f)),
                20, UPRIGHT,
                CloudyMistEntity.THREE_FIRE[0] - 3, UPRIGHT.with(CloudyMistClipKit.pose().r("head", -6f, 0f, 0f)),
                CloudyMistEntity.THREE_FIRE[0], FIRE1,      // release 1
                CloudyMistEntity.THREE_FIRE[0] + 6, FIRE1,
                CloudyMistEntity.THREE_FIRE[1] - 2, UPRIGHT,
                CloudyMistEntity.THREE_FIRE[1], FIRE2,      // release 2
                CloudyMistEntity.THREE_FIRE[1] + 6, FIRE2,
                CloudyMistEntity.THREE_FIRE[2] - 2, UPRIGHT,
                CloudyMistEntity.THREE_FIRE[2], FIRE3,      // release 3
                CloudyMistEntity.THREE_FIRE[2] + 8, FIRE3,
                CloudyMistEntity.LENGTH[6], CloudyMistClipKit.pose());

        // Three soul shots, one pose per release.
        CLIPS[7] = clip(CloudyMistEntity.LENGTH[7], false,
                0, CloudyMistClipKit.pose(),
                4, CACKLE_A,
                CloudyMistEntity.COUNT_FIRE[0] - 3, SHOT1.with(CloudyMistClipKit.pose().r("head", -10f, 0f, 0f)),
                CloudyMistEntity.COUNT_FIRE[0], SHOT1,
                CloudyMistEntity.COUNT_FIRE[1] - 2, SHOT1,
                CloudyMistEntity.COUNT_FIRE[1], SHOT2,
                CloudyMistEntity.COUNT_FIRE[2] - 2, SHOT2,
                CloudyMistEntity.COUNT_FIRE[2], SHOT3,
                CloudyMistEntity.COUNT_FIRE[2] + 8, SHOT3,
                CloudyMistEntity.LENGTH[7], CloudyMistClipKit.pose());

        // Drawing hands in, snap wide on release, hold the burst, recover.
        CLIPS[8] = clip(CloudyMistEntity.LENGTH[8], false,
                0, CloudyMistClipKit.pose(),
                8, GATHER,
                16, GATHER.with(CloudyMistClipKit.pose().p("whole", 0f, 0.6f, 0f)
                        .r("left_hand", -50f, 0f, 0f)),      // fist rolls closed
                24, GATHER.with(CloudyMistClipKit.pose().p("whole", 0f, -0.6f, 0f).r("body", -4f, 0f, 0f)), // crush-snap
                27, RELEASE,                                 // the burst blows outward + upward
                36, RELEASE.with(CloudyMistClipKit.pose().r("left_arm", -140f, 0f, -50f)),
                CloudyMistEntity.LENGTH[8] - 10, STAFF_HIGH.with(CloudyMistClipKit.pose()
                        .r("right_arm", -40f, 0f, 10f).r("left_arm", -20f, 0f, -10f)),
                CloudyMistEntity.LENGTH[8], CloudyMistClipKit.pose());

        // Spit: chest inflates back, head slams back, spat forward, then a recoil.
        CLIPS[9] = clip(CloudyMistEntity.LENGTH[9], false,
                0, CloudyMistClipKit.pose(),
                6, SPIT_BACK,
                14, SPIT_BACK.with(CloudyMistClipKit.pose().r("head", -50f, 0f, 0f)),   // hold the heave
                17, SPIT_OUT,                                 // lurch forward
                24, SPIT_OUT.with(CloudyMistClipKit.pose().r("head", 18f, 0f, 0f)),   // grimace recoil
                CloudyMistEntity.LENGTH[9], CloudyMistClipKit.pose());

        // Sweep across, then a back-handed swing from the far side.
        CLIPS[10] = clip(CloudyMistEntity.LENGTH[10], false,
                0, CloudyMistClipKit.pose(),
                9, STAFF_WIND,                            // coil
                12, STAFF_SWEPT.with(CloudyMistClipKit.pose().r("body", 4f, 10f, 0f)),   // whip starts
                15, STAFF_SWEPT,                          // cross the body
                19, STAFF_SWEPT.with(CloudyMistClipKit.pose().r("body", 6f, 44f, 0f)),   // overswing
                24, BACK_WIND,                            // rotate-through to the far side
                28, BACK_WIND.with(CloudyMistClipKit.pose().r("body", 0f, 48f, 0f)),
                31, BACKHANDED,                       // slam home down the far side
                40, BACKHANDED,
                CloudyMistEntity.LENGTH[10], CloudyMistClipKit.pose());

        // Heavy swing: staff skyward, cocked, swept across.
        CLIPS[11] = clip(CloudyMistEntity.LENGTH[11], false,
                0, CloudyMistClipKit.pose(),
                6, HEAVY_UP,
                12, HEAVY_WIND,
                15, HEAVY_WIND.with(CloudyMistClipKit.pose().r("body", -10f, -54f, 0f)),
                17, HEAVY_SWEPT,
                28, HEAVY_SWEPT.with(CloudyMistClipKit.pose().r("head", -16f, -30f, 0f)),
                CloudyMistEntity.LENGTH[11], CloudyMistClipKit.pose());

        // Plant the staff and chant, head lifting further.
        CLIPS[12] = clip(CloudyMistEntity.LENGTH[12], false,
                0, CloudyMistClipKit.pose(),
                7, PLANT_UP,
                10, PLANTED,
                16, CHANT,
                30, CHANT.with(CloudyMistClipKit.pose().r("body", -4f, 0f, 0f).r("head", -22f, 0f, 0f)),
                38, CHANT.with(CloudyMistClipKit.pose().r("head", -26f, 0f, 0f)
                        .r("left_arm", -150f, 0f, -34f)),
                CloudyMistEntity.LENGTH[12], CHANT.with(CloudyMistClipKit.pose()
                        .r("head", -28f, 0f, 0f)));

        // Flare straight out of the chant.
        CLIPS[13] = clip(CloudyMistEntity.LENGTH[13], false,
                0, CHANT,
                2, FLARE,
                CloudyMistEntity.LENGTH[13], FLARE);

        // Hurl windup, ending cocked back.
        CLIPS[14] = clip(CloudyMistEntity.LENGTH[14], false,
                0, FLARE.with(CloudyMistClipKit.pose().r("left_arm", -100f, 0f, -40f)),
                6, HURL_HOLD,
                14, HURL_HOLD.with(CloudyMistClipKit.pose().r("head", -16f, 0f, 0f).r("left_hand", -40f, 0f, 0f)),
                CloudyMistEntity.LENGTH[14], HURL_BACK);

        // Hurl release.
        CLIPS[15] = clip(CloudyMistEntity.LENGTH[15], false,
                0, HURL_BACK,
                3, HURL_BACK.with(CloudyMistClipKit.pose().r("left_arm", -170f, 0f, -16f)),
                5, HURLED,                                        // release
                10, HURLED,
                CloudyMistEntity.LENGTH[15], CloudyMistClipKit.pose());

        // Sink into a crouch at the end of the clip.
        CLIPS[16] = clip(CloudyMistEntity.LENGTH[16], false,
                0, CloudyMistClipKit.pose(),
                CloudyMistEntity.LENGTH[16] - 2, CROUCH,
                CloudyMistEntity.LENGTH[16], CROUCH.with(CloudyMistClipKit.pose().p("whole", 0f, -4.2f, 1f)));

        // Spring from the crouch into a glide, ending in a crash.
        CLIPS[17] = clip(CloudyMistEntity.LENGTH[17], false,
                0, CROUCH,
                4, GLIDE,
                CloudyMistEntity.LENGTH[17] - 2, GLIDE.with(CloudyMistClipKit.pose().r("body", 34f, 0f, 0f)),
                CloudyMistEntity.LENGTH[17], CRASHED);

        // Hold the crash, then recover.
        CLIPS[18] = clip(CloudyMistEntity.LENGTH[18], false,
                0, CRASHED,
                7, CRASHED,
                CloudyMistEntity.LENGTH[18], CloudyMistClipKit.pose());

        // Collapse, lie crumpled, gather up and stand.
        CLIPS[19] = clip(CloudyMistEntity.LENGTH[19], false,
                0, CloudyMistClipKit.pose().r("body", -20f, 0f, 0f).r("head", -30f, 0f, 0f),
                7, CRUMPLED,
                30, CRUMPLED.with(CloudyMistClipKit.pose().r("head", -40f, 0f, 0f)),
                38, GATHERING,
                CloudyMistEntity.LENGTH[19], CloudyMistClipKit.pose());

        // Extended cackle.
        CLIPS[20] = clip(CloudyMistEntity.LENGTH[20], false,
                0, CloudyMistClipKit.pose(),
                5, CACKLE_A,
                10, CACKLE_B,
                15, CACKLE_A,
                20, CACKLE_B,
                26, CACKLE_A,
                CloudyMistEntity.LENGTH[20], CloudyMistClipKit.pose());
    }

    /**
     * The class holds only static clips and poses, so it cannot be instantiated.
     */
    private CloudyMistClips() {
    }
}
