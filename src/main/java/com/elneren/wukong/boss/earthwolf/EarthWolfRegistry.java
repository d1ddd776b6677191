/*
 * Registers the Earth Wolf entity type and its spawn egg in the "wukong" namespace through two
 * deferred registers, and hooks attribute and creative-tab listeners onto the mod bus. register
 * must be handed the mod bus before the registry events fire, since the suppliers below only run
 * during those events.
 */
package com.elneren.wukong.boss.earthwolf;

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

/** Deferred registrations for the Earth Wolf entity type and its spawn egg. */
public final class EarthWolfRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Built lazily when the entity registry event fires. The spawn egg below takes this
     * RegistryObject rather than the type itself, so it can resolve the type later.
     */
    public static final RegistryObject<EntityType<EarthWolfEntity>> BOSS = ENTITIES.register("earth_wolf",
            () -> EntityType.Builder.<EarthWolfEntity>m_20704_(EarthWolfEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.6F, 2.7F).m_20702_(10).m_20712_("earth_wolf"));

    /** Spawn egg, listed in the mod's creative tab. */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("earth_wolf_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x8A7480, 0xC9A97A, new Item.Properties()));

    private EarthWolfRegistry() {}

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Passes the RegistryObject itself, because the entity type does not exist yet when
        // register runs.
        BossRoster.add(2, 8, BOSS);
        modBus.addListener(EarthWolfRegistry::onCreateAttributes);
        modBus.addListener(EarthWolfRegistry::onBuildCreativeTabs);
    }

    private static void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab gets the egg; every other tab built on this event is left
        // untouched.
        if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
            event.accept(SPAWN_EGG);
        }
    }

    private static void onCreateAttributes(EntityAttributeCreationEvent event) {
        // BOSS.get() resolves here because attribute creation fires after entity registration has
        // filled the register.
        event.put(BOSS.get(), EarthWolfEntity.createAttributes().m_22265_());
    }
}
