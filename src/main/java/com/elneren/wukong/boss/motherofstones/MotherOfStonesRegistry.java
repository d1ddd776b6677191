/*
 * Registers the boss, guard and shard entity types and the boss spawn egg with Forge deferred
 * registers under the wukong namespace. register(modBus) must be called with the mod event bus. It
 * attaches both registers, adds BOSS to BossRoster, and adds listeners that give BOSS and GUARD
 * their attribute sets and put the egg in the wukong creative tab.
 */
package com.elneren.wukong.boss.motherofstones;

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
 * Entity types and the spawn egg of the Mother of Stones.
 */
public final class MotherOfStonesRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Sized from MotherOfStonesEntity.WIDTH and HEIGHT.
     */
    public static final RegistryObject<EntityType<MotherOfStonesEntity>> BOSS = ENTITIES.register("mother_of_stones",
            () -> EntityType.Builder.m_20704_(MotherOfStonesEntity::new, MobCategory.MONSTER)
                    .m_20699_(MotherOfStonesEntity.WIDTH, MotherOfStonesEntity.HEIGHT)
                    .m_20719_().m_20702_(10)
                    .m_20712_("mother_of_stones"));

    /**
     * Besides spawning, guardSpot uses this type's box to test whether a guard fits at a ground
     * point.
     */
    public static final RegistryObject<EntityType<MotherOfStonesGuardEntity>> GUARD = ENTITIES.register("mother_of_stones_guard",
            () -> EntityType.Builder.m_20704_(MotherOfStonesGuardEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1F, 1.9F)
                    .m_20719_().m_20698_().m_20702_(10)
                    .m_20712_("mother_of_stones_guard"));

    public static final RegistryObject<EntityType<MotherOfStonesShardEntity>> SHARD = ENTITIES.register("mother_of_stones_shard",
            () -> EntityType.Builder.m_20704_(MotherOfStonesShardEntity::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F).m_20698_().m_20702_(8).m_20717_(1)
                    .m_20712_("mother_of_stones_shard"));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("mother_of_stones_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x6E6252, 0x8FEFFF, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Gets the RegistryObject, not its value, because at this point registration has not
        // filled it yet.
        BossRoster.add(2, 45, BOSS);

        modBus.addListener((EntityAttributeCreationEvent e) -> {
            // The get() calls run only when the event fires, after the registers have been filled.
            e.put(BOSS.get(), MotherOfStonesEntity.createAttributes().m_22265_());
            e.put(GUARD.get(), MotherOfStonesGuardEntity.createAttributes().m_22265_());
        });

        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The egg is added only when the tab being built is the wukong tab.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Holder of static registrations only; no instances are made.
     */
    private MotherOfStonesRegistry() {}
}
