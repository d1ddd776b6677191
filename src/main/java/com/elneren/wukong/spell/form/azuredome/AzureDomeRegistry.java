/*
 * Declares the two dome entity types under the wukong namespace and wires them into the mod event
 * bus together with their default attributes. The deferred register builds the types lazily, so
 * they exist only after register has been called with the mod bus.
 */
package com.elneren.wukong.spell.form.azuredome;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 实体注册。
 *
 * <ul>
 *   <li>{@link #LOOK}：影身。</li>
 *   <li>{@link #CLONE}：分身。</li>
 * </ul>
 */
public final class AzureDomeRegistry {
    /**
     * Both entries below go into this register, so register() must run before either type exists.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    /** 影身实体，无 AI。 */
    public static final RegistryObject<EntityType<AzureDomeLook>> LOOK = ENTITIES.register("azure_dome",
            () -> EntityType.Builder.m_20704_(AzureDomeLook::new, MobCategory.MISC)
                    .m_20699_(0.9F, 2.2F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(4)
                    .m_20712_("azure_dome"));

    /** 分身实体。 */
    public static final RegistryObject<EntityType<AzureDomeCloneEntity>> CLONE = ENTITIES.register("azure_dome_clone",
            () -> EntityType.Builder.m_20704_(AzureDomeCloneEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.45F)
                    .m_20716_()
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("azure_dome_clone"));

    private AzureDomeRegistry() {
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        // LOOK.get() and CLONE.get() resolve only after registration, which is why the attribute
        // maps are attached inside the attribute-creation event instead of eagerly.
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(LOOK.get(), AzureDomeLook.createAttributes().m_22265_());
            event.put(AzureDomeRegistry.CLONE.get(), AzureDomeCloneEntity.createAttributes().m_22265_());
        });
    }
}
