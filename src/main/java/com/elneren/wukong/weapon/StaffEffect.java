package com.elneren.wukong.weapon;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * 棒体的独特效果包 —— 棒战斗逻辑（{@link StaffCombat} / {@link Heavy} / {@link StaffSpin}）在各时机回调。
 *
 * <p>默认全空，由具体 {@link StaffWeaponItem} 实例按需覆盖。</p>
 */
public interface StaffEffect {

    /** 无效果。 */
    StaffEffect NONE = new StaffEffect() {};

    // —— 轻击 ——

    /** 普攻命中钩子 —— {@code step} 为连击段数，{@code damage} 为本下伤害。 */
    default void onLightHit(ServerPlayer player, LivingEntity target, int step, float damage) {}

    // —— 备击 ——

    /** 备击伤害乘数 —— {@code points} 为入足点数。 */
    default float heavyMultiplier(Player player, Stance stance, int points) { return 1f; }

    /** 棒式伤害乘数 —— 作用于普攻与旋绕。 */
    default float stanceMultiplier(Player player, Stance stance) { return 1f; }

    /** 备击落点结算后的钩子 —— {@code hit} 为被命中的目标。 */
    default void onHeavy(ServerPlayer player, Stance stance, int points, Vec3 at, List<LivingEntity> hit) {}

    /** 备击命中目标、伤害结算前的钩子。 */
    default void beforeHeavyBlow(ServerPlayer player, Stance stance, int points, LivingEntity target) {}

    // —— 旋绕 ——

    /** 旋绕伤害乘数。 */
    default float spinMultiplier(Player player) { return 1f; }

    /** 旋绕范围的额外半径。 */
    default double spinExtraRadius(Player player) { return 0; }

    /** 旋绕命中钩子。 */
    default void onSpinHit(ServerPlayer player, LivingEntity target) {}

    // —— 蓄力 ——

    /** 蓄力中的钩子 —— {@code focus} 为当前足势。 */
    default void onCharging(ServerPlayer player, Stance stance, int ticks, float focus) {}

    /** 耗足钩子 —— {@code points} 为消耗的点数。 */
    default void onFocusSpent(ServerPlayer player, int points) {}

    // —— 连击 ——

    /** 连击段数。 */
    default int comboSteps() { return StaffCombat.COMBO_STEPS; }

    /** 第 {@code step} 下轻击的入足基值。 */
    default float comboFocus(int step) {
        // The step is clamped to the array range. A step of 0 or below reads 15, and a step of 7
        // reads 40. Overrides with comboSteps() above 5 reuse the last value for the extra steps.
        return StaffCombat.COMBO_FOCUS[Math.max(0, Math.min(StaffCombat.COMBO_FOCUS.length - 1, step - 1))];
    }

    // —— 足势 ——

    /** 入足获取倍率。 */
    default float focusGainMultiplier(Player player) { return 1f; }

    /** 是否保留第四个足势点。 */
    default boolean keepsFourthFocusPoint(Player player) { return false; }

    // —— 持续 ——

    /** 旋绕中每 tick 调用 —— {@code ticks} 为已旋绕的 tick 数。 */
    default void onSpin(ServerPlayer player, int ticks) {}

    /** 反弹飞行物后的钩子（基础反弹与入足已在 StaffSpin 结算）。 */
    default void onDeflect(ServerPlayer player, Projectile projectile) {}

    /** 棒体在主手时每 tick 调用。 */
    default void whileHeld(ServerPlayer player) {}
}
