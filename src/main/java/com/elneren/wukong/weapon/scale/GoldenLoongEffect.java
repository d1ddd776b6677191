package com.elneren.wukong.weapon.scale;

import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.Stance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Boosts pillar-stance heavies and, with enough points, summons a sky loong carrying the foes hit.
 */
public final class GoldenLoongEffect implements StaffEffect {

    /**
     * Applies in pillar stance at any point count. Only the loong needs LOONG_POINTS.
     */
    public static final float PILLAR = 1.20F;
    /** Points needed in pillar stance to summon the loong. */
    public static final int LOONG_POINTS = 3;

    @Override
    public float heavyMultiplier(Player player, Stance stance, int points) {
        return stance == Stance.PILLAR ? PILLAR : 1.0F;
    }

    @Override
    public void onHeavy(ServerPlayer player, Stance stance, int points, Vec3 at, List<LivingEntity> hit) {
        if (stance != Stance.PILLAR || points < LOONG_POINTS) return;
        // Passes a copy so the loong does not share the caller's list.
        SkyLoong.summon(player, at, new ArrayList<>(hit));
    }
}
