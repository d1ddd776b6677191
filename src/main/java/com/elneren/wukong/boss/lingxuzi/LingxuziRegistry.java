/*
 * Declares Lingxuzi's entity type and spawn egg through two deferred registers under the "wukong"
 * namespace, which register() attaches to the mod event bus. The same call adds the entity to the
 * boss roster and hooks two listeners: one supplies his attributes when attribute creation fires,
 * the other puts the egg into the mod's creative tab.
 */
package com.elneren.wukong.boss.lingxuzi;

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
 * LingxuziRegistry declares Lingxuzi's entity type and his spawn egg, and adds
 * him to the boss roster.
 * <p>
 * The egg sits in the mod's own creative tab.
 */
public final class LingxuziRegistry {
    /**
     * Entries here get ids like wukong:lingxuzi.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** His entity. */
    public static final RegistryObject<EntityType<LingxuziEntity>> BOSS = ENTITIES.register("lingxuzi",
            () -> EntityType.Builder.m_20704_(LingxuziEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.4F, 3.6F).m_20702_(10).m_20712_("lingxuzi"));

    /** His spawn egg. */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("lingxuzi_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xC9D0D8, 0x2B2E33, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(1, 30, BOSS);
        // BOSS.get() runs only when this event fires, after entity types are registered. Calling
        // it directly in register() would throw, because the type does not exist yet.
        modBus.addListener((final EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), LingxuziEntity.createAttributes().m_22265_()));
        modBus.addListener((final BuildCreativeModeTabContentsEvent event) -> {
            // The egg goes into this one tab and no other.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private LingxuziRegistry() {
    }
}
