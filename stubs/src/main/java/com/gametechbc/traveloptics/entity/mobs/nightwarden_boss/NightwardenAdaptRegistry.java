// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenAdaptRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;

public class NightwardenAdaptRegistry {
    public static boolean isAllowedInMeleePhase(DamageSource damageSource, ResourceLocation resourceLocation) {
        return false;
    }
    public static boolean isMagicAdaptable(DamageSource damageSource, ResourceLocation resourceLocation) {
        return false;
    }
}
