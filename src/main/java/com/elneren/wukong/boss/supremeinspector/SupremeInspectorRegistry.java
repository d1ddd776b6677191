/*
 * Declares the Forge deferred registers for the boss, its projectile and hazard entity types and
 * the boss spawn egg, and wires them up in register. register must be called with the mod event
 * bus before any RegistryObject here is resolved. It also adds the boss to the roster, supplies
 * the boss's attribute set when the attribute event fires, and places the spawn egg in the mod's
 * creative tab.
 */
package com.elneren.wukong.boss.supremeinspector;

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
 * Deferred registration for the Supreme Inspector encounter — boss, feather,
 * flywheel, thunder and fire ring entities, plus the spawn egg — and the roster
 * wiring.
 */
public final class SupremeInspectorRegistry {

    /**
     * Everything registers under the wukong namespace; the suppliers below run only when Forge
     * fires registration, not when this class loads.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<SupremeInspectorEntity>> BOSS =
            ENTITIES.register("supreme_inspector",
                    () -> EntityType.Builder.<SupremeInspectorEntity>m_20704_(SupremeInspectorEntity::new, MobCategory.MONSTER)
                            .m_20699_(1.5F, 3.3F).m_20719_().m_20702_(10)
                            .m_20712_("supreme_inspector"));

    public static final RegistryObject<EntityType<SupremeInspectorFeather>> FEATHER =
            ENTITIES.register("supreme_inspector_feather",
                    () -> EntityType.Builder.<SupremeInspectorFeather>m_20704_(SupremeInspectorFeather::new, MobCategory.MISC)
                            .m_20699_(0.4F, 0.4F).m_20719_().m_20698_().m_20702_(10).m_20717_(1)
                            .m_20712_("supreme_inspector_feather"));

    public static final RegistryObject<EntityType<SupremeInspectorWheel>> WHEEL =
            ENTITIES.register("supreme_inspector_wheel",
                    () -> EntityType.Builder.<SupremeInspectorWheel>m_20704_(SupremeInspectorWheel::new, MobCategory.MISC)
                            .m_20699_(1.0F, 1.0F).m_20719_().m_20698_().m_20702_(10).m_20717_(1)
                            .m_20712_("supreme_inspector_wheel"));

    /**
     * Resolved by SupremeInspectorLightning's factories, so get() there is valid only after
     * registration has run.
     */
    public static final RegistryObject<EntityType<SupremeInspectorLightning>> LIGHTNING =
            ENTITIES.register("supreme_inspector_lightning",
                    () -> EntityType.Builder.<SupremeInspectorLightning>m_20704_(SupremeInspectorLightning::new, MobCategory.MISC)
                            .m_20699_(0.5F, 0.5F).m_20719_().m_20698_().m_20702_(10).m_20717_(2)
                            .m_20712_("supreme_inspector_lightning"));

    public static final RegistryObject<EntityType<SupremeInspectorFireRing>> FIRE_RING =
            ENTITIES.register("supreme_inspector_fire_ring",
                    () -> EntityType.Builder.<SupremeInspectorFireRing>m_20704_(SupremeInspectorFireRing::new, MobCategory.MISC)
                            .m_20699_(0.5F, 0.5F).m_20719_().m_20698_().m_20702_(16).m_20717_(10)
                            .m_20712_("supreme_inspector_fire_ring"));

    /** Spawn egg for the boss. */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("supreme_inspector_spawn_egg",
                    () -> new ForgeSpawnEggItem(BOSS, 0xC9A227, 0xA02420, new Item.Properties()));

    public static void register(IEventBus modBus) {
        // Attaching both registers to the mod bus is what makes the entries exist; without these
        // calls every get() here would fail.
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(6, 5, BOSS);
        // The boss's attribute set, built from createAttributes, is registered when the event
        // fires, so the boss type has attributes when it spawns.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), SupremeInspectorEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the mod's own tab receives the egg; every other tab is left unchanged.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Static holder only, never instantiated.
     */
    private SupremeInspectorRegistry() {}
}
