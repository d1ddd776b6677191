/*
 * Builds deferred registers for entity types and items in the "wukong" namespace and fills them
 * when the class loads: the boss, four effect entity types and a spawn egg. register must run with
 * the mod event bus; it attaches both registers, adds the boss to BossRoster, supplies the boss
 * attributes on EntityAttributeCreationEvent and puts the egg into the mod's creative tab. The
 * RegistryObject fields are resolved with get() only after registration, which is why the effect
 * entities call POOL.get(), LOTUS.get() and WAVE.get() at spawn time rather than earlier.
 */
package com.elneren.wukong.boss.kalpawave;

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
 * Registrations for Captain Kalpa Wave: the boss itself, its spawn egg and the
 * four entities it leaves behind — blood ({@link KalpaWaveBloodEntity}), pool
 * ({@link KalpaWavePoolEntity}), lotus ({@link KalpaWaveLotusEntity}) and wave
 * ({@link KalpaWaveWaveEntity}).
 */
public final class KalpaWaveRegistry {

    /**
     * Both registers share one namespace; the names given below are local to it.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Unlike the effect types, the boss is MONSTER and leaves out the m_20719_ and m_20698_ calls.
     */
    public static final RegistryObject<EntityType<KalpaWaveEntity>> BOSS = ENTITIES.register(
            "captain_kalpa_wave",
            () -> EntityType.Builder.m_20704_(KalpaWaveEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.6F, 7.0F)
                    .m_20702_(10)
                    .m_20712_("captain_kalpa_wave"));

    /**
     * The explicit type argument keeps the constructor reference typed to the pool class; each
     * effect type sets its own m_20717_ value (4 for pool, 1 for blood, 10 for lotus and wave).
     */
    public static final RegistryObject<EntityType<KalpaWavePoolEntity>> POOL = ENTITIES.register(
            "captain_kalpa_wave_pool",
            () -> EntityType.Builder.<KalpaWavePoolEntity>m_20704_(KalpaWavePoolEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.2F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(4)
                    .m_20712_("captain_kalpa_wave_pool"));

    public static final RegistryObject<EntityType<KalpaWaveBloodEntity>> BLOOD = ENTITIES.register(
            "captain_kalpa_wave_blood",
            () -> EntityType.Builder.<KalpaWaveBloodEntity>m_20704_(KalpaWaveBloodEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("captain_kalpa_wave_blood"));

    public static final RegistryObject<EntityType<KalpaWaveLotusEntity>> LOTUS = ENTITIES.register(
            "captain_kalpa_wave_lotus",
            () -> EntityType.Builder.<KalpaWaveLotusEntity>m_20704_(KalpaWaveLotusEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_("captain_kalpa_wave_lotus"));

    public static final RegistryObject<EntityType<KalpaWaveWaveEntity>> WAVE = ENTITIES.register(
            "captain_kalpa_wave_wave",
            () -> EntityType.Builder.<KalpaWaveWaveEntity>m_20704_(KalpaWaveWaveEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_("captain_kalpa_wave_wave"));

    /**
     * ForgeSpawnEggItem takes the RegistryObject as a supplier, so the egg can be built before
     * BOSS resolves; the two hex values are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "captain_kalpa_wave_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xE2C4BE, 0x9C1418, new Item.Properties()));

    /**
     * Listeners are added here rather than by annotation, so nothing below is wired up unless this
     * method runs.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 32, BOSS);
        // BOSS.get() is called only when the event fires, after the entity types are registered.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), KalpaWaveEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Keys are compared by reference; the egg goes only into the mod's own tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Private constructor: the class only holds static registrations.
     */
    private KalpaWaveRegistry() {
    }
}
