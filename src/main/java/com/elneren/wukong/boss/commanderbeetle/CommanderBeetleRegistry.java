/*
 * Registers Commander Beetle's entity types and spawn egg in deferred registers under the wukong
 * namespace, enters the boss in the chapter boss roster, and hooks two mod-bus listeners that
 * supply attributes and place the egg in the creative tab. register must be called once with the
 * mod event bus. The RegistryObject fields only resolve after the registers have fired, which is
 * why each type is built inside a supplier and why BOSS.get() and STUDENT.get() wait inside the
 * listeners.
 */
package com.elneren.wukong.boss.commanderbeetle;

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
 * Commander Beetle's registrations: his entity types, his students, his projectiles and his spawn
 * egg, plus his {@link BossRoster} entry for chapter 4.
 */
public final class CommanderBeetleRegistry {
    /**
     * Both registers are created when the class loads but do nothing until register attaches them
     * to the mod bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The supplier runs only when the entity registry event fires, not when this field is
     * initialised.
     */
    public static final RegistryObject<EntityType<CommanderBeetleEntity>> BOSS = ENTITIES.register("commander_beetle",
            () -> EntityType.Builder.m_20704_(CommanderBeetleEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.4f, 3.3f)
                    .m_20702_(10)
                    .m_20712_("commander_beetle"));

    public static final RegistryObject<EntityType<CommanderBeetleStudentEntity>> STUDENT = ENTITIES.register("commander_beetle_student",
            () -> EntityType.Builder.m_20704_(CommanderBeetleStudentEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 1.95f)
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(8)
                    .m_20712_("commander_beetle_student"));

    /** The wind blade projectile. */
    public static final RegistryObject<EntityType<CommanderBeetleWindBladeEntity>> WIND_BLADE = ENTITIES.register("commander_beetle_wind_blade",
            () -> EntityType.Builder.m_20704_(CommanderBeetleWindBladeEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("commander_beetle_wind_blade"));

    /** The poison dart. */
    public static final RegistryObject<EntityType<CommanderBeetleDartEntity>> DART = ENTITIES.register("commander_beetle_dart",
            () -> EntityType.Builder.m_20704_(CommanderBeetleDartEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(6)
                    .m_20717_(1)
                    .m_20712_("commander_beetle_dart"));

    /**
     * The egg is given the RegistryObject rather than the resolved type, so it can be built
     * without the entity type existing yet; the two hex values are its base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("commander_beetle_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xA9B4B0, 0xD9A32E, new Item.Properties()));

    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // Enters the boss in the roster for chapter 4.
        BossRoster.add(4, 50, BOSS);

        // Attributes of the boss and his students
        modEventBus.addListener((EntityAttributeCreationEvent event) -> {
            // Every living entity type needs an attribute map before it can spawn; this event
            // fires after registration, so get() is valid here.
            event.put(BOSS.get(), CommanderBeetleEntity.createAttributes().m_22265_());
            event.put(STUDENT.get(), CommanderBeetleStudentEntity.createAttributes().m_22265_());
        });

        // Spawn egg in the creative tab
        modEventBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the mod's own tab receives the egg; the event for any other tab passes through
            // unchanged.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    private CommanderBeetleRegistry() {
    }
}
