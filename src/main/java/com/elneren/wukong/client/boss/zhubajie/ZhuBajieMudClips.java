/*
 * Builds, once at class load, the keyframe clips for the mud fish and the rhino, and stores them
 * in two 58-slot arrays indexed by action number, next to functions that return values from the
 * action and time. Shared poses such as FLAT, REAR, ARCH and curve(sign) are reused as keyframes,
 * often combined through with(). Each clip takes its length from ZhuBajieEntity.TICKS for the same
 * action. Keyframes are passed to ZhuBajiePose.clip as alternating tick and pose arguments over a
 * base pose. fishClip and rhinoClip look clips up, while undulation, fishRoll and gallop compute
 * their results directly.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieEntity;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.util.Mth;

/**
 * 泥潭中的鱼与犀牛的关键帧动作，按动作编号存放。
 */
final class ZhuBajieMudClips {
    private ZhuBajieMudClips() {
    }

    /** 空姿态作底板，每个关键帧只写自己改动的骨。 */
    static final ZhuBajiePose FLAT = ZhuBajiePose.pose();
    /**
     * Fish sunk 16 units below rest, used as the start or end pose of the clips where it rises
     * from or dives into the ground (42, 46, 47).
     */
    static final ZhuBajiePose UNDER = ZhuBajiePose.pose().p("fish", 0F, -16F, 0F);
    /** 半身抬起、鱼头朝上。 */
    static final ZhuBajiePose REAR = ZhuBajiePose.pose()
        .p("fish", 0F, 3F, 4F).r("fish", -38F, 0F, 0F)
        .r("fish_head", -10F, 0F, 0F).r("fish_jaw", 26F, 0F, 0F)
        .r("fish_body1", 14F, 0F, 0F).r("fish_body2", 14F, 0F, 0F)
        .r("fish_body3", 10F, 0F, 0F).r("fish_tail", 6F, 0F, 0F);
    /**
     * Strike pose held after a downward hit, for example from tick 46 to 50 in action 18 before
     * easing back to FLAT at 58.
     */
    static final ZhuBajiePose SLAM = ZhuBajiePose.pose()
        .p("fish", 0F, -1F, 0F).r("fish", 6F, 0F, 0F)
        .r("fish_head", 10F, 0F, 0F).r("fish_jaw", 30F, 0F, 0F)
        .r("fish_body1", -4F, 0F, 0F).r("fish_body2", -6F, 0F, 0F)
        .r("fish_body3", -6F, 0F, 0F).r("fish_tail", -10F, 0F, 0F);
    /**
     * Wind-up pose that comes just before ARCH in actions 18, 43 and 46.
     */
    static final ZhuBajiePose GATHER = ZhuBajiePose.pose()
        .p("fish", 0F, -1F, 0F).r("fish", 8F, 0F, 0F).r("fish_head", 6F, 0F, 0F)
        .r("fish_body1", -12F, 0F, 0F).r("fish_body2", -16F, 0F, 0F)
        .r("fish_body3", -18F, 0F, 0F).r("fish_tail", -20F, 0F, 0F);
    /** 弯身卷腹，翻身与砸下的前奏。 */
    static final ZhuBajiePose ARCH = ZhuBajiePose.pose()
        .r("fish", -20F, 0F, 0F).r("fish_head", -8F, 0F, 0F).r("fish_jaw", 16F, 0F, 0F)
        .r("fish_body1", 10F, 0F, 0F).r("fish_body2", 12F, 0F, 0F)
        .r("fish_body3", 12F, 0F, 0F).r("fish_tail", 14F, 0F, 0F);
    /** 鱼头朝下扎。 */
    static final ZhuBajiePose NOSE_DOWN = ZhuBajiePose.pose()
        .r("fish", 60F, 0F, 0F).r("fish_head", 10F, 0F, 0F)
        .r("fish_body2", -10F, 0F, 0F).r("fish_tail", -20F, 0F, 0F);

    /**
     * Side bend whose direction and size follow sign, growing from head to tail: curve(1.3F) puts
     * 26 × 1.3 = 33.8 in fish_tail's middle component and -12 × 1.3 = -15.6 in fish_head's, and a
     * negative sign mirrors the bend.
     */
    static ZhuBajiePose curve(float sign) {
        return ZhuBajiePose.pose()
            .r("fish_head", 0F, -12F * sign, 0F).r("fish_body1", 0F, 18F * sign, 0F)
            .r("fish_body2", 0F, 22F * sign, 0F).r("fish_body3", 0F, 24F * sign, 0F)
            .r("fish_tail", 0F, 26F * sign, 0F);
    }

    /** 出水冲顶：鱼头朝上，张嘴。 */
    static final ZhuBajiePose BURST = ZhuBajiePose.pose()
        .p("fish", 0F, -5F, 4F).r("fish", -58F, 0F, 0F)
        .r("fish_head", -10F, 0F, 0F).r("fish_jaw", 34F, 0F, 0F)
        .r("fish_body1", 10F, 0F, 0F);
    /** 鱼身近乎竖直地仰起。 */
    static final ZhuBajiePose BREACH = ZhuBajiePose.pose()
        .p("fish", 0F, -2F, 0F).r("fish", -70F, 0F, 0F)
        .r("fish_jaw", 20F, 0F, 0F).r("fish_body2", 10F, 0F, 0F)
        .r("fish_tail", 14F, 0F, 0F);
    /** 尾鳍拍水的一拍，与 ON_BACK_2 交替。 */
    static final ZhuBajiePose ON_BACK = ZhuBajiePose.pose()
        .p("fish", 0F, -1F, 0F).r("fish_jaw", 20F, 0F, 0F)
        .r("fish_tail", 0F, 20F, 0F).r("fish_body3", 0F, -14F, 0F);
    /**
     * ON_BACK with the fish_tail and fish_body3 values flipped in sign, so alternating the two in
     * action 43 swings the tail from side to side.
     */
    static final ZhuBajiePose ON_BACK_2 = ON_BACK.with(
        ZhuBajiePose.pose().r("fish_tail", 0F, -20F, 0F).r("fish_body3", 0F, 14F, 0F));

    /**
     * Fish action clips do not loop and are keyed against FLAT; only the idle FISH[0] loops.
     */
    private static AnimationDefinition fish(float length, Object... keys) {
        return ZhuBajiePose.clip(FLAT, length, false, keys);
    }

    /**
     * Slots not assigned below stay null, which fishClip returns for actions that have no fish
     * clip.
     */
    private static final AnimationDefinition[] FISH = new AnimationDefinition[58];

    static {
        // Static initializers run in text order, so this block must stay below the pose constants
        // it reads, or they would still be null here. The idle loop starts and ends on the empty
        // pose at ticks 0 and 40, so the wrap has no jump.
        FISH[0] = ZhuBajiePose.clip(FLAT, 40F, true,
            0, ZhuBajiePose.pose(), 20, ZhuBajiePose.pose().r("fish_jaw", 8F, 0F, 0F).p("fish", 0F, 0.4F, 0F), 40, ZhuBajiePose.pose());

        // 左右甩身，再蓄力拱身、砸下。
        FISH[18] = fish(ZhuBajieEntity.TICKS[18],
            0, FLAT.with(ZhuBajiePose.pose().p("fish", 0F, -4F, 0F)),
            4, curve(-0.6F), 10, curve(-0.8F), 13, curve(-1.0F), 16, curve(1.2F),
            20, FLAT, 24, FLAT.with(ZhuBajiePose.pose().r("fish_head", 6F, 0F, 0F)),
            34, FLAT, 36, GATHER, 40, ARCH, 44, ARCH.with(ZhuBajiePose.pose().r("fish", -6F, 0F, 0F)),
            46, SLAM, 50, SLAM, 58, FLAT);

        // 张嘴一次；翻滚由 fishRoll 给出。
        FISH[19] = fish(ZhuBajieEntity.TICKS[19],
            0, FLAT.with(ZhuBajiePose.pose().p("fish", 0F, -4F, 0F)),
            4, FLAT, 12, FLAT.with(ZhuBajiePose.pose().r("fish_jaw", 18F, 0F, 0F)),
            20, FLAT, 30, FLAT);

        // 抬起上身左右摆头，再砸下。
        FISH[20] = fish(ZhuBajieEntity.TICKS[20],
            0, FLAT.with(ZhuBajiePose.pose().p("fish", 0F, -5F, 0F)),
            6, REAR, 11, REAR.with(ZhuBajiePose.pose().r("fish", -38F, 14F, 0F)),
            16, REAR.with(ZhuBajiePose.pose().r("fish", -38F, -14F, 0F)),
            21, REAR.with(ZhuBajiePose.pose().p("fish", 0F, 2F, -2F).r("fish", -30F, 0F, 0F)),
            24, SLAM, 30, SLAM, 40, FLAT);

        // 从地下冲出，抬身后砸下。
        FISH[42] = fish(ZhuBajieEntity.TICKS[42],
            0, UNDER, 6, REAR.with(ZhuBajiePose.pose().p("fish", 0F, -8F, 4F)),
            12, REAR.with(ZhuBajiePose.pose().p("fish", 0F, 4F, 4F).r("fish", -46F, 0F, 0F)),
            16, SLAM, 22, SLAM, 32, FLAT);

        // 翻成肚皮朝上，尾鳍拍水两下，再翻回。
        FISH[43] = fish(ZhuBajieEntity.TICKS[43],
            0, FLAT, 6, GATHER, 9, ARCH, 17, ARCH.with(ZhuBajiePose.pose().r("fish", -6F, 0F, 0F)),
            24, ARCH.with(ZhuBajiePose.pose().r("fish", 14F, 0F, 0F)),
            26, ON_BACK, 31, ON_BACK_2, 36, ON_BACK, 41, ON_BACK_2, 46, FLAT, 50, FLAT);

        // Slow one-sided bend between ticks 10 and 36; undulation raises the sway to 1.0 over
        // nearly the same window (9 to 36).
        FISH[44] = fish(ZhuBajieEntity.TICKS[44], 0, FLAT, 10, curve(0.4F), 36, FLAT, 46, FLAT);

        // Shorter form of action 44, with undulation at 1.0 between ticks 3 and 20.
        FISH[52] = fish(ZhuBajieEntity.TICKS[52], 0, FLAT, 4, curve(0.3F), 20, FLAT, 30, FLAT);
        // Quick whip to one side, then across to the other at 1.3 times the strength, then back to
        // FLAT by tick 28.
        FISH[45] = fish(ZhuBajieEntity.TICKS[45],
            0, FLAT, 6, curve(-1.0F), 12, curve(1.3F), 16, curve(1.0F),
            28, FLAT);

        // 左右摆身后蜷起，鱼头朝下钻回地下。
        FISH[46] = fish(ZhuBajieEntity.TICKS[46],
            0, FLAT, 16, curve(0.3F), 22, curve(-0.3F), 27, GATHER, 30, ARCH, 33, NOSE_DOWN,
            36, NOSE_DOWN.with(ZhuBajiePose.pose().p("fish", 0F, -16F, 0F)),
            46, UNDER);

        // 两次从地下冲出又沉回。
        FISH[47] = fish(ZhuBajieEntity.TICKS[47],
            0, UNDER, 22, UNDER, 28, BURST, 34, UNDER, 56, UNDER, 62, BURST, 68, UNDER, ZhuBajieEntity.TICKS[47], UNDER);

        // 仰身翻转后砸下；翻滚由 fishRoll 给出。
        FISH[48] = fish(ZhuBajieEntity.TICKS[48],
            0, BREACH, 5, ARCH.with(ZhuBajiePose.pose().r("fish", -40F, 0F, 0F)),
            11, ARCH, 17, ARCH.with(ZhuBajiePose.pose().r("fish", 40F, 0F, 0F)),
            22, SLAM, 28, FLAT, 42, FLAT);
    }

    /** 越界或未定义的动作返回 null。 */
    static AnimationDefinition fishClip(int action) {
        // Negative or too-large action numbers give null instead of throwing.
        return action >= 0 && action < FISH.length ? FISH[action] : null;
    }

    /**
     * 横向的波幅，随动作和动作时间变化。
     */
    static float undulation(int action, float t) {
        // A step function of action and time: for action 18, t = 5 gives 0.6, t = 15 gives 0.15
        // and t = 30 gives 0.6 again; any action without a case gets 0.2.
        return switch (action) {
            case 0 -> 0.15F;
            case 46 -> t < 28F ? 0.7F : 0.2F;
            case 47, 48 -> 0.5F;
            case 44 -> t > 9F && t < 36F ? 1.0F : 0.25F;
            case 52 -> t > 3F && t < 20F ? 1.0F : 0.25F;
            case 18 -> t < 10F || (t > 22F && t < 34F) ? 0.6F : 0.15F;
            default -> 0.2F;
        };
    }

    /**
     * 整体的翻滚角（弧度）。
     */
    static float fishRoll(int action, float t) {
        return switch (action) {
            // Actions 48 and 19 use the same turns window from tick 4 to 20, and 19 negates it, so
            // the two roll in opposite directions.
            case 48 -> ZhuBajiePose.turns(t, 4F, 20F, 1F);
            case 19 -> -ZhuBajiePose.turns(t, 4F, 20F, 1F);
            // 翻肚皮：翻 180° 躺平，之后再翻一次回到正面。
            case 43 -> (float) Math.PI * (ZhuBajiePose.ramp(t, 12F, 24F) + ZhuBajiePose.ramp(t, 42F, 48F));
            // Actions without a case do not roll.
            default -> 0F;
        };
    }

    // ---- 犀牛 ----

    private static AnimationDefinition rhino(float length, Object... keys) {
        return ZhuBajiePose.clip(RHINO_STAND, length, false, keys);
    }

    /** 站立。 */
    static final ZhuBajiePose RHINO_STAND = ZhuBajiePose.pose();
    /** 整只沉在地下。 */
    static final ZhuBajiePose RHINO_UNDER = ZhuBajiePose.pose()
        .p("rhino", 0F, -20F, 0F);
    /** 低头前倾。 */
    static final ZhuBajiePose RHINO_LOW = ZhuBajiePose.pose()
        .r("rhino_head", 16F, 0F, 0F).r("rhino", 4F, 0F, 0F);
    /** 头向上甩起，两条前腿抬起。 */
    static final ZhuBajiePose RHINO_TOSS_UP = ZhuBajiePose.pose()
        .p("rhino", 0F, 1F, 0F).r("rhino", -12F, 0F, 0F)
        .r("rhino_head", -46F, 0F, 0F).both("rhino_fore", -30F, 0F, 0F);

    private static final AnimationDefinition[] RHINO_CLIPS = new AnimationDefinition[58];

    static {
        // Rhino idle loop, 40 ticks long, starting and ending on the empty pose.
        RHINO_CLIPS[0] = ZhuBajiePose.clip(RHINO_STAND, 40F, true,
            0, ZhuBajiePose.pose(), 20, ZhuBajiePose.pose().r("rhino_head", 4F, 0F, 0F).p("rhino", 0F, -0.3F, 0F), 40, ZhuBajiePose.pose());

        // 从地下升起，随后三次低头、抬头。
        RHINO_CLIPS[49] = rhino(ZhuBajieEntity.TICKS[49],
            0, RHINO_UNDER, 12, RHINO_STAND.with(ZhuBajiePose.pose().r("rhino_head", -20F, 0F, 0F)),
            14, RHINO_LOW, 32, RHINO_LOW, 38, RHINO_STAND,
            44, RHINO_LOW, 64, RHINO_LOW, 70, RHINO_STAND,
            76, RHINO_LOW, 96, RHINO_LOW, 106, RHINO_STAND);

        // 低头后向上甩头，最后下沉。
        RHINO_CLIPS[50] = rhino(ZhuBajieEntity.TICKS[50],
            0, RHINO_LOW, 8, RHINO_LOW, 10, RHINO_TOSS_UP,
            15, RHINO_TOSS_UP, 22, RHINO_STAND,
            28, RHINO_STAND.with(ZhuBajiePose.pose().p("rhino", 0F, -6F, 0F)));
    }

    /**
     * Same bounds rule as fishClip; slots not filled above are null.
     */
    static AnimationDefinition rhinoClip(int action) {
        return action >= 0 && action < RHINO_CLIPS.length ? RHINO_CLIPS[action] : null;
    }

    /**
     * 四条腿的摆动角。幅度随速度增大，速度到 0.8 时封顶为 0.75；
     * 同侧前后腿相差 0.6 弧度，左右相差半周。
     */
    static float[] gallop(float speed, float t) {
        // The phase advances 0.9 radians per unit of t. With speed 0.4, amp is 0.75 × 0.5 = 0.375;
        // any speed of 0.8 or more gives 0.75, and a negative speed clamps to 0, which keeps the
        // legs still.
        float swing = 0.75F;
        float cycle = 0.9F * t;
        float amp = swing * Mth.m_14036_(speed / 0.8F, 0.0F, 1.0F);
        return new float[]{amp * Mth.m_14031_(cycle), amp * Mth.m_14031_(cycle + 0.6F),
            amp * Mth.m_14031_(cycle + (float) Math.PI), amp * Mth.m_14031_(cycle + (float) Math.PI + 0.6F)};
    }
}
