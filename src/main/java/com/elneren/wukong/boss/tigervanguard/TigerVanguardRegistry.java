/*
 * Registers the Tiger Vanguard boss, three plain helper entity types it spawns, and its spawn egg,
 * then hooks attributes and the creative tab onto the mod bus. Only `BOSS` gets attributes here;
 * `TORNADO` and `STONE` extend plain `Entity`. Every type is built lazily by its supplier when the
 * entity register fires, so `register` has to be called once with the mod bus during mod setup.
 * The listeners resolve `BOSS.get()` only when their events fire, after that registration.
 */
package com.elneren.wukong.boss.tigervanguard;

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
 * Wires the Tiger Vanguard into the game.
 */
public final class TigerVanguardRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<TigerVanguardEntity>> BOSS = ENTITIES.register(
            "tiger_vanguard",
            () -> EntityType.Builder.<TigerVanguardEntity>m_20704_(TigerVanguardEntity::new,
                            MobCategory.MONSTER)
                    .m_20699_(2.2f, 3.8f)
                    .m_20702_(10)
                    .m_20712_("tiger_vanguard"));

    /**
     * The wave and the tornado are built with identical settings: a 1 by 1 box, the same two flag
     * calls, a tracking range of 10, and one further setting of 1 that the stone lacks.
     */
    public static final RegistryObject<EntityType<TigerVanguardWaveEntity>> WAVE =
            ENTITIES.register("tiger_vanguard_wave",
                    () -> EntityType.Builder.<TigerVanguardWaveEntity>m_20704_(
                                    TigerVanguardWaveEntity::new, MobCategory.MISC)
                            .m_20699_(1.0f, 1.0f)
                            .m_20719_().m_20698_()
                            .m_20702_(10).m_20717_(1)
                            .m_20712_("tiger_vanguard_wave"));

    public static final RegistryObject<EntityType<TigerVanguardTornadoEntity>> TORNADO =
            ENTITIES.register("tiger_vanguard_tornado",
                    () -> EntityType.Builder.<TigerVanguardTornadoEntity>m_20704_(
                                    TigerVanguardTornadoEntity::new, MobCategory.MISC)
                            .m_20699_(1.0f, 1.0f)
                            .m_20719_().m_20698_()
                            .m_20702_(10).m_20717_(1)
                            .m_20712_("tiger_vanguard_tornado"));

    /**
     * The stone's box of 2.4 by 2.2 is wide enough to cover the boss's footprint, since it is
     * placed at the boss's own position.
     */
    public static final RegistryObject<EntityType<TigerVanguardStoneEntity>> STONE =
            ENTITIES.register("tiger_vanguard_stone",
                    () -> EntityType.Builder.<TigerVanguardStoneEntity>m_20704_(
                                    TigerVanguardStoneEntity::new, MobCategory.MISC)
                            .m_20699_(2.4f, 2.2f)
                            .m_20719_().m_20698_()
                            .m_20702_(10)
                            .m_20712_("tiger_vanguard_stone"));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
            "tiger_vanguard_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xD2782C, 0x1E1714,
                    new Item.Properties()));

    public static void register(IEventBus modBus) {
        // Both registers are attached before the roster entry and listeners, so every
        // `RegistryObject` here is bound to the bus before anything can ask for it.
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(2, 30, BOSS);
        // Only the boss is a living mob needing an attribute map; the helper entities need none.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), TigerVanguardEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Reference comparison on the tab key limits the egg to the mod's own tab.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    private TigerVanguardRegistry() {
    }
}
