/*
 * Declares the mantis's three entity types and its spawn egg in two deferred registers under the
 * wukong namespace. register attaches both registers to the mod event bus, adds the boss to
 * BossRoster and subscribes the attribute and creative-tab listeners. BOSS is shared by the spawn
 * egg, the roster and the attribute event. register has to run during mod setup, before the
 * registry events fire; otherwise none of the RegistryObject handles resolve.
 */
package com.elneren.wukong.boss.emeraldmantis;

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
 * The Emerald-Armed Mantis's wiring: the boss, the sword qi it casts, the
 * belly round its fight, and its spawn egg.
 */
public final class EmeraldMantisRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The builder lambdas run only when the registry event fires, so the sizes and other settings
     * are applied at that point, not when this class loads.
     */
    public static final RegistryObject<EntityType<EmeraldMantisEntity>> BOSS =
            ENTITIES.register("emerald_armed_mantis", () -> EntityType.Builder
                    .<EmeraldMantisEntity>m_20704_(EmeraldMantisEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.6F, 3.6F)
                    .m_20702_(10)
                    .m_20712_("emerald_armed_mantis"));

    /**
     * The sword qi and the belly use the same builder chain. They differ only in size, the
     * m_20702_ argument and the m_20717_ argument (1 here, 100 for the belly).
     */
    public static final RegistryObject<EntityType<EmeraldMantisSwordQiEntity>> SWORD_QI =
            ENTITIES.register("emerald_armed_mantis_sword_qi", () -> EntityType.Builder
                    .<EmeraldMantisSwordQiEntity>m_20704_(EmeraldMantisSwordQiEntity::new, MobCategory.MISC)
                    .m_20699_(1.6F, 1.2F)
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("emerald_armed_mantis_sword_qi"));

    public static final RegistryObject<EntityType<EmeraldMantisBellyEntity>> BELLY =
            ENTITIES.register("emerald_armed_mantis_belly", () -> EntityType.Builder
                    .<EmeraldMantisBellyEntity>m_20704_(EmeraldMantisBellyEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(100)
                    .m_20712_("emerald_armed_mantis_belly"));

    /**
     * The egg takes the BOSS RegistryObject, not the type, so the type is looked up later, after
     * registration. The two hex numbers are the egg's base colour and spot colour.
     */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("emerald_armed_mantis_spawn_egg", () -> new ForgeSpawnEggItem(BOSS,
                    0x6C8A28, 0xC8A83A, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // The roster receives the RegistryObject rather than the entity type, so the boss can be
        // added here, before the entity registry has fired.
        BossRoster.add(6, 60, BOSS);
        modBus.addListener(EmeraldMantisRegistry::onAttributes);
        modBus.addListener(EmeraldMantisRegistry::onBuildCreativeTabs);
    }

    /**
     * A living entity type needs its attributes supplied in this event before it can spawn;
     * createAttributes provides the builder for them.
     */
    private static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(BOSS.get(), EmeraldMantisEntity.createAttributes().m_22265_());
    }

    private static void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // The tab key is compared by reference. The egg goes only into the mod's own tab, and
        // events for every other tab leave it out.
        if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
            event.accept(SPAWN_EGG);
        }
    }

    private EmeraldMantisRegistry() {
    }
}
