// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.misc.ACDamageTypes), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.misc;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;

public class ACDamageTypes {
    public static final ResourceKey<DamageType> ACID = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("alexscaves", "acid"));
    public static final ResourceKey<DamageType> NUKE = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("alexscaves", "nuke"));
    public static final ResourceKey<DamageType> RADIATION = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("alexscaves", "radiation"));
    public static DamageSource causeAcidDamage(RegistryAccess access) {
        return new DamageSource(holder(access, ACID));
    }
    public static DamageSource causeForsakenSonicBoomDamage(RegistryAccess access, Entity source) {
        return new DamageSource(holder(access, FORSAKEN_SONIC_BOOM), source);
    }
    public static DamageSource causeTremorzillaBeamDamage(RegistryAccess access, Entity source) {
        return new DamageSource(holder(access, TREMORZILLA_BEAM), source);
    }

    public static final ResourceKey<DamageType> FORSAKEN_SONIC_BOOM = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("alexscaves", "forsaken_sonic_boom"));
    public static final ResourceKey<DamageType> TREMORZILLA_BEAM = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("alexscaves", "tremorzilla_beam"));

    /** The type from the damage types; the mod's data adds it there, the stand-in adds it when missing. */
    private static Holder<DamageType> holder(RegistryAccess access, ResourceKey<DamageType> key) {
        Registry<DamageType> types = access.m_175515_(Registries.f_268580_);
        if (!types.m_7804_(key.m_135782_())) {
            Registry.m_122961_(types, key.m_135782_(), new DamageType("alexscaves." + key.m_135782_().m_135815_(), 0.1F));
        }
        return types.m_246971_(key);
    }
}
