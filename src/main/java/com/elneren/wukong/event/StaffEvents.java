package com.elneren.wukong.event;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.RingOfFireEntity;
import com.elneren.wukong.entity.RuyiPillarEntity;
import com.elneren.wukong.relic.RelicEffects;
import com.elneren.wukong.spell.SpellConfig;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Small event rules for the staff and its spells. */
@Mod.EventBusSubscriber(modid = "wukong")
public final class StaffEvents {

    /**
     * A locked Ruyi pillar cannot be dismounted while it still exists.
     */
    @SubscribeEvent
    public static void onDismount(EntityMountEvent event) {
        // Only dismounts are checked. Mounting a pillar is never blocked here.
        if (!event.isDismounting() || event.getLevel().m_5776_()) return;
        if (!(event.getEntityBeingMounted() instanceof RuyiPillarEntity pillar)) return;
        // Once the pillar is gone the lock stops holding, so a rider is not kept on an entity that
        // no longer exists.
        if (pillar.isLocked() && !pillar.m_213877_()) event.setCanceled(true);
    }

    /**
     * Ring of Fire: while it empowers the attacker, blows deal more damage and set the
     * target alight.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Self-inflicted damage and damage from non-players are never boosted.
        if (!(event.getSource().m_7639_() instanceof Player player) || player == event.getEntity()) return;
        if (player.m_9236_().m_5776_()) return;
        if (!SpellConfig.RING_EMPOWERS_BLOWS.get() || !RingOfFireEntity.empowers(player)) return;
        // The factor is the configured ring power as passed through RelicEffects. At 1.5, a
        // 6-point blow deals 9.
        event.setAmount(event.getAmount() * RelicEffects.ringPower(player, WukongConfig.RING_POWER.get().floatValue()));
        event.getEntity().m_20254_(4);
    }

    private StaffEvents() {}
}
