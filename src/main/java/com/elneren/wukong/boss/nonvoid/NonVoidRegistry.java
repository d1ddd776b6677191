/*
 * Declares Non-Void's entity type, the three entity types he fights with (page, storm and
 * afterimage, all in the MISC category) and his spawn egg in deferred registers under the wukong
 * namespace. register() attaches both registers to the mod event bus and adds the boss to
 * BossRoster. It also supplies his attributes on the attribute event and adds the egg to the mod's
 * creative tab. Only the boss gets an attribute set here; the page, storm and afterimage types are
 * registered without one. register must be called on the mod bus before the registration events
 * fire.
 */
package com.elneren.wukong.boss.nonvoid;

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
 * Registry for Non-Void: his entity type, his spawn egg, the entity types he fights with (his
 * pages, his storm and his afterimage), and his place in the boss roster.
 */
public final class NonVoidRegistry {

    /**
     * The boss and his three helper types share this one register, so a single register call
     * covers all four entity types.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** Non-Void: 0.9 wide × 2.4 tall. */
    public static final RegistryObject<EntityType<NonVoidEntity>> BOSS =
            ENTITIES.register("non_void", () -> EntityType.Builder
                    .m_20704_(NonVoidEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 2.4F).m_20702_(10)
                    .m_20712_("non_void"));

    /** His flying pages. */
    public static final RegistryObject<EntityType<NonVoidPageEntity>> PAGE =
            ENTITIES.register("non_void_page", () -> EntityType.Builder
                    .<NonVoidPageEntity>m_20704_(NonVoidPageEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F).m_20698_().m_20702_(8).m_20717_(1)
                    .m_20712_("non_void_page"));

    /** His storm. */
    public static final RegistryObject<EntityType<NonVoidStormEntity>> STORM =
            ENTITIES.register("non_void_storm", () -> EntityType.Builder
                    .<NonVoidStormEntity>m_20704_(NonVoidStormEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20698_().m_20702_(10).m_20717_(1)
                    .m_20712_("non_void_storm"));

    /** His afterimage, in his own body's size. */
    public static final RegistryObject<EntityType<NonVoidAfterimageEntity>> AFTERIMAGE =
            ENTITIES.register("non_void_afterimage", () -> EntityType.Builder
                    .<NonVoidAfterimageEntity>m_20704_(NonVoidAfterimageEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 2.4F).m_20698_().m_20702_(10).m_20717_(20)
                    .m_20712_("non_void_afterimage"));

    /** Spawn egg. */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("non_void_spawn_egg", () -> new ForgeSpawnEggItem(BOSS, 0xE2DCCB, 0x5C4430,
                    new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 72, BOSS);

        // BOSS.get() stays inside the lambda because the entity type only exists once ENTITIES has
        // been registered, and the attribute event fires after that.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), NonVoidEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the mod's own tab receives the egg; every other tab passes through unchanged.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    /**
     * This class only holds static registrations and is never instantiated.
     */
    private NonVoidRegistry() {}
}
