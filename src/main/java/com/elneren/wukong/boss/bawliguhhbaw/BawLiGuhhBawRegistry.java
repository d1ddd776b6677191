/*
 * Declares a boss entity type, a poison entity type and a spawn egg in deferred registers under
 * the "wukong" namespace, then ties them to the mod event bus. register must be given the mod bus
 * so that both registers attach before registration runs. It also adds the boss to the roster and
 * installs two listeners: one supplies the boss's attributes and one puts the egg in the mod's
 * tab. BawLiGuhhBawPoison reads POISON to create each hazard it spawns.
 */
package com.elneren.wukong.boss.bawliguhhbaw;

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
 * Registers the frog boss, its poison entity and its spawn egg, adds it to the
 * boss roster, and wires its attributes and creative tab entry.
 */
public final class BawLiGuhhBawRegistry {

    /**
     * The boss's registry name, which is also the prefix of the poison's name,
     * "baw_li_guhh_baw_poison".
     */
    public static final String ID = "baw_li_guhh_baw";

    public static final DeferredRegister<EntityType<?>> ENTITIES
            = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS
            = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<BawLiGuhhBawEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.m_20704_(BawLiGuhhBawEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.8f, 3.4f)
                    .m_20702_(10)
                    .m_20712_(ID));

    /**
     * The egg takes the BOSS RegistryObject itself as its entity type supplier, without calling
     * get().
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("baw_li_guhh_baw_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x2A2A1E, 0x9BE03A, new Item.Properties()));

    /**
     * The poison entity: fire immune, not saved, not summonable, short tracking
     * range and updated every tick.
     */
    public static final RegistryObject<EntityType<BawLiGuhhBawPoison>> POISON = ENTITIES.register("baw_li_guhh_baw_poison",
            () -> EntityType.Builder.<BawLiGuhhBawPoison>m_20704_(BawLiGuhhBawPoison::new, MobCategory.MISC)
                    .m_20699_(0.6f, 0.6f)
                    .m_20719_().m_20716_().m_20698_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(ID + "_poison"));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(4, 35, BOSS);

        // Forge requires attributes for each living entity type through this event; without this
        // listener the boss would have no attribute map.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), BawLiGuhhBawEntity.createAttributes().m_22265_()));

        // The spawn egg goes in the mod's creative tab.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg is added only while the tab being built is the mod's own tab; every other
            // tab skips it.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * The class holds only static members and is never instantiated.
     */
    private BawLiGuhhBawRegistry() {
    }
}
