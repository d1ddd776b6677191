/*
 * Sets up the Yellow-Robed Squire's deferred registrations under the wukong namespace: three
 * entity types and a spawn egg for the boss. register wires them to the mod event bus, together
 * with the boss's attribute set and the egg's creative-tab entry. The RegistryObject fields hold
 * no value until the registries fire, so BOSS.get() is called only inside the attribute listener.
 * The egg is handed the BOSS RegistryObject itself rather than its value.
 */
package com.elneren.wukong.boss.yellowrobedsquire;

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
 * The Yellow-Robed Squire's registrations: the boss, his sand and thrown<br>
 * weapon entities and his spawn egg.
 */
public final class YellowRobedSquireRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<YellowRobedSquireEntity>> BOSS = ENTITIES.register(
            "yellow_robed_squire", () -> EntityType.Builder.m_20704_(
                            YellowRobedSquireEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.8f, 2.8f)
                    .m_20702_(10)
                    .m_20712_("yellow_robed_squire"));

    public static final RegistryObject<EntityType<YellowRobedSquireSandEntity>> SAND = ENTITIES.register(
            "yellow_robed_squire_sand", () -> EntityType.Builder.<YellowRobedSquireSandEntity>m_20704_(
                            YellowRobedSquireSandEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("yellow_robed_squire_sand"));

    /**
     * Built with the same chain as SAND, except that m_20717_ gets 1 instead of 2.
     */
    public static final RegistryObject<EntityType<YellowRobedSquireWeaponEntity>> WEAPON = ENTITIES.register(
            "yellow_robed_squire_weapon", () -> EntityType.Builder.<YellowRobedSquireWeaponEntity>m_20704_(
                            YellowRobedSquireWeaponEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("yellow_robed_squire_weapon"));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "yellow_robed_squire_spawn_egg",
            () -> new ForgeSpawnEggItem(
                    BOSS, 0xC9A04A, 0x5E5650, new Item.Properties()));

    /**
     * Attaches both deferred registers before anything else, adds the boss to BossRoster with the
     * values 2 and 20, and then subscribes the two listeners, which only run later when their
     * events fire.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(2, 20, BOSS);

        // Resolves BOSS only when the event fires, after entity types are registered, and gives it
        // the attribute set built by YellowRobedSquireEntity.createAttributes.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), YellowRobedSquireEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Every creative tab being built passes through here; only the tab whose key matches
            // WUKONG_TAB's receives the egg.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    private YellowRobedSquireRegistry() {
    }
}
