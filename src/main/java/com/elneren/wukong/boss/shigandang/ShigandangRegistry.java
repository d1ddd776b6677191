/*
 * Registers the Shigandang boss, its pillar and quake entity types and its spawn egg under the
 * wukong namespace. register must be called with the mod event bus: it attaches both deferred
 * registers, adds the boss to BossRoster, and listens for attribute creation and creative-tab
 * building.
 */
package com.elneren.wukong.boss.shigandang;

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

public final class ShigandangRegistry {

    /**
     * Entries exist only after this register is attached to the mod bus in register, so calling
     * get() on them earlier fails.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss's base size; the two helper types share a tracking range of 10 but differ in update
     * interval, 2 for pillars and 20 for the quake ring, whose radius comes from its tick count
     * and synced reach.
     */
    public static final RegistryObject<EntityType<ShigandangEntity>> BOSS =
            ENTITIES.register("shigandang", () -> EntityType.Builder
                    .<ShigandangEntity>m_20704_(ShigandangEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.4F, 4.2F)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("shigandang"));

    /** The pillars and spikes the boss raises from the ground. */
    public static final RegistryObject<EntityType<ShigandangPillarEntity>> PILLAR =
            ENTITIES.register("shigandang_pillar", () -> EntityType.Builder
                    .<ShigandangPillarEntity>m_20704_(ShigandangPillarEntity::new, MobCategory.MISC)
                    .m_20699_(1.4F, 3.0F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("shigandang_pillar"));

    /** The quake's expanding damage ring. */
    public static final RegistryObject<EntityType<ShigandangQuakeEntity>> QUAKE =
            ENTITIES.register("shigandang_quake", () -> EntityType.Builder
                    .<ShigandangQuakeEntity>m_20704_(ShigandangQuakeEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("shigandang_quake"));

    /**
     * The egg spawns BOSS and is listed only in the mod's own tab.
     */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("shigandang_spawn_egg",
                    () -> new ForgeSpawnEggItem(BOSS, 0x7A5A3E, 0xC9AA7E, new Item.Properties()));

    private ShigandangRegistry() {}

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Passes the registry object itself, since the built type is not available yet when
        // register runs.
        BossRoster.add(2, 60, BOSS);
        modBus.addListener(ShigandangRegistry::attributes);
        modBus.addListener(ShigandangRegistry::tabs);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // A living entity type needs its attributes put here; the map comes from
        // ShigandangEntity.createAttributes.
        event.put(BOSS.get(), ShigandangEntity.createAttributes().m_22265_());
    }

    private static void tabs(BuildCreativeModeTabContentsEvent event) {
        // Every other tab gets nothing from this listener.
        if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
            event.accept(SPAWN_EGG);
        }
    }
}
