/*
 * Implements a staff effect that only acts in the Smash stance. A heavy at 3 or more points
 * applies a burn to the listed targets and spawns a LavaBurstEntity at the impact point. While a
 * Smash charges, it emits particles along a line from a grip point to a tip point beside the
 * player. onHeavy picks the burn from the points and scales the pool's damage from an attribute
 * value of the player; onCharging derives both points from the player's yaw.
 */
package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.Stance;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Blazing Karma. A Smash heavy of 3+ points scorches the foes it hit
 * ({@link com.elneren.wukong.spell.form.FormHits#scorch}) and opens a lava pool
 * ({@link LavaBurstEntity}) where it lands.
 */
public class BlazingKarmaEffect implements StaffEffect {

    /**
     * Burn passed to FormHits.scorch at exactly 3 points; SMASH_BURN_4 covers 4 and above.
     */
    public static final float SMASH_BURN_3 = 2.0f;
    public static final float SMASH_BURN_4 = 3.0f;
    /** Burst damage vs ATK. */
    public static final float LAVA_MULTIPLIER = 1.0f;

    @Override
    public void onHeavy(ServerPlayer player, Stance stance, int points, Vec3 end, List<LivingEntity> hit) {
        // Other stances and heavies below 3 points do nothing. At 3 points the burn is 2.0 and the
        // pool radius 2.0; at 4 or more, both are 3.0.
        if (stance != Stance.SMASH || points < 3) return;
        float burn = points >= 4 ? SMASH_BURN_4 : SMASH_BURN_3;
        for (LivingEntity target : hit) {
            // Targets failing m_6084_ are skipped, but the pool still opens even when hit is
            // empty.
            if (target.m_6084_()) FormHits.scorch(player, target, burn);
        }
        // Read once here and multiplied by LAVA_MULTIPLIER; the pool keeps that number and uses it
        // when it erupts later.
        float attackDamage = (float) player.m_21133_(Attributes.f_22281_);
        LavaBurstEntity.open(player.m_284548_(), player, end, points,
                LAVA_MULTIPLIER * attackDamage);
    }

    /** While a Smash charges, sparks gather along the staff up to its tip. */
    @Override
    public void onCharging(ServerPlayer player, Stance stance, int ticks, float progress) {
        // Only even tick values emit, halving particle output.
        if (stance != Stance.SMASH || ticks % 2 != 0) return;
        ServerLevel level = player.m_284548_();
        // Degrees to radians (pi/180); forward is the horizontal facing, and side is forward
        // turned a quarter turn in the horizontal plane.
        float yaw = player.m_146908_() * 0.017453292F;
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        Vec3 grip = player.m_20182_().m_82520_(0, 1.5, 0).m_82549_(side.m_82490_(0.35));
        Vec3 tip = player.m_20182_().m_82520_(0, 3.0, 0).m_82549_(forward.m_82490_(-0.7)).m_82549_(side.m_82490_(0.15));
        // The fraction passed runs from 0.65 to 1.0, so the spark lands in the last 35% of the
        // grip-to-tip line.
        Vec3 point = grip.m_165921_(tip, 0.65 + 0.35 * player.m_217043_().m_188500_());
        level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_,
                1, 0.08, 0.08, 0.08, 0.01);
        level.m_8767_(ParticleTypes.f_175834_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.12, 0.12, 0.12, 0.01);
        // Fractions 0.2, 0.4, 0.6 and 0.8; the endpoints are left out because the tip already has
        // its own emission above.
        for (int i = 1; i <= 4; i++) {
            Vec3 spark = grip.m_165921_(tip, i / 5.0);
            level.m_8767_(ParticleTypes.f_175834_, spark.f_82479_, spark.f_82480_, spark.f_82481_,
                    1, 0.05, 0.05, 0.05, 0.01);
        }
    }
}
