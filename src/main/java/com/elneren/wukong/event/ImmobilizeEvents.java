package com.elneren.wukong.event;

import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.registry.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps a {@code wukong:immobilized} target held in place: the binding ring is
 * drawn, item use is interrupted, and for non-players the regular tick is
 * cancelled while the effect is counted down here.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class ImmobilizeEvents {
    private ImmobilizeEvents() {
    }

    /** Re-draw the binding ring this often (ticks). */
    private static final int RING_INTERVAL = 4;

    /**
     * Bound entities stop using items; bound non-players also lose their tick,
     * their motion and any player riding them.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Only runs on the server, and skips entities that are already dying.
        if (!(entity.m_9236_() instanceof ServerLevel level) || entity.m_21224_()) {
            return;
        }
        MobEffectInstance bound = entity.m_21124_(ModEffects.IMMOBILIZED.get());
        if (bound == null) {
            return;
        }
        if (entity.f_19797_ % RING_INTERVAL == 0) {
            // Every 4 ticks; the last argument grows by 0.3 per count.
            Immobilize.ring(level, entity, 8, entity.f_19797_ * 0.3);
        }
        // Item use is broken off for every bound entity, players included, before the player check
        // below.
        if (entity.m_6117_()) {
            entity.m_5810_();
        }
        // Players keep their normal tick; onAttack and onInteract hold them instead.
        if (entity instanceof Player) {
            return;
        }
        // Cancelling the tick stops all normal movement and AI for the bound entity.
        event.setCanceled(true);
        entity.m_20256_(Vec3.f_82478_);
        if (entity.m_6688_() instanceof Player) {
            entity.m_20153_();
        }
        // These two counters are stepped down here by hand, as with the effect below, so they
        // don't stay frozen while the entity is bound.
        if (entity.f_19802_ > 0) {
            entity.f_19802_--;
        }
        if (entity.f_20916_ > 0) {
            entity.f_20916_--;
        }
        // The cancelled tick skips effect updates, so count the binding down here.
        if (!bound.m_19552_(entity, () -> {
        })) {
            // A false result means the binding has run out, so it is removed here.
            entity.m_21195_(ModEffects.IMMOBILIZED.get());
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (Immobilize.isBound(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent event) {
        // Only cancelable subtypes are touched, since cancelling a non-cancelable event is not
        // allowed.
        if (event.isCancelable() && Immobilize.isBound(event.getEntity())) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }
}
