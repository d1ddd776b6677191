/*
 * Sets up deferred registers for the boss, spore and fog entity types and the spawn egg. register
 * then attaches them to the mod event bus, together with an attribute listener and a creative-tab
 * listener. register must run while the mod bus is being set up, before the registry events fire,
 * because each RegistryObject resolves only after those events. It also enters the boss into
 * BossRoster under chapter 4.
 */
package com.elneren.wukong.boss.fungiwoman;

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
 * Fungiwoman's registrations: the boss (chapter 4), her spores, her spore fog, the
 * spawn egg.
 */
public final class FungiwomanRegistry {

    /**
     * Every id here is created in the "wukong" namespace, for example wukong:fungiwoman.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** Fungiwoman herself, chapter 4, bucket {@code fungiwoman}; she is called from the Keeper's Shrine. */
    public static final RegistryObject<EntityType<FungiwomanEntity>> BOSS = ENTITIES.register("fungiwoman",
            () -> EntityType.Builder.m_20704_(FungiwomanEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 2.5F).m_20702_(10)
                    .m_20712_("fungiwoman"));

    /** Her poison spore. */
    public static final RegistryObject<EntityType<FungiwomanSporeEntity>> SPORE = ENTITIES.register("fungiwoman_spore",
            () -> EntityType.Builder.<FungiwomanSporeEntity>m_20704_(FungiwomanSporeEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F).m_20716_().m_20698_().m_20719_().m_20702_(8).m_20717_(1)
                    .m_20712_("fungiwoman_spore"));

    /** The spore fog that poisons her foes standing in it. */
    public static final RegistryObject<EntityType<FungiwomanFogEntity>> FOG = ENTITIES.register("fungiwoman_fog",
            () -> EntityType.Builder.<FungiwomanFogEntity>m_20704_(FungiwomanFogEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.5F).m_20716_().m_20698_().m_20719_().m_20702_(8)
                    .m_20712_("fungiwoman_fog"));

    /**
     * The egg takes the BOSS RegistryObject rather than a resolved type, so the item can be built
     * even if the entity type is not yet available. The two hex numbers are the egg's base and
     * spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("fungiwoman_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xD8945A, 0x2E3A40, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // The roster is handed the unresolved RegistryObject, because BOSS.get() would fail this
        // early.
        BossRoster.add(4, 55, BOSS);

        // A living entity type cannot be spawned without an attribute set. The spore and fog are
        // not living entities, so they need none.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), FungiwomanEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg is added only to the mod's own creative tab, which is found by comparing tab
            // keys.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    private FungiwomanRegistry() {}
}
