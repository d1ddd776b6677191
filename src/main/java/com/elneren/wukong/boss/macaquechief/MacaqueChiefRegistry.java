/*
 * Registers the macaque chief's entity types and spawn egg in the "wukong" namespace and hooks
 * them into the mod event bus. Six entity types are declared: the boss, its clone, and four
 * MISC-category types (wave, ice, snow and feathers). There is also a spawn egg bound to the boss
 * type. Nothing is live until register(modBus) runs. That call attaches both deferred registers,
 * enlists the boss with BossRoster, and adds the listeners that give attributes and place the egg.
 * The RegistryObject fields are only resolved with get() inside suppliers and event listeners,
 * which run after registration has happened.
 */
package com.elneren.wukong.boss.macaquechief;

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

/** Registration cradle for the macaque chief — entity types and spawn egg, all wired into the cross-cutting plumbing. */
public final class MacaqueChiefRegistry {

    /**
     * Both registers share the "wukong" namespace. They collect entries at class load but only
     * create them once register attaches them to the bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Each builder lambda is a supplier, so the EntityType is only constructed when the deferred
     * register fires, not when this field is initialised.
     */
    public static final RegistryObject<EntityType<MacaqueChiefEntity>> BOSS = ENTITIES.register("macaque_chief",
            () -> EntityType.Builder.<MacaqueChiefEntity>m_20704_(MacaqueChiefEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1f, 2.4f)
                    .m_20702_(10)
                    .m_20712_("macaque_chief"));

    /**
     * CLONE repeats the boss builder with one extra builder call. register gives it an attribute
     * set from the same createAttributes call as the boss.
     */
    public static final RegistryObject<EntityType<MacaqueChiefCloneEntity>> CLONE = ENTITIES.register("macaque_chief_clone",
            () -> EntityType.Builder.<MacaqueChiefCloneEntity>m_20704_(MacaqueChiefCloneEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1f, 2.4f)
                    .m_20698_()
                    .m_20702_(10)
                    .m_20712_("macaque_chief_clone"));

    /**
     * The four projectile-style types below use MobCategory.MISC. Their builder chains differ only
     * in their numeric arguments.
     */
    public static final RegistryObject<EntityType<MacaqueChiefWaveEntity>> WAVE = ENTITIES.register("macaque_chief_wave",
            () -> EntityType.Builder.<MacaqueChiefWaveEntity>m_20704_(MacaqueChiefWaveEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("macaque_chief_wave"));

    public static final RegistryObject<EntityType<MacaqueChiefIceEntity>> ICE = ENTITIES.register("macaque_chief_ice",
            () -> EntityType.Builder.<MacaqueChiefIceEntity>m_20704_(MacaqueChiefIceEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(4)
                    .m_20712_("macaque_chief_ice"));

    public static final RegistryObject<EntityType<MacaqueChiefSnowEntity>> SNOW = ENTITIES.register("macaque_chief_snow",
            () -> EntityType.Builder.<MacaqueChiefSnowEntity>m_20704_(MacaqueChiefSnowEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("macaque_chief_snow"));

    public static final RegistryObject<EntityType<MacaqueChiefFeatherEntity>> FEATHERS = ENTITIES.register("macaque_chief_feathers",
            () -> EntityType.Builder.<MacaqueChiefFeatherEntity>m_20704_(MacaqueChiefFeatherEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("macaque_chief_feathers"));

    /**
     * The egg receives the BOSS RegistryObject itself rather than its value, so the entity type
     * does not have to exist yet when this item supplier runs. The two hex numbers are the egg's
     * two colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("macaque_chief_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x7E8792, 0x8C1D24, new Item.Properties()));

    /**
     * This must be given the mod event bus. The registers are attached first, and the listeners
     * only call get() once their events fire, after the registries are filled.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 5, BOSS);
        modBus.addListener((EntityAttributeCreationEvent e) -> {
            // The boss and the clone each get a fresh builder from
            // MacaqueChiefEntity.createAttributes, so they end up with identical attribute values.
            e.put(BOSS.get(), MacaqueChiefEntity.createAttributes().m_22265_());
            e.put(CLONE.get(), MacaqueChiefEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Only the wukong creative tab receives the egg. The event fires for every tab, and
            // all other tabs are skipped.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * This is a holder of static members only, with no instances.
     */
    private MacaqueChiefRegistry() {
    }
}
