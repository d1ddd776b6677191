package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.weapon.Focus;
import com.elneren.wukong.weapon.Heavy;
import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.Stance;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Staff effect that answers a foreseen blow ({@link SeeThrough}) with Focus:
 * {@link #AT_ONCE} right away, then {@link #EACH_SECOND} once a second for
 * {@link #SECONDS} seconds. The countdown is kept in the player's persistent
 * data and cleared on death.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public class SpikeshaftEffect implements StaffEffect, SeeThrough.Hook {

    /** Focus granted the moment a blow is foreseen. */
    public static final float AT_ONCE = 2.5F;

    /** Focus granted each second afterwards, for {@link #SECONDS} seconds. */
    public static final float EACH_SECOND = 25.0F;
    /**
     * One full payout grants 2.5 + 5 × 25 = 127.5 Focus.
     */
    public static final int SECONDS = 5;

    /**
     * These keys live in the player's persistent data, alongside the foresight window keys.
     */
    static final String NEXT = "wukong.w5.focusBuffNext";
    static final String LEFT = "wukong.w5.focusBuffLeft";

    // ---------------------------------------------------------------
    //  Foresight hook and Focus payout
    // ---------------------------------------------------------------

    @Override
    public void seenThrough(ServerPlayer wielder, Stance stance, LivingEntity attacker) {
        start(wielder);
    }

    /** Grants {@link #AT_ONCE} now and schedules the first payout a second later. */
    public static void start(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A new foreseen blow restarts the count at SECONDS rather than adding to the seconds
        // still owed. The first paid second comes 20 ticks later.
        data.m_128356_(NEXT, player.m_9236_().m_46467_() + 20L);
        data.m_128405_(LEFT, SECONDS);
        Focus.gain(player, AT_ONCE);
    }

    /** Seconds still owed. */
    public static int left(ServerPlayer player) {
        return player.getPersistentData().m_128451_(LEFT);
    }

    /** Pays out one second's Focus when due, with particles for nearby other players and a sound. */
    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int left = data.m_128451_(LEFT);
        // A missing key reads as 0, so players with no countdown return here.
        if (left <= 0) return;

        long now = player.m_9236_().m_46467_();
        // The next payout is timed from when this one was actually paid, so a late tick pushes
        // back the ones after it.
        if (now < data.m_128454_(NEXT)) return;

        Focus.gain(player, EACH_SECOND);
        data.m_128405_(LEFT, left - 1);
        data.m_128356_(NEXT, now + 20L);

        ServerLevel level = player.m_284548_();
        for (ServerPlayer seer : level.m_6907_()) {
            // Particles go to each other player within 48 blocks (2304 squared). The paid player
            // gets none.
            if (seer == player || seer.m_20280_(player) >= 48.0 * 48.0) continue;
            level.m_8624_(seer, Heavy.GOLD_DUST, false,
                    player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), 10, 0.35, 0.5, 0.35, 0.02);
            level.m_8624_(seer, ParticleTypes.f_175828_, false,
                    player.m_20185_(), player.m_20227_(0.8), player.m_20189_(), 4, 0.3, 0.4, 0.3, 0.5);
        }
        // The sound's pitch climbs with each payout: 1.3 when 5 are left, up to 1.7 at the last.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.35F, 1.3F + 0.1F * (SECONDS - left));
    }

    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Running only in the END phase, and only for server players, pays out at most once per
        // tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer serverPlayer) {
            tick(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // With both keys removed, left reads 0 and the countdown stops.
            player.getPersistentData().m_128473_(LEFT);
            player.getPersistentData().m_128473_(NEXT);
        }
    }
}
