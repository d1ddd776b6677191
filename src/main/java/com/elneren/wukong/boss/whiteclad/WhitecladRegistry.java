/*
 * Declares the Whiteclad Noble's content in two deferred registers under the wukong namespace:
 * three entity types (the boss, his water strike and his thrown spear) and a spawn egg. register()
 * ties both registers to the mod event bus, adds the boss to chapter 1 of the boss roster, and
 * adds listeners for attribute creation and creative tab contents. The entries live in the
 * registers as suppliers, so nothing is built until those registers fire on the bus. That is why
 * register() has to run while the mod event bus is still being set up.
 */
package com.elneren.wukong.boss.whiteclad;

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
 * Everything the Whiteclad Noble brings with him: his entity, his water strikes, his thrown
 * spear, his spawn egg, and his line on the boss roster.
 * Call {@code WhitecladRegistry.register(modBus)} with the mod event bus.
 */
public final class WhitecladRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** The Whiteclad Noble himself. */
    public static final RegistryObject<EntityType<WhitecladNobleEntity>> BOSS =
            ENTITIES.register("whiteclad_noble", () -> EntityType.Builder
                    .<WhitecladNobleEntity>m_20704_(WhitecladNobleEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 2.35F)
                    .m_20702_(10)
                    .m_20712_("whiteclad_noble"));

    /** His water strikes. */
    public static final RegistryObject<EntityType<WhitecladWaterEntity>> WATER =
            ENTITIES.register("whiteclad_noble_water", () -> EntityType.Builder
                    .<WhitecladWaterEntity>m_20704_(WhitecladWaterEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("whiteclad_noble_water"));

    /** His spear, thrown and flying the way it was thrown. */
    public static final RegistryObject<EntityType<WhitecladSpearEntity>> SPEAR =
            ENTITIES.register("whiteclad_noble_spear", () -> EntityType.Builder
                    .<WhitecladSpearEntity>m_20704_(WhitecladSpearEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("whiteclad_noble_spear"));

    /**
     * The egg receives the BOSS RegistryObject rather than a built type, so the type is resolved
     * only when the egg is used. The two hex numbers are its base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG =
            ITEMS.register("whiteclad_noble_spawn_egg",
                    () -> new ForgeSpawnEggItem(BOSS, 0xE8ECEE, 0x2F5C9E, new Item.Properties()));

    /**
     * Each deferred register has to be attached to the mod bus here, or its entries are never
     * registered.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // Chapter 1 is the Whiteclad's.
        BossRoster.add(1, 60, BOSS);

        // BOSS.get() is safe here because this event fires after the entity types are registered.
        // A living entity type with no attributes supplied this way cannot be spawned.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), WhitecladNobleEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the mod's own creative tab gets the egg. All other tabs pass through untouched.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * This class only holds static members and is never meant to be instantiated.
     */
    private WhitecladRegistry() {
    }
}
