/*
 * Tracks a player's staff focus as a float in StaffState, turns it into up to four points through
 * cumulative thresholds, and notifies registered listeners on gain and on spend. gain and set
 * clamp to max() and rerun the fourth-point check, spendAll reports the point count and zeroes
 * everything, and tick drains focus above the third threshold. The fourth point uses hysteresis:
 * once lit it stays lit until focus falls to the third threshold, so points and spendAll report
 * four even while focus sits between 330 and 480.
 */
package com.elneren.wukong.weapon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 如意金箍棒「灵力」（专注）系统。
 *
 * <p>连续专注值积到阈值即点亮点（最多四点），四档阈值为 100/210/330/480；
 * 专注上限按配置点数钳到 1..4 档。投出时一次耗尽全部点数。
 */
public final class Focus {
    /** 每一点所需的专注量。 */
    public static final float[] POINT_SIZES = {100f, 110f, 120f, 150f};
    /** 各点亮阈值（{@link #POINT_SIZES} 的前缀和）。 */
    public static final float[] THRESHOLDS = {100f, 210f, 330f, 480f};
    /** 充能预览可生长到的上限。 */
    public static final float CHARGE_CAP = 330f;

    /** 专注变化监听：获得专注与耗尽点数时回调。 */
    public interface Listener {
        default void gained(ServerPlayer player, float gained, float now) {}
        default void spent(ServerPlayer player, int points) {}
    }

    /**
     * Copy-on-write, so each notification loop walks a snapshot and a listener added during a
     * callback is first called on the next notification.
     */
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void listen(Listener listener) {
        LISTENERS.add(listener);
    }

    /** 专注上限：按配置点数（钳到 1..4）取对应阈值。 */
    public static float max() { return THRESHOLDS[Math.max(1, Math.min(4, WeaponConfig.focusPoints())) - 1]; }

    /** 连续专注值下的点亮点数（0~4）。 */
    public static int pointsOf(float focus) {
        int p = 0;
        for (int i = 0; i < THRESHOLDS.length; i++) {
            // Stops at the first missed threshold; the 0.001 slack absorbs float error, so 250
            // gives 2 and 329.9995 gives 3.
            if (focus >= THRESHOLDS[i] - 0.001f) p = i + 1;
            else break;
        }
        return p;
    }

    /** 点亮第 {@code points} 点所需的专注值；0 及以下 → 0，超出时取最高档。 */
    public static float threshold(int points) {
        // For example threshold(3) is 330 and threshold(9) is 480.
        return points <= 0 ? 0f : THRESHOLDS[Math.min(points, THRESHOLDS.length) - 1];
    }

    /** 按累计充能 {@code charge} 预览专注值：真实值已达 CHARGE_CAP 时原样返回，否则加上充能后钳到
     *  CHARGE_CAP 与当前上限中的较小者。只算不写 StaffState。 */
    public static float withCharge(float real, float charge) {
        if (real >= CHARGE_CAP) return real;
        // Example: real 200, charge 200, max 480 gives min(400, 330) = 330; a negative charge adds
        // nothing.
        return Math.min(real + Math.max(0f, charge), Math.min(CHARGE_CAP, max()));
    }

    public static float get(Player player) {
        return StaffState.of(player).focus;
    }

    public static int points(Player player) {
        StaffState s = StaffState.of(player);
        return s.fourthLit ? THRESHOLDS.length : pointsOf(s.focus);
    }

    /** 按外部传入的专注值（如 {@link #withCharge} 算出的预览）算点数；第四点已点亮时恒为满点。不写 StaffState。 */
    public static int pointsFor(Player player, float focus) {
        return StaffState.of(player).fourthLit ? THRESHOLDS.length : pointsOf(focus);
    }

    /** 该玩家的第四点是否点亮。 */
    public static boolean fourthLit(Player player) {
        return StaffState.of(player).fourthLit;
    }

    /** 设专注值（夹到 [0, 上限]），并重判第四点点亮态（{@link #light}）。 */
    public static void set(Player player, float value) {
        StaffState s = StaffState.of(player);
        // With focusPoints configured as 3, max() is 330, so set(p, 600) stores 330.
        s.focus = Math.max(0f, Math.min(max(), value));
        light(s);
    }

    /** 第四点点亮判定：达到第四档阈值点亮，降到第三档阈值及以下熄灭，介于两者之间保持原状。 */
    private static void light(StaffState s) {
        // When max() is below 480 this first branch can never fire, so the fourth point can't
        // light.
        if (s.focus >= THRESHOLDS[POINT_SIZES.length - 1] - 0.001f) s.fourthLit = true;
        else if (s.focus <= THRESHOLDS[POINT_SIZES.length - 2] + 0.001f) s.fourthLit = false;
    }

    /** 累计专注（按配置与当前效果倍率缩放），实际增加时通知监听者；返回当前专注值。 */
    public static float gain(ServerPlayer player, float charge) {
        if (charge <= 0f) return get(player);
        // A charge of 10 with a focusGain of 1.5 and an effect multiplier of 2 adds 30, then the
        // sum is capped at max().
        charge = charge * WeaponConfig.focusGain() * StaffCombat.effectOf(player).focusGainMultiplier(player);
        StaffState s = StaffState.of(player);
        float before = s.focus;
        s.focus = Math.min(max(), s.focus + charge);
        light(s);
        // No callback when focus was already at max(), since nothing increased.
        if (s.focus > before) for (Listener l : LISTENERS) l.gained(player, s.focus - before, s.focus);
        return s.focus;
    }

    /** 清零专注并熄灭第四点；真有点被耗时才通知效果与监听者。返回耗掉的点数。 */
    public static int spendAll(ServerPlayer player) {
        StaffState s = StaffState.of(player);
        // Counted before the reset; the effect's onFocusSpent runs before the listeners.
        int pts = s.fourthLit ? THRESHOLDS.length : pointsOf(s.focus);
        s.focus = 0f;
        s.fourthLit = false;
        if (pts > 0) {
            StaffCombat.effectOf(player).onFocusSpent(player, pts);
            for (Listener l : LISTENERS) l.spent(player, pts);
        }
        return pts;
    }

    /** 每 tick：无保留第四点的效果时，高于第三档的专注按配置速率回落到第三档；再钳到上限，回落到第三档时熄灭第四点。 */
    static void tick(ServerPlayer player, StaffState s) {
        float cap3 = THRESHOLDS[2];
        if (s.focus > cap3 && !StaffCombat.effectOf(player).keepsFourthFocusPoint(player)) {
            // The configured drain is divided by 20 per call; a drain of 40 removes 2 per call,
            // taking 480 down to 330 in 75 calls.
            s.focus = Math.max(cap3, s.focus - WeaponConfig.fourthPointDrain() / 20f);
        }
        // Re-clamps because max() reads the config on each call and may now be lower than the
        // stored focus.
        if (s.focus > max()) s.focus = max();
        if (s.fourthLit && s.focus <= cap3 + 0.001f) s.fourthLit = false;   // 降回第三档 → 第四点熄
    }

    private Focus() {}
}
