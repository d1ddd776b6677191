/*
 * Forge event hooks that change how the game treats a server player while AzureDome.is reports
 * them in the form; other entities pass through untouched. onAttacked runs at high priority and
 * checks each damage source against cases in order, the first match deciding: let through, cancel,
 * cancel and absorb, or cancel when AzureDome.deflects agrees. onTarget redirects mobs to the
 * player's decoy while AzureDome.mist holds.
 */
package com.elneren.wukong.spell.form.azuredome;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Damage, effect, lightning and targeting hooks for players in the azure
 * dome form.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class AzureDomeEvents {

    /**
     * No instances; the event bus calls the static handlers.
     */
    private AzureDomeEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !AzureDome.is(player)) {
            return;
        }
        DamageSource source = event.getSource();
        // Sources with this tag return before any cancelling rule, so they always reach the
        // player.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        if (source.m_269533_(DamageTypeTags.f_268725_)
                || (source.m_276093_(DamageTypes.f_268515_) && player.m_21023_(MobEffects.f_19614_))) {
            event.setCanceled(true);
            return;
        }
        // The two absorb branches differ only in the flag passed to AzureDome.absorb; the excluded
        // damage type here falls through to the later checks.
        if (source.m_269533_(DamageTypeTags.f_268745_) && !source.m_276093_(DamageTypes.f_268546_)) {
            event.setCanceled(true);
            AzureDome.absorb(player, true);
            return;
        }
        if (source.m_269533_(DamageTypeTags.f_268419_)) {
            event.setCanceled(true);
            AzureDome.absorb(player, false);
            return;
        }
        // Anything unmatched so far is cancelled only if AzureDome.deflects approves its causing
        // entity, which may be null.
        if (AzureDome.deflects(player, source.m_7639_())) {
            event.setCanceled(true);
        }
    }

    /** Keeps this effect off players in the form. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        if (event.getEffectInstance().m_19544_() == MobEffects.f_19614_
                && event.getEntity() instanceof ServerPlayer player && AzureDome.is(player)) {
            event.setResult(Event.Result.DENY);
        }
    }

    /** Players in the form are not struck by lightning. */
    @SubscribeEvent
    public static void onLightning(EntityStruckByLightningEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && AzureDome.is(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * While the player's mist is up, a mob picking them as target goes for
     * their decoy instead; without a decoy the change is cancelled.
     */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewTarget() instanceof ServerPlayer player)
                || !AzureDome.mist(player) || !AzureDome.is(player)) {
            return;
        }
        AzureDomeCloneEntity decoy = AzureDome.decoy(player);
        // A mob that is itself the decoy is never pointed at itself; that case and a missing decoy
        // both cancel the change, so the mob keeps its old target.
        if (decoy != null && event.getEntity() != decoy) {
            event.setNewTarget(decoy);
        } else {
            event.setCanceled(true);
        }
    }
}
