/*
 * Gives Smash heavies a fixed 1.07 damage multiplier and every other stance 1.0, whatever the
 * points.
 */
package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.Stance;

import net.minecraft.world.entity.player.Player;

/**
 * Cloud Patterned. Smash heavies deal ×1.07.
 */
public class CloudPatternedEffect implements StaffEffect {

    public static final float SMASH_MULTIPLIER = 1.07f;

    @Override
    public float heavyMultiplier(Player player, Stance stance, int points) {
        return stance == Stance.SMASH ? SMASH_MULTIPLIER : 1.0f;
    }
}
