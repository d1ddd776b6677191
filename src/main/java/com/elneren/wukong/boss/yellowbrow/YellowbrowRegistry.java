/*
 * Declares Yellowbrow's two entity types and two items in deferred registers under the "wukong"
 * namespace. register attaches both registers to the mod event bus and adds YELLOWBROW to
 * BossRoster. It also listens for attribute creation to give YELLOWBROW its attributes, and adds
 * the cymbals and spawn egg to ModCreativeTabs.WUKONG_TAB. The registry objects are resolved
 * through the deferred registers, so register must be given the mod's bus during setup for them to
 * resolve.
 */
package com.elneren.wukong.boss.yellowbrow;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.entity.boss.BossSummonItem;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Yellowbrow, the false Buddha of the Future (Chapter 3): his entity, his thunder, the Golden Cymbals that
 * summon him and his spawn egg.
 */
public final class YellowbrowRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<YellowbrowEntity>> YELLOWBROW = ENTITIES.register("yellowbrow",
            () -> EntityType.Builder.<YellowbrowEntity>m_20704_(YellowbrowEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.0F, 3.9F).m_20719_().m_20702_(10).m_20712_("yellowbrow"));

    public static final RegistryObject<EntityType<YellowbrowThunderEntity>> THUNDER = ENTITIES.register("yellowbrow_thunder",
            () -> EntityType.Builder.<YellowbrowThunderEntity>m_20704_(YellowbrowThunderEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F).m_20719_().m_20702_(10).m_20717_(1)
                    .m_20712_("yellowbrow_thunder"));

    /**
     * The summon item is given the YELLOWBROW RegistryObject itself, not the resolved entity type.
     */
    public static final RegistryObject<Item> CYMBALS = ITEMS.register("yellowbrow_cymbals",
            () -> new BossSummonItem(YELLOWBROW, new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(16)));

    /**
     * The two hex values are the spawn egg's primary and secondary colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("yellowbrow_spawn_egg",
            () -> new ForgeSpawnEggItem(YELLOWBROW, 0xC79A2C, 0x22324A, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        BossRoster.add(3, 90, YELLOWBROW);

        // Only YELLOWBROW gets attributes here; createAttributes returns a builder, and m_22265_
        // turns it into the value the event stores.
        modBus.addListener((EntityAttributeCreationEvent event)
                -> event.put(YELLOWBROW.get(), YellowbrowEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The tab keys are compared with ==, by reference, not with equals, so both items are
            // added only when the event carries that same key object.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(CYMBALS);
                event.accept(SPAWN_EGG);
            }
        });
    }

    /**
     * Private because the class only holds static registry fields and register.
     */
    private YellowbrowRegistry() {
    }
}
