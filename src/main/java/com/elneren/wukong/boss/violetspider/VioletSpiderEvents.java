package com.elneren.wukong.boss.violetspider;

import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While a player is bound by the Violet Spider's web, their attacks and interactions are
 * cancelled on the server.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class VioletSpiderEvents {

    // A bound player can't attack.
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // The check runs only when the level is not client side, so isBound is asked only on the
        // server.
        if (!event.getEntity().m_9236_().f_46443_ && VioletSpiderPatchEntity.isBound(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // A bound player can't use items or blocks; only cancelable interact events are touched.
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent event) {
        // isCancelable is checked first because setCanceled on a non-cancelable Forge event
        // throws.
        if (event.isCancelable() && !event.getEntity().m_9236_().f_46443_
                && VioletSpiderPatchEntity.isBound(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    private VioletSpiderEvents() {
    }
}
