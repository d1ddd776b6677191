/*
 * Registers the boss entity type, the two stone entity types and a spawn egg under the "wukong"
 * namespace, and wires them into the mod event bus. register must be called with the mod bus. It
 * attaches both deferred registers so the type suppliers run at registry time, adds the boss to
 * the boss roster, and adds listeners that give the boss its attributes and put the egg in the
 * mod's tab. A RegistryObject resolves only after registration, so BOSS.get() is read only inside
 * the event listeners.
 */
package com.elneren.wukong.boss.langbawbaw;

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
 * Registers Lang-Baw-Baw, its rocks and boulders and its spawn egg, and adds it to
 * the Chapter 6 boss roster.
 */
public final class LangBawBawRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<LangBawBawEntity>> BOSS = ENTITIES.register(
            "lang_baw_baw",
            () -> EntityType.Builder.<LangBawBawEntity>m_20704_(LangBawBawEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.6F, 2.8F)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("lang_baw_baw"));

    public static final RegistryObject<EntityType<LangBawBawRockEntity>> ROCK = ENTITIES.register(
            "lang_baw_baw_rock",
            () -> EntityType.Builder.<LangBawBawRockEntity>m_20704_(LangBawBawRockEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_("lang_baw_baw_rock"));

    public static final RegistryObject<EntityType<LangBawBawBoulderEntity>> BOULDER = ENTITIES.register(
            "lang_baw_baw_boulder",
            () -> EntityType.Builder.<LangBawBawBoulderEntity>m_20704_(LangBawBawBoulderEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 0.8F)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("lang_baw_baw_boulder"));

    /**
     * The egg is given the BOSS RegistryObject rather than its value, so the entity type need not
     * exist yet when the item is built; the two hex numbers are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "lang_baw_baw_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xB83A32, 0x7A6E60, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(6, 30, BOSS);

        // The attributes come from LangBawBawEntity.createAttributes and are built only when this
        // event fires, after the entity types are registered.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), LangBawBawEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Every creative tab fires this event; the key check keeps the egg out of all tabs but
            // the mod's own.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private LangBawBawRegistry() {
    }
}
