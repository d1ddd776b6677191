/*
 * Holds two deferred registers under the "wukong" namespace, one for entity types and one for
 * items. They hold the Stone Vanguard boss type, three helper entity types and a spawn egg. Each
 * type is built inside a supplier, so nothing is constructed until the registers fire on the mod
 * bus. register must be called once with the mod event bus. It attaches both registers, adds the
 * boss to BossRoster, and listens for the attribute and creative-tab events that need the
 * registered boss and egg.
 */
package com.elneren.wukong.boss.stonevanguard;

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
 * Registers the Stone Vanguard boss: its mob, its spike, boulder and rock
 * guai entities, and its spawn egg.
 */
public final class StoneVanguardRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * BOSS is the only MONSTER-category type here; the spike, boulder and rock guai types use
     * MISC.
     */
    public static final RegistryObject<EntityType<StoneVanguardEntity>> BOSS =
            ENTITIES.register("stone_vanguard", () -> EntityType.Builder
                    .<StoneVanguardEntity>m_20704_(StoneVanguardEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.2F, 5.0F)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("stone_vanguard"));

    public static final RegistryObject<EntityType<StoneSpikeEntity>> SPIKE =
            ENTITIES.register("stone_vanguard_spike", () -> EntityType.Builder
                    .<StoneSpikeEntity>m_20704_(StoneSpikeEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 2.0F).m_20719_().m_20698_()
                    .m_20702_(10).m_20717_(20)
                    .m_20712_("stone_vanguard_spike"));

    public static final RegistryObject<EntityType<StoneBoulderEntity>> BOULDER =
            ENTITIES.register("stone_vanguard_boulder", () -> EntityType.Builder
                    .<StoneBoulderEntity>m_20704_(StoneBoulderEntity::new, MobCategory.MISC)
                    .m_20699_(1.4F, 1.4F).m_20719_().m_20698_()
                    .m_20702_(10).m_20717_(1)
                    .m_20712_("stone_vanguard_boulder"));

    public static final RegistryObject<EntityType<RockGuaiEntity>> ROCK_GUAI =
            ENTITIES.register("stone_vanguard_rock_guai", () -> EntityType.Builder
                    .<RockGuaiEntity>m_20704_(RockGuaiEntity::new, MobCategory.MISC)
                    .m_20699_(1.1F, 1.5F).m_20719_().m_20698_()
                    .m_20702_(10).m_20717_(1)
                    .m_20712_("stone_vanguard_rock_guai"));

    /**
     * The egg takes the RegistryObject rather than the resolved type, so the egg can be created
     * before BOSS resolves; the two hex values are its base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("stone_vanguard_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x8A5F3C, 0xE8B23A,
                    new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(2, 55, BOSS);

        // The attribute event fires after registration, so BOSS.get() resolves here; it pairs the
        // boss type with the attribute set that StoneVanguardEntity.createAttributes() builds.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), StoneVanguardEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Only the Wukong tab gets the egg; the event for every other tab passes through
            // unchanged.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    private StoneVanguardRegistry() {}
}
