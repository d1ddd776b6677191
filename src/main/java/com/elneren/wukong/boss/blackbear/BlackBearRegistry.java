/*
 * Builds two deferred registers in the "wukong" namespace, holding two entity types and two items.
 * register attaches both to the mod bus and enters the boss in BossRoster. It also adds listeners
 * that supply the boss's attributes and put the items on the mod's creative tab. Suppliers and
 * RegistryObjects are passed around instead of resolved values, so nothing is looked up before
 * registration fills them.
 */
package com.elneren.wukong.boss.blackbear;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.entity.boss.BossSummonItem;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Black Bear Guai registrations: the entity types, the Brocade Kasaya summon item and the
 * spawn egg, the roster slot, the attributes and the creative tab entries.
 */
public final class BlackBearRegistry {

    private BlackBearRegistry() { }

    /**
     * Both registers must be attached in register before the bus fires registration, or every
     * RegistryObject below stays empty.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The builder supplier runs only at registration time, so the items below hold this
     * RegistryObject rather than the type.
     */
    public static final RegistryObject<EntityType<BlackBearGuaiEntity>> BOSS = ENTITIES.register("black_bear_guai",
            () -> EntityType.Builder.<BlackBearGuaiEntity>m_20704_(BlackBearGuaiEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.4f, 3.9f)
                    .m_20702_(10)
                    .m_20712_("black_bear_guai"));

    /** Carrier for the fire attacks — no save, no pick. */
    public static final RegistryObject<EntityType<BlackBearFireEntity>> FIRE = ENTITIES.register("black_bear_guai_fire",
            () -> EntityType.Builder.<BlackBearFireEntity>m_20704_(BlackBearFireEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_("black_bear_guai_fire"));

    /**
     * Hands BOSS over unresolved, so the item can be constructed before the entity type exists.
     */
    public static final RegistryObject<Item> SUMMON = ITEMS.register("black_bear_guai_brocade_kasaya",
            () -> new BossSummonItem(BOSS,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(16)));

    /**
     * ForgeSpawnEggItem takes the entity supplier for the same lazy lookup; the two hex values are
     * its egg colors.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("black_bear_guai_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x17110E, 0xA81E16, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // Passes the RegistryObject rather than BOSS.get(), since registration has not happened
        // yet when this line runs.
        BossRoster.add(1, 90, BOSS);

        // BOSS.get() is safe inside this listener because the attribute event fires after entity
        // registration, and a living entity type needs its attributes put here.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), BlackBearGuaiEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Every tab's build event reaches this listener, so only the mod's own tab receives
            // the two items.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SUMMON);
                event.accept(SPAWN_EGG);
            }
        });
    }
}
