/*
 * Multiplies heavy attacks by 1.17 in pillar stance and returns 1.0 for any other stance, ignoring
 * the player and points.
 */
package com.elneren.wukong.weapon.scale;

import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.Stance;

import net.minecraft.world.entity.player.Player;

/**
 * Boosts heavy attacks in pillar stance.
 */
public final class LoongwreatheEffect implements StaffEffect {

    public static final float PILLAR = 1.17F;

    @Override
    public float heavyMultiplier(Player player, Stance stance, int points) {
        return stance == Stance.PILLAR ? PILLAR : 1.0F;
    }
}
