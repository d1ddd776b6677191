package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.weapon.Stance;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Stone staff effect built on {@link SpikeshaftEffect}.
 *
 * <ul>
 *   <li><b>foreseen blow in the smash stance</b> — spikes rise behind the
 *       attacker ({@link QingSpikesEntity}), on top of the base Focus payout.
 *   <li><b>heavy thrust with at least one point</b> — a stone head rises at
 *       the impact point ({@link QingHeadEntity}).
 * </ul>
 */
public class QingMalletEffect extends SpikeshaftEffect {

    /** Spike damage as a multiple of the wielder's attack damage. */
    public static final float SPIKES_MULTIPLIER = 1.5F;

    @Override
    public void seenThrough(ServerPlayer owner, Stance stance, LivingEntity attacker) {
        // The base Focus payout runs in every stance, and the spikes are only added on top in the
        // smash stance.
        super.seenThrough(owner, stance, attacker);
        if (stance == Stance.SMASH) {
            // Damage is read when the blow is foreseen. An attack damage of 8 gives spikes that
            // deal 12.
            float base = (float) owner.m_21133_(Attributes.f_22281_);
            QingSpikesEntity.raise(owner.m_284548_(), owner, attacker, base * SPIKES_MULTIPLIER);
        }
    }

    @Override
    public void onHeavy(ServerPlayer owner, Stance stance, int points, Vec3 impact, List<LivingEntity> struck) {
        // the head rises at the impact point, facing where the owner looks
        if (stance == Stance.THRUST && points >= 1) {
            // A heavy thrust with no points raises nothing.
            QingHeadEntity.show(owner.m_284548_(), owner, impact, owner.m_20154_());
        }
    }
}
