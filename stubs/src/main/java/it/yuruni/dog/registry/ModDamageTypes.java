// Stand-in of another mod (it.yuruni.dog.registry.ModDamageTypes), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.registry;

import it.yuruni.dog.DogMod;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ModDamageTypes {
    public static final ResourceKey<DamageType> DEVOUR = key("devour");
    public static final ResourceKey<DamageType> FIREBALL = key("fireball");
    public static final ResourceKey<DamageType> LASER = key("laser");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath(DogMod.MODID, name));
    }

    public static DamageSource devour(Level level, @Nullable Entity attacker) {
        return new DamageSource(holder(level, DEVOUR), attacker);
    }

    public static DamageSource fireball(Level level, Entity direct, @Nullable Entity attacker) {
        return new DamageSource(holder(level, FIREBALL), direct, attacker);
    }

    /** The type from the level's damage types; the mod's data adds it there, the stand-in adds it when missing. */
    private static Holder<DamageType> holder(Level level, ResourceKey<DamageType> key) {
        Registry<DamageType> types = level.m_9598_().m_175515_(Registries.f_268580_);
        if (!types.m_7804_(key.m_135782_())) {
            Registry.m_122961_(types, key.m_135782_(), new DamageType(DogMod.MODID + "." + key.m_135782_().m_135815_(), 0.1F));
        }
        return types.m_246971_(key);
    }
}
