package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.Morph;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Players morphed into certain Travel Optics creatures cannot be hurt: attacks on them are
 * cancelled unless the damage source carries the exempt damage type tag.
 */
public final class TravelOpticsUntouchable
{
    /**
     * Paths count only under the "traveloptics" namespace, so a same-named entity from another mod
     * never makes a player untouchable.
     */
    private static final Set<String> UNTOUCHABLE = Set.of(
        "fading_mage", "fading_mage_fragment_two", "snow_fox");

    /**
     * Runs at HIGH priority, so the attack is cancelled before normal-priority listeners see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onAttack(LivingAttackEvent event)
    {
        // Only server players qualify. The cheap checks run first, and the morph lookup runs last.
        if (event.getEntity() instanceof ServerPlayer sp
            && !event.getSource().m_269533_(DamageTypeTags.f_268738_)
            && is(sp))
            event.setCanceled(true);
    }

    /** Whether the player is morphed into one of the untouchable Travel Optics forms. */
    static boolean is(ServerPlayer sp)
    {
        final EntityType<?> form = Morph.formOf(sp);
        // An unmorphed player has no form and is never untouchable.
        if (form == null)
            return false;
        final ResourceLocation id = EntityType.m_20613_(form);
        return "traveloptics".equals(id.m_135827_())
            && UNTOUCHABLE.contains(id.m_135815_());
    }

    TravelOpticsUntouchable() {}
}
