/*
 * Handles a player's request to cast the ring. After the guards and a cooldown check against the
 * player's persisted tag, it places a RingOfFireEntity on the ground under the player with the
 * configured radius and duration. It then stamps the next ready time and plays a hand swing,
 * particles, sounds, the relic hook and a message.
 */
package com.elneren.wukong.item;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.RingOfFireEntity;
import com.elneren.wukong.entity.RuyiPillarEntity;
import com.elneren.wukong.relic.RelicEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Ring of Fire power: casts a burning ring on the ground around the player,
 *  with its own cooldown. */
public final class RingOfFire {

    public static final String KEY_MAPPING = "key.wukong.ring_of_fire";

    /**
     * Persisted key holding the game time at which the ring may be cast again; a missing entry
     * reads as 0, so a player who never cast can cast at once.
     */
    public static final String READY_AT = "wukong.ringOfFireReadyAt";

    /** Casts the ring if the player may act, has the power and is off cooldown. */
    public static void activate(ServerPlayer player) {
        // Every refusal returns before a cooldown is stamped, so a blocked attempt costs nothing.
        if (!player.m_6084_() || player.m_5833_() || Immobilize.isBound(player)
                || !SagePowers.check(player, SagePowers.Power.RING_OF_FIRE)) {
            return;
        }
        // Swing the hand holding the staff, or the main hand if there is none.
        InteractionHand hand = HairClones.staffHand(player) != null
                ? HairClones.staffHand(player) : InteractionHand.MAIN_HAND;

        ServerLevel level = player.m_284548_();
        CompoundTag data = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        int cooldown = WukongConfig.ticks(WukongConfig.RING_COOLDOWN);
        // The remaining wait is capped at one full cooldown, so a ready time stored further ahead
        // never waits longer than the configured cooldown. Example: cooldown 200, ready at 1000,
        // now 950 gives wait 50, shown as (50 + 19) / 20 = 3 seconds, rounded up.
        long wait = Math.min(data.m_128454_(READY_AT) - level.m_46467_(), cooldown);
        if (wait > 0) {
            player.m_5661_(Component.m_237110_("message.wukong.ring.cooldown",
                    (wait + 19) / 20).m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        // Centre the ring on the ground beneath the player.
        Vec3 center = RuyiPillarEntity.groundAt(level, player.m_20182_(), player);
        float radius = ((Double) WukongConfig.RING_RADIUS.get()).floatValue();
        RingOfFireEntity.cast(level, player, center, radius, WukongConfig.ticks(WukongConfig.RING_DURATION));

        data.m_128356_(READY_AT, level.m_46467_() + cooldown);
        // The compound is put back under Player.PERSISTED_NBT_TAG so the new ready time is stored
        // even when that tag was not held before.
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, data);
        player.m_21011_(hand, true);

        // The cast particles appear 1.2 blocks ahead of the eyes along the look direction and 0.6
        // lower.
        Vec3 out = player.m_146892_()
                .m_82549_(player.m_20154_().m_82490_(1.2))
                .m_82492_(0.0, 0.6, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, out.f_82479_, out.f_82480_, out.f_82481_, 20, 0.2, 0.2, 0.2, 0.05);
        level.m_8767_(ParticleTypes.f_123756_, out.f_82479_, out.f_82480_, out.f_82481_, 4, 0.1, 0.1, 0.1, 0.0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2f, 0.5f);
        RelicEffects.castSpell(player);
        player.m_5661_(Component.m_237115_("message.wukong.ring.go")
                .m_130940_(ChatFormatting.GOLD), true);
    }

    private RingOfFire() {}
}
