/*
 * Creates the mod's deferred registers for entity types and items and declares the boss, its wind
 * and ice effect types and its spawn egg. The register method wires all of these into the mod
 * event bus. The RegistryObject fields resolve only after the bus fires its registry events. That
 * is why the attribute and creative-tab listeners call BOSS.get() and use SPAWN_EGG inside their
 * callbacks rather than when they are added.
 */
package com.elneren.wukong.boss.apramanabat;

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
 * Registers the Apramana Bat, its wind and ice effect entities, and its spawn egg.
 */
public final class ApramanaBatRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss hitbox is 1.8 wide by 3.4 tall, with a client tracking range of 10 chunks.
     */
    public static final RegistryObject<EntityType<ApramanaBatEntity>> BOSS = ENTITIES.register("apramana_bat",
            () -> EntityType.Builder.m_20704_(ApramanaBatEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.8F, 3.4F).m_20702_(10).m_20712_("apramana_bat"));

    /** Frost wind effect. */
    public static final RegistryObject<EntityType<ApramanaBatWindEntity>> WIND =
            ENTITIES.register("apramana_bat_wind",
                    () -> EntityType.Builder.m_20704_(ApramanaBatWindEntity::new, MobCategory.MISC)
                            .m_20699_(1.4F, 1.4F).m_20719_().m_20716_().m_20698_()
                            .m_20702_(8).m_20717_(1).m_20712_("apramana_bat_wind"));

    /** Ice encasing a frozen victim. */
    public static final RegistryObject<EntityType<ApramanaBatIceEntity>> ICE =
            ENTITIES.register("apramana_bat_ice",
                    () -> EntityType.Builder.m_20704_(ApramanaBatIceEntity::new, MobCategory.MISC)
                            .m_20699_(1.2F, 2.2F).m_20719_().m_20716_().m_20698_()
                            .m_20702_(8).m_20717_(1).m_20712_("apramana_bat_ice"));

    /** Spawn egg for the boss. */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("apramana_bat_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xC89A3C, 0x46584A, new Item.Properties()));

    /**
     * Hooks the registers into the mod bus, adds the bat to the boss roster, and registers its
     * attributes and the creative-tab spawn egg.
     */
    public static void register(IEventBus modBus) {
        // Both registers must be attached before the mod bus fires its registry events; otherwise
        // none of the entries exist and their get calls fail.
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 15, BOSS);

        // A living entity type needs an attribute supplier, and this listener supplies the boss's
        // from ApramanaBatEntity.createAttributes when the creation event fires.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), ApramanaBatEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg goes only into the mod's own tab; every other tab's build event is ignored.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private ApramanaBatRegistry() {
    }
}
