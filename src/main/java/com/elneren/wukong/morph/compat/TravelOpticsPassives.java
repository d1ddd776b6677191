/*
 * Adds damage passives to players morphed into entity types from the "traveloptics" namespace. Two
 * high-priority Forge event handlers share one lookup: creature() turns the player's form into its
 * registry path, and each handler branches on that path. onAttack cancels the attack outright: for
 * the Confluct form against the listed damage types, and for the dead king while its look holds
 * the TRANSITION phase. onHurt only clamps the amount. Sources carrying the tag checked in onHurt
 * skip both caps and the fake-death immunity.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.Morph;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Passives of Traveler's Optics forms:
 *
 * - Confluct: immune to a list of environmental damage types.
 * - Enraged Dead King: immune while fake-dead; every hit is capped at 20.
 * - Aqua Grandmaster below 50% health: every hit is capped at 10.
 */
public final class TravelOpticsPassives {

    /**
     * Builds a damage type key under the alexscaves namespace, so the Confluct list can name that
     * mod's types without using its classes.
     */
    private static ResourceKey<DamageType> alexsCaves(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("alexscaves", path));
    }

    /** Damage types the Confluct ignores. */
    private static final List<ResourceKey<DamageType>> CONFLUCT_SPARED = List.of(
            DamageTypes.f_268631_, DamageTypes.f_268468_, DamageTypes.f_268546_, DamageTypes.f_268585_,
            DamageTypes.f_268565_, DamageTypes.f_268671_, DamageTypes.f_268576_, DamageTypes.f_268722_,
            alexsCaves("acid"), alexsCaves("radiation"));

    /**
     * Used by onHurt for the Aqua Grandmaster below half health: a 25-point hit becomes 10, while
     * a 6-point hit stays 6.
     */
    static final float GRANDMASTER_CAP = 10.0F;

    /**
     * Applied to the dead king in every phase, whatever its health.
     */
    static final float DEAD_KING_CAP = 20.0F;

    /**
     * The handlers are instance methods, so an instance must be registered on the event bus for
     * them to run.
     */
    TravelOpticsPassives() {}

    /**
     * The path of the Traveler's Optics entity type the player is morphed into, or {@code null}
     * under any other form.
     */
    @Nullable
    private static String creature(ServerPlayer player) {
        // Null when the player has no form, so neither handler acts.
        EntityType<?> type = Morph.formOf(player);
        if (type == null) {
            return null;
        }
        ResourceLocation id = EntityType.m_20613_(type);
        // For example, traveloptics:aqua_grandmaster yields "aqua_grandmaster", and forms from any
        // other namespace yield null.
        return "traveloptics".equals(id.m_135827_()) ? id.m_135815_() : null;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        String creature = creature(player);
        if (creature == null) {
            return;
        }
        DamageSource source = event.getSource();
        if ("confluct_acid".equals(creature)) {
            // Cancels only when the source fails the m_19390_ check and matches at least one
            // spared key.
            if (!source.m_19390_() && CONFLUCT_SPARED.stream().anyMatch(source::m_276093_)) {
                event.setCanceled(true);
            }
        } else if ("enraged_dead_king".equals(creature)) {
            // Invulnerable while fake-dead.
            if (TravelOpticsDeadKing.turning(player) && !source.m_269533_(DamageTypeTags.f_268738_)
                    && !source.m_19390_()) {
                // Cancelling here stops the damage before LivingHurtEvent, so onHurt's cap never
                // sees it.
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Tagged sources keep their full amount.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        String creature = creature(player);
        if ("aqua_grandmaster".equals(creature)) {
            // Health is compared as a ratio, so 40 out of 100 (0.4) is capped and 50 out of 100 is
            // not.
            if (player.m_21223_() / player.m_21233_() < 0.5F) {
                event.setAmount(Math.min(GRANDMASTER_CAP, event.getAmount()));
            }
        } else if ("enraged_dead_king".equals(creature)) {
            event.setAmount(Math.min(DEAD_KING_CAP, event.getAmount()));
        }
    }
}
