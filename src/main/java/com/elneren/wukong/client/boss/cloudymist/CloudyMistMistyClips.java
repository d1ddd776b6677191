/*
 * Builds the keyframed animations for the Cloudy Mist boss model, one per action number. Named key
 * poses are declared first, and some are derived from others with `with`. Each clip then lists
 * alternating tick and pose pairs, and many of those ticks come from the entity's own `LENGTH` and
 * hit-tick tables, so the motion lines up with the server-side hits. `clip` passes every clip to
 * `build` with `STAND` as its base and `aimBundle` as a pose step. The static block fills an
 * 18-slot table, and `clip(int)` looks an action up in it. Static fields initialise in the order
 * they appear, so every pose must be declared before the first clip that uses it.
 */
package com.elneren.wukong.client.boss.cloudymist;

import com.elneren.wukong.boss.cloudymist.CloudyMistMistyEntity;

import net.minecraft.client.animation.AnimationDefinition;

// ============================== 绮雾姬 · 招式资源 ==============================
//
//   以 `whole` 为根（根位移挂在这里）。
//   手臂链：whole→body→torso→肩→肘→手——`aimBundle` 沿这条链反解令 bundle 直指模型系向量。
//
public final class CloudyMistMistyClips {
    /**
     * Holds only static data and helpers, so it is never instantiated.
     */
    private CloudyMistMistyClips() {
    }

    /** 未指定方向时 bundle 的默认局部朝向。 */
    private static final float[] ACROSS = { 1f, 0.08f, 0f };
    /**
     * Joints run from the root out to the hand, and the aim and toModel calls walk the array in
     * that order. Index 3 is `right_arm`, which is what the literal 3 in aimBundle refers to, so
     * inserting or reordering bones changes its meaning.
     */
    private static final CloudyMistClipKit.Bone[] ARM_CHAIN = {
        new CloudyMistClipKit.Bone("whole", 0, 0, 0),
        new CloudyMistClipKit.Bone("body", 0, 0, 0),
        new CloudyMistClipKit.Bone("torso", 0.95f, 0, 0),
        new CloudyMistClipKit.Bone("right_arm", -0.95f, 0, 0.2f),
        new CloudyMistClipKit.Bone("right_fore", -0.3f, 0, 0),
        new CloudyMistClipKit.Bone("right_hand", 0, 0, 0)
    };
    /**
     * Passed to aim separately from ARM_CHAIN as the bone whose rotation is solved, not as part of
     * the parent chain.
     */
    private static final CloudyMistClipKit.Bone BUNDLE = new CloudyMistClipKit.Bone("bundle", 0, 0, 0);

    /** 让 bundle 直指模型系方向；显式写了 bundle 旋转的姿势不覆盖。 */
    private static CloudyMistClipKit.Pose aimBundle(CloudyMistClipKit.Pose p) {
        // An explicit rotation wins over any direction. For example, SNIFF sets `r("bundle", 0, 0,
        // 0)`, so its bundle is not aimed. The ROAR variants in clip 1 add the same zero rotation,
        // which overrides ROAR's own `d("bundle", …)`.
        if (p.rot.containsKey("bundle")) return p;
        // A model-space direction set with `d` is used as given, without going through the arm
        // chain.
        float[] d = p.dir.get("bundle");
        // No model-space direction, so fall back to a local one: a per-pose dirLocal entry, else
        // ACROSS. Most poses here, such as STAND and READY, take this path.
        if (d == null) {
            float[] local = p.dirLocal.getOrDefault("bundle", ACROSS);
            // Converts the local vector into model space using the pose's own joint rotations
            // along the chain, so the default direction follows the arm.
            d = CloudyMistClipKit.toModel(p, ARM_CHAIN, 3, local);
        }
        // Solves the bundle rotation that points it along d, given the pose's chain rotations. The
        // three floats come back as r[0] to r[2].
        float[] r = CloudyMistClipKit.aim(p, ARM_CHAIN, BUNDLE, true, d[0], d[1], d[2]);
        // Returns a new pose with the solved rotation layered on. The result now holds a bundle
        // rotation, so running it through aimBundle again would return it unchanged.
        return p.with(CloudyMistClipKit.pose().r("bundle", r[0], r[1], r[2]));
    }

    // ---- 关键姿态 ----
    static final CloudyMistClipKit.Pose STAND = CloudyMistClipKit.pose()
        .r("right_arm", 0, 0, 4f).r("right_fore", -4f, 0, 0)
        .r("left_arm", 0, 0, -4f).r("head", 6f, 0, 0);
    /**
     * Guard stance that opens several attacks (clips 5, 7, 8, 11, 16) and closes others before the
     * shared SLING ending.
     */
    static final CloudyMistClipKit.Pose READY = CloudyMistClipKit.pose()
        .r("torso", -6f, 0, 0).r("head", 4f, 0, 0)
        .r("right_arm", -40f, 20f, 30f).r("right_fore", -50f, 0, 0)
        .r("left_arm", -45f, -20f, -10f).r("left_fore", -50f, 0, 0);

    /**
     * Wind-up for the leftward swing. Body yaw +36 here is reversed to -38 in SWING_L, giving
     * about 74 degrees of torso travel across the hit.
     */
    static final CloudyMistClipKit.Pose WIND_R = CloudyMistClipKit.pose()
        .r("body", 0, 36f, 0).r("torso", -10f, 0, 0).r("head", 0, -24f, 0)
        .r("right_arm", -45f, 30f, 60f).r("right_fore", -45f, 0, 0)
        .r("left_arm", -70f, 50f, 20f).r("left_fore", -60f, 0, 0)
        .both("thigh", -6f, 0, 4f);
    /**
     * Lowers and pushes the root forward during the strike. The same root offset is used in
     * SWING_R so both swings land from the same height.
     */
    static final CloudyMistClipKit.Pose SWING_L = CloudyMistClipKit.pose()
        .p("whole", 0, -1.0f, -1.2f)
        .r("body", 0, -38f, 0).r("torso", 4f, 0, 0).r("head", 0, 26f, 0)
        .r("right_arm", -95f, -40f, -20f).r("right_fore", -15f, 0, 0)
        .r("left_arm", -60f, -30f, -40f).r("left_fore", -20f, 0, 0);
    /**
     * Mirror wind-up for the second swing. The body yaw goes negative so SWING_R can turn it back
     * to +36.
     */
    static final CloudyMistClipKit.Pose WIND_L = CloudyMistClipKit.pose()
        .r("body", 0, -34f, 0).r("torso", -8f, 0, 0).r("head", 0, 22f, 0)
        .r("right_arm", -100f, -50f, -30f).r("right_fore", -60f, 0, 0)
        .r("left_arm", -50f, -20f, -60f).r("left_fore", -40f, 0, 0);
    /**
     * Strike pose for the second swing. Clip 5 holds it with a wider yaw of 42 at four ticks after
     * the hit.
     */
    static final CloudyMistClipKit.Pose SWING_R = CloudyMistClipKit.pose()
        .p("whole", 0, -1.0f, -1.2f)
        .r("body", 0, 36f, 0).r("torso", 4f, 0, 0).r("head", 0, -24f, 0)
        .r("right_arm", -70f, 40f, 50f).r("right_fore", -10f, 0, 0)
        .r("left_arm", -80f, 30f, 30f).r("left_fore", -20f, 0, 0);

    /**
     * Raises the root by 9 and arches the torso back to -62 with both arms overhead, the lift
     * before a SLAM.
     */
    static final CloudyMistClipKit.Pose REAR = CloudyMistClipKit.pose()
        .p("whole", 0, 9f, 1.5f)
        .r("body", -10f, 0, 0).r("torso", -62f, 0, 0).r("neck", 20f, 0, 0).r("head", -10f, 0, 0)
        .r("right_arm", -140f, 0, 30f).r("right_fore", -30f, 0, 0)
        .r("left_arm", -140f, 0, -30f).r("left_fore", -30f, 0, 0)
        .both("thigh", 30f, 0, -6f).both("shin", -40f, 0, 0).both("foot", 10f, 0, 0);
    /**
     * Only the root, torso and upper arms change. Legs, neck, head and forearms are inherited from
     * REAR, so editing REAR also moves this pose.
     */
    static final CloudyMistClipKit.Pose REAR_HIGH = REAR.with(CloudyMistClipKit.pose()
        .p("whole", 0, 10f, 2f).r("torso", -70f, 0, 0)
        .r("right_arm", -160f, 0, 24f).r("left_arm", -160f, 0, -24f));
    /**
     * Impact pose. Clips 7, 11, 12, 13, 14 and 16 key it twice in a row (for example ticks 22 and
     * 34 in clip 7), which holds the body still on the ground.
     */
    static final CloudyMistClipKit.Pose SLAM = CloudyMistClipKit.pose()
        .p("whole", 0, -3f, -2f)
        .r("body", 6f, 0, 0).r("torso", 18f, 0, 0).r("neck", -10f, 0, 0).r("head", -6f, 0, 0)
        .r("right_arm", -70f, 0, 14f).r("right_fore", -10f, 0, 0)
        .r("left_arm", -72f, 0, -10f).r("left_fore", -12f, 0, 0)
        .both("thigh", -16f, 0, 4f).both("shin", 20f, 0, 0);

    /** 突刺蓄势。 */
    static final CloudyMistClipKit.Pose THRUST_READY = CloudyMistClipKit.pose()
        .p("whole", 0, -2f, 1f)
        .r("torso", 6f, 0, 0).r("head", -10f, 0, 0)
        .r("right_arm", -60f, 0, 10f).r("right_fore", -30f, 0, 0).d("bundle", -0.05f, 0.1f, -1f)
        .r("left_arm", -50f, 0, -10f).r("left_fore", -30f, 0, 0)
        .both("thigh", -14f, 0, 4f).both("shin", 16f, 0, 0);
    /** 前刺：bundle 向前递出。 */
    static final CloudyMistClipKit.Pose LUNGE = CloudyMistClipKit.pose()
        .p("whole", 0, -2.6f, -2f)
        .r("torso", 16f, 0, 0).r("head", -16f, 0, 0)
        .r("right_arm", -88f, 0, 4f).r("right_fore", -4f, 0, 0).d("bundle", 0, 0.05f, -1f)
        .r("left_arm", -80f, 0, -6f).r("left_fore", -6f, 0, 0)
        .r("right_thigh", -40f, 0, 4f).r("right_shin", 30f, 0, 0)
        .r("left_thigh", 20f, 0, -4f).r("left_shin", 30f, 0, 0);
    /** 旋转段。 */
    static final CloudyMistClipKit.Pose SPINNING = CloudyMistClipKit.pose()
        .p("whole", 0, -1.6f, 0)
        .r("torso", -16f, 0, 0).r("head", -6f, 0, 0)
        .r("right_arm", -86f, 0, 62f).r("right_fore", -6f, 0, 0).d("bundle", -0.95f, 0.08f, -0.28f)
        .r("left_arm", -84f, 30f, 26f).r("left_fore", -40f, 0, 0)
        .both("thigh", -12f, 0, 8f).both("shin", 14f, 0, 0);
    /** 出拳·右收右出 / 左收左出。 */
    static final CloudyMistClipKit.Pose PUNCH_WIND_R = CloudyMistClipKit.pose()
        .r("body", 0, 24f, 0).r("torso", -4f, 0, 0).r("head", 0, -14f, 0)
        .r("right_arm", -30f, 20f, 40f).r("right_fore", -95f, 0, 0)
        .r("left_arm", -60f, -10f, -12f).r("left_fore", -40f, 0, 0);
    /**
     * Keyed from PUNCH_HITS[0] to three ticks after it, so the right arm is held at full extension
     * across the hit.
     */
    static final CloudyMistClipKit.Pose PUNCH_R = CloudyMistClipKit.pose()
        .p("whole", 0, -1f, -1.6f)
        .r("body", 0, -22f, 0).r("torso", 8f, 0, 0).r("head", 0, 14f, 0)
        .r("right_arm", -100f, -14f, 8f).r("right_fore", -4f, 0, 0)
        .r("left_arm", -30f, 0, -10f).r("left_fore", -70f, 0, 0);
    /**
     * Same values as PUNCH_WIND_R with left and right swapped and the yaw and roll signs flipped.
     */
    static final CloudyMistClipKit.Pose PUNCH_WIND_L = CloudyMistClipKit.pose()
        .r("body", 0, -24f, 0).r("torso", -4f, 0, 0).r("head", 0, 14f, 0)
        .r("left_arm", -30f, -20f, -40f).r("left_fore", -95f, 0, 0)
        .r("right_arm", -60f, 10f, 12f).r("right_fore", -40f, 0, 0);
    /**
     * Mirror of PUNCH_R, held the same way from PUNCH_HITS[1] to three ticks after.
     */
    static final CloudyMistClipKit.Pose PUNCH_L = CloudyMistClipKit.pose()
        .p("whole", 0, -1f, -1.6f)
        .r("body", 0, 22f, 0).r("torso", 8f, 0, 0).r("head", 0, -14f, 0)
        .r("left_arm", -100f, 14f, -8f).r("left_fore", -4f, 0, 0)
        .r("right_arm", -30f, 0, 10f).r("right_fore", -70f, 0, 0);
    /** 冲锋：A / B 两姿交替换腿。 */
    static final CloudyMistClipKit.Pose CHARGE_A = CloudyMistClipKit.pose()
        .p("whole", 0, -1f, -1f)
        .r("torso", 16f, 0, 0).r("head", -18f, 0, 0)
        .r("right_arm", -150f, 0, 30f).r("right_fore", -60f, 0, 0)
        .r("left_arm", 30f, 0, -10f).r("left_fore", -20f, 0, 0)
        .r("right_thigh", -36f, 0, 4f).r("right_shin", 10f, 0, 0)
        .r("left_thigh", 24f, 0, -4f).r("left_shin", 40f, 0, 0);
    /**
     * Swaps the thigh and shin values between the legs and moves the left arm from +30 to -30. It
     * keeps CHARGE_A's right arm and torso, and raises the root from y -1 to 0, so alternating the
     * two gives a stride with a bob.
     */
    static final CloudyMistClipKit.Pose CHARGE_B = CHARGE_A.with(CloudyMistClipKit.pose()
        .p("whole", 0, 0, -1f)
        .r("left_arm", -30f, 0, -10f).r("left_thigh", -36f, 0, -4f).r("left_shin", 10f, 0, 0)
        .r("right_thigh", 24f, 0, 4f).r("right_shin", 40f, 0, 0));

    // 蓄力下蹲
    static final CloudyMistClipKit.Pose COIL = CloudyMistClipKit.pose()
        .p("whole", 0, -4f, 1f)
        .r("torso", 14f, 0, 0).r("head", -12f, 0, 0)
        .both("thigh", -24f, 0, 6f).both("shin", 30f, 0, 0).both("foot", -8f, 0, 0)
        .r("right_arm", -20f, 0, 30f).r("right_fore", -40f, 0, 0)
        .r("left_arm", -10f, 0, -20f);

    /** 腾空姿态。 */
    static final CloudyMistClipKit.Pose AIR = CloudyMistClipKit.pose()
        .p("whole", 0, 3f, 0)
        .r("torso", -40f, 0, 0).r("neck", 14f, 0, 0)
        .r("right_arm", -150f, 0, 20f).r("right_fore", -30f, 0, 0)
        .r("left_arm", -140f, 0, -24f).r("left_fore", -30f, 0, 0)
        .both("thigh", -50f, 0, 6f).both("shin", 70f, 0, 0).both("foot", 20f, 0, 0);
    /** 下坠：在 AIR 基础上腿收得更紧。 */
    static final CloudyMistClipKit.Pose DROP = AIR.with(CloudyMistClipKit.pose()
        .p("whole", 0, 2f, 0)
        .both("thigh", -70f, 0, 10f).both("shin", 90f, 0, 0));

    // 晕死
    static final CloudyMistClipKit.Pose DAZED = CloudyMistClipKit.pose()
        .p("whole", 0, 1f, 1f)
        .r("torso", -14f, 0, 0).r("neck", 10f, 0, 0).r("head", -20f, 14f, 0)
        .r("left_arm", -150f, -20f, 20f).r("left_fore", -110f, 0, 0)
        .r("left_hand", -20f, 0, 0)
        .r("right_arm", -10f, 0, 30f).r("right_fore", -10f, 0, 0)
        .d("bundle", 0.2f, 0.92f, -0.33f);
    /**
     * Overrides only head, body and left arm, so the bundle direction set in DAZED carries over.
     * Clip 15 alternates the two poses every 16 ticks.
     */
    static final CloudyMistClipKit.Pose DAZED_B = DAZED.with(CloudyMistClipKit.pose()
        .r("head", -10f, -16f, 6f).r("body", 0, 8f, 0).r("left_arm", -140f, -10f, 26f));
    // 哀泣
    static final CloudyMistClipKit.Pose GRIEVE = CloudyMistClipKit.pose()
        .p("whole", 0, -2f, 0)
        .r("torso", 16f, 0, 0).r("neck", 16f, 0, 0).r("head", 20f, 0, 0)
        .r("right_arm", -10f, 0, 30f).r("right_fore", 0, 0, 0)
        .r("left_arm", 10f, 0, -16f).d("bundle", 0.15f, 0.95f, -0.25f);

    // 吼
    static final CloudyMistClipKit.Pose ROAR = CloudyMistClipKit.pose()
        .p("whole", 0, 4f, 0)
        .r("torso", -40f, 0, 0).r("neck", -10f, 0, 0).r("head", -36f, 0, 0).r("jaw", 30f, 0, 0)
        .r("right_arm", -90f, 0, 60f).r("right_fore", -30f, 0, 0).d("bundle", -0.35f, -0.9f, 0.25f)
        .r("left_arm", -90f, 0, -60f).r("left_fore", -30f, 0, 0);

    /**
     * Shared closing pose. It ends clips 2, 5, 6, 7 and 10 through 17, so changing it alters how
     * all of them hand back.
     */
    static final CloudyMistClipKit.Pose SLING = CloudyMistClipKit.pose()
        .r("head", 2f, 0, 0)
        .r("right_arm", -165f, 0, 20f).r("right_fore", -115f, 0, 0)
        .r("left_arm", -15f, 0, -10f).r("left_fore", -10f, 0, 0);
    /** 侧颈探听。 */
    static final CloudyMistClipKit.Pose LISTEN = CloudyMistClipKit.pose()
        .r("head", 6f, 24f, -14f).r("neck", 0, 10f, 0);
    // 嗅迹
    static final CloudyMistClipKit.Pose SNIFF = CloudyMistClipKit.pose()
        .r("head", -10f, 18f, -8f).r("neck", -6f, 8f, 0).r("jaw", 10f, 0, 0)
        .r("right_arm", 0, 0, 6f).r("right_fore", 0, 0, 0).r("bundle", 0, 0, 0);
    /**
     * Swaps the head and neck yaw and roll to the other side. The zero bundle rotation from SNIFF
     * is inherited, so aimBundle still leaves it alone.
     */
    static final CloudyMistClipKit.Pose SNIFF_B = SNIFF.with(CloudyMistClipKit.pose()
        .r("head", -10f, -20f, 8f).r("neck", -6f, -8f, 0));

    // ---- 编排装配 ----

    static AnimationDefinition clip(float length, boolean loop, Object... framesAndPoses) {
        // Every clip built here shares the STAND base and the bundle aiming, while WALK does not
        // go through this method. framesAndPoses must alternate a tick number and a pose.
        return CloudyMistClipKit.build(STAND, CloudyMistMistyClips::aimBundle, length, loop, framesAndPoses);
    }

    // 0 待机（循环）
    static final AnimationDefinition IDLE_CLIP = clip(80f, true,
        0, CloudyMistClipKit.pose(),
        20, CloudyMistClipKit.pose().p("whole", 0, -0.5f, 0).r("torso", 3f, 0, 0).r("head", 4f, -12f, 0),
        40, LISTEN,
        60, CloudyMistClipKit.pose().p("whole", 0, -0.5f, 0).r("torso", 3f, 0, 0).r("head", 4f, 12f, 4f),
        80, CloudyMistClipKit.pose());

    /**
     * Calls build directly with no base pose and no aimBundle step, unlike clip. Frames 0 and 24
     * are identical so the loop joins without a jump. Ticks 6 and 18 lift the root by 0.8 while a
     * leg passes under the body.
     */
    public static final AnimationDefinition WALK = CloudyMistClipKit.build(null, 24f, true,
        0, CloudyMistClipKit.pose()
            .r("right_thigh", -16f, 0, 0).r("right_shin", 4f, 0, 0)
            .r("left_thigh", 12f, 0, 0).r("left_shin", 20f, 0, 0)
            .r("left_arm", 14f, 0, 0).r("right_arm", -10f, 0, 0)
            .r("body", 0, 6f, -3f).r("head", 0, -4f, 0),
        6, CloudyMistClipKit.pose().p("whole", 0, 0.8f, 0).r("left_thigh", -4f, 0, 0).r("left_shin", 30f, 0, 0),
        12, CloudyMistClipKit.pose()
            .r("left_thigh", -16f, 0, 0).r("left_shin", 4f, 0, 0)
            .r("right_thigh", 12f, 0, 0).r("right_shin", 20f, 0, 0)
            .r("left_arm", -14f, 0, 0).r("right_arm", 10f, 0, 0)
            .r("body", 0, -6f, 3f).r("head", 0, 4f, 0),
        18, CloudyMistClipKit.pose().p("whole", 0, 0.8f, 0).r("right_thigh", -4f, 0, 0).r("right_shin", 30f, 0, 0),
        24, CloudyMistClipKit.pose()
            .r("right_thigh", -16f, 0, 0).r("right_shin", 4f, 0, 0)
            .r("left_thigh", 12f, 0, 0).r("left_shin", 20f, 0, 0)
            .r("left_arm", 14f, 0, 0).r("right_arm", -10f, 0, 0)
            .r("body", 0, 6f, -3f).r("head", 0, -4f, 0));
    /**
     * Slots 0 to 17 are all assigned in the static block below. A new action number needs a larger
     * array, or clip(int) returns null for it.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[18];

    /** 旋转段起止 tick：首末旋转命中各向外扩 6 tick。 */
    public static final int SPIN_START = CloudyMistMistyEntity.SPIN_HITS[0] - 6;
    /**
     * For example, SPIN_HITS of {30, 36, 42} give a start of 24 and an end of 48. Clip 6 then keys
     * ticks 23, 26, 46 and 52, so the first spin hit must be above 26 for those ticks to follow
     * LUNGE at 19.
     */
    public static final int SPIN_END = CloudyMistMistyEntity.SPIN_HITS[CloudyMistMistyEntity.SPIN_HITS.length - 1] + 6;

    static {
        // The idle loop starts and ends on an empty pose, so it rests on STAND and sways the head
        // -12 then +12 in yaw.
        CLIPS[0] = IDLE_CLIP;
        // Ticks 30 and 40 use the same ROAR variant, holding the roar for 10 ticks with the right
        // arm lowered and the bundle rotation zeroed.
        CLIPS[1] = clip(CloudyMistMistyEntity.LENGTH[1], false,
            0, SNIFF, 12, SNIFF_B, 24, SNIFF, 30,
            ROAR.with(CloudyMistClipKit.pose().r("right_arm", 0, 0, 30f).r("right_fore", 0, 0, 0).r("bundle", 0, 0, 0)), 40,
            ROAR.with(CloudyMistClipKit.pose().r("right_arm", 0, 0, 30f).r("right_fore", 0, 0, 0).r("bundle", 0, 0, 0)), CloudyMistMistyEntity.LENGTH[1],
            SNIFF_B);
        // Opens mid-fall on DROP, reaches SLAM at tick 20 and holds it until tick 28.
        CLIPS[2] = clip(CloudyMistMistyEntity.LENGTH[2], false,
            0, DROP, 10, DROP, 18, AIR.with(CloudyMistClipKit.pose().r("torso", -20f, 0, 0)),
            20, SLAM, 28, SLAM, CloudyMistMistyEntity.LENGTH[2], SLING);
        // Rises to LISTEN with the root lifted by 1, then by 2 at the end. LENGTH[3] must be above
        // 8 to keep the ticks in order.
        CLIPS[3] = clip(CloudyMistMistyEntity.LENGTH[3], false,
            0, CloudyMistClipKit.pose(), 8, LISTEN.with(CloudyMistClipKit.pose().p("whole", 0, 1f, 0)), CloudyMistMistyEntity.LENGTH[3],
            LISTEN.with(CloudyMistClipKit.pose().p("whole", 0, 2f, 0)));
        // A 20-tick loop between two empty poses, which leaves only STAND plus the bundle aiming.
        CLIPS[4] = clip(20f, true, 0, CloudyMistClipKit.pose(), 20, CloudyMistClipKit.pose());
        // Each swing is keyed three ticks before its hit, one tick after and five after. For
        // example, SWING_HITS of {12, 24} give ticks 9, 13, 17, 21, 25 and 29. This keeps
        // ascending order only while the first hit is above 8 and the hits are at least 9 ticks
        // apart.
        CLIPS[5] = clip(CloudyMistMistyEntity.LENGTH[5], false,
            0, CloudyMistClipKit.pose(), 5, READY,
            CloudyMistMistyEntity.SWING_HITS[0] - 3, WIND_R,
            CloudyMistMistyEntity.SWING_HITS[0] + 1, SWING_L,
            CloudyMistMistyEntity.SWING_HITS[0] + 5, SWING_L.with(CloudyMistClipKit.pose().r("body", 0, -44f, 0)),
            CloudyMistMistyEntity.SWING_HITS[1] - 3, WIND_L,
            CloudyMistMistyEntity.SWING_HITS[1] + 1, SWING_R,
            CloudyMistMistyEntity.SWING_HITS[1] + 5, SWING_R.with(CloudyMistClipKit.pose().r("body", 0, 42f, 0)),
            CloudyMistMistyEntity.LENGTH[5], SLING);
        // The spin keys sit just inside and just outside SPIN_START and SPIN_END, so the spin pose
        // is held between them.
        CLIPS[6] = clip(CloudyMistMistyEntity.LENGTH[6], false,
            0, CloudyMistClipKit.pose(), 6, THRUST_READY,
            10, THRUST_READY.with(CloudyMistClipKit.pose().p("whole", 0, -2.4f, 1.6f)),
            13, LUNGE, 19, LUNGE,
            SPIN_START - 1, SPINNING.with(CloudyMistClipKit.pose().r("body", 0, 30f, 0)),
            SPIN_START + 2, SPINNING,
            SPIN_END - 2, SPINNING,
            SPIN_END + 4, SPINNING.with(CloudyMistClipKit.pose().r("torso", -6f, 0, 0).r("right_arm", -60f, 0, 50f)),
            CloudyMistMistyEntity.LENGTH[6], SLING);
        // LENGTH[7] must exceed 44 so the READY key at ten ticks before the end follows the SLAM
        // hold at 34.
        CLIPS[7] = clip(CloudyMistMistyEntity.LENGTH[7], false,
            0, READY, 8, REAR, 18, REAR_HIGH, 22, SLAM, 34, SLAM, CloudyMistMistyEntity.LENGTH[7] - 10, READY, CloudyMistMistyEntity.LENGTH[7], SLING);
        // Two keys only, so the clip is a single blend from READY down into COIL.
        CLIPS[8] = clip(CloudyMistMistyEntity.LENGTH[8], false, 0, READY, CloudyMistMistyEntity.LENGTH[8], COIL);
        // Starts from COIL, where clip 8 ends, and lands in SLAM, where clip 10 starts. LENGTH[9]
        // must be above 7.
        CLIPS[9] = clip(CloudyMistMistyEntity.LENGTH[9], false, 0, COIL, 5, AIR, CloudyMistMistyEntity.LENGTH[9] - 2, AIR.with(CloudyMistClipKit.pose().r("torso", -20f, 0, 0)), CloudyMistMistyEntity.LENGTH[9], SLAM);
        // Holds SLAM for ten ticks before easing into SLING.
        CLIPS[10] = clip(CloudyMistMistyEntity.LENGTH[10], false, 0, SLAM, 10, SLAM, CloudyMistMistyEntity.LENGTH[10], SLING);
        // Five hits chain three lifts into SLAM and two swings, each keyed at an offset from its
        // SMASH_HITS entry. The fifth slam is deeper, and its last key at that hit plus 22 must
        // stay below LENGTH[11].
        CLIPS[11] = clip(CloudyMistMistyEntity.LENGTH[11], false, 0, CloudyMistClipKit.pose(),
            4, READY,
            CloudyMistMistyEntity.SMASH_HITS[0] - 6, REAR,
            CloudyMistMistyEntity.SMASH_HITS[0] - 3, REAR_HIGH,
            CloudyMistMistyEntity.SMASH_HITS[0], SLAM,
            CloudyMistMistyEntity.SMASH_HITS[0] + 4, SLAM,
            CloudyMistMistyEntity.SMASH_HITS[1] - 6, WIND_R,
            CloudyMistMistyEntity.SMASH_HITS[1] + 1, SWING_L,
            CloudyMistMistyEntity.SMASH_HITS[1] + 4, SWING_L.with(CloudyMistClipKit.pose().r("body", 0, -44f, 0)),
            CloudyMistMistyEntity.SMASH_HITS[2] - 4, WIND_L.with(CloudyMistClipKit.pose().r("body", 0, -20f, 0)),
            CloudyMistMistyEntity.SMASH_HITS[2] + 1, SWING_R.with(CloudyMistClipKit.pose().r("body", 0, 24f, 0)),
            CloudyMistMistyEntity.SMASH_HITS[3] - 9, READY,
            CloudyMistMistyEntity.SMASH_HITS[3] - 5, REAR,
            CloudyMistMistyEntity.SMASH_HITS[3] - 2, REAR_HIGH,
            CloudyMistMistyEntity.SMASH_HITS[3], SLAM,
            CloudyMistMistyEntity.SMASH_HITS[3] + 4, SLAM,
            CloudyMistMistyEntity.SMASH_HITS[4] - 8, REAR,
            CloudyMistMistyEntity.SMASH_HITS[4] - 3, REAR_HIGH,
            CloudyMistMistyEntity.SMASH_HITS[4], SLAM.with(CloudyMistClipKit.pose().p("whole", 0, -3.6f, -2.4f).r("torso", 24f, 0, 0)),
            CloudyMistMistyEntity.SMASH_HITS[4] + 22, SLAM.with(CloudyMistClipKit.pose().r("head", 10f, 0, 0).r("neck", 0, 0, 0)),
            CloudyMistMistyEntity.LENGTH[11], SLING);
        // After the two punches the ticks are fixed. PUNCH_HITS[1] + 3 must stay below 26, and
        // LENGTH[12] must exceed 50.
        CLIPS[12] = clip(CloudyMistMistyEntity.LENGTH[12], false, 0, CloudyMistClipKit.pose(),
            CloudyMistMistyEntity.PUNCH_HITS[0] - 5, PUNCH_WIND_R,
            CloudyMistMistyEntity.PUNCH_HITS[0], PUNCH_R,
            CloudyMistMistyEntity.PUNCH_HITS[0] + 3, PUNCH_R,
            CloudyMistMistyEntity.PUNCH_HITS[1] - 4, PUNCH_WIND_L,
            CloudyMistMistyEntity.PUNCH_HITS[1], PUNCH_L,
            CloudyMistMistyEntity.PUNCH_HITS[1] + 3, PUNCH_L,
            26, SLING, 32, REAR, 37, REAR_HIGH, 40, SLAM, 50, SLAM, CloudyMistMistyEntity.LENGTH[12], SLING);
        // At tick 14 the root sinks to -4 and the jaw opens between two plain SLAM keys.
        // LENGTH[13] must be above 28 so the READY key stays after tick 20.
        CLIPS[13] = clip(CloudyMistMistyEntity.LENGTH[13], false, 0, SLAM, 10, SLAM.with(CloudyMistClipKit.pose().r("head", 14f, 0, 0).r("neck", 6f, 0, 0)),
            14, SLAM.with(CloudyMistClipKit.pose().p("whole", 0, -4f, -2.4f).r("torso", 26f, 0, 0).r("jaw", 24f, 0, 0)),
            20, SLAM,
            CloudyMistMistyEntity.LENGTH[13] - 8, READY, CloudyMistMistyEntity.LENGTH[13], SLING);
        // CHARGE_A and CHARGE_B alternate every four ticks from 6 to 22, then a lift and slam
        // hold.
        CLIPS[14] = clip(CloudyMistMistyEntity.LENGTH[14], false, 0, ROAR, 6, CHARGE_A, 10, CHARGE_B, 14, CHARGE_A, 18, CHARGE_B,
            22, CHARGE_A, 24, REAR_HIGH, 28, SLAM, 36, SLAM, CloudyMistMistyEntity.LENGTH[14], SLING);
        // Alternates between the two dazed poses every 16 ticks. LENGTH[15] must be above 68.
        CLIPS[15] = clip(CloudyMistMistyEntity.LENGTH[15], false, 0, CloudyMistClipKit.pose(),
            5, DAZED, 20, DAZED_B, 36, DAZED, 52, DAZED_B, 68, DAZED, CloudyMistMistyEntity.LENGTH[15], SLING);
        // A shorter lift and slam than clip 7, with ROAR in place of the opening READY.
        CLIPS[16] = clip(CloudyMistMistyEntity.LENGTH[16], false, 0, ROAR, 6, READY, 10, REAR_HIGH, 16, SLAM, 24, SLAM, CloudyMistMistyEntity.LENGTH[16], SLING);
        // Keys GRIEVE at 8 and 36 with a turned head between them, then holds ROAR from 44 to 54.
        // LENGTH[17] must be above 54.
        CLIPS[17] = clip(CloudyMistMistyEntity.LENGTH[17], false, 0, CloudyMistClipKit.pose(),
            8, GRIEVE, 24, GRIEVE.with(CloudyMistClipKit.pose().r("head", 10f, 20f, 0)), 36, GRIEVE,
            44, ROAR, 54, ROAR, CloudyMistMistyEntity.LENGTH[17], SLING);
    }

    /** 越界的 action 返回 null。 */
    public static AnimationDefinition clip(int action) {
        // Negative numbers and anything from 18 up return null, so callers must handle a missing
        // clip.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
