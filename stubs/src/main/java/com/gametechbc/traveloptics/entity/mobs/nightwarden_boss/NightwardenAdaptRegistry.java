// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenAdaptRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;

public class NightwardenAdaptRegistry {
    /** In the melee phase only direct hits by a living attacker land. */
    public static boolean isAllowedInMeleePhase(DamageSource source, ResourceLocation type) {
        return source.m_7639_() instanceof LivingEntity && source.m_7640_() == source.m_7639_();
    }
    /** Magic the boss adapts to: any source that is not a direct hit. */
    public static boolean isMagicAdaptable(DamageSource source, ResourceLocation type) {
        String id = source.m_19385_().toLowerCase(java.util.Locale.ROOT);
        return id.contains("magic") || source.m_7640_() != source.m_7639_();
    }
}
