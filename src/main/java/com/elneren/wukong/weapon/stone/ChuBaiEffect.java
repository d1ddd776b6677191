/*
 * Defines a four-step combo whose focus per step comes from SPEAR_FOCUS, and a heavy multiplier
 * that only Thrust receives: 1.2 below 4 points, 1.1 at 4 or more.
 */
package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.Stance;

import net.minecraft.world.entity.player.Player;

/**
 * Chu Bai. A 4-hit combo gaining 10→30→25→45 focus; Thrust heavies ×1.2, or ×1.1 at 4 points.
 */
public class ChuBaiEffect implements StaffEffect {

    public static final float[] SPEAR_FOCUS = {10, 30, 25, 45};

    public static final float THRUST = 1.2f;
    public static final float THRUST_FOUR = 1.1f;

    @Override
    public int comboSteps() {
        return SPEAR_FOCUS.length;
    }

    @Override
    public float comboFocus(int step) {
        // Steps are 1-based and clamped. Step 1 gives 10 and step 4 gives 45; step 0 or below
        // falls back to 10, and step 5 or more stays at 45.
        return SPEAR_FOCUS[Math.max(0, Math.min(SPEAR_FOCUS.length - 1, step - 1))];
    }

    @Override
    public float heavyMultiplier(Player player, Stance stance, int points) {
        if (stance != Stance.THRUST) return 1.0f;
        return points >= 4 ? THRUST_FOUR : THRUST;
    }
}
