/*
 * Declares the thunder array's entity type through a deferred register, which adds nothing to the
 * game until register attaches it to the mod event bus.
 */
package com.elneren.wukong.spell.form.group2;

import com.elneren.wukong.spell.form.darkthunder.DarkThunderArrayEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registry for Group 2's entity types: Dark Thunder's thunder array. */
public final class FormsGroup2Registry {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    /**
     * The supplier runs only when the registry event fires, not when the class loads, so
     * THUNDER_ARRAY cannot be resolved before that.
     */
    public static final RegistryObject<EntityType<DarkThunderArrayEntity>> THUNDER_ARRAY =
            ENTITIES.register("dark_thunder_array", () -> EntityType.Builder
                    .<DarkThunderArrayEntity>m_20704_(DarkThunderArrayEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 0.2f).m_20702_(10).m_20717_(20)
                    .m_20716_().m_20719_().m_20712_("dark_thunder_array"));

    /**
     * Call this once, with the mod event bus, before registration events fire; otherwise the
     * entity type is never registered.
     */
    public static void register(IEventBus modBus) { ENTITIES.register(modBus); }

    private FormsGroup2Registry() {}
}
