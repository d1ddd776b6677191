/*
 * Creates the mod's deferred registers for entity types and items under the "wukong" namespace,
 * and adds to them the Wight, its palm and a spawn egg. register must be called with the mod event
 * bus during setup. It attaches both registers and adds the boss to BossRoster. It also supplies
 * the Wight's attributes when entity attributes are created, and puts the egg in the mod's
 * creative tab. The RegistryObject fields resolve only after the registers have fired, which is
 * why both listeners call get() inside their lambdas.
 */
package com.elneren.wukong.boss.wanderingwight;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Wandering Wight's entity types, spawn egg and roster registration.
 */
public final class WanderingWightRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * A 2.6 by 5.8 hitbox. The lambda runs only when the register fires, not when this class
     * loads.
     */
    public static final RegistryObject<EntityType<WanderingWightEntity>> BOSS =
            ENTITIES.register("wandering_wight", () ->
                    EntityType.Builder.m_20704_(WanderingWightEntity::new, MobCategory.MONSTER)
                            .m_20699_(2.6F, 5.8F)
                            .m_20702_(10)
                            .m_20712_("wandering_wight"));

    /** The rolling Palm of the Tathagata. */
    public static final RegistryObject<EntityType<WanderingWightPalmEntity>> PALM =
            ENTITIES.register("wandering_wight_palm", () ->
                    EntityType.Builder.m_20704_(WanderingWightPalmEntity::new, MobCategory.MISC)
                            .m_20699_(1.0F, 1.0F)
                            .m_20719_()
                            .m_20698_()
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("wandering_wight_palm"));

    /**
     * The egg is given the RegistryObject BOSS rather than its value, so it can be built before
     * the entity type resolves.
     */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("wandering_wight_spawn_egg", () ->
                    new ForgeSpawnEggItem(BOSS, 0x56677A, 0x8A4A33, new Item.Properties()));

    private WanderingWightRegistry() {}

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // The roster receives the RegistryObject, not the type, because this runs before the
        // entity register has fired.
        BossRoster.add(1, 55, BOSS);

        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), WanderingWightEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The tab keys are compared by reference, and the egg is offered only to the mod's own
            // tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }
}
