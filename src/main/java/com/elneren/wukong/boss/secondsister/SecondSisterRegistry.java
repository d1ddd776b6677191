/*
 * Two deferred registers under the "wukong" namespace hold the boss type, the needle type and the
 * spawn egg. register hands both registers to the mod event bus, adds the boss to the roster, and
 * hooks listeners for attribute creation and creative-tab building. The RegistryObjects only
 * resolve once the registers fire, so every get() sits inside a supplier or listener that runs
 * later.
 */
package com.elneren.wukong.boss.secondsister;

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
 * The Second Sister's entity wiring: the boss, her spray's needle, her spawn egg — and
 * the roster link as Chapter 4's boss.
 */
public final class SecondSisterRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The supplier runs when the register fires, not at class load; SecondSisterEntity::new is the
     * factory used for each spawned boss.
     */
    public static final RegistryObject<EntityType<SecondSisterEntity>> BOSS = ENTITIES.register("second_sister",
            () -> EntityType.Builder.m_20704_(SecondSisterEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.6F, 2.4F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("second_sister"));

    /** Her spray's needle — a flying projectile. */
    public static final RegistryObject<EntityType<SecondSisterNeedleEntity>> NEEDLE = ENTITIES.register(
            "second_sister_needle",
            () -> EntityType.Builder.<SecondSisterNeedleEntity>m_20704_(SecondSisterNeedleEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("second_sister_needle"));

    /**
     * The egg takes the RegistryObject rather than the resolved type, so it can be built before
     * BOSS resolves; the two hex ints are the egg's two colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("second_sister_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x8FB06A, 0x1C2614, new Item.Properties()));

    /**
     * Call once, during mod construction, with the mod event bus.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(4, 5, BOSS);
        // BOSS.get() works here because this event fires after entity registration; without it the
        // boss type would have no attribute map.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), SecondSisterEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg goes only into the mod's own tab; every other tab is skipped.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    private SecondSisterRegistry() {}
}
