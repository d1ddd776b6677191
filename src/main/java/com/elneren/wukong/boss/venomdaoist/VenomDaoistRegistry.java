/*
 * Creates the mod's deferred registers for the boss, limb and blade entity types and the boss
 * spawn egg, and hooks them to the mod event bus. register must be called once with that bus
 * during mod setup. It attaches both registers, adds the boss to the roster, supplies the boss's
 * attributes when attribute creation fires, and puts the egg in the mod's creative tab.
 */
package com.elneren.wukong.boss.venomdaoist;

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
 * Venom Daoist wiring: boss, limb and blade entities, spawn egg (creative tab), boss roster
 * entry and attributes.
 */
public final class VenomDaoistRegistry {

    /**
     * Both registers use the wukong namespace, so entries become wukong:venom_daoist and so on.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The supplier runs only when Forge fills the registry; the boss's box is 2 wide and 4.5 tall.
     */
    public static final RegistryObject<EntityType<VenomDaoistEntity>> BOSS = ENTITIES.register(
            "venom_daoist",
            () -> EntityType.Builder.m_20704_(VenomDaoistEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.0F, 4.5F)
                    .m_20702_(10)
                    .m_20712_("venom_daoist"));

    /**
     * Limb and blade types are built with the same settings and differ only in size and factory.
     */
    public static final RegistryObject<EntityType<VenomDaoistLimbEntity>> LIMB = ENTITIES.register(
            "venom_daoist_limb",
            () -> EntityType.Builder.<VenomDaoistLimbEntity>m_20704_(VenomDaoistLimbEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("venom_daoist_limb"));
    public static final RegistryObject<EntityType<VenomDaoistBladeEntity>> BLADE = ENTITIES.register(
            "venom_daoist_blade",
            () -> EntityType.Builder.<VenomDaoistBladeEntity>m_20704_(VenomDaoistBladeEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("venom_daoist_blade"));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "venom_daoist_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x2E3436, 0xC9B98E, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(4, 10, BOSS);
        // Builds the boss's attribute map from VenomDaoistEntity.createAttributes when Forge asks
        // for entity attributes.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), VenomDaoistEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // This event fires for every creative tab that is built; only the mod's own tab gets
            // the egg.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private VenomDaoistRegistry() {
    }
}
