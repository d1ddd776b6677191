/*
 * Declares Forge deferred registers for entity types and items under the "wukong" namespace and
 * fills them with the Gore-Eye Daoist boss, its pool and blood entity types and a spawn egg.
 * Nothing reaches the game until register is called with the mod event bus. That call attaches
 * both registers, adds the boss to BossRoster, and adds two listeners: one supplies the boss
 * attributes and the other puts the egg in the mod's tab.
 */
package com.elneren.wukong.boss.goreeyedaoist;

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
 * Registers the Gore-Eye Daoist, his pool and blood entities and his spawn egg, and hooks up his
 * attributes and creative-tab entry.
 */
public final class GoreEyeDaoistRegistry {
    /**
     * Only the registration names are fixed here; the entity types themselves are created later,
     * when Forge fires the register on the mod bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The builder sits inside a supplier, so GoreEyeDaoistEntity::new is bound when the register
     * fires, not at class load.
     */
    public static final RegistryObject<EntityType<GoreEyeDaoistEntity>> BOSS = ENTITIES.register("gore_eye_daoist",
            () -> EntityType.Builder.m_20704_(GoreEyeDaoistEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.3f, 2.5f).m_20702_(10).m_20712_("gore_eye_daoist"));

    public static final RegistryObject<EntityType<GoreEyeDaoistPoolEntity>> POOL = ENTITIES.register("gore_eye_daoist_pool",
            () -> EntityType.Builder.<GoreEyeDaoistPoolEntity>m_20704_(GoreEyeDaoistPoolEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.2f).m_20719_().m_20698_().m_20702_(10)
                    .m_20717_(2).m_20712_("gore_eye_daoist_pool"));

    /** A drop of the boss's blood. */
    public static final RegistryObject<EntityType<GoreEyeDaoistBloodEntity>> BLOOD = ENTITIES.register("gore_eye_daoist_blood",
            () -> EntityType.Builder.<GoreEyeDaoistBloodEntity>m_20704_(GoreEyeDaoistBloodEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f).m_20719_().m_20698_().m_20702_(10)
                    .m_20717_(1).m_20712_("gore_eye_daoist_blood"));

    /**
     * The egg holds the RegistryObject rather than the built type, so it can be declared before
     * BOSS is actually registered; the two hex values are its two colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("gore_eye_daoist_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xB89490, 0x8E1A1C, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Hands the boss to BossRoster with the numbers 2 and 18; GreenCappedRegistry makes the
        // same call with 3 and 44.
        BossRoster.add(2, 18, BOSS);
        // BOSS.get() is deferred into the listener because a RegistryObject has no value until its
        // register has fired; reading it directly in register would fail.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), GoreEyeDaoistEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Every creative-tab build event reaches this listener, so it only adds the egg when
            // the tab key matches the mod's own tab.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private GoreEyeDaoistRegistry() {}
}
