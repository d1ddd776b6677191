/*
 * Creates deferred registers in the wukong namespace for four entity types (boss, ring, orb, part)
 * and a spawn egg. register attaches them to the mod event bus, adds the boss to the shared
 * roster, and listens for attribute creation and creative-tab building. It must be called once
 * with the mod bus during setup, before the registry events fire; the RegistryObjects cannot be
 * read until then.
 */
package com.elneren.wukong.boss.blackloong;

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
 * Registration for Chapter 2's secret boss, its attack entities and its spawn egg. The boss also
 * joins the shared {@link BossRoster}.
 */
public final class BlackLoongRegistry {
    public static final String ID = "black_loong";

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Boss hitbox 2.6 wide and 4.6 tall, tracked by clients within 12 chunks.
     */
    public static final RegistryObject<EntityType<BlackLoongEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<BlackLoongEntity>m_20704_(BlackLoongEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.6f, 4.6f)
                    .m_20702_(12)
                    .m_20712_(ID));

    /**
     * Ring and orb share their settings: MISC category, tracked within 10 chunks, with updates
     * sent every 20 ticks, since both compute their own motion from synced values.
     */
    public static final RegistryObject<EntityType<BlackLoongRing>> RING = ENTITIES.register(ID + "_ring",
            () -> EntityType.Builder.<BlackLoongRing>m_20704_(BlackLoongRing::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_(ID + "_ring"));

    public static final RegistryObject<EntityType<BlackLoongOrb>> ORB = ENTITIES.register(ID + "_orb",
            () -> EntityType.Builder.<BlackLoongOrb>m_20704_(BlackLoongOrb::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_(ID + "_orb"));

    public static final RegistryObject<EntityType<BlackLoongPart>> PART = ENTITIES.register(ID + "_part",
            () -> EntityType.Builder.<BlackLoongPart>m_20704_((type, level) -> null, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(0)
                    .m_20712_(ID + "_part"));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x1E2818, 0xDCE8F4, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(2, 75, BOSS);

        // A living entity type needs its attributes supplied at this event; they come from the
        // boss's own attribute builder.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), BlackLoongEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg goes only into the mod's own tab; other tabs are ignored.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private BlackLoongRegistry() {
    }
}
