/*
 * Registers Zhu Bajie's boss entity, four more entity types and a spawn egg with Forge's deferred
 * registers, then hooks the boss's attributes and the creative tab contents onto the mod event
 * bus. Each entity type is built lazily by its supplier when the registry event fires, so the
 * RegistryObject fields hold no value until then. register must run once, early, with the mod bus:
 * it attaches both deferred registers, adds the boss to the roster and installs the two listeners
 * that read BOSS and SPAWN_EGG.
 */
package com.elneren.wukong.boss.zhubajie;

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

/** Zhu Bajie's entities, spawn egg and roster entry. */
public final class ZhuBajieRegistry {

    /**
     * Both registers use the "wukong" namespace, so each name passed to register below becomes a
     * "wukong:" id, and a name repeated within one register would collide.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss is the only MONSTER type here; the other types use MISC, and each builder ends with
     * a string that repeats its registry name.
     */
    public static final RegistryObject<EntityType<ZhuBajieEntity>> BOSS = ENTITIES.register("zhu_bajie",
            () -> EntityType.Builder.<ZhuBajieEntity>m_20704_(ZhuBajieEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.4F, 2.8F)
                    .m_20702_(10)
                    .m_20712_("zhu_bajie"));

    public static final RegistryObject<EntityType<ZhuBajieMudEntity>> MUD = ENTITIES.register("zhu_bajie_mud",
            () -> EntityType.Builder.<ZhuBajieMudEntity>m_20704_(ZhuBajieMudEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.2F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(12)
                    .m_20717_(20)
                    .m_20712_("zhu_bajie_mud"));

    public static final RegistryObject<EntityType<ZhuBajieGlobEntity>> GLOB = ENTITIES.register("zhu_bajie_glob",
            () -> EntityType.Builder.<ZhuBajieGlobEntity>m_20704_(ZhuBajieGlobEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("zhu_bajie_glob"));

    /** One entity, two wave shapes: a crescent line and an expanding ring. */
    public static final RegistryObject<EntityType<ZhuBajieWaveEntity>> WAVE = ENTITIES.register("zhu_bajie_wave",
            () -> EntityType.Builder.<ZhuBajieWaveEntity>m_20704_(ZhuBajieWaveEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("zhu_bajie_wave"));

    public static final RegistryObject<EntityType<ZhuBajieEruptionEntity>> ERUPTION = ENTITIES.register("zhu_bajie_eruption",
            () -> EntityType.Builder.<ZhuBajieEruptionEntity>m_20704_(ZhuBajieEruptionEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("zhu_bajie_eruption"));

    /** A rhinoceros that follows the boss in a slot behind it. */
    public static final RegistryObject<EntityType<ZhuBajieRhinoEntity>> RHINO = ENTITIES.register("zhu_bajie_rhino",
            () -> EntityType.Builder.<ZhuBajieRhinoEntity>m_20704_(ZhuBajieRhinoEntity::new, MobCategory.MISC)
                    .m_20699_(2.6F, 2.6F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("zhu_bajie_rhino"));

    /**
     * The egg is given the BOSS RegistryObject itself rather than its value, so the entity type is
     * looked up when the egg is used rather than while items register; the two hex ints are the
     * egg's base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("zhu_bajie_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x3C8580, 0x8C7C6A, new Item.Properties()));

    /**
     * The deferred registers must be attached before the mod bus fires its registry events, or
     * none of the fields above ever resolve.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(4, 40, BOSS);
        // BOSS.get() is called only inside the listener, after entity types exist; the boss is a
        // living entity, so it needs this attribute entry to have an attribute map.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), ZhuBajieEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the mod's own tab receives the egg; the events for every other tab pass through
            // untouched.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * The class holds only static registrations, so it is never instantiated.
     */
    private ZhuBajieRegistry() {
    }
}
